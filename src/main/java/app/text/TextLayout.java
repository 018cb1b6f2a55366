/*
 * Lays out text containing inline "[Color:r,g,b]" tags into lines no wider than a given width,
 * then draws them with a scroll offset and two short reveal animations. layout must run before
 * paint: it fills the static segments, lines and colors arrays. paint walks those codes, switching
 * colour, drawing pieces left to right and moving down on each line break. scroll changes
 * scrollOffset in steps of lineHeight and drives the phase value that paint animates. All state is
 * static, so only one layout is active at a time.
 */
package app.text;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.screens.GameConstants;

public class TextLayout {
    private static int colorTagPos = -1;
    private static int searchFrom = -1;
    private static int lineY = 0;
    private static int drawX = 0;
    private static int scrollOffset = 0;
    /**
     * Number of line breaks produced by layout; getLineCount adds one for the last line.
     */
    private static int lineCount = 0;
    private static int startIndex;
    private static int segmentIndex;
    private static int colorIndex;
    private static int lineWidth;
    private static int baseY;
    /**
     * Number of lines that fit in the view. scroll uses it to stop once the final line is visible.
     */
    private static int lastLine;
    private static int viewHeight;
    // 段落编码：0 换颜色，1 文字片段，2 换行
    private static int[] segments;
    private static String[] lines;
    private static int[][] colors;
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Starts at the font height plus 2 and can only grow through setLineHeight.
     */
    private static int lineHeight =font.getHeight()+2;
    private static int top;
    public static boolean loaded;
    public static boolean scrollDone;
    public static int transitionX;
    /**
     * 0 widens a clip to reveal the text, 1 shrinks a covering bar, and 2 is steady.
     */
    public static int phase;
    /**
     * Length of the last tag read by readColorTag, including its brackets; layout uses it to cut
     * the tag off.
     */
    static int colorTagLength;

    /**
     * Builds three parallel encodings: codes (segment kinds), pieces ("~"-joined text pieces) and
     * colorList (";"-joined colours). The text must not contain "~", because that character separates
     * the pieces.
     */
    public static void layout(int w, int top, int last, int viewH, String str) {
        int fromIndex = 0;
        int lineW = 0;
        String codes = "";
        String pieces = "";
        String colorList = "";
        String word = "";
        lineWidth = w;
        TextLayout.top = top;
        baseY = top;
        lastLine = last;
        viewHeight = viewH;
        lineCount = 0;
        scrollOffset = 0;

        int i = 0;
        while (i < str.length()) {
            // A tag is handled in two passes: text before it is wrapped first, then the loop comes
            // back and finds the tag at position 0.
            colorTagPos = findColorTag(str, searchFrom + 1);
            if (colorTagPos >= 0) {
                if (colorTagPos == 0) {
                    // 文本以颜色标记开头：记录颜色并去掉标记
                    if (colorList == null) {
                        colorList = colorList + "0,0,0;";
                    } else {
                        // For example, "[Color:255,0,0]AB" adds "255,0,0;" here and code 0, and
                        // "AB" then becomes code 1. The result is segments [0,1], lines ["AB"] and
                        // colors [[255,0,0]].
                        colorList = colorList + readColorTag(str) + ";";
                    }
                    codes = codes + "0,";
                    str = str.substring(colorTagLength, str.length());
                    // Together with the i++ below, this restarts the scan of the shortened string
                    // from 0.
                    i = -1;
                } else {
                    String data = str.substring(0, colorTagPos);
                    for (int j = 0; j < data.length(); j++) {
                        // Characters are added one at a time until the word reaches the remaining
                        // width of the current line.
                        while (((font.stringWidth(word) + lineW) < lineWidth) && fromIndex < data.length()) {
                            word = word + data.substring(fromIndex, fromIndex + 1);
                            fromIndex++;
                        }
                        if ((font.stringWidth(word) + lineW) >= lineWidth) {
                            if (font.stringWidth(word) + lineW > lineWidth && (word.length() > 1 || lineW > 0)) {
                                // The character that crossed the width moves to the next line, unless
                                // nothing else is on the line.
                                word = word.substring(0, word.length() - 1);
                                --fromIndex;
                            }
                            data = data.substring(fromIndex, data.length());
                            pieces = pieces + word + "~";
                            // A full line emits the piece and then a line break (codes 1 and 2),
                            // and the next piece starts at width 0.
                            codes = codes + "1,2,";
                            lineCount++;
                            j = -1;
                            word = "";
                            lineW = 0;
                        } else if (fromIndex <= data.length()) {
                            if (fromIndex <= data.length()) {
                                data = data.substring(fromIndex, data.length());
                            } else {
                                data = "";
                            }
                            pieces = pieces + word + "~";
                            // The piece fits, so lineW grows, and text after the coming colour
                            // change continues on the same line.
                            lineW += font.stringWidth(word);
                            word = "";
                            codes = codes + "1,";
                            j = -1;
                        } else {
                            data = "";
                        }
                        fromIndex = 0;
                    }
                    // Keeps the tag at the front, so the next pass reads it as a colour change.
                    str = str.substring(colorTagPos, str.length());
                    i = 0;
                }
                i++;
                continue;
            }
            // No tags remain, so the rest of the string is wrapped the same way and the loop ends.
            for (int j2 = 0; j2 < str.length(); j2++) {
                while (((font.stringWidth(word) + lineW) < lineWidth) && fromIndex < str.length()) {
                    word = word + str.substring(fromIndex, fromIndex + 1);
                    fromIndex++;
                }
                if ((font.stringWidth(word) + lineW) >= lineWidth) {
                    if (font.stringWidth(word) + lineW > lineWidth && (word.length() > 1 || lineW > 0)) {
                        // The character that crossed the width moves to the next line, unless
                        // nothing else is on the line.
                        word = word.substring(0, word.length() - 1);
                        --fromIndex;
                    }
                    str = str.substring(fromIndex, str.length());
                    pieces = pieces + word + "~";
                    codes = codes + "1,2,";
                    lineCount++;
                    j2 = -1;
                    word = "";
                    lineW = 0;
                } else if (fromIndex <= str.length()) {
                    if (fromIndex <= str.length()) {
                        str = str.substring(fromIndex, str.length());
                    } else {
                        str = "";
                    }
                    pieces = pieces + word + "~";
                    lineW = font.stringWidth(word);
                    word = "";
                    codes = codes + "1,";
                } else {
                    pieces = pieces + word + "~";
                    str = "";
                }
                fromIndex = 0;
            }
            break;
        }
        // Each code was added with a trailing comma, so the last character is dropped before
        // splitting.
        String[] codeList = split(codes.substring(0, codes.length() - 1), ",");
        segments = new int[codeList.length];
        
        for (int i2 = 0; i2 < codeList.length; i2++) {
            segments[i2] = Integer.parseInt(codeList[i2]);
        }
      
        lines = split(pieces.substring(0, pieces.length() - 1), "~");
        // colors is only rebuilt when at least one tag was found.
        if (colorList.length() > 0) {
            String[] colorData = split(colorList.substring(0, colorList.length() - 1), ";");
            colors = new int[colorData.length][3];
            for (int i4 = 0; i4 < colorData.length; i4++) {
                // Each entry is "r,g,b". Any parts after the third are ignored.
                String[] rgb = split(colorData[i4].substring(0, colorData[i4].length()), ",");
                for (int i5 = 0; i5 < rgb.length; i5++) {
                    if (i5 < 3) {
                        colors[i4][i5] = Integer.parseInt(rgb[i5]);
                    }
                }
            }
        }
    }


    /**
     * scrollOffset is 0 or negative, and more negative values move the text further up.
     */
    public static void scroll(int directionX) {
        scrollDone = false;
        if (phase < 2) {
            // The first call during an animation only skips straight to the steady phase.
            phase = 2;
        } else if (directionX == 0) {
            // Direction 0 moves back up one line, but never past the top.
            if (scrollOffset < 0) {
                scrollOffset += lineHeight;
            }
        } else {
            // A forward scroll restarts the reveal animation and moves two lines down. For
            // example, with lineCount 10, lastLine 4 and lineHeight 14, the limit is -98. A step
            // from -84 lands on -112 and is raised to -98, and the next call only sets scrollDone.
            phase = 0;
            transitionX = 0;
            if (scrollOffset > (-(lineCount - lastLine + 1)) * lineHeight) {
                scrollOffset -= lineHeight * 2;
                // With one line left, the step stops at the limit.
                if (scrollOffset < (-(lineCount - lastLine + 1)) * lineHeight) {
                    scrollOffset = (-(lineCount - lastLine + 1)) * lineHeight;
                }
            } else {
                scrollDone = true;
            }
        }
    }

    public static void setBaseY(int baseY) {
       TextLayout.baseY = baseY;
    }

    public static void setLineHeight(int lineHeight) {
        if (lineHeight > TextLayout.lineHeight) {
        	TextLayout.lineHeight = lineHeight;
        }
    }

    public static int getLineCount() {
        return lineCount + 1;
    }

    public static void paint(Graphics g) {
        // Centres a block lineWidth wide on the 176-pixel-wide screen.
        drawX = (176 - lineWidth) / 2;
        lineY = 0;
        segmentIndex = 0;
        colorIndex = 0;
        g.setFont(font);
        g.setColor(255, 255, 255);
        if (phase == 0) {
            // During phase 0 all drawing is clipped to a strip that widens by 5 pixels per frame
            // until it covers 176 pixels.
            g.setClip(0, (208 - GameConstants.FONT_HEIGHT * 2) - 10, transitionX, GameConstants.FONT_HEIGHT);
            transitionX += 5;
            if (transitionX >= 176) {
                phase = 1;
                transitionX = 0;
            }
        }
        for (int i = startIndex; i < segments.length; i++) {
            if (i < segments.length) {
                int seg = segments[i];
                switch (seg) {
                    case 0:
                        g.setColor(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2]);
                        colorIndex++;
                        break;
                    case 1:
                        // Anchor 20 is TOP|LEFT. Every line is shifted by scrollOffset.
                        g.drawString(lines[segmentIndex], drawX, (baseY + lineY) + scrollOffset, 20);
                        // Moves the pen right, so a piece that follows a colour change continues
                        // on the same line.
                        drawX += font.stringWidth(lines[segmentIndex]);
                        segmentIndex++;
                        break;
                    case 2:
                        drawX = (176 - lineWidth) / 2;
                        lineY += lineHeight;
                        break;
                    default:
                        break;
                }
            }
        }
        if (phase == 1) {
            g.setColor(2886940);
            // The bar starts 15 pixels in, and its left edge moves right by 5 per frame until its
            // width of 146 - transitionX runs out.
            g.fillRect(transitionX + 15, (208 - GameConstants.FONT_HEIGHT) - 10, 146 - transitionX, GameConstants.FONT_HEIGHT);
            transitionX += 5;
            if (transitionX >= 146) {
                phase = 2;
                transitionX = 0;
            }
        }
    }

    /**
     * Returns the text between "[Color:" and the next "]", or null if either is missing. For
     * "[Color:255,0,0]" it returns "255,0,0" and sets colorTagLength to 15.
     */
    private static String readColorTag(String str) {
        if (str != "" && str != null) {
            int startOpen = str.indexOf("[Color:");
            if (startOpen >= 0) {
                int startClose = str.indexOf("]", startOpen + 7);
                if (startClose > 0) {
                    String s = str.substring(startOpen + 7, startClose);
                    colorTagLength = (startClose - startOpen) + 1;
                    return s;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the position of the next "[Color:" at or after index, or -1 if there is none.
     */
    private static int findColorTag(String str, int index) {
        if (str == null || str == "") {
        	 return 0;
        }
        else
       
        return str.indexOf("[Color:", index);
    }

    /**
     * Splits on every occurrence of the separator and keeps empty parts. For example, "a,,b" gives
     * "a", "", "b", and a string without the separator gives itself as the only element.
     */
    public static String[] split(String original, String separator) {
        int pos = 0;
        int i = 0;
        Vector nodes = new Vector();
        int index = original.indexOf(separator);
        while (index < original.length() && index != -1) {
            nodes.addElement(original.substring(i, index));
            i = index + separator.length();
            index = original.indexOf(separator, index + separator.length());
        }
        nodes.addElement(original.substring((i + 1) - separator.length()));
        String[] result = new String[nodes.size()];
        for (int pos2 = 0; pos2 < nodes.size(); pos2++) {
            result[pos2] = (String) nodes.elementAt(pos2);
        }
        return result;
    }
}
