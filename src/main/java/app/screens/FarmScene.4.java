package app.screens;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import model.Player;
import sprite.Sprite;
import game.Game;

/**
 * Farm screen with two modes: while busy is false it animates three icons and a sliding panel,
 * otherwise it draws the popup chosen by dragState.
 */
public class FarmScene implements Screen {
    public int tileWidth = 32;
    public int tileHeight = 32;
    Graphics graphics;
    ActionListener world;
    boolean closing;
    int slideOffset;
    Player player;
    private javax.microedition.lcdui.Image buffer;
    private javax.microedition.lcdui.Graphics bufferGraphics;
    private int screenWidth;
    private int screenHeight;
    boolean busy;
    int dragState = 1;
    Sprite[] sprites;
    /**
     * Sixteen-step bob cycle from -2 to 2 that sums to zero. lastKey indexes it and wraps to 0
     * after index 15.
     */
    int[] neighborOffsets = { -1, -1, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 };
    int lastKey;
    int eggPrice;
    int milkPrice;
    int itemIndex;
    javax.microedition.lcdui.Image[] images;
    int[] iconIndex = { 1, 0, 2, 1, 0, 2, 0, 0 };
    int firstRow;
    javax.microedition.lcdui.Image[] cropIcons;
    int[][] cellPositions;
    byte[][] tileMap;
    boolean done;
    boolean cleared;
    int clearCount;

    public void drawClipped(int p_srcWidth, int p_srcHeight, int p_destWidth, int p_destHeight, int p_orgX, int p_orgY)
    {
        graphics.setClip(p_orgX, p_orgY, p_destWidth, p_destHeight);
        graphics.clipRect(p_orgX, p_orgY, p_destWidth, p_destHeight);
        // The buffer is shifted so its point (p_srcWidth, p_srcHeight) lands at (p_orgX, p_orgY).
        // For example, p_srcWidth 64 and p_orgX 10 draw it at x -54. Anchor 20 is TOP|LEFT.
        graphics.drawImage(buffer, p_orgX - p_srcWidth, p_orgY - p_srcHeight, 20);
    }

    /**
     * The end bounds are inclusive. Cells outside the map are skipped, and nothing is drawn while
     * cropIcons is null.
     */
    public void drawTiles(int p_startX, int p_startY, int p_endX, int p_endY)
    {
        int _x = 0;
        int _y = 0;
        int idx = 0;

        for (_x = p_startX; _x < p_endX + 1; _x++) {
            for (_y = p_startY; _y < p_endY + 1; _y++) {
                if (cropIcons != null && _x >= 0 && _y >= 0 && _y < player.mapHeight / tileHeight && _x < player.mapWidth / tileWidth) {
                    idx = cellPositions[_x % (player.mapWidth / tileWidth)][_y % (player.mapHeight / tileHeight)] - 1;

                    // Empty cells fall back to the last tile image
                    if (idx >= 0) {
                        // Destinations wrap by the number of tiles that fit on screen, so the
                        // buffer is reused like a ring. With a screen 320 wide and 32-pixel tiles,
                        // column 13 is drawn at x 96.
                        bufferGraphics.drawImage(cropIcons[idx], _x % (screenWidth / tileWidth) * tileWidth, _y % (screenHeight / tileHeight) * tileHeight, 20);
                    } else {
                        bufferGraphics.drawImage(cropIcons[cropIcons.length - 1], _x % (screenWidth / tileWidth) * tileWidth, _y % (screenHeight / tileHeight) * tileHeight, 20);
                    }
                }
            }
        }
    }

    // Returns 1 when the blocked run before the cell is at least as long as the one after it, else 0
    public int openDirection(int x, int y, int primaryDirection)
    {
        int i = 0;
        int gap1 = 0;
        int gap2 = 0;

        // Direction 0 scans along x and any other value scans along y. Cells off the map count as
        // blocked, so tileMap must be rectangular.
        if (primaryDirection == 0) {
            i = 1;

            // Each run is capped at 19 cells because i starts at 1 and stops below 20.
            while (i < 20 && (x - i < 0 || tileMap[x - i][y] != 0)) {
                gap1++;
                i++;
            }

            i = 1;

            while (i < 20 && (x + i >= tileMap.length || tileMap[x + i][y] != 0)) {
                gap2++;
                i++;
            }
        } else {
            i = 1;

            while (i < 20 && (y - i < 0 || tileMap[x][y - i] != 0)) {
                gap1++;
                i++;
            }

            i = 1;

            while (i < 20 && (y + i >= tileMap[0].length || tileMap[x][y + i] != 0)) {
                gap2++;
                i++;
            }
        }

        // Ties return 1, so runs of 3 and 3 give 1.
        return gap1 < gap2 ? 0 : 1;
    }

    public void paint()
    {
        if (!busy) {
            if (sprites == null) {
                // The two copies take their source from sprites[0] and differ only in animation.
                sprites = new Sprite[3];
                sprites[0] = new Sprite("/spx/donghuatubiao.sprite", "/spx/donghuatubiao.png");
                sprites[0].setAnimation(1);
                sprites[1] = new Sprite(sprites[0]);
                sprites[1].setAnimation(0);
                sprites[2] = new Sprite(sprites[0]);
                sprites[2].setAnimation(2);
            }

            if (closing) {
                // Closing keeps subtracting 30 until the offset goes negative. From 240 this takes
                // nine frames and ends at -30, which triggers the reset below.
                if (slideOffset >= 0) {
                    slideOffset -= 30;
                }
            } else {
                // Opening is clamped at 240, so the panel height 44 * slideOffset / 240 runs from
                // 0 to 44. An offset of 120 gives 22.
                if (slideOffset < 240) {
                    slideOffset += 30;

                    if (slideOffset >= 240) {
                        slideOffset = 240;
                    }
                }
            }

            for (int i = 0; i < 3; i++) {
                if (i == 1) {
                    // The icons sit 33 pixels apart around anchorX, and the middle one is 10
                    // pixels higher. Only the icon matching dragState bobs.
                    sprites[i].draw(graphics, player.anchorX - 33 + 33 * i, player.anchorY - 60 + (dragState == i ? neighborOffsets[lastKey] : 0));
                } else {
                    sprites[i].draw(graphics, player.anchorX - 33 + 33 * i, player.anchorY - 50 + (dragState == i ? neighborOffsets[lastKey] : 0));
                }

                sprites[i].nextFrame();
            }

            Game.instance.drawPanel(graphics, 0, 1, 44 * slideOffset / 240);
            lastKey++;

            if (lastKey > neighborOffsets.length - 1) {
                lastKey = 0;
            }

            if (slideOffset < 0) {
                slideOffset = 0;
                closing = false;
                sprites = null;
                setState(1);
            }
        } else {
            // dragState picks the popup and eggPrice its stage or page. images holds only the
            // current popup's set and is cleared when the popup closes.
            switch (dragState) {
            case 0:
                if (images == null) {
                    try {
                        images = new javax.microedition.lcdui.Image[4];
                        images[0] = javax.microedition.lcdui.Image.createImage("/app/jindutiao.png");
                        images[1] = javax.microedition.lcdui.Image.createImage("/app/baocun1.png");
                        images[2] = javax.microedition.lcdui.Image.createImage("/app/baocun2.png");
                        images[3] = javax.microedition.lcdui.Image.createImage("/app/baocun3.png");
                        Game.instance.openPopup(0, 1, 70, true);
                    } catch (IOException err) {
                    }
                }

                Game.instance.drawPopup(graphics, 0);

                if (eggPrice == 0) {
                    if (Game.instance.popupReady) {
                        graphics.drawImage(images[1], 160, 120, 3);
                    }
                } else {
                    if (eggPrice != 1) {
                        if (Game.instance.popupReady) {
                            graphics.drawImage(images[3], 160, 120, 3);
                        }
                    } else {
                        graphics.drawImage(images[2], 160, 105, 3);
                        graphics.drawImage(images[0], 160, 135, 3);

                        // Progress bar, shading from red to yellow
                        for (int i = 0; i < milkPrice; i++) {
                            if (i < 20) {
                                graphics.setColor(255, 72, 0);
                            } else if (i < 40) {
                                graphics.setColor(255, 108, 0);
                            } else if (i < 60) {
                                graphics.setColor(255, 150, 0);
                            } else if (i < 80) {
                                graphics.setColor(255, 216, 0);
                            } else {
                                graphics.setColor(255, 240, 0);
                            }

                            // Each unit of milkPrice is one pixel column starting at x 110. The
                            // color changes every 20 columns.
                            graphics.fillRect(110 + i, 132, 1, 6);
                        }

                        // milkPrice rises by 2 per frame, so from 0 it reaches exactly 100 after
                        // 50 frames. Sections 1 and 2 are then saved and the stage advances to 2.
                        if (milkPrice >= 100) {
                            world.saveSection(1);
                            world.saveSection(2);
                            eggPrice = 2;
                        } else {
                            milkPrice += 2;
                        }
                    }
                }

                break;
            case 1:
                if (images == null) {
                    try {
                        images = new javax.microedition.lcdui.Image[2];
                        images[0] = javax.microedition.lcdui.Image.createImage("/app/wenzi.png");
                        images[1] = javax.microedition.lcdui.Image.createImage("/app/wenzi1.png");
                        Game.instance.openPopup(0, 1, 70, true);
                    } catch (IOException err) {
                    }
                }

                Game.instance.drawPopup(graphics, 0);

                if (Game.instance.popupReady && eggPrice < 2) {
                    // Only stages 0 and 1 have text images, and higher stages draw nothing.
                    graphics.drawImage(images[eggPrice], 160, 120, 3);
                }

                break;
            case 2:
                if (images == null) {
                    try {
                        images = new javax.microedition.lcdui.Image[19];
                        images[0] = javax.microedition.lcdui.Image.createImage("/app/kuangzi.png");
                        images[1] = javax.microedition.lcdui.Image.createImage("/app/jiangbei.png");
                        images[2] = javax.microedition.lcdui.Image.createImage("/app/zichanbiao.png");
                        images[3] = javax.microedition.lcdui.Image.createImage("/app/chuhuobiao.png");
                        images[4] = javax.microedition.lcdui.Image.createImage("/app/zuojiantou.png");
                        images[5] = javax.microedition.lcdui.Image.createImage("/app/youjiantou.png");
                        images[6] = javax.microedition.lcdui.Image.createImage("/app/s1.png");
                        images[7] = javax.microedition.lcdui.Image.createImage("/app/s2.png");
                        images[8] = javax.microedition.lcdui.Image.createImage("/app/s3.png");
                        images[9] = javax.microedition.lcdui.Image.createImage("/caidi/jiantou1.png");
                        images[10] = javax.microedition.lcdui.Image.createImage("/caidi/jiantou2.png");

                        for (int i = 0; i < 6; i++) {
                            images[11 + i] = javax.microedition.lcdui.Image.createImage("/app/jb" + (i + 1) + ".png");
                        }

                        images[17] = javax.microedition.lcdui.Image.createImage("/caidi/jiantou3.png");
                        images[18] = javax.microedition.lcdui.Image.createImage("/caidi/jiantou4.png");
                        Game.instance.openPopup(0, 1, 100, true);
                    } catch (IOException err) {
                    }
                }

                Game.instance.drawPopup(graphics, 20);

                if (Game.instance.popupReady) {
                    graphics.drawImage(images[0], 160, 60, 17);
                    // eggPrice must be 0 to 2 to select a header among images 1 to 3.
                    graphics.drawImage(images[1 + eggPrice], 160, 68, 17);
                    graphics.drawImage(images[4], 117 - neighborOffsets[lastKey], 65, 17);
                    graphics.drawImage(images[5], 203 + neighborOffsets[lastKey], 65, 17);
                    // This advances the bob cycle once per frame, as the non-busy branch does.
                    lastKey++;

                    if (lastKey > neighborOffsets.length - 1) {
                        lastKey = 0;
                    }

                    if (eggPrice == 0) {
                        Game.instance.drawNumberRight(graphics, 296, 80, itemIndex + 1, 0);
                        graphics.drawImage(Game.instance.digitImages[10], 297, 80, 20);
                        Game.instance.drawNumberLeft(graphics, 305, 80, questTexts.length, 0);
                        // iconIndex picks one of three pairs among the images loaded from indices
                        // 11 to 16, and the achievement state picks within the pair. Index 2 with
                        // state 1 gives images[16]. This holds only for states 0 or 1 and
                        // itemIndex below 8.
                        graphics.drawImage(images[11 + iconIndex[itemIndex] * 2 + Game.instance.achievementStates[itemIndex]], 160, 140, 3);
                        graphics.drawImage(images[9], 40 - neighborOffsets[lastKey], 150, 3);
                        graphics.drawImage(images[10], 280 + neighborOffsets[lastKey], 150, 3);
                        // Packed 0xRRGGBB value.
                        graphics.setColor(16729497);
                        graphics.drawString(achievementNames[itemIndex], 160, 95, 17);
                        graphics.setColor(16777215);
                        graphics.drawString(questTexts[itemIndex], 160, 185, 33);
                    } else if (eggPrice == 1) {
                        graphics.setColor(88, 47, 65);

                        for (int i = 0; i < 3; i++) {
                            graphics.fillRect(5, 100 + i * 29, 310, 23);
                            graphics.drawImage(images[6 + i], 20, 105 + i * 29, 20);
                            graphics.drawImage(Game.instance.iconImages[2], 160, 103 + i * 29, 24);

                            if (i == 0) {
                                Game.instance.drawNumberLeft(graphics, 160, 105 + i * 29, Game.instance.firstStat, 0);
                            } else if (i == 1) {
                                Game.instance.drawNumberLeft(graphics, 160, 105 + i * 29, Game.instance.secondStat, 0);
                            } else {
                                Game.instance.drawNumberLeft(graphics, 160, 105 + i * 29, Game.instance.thirdStat, 0);
                            }
                        }
                    } else if (eggPrice == 2) {
                        graphics.setColor(101, 29, 29);

                        // Two rows of eleven item slots, starting at firstRow
                        for (int j = firstRow; j < firstRow + 2; j++) {
                            for (int i = 0; i < 11; i++) {
                                graphics.drawRect(6 + i * 27, 101 + (j - firstRow) * 34, 25, 25);

                                if (j * 11 + i < player.itemCounts.length) {
                                    graphics.drawImage(Game.instance.itemIcons[player.itemIds[j * 11 + i]], 6 + i * 27 + 12, 101 + (j - firstRow) * 34 + 12, 3);
                                    Game.instance.drawNumberRight(graphics, 6 + i * 27 + 25, 101 + (j - firstRow) * 34 + 26, player.itemCounts[j * 11 + i], 1);
                                }
                            }
                        }

                        graphics.drawImage(images[17], 160, 94 - neighborOffsets[lastKey], 3);
                        graphics.drawImage(images[18], 160, 170 + neighborOffsets[lastKey], 3);
                    }
                }

                break;
            default:
                break;
            }

            // This runs once the popup is no longer active. When done is set it also drops the
            // sprites and returns the player and the screen to state 1.
            if (!Game.instance.popupActive && busy) {
                busy = false;
                images = null;
                slideOffset = 0;
                closing = false;

                if (done) {
                    cleared = true;
                    clearCount = 0;
                    slideOffset = 0;
                    closing = false;
                    sprites = null;
                    player.state = 1;
                    setState(1);
                }
            }
        }
    }

    /**
     * Checks rows 22 + 3x down to 20 + 3x, for example 25, 24 and 23 when x is 1. Returns the
     * first row where countOf(0, row) is positive, or -1 if none is.
     */
    public int findFreeRow(int x)
    {
        int freeTile = -1;

        for (int y = 22 + x * 3; y > 19 + x * 3; y--) {
            if (player.countOf(0, y) > 0) {
                freeTile = y;
                break;
            }
        }

        return freeTile;
    }
}
