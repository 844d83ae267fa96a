/*
 * Holds game-wide mutable state in static fields, such as the current level, menu layout, text
 * blocks, the music flag and lookup tables, plus two helpers for loading images and drawing
 * bounded random numbers. RecordStorage reads and writes currentLevel and musicOn, and uses
 * anonymousName to fill an empty score table, so these fields also carry the values kept between
 * runs.
 */
package dalbelio.DStrike;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameUtil {
    public static byte currentLevel = 1;
    static byte menuX = 35;
    static byte menuY = 120;
    static byte menuWidth = 60;
    static byte menuHeight = 9;
    static byte menuFlashTicks = 32;
    static byte menuItemCount = 6;
    /**
     * Sized from menuItemCount once, when the class initializes; changing menuItemCount later does
     * not resize this array.
     */
    static String[] menuItems = new String[menuItemCount];
    static byte textX = 3;
    static short textY = 3;
    static int[] backdropColor;
    static String helpText;
    static String missionStatusText;
    static String statsFormat;
    static String aboutText;
    static int[] statValues;
    public static String anonymousName;
    public static boolean musicOn;
    protected static Random random;
    static byte[] cheatNextLevel;
    public static final String[] keyLetters;
    static String[] levelStories;
    public static int tooltipIndex;
    public static String[] gameOverText;
    public static String[] tooltips;
    public static byte[] arcCosTable;


    static {
        backdropColor = new int[]{230, 218, 0};
        missionStatusText = " |Состояние миссии:|  этап 1|  этап 2|  этап 3|уничтожено:|  террористов|  джипов|  строений|вертолет:|  броня|  топливо|оружие:|  пулемет|  ракеты|  хелфайры";
        statsFormat = "  |  | -| -| -|  | -| -| -|  | -| -|| -| -| -|";
        aboutText = null;
        statValues = new int[15];
        // Each slot starts equal to its own index, 0 through 14.
        for (int i = 0; i < 15; i++) {
            statValues[i] = i;
        }
        anonymousName = "аноним";
        musicOn = true;
        random = null;
        cheatNextLevel = new byte[]{'1', '0', '1'};
        // Entry i ends with the digit i, preceded by any letters listed for that key.
        keyLetters = new String[]{"0", " 1", "абвг2", "дежз3", "ийкл4", "мноп5", "рсту6", "фхцч7", "шщъы8", "ьэюя9"};
        levelStories = new String[4];
        tooltipIndex = 0;
        tooltips = new String[9];
        arcCosTable = new byte[]{89, 88, 88, 87, 87, 86, 86, 85, 84, 84, 83, 83, 82, 81, 81, 80, 80, 79, 79, 78, 77, 77, 76, 76, 75, 74, 74, 73, 73, 72, 71, 71, 70, 70, 69, 68, 68, 67, 67, 66, 65, 65, 64, 63, 63, 62, 61, 61, 60, 60, 59, 58, 58, 57, 56, 55, 55, 54, 53, 53, 52, 51, 50, 50, 49, 48, 47, 47, 46, 45, 44, 43, 43, 42, 41, 40, 39, 38, 37, 36, 35, 34, 33, 32, 31, 30, 29, 28, 27, 25, 24, 23, 21, 19, 18, 16, 14, 11, 8, 4};
    }

    /**
     * Returns null when createImage throws an Exception, after printing its message; garbage
     * collection is requested both on success and after that caught failure.
     */
    public static Image loadImage(String str) {
        Image createImage = null;
        try {
            createImage = Image.createImage(str);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        Runtime.getRuntime().gc();
        return createImage;
    }

    public static int randomInt(int i) {
        if (random == null) {
            random = new Random();
        }
        // Clearing the sign bit keeps the dividend non-negative, so a positive i gives 0 to i-1.
        // For example, nextInt() of -5 becomes 2147483643, and with i = 10 the result is 3. An i
        // of 0 throws ArithmeticException.
        return (random.nextInt() & 0x7fffffff) % i;
    }
}
