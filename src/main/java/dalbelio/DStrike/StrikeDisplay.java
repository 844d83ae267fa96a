/*
 * Runs the whole game as one full-screen MIDP canvas driven by a state machine. A frame loop,
 * re-posted through Display.callSerially, calls tick to advance the current GS_ state and then
 * repaints. Painting renders that state into a 128x128 off-screen image. keyPressed maps raw key
 * codes to PM_ values in currKey and asks for transitions by writing mNextState; tick applies the
 * request through switchState, which frees the old state's images and loads the new one's. All
 * texts are read once from a resource into Globals and drawn with a 6-pixel bitmap font, while the
 * GameMap object owns the world during play and SettingsRecord holds saved progress and the score
 * table.
 */
package dalbelio.DStrike;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StrikeDisplay extends Canvas implements Runnable {
    /**
     * Counts GS_RUN ticks; when it passes 100 it resets and forces a garbage collection, so one
     * collection runs every 101 game ticks.
     */
    int iteration = 0;
    long _mStartTime;
	/**
	 * These values match the MIDP Canvas game-action constants, so the same names serve as raw key
	 * codes in the first switch of keyPressed and as getGameAction results in its fallback switch.
	 */
	public static final int UP = 1;
	public static final int DOWN = 6;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int FIRE = 8;
	/**
	 * Negative key codes of the soft keys as this canvas receives them; keyPressed also accepts
	 * '*' and '#' in place of the left and right soft keys.
	 */
	public static final int SOFT_L = -1;
	public static final int SOFT_R = -4;
    public static final int SOFT_C = -5;
    /**
     * True while a just-finished game's score qualifies for the table; set on entering GS_WINLEVEL
     * or GS_GAMEOVER, it enables name entry on the score screen and is cleared when that screen is
     * left or the menu opens.
     */
    private static boolean inputMode = false;
    /**
     * Name being typed into the score table; the constructor and every reset replace it with six
     * spaces, and inputCursorPos is kept between 0 and 5 to index it.
     */
    private static char[] nameChars = new char[Globals.gNameLength];
    private static boolean showCursor = false;
    /**
     * Letter currently offered by multi-tap entry, or the empty string when none is pending;
     * input_LastTime holds when it last changed, or -1 when nothing is pending.
     */
    private static String currentChar = "";
    private static long input_LastTime = -1;
    private static long intro_delay = 0;
    private static int inputCursorPos = 0;
    /**
     * Score of the last finished game, taken from getScore when the win or game-over screen opens.
     */
    private static int userScore = 0;
    /**
     * Row of the score table that received the new score, or -1 when there is none.
     */
    private static int currentIndex = -1;
    /**
     * Screen states; mGameState holds the current one and mNextState a requested one, which tick
     * applies through switchState.
     */
    public static final int GS_INIT = 0;
    public static final int GS_MENU = 1;
    public static final int GS_HELP = 2;
    public static final int GS_QUIT = 3;
    public static final int GS_HISCORES = 4;
    public static final int GS_SELLEVEL = 5;
    public static final int GS_LOADLEVEL = 6;
    public static final int GS_MAPSHOW = 7;
    public static final int GS_TOOLTIP = 8;
    public static final int GS_TOOLTIP_EXIT = 9;
    public static final int GS_RUN = 10;
    public static final int GS_GAMEOVER = 11;
    public static final int GS_GAMEWIN = 12;
    public static final int GS_GAMEOVER_EXIT = 13;
    public static final int GS_GAMEWIN_EXIT = 14;
    public static final int GS_ABOUT = 15;
    public static final int GS_INTRO = 16;
    public static final int GS_STATISTIC = 17;
    public static final int GS_MAPHELP = 18;
    public static final int GS_MAPSTATUS = 19;
    public static final int GS_LEVELSTORY = 20;
    public static final int GS_WINLEVEL = 21;
    public static final int GS_REQUEST = 22;
    /**
     * Logical keys that keyPressed stores in currKey; PM_STAY means no key.
     */
    public static final int PM_STAY = 0;
    public static final int PM_UP = 1;
    public static final int PM_RIGHT = 2;
    public static final int PM_DOWN = 3;
    public static final int PM_LEFT = 4;
    public static final int PM_SOFT1 = 5;
    public static final int PM_SOFT2 = 6;
    public static final int PM_FIRE = 7;
    public static final int PM_NUM1 = 8;
    public static final int PM_NUM3 = 9;
    public static final int PM_NUM7 = 10;
    public static final int PM_NUM9 = 11;
    public static final int PM_NUM0 = 12;
    public static final int TYPE_MENU_ITEM = 5;
    /**
     * Frame periods in milliseconds chosen by run for each state; states that run does not list
     * keep TM_RUN.
     */
    public static long TM_RUN = 50;
    public static final long TM_MENU = 30;
    public static final long TM_WIN = 200;
    public static final long TM_HELP = 50;
    public static final long TM_LOAD = 100;
    public static final long TM_END = 100;
    public static final long TM_INTRO = 50;
    public static final long TM_HISCORE = 50;
    public static final long TM_TOOLTIP = 30;
    long TIMER_RATE = -1;
    private long mStartTime = System.currentTimeMillis();
    /**
     * Non-null while the frame loop should keep re-posting itself; volatile so that a stop from
     * another thread is seen by the loop.
     */
    private volatile Thread animThread = null;
    private DStrike mMidlet;
    public GameMap mGameMap;
    private SettingsRecord mRecord;
    private static Runtime gRuntime = Runtime.getRuntime();
    private static Display gDisplay;
    /**
     * Logical key currently down, reset to PM_STAY on release and on every state switch; the play
     * tick reads it to keep firing while FIRE is held.
     */
    private int currKey;
    /**
     * keyHold counts ticks since the last press and lastKey is the key that the last tick saw;
     * both are updated at the end of tick.
     */
    private int keyHold;
    private int lastKey;
    private boolean keyPress;
    /**
     * Recent raw key codes, oldest first, never more than the cheat sequence is long.
     */
    private Vector mKeysBuffer;
    /**
     * Step of the staged level load; tick runs one step per frame and drawLoading shows progress
     * from it.
     */
    public int mLoadLevelStep = 0;
    private Image mImgJB = null;
    private Image mImgMCF = null;
    private int mAnimIntroCount = 0;
    private Image mImgArrows = null;
    private Image mImgMenuBG = null;
    private Image mImgHelpBG = null;
    private Image mImgEngFont = null;
    private int mAnimBoxCount = 0;
    private int mAnimFlash = 0;
    private boolean mIsMenuAnimFinish = false;
    /**
     * mMenuCurrItem is the item shown and mMenuNewItem the one being slid in; they differ only
     * during a slide, which mMenuSlideCount measures in pixels and mMenuSlideDir orients (PM_UP
     * for leftward selection, PM_RIGHT for rightward).
     */
    private int mMenuNewItem = 0;
    private int mMenuCurrItem = 0;
    private int mMenuSlideCount = 0;
    private int mMenuSlideDir = 0;
    public int mAnimCursorCount = 0;
    public int mMapFlashCount = 0;
    /**
     * Which of the three map screens is selected: 1 for the map, 2 for help, 3 for status.
     */
    public static int mMapCurrButton = 1;
    public static int SCREEN_W;
    public static int SCREEN_H;
    private Graphics gGBuf = null;
    private Image gIBuf = null;
    private String str = "";
    private int mGameState = GS_INIT;
    public int mNextState;
    /**
     * State chosen from the menu, or -1; the menu tick turns it into mNextState.
     */
    private int mMenuCall = -1;
    /**
     * 128x128 off-screen image that every frame is drawn into before paint copies it to the
     * screen.
     */
    Graphics grBuf;
    Image imgBuf;
    private int currInfoX;
    private int currAccountX;
    private Image mImgMain = null;
    private int flash = 0;
    /**
     * Parser state for readStrings: stage is the string group being filled and nextLength the
     * count already stored in it.
     */
    byte stage = 0;
    byte nextLength = 0;
    /**
     * frameCount counts game frames drawn; each second run copies it into fps and restarts the
     * count.
     */
    int frameCount = 0;
    int fps = 0;
    int step = 1;
    long fpsTime = System.currentTimeMillis();
    public static StrikeDisplay instance;

    /**
     * Lazily creates the one shared canvas; start runs this shared instance, so the canvas should
     * be obtained here rather than with new.
     */
    public static StrikeDisplay getInstance() {
        if (instance == null) {
            instance = new StrikeDisplay();
        }
        return instance;
    }
    /**
     * Reads /string.str byte by byte, building each line in the str field and storing complete
     * lines into Globals in a fixed order: gMenuItemsMax menu items, the main help text, four
     * level stories, nine tooltips, then the about text. Later lines stay in str, which is
     * returned. If the resource is missing or reading throws, the strings stored so far remain and
     * str is returned as it stands.
     */
    public String readStrings() {
try {
    InputStream is = this.getClass().getResourceAsStream("/string.str");
    if(is!=null) {
        DataInputStream dis = new DataInputStream(is);
        // Restart the group order at the menu items.
        stage = 0;
        nextLength = 0;
        int b;
        while ((b = dis.read()) != -1) {
            // A newline completes the current line for the group named by stage.
            if (b == 10) {
                switch (stage) {
                case 0:
                    if(nextLength<Globals.gMenuItemsMax) {
                        // Drops the last collected character, the byte just before the newline,
                        // such as the carriage return of a CR LF line end.
                        str = str.substring(0, str.length()-1);
                        Globals.gMenuItems[nextLength] = new String(str);
                        str = "";
                        nextLength++;
                    }
                    // After the last menu item, move on to the single help-text line.
                    if(nextLength==Globals.gMenuItemsMax) {
                        stage++;
                        nextLength = 0;
                    }
                    break;
                case 1:
                    str = str.substring(0, str.length()-1);
                    Globals.gHelpMainText = new String(str);
                    str = "";
                    stage++;
                    nextLength = 0;
                    break;
                // Stage 2 fills gMapHelpLevel, one story per level, drawn at index gCurrLevel-1.
                case 2:
                    if(nextLength<4) {
                        str = str.substring(0, str.length()-1);
                        Globals.gMapHelpLevel[nextLength] = new String(str);
                        str = "";
                        nextLength++;
                    }
                    if(nextLength==4) {
                        stage++;
                        nextLength = 0;
                    }
                    break;
                // Stage 3 fills gTooltip, drawn at index Globals.CurrentMessage on the tooltip and
                // map-help screens.
                case 3:
                    if(nextLength<9) {
                        str = str.substring(0, str.length()-1);
                        Globals.gTooltip[nextLength] =  new String(str);
                        str = "";
                        nextLength++;
                    }
                    if(nextLength==9) {
                        stage++;
                        nextLength = 0;
                    }
                    break;
                case 4:
                    str = str.substring(0, str.length()-1);
                    Globals.gAboutText = new String(str);
                    str = "";
                    stage++;
                    nextLength = 0;
                    break;
                // From stage 5 on, lines are no longer stored and simply accumulate in str.
                default:
                    break;
                }
            }
            // single-byte Cyrillic (0xC0..0xFF) mapped to Unicode
            if(b>=0xC0 && b<=0xFF) {
                // 0xC0 becomes 0x0410 and 0xFF becomes 0x044F, the range that charParse maps to
                // font glyphs.
                b += 0x0410 - 0xC0;
                str = str + (char)b;
                continue;
            }
            // Newline bytes are appended here too, so each stored string after the first begins
            // with the newline that ended the previous line; drawString has no glyph for it and
            // advances 4 pixels.
            str = str + (char)b;
        }
        dis.close();
    }
    return str;
} catch (Exception e) {
    return str;
}
}
    /**
     * Builds the canvas in full-screen mode and prepares the name buffer, key history and
     * off-screen image. It gets the Display of the MIDlet returned by DStrike.getInstance, which
     * run later uses to re-post itself, and it loads all texts before the first frame.
     */
    public StrikeDisplay() {

        this.setFullScreenMode(true);
        nameChars = new char[]{' ', ' ', ' ', ' ', ' ', ' '};
        mKeysBuffer = new Vector();
        imgBuf = Image.createImage(128, 128);
        grBuf = imgBuf.getGraphics();
        mMidlet = DStrike.getInstance();
        gDisplay = Display.getDisplay(mMidlet);
        readStrings();
    }

    /**
     * Reads one byte and returns its value as a digit, so '7' gives 7; on a read error it returns
     * 0, and at end of stream, where read gives -1, the result is -49.
     */
    private int readLength(DataInputStream dis) {
        try {
            return dis.read()-'0';
        } catch(Exception e) {}
        return 0;
    }

    /**
     * Same storing step as the counted groups in readStrings, for a group of length lines: it
     * stores str into lines at nextLength and, after the last line, advances stage and restarts
     * the count.
     */
    private void readTooltip(int length, String[] lines) {
        if(nextLength<length) {
            str = str.substring(0, str.length()-1);
            lines[nextLength] = new String(str);
            str = "";
            nextLength++;
        }
        if(nextLength==length) {
            stage++;
            nextLength = 0;
        }
    }

    /**
     * Starts a thread that runs one frame of the shared instance; run then keeps the loop going
     * through callSerially.
     */
    public synchronized void start() {
        animThread = new Thread( instance);
        animThread.start();
    }

    /**
     * Clearing the reference makes the frame in progress the last one, since run re-posts itself
     * only while animThread is set.
     */
    public synchronized void stop() {
        animThread = null;
    }

    /**
     * One frame: waits so that frames of the current state come no faster than its period, updates
     * the fps count, advances the game with tick, requests a repaint and re-posts itself.
     */
    public void run() {
        try {
            // Time since the previous frame finished; for the first frame it is measured from when
            // the canvas was built.
            long lastFrameDuration = (System.currentTimeMillis() - mStartTime);
            TIMER_RATE = TM_RUN;
            // frame delay depends on the current state
            switch(mGameState) {
            case GS_MENU:
                TIMER_RATE = TM_MENU;
                break;
            case GS_HELP:
            case GS_LEVELSTORY:
            case GS_MAPSHOW:
            case GS_ABOUT:
            case GS_MAPHELP:
            case GS_MAPSTATUS:
            case GS_GAMEOVER:
                TIMER_RATE = TM_HELP;
                break;
            case GS_HISCORES:
                TIMER_RATE = TM_HISCORE;
                break;
            case GS_LOADLEVEL:
                TIMER_RATE = TM_LOAD;
                break;
            case GS_TOOLTIP:
                TIMER_RATE = TM_TOOLTIP;
                break;
            case GS_RUN:
                TIMER_RATE = TM_RUN;
                break;
            case GS_INTRO:
                TIMER_RATE = TM_INTRO;
                break;
            case GS_REQUEST:
                TIMER_RATE = TM_TOOLTIP;
                break;
            }
            // Sleeps only for the rest of the period: with TM_MENU of 30 and 12 ms already gone it
            // sleeps 18 ms, and a frame already slower than its period runs at once.
            if(TIMER_RATE >-1) {
                if (lastFrameDuration < TIMER_RATE) {
                    Thread.sleep(TIMER_RATE - lastFrameDuration);
                }
            }

            // fps therefore holds the frames drawn in roughly the last second.
            if(System.currentTimeMillis()-fpsTime>1000) {
                fpsTime = System.currentTimeMillis();
                fps = frameCount;
                frameCount = 0;
            }
            tick();
            this.repaint();
            // Marks the end of this frame so the next one measures only the gap from here.
            mStartTime = System.currentTimeMillis();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // stop() ends the loop; start() begins a new one
        if (animThread != null) {
            // callSerially runs this object again on the event thread after pending repaints are
            // served, so each frame's paint completes before the next tick.
            gDisplay.callSerially( this);
        }
       }

    /**
     * Advances the current state by one step; each branch may set mNextState, and at the end a
     * changed mNextState goes through switchState. Requests written by keyPressed between ticks
     * are applied here too, and mNextState is then reset to the current state, so a request lives
     * for one tick only.
     */
    void tick() {
        switch (mGameState) {
        case GS_INIT:
            // initialize width and height of screen
            SCREEN_W = getWidth();
            SCREEN_H = getHeight();
            // On the first tick, once the size is known, show the intro.
            mNextState = GS_INTRO;
            break;
        case GS_MENU:
            // animations before you can select menu items
            mIsMenuAnimFinish = true;
            // Drives the blinking of the selected item in inner_paint.
            mAnimFlash++;
            if (mMenuNewItem != mMenuCurrItem) {
                // Slides 5 pixels per tick until a full menu width has passed, then the new item
                // becomes current; the slide lasts about gMenuW/5 ticks, and keyPressed ignores
                // menu keys meanwhile.
                mMenuSlideCount += 5;
                if (mMenuSlideCount >= Globals.gMenuW) {
                    mMenuCurrItem = mMenuNewItem;
					mMenuSlideCount = 0;
				}
			}

            if (mMenuCall != -1) {
                mNextState = mMenuCall;
			}
			break;
		case GS_HISCORES:
			// Blink counter for the name cursor.
			mAnimCursorCount++;
			if(input_LastTime != -1 && inputMode) {
				// Multi-tap commit: after Globals.inputDelay ms without a digit key, the pending
				// letter is fixed and the cursor moves on, never past the sixth character.
				if(System.currentTimeMillis()-input_LastTime>Globals.inputDelay) {
					nameChars[inputCursorPos] = currentChar.charAt(0);
					currentChar = "";
					input_LastTime = -1;
					if(inputCursorPos<5)
						inputCursorPos++;
				}
			}
            break;
		case GS_LOADLEVEL:
            // Frees memory between load steps before the map images are loaded.
            gRuntime.gc();
            gRuntime.gc();
            gRuntime.gc();
            gRuntime.gc();
            gRuntime.gc();
			// Runs one step per tick, so a level loads over eleven ticks (steps 0 to 10), about
			// 1.1 s at a TM_LOAD of 100 ms. Steps 2 to 7 do the work in order: create the map and
			// its first pictures, init, map data for gCurrLevel, more pictures, start the level,
			// helicopter pictures. The empty steps leave frames for the loading bar.
			switch(mLoadLevelStep) {
			case 0:
			case 1:
				break;
			case 2:
				if (mGameMap == null) {
					mGameMap = new GameMap(SCREEN_W, SCREEN_H);
				}
				mGameMap.loadPics(1);
				break;
			case 3:
				mGameMap.init();
				mGameMap.loadPics(2);
				break;
			case 4:
				mGameMap.loadMap(Globals.gCurrLevel);
				mGameMap.loadPics(3);
				break;
			case 5:
				mGameMap.loadPics(4);
				break;
			case 6:
				mGameMap.startLevel();
				break;
			case 7:
				mGameMap.loadHelicPics();
				break;
			case 8:
			case 9:
				break;
			// Step 10 and beyond hand over to the level story screen.
			default:
				mNextState = GS_LEVELSTORY;
				break;
			}
            mLoadLevelStep++;
            break;
        
        case GS_MAPSTATUS:
            // The map screens count ticks so that targets and boxes on the map blink by parity.
            mMapFlashCount++;
            break;
        case GS_MAPHELP:
            mMapFlashCount++;
            break;
        case GS_MAPSHOW:
            mMapFlashCount++;
			break;
		case GS_TOOLTIP:
			// On level 2, mission 1 the tooltip closes on its own.
			if(Globals.gCurrLevel==2 && mGameMap.currentMission==1)
				mNextState = GS_TOOLTIP_EXIT;			
			break;
		case GS_TOOLTIP_EXIT:
			// GS_TOOLTIP_EXIT lasts one tick and then play resumes; tooltips are shown over the
			// paused map.
			mNextState = GS_RUN;
			break;
		case GS_RUN:
			iteration++;
			if(iteration>100) {
				iteration = 0;			
				gRuntime.gc();
			}
			// FIRE fires on every tick while it is held; for both rocket types the key is cleared,
			// so one press fires once.
			if(currKey == PM_FIRE) {
	            mGameMap.fire();
	            if(mGameMap.mCurrGuns == GameMap.GUN_TYPE_ROCKET1 || mGameMap.mCurrGuns == GameMap.GUN_TYPE_ROCKET2)
					currKey=PM_STAY;
            }

            // Once the death animation has run past ten of its frames the game ends, except on
            // level 1 mission 4, where the mission number advances and the animation counter
            // restarts instead.
            if(mGameMap.mHelicDeadAnim > 10 * mGameMap.mHelicDeadOneFrame) {
	            if((mGameMap.currentMission==4) & (Globals.gCurrLevel==1)) {
		            mGameMap.currentMission++;
		            mGameMap.mHelicDeadAnim = 0;
	            }
	            else {
	            	mNextState = GS_GAMEOVER;
	            }
            }
            // When the level is finished (also forced by the cheat code), move to the next level
            // number and skip the mission check for this tick.
            if(mGameMap.mDrawMode==GameMap.DM_CHANGE_LEVEL) {
            	Globals.gCurrLevel++;
                mNextState = GS_WINLEVEL;
            	break;
            }
			// Results 1 to 5 show the tooltip message of the same number and 7 shows message 8;
			// any other result keeps the game running.
			switch(mGameMap.testChangeMission()) {
			case 1:
				Globals.CurrentMessage = 1;
				mNextState = GS_TOOLTIP;
				break;
			case 2:
				Globals.CurrentMessage = 2;
				mNextState = GS_TOOLTIP;
				break;
			case 3:
				Globals.CurrentMessage = 3;
				mNextState = GS_TOOLTIP;
				break;
			case 4:
				Globals.CurrentMessage = 4;
				mNextState = GS_TOOLTIP;
				break;
			case 5:
				Globals.CurrentMessage = 5;
				mNextState = GS_TOOLTIP;
				break;
			case 7:
				Globals.CurrentMessage = 8;
				mNextState = GS_TOOLTIP;
				break;
			}

			break;
		case GS_INTRO:
			mAnimIntroCount++;
			// Leaves the intro 6 s after it was entered; inner_paint switches pictures at 4 s.
			if(System.currentTimeMillis()-intro_delay>6000)
				mNextState = GS_MENU;
			break;
		case GS_WINLEVEL:
			// After finishing levels 1 to 4, gCurrLevel is 2 to 5. Up to 4 the score is passed to
			// saveLevel and the next level loads at once; at 5 the victory screen stays until a
			// key is pressed.
			if (Globals.gCurrLevel<=4) {
                mRecord.saveLevel(getScore());
                mNextState = GS_LOADLEVEL;
			}
            break;
        }

        // Once a tick has passed since the press and the key is up, lastKey drops to PM_STAY;
        // otherwise lastKey follows currKey and the hold count grows.
        if (keyHold > 0 && !keyPress) {
            lastKey = PM_STAY;
        } else {
            lastKey = currKey;
            keyHold++;
        }

        if (mGameState != mNextState) {
            switchState(mNextState);
        }
        mNextState = mGameState;
    }

    /**
     * Moves to state in two phases. First it undoes the current state, dropping its images, saving
     * records and freeing map pictures; then it prepares the new state with its images, records
     * and scores, and only then sets mGameState. Keys are cleared first so the press that caused
     * the switch does not act again in the new state.
     */
    private void switchState(int state) {
        lastKey = PM_STAY;
        currKey = PM_STAY;
        keyPress = false;
        gRuntime.gc();

        // initialization for exit from current state
        switch (mGameState) {
        case GS_INIT:

            break;
        case GS_MENU:
            // Leaving the menu clears its pending choice and saves any settings loaded for it.
            mMenuCall = -1;
            gRuntime.gc();
            mImgMenuBG = null;
            mImgEngFont = null;
            mImgArrows = null;
			if(mRecord!=null) {
	            mRecord.saveRec();           
				mRecord = null;
			}
            gRuntime.gc();
            break;
        case GS_RUN:
            // The map screens, tooltips and the quit request return to play, so the map pictures
            // are kept for them. Any other exit from play frees them, and a later level load
            // rebuilds them.
            if(state!=GS_MAPSHOW && state!=GS_TOOLTIP && state!=GS_REQUEST) {
                gRuntime.gc();
                mGameMap.killPics();
                mGameMap.clearVectors();
                gRuntime.gc();
            }
            break;
        case GS_INTRO:
            gRuntime.gc();
			// Intro pictures are needed only once.
			mImgJB = null;
			mImgMCF = null;
            gRuntime.gc();
            break;
        case GS_LOADLEVEL:
        case GS_MAPSHOW:
        case GS_MAPHELP:
        case GS_MAPSTATUS:
        case GS_HELP:
        case GS_STATISTIC:
        case GS_WINLEVEL:
        case GS_TOOLTIP:
            // Text screens share the help background and font, which each entry loads again.
            mImgHelpBG = null;
            mImgEngFont = null;
            gRuntime.gc();
            break;
        case GS_HISCORES:
            mImgHelpBG = null;
            mImgEngFont = null;
            break;
        case GS_GAMEOVER:
            gRuntime.gc();
            gRuntime.gc();
            mImgHelpBG = null;
            mImgEngFont = null;
            break;
        case GS_LEVELSTORY:
            mImgHelpBG = null;
            mImgEngFont = null;
            mImgArrows = null;
            break;
        }
		
        gRuntime.gc();
        // initialization for entering new state
        switch (state) {
        case GS_INIT:
            break;

        case GS_MENU: // no item is selected
            mMenuCall = -1;
            inputMode = false; // a record not taken on its own screen is not taken from the menu
            mAnimFlash = 0;
            mMenuNewItem = mMenuCurrItem;
            mIsMenuAnimFinish = false;
            gRuntime.gc();

            mImgMenuBG = Globals.loadImg("/f.png");
            mImgEngFont = Globals.loadImg("/q.png");
            // Each menu entry reads the settings afresh; leaving the menu saves and drops them.
            mRecord = new SettingsRecord();
            if(mRecord!=null) {
            	mRecord.loadRec();
            }
            // With a saved level the menu opens on item 0 (continue), otherwise on item 1 (new
            // game), and item 0 is then skipped while browsing.
            if(mRecord.loadLevel()>0) {
            	mMenuCurrItem = 0;
	            mMenuNewItem = 0;
            } else {
            	mMenuCurrItem = 1;
	            mMenuNewItem = 1;
            }
            gRuntime.gc();
            break;
        case GS_HELP:
        case GS_ABOUT:
        case GS_MAPHELP:
        case GS_REQUEST:
        case GS_MAPSHOW:
        case GS_LEVELSTORY:
        case GS_TOOLTIP:
            // Scrolling text starts at y 3, and the map screens start with the map button
            // selected.
            Globals.gHelpY = 3;
            mImgHelpBG = Globals.loadImg("/x.png");
            mImgEngFont = Globals.loadImg("/q.png");
            mMapCurrButton = 1;
            break;
        case GS_QUIT:
            // Ends the MIDlet.
            mMidlet.notifyDestroyed();
            break;
        case GS_HISCORES:
            mImgHelpBG = Globals.loadImg("/x.png");
            mImgEngFont = Globals.loadImg("/q.png");
            mRecord = new SettingsRecord();
			 if(mRecord!=null) mRecord.loadRec();
			// In input mode the new score is inserted into the nine-entry table, sorted high to
			// low, with an empty name that the player then types.
			currentIndex = -1;
			if(inputMode) {
				// Scans from the last entry upward for the first score above the new one, and the
				// new score goes just below it. With scores 900, 800, ..., 100 and a new score of
				// 450, the scan stops at index 4 (500), so the score goes to index 5.
				for(int i=8; i>=0; i--) {
					if(currentIndex == -1) {
						if(mRecord.mScoresTable[i] > userScore) {
							currentIndex = i+1;
							break;
						}
					}
				}
				// No entry is higher, so the score goes to the top of the table.
				if(currentIndex == -1) {
					if(mRecord.mScoresTable[0] <= userScore)
						currentIndex = 0;
				}
				
				if(currentIndex != -1) {
					// Moves the entries from the insertion point down by one, dropping the one at
					// index 8.
					for(int i=7;i>=currentIndex; i--) {
						mRecord.mUsersTable[i+1] = mRecord.mUsersTable[i];
						mRecord.mScoresTable[i+1] = mRecord.mScoresTable[i];
					}
					mRecord.mScoresTable[currentIndex] = userScore;
					mRecord.mUsersTable[currentIndex] = "";
				}
			}
            break;
        case GS_LOADLEVEL:
            mImgEngFont = Globals.loadImg("/q.png");
            mLoadLevelStep = 0;
            break;
        case GS_INTRO:
            gRuntime.gc();            
			mImgJB = Globals.loadImg("/jb.png");
			mImgMCF = Globals.loadImg("/mcf.png");
			intro_delay = System.currentTimeMillis();
            gRuntime.gc();
            break;
        case GS_WINLEVEL:
            gRuntime.gc();
            mImgHelpBG = Globals.loadImg("/x.png");
            mImgEngFont = Globals.loadImg("/q.png");
            // A score above the ninth table entry earns a place and turns on name entry.
            userScore = getScore();
            mRecord = new SettingsRecord();
            if(mRecord!=null) mRecord.loadRec();
			// test for new record
			if(userScore>mRecord.mScoresTable[8]) {
				inputMode = true;
			} else inputMode = false;
            gRuntime.gc();
            break;
        case GS_GAMEOVER:
            gRuntime.gc();
            mImgHelpBG = Globals.loadImg("/x.png");
            mImgEngFont = Globals.loadImg("/q.png");
            String[] s = new String[1];
			 userScore = getScore();
            mRecord = new SettingsRecord();
            if(mRecord!=null) mRecord.loadRec();
			// '|' starts a new line in drawString.
			s[0] = "   Игра закончена"+"|||"+"      очки : "+ userScore+"| ";
			if(userScore>mRecord.mScoresTable[8]) {
				s[0] += "   Новый рекорд ";
				inputMode = true;
			} else {
				s[0] += "    Нет рекорда ";
				inputMode = false;
			}
            // The game-over screen draws this message from ToolTipMessages.
            Globals.ToolTipMessages = s;
            Globals.CurrentMessage = 0;
            mAnimCursorCount = 0;
            gRuntime.gc();
            break;
        case GS_MAPSTATUS:
            mImgHelpBG = Globals.loadImg("/x.png");
            mImgEngFont = Globals.loadImg("/q.png");
            // Objective flags for the status screen: -3 marks the current mission's objective, -1
            // a finished one and -2 one still ahead; getStatisticsItemsValue turns them into
            // words. Missions other than 1 to 3 keep the flags from before.
            switch(mGameMap.currentMission) {
            case 1:
                Globals.gParamsArray[0] = -3;
                Globals.gParamsArray[1] = -2;
                Globals.gParamsArray[2] = -2;
                break;
            case 2:
                Globals.gParamsArray[0] = -1;
                Globals.gParamsArray[1] = -3;
                Globals.gParamsArray[2] = -2;
                break;
            case 3:
                Globals.gParamsArray[0] = -1;
                Globals.gParamsArray[1] = -1;
                Globals.gParamsArray[2] = -3;
                break;
            default:
                break;
            }
            // The rest are counters and supplies, shown as three-digit numbers; the five building
            // kinds are summed as in getScore.
            Globals.gParamsArray[3] = mGameMap.numKilledTerror;
			Globals.gParamsArray[4] = mGameMap.numKilledJeep;
			Globals.gParamsArray[5] = mGameMap.numKilledHouse+mGameMap.numKilledBarak+mGameMap.numKilledBunker+mGameMap.numKilledDzot+mGameMap.numKilledTower;
            Globals.gParamsArray[6] = mGameMap.helicLife;
            Globals.gParamsArray[7] = mGameMap.helicFuel;
            Globals.gParamsArray[8] = mGameMap.mNumBullets;
            Globals.gParamsArray[9] = mGameMap.mNumRockets1;
            Globals.gParamsArray[10] = mGameMap.mNumRockets2;
			break;
        }
        // The new state becomes current only after its resources are ready.
        mGameState = state;
    }

    /**
     * Clears a 130x130 area to black and copies the 128x128 frame drawn by inner_paint to (1,1),
     * leaving a one-pixel black border; these sizes do not depend on the real screen size.
     */
    public void paint(Graphics g) {
        g.setColor(0x000000);
        g.setClip(0, 0, 130, 130);
        g.fillRect(0, 0, 130, 130);
        inner_paint(grBuf);

        g.drawImage(imgBuf, 1, 1, 0);
    }

    /**
     * Draws the current state into g, the off-screen buffer. Any exception while drawing is
     * swallowed, so a missing image or an unset map leaves that frame partly drawn instead of
     * stopping the loop.
     */
    protected void inner_paint(Graphics g) {
        int cW;
        int nW;
        g.setClip(0, 0, 128, 128);
        try {
		switch (mGameState) {
        case GS_MENU:
            g.drawImage(mImgMenuBG, 0, 0, Globals.GALIGN);
            // Until the first menu tick only the background shows.
            if (mIsMenuAnimFinish) {
                if (mMenuNewItem != mMenuCurrItem) {
                    String cstr = Globals.gMenuItems[mMenuCurrItem];
                    String nstr = Globals.gMenuItems[mMenuNewItem];
                    cW = cstr.length()*6;
                    nW = nstr.length()*6;
                    // PM_UP is used for leftward selection: the current item moves right while the
                    // new one enters from the left, and PM_RIGHT does the opposite. Text takes 6
                    // pixels per character and is centred in gMenuW, so a 5-letter item (30 px)
                    // starts (gMenuW-30)/2 after gMenuX.
                    if (mMenuSlideDir == PM_UP) {
                        drawString(g, cstr, Globals.gMenuX +(Globals.gMenuW-cW)/2 + mMenuSlideCount, Globals.gMenuY);
                        drawString(g, nstr,  Globals.gMenuX -(Globals.gMenuW-nW)/2 -nW + mMenuSlideCount, Globals.gMenuY);
                    } else if (mMenuSlideDir == PM_RIGHT) {
                        drawString(g, cstr, Globals.gMenuX +(Globals.gMenuW-cW)/2 - mMenuSlideCount, Globals.gMenuY);
                        drawString(g, nstr,  Globals.gMenuX +Globals.gMenuW+(Globals.gMenuW-nW)/2 - mMenuSlideCount, Globals.gMenuY);
                    }

                    // Redraws the background to the left and right of the menu window to hide text
                    // that has slid out of it.
                    g.setClip(0, Globals.gMenuY, Globals.gMenuX, Globals.gMenuH);
                    g.drawImage(mImgMenuBG, 0, 0, Globals.GALIGN);
                    g.setClip(Globals.gMenuX +Globals.gMenuW, Globals.gMenuY, (SCREEN_W - Globals.gMenuW) /2, Globals.gMenuH);
                    g.drawImage(mImgMenuBG, 0, 0, Globals.GALIGN);
                } else {
                    // The item is drawn for the first half of each gMenuFlashInTicks cycle except
                    // its first tick, which makes it blink.
                    if (mAnimFlash % Globals.gMenuFlashInTicks > 0 && mAnimFlash % Globals.gMenuFlashInTicks < Globals.gMenuFlashInTicks / 2) {
                        String str = Globals.gMenuItems[mMenuCurrItem];
                        cW = str.length()*6;
                        drawString(g, str, Globals.gMenuX +(Globals.gMenuW-cW)/2 + mMenuSlideCount,Globals.gMenuY);
                    }
                }
            }
			break;

        case GS_HELP:
            drawRandomBg(g, 125, 125);
            drawString(g, Globals.gHelpMainText, 3, 3);
            drawHelpBg(g, false);
            break;
        case GS_HISCORES:
            drawRandomBg(g, 125, 125);
            drawString(g, "лучшие результаты", 10, 10);
            drawHelpBg(g, false);
            // Rows are 7 pixels apart from y 25; the row being filled shows the typed name and the
            // new score instead of the stored entry.
            if(mRecord!=null)
                for(int i = 0; i<Globals.MAX_USER; i++) {
                    if(i!=currentIndex) {
                        if(mRecord.mUsersTable[i].length()>Globals.gNameLength)
                            mRecord.mUsersTable[i] = mRecord.mUsersTable[i].substring(0,Globals.gNameLength);
                        drawString(g, (i+1)+". "+mRecord.mUsersTable[i], 15, 25+i*7);
                        drawString(g, ""+mRecord.mScoresTable[i], 80, 25+i*7);
                    } else {
                        drawString(g, (i+1)+". "+new String(nameChars), 15, 25+i*7);
                        if(currentChar!="")
                            currentChar = String.valueOf(currentChar.charAt(0));
                        drawString(g, ""+userScore, 80, 25+i*7);
                    }
                }
            // The cursor is a 6x2 bar under the character at inputCursorPos, visible 3 ticks out
            // of every 8.
            if(mAnimCursorCount % 8 > 0 && mAnimCursorCount % 8 < 4) {
                if(inputMode)
                    if(currentIndex != -1) {
                        g.setClip(0,0,SCREEN_W,SCREEN_H);
                        g.setColor(Globals.cursorColor);
                        g.fillRect(30+6*inputCursorPos,23+(currentIndex+1)*7, 6, 2);
                    }
            }
            break;
        case GS_LOADLEVEL:
            drawRandomBg(g, 125, 125);
            drawHelpBg(g, false);
            g.setClip(0,0,128, 128);
            drawLoading(g);
            gRuntime.gc();
            break;
        case GS_MAPSHOW: {
            drawHelpBg(g, true);
            g.setColor(232, 183, 112);
            g.fillRect(2,2,124, 114);
            // Minimap at 2 pixels per cell, shifted by (-5,-8), leaving out the last 8 rows of the
            // map.
            int x = -5, y=-8;
            for(int i=0; i<mGameMap.map_height_in_cell-8;i++)
                for(int j=0;j<mGameMap.map_width_in_cell; j++) {
                    int layer0 = mGameMap.mapTiles[i*mGameMap.map_width_in_cell+j];
                    // Tile codes 1 to 13 plot a 1-pixel dark dot and 14 to 26 a 2x2 green square;
                    // other codes are not drawn.
                    if(layer0>0&&layer0<=13) {
                        g.setColor(0x73501B);
                        g.fillRect(x+j*2, y+i*2, 1, 1);
                    }
                    if(layer0>13&&layer0<=26) {
                        g.setColor(0x70830C);
                        g.fillRect(x+j*2, y+i*2, 2, 2);
                    }

                }
            // Index into level4targets, advanced each time a unit matches it.
            byte trg = 0;
            for(int i=0; i<mGameMap.mHouse.size(); i++) {
            	boolean isTarg = false;
            	GameMap.UnitInfo u = (GameMap.UnitInfo)mGameMap.mHouse.elementAt(i);
            	// Jeeps are left off the map. Mission targets are marked isTarg and skipped on odd
            	// flash counts so that they blink; on levels 3 and 4 this happens only while they
            	// still stand.
            	if(u.type!=GameMap.CODE_JEEP) {
					if(mGameMap.currentMission==3 && Globals.gCurrLevel==1 && u.type==GameMap.CODE_BARAK) {
						isTarg=true;
            		    if(u.type==GameMap.CODE_BARAK && mMapFlashCount%2!=0) continue;
					}
					// On level 4 mission 1 the targets are the units whose positions in mHouse are
					// listed in level4targets, matched in order, up to ten.
					if(mGameMap.currentMission==1 && Globals.gCurrLevel==4 && i==mGameMap.level4targets[trg] && trg<10) {
		            	isTarg=true;
		            	trg++;
            		    if(mMapFlashCount%2!=0 && u.life>0) continue;
					}
					if(mGameMap.currentMission==1 && Globals.gCurrLevel==3 && u.type==GameMap.CODE_BARAK) {
						isTarg=true;
            		    if(u.type==GameMap.CODE_BARAK && u.life>0 && mMapFlashCount%2!=0) continue;
					}
            	
					// Units whose marker would fall below y 114 are not drawn, which keeps the
					// bottom panel clear.
					int yyy = y+2*u.y/mGameMap.height_cell+3;

                    if(yyy <=114) {
	                    g.setColor(0);
    	                g.fillRect(x+2*u.x/mGameMap.width_cell+3, y+2*u.y/mGameMap.height_cell+3, 4, 4);
    	                // Each marker is a 4x4 yellow square over a black one offset by (3,1);
    	                // destroyed targets are red.
    	                if(isTarg && u.life<=0) g.setColor(255, 0, 0);
    	                else g.setColor(255, 255, 0);
        	            g.fillRect(x+2*u.x/mGameMap.width_cell, y+2*u.y/mGameMap.height_cell+2, 4, 4);
                    }
                }
            }
            
            // Helicopter marker: a circle at its cell position plus an 8-pixel heading line.
            int x0 = 3+mGameMap.x_helic/mGameMap.width_cell*2-8;
            int y0 = 3+mGameMap.y_helic/mGameMap.height_cell*2-8;
            g.setColor(0xFFFFFF);
			g.drawArc(x0 -3, y0 - 3, 6, 6, 0, 360);
            // The y component reads the table two entries before mCurrRect, with -1 and -2 both
            // wrapping to 6. Entries become pixels as 8*v/1000, so an entry of 1000 gives 8.
            int prevRect = mGameMap.mCurrRect-2;
            if(prevRect<0) prevRect = 6;
            int x1 = 8*mGameMap.sinusTableH[mGameMap.mCurrRect]/1000;
            int y1 = 8*mGameMap.sinusTableH[prevRect]/1000*-1;
            g.setColor(0xFFFFFF);
            g.drawLine(x0, y0, x0+x1, y0-y1);
            // On level 1 mission 2, when boxes are visible, their positions blink on even flash
            // counts.
            if(mGameMap.currentMission==2 && Globals.gCurrLevel==1 && mMapFlashCount%2==0) {
            	if(mGameMap.mVisibleBox) {
            		g.setColor(0);
			        for(int i = 0; i<mGameMap.mAmmoAndFuel.size(); i++) {
			        	GameMap.Unit el = (GameMap.Unit)mGameMap.mAmmoAndFuel.elementAt(i);
			        	if(el.Type==GameMap.CODE_BOX) {
			            	g.fillRect(x+2*el.x/mGameMap.width_cell, y+2*el.y/mGameMap.height_cell, 2, 2);
			    		}
			        }
            		
            	}
            	
            	
            }
            break;
        }
        case GS_MAPHELP:
            drawRandomBg(g, 125, 125);
            drawString(g, Globals.gTooltip[Globals.CurrentMessage], 3, 3);
            drawHelpBg(g, true);
            break;
        case GS_TOOLTIP:
        case GS_TOOLTIP_EXIT:
        case GS_RUN:
            	// Counted for the fps figure.
            	frameCount++;
            mGameMap.draw(g);
            // Tooltips are drawn over the frozen map. Otherwise ai advances the game world once
            // per painted frame, so game logic runs here as well as in tick, and it pauses while a
            // tooltip shows.
            if(mGameState == GS_TOOLTIP || mGameState == GS_TOOLTIP_EXIT) {
                drawRandomBg(g, 125, 125);
                drawString(g, Globals.gTooltip[Globals.CurrentMessage], 3, 3);
                drawHelpBg(g, false);
            }
            else
            mGameMap.ai();
            break;
        case GS_GAMEOVER: {
            g.setClip(0,0,SCREEN_W,SCREEN_H);
            drawRandomBg(g, 125, 125);
            drawString(g, Globals.ToolTipMessages[0], 10, 50);
            drawHelpBg(g, false);
            break;
        }
        case GS_ABOUT:
            drawRandomBg(g, 125, 125);
			drawString(g, Globals.gAboutText, 3, Globals.gHelpY);
			drawHelpBg(g, false);
			break;
        case GS_INTRO:
			// Intro timeline from intro_delay: the first picture for 4 s, then the second centred
			// on white until 6 s, when tick opens the menu.
			if(System.currentTimeMillis()-intro_delay<4000) {
				g.drawImage(mImgMCF, 0, 0, Globals.GALIGN);
			} else if(System.currentTimeMillis()-intro_delay<6000) {
				g.setColor(0xFFFFFF);
				g.setClip(0,0,SCREEN_W,SCREEN_H);
				g.fillRect(0, 0, SCREEN_W, SCREEN_H);
				int x = (SCREEN_W-mImgJB.getWidth())/2;
				int y = (SCREEN_H-mImgJB.getHeight())/2;
				g.drawImage(mImgJB, x, y, Globals.GALIGN);
			}
            break;
        case GS_MAPSTATUS: {
            drawHelpBg(g, true);
            g.setColor(232, 183, 112);
            g.fillRect(2,2,124, 114);
            drawString(g,"         состояние  ", 3,3);
            // Values are drawn at x 90, and their labels from gStatItemsText at x 3.
            drawString(g, getStatisticsItemsValue(Globals.gParamsArray), 90, 5);
            drawString(g, Globals.gStatItemsText, 3, 5);
            break;
        }
        case GS_LEVELSTORY: {
            drawRandomBg(g, 125, 125);
            // gCurrLevel counts from 1, so the story for level 1 is entry 0.
            drawString(g, Globals.gMapHelpLevel[Globals.gCurrLevel-1], Globals.gHelpX, Globals.gHelpY);
            drawHelpBg(g, false);
            break;
        }
        case GS_WINLEVEL:
            // Only the final win has a screen of its own; after other levels tick loads the next
            // level straight away.
            if(Globals.gCurrLevel==5) {
            	g.setClip(0,0,SCREEN_W,SCREEN_H);
	            drawRandomBg(g, 125, 125);
	            drawString(g, "Победа!", 40, 50);
	            drawHelpBg(g, false);
            }
            break;
		case GS_REQUEST:
			g.setClip(0,0,SCREEN_W,SCREEN_H);
			// A taller background than on other screens; the left label stands for SOFT1, which
			// goes to the menu, and the right one for SOFT2, which returns to play.
			drawRandomBg(g, 125, 157);
			drawString(g, "Хотите выйти?", 24, 70);
			drawString(g, "ДА", 4, SCREEN_H-8);
			drawString(g, "НЕТ", 108, SCREEN_H-8);
			drawHelpBg(g, false);
			break;
        }
		} catch(Exception e) {}
        g.setClip(0, 0, 50, 65);
        g.setColor(0x000000);
        gRuntime.gc();
    }

		
    /**********************************************************************/
    /***                          CONTROL SYSTEM                        ***/
    /**********************************************************************/
    public void keyPressed(int keyCode) {
        /// handle cheat codes
        Integer key = new Integer(keyCode);
        // Handles a key in three steps: it keeps a short history for the cheat code, maps the code
        // to a logical key in currKey, then acts on it for the current state, mostly by setting
        // mNextState for tick to apply.
        mKeysBuffer.addElement(key);
        // Keeps only the last gCheatNextLevel.length codes, removing the oldest first.
        if (mKeysBuffer.size() > Globals.gCheatNextLevel.length) {
            mKeysBuffer.removeElementAt(0);
        }
        // Entering the full sequence during play finishes the level on the next tick.
        if (mGameState == GS_RUN) {
            if (checkCheatCode(key, Globals.gCheatNextLevel)) {
            	mGameMap.mDrawMode = GameMap.DM_CHANGE_LEVEL;
            }
        }
		
        switch(keyCode) {
            case SOFT_L:
            case '*':
                currKey = PM_SOFT1;
                keyPress = true; 
				break;
            case SOFT_R:
            case '#':
                currKey = PM_SOFT2;
                keyPress = true;
				break;
            case SOFT_C:
            case FIRE:
            case '5':
				// && binds tighter than ||, so outside name entry on the score screen any of these
				// keys fires, but during it only the FIRE code does, which leaves '5' for letters.
				if(inputMode && keyCode==FIRE || !inputMode || mGameState != GS_HISCORES) {
					currKey = PM_FIRE;
    	            keyPress = true;
    	        }
				break;
            case UP:
            case '2':
                currKey = PM_UP;
                keyPress = true;
                break;
            case LEFT:
            case '4':
                currKey = PM_LEFT;
                keyPress = true;
                break;
            case RIGHT:
            case '6':
                currKey = PM_RIGHT;
                keyPress = true;
                break;
            case DOWN:
            case '8':
                currKey = PM_DOWN;
                keyPress = true;
                break;
            case ('0'):
                currKey = PM_NUM0; 
				keyPress = true; 
				break;
            case ('1'):
                currKey = PM_NUM1; 
				keyPress = true; 
				break;
            case ('3'):
                currKey = PM_NUM3; 
				keyPress = true; 
				break;
            case ('7'):
                currKey = PM_NUM7; 
				keyPress = true; 
				break;
            case ('9'):
                currKey = PM_NUM9; 
				keyPress = true; 
				break;
            default:
                // Keys not matched above fall back to the device's game action, and an unmapped
                // key clears currKey.
                switch (getGameAction(keyCode)) {
                    case UP:
                        currKey = PM_UP;
                        keyPress = true;
						break;
                    case LEFT:
                        currKey = PM_LEFT;
                        keyPress = true;
                        break;
                    case RIGHT:
                        currKey = PM_RIGHT;
                        keyPress = true;
                        break;
                    case DOWN:
                        currKey = PM_DOWN;
                        keyPress = true;
                        break;
                    case FIRE:
                        currKey = PM_FIRE;
                        keyPress = true;
                        break;

                    default:
                        currKey = PM_STAY;
                        keyPress = false;
                        break;
                }
                break;
        }

        // A new press restarts hold counting in tick.
        if (keyPress) {
            keyHold = 0;
        }
        // process menu actions
        if (mGameState == GS_MENU) {
            // Menu keys are ignored until the first menu tick and during a slide.
            if (!mIsMenuAnimFinish || mMenuCurrItem != mMenuNewItem) {
                return;
            }
            switch (currKey) {
            case PM_RIGHT: // select next item
                mMenuNewItem = mMenuCurrItem + 1;
                mMenuSlideDir = PM_RIGHT;
                // Wrapping past the last item returns to item 0 when a level is saved, else to
                // item 1.
                if (mMenuNewItem > Globals.gMenuItemsMax-1)
                	{
                	if(mRecord.loadLevel()>0)
                        mMenuNewItem = 0;
                    else
                    	mMenuNewItem = 1;
                	}
                break;
            case PM_LEFT: // select prev item
                mMenuNewItem = mMenuCurrItem - 1;
                mMenuSlideDir = PM_UP;
                // Going before the first usable item (0 with a save, 1 without) wraps to the last
                // item.
                if ((mMenuNewItem < 1 && mRecord.loadLevel()==0)
				|| (mMenuNewItem < 0 && mRecord.loadLevel()>0))
                	mMenuNewItem = Globals.gMenuItemsMax-1;
                else
				 mMenuNewItem = mMenuCurrItem - 1;
				break;
            case PM_FIRE: // call menu option
                switch (mMenuCurrItem) {
                case 0: // continue game
                	// Continue: loads the saved level, keeps or makes the map, starts the score
                	// from the saved total and zeroes the kill counts, since getScore adds these
                	// counts to tscores.
                	Globals.gCurrLevel = mRecord.loadLevel();
                    if (mGameMap == null) {
                        mGameMap = new GameMap(SCREEN_W, SCREEN_H);
                    }
                    mGameMap.tscores = mRecord.savedScore;
                    mMenuCall = GS_LOADLEVEL;
                    mGameMap.numKilledTerror=0;
					mGameMap.numKilledJeep=0;
					mGameMap.numKilledHouse=0;
					mGameMap.numKilledBunker=0;
					mGameMap.numKilledBarak=0;
					mGameMap.numKilledDzot=0;
					mGameMap.numKilledTower=0;

                    break;
                case 1: // new game
                	Globals.gCurrLevel = 1;
                	mGameMap = null; // loading makes a new map, without the last game's score and kills
                	mRecord.saveLevel(0);
                	mMenuCall = GS_LOADLEVEL;
                    break;
                case 2: // bestScores
                	mMenuCall = GS_HISCORES;
                    break;
                case 3: // details
                	mMenuCall = GS_HELP;
                    break;
                case 4: // about
                	mMenuCall = GS_ABOUT;
                    break;
                case 5: // exit
                	mMenuCall = GS_QUIT;
                    break;
                default:
                    break;
                }
            default:
                break;
            }
        } else if(mGameState == GS_LEVELSTORY) {
			switch (currKey) {
			case PM_UP:
				// Scrolls the text 4 pixels per press; starting from y 3, it stays between -161
				// and 3.
				if(Globals.gHelpY <= 0) Globals.gHelpY += 4;
				break;
			case PM_DOWN:
				if(Globals.gHelpY > -160) Globals.gHelpY -= 4;
				break;
			case PM_SOFT1:
			case PM_SOFT2:
			case PM_FIRE:
				mNextState = GS_TOOLTIP;			
				break;
			default:
				break;
			}            
		} else if(mGameState == GS_MAPHELP) {
			switch (currKey) {
			// Left and right cycle through the three map screens (map, help, status), and any soft
			// key or FIRE resumes play.
			case PM_RIGHT:
				mMapCurrButton = 3;
                mNextState = GS_MAPSTATUS;			
				break;
			case PM_LEFT:
				mMapCurrButton = 1;
                mNextState = GS_MAPSHOW;			
				break;
			case PM_SOFT1:
			case PM_SOFT2:
			case PM_FIRE:
                mNextState = GS_RUN;			
				break;
			default:
				break;
			}			
		}else if(mGameState == GS_MAPSTATUS) {
			switch (currKey) {
			case PM_RIGHT:
				mMapCurrButton = 1;
                mNextState = GS_MAPSHOW;			
				break;
			case PM_LEFT:
				mMapCurrButton = 2;
                mNextState = GS_MAPHELP;			
				break;
			case PM_SOFT1:
			case PM_SOFT2:
			case PM_FIRE:
                mNextState = GS_RUN;			
				break;
			default:
				break;
			}			
        } else if (mGameState == GS_MAPSHOW) {
			switch (currKey) {
			case PM_RIGHT:
				mMapCurrButton = 2;
                mNextState = GS_MAPHELP;			
				break;
			case PM_LEFT:
				mMapCurrButton = 3;
                mNextState = GS_MAPSTATUS;			
				break;
			case PM_SOFT1:
			case PM_SOFT2:
			case PM_FIRE:
                mNextState = GS_RUN;			
				break;
			default:
				break;
			}
		} else if(mGameState == GS_TOOLTIP) {
			switch (currKey) {
			case PM_FIRE:
				mNextState = GS_TOOLTIP_EXIT;			
				break;
			default:
				break;
			}
        }
		else if(mGameState == GS_WINLEVEL) {
			// Any key leaves the win or game-over screen: to the score table when the score earned
			// a place, otherwise to the menu.
			if(inputMode) {
			mNextState = GS_HISCORES;			
			}
			else mNextState = GS_MENU;
		}
		else if(mGameState == GS_GAMEOVER) {
			if(inputMode) mNextState = GS_HISCORES;			
			else mNextState = GS_MENU;
		}
		else if(mGameState == GS_REQUEST) {
			switch (currKey) {
			case PM_SOFT1:
				mNextState = GS_MENU;			
				break;
			case PM_SOFT2:
				mNextState = GS_RUN;			
				break;
			default:
				break;
			}			
			
		}
        else if (mGameState == GS_RUN) { // rotate helic
            switch (currKey) {
            case PM_UP: // speed up
            	// Speed ranges from -2 to 3; UP always flags a move, while DOWN does so only when
            	// pressed at the lower limit.
            	mGameMap.needMoveHelic = 1;
            	mGameMap.helicSpeed++;
            	if(mGameMap.helicSpeed>3) mGameMap.helicSpeed=3;
				break;
            case PM_DOWN: // slow down
            	mGameMap.helicSpeed--;
            	if(mGameMap.helicSpeed<-2) {
            		mGameMap.needMoveHelic = 1;
            		mGameMap.helicSpeed=-2;            		
	            }
				break;
            case PM_LEFT: // rotate helic left
                mGameMap.rotLeft();
                break;
            case PM_RIGHT: // rotate helic right  
                mGameMap.rotRight();
				break;
            case PM_NUM1:
            	mGameMap.mCurrGuns=GameMap.GUN_TYPE_BULLETS;
            	break;
            case PM_NUM3:
            	// sm_guns cycles 0, 1, 2, 3, 0.
            	mGameMap.sm_guns++;
            	if(mGameMap.sm_guns>3) mGameMap.sm_guns=0;
            	break;
            case PM_NUM7:
            	mGameMap.mCurrGuns=GameMap.GUN_TYPE_ROCKET1;
            	break;
            case PM_NUM9:
            	mGameMap.mCurrGuns=GameMap.GUN_TYPE_ROCKET2;
            	break;
            // SOFT2 opens the map screens and SOFT1 the quit request; switchState keeps the map
            // pictures for both.
            case PM_SOFT2:
                mNextState = GS_MAPSHOW;			
				break;
            case PM_SOFT1:
				mNextState = GS_REQUEST;			
				break;
            default: // nothing is pressed
                break;
            }
        }
         else if (mGameState == GS_HELP) { // return back to menu
            switch (currKey) {
            case PM_SOFT1:
            case PM_SOFT2:
            case PM_FIRE:
                mNextState = GS_MENU;
            default:
                break;
            }
        } 
		else if(mGameState == GS_ABOUT) {
			switch (currKey) {
			case PM_UP:
				if(Globals.gHelpY <= 0) Globals.gHelpY += 4;
				break;
			case PM_DOWN:
				if(Globals.gHelpY > -160) Globals.gHelpY -= 4;
				break;
            case PM_SOFT1:
            case PM_SOFT2:
            case PM_FIRE:
                mNextState = GS_MENU;
            default:
                break;
            }
        } else if (mGameState == GS_HISCORES) {
			switch (currKey) {
            case PM_SOFT1:
            case PM_SOFT2:
            case PM_FIRE:
				mNextState = GS_MENU;	
				// Leaving during name entry stores the name typed so far in the inserted row and
				// saves the table.
				if(inputMode){
					mRecord.mUsersTable[currentIndex] = new String(nameChars);
                    nameChars = new char[]{' ', ' ', ' ', ' ', ' ', ' '};
					if(mRecord!=null) mRecord.saveRec();
					mRecord = null;
				}
				inputMode = false;
				inputCursorPos = 0;
			default:
				break;
			}
			// multi-tap name entry on the digit keys
			if(keyCode>='0'&&keyCode<='9' && inputMode) {
				// Multi-tap: a first press offers the first letter of Globals.keys[digit], and
				// pressing the same digit again steps to the next letter, wrapping after the last.
				// A different digit fixes the pending letter, moves the cursor and starts with the
				// new key's first letter; tick fixes a letter after inputDelay without presses.
				input_LastTime = System.currentTimeMillis();
				if(currentChar == "") {
					currentChar = String.valueOf(Globals.keys[keyCode-'0'].charAt(0));
					nameChars[inputCursorPos] = currentChar.charAt(0);
				} else {
					int letterIndex = Globals.keys[keyCode-'0'].indexOf(currentChar);
					int strLength = Globals.keys[keyCode-'0'].length();
					if(letterIndex != -1) {
						// With four letters on a key, a pending fourth letter (index 3) goes back
						// to index 0.
						currentChar = String.valueOf(Globals.keys[keyCode-'0'].charAt(Math.abs((letterIndex+1)%strLength)));
						nameChars[inputCursorPos] = currentChar.charAt(0);
					} else {
						nameChars[inputCursorPos] = currentChar.charAt(0);
						if(inputCursorPos<5)
							inputCursorPos++;				
						currentChar = String.valueOf(Globals.keys[keyCode-'0'].charAt(0));				
					}
				}	
			} else if(currKey==PM_RIGHT && inputMode){
				// Right and left move the cursor within the six characters.
				if(inputCursorPos<5)
					inputCursorPos++;
			} else if(currKey==PM_LEFT && inputMode){
				if(inputCursorPos>=1)
					inputCursorPos--;
			} else if(keyCode==SOFT_R) {
				// When input mode is off, SOFT_R repeats the call with '#', which maps to PM_SOFT2
				// like SOFT_R; since '#' is not SOFT_R, the repeat goes only one level deep.
				if(inputMode){
					inputMode=false;
					mRecord.mScoresTable[currentIndex] = userScore;
					mRecord.mUsersTable[currentIndex] = new String(nameChars);
					mRecord.saveRec();
					inputMode = false;
                    nameChars = new char[]{' ', ' ', ' ', ' ', ' ', ' '};
					userScore=-1;
					currentIndex = -1;
				} else keyPressed('#');
			}
		}
		else if(mGameState == GS_MAPSTATUS) {
			switch (currKey) {
             default:
                break;
			}		
		}
		else if(mGameState == GS_MAPHELP) {
			switch (currKey) {
             default:
                break;
			}
		}
     
    }

    /**
     * Any release clears the key, even if another key is still held, so held-key actions stop and
     * tick drops lastKey to PM_STAY.
     */
    public void keyReleased(int keyCode) {
        keyPress = false;
        currKey = PM_STAY;
    }

    /**
     * Compares the key history with the cheat sequence, starting from the oldest entry. It returns
     * true only when the history is as long as the sequence and every code matches, and then
     * clears the history so that the sequence must be entered again.
     */
    private boolean checkCheatCode(Integer key, byte[] cheatCode) {
        int i;
        for (i = 0; i < mKeysBuffer.size(); ++i) {
            key = (Integer) mKeysBuffer.elementAt(i);
            if (key.intValue() != cheatCode[i]) {
                break;
            }
        }
        if (i == cheatCode.length) {
            mKeysBuffer.removeAllElements();
            return true;
        }
        else return false;
    }
	/**
	 * Score is 10 per terrorist, 30 per jeep and 60 per building of any of the five kinds, plus
	 * tscores. For 3 terrorists, 1 jeep, 2 buildings and a tscores of 100: 30+30+120+100 = 280.
	 */
	private int getScore() {
		int res =0;
		res += mGameMap.numKilledTerror*10;
		res += mGameMap.numKilledJeep*30;
		res += ((mGameMap.numKilledHouse+mGameMap.numKilledBarak+mGameMap.numKilledBunker+mGameMap.numKilledDzot+mGameMap.numKilledTower)*60);
		res += mGameMap.tscores;
		
		return res;
	}
    /**********************************************************************/
    /***                          DRAW SYSTEM                           ***/
    /**********************************************************************/
    private void drawHelpBg(Graphics g, boolean fl) {
        // Draws the two-tone frame around the 128x128 screen. With fl set it also draws the bottom
        // panel image at y 116 and leaves the frame open at the bottom so the panel shows.
        g.setClip(0,0,SCREEN_W,SCREEN_H);
        if(fl) {
	        g.drawImage(mImgHelpBG, 0, 116, Globals.GALIGN);
        }

        g.setColor(143, 141, 95);
        g.drawLine(0, 0, 126, 0);
        g.drawLine(0, 0, 0, 127);
        g.drawLine(126, 0, 126, 126);
        if(!fl) g.drawLine(0, 126, 126, 126);
        g.setColor(88, 88, 33);
        g.drawLine(1, 1, 125, 1);
        g.drawLine(1, 1, 1, 127);
        g.drawLine(127, 0, 127, 127);
        if(!fl) g.drawLine(1, 127, 127, 127);
    }
    public void drawString(Graphics g, String str, int x, int y) 
{

        if ( str == null || str == "" ) return;
int tmp;
    int xPos = x;
        for (int i = 0; i < str.length(); ++i) {
        	if(str.charAt(i)== '|') {
                    xPos = x;
                    y += 7;
			} else {
	            tmp = charParse(str.charAt(i));
		        if(tmp!=-1) {
			        // Clips to one glyph cell and shifts the font strip left by code*6 so that
			        // only that glyph shows; the digit '1' (code 33) drawn at x 3 places the strip
			        // at 3-198.
			        g.setClip(xPos, y, 6, 6);
				        g.drawImage(mImgEngFont, xPos-tmp*6, y, Globals.GALIGN);
					xPos += 6;
					// Glyphs 4, 25 and 27 get 2 extra pixels of spacing.
					if(tmp==4 || tmp==25 || tmp==27 ) xPos+=2;	
				} else {
					xPos += 4;
				}
                    if(xPos >= 122) {
                        xPos = x;
                        y += 7;
                    }
				}
        }
     }

/**
 * Maps a character to its glyph index in the font strip, or to -1 when it has none. Upper and
 * lower case Cyrillic share indices 0 to 31, digits take 32 to 41 ('7' gives 39), and the listed
 * punctuation takes 42 to 54.
 */
private int charParse (int tmp)
{
	int code;
	 if (tmp >= 1040 && tmp <= 1071) // rus upper case
     code =  tmp-1040;
    else if (tmp >= 1072 && tmp <= 1103) // rus lower case
        code = tmp-1072;
    else if (tmp >= 48 && tmp <= 57) // numbers
        code = tmp - 48 + 32;
    else if(tmp == 43)  code = 42;
		else if(tmp == 45)  code = 43;
		else if(tmp == 34)  code = 44;
		else if(tmp == 61)  code = 45;
		else if(tmp == 47) code = 46;
		else if(tmp == 46) code = 47;
		else if(tmp == 44) code = 48;
		else if(tmp == 58) code = 49;
		else if(tmp == 59) code = 50;
		else if(tmp == 63) code = 51;
		else if(tmp == 33) code = 52;
		else if(tmp == 42) code = 53;
		else if(tmp == 35) code = 54;
		else // character not in the font
			code = -1;
return code;
}

    /**
     * Fills a W x H panel at (2,2) with the base colour from gHelpNewlookBgColor and lays 50
     * streaks over it. Each streak is shifted from that colour toward less red and green and more
     * blue, and its colour, place and size are taken from Globals.rndFromRange.
     */
    protected void drawRandomBg(Graphics g, int W, int H) {
        g.setClip(0,0,SCREEN_W,SCREEN_H);
        g.setColor(Globals.gHelpNewlookBgColor[0], Globals.gHelpNewlookBgColor[1], Globals.gHelpNewlookBgColor[2]);
        g.fillRect(2, 2, W, H);
        for (int i = 0; i < 50; ++i) {
            g.setColor(Globals.gHelpNewlookBgColor[0]-10-Globals.rndFromRange(15),Globals.gHelpNewlookBgColor[1]-10-Globals.rndFromRange(15), Globals.gHelpNewlookBgColor[2]+Globals.rndFromRange(10));
            g.fillRect(3+Globals.rndFromRange(W-30-5), 3+Globals.rndFromRange(H-2), Globals.rndFromRange(30)+5, Globals.rndFromRange(2));
        }
    }

    /**
     * Loading screen: the level number text and a bar of up to ten 5x10 blocks, 7 pixels apart,
     * one block per load step taken.
     */
    protected void drawLoading(Graphics g) {
        drawString(g, "   загрузка  "+Globals.gCurrLevel+"  уровня", 3, 49);
        g.setClip(0,0,SCREEN_W,SCREEN_H);
        g.setColor(0);
        g.drawRect(25, 64, 80, 13);
		for(int i=0; i<mLoadLevelStep && i<10; i++)
        g.fillRect(28+i*7, 66, 5, 10);
    }

    /**
     * Fills the '-' placeholders of Globals.statisticSeparators, in order, with the entries of
     * values. -1 gives "Yes", -2 gives "no" and -3 gives "now"; any other number is padded to
     * three digits, so 7 gives "007". values needs at least as many entries as there are
     * placeholders.
     */
    private String getStatisticsItemsValue(int[] values) {
        int index = 0;
        int valueIndex = 0;
        String str;
		String res = Globals.statisticSeparators;
        // Each pass replaces the first remaining '-', so index stays 0 and the loop ends once none
        // are left, as long as no replacement itself contains '-'.
        while (res.indexOf('-', index) != -1) {
            if (values[valueIndex] == -1)
                res = res.substring(0, res.indexOf('-', index)) + "Yes" +
                        res.substring(res.indexOf('-', index) + 1);
            else if (values[valueIndex] == -2)
                res = res.substring(0, res.indexOf('-', index)) + "no" +
                        res.substring(res.indexOf('-', index) + 1);
			else if (values[valueIndex] == -3)
                res = res.substring(0, res.indexOf('-', index)) + "now" +
                        res.substring(res.indexOf('-', index) + 1);
			else {
                str = Integer.toString(values[valueIndex]);
                while (str.length() < 3) str = "0" + str;
                res = res.substring(0, res.indexOf('-', index)) + "" + str +
                        res.substring(res.indexOf('-', index) + 1);
            }
            valueIndex++;
        }
        return res;
    }
}
