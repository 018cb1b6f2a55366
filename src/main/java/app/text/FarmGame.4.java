/*
 * Restores game state from two stored records, reads item definitions from the /all.map resource,
 * and draws a sliding command bar, a striped screen wipe and two sliding inventory grids: one over
 * data.bagItems and one over data.marketItems. Each grid's paint method and cursor methods share a
 * row and column cursor, plus the dragState, dragPhase, dragCount and dragMax fields that drive a
 * quantity picker. A confirm opens the picker, left and right change the count, a second confirm
 * moves that count, and the next paints slide the picker out and reset it. loadDefinitions must
 * run before record 1 is loaded, because saved items are looked up in itemDefs. Paint methods
 * advance their animations by one step per call.
 */
package app.text;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.GameScreens;
import model.GameData;
import model.ItemCount;
import model.ItemStat;
import sprite.AnimatedSprite;
import util.StringUtils;
import util.Tokenizer;

// Save loading, item definition parsing, the warehouse and backpack panels and their cursor movement.
public class FarmGame {
	public GameData data;

	int rowCount = 11;

	/**
	 * Holds 11 * 2 + 2 = 24 ints. Record 2 fills all of them, and loadSave then acts on the last
	 * two entries.
	 */
	public int[] slots = new int[rowCount * 2 + 2];

	public String message;

	public boolean actionPending;

	public int dialogCode;

	Image[] allImages;

	Image[] arrowIcons;

	Image[] itemIcons;

	Image[] detailIcons;

	public int[] achieved = { 0, 0, 0, 0, 0, 0, 0, 0 };

	public int level = 1;

	public int maxRows = 3;

	public int maxCols = 9;

	public int money2 = 5000;

	public int earnedMoney = 0;

	public int reserved2 = 0;

	/**
	 * Record 1 fills every cell row by row, so its row count must match the writer's.
	 */
	public int[][] plots = new int[itemCount][5];

	public int[] counters = { 0, 0, 0, 0, 0 };

	public int day2 = 0;

	public boolean visible;

	public boolean closed;

	public boolean active2;

	public boolean active;

	int cameraX;

	int cameraY;

	int offsetX;

	int offsetY;

	int lastTick;

	Image[] commandImages;

	/**
	 * Gives an eight-frame bob of up to 2 pixels, stepped by animFrame3 once per paintArrows call.
	 * Both panels' picker arrows use the same frame index.
	 */
	int[] arrowOffsets = { 0, 0, 1, 1, 2, 2, 1, 1 };

	int animFrame3;
	public int cursor;

	public boolean isDay;
	public Hashtable itemDefs;
	public Hashtable imageCache;
	Image[] overlayImages;
	int maxBuy = 4;
	int emptySlots;
	public int colCount = 5;
	public int bonusScore;
	public boolean closing;
	public int bounty;
	AnimatedSprite cursorSprite;
	Image bgImage;
	int panelX = 41;
	public int rowsVisible = 9;
	int colsVisible = 4;
	int rowIndex;
	public int colCountB = 5;
	public int baseIndex;
	int charLimit = 41;
	public int menuCount = 9;
	public boolean active3;
	public int dragState;
	public int dragPhase;
	public int dragX;
	public int dragCount = 1;
	public int dragMax;
	/**
	 * Added to 70, this puts the backpack grid's first column at x = 3.
	 */
	int baseY2 = -67;
	AnimatedSprite config;
	int baseYear = 2010;
	int season = 3;
	int bonusStep = 1;
	int bonusLimit = 7;
	int bonusFlag = 1;
	public int descriptionIndex;
	int boxHeight = 115;
	public int byteCount;
	public int extraValue;
	int[] forageCosts = { 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2 };
	public int equippedSlot = -1;
	public int choice = -1;
	int[] bonusSlots = { 0, 0, 0 };
	public int eventStage;
	Vector events;
	Vector goodsList;
	String title;
	AnimatedSprite[] sprites;
	int counter;
	int[][] animalPositions = { { 0, 0 }, { 0, 0 }, { 0, 0 } };

	public boolean hasSavedData() {
		// Record 1 holding the literal text "0" marks an empty save. Any other content counts as
		// saved data.
		byte[] mByte = GameScreens.store.load(1);
		return !new String(mByte, 0, mByte.length).equals("0");
	}

	public void resetSaveFlag() {
		byte[] mByte = "0".getBytes();
		GameScreens.store.save(1, mByte, 0, mByte.length);
	}

	/**
	 * Loads nothing when the record reads "0". Any exception is printed and swallowed, and fields
	 * read before the failure keep their new values.
	 */
	public void loadSave(int recordId) {
		try {
			byte[] mByte = GameScreens.store.load(recordId);

			if (!new String(mByte, 0, mByte.length).equals("0")) {
				ByteArrayInputStream bais = new ByteArrayInputStream(mByte);
				DataInputStream dis = new DataInputStream(bais);

				switch (recordId) {
				case 1:
					// legacy saves: these values are read and skipped
					if (GameScreens.settings.legacy) {
						dis.readInt();
						dis.readInt();
						dis.readInt();
						dis.readInt();
						dis.readInt();
						// Skips 5 + bonusSlots.length + 7 ints, the same count the other branch
						// reads. This keeps the shared data reads below at the same stream
						// position.
						for (int i = 0; i < bonusSlots.length; i++)
							dis.readInt();
						dis.readInt();
						dis.readInt();
						dis.readInt();
						dis.readInt();
						dis.readInt();
						dis.readInt();
						dis.readInt();
					} else {
						level = dis.readInt();
						money2 = dis.readInt();
						earnedMoney = dis.readInt();
						reserved2 = dis.readInt();
						choice = dis.readInt();
						for (int i = 0; i < bonusSlots.length; i++) {
							bonusSlots[i] = dis.readInt();
						}
						day2 = dis.readInt();
						baseYear = dis.readInt();
						season = dis.readInt();
						bonusStep = dis.readInt();
						equippedSlot = dis.readInt();
						bonusLimit = dis.readInt();
						bonusFlag = dis.readInt();
					}
					// Read in both formats, in the order the writer stored them.
					data.points = dis.readInt();
					data.rank = dis.readInt();
					data.filledRows = dis.readInt();
					data.rowTotal = dis.readInt();
					data.stage = dis.readInt();
					data.progress = dis.readInt();
					for (int i = 0; i < data.toolStates.length; i++) {
						data.toolStates[i] = dis.readInt();
					}
					for (int i = 0; i < data.taskStates.length; i++) {
						data.taskStates[i] = dis.readInt();
					}
					for (int i = 0; i < achieved.length; i++) {
						achieved[i] = dis.readInt();
					}
					if (GameScreens.settings.legacy) {
						// Each skipped market or bag entry is an (id, count) int pair.
						int marketCount = dis.readInt();
						for (int k = 0; k < marketCount; k++) {
							dis.readInt();
							dis.readInt();
						}
						int bagCount = dis.readInt();
						for (int i = 0; i < bagCount; i++) {
							dis.readInt();
							dis.readInt();
						}
					} else {
						ItemCount tmpItem;

						int marketCount = dis.readInt();
						data.marketItems = new Vector();
						for (int i = 0; i < marketCount; i++) {
							// The id must exist in itemDefs, or the null result throws and ends
							// the load through the catch. Market entries are the shared definition
							// objects themselves. Two entries with the same id are one object and
							// end with the last count read.
							tmpItem = (ItemCount) itemDefs
									.get(new Integer("" + dis.readInt()));
							tmpItem.count = dis.readInt();

							data.marketItems.addElement(tmpItem);
						}
						int bagCount = dis.readInt();
						data.bagItems = new Vector();
						for (int i = 0; i < bagCount; i++) {
							ItemCount tmpStorage;

							tmpStorage = (ItemCount) itemDefs
									.get(new Integer("" + dis.readInt()));
							// Bag entries are fresh copies, so their counts stay independent of
							// the definition table and the market entries. The copied count is
							// replaced by the saved one.
							ItemCount tmpItemStore = new ItemCount();
							tmpItemStore.id = tmpStorage.id;
							tmpItemStore.icon = tmpStorage.icon;
							tmpItemStore.iconIndex = tmpStorage.iconIndex;
							tmpItemStore.count = tmpStorage.count;
							tmpItemStore.price = tmpStorage.price;
							tmpItemStore.name = tmpStorage.name;
							tmpItemStore.description = tmpStorage.description;
							tmpItemStore.count = dis.readInt();

							data.bagItems.addElement(tmpItemStore);
						}
					}
					// These sections are read in this fixed order after the item lists.
					GameScreens.saveParts.readBag(dis);
					GameScreens.saveParts.readStats(dis);
					GameScreens.saveParts.readPlots(dis);
					GameScreens.saveParts.readOrders(dis);
					// Legacy saves skip 2 ints, every plot cell and the counters, then stop before
					// the grid size is applied.
					if (GameScreens.settings.legacy) {
						dis.readInt();
						dis.readInt();
						for (int i = 0; i < plots.length; i++) {
							for (int j = 0; j < plots[0].length; j++) {
								dis.readInt();
							}
						}
						for (int i = 0; i < counters.length; i++) {
							dis.readInt();
						}
						break;
					}
					maxRows = dis.readInt();
					maxCols = dis.readInt();
					for (int i = 0; i < plots.length; i++) {
						for (int j = 0; j < plots[0].length; j++) {
							plots[i][j] = dis.readInt();
						}
					}
					for (int i = 0; i < counters.length; i++) {
						counters[i] = dis.readInt();
					}
					break;
				case 2:
					for (int i = 0; i < slots.length; i++)
						slots[i] = dis.readInt();

					// Entry 22 is added to money2 and zeroed in memory. For example, 300 there
					// raises 5000 to 5300.
					if (slots[slots.length - 2] != 0) {
						money2 += slots[slots.length - 2];
						slots[slots.length - 2] = 0;
					}
					if (slots[slots.length - 1] != 0) {
						// Each unit of entry 23 grants 3 each of items 43, 44 and 45. A value of 2
						// adds 6 of each.
						for (int i = 0; i < slots[slots.length - 1]; i++) {
							data.addItem(43, 3);
							data.addItem(44, 3);
							data.addItem(45, 3);
						}
						slots[slots.length - 1] = 0;
					}
					break;
				}

				// The streams are closed only when reading succeeds.
				dis.close();
				bais.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ===================================
	// Animation
	// ===================================
	public void setLayout(int slideW, int slideH, int maxH, boolean active2) {
		// offsetX and offsetY are indices into commandImages for the left and right buttons, and a
		// negative value hides that side. maxH is the height the frame opens to.
		offsetX = slideW;
		offsetY = slideH;
		lastTick = maxH;
		this.active2 = active2;
	}

	/**
	 * Moves 7 pixels per call. While closed is set, cameraY grows to lastTick and active turns
	 * true on arrival, while cameraX lifts to 38. Otherwise both shrink, and visible turns false
	 * once cameraY reaches 0. With lastTick 60, opening takes 9 calls: 56, then a clamp to 60.
	 */
	public void paintSlide(Graphics g, int y) {
		if (!visible) {
			return;
		}
		if (closed) {
			if (cameraY < lastTick) {
				cameraY += 7;
				if (cameraY >= lastTick) {
					cameraY = lastTick;
					active = true;
				}
			}
			if (cameraX < 38) {
				cameraX += 7;
				if (cameraX >= 38) {
					cameraX = 38;
				}
			}
		} else {
			active = false;
			if (cameraX > 0) {
				cameraX -= 7;
				if (cameraX <= 0) {
					cameraX = 0;
				}
			}
			if (cameraY > 0) {
				cameraY -= 7;
				if (cameraY <= 0) {
					cameraY = 0;
					visible = false;
				}
			}
		}
		// Subtracting half the height keeps the growing frame centred on y + 104.
		drawFrame(g, 0, 104 + y - cameraY / 2, cameraY, 208);

		paintArrows(g, offsetX, offsetY, cameraX);
	}

	public void paintArrows(Graphics g, int offsetX, int offsetY, int cameraX) {
		// The bar rests at y 256, is lifted by cameraX and bobs with arrowOffsets. Each label is
		// drawn 16 pixels above its arrow image.
		if (offsetX >= 0) {
			g.drawImage(
					allImages[1],
					0,
					252
							- cameraX
							- arrowOffsets[animFrame3]
							+ 4,
					Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(
					commandImages[offsetX],
					10,
					252
							- cameraX
							- 16
							- arrowOffsets[animFrame3]
							+ 4,
					Graphics.LEFT | Graphics.BOTTOM);
		}
		if (offsetY >= 0) {
			g.drawImage(
					allImages[1],
					176,
					252
							- cameraX
							- arrowOffsets[animFrame3]
							+ 4,
					Graphics.RIGHT | Graphics.BOTTOM);
			g.drawImage(commandImages[offsetY], 166, 252
					- cameraX - 16 - arrowOffsets[animFrame3] + 4,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
		animFrame3++;
		if (animFrame3 > arrowOffsets.length - 1) {
			animFrame3 = 0;
		}
	}

	/**
	 * Paints 21 bands 10 pixels apart. Each band has a left bar cursor pixels wide and, 5 pixels
	 * lower, a bar of the same width at the right edge. Inward, cursor grows by 20 and finishes at
	 * 236 or more: 12 calls from 0. Outward, it shrinks to 0 or less, and isDay becomes true only
	 * on that final call.
	 */
	public boolean animateWipe(Graphics g, boolean out) {
		isDay = false;
		boolean done = false;
		g.setColor(0);
		for (int i = 0; i < 21; i++) {
			g.fillRect(0, 10 * i, cursor, 5);
			g.fillRect(176 - cursor, 5 + 10 * i, cursor, 5);
		}
		if (out) {
			cursor -= 20;
			if (cursor <= 0) {
				done = true;
				isDay = true;
			}
		} else {
			cursor += 20;
			if (cursor >= 236) {
				done = true;
			}
		}
		return done;
	}

	/**
	 * Takes the first brace block as item definitions and the next one as stats. A missing brace
	 * makes indexOf return -1 and substring throw.
	 */
	public void loadDefinitions() {
		String mapString = StringUtils.readText(StringUtils
				.readResource("/all.map"));
		int begin = mapString.indexOf("{");
		int end = mapString.indexOf("}", begin);

		parseItemDefs(mapString.substring(begin + 1, end));
		begin = mapString.indexOf("{", end + 1);
		end = mapString.indexOf("}", begin + 1);
		parseItemStats(mapString.substring(begin + 1, end));
	}

	/**
	 * Records are split by '#' and fields by '|' in this order: id, icon, iconIndex, name, price,
	 * description. A blank record stops the parse even if more follow. A duplicate id replaces the
	 * earlier entry.
	 */
	private void parseItemDefs(String source) {
		Tokenizer mTokens = new Tokenizer(source, "#");
		Hashtable defs = new Hashtable();

		while (mTokens.hasMoreTokens()) {
			String line = mTokens.nextToken();
			if (line.trim().length() == 0)
				break;

			ItemCount def = new ItemCount();

			Tokenizer tokenizer = new Tokenizer(line, "|");
			def.id = Integer.parseInt(tokenizer.nextToken().trim());
			def.icon = Integer.parseInt(tokenizer.nextToken().trim());
			def.iconIndex = Integer.parseInt(tokenizer.nextToken().trim());
			def.name = tokenizer.nextToken().trim();
			def.price = Integer.parseInt(tokenizer.nextToken().trim());
			def.description = tokenizer.nextToken().trim();
			defs.put(new Integer(def.id), def);
		}
		itemDefs = defs;
	}

	/**
	 * Uses the same record layout with five fields, ending in cost. The result is stored in
	 * imageCache, keyed by id.
	 */
	private void parseItemStats(String stats) {
		Tokenizer mTokens = new Tokenizer(stats, "#");
		Hashtable defs = new Hashtable();

		while (mTokens.hasMoreTokens()) {
			String line = mTokens.nextToken();
			if (line.trim().length() == 0)
				break;

			ItemStat def = new ItemStat();

			Tokenizer tokenizer = new Tokenizer(line, "|");

			def.id = Integer.parseInt(tokenizer.nextToken().trim());
			def.icon = Integer.parseInt(tokenizer.nextToken().trim());
			def.iconIndex = Integer.parseInt(tokenizer.nextToken().trim());
			def.name = tokenizer.nextToken().trim();
			def.cost = Integer.parseInt(tokenizer.nextToken().trim());

			defs.put(new Integer(def.id), def);
		}
		imageCache = defs;
	}

	// ===================================
	// Drawing
	// ===================================
	public boolean intersects(int ax, int ay, int aw, int ah, int bx, int by,
			int bw, int bh) {
		// Edges are inclusive, so touching rectangles count as overlapping. A box at x 0 with
		// width 10 meets a box at x 10.
		if (by + bh >= ay && by <= ay + ah && bx + bw >= ax && bx <= ax + aw) {
			return true;
		}
		return false;
	}

	// 占位符
	public void paintPlaceholder(Graphics g, int offsetY) {
	}

	/**
	 * Mode 0 loads the warehouse header into slot 3 and mode 1 the backpack header. Any other mode
	 * leaves slot 3 null. After a load failure, the remaining slots stay null.
	 */
	public void loadPanelImages(int mode) {
		try {
			overlayImages = new Image[7];
			overlayImages[0] = Image.createImage("/app/kuang1.png");
			overlayImages[1] = Image.createImage("/app/kuang2.png");
			overlayImages[2] = Image.createImage("/app/kuangzi.png");
			if (mode == 0) {
				overlayImages[3] = Image.createImage("/app/cangku2.png");
			}
			if (mode == 1) {
				overlayImages[3] = Image.createImage("/app/beibao.png");
			}
			overlayImages[4] = Image.createImage("/app/name1.png");
			overlayImages[5] = Image.createImage("/caidi/jiantou1.png");
			overlayImages[6] = Image.createImage("/caidi/jiantou2.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The next panel paint sees the null overlayImages and reloads both the images and the cursor
	 * sprite.
	 */
	public void releaseImages() {
		bgImage = null;
		cursorSprite = null;
		overlayImages = null;
	}

	public void paintWarehouse(Graphics g, boolean active) {
		active3 = active;
		// bounty is the slide offset, stepping by 30 up to 208. Closing keeps subtracting while it
		// is 0 or more, so 28 becomes -2 and stops there, and the cursor returns to the top-left
		// cell.
		if (closing) {
			if (bounty >= 0) {
				bounty -= 30;
				emptySlots = 0;
				bonusScore = 0;
			}
		} else {
			if (bounty < 208) {
				bounty += 30;
				if (bounty >= 208) {
					bounty = 208;
				}
			}
		}

		// Images load lazily on the first paint after a release.
		if (overlayImages == null) {
			cursorSprite = new AnimatedSprite("/spx/xuanzekuang.sprite",
					"/spx/xuanzekuang.png");
			loadPanelImages(0);
		}

		g.drawImage(overlayImages[3], 175, -208 + bounty + panelX, 40);
		// 仓库
		for (int j = 0; j < data.filledRows; j++) {
			for (int i = 0; i < colCount; i++) {
				g.drawImage(overlayImages[0], 1 + i * 34, -208 + bounty + panelX
						+ j * 34, 20);
			}
		}
		// 未填充区
		for (int i = data.filledRows; i < maxBuy; i++) {
			for (int j = 0; j < colCount; j++) {
				g.drawImage(overlayImages[1], 1 + j * 34, -208 + bounty + panelX
						+ i * 34, 20);
			}
		}
		int offset = 0;
		int iy = 0;
		ItemCount goods;

		// stacks larger than the slot limit spill into the following slots
		for (int k = 0; k < data.bagItems.size(); k++) {
			goods = (ItemCount) data.bagItems.elementAt(k);
			int cnt = goods.count;
			do {
				g.drawImage(itemIcons[goods.icon], 1 + offset % colCount * 34
						+ 17, -208 + bounty + panelX + offset / colCount * 34
						+ 17, 3);
				if (cnt > rowsVisible) {
					g.drawImage(arrowIcons[12], 1 + offset % colCount * 34 + 25,
							-208 + bounty + panelX + offset / colCount * 34
									+ 24, 24);
					drawNumberRtl(g, 1 + offset % colCount * 34 + 30, -208
							+ bounty + panelX + offset / colCount * 34 + 22,
							rowsVisible, 1);
					cnt -= rowsVisible;
					offset++;
				} else {
					g.drawImage(arrowIcons[12], 1 + offset % colCount * 34 + 25,
							-208 + bounty + panelX + offset / colCount * 34
									+ 24, 24);
					drawNumberRtl(g, 1 + offset % colCount * 34 + 30, -208
							+ bounty + panelX + offset / colCount * 34 + 22,
							cnt, 1);
					cnt = 0;
				}
			} while (cnt > 0);
			offset++;
		}

		cursorSprite.draw(g, 1 + bonusScore * 34 + 17, -208 + bounty + panelX
				+ emptySlots * 34 + 17);
		cursorSprite.update();

		g.drawImage(overlayImages[2], 88, -208 + bounty + panelX + maxBuy * 34,
				17);
		// The cursor cell's linear index is mapped to a bagItems index. A negative result means
		// the cell is empty and clears the description.
		int key = data.findSlot(1, emptySlots * colCount + bonusScore, true);
		if (key >= 0) {
			goods = (ItemCount) data.bagItems.elementAt(key);
			descriptionIndex = 6;
			itemDescriptions[descriptionIndex] = goods.description;

			g.setColor(16777215);
			g.drawImage(detailIcons[goods.iconIndex], 88, -208 + bounty
					+ panelX + maxBuy * 34 + 21, 33);
		} else {
			descriptionIndex = 0;
		}

		// In phase 1 the picker slides right 10 pixels per frame to x 88. In phase 2 it slides
		// back, and reaching x 0 resets dragState to 0, which re-enables cursor movement.
		if (dragState == 1) {
			if (dragPhase == 1) {
				if (dragX < 88) {
					dragX += 10;
				} else {
					dragX = 88;
				}
			} else {
				if (dragX > 0) {
					dragX -= 10;
				} else {
					dragX = 0;
					dragCount = 0;
					dragState = 0;
				}
			}
			g.drawImage(overlayImages[4], dragX, 104, 3);
			drawNumber(g, dragX, 109, dragCount, 0);
			g.drawImage(overlayImages[5], dragX - 40 - arrowOffsets[animFrame3],
					115, 3);
			g.drawImage(overlayImages[6], dragX + 40 + arrowOffsets[animFrame3],
					115, 3);
		}
	}

	/**
	 * Wraps over all maxBuy rows, locked ones included, and is ignored while the picker is open.
	 */
	public void cursorUp() {
		if (dragState == 0) {
			if (emptySlots > 0) {
				emptySlots--;
			} else {
				emptySlots = maxBuy - 1;
			}
			return;
		}
	}

	public void cursorDown() {
		if (dragState == 0) {
			if (emptySlots < maxBuy - 1) {
				emptySlots++;
			} else {
				emptySlots = 0;
			}
			return;
		}
	}

	public void cursorLeft() {
		// In the picker, lowers the count to no less than 0. Otherwise moves left and wraps to the
		// last column.
		if (dragState == 1) {
			if (dragCount > 0) {
				dragCount--;
			}
			return;
		}

		if (bonusScore > 0) {
			bonusScore--;
		} else {
			bonusScore = colCount - 1;
		}
	}

	public void cursorRight() {
		// The count is capped by dragMax and by data.spaceFor with a per-cell limit of
		// rowsVisible. At that limit, it leaves actionPending set with dialogCode 67 for the
		// caller.
		if (dragState == 1) {
			if (dragCount < dragMax) {
				int key = data.findSlot(1, emptySlots * colCount + bonusScore,
						false);
				int cnt = data.spaceFor(0, key, rowsVisible);
				if (dragCount < cnt) {
					dragCount++;
				} else {
					actionPending = true;
					dialogCode = 67;
				}
			}
			return;
		}
		if (bonusScore < colCount - 1) {
			bonusScore++;
		} else {
			bonusScore = 0;
		}
	}

	/**
	 * Acts only if the last warehouse paint was active. The first confirm on an occupied cell
	 * opens the picker at count 0. A second confirm with a nonzero count starts the slide-out and
	 * moves dragCount from container 0 to container 1. A zero count does nothing.
	 */
	public void confirmSelection2() {
		if (active3) {
			int key = data.findSlot(1, emptySlots * colCount + bonusScore,
					false);
			if (dragState == 0 && key >= 0) {
				dragState = 1;
				dragPhase = 1;
				dragCount = 0;
				dragMax = data.countOf(1, key);
			} else {
				if (dragState == 1 && dragPhase == 1 && dragCount > 0) {
					dragPhase = 2;
					data.takeOut(0, key, dragCount);
					data.putIn(1, key, dragCount);
				}
			}
			return;
		}
	}

	/**
	 * Mirrors paintWarehouse over data.marketItems, using colCountB columns, colsVisible rows and
	 * menuCount per cell. The grid is shifted by baseY2 and its top is charLimit.
	 */
	public void paintBackpack(Graphics graphics, boolean active) {
		active3 = active;
		if (closing) {
			if (bounty >= 0) {
				bounty -= 30;
				rowIndex = 0;
				baseIndex = 0;
			}
		} else {
			if (bounty < 208) {
				bounty += 30;
				if (bounty >= 208) {
					bounty = 208;
				}
			}
		}

		if (overlayImages == null) {
			cursorSprite = new AnimatedSprite("/spx/xuanzekuang.sprite",
					"/spx/xuanzekuang.png");
			loadPanelImages(1);
		}

		for (int i = 0; i < data.rowTotal; i++) {
			for (int j = 0; j < colCountB; j++) {
				graphics.drawImage(overlayImages[0],
						70 + baseY2 + j * 34, -208 + bounty
								+ charLimit + i * 34, 20);
			}
		}
		for (int i = data.rowTotal; i < colsVisible; i++) {
			for (int j = 0; j < colCountB; j++) {
				graphics.drawImage(overlayImages[1],
						70 + baseY2 + j * 34, -208 + bounty
								+ charLimit + i * 34, 20);
			}
		}
		int offset = 0;
		int index = 0;
		ItemCount goods;
		for (int k = 0; k < data.marketItems.size(); k++) {
			goods = (ItemCount) data.marketItems.elementAt(k);
			int number = goods.count;
			do {
				graphics.drawImage(itemIcons[goods.icon],
						70 + baseY2 + offset % colCountB * 34
								+ 17,
						-208 + bounty + charLimit + offset / colCountB * 34
								+ 17, 3);
				if (number > menuCount) {
					graphics.drawImage(
							arrowIcons[12],
							70 + baseY2 + offset % colCountB
									* 34 + 25,
							-208 + bounty + charLimit + offset / colCountB * 34
									+ 24, 24);
					drawNumberRtl(graphics,
							70 + baseY2 + offset % colCountB
									* 34 + 30,
							-208 + bounty + charLimit + offset / colCountB * 34
									+ 22, menuCount, 1);
					number -= menuCount;
					offset++;
				} else {
					graphics.drawImage(
							arrowIcons[12],
							70 + baseY2 + offset % colCountB
									* 34 + 25,
							-208 + bounty + charLimit + offset / colCountB * 34
									+ 24, 24);
					drawNumberRtl(graphics,
							70 + baseY2 + offset % colCountB
									* 34 + 30,
							-208 + bounty + charLimit + offset / colCountB * 34
									+ 22, number, 1);
					number = 0;
				}
			} while (number > 0);
			offset++;
		}

		cursorSprite.draw(graphics, 70 + baseY2 + baseIndex
				* 34 + 17, -208 + bounty + charLimit + rowIndex * 34 + 17);
		cursorSprite.update();

		graphics.drawImage(overlayImages[2], 88, -208 + bounty
				+ charLimit + colsVisible * 34, 17);
		// Container 0 maps the cursor's linear index to a marketItems index.
		int selected = data.findSlot(0, rowIndex * colCountB
				+ baseIndex, true);
		if (selected >= 0) {
			goods = (ItemCount) data.marketItems.elementAt(selected);
			descriptionIndex = 6;
			itemDescriptions[descriptionIndex] = goods.description;
			graphics.setColor(16777215);
			graphics.drawImage(detailIcons[goods.iconIndex], 88, -208 + bounty
					+ charLimit + colsVisible * 34 + 21, 33);
		} else {
			descriptionIndex = 0;
		}

		if (dragState == 1) {
			if (dragPhase == 1) {
				if (dragX < 88) {
					dragX += 10;
				} else {
					dragX = 88;
				}
			} else {
				if (dragX > 0) {
					dragX -= 10;
				} else {
					dragCount = 0;
					dragX = 0;
					dragState = 0;
				}
			}
			graphics.drawImage(overlayImages[4], dragX, 104, 3);
			drawNumber(graphics, dragX, 109, dragCount, 0);
			graphics.drawImage(overlayImages[5], dragX - 40
					- arrowOffsets[animFrame3], 115, 3);
			graphics.drawImage(overlayImages[6], dragX + 40
					+ arrowOffsets[animFrame3], 115, 3);
		}
	}

	/**
	 * Wraps across the colsVisible rows, and only while no picker is open.
	 */
	public void cursorUpB() {
		if (dragState == 0) {
			if (rowIndex > 0) {
				rowIndex--;
			} else {
				rowIndex = colsVisible - 1;
			}
			return;
		}
	}

	public void cursorDownB() {
		if (dragState == 0) {
			if (rowIndex < colsVisible - 1) {
				rowIndex++;
			} else {
				rowIndex = 0;
			}
			return;
		}
	}

	public void cursorLeftB() {
		if (dragState == 1) {
			if (dragCount > 0) {
				dragCount--;
			}
			return;
		}
		if (baseIndex > 0) {
			baseIndex--;
		} else {
			baseIndex = colCountB - 1;
		}
	}

	public void cursorRightB() {
		// Mirrors cursorRight, checking space in container 1 with a per-cell limit of menuCount
		// and signalling dialogCode 66 at the limit.
		if (dragState == 1) {
			if (dragCount < dragMax) {
				int key = data.findSlot(0, rowIndex * colCountB
						+ baseIndex, false);
				int cnt = data.spaceFor(1, key, menuCount);
				if (dragCount < cnt) {
					dragCount++;
				} else {
					actionPending = true;
					dialogCode = 66;
				}
			}
			return;
		}
		if (baseIndex < colCountB - 1) {
			baseIndex++;
		} else {
			baseIndex = 0;
		}
	}
}
