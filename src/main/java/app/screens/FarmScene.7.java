package app.screens;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import actor.Player;
import game.GameMain;
import sprite.Sprite;

/**
 * Loads a stage's tile map and its object markers. It cuts the tileset and object images and
 * places the player and camera for each entry point. The map is drawn row by row with actors drawn
 * between the rows.
 */
public class FarmScene implements Screen {
	public static final int MENU_CROP = 14;
	public static final int MENU_MARKET = 6;
	public static final int MENU_PLOT = 10;
	int stage = 1;
	int currentMode = 1;
	public int actionCode2;
	public int tileWidth = 32;
	public int tileHeight = 32;
	int[][] cellPositions;
	byte[][] tileMap;
	byte[][] markers;
	Player player;
	Image[] ghostImages;
	Image[] cropIcons;
	Image[] extraFrames;
	Image[] animalIcons;
	Image[] buildingIcons;
	int[][] gridCells = new int[3][3];
	int cropGrowth;
	Image[] actionImages;
	Image[] effectImages;
	Graphics graphics;
	Farm world;
	int pageX;
	int pageY;
	int[][] buttonPos = new int[][] { { 446, 38 }, { 527, 38 }, { 608, 38 },
			{ 275, 235 }, { 357, 235 } };
	int[] coinPosition = new int[] { 740, 279 };
	int[] buffState = new int[] { 0, 0, 0, 0 };
	int[] counts = new int[] { 0, 0, 0 };
	int[] cropFlags = new int[] { 0, 0, 0 };
	int[] feederState = new int[] { 0, 0, 0 };
	int[][] bubblePositions = new int[][] { { 840, 588 }, { 960, 588 },
			{ 1080, 588 } };
	int[] coinsCounts = new int[] { 0, 0, 0, 0 };
	int[] bankCounts = new int[] { 0, 0, 0, 0 };
	Sprite animA;
	Sprite animB;
	Sprite animC;
	int posX;
	int posY;
	int[] cursorOffsets = new int[] { 0, -35, -35, -10, 35, -10, 0, 35 };
	boolean busy2 = false;
	int[] collected = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	boolean choiceLocked;
	public int lastSelection = -1;
	private boolean active2;

	public void loadLevel(int level) {
		this.active2 = true;
		this.actionCode2 = 0;
		GameMain.instance.levelReady = false;
		DataInputStream dis = null;
		this.actionImages = null;
		this.extraFrames = null;
		this.effectImages = null;
		releaseSprites();
		resetSprites();
		releaseMachines();
		try {
			InputStream is = getClass().getResourceAsStream(
					"/map/level" + level + ".map");
			dis = new DataInputStream(is);

			// Map header: one ignored byte, width and height in tiles (one byte each, so at most
			// 255), then 10 skipped bytes. The layout must match the .map files byte for byte.
			dis.read();
			this.player.mapWidth = dis.read();
			this.player.mapHeight = dis.read();

			dis.skip(10L);

			this.cellPositions = new int[this.player.mapWidth][this.player.mapHeight];
			this.markers = new byte[this.player.mapWidth][this.player.mapHeight];
			this.tileMap = new byte[this.player.mapWidth][this.player.mapHeight];
			for (int i = 0; i < this.player.mapHeight; i++) {
				for (int j = 0; j < this.player.mapWidth; j++) {
					int loc = dis.read();
					int id = dis.read();

					// Each cell is a big-endian 16-bit value, so bytes 1 and 5 give 1*256+5 = 261.
					// Grids are indexed [x][y] even though the loops run row by row.
					this.cellPositions[j][i] = (loc * 256 + id);
				}
			}
			if ((this.stage == 5) || (this.stage == 8) || (this.stage == 9)
					|| (this.stage == 11)) {
				for (int i = 0; i < this.player.mapHeight; i++) {
					for (int j = 0; j < this.player.mapWidth; j++) {
						// These stages replace the file's values with a 1-based row-major index.
						// For width 20, cell x=3, y=2 gets 2*20+3+1 = 44. The two bytes per cell
						// are still read above so the stream stays aligned.
						this.cellPositions[j][i] = (i * this.player.mapWidth + j + 1);
					}
				}
			}
			dis.skip(5L);
			// The event count is a big-endian 16-bit value. Each event is three bytes: marker
			// value, tile x, tile y. They are read as signed bytes, so values above 127 come out
			// negative.
			int eventNum = dis.read() * 256 + dis.read();
			for (int i = 0; i < eventNum; i++) {
				byte sprite = (byte) dis.read();
				byte indexX = (byte) dis.read();
				byte indexY = (byte) dis.read();
				this.markers[indexX][indexY] = sprite;
				int angle = 0;
			}
			dis.skip(5L);

			this.cropGrowth = 0;
			for (int i = 0; i < this.player.mapHeight; i++) {
				for (int j = 0; j < this.player.mapWidth; j++) {
					this.tileMap[j][i] = (byte) dis.read();
					// This tests the level argument, not stage. Tile values 2 to 4 record a sign
					// position in pixels plus its type. drawSpawns2 maps the type to
					// buildingIcons[type-2].
					if ((level == 1) && (this.tileMap[j][i] > 1)
							&& (this.tileMap[j][i] < 5)) {
						this.gridCells[this.cropGrowth][0] = (j * this.tileWidth);
						this.gridCells[this.cropGrowth][1] = (i * this.tileHeight);
						this.gridCells[(this.cropGrowth++)][2] = this.tileMap[j][i];
						// gridCells has three rows, so the count is held at 2. Any fourth or later
						// matching tile overwrites the third entry.
						if (this.cropGrowth > 2)
							this.cropGrowth = 2;
					}

				}

			}

			// From here on, mapWidth and mapHeight are in pixels. The arrays above were sized in
			// tiles before this conversion, and drawMap divides by the tile size to get tiles
			// back.
			this.player.mapWidth *= this.tileWidth;
			this.player.mapHeight *= this.tileHeight;
			dis.close();
			dis = null;

			if (this.stage == 1) {
				if (GameMain.instance.spawnAtGate) {
					GameMain.instance.spawnAtGate = false;
					this.player.screenX = (320 - this.tileWidth);
					this.player.screenY = this.player.homeY;
					// The camera plus the screen position gives the player's world position. Here
					// screenX = 320-32 = 288 and cameraX = 45*32-288 = 1152, so the world x is
					// 1440, which is column 45.
					this.player.cameraX = (45 * this.tileWidth - this.player.screenX);
					this.player.cameraY = (16 * this.tileHeight - this.player.screenY);
					this.player.direction = 2;
				} else if (this.currentMode == 3) {
					this.player.screenX = this.player.homeX;
					this.player.screenY = (240 - this.tileHeight * 2);
					this.player.cameraX = (17 * this.tileWidth - this.player.screenX);
					this.player.cameraY = (23 * this.tileHeight - this.player.screenY);
				} else if (this.currentMode == 6) {
					this.player.screenX = this.player.homeX;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = (30 * this.tileWidth - this.player.screenX);
					this.player.cameraY = (6 * this.tileHeight - this.player.screenY);
				} else {
					this.player.screenX = 80;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = 0;
					this.player.cameraY = (240 - this.player.homeY);
					if (GameMain.instance.questStep == 21) {
						this.busy2 = true;
						GameMain.instance.scriptActive = true;
						this.player.direction = 1;
						this.posX = this.player.screenX;
						this.posY = 270;
					}
				}
				// These quest checks come after the entry-point choice, so they override the
				// position it set. Step 31 replaces both screen and camera.
				if (GameMain.instance.questStep == 0) {
					GameMain.instance.scriptActive = true;
					this.player.screenY = 280;
				}
				if (GameMain.instance.questStep == 31) {
					this.player.direction = 0;
					this.player.screenX = this.player.homeX;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = (15 * this.tileWidth - this.player.screenX);
					this.player.cameraY = (4 * this.tileHeight - this.player.screenY);
					this.posX = 140;
					this.posY = this.player.screenY;
					this.busy2 = true;
					this.player.direction = 0;

					this.animB.setAnimation(6);
					this.player.state = 4;

					this.world.slotPositions[0][0] = (this.buttonPos[0][0] + 100);
					this.world.slotPositions[0][1] = (this.buttonPos[0][1] + 100);
					this.world.slotValues[0][5] = 30;
				}
				// Machines saved in world, buffState, counts, coinsCounts, feederState, bankCounts
				// and cropFlags are rebuilt here. This runs only when entering stage 1, after
				// releaseMachines cleared the previous ones.
				for (int i = 0; i < this.world.slotValues.length; i++)
					if (this.world.slotValues[i][0] > 0) {
						loadImages2();
						setSlotValue(i, 1);
					}
				if (this.buffState[0] > 0) {
					loadFertilizerSprite();
					setSlotValue(5, 1);
				}
				if (this.counts[0] > 0) {
					loadSiyangSprite();
					setSlotValue(6, 1);
				}
				for (int i = 0; i < this.world.slotStates.length; i++)
					if (this.world.slotStates[i][0] > 0) {
						loadImages3();
						setSlotState(i, 1);
					}
				if (this.coinsCounts[0] > 0) {
					loadIncubatorSprite();
					setSlotState(3, 1);
				}
				if (this.feederState[0] > 0) {
					loadFeederSprite();
					setSlotState(4, 1);
				}
				for (int i = 0; i < this.world.slotFlags.length; i++)
					if (this.world.slotFlags[i][0] > 0) {
						loadImages();
						setSlotFlag(i, 1);
					}
				if (this.bankCounts[0] > 0) {
					loadCowSprite();
					setSlotFlag(3, 1);
				}
				if (this.cropFlags[0] > 0) {
					loadSleepSprite();
					setSlotFlag(4, 1);
				}
			} else if (this.stage == 2) {
				this.player.screenX = this.player.homeX;
				this.player.screenY = (240 - this.tileHeight);
				this.player.cameraX = (5 * this.tileWidth - this.player.homeX);
				this.player.cameraY = (8 * this.tileHeight - this.player.homeY - 30);
				if (this.busy2) {
					this.player.screenX = 110;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = 0;
					this.player.cameraY = 40;
					this.player.direction = 2;
					this.posX = (this.player.screenX - 30);
					this.posY = this.player.screenY;
				}

				// Advancing questStep here stops the scripted entry from repeating when this stage
				// loads again. The same pattern appears at the other questStep += 1 sites.
				if (GameMain.instance.questStep == 99) {
					GameMain.instance.questStep += 1;
					GameMain.instance.scriptActive = true;
					this.player.screenX = this.player.homeX;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = 0;
					this.player.cameraY = 0;
					this.player.direction = 0;

					GameMain.instance.eventId = 21;
				}
			} else if (this.stage == 3) {
				if (this.currentMode == 1) {
					this.player.screenX = this.player.homeX;
					this.player.screenY = (4 * this.tileHeight);
					this.player.cameraX = (15 * this.tileWidth - this.player.screenX + this.tileWidth / 2);
					this.player.cameraY = 0;

					if (GameMain.instance.questStep == 37) {
						GameMain.instance.scriptActive = true;
					}
				} else if (this.currentMode == 4) {
					this.player.screenX = 40;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = 0;
					this.player.cameraY = (16 * this.tileHeight - this.player.screenY);
				} else if (this.currentMode == 5) {
					this.player.screenX = this.player.homeX;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = (22 * this.tileWidth - this.player.screenX + this.tileWidth / 2 - 8);
					this.player.cameraY = (15 * this.tileHeight - this.player.screenY);

					if (GameMain.instance.questStep == 67) {
						GameMain.instance.scriptActive = true;
						this.busy2 = true;
						this.posX = this.player.screenX;
						this.posY = (this.player.screenY + 30);

						this.animB.setAnimation(6);
					}
				} else if (this.currentMode == 7) {
					this.player.screenX = 290;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = (29 * this.tileWidth - this.player.screenX);
					this.player.cameraY = (16 * this.tileHeight - this.player.screenY);
				} else if (this.currentMode == 10) {
					this.player.screenX = this.player.homeX;
					this.player.screenY = (240 - this.tileHeight);
					this.player.cameraX = (15 * this.tileWidth - this.player.screenX);
					this.player.cameraY = (29 * this.tileHeight - this.player.screenY);
				} else if (this.currentMode == 11) {
					this.player.screenX = (this.player.homeX + 32);
					this.player.screenY = this.player.homeY;
					this.player.cameraX = (26 * this.tileWidth - this.player.screenX);
					this.player.cameraY = (5 * this.tileHeight - this.player.screenY);
				}

				if (GameMain.instance.questStep == 44) {
					this.player.screenX = this.player.homeX;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = (24 * this.tileWidth - this.player.screenX);
					this.player.cameraY = (16 * this.tileHeight - this.player.screenY);
					GameMain.instance.questStep += 1;

					this.busy2 = true;
					this.posX = (this.player.screenX + 25);
					this.posY = this.player.screenY;
					this.player.direction = 3;

					this.animB.setAnimation(5);
				}

				if (GameMain.instance.questStep == 58) {
					GameMain.instance.scriptActive = true;
					this.busy2 = true;
					this.posX = (this.player.screenX - 320);
					this.posY = this.player.screenY;

					this.animB.setAnimation(5);
				}
				if (GameMain.instance.questStep == 81) {
					GameMain.instance.scriptActive = true;
				}
				if (GameMain.instance.questStep == 104) {
					GameMain.instance.questStep += 1;
					GameMain.instance.scriptActive = true;
					this.player.screenX = this.player.homeX;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = (15 * this.tileWidth - this.player.screenX);
					this.player.cameraY = (13 * this.tileHeight - this.player.screenY);
					this.player.screenY += 25;
					this.player.direction = 0;
				}
			} else if (this.stage == 4) {
				this.player.screenX = 290;
				this.player.screenY = this.player.homeY;
				this.player.cameraX = (19 * this.tileWidth - this.player.screenX);
				this.player.cameraY = (11 * this.tileHeight - this.player.screenY);

				if (GameMain.instance.questStep == 23) {
					this.player.screenX = this.player.homeX;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = (6 * this.tileWidth - this.player.screenX + 12);
					this.player.cameraY = (7 * this.tileHeight - this.player.screenY);

					this.posX = (this.player.screenX + 25);
					this.posY = this.player.screenY;
					this.player.direction = 0;

					this.animB.setAnimation(6);
				}
			} else if (this.stage == 5) {
				this.player.screenX = this.player.homeX;
				this.player.screenY = (240 - this.tileHeight);
				this.player.cameraX = (4 * this.tileWidth - this.player.homeX);
				this.player.cameraY = (8 * this.tileHeight - this.player.homeY - 30);
			} else if (this.stage == 6) {
				this.player.screenX = this.player.homeX;
				this.player.screenY = (240 - this.tileHeight);
				this.player.cameraX = (10 * this.tileWidth - this.player.screenX);
				this.player.cameraY = (16 * this.tileHeight - this.player.screenY);
				applyCollectedTiles();
			} else if (this.stage == 7) {
				if (this.currentMode == 3) {
					this.player.screenX = 36;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = 0;
					this.player.cameraY = (12 * this.tileHeight - this.player.screenY);
				} else {
					this.player.screenX = this.player.homeX;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = (8 * this.tileWidth - this.player.screenX);
					this.player.cameraY = (4 * this.tileHeight - this.player.screenY);
				}
				if (GameMain.instance.questStep == 45) {
					GameMain.instance.questStep += 1;
					this.posX = this.player.screenX;
					this.posY = (this.player.screenY - 25);
					this.player.direction = 3;

					this.animB.setAnimation(4);
				}
			} else if (this.stage == 8) {
				this.player.screenX = this.player.homeX;
				this.player.screenY = (240 - this.tileHeight);
				this.player.cameraX = (4 * this.tileWidth - this.player.homeX);
				this.player.cameraY = (8 * this.tileHeight - this.player.homeY - 30);

				if (GameMain.instance.questStep == 47) {
					GameMain.instance.questStep += 1;
					this.player.screenX = this.player.homeX;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = -32;
					this.player.cameraY = 40;
					this.player.direction = 0;

					this.posX = (this.player.screenX + 25);
					this.posY = this.player.screenY;
					this.animB.setAnimation(6);
				}
			} else if (this.stage == 9) {
				this.player.screenX = this.player.homeX;
				this.player.screenY = (240 - this.tileHeight);
				this.player.cameraX = 0;
				this.player.cameraY = (8 * this.tileHeight - this.player.homeY - 30);

				if (GameMain.instance.questStep == 59) {
					GameMain.instance.questStep += 1;
					this.player.screenX = 210;
					this.player.screenY = this.player.homeY;
					this.player.cameraX = 0;
					this.player.cameraY = (6 * this.tileHeight - this.player.homeY);

					this.player.direction = 0;

					this.posX = (this.player.screenX - 25);
					this.posY = this.player.screenY;
					this.animB.setAnimation(6);
				}
			} else if (this.stage == 10) {
				this.player.direction = 1;
				if (this.currentMode == 3) {
					this.player.screenX = (this.player.homeX - 48);
					this.player.screenY = 2 * this.tileHeight;
					this.player.cameraX = 0;
					this.player.cameraY = (-30);
				} else {
					this.player.screenX = (320 - 2 * this.tileWidth + 6);
					this.player.screenY = this.player.homeY;
					this.player.cameraX = (12 * this.tileWidth - this.player.screenX);
					this.player.cameraY = (8 * this.tileHeight - this.player.screenY);
				}
			} else if (this.stage == 11) {
				this.player.screenX = this.player.homeX;
				this.player.screenY = (240 - this.tileHeight);
				this.player.cameraX = (4 * this.tileWidth - this.player.homeX + 20);
				this.player.cameraY = (8 * this.tileHeight - this.player.homeY - 30);
				if (this.world.questStep == 97) {
					this.world.questStep += 1;
					this.player.screenX = 150;
					this.player.screenY = 215;
					this.player.cameraX = 0;
					this.player.cameraY = 0;
				}
			}
			// currentMode is set only here, so during the next load it holds the previous stage.
			// The currentMode tests above use it to choose the entry point.
			this.currentMode = this.stage;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dis.close();
				dis = null;
			} catch (Exception e1) {
			}
		}
	}

	public void drawSpawns2() {
		// This always draws all three gridCells entries. It needs loadPaiziImages first, and each
		// stored type must be between 2 and 4. Anchor 17 is TOP|HCENTER.
		for (int i = 0; i < 3; i++)
			this.graphics.drawImage(this.buildingIcons[(this.gridCells[i][2] - 2)], 
					this.gridCells[i][0] + 60 - this.player.cameraX,
					this.gridCells[i][1] - 63 - this.player.cameraY, 17);
	}

	public void loadPaiziImages() {
		try {
			this.buildingIcons = new Image[3];
			this.buildingIcons[0] = Image.createImage("/l1/paizi1.png");
			this.buildingIcons[1] = Image.createImage("/l1/paizi2.png");
			this.buildingIcons[2] = Image.createImage("/l1/paizi3.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadSunImages() {
		try {
			this.animalIcons = new Image[3];
			this.animalIcons[0] = Image.createImage("/yg/yangguang1.png");
			this.animalIcons[1] = Image.createImage("/yg/yangguang2.png");
			this.animalIcons[2] = Image.createImage("/yg/yangguang3.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadLevelImages() {
		try {
			int w;
			int h;
			this.cropIcons = null;
			Image buf;
			// Stages 4, 7 and 10 share the guanka1 tileset.
			if ((this.stage == 4) || (this.stage == 7) || (this.stage == 10))
				buf = Image.createImage("/scene/guanka1.png");
			else
				buf = Image.createImage("/scene/guanka" + this.stage + ".png");
			// Tiles are numbered row-major across the sheet. A 256-pixel-wide sheet gives w = 8,
			// so column 3, row 2 becomes index 3+2*8 = 19. Anchor 20 is TOP|LEFT, and the negative
			// offset shifts the wanted tile into the 32x32 image.
			w = buf.getWidth() / this.tileWidth;
			h = buf.getHeight() / this.tileHeight;
			if (this.stage == 3) {
				// stage 3 tiles start at index 45, after the shared tiles of guanka1
				this.cropIcons = new Image[45 + 16];
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						this.cropIcons[(x + y * w + 45)] = Image
								.createImage(this.tileWidth, this.tileHeight);
						this.cropIcons[(x + y * w + 45)].getGraphics()
								.drawImage(buf, 0 - x * this.tileWidth,
										0 - y * this.tileHeight, 20);
					}
				}
				Image bufTemp = Image.createImage("/scene/guanka1.png");
				int w1 = bufTemp.getWidth() / this.tileWidth;
				int h1 = bufTemp.getHeight() / this.tileHeight;
				for (int y = 0; y < h1; y++) {
					for (int x = 0; x < w1; x++) {
						this.cropIcons[(x + y * w1)] = Image
								.createImage(this.tileWidth, this.tileHeight);
						this.cropIcons[(x + y * w1)].getGraphics().drawImage(
								bufTemp, 0 - x * this.tileWidth,
								0 - y * this.tileHeight, 20);
					}
				}
			} else {
				this.cropIcons = new Image[w * h];

				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						this.cropIcons[(x + y * w)] = Image.createImage(
								this.tileWidth, this.tileHeight);
						this.cropIcons[(x + y * w)].getGraphics().drawImage(
								buf, 0 - x * this.tileWidth, 0 - y
										* this.tileHeight, 20);
					}
				}
			}

			buf = null;
			this.active2 = true;
			this.ghostImages = null;

			if (this.stage == 1) {
				this.ghostImages = new Image[21];
				for (int i = 0; i < 21; i++) {
					// Slots 14 and 18 stay null, so stage 1 maps must not use marker values 16 or
					// 20.
					if ((i == 14) || (i == 18))
						continue;
					this.ghostImages[i] = Image.createImage("/l" + this.stage
							+ "/ghost" + (i + 1) + ".png");
				}
			}

			if (this.stage == 2) {
				this.ghostImages = new Image[9];
				for (int i = 0; i < 9; i++) {
					this.ghostImages[i] = Image.createImage("/l" + this.stage
							+ "/ghost" + (i + 1) + ".png");
				}
			}
			if (this.stage == 3) {
				this.ghostImages = new Image[18];
				// Only slots 0 to 12 (except 3) and 16 are filled. Slots 13 to 15 and 17 stay null
				// for stage 3.
				for (int i = 0; i < 8; i++) {
					if (i == 3)
						continue;
					this.ghostImages[i] = Image.createImage("/l" + this.stage
							+ "/ghost" + (i + 1) + ".png");
				}

				this.ghostImages[8] = Image.createImage("/l1/ghost11.png");
				this.ghostImages[9] = Image.createImage("/l1/ghost12.png");
				this.ghostImages[10] = Image.createImage("/l1/ghost16.png");
				this.ghostImages[11] = Image.createImage("/l1/ghost17.png");
				this.ghostImages[12] = Image.createImage("/l1/ghost18.png");
				this.ghostImages[16] = Image.createImage("/l3/ghost12.png");
			}

			if (this.stage == 4) {
				this.ghostImages = new Image[18];
				for (int i = 0; i < 12; i++) {
					this.ghostImages[i] = Image.createImage("/l1/ghost"
							+ (i + 1) + ".png");
				}

				this.ghostImages[12] = Image.createImage("/l4/ghost13.png");
				this.ghostImages[13] = Image.createImage("/l4/ghost14.png");
				this.ghostImages[14] = Image.createImage("/l3/ghost6.png");
				this.ghostImages[15] = Image.createImage("/l1/ghost16.png");
				this.ghostImages[16] = Image.createImage("/l1/ghost17.png");
				this.ghostImages[17] = Image.createImage("/l1/ghost18.png");
			}
			if ((this.stage == 5) || (this.stage == 8) || (this.stage == 9)
					|| (this.stage == 11)) {
				// These stages have a single object image, so marker value 2 is the only one they
				// can draw.
				this.ghostImages = new Image[1];
				this.ghostImages[0] = Image.createImage("/l2/ghost2.png");
			}
			if (this.stage == 6) {
				this.ghostImages = new Image[11];
				this.ghostImages[0] = Image.createImage("/l2/ghost2.png");
				for (int i = 0; i < 10; i++) {
					this.ghostImages[(i + 1)] = Image.createImage("/l"
							+ this.stage + "/ghost" + (i + 2) + ".png");
				}
			}
			if (this.stage == 7) {
				this.ghostImages = new Image[14];
				for (int i = 0; i < 12; i++) {
					this.ghostImages[i] = Image.createImage("/l1/ghost"
							+ (i + 1) + ".png");
				}

				this.ghostImages[12] = Image.createImage("/l7/ghost1.png");
				this.ghostImages[13] = Image.createImage("/l1/ghost17.png");
			}

			if (this.stage == 10) {
				this.ghostImages = new Image[16];
				for (int i = 0; i < 12; i++) {
					this.ghostImages[i] = Image.createImage("/l1/ghost"
							+ (i + 1) + ".png");
				}

				this.ghostImages[12] = Image.createImage("/l10/ghost1.png");
				this.ghostImages[13] = Image.createImage("/l1/ghost16.png");
				this.ghostImages[14] = Image.createImage("/l1/ghost17.png");
				this.ghostImages[15] = Image.createImage("/l1/ghost18.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawMap() {
		int count = 0;

		// Rows -3 to 11 and columns -5 to 14 cover the screen plus a margin. This lets tall
		// objects rooted outside the view still be drawn.
		for (int y = -3; y < 12; y++) {

			this.pageY = (this.player.cameraY / this.tileHeight + y);
			for (int x = -5; x < 15; x++) {

				// Tiles outside the map are skipped. Integer division and % both round toward
				// zero, so a negative camera still lines up. For cameraY = -30, the row is 0 and
				// the offset is y*32+30.
				this.pageX = (this.player.cameraX / this.tileWidth + x);
				if ((this.pageX >= this.player.mapWidth / this.tileWidth)
						|| (this.pageX < 0)
						|| (this.pageY >= this.player.mapHeight / this.tileHeight)
						|| (this.pageY < 0))
					continue;
				byte indexX = this.markers[this.pageX][this.pageY];

				// On stage 6, marker values of 50 and above are machines. drawMachine draws them,
				// and the marker is then treated as empty.
				if ((this.stage == 6) && (indexX >= 50)) {
					drawMachine(indexX, x, y);
					indexX = 0;
				}
				if (indexX != 0) {
					// Marker m draws ghostImages[m-2], and 0 means empty. Anchor 36 is
					// BOTTOM|LEFT, and the + tileHeight term puts the image's bottom on the bottom
					// edge of its tile row. Taller images extend upward over the rows behind.
					this.graphics.drawImage(this.ghostImages[(indexX - 2)], x
							* this.tileWidth - this.player.cameraX
							% this.tileWidth, y * this.tileHeight
							- this.player.cameraY % this.tileHeight
							+ this.tileHeight, 36);
				}
			}
			// Actors are drawn after each map row, using the index of the next row. Objects in
			// later rows are drawn over them, which gives depth ordering. These calls run even
			// when the row lies outside the map.
			tick(this.pageY + 1);

			updateLanse(this.pageY + 1);
			updateLurenjia(this.pageY + 1);
			updateLurenyi(this.pageY + 1);
			updateMoli(this.pageY + 1);
			updateKaidifu(this.pageY + 1);
			updateHeishi(this.pageY + 1);
			// draw the player and the hand in the row they stand on, so rows below cover them
			if (this.player.cameraY / this.tileHeight + y + 1 == (this.player.cameraY + this.player.screenY)
					/ this.tileHeight) {
				paintScene();
			}
			if (this.player.cameraY / this.tileHeight + y + 1 == (this.player.cameraY + this.posY)
					/ this.tileHeight)
				paintHand();
		}
	}
}
