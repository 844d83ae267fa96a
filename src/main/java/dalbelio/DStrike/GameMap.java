package dalbelio.DStrike;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Map, helicopter, unit and projectile state for one game, plus the tile and object codes used to
 * read the map arrays.
 */
public class GameMap {


	public byte mCurrBase = 0;
	public int mCurrRect;
	int rotorFase = 0;

	/**
	 * Starts equal to MS_LEVEL1_MISSION1.
	 */
	int currentMission = 1;

	boolean mVisibleBox = false;
	boolean mRunGenSoldier = false;

	short BinLadenIndex = -1;
	public boolean jeepStop = false;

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

	static final byte GUN_TYPE_BULLETS = 1;
	static final byte GUN_TYPE_ROCKET1 = 4;
	static final byte GUN_TYPE_ROCKET2 = 8;

	Vector mRocketExplosion;
	Vector mCannonExplosion;
	Vector mFire;
	Vector mHouse;

	Vector mStaticSoldier;
	Vector mKillHouse;

	Vector mAmmoAndFuel;
	Vector mActiveSoldier;
	Vector mBulletCoor;
	Vector _mKillBullets;
	Vector mJeepsPatrul;
	Vector mGenSoldier;

	/**
	 * These three lists are allocated with the object. The other Vector fields above are null
	 * until assigned.
	 */
	Vector _delFire = new Vector<>();
	Vector _delExp = new Vector<>();
	Vector _delHouse = new Vector<>();

	static final byte FIRE_MISING = 0;
	static final byte FIRE_UNIT = 1;
	static final byte FIRE_HELIC = 3;

	static final byte PATRUL_JEEP = 0;
	static final byte FREE_JEEP = 1;

	int inxUnitInFire, x_unitInFire, y_unitInFire;
	boolean if_unit_in_fire = false;


	public int ugol;

	static final byte MAX_WIDTH_JEEP = 34;
	static final byte MAX_HEIGHT_JEEP = 34;

	/**
	 * Sine of eight directions 45 degrees apart, scaled by 1000. 707 is about 1000 times sin 45°,
	 * and 999 is used for 90°. With integer arithmetic a step of 10 at index 1 gives 10 * 707 /
	 * 1000 = 7.
	 */
	public short[] sinusTableH = { 0, 707, 999, 707, 0, -707, -999, -707 };
	public short[] sinusTableJ = { 0, 1, 1, 0, 0, -1, -1, 0 };

	/**
	 * Positions on a 7-by-4 grid of 28 cells with a step of 10. Index i gives x = (i % 7) * 10 and
	 * y = (i / 7) * 10, so index 9 is (20, 10). Both arrays hold 28 entries.
	 */
	byte[] coor_tiles_x = { 0, 10, 20, 30, 40, 50, 60, 0, 10, 20, 30, 40, 50,
			60, 0, 10, 20, 30, 40, 50, 60, 0, 10, 20, 30, 40, 50, 60 };
	byte[] coor_tiles_y = { 0, 0, 0, 0, 0, 0, 0, 10, 10, 10, 10, 10, 10, 10,
			20, 20, 20, 20, 20, 20, 20, 30, 30, 30, 30, 30, 30, 30 };

	byte[] level3targets = { 2, 3, 18, 19, 23 };
	byte[] level4targets = { 2, 6, 9, 29, 31, 33 };

	private byte _killSleep = 0;
	/**
	 * Not initialised, so it starts at 0, which matches none of the DM_ values.
	 */
	byte mDrawMode;
	byte canFire;
	/**
	 * Unlike the static *_SLEEP constants, this is a mutable instance field, so each GameMap holds
	 * its own value.
	 */
	byte SLEEP_FIRE = 3;
	int jeepGunsDirection;
	int _x_jeep;
	int _y_jeep;

	int helicLife;
	int helicFuel;
	int helicFire;

	int x_scr;
	int y_scr;
	int count_scr;
	int xs_scr;
	int ys_scr;
	int xm_scr;
	int ym_scr;
	public byte cruising_altitude;
	public int max_width_helic, max_height_helic;
	public int max_right_pos_scr;
	public int max_right_pos_map, max_bottom_pos_scr, max_bottom_pos_map;
	public int min_left_pos, min_top_pos;
	public int x_helic, y_helic;
	public int x_minus, y_minus;
	public int needMoveHelic = 0, needStartMoveInScreen = 0;
	private byte[] mFixPosInScreenX = { 64, 25, 28, 17, 64, 109, 100, 100 };
	private byte[] mFixPosInScreenY = { 100, 100, 64, 28, 28, 21, 64, 100 };

	public byte helicSpeed;

	byte[] smForCalcPath = { 0, -16, 25, 0, 0, 27, -25, 0, 0, -16 };
	byte[] smForCalcPathJeep = { 0, -16, 31, 0, 0, 31, -31, 0, 0, -16 };
	byte[] helicRect = { 0, 0, 15, 28, 8, 9, 15, 0, 27, 23, 16, 7, 42, 0, 35,
			14, 22, 5, 78, 0, 23, 24, 14, 13, 101, 0, 15, 28, 8, 15, 15, 0, 24,
			24, 10, 13, 39, 0, 35, 14, 14, 5, 74, 0, 27, 23, 12, 7 };
	byte[] rotorRect = { 0, 0, 28, 24, 15, 12, 28, 0, 26, 22, 13, 11, 54, 0,
			26, 22, 13, 11 };
	private int mCurrLeftPxl, mCurrTopPxl;
	private int cur_c_x = 0, cur_c_y = 0;
	public int cur_top_cell, cur_left_cell;
	private int mLastTopPxl, mLastLeftPxl;
	public int _cur_top_cell, _cur_left_cell;
	public int max_bottom_cell, max_left_cell;
	public int helicAngle;

	byte[] calibr_bullet = { 0, -10, 13, -6, 14, 6, 9, 13, 0, 14, -9, 13,
			-14, 6, -13, -6 };

	byte[] calibr_rocket1 = { -10, -5, 10, -5, -1, -9, 15, -2, -2, -7, 16, 7,
			3, -7, 13, 13, 10, -4, 11, 15, 13, -2, 3, 17, 14, 5, 3, 18, 13, 9,
			-5, 17, 9, 15, 9, -15, 5, 17, -13, 9, -3, 18, -14, 5, -3, 17, -12,
			-3, -11, 16, -8, -7, -13, 14, -2, -9, -16, 7, 4, -8, -15, 0, 7, -9 };
	byte[] coorFireOffDzot = { 17, 4, 17, 14, 8, 13, 5, 2 };
	byte[] coorFireOffTower = { 15, 4, 16, 13, 6, 13, 3, 4 };
	public byte mHelicDeadAnim = 0, mHelicDeadOneFrame = 5;

	static final byte FUEL_DEL_SLEEP = 30;
	/**
	 * The counter starts at FUEL_DEL_SLEEP, which is 30.
	 */
	byte tickFuel = FUEL_DEL_SLEEP;

	static final byte HELLIC_BULLET_SPEED = 10;

	static final byte TIME_SHOW_LIFE = 20;
	static final byte RADIUS_POR_BULLET = 5;
	static final byte RADIUS_POR_ROCKET1 = 10;
	static final byte RADIUS_POR_ROCKET2 = 15;

	/**
	 * These are byte constants, so each compile-time value must stay within -128..127. 12 * 5 = 60
	 * fits, but a product above 127 would not compile without a cast.
	 */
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

	/**
	 * 60 + 20 = 80 and 50 + 25 = 75, both still within the byte range.
	 */
	static final byte SOLDIER_VISION = 60 + 20;
	static final byte SOLDIER_VISION_RUN = 50 + 25;
	int _sj = 0;
	short[] mJeepCoor = new short[] {};
	byte[] mNumBaseInPathJeep = new byte[] {};
	byte[] mNumBaseInPathJeep_l1 = { 7, 9 };
	byte[] mNumBaseInPathJeep_l2 = { 3 };
	short[] mJeepCoor_l1 = { 0, 253, 2, 216, 253, 2, 215, 453, 2, 0, 453, 2,
			215, 453, 2, 216, 253, 2, 0, 253, 2, 435, 683, 2, 435, 547, 2, 348,
			547, 2, 348, 456, 2, 220, 451, 2, 220, 455, 2, 348, 456, 2, 348,
			547, 2, 435, 547, 2 };
	short[] mJeepCoor_l2 = new short[] { 47, 406, 1, 1, 364, 406, 2, 1, 424,
			446, 3, 1 };
	short[] mRazvilka = new short[] { 115, 185, 2, 115, 285, 2, 115, 385, 2,
			165, 385, 2, 165, 455, 2, 245, 454, 2, 245, 335, 2, 195, 335, 2,
			195, 285, 2, 195, 185, 2, 155, 185, 2, 315, 455, 2, 315, 485, 2,
			315, 515, 2, 275, 515, 2, 275, 605, 2, 315, 605, 2, 315, 645, 2,
			435, 645, 2, 565, 645, 2, 565, 585, 2, 495, 585, 2, 495, 545, 2,
			565, 545, 2, 565, 485, 2, 435, 485, 2, 155, 115, 2, 395, 115, 2,
			395, 195, 2, 435, 195, 2, 435, 275, 2, 395, 275, 2, 395, 335, 2,
			305, 336, 2, 305, 285, 2, 395, 385, 2, 525, 385, 2, 526, 215, 2 };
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
	int _widthSoldier, _heightSoldier;
	int x_agent = 220;
	int y_agent = 157;
	int[] mGenSoldierCoor;
	int[] mGenSoldierCoor_l1 = new int[] { 487, 142, 473, 161, 504, 153, 494,
			181, 527, 162, 528, 196 };
	int mNumGenSoldier_l1 = 3;
	int numGenSoldierInMap = 0;

	byte[] radiusPor = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public byte mCurrGuns;
	byte sm_guns = 0;
	int pos_gun = 0;

	byte[] coor_gun = new byte[] { 36, 0, 3, 7, 36, 8, 8, 3, 40, 0, 2, 6, 36,
			12, 7, 2 };
	byte[] coor_fire = new byte[] { 29, 26, 3, 3, 29, 14, 3, 3, 29, 18, 3, 3,
			29, 22, 3, 3 };
	byte[] calibr_fire_units = { 3, -1, 9, 2, 2, 10, -2, 2 };
	byte[] calibr_fire_guns = { -1, -2, 8, 1, 0, 5, -2, 1 };
	byte[] calibr_pos_guns_in_jeep = { -2, 12, -4, 14, -2, 13, -5, 14, 0, -5,
			0, -3, 1, -3, -2, -2, 7, -3, 5, 0, 7, 0, 3, 1, 12, 5, 12, 7, 13, 7,
			10, 8 };
	byte[] calibr_for_pos_guns = { 0, 12, 2, 2, 7, 7, 14, 0 };
	byte[] coor_jeep = { 0, 0, 9, 17, 5, 9, 9, 0, 17, 12, 9, 6, 26, 0, 9, 18,
			5, 9, 9, 14, 17, 10, 9, 5 };

	/**
	 * Declared without a value, so it is null until assigned.
	 */
	private Random rand;

	/**
	 * Inner, not static, class. Every instance is created through a GameMap instance and holds a
	 * reference to it.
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
	 * Inner class like Unit. speed starts at 1 and every other field starts at zero.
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
	 * Inner class like Unit. speed starts at 1 and showLife at 10. The remaining fields start at
	 * zero or false.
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

	private byte stroeniya_coor[] = new byte[] { 37, 0, 37, 46, 0, 0, 37, 42, 74,
			0, 38, 35, 112, 0, 19, 50, 0, 42, 22, 23 };

	private byte str_destr_coor[] = new byte[] { 102, 50, 28, 20, 5, 5, 74, 35, 24,
			17, 6, 2, 75, 52, 27, 19, 5, 5, 47, 46, 28, 25, -7, 17, 23, 46, 24,
			22, -1, 1 };

	private byte explosion_coor[] = new byte[] { 0, 0, 8, 9, 4, 4, 8, 0, 21, 19, 11,
			10, 29, 0, 18, 19, 8, 9, 47, 0, 19, 19, 8, 9, 66, 0, 18, 12, 8, 9,
			84, 0, 15, 11, 8, 9 };

	/**
	 * 0x1D is 29.
	 */
	int max_code_tiles = 0x1D;

	/**
	 * 0x32 is 50, the same value as CODE_TREE_DESERT. That is the first of the scenery codes
	 * 50..67 (0x32..0x43) below.
	 */
	static final byte firstUnitCode = 0x32;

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

	/**
	 * From here on the codes are written in decimal. CODE_BOX 70 and CODE_BOCHKA 71 sit between
	 * the scenery codes and the codes starting at 80.
	 */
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
	/**
	 * Derived from CODE_BASE, so changing CODE_BASE moves both of these: they are 97 and 106 now.
	 */
	public static final int CODE_KILLED_TERROR = CODE_BASE + 1;
	public static final int CODE_JEEP = CODE_BASE + 10;

	/**
	 * The range 80..97 takes in the soldier codes 90..95 and CODE_BASE 96. It excludes CODE_BOX,
	 * CODE_BOCHKA and CODE_JEEP (106).
	 */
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

}
