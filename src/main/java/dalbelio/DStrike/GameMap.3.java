package dalbelio.DStrike;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMap {
	Vector mHouse;

	Vector mStaticSoldier;

	int inxUnitInFire;

	int x_unitInFire;

	int y_unitInFire;

	boolean if_unit_in_fire = false;

	byte[] coor_tiles_x = { 0, 10, 20, 30, 40, 50, 60, 0, 10, 20, 30, 40, 50,
			60, 0, 10, 20, 30, 40, 50, 60, 0, 10, 20, 30, 40, 50, 60 };

	byte[] coor_tiles_y = { 0, 0, 0, 0, 0, 0, 0, 10, 10, 10, 10, 10, 10, 10,
			20, 20, 20, 20, 20, 20, 20, 30, 30, 30, 30, 30, 30, 30 };

	public int x_helic;

	public int y_helic;

	public int mCurrRect;

	byte[] mapTiles;

	short[] mapAnyObj;

	int[] mapAnyObjInfo;

	public int width_cell;

	public int height_cell;

	public int map_width_in_cell;

	public int width_screen_cell;

	public int height_screen_cell;

	public int width_screen;

	public int height_screen;

	int x_sdv;

	int y_sdv;

	int _x_sdv;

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

	private int cur_c_x = 0;

	private int cur_c_y = 0;

	public int cur_top_cell;

	public int cur_left_cell;

	private int mCurrLeftPxl;

	private int mCurrTopPxl;

	int _widthSoldier;

	int _heightSoldier;

	byte[] coor_fire = { 29, 26, 3, 3, 29, 14, 3, 3, 29, 18, 3, 3, 29,
			22, 3, 3 };

	byte[] calibr_fire_units = { 3, -1, 9, 2, 2, 10, -2, 2 };

	byte[] coor_jeep = { 0, 0, 9, 17, 5, 9, 9, 0, 17, 12, 9, 6, 26, 0, 9, 18,
			5, 9, 9, 14, 17, 10, 9, 5 };

	private byte[] stroeniya_coor = { 37, 0, 37, 46, 0, 0, 37, 42, 74, 0, 38,
			35, 112, 0, 19, 50, 0, 42, 22, 23 };

	private byte[] str_destr_coor = { 102, 50, 28, 20, 5, 5, 74, 35, 24, 17, 6,
			2, 75, 52, 27, 19, 5, 5, 47, 46, 28, 25, -7, 17, 23, 46, 24, 22,
			-1, 1 };

	private Image mImgJeep;

	private Image mImgTree1;

	private Image mImgStroeniya;

	private Image mImgTerrorists;

	private Image mImgBase;

	public Image mImgTiles;

	byte[] coor_kill_terror = { 0, 34, 10, 14, -4, 0, 10, 34, 14, 6, -3, 3, 10,
			40, 16, 6, -3, 3 };

	public void drawStaticSoldier(Graphics grp) {
		int wus = _widthSoldier / 2;
		int hus = _heightSoldier / 2;
		for (int l = 0; l < mStaticSoldier.size(); l++) {
			UnitInfo uu = (UnitInfo) mStaticSoldier.elementAt(l);
			uu.len = 10000;
			uu.show = false;
			if (!((uu.col < cur_left_cell - 1) | (uu.col > cur_left_cell
					+ width_screen_cell))
					&& !((uu.row < cur_top_cell - 1) | (uu.row > cur_top_cell
							+ height_screen_cell))) {
				uu.show = true;

				if (uu.life > 0) {
					int xx = x_helic - uu.x - wus;
					int yy = y_helic - uu.y - hus;
					uu.len = (int) sqrt(xx * xx + yy * yy);

					xx = uu.x - mCurrLeftPxl;
					yy = uu.y - mCurrTopPxl;
					int sm = uu.pos * 12;
					grp.setClip(xx, yy, coor_terror[sm + 2], coor_terror[sm + 3]);
					grp.drawImage(mImgTerrorists, xx - coor_terror[sm], yy
							- coor_terror[sm + 1], Graphics.LEFT
							| Graphics.TOP);

					if (uu.showLife > 0) {
						uu.showLife--;
						drawUnitLife(grp, xx, yy, uu.life, 90);
					}

					if (uu.countFire > 0)
						uu.countFire--;

					// countFire counts down once per draw, so the flash blinks on odd values and
					// stops at 0.
					if ((uu.countFire & 1) == 1) {
						// coor_fire has 4 entries per pos and calibr_fire_units has 2, so pos must
						// be 0 to 3 here.
						sm = uu.pos * 4;
						xx += calibr_fire_units[uu.pos * 2];
						yy += calibr_fire_units[uu.pos * 2 + 1];

						grp.setClip(xx, yy, coor_fire[sm + 2],
								coor_fire[sm + 3]);
						grp.drawImage(mImgTerrorists, xx - coor_fire[sm],
								yy - coor_fire[sm + 1], Graphics.LEFT
										| Graphics.TOP);
					}
				} else {
					int xx = uu.x - mCurrLeftPxl;
					int yy = uu.y - mCurrTopPxl;

					// sleep_takt is decremented only while frames remain, and the frame advances
					// every third call (2, 1, 0). It stops at frame 2, the last of the three death
					// frames in coor_kill_terror.
					if (uu.anim_kadr < 2
							&& uu.sleep_takt-- <= 0) {
						uu.anim_kadr++;
						uu.sleep_takt = 2;
					}
					int sm = uu.anim_kadr;
					sm *= 6;
					grp.setClip(xx + coor_kill_terror[sm + 4], yy
							+ coor_kill_terror[sm + 5], coor_kill_terror[sm + 2],
							coor_kill_terror[sm + 3]);
					grp.drawImage(mImgTerrorists, xx + coor_kill_terror[sm + 4]
							- coor_kill_terror[sm], yy + coor_kill_terror[sm + 5]
							- coor_kill_terror[sm + 1], Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		grp.setClip(0, 0, width_screen, height_screen);
	}

	public void drawTiles(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setColor(232, 183, 112);
		g.fillRect(0, 0, 128, 128);

		
		// Drawing starts one cell above and left of the view so that cells partly scrolled in by
		// x_sdv/y_sdv are covered.
		cur_c_x = -x_sdv - width_cell;
		cur_c_y = -y_sdv - height_cell;

		for (int i = cur_top_cell - 1; i < cur_top_cell + height_screen_cell + 1; i++) {
			int rr = i * map_width_in_cell;
			
			for (int j = cur_left_cell - 1; j <= cur_left_cell
					+ width_screen_cell + 1; j++) {
				// Tile values are 1-based and 0 leaves the sand fill visible. Example: value 9
				// becomes index 8, which is the 10x10 cell at x 10, y 10 of mImgTiles.
				short mapEl = mapTiles[rr + j];
				if (mapEl == 0)
					cur_c_x += width_cell;
				else {
					mapEl--;
					g.setClip(cur_c_x, cur_c_y, width_cell, height_cell);
					g.drawImage(mImgTiles, cur_c_x - coor_tiles_x[mapEl],
							cur_c_y - coor_tiles_y[mapEl], Graphics.LEFT
									| Graphics.TOP);
					cur_c_x += width_cell;
				}
			}
			cur_c_y += height_cell;
			cur_c_x = 0 - x_sdv - width_cell;
		}

	}

	public void drawDesert(Graphics grp) {
		int __x_sdv = 0 - x_sdv - width_cell * 4;
		int _y_sdv = 0 - y_sdv - height_cell * 2;

		// The margin is 4 columns and 2 rows, so objects whose cells are off screen but whose
		// sprites reach onto it are still drawn. Negative indices are skipped but still advance
		// the pen.
		for (int i = cur_top_cell - 2; i < cur_top_cell + height_screen_cell
				+ 2; i++) {
			int currPos = i * map_width_in_cell;
			if (i < 0)
				_y_sdv += height_cell;
			else {
				int _x_sdv = __x_sdv;

				for (int j = cur_left_cell - 4; j <= cur_left_cell
						+ width_screen_cell + 4; j++) {
					if (j < 0)
						_x_sdv += width_cell;
					else {
						int mapEl = mapAnyObj[currPos + j];
						if (mapEl == 0)
							_x_sdv += width_cell;
						else {
							// packed info: bits 0-6 type, bits 7-11 y offset, bits 12-16 x offset
							int unitInfo = mapAnyObjInfo[mapEl];
							int unitType = unitInfo & 0x0000007F;
							int x_offset = unitInfo >> 12;
							x_offset &= 0x0000001F;
							int y_offset = unitInfo >> 7;
							y_offset &= 0x0000001F;

							int xx = x_offset + _x_sdv;
							int yy = y_offset + _y_sdv;

							int w = xx + coor_desert[(unitType - 50) * 4 + 2];
							int h = yy + coor_desert[(unitType - 50) * 4 + 3];
							// A sprite is culled only when both its right and its bottom edge are
							// left of or above the screen.
							if ((w < 0) & (h < 0))
								_x_sdv += width_cell;
							else {
								int sss = (unitType - 50) * 4;
								grp.setClip(xx, yy, coor_desert[sss + 2],
										coor_desert[sss + 3]);
								grp.drawImage(mImgTree1, xx - coor_desert[sss],
										yy - coor_desert[sss + 1], Graphics.LEFT
												| Graphics.TOP);
								_x_sdv += width_cell;
							}
						}
					}
				}
				_y_sdv += height_cell;
			}
		}
		grp.setClip(0, 0, width_screen, height_screen);
	}

	public void drawHouse(Graphics grp) {
		// This is the camera's top-left in map pixels, so uu.x - xx1 is the screen position.
		int xx1 = cur_left_cell * width_cell + x_sdv;
		int yy1 = cur_top_cell * height_cell + y_sdv;

		// These are half sizes of the type 84 (wud/hud) and type 83 (wut/hut) sprites, used to
		// measure from the helicopter to their centres.
		int wud = stroeniya_coor[18] / 2;
		int hud = stroeniya_coor[19] / 2;

		int wut = stroeniya_coor[14] / 2;
		int hut = stroeniya_coor[15] / 2;

		for (int l = 0; l < mHouse.size(); l++) {
			UnitInfo uu = (UnitInfo) mHouse.elementAt(l);
			uu.len = 10000;
			int unitType = uu.type;
			uu.show = false;
			// The 4-cell margin is kept only on the left and top, because buildings are anchored
			// at their top-left corner and extend right and down.
			if (!((uu.col < cur_left_cell - 4) | (uu.col > cur_left_cell
					+ width_screen_cell))
					&& !((uu.row < cur_top_cell - 4) | (uu.row > cur_top_cell
							+ height_screen_cell))) {
				uu.show = true;
				int xx = uu.x - xx1;
				int yy = uu.y - yy1;
				int sm;
				switch (unitType) {
				case 96: {
					grp.setClip(0, 0, width_screen, height_screen);
					grp.drawImage(mImgBase, xx, yy, Graphics.LEFT | Graphics.TOP);
				}
					break;

				case 80:
				case 81:
				case 82: {
					sm = (unitType - 80) * 4;
					grp.setClip(xx, yy, stroeniya_coor[sm + 2],
							stroeniya_coor[sm + 3]);
					grp.drawImage(mImgStroeniya, xx - stroeniya_coor[sm], yy
							- stroeniya_coor[sm + 1], Graphics.LEFT
							| Graphics.TOP);

					// Types 80-82 keep the intact sprite with a ruin overlay on top, while 83-84
					// swap to the ruin sprite alone.
					if (uu.life <= 0) {
						sm = (unitType - 80) * 6;
						grp.setClip(xx + str_destr_coor[sm + 4], yy
								+ str_destr_coor[sm + 5], str_destr_coor[sm + 2],
								str_destr_coor[sm + 3]);
						grp.drawImage(mImgStroeniya, xx + str_destr_coor[sm + 4]
								- str_destr_coor[sm], yy + str_destr_coor[sm + 5]
								- str_destr_coor[sm + 1], Graphics.LEFT
								| Graphics.TOP);
					}

					if (uu.showLife > 0) {
						uu.showLife--;
						drawUnitLife(grp, xx, yy, uu.life, unitType);
					}
				}
					break;
				case 83:
				case 84: {
					sm = (unitType - 80) * 4;
					if (uu.life <= 0) {
						sm = (unitType - 80) * 6;
						grp.setClip(xx + str_destr_coor[sm + 4], yy
								+ str_destr_coor[sm + 5], str_destr_coor[sm + 2],
								str_destr_coor[sm + 3]);
						grp.drawImage(mImgStroeniya, xx + str_destr_coor[sm + 4]
								- str_destr_coor[sm], yy + str_destr_coor[sm + 5]
								- str_destr_coor[sm + 1], Graphics.LEFT
								| Graphics.TOP);
					} else {

						int x, y;
						if (unitType == 84) {
							x = Math.abs(x_helic - uu.x - wud);
							y = Math.abs(y_helic - uu.y - hud);
						} else {
							x = Math.abs(x_helic - uu.x - wut);
							y = Math.abs(y_helic - uu.y - hut);
						}
						uu.len = (int) sqrt(x * x + y * y);

						sm = (unitType - 80) * 4;
						grp.setClip(xx, yy, stroeniya_coor[sm + 2],
								stroeniya_coor[sm + 3]);
						grp.drawImage(mImgStroeniya, xx - stroeniya_coor[sm], yy
								- stroeniya_coor[sm + 1], Graphics.LEFT
								| Graphics.TOP);

						grp.setClip(0, 0, width_screen, height_screen);
						if (uu.showLife > 0) {
							uu.showLife--;
							drawUnitLife(grp, xx, yy, uu.life, unitType);
						}
					}
				}
					break;

				// terrorist
				case 90: {

					sm = uu.pos * 12;
					grp.setClip(xx, yy, coor_terror[sm + 2], coor_terror[sm + 3]);
					grp.drawImage(mImgTerrorists, xx - coor_terror[sm], yy
							- coor_terror[sm + 1], Graphics.LEFT | Graphics.TOP);

					grp.setClip(0, 0, width_screen, height_screen);
					if (uu.showLife > 0) {
						uu.showLife--;
						drawUnitLife(grp, xx, yy, uu.life, unitType);
					}
				}
					break;

				case 106: { // jeep
					// This always uses the second of the four 6-byte frames in coor_jeep.
					sm = 6;

					grp.setClip(xx, yy, coor_jeep[sm + 2], coor_jeep[sm + 3]);
					grp.drawImage(mImgJeep, xx - coor_jeep[sm], yy - coor_jeep[sm + 1],
							Graphics.LEFT | Graphics.TOP);
					grp.setClip(0, 0, width_screen, height_screen);

				}
					break;
				}
			}
		}
		grp.setClip(0, 0, width_screen, height_screen);
	}

	public int scanMap() {
		if (Globals.gCurrLevel != 2)
			return scanMapH();
		else
			return scanMapJ();
	}

	public int scanMapH() {
		calcCoorCamera();

		// цель только одна, тот до которого меньше
		int xu;
		int yu;
		int xx1 = 0, xx2 = 0, yy1 = 0, yy2 = 0;
		int _len = 10000;
		int len;
		boolean colis = false;
		if_unit_in_fire = false;
		byte rr = 80;
		// Eight sectors, clockwise from 0 straight up, with y growing downward. Each box starts 10
		// px from the helicopter and reaches rr = 80 px, and is 60 px wide across the axis.
		// Example: sector 2 spans x_helic+10..x_helic+80 and y_helic-30..y_helic+30.
		switch (mCurrRect) {
		case 0:
			xx1 = x_helic - 30;
			xx2 = x_helic + 30;
			yy1 = y_helic - rr;
			yy2 = y_helic - 10;
			break;

		case 1:
			xx1 = x_helic + 10;
			xx2 = x_helic + rr;
			yy1 = y_helic - rr;
			yy2 = y_helic - 10;
			break;

		case 2:
			xx1 = x_helic + 10;
			xx2 = x_helic + rr;
			yy1 = y_helic - 30;
			yy2 = y_helic + 30;
			break;

		case 3:
			xx1 = x_helic + 10;
			xx2 = x_helic + rr;
			yy1 = y_helic + 10;
			yy2 = y_helic + rr;
			break;

		case 4:
			xx1 = x_helic - 30;
			xx2 = x_helic + 30;
			yy1 = y_helic + 10;
			yy2 = y_helic + rr;
			break;

		case 5:
			xx1 = x_helic - rr;
			xx2 = x_helic - 10;
			yy1 = y_helic + 10;
			yy2 = y_helic + rr;
			break;

		case 6:
			xx1 = x_helic - rr;
			xx2 = x_helic - 10;
			yy1 = y_helic - 30;
			yy2 = y_helic + 30;
			break;

		case 7:
			xx1 = x_helic - rr;
			xx2 = x_helic - 10;
			yy1 = y_helic - rr;
			yy2 = y_helic - 10;
			break;
		}

		// The swaps keep xx1 <= xx2 and yy1 <= yy2 for intersect, even if a sector is later
		// written with its corners reversed.
		int tmp;
		if (yy2 < yy1) {
			tmp = yy1;
			yy1 = yy2;
			yy2 = tmp;
		}

		if (xx2 < xx1) {
			tmp = xx1;
			xx1 = xx2;
			xx2 = tmp;
		}

		// Soldiers, then jeeps, win over houses and end the scan with 1. A house hit still returns
		// 0, so callers must read if_unit_in_fire rather than the return value.
		if (ifVisibleSoldier(xx1, yy1, xx2, yy2) < 150) {
			if_unit_in_fire = true;
			return 1;
		}
		if (ifVisibleJeep(xx1, yy1, xx2, yy2) < 150) {
			if_unit_in_fire = true;
			return 1;
		}

		for (int i = 0; i < mHouse.size(); i++) {
			UnitInfo u = (UnitInfo) mHouse.elementAt(i);
			// show and len are set by drawHouse, so this scan only sees houses that were on screen
			// in the last draw. The same holds for the len < 150 checks on soldiers and jeeps,
			// which drawStaticSoldier and drawHouse reset to 10000 for units that are off screen
			// or dead.
			if (!((u.life <= 0) | !u.show | !u.enable)) {
				xu = u.x;
				yu = u.y;
				colis = intersect(xu, yu, xu + u.width, yu + u.height, xx1,
						yy1, xx2, yy2);
				if (colis) {
					int x0 = Math.abs(xu + u.width / 2 - x_helic);
					int y0 = Math.abs(yu + u.height / 2 - y_helic);
					len = (int) sqrt(x0 * x0 + y0 * y0);
					if (len < _len) {
						_len = len;
						inxUnitInFire = i;
						// The aim point is a quarter of the width and height in from the house
						// corner, plus a random part. It is chosen again only when a house closer
						// than the best so far is found.
						x_unitInFire = u.x + u.width / 4
								+ rndFromRange(u.width / 2);
						y_unitInFire = u.y + u.height / 4
								+ rndFromRange(u.height / 2);
					}
					if_unit_in_fire = true;
				}
			}
		}
		return 0;
	}

	public int scanMapJ() {
		calcCoorCamera();

		// цель только одна, тот до которого меньше
		int xu;
		int yu;
		int xx1 = 0, xx2 = 0, yy1 = 0, yy2 = 0;
		int _len = 10000;
		int len;
		boolean colis = false;
		if_unit_in_fire = false;
		// On level 2 the search is a 120 px square around the helicopter whatever the heading, and
		// it aims at the house centre.
		xx1 = x_helic - 60;
		xx2 = x_helic + 60;
		yy1 = y_helic - 60;
		yy2 = y_helic + 60;

		if (ifVisibleJeep(xx1, yy1, xx2, yy2) < _len) {
			if_unit_in_fire = true;
			return 1;
		}

		if (ifVisibleSoldierJ(xx1, yy1, xx2, yy2) < _len) {
			if_unit_in_fire = true;
			return 1;
		}

		for (int i = 0; i < mHouse.size(); i++) {
			UnitInfo u = (UnitInfo) mHouse.elementAt(i);
			if (!(!u.enable | (u.life <= 0) | !u.show)) {
				xu = u.x;
				yu = u.y;

				colis = intersect(xu, yu, xu + u.width, yu + u.height, xx1,
						yy1, xx2, yy2);
				if (colis) {
					int x0 = Math.abs(xu + u.width / 2 - x_helic);
					int y0 = Math.abs(yu + u.height / 2 - y_helic);
					len = (int) sqrt(x0 * x0 + y0 * y0);
					if (len < _len) {
						_len = len;
						x_unitInFire = xu + u.width / 2;
						y_unitInFire = yu + u.height / 2;
						inxUnitInFire = i;
					}
					if_unit_in_fire = true;
				}
			}
		}
		return 0;
	}

	public void drawUnitLife(Graphics grp, int x, int y, int life, int unit_type) {
		grp.setClip(0, 0, width_screen, height_screen);
		int max_life;
		if (unit_type == 90)
			max_life = 4;
		else
			max_life = 8;
		// The bar is 8 px at full life. Example: a terrorist (type 90, max 4) with life 3 gets 6
		// px, drawn green because 3 > 2. Exactly half life is drawn red.
		int len = (8 * life) / max_life;
		if (life > max_life / 2)
			grp.setColor(0, 255, 0); // if life > 1/2 life - green color
		else
			grp.setColor(255, 0, 0); // else red
		grp.setClip(0, 0, width_screen, height_screen);
		grp.fillRect(x, y - 4, len, 2);

		grp.setColor(0, 0, 0);
		// The black brackets sit at x-2..x and x+8..x+10, framing the 8 px bar from y-6 to y-1.
		grp.drawLine(x, y - 1, x - 2, y - 1);
		grp.drawLine(x - 2, y - 1, x - 2, y - 6);
		grp.drawLine(x - 2, y - 6, x, y - 6);
		grp.drawLine(x + 8, y - 1, x + 8 + 2, y - 1);
		grp.drawLine(x + 8 + 2, y - 1, x + 8 + 2, y - 6);
		grp.drawLine(x + 8 + 2, y - 6, x + 8, y - 6);
	}

	public void drowUnitLifeMoved(Graphics grp, int x, int y, int life,
			int maxLife) {
		grp.setClip(0, 0, width_screen, height_screen);
		// maxLife of 0 throws ArithmeticException here.
		int len = (8 * life) / maxLife;
		if (life > maxLife / 2)
			grp.setColor(0, 255, 0); // if life > 1/2 life - green color
		else
			grp.setColor(255, 0, 0); // else red
		grp.fillRect(x, y - 4, len, 2);
		grp.setColor(0, 0, 0);
		grp.drawLine(x, y - 1, x - 2, y - 1);
		grp.drawLine(x - 2, y - 1, x - 2, y - 6);
		grp.drawLine(x - 2, y - 6, x, y - 6);
		grp.drawLine(x + 8, y - 1, x + 8 + 2, y - 1);
		grp.drawLine(x + 8 + 2, y - 1, x + 8 + 2, y - 6);
		grp.drawLine(x + 8 + 2, y - 6, x + 8, y - 6);
	}
}
