/*
 * Checks AnimatedSprite's frame stepping, action switching and painting on a small test sprite,
 * then that every sprite in the game's resources loads. The headless host starts once, before the
 * tests that create images.
 */
package sprite;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import J2ME.HeadlessHost;

public class AnimatedSpriteTest {

    @BeforeClass
    public static void startHost() {
        HeadlessHost.start();
    }

    private static AnimatedSprite load(String name) {
        // Each test sprite description is paired with the same image, three.png.
        return new AnimatedSprite("/sprite/" + name + ".sprite", "/sprite/three.png");
    }

    private static int rgbAt(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so colours compare as plain RGB.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void nextFrameStepsThroughTheActionAndWrapsCountingAPlay() {
        // Action 0 has three frames: two steps reach frame 2, and a third wraps to 0 and counts
        // one play.
        AnimatedSprite sprite = load("three");
        assertEquals(3, sprite.getFrameCount());

        sprite.nextFrame();
        sprite.nextFrame();
        assertEquals(2, sprite.getFrame());
        assertEquals(0, sprite.getPlayCount());

        sprite.nextFrame();
        assertEquals(0, sprite.getFrame());
        assertEquals(1, sprite.getPlayCount());
    }

    @Test
    public void aChangedActionRestartsAndTheSameActionRunsOn() {
        AnimatedSprite sprite = load("three");
        sprite.nextFrame();
        // Setting the running action again keeps the frame; switching to action 1 restarts at
        // frame 0 of its 2 frames.
        sprite.setAction(0);
        assertEquals(1, sprite.getFrame());

        sprite.setAction(1);
        assertEquals(0, sprite.getFrame());
        assertEquals(2, sprite.getFrameCount());
        sprite.nextFrame();
        sprite.setAction(1);
        assertEquals(1, sprite.getFrame());
    }

    @Test
    public void paintDrawsTheCurrentFrameAtItsOffset() {
        Image screen = Image.createImage(10, 10);
        Graphics g = screen.getGraphics();
        AnimatedSprite sprite = load("three");
        sprite.setAction(1);

        // Painted at (5, 5), the frame covers (4, 3) and (7, 6) but not (8, 6), so it is drawn
        // offset from the given point. paint(g) with no point draws at the position set by
        // setPosition.
        sprite.paint(g, 5, 5);
        assertEquals(0x0000ff, rgbAt(screen, 4, 3));
        assertEquals(0x0000ff, rgbAt(screen, 7, 6));
        assertEquals(0xffffff, rgbAt(screen, 8, 6));

        sprite.nextFrame();
        sprite.setPosition(1, 2);
        sprite.paint(g);
        assertEquals(0xff0000, rgbAt(screen, 0, 0));
    }

    /** Every sprite the game loads: each action's frames fit its PNG. */
    @Test
    public void everyGameSpriteLoads() {
        // The path is relative to the project root; elsewhere listFiles returns null. The 7
        // characters cut off are ".sprite", and each description is loaded with the PNG of the
        // same name.
        File[] dirs = new File("src/main/resources").listFiles();
        int count = 0;
        for (int i = 0; i < dirs.length; i++) {
            File[] files = dirs[i].isDirectory() ? dirs[i].listFiles() : new File[0];
            for (int j = 0; j < files.length; j++) {
                String name = files[j].getName();
                if (name.endsWith(".sprite")) {
                    String base = "/" + dirs[i].getName() + "/" + name.substring(0, name.length() - 7);
                    new AnimatedSprite(base + ".sprite", base + ".png");
                    count++;
                }
            }
        }
        // Any sprite whose constructor throws fails the test, and the count pins the number of
        // sprites at 49.
        assertEquals(49, count);
    }
}
