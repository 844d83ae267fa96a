/*
 * Plays the mission chain of each of the four levels on the shared phone. It sets GameMap fields
 * directly for kills, pickups, positions and crashes instead of playing them out, then checks each
 * tooltip, the mission number and the level reached. tooltip() does the common check and dismisses
 * the tooltip. drive() moves the level-two jeep until an Until predicate on the map holds, and
 * missAJeep fires a rocket at a jeep that moves away. The last test calls movePatrulJeeps on a
 * GameMap built without the emulator.
 */
package dalbelio.DStrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Each level's missions change as testChangeMission states, with their tooltips. */
public class MissionTest extends PhoneTest {

    /**
     * Fails unless a tooltip with this message number appears within 8 s. It also checks that 5
     * closes it, since the state must differ after the press and its 330 ms of waits.
     */
    private static void tooltip(int message) throws Exception {
        assertTrue(Phone.waitFor(StrikeDisplay.GS_TOOLTIP, 8000));
        assertEquals(message, Globals.CurrentMessage);
        Phone.press('5');
        assertTrue(Phone.state() != StrikeDisplay.GS_TOOLTIP);
    }

    @Test
    public void levelOneKillsThenBoxThenBarracksUntilShotDown() throws Exception {
        GameMap map = Phone.level(1);
        // With 19 kills the mission is still 1 after 300 ms. Only the incNumKilledUnits(90) call
        // brings tooltip 1, mission 2 and the visible box.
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
        // The helicopter is put 4 px into the box, raised by cruising_altitude, which places it
        // over the box at flying height.
        map.x_helic = box.x + 4;
        map.y_helic = box.y + 4 - map.cruising_altitude;
        tooltip(2);
        assertEquals(3, map.currentMission);
        assertEquals(8, map.mNumRockets1);
        assertEquals(2, map.mNumRockets2);
        // In mission 3, every house of type 81 must be enabled.
        for (int i = 0; i < map.mHouse.size(); i++) {
            GameMap.UnitInfo house = (GameMap.UnitInfo) map.mHouse.elementAt(i);
            assertTrue(house.type != 81 || house.enable);
        }

        // shot down over a house and a base: the house is crushed, the base is no building
        GameMap.UnitInfo house = (GameMap.UnitInfo) map.mHouse.elementAt(0);
        // The base goes 28 px below the helicopter, and its col and row are its coordinates
        // divided by 10; for example x 150 gives col 15.
        GameMap.UnitInfo base = map.new UnitInfo();
        base.type = 96;
        base.x = map.x_helic;
        base.y = map.y_helic + 28; // where the falling helicopter comes down
        base.col = (byte) (base.x / 10);
        base.row = (byte) (base.y / 10);
        // The house sits one cell west of the base, at the helicopter's own height.
        house.x = base.x - 10;
        house.y = map.y_helic;
        house.col = (byte) (house.x / 10);
        house.row = (byte) (house.y / 10);
        map.mHouse.addElement(base);
        // This count includes the added base, so the crash must remove exactly one element while
        // the base stays.
        int houses = map.mHouse.size();

        // shot down, as the bullets that hit it leave it: the crash ends the level
        map.helicLife = 0;
        map.mDrawMode = 3;
        assertTrue(Phone.waitFor(StrikeDisplay.GS_TOOLTIP, 8000));
        assertEquals(houses - 1, map.mHouse.size());
        assertTrue(map.mHouse.contains(base));
        tooltip(3);
        // After tooltip 3 the level ends, and the next story must show level 2.
        assertTrue(Phone.waitFor(StrikeDisplay.GS_LEVELSTORY, 15000));
        assertEquals(2, Globals.gCurrLevel);
    }

    /** Drives the jeep in the given heading until the test says stop, then halts it. */
    private static void drive(GameMap map, char turn, Until until) throws Exception {
        // A turn of 0 keeps the current heading; otherwise 4 or 6 turns first.
        if (turn != 0) {
            Phone.press(turn);
        }
        // 2 sets off and 8 halts. The 2 ms polling stops soon after the predicate holds, and the
        // 20 s cap ends the drive if it never does.
        Phone.press('2');
        long end = System.currentTimeMillis() + 20000;
        while (!until.reached(map) && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        Phone.press('8');
    }

    /**
     * Each drive's stop condition is given as a lambda on the map.
     */
    private interface Until {
        boolean reached(GameMap map);
    }

    @Test
    public void levelTwoIsDrivenAlongTheRoadThroughBothCheckpoints() throws Exception {
        GameMap map = Phone.level(2);
        // Level 2 starts at 111,639 in play.
        assertEquals(StrikeDisplay.GS_RUN, Phone.state()); // no tooltip before the first checkpoint
        assertEquals(111, map.x_helic);
        assertEquals(639, map.y_helic);
        for (int i = 0; i < map.mJeepsPatrul.size(); i++) {
            ((GameMap.MovedUnit) map.mJeepsPatrul.elementAt(i)).life = 0; // the roaming jeeps are shot
        }
        // Going north lowers y and going east raises x, so each stop is a threshold on one
        // coordinate.
        drive(map, '4', m -> m.y_helic <= 192); // north up the road
        drive(map, '6', m -> m.x_helic >= 189); // east into checkpoint 1
        tooltip(4);
        assertEquals(2, map.currentMission);
        // off the road the jeep stops
        drive(map, '\0', m -> m.jeepStop);
        assertTrue(map.x_helic < 220);
        missAJeep(map);
        drive(map, '4', m -> m.y_helic <= 120); // north to the road of checkpoint 2
        drive(map, '6', m -> m.x_helic >= 527); // east into checkpoint 2
        tooltip(5);
        assertTrue(Phone.waitFor(StrikeDisplay.GS_LEVELSTORY, 15000));
        assertEquals(3, Globals.gCurrLevel);
        // A fresh SettingsRecord must read level 3 back from the store.
        assertEquals(3, new SettingsRecord().loadLevel());
    }

    /** A rocket aimed at a roaming jeep that drives off ends where it was aimed, with no error. */
    private static void missAJeep(GameMap map) throws Exception {
        // The first patrol jeep is halted 30 px east of the helicopter at its height, with life
        // 16.
        GameMap.MovedUnit jeep = (GameMap.MovedUnit) map.mJeepsPatrul.elementAt(0);
        jeep._speed = 0;
        jeep.x_bullet = map.x_helic + 30;
        jeep.y_bullet = map.y_helic;
        jeep.life = 16;
        // 7 selects the first rocket type, and only one such rocket is left, so firing must bring
        // its count to 0.
        Phone.press('7');
        map.mNumRockets1 = 1;
        // Standard output and error are captured together, so any message or stack trace printed
        // while the rocket flies fails the empty-output check. The finally block restores both
        // streams even if a step throws.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        PrintStream err = System.err;
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
        try {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            // The key is held directly rather than through Phone.press, so the jeep can move while
            // the rocket is in flight. The loop waits up to 2 s for mBulletCoor to hold the shot.
            display.keyPressed('5');
            long end = System.currentTimeMillis() + 2000;
            while (map.mBulletCoor.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(1);
            }
            jeep.y_bullet -= 100; // the jeep has driven off
            display.keyReleased('5');
            Thread.sleep(1500);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertEquals(0, map.mNumRockets1);
        assertEquals(16, jeep.life);
        assertTrue(map.mBulletCoor.isEmpty());
        assertEquals("", printed.toString());
        // With life 0 the jeep takes no further part in the drive.
        jeep.life = 0;
    }

    @Test
    public void levelThreeEndsWhenItsFiveTargetsAreDestroyed() throws Exception {
        // Level 3 opens with message 6. Destroying four of the five listed houses leaves the game
        // running 300 ms later, and only the fifth, index 23, ends the level.
        GameMap map = Phone.level(3);
        assertEquals(6, Globals.CurrentMessage);
        int[] targets = { 2, 3, 18, 19, 23 };
        for (int i = 0; i < 4; i++) {
            ((GameMap.UnitInfo) map.mHouse.elementAt(targets[i])).life = 0;
        }
        Thread.sleep(300);
        assertEquals(StrikeDisplay.GS_RUN, Phone.state());
        ((GameMap.UnitInfo) map.mHouse.elementAt(23)).life = 0;
        assertTrue(Phone.waitFor(StrikeDisplay.GS_LEVELSTORY, 15000));
        assertEquals(4, Globals.gCurrLevel);
    }

    @Test
    public void levelFourTargetsThenTheLeaderThenVictory() throws Exception {
        // Level 4 opens with message 7. All five targets bring tooltip 8 and mission 2.
        GameMap map = Phone.level(4);
        assertEquals(7, Globals.CurrentMessage);
        int[] targets = { 2, 6, 9, 29, 31 };
        for (int i = 0; i < 5; i++) {
            ((GameMap.UnitInfo) map.mHouse.elementAt(targets[i])).life = 0;
        }
        tooltip(8);
        assertEquals(2, map.currentMission);
        // The leader is the soldier at BinLadenIndex, starting at 560,70, and the game keeps
        // running until his life is 0.
        GameMap.MovedUnit leader = (GameMap.MovedUnit) map.mActiveSoldier.elementAt(map.BinLadenIndex);
        assertEquals(560, leader.x_bullet);
        assertEquals(70, leader.y_bullet);
        Thread.sleep(300);
        assertEquals(StrikeDisplay.GS_RUN, Phone.state());
        leader.life = 0;
        assertTrue(Phone.waitFor(StrikeDisplay.GS_WINLEVEL, 2000));
        assertEquals(5, Globals.gCurrLevel);
        Thread.sleep(500);
        assertEquals(StrikeDisplay.GS_WINLEVEL, Phone.state()); // "Победа!" stays until a key
        // The saved level stays 4 even though gCurrLevel is now 5.
        assertEquals(4, new SettingsRecord().loadLevel());
    }

    /**
     * Runs without the emulator. The jeep runs from fork 37 to fork 38 and is placed at its end
     * point 526,215, after setStartCoorMU. One movePatrulJeeps call must swap the two bases and
     * set y2 back to 385, the y of fork 37. The timeout fails the test if the call never returns.
     */
    @Test(timeout = 5000)
    public void roamingJeepTurnsBackAtTheDeadEndFork() {
        GameMap map = new GameMap(130, 130);
        map.init();
        GameMap.MovedUnit jeep = map.new MovedUnit();
        jeep.life = 16;
        jeep._speed = jeep.speed = 2;
        jeep._currBase = 37;
        jeep.curBase = 38; // fork 38 has no exit but the way back to 37
        jeep.x1 = 525;
        jeep.y1 = 385;
        jeep.x2 = 526;
        jeep.y2 = 215;
        map.setStartCoorMU(jeep);
        jeep.x_bullet = 526;
        jeep.y_bullet = 215;
        map.mJeepsPatrul.addElement(jeep);
        map.movePatrulJeeps();
        assertEquals(38, jeep._currBase);
        assertEquals(37, jeep.curBase);
        assertEquals(385, jeep.y2);
    }
}
