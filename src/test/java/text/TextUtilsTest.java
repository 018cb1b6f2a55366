/*
 * Tests wrapText, split and stripComments, measuring with the headless host's small system font.
 */
package text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import J2ME.HeadlessHost;

public class TextUtilsTest {
    private static Font font;

    @BeforeClass
    public static void startHost() {
        HeadlessHost.start();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    @Test
    public void tildeBreaksTheLineAndIsDropped() {
        // Each "~" ends a line and is dropped, so two in a row leave an empty line between them.
        Vector lines = TextUtils.wrapText("ab~~cd", font, 300, "~");
        assertEquals(3, lines.size());
        assertEquals("ab", lines.elementAt(0));
        assertEquals("", lines.elementAt(1));
        assertEquals("cd", lines.elementAt(2));
    }

    @Test
    public void longTextWrapsWithinTheWidthAndKeepsEveryCharacter() {
        String text = "The farm opens at dawn and the sheep wait by the gate";
        int width = font.stringWidth("The farm opens");
        // An empty break string means no forced breaks. The width fits only the first three words,
        // so the text takes more than two lines, and joining the lines back must give the text
        // with no character, spaces included, lost.
        Vector lines = TextUtils.wrapText(text, font, width, "");
        assertTrue(lines.size() > 2);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) <= width);
            joined.append(line);
        }
        assertEquals(text, joined.toString());
    }

    @Test
    public void splitKeepsEmptyPieces() {
        // A trailing "~" gives a trailing empty piece; a string without the delimiter comes back
        // whole.
        assertArrayEquals(new String[] {"a", "", "b", ""}, TextUtils.split("a~~b~", "~"));
        assertArrayEquals(new String[] {"abc"}, TextUtils.split("abc", "~"));
    }

    @Test
    public void stripCommentsDropsBlockComments() {
        // Only the comment text is removed; the newline stays.
        assertEquals("1,2\n3", TextUtils.stripComments("1,2/* grass */\n/*x*/3"));
    }

    @Test(timeout = 5000)
    public void unclosedCommentRunsToTheEnd() {
        assertEquals("1,2\n", TextUtils.stripComments("1,2\n/* grass"));
    }
}
