package app.purchase;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * These values match the type codes that TextLayout writes into segmentTypes.
 */
public final class SegmentType {
   public static final byte TYPE_COLOR = 0;
   public static final byte TYPE_TEXT = 1;
   public static final byte TYPE_NEWLINE = 2;

   /**
    * The SMS sender: sends text to dest as one text message. Returns 0 when it went out, 1 when
    * the user refused (SecurityException) and 2 when sending failed. MicroEmulator opens no SMS
    * connection, so there it is always 2.
    */
   public byte findType(String dest, String text) {
      MessageConnection connection = null;
      try {
         connection = (MessageConnection) Connector.open("sms://" + dest);
         TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
         message.setPayloadText(text);
         connection.send(message);
         return 0;
      } catch (SecurityException refused) {
         return 1;
      } catch (Exception failed) {
         return 2;
      } finally {
         try {
            if (connection != null) {
               connection.close();
            }
         } catch (Exception ignored) {
         }
      }
   }
}
