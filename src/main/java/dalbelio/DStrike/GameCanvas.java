/*
 * Runs a game as a numbered state machine on a Canvas. run() sleeps to pace the frame for the
 * current state, calls updateState, requests a repaint, then queues itself again through
 * Display.callSerially for as long as thread is set. updateState runs the logic of the current
 * state and, when nextState differs, setState first releases what the old state held and then
 * loads what the new one needs. keyPressed turns key codes into pendingKey codes and requests
 * states; paint draws the current state into a 128x128 off-screen buffer through drawScreen and
 * copies it out. Texts come from /string.str, read once by the constructor.
 */
package dalbelio.DStrike;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * start() hands the static instance to the thread, not this, so the canvas has to be created
 * through getInstance before start is called.
 */
public final class GameCanvas extends Canvas implements Runnable {

	private DStrike midlet;
	
	/**
	 * Counts frames in state 10; reaching 101 triggers a garbage collection and resets it, so a
	 * collection happens every 101 game frames.
	 */
	int					gcCounter 				= 0;
	/**
	 * Set on game over (state 11) or level victory (state 21) when the score beats the ninth table
	 * score; it decides whether those states lead to name entry and whether state 4 accepts
	 * letters.
	 */
	private static boolean 				isNewRecord 			= false;
	/**
	 * Six-cell name typed in state 4; it is reset to six spaces once the name is stored.
	 */
	private static char 				nameChars[]				= new char[6];
	/**
	 * Letter currently cycling under multi-tap name entry, or empty when none is waiting.
	 */
	private static String 				lastLetter 				= "";
	/**
	 * Time of the last digit press in name entry, or -1 when no letter waits to be committed.
	 */
	private static long 				letterTime 				= -1;
	/**
	 * Time state 16 was entered; drawScreen shows one image for the first 4000 ms and another
	 * until 6000 ms, and updateState leaves after SPLASH_DURATION.
	 */
	private static long 				splashStart 			= 0;
	/**
	 * Cursor into nameChars; every change keeps it within 0..5.
	 */
	private static int 					position 				= 0;
	/**
	 * Score computed on game over or victory; state 4 writes it into the table and draws it on the
	 * edited row.
	 */
	private static int 					score 					= 0;
	/**
	 * Table row 0..8 holding the new score while a name is entered in state 4, or -1 when the
	 * score did not enter the table.
	 */
	private static int						newRecordSlot 			= -1;
	
	public GameScene			game;

	/**
	 * Default frame period in ms; run() uses it for any state that does not pick its own period.
	 */
	public static long frameDelay = 50;
	/** Frame period for sleep in update loop. -1 disables real-time loop.*/
	long sleepTime = -1;
	/** Time of the last (i.e. current) frame update.*/
	private long lastFrameTime = System.currentTimeMillis();
	/**
	 * Non-null while the frame chain should continue; volatile so the check at the end of run()
	 * sees the null written by stop().
	 */
	private volatile Thread thread = null;
	/**
	 * Opened on entering states 1, 4, 11 and 21 and set to null after saving when the menu is left
	 * or a name is stored, so code using it only runs in states that opened it.
	 */
	private RecordStorage highScores;
	private static Runtime runtime = Runtime.getRuntime();

	private static Display 	display;
	// Key processing
	private int pendingKey;
	/**
	 * Reset to 0 by each press that sets keyHeld and advanced by updateState while the key stays
	 * held.
	 */
	private int keyRepeat;
	private boolean keyHeld;
	/**
	 * Most recent key codes, oldest first, capped at the length of the cheat sequence that
	 * matchesCheat compares them with.
	 */
	private Vector keyHistory;

	/**
	 * Step of the staged level load in state 6; drawLoading draws one bar segment per completed
	 * step, up to 10.
	 */
	public int loadStep = 0;
		
	private static final long SPLASH_DURATION = 6000L;

	private Image splashImage = null;
	private Image mcfImage = null;
	private int splashTicks = 0;
	/**
	 * Menu background, loaded on entering state 1 and dropped on leaving it; drawScreen also uses
	 * it to cover the sliding text.
	 */
	private Image background = null;
	/**
	 * Loaded by setState for the states that draw it and set to null when they are left; drawFrame
	 * with panel set needs it present.
	 */
	private Image panelImage = null;
	/**
	 * Font strip of 6 px glyphs side by side; drawText shows one glyph by clipping a 6x6 window
	 * and shifting the strip left by index * 6.
	 */
	private Image fontImage = null;

	/**
	 * Menu frame counter; drawScreen uses it to blink the selected item.
	 */
	private int tick = 0;
	/**
	 * Becomes true at the first update of state 1; menu keys are ignored until then.
	 */
	private boolean animating = false;
	/**
	 * Item being slid to; it differs from currentIndex only while a slide runs, and updateState
	 * makes them equal when the slide ends.
	 */
	private int targetIndex = 0;
	private int currentIndex = 0;
	private int slideOffset = 0;
	/**
	 * 1 for a slide to the previous item (left key), 2 for the next item (right key).
	 */
	private int slideDirection = 0;

	/**
	 * Frame count in state 4, used for the name cursor blink.
	 */
	public int blinkTick = 0;
	/**
	 * Frame count in states 7, 18 and 19; on odd values the map skips flashing markers.
	 */
	public int animTick	= 0;
	/**
	 * Read from the canvas in state 0 and used for clips and centring.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public Graphics g = null;
	/**
	 * Every state draws into this 128x128 image through g, and paint copies it to the screen.
	 */
	public Image buffer = null;

	/**
	 * Holds the line being read in loadStrings and, after all texts are filled, whatever follows
	 * them.
	 */
	private String str = "";
	/**
	 * Active state number; only setState changes it.
	 */
	private int currentState = 0;
	
	/**
	 * State requested for the next change. updateState applies it and then resets it to
	 * currentState, so a request made by keyPressed takes effect at the next frame.
	 */
	public int nextState;
	/**
	 * Menu choice made by keyPressed, copied into nextState by the next menu update, or -1 when
	 * none.
	 */
	private int pendingState = -1;

	/**
	 * Position of loadStrings: the group of texts being filled (0 menu items, 1 help, 2 stories, 3
	 * tooltips, 4 about) and the line within it.
	 */
	byte section = 0;
	byte lineIndex = 0;

	/**
	 * Counts painted game frames; run() resets it once more than a second has passed.
	 */
	int fps = 0;
	long lastTime = System.currentTimeMillis();

	public static GameCanvas instance;

	/**
	 * Creates the canvas on the first call and returns that same object afterwards.
	 */
	public static GameCanvas getInstance() {
		if (instance == null) {
			instance = new GameCanvas();
		}
		return instance;
	}

	/**
	 * Reads the resource byte by byte. A newline byte (10) ends a line, and the byte before it is
	 * dropped by substring(0, length - 1), which suits CR LF line ends. The newline byte itself is
	 * then appended, so each stored text after the first begins with it, and drawText renders that
	 * as a 4 px gap. If the resource is missing or a read throws, the remaining texts keep their
	 * previous values and the accumulated text is returned.
	 */
	private String loadStrings () {

		try {
			InputStream in = null;
			String path = "/string.str";
			if ((in = getClass().getResourceAsStream(path)) != null) {
				DataInputStream dis = new DataInputStream(in);
				int character;
				// Filling always starts at the menu items, whatever earlier reads left in these
				// fields.
				section = 0;
				lineIndex = 0;

				// Lines fill these fields in order: menuItemCount menu items, the help text, 4
				// level stories, 9 tooltips and aboutText. Text after that only builds up in str, which is
				// returned.
				while ((character = dis.read()) != -1) {

					if (character == 10) {
					
						switch (section) {
						
							case 0:
								if (lineIndex < GameUtil.menuItemCount) {
								str = str.substring(0, str.length() - 1);
								GameUtil.menuItems[lineIndex] = new String(str);
								str = ""; lineIndex++;
								}
								// Checked outside the guard so the group advances right after its
								// last line is stored.
								if (lineIndex == GameUtil.menuItemCount) {
									section++;
									lineIndex = 0;
								}
								break;

							case 1:
								str = str.substring(0, str.length() - 1);
								GameUtil.helpText = new String(str);
								str = ""; section++;
								lineIndex = 0;
								break;

							case 2:
								if (lineIndex < 4) {
								str = str.substring(0, str.length() - 1);
								GameUtil.levelStories[lineIndex] = new String(str);
								str = ""; lineIndex++;
								}
								if (lineIndex == 4) {
									section++;
									lineIndex = 0;
								}
								break;

							case 3:
								if (lineIndex < 9) {
								str = str.substring(0, str.length() - 1);
								GameUtil.tooltips[lineIndex] = new String(str);
								str = ""; lineIndex++;
								}
								if (lineIndex == 9) {
									section++;
									lineIndex = 0;
								}
								break;

							case 4:
								str = str.substring(0, str.length() - 1);
								GameUtil.aboutText = new String(str);
								str = ""; section++;
								lineIndex = 0;
								break;

						}

					}

					// single-byte Cyrillic (192..255) shifted to the Unicode Cyrillic block
					if (character >= 192 && character <= 255) {
						// For example, byte 192 becomes 1040 and byte 255 becomes 1103, exactly
						// the range charToGlyph maps to letter glyphs.
						character += 848;
						str += (char) character;
						continue;
					}
					str += (char) character;

				}
				dis.close();

			}

		} catch (Exception exception) {
        }
		return str;
	}

	/**
	 * DStrike.getInstance() has to return the running MIDlet here, since the Display used by run()
	 * comes from it; the texts are loaded before any frame is drawn.
	 */
	public GameCanvas() {

		nameChars = new char[]{ ' ', ' ', ' ', ' ', ' ', ' ' };
		keyHistory = new Vector();

		// The drawing surface is fixed at 128x128 whatever the screen size read later in state 0.
		buffer = Image.createImage(128, 128);
		g = buffer.getGraphics();

		midlet = DStrike.getInstance();
		display = Display.getDisplay(midlet);

		loadStrings();

	}

	/**
	 * The thread runs a single frame; that frame chains the following ones through callSerially.
	 */
	public final synchronized void start() {
		thread = new Thread(instance);
		thread.start();
	}

	/**
	 * After this, the frame in progress queues nothing more, so the chain ends.
	 */
	public final synchronized void stop() {
		thread = null;
	}

	public final void run() {
		try {
			long startTime, elapsed;

			// elapsed is the time since the previous frame ended; the sleep only tops it up to
			// sleepTime, so a frame that already took longer is not delayed further.
			startTime = System.currentTimeMillis();
			elapsed = startTime - lastFrameTime;
			sleepTime = frameDelay;
			// States not listed keep frameDelay; listed ones use 30, 50 or 100 ms. With 50 ms and
			// 20 ms already elapsed, the sleep is 30 ms.
			switch (currentState) {

				case 16:
					sleepTime = 50;
					break;
				case 10:
					sleepTime = frameDelay;
					break;
				case 2:
				case 7:
				case 11:
				case 15:
				case 18:
				case 19:
				case 20:
					sleepTime =	50;
					break;
				case 1:
					sleepTime =	30;
					break;

				case 8:
					sleepTime =	30;
					break;

				case 22:
					sleepTime =	30;
					break;

				case 4:
					sleepTime =	50;
					break;

				case 6:
					sleepTime =	100;
					break;

			}

			if (sleepTime > -1 && elapsed < sleepTime) {
				Thread.sleep(sleepTime - elapsed);
			}
			
			if (System.currentTimeMillis() - lastTime > 1000) {
				lastTime = System.currentTimeMillis();
				fps = 0;
			}
			
			updateState();
			
			repaint();
			
			lastFrameTime = System.currentTimeMillis();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// The frame is not a loop. callSerially queues this same run() to execute after the
		// repaint requested above has been serviced, so update, paint and the next frame
		// always run in that order on the UI thread. stop() ends it; start() begins a new one.
		if (thread != null) {
			display.callSerially(this);
		}
	}

	/**
	 * Runs the per-frame logic of currentState, then applies any nextState request through
	 * setState. At most one state change happens per call, and nextState is set back to the
	 * resulting state at the end.
	 */
	private void updateState() {

		switch (currentState) {

			case 0:
				// Screen size is read once here, before the splash state loads its images.
				screenWidth = getWidth();
				screenHeight = getHeight();
				nextState = 16;
				break;
			
			case 10:

				gcCounter++;
				
				if (gcCounter > 100) {
					gcCounter = 0;
					runtime.gc();
				}
				
				// With key 7 pending, fire is called every frame; for weapons 4 and 8 the key is
				// cleared, so each press fires once.
				if (pendingKey == 7) {
						
					game.fire();

					if (game.weapon == 4 || game.weapon == 8) {
						pendingKey = 0;
					}

				}
				// For example, with fireInterval 10, frameTick 101 passes the limit, and play ends
				// through state 11 unless the exception below applies.
				if (game.frameTick > 10 * game.fireInterval) {
					// Both operands are 0 or 1, so & acts as a logical and. In phase 4 of level
					// 1, the timeout advances the phase instead of ending the game.
					if (((game.phase == 4 ? 1 : 0) & (GameUtil.currentLevel == 1 ? 1 : 0)) != 0) {
						game.phase++;
						game.frameTick = 0;
					} else {
						nextState = 11;
					}

				}

				// game.state 6 finishes the level; the level number advances before state 21 saves
				// progress or shows the victory text.
				if (game.state == 6) {
					GameUtil.currentLevel++;
					nextState = 21;
					break;
				}

				// Results 1 to 5 select the tooltip with the same index, and 7 selects index
				// 8. tooltipIndex indexes the 9 tooltips shown by states 8, 9 and 18. Any other
				// result keeps play going.
				switch (game.checkObjectives()) {

					case 1:
						GameUtil.tooltipIndex = 1;
						nextState = 8;
						break;

					case 2:
						GameUtil.tooltipIndex = 2;
						nextState = 8;
						break;

					case 3:
						GameUtil.tooltipIndex = 3;
						nextState = 8;
						break;

					case 4:
						GameUtil.tooltipIndex = 4;
						nextState = 8;
						break;

					case 5:
						GameUtil.tooltipIndex = 5;
						nextState = 8;
						break;

					case 7:
						GameUtil.tooltipIndex = 8;
						nextState = 8;
						break;

				}
				break;

			case 7:
				animTick++;
				break;
				
			case 6:

				// Each frame performs one load step, so the progress bar is redrawn between steps;
				// steps 0, 1, 8 and 9 do nothing and serve only as bar segments.
				runtime.gc();
	            runtime.gc();
	            runtime.gc();
	            runtime.gc();
	            runtime.gc();
				switch (loadStep) {
					case 0:
						break;
					case 1:
			            break;
			        case 2:
			            // The scene is built once and reused for later levels.
			            if (game == null) {
		                	game = new GameScene(screenWidth, screenHeight);
		                }
		                game.loadImages(1);
			            break;
			        case 3:
						game.init();
			            game.loadImages(2);
			            break;
			        case 4:
			            game.loadLevel(GameUtil.currentLevel);
			            game.loadImages(3);
			            break;
			        case 5:
			            game.loadImages(4);
			            break;
			        case 6:
			            game.startLevel();
			            break;
			        case 7:
			            game.loadPlayerImages();
			            break;
			        case 8:
			        case 9:
			            break;
					// Reached when loadStep is 10; the story of the level (state 20) follows, and
					// loadStep goes on to 11, which drawLoading still caps at 10 segments.
					default:
						nextState = 20;
						break;
				}
				loadStep++;

				break;

			case 21:
				
				// Levels above 4 stay in this state. For level 5 the victory text is shown,
				// and the next key press moves on through keyPressed.
				if (GameUtil.currentLevel <= 4) {
					// computeScore() is passed to saveLevel before the next level is loaded in
					// state 6.
					highScores.saveLevel(computeScore());
					nextState = 6;
				}
				break;

			case 16:
			
				splashTicks++;
				
				// SPLASH_DURATION is 6000 ms, which matches the end of the second splash image in
				// drawScreen.
				if (System.currentTimeMillis() - splashStart > SPLASH_DURATION) {
					
					nextState = 1;
				
				}
				
				break;

			case 1:
				animating = true;
				tick++;
				if (targetIndex != currentIndex) {
					// Moves 5 px per frame until the slide covers the window width menuWidth. Only
					// then does the new index take effect and menu input resume.
					slideOffset = slideOffset + 5;
					// With menuWidth 60 the slide takes 12 frames, and 60 is reached on the
					// twelfth step.
					if (slideOffset >= GameUtil.menuWidth) {
						currentIndex = targetIndex;
						slideOffset = 0;
					}
				}
				// A choice made by keyPressed is applied here, so it passes through setState with
				// the menu's exit work.
				if (pendingState != -1) {
					nextState = pendingState;
				}
                
				break;

			case 4:
				blinkTick++;
				// a pending letter is committed after a pause
				if (letterTime != -1 && isNewRecord && System.currentTimeMillis() - letterTime > 1250L) {
					// Example: a press at time t with no further press by t + 1250 ms writes the
					// letter into the current cell and moves the cursor, unless it already sits on
					// the last of the six cells.
					nameChars[position] = lastLetter.charAt(0);
					lastLetter = "";
					letterTime = -1;
					if (position < 5) {
						position++;
					}
				}
				break;

			case 18:
				animTick++;
				break;

			case 19:
				animTick++;
				break;

			case 8:
				// In level 2, phase 1, the message screen advances by itself.
				if (GameUtil.currentLevel == 2 && game.phase == 1) {
					// Any other message waits for fire in keyPressed.
					nextState = 9;
				}
				break;

			case 9:
				// State 9 lasts one frame and leads back into play.
				nextState = 10;
				break;

		}

		// keyRepeat only advances while a key is held, apart from the first step after a reset to
		// 0.
		if (keyRepeat <= 0 || keyHeld) {
			keyRepeat++;
		}

		// setState runs the exit work of the old state before the entry work of the new one.
		if (currentState != nextState) {
			setState(nextState);
		}

        nextState = currentState;

	}

	/**
	 * Changes state in two phases: the first switch releases what the state being left holds, the
	 * second loads what the new state needs, and only then is currentState replaced. Keys are
	 * cleared first, so the press that caused the change does not act again in the new state.
	 */
	private void setState(int state) {

		pendingKey = 0;

		keyHeld = false;

		runtime.gc();
		switch (currentState) {

			case 1:
				pendingState = -1;
				runtime.gc();

				// Leaving the menu saves and drops the record store, so highScores stays null
				// until a state that reopens it.
				background = null;
				
				fontImage = null;
				if (highScores != null) {

					highScores.saveRecords();

					highScores = null;
				}
		
				runtime.gc();
				break;

			case 2:
			case 6:
			case 7:
			case 8:
			case 17:
			case 18:
			case 19:
			case 21:
				panelImage = null;
				fontImage = null;
				runtime.gc();
				break;

			case 4:
				panelImage = null;
				fontImage = null;
				break;

			case 10:
				// Leaving play for the map page, a message or the quit question keeps the scene's
				// images and lists for the return to state 10; any other exit releases them.
				if (state != 7 && state != 8 && state != 22 ) {
					runtime.gc();
					game.releaseImages();
					game.clearLists();
					runtime.gc();
				}
				break;

			// Falls through to case 20 so the panel and font are released as well.
			case 11:
				runtime.gc();
                runtime.gc();
			case 20:
				panelImage = null;
				fontImage = null;
				break;

			case 16:
				runtime.gc();
            	splashImage = null;
            	mcfImage = null;
                runtime.gc();
                break;

		}
		runtime.gc();

		switch (state) {
			// The menu starts on index 0 when a saved level exists and on index 1 otherwise,
			// matching the wrap rules in keyPressed.
			case 1:
				pendingState = -1;
				tick = 0;
				targetIndex = currentIndex;
				animating = false;
				runtime.gc();
				background = GameUtil.loadImage("/f.png");
				fontImage = GameUtil.loadImage("/q.png");
				highScores = new RecordStorage();
				if (highScores != null) {
					highScores.loadRecords();
				}
				
				if (highScores.loadLevel() > 0) {
					currentIndex = 0;
					targetIndex = 0;
				} else {
					currentIndex = 1;
					targetIndex = 1;
				}

				runtime.gc();
				break;

			case 2:
			case 7:
			case 8:
			case 15:
			case 18:
			case 20:
			case 22:
				// Scrollable texts (states 15 and 20) start at y 3.
				GameUtil.textY = 3;
				panelImage = GameUtil.loadImage("/x.png");
				fontImage = GameUtil.loadImage("/q.png");
				break;

			case 3:
				midlet.notifyDestroyed();
				break;

			case 4:
				panelImage = GameUtil.loadImage("/x.png");
				fontImage = GameUtil.loadImage("/q.png");
				highScores = new RecordStorage();
				if (highScores != null) {
					highScores.loadRecords();
				}
				newRecordSlot = -1;
				// Scans from the ninth row upwards for the lowest row scoring more than the new
				// score; the new score goes just below it. Example: with scores 900, 500, 300 and
				// lower, and a new score of 400, row 1 is the first found, so the slot is 2.
				if (isNewRecord) {
					// find the table slot of the new score and shift the lower entries down
					for (int i = 8; i >= 0; i--) {
						if (newRecordSlot == -1 && highScores.scores[i] > score) {
							newRecordSlot = i + 1;
							break;
						}
					}
					// No row beats the score, so it becomes the top entry.
					if (newRecordSlot == -1 && highScores.scores[0] <= score) {
						newRecordSlot = 0;
					}
					if (newRecordSlot != -1) {
						// Shifting from row 7 down discards the old ninth entry; the new row gets
						// an empty name for entry.
						for (int i = 7; i >= newRecordSlot; i--) {
							highScores.names[i + 1] = highScores.names[i];
							highScores.scores[i + 1] = highScores.scores[i];
						}
						highScores.scores[newRecordSlot] = score;
						highScores.names[newRecordSlot] = "";
					}
				}
				break;

			case 6:
				fontImage = GameUtil.loadImage("/q.png");
				// Restarts the staged load from its first step.
				loadStep = 0;
				break;

			case 11:
				runtime.gc();
				panelImage = GameUtil.loadImage("/x.png");
				fontImage = GameUtil.loadImage("/q.png");
				String[] p = new String[1];
				score = computeScore();
				
				highScores = new RecordStorage();
				if (highScores != null) {
					highScores.loadRecords();
				}

				// '|' breaks lines in drawText, so "|||" leaves two empty lines between the title
				// and the score line.
				p[0] = new StringBuffer().append("   Игра закончена").append("|||").append("      очки : ").append(score).append("| ").toString();

				// Only a score above the ninth table score counts as a record and leads to name
				// entry.
				if (score > highScores.scores[8]) {
					p[0] = new StringBuffer().append(p[0])
									.append("   Новый рекорд ").toString();

					isNewRecord = true;

				} else {
					p[0] = new StringBuffer().append(p[0])
									.append("    Нет рекорда ").toString();
					isNewRecord = false;
				}
				GameUtil.gameOverText = p;
				// Resets the tooltip so later message screens start from index 0 unless play sets
				// another.
				GameUtil.tooltipIndex = 0;
				blinkTick = 0;
				runtime.gc();
				break;

			case 16:
				runtime.gc();
                splashImage = GameUtil.loadImage("/jb.png");
                mcfImage = GameUtil.loadImage("/mcf.png");
                splashStart = System.currentTimeMillis();
                runtime.gc();
                break;

			case 19:
					panelImage = GameUtil.loadImage("/x.png");
					fontImage = GameUtil.loadImage("/q.png");
					
					// Values -1, -2 and -3 render as words in formatStats, so the first three
					// slots show words chosen by game.phase. Other phase values leave the words
					// set earlier.
					switch (game.phase) {
	        			case 1:
	                		GameUtil.statValues[0] = -3;
	                		GameUtil.statValues[1] = -2;
	                		GameUtil.statValues[2] = -2;
	                		break;
	        			case 2:
	        				GameUtil.statValues[0] = -1;
	                		GameUtil.statValues[1] = -3;
	                		GameUtil.statValues[2] = -2;
	                		break;
	        			case 3:
	        				GameUtil.statValues[0] = -1;
	                		GameUtil.statValues[1] = -1;
	                		GameUtil.statValues[2] = -3;
	        				break;	
	                }
					
	                GameUtil.statValues[3] = game.gunnerKills;
	                GameUtil.statValues[4] = game.carKills;
	                // Slot 5 sums the same five kill counters that computeScore weights at 60
	                // each.
	                GameUtil.statValues[5] = game.houseKills + game.barrackKills + game.bunkerKills + game.turretKills + game.launcherKills;
	                GameUtil.statValues[6] = game.health;
	                GameUtil.statValues[7] = game.health;
	                GameUtil.statValues[8] = game.ammoSmall;
	                GameUtil.statValues[9] = game.ammoMedium;
	                GameUtil.statValues[10] = game.ammoLarge;
				break;

			case 21:
				runtime.gc();
				panelImage = GameUtil.loadImage("/x.png");
				fontImage = GameUtil.loadImage("/q.png");
				score = computeScore();
				highScores = new RecordStorage();
				if (highScores != null) {
					highScores.loadRecords();
				}
				// Same record rule as game over: the score must beat the ninth table score.
				if (score > highScores.scores[8]) {
		                	isNewRecord = true;
		        } else {
		                	isNewRecord = false;
		        }
		        runtime.gc();
        break;

		}

		currentState = state;
		
	}
	
	/**
	 * Draws the state into the off-screen buffer, then copies the buffer to the screen at the
	 * origin; the clip is opened first because drawScreen leaves it narrowed.
	 */
	public final void paint(Graphics graphics) {
		g.setClip(0, 0, 132, 176);
		drawScreen(g);
		graphics.drawImage(buffer, 0, 0, 0);
	}

	/**
	 * Any exception while drawing, for example a null image or scene, ends the frame's drawing
	 * silently; afterwards the clip is always set to 50x65 and the colour to black.
	 */
	private void drawScreen(Graphics g) {

	    try {
        switch (currentState) {
			
	        case 2:
	        
				drawBackdrop(g, 125, 125);
	        	drawText(g, GameUtil.helpText, 3, 3);
	        	drawFrame(g, false);
				break;
	        
			case 1:
				g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
				
				if (animating) {

					if (targetIndex != currentIndex) {
						String currentText = GameUtil.menuItems[currentIndex];
						String nextText = GameUtil.menuItems[targetIndex];
						// Glyph cells are 6 px wide, so this width ignores the 2 px extra that
						// drawText adds after some glyphs.
						int currentWidth = currentText.length() * 6;
						int nextWidth = nextText.length() * 6;

						if (slideDirection == 1) {
							// Text width is length * 6 px, centred in the window that starts at
							// menuX and is menuWidth wide. For example, a 60 px window and 5
							// characters (30 px) start 15 px in. Direction 1 moves the current
							// text right and brings the next one in from the left; direction 2
							// does the reverse.
							drawText(g, currentText, GameUtil.menuX + (GameUtil.menuWidth - currentWidth) / 2 + slideOffset, GameUtil.menuY);
							drawText(g, nextText, GameUtil.menuX - (GameUtil.menuWidth - nextWidth) / 2 - nextWidth + slideOffset, GameUtil.menuY);
						} else if (slideDirection == 2) {
							drawText(g, currentText, GameUtil.menuX + (GameUtil.menuWidth - currentWidth) / 2 - slideOffset, GameUtil.menuY);
							drawText(g, nextText, GameUtil.menuX + GameUtil.menuWidth + (GameUtil.menuWidth - nextWidth) / 2 - slideOffset, GameUtil.menuY);
						}

						// cover the text sliding outside the menu window
						g.setClip(0, GameUtil.menuY, GameUtil.menuX, GameUtil.menuHeight);
						// Redraws the background only in the strip left of the window, hiding text
						// that slid past menuX.
						g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
						// The right strip starts at menuX + menuWidth and is (screenWidth -
						// menuWidth) / 2 wide; with a 128 px screen and a 60 px window that is 34
						// px.
						g.setClip(GameUtil.menuX + GameUtil.menuWidth, GameUtil.menuY, (screenWidth - GameUtil.menuWidth) / 2, GameUtil.menuHeight);
						g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

			        } else if (tick % GameUtil.menuFlashTicks > 0 && tick % GameUtil.menuFlashTicks < GameUtil.menuFlashTicks / 2) {
						// Without a slide, the text shows only while tick % menuFlashTicks lies strictly
						// between 0 and menuFlashTicks / 2, so it blinks.
						String currentText = GameUtil.menuItems[currentIndex];
						
						// slideOffset is 0 here, since no slide is running.
						int currentWidth = currentText.length() * 6;

						drawText(g, currentText, GameUtil.menuX + (GameUtil.menuWidth - currentWidth) / 2 + slideOffset, GameUtil.menuY);

					}
				}

				break;

			case 7: {
		
				// Draws a minimap: each tile becomes a 2 px cell offset by (-5, -8), tile values
				// 1..13 as a 1 px dot and 14..26 as a full 2x2 cell; the bottom 8 map rows are not
				// drawn.
				drawFrame(g, true);
				g.setColor(0xe8, 0xb7, 0x70);
				g.fillRect(2, 2, 124, 114);
				int cCX = 0;
				int cCY = 0;
				for (int ly = 0; ly < game.mapRows - 8; ly++) {
					for (int lx = 0; lx < game.mapCols; lx++) {
						byte tile;
						// Example: the tile at column 10, row 20 lands at (15, 32).
						if ((tile = game.tileMap[ly * game.mapCols + lx]) > 0 && tile <= 13) {
							g.setColor(0x73501b);
							g.fillRect(-5 + lx * 2, -8 + ly * 2, 1, 1);
						}
						if (tile > 13 && tile <= 26) {
							g.setColor(0x70830c);
							g.fillRect(-5 +lx * 2, -8 + ly * 2, 2, 2);
						}

					}
				}

				int isTarget = 0;
				byte targetCount = 0;
				for (int k = 0; k < game.vehicles.size(); k++) {
					
					isTarget = 0;
					GameScene.Enemy veh;
					// Type 106 is never drawn. Flagged targets blink by being skipped on odd
					// animTick, in level 1 phase 3 whatever their health, otherwise only while
					// health is above 0.
					if ((veh = (GameScene.Enemy)game.vehicles.elementAt(k)).type == 106) {
						continue;
					}
						
					if (game.phase == 3 && GameUtil.currentLevel == 1 && veh.type == 81) {
						isTarget = 1;
						if (veh.type == 81 && animTick % 2 != 0) {
							continue;
						}
					}

					// targetCount advances only when k equals the next secondaryTargets entry, so that
					// list must hold vehicle indices in ascending order.
					if (game.phase == 1 && GameUtil.currentLevel == 4 && k == game.secondaryTargets[targetCount] && targetCount < 10) {
						// The targetCount < 10 test is evaluated after the array read, so
						// secondaryTargets must have an entry at every index targetCount can
						// reach.
						isTarget = 1;
						targetCount++;
						if (animTick % 2 != 0 && veh.health > 0) {
							continue;
						}
					}

					if (game.phase == 1 && GameUtil.currentLevel == 3 && veh.type == 81) {
						isTarget = 1;
						if (veh.type == 81 && veh.health > 0  && animTick % 2 != 0) {
							continue;
						}
					}

					// Markers whose shadow would fall below the 114 px map area are skipped.
					if (-8 + 2 * veh.y / game.tileH + 3 > 114) { 
						continue;
					}

					g.setColor(0);
									
					// A black shadow 3 px off the marker. Example: x 160 with tileW 16 gives 2 *
					// 160 / 16 = 20, so the shadow starts at x 18 and the marker at x 15.
					g.fillRect(-5 + 2 * veh.x / game.tileW + 3, -8 + 2 * veh.y / game.tileH + 3, 4, 4);
					// Only a flagged target with health 0 or less turns red; all others are
					// yellow.
					if (isTarget == 0 || veh.health > 0) {
						g.setColor(0xff, 0xff, 0);
					} else {
						g.setColor(0xff, 0, 0);
					}

					g.fillRect(-5 + 2 * veh.x / game.tileW, -8 + 2 * veh.y / game.tileH + 2, 4, 4);
									
				}
					
				// The player's cell uses the same 2 px per tile mapping, dividing before doubling,
				// plus 3 px to reach the cell centre.
				cCX = 3 + game.playerX / game.tileW * 2 - 8;
				cCY = 3 + game.playerY / game.tileH * 2 - 8;
				
				g.setColor(0xff, 0xff, 0xff);
				g.drawArc(cCX - 3, cCY - 3, 6, 6, 0, 360);	
				
				// heading 0 or 1 both give a negative value, which becomes 6.
				int num = game.heading - 2;			
				
				if (num < 0) {
					num = 6;
				}

				int arrowXStart, arrowYStart, arrowXEnd, arrowYEnd;
				arrowXStart = cCX;
				arrowYStart = cCY;
				// sinTable entries are scaled by 8 / 1000, so an entry of 1000 gives an 8 px arrow
				// component.
				arrowXEnd = arrowXStart + 8 * game.sinTable[game.heading] / 1000;
				arrowYEnd = arrowYStart + 8 * game.sinTable[num] / 1000;
				
				g.setColor(0xff, 0xff, 0xff);
				
				g.drawLine(arrowXStart, arrowYStart, arrowXEnd, arrowYEnd);

				// Pickups of kind 70 flash as black dots in level 1 phase 2 while game.healthDrops
				// is set.
				if (game.phase == 2 && GameUtil.currentLevel == 1 && animTick % 2 == 0 && game.healthDrops) {
					g.setColor(0);
					for (int o = 0; o < game.pickups.size(); o++) {
						GameScene.Pickup pickup;
						if ((pickup = (GameScene.Pickup) game.pickups.elementAt(o)).kind == 70) {
							g.fillRect(-5 + 2 * pickup.x / game.tileW, -8 + 2 * pickup.y / game.tileH, 2, 2);
						}
					}
				}
				
				break;
			}
				
			case 6:
				drawBackdrop(g, 125, 125);
				drawFrame(g, false);
				// Keeps the loading text and bar within the 128x128 buffer.
				g.setClip(0, 0, 128, 128);
				drawLoading(g);
				runtime.gc();
				break;
				
			case 11: 
		
				g.setClip(0, 0, screenWidth, screenHeight);
				drawBackdrop(g, 125, 125);
				drawText(g, GameUtil.gameOverText[0], 10, 50);
				drawFrame(g, false);
				
				break;

			// The scene is painted under the message states 8 and 9 as well; game.update() runs
			// only in state 10, once per paint, so the scene's logic is paced by repaints.
			case 8:
			case 9:
			case 10:
				fps++;
				game.paint(g);
				if (currentState == 8 || currentState == 9) {
					drawBackdrop(g, 125, 125);
					drawText(g, GameUtil.tooltips[GameUtil.tooltipIndex], 3, 3);
					drawFrame(g, false);
				} else {
					game.update();
				}
				
				break;

			case 18:
				drawBackdrop(g, 125, 125);
				drawText(g, GameUtil.tooltips[GameUtil.tooltipIndex], 3, 3);
				drawFrame(g, true);
				break;

			case 19:
				drawFrame(g, true);
            	g.setColor(0xe8, 0xb7, 0x70);
            	g.fillRect(2, 2, 124, 114);
            	drawText(g, "         состояние  ", 3, 3);
            	drawText(g, formatStats(GameUtil.statValues), 90, 5);
				drawText(g, GameUtil.missionStatusText, 3, 5);
				break;
			
			case 20:
				drawBackdrop(g, 125, 125);
				drawText(g, GameUtil.levelStories[GameUtil.currentLevel - 1], GameUtil.textX, GameUtil.textY);
				drawFrame(g, false);
				break;

			// For levels below 5 nothing is drawn, so the buffer keeps the last game frame for the
			// one frame that state 21 lasts.
			case 21:		
				if (GameUtil.currentLevel == 5) {
					g.setClip(0, 0, screenWidth, screenHeight);
					drawBackdrop(g, 125, 125);
					drawText(g, "Победа!", 40, 50);
					drawFrame(g, false);
				}
				break;

			// Labels sit in the bottom corners; in keyPressed, pendingKey 5 returns to the menu
			// and 6 resumes play.
			case 22:
				g.setClip(0, 0, screenWidth, screenHeight);
				drawBackdrop(g, 125, 157);
				drawText(g, "Хотите выйти?", 24, 70);
				drawText(g, "ДА", 4, screenHeight - 8);
				drawText(g, "НЕТ", 108, screenHeight - 8);
				drawFrame(g, false);
				break;

			case 4:
				drawBackdrop(g, 125, 125);
				drawText(g, "лучшие результаты", 10, 10);
				drawFrame(g, false);
				
				if (highScores != null) { 
					// Rows are 7 px apart starting at y 25; the edited row shows nameChars and the
					// new score instead of the stored entry.
					for (int c = 0; c < 9; c++) {

						if (c != newRecordSlot) {
							// Stored names longer than 6 characters are cut to 6 in the table
							// itself, and that cut version is what a later save writes.
							if (highScores.names[c].length() > 6) {
								highScores.names[c] = highScores.names[c].substring(0, 6);
							}
							drawText(g, new StringBuffer().append(c + 1).append(". ").append(highScores.names[c]).toString(), 15, 25 + c * 7);
							drawText(g, new StringBuffer().append("").append(highScores.scores[c]).toString(), 80, 25 + c * 7);
						} else {
							drawText(g, new StringBuffer().append(c + 1).append(". ").append(new String(nameChars)).toString(), 15, 25 + c * 7);
							
                        	if (lastLetter != "") {
								lastLetter = String.valueOf(lastLetter.charAt(0));
							}
							drawText(g, new StringBuffer().append("").append(score).toString(), 80, 25 + c * 7);
						}
					}
				}

                // blinking cursor under the edited name
                if (blinkTick % 8 > 0 && blinkTick % 8 < 4 && isNewRecord && newRecordSlot != -1) {
					// Example: slot 0 and position 2 give a 6x2 bar at (42, 30), overlapping the
					// bottom of that row's glyphs.
					g.setClip(0, 0, screenWidth, screenHeight);
					g.setColor(0);
					g.fillRect(30 + 6 * position, 23 + (newRecordSlot + 1) * 7, 6, 2);
				}
				break;
				
			case 16:
				
				// The two images follow each other by elapsed time, not by frame count, so slow
				// frames do not lengthen the splash.
				if (System.currentTimeMillis() - splashStart < 4000) {
                	g.drawImage(mcfImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				} else if  (System.currentTimeMillis() - splashStart < 6000) {
					g.setColor(0xff, 0xff, 0xff);
                
                	g.setClip(0, 0, screenWidth, screenHeight);
                	
                	g.fillRect(0, 0, screenWidth, screenHeight);
                	
                	// Centres the image; an image larger than the screen gets a negative offset
                	// and is cropped on both sides.
                	int l = (screenWidth - splashImage.getWidth()) / 2;
               		int k = (screenHeight - splashImage.getHeight()) / 2;
					
					g.drawImage(splashImage, l, k, Graphics.TOP | Graphics.LEFT);
				
				}
				
				break;
					
			case 15:
			 	drawBackdrop(g, 125, 125);
        		drawText(g, GameUtil.aboutText, 3, GameUtil.textY);
        		drawFrame(g, false);
        		break;
        }
	    } catch (Exception exception) {}
        // Leaves every state with the same clip and colour, whatever the switch set.
        g.setClip(0, 0, 50, 65);
        g.setColor(0);
        runtime.gc();
        
    }

	/**
	 * Compares keyHistory, oldest first, with the sequence; a full match clears the history, so
	 * the cheat fires once per entry. Because keyPressed caps the history at the sequence length,
	 * a match means the last keys pressed equal the sequence exactly.
	 */
	private boolean matchesCheat(Integer newKey, byte[] sequence) {

		int i;

		for (i = 0; i < keyHistory.size(); ++i) {

			Integer key = (Integer) keyHistory.elementAt(i);

			if (key.intValue() != sequence[i]) {
				break;
			}

		}

		if (i == sequence.length) {
			keyHistory.removeAllElements();
			return true;
		}

		return false;

	}
	
	/**
	 * Sets pendingKey and keyHeld from the key, then acts by currentState. Most states only set
	 * nextState or pendingState, which take effect at the next update; state 10 changes the scene
	 * at once and state 4 edits the name in place.
	 */
	public final void keyPressed(int keyCode) {

		Integer key = new Integer(keyCode);
		keyHistory.addElement(key);
		// Drops the oldest code so the history never grows beyond the cheat length.
		if (keyHistory.size() > GameUtil.cheatNextLevel.length) {
			keyHistory.removeElementAt(0);
		}
		if (currentState == 10 && matchesCheat(key, GameUtil.cheatNextLevel)) {
			// The next update of state 10 then treats the level as finished and advances it.
			game.state = 6;
		}
		// pendingKey: 1 up, 2 right, 3 down, 4 left, 5 and 6 soft keys, 7 fire,
		// 8..12 number keys 1, 3, 7, 9, 0
		switch (keyCode) {

			case -7:
			case Canvas.KEY_POUND:
				pendingKey = 6;
				keyHeld = true;
				break;
			case -6:
			case Canvas.KEY_STAR:
				pendingKey = 5;
				keyHeld = true;
				break;
			case -5:
			case Canvas.FIRE:
			case Canvas.KEY_NUM5:
				
				// In name entry with a pending record, KEY_NUM5 and -5 do not act as fire, which
				// keeps 5 free for letters; only the Canvas.FIRE code still sets fire.
				if ( (isNewRecord && keyCode == Canvas.FIRE) || !isNewRecord || currentState != 4)
				{
					pendingKey = 7;
					keyHeld = true;
				}
				break;
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				pendingKey = 1;
				keyHeld = true;
				break;
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				pendingKey = 4;
				keyHeld = true;
				break;
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				pendingKey = 2;
				keyHeld = true;
				break;
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				pendingKey = 3;
				keyHeld = true;
				break;
			case Canvas.KEY_NUM0:
				pendingKey = 12;
				keyHeld = true;
				break;
			case Canvas.KEY_NUM1:
				pendingKey = 8;
				keyHeld = true;
				break;
			case Canvas.KEY_NUM3:
				pendingKey = 9;
				keyHeld = true;
				break;
			case Canvas.KEY_NUM7:
				pendingKey = 10;
				keyHeld = true;
				break;
			case Canvas.KEY_NUM9:
				pendingKey = 11;
				keyHeld = true;
				break;

			default:

				// Other codes fall back to their game action; unmapped keys clear the action.
				int gameAction = getGameAction(keyCode);
				
				switch (gameAction) {
				
					case Canvas.UP:
						pendingKey = 1;
						keyHeld = true;
						break;
					case Canvas.LEFT:
						pendingKey = 4;
						keyHeld = true;
						break;
					case Canvas.RIGHT:
						pendingKey = 2;
						keyHeld = true;
						break;
					case Canvas.DOWN:
						pendingKey = 3;
						keyHeld = true;
						break;
					case Canvas.FIRE:
						pendingKey = 7;
						keyHeld = true;
						break;
					default:
						pendingKey = 0;
						keyHeld = false;
						
				}
				
				break;
				
		}
		
		if (keyHeld) {
			keyRepeat = 0;
		}

		if (currentState == 1) {
			
			// Menu keys are ignored until the first menu update and while a slide runs.
			if (!animating || currentIndex != targetIndex) {
				return;
			}
			
			switch (pendingKey) {
				
				case 7:
                    switch (currentIndex) {
                    	case 0:
	                            // Index 0 takes the level and score kept by highScores, creates
	                            // the scene if needed, and zeroes the kill counters that
	                            // computeScore adds.
	                            GameUtil.currentLevel = highScores.loadLevel();
	                            if (game == null) {
		                	game = new GameScene(screenWidth, screenHeight);
		                }
		                game.score = highScores.savedScore;
			            pendingState = 6;
	                    game.gunnerKills = 0;
						game.carKills = 0;
						game.houseKills = 0;
						game.bunkerKills = 0;
						game.barrackKills = 0;
						game.turretKills = 0;
						game.launcherKills = 0;
				
                        break;

                    	case 1:
                                // Index 1 starts at level 1 and resets the saved level to 0.
                                GameUtil.currentLevel = 1;
                                // Resetting the saved level makes the menu offer index 1 first
                                // from now on.
                                highScores.saveLevel(0);
                                pendingState = 6;
                                break;
                        
						case 2:
							pendingState = 4;
							break;

						case 3:
							pendingState = 2;
							break;

						case 4:
							pendingState = 15;
							break;

						case 5:
							pendingState = 3;
							break;
						
					}
					return;

				case 2:
					// Past the last item it wraps to 0 when a saved level exists and otherwise to
					// 1, so index 0 is only offered with a saved level.
					targetIndex = currentIndex + 1;
					slideDirection = 2;
					if (targetIndex > GameUtil.menuItemCount - 1) {
						if (highScores.loadLevel() > 0) {
							targetIndex = 0;
						} else {
							targetIndex = 1;
						}
			
					}
					break;
				case 4:
					// Example: with no saved level, left from index 1 gives 0, which is below 1,
					// so it wraps to menuItemCount - 1.
					targetIndex = currentIndex - 1;
					slideDirection = 1;
					// Moving before the first offered item wraps to the last, menuItemCount - 1.
					if (targetIndex < 1 && highScores.loadLevel() == 0 || targetIndex < 0 && highScores.loadLevel() > 0) {
						targetIndex = GameUtil.menuItemCount - 1;
				
					} else 	{
						targetIndex = currentIndex - 1;
					}
					break;

			}
			return;
		}

		if (currentState == 20) {
			switch (pendingKey) {

				case 1:
		             // Starting from 3, textY moves in 4 px steps and stays within -161..3.
		             if (GameUtil.textY <= 0) {
		                  GameUtil.textY += 4;
		             }
		             break;
		        case 3:
		             if (GameUtil.textY > -160) {
		                  GameUtil.textY -= 4;
		                  return;
		             }
		             break;
				case 5:
				case 6:
				case 7:
					nextState = 8;
					return;
			}
			return;
		}

		if (currentState == 18) {
			switch (pendingKey) {
				// States 7, 18 and 19 form a ring of pages: right goes 7, 18, 19, 7 and left the
				// reverse, while a soft key or fire returns to play.
				case 2:
					nextState = 19;
					break;
				case 4:
					nextState = 7;
					break;
				case 5:
				case 6:
				case 7:
					nextState = 10;
					break;
			}
			return;
		}

		if (currentState == 19) {
			switch (pendingKey) {
				case 2:
					nextState = 7;
					break;
				case 4:
					nextState = 18;
					break;
				case 5:
				case 6:
				case 7:
					nextState = 10;
					break;
			}
			return;
		}

		if (currentState == 7) {
			switch (pendingKey) {
				case 2:
					nextState = 18;
					break;
				case 4:
					nextState = 19;
					break;
				case 5:
				case 6:
				case 7:
					nextState = 10;
					break;
			}
			return;
		}

		if (currentState == 8) {
			switch (pendingKey) {
			
				case 7:
					// Only fire leaves a message, through the one-frame state 9.
					nextState = 9;
					break;
			}
			return;
			
		}

		if (currentState == 21) {
			// Any key after the victory text leads to name entry on a record and otherwise to the
			// menu.
			if (isNewRecord) {
				nextState = 4;
				return;
			}
			nextState = 1;
			return;
		}

		if (currentState == 11) {
			if (isNewRecord) {
				nextState = 4;
				return;
			}
			nextState = 1;
			return;
		}

		if (currentState == 22) {
			switch (pendingKey) {
				case 5:
					nextState = 1;
					break;
				case 6:
					nextState = 10;
					break;
			}
			return;
		}

		if (currentState == 10) {
			
			switch (pendingKey) {

				case 1:
					// Up sets moving and raises game.turn to at most 3; down lowers it to no less
					// than -2, setting moving only when it hits that limit.
					game.moving = 1;
					game.turn++;
					if (game.turn > 3) {
						game.turn = 3;
					}
					break;

				case 2:
					game.turnRight();
					break;

				case 3:
					game.turn--;
					if (game.turn < -2) {
						game.moving = 1;
						game.turn = -2;
					}
					break;

				case 4:
					game.turnLeft();
					break;

				case 5:
					nextState = 22;
					break;

				case 6:
					nextState = 7;
					break;

				case 8:
					// Number keys 1, 7 and 9 choose weapons 1, 4 and 8; key 3 cycles game.mode
					// through 0..3.
					game.weapon = 1;
					break;

				case 9:
					game.mode++;
					if (game.mode > 3) {
						game.mode = 0;
					}
					break;

				case 10:
					game.weapon = 4;
					break;

				case 11:
					game.weapon = 8;
					break;

			}
			
			return;
		}

		if (currentState == 2) {
			
			switch (pendingKey) {
			
				case 5:
				case 6:
				case 7:
					nextState = 1;
					break;
			}
			return;
		}
		
		if (currentState == 15) {
           
        switch (pendingKey) {

            case 1:
                if (GameUtil.textY <= 0) {
                    GameUtil.textY += 4;
                }
                break;
            case 3:
                if (GameUtil.textY > -160) {
                    GameUtil.textY -= 4;
                    return;
                }
                break;
            case 5:
            case 6:
            case 7:
                nextState = 1;
                return;

        }
        return;
        }
		
		if (currentState == 4) {
           
			switch (pendingKey) {
                case 5:
                case 6:
                case 7:
                    nextState = 1;
                    if (isNewRecord) {
                        // Stores the typed name in its row and saves the table; highScores is
                        // dropped afterwards, so the menu reopens it.
                        highScores.names[newRecordSlot] = new String(nameChars);
                        nameChars = new char[]{ ' ', ' ', ' ', ' ', ' ', ' ' };
                        if (highScores != null) {
                        	highScores.saveRecords();
                        }
                        highScores = null;
                    }
                    isNewRecord = false;
                    position = 0;
                    break;
            }
            
            // number keys cycle through the letters assigned to them
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 && isNewRecord) {
				// Multi-tap entry, where key codes 48..57 select keyLetters[0..9]. Pressing the same
				// digit again steps to the next letter in its list, wrapping at the end; for a
				// list "ABC", two presses give 'B'. A different digit writes the current letter,
				// moves the cursor and starts on its own first letter. letterTime lets updateState
				// commit a letter after 1250 ms without a press.
				letterTime = System.currentTimeMillis();
   
				if (lastLetter == "") {
					lastLetter = String.valueOf(GameUtil.keyLetters[keyCode - Canvas.KEY_NUM0].charAt(0));
					 nameChars[position] = lastLetter.charAt(0);
				} else {
					// indexOf finds lastLetter only in this key's list; a letter from another key
					// gives -1, which commits it and moves to the next cell.
					int index = GameUtil.keyLetters[keyCode - Canvas.KEY_NUM0].indexOf(lastLetter);

					int l = GameUtil.keyLetters[keyCode - Canvas.KEY_NUM0].length();

					if (index != -1) {
						// Example: index 2 in a three-letter list gives (2 + 1) % 3 = 0, back to
						// its first letter.
						lastLetter = String.valueOf(GameUtil.keyLetters[keyCode - Canvas.KEY_NUM0].charAt(Math.abs((index + 1) % l)));
						nameChars[position] = lastLetter.charAt(0);
					} else {
						nameChars[position] = lastLetter.charAt(0);
						if (position < 5) {
							position++;
						}
						lastLetter = String.valueOf(GameUtil.keyLetters[keyCode - Canvas.KEY_NUM0].charAt(0));
					}

				}
            } else if (pendingKey == 2 && isNewRecord) {
            	 // The right and left keys move the cursor between cells without changing their
            	 // letters.
            	 if (position < 5) {
            		 position++;
            	 }
            } else if (pendingKey == 4 && isNewRecord) {
           	 	if (position >= 1) {
           		 position--;
           	 	}
            } else if (keyCode == -7) {
            	if (isNewRecord) {
	            	isNewRecord = false;
	                highScores.scores[newRecordSlot] = score;
	                highScores.names[newRecordSlot] = new String(nameChars);
	                highScores.saveRecords();
	                isNewRecord = false;
	                
	                nameChars = new char[]{ ' ', ' ', ' ', ' ', ' ', ' ' };
	                score = -1;
	                newRecordSlot = -1;
            	} else {
            		keyPressed(Canvas.KEY_POUND);
            	}
            }
            
            return;
			
        }
		
		return;
		
	}

	/**
	 * Releasing any key clears the held action, even while another key is still down.
	 */
	public final void keyReleased(int keyCode) {

		keyHeld = false;
		pendingKey = 0;
	
	}
	
	/**
	 * Example: 3 gunner kills, 1 car kill and 2 kills among the five structure counters over a
	 * scene score of 100 give 30 + 30 + 120 + 100 = 280.
	 */
	private int computeScore() {
		int score = 0;
		score += game.gunnerKills * 10;
		score += game.carKills * 30;
		score += (game.houseKills + game.barrackKills + game.bunkerKills + game.turretKills + game.launcherKills) * 60;
		score += (game.score);
		return score;
	}
	
	/**
	 * Draws a two-tone border around the 128x128 area; with panel set, panelImage is drawn from y
	 * 116 and the bottom border lines are left out.
	 */
	private void drawFrame(Graphics g, boolean panel) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (panel) {
			g.drawImage(panelImage, 0, 116, Graphics.TOP | Graphics.LEFT);
		}
		g.setColor(0x8f, 0x8d, 0x5f);
		g.drawLine(0, 0, 126, 0);
		g.drawLine(0, 0, 0, 127);
		g.drawLine(126, 0, 126, 126);
		if (!panel) {
			g.drawLine(0, 126, 126, 126);
		}
		g.setColor(88, 88, 33);
		g.drawLine(1, 1, 125, 1);
		g.drawLine(1, 1, 1, 127);
		g.drawLine(127, 0, 127, 127);
		if (!panel) {
			g.drawLine(1, 127, 127, 127);
		}
		
	}

	/** Draws text with the bitmap font; '|' starts a new line. */
	private void drawText(Graphics g, String text, int x, int y) {
		
		if (text == null || text == "") {
			return;
		}
		
		// The pen starts at (x, y); '|' returns it to x one 7 px row lower.
		int lx = x;
		int ly = y;

		for (int i = 0; i < text.length(); i++) {

			if (text.charAt(i) == '|') {
				lx = x;
				ly += 7;
				continue;
			}

			int index;

			// Characters without a glyph, including space, advance 4 px instead of 6.
			if ((index = charToGlyph(text.charAt(i))) != -1) {
				
				g.setClip(lx, ly, 6, 6);
				g.drawImage(fontImage, lx - index * 6, ly, Graphics.TOP | Graphics.LEFT);
				lx += 6;
				
				// Glyphs 4, 25 and 27 get 2 px extra after their 6 px cell.
				if (index == 4 || index == 25 || index == 27) {
					lx += 2;
				}
				
			} else {
				
				lx += 4;
				
			} 
			
			// The pen wraps to the next row once it reaches x 122. Example: starting at x 3, the
			// twentieth 6 px glyph ends at 123, so the next one starts a new row.
			if (lx >= 122) {
				ly += 7;
				lx = x;
			}
			
		}
		
		return;

	}

	/** Returns the glyph index of a character in the font strip, or -1 if it has none. */
	private static int charToGlyph(int c) {
		
		// Both cases of the 32 Cyrillic letters share glyphs 0..31, digits use 32..41 and
		// punctuation 42..54; anything else, including Latin letters, returns -1. Example: '5'
		// (53) maps to 37.
		int index;
		
		if (c >= 1072 /* а */&& c <= 1103 /* я */) {
		
			c -= 1072;
			index = c;
		
		} else if (c >= 1040 /* А */&& c <= 1071 /* Я */) {
			
			c -= 1040;
			index = c;
		
		} else if (c >= 48 /* 0 */&& c <= 57 /* 9 */) {
			
			c -= 48;
			c += 32;
			index = c;
	
		} else if (c == 43/* + */) {
			
			index = 42;
	
	    } else if (c == 45/* - */) {
	    	
	    	index = 43;
		
	    } else if (c == 34) {
	    	
	    	// Glyph 44 is for the double quote (34).
	    	index = 44;
	    
	    } else if (c == 61/* = */) {
	    	
	    	index = 45;
	    
	    }  else if (c == 47/* / */) {
	    	
	    	index = 46;
	    
	    } else if (c == 46/* . */) {
	    	
	    	index = 47;
	    
	    }  else if (c == 44/* , */) {
	    	
	    	index = 48;
	    
	    } else if (c == 58/* : */) {
	    	
	    	index = 49;
	    
	    }   else if (c == 59/* ; */) {
	    	
	    	index = 50;
	    
	    }    else if (c == 63/* ? */) {
	    	
	    	index = 51;
	    
	    }     else if (c == 33/* ! */) {
	    	
	    	index = 52;
	    
	    }      else if (c == 42/* * */) {
	    	
	    	index = 53; 
	    
	    }       else if (c == 35/* # */) {
	    	
	    	index = 54;
	    
	    } else {
	    	
	    	index = -1;
	    
	    }
		
		return index;
	
	}
		
	/**
	 * The bar has up to 10 segments 5 px wide at 7 px spacing inside an 80x13 frame; step 10 fills
	 * it to x 96.
	 */
	private void drawLoading(Graphics g) {
		drawText(g, new StringBuffer().append("   загрузка  ").append(GameUtil.currentLevel).append("  уровня").toString(), 3, 49);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.drawRect(25, 64, 80, 13);
		for (int i = 0; i < loadStep && i < 10; i++) {
			g.fillRect(28 + i * 7, 66, 5, 10);
		}
	}
	
	/**
	 * Fills a w by h area at (2, 2) with backdropColor, then draws 50 short strokes in shades
	 * shifted from it by GameUtil.randomInt at random positions, so the texture changes every
	 * frame.
	 */
	private static void drawBackdrop(Graphics g, int w, int h) {
		
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(GameUtil.backdropColor[0], GameUtil.backdropColor[1], GameUtil.backdropColor[2]);
		g.fillRect(2, 2, w, h);
	    for (int i = 0; i < 50; i++) {
	    	g.setColor(GameUtil.backdropColor[0] - 10 - GameUtil.randomInt(15), GameUtil.backdropColor[1] - 10 - GameUtil.randomInt(15), GameUtil.backdropColor[2] + GameUtil.randomInt(10));
			g.fillRect(3 + GameUtil.randomInt(w  - 30 - 5), 3 + GameUtil.randomInt(h - 2), GameUtil.randomInt(30) + 5, GameUtil.randomInt(2));
	    }

	}

	/** Replaces each '-' in the stats template with the next value: -1 "Yes", -2 "no", -3 "now", else a zero-padded number. */
	private static String formatStats(int[] stats) {
		
        // Each pass replaces the first remaining '-', so the template may hold at most
        // stats.length dashes, or the index runs past the array.
        String statsFormat = GameUtil.statsFormat;
        int index = 0;
        
        while (statsFormat.indexOf('-', 0) != -1) {
       
        	// The special values are checked before the number case, so -1, -2 and -3 never print
        	// as numbers.
        	if (stats[index] == -1) { 
        		statsFormat = new StringBuffer().append(statsFormat.substring(0, statsFormat.indexOf('-', 0))).append("Yes").append(statsFormat.substring(statsFormat.indexOf('-', 0) + 1)).toString();
             
        	} else if (stats[index] == -2) { 
        		statsFormat = new StringBuffer().append(statsFormat.substring(0, statsFormat.indexOf('-', 0))).append("no").append(statsFormat.substring(statsFormat.indexOf('-', 0) + 1)).toString();
        
            } else if (stats[index] == -3) { 
            	statsFormat = new StringBuffer().append(statsFormat.substring(0, statsFormat.indexOf('-', 0))).append("now").append(statsFormat.substring(statsFormat.indexOf('-', 0) + 1)).toString();
            
            } else {
           
            	String numStr = Integer.toString(stats[index]);
                
                // Numbers are padded to at least 3 digits, for example 7 becomes "007"; longer
                // numbers stay as they are.
                while (numStr.length() < 3) {
                	numStr = new StringBuffer().append("0").append(numStr).toString();
                }

                statsFormat = new StringBuffer().append(statsFormat.substring(0, statsFormat.indexOf('-', 0))).append("").append(numStr).append(statsFormat.substring(statsFormat.indexOf('-', 0) + 1)).toString();
       
            }
       
            index++;
        }
        
        return statsFormat;
	
	}
	
}
