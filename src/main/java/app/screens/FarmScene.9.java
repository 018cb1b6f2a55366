package app.screens;

import J2ME.Screen;
import actors.Player;
import game.GameMain;
import graphics.Sprite;

/**
 * This is a scripted farm scene driven by world.eventStep. Each call to update advances at most
 * one branch of the script.
 */
public class FarmScene implements Screen
{
	int stage = 1;
	/**
	 * Used to convert pixel positions into tile rows. The row limit at step 33 and the row-17
	 * placement both depend on it.
	 */
	public int tileHeight = 32;
	public static final int MENU_ACHIEVE = 12;
	private int menuFrame = 0;

	ActionListener world;

	boolean active = true;

	int animFrame;
	int animTicks;
	boolean done2;

	Player player;
	private boolean active2;

	Sprite animB;
	int posX;
	int posY;

	int handDeltaX;
	int handDeltaY;

	boolean busy2 = false;

	int rewardIndex;
	boolean done;

	boolean finished;

	int[] cells;

	boolean cleared;
	int clearCount;

	/**
	 * Opaque black in ARGB, restored every time a stage starts.
	 */
	int bgColor = 0xFF000000;
	int cursor;
	int fadeRound;

	/**
	 * Entry 8 is switched between 0 and 1 around the step 37 path.
	 */
	int[] eventTable = { 5, 14, 4, 6, 14, 15, 0, 0, 1, 0, 0, -1 };
	int[] cellTable = { 6, 6, 6, 11, 5, 6, 0, 0, 0, 0, 0, -1 };

	// Runs one tick of the scripted event sequence selected by world.eventStep
	public void update()
	{
		// This check sits outside the running, paused and message guards, so it runs every tick at
		// step 33. Once the player's tile row, (scrollY + screenY) / tileHeight, goes past 13,
		// they are pushed back up 6 pixels and dialog 21 is shown. With tileHeight 32 that means
		// scrollY + screenY of 448 or more.
		if (world.eventStep == 33)
		{
			if ((player.scrollY + player.screenY) / tileHeight > 13)
			{
				player.direction = 4;
				player.scrollY -= 6;
				loadStage2(21);
			}
		}

		if (world.running)
		{
			// While the game is paused or a dialog is on screen, nothing moves. Each loadStage2
			// call plus eventStep++ therefore waits for the dialog to close before the next step
			// runs. Steps with no branch here are left unchanged by this method.
			if (world.paused)
				;
			else if (world.eventActive)
			{
				if (world.messageShown)
					;
				else
				{
					// active stays false while a step runs. Branches that end the event or show a
					// dialog set it back to true.
					active = false;

					if (world.eventStep == 0 && player.screenY != player.homeY)
					{
						player.move(0, 3);
						player.direction = 0;
						if (player.screenY <= player.homeY)
						{
							// The snap to homeY matters because step 0 only matches while screenY
							// != homeY. If the last 3-pixel move overshot, no branch would advance
							// the step.
							player.screenY = player.homeY;
							player.direction = 4;
							world.eventStep = 1;
						}
					}

					else if (world.eventStep == 1)
					{
						// loadStage2 both opens the dialog and sets active, so the next step runs
						// only after that dialog has closed.
						loadStage2(0);
						world.eventStep++;

						busy2 = true;
					}

					else if (world.eventStep == 3)
					{
						world.eventStep++;

						player.facing = 1;
					}

					else if (world.eventStep == 4)
					{
						loadStage2(2);
						world.eventStep++;

						player.facing = 1;
						finished = false;
					}

					else if (world.eventStep == 6)
					{
						loadStage2(3);
						world.eventStep++;
						finished = false;
					}

					else if (world.eventStep == 8)
					{
						loadStage2(4);
						world.eventStep++;
						finished = false;
					}

					else if (world.eventStep == 10)
					{
						loadStage2(5);
						world.eventStep++;
						finished = false;
					}

					else if (world.eventStep == 12)
					{
						loadStage2(7);
						world.eventStep++;
					}

					else if (world.eventStep == 13)
					{
						// Steps 13 to 15 and 19 only advance once walkRoute reports that its route
						// is finished.
						if (walkRoute(0))
						{

							loadStage2(8);
							world.eventStep++;
						}
					}

					else if (world.eventStep == 14)
					{

						if (walkRoute(1))
						{
							loadStage2(9);
							world.eventStep++;
						}
					}

					else if (world.eventStep == 15)
					{

						if (walkRoute(2))
						{
							loadStage2(10);
							world.eventStep++;
						}
					}

					else if (world.eventStep == 16)
					{
						// animB walks down 2 pixels per tick until posY reaches 280, then dialog
						// 11 opens. The later exits use the same 280 limit at 3 pixels per tick.
						if (posY < 280)
						{
							animB.addSheep(1);
							posY += 2;
						}

						else
						{
							loadStage2(11);
							world.eventStep++;
							finished = false;
						}
					}

					else if (world.eventStep == 18)
					{
						loadStage2(12);
						world.prepareStage();
						world.eventStep++;
					}

					else if (world.eventStep == 19)
					{
						if (walkRoute(3))
						{
							world.eventStep++;
							// eventStep is raised once before performAction(5) and once after, so
							// performAction sees step 20 and the script resumes at 21.
							performAction(5);

							world.eventStep++;
							world.eventActive = false;
							active = true;
						}
					}

					else if (world.eventStep == 22)
					{
						world.eventStep++;
						menuFrame = 0;
						animTicks = 0;
						world.countdown = 380;
						player.direction = 4;
						active2 = true;
						animFrame = 0;
						stage = 4;
						animB.addSheep(6);
						active = true;
						// This writes into the instance's cellTable, so the changed entry stays
						// for the rest of the scene.
						cellTable[6] = 12;
					}

					else if (world.eventStep == 23)
					{
						loadStage2(14);
						world.eventStep++;
					}

					else if (world.eventStep == 24)
					{
						if (posY < 280)
						{
							// animB first walks right until it is 100 pixels past the player, then
							// walks down to 280.
							if (posX < player.screenX + 100)
							{
								posX += 3;
								animB.addSheep(5);
							}

							else
							{
								posY += 3;
								animB.addSheep(1);
							}
						}
						else
							world.eventStep++;
					}

					else if (world.eventStep == 25)
					{
						loadStage2(15);
						world.eventStep++;
					}

					else if (world.eventStep == 26)
					{
						setState(11);
						player.direction = 4;

						world.eventActive = false;
						active = true;
						world.eventStep++;
					}

					else if (world.eventStep == 28)
					{
						world.eventActive = false;
						active = true;
						done2 = true;
						world.eventStep++;
					}

					else if (world.eventStep == 30)
					{

						world.eventStep++;
						menuFrame = 0;
						animTicks = 0;
						world.countdown = 380;
						player.direction = 4;
						active2 = true;
						animFrame = 0;
						stage = 1;
						active = true;

					}

					else if (world.eventStep == 31)
					{
						loadStage2(19);
						world.eventStep++;
					}

					else if (world.eventStep == 32)
					{
						// The player's scroll position is captured when the event hands control
						// back at step 32.
						handDeltaX = player.scrollX;
						handDeltaY = player.scrollY;

						world.eventActive = false;
						active = true;
						world.eventStep++;
					}

					else if (world.eventStep == 34)
					{
						// Input is cleared before the forced move, so a held key does not carry
						// into the scripted walk.
						world.inputX = 0;
						world.inputY = 0;
						world.inputHeld = false;
						player.direction = 1;

						player.move(stepPlayer(), 6);
						player.direction = 4;

						loadStage2(20);
						world.eventStep++;
					}

					else if (world.eventStep == 35)
					{
						if (posY < 280)
						{
							if (posX < 160)
							{
								posX += 3;
								animB.addSheep(5);
							}

							else
							{
								posY += 3;
								animB.addSheep(1);
							}
						}
						else
						{
							busy2 = false;
							world.eventStep++;
						}
					}

					else if (world.eventStep == 36)
					{
						world.eventStep++;
						world.eventActive = false;
						active = true;
						world.openTask(0);
						setState(13);

						world.taskOpen = true;
						world.redraw = true;
					}

					else if (world.eventStep == 37)
					{
						// eventTable[8] holds 0 while advancePath(4) runs and is set back to 1
						// only when the path completes.
						eventTable[8] = 0;

						if (advancePath(4))
						{
							eventTable[8] = 1;
							player.direction = 4;
							world.eventStep++;
							world.eventActive = false;
							active = true;
						}
					}

					else if (world.eventStep == 39)
					{
						world.eventStep++;
						world.eventActive = false;
						active = true;
						finished = false;
					}

					else if (world.eventStep == 41)
					{
						busy2 = true;

						if (posY == player.screenY + 30)
						{
							animB.addSheep(6);
							loadStage2(23);
							world.refresh();
							world.eventStep++;
						}

						else
						{
							if (posX < player.screenX)
							{
								posX += 4;
								animB.addSheep(5);
							}
							else
							{
								posY -= 4;
								if (posY <= player.screenY + 30)
									posY = player.screenY + 30;
								animB.addSheep(7);
							}
						}
					}

					else if (world.eventStep == 42)
					{
						if (posY < 280)
						{
							posY += 3;
							animB.addSheep(1);
						}
						else
						{
							busy2 = false;
							world.eventStep++;
							world.eventActive = false;
							active = true;
							world.openTask(1);
							setState(13);
							world.taskOpen = true;
							world.redraw = true;
						}
					}

					else if (world.eventStep == 43)
					{
						world.refresh();
						player.addItem(20, 10);
						loadStage2(24);
						world.eventStep++;

						// animB's sprite position is copied back into posX and posY so that later
						// moves start from where it is drawn.
						posX = animB.getX();
						posY = animB.getY();
						finished = false;
					}

					else if (world.eventStep == 46)
					{
						loadStage2(25);
						world.eventStep++;
						finished = false;
					}

					else if (world.eventStep == 48)
					{
						loadStage2(26);
						world.eventStep++;
					}

					else if (world.eventStep == 49)
					{
						if (posY < 280)
						{
							posY += 3;
							animB.addSheep(1);
						}
						else
						{
							busy2 = false;
							loadStage2(27);
							world.eventStep++;
						}
					}

					else if (world.eventStep == 50)
					{
						// Each tick at step 50 shows the next reward text through texts[30] until
						// achieveRewards runs out. For example, with 3 entries, indices 0, 1 and 2
						// are shown on three separate ticks, and index 3 grants the items and the
						// levels and moves on.
						if (rewardIndex < achieveRewards.length)
						{
							world.texts[30] = achieveRewards[rewardIndex];
							world.textLines = null;
							world.messageShown = true;
							world.textIndex = 30;
						}
						else
						{
							rewardIndex = 0;
							player.addItem(46, 3);
							world.levels[0] = 9;
							world.levels[1] = 9;
							world.levels[2] = 9;
							world.levels[3] = 9;
							world.levels[4] = 9;
							world.eventStep++;
						}
						// The increment runs after both branches, including the one that resets
						// rewardIndex.
						rewardIndex++;
					}

					else if (world.eventStep == 51)
					{
						// Step 51 waits for the last reward message to close before showing dialog
						// 28.
						if (!world.messageShown)
						{
							loadStage2(28);
							world.eventStep++;
							world.eventActive = false;
							finished = false;
						}
					}

					else if (world.eventStep == 56)
					{
						loadStage2(32);
						world.eventStep++;
					}

					else if (world.eventStep == 57)
					{
						world.eventStep++;
						world.eventActive = false;
						active = true;
						world.refresh();
					}

					else if (world.eventStep == 58)
					{
						// animB moves right 6 pixels per tick and snaps to 25 pixels left of the
						// player, at which point dialog 33 opens. The step only advances when posX
						// starts below that point.
						if (posX < player.screenX - 25)
						{
							posX += 6;

							if (posX >= player.screenX - 25)
							{
								posX = player.screenX - 25;
								loadStage2(33);
								animB.addSheep(4);
								world.eventStep++;
								finished = false;
							}
						}
					}

					else if (world.eventStep == 60)
					{
						loadStage2(34);
						world.eventStep++;
					}

					else if (world.eventStep == 62)
					{
						loadStage2(35);
						world.eventStep++;
					}

					else if (world.eventStep == 63)
					{
						if (posY < 280)
						{
							posY += 3;
							animB.addSheep(1);
						}

						else
						{
							loadStage2(36);
							busy2 = false;
							world.eventStep++;
						}
					}

					else if (world.eventStep == 64)
					{
						world.eventStep++;
						world.eventActive = false;
						active = true;
						world.openTask(3);
						setState(13);
						world.taskOpen = true;
						world.redraw = true;
					}

					else if (world.eventStep == 65)
					{
						loadStage2(37);
						world.eventStep++;
					}

					else if (world.eventStep == 66)
					{
						world.refresh();
						world.eventStep++;
						world.eventActive = false;
						active = true;
					}

					else if (world.eventStep == 67)
					{
						loadStage2(38);
						world.eventStep++;
					}

					else if (world.eventStep == 68)
					{
						if (posY < 280)
						{
							posY += 3;
							animB.addSheep(1);
						}
						else
						{
							busy2 = false;
							world.eventStep++;
							world.eventActive = false;
							active = true;
							world.openTask(4);
							setState(13);
							world.taskOpen = true;
							world.redraw = true;
						}
					}

					else if (world.eventStep == 70)
					{
						world.money += 2000;
						world.eventStep++;
						world.eventActive = false;
						active = true;
						world.openTask(5);
						setState(13);
						world.taskOpen = true;
						world.redraw = true;
					}

					else if (world.eventStep == 72)
					{
						player.addItem(27, 5);
						world.eventStep++;
						world.eventActive = false;
						active = true;
					}

					else if (world.eventStep == 75)
					{
						loadStage2(42);
						world.eventStep++;
					}

					else if (world.eventStep == 76)
					{
						world.eventStep++;
						world.eventActive = false;
						active = true;
						world.openTask(6);
						setState(13);
						world.taskOpen = true;
						world.redraw = true;
					}

					else if (world.eventStep == 77)
					{
						loadStage2(43);
						world.eventStep++;
					}

					else if (world.eventStep == 78)
					{
						world.refresh();
						player.addItem(46, 3);
						player.addItem(47, 3);
						world.eventStep++;
						world.eventActive = false;
						active = true;
						finished = false;
					}

					else if (world.eventStep == 80)
					{
						world.eventStep++;
						world.eventActive = false;
						active = true;
						finished = false;
					}

					else if (world.eventStep == 81)
					{
						if (advancePath(5))
						{
							player.direction = 4;

							world.eventStep++;
							world.eventActive = false;
							active = true;
						}
					}

					else if (world.eventStep == 83)
					{
						world.eventStep++;
						world.eventActive = false;
						active = true;
						finished = false;
						world.openTask(7);
						setState(19);
						world.taskOpen = true;
						world.redraw = true;
					}

					else if (world.eventStep == 85)
					{
						player.addItem(21, 5);
						world.eventStep++;
						world.eventActive = false;
						active = true;
						finished = false;
						world.openTask(8);
						setState(13);
						world.taskOpen = true;
						world.redraw = true;
					}

					else if (world.eventStep == 87)
					{
						player.addItem(24, 10);
						world.eventStep++;
						world.eventActive = false;
						active = true;
						finished = false;
						world.openTask(9);
						setState(13);
						world.taskOpen = true;
						world.redraw = true;
					}

					else if (world.eventStep == 89)
					{
						player.addItem(51, 4);
						world.refresh();
						world.eventStep++;
						world.eventActive = false;
						active = true;
					}

					else if (world.eventStep == 91)
					{
						world.eventStep++;
						world.eventActive = false;
						active = true;
						finished = false;
						world.openTask(10);
						setState(13);
						world.taskOpen = true;
						world.redraw = true;
					}

					else if (world.eventStep == 93)
					{
						world.eventStep++;
						world.eventActive = false;
						active = true;
						finished = false;
					}

					else if (world.eventStep == 95)
					{
						world.eventStep++;
						world.eventActive = false;
						active = true;
						finished = false;
						world.openTask(11);
						setState(13);
						world.taskOpen = true;
						world.redraw = true;
					}

					else if (world.eventStep == 98)
					{
						loadStage2(53);
						world.eventStep++;
					}

					else if (world.eventStep == 100)
					{
						world.eventStep++;
						world.eventActive = false;
						active = true;
						finished = false;
						world.openTask(12);
						setState(13);
						world.taskOpen = true;
						world.redraw = true;
					}

					else if (world.eventStep == 102)
					{
						world.grant(false, 30000);
						world.eventStep++;
						world.eventActive = false;
						active = true;
						finished = false;
						world.openTask(13);
						setState(13);
						world.taskOpen = true;
						world.redraw = true;
					}

					else if (world.eventStep == 105)
					{
						loadStage2(55);
						world.eventStep++;
					}

					else if (world.eventStep == 106)
					{
						world.eventStep++;
					}

					else if ((world.eventStep == 2 || world.eventStep == 21) && animB.getY() != player.screenY + 40)
					{
						posY -= 3;
						animB.addSheep(7);

						if (posY <= player.screenY + 40)
						{
							posY = player.screenY + 40;
							animB.addSheep(6);

							if (world.eventStep == 2)
								loadStage2(1);
							else
								loadStage2(13);
							world.eventStep++;
						}
					}

					else if (world.eventStep == 5 || world.eventStep == 7 || world.eventStep == 9 || world.eventStep == 11
							|| world.eventStep == 17 || world.eventStep == 40 || world.eventStep == 44
							|| world.eventStep == 45 || world.eventStep == 47 || world.eventStep == 52
							|| world.eventStep == 59 || world.eventStep == 61 || world.eventStep == 74
							|| world.eventStep == 97 || world.eventStep == 99 || world.eventStep == 104
							|| world.eventStep == 107)
					{
						// These are the transition steps. They hold until finished is set, then
						// advance by one and clear both finished and done. fadeRound is only reset
						// in this method: at 0 the steps move actors, and at 1 they reposition the
						// scene or start a stage.
						if (finished)
						{
							world.eventStep++;
							finished = false;
							done = false;
						}

						else
						{
							if (!done)
								done = true;

							if (fadeRound == 0)
							{
								if (world.eventStep == 5 || world.eventStep == 7 || world.eventStep == 9)
								{
									player.direction = 1;
									posY += 2;
									player.screenY += 2;
									player.facing = 1;
									animB.addSheep(1);
								}

								else if (world.eventStep == 11)
								{
									if (posX > -10)
									{
										if (posY > 80)
										{
											posY -= 4;
											animB.addSheep(7);
										}

										else
										{
											posX -= 4;
											animB.addSheep(3);
										}

										// During step 11's walk, done is cleared every tick and
										// only set again once posX has reached -10.
										done = false;

										// Dialog 6 is shown on the same tick that animB reaches x
										// = -10. After that, the player walks up 2 pixels per tick
										// instead.
										if (posX <= -10)
										{
											loadStage2(6);
											player.direction = 4;
											player.facing = 0;
										}
									}

									else
									{
										player.direction = 0;
										player.screenY -= 2;
										player.facing = 0;
									}
								}

								else if (world.eventStep == 45 || world.eventStep == 47)
								{
									player.facing = 3;
									player.direction = 3;
									posX += 3;
									busy2 = true;
									player.screenX += 3;
									animB.addSheep(5);
								}

								else if (world.eventStep == 59)
								{
									player.facing = 2;
									player.direction = 2;
									posX -= 3;
									busy2 = true;
									player.screenX -= 3;
									animB.addSheep(3);
								}
							}

							if (fadeRound == 1)
							{
								if (world.eventStep == 5)
								{
									player.facing = 0;
									// This is a fixed camera and position for the scene cut. animB
									// is put 30 pixels right of the player (175 vs 145) on the
									// same row.
									player.scrollX = 359;
									player.scrollY = 194;
									player.screenY = player.homeY;
									player.screenX = 145;
									posX = 175;
									posY = player.screenY;
									player.facing = 0;
									animB.addSheep(6);
									player.direction = 4;
								}

								else if (world.eventStep == 7)
								{
									player.facing = 0;
									animB.addSheep(6);
									player.scrollX = 1130;
									player.scrollY = 204;
									player.screenY = player.homeY;
									player.screenX = 145;
									posX = 175;
									posY = player.screenY;
									player.facing = 0;
									animB.addSheep(6);
									player.direction = 4;
								}

								else if (world.eventStep == 9)
								{
									player.facing = 1;
									animB.addSheep(0);
									player.scrollX = 1080;
									player.scrollY = 442;
									player.screenY = player.homeY;
									player.screenX = 145;
									posX = 175;
									posY = player.screenY;
									player.facing = 1;
									animB.addSheep(0);
									player.direction = 4;
								}

								else if (world.eventStep == 11)
								{
									// This is the stage-start reset shared with steps 22, 30, 44
									// and others. Steps 45, 47, 59, 97, 99 and 104 leave
									// world.countdown as it was.
									menuFrame = 0;
									animTicks = 0;
									world.countdown = 380;
									player.direction = 4;

									active2 = true;
									animFrame = 0;
									stage = 2;
									animB.addSheep(6);
									active = true;

									done = false;
									// Unlike the other stage starts, step 11 sets finished to true
									// itself, so the very next tick advances to step 12.
									finished = true;
									cursor = 0;
									fadeRound = 0;
									cells = null;
									bgColor = 0xFF000000;
								}

								else if (world.eventStep == 17)
								{
									cleared = true;
									clearCount = 0;
									player.facing = 1;
									busy2 = false;
								}

								else if (world.eventStep == 40)
								{
									player.facing = 1;

									busy2 = true;

									posX = player.screenX - 140;
									// animB is placed at tile row 17 in screen coordinates. With
									// tileHeight 32 that is 544 - scrollY.
									posY = 17 * tileHeight - player.scrollY;
								}

								else if (world.eventStep == 44)
								{
									menuFrame = 0;
									animTicks = 0;
									world.countdown = 380;
									player.direction = 4;

									active2 = true;
									animFrame = 0;
									stage = 3;
									active = true;

									done = false;
									finished = false;
									cursor = 0;
									fadeRound = 0;
									cells = null;
									bgColor = 0xFF000000;
								}

								else if (world.eventStep == 45)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									active2 = true;
									animFrame = 0;
									stage = 7;
									active = true;

									done = false;
									finished = false;
									cursor = 0;
									fadeRound = 0;
									cells = null;
									bgColor = 0xFF000000;
								}

								else if (world.eventStep == 47)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									active2 = true;
									animFrame = 0;
									stage = 8;
									active = true;

									done = false;
									finished = false;
									cursor = 0;
									fadeRound = 0;
									cells = null;
									bgColor = 0xFF000000;
								}

								else if (world.eventStep == 52)
								{
									// The tutorial flag and phase are set before the screen
									// change.
									world.tutorialDone = true;
									world.setPhase(1);
									GameMain.changeScreen(8);
								}

								else if (world.eventStep == 59)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									active2 = true;
									animFrame = 0;
									stage = 9;
									active = true;

									done = false;
									finished = false;
									cursor = 0;
									fadeRound = 0;
									cells = null;
									bgColor = 0xFF000000;
								}

								else if (world.eventStep == 97)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									active2 = true;
									animFrame = 0;
									stage = 11;
									active = true;

									done = false;
									finished = false;
									cursor = 0;
									fadeRound = 0;
									cells = null;
									bgColor = 0xFF000000;
								}

								else if (world.eventStep == 99)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									active2 = true;
									animFrame = 0;
									stage = 2;
									active = true;

									done = false;
									finished = false;
									cursor = 0;
									fadeRound = 0;
									cells = null;
									bgColor = 0xFF000000;
								}

								else if (world.eventStep == 104)
								{
									menuFrame = 0;
									animTicks = 0;
									player.direction = 4;

									active2 = true;
									animFrame = 0;
									stage = 3;
									active = true;

									done = false;
									finished = false;
									cursor = 0;
									fadeRound = 0;
									cells = null;
									bgColor = 0xFF000000;
								}

								else if (world.eventStep == 107)
								{
									// Step 107 advances itself to 108 and ends the scene, rather
									// than relying on finished.
									world.eventStep++;
									world.eventActive = false;

									world.sceneEnded = true;
									world.dirty = true;
									GameMain.menu.select(1);
									world.textLines = null;

									active = true;

									done = false;
									finished = false;
									cursor = 0;
									fadeRound = 0;
									cells = null;
									bgColor = 0xFF000000;
								}
							}
						}
					}
				}
			}
		}
	}

	// Opens the scripted dialog with the given index
	public void loadStage2(int index)
	{
		// The dialog is opened first, then active is restored.
		world.showDialog(index);

		active = true;
	}
}
