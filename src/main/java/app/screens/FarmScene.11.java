package app.screens;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import J2ME.Screen;
import actor.Player;
import sprite.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Farm screen: wandering townsfolk, the night overlay, spawn markers, particles
// and the saved state of collected items.
public class FarmScene implements Screen {
	int stage = 1;
	public static final int NIGHT_HOUR = 19;
	public int actionCode2;

	Sprite[] iconSprites;
	private int maxItems = 10;

	// walker tables: 0/1 tile x/y, 2/3 min/max tile x, 4/5 min/max tile y,
	// 6/7 pixel offset x/y, 8 direction, 9 walking flag, 10 timer, 11 saved direction
	int cellTable[] = {6,6,6,11,5,6,0,0,0,0,0,-1};
	int cropTableC[] = {23,16,19,23,16,17,0,0,1,0,0,-1};
	int cropTableD[] = {15,20,14,15,20,25,0,0,1,0,0,-1};
	/**
	 * One entry per collectable, indices 0..8, matching the nine cases in applyCollectedTiles.
	 */
	int collected[] = {0,0,0,0,0,0,0,0,0};
	int chickFlags[] = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    int bankCounts[] = {0,0,0,0};



	public void updateMoli(int index){
		if(stage == 4 && !isNight()) {
			// The malidongzuo walker is handled first, so on a shared row moli paints over it.
			updateMalidongzuo(index);
			// A walker is drawn only when the caller passes its row, so walkers interleave with
			// row-by-row drawing. The offset term is always 0, because the offset is reset before
			// it reaches ±tileHeight.
			if(index==cellTable[1]+cellTable[7]/tileHeight) {
				if(moliSprite==null) {
					moliSprite = new Sprite("/spx/moli.sprite", "/spx/moli.png");
					btnPrev = new Sprite("/spx/gantanhao.sprite", "/spx/gantanhao.png");
				}
				// every 40 ticks randomly decide whether to walk
				cellTable[10]++;
				// The counter fires on its 41st call. Half the time the walker stops; otherwise it
				// starts only when state is 1, no action runs, no event runs and storyStep is past
				// 30.
				if(cellTable[10]>40){

					if(randomInt(100)<50)
						cellTable[9] = 0;
					else {
						if(world.storyStep>30) {
							if (getState() == 1 && actionCode2 == 0) {
								if(!world.inEvent)
									cellTable[9] = 1;
							}
						}

					}
					cellTable[10]=0;
				}
				// Movement is one pixel per call, so with 32-px tiles a step takes 32 calls. The
				// bound is tested only when a step completes. cellTable starts at row 6 heading
				// down with rows 5..6, so it reaches row 7 before its first turn.
				if(getState()==1 && cellTable[9]==1 && actionCode2==0) {
					if(!world.inEvent) {
						switch (cellTable[8]) {
							case 0:
								cellTable[7]++;
								if (cellTable[7] >= tileHeight) {
									cellTable[7] = 0;
									cellTable[1]++;
									if (cellTable[1] >= cellTable[5])
										cellTable[8] = 3;
								}
								break;
							case 1:
								cellTable[6]--;
								if (cellTable[6] <= -tileWidth) {
									cellTable[6] = 0;
									cellTable[0]--;
									if (cellTable[0] <= cellTable[2])
										cellTable[8] = 0;
								}
								break;
							case 2:
								cellTable[7]--;
								if (cellTable[7] <= -tileHeight) {
									cellTable[7] = 0;
									cellTable[1]--;
									if (cellTable[1] <= cellTable[4])
										cellTable[8] = 1;
								}
								break;
							case 3:
								cellTable[6]++;
								if (cellTable[6] >= tileWidth) {
									cellTable[6] = 0;
									cellTable[0]++;
									if (cellTable[0] >= cellTable[3])
										cellTable[8] = 2;
								}
								break;
						}
					}
				}
				// For example, direction 3 while walking gives action 7.
				moliSprite.setAction(cellTable[8] * 2 + cellTable[9]);
				moliSprite.setPosition(cellTable[0] * tileWidth + cellTable[6] - player.cameraX,cellTable[1] * tileHeight +cellTable[7] - player.cameraY);
				moliSprite.paint(graphics);
				moliSprite.nextFrame();

				// The exclamation icon is drawn 50 px above moli. It clears showAlert on its last
				// frame while getPlayCount() is 1.
				if(world.showAlert){
					btnPrev.paintAt(graphics,moliSprite.getX(),moliSprite.getY()-50);
					btnPrev.nextFrame();
					if(btnPrev.getPlayCount()==1){
						if(btnPrev.getFrame()==btnPrev.getFrameCount()-1) {
							world.showAlert = false;
						}
					}
				}
				// Talking needs the walker strictly inside a 60×60 px box centred on the player,
				// and storyStep past 25.
				if(moliSprite.getX()>player.screenX-30 &&
						moliSprite.getX()<player.screenX+30 &&
						moliSprite.getY()>player.screenY-30 &&
						moliSprite.getY()<player.screenY+30){
					if(world.storyStep>25) {
						if (isHit(player.direction, moliSprite.getX(), moliSprite.getY())) {
							player.direction = 4;
							player.updateAnimation();
							// actionCode2 5 blocks walking and the direction restore until it is
							// cleared elsewhere.
							actionCode2 = 5;
							action = 18;
							cellTable[9] = 0;
							cellTable[10] = 0;
						}
					}
				}
				// The direction saved in slot 11 (-1 means none) comes back only with no action 5,
				// state 1, no event and no dialog.
				if(actionCode2!=5&&getState()==1&&!world.inEvent&&!world.dialogOpen) {
					if (cellTable[11] >= 0) {
						cellTable[8] = cellTable[11];
						cellTable[11] = -1;
					}
				}
			}
		}
	}
   int choiceTableB[] = {3,0,1,2};
	/**
	 * This walker starts with direction 1 and its walking flag set, so it moves from the first
	 * call.
	 */
	int cropTableB[] = {7,15,6,8,15,16,0,0,1,1,0,-1};

	int[][] buildingCoords = {
			{544,773,8,1472,496,5,},
			{},
			{492,40,7,16,512,6,944,512,5,475,940,8,},
			{610,325,5,},
			{128,312,8,},
			{},
			{16,368,6,},
			{},
			{},
			{110,40,7,},
			{}
	};
	public void updateMalidongzuo(int index){
		if(stage == 4 && !isNight()&&!busy2&& index==cropTableB[1]+cropTableB[7]/tileHeight) {
			if(animB==null) {
				animB = new Sprite("/spx/malidongzuo.sprite", "/spx/malidongzuo.png");
			}
			// every 40 ticks randomly decide whether to walk
			cropTableB[10]++;
			if(cropTableB[10]>40){

				if(randomInt(100)<50)
					cropTableB[9] = 0;
				else {
					if(getState()==1&&actionCode2==0){
						if(!world.inEvent)
							cropTableB[9] = 1;
					}
				}
				cropTableB[10]=0;
			}
			if(getState()==1&&cropTableB[9]==1&&actionCode2==0) {
				if(!world.inEvent) {
					// In this table direction 2 walks right and 3 walks up, the reverse of the
					// other walkers. The cycle is down, right, up, left. Sprite action is
					// direction*2 + walking flag, so the malidongzuo art must follow this order.
					switch (cropTableB[8]) {
						case 0:
							cropTableB[7]++;
							if (cropTableB[7] >= tileHeight) {
								cropTableB[7] = 0;
								cropTableB[1]++;
								if (cropTableB[1] >= cropTableB[5])
									cropTableB[8] = 2;
							}
							break;
						case 1:
							cropTableB[6]--;
							if (cropTableB[6] <= -tileWidth) {
								cropTableB[6] = 0;
								cropTableB[0]--;
								if (cropTableB[0] <= cropTableB[2])
									cropTableB[8] = 0;
							}
							break;
						case 2:
							cropTableB[6]++;
							if (cropTableB[6] >= tileWidth) {
								cropTableB[6] = 0;
								cropTableB[0]++;
								if (cropTableB[0] >= cropTableB[3])
									cropTableB[8] = 3;
							}
							break;
						case 3:
							cropTableB[7]--;
							if (cropTableB[7] <= -tileHeight) {
								cropTableB[7] = 0;
								cropTableB[1]--;
								if (cropTableB[1] <= cropTableB[4])
									cropTableB[8] = 1;
							}
							break;
					}
				}
			}
			animB.setAction(cropTableB[8] * 2 + cropTableB[9]);
			animB.setPosition(cropTableB[0] * tileWidth + cropTableB[6] - player.cameraX,cropTableB[1] * tileHeight +cropTableB[7] - player.cameraY);
			animB.paint(graphics);
			animB.nextFrame();

			if(animB.getX()>player.screenX-30 &&
					animB.getX()<player.screenX+30 &&
					animB.getY()>player.screenY-30 &&
					animB.getY()<player.screenY+30){
				if(isHit(player.direction,animB.getX(),animB.getY())) {
					// Branches are tested from the highest story step down, and each one bumps
					// storyStep, so each scene starts once. A matching step that lacks its flag or
					// quest count falls through to the default action 19.
					if(world.storyStep==88 && world.questCount>=5){
						loadStage2(48);
						world.inEvent = true;
						world.storyStep++;
						cropTableB[11] = cropTableB[8];
						// The walking direction is saved in slot 11 and the walker turns toward
						// the player. The restore block at the end of this method puts it back.
						// choiceTableB is indexed by mapDirection(), which must return 0..3.
						cropTableB[8] = choiceTableB[mapDirection()];
						animB.setAction(cropTableB[8]*2);
					}
					else if (world.storyStep==86&&world.getFlag(2,0,0)==1) {
					   loadStage2(47);
					   world.sceneChanging = true;
					   world.controlEnabled = false;
						world.inEvent = true;
						world.storyStep++;
						cropTableB[11] = cropTableB[8];
						cropTableB[8] = choiceTableB[mapDirection()];
						animB.setAction(cropTableB[8]*2);
					}
					else if (world.storyStep==84&&world.getFlag(2,0,0)==1) {
						loadStage2(46);
						world.inEvent = true;
						world.storyStep++;
						cropTableB[11] = cropTableB[8];
						cropTableB[8] = choiceTableB[mapDirection()];
						animB.setAction(cropTableB[8]*2);
					}
					else if (world.storyStep==79) {
						loadStage2(44);
						world.inEvent = true;
						world.storyStep++;
						cropTableB[11] = cropTableB[8];
						cropTableB[8] = choiceTableB[mapDirection()];
						animB.setAction(cropTableB[8]*2);
					}
					else if (world.storyStep==71&&world.getFlag(2,0,0)==1) {
						world.menuEnabled = false;
						world.sceneChanging = true;
						world.controlEnabled = false;
						loadStage2(40);
						world.prepareScene();
						world.storyStep++;
						world.inEvent = true;
						cropTableB[11] = cropTableB[8];
						cropTableB[8] = choiceTableB[mapDirection()];
						animB.setAction(cropTableB[8]*2);
					} else if (world.storyStep==69&&world.getFlag(2,0,0)==1) {
						world.menuEnabled = false;
						world.sceneChanging = true;
						world.controlEnabled = false;
						loadStage2(39);
						world.prepareScene();
						world.storyStep++;
						world.inEvent = true;
						cropTableB[11] = cropTableB[8];
						cropTableB[8] = choiceTableB[mapDirection()];
						animB.setAction(cropTableB[8]*2);
					}
					else if (world.storyStep==29) {
						spawnWorker();
						player.moveTo(20,5);
						loadStage2(18);
						world.storyStep++;
						world.inEvent = true;
						done2=false;
						iconSprites = null;
						cropTableB[11] = cropTableB[8];
						cropTableB[8] = choiceTableB[mapDirection()];
						animB.setAction(cropTableB[8]*2);
					}
					else {
						actionCode2 = 5;
						action = 19;
					}
					player.direction = 4;
					player.updateAnimation();
					cropTableB[9] = 0;
					cropTableB[10] = 0;
				}
			}
			if(actionCode2!=5&&getState()==1&&!world.inEvent&&!world.dialogOpen) {
				if (cropTableB[11] >= 0) {
					cropTableB[8] = cropTableB[11];
					cropTableB[11] = -1;
				}
			}
		}
	}
	public void drawSpawns(){
		// Markers are hidden while any action runs.
		if(actionCode2>0)
			return;
		if(btnMenu==null)
			btnMenu = new Sprite(world.spriteData);
		// buildingCoords[stage-1] holds (x, y, action) triples, so stage must be 1..11. Empty rows
		// draw nothing.
		for(int i = 0 ;i<buildingCoords[stage-1].length/3;i++) {
			int x = buildingCoords[stage-1][i * 3] - player.cameraX;
			int y = buildingCoords[stage-1][i * 3 + 1] - player.cameraY;
			// A marker is drawn within a 320×240 area widened by 20 px on all sides but the top,
			// so markers at y ≤ 0 are skipped.
			if (x > -20 && x < 320 + 20 && y > 0 && y < 240 + 20) {
					btnMenu.setAction(buildingCoords[stage-1][i * 3 + 2]);
					btnMenu.paintAt(graphics, x, y);
					// The one shared sprite advances once per visible marker, so with two markers
					// on screen it animates twice as fast.
					btnMenu.nextFrame();
			}
		}
	}

	public void drawNightOverlay() {
		if (isNight()) {
			// Before introPhase reaches 2, a night call only sets these flags and draws nothing.
			if (introPhase < 2) {
				introPhase = 1;
				clearCount = 1;
				done = true;
				return;
			}
			if (bgImage == null) {
				try {
					bgImage = Image.createImage("/app/yewan.png");
				} catch (IOException ignored) {}
			}
			// tile the night image over the screen
			for (int row = 0; row < 13; row++) {
				for (int col = 0; col < 17; col++) {
					graphics.drawImage(bgImage, col * 20, row * 20, 20);
				}
			}
		} else if (stage != 1 && stage != 3 && stage != 4 && stage == 7) {}
	}

	public boolean isNight() {
		// Only stages 1, 3, 4, 7 and 10 have night. On other stages, hours 7 to 18 reset
		// introPhase to 0, so this test has a side effect.
		if (stage != 1 && stage != 3 && stage != 4 && stage != 7 && stage != 10) {
			if (world.hour < 19 && world.hour > 6)
				introPhase = 0;
			return false;
		}
		// Night runs from hour 19 through hour 6, matching NIGHT_HOUR.
		return world.hour >= 19 || world.hour < 7;
	}

	Sprite bfSprite;
	Sprite moliSprite;
	Sprite btnMenu;
	Sprite btnPrev;
	Sprite btnRight;
	Sprite animB;
	Graphics graphics;
	Image bgImage;
	Image[] images;
	byte[][] markers;
	byte[][] tileMap;
	int action;
	int introPhase;
    public int tileWidth=32;
    public int tileHeight=32;
 	private Item[] items;

	int gameSpeed=1;

	public int[] getActorPos(){
        int pos[] = new int[2];
		// While busy2 is set, posX/posY are returned unchanged, except in story steps 33 to 35,
		// which add the hand offset and subtract the camera. Every position here sits 40 px above
		// the actor.
		if(busy2) {
			pos[0] = posX;
			pos[1] = posY-40;
			if(world.storyStep==33 || world.storyStep ==34||world.storyStep ==35){
				pos[0] = posX+handDeltaX-player.cameraX;
				pos[1] = posY+handDeltaY-player.cameraY-40;
			}
		}
		else {
			pos[0] = cropTableB[0] * tileWidth + cropTableB[6] - player.cameraX;
			pos[1] = cropTableB[1] * tileHeight + cropTableB[7] - player.cameraY-40;
		}
		return pos;
	}

	public int[] getMoliScreenPos(){
		int pos[] = new int[2];
		pos[0] = cellTable[0] * tileWidth + cellTable[6] - player.cameraX;
		pos[1] = cellTable[1] * tileHeight + cellTable[7] - player.cameraY-40;
		return pos;
	}
	public int[] getFixedPosA(){
		int pos[] = new int[2];
		pos[0] = 140-player.cameraX;
		pos[1] = 145-player.cameraY-40;
		return pos;
	}
	public int[] getFixedPosB(){
		int pos[] = new int[2];
		pos[0] = 210-player.cameraX;
		pos[1] = 140-player.cameraY-40;
		return pos;
	}
	/**
	 * This reads btnRight's last painted position, so btnRight must be non-null.
	 */
	public int[] getTargetPos(){
		int pos[] = new int[2];
		pos[0] = btnRight.getX();
		pos[1] = btnRight.getY()-40;
		return pos;
	}
	/**
	 * This reads bfSprite's last painted position, so bfSprite must be non-null.
	 */
	public int[] getBfPos(){
		int pos[] = new int[2];
		pos[0] = bfSprite.getX();
		pos[1] = bfSprite.getY()-40;
		return pos;
	}

	boolean done2;
	private void updateParticles() {
        if (items == null) {
            items = new Item[maxItems];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Item();
            }
        }
		// Items are painted before they update, so each frame shows the positions from the
		// previous update.
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					items[i].paint(graphics);
				}
			}
            gameSpeed++;
            // gameSpeed counts from 1 and resets at 20, so the pool grows by 10 every 19 calls:
            // 10, 20, ... up to 100, then stops.
            if (this.maxItems < 100) {
                if (gameSpeed % (20) == 0) {
                    gameSpeed = 1;
                    maxItems += 10;
                }
            }
            // This rebuilds the array on every call, even when the size is unchanged.
            resizeParticles(maxItems);

            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        items[i].update();
                    }
                }
            }
        }

	}

    /**
     * Old items fill the first min(old, new) slots. Extra slots get fresh Items; when shrinking,
     * the tail is dropped.
     */
    private void resizeParticles(int newSize) {
        if (items != null) {
            Item oldItems[] = null;
            oldItems = items;
            items = new Item[newSize];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Item();
            }

            for (int index2 = 0; index2 < oldItems.length; index2++) {
                if (items.length > index2) {
                    items[index2] = oldItems[index2];
                }
            }
            oldItems = null;
        }
    }

    int clearCount ;
    boolean done;
    Farm world;
    Player player;
    boolean busy2 = false;
    int posX;
    int posY;
    int handDeltaX;
    int handDeltaY;

    /**
     * Nulling these makes updateLurenjia and updateLurenyi reload their sprites on the next draw.
     */
    public void resetSprites() {
        btnStart = null;
        btnExit = null;
	}


    public void updateLurenjia(int index){
		if(stage == 3 && !isNight()&& index==cropTableC[1]+cropTableC[7]/tileHeight) {
			if(btnStart==null) {
				btnStart = new Sprite("/spx/lurenjia.sprite", "/spx/lurenjia.png");
			}
			// every 40 ticks randomly decide whether to walk
			cropTableC[10]++;
			if(cropTableC[10]>40){

				if(randomInt(100)<50)
					cropTableC[9] = 0;
				else {
					if(getState()==1&&actionCode2==0){
						if(!world.inEvent)
							cropTableC[9] = 1;
					}
				}
				cropTableC[10]=0;
			}
			if(getState()==1&&cropTableC[9]==1&&actionCode2==0) {
				if(!world.inEvent) {
					switch (cropTableC[8]) {
						case 0:
							cropTableC[7]++;
							if (cropTableC[7] >= tileHeight) {
								cropTableC[7] = 0;
								cropTableC[1]++;
								if (cropTableC[1] >= cropTableC[5])
									cropTableC[8] = 3;
							}
							break;
						case 1:
							cropTableC[6]--;
							if (cropTableC[6] <= -tileWidth) {
								cropTableC[6] = 0;
								cropTableC[0]--;
								if (cropTableC[0] <= cropTableC[2])
									cropTableC[8] = 0;
							}
							break;
						case 2:
							cropTableC[7]--;
							if (cropTableC[7] <= -tileHeight) {
								cropTableC[7] = 0;
								cropTableC[1]--;
								if (cropTableC[1] <= cropTableC[4])
									cropTableC[8] = 1;
							}
							break;
						case 3:
							cropTableC[6]++;
							if (cropTableC[6] >= tileWidth) {
								cropTableC[6] = 0;
								cropTableC[0]++;
								if (cropTableC[0] >= cropTableC[3])
									cropTableC[8] = 2;
							}
							break;
					}
				}
			}
			btnStart.setAction(cropTableC[8] * 2 + cropTableC[9]);
			btnStart.setPosition(cropTableC[0] * tileWidth + cropTableC[6] - player.cameraX,cropTableC[1] * tileHeight +cropTableC[7] - player.cameraY);
			btnStart.paint(graphics);
			btnStart.nextFrame();

			if(btnStart.getX()>player.screenX-25 &&
					btnStart.getX()<player.screenX+25 &&
					btnStart.getY()>player.screenY-20 &&
					btnStart.getY()<player.screenY+20){
				// Talking is blocked during story steps 41 and 42. The box here is ±25 px across
				// and ±20 px down.
				if(world.storyStep!=41 && world.storyStep!=42) {
					if (isHit(player.direction, btnStart.getX(), btnStart.getY())) {
						actionCode2 = 5;
						action = 32;
						cropTableC[9] = 0;
						cropTableC[10] = 0;
						player.direction = 4;
						player.updateAnimation();
					}
				}
			}
			// Unlike the farm walkers, this restore does not wait for world.inEvent to clear.
			if(actionCode2!=5&&getState()==1&&!world.dialogOpen) {
				if (cropTableC[11] >= 0) {
					cropTableC[8] = cropTableC[11];
					cropTableC[11] = -1;
				}
			}
		}
	}
	public void updateLurenyi(int index){
		if(stage == 3 && !isNight()&& index==cropTableD[1]+cropTableD[7]/tileHeight) {
			if(btnExit==null) {
				btnExit = new Sprite("/spx/lurenyi.sprite", "/spx/lurenyi.png");
			}
			// every 40 ticks randomly decide whether to walk
			cropTableD[10]++;
			if(cropTableD[10]>40){

				if(randomInt(100)<50)
					cropTableD[9] = 0;
				else {
					if(getState()==1&&actionCode2==0){
						if(!world.inEvent)
							cropTableD[9] = 1;
					}
				}
				cropTableD[10]=0;
			}
			if(getState()==1&&cropTableD[9]==1&&actionCode2==0) {
				if(!world.inEvent) {
					switch (cropTableD[8]) {
						case 0:
							cropTableD[7]++;
							if (cropTableD[7] >= tileHeight) {
								cropTableD[7] = 0;
								cropTableD[1]++;
								if (cropTableD[1] >= cropTableD[5])
									cropTableD[8] = 3;
							}
							break;
						case 1:
							cropTableD[6]--;
							if (cropTableD[6] <= -tileWidth) {
								cropTableD[6] = 0;
								cropTableD[0]--;
								if (cropTableD[0] <= cropTableD[2])
									cropTableD[8] = 0;
							}
							break;
						case 2:
							cropTableD[7]--;
							if (cropTableD[7] <= -tileHeight) {
								cropTableD[7] = 0;
								cropTableD[1]--;
								if (cropTableD[1] <= cropTableD[4])
									cropTableD[8] = 1;
							}
							break;
						case 3:
							cropTableD[6]++;
							if (cropTableD[6] >= tileWidth) {
								cropTableD[6] = 0;
								cropTableD[0]++;
								if (cropTableD[0] >= cropTableD[3])
									cropTableD[8] = 2;
							}
							break;
					}
				}
			}
			btnExit.setAction(cropTableD[8] * 2 + cropTableD[9]);
			btnExit.setPosition(cropTableD[0] * tileWidth + cropTableD[6] - player.cameraX,cropTableD[1] * tileHeight +cropTableD[7] - player.cameraY);
			btnExit.paint(graphics);
			btnExit.nextFrame();

			if(btnExit.getX()>player.screenX-25 &&
					btnExit.getX()<player.screenX+25 &&
					btnExit.getY()>player.screenY-20 &&
					btnExit.getY()<player.screenY+20){
				if(world.storyStep!=41 && world.storyStep!=42) {
					if (isHit(player.direction, btnExit.getX(), btnExit.getY())) {
						actionCode2 = 5;
						action = 33;
						cropTableD[9] = 0;
						cropTableD[10] = 0;
						player.direction = 4;
						player.updateAnimation();
					}
				}
			}
			if(actionCode2!=5&&getState()==1&&!world.dialogOpen) {
				if (cropTableD[11] >= 0) {
					cropTableD[8] = cropTableD[11];
					cropTableD[11] = -1;
				}
			}
		}
	}

	Sprite btnStart;
	Sprite btnExit;



	public int getCollected(int index) { return collected[index]; }
	/**
	 * player.collectedCount grows on every call, even for an index already marked.
	 */
	public void markCollected(int index) { collected[index] = 1; player.collectedCount++; }

	/**
	 * Writes 9 collected ints, then 9 chickFlags ints (72 bytes). loadState must read in the same
	 * order. Write errors are ignored.
	 */
	public void saveState3(DataOutputStream out) {
        try {
            for (int i = 0; i < collected.length; i++) out.writeInt(collected[i]);
            for (int i = 0; i < chickFlags.length; i++) out.writeInt(chickFlags[i]);
        } catch (IOException ignored) {}
    }
    /**
     * A read that fails partway leaves the remaining entries at their current values.
     */
    public void loadState(DataInputStream in) {
        try {
            for (int i = 0; i < collected.length; i++) collected[i] = in.readInt();
            for (int i = 0; i < chickFlags.length; i++) chickFlags[i] = in.readInt();
        } catch (IOException ignored) {}
    }
    /**
     * tileMap and markers are indexed [x][y]. Each collected index sets a run on row 11 or 6 to 1,
     * gives its leftmost two or three tiles 50+index, and marks the first in markers. Runs overlap
     * the next index's first tile, so ascending order lets that index overwrite it. For example,
     * index 0 sets x 11..14 to 1 and x 11..13 to 50; x 14 becomes 51 only if index 1 is collected.
     */
    public void applyCollectedTiles() {
        for (int index = 0; index < collected.length; index++) {
            if (collected[index] <= 0) continue;
            switch (index) {
                case 0:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 11; tx < 15; tx++) { tileMap[tx][ty] = 1; }
                    tileMap[11][11] = 50; tileMap[12][11] = 50; tileMap[13][11] = 50; markers[11][11] = 50;
                    break;
                case 1:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 14; tx < 17; tx++) { tileMap[tx][ty] = 1; }
                    tileMap[14][11] = 51; tileMap[15][11] = 51; markers[14][11] = 51;
                    break;
                case 2:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 16; tx < 19; tx++) { tileMap[tx][ty] = 1; }
                    // Indices 2 and 5 also set one tile in row 10 to 1.
                    tileMap[18][10] = 1; tileMap[16][11] = 52; tileMap[17][11] = 52; markers[16][11] = 52;
                    break;
                case 3:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 2; tx < 6; tx++) { tileMap[tx][ty] = 1; }
                    tileMap[2][11] = 53; tileMap[3][11] = 53; tileMap[4][11] = 53; markers[2][11] = 53;
                    break;
                case 4:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 5; tx < 8; tx++) { tileMap[tx][ty] = 1; }
                    tileMap[5][11] = 54; tileMap[6][11] = 54; markers[5][11] = 54;
                    break;
                case 5:
                    for (int ty = 11; ty < 11+1; ty++) for (int tx = 7; tx < 10; tx++) { tileMap[tx][ty] = 1; }
                    tileMap[9][10] = 1; tileMap[7][11] = 55; tileMap[8][11] = 55; markers[7][11] = 55;
                    break;
                case 6:
                    for (int ty = 6; ty < 6+1; ty++) for (int tx = 6; tx < 10; tx++) { tileMap[tx][ty] = 1; }
                    tileMap[6][6] = 56; tileMap[7][6] = 56; tileMap[8][6] = 56; markers[6][6] = 56;
                    break;
                case 7:
                    for (int ty = 6; ty < 6+1; ty++) for (int tx = 10; tx < 13; tx++) { tileMap[tx][ty] = 1; }
                    tileMap[10][6] = 57; tileMap[11][6] = 57; tileMap[12][6] = 57; markers[10][6] = 57;
                    break;
                case 8:
                    for (int ty = 6; ty < 6+1; ty++) for (int tx = 13; tx < 15; tx++) { tileMap[tx][ty] = 1; }
                    tileMap[13][6] = 58; tileMap[14][6] = 58; markers[13][6] = 58;
                    break;
            }
        }
    }

}
