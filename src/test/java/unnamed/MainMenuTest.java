/*
 * Plays one game session through the main menu in name order: music is declined at the start, help
 * opens and scrolls, a screen change pauses the game until a key, and More games ends the MIDlet,
 * so it runs last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// One game, music off at the prompt, through the main menu's jobs; leaving the game comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    static GameScreen game;

    /**
     * Starts the game only for the first test; later ones reuse it and wait for the main menu,
     * scene 4 on page 3.
     */
    static void toMainMenu() throws InterruptedException {
        if (game == null) {
            Phone.toMainMenu(false);
            game = Phone.game;
        }
        Phone.waitScene(4);
        assertEquals(3, game.menuPage);
    }

    @Test
    public void a_noAtThePromptKeepsTheMusicOff() throws Exception {
        toMainMenu();
        assertFalse(game.musicOn);
        assertNull(game.player);
    }

    @Test
    public void b_helpDialogScrollsAndCloses() throws Exception {
        toMainMenu();
        Phone.runItem(5);
        Phone.waitScene(2);
        assertEquals(19, game.mode);
        assertEquals("Trợ giúp", game.textLines[1]);
        // Holds Down for 300 ms through keyPressed and keyReleased, so the help text scrolls over
        // several frames.
        game.keyPressed(-2);
        Thread.sleep(300);
        game.keyReleased(-2);
        assertTrue(game.scrollOffset > 0);
        Phone.key(-7);
        toMainMenu();
    }

    @Test
    public void c_pauseShowsThePauseScreenAndAKeyResumes() throws Exception {
        toMainMenu();
        Thread.sleep(2000);
        // Another Displayable hides the canvas; the pause screen must stay up after the canvas
        // returns, until a key.
        Phone.display.setCurrent(new Form("call"));
        Thread.sleep(300);
        assertTrue(PngRecolor.pauseShown);
        Phone.display.setCurrent(game);
        Thread.sleep(300);
        assertTrue(PngRecolor.pauseShown);
        Phone.key(-5);
        toMainMenu();
        assertFalse(PngRecolor.pauseShown);
    }

    @Test
    public void d_moreGamesOkHandsTheLinkOnAndLeaves() throws Exception {
        toMainMenu();
        Phone.runItem(2);
        Phone.waitScene(26);
        Phone.key(-6);
        Thread.sleep(500);
        assertTrue(GameScreen.moreGamesRequested);
        assertNull(game.timer);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
