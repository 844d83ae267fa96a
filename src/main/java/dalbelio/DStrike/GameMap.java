package dalbelio.DStrike;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameMap {


	public byte mCurrBase = 0;
	/**
	 * Facing of the player, as moveHelic shows: 0 to 7 clockwise from straight up for the
	 * helicopter, and 0 to 3 (up, right, down, left) for the level-2 jeep. It indexes every
	 * per-direction table, such as helicRect, coor_jeep and calibr_bullet, and rotLeft and
	 * rotRight keep it inside those ranges.
	 */
	public int mCurrRect;
	/**
	 * Rotor frame, 0 to 2. ai steps it each tick, and it is used as a six-byte index into
	 * rotorRect.
	 */
	int rotorFase = 0;

	/**
	 * Stage within the current level. Only testChangeMission advances it, and resetLevel sets it
	 * back to 1.
	 */
	int currentMission = 1;

	/**
	 * While false, boxes (CODE_BOX) are neither drawn nor found by TestUnitPxl, so they cannot be
	 * hooked; barrels are unaffected. Level 1 starts with it false, and its first mission sets it.
	 */
	boolean mVisibleBox = false;
	boolean mRunGenSoldier = false;

	/**
	 * Position in mActiveSoldier of the soldier made by createBinLaden, or -1 until then.
	 * drawActiveSoldier draws an extra overlay on that entry, and level 4 mission 2 waits for its
	 * life to reach zero.
	 */
	short BinLadenIndex = -1;
	/**
	 * Set by moveGG when a level-2 move was refused and the jeep was put back; drawJeepGG does not
	 * shake the jeep while it is set.
	 */
	public boolean jeepStop = false;

	/**
	 * draw and ai act on DM_GAME and DM_MULT_GAMEOVER. moveBullets switches to DM_MULT_GAMEOVER
	 * when the player's life runs out, and testChangeMission sets DM_CHANGE_LEVEL.
	 */
	static final byte DM_GAME = 1;
	static final byte DM_MULT = 2;
	static final byte DM_MULT_GAMEOVER = 3;
	static final byte DM_GAMEOVER = 4;
	static final byte DM_CHANGE_LEVEL = 6;

	static final byte MS_NONE = 0;
	static final byte MS_LEVEL1_MISSION1 = 1;
	static final byte MS_LEVEL1_MISSION2 = 2;
	static final byte MS_LEVEL1_MISSION3 = 3;
	static final byte MS_LEVEL2_MISSION1 = 4;
	static final byte MS_LEVEL2_MISSION2 = 5;
	static final byte MS_LEVEL2_MISSION3 = 6;
	static final byte MS_LEVEL4_MISSION1 = 7;

	/**
	 * Weapon codes double as damage: moveBullets, ifJeepInFire and ifSoldierInFire subtract the
	 * code from a life counter, so one ROCKET2 hit equals eight bullets. The codes also index
	 * radiusPor.
	 */
	static final byte GUN_TYPE_BULLETS = 1;
	static final byte GUN_TYPE_ROCKET1 = 4;
	static final byte GUN_TYPE_ROCKET2 = 8;

	/**
	 * Unit entries: num is the current frame and sleep the ticks left on it. Type 8 is the large
	 * blast, which runs all six frames; any other value is the short blast.
	 */
	Vector mRocketExplosion;
	/**
	 * Unit entries of the small impact animation, advanced by nextFrameOfExplosionCan and drawn
	 * from mImgCan.
	 */
	Vector mCannonExplosion;
	/**
	 * Unit entries of muzzle flashes and impact sparks: num counts the remaining ticks and Type
	 * picks a coor_fire frame.
	 */
	Vector mFire;
	/**
	 * UnitInfo records of buildings, bases and parked jeeps read from the map. Their positions in
	 * this vector are the indices kept in GunsUnit.u, inxUnitInFire, level3targets and
	 * level4targets.
	 */
	Vector mHouse;

	/**
	 * UnitInfo records of soldiers that stand still, turn toward the helicopter and shoot.
	 */
	Vector mStaticSoldier;
	/**
	 * Filled by testHouse and read by killHouse; num holds the mHouse index of each building under
	 * the crashed helicopter.
	 */
	Vector mKillHouse;

	/**
	 * Unit records of hookable cargo, with Type CODE_BOX or CODE_BOCHKA. The hook code refers to
	 * them by position plus one, so that 0 means none.
	 */
	Vector mAmmoAndFuel;
	/**
	 * MovedUnit soldiers that walk and shoot: placed by the map, spawned by generators, or made by
	 * createBinLaden.
	 */
	Vector mActiveSoldier;
	/**
	 * GunsUnit projectiles in flight, the player's and the enemies' alike.
	 */
	Vector mBulletCoor;
	/**
	 * Indices of projectiles to drop. moveBullets collects them, then removes them from the
	 * highest index down so the lower indices stay valid.
	 */
	Vector _mKillBullets;
	/**
	 * Enemy jeeps. Those with type true follow a fixed waypoint loop from mJeepCoor; those with
	 * type false roam the fork network in mRazvilka.
	 */
	Vector mJeepsPatrul;
	/**
	 * Level-1 generators: MovedUnit runners that each leave a new walking soldier at their end
	 * point.
	 */
	Vector mGenSoldier;

	/**
	 * Index lists reused every tick, so removals happen only after a loop has finished walking its
	 * vector.
	 */
	Vector _delFire = new Vector();
	Vector _delExp = new Vector();
	Vector _delHouse = new Vector();

	/**
	 * Values of GunsUnit.fireType as assigned below: 0 for an unaimed player shot, 1 for a shot at
	 * the player, 3 for a player shot at a chosen target.
	 */
	static final byte FIRE_MISING = 0;
	static final byte FIRE_UNIT = 1;
	static final byte FIRE_HELIC = 3;

	static final byte PATRUL_JEEP = 0;
	static final byte FREE_JEEP = 1;

	/**
	 * Result of scanMap: the mHouse index of the chosen building, and the world point to shoot at.
	 * The index stays -1 when the target is a soldier or a jeep.
	 */
	int inxUnitInFire, x_unitInFire, y_unitInFire;
	boolean if_unit_in_fire = false;


	public int ugol;

	static final byte MAX_WIDTH_JEEP = 34;
	static final byte MAX_HEIGHT_JEEP = 34;

	/**
	 * Sine of each of the eight facings times 1000, peaking at 999. startNewBullets reads
	 * facing+2, wrapped, for the vertical part, which is a quarter turn later.
	 */
	public short[] sinusTableH = { 0, 707, 999, 707, 0, -707, -999, -707 };
	/**
	 * Step pairs (x, y) for the four jeep facings; y is positive for up because startNewBullets
	 * subtracts it.
	 */
	public short[] sinusTableJ = { 0, 1, 1, 0, 0, -1, -1, 0 };

	/**
	 * Source corner of each 10x10 tile in mImgTiles, seven tiles per row. drawTiles indexes these
	 * with the map's tile code minus one, so code 9 reads (10, 10).
	 */
	byte[] coor_tiles_x = { 0, 10, 20, 30, 40, 50, 60, 0, 10, 20, 30, 40, 50,
			60, 0, 10, 20, 30, 40, 50, 60, 0, 10, 20, 30, 40, 50, 60 };
	byte[] coor_tiles_y = { 0, 0, 0, 0, 0, 0, 0, 10, 10, 10, 10, 10, 10, 10,
			20, 20, 20, 20, 20, 20, 20, 30, 30, 30, 30, 30, 30, 30 };

	/**
	 * mHouse indices of target buildings. Level 3 ends when all five listed buildings are
	 * destroyed; level 4's first mission counts the first five entries of level4targets.
	 */
	byte[] level3targets = { 2, 3, 18, 19, 23 };
	byte[] level4targets = { 2, 6, 9, 29, 31, 33 };

	/**
	 * Frames spent in DM_MULT_GAMEOVER once the wreck is down; level 1's third mission waits for
	 * more than 30.
	 */
	private byte _killSleep = 0;
	byte mDrawMode;
	/**
	 * Ticks until fire() may shoot again; fire sets it to SLEEP_FIRE and ai counts it down.
	 */
	byte canFire;
	byte SLEEP_FIRE = 3;
	/**
	 * Gun facing, 0 to 3, that fire() chose on level 2; drawJeepGG draws the gun this way while a
	 * target is set.
	 */
	int jeepGunsDirection;
	/**
	 * Player position before the last level-2 move, restored when moveGG refuses the new one.
	 */
	int _x_jeep;
	int _y_jeep;

	/**
	 * Player's hit points and fuel, both 0 to 100 in the code below. helicFire counts down the
	 * level-2 muzzle flash.
	 */
	int helicLife;
	int helicFuel;
	int helicFire;

	int x_scr;
	int y_scr;
	/**
	 * Line-stepping state (error count, absolute deltas, unit steps) for sliding the player's
	 * screen position. setValueScreenCoorHelic sets it and calcNextCoorHelicInScreen steps it.
	 */
	int count_scr;
	int xs_scr;
	int ys_scr;
	int xm_scr;
	int ym_scr;
	/**
	 * Pixels between the helicopter and its shadow. It is also the hook's full drop and the
	 * vertical offset TestUnitPxl adds, so cargo is found under the shadow rather than under the
	 * body.
	 */
	public byte cruising_altitude;
	public int max_width_helic, max_height_helic;
	/**
	 * Screen and map limits. moveHelic keeps x_helic in [min_left_pos, max_right_pos_map) and
	 * y_helic between min_top_pos and max_bottom_pos_map.
	 */
	public int max_right_pos_scr;
	public int max_right_pos_map, max_bottom_pos_scr, max_bottom_pos_map;
	public int min_left_pos, min_top_pos;
	/**
	 * Player's world position in pixels: the helicopter, or on level 2 the jeep.
	 */
	public int x_helic, y_helic;
	/**
	 * Player's position on the screen; calcCoorCamera subtracts it from x_helic/y_helic to place
	 * the view.
	 */
	public int x_minus, y_minus;
	/**
	 * moveGG moves the player only while needMoveHelic is 1. needStartMoveInScreen asks ai to
	 * restart the screen slide.
	 */
	public int needMoveHelic = 0, needStartMoveInScreen = 0;
	/**
	 * Screen position the player slides toward for each facing. For facing 0, which moves up, the
	 * target is (64, 100), low on the screen, so more of the map shows ahead.
	 */
	private byte[] mFixPosInScreenX = { 64, 25, 28, 17, 64, 109, 100, 100 };
	private byte[] mFixPosInScreenY = { 100, 100, 64, 28, 28, 21, 64, 100 };

	/**
	 * Speed setting from -2 to 3. moveHelic turns it into 0 to 5 pixels a tick, moving backwards
	 * when it is negative.
	 */
	public byte helicSpeed;

	/**
	 * Offset pair per facing that getAngleHelic subtracts from the player's position before
	 * measuring an angle; the second table is used on level 2.
	 */
	byte[] smForCalcPath = { 0, -16, 25, 0, 0, 27, -25, 0, 0, -16 };
	byte[] smForCalcPathJeep = { 0, -16, 31, 0, 0, 31, -31, 0, 0, -16 };
	/**
	 * Six bytes per helicopter frame: source x, source y, width, height, then the offset from the
	 * frame's top-left to the point drawn at the player's position.
	 */
	byte[] helicRect = { 0, 0, 15, 28, 8, 9, 15, 0, 27, 23, 16, 7, 42, 0, 35,
			14, 22, 5, 78, 0, 23, 24, 14, 13, 101, 0, 15, 28, 8, 15, 15, 0, 24,
			24, 10, 13, 39, 0, 35, 14, 14, 5, 74, 0, 27, 23, 12, 7 };
	/**
	 * Same six-byte layout for the three rotor frames.
	 */
	byte[] rotorRect = { 0, 0, 28, 24, 15, 12, 28, 0, 26, 22, 13, 11, 54, 0,
			26, 22, 13, 11 };
	/**
	 * World pixel at the screen's left and top edges. calcCoorCamera sets it and every sprite draw
	 * subtracts it.
	 */
	private int mCurrLeftPxl, mCurrTopPxl;
	private int cur_c_x = 0, cur_c_y = 0;
	/**
	 * Map cell at the screen's top-left corner, set by calcCoorCamera.
	 */
	public int cur_top_cell, cur_left_cell;
	private int mLastTopPxl, mLastLeftPxl;
	public int _cur_top_cell, _cur_left_cell;
	public int max_bottom_cell, max_left_cell;
	/**
	 * Angle written as a side effect of getPosHelic with fl = 1, and returned by getAngleHelic.
	 */
	public int helicAngle;

	/**
	 * Muzzle offset pair from the helicopter's position for each facing, used for bullets.
	 */
	byte[] calibr_bullet = { 0, -10, 13, -6, 14, 6, 9, 13, 0, 14, -9, 13,
			-14, 6, -13, -6 };

	/**
	 * Two muzzle pairs per facing, one for each rocket barrel, read at facing*4 + barrel*2; both
	 * rocket types use it.
	 */
	byte[] calibr_rocket1 = { -10, -5, 10, -5, -1, -9, 15, -2, -2, -7, 16, 7,
			3, -7, 13, 13, 10, -4, 11, 15, 13, -2, 3, 17, 14, 5, 3, 18, 13, 9,
			-5, 17, 9, 15, 9, -15, 5, 17, -13, 9, -3, 18, -14, 5, -3, 17, -12,
			-3, -11, 16, -8, -7, -13, 14, -2, -9, -16, 7, 4, -8, -15, 0, 7, -9 };
	/**
	 * Four muzzle pairs per building type. fireStaticUnits uses one pair for every two of the
	 * eight aim sectors.
	 */
	byte[] coorFireOffDzot = { 17, 4, 17, 14, 8, 13, 5, 2 };
	byte[] coorFireOffTower = { 15, 4, 16, 13, 6, 13, 3, 4 };
	/**
	 * Frame counter of the crash sequence. Once the altitude reaches zero, a large blast is added
	 * every mHelicDeadOneFrame frames.
	 */
	public byte mHelicDeadAnim = 0, mHelicDeadOneFrame = 5;

	static final byte FUEL_DEL_SLEEP = 30;
	/**
	 * ai counts this down; each time it drops below zero, helicFuel loses one and the counter
	 * restarts at 30, so a full tank of 100 lasts 3100 ticks.
	 */
	byte tickFuel = FUEL_DEL_SLEEP;

	static final byte HELLIC_BULLET_SPEED = 10;

	/**
	 * Tuning values named after the units they describe. The methods below write literal numbers
	 * equal to several of them, such as 60 for tower and dzot range, 75 for static soldiers and 15
	 * ticks for jeep reload.
	 */
	static final byte TIME_SHOW_LIFE = 20;
	static final byte RADIUS_POR_BULLET = 5;
	static final byte RADIUS_POR_ROCKET1 = 10;
	static final byte RADIUS_POR_ROCKET2 = 15;

	static final byte TOWER_VISIBLE = 12 * 5;
	static final byte DZOT_VISIBLE = 12 * 5;

	static final byte DZOT_BULLET_SPEED = 9;
	static final byte TOWER_BULLET_SPEED = 9;

	static final byte HOUSE_LIFE = 8;

	static final byte BASE_LIFE = 8;


	static final byte JEEP_FIRE_SLEEP = 15;
	static final byte JEEP_LIFE = 16;
	static final byte JEEP_BULLET_SPEED = 8;
	static final byte JEEP_VISIBLE = 12 * 5;

	
	static final byte SOLDIER_LIFE = 4;

	static final byte STATIC_SOLDIER_VISIBLE = 75;
	static final byte STATIC_SOLDIER_BULLET_SPEED = 7;
	static final byte STATIC_SOLDIER_FIRE_SLEEP = 30;

	static final byte MOVED_SOLDIER_BULLET_SPEED = 7;
	static final byte MOVED_SOLDIER_FIRE_SLEEP = 10;
	static final byte MOVED_SOLDIER_ANIMATION_SLEEP = 2;

	static final byte PATRUL_SOLDIER_LIFE = 4;
	static final byte ACTIVE_SOLDIER_LIFE = 3;

	static final byte GEN_SOLDIER_LIFE = 4;
	static final byte GEN_SOLDIER_SLEEP = 50;

	static final byte SOLDIER_VISION = 60 + 20;
	static final byte SOLDIER_VISION_RUN = 50 + 25;
	/**
	 * Shake offset of the player's jeep, kept between -1 and 1 by drawJeepGG.
	 */
	int _sj = 0;
	/**
	 * Active waypoint table and per-jeep waypoint counts, chosen by startJeeps for the current
	 * level.
	 */
	short[] mJeepCoor = new short[] {};
	byte[] mNumBaseInPathJeep = new byte[] {};
	/**
	 * Number of waypoints in each route jeep's loop. Jeep i's triples follow those of the jeeps
	 * before it, so with counts 7 and 9 the second jeep uses triples 7 to 15.
	 */
	byte[] mNumBaseInPathJeep_l1 = { 7, 9 };
	byte[] mNumBaseInPathJeep_l2 = { 3 };
	/**
	 * Waypoint triples: x, y, then the speed of the leg that leaves that point.
	 */
	short[] mJeepCoor_l1 = { 0, 253, 2, 216, 253, 2, 215, 453, 2, 0, 453, 2,
			215, 453, 2, 216, 253, 2, 0, 253, 2, 435, 683, 2, 435, 547, 2, 348,
			547, 2, 348, 456, 2, 220, 451, 2, 220, 455, 2, 348, 456, 2, 348,
			547, 2, 435, 547, 2 };
	short[] mJeepCoor_l2 = new short[] { 47, 406, 1, 1, 364, 406, 2, 1, 424,
			446, 3, 1 };
	/**
	 * Fork network for level-2 jeeps: triples of x, y and the speed of the leg into that fork.
	 * Fork number n (1-based) starts at (n - 1) * 3.
	 */
	short[] mRazvilka = new short[] { 115, 185, 2, 115, 285, 2, 115, 385, 2,
			165, 385, 2, 165, 455, 2, 245, 454, 2, 245, 335, 2, 195, 335, 2,
			195, 285, 2, 195, 185, 2, 155, 185, 2, 315, 455, 2, 315, 485, 2,
			315, 515, 2, 275, 515, 2, 275, 605, 2, 315, 605, 2, 315, 645, 2,
			435, 645, 2, 565, 645, 2, 565, 585, 2, 495, 585, 2, 495, 545, 2,
			565, 545, 2, 565, 485, 2, 435, 485, 2, 155, 115, 2, 395, 115, 2,
			395, 195, 2, 435, 195, 2, 435, 275, 2, 395, 275, 2, 395, 335, 2,
			305, 336, 2, 305, 285, 2, 395, 385, 2, 525, 385, 2, 526, 215, 2 };
	/**
	 * Three neighbouring fork numbers for each fork, read at (fork - 1) * 3 + exit.
	 */
	byte[] mDirInRazvilka = new byte[] { 2, 11, 2, 1, 3, 9, 2, 4, 2, 3, 5, 3,
			4, 6, 4, 5, 7, 12, 6, 8, 6, 7, 9, 7, 8, 10, 35, 9, 11, 9, 10, 1,
			27, 6, 13, 6, 12, 14, 26, 13, 15, 13, 14, 16, 14, 15, 17, 15, 16,
			18, 16, 17, 19, 17, 18, 20, 26, 19, 21, 19, 20, 22, 20, 21, 23, 21,
			22, 24, 22, 23, 25, 23, 24, 26, 24, 25, 19, 13, 11, 28, 11, 27, 29,
			27, 28, 30, 28, 29, 31, 29, 30, 32, 31, 31, 33, 31, 34, 32, 36, 33,
			35, 33, 34, 9, 34, 33, 37, 33, 36, 38, 36, 37, 37, 37 };
	int mNumRazvilka = 36;

	int[] jeep_ccor_mult = new int[] { 1108, 548, 3, 1149, 500, 3, 1224, 490, 3 };
	byte[] numBaseInPathJeep_mult = new byte[] { 3 };
	/**
	 * Soldier hit-box size, 7 by 11 from init, used for targeting, blast centres and testCoor.
	 */
	int _widthSoldier, _heightSoldier;
	/**
	 * World pixel of the figure drawAgent shows during level 2's first mission.
	 */
	int x_agent = 220;
	int y_agent = 157;
	/**
	 * Four ints per generator: start x, start y, end x, end y.
	 */
	int[] mGenSoldierCoor;
	int[] mGenSoldierCoor_l1 = new int[] { 487, 142, 473, 161, 504, 153, 494,
			181, 527, 162, 528, 196 };
	int mNumGenSoldier_l1 = 3;
	int numGenSoldierInMap = 0;

	/**
	 * Blast radius indexed by weapon code; startLevel fills codes 1, 4 and 8 with 5, 10 and 15.
	 */
	byte[] radiusPor = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Selected weapon, one of the GUN_TYPE codes. It picks the ammunition counter and the damage
	 * of new shots.
	 */
	public byte mCurrGuns;
	byte sm_guns = 0;
	int pos_gun = 0;

	/**
	 * Four bytes per gun facing: source x, y, width and height in mImgJeep. coor_fire holds four
	 * muzzle-flash frames in the same layout in mImgTerrorists.
	 */
	byte[] coor_gun = new byte[] { 36, 0, 3, 7, 36, 8, 8, 3, 40, 0, 2, 6, 36,
			12, 7, 2 };
	byte[] coor_fire = new byte[] { 29, 26, 3, 3, 29, 14, 3, 3, 29, 18, 3, 3,
			29, 22, 3, 3 };
	/**
	 * Muzzle offset pair per facing. The first table is for soldiers; the second is for jeep guns
	 * and is added to the gun's mount point.
	 */
	byte[] calibr_fire_units = { 3, -1, 9, 2, 2, 10, -2, 2 };
	byte[] calibr_fire_guns = { -1, -2, 8, 1, 0, 5, -2, 1 };
	/**
	 * Gun mount offset in the jeep sprite, one pair per (body facing * 4 + gun facing), so 16
	 * pairs.
	 */
	byte[] calibr_pos_guns_in_jeep = { -2, 12, -4, 14, -2, 13, -5, 14, 0, -5,
			0, -3, 1, -3, -2, -2, 7, -3, 5, 0, 7, 0, 3, 1, 12, 5, 12, 7, 13, 7,
			10, 8 };
	/**
	 * For each body facing, the point on the jeep from which drawJeep and fireJeeps measure the
	 * gun's angle to the player.
	 */
	byte[] calibr_for_pos_guns = { 0, 12, 2, 2, 7, 7, 14, 0 };
	/**
	 * Six bytes per jeep facing: source x, source y, width, height, and the offset from the
	 * sprite's top-left to the jeep's position.
	 */
	byte[] coor_jeep = { 0, 0, 9, 17, 5, 9, 9, 0, 17, 12, 9, 6, 26, 0, 9, 18,
			5, 9, 9, 14, 17, 10, 9, 5 };

	private Random rand;

	/**
	 * Small record shared by several lists. num is a frame index for explosions, the remaining
	 * ticks for flashes, and an mHouse index in mKillHouse.
	 */
	class Unit {
		Unit() {
			x = y = 0;
			Type = 0;
		};

		int x, y;
		byte Type;
		int num = 0;
		byte sleep;
	};
	/**
	 * State of a unit that does not walk. x, y is its top-left world pixel; col, row is the cell
	 * it was loaded in; len is its distance to the player (10000 when not measured this frame);
	 * sleep_fire is its reload count; pos is its sprite facing; show says whether the last draw
	 * found it near the view; enable says whether it may be targeted or shoot.
	 */
	class UnitInfo {
		int x, y;
		int len;
		byte col, row;
		byte width, height;
		byte life = 0;
		int stepDest;
		byte pos;
		byte anim_kadr;
		byte sleep_takt;
		byte sleep_fire;
		byte if_anim = 0;
		byte showLife;
		byte type;
		byte countFire;
		boolean enable;
		boolean show;
	};
	/**
	 * Projectile that travels from (x1, y1) toward (x2, y2). x_bullet/y_bullet is its current
	 * point, speed the line steps per tick, gunsType its damage, and u the mHouse index of an
	 * aimed target.
	 */
	public class GunsUnit {
		GunsUnit() {
			speed = 1;
		};

		int x1, y1;
		int x2, y2;
		int col, row;
		int fireType;
		int direction;
		int u, l;

		int count;
		int xs, ys;
		int xm, ym;
		int x_bullet, y_bullet;
		int speed;

		byte gunsType;
		int unitType;
		int if_end = 0;
	};
	/**
	 * Walking unit used for soldiers, generators and enemy jeeps. It steps along the same line
	 * scheme as GunsUnit, so x_bullet/y_bullet is its current position and if_end marks arrival.
	 * For jeeps, curBase and _currBase hold waypoints or fork numbers, and _speed 0 parks them.
	 */
	public class MovedUnit {
		MovedUnit() {
		}

		int x1, y1;
		int x2, y2;
		byte col, row;
		int count;
		int xs, ys;
		int xm, ym;
		int x_bullet, y_bullet;

		byte direction;
		byte if_end = 0;
		byte width, height;
		byte countLen;

		int fireType;
		byte fireSleep;
		byte countFire;

		byte speed = 1;
		byte _speed;

		int len;
		int _len;
		byte sleep;

		byte life;
		int animSleep;
		byte animKadr;

		byte unitType;

		byte showLife = 10;
		byte inHouse;
		byte curBase;
		byte timeToChBase;
		byte _currBase;
		byte _direction;
		byte enable;
		boolean show;
		boolean type;
	};


	/**
	 * Living soldiers drawn in the last frame, counted by drawActiveSoldier; moveGenSoldiers
	 * starts no runner while this is above 10.
	 */
	byte mNumVisibleSoldier;

	byte coor_rocket8[] = new byte[] { 0, 0, 3, 9, 0, 5, 3, 0, 5, 9, 3, 5, 8, 0,
			7, 7, 4, 4, 15, 0, 9, 5, 5, 3, 15, 5, 9, 3, 5, 2, 24, 0, 9, 5, 5, 3,
			33, 0, 7, 7, 4, 4, 40, 0, 5, 9, 3, 5, 45, 0, 3, 9, 2, 5, 48, 0, 6,
			10, 4, 5, 54, 0, 7, 7, 4, 4, 61, 0, 9, 5, 5, 3, 61, 5, 9, 3, 5, 2,
			0, 9, 9, 5, 5, 3, 9, 7, 7, 7, 4, 4, 24, 5, 5, 9, 3, 5 };

	byte coor_rocket4[] = new byte[] { 29, 5, 3, 6, 1, 3, 32, 7, 4, 6, 3, 3, 36, 9,
			6, 6, 4, 3, 42, 9, 7, 5, 4, 3, 16, 8, 6, 3, 4, 2, 16, 11, 6, 4, 4, 3,
			50, 8, 6, 6, 4, 4, 56, 8, 4, 6, 3, 4, 60, 8, 3, 6, 0, 4, 63, 8, 4, 6,
			2, 4, 0, 14, 6, 6, 4, 3, 6, 14, 6, 4, 3, 3, 12, 15, 6, 3, 3, 0, 18,
			15, 6, 4, 3, 2, 24, 14, 6, 6, 4, 4, 30, 13, 4, 6, 2, 3 };

	/**
	 * Four bytes per building type from CODE_HOUSE_ZAL (80) to CODE_DZOT (84), read at (type - 80)
	 * * 4: source x, y, width and height in mImgStroeniya.
	 */
	private byte stroeniya_coor[] = new byte[] { 37, 0, 37, 46, 0, 0, 37, 42, 74,
			0, 38, 35, 112, 0, 19, 50, 0, 42, 22, 23 };

	/**
	 * Six bytes per building type for the ruin overlay: source x, y, width, height, and the offset
	 * from the building's corner.
	 */
	private byte str_destr_coor[] = new byte[] { 102, 50, 28, 20, 5, 5, 74, 35, 24,
			17, 6, 2, 75, 52, 27, 19, 5, 5, 47, 46, 28, 25, -7, 17, 23, 46, 24,
			22, -1, 1 };

	/**
	 * Six bytes per explosion frame: source x, y, width, height, and the offset of the blast
	 * centre inside the frame.
	 */
	private byte explosion_coor[] = new byte[] { 0, 0, 8, 9, 4, 4, 8, 0, 21, 19, 11,
			10, 29, 0, 18, 19, 8, 9, 47, 0, 19, 19, 8, 9, 66, 0, 18, 12, 8, 9,
			84, 0, 15, 11, 8, 9 };

	/**
	 * In the map file, a byte up to this value is a tile code; a larger one starts a three-byte
	 * object record.
	 */
	int max_code_tiles = 0x1D;

	static final byte firstUnitCode = 0x32;

	/**
	 * Decoration codes start at firstUnitCode (0x32), and coor_desert is read at (code - 50) * 4.
	 */
	public static final int CODE_TREE_DESERT = 0x32;
	public static final int CODE_TREE_MIRROR_DESERT = 0x33;
	public static final int CODE_TREE_GREEN = 0x34;
	public static final int CODE_TREE_MIRROR_GREEN = 0x35;
	public static final int CODE_KAKTUS = 0x36;
	public static final int CODE_KUST = 0x37;
	public static final int CODE_ZELENKA = 0x38;
	public static final int CODE_DOROGA = 0x39;
	public static final int CODE_BARHAN = 0x3a;
	public static final int CODE_TWO_ROCK = 0x3b;
	public static final int CODE_ONE_ROCK = 0x3c;
	public static final int CODE_TWO_ROCK_MIR = 0x3d;
	public static final int CODE_MIDDLE_ROCK = 0x3e;
	public static final int CODE_SMALL_ROCK = 0x3f;
	public static final int CODE_GROUP_SMALL_ROCK = 0x40;
	public static final int CODE_ZABOR = 0x41;
	public static final int CODE_USA_FLAG = 0x42;
	public static final int CODE_CRATER = 0x43;

	public static final int CODE_BASE = 96;

	public static final int CODE_BOX = 70;



	public static final int CODE_BOCHKA = 71;
	public static final int CODE_HOUSE_ZAL = 80;
	public static final int CODE_BARAK = 81;
	public static final int CODE_BUNKER = 82;
	public static final int CODE_TOWER = 83;
	public static final int CODE_DZOT = 84;

	public static final int CODE_SOLDIER = 90;
	public static final int CODE_SOLDIER_KILLED = 91;

	public static final int CODE_ATACK_SOLDIER = 92;

	public static final int CODE_PASSIVE_SOLDIER = 93;

	public static final int CODE_BARAK_NEUYAZ = 94;

	public static final int CODE_DZOT_SVOI = 95;
	public static final int CODE_KILLED_TERROR = CODE_BASE + 1;
	public static final int CODE_JEEP = CODE_BASE + 10;

	public static final int min_code_unit = CODE_HOUSE_ZAL;
	public static final int max_code_unit = CODE_KILLED_TERROR;

	private static final byte SLEEP_ANIM_KILL_TERR = 2;

	public static final int MAX_WIGHT_LIFE = 8;

	private Image mImgCan;
	private Image mImgHook;
	private Image mImgStatusBar;
	private Image mImgRocket;
	private Image mImgExplosion;
	private Image mImgJeep;
	private Image mImgTree1;
	private Image mImgStroeniya;
	private Image mImgTerrorists;
	private Image mImgBase;
	public Image mImgTiles;
	public Image mImgEngFont_g;
	private Image mImgHelicopter;
	private Image mImgRotor;
	private Image mImgShHelicopter;
	private Image mImgShRotor;
	private Image mImgCar;
	private Image mImgCarShadow;
 
	int _y_kiledHelic;
	int fl_kiled = 0;
 	int x_hook, y_hook;
	int nomGruz;
	int x_gruz, y_gruz;
	boolean mGetGruz = false;
	int directHook;
	int stepHook;
	int typeGruz;
	int scores;
	int timeInLevel;
	int numStartBullets;
	int numStartRockets1;
	int numStartRockets2;
	int tscores = 0;

	int numKilledTerror; 
	int numKilledJeep;
	int numKilledHouse;
	int numKilledBunker;
	int numKilledBarak;
	int numKilledDzot;
	int numKilledTower;
	int _helicLife;
	int flashDamageHelic;
	int sleepFlashDamageHelic;
	int mNumBullets;
	int mNumRockets1;
	int mNumRockets2;
 

	byte[] mapTiles;
	short[] mapAnyObj;
	int[] mapAnyObjInfo;
	int numAnyObj;

	int mapSize;
	public int width_cell, height_cell;
	public int map_width_in_cell, map_height_in_cell;
	public int width_screen_cell, height_screen_cell;
	public int width_screen, height_screen;

	public static final int mMaxObj = 256;
	int x_sdv, y_sdv;
	int _x_sdv, _y_sdv;

      
  
    /**
     * Four bytes per decoration code from 0x32 upward, boxes and barrels included: source x, y,
     * width and height in mImgTree1.
     */
    byte [] coor_desert = {0,0,16,23, 16,0,16,23, 32,0,15,23, 47,0,15,23, 63,47,6,9, 49,37,8,12, 34,38,14,13,
                           20,38,14,14, 0,23,44,14, 54,23,7,10, 43,51,7,8, 62,36,7,10, 0,0,0,0, 55,33,3,4,
                           44,23,9,8, 62,0,6,16, 62,16,4,19, 0,37,19,18, 0,0,0,0, 0,0,0,0, 50,49,8,11, 59,48,4,9};
    /**
     * Twelve soldier frames of four bytes each, three frames per facing, read at (facing * 3 +
     * frame) * 4.
     */
    private byte [] coor_terror = {0,12,5,12, 0,24,5,12, 0,36,5,12, 5,12,8,11, 5,23,9,11, 5,34,9,11,
                                   13,12,5,12, 14,24,5,12, 14,36,5,12, 18,12,8,11, 19,23,9,11, 19,34,9,11};
    /**
     * Three bytes per facing for the extra overlay on the createBinLaden soldier: source x, width,
     * height.
     */
    byte [] correctBinLaden = {0,7,10,8, 9,11,18,7, 11,26,9,12};
    /**
     * Position nudge pairs for the walking soldier: 16 bytes per animation frame, one pair per
     * facing.
     */
    byte [] correctTerrorCoor = {0,0,0,-1,-1,-1,0,-1,0,-1,0,-1,-2,-1,-1,-1,
                                 0,0,0,-1,0,-1,0,-1,0,-1,0,-1,-2,-1,-1,-1,
                                 0,0,0,-1,1,-1,0,-1,0,-1,0,-1,-2,-1,-1,-1};
    /**
     * Six bytes per death frame: source x, y, width, height, and the offset from the soldier's
     * position.
     */
    byte [] coor_kill_terror = {0,34,10,14,-4,0, 10,34,14,6,-3,3, 10,40,16,6,-3,3};	// высота экрана   

    // Вертолет
    private static final int szHelic = 6;

    
    /**
     * Sets fixed 10-pixel cells and a 13-cell view. The world size and the player's start are set
     * later by loadMapFile and resetLevel.
     */
    public GameMap(int w, int h) {
        width_screen = w;
        height_screen = h;
        
        width_cell = 10;
        height_cell = 10;
     
        cur_top_cell = 0;
        cur_left_cell = 0;
        
       
        
        width_screen_cell = 13;
        height_screen_cell = 13;
        cur_c_x=0;
        cur_c_y=0;        

        min_left_pos = 110; //позиция всегда от центра экрана
        
        min_top_pos = 110;
        
        max_right_pos_scr = width_screen - 30; //но пределы вертолета не зависят от центра экрана 
       
        max_bottom_pos_scr = height_screen - 30; //а только от его размера 
               
        mCurrRect = 0;
        
        helicSpeed = 0;
        cruising_altitude = 30;
        helicLife = 99;
        helicFuel = 100;
        
        max_width_helic = 45;
        max_height_helic = 35; 
    }
    
    /**
     * Paints one frame. In DM_GAME the map goes first and the shadow is drawn before the
     * helicopter so the body covers it; effects and the status bar come last so they sit on top.
     */
    public void draw(Graphics g) {
        
        switch (mDrawMode) {
            case DM_GAME:                
                drawMap(g);
                  if (Globals.gCurrLevel != 2) {
                      drawShadow(g);
                      drawShadowRotor(g);
                      drawHook(g);
                      drawHelic(g);
                  } else {
                       drawJeepGG(g);
                       if (Globals.gCurrLevel == 2 & currentMission == 1) {
                           drawAgent(g);
                       }
                  }
                  drawAnyFire(g);
                  drawStatusBar(g);
                break;
             case DM_MULT_GAMEOVER:
                 drawMap(g);
                 if (Globals.gCurrLevel != 2) {
                    drawKilledHelic();
                    drawShadow(g);
                    drawShadowRotor(g);
                    drawHelic(g);                    
                 } else {
                       drawJeepGG(g);
                       // The jeep has no altitude to lose, so the crash blasts below start at
                       // once.
                       cruising_altitude = 0;
                 }
                // Once the wreck is down, a blast lands every mHelicDeadOneFrame frames at a
                // random offset of -20 to -1 pixels from the player.
                if (cruising_altitude == 0) {
                     _killSleep++;
                     mHelicDeadAnim++;
                    if (mHelicDeadAnim % mHelicDeadOneFrame == 0) {
                        addRocketExplosion((x_helic+rndFromRange(20)-20), (y_helic+rndFromRange(20)-20), (byte)8); 
                    }                    
                 }
                 drawAnyFire(g);
                break;
            } 
    }
    
    /**
     * Draws the status bar image, fills the life and fuel gauges, and writes the selected weapon's
     * icon and ammunition count.
     */
    private void drawStatusBar(Graphics g) {    
        g.drawImage(mImgStatusBar, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        g.setColor(80,199,39);
        
        // A full gauge is 18 pixels at 100; life 99 gives 99*18/100 = 17 pixels.
        g.fillRect(28,2,helicLife*18/100,5);
        g.fillRect(70,2,helicFuel*18/100,5);
        
        Integer tmp = new Integer(0);
        // Five glyph codes: the weapon icon 10, 11 or 12, the blank 13, then three digits. The
        // ammunition counts set in this class stay at or below 500, so three digits suffice.
        byte [] s = new byte[5];
        switch (mCurrGuns) {
            case GUN_TYPE_BULLETS: s[0]=10;tmp = new Integer(mNumBullets);break;
            case GUN_TYPE_ROCKET1: s[0]=11;tmp = new Integer(mNumRockets1);break;
            case GUN_TYPE_ROCKET2: s[0]=12;tmp = new Integer(mNumRockets2);break;
        }
        s[1]=13;
        String str = tmp.toString();
        byte j = 0;
        // Writes the digits right to left into s[4], s[3], s[2], with j counting them. The switch
        // then pads with 0 glyphs, so 45 rockets become {11, 13, 0, 4, 5}.
        for (int i=str.length()-1; i >= 0;i-- ) {
            s[4-j] = (byte)(str.charAt(i) - 48);
            j++;
        }
        switch (j) {
          case 1:
              s[3] = 0;s[2] = 0;
          break;
          case 2:
              s[2] = 0;
          break;
        } 
         drawString(g, s, 93, 2);    
    }   
    
    /**
     * Draws a fixed soldier frame at (x_agent, y_agent) when its cell is within one cell of the
     * view.
     */
    private void drawAgent(Graphics g) {
        int xx, yy;
        int col = x_agent / width_cell;
        int row = y_agent / height_cell;
        if (col < cur_left_cell-1 | col > cur_left_cell+width_screen_cell) return;
        if (row < cur_top_cell-1 | row > cur_top_cell+height_screen_cell) return;
        xx = x_agent - mCurrLeftPxl;
        yy = y_agent - mCurrTopPxl;   
        int sm = 8*3;
        g.setClip(xx, yy, coor_terror[sm+2], coor_terror[sm+3]);
        g.drawImage(mImgTerrorists, xx - coor_terror[sm],
                    yy - coor_terror[sm+1], 
                    Graphics.TOP | Graphics.LEFT);      
        
    }
    
    /**
     * Effects above the map: flashes, then projectiles, then both kinds of blast.
     */
    private void drawAnyFire(Graphics g) {
        drawFire(g);  
        drawBullets(g); 
        drawCannonExplosion(g);
        drawRocketExplosion(g);         
    } 
    
    /**
     * The camera is computed first because every layer below subtracts mCurrLeftPxl/mCurrTopPxl.
     * Layers then run back to front, from ground tiles to soldiers.
     */
    public void drawMap(Graphics g) {
      calcCoorCamera();
      drawTiles(g); 
      drawDesert(g); 
      drawAmmoAndFuel(g);
      drawJeeps(g); 
      drawHouse(g);
      drawStaticSoldier(g); 
      drawGenSoldiers(g);
      drawActiveSoldier(g);
        
    }
    
    /**
     * Creates the unit vectors and the random source once. Later calls return at once, so the
     * lists keep their contents until clearVectors empties them.
     */
    public void init() {
        
        if (mCannonExplosion!=null) return;
        
        mStaticSoldier = new Vector();
        mHouse = new Vector();
        mCannonExplosion=new Vector();
        mapAnyObjInfo = new int[256];
        numAnyObj = 0;
        mRocketExplosion = new Vector();
        mFire = new Vector();
        mBulletCoor = new Vector();
        _mKillBullets = new Vector();
        mJeepsPatrul = new Vector();
        mActiveSoldier = new Vector();
        rand = new Random();        
        mCurrGuns = GUN_TYPE_BULLETS;
        mAmmoAndFuel = new Vector();
        mGenSoldier = new Vector();
        mKillHouse = new Vector();
        
        _widthSoldier = 7;        
        _heightSoldier = 11;        
    }
    
    /**
     * Reads the level from the resource named "/" plus the level number. A missing resource only
     * prints a message and leaves the current map in place.
     */
    public void loadMap(int levelNum) {
        try {
            String fname = "/" + levelNum;
            InputStream levelFile = getClass().getResourceAsStream(fname);
            if (levelFile != null) {
                loadMapFile(levelFile);
                levelFile.close();
            } else
                System.out.println("Could not load file: " + fname);
        } catch (IOException ex) {
            System.out.println(ex.toString());
        }
    }
    
    /**
     * Map format: a three-byte header whose second and third bytes are the width and height in
     * cells, then, for each cell in row order, a run of records ended by 0x7f. A byte up to
     * max_code_tiles is a tile code. Any other byte starts a record of code, x offset and y offset
     * inside the cell, which is sorted below into buildings, soldiers, cargo or packed
     * decorations.
     */
    public void loadMapFile(InputStream is)
    {
        int c = 0;
        int i=0, j=0; int l=0;
        byte [] buf = new byte[5];
        // Existing lists are emptied first so units from an earlier level do not survive; this
        // needs init to have created them.
        clearVectors();
        try {
            is.read( buf, 0, 3 );
            map_width_in_cell = buf[1];
            map_height_in_cell = buf[2]; 
        } catch (IOException ex) {
            System.out.println(ex.toString());
            return;
        }
        
        // Furthest top-left cell a full view can start at, keeping two cells spare.
        this.max_left_cell = this.map_width_in_cell-this.width_screen_cell-2;
        this.max_bottom_cell = this.map_height_in_cell-this.height_screen_cell-2;
              
        this.mapSize =  this.map_height_in_cell*this.map_width_in_cell; 
                
        // Largest player position; a 60-cell map gives 600 - 130 = 470.
        max_right_pos_map = map_width_in_cell*10 - 130;
        max_bottom_pos_map = map_height_in_cell*10 - 130;
        
        this.mapTiles = new byte[mapSize];
        this.mapAnyObj = new short[mapSize];
        
        for( l=0; l<mapSize; l++ )
            this.mapTiles[l]=0;   
        
        byte unitType;
        int x_offset ,y_offset, xx, yy;
        int unitInfo;
        this.numAnyObj = 0;
        for( i=0; i<map_height_in_cell; i++ ) {
            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();
            for( j=0; j<map_width_in_cell; j++ ) {
                try {
                    // a cell's records end with 0x7f or at the end of the stream
                    while(true) {
                        c = is.read( buf, 0, 1);
                        if (c < 1 || buf[0] == 0x7f) {
                            break;
                        } else if (buf[0] <= max_code_tiles) {                       
                            this.mapTiles[i*this.map_width_in_cell + j]|=buf[0];
                        } else {
                            // Object record: the two remaining bytes give the offset inside the
                            // cell, which is added to the cell's pixel corner below.
                            is.read( buf, 1, 2 );
                            unitType = buf[0];
                            x_offset = buf[1];
                            y_offset = buf[2];  
                            unitInfo=0;
                            switch (unitType) {
                                case CODE_HOUSE_ZAL:
                                case CODE_BARAK:
                                case CODE_BUNKER:
                                case CODE_TOWER:
                                case CODE_DZOT:
                                case CODE_SOLDIER:
                                case CODE_BARAK_NEUYAZ:
                                case CODE_DZOT_SVOI:
                                case CODE_BASE:
                                case CODE_JEEP:
                                    UnitInfo uu = new UnitInfo();
                                    uu.len = 10000;
                                    uu.sleep_fire = 1;
                                    uu.x = j*width_cell + x_offset;
                                    uu.y = i*height_cell + y_offset;
                                    uu.col = (byte)j;
                                    uu.row = (byte)i;                                    
                                    // Bases, parked jeeps, friendly dzots and the unharmable
                                    // barracks start disabled, so scanMap skips them and any tower
                                    // or dzot among them never fires. enableUnit can switch a type
                                    // back on.
                                    if (unitType == CODE_BASE | unitType == CODE_JEEP | unitType == CODE_DZOT_SVOI | unitType == CODE_BARAK_NEUYAZ) uu.enable = false; else uu.enable = true;
                                    uu.show = true;
                                    // The two variant codes are stored as plain CODE_DZOT and
                                    // CODE_BARAK, so they draw and count like those types and
                                    // differ only in enable.
                                    if (unitType == CODE_DZOT_SVOI) unitType = CODE_DZOT;
                                    if (unitType == CODE_BARAK_NEUYAZ) {
                                        unitType = CODE_BARAK;
                                        uu.life = 8;
                                    }
                                    uu.type = unitType;
                                    if (unitType == CODE_HOUSE_ZAL | unitType == CODE_BARAK | unitType == CODE_BUNKER | unitType == CODE_DZOT | unitType == CODE_TOWER) {
                                        // Building size comes from stroeniya_coor at (type - 80) *
                                        // 4. Bases and parked jeeps keep width, height and life at
                                        // 0, so scanMap, which needs life above 0, never picks
                                        // them.
                                        uu.width =  stroeniya_coor[(unitType-CODE_HOUSE_ZAL)*4 + 2];
                                        uu.height =  stroeniya_coor[(unitType-CODE_HOUSE_ZAL)*4 + 3];
                                        uu.life = 8;
                                    }
                                    // Static soldiers go to their own list with sprite facing 2
                                    // and no reload wait, so they can shoot at their first chance.
                                    if (unitType == CODE_SOLDIER) {
                                        uu.sleep_fire = 0;
                                        uu.pos = 2;  //pos - номер спрайта
                                        uu.life = 4;
                                        mStaticSoldier.addElement(uu);
                                        break;
                                    }
                                    mHouse.addElement(uu);
                                break;
                                // Cargo keeps its exact pixel position; its type decides between
                                // fuel and ammunition when hooked.
                                case CODE_BOX: 
                                case CODE_BOCHKA: 
                                    xx = j*width_cell + x_offset;
                                    yy = i*height_cell + y_offset;                                    
                                    Unit gruz = new Unit();
                                    gruz.x = xx;
                                    gruz.y = yy;
                                    gruz.Type = unitType;
                                    mAmmoAndFuel.addElement(gruz);
                                break;
                                // Walking soldiers start standing at their point (x1 = x2).
                                // unitType 1 marks attackers; 0 marks the passive kind that backs
                                // away.
                                case CODE_ATACK_SOLDIER:
                                case CODE_PASSIVE_SOLDIER:
                                    MovedUnit sol = new MovedUnit();
                                    xx = j*width_cell + x_offset;
                                    yy = i*height_cell + y_offset;                                                                        
                                    sol.x2 = xx;
                                    sol.x1 = xx;
                                    sol.x_bullet = xx;
                                    sol.y2 = yy;
                                    sol.y1 = yy;
                                    sol.y_bullet = yy;
                                    if (unitType == CODE_ATACK_SOLDIER) sol.unitType = 1; else sol.unitType = 0;
                                    sol.life = 3;
                                    sol.len = 1000;
                                    sol.showLife = 0;
                                    mActiveSoldier.addElement(sol);
                                break;
                                // Anything else is a decoration packed into one int: type in the
                                // low bits, y offset from bit 7, x offset from bit 12, so type 60
                                // at offsets (3, 5) packs to 12988. Slot 0 of mapAnyObjInfo stays
                                // unused because 0 in mapAnyObj means an empty cell. A later
                                // decoration in the same cell replaces the earlier one.
                                default:
                                    unitInfo |= unitType;
                                    unitInfo |= (x_offset<<12);
                                    unitInfo |= (y_offset<<7);        
                                    this.numAnyObj++;
                                    // Once 255 slots are used, each further decoration overwrites
                                    // slot 255.
                                    if (this.numAnyObj > 255)
                                        this.numAnyObj--;
                                    mapAnyObjInfo[this.numAnyObj] = unitInfo;          
                                    this.mapAnyObj[i*this.map_width_in_cell + j] = (short)(this.numAnyObj);
                                break;
                            } 
                        }
                    }
                } catch (IOException ex) {
                    return;}
            }
        }
    }
    
    /**
     * Loads the shared images in four batches selected by step 1 to 4; all four batches are needed
     * before drawing.
     */
    public void loadPics(int step)
    {            
       switch (step) {
           case 1:
             mImgTree1 = Globals.loadImg("/p.png");
             mImgTiles = Globals.loadImg("/d.png");
             mImgStroeniya = Globals.loadImg("/sa.png");
             mImgBase = Globals.loadImg("/b.png");            
           break;
           case 2:
               mImgStatusBar =  Globals.loadImg("/sb.png");
               mImgExplosion = Globals.loadImg("/e.png");
               mImgTerrorists = Globals.loadImg("/t.png");
           break;
           case 3:     
               mImgJeep = Globals.loadImg("/j.png");  
               mImgRocket = Globals.loadImg("/rt.png");
           break;
           case 4:   
               mImgCan = Globals.loadImg("/c.png");
               mImgHook = Globals.loadImg("/y.png");
               mImgEngFont_g = Globals.loadImg("/w.png");
           break;                   
       }
    }
    
    /**
     * Drops every image reference, the helicopter's included. Drawing needs loadPics and
     * loadHelicPics to run again afterwards.
     */
    public  void killPics() 
    {
      mImgCan = null;         
      mImgHook= null;    
      mImgTiles = null;    
      mImgExplosion = null;
      mImgJeep = null;   
      
      mImgTree1= null;
      mImgStroeniya= null;     
      mImgTerrorists= null;
      mImgBase= null;    
   
      mImgRocket= null;    
      mImgEngFont_g= null;    
      mImgStatusBar= null;      
      mImgHelicopter = null;
      mImgShHelicopter = null;
      mImgRotor = null;
      mImgShRotor = null;      
    } 
    
    /**
     * Reloads the four helicopter and rotor images. A read failure stops the loading and leaves
     * the remaining images null.
     */
    public void loadHelicPics() {
        killHelic();
        try {
            mImgHelicopter = Image.createImage("/h.png");            
            mImgShHelicopter = Image.createImage("/hs.png"); 
            mImgRotor = Image.createImage("/r.png");
            mImgShRotor = Image.createImage("/rs.png");            
        } catch (IOException x) {};
    }
    
    public void killHelic() {
      mImgHelicopter = null;
      mImgShHelicopter = null;
      mImgRotor = null;
      mImgShRotor = null;              
    }
    
    
    /**
     * The view's top-left world pixel is the player's position minus its screen position, split
     * into a cell and a 0 to 9 remainder. Example: x_helic 146 and x_minus 64 give 82, which is
     * cell 8, remainder 2, and mCurrLeftPxl 82.
     */
    public void calcCoorCamera() {
        int x_pix = x_helic - x_minus;
        int y_pix = y_helic - y_minus;
        
        x_sdv = x_pix % width_cell;
        y_sdv = y_pix % height_cell;
        
        cur_left_cell = x_pix / width_cell;    
        cur_top_cell = y_pix / height_cell; 
        
        mCurrLeftPxl = cur_left_cell * width_cell + x_sdv;
        mCurrTopPxl = cur_top_cell *height_cell + y_sdv;
        
    }

	/**
	 * Draws static soldiers near the view. As a side effect it refreshes show and len, which
	 * scanMap and fireStaticUnits read on the next tick.
	 */
	public void drawStaticSoldier(Graphics grp) {
		int wus = _widthSoldier / 2;
		int hus = _heightSoldier / 2;
		for (int l = 0; l < mStaticSoldier.size(); l++) {
			UnitInfo uu = (UnitInfo) mStaticSoldier.elementAt(l);
			uu.len = 10000;
			uu.show = false;
			// A soldier counts as near when its cell is at most one cell left of or above the view
			// and within the 13-cell span.
			if (!((uu.col < cur_left_cell - 1) | (uu.col > cur_left_cell
					+ width_screen_cell))
					&& !((uu.row < cur_top_cell - 1) | (uu.row > cur_top_cell
							+ height_screen_cell))) {
				uu.show = true;

				if (uu.life > 0) {
					// Distance from the soldier's centre to the player, through the integer sqrt.
					// Soldiers not drawn keep 10000, so they never fire.
					int xx = x_helic - uu.x - wus;
					int yy = y_helic - uu.y - hus;
					uu.len = (int) sqrt(xx * xx + yy * yy);

					xx = uu.x - mCurrLeftPxl;
					yy = uu.y - mCurrTopPxl;
					// The offset pos * 12 selects the first of the three frames for that facing.
					int sm = uu.pos * 12;
					grp.setClip(xx, yy, coor_terror[sm + 2], coor_terror[sm + 3]);
					grp.drawImage(mImgTerrorists, xx - coor_terror[sm], yy
							- coor_terror[sm + 1], Graphics.LEFT
							| Graphics.TOP);

					if (uu.showLife > 0) {
						uu.showLife--;
						drawUnitLife(grp, xx, yy, uu.life, CODE_SOLDIER);
					}

					// countFire is 3 after a shot and drops by one each frame, so the flash shows
					// only at 1: one frame per shot.
					if (uu.countFire > 0)
						uu.countFire--;

					if ((uu.countFire & 1) == 1) {
						sm = uu.pos * 4;
						xx += calibr_fire_units[uu.pos * 2];
						yy += calibr_fire_units[uu.pos * 2 + 1];

						grp.setClip(xx, yy, coor_fire[sm + 2],
								coor_fire[sm + 3]);
						grp.drawImage(mImgTerrorists, xx - coor_fire[sm],
								yy - coor_fire[sm + 1], Graphics.LEFT
										| Graphics.TOP);
					}
				} else {
					int xx = uu.x - mCurrLeftPxl;
					int yy = uu.y - mCurrTopPxl;

					// Death plays frames 0 to 2, moving on every third frame, then holds frame 2.
					if (uu.anim_kadr < 2
							&& uu.sleep_takt-- <= 0) {
						uu.anim_kadr++;
						uu.sleep_takt = 2;
					}
					int sm = uu.anim_kadr;
					sm *= 6;
					grp.setClip(xx + coor_kill_terror[sm + 4], yy
							+ coor_kill_terror[sm + 5], coor_kill_terror[sm + 2],
							coor_kill_terror[sm + 3]);
					grp.drawImage(mImgTerrorists, xx + coor_kill_terror[sm + 4]
							- coor_kill_terror[sm], yy + coor_kill_terror[sm + 5]
							- coor_kill_terror[sm + 1], Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		grp.setClip(0, 0, width_screen, height_screen);
	}

	/**
	 * Fills the 128x128 area with the ground colour and draws the tile layer one cell beyond the
	 * view on each side, so partly visible cells at the edges appear.
	 */
	public void drawTiles(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(232, 183, 112);
		g.fillRect(0, 0, 128, 128);

		
		// Drawing starts one cell left of and above the screen, shifted by the sub-cell remainder.
		cur_c_x = -x_sdv - width_cell;
		cur_c_y = -y_sdv - height_cell;

		for (int i = cur_top_cell - 1; i < cur_top_cell + height_screen_cell + 1; i++) {
			int rr = i * map_width_in_cell;
			
			for (int j = cur_left_cell - 1; j <= cur_left_cell
					+ width_screen_cell + 1; j++) {
				short mapEl = mapTiles[rr + j];
				if (mapEl == 0)
					cur_c_x += width_cell;
				else {
					// Tile codes are 1-based; code 0 leaves the ground colour.
					mapEl--;
					g.setClip(cur_c_x, cur_c_y, width_cell, height_cell);
					g.drawImage(mImgTiles, cur_c_x - coor_tiles_x[mapEl],
							cur_c_y - coor_tiles_y[mapEl], Graphics.LEFT
									| Graphics.TOP);
					cur_c_x += width_cell;
				}
			}
			cur_c_y += height_cell;
			cur_c_x = 0 - x_sdv - width_cell;
		}

	}

	/**
	 * Draws packed decorations from four cells left and right of the view and two cells above and
	 * below, so large sprites anchored in off-screen cells still overlap into view. Negative rows
	 * and columns are skipped.
	 */
	public void drawDesert(Graphics grp) {
		int __x_sdv = 0 - x_sdv - width_cell * 4;
		int _y_sdv = 0 - y_sdv - height_cell * 2;

		for (int i = cur_top_cell - 2; i < cur_top_cell + height_screen_cell
				+ 2; i++) {
			int currPos = i * map_width_in_cell;
			if (i < 0)
				_y_sdv += height_cell;
			else {
				int _x_sdv = __x_sdv;

				for (int j = cur_left_cell - 4; j <= cur_left_cell
						+ width_screen_cell + 4; j++) {
					if (j < 0)
						_x_sdv += width_cell;
					else {
						int mapEl = mapAnyObj[currPos + j];
						if (mapEl == 0)
							_x_sdv += width_cell;
						else {
							// packed info: bits 0-6 type, bits 7-11 y offset, bits 12-16 x offset
							int unitInfo = mapAnyObjInfo[mapEl];
							int unitType = unitInfo & 0x0000007F;
							int x_offset = unitInfo >> 12;
							x_offset &= 0x0000001F;
							int y_offset = unitInfo >> 7;
							y_offset &= 0x0000001F;

							int xx = x_offset + _x_sdv;
							int yy = y_offset + _y_sdv;

							int w = xx + coor_desert[(unitType - 50) * 4 + 2];
							int h = yy + coor_desert[(unitType - 50) * 4 + 3];
							// A decoration is skipped only when its right edge and its bottom edge
							// both lie left of and above the screen.
							if ((w < 0) & (h < 0))
								_x_sdv += width_cell;
							else {
								int sss = (unitType - 50) * 4;
								grp.setClip(xx, yy, coor_desert[sss + 2],
										coor_desert[sss + 3]);
								grp.drawImage(mImgTree1, xx - coor_desert[sss],
										yy - coor_desert[sss + 1], Graphics.LEFT
												| Graphics.TOP);
								_x_sdv += width_cell;
							}
						}
					}
				}
				_y_sdv += height_cell;
			}
		}
		grp.setClip(0, 0, width_screen, height_screen);
	}

	/**
	 * Draws buildings, bases and parked jeeps anchored up to four cells left of or above the view.
	 * It refreshes show, and len for living towers and dzots, which fireStaticUnits reads.
	 */
	public void drawHouse(Graphics grp) {
		int xx1 = cur_left_cell * width_cell + x_sdv;
		int yy1 = cur_top_cell * height_cell + y_sdv;

		// Half sizes of the dzot (entry 4) and the tower (entry 3), giving the centre from which
		// range to the player is measured.
		int wud = stroeniya_coor[18] / 2;
		int hud = stroeniya_coor[19] / 2;

		int wut = stroeniya_coor[14] / 2;
		int hut = stroeniya_coor[15] / 2;

		for (int l = 0; l < mHouse.size(); l++) {
			UnitInfo uu = (UnitInfo) mHouse.elementAt(l);
			uu.len = 10000;
			int unitType = uu.type;
			uu.show = false;
			if (!((uu.col < cur_left_cell - 4) | (uu.col > cur_left_cell
					+ width_screen_cell))
					&& !((uu.row < cur_top_cell - 4) | (uu.row > cur_top_cell
							+ height_screen_cell))) {
				uu.show = true;
				int xx = uu.x - xx1;
				int yy = uu.y - yy1;
				int sm;
				switch (unitType) {
				// The base image is drawn whole, without a source frame.
				case CODE_BASE: {
					grp.setClip(0, 0, width_screen, height_screen);
					grp.drawImage(mImgBase, xx, yy, Graphics.LEFT | Graphics.TOP);
				}
					break;

				case CODE_HOUSE_ZAL:
				case CODE_BARAK:
				case CODE_BUNKER: {
					sm = (unitType - CODE_HOUSE_ZAL) * 4;
					grp.setClip(xx, yy, stroeniya_coor[sm + 2],
							stroeniya_coor[sm + 3]);
					grp.drawImage(mImgStroeniya, xx - stroeniya_coor[sm], yy
							- stroeniya_coor[sm + 1], Graphics.LEFT
							| Graphics.TOP);

					// A destroyed house, barrack or bunker keeps its sprite with the ruin overlay
					// on top; a destroyed tower or dzot, below, shows only the overlay.
					if (uu.life <= 0) {
						sm = (unitType - CODE_HOUSE_ZAL) * 6;
						grp.setClip(xx + str_destr_coor[sm + 4], yy
								+ str_destr_coor[sm + 5], str_destr_coor[sm + 2],
								str_destr_coor[sm + 3]);
						grp.drawImage(mImgStroeniya, xx + str_destr_coor[sm + 4]
								- str_destr_coor[sm], yy + str_destr_coor[sm + 5]
								- str_destr_coor[sm + 1], Graphics.LEFT
								| Graphics.TOP);
					}

					if (uu.showLife > 0) {
						uu.showLife--;
						drawUnitLife(grp, xx, yy, uu.life, unitType);
					}
				}
					break;
				case CODE_TOWER:
				case CODE_DZOT: {
					sm = (unitType - CODE_HOUSE_ZAL) * 4;
					if (uu.life <= 0) {
						sm = (unitType - CODE_HOUSE_ZAL) * 6;
						grp.setClip(xx + str_destr_coor[sm + 4], yy
								+ str_destr_coor[sm + 5], str_destr_coor[sm + 2],
								str_destr_coor[sm + 3]);
						grp.drawImage(mImgStroeniya, xx + str_destr_coor[sm + 4]
								- str_destr_coor[sm], yy + str_destr_coor[sm + 5]
								- str_destr_coor[sm + 1], Graphics.LEFT
								| Graphics.TOP);
					} else {

						// Only living towers and dzots get a distance; everything else keeps the
						// 10000 set above.
						int x, y;
						if (unitType == CODE_DZOT) {
							x = Math.abs(x_helic - uu.x - wud);
							y = Math.abs(y_helic - uu.y - hud);
						} else {
							x = Math.abs(x_helic - uu.x - wut);
							y = Math.abs(y_helic - uu.y - hut);
						}
						uu.len = (int) sqrt(x * x + y * y);

						sm = (unitType - CODE_HOUSE_ZAL) * 4;
						grp.setClip(xx, yy, stroeniya_coor[sm + 2],
								stroeniya_coor[sm + 3]);
						grp.drawImage(mImgStroeniya, xx - stroeniya_coor[sm], yy
								- stroeniya_coor[sm + 1], Graphics.LEFT
								| Graphics.TOP);

						grp.setClip(0, 0, width_screen, height_screen);
						if (uu.showLife > 0) {
							uu.showLife--;
							drawUnitLife(grp, xx, yy, uu.life, unitType);
						}
					}
				}
					break;

				// terrorist
				case CODE_SOLDIER: {

					sm = uu.pos * 12;
					grp.setClip(xx, yy, coor_terror[sm + 2], coor_terror[sm + 3]);
					grp.drawImage(mImgTerrorists, xx - coor_terror[sm], yy
							- coor_terror[sm + 1], Graphics.LEFT | Graphics.TOP);

					grp.setClip(0, 0, width_screen, height_screen);
					if (uu.showLife > 0) {
						uu.showLife--;
						drawUnitLife(grp, xx, yy, uu.life, unitType);
					}
				}
					break;

				// Parked jeeps always use the second facing's frame, six bytes in.
				case CODE_JEEP: { // jeep
					sm = 6;

					grp.setClip(xx, yy, coor_jeep[sm + 2], coor_jeep[sm + 3]);
					grp.drawImage(mImgJeep, xx - coor_jeep[sm], yy - coor_jeep[sm + 1],
							Graphics.LEFT | Graphics.TOP);
					grp.setClip(0, 0, width_screen, height_screen);

				}
					break;
				}
			}
		}
		grp.setClip(0, 0, width_screen, height_screen);
	}

	/**
	 * Chooses the target search for the current player: scanMapJ for the level-2 jeep, scanMapH
	 * otherwise.
	 */
	public int scanMap() {
		if (Globals.gCurrLevel != 2)
			return scanMapH();
		else
			return scanMapJ();
	}

	/**
	 * Looks for the nearest target in a rectangle ahead of the helicopter and stores it in
	 * inxUnitInFire and x/y_unitInFire for startNewBullets. Soldiers win over jeeps, and jeeps
	 * over buildings. The result is 1 when a soldier or jeep was chosen and 0 otherwise, even when
	 * a building was chosen.
	 */
	public int scanMapH() {
		calcCoorCamera();

		// цель только одна, тот до которого меньше
		int xu;
		int yu;
		int xx1 = 0, xx2 = 0, yy1 = 0, yy2 = 0;
		int _len = 10000;
		int len;
		boolean colis = false;
		if_unit_in_fire = false;
		inxUnitInFire = -1;
		// Reach of the search. For facing 0 the box runs 30 pixels either side of the helicopter
		// and from 80 to 10 pixels above it.
		byte rr = 80;
		switch (mCurrRect) {
		case 0:
			xx1 = x_helic - 30;
			xx2 = x_helic + 30;
			yy1 = y_helic - rr;
			yy2 = y_helic - 10;
			break;

		case 1:
			xx1 = x_helic + 10;
			xx2 = x_helic + rr;
			yy1 = y_helic - rr;
			yy2 = y_helic - 10;
			break;

		case 2:
			xx1 = x_helic + 10;
			xx2 = x_helic + rr;
			yy1 = y_helic - 30;
			yy2 = y_helic + 30;
			break;

		case 3:
			xx1 = x_helic + 10;
			xx2 = x_helic + rr;
			yy1 = y_helic + 10;
			yy2 = y_helic + rr;
			break;

		case 4:
			xx1 = x_helic - 30;
			xx2 = x_helic + 30;
			yy1 = y_helic + 10;
			yy2 = y_helic + rr;
			break;

		case 5:
			xx1 = x_helic - rr;
			xx2 = x_helic - 10;
			yy1 = y_helic + 10;
			yy2 = y_helic + rr;
			break;

		case 6:
			xx1 = x_helic - rr;
			xx2 = x_helic - 10;
			yy1 = y_helic - 30;
			yy2 = y_helic + 30;
			break;

		case 7:
			xx1 = x_helic - rr;
			xx2 = x_helic - 10;
			yy1 = y_helic - rr;
			yy2 = y_helic - 10;
			break;
		}

		int tmp;
		// Puts the corners in min/max order for intersect.
		if (yy2 < yy1) {
			tmp = yy1;
			yy1 = yy2;
			yy2 = tmp;
		}

		if (xx2 < xx1) {
			tmp = xx1;
			xx1 = xx2;
			xx2 = tmp;
		}

		// Soldier len values come from the last draw; a result of 10000 means no soldier was in
		// the box.
		if (ifVisibleSoldier(xx1, yy1, xx2, yy2) < 150) {
			if_unit_in_fire = true;
			return 1;
		}
		if (ifVisibleJeep(xx1, yy1, xx2, yy2) < 150) {
			if_unit_in_fire = true;
			return 1;
		}

		for (int i = 0; i < mHouse.size(); i++) {
			UnitInfo u = (UnitInfo) mHouse.elementAt(i);
			// Only living, enabled buildings near the view are considered.
			if (!((u.life <= 0) | !u.show | !u.enable)) {
				xu = u.x;
				yu = u.y;
				colis = intersect(xu, yu, xu + u.width, yu + u.height, xx1,
						yy1, xx2, yy2);
				if (colis) {
					int x0 = Math.abs(xu + u.width / 2 - x_helic);
					int y0 = Math.abs(yu + u.height / 2 - y_helic);
					len = (int) sqrt(x0 * x0 + y0 * y0);
					if (len < _len) {
						_len = len;
						inxUnitInFire = i;
						// The aim point is random within the middle half of the building: for
						// width 40, 10 plus 0 to 19.
						x_unitInFire = u.x + u.width / 4
								+ rndFromRange(u.width / 2);
						y_unitInFire = u.y + u.height / 4
								+ rndFromRange(u.height / 2);
					}
					if_unit_in_fire = true;
				}
			}
		}
		return 0;
	}

	/**
	 * Same target search for the level-2 jeep, but in a 120-pixel square centred on it. Jeeps are
	 * checked before soldiers, and buildings are aimed at their exact centre.
	 */
	public int scanMapJ() {
		calcCoorCamera();

		// цель только одна, тот до которого меньше
		int xu;
		int yu;
		int xx1 = 0, xx2 = 0, yy1 = 0, yy2 = 0;
		int _len = 10000;
		int len;
		boolean colis = false;
		if_unit_in_fire = false;
		inxUnitInFire = -1;
		xx1 = x_helic - 60;
		xx2 = x_helic + 60;
		yy1 = y_helic - 60;
		yy2 = y_helic + 60;

		// ifVisibleJeep returns 10000 unless a jeep within 60 pixels overlaps the square, so any
		// such jeep wins.
		if (ifVisibleJeep(xx1, yy1, xx2, yy2) < _len) {
			if_unit_in_fire = true;
			return 1;
		}

		if (ifVisibleSoldierJ(xx1, yy1, xx2, yy2) < _len) {
			if_unit_in_fire = true;
			return 1;
		}

		for (int i = 0; i < mHouse.size(); i++) {
			UnitInfo u = (UnitInfo) mHouse.elementAt(i);
			if (!(!u.enable | (u.life <= 0) | !u.show)) {
				xu = u.x;
				yu = u.y;

				colis = intersect(xu, yu, xu + u.width, yu + u.height, xx1,
						yy1, xx2, yy2);
				if (colis) {
					int x0 = Math.abs(xu + u.width / 2 - x_helic);
					int y0 = Math.abs(yu + u.height / 2 - y_helic);
					len = (int) sqrt(x0 * x0 + y0 * y0);
					if (len < _len) {
						_len = len;
						x_unitInFire = xu + u.width / 2;
						y_unitInFire = yu + u.height / 2;
						inxUnitInFire = i;
					}
					if_unit_in_fire = true;
				}
			}
		}
		return 0;
	}

	/**
	 * Draws an 8-pixel life bar above (x, y) with bracket ends; soldiers count out of 4 and other
	 * units out of 8. Example: soldier life 3 gives 6 green pixels, while life 2 gives 4 red ones
	 * because green needs more than half.
	 */
	public void drawUnitLife(Graphics grp, int x, int y, int life, int unit_type) {
		grp.setClip(0, 0, width_screen, height_screen);
		int max_life;
		if (unit_type == CODE_SOLDIER)
			max_life = 4;
		else
			max_life = 8;
		int len = (8 * life) / max_life;
		if (life > max_life / 2)
			grp.setColor(0, 255, 0); // if life > 1/2 life - green color
		else
			grp.setColor(255, 0, 0); // else red
		grp.setClip(0, 0, width_screen, height_screen);
		grp.fillRect(x, y - 4, len, 2);

		grp.setColor(0, 0, 0);
		grp.drawLine(x, y - 1, x - 2, y - 1);
		grp.drawLine(x - 2, y - 1, x - 2, y - 6);
		grp.drawLine(x - 2, y - 6, x, y - 6);
		grp.drawLine(x + 8, y - 1, x + 8 + 2, y - 1);
		grp.drawLine(x + 8 + 2, y - 1, x + 8 + 2, y - 6);
		grp.drawLine(x + 8 + 2, y - 6, x + 8, y - 6);
	}

	/**
	 * Same bar with the maximum passed in; a jeep with 10 of 16 gets 5 green pixels.
	 */
	public void drowUnitLifeMoved(Graphics grp, int x, int y, int life,
			int maxLife) {
		grp.setClip(0, 0, width_screen, height_screen);
		int len = (8 * life) / maxLife;
		if (life > maxLife / 2)
			grp.setColor(0, 255, 0); // if life > 1/2 life - green color
		else
			grp.setColor(255, 0, 0); // else red
		grp.fillRect(x, y - 4, len, 2);
		grp.setColor(0, 0, 0);
		grp.drawLine(x, y - 1, x - 2, y - 1);
		grp.drawLine(x - 2, y - 1, x - 2, y - 6);
		grp.drawLine(x - 2, y - 6, x, y - 6);
		grp.drawLine(x + 8, y - 1, x + 8 + 2, y - 1);
		grp.drawLine(x + 8 + 2, y - 1, x + 8 + 2, y - 6);
		grp.drawLine(x + 8 + 2, y - 6, x + 8, y - 6);
	}

    /**
     * Lets static soldiers, towers and dzots shoot at a random point near the helicopter, using
     * the len values written by the last draw.
     */
    void fireStaticUnits() {
        // Half the current frame's size; aim points fall in a w by h box centred on the
        // helicopter.
        int w = helicRect[mCurrRect * 6 + 2] / 2;
        int h = helicRect[mCurrRect * 6 + 3] / 2;
        int wus = _widthSoldier / 2;
        int hus = _heightSoldier / 2;
        for (int i = 0; i < mStaticSoldier.size(); i++) {
            UnitInfo uu = (UnitInfo) mStaticSoldier.elementAt(i);
            // Soldiers beyond 75 pixels neither reload nor turn.
            if (uu.len < 75) {
                if ((uu.sleep_fire <= 0) & (uu.show) & (uu.life > 0)) {
                    int diap_w = rndFromRange(w);
                    int diap_h = rndFromRange(h);
                    // Example: w 8 gives x_helic - 4 to x_helic + 3.
                    int xx_hel = x_helic - w / 2 + diap_w;
                    int yy_hel = y_helic - h / 2 + diap_h;
                    // The soldier turns to face the helicopter; the four-sector result also picks
                    // its muzzle offset.
                    uu.pos = (byte) getPosHelic(uu.x + wus, uu.y + hus, 4, 0, 0, 1);
                    int sm1 = uu.pos * 2;
                    // The shot's gunsType 4 is the damage the player takes; the shot flies at
                    // speed 7.
                    startNewBulletsU(uu.x + calibr_fire_units[sm1],
                            uu.y + calibr_fire_units[sm1 + 1], xx_hel, yy_hel,
                            (byte) 4, 7);
                    // Reload of 30 ticks and a 3-frame flash counter.
                    uu.sleep_fire = 30;
                    uu.countFire = 3;
                } else {
                    uu.sleep_fire--;
                    uu.pos = (byte) getPosHelic(uu.x + wus, uu.y + hus, 4, 0, 0, 1);
                }
            }
        }
        int wud = stroeniya_coor[18] / 2;
        int hud = stroeniya_coor[19] / 2;
        int wut = stroeniya_coor[14] / 2;
        int hut = stroeniya_coor[15] / 2;
        for (int i = 0; i < mHouse.size(); i++) {
            UnitInfo uu = (UnitInfo) mHouse.elementAt(i);
            switch (uu.type) {
                case CODE_TOWER:
                    // Disabled or destroyed towers are skipped without counting down.
                    if ((!uu.enable | (uu.life <= 0))) {
                        break;
                    }
                    // The reload counts down every tick, in range or not. At zero a tower in range
                    // fires, and either way the wait restarts at 20.
                    uu.sleep_fire--;
                    if (uu.sleep_fire > 0) {
                        break;
                    }
                    if (uu.len < 60) {
                        int pos = getPosHelic(uu.x + wut, uu.y + hut, 8, 0, 0, 2);
                        // Eight sectors map pairwise onto four muzzle points: sector 5 gives byte
                        // 4, the third pair.
                        int sm1 = (pos / 2) * 2;
                        int diap_w = rndFromRange(w);
                        int diap_h = rndFromRange(h);
                        int xx_hel = x_helic - w / 2 + diap_w;
                        int yy_hel = y_helic - h / 2 + diap_h;
                        startNewBulletsU(uu.x + coorFireOffTower[sm1],
                                uu.y + coorFireOffTower[sm1 + 1], xx_hel, yy_hel, (byte) 4, 9);
                        addFire(uu.x + coorFireOffTower[sm1], uu.y + coorFireOffTower[sm1 + 1], uu.pos, 7);
                    }
                    uu.sleep_fire = 20;
                    break;
                case CODE_DZOT:
                    if ((!uu.enable | (uu.life <= 0))) {
                        break;
                    }
                    uu.sleep_fire--;
                    if (uu.sleep_fire > 0) {
                        break;
                    }
                    if (uu.len < 60) {
                        int pos = getPosHelic(uu.x + wud, uu.y + hud, 8, 0, 0, 2);
                        int sm1 = (pos / 2) * 2;
                        int diap_w = rndFromRange(w);
                        int diap_h = rndFromRange(h);
                        int xx_hel = x_helic - w / 2 + diap_w;
                        int yy_hel = y_helic - h / 2 + diap_h;
                        // Dzot shots do 1 damage, against a tower's 4.
                        startNewBulletsU(uu.x + coorFireOffDzot[sm1],
                                uu.y + coorFireOffDzot[sm1 + 1], xx_hel, yy_hel, (byte) 1, 9);
                        addFire(uu.x + coorFireOffDzot[sm1], uu.y + coorFireOffDzot[sm1 + 1], uu.pos, 7);
                    }
                    uu.sleep_fire = 20;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sorts the direction from a reference point to (xu, yu) into numSectors sectors. With fl
     * above 0 the reference is the player, and fl = 1 also stores the angle in helicAngle. With fl
     * = 0 the reference is (xj, yj) and the angle is turned 22 degrees first.
     */
    int getPosHelic(int xu, int yu, int numSectors, int xj, int yj, int fl) {
//если fl=0 - позиция относительно jeepa
// =1 позиция для наземного юнита относительно helica
// =2 позиция для здания (квадратные позиции)
        int pos = 0;
        int ugol = 0;
        int delta_x = 0;
        int delta_y = 0;
        long alfa1 = 0;
        int alfa = 0;
        int l = 0;
        int xx, yy;
        if (fl > 0) {
            xx = x_helic;
            yy = y_helic;
        } else {
            xx = xj;
            yy = yj;
        }

        // Each quadrant computes an angle inside it, from 0 to 90, and adds 0, 90, 180 or 270. A
        // point on a boundary passes several tests, and the last one wins.
        if ((xu <= xx) && (yu >= yy)) {
            delta_x = xx - xu;
            delta_y = yu - yy;
            long a, b;
            if (delta_x > delta_y) {
                a = delta_y;
                b = delta_x;
            } else {
                a = delta_x;
                b = delta_y;
            }
            long aa = a * a;
            long bb = b * b;
            long c = sqrt(aa + bb);
            // The law of cosines, with a the shorter leg, b the longer and c the hypotenuse, gives
            // b/c in thousandths, then hundredths for Globals.ArcCosTable. The +1 keeps the
            // divisor nonzero when both deltas are 0. Example: legs 30 and 40 give c 50 and
            // 3200000/4001 = 799, so index 79.
            alfa1 = (bb + c * c - aa) * 1000 / (2 * b * c + 1);
            alfa1 = alfa1 / 10;
            alfa = (int) alfa1;
            ugol = Globals.ArcCosTable[alfa];
            if (delta_y < delta_x) {
                ugol = 90 - ugol;
            }
        }
        if ((xu <= xx) && (yu <= yy)) {
            delta_x = xx - xu;
            delta_y = yy - yu;
            long a, b;
            if (delta_x > delta_y) {
                a = delta_y;
                b = delta_x;
            } else {
                a = delta_x;
                b = delta_y;
            }
            long aa = a * a;
            long bb = b * b;
            long c = sqrt(aa + bb);
            alfa1 = (bb + c * c - aa) * 1000 / (2 * b * c + 1);
            alfa1 = alfa1 / 10;
            alfa = (int) alfa1;
            if (alfa < 100) {
                ugol = Globals.ArcCosTable[alfa];
            }
            if (delta_y > delta_x) {
                ugol = 90 - ugol;
            }
            ugol = ugol + 90;
        }
        if ((xu >= xx) && (yu <= yy)) {
            delta_x = xu - xx;
            delta_y = yy - yu;
            long a, b;
            if (delta_x > delta_y) {
                a = delta_y;
                b = delta_x;
            } else {
                a = delta_x;
                b = delta_y;
            }
            long aa = a * a;
            long bb = b * b;
            long c = sqrt(aa + bb);
            alfa1 = (bb + c * c - aa) * 1000 / (2 * b * c + 1);
            alfa1 = alfa1 / 10;
            alfa = (int) alfa1;
            ugol = Globals.ArcCosTable[alfa];
            if (delta_y < delta_x) {
                ugol = 90 - ugol;
            }
            ugol = ugol + 180;
        }
        if ((xu > xx) && (yu >= yy)) {
            delta_x = xu - xx;
            delta_y = yy - yu;
            long a, b;
            if (delta_x > delta_y) {
                a = delta_y;
                b = delta_x;
            } else {
                a = delta_x;
                b = delta_y;
            }
            long aa = a * a;
            long bb = b * b;
            long c = sqrt(aa + bb);
            alfa1 = (bb + c * c - aa) * 1000 / (2 * b * c + 1);
            alfa1 = alfa1 / 10;
            alfa = (int) alfa1;
            ugol = Globals.ArcCosTable[alfa];
            if (delta_y > delta_x) {
                ugol = 90 - ugol;
            }
            ugol = ugol + 270;
        }
        // Sector size is 360/numSectors degrees, 90 for four sectors. fl = 0 shifts by 22 degrees
        // first, so an angle of 350 becomes 12, which is sector 0.
        switch (fl) {
            case 0:
                ugol += 22;
                if (ugol >= 360) {
                    ugol = ugol - 360;
                }
                pos = ugol / (360 / numSectors);
                if (pos >= numSectors) {
                    pos = 0;
                }
                break;
            case 1:
                helicAngle = ugol;
                pos = ugol / (360 / numSectors);
                if (pos >= numSectors) {
                    pos = pos - numSectors;
                }
                break;
            case 2:
                pos = ugol / (360 / numSectors);
                if (pos >= numSectors) {
                    pos = 0;
                }
                break;
            default:
                ;
        }
        return pos;
    }

    /**
     * Angle from the player to a point offset by the facing's pair in smForCalcPath
     * (smForCalcPathJeep on level 2), read back from helicAngle.
     */
    int getAngleHelic() {
        int xx, yy;
        if (Globals.gCurrLevel != 2) {
            xx = x_helic - smForCalcPath[mCurrRect * 2];
            yy = y_helic - smForCalcPath[mCurrRect * 2 + 1];
        } else {
            xx = x_helic - smForCalcPathJeep[mCurrRect * 2];
            yy = y_helic - smForCalcPathJeep[mCurrRect * 2 + 1];
        }
        getPosHelic(xx, yy, 8, 0, 0, 1);
        return helicAngle;
    }

    // Целочисленный квадратный корень методом Ньютона
    long sqrt(long l) {
        // Newton's method on integers; zero and negative inputs return 0.
        long rslt;
        long temp;
        long div = l;
        rslt = Math.abs(l);
        if (l <= 0) {
            return 0;
        }
        // Each pass averages div and l/div, rounding up, and stops when the estimate no longer
        // drops. For 25 the estimates go 13, 7, 5, 5.
        do {
            temp = l / div + div;
            div = temp >> 1; //аналог деления на 2
            div += temp & 1;
            if (rslt <= div) {
                break;
            }
            rslt = Math.abs(div);
        } while (true);
        // Rounding up can stop one too high on a number of the form n(n+1); this step brings the
        // result down to the floor. For 12 the loop ends at 4, and 12/4 = 3 with no remainder, so
        // 3 is returned.
        if ((l / rslt == rslt - 1) && (l % rslt == 0)) {
            rslt--;
        }
        return rslt;
    }

    /**
     * One simulation tick. DM_GAME steps the rotor, fuel and fire cooldown, slides the screen
     * position, then moves and fires everything. Each step has its own try, so an exception in one
     * still lets the later steps run this tick.
     */
    void ai() {
        switch (mDrawMode) {
            case DM_GAME:
                if (helicLife > 0) {
                    rotorFase++;
                }
                if (rotorFase > 2) {
                    rotorFase = 0;
                }
                tickFuel--;
                if (tickFuel < 0) {
                    tickFuel = 30;
                    helicFuel--;
                }
                if (canFire > 0) {
                    canFire--;
                }
                if (Globals.gCurrLevel != 2) {
                    // The screen slide is for the helicopter only, and it stops once the
                    // helicopter has no life.
                    if (helicLife != 0) {
                        testStartMoveInScreen();
                        if (needStartMoveInScreen == 1) {
                            startMoveInScreen();
                        }
                        moveInScreen();
                    }
                }
                try {
                    moveGG();
                } catch (Exception e) {
                    System.out.println("1 bit of code exception");
                }
                try {
                    getAmmoAndFuel();
                } catch (Exception e) {
                    System.out.println("2 bit of code exception");
                }
                try {
                    nextFrameOfFire();
                } catch (Exception e) {
                    System.out.println("3 bit of code exception");
                }
                try {
                    nextFrameOfExplosionCan();
                } catch (Exception e) {
                    System.out.println("4 bit of code exception");
                }
                try {
                    nextFrameOfExplosion();
                } catch (Exception e) {
                    System.out.println("5 bit of code exception");
                }
                try {
                    moveBullets();
                } catch (Exception e) {
                    System.out.println("6 bit of code exception");
                }
                try {
                    movePatrulJeeps();
                } catch (Exception e) {
                    System.out.println("7 bit of code exception");
                }
                try {
                    moveGenSoldiers();
                } catch (Exception e) {
                    System.out.println("8 bit of code exception");
                }
                try {
                    moveActiveSoldiers();
                } catch (Exception e) {
                    System.out.println("9 bit of code exception");
                }
                try {
                    fireJeeps();
                } catch (Exception e) {
                    System.out.println("10 bit of code exception");
                }
                try {
                    fireStaticUnits();
                } catch (Exception e) {
                    System.out.println("11 bit of code exception");
                }
                try {
                    fireMovedSoldier();
                } catch (Exception e) {
                    System.out.println("12 bit of code exception");
                }
                break;
            // In the crash mode only the rotor, blasts and projectiles advance; the rotor stops
            // once the altitude reaches 0.
            case DM_MULT_GAMEOVER:
                if (cruising_altitude > 0) {
                    rotorFase++;
                }
                if (rotorFase > 2) {
                    rotorFase = 0;
                }
                nextFrameOfExplosion();
                moveBullets();
                break;
        }
    }

    /**
     * Moves the player when asked. On level 2 the jeep's step is kept only if it ends inside the
     * map limits, on a cell whose tile code is 1 to 25, and clear of every living enemy jeep.
     * Otherwise the old position is restored and jeepStop is set.
     */
    void moveGG() {
        if (needMoveHelic == 1) {
            if (Globals.gCurrLevel != 2) {
                moveHelic();
            } else {
                jeepStop = false;
                _x_jeep = x_helic;
                _y_jeep = y_helic;
                moveHelic();
                if ((x_helic >= min_left_pos) && (x_helic < max_right_pos_map) &&
                        (y_helic >= min_top_pos) && (y_helic <= max_bottom_pos_map)) {
                    int row = y_helic / height_cell;
                    int col = x_helic / width_cell;
                    int u = mapTiles[row * map_width_in_cell + col];
                    // Tile 0, meaning no tile, and codes above 25 block the jeep.
                    if ((u <= 25) & (u != 0)) {
                        int sm = mCurrRect * 6;
                        int x21 = x_helic - coor_jeep[sm + 4];
                        int y21 = y_helic - coor_jeep[sm + 5];
                        int x22 = x21 + coor_jeep[sm + 2];
                        int y22 = y21 + coor_jeep[sm + 3];
                        for (int i = 0; i < mJeepsPatrul.size(); i++) {
                            MovedUnit jeep = (MovedUnit) mJeepsPatrul.elementAt(i);
                            if (jeep.life > 0) {
                                sm = jeep.direction * 6;
                                int x11 = jeep.x_bullet - coor_jeep[sm + 4];
                                int y11 = jeep.y_bullet - coor_jeep[sm + 5];
                                int x12 = x11 + coor_jeep[sm + 2];
                                int y12 = y11 + coor_jeep[sm + 3];
                                // Each box is a jeep's frame around its anchor, using that jeep's
                                // own facing.
                                if (intersect(x11, y11, x12, y12, x21, y21, x22, y22)) {
                                    x_helic = _x_jeep;
                                    y_helic = _y_jeep;
                                    jeepStop = true;
                                    return;
                                }
                            }
                        }
                    } else {
                        x_helic = _x_jeep;
                        y_helic = _y_jeep;
                        jeepStop = true;
                    }
                } else {
                    x_helic = _x_jeep;
                    y_helic = _y_jeep;
                    jeepStop = true;
                }
            }
        }
    }

    /**
     * Queues a flash that lasts time ticks and blinks on odd counts; pos picks the coor_fire
     * frame.
     */
    void addFire(int x, int y, byte pos, int time) {
        Unit u = new Unit();
        u.x = x;
        u.y = y;
        u.num = time;
        u.Type = pos;
        mFire.addElement(u);
    }

    /**
     * Weapon code 1 gives the small impact animation; codes 4 and 8 become rocket blasts of that
     * type.
     */
    void addExplosion(int x, int y, int typeExpl) {
        if (typeExpl == 1) {
            addCannonExplosion(x, y);
        } else {
            addRocketExplosion(x, y, (byte) typeExpl);
        }
    }

    void addRocketExplosion(int x, int y, byte type) {
        Unit u = new Unit();
        u.x = x;
        u.y = y;
        u.num = 0;
        u.sleep = 2;
        u.Type = type;
        mRocketExplosion.addElement(u);
        // Only the large blast leaves a crater decoration (67, CODE_CRATER), centred 8 pixels to
        // its right.
        if (type == 8) {
            setUnitInMap(x + 8, y, 67);
        }
    }

    /**
     * Advances each rocket blast every 2 ticks and drops those past frame 5, removing from the end
     * so earlier indices stay valid.
     */
    void nextFrameOfExplosion() {
        _delExp.removeAllElements();
        int numExplosion = mRocketExplosion.size();
        for (int n = 0; n < numExplosion; n++) {
            Unit u = (Unit) mRocketExplosion.elementAt(n);
            u.sleep--;
            if (u.sleep == 0) {
                // A large blast shows frames 0 to 5, two ticks each, and is gone after 12 ticks.
                if (u.Type == 8) {
                    u.sleep = 2;
                    u.num++;
                    if (u.num > 5) {
                        _delExp.addElement(new Integer(n));
                        u.num = 0;
                    }
                } else {
                    // A small blast shows frame 0 for 2 ticks, then jumps to frame 4 five pixels
                    // lower, shows frame 5, and is gone after 6 ticks.
                    u.sleep = 2;
                    if (u.num == 0) {
                        u.num = 4;
                        u.y += 5;
                    } else {
                        u.num++;
                    }
                    if (u.num > 5) {
                        _delExp.addElement(new Integer(n));
                        u.num = 0;
                    }
                }
            }
        }
        for (int k = _delExp.size(); k > 0; k--) {
            Integer i = (Integer) _delExp.elementAt(k - 1);
            mRocketExplosion.removeElementAt(i.intValue());
        }
    }

    /**
     * Counts each flash down and removes it on reaching 0; a flash added with time 10 lives 10
     * ticks.
     */
    void nextFrameOfFire() {
        _delFire.removeAllElements();
        int numFire = mFire.size();
        for (int n = 0; n < numFire; n++) {
            Unit u = (Unit) mFire.elementAt(n);
            u.num--;
            if (u.num == 0) {
                _delFire.addElement(new Integer(n));
                u.num = 0;
            }
        }
        for (int k = _delFire.size(); k > 0; k--) {
            Integer i = (Integer) _delFire.elementAt(k - 1);
            mFire.removeElementAt(i.intValue());
        }
    }

    /**
     * Draws a flash only while its count is odd, which makes it blink.
     */
    void drawFire(Graphics grp) {
        int numFire = mFire.size();
        for (int n = 0; n < numFire; n++) {
            Unit u = (Unit) mFire.elementAt(n);
            if ((u.num & 1) == 1) {
                int xx = u.x - mCurrLeftPxl;
                int yy = u.y - mCurrTopPxl;
                int sm = u.Type * 4;
                grp.setClip(xx, yy, coor_fire[sm + 2], coor_fire[sm + 3]);
                grp.drawImage(mImgTerrorists, xx - coor_fire[sm], yy - coor_fire[sm + 1], Graphics.LEFT | Graphics.TOP);
            }
        }
        grp.setClip(0, 0, width_screen, height_screen);
    }

    /**
     * Draws each blast's current frame, centred on its point through the frame's offset.
     */
    void drawRocketExplosion(Graphics grp) {
        int anc;
        anc = Graphics.LEFT | Graphics.TOP;
        int numExplosion = mRocketExplosion.size();
        for (int n = 0; n < numExplosion; n++) {
            Unit u = (Unit) mRocketExplosion.elementAt(n);
            int xx = u.x - mCurrLeftPxl;
            int yy = u.y - mCurrTopPxl;
            int sm = u.num;
            sm = sm * 6;
            grp.setClip(xx - explosion_coor[sm + 4], yy - explosion_coor[sm + 5],
                    explosion_coor[sm + 2], explosion_coor[sm + 3]);
            grp.drawImage(mImgExplosion, xx - explosion_coor[sm + 4] - explosion_coor[sm],
                    yy - explosion_coor[sm + 5] - explosion_coor[sm + 1], anc);
        }
        grp.setClip(0, 0, width_screen, height_screen);
    }
    

    /**
     * Draws cargo lying within the view plus a 10-pixel margin on the left and top. Hidden boxes
     * are skipped, as in TestUnitPxl.
     */
    void drawAmmoAndFuel(Graphics grp) {

		int sss;
		int xx, yy;
		
		Unit gruz;
		for( int i = 0; i < mAmmoAndFuel.size(); i++){			
			gruz = (Unit) mAmmoAndFuel.elementAt( i );
			// Отображаем только в игровом режиме
			if (  !mVisibleBox& gruz.Type == CODE_BOX  ) continue; 
						
			if (  (gruz.x < mCurrLeftPxl-10)|(gruz.x > mCurrLeftPxl+width_screen) ) continue; 
		    if (  (gruz.y < mCurrTopPxl-10)|(gruz.y > mCurrTopPxl+height_screen) ) continue; 
			
			xx = gruz.x-mCurrLeftPxl; yy = gruz.y-mCurrTopPxl;
			
			sss = (gruz.Type-50)*4;
			grp.setClip( xx, yy, coor_desert[sss+2], coor_desert[sss+3]  );

			grp.drawImage( mImgTree1, xx-coor_desert[sss], yy-coor_desert[sss+1], Graphics.LEFT | Graphics.TOP);

		}  
	} 

    /**
     * Draws the hook stepHook pixels below the helicopter with its cable, and the carried cargo
     * under it while the hook rises.
     */
    void drawHook(Graphics grp) {
    	int xx, yy;
    	int sss;
    	
    	if ( mGetGruz ) {
    		xx = x_helic-mCurrLeftPxl;
    		yy = y_helic-mCurrTopPxl+stepHook;
    		
    		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
    		grp.drawImage( mImgHook, xx , yy , 20 );
    		int zz = 0;
    		// The cable is stepHook/2 short segments drawn upward from the hook, dark then light
    		// each time.
    		for(int i = 0; i < stepHook/2; i++ ) {
        		grp.setColor(70, 70, 70);
        		grp.drawLine(  xx ,  yy-zz , xx ,   yy-zz-1 );
        		grp.setColor(194, 194, 194);
        		grp.drawLine(  xx ,  yy-zz-1 , xx ,  yy-zz-2 );
        		zz += 2;
    		}    	
    		    		
    		// Carried cargo is drawn only on the way up, and only with something caught.
    		if ( ( directHook == 2 ) & (nomGruz > 0) ) {	
    			
                sss = (typeGruz-50)*4;
    			grp.setClip( xx, yy+1, coor_desert[sss+2], coor_desert[sss+3]  );
    			grp.drawImage( mImgTree1, xx-coor_desert[sss], (yy+1)-coor_desert[sss+1], Graphics.LEFT | Graphics.TOP);
    			grp.setClip( 0,0, width_screen , height_screen );
    		}
    	}
    	
    }
    
	
	
	/**
	 * Runs the hook for one tick. Idle: cargo within 20 pixels of the shadow point starts the
	 * drop. Dropping: the hook moves 6 pixels a tick down to cruising_altitude; cargo within 10
	 * pixels is then caught and removed, the hook rises empty once nothing is within 20, and
	 * between 10 and 20 it waits. Rising: the hook moves 5 pixels a tick, and at the top the cargo
	 * pays out.
	 */
	void getAmmoAndFuel() {
		if ( mGetGruz ) {
			
			if ( directHook == 1 ) {
				stepHook += 6;
				// At altitude 50 the hook goes 1, 7, ... 49 and reaches 50 on the ninth tick.
				if ( stepHook >= cruising_altitude ) {
					 stepHook = cruising_altitude;
					 nomGruz = TestUnitPxl( 10);
					 if ( nomGruz > 0 ) { 					
						 directHook = 2;
						 // nomGruz is one past the index, as TestUnitPxl returns it, and this
						 // tick's scan found it, so the removal hits the right entry.
						 mAmmoAndFuel.removeElementAt( nomGruz-1 );
					 } else {	
						 nomGruz = TestUnitPxl( 20);
						 if ( nomGruz == 0 ) {
							 directHook = 2;
						 }
					 }
					 
				}	
			} else {
				stepHook -= 5;
				if ( stepHook <= 0 ) {
					if ( nomGruz != 0 ) {
						// A barrel adds 25 fuel, up to 100. A box adds 150 bullets up to 500, 8
						// first-type rockets up to 40, and 2 second-type rockets up to 20.
						if ( typeGruz ==  CODE_BOCHKA  ) {
							helicFuel += 25;
							if ( helicFuel > 100 ) helicFuel = 100;
								
						} else {
							mNumBullets += 150;
							if ( mNumBullets > 500 ) mNumBullets = 500;
							mNumRockets1 += 8;
							if ( mNumRockets1 > 40 ) mNumRockets1 = 40;
							mNumRockets2 += 2;
							if ( mNumRockets2 > 20 ) mNumRockets2 = 20;
							
						}
						
						
					}
					mGetGruz = false;
				}
			}
		} else {
			nomGruz = TestUnitPxl( 20);
			if ( nomGruz > 0 ) { 
				// Видим вертолет и дотягиваемся до груза
				mGetGruz = true;
				directHook = 1;
				stepHook = 1;
			}
			
		}
	}
		
	
	/**
	 * Returns one plus the index of the first visible cargo whose centre (its corner plus 4) lies
	 * within _radius of the point cruising_altitude below the helicopter, or 0 if there is none.
	 * It also sets nomGruz, typeGruz and x/y_hook as it goes. Example: radius 10 compares the
	 * squared distance against 100.
	 */
	int TestUnitPxl(int _radius) {
		int x0, y0;
		Unit gruz;
		int radius = _radius*_radius;
		typeGruz = 0;
		nomGruz = 0;
		
		for( int i = 0; i < mAmmoAndFuel.size(); i++){			
			gruz = (Unit) mAmmoAndFuel.elementAt( i );
			if (  !mVisibleBox& gruz.Type == CODE_BOX  ) continue; 			
			
			x0 = x_helic-(gruz.x+4);
			y0 = (y_helic+cruising_altitude)-(gruz.y+4);
				
			if ( (x0*x0+y0*y0) < radius ){					
				nomGruz = i+1;				
				typeGruz = gruz.Type;
				x_hook = gruz.x+4;
				y_hook = gruz.y+4;
				return i+1;
			}				
			
			
		}
		return 0;
		
	}
    
    
    /**
     * Draws projectiles; bullets show as 2x2 outlines at their current point relative to the view.
     */
    public void drawBullets(Graphics g) {
    	
    	calcCoorCamera();
    	
    	int xx = cur_left_cell*width_cell;
    	int yy = cur_top_cell*height_cell;
    	
    	GunsUnit gu;
    	
    	int nu = mBulletCoor.size();
    	int xxx, yyy;
    	int sm = 0, gunsType = 0;

    	for(int k=0; k<nu; k++){
    		gu = (GunsUnit) mBulletCoor.elementAt(k);
    		
    		xxx = gu.x_bullet-xx-x_sdv; 
    		yyy = gu.y_bullet-yy-y_sdv;
    		
    		gunsType = gu.gunsType;
    		
    		switch ( gunsType ) {
    		  case GUN_TYPE_BULLETS:
        		g.setColor(0);
        	    g.drawRect( xxx,  yyy, 1,1 );
        	    break;
    		  case GUN_TYPE_ROCKET1:
    			  sm = gu.direction*6;
    			  break;
    		  case GUN_TYPE_ROCKET2:
    			  sm = gu.direction*6;
    			  break;
    		  default:
    			  break;
    		}	    	
        		
    	} 
    }
    
    
    
    
	
    /**
     * Launches a player shot from (startX, startY). With a target from scanMap, the shot flies to
     * that point and remembers the building index; otherwise it flies 80 pixels along the facing
     * with a little scatter.
     */
    protected void startNewBullets( int startX, int startY, int speed ) {
    	
    	int minus = 80;
    	
    	GunsUnit gu = new GunsUnit();
    	int xxx, yyy;
    	gu.gunsType = mCurrGuns;
    	gu.speed = speed;
		if ( if_unit_in_fire ) {
			gu.fireType = 3; 

			gu.x1 = startX;
			gu.y1 = startY;
			gu.u = inxUnitInFire; 
			gu.x2 = x_unitInFire; 
	    	gu.y2 = y_unitInFire; 
	    	// getPosHelic with fl = 1 measures from the player to the target, and adding 8 of 16
	    	// sectors turns that half a turn. The call also overwrites helicAngle.
	    	gu.direction = getPosHelic( gu.x2, gu.y2, 16, 0, 0, 1 );
	    	gu.direction +=8;
	    	if ( gu.direction > 15 ) gu.direction -=16;
	    	
		} else {
			gu.fireType = 0;    	
		

	    	gu.x1 = startX;
	    	gu.y1 = startY;    	    	
	    	
	    	// On level 2 the four facings map to sprite directions 0, 4, 8 and 12 of 16, and the
	    	// step pairs come from sinusTableJ.
	    	if ( Globals.gCurrLevel==2 ) {
	    		gu.direction = mCurrRect*4;
		    	xxx = minus*sinusTableJ[mCurrRect*2];
		    	yyy = minus*sinusTableJ[mCurrRect*2+1];	    		
	    	} else {
	    		gu.direction = mCurrRect*2;
		    	// Facing 1 gives 80*707/1000 = 56 to the right and, from sinusTableH[3], 56 up.
		    	xxx = minus*sinusTableH[mCurrRect]/1000;    	
		    	int an = mCurrRect+2;
		    	if ( an >= 8 ) an -= 8;
		    	yyy = minus*sinusTableH[an]/1000;	    		
	    	}
	    	
	    	// Scatter of -3 to 6 pixels on each axis.
	    	gu.x2 = startX+xxx + ( 6-rndFromRange(10)); 
	    	gu.y2 = startY-yyy + ( 6-rndFromRange(10));
		}

    	
    	setStartCoorNewBullet( gu );
    	
    	mBulletCoor.addElement( gu );   	
    	
    }
    
    /**
     * Returns a uniform value from 0 to size - 1; masking the sign bit keeps the remainder
     * non-negative. size must be positive.
     */
    private int rndFromRange(int size) {
	    return (rand.nextInt() & 0x7FFFFFFF) % size;
	}
    
    
    /**
     * Launches an enemy shot (fireType 1) from the start point to an end point near the player;
     * such a shot can hit only the player.
     */
    protected void startNewBulletsU( int startX, int startY, int endX, int endY, byte gunsType, int speed ) {
    	
    	GunsUnit gu = new GunsUnit();
    	gu.gunsType = gunsType;
    	gu.speed = speed;
		gu.fireType = 1;    	

    	gu.x1 = startX;
    	gu.y1 = startY;
    	
    	gu.x2 = endX; 
    	gu.y2 = endY; 
    	
     	gu.direction = getPosHelic( gu.x1, gu.y1, 16, 0, 0, 1 );
    	setStartCoorNewBullet( gu );
    	mBulletCoor.addElement( gu );
    }
    
    
    /**
     * Moves every projectile speed line steps and settles hits. Enemy shots hit the player's box;
     * player shots hit jeeps, then soldiers, on the way. Any shot that reaches its end point
     * explodes there, and an aimed player shot then damages its building. Finished shots are
     * removed after the loop.
     */
    protected void moveBullets() {
    	GunsUnit gu;
    	int w, h;
    	    	
    	int nu = mBulletCoor.size();
    	_mKillBullets.removeAllElements();

    	for(int k=0; k<nu; k++) {
    		    		
    		gu = (GunsUnit) mBulletCoor.elementAt(k);
    		
    		// A shot of speed 10 covers 10 pixels along its longer axis each tick.
    		for( int s = 0; s < gu.speed; s++ )
        		calcNextCoorBullet( gu );    	
    		
    		
    		// *** Если пуля самонаводящаяся	
    		
    		if ( gu.fireType == 1 ) {
    			try {
    				if ( Globals.gCurrLevel != 2 ) {
    					// The player's box reaches a quarter of the frame's width and height
    					// either side of its position; a 16 by 28 frame gives 4 and 7.
    					w = helicRect[mCurrRect*szHelic+2]/2;
    					h = helicRect[mCurrRect*szHelic+3]/2;    					
    				} else {
    					w = coor_jeep[mCurrRect*szHelic+2]/2;
    					h = coor_jeep[mCurrRect*szHelic+3]/2;    					
    				}
    			    			    				   
    				if (  this.pointInRect( x_helic-w/2, y_helic-h/2, x_helic+w/2, y_helic+h/2, gu.x_bullet, gu.y_bullet) ) {					
    					
    					gu.x2 = gu.x_bullet;
            			gu.y2 = gu.y_bullet;					
    					
    					addExplosion( gu.x_bullet, gu.y_bullet, gu.gunsType );
    					
    					_mKillBullets.addElement(new Integer(k));     					
    					// Damage equals the weapon code; when life reaches 0, play switches to the
    					// crash mode.
    					helicLife -= gu.gunsType;
    					if ( helicLife <= 0 ) {
    						helicLife = 0;
    						mDrawMode = DM_MULT_GAMEOVER;
    					}
		    			addFire( gu.x_bullet, gu.y_bullet, (byte)1, 10 );    					
    					
    					continue;    					
    				}
    			} catch (Exception err)    {
    				System.out.println("1 block: ");
    				err.printStackTrace();    				
    			}   			
    		} else {
    			try {
        			    		
        			// Просчитываем попадание по грузовику
        			if ( ifJeepInFire( gu.x_bullet , gu.y_bullet , gu.gunsType) == 1 ) {
        				gu.x2 = gu.x_bullet;
    	    			gu.y2 = gu.y_bullet;
    	    			gu.if_end = 1;
        				// A jeep hit by a bullet gets a 3-tick flash; a rocket leaves a rocket
        				// blast of its type.
        				if ( gu.gunsType == GUN_TYPE_BULLETS) addFire( gu.x_bullet,  gu.y_bullet,  (byte)0, 3 );
        				else 
        					addRocketExplosion( gu.x_bullet,  gu.y_bullet,  gu.gunsType );
        				
        				_mKillBullets.addElement(new Integer(k));       				
        				continue;
        			}     
        			
        			if ( ifSoldierInFire(gu.x_bullet , gu.y_bullet , gu.gunsType) == 1 ) {
        				gu.x2 = gu.x_bullet;
    	    			gu.y2 = gu.y_bullet;
    	    			gu.if_end = 1;
        				addExplosion( gu.x_bullet,  gu.y_bullet,  gu.gunsType );
        				_mKillBullets.addElement(new Integer(k));        				
        				continue;
        			}     			
        			    				
    			} catch (Exception err){
    				System.out.println("2 block: ");
    				err.printStackTrace();
    			}    			
    		}
    		
    		// Reached when the line stepping arrived at (x2, y2) without the shot hitting a unit.
    		if ( gu.if_end == 1 ) {
	    		try {	
		    			// Only a shot aimed at a house (fireType 3, u set) damages it here.
		    			if ( gu.fireType != 3 | gu.u < 0 ) {
		    				addExplosion( gu.x_bullet, gu.y_bullet,  gu.gunsType );
		    				_mKillBullets.addElement( new Integer(k)); 
		    				
		    			} else {
		    			   		
		    				addExplosion( gu.x_bullet, gu.y_bullet,  gu.gunsType );
		    				
		    				UnitInfo uu;
		    				uu = (UnitInfo) mHouse.elementAt( gu.u );
		    				
		    				if ( uu.life > 0 ) {
			    				// Bullets damage a building only while it is at full life 8; once
			    				// it is hurt they just vanish, so rockets must finish it. Example:
			    				// life 8, a bullet makes 7, a first rocket 3, and a second rocket
			    				// -5, which destroys it.
			    				if ((gu.gunsType == GUN_TYPE_BULLETS)&(uu.life < 8) ) { 										
			    					_mKillBullets.addElement( new Integer(k));
			    					continue;
			    				}
		    				
		    					// The kill is counted once, when life first drops to 0 or below. A
		    					// building that survives shows its life bar for 10 frames.
		    					uu.life -= gu.gunsType;
		    					if ( uu.life <= 0 ) {
		    						incNumKilledUnits( uu.type );
		    						
		    					} else {
		    						uu.showLife = 10 ;
		    					}
		    				}
		    				
		    				_mKillBullets.addElement(new Integer(k)); 
		    				
		    				
		    			} 
		    		} catch (Exception err){
	    				System.out.println("3 block: ");
	    				err.printStackTrace();	    				
	    			}
    		}
    		
    	}
    	

		//--- Убираем пули
		
		Integer i;
		// Removing from the highest collected index down keeps the lower indices valid.
		for(int k = _mKillBullets.size(); k>0; k-- )  {
			try {
				i = (Integer) _mKillBullets.elementAt(k-1);
				mBulletCoor.removeElementAt( i );
				
			} catch (Exception err){
				System.out.println("1 block: ");
				err.printStackTrace();    				
			}				
		}
		
    }
    
	
    /**
     * Sets up Bresenham stepping from (x1, y1) to (x2, y2): xs/ys become absolute distances, xm/ym
     * the unit steps, and count starts at minus half the longer distance. When the distances are
     * equal, the shot steps along y.
     */
    void setStartCoorNewBullet(GunsUnit gu){
    	
    	
    	gu.if_end = 0;
    	gu.x_bullet = gu.x1;
    	gu.y_bullet = gu.y1;    	

    	gu.xs = gu.x2-gu.x1;
    	gu.ys = gu.y2-gu.y1;

    	if(gu.xs<0) gu.xm = -1;
    	else if(gu.xs>0) gu.xm = 1; else gu.xm = 0;

    	if(gu.ys<0) gu.ym = -1;
    	else if(gu.ys>0) gu.ym = 1; else gu.ym = 0;

    	if(gu.xs<0) gu.xs = -gu.xs;
    	if(gu.ys<0) gu.ys = -gu.ys;

    	if(gu.xs>gu.ys) gu.count = -(gu.xs/2); else gu.count = -(gu.ys/2);
    	    	    	
    }
    
    /**
     * Same setup for a walking unit.
     */
    void setStartCoorMU(MovedUnit gu) {
    	
    	gu.if_end = 0;    	    		
    	gu.x_bullet = gu.x1;
    	gu.y_bullet = gu.y1;    	

    	gu.xs = gu.x2-gu.x1;
    	gu.ys = gu.y2-gu.y1;

    	if(gu.xs<0) gu.xm = -1;
    	else if(gu.xs>0) gu.xm = 1; else gu.xm = 0;

    	if(gu.ys<0) gu.ym = -1;
    	else if(gu.ys>0) gu.ym = 1; else gu.ym = 0;

    	if(gu.xs<0) gu.xs = -gu.xs;
    	if(gu.ys<0) gu.ys = -gu.ys;

    	if(gu.xs>gu.ys) gu.count = -(gu.xs/2); else gu.count = -(gu.ys/2);    	
    	    	
    }
    	
    
    
    /**
     * One step along the line: the longer axis always moves one pixel, and the shorter one moves
     * when count turns positive. Reaching the end coordinate on the longer axis sets if_end
     * instead of moving. Example: from (0,0) to (10,4), y steps at x = 2, 4, 7 and 9, and the
     * eleventh call ends the line at (10,4).
     */
    void calcNextCoorBullet(GunsUnit gu){
    	if (gu.if_end == 1)
    		return;
    	
    	if(gu.xs>gu.ys){
    		if(gu.x_bullet == gu.x2) {
    			gu.if_end = 1;
    			return;
    		}
    		gu.count += gu.ys;
    		gu.x_bullet += gu.xm;
    		if(gu.count>0){
    			gu.y_bullet += gu.ym;
    			gu.count -= gu.xs;
    		}
    	}
    	else {
    		if(gu.y_bullet == gu.y2) {
    			gu.if_end = 1;
    			return;
    		}
    		gu.count += gu.xs;
    		gu.y_bullet += gu.ym;
    		if(gu.count>0){
    			gu.x_bullet += gu.xm;
    			gu.count -= gu.ys;
    		}
    	}
    }
    
    
    /**
     * Same line step for walking units.
     */
    void calcNextCoorMU(MovedUnit gu) {
    	if (gu.if_end == 1)
    		return;
    	
    	if(gu.xs>gu.ys){
    		if(gu.x_bullet == gu.x2) {
    			gu.if_end = 1;
    			return;
    		}
    		gu.count += gu.ys;
    		gu.x_bullet += gu.xm;
    		if(gu.count>0){
    			gu.y_bullet += gu.ym;
    			gu.count -= gu.xs;
    		}
    	}
    	else {
    		if(gu.y_bullet == gu.y2) {
    			gu.if_end = 1;
    			return;
    		}
    		gu.count += gu.xs;
    		gu.y_bullet += gu.ym;
    		if(gu.count>0){
    			gu.x_bullet += gu.xm;
    			gu.count -= gu.ys;
    		}
    	}
    }
	
    
    
    /**
     * Damages the first living jeep whose box contains (x, y) and returns 1, or returns 0 if none
     * does. A kill adds three large blasts within 10 pixels and disables the jeep, so drawJeeps no
     * longer draws it.
     */
    int ifJeepInFire(int x, int y, byte gunsType) {
    	int xx1, yy1, xx2, yy2, sm_j;
    	
    	MovedUnit jeep;
    	
    	for( int i = 0; i < mJeepsPatrul.size(); i++ ) {
			jeep = (MovedUnit) mJeepsPatrul.elementAt(i);
			if ( jeep.life > 0 ) {
				
				// szHelic is the six-byte stride, matching coor_jeep.
				sm_j = jeep.direction*szHelic;
				xx1 = jeep.x_bullet-coor_jeep[sm_j+4];
				yy1 =  jeep.y_bullet-coor_jeep[sm_j+5];
				xx2 = jeep.x_bullet-coor_jeep[sm_j+4]+coor_jeep[sm_j+2];
				yy2 = jeep.y_bullet-coor_jeep[sm_j+5]+coor_jeep[sm_j+3];
				
				if (  this.pointInRect( xx1,  yy1,  xx2,  yy2,  x,  y) ) {
					jeep.life -= gunsType;
					if ( jeep.life <= 0 ) {					
						incNumKilledUnits( CODE_JEEP );
						addRocketExplosion( jeep.x_bullet+rndFromRange(20)-10, jeep.y_bullet+rndFromRange(20)-10, (byte)8 );
						addRocketExplosion( jeep.x_bullet+rndFromRange(20)-10, jeep.y_bullet+rndFromRange(20)-10, (byte)8 );
						addRocketExplosion( jeep.x_bullet+rndFromRange(20)-10, jeep.y_bullet+rndFromRange(20)-10, (byte)8 );
						
						jeep.enable = 0;
					} else {
						jeep.showLife = 10 ;
					}

					return 1;
				}
			}
		}
		
    	return 0;
    }
	
	/**
	 * Returns the distance of the nearest shown, living jeep that overlaps the rectangle and lies
	 * within 60 pixels of the player, and stores its position in x/y_unitInFire; returns 10000 if
	 * there is none. Every jeep's len is reset to 10000 first.
	 */
	int ifVisibleJeep (int xx1, int yy1, int xx2, int yy2) {
		int _len = 10000;
		for (int i=0; i<mJeepsPatrul.size(); i++) {
			GameMap.MovedUnit jeep = (GameMap.MovedUnit) mJeepsPatrul.elementAt(i);
			jeep.len = 10000;
			if (!jeep.show |
				jeep.life <= 0) continue;			
		
			boolean colis = intersect (jeep.x_bullet, jeep.y_bullet, jeep.x_bullet + _heightSoldier, jeep.y_bullet + _heightSoldier, 
		    						  xx1, yy1,  xx2, yy2);
			
			if (colis){
				int xx = x_helic - (jeep.x_bullet);
				int yy = y_helic - (jeep.y_bullet);	
				jeep.len = (int)sqrt(xx*xx + yy*yy);
				
				if (jeep.len <= 60) {
					// выбираем ближайший джип
					if (jeep.len < _len){
						_len = jeep.len;
						x_unitInFire = jeep.x_bullet;
						y_unitInFire = jeep.y_bullet;
					}				
				}
			}
		}
		
		return _len;
	}
	
	/**
	 * Returns the smallest len among shown, living soldiers, static ones first and then walking
	 * ones, whose hit box overlaps the rectangle, and stores that soldier's centre as the aim
	 * point. Returns 10000 when there is none.
	 */
	int ifVisibleSoldier (int xx1, int yy1, int xx2, int yy2) {
		calcCoorCamera();
		 		
		// Статические солдаты
		UnitInfo sol;
		int _len = 10000;
		for (int i=0; i<mStaticSoldier.size(); i++) {
			sol = (UnitInfo) mStaticSoldier.elementAt(i);

			if (!sol.show |
				sol.life <= 0) continue;			

			boolean colis = intersect (sol.x, sol.y, sol.x + _widthSoldier, sol.y + _heightSoldier, 
		    						  xx1, yy1,  xx2, yy2);
			
			if (colis && sol.len < _len) {
				_len = sol.len;
				x_unitInFire = sol.x + _widthSoldier/2;
				y_unitInFire = sol.y + _heightSoldier/2;
			}
		}
		
		// Активные солдаты
		for (int i=0; i<mActiveSoldier.size(); i++) {
			GameMap.MovedUnit soldier = (GameMap.MovedUnit) mActiveSoldier.elementAt(i);
			if (!soldier.show |
				soldier.life <= 0) continue;			
		
			boolean colis = intersect (soldier.x_bullet, soldier.y_bullet, soldier.x_bullet + _widthSoldier, soldier.y_bullet + _heightSoldier, 
		    						  xx1, yy1,  xx2, yy2);
			
			if (colis && soldier.len < _len) {
				_len = soldier.len;
				x_unitInFire = soldier.x_bullet + _widthSoldier/2;
				y_unitInFire = soldier.y_bullet + _heightSoldier/2;
			}
		}
		
		return _len;
	}
	
	/**
	 * Same search for the level-2 jeep.
	 */
	int ifVisibleSoldierJ (int xx1, int yy1, int xx2, int yy2) {
		calcCoorCamera();
		// Статические солдаты
		UnitInfo statSoldier;
		int _len = 10000;
		for (int i=0; i<mStaticSoldier.size(); i++) {
			statSoldier = (UnitInfo) mStaticSoldier.elementAt(i);

			if (statSoldier.life <= 0 |
				!statSoldier.show) continue;
		
			boolean colis = intersect (statSoldier.x, statSoldier.y, statSoldier.x + _widthSoldier, statSoldier.y + _heightSoldier, 
		    						  xx1, yy1,  xx2, yy2);
			
			if (colis && statSoldier.len < _len) {
				_len = statSoldier.len;
				x_unitInFire = statSoldier.x + _widthSoldier/2;
				y_unitInFire = statSoldier.y + _heightSoldier/2;
			}
		}
		
		// Активные солдаты
		GameMap.MovedUnit soldier;	
		for (int i=0; i<mActiveSoldier.size(); i++) {
			soldier = (GameMap.MovedUnit) mActiveSoldier.elementAt(i);
			if (soldier.life <= 0 |
				!soldier.show) continue;
		
			boolean colis = intersect (soldier.x_bullet, soldier.y_bullet, soldier.x_bullet + _widthSoldier, soldier.y_bullet + _heightSoldier, 
		    						  xx1, yy1,  xx2, yy2);
			
			if (colis && soldier.len < _len) {
				_len = soldier.len;
				x_unitInFire = soldier.x_bullet + _widthSoldier/2;
				y_unitInFire = soldier.y_bullet + _heightSoldier/2;
			}
		}
		
		return _len;
	}
	
	/**
	 * Applies blast damage around (xx, yy) to every living soldier in range and returns 1 if any
	 * was hit. Range is a square: the weapon's radiusPor for walking soldiers, and a quarter of it
	 * around the centre for static ones, so a code-8 rocket reaches 15 and 3 pixels.
	 */
	int ifSoldierInFire (int xx, int yy, int gunsType) {
		int r_por = radiusPor[gunsType]/2;		
		int ret = 0;
	
		// В каком радиусе погибнет статический солдат
		UnitInfo statSoldier;
		
		for (int i=0; i<mStaticSoldier.size(); i++) {
			statSoldier = (UnitInfo) mStaticSoldier.elementAt(i);

			if (statSoldier.life <= 0)   continue;
			int dx = Math.abs(xx-(statSoldier.x + _widthSoldier/2));
			int dy = Math.abs(yy-(statSoldier.y + _heightSoldier/2));
		  
			if (dx <= r_por/2 & dy <= r_por/2){ 
				ret = 1;		
				statSoldier.life	-=	gunsType;
				statSoldier.showLife = 20;
				// A killed soldier restarts its death animation at frame 0 and stays shown, so the
				// body is drawn.
				if (statSoldier.life <= 0) { 
					incNumKilledUnits(CODE_SOLDIER);
					statSoldier.showLife = 0;
					
					statSoldier.anim_kadr = 0;
		  			statSoldier.sleep_takt = 2;
		  			statSoldier.show = true;
				}				
			}
		}

		// В каком радиусе погибнет солдат
		r_por = radiusPor[gunsType];
		for (int i=0; i<mActiveSoldier.size(); i++){
			GameMap.MovedUnit soldier = (GameMap.MovedUnit) mActiveSoldier.elementAt(i);
			if (soldier.life <= 0)	continue;
			int dx = Math.abs(xx-soldier.x_bullet);
			int dy = Math.abs(yy-soldier.y_bullet);
	  
			if (dx <= r_por & dy <= r_por){ 
				ret = 1;		
				soldier.life	-=	gunsType;
				soldier.showLife = 20;
				if (soldier.life <= 0) { 
					incNumKilledUnits(CODE_SOLDIER);
					soldier.showLife = 0;
					
					soldier.animKadr = 0;
					soldier.sleep = 2;
					soldier.show = true;
				}				
			}
		}
		return ret;
	}
    
	
	
	/**
	 * Creates the route-following jeeps for the level. Each starts at the first waypoint of its
	 * stretch of mJeepCoor, heads for the second, and has 16 life. Level 2 gets none here because
	 * resetLevel adds its own.
	 */
	void startJeeps () {  
		int numJeeps = 0;
		switch (Globals.gCurrLevel) {
			case 1: 
				mJeepCoor = mJeepCoor_l1;
				mNumBaseInPathJeep = mNumBaseInPathJeep_l1;		
				numJeeps = 2;
				break;
			case 2:
				mJeepCoor = mJeepCoor_l2;
				mNumBaseInPathJeep = mNumBaseInPathJeep_l2;
				numJeeps = 0;
				break;	
			case 3: 
				mJeepCoor = mJeepCoor_l1;
				mNumBaseInPathJeep = mNumBaseInPathJeep_l1;		
				numJeeps = 2;
				break;	
			case 4: 
				mJeepCoor = mJeepCoor_l1;
				mNumBaseInPathJeep = mNumBaseInPathJeep_l1;		
				numJeeps = 2;
				break;
			default: numJeeps = 0; break;
		}
		
		byte sm = 0;
		for (int i=0; i < numJeeps; i++) {
			MovedUnit jeep = new MovedUnit();
			jeep.curBase	= sm;
			// x1, y1
			jeep.x1	= mJeepCoor [jeep.curBase*3];			// начальная позиция
			jeep.y1	= mJeepCoor [jeep.curBase*3 + 1];		// начальная позиция
			jeep._speed = jeep.speed = (byte) mJeepCoor[jeep.curBase*3+2];			// скорость - третье число в блоке
			//x2, y2
			jeep.curBase ++;
			jeep.x2	= mJeepCoor [jeep.curBase*3];			// конечная позиция
			jeep.y2	= mJeepCoor [jeep.curBase*3 + 1];		// конечная позиция
			jeep.enable = 1;
			jeep.life = 16;
			
			setStartCoorMU (jeep);
			jeep.direction = (byte) getPosHelic (jeep.x1, jeep.y1, 4, jeep.x2, jeep.y2, 0);
			jeep.fireSleep = 0;
			jeep.type = true;
			jeep.showLife = 0;
			mJeepsPatrul.addElement (jeep);
			
			// Moves on to the next jeep's stretch: 0, then 7 for level 1's counts.
			sm += mNumBaseInPathJeep[i];
		}		
	}
	
	/**
	 * Moves every living, unparked jeep speed steps. Route jeeps loop through their own waypoints.
	 * Network jeeps avoid the player and each other, and at each fork they pick a random exit
	 * other than the one they came from.
	 */
	void movePatrulJeeps () {
		int sm = 0;
		for (int i=0; i < mJeepsPatrul.size(); i++) {
			GameMap.MovedUnit jeep = (GameMap.MovedUnit) mJeepsPatrul.elementAt(i);
			// _speed 0 parks a jeep: fireJeeps sets it while shooting, and level 2's jeeps start
			// with it.
			if (jeep.life > 0 && jeep._speed > 0) {
				int _x = jeep.x_bullet;
				int _y = jeep.y_bullet;			
	
				//move			
				for (int s=0; s<jeep.speed; s++) {
					calcNextCoorMU (jeep);
				}
				if (!jeep.type) {
					// Проверим избежание столкновений с вертолётом и джипами
					int xx = jeep.x_bullet-x_helic;
					int yy = jeep.y_bullet-y_helic;					
					int len = xx*xx+yy*yy;
					
					// Within 20 pixels of the player (400 is 20 squared), the step is undone for
					// this tick.
					if (len < 400) {
						jeep.x_bullet = _x; jeep.y_bullet = _y;
						jeep.if_end = 0;
						continue;
					}
					
					for (int jj=0; jj < mJeepsPatrul.size(); jj++) {
						if (jj == i) continue;
						GameMap.MovedUnit j = (GameMap.MovedUnit) mJeepsPatrul.elementAt(jj);
						
						xx = jeep.x_bullet-j.x_bullet;
						yy = jeep.y_bullet-j.y_bullet;
						
						len = xx*xx+yy*yy;
						
						// Если джипы настолько близко, то поворачиваем обратно
						if (len < 400) {
							jeep.if_end = 0;
							
							// Another jeep is within 20 pixels: swapping the fork numbers and the
							// endpoints sends this jeep back where it came from, starting from its
							// previous point.
							byte b = jeep._currBase; jeep._currBase = jeep.curBase; jeep.curBase = b;
							
							// меняем местами начальную и конечную точки
							int xxx = jeep.x2; int yyy = jeep.y2;
							jeep.x2 = jeep.x1; jeep.y2 = jeep.y1;
							jeep.x1 = xxx; jeep.y1 = yyy;										
														
							jeep.direction = (byte)getPosHelic (jeep.x1, jeep.y1, 4, jeep.x2, jeep.y2, 0);
							
							setStartCoorMU (jeep);
							
							jeep.x_bullet = _x; jeep.y_bullet = _y;							
						}
					}					
				}	
				
				if (jeep.if_end == 1) {
					if (jeep.type) {
						jeep.x1	= jeep.x2;	jeep.y1	= jeep.y2;		// начинаем с достигнутой базы
						// The new leg's speed comes from the waypoint just reached, read before
						// curBase moves on.
						jeep.speed = (byte) mJeepCoor[jeep.curBase*3+2];		// скорость - третье число в блоке
						jeep.curBase ++;
						int smm = sm + mNumBaseInPathJeep[i];
						// Wraps within this jeep's stretch: with start 7 and 9 waypoints, reaching
						// 16 goes back to 7.
						if (jeep.curBase == smm) jeep.curBase -= mNumBaseInPathJeep[i];
						jeep.x2	= mJeepCoor [jeep.curBase*3];	 // устанавливаем новую базу					
						jeep.y2	= mJeepCoor [jeep.curBase*3 + 1]; // устанавливаем новую базу					
						
						setStartCoorMU (jeep);
						
						jeep.direction = (byte)getPosHelic (jeep.x1, jeep.y1, 4, jeep.x2, jeep.y2, 0);
					} else {
						// Random first exit: 0, 1 or 2.
						int sd = rndFromRange(30); sd/=10;
						// Each fork has three exits in mDirInRazvilka, indexed by the 1-based fork
						// number. The loop moves to the next exit while the pick leads back to the
						// fork just left; at a dead end (fork 38) every exit does, and the jeep
						// turns back.
						for (int k = 0; k < 3 && jeep._currBase == mDirInRazvilka[(jeep.curBase-1)*3+sd]; k++) {
							sd++;
							if (sd > 2) sd = 0;
						}
						jeep._currBase = jeep.curBase;
						jeep.curBase = mDirInRazvilka[(jeep.curBase-1)*3+sd];
						
						// The new leg starts where the jeep stands and heads for the chosen fork,
						// at that fork's speed.
						jeep.x1 = jeep.x_bullet; jeep.y1 = jeep.y_bullet;
						jeep.speed = (byte) mRazvilka[(jeep.curBase-1)*3+2];		// скорость - третье число в блоке
						jeep.x2 = mRazvilka[(jeep.curBase-1)*3]; jeep.y2 = mRazvilka[(jeep.curBase-1)*3+1]; 
						jeep.direction = (byte)getPosHelic (jeep.x1, jeep.y1, 4, jeep.x2, jeep.y2, 0);
						
						setStartCoorMU (jeep);
					}
				}
			}
			// Only route jeeps own a stretch of mJeepCoor, so only they move the stretch start
			// along.
			if (jeep.type) sm += mNumBaseInPathJeep[i];
		}
	}
	
	/**
	 * Draws enabled jeeps within 34 pixels of the view and sets show, which ifVisibleJeep reads.
	 */
	void drawJeeps (Graphics grp) {
		GameMap.MovedUnit jeep = (GameMap.MovedUnit) mJeepsPatrul.elementAt(0);
		for (int i=0; i<mJeepsPatrul.size(); i++) {
			jeep = (GameMap.MovedUnit) mJeepsPatrul.elementAt(i);
			if (jeep.enable != 0) {
				jeep.show = false;
				if (jeep.x_bullet < mCurrLeftPxl-34 | jeep.x_bullet > mCurrLeftPxl + width_screen+34) continue;
				if (jeep.y_bullet < mCurrTopPxl-34 | jeep.y_bullet > mCurrTopPxl+height_screen+34) continue;
				jeep.show = true;
				drawJeep (grp, jeep);
			}
		}
	}
	
	/**
	 * Draws a jeep's body and gun, then its life bar and muzzle flash. A moving jeep's gun points
	 * where it drives; a parked jeep turns the gun toward the player, measured from the pivot in
	 * calibr_for_pos_guns.
	 */
	void drawJeep (Graphics grp, GameMap.MovedUnit jeep) {
		int sm_j = jeep.direction*6;
		int x0 = jeep.x_bullet-mCurrLeftPxl - coor_jeep[sm_j+4];			
		int y0 = jeep.y_bullet-mCurrTopPxl - coor_jeep[sm_j+5];	
		// directions of the gun
		int _sm_g;
		if (jeep._speed != 0) _sm_g = jeep.direction;
		else {
			int xx = calibr_for_pos_guns[jeep.direction*2];
			int yy = calibr_for_pos_guns[jeep.direction*2+1];				
			xx = (jeep.x_bullet-coor_jeep[sm_j+4] ) + xx;
			yy = (jeep.y_bullet-coor_jeep[sm_j+5] ) + yy;
			_sm_g = getPosHelic(xx, yy, 4, x_helic, y_helic, 0);
		}
		int sm_g = _sm_g*4;
		// Mount offset index: body facing times four, plus gun facing.
		int s_g = jeep.direction*4 + _sm_g;				
		int xx = calibr_pos_guns_in_jeep[s_g*2]; 
		int yy = calibr_pos_guns_in_jeep[s_g*2+1];							
			
		grp.setClip (x0, y0, coor_jeep[sm_j+2], coor_jeep[sm_j+3]);			
		grp.drawImage (mImgJeep, x0-coor_jeep[sm_j], y0-coor_jeep[sm_j+1], Graphics.LEFT|Graphics.TOP); 
		
		grp.setClip (x0+xx, y0+yy, coor_gun[sm_g+2], coor_gun[sm_g+3]);			
		grp.drawImage (mImgJeep, x0+xx-coor_gun[sm_g], yy+y0-coor_gun[sm_g+1], Graphics.LEFT|Graphics.TOP); 

		// Рисуем полосу жизни над юнитом
		if (jeep.showLife > 0) {
			jeep.showLife--;
			drowUnitLifeMoved (grp, x0, y0-2,jeep.life, 16);
		}
		
		// Fire of the gun
		if (jeep.countFire > 0) jeep.countFire--;
		// A countFire of 7 blinks the flash on 5, 3 and 1.
		if ((jeep.countFire&1) == 1) {
			// Start drawing in the proper position the fire  			
			xx += calibr_fire_guns[_sm_g*2];
			yy += calibr_fire_guns[_sm_g*2+1];		
			
			int direct = _sm_g*4;
			grp.setClip (x0+xx, y0+yy, coor_fire[direct+2], coor_fire[direct+3]);			
			grp.drawImage (mImgTerrorists, x0+xx-coor_fire[direct], y0+yy-coor_fire[direct+1], Graphics.LEFT|Graphics.TOP);		
		}
	}
	
	/**
	 * Every 15 ticks each living jeep checks the player's range. Within 60 pixels it stops, shoots
	 * a 1-damage, speed-8 bullet from its gun muzzle toward a point near the player, and flashes;
	 * otherwise it drives on.
	 */
	void fireJeeps () {
		int v = 60*60;
		int w, h;
		if (Globals.gCurrLevel != 2) {
			w = helicRect[mCurrRect*6+2]/2; h = helicRect[mCurrRect*6+3]/2;
		} else {
			// On level 2 the aim box around the player is a fixed 10 by 10.
			w = 10; h = 10;
		}
		for (int i=0; i < mJeepsPatrul.size(); i++) {
			GameMap.MovedUnit jeep = (GameMap.MovedUnit) mJeepsPatrul.elementAt(i);
			if (jeep.life <= 0) continue;			
				
			jeep.fireSleep --;
			if (jeep.fireSleep <= 0) {
				// Check distance
				int x0 = x_helic - (jeep.x_bullet);
				x0 *= x0;			
				
				int y0 = y_helic - (jeep.y_bullet);
				y0 *= y0;			
				if (x0 + y0 < v) {		
					// Start to shot
					// First of all calculate the exact position for all guns
					int sm_j = jeep.direction*6;
					int xx = calibr_for_pos_guns[jeep.direction*2];
					int yy = calibr_for_pos_guns[jeep.direction*2+1];				
					xx = (jeep.x_bullet-coor_jeep[sm_j+4]) + xx;
					yy = (jeep.y_bullet-coor_jeep[sm_j+5]) + yy;
					int direct = getPosHelic(xx, yy, 4, x_helic, y_helic, 0);
					int s_g = jeep.direction*4 + direct;
					
					x0 = jeep.x_bullet-coor_jeep[sm_j+4];
					y0 = jeep.y_bullet-coor_jeep[sm_j+5];
					xx = calibr_pos_guns_in_jeep[s_g*2]; 
					yy = calibr_pos_guns_in_jeep[s_g*2+1];
					
					// Adjust position of the bullet and begin to shot
					xx+=calibr_fire_guns[direct*2];
					yy+=calibr_fire_guns[direct*2+1];					
					int diap_w = rndFromRange (w); 
					int diap_h = rndFromRange (h);
					int xx_hel = x_helic - w/2 + diap_w;
					int yy_hel = y_helic - h/2 + diap_h;
					
					startNewBulletsU (x0+xx, y0+yy, xx_hel, yy_hel, (byte)1, 8);
					
					jeep._speed = 0;						
					jeep.countFire = 7;
				} else {
					jeep._speed = 1;
				}
				
				jeep.fireSleep = 15;
			}		
		}
	}

    /**
     * Walking soldiers within 80 pixels fire every 10 ticks at a random point near the helicopter
     * and start a 5-frame flash.
     */
    void fireMovedSoldier() {
        int xx_hel, yy_hel;
        int w_hel, h_hel, diap_w, diap_h, sm1;

        w_hel = helicRect[mCurrRect * 6 + 2] / 2;
        h_hel = helicRect[mCurrRect * 6 + 3] / 2;

        for (int i = 0; i < mActiveSoldier.size(); i++) {
            MovedUnit soldier = (MovedUnit) mActiveSoldier.elementAt(i);
            // len is set only for soldiers on screen, so off-screen soldiers keep 10000 and stay
            // quiet.
            if (soldier.len < 80 & soldier.life > 0) {
                soldier.fireSleep--;
                if (soldier.fireSleep <= 0) {
                    soldier.fireSleep = 10;
                    soldier.speed = 0;
                    sm1 = soldier.direction * 2;
                    soldier.countFire = 5;

                    // aim at a random point around the helicopter's centre
                    diap_w = rndFromRange(w_hel);
                    diap_h = rndFromRange(h_hel);
                    xx_hel = x_helic - w_hel / 2 + diap_w;
                    yy_hel = y_helic - h_hel / 2 + diap_h;
                    startNewBulletsU(soldier.x_bullet + calibr_fire_units[sm1], soldier.y_bullet + calibr_fire_units[sm1 + 1], xx_hel, yy_hel, (byte) 1, 7);
                }
            }
        }
    }

    /**
     * True when the two rectangles, given by their corners, overlap or touch; edges count as
     * inside.
     */
    boolean intersect(int x1, int y1, int x2, int y2, int xx1, int yy1, int xx2, int yy2) {
        boolean b1 = xx2 >= x1;
        boolean b2 = xx1 <= x2;
        boolean b3 = yy2 >= y1;
        boolean b4 = yy1 <= y2;
        return b1 && b2 && b3 && b4;
    }

    /**
     * Inclusive test of a point against a rectangle.
     */
    boolean pointInRect(int x1, int y1, int x2, int y2, int xx1, int yy1) {
        if ((xx1 >= x1) && (xx1 <= x2) && (yy1 >= y1) && (yy1 <= y2)) return true;
        return false;
    }


    /**
     * Starts a level once the map is loaded. It banks the previous level's kills into tscores;
     * resets the counters, life, fuel and altitude; creates jeeps and generators; then places the
     * player through resetLevel and starts the screen slide.
     */
    void startLevel() {
        fl_kiled = 0;
        _y_kiledHelic = 0;
        _killSleep = 0;
        mGetGruz = false;
        _cur_top_cell = 0;
        _cur_left_cell = 0;
        scores = 0;
        cruising_altitude = 50;
        numStartBullets = 0;
        numStartRockets1 = 0;
        numStartRockets2 = 0;
        timeInLevel = 0;
        // Score: 10 per soldier, counted only when the level number is above 1, 30 per jeep, and
        // 60 per building of any type. Example: 5 jeeps and 2 bunkers add 270.
        if (Globals.gCurrLevel > 1) {
            tscores += numKilledTerror * 10;
        }
        tscores += numKilledJeep * 30;
        tscores += (numKilledHouse + numKilledBarak + numKilledBunker + numKilledDzot + numKilledTower) * 60;
        numKilledTerror = 0;
        numKilledJeep = 0;
        numKilledHouse = 0;
        numKilledBunker = 0;
        numKilledBarak = 0;
        numKilledDzot = 0;
        numKilledTower = 0;
        flashDamageHelic = 0;
        helicLife = 100;
        _helicLife = 100;
        helicFuel = 100;
        sleepFlashDamageHelic = 5;
        startJeeps();
        loadGenSoldier();
        // Blast radii indexed by weapon code, read by ifSoldierInFire.
        radiusPor[1] = 5;
        radiusPor[4] = 10;
        radiusPor[8] = 15;
        mDrawMode = DM_GAME;
        mHelicDeadAnim = 0;
        System.gc();
        System.gc();
        System.gc();
        System.gc();

        // resetLevel sets the facing and screen position that startMoveInScreen reads below.
        resetLevel();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        startMoveInScreen();

    }

    /**
     * Empties every unit and effect list, keeping the vector objects.
     */
    void clearVectors() {
        mJeepsPatrul.removeAllElements();
        mGenSoldier.removeAllElements();
        mKillHouse.removeAllElements();
        mHouse.removeAllElements();
        mStaticSoldier.removeAllElements();

        mAmmoAndFuel.removeAllElements();
        mActiveSoldier.removeAllElements();
        mRocketExplosion.removeAllElements();
        mCannonExplosion.removeAllElements();
        mFire.removeAllElements();

        mBulletCoor.removeAllElements();
        _mKillBullets.removeAllElements();

        _delFire.removeAllElements();
        _delExp.removeAllElements();
        _delHouse.removeAllElements();
    }

    /**
     * Places the player and sets the ammunition for each level, with facing 1 and the screen
     * position centred. Level 2 also adds four parked network jeeps; each faces the fork in
     * curBase, treats _currBase as the fork it came from, and stays parked until level 2's first
     * mission sets its speed.
     */
    void resetLevel() {
        currentMission = 1;
        helicSpeed = 0;
        mCurrRect = 1;

        x_minus = width_screen / 2;
        y_minus = height_screen / 2;
        switch (Globals.gCurrLevel) {
            case 1:
                Globals.CurrentMessage = 0;
                mNumBullets = 500;
                mNumRockets1 = 0;
                mNumRockets2 = 0;
                mVisibleBox = false;
                x_helic = 146;
                y_helic = 554;
                break;
            case 2:
                mNumBullets = 500;
                mNumRockets1 = 40;
                mNumRockets2 = 0;
                mVisibleBox = true;
                x_helic = 111;
                y_helic = 639;


                MovedUnit jeep = new MovedUnit();
                jeep.x1 = 275;
                jeep.x_bullet = 275;
                jeep.y1 = 515;
                jeep.y_bullet = 515;
                jeep.direction = 2;
                jeep._direction = 2;
                jeep.speed = 0;
                jeep._speed = 0;
                jeep.life = 16;
                jeep.enable = 1;
                jeep._len = 10000;
                jeep.curBase = 16;
                jeep._currBase = 15;
                jeep.x2 = 275;
                jeep.y2 = 605;
                jeep.type = false;
                jeep.showLife = 0;
                setStartCoorMU(jeep);
                mJeepsPatrul.addElement(jeep);

                jeep = new MovedUnit();
                jeep.x1 = 225;
                jeep.x_bullet = 225;
                jeep.y1 = 285;
                jeep.y_bullet = 285;
                jeep.direction = 3;
                jeep._direction = 3;
                jeep.speed = 0;
                jeep._speed = 0;
                jeep.life = 16;
                jeep.enable = 1;
                jeep._len = 10000;
                jeep.curBase = 9;
                jeep._currBase = 35;
                jeep.x2 = 195;
                jeep.y2 = 285;
                jeep.type = false;
                jeep.showLife = 0;
                setStartCoorMU(jeep);
                mJeepsPatrul.addElement(jeep);

                jeep = new MovedUnit();
                jeep.x1 = 155;
                jeep.x_bullet = 155;
                jeep.y1 = 125;
                jeep.y_bullet = 125;
                jeep.direction = 2;
                jeep._direction = 2;
                jeep.speed = 0;
                jeep._speed = 0;
                jeep.life = 16;
                jeep.enable = 1;
                jeep._len = 10000;
                jeep.curBase = 11;
                jeep._currBase = 27;
                jeep.x2 = 155;
                jeep.y2 = 185;
                jeep.type = false;
                jeep.showLife = 0;
                setStartCoorMU(jeep);
                mJeepsPatrul.addElement(jeep);

                jeep = new MovedUnit();
                jeep.x1 = 325;
                jeep.x_bullet = 325;
                jeep.y1 = 335;
                jeep.y_bullet = 335;
                jeep.direction = 3;
                jeep._direction = 3;
                jeep.speed = 0;
                jeep._speed = 0;
                jeep.life = 16;
                jeep.enable = 1;
                jeep._len = 10000;
                jeep.curBase = 34;
                jeep._currBase = 33;
                jeep.x2 = 305;
                jeep.y2 = 335;
                jeep.type = false;
                jeep.showLife = 0;
                setStartCoorMU(jeep);
                mJeepsPatrul.addElement(jeep);
                break;
            case 3:
                Globals.CurrentMessage = 6;
                mNumBullets = 500;
                mNumRockets1 = 20;
                mNumRockets2 = 10;
                mVisibleBox = true;
                x_helic = 150;
                y_helic = 649;

                break;
            case 4:

                Globals.CurrentMessage = 7;
                mNumBullets = 500;
                mNumRockets1 = 40;
                mNumRockets2 = 20;
                mVisibleBox = true;
                x_helic = 116;
                y_helic = 562;
                break;
        }
    }

    /**
     * Adds one to the kill counter for the type; other types are ignored.
     */
    void incNumKilledUnits(int unitInCell_type) {
        switch (unitInCell_type) {
            case CODE_HOUSE_ZAL:
                numKilledHouse++;
                break;
            case CODE_BARAK:
                numKilledBarak++;
                break;
            case CODE_BUNKER:
                numKilledBunker++;
                break;
            case CODE_TOWER:
                numKilledTower++;
                break;
            case CODE_DZOT:
                numKilledDzot++;
                break;
            case CODE_SOLDIER:
                numKilledTerror++;
                break;
            case CODE_JEEP:
                numKilledJeep++;
                break;
        }

    }

    /**
     * One frame of the crash: the altitude drops 2 and the helicopter moves 2 pixels lower per
     * call while it spins, for 15 calls. Then the altitude is set to 0 and buildings under the
     * wreck are destroyed. fl_kiled makes later calls return at once.
     */
    void drawKilledHelic() {
        if (fl_kiled == 1) return;

        needMoveHelic = 0;
        cruising_altitude--;
        cruising_altitude--;

        _y_kiledHelic += 2;
        y_helic += 2;
        // Keeps the falling helicopter from passing y 579.
        if (y_helic > 579) y_helic -= 2;
        if (_y_kiledHelic >= 30) {
            y_helic -= 2;
            _y_kiledHelic = 30;
            cruising_altitude = 0;
            fl_kiled = 1;
            if (testHouse() > 0) killHouse();
            return;
        }
        // spin the falling helicopter through its frames
        mCurrRect++;
        if (mCurrRect > 7) mCurrRect = 0;
    }

    /**
     * Moves walking soldiers that are on screen and alive, and refreshes their facing toward the
     * player, show and len. When the player is within 75 pixels and the last move is done, passive
     * soldiers back away up to 9 pixels, trying mirrored moves if a building blocks. Attackers
     * instead run to a random point up to 29 pixels from the player on their own side, then wait 0
     * to 39 ticks.
     */
    void moveActiveSoldiers() {
        int mn_y, mn_x, xx, yy;
        MovedUnit soldier;
        for (int i = 0; i < mActiveSoldier.size(); i++) {
            soldier = (MovedUnit) mActiveSoldier.elementAt(i);
            if (soldier.life > 0) {
                soldier.show = false;
                soldier.len = 10000;
                // Soldiers off screen keep show false and len 10000, which keeps them out of
                // targeting and firing.
                if ((soldier.x_bullet < mCurrLeftPxl - _widthSoldier | soldier.x_bullet > mCurrLeftPxl + width_screen) == false) {
                    if ((soldier.y_bullet < mCurrTopPxl - _heightSoldier | soldier.y_bullet > mCurrTopPxl + height_screen) == false) {
                        soldier.show = true;

                        int x0 = x_helic - soldier.x_bullet;
                        int y0 = y_helic - soldier.y_bullet;
                        soldier.direction = (byte) getPosHelic(soldier.x_bullet, soldier.y_bullet, 4, 0, 0, 1);
                        soldier.len = (int) sqrt(x0 * x0 + y0 * y0);

                        if (soldier.len < 75
                                                             & soldier.if_end == 1) {
                            if (soldier.unitType == 0) {
                                // step a little away from the helicopter, trying mirrored moves if blocked
                                if (soldier.x_bullet < x_helic) mn_x = -1;
                                else mn_x = 1;
                                if (soldier.y_bullet < y_helic) mn_y = -1;
                                else mn_y = 1;

                                soldier.x1 = soldier.x2;
                                soldier.y1 = soldier.y2;
                                xx = mn_x * (rndFromRange(10));
                                yy = mn_y * (rndFromRange(10));
                                // testCoor returns true when the destination box would overlap a
                                // shown building.
                                if (testCoor(soldier.x1, soldier.y1, soldier.x1 + xx, soldier.y1 + yy) != true) {
                                    soldier.x2 = soldier.x1 + xx;
                                    soldier.y2 = soldier.y1 + yy;
                                    setStartCoorMU(soldier);
                                } else {

                                    xx *= -1;
                                    if (testCoor(soldier.x1, soldier.y1, soldier.x1 + xx, soldier.y1 + yy) != true) {
                                        soldier.x2 = soldier.x1 + xx;
                                        soldier.y2 = soldier.y1 + yy;
                                        setStartCoorMU(soldier);
                                    } else {
                                        yy *= -1;
                                        if (testCoor(soldier.x1, soldier.y1, soldier.x1 + xx, soldier.y1 + yy) != true) {
                                            soldier.x2 = soldier.x1 + xx;
                                            soldier.y2 = soldier.y1 + yy;
                                            setStartCoorMU(soldier);
                                        }
                                    }
                                }
                            } else {

                                soldier.sleep--;
                                if (soldier.sleep > 0) continue;
                                if (soldier.x_bullet < x_helic) mn_x = -1;
                                else mn_x = 1;
                                if (soldier.y_bullet < y_helic) mn_y = -1;
                                else mn_y = 1;

                                soldier.x1 = soldier.x2;
                                soldier.y1 = soldier.y2;
                                xx = x_helic + mn_x * (rndFromRange(30));
                                yy = y_helic + mn_y * (rndFromRange(30));

                                if (testCoor(soldier.x1, soldier.y1, xx, yy) != true) {
                                    soldier.x2 = xx;
                                    soldier.y2 = yy;
                                    setStartCoorMU(soldier);
                                    soldier.sleep = (byte) rndFromRange(40);
                                }
                            }
                        }
                        // Two line steps per tick, so a soldier walks 2 pixels a tick.
                        calcNextCoorMU(soldier);
                        calcNextCoorMU(soldier);

                        if (soldier.if_end != 1) {
                            // While walking, speed runs from 1 to 0 each tick, so the two walking
                            // frames alternate every tick.
                            soldier.speed--;
                            if (soldier.speed <= 0) {
                                soldier.speed = 1;
                                if (soldier.animKadr == 1) soldier.animKadr = 0;
                                else soldier.animKadr = 1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws soldiers that moveActiveSoldiers marked shown. Living ones get their walking frame,
     * overlay, flash and life bar; dead ones play the death frames. The living ones are counted in
     * mNumVisibleSoldier.
     */
    void drawActiveSoldier(Graphics grp) {
        int sm;
        int sm_cor;
        int anm_kadr;
        int xx, yy;
        mNumVisibleSoldier = 0;
        for (int i = 0; i < mActiveSoldier.size(); i++) {
            MovedUnit soldier = (MovedUnit) mActiveSoldier.elementAt(i);
            if (soldier.show) {
                xx = soldier.x_bullet - mCurrLeftPxl;
                yy = soldier.y_bullet - mCurrTopPxl;

                if (soldier.life > 0) {
                    mNumVisibleSoldier++;
                    anm_kadr = soldier.animKadr + 1;
                    sm = soldier.direction;
                    // The frame index is facing * 3 + animKadr; facing 2, frame 1 reads byte 28.
                    sm = sm * 3 * 4 + anm_kadr * 4 - 4;
                    sm_cor = anm_kadr * 8 * 2 + soldier.direction * 2;
                    grp.setClip(xx + correctTerrorCoor[sm_cor], yy + correctTerrorCoor[sm_cor + 1],
                            coor_terror[sm + 2], coor_terror[sm + 3]);
                    grp.drawImage(mImgTerrorists, xx - coor_terror[sm] + correctTerrorCoor[sm_cor],
                            yy - coor_terror[sm + 1] + correctTerrorCoor[sm_cor + 1], Graphics.TOP | Graphics.LEFT);
                    // The createBinLaden soldier gets an overlay above the body, centred on the
                    // body's width and raised by the overlay's height less 6.
                    if (i == BinLadenIndex) {
                        grp.setClip(
                                xx + correctTerrorCoor[sm_cor]
                                        - (correctBinLaden[soldier.direction * 3 + 1] - coor_terror[sm + 2]) / 2,
                                yy + correctTerrorCoor[sm_cor + 1] - correctBinLaden[soldier.direction * 3 + 2] + 6,
                                correctBinLaden[soldier.direction * 3 + 1], correctBinLaden[soldier.direction * 3 + 2]);
                        grp.drawImage(mImgTerrorists,
                                xx + correctTerrorCoor[sm_cor]
                                        - (correctBinLaden[soldier.direction * 3 + 1] - coor_terror[sm + 2])
                                                                                                   / 2
                                        - correctBinLaden[soldier.direction * 3],
                                yy + correctTerrorCoor[sm_cor + 1]
                                        - correctBinLaden[soldier.direction * 3 + 2] + 6,
                                Graphics.TOP | Graphics.LEFT);

                    }
                    if (soldier.countFire > 0) soldier.countFire--;
                    // muzzle flash blinks on odd fire counts
                    if ((soldier.countFire & 1) == 1) {
                        sm = soldier.direction * 4;
                        xx += calibr_fire_units[soldier.direction * 2];
                        yy += calibr_fire_units[soldier.direction * 2 + 1];
                        grp.setClip(xx, yy, coor_fire[sm + 2], coor_fire[sm + 3]);
                        grp.drawImage(mImgTerrorists, xx - coor_fire[sm], yy - coor_fire[sm + 1],
                                Graphics.TOP | Graphics.LEFT);
                    }
                    if (soldier.showLife > 0) {
                        soldier.showLife--;
                        xx = soldier.x_bullet - mCurrLeftPxl;
                        yy = soldier.y_bullet - mCurrTopPxl;
                        drowUnitLifeMoved(grp, xx, yy, soldier.life, 3);
                    }
                } else {
                    // Death plays frames 0 to 2, moving on every third frame, then holds frame 2.
                    if (soldier.animKadr < 2) {
                        if (soldier.sleep-- <= 0) {
                            soldier.animKadr++;
                            soldier.sleep = 2;
                        }
                    }
                    sm = soldier.animKadr;
                    sm *= 6;
                    grp.setClip(xx + coor_kill_terror[sm + 4], yy + coor_kill_terror[sm + 5], coor_kill_terror[sm + 2],
                            coor_kill_terror[sm + 3]);
                    grp.drawImage(mImgTerrorists, xx + coor_kill_terror[sm + 4] - coor_kill_terror[sm],
                            yy + coor_kill_terror[sm + 5] - coor_kill_terror[sm + 1], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        grp.setClip(0, 0, width_screen, height_screen);
    }

  /**
   * Stamps a decoration of the given code, centred on (x, y), into the packed map, replacing any
   * decoration that cell had. Example: a 20x18 sprite at (105, 209) gets corner (95, 200), which
   * is cell column 9, row 20, with offsets 5 and 0.
   */
  void setUnitInMap(int x, int y, int unitType) {
    x -= coor_desert[(unitType - 50) * 4 + 2] / 2;
    y -= coor_desert[(unitType - 50) * 4 + 3] / 2;

    int unitInfo = 0, row, col, y_offset, x_offset;

    row = y / height_cell;
    col = x / width_cell;
    y_offset = y % height_cell;
    x_offset = x % width_cell;

    unitInfo |= unitType;
    unitInfo |= (x_offset << 12);
    unitInfo |= (y_offset << 7);

    numAnyObj++;
    mapAnyObjInfo[numAnyObj] = unitInfo;
    mapAnyObj[row * map_width_in_cell + col] = (short) numAnyObj;
  }

  /**
   * True when segment 1-2 meets segment 3-4. The bounding boxes must overlap, then neither segment
   * may have both end points strictly on the same side of the other, so touching counts as
   * crossing.
   */
  boolean isLinesCross(int iX1, int iY1, int iX2, int iY2, int iX3, int iY3,
      int iX4, int iY4) {
    if (Math.max(iX1, iX2) < Math.min(iX3, iX4)
        || Math.max(iX3, iX4) < Math.min(iX1, iX2)
        || Math.max(iY1, iY2) < Math.min(iY3, iY4)
        || Math.max(iY3, iY4) < Math.min(iY1, iY2)) {
      return false;
    }

    int iVectorProduct1 = (iX2 - iX1) * (iY3 - iY1) - (iX3 - iX1)
        * (iY2 - iY1);
    int iVectorProduct2 = (iX2 - iX1) * (iY4 - iY1) - (iX4 - iX1)
        * (iY2 - iY1);
    if (iVectorProduct1 * iVectorProduct2 > 0) {
      return false;
    }

    int iVectorProduct3 = (iX4 - iX3) * (iY1 - iY3) - (iX1 - iX3)
        * (iY4 - iY3);
    int iVectorProduct4 = (iX4 - iX3) * (iY2 - iY3) - (iX2 - iX3)
        * (iY4 - iY3);
    if (iVectorProduct3 * iVectorProduct4 > 0) {
      return false;
    }

    return true;
  }

  /**
   * Tests a segment against a rectangle's left, top, right and bottom edges in that order, and
   * returns the first edge it crosses (1 to 4) or 0.
   */
  int isLineCrossRect(int x1, int y1, int x2, int y2, int xr1, int yr1, int w,
      int h) {
    int tmp;
    if (x1 > x2) {
      tmp = x1;
      x1 = x2;
      x2 = tmp;
      tmp = y1;
      y1 = y2;
      y2 = tmp;
    }

    boolean r;

    r = isLinesCross(x1, y1, x2, y2, xr1, yr1, xr1, yr1 + h);
    if (r)
      return 1;

    r = isLinesCross(x1, y1, x2, y2, xr1, yr1, xr1 + w, yr1);
    if (r)
      return 2;

    r = isLinesCross(x1, y1, x2, y2, xr1 + w, yr1, xr1 + w, yr1 + h);
    if (r)
      return 3;

    r = isLinesCross(x1, y1, x2, y2, xr1, yr1 + h, xr1 + w, yr1 + h);
    if (r)
      return 4;

    return 0;
  }

  /**
   * True when a soldier box at (x2, y2) would overlap any shown building; only the destination is
   * tested.
   */
  boolean testCoor(int x1, int y1, int x2, int y2) {

    UnitInfo u;
    boolean rr;
    for (int i = 0; i < mHouse.size(); i++) {
      u = (UnitInfo) mHouse.elementAt(i);
      if (u.show) {
        rr = intersect(u.x, u.y, u.x + u.width, u.y + u.height, x2, y2, x2
            + _widthSoldier, y2 + _heightSoldier);
        if (rr)
          return rr;
      }
    }

    return false;
  }

  /**
   * Small impact animation: the first frame lasts 1 tick, then each of frames 1 to 5 lasts 2.
   */
  void addCannonExplosion(int x, int y) {
    Unit u = new Unit();
    u.x = x;
    u.y = y;
    u.num = 0;
    u.sleep = 1;
    mCannonExplosion.addElement(u);
  }

  /**
   * Removal from the end keeps earlier indices valid. _delExp is shared with nextFrameOfExplosion,
   * and each method clears it before use.
   */
  void nextFrameOfExplosionCan() {

    _delExp.removeAllElements();

    int numExplosionCan = mCannonExplosion.size();
    for (int n = 0; n < numExplosionCan; n++) {
      Unit u = (Unit) mCannonExplosion.elementAt(n);
      u.sleep--;
      if (u.sleep == 0) {
        u.sleep = 2;
        u.num++;
        if (u.num > 5) {
          _delExp.addElement(new Integer(n));
          u.num = 0;
        }
      }
    }

    Integer i;
    for (int k = _delExp.size(); k > 0; k--) {
      i = (Integer) _delExp.elementAt(k - 1);
      mCannonExplosion.removeElementAt(i.intValue());
    }

  }

  void drawCannonExplosion(Graphics grp) {
    int xx, yy, anc = (Graphics.LEFT | Graphics.TOP);
    int n;
    Unit u;
    int sm;
    int numExplosionCan = mCannonExplosion.size();
    for (n = 0; n < numExplosionCan; n++) {
      u = (Unit) mCannonExplosion.elementAt(n);
      xx = u.x - mCurrLeftPxl;
      yy = u.y - mCurrTopPxl;
      sm = u.num;
      sm *= 6;
      grp.setClip(xx - 3, yy, 7, 9);
      // Frames are 8 pixels apart in mImgCan; the 7x9 clip starts 3 pixels left of the point.
      grp.drawImage(mImgCan, xx - 3 - u.num * 8, yy, anc);
    }

    grp.setClip(0, 0, width_screen, height_screen);
  }

  /**
   * Creates level 1's generators from mGenSoldierCoor_l1. They start idle, with one tick of wait,
   * and marked as arrived (if_end 1); other levels get none.
   */
  void loadGenSoldier() {
    MovedUnit sol;
    int numGenSoldier = 0;

    switch (Globals.gCurrLevel) {
    case 1:
      numGenSoldier = mNumGenSoldier_l1;
      mGenSoldierCoor = mGenSoldierCoor_l1;
      break;
    }
    for (int i = 0; i < numGenSoldier; i++) {
      sol = new MovedUnit();
      sol.x1 = mGenSoldierCoor[i * 4];
      sol.y1 = mGenSoldierCoor[i * 4 + 1];
      sol.x2 = mGenSoldierCoor[i * 4 + 2];
      sol.y2 = mGenSoldierCoor[i * 4 + 3];
      sol.speed = 0;
      sol.sleep = 1;
      sol.life = 4;
      sol.if_end = 1;
      setStartCoorMU(sol);
      mGenSoldier.addElement(sol);
    }
  }

  /**
   * Draws generator runners only while they run (speed not 0).
   */
  void drawGenSoldiers(Graphics grp) {
    MovedUnit soldier;
    int anm_kadr, sm, sm_cor, xx, yy;
    for (int i = 0; i < mGenSoldier.size(); i++) {
      soldier = (MovedUnit) mGenSoldier.elementAt(i);
      if (soldier.speed != 0) {
        xx = soldier.x_bullet - mCurrLeftPxl;
        yy = soldier.y_bullet - mCurrTopPxl;
        anm_kadr = soldier.animKadr + 1;
        sm = soldier.direction;
        sm = sm * 12 + anm_kadr * 4 - 4;
        sm_cor = anm_kadr * 16 + soldier.direction * 2;
        grp.setClip(xx + correctTerrorCoor[sm_cor],
            yy + correctTerrorCoor[sm_cor + 1], coor_terror[sm + 2],
            coor_terror[sm + 3]);
        grp.drawImage(mImgTerrorists, xx - coor_terror[sm]
            + correctTerrorCoor[sm_cor], yy - coor_terror[sm + 1]
            + correctTerrorCoor[sm_cor + 1], Graphics.LEFT | Graphics.TOP);
        grp.setClip(0, 0, width_screen, height_screen);
        if (soldier.showLife > 0)
          soldier.showLife--;
      }
    }
    grp.setClip(0, 0, width_screen, height_screen);
  }

  /**
   * Idle generators check every 5 ticks, while at most 10 soldiers are visible, whether the player
   * is within 80 pixels of their start; if so, they run from start to end at 2 pixels a tick.
   * Arrival leaves a new walking soldier there, passive or attacker at random. The generator then
   * goes idle and waits 50 ticks, so it spawns again while the player stays near.
   */
  void moveGenSoldiers() {
    MovedUnit soldier, sol;
    int v = 80 * 80;
    int tt, x0, y0;
    for (int i = 0; i < mGenSoldier.size(); i++) {
      soldier = (MovedUnit) mGenSoldier.elementAt(i);
      if (soldier.speed > 0) {
        calcNextCoorMU(soldier);
        calcNextCoorMU(soldier);
        if (soldier.if_end == 1) {
          sol = new MovedUnit();
          sol.x2 = sol.x1 = sol.x_bullet = soldier.x_bullet;
          sol.y2 = sol.y1 = sol.y_bullet = soldier.y_bullet;
          tt = rndFromRange(20);
          // rndFromRange(20)/10 gives 0 or 1, about half the time each.
          sol.unitType = (byte) (tt / 10);
          sol.life = 4;
          sol.sleep = 0;
          sol.if_end = 1;
          sol.showLife = soldier.showLife;
          soldier.show = true;
          mActiveSoldier.addElement(sol);
          soldier.speed = 0;
        }
        soldier.animSleep--;
        if (soldier.animSleep <= 0) {
          soldier.animSleep = 2;
          if (soldier.animKadr == 1)
            soldier.animKadr = 0;
          else
            soldier.animKadr = 1;
        }
      } else {
        if (mNumVisibleSoldier <= 10) {
          soldier.sleep--;
          if (soldier.sleep <= 0) {
            soldier.sleep = 5;
            x0 = x_helic - soldier.x1;
            x0 *= x0;
            y0 = y_helic - soldier.y1;
            y0 *= y0;
            // the helicopter is within 80 pixels
            if ((x0 + y0) < v) {
              soldier.sleep = 50;
              soldier.speed = 1;
              mRunGenSoldier = true;
              setStartCoorMU(soldier);
              soldier.direction = (byte) getPosHelic(soldier.x_bullet,
                  soldier.y_bullet, 4, 0, 0, 1);
            }
          }
        }
      } // if (soldier.speed > 0) {
    }// for (int i = 0; i < mGenSoldier.size(); i++) {
  }

  /**
   * Queues every shown building under the helicopter's current frame box, built from helicRect's
   * size and anchor, and returns how many entries mKillHouse holds.
   */
  int testHouse() {
    /* x1, y1, x2, y2 */
    int x1, y1, x2, y2;
    UnitInfo u;
    Unit house;
    x1 = x_helic - helicRect[mCurrRect * 6 + 4];
    y1 = y_helic - helicRect[mCurrRect * 6 + 5];
    x2 = x_helic - helicRect[mCurrRect * 6 + 4] + helicRect[mCurrRect * 6 + 2];
    y2 = y_helic - helicRect[mCurrRect * 6 + 5] + helicRect[mCurrRect * 6 + 3];

    for (int i = 0; i < mHouse.size(); i++) {
      u = (UnitInfo) mHouse.elementAt(i);
      // Only buildings 80 to 84 are crushed: killHouse reads their size from stroeniya_coor.
      if (u.show & u.type <= CODE_DZOT) {
        if (intersect(u.x, u.y, u.x + u.width, u.y + u.height, x1, y1, x2, y2)) {
          house = new Unit();
          house.x = u.x;
          house.y = u.y;
          house.num = i;
          house.Type = u.type;
          mKillHouse.addElement(house);
        }
      }
    }
    return mKillHouse.size();
  }

  /**
   * Destroys each queued building: ten large blasts, plus ten each of decorations 60 and 62
   * (CODE_ONE_ROCK, CODE_MIDDLE_ROCK) scattered over its rectangle, then removes it from mHouse.
   */
  void killHouse() {
    Unit house;
    int w, h, x, y;

    _delHouse.removeAllElements();

    for (int i = 0; i < mKillHouse.size(); i++) {
      house = (Unit) mKillHouse.elementAt(i);
      w = stroeniya_coor[(house.Type - CODE_HOUSE_ZAL) * 4 + 2];
      h = stroeniya_coor[(house.Type - CODE_HOUSE_ZAL) * 4 + 3];
      _delHouse.addElement(new Integer(house.num));

      for (int k = 0; k < 10; k++) {
        x = house.x + rndFromRange(w);
        y = house.y + rndFromRange(h);
        addRocketExplosion(x, y, (byte) 8);

        x = house.x + rndFromRange(w);
        y = house.y + rndFromRange(h);
        setUnitInMap(x, y, 60);

        x = house.x + rndFromRange(w);
        y = house.y + rndFromRange(h);
        setUnitInMap(x, y, 62);
      }
    }

    // The indices were queued in increasing order, so removing from the last keeps the earlier
    // ones valid.
    for (int k = _delHouse.size(); k > 0; k--) {
      Integer i = (Integer) _delHouse.elementAt(k - 1);
      mHouse.removeElementAt(i.intValue());
    }
  }

  /**
   * Checks the current mission's goal. When the goal is met it advances currentMission and returns
   * a code from 1 to 7 for the caller; otherwise it returns 0. Some goals also set
   * DM_CHANGE_LEVEL.
   */
  int testChangeMission() {
    switch (Globals.gCurrLevel) {
    case 1:
      switch (currentMission) {
      case 1:
        // Level 1: 20 soldier kills make boxes visible.
        if ((numKilledTerror >= 20)) {
          mVisibleBox = true;
          currentMission++;
          return 1;
        }
        break;
      case 2:
        // Level 1 starts with no rockets, so this is first met after a box adds 8 and 2; barracks
        // can then be targeted.
        if (((mNumRockets1 > 4) & (mNumRockets2 > 0))) {
          currentMission++;
          enableUnit((byte) CODE_BARAK);
          return 2;
        }
        break;
      case 3:
        // After the crash, waits more than 30 frames before changing level.
        if (((_killSleep > 30) & (helicLife <= 0))) {
          currentMission++;
          mDrawMode = DM_CHANGE_LEVEL;
          return 3;

        }
      }
      break;
    case 2:
      MovedUnit munit1;
      switch (currentMission) {
      case 1:
        // Level 2: reaching the checkpoint box sets all jeeps moving at speed 2.
        if (((currentMission == 1) & (testCheckPoint()))) {
          for (int i = 0; i < mJeepsPatrul.size(); i++) {
            munit1 = (MovedUnit) mJeepsPatrul.elementAt(i);
            munit1._speed = 2;
            munit1.speed = 2;
          }
          currentMission++;
          return 4;
        }
        break;
      case 2:
        // Reaching x 527 to 586, y 103 to 135 ends the level.
        if (pointInRect(0x20f, 0x67, 0x24a, 0x87, x_helic, y_helic)) {
          currentMission++;
          mDrawMode = DM_CHANGE_LEVEL;
          return 5;
        }
      }
      break;
    case 3:
      UnitInfo uinf;
      switch (currentMission) {
      case 1:
        int c = 0;
        int i;
        // Level 3 ends once all five listed buildings are destroyed.
        for (i = 0; i < level3targets.length; i++) {
          uinf = (UnitInfo) mHouse.elementAt(level3targets[i]);
          if (uinf.life <= 0)
            c++;
        }
        if (c == 5) {
          mDrawMode = DM_CHANGE_LEVEL;
        }
      }
      break;
    case 4:
      switch (currentMission) {
      case 1:
        int c = 0;
        int i;
        // Level 4: five destroyed targets bring out the createBinLaden soldier, and killing that
        // soldier ends the level.
        for (i = 0; i < level4targets.length - 1; i++) {
          uinf = (UnitInfo) mHouse.elementAt(level4targets[i]);
          if (uinf.life <= 0)
            c++;
        }
        if (c == 5) {
          currentMission++;
          createBinLaden();
          return 7;
        }
        break;
      case 2:
        MovedUnit munit = (MovedUnit) mActiveSoldier.elementAt(BinLadenIndex);
        if (munit.life <= 0) {
          mDrawMode = DM_CHANGE_LEVEL;
        }
      }
      break;
    }
    return 0;
  }

  /**
   * Draws the player's jeep with a small random shake while it moves. Its gun points to
   * jeepGunsDirection while a target is set and to the facing otherwise, and a flash blinks while
   * helicFire counts down.
   */
  void drawJeepGG(Graphics grp) {
    int anc = (Graphics.LEFT | Graphics.TOP);
    int xx, yy, yj, xj, sm_j, sm_g, xxx, yyy, sm, _sm_g, s_g, x0, y0, ss = 0;
    xj = x_helic - mCurrLeftPxl;
    yj = y_helic - mCurrTopPxl;
    sm_j = mCurrRect * 6;
    xx = 0;
    yy = 0;
    if (helicSpeed == 0 || jeepStop) {

    } else {
      // random shake of the moving jeep
      ss = rndFromRange(100);
      // On about 29 frames in 100, _sj is nudged by ±1 and wraps to 0 past ±1. Facings 0 and 2
      // shake sideways; facings 1 and 3 shake diagonally.
      if (ss > 70) {
        ss = rndFromRange(10);
        if (ss < 5)
          ss = -1;
        else
          ss = 1;
        _sj += ss;
        if (Math.abs(_sj) > 1)
          _sj = 0;
        switch (mCurrRect) {
        case 2:
        case 0:
          xx = _sj;
          yy = 0;
          break;
        case 1:
        case 3:
          xx = -_sj;
          yy = _sj;
          break;

        }
      }// if(ss>70)
    }

    x0 = xj - coor_jeep[sm_j + 4] + xx;
    y0 = yj - coor_jeep[sm_j + 5] + yy;
    grp.setClip(x0, y0, coor_jeep[sm_j + 2], coor_jeep[sm_j + 3]);
    grp.drawImage(mImgJeep, x0 - coor_jeep[sm_j], y0 - coor_jeep[sm_j + 1], anc);
    if (if_unit_in_fire)
      sm_g = jeepGunsDirection;
    else
      sm_g = mCurrRect;
    sm = sm_g * 4;

    s_g = mCurrRect * 4 + sm_g;

    _sm_g = sm_g;
    sm_g *= 4;

    xxx = calibr_pos_guns_in_jeep[s_g * 2];
    yyy = calibr_pos_guns_in_jeep[s_g * 2 + 1];
    grp.setClip(x0 + xxx, y0 + yyy, coor_gun[sm_g + 2], coor_gun[sm_g + 3]);
    grp.drawImage(mImgJeep, x0 + xxx - coor_gun[sm_g], y0 + yyy
        - coor_gun[sm_g + 1], Graphics.LEFT | Graphics.TOP);
    if (helicFire > 0)
      helicFire--;

    if ((helicFire & 1) == 1)
    {
      xxx += calibr_fire_guns[_sm_g * 2];
      yyy += calibr_fire_guns[_sm_g * 2 + 1];
      grp.setClip(x0 + xxx, y0 + yyy, coor_fire[sm + 2], coor_fire[sm + 3]);
      grp.drawImage(mImgTerrorists, x0 + xxx - coor_fire[sm], y0 + yyy
          - coor_fire[sm + 1], Graphics.LEFT | Graphics.TOP);
    }

    grp.setClip(0, 0, width_screen, height_screen);
  }

    /**
     * Fires the selected weapon if the cooldown has run out and ammunition remains, using one
     * round. scanMap then chooses a target, and startNewBullets launches the shot at speed 10 from
     * the muzzle. On the helicopter the muzzle is a per-facing offset, with one of two barrels at
     * random for rockets; on level 2 it is the gun's mount plus its muzzle offset.
     */
    void fire()
    {
      if ( canFire > 0 ){ 
        return;
      }
      // Blocks further shots until ai has counted SLEEP_FIRE down to 0.
      canFire = SLEEP_FIRE;
      
      int startX = x_helic, startY = y_helic;
      
      if ( Globals.gCurrLevel != 2 ){
        switch( mCurrGuns ){
          case GUN_TYPE_BULLETS:{
            if ( mNumBullets == 0 ) return;
            mNumBullets--;
            startX += calibr_bullet[ mCurrRect * 2 ];
            startY += calibr_bullet[ mCurrRect * 2 + 1 ];
            numStartBullets++;
          }break;
          
          case GUN_TYPE_ROCKET1:{
          if ( mNumRockets1 == 0 ) return;
          mNumRockets1--;
          int dulo = rndFromRange( 2 );
          startX += calibr_rocket1[ mCurrRect * 4 + dulo * 2 ];
          startY += calibr_rocket1[ mCurrRect * 4 + dulo * 2 + 1 ];
          numStartRockets1++;
        }break;
        case GUN_TYPE_ROCKET2:{
          if ( mNumRockets2 == 0 ) return;
          mNumRockets2--;
          int dulo = rndFromRange( 2 );
          startX += calibr_rocket1[ mCurrRect * 4 + dulo * 2 ];
          startY += calibr_rocket1[ mCurrRect * 4 + dulo * 2 + 1 ];
          numStartRockets2++;
        }break;
        }
      
        scanMap();
        startNewBullets( startX, startY, 10 );   
      }else{   //jeep level
        switch( mCurrGuns ){
          case GUN_TYPE_BULLETS:{
            if ( mNumBullets == 0 ) return;
            mNumBullets--;
            numStartBullets++;
          }break;
          
          case GUN_TYPE_ROCKET1:{
          if ( mNumRockets1 == 0 ) return;
          mNumRockets1--;
          numStartRockets1++;
        }break;
        case GUN_TYPE_ROCKET2:{
          if ( mNumRockets2 == 0 ) return;
          mNumRockets2--;
          numStartRockets2++;
        }break;
        }
        scanMap();
        
        int sm_g;
        if ( if_unit_in_fire ){
          // With a target, the gun turns to the nearest of four sectors; fl = 0 measures the
          // jeep's direction from (x_unitInFire, y_unitInFire).
          jeepGunsDirection = getPosHelic( x_helic, y_helic, 4, x_unitInFire, y_unitInFire, 0 );
        }else {
          jeepGunsDirection = mCurrRect;
        }
        helicFire = 7;
        sm_g = jeepGunsDirection;
        int s_g;
        s_g = mCurrRect*4 + sm_g;
        sm_g *= 4;
        int xxx = calibr_pos_guns_in_jeep[ s_g*2 ];
        int yyy = calibr_pos_guns_in_jeep[ s_g*2+1 ];
        xxx += calibr_fire_guns[ jeepGunsDirection * 2 ];
        yyy += calibr_fire_guns[ jeepGunsDirection * 2 + 1 ];
        int sm_j = mCurrRect * 6;
        int xx = calibr_for_pos_guns[ mCurrRect * 2 ];
        int yy = calibr_for_pos_guns[ mCurrRect * 2 + 1 ];
        // Shot start: the jeep's sprite corner plus the mount and muzzle offsets.
        xx = x_helic - coor_jeep[ sm_j+4 ] + xxx;
        yy = y_helic - coor_jeep[ sm_j+5 ] + yyy;
        startNewBullets( xx, yy, 10 ); 
      }
    }
    
    /**
     * True when the player is inside the level-2 checkpoint box, x 189 to 209 and y 175 to 213.
     */
    boolean testCheckPoint()
    {
      return pointInRect( 189, 175, 209, 213, x_helic, y_helic );
    }
    
    /**
     * Enables every mHouse entry of the given type, so scanMap can target it and, for towers and
     * dzots, so it fires.
     */
    void enableUnit( byte type ){
      for(int i = 0; i < mHouse.size(); i++) {
        UnitInfo uu = (UnitInfo)mHouse.elementAt(i);
        if ( uu.type == type ){ 
          uu.enable = true;
        }
      }
    }

    /**
     * Turns one step counter-clockwise, wrapping within eight helicopter facings or four jeep
     * facings.
     */
    public void  rotLeft(){
      if ( Globals.gCurrLevel != 2 ){
          mCurrRect--;
          if ( mCurrRect < 0 ){
            mCurrRect = 7;
          }
      }else {   // jeep
        mCurrRect--;
        if ( mCurrRect < 0 ){
          mCurrRect = 3;
        }
      }
    }
    
    public void  rotRight(){
      if ( Globals.gCurrLevel != 2 ){
          mCurrRect++;
          if ( mCurrRect > 7 ){
            mCurrRect = 0;
          }
      }else {   // jeep
        mCurrRect++;
        if ( mCurrRect > 3 ){
          mCurrRect = 0;
        }
      }
    }
    
    /**
     * Draws the helicopter at its screen position from the facing's frame, then the rotor frame on
     * the same point. The Sprite is made from the whole image, and the clip picks the frame.
     */
    public void drawHelic( Graphics g ) 
    {      

      int sm = mCurrRect * 6;
      int smR = rotorFase * 6;
      int xx = x_minus;
      int yy = y_minus;
      
      Sprite spr = new Sprite( mImgHelicopter );
      spr.defineReferencePixel( 0, 0 );
      
      if ( mCurrRect > 4 ){
        // directions 5..7 reuse the frames of 3..1, mirrored
        sm = 48 - mCurrRect * 6;   
        spr.defineReferencePixel( 0, 0 );
        spr.setTransform( Sprite.TRANS_MIRROR );
        // Facing 7 uses frame 1 (48 - 42 = 6), mirrored; the clip and move positions are adjusted
        // for the flipped frame.
        g.setClip( xx - ( helicRect[sm+2] - helicRect[sm+4] + 1 ),          
          yy - helicRect[sm+5],       
          helicRect[sm+2],
          helicRect[sm+3] );
        spr.move( xx + helicRect[sm] + helicRect[sm+4] - 2,         
          yy - helicRect[sm+1] - helicRect[sm+5] );
        spr.paint( g );
      }else {
        spr.setTransform( Sprite.TRANS_NONE );
        g.setClip( xx - helicRect[sm+4],          
          yy - helicRect[sm+5],       
          helicRect[sm+2],
          helicRect[sm+3] );
        spr.move( xx - helicRect[sm] - helicRect[sm+4],
          yy - helicRect[sm+1] - helicRect[sm+5] );
        spr.paint( g );      
      }
      
      // Rotor frame for rotorFase, placed through its anchor on the same screen point.
      g.setClip( xx - rotorRect[smR+4],          
                 yy - rotorRect[smR+5],       
                 rotorRect[smR+2],
                 rotorRect[smR+3] );
      g.drawImage( mImgRotor, 
                   xx - rotorRect[smR] - rotorRect[smR+4],
                   yy - rotorRect[smR+1] - rotorRect[smR+5],
                   Graphics.TOP | Graphics.LEFT );
     g.setClip( 0, 0, width_screen, height_screen );
   }
   
    /**
     * Draws the rotor shadow cruising_altitude pixels below the rotor.
     */
    public void drawShadowRotor( Graphics g ) 
    {
      int smR = rotorFase * 6;
      int smX = 0;
      
      
      g.setClip( x_minus - rotorRect[smR+4] + smX,          
                         y_minus - rotorRect[smR+5] + cruising_altitude,       
                         rotorRect[smR+2],
                         rotorRect[smR+3] );
    g.drawImage( mImgShRotor, 
                         x_minus - rotorRect[smR] - rotorRect[smR+4] + smX,
                         y_minus - rotorRect[smR+1] - rotorRect[smR+5] + cruising_altitude,
                         Graphics.TOP | Graphics.LEFT );
      
      g.setClip( 0, 0, width_screen, height_screen );
    }
    
    /**
     * Draws the helicopter shadow: the body frame from the shadow image, cruising_altitude pixels
     * lower, mirrored for facings 5 to 7 as in drawHelic.
     */
    public void drawShadow( Graphics g ) 
    {      
      int sm = mCurrRect * 6;
      int smR = rotorFase * 6;
      
      Sprite spr = new Sprite( mImgHelicopter );
      Sprite sprSh = new Sprite( mImgShHelicopter );
      
      spr.defineReferencePixel( 0, 0 );
      
      if ( mCurrRect > 4 ){
        sm = 48 - mCurrRect * 6;   
        sprSh.defineReferencePixel( 0, 0 );
        sprSh.setTransform( Sprite.TRANS_MIRROR );
        
        
      g.setClip( x_minus - ( helicRect[sm+2] - helicRect[sm+4] + 1 ),          
                         y_minus - helicRect[sm+5] + cruising_altitude,       
                         helicRect[sm+2],
                         helicRect[sm+3] );
      sprSh.move( x_minus + helicRect[sm] + helicRect[sm+4] - 2,         
                          y_minus - helicRect[sm+1] - helicRect[sm+5] + cruising_altitude );
        sprSh.paint( g );
      }else {
        sprSh.setTransform( Sprite.TRANS_NONE );
        g.setClip( x_minus - helicRect[sm+4],          
                           y_minus - helicRect[sm+5] + cruising_altitude,       
                           helicRect[sm+2],
                           helicRect[sm+3] );
      sprSh.move( x_minus - helicRect[sm] - helicRect[sm+4],
                          y_minus - helicRect[sm+1] - helicRect[sm+5] + cruising_altitude );
        sprSh.paint( g );      
      }
      g.setClip( 0, 0, width_screen, height_screen );
    }
    
    /**
     * Moves the player step pixels along its facing, forward for positive speed and backward for
     * negative, then clamps it into the map limits. Example: speed 2 at facing 1 moves 4 right and
     * 4 up; speed -1 at facing 0 moves 2 down.
     */
    protected void moveHelic() {
      int step = 0;
      switch ( helicSpeed ){
      case -2:  step = 4; break;
      case -1:  step = 2; break;
      case 0:   step = 0; break;
      case 1:   step = 2; break;
      case 2:   step = 4; break;
      case 3:   step = 5; break;
      }
      int ss = 0;
      if ( helicSpeed > 0 ) ss = 1;
      else ss = -1;
      
      for(int s = 0; s < step; s++ ){
        if ( Globals.gCurrLevel != 2 ){
          switch( mCurrRect )
          {
            case 0:    y_helic -= ss; break;
            case 1:    y_helic -= ss; x_helic += ss; break;
            case 2:    x_helic += ss; break;
            case 3:    y_helic += ss; x_helic += ss; break;
            case 4:    y_helic += ss; break;
            case 5:    x_helic -= ss; y_helic += ss; break;
            case 6:    x_helic -= ss;break; 
            case 7:    x_helic -= ss; y_helic -= ss; break;
          }
        }else {
          switch( mCurrRect )
          {
            case 0:    y_helic -= ss; break;
            case 1:    x_helic += ss; break;
            case 2:    y_helic += ss;break; 
            case 3:    x_helic -= ss; break;
          }
        }
      }
      
      // The clamp puts the position just inside the limit.
      if ( x_helic < min_left_pos ) x_helic = min_left_pos + 1;
      if ( x_helic >= max_right_pos_map ) x_helic = max_right_pos_map - 1;
      if ( y_helic < min_top_pos ) y_helic = min_top_pos + 1;
      if ( y_helic > max_bottom_pos_map ) y_helic = max_bottom_pos_map - 1;
    }
    
    /**
     * Slides the player's screen position two steps a tick toward the facing's fixed point, or
     * asks for the slide to be restarted.
     */
    protected void moveInScreen(){
      
      if (  (x_helic > max_right_pos_scr)&(x_helic < max_right_pos_map) |
            (y_helic > min_top_pos)&(y_helic < max_bottom_pos_scr) ){
        if ( (x_minus == mFixPosInScreenX[ mCurrRect ]) & (y_minus == mFixPosInScreenY[ mCurrRect ]) ) return;
        calcNextCoorHelicInScreen( mFixPosInScreenX[ mCurrRect ], mFixPosInScreenY[ mCurrRect ] );
        calcNextCoorHelicInScreen( mFixPosInScreenX[ mCurrRect ], mFixPosInScreenY[ mCurrRect ] );
      }else{
        needStartMoveInScreen = 1;
      }
    }
    
    /**
     * Requests a restart whenever the screen position is not at the facing's fixed point.
     */
    void testStartMoveInScreen(){
      if  ( (x_minus != mFixPosInScreenX[ mCurrRect ]) | 
            (y_minus != mFixPosInScreenY[ mCurrRect ]) ){
        needStartMoveInScreen = 1;
      }  
    }
    
    /**
     * Starts a slide toward the facing's fixed point unless the screen position is already there.
     */
    public void startMoveInScreen(){      
      if ( x_minus != mFixPosInScreenX[ mCurrRect ] | 
           y_minus != mFixPosInScreenY[ mCurrRect ] ){
        setValueScreenCoorHelic( mFixPosInScreenX[ mCurrRect ], mFixPosInScreenY[ mCurrRect ] );
        needStartMoveInScreen = 0;
      }
    }
    
    /**
     * Sets up Bresenham stepping of x_minus/y_minus toward (x2, y2), as setStartCoorNewBullet does
     * for projectiles.
     */
    void setValueScreenCoorHelic(int x2, int y2){
      xs_scr = x2 - x_minus;
      ys_scr = y2 - y_minus;
      if ( xs_scr < 0 ) xm_scr = -1;
      else if ( xs_scr > 0 ) xm_scr = 1;
      else xm_scr = 0;
      if ( ys_scr < 0 ) ym_scr = -1;
      else if ( ys_scr > 0 ) ym_scr = 1;
      else ym_scr = 0;
      if ( xs_scr < 0 ) xs_scr = -xs_scr;
      if ( ys_scr < 0 ) ys_scr = -ys_scr;
      if ( xs_scr > ys_scr ) count_scr = -( xs_scr / 2);
      else count_scr = -( ys_scr / 2);
    } 
    
    // one line-drawing step of the on-screen position toward (x2, y2)
    void calcNextCoorHelicInScreen( int x2, int y2 ){                
      // Stops once the screen position has arrived.
      if ( (x_minus == x2)&(y_minus == y2) ) return;
      
      if ( xs_scr > ys_scr ) {
        count_scr += ys_scr;
          x_minus += xm_scr;
        if ( count_scr > 0 ) {
          y_minus += ym_scr;
          count_scr -= xs_scr;
        }
      } else {
        {
          count_scr += xs_scr;
          y_minus += ym_scr;
          if( count_scr > 0 ){
              x_minus += xm_scr;
            count_scr -= ys_scr;
          }
        }
      }  
    }
    
    /**
     * Draws glyph codes from 6x6 cells of mImgEngFont_g, with glyph n at x n*6; code 13 leaves a
     * blank cell. Example: {11, 13, 0, 4, 5} at x 93 puts glyphs at 93, 105, 111 and 117.
     */
    public void drawString( Graphics g, byte[] str, int x, int y){
      int xPos = x;
      for(int i = 0; i < str.length; i++ ){
        int tmp = str[ i ];
        if ( tmp != 13 ){
          g.setClip( xPos, y, 6, 6 );
          g.drawImage( mImgEngFont_g, xPos - tmp * 6, y, 
          Graphics.TOP | Graphics.LEFT);
          xPos += 6;
        }else {
          xPos += 6;
        }
      }
    }
    
    /**
     * Adds a walking attacker with 100 life at pixel (560, 70), cell column 56 row 7, and records
     * its index for drawing and for the level-4 check.
     */
    void createBinLaden(){
      MovedUnit sol = new MovedUnit();
      
      sol.x1 =  sol.x2 = sol.x_bullet = 56 * width_cell;
      sol.y1 =  sol.y2 = sol.y_bullet  = 7 * height_cell;
      
      sol.unitType = 1;
      sol.life = 100;
      sol.len = 1000;
      sol.showLife = 0;
      mActiveSoldier.addElement( sol );
      
      BinLadenIndex = (short)(mActiveSoldier.size() - 1 );
    }
}
