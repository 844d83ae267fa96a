package dalbelio.DStrike;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMap {
	public int x_helic, y_helic;
	public int mCurrRect;
	public int width_screen, height_screen;
	private int mCurrLeftPxl, mCurrTopPxl;
	
	/////////// Солдаты /////////////////////////////////////////////////////////
	class UnitInfo {
		int x, y;
		int len;
		
		byte col, row;
		byte width, height;
		byte life;
		
		int stepDest;
		
		byte pos, anim_kadr;
		byte sleep_takt;
		
		byte sleep_fire;
		byte if_anim;
		byte showLife;
		
		byte type;		
		byte countFire;
		
		boolean enable, show;
		
		UnitInfo () {
			life =0;
			if_anim = 0;			
		} 
	}
	
	Vector mStaticSoldier, mActiveSoldier;
	Vector mJeepsPatrul;

	public class MovedUnit {
		byte col, row;				
		int x1, y1;		// начальная точка перемещения
		int x2, y2;	 	// конечная точка перемещения
		byte direction;	// направление движения
		int count;
		int xs, ys;
		int xm, ym;
		int x_bullet, y_bullet;
		byte if_end;	// если 1 то дошли до x2/y2
		byte width, height;		
		
		int  fireType;
		byte fireSleep;
		byte countFire;

		int animSleep;
		
		byte speed;			// скорость
		byte _speed;
		
		byte sleep;
		
		int len;			// дистанция
		int _len;
		byte countLen;
		
		byte life;
		byte unitType;
		
		byte inHouse;
		
		byte animKadr;
		
		byte curBase;
		byte showLife;				// число тактов показа полосы жизни
		byte timeToChBase;
		
		byte _direction;
		byte enable;
		boolean show, type;
		
		byte _currBase;

		MovedUnit () {
			if_end = 0;
			speed = 1;
			showLife = 10;
		}
	}
	
	int ifVisibleJeep (int xx1, int yy1, int xx2, int yy2) {
		int _len = 10000;
		for (int i=0; i<mJeepsPatrul.size(); i++) {
			GameMap.MovedUnit jeep = (GameMap.MovedUnit) mJeepsPatrul.elementAt(i);
			// len is reset on every call so a distance left over from an earlier call cannot pick
			// this jeep.
			jeep.len = 10000;
			if (!jeep.show |
				jeep.life <= 0) continue;			
		
			boolean colis = intersect (jeep.x_bullet, jeep.y_bullet, jeep.x_bullet + _heightSoldier, jeep.y_bullet + _heightSoldier, 
		    						  xx1, yy1,  xx2, yy2);
			
			if (colis){
				int xx = x_helic - (jeep.x_bullet);
				int yy = y_helic - (jeep.y_bullet);	
				jeep.len = (int)sqrt(xx*xx + yy*yy);
				
				// Only jeeps within 60 px of the helicopter count. If none qualify, 10000 is
				// returned and x_unitInFire/y_unitInFire are left as they were.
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
			
			// sol.len is not computed here; the nearest soldier is picked using the value already
			// stored on each unit.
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
		  
			// r_por is already half of radiusPor and is halved again, so static soldiers are hit
			// within a quarter of the radius. With radiusPor 8 that is ±2 px, against ±8 px for
			// moving soldiers. The hit test is a square, not a circle.
			if (dx <= r_por/2 & dy <= r_por/2){ 
				ret = 1;		
				// Damage equals the gun type, which also indexes radiusPor.
				statSoldier.life	-=	gunsType;
				statSoldier.showLife = 20;
				if (statSoldier.life <= 0) { 
					incNumKilledUnits(90);
					statSoldier.showLife = 0;
					
					// Restarting the frame counter and forcing show plays the death animation.
					// showLife 0 hides the life bar.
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
					incNumKilledUnits(90);
					soldier.showLife = 0;
					
					soldier.animKadr = 0;
					soldier.sleep = 2;
					soldier.show = true;
				}				
			}
		}
		return ret;
	}
	
	////////////////////////////////////////////////////////////////////
	//    МАШИНЫ                                                      //
	////////////////////////////////////////////////////////////////////
	short mJeepCoor[] = new short[0]; 
	// number of bases for every jeep
	byte mNumBaseInPathJeep[] = new byte[0]; 
	byte mNumBaseInPathJeep_l1[] = {7,9}; 
	byte mNumBaseInPathJeep_l2[] = {3}; 
	short mJeepCoor_l2[] = {
			47, 406,    1, 1,
			364,406,    2,1,
			424,446,    3,1
	};	
	
	int x_unitInFire, y_unitInFire;
	
	int _widthSoldier, _heightSoldier;	
	byte radiusPor[] = {0,0,0,0,0,0,0,0,0};
	byte coor_gun[] = {36,0,3,7, 36,8,8,3, 40,0,2,6, 36,12,7,2};	
	byte coor_fire[] = {29,26,3,3, 29,14,3,3, 29,18,3,3, 29,22,3,3};	
	
	// Calibrate position of the bullets
	byte calibr_fire_guns[] = {-1,-2,8,1, 0,5,-2,1};
	// Position of guns for different positions of jeep
	byte calibr_pos_guns_in_jeep[] = {-2,12, -4,14, -2,13, -5,14, 
									0,-5,   0,-3,   1,-3, -2,-2, 
									7,-3,   5, 0,   7, 0,  3, 1, 
									12,5,  12, 7,   13,7, 10, 8};
	byte calibr_for_pos_guns[] = {0,12, 2,2, 7,7, 14,0};
	// for jeeps start coor and dimension
	byte coor_jeep[] = {0,0,9,17, 5,9,9,0, 17,12,9,6, 26,0,9,18, 5,9,9,14, 17,10,9,5};			
	
	private Image mImgJeep, mImgTerrorists;
    
	
	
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
			// 16 is also the full scale passed to drowUnitLifeMoved in drawJeep.
			jeep.life = 16;
			
			setStartCoorMU (jeep);
			jeep.direction = (byte) getPosHelic (jeep.x1, jeep.y1, 4, jeep.x2, jeep.y2, 0);
			jeep.fireSleep = 0;
			jeep.type = true;
			jeep.showLife = 0;
			mJeepsPatrul.addElement (jeep);
			
			// Each jeep owns a consecutive run of bases, mNumBaseInPathJeep[i] long. On level 1
			// ({7,9}) jeep 0 starts at base 0 and jeep 1 at base 7.
			sm += mNumBaseInPathJeep[i];
		}		
	}
	
	void movePatrulJeeps () {
		int sm = 0;
		for (int i=0; i < mJeepsPatrul.size(); i++) {
			GameMap.MovedUnit jeep = (GameMap.MovedUnit) mJeepsPatrul.elementAt(i);
			if (jeep.life > 0 && jeep._speed > 0) {
				int _x = jeep.x_bullet;
				int _y = jeep.y_bullet;			
	
				//move			
				for (int s=0; s<jeep.speed; s++) {
					// speed is the number of path steps taken per tick.
					calcNextCoorMU (jeep);
				}
				if (!jeep.type) {
					// Проверим избежание столкновений с вертолётом и джипами
					int xx = jeep.x_bullet-x_helic;
					int yy = jeep.y_bullet-y_helic;					
					int len = xx*xx+yy*yy;
					
					// 400 is 20 squared: a roaming jeep that would come within 20 px of the
					// helicopter goes back to its previous position for this tick.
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
							
							// Swapping the bases along with the end points turns the jeep back the
							// way it came.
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
						jeep.speed = (byte) mJeepCoor[jeep.curBase*3+2];		// скорость - третье число в блоке
						jeep.curBase ++;
						// smm is one past this jeep's last base. On level 1, jeep 1 reaching base
						// 16 wraps back to 16-9 = 7, so the patrol loops over its own bases only.
						int smm = sm + mNumBaseInPathJeep[i];
						if (jeep.curBase == smm) jeep.curBase -= mNumBaseInPathJeep[i];
						jeep.x2	= mJeepCoor [jeep.curBase*3];	 // устанавливаем новую базу					
						jeep.y2	= mJeepCoor [jeep.curBase*3 + 1]; // устанавливаем новую базу					
						
						setStartCoorMU (jeep);
						
						jeep.direction = (byte)getPosHelic (jeep.x1, jeep.y1, 4, jeep.x2, jeep.y2, 0);
					} else {
						int sd = rndFromRange(30); sd/=10;
						// Each fork has three exits in mDirInRazvilka, indexed by the 1-based fork
						// number. The loop moves to the next exit while the pick leads back to the
						// fork just left.
						while (jeep._currBase == mDirInRazvilka[(jeep.curBase-1)*3+sd]) {
							sd++;
							if (sd > 2) sd = 0;
						}
						jeep._currBase = jeep.curBase;
						jeep.curBase = mDirInRazvilka[(jeep.curBase-1)*3+sd];
						
						jeep.x1 = jeep.x_bullet; jeep.y1 = jeep.y_bullet;
						jeep.speed = (byte) mRazvilka[(jeep.curBase-1)*3+2];		// скорость - третье число в блоке
						jeep.x2 = mRazvilka[(jeep.curBase-1)*3]; jeep.y2 = mRazvilka[(jeep.curBase-1)*3+1]; 
						jeep.direction = (byte)getPosHelic (jeep.x1, jeep.y1, 4, jeep.x2, jeep.y2, 0);
						
						setStartCoorMU (jeep);
					}
				}
			}
			// sm is advanced only for patrol jeeps, so it stays in step with the base offsets laid
			// out in startJeeps.
			if (jeep.type) sm += mNumBaseInPathJeep[i];
		}
	}
	
	void drawJeeps (Graphics grp) {
		// elementAt(0) throws on an empty list, so this needs at least one jeep in mJeepsPatrul.
		GameMap.MovedUnit jeep = (GameMap.MovedUnit) mJeepsPatrul.elementAt(0);
		for (int i=0; i<mJeepsPatrul.size(); i++) {
			jeep = (GameMap.MovedUnit) mJeepsPatrul.elementAt(i);
			if (jeep.enable != 0) {
				jeep.show = false;
				// show is cleared first and set again only inside a 34 px margin around the view.
				// ifVisibleJeep skips jeeps that are not shown.
				if (jeep.x_bullet < mCurrLeftPxl-34 | jeep.x_bullet > mCurrLeftPxl + width_screen+34) continue;
				if (jeep.y_bullet < mCurrTopPxl-34 | jeep.y_bullet > mCurrTopPxl+height_screen+34) continue;
				jeep.show = true;
				drawJeep (grp, jeep);
			}
		}
	}
	
	void drawJeep (Graphics grp, GameMap.MovedUnit jeep) {
		// coor_jeep has 6 bytes per direction: source x, source y, width, height, and the anchor
		// offset subtracted from x_bullet/y_bullet.
		int sm_j = jeep.direction*6;
		int x0 = jeep.x_bullet-mCurrLeftPxl - coor_jeep[sm_j+4];			
		int y0 = jeep.y_bullet-mCurrTopPxl - coor_jeep[sm_j+5];	
		// directions of the gun
		int _sm_g;
		// A moving jeep points its gun where it drives; a stopped one turns it toward the
		// helicopter.
		if (jeep._speed != 0) _sm_g = jeep.direction;
		else {
			int xx = calibr_for_pos_guns[jeep.direction*2];
			int yy = calibr_for_pos_guns[jeep.direction*2+1];				
			xx = (jeep.x_bullet-coor_jeep[sm_j+4] ) + xx;
			yy = (jeep.y_bullet-coor_jeep[sm_j+5] ) + yy;
			_sm_g = getPosHelic(xx, yy, 4, x_helic, y_helic, 0);
		}
		int sm_g = _sm_g*4;
		int s_g = jeep.direction*4 + _sm_g;				
		// Gun offsets are stored as x,y pairs per jeep direction times 4 gun directions.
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
		// countFire is decremented before the test. From 7 it gives 6,5,4,3,2,1,0, so the flash is
		// drawn on the 3 odd frames and the gun blinks.
		if ((jeep.countFire&1) == 1) {
			// Start drawing in the proper position the fire  			
			xx += calibr_fire_guns[_sm_g*2];
			yy += calibr_fire_guns[_sm_g*2+1];		
			
			int direct = _sm_g*4;
			grp.setClip (x0+xx, y0+yy, coor_fire[direct+2], coor_fire[direct+3]);			
			grp.drawImage (mImgTerrorists, x0+xx-coor_fire[direct], y0+yy-coor_fire[direct+1], Graphics.LEFT|Graphics.TOP);		
		}
	}
	
	void fireJeeps () {
		// Squared distance compared with 60*60, so jeeps fire only within 60 px of the helicopter.
		int v = 60*60;
		int w, h;
		if (Globals.gCurrLevel != 2) {
			// helicRect holds 6 values per rectangle; entries 2 and 3 give the target box size.
			w = helicRect[mCurrRect*6+2]/2; h = helicRect[mCurrRect*6+3]/2;
		} else {
			w = 10; h = 10;
		}
		for (int i=0; i < mJeepsPatrul.size(); i++) {
			GameMap.MovedUnit jeep = (GameMap.MovedUnit) mJeepsPatrul.elementAt(i);
			if (jeep.life <= 0) continue;			
				
			jeep.fireSleep --;
			// fireSleep is reset to 15 below, so range is checked only once every 15 ticks.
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
					// The target point is spread around the helicopter over a box of w by h, so
					// not every bullet aims at its centre.
					int diap_w = rndFromRange (w); 
					int diap_h = rndFromRange (h);
					int xx_hel = x_helic - w/2 + diap_w;
					int yy_hel = y_helic - h/2 + diap_h;
					
					startNewBulletsU (x0+xx, y0+yy, xx_hel, yy_hel, (byte)1, 8);
					
					// The jeep halts while shooting. movePatrulJeeps skips units with _speed 0,
					// and the else branch lets it move again once the helicopter is out of range.
					jeep._speed = 0;						
					jeep.countFire = 7;
				} else {
					jeep._speed = 1;
				}
				
				jeep.fireSleep = 15;
			}		
		}
	}
}
