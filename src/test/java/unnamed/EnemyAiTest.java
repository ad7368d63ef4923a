package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

// The enemy of a conquest battle at the settings' hardest AI level: it builds, trains, and its general casts skills.
public class EnemyAiTest {
    @Test
    public void theEnemyBuildsAndTrainsAndItsGeneralCastsASkillWhenItFights() throws Exception {
        SettingsTest.toSettings();
        // Two Downs and two Rights set option 5 to 2, the hardest AI level.
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-4);
        Phone.key(-4);
        assertEquals(2, SettingsTest.option(5));
        Phone.key(-7);
        Phone.waitScene(4);
        GameScreen game = Phone.game;
        // the conquest battle against Qi, whose base has a general's mansion, as a won scenario starts it
        GameScreen.playerNation = 0;
        GameScreen.enemyNation = 6;
        // Qin's bit 0 with 0x80, as a won scenario leaves the mask. nextScene 5 then starts the
        // battle.
        GameScreen.nationMask = (byte) 0x81;
        game.gameMode = 0;
        game.nextScene = 5;
        Phone.waitScene(6);
        int buildings = game.stats[1][4];
        int units = game.stats[1][2] + game.stats[1][49];
        // it trains, among others, a general at its mansion
        int general = -1;
        // Up to 3000 rounds of 20 ms, about a minute. Fire closes any dialog so the battle goes
        // on.
        for (int i = 0; i < 3000 && general < 0; i++) {
            if (game.currentScene == 2) {
                Phone.key(-5);
            }
            Thread.sleep(20);
            for (int k = 0; k < game.stats[1][2]; k++) {
                if ((game.unitData[1][(k << 3) + 3] & 255) == 9) {
                    general = k;
                }
            }
        }
        // Units on the map plus those in training (index 49) must have grown.
        assertTrue(game.stats[1][2] + game.stats[1][49] > units);
        // with the stocks its villagers gather over some minutes, it builds beside its town centre, not on it
        game.stats[1][5] = 500;
        game.stats[1][6] = 500;
        game.stats[1][7] = 500;
        for (int i = 0; i < 1500 && game.stats[1][4] == buildings; i++) {
            Thread.sleep(20);
        }
        assertTrue(game.stats[1][4] > buildings);
        // Value 0 of a record packs x in bits 8 to 13 and y in bits 0 to 5. The newest building's
        // differs from the town centre's.
        assertTrue(game.buildingData[1][game.stats[1][4] - 1 << 2] != game.buildingData[1][0]);
        // once its skill is due, four armoured soldiers of mine come up east of the general
        for (int i = 0; i < 1500 && game.specialTick < game.specialInterval; i++) {
            Thread.sleep(20);
        }
        // Unit positions pack like building ones. x + 1 is one column east of the general.
        int x = (game.unitData[1][general << 3] >> 8 & 63) + 1;
        int y = game.unitData[1][general << 3] & 63;
        Method place = GameScreen.class.getDeclaredMethod("placeUnit", int.class, int.class, int.class, int.class, boolean.class);
        place.setAccessible(true);
        for (int i = 0; i < 4; i++) {
            // i >> 1 and i & 1 give a 2 by 2 block: (x, y), (x, y + 1), (x + 1, y), (x + 1, y +
            // 1).
            place.invoke(game, Integer.valueOf(0), Integer.valueOf(3), Integer.valueOf(x + (i >> 1)), Integer.valueOf(y + (i & 1)), Boolean.FALSE);
        }
        for (int i = 0; i < 1500 && !(game.enemySkillActive && game.skillSide == 1); i++) {
            if (game.currentScene == 2) {
                Phone.key(-5);
            }
            Thread.sleep(20);
        }
        assertTrue(game.enemySkillActive);
        assertEquals(1, game.skillSide);
    }
}
