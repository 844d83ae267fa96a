package dalbelio.DStrike;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameMap {
  class UnitInfo {  
    int x;
    int y;
    int len;
    byte col;
    byte row;
    byte width;
    byte height;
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
    byte if_end = 0;
    byte width;
    byte height;
    int fireType;
    byte fireSleep;
    byte countFire;
    int animSleep;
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
    byte _direction;
    byte enable;
    boolean show;
    boolean type;
    byte _currBase;
    MovedUnit(){
    }
  }
  
  short BinLadenIndex = -1;
  Vector mHouse;
  Vector mActiveSoldier;  
  int  x_unitInFire, y_unitInFire;
  boolean if_unit_in_fire = false;
  byte canFire;
  byte SLEEP_FIRE = 3;
  int jeepGunsDirection;
  public int max_right_pos_scr, min_left_pos;
  public int max_bottom_pos_scr, min_top_pos;
  public byte helicSpeed;
  int helicFire;
  int count_scr, xs_scr, ys_scr, xm_scr, ym_scr;
  public byte cruising_altitude;
  public int max_right_pos_map, max_bottom_pos_map;
  public int x_helic, y_helic;

  public int x_minus, y_minus;
  public int needStartMoveInScreen = 0;
  public int mCurrRect;
  int rotorFase = 0;
  /**
   * These are the fixed on-screen helicopter positions for headings 0..7. The jeep level uses only
   * the first four.
   */
  private byte mFixPosInScreenX[] = {64, 25, 28, 17, 64, 109, 100, 100};
  private byte mFixPosInScreenY[] = {100, 100, 64, 28, 28, 21, 64, 100};
  byte[] rotorRect = {0, 0, 28, 24, 15, 12, 28, 0, 26, 22, 13, 11, 54, 0, 26, 22, 13, 11};

  
  byte[] calibr_bullet = {
    0, -10,                                                 13, -6, 
    14, 6,                                                  9,  13, 
    0, 14,                                                  -9, 13, 
    -14, 6,                                                 -13, -6,
  };
  
  int numStartBullets,
    numStartRockets1,
    numStartRockets2,
    mNumBullets,
    mNumRockets1,
    mNumRockets2;
  public int width_cell;
  public int height_cell;
  public int width_screen;
  public int height_screen;
  public byte mCurrGuns;
  byte calibr_fire_guns[] = {    //по какому калибру начинать паление
    -1 , 2-4,  //DIRECTION_N
     8 , 1,    
     0 , 4+1,    
    -2 , 1,
  };
  
  byte calibr_pos_guns_in_jeep[] = {
    -2 , 8+4,    //DIRECTION_N
    -4 , 9+5, 
    -2 , 8+5, 
    -5 , 9+5, 
         
     0 , 0 - (4+1), //DIRECTION_N 1
     0 , 2 - (4+1), 
     1 , 2 - (4+1),
    -2 , 3-(4+1),
         
     7 , 2-(4+1),   //DIRECTION_N 2
     5 , 5-(4+1),     
     7 , 5-(4+1),          
     3 , 6-(4+1),
         
    12 , 5,   //DIRECTION_N 3
    12 , 7,     
    13 , 7,          
    10 , 8,
  };
  
   byte calibr_for_pos_guns[] = {  
    0, 12,
    2, 2,
    7, 7, 
    14, 0, 
  }; 
  
  byte coor_jeep[] = {
     0,  0,  9, 17, 5, 9,
     9,  0, 17, 12, 9, 6,
    26,  0,  9, 18, 5, 9,
     9, 14, 17, 10, 9, 5,
  };    
  
    public Image mImgEngFont_g;
    
    private Image mImgHelicopter;
    private Image mImgRotor;
    private Image mImgShHelicopter;
    private Image mImgShRotor;

    void fire()
    {
      if ( canFire > 0 ){ 
        return;
      }
      // The cooldown restarts before the ammo check, so firing an empty weapon still restarts it.
      canFire = SLEEP_FIRE;
      
      int startX = x_helic, startY = y_helic;
      
      if ( Globals.gCurrLevel != 2 ){
        switch( mCurrGuns ){
          case 1:{
            if ( mNumBullets == 0 ) return;
            mNumBullets--;
            // calibr_bullet holds one (x, y) muzzle offset for each heading 0..7.
            startX += calibr_bullet[ mCurrRect * 2 ];
            startY += calibr_bullet[ mCurrRect * 2 + 1 ];
            numStartBullets++;
          }break;
          
          case 4:{
          if ( mNumRockets1 == 0 ) return;
          mNumRockets1--;
          int dulo = rndFromRange( 2 );
          // calibr_rocket1 has four entries per heading, and dulo picks one of two (x, y) barrel
          // offsets. Both rocket types read this table.
          startX += calibr_rocket1[ mCurrRect * 4 + dulo * 2 ];
          startY += calibr_rocket1[ mCurrRect * 4 + dulo * 2 + 1 ];
          numStartRockets1++;
        }break;
        case 8:{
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
          case 1:{
            if ( mNumBullets == 0 ) return;
            mNumBullets--;
            numStartBullets++;
          }break;
          
          case 4:{
          if ( mNumRockets1 == 0 ) return;
          mNumRockets1--;
          numStartRockets1++;
        }break;
        case 8:{
          if ( mNumRockets2 == 0 ) return;
          mNumRockets2--;
          numStartRockets2++;
        }break;
        }
        scanMap();
        
        int sm_g;
        if ( if_unit_in_fire ){
          // If scanMap found a target, the gun turns toward it. Otherwise it points the same way
          // as the jeep.
          jeepGunsDirection = getPosHelic( x_helic, y_helic, 4, x_unitInFire, y_unitInFire, 0 );
        }else {
          jeepGunsDirection = mCurrRect;
        }
        helicFire = 7;
        sm_g = jeepGunsDirection;
        int s_g;
        // calibr_pos_guns_in_jeep holds four gun directions for each of four jeep directions, as
        // (x, y) pairs. Example: jeep direction 1 with gun direction 2 gives s_g 6, which selects
        // entries 12 and 13, the pair (1, -3).
        s_g = mCurrRect*4 + sm_g;
        sm_g *= 4;
        int xxx = calibr_pos_guns_in_jeep[ s_g*2 ];
        int yyy = calibr_pos_guns_in_jeep[ s_g*2+1 ];
        xxx += calibr_fire_guns[ jeepGunsDirection * 2 ];
        yyy += calibr_fire_guns[ jeepGunsDirection * 2 + 1 ];
        int sm_j = mCurrRect * 6;
        int xx = calibr_for_pos_guns[ mCurrRect * 2 ];
        int yy = calibr_for_pos_guns[ mCurrRect * 2 + 1 ];
        // Subtracts the anchor of the current jeep frame in coor_jeep, which has six entries per
        // frame with the anchor at +4 and +5.
        xx = x_helic - coor_jeep[ sm_j+4 ] + xxx;
        yy = y_helic - coor_jeep[ sm_j+5 ] + yyy;
        startNewBullets( xx, yy, 10 ); 
      }
    }
    
    boolean testCheckPoint()
    {
      return pointInRect( 189, 175, 209, 213, x_helic, y_helic );
    }
    
    void enableUnit( byte type ){
      // Enables every house of the given type, and does nothing if none match.
      for(int i = 0; i < mHouse.size(); i++) {
        UnitInfo uu = (UnitInfo)mHouse.elementAt(i);
        if ( uu.type == type ){ 
          uu.enable = true;
        }
      }
    }

    public void  rotLeft(){
      if ( Globals.gCurrLevel != 2 ){
          // mCurrRect indexes per-heading tables, so it wraps within 0..7 for the helicopter and
          // within 0..3 on jeep level 2.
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
    
    public void drawHelic( Graphics g ) 
    {      

      // The frame tables use six bytes per frame: source x, source y, width, height, then the
      // anchor offset in x and y. The clip cuts out the frame's rectangle, and the image is
      // shifted back by its source position so only that frame shows.
      int sm = mCurrRect * 6;
      // rotorRect holds three frames, so rotorFase must stay in 0..2.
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
        // In the mirrored case the clip starts width minus anchor plus one to the left, because
        // the anchor now lies on the flipped side.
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
      
      g.setClip( xx - rotorRect[smR+4],          
                 yy - rotorRect[smR+5],       
                 rotorRect[smR+2],
                 rotorRect[smR+3] );
      g.drawImage( mImgRotor, 
                   xx - rotorRect[smR] - rotorRect[smR+4],
                   yy - rotorRect[smR+1] - rotorRect[smR+5],
                   Graphics.TOP | Graphics.LEFT );
     // Restores the full-screen clip so later drawing is not confined to the rotor rectangle.
     g.setClip( 0, 0, width_screen, height_screen );
   }
   
    public void drawShadowRotor( Graphics g ) 
    {
      int smR = rotorFase * 6;
      int smX = 0;
      
      
      // The shadow is the same rotor frame drawn cruising_altitude pixels lower.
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
    
    protected void moveHelic() {
      int step = 0;
      // These are the pixels moved per tick for each speed. Speeds outside -2..3 move nothing. A
      // negative speed moves backwards along the heading at the same rate as its positive
      // counterpart.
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
          // Heading 0 is up, with y decreasing, and each step turns 45 degrees clockwise. On the
          // jeep level there are four headings, 90 degrees apart.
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
      
      // Clamps the position to one pixel inside the map limits.
      if ( x_helic < min_left_pos ) x_helic = min_left_pos + 1;
      if ( x_helic >= max_right_pos_map ) x_helic = max_right_pos_map - 1;
      if ( y_helic < min_top_pos ) y_helic = min_top_pos + 1;
      if ( y_helic > max_bottom_pos_map ) y_helic = max_bottom_pos_map - 1;
    }
    
    protected void moveInScreen(){
      
      // & binds tighter than |, so this reads as (x in the right scroll band) or (y between the
      // top limit and the bottom scroll limit). Both sides are always evaluated.
      if (  (x_helic > max_right_pos_scr)&(x_helic < max_right_pos_map) |
            (y_helic > min_top_pos)&(y_helic < max_bottom_pos_scr) ){
        if ( (x_minus == mFixPosInScreenX[ mCurrRect ]) & (y_minus == mFixPosInScreenY[ mCurrRect ]) ) return;
        // Two steps per call, so the on-screen position slides toward the fixed spot for the
        // current heading at up to two pixels a frame.
        calcNextCoorHelicInScreen( mFixPosInScreenX[ mCurrRect ], mFixPosInScreenY[ mCurrRect ] );
        calcNextCoorHelicInScreen( mFixPosInScreenX[ mCurrRect ], mFixPosInScreenY[ mCurrRect ] );
      }else{
        // Outside those bands, a new slide toward the fixed spot is requested.
        needStartMoveInScreen = 1;
      }
    }
    
    void testStartMoveInScreen(){
      if  ( (x_minus != mFixPosInScreenX[ mCurrRect ]) | 
            (y_minus != mFixPosInScreenY[ mCurrRect ]) ){
        needStartMoveInScreen = 1;
      }  
    }
    
    public void startMoveInScreen(){      
      // Prepares a new slide only when the on-screen position is away from the fixed spot for the
      // current heading, and then clears the request.
      if ( x_minus != mFixPosInScreenX[ mCurrRect ] | 
           y_minus != mFixPosInScreenY[ mCurrRect ] ){
        setValueScreenCoorHelic( mFixPosInScreenX[ mCurrRect ], mFixPosInScreenY[ mCurrRect ] );
        needStartMoveInScreen = 0;
      }
    }
    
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
      // The error term starts at minus half the longer axis, so the shorter axis steps near the
      // midpoint. Example: from (64,100) to (100,64) both deltas are 36 and count starts at -18.
      // Each step adds 36, which moves y and gives 18; that also moves x and drops the term back
      // to -18, so the path is diagonal.
      if ( xs_scr > ys_scr ) count_scr = -( xs_scr / 2);
      else count_scr = -( ys_scr / 2);
    } 
    
    // one line-drawing step of the on-screen position toward (x2, y2)
    void calcNextCoorHelicInScreen( int x2, int y2 ){                
      // Uses xs_scr, ys_scr, xm_scr, ym_scr and count_scr as set by setValueScreenCoorHelic for
      // this same target. Each call moves at most one pixel on each axis.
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
    
    public void drawString( Graphics g, byte[] str, int x, int y){
      int xPos = x;
      for(int i = 0; i < str.length; i++ ){
        // Each byte is a glyph index into a strip of 6-pixel cells. The strip is shifted left so
        // that only that cell shows through the 6x6 clip. Example: glyph 3 at xPos 10 draws the
        // image at -8, exposing its columns 18 to 23. Byte 13 only advances the pen. The clip is
        // left set to the last glyph.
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
    
    void createBinLaden(){
      MovedUnit sol = new MovedUnit();
      
      // Placed at cell column 56, row 7, in map pixels, with the target equal to the start.
      sol.x1 =  sol.x2 = sol.x_bullet = 56 * width_cell;
      sol.y1 =  sol.y2 = sol.y_bullet  = 7 * height_cell;
      
      sol.unitType = 1;
      sol.life = 100;
      sol.len = 1000;
      sol.showLife = 0;
      mActiveSoldier.addElement( sol );
      
      // This index stays correct only while no earlier element is removed from mActiveSoldier. The
      // value -1 means the unit has not been created.
      BinLadenIndex = (short)(mActiveSoldier.size() - 1 );
    }
    
 
}
