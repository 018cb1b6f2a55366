package app.screens;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import core.Player;
import gfx.Sprite;

public class FarmScene implements Screen {
    
    int stage = 1;
    
    public int tileWidth = 32;
    public int tileHeight = 32;

    public static final int MENU_BARN  = 5;
    public static final int MENU_MARKET = 6;
    
    Graphics g;
    Farm farm;
    int mode;
    
    public int action2_;
    Random rand = new Random();
 
    Player  p;
    
    int lastKey;
    int action; 
    
    Image[] ghostImages;
    
    int[][] masks;
    byte[][] worldMap;
    
    Image[] actionImages;
    
    Sprite baseSprite;
    Sprite btnSell;
    
    /**
     * Indexed by chicken direction 0..3.
     */
    int[] slotOffsets = { 8, 0, 12, 4 };
    
    /**
     * Pixel anchor of each coop slot 0..4.
     */
    int[][] buttonPos = {
            { 446, 38  },
            { 527, 38  },
            { 608, 38  },
            { 275, 235 },
            { 357, 235 }
    };
    
    int[] coinPosion = {740, 279};
    /**
     * [0] built flag, [2] running flag and sprite action, [3] frame counter for the running timer.
     */
    int[] buffState = { 0, 0, 0, 0 };
    int[][] fertilizerCells = {
        { 21, 7, 0 },
        { 22, 7, 1 },
        { 23, 7, 1 },
        { 24, 7, 2 },
        { 21, 8, 6 },
        { 21, 9, 6 },
        { 21, 10,8 },
        { 22, 10,2 }
    };
    
    int[] moneyPosion = {755 , 122};
    /**
     * [0] built flag, [2] animation action.
     */
    int[] freeSlot = { 0, 0, 0 };
    
    public int lastSelection = -1;
    
    boolean eggAnimStarted = false;
    Sprite[] statusSprites;
    Sprite eggSprite;
    
    int[] extraFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    int[][] iconPos = {
    	    {1106, 62},
    	    {1232, 62},
    	    {1358, 62}
    	};

    int[][] bottomIconPos = {
            {840, 588},
            {960, 588},
            {1080, 588}
        };
    
    
    /**
     * Writes coop rows, then chicken rows, then the four buffState values, then freeSlot[0].
     * loadState3 reads back in exactly this order, so any change here has to be made there too.
     */
    public void saveState2(DataOutputStream out) {
        try {
            for (int i = 0; i < farm.coopData.length; i++) {
                for (int j = 0; j < farm.coopData[0].length; j++) {
                     out.writeInt(farm.coopData[i][j]);
                }
            }

            for (int i = 0; i < farm.chickenData.length; i++) {
                for (int j = 0; j < farm.chickenData[0].length; j++) {
                     out.writeInt(farm.chickenData[i][j]);
                }
            }

            for (int i = 0; i < buffState.length; i++) {
                out.writeInt(buffState[i]);
            }

            out.writeInt(freeSlot[0]);
        } catch (IOException e) {
        }
    }

    /**
     * Reads the layout written by saveState2. If reading fails partway, the fields already read
     * keep their new values and the rest keep their old ones.
     */
    public void loadState3(DataInputStream in) {
        try {
            for (int i = 0; i < farm.coopData.length; i++) {
                for (int j = 0; j < farm.coopData[0].length; j++) {
                    // values are still read to keep the stream aligned
                    if (farm.skipLoad) { in.readInt(); } 
                    else {
                        farm.coopData[i][j] = in.readInt();
                    }
                }

                // Egg position is rebuilt from the coop anchor even when skipLoad is set. Slot 0
                // gives (446+50, 38+100) = (496, 138). This relies on coopData having no more rows
                // than buttonPos.
                if (farm.coopData[i][3] != 0) {
                    farm.eggPos[i][0] = buttonPos[i][0] + 50;
                    farm.eggPos[i][1] =  buttonPos[i][1] + 30 + 50 + 20;
                }
            }

            for (int i = 0; i < farm.chickenData.length; i++) {
                for (int j = 0; j < farm.chickenData[0].length; j++) {
                    if (farm.skipLoad) { in.readInt(); } 
                    else {
                        farm.chickenData[i][j] = in.readInt();
                    }
                }
            }

            // buffState and freeSlot are always taken from the stream, whether or not skipLoad is
            // set.
            for (int i = 0; i < buffState.length; i++) {
                buffState[i] = in.readInt();
            }

            freeSlot[0] = in.readInt();
        } catch (IOException e) {
        }
    }
    
    
    /**
     * Called once per tile row. Within a row, later calls draw on top of earlier ones.
     */
    public void tick(int y) {
    	
        if (stage == 1) {
        	drawSiyangTimer(y);
            drawActors(y);
            drawEggs(y);
            drawIncubator(y);
            drawFeeder(y);
            drawWanderers(y);
            drawPenRow(y);
            drawMilkEffect(y);
            drawSleepSprite(y);
            drawFood(y);
            drawCows(y); 
        }
    }
    
    
    // Sets a slot's value and, on the farm stage, marks the matching map cells.
    public void setSlotValue(int i1, int i2) {
        // The value is truncated to a byte before it is stored in the map and in the slot arrays.
        byte b6 = (byte)i2;
        // Slots 0..4 are coops, 5 is the fertilizer building and 6 is the siyang machine. Other
        // indices are ignored. Map cells change only on stage 1, but the stored value is always
        // updated.
        switch (i1) {
            
            case 0:
                if (stage == 1) {
                    for (int k = 14; k < 17; k++) {
                        worldMap[k][1] = b6;
                    }
                }
                farm.coopData[i1][0] = b6;
                break;
                
            case 1:
                if (stage == 1) {
                    for (int k = 17; k < 20; k++) {
                        worldMap[k][1] = b6;
                    }
                }
                farm.coopData[i1][0] = b6;
                break;
            case 2:
                if (stage == 1) {
                    for (int k = 20; k < 22; k++) {
                        worldMap[k][1] = b6;
                    }
                }
                farm.coopData[i1][0] = b6;
                break;
                
            case 3:
                if (stage == 1) {
                    for (int k = 9; k < 12; k++) {
                        worldMap[k][7] = b6;
                    }
                }
                farm.coopData[i1][0] = b6;
                break;
            case 4:
                if (stage == 1) {
                    for (int k = 12; k < 14; k++) {
                        worldMap[k][7] = b6;
                    }
                }
                farm.coopData[i1][0] = b6;
                break;
                
            case 5:
                if (stage == 1) {
                    // Fills columns 21..24 and rows 6..10. Then cell (23,8) gets 20 while built,
                    // and four cells in the lower right are left walkable.
                    for (int k = 21; k < 25; k++) {
                        worldMap[k][6] = b6;
                        worldMap[k][7] = b6;
                        worldMap[k][8] = b6;
                        worldMap[k][9] = b6;
                        worldMap[k][10] = b6;
                    }

                    if (b6 != 0) {
                        worldMap[23][8] = 20;
                    } else {
                        worldMap[23][8] = 0;
                    }

                    worldMap[23][9] = 0;
                    worldMap[23][10] = 0;
                    worldMap[24][9] = 0;
                    worldMap[24][10] = 0;
                }

                buffState[0] = b6;
                break;
          
            case 6:
                if (stage == 1) {
                    for (int k = 22; k < 25; k++) {
                        // Marks columns 22..24 on rows 3 and 4.
                        worldMap[k][3] = b6;
                        worldMap[k][4] = b6;
                    }
                }

                freeSlot[0] = b6;
                break;
            
            default:
                break;
        }
    }
    
    
    public void updateActors() {
        for (int i = 0; i < farm.coopData.length; i++) {
            if (farm.coopData[i][0] > 0 && farm.coopData[i][5] > 0 && farm.chickenSprites[i] != null) {
                updateWorker(i);
            }
        }
    }
    public void drawActors(int rowIdx) {
        for (int i = 0; i < farm.coopData.length; i++) {
            if (farm.coopData[i][0] > 0) {
                // The coop is drawn on the tile row of its anchor y + 30. For slot 0 that is
                // (38+30)/32 = 2. Anchor 36 is BOTTOM|LEFT.
                if (rowIdx == (buttonPos[i][1] + 30) / tileHeight) {
                    g.drawImage(
                            actionImages[0],
                            buttonPos[i][0] - p.camX,
                            buttonPos[i][1] - p.camY + 25,
                            36
                    );

                    // Player's 10x20 box against the 40x40 area to the right of the coop. Barn
                    // selections are stored as slot + 5, which keeps them apart from egg
                    // selections 0..4.
                    if (farm.intersects(
                            p.screenX,
                            p.screenY,
                            10, 20,
                            buttonPos[i][0] - p.camX + 40,
                            buttonPos[i][1] - p.camY,
                            40, 40
                    )) {
                            lastSelection = i + 5;
                            action = 1;
                            action2_ = MENU_BARN;
                            farm.menuId = MENU_BARN;
                    }

                    if (farm.coopData[i][1] > 0) {
                        g.drawImage(
                                actionImages[1],
                                buttonPos[i][0] - p.camX + 3,
                                buttonPos[i][1] - p.camY,
                                20
                        );
                    }
                    
                }

                // At night the chicken is drawn on the coop's row, because it is parked at the
                // door. By day it is drawn on the row of its own y, so it layers correctly as it
                // walks.
                if (farm.coopData[i][5] > 0 && farm.chickenSprites[i] != null
                        && (
                        (rowIdx == (buttonPos[i][1] + 30) / tileHeight && isNight())
                                || (
                                !isNight()
                                        && (rowIdx == farm.chickenData[i][1] / tileHeight)
                        )
                )) {
                    // Animation index is state plus the offset for direction 0..3. For example,
                    // state 1 with direction 3 gives 1 + 4 = 5.
                    farm.chickenSprites[i].setAction(
                            farm.chickenData[i][2]
                                    + slotOffsets[farm.chickenData[i][4]]
                    );

                    farm.chickenSprites[i].paint(
                            g,
                            farm.chickenData[i][0] - p.camX,
                            farm.chickenData[i][1] - p.camY
                    );

                    g.drawImage(
                            actionImages[2],
                            farm.chickenData[i][0] - p.camX,
                            farm.chickenData[i][1] - p.camY - 40,
                            17
                    );

                    // health bar colour: green, yellow, red
                    if (farm.coopData[i][5] > 80) {
                        g.setColor(65280);
                    } else if (farm.coopData[i][5] > 30) {
                        g.setColor(16776960);
                    } else {
                        g.setColor(16711680);
                    }

                    // Bar width scales 36 px to health out of 100. At 100 it is 36 px, at 50 it is
                    // 18 px.
                    g.fillRect(
                            farm.chickenData[i][0] - p.camX - 18,
                            farm.chickenData[i][1] - p.camY - 40 + 4,
                            36 * farm.coopData[i][5] / 100,
                            3
                    );

                    farm.drawValue(
                            g,
                            farm.chickenData[i][0] - p.camX - 5,
                            farm.chickenData[i][1] - p.camY - 48,
                            farm.coopData[i][5],
                            1
                    );

                    g.drawImage(
                            farm.numberImages[10],
                            farm.chickenData[i][0] - p.camX - 5,
                            farm.chickenData[i][1] - p.camY - 48,
                            20
                    );

                    farm.drawMaxValue(
                            g,
                            farm.chickenData[i][0] - p.camX + 2,
                            farm.chickenData[i][1] - p.camY - 48,
                            100, 1
                    );

                    farm.chickenSprites[i].nextFrame();

                    if (farm.coopData[i][4] > 0) {
                        // Status values are 1-based, and 0 means no status, hence the -1.
                        statusSprites[i].setAction(farm.coopData[i][4] - 1);

                        statusSprites[i].paint(
                                g,
                                farm.chickenData[i][0] - p.camX + 10,
                                farm.chickenData[i][1] - p.camY - 22
                        );

                        statusSprites[i].nextFrame();

                        int i2 = i;
                        // The countdown drops once per frame in which the chicken is drawn. At
                        // zero or below the status is cleared.
                        farm.coopData[i2][6] = farm.coopData[i2][6] - 1;
                        if (farm.coopData[i][6] <= 0) {
                            farm.coopData[i][4] = 0;
                        }
                    }
                }
            }
        }
    }
    
    public boolean isBlocked() {
        // This check has a side effect: while switching it also sets the player state to 4. Night,
        // busy and a clock below 37 block without touching the player.
        if (farm.switching) {
            p.state = 4;
            return true;
        } else if  (isNight()) {
            return true;
        } else if  (farm.busy) {
            return true;
        } else if  (farm.clock < 37) {
            return true;
        } else {
            return false;
        }
    }
    public void updateWorker(int i) {
        if (isBlocked()) {
            // At night the chicken is parked at the coop door in state 4. It gets status 1 with a
            // very long countdown only if it has no status yet.
            if (isNight()) {
                farm.chickenData[i][2] = 4;
                farm.chickenData[i][0] = buttonPos[i][0] + 41;
                farm.chickenData[i][1] = buttonPos[i][1];
                farm.chickenData[i][4] = 1;

                if (farm.coopData[i][4] == 0) {
                    farm.coopData[i][4] = 1;
                    farm.coopData[i][6] = 1500000;
                }
            }
        } else {
            // tickChicken runs on every stage. Only the movement below is limited to stage 1.
            farm.tickChicken(i);
            if ( (stage != 1)) return;

            int dx = 0;
            int dy = 0;
            switch (farm.chickenData[i][2]) {
                case 0:
                    if (farm.chickenData[i][3] > 20) {
                        farm.chickenData[i][3] = 0;
                        if (randomInt(100) < 50) {
                            farm.chickenData[i][2] = 1;
                        } else {
                            farm.chickenData[i][2] = 2;
                        }
                    }
                    break;
                case 1:
                    // Moves one pixel diagonally only on even counter values. Direction 0 is
                    // (+1,-1), 1 is (-1,+1), 2 is (-1,-1) and 3 is (+1,+1).
                    if (farm.chickenData[i][3] % 2 == 0) {
                        switch (farm.chickenData[i][4]) {
                            case 0:
                                dx += 1;
                                dy -= 1;
                                break;
                            case 1:
                                dx -= 1;
                                dy += 1;
                                break;
                            case 2:
                                dx -= 1;
                                dy -= 1;
                                break;
                            case 3:
                                dx += 1;
                                dy += 1;
                                break;
                        }

                        // worldMap is indexed [column][row]. The probe tests the pixel 10 above
                        // the chicken's position after the step. Only a 0 cell is walkable.
                        byte cell = worldMap[(farm.chickenData[i][0] + dx) / tileWidth][(farm.chickenData[i][1] + dy - 10) / tileHeight];

                        if (cell == 0) {
                            farm.chickenData[i][0] += dx;
                            farm.chickenData[i][1] += dy;
                            // step back when leaving the pen area
                            if (farm.chickenData[i][0] >= buttonPos[i][0] + 200 || farm.chickenData[i][0] <= buttonPos[i][0] + 20 || farm.chickenData[i][1] <= buttonPos[i][1] + 100 || farm.chickenData[i][1] >= buttonPos[i][1] + 200) {
                                farm.chickenData[i][0] -= dx;
                                farm.chickenData[i][1] -= dy;
                                cell = (byte)1;
                            }
                        }

                        if (farm.chickenData[i][3] > 20 || cell == 1) {
                            // Reverses the direction: 0 and 1 swap, 2 and 3 swap, each being the
                            // opposite diagonal. Any other nonzero cell blocks the step without
                            // turning the chicken.
                            if (cell == 1) {
                                if (farm.chickenData[i][4] == 0) {
                                    farm.chickenData[i][4] = 1;
                                } else if (farm.chickenData[i][4] == 1) {
                                    farm.chickenData[i][4] = 0;
                                } else if (farm.chickenData[i][4] == 2) {
                                    farm.chickenData[i][4] = 3;
                                } else if (farm.chickenData[i][4] == 3) {
                                    farm.chickenData[i][4] = 2;
                                }
                            }

                            farm.chickenData[i][3] = 0;
                            // 30% idle (state 0), 30% keep walking (state 1), 40% state 2.
                            int roll = randomInt(100);
                            if (roll < 30) {
                                farm.chickenData[i][2] = 0;
                            } else if (roll < 60) {
                                farm.chickenData[i][2] = 1;
                            } else {
                                farm.chickenData[i][2] = 2;
                            }
                        }
                    }
                    break;
                case 2:
                    if (farm.chickenData[i][3] > 20) {
                        farm.chickenData[i][2] = 1;
                        farm.chickenData[i][3] = 0;
                    }
                    break;
                // State 4 is set while parked at night. The first unblocked update puts the
                // chicken back inside the pen, idle, and clears its status.
                case 4:
                    farm.chickenData[i][2] = 0;
                    farm.chickenData[i][0] = buttonPos[i][0] + 41;
                    farm.chickenData[i][1] = buttonPos[i][1] + 100;
                    farm.chickenData[i][4] = 1;
                    farm.coopData[i][4] = 0;
                    farm.coopData[i][6] = 0;
                    break;
            }
        }
    }
    
    public void drawFertilizerBar(int row) {
        if (buffState[0] > 0) {
            for (int i = 0; i < fertilizerCells.length; i++) {
                // Each entry is {column, row, image index}, drawn 16 px above the tile.
                g.drawImage(
                        ghostImages[fertilizerCells[i][2]],
                        fertilizerCells[i][0] * tileWidth - p.camX,
                        fertilizerCells[i][1] * tileHeight - p.camY - 16,
                        20
                );
            }
            
            this.baseSprite.setAction(buffState[2]);
            
            this.baseSprite.paint(
                    this.g,
                    this.coinPosion[0] - this.p.camX,
                    this.coinPosion[1] - this.p.camY - 16
            );
            
            this.baseSprite.nextFrame();
            
            // While buffState[2] is 1, buffState[3] counts frames. After 401 frames the timer and
            // flag reset and one chicken is spawned.
            if (buffState[2] == 1) {
                
                buffState[3] += 1;

                if (buffState[3] > 400) {
                    buffState[3] = 0;
                    buffState[2] = 0;
                    spawnWorker();
                }
            }
        }
    }
    public void drawSiyangTimer(int row) {
        if (freeSlot[0] > 0) {
            // moneyPosion y of 122 puts the machine on row 122/32 = 3.
            if (row == moneyPosion[1] / tileHeight) {
                btnSell.setAction(freeSlot[2]);
                btnSell.paint(
                        g,
                        moneyPosion[0] - p.camX,
                        moneyPosion[1] - p.camY + 15
                );

                btnSell.nextFrame();
            }
        }
    }
    

    public void collectHarvest() {
  
        // feederTarget is a 1-based slot number, and 0 means no request. It is reset to 0 whether
        // or not feeding happened.
        if (freeSlot[0] > 0 && farm.feederTarget > 0) {
           
            if (findFreeRow(0) > 0) {
                
                // freeSlot[2] drives the machine's animation action: 1 while feeding, 0 otherwise.
                freeSlot[2] = 1;
                p.consumeItem(0, findFreeRow(0), 1);
          
                farm.coopData[farm.feederTarget - 1][4] = 2;
                
                farm.coopData[farm.feederTarget - 1][5] = 100;
                farm.coopData[farm.feederTarget - 1][6] = 40;
                // Level is derived from the found row: row 20 gives 200 * (20 - 19) = 200.
                farm.coopData[farm.feederTarget - 1][1] = 200 * (findFreeRow(0) - 19);
            } else {
                freeSlot[2] = 0;
            }
            farm.feederTarget = 0;
        }
    }
    
    
    public void drawEggs(int n) {
        
        for (int i = 0; i < farm.coopData.length; i++) {
            if (farm.coopData[i][3] > 0 && n == (farm.eggPos[i][1] / tileHeight)) {
                eggSprite.paint(g, farm.eggPos[i][0] - p.camX, farm.eggPos[i][1] - p.camY);
                // The egg sprite is advanced only once over the scene's lifetime, no matter how
                // many eggs are drawn.
                if (!eggAnimStarted) {
                    eggAnimStarted = true;
                    eggSprite.nextFrame();
                }
                // Selecting an egg stores the slot index 0..4 and opens menu 4.
                if(farm.intersects(p.screenX, p.screenY, 10,20, farm.eggPos[i][0] - p.camX + 5, farm.eggPos[i][1] - p.camY + 5, 10, 10)) {
                    lastSelection = i;
                    action = 1;
                    action2_ = 5;
                    farm.menuId = 4;
                }
            }
        }
    }

    public boolean hireWorker() {
        boolean b1 = false;
        int i1 = 0;
        // Takes the lowest empty coop slot. Returns false when every slot is built.
        while (i1 < farm.coopData.length) {
            if (farm.coopData[i1][0] == 0) {
                b1 = true;
                break;
            }
            i1 += 1;
        }
        if (b1) {
            setSlotValue(i1, 1);
        }
        return b1;

    }
    
    public int countActive() {
        int b = 0;
        int i = 0;
       while (i < farm.coopData.length) {
            if (farm.coopData[i][0] > 0) {
                b += 1;
            }
            i += 1;
        }
        return b;
    }
    
    /**
     * Argument 0 asks whether the fertilizer building exists. Any other value asks whether it is
     * currently running (buffState[2]).
     */
    public int hasBuff(int i) {
        int i3 = 0;
        if (i == 0) {
            if (buffState[0] > 0) {
                i3 = 1;
            }
        } else if (buffState[2] > 0) {
            i3 = 1;
        }
        return i3;
    }
    
    public int isSiyangActive() {
        int i4 = 0;
        if (freeSlot[0] > 0) {
            i4 = 1;
        }
        return i4;
    }
    
    /**
     * Counts slots that pass the same test updateActors uses before moving a chicken.
     */
    public int countBusyWorkers() {
        int b = 0;
        int i4 = 0;
        while (i4 < farm.coopData.length) {
            if (farm.coopData[i4][0] > 0 && farm.coopData[i4][5] > 0 && farm.chickenSprites[i4] != null) {
                b += 1;
            }
            i4 += 1;
        }
        return b;
    }
    
    /**
     * Removes only one chicken, scanning from the highest slot down.
     */
    public void releaseLastWorker() {
       int i4 = farm.coopData.length - 1;
        while (i4 >= 0) {
            if (
                    farm.coopData[i4][0] > 0
                            && farm.coopData[i4][5] > 0
                            && farm.chickenSprites[i4] != null
            ) {
                farm.coopData[i4][5] = 0;
                farm.chickenSprites[i4] = null;
                p.updateChickenSlot(i4, 1);
                break;
            }
            i4 += -1;
        }
    }

    public void spawnWorker() {
       int i6 = 0;
       boolean b = false;
       // Picks the first built coop that has no living chicken or no sprite.
       while (i6 < farm.coopData.length) {
            if (
                    farm.coopData[i6][0] > 0
                            && (
                            farm.coopData[i6][5] == 0
                                    || farm.chickenSprites[i6] == null
                    )
            ) {
                b = true;
                break;
            }
            i6 += 1;
        }
        if (b) {
            // Spawns inside the pen bounds used by updateWorker, facing direction 1 or 3.
            farm.chickenData[i6][0] = buttonPos[i6][0] + 50;
            farm.chickenData[i6][1] = buttonPos[i6][1] + 100;
            if (randomInt(100) < 50) {
                farm.chickenData[i6][4] = 1;
            } else {
                farm.chickenData[i6][4] = 3;
            }

            farm.coopData[i6][5] = 100;
            farm.coopData[i6][1] = 0;
            p.updateChickenSlot(i6, 0);
            if (farm.chickenSprites[i6] == null) {
                if (i6 == 0) {
                    farm.chickenSprites[i6] = new Sprite("/spx/muji.sprite", "/spx/muji.png");
                } else {
                    // Other slots copy slot 0's sprite, so slot 0's chicken sprite and
                    // statusSprites[0] must already exist.
                    farm.chickenSprites[i6] = new Sprite(farm.chickenSprites[0]);
                }
                statusSprites[i6] = new Sprite(statusSprites[0]);
            }
        }
    }
    
    /**
     * i must be positive. Zero throws ArithmeticException.
     */
    public int randomInt(int i) {
        return Math.abs(
                rand.nextInt()
        ) % i;
    }
    
    public boolean activateFertilizer() {
        boolean b2 = false;
        // Builds only once. The building count rises only when this call actually builds.
        if (buffState[0] == 0) {
            buffState[0] = 1;
            setSlotValue(5, 1);
            b2 = true;
            p.buildingCount++;
        }
        return b2;

    }
    
    public boolean activateSiyang() {
        boolean b2 = false;
        if (freeSlot[0] == 0) {
            freeSlot[0] = 1;
            setSlotValue(6, 1);
            b2 = true;
            p.buildingCount++;
        }
        return b2;

    }

    public boolean deactivateSiyang() {
        boolean bl = false;
        // Only undoes a built machine, so the building count is decremented at most once per
        // build.
        if (freeSlot[0] > 0) {
            freeSlot[0] = 0;
            setSlotValue(6, 0);
            bl = true;
            p.buildingCount--;
        }
        return bl;
    }
    
    
    public void loadImages2() {
        try {
            // Runs once, guarded by actionImages. If a later load throws, the exception is
            // swallowed and the guard stops any retry.
            if (actionImages == null) {
                actionImages = new Image[3];
                actionImages[0] = Image.createImage("/ji/jishe.png");
                actionImages[1] = Image.createImage("/ji/siliao.png");
                actionImages[2] = Image.createImage("/ji/xuecao.png");

                // Arrays sized for five slots, matching buttonPos.
                farm.chickenSprites = new Sprite[5];
                statusSprites = new Sprite[5];

                if (farm.coopData[0][5] > 0) {
                    farm.chickenSprites[0] = new Sprite(
                            "/spx/muji.sprite",
                            "/spx/muji.png"
                    );
                }

                statusSprites[0] = new Sprite(
                        "/spx/xiangfa.sprite",
                        "/spx/xiangfa.png"
                );

                eggSprite = new Sprite(
                        "/ji/jidan.sprite",
                        "/ji/jidan.png"
                );

                for (int i = 1; i < farm.coopData.length; i++) {
                    if (farm.coopData[i][5] > 0) {
                        farm.chickenSprites[i] = new Sprite(farm.chickenSprites[0]);
                        statusSprites[i] = new Sprite(statusSprites[0]);
                    }
                }
            }
        } catch (Exception localException) {
        }

    }
    
    public void loadFertilizerSprite() {
        try {
            if (baseSprite == null) {
            	baseSprite = new Sprite(
                        "/ji/fuhuaqi.sprite",
                        "/ji/fuhuaqi.png"
                );
            }
        } catch (Exception e) {
        }

    }
    
    public void loadSiyangSprite() {
        try {
            if (btnSell == null) {
                btnSell = new Sprite(
                        "/ji/siyangji.sprite",
                        "/ji/siyangji.png"
                );
            }
        } catch (Exception localException) {
        }

    }
 
}
