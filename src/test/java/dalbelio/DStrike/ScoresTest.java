package dalbelio.DStrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game over, the best-scores table with name entry, and Continue. */
public class ScoresTest extends PhoneTest {

    /** Shot down on level 1, as the bullets that hit it leave it. */
    private static void shotDown(GameMap map) throws Exception {
        map.helicLife = 0;
        map.mDrawMode = 3;
        assertTrue(Phone.waitFor(StrikeDisplay.GS_GAMEOVER, 10000));
    }

    /** Sets the scores in the table the menu holds; leaving the menu saves it. */
    private static void scores(int first, int step) throws Exception {
        Phone.waitFor(StrikeDisplay.GS_MENU, 10000);
        SettingsRecord table = (SettingsRecord) Phone.get(Phone.game(), "mRecord");
        for (int i = 0; i < 9; i++) {
            table.mScoresTable[i] = first - step * i;
        }
    }

    private static SettingsRecord saved() {
        SettingsRecord record = new SettingsRecord();
        record.loadRec();
        return record;
    }

    @Test
    public void gameOverWithARecordTakesTheNameByMultiTap() throws Exception {
        scores(90, 10);
        GameMap map = Phone.newGame();
        map.numKilledTerror = 7;
        shotDown(map);
        String shown = Globals.ToolTipMessages[0];
        assertTrue(shown.indexOf("Игра закончена") >= 0);
        assertTrue(shown.indexOf("очки : 70") >= 0);
        assertTrue(shown.indexOf("Новый рекорд") >= 0);
        Phone.press('5');
        assertEquals(StrikeDisplay.GS_HISCORES, Phone.state());
        Phone.keys("22"); // б
        Thread.sleep(1500); // the pause moves the cursor on
        Phone.keys("266"); // а, then another key moves on: с
        Phone.press('#');
        assertEquals(StrikeDisplay.GS_MENU, Phone.state());
        SettingsRecord table = saved();
        assertEquals("бас   ", table.mUsersTable[2]); // 90, 80, then 70 takes the third place
        assertEquals(70, table.mScoresTable[2]);
        assertEquals(70, table.mScoresTable[3]); // the old 70 and those below move down
        assertEquals(20, table.mScoresTable[8]);
    }

    @Test
    public void gameOverWithoutARecordReturnsToTheMenu() throws Exception {
        scores(10000, 0);
        Phone.newGame().numKilledJeep = 3; // a game left with points
        Phone.toMenu();
        GameMap map = Phone.newGame();
        shotDown(map);
        assertTrue(Globals.ToolTipMessages[0].indexOf("очки : 0|") >= 0); // a new game starts at 0
        assertTrue(Globals.ToolTipMessages[0].indexOf("Нет рекорда") >= 0);
        Phone.press('5');
        assertEquals(StrikeDisplay.GS_MENU, Phone.state());
    }

    @Test
    public void continueResumesTheSavedLevelWithItsScore() throws Exception {
        GameMap map = Phone.newGame();
        map.numKilledJeep = 2;
        Phone.keys("101");
        Phone.play();
        Phone.toMenu();
        assertEquals(0, Phone.menuItem()); // "continue" is offered first
        map.tscores = 0;
        Phone.pick(0);
        Phone.play();
        assertEquals(2, Globals.gCurrLevel);
        assertEquals(70, Phone.game().mGameMap.map_width_in_cell);
        assertEquals(60, Phone.game().mGameMap.tscores);
    }

    @Test
    public void bestScoresFromTheMenuAfterAWonLevelTakeNoName() throws Exception {
        GameMap map = Phone.newGame();
        map.numKilledJeep = 2;
        Phone.keys("101"); // the won level is a record, but its screen moves straight on
        Phone.play();
        Phone.toMenu();
        Phone.pick(2);
        assertEquals(StrikeDisplay.GS_HISCORES, Phone.state());
        assertEquals(Boolean.FALSE, Phone.get(Phone.game(), "inputMode"));
    }

    @Test
    public void aSavedLevelOfOneReadsBackAsNone() throws Exception {
        Globals.gCurrLevel = 1;
        new SettingsRecord().saveLevel(40);
        SettingsRecord record = new SettingsRecord();
        assertEquals(0, record.loadLevel());
        assertEquals(40, record.savedScore);
        Globals.gCurrLevel = 3;
        record.saveLevel(50);
        assertEquals(3, record.loadLevel());
        assertEquals(50, record.savedScore);
    }
}
