package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Settings and best scores are kept in the record store "publicrms" and read back at the next start.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    // the selected option of object k of the current menu page
    static int option(int k) {
        GameScreen game = Phone.game;
        // Objects of a page start at offset + 7, sceneData[offset + 6] entries apart; entry 11 of
        // each is its option. For k = 3 and a stride of 20 that is offset + 78.
        return game.sceneData[game.sceneOffset + 7 + k * game.sceneData[game.sceneOffset + 6] + 11];
    }

    static void toSettings() throws InterruptedException {
        Phone.toMainMenu(false);
        Phone.runItem(3);
        Phone.waitScene(4);
        assertEquals(9, Phone.game.menuPage);
    }

    /**
     * Methods run in name order, and b_ relies on the game this test leaves at the settings page
     * and on the score it saves.
     */
    @Test
    public void a_tipsAndAiLevelAreSavedAndShownAfterARestart() throws Exception {
        toSettings();
        // Music is object 3 (0 means on), tips object 4, AI level object 5.
        assertEquals(1, option(3));
        assertEquals(0, option(4));
        assertEquals(0, option(5));
        // music switches at once
        Phone.key(-4);
        assertEquals(0, option(3));
        assertTrue(Phone.game.musicOn);
        // opening the MIDI player holds up a frame: let it finish before the next key
        Thread.sleep(1500);
        Phone.key(-4);
        assertFalse(Phone.game.musicOn);
        assertNull(Phone.game.player);
        // -2 steps to the next object, so this sets tips to 1 and, with two Rights, the AI level
        // to 2.
        Phone.key(-2);
        Phone.key(-4);
        Phone.key(-2);
        Phone.key(-4);
        Phone.key(-4);
        assertEquals(1, option(4));
        assertEquals(2, option(5));
        // a best score of 1234 for the first state, as a won battle writes it
        RecordStore store = RecordStore.openRecordStore("publicrms", false);
        // Record 1 must exist already, since opening with false never creates the store.
        byte[] data = store.getRecord(1);
        // Low byte first: 1234 = 4 × 256 + 210.
        data[0] = (byte) 1234;
        data[1] = (byte) (1234 >> 8);
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
        Phone.key(-7);
        Phone.waitScene(4);
        assertEquals(3, Phone.game.menuPage);
        // the page opened again shows the new AI level, which the next battle takes
        Phone.runItem(3);
        Phone.waitScene(4);
        assertEquals(2, option(5));
        assertEquals(2, Phone.game.aiLevel);

        Phone.game.stopTimer();
        // This second start reuses phone.home and so reads the saved store.
        toSettings();
        assertFalse(Phone.game.buildHints);
        assertEquals(2, Phone.game.aiLevel);
        assertEquals(1, option(4));
        assertEquals(2, option(5));
    }

    @Test
    public void b_recordsShowTheSavedScore() throws Exception {
        Phone.key(-7);
        Phone.waitScene(4);
        Phone.runItem(4);
        Phone.waitScene(2);
        // The first state's row shows the 1234 written by a_.
        assertEquals("Tần Bái Qi1234", Phone.game.textLines[2]);
        assertEquals("Tro\u0300 ch\u01a1i9999", Phone.game.textLines[3]);
    }
}
