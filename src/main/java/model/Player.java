package model;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import sprite.AnimatedSprite;

/**
 * The farmer: inventory (bag and storage), the stats the save record holds, and the character
 * that walks the map. Container 0 is the bag, 1 the storage. Farm writes and reads the saved
 * fields itself, in the order stamina, staminaMax, unlockedStorageRows, unlockedBagRows,
 * buildingCount, collectedCount, tallies, stockLevels.
 */
public class Player {

    /** Catalogue by Integer id, set by Farm once /all.map is read; new stacks copy from it. */
    public static Hashtable itemTable;

    /** Cells per grid row in the bag and the storage panels. */
    public static final int COLUMNS = 5;
    /** Items one grid cell shows before a stack spills into the next cell. */
    public static final int STACK_MAX = 9;
    public static final int TILE_SIZE = 32;
    public static final int SCREEN_WIDTH = 320;
    public static final int SCREEN_HEIGHT = 240;

    public Vector bagItems = new Vector();
    public Vector storageItems = new Vector();

    public int stamina = 100;
    public int staminaMax = 100;
    public int unlockedStorageRows = 1;
    public int unlockedBagRows = 1;
    /** Buildings and feeders in use. */
    public int buildingCount;
    /** Machines bought. */
    public int collectedCount;
    /** Items whose sales are counted, in the order of tallies. */
    public int[] itemIds = {34, 35, 36, 37, 38, 39, 40, 41, 42, 46, 47, 48, 49, 50, 51, 52, 53, 54};
    /** Units sold of itemIds[k]. */
    public int[] tallies = new int[itemIds.length];
    /** Life (0 to 100) of each animal: 0-4 hens, 5-7 cows, 8-10 sheep. 0 = none. */
    public int[] stockLevels = new int[11];
    public int animalKind;

    /** Screen position of the player. */
    public int x;
    public int y;
    /** Camera: world position = camera + screen position. */
    public int scrollX;
    public int scrollY;
    /** Walking direction: 0 up, 1 down, 2 left, 3 right, 4 standing. */
    public int direction = 4;
    /** Direction the player looks, 0 to 3. */
    public int facing = 1;
    /** Screen point the camera keeps the player on while the map allows. */
    public int homeX = 160;
    public int homeY = 120;
    /** Map size, in pixels once the level is loaded. */
    public int mapWidth;
    public int mapHeight;

    private AnimatedSprite sprite;
    private boolean spriteFailed;

    private Vector items(int c) {
        return c == 0 ? bagItems : storageItems;
    }

    /** Count of id in container c, 0 when it holds none. */
    public int getItemCount(int c, int id) {
        Vector v = items(c);
        int n = 0;
        for (int i = 0; i < v.size(); i++) {
            ItemCount item = (ItemCount) v.elementAt(i);
            if (item.id == id) {
                n += item.count;
            }
        }
        return n;
    }

    /**
     * The entry shown in grid cell {@code cell} of container c, where every entry fills
     * count / STACK_MAX cells rounded up (at least one). Returns its Vector index when listIndex
     * is true, else its item id; -1 for an empty cell.
     */
    public int getItemAt(int c, int cell, boolean listIndex) {
        Vector v = items(c);
        int first = 0;
        for (int i = 0; i < v.size(); i++) {
            ItemCount item = (ItemCount) v.elementAt(i);
            first += cellsOf(item, STACK_MAX);
            if (cell < first) {
                return listIndex ? i : item.id;
            }
        }
        return -1;
    }

    private static int cellsOf(ItemCount item, int stackMax) {
        int cells = (item.count + stackMax - 1) / stackMax;
        return cells < 1 ? 1 : cells;
    }

    /** Adds n of id to container c, on its stack or as a new entry at the end. */
    public void addItem(int c, int id, int n) {
        Vector v = items(c);
        for (int i = 0; i < v.size(); i++) {
            ItemCount item = (ItemCount) v.elementAt(i);
            if (item.id == id) {
                item.count += n;
                return;
            }
        }
        ItemCount item = new ItemCount();
        item.id = id;
        ItemCount known = itemTable == null ? null : (ItemCount) itemTable.get(new Integer(id));
        if (known != null) {
            item.icon = known.icon;
            item.nameImage = known.nameImage;
            item.name = known.name;
            item.price = known.price;
            item.description = known.description;
        }
        item.count = n;
        v.addElement(item);
    }

    /** Adds n of id to the bag. */
    public void addItem(int id, int n) {
        addItem(0, id, n);
    }

    /** Takes up to n of id out of container c; an entry that reaches 0 leaves the container. */
    public void removeItem(int c, int id, int n) {
        Vector v = items(c);
        for (int i = 0; i < v.size() && n > 0; i++) {
            ItemCount item = (ItemCount) v.elementAt(i);
            if (item.id == id) {
                int taken = item.count < n ? item.count : n;
                item.count -= taken;
                n -= taken;
                if (item.count <= 0) {
                    v.removeElementAt(i);
                    i--;
                }
            }
        }
    }

    /**
     * How many of id still fit in container c: stackMax per free cell of its unlocked rows, plus
     * the room left on id's partly filled stack.
     */
    public int spaceFor(int c, int id, int stackMax) {
        Vector v = items(c);
        int free = (c == 0 ? unlockedBagRows : unlockedStorageRows) * COLUMNS;
        int room = 0;
        for (int i = 0; i < v.size(); i++) {
            ItemCount item = (ItemCount) v.elementAt(i);
            free -= cellsOf(item, stackMax);
            if (item.id == id && item.count % stackMax != 0) {
                room += stackMax - item.count % stackMax;
            }
        }
        return (free > 0 ? free * stackMax : 0) + room;
    }

    /** Counts n sold units of id when id is one of itemIds. */
    public void recordSale(int id, int n) {
        for (int k = 0; k < itemIds.length; k++) {
            if (itemIds[k] == id) {
                tallies[k] += n;
            }
        }
    }

    /** flag 1: the animal in slot is gone (life 0); flag 0: a new one is there (full life). */
    public void setAnimalGone(int slot, int flag) {
        stockLevels[slot] = flag == 1 ? 0 : 100;
    }

    public void setAnimalLife(int slot, int life) {
        stockLevels[slot] = life;
    }

    /** Stamina never drops below 0. */
    public void consumeStamina(int n) {
        stamina -= n;
        if (stamina < 0) {
            stamina = 0;
        }
    }

    /** Called once a frame before moving: while walking, the player looks where it walks. */
    public void reset() {
        if (direction < 4) {
            facing = direction;
        }
    }

    /**
     * Walks speed pixels in direction when the tile probe found the way free (0). The camera
     * moves while the player stands on its home point and the map reaches on; otherwise the
     * player moves on the screen.
     */
    public void move(int probe, int speed) {
        if (probe != 0 || direction > 3) {
            return;
        }
        int maxScrollX = mapWidth - SCREEN_WIDTH < 0 ? 0 : mapWidth - SCREEN_WIDTH;
        int maxScrollY = mapHeight - SCREEN_HEIGHT < 0 ? 0 : mapHeight - SCREEN_HEIGHT;
        for (int i = 0; i < speed; i++) {
            switch (direction) {
            case 0:
                if (y > homeY || scrollY <= 0) {
                    if (y > 0) {
                        y--;
                    }
                } else {
                    scrollY--;
                }
                break;
            case 1:
                if (y < homeY || scrollY >= maxScrollY) {
                    if (y < SCREEN_HEIGHT) {
                        y++;
                    }
                } else {
                    scrollY++;
                }
                break;
            case 2:
                if (x > homeX || scrollX <= 0) {
                    if (x > 0) {
                        x--;
                    }
                } else {
                    scrollX--;
                }
                break;
            default:
                if (x < homeX || scrollX >= maxScrollX) {
                    if (x < SCREEN_WIDTH) {
                        x++;
                    }
                } else {
                    scrollX++;
                }
                break;
            }
        }
    }

    /** Shows the standing frame of the way the player looks. */
    public void stop() {
        if (sprite != null) {
            sprite.setAction(facing * 2);
        }
    }

    /** Puts the player on its home point with the camera placed so that it stands on tile (tx, ty). */
    public void placeAt(int tx, int ty) {
        x = homeX;
        y = homeY;
        scrollX = tx * TILE_SIZE - homeX;
        scrollY = ty * TILE_SIZE - homeY;
    }

    /** Draws the player at (x, y): action facing * 2, plus 1 while walking. */
    public void paint(Graphics g) {
        if (sprite == null) {
            if (spriteFailed) {
                return;
            }
            try {
                sprite = new AnimatedSprite("/spx/zhujue.sprite", "/spx/zhujue.png");
            } catch (Exception e) {
                spriteFailed = true;
                e.printStackTrace();
                return;
            }
        }
        sprite.setAction(facing * 2 + (direction < 4 ? 1 : 0));
        sprite.paint(g, x, y);
        sprite.nextFrame();
    }
}
