package text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextUtils {

    public TextUtils(String strResText) {
    }
    private static final TextUtils instance = new TextUtils("");

    /**
     * Empty pieces are kept. split("a,,b", ",") gives "a", "", "b", and a trailing delimiter adds
     * a final empty string. A string with no delimiter comes back as a one-element array.
     */
    public static String[] split(String src, String delimeter)// 分隔字符串处理函数
    {

        Vector vec = new Vector();
        String result[] = null;// 数组中存放的是子串
        int indexOld = 0, indexNew = 0;
        indexNew = src.indexOf(delimeter);
        while (indexNew < src.length() && indexNew != -1) {
            vec.addElement(src.substring(indexOld, indexNew));
            indexOld = indexNew + delimeter.length();
            indexNew = src.indexOf(delimeter, indexNew + delimeter.length());
        }
        vec.addElement(src.substring(indexOld));
        result = new String[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            result[i] = (String) vec.elementAt(i);
        }
        return result;
    }

    /**
     * Builds each line greedily, one character at a time, while font.substringWidth stays within
     * nScreenWidth. It then starts again on the rest of the text. Example: "ab|cd" with separator
     * "|" and a wide screen gives "ab", then "cd".
     */
    public static Vector wrapText(String strText, Font font, int nScreenWidth, String strSeparator) {
        Vector vtResult = new Vector();
        String strRemainText = strText;
        int nStartPos = 0;
        int nEndPos = 0;
        boolean bNeedWrap = false;
        // Each pass adds one line. nStartPos goes back to 0 because the used prefix is cut off
        // strRemainText.
        while (!strRemainText.equals("")) {
            while (true) {
                if (font.substringWidth(strRemainText, nStartPos, nEndPos + 1) <= nScreenWidth) {
                    if (!strSeparator.equals("")) {
                        // One character is compared with strSeparator, so only a one-character
                        // separator can match. A match ends the line there.
                        if (!strRemainText.substring(nEndPos, nEndPos + 1).equals(strSeparator)) {
                            bNeedWrap = false;
                        } else {
                            bNeedWrap = true;
                            nEndPos++;
                            break;
                        }
                    }

                    nEndPos++;
                    if (nEndPos < strRemainText.length()) {
                        continue;
                    }

                }
                break;
            }
            if (bNeedWrap) {
                // nEndPos has already moved past the separator, so subtracting one leaves it out
                // of the line. The rest of the text still starts after it.
                vtResult.addElement(strRemainText.substring(nStartPos, nEndPos - 1));
            } else {
                vtResult.addElement(strRemainText.substring(nStartPos, nEndPos));
            }
            if (nEndPos >= strRemainText.length()) {
                strRemainText = "";
            } else {
                strRemainText = strRemainText.substring(nEndPos);
            }

            nStartPos = 0;
            nEndPos = 0;
        }
        return vtResult;


    }

    /**
     * 读取资源文本并以字符串方式返回它们
     * @param resourceName 资源名称，通常为根目录下的文本文件名
     * @return 读取的资源的内容
     */
    public static final String readResource(String resourceName) {
        // getResourceAsStream returns null for a missing resource. The NullPointerException that
        // follows is caught, and "" is returned, as it is for read errors.
        StringBuffer buff = null;
        String resourceContents = null;
        InputStream resourceInput = null;
        try {
            buff = new StringBuffer();
            Class externalClass = instance.getClass();
            resourceInput = externalClass.getResourceAsStream(resourceName);
            // Reads until the end of the stream, whatever available() reports.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] byteArray = new byte[1024];
            int n;
            while ((n = resourceInput.read(byteArray)) != -1) {
                bytes.write(byteArray, 0, n);
            }
            resourceInput.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (NullPointerException e) {
            return "";
        }

    }

    public final static String stripComments(String text) {
        return removeSections(text, "/*", "*/");
    }

    private final static String removeSections(final String text,
            final String startStr,
            final String endStr) {
        // if the given text is null or empty, nothing to be done.
        if (text == null || text.length() == 0) {
            return null;
        }

        StringBuffer tempBuff = new StringBuffer();

        int startIndex = 0;

        // gets the startIndex of the first section. If startStr was not found, nothing to be done.
        if ((startIndex = text.indexOf(startStr, 0)) < 0) {
            return text;
        }

        tempBuff.append(text.substring(0, startIndex));

        int endIndex = 0;
        while (startIndex < text.length() && startIndex >= 0) {
            endIndex = text.indexOf(endStr, startIndex + 2);
            if (endIndex < 0) {
                // An unclosed section runs to the end of the text.
                break;
            }
            startIndex = text.indexOf(startStr, endIndex + 1);
            if (startIndex > endIndex) {
                tempBuff.append(text.substring(endIndex + 2, startIndex));
            }
        }
        // Runs only after the last section was closed. When a section is left unclosed, the loop
        // breaks with startIndex non-negative, so nothing after it is added.
        if (startIndex < 0 && endIndex + 2 < text.length()) {
            tempBuff.append(text.substring(endIndex + 2));
        }
        return tempBuff.toString();
    }
}
