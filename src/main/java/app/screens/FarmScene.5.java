package app.screens;

import J2ME.Screen;
import entity.Player;
import graphics.Sprite;

/**
 * Farm menu screen. performAction runs the chosen menu entry and keeps several small parallel
 * tables: per-slot flags and the current/previous choice rows.
 */
public class FarmScene implements Screen {

    int stage = 1;

    private int menuFrame = 0;

    Farm world;

    int cursorX;

    int animFrame;

    int animTicks;

    int gridIndex = 0;

    int cowCount;

    public int actionCode2 = 0;

    Player player;

    private boolean active2;

    int dragState = 1;

    /**
     * Case 2 reads index 1 and case 3 reads index 3 (cursorX + 3 with cursorX reset to 0).
     */
    String[] menuLabels = {"\u4fdd\u5b58", "\u7761\u89c9", "\u8363\u8a89\u67dc", "\u5b58\u5165", "\u53d6出"};

    int action;
    int[] buffState = {0, 0, 0, 0};
    /**
     * lastSelection, pendingAction and focusIndex pick the slot for actions 1, 45 and 49. All
     * three start at -1.
     */
    public int lastSelection = -1;
    /**
     * In eventTable, cellTable and cropTableB/C/D, index 8 holds the current choice and index 11
     * the one before it. Cases 17, 18, 19, 32 and 33 update them.
     */
    int[] eventTable = {5, 14, 4, 6, 14, 15, 0, 0, 1, 0, 0, -1};
    int[] choiceTableA = {2, 0, 1, 3};
    int[] choiceTableB = {3, 0, 1, 2};
    Sprite btnPrev;
    int[] cellTable = {6, 6, 6, 11, 5, 6, 0, 0, 0, 0, 0, -1};
    int[] cropTableB = {7, 15, 6, 8, 15, 16, 0, 0, 1, 1, 0, -1};
    int[] cropTableC = {23, 16, 19, 23, 16, 17, 0, 0, 1, 0, 0, -1};
    int[] cropTableD = {15, 20, 14, 15, 20, 25, 0, 0, 1, 0, 0, -1};
    /**
     * One state per action 36–44, indexed by action - 36. 0 is idle, 1 is in progress and 2 is
     * ready to collect.
     */
    int[] chickFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int focusIndex = -1;
    int[] bankCounts = {0, 0, 0, 0};
    public int pendingAction = -1;
    int[] coinsCounts = {0, 0, 0, 0};
    int helpIndex, helpPage2;

    /**
     * Runs the pending menu action only when actionCode matches the armed actionCode2 and an
     * action is set. Paths that break reach the reset at the end. Paths that return keep the menu
     * open with the action still pending.
     */
    public void performAction(int actionCode) {
        // This early return skips the reset below, so actionCode2, action and the menu state stay
        // as they were.
        if (this.actionCode2 != actionCode || this.action <= 0) {
            return;
        }
        // 只处理确认键（5）
        if (actionCode == 5) {
            // At night these six actions are refused. The return skips the reset, so the menu
            // stays open on the same action.
            if (isNight() && (this.action == 12 || this.action == 15 || this.action == 24 || this.action == 31 || this.action == 23 || this.action == 34)) {
                Game.GameMain.status.showMessage = true;
                Game.GameMain.status.messageId = 15;
                return;
            }
            switch (this.action) {
                case 1:
                    // 前5格拾取鸡蛋，其后的格子添加饲料
                    if (this.lastSelection < 5) {
                        if (this.player.stamina < 5) {
                            Game.GameMain.status.showMessage = true;
                            Game.GameMain.status.messageId = 65;
                            break;
                        }
                        this.world.chickenStats[this.lastSelection][3] = 0;
                        Game.GameMain.status.showToast = true;
                        Game.GameMain.status.toastText = "成功拾取鸡蛋！";
                        this.player.consumeStamina(5);
                        this.player.addItem(0, 1);
                        break;
                    }
                    if (this.world.chickenStats[this.lastSelection - 5][1] > 0) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 6;
                        break;
                    }
                    if (this.world.chickenSlots[this.lastSelection - 5] == null) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 36;
                        break;
                    }
                    // The row returned by findFreeRow is both the inventory slot removed and the
                    // base of the feed duration. Zero or less means there is nothing to feed with.
                    // This check comes before the stamina check, so missing feed is reported
                    // first.
                    if (findFreeRow(0) <= 0) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 16;
                        break;
                    }
                    if (this.player.stamina < 5) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 65;
                        break;
                    }
                    this.player.removeItem(0, findFreeRow(0), 1);
                    // Columns 4, 5 and 6 are set together with the duration in column 1. While
                    // column 1 is above zero, the earlier check refuses another feeding with
                    // message 6.
                    this.world.chickenStats[this.lastSelection - 5][4] = 2;
                    this.world.chickenStats[this.lastSelection - 5][5] = 100;
                    this.world.chickenStats[this.lastSelection - 5][6] = 40;
                    // The duration is 200 per row above 19. For example, row 21 gives 400.
                    this.world.chickenStats[this.lastSelection - 5][1] = 200 * (findFreeRow(0) - 19);
                    Game.GameMain.status.showToast = true;
                    Game.GameMain.status.toastText = "成功添加饲料！";
                    this.player.consumeStamina(5);
                    // The check is exact, so progress only moves from 33 to 34 once.
                    if (Game.GameMain.status.progress == 33) {
                        Game.GameMain.status.progressChanged = true;
                        Game.GameMain.status.progress++;
                    }
                    break;
                case 2:
                    this.dragState = 1;
                    Game.GameMain.status.showToast = true;
                    // dragState is forced to 1 first, so this toast always shows menuLabels[1].
                    Game.GameMain.status.toastText = this.menuLabels[this.dragState];
                    setState(3);
                    break;
                case 3:
                    this.cursorX = 0;
                    setState(4);
                    Game.GameMain.status.showToast = true;
                    Game.GameMain.status.toastText = this.menuLabels[this.cursorX + 3];
                    break;
                case 4:
                    // cursorIndex is shifted down by one, so cursorIndex 1 selects gridIndex 0.
                    this.gridIndex = Game.GameMain.status.cursorIndex - 1;
                    setState(7);
                    break;
                case 5:
                    // Entering a stage resets menuFrame, animTicks and animFrame, sets slideY to
                    // 380, sets active2 and picks the stage. The same group recurs in cases 6, 9,
                    // 12, 13, 16, 23, 31, 34, 35 and 47.
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    Game.GameMain.status.slideY = 380;
                    this.player.mode = 4;
                    this.active2 = true;
                    this.animFrame = 0;
                    this.stage = 2;
                    break;
                case 6:
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    Game.GameMain.status.slideY = 380;
                    this.active2 = true;
                    this.animFrame = 0;
                    this.stage = 1;
                    this.player.mode = 4;
                    break;
                case 7:
                    setState(20);
                    this.helpIndex = 1;
                    this.helpPage2 = this.helpIndex;
                    this.player.mode = 4;
                    break;
                case 8:
                    setState(20);
                    this.helpIndex = 0;
                    this.helpPage2 = this.helpIndex;
                    this.player.mode = 4;
                    break;
                case 9:
                    if (Game.GameMain.status.progress < 65) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 23;
                        break;
                    }
                    if (this.world.eventFlags[10] == 0) {
                        Dialog dialog = new Dialog();
                        // eventId is set before the dialog is pushed. The stage-6 scene opens only
                        // once eventFlags[10] is nonzero.
                        this.world.eventId = 10;
                        Game.GameMain.screens.push(dialog);
                        break;
                    }
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    Game.GameMain.status.slideY = 380;
                    this.player.mode = 4;
                    this.active2 = true;
                    this.animFrame = 0;
                    this.stage = 6;
                    break;
                case 10:
                    setState(20);
                    this.helpIndex = 2;
                    this.helpPage2 = this.helpIndex;
                    this.player.mode = 4;
                    break;
                case 11:
                    if (Game.GameMain.status.progress < 31) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 22;
                        break;
                    }
                    setState(20);
                    this.helpIndex = 1;
                    this.helpPage2 = this.helpIndex;
                    this.player.mode = 4;
                    break;
                case 12:
                    if (Game.GameMain.status.progress == 94) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 63;
                        return;
                    }
                    // These exact-progress checks must come before the < 60 gate, because 73, 79
                    // and 90 are above 60 and would otherwise pass it. They return instead of
                    // breaking, so the menu stays open.
                    if (Game.GameMain.status.progress == 73) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 49;
                        return;
                    }
                    if (Game.GameMain.status.progress == 79) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 50;
                        return;
                    }
                    if (Game.GameMain.status.progress == 90) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 62;
                        return;
                    }
                    if (Game.GameMain.status.progress < 60) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 23;
                        break;
                    }
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    Game.GameMain.status.slideY = 380;
                    this.player.mode = 4;
                    this.active2 = true;
                    this.animFrame = 0;
                    this.stage = 5;
                    break;
                case 13:
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    Game.GameMain.status.slideY = 380;
                    this.player.mode = 4;
                    this.active2 = true;
                    this.animFrame = 0;
                    this.stage = 3;
                    break;
                case 14:
                    setState(9);
                    this.player.mode = 4;
                    break;
                case 15:
                    if (Game.GameMain.status.progress < 52) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 23;
                        break;
                    }
                    // sceneSwitch and enterScene(1) are set up before switchState(8) runs.
                    Game.GameMain.status.sceneSwitch = true;
                    this.world.enterScene(1);
                    Game.GameMain.switchState(8);
                    break;
                case 16:
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    Game.GameMain.status.slideY = 380;
                    this.player.mode = 4;
                    this.active2 = true;
                    this.animFrame = 0;
                    this.stage = 1;
                    break;
                case 17:
                    // Save the current choice to index 11 before overwriting index 8.
                    // mapDirection() must give 0–3 to index the four-entry choiceTableA. For
                    // example, 0 selects 2 and 3 selects 3.
                    this.eventTable[11] = this.eventTable[8];
                    int level = mapDirection();
                    this.eventTable[8] = this.choiceTableA[level];
                    setState(10);
                    this.player.mode = 4;
                    break;
                case 18:
                    // Progress 29 is tested first, so at that point a finished commission is not
                    // paid out.
                    if (Game.GameMain.status.progress == 29) {
                        loadStage2(17);
                        break;
                    } else if (Game.GameMain.status.commissionDone) {
                        this.btnPrev.setFrame(1);
                        loadStage2(31);
                        // The 100 gold and the btnPrev frame change happen only in this branch.
                        Game.GameMain.status.gold += 100;
                        Game.GameMain.status.showToast = true;
                        Game.GameMain.status.toastText = "委托完成，奖励100G";
                        break;
                    } else {
                        this.cellTable[11] = this.cellTable[8];
                        this.cellTable[8] = this.choiceTableA[mapDirection()];
                        setState(11);
                        this.player.mode = 4;
                        break;
                    }
                case 19:
                    this.cropTableB[11] = this.cropTableB[8];
                    // choiceTableB holds the same four values in a different order, so 0 selects 3
                    // here rather than 2.
                    this.cropTableB[8] = this.choiceTableB[mapDirection()];
                    setState(12);
                    this.player.mode = 4;
                    break;
                case 20:
                    setState(15);
                    this.player.mode = 4;
                    break;
                case 21:
                    // As in case 12, the exact values are tested before the < 47 gate, which they
                    // would pass.
                    if (Game.GameMain.status.progress == 79) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 51;
                        return;
                    } else if (Game.GameMain.status.progress == 90) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 62;
                        return;
                    } else if (Game.GameMain.status.progress < 47) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 23;
                        break;
                    } else {
                        setState(20);
                        this.helpIndex = 3;
                        this.helpPage2 = this.helpIndex;
                        this.player.mode = 4;
                        break;
                    }
                case 22:
                    setState(20);
                    this.helpIndex = 1;
                    this.helpPage2 = this.helpIndex;
                    this.player.mode = 4;
                    break;
                case 23:
                    if (Game.GameMain.status.progress < 56) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 23;
                        break;
                    } else {
                        this.menuFrame = 0;
                        this.animTicks = 0;
                        Game.GameMain.status.slideY = 380;
                        this.player.mode = 4;
                        this.active2 = true;
                        this.animFrame = 0;
                        this.stage = 8;
                        break;
                    }
                case 24:
                    // Unlike the other stage cases, this one leaves slideY unchanged.
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    this.active2 = true;
                    this.animFrame = 0;
                    this.stage = 7;
                    this.player.mode = 4;
                    break;
                case 25:
                    if (Game.GameMain.status.progress == 94) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 63;
                        return;
                    } else if (Game.GameMain.status.progress == 73) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 49;
                        return;
                    } else if (Game.GameMain.status.progress == 79) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 50;
                        return;
                    } else if (Game.GameMain.status.progress < 60) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 23;
                        break;
                    } else {
                        setState(20);
                        this.helpIndex = 4;
                        this.helpPage2 = this.helpIndex;
                        this.player.mode = 4;
                        break;
                    }
                case 26:
                    setState(20);
                    this.helpIndex = 1;
                    this.helpPage2 = this.helpIndex;
                    this.player.mode = 4;
                    break;
                case 27:
                    setState(16);
                    this.player.mode = 4;
                    break;
                case 28:
                    setState(17);
                    this.player.mode = 4;
                    break;
                case 29:
                    setState(18);
                    this.player.mode = 4;
                    break;
                case 30:
                    if (this.buffState[2] == 1) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 28;
                        break;
                    } else if (this.player.getItemCount(0, 0) == 0) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 27;
                        break;
                    } else if (countBusyWorkers() >= chickenCapacity()) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 29;
                        break;
                    } else {
                        this.player.removeItem(0, 0, 1);
                        // buffState[2] acts as a one-shot flag. While it is 1, further attempts
                        // get message 28, and nothing in this method clears it.
                        this.buffState[2] = 1;
                        break;
                    }
                case 31:
                    if (Game.GameMain.status.progress < 82) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 23;
                        break;
                    } else {
                        this.menuFrame = 0;
                        this.animTicks = 0;
                        Game.GameMain.status.slideY = 380;
                        this.player.mode = 4;
                        this.active2 = true;
                        this.animFrame = 0;
                        this.stage = 11;
                        break;
                    }
                case 32:
                    this.cropTableC[11] = this.cropTableC[8];
                    this.cropTableC[8] = this.choiceTableA[mapDirection()];
                    Game.GameMain.status.startEvent(randomInt(7));
                    break;
                case 33:
                    this.cropTableD[11] = this.cropTableD[8];
                    this.cropTableD[8] = this.choiceTableA[mapDirection()];
                    // The +7 offset starts this range where case 32's randomInt(7) range ends, as
                    // long as randomInt(n) stays below n.
                    Game.GameMain.status.startEvent(randomInt(6) + 7);
                    break;
                case 34:
                    // animalKind is set before the stage changes, in the same way as case 47,
                    // which sets 1.
                    this.player.animalKind = 0;
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    Game.GameMain.status.slideY = 380;
                    this.player.mode = 4;
                    this.active2 = true;
                    this.animFrame = 0;
                    this.stage = 9;
                    break;
                case 35:
                    this.player.animalKind = 0;
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    Game.GameMain.status.slideY = 380;
                    this.player.mode = 4;
                    this.active2 = true;
                    this.animFrame = 0;
                    this.stage = 10;
                    break;
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                    // 38、41、44 额外消耗前一格的物品
                    if (this.chickFlags[this.action - 36] == 2) {
                        this.chickFlags[this.action - 36] = 0;
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 37;
                        // Collecting resets the slot to idle and pays item i + 1 + i/3. For
                        // example, 36 pays slot 1, 38 pays slot 3 and 44 pays slot 11.
                        this.player.addItem((this.action - 36) + 1 + ((this.action - 36) / 3), 1);
                        break;
                    } else if (this.chickFlags[this.action - 36] == 1) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 38;
                        break;
                    } else if (this.chickFlags[this.action - 36] == 0) {
                        // The ingredient slot is i + i/3, which skips every fourth slot: i 0–2
                        // read 0–2, i 3–5 read 4–6, and i 6–8 read 8–10.
                        if (this.player.getItemCount(0, (this.action - 36) + ((this.action - 36) / 3)) <= 0) {
                            Game.GameMain.status.showMessage = true;
                            Game.GameMain.status.messageId = 39;
                            break;
                        } else if (((this.action == 38) || (this.action == 41) || (this.action == 44)) && (this.player.getItemCount(0, (this.action - 36) + ((this.action - 36) / 3) - 1) <= 0)) {
                            Game.GameMain.status.showMessage = true;
                            Game.GameMain.status.messageId = 39;
                            break;
                        } else if (this.player.stamina < 5) {
                            Game.GameMain.status.showMessage = true;
                            Game.GameMain.status.messageId = 65;
                            break;
                        } else {
                            // Both ingredients and the stamina are checked before anything is
                            // taken, so a refused attempt costs nothing.
                            this.player.consumeStamina(5);
                            this.player.removeItem(0, (this.action - 36) + ((this.action - 36) / 3), 1);
                            if ((this.action == 38) || (this.action == 41) || (this.action == 44)) {
                                this.player.removeItem(0, (this.action - 36) + ((this.action - 36) / 3) - 1, 1);
                            }
                            this.chickFlags[this.action - 36] = 1;
                            break;
                        }
                    }
                    break;
                case 45:
                    // 前3格拾取羊毛，其后的格子添加饲料
                    if (this.pendingAction < 3) {
                        if (this.player.stamina < 5) {
                            Game.GameMain.status.showMessage = true;
                            Game.GameMain.status.messageId = 65;
                            break;
                        } else {
                            this.world.sheepStats[this.pendingAction][3] = 0;
                            Game.GameMain.status.showToast = true;
                            Game.GameMain.status.toastText = "成功拾取羊毛！";
                            this.player.consumeStamina(5);
                            this.player.addItem(8, 1);
                            break;
                        }
                    } else if (this.world.sheepStats[this.pendingAction - 3][1] > 0) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 6;
                        break;
                    } else if (this.world.sheepSlots[this.pendingAction - 3] == null) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 44;
                        break;
                    } else {
                        int feed = findFreeRow(2);
                        // Same order as the chicken branch: feed first, then stamina.
                        if (feed <= 0) {
                            Game.GameMain.status.showMessage = true;
                            Game.GameMain.status.messageId = 16;
                            break;
                        } else if (this.player.stamina < 5) {
                            Game.GameMain.status.showMessage = true;
                            Game.GameMain.status.messageId = 65;
                            break;
                        } else {
                            this.player.removeItem(0, findFreeRow(2), 1);
                            this.world.sheepStats[this.pendingAction - 3][4] = 2;
                            this.world.sheepStats[this.pendingAction - 3][5] = 100;
                            this.world.sheepStats[this.pendingAction - 3][6] = 40;
                            // (row - 25) * 200. For example, row 27 gives 400.
                            this.world.sheepStats[this.pendingAction - 3][1] = (findFreeRow(2) - 25) * 200;
                            Game.GameMain.status.showToast = true;
                            Game.GameMain.status.toastText = "成功添加饲料！";
                            this.player.consumeStamina(5);
                            break;
                        }
                    }
                case 46:
                    if (this.coinsCounts[2] == 1) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 45;
                        break;
                    } else if (countActive() <= 0) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 48;
                        break;
                    } else if (this.player.getItemCount(0, 30) == 0) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 46;
                        break;
                    } else if (countActive() >= countSheep()) {
                        // Together with the check above, this means only 0 < active < countSheep()
                        // gets through.
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 47;
                        break;
                    } else {
                        this.player.removeItem(0, 30, 1);
                        // coinsCounts[2] is used as a one-shot flag, not as a count.
                        this.coinsCounts[2] = 1;
                        break;
                    }
                case 47:
                    this.player.animalKind = 1;
                    this.menuFrame = 0;
                    this.animTicks = 0;
                    Game.GameMain.status.slideY = 380;
                    this.player.mode = 4;
                    this.active2 = true;
                    this.animFrame = 0;
                    this.stage = 3;
                    break;
                case 48:
                    this.player.mode = 4;
                    setState(19);
                    break;
                case 49:
                    // 前3格拾取牛奶，其后的格子添加饲料
                    if (this.focusIndex < 3) {
                        if (this.player.stamina < 5) {
                            Game.GameMain.status.showMessage = true;
                            Game.GameMain.status.messageId = 65;
                            break;
                        } else {
                            this.world.cowStats[this.focusIndex][3] = 0;
                            Game.GameMain.status.showToast = true;
                            Game.GameMain.status.toastText = "成功拾取牛奶！";
                            this.player.consumeStamina(5);
                            this.player.addItem(4, 1);
                            break;
                        }
                    } else if (this.world.cowStats[this.focusIndex - 3][1] > 0) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 6;
                        break;
                    } else if (this.world.cowSlots[this.focusIndex - 3] == null) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 57;
                        break;
                    } else {
                        int feed = findFreeRow(1);
                        // Same order as the chicken branch: feed first, then stamina.
                        if (feed <= 0) {
                            Game.GameMain.status.showMessage = true;
                            Game.GameMain.status.messageId = 16;
                            break;
                        } else if (this.player.stamina < 5) {
                            Game.GameMain.status.showMessage = true;
                            Game.GameMain.status.messageId = 65;
                            break;
                        } else {
                            this.player.removeItem(0, findFreeRow(1), 1);
                            this.world.cowStats[this.focusIndex - 3][4] = 2;
                            this.world.cowStats[this.focusIndex - 3][5] = 100;
                            this.world.cowStats[this.focusIndex - 3][6] = 40;
                            // (row - 22) * 200. For example, row 24 gives 400.
                            this.world.cowStats[this.focusIndex - 3][1] = (findFreeRow(1) - 22) * 200;
                            Game.GameMain.status.showToast = true;
                            Game.GameMain.status.toastText = "成功添加饲料！";
                            this.player.consumeStamina(5);
                            break;
                        }
                    }
                case 50:
                    if (this.bankCounts[2] == 1) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 58;
                        break;
                    } else if (countActiveCows() <= 0) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 61;
                        break;
                    } else if (this.player.getItemCount(0, 29) == 0) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 59;
                        break;
                    } else if (countActiveCows() >= countOccupiedSlots()) {
                        Game.GameMain.status.showMessage = true;
                        Game.GameMain.status.messageId = 60;
                        break;
                    } else {
                        this.player.removeItem(0, 29, 1);
                        // bankCounts[2] is a one-shot flag, in the same way as coinsCounts[2] in
                        // case 46.
                        this.bankCounts[2] = 1;
                        break;
                    }
                default:
                    break;
            }
        }
        // Clearing actionCode2 and action disarms the call: a repeat with the same code stops at
        // the first check until both are set again. Codes other than 5 that match also land here,
        // so they cancel the pending action without running it.
        this.actionCode2 = 0;
        Game.GameMain.status.menuOpen = false;
        Game.GameMain.status.menuIndex = 0;
        this.action = 0;
    }
}
