package unnamed;

import static org.junit.Assert.assertEquals;

import game.QXZBMIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator with its own timer, and sends keys the way the emulator does.
public class Phone {
    static GameScreen game;
    static DisplayAccess display;

    static void start() {
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "game.QXZBMIDlet" });
        game = ((QXZBMIDlet) MIDletBridge.getCurrentMIDlet()).core;
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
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

    // from the start to the main menu (menu page 3), with the music on or off
    static void toMainMenu(boolean music) throws InterruptedException {
        start();
        waitScene(25);
        key(music ? -6 : -7);
        waitScene(14);
        for (int i = 0; i < 1500 && game.blinkCounter <= 90; i++) {
            Thread.sleep(20);
        }
        key(-5);
        waitScene(4);
        for (int i = 0; i < 100 && game.delayA != 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, game.delayA);
    }

    // the main menu's selected item
    static int menuItem() {
        return game.sceneData[game.sceneOffset + 7 + 11];
    }
}
