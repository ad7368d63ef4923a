/*
 * Drives GameScreen's private level routines through reflection while the frame timer is stopped,
 * so nothing runs between calls. The tests load a prepared map and a hand-built trigger script,
 * load a state-coloured image without a palette, step an AnimatedSprite through a death action,
 * and for every ordered pair of the seven states start a scenario, run its map generator to the
 * end and inspect both bases. All tests share one game and GameScreen's static fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

// The reading rules of .map files and .trg scripts, on a started game whose timer is stopped.
public class LevelRulesTest {
    static GameScreen game;
    /**
     * Copied when the class loads, before any test writes into dataNames, so later name changes
     * don't alter the names checked against.
     */
    static String[] names = (String[]) ResourceLoader.dataNames.clone();

    @BeforeClass
    public static void startAndHold() throws Exception {
        // Waits for the main menu, stops the timer and sleeps, so a tick already under way can end
        // before the tests touch the game.
        Phone.start();
        game = Phone.game;
        Phone.waitScene(4);
        game.stopTimer();
        Thread.sleep(200);
    }

    /**
     * Looks up a declared method of GameScreen by name and exact parameter types and runs it on
     * the shared game; an exception thrown inside arrives wrapped in an InvocationTargetException.
     */
    static void call(String name, Class[] types, Object[] args) throws Exception {
        Method method = GameScreen.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(game, args);
    }

    @Test
    public void aMapSetsStocksAndCursorAndPlacesBuildingsUnitsAndResourcesPastAStrayByte() throws Exception {
        game.gameMode = 32;
        // Sets the level up as a scenario battle does, then points resource 23 at the test map and
        // reads it.
        call("startLevel", new Class[] { Integer.TYPE }, new Object[] { new Integer(0) });
        call("startLevel", new Class[] { Integer.TYPE }, new Object[] { new Integer(1) });
        ResourceLoader.dataNames[23] = "rules.map";
        call("loadLevel", new Class[] { Integer.TYPE }, new Object[] { new Integer(23) });
        assertEquals(1, game.stats[0][0]);
        assertEquals(30, game.stats[0][7]);
        assertEquals(60, game.stats[1][7]);
        assertEquals(30, game.cellX);
        assertEquals(31, game.cellY);
        assertEquals(1, game.stats[1][4]);
        assertEquals(9, game.buildingData[1][1]);
        assertEquals(1, game.stats[0][2]);
        // Tiles are indexed x + y * 64; the tile at (33, 33) must hold 768 in its 0x300 bits, 1 in
        // bit 0 and 31 in bits 2 to 6: 768 | 1 | 124 = 893.
        short tile = game.tileFlags[33 + (33 << 6)];
        assertEquals(768 | 1 | 31 << 2, tile & 1023);
    }

    @Test
    public void aStateColouredImageWithoutAPaletteLoadsInItsOwnColours() throws Exception {
        ResourceLoader.imageNames[62] = "rgb.png";
        GameScreen.images[62] = null;
        GameScreen.playerNation = 1;
        assertNotNull(GameScreen.loadImage(62, 0));
    }

    @Test
    public void disabledStatementsAndFalseConditionsRunNoOpsAndAStatementCanDisableItself() throws Exception {
        // Zeroed counters keep the second statement's 50-frame condition false on this run.
        game.counters = new int[4];
        game.stats[0][5] = 0;
        game.stats[0][6] = 0;
        game.stats[0][7] = 0;
        game.levelData = new byte[] {
            -2, 0, 0, 8, 0, 5, 77, 126,      // disabled: stats[0][5] = 77
            2, 0, 5, 8, 0, 6, 55, 126,       // not yet 50 frames: stats[0][6] = 55
            2, 0, 0, 8, 0, 7, 33, 2, -1, 126, // now: stats[0][7] = 33, then disable itself
            127 };
        call("runScript", new Class[0], new Object[0]);
        assertEquals(0, game.stats[0][5]);
        assertEquals(0, game.stats[0][6]);
        assertEquals(33, game.stats[0][7]);
        // Byte 16 opens the third statement, after two statements of eight bytes; it has turned
        // negative, so the second run skips that statement.
        assertTrue(game.levelData[16] < 0);
        game.stats[0][7] = 0;
        call("runScript", new Class[0], new Object[0]);
        assertEquals(0, game.stats[0][7]);
        // Each runScript call advanced counters[0] by one, from 0 to 2.
        assertEquals(2, game.counters[0]);
    }

    @Test
    public void aDyingUnitCountsAsDeadOnlyAfterItsDeathAnimationHasPlayed() throws Exception {
        AnimatedSprite sprite = new AnimatedSprite("unit_infantryman.sprite", 64, 0);
        sprite.state = 6;
        // two frames of three ticks each
        for (int tick = 0; tick < 5; tick++) {
            sprite.setState(6);
            assertTrue(!sprite.hasState(6));
        }
        // Calls 3 and 6 end a frame: call 3 moves to frame 1, and call 6 finds no next frame;
        // action 6 keeps frame 1 and sets finished, so hasState turns true only on this sixth
        // call.
        sprite.setState(6);
        assertTrue(sprite.hasState(6));
        // hasState also needs the state to match, so it stays false for 7 while state is 6.
        assertTrue(!sprite.hasState(7));
    }

    @Test
    public void eachPairOfStatesHasItsScenarioFilesAndBothBasesStandOnFreeGround() throws Exception {
        // Letter k stands for state k as playerNation and enemyNation number them, giving file
        // names such as script/qc.
        String letters = "qchzwyg";
        for (int me = 0; me < 7; me++) {
            for (int opponent = 0; opponent < 7; opponent++) {
                if (me == opponent) {
                    continue;
                }
                String pair = "script/" + letters.charAt(me) + letters.charAt(opponent);
                game.gameMode = 32;
                GameScreen.playerNation = (byte) me;
                GameScreen.enemyNation = (byte) opponent;
                call("startLevel", new Class[] { Integer.TYPE }, new Object[] { new Integer(0) });
                call("startLevel", new Class[] { Integer.TYPE }, new Object[] { new Integer(1) });
                assertEquals(pair + ".map", names[game.mapResource]);
                assertEquals(pair + ".trg", names[game.scriptTextTable + 29]);
                if (game.mapResource == 23) {
                    continue;
                }
                call("startMapGeneration", new Class[0], new Object[0]);
                // Steps the generator until it reports isFinished, at most 10000 steps, so a
                // generator that never finishes can't hang the test.
                for (int i = 0; i < 10000 && !game.mapGenerator.isFinished; i++) {
                    game.mapGenerator.run();
                }
                call("finishLevelSetup", new Class[0], new Object[0]);
                for (int side = 0; side < 2; side++) {
                    assertEquals(pair, 4, game.stats[side][2]);
                    // Building 0's position holds x in bits 8 to 13 and y in bits 0 to 5; for
                    // 0x0F11 that is (15, 17), tile 15 + 17 * 64 = 1103, whose 0x300 bits must be
                    // 0x100.
                    int place = game.buildingData[side][0];
                    assertEquals(pair, 0x100, game.tileFlags[(place >> 8 & 63) + ((place & 63) << 6)] & 0x300);
                }
            }
        }
    }
}
