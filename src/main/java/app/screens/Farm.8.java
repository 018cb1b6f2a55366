/*
 * Runs the farm-side game state and most of its drawing for a MIDP screen. It draws a scrolling
 * story with per-line fades, an animated menu bar with a marquee caption, a dialogue box that
 * reveals text line by line with an optional two-choice prompt, and an option panel backed by the
 * slots array, and it times three groups of animals. Dialogue is a queue: addText appends raw
 * "type~..." entries, nextText parses the head into title, portrait and emoji state, drawDialog
 * paints the current title each frame, and onDialogKey pages through it or pulls the next entry,
 * clearing dialogOpen2 once the queue is empty. Animals advance only through updateAnimals, and
 * only while isBusy returns false.
 */
package app.screens;

import java.io.IOException;
import java.util.Vector;

import actors.Player;
import core.GameMain;
import sprites.Sprite;
import util.TextWrapper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws the story scroll, the main menu bar, the dialogue box and the price panel,
// runs the dialogue queue and updates the farm animals.
public class Farm {
    public Player farmData;
    /**
     * Holds two runs of slotCount entries plus two counters. canAfford pairs slots[i] with slots[i
     * + length/2 - 1]; with length 2n+2 that offset is n. For slotCount 5 the length is 12, so
     * slots[3] pairs with slots[8], and applyOption bumps slots[10] (option 0) and slots[11]
     * (option 4).
     */
    public int[] slots = new int[(slotCount * 2) + 2];
    /**
     * Starts at 5000; applyOption adds another 5000 each time option 0 is applied.
     */
    public int gold = 5000;
    public boolean finished;
    /**
     * In daytime with no dialogue open, isBusy reports busy while this is below 37, so animals
     * don't advance before day 37.
     */
    public int day = 0;

    /**
     * Set to 30 by an animal whose life reaches 30, and to 71 by confirmOption when canAfford is
     * false; the caller reads it while actionReady is true.
     */
    public int actionCode;
    /**
     * While true, isBusy reports busy and sets farmData.state to 4 on every call.
     */
    public boolean actionReady;
    /**
     * True while a dialogue entry is on screen; showTexts and showTextAt set it, and onDialogKey
     * clears it when the queue runs dry or key 48 is pressed.
     */
    public boolean dialogOpen2;
    /**
     * Gates drawTitleMenu; the scroll clears it once the last story line has passed the top.
     */
    public boolean gameOver;
    /**
     * Wrapped story lines; null means the next drawTitleMenu call wraps the text and draws nothing
     * else that frame.
     */
    public Vector dialogLines;

    int lastSlot;
    /**
     * Eight-step 0,1,2,1 pattern added to arrow and choice x positions for a small bob.
     */
    int[] bobOffsets = new int[]{0, 0, 1, 1, 2, 2, 1, 1};
    int bobIndex;
    Sprite bagCursorSprite;
    public int idleTimer;
    int buttonX;
    int dayCount;
    /**
     * Baseline y of the first story line; starts below the 240-pixel screen and drops one pixel
     * per frame.
     */
    int menuY = 190;
    /**
     * One RGB triple per story line, with all three channels always moved together in steps of 5,
     * so each line is a shade of grey from 0 to 250.
     */
    int[][] fieldGrid;
    /**
     * Rises 0, 4, ... 44 and then stays at 44.
     */
    int fadeIn;
    public Image[] menuImages;
    public int menuIndex = 0;
    int labelWidth;
    /**
     * Current x of the scrolling menu caption, not a count; it restarts at 240 when the caption
     * width changes.
     */
    int buttonCount;
    /**
     * Sixteen-frame vertical bounce, 0 up to 4 and back, for the title image.
     */
    int[] animFrames = new int[]{
        0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1
    };
    int animIndex;
    /**
     * The current title wrapped at 310 pixels on "^"; rebuilt lazily by drawDialog after being set
     * to null.
     */
    Vector mailList;
    /**
     * Which row of the current page is being revealed, 0 or 1 with linesPerPage 2.
     */
    int mailIndex = 0;
    /**
     * Set when the head entry's type is 10; it turns on the two-choice prompt after the last page.
     */
    boolean dialogOpen;
    /**
     * Highlighted prompt option, 0 or 1; onDialogKey toggles it and drawDialog bobs the chosen
     * image.
     */
    int endChoice;
    /**
     * Slide-in x of the prompt images, 0 to 130 in steps of 10 (13 frames); confirm is ignored
     * until it reaches 130.
     */
    int endSlide;
    /**
     * Portrait anchor per face index, used with anchor 36 (BOTTOM|LEFT), so y 210 is the
     * portrait's bottom edge.
     */
    int[][] faceCoords = new int[][]{
        {0, 210},
        {194, 210},
        {194, 210},
        {191, 210},
        {196, 210},
        {171, 210},
        {202, 210},
        {133, 210},
        {193, 210},
        {221, 210}
    };
    /**
     * Paired with pendingCount as the y and x of the speaker taken from the entry when its type is
     * above 100.
     */
    int hour;
    int pendingCount;
    Vector messages;
    String title;
    int faceIndex;
    /**
     * Entry type from the first "~" field; 10 becomes 1 with dialogOpen set, and values above 100
     * select an emoji set.
     */
    int maxQuantity;
    boolean hasFace;
    Image background;
    int linesPerPage = 2;
    int lineTotal;
    int firstLine;
    /**
     * Width of the reveal clip for the current row; grows 16 per frame, so a row takes 20 frames
     * to reach 320.
     */
    int revealWidth;
    /**
     * Advances by 2 per page, together with firstLine; paging stops once it reaches lineTotal - 2.
     */
    int pageIndex;
    Image[] animalImages2;
    Image[] emojiImages;
    /**
     * Vertical lift applied to the dialogue box and its text; nextText zeroes it whenever it
     * returns an entry.
     */
    int questStep;

    public Sprite arrowSprite;
    /**
     * Read by isBusy as the hour; only 7 to 18 inclusive count as the active day.
     */
    int hour2 = 7;
    /**
     * Animal updates only progress on calls where this equals 19.
     */
    int lastTick;
    /**
     * Picks the second story text instead of the intro, and changes what happens when the scroll
     * ends.
     */
    boolean fromFarm;
    int hudOffset = -64;
    int frameCount;

    /**
     * Per cow, by use: [0] occupied, [1] countdown before life starts dropping, [2] production
     * steps, [3] product waiting, [4] and [6] set at life warnings, [5] life.
     */
    int[][] cowState = new int[5][7];
    /**
     * Per cow, by use: [0] and [1] position, [2] state (3 before producing, 4 freezes updates),
     * [3] call counter.
     */
    int[][] cowStats = new int[5][5];
    /**
     * Where a cow's product appears: its position shifted 8 pixels up.
     */
    int[][] cowPos = new int[][]{
        {0, 0},
        {0, 0},
        {0, 0},
        {0, 0},
        {0, 0}
    };
    /**
     * Counts lastTick-19 calls; a cow steps on every second one.
     */
    int[] cowTicks = new int[]{0, 0, 0, 0, 0};
    int activeCow;
    Sprite[] cowSprites;
    /**
     * Same seven-field layout as cowState for a second group of three animals, updated by
     * updateSheep.
     */
    int[][] npcStates = new int[3][7];
    int[][] npcTimers = new int[3][5];
    int[][] npcPositions = new int[][]{
        {0, 0},
        {0, 0},
        {0, 0}
    };
    /**
     * Four entries, but only indices 0 to 2 are reached by updateSheep.
     */
    int[] npcCounts = new int[]{0, 0, 0, 0};
    int counter;
    Sprite[] characterSprites;
    /**
     * Same layout again for a third group of three animals, updated by updateGoat.
     */
    int[][] goatState = new int[3][7];
    int[][] goatStats = new int[3][5];
    int[][] goatPos = new int[][]{
        {0, 0},
        {0, 0},
        {0, 0}
    };
    int[] goatTicks = new int[]{0, 0, 0, 0};
    int activeGoat;
    Sprite[] effectSprites;

    class MailEntry {
        String label;
        int status;
        int height;
        int offsetX;
        int month;
        int day;
    }

    /**
     * Each frame paints black, then brightens lines whose y lies in (80, 180] by 5 per channel up
     * to 250 and darkens lines at y 80 or above back toward 0. Lines start black, so a line below
     * 180 is invisible until it scrolls into the band.
     */
    public void drawTitleMenu(Graphics graphics) {
        if (gameOver) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            int index;
            if (dialogLines == null) {
                dayCount = 0;
                if (fromFarm) {
                    dayCount = 1;
                }

                dialogLines = TextWrapper.wrap(storyTexts[dayCount], GameConstants.DEFAULT_FONT, 300, "~");
                fieldGrid = new int[dialogLines.size()][3];
            } else {
                for (index = 0; index < dialogLines.size(); ++index) {
                    if (menuY + index * GameConstants.FONT_HEIGHT <= 180 && menuY + index * GameConstants.FONT_HEIGHT > 80) {
                        if (fieldGrid[index][0] < 250) {
                            fieldGrid[index][0] += 5;
                            fieldGrid[index][1] += 5;
                            fieldGrid[index][2] += 5;
                        }
                    } else if (menuY + index * GameConstants.FONT_HEIGHT <= 80 && fieldGrid[index][0] > 0) {
                        fieldGrid[index][0] -= 5;
                        fieldGrid[index][1] -= 5;
                        fieldGrid[index][2] -= 5;
                    }

                    graphics.setColor(fieldGrid[index][0], fieldGrid[index][1], fieldGrid[index][2]);
                    graphics.drawString((String) dialogLines.elementAt(index), 10, menuY + index * GameConstants.FONT_HEIGHT, 20);
                }

                // Scrolling stops once the last line's offset has passed above the top: menuY must
                // drop to -size*FONT_HEIGHT.
                if (menuY > -dialogLines.size() * GameConstants.FONT_HEIGHT) {
                    --menuY;
                } else {
                    gameOver = false;
                    dialogLines = null;
                    frameCount = 0;
                    menuY = 190;
                    // The intro story goes to screen 4; the other story also resets the farm,
                    // clears the canvas and switches to mode 3.
                    if (dayCount == 0) {
                        GameMain.canvas.showScreen(4);
                    } else {
                        fromFarm = false;
                        gameOver = false;
                        dialogLines = null;
                        frameCount = 0;
                        menuY = 190;
                        dayCount = 0;
                        reset();
                        GameMain.canvas.clearScreen();
                        GameMain.setMode(3);
                    }
                }
            }

            if (dayCount == 0) {
                Farm farm = this;
                // With fadeIn a multiple of 4 up to 44, 44 * fadeIn / 44 equals fadeIn.
                farm.drawPageArrows(graphics, -1, 9, 44 * fadeIn / 44);
            }

            if (fadeIn < 44) {
                fadeIn += 4;
            }
        }
    }

    /**
     * Index layout: 0 background, 1 to 5 the per-option labels drawn as menuIndex + 1, 6 and 7 the
     * left and right arrows, 8 the title. A failed load leaves that entry and all later ones null.
     */
    public void loadMenuImages() {
        try {
            menuImages = new Image[9];
            menuImages[0] = Image.createImage("/menu/caidanfengmian.png");
            menuImages[1] = Image.createImage("/menu/gushimoshi.png");
            menuImages[2] = Image.createImage("/menu/youxishezhi.png");
            menuImages[3] = Image.createImage("/menu/baozhuxinxi.png");
            menuImages[4] = Image.createImage("/menu/youxiguanyu.png");
            menuImages[5] = Image.createImage("/menu/tuichuyouxi.png");
            menuImages[6] = Image.createImage("/caidi/jiantou1.png");
            menuImages[7] = Image.createImage("/caidi/jiantou2.png");
            menuImages[8] = Image.createImage("/menu/biaoti.png");
        } catch (Exception e) {
        }

    }

    /**
     * Loads images on first use, draws the background and, if showButtons, the framed option label
     * with bobbing arrows, then the bouncing title and the marquee caption. Call once per frame,
     * because the title bounce and caption scroll advance on every call.
     */
    public void drawMenuBar(Graphics g, int position, boolean showButtons, boolean hideLabel, int offsetY) {
        if (menuImages == null) {
            loadMenuImages();
        }

        // A new menuIndex changes the caption width, which restarts the marquee at x 240.
        if (labelWidth != GameConstants.DEFAULT_FONT.stringWidth(menuTexts[menuIndex])) {
            buttonCount = 240;
            labelWidth = GameConstants.DEFAULT_FONT.stringWidth(menuTexts[menuIndex]);
        }

        g.drawImage(menuImages[0], 0, 0, 20);
        if (showButtons) {
            paintFrame(g, 48, 170 + offsetY, 31, 240);
            if (!hideLabel) {
                g.drawImage(menuImages[menuIndex + 1], 160, 185 + offsetY, 3);
            }

            // The left arrow bobs left and the right arrow bobs right by the same offset.
            g.drawImage(menuImages[6], 115 - (showButtons ? bobOffsets[bobIndex] : 0), 185 + offsetY, 3);
            g.drawImage(menuImages[7], 205 + (showButtons ? bobOffsets[bobIndex] : 0), 185 + offsetY, 3);
            g.setClip(0, 0, 320, 240);
        }

        ++animIndex;
        if (animIndex > animFrames.length - 1) {
            animIndex = 0;
        }

        g.drawImage(menuImages[8], 160, 5 + animFrames[animIndex], 17);
        g.setColor(16777215);
        g.drawString(menuTexts[menuIndex], buttonCount, 233, 36);
        // Moves 2 pixels left per frame; for a 60-pixel caption it restarts at 320 once x drops
        // below -60.
        buttonCount -= 2;
        if (buttonCount + labelWidth < 0) {
            buttonCount = 320;
        }

    }

    /**
     * Does nothing while title is null. Otherwise draws the portrait, the three-row frame, every
     * line from firstLine on with the row being revealed clipped to revealWidth, the arrow sprite
     * and, on the last page of a type-10 entry, the sliding choice prompt.
     */
    public void drawDialog(Graphics g, boolean visible) {
        if (title != null) {
            idleTimer = 0;
            int line;
            if (maxQuantity > 0) {
                maxQuantity = 0;
            }

            // The portrait comes from loadFace and is placed by faceCoords[faceIndex].
            if (hasFace && maxQuantity <= 0) {
                g.drawImage(background, faceCoords[faceIndex][0], faceCoords[faceIndex][1], 36);
            }

            if (maxQuantity > 0) {
                return;
            }

            if (mailList == null) {
                mailList = TextWrapper.wrap(title, GameConstants.DEFAULT_FONT, 310, "^");
                lineTotal = mailList.size();
            }

            paintFrame(g, 0, 240 - questStep - 3 * GameConstants.FONT_HEIGHT, 3 * GameConstants.FONT_HEIGHT, 240);
            g.setColor(16777215);
            // Once a row is fully shown, the reveal moves to the next row of the page; after the
            // last row it stays at 320 until a key is pressed.
            if (revealWidth < 320) {
                revealWidth += 16;
            } else if (mailIndex < linesPerPage - 1) {
                revealWidth = 0;
                ++mailIndex;
            }

            // The first row of a page sits two rows above the bottom and the second one row above;
            // later lines land at the bottom edge or lower.
            for (line = firstLine; line < lineTotal; ++line) {
                String text;
                if (line < mailList.size()) {
                    if (mailIndex == line % linesPerPage) {
                        // The clip is not reset within the loop, so it also limits any lines drawn
                        // after the revealing row.
                        setTextClip(g, linesPerPage, mailIndex, revealWidth);
                    }

                    g.setColor(255, 255, 255);
                    if (line == 0) {
                        text = mailList.elementAt(line) + "";
                        g.drawString(text, 5, 240 - (GameConstants.FONT_HEIGHT + 2) * (linesPerPage - line + firstLine) - questStep - (GameConstants.FONT_HEIGHT - 4) / 2, 20);
                        // The speaker name up to the colon is drawn again in green
                        g.setColor(0, 255, 0);
                        g.drawString(text.substring(0, text.indexOf("：") + 1), 5, 240 - (GameConstants.FONT_HEIGHT + 2) * (linesPerPage - line + firstLine) - questStep - (GameConstants.FONT_HEIGHT - 4) / 2, 20);
                    } else {
                        text = mailList.elementAt(line) + "";
                        g.drawString(text, 5, 240 - (GameConstants.FONT_HEIGHT + 2) * (linesPerPage - line + firstLine) - questStep - (GameConstants.FONT_HEIGHT - 4) / 2, 20);
                    }
                }
            }

            g.setClip(0, 0, 240, 320);
            arrowSprite.setAnimation(4);
            arrowSprite.draw(g, 160, 180);
            arrowSprite.nextFrame();
            // The prompt shows when the entry was type 10, the current row is fully revealed and
            // paging has reached its end.
            if (dialogOpen && revealWidth >= 320 && pageIndex >= lineTotal - 2) {
                // Images load once per prompt; onDialogKey nulls the array again when the prompt
                // is answered.
                if (animalImages2 == null) {
                    animalImages2 = new Image[3];

                    try {
                        animalImages2[0] = Image.createImage("/app/jiemian3.png");
                        animalImages2[1] = Image.createImage("/app/jiemian8.png");
                        animalImages2[2] = Image.createImage("/app/jiemian9.png");
                        endSlide = 0;
                    } catch (IOException e) {
                    }
                }

                if (endSlide < 130) {
                    endSlide += 10;
                }

                g.setClip(0, 0, 320, 320);
                g.drawImage(animalImages2[0], endSlide, 70, 24);
                g.drawImage(animalImages2[1], endSlide - 58 + (endChoice == 0 ? bobOffsets[bobIndex] : 0), 88, 17);
                g.drawImage(animalImages2[2], endSlide - 58 + (endChoice == 1 ? bobOffsets[bobIndex] : 0), 124, 17);
            }

        }
    }

    /**
     * Clips to one row of height FONT_HEIGHT + 2, placed at the same y formula the text uses for
     * that row, growing in width as the reveal advances.
     */
    private void setTextClip(Graphics g, int lineCount, int currentLine, int width) {
        g.setClip(0, 240 - (GameConstants.FONT_HEIGHT - 4) / 2 - (GameConstants.FONT_HEIGHT + 2) * (lineCount - currentLine) - questStep, width, GameConstants.FONT_HEIGHT + 2);
    }

    public void addText(String p) {
        if (messages == null) {
            this.messages = new Vector();
        }

        // Null, empty and whitespace-only texts are dropped, so they never reach nextText.
        if (p != null && p.trim().length() > 0) {
            this.messages.addElement(p);
        }

    }

    /**
     * Removes and parses the head entry, or returns null when the queue is absent or empty. Three
     * fields set the type, the portrait and emoji state and, for types above 100, the speaker
     * position; two fields give an entry with no portrait. A non-numeric type or speaker makes
     * parseInt throw before removeElementAt, so the entry stays at the head.
     */
    public String nextText() {
        String text = null;
        if (messages != null && messages.size() > 0) {
            // Entries are "type~speaker~text" or "type~text"
            String[] parts = TextWrapper.split((String) messages.elementAt(0), "~");
            if (parts.length > 2) {
                this.faceIndex = Integer.parseInt(parts[1]);
                this.maxQuantity = Integer.parseInt(parts[0]);
                if (this.maxQuantity == 10) {
                    this.dialogOpen = true;
                    this.maxQuantity = 1;
                } else {
                    this.dialogOpen = false;
                }

                this.hasFace = true;
                this.loadFace(this.faceIndex);
                text = parts[2];
                // Type 101 loads images 0 to 3, type 102 images 4 to 7, and so on.
                if (this.maxQuantity > 100) {
                    this.loadEmojis(this.maxQuantity);
                    int[] position;
                    // Speaker 0 uses the player position 40 pixels higher; 7 is derived from the
                    // map scroll; 5 is placed off screen at -100 outside map 1. Other speakers
                    // keep the previous position.
                    if (this.faceIndex == 0) {
                        this.pendingCount = this.farmData.x;
                        this.hour = this.farmData.y - 40;
                    } else if (this.faceIndex == 1) {
                        position = GameMain.world.speakerOnePosition();
                        this.pendingCount = position[0];
                        this.hour = position[1];
                    } else if (this.faceIndex == 2) {
                        position = GameMain.world.speakerTwoPosition();
                        this.pendingCount = position[0];
                        this.hour = position[1];
                    } else if (this.faceIndex == 8) {
                        position = GameMain.world.speakerEightPosition();
                        this.pendingCount = position[0];
                        this.hour = position[1];
                    } else if (this.faceIndex == 7) {
                        this.pendingCount = 179 - this.farmData.scrollX;
                        this.hour = 99 - this.farmData.scrollY - 40;
                    } else if (this.faceIndex == 5) {
                        if (GameMain.currentMap == 1) {
                            position = GameMain.world.speakerFivePosition();
                            this.pendingCount = position[0];
                            this.hour = position[1];
                        } else {
                            this.pendingCount = -100;
                            this.hour = -100;
                        }
                    } else if (this.faceIndex == 4) {
                        position = GameMain.world.speakerFourPosition();
                        this.pendingCount = position[0];
                        this.hour = position[1];
                    } else if (this.faceIndex == 9) {
                        position = GameMain.world.speakerNinePosition();
                        this.pendingCount = position[0];
                        this.hour = position[1];
                    }
                }
            } else {
                text = parts[1];
                this.hasFace = false;
                this.maxQuantity = Integer.parseInt(parts[0]);
            }

            this.messages.removeElementAt(0);
        }

        // The lift is only reset when an entry was actually taken.
        if (text != null) {
            this.questStep = 0;
        }

        return text;
    }

    /**
     * On failure the previous portrait stays in background.
     */
    public void loadFace(int index) {
        try {
            this.background = Image.createImage("/touxiang/touxiang" + index + ".png");
        } catch (Exception e) {
        }

    }

    /**
     * Loads four images numbered (set - 1) * 4 onward; a set of 0 or below leaves emojiImages
     * unchanged, and a failed image leaves it and the following slots null.
     */
    public void loadEmojis(int set) {
        if (set > 0) {
            this.emojiImages = new Image[4];

            try {
                for (int i = 0; i < 4; ++i) {
                    this.emojiImages[i] = Image.createImage("/biaoqing/" + ((set - 1) * 4 + i) + ".png");
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Ignored unless dialogOpen2. Key 48 ('0') drops the whole queue. Key 53 ('5') or -5 first
     * completes the current page, then turns the page, and on the last page takes the next entry.
     */
    public void onDialogKey(int key) {
        if (dialogOpen2) {
            if (dialogOpen && revealWidth >= 320 && pageIndex >= lineTotal - 2) {
                // 2/up and 8/down toggle between the two choices
                if (key != 50 && key != -1) {
                    if (key == 56 || key == -2) {
                        if (endChoice == 0) {
                            endChoice = 1;
                        } else {
                            endChoice = 0;
                        }
                    }
                } else if (endChoice == 0) {
                    endChoice = 1;
                } else {
                    endChoice = 0;
                }

                // Confirm only counts after the slide-in finishes. Choice 0 closes the prompt and
                // takes the next entry; choice 1 keeps mailList and dialogOpen and restarts the
                // same entry from its first page, so the prompt returns after rereading.
                if (endSlide >= 130) {
                    if (key == 53 || key == -5) {
                        if (endChoice == 0) {
                            dialogOpen = false;
                            mailList = null;
                            firstLine = 0;
                            revealWidth = 0;
                            mailIndex = 0;
                            pageIndex = 0;
                            animalImages2 = null;
                            endChoice = 0;
                            endSlide = 0;
                            title = nextText();
                            if (title == null) {
                                dialogOpen2 = false;
                            }
                        } else {
                            firstLine = 0;
                            revealWidth = 0;
                            mailIndex = 0;
                            pageIndex = 0;
                            animalImages2 = null;
                            endChoice = 0;
                            endSlide = 0;
                        }
                    }

                }
            } else if (key == 48) {
                mailList = null;
                firstLine = 0;
                revealWidth = 0;
                mailIndex = 0;
                pageIndex = 0;
                title = null;
                messages = null;
                dialogOpen2 = false;
            } else if (key == -5 || key == 53) {
                // While the head entry's type is above 0, confirm is ignored.
                if (maxQuantity > 0) {
                    return;
                }

                // For lineTotal 5, pages start at firstLine 0, 2 and 4; pageIndex runs 0, 2, 4,
                // and at 4 (not below 3) the next press takes the next entry.
                if (revealWidth < 320) {
                    mailIndex = linesPerPage - 1;
                    revealWidth = 320;
                } else if (pageIndex < lineTotal - 2) {
                    pageIndex += 2;
                    firstLine += linesPerPage;
                    if (!hasFace) {
                        revealWidth = 0;
                    } else {
                        revealWidth = 80;
                    }

                    mailIndex = 0;
                } else {
                    mailList = null;
                    firstLine = 0;
                    revealWidth = 0;
                    mailIndex = 0;
                    pageIndex = 0;
                    title = nextText();
                    if (title == null) {
                        dialogOpen2 = false;
                    }
                }
            }

        }
    }

    /**
     * Queues every line of dialogueLines[index], shows the first and opens the dialogue; blank
     * lines are skipped by addText.
     */
    public void showTexts(int index) {
        for (int i = 0; i < dialogueLines[index].length; ++i) {
            this.addText(dialogueLines[index][i]);
        }

        title = nextText();
        dialogOpen2 = true;
    }

    public void showTextAt(int index) {
        this.addText(tipTexts[index]);
        title = nextText();
        dialogOpen2 = true;
    }

    /**
     * Returns false only when actionReady is off, the hour is 7 to 18, no dialogue is open and day
     * is at least 37. While actionReady is on, the call also sets farmData.state to 4.
     */
    public boolean isBusy() {
        if (actionReady) {
            farmData.state = 4;
            return true;
        } else if (hour2 < 19 && hour2 >= 7) {
            if (dialogOpen2) {
                return true;
            } else {
                return day < 37;
            }
        } else {
            return true;
        }
    }

    /**
     * Counts every call in cowStats[3], but steps only on every second call with lastTick 19. A
     * step first advances production and reports life, then runs down the [1] countdown; once that
     * is zero, life [5] drops by one per step, with warnings at exactly 100, 50 and 30.
     */
    public void updateCow(int index) {
        ++cowStats[index][3];
        if (lastTick == 19) {
            ++cowTicks[index];
            if (cowTicks[index] > 1) {
                // State 4 returns before the tick counter resets, so a frozen cow re-checks on
                // every later 19-tick call.
                if (cowStats[index][2] == 4) {
                    return;
                }

                cowTicks[index] = 0;
                // Production counts only while no product is waiting: steps 11 and 12 set state 3
                // and step 13 lays the product and starts over at 0.
                if (cowState[index][3] == 0) {
                    ++cowState[index][2];
                    if (cowState[index][2] > 10) {
                        cowStats[index][2] = 3;
                        if (cowState[index][2] > 12) {
                            this.addMessage("母鸡产蛋一颗！", 0, 0);
                            cowStats[index][2] = 0;
                            cowState[index][3] = 1;
                            cowPos[index][0] = cowStats[index][0];
                            cowPos[index][1] = cowStats[index][1] - 8;
                            cowState[index][2] = 0;
                        }
                    }
                }

                farmData.updateAnimalLife(index, cowState[index][5]);
                if (cowState[index][1] <= 0) {
                    // Marks this cow, as index + 1, once its countdown has run out.
                    activeCow = index + 1;
                }

                if (cowState[index][1] > 0) {
                    --cowState[index][1];
                } else {
                    if (cowState[index][5] == 100) {
                        cowState[index][4] = 3;
                        cowState[index][6] = 40;
                        this.addMessage(messages3[7], 0, 0);
                    }

                    if (cowState[index][5] == 50) {
                        cowState[index][4] = 3;
                        cowState[index][6] = 80;
                        this.addMessage(messages3[8], 0, 0);
                    }

                    // Life 30 also copies the warning into messages3[30] and raises actionReady
                    // with code 30, which makes isBusy halt further animal updates.
                    if (cowState[index][5] == 30) {
                        cowState[index][4] = 3;
                        cowState[index][6] = 150;
                        messages3[30] = messages3[9];
                        actionReady = true;
                        actionCode = 30;
                        this.addMessage(messages3[9], 0, 0);
                    }

                    --cowState[index][5];
                    // At zero life with slots[6] at 0 the animal is removed; a null sprite and
                    // zero life keep updateAnimals from calling this again.
                    if (cowState[index][5] == 0 && slots[6] == 0) {
                        cowSprites[index] = null;
                        farmData.removeAnimal(index, 1);
                        this.addMessage(messages3[10], 2, 0);
                    }

                }
            }
        }
    }

    /**
     * Same cycle as updateCow for the second group, freezing at state 2 and reporting to farmData
     * at index + 8.
     */
    public void updateSheep(int index) {
        ++npcTimers[index][3];
        if (lastTick == 19) {
            ++npcCounts[index];
            if (npcCounts[index] > 1) {
                if (npcTimers[index][2] == 2) {
                    return;
                }

                npcCounts[index] = 0;
                if (npcStates[index][3] == 0) {
                    ++npcStates[index][2];
                    if (npcStates[index][2] > 10) {
                        npcTimers[index][2] = 3;
                        if (npcStates[index][2] > 12) {
                            this.addMessage("羊产下羊毛一卷！", 0, 0);
                            npcTimers[index][2] = 0;
                            npcStates[index][3] = 1;
                            npcPositions[index][0] = npcTimers[index][0];
                            npcPositions[index][1] = npcTimers[index][1] - 8;
                            npcStates[index][2] = 0;
                        }
                    }
                }

                farmData.updateAnimalLife(index + 8, npcStates[index][5]);
                if (npcStates[index][1] <= 0) {
                    counter = index + 1;
                }

                if (npcStates[index][1] > 0) {
                    --npcStates[index][1];
                } else {
                    if (npcStates[index][5] == 100) {
                        npcStates[index][4] = 3;
                        npcStates[index][6] = 40;
                        this.addMessage(messages3[40], 0, 0);
                    }

                    if (npcStates[index][5] == 50) {
                        npcStates[index][4] = 3;
                        npcStates[index][6] = 80;
                        this.addMessage(messages3[8], 1, 0);
                    }

                    if (npcStates[index][5] == 30) {
                        npcStates[index][4] = 3;
                        npcStates[index][6] = 150;
                        messages3[30] = messages3[42];
                        actionReady = true;
                        actionCode = 30;
                        this.addMessage(messages3[42], 0, 0);
                    }

                    --npcStates[index][5];
                    if (npcStates[index][5] == 0 && slots[6] == 0) {
                        characterSprites[index] = null;
                        farmData.removeAnimal(index + 8, 1);
                        this.addMessage(messages3[43], 2, 0);
                    }

                }
            }
        }
    }

    /**
     * Same cycle as updateCow for the third group, freezing at state 2 and reporting to farmData
     * at index + 5.
     */
    public void updateGoat(int index) {
        ++goatStats[index][3];
        if (lastTick == 19) {
            ++goatTicks[index];
            if (goatTicks[index] > 1) {
                if (goatStats[index][2] == 2) {
                    return;
                }

                goatTicks[index] = 0;
                if (goatState[index][3] == 0) {
                    ++goatState[index][2];
                    if (goatState[index][2] > 10) {
                        goatStats[index][2] = 3;
                        if (goatState[index][2] > 12) {
                            this.addMessage("奶牛产下牛奶一桶！", 0, 0);
                            goatStats[index][2] = 0;
                            goatState[index][3] = 1;
                            goatPos[index][0] = goatStats[index][0];
                            goatPos[index][1] = goatStats[index][1] - 8;
                            goatState[index][2] = 0;
                        }
                    }
                }

                farmData.updateAnimalLife(index + 5, goatState[index][5]);
                if (goatState[index][1] <= 0) {
                    activeGoat = index + 1;
                }

                if (goatState[index][1] > 0) {
                    --goatState[index][1];
                } else {
                    if (goatState[index][5] == 100) {
                        goatState[index][4] = 3;
                        goatState[index][6] = 40;
                        this.addMessage(messages3[53], 0, 0);
                    }

                    if (goatState[index][5] == 50) {
                        goatState[index][4] = 3;
                        goatState[index][6] = 80;
                        this.addMessage(messages3[8], 0, 0);
                    }

                    if (goatState[index][5] == 30) {
                        goatState[index][4] = 3;
                        goatState[index][6] = 150;
                        messages3[30] = messages3[55];
                        actionReady = true;
                        actionCode = 30;
                        this.addMessage(messages3[55], 0, 0);
                    }

                    --goatState[index][5];
                    if (goatState[index][5] == 0 && slots[6] == 0) {
                        effectSprites[index] = null;
                        farmData.removeAnimal(index + 5, 1);
                        this.addMessage(messages3[56], 2, 0);
                    }

                }
            }
        }
    }

    /**
     * Steps only slots that are occupied, still alive and still have a sprite, and only while
     * isBusy is false.
     */
    public void updateAnimals() {
        if (!isBusy()) {
            int index;
            for (index = 0; index < cowState.length; ++index) {
                if (cowState[index][0] > 0 && cowState[index][5] > 0 && cowSprites[index] != null) {
                    updateCow(index);
                }
            }

            for (index = 0; index < npcStates.length; ++index) {
                if (npcStates[index][0] > 0 && npcStates[index][5] > 0 && characterSprites[index] != null) {
                    updateSheep(index);
                }
            }

            for (index = 0; index < goatState.length; ++index) {
                if (goatState[index][0] > 0 && goatState[index][5] > 0 && effectSprites[index] != null) {
                    updateGoat(index);
                }
            }
        }

    }

    int lastUpdate;
    boolean changed;

    /**
     * Paints a 120 by 190 panel with a double border, soft-key labels in both bottom corners, and
     * the items with the lastUpdate row in red.
     */
    public void drawPriceBox(Graphics g) {
        g.setColor(40, 125, 106);
        g.fillRect(100, 50, 120, 190);
        g.setColor(211, 108, 6);
        g.drawRect(100, 50, 120, 190);
        g.setColor(134, 53, 0);
        g.drawRect(101, 51, 118, 188);
        g.setColor(233, 226, 38);
        g.drawString("确定", 103, 237, 36);
        g.drawString("返回", 217, 237, 40);

        for (int i = 0; i < menuItems.length; i++) {
            if (lastUpdate == i) {
                g.setColor(16711680);
            } else {
                g.setColor(16777215);
            }

            g.drawString(menuItems[i], 160, 58 + (GameConstants.FONT_HEIGHT + 2) * i, 17);
        }

    }

    /**
     * Wraps from the first item to the last.
     */
    public void prevOption() {
        if (lastUpdate > 0) {
            lastUpdate--;
        } else {
            lastUpdate = menuItems.length - 1;
        }

    }

    /**
     * Wraps from the last item to the first.
     */
    public void nextOption() {
        if (lastUpdate < menuItems.length - 1) {
            lastUpdate++;
        } else {
            lastUpdate = 0;
        }

    }

    /**
     * True when the selected slot differs from its partner n entries later; with length 12 and
     * lastUpdate 2 it compares slots[2] with slots[7].
     */
    public boolean canAfford() {
        return slots[lastUpdate] != slots[lastUpdate + slots.length / 2 - 1];
    }

    /**
     * Options 0 and 4 zero their slot and always open the notice; any other option only opens it
     * when canAfford is true, and otherwise raises actionCode 71 instead.
     */
    public void confirmOption() {
        if (lastUpdate == 0 || lastUpdate == 4) {
            slots[lastUpdate] = 0;
        } else if (!canAfford()) {
            actionReady = true;
            actionCode = 71;
            return;
        }

        Notice notice = new Notice();
        GameMain.screenStack.push(notice);
    }

    /**
     * Adds amount to the selected slot; option 0 also adds 5000 to both gold and the
     * second-to-last slot, option 4 bumps the last slot and adds items 43 to 45 with 3 each, then
     * the state is saved.
     */
    public void applyOption(int amount) {
        changed = true;
        slots[lastUpdate] += amount;
        switch (lastUpdate) {
            case 0:
                slots[slots.length - 2] += 5000;
                gold += 5000;
                break;
            case 4:
                slots[slots.length - 1]++;
                this.farmData.addItem(43, 3);
                this.farmData.addItem(44, 3);
                this.farmData.addItem(45, 3);
                break;
            default:
                break;
        }

        saveData(2);
    }
}
