package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The tutorial battle played through the game's keys: gather, build, attack, and win.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    /**
     * Shared by all tests. They run in name order, and each starts where the one before left the
     * battle.
     */
    static GameScreen game;

    /**
     * Polls every 20 ms for up to 1500 tries, about 30 seconds. It returns quietly on timeout, so
     * the caller's assert reports the failure.
     */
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
        // Fire on the villager's cell selects it as kind 512, type 0.
        assertEquals(512, game.selectedKind);
        assertEquals(0, game.selectedType);
        Phone.keys("993333F");
        // stats[0][5] is the player's wood. 105 is the stock once the first load has been brought
        // home.
        waitFor(0, 5, 105);
        assertEquals(105, game.stats[0][5]);
    }

    @Test
    public void b_aFoodCampPlacedNearTheTownCentreIsBuiltAndItsTipShows() throws Exception {
        // # lists the buildings; the first is the food camp; (19, 20) lies in the sight of the town centre
        Phone.key('#');
        // The pause lets the list open before fire picks the food camp.
        Phone.waitScene(7);
        Thread.sleep(600);
        Phone.key(-5);
        Phone.waitScene(6);
        // selectMode 2 is placement: the cursor keys now move the building's spot.
        assertEquals(2, game.selectMode);
        Phone.keys("1111777777F");
        // stats[0][4] counts the player's buildings: the town centre and now the camp.
        assertEquals(2, game.stats[0][4]);
        assertEquals(0, game.buildingData[0][5]);
        // The camp's tip comes as dialog mode 7. Fire closes it and the map (scene 6) returns.
        Phone.waitScene(2);
        assertEquals(7, game.mode);
        Phone.key(-5);
        Phone.waitScene(6);
    }

    @Test
    public void c_theTickerNamesASoldierAndSoldiersKillTheEnemyScoutAndItIsRemoved() throws Exception {
        // from the food camp at (19, 20) to the soldiers from (17, 21); fire twice selects all of them; the scout is at (24, 22)
        Phone.keys("117F");
        // the ticker names the infantry, though the building list was open before
        String infantry = TextTable.lookup(4, 4) + TextTable.lookup(4, 5);
        // Polls for up to one second for the ticker to name the infantry.
        for (int i = 0; i < 50 && !infantry.equals(game.message); i++) {
            Thread.sleep(20);
        }
        assertEquals(infantry, game.message);
        Phone.keys("F");
        assertEquals(2, game.selectedType);
        Phone.keys("99999997F");
        // stats[1][2] counts the enemy's units. It reaches 0 once the scout is removed.
        waitFor(1, 2, 0);
        assertEquals(0, game.stats[1][2]);
        // the advisor now lets the town centre fall
        Phone.waitScene(2);
        // Dialog 23 is the advisor's line that follows the scout's death.
        assertEquals(23, game.dialogIndex);
        Phone.key(-5);
        Phone.waitScene(6);
    }

    @Test
    public void d_destroyingTheTownCentreWinsAndLeadsToTheCampaignMap() throws Exception {
        Phone.keys("99999977F");
        Phone.waitScene(2);
        // Mode 22 is the win dialog. stats[1][4], the enemy's building count, is 0 with its town
        // centre gone.
        assertEquals(22, game.mode);
        assertEquals(0, game.stats[1][4]);
        Phone.key(-5);
        Phone.waitScene(13);
    }

    // an advisor's dialog that opened on the way is closed
    static void closeDialog() throws InterruptedException {
        // Scene 2 is a dialog. Fire closes it, and the wait for scene 6 keeps the next key off the
        // dialog.
        if (game.currentScene == 2) {
            Phone.key(-5);
            Phone.waitScene(6);
        }
    }

    // keys on the battle map, each after any dialog is closed
    static void keys(String keys) throws InterruptedException {
        // One key at a time, because a dialog may open between any two keys and would take the
        // next one.
        for (int i = 0; i < keys.length(); i++) {
            closeDialog();
            Phone.keys(keys.substring(i, i + 1));
        }
    }

    // # and the building in row down, column right of the list, placed with the cursor keys; its tip closed
    static void build(int down, int right, String keys) throws InterruptedException {
        closeDialog();
        Phone.key('#');
        Phone.waitScene(7);
        Thread.sleep(700);
        for (int i = 0; i < down; i++) {
            // -2 moves one row down the list and -4 one column right.
            Phone.key(-2);
        }
        for (int i = 0; i < right; i++) {
            Phone.key(-4);
        }
        Phone.key(-5);
        Phone.waitScene(6);
        keys(keys);
    }

    static void waitTip() throws InterruptedException {
        Phone.waitScene(2);
        closeDialog();
    }

    // the upgrade box: Left to its first cell, fire takes the upgrade
    static void takeUpgrade() throws InterruptedException {
        Phone.waitScene(7);
        for (int i = 0; i < 6; i++) {
            Phone.key(-3);
        }
        Phone.key(-5);
        Phone.waitScene(6);
    }

    @Test
    public void e_qinAgainstChuOpensTheirScenarioBattle() throws Exception {
        // fire locks Qin, the first state; Chu is then the first free opponent
        Phone.key(-5);
        // Fire locks the first state, then fire again starts the scenario: gameMode 32 with the
        // cursor at (17, 18).
        assertEquals(0, GameScreen.playerNation);
        assertEquals(1, GameScreen.enemyNation);
        Phone.key(-5);
        Phone.waitScene(6);
        assertEquals(32, game.gameMode);
        assertEquals(17, game.cellX);
        assertEquals(18, game.cellY);
        // The scenario opens with a dialog that fire closes.
        Phone.waitScene(2);
        Phone.key(-5);
        Phone.waitScene(6);
    }

    @Test
    public void f_aBarracksIsChargedAndBuiltWhereTheGroundIsFreeOnly() throws Exception {
        // (15, 17) is explored and free; the barracks is row 3, column 1 of the list and costs 12 wood, 2 ore
        build(3, 1, "113F");
        // Wood falls from 100 to 88 and ore from 80 to 78, the barracks' 12 wood and 2 ore.
        assertEquals(88, game.stats[0][5]);
        assertEquals(78, game.stats[0][7]);
        // Each building has four values, and the low byte of the fourth is its kind. Index 7 is
        // building 1, the barracks, kind 10.
        assertEquals(10, game.buildingData[0][7] & 255);
        waitTip();
        // the fog at (15, 12) refuses a mansion
        build(4, 1, "33333F");
        assertEquals("hi\u00ea\u0323t la\u0300 kh\u00f4ng pha\u0309i la\u0300 x\u00e2y d\u01b0\u0323ng", game.message);
        // The refused mansion leaves the count at 2: the town centre and the barracks.
        assertEquals(2, game.stats[0][4]);
        // right soft leaves the placement; the mansion goes to (21, 20)
        Phone.key(-7);
        build(4, 1, "99999977777777F");
        waitTip();
        // The mansion takes wood from 88 to 68, which is 20 wood.
        assertEquals(68, game.stats[0][5]);
    }

    @Test
    public void g_fireOnTheMansionTrainsTheGeneral() throws Exception {
        keys("F");
        // stats[0][49] counts units in training; the general is now queued.
        assertEquals(1, game.stats[0][49]);
        // Waits up to 100 rounds of 200 ms, twenty seconds, for stats[0][92] to turn non-zero,
        // closing dialogs that open meanwhile.
        for (int i = 0; i < 100 && game.stats[0][92] == 0; i++) {
            closeDialog();
            Thread.sleep(200);
        }
        // Five units: the scenario's four and the general. Unit records are eight values wide, so
        // (4 << 3) + 3 = 35 holds unit 4's type, 9.
        assertEquals(5, game.stats[0][2]);
        assertEquals(9, game.unitData[0][(4 << 3) + 3]);
    }

    @Test
    public void h_aMillResearchesItsUpgradeAndTheTownCentreAdvancesTheAge() throws Exception {
        // the mill at (15, 20); fire on it opens the upgrade box; Left picks its first cell
        build(1, 2, "111111F");
        waitTip();
        keys("F");
        takeUpgrade();
        // Wood is 50 once the mill and its upgrade are paid from 68.
        assertEquals(50, game.stats[0][5]);
        // unlockFlags[34] turns 1 when the mill's research finishes.
        for (int i = 0; i < 500 && game.unlockFlags[34] == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, game.unlockFlags[34]);
        // a barracks, a mansion and five units: the town centre at (17, 18) offers the next age
        keys("9933F");
        takeUpgrade();
        // stats[0][0] is the age. It goes from 0 to 1.
        for (int i = 0; i < 500 && game.stats[0][0] == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, game.stats[0][0]);
        assertEquals(3, game.unitData[0][(2 << 3) + 3]);
        Phone.waitScene(2);
        assertEquals(0, game.mode);
        Phone.key(-5);
        Phone.waitScene(6);
    }

    @Test
    public void i_theGeneralsFirstSkillRaisesTheAttackOfAllUnitsAndItsThirdBurnsAnEnemyBuildingInItsArea() throws Exception {
        // the general stands at (22, 21): fire selects it, fire again lists its skills
        keys("99999777F");
        keys("F");
        Phone.waitScene(7);
        Thread.sleep(700);
        // The attack value is read while the skill list is open, before fire casts the first
        // skill.
        int attack = game.stats[0][14];
        Phone.key(-5);
        Phone.waitScene(6);
        keys("F");
        for (int i = 0; i < 200 && game.stats[0][14] == attack; i++) {
            Thread.sleep(20);
        }
        assertEquals(attack + 1, game.stats[0][14]);
        // an enemy barracks three tiles east of the general; its third skill, Hỏa công, cast on it
        Method add = GameScreen.class.getDeclaredMethod("placeBuilding", int.class, int.class, int.class, int.class, int.class, boolean.class);
        add.setAccessible(true);
        // Side 1 and kind 10 put an enemy barracks at (25, 21), three columns east of the general
        // at (22, 21).
        add.invoke(game, Integer.valueOf(1), Integer.valueOf(10), Integer.valueOf(25), Integer.valueOf(21), Integer.valueOf(255), Boolean.FALSE);
        // The shift binds after the subtraction: (count - 1) << 2 is the newest record's start.
        // With 3 enemy buildings that is 8.
        int barracks = game.stats[1][4] - 1 << 2;
        keys("FF");
        Phone.waitScene(7);
        Thread.sleep(700);
        // Two Rights move from the first skill to the third.
        Phone.key(-4);
        Phone.key(-4);
        Phone.key(-5);
        Phone.waitScene(6);
        keys("999F");
        // The low byte at +2 starts at 255 and drops once the fire hits the barracks.
        for (int i = 0; i < 200 && (game.buildingData[1][barracks + 2] & 255) == 255; i++) {
            Thread.sleep(20);
        }
        assertTrue((game.buildingData[1][barracks + 2] & 255) < 255);
        // the cursor back on the general
        keys("111");
    }

    @Test
    public void j_rightSoftOnAFarmUnderConstructionCancelsItWithARefund() throws Exception {
        int wood = game.stats[0][5];
        build(3, 2, "1113F");
        // The farm's 6 wood is paid when it is placed.
        assertEquals(wood - 6, game.stats[0][5]);
        Phone.key(-7);
        // Right soft on the unfinished farm refunds all 6. Four buildings remain: town centre,
        // barracks, mansion and mill.
        assertEquals(wood, game.stats[0][5]);
        assertEquals(4, game.stats[0][4]);
    }

    static int[] saved;

    @Test
    public void k_theInGameMenuStopsTheBattleAndSavesIntoTwoSlots() throws Exception {
        closeDialog();
        // Kept in a static so test m can compare them after the restart and load.
        saved = new int[] { game.stats[0][5], game.stats[0][6], game.stats[0][7], game.stats[0][2], game.cellX, game.cellY };
        Phone.key(-6);
        Phone.waitScene(4);
        assertEquals(11, game.menuPage);
        // the battle's script clock stands still
        int clock = game.counters[0];
        Thread.sleep(1000);
        // counters[0], the script clock, holds still while the menu is open.
        assertEquals(clock, game.counters[0]);
        // the second item saves; the message returns to the menu by itself
        Phone.key(-2);
        Phone.key(-5);
        Phone.waitScene(2);
        // Mode 28, dialog 5 is the save message. It goes back to page 4 without a key.
        assertEquals(28, game.mode);
        assertEquals(5, game.dialogIndex);
        Phone.waitScene(4);
        // Fire on the same item saves again, into the second slot.
        Phone.key(-5);
        Phone.waitScene(2);
        Phone.waitScene(4);
        assertEquals(1, game.saveData[33]);
        assertEquals(2, game.saveData[35]);
        assertEquals(1, game.saveData[36]);
    }

    @Test
    public void l_theReturnPromptGoesBackOnRightSoftAndToTheMainMenuOnLeftSoft() throws Exception {
        // Three Downs reach the return item, and fire opens its prompt (scene 24).
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        Phone.waitScene(24);
        Phone.key(-7);
        Phone.waitScene(4);
        Phone.key(-7);
        Phone.waitScene(6);
        Phone.key(-6);
        Phone.waitScene(4);
        Phone.key(-5);
        Phone.waitScene(24);
        // Left soft confirms. Page 3 is the main menu.
        Phone.key(-6);
        Phone.waitScene(4);
        for (int i = 0; i < 100 && game.menuPage != 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, game.menuPage);
    }

    @Test
    public void m_afterARestartBothSavesAreListedOneLoadsAsSavedAndTheOtherIsDeleted() throws Exception {
        // The old screen's timer is stopped so it no longer ticks beside the new game.
        game.stopTimer();
        Phone.toMainMenu(false);
        game = Phone.game;
        Phone.runItem(1);
        Phone.waitScene(15);
        // Both saves from test k outlive the restart.
        assertEquals(2, game.usedSlotCount);
        // the second save is deleted: record store and list
        Phone.key(-2);
        Phone.key(-5);
        Phone.waitScene(17);
        Phone.key(-2);
        Phone.key(-5);
        Phone.waitScene(15);
        assertEquals(1, game.usedSlotCount);
        // rms1 is the second save's record store. indexOf gives -1 once it is gone.
        assertEquals(-1, Arrays.asList(RecordStore.listRecordStores()).indexOf("rms1"));
        // the first is loaded as it was saved
        Phone.key(-5);
        Phone.waitScene(17);
        Phone.key(-5);
        Phone.waitScene(6);
        assertEquals(32, game.gameMode);
        // The six values kept in test k come back unchanged.
        assertArrayEquals(saved, new int[] { game.stats[0][5], game.stats[0][6], game.stats[0][7], game.stats[0][2], game.cellX, game.cellY });
    }

    // a town centre falls as a siege would bring it down: the game's own removeBuilding
    static void destroyTownCentre(int side) throws Exception {
        Method remove = GameScreen.class.getDeclaredMethod("removeBuilding", int.class, int.class);
        remove.setAccessible(true);
        for (int i = 0; i < game.stats[side][4]; i++) {
            // Record i starts at i << 2, and 9 in the fourth value's low byte marks a town centre.
            // Only the first found is removed.
            if ((game.buildingData[side][(i << 2) + 3] & 255) == 9) {
                remove.invoke(game, Integer.valueOf(side), Integer.valueOf(i));
                return;
            }
        }
    }

    @Test
    public void n_aWonScenarioLeadsToTheConquestBattleWhoseWinMarksTheStateAndItsScore() throws Exception {
        destroyTownCentre(1);
        // Scene 12 is the result screen. The second's pause lets it take keys.
        Phone.waitScene(12);
        Thread.sleep(1000);
        Phone.key(-5);
        Phone.waitScene(6);
        // gameMode 0 is the conquest battle against the same state, Chu.
        assertEquals(0, game.gameMode);
        assertEquals(1, GameScreen.enemyNation);
        destroyTownCentre(1);
        Phone.waitScene(12);
        // 0x83 is 0x80 with bits 0 and 1 set: Qin, and now Chu, nation 1.
        assertEquals(0x83, GameScreen.nationMask & 255);
        assertEquals(1, game.conqueredCount);
        // For example, 10 * 3 + 2 * 9 + 1 * 80 - 3 * 9 - 1 * 12 = 89.
        int score = game.stats[0][91] * 3 + game.stats[1][89] * 9 + game.stats[0][87] * 80 - game.stats[0][88] * 9 - game.stats[1][90] * 12;
        assertEquals(score, game.bestScores[0]);
        Thread.sleep(1000);
        Phone.key(-5);
        // the conquered state's text roll, then the map
        Phone.waitScene(10);
        assertEquals(TextTable.lookup(34, 1), game.textLines[1]);
        Phone.key(-5);
        Phone.waitScene(13);
        // The map moves on to nation 2 as the next opponent.
        assertEquals(2, GameScreen.enemyNation);
    }

    @Test
    public void o_aLostScenarioIsReplayedOnLeftSoftAndLeftForTheMapOnRightSoft() throws Exception {
        Phone.key(-5);
        Phone.waitScene(6);
        assertEquals(32, game.gameMode);
        destroyTownCentre(0);
        Phone.waitScene(12);
        Thread.sleep(1000);
        // Left soft replays the scenario, fresh with one building, the town centre.
        Phone.key(-6);
        Phone.waitScene(6);
        assertEquals(32, game.gameMode);
        assertEquals(1, game.stats[0][4]);
        destroyTownCentre(0);
        Phone.waitScene(12);
        Thread.sleep(1000);
        // Right soft leaves the lost scenario for the map.
        Phone.key(-7);
        Phone.waitScene(13);
    }

    @Test
    public void p_withSixStatesConqueredTheMapSaysTheWorldIsOursAndFireLeadsToTheMainMenu() throws Exception {
        // the count of conquered states as six conquest wins leave it
        game.conqueredCount = 6;
        for (int i = 0; i < 100 && !"th\u1ed1ng tr\u1ecb th\u1ebf gi\u1edbi".equals(game.message); i++) {
            Thread.sleep(20);
        }
        // The map shows this message only with the count at six.
        assertEquals("th\u1ed1ng tr\u1ecb th\u1ebf gi\u1edbi", game.message);
        Phone.key(-5);
        Phone.waitScene(4);
        for (int i = 0; i < 100 && game.menuPage != 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, game.menuPage);
    }
}
