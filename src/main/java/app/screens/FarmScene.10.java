package app.screens;

import J2ME.Screen;
import actor.Player;
import sprite.Sprite;
import javax.microedition.lcdui.Graphics;

public class FarmScene implements Screen {

    int stage = 1;

    public int tileWidth = 32;

    public int tileHeight = 32;

    public static final int MENU_ACHIEVE = 12;

    Graphics graphics;

    Farm world;

    boolean active = true;

    public int actionCode2;

    int[] cursorOffsets = new int[] {
        0, -35, -35, -10, 35, -10, 0, 35
    };

    Player player;

    int[] neighborOffsets = new int[] {
        -1, -1, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0
    };

    int action;

    Sprite animB;

    int posX, posY;

    boolean busy2 = false;

    int animalTimer;

    /**
     * Step size in pixels per advancePath call; route entries must be multiples of it.
     */
    int maxAnimals = 4;

    /**
     * (direction, count) pairs per route for walkRoute; counts are decremented in place.
     */
    int [][] plotRewards = new int[][] {
        {1, 18, 3, 34},
        {1, 6, 2, 36, 0, 44, 3, 14},
        {1, 4, 2, 20},
        {3, 4, 1, 34, 3, 20, 1, 20}
    };

    int plotIndex;

    int nextCommand;

    boolean moving;
    
    boolean approaching = true;
    
    boolean done;
    boolean finished;

    int[] cells;

    boolean cleared;
    String statusText = "";
    
    int charIndex;

    int clearCount;
    /**
     * One row per clearCount, typed one string per call.
     */
    String[][] dayNames = new String[][] {
        {"次", "日",  "清", "晨", "..."},
        {"天", "黑",  "了", "..."}
    };

    /**
     * ARGB fill for the fade buffer; starts as opaque black.
     */
    int bgColor = 0xFF000000;
    int cursor;
    int fadeRound;

    Sprite btnLeft;

    // tile x and y of the heishishangren merchant
    int [] dialogCoords = new int[] {
        25, 24
    };

    Sprite btnRight;

    // tileX, tileY, minX, maxX, minY, maxY, offsetX, offsetY, direction, walking, timer, savedDirection
    int [] eventTable = new int[] {
        5, 14, 4, 6, 14, 15, 0, 0, 1, 0, 0, -1
    };

    // walking direction for the lanseshangren merchant, indexed by mapDirection()
    int [] choiceTableA = new int [] {
        2, 0, 1, 3
    };

    Sprite btnUp;

    Sprite btnDown;

    Sprite beilisiSprite;

    Sprite animC;

    int beilisiTimer;

    int actionCount;

    Sprite bfSprite;

    // tileX, tileY, minX, maxX, minY, maxY, offsetX, offsetY, direction, walking, timer, savedDirection
    int [] animalSlots = new int[] {
        4, 5, 4, 4, 5, 8, 0, 0, 0, 0, 0, -1
    };
    
    Sprite moliSprite;
    
    int introPhase;

    /**
     * Scrolls the view along the route animalMoves[route], maxAnimals
     * pixels per call, moving posX/posY along with it.
     *
     * @param route index into animalMoves
     * @return true when the whole route has been walked
     */
    public boolean advancePath(int route) {
        boolean complete = false;
        if (animalMoves[route][animalTimer] > 0) {
            // Route entries are used up in place, maxAnimals pixels per call, so every entry must
            // be a multiple of maxAnimals. With maxAnimals 4, an entry of 6 goes 2, -2, 2 and
            // never reaches zero. A walked route is left all zeros, so walking it again only steps
            // through the entries and then returns true.
            animalMoves[route][animalTimer] -= maxAnimals;
            // Even entries are horizontal and odd entries vertical. A positive entry scrolls the
            // camera right or down and moves the player's screen position and posX/posY the other
            // way, so they keep their map spot.
            if ((animalTimer % 2) == 0) {
                player.scrollX += maxAnimals;
                player.screenX -= maxAnimals;
                posX -= maxAnimals;
            } else {
                player.scrollY += maxAnimals;
                player.screenY -= maxAnimals;
                posY -= maxAnimals;
            }
        } else if (animalMoves[route][animalTimer] < 0) {
            animalMoves[route][animalTimer] += maxAnimals;
            if ((animalTimer % 2) == 0) {
                player.scrollX -= maxAnimals;
                player.screenX += maxAnimals;
                posX += maxAnimals;
            } else {
                player.scrollY -= maxAnimals;
                player.screenY += maxAnimals;
                posY += maxAnimals;
            }
        } else {
            // Each zero entry takes a call of its own. True comes on the call after the last
            // entry, with animalTimer already back at 0.
            animalTimer++;
            if (animalTimer > (animalMoves[route].length - 1)) {
                complete = true;
                animalTimer = 0;
            }
        }
        return complete;
    }

    /**
     * Two-phase route walker for the animB sprite.
     * Phase 1 walks the sprite below the player and lines it up with him,
     * phase 2 follows plotRewards[route] while reading the next command
     * (runCommand) for the short legs.
     *
     * @param route index into plotRewards
     * @return true when the whole route has been walked
     */
    public boolean walkRoute(int route) {
        boolean complete = false;
        if (approaching) {
            // Only routes whose first leg has direction 1 get an approach phase. animB walks down
            // 3 px per call until it is at least 30 px below the player, then sideways until its x
            // equals his. The x gap must be a multiple of 3, or it steps past and back forever.
            if (plotRewards[route][0] == 1) {
                if (posX != player.screenX) {
                    if (posY < (player.screenY + 30)) {
                        animB.setAction(1);
                        posY += 3;
                    } else {
                        if (posX < player.screenX) {
                            animB.setAction(5);
                            posX += 3;
                        } else {
                            animB.setAction(3);
                            posX -= 3;
                        }
                    }
                } else {
                    approaching = false;
                }
            } else {
                approaching = false;
            }
        } else {
            moving = true;
            // Routes are (direction, count) pairs, and nextCommand is the next pair's direction,
            // or -1 on the last pair. With length 4, plotIndex 0 reads [2] and plotIndex 2 gives
            // -1.
            if (plotIndex + 2 < plotRewards[route].length - 1) {
                nextCommand = plotRewards[route][plotIndex + 2];
            } else {
                nextCommand = -1;
            }
            switch (plotRewards[route][plotIndex]) {
                case 0:
                    // A leg with more than 10 calls left, or the last leg, pins animB 30 px from
                    // the player. A short leg with another after it lets runCommand slide animB 3
                    // px per call toward the next leg.
                    if (plotRewards[route][plotIndex + 1] > 10 || nextCommand == -1) {
                        posY = player.screenY - 30;
                        posX = player.screenX;
                        animB.setAction(7);
                    } else {
                        runCommand(route);
                    }
                    player.moveDir = 0;
                    break;
                case 1:
                    if (plotRewards[route][plotIndex + 1] > 10 || nextCommand == -1) {
                        posY = player.screenY + 30;
                        posX = player.screenX;
                        animB.setAction(1);
                    } else {
                        runCommand(route);
                    }
                    player.moveDir = 1;
                    break;
                case 2:
                    if (plotRewards[route][plotIndex + 1] > 10 || nextCommand == -1) {
                        posY = player.screenY;
                        posX = player.screenX - 30;
                        animB.setAction(3);
                    } else {
                        runCommand(route);
                    }
                    player.moveDir = 2;
                    break;
                case 3:
                    if (plotRewards[route][plotIndex + 1] > 10 || nextCommand == -1) {
                        posY = player.screenY;
                        posX = player.screenX + 30;
                        animB.setAction(5);
                    } else {
                        runCommand(route);
                    }
                    player.moveDir = 3;
                    break;
            }
            player.animate(stepPlayer(), 3);
            // Counts are used up in place, so a route runs its full length once. On a later walk
            // each pair ends after one call, since its count is already at or below zero.
            plotRewards[route][plotIndex + 1]--;
            if (plotRewards[route][plotIndex + 1] <= 0) {
                plotIndex += 2;
                if (plotIndex > plotRewards[route].length - 1) {
                    complete = true;
                    approaching = true;
                    player.moveDir = 4;
                    // Routes 0 to 2 end with animB 30 px beside the player, on his left for route
                    // 2 and his right otherwise, and set busy2. Route 3 leaves animB where the
                    // last leg put it.
                    if (route < 3) {
                        busy2 = true;
                        if (route == 2) {
                            posX = player.screenX - 30;
                            animB.setAction(4);
                        } else {
                            posX = player.screenX + 30;
                            animB.setAction(2);
                        }
                        player.faceDir = 0;
                        posY = player.screenY;
                    }
                    plotIndex = 0;
                }
            }
        }
        if (complete) {
            moving = false;
        }
        return complete;
    }

    public void runCommand(int i) {
        switch (nextCommand) {
            case 0:
                // Direction 0 here moves diagonally up and right.
                posY -= 3;
                posX += 3;
                animB.setAction(7);
                break;
            case 1:
                posY += 3;
                animB.setAction(1);
                break;
            case 2:
                posX -= 3;
                animB.setAction(3);
                break;
            case 3:
                posX += 3;
                // Only route 1 adds a downward step to direction 3.
                if (i == 1) {
                    posY += 3;
                }
                animB.setAction(5);
                break;
        }
    }

    public void drawDialog() {
        if (done) {
            graphics.setColor(0x0);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(0xffffff);
            if (cleared) {
                // One character of dayNames[clearCount] is added per call, so clearCount must be 0
                // or 1.
                if (charIndex < dayNames[clearCount].length) {
                    statusText += dayNames[clearCount][charIndex];
                    charIndex++;
                }
                // 0x14 is Graphics.TOP | Graphics.LEFT. The left edge comes from the width of the
                // full first-row text, so the text grows rightward from where that full line would
                // start when centred on the 320 px screen.
                graphics.drawString(statusText, 160 - Assets.font.stringWidth("次日清晨...")/2, 70, 0x14);
            }
        }
    }

    public void updateFade() {
        if (done) {
            if (cursor < 6) {
                if (fadeRound == 0) {
                    // 1 << 27 is 0x08000000, so only the alpha byte moves, by 8 per step. From
                    // 0xFF000000 the int sum wraps to 0x07000000. This round then climbs 0x07,
                    // 0x0F up to 0x2F before cursor 5 sets opaque black again.
                    bgColor += 1 << 27;
                    if (cursor >= 5) {
                        bgColor = 0xFF000000;
                    }
                } else {
                    // In later rounds alpha drops from 0xFF by 8 per call. At cursor 2 the typed
                    // text is cleared. At cursor 5 all fade state resets, cells is dropped and
                    // active is set again.
                    bgColor -= 1 << 27;
                    if (cursor == 2) {
                        cleared = false;
                        statusText = "";
                        charIndex = 0;
                    }
                    if (cursor == 5) {
                        done = false;
                        finished = true;
                        cursor = 0;
                        fadeRound = 0;
                        cells = null;
                        bgColor = 0xFF000000;
                        active = true;
                        return;
                    }
                }
                cursor++;
                // 76800 is 320 × 240, one ARGB value per screen pixel. The buffer is allocated on
                // the first step and filled only from the next one on.
                if (cells == null) {
                    cells = new int[76800];
                } else {
                    for (int i = 0; i < 76800; i++) {
                        cells[i] = bgColor;
                    }
                }
            } else if (cursor == 6) {
                // With cursor held at 6, fadeRound counts up to 5 one call at a time, then cursor
                // restarts at 0. Since fadeRound is then nonzero, the next pass takes the
                // fading-down branch.
                if (fadeRound < 5) {
                    fadeRound++;
                    // introPhase 1 turns the typed text on once, then moves to 3 so it is not
                    // started again.
                    if (introPhase == 1) {
                        cleared = true;
                        introPhase = 3;
                    }
                } else {
                    cursor = 0;
                }
            }
        }
    }

    /**
     * Draws the heishishangren merchant on row i and starts his talk
     * when the player faces him up close.
     */
    public void updateHeishi(int i) {
        // Drawn only on the pass whose row i equals his tile row, by day, on stage 3.
        if (stage == 3 && !isNight() && i == dialogCoords[1]) {
            if (btnLeft == null) {
                btnLeft = new Sprite("/spx/heishishangren.sprite", "/spx/heishishangren.png");
            }
            btnLeft.setAction(0);
            btnLeft.setPosition(dialogCoords[0] * tileWidth + 8 - player.scrollX, dialogCoords[1] * tileHeight - player.scrollY);
            btnLeft.paint(graphics);
            btnLeft.nextFrame();
            // Talk zone: within 20 px of the player in x, between 30 px above and 10 px below him
            // in y, and isHit must also pass.
            if ((btnLeft.getX() > player.screenX - 20) && btnLeft.getX() < player.screenX + 20) {
                if ((btnLeft.getY() > player.screenY - 30) && btnLeft.getY() < player.screenY + 10) {
                    if (isHit(player.moveDir, btnLeft.getX(), btnLeft.getY())) {
                        actionCode2 = 5;
                        action = 20;
                        player.moveDir = 4;
                        player.stop();
                    }
                }
            }
        }
    }

    public void drawZhenzhangScene() {
        // At story steps 105 to 107 this group is drawn at fixed screen positions, ignoring
        // scroll.
        if (world.storyStep == 105 || world.storyStep == 106 || world.storyStep == 107) {
            if (btnDown == null) {
                btnDown = new Sprite("/spx/zhenzhang.sprite", "/spx/zhenzhang.png");
            }
            btnDown.paintAt(graphics, 160, 105);
            btnDown.nextFrame();
            if (beilisiSprite == null) {
                beilisiSprite = new Sprite("/spx/beilisi.sprite", "/spx/beilisi.png");
            }
            beilisiSprite.paintAt(graphics, 185, 135);
            beilisiSprite.nextFrame();
            if (moliSprite == null) {
                moliSprite = new Sprite("/spx/moli.sprite", "/spx/moli.png");
            }
            moliSprite.setAction(2);
            moliSprite.paintAt(graphics, 190, 170);
            moliSprite.nextFrame();
            if (bfSprite == null) {
                bfSprite = new Sprite("/spx/kaidifuren.sprite", "/spx/kaidifuren.png");
            }
            bfSprite.setAction(0);
            bfSprite.paintAt(graphics, 130, 130);
            bfSprite.nextFrame();
            if (animB == null) {
                animB = new Sprite("/spx/mali.sprite", "/spx/mali.png");
            }
            animB.setAction(4);
            animB.paintAt(graphics, 120, 160);
            animB.nextFrame();
        }
    }

    /**
     * The lanseshangren merchant walks a rectangle during the day; running
     * into him starts his talk, or the quest script at story step 38.
     */
    public void updateLanse(int i) {
        // The pixel offset is reset on reaching ±tileHeight, so it stays strictly inside that
        // range. offsetY / tileHeight is therefore always 0, and the row test is just tileY.
        if (stage == 3 && !isNight() && i == (eventTable[1] + eventTable[7]/tileHeight)) {
            if (btnRight == null) {
                btnRight = new Sprite("/spx/lanseshangren.sprite", "/spx/lanseshangren.png");
            }
            eventTable[10]++;
            // Every 41st call he stops with even odds. Otherwise he starts walking only in state
            // 1, with no talk pending and no dialog open.
            if (eventTable[10] > 40) {
                if (randomInt(100) < 50) {
                    eventTable[9] = 0;
                } else if (getState() == 1 && actionCode2 == 0 && !world.inDialog) {
                    eventTable[9] = 1;
                }
                eventTable[10] = 0;
            }
            if (getState() == 1 && eventTable[9] == 1 && actionCode2 == 0 && !world.inDialog) {
                // He moves one pixel per call, so 32 calls per tile. The loop goes down (0) to
                // maxY, right (3) to maxX, up (2) to minY and left (1) to minX, tracing tiles x
                // 4–6, y 14–15.
                switch (eventTable[8]) {
                    case 0:
                        eventTable[7]++;
                        if (eventTable[7] >= tileHeight) {
                            eventTable[7] = 0;
                            eventTable[1]++;
                            if (eventTable[1] >= eventTable[5]) {
                                eventTable[8] = 3;
                            }
                        }
                        break;
                    case 1:
                        eventTable[6]--;
                        if (eventTable[6] <= -tileWidth) {
                            eventTable[6] = 0;
                            eventTable[0]--;
                            if (eventTable[0] <= eventTable[2]) {
                                eventTable[8] = 0;
                            }
                        }
                        break;
                    case 2:
                        eventTable[7]--;
                        if (eventTable[7] <= -tileHeight) {
                            eventTable[7] = 0;
                            eventTable[1]--;
                            if (eventTable[1] <= eventTable[4]) {
                                eventTable[8] = 1;
                            }
                        }
                        break;
                    case 3:
                        eventTable[6]++;
                        if (eventTable[6] >= tileWidth) {
                            eventTable[6] = 0;
                            eventTable[0]++;
                            if (eventTable[0] >= eventTable[3]) {
                                eventTable[8] = 2;
                            }
                        }
                        break;
                }
            }
            // Sprite actions come in pairs per direction: even standing, odd walking.
            btnRight.setAction((eventTable[8] * 2) + eventTable[9]);
            btnRight.setPosition(eventTable[0] * tileWidth + eventTable[6] - player.scrollX, eventTable[1] * tileHeight + eventTable[7] - player.scrollY);
            btnRight.paint(graphics);
            btnRight.nextFrame();
            if ((btnRight.getX() > player.screenX - 30) && btnRight.getX() < player.screenX + 30) {
                if ((btnRight.getY() > player.screenY - 30) && btnRight.getY() < player.screenY + 30) {
                    // Contact is ignored at story steps 41 and 42.
                    if (world.storyStep != 41 && world.storyStep != 42 && isHit(player.moveDir, btnRight.getX(), btnRight.getY())) {
                        if (world.storyStep == 38) {
                            world.storyStep++;
                            loadStage2(22);
                            world.inDialog = true;
                            // His walking direction is saved in [11], and he is turned according
                            // to the player's facing. For example, faceDir 2 maps to 3, and
                            // choiceTableA[3] is 3.
                            eventTable[11] = eventTable[8];
                            eventTable[8] = choiceTableA[mapDirection()];
                        } else {
                            actionCode2 = 5;
                            action = 17;
                        }
                        eventTable[9] = 0;
                        eventTable[10] = 0;
                        player.moveDir = 4;
                        player.stop();
                    }
                }
            }
            // Once no talk, dialog or event is running, the saved direction comes back and [11]
            // returns to -1, the nothing-saved marker.
            if (actionCode2 != 5 && getState() == 1 && !world.inDialog && !world.eventRunning && eventTable[11] >= 0) {
                eventTable[8] = eventTable[11];
                eventTable[11] = -1;
            }
        }
    }

    /**
     * Swaps 0 with 1 and 2 with 3; any other facing gives 0.
     */
    public int mapDirection() {
        switch (player.faceDir) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * i is a move direction, and the bounds are strict. 0: player up to 30 px below (k, l). 1: up
     * to 30 px above. 2: up to 30 px to the right. 3: up to 30 px to the left. 4 is always true,
     * so a stopped player always counts.
     */
    public boolean isHit(int i, int k, int l) {
        switch (i) {
            case 0:
                if ((player.screenY < l + 30) && (player.screenY > l)) {
                    return true;
                }
                break;
            case 1:
                if ((player.screenY > l - 30) && (player.screenY < l)) {
                    return true;
                }
                break;
            case 2:
                if ((player.screenX < k + 30) && (player.screenX > k)) {
                    return true;
                }
                break;
            case 3:
                if ((player.screenX > k - 30) && (player.screenX < k)) {
                    return true;
                }
                break;
            case 4:
                return true;
        }
        return false;
    }

    /**
     * animB and btnDown are not released here. Each released field is set to null so its lazy
     * creation loads it again on next use.
     */
    public void releaseSprites() {
        if (btnUp != null) {
            btnUp.releaseImages();
            btnUp.dispose();
            btnUp = null;
        }
        if (beilisiSprite != null) {
            beilisiSprite.releaseImages();
            beilisiSprite.dispose();
            beilisiSprite = null;
        }
        if (animC != null) {
            animC.releaseImages();
            animC.dispose();
            animC = null;
        }
        if (btnRight != null) {
            btnRight.releaseImages();
            btnRight.dispose();
            btnRight = null;
        }
        if (btnLeft != null) {
            btnLeft.releaseImages();
            btnLeft.dispose();
            btnLeft = null;
        }
        if (moliSprite != null) {
            moliSprite.releaseImages();
            moliSprite.dispose();
            moliSprite = null;
        }
        if (bfSprite != null) {
            bfSprite.releaseImages();
            bfSprite.dispose();
            bfSprite = null;
        }
    }

    public void drawHongse() {
        if (stage == 5) {
            if (btnUp == null) {
                btnUp = new Sprite("/spx/hongse.sprite", "/spx/hongse.png");
            }
            btnUp.paintAt(graphics, 179 - player.scrollX, 99 - player.scrollY);
            btnUp.nextFrame();
        }
    }

    public void updateZhenzhang() {
        if (stage == 11) {
            if (btnDown == null) {
                btnDown = new Sprite("/spx/zhenzhang.sprite", "/spx/zhenzhang.png");
            }
            btnDown.paintAt(graphics, 140 - player.scrollX, 145 - player.scrollY);
            btnDown.nextFrame();
            // No isHit check here; being in range is enough. Step 101 (when query(2, 0, 0) is 1)
            // and step 82 advance the story, and anything else opens talk 48.
            if (140 - player.scrollX > player.screenX - 30 && 140 - player.scrollX < player.screenX + 30) {
                if (145 - player.scrollY > player.screenY - 40 && 145 - player.scrollY < player.screenY + 10) {
                    if (world.storyStep == 101 && world.query(2, 0, 0) == 1) {
                        loadStage2(54);
                        world.storyStep++;
                        world.inDialog = true;
                        player.moveDir = 4;
                    } else if (world.storyStep == 82) {
                        loadStage2(45);
                        world.storyStep++;
                        world.inDialog = true;
                        player.moveDir = 4;
                    }else {
                        actionCode2 = 5;
                        action = 48;
                    }
                }
            }
            if (world.storyStep == 98 || world.storyStep == 99) {
                if (beilisiSprite == null) {
                    beilisiSprite = new Sprite("/spx/beilisi.sprite", "/spx/beilisi.png");
                }
                beilisiSprite.paintAt(graphics, 155 - player.scrollX, 165 - player.scrollY);
                beilisiSprite.nextFrame();
                if (moliSprite == null) {
                    moliSprite = new Sprite("/spx/moli.sprite", "/spx/moli.png");
                }
                moliSprite.setAction(2);
                moliSprite.paintAt(graphics, 160 - player.scrollX, 190 - player.scrollY);
                moliSprite.nextFrame();
                if (bfSprite == null) {
                    bfSprite = new Sprite("/spx/kaidifuren.sprite", "/spx/kaidifuren.png");
                }
                bfSprite.setAction(0);
                bfSprite.paintAt(graphics, 120 - player.scrollX, 170 - player.scrollY);
                bfSprite.nextFrame();
                if (animB == null) {
                    animB = new Sprite("/spx/mali.sprite", "/spx/mali.png");
                }
                animB.setAction(4);
                animB.paintAt(graphics, 120 - player.scrollX, 200 - player.scrollY);
                animB.nextFrame();
            }
        }
    }

    /**
     * Stage 9: draws beilisi and boli with random idle animations and
     * handles the player walking up to either of them.
     */
    public void updateBeilisi() {
        if (stage == 9) {
            if (beilisiSprite == null) {
                beilisiSprite = new Sprite("/spx/beilisi.sprite", "/spx/beilisi.png");
                // animC is created only here, together with beilisiSprite.
                animC = new Sprite("/spx/boli.sprite", "/spx/boli.png");
            }
            beilisiSprite.paintAt(graphics, 210 - player.scrollX, 140 - player.scrollY);
            beilisiSprite.nextFrame();
            beilisiTimer++;
            // beilisi gets a new random action every 101 calls.
            if (beilisiTimer > 100) {
                beilisiTimer = 0;
                beilisiSprite.setAction(randomInt(4));
            }
            animC.paintAt(graphics, 117 - player.scrollX, 205 - player.scrollY);
            animC.nextFrame();
            actionCount++;
            if (actionCount > 80) {
                actionCount = 0;
                animC.setAction(randomInt(1));
            }
            // boli is tested first, so when both are in range the boli talk wins.
            if (117 - player.scrollX > player.screenX - 30 && 117 - player.scrollX < player.screenX + 30
                    && 205 - player.scrollY > player.screenY - 40 && 205 - player.scrollY < player.screenY + 10) {
                actionCode2 = 5;
                action = 27;
            } else if (210 - player.scrollX > player.screenX - 30 && 210 - player.scrollX < player.screenX + 30
                    && 140 - player.scrollY > player.screenY - 40 && 140 - player.scrollY < player.screenY + 10) {
                // Step 92 moves on only when countProducing() is 9. Control and the menu are
                // switched off before the scene loads.
                if (world.storyStep == 92 && countProducing() == 9) {
                    world.controlEnabled = false;
                    world.scripted = true;
                    world.menuVisible = false;
                    loadStage2(50);
                    world.refresh();
                    world.storyStep++;
                    world.inDialog = true;
                    player.moveDir = 4;
                } else if (world.storyStep == 90) {
                    loadStage2(49);
                    world.inDialog = true;
                    world.storyStep++;
                    player.moveDir = 4;
                } else {
                    actionCode2 = 5;
                    action = 28;
                }
            }
        }
    }

    public void updateKaidifu(int i) {
        // Same row test as for the lanse merchant: the offset never reaches ±tileHeight, so this
        // is always tileY.
        if (stage == 8 && i == (animalSlots[1] + animalSlots[7] / tileHeight)) {
            if (bfSprite == null) {
                bfSprite = new Sprite("/spx/kaidifuren.sprite", "/spx/kaidifuren.png");
            }
            animalSlots[10]++;
            if (animalSlots[10] > 40) {
                // Every 41st call he stops with 20% odds, and he starts walking only after story
                // step 52.
                if (randomInt(100) < 20) {
                    animalSlots[9] = 0;
                } else if (world.storyStep > 52 && getState() == 1 && actionCode2 == 0 && !world.inDialog) {
                    animalSlots[9] = 1;
                }
                animalSlots[10] = 0;
            }
            if (getState() == 1 && animalSlots[9] == 1 && actionCode2 == 0 && !world.inDialog) {
                // He walks only vertically at tileX 4: down to maxY 8, then up to minY 5.
                switch (animalSlots[8]) {
                    case 0:
                        animalSlots[7]++;
                        if (animalSlots[7] >= tileHeight) {
                            animalSlots[7] = 0;
                            animalSlots[1]++;
                            if (animalSlots[1] >= animalSlots[5]) {
                                animalSlots[8] = 1;
                            }
                        }
                        break;
                    case 1:
                        animalSlots[7]--;
                        if (animalSlots[7] <= -tileHeight) {
                            animalSlots[7] = 0;
                            animalSlots[1]--;
                            if (animalSlots[1] <= animalSlots[4]) {
                                animalSlots[8] = 0;
                            }
                        }
                        break;
                }
            }
            bfSprite.setAction((animalSlots[8] * 2) + animalSlots[9]);
            bfSprite.setPosition(animalSlots[0] * tileWidth + animalSlots[6] - player.scrollX, animalSlots[1] * tileHeight + animalSlots[7] - player.scrollY);
            bfSprite.paint(graphics);
            bfSprite.nextFrame();
            if ((bfSprite.getX() > player.screenX - 30) && bfSprite.getX() < player.screenX + 30) {
                if ((bfSprite.getY() > player.screenY - 30) && bfSprite.getY() < player.screenY + 30) {
                    // No contact handling runs until story step 55 has passed.
                    if (world.storyStep > 55) {
                        // At step 96 with 8 or more items the method returns here in every state,
                        // so no talk starts, but the story moves on only in state 1.
                        if (world.storyStep == 96 && world.itemCount >= 8) {                          
                            if (getState() == 1) {
                                world.storyStep++;
                                loadStage2(52);
                                player.placeAt(54, 6);
                                world.refresh();
                                world.inDialog = true;
                            }
                            return;
                        }
                        // Steps 94 and 73 advance the story on contact without the isHit check.
                        if (world.storyStep == 94) {
                            world.storyStep++;
                            loadStage2(51);
                            world.inDialog = true;
                            return;
                        } else {
                            if (world.storyStep == 73) {
                                world.storyStep++;
                                loadStage2(41);
                                world.inDialog = true;
                                return;
                            }
                        }
                        // Otherwise a talk needs isHit to pass; he stops walking and his timer
                        // restarts.
                        if (isHit(player.moveDir, bfSprite.getX(), bfSprite.getY())) {
                            player.moveDir = 4;
                            player.stop();
                            actionCode2 = 5;
                            action = 29;
                            animalSlots[9] = 0;
                            animalSlots[10] = 0;
                        }
                    }
                }
            }
        }
    }
}
