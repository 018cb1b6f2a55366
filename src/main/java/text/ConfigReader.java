/*
 * Reads a whole resource once in the constructor, decodes it as UTF-8 and trims it. getValue then
 * looks up lines written as key:value and returns the text after the colon, up to the line end.
 */
package text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ConfigReader {
    /**
     * Static, so each new instance replaces the stream of the previous one. It is only read inside
     * the constructor.
     */
    private static InputStream resourceStream = null;
    String text = null;

    public ConfigReader(String resourcePath) {
        resourceStream = getClass().getResourceAsStream(resourcePath);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            int ch;
            while ((ch = resourceStream.read()) != -1) {
                bytes.write(ch);
            }
            resourceStream.close();
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }
        String temp = null;
        try {
            temp = new String(bytes.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }

        try {
            bytes.close();
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }
        // Trimming removes trailing whitespace, so the last value never ends with a line break.
        text = temp.trim();
    }

    public String getValue(String key) {
        String result = null;
        if (text == null || text.equals("")) {
            return "";
        }
        // The match can fall anywhere in the text, not only at a line start. Example: for text
        // "x:1\ny:2" and key "y", start is 4 and end is 7, so the result is "2".
        int start = text.indexOf(key + ":");
        int end = text.indexOf("\r\n", start);
        if (end < 0) {
            end = text.indexOf("\n", start);
            if (end < 0) {
                end = text.length();
            }
        }
        if (start >= 0) {
            result = "" + text.substring(start + key.length() + 1, end);
        } else {
            result = "";
        }
        return result;
    }
}
