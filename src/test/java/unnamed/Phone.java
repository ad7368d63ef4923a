package unnamed;

import static org.junit.Assert.assertEquals;

import game.QXZBMIDlet;

import java.io.File;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator with its own timer, and sends keys the way the emulator does.
public class Phone {
    static GameScreen game;
    static DisplayAccess display;

    // record stores are files under a home of this test run's own, so that a restart reads them back
    static void start() {
        // Only the first start in a JVM makes a home; later starts keep it, so a restart in the
        // same run reads back the same record stores.
        if (System.getProperty("phone.home") == null) {
            File home = new File("target/phone-" + System.nanoTime());
            home.mkdirs();
            System.setProperty("phone.home", home.getAbsolutePath());
            System.setProperty("user.home", home.getAbsolutePath());
        }
        // File-backed record stores under that home are what let settings survive a second start.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320", "game.QXZBMIDlet" });
        game = ((QXZBMIDlet) MIDletBridge.getCurrentMIDlet()).core;
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void waitScene(int scene) throws InterruptedException {
        // Polls for up to 1500 × 20 ms, about 30 s, before the assert fails.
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
        // The soft key chosen here answers the music question: -6 turns it on, -7 leaves it off.
        key(music ? -6 : -7);
        waitScene(14);
        // Fire is sent only once introTicks has passed 90, waiting up to about 30 s.
        for (int i = 0; i < 1500 && game.introTicks <= 90; i++) {
            Thread.sleep(20);
        }
        key(-5);
        waitScene(4);
        for (int i = 0; i < 100 && game.menuPage != 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, game.menuPage);
    }

    // picks item n of the main menu with Right and runs it with fire
    static void runItem(int n) throws InterruptedException {
        // At most eight Right presses: the menu wraps, so any of its eight items is reached from
        // any other.
        for (int i = 0; i < 8 && menuItem() != n; i++) {
            key(-4);
        }
        assertEquals(n, menuItem());
        key(-5);
    }

    // new game, through the story and the cut-scene, to the tutorial map with the advisor's greeting closed
    static void toTutorial() throws InterruptedException {
        toMainMenu(false);
        runItem(0);
        waitScene(23);
        key(-6);
        waitScene(16);
        Thread.sleep(1500);
        key(-6);
        waitScene(2);
        key(-5);
        waitScene(6);
    }

    // digits move the cursor one step (1 left, 3 up, 7 down, 9 right), F is fire
    static void keys(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            // Any other character is sent as its own char code, so '1' goes as 49, the MIDP code
            // of key 1.
            key(keys.charAt(i) == 'F' ? -5 : keys.charAt(i));
        }
    }

    // the main menu's selected item
    static int menuItem() {
        // Same as option(0) in SettingsTest: with k = 0 the object stride drops out, leaving
        // offset + 7 + 11.
        return game.sceneData[game.sceneOffset + 7 + 11];
    }
}
