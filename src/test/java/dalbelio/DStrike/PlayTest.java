/*
 * Plays level 1 and the in-game screens on the shared phone. It covers the new-game path through
 * the story and tooltip, flying and firing each weapon, the map, help and status pages, the quit
 * request and the level-skipping cheat. Two tests check map arithmetic directly: one on a GameMap
 * built without the emulator, one on the running game's map. Results are read from GameMap fields,
 * Globals and the display's mGameState.
 */
package dalbelio.DStrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends PhoneTest {

    @Test
    public void newGameShowsStoryAndTooltipThenPlaysLevelOne() throws Exception {
        Phone.waitFor(StrikeDisplay.GS_MENU, 10000);
        Phone.pick(1);
        // The loading screen must appear within 1 s, before the story.
        assertTrue(Phone.waitFor(StrikeDisplay.GS_LOADLEVEL, 1000));
        assertTrue(Phone.waitFor(StrikeDisplay.GS_LEVELSTORY, 15000));
        // In the story, two presses of 8 take gHelpY from 3 to 3 - 8 = -5, and 2 raises it by 4 to
        // -1.
        Phone.keys("88");
        assertEquals(-5, Globals.gHelpY);
        Phone.press('2');
        assertEquals(-1, Globals.gHelpY);
        Phone.press('5');
        assertTrue(Phone.waitFor(StrikeDisplay.GS_TOOLTIP, 2000));
        assertEquals(0, Globals.CurrentMessage);
        Phone.press('5');
        assertTrue(Phone.waitFor(StrikeDisplay.GS_RUN, 2000));
        GameMap map = Phone.game().mGameMap;
        // Level 1 is 60 cells wide with 10 static soldiers, and the helicopter starts at 146,554.
        assertEquals(60, map.map_width_in_cell);
        assertEquals(10, map.mStaticSoldier.size());
        assertEquals(146, map.x_helic);
        assertEquals(554, map.y_helic);
    }

    @Test
    public void helicopterFliesTurnsAndFiresEachWeapon() throws Exception {
        GameMap map = Phone.newGame();
        // The first house's life is kept, so a check after the shots land can show no stray hit.
        GameMap.UnitInfo house = (GameMap.UnitInfo) map.mHouse.elementAt(0); // far from the shots
        int life = house.life;
        int fuel = map.helicFuel;
        int x = map.x_helic;
        int y = map.y_helic;
        Phone.press('6'); // heading 2: east
        // 2 starts the flight. After 500 ms x has grown while y is unchanged, as expected when
        // heading east.
        Phone.press('2');
        Thread.sleep(500);
        assertTrue(map.x_helic > x);
        assertEquals(y, map.y_helic);
        Phone.keys("88");
        int bullets = map.mNumBullets;
        Phone.press('5');
        assertTrue(map.mNumBullets < bullets);
        // Both rocket counts are set to 5, so 7 then 5 and 9 then 5 each fire one of their type,
        // leaving 4.
        map.mNumRockets1 = 5;
        map.mNumRockets2 = 5;
        Phone.keys("75");
        assertEquals(4, map.mNumRockets1);
        Phone.keys("95");
        assertEquals(4, map.mNumRockets2);
        Thread.sleep(1000);
        assertEquals(life, house.life); // shots that end without a hit harm no house
        // 1 selects gun 1. Fuel below its starting value shows the flight used fuel.
        Phone.press('1');
        assertEquals(1, map.mCurrGuns);
        assertTrue(map.helicFuel < fuel);
    }

    @Test
    public void aUnitUpLeftOfTheHelicopterLiesInItsSector() {
        GameMap map = new GameMap(130, 130);
        map.x_helic = 100;
        map.y_helic = 100;
        // The unit lies 10 px left and 30 px up. atan(10/30) is about 18 degrees, and 180 - 18 =
        // 162 from below, which must fall in sector 3.
        assertEquals(3, map.getPosHelic(90, 70, 8, 0, 0, 1)); // 162 degrees, clockwise from below
    }

    @Test
    public void debrisIsCentredOnItsPoint() throws Exception {
        GameMap map = Phone.newGame();
        // 197/10 = 19 and 301/10 = 30, so the object's number is stored at index 30 * width + 19.
        map.setUnitInMap(200, 305, 60); // 7x8 px: its corner is at 197, 301
        assertEquals(map.numAnyObj, map.mapAnyObj[30 * map.map_width_in_cell + 19]);
        // The info word is 60 | 28672 | 128 = 28860.
        assertEquals(60 | 7 << 12 | 1 << 7, map.mapAnyObjInfo[map.numAnyObj]);
    }

    @Test
    public void mapHelpAndStatusCycleThenReturnToPlay() throws Exception {
        Phone.newGame();
        // # opens the map. 6 steps map, help, status and back to map, 4 steps back one page, and 5
        // returns to play.
        Phone.press('#');
        assertEquals(StrikeDisplay.GS_MAPSHOW, Phone.state());
        Phone.press('6');
        assertEquals(StrikeDisplay.GS_MAPHELP, Phone.state());
        Phone.press('6');
        assertEquals(StrikeDisplay.GS_MAPSTATUS, Phone.state());
        // The status page copies mNumBullets into gParamsArray[8].
        assertEquals(Phone.game().mGameMap.mNumBullets, Globals.gParamsArray[8]);
        Phone.press('6');
        assertEquals(StrikeDisplay.GS_MAPSHOW, Phone.state());
        Phone.press('4');
        assertEquals(StrikeDisplay.GS_MAPSTATUS, Phone.state());
        Phone.press('5');
        assertEquals(StrikeDisplay.GS_RUN, Phone.state());
    }

    @Test
    public void quitRequestNoReturnsToPlayYesToMenu() throws Exception {
        Phone.newGame();
        // * asks to quit. # answers no and resumes play, while a second * answers yes and goes to
        // the menu.
        Phone.press('*');
        assertEquals(StrikeDisplay.GS_REQUEST, Phone.state());
        Phone.press('#');
        assertEquals(StrikeDisplay.GS_RUN, Phone.state());
        Phone.press('*');
        Phone.press('*');
        assertEquals(StrikeDisplay.GS_MENU, Phone.state());
    }

    @Test
    public void cheatWinsTheLevelSavesItAndLoadsTheNext() throws Exception {
        Phone.newGame();
        assertEquals(1, Globals.gCurrLevel);
        // The keys 1, 0, 1 win the level. Level 2 is saved and loaded, and its map is 70 cells
        // wide.
        Phone.keys("101");
        assertTrue(Phone.waitFor(StrikeDisplay.GS_LEVELSTORY, 15000));
        assertEquals(2, Globals.gCurrLevel);
        assertEquals(2, new SettingsRecord().loadLevel());
        assertEquals(70, Phone.game().mGameMap.map_width_in_cell);
    }
}
