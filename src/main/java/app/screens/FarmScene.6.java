package app.screens;

import J2ME.Screen;
import entity.Player;
import game.GameMain;

public class FarmScene implements Screen{
	public int action2 = 0;
	public static final int ACTION_INSIDE_HOUSE = 12;
	int action = 0;
	public int TILE_WIDTH = 32;
	public int TILE_HEIGHT = 32;
	public String[] location_name = { "我的农场", "自宅", "城镇中心", "莫里农场", "凯蒂夫人的花店",
			"贝里斯工房" };
	int stage = 1;
	byte map[][];
	Player player = null;

	int maxx;
	int maxy;
	int h;
	
	/**
	 * Looks at the tile in the player's walking direction, sets the action
	 * it triggers in the current stage, and otherwise slides the player
	 * around a blocking corner. Returns the tile value (1 on error).
	 */
	public int stepPlayer() {
		// Any exception, such as a probe tile outside the map, ends in the catch, which returns 1
		// and so reads as a plain blocking tile.
		try {
		// player.state is the facing direction, 0 to 3; each case probes one tile ahead of the
		// player's feet in that direction.
		switch (player.state) {
		case 0:
			maxx = (player.x + player.w) / TILE_WIDTH;
			maxy = (player.y + player.height - 10) / TILE_HEIGHT;
			// The map is indexed [column][row], so map.length is the width in tiles and
			// map[0].length the height.
			h = map[maxx][maxy];
			
			// Tile 0 is walkable and 1 only blocks; values above 1 are triggers whose meaning
			// depends on the stage. A trigger's break leaves the switch and skips the corner slide
			// below.
			if (h > 1) {
				if (stage == 1) {
					if (h == 6) {
						action2 = 5;
						action = 5;
						GameMain.farmScene.clicked_open_menu = true;
						GameMain.farmScene.menu_words = location_name[1];
						break;
					}
					else if (h == 7) {
						action2 = 5;
						action = 9;
						break;
					} else if (h == 20) {
						action2 = 5;
						action = 30;
						break;
					} else if (h == 21) {
						action2 = 5;
						action = 46;
						break;
					} else if (h == 22) {
						action2 = 5;
						action = 50;
						break;
					}
				} else if (stage == 2) {
					if (h == 3) {
						GameMain.farmScene.donghua = 1;
						action2 = 5;
						action = 2;
						break;
					} else if (h == 4) {
						action2 = 5;
						action = 3;
						GameMain.farmScene.donghua = 3;
						break;
					} else if (h == 5) {
						GameMain.farmScene.donghua = 2;
						action2 = 5;
						action = 4;
						break;
					}
				} else if (stage == 3) {
					if (h == 2) {
						action2 = 5;
						action = 8;
						GameMain.farmScene.clicked_open_menu = true;
						GameMain.farmScene.menu_words = location_name[0];
						break;
					} else if (h == 4) {
						action2 = 5;
						action = 12;
						break;
					} else if (h == 7) {
						action2 = 5;
						action = 31;
						break;
					}
				} else if (stage == 5) {
					if (h == 3) {
						action2 = 5;
						action = 14;
					}
				} else if (stage == 6) {
					// Tile values from 50 up map to actions from 36 up, and the menu text index is
					// h - 50. For example, h = 52 gives action 38 and recipe_text[2].
					if (h > 49) {
						action2 = 5;
						action = h - 50 + 36;
						GameMain.farmScene.clicked_open_menu = true;
						GameMain.farmScene.menu_words = recipe_text[action
								- 36];
					}
				} else if (stage == 7) {
					if (h == 2) {
						action2 = 5;
						action = 23;
					}
				} else if (stage == 10) {
					if (h == 2) {
						action2 = 5;
						action = 26;
						break;
					} else if (h == 3) {
						action2 = 5;
						action = 34;
						break;
					}
				}
			}
			// Any non-zero tile blocks, so the player is nudged sideways when the neighbouring
			// tile on that side is free.
			if (h > 0) {
				// The maxx > 0 check keeps the maxx - 1 index inside the map. The upper bound
				// check on the next branch does the same for maxx + 1.
				if (maxx > 0
						&& slideSide(maxx, (player.y + player.height) / TILE_HEIGHT, 0) == 0
						&& map[maxx - 1][(player.y + player.height + 10)
								/ TILE_HEIGHT + 1] == 0) {
					// The facing is switched to 2 or 3 so that move pushes the player sideways,
					// then restored so the walking direction is unchanged.
					player.state = 2;
					player.move(0, 2);
					player.state = 0;
				} else if (maxx < map.length - 1
						&& slideSide(maxx, (player.y + player.height) / TILE_HEIGHT, 0) == 1
						&& map[maxx + 1][(player.y + player.height + 10)
								/ TILE_HEIGHT + 1] == 0) {
					player.state = 3;
					player.move(0, 2);
					player.state = 0;
				}
			}
			break;

		case 1:
			maxx = (player.x + player.w) / TILE_WIDTH;
			maxy = (player.y + player.height) / TILE_HEIGHT;
			h = map[maxx][maxy];

			if (h > 1) {
				if (stage == 1) {
					if (h == 6) {
						action2 = 5;
						action = 7;
						GameMain.farmScene.clicked_open_menu = true;
						GameMain.farmScene.menu_words = location_name[2];
						break;
					}
				} else if (stage == 2) {
					if (h == 2) {
						action2 = 5;
						action = 6;
						break;
					}
				} else if (stage == 3) {
					if (h == 6) {
						GameMain.farmScene.clicked_open_menu = true;
						GameMain.farmScene.menu_words = location_name[5];
						action2 = 5;
						action = 25;
						break;
					}
				} else if (stage == 5) {
					if (h == 2) {
						action2 = 5;
						action = 13;
						break;
					}
				} else if (stage == 6) {
					if (h == 2) {
						action2 = 5;
						action = 16;
						break;
					}
				} else if (stage == 8) {
					if (h == 2) {
						action2 = 5;
						action = 24;
						break;
					}
				} else if (stage == 9) {
					if (h == 2) {
						action2 = 5;
						action = 35;
						break;
					}
				} else if (stage == 11) {
					if (h == 2) {
						action2 = 5;
						action = 47;
						break;
					}
				}
			}
			if (h > 0) {
				if (maxx > 0 && map[maxx - 1][maxy - 1] == 0
						&& slideSide(maxx, maxy, 0) == 0) {
					player.state = 2;
					player.move(0, 2);
					player.state = 1;
				} else if (maxx < map.length - 1
						&& map[maxx + 1][maxy - 1] == 0
						&& slideSide(maxx, maxy, 0) == 1) {
					player.state = 3;
					player.move(0, 2);
					player.state = 1;
				}

			}

			break;

		case 2:
			// TILE_WIDTH / 6 is 5 with 32-pixel tiles, so this probe sits 5 pixels behind the
			// right edge. Case 3 probes 5 pixels past it.
			maxx = (player.x + player.w - TILE_WIDTH / 6) / TILE_WIDTH;
			maxy = (player.y + player.height - TILE_HEIGHT / 6) / TILE_HEIGHT;
			h = map[maxx][maxy];

			if (h > 1) {
				if (stage == 3) {
					if (h == 3) {
						action2 = 5;
						action = 10;
						GameMain.farmScene.clicked_open_menu = true;
						GameMain.farmScene.menu_words = location_name[3];
						break;
					}
				} else if (stage == 7) {
					if (h == 3) {
						action2 = 5;
						action = 22;
						GameMain.farmScene.clicked_open_menu = true;
						GameMain.farmScene.menu_words = location_name[2];
						break;
					}
				}
			}
			if (h > 0) {
				// The maxy checks keep the row above or below inside the map before the
				// neighbouring tile is read.
				if (maxy > 0
						&& slideSide(maxx, maxy, 1) == 0
						&& map[(player.x + player.w) / TILE_WIDTH][(player.y + player.height)
								/ TILE_HEIGHT - 1] == 0) {
					player.state = 0;
					player.move(0, 2);
					player.state = 2;
				} else if (maxy < map[0].length - 1
						&& slideSide(maxx, maxy, 1) == 1
						&& map[(player.x + player.w) / TILE_WIDTH][(player.y + player.height)
								/ TILE_HEIGHT + 1] == 0) {
					player.state = 1;
					player.move(0, 2);
					player.state = 2;
				}
			}

			break;

		case 3:
			maxx = (player.x + player.w + TILE_WIDTH / 6) / TILE_WIDTH;
			maxy = (player.y + player.height - TILE_HEIGHT / 6) / TILE_HEIGHT;
			h = map[maxx][maxy];
			if (h > 1) {
				if (stage == 1) {
					if (h == 8) {
						action2 = 5;
						action = 15;
						break;
					}

				} else if (stage == 4) {
					if (h == 2) {
						GameMain.farmScene.clicked_open_menu = true;
						GameMain.farmScene.menu_words = location_name[2];
						action2 = 5;
						action = 11;
						break;
					}
				} else if (stage == 3) {
					if (h == 5) {
						action2 = 5;
						action = 21;
						GameMain.farmScene.clicked_open_menu = true;
						GameMain.farmScene.menu_words = location_name[4];
					}
				}
			}
			if (h > 0) {
				if (maxy > 0
						&& slideSide(maxx, maxy, 1) == 0
						&& map[(player.x + player.w) / TILE_WIDTH][(player.y + player.height)
								/ TILE_HEIGHT - 1] == 0) {
					player.state = 0;
					player.move(0, 2);
					player.state = 3;
				} else if (maxy < map[0].length - 1
						&& slideSide(maxx, maxy, 1) == 1
						&& map[(player.x + player.w) / TILE_WIDTH][(player.y + player.height)
								/ TILE_HEIGHT + 1] == 0) {
					player.state = 1;
					player.move(0, 2);
					player.state = 3;
				}
			}

			break;

		default:
			break;
		}
		}catch (Exception e) {
			// h is a field and may hold a stale probe value, so it is reset to the blocking value
			// 1.
			h = 1;
		}
		return h;
	}
}
