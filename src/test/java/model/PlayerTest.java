/*
 * Unit tests of Player's inventory, sales tallies, animal and stamina values and camera scrolling,
 * run without the emulator. Player.itemTable is static, so the @After hook resets it to null to
 * keep one test's catalogue out of the others.
 */
package model;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

public class PlayerTest {
    /**
     * JUnit builds a new test instance for each method, so each test gets a new Player.
     */
    private final Player player = new Player();

    @After
    public void dropCatalogue() {
        Player.itemTable = null;
    }

    private ItemCount bagEntry(int index) {
        return (ItemCount) player.bagItems.elementAt(index);
    }

    @Test
    public void addingStacksOnOneEntryCopiedFromTheCatalogue() {
        ItemCount wheat = new ItemCount();
        wheat.id = 34;
        wheat.price = 5;
        wheat.name = "w";
        Player.itemTable = new Hashtable();
        Player.itemTable.put(new Integer(34), wheat);

        // Both overloads add to inventory 0: 3 and then 2 stack on one entry of 5. The entry takes
        // its price and name from the catalogue, while the catalogue item's own count stays 0, so
        // the entry is a separate object. Inventory 1 is left empty.
        player.addItem(34, 3);
        player.addItem(0, 34, 2);

        assertEquals(1, player.bagItems.size());
        assertEquals(5, player.getItemCount(0, 34));
        assertEquals(5, bagEntry(0).price);
        assertEquals("w", bagEntry(0).name);
        assertEquals(0, wheat.count);
        assertEquals(0, player.getItemCount(1, 34));
    }

    @Test
    public void removingTakesFromTheStackAndDropsAnEmptyEntry() {
        player.addItem(34, 5);
        player.addItem(1, 34, 4);

        // Taking 2 from 5 leaves 3, and taking the last 3 drops the entry; taking 9 from a storage
        // stack of 4 also drops the entry instead of leaving a count.
        player.removeItem(0, 34, 2);
        assertEquals(3, player.getItemCount(0, 34));
        player.removeItem(0, 34, 3);
        assertEquals(0, player.bagItems.size());
        assertEquals(4, player.getItemCount(1, 34));
        player.removeItem(1, 34, 9);
        assertEquals(0, player.storageItems.size());
    }

    @Test
    public void gridCellsMapToEntriesWhoseStacksSpillOverNineItems() {
        // Cells hold up to nine, so 20 of item 34 fill cells 0 to 2 (9, 9, 2) and item 35 takes
        // cell 3. With false a cell gives the item id, with true it gives the count. An empty cell
        // gives -1, and so does the first cell when the first argument is 1.
        player.addItem(34, 20);
        player.addItem(35, 1);

        assertEquals(34, player.getItemAt(0, 2, false));
        assertEquals(1, player.getItemAt(0, 3, true));
        assertEquals(35, player.getItemAt(0, 3, false));
        assertEquals(-1, player.getItemAt(0, 4, false));
        assertEquals(-1, player.getItemAt(1, 0, true));
    }

    @Test
    public void spaceIsFreeCellsOfUnlockedRowsPlusTheOpenStack() {
        player.addItem(34, 20);
        player.addItem(35, 9);

        // In a row of five cells, item 34 uses three (9, 9, 2) and item 35 one, which leaves one
        // free cell of 9 plus 7 more on 34's stack of 2; 35's stack is full, so it gets only 9.
        // Adding 36 fills the row, and a second unlocked row gives five free cells, 45.
        assertEquals(9 + 7, player.spaceFor(0, 34, 9));
        assertEquals(9, player.spaceFor(0, 35, 9));
        player.addItem(36, 9);
        assertEquals(0, player.spaceFor(0, 35, 9));
        player.unlockedBagRows = 2;
        assertEquals(45, player.spaceFor(0, 35, 9));
        assertEquals(45, player.spaceFor(1, 35, 9));
    }

    @Test
    public void salesCountOnlyTheTalliedItems() {
        // Only item 34 has a tally slot, tallies[0]; item 43's 7 go nowhere, so the total stays 5.
        player.recordSale(34, 4);
        player.recordSale(34, 1);
        player.recordSale(43, 7);

        assertEquals(5, player.tallies[0]);
        int sum = 0;
        for (int i = 0; i < player.tallies.length; i++) {
            sum += player.tallies[i];
        }
        assertEquals(5, sum);
    }

    @Test
    public void animalLifeAndStaminaRules() {
        // setAnimalLife stores the value; setAnimalGone with 1 sets it to 0, and with 0 sets it to
        // 100.
        player.setAnimalLife(6, 70);
        assertEquals(70, player.stockLevels[6]);
        player.setAnimalGone(6, 1);
        assertEquals(0, player.stockLevels[6]);
        player.setAnimalGone(6, 0);
        assertEquals(100, player.stockLevels[6]);

        // Stamina stops at 0: 7 - 5 = 2, then 2 - 5 gives 0.
        player.stamina = 7;
        player.consumeStamina(5);
        assertEquals(2, player.stamina);
        player.consumeStamina(5);
        assertEquals(0, player.stamina);
    }

    @Test
    public void walkingScrollsTheCameraFromHomeUntilTheMapEnds() {
        player.mapWidth = 400;
        player.mapHeight = 240;
        // With 32-pixel tiles, column 5 is x 160, and the camera sits 160 pixels left of it, at 0.
        // In direction 3, moving 100 scrolls the camera until the map ends at 400 - 320 = 80, and
        // the other 20 move the player from 160 to 180.
        player.placeAt(5, 3);
        assertEquals(5 * 32 - 160, player.scrollX);

        player.direction = 3;
        player.move(0, 100);
        assertEquals(80, player.scrollX);
        assertEquals(160 + 20, player.x);

        player.move(1, 6);
        assertEquals(180, player.x);
        player.direction = 4;
        player.move(0, 6);
        assertEquals(180, player.x);

        player.direction = 0;
        player.reset();
        player.move(0, 10);
        assertEquals(0, player.facing);
        assertEquals(110, player.y);
    }
}
