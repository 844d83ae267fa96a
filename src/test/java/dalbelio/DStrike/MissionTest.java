package dalbelio.DStrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each level's missions change as testChangeMission states, with their tooltips. */
public class MissionTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    private static void tooltip(int message) throws Exception {
        assertTrue(Phone.waitFor(StrikeDisplay.GS_TOOLTIP, 8000));
        assertEquals(message, Globals.CurrentMessage);
        Phone.press('5');
        assertTrue(Phone.state() != StrikeDisplay.GS_TOOLTIP);
    }

    @Test
    public void levelOneKillsThenBoxThenBarracksUntilShotDown() throws Exception {
        GameMap map = Phone.level(1);
        map.numKilledTerror = 19;
        Thread.sleep(300);
        assertEquals(1, map.currentMission);
        map.incNumKilledUnits(90);
        tooltip(1);
        assertEquals(2, map.currentMission);
        assertTrue(map.mVisibleBox);

        // hover over the ammo box: the hook lowers, picks it up and brings rockets and hellfires
        GameMap.Unit box = (GameMap.Unit) map.mAmmoAndFuel.elementAt(1);
        assertEquals(70, box.Type);
        map.x_helic = box.x + 4;
        map.y_helic = box.y + 4 - map.cruising_altitude;
        tooltip(2);
        assertEquals(3, map.currentMission);
        assertEquals(8, map.mNumRockets1);
        assertEquals(2, map.mNumRockets2);
        for (int i = 0; i < map.mHouse.size(); i++) {
            GameMap.UnitInfo house = (GameMap.UnitInfo) map.mHouse.elementAt(i);
            assertTrue(house.type != 81 || house.enable);
        }

        // shot down, as the bullets that hit it leave it: the crash ends the level
        map.helicLife = 0;
        map.mDrawMode = 3;
        tooltip(3);
        assertTrue(Phone.waitFor(StrikeDisplay.GS_LEVELSTORY, 15000));
        assertEquals(2, Globals.gCurrLevel);
    }
}
