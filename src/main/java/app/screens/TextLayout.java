/*
 * Lays out text carrying inline color tags of the form [Color:r,g,b] into pieces no wider than a
 * given width, then draws them with optional reveal animations and line scrolling. layoutText must
 * run first. It builds lineCodes, a stream of 0 (set next color), 1 (draw next piece) and 2 (new
 * line), together with lineTexts and lineColors. drawText replays that stream, moving through the
 * two arrays with separate indexes. scroll and drawText share state: 0 runs a growing clip reveal,
 * 1 a shrinking cover bar, and 2 holds the text still so scroll can move it. All fields are
 * static, so only one layout exists at a time.
 */
package app.screens;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLayout {
    /**
     * Length of the whole tag last matched by parseColorName, brackets included; layoutText cuts
     * that many characters off the front of the text.
     */
    static int tagLength;
    private static int colorTagIndex = -1;
    /**
     * Only read, so each tag search starts at index 0 of the text still to process.
     */
    private static int searchFrom = -1;
    private static int lineOffset = 0;
    private static int cursorX = 0;
    /**
     * Zero or negative; scroll lowers it in lineHeight steps to move the text upward.
     */
    private static int scrollOffset = 0;
    /**
     * Counts forced line breaks (code 2), so the number of lines is one more; see getLineCount.
     */
    private static int lineCount = 0;
    /**
     * Nothing assigns it, so it stays 0 and drawText replays from the first code.
     */
    private static int startLine;
    private static int textIndex;
    private static int colorIndex;
    private static int maxWidth;
    private static int baseY;
    private static int visibleLines;
    private static int extraHeight;
    // 0 = 切换颜色, 1 = 绘制一段文字, 2 = 换行
    private static int[] lineCodes;
    private static String[] lineTexts;
    /**
     * One r,g,b triple per code 0, in the order the tags appear.
     */
    private static int[][] lineColors;
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Row pitch for code 2 and for scroll steps; it starts at font height + 2 and can only grow
     * through ensureLineHeight.
     */
    private static int lineHeight;

    static {
        lineHeight = font.getHeight() + 2;
    }

    public static boolean finished;
    public static boolean atEnd;
    /**
     * Pixel progress of the running animation; it grows 5 per drawText call in states 0 and 1.
     */
    public static int revealWidth;
    private static int startY;
    public static int state;

    public static void layoutText(int maxWidth, int startY, int visibleLines, int extraHeight, String text) {
        int charIndex = 0;
        int lineWidth = 0;
        String codes = "";
        String lineBuf = "";
        String colorBuf = "";
        String currentLine = "";
        TextLayout.maxWidth = maxWidth;
        TextLayout.startY = startY;
        baseY = startY;
        TextLayout.visibleLines = visibleLines;
        TextLayout.extraHeight = extraHeight;
        lineCount = 0;
        scrollOffset = 0;
        int pos = 0;

        // Each pass either strips a leading tag or wraps the text up to the next tag, so text
        // shrinks and pos only keeps the loop going while some remains.
        scan:
        while (pos < text.length()) {
            colorTagIndex = findColorTag(text, searchFrom + 1);
            String remaining;
            int k;
            if (colorTagIndex >= 0) {
                if (colorTagIndex == 0) {
                    if (colorBuf == null) {
                        colorBuf = colorBuf + "0,0,0;";
                    } else {
                        // The tag body is later read with Integer.parseInt, so it must be
                        // comma-separated integers; e.g. "[Color:255,0,0]" adds "255,0,0;" and
                        // sets tagLength to 15.
                        colorBuf = colorBuf + parseColorName(text) + ";";
                    }

                    codes = codes + "0,";
                    text = text.substring(tagLength, text.length());
                    // Set to -1 so the ++pos below makes it 0 for the remaining text.
                    pos = -1;
                } else {
                    // Text before the tag is wrapped on its own, and the loop then continues with
                    // the tag at the front.
                    remaining = text.substring(0, colorTagIndex);

                    for (k = 0; k < remaining.length(); ++k) {
                        // Characters are added while the width is below maxWidth. The character
                        // that crosses the limit is taken back below.
                        while (font.stringWidth(currentLine) + lineWidth < maxWidth && charIndex < remaining.length()) {
                            currentLine = currentLine + remaining.substring(charIndex, charIndex + 1);
                            ++charIndex;
                        }

                        // A full line ends with draw and newline codes. A piece that fits gets
                        // only a draw code, and lineWidth keeps its width, so text after the color
                        // change continues on the same line.
                        if (font.stringWidth(currentLine) + lineWidth >= maxWidth) {
                            // If each character measured 10 px and maxWidth were 25, the loop
                            // would stop at "abc" (30 px), drop the c and end the line as "ab". A
                            // lone too-wide character is kept, because dropping it would reset
                            // charIndex to 0 and the text would never shrink.
                            if (font.stringWidth(currentLine) + lineWidth > maxWidth && (currentLine.length() > 1 || lineWidth > 0)) {
                                // The character that crossed the width moves to the next line, unless
                                // nothing else is on the line.
                                currentLine = currentLine.substring(0, currentLine.length() - 1);
                                --charIndex;
                            }
                            remaining = remaining.substring(charIndex, remaining.length());
                            lineBuf = lineBuf + currentLine + "~";
                            codes = codes + "1,2,";
                            ++lineCount;
                            // k = -1 restarts the piece loop over what remains of this segment.
                            k = -1;
                            currentLine = "";
                            lineWidth = 0;
                        } else if (charIndex <= remaining.length()) {
                            if (charIndex <= remaining.length()) {
                                remaining = remaining.substring(charIndex, remaining.length());
                            } else {
                                remaining = "";
                            }

                            lineBuf = lineBuf + currentLine + "~";
                            lineWidth += font.stringWidth(currentLine);
                            currentLine = "";
                            codes = codes + "1,";
                            // All of remaining was consumed, so it is now empty and the loop ends.
                            k = -1;
                        } else {
                            remaining = "";
                        }

                        charIndex = 0;
                    }

                    // Drop the wrapped part so the tag sits at index 0 for the next pass.
                    text = text.substring(colorTagIndex, text.length());
                    pos = 0;
                }

                ++pos;
            } else {
                // With no tag left, the rest of the text is wrapped here and the outer loop is
                // left through break scan.
                k = 0;

                while (true) {
                    if (k >= text.length()) {
                        break scan;
                    }

                    while (font.stringWidth(currentLine) + lineWidth < maxWidth && charIndex < text.length()) {
                        currentLine = currentLine + text.substring(charIndex, charIndex + 1);
                        ++charIndex;
                    }

                    if (font.stringWidth(currentLine) + lineWidth >= maxWidth) {
                        if (font.stringWidth(currentLine) + lineWidth > maxWidth && (currentLine.length() > 1 || lineWidth > 0)) {
                            // The character that crossed the width moves to the next line, unless
                            // nothing else is on the line.
                            currentLine = currentLine.substring(0, currentLine.length() - 1);
                            --charIndex;
                        }
                        // e.g. "abcdefg" with 10 px characters and maxWidth 30 gives pieces abc,
                        // def and g, codes 1,2,1,2,1, and lineCount 2.
                        text = text.substring(charIndex, text.length());
                        lineBuf = lineBuf + currentLine + "~";
                        codes = codes + "1,2,";
                        ++lineCount;
                        k = -1;
                        currentLine = "";
                        lineWidth = 0;
                    } else if (charIndex <= text.length()) {
                        if (charIndex <= text.length()) {
                            text = text.substring(charIndex, text.length());
                        } else {
                            text = "";
                        }

                        lineBuf = lineBuf + currentLine + "~";
                        // Once the rest fits, text becomes empty and the next k check leaves the
                        // scan.
                        lineWidth = font.stringWidth(currentLine);
                        currentLine = "";
                        codes = codes + "1,";
                    } else {
                        lineBuf = lineBuf + currentLine + "~";
                        text = "";
                    }

                    charIndex = 0;
                    ++k;
                }
            }
        }

        // Both buffers end with a separator, which is cut first because split would otherwise
        // return an extra empty entry.
        String[] codeParts = split(codes.substring(0, codes.length() - 1), ",");
        lineCodes = new int[codeParts.length];

        int li;
        for (li = 0; li < codeParts.length; ++li) {
            lineCodes[li] = Integer.parseInt(codeParts[li]);
        }

        lineTexts = split(lineBuf.substring(0, lineBuf.length() - 1), "~");
        if (colorBuf.length() > 0) {
            String[] colorParts = split(colorBuf.substring(0, colorBuf.length() - 1), ";");
            lineColors = new int[colorParts.length][3];

            for (li = 0; li < colorParts.length; ++li) {
                String[] rgb = split(colorParts[li].substring(0, colorParts[li].length()), ",");

                // Only the first three numbers of each tag are kept.
                for (int j = 0; j < rgb.length; ++j) {
                    if (j < 3) {
                        lineColors[li][j] = Integer.parseInt(rgb[j]);
                    }
                }
            }
        }

    }

    /**
     * While an animation runs (state 0 or 1), any call only skips to state 2. In state 2,
     * direction 0 moves the text back down one line until the offset returns to 0. Any other
     * direction restarts the reveal and moves the text up two lines.
     */
    public static void scroll(int direction) {
        atEnd = false;
        if (state < 2) {
            state = 2;
        } else if (direction == 0) {
            if (scrollOffset < 0) {
                scrollOffset += lineHeight;
            }
        } else {
            state = 0;
            revealWidth = 0;
            // With lineCount 5, visibleLines 3 and lineHeight 14 the limit is -42: the offset goes
            // 0, -28, then -56 clamped to -42, and the next call sets atEnd.
            if (scrollOffset > -(lineCount - visibleLines + 1) * lineHeight) {
                scrollOffset -= lineHeight * 2;
                // With one line left, the step stops at the limit.
                if (scrollOffset < -(lineCount - visibleLines + 1) * lineHeight) {
                    scrollOffset = -(lineCount - visibleLines + 1) * lineHeight;
                }
            } else {
                atEnd = true;
            }
        }

    }

    public static void setBaseY(int y) {
        baseY = y;
    }

    public static void ensureLineHeight(int height) {
        if (height > lineHeight) {
            lineHeight = height;
        }

    }

    /**
     * lineCount counts breaks, and the last line has none, so one is added.
     */
    public static int getLineCount() {
        return lineCount + 1;
    }

    public static void drawText(Graphics graphics) {
        // Centers the layout width on the 320 px screen; e.g. maxWidth 250 starts each line at x
        // 35.
        cursorX = (320 - maxWidth) / 2;
        lineOffset = 0;
        textIndex = 0;
        colorIndex = 0;
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        // Text shows only through a strip FONT_HEIGHT tall at y 240 - 2*FONT_HEIGHT - 10. Its
        // width grows 5 px per call, reaching 320 after 64 calls, when state 1 begins.
        if (state == 0) {
            graphics.setClip(0, 240 - GameConstants.FONT_HEIGHT * 2 - 10, revealWidth, GameConstants.FONT_HEIGHT);
            revealWidth += 5;
            if (revealWidth >= 320) {
                state = 1;
                revealWidth = 0;
            }
        }

        // colorIndex and textIndex advance separately, so lineColors and lineTexts must hold one
        // entry per 0 code and per 1 code, as layoutText builds them.
        for (int line = startLine; line < lineCodes.length; ++line) {
            if (line >= lineCodes.length) {
                break;
            }

            switch (lineCodes[line]) {
                case 0:
                    graphics.setColor(lineColors[colorIndex][0], lineColors[colorIndex][1], lineColors[colorIndex][2]);
                    ++colorIndex;
                    break;
                case 1:
                    graphics.drawString(lineTexts[textIndex], cursorX, baseY + lineOffset + scrollOffset, 20);
                    // x moves past the piece, so a piece after a color change continues on the
                    // same row.
                    cursorX += font.stringWidth(lineTexts[textIndex]);
                    ++textIndex;
                    break;
                case 2:
                    cursorX = (320 - maxWidth) / 2;
                    lineOffset += lineHeight;
            }
        }

        // State 1 sets no clip here. A bar at y 240 - FONT_HEIGHT - 10 starts 290 px wide at x 15
        // and loses 5 px from its left edge per call; after 58 calls state 2 begins.
        if (state == 1) {
            graphics.setColor(2886940);
            graphics.fillRect(15 + revealWidth, 240 - GameConstants.FONT_HEIGHT - 10, 290 - revealWidth, GameConstants.FONT_HEIGHT);
            revealWidth += 5;
            if (revealWidth >= 290) {
                state = 2;
                revealWidth = 0;
            }
        }

    }

    private static String parseColorName(String text) {
        // Returns the text between the first "[Color:" and the next "]", or null if either is
        // missing; 7 is the length of "[Color:".
        if (text != "" && text != null) {
            int tagStart = text.indexOf("[Color:");
            int tagEnd;
            if (tagStart >= 0) {
                tagEnd = text.indexOf("]", tagStart + 7);
                if (tagEnd > 0) {
                    String colorName = text.substring(tagStart + 7, tagEnd);
                    tagLength = tagEnd - tagStart + 1;
                    return colorName;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the index of the first "[Color:" at or after from, or -1 when there is none.
     */
    private static int findColorTag(String text, int from) {
        int index = 0;
        if (text != null && text != "") {
            index = text.indexOf("[Color:", from);
        }

        return index;
    }

    /**
     * Splits on every occurrence of delimiter and keeps empty pieces: "a,b" gives a and b, "a,"
     * gives a and an empty string, and text with no delimiter comes back as one entry.
     */
    public static String[] split(String text, String delimiter) {
        Vector parts = new Vector();
        int start = 0;

        for (int found = text.indexOf(delimiter); found < text.length() && found != -1; found = text.indexOf(delimiter, found + delimiter.length())) {
            parts.addElement(text.substring(start, found));
            start = found + delimiter.length();
        }

        // start + 1 - delimiter.length() equals start for the one-character delimiters used in
        // this class.
        parts.addElement(text.substring(start + 1 - delimiter.length()));
        String[] result = new String[parts.size()];

        for (int k = 0; k < parts.size(); ++k) {
            result[k] = (String) parts.elementAt(k);
        }

        return result;
    }
}
