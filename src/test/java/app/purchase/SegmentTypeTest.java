/*
 * Tests the results of SegmentType.findType: 2 on the plain headless emulator, 0 when the message
 * is sent, and 1 when sending throws a SecurityException. The send tests register a dynamic proxy
 * as MicroEmulator's "sms" connector; it records the opened address and the payload text, or
 * throws on send. The After hook unregisters the proxy so no later test sees it.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

import J2ME.HeadlessHost;

public class SegmentTypeTest {
    private final StringBuffer sent = new StringBuffer();
    /**
     * The registered proxy, kept so the After hook can remove it; it stays null in the test that
     * registers none.
     */
    private Object smsStandIn;

    @After
    public void dropStandIn() {
        if (smsStandIn != null) {
            ImplFactory.unregistedGCF("sms", smsStandIn);
        }
    }

    /** Puts a test-only "sms" connection in place; its send logs "address|text" or throws. */
    private void standInSms(final RuntimeException onSend) {
        // One handler backs three proxies (the connector, the MessageConnection and the
        // TextMessage) and dispatches only by method name, so address and text are shared between
        // them.
        InvocationHandler handler = new InvocationHandler() {
            private String address;
            private String text;

            public Object invoke(Object self, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("open")) {
                    // The URL that findType opens; it becomes the first half of the logged send.
                    address = (String) args[0];
                    return proxy(MessageConnection.class, this);
                } else if (name.equals("newMessage")) {
                    return proxy(TextMessage.class, this);
                } else if (name.equals("setPayloadText")) {
                    text = (String) args[0];
                } else if (name.equals("send")) {
                    if (onSend != null) {
                        // An unchecked exception thrown by the handler reaches findType unchanged
                        // through the proxy.
                        throw onSend;
                    }
                    sent.append(address).append('|').append(text);
                }
                // Every other method call returns null.
                return null;
            }
        };
        smsStandIn = proxy(ConnectorDelegate.class, handler);
        ImplFactory.registerGCF("sms", smsStandIn);
    }

    private static Object proxy(Class type, InvocationHandler handler) {
        // Each proxy implements only the given interface, loaded by that interface's class loader.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, handler);
    }

    @Test
    public void noSmsGoesOutOnTheEmulator() {
        HeadlessHost.start();
        assertEquals(2, new SegmentType().findType("10000", "code"));
    }

    @Test
    public void sentMessageIsTheTextToTheDest() {
        standInSms(null);
        assertEquals(0, new SegmentType().findType("10000", "code"));
        assertEquals("sms://10000|code", sent.toString());
    }

    @Test
    public void refusalIsOne() {
        // Stands for the user refusing the permission to send.
        standInSms(new SecurityException("user said no"));
        assertEquals(1, new SegmentType().findType("10000", "code"));
    }
}
