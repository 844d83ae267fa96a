package dalbelio.DStrike;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMap {
  short BinLadenIndex = -1;
  public boolean jeepStop = false;
  Vector mCannonExplosion, mHouse, mKillHouse;
  Vector mActiveSoldier;
  Vector mJeepsPatrul;
  Vector mGenSoldier;
  Vector _delExp = new Vector();
  Vector _delHouse = new Vector();
  boolean if_unit_in_fire = false;
  byte[] level3targets = { 2, 3, 18, 19, 23 };
  byte[] level4targets = { 2, 6, 9, 29, 31, 33 };
  private byte _killSleep = 0;

  byte mDrawMode, mNumVisibleSoldier;
  int jeepGunsDirection;
  public byte helicSpeed;
  int helicLife, helicFire;
  public int x_helic, y_helic, mCurrRect;
  int currentMission = 1;
  boolean mVisibleBox = false;
  boolean mRunGenSoldier = false;
  int numKilledTerror;
  int mNumRockets1, mNumRockets2;

  short mapAnyObj[];
  int mapAnyObjInfo[];
  int numAnyObj;

  public int width_cell;
  public int height_cell;
  public int map_width_in_cell;
  public int width_screen;
  public int height_screen;

  class Unit {
    int x, y;
    int num = 0;
    byte Type, sleep;

    Unit() {
      y = x = 0;
      Type = 0;
    }
  }

  class UnitInfo {
    int x, y;
    int len;
    byte col, row, width, height;
    byte life = 0;
    int stepDest;
    byte pos, anim_kadr, sleep_takt, sleep_fire;
    byte if_anim = 0;
    byte showLife, type, countFire;
    boolean enable, show;

  }

  public class MovedUnit {
    byte col, row;
    int x1, y1, x2, y2;
    byte direction;
    int count, xs, ys, xm, ym, x_bullet, y_bullet;
    byte if_end = 0;
    byte width, height;
    int fireType;
    byte fireSleep, countFire;
    int animSleep;
    byte speed = 1, _speed, sleep;
    int len, _len;
    byte countLen;
    byte life, unitType, inHouse, animKadr, curBase;
    byte showLife = 10;
    byte timeToChBase;
    byte _direction;
    byte enable;
    boolean show;
    boolean type;
    byte _currBase;

    MovedUnit() {
    }
  }

  private int mCurrLeftPxl, mCurrTopPxl;

  int _sj = 0, _widthSoldier, _heightSoldier;

  /* x1, y1, x2, y2 */
  int mGenSoldierCoor_l1[] = { 487, 142, 473, 161, 504, 153, 494, 181, 527,
      162, 528, 196, };

  int mNumGenSoldier_l1 = 3;

  int[] mGenSoldierCoor;

  byte coor_gun[] = { 0x24, 0x00, 0x03, 0x07, 0x24, 0x08, 0x08, 0x03, 0x28,
      0x00, 0x02, 0x06, 0x24, 0x0C, 0x07, 0x02 };
  byte coor_fire[] = { 0x1D, 0x1A, 0x03, 0x03, 0x1D, 0x0E, 0x03, 0x03, 0x1D,
      0x12, 0x03, 0x03, 0x1D, 0x16, 0x03, 0x03 };

  byte[] calibr_fire_guns = { -1, -2, 8, 1, 0, 5, -2, 1 };
  byte[] calibr_pos_guns_in_jeep = { -2, 12, -4, 14, -2, 13, -5, 14, 0, -5, 0,
      -3, 1, -3, -2, -2, 7, -3, 5, 0, 7, 0, 3, 1, 12, 5, 12, 7, 13, 7, 10, 8, };

  byte[] coor_jeep = { 0, 0, 9, 17, 5, 9, 9, 0, 17, 12, 9, 6, 26, 0, 9, 18, 5,
      9, 9, 14, 17, 10, 9, 5 };

  private byte[] stroeniya_coor = { 37, 0, 37, 46, 0, 0, 37, 42, 74, 0, 38, 35,
      112, 0, 19, 50, 0, 42, 22, 23 };

  private Image mImgCan;

  private Image mImgJeep;

  private Image mImgTerrorists;

  void setUnitInMap(int x, int y, int unitType) {
    x -= coor_desert[(unitType - 50) * 4 + 2] / 2;
    x -= coor_desert[(unitType - 50) * 4 + 3] / 2;

    int unitInfo = 0, row, col, y_offset, x_offset;

    row = y / height_cell;
    col = x / width_cell;
    y_offset = y % height_cell;
    x_offset = x % width_cell;

    // Packed as type in bits 0-6, y_offset from bit 7 and x_offset from bit 12. The fields stay
    // separate only while type < 128 and y_offset < 32. For example, type 60, x_offset 5 and
    // y_offset 3 give 60 | 384 | 20480 = 20924.
    unitInfo |= unitType;
    unitInfo |= (x_offset << 12);
    unitInfo |= (y_offset << 7);

    numAnyObj++;
    // Slot 0 of mapAnyObjInfo is never written, because the count is raised before storing; the
    // first object gets index 1. The cell keeps only the latest index, so an earlier object in the
    // same cell is no longer reachable from mapAnyObj.
    mapAnyObjInfo[numAnyObj] = unitInfo;
    mapAnyObj[row * map_width_in_cell + col] = (short) numAnyObj;
  }

  boolean isLinesCross(int iX1, int iY1, int iX2, int iY2, int iX3, int iY3,
      int iX4, int iY4) {
    // Disjoint bounding boxes cannot cross; this rejects them before the cross products.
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
    // A zero product means an endpoint lies on the other line, so touching counts as a crossing.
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

  int isLineCrossRect(int x1, int y1, int x2, int y2, int xr1, int yr1, int w,
      int h) {
    int tmp;
    if (x1 > x2) {
      tmp = x1;
      x1 = x2;
      x2 = tmp;
    }
    if (y1 > y2) {
      tmp = y1;
      y1 = y2;
      y2 = tmp;
    }

    boolean r;

    // Edges are tested left, top, right, bottom, and the first hit is returned as 1 to 4. A
    // segment wholly inside the rectangle returns 0.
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

  void addCannonExplosion(int x, int y) {
    Unit u = new Unit();
    u.x = x;
    u.y = y;
    u.num = 0;
    u.sleep = 1;
    mCannonExplosion.addElement(u);
  }

  void nextFrameOfExplosionCan() {

    _delExp.removeAllElements();

    int numExplosionCan = mCannonExplosion.size();
    for (int n = 0; n < numExplosionCan; n++) {
      Unit u = (Unit) mCannonExplosion.elementAt(n);
      u.sleep--;
      // sleep starts at 1, so the first tick already advances. After that a frame lasts 2 ticks.
      // The explosion is dropped once it passes frame 5.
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
    // Removal runs from the end for the same reason: earlier indices stay valid.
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
      // Frames sit 8 px apart in the strip. The 7x9 clip is centred on x and shows one frame.
      grp.drawImage(mImgCan, xx - 3 - u.num * 8, yy, anc);
    }

    grp.setClip(0, 0, width_screen, height_screen);
  }

  void loadGenSoldier() {
    MovedUnit sol;
    int numGenSoldier = 0;

    // Only level 1 has soldier data; on other levels nothing is added.
    switch (Globals.gCurrLevel) {
    case 1:
      numGenSoldier = mNumGenSoldier_l1;
      mGenSoldierCoor = mGenSoldierCoor_l1;
      break;
    }
    for (int i = 0; i < numGenSoldier; i++) {
      sol = new MovedUnit();
      // Each soldier takes 4 ints: start x, y and end x, y.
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
        // coor_terror holds 12 entries per direction and 4 per frame. correctTerrorCoor holds 16
        // per frame and 2 per direction.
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

  void moveGenSoldiers() {
    MovedUnit soldier, sol;
    int v = 80 * 80;
    int tt, x0, y0;
    for (int i = 0; i < mGenSoldier.size(); i++) {
      soldier = (MovedUnit) mGenSoldier.elementAt(i);
      if (soldier.speed > 0) {
        // Two steps per tick make a running soldier move at double speed.
        calcNextCoorMU(soldier);
        calcNextCoorMU(soldier);
        if (soldier.if_end == 1) {
          sol = new MovedUnit();
          sol.x2 = sol.x1 = sol.x_bullet = soldier.x_bullet;
          sol.y2 = sol.y1 = sol.y_bullet = soldier.y_bullet;
          // unitType comes out as tt / 10, so it is 0 or 1 when tt is below 20.
          tt = rndFromRange(20);
          sol.unitType = (byte) (tt / 10);
          sol.life = 4;
          sol.sleep = 0;
          sol.if_end = 1;
          sol.showLife = soldier.showLife;
          soldier.show = true;
          mActiveSoldier.addElement(sol);
          // Back to waiting; the soldier's trigger is checked again only after sleep runs out.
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
        // New runs start only while at most 10 soldiers are visible. The distance check happens
        // every 5 ticks.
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
              // The long sleep keeps this soldier from re-triggering soon after it finishes.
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

  int testHouse() {
    /* x1, y1, x2, y2 */
    int x1, y1, x2, y2;
    UnitInfo u;
    Unit house;
    // helicRect has 6 entries per rect: 2 and 3 are the size, 4 and 5 the offset from the
    // helicopter point.
    x1 = x_helic - helicRect[mCurrRect * 6 + 4];
    y1 = y_helic - helicRect[mCurrRect * 6 + 5];
    x2 = x_helic - helicRect[mCurrRect * 6 + 4] + helicRect[mCurrRect * 6 + 2];
    y2 = y_helic - helicRect[mCurrRect * 6 + 5] + helicRect[mCurrRect * 6 + 3];

    for (int i = 0; i < mHouse.size(); i++) {
      u = (UnitInfo) mHouse.elementAt(i);
      if (u.show) {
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
    // mKillHouse is not cleared here, so the result also counts entries queued earlier. Each
    // stored num is an index into mHouse and holds only until mHouse changes.
    return mKillHouse.size();
  }

  void killHouse() {
    Unit house;
    int w, h, x, y;

    _delHouse.removeAllElements();

    for (int i = 0; i < mKillHouse.size(); i++) {
      house = (Unit) mKillHouse.elementAt(i);
      // Entries are 4 bytes per building type, starting at type 80; bytes 2 and 3 are the width
      // and height.
      w = stroeniya_coor[((int) house.Type - 80) * 4 + 2];
      h = stroeniya_coor[((int) house.Type - 80) * 4 + 3];
      _delHouse.addElement(new Integer(house.num));

      // Each destroyed building adds 10 explosions and 20 map objects (types 60 and 62) at random
      // points inside its area.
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

    // Indices are removed from the last one backwards, so removals do not shift the ones still
    // pending. This needs them queued in ascending order, as one testHouse pass does.
    for (int k = _delHouse.size(); k > 0; k--) {
      Integer i = (Integer) _delHouse.elementAt(k - 1);
      mHouse.removeElementAt(i.intValue());
    }
  }

  int testChangeMission() {
    switch (Globals.gCurrLevel) {
    case 1:
      switch (currentMission) {
      case 1:
        if ((numKilledTerror >= 20)) {
          mVisibleBox = true;
          currentMission++;
          return 1;
        }
        break;
      case 2:
        // Both operands are always evaluated, because & is not short-circuiting.
        if (((mNumRockets1 > 4) & (mNumRockets2 > 0))) {
          currentMission++;
          enableUnit((byte) 81);
          return 2;
        }
        break;
      case 3:
        if (((_killSleep > 30) & (helicLife <= 0))) {
          currentMission++;
          mDrawMode = 6;
          return 3;

        }
      }
      break;
    case 2:
      MovedUnit munit1;
      switch (currentMission) {
      case 1:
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
        if (pointInRect(0x20f, 0x67, 0x24a, 0x87, x_helic, y_helic)) {
          currentMission++;
          mDrawMode = 6;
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
        for (i = 0; i < level3targets.length; i++) {
          uinf = (UnitInfo) mHouse.elementAt(level3targets[i]);
          if (uinf.life <= 0)
            c++;
        }
        // Level 3 ends the game without advancing the mission and returns 0.
        if (c == 5) {
          mDrawMode = 6;
        }
      }
      break;
    case 4:
      switch (currentMission) {
      case 1:
        int c = 0;
        int i;
        // Only the first five of the six targets are counted.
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
        // Needs BinLadenIndex set by createBinLaden; a value of -1 would throw here.
        MovedUnit munit = (MovedUnit) mActiveSoldier.elementAt(BinLadenIndex);
        if (munit.life <= 0) {
          mDrawMode = 6;
        }
      }
      break;
    }
    return 0;
  }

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
      if (ss > 70) {
        ss = rndFromRange(10);
        if (ss < 10)
          ss = -1;
        else
          ss = 1;
        _sj += ss;
        // Keeps the shake offset within -1..1.
        if (Math.abs(_sj) > 1)
          _sj = 0;
        // Rects 0 and 2 shake sideways; 1 and 3 shake diagonally.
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

    // coor_jeep holds 6 bytes per rect: source x, y, width, height, then the anchor offset.
    x0 = xj - coor_jeep[sm_j + 4] + xx;
    y0 = yj - coor_jeep[sm_j + 5] + yy;
    grp.setClip(x0, y0, coor_jeep[sm_j + 2], coor_jeep[sm_j + 3]);
    grp.drawImage(mImgJeep, x0 - coor_jeep[sm_j], y0 - coor_jeep[sm_j + 1], anc);
    // While firing, the gun turns toward the target; otherwise it follows the jeep.
    if (if_unit_in_fire)
      sm_g = jeepGunsDirection;
    else
      sm_g = mCurrRect;
    sm = sm_g * 4;

    // The gun offset table is 4 jeep rects by 4 gun directions, with 2 bytes each.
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

    // The flash shows only on odd counts, so it flickers while helicFire counts down.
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

}
