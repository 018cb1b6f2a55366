/*
 * Holds one farm session's state and draws its overlay panels. Saved records from Game.records are
 * read into fields and into farmData: record 1 holds progress, inventory and world data, and
 * record 2 holds exchange slots. An item and product catalogue is parsed from /all.map. Per-frame
 * draw methods animate a popup, a striped curtain and sliding storage and bag grids. The storage
 * and bag grids share panelSlide, panelImages, selectSprite and the quantity fields, so only one
 * should be open at a time. loadMapData must run before loadState reads record 1 with inventory,
 * because saved items are looked up in itemTable.
 */
package app.screens;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.Game;
import gfx.Sprite;
import model.ItemCount;
import model.Player;
import model.Product;
import util.ResourceLoader;
import util.Tokenizer;

public class Farm {
    public Player farmData;
    int exchangeSlotCount = 11;
    /**
     * Sized 11 * 2 + 2 = 24 ints, which is 11 pairs followed by two trailing entries. Record 2 is
     * read into it in exactly this length, so changing exchangeSlotCount changes the record
     * layout.
     */
    public int[] exchangeData = new int[exchangeSlotCount * 2 + 2];
    public String message;
    public boolean tipVisible;
    public int tipId;
    Image[] bubbleImages;
    Image[] uiImages;
    Image[] itemIcons;
    Image[] itemNameImages;
    public int[] achievementDone = {0, 0, 0, 0, 0, 0, 0, 0};
    public int level = 1;
    public int beginLevel = 3;
    public int plotCount = 9;
    public int gold = 5000;
    public int experience = 0;
    public int dayTime = 0;
    public int[][] cellGrid = new int[gridRowCount][5];
    public int[] counters = {0, 0, 0, 0, 0};
    public int day = 0;
    public boolean popupVisible;
    public boolean popupOpening;
    public boolean popupFlag;
    public boolean popupOpen;
    int popupOffset;
    int popupHeight;
    int leftIcon;
    int rightIcon;
    int popupTargetHeight;
    Image[] portraitImages;
    /**
     * Eight-step vertical bob cycle in pixels. bobIndex moves through it once per drawPopupIcons
     * call, and the quantity arrows reuse the same index.
     */
    int[] bobOffsets = {0, 0, 1, 1, 2, 2, 1, 1};
    int bobIndex;
    public int curtainWidth;
    public boolean curtainCleared;
    public Hashtable itemTable;
    public Hashtable productTable;
    Image[] panelImages;
    int storageRows = 4;
    int storageRow;
    public int storageCols = 5;
    public int storageCol;
    public boolean panelClosing;
    public int panelSlide;
    Sprite selectSprite;
    Image panelBackground;
    int storageY = 41;
    public int storageStackMax = 9;
    int bagRows = 4;
    int bagRow;
    public int bagCols = 5;
    public int bagCol;
    int bagY = 41;
    public int bagStackMax = 9;
    public boolean transferEnabled;
    public int quantityMode;
    public int quantityState;
    public int quantityPanelX;
    public int quantity = 1;
    public int quantityMax;
    int bagX = -67;
    Sprite cursorSprite;
    int year = 2010;
    int month = 3;
    int claimToken = 1;
    int hour2 = 7;
    int dayMode = 1;
    public int hintIndex;
    int buttonWidth = 115;
    public int byteCount;
    public int pendingCount;
    int[] highlightOffsets = {0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2};
    public int selectedOtherHouse = -1;
    public int selectedHouse = -1;
    int[] statusValues = {0, 0, 0};
    public int selectedSlot;
    Vector itemList;
    Vector equipList;
    String title;
    Sprite[] cowSprites;
    int counter;
    int[][] goatPos = {{0, 0}, {0, 0}, {0, 0}};

    /**
     * A record holding exactly the one-character text "0" is the empty marker written by
     * clearSaved; any other content counts as saved data.
     */
    public boolean hasSavedData() {
        byte[] data = Game.records.read(1);
        return !new String(data, 0, data.length).equals("0");
    }

    public void clearSaved() {
        byte[] bytes = "0".getBytes();
        Game.records.write(1, bytes, 0, bytes.length);
    }

    /**
     * The reads must follow the writer's field order exactly, because DataInputStream has no field
     * markers. On freshStart most farm progress is read and thrown away, but the player fields,
     * achievements and world sections are still applied. Any exception is printed and swallowed,
     * which can leave fields partly updated.
     */
    public void loadState(int recordId) {
        try {
            byte[] data = Game.records.read(recordId);
            if (!new String(data, 0, data.length).equals("0")) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
                DataInputStream input = new DataInputStream(byteStream);
                switch (recordId) {
                    case 1:
                        // Covers level, gold, experience, dayTime, selectedHouse, the three
                        // statusValues and seven more ints: 5 + 3 + 7 = 15 reads in both branches.
                        if (Game.session.freshStart) {
                            // Values are read and discarded so the stream stays aligned.
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            for (int i2 = 0; i2 < statusValues.length; i2++) {
                                input.readInt();
                            }
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                            input.readInt();
                        } else {
                            level = input.readInt();
                            gold = input.readInt();
                            experience = input.readInt();
                            dayTime = input.readInt();
                            selectedHouse = input.readInt();
                            for (int i2 = 0; i2 < statusValues.length; i2++) {
                                statusValues[i2] = input.readInt();
                            }
                            day = input.readInt();
                            year = input.readInt();
                            month = input.readInt();
                            claimToken = input.readInt();
                            selectedOtherHouse = input.readInt();
                            hour2 = input.readInt();
                            dayMode = input.readInt();
                        }
                        // These player fields and the arrays below are loaded whether or not
                        // freshStart is set.
                        farmData.coins = input.readInt();
                        farmData.points = input.readInt();
                        farmData.unlockedStorageRows = input.readInt();
                        farmData.unlockedBagRows = input.readInt();
                        farmData.energy = input.readInt();
                        farmData.stamina = input.readInt();
                        // The in-memory array lengths decide how many ints are consumed, so
                        // resizing seedCounts, toolCounts or achievementDone shifts every later
                        // field in the record.
                        for (int i2 = 0; i2 < farmData.seedCounts.length; i2++) {
                            farmData.seedCounts[i2] = input.readInt();
                        }
                        for (int i2 = 0; i2 < farmData.toolCounts.length; i2++) {
                            farmData.toolCounts[i2] = input.readInt();
                        }
                        for (int i2 = 0; i2 < achievementDone.length; i2++) {
                            achievementDone[i2] = input.readInt();
                        }
                        // Bag and storage are each stored as a count followed by (id, count)
                        // pairs. Here the pairs are consumed without use.
                        if (Game.session.freshStart) {
                            int bagItemCount = input.readInt();
                            for (int i2 = 0; i2 < bagItemCount; i2++) {
                                input.readInt();
                                input.readInt();
                            }
                            int storageItemCount = input.readInt();
                            for (int i2 = 0; i2 < storageItemCount; i2++) {
                                input.readInt();
                                input.readInt();
                            }
                        } else {
                            int bagItemCount = input.readInt();
                            // Bag entries are the catalogue objects from itemTable themselves, so
                            // the saved count is written onto the shared table entry.
                            farmData.bagItems = new Vector<>();
                            for (int i2 = 0; i2 < bagItemCount; i2++) {
                                // Formatting the id as decimal text and parsing it back yields an
                                // Integer equal to the keys that parseItems stored.
                                ItemCount item = (ItemCount) itemTable.get(Integer.valueOf(new StringBuffer().append("")
                                        .append(input.readInt()).toString()));
                                item.count = input.readInt();
                                farmData.bagItems.addElement(item);
                            }
                            int storageItemCount = input.readInt();
                            farmData.storageItems = new Vector<>();
                            for (int i2 = 0; i2 < storageItemCount; i2++) {
                                ItemCount item = (ItemCount) itemTable.get(Integer.valueOf(new StringBuffer().append("")
                                        .append(input.readInt()).toString()));
                                // Storage entries are copies so their counts stay separate from the shared table entry.
                                ItemCount copy = new ItemCount();
                                copy.id = item.id;
                                copy.icon = item.icon;
                                copy.nameImage = item.nameImage;
                                copy.count = item.count;
                                copy.price = item.price;
                                copy.name = item.name;
                                copy.description = item.description;
                                // Replaces the catalogue count copied just above with the saved
                                // stack size.
                                copy.count = input.readInt();
                                farmData.storageItems.addElement(copy);
                            }
                        }
                        // The world sections sit between the inventory and the grid in the record,
                        // and they are read in this order in both modes.
                        Game.world.readCrops(input);
                        Game.world.readAnimals(input);
                        Game.world.readBuildings(input);
                        Game.world.readTasks(input);
                        // On freshStart the header ints, the grid and the counters are skipped,
                        // and the case ends early.
                        if (Game.session.freshStart) {
                            input.readInt();
                            input.readInt();
                            for (int i2 = 0; i2 < cellGrid.length; i2++) {
                                for (int i3 = 0; i3 < cellGrid[0].length; i3++) {
                                    input.readInt();
                                }
                            }
                            for (int i2 = 0; i2 < counters.length; i2++) {
                                input.readInt();
                            }
                            break;
                        }
                        beginLevel = input.readInt();
                        plotCount = input.readInt();
                        // Reads cellGrid row by row, with each row's width taken from row 0.
                        for (int i2 = 0; i2 < cellGrid.length; i2++) {
                            for (int i3 = 0; i3 < cellGrid[0].length; i3++) {
                                cellGrid[i2][i3] = input.readInt();
                            }
                        }
                        for (int i2 = 0; i2 < counters.length; i2++) {
                            counters[i2] = input.readInt();
                        }
                        break;
                    case 2:
                        // Each pending bundle adds one call each for items 43, 44 and 45 with
                        // argument 3; for example, a stored 2 gives six addItem calls. Both
                        // trailing entries are zeroed in memory after being applied.
                        for (int i2 = 0; i2 < exchangeData.length; i2++) {
                            exchangeData[i2] = input.readInt();
                        }
                        // The last two entries hold pending gold and pending item bundles.
                        if (exchangeData[exchangeData.length - 2] != 0) {
                            gold += exchangeData[exchangeData.length - 2];
                            exchangeData[exchangeData.length - 2] = 0;
                        }
                        if (exchangeData[exchangeData.length - 1] != 0) {
                            for (int i2 = 0; i2 < exchangeData[exchangeData.length - 1]; i2++) {
                                farmData.addItem(43, 3);
                                farmData.addItem(44, 3);
                                farmData.addItem(45, 3);
                            }
                            exchangeData[exchangeData.length - 1] = 0;
                        }
                        break;
                    default:
                        break;
                }
                // The stream is closed only on the non-empty path; an exception before this point
                // skips the close.
                input.close();
                byteStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records what the next popup will show. Opening it is left to the caller setting
     * popupVisible and popupOpening, which drawPopup then animates.
     */
    public void setPopup(int leftIcon, int rightIcon, int popupTargetHeight, boolean popupFlag) {
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.popupTargetHeight = popupTargetHeight;
        this.popupFlag = popupFlag;
    }

    /**
     * Called once per frame. While opening, the height grows 7 px per frame up to
     * popupTargetHeight and the icon offset grows up to 38. For a target of 70, the height reaches
     * it in 10 frames and popupOpen turns true. The offset goes 7, 14, 35, then 42, which is
     * clamped to 38. While closing, both shrink by 7, and popupVisible drops only once the height
     * hits 0.
     */
    public void drawPopup(Graphics graphics, int offsetY) {
        if (popupVisible) {
            if (popupOpening) {
                if (popupHeight < popupTargetHeight) {
                    popupHeight += 7;
                    if (popupHeight >= popupTargetHeight) {
                        popupHeight = popupTargetHeight;
                        popupOpen = true;
                    }
                }
                if (popupOffset < 38) {
                    popupOffset += 7;
                    if (popupOffset >= 38) {
                        popupOffset = 38;
                    }
                }
            } else {
                // popupOpen clears at the very start of closing, so input gated on it stops at
                // once.
                popupOpen = false;
                if (popupOffset > 0) {
                    popupOffset -= 7;
                    if (popupOffset <= 0) {
                        popupOffset = 0;
                    }
                }
                if (popupHeight > 0) {
                    popupHeight -= 7;
                    if (popupHeight <= 0) {
                        popupHeight = 0;
                        popupVisible = false;
                    }
                }
            }
            drawPanelBox(graphics, 0, 120 + offsetY - popupHeight / 2, popupHeight, 240);
            drawPopupIcons(graphics, leftIcon, rightIcon, popupOffset);
        }
    }

    /**
     * Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the left bubble hugs x 0 and the right
     * one hugs x 320. Each portrait sits 16 px above its bubble's bottom edge. A negative icon
     * index hides that side.
     */
    public void drawPopupIcons(Graphics graphics, int leftIcon, int rightIcon, int offset) {
        if (leftIcon >= 0) {
            graphics.drawImage(bubbleImages[1], 0, 284 - offset - bobOffsets[bobIndex] + 4, 36);
            graphics.drawImage(portraitImages[leftIcon], 10, 284 - offset - 16 - bobOffsets[bobIndex] + 4, 36);
        }
        if (rightIcon >= 0) {
            graphics.drawImage(bubbleImages[1], 320, 284 - offset - bobOffsets[bobIndex] + 4, 40);
            graphics.drawImage(portraitImages[rightIcon], 310, 284 - offset - 16 - bobOffsets[bobIndex] + 4, 40);
        }
        // The bob phase advances once per call, so its speed follows the frame rate. It advances
        // even when both icons are hidden.
        bobIndex++;
        if (bobIndex > bobOffsets.length - 1) {
            bobIndex = 0;
        }
    }

    /**
     * Draws 25 black 5-px strips every 10 px. The left strips grow from x 0 and the right ones
     * from x 320, shifted 5 px down so that the two sets interleave. The width changes by 20 after
     * drawing, so each frame shows the previous width. Opening from 0 finishes when the width
     * reaches 380, after 19 frames. Closing finishes at 0 or below, and only closing sets
     * curtainCleared.
     */
    public boolean drawCurtain(Graphics graphics, boolean closing) {
        curtainCleared = false;
        boolean finished = false;
        graphics.setColor(0);
        for (int i1 = 0; i1 < 25; i1++) {
            graphics.fillRect(0, 10 * i1, curtainWidth, 5);
            graphics.fillRect(320 - curtainWidth, 5 + 10 * i1, curtainWidth, 5);
        }
        if (closing) {
            curtainWidth -= 20;
            if (curtainWidth <= 0) {
                finished = true;
                curtainCleared = true;
            }
        } else {
            curtainWidth += 20;
            if (curtainWidth >= 380) {
                finished = true;
            }
        }
        return finished;
    }

    /**
     * The map text holds two brace-delimited blocks, items first and then products. Each block
     * ends at the first closing brace after it starts, so nested braces are not supported.
     */
    public void loadMapData() {
        String text = ResourceLoader.toText(ResourceLoader.read("/all.map"));
        int itemStart = text.indexOf("{");
        int itemEnd = text.indexOf("}", itemStart);
        parseItems(text.substring(itemStart + 1, itemEnd));
        int productStart = text.indexOf("{", itemEnd + 1);
        parseProducts(text.substring(productStart + 1, text.indexOf("}", productStart + 1)));
    }

    /**
     * Rows are split on '#' and fields on '|' in the order id | icon | nameImage | name | price |
     * description. Parsing stops at the first blank row. A repeated id replaces the earlier entry,
     * and the finished table replaces itemTable as a whole.
     */
    private void parseItems(String text) {
        Tokenizer rows = new Tokenizer(text, "#");
        Hashtable hashtable = new Hashtable<>();
        while (rows.hasMoreTokens()) {
            String row = rows.nextToken();
            if (row.trim().length() == 0) {
                break;
            }
            ItemCount item = new ItemCount();
            Tokenizer fields = new Tokenizer(row, "|");
            item.id = Integer.parseInt(fields.nextToken().trim());
            item.icon = Integer.parseInt(fields.nextToken().trim());
            item.nameImage = Integer.parseInt(fields.nextToken().trim());
            item.name = fields.nextToken().trim();
            item.price = Integer.parseInt(fields.nextToken().trim());
            item.description = fields.nextToken().trim();
            hashtable.put(new Integer(item.id), item);
        }
        itemTable = hashtable;
    }

    /**
     * Same row format as items but without the description field, and the finished table replaces
     * productTable.
     */
    private void parseProducts(String text) {
        Tokenizer rows = new Tokenizer(text, "#");
        Hashtable hashtable = new Hashtable<>();
        while (rows.hasMoreTokens()) {
            String row = rows.nextToken();
            if (row.trim().length() == 0) {
                break;
            }
            Product product = new Product();
            Tokenizer fields = new Tokenizer(row, "|");
            product.id = Integer.parseInt(fields.nextToken().trim());
            product.icon = Integer.parseInt(fields.nextToken().trim());
            product.nameImage = Integer.parseInt(fields.nextToken().trim());
            product.name = fields.nextToken().trim();
            product.price = Integer.parseInt(fields.nextToken().trim());
            hashtable.put(new Integer(product.id), product);
        }
        productTable = hashtable;
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as intersecting. For example,
     * (0,0,10,10) and (10,0,5,5) give true because 10 <= 0 + 10.
     */
    public boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1) {
            return true;
        }
        return false;
    }

    public void drawOverlay(Graphics graphics, int value) {}

    /**
     * Slot 3 is the panel header: kind 0 loads the storage image, kind 1 loads the bag image, and
     * any other kind leaves it null. A failed load is printed and leaves that slot and all later
     * slots null.
     */
    public void loadPanelImages(int kind) {
        try {
            panelImages = new Image[7];
            panelImages[0] = Image.createImage("/app/kuang1.png");
            panelImages[1] = Image.createImage("/app/kuang2.png");
            panelImages[2] = Image.createImage("/app/kuangzi.png");
            if (kind == 0) {
                panelImages[3] = Image.createImage("/app/cangku2.png");
            }
            if (kind == 1) {
                panelImages[3] = Image.createImage("/app/beibao.png");
            }
            panelImages[4] = Image.createImage("/app/name1.png");
            panelImages[5] = Image.createImage("/caidi/jiantou1.png");
            panelImages[6] = Image.createImage("/caidi/jiantou2.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing panelImages makes the next drawStorage or drawBag rebuild selectSprite and reload
     * the images.
     */
    public void releasePanel() {
        panelBackground = null;
        selectSprite = null;
        panelImages = null;
    }

    /**
     * Called every frame. Opening adds 30 to panelSlide until it is clamped at 240, which takes 8
     * frames. Closing keeps subtracting while the value is still zero or more, so from 240 it
     * stops at -30. The cursor is reset to the first cell on every closing step.
     */
    public void drawStorage(Graphics graphics, boolean transferEnabled) {
        this.transferEnabled = transferEnabled;
        if (panelClosing) {
            if (panelSlide >= 0) {
                panelSlide -= 30;
                storageRow = 0;
                storageCol = 0;
            }
        } else if (panelSlide < 240) {
            panelSlide += 30;
            if (panelSlide >= 240) {
                panelSlide = 240;
            }
        }
        // Images are loaded on first draw and reused until releasePanel. Kind 0 selects the
        // storage header.
        if (panelImages == null) {
            selectSprite = new Sprite("/spx/xuanzekuang.sprite", "/spx/xuanzekuang.png");
            loadPanelImages(0);
        }
        graphics.drawImage(panelImages[3], 319, -240 + panelSlide + storageY, 40);
        // Cells are 34 px square. Rows up to unlockedStorageRows use the first frame image, and
        // the remaining rows up to storageRows use the second.
        for (int i1 = 0; i1 < farmData.unlockedStorageRows; i1++) {
            for (int i2 = 0; i2 < storageCols; i2++) {
                graphics.drawImage(panelImages[0], 1 + i2 * 34, -240 + panelSlide + storageY + i1 * 34, 20);
            }
        }
        for (int row = farmData.unlockedStorageRows; row < storageRows; row++) {
            for (int i1 = 0; i1 < storageCols; i1++) {
                graphics.drawImage(panelImages[1], 1 + i1 * 34, -240 + panelSlide + storageY + row * 34, 20);
            }
        }
        // i1 counts grid cells across all items: column i1 % storageCols, row i1 / storageCols.
        // With a limit of 9, a count of 20 fills three cells showing 9, 9 and 2.
        int i1 = 0;
        int i2 = 0;
        for (int i3 = 0; i3 < farmData.storageItems.size(); i3++) {
            ItemCount item = (ItemCount) farmData.storageItems.elementAt(i3);
            int remaining = item.count;
            // A stack larger than the cell limit spills over into the following cells.
            do {
                graphics.drawImage(itemIcons[item.icon], 1 + i1 % storageCols * 34 + 17,
                        -240 + panelSlide + storageY + i1 / storageCols * 34 + 17, 3);
                if (remaining > storageStackMax) {
                    graphics.drawImage(uiImages[12], 1 + i1 % storageCols * 34 + 25,
                            -240 + panelSlide + storageY + i1 / storageCols * 34 + 24, 24);
                    drawCount(graphics, 1 + i1 % storageCols * 34 + 30,
                            -240 + panelSlide + storageY + i1 / storageCols * 34 + 22, storageStackMax, 1);
                    remaining -= storageStackMax;
                    i1++;
                } else {
                    graphics.drawImage(uiImages[12], 1 + i1 % storageCols * 34 + 25,
                            -240 + panelSlide + storageY + i1 / storageCols * 34 + 24, 24);
                    drawCount(graphics, 1 + i1 % storageCols * 34 + 30,
                            -240 + panelSlide + storageY + i1 / storageCols * 34 + 22, remaining, 1);
                    remaining = 0;
                }
            } while (remaining > 0);
            // Steps past the cell that held the final part of the stack, so the next item starts
            // in a fresh cell.
            i1++;
        }
        selectSprite.paint(graphics, 1 + storageCol * 34 + 17, -240 + panelSlide + storageY + storageRow * 34 + 17);
        selectSprite.nextFrame();
        // Anchor 17 is TOP|HCENTER, which centres the name strip at x 160 just below the last grid
        // row.
        graphics.drawImage(panelImages[2], 160, -240 + panelSlide + storageY + storageRows * 34, 17);
        // Type 1 addresses storageItems and type 0 addresses bagItems. The cell index under the
        // cursor is mapped to a list index, and a negative result means an empty cell.
        int index = farmData.findItem(1, storageRow * storageCols + storageCol, true);
        if (index >= 0) {
            ItemCount item = (ItemCount) farmData.storageItems.elementAt(index);
            hintIndex = 6;
            hintTexts[hintIndex] = item.description;
            graphics.setColor(16777215);
            graphics.drawImage(itemNameImages[item.nameImage], 160,
                    -240 + panelSlide + storageY + storageRows * 34 + 21, 33);
        } else {
            hintIndex = 0;
        }
        // In state 1 the quantity panel slides right by 10 px per frame up to x 160. In any other
        // state it slides back. On reaching 0 it resets quantity and leaves quantity mode, which
        // unlocks cursor movement again.
        if (quantityMode == 1) {
            if (quantityState == 1) {
                if (quantityPanelX < 160) {
                    quantityPanelX += 10;
                } else {
                    quantityPanelX = 160;
                }
            } else if (quantityPanelX > 0) {
                quantityPanelX -= 10;
            } else {
                quantityPanelX = 0;
                quantity = 0;
                quantityMode = 0;
            }
            graphics.drawImage(panelImages[4], quantityPanelX, 120, 3);
            drawQuantity(graphics, quantityPanelX, 125, quantity, 0);
            graphics.drawImage(panelImages[5], quantityPanelX - 40 - bobOffsets[bobIndex], 131, 3);
            graphics.drawImage(panelImages[6], quantityPanelX + 40 + bobOffsets[bobIndex], 131, 3);
        }
    }

    /**
     * Moves wrap around through all storageRows, including locked rows. They are ignored while a
     * quantity is being chosen.
     */
    public void storageUp() {
        if (quantityMode == 0) {
            if (storageRow > 0) {
                storageRow--;
            } else {
                storageRow = storageRows - 1;
            }
        }
    }

    public void storageDown() {
        if (quantityMode == 0) {
            if (storageRow < storageRows - 1) {
                storageRow++;
            } else {
                storageRow = 0;
            }
        }
    }

    /**
     * In quantity mode left lowers the amount, but not below 0, instead of moving the cursor.
     */
    public void storageLeft() {
        if (quantityMode == 1) {
            if (quantity > 0) {
                quantity--;
            }
            return;
        }
        if (storageCol > 0) {
            storageCol--;
        } else {
            storageCol = storageCols - 1;
        }
    }

    /**
     * The amount is capped both by quantityMax, which is the stack size, and by transferLimit for
     * the bag side (type 0). Reaching the transfer cap raises tip 67 instead.
     */
    public void storageRight() {
        if (quantityMode == 1) {
            if (quantity < quantityMax) {
                int index = farmData.findItem(1, storageRow * storageCols + storageCol, false);
                int limit = farmData.transferLimit(0, index, storageStackMax);
                if (quantity < limit) {
                    quantity++;
                } else {
                    tipVisible = true;
                    tipId = 67;
                }
            }
            return;
        }
        if (storageCol < storageCols - 1) {
            storageCol++;
        } else {
            storageCol = 0;
        }
    }

    /**
     * Works only when the last drawStorage allowed transfers. The first press on an occupied cell
     * opens quantity mode with the cell's count as the maximum. A second press with a positive
     * amount moves that many items from storage to the bag and sets state 2 so the panel slides
     * out. A press with an amount of 0 does nothing.
     */
    public void confirmStorage() {
        if (transferEnabled) {
            int index = farmData.findItem(1, storageRow * storageCols + storageCol, false);
            if (quantityMode == 0 && index >= 0) {
                quantityMode = 1;
                quantityState = 1;
                quantity = 0;
                quantityMax = farmData.getCount(1, index);
            } else if (quantityMode == 1 && quantityState == 1 && quantity > 0) {
                quantityState = 2;
                farmData.addItems(0, index, quantity);
                farmData.removeItems(1, index, quantity);
            }
            return;
        }
    }

    /**
     * Mirrors drawStorage for bagItems with the bag limits and the bag header image. The grid's
     * left edge is 70 + bagX = 3 instead of 1.
     */
    public void drawBag(Graphics graphics, boolean transferEnabled) {
        this.transferEnabled = transferEnabled;
        if (panelClosing) {
            if (panelSlide >= 0) {
                panelSlide -= 30;
                bagRow = 0;
                bagCol = 0;
            }
        } else if (panelSlide < 240) {
            panelSlide += 30;
            if (panelSlide >= 240) {
                panelSlide = 240;
            }
        }
        if (panelImages == null) {
            selectSprite = new Sprite("/spx/xuanzekuang.sprite", "/spx/xuanzekuang.png");
            loadPanelImages(1);
        }
        for (int i1 = 0; i1 < farmData.unlockedBagRows; i1++) {
            for (int i2 = 0; i2 < bagCols; i2++) {
                graphics.drawImage(panelImages[0], 70 + bagX + i2 * 34, -240 + panelSlide + bagY + i1 * 34, 20);
            }
        }
        for (int row = farmData.unlockedBagRows; row < bagRows; row++) {
            for (int i1 = 0; i1 < bagCols; i1++) {
                graphics.drawImage(panelImages[1], 70 + bagX + i1 * 34, -240 + panelSlide + bagY + row * 34, 20);
            }
        }
        int i1 = 0;
        int i2 = 0;
        for (int i3 = 0; i3 < farmData.bagItems.size(); i3++) {
            ItemCount item = (ItemCount) farmData.bagItems.elementAt(i3);
            int remaining = item.count;
            // A stack larger than the cell limit spills over into the following cells.
            do {
                graphics.drawImage(itemIcons[item.icon], 70 + bagX + i1 % bagCols * 34 + 17,
                        -240 + panelSlide + bagY + i1 / bagCols * 34 + 17, 3);
                if (remaining > bagStackMax) {
                    graphics.drawImage(uiImages[12], 70 + bagX + i1 % bagCols * 34 + 25,
                            -240 + panelSlide + bagY + i1 / bagCols * 34 + 24, 24);
                    drawCount(graphics, 70 + bagX + i1 % bagCols * 34 + 30,
                            -240 + panelSlide + bagY + i1 / bagCols * 34 + 22, bagStackMax, 1);
                    remaining -= bagStackMax;
                    i1++;
                } else {
                    graphics.drawImage(uiImages[12], 70 + bagX + i1 % bagCols * 34 + 25,
                            -240 + panelSlide + bagY + i1 / bagCols * 34 + 24, 24);
                    drawCount(graphics, 70 + bagX + i1 % bagCols * 34 + 30,
                            -240 + panelSlide + bagY + i1 / bagCols * 34 + 22, remaining, 1);
                    remaining = 0;
                }
            } while (remaining > 0);
            i1++;
        }
        selectSprite.paint(graphics, 70 + bagX + bagCol * 34 + 17, -240 + panelSlide + bagY + bagRow * 34 + 17);
        selectSprite.nextFrame();
        graphics.drawImage(panelImages[2], 160, -240 + panelSlide + bagY + bagRows * 34, 17);
        // Looks up bag (type 0) contents under the cursor to show its name and description.
        int index = farmData.findItem(0, bagRow * bagCols + bagCol, true);
        if (index >= 0) {
            ItemCount item = (ItemCount) farmData.bagItems.elementAt(index);
            hintIndex = 6;
            hintTexts[hintIndex] = item.description;
            graphics.setColor(16777215);
            graphics.drawImage(itemNameImages[item.nameImage], 160, -240 + panelSlide + bagY + bagRows * 34 + 21, 33);
        } else {
            hintIndex = 0;
        }
        // The same slide-in and slide-out cycle as the storage quantity panel, which shares its
        // fields.
        if (quantityMode == 1) {
            if (quantityState == 1) {
                if (quantityPanelX < 160) {
                    quantityPanelX += 10;
                } else {
                    quantityPanelX = 160;
                }
            } else if (quantityPanelX > 0) {
                quantityPanelX -= 10;
            } else {
                quantity = 0;
                quantityPanelX = 0;
                quantityMode = 0;
            }
            graphics.drawImage(panelImages[4], quantityPanelX, 120, 3);
            drawQuantity(graphics, quantityPanelX, 125, quantity, 0);
            graphics.drawImage(panelImages[5], quantityPanelX - 40 - bobOffsets[bobIndex], 131, 3);
            graphics.drawImage(panelImages[6], quantityPanelX + 40 + bobOffsets[bobIndex], 131, 3);
        }
    }

    /**
     * Moves wrap through all bagRows and are blocked while quantity mode is active.
     */
    public void bagUp() {
        if (quantityMode == 0) {
            if (bagRow > 0) {
                bagRow--;
            } else {
                bagRow = bagRows - 1;
            }
        }
    }

    public void bagDown() {
        if (quantityMode == 0) {
            if (bagRow < bagRows - 1) {
                bagRow++;
            } else {
                bagRow = 0;
            }
        }
    }

    /**
     * In quantity mode left lowers the amount, but not below 0, instead of moving the cursor.
     */
    public void bagLeft() {
        if (quantityMode == 1) {
            if (quantity > 0) {
                quantity--;
            }
            return;
        }
        if (bagCol > 0) {
            bagCol--;
        } else {
            bagCol = bagCols - 1;
        }
    }

    /**
     * The amount is capped by quantityMax and by transferLimit toward storage (type 1) with the
     * bag stack limit. Hitting the cap raises tip 66.
     */
    public void bagRight() {
        if (quantityMode == 1) {
            if (quantity < quantityMax) {
                int index = farmData.findItem(0, bagRow * bagCols + bagCol, false);
                int limit = farmData.transferLimit(1, index, bagStackMax);
                if (quantity < limit) {
                    quantity++;
                } else {
                    tipVisible = true;
                    tipId = 66;
                }
            }
            return;
        }
        if (bagCol < bagCols - 1) {
            bagCol++;
        } else {
            bagCol = 0;
        }
    }
}
