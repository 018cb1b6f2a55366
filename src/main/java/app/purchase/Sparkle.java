/*
 * A falling streak particle: reset picks a random start above the view, and move steps it down and
 * right by speed on each call. Once y passes resetY, it starts a short burst at that point and
 * resets. paint draws the streak line and, while flashing, the burst.
 */
package app.purchase;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Sparkle {
	private byte trailLength = 5;
	private byte slant = 0;
	private byte speed;
	private int resetY;
	private int x;
	private int y;
	private boolean flashing = false;
	private byte frame = 0;
	private int flashX;
	private int flashY;
	public int color = 16777215;
	Random random = new Random();

	public Sparkle() {
		reset();
	}

	public void reset() {
		// Shifting right by one makes the random value non-negative, so x lies in -120..439 and y
		// in -100..-1.
		this.x = (random.nextInt()>>>1) % 560 -120;
		this.y = (random.nextInt()>>>1) % 100 -100;
		int roll = (random.nextInt()>>>1) % 60;
		// resetY falls in 220..279. Each third of roll picks a speed of 4, 5 or 6.
		this.resetY = 220 + roll;

		if (roll < 20)
			this.speed = 4;
		else if (roll < 40)
			this.speed = 5;
		else if (roll < 60)
			this.speed = 6;
	}

	public void setColor(int newColor) {
		color = newColor;
	}

	private void saveFlash() {
		flashing = true;
		flashX = x;
		flashY = y;
	}

	public void move() {
		x = x + 1 * speed;
		y = y + 2 * speed;

		// A burst lasts four moves: frames 0 to 2 draw dots, frame 3 draws nothing, then flashing
		// ends.
		if (flashing) {
			frame++;
			if (frame > 3) {
				flashing = false;
				frame = 0;
			}
		}

		if (y > this.resetY) {
			saveFlash();
			reset();
		}
	}

	public void paint(Graphics g) {
		drawStreak(g, x, y);
		drawFlash(g, flashX, flashY);
	}

	private void drawStreak(Graphics g, int x, int y) {
		g.setColor(color);

		// With trailLength 5 and slant 0, the line runs from (x, y) to (x+2, y+5).
		g.drawLine(x, y, (x + trailLength / 2) - slant, y + trailLength
				+ (slant / 2));
	}

	private void drawFlash(Graphics g, int x, int y) {
		if (flashing) {
			switch (frame) {
			case 0:
				g.fillRect(x, y, 2, 2);
				break;
			case 1:
				g.fillRect(x - 1, y - 1, 1, 1);
				g.fillRect(x + 2, y - 1, 1, 1);
				g.fillRect(x - 1, y - 3, 1, 1);
				g.fillRect(x + 2, y - 3, 1, 1);
				break;
			case 2:
				g.fillRect(x - 2, y - 3, 1, 1);
				g.fillRect(x + 3, y - 3, 1, 1);
				g.fillRect(x - 3, y + 1, 1, 1);
				g.fillRect(x + 4, y + 1, 1, 1);
				break;
			}
		}
	}
}
