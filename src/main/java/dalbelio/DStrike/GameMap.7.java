package dalbelio.DStrike;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMap {
    short BinLadenIndex = -1;

    Vector mRocketExplosion, mCannonExplosion, mFire, mHouse, mStaticSoldier, mKillHouse,
             mAmmoAndFuel, mActiveSoldier, mBulletCoor, _mKillBullets, mJeepsPatrul, mGenSoldier;

    Vector _delFire = new Vector();
    Vector _delExp = new Vector();
    Vector _delHouse = new Vector();
    public byte mHelicDeadAnim = 0;

    private byte _killSleep = 0;

    byte mDrawMode, mNumVisibleSoldier;

    public byte helicSpeed;
    int helicLife, helicFuel;
    public byte cruising_altitude;

    public int x_helic, y_helic, x_minus, y_minus;

    public int needMoveHelic = 0;
    public int mCurrRect;
    int currentMission = 1;

    boolean mVisibleBox = false;

    int _y_kiledHelic, fl_kiled = 0;
    boolean mGetGruz = false;
    int scores, timeInLevel, numStartBullets, numStartRockets1, numStartRockets2;
    int tscores = 0;
    int numKilledTerror, numKilledHouse, numKilledJeep,
            numKilledBarak, numKilledBunker, numKilledDzot, numKilledTower;
    int _helicLife;
    int flashDamageHelic, sleepFlashDamageHelic;

    int mNumBullets, mNumRockets1, mNumRockets2;

    public int width_screen, height_screen;

    /**
     * One moving unit, soldier or jeep. (x1,y1) to (x2,y2) is the current leg, and
     * x_bullet/y_bullet is its current map position.
     */
    public class MovedUnit {
        boolean type;
        boolean show;

        byte enable;
        byte col;
        byte row;
        int x1, y1;
        int x2, y2;
        byte direction, _direction;
        int count;
        byte countLen;
        int len, _len, xs, ys, xm, ym, x_bullet, y_bullet;
        int animSleep;
        byte if_end = 0;
        byte speed = 1;
        byte _speed;
        byte sleep;

        byte life;
        byte unitType;
        byte inHouse;

        byte animKadr;
        byte curBase, _currBase;
        byte timeToChBase;

        byte showLife = 10;

        byte countFire;
        byte fireSleep;
        int fireType;
        byte width, height;

        MovedUnit() {}
    }

    public int _cur_top_cell, _cur_left_cell;
    private int mCurrLeftPxl, mCurrTopPxl;
    int _widthSoldier, _heightSoldier;

    byte[] radiusPor = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    byte[] coor_fire = {
            29, 26, 3, 3,
            29, 14, 3, 3,
            29, 18, 3, 3,
            29, 22, 3, 3};
    /**
     * One x, y pair per direction, 0 to 3, offsetting the muzzle from the soldier's position.
     * coor_fire holds four values per direction.
     */
    byte[] calibr_fire_units = {3, -1, 9, 2, 2, 10, -2, 2};

    private Image mImgTerrorists;
    /**
     * Three values per direction, 0 to 3: source x, width and height of the overlay.
     */
    byte[] correctBinLaden = new byte[]{
            0, 7, 10, 8,
            9, 11, 18, 7,
            11, 26, 9, 12
    };

    byte[] coor_kill_terror = {
            0, 34, 10, 14, -4, 0,
            10, 34, 14, 6, -3, 3,
            10, 40, 16, 6, -3, 3
    };

    void fireMovedSoldier() {
        int xx_hel, yy_hel;
        int w_hel, h_hel, diap_w, diap_h, sm1;

        w_hel = helicRect[mCurrRect * 6 + 2] / 2;
        h_hel = helicRect[mCurrRect * 6 + 3] / 2;

        for (int i = 0; i < mActiveSoldier.size(); i++) {
            MovedUnit soldier = (MovedUnit) mActiveSoldier.elementAt(i);
            // Only live soldiers within 80 px of the helicopter shoot. moveActiveSoldiers sets
            // len, and off-screen ones hold 10000.
            if (soldier.len < 80 & soldier.life > 0) {
                soldier.fireSleep--;
                // At most one bullet per soldier every 10 calls. Setting speed to 0 makes the next
                // move pass flip the walk frame and reset speed to 1.
                if (soldier.fireSleep <= 0) {
                    soldier.fireSleep = 10;
                    soldier.speed = 0;
                    sm1 = soldier.direction * 2;
                    // Five frames of flash countdown. drawActiveSoldier decrements before testing
                    // oddness, so 5 gives 4, 3, 2, 1, 0 and the flash shows on only two of those
                    // frames.
                    soldier.countFire = 5;

                    // aim at a random point around the helicopter's centre
                    diap_w = rndFromRange(w_hel);
                    diap_h = rndFromRange(h_hel);
                    // w_hel is already half the rect width, so the base offset is a quarter width.
                    // For example, a 40 px wide rect gives w_hel 20 and a base of x_helic - 10.
                    xx_hel = x_helic - w_hel / 2 + diap_w;
                    yy_hel = y_helic - h_hel / 2 + diap_h;
                    startNewBulletsU(soldier.x_bullet + calibr_fire_units[sm1], soldier.y_bullet + calibr_fire_units[sm1 + 1], xx_hel, yy_hel, (byte) 1, 7);
                }
            }
        }
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as intersecting. Each rectangle
     * expects x1 <= x2 and y1 <= y2.
     */
    boolean intersect(int x1, int y1, int x2, int y2, int xx1, int yy1, int xx2, int yy2) {
        boolean b1 = xx2 >= x1;
        boolean b2 = xx1 <= x2;
        boolean b3 = yy2 >= y1;
        boolean b4 = yy1 <= y2;
        return b1 && b2 && b3 && b4;
    }

    /**
     * Points on the border count as inside.
     */
    boolean pointInRect(int x1, int y1, int x2, int y2, int xx1, int yy1) {
        if ((xx1 >= x1) && (xx1 <= x2) && (yy1 >= y1) && (yy1 <= y2)) return true;
        return false;
    }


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
        if (Globals.gCurrLevel > 1) {
            // Kills from the finished level are folded into the running total before the counters
            // are zeroed, so these lines must stay above the resets. Terrorists add 10 only after
            // level 1; jeeps add 30 and each building type 60. For example, 3 jeeps and 2 houses
            // give 90 + 120 = 210.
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
        radiusPor[1] = 5;
        radiusPor[4] = 10;
        radiusPor[8] = 15;
        mDrawMode = 1;
        mHelicDeadAnim = 0;
        System.gc();
        System.gc();
        System.gc();
        System.gc();

        // Level 2 jeeps are appended to mJeepsPatrul here, after startJeeps has run.
        resetLevel();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        startMoveInScreen();

    }

    /**
     * Every list, the pending-removal ones included, must already exist, or this throws
     * NullPointerException.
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

    void resetLevel() {
        currentMission = 1;
        helicSpeed = 0;
        mCurrRect = 1;

        // width_screen and height_screen must be set before this, or the view centre is 0.
        x_minus = width_screen / 2;
        y_minus = height_screen / 2;
        // Any other level number leaves ammo, the box flag and the helicopter position as they
        // were.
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
                // Direction 2 jeeps patrol vertically with x1 == x2, and direction 3 jeeps
                // horizontally with y1 == y2. The endpoints are set before setStartCoorMU.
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
     * Codes not listed here are ignored and score nothing.
     */
    void incNumKilledUnits(int unitInCell_type) {
        switch (unitInCell_type) {
            case 80:
                numKilledHouse++;
                break;
            case 81:
                numKilledBarak++;
                break;
            case 82:
                numKilledBunker++;
                break;
            case 83:
                numKilledTower++;
                break;
            case 84:
                numKilledDzot++;
                break;
            case 90:
                numKilledTerror++;
                break;
            case 106:
                numKilledJeep++;
                break;
        }

    }

    void drawKilledHelic() {
        // The fall plays once; fl_kiled stays 1 until startLevel clears it.
        if (fl_kiled == 1) return;

        needMoveHelic = 0;
        cruising_altitude--;
        cruising_altitude--;

        _y_kiledHelic += 2;
        y_helic += 2;
        if (y_helic > 579) y_helic -= 2;
        // _y_kiledHelic reaches 30 on the 15th call. That call takes back its own 2 px, so the
        // helicopter falls 28 px at most, less whatever the 579 limit removed.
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
        // Eight frames, 0 to 7, index the 6-value rows of helicRect.
        if (mCurrRect > 7) mCurrRect = 0;
    }

    void moveActiveSoldiers() {
        int mn_y, mn_x, xx, yy;
        MovedUnit soldier;
        for (int i = 0; i < mActiveSoldier.size(); i++) {
            soldier = (MovedUnit) mActiveSoldier.elementAt(i);
            if (soldier.life > 0) {
                soldier.show = false;
                soldier.len = 10000;
                // A soldier counts as on screen with a margin of one soldier size to the left and
                // top only. Off-screen soldiers keep len at 10000, so the len < 80 test in
                // fireMovedSoldier never lets them shoot.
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
                                // testCoor returning true means the move is rejected. The soldier
                                // tries (xx,yy), then (-xx,yy), then (-xx,-yy), and stays put if
                                // all three fail.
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

                                // Sleep counts down only while the soldier is near and has
                                // finished its last move. The soldier is frozen until it reaches
                                // 0.
                                soldier.sleep--;
                                if (soldier.sleep > 0) continue;
                                if (soldier.x_bullet < x_helic) mn_x = -1;
                                else mn_x = 1;
                                if (soldier.y_bullet < y_helic) mn_y = -1;
                                else mn_y = 1;

                                soldier.x1 = soldier.x2;
                                soldier.y1 = soldier.y2;
                                // The target lies on the soldier's own side of the helicopter, up
                                // to the random range away. If it is blocked, sleep stays at or
                                // below 0 and the choice is retried next frame.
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
                        // Two movement steps per frame. A sleeping non-zero-type soldier skips
                        // both, and the walk animation too, through the continue above.
                        calcNextCoorMU(soldier);
                        calcNextCoorMU(soldier);

                        if (soldier.if_end != 1) {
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

    void drawActiveSoldier(Graphics grp) {
        int sm;
        int sm_cor;
        int anm_kadr;
        int xx, yy;
        mNumVisibleSoldier = 0;
        for (int i = 0; i < mActiveSoldier.size(); i++) {
            MovedUnit soldier = (MovedUnit) mActiveSoldier.elementAt(i);
            // Dead soldiers keep the show value from their last live frame, because
            // moveActiveSoldiers updates show only while life > 0.
            if (soldier.show) {
                xx = soldier.x_bullet - mCurrLeftPxl;
                yy = soldier.y_bullet - mCurrTopPxl;

                if (soldier.life > 0) {
                    mNumVisibleSoldier++;
                    anm_kadr = soldier.animKadr + 1;
                    sm = soldier.direction;
                    // coor_terror holds 12 values per direction, and only frames 1 and 2 are used.
                    // For example, direction 2 with animKadr 1 gives 24 + 8 - 4 = 28. The
                    // correction pairs sit 16 per frame: 32 + 4 = 36.
                    sm = sm * 3 * 4 + anm_kadr * 4 - 4;
                    sm_cor = anm_kadr * 8 * 2 + soldier.direction * 2;
                    grp.setClip(xx + correctTerrorCoor[sm_cor], yy + correctTerrorCoor[sm_cor + 1],
                            coor_terror[sm + 2], coor_terror[sm + 3]);
                    grp.drawImage(mImgTerrorists, xx - coor_terror[sm] + correctTerrorCoor[sm_cor],
                            yy - coor_terror[sm + 1] + correctTerrorCoor[sm_cor + 1], Graphics.TOP | Graphics.LEFT);
                    // BinLadenIndex is a position in mActiveSoldier, and -1 matches no soldier.
                    // The overlay is centred over the frame's clip width and raised by its own
                    // height less 6 px.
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
                    // The life bar shows for showLife frames, 10 by default. Patrol jeeps start at
                    // 0, so theirs stays hidden until set.
                    if (soldier.showLife > 0) {
                        soldier.showLife--;
                        xx = soldier.x_bullet - mCurrLeftPxl;
                        yy = soldier.y_bullet - mCurrTopPxl;
                        drowUnitLifeMoved(grp, xx, yy, soldier.life, 3);
                    }
                } else {
                    // The death animation steps 0, 1, 2 with two frames of sleep between steps,
                    // then holds on frame 2. It starts from whatever walk frame the soldier had.
                    if (soldier.animKadr < 2) {
                        if (soldier.sleep-- <= 0) {
                            soldier.animKadr++;
                            soldier.sleep = 2;
                        }
                    }
                    sm = soldier.animKadr;
                    sm *= 6;
                    // coor_kill_terror rows hold the source x, y, width, height and the screen
                    // offset x, y.
                    grp.setClip(xx + coor_kill_terror[sm + 4], yy + coor_kill_terror[sm + 5], coor_kill_terror[sm + 2],
                            coor_kill_terror[sm + 3]);
                    grp.drawImage(mImgTerrorists, xx + coor_kill_terror[sm + 4] - coor_kill_terror[sm],
                            yy + coor_kill_terror[sm + 5] - coor_kill_terror[sm + 1], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Restores the full-screen clip so later drawing is not cut to the last sprite.
        grp.setClip(0, 0, width_screen, height_screen);
    }

}
