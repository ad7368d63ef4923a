package unnamed;

import static org.junit.Assert.assertEquals;

import game.QXZBMIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator with its own timer and sends keys the way the emulator does.
public class GameScreenTest {
    static GameScreen game;
    static DisplayAccess display;

    static void start() {
        if (game == null) {
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "game.QXZBMIDlet" });
            game = ((QXZBMIDlet) MIDletBridge.getCurrentMIDlet()).core;
            display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        }
    }

    static void waitScene(int scene) throws InterruptedException {
        for (int i = 0; i < 1500 && game.currentScene != scene; i++) {
            Thread.sleep(20);
        }
        assertEquals(scene, game.currentScene);
    }

    // a key held for a few frames, as a finger would
    static void key(int code) throws InterruptedException {
        display.keyPressed(code);
        Thread.sleep(250);
        display.keyReleased(code);
        Thread.sleep(150);
    }

    @Test
    public void startsAtTheSplashAndAsksForMusic() throws Exception {
        start();
        assertEquals(240, GameScreen.screenWidth2);
        waitScene(25);
    }
}
