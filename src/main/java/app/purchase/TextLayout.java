package app.purchase;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps text containing [Color:r,g,b] tags into lines and draws them, keeping all state in static
 * fields, so there is one layout at a time. layout() must run before render() or scroll(). It
 * records each colour change, text run and line break as a type code and fills the segments and
 * colors arrays that render() walks every frame. scroll() moves the view by whole lines and
 * restarts a reveal animation that render() steps through state and fadeWidth. atEnd tells callers
 * when the view cannot move further down.
 */
public class TextLayout {
    private static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Line pitch is the font height plus 2; ensureLineHeight can only raise it.
     */
    private static int lineHeight = font.getHeight() + 2;
    private static String[] segments;
    /**
     * One r,g,b triple per colour tag, in tag order; render uses one per type-0 segment.
     */
    private static int[][] colors;
    // 0 = colour change, 1 = text run, 2 = line break
    private static int[] segmentTypes;
    private static int maxWidth;
    private static int offsetY;
    private static int baseY;
    private static int visibleLines;
    private static int maxRows;
    /**
     * searchFrom stays -1 here, so each tag search starts at index 0 of the remaining text, which
     * layout trims as it goes.
     */
    private static int tagIndex = -1;
    private static int searchFrom = -1;
    /**
     * Length of the last tag read by extractColorSpec; layout uses it to cut the tag off the text.
     */
    static int tagLength;
    private static int lineOffsetY = 0;
    private static int lineX = 0;
    /**
     * Vertical view offset, zero or negative; scrolling down makes it more negative.
     */
    private static int scrollY = 0;
    private static int colorIndex;
    public static boolean finished;
    private static int startSegment;
    private static int lineCount = 0;
    public static boolean atEnd;
    private static int segmentTextIndex;
    /**
     * state 0 reveals a bottom strip by widening fadeWidth, 1 shrinks a filled bar and 2 is idle;
     * both animations step fadeWidth by 5 per frame.
     */
    public static int fadeWidth;
    public static int state;

    /**
     * Collects the pieces between separators in order; e.g. "1,0,2" with "," gives {"1","0","2"},
     * and text with no separator gives one piece. With a one-character separator, the last piece
     * is everything after the last separator.
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int index = text.indexOf(separator);

        while(index < text.length() && index != -1) {
            parts.addElement(text.substring(start, index));
            start = index + separator.length();
            index = text.indexOf(separator, index + separator.length());
        }

        parts.addElement(text.substring(start + 1 - separator.length()));
        String[] result = new String[parts.size()];

        for(index = 0; index < parts.size(); ++index) {
            result[index] = (String)parts.elementAt(index);
        }

        return result;
    }

    /**
     * Leading colour tags are stripped and queued. Plain text up to the next tag, or to the end,
     * is taken character by character until its width plus runWidth reaches width. A run that
     * fills the line gets a break and resets runWidth. A shorter run keeps runWidth, so text after
     * a colour change continues on the same line. E.g. "[Color:255,0,0]Hi", if it fits, gives
     * types {0,1}, segments {"Hi"} and colors {{255,0,0}}.
     */
    public static void layout(int width, int y, int visible, int rows, String text) {
        int charIndex = 0;
        int runWidth = 0;
        String types = "";
        String runs = "";
        String colorSpecs = "";
        String current = "";
        maxWidth = width;
        offsetY = y;
        baseY = y;
        visibleLines = visible;
        maxRows = rows;
        lineCount = 0;
        scrollY = 0;
        int pos = 0;

        scan:
        while(pos < text.length()) {
            tagIndex = indexOfColorTag(text, searchFrom + 1);
            if (tagIndex >= 0) {
                tagHandled: {
                    if (tagIndex == 0) {
                        if (colorSpecs == null) {
                            colorSpecs = colorSpecs + "0,0,0;";
                        } else {
                            colorSpecs = colorSpecs + extractColorSpec(text) + ";";
                        }

                        types += "0,";
                        text = text.substring(tagLength, text.length());
                    } else {
                        // wrap the plain text that precedes the next colour tag
                        String chunk = text.substring(0, tagIndex);

                        int k;
                        for(k = 0; k < chunk.length(); ++k) {
                            while(font.stringWidth(current) + runWidth < maxWidth && charIndex < chunk.length()) {
                                current = current + chunk.substring(charIndex, charIndex + 1);
                                ++charIndex;
                            }

                            if (font.stringWidth(current) + runWidth >= maxWidth) {
                                if (font.stringWidth(current) + runWidth > maxWidth && (current.length() > 1 || runWidth > 0)) {
                                    // The character that crossed the width moves to the next line, unless
                                    // nothing else is on the line.
                                    current = current.substring(0, current.length() - 1);
                                    --charIndex;
                                }
                                chunk = chunk.substring(charIndex, chunk.length());
                                runs += current + "~";
                                types = types + "1" + "," + 2 + ",";
                                ++lineCount;
                                current = "";
                                // k = -1 restarts the loop on the shortened chunk, so it runs
                                // until the chunk is used up.
                                k = -1;
                                runWidth = 0;
                            } else if (charIndex <= chunk.length()) {
                                if (charIndex <= chunk.length()) {
                                    chunk = chunk.substring(charIndex, chunk.length());
                                } else {
                                    chunk = "";
                                }

                                runs = runs + current + "~";
                                runWidth += font.stringWidth(current);
                                current = "";
                                types = types + "1,";
                                k = -1;
                            } else {
                                chunk = "";
                            }

                            charIndex = 0;
                        }

                        text = text.substring(tagIndex, text.length());
                        pos = 0;
                        break tagHandled;
                    }

                    pos = -1;
                }

                ++pos;
            } else {
                int k = 0;

                while(true) {
                    if (k >= text.length()) {
                        break scan;
                    }

                    while(font.stringWidth(current) + runWidth < maxWidth && charIndex < text.length()) {
                        current = current + text.substring(charIndex, charIndex + 1);
                        ++charIndex;
                    }

                    if (font.stringWidth(current) + runWidth >= maxWidth) {
                        if (font.stringWidth(current) + runWidth > maxWidth && (current.length() > 1 || runWidth > 0)) {
                            // The character that crossed the width moves to the next line, unless
                            // nothing else is on the line.
                            current = current.substring(0, current.length() - 1);
                            --charIndex;
                        }
                        text = text.substring(charIndex, text.length());
                        runs += current + "~";
                        types = types + "1" + "," + 2 + ",";
                        ++lineCount;
                        current = "";
                        k = -1;
                        runWidth = 0;
                    } else if (charIndex <= text.length()) {
                        if (charIndex <= text.length()) {
                            text = text.substring(charIndex, text.length());
                        } else {
                            text = "";
                        }

                        runs = runs + current + "~";
                        // Last piece of untagged text: runWidth is set to this run's width, and
                        // the emptied text ends the scan on the next check.
                        runWidth = font.stringWidth(current);
                        current = "";
                        types = types + "1,";
                    } else {
                        runs = runs + current + "~";
                        text = "";
                    }

                    charIndex = 0;
                    ++k;
                }
            }
        }

        // The trailing comma and tilde are dropped before splitting so no empty last entry
        // appears.
        String[] typeTokens = split(types.substring(0, types.length() - 1), ",");
        segmentTypes = new int[typeTokens.length];

        for(int idx = 0; idx < typeTokens.length; ++idx) {
            segmentTypes[idx] = Integer.parseInt(typeTokens[idx]);
        }

        segments = split(runs.substring(0, runs.length() - 1), "~");
        if (colorSpecs.length() > 0) {
            String[] colorTokens = split(colorSpecs.substring(0, colorSpecs.length() - 1), ";");
            colors = new int[colorTokens.length][3];

            for(int idx = 0; idx < colorTokens.length; ++idx) {
                // Only the first three numbers of a tag are kept; extras are ignored and missing
                // ones stay 0.
                String[] rgb = split(colorTokens[idx].substring(0, colorTokens[idx].length()), ",");

                for(int c = 0; c < rgb.length; ++c) {
                    if (c < 3) {
                        colors[idx][c] = Integer.parseInt(rgb[c]);
                    }
                }
            }
        }

    }

    /**
     * Returns the position of the next "[Color:" at or after from, or -1; null text gives 0.
     */
    private static int indexOfColorTag(String text, int from) {
        int index = 0;
        if (text != null && text != "") {
            index = text.indexOf("[Color:", from);
        }

        return index;
    }

    /**
     * Direction 0 moves one line back toward the top. Any other value restarts the reveal and
     * moves two lines down, clamped at -(lineCount - visibleLines + 1) lines. With lineCount 5,
     * visibleLines 3 and lineHeight 14 the limit is -42: 0 goes to -28, then -42, then atEnd is
     * set. While an animation runs (state below 2), a call only finishes it.
     */
    public static void scroll(int direction) {
        atEnd = false;
        if (state < 2) {
            state = 2;
        } else if (direction == 0) {
            if (scrollY < 0) {
                scrollY += lineHeight;
            }
        } else {
            state = 0;
            fadeWidth = 0;
            if (scrollY > -(lineCount - visibleLines + 1) * lineHeight) {
                scrollY -= lineHeight * 2;
                // With one line left, the step stops at the limit.
                if (scrollY < -(lineCount - visibleLines + 1) * lineHeight) {
                    scrollY = -(lineCount - visibleLines + 1) * lineHeight;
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

    // returns the text between "[Color:" and "]" and records the tag length
    private static String extractColorSpec(String text) {
        if (text != "" && text != null) {
            int start = text.indexOf("[Color:");
            String spec;
            if (start >= 0) {
                // E.g. "[Color:1,2,3]" at index 0 has its ] at 12, giving spec "1,2,3" and
                // tagLength 13.
                int end = text.indexOf("]", start + 7);
                if (end > 0) {
                    spec = text.substring(start + 7, end);
                    tagLength = end - start + 1;
                    return spec;
                }

                spec = null;
            } else {
                spec = null;
            }

            return spec;
        } else {
            return null;
        }
    }

    /**
     * lineCount counts line breaks, so the number of lines is one more.
     */
    public static int getLineCount() {
        return lineCount + 1;
    }

    /**
     * Redraws everything each call from the stored segments. It starts in white at x (240 -
     * maxWidth) / 2, e.g. 20 for width 200, and applies colours in tag order.
     */
    public static void render(Graphics graphics) {
        lineX = (240 - maxWidth) / 2;
        lineOffsetY = 0;
        segmentTextIndex = 0;
        colorIndex = 0;
        graphics.setFont(font);
        graphics.setColor(255, 255, 255);
        if (state == 0) {
            // In state 0 the clip limits drawing to a one-line strip near the bottom whose width
            // grows 5 pixels per frame; at 240, state 1 begins.
            graphics.setClip(0, 320 - GameConstants.FONT_HEIGHT * 2 - 10, fadeWidth, GameConstants.FONT_HEIGHT);
            fadeWidth += 5;
            if (fadeWidth >= 240) {
                state = 1;
                fadeWidth = 0;
            }
        }

        for(int segment = startSegment; segment < segmentTypes.length; ++segment) {
            if (segment < segmentTypes.length) {
                switch(segmentTypes[segment]) {
                case 0:
                    graphics.setColor(colors[colorIndex][0], colors[colorIndex][1], colors[colorIndex][2]);
                    ++colorIndex;
                    break;
                case 1:
                    // Anchor 20 is TOP|LEFT; runs on a line sit end to end because lineX advances
                    // by each run's width.
                    graphics.drawString(segments[segmentTextIndex], lineX, baseY + lineOffsetY + scrollY, 20);
                    lineX += font.stringWidth(segments[segmentTextIndex]);
                    ++segmentTextIndex;
                    break;
                case 2:
                    lineX = (240 - maxWidth) / 2;
                    lineOffsetY += lineHeight;
                }
            }
        }

        if (state == 1) {
            graphics.setColor(2886940);
            // The bar starts at x 15, 210 pixels wide. Its left edge moves right 5 pixels per
            // frame, uncovering the line beneath until state 2.
            graphics.fillRect(15 + fadeWidth, 320 - GameConstants.FONT_HEIGHT - 10, 210 - fadeWidth, GameConstants.FONT_HEIGHT);
            fadeWidth += 5;
            if (fadeWidth >= 210) {
                state = 2;
                fadeWidth = 0;
            }
        }

    }
}
