package dalbelio.DStrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The start from DStrike, then the exit, which ends this phone's MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void introLeadsToTheMenu() throws Exception {
        assertTrue(Phone.waitFor(StrikeDisplay.GS_INTRO, 3000));
        Thread.sleep(500);
        assertEquals(0x282828, Phone.pixel(Phone.screen(), 60, 60)); // mcf.png
        Thread.sleep(4000);
        assertEquals(0xFFFFFF, Phone.pixel(Phone.screen(), 5, 5)); // white behind jb.png
        assertTrue(Phone.waitFor(StrikeDisplay.GS_MENU, 4000));
        assertEquals("новая игра", Globals.gMenuItems[1].trim());
        assertEquals(1, Phone.menuItem()); // no saved level: "continue" is not offered
    }

    @Test
    public void menuExitEndsTheMidlet() throws Exception {
        Phone.waitFor(StrikeDisplay.GS_MENU, 10000);
        assertSame(DStrike.getInstance(), MIDletBridge.getCurrentMIDlet());
        Phone.press('4'); // from "new game" the menu wraps to "exit"
        Thread.sleep(500);
        Phone.press('5');
        Thread.sleep(1000);
        assertNotSame(DStrike.getInstance(), MIDletBridge.getCurrentMIDlet());
    }
}
