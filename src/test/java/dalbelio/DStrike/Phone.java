package dalbelio.DStrike;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts DStrike in MicroEmulator's headless device (in-memory record stores) once per JVM and
 * presses keys the way the emulator hands them to the current screen.
 */
final class Phone {

    private static boolean started;

    private Phone() {
    }

    static synchronized void start() throws Exception {
        if (!started) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "130", "130",
                "dalbelio.DStrike.DStrike" });
            started = true;
        }
    }

    static StrikeDisplay game() {
        return StrikeDisplay.getInstance();
    }

    static int state() throws Exception {
        return ((Integer) get(game(), "mGameState")).intValue();
    }

    /** Waits until the game is in the given state; false after the time runs out. */
    static boolean waitFor(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** Presses and releases a key, then lets the game run a few frames. */
    static void press(int keyCode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(80);
        display.keyReleased(keyCode);
        Thread.sleep(250);
    }

    static void keys(String keyCodes) throws Exception {
        for (int i = 0; i < keyCodes.length(); i++) {
            press(keyCodes.charAt(i));
        }
    }

    /** Leaves whatever screen is shown for the menu, the way a player would. */
    static void toMenu() throws Exception {
        for (int i = 0; i < 40 && state() != StrikeDisplay.GS_MENU; i++) {
            int state = state();
            if (state == StrikeDisplay.GS_RUN || state == StrikeDisplay.GS_REQUEST) {
                press('*');
            } else if (state == StrikeDisplay.GS_HISCORES) {
                press('#');
            } else {
                press('5');
            }
        }
    }

    /** Waits for the menu, then slides to the item and picks it. */
    static void pick(int item) throws Exception {
        if (!waitFor(StrikeDisplay.GS_MENU, 10000)) {
            throw new IllegalStateException("not in the menu: " + state());
        }
        Thread.sleep(300);
        while (menuItem() != item) {
            press('6');
            Thread.sleep(500);
        }
        press('5');
    }

    /** From the menu: a new game, through the level story and tooltip, into play. */
    static GameMap newGame() throws Exception {
        pick(1);
        return play();
    }

    /** From the loading bar or the level story on: past the story and tooltip into play. */
    static GameMap play() throws Exception {
        waitFor(StrikeDisplay.GS_LEVELSTORY, 15000);
        while (state() != StrikeDisplay.GS_RUN) {
            press('5');
        }
        return game().mGameMap;
    }

    /** Plays a new game on to the given level with the cheat 1, 0, 1. */
    static GameMap level(int level) throws Exception {
        GameMap map = newGame();
        while (Globals.gCurrLevel < level) {
            keys("101");
            map = play();
        }
        return map;
    }

    static int menuItem() throws Exception {
        return ((Integer) get(game(), "mMenuCurrItem")).intValue();
    }

    /** What the screen shows now, as the phone paints it. */
    static Image screen() {
        Image shot = Image.createImage(130, 130);
        game().paint(shot.getGraphics());
        return shot;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
