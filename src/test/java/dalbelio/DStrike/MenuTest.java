/*
 * Drives the main menu of the shared emulated phone with key presses and reads the display's
 * private fields by reflection. It covers sliding between items, pausing and resuming the game
 * loop, and opening the help, about and best-scores screens. Each test reaches or picks a menu
 * item through Phone and checks the game state or Globals, and PhoneTest's after-hook returns it
 * to the menu.
 */
package dalbelio.DStrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends PhoneTest {

    @Test
    public void menuSlidesBothWaysAndSkipsContinue() throws Exception {
        Phone.waitFor(StrikeDisplay.GS_MENU, 10000);
        // From item 1, a press of 6 gives item 2 and a press of 4 gives item 1 again. A second 4
        // wraps to 5 and skips item 0, and 6 from 5 wraps to 1 rather than 0.
        Phone.press('6');
        // The pause lets the game loop apply the move before mMenuCurrItem is read.
        Thread.sleep(500);
        assertEquals(2, Phone.menuItem());
        Phone.press('4');
        Thread.sleep(500);
        assertEquals(1, Phone.menuItem());
        Phone.press('4');
        Thread.sleep(500);
        assertEquals(5, Phone.menuItem());
        Phone.press('6');
        Thread.sleep(500);
        assertEquals(1, Phone.menuItem());
    }

    @Test
    public void pausedGameStopsItsLoopAndResumes() throws Exception {
        Phone.waitFor(StrikeDisplay.GS_MENU, 10000);
        DStrike.getInstance().pauseApp();
        Thread.sleep(300);
        // mAnimFlash is sampled 300 ms after the pause, and it must be unchanged 500 ms later.
        Object flash = Phone.get(Phone.game(), "mAnimFlash");
        Thread.sleep(500);
        assertEquals(flash, Phone.get(Phone.game(), "mAnimFlash"));
        DStrike.getInstance().startApp();
        Thread.sleep(500);
        // After startApp the counter must have grown past the sample.
        assertTrue(((Integer) Phone.get(Phone.game(), "mAnimFlash")).intValue() > ((Integer) flash).intValue());
    }

    @Test
    public void helpOpensAndReturns() throws Exception {
        Phone.pick(3);
        assertTrue(Phone.waitFor(StrikeDisplay.GS_HELP, 2000));
        assertTrue(Globals.gHelpMainText.indexOf("управление") >= 0);
        Phone.press('5');
        assertTrue(Phone.waitFor(StrikeDisplay.GS_MENU, 2000));
    }

    @Test
    public void aboutScrollsWithinItsBounds() throws Exception {
        Phone.pick(4);
        assertTrue(Phone.waitFor(StrikeDisplay.GS_ABOUT, 2000));
        // The about screen opens at its top bound of 3, so 2 leaves it there. Three presses of 8,
        // at 4 each, give 3 - 12 = -9, and one 2 gives -5.
        assertEquals(3, Globals.gHelpY);
        Phone.press('2');
        assertEquals(3, Globals.gHelpY);
        Phone.keys("888");
        assertEquals(-9, Globals.gHelpY);
        Phone.press('2');
        assertEquals(-5, Globals.gHelpY);
        Phone.press('#');
        assertTrue(Phone.waitFor(StrikeDisplay.GS_MENU, 2000));
    }

    @Test
    public void bestScoresShowNineDefaultEntries() throws Exception {
        Phone.pick(2);
        assertTrue(Phone.waitFor(StrikeDisplay.GS_HISCORES, 2000));
        SettingsRecord shown = (SettingsRecord) Phone.get(Phone.game(), "mRecord");
        assertEquals(9, shown.mUsersTable.length);
        for (int i = 0; i < 9; i++) {
            assertEquals("аноним", shown.mUsersTable[i]);
            assertEquals(0, shown.mScoresTable[i]);
        }
        Phone.press('5');
        assertTrue(Phone.waitFor(StrikeDisplay.GS_MENU, 2000));
    }
}
