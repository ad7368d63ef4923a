/*
 * Checks touch input on the main menu: a tap away from the pad keys shows the on-screen keypad and
 * a second tap hides it, and a tap on the pad's fire key runs the selected menu item, which leads
 * to scene 21.
 */
package solrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import unnamed.GameScreen;
import unnamed.StartUpTest;

public class KeypadTest {
    /**
     * Holds the pointer down for 250 ms and waits 150 ms after release, so the game's frame ticks
     * see both the press and the release.
     */
    static void tap(DisplayAccess display, int x, int y) throws InterruptedException {
        display.pointerPressed(x, y);
        Thread.sleep(250);
        display.pointerReleased(x, y);
        Thread.sleep(150);
    }

    @Test
    public void aTapOutsideTheKeysTogglesThePadAndATapOnFireRunsTheMenuItem() throws Exception {
        GameScreen game = StartUpTest.toMainMenu();
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        assertFalse(encode.keypadShown);
        tap(display, 120, 40);
        assertTrue(encode.keypadShown);
        tap(display, 120, 40);
        assertFalse(encode.keypadShown);
        // the fire key of the pad: between the left and right arrows, third row
        tap(display, 52, 267);
        // Polls every 20 ms, for up to about two seconds, until the scene changes.
        for (int i = 0; i < 100 && game.currentScene != 21; i++) {
            Thread.sleep(20);
        }
        assertEquals(21, game.currentScene);
    }
}
