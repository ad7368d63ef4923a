package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartUpTest {
    // for the tests of other packages: the game at its main menu, music off
    public static GameScreen toMainMenu() throws InterruptedException {
        Phone.toMainMenu(false);
        return Phone.game;
    }

    @Test
    public void musicOnThenTheMainMenuFollowsLeftAndRight() throws Exception {
        Phone.toMainMenu(true);
        assertTrue(Phone.game.musicOn);
        assertEquals(0, Phone.menuItem());
        // Left from item 0 wraps to 7.
        Phone.key(-3);
        assertEquals(7, Phone.menuItem());
        Phone.key(-3);
        Phone.key(-4);
        assertEquals(7, Phone.menuItem());
        // the title's two flags swing out and back on a sine wave, one step a frame
        int[] swing = { 0, 2, 3, 2, 0, -3, -4, -3 };
        for (int frame = 0; frame < 8; frame++) {
            // The angle grows by 256 a frame; >> 14 rounds toward minus infinity, so negative
            // values can read one step further from zero.
            assertEquals(swing[frame], PngRecolor.sine(frame << 8) >> 14);
        }
    }
}
