package app.screens;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import J2ME.Screen;
import actors.Player;
import graphics.Sprite;
import game.GameMain;

public class FarmScene implements Screen {
	/**
	 * MENU_MARKET is also passed to setState, so it names state 6, the withdraw handler. Changing
	 * it changes which handler '7' opens from state 1.
	 */
	public static final int MENU_BARN = 5;
	public static final int MENU_MARKET = 6;
	public static final int MENU_ACHIEVE = 12;
	Farm world;
	boolean active = true;
	boolean stopped;
	boolean openedFromStore;
	int simplePageIndex;
	int scrollOffset;
	int exitStage;
	boolean closing;
	int selectedDay = 0;
	int calendarStage;
	int calendarTimer;
	int calendarExit;
	int cursorAnim;
	Vector entries;
	public int pendingAction;
	Player player;
	boolean dirty;
	/**
	 * Starts at 1, so the middle of the three labels is selected first.
	 */
	int dragState = 1;
	int[] offsetX = { -1, -1, -2, -2, -1, -1, 0, 0, 1, 1, 2, 2, 1, 1, 0, 0 };
	int tick;
	String[] menuLabels = { "保存", "睡觉", "荣誉柜", "存入", "取出" };
	int eggPrice;
	int breedPrice;
	int itemIndex;
	Image[] images;
	int optionIndex;
	int tabIndex;
	int[][] cellPositions;
	Sprite baseSprite;
	int[] counts = { 0, 0, 0 };
	/**
	 * -1 means none. update2 resets this and spawnCount to -1 together.
	 */
	public int collectedItem = -1;
	boolean busy2 = false;
	boolean fading;
	boolean locked;
	int[][] slotPositions = { { 840, 588 }, { 960, 588 }, { 1080, 588 } };
	public int spawnCount = -1;
	int currentLocation;
	int selectIndex;
	String[] menuLabels2 = { "我的农场", "城镇中心", "莫里农场", "凯蒂夫人", "贝里斯工房" };
	boolean confirmed;
	
	/**
	 * Order matters. An open dialog takes every key but closes only on -5 or '5'. While inactive
	 * or fading, keys are dropped. The input bar and then the phone overlay take keys before the
	 * per-state handlers run.
	 */
	public void handleKey(int keyCode) {		
		if (GameMain.farm.showDialog) {
			if (keyCode == -5 || keyCode == '5') {
				GameMain.farm.showDialog = false;
			}
			return;
		}
		if (!active || fading) {
			return;
		}
		if (GameMain.farm.showInputBar) {
			GameMain.farm.handleInput(keyCode);
			return;
		}
		if (GameMain.farm.showPhoneOverlay) {
			switch (keyCode) {
				case -7:
					GameMain.farm.showPhoneOverlay = false;
					GameMain.farm.getMoliScreenPos();
					GameMain.screen.onIdle();
					GameMain.setScene(3);
					break;
				case -6:
					GameMain.farm.showPhoneOverlay = false;
					GameMain.farm.drawFood(MENU_ACHIEVE);
					setState(13);
					GameMain.farm.shopLocked = true;
					GameMain.farm.locked = true;
					break;
			}
			return;
		}
		switch (getState()) {
			case 1:
				// With drawScale set, -7 in state 1 goes to drawMenu instead of the menu keys.
				if (!(GameMain.farm.drawScale && (keyCode == -7))) {
					switch (keyCode) {
						case -7:
							if (!GameMain.farm.drawPlayer) {
								exitStage = 0;
								player.menuIndex = 4;
								setState(2);
							}
							break;
						case -6:
							world.viewMode = 0;
							setState(21);
							break;
						case -5:
						case '5':
							performAction(MENU_BARN);
							break;
						case -4:
						case '6':
							player.menuIndex = 3;
							break;
						case -3:
						case '4':
							player.menuIndex = 2;
							break;
						case -2:
						case '8':
							player.menuIndex = 1;
							break;
						case -1:
						case '2':
							player.menuIndex = 0;
							break;
						case '7':
							world.selecting = false;
							setState(MENU_MARKET);
							break;
						case 1000:
							player.menuIndex = 4;
							break;
					}
				} else {
					GameMain.farm.drawMenu();
				}
				break;
			case 2:
				switch (keyCode) {
					case -7:
						if (GameMain.farm.menuTool) {
							GameMain.farm.menuTool = false;
							GameMain.farm.effectImages = 0;
							GameMain.farm.cursorOffsets = 0;
							GameMain.farm.confirmOpen = 0;
							setState(1);
							GameMain.farm.pendingDialog = null;
						} else if (GameMain.farm.effectImages == 101) {
							exitStage = 1;
						}
						break;
					case -6:
					case -5:
					case '5':
						if (GameMain.farm.menuTool) {
							GameMain.farm.effectImages = 0;
							GameMain.farm.menuTool = false;
							GameMain.farm.confirmOpen = 0;
							GameMain.farm.getMoliScreenPos();
							GameMain.screen.onIdle();
							GameMain.setScene(3);
						} else if (GameMain.farm.effectImages >= 90 
							&& GameMain.farm.cells == 0) {
							// Grid cell index in row-major order: cursorOffsets is the column,
							// confirmOpen the row, shakeImageIndex the row width. With width 3,
							// row 2 column 1 gives 7. The menu acts only when effectImages is at
							// least 90 and cells is 0.
							int id = GameMain.farm.cursorOffsets + GameMain.farm.confirmOpen * GameMain.farm.shakeImageIndex;
							switch (id) {
								case 0:
									if (GameMain.farm.effectImages == 101) {
										exitStage = 1;
									}
									break;
								case 1:
									// Needs at least 37 gold. Message 70 is shown below that;
									// otherwise stock 1 and 2 are added and message 69 is shown.
									if (world.gold < 37) {
										world.showMessage = true;
										world.messageId = 70;
									} else {
										world.addStock(1);
										world.addStock(2);
										world.showMessage = true;
										world.messageId = 69;
									}
									break;
								case 2:
									GameMain.farm.effectImages = 0;
									setState(8);
									GameMain.farm.shopLocked = true;
									GameMain.farm.locked = true;
									break;
								case 3:
									openedFromStore = true;
									GameMain.farm.effectImages = 0;
									setState(5);
									break;
								case 4:
									GameMain.farm.effectImages = 0;
									setState(14);
									GameMain.farm.shopLocked = true;
									GameMain.farm.locked = true;
									break;
								case 5:
									GameMain.farm.effectImages = 0;
									setState(13);
									GameMain.farm.shopLocked = true;
									GameMain.farm.locked = true;
									break;
								case 6:
									GameMain.farm.shopLocked = true;
									GameMain.farm.locked = true;
									GameMain.dayCount = 1;
									GameMain.farm.effectImages = 0;
									GameMain.farm.returnMode = 4;
									GameMain.setScene(4);
									break;
								case 7:
									GameMain.farm.shopLocked = true;
									GameMain.farm.locked = true;
									GameMain.dayCount = 1;
									GameMain.farm.effectImages = 0;
									GameMain.farm.returnMode = 3;
									GameMain.setScene(6);
									break;
								case 8:
									GameMain.farm.menuTool = true;
									GameMain.farm.collected = 0;
									break;
							}
						}
						break;
					case -4:
					case '6':
						GameMain.farm.paintScrollingBackground();
						break;
					case -3:
					case '4':
						GameMain.farm.mapDirection();
						break;
					case -2:
					case '8':
						GameMain.farm.stopFeeder();
						break;
					case -1:
					case '2':
						GameMain.farm.getFixedPosB();
						break;
				}
				break;
			case 3:
				switch (keyCode) {
					case -7:
						if (dirty) {
							if (GameMain.farm.panelReady) {
								GameMain.farm.dragIndex = false;
								if (dragState == 1) {
									if (eggPrice == 0) {
										eggPrice++;
									} else {
										GameMain.farm.locked = false;
									}
								} else {
									GameMain.farm.locked = false;
								}
							}
						} else {
							closing = true;
						}
						break;
					case -6:
						if (dirty) {
							if (dragState == 0 && GameMain.farm.panelReady) {
								if (eggPrice == 0) {
									eggPrice = 1;
								}
								if (eggPrice == 2) {
									GameMain.farm.locked = false;
								}
							}
							if (dragState == 1 && GameMain.farm.panelReady) {
								if (eggPrice == 0) {
									world.addStock(1);
									world.addStock(2);
									eggPrice++;
								} else if (eggPrice == 1) {
									locked = true;
									GameMain.farm.locked = false;
									GameMain.farm.update();
								}
							}
						} else {
							// Entering the sub-panel locks the shop and farm and restarts
							// breedPrice and eggPrice at 0. While dirty, the left and right keys
							// move itemIndex instead of dragState.
							GameMain.farm.shopLocked = true;
							GameMain.farm.locked = true;
							dirty = true;
							breedPrice = 0;
							eggPrice = 0;
						}
						break;
					case -5:
					case '5':
						if (!dirty) {
							// At level 25 with dragState 1, confirm shows dialog 12 and does not
							// open the panel.
							if (GameMain.farm.level == 25 && dragState == 1) {
								GameMain.farm.showDialog = true;
								GameMain.farm.dialogId = 12;
							} else {
								GameMain.farm.shopLocked = true;
								GameMain.farm.locked = true;
								dirty = true;
								breedPrice = 0;
								eggPrice = 0;
							}
						}
						break;
					case -4:
					case '6':
						if (!dirty) {
							if (dragState < 2) {
								dragState++;
							} else {
								dragState = 0;
							}
							GameMain.farm.rewardIndex = true;
							GameMain.farm.dragIndex = true;
							// dragState wraps within 0..2 and indexes the first three menuLabels
							// entries. itemIndex restarts at 0 on each change.
							GameMain.farm.hintText = menuLabels[dragState];
							itemIndex = 0;
						} else if (itemIndex < questTexts.length - 1) {
							itemIndex++;
						}
						break;
					case -3:
					case '4':
						if (!dirty) {
							if (dragState > 0) {
								dragState--;
							} else {
								dragState = 2;
							}
							GameMain.farm.rewardIndex = true;
							GameMain.farm.dragIndex = true;
							GameMain.farm.hintText = menuLabels[dragState];
							itemIndex = 0;
						} else if (itemIndex > 0) {
							itemIndex--;
						}
						break;
					case -2:
					case '8':
						// optionIndex moves within 0..1, and only while eggPrice is 2. The '7' and
						// '9' keys cycle eggPrice through 0..2 with wraparound.
						if (eggPrice == 2 && optionIndex < 1) {
							optionIndex++;
						}
						break;
					case -1:
					case '2':
						if (eggPrice == 2 && optionIndex > 0) {
							optionIndex--;
						}
						break;
					case '7':
						if (eggPrice > 0) {
							eggPrice--;
						} else {
							eggPrice = 2;
						}
						break;
					case '9':
						if (eggPrice < 2) {
							eggPrice++;
						} else {
							eggPrice = 0;
						}
						break;
				}
				break;
			case 4:
				switch (keyCode) {
					case -7:
						if (!stopped) {
							closing = true;
						} else {
							if (GameMain.farm.menuMode == 1) {
								GameMain.farm.rulePage = 2;
							} else {
								GameMain.farm.random = true;
								GameMain.farm.locked = false;
							}
						}
						break;
					case -6:
					case -5:
					case '5':
						if (!stopped) {
							stopped = true;
							// Only page 0 jumps to the deposit state 5. Page 1 stays in state 4
							// with stopped set, so later keys go to the farm's sheep and incubator
							// calls.
							if (simplePageIndex == 0) {
								setState(5);
							}
						} else {
							GameMain.farm.addSheep();
						}
						break;
					case -4:
					case '6':
						if (!stopped) {
							if (simplePageIndex < 1) {
								simplePageIndex++;
							} else {
								simplePageIndex = 0;
							}
							GameMain.farm.rewardIndex = true;
							// simplePageIndex is only 0 or 1. The +3 picks the last two menuLabels
							// entries, while dragState uses the first three.
							GameMain.farm.hintText = menuLabels[simplePageIndex + 3];
						} else {
							GameMain.farm.drawSpawns2();
						}
						break;
					case -3:
					case '4':
						if (!stopped) {
							if (simplePageIndex > 0) {
								simplePageIndex--;
							} else {
								simplePageIndex = 1;
							}
							GameMain.farm.rewardIndex = true;
							GameMain.farm.hintText = menuLabels[simplePageIndex + 3];
						} else {
							GameMain.farm.updateIntro();
						}
						break;
					case -2:
					case '8':
						if (stopped) {
							GameMain.farm.selectLower();
						}
						break;
					case -1:
					case '2':
						if (stopped) {
							GameMain.farm.loadIncubatorSprite();
						}
						break;
				}
				break;
			case 5:
				switch (keyCode) {
					case -7:
						if (GameMain.farm.menuMode == 1) {
							GameMain.farm.rulePage = 2;
						} else {
							GameMain.farm.random = true;
							GameMain.farm.locked = false;
						}
						break;
					case -6:
					case -5:
					case '5':
						GameMain.farm.depositConfirm();
						break;
					case -4:
					case '6':
						GameMain.farm.depositRight();
						break;
					case -3:
					case '4':
						GameMain.farm.depositLeft();
						break;
					case -2:
					case '8':
						GameMain.farm.depositDown();
						break;
					case -1:
					case '2':
						GameMain.farm.depositUp();
						break;
				}
				break;
			case 6:
				switch (keyCode) {
					case -7:
						if (GameMain.farm.withdrawStep == 2) {
							GameMain.farm.withdrawStep = 3;
						} else if (GameMain.farm.withdrawStep == 0) {
							GameMain.farm.random = true;
							GameMain.farm.locked = false;
						}
						break;
					case -6:
					case -5:
					case '5':
						GameMain.farm.withdrawConfirm();
						break;
					case -2:
					case '8':
						GameMain.farm.withdrawDown();
						break;
					case -1:
					case '2':
						GameMain.farm.withdrawUp();
						break;
				}
				break;
			case 7:
				// day grid, seven days per row
				switch (keyCode) {
					case -7:
						if (calendarStage == 1) {
							calendarExit = 1;
						} else {
							closing = true;
						}
						break;
					case -6:
					case -5:
					case '5':
						// Confirm acts only in stage 0. It restarts the timer and drops the cached
						// entries so stage 1 starts empty.
						if (calendarStage == 0) {
							calendarTimer = 0;
							calendarStage = 1;
							entries = null;
						}
						break;
					case -4:
					case '6':
						if (selectedDay < 29) {
							selectedDay++;
						}
						break;
					case -3:
					case '4':
						if (selectedDay > 0) {
							selectedDay--;
						}
						break;
					case -2:
					case '8':
						// The bounds keep selectedDay in 0..29. Down needs 7 more to stay at 29 or
						// below, so 22 moves to 29 but 23 stays. Up needs the result to be 0 or
						// more, so only days above 6 move.
						if (selectedDay < 23) {
							selectedDay += 7;
						}
						break;
					case -1:
					case '2':
						if (selectedDay > 6) {
							selectedDay -= 7;
						}
						break;
				}
				break;
			case 8:
			case 13:
				switch (keyCode) {
					case -7:
						GameMain.farm.random = true;
						GameMain.farm.locked = false;
						break;
				}
				break;
			case 9:
			case 10:
			case 12:
			case 15:
			case 18:
				switch (keyCode) {
					case -7:
						// In the paged states, -7 steps cursorX back toward 0 and leaves only from
						// 0. Leaving sets random and clears the farm lock, the same pair other
						// panels use.
						if (GameMain.farm.cursorX > 0) {
							GameMain.farm.cursorX--;
						} else {
							GameMain.farm.random = true;
							GameMain.farm.locked = false;
						}
						break;
					case -6:
					case -5:
					case '5':
						GameMain.farm.confirmPage();
						break;
					case -4:
					case '6':
						GameMain.farm.nextPage();
						break;
					case -3:
					case '4':
						GameMain.farm.prevPage();
						break;
					case -2:
					case '8':
						GameMain.farm.countActive();
						break;
					case -1:
					case '2':
						GameMain.farm.drawOverlay();
						break;
				}
				break;
			case 11:
				switch (keyCode) {
					case -7:
						// At level 27, leaving is blocked by dialog 19 until countActive() on this
						// scene reports at least one. This is this class's own count, not
						// GameMain.farm.countActive().
						if (GameMain.farm.level == 27 && countActive() < 1) {
							GameMain.farm.showDialog = true;
							GameMain.farm.dialogId = 19;
						} else if (GameMain.farm.cursorX > 0) {
							GameMain.farm.cursorX--;
						} else {
							GameMain.farm.random = true;
							GameMain.farm.locked = false;
						}
						break;
					case -6:
					case -5:
					case '5':
						GameMain.farm.confirmVocat();
						// At level 27, once exactly one is active after confirmVocat, the panel
						// closes, stage 16 loads and the level advances.
						if (GameMain.farm.level == 27 && countActive() == 1) {
							GameMain.farm.random = true;
							GameMain.farm.locked = false;
							GameMain.farm.showDialog = false;
							loadStage2(16);
							GameMain.farm.level++;
							GameMain.farm.drawPlayer = true;
							busy2 = false;
						}
						break;
					case -4:
					case '6':
						GameMain.farm.updateParticles();
						break;
					case -3:
					case '4':
						GameMain.farm.checkSlots();
						break;
				}
				break;
			case 14:
				switch (keyCode) {
					case -7:
						GameMain.farm.random = true;
						GameMain.farm.locked = false;
						break;
					case -2:
					case '8':
						GameMain.farm.finishTask();
						break;
					case -1:
					case '2':
						GameMain.farm.getState();
						break;
				}
				break;
			case 16:
				switch (keyCode) {
					case -7:
						if (GameMain.farm.level == 27 && countActive() < 1) {
							GameMain.farm.showDialog = true;
							GameMain.farm.dialogId = 19;
						} else if (GameMain.farm.cursorX > 0) {
							GameMain.farm.cursorX--;
						} else {
							GameMain.farm.random = true;
							GameMain.farm.locked = false;
						}
						break;
					case -6:
					case -5:
					case '5':
						GameMain.farm.spawnWorker();
						break;
					case -2:
					case '8':
						GameMain.farm.paintIcons();
						break;
					case -1:
					case '2':
						GameMain.farm.drawZhenzhangScene();
						break;
				}
				break;
			case 17:
				switch (keyCode) {
					case -7:
						if (GameMain.farm.level == 27 && countActive() < 1) {
							GameMain.farm.showDialog = true;
							GameMain.farm.dialogId = 19;
						} else if (GameMain.farm.cursorX > 0) {
							GameMain.farm.cursorX--;
						} else {
							GameMain.farm.random = true;
							GameMain.farm.locked = false;
						}
						break;
					case -6:
					case -5:
					case '5':
						GameMain.farm.advanceDay();
						break;
					case -4:
					case '6':
						GameMain.farm.shiftRight();
						break;
					case -3:
					case '4':
						GameMain.farm.shiftLeft();
						break;
				}
				break;
			case 19:
				switch (keyCode) {
					case -7:
						if (GameMain.farm.cursorX > 0) {
							GameMain.farm.cursorX--;
						} else {
							GameMain.farm.random = true;
							GameMain.farm.locked = false;
						}
						break;
					case -6:
					case -5:
					case '5':
						GameMain.farm.letterConfirm();
						break;
					case -2:
					case '8':
						GameMain.farm.letterDown();
						break;
					case -1:
					case '2':
						GameMain.farm.letterUp();
						break;
				}
				break;
			case 20:
				switch (keyCode) {
					case -7:
						setState(1);
						break;
					case -5:
					case '5':
					case -6:
						// Choosing a different location while workers[2] is 0 shows a notice in
						// view mode 2 instead of confirming.
						if (world.workers[2] == 0 && selectIndex != currentLocation) {
							Notice notice = new Notice();
							world.viewMode = 2;
							GameMain.notices.show(notice);
						} else {
							confirmed = true;
						}
						break;
					case -2:
					case '8':
						// selectIndex wraps through all five menuLabels2 entries in both
						// directions.
						if (selectIndex < menuLabels2.length - 1) {
							selectIndex++;
						} else {
							selectIndex = 0;
						}
						break;
					case -1:
					case '2':
						if (selectIndex > 0) {
							selectIndex--;
						} else {
							selectIndex = menuLabels2.length - 1;
						}
						break;
				}
				break;
			case 21:
				switch (keyCode) {
					case -7:
						setState(1);
						break;
					case -5:
					case '5':
					case -6:
						world.confirmSelection();
						break;
					case -2:
					case '8':
						world.selectNext();
						break;
					case -1:
					case '2':
						world.selectPrevious();
						break;
				}
				break;
		}
	}
	
	public void switchTab(int tab) {
		// Any tab other than 0 or 1, negative included, selects the third tab. Each tab is shown
		// before it is loaded.
		if (tab == 0) {
			showFirstTab();
			loadFirstTab();
		} else if (tab == 1) {
			showSecondTab();
			loadSecondTab();
		} else {
			showThirdTab();
			loadThirdTab();
		}
	}
	
	public void update2() {
		switch (getState()) {
			case 1:
				if (active) {
					player.reset();
					// stepPlayer() is called again for every move rather than reusing its first
					// result. A zero first result leads to six further calls, each moving by
					// whatever that call returns.
					if (stepPlayer() == 0) {
						for (int i = 0; i < 6; i++) {
							player.move(stepPlayer(), 1);
						}
					} else {
						player.move(stepPlayer(), 1);
					}
					// Leaving the menu slot 4 on tab 0 clears the pending action. spawnCount and
					// collectedItem go back to -1.
					if (player.menuIndex != 4 && tabIndex == 0 && pendingAction != 0) {
						spawnCount = -1;
						collectedItem = -1;
						pendingAction = 0;
						GameMain.farm.dragIndex = false;
						GameMain.farm.animalTotal = 0;
					}
				}
				// These farm updates run on every state-1 frame, even while inactive. Only player
				// movement depends on active.
				GameMain.farm.updateTimers();
				GameMain.farm.drawHongse();
				updateProduction();
				updateActors();
				updateSheep();
				updateCows();
				collectHarvest();
				collectProduce();
				assignSleepingCow();
				update();
				break;
		}
		// Runs in every state, so fades finish even outside state 1.
		updateFade();
	}
	
}
