package dalbelio.DStrike;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the loaded level (tiles, houses, soldiers, pickups, effects) and draws it with the camera
 * following x_helic/y_helic. Cells are width_cell x height_cell pixels.
 */
public class GameMap {
    Vector mRocketExplosion;
    Vector mCannonExplosion;
    Vector mFire;
    
    /**
     * One entry per cell at index row*map_width_in_cell + col. A cell's tile codes are ORed
     * together while loading, so the value is their bitwise union.
     */
    byte [] mapTiles;
    /**
     * Per-cell index into mapAnyObjInfo. 0 means no object because indexes start at 1. Only the
     * last object read for a cell is kept.
     */
    short [] mapAnyObj;
    int numAnyObj;
    /**
     * Packed as type | y_offset<<7 | x_offset<<12. For example, type 100 at offsets x 3, y 5 gives
     * 100 | 640 | 12288 = 13028.
     */
    int [] mapAnyObjInfo;

    Vector mHouse;    
    Vector mStaticSoldier;
    Vector mKillHouse;
    Vector mAmmoAndFuel;
    Vector mActiveSoldier; 
    Vector mBulletCoor;
    Vector _mKillBullets;
    Vector mJeepsPatrul;
    Vector mGenSoldier;  
      
    
    public byte mHelicDeadAnim = 0;
    public byte mHelicDeadOneFrame = 5;  
    private byte _killSleep = 0;                //анимация взрывов только когда вертолет падает
    byte mDrawMode;
    
    public int min_left_pos;
    public int max_right_pos_scr;    
    public int min_top_pos;
    public int max_bottom_pos_scr;    
   
    public byte helicSpeed;
    int helicLife;
    int helicFuel;    
    
    public byte cruising_altitude;
    public int max_width_helic;
    public int max_height_helic;      
         
    public int max_right_pos_map;
    public int max_bottom_pos_map; 
    
    public int x_helic; // Положение Хеликоптера на карте (в пикселах)
    public int y_helic;
            
    public int x_minus; // минимальное положение вертолета (смещение надета)
    public int y_minus; 
     
    public int mCurrRect;   
    
    int currentMission = 1;
    
    int mNumBullets;
    int mNumRockets1;
    int mNumRockets2;
    

    public class MovedUnit {
        byte col;
        byte row;
        int x1;
	int y1;
	int x2;
	int y2;
        byte direction;
        int count;
        int xs;
	int ys;
	int xm;
        int ym;  
        int x_bullet;
        int y_bullet;
        byte if_end=0;
        byte width;
        byte height;
        
        int fireType;
        byte fireSleep;
        byte countFire;
        int  animSleep;  
        byte speed = 1;
        byte _speed;
        byte sleep;   
        int len;
        int _len;
        byte countLen;
        byte life;
        byte unitType;
        byte inHouse;
        byte animKadr;
        byte curBase;
        byte showLife = 10;
        byte timeToChBase;
        byte _direction; //предыдущее направление (опторимизация)
        byte enable;
        boolean show;
        boolean type;
        byte _currBase;

        MovedUnit() {}
    }       
    
    /**
     * Ammo and fuel pickups. Type is the map record code, 70 or 71.
     */
    class Unit {
        int x = 0;
	int y = 0;              
        int num = 0;
        byte Type = 0;
        byte sleep;            
    }
    
    /**
     * Houses (mHouse) and static soldiers (mStaticSoldier) read from the map.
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
    }
    
    
    int mapSize;   
  
  
    public int width_cell; // Ширина одной клетки (в пикселах)
    public int height_cell;
    public int map_width_in_cell;
    public int map_height_in_cell;
        
    public int width_screen_cell;
    public int height_screen_cell;
    public int width_screen;  // Ширина одного экрана в пикселах
    public int height_screen; //-"-
    
    private int cur_c_x=0, cur_c_y=0;
    public int cur_top_cell; //клетка карты, которая должна отображаться в верхних левых координатах экрана
    public int cur_left_cell; // -"-
    private int mCurrLeftPxl;
    private int mCurrTopPxl;    
    private Random rand;
    
    public int max_left_cell; 
    public int max_bottom_cell;  
    
    int x_sdv;
    int y_sdv;    
    
    int _widthSoldier;    
    int _heightSoldier;    
    
    int x_agent = 220;
    int y_agent =157;   
    public byte mCurrGuns;
    
    // Sprite rectangles of the buildings, four items per entry:
    // offset x, offset y, width, height.
    private byte [] stroeniya_coor = {
                                        37,0,37,46,0,0,          
                                        37,42,74,0,38,35,					
                                        112,0,19,50,0,42,
                                        22,23
    };
    int max_code_tiles = 29;

   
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
    
    
    private Image  mImgHelicopter;    
    private Image  mImgRotor;    
    private Image  mImgShHelicopter;      
    private Image  mImgShRotor;      
  
    byte [] coor_desert = {0,0,16,23, 16,0,16,23, 32,0,15,23, 47,0,15,23, 63,47,6,9, 49,37,8,12, 34,38,14,13,
                           20,38,14,14, 0,23,44,14, 54,23,7,10, 43,51,7,8, 62,36,7,10, 0,0,0,0, 55,33,3,4,
                           44,23,9,8, 62,0,6,16, 62,16,4,19, 0,37,19,18, 0,0,0,0, 0,0,0,0, 50,49,8,11, 59,48,4,9};
    private byte [] coor_terror = {0,12,5,12, 0,24,5,12, 0,36,5,12, 5,12,8,11, 5,23,9,11, 5,34,9,11,
                                   13,12,5,12, 14,24,5,12, 14,36,5,12, 18,12,8,11, 19,23,9,11, 19,34,9,11};
    byte [] correctBinLaden = {0,7,10,8, 9,11,18,7, 11,26,9,12};
    byte [] correctTerrorCoor = {0,0,0,-1,-1,-1,0,-1,0,-1,0,-1,-2,-1,-1,-1,
                                 0,0,0,-1,0,-1,0,-1,0,-1,0,-1,-2,-1,-1,-1,
                                 0,0,0,-1,1,-1,0,-1,0,-1,0,-1,-2,-1,-1,-1};
    byte [] coor_kill_terror = {0,34,10,14,-4,0, 10,34,14,6,-3,3, 10,40,16,6,-3,3};

    
    public GameMap(int w, int h) {
        width_screen = w;
        height_screen = h;
        
        width_cell = 10;
        height_cell = 10;
     
        cur_top_cell = 0;
        cur_left_cell = 0;
        
       
        
        // 13 cells of 10 px make a 130 px view. loadMapFile subtracts this 130 from the map size
        // in pixels for max_right_pos_map and max_bottom_pos_map.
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
    
    public void draw(Graphics g) {
        
        // Mode 1 is normal play. Mode 3 is the crash sequence. On level 2 the player is the jeep,
        // so no helicopter or shadows are drawn.
        switch (mDrawMode) {
            case 1:                
                drawMap(g);
                  if (Globals.gCurrLevel != 2) {
                      // Shadows are drawn before the helicopter so the helicopter ends up on top.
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
             case 3:
                 drawMap(g);
                 if (Globals.gCurrLevel != 2) {
                    drawKilledHelic();
                    drawShadow(g);
                    drawShadowRotor(g);
                    drawHelic(g);                    
                 } else {
                       drawJeepGG(g);
                       // On level 2 the altitude is forced to 0, so the crash explosions below
                       // start at once.
                       cruising_altitude = 0;
                 }
                if (cruising_altitude == 0) {
                     _killSleep++;
                     mHelicDeadAnim++;
                    // Adds an explosion every mHelicDeadOneFrame frames near the helicopter.
                    // mHelicDeadAnim is a byte and wraps from 127 to -128. The test still fires on
                    // negative multiples of 5, so the spacing shifts only at the wrap.
                    if (mHelicDeadAnim % mHelicDeadOneFrame == 0) {
                        addRocketExplosion((x_helic+rndFromRange(20)-20), (y_helic+rndFromRange(20)-20), (byte)8); 
                    }                    
                 }
                 drawAnyFire(g);
                break;
            } 
    }
    
    private void drawStatusBar(Graphics g) {    
        g.drawImage(mImgStatusBar, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        g.setColor(80,199,39);
        
        // Bars are 18 px at a value of 100. A life of 99 gives 99*18/100 = 17 px.
        g.fillRect(28,2,helicLife*18/100,5);
        g.fillRect(70,2,helicFuel*18/100,5);
        
        Integer tmp = new Integer(0);
        byte [] s = new byte[5];
        // s[0] is the weapon glyph and s[1] is glyph 13. If mCurrGuns is not 1, 4 or 8, s[0] stays
        // 0 and the count shown is 0.
        switch (mCurrGuns) {
            case 1: s[0]=10;tmp = new Integer(mNumBullets);break;
            case 4: s[0]=11;tmp = new Integer(mNumRockets1);break;
            case 8: s[0]=12;tmp = new Integer(mNumRockets2);break;
        }
        s[1]=13;
        String str = tmp.toString();
        byte j = 0;
        // Writes the digits right-aligned into s[2..4]. Subtracting 48 turns '0'..'9' into 0..9.
        // Only counts of up to three digits stay within those slots.
        for (int i=str.length()-1; i >= 0;i-- ) {
            s[4-j] = (byte)(str.charAt(i) - 48);
            j++;
        }
        // Zero-pads the unused leading slots, so 7 becomes s = {g,13,0,0,7}.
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
    
    private void drawAgent(Graphics g) {
        int xx, yy;
        int col = x_agent / width_cell;
        int row = y_agent / height_cell;
        // Skips the agent when its cell is outside the visible cells, with one extra cell on the
        // left and top.
        if (col < cur_left_cell-1 | col > cur_left_cell+width_screen_cell) return;
        if (row < cur_top_cell-1 | row > cur_top_cell+height_screen_cell) return;
        xx = x_agent - mCurrLeftPxl;
        yy = y_agent - mCurrTopPxl;   
        // Entries in coor_terror are 4 bytes: source x, source y, width, height. Offset 24 selects
        // the seventh entry.
        int sm = 8*3;
        // The clip limits drawing to one frame, and the whole sheet is shifted so that frame lands
        // at xx,yy.
        g.setClip(xx, yy, coor_terror[sm+2], coor_terror[sm+3]);
        g.drawImage(mImgTerrorists, xx - coor_terror[sm],
                    yy - coor_terror[sm+1], 
                    Graphics.TOP | Graphics.LEFT);      
        
    }
    
    private void drawAnyFire(Graphics g) {
        drawFire(g);  
        drawBullets(g); 
        drawCannonExplosion(g);
        drawRocketExplosion(g);         
    } 
    
    public void drawMap(Graphics g) {
      // The camera must be computed first, because every draw call below uses
      // mCurrLeftPxl/mCurrTopPxl. The calls after it are in back-to-front layer order.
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
    
    public void init() {
        
        // Returns at once on later calls, so the containers and rand are created only once and are
        // not cleared here.
        if (mCannonExplosion!=null) return;
        
        mStaticSoldier = new Vector();
        mHouse = new Vector();
        mCannonExplosion=new Vector();
        // 256 slots match the cap of 255 in loadMapFile, with slot 0 unused.
        mapAnyObjInfo = new int[256];
        numAnyObj = 0;
        mRocketExplosion = new Vector();
        mFire = new Vector();
        mBulletCoor = new Vector();
        _mKillBullets = new Vector();
        mJeepsPatrul = new Vector();
        mActiveSoldier = new Vector();
        rand = new Random();        
        mCurrGuns = 1;
        mAmmoAndFuel = new Vector();
        mGenSoldier = new Vector();
        mKillHouse = new Vector();
        
        _widthSoldier = 7;        
        _heightSoldier = 11;        
    }
    
    public void loadMap(int levelNum) {
        try {
            // The resource name is the level number, so level 3 reads "/3". A missing file is only
            // logged, and the previous map stays.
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
    
    public void loadMapFile(InputStream is)
    {
        int c = 0;
        int i=0, j=0; int l=0;
        byte [] buf = new byte[5];
        // Header is 3 bytes: byte 1 is the width in cells and byte 2 is the height. Byte 0 is read
        // but not used.
        clearVectors();
        try {
            is.read( buf, 0, 3 );
            map_width_in_cell = (int) buf[1];
            map_height_in_cell = (int) buf[2]; 
        } catch (IOException ex) {
            System.out.println(ex.toString());
            return;
        }
        
        this.max_left_cell = this.map_width_in_cell-this.width_screen_cell-2;
        this.max_bottom_cell = this.map_height_in_cell-this.height_screen_cell-2;
              
        this.mapSize =  this.map_height_in_cell*this.map_width_in_cell; 
                
        // Map size in pixels minus the 130 px view. A 60-cell-wide map gives 470.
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
                        if (c < 1 || buf[0] == (byte) 0x7f) {
                            break;
                        } else if (buf[0] <= max_code_tiles) {                       
                            this.mapTiles[i*this.map_width_in_cell + j]|=buf[0];
                        } else {
                            // The offsets are in pixels relative to the cell's top-left corner.
                            is.read( buf, 1, 2 );
                            unitType = buf[0];
                            x_offset = buf[1];
                            y_offset = buf[2];  
                            unitInfo=0;
                            switch (unitType) {
                                case 80:
                                case 81:
                                case 82:
                                case 83:
                                case 84:
                                case 90:
                                case 94:
                                case 95:
                                case 96:
                                case 106:
                                    UnitInfo uu = new UnitInfo();
                                    uu.len = 10000;
                                    uu.sleep_fire = 1;
                                    uu.x = j*width_cell + x_offset;
                                    uu.y = i*height_cell + y_offset;
                                    uu.col = (byte)j;
                                    uu.row = (byte)i;                                    
                                    // Types 94, 95, 96 and 106 start disabled. 95 and 94 are then
                                    // stored as 84 and 81.
                                    if (unitType == 96 | unitType == 106 | unitType == 95 | unitType == 94) uu.enable = false; else uu.enable = true;
                                    uu.show = true;
                                    if (unitType == 95) unitType = 84;
                                    if (unitType == 94) {
                                        unitType = 81;
                                        uu.life = 8;
                                    }
                                    uu.type = unitType;
                                    // Width and height come from stroeniya_coor at (type-80)*4.
                                    // Type 84 reads bytes 18 and 19. Other types keep a size of 0.
                                    if (unitType == 80 | unitType == 81 | unitType == 82 | unitType == 84 | unitType == 83) {
                                        uu.width =  stroeniya_coor[(unitType-80)*4 + 2];
                                        uu.height =  stroeniya_coor[(unitType-80)*4 + 3];
                                        uu.life = 8;
                                    }
                                    // Type 90 goes to mStaticSoldier instead of mHouse.
                                    if (unitType == 90) {
                                        uu.sleep_fire = 0;
                                        uu.pos = 2;  //pos - номер спрайта
                                        uu.life = 4;
                                        mStaticSoldier.addElement(uu);
                                        break;
                                    }
                                    mHouse.addElement(uu);
                                break;
                                case 70: 
                                case 71: 
                                    xx = j*width_cell + x_offset;
                                    yy = i*height_cell + y_offset;                                    
                                    Unit gruz = new Unit();
                                    gruz.x = xx;
                                    gruz.y = yy;
                                    gruz.Type = unitType;
                                    mAmmoAndFuel.addElement(gruz);
                                break;
                                case 92:
                                case 93:
                                    MovedUnit sol = new MovedUnit();
                                    xx = j*width_cell + x_offset;
                                    yy = i*height_cell + y_offset;                                                                        
                                    sol.x2 = xx;
                                    sol.x1 = xx;
                                    sol.x_bullet = xx;
                                    sol.y2 = yy;
                                    sol.y1 = yy;
                                    sol.y_bullet = yy;
                                    // Code 92 becomes unitType 1, and code 93 becomes unitType 0.
                                    if (unitType == 92) sol.unitType = 1; else sol.unitType = 0;
                                    sol.life = 3;
                                    sol.len = 1000;
                                    sol.showLife = 0;
                                    mActiveSoldier.addElement(sol);
                                break;
                                default:
                                    unitInfo |= unitType;
                                    unitInfo |= (x_offset<<12);
                                    unitInfo |= (y_offset<<7);        
                                    this.numAnyObj++;
                                    // After 255 objects the count stops growing, so every further
                                    // object overwrites slot 255.
                                    if (this.numAnyObj > 255)
                                        this.numAnyObj--;
                                    mapAnyObjInfo[this.numAnyObj] = unitInfo;          
                                    this.mapAnyObj[i*this.map_width_in_cell + j] = (short)(this.numAnyObj);
                                break;
                            } 
                        }
                    }
                } catch (IOException ex) {
                    // A read error stops loading, and the remaining cells keep tile 0 with no
                    // object.
                    return;}
            }
        }
    }
    
    public void loadPics(int step)
    {            
       // Images load in four steps. A step outside 1..4 loads nothing.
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
    
    public void loadHelicPics() {
        // Old references are dropped before the new images are created.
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
    
    
    public void calcCoorCamera() {
        // View origin in map pixels: the helicopter position minus x_minus/y_minus.
        int x_pix = x_helic - x_minus;
        int y_pix = y_helic - y_minus;
        
        x_sdv = x_pix % width_cell;
        y_sdv = y_pix % height_cell;
        
        cur_left_cell = x_pix / width_cell;    
        cur_top_cell = y_pix / height_cell; 
        
        // In Java, (a/b)*b + a%b == a, so mCurrLeftPxl always equals x_pix. For example, 123 gives
        // cell 12 and remainder 3.
        mCurrLeftPxl = cur_left_cell * width_cell + x_sdv;
        mCurrTopPxl = cur_top_cell *height_cell + y_sdv;
        
    }
}
