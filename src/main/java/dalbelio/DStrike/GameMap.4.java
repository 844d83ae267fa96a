package dalbelio.DStrike;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMap {

    public boolean jeepStop = false;
    Vector mRocketExplosion;
    Vector mFire;
    Vector mHouse;
    Vector mStaticSoldier;
    Vector mJeepsPatrul;
    Vector _delFire = new Vector();
    Vector _delExp = new Vector();
    byte mDrawMode;
    byte canFire;
    int _x_jeep;
    int _y_jeep;
    public int min_left_pos;
    public int min_top_pos;
    int helicLife;
    int helicFuel;
    // высота вертолета
    public byte cruising_altitude;
    // Максимальный размер карты
    public int max_right_pos_map;
    public int max_bottom_pos_map;
    // Координаты вертолета относительно карты
    public int x_helic;
    public int y_helic;
    public int needMoveHelic = 0;
    public int needStartMoveInScreen = 0;
    public int mCurrRect;
    int rotorFase = 0;
    // Координаты центра функционального прямоугольника после поворота
    // в коодинатах относительно центра вертолета
    byte[] smForCalcPath = {0, -16, 25, 0, 0, 27, -25, 0, 0, -16};
    byte[] smForCalcPathJeep = {0, -16, 31, 0, 0, 31, -31, 0, 0, -16};
    byte tickFuel = 30;
    byte[] mapTiles;
    // Количество пикселей на один блок графики
    public int width_cell;
    public int height_cell;
    public int map_width_in_cell;
    public int width_screen;
    public int height_screen;

    /**
     * A short-lived effect. For fire, num is the remaining ticks and Type the direction. For
     * explosions, num is the animation frame, sleep the ticks left on it, and Type the explosion
     * kind.
     */
    class Unit {

        int x;
        int y;
        int num = 0;
        byte Type;
        byte sleep;

        Unit() {
            y = 0;
            x = 0;
            Type = 0;
        }
    }

    class UnitInfo {

        int x;
        int y;
        int len;
        byte col;
        byte row;
        byte width;
        byte height;
        byte life = 0;  // Очки жизни
        int stepDest;
        byte pos;       // Позиция юнита
        byte anim_kadr;    // Кадр анимации в зависимости от позиции
        byte sleep_takt;   // Количество тактов в состоянии сна
        byte sleep_fire;   // Частота стрельбы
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
        // Текущие габариты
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

        MovedUnit() {
        }
    }
    // Координаты точки верхнего левого угла в пикселях
    private int mCurrLeftPxl;
    private int mCurrTopPxl;
    public int helicAngle;
    byte[] coorFireOffDzot = {17, 4, 17, 14, 8, 13, 5, 2};
    byte[] coorFireOffTower = {15, 4, 16, 13, 6, 13, 3, 4};
    int _widthSoldier;
    int _heightSoldier;
    byte[] coor_fire = {
        29, 26, 3, 3,
        29, 14, 3, 3,
        29, 18, 3, 3,
        29, 22, 3, 3};
    byte[] calibr_fire_units = {
        3, -1,
        9, 2,
        2, 10,
        -2, 2,};
    byte[] coor_jeep = {0, 0, 9, 17, 5, 9,
        9, 0, 17, 12, 9, 6,
        26, 0, 9, 18, 5, 9,
        9, 14, 17, 10, 9, 5
    };
    private byte[] stroeniya_coor = {
        37, 0, 37, 46, 0, 0,
        37, 42, 74, 0, 38, 35,
        112, 0, 19, 50, 0, 42,
        22, 23
    };
    private byte[] explosion_coor = {
        0, 0, 8, 9, 4, 4,
        8, 0, 21, 19, 11, 10,
        29, 0, 18, 19, 8, 9,
        47, 0, 19, 19, 8, 9,
        66, 0, 18, 12, 8, 9,
        84, 0, 15, 11, 8, 9
    };
    private Image mImgExplosion;
    private Image mImgTerrorists;

    void fireStaticUnits() {
        // Half of the current helicopter rectangle. It spreads aim points over the helicopter
        // rather than its exact centre.
        int w = helicRect[mCurrRect * 6 + 2] / 2;
        int h = helicRect[mCurrRect * 6 + 3] / 2;
        int wus = (int) _widthSoldier / 2;
        int hus = (int) _heightSoldier / 2;
        for (int i = 0; i < mStaticSoldier.size(); i++) {
            UnitInfo uu = (UnitInfo) mStaticSoldier.elementAt(i);
            // Soldiers only act within len 75; towers and dzots use 60.
            if (uu.len < 75) {
                if ((uu.sleep_fire <= 0) & (uu.show) & (uu.life > 0)) {
                    int diap_w = rndFromRange(w);
                    int diap_h = rndFromRange(h);
                    int xx_hel = x_helic - (int) w / 2 + diap_w;
                    int yy_hel = y_helic - (int) h / 2 + diap_h;
                    // With 4 sectors, pos*2 selects one of the four muzzle offset pairs in
                    // calibr_fire_units.
                    uu.pos = (byte) getPosHelic((int) uu.x + (int) wus, (int) uu.y + (int) hus, 4, 0, 0, 1);
                    int sm1 = uu.pos * 2;
                    startNewBulletsU((int) uu.x + calibr_fire_units[sm1],
                            (int) uu.y + calibr_fire_units[sm1 + 1], xx_hel, yy_hel,
                            (byte) 4, 7);
                    // After a shot a soldier waits 30 ticks. While waiting it still turns to face
                    // the helicopter.
                    uu.sleep_fire = 30;
                    uu.countFire = 3;
                } else {
                    uu.sleep_fire--;
                    uu.pos = (byte) getPosHelic((int) uu.x + (int) wus, (int) uu.y + (int) hus, 4, 0, 0, 1);
                }
            }
        }
        // Half sizes of the building sprites from stroeniya_coor. They are added to uu.x/uu.y so
        // buildings aim from their centre.
        int wud = stroeniya_coor[18] / 2;
        int hud = stroeniya_coor[19] / 2;
        int wut = stroeniya_coor[14] / 2;
        int hut = stroeniya_coor[15] / 2;
        for (int i = 0; i < mHouse.size(); i++) {
            UnitInfo uu = (UnitInfo) mHouse.elementAt(i);
            switch (uu.type) {
                case 'S': // Tower
                    if ((!uu.enable | (uu.life <= 0))) {
                        break;
                    }
                    uu.sleep_fire--;
                    if (uu.sleep_fire > 0) {
                        break;
                    }
                    if (uu.len < 60) {
                        int pos = getPosHelic((int) uu.x + (int) wut, (int) uu.y + (int) hut, 8, 0, 0, 2);
                        // Rounds the 8-sector position down to an even number, which picks one of
                        // the four offset pairs in coorFireOffTower. Sector 5 gives sm1 4, the
                        // third pair.
                        int sm1 = (int) (pos / 2) * 2;
                        int diap_w = rndFromRange(w);
                        int diap_h = rndFromRange(h);
                        int xx_hel = x_helic - (int) w / 2 + diap_w;
                        int yy_hel = y_helic - (int) h / 2 + diap_h;
                        startNewBulletsU((int) uu.x + coorFireOffTower[sm1],
                                (int) uu.y + coorFireOffTower[sm1 + 1], xx_hel, yy_hel, (byte) 4, 9);
                        addFire((int) uu.x + coorFireOffTower[sm1], (int) uu.y + coorFireOffTower[sm1 + 1], uu.pos, 7);
                    }
                    // The 20-tick cooldown is reset even when the helicopter is out of range, so
                    // range is only rechecked every 20 ticks.
                    uu.sleep_fire = 20;
                    break;
                case 'T': // Dzot
                    if ((!uu.enable | (uu.life <= 0))) {
                        break;
                    }
                    uu.sleep_fire--;
                    if (uu.sleep_fire > 0) {
                        break;
                    }
                    if (uu.len < 60) {
                        int pos = getPosHelic((int) uu.x + (int) wud, (int) uu.y + (int) hud, 8, 0, 0, 2);
                        int sm1 = (int) (pos / 2) * 2;
                        int diap_w = rndFromRange(w);
                        int diap_h = rndFromRange(h);
                        int xx_hel = x_helic - (int) w / 2 + diap_w;
                        int yy_hel = y_helic - (int) h / 2 + diap_h;
                        startNewBulletsU((int) uu.x + coorFireOffDzot[sm1],
                                (int) uu.y + coorFireOffDzot[sm1 + 1], xx_hel, yy_hel, (byte) 1, 9);
                        addFire((int) uu.x + coorFireOffDzot[sm1], (int) uu.y + coorFireOffDzot[sm1 + 1], uu.pos, 7);
                    }
                    uu.sleep_fire = 20;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the sector in which (xu, yu) lies. It is seen from the helicopter when fl > 0 and
     * from (xj, yj) when fl is 0.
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

        // The four quadrant blocks are tested in turn, and a later match overwrites ugol. On a
        // shared axis the last matching block decides. Each block adds its own base to the angle.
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
            // Law of cosines for the angle between the longer leg b and the hypotenuse c. It is
            // scaled by 1000 and then cut to a percent that indexes Globals.ArcCosTable. The +1
            // keeps the divisor non-zero when both deltas are 0. Example: legs 3 and 4 give c 5,
            // so (16+25-9)*1000/41 = 780 and the index is 78.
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
            if (alfa >= 100) {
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
        // The sector is ugol / (360 / numSectors). With 8 sectors each one is 45 degrees, so ugol
        // 100 gives pos 2.
        switch (fl) {
            case 0:
                // With 8 sectors, adding 22 (about half of 45) centres each sector on its
                // direction. The wrap keeps ugol below 360.
                ugol += 22;
                if (ugol >= 360) {
                    ugol = ugol - 360;
                }
                pos = (int) ugol / (int) (360 / numSectors);
                if (pos >= numSectors) {
                    pos = 0;
                }
                break;
            case 1:
                // This case also records the raw angle in helicAngle, and getAngleHelic reads it
                // from there.
                helicAngle = ugol;
                pos = (int) ugol / (int) (360 / numSectors);
                if (pos >= numSectors) {
                    pos = pos - 8;
                }
                break;
            case 2:
                pos = (int) ugol / (int) (360 / numSectors);
                if (pos >= numSectors) {
                    pos = 0;
                }
                break;
            default:
                ;
        }
        return pos;
    }

    int getAngleHelic() {
        int xx, yy;
        if (Globals.gCurrLevel != 2) {
            // The point tested is the helicopter position moved by the current rectangle's offset
            // pair, so the angle depends only on mCurrRect (five pairs per table). Level 2 uses
            // the jeep table.
            xx = x_helic - smForCalcPath[mCurrRect * 2];
            yy = y_helic - smForCalcPath[mCurrRect * 2 + 1];
        } else {
            xx = x_helic - smForCalcPathJeep[mCurrRect * 2];
            yy = y_helic - smForCalcPathJeep[mCurrRect * 2 + 1];
        }
        // Called only for its side effect on helicAngle; the returned sector is dropped.
        getPosHelic(xx, yy, 8, 0, 0, 1);
        return helicAngle;
    }

    // Целочисленный квадратный корень методом Ньютона
    long sqrt(long l) {
        long rslt;
        long temp;
        long div = l;
        rslt = Math.abs(l);
        if (l <= 0) {
            return 0;
        }
        do {
            temp = l / div + div;
            div = temp >> 1; //аналог деления на 2
            div += temp & 1;
            if (rslt <= div) {
                break;
            }
            rslt = Math.abs(div);
        } while (true);
        // Rounding up can stop one too high when l = r*(r-1), and this takes it back. Example: l
        // 12 runs 12, 7, 4, 4 and stops at 4; 12/4 = 3 with no remainder, so 3 is returned.
        if ((l / rslt == rslt - 1) && (l % rslt == 0)) {
            rslt--;
        }
        return rslt;
    }

    void ai() {
        switch (mDrawMode) {
            case 1:
                // Rotor frames cycle 0, 1, 2 and stop advancing once the helicopter has no life
                // left.
                if (helicLife > 0) {
                    rotorFase++;
                }
                if (rotorFase > 2) {
                    rotorFase = 0;
                }
                // One fuel unit is spent every 31 ticks, because tickFuel runs from 30 down to -1
                // before it resets.
                tickFuel--;
                if (tickFuel < 0) {
                    tickFuel = 30;
                    helicFuel--;
                }
                if (canFire > 0) {
                    canFire--;
                }
                // Screen scrolling is skipped on level 2 and while life is 0.
                if (Globals.gCurrLevel != 2) {
                    if (helicLife != 0) {
                        testStartMoveInScreen();
                        if (needStartMoveInScreen == 1) {
                            startMoveInScreen();
                        }
                        moveInScreen();
                    }
                }
                // Each step is wrapped on its own, so an exception in one only logs a line and the
                // rest of the tick still runs.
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
            // Mode 3 only animates the rotor while above ground, and lets existing explosions and
            // bullets play out.
            case 3:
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

    void moveGG() {
        if (needMoveHelic == 1) {
            if (Globals.gCurrLevel != 2) {
                moveHelic();
            } else {
                // On level 2 the move is tentative. The old position is saved and moveHelic runs.
                // The position is then reverted, with jeepStop set, if it leaves the map, lands on
                // a tile value of 0 or above 25, or overlaps a living patrol jeep.
                jeepStop = false;
                _x_jeep = x_helic;
                _y_jeep = y_helic;
                moveHelic();
                if ((x_helic >= min_left_pos) && (x_helic < max_right_pos_map) &&
                        (y_helic >= min_top_pos) && (y_helic <= max_bottom_pos_map)) {
                    int row = y_helic / height_cell;
                    int col = x_helic / width_cell;
                    // mapTiles is row-major, with map_width_in_cell entries per row.
                    int u = mapTiles[row * (int) map_width_in_cell + col];
                    if ((u <= 25) & (u != 0)) {
                        // Boxes come from coor_jeep rows of six. Entries 4 and 5 are subtracted
                        // from the position to get the top-left corner, and entries 2 and 3 give
                        // width and height. Patrol jeeps use their direction as the row and
                        // x_bullet/y_bullet as their position.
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
                                if (intersect(x11, y11, x12, y12, x21, y21, x22, y22)) {
                                    x_helic = _x_jeep;
                                    y_helic = _y_jeep;
                                    jeepStop = true;
                                    // The first overlap is enough; the remaining jeeps are not
                                    // checked.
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

    void addFire(int x, int y, byte pos, int time) {
        Unit u = new Unit();
        u.x = x;
        u.y = y;
        u.num = time;
        u.Type = pos;
        mFire.addElement(u);
    }

    /**
     * Type 1 goes to the cannon explosion; any other value goes to the rocket list with that type.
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
        // Each animation frame lasts 2 ticks.
        u.sleep = 2;
        u.Type = type;
        mRocketExplosion.addElement(u);
        // Type 8 also changes the map at x + 8 through setUnitInMap.
        if (type == 8) {
            setUnitInMap(x + 8, y, 67);
        }
    }

    void nextFrameOfExplosion() {
        _delExp.removeAllElements();
        int numExplosion = mRocketExplosion.size();
        for (int n = 0; n < numExplosion; n++) {
            Unit u = (Unit) mRocketExplosion.elementAt(n);
            u.sleep--;
            if (u.sleep == 0) {
                // Type 8 plays all frames 0 to 5 before removal.
                if (u.Type == 8) {
                    u.sleep = 2;
                    u.num++;
                    if (u.num > 5) {
                        _delExp.addElement(new Integer(n));
                        u.num = 0;
                    }
                } else {
                    // Other types jump from frame 0 to 4 and move 5 pixels down. They show frames
                    // 0, 4 and 5 for 2 ticks each and are gone after 6 ticks.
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
        // Indices were collected in ascending order, so removing from the end keeps the earlier
        // ones valid.
        for (int k = _delExp.size(); k > 0; k--) {
            Integer i = (Integer) _delExp.elementAt(k - 1);
            mRocketExplosion.removeElementAt(i.intValue());
        }
    }

    void nextFrameOfFire() {
        _delFire.removeAllElements();
        int numFire = mFire.size();
        for (int n = 0; n < numFire; n++) {
            Unit u = (Unit) mFire.elementAt(n);
            // num is the remaining life in ticks; the fire is removed on the tick it reaches 0.
            u.num--;
            if (u.num == 0) {
                _delFire.addElement(new Integer(n));
                u.num = 0;
            }
        }
        // Removed from the highest index down so lower indices stay valid.
        for (int k = _delFire.size(); k > 0; k--) {
            Integer i = (Integer) _delFire.elementAt(k - 1);
            mFire.removeElementAt(i.intValue());
        }
    }

    void drawFire(Graphics grp) {
        int numFire = mFire.size();
        for (int n = 0; n < numFire; n++) {
            Unit u = (Unit) mFire.elementAt(n);
            // Only odd counts are drawn, so a fire blinks every other tick.
            if ((u.num & 1) == 1) {
                int xx = u.x - mCurrLeftPxl;
                int yy = u.y - mCurrTopPxl;
                // Type holds the direction and selects a row of coor_fire (source x, source y,
                // width, height), so it must be 0..3.
                int sm = u.Type * 4;
                // Clipping to the frame size and shifting the whole sheet left and up by the
                // frame's source corner draws just that frame.
                grp.setClip(xx, yy, coor_fire[sm + 2], coor_fire[sm + 3]);
                grp.drawImage(mImgTerrorists, xx - coor_fire[sm], yy - coor_fire[sm + 1], Graphics.LEFT | Graphics.TOP);
            }
        }
        // Restores the full-screen clip for later drawing.
        grp.setClip(0, 0, width_screen, height_screen);
    }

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
            // explosion_coor rows hold source x, source y, width, height, anchor x and anchor y.
            // The frame is drawn with its anchor at (u.x, u.y). num must stay 0..5 for the six
            // rows.
            grp.setClip(xx - explosion_coor[sm + 4], yy - explosion_coor[sm + 5],
                    explosion_coor[sm + 2], explosion_coor[sm + 3]);
            grp.drawImage(mImgExplosion, xx - explosion_coor[sm + 4] - explosion_coor[sm],
                    (int) yy - explosion_coor[sm + 5] - explosion_coor[sm + 1], anc);
        }
        grp.setClip(0, 0, width_screen, height_screen);
    }
}
