package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The tutorial battle played through the game's keys: gather, build, attack, and win.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    static GameScreen game;

    static void waitFor(int side, int stat, int value) throws InterruptedException {
        for (int i = 0; i < 1500 && game.stats[side][stat] != value; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void a_aVillagerSentToATreeBringsWoodHome() throws Exception {
        Phone.toTutorial();
        game = Phone.game;
        // the cursor starts at (20, 20); the first villager stands at (21, 18), trees from (23, 14)
        Phone.keys("933F");
        assertEquals(512, game.selectedKind);
        assertEquals(0, game.selectedType);
        Phone.keys("993333F");
        waitFor(0, 5, 105);
        assertEquals(105, game.stats[0][5]);
    }

    @Test
    public void b_aFoodCampPlacedNearTheTownCentreIsBuiltAndItsTipShows() throws Exception {
        // # lists the buildings; the first is the food camp; (19, 20) lies in the sight of the town centre
        Phone.key('#');
        Phone.waitScene(7);
        Thread.sleep(600);
        Phone.key(-5);
        Phone.waitScene(6);
        assertEquals(2, game.selectMode);
        Phone.keys("1111777777F");
        assertEquals(2, game.stats[0][4]);
        assertEquals(0, game.tileData[0][5]);
        Phone.waitScene(2);
        assertEquals(7, game.mode);
        Phone.key(-5);
        Phone.waitScene(6);
    }

    @Test
    public void c_soldiersKillTheEnemyScoutAndItIsRemoved() throws Exception {
        // from the food camp at (19, 20) to the soldiers from (17, 21); fire twice selects all of them; the scout is at (24, 22)
        Phone.keys("117FF");
        assertEquals(2, game.selectedType);
        Phone.keys("99999997F");
        waitFor(1, 2, 0);
        assertEquals(0, game.stats[1][2]);
        // the advisor now lets the town centre fall
        Phone.waitScene(2);
        assertEquals(23, game.dialogIndex);
        Phone.key(-5);
        Phone.waitScene(6);
    }

    @Test
    public void d_destroyingTheTownCentreWinsAndLeadsToTheCampaignMap() throws Exception {
        Phone.keys("99999977F");
        Phone.waitScene(2);
        assertEquals(22, game.mode);
        assertEquals(0, game.stats[1][4]);
        Phone.key(-5);
        Phone.waitScene(13);
    }
}
