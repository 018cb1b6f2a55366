package sprite;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import text.TextUtils;
import text.Tokenizer;

/**
 * An animation cut from one PNG. The frames and actions come from a plain text {@code .sprite}
 * file of integers separated by white space or commas (C-style comments allowed):
 *
 * <pre>
 * F                    number of frames
 * sx sy w h dx dy      F times: rectangle in the PNG, and where its top-left corner is drawn
 *                      relative to the paint point
 * A                    number of actions
 * n f0 f1 .. f(n-1)    A times: the frames of the action, one per nextFrame()
 * </pre>
 *
 * Copies share the image and the frame data but keep their own action, frame, play count and
 * position.
 */
public class AnimatedSprite {

    /** Six ints per frame: sx, sy, w, h, dx, dy. */
    private int[] frames;
    private int[][] actions;
    private Image image;

    private int action;
    private int frame;
    private int playCount;
    private int x;
    private int y;
    private boolean hidden;

    /**
     * Loads the sprite. A missing or malformed file or image throws IllegalArgumentException,
     * which the callers' catch (Exception) blocks take.
     */
    public AnimatedSprite(String spritePath, String pngPath) {
        try {
            image = Image.createImage(pngPath);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot load " + pngPath + ": " + e);
        }
        parse(spritePath);
    }

    public AnimatedSprite(AnimatedSprite copy) {
        frames = copy.frames;
        actions = copy.actions;
        image = copy.image;
    }

    private void parse(String spritePath) {
        String text = TextUtils.stripComments(TextUtils.readResource(spritePath));
        if (text == null || text.trim().length() == 0) {
            throw new IllegalArgumentException("missing or empty sprite file " + spritePath);
        }
        Tokenizer tokens = new Tokenizer(text, " \t\r\n,");
        int frameCount = readCount(tokens, spritePath);
        frames = new int[frameCount * 6];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = readInt(tokens, spritePath);
        }
        for (int f = 0; f < frameCount; f++) {
            int sx = frames[f * 6];
            int sy = frames[f * 6 + 1];
            int w = frames[f * 6 + 2];
            int h = frames[f * 6 + 3];
            if (sx < 0 || sy < 0 || w <= 0 || h <= 0 || sx + w > image.getWidth() || sy + h > image.getHeight()) {
                throw new IllegalArgumentException(spritePath + ": frame " + f + " is not inside the image");
            }
        }
        actions = new int[readCount(tokens, spritePath)][];
        for (int a = 0; a < actions.length; a++) {
            actions[a] = new int[readCount(tokens, spritePath)];
            for (int i = 0; i < actions[a].length; i++) {
                int f = readInt(tokens, spritePath);
                if (f < 0 || f >= frameCount) {
                    throw new IllegalArgumentException(spritePath + ": action " + a + " names no frame " + f);
                }
                actions[a][i] = f;
            }
        }
    }

    private static int readCount(Tokenizer tokens, String spritePath) {
        int n = readInt(tokens, spritePath);
        if (n < 1) {
            throw new IllegalArgumentException(spritePath + ": count " + n + " is below 1");
        }
        return n;
    }

    private static int readInt(Tokenizer tokens, String spritePath) {
        String token = tokens.nextToken();
        if (token == null) {
            throw new IllegalArgumentException(spritePath + " ends early");
        }
        // A token that is no number throws NumberFormatException, an IllegalArgumentException.
        return Integer.parseInt(token.trim());
    }

    /** Selects an action. The same action again keeps the running frame. */
    public void setAction(int a) {
        if (a == action) {
            return;
        }
        if (a < 0 || a >= actions.length) {
            throw new IllegalArgumentException("no action " + a);
        }
        action = a;
        frame = 0;
        playCount = 0;
    }

    /** Steps to the next frame of the action; after the last one it starts again and counts a play. */
    public void nextFrame() {
        frame++;
        if (frame >= actions[action].length) {
            frame = 0;
            playCount++;
        }
    }

    /** Draws the current frame at (x, y); the stored position stays as it is. */
    public void paint(Graphics g, int x, int y) {
        if (hidden || image == null) {
            return;
        }
        int f = actions[action][frame] * 6;
        g.drawRegion(image, frames[f], frames[f + 1], frames[f + 2], frames[f + 3], 0,
                x + frames[f + 4], y + frames[f + 5], Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the current frame at the position set by setPosition. */
    public void paint(Graphics g) {
        paint(g, x, y);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Index of the current frame within the action. */
    public int getFrame() {
        return frame;
    }

    /** Number of frames of the current action. */
    public int getFrameCount() {
        return actions[action].length;
    }

    /** Plays of the action completed since it was selected. */
    public int getPlayCount() {
        return playCount;
    }

    /** Stops drawing; callers release the sprite right after. */
    public void hide() {
        hidden = true;
    }

    /** Drops the image; the sprite draws nothing afterwards. */
    public void release() {
        image = null;
    }
}
