/*
 * Runs several screens of a farm game on the MIDP Graphics API. The first is a story scroll that
 * fades lines in and out, and the second a main menu with a bobbing title and a marquee label. A
 * dialogue system moves text from the messages queue through nextLine into title; drawDialog then
 * reveals it page by page, and onDialogKey pages through it or answers a yes/no popup.
 * updateAnimals runs a production and countdown cycle for each chicken, sheep and cow, but only
 * while isBusy reports false. A shop list has a wrapping cursor, and its purchase counts are kept
 * in slots.
 */
package app.text;

import java.io.IOException;
import java.util.Vector;

import model.GameData;
import util.StringUtils;
import sprite.AnimatedSprite;
import core.GameScreens;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FarmGame {


    /**
     * Shared game state read for player position and map offset, and written to through state,
     * updateAnimalStatus, setAnimalState and setItemState.
     */
    public GameData canvas;
    /**
     * isBusy reports busy unless this is between 7 and 18 inclusive.
     */
    int bonusLimit = 7;
    /**
     * Number of rows per dialogue page; pageSub runs from 0 to this minus 1, and firstLine
     * advances by this much per page.
     */
    int difficulty = 2;
    int arrowFrame;
    /**
     * Sixteen-step vertical offset cycle for the title, with each value held for two calls:
     * 0,0,1,1 … 4,4 … 1,1.
     */
    int[] arrowBob = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1};
    /**
     * Horizontal nudge for the menu arrows and the selected choice image, indexed by animFrame3.
     */
    int[] arrowOffsets = {0, 0, 1, 1, 2, 2, 1, 1};// 箭头偏移

    public Image[] backgroundImages;
    int animFrame3;

    int animFrame;
    public boolean gameOver;
    int count;
    boolean confirmMode;
    public Vector menuLines;
    int[][] mapGrid;
    int scrollTick;

    /**
     * Y of the first story line; it starts just below the 158 band and drops by one pixel per
     * drawScrollingText call.
     */
    int areaHeight = 158;
    /**
     * Selects both the label in menuItems and background image menuIndex + 1.
     */
    public int menuIndex = 0;// 图标索引
    /**
     * Marquee x of the menu label; cropX caches that label's pixel width so a label change can be
     * detected.
     */
    int labelX;
    int cropX;

    /**
     * Current message wrapped into display lines, rebuilt lazily by drawDialog after being nulled.
     */
    Vector goodsList;
    int lineCount;
    /**
     * Index of the first line on the visible page; pageOffset is the reveal-clip width (0 to 176)
     * of row pageSub.
     */
    int firstLine;
    int pageOffset;
    int pageSub = 0;
    /**
     * Advances by 2 per page; compared with lineCount - 2 to tell whether the last page is
     * showing.
     */
    int lastKey;
    /**
     * Text of the message being shown; null means drawDialog draws nothing.
     */
    String title;
    boolean hasChoices;
    int cropTotal;
    public boolean dialogOpen;
    /**
     * Frames to wait before the portrait and text appear; drawDialog counts it down once per call.
     */
    int delay;
    /**
     * Speaker number from the message; it indexes faceCoords, so it must stay within 0 to 9.
     */
    int bonus;
    boolean hasFace;
    Image faceImage;
    int[][] faceCoords = {{0, 178}, {50, 178}, {50, 178}, {47, 178}, {52, 178}, {27, 178}, {58, 178}, {-11, 178}, {49, 178},
            {77, 178}};
    Image[] playerImages;
    /**
     * X of the choice popup as it slides in, growing by 10 per frame up to 130; confirm is ignored
     * until it arrives.
     */
    int popupX;
    int answerIndex;
    int bubbleX;
    int bubbleY;
    Image[] emoteImages;

    /**
     * The first part holds purchase counts per shop item, compared by isSelectionAvailable with a
     * second part offset by slots.length / 2 - 1. The last two entries are totals bumped by
     * applyPurchase.
     */
    public int[] slots = new int[rowCount * 2 + 2];
    int cropCursor;
    public int money;
    public int money2 = 5000;
    /**
     * While set, every isBusy call forces canvas.state to 4 and reports busy.
     */
    public boolean actionPending;
    public int dialogCode;
    /**
     * isBusy can only report idle once this reaches 37.
     */
    public int day2 = 0;
    public boolean visible;
    public AnimatedSprite arrowSprite;
    Vector messages;
    AnimatedSprite sprite;
    int subState;
    int posX;
    int menuOffset = -64;
    int machineCursor;
    boolean changed;

    /**
     * Draws only while gameOver is set. The first call just wraps storyTexts[1] if confirmMode is
     * set, else storyTexts[0], and allocates one RGB triple per line. Later calls draw and scroll
     * the lines. When the text has fully left the top, story 0 opens menu screen 4, and story 1
     * resets this object and goes to state 3.
     */
    public void drawScrollingText(Graphics g3) {
        if (gameOver) {
            g3.setColor(0);
            g3.fillRect(0, 0, 176, 208);
            if (menuLines == null) {
                animFrame = 0;
                if (confirmMode) {
                    animFrame = 1;
                }
                this.menuLines = StringUtils.wrapText(storyTexts[animFrame], Fonts.font, 156, "~");
                this.mapGrid = new int[this.menuLines.size()][3];
            } else {
                int i;
                for (i = 0; i < this.menuLines.size(); i++) {
                    // 行进入中间区域时渐亮，移过上方后渐暗
                    if (this.areaHeight + i * Fonts.lineHeight <= 148 && this.areaHeight + i * Fonts.lineHeight > 80) {
                        // Each channel climbs by 5 from 0 and stops at 250 after 50 frames; all
                        // three channels stay equal, so lines go from black through grey to near
                        // white.
                        if (this.mapGrid[i][0] < 250) {
                            this.mapGrid[i][0] += 5;
                            this.mapGrid[i][1] += 5;
                            this.mapGrid[i][2] += 5;
                        }
                    } else if (this.areaHeight + i * Fonts.lineHeight <= 80 && this.mapGrid[i][0] > 0) {
                        this.mapGrid[i][0] -= 5;
                        this.mapGrid[i][1] -= 5;
                        this.mapGrid[i][2] -= 5;
                    }
                    g3.setColor(this.mapGrid[i][0], this.mapGrid[i][1], this.mapGrid[i][2]);
                    g3.drawString((String) this.menuLines.elementAt(i), 10, this.areaHeight + i * Fonts.lineHeight, 20);
                }
                // Scrolling continues until the last line's top is at least one line height above
                // the screen.
                if (this.areaHeight > -this.menuLines.size() * Fonts.lineHeight) {
                    this.areaHeight--;
                } else {
                    this.gameOver = false;
                    this.menuLines = null;
                    this.scrollTick = 0;
                    this.areaHeight = 158;
                    if (this.animFrame == 0) {
                        // Story 0 hands off to the menu screen without resetting animFrame or
                        // confirmMode, which are already 0 and unchanged.
                        GameScreens.menuScreen.open(4);
                    } else {
                        this.confirmMode = false;
                        this.gameOver = false;
                        this.menuLines = null;
                        this.scrollTick = 0;
                        this.areaHeight = 158;
                        this.animFrame = 0;
                        resetState();
                        GameScreens.menuScreen.reset();
                        GameScreens.setState(3);
                    }
                }
            }
            // The arrow overlay appears only for story 0. count ramps from 0 to 44 in steps of 4
            // and then stays at 44.
            if (this.animFrame == 0) {
                paintArrows(g3, -1, 9, 44 * this.count / 44);
            }
            if (this.count < 44) {
                this.count += 4;
            }
        }
    }

    /**
     * Loads the nine menu images in a fixed order: background, five labels, left arrow, right
     * arrow and title. Any failure stops the loop silently and leaves later entries null. Because
     * the array is assigned first, drawMainMenu will not retry a partial load.
     */
    public void loadMenuImages() {//menu
        try {
            this.backgroundImages = new Image[9];
            this.backgroundImages[0] = Image.createImage("/menu/caidanfengmian.png");
            this.backgroundImages[1] = Image.createImage("/menu/gushimoshi.png");
            this.backgroundImages[2] = Image.createImage("/menu/youxishezhi.png");
            this.backgroundImages[3] = Image.createImage("/menu/baozhuxinxi.png");
            this.backgroundImages[4] = Image.createImage("/menu/youxiguanyu.png");
            this.backgroundImages[5] = Image.createImage("/menu/tuichuyouxi.png");
            this.backgroundImages[6] = Image.createImage("/caidi/jiantou1.png");
            this.backgroundImages[7] = Image.createImage("/caidi/jiantou2.png");
            this.backgroundImages[8] = Image.createImage("/menu/biaoti.png");
        } catch (Exception e) {
        }
    }


    public void drawMainMenu(Graphics graphics, int animFrame, boolean showArrows, boolean drawShadow, int offsetY) {
        if (this.backgroundImages == null) {
            loadMenuImages(); // 加载菜单图片
        }
        // A width change means another label was chosen, so the marquee restarts at x 96 with the
        // new width.
        if (this.cropX != Fonts.font.stringWidth(this.menuItems[this.menuIndex])) {
            this.labelX = 96;
            this.cropX = Fonts.font.stringWidth(this.menuItems[this.menuIndex]);
        }
        // Anchor 20 is TOP|LEFT; anchor 3 used below centres an image on its point.
        graphics.drawImage(this.backgroundImages[0], 0, 0, 20);// 背景
        if (showArrows) {
            // 绘制方块
            drawFrame(graphics, 48, 138 + offsetY, 31, 208);
            // The label image inside the frame is hidden when drawShadow is true.
            if (!drawShadow) {
                graphics.drawImage(this.backgroundImages[this.menuIndex + 1], 88, 153 + offsetY, 3);
            }
            // 左右箭头
            graphics.drawImage(this.backgroundImages[6], 43 - (showArrows ? this.arrowOffsets[this.animFrame3] : 0), 153 + offsetY, 3);
            graphics.drawImage(this.backgroundImages[7], 133 + (showArrows ? this.arrowOffsets[this.animFrame3] : 0), 153 + offsetY, 3);
            graphics.setClip(0, 0, 176, 208); // 重置裁剪区域
        }

        // 标题上下浮动
        this.arrowFrame++;
        if (this.arrowFrame > this.arrowBob.length - 1) {
            this.arrowFrame = 0;
        }
        graphics.drawImage(this.backgroundImages[8], 88, 5 + this.arrowBob[this.arrowFrame], 17);

        // 绘制文本效果
        graphics.setColor(0xFFFFFF); // 设置文本颜色
        // Anchor 36 is BOTTOM|LEFT, so the label's bottom edge sits at y 201.
        graphics.drawString(this.menuItems[this.menuIndex], this.labelX, 201, 36); // 绘制文本
        this.labelX -= 2;
        // Once the label has moved fully off the left edge it reappears at the right edge, x 176.
        if (this.labelX + cropX < 0) {
            this.labelX = 176;
        }
    }

    // 绘制对话框内容
    public void drawDialog(Graphics g, boolean bcp) {
        // 如果没内容，直接return
        if (this.title == null) {
            return;
        }
        money = 0;

        // The portrait and text wait until delay reaches 0, so a delay of 3 shows them on the
        // fourth call after the message was loaded.
        if (delay > 0) {
            this.delay--;
        }

        // 如果对方有头像
        if (hasFace) {
            // 绘制头像
            if (delay <= 0) {
                g.drawImage(this.faceImage, faceCoords[this.bonus][0], faceCoords[this.bonus][1], 36);
            }
        }
        if (delay > 0) {
            return;
        }
        // Wraps the title at 166 px with "^" as the break marker. This is done only once per
        // message, since advancing nulls goodsList.
        if (this.goodsList == null) {
            this.goodsList = StringUtils.wrapText(this.title, Fonts.font, 166, "^");
            this.lineCount = this.goodsList.size();
        }
        // 绘制背景方框
        drawFrame(g, 0, 208 - cropTotal - 3 * Fonts.lineHeight, 3 * Fonts.lineHeight, 208);
        //绘制文字
        g.setColor(0xFFFFFF);
        // Reveal example with difficulty 2: row 0 widens 16 px per frame to 176 in 11 frames.
        // pageSub then moves to 1 and pageOffset restarts at 0 for row 1.
        if (pageOffset < 176) {
            this.pageOffset += 16;
        } else if (pageSub < difficulty - 1) {
            this.pageOffset = 0;
            pageSub++;
        }
        // All remaining lines are drawn, but once the one-row clip for the revealing line is set,
        // every later line falls outside it and stays hidden.
        for (int i = firstLine; i < this.lineCount; i++) {
            if (i < this.goodsList.size()) {
                // 当前行逐步展开
                if (pageSub == i % difficulty) {
                    setDialogClip(g, difficulty, pageSub, pageOffset);
                }

                g.setColor(255, 255, 255); // 绘制白色文本
                // The whole first line is drawn white, then the part up to and including the
                // full-width colon is drawn over it in green. Without that colon, indexOf gives -1
                // and the green prefix is empty.
                if (i == 0) {
                    String str = new StringBuffer().append(this.goodsList.elementAt(i)).append("").toString();
                    g.drawString(str, 5, 208 - (Fonts.lineHeight + 2) * (difficulty - i + firstLine) - cropTotal - (Fonts.lineHeight - 4) / 2, 20);
                    g.setColor(0, 255, 0);
                    g.drawString(str.substring(0, str.indexOf("：") + 1), 5, 208 - (Fonts.lineHeight + 2) * (difficulty - i + firstLine) - cropTotal - (Fonts.lineHeight - 4) / 2, 20);
                } else {
                    g.drawString(new StringBuffer().append(this.goodsList.elementAt(i)).append("").toString(), 5, 208 - (Fonts.lineHeight + 2) * (difficulty - i + firstLine) - cropTotal - (Fonts.lineHeight - 4) / 2, 20);
                }
            }
        }
        // Resets the clip wider than the 176x208 area so the sprite and popup are not cut by the
        // text clip.
        g.setClip(0, 0, 240, 320);
        arrowSprite.setAction(4);
        arrowSprite.paint(g, 88, 148);
        arrowSprite.nextFrame();
        if (hasChoices) {
            // The popup appears only on the last page of a choice message, after its final row is
            // fully revealed, the same test onDialogKey uses.
            if (pageOffset >= 176) {
                if (lastKey >= this.lineCount - 2) {

                    // The popup images load once per choice and are nulled when it is answered. A
                    // load failure leaves nulls and a popup x of 0.
                    if (playerImages == null) {
                        playerImages = new Image[3];
                        try {
                            playerImages[0] = Image.createImage("/app/jiemian3.png");
                            playerImages[1] = Image.createImage("/app/jiemian8.png");
                            playerImages[2] = Image.createImage("/app/jiemian9.png");
                            this.popupX = 0;
                        } catch (IOException e) {
                        }
                    }
                    if (this.popupX < 130) {
                        this.popupX += 10;
                    }
                    g.setClip(0, 0, 176, 176);

                    // Anchor 24 is TOP|RIGHT, so the panel slides in from the left as popupX
                    // grows.
                    g.drawImage(playerImages[0], this.popupX, 70, 24);

                    // The two answer images are centred (anchor 17, TOP|HCENTER) 58 px left of the
                    // panel's right edge; the one selected by answerIndex is nudged right by
                    // arrowOffsets.
                    g.drawImage(playerImages[1], this.popupX - 58 + (this.answerIndex == 0 ? arrowOffsets[animFrame3] : 0), 88, 17);
                    g.drawImage(playerImages[2], this.popupX - 58 + (this.answerIndex == 1 ? arrowOffsets[animFrame3] : 0), 124, 17);

                }

            }
        }
    }

    /**
     * i4 is rows per page, i5 the revealing row and i6 the revealed width. The y matches the text
     * baseline formula in drawDialog, so the clip covers exactly one row.
     */
    private void setDialogClip(Graphics g, int i4, int i5, int i6) {
        g.setClip(0, 208 - (Fonts.lineHeight - 4) / 2 - (Fonts.lineHeight + 2) * (i4 - i5) - cropTotal, i6, Fonts.lineHeight + 2);
    }

    /**
     * Appends to the pending queue, creating it on first use; null or whitespace-only text is
     * dropped.
     */
    public void queueText(String text) {
        if (messages == null) {
            messages = new Vector();
        }
        if (text != null) {
            if (text.trim().length() > 0) {
                messages.addElement(text);
            }
        }
    }

    /**
     * Pops the oldest queued entry and returns its text, or null when the queue is empty.
     * "delay~speaker~text" loads that speaker's portrait, while "delay~text" shows no portrait.
     * Both numeric fields go through Integer.parseInt, and each entry must contain at least one
     * "~".
     */
    public String nextLine() {
        String content = null;
        if (messages != null) {
            if (messages.size() > 0) {
                String[] msg = StringUtils.split((String) messages.elementAt(0), "~");
                if (msg.length > 2) {
                    this.bonus = Integer.parseInt(msg[1]);
                    this.delay = Integer.parseInt(msg[0]);
                    // A delay field of exactly 10 marks a yes/no question; the real wait becomes 1
                    // frame.
                    if (this.delay == 10) {
                        this.hasChoices = true;
                        this.delay = 1;
                    } else {
                        this.hasChoices = false;
                    }
                    this.hasFace = true;
                    loadSpeakerPortrait(this.bonus);
                    content = msg[2];
                    // A delay above 100 also picks an emote set and a bubble placed at the
                    // speaker. Example: 101 loads /biaoqing/0.png to 3.png.
                    if (this.delay > 100) {
                        loadEmotes(this.delay - 100);
                        if (this.bonus == 0) {
                            // Speaker 0's bubble sits 40 px above the player.
                            this.bubbleX = this.canvas.playerX;
                            this.bubbleY = this.canvas.playerY - 40;
                        } else if (this.bonus == 1) {
                            int[] pos = GameScreens.npcs.npcPosition1();

                            this.bubbleX = pos[0];
                            this.bubbleY = pos[1];


                        } else if (this.bonus == 2) {
                            int[] pos = GameScreens.npcs.npcPosition2();

                            this.bubbleX = pos[0];
                            this.bubbleY = pos[1];
                        } else if (this.bonus == 8) {
                            int[] pos = GameScreens.npcs.npcPosition8();

                            this.bubbleX = pos[0];
                            this.bubbleY = pos[1];
                        } else if (this.bonus == 7) {
                            // Speaker 7 has a fixed map point, converted to screen space by
                            // subtracting the map offset.
                            this.bubbleX = 179 - this.canvas.mapOffsetX;
                            this.bubbleY = 99 - this.canvas.mapOffsetY - 40;
                        } else if (this.bonus == 5) {
                            // Speaker 5's bubble is placed only when npc5State is 1; otherwise
                            // -100,-100 puts it off-screen. Speakers not listed keep the previous
                            // bubble position.
                            if (GameScreens.npc5State == 1) {
                                int[] pos = GameScreens.npcs.npcPosition5();
                                this.bubbleX = pos[0];
                                this.bubbleY = pos[1];
                            } else {
                                this.bubbleX = -100;
                                this.bubbleY = -100;
                            }
                        } else if (this.bonus == 4) {
                            int[] pos = GameScreens.npcs.npcPosition4();
                            this.bubbleX = pos[0];
                            this.bubbleY = pos[1];

                        } else if (this.bonus == 9) {
                            int[] pos = GameScreens.npcs.npcPosition9();

                            this.bubbleX = pos[0];
                            this.bubbleY = pos[1];
                        }
                    }
                } else {
                    content = msg[1];
                    this.hasFace = false;
                    this.delay = Integer.parseInt(msg[0]);
                }
                messages.removeElementAt(0);
            }
        }
        // Clears cropTotal only when a message was actually taken, so the box height resets per
        // message.
        if (content != null) {
            this.cropTotal = 0;
        }
        return content;
    }

    /**
     * Builds the portrait path from the speaker number; on failure the previous faceImage stays in
     * place.
     */
    public void loadSpeakerPortrait(int face) {
        try {
            this.faceImage = Image.createImage(new StringBuffer().append("/touxiang/touxiang").append(face).append(".png").toString());
        } catch (Exception e) {
        }
    }

    /**
     * Emote set n loads images (n-1)*4 to (n-1)*4+3; for example set 2 loads 4.png to 7.png. A
     * failed load stops the loop and leaves later slots null. A value of 0 or below keeps the old
     * set.
     */
    public void loadEmotes(int emote) {
        if (emote > 0) {
            this.emoteImages = new Image[4];
            int i = 0;
            try {
                while (i < 4) {
                    this.emoteImages[i] = Image.createImage(new StringBuffer().append("/biaoqing/").append(((emote - 1) * 4) + i).append(".png").toString());
                    i++;
                }
            } catch (Exception e) {

            }
        }
    }


    public void onDialogKey(int key) {
        // 处理对话框按键
        int keyCode = key;
        if (this.dialogOpen) {
            // Choice mode uses the same condition drawDialog uses to show the popup.
            if (hasChoices && this.pageOffset >= 176 && this.lastKey >= this.lineCount - 2) {
                // With two answers, the up key pair (50, -1) and the down key pair (56, -2) both
                // just toggle the selection; other keys leave it.
                if (!(keyCode == 50 || keyCode == -1)) {
                    if (keyCode == 56 || keyCode == -2) {
                        if (this.answerIndex == 0) {
                            this.answerIndex = 1;
                        } else {
                            this.answerIndex = 0;
                        }
                    }
                } else if (this.answerIndex == 0) {
                    this.answerIndex = 1;
                } else {
                    this.answerIndex = 0;
                }
                if (this.popupX < 130) {
                    return;
                }
                if (keyCode == 53 || keyCode == -5) {
                    // A "yes" answer (index 0) clears the choice and moves to the next message,
                    // closing the dialogue if none is left.
                    if (this.answerIndex == 0) {
                        hasChoices = false;
                        this.goodsList = null;
                        this.firstLine = 0;
                        this.pageOffset = 0;
                        this.pageSub = 0;
                        this.lastKey = 0;
                        this.playerImages = null;
                        this.answerIndex = 0;
                        this.popupX = 0;
                        this.title = nextLine();
                        if (this.title == null) {
                            this.dialogOpen = false;
                        }
                    } else {
                        // Any other answer rewinds to the first page of the same message.
                        // goodsList and hasChoices are kept, so the question is shown again after
                        // re-reading.
                        this.firstLine = 0;
                        this.pageOffset = 0;
                        this.pageSub = 0;
                        this.lastKey = 0;
                        this.playerImages = null;
                        this.answerIndex = 0;
                        this.popupX = 0;
                    }
                }
            } else {
                // Key code 48 ('0') abandons the whole conversation, including everything still
                // queued.
                if (keyCode == 48) {
                    this.goodsList = null;
                    this.firstLine = 0;
                    this.pageOffset = 0;
                    this.pageSub = 0;
                    this.lastKey = 0;
                    this.title = null;
                    this.messages = null;
                    this.dialogOpen = false;
                } else {
                    if (keyCode == -5 || keyCode == 53) {
                        // Confirm does nothing while the pre-display delay is still running.
                        if (this.delay > 0) {

                        } else {
                            // The first press finishes the current page's reveal at once by
                            // jumping to the last row at full width.
                            if (this.pageOffset < 176) {
                                this.pageSub = difficulty - 1;
                                this.pageOffset = 176;
                            } else if (this.lastKey < this.lineCount - 2) {
                                this.lastKey += 2;
                                this.firstLine += difficulty;
                                if (!this.hasFace) {
                                    this.pageOffset = 0;
                                } else {
                                    // With a portrait, the new page's first row starts already 80
                                    // px revealed, so it finishes in 6 frames instead of 11.
                                    this.pageOffset = 80;
                                }
                                this.pageSub = 0;
                            } else {
                                this.goodsList = null;
                                this.firstLine = 0;
                                this.pageOffset = 0;
                                this.pageSub = 0;
                                this.lastKey = 0;
                                this.title = nextLine();
                                if (this.title == null) {
                                    this.dialogOpen = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // 播放对话
    public void queueDialogGroup(int group) {
        // Appends every line of the group after anything still queued, then loads the first one as
        // title.
        for (int i = 0; i < dialogues[group].length; i++) {
            queueText(dialogues[group][i]);
        }
        this.title = nextLine();
        this.dialogOpen = true;
    }


    public void startDialog(int index) {
        // Shows a single tip entry, which goes through the same "~" format parsing in nextLine.
        queueText(tipTexts[index]);
        this.title = nextLine();
        this.dialogOpen = true;
    }

    /**
     * Checks run in order, so a pending action always sets canvas.state to 4, even when other
     * conditions would also report busy. Idle is reported only with no pending action, bonusLimit
     * from 7 to 18, no open dialogue and day2 of at least 37.
     */
    public boolean isBusy() {
        if (actionPending) {
            canvas.state = 4;
            return true;
        }
        if (bonusLimit >= 19 || bonusLimit < 7) {
            return true;
        }

        if (this.dialogOpen) { // 对话展开
            return true;
        }

        if (this.day2 >= 37) {
            return false;
        } else {
            return true;
        }
    }


    // 更新鸡的状态


    int frameCounter; // 计数器19
    /**
     * Rows are chickens. Columns: [0] must be positive to update, [1] countdown, [2] production
     * counter, [3] product waiting, [4] and [6] set on warnings, [5] remaining value sent to the
     * canvas. chickenStats [0] and [1] give the nest position, [2] a state value, [3] a per-call
     * counter.
     */
    int[][] chickenState = new int[5][7];
    int[][] chickenStats = new int[5][5];
    int[][] chickenNest = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    int[] chickenTimers = {0, 0, 0, 0, 0}; // 计时器
    AnimatedSprite[] sprites;


    /**
     * Runs on every call for a live chicken but does its work only when frameCounter is 19, and
     * then only on every second such call because the timer must exceed 1 before it resets. A
     * state value of 4 in chickenStats[i3][2] freezes the cycle while the timer keeps growing.
     */
    public void updateChicken(int i3) {
        this.chickenStats[i3][3]++;
        if (this.frameCounter == 19) {
            int[] chickenTimers = this.chickenTimers;
            int n = i3;
            chickenTimers[n] = chickenTimers[n] + 1;
            if (this.chickenTimers[i3] > 1) {
                if (this.chickenStats[i3][2] != 4) {
                    this.chickenTimers[i3] = 0;
                    // While no egg is waiting, the counter rises each tick: above 10 it sets state
                    // 3, and above 12 it lays an egg 8 px above the hen, marks it waiting and
                    // restarts.
                    if (this.chickenState[i3][3] == 0) {
                        chickenState[i3][2]++;
                        if (chickenState[i3][2] > 10) {
                            chickenStats[i3][2] = 3;
                            if (chickenState[i3][2] > 12) {
                                addMail("母鸡产蛋一颗！", 0, 0);
                                chickenStats[i3][2] = 0;
                                chickenState[i3][3] = 1;
                                chickenNest[i3][0] = chickenStats[i3][0];
                                chickenNest[i3][1] = chickenStats[i3][1] - 8;
                                chickenState[i3][2] = 0;
                            }
                        }
                    }

                    // 更新显示
                    canvas.updateAnimalStatus(i3, chickenState[i3][5]);

                    // Records the 1-based index of a chicken whose countdown has run out.
                    if (chickenState[i3][1] <= 0) {
                        cropCursor = i3 + 1;
                    }

                    // Column 1 must count down to 0 before column 5 starts falling, one step per
                    // tick after that.
                    if (chickenState[i3][1] > 0) {
                        chickenState[i3][1]--;
                        return;
                    } else {
                        // Warnings fire when column 5 equals 100, 50 or 30, checked before the
                        // decrement; for example 100 warns and becomes 99. At 30, actionPending
                        // makes isBusy stop all animal updates.
                        if (chickenState[i3][5] == 100) {
                            chickenState[i3][4] = 3;
                            chickenState[i3][6] = 40;
                            addMail(texts[7], 0, 0);
                        }
                        if (chickenState[i3][5] == 50) {
                            chickenState[i3][4] = 3;
                            chickenState[i3][6] = 80;
                            addMail(texts[8], 0, 0);
                        }
                        if (chickenState[i3][5] == 30) {
                            chickenState[i3][4] = 3;
                            chickenState[i3][6] = 150;
                            texts[30] = texts[9];
                            actionPending = true;
                            dialogCode = 30;
                            addMail(texts[9], 0, 0);
                        }
                        chickenState[i3][5]--;

                        // At 0 the chicken is removed, but only when slots[6] is 0; otherwise it
                        // stays at 0 and updateAnimals skips it from then on.
                        if (chickenState[i3][5] == 0) {
                            if (slots[6] == 0) {
                                sprites[i3] = null;
                                canvas.setAnimalState(i3, 1);
                                addMail(texts[10], 2, 0);
                            }
                        }
                    }
                }
            }
        }
    }

    // 更新羊的状态
    int counter;


    /**
     * Same column layout as chickenState, for three sheep.
     */
    int[][] sheepState = new int[3][7];
    int[][] sheepStats = new int[3][5];
    int[][] sheepNest = {{0, 0}, {0, 0}, {0, 0}};
    /**
     * Has four entries though only three sheep exist; only indices 0 to 2 are used.
     */
    int[] animalTimers = {0, 0, 0, 0}; // 计时器
    AnimatedSprite[] animalSprites;


    /**
     * Same cycle as updateChicken, but a sheepStats[index][2] value of 2 freezes it. The canvas
     * indices are offset by 8, and the 50 warning uses mail type 1.
     */
    public void updateSheep(int index) {
        // 羊的更新逻辑
        sheepStats[index][3]++;
        if (frameCounter == 19) {
            int[] animalTimers = this.animalTimers;
            int n = index;
            animalTimers[n] = animalTimers[n] + 1;
            if (this.animalTimers[index] > 1) {
                if (this.sheepStats[index][2] != 2) {
                    this.animalTimers[index] = 0;
                    if (this.sheepState[index][3] == 0) {
                        sheepState[index][2]++;
                        if (sheepState[index][2] > 10) {
                            sheepStats[index][2] = 3;
                            if (sheepState[index][2] > 12) {
                                addMail("羊产下羊毛一卷！", 0, 0);
                                sheepStats[index][2] = 0;
                                sheepState[index][3] = 1;
                                sheepNest[index][0] = sheepStats[index][0];
                                sheepNest[index][1] = sheepStats[index][1] - 8;
                                sheepState[index][2] = 0;
                            }
                        }
                    }

                    // 更新显示
                    canvas.updateAnimalStatus(index + 8, sheepState[index][5]);

                    if (sheepState[index][1] <= 0) {
                        counter = index + 1;
                    }

                    if (sheepState[index][1] > 0) {
                        sheepState[index][1]--;
                        return;
                    } else {
                        if (sheepState[index][5] == 100) {
                            sheepState[index][4] = 3;
                            sheepState[index][6] = 40;
                            addMail(texts[40], 0, 0);
                        }
                        if (sheepState[index][5] == 50) {
                            sheepState[index][4] = 3;
                            sheepState[index][6] = 80;
                            addMail(texts[8], 1, 0);
                        }
                        if (sheepState[index][5] == 30) {
                            sheepState[index][4] = 3;
                            sheepState[index][6] = 150;
                            texts[30] = texts[42];
                            actionPending = true;
                            dialogCode = 30;
                            addMail(texts[42], 0, 0);
                        }
                        sheepState[index][5]--;
                        if (sheepState[index][5] == 0 && slots[6] == 0) {
                            animalSprites[index] = null;
                            canvas.setAnimalState(index + 8, 1);
                            addMail(texts[43], 2, 0);
                        }

                    }
                }
            }

        }

    }


    // 更新奶牛的状态
    int animalCursor;
    /**
     * Same column layout as chickenState, for three cows.
     */
    int[][] animalStats = new int[3][7];
    int[][] animalCounts = new int[3][5];
    int[][] animalPositions = {{0, 0}, {0, 0}, {0, 0}};
    int[] animalFlags = {0, 0, 0, 0};
    AnimatedSprite[] cowSprites;


    /**
     * Same cycle as updateChicken, but an animalCounts[index][2] value of 2 freezes it, and the
     * canvas indices are offset by 5.
     */
    public void updateCow(int index) {
        animalCounts[index][3]++;
        if (frameCounter == 19) {
            int[] animalflags = this.animalFlags;
            int n = index;
            animalflags[n] = animalflags[n] + 1;
            if (this.animalFlags[index] > 1) {
                if (this.animalCounts[index][2] != 2) {
                    this.animalFlags[index] = 0;
                    if (this.animalStats[index][3] == 0) {
                        animalStats[index][2]++;
                        if (animalStats[index][2] > 10) {
                            animalCounts[index][2] = 3;
                            if (animalStats[index][2] > 12) {
                                addMail("奶牛产下牛奶一桶！", 0, 0);
                                animalCounts[index][2] = 0;
                                animalStats[index][3] = 1;
                                animalPositions[index][0] = animalCounts[index][0];
                                animalPositions[index][1] = animalCounts[index][1] - 8;
                                animalStats[index][2] = 0;
                            }
                        }
                    }

                    // 更新显示
                    canvas.updateAnimalStatus(index + 5, animalStats[index][5]);

                    if (animalStats[index][1] <= 0) {
                        animalCursor = index + 1;
                    }

                    if (animalStats[index][1] > 0) {
                        animalStats[index][1]--;
                        return;
                    } else {
                        if (animalStats[index][5] == 100) {
                            animalStats[index][4] = 3;
                            animalStats[index][6] = 40;
                            addMail(texts[53], 0, 0);
                        }
                        if (animalStats[index][5] == 50) {
                            animalStats[index][4] = 3;
                            animalStats[index][6] = 80;
                            addMail(texts[8], 0, 0);
                        }
                        if (animalStats[index][5] == 30) {
                            animalStats[index][4] = 3;
                            animalStats[index][6] = 150;
                            texts[30] = texts[55];
                            actionPending = true;
                            dialogCode = 30;
                            addMail(texts[55], 0, 0);
                        }

                        animalStats[index][5]--;
                        if (animalStats[index][5] == 0) {
                            if (slots[6] == 0) {
                                cowSprites[index] = null;
                                canvas.setAnimalState(index + 5, 1);
                                addMail(texts[56], 2, 0);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Does nothing while isBusy is true. Each animal needs a positive flag, a remaining value
     * above 0 and a non-null sprite, so the sprite arrays must exist before this runs.
     */
    public void updateAnimals() {

        if (!this.isBusy()) {
            // 1. 更新鸡的状态
            for (int i8 = 0; i8 < this.chickenState.length; i8++) {
                if (chickenState[i8][0] > 0 && chickenState[i8][5] > 0 && sprites[i8] != null) {
                    updateChicken(i8);
                }

            }
            // 2. 更新羊的状态
            for (int i8 = 0; i8 < this.sheepState.length; i8++) {
                if (sheepState[i8][0] > 0 && sheepState[i8][5] > 0 && animalSprites[i8] != null) {
                    updateSheep(i8);
                }
            }

            // 3. 更新奶牛的状态
            for (int i8 = 0; i8 < this.animalStats.length; i8++) {
                if (animalStats[i8][0] > 0 && animalStats[i8][5] > 0 && cowSprites[i8] != null) {
                    updateCow(i8);
                }
            }
        }
    }

    public void drawConfirmBox(Graphics g) {
        g.setColor(40, 125, 106);
        // A 120x170 panel with two nested borders; anchor 36 is BOTTOM|LEFT and anchor 40 is
        // BOTTOM|RIGHT for the two soft-key labels.
        g.fillRect(28, 34, 120, 170);
        g.setColor(211, 108, 6);
        g.drawRect(28, 34, 120, 170);
        g.setColor(134, 53, 0);
        g.drawRect(29, 35, 118, 168); // inner border
        g.setColor(0xE9E226);
        g.drawString("确定", 31, 201, 36); // lower left
        g.drawString("返回", 145, 201, 40); // lower right
        // Lists every shop item centred at x 88, one line height plus 1 apart, with the cursor row
        // in red.
        for (int i = 0; i < shopItems.length; i++) {
            if (machineCursor == i) {
                g.setColor(0xFF0000);

            } else {
                g.setColor(0xFFFFFF);
            }
            g.drawString(shopItems[i], 88, 47 + (Fonts.lineHeight + 1) * i, 17);
        }
    }

    /**
     * Moving up from the top row wraps to the last item.
     */
    public void moveCursorUp() {
        if (this.machineCursor > 0) {
            this.machineCursor--;
        } else {
            this.machineCursor = shopItems.length - 1;
        }
    }

    /**
     * Moving down from the last item wraps to the top.
     */
    public void moveCursorDown() {
        if (machineCursor < shopItems.length - 1) {
            this.machineCursor++;
        } else {
            this.machineCursor = 0;
        }
    }

    /**
     * Compares the item's count with its paired slot, offset by slots.length / 2 - 1. For example,
     * with 12 slots cursor 2 pairs with slot 7, and the item is available only when the two
     * differ.
     */
    public boolean isSelectionAvailable() {
        int i;
        if (slots[machineCursor] != slots[(machineCursor + (slots.length / 2)) - 1]) {
            i = 1;
        } else {
            i = 0;
        }
        if (i != 0) {
            return true;
        }
        return false;
    }


    public void confirmSelection() {
        // Items 0 and 4 always proceed and have their count zeroed first. Others need
        // isSelectionAvailable, or else they raise dialog 71 through actionPending.
        boolean z = (machineCursor == 0 || machineCursor == 4);
        if (!z) {
            if (!isSelectionAvailable()) {
                actionPending = true;
                dialogCode = 71;
                return;
            }
        } else {
            slots[machineCursor] = 0;
        }
        TaskDialog dialog = new TaskDialog();
        GameScreens.dialogs.show(dialog);
    }

    /**
     * Adds cost to the selected item's count and sets changed. Item 0 also adds 5000 to the
     * second-to-last slot and to money2; item 4 bumps the last slot and sets items 43 to 45 to
     * state 3. saveData runs last, after all slots are updated.
     */
    public void applyPurchase(int cost) {
        changed = true;
        slots[machineCursor] += cost;
        switch (machineCursor) {
            case 0:
                slots[slots.length - 2] += 5000;
                money2 += 5000;
                break;
            case 4:
                slots[slots.length - 1]++;
                canvas.setItemState(43, 3);
                canvas.setItemState(44, 3);
                canvas.setItemState(45, 3);
                break;
        }
        saveData(2);
    }

    /**
     * Plain field holder with a label, quantity, importance flag, key, index and level; no shown
     * code creates or reads it.
     */
    class MailEntry {


        String label;
        int quantity;
        int important;
        int key;
        int index;
        int level;
    }

}
