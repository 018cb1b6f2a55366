package app.screens;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import actor.Player;
import sprite.Sprite;

/**
 * Farm screen with three sheep pens, an incubator and a feeder. Draw methods take a tile row n so
 * the caller can draw the map row by row and keep objects in depth order.
 */
public class FarmScene implements Screen
{
    int stage = 1;
    int currentMode = 1;
    public int tileWidth = 32;
    public int tileHeight = 32;
    private int menuFrame = 0;
    Graphics graphics;
    Farm world;
    int animTicks;
    int animFrame;
    Image[] images;
    public int actionStep;
    Player player;
    private boolean active;
    int action;
    byte[][] tileMap;
    Sprite baseSprite;
    public int selection = -1;
    Sprite extraSprite;
    int[] stateFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    int[] bankCounts = { 0, 0, 0, 0 };
    int[] cropFlags = { 0, 0, 0 };
    Image[] extraFrames;
    // sprite frame offset per walking direction
    int[] shopOrder = { 5, 0, 7, 3 };
    /**
     * Pen corners are 120 px apart on x and share y 588.
     */
    int[][] spawnPositions = { { 840, 588 }, { 960, 588 }, { 1080, 588 } };
    public int pendingAction = -1;
    Sprite[] shopButtons;
    Sprite btnShopBuy;
    boolean redrawFlag;
    Sprite btnShopSell;
    Sprite btnShopClose;
    int[] coinsPosition = { 1405, 650 };
    /**
     * [0] is incubator on, [2] its frame, [3] the hatch counter. All four are saved.
     */
    int[] coinsCounts = { 0, 0, 0, 0 };
    int[] feederPos = { 1210, 760 };
    /**
     * [0] is feeder on, [2] its frame. Only [0] is saved.
     */
    int[] feederState = { 0, 0, 0 };
    int currentEntry;
    int menuCursor;
    String[] menuLabels = { "\u6211\u7684\u519c\u573a", "\u57ce\u9547\u4e2d\u5fc3", "\u83ab\u91cc\u519c\u573a", "\u51ef\u8482\u592b\u4eba", "\u8d1d\u91cc\u65af\u5de5\u623f" };
    int[] menuModes = { 1, 3, 4, 7, 10 };
    boolean confirmed;

    /**
     * For stage 1, writes b into fixed tile columns on rows 1–2 (slots 0–2) or rows 9–10 (slots
     * 3–4) so the map matches the flag. The stored flag is updated on every stage. The cast keeps
     * only the low 8 bits of i.
     */
    public void setSlotFlag(final int n, final int i) {
        final byte b = (byte)i;
        switch (n) {
            case 0: {
                if (this.stage == 1) {
                    for (int j = 35; j < 39; ++j) {
                        this.tileMap[j][1] = b;
                        this.tileMap[j][2] = b;
                    }
                }
                this.world.slotFlags[n][0] = b;
                break;
            }
            case 1: {
                if (this.stage == 1) {
                    for (int k = 39; k < 43; ++k) {
                        this.tileMap[k][1] = b;
                        this.tileMap[k][2] = b;
                    }
                }
                this.world.slotFlags[n][0] = b;
                break;
            }
            case 2: {
                if (this.stage == 1) {
                    for (int l = 43; l < 46; ++l) {
                        this.tileMap[l][1] = b;
                        this.tileMap[l][2] = b;
                    }
                }
                this.world.slotFlags[n][0] = b;
                break;
            }
            case 3: {
                if (this.stage == 1) {
                    for (int n2 = 35; n2 < 39; ++n2) {
                        this.tileMap[n2][9] = b;
                        this.tileMap[n2][10] = b;
                    }
                    // When set, tiles [36][10] and [37][10] get 22 instead of the flag value.
                    // Clearing sets them to 0.
                    if (b != 0) {
                        final byte[] array = this.tileMap[36];
                        final int n3 = 10;
                        this.tileMap[37][n3] = array[n3] = 22;
                    }
                    else {
                        final byte[] array2 = this.tileMap[36];
                        final int n4 = 10;
                        this.tileMap[37][n4] = array2[n4] = 0;
                    }
                }
                this.bankCounts[0] = b;
                break;
            }
            case 4: {
                if (this.stage == 1) {
                    for (int n5 = 43; n5 < 46; ++n5) {
                        this.tileMap[n5][9] = b;
                        this.tileMap[n5][10] = b;
                    }
                    this.tileMap[46][10] = 0;
                }
                this.cropFlags[0] = b;
                break;
            }
        }
    }
    /**
     * Returns true only when the feeder was running. player.coins then drops by one, undoing what
     * startFeeder added.
     */
    public boolean stopFeeder() {
        boolean b = false;
        if (this.feederState[0] > 0) {
            this.feederState[0] = 0;
            this.setSlotState(4, 0);
            b = true;
            final Player player = this.player;
            --player.coins;
        }
        return b;
    }

    /**
     * Returns true only on an actual change, and adds one to player.coins.
     */
    public boolean startFeeder() {
        boolean b = false;
        if (this.feederState[0] == 0) {
            this.feederState[0] = 1;
            this.setSlotState(4, 1);
            b = true;
            final Player player = this.player;
            ++player.coins;
        }
        return b;
    }

    public boolean startIncubator() {
        boolean b = false;
        if (this.coinsCounts[0] == 0) {
            this.coinsCounts[0] = 1;
            this.setSlotState(3, 1);
            b = true;
            final Player player = this.player;
            ++player.coins;
        }
        return b;
    }

    public int isFeederRunning() {
        int n = 0;
        if (this.feederState[0] > 0) {
            n = 1;
        }
        return n;
    }

    public void loadFeederSprite() {
        try {
            if (this.btnShopClose == null) {
                this.btnShopClose = new Sprite("/yang/yangsiyangji.sprite", "/yang/yangsiyangji.png");
            }
        }
        catch (Exception ex) {}
    }

    public void loadIncubatorSprite() {
        try {
            if (this.btnShopSell == null) {
                this.btnShopSell = new Sprite("/yang/fuhuaqi.sprite", "/yang/fuhuaqi.png");
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Slot 0 reports coinsCounts[0]; any other value reports coinsCounts[2]. The result is 1 or 0.
     */
    public int isSlotBusy(final int n) {
        int n2 = 0;
        if (n == 0) {
            if (this.coinsCounts[0] > 0) {
                n2 = 1;
            }
        }
        else if (this.coinsCounts[2] > 0) {
            n2 = 1;
        }
        return n2;
    }

    /**
     * pendingSlot is 1-based, with 0 meaning nothing pending, and it is cleared after each call.
     * Column 1 gets 200 × (row − 25), so row 27 gives 400. feederState[2] picks the feeder frame:
     * 1 when a row was found.
     */
    public void collectProduce() {
        if (this.feederState[0] > 0 && this.world.pendingSlot > 0) {
            if (this.findFreeRow(2) > 0) {
                this.feederState[2] = 1;
                this.player.setResource(0, this.findFreeRow(2), 1);
                this.world.slotData[this.world.pendingSlot - 1][4] = 2;
                this.world.slotData[this.world.pendingSlot - 1][5] = 100;
                this.world.slotData[this.world.pendingSlot - 1][6] = 40;
                this.world.slotData[this.world.pendingSlot - 1][1] = 200 * (this.findFreeRow(2) - 25);
            }
            else {
                this.feederState[2] = 0;
            }
            this.world.pendingSlot = 0;
        }
    }

    public void drawFeeder(final int n) {
        // Drawn only during the pass for its own row: 760 / 32 = row 23.
        if (this.feederState[0] > 0 && n == this.feederPos[1] / this.tileHeight) {
            this.btnShopClose.setFrame(this.feederState[2]);
            this.btnShopClose.draw(this.graphics, this.feederPos[0] - this.player.cameraX, this.feederPos[1] - this.player.cameraY + 15);
            this.btnShopClose.update();
        }
    }

    public void drawIncubator(final int n) {
        // Drawn only in row 650 / 32 = 20.
        if (this.coinsCounts[0] > 0 && n == this.coinsPosition[1] / this.tileHeight) {
            this.btnShopSell.setFrame(this.coinsCounts[2]);
            this.btnShopSell.draw(this.graphics, this.coinsPosition[0] - this.player.cameraX, this.coinsPosition[1] - this.player.cameraY - 16);
            this.btnShopSell.update();
            // While on frame 1, the incubator counts draws in coinsCounts[3]. After 401 draws the
            // counter and frame reset and a sheep spawns.
            if (this.coinsCounts[2] == 1) {
                final int[] coinsCounts = this.coinsCounts;
                final int n2 = 3;
                ++coinsCounts[n2];
                // hatching finished: a new sheep appears
                if (this.coinsCounts[3] > 400) {
                    this.coinsCounts[3] = 0;
                    this.coinsCounts[2] = 0;
                    this.spawnSheep();
                }
            }
        }
    }

    /**
     * Reads fields in exactly the order saveState writes them: slotData, actorData, all of
     * coinsCounts, then feederState[0]. When world.readOnly is set, the grid values are still read
     * and discarded so the fields after them stay aligned. An IOException ends loading silently
     * and keeps whatever was read so far.
     */
    public void loadState(final DataInputStream dataInputStream) {
        try {
            for (int i = 0; i < this.world.slotData.length; ++i) {
                for (int j = 0; j < this.world.slotData[0].length; ++j) {
                    if (this.world.readOnly) {
                        dataInputStream.readInt();
                    }
                    else {
                        this.world.slotData[i][j] = dataInputStream.readInt();
                    }
                }
                // A slot with a nonzero column 3 gets its wanderer at pen corner +41,+50. For pen
                // 0 that is (881, 638).
                if (this.world.slotData[i][3] != 0) {
                    this.world.wanderers[i][0] = this.spawnPositions[i][0] + 41;
                    this.world.wanderers[i][1] = this.spawnPositions[i][1] + 50;
                }
            }
            for (int k = 0; k < this.world.actorData.length; ++k) {
                for (int l = 0; l < this.world.actorData[0].length; ++l) {
                    if (this.world.readOnly) {
                        dataInputStream.readInt();
                    }
                    else {
                        this.world.actorData[k][l] = dataInputStream.readInt();
                    }
                }
            }
            for (int n = 0; n < this.coinsCounts.length; ++n) {
                this.coinsCounts[n] = dataInputStream.readInt();
            }
            this.feederState[0] = dataInputStream.readInt();
        }
        catch (IOException ex) {}
    }

    /**
     * Write order must stay in step with loadState. Every grid row is written with the length of
     * row 0, so rows are assumed to be equal in length. An IOException stops writing silently.
     */
    public void saveState(final DataOutputStream dataOutputStream) {
        try {
            for (int i = 0; i < this.world.slotData.length; ++i) {
                for (int j = 0; j < this.world.slotData[0].length; ++j) {
                    dataOutputStream.writeInt(this.world.slotData[i][j]);
                }
            }
            for (int k = 0; k < this.world.actorData.length; ++k) {
                for (int l = 0; l < this.world.actorData[0].length; ++l) {
                    dataOutputStream.writeInt(this.world.actorData[k][l]);
                }
            }
            for (int n = 0; n < this.coinsCounts.length; ++n) {
                dataOutputStream.writeInt(this.coinsCounts[n]);
            }
            dataOutputStream.writeInt(this.feederState[0]);
        }
        catch (IOException ex) {}
    }

    public void drawWanderers(final int n) {
        for (int i = 0; i < this.world.slotData.length; ++i) {
            if (this.world.slotData[i][3] > 0 && n == this.world.wanderers[i][1] / this.tileHeight) {
                this.btnShopBuy.draw(this.graphics, this.world.wanderers[i][0] - this.player.cameraX, this.world.wanderers[i][1] - this.player.cameraY);
                // btnShopBuy is shared by every wanderer, so its animation advances only while
                // redrawFlag is clear, not once per wanderer drawn.
                if (!this.redrawFlag) {
                    this.redrawFlag = true;
                    this.btnShopBuy.update();
                }
                // A touched wanderer stores its slot index 0–2 in pendingAction and requests
                // screen 7.
                if (this.world.hitTest(this.player.touchX, this.player.touchY, 10, 20, this.world.wanderers[i][0] - this.player.cameraX + 5, this.world.wanderers[i][1] - this.player.cameraY + 5, 10, 10)) {
                    this.pendingAction = i;
                    this.action = 45;
                    this.actionStep = 5;
                    this.world.nextScreen = 7;
                }
            }
        }
    }

    /**
     * For stage 1, writes b into pen tiles on row 18 (cases 0–2), incubator rows 18–19 or feeder
     * rows 22–23. State lands in slotData[n][0], coinsCounts[0] or feederState[0] on every stage.
     */
    public void setSlotState(final int n, final int i) {
        final byte b = (byte)i;
        switch (n) {
            case 0: {
                if (this.stage == 1) {
                    for (int j = 26; j < 30; ++j) {
                        this.tileMap[j][18] = b;
                    }
                }
                this.world.slotData[n][0] = b;
                break;
            }
            case 1: {
                if (this.stage == 1) {
                    for (int k = 30; k < 34; ++k) {
                        this.tileMap[k][18] = b;
                    }
                }
                this.world.slotData[n][0] = b;
                break;
            }
            case 2: {
                if (this.stage == 1) {
                    for (int l = 34; l < 38; ++l) {
                        this.tileMap[l][18] = b;
                    }
                }
                this.world.slotData[n][0] = b;
                break;
            }
            case 3: {
                if (this.stage == 1) {
                    for (int n2 = 42; n2 < 46; ++n2) {
                        this.tileMap[n2][18] = b;
                        this.tileMap[n2][19] = b;
                    }
                    // When on, tiles [43][19] and [44][19] get 21 instead of the flag value.
                    if (b != 0) {
                        final byte[] array = this.tileMap[43];
                        final int n3 = 19;
                        this.tileMap[44][n3] = array[n3] = 21;
                    }
                    else {
                        final byte[] array2 = this.tileMap[43];
                        final int n4 = 19;
                        this.tileMap[44][n4] = array2[n4] = 0;
                    }
                }
                this.coinsCounts[0] = b;
                break;
            }
            case 4: {
                if (this.stage == 1) {
                    for (int n5 = 36; n5 < 40; ++n5) {
                        this.tileMap[n5][22] = b;
                        this.tileMap[n5][23] = b;
                    }
                }
                this.feederState[0] = b;
                break;
            }
        }
    }

    /**
     * Uses the same live-sheep test as updateSheep and releaseSheep.
     */
    public int countLoadedSheep() {
        int n = 0;
        for (int i = 0; i < this.world.slotData.length; ++i) {
            if (this.world.slotData[i][0] > 0 && this.world.slotData[i][5] > 0 && this.world.sheepSprites[i] != null) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Pens draw in row (y + 30) / 32, which is 618 / 32 = 19 for all three. Sheep draw in their
     * pen's row when isNight holds, and otherwise in the row of their own y.
     */
    public void drawPenRow(final int n) {
        for (int i = 0; i < this.world.slotData.length; ++i) {
            if (this.world.slotData[i][0] > 0) {
                if (n == (this.spawnPositions[i][1] + 30) / this.tileHeight) {
                    // Anchor 36 is BOTTOM|LEFT. Below, 20 is TOP|LEFT and 17 is TOP|HCENTER.
                    this.graphics.drawImage(this.extraFrames[0], this.spawnPositions[i][0] - this.player.cameraX, this.spawnPositions[i][1] - this.player.cameraY + 25, 36);
                    // A touched pen reports pendingAction i + 3, which keeps pen indices 3–5 apart
                    // from the wanderer indices 0–2 set in drawWanderers.
                    if (this.world.hitTest(this.player.touchX, this.player.touchY, 10, 20, this.spawnPositions[i][0] - this.player.cameraX + 30, this.spawnPositions[i][1] - this.player.cameraY, 60, 30)) {
                        this.pendingAction = i + 3;
                        this.action = 45;
                        this.actionStep = 5;
                        this.world.nextScreen = 8;
                    }
                    if (this.world.slotData[i][1] > 0) {
                        this.graphics.drawImage(this.extraFrames[1], this.spawnPositions[i][0] - this.player.cameraX + 40, this.spawnPositions[i][1] - this.player.cameraY - 19, 20);
                    }
                }
                if (this.world.slotData[i][5] > 0 && this.world.sheepSprites[i] != null && ((n == (this.spawnPositions[i][1] + 30) / this.tileHeight && this.isNight()) || (!this.isNight() && n == this.world.actorData[i][1] / this.tileHeight))) {
                    // States 0 and 1 add the per-direction frame offset. State 2 uses frame 2
                    // directly.
                    if (this.world.actorData[i][2] < 2) {
                        this.world.sheepSprites[i].setFrame(this.world.actorData[i][2] + this.shopOrder[this.world.actorData[i][4]]);
                    }
                    else {
                        this.world.sheepSprites[i].setFrame(this.world.actorData[i][2]);
                    }
                    this.world.sheepSprites[i].draw(this.graphics, this.world.actorData[i][0] - this.player.cameraX, this.world.actorData[i][1] - this.player.cameraY);
                    this.graphics.drawImage(this.extraFrames[2], this.world.actorData[i][0] - this.player.cameraX, this.world.actorData[i][1] - this.player.cameraY - 40, 17);
                    // Bar color follows column 5: above 80 is green (0x00FF00), above 30 is yellow
                    // (0xFFFF00), otherwise red (0xFF0000).
                    if (this.world.slotData[i][5] > 80) {
                        this.graphics.setColor(65280);
                    }
                    else if (this.world.slotData[i][5] > 30) {
                        this.graphics.setColor(16776960);
                    }
                    else {
                        this.graphics.setColor(16711680);
                    }
                    // Width scales column 5 onto 36 px, rounding down. A value of 50 gives 18 px.
                    this.graphics.fillRect(this.world.actorData[i][0] - this.player.cameraX - 18, this.world.actorData[i][1] - this.player.cameraY - 40 + 4, 36 * this.world.slotData[i][5] / 100, 3);
                    this.world.drawBar(this.graphics, this.world.actorData[i][0] - this.player.cameraX - 5, this.world.actorData[i][1] - this.player.cameraY - 48, this.world.slotData[i][5], 1);
                    this.graphics.drawImage(this.world.icons[10], this.world.actorData[i][0] - this.player.cameraX - 5, this.world.actorData[i][1] - this.player.cameraY - 48, 20);
                    this.world.drawOutline(this.graphics, this.world.actorData[i][0] - this.player.cameraX + 2, this.world.actorData[i][1] - this.player.cameraY - 48, 100, 1);
                    this.world.sheepSprites[i].update();
                    if (this.world.slotData[i][4] > 0) {
                        this.shopButtons[i].setFrame(this.world.slotData[i][4] - 1);
                        this.shopButtons[i].draw(this.graphics, this.world.actorData[i][0] - this.player.cameraX + 10, this.world.actorData[i][1] - this.player.cameraY - 22);
                        this.shopButtons[i].update();
                        // The countdown in column 6 drops once per draw, so its duration depends
                        // on frame rate. At zero the indicator is hidden.
                        final int[] array = this.world.slotData[i];
                        final int n2 = 6;
                        --array[n2];
                        if (this.world.slotData[i][6] <= 0) {
                            this.world.slotData[i][4] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads once, guarded by extraFrames. Sprites for slots 1–2 are copies of slot 0's. Only slots
     * with column 5 above 0 get them. Any exception is swallowed, which can leave the arrays
     * partly filled.
     */
    public void loadSheepImages() {
        try {
            if (this.extraFrames == null) {
                this.extraFrames = new Image[3];
                this.extraFrames[0] = Image.createImage("/yang/yangjuan.png");
                this.extraFrames[1] = Image.createImage("/ji/siliao.png");
                this.extraFrames[2] = Image.createImage("/ji/xuecao.png");
                this.world.sheepSprites = new Sprite[3];
                this.shopButtons = new Sprite[3];
                if (this.world.slotData[0][5] > 0) {
                    this.world.sheepSprites[0] = new Sprite("/spx/yang.sprite", "/spx/yang.png");
                }
                this.shopButtons[0] = new Sprite("/spx/xiangfa.sprite", "/spx/xiangfa.png");
                this.btnShopBuy = new Sprite("/yang/yangmao.sprite", "/yang/yangmao.png");
                for (int i = 1; i < this.world.slotData.length; ++i) {
                    if (this.world.slotData[i][5] > 0) {
                        this.world.sheepSprites[i] = new Sprite(this.world.sheepSprites[0]);
                        this.shopButtons[i] = new Sprite(this.shopButtons[0]);
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Releases only the highest-index live sheep. Player flag i + 8 records this, and spawnSheep
     * clears it.
     */
    public void releaseSheep() {
        for (int i = this.world.slotData.length - 1; i >= 0; --i) {
            if (this.world.slotData[i][0] > 0 && this.world.slotData[i][5] > 0 && this.world.sheepSprites[i] != null) {
                this.world.slotData[i][5] = 0;
                this.world.sheepSprites[i] = null;
                this.player.setFlag(i + 8, 1);
                break;
            }
        }
    }

    /**
     * Claims the first slot whose column 0 is 0. Returns false when every slot is taken.
     */
    public boolean addSheep() {
        boolean b = false;
        int n;
        for (n = 0; n < this.world.slotData.length; ++n) {
            if (this.world.slotData[n][0] == 0) {
                b = true;
                break;
            }
        }
        if (b) {
            this.setSlotState(n, 1);
        }
        return b;
    }

    public int countSheep() {
        int n = 0;
        for (int i = 0; i < this.world.slotData.length; ++i) {
            if (this.world.slotData[i][0] > 0) {
                ++n;
            }
        }
        return n;
    }

    /**
     * Revives the first occupied slot without a live sheep, at pen corner +50,+50 with value 100,
     * facing 1 or 3 with even chance. Does nothing when no slot qualifies. Slot 0 loads from
     * resources; the others copy slot 0's sprite.
     */
    public void spawnSheep() {
        int n = 0;
        int i;
        for (i = 0; i < this.world.slotData.length; ++i) {
            if (this.world.slotData[i][0] > 0 && (this.world.slotData[i][5] == 0 || this.world.sheepSprites[i] == null)) {
                n = 1;
                break;
            }
        }
        if (n != 0) {
            this.world.actorData[i][0] = this.spawnPositions[i][0] + 50;
            this.world.actorData[i][1] = this.spawnPositions[i][1] + 50;
            if (this.randomInt(100) < 50) {
                this.world.actorData[i][4] = 1;
            }
            else {
                this.world.actorData[i][4] = 3;
            }
            this.world.slotData[i][5] = 100;
            this.world.slotData[i][1] = 0;
            this.player.setFlag(i + 8, 0);
            if (this.world.sheepSprites[i] == null) {
                if (i == 0) {
                    this.world.sheepSprites[i] = new Sprite("/spx/yang.sprite", "/spx/yang.png");
                }
                else {
                    this.world.sheepSprites[i] = new Sprite(this.world.sheepSprites[0]);
                }
                this.shopButtons[i] = new Sprite(this.shopButtons[0]);
            }
        }
    }

    public void updateSheep() {
        for (int i = 0; i < this.world.slotData.length; ++i) {
            if (this.world.slotData[i][0] > 0 && this.world.slotData[i][5] > 0 && this.world.sheepSprites[i] != null) {
                this.stepSheep(i);
            }
        }
    }

    public void stepSheep(int n) {
        // When isBlocked and isNight both hold, the sheep is parked at pen x + 84, y - 10 in state
        // 2. The indicator starts only if none is showing, with a countdown of 1500000 draws.
        // Blocked otherwise, nothing changes.
        if (this.isBlocked()) {
            if (this.isNight()) {
                this.world.actorData[n][2] = 2;
                this.world.actorData[n][0] = this.spawnPositions[n][0] + 84;
                this.world.actorData[n][1] = this.spawnPositions[n][1] - 10;
                this.world.actorData[n][4] = 1;
                if (this.world.slotData[n][4] == 0) {
                    this.world.slotData[n][4] = 1;
                    this.world.slotData[n][6] = 1500000;
                }
            }
        }
        else {
            // The generic actor update runs on every stage, but the wandering below only runs on
            // stage 1.
            this.world.updateActor(n);
            if (this.stage != 1) {
                return;
            }
            switch (this.world.actorData[n][2]) {
                case 0: {
                    // Moves only on even values of column 3, so a walking sheep shifts one pixel
                    // on each axis every other step.
                    if (this.world.actorData[n][3] % 2 == 0) {
                        int n2 = 0;
                        int n3 = 0;
                        // one diagonal step in the current direction
                        switch (this.world.actorData[n][4]) {
                            case 0: {
                                ++n2;
                                --n3;
                                break;
                            }
                            case 1: {
                                --n2;
                                ++n3;
                                break;
                            }
                            case 2: {
                                --n2;
                                --n3;
                                break;
                            }
                            case 3: {
                                ++n2;
                                ++n3;
                                break;
                            }
                        }
                        // tileMap is indexed [column][row], and the probe sits 10 px above the
                        // sheep. From (900, 650), direction 0 tests (901, 639), which is tile
                        // [28][19].
                        byte b = this.tileMap[(this.world.actorData[n][0] + n2) / this.tileWidth][(this.world.actorData[n][1] + n3 - 10) / this.tileHeight];
                        if (b == 0) {
                            final int[] array = this.world.actorData[n];
                            array[0] += n2;
                            final int[] array2 = this.world.actorData[n];
                            array2[1] += n3;
                            // Even on a free tile, a step reaching x >= 1180 (100 px past the last
                            // pen) or y <= this pen's y + 45 (633) is undone and counts as
                            // blocked.
                            if (this.world.actorData[n][0] >= this.spawnPositions[2][0] + 100 || this.world.actorData[n][1] <= this.spawnPositions[n][1] + 45) {
                                b = 1;
                                final int[] array3 = this.world.actorData[n];
                                array3[0] -= n2;
                                final int[] array4 = this.world.actorData[n];
                                array4[1] -= n3;
                            }
                        }
                        // Keeps the same direction until column 3 passes 20, unless blocked.
                        if (this.world.actorData[n][3] <= 20 && b != 1) {
                            return;
                        }
                        // blocked: turn to the opposite direction
                        if (b == 1) {
                            if (this.world.actorData[n][4] == 0) {
                                this.world.actorData[n][4] = 1;
                            }
                            else if (this.world.actorData[n][4] == 1) {
                                this.world.actorData[n][4] = 0;
                            }
                            else if (this.world.actorData[n][4] == 2) {
                                this.world.actorData[n][4] = 3;
                            }
                            else if (this.world.actorData[n][4] == 3) {
                                this.world.actorData[n][4] = 2;
                            }
                        }
                        // The counter restarts at 1, then there is a 30% chance of switching to
                        // idle state 1.
                        this.world.actorData[n][3] = 1;
                        if (this.randomInt(100) < 30) {
                            this.world.actorData[n][2] = 1;
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 1: {
                    // Idle lasts until column 3 passes 20, then walking resumes with the counter
                    // reset to 0.
                    if (this.world.actorData[n][3] > 20) {
                        this.world.actorData[n][3] = 0;
                        this.world.actorData[n][2] = 0;
                        break;
                    }
                    break;
                }
                // State 2 is the parked position. The first unblocked step returns the sheep to
                // its pen entry (+41,+50) facing 1, and clears the column 4 indicator and its
                // countdown.
                case 2: {
                    this.world.actorData[n][2] = 0;
                    this.world.actorData[n][0] = this.spawnPositions[n][0] + 41;
                    this.world.actorData[n][1] = this.spawnPositions[n][1] + 50;
                    this.world.actorData[n][4] = 1;
                    this.world.slotData[n][4] = 0;
                    this.world.slotData[n][6] = 0;
                    break;
                }
            }
        }
    }

    /**
     * Each branch loads its sprite first, because the draw methods use it without a null check.
     */
    public void activateSlot(final int n) {
        if (n == 0) {
            this.loadSheepImages();
            this.addSheep();
        }
        else if (n == 1) {
            this.loadIncubatorSprite();
            this.startIncubator();
        }
        else {
            this.loadFeederSprite();
            this.startFeeder();
        }
    }

    /**
     * Labels are spaced fontHeight + 2 apart from y 52. When unlocks[2] is 0, every entry but
     * currentEntry is grayed. menuModes is indexed in parallel with menuLabels.
     */
    public void drawTravelMenu() {
        this.graphics.setColor(0);
        this.graphics.fillRect(115, 50, 90, 140);
        this.graphics.setColor(16777215);
        this.graphics.drawRect(115, 50, 90, 140);
        this.graphics.drawString("\u786e\u5b9a", 117, 188, 36);
        this.graphics.drawString("\u8fd4\u56de", 203, 188, 40);
        for (int i = 0; i < this.menuLabels.length; ++i) {
            if (this.menuCursor == i) {
                this.graphics.setColor(15746088);
            }
            else if (this.world.unlocks[2] == 0 && i != this.currentEntry) {
                this.graphics.setColor(11184810);
            }
            else {
                this.graphics.setColor(16777215);
            }
            this.graphics.drawString(this.menuLabels[i], 160, 52 + (Ui.fontHeight + 2) * i, 17);
        }
        // confirmed is consumed once per press. Picking the current mode does nothing.
        if (this.confirmed) {
            this.confirmed = false;
            if (this.menuModes[this.menuCursor] != this.currentMode) {
                // some quest steps keep the player here and show a dialog instead
                if (Game.instance.quest.step == 79) {
                    Game.instance.quest.showDialog = true;
                    Game.instance.quest.dialogId = 51;
                    return;
                }
                if (Game.instance.quest.step == 90) {
                    Game.instance.quest.showDialog = true;
                    Game.instance.quest.dialogId = 62;
                    return;
                }
                if (Game.instance.quest.step < 47 && this.menuModes[this.menuCursor] == 7) {
                    Game.instance.quest.showDialog = true;
                    Game.instance.quest.dialogId = 23;
                    return;
                }
                if (Game.instance.quest.step == 94) {
                    Game.instance.quest.showDialog = true;
                    Game.instance.quest.dialogId = 63;
                    return;
                }
                if (Game.instance.quest.step == 73) {
                    Game.instance.quest.showDialog = true;
                    Game.instance.quest.dialogId = 49;
                    return;
                }
                if (Game.instance.quest.step == 79) {
                    Game.instance.quest.showDialog = true;
                    Game.instance.quest.dialogId = 50;
                    return;
                }
                if (Game.instance.quest.step < 60 && this.menuModes[this.menuCursor] == 10) {
                    Game.instance.quest.showDialog = true;
                    Game.instance.quest.dialogId = 23;
                    return;
                }
                // Travel resets the animation state and starts a transition of 380 before
                // switching stage.
                this.menuFrame = 0;
                this.animFrame = 0;
                this.world.transition = 380;
                this.active = true;
                this.animTicks = 0;
                this.stage = this.menuModes[this.menuCursor];
            }
        }
    }
}
