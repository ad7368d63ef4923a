/*
 * Tests the cost, population and count rules for placing buildings and training units, on the game
 * that LevelRulesTest has started and stopped. Each test first resets to a fresh battle, then
 * places pieces for player 0 and calls the game's own methods by name through LevelRulesTest.call.
 * It then checks the player's stats, unlock flags, selection mode or message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The cost, population and limit rules of building and training, on a started game whose timer is stopped.
public class OrderRulesTest {
    static GameScreen game;

    @BeforeClass
    public static void startAndHold() throws Exception {
        // The game must be started before its reference is copied, or game would stay null.
        LevelRulesTest.startAndHold();
        game = LevelRulesTest.game;
    }

    static void call(String name, Class[] types, Object[] args) throws Exception {
        LevelRulesTest.call(name, types, args);
    }

    static void call(String name, int a, int b) throws Exception {
        call(name, new Class[] { Integer.TYPE, Integer.TYPE }, new Object[] { new Integer(a), new Integer(b) });
    }

    // a scenario's stocks and unlocks, with no buildings or units
    @Before
    public void freshBattle() throws Exception {
        // The mode is set before startLevel runs, so both level starts see it.
        game.gameMode = 32;
        call("startLevel", new Class[] { Integer.TYPE }, new Object[] { new Integer(0) });
        call("startLevel", new Class[] { Integer.TYPE }, new Object[] { new Integer(1) });
        // These two counters set the x offsets in addBuilding and addUnit, so each test's first
        // placement lands at x 10.
        game.stats[0][2] = 0;
        game.stats[0][4] = 0;
    }

    static void addBuilding(int kind) throws Exception {
        // The x position is 10 plus 3 times stats[0][4], so with that count at 0 the building goes
        // to (10, 10).
        call("placeBuilding", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE },
                new Object[] { new Integer(0), new Integer(kind), new Integer(10 + 3 * game.stats[0][4]), new Integer(10), new Integer(255), Boolean.FALSE });
    }

    static void addUnit(int type) throws Exception {
        call("placeUnit", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Boolean.TYPE },
                new Object[] { new Integer(0), new Integer(type), new Integer(10 + game.stats[0][2]), new Integer(20), Boolean.FALSE });
    }

    @Test
    public void aBuildingThatCannotBePaidForIsNotOfferedForPlacing() throws Exception {
        game.actionMode = 1;
        game.menuItems = new byte[] { 10 };
        game.menuCursor = 0;
        game.selectMode = 0;
        // With stats[0][5] at 11 the command leaves selectMode at 0; at 12 it moves to placing
        // mode 2 with buildType 10.
        game.stats[0][5] = 11;
        game.stats[0][7] = 2;
        call("applyCommand", new Class[0], new Object[0]);
        assertEquals(0, game.selectMode);
        game.stats[0][5] = 12;
        call("applyCommand", new Class[0], new Object[0]);
        assertEquals(2, game.selectMode);
        assertEquals(10, game.buildType);
    }

    @Test
    public void aThirdDetectiveIsRefusedAtTheStation() throws Exception {
        addBuilding(3);
        addUnit(1);
        call("queueUnit", 0, 1);
        assertEquals(1, game.stats[0][49]);
        addUnit(1);
        call("queueUnit", 0, 1);
        // After the second detective is placed, queueing again leaves the count at 1.
        assertEquals(1, game.stats[0][49]);
        assertEquals(0, game.unlockFlags[1]);
    }

    @Test
    public void aFullPopulationRefusesTrainingAtTheFarm() throws Exception {
        addBuilding(11);
        // The test sets stats[0][3] to 1, then places one unit before the farm's action.
        game.stats[0][3] = 1;
        addUnit(0);
        call("handleBuildingAction", new Class[] { Integer.TYPE }, new Object[] { new Integer(0) });
        assertEquals(0, game.stats[0][49]);
        assertEquals("D\u00e2n s\u1ed1 \u0111\u1ea1t tr\u00e2\u0300n", game.message);
    }

    @Test
    public void eachKindIsBuiltOnceExceptCampsFarmsAndTowers() throws Exception {
        addBuilding(10);
        addBuilding(11);
        addBuilding(1);
        // For each kind built, the assertions read the flag at index kind + 10.
        assertEquals(0, game.unlockFlags[20]);
        assertEquals(1, game.unlockFlags[21]);
        assertEquals(1, game.unlockFlags[11]);
    }
}
