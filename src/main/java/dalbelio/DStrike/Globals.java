/*
 * Holds the game's shared state as static fields: the current level, menu and help-screen layout
 * numbers, statistics and help strings, name-entry and score arrays, and a digit-key character
 * table. Every field except numUnits is static, so the whole program shares one copy. loadImg
 * builds an Image from a resource path and gives null on failure. rndFromRange draws from a single
 * Random that it creates on first use. A static block fills gParamsArray when the class is
 * initialized.
 */
package dalbelio.DStrike;

import java.util.Random;

import javax.microedition.lcdui.Image;

public class Globals {

	// Current game level
    public static byte gCurrLevel = 1;

	// Text menu start position
    static byte  gMenuX = 35;
    static byte  gMenuY = 107;
    static byte  gMenuW = 60;
    static byte  gMenuH  = 9;
    static byte  gMenuFlashInTicks = 32;
    /**
     * This value sizes gMenuItems when the class is initialized, so changing it afterwards does
     * not resize that array.
     */
    static byte  gMenuItemsMax = 6;
    /**
     * Menu item strings
     */
    static String[] gMenuItems = new String[ gMenuItemsMax ];

	// Help text position
    static byte  gHelpX = 3;
    static short gHelpY = 3;
    static short gHelpW = 154;
    static byte  gHelpBorder = 2;
    static byte  gHelpTitleY = 34;
    static short gHelpNewlookStep1_H = 159;
    static byte  gHelpNewlookStep1_Offset = 100;
    static byte  gHelpNewlookStep2_X = 100;
    static byte  gHelpNewlookStep2_W = 51;
    static byte  gHelpNewlookStep2_Offset = 52;
    static byte  gHelpNewlookStep3_X = 103;
    static short gHelpNewlookStep3_SY = 180;
    static short gHelpNewlookStep3_BY = 200;
    static byte  gHelpNewlookStep3_W = 5;
    static byte  gHelpNewlookStep3_H = 20;
    static byte  gHelpNewlookStep3_Offset = 72;
    static byte  gHelpNewlookStep4_X = 121;
    static byte  gHelpNewlookRectMax = 10;
    static short[] gHelpLightX = new short[]{ 18, 36, 54, 72, 91, 110, 128, 147 };
    /**
     * Matches the eight entries in gHelpLightX.
     */
    static byte  gHelpLightMax = 8;
    static byte  gHelpLightW = 13;
    static byte  gHelpLightH = 4;
    static byte  gHelpLightY = 2;


	// Help text colors
    static int[] gHelpNewlookBgColor = new int[] { 230, 218, 0 };


	// Help, statistics and about texts
    static String gHelpMainText = null;
    static String gStatItemsText = " |Состояние миссии:|  этап 1|  этап 2|  этап 3|уничтожено:|  террористов|  джипов|  строений|вертолет:|  броня|  топливо|оружие:|  пулемет|  ракеты|  хелфайры";
    /**
     * Split on '|', this has the same 16 fields as gStatItemsText, plus a trailing empty one.
     * Blank fields sit at the heading positions, and " -" fields sit at the sub-item positions.
     */
    static String statisticSeparators = "  |  | -| -| -|  | -| -| -|  | -| -|| -| -| -|";
    static String gAboutText = null;


	// Static game parameters
    static int gParamsArray[] = new int[ 15 ];

    static {
        // Each slot starts out holding its own index, so gParamsArray runs 0 to 14.
        for ( int i = 0; i < 15; i++ ) {
            gParamsArray[ i ] = i;
        }
    }


	// Text drawn on the loading screen
    static String gLoadingText = "";

    static int toolTipIndex = 0;

    public static final int MAX_USER = 9;
    public static String gDefaultName = "аноним";
    public static boolean gIsMusic = true;
    public static final int GALIGN = 20;

	/**
	 * Stays null until rndFromRange first needs it.
	 */
	protected static Random gRnd = null; /// Instance of a random generator.

    public int numUnits;

	// Cheat code for skipping to the next level
    static byte[] gCheatNextLevel = new byte[]{ '1', '0', '1' };


	// Number of images
    static int nImages = 3;

    static boolean inputName = false;
    static String userNames[] = new String[8];
    static int scoreValues[] = new int[8];

    /**
     * Entry i holds the characters for digit key i and ends with that digit. Key 0 holds only "0",
     * and key 1 holds a space before "1".
     */
    public static final String[] keys = new String[]{
        "0",      // 0
        " 1",     // 1
        "абвг2",  // 2
        "дежз3",  // 3
        "ийкл4",  // 4
        "мноп5",  // 5
        "рсту6",  // 6
        "фхцч7",  // 7
        "шщъы8",  // 8
        "ьэюя9"   // 9
    };
    
    public static final long inputDelay = 1250;                  // Input delay

    public static final int gNameLength = 6;                   // Character length of name

    public static final int cursorColor = 0x000000;            // 커서의 색상 (Color of cursor)

    public static final int cursorHeight = 10;                 // 커서의 높이 (Height of the cursor)



    static String gMapHelpText = "";
    static String gMapHelpMain = " Нажми левый софткей или кнопку * чтобы выйти в меню| правый софткей или кнопку # чтобы вернуться в игру.||";
    static String[] gMapHelpLevel = new String[4];
    public static int CurrentMessage = 0;
    public static String[] ToolTipMessages = null;
    public static String gTooltip[] = new String[9];
    public static int currentTextHeight = -1;
    public static int currentTextWindowHeight = -1;

    /**
     * Arc cosine lookup table, in degrees
     */
    public static byte[] ArcCosTable = new byte[]{ 89, 88, 88, 87, 87, 86, 86, 85,
        84, 84, 83, 83, 82, 81, 81, 80, 80,
        79, 79, 78, 77, 77, 76, 76, 75, 74,
        74, 73, 73, 72, 71, 71, 70, 70, 69,
        68, 68, 67, 67, 66, 65, 65, 64, 63,
        63, 62, 61, 61, 60, 60, 59, 58, 58,
        57, 56, 55, 55, 54, 53, 53, 52, 51,
        50, 50, 49, 48, 47, 47, 46, 45, 44,
        43, 43, 42, 41, 40, 39, 38, 37, 36,
        35, 34, 33, 32, 31, 30, 29, 28, 27,
        25, 24, 23, 21, 19, 18, 16, 14, 11,
        8, 4};

    /**
     * Any exception from createImage is printed and swallowed, so callers must handle a null
     * result.
     */
    public static Image loadImg( String path ) {
        Image tmp = null;
        try {
            tmp = Image.createImage(path);
        } catch (Exception e ) {
            System.out.println( e.getMessage() );
        }
        // The collection request runs whether or not the load succeeded.
        Runtime.getRuntime().gc();
        return tmp;
    }

    /**
     * Return random number in interval [0 .. range - 1]
     * @param range
     * @return int
     */
    public static int rndFromRange( int range ) {
        // The generator is created lazily and then reused by every later call.
        if ( gRnd == null ) {
            gRnd = new Random();
        }
        // Clearing the sign bit makes the dividend non-negative, so the remainder lands in 0 to
        // range-1. For example, nextInt -5 becomes 2147483643, and 2147483643 % 10 gives 3. A
        // range of 0 throws ArithmeticException.
        return ( gRnd.nextInt() & 0x7fffffff ) % range;
    }



} // Globals
