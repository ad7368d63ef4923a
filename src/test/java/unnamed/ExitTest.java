/*
 * From the main menu, item 7 opens menu page 10; left soft there brings up dialog 1 in scene 26,
 * and right soft ends the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitAsksAndTheMidletEndsOnce() throws Exception {
        Phone.toMainMenu(false);
        Phone.runItem(7);
        Phone.waitScene(4);
        assertEquals(10, Phone.game.menuPage);
        Phone.key(-6);
        Phone.waitScene(26);
        assertEquals(1, Phone.game.dialogIndex);
        Phone.key(-7);
        Thread.sleep(500);
        // The timer is gone and the more-games flag is unset, so the game left by the exit path
        // and not by the more-games one.
        assertFalse(Phone.game.quitRequested);
        assertNull(Phone.game.timer);
        assertFalse(GameScreen.moreGamesRequested);
        // the emulator's launcher took over: destroyApp ran and the MIDlet ended
        assertNotSame(Phone.game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
