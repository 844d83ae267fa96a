package dalbelio.DStrike;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMap
{
     
	public int height_cell;		// высота ячейки
    public int width_cell;		// ширина ячейки

    public int width_screen;	// ширина экрана
    public int height_screen;	// высота экрана   

    // Вертолет
    private static final int szHelic = 6;		

    int x_sdv,y_sdv;

    private Random rand;

    boolean if_unit_in_fire = false;

    Vector mHouse = null;	// Дома на карте
	Vector mAmmoAndFuel = null;
	
    
    Vector mJeepsPatrul;
    
    Vector mBulletCoor;
    Vector _mKillBullets;
    
    int inxUnitInFire; 
    int x_unitInFire; 
    int y_unitInFire; 


    class Unit {
    	int x ;
		int y;
		
		int num = 0;
		
		byte Type;				
		byte sleep;
		
		Unit(){ y=0; x=0; Type=0; };
    }
    
    // Информация по зданиям на карте
    class UnitInfo {    	
    	int len; 	// длина траектории
		int x;		// координаты в пикселях
		int y;
		byte width;		// размер здания
		byte height;
		byte life = 0;	// прочность
		
		int stepDest;	// номер ячейки в массиве, который кодирует траекторию
		 
		byte pos;		// номер анимационного кадра
		
		byte col; // Координаты в ячейках
		byte row; // 
		
		byte anim_kadr; // Кадр анимации 
		byte sleep_takt; // Скорость анимации		
		byte sleep_fire = 0; // задержка между выстелом

		byte if_anim = 0; 
	
		byte showLife;
		
		byte type;
		
		byte countFire;
		
		boolean enable;
		boolean show;
		
    };
    
    public  class GunsUnit {
        
    	int x1;
    	int y1;
    	int x2;
    	int y2;
    	
    	int col, row;
    	
		int fireType;	// 0 - выстрел к точке, 1- самонаведение на вертолет, 3 - самонаведение на дом
		
		int direction;
		
		int u;
		
		int l;
    	int count;	 // необходима для централизации Bresenham
    	int xs, ys;
    	int xm, ym;
    	int x_bullet;
    	int y_bullet;

       	 int if_end = 0;
        byte gunsType;
        int unitType;
    	int speed = 1;
    };
    
    
    
    public  class MovedUnit {

    	byte col, row;		// текущие координаты (в ячейках)
    	
    	int x1;
    	int y1;
    	int x2;
    	int y2;
    	    	
		byte direction;
		
		int count;	 // необходима для централизации Bresenham
    	int xs, ys;
    	int xm, ym;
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
		
    	byte  life;
    	byte  unitType;
    	
    	byte inHouse;
    	    	
    	byte  animKadr;
    	byte  curBase;
    	byte  showLife = 10;
    	
    	byte timeToChBase;
    	
    	byte _direction;
    	
    	byte enable;
    	boolean show;
    	
    	byte _currBase;
    	boolean type;
    	
    };
    
    
    
    
    
    public int cur_top_cell; 	// текущее положение карты в ячейках
    public int cur_left_cell;	// 

    private int mCurrLeftPxl;	// текущее положение карты в пикселях
    private int mCurrTopPxl;	//

    

    byte mDrawMode;

    public byte mCurrGuns;	// текущий тип огнестрела 

    /**
     * Six values per direction for four directions: offsets 2 and 3 are width and height, offsets
     * 4 and 5 the corner offset.
     */
    byte[] coor_jeep = {0, 0, 9, 17, 5, 9, 9, 0, 17, 12, 9, 6, 26, 0, 9, 18, 5, 9, 9, 14, 17, 10, 9, 5};
	
	// Текущее положение вертолета
	int helicLife; 
	int helicFuel; 
		 
    public byte cruising_altitude; // Крейсерская высота
    
    public  int x_helic;
    public  int y_helic;

    public int  mCurrRect;
    
    boolean  mVisibleBox = false;
      
    // **************** Трос  
    
    int nomGruz = 0;
    int x_hook, y_hook;
    boolean mGetGruz;
    int directHook;
    int stepHook;
    int typeGruz;
    
    /**
     * Sine at 45 degree steps, scaled by 1000.
     */
    public short[] sinusTableH = {0, 707, 999, 707, 0, -707, -999, -707};
    /**
     * Four (dx, dy) pairs, one per jeep direction.
     */
    public short[] sinusTableJ = { 0,  1,  1,   0,   0,  -1,  -1,    0};   
    
    int mNumBullets;
    int mNumRockets1;
    int mNumRockets2;
    
    
    private Image  mImgHook;
    private Image  mImgTree1;
    

    void drawAmmoAndFuel(Graphics grp) {

		int sss;
		int xx, yy;
		
		Unit gruz;
		for( int i = 0; i < mAmmoAndFuel.size(); i++){			
			gruz = (Unit) mAmmoAndFuel.elementAt( i );
			// Отображаем только в игровом режиме
			if (  !mVisibleBox& gruz.Type == 70  ) continue; 
						
			// Items up to 10 px past the left or top edge are still drawn, so partly visible ones
			// do not pop.
			if (  (gruz.x < mCurrLeftPxl-10)|(gruz.x > mCurrLeftPxl+width_screen) ) continue; 
		    if (  (gruz.y < mCurrTopPxl-10)|(gruz.y > mCurrTopPxl+height_screen) ) continue; 
			
			xx = gruz.x-mCurrLeftPxl; yy = gruz.y-mCurrTopPxl;
			
			// Four values per item type from type 50 on: source x, source y, width and height in
			// the sheet. Type 71 starts at 84.
			sss = (gruz.Type-50)*4;
			// Clipping to the item's size and shifting the sheet back by its source offset draws
			// just that one frame of mImgTree1.
			grp.setClip( xx, yy, coor_desert[sss+2], coor_desert[sss+3]  );

			// Anchor 20 is TOP|LEFT.
			grp.drawImage( mImgTree1, xx-coor_desert[sss], yy-coor_desert[sss+1] , 20);

		}  
	} 

    void drawHook(Graphics grp) {
    	int xx, yy;
    	int sss;
    	
    	if ( mGetGruz ) {
    		xx = x_helic-mCurrLeftPxl;
    		yy = y_helic-mCurrTopPxl+stepHook;
    		
    		grp.drawImage( mImgHook, xx , yy , 20 );
    		int zz = 0;
    		// The rope is drawn upward from the hook in 2 px dashes of dark and light grey,
    		// stepHook/2 of them.
    		for(int i = 0; i < stepHook/2; i++ ) {
        		grp.setColor(70, 70, 70);
        		grp.drawLine(  xx ,  yy-zz , xx ,   yy-zz-1 );
        		grp.setColor(194, 194, 194);
        		grp.drawLine(  xx ,  yy-zz-1 , xx ,  yy-zz-2 );
        		zz += 2;
    		}    	
    		    		
    		if ( ( directHook == 2 ) & (nomGruz > 0) ) {	
    			
                sss = (typeGruz-50)*4;
    			grp.setClip( xx, yy+1, coor_desert[sss+2], coor_desert[sss+3]  );
    			grp.drawImage( mImgTree1, xx-coor_desert[sss], (yy+1)-coor_desert[sss+1] , 20);
    			// The clip is reset so later drawing is not cut to the item's frame.
    			grp.setClip( 0,0, width_screen , height_screen );
    		}
    	}
    	
    }
    
	
	
	/**
	 * Hook cycle: lower 6 px per call to cruising_altitude, then raise 5 px per call. At full
	 * depth it grabs an item within 10 px, and it goes up empty only when nothing is within 20 px;
	 * otherwise it stays down and retries.
	 */
	void getAmmoAndFuel() {
		if ( mGetGruz ) {
			
			if ( directHook == 1 ) {
				stepHook += 6;
				if ( stepHook >= cruising_altitude ) {
					 stepHook = cruising_altitude;
					 nomGruz = TestUnitPxl( 10);
					 if ( nomGruz > 0 ) { 					
						 directHook = 2;
						 // nomGruz is 1-based, so the item's index is nomGruz-1.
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
					// The load is credited only when the hook is back up; type 71 adds fuel and
					// any other type adds ammo, each capped.
					if ( nomGruz != 0 ) {
						if ( typeGruz ==  71  ) {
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
	 * Returns the 1-based index of the first item closer than _radius to the point under the
	 * helicopter at cruising_altitude, or 0 if there is none. Squared distances are compared, so
	 * no square root is needed. The check uses a point 4 px in from the item's corner, and type 70
	 * counts only while mVisibleBox is set.
	 */
	int TestUnitPxl(int _radius) {
		int x0, y0;
		Unit gruz;
		int radius = _radius*_radius;
		typeGruz = 0;
		nomGruz = 0;
		
		for( int i = 0; i < mAmmoAndFuel.size(); i++){			
			gruz = (Unit) mAmmoAndFuel.elementAt( i );
			if (  !mVisibleBox& gruz.Type == 70  ) continue; 			
			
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
    		
    		// Screen position: the cell origin and the sub-cell shift x_sdv/y_sdv are subtracted
    		// from world pixels.
    		xxx = gu.x_bullet-xx-x_sdv; 
    		yyy = gu.y_bullet-yy-y_sdv;
    		
    		gunsType = gu.gunsType;
    		
    		switch ( gunsType ) {
    		  case 1:
        		g.setColor(0);
        	    // drawRect with size 1 covers 2x2 pixels.
        	    g.drawRect( xxx,  yyy, 1,1 );
        	    break;
    		  case 4:
    			  sm = gu.direction*6;
    			  break;
    		  case 8:
    			  sm = gu.direction*6;
    			  break;
    		  default:
    			  break;
    		}	    	
        		
    	} 
    }
    
    
    
    
	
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
	    	gu.direction = getPosHelic( gu.x2, gu.y2, 16, 0, 0, 1 );
	    	gu.direction +=8;
	    	if ( gu.direction > 15 ) gu.direction -=15;
	    	
		} else {
			gu.fireType = 0;    	
		

	    	gu.x1 = startX;
	    	gu.y1 = startY;    	    	
	    	
	    	if ( Globals.gCurrLevel==2 ) {
	    		gu.direction = mCurrRect*4;
		    	// Jeep mode has four directions, so mCurrRect must be 0..3 here.
		    	xxx = minus*sinusTableJ[mCurrRect*2];
		    	yyy = minus*sinusTableJ[mCurrRect*2+1];	    		
	    	} else {
	    		gu.direction = mCurrRect*2;
		    	xxx = minus*sinusTableH[mCurrRect]/1000;    	
		    	// Two steps of 45 degrees form a quarter turn, so this reads the cosine. With
		    	// mCurrRect=1 both xxx and yyy are 80*707/1000=56.
		    	int an = mCurrRect+2;
		    	if ( an >= 8 ) an -= 8;
		    	yyy = minus*sinusTableH[an]/1000;	    		
	    	}
	    	
	    	// The target is jittered by -3..6 px on each axis. y is subtracted because screen y
	    	// grows downward.
	    	gu.x2 = startX+xxx + ( 6-rndFromRange(10)); 
	    	gu.y2 = startY-yyy + ( 6-rndFromRange(10));
		}

    	
    	setStartCoorNewBullet( gu );
    	
    	mBulletCoor.addElement( gu );   	
    	
    }
    
    private int rndFromRange(int size) {
	    // The sign bit is masked off so the remainder is never negative: the result lies in
	    // 0..size-1, and a size of 0 throws ArithmeticException.
	    return (rand.nextInt() & 0x7FFFFFFF) % size;
	}
    
    
    protected void startNewBulletsU( int startX, int startY, int endX, int endY, byte gunsType, int speed ) {
    	
    	GunsUnit gu = new GunsUnit();
    	gu.gunsType = gunsType;
    	gu.speed = speed;
		// fireType 1 marks a shot aimed at the helicopter; moveBullets checks it against the
		// helicopter's box.
		gu.fireType = 1;    	

    	gu.x1 = startX;
    	gu.y1 = startY;
    	
    	gu.x2 = endX; 
    	gu.y2 = endY; 
    	
     	gu.direction = getPosHelic( gu.x1, gu.y1, 16, 0, 0, 1 );
    	setStartCoorNewBullet( gu );
    	mBulletCoor.addElement( gu );
    }
    
    
    protected void moveBullets() {
    	GunsUnit gu;
    	int w, h;
    	    	
    	int nu = mBulletCoor.size();
    	_mKillBullets.removeAllElements();

    	for(int k=0; k<nu; k++) {
    		    		
    		gu = (GunsUnit) mBulletCoor.elementAt(k);
    		
    		// speed is the number of Bresenham pixel steps a bullet makes per frame.
    		for( int s = 0; s < gu.speed; s++ )
        		calcNextCoorBullet( gu );    	
    		
    		
    		// *** Если пуля самонаводящаяся	
    		
    		if ( gu.fireType == 1 ) {
    			// Each block catches its own exceptions so one bad bullet does not stop the rest
    			// of the frame.
    			try {
    				if ( Globals.gCurrLevel != 2 ) {
    					// Direction tables hold szHelic values per direction; offsets 2 and 3 are
    					// width and height.
    					w = helicRect[mCurrRect*szHelic+2]/2;
    					h = helicRect[mCurrRect*szHelic+3]/2;    					
    				} else {
    					w = coor_jeep[mCurrRect*szHelic+2]/2;
    					h = coor_jeep[mCurrRect*szHelic+3]/2;    					
    				}
    			    			    				   
    				// The hit box is centred on the helicopter and is half the sprite's size: a
    				// sprite 40 wide gives w=20 and a box of x_helic±10.
    				if (  this.pointInRect( x_helic-w/2, y_helic-h/2, x_helic+w/2, y_helic+h/2, gu.x_bullet, gu.y_bullet) ) {					
    					
    					gu.x2 = gu.x_bullet;
            			gu.y2 = gu.y_bullet;					
    					
    					addExplosion( gu.x_bullet, gu.y_bullet, gu.gunsType );
    					
    					_mKillBullets.addElement(new Integer(k));     					
    					helicLife -= gu.gunsType;
    					if ( helicLife <= 0 ) {
    						helicLife = 0;
    						mDrawMode = 3;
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
        				if ( gu.gunsType == 1) addFire( gu.x_bullet,  gu.y_bullet,  (byte)0, 3 );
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
    		
    		if ( gu.if_end == 1 ) {
	    		try {	
		    			if ( gu.fireType == 1 ) {
		    				addExplosion( gu.x_bullet, gu.y_bullet,  gu.gunsType );
		    				_mKillBullets.addElement( new Integer(k)); 
		    				
		    			} else {
		    			   		
		    				addExplosion( gu.x_bullet, gu.y_bullet,  gu.gunsType );
		    				
		    				UnitInfo uu;
		    				uu = (UnitInfo) mHouse.elementAt( gu.u );
		    				
		    				if ( uu.life > 0 ) {
			    				// A type 1 bullet does no damage to a building whose life is below
			    				// 8, so only heavier shots finish it.
			    				if ((gu.gunsType == 1)&(uu.life < 8) ) { 										
			    					_mKillBullets.addElement( new Integer(k));
			    					continue;
			    				}
		    				
		    					// Damage equals the weapon type number, here and for the
		    					// helicopter and jeeps.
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
		// Indices were collected in ascending order, so removing from the back keeps the earlier
		// indices valid.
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
     * Resets the bullet to its start and prepares Bresenham stepping toward (x2,y2); xs and ys
     * become absolute lengths.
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

    	// Bresenham setup: the error term starts at minus half the major-axis length so steps on
    	// the minor axis fall mid-run. From (0,0) to (10,4): xs=10, ys=4, count=-5, and y first
    	// advances on the second x step.
    	if(gu.xs>gu.ys) gu.count = -(gu.xs/2); else gu.count = -(gu.ys/2);
    	    	    	
    }
    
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
    	
    
    
    void calcNextCoorBullet(GunsUnit gu){
    	if (gu.if_end == 1)
    		return;
    	
    	// Only the major axis is tested against the target, so the walk ends exactly at (x2,y2). A
    	// zero-length line ends on its first call.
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
	
    
    
    int ifJeepInFire(int x, int y, byte gunsType) {
    	int xx1, yy1, xx2, yy2, sm_j;
    	
    	MovedUnit jeep;
    	
    	for( int i = 0; i < mJeepsPatrul.size(); i++ ) {
			jeep = (MovedUnit) mJeepsPatrul.elementAt(i);
			if ( jeep.life > 0 ) {
				
				sm_j = jeep.direction*szHelic;
				// Offsets 4 and 5 lead from the jeep's point to its box's top-left corner.
				xx1 = jeep.x_bullet-coor_jeep[sm_j+4];
				yy1 =  jeep.y_bullet-coor_jeep[sm_j+5];
				xx2 = jeep.x_bullet-coor_jeep[sm_j+4]+coor_jeep[sm_j+2];
				yy2 = jeep.y_bullet-coor_jeep[sm_j+5]+coor_jeep[sm_j+3];
				
				if (  this.pointInRect( xx1,  yy1,  xx2,  yy2,  x,  y) ) {
					// A bullet damages at most one jeep: the first live jeep whose box contains
					// the point.
					jeep.life -= gunsType;
					if ( jeep.life <= 0 ) {					
						incNumKilledUnits( 106 );
						// Each of the three explosions lands within -10..9 px of the jeep.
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
    

   
}
