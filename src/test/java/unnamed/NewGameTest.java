package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameLeadsThroughTheStoryAndTheCutSceneToTheTutorialMapWhoseSaveLoadsAndTakesKeys() throws Exception {
        GameScreen game = StartUpTest.toMainMenu();
        Phone.runItem(0);
        // Scene 21, then 23; left soft moves on to the cut-scene.
        Phone.waitScene(21);
        Phone.waitScene(23);
        Phone.key(-6);
        // the cut-scene plays on the map, then its script asks for the tutorial panel
        Phone.waitScene(6);
        // Map 121 holds the cut-scene. The tutorial is map 20 in gameMode 16.
        assertEquals(121, game.mapResource);
        Phone.waitScene(16);
        // the panel opens for ten frames before it takes a key
        Thread.sleep(1500);
        // The wait covers the panel's ten frames, so left soft is taken.
        Phone.key(-6);
        Phone.waitScene(6);
        assertEquals(20, game.mapResource);
        assertEquals(16, game.gameMode);
        // both bases stand: a town centre (kind 9) each, and the player's villagers
        assertEquals(9, game.buildingData[0][1]);
        assertTrue(game.stats[0][2] >= 3);
        assertTrue(game.stats[1][4] >= 1);
        // the advisor opens his dialog; fire closes it
        Phone.waitScene(2);
        Phone.key(-5);
        Phone.waitScene(6);
        // Up to two seconds for the first ticker message.
        for (int i = 0; i < 100 && game.message == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(TextTable.lookup(14, 2), game.message);
        // Right moves the cursor one column on and one row up
        int x = game.cellX;
        int y = game.cellY;
        Phone.key(-4);
        assertEquals(x + 1, game.cellX);
        assertEquals(y - 1, game.cellY);
        // 0 opens the minimap, fire jumps back to the map there
        Phone.key('0');
        Phone.waitScene(1);
        Phone.key(-5);
        Phone.waitScene(6);
        // left soft saves in the in-game menu; the save loads from the main menu into a tutorial that takes keys
        Phone.key(-6);
        Phone.waitScene(4);
        // Down to the save item. The message returns to the menu by itself.
        Phone.key(-2);
        Phone.key(-5);
        Phone.waitScene(2);
        Phone.waitScene(4);
        // Three Downs reach the return item. Left soft at the prompt (scene 24) goes to the main
        // menu.
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        Phone.waitScene(24);
        Phone.key(-6);
        Phone.waitScene(4);
        for (int i = 0; i < 100 && game.menuPage != 3; i++) {
            Thread.sleep(20);
        }
        Phone.runItem(1);
        Phone.waitScene(15);
        Phone.key(-5);
        Phone.waitScene(17);
        Phone.key(-5);
        Phone.waitScene(6);
        // The loaded game is again the tutorial, and Right still moves the cursor.
        assertEquals(16, game.gameMode);
        x = game.cellX;
        Phone.key(-4);
        assertEquals(x + 1, game.cellX);
    }
}
