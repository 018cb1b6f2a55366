package app.screens;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;
import player.Player;
import sprite.Sprite;

public class FarmScene implements Screen{
	int stage = 1;
	public int tileWidth = 32;
	public int tileHeight = 32;
	public static final int MENU_PLOT = 10;
	public static final int MENU_QUEST = 11;
	Graphics graphics;
	Farm world;
	boolean is_warning;
	boolean enabled;
	int editState;
	int backAlpha;
	public int actionCode2;
	Player player;
	Sprite sprites[];
	Image images[];
	int action;
	byte tileMap[][];
	int counts[] = {0,0,0};
	
	// 机器
	Sprite machineSprite;
	int machines[] = {0,0,0,0,0,0,0,0,0};
	int machineStates[] = {0,0,0,0,0,0,0,0,0};
	int processTimes[] = {30,40,50,30,40,50,30,40,50};
	int processTicks[] = {0,0,0,0,0,0,0,0,0};
	
	// 设备精灵，首次绘制时加载
	Sprite btnTab1;
	Sprite biscuitMachine;
	Sprite btnTab3;
	Sprite adventureMachine;
	Sprite btnTab5;
	Sprite btnTab6;
	Sprite btnTab7;
	Sprite btnTab8;
	Sprite btnTab9;
	
	Image penImages[];
	int directionActions[] = {5,0,7,3};
	int penPositions[][] = {{1106,62},{1232,62},{1358,62}};
	Sprite effectSprites[];
	Sprite btnTabAll;
	public int focusIndex = -1;
	boolean focusChanged;
	
	Sprite btnFocus;
	Sprite btnUnused;
	int breederPos[] = {1176,354};
	int breederState[] = {0,0,0,0};
	int feederPos[] = {1416,340};
	int feederState[] = {0,0,0};
	
	/**
	 * Each sprite is stopped before release and then nulled so drawMachine reloads it lazily on
	 * its next draw.
	 */
	public void releaseMachineSprites() {
		if (btnTab1 != null) {
			btnTab1.stop();
			btnTab1.release();
			btnTab1 = null;
		}
		if (biscuitMachine != null) {
			biscuitMachine.stop();
			biscuitMachine.release();
			biscuitMachine = null;
		}
		if (btnTab3 != null) {
			btnTab3.stop();
			btnTab3.release();
			btnTab3 = null;
		}
		if (adventureMachine != null) {
			adventureMachine.stop();
			adventureMachine.release();
			adventureMachine = null;
		}

		if (btnTab5 != null) {
			btnTab5.stop();
			btnTab5.release();
			btnTab5 = null;
		}
		if (btnTab6 != null) {
			btnTab6.stop();
			btnTab6.release();
			btnTab6 = null;
		}
		if (btnTab7 != null) {
			btnTab7.stop();
			btnTab7.release();
			btnTab7 = null;
		}
		if (btnTab8 != null) {
			btnTab8.stop();
			btnTab8.release();
			btnTab8 = null;
		}
		if (btnTab9 != null) {
			btnTab9.stop();
			btnTab9.release();
			btnTab9 = null;
		}
	}
	
	/**
	 * State 1 means processing and state 2 means finished. Only slots with machines[i] above 0
	 * advance.
	 */
	public void updateProcessing() {
		// 加工厂加工
		for (int i = 0; i < machines.length; i++) {
			if (machines[i]>0&&machineStates[i]==1) {
				processTicks[i]+=(1+world.upgrades[3]);
				// Progress is measured in twentieths: processTicks must reach processTimes*20.
				// With upgrades[3] at 0, a 30 takes 600 calls; with upgrades[3] at 1 each call
				// adds 2, so it takes 300.
				if (processTicks[i]/20>=processTimes[i]) {
					machineStates[i] = 2;//完成 
					processTicks[i] = 0;
					world.showMessage("加工厂有加工好的成品啦！", 0, 0);
				}
			}
		}
	}
	
	public int countBusyMachines() {
		int a = 0;
		for (int i = 0; i < machines.length; i++) {
			if (machines[i]>0) {
				a++;
			}
		}
		return a;
	}
	
	/**
	 * Types 50..58 select machineStates 0..8 in order. The sprite fields are not in that order.
	 * The action is set after painting, so a state change shows on the next draw.
	 */
	public void drawMachine(int type,int x,int y) {
		if (type == 50) {
			if (btnTab1 == null) {
				btnTab1 = new Sprite("/shebei/danfenji.sprite","/shebei/danfenji.png");
			}
			// Offsets are per machine and place the sprite's anchor on its tile.
			btnTab1.paint(graphics,(x)*tileWidth-player.viewX%tileWidth+52,(y)*tileHeight-player.viewY%tileHeight+tileHeight-30);
			btnTab1.setAction(machineStates[0]);
			// Animation advances only while getState() is 1.
			if (getState() == 1) {
				btnTab1.nextFrame();
			}
			
		}else if (type == 51) {
			if (biscuitMachine == null) {
				biscuitMachine = new Sprite("/shebei/danbingji.sprite","/shebei/danbingji.png");
			}
			biscuitMachine.paint(graphics,(x)*tileWidth-player.viewX%tileWidth+40,(y)*tileHeight-player.viewY%tileHeight+tileHeight-25);
			biscuitMachine.setAction(machineStates[1]);
			if (getState() == 1) {
				biscuitMachine.nextFrame();
			}
			
		}else if (type == 52) {
			if (btnTab3 == null) {
				btnTab3 = new Sprite("/shebei/dangaoji.sprite","/shebei/dangaoji.png");
			}
			btnTab3.paint(graphics,(x)*tileWidth-player.viewX%tileWidth+52,(y)*tileHeight-player.viewY%tileHeight+tileHeight-25);
			btnTab3.setAction(machineStates[2]);
			if (getState() == 1) {
				btnTab3.nextFrame();
			}
			
		}else if (type == 53) {
			if (btnTab7 == null) {
				btnTab7 = new Sprite("/shebei/nailaoji.sprite","/shebei/nailaoji.png");
			}
			btnTab7.paint(graphics,(x)*tileWidth-player.viewX%tileWidth+52,(y)*tileHeight-player.viewY%tileHeight+tileHeight-30);
			btnTab7.setAction(machineStates[3]);
			if (getState() == 1) {
				btnTab7.nextFrame();
			}
			
		}else if (type == 54) {
			if (btnTab8 == null) {
				btnTab8 = new Sprite("/shebei/tuozhiji.sprite","/shebei/tuozhiji.png");
			}
			btnTab8.paint(graphics,(x)*tileWidth-player.viewX%tileWidth+40,(y)*tileHeight-player.viewY%tileHeight+tileHeight-25);
			btnTab8.setAction(machineStates[4]);
			if (getState() == 1) {
				btnTab8.nextFrame();
			}
			
		}else if (type == 55) {
			if (btnTab9 == null) {
				btnTab9 = new Sprite("/shebei/lengdongji.sprite","/shebei/lengdongji.png");
			}
			btnTab9.paint(graphics,(x)*tileWidth-player.viewX%tileWidth+52,(y)*tileHeight-player.viewY%tileHeight+tileHeight-25);
			btnTab9.setAction(machineStates[5]);
			if (getState() == 1) {
				btnTab9.nextFrame();
			}
			
		}else if (type == 56) {
			if (adventureMachine == null) {
				adventureMachine = new Sprite("/shebei/maoxianji.sprite","/shebei/maoxianji.png");
			}
			adventureMachine.paint(graphics,(x)*tileWidth-player.viewX%tileWidth+52,(y)*tileHeight-player.viewY%tileHeight+tileHeight-10);
			adventureMachine.setAction(machineStates[6]);
			if (getState() == 1) {
				adventureMachine.nextFrame();
			}
			
		}else if (type == 57) {
			if (btnTab5 == null) {
				btnTab5 = new Sprite("/shebei/fangshajiqi.sprite","/shebei/fangshajiqi.png");
			}
			btnTab5.paint(graphics,(x)*tileWidth-player.viewX%tileWidth+20,(y)*tileHeight-player.viewY%tileHeight+tileHeight-10);
			btnTab5.setAction(machineStates[7]);
			if (getState() == 1) {
				btnTab5.nextFrame();
			}
			
		}else if (type == 58) {
			if (btnTab6 == null) {
				btnTab6 = new Sprite("/shebei/ditanji.sprite","/shebei/ditanji.png");
			}
			btnTab6.paint(graphics,(x)*tileWidth-player.viewX%tileWidth+10,(y)*tileHeight-player.viewY%tileHeight+tileHeight-10);
			btnTab6.setAction(machineStates[8]);
			if (getState() == 1) {
				btnTab6.nextFrame();
			}
			
		}
	}

	/**
	 * 0 sets up the pens, 1 the breeder, and any other value the feeder.
	 */
	public void loadStage(int a) {
		if (a == 0) {
			loadImages();
			findFreeSlot();
		}else if (a == 1) {
			loadCowSprite();
			feed();
		}else {
			loadSleepSprite();
			sleep();
		}
		
	}

	/**
	 * Succeeds only once. buildingCount rises only on that first call.
	 */
	public boolean feed() {
		boolean ok = false;
		if (breederState[0] == 0) { 
			breederState[0] = 1;
			setSlotFlag(3, 1); 
			ok = true;
			player.buildingCount++;
		}
		return ok;
		
	}

	public void saveState4(DataOutputStream dos) {
		try {
			for (int i = 0; i < world.penData.length; i++) {
				for (int j = 0; j < world.penData[0].length; j++) {
					dos.writeInt(world.penData[i][j]);
				}
				
			}
			for (int i = 0; i < world.cowState.length; i++) {
				for (int j = 0; j < world.cowState[0].length; j++) {
					dos.writeInt(world.cowState[i][j]);
					
				}
				
			}
			for (int i = 0; i < breederState.length; i++) {
				dos.writeInt(breederState[i]);
			}
			dos.writeInt(feederState[0]);
		} catch (IOException e) {
		}
			
	}

	/**
	 * Reads must mirror saveState4 field for field and in the same order: pens, cow states, all
	 * breeder values, then feederState[0]. An IOException stops loading silently, leaving the
	 * later fields unchanged.
	 */
	public void loadState4(DataInputStream dis) {
		try {
			for (int i = 0; i < world.penData.length; i++) {
				for (int j = 0; j < world.penData[0].length; j++) {
					
					// With skipLoad set, the ints are still read and dropped so the stream stays
					// aligned with what saveState4 wrote. Breeder and feeder state are loaded
					// either way.
					if (world.skipLoad) {
						dis.readInt();
					}else {
						world.penData[i][j] = dis.readInt();
					}
					
				}
				// A pen holding milk gets its pickup spot at the pen origin plus (41, 50), the
				// same point where a spawned cow stands.
				if (world.penData[i][3] != 0) {
					world.milkPos[i][0] = penPositions[i][0]+41;
					world.milkPos[i][1] = penPositions[i][1]+50;
				}
			}
			for (int i = 0; i < world.cowState.length; i++) {
				for (int j = 0; j < world.cowState[0].length; j++) {
					if (world.skipLoad) {
						dis.readInt();
					}else {
						world.cowState[i][j] = dis.readInt();
					}
				}
				
			}
			
			for (int i = 0; i < breederState.length; i++) {
				breederState[i] = dis.readInt();
			}
			feederState[0] = dis.readInt();
		} catch (IOException e) {
		}
	
		
	}

	/**
	 * Pairs with wakeUp, which undoes the flag and buildingCount, so the count stays balanced.
	 */
	public boolean sleep() {
		boolean ok = false;
		if (feederState[0] == 0) {
			feederState[0] = 1;
			setSlotFlag(4, 1);
			ok = true;
			player.buildingCount++;
		}
		return ok;
	}

	public void removeCow() {
		// The scan runs from the last pen backwards and removes only one cow. Entity ids i+5 match
		// those used in spawnCow.
		for (int i = world.penData.length - 1; i >= 0; i--) {
			if (world.penData[i][0] > 0 
					&& world.penData[i][5] > 0) {
				if (world.cowSprites[i] != null) {
					world.penData[i][5] = 0;
					world.cowSprites[i] = null;
					player.updateEntity(i+5, 1);
					break;
				}
			}
		}
		 
	}


	public boolean wakeUp() {

		boolean ok = false;
		if (feederState[0] > 0) {
			feederState[0] = 0;
			ok = true;
			setSlotFlag(4, 0);
			player.buildingCount--;
		}
		return ok;
	
		
	}
	public void loadImages() {
		try {
			// Loading runs once. Pens without a cow get no sprite here, and spawnCow creates it
			// later.
			if (penImages == null) {
				penImages = new Image[3];
				penImages[0] = Image.createImage("/niu/niupeng.png");
				penImages[1] = Image.createImage("/ji/siliao.png");
				penImages[2] = Image.createImage("/ji/xuecao.png");
				world.cowSprites = new Sprite[3];
				effectSprites = new Sprite[3];
				if (world.penData[0][5]>0) {
					world.cowSprites[0] = new Sprite("/niu/nainiu.sprite","/niu/nainiu.png");
				}
				effectSprites[0] = new Sprite("/spx/xiangfa.sprite","/spx/xiangfa.png");
				btnTabAll = new Sprite("/niu/niunai.sprite","/niu/niunai.png");
				for (int i = 1; i < world.penData.length; i++) {
					if (world.penData[i][5]>0) {
						world.cowSprites[i] = new Sprite(world.cowSprites[0]);
						effectSprites[i] = new Sprite(effectSprites[0]);
					}
				}
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * Slot flags 0..2 are pens, 3 is the breeder and 4 is the feeder. This returns false when all
	 * three pens are taken.
	 */
	public boolean findFreeSlot() {
		int slot = 0;
		boolean ok = false;
		for (int i = 0; i < world.penData.length; i++) {
			if (world.penData[i][0] == 0) {
				ok = true;
				slot = i;
				break;
			}
		}
		
		if (ok){
			setSlotFlag(slot, 1);
		}
		return ok;
	}

	public void updateCows() {
		for (int i = 0; i < world.penData.length; i++) {
			if ( world.penData[i][0] > 0 
					&& world.penData[i][5] > 0 ) {
				if (world.cowSprites[i] != null) {
					updateCow(i);
				}
			}
		}
	}
	
	public void updateCow(int i) {
		// While blocked, the cow is not ticked. At night it is parked asleep at pen plus (40, 40),
		// facing direction 1. Its effect countdown is started only if no effect is already
		// running.
		if (isBlocked()) {
			if (isNight()) {
				world.cowState[i][2] = 2;// 牛睡觉
				world.cowState[i][0] = penPositions[i][0]+40;
				world.cowState[i][1] = penPositions[i][1]+40;
				world.cowState[i][4] = 1;
				if (world.penData[i][4] == 0) {
					world.penData[i][4] = 1;
					world.penData[i][6] = 1500000;
				}
			}
 			return;
		}
		world.tickCow(i);
		if (stage != 1) {
			return;
		}
		switch (world.cowState[i][2]) {
		case 0:// 走
			// The cow moves only on even counter values, so it walks at half the update rate.
			if (world.cowState[i][3] % 2 != 0) {
				break;
			}
			int speedX = 0, speedY = 0;
			switch (world.cowState[i][4]) {
			case 0:
				speedX += 1;
				speedY -= 1;
				break;
			case 1:
				speedX -= 1;
				speedY += 1;
				break;
			case 2:
				speedX -= 1;
				speedY -= 1;
				break;
			case 3:
				speedX += 1;
				speedY += 1;
				break;
			default:
				break;
			}
			// The tile map is indexed [x][y]. The probe point sits 10 pixels above the cow's feet.
			byte tile = tileMap[(world.cowState[i][0]+speedX)/tileWidth][(world.cowState[i][1]+speedY -10)/tileHeight];
			if (tile == 0) {
				world.cowState[i][0] += speedX;
				world.cowState[i][1] += speedY;
				// 走出牛棚范围则退回
				if (world.cowState[i][0] > penPositions[i][0]+20
						&&world.cowState[i][1] > penPositions[i][1]+45
						&&world.cowState[i][1] < penPositions[i][1]+180
						) {
				}else {
					// Leaving the pen bounds is treated like hitting a wall, so the step is undone
					// and the turn below applies.
					tile = 1;
					world.cowState[i][0] -= speedX;
					world.cowState[i][1] -= speedY;
				}
			}

			// After more than 20 counts or a wall, the counter restarts at 1. Only tile value 1
			// reverses direction: 0 swaps with 1 and 2 swaps with 3, which are opposite diagonals.
			// There is then a 30% chance to stop.
			if (world.cowState[i][3] > 20 || tile == 1) {
				if (tile == 1) {
					if (world.cowState[i][4] == 0) {
						world.cowState[i][4] = 1;
					}else if (world.cowState[i][4] == 1) {
						world.cowState[i][4] = 0;
					}else if (world.cowState[i][4] == 2) {
						world.cowState[i][4] = 3;
					}else if (world.cowState[i][4] == 3) {
						world.cowState[i][4] = 2;
					}
				}
				world.cowState[i][3] = 1;
				if (randomInt(100) < 30) {
					world.cowState[i][2] = 1;//停
				}
			}
			break;
		case 1:
			// A stopped cow waits until the counter passes 20, then walks again from 0.
			if (world.cowState[i][3] > 20) {
				world.cowState[i][3] = 0;
				world.cowState[i][2] = 0;
			}
			break;
		// The first unblocked update after sleeping puts the cow back at its daytime spot and
		// clears its effect.
		case 2:
			world.cowState[i][2] = 0;
			world.cowState[i][0] = penPositions[i][0]+41;
			world.cowState[i][1] = penPositions[i][1]+50;
			world.cowState[i][4] = 1;
			world.penData[i][4] = 0;
			world.penData[i][6] = 0;
			break;
		default:
			break;
		}
		
	}
	
	public void drawCows(int row) {
		for (int i = 0; i < world.penData.length; i++) {
			if (world.penData[i][0] > 0) {
				// Each pen is drawn only in the row given by (y + 30) / tileHeight. For a pen at y
				// 62 with 32-pixel tiles that is row 2.
				if (row == (penPositions[i][1]+30)/tileHeight) {
					graphics.drawImage(penImages[0], penPositions[i][0]-player.viewX,penPositions[i][1]-player.viewY + 25, Graphics.BOTTOM|Graphics.LEFT);
					if (world.intersects(player.posX, player.posY, 10, 20, penPositions[i][0]-player.viewX + 30, penPositions[i][1]-player.viewY, 60, 50)) {
						// Pens report focus as 3..5 so they do not clash with milk pickups, which
						// use 0..2.
						focusIndex = i+3;
						action = 49;
						actionCode2 = 5;
						world.promptType = 10;
					}
					if (world.penData[i][1] > 0) {
						graphics.drawImage(penImages[1], penPositions[i][0]-player.viewX + 24,penPositions[i][1]-player.viewY - 8, Graphics.TOP|Graphics.LEFT);
					}
				}
				if (world.penData[i][5] > 0 
						&& world.cowSprites[i] != null) {
					// At night the cow is drawn in its pen's row, and by day in the row its own y
					// falls in.
					if (row == ((penPositions[i][1]+30)/tileHeight )&& isNight() 
						||!isNight() && row == world.cowState[i][1]/tileHeight) {
						if (world.cowState[i][2] < 2) 
							world.cowSprites[i].setAction(world.cowState[i][2]+directionActions[world.cowState[i][4]]);
						else
							world.cowSprites[i].setAction(world.cowState[i][2]);
						world.cowSprites[i].paint(graphics, world.cowState[i][0]-player.viewX,world.cowState[i][1]-player.viewY);//牛
						graphics.drawImage(penImages[2], world.cowState[i][0]-player.viewX,world.cowState[i][1]-player.viewY - 40, Graphics.TOP|Graphics.HCENTER);
						
						//体力充沛     不足          缺
						if (world.penData[i][5] > 80) {
							graphics.setColor(0x00ff00);
						}else if (world.penStatus[i][5] > 30) {
							graphics.setColor(0xffff00);
						}else {
							graphics.setColor(0xff0000);
						}
						// Bar width scales stamina 0..100 to 36 pixels with integer division. For
						// example, 50 gives 18.
						graphics.fillRect(world.cowState[i][0]-player.viewX - 18, world.cowState[i][1]-player.viewY - 40+4, 36*world.penData[i][5]/100, 3);//体力
						world.drawNumberRight(graphics, world.cowState[i][0] - player.viewX - 5,world.cowState[i][1] - player.viewY - 48, world.penData[i][5], 1);
						graphics.drawImage(world.icons[10], world.cowState[i][0] + -player.viewX-5, world.cowState[i][1]-player.viewY-48, Graphics.TOP|Graphics.LEFT);
						world.drawNumberLeft(graphics, world.cowState[i][0] + -player.viewX+2, world.cowState[i][1]-player.viewY - 48, 100, 1);
						
						world.cowSprites[i].nextFrame();
						if (world.penData[i][4] > 0) {
							effectSprites[i].setAction(world.penData[i][4]-1);
							effectSprites[i].paint(graphics, world.cowState[i][0]-player.viewX +10,world.cowState[i][1]-player.viewY - 22);
							effectSprites[i].nextFrame();
							world.penData[i][6]--;
							if (world.penData[i][6] <= 0) {
								world.penData[i][4] = 0;
							}
						}
					}
				}
				
			}
		}
	}
	public void drawFood(int row) {
		for (int i = 0; i < world.penData.length; i++) {
			if (world.penData[i][3] > 0) {
				if (row == world.milkPos[i][1]/tileHeight) {
					btnTabAll.paint(graphics, world.milkPos[i][0]-player.viewX, world.milkPos[i][1]-player.viewY);
					// Only the first milk draw while focusChanged is false advances the shared
					// milk sprite, so several milk spots do not each step the same animation.
					if (!focusChanged) {
						focusChanged = true;
						btnTabAll.nextFrame();
					}
					if (world.intersects(player.posX, player.posY, 10, 20, world.milkPos[i][0]-player.viewX + 5, world.milkPos[i][1]-player.viewY + 5, 10, 10)) {
						focusIndex = i;
						action = 49;
						actionCode2 = 5;
						world.promptType = 9;
					}
				}
			}
		}
	}
	public void paintIcons(int row) {
		if (breederState[0] > 0) {
			if (row == breederPos[1]/tileHeight ) {
				
				btnFocus.setAction(breederState[2]);
				btnFocus.paint(graphics, breederPos[0]-player.viewX,breederPos[1]-player.viewY - 16);
				
				btnFocus.nextFrame();
				
				// 计时结束后生成一头牛
				if (breederState[2] == 1) {
					// This countdown runs only while the breeder's row is being painted. A cow
					// spawns after 401 such paints.
					breederState[3]++;
					if (breederState[3] > 400) {
						breederState[3] = 0;
						breederState[2] = 0;
						spawnCow();
					}
				}
			}
		}
	}
	
	public void spawnCow() {
		boolean ok = false;
		int slotIndex = 0;
		// The target is the first occupied pen without a live cow. If there is none, nothing
		// spawns, though the breeder timer has already been reset.
		for (slotIndex = 0; slotIndex < world.penData.length; slotIndex++) {
			if (world.penData[slotIndex][0] > 0) {
				if (world.penData[slotIndex][5] == 0 || world.cowSprites[slotIndex] == null) {
					ok = true;
					break;
				}
			}
		}
		if (ok) {
			world.cowState[slotIndex][0] = penPositions[slotIndex][0]+41;
			world.cowState[slotIndex][1] = penPositions[slotIndex][1]+50;
			
			if (randomInt(100) < 50) {
				world.cowState[slotIndex][4] = 1;// 随机
			}else {
				world.cowState[slotIndex][4] = 3;// 随机
			}
			
			world.penData[slotIndex][5] = 100;
			world.penData[slotIndex][1] = 0;
			player.updateEntity(slotIndex+5, 0);//增加牛
			if (world.cowSprites[slotIndex] == null) {
				if (slotIndex == 0) {
					world.cowSprites[slotIndex] = new Sprite("/niu/nainiu.sprite","/niu/nainiu.png");
				}else {
					// Cows in pens after the first copy pen 0's sprite data rather than reloading
					// the files.
					world.cowSprites[slotIndex] = new Sprite(world.cowSprites[0]);
				}
				effectSprites[slotIndex] = new Sprite(effectSprites[0]);
			}
		}
	}
	public void drawSleepSprite(int row) {
		if (feederState[0] > 0) {
			if (row == feederPos[1]/tileHeight) {
				btnUnused.setAction(feederState[2]);
				btnUnused.paint(graphics, feederPos[0]-player.viewX,feederPos[1]-player.viewY + 15);
				btnUnused.nextFrame();
			}
		}
	}
	public void assignSleepingCow() {
		if (feederState[0] > 0) {
			// selectedPen is 1-based, and 0 means no pen is chosen. It is cleared afterwards
			// whether or not a free row was found.
			if (world.selectedPen > 0) {
				if (findFreeRow(1) > 0) {
					feederState[2] = 1;
					player.addItem(0, findFreeRow(1), 1);
					world.penData[world.selectedPen-1][4] = 2;
					world.penData[world.selectedPen-1][5] = 100;
					world.penData[world.selectedPen-1][6] = 40;
					// The value is derived from the free row. For example, row 23 gives 200.
					world.penData[world.selectedPen-1][1] = 200*(findFreeRow(1)-22);
				}else {
					feederState[2] = 0;
				}
				world.selectedPen = 0;
			}
		}
	}
	public void loadCowSprite() {
		try {
			if (btnFocus == null) {
				btnFocus = new Sprite("/niu/niuyunyuji.sprite","/niu/niuyunyuji.png");
			}
		} catch (Exception e) {
		}
		
	}

	public void loadSleepSprite() {
		try {
			if (btnUnused == null) {
				btnUnused = new Sprite("/niu/niusiyangji.sprite","/niu/niusiyangji.png");
			}
		} catch (Exception e) {
		}
	}

	public int countActiveCows() {
		int count = 0;
		for (int i = 0; i < world.penData.length; i++) {
			if (	world.penData[i][0] > 0
				&&	world.penData[i][5] > 0
				&&	world.cowSprites[i] != null) {
				count++;
			}
		}
	
		return count;
	}

	public int countOccupiedSlots() {

		int count = 0;
		for (int i = 0; i < world.penData.length; i++) {
			if (world.penData[i][0] > 0) {
				count++;
			}
		}
		
		return count;
	
		
	}

	public int isSleeping() {

		int flag = 0;
		if (feederState[0] > 0) {
			flag = 1;
		}
	
		return flag;
		
	}

	/**
	 * 0 asks whether the breeder is built, and any other value asks whether it is busy.
	 */
	public int getFlag(int a) {

		int flag = 0;
		if (a == 0) {
			if (breederState[0] > 0) {
				flag = 1;
			}
		}else {
			if (breederState[2] > 0) {
				flag = 1;
			}
		}
		
	
		return flag;
		
	}


	
}
