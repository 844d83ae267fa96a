/*
 * Runs one level: readMap turns a map resource into a terrain grid, packed map objects and lists
 * of enemies, soldiers and pickups, update advances every actor by one tick, and paint draws
 * everything on a javax.microedition.lcdui Graphics relative to a camera that follows the player.
 * update and paint share the Vectors and many per-actor fields, and paint also refreshes
 * visibility flags and player distances that the next update reads for enemy fire and targeting.
 * Shots, moving units and the camera all advance along integer Bresenham lines. The calls have a
 * fixed order: init creates the lists, loadLevel fills them, startLevel scores the previous
 * level's kills and places the player, and the image loaders must run before paint.
 */
package dalbelio.DStrike;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one level: the tile map, enemies, shots, effects and the player craft. GameUtil.currentLevel
 * selects the mode: 2 is a car with four headings that may only drive on road tiles, and any other
 * value is a helicopter with eight headings. state is 1 during play, 3 once the player's health
 * reaches 0, and checkObjectives sets it to 6.
 */
public final class GameScene {

    byte mode = 0;
    /**
     * Index in soldiers of the unit added by spawnBoss; drawSoldiers draws a marker over it and
     * checkObjectives reads its health in level 4, phase 2. At -1 no soldier index matches, so no
     * marker is drawn.
     */
    short selectedIndex = -1;
    /**
     * Set by movePlayer in the car level when the last move was undone because it left the limits,
     * landed on a non-road cell or overlapped a living convoy unit; drawCar skips its body shake
     * while it is set. The helicopter path of movePlayer never touches it.
     */
    public boolean blocked = false;
    /**
     * Explosion animations stored as Pickup records: count is the frame in smokeFrames and tick
     * the updates left before the next frame.
     */
    Vector explosions;
    /**
     * Small impact puffs from light shots, animated across smokeImg by count.
     */
    Vector sparks;
    /**
     * Blinking muzzle or hit puffs: count is the remaining life in updates and kind the puffFrames
     * direction.
     */
    Vector flashes;
    /**
     * Map enemies of every kind except 90, in load order. targetIndex, Bullet.targetIndex,
     * primaryTargets, secondaryTargets and the count of each hitTargets record all hold indices
     * into this list, so removing an element changes what later indices refer to.
     */
    Vector vehicles;
    /**
     * Kind-90 gunners; they stay in the list after death so drawInfantry can play their debris
     * frames.
     */
    Vector infantry;
    /**
     * Buildings that findCrushed finds under the crashed helicopter, each with its vehicles index
     * in count and its enemy kind in kind.
     */
    Vector hitTargets;
    /**
     * Supply drops from the map (kinds 70 and 71); the winch removes one when it grabs it.
     */
    Vector pickups;
    /**
     * Foot soldiers from the map, from sentries that reached their post, and the level 4 boss.
     */
    Vector soldiers;
    /**
     * Shots in flight, player and enemy alike, advanced by updateShells.
     */
    Vector shells;
    /**
     * Indices of shells to drop at the end of updateShells; they are collected in ascending order
     * and removed from the last one back, so the earlier indices stay valid.
     */
    Vector doomed;
    /**
     * Armoured units with a body and a turret. Levels 1, 3 and 4 get two on fixed loops from
     * spawnConvoy; level 2 gets four from setupLevel that roam the routeC node graph.
     */
    Vector convoy;
    /**
     * Level 1 spawners that walk a soldier from a start point to a post when the player comes
     * near.
     */
    Vector sentries;
    /**
     * Scratch index list for updateFlashes, cleared at the start of each call.
     */
    Vector expiredFlashes = new Vector();
    /**
     * Scratch index list shared by updateExplosions and updateSparks; each clears it first, so the
     * two must not run interleaved.
     */
    Vector pendingRemovals = new Vector();
    /**
     * Scratch index list for crushTargets.
     */
    Vector pendingKills = new Vector();
    /**
     * Index in vehicles chosen by the last findTarget call, or -1 when the pick was a gunner,
     * soldier or convoy unit, or nothing. An aimed shot damages that building on arrival only when
     * this index is 0 or more.
     */
    int targetIndex;
    /**
     * World point the next aimed shot flies to; the find methods overwrite it whenever they pick a
     * target.
     */
    int targetX;
    int targetY;
    /**
     * True when the last findTarget call found anything; firePlayerShot then aims at targetX,
     * targetY and drawCar turns the turret to turretDir.
     */
    boolean hasTarget = false;
    /**
     * Sine of heading times 45 degrees, scaled by 1000. firePlayerShot reads entry heading for x
     * and entry heading + 2, wrapped at 8, for y, which is the cosine. Heading 1 gives 80 * 707 /
     * 1000 = 56 for both, so a free shot ends 56 right of and 56 above its muzzle.
     */
    public short[] sinTable = {0, 707, 999, 707, 0, -707, -999, -707};
    /**
     * One (dx, dy) pair per car heading, with dy subtracted when used: heading 0 points up, 1
     * right, 2 down and 3 left, the same directions in which applySpeed moves the car.
     */
    public short[] stepTable = {0, 1, 1, 0, 0, -1, -1, 0};
    /**
     * Source x offsets in terrainImg for terrain value v, read at index v - 1; tileOffsetY holds
     * the matching y offsets.
     */
    byte[] tileOffsetX = {0, 10, 20, 30, 40, 50, 60, 0, 10, 20, 30, 40, 50, 60, 0, 10, 20, 30, 40, 50, 60, 0, 10, 20,
            30, 40, 50, 60};
    byte[] tileOffsetY = {0, 0, 0, 0, 0, 0, 0, 10, 10, 10, 10, 10, 10, 10, 20, 20, 20, 20, 20, 20, 20, 30, 30, 30, 30,
            30, 30, 30};
    /**
     * Indices into vehicles, in load order, that level 3 requires destroyed. All five must be
     * destroyed to end the level.
     */
    byte[] primaryTargets = {2, 3, 18, 19, 23};
    /**
     * Level 4 checks only the first five of these indices.
     */
    byte[] secondaryTargets = {2, 6, 9, 29, 31, 33};
    /**
     * Counts paint frames once the wreck is on the ground; on every fireInterval-th frame paint
     * adds another explosion near the wreck.
     */
    public byte frameTick = 0;
    public byte fireInterval = 5;
    /**
     * Counts paint frames once the wreck is on the ground; checkObjectives ends level 1's last
     * phase once it passes 30.
     */
    private byte idleTimer = 0;
    /**
     * Read by update and paint: 1 plays and 3 crashes. Both do nothing for any other value, such
     * as the 6 set by checkObjectives.
     */
    byte state;
    /**
     * Living soldiers drawn in the last paint; updateSentries releases new soldiers only while
     * this is at most 10.
     */
    byte visibleSoldiers;
    /**
     * Updates left before fire accepts another shot; fire sets it to fireDelay and update counts
     * it down to 0.
     */
    byte cooldown;
    byte fireDelay = 3;
    /**
     * Car turret direction 0 to 3, set by fire; drawCar uses it only while hasTarget holds.
     */
    int turretDir;
    /**
     * Car position before the current move, restored when movePlayer rejects the move.
     */
    int prevX;
    int prevY;
    /**
     * playerX is kept between limitLeft and limitRight and playerY between limitTop and
     * limitBottom. scrollLeft and scrollTop sit 30 pixels inside the right and bottom screen edges
     * and are tested in scrollCamera.
     */
    public int limitLeft;
    public int scrollLeft;
    public int limitTop;
    public int scrollTop;
    /**
     * Throttle from -2 to 3. applySpeed turns it into pixels per update (4, 2, 0, 2, 4 and 5 in
     * that order) and moves backwards for negative values; 0 stands still.
     */
    public byte turn;
    /**
     * Enemy shots subtract their damage, and reaching 0 switches state to 3. The HUD bar is health
     * * 18 / 100 pixels wide, 18 at full health and 9 at 50.
     */
    int health;
    /**
     * Fuel from 0 to 100; update takes 1 every 31 updates and a kind-71 pickup adds 25.
     */
    int fuel;
    /**
     * Car muzzle flash counter; fire sets 7 and drawCar counts it down, drawing the flash on odd
     * values, so it blinks at 5, 3 and 1.
     */
    int muzzleTimer;
    /**
     * Bresenham state for moving centerX and centerY toward the home point of the current heading;
     * initCameraLine sets it and stepCameraLine walks it.
     */
    int lineErr;
    int lineDx;
    int lineDy;
    int lineSx;
    int lineSy;
    /**
     * Screen distance between the helicopter and the ground: shadows are drawn this many pixels
     * lower, and the winch rope must reach this length to touch the ground. It is 30 after
     * construction, 50 after startLevel and 0 once a crash has landed.
     */
    public byte liftOffset;
    /**
     * Largest player coordinates, the map size in pixels minus 130, set by readMap.
     */
    public int limitRight;
    public int limitBottom;
    /**
     * Player position in world pixels.
     */
    public int playerX;
    public int playerY;
    /**
     * Screen point where the helicopter is drawn; the camera puts world point (playerX - centerX,
     * playerY - centerY) at the screen's top-left corner.
     */
    public int centerX;
    public int centerY;
    /**
     * When 1, movePlayer applies the throttle each update; crashFall sets it to 0.
     */
    public int moving = 0;
    /**
     * Set when the screen point is away from the home point of the heading; startRecenter then
     * re-aims the camera line and clears it.
     */
    public int recenter = 0;
    /**
     * Craft direction, 0 pointing up and rising clockwise: 0 to 7 in 45-degree steps for the
     * helicopter, 0 to 3 in quarter turns for the car.
     */
    public int heading;
    /**
     * Rotor animation frame, cycling 0, 1, 2 each update while the craft is alive, and during a
     * crash while it is still in the air.
     */
    int rotorFrame = 0;
    /**
     * Home screen point for each of the eight headings; scrollCamera slides centerX and centerY
     * toward the entry for the current heading, two pixels per update. homeY holds the matching y
     * values.
     */
    private byte[] homeX = {64, 25, 28, 17, 64, 109, 100, 100};
    private byte[] homeY = {100, 100, 64, 28, 28, 21, 64, 100};
    /**
     * Six values per heading: source x, source y, width, height and the two anchor offsets that
     * place the frame on centerX, centerY. updateEnemyFire, updateShells and findCrushed also use
     * the width and height to size the aim, hit and crush boxes.
     */
    short[] heliFrames;
    /**
     * Rotor frames in the same six-value layout as heliFrames, indexed by rotorFrame * 6.
     */
    byte[] rotorFrames;
    /**
     * One (dx, dy) muzzle offset per heading, added to the shot start for weapon 1.
     */
    byte[] moveTable;
    /**
     * Two (dx, dy) muzzle offsets per heading, at heading * 4 and heading * 4 + 2; fire picks one
     * of them at random for weapons 4 and 8.
     */
    byte[] strafeTable;
    /**
     * Countdown for fuel use: at -1 it resets to 30 and fuel drops by 1.
     */
    byte timer;
    /**
     * Objective stage of the level, starting at 1; checkObjectives advances it.
     */
    int phase;
    /**
     * When false, kind-70 pickups are neither drawn nor found by findPickup.
     */
    boolean healthDrops;
    /**
     * Crash progress, rising 2 per paint frame; the craft lands at 30.
     */
    int landProgress;
    /**
     * 1 once the crashed craft has landed; crashFall then does nothing.
     */
    int landed;
    /**
     * 1-based position in pickups of the item on or below the winch, 0 for none.
     */
    int pickupIndex;
    /**
     * True from the moment a pickup comes within 20 pixels until the rope is fully back in.
     */
    boolean winching;
    /**
     * 1 while the rope is lowered or waiting at the ground, 2 while it is reeled in.
     */
    int winchPhase;
    /**
     * Rope length in pixels, from 1 up to liftOffset.
     */
    int ropeLength;
    /**
     * Kind of the pickup last found by findPickup, 0 when none; 71 refuels on arrival and any
     * other kind refills ammo.
     */
    int pickupType;
    /**
     * Shots fired per weapon since startLevel.
     */
    int shotsSmall;
    int shotsMedium;
    int shotsLarge;
    /**
     * Running total; startLevel adds the previous level's kills before clearing the counters.
     */
    int score;
    /**
     * Kill counters by kind, filled by countKill and scored by startLevel.
     */
    int gunnerKills;
    int carKills;
    int houseKills;
    int bunkerKills;
    int barrackKills;
    int turretKills;
    int launcherKills;
    /**
     * Ammo for weapons 1, 4 and 8; a supply pickup adds 150, 8 and 2, capped at 500, 40 and 20.
     */
    int ammoSmall;
    int ammoMedium;
    int ammoLarge;
    /**
     * Terrain value per cell in row-major order; 0 draws only the background and, in the car
     * level, blocks the car.
     */
    byte[] tileMap;
    /**
     * Per cell, the slot in tileTable of the map object anchored there, 0 for none; a new object
     * in a cell replaces the old one.
     */
    short[] tileIds;
    /**
     * Packed map objects: kind in bits 0 to 6, y offset in bits 7 to 11 and x offset from bit 12.
     * Slot 0 is never written, because tileCount is raised before each store.
     */
    int[] tileTable;
    /**
     * Last slot used in tileTable; readMap resets it and addRubble keeps raising it during play.
     */
    int tileCount;
    int mapCells;
    /**
     * Tile size in pixels; readMap's limits also use a literal 10.
     */
    public int tileW;
    public int tileH;
    /**
     * Map size in cells, read from the map header.
     */
    public int mapCols;
    public int mapRows;
    /**
     * Tiles in view in each direction; drawing and culling add margins around this count.
     */
    public int viewCols;
    public int viewRows;
    public int screenW;
    public int screenH;
    private Random rng;
    /**
     * Pixel remainder of the camera's top-left corner within its tile.
     */
    int offX;
    int offY;
    /**
     * Screen cursor used while drawTerrain walks the tiles.
     */
    private int drawX;
    private int drawY;
    /**
     * Tile holding the camera's top-left corner.
     */
    public int camRow;
    public int camCol;
    /**
     * World pixel at the screen's top-left; subtracting it turns world coordinates into screen
     * coordinates.
     */
    private int camPixelX;
    private int camPixelY;
    /**
     * Four (dx, dy) muzzle points for kind 84, indexed by an eight-way direction halved.
     * launcherMuzzles does the same for kind 83.
     */
    byte[] turretMuzzles;
    byte[] launcherMuzzles;
    /**
     * Car body shake, kept between -1 and 1.
     */
    int sway;
    /**
     * Route table for on-route convoy units: (x, y, speed) triples.
     */
    short[] waypoints;
    /**
     * Number of waypoints in each on-route unit's loop, in convoy order.
     */
    byte[] groupSize;
    byte[] groupTypes;
    byte[] groupTypesAlt;
    short[] routeA;
    short[] routeB;
    /**
     * Node coordinates and speeds for roaming units, one (x, y, speed) triple per node, with nodes
     * numbered from 1.
     */
    short[] routeC;
    /**
     * Three neighbouring node numbers per routeC node, stored at (node - 1) * 3; updateConvoy
     * picks one of them for a roaming unit.
     */
    byte[] transitions;
    /**
     * Width and height of a soldier or gunner box, set by init.
     */
    int unitW;
    int unitH;
    /**
     * World point of the level 2 phase 1 marker drawn by drawTargetMarker.
     */
    int markerX;
    int markerY;
    int[] cannonPositions;
    int cannonCount;
    /**
     * Start and end points of the sentries for the current level.
     */
    int[] spawnPoints;
    /**
     * Blast reach by shot damage, read by splashDamage; startLevel fills entries 1, 4 and 8, and
     * every other entry stays 0.
     */
    byte[] blastRadius;
    /**
     * Selected weapon, 1, 4 or 8; the value is also the damage of each player shot and picks its
     * impact effect.
     */
    public byte weapon;
    /**
     * Four values per turret aim 0 to 3: source x, y, width and height in vehicleImg.
     */
    byte[] turretFrames;
    /**
     * Muzzle puff frames, four values per direction: source x, y, width and height in effectImg.
     */
    byte[] puffFrames;
    /**
     * One (dx, dy) muzzle point per direction for gunners and soldiers, relative to their
     * top-left.
     */
    byte[] recoilOffsets;
    /**
     * One (dx, dy) muzzle point per turret aim, relative to the turret mount.
     */
    byte[] barrelOffsets;
    /**
     * One (dx, dy) turret mount per pair of body direction and turret aim, read at (dir * 4 + aim)
     * * 2.
     */
    byte[] turretMounts;
    /**
     * One (dx, dy) pivot per body direction, the point a stopped turret aims from.
     */
    byte[] turretPivots;
    /**
     * Six values per body direction, in the heliFrames layout, for the player car and convoy
     * bodies.
     */
    byte[] carFrames;
    /**
     * Four values per building kind 80 to 84, read at (kind - 80) * 4: source x, y, width and
     * height in enemyImg. readMap also copies the size into Enemy width and height.
     */
    private byte[] targetFrames;
    /**
     * Six values per kind 80 to 84 for the destroyed overlay: source x, y, width, height and the
     * offset from the building's top-left.
     */
    private byte[] enemyOffsets;
    /**
     * Six values per explosion frame 0 to 5: source x, y, width, height and the anchor that places
     * the frame on the blast point.
     */
    private byte[] smokeFrames;
    /**
     * Largest map byte read as terrain; larger bytes start an object record.
     */
    int maxTile;
    /**
     * Sprite sheets, set by loadImages and loadPlayerImages and dropped by releaseImages; each
     * draw clips to one frame and offsets the whole sheet so only that frame shows.
     */
    private Image smokeImg;
    private Image parachuteImg;
    private Image hudImg;
    private Image explosionImg;
    private Image vehicleImg;
    private Image groundImg;
    private Image enemyImg;
    private Image effectImg;
    private Image targetImg;
    public Image terrainImg;
    public Image fontImg;
    private Image playerImg;
    private Image turretImg;
    private Image shadowImg;
    private Image shadowImg2;
    /**
     * Four values per map object kind, read at (kind - 50) * 4: source x, y, width and height in
     * groundImg, used for packed map objects, pickups and rubble.
     */
    byte[] objectFrames;
    /**
     * Twelve values per direction, three frames of four (source x, y, width, height) in effectImg,
     * for gunners, soldiers and sentries.
     */
    private byte[] soldierFrames;
    /**
     * Three values per direction for the boss marker: source x, width and height.
     */
    byte[] markerFrames;
    /**
     * (dx, dy) shifts for walking frames, read at (frame + 1) * 16 + dir * 2.
     */
    byte[] soldierOffsets;
    /**
     * Three debris frames of six values each (source x, y, width, height and offset), played when
     * a gunner or soldier dies.
     */
    byte[] debrisFrames;

    /** Short-lived marker: explosions, sparks, flashes, pickups and crushed targets. */
    static final class Pickup {
        /**
         * World position in pixels, the point the effect or item is drawn at.
         */
        int x;
        int y;
        /**
         * Meaning depends on the list: frame number for explosions and sparks, remaining updates
         * for flashes, vehicles index for hitTargets.
         */
        int count = 0;
        /**
         * Object kind for map pickups, damage kind for explosions, puffFrames direction for
         * flashes, enemy kind for hitTargets.
         */
        byte kind;
        /**
         * Updates left before an explosion or spark moves to its next frame.
         */
        byte tick;

        Pickup() {
            y = 0;
            x = 0;
            kind = 0;
        }
    }

    /** Shot travelling along a Bresenham line. */
    static final class Bullet {
        /**
         * Start point; initPath moves the shot here.
         */
        int startX;
        int startY;
        /**
         * End point, where the shot bursts if nothing is hit first.
         */
        int endX;
        int endY;
        /**
         * 0 for a free player shot, 1 for an enemy shot, 3 for a player shot aimed at a found
         * target.
         */
        int kind;
        /**
         * 16-sector direction, set when fired.
         */
        int dir;
        /**
         * Index in vehicles that an aimed shot damages on arrival; -1 when the target was not a
         * vehicle.
         */
        int targetIndex;
        /**
         * Bresenham error term; dx and dy hold the absolute distances and stepX, stepY their
         * signs.
         */
        int err;
        int dx;
        int dy;
        int stepX;
        int stepY;
        int x;
        int y;
        /**
         * Path steps per update, which is pixels along the longer axis.
         */
        int speed;
        /**
         * Damage dealt: 1, 4 or 8 for the player's weapons, 1 or 4 for enemies.
         */
        byte damage;
        /**
         * 1 once the shot has reached its end point or hit something; stepPath then stops moving
         * it.
         */
        int done = 0;

        Bullet() {
            speed = 1;
        }
    }

    /** Static enemy object on the map. */
    static final class Enemy {
        int x;
        int y;
        /**
         * Distance to the player, refreshed while drawn; 10000 stands for out of range.
         */
        int distance;
        /**
         * Map cell the enemy came from, used for tile-based culling.
         */
        byte col;
        byte row;
        /**
         * Size copied from targetFrames for kinds 80 to 84; other kinds keep 0.
         */
        byte width;
        byte height;
        /**
         * Hits left: 8 for buildings and turrets, 4 for gunners, 0 for kinds 96 and 106. At 0 or
         * below the enemy counts as destroyed and is no longer targeted.
         */
        byte health = 0;
        /**
         * Four-way facing for gunners, turned toward the player while in range.
         */
        byte dir;
        /**
         * Debris frame 0 to 2 of a dead gunner; wreckTimer counts draws until the next one.
         */
        byte wreckFrame;
        byte wreckTimer;
        /**
         * Updates until the next shot: gunners wait 31 updates between shots while in range,
         * turrets and launchers 20.
         */
        byte shotTimer;
        /**
         * Updates left to show the health bar after a hit.
         */
        byte hitFlash;
        /**
         * Kind from the map, with 94 and 95 rewritten to 81 and 84 at load.
         */
        byte type;
        /**
         * Muzzle flash counter, drawn on odd values.
         */
        byte muzzleTimer;
        /**
         * Enemies in vehicles fire and can be targeted only while active; 94, 95, 96 and 106 start
         * inactive, and activateType wakes a kind.
         */
        boolean active;
        /**
         * Whether the enemy lay inside the culled range at the last paint; targeting, gunner fire
         * and blockedByVehicle read it.
         */
        boolean visible;
    }

    /** Moving unit: convoy vehicle, soldier or sentry. */
    static final class Tank {
        /**
         * Start of the current path leg; initPath moves the unit here.
         */
        int startX;
        int startY;
        /**
         * End of the current path leg.
         */
        int endX;
        int endY;
        byte dir;
        int err;
        int dx;
        int dy;
        int stepX;
        int stepY;
        int x;
        int y;
        /**
         * 1 once the unit has reached its end point; stepPath then stops.
         */
        byte arrived = 0;
        /**
         * Updates until the next fire check: 15 for convoy units, 10 for soldiers.
         */
        byte fireTimer;
        byte muzzleTimer;
        /**
         * Walk animation countdown for sentries.
         */
        int animTimer;
        /**
         * Path steps per update for convoy units; for sentries non-zero means walking; soldiers
         * count it down to toggle their walk frame.
         */
        byte speed = 1;
        /**
         * Convoy movement switch: updateConvoy moves a unit only while this is above 0, and
         * updateConvoyFire sets 0 when it fires and 1 when the player is out of range.
         */
        byte moving;
        /**
         * Waiting countdown, also reused to time a dead soldier's debris frames.
         */
        byte waitTimer;
        /**
         * Distance to the player, refreshed while on screen; 10000, or 1000 at spawn, stands for
         * out of range.
         */
        int distance;
        /**
         * Hits left: 16 for convoy units, 3 for map soldiers, 4 for soldiers left by sentries, 100
         * for the boss.
         */
        byte health;
        /**
         * 1 for soldiers that close in on the player, 0 for those that step away.
         */
        byte chases;
        /**
         * Walk frame 0 or 1 while alive, debris frame 0 to 2 after death.
         */
        byte frame;
        /**
         * For on-route units the index of the waypoint being driven to; for roaming units the
         * 1-based routeC node being driven to.
         */
        byte waypoint;
        /**
         * Updates left to show the health bar after a hit.
         */
        byte hitFlash = 10;
        /**
         * 0 hides a convoy unit; hitConvoy clears it on destruction.
         */
        byte shown;
        /**
         * Whether the unit was in or near the view at the last check; targeting reads it.
         */
        boolean onScreen;
        /**
         * True for units looping through waypoints, false for units roaming the routeC graph.
         */
        boolean onRoute;
        /**
         * Node the roaming unit last left, which the next pick skips.
         */
        byte prevWaypoint;
    }

    /**
     * Fills the sprite, offset and route tables and the starting values. The lists and the random
     * generator come from init, so init must run before loadLevel, update or paint.
     */
    public GameScene(int screenW, int screenH) {
        heliFrames = new short[]{0, 0, 15, 28, 8, 9, 15, 0, 27, 23, 16, 7, 42, 0, 35, 14, 22, 5, 78, 0, 23, 24, 14,
                13, 101, 0, 15, 28, 8, 15, 116, 0, 24, 24, 10, 13, 139, 0, 35, 14, 14, 5, 175, 0, 27, 23, 12, 7};
        rotorFrames = new byte[]{0, 0, 28, 24, 15, 12, 28, 0, 26, 22, 13, 11, 54, 0, 26, 22, 13, 11};
        moveTable = new byte[]{0, -10, 13, -6, 14, 6, 9, 13, 0, 14, -9, 13, -14, 6, -13, -6};
        strafeTable = new byte[]{-10, -5, 10, -5, -1, -9, 15, -2, -2, -7, 16, 7, 3, -7, 13, 13, 10, -4, 11, 15, 13, -2,
                3, 17, 14, 5, 3, 18, 13, 9, -5, 17, 9, 15, 9, -15, 5, 17, -13, 9, -3, 18, -14, 5, -3, 17, -12, -3, -11,
                16, -8, -7, -13, 14, -2, -9, -16, 7, 4, -8, -15, 0, 7, -9};
        timer = 30;
        phase = 1;
        healthDrops = false;
        landed = 0;
        score = 0;
        drawX = 0;
        drawY = 0;
        turretMuzzles = new byte[]{17, 4, 17, 14, 8, 13, 5, 2};
        launcherMuzzles = new byte[]{15, 4, 16, 13, 6, 13, 3, 4};
        sway = 0;
        waypoints = new short[0];
        groupSize = new byte[0];
        groupTypes = new byte[]{7, 9};
        groupTypesAlt = new byte[]{3};
        // Triples of (x, y, speed). Levels 1, 3 and 4 split it into groups of groupTypes sizes:
        // 7 triples for unit 0, then 9 for unit 1, 16 in all.
        routeA = new short[]{0, 253, 2, 216, 253, 2, 215, 453, 2, 0, 453, 2, 215, 453, 2, 216, 253, 2, 0, 253, 2, 435,
                683, 2, 435, 547, 2, 348, 547, 2, 348, 456, 2, 220, 451, 2, 220, 455, 2, 348, 456, 2, 348, 547, 2, 435,
                547, 2};
        routeB = new short[]{47, 406, 1, 1, 364, 406, 2, 1, 424, 446, 3, 1};
        routeC = new short[]{115, 185, 2, 115, 285, 2, 115, 385, 2, 165, 385, 2, 165, 455, 2, 245, 454, 2, 245, 335,
                2, 195, 335, 2, 195, 285, 2, 195, 185, 2, 155, 185, 2, 315, 455, 2, 315, 485, 2, 315, 515, 2, 275, 515,
                2, 275, 605, 2, 315, 605, 2, 315, 645, 2, 435, 645, 2, 565, 645, 2, 565, 585, 2, 495, 585, 2, 495, 545,
                2, 565, 545, 2, 565, 485, 2, 435, 485, 2, 155, 115, 2, 395, 115, 2, 395, 195, 2, 435, 195, 2, 435, 275,
                2, 395, 275, 2, 395, 335, 2, 305, 336, 2, 305, 285, 2, 395, 385, 2, 525, 385, 2, 526, 215, 2};
        transitions = new byte[]{2, 11, 2, 1, 3, 9, 2, 4, 2, 3, 5, 3, 4, 6, 4, 5, 7, 12, 6, 8, 6, 7, 9, 7, 8, 10, 35, 9,
                11, 9, 10, 1, 27, 6, 13, 6, 12, 14, 26, 13, 15, 13, 14, 16, 14, 15, 17, 15, 16, 18, 16, 17, 19, 17, 18,
                20, 26, 19, 21, 19, 20, 22, 20, 21, 23, 21, 22, 24, 22, 23, 25, 23, 24, 26, 24, 25, 19, 13, 11, 28, 11,
                27, 29, 27, 28, 30, 28, 29, 31, 29, 30, 32, 31, 31, 33, 31, 34, 32, 36, 33, 35, 33, 34, 9, 34, 33, 37,
                33, 36, 38, 36, 37, 37, 37};
        markerX = 220;
        markerY = 157;
        cannonPositions = new int[]{487, 142, 473, 161, 504, 153, 494, 181, 527, 162, 528, 196};
        cannonCount = 3;
        blastRadius = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        turretFrames = new byte[]{36, 0, 3, 7, 36, 8, 8, 3, 40, 0, 2, 6, 36, 12, 7, 2};
        puffFrames = new byte[]{29, 26, 3, 3, 29, 14, 3, 3, 29, 18, 3, 3, 29, 22, 3, 3};
        recoilOffsets = new byte[]{3, -1, 9, 2, 2, 10, -2, 2};
        barrelOffsets = new byte[]{-1, -2, 8, 1, 0, 5, -2, 1};
        turretMounts = new byte[]{-2, 12, -4, 14, -2, 13, -5, 14, 0, -5, 0, -3, 1, -3, -2, -2, 7, -3, 5, 0, 7, 0, 3,
                1, 12, 5, 12, 7, 13, 7, 10, 8};
        turretPivots = new byte[]{0, 12, 2, 2, 7, 7, 14, 0};
        carFrames = new byte[]{0, 0, 9, 17, 5, 9, 9, 0, 17, 12, 9, 6, 26, 0, 9, 18, 5, 9, 9, 14, 17, 10, 9, 5};
        targetFrames = new byte[]{37, 0, 37, 46, 0, 0, 37, 42, 74, 0, 38, 35, 112, 0, 19, 50, 0, 42, 22, 23};
        enemyOffsets = new byte[]{102, 50, 28, 20, 5, 5, 74, 35, 24, 17, 6, 2, 75, 52, 27, 19, 5, 5, 47, 46, 28, 25,
                -7, 17, 23, 46, 24, 22, -1, 1};
        smokeFrames = new byte[]{0, 0, 8, 9, 4, 4, 8, 0, 21, 19, 11, 10, 29, 0, 18, 19, 8, 9, 47, 0, 19, 19, 8, 9, 66,
                0, 18, 12, 8, 9, 84, 0, 15, 11, 8, 9};
        maxTile = 29;
        objectFrames = new byte[]{0, 0, 16, 23, 16, 0, 16, 23, 32, 0, 15, 23, 47, 0, 15, 23, 63, 47, 6, 9, 49, 37, 8,
                12, 34, 38, 14, 13, 20, 38, 14, 14, 0, 23, 44, 14, 54, 23, 7, 10, 43, 51, 7, 8, 62, 36, 7, 10, 0, 0, 0,
                0, 55, 33, 3, 4, 44, 23, 9, 8, 62, 0, 6, 16, 62, 16, 4, 19, 0, 37, 19, 18, 0, 0, 0, 0, 0, 0, 0, 0, 50,
                49, 8, 11, 59, 48, 4, 9};
        soldierFrames = new byte[]{0, 12, 5, 12, 0, 24, 5, 12, 0, 36, 5, 12, 5, 12, 8, 11, 5, 23, 9, 11, 5, 34, 9, 11,
                13, 12, 5, 12, 14, 24, 5, 12, 14, 36, 5, 12, 18, 12, 8, 11, 19, 23, 9, 11, 19, 34, 9, 11};
        markerFrames = new byte[]{0, 7, 10, 8, 9, 11, 18, 7, 11, 26, 9, 12};
        soldierOffsets = new byte[]{0, 0, 0, -1, -1, -1, 0, -1, 0, -1, 0, -1, -2, -1, -1, -1, 0, 0, 0, -1, 0, -1, 0,
                -1, 0, -1, 0, -1, -2, -1, -1, -1, 0, 0, 0, -1, 1, -1, 0, -1, 0, -1, 0, -1, -2, -1, -1, -1};
        debrisFrames = new byte[]{0, 34, 10, 14, -4, 0, 10, 34, 14, 6, -3, 3, 10, 40, 16, 6, -3, 3};
        this.screenW = screenW;
        this.screenH = screenH;
        tileW = 10;
        tileH = 10;
        camRow = 0;
        camCol = 0;
        viewCols = 13;
        viewRows = 13;
        drawX = 0;
        drawY = 0;
        limitLeft = 110;
        limitTop = 110;
        // Scroll thresholds 30 pixels inside the right and bottom screen edges.
        scrollLeft = this.screenW - 30;
        scrollTop = this.screenH - 30;
        heading = 0;
        turn = 0;
        // Starting altitude; startLevel replaces it with 50.
        liftOffset = 30;
        health = 99;
        fuel = 100;
    }

    public final void paint(Graphics g) {
        switch (state) {
            case 1:
                drawWorld(g);
                if (GameUtil.currentLevel != 2) {
                    drawHeliShadow(g);
                    drawRotorShadow(g);
                    drawWinch(g);
                    drawHeli(g);
                } else {
                    drawCar(g);
                    if (GameUtil.currentLevel == 2 & phase == 1) {
                        drawTargetMarker(g);
                    }
                }
                drawLayers(g);
                drawHud(g);
                return;
            case 3:
                drawWorld(g);
                if (GameUtil.currentLevel != 2) {
                    crashFall();
                    drawHeliShadow(g);
                    drawRotorShadow(g);
                    drawHeli(g);
                } else {
                    drawCar(g);
                    liftOffset = 0;
                }
                if (liftOffset == 0) {
                    idleTimer++;
                    frameTick++;
                    if (frameTick % fireInterval == 0) {
                        addExplosion(playerX + randomInt(20) - 20, playerY + randomInt(20) - 20, (byte) 8);
                    }
                }
                drawLayers(g);
                break;
            default:
                break;
        }
    }

    private void drawHud(Graphics g) {
        g.drawImage(hudImg, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(80, 199, 39);
        g.fillRect(28, 2, health * 18 / 100, 5);
        g.fillRect(70, 2, fuel * 18 / 100, 5);
        Integer value = new Integer(0);
        byte[] hudDigits = new byte[5];
        switch (weapon) {
            case 1:
                hudDigits[0] = 10;
                value = new Integer(ammoSmall);
                break;
            case 4:
                hudDigits[0] = 11;
                value = new Integer(ammoMedium);
                break;
            case 8:
                hudDigits[0] = 12;
                value = new Integer(ammoLarge);
                break;
            default:
                break;
        }
        // 13 leaves a blank cell
        hudDigits[1] = 13;
        String amount = value.toString();
        int digitCount = 0;
        for (int i = amount.length() - 1; i >= 0; i--) {
            hudDigits[4 - digitCount] = (byte) (amount.charAt(i) - 48);
            digitCount++;
        }
        switch (digitCount) {
            case 1:
                hudDigits[3] = 0;
                hudDigits[2] = 0;
                break;
            case 2:
                hudDigits[2] = 0;
                break;
            default:
                break;
        }
        drawDigits(g, hudDigits, 93, 2);
    }

    private void drawTargetMarker(Graphics g) {
        int auxX = markerX / tileW;
        int auxY = markerY / tileH;
        if (auxX < camCol - 1 | auxX > camCol + viewCols) {
            return;
        }
        if (auxY < camRow - 1 | auxY > camRow + viewRows) {
            return;
        }
        int newX = markerX - camPixelX;
        int newY = markerY - camPixelY;
        g.setClip(newX, newY, soldierFrames[26], soldierFrames[27]);
        g.drawImage(effectImg, newX - soldierFrames[24], newY - soldierFrames[25], Graphics.TOP | Graphics.LEFT);
    }

    private void drawLayers(Graphics g) {
        drawFlashes(g);
        drawShells(g);
        drawSparks(g);
        drawExplosions(g);
    }

    private void drawWorld(Graphics g) {
        updateCamera();
        drawTerrain(g);
        drawBuildings(g);
        drawPickups(g);
        drawConvoy(g);
        drawVehicles(g);
        drawInfantry(g);
        drawSentries(g);
        drawSoldiers(g);
    }

    public final void init() {
        if (sparks != null) {
            return;
        }
        infantry = new Vector();
        vehicles = new Vector();
        sparks = new Vector();
        tileTable = new int[256];
        tileCount = 0;
        explosions = new Vector();
        flashes = new Vector();
        shells = new Vector();
        doomed = new Vector();
        convoy = new Vector();
        soldiers = new Vector();
        rng = new Random();
        weapon = 1;
        pickups = new Vector();
        sentries = new Vector();
        hitTargets = new Vector();
        unitW = 7;
        unitH = 11;
    }

    public final void loadLevel(int level) {
        try {
            String file = new StringBuffer().append("/").append(level).toString();
            InputStream is = getClass().getResourceAsStream(file);
            if (is != null) {
                readMap(is);
                is.close();
                return;
            }
            System.out.println(new StringBuffer().append("Could not load file: ").append(file).toString());
        } catch (IOException ioexception) {
            System.out.println(ioexception.toString());
        }
    }

    private void readMap(InputStream in) {
        byte[] buf = new byte[5];
        clearLists();
        try {
            in.read(buf, 0, 3);
            mapCols = buf[1];
            mapRows = buf[2];
        } catch (IOException ioexception) {
            System.out.println(ioexception.toString());
            return;
        }
        mapCells = mapRows * mapCols;
        limitRight = mapCols * 10 - 130;
        limitBottom = mapRows * 10 - 130;
        tileMap = new byte[mapCells];
        tileIds = new short[mapCells];
        for (int j = 0; j < mapCells; j++) {
            tileMap[j] = 0;
        }
        tileCount = 0;
        for (int r = 0; r < mapRows; r++) {
            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();
            for (int c = 0; c < mapCols; c++) {
                try {
                    // 127 ends a cell; values up to maxTile are terrain, others are objects with an offset
                    while (in.read(buf, 0, 1) >= 1 && buf[0] != 127) {
                        if (buf[0] <= maxTile) {
                            tileMap[r * mapCols + c] |= buf[0];
                            continue;
                        }
                        in.read(buf, 1, 2);
                        byte tileType = buf[0];
                        byte tileX = buf[1];
                        byte tileY = buf[2];
                        switch (tileType) {
                            case 70:
                            case 71: {
                                Pickup pickup = new Pickup();
                                pickup.x = c * tileW + tileX;
                                pickup.y = r * tileH + tileY;
                                pickup.kind = tileType;
                                pickups.addElement(pickup);
                                continue;
                            }
                            case 80:
                            case 81:
                            case 82:
                            case 83:
                            case 84:
                            case 90:
                            case 94:
                            case 95:
                            case 96:
                            case 106: {
                                Enemy enemy = new Enemy();
                                enemy.distance = 10000;
                                enemy.shotTimer = 1;
                                enemy.x = c * tileW + tileX;
                                enemy.y = r * tileH + tileY;
                                enemy.col = (byte) c;
                                enemy.row = (byte) r;
                                if (tileType == 96 | tileType == 106 | tileType == 95 | tileType == 94) {
                                    enemy.active = false;
                                } else {
                                    enemy.active = true;
                                }
                                enemy.visible = true;
                                if (tileType == 95) {
                                    tileType = 84;
                                }
                                if (tileType == 94) {
                                    tileType = 81;
                                    enemy.health = 8;
                                }
                                enemy.type = tileType;
                                if (tileType == 80 | tileType == 81 | tileType == 82 | tileType == 84
                                        | tileType == 83) {
                                    enemy.width = targetFrames[(tileType - 80) * 4 + 2];
                                    enemy.height = targetFrames[(tileType - 80) * 4 + 3];
                                    enemy.health = 8;
                                }
                                if (tileType == 90) {
                                    enemy.shotTimer = 0;
                                    enemy.dir = 2;
                                    enemy.health = 4;
                                    infantry.addElement(enemy);
                                    continue;
                                }
                                vehicles.addElement(enemy);
                                continue;
                            }
                            case 92:
                            case 93: {
                                Tank soldier = new Tank();
                                int startX = c * tileW + tileX;
                                soldier.endX = startX;
                                soldier.startX = startX;
                                soldier.x = startX;
                                int startY = r * tileH + tileY;
                                soldier.endY = startY;
                                soldier.startY = startY;
                                soldier.y = startY;
                                if (tileType == 92) {
                                    soldier.chases = 1;
                                } else {
                                    soldier.chases = 0;
                                }
                                soldier.health = 3;
                                soldier.distance = 1000;
                                soldier.hitFlash = 0;
                                soldiers.addElement(soldier);
                                continue;
                            }
                            default: {
                                int packed = 0 | tileType | tileX << 12 | tileY << 7;
                                tileCount++;
                                if (tileCount > 255) {
                                    tileCount--;
                                }
                                tileTable[tileCount] = packed;
                                tileIds[r * mapCols + c] = (short) tileCount;
                                continue;
                            }
                        }
                    }
                } catch (IOException ioexception) {
                    return;
                }
            }
        }
    }

    public final void loadImages(int option) {
        switch (option) {
            case 1:
                groundImg = GameUtil.loadImage("/p.png");
                terrainImg = GameUtil.loadImage("/d.png");
                enemyImg = GameUtil.loadImage("/sa.png");
                targetImg = GameUtil.loadImage("/b.png");
                return;
            case 2:
                hudImg = GameUtil.loadImage("/sb.png");
                explosionImg = GameUtil.loadImage("/e.png");
                effectImg = GameUtil.loadImage("/t.png");
                return;
            case 3:
                vehicleImg = GameUtil.loadImage("/j.png");
                GameUtil.loadImage("/rt.png");
                return;
            case 4:
                smokeImg = GameUtil.loadImage("/c.png");
                parachuteImg = GameUtil.loadImage("/y.png");
                fontImg = GameUtil.loadImage("/w.png");
                break;
            default:
                break;
        }
    }

    public final void releaseImages() {
        smokeImg = null;
        parachuteImg = null;
        terrainImg = null;
        explosionImg = null;
        vehicleImg = null;
        groundImg = null;
        enemyImg = null;
        effectImg = null;
        targetImg = null;
        fontImg = null;
        hudImg = null;
        playerImg = null;
        shadowImg = null;
        turretImg = null;
        shadowImg2 = null;
    }

    public final void loadPlayerImages() {
        releasePlayerImages();
        try {
            playerImg = Image.createImage("/h.png");
            shadowImg = Image.createImage("/hs.png");
            turretImg = Image.createImage("/r.png");
            shadowImg2 = Image.createImage("/rs.png");
        } catch (IOException _ex) {
        }
    }

    private void releasePlayerImages() {
        playerImg = null;
        shadowImg = null;
        turretImg = null;
        shadowImg2 = null;
    }

    private void updateCamera() {
        int left = playerX - centerX;
        int top = playerY - centerY;
        offX = left % tileW;
        offY = top % tileH;
        camCol = left / tileW;
        camRow = top / tileH;
        camPixelX = camCol * tileW + offX;
        camPixelY = camRow * tileH + offY;
    }

    private void drawInfantry(Graphics g) {
        int halfW = unitW / 2;
        int halfH = unitH / 2;
        for (int i = 0; i < infantry.size(); i++) {
            Enemy enemy = (Enemy) infantry.elementAt(i);
            enemy.distance = 10000;
            enemy.visible = false;
            if (!(enemy.col < camCol - 1 | enemy.col > camCol + viewCols)
                    && !(enemy.row < camRow - 1 | enemy.row > camRow + viewRows)) {
                enemy.visible = true;
                if (enemy.health > 0) {
                    int dx = playerX - enemy.x - halfW;
                    int dy = playerY - enemy.y - halfH;
                    enemy.distance = (int) sqrt(dx * dx + dy * dy);
                    int sx = enemy.x - camPixelX;
                    int sy = enemy.y - camPixelY;
                    int frame = enemy.dir * 12;
                    g.setClip(sx, sy, soldierFrames[frame + 2], soldierFrames[frame + 3]);
                    g.drawImage(effectImg, sx - soldierFrames[frame], sy - soldierFrames[frame + 1],
                            Graphics.TOP | Graphics.LEFT);
                    if (enemy.hitFlash > 0) {
                        enemy.hitFlash--;
                        drawHealthBar(g, sx, sy, enemy.health, 90);
                    }
                    if (enemy.muzzleTimer > 0) {
                        enemy.muzzleTimer--;
                    }
                    if ((enemy.muzzleTimer & 1) == 1) {
                        int flash = enemy.dir * 4;
                        int fx = sx + recoilOffsets[enemy.dir * 2];
                        int fy = sy + recoilOffsets[enemy.dir * 2 + 1];
                        g.setClip(fx, fy, puffFrames[flash + 2], puffFrames[flash + 3]);
                        g.drawImage(effectImg, fx - puffFrames[flash], fy - puffFrames[flash + 1],
                                Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    int sx = enemy.x - camPixelX;
                    int sy = enemy.y - camPixelY;
                    if (enemy.wreckFrame < 2 && enemy.wreckTimer-- <= 0) {
                        enemy.wreckFrame++;
                        enemy.wreckTimer = 2;
                    }
                    int frame = enemy.wreckFrame * 6;
                    g.setClip(sx + debrisFrames[frame + 4], sy + debrisFrames[frame + 5], debrisFrames[frame + 2],
                            debrisFrames[frame + 3]);
                    g.drawImage(effectImg, sx + debrisFrames[frame + 4] - debrisFrames[frame],
                            sy + debrisFrames[frame + 5] - debrisFrames[frame + 1], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        g.setClip(0, 0, screenW, screenH);
    }

    private void drawTerrain(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(232, 183, 112);
        g.fillRect(0, 0, 128, 128);
        drawX = -offX - tileW;
        drawY = -offY - tileH;
        for (int row = camRow - 1; row < camRow + viewRows + 1; row++) {
            int rowStart = row * mapCols;
            for (int col = camCol - 1; col <= camCol + viewCols + 1; col++) {
                short tile = tileMap[rowStart + col];
                if (tile == 0) {
                    drawX += tileW;
                } else {
                    short index = (short) (tile - 1);
                    g.setClip(drawX, drawY, tileW, tileH);
                    g.drawImage(terrainImg, drawX - tileOffsetX[index], drawY - tileOffsetY[index],
                            Graphics.TOP | Graphics.LEFT);
                    drawX += tileW;
                }
            }
            drawY += tileH;
            drawX = 0 - offX - tileW;
        }
    }

    private void drawBuildings(Graphics g) {
        int startX = 0 - offX - tileW * 4;
        int y = 0 - offY - tileH * 2;
        for (int row = camRow - 2; row < camRow + viewRows + 2; row++) {
            int rowStart = row * mapCols;
            if (row >= 0) {
                int x = startX;
                for (int col = camCol - 4; col <= camCol + viewCols + 4; col++) {
                    if (col < 0) {
                        x += tileW;
                    } else {
                        short id = tileIds[rowStart + col];
                        if (id == 0) {
                            x += tileW;
                        } else {
                            // packed: type in bits 0-6, y offset in bits 7-11, x offset from bit 12
                            int packed = tileTable[id];
                            int type = packed & 0x7f;
                            int dx = (packed >> 12) & 0x1f;
                            int dy = (packed >> 7) & 0x1f;
                            int px = dx + x;
                            int py = dy + y;
                            if (px + objectFrames[(type - 50) * 4 + 2] < 0 & py + objectFrames[(type - 50) * 4 + 3] < 0) {
                                x += tileW;
                            } else {
                                int frame = (type - 50) * 4;
                                g.setClip(px, py, objectFrames[frame + 2], objectFrames[frame + 3]);
                                g.drawImage(groundImg, px - objectFrames[frame], py - objectFrames[frame + 1],
                                        Graphics.TOP | Graphics.LEFT);
                                x += tileW;
                            }
                        }
                    }
                }
            }
            y += tileH;
        }
        g.setClip(0, 0, screenW, screenH);
    }

    private void drawVehicles(Graphics g) {
        int left = camCol * tileW + offX;
        int top = camRow * tileH + offY;
        int turretHalfW = targetFrames[18] / 2;
        int turretHalfH = targetFrames[19] / 2;
        int launcherHalfW = targetFrames[14] / 2;
        int launcherHalfH = targetFrames[15] / 2;
        for (int i = 0; i < vehicles.size(); i++) {
            Enemy enemy = (Enemy) vehicles.elementAt(i);
            enemy.distance = 10000;
            byte type = enemy.type;
            enemy.visible = false;
            if (!(enemy.col < camCol - 4 | enemy.col > camCol + viewCols)
                    && !(enemy.row < camRow - 4 | enemy.row > camRow + viewRows)) {
                enemy.visible = true;
                int sx = enemy.x - left;
                int sy = enemy.y - top;
                switch (type) {
                    case 80:
                    case 81:
                    case 82: {
                        int frame = (type - 80) * 4;
                        g.setClip(sx, sy, targetFrames[frame + 2], targetFrames[frame + 3]);
                        g.drawImage(enemyImg, sx - targetFrames[frame], sy - targetFrames[frame + 1],
                                Graphics.TOP | Graphics.LEFT);
                        if (enemy.health <= 0) {
                            int wreck = (type - 80) * 6;
                            g.setClip(sx + enemyOffsets[wreck + 4], sy + enemyOffsets[wreck + 5],
                                    enemyOffsets[wreck + 2], enemyOffsets[wreck + 3]);
                            g.drawImage(enemyImg, sx + enemyOffsets[wreck + 4] - enemyOffsets[wreck],
                                    sy + enemyOffsets[wreck + 5] - enemyOffsets[wreck + 1], Graphics.TOP | Graphics.LEFT);
                        }
                        if (enemy.hitFlash > 0) {
                            enemy.hitFlash--;
                            drawHealthBar(g, sx, sy, enemy.health, type);
                        }
                        break;
                    }
                    case 83:
                    case 84: {
                        int spare = 0;
                        if (enemy.health <= 0) {
                            int wreck = (type - 80) * 6;
                            g.setClip(sx + enemyOffsets[wreck + 4], sy + enemyOffsets[wreck + 5],
                                    enemyOffsets[wreck + 2], enemyOffsets[wreck + 3]);
                            g.drawImage(enemyImg, sx + enemyOffsets[wreck + 4] - enemyOffsets[wreck],
                                    sy + enemyOffsets[wreck + 5] - enemyOffsets[wreck + 1], Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        int dx;
                        int dy;
                        if (type == 84) {
                            dx = Math.abs(playerX - enemy.x - turretHalfW);
                            dy = Math.abs(playerY - enemy.y - turretHalfH);
                        } else {
                            dx = Math.abs(playerX - enemy.x - launcherHalfW);
                            dy = Math.abs(playerY - enemy.y - launcherHalfH);
                        }
                        enemy.distance = (int) sqrt(dx * dx + dy * dy);
                        int frame = (type - 80) * 4;
                        g.setClip(sx, sy, targetFrames[frame + 2], targetFrames[frame + 3]);
                        g.drawImage(enemyImg, sx - targetFrames[frame], sy - targetFrames[frame + 1],
                                Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, screenW, screenH);
                        if (enemy.hitFlash > 0) {
                            enemy.hitFlash--;
                            drawHealthBar(g, sx, sy, enemy.health, type);
                        }
                        break;
                    }
                    case 90: {
                        int frame = enemy.dir * 12;
                        g.setClip(sx, sy, soldierFrames[frame + 2], soldierFrames[frame + 3]);
                        g.drawImage(effectImg, sx - soldierFrames[frame], sy - soldierFrames[frame + 1],
                                Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, screenW, screenH);
                        if (enemy.hitFlash > 0) {
                            enemy.hitFlash--;
                            drawHealthBar(g, sx, sy, enemy.health, type);
                        }
                        break;
                    }
                    case 96:
                        g.setClip(0, 0, screenW, screenH);
                        g.drawImage(targetImg, sx, sy, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 106: {
                        int spare = 0;
                        g.setClip(sx, sy, carFrames[8], carFrames[9]);
                        g.drawImage(vehicleImg, sx - carFrames[6], sy - carFrames[7], Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, screenW, screenH);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        g.setClip(0, 0, screenW, screenH);
    }

    private int findTarget() {
        if (GameUtil.currentLevel != 2) {
            return findTargetAir();
        }
        return findTargetGround();
    }

    private int findTargetAir() {
        updateCamera();
        int best = 10000;
        int spare = 0;
        int bottom = 0;
        int right = 0;
        int top = 0;
        int left = 0;
        hasTarget = false;
        targetIndex = -1;
        // search box in front of the helicopter
        switch (heading) {
            case 0:
                left = playerX - 30;
                right = playerX + 30;
                top = playerY - 80;
                bottom = playerY - 10;
                break;
            case 1:
                left = playerX + 10;
                right = playerX + 80;
                top = playerY - 80;
                bottom = playerY - 10;
                break;
            case 2:
                left = playerX + 10;
                right = playerX + 80;
                top = playerY - 30;
                bottom = playerY + 30;
                break;
            case 3:
                left = playerX + 10;
                right = playerX + 80;
                top = playerY + 10;
                bottom = playerY + 80;
                break;
            case 4:
                left = playerX - 30;
                right = playerX + 30;
                top = playerY + 10;
                bottom = playerY + 80;
                break;
            case 5:
                left = playerX - 80;
                right = playerX - 10;
                top = playerY + 10;
                bottom = playerY + 80;
                break;
            case 6:
                left = playerX - 80;
                right = playerX - 10;
                top = playerY - 30;
                bottom = playerY + 30;
                break;
            case 7:
                left = playerX - 80;
                right = playerX - 10;
                top = playerY - 80;
                bottom = playerY - 10;
                break;
            default:
                break;
        }
        if (bottom < top) {
            int swap = top;
            top = bottom;
            bottom = swap;
        }
        if (right < left) {
            int swap = left;
            left = right;
            right = swap;
        }
        if (findInfantry(left, top, right, bottom) < 150) {
            hasTarget = true;
            return 1;
        }
        if (findConvoyTarget(left, top, right, bottom) < 150) {
            hasTarget = true;
            return 1;
        }
        for (int i = 0; i < vehicles.size(); i++) {
            Enemy enemy = (Enemy) vehicles.elementAt(i);
            if (!(enemy.health <= 0 | !enemy.visible | !enemy.active)) {
                int x = enemy.x;
                int y = enemy.y;
                if (rectsOverlap(x, y, x + enemy.width, y + enemy.height, left, top, right, bottom)) {
                    int dx = Math.abs(x + enemy.width / 2 - playerX);
                    int dy = Math.abs(y + enemy.height / 2 - playerY);
                    int dist = (int) sqrt(dx * dx + dy * dy);
                    if (dist < best) {
                        best = dist;
                        targetIndex = i;
                        targetX = enemy.x + enemy.width / 4 + randomInt(enemy.width / 2);
                        targetY = enemy.y + enemy.height / 4 + randomInt(enemy.height / 2);
                    }
                    hasTarget = true;
                }
            }
        }
        return 0;
    }

    private int findTargetGround() {
        updateCamera();
        int best = 10000;
        int spare = 0;
        int bottom = 0;
        int right = 0;
        int top = 0;
        int left = 0;
        hasTarget = false;
        targetIndex = -1;
        int boxLeft = playerX - 60;
        int boxRight = playerX + 60;
        int boxTop = playerY - 60;
        int boxBottom = playerY + 60;
        if (findConvoyTarget(boxLeft, boxTop, boxRight, boxBottom) < 10000) {
            hasTarget = true;
            return 1;
        }
        if (findInfantryFromCar(boxLeft, boxTop, boxRight, boxBottom) < 10000) {
            hasTarget = true;
            return 1;
        }
        for (int i = 0; i < vehicles.size(); i++) {
            Enemy enemy = (Enemy) vehicles.elementAt(i);
            if (!(!enemy.active | enemy.health <= 0 | !enemy.visible)
                    && rectsOverlap(enemy.x, enemy.y, enemy.x + enemy.width, enemy.y + enemy.height, boxLeft, boxTop,
                            boxRight, boxBottom)) {
                int dx = Math.abs(enemy.x + enemy.width / 2 - playerX);
                int dy = Math.abs(enemy.y + enemy.height / 2 - playerY);
                int dist = (int) sqrt(dx * dx + dy * dy);
                if (dist < best) {
                    best = dist;
                    targetX = enemy.x + enemy.width / 2;
                    targetY = enemy.y + enemy.height / 2;
                    targetIndex = i;
                }
                hasTarget = true;
            }
        }
        return 0;
    }

    private void drawHealthBar(Graphics g, int x, int y, int value, int type) {
        g.setClip(0, 0, screenW, screenH);
        int max;
        if (type == 90) {
            max = 4;
        } else {
            max = 8;
        }
        int width = 8 * value / max;
        if (value > max / 2) {
            g.setColor(0, 255, 0);
        } else {
            g.setColor(255, 0, 0);
        }
        g.setClip(0, 0, screenW, screenH);
        g.fillRect(x, y - 4, width, 2);
        g.setColor(0, 0, 0);
        g.drawLine(x, y - 1, x - 2, y - 1);
        g.drawLine(x - 2, y - 1, x - 2, y - 6);
        g.drawLine(x - 2, y - 6, x, y - 6);
        g.drawLine(x + 8, y - 1, x + 8 + 2, y - 1);
        g.drawLine(x + 8 + 2, y - 1, x + 8 + 2, y - 6);
        g.drawLine(x + 8 + 2, y - 6, x + 8, y - 6);
    }

    private void drawUnitHealthBar(Graphics g, int x, int y, int value, int max) {
        g.setClip(0, 0, screenW, screenH);
        int width = 8 * value / max;
        if (value > max / 2) {
            g.setColor(0, 255, 0);
        } else {
            g.setColor(255, 0, 0);
        }
        g.fillRect(x, y - 4, width, 2);
        g.setColor(0, 0, 0);
        g.drawLine(x, y - 1, x - 2, y - 1);
        g.drawLine(x - 2, y - 1, x - 2, y - 6);
        g.drawLine(x - 2, y - 6, x, y - 6);
        g.drawLine(x + 8, y - 1, x + 8 + 2, y - 1);
        g.drawLine(x + 8 + 2, y - 1, x + 8 + 2, y - 6);
        g.drawLine(x + 8 + 2, y - 6, x + 8, y - 6);
    }

    private void updateEnemyFire() {
        int halfW = heliFrames[heading * 6 + 2] / 2;
        int halfH = heliFrames[heading * 6 + 3] / 2;
        int unitHalfW = unitW / 2;
        int unitHalfH = unitH / 2;
        for (int i = 0; i < infantry.size(); i++) {
            Enemy enemy = (Enemy) infantry.elementAt(i);
            if (enemy.distance < 75) {
                if (enemy.shotTimer <= 0 & enemy.visible & enemy.health > 0) {
                    int rx = randomInt(halfW);
                    int ry = randomInt(halfH);
                    int aimX = playerX - halfW / 2 + rx;
                    int aimY = playerY - halfH / 2 + ry;
                    enemy.dir = (byte) direction(enemy.x + unitHalfW, enemy.y + unitHalfH, 4, 0, 0, 1);
                    int muzzle = enemy.dir * 2;
                    fireEnemyShot(enemy.x + recoilOffsets[muzzle], enemy.y + recoilOffsets[muzzle + 1], aimX, aimY,
                            (byte) 4, 7);
                    enemy.shotTimer = 30;
                    enemy.muzzleTimer = 3;
                } else {
                    enemy.shotTimer--;
                    enemy.dir = (byte) direction(enemy.x + unitHalfW, enemy.y + unitHalfH, 4, 0, 0, 1);
                }
            }
        }
        int turretHalfW = targetFrames[18] / 2;
        int turretHalfH = targetFrames[19] / 2;
        int launcherHalfW = targetFrames[14] / 2;
        int launcherHalfH = targetFrames[15] / 2;
        for (int i = 0; i < vehicles.size(); i++) {
            Enemy enemy = (Enemy) vehicles.elementAt(i);
            if (!(!enemy.active | enemy.health <= 0)) {
                switch (enemy.type) {
                    case 83:
                        enemy.shotTimer--;
                        if (enemy.shotTimer <= 0) {
                            if (enemy.distance < 60) {
                                int dir = direction(enemy.x + launcherHalfW, enemy.y + launcherHalfH, 8, 0, 0, 2);
                                int muzzle = dir / 2 * 2;
                                int rx = randomInt(halfW);
                                int ry = randomInt(halfH);
                                int aimX = playerX - halfW / 2 + rx;
                                int aimY = playerY - halfH / 2 + ry;
                                fireEnemyShot(enemy.x + launcherMuzzles[muzzle], enemy.y + launcherMuzzles[muzzle + 1], aimX,
                                        aimY, (byte) 4, 9);
                                addFlash(enemy.x + launcherMuzzles[muzzle], enemy.y + launcherMuzzles[muzzle + 1], enemy.dir, 7);
                            }
                            enemy.shotTimer = 20;
                        }
                        break;
                    case 84:
                        enemy.shotTimer--;
                        if (enemy.shotTimer <= 0) {
                            if (enemy.distance < 60) {
                                int dir = direction(enemy.x + turretHalfW, enemy.y + turretHalfH, 8, 0, 0, 2);
                                int muzzle = dir / 2 * 2;
                                int rx = randomInt(halfW);
                                int ry = randomInt(halfH);
                                int aimX = playerX - halfW / 2 + rx;
                                int aimY = playerY - halfH / 2 + ry;
                                fireEnemyShot(enemy.x + turretMuzzles[muzzle], enemy.y + turretMuzzles[muzzle + 1], aimX,
                                        aimY, (byte) 1, 9);
                                addFlash(enemy.x + turretMuzzles[muzzle], enemy.y + turretMuzzles[muzzle + 1], enemy.dir, 7);
                            }
                            enemy.shotTimer = 20;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns the sector index of the direction from (x, y) to the player (mode above 0) or to
     * (tx, ty) otherwise, split into the given number of sectors.
     */
    private int direction(int x, int y, int sectors, int tx, int ty, int mode) {
        int result = 0;
        int angle = 0;
        int refX;
        int refY;
        if (mode > 0) {
            refX = this.playerX;
            refY = this.playerY;
        } else {
            refX = tx;
            refY = ty;
        }
        if (x <= refX && y >= refY) {
            int dx = refX - x;
            int dy = y - refY;
            long minor;
            long major;
            if (dx > dy) {
                minor = dy;
                major = dx;
            } else {
                minor = dx;
                major = dy;
            }
            long minorSq = minor * minor;
            long majorSq = major * major;
            long hyp = sqrt(minorSq + majorSq);
            int cosine = (int) ((majorSq + hyp * hyp - minorSq) * 1000L / (2L * major * hyp + 1L));
            int index = cosine / 10;
            angle = GameUtil.arcCosTable[index];
            if (dy < dx) {
                angle = 90 - angle;
            }
        }
        if (x <= refX && y <= refY) {
            int dx = refX - x;
            int dy = refY - y;
            long minor;
            long major;
            if (dx > dy) {
                minor = dy;
                major = dx;
            } else {
                minor = dx;
                major = dy;
            }
            long minorSq = minor * minor;
            long majorSq = major * major;
            long hyp = sqrt(minorSq + majorSq);
            int cosine = (int) ((majorSq + hyp * hyp - minorSq) * 1000L / (2L * major * hyp + 1L));
            int index = cosine / 10;
            if (index < 100) {
                angle = GameUtil.arcCosTable[index];
            }
            if (dy > dx) {
                angle = 90 - angle;
            }
            angle += 90;
        }
        if (x >= refX && y <= refY) {
            int dx = x - refX;
            int dy = refY - y;
            long minor;
            long major;
            if (dx > dy) {
                minor = dy;
                major = dx;
            } else {
                minor = dx;
                major = dy;
            }
            long minorSq = minor * minor;
            long majorSq = major * major;
            long hyp = sqrt(minorSq + majorSq);
            int cosine = (int) ((majorSq + hyp * hyp - minorSq) * 1000L / (2L * major * hyp + 1L));
            int index = cosine / 10;
            int quadrantAngle = GameUtil.arcCosTable[index];
            if (dy < dx) {
                quadrantAngle = 90 - quadrantAngle;
            }
            angle = quadrantAngle + 180;
        }
        if (x > refX && y >= refY) {
            int dx = x - refX;
            int dy = refY - y;
            long minor;
            long major;
            if (dx > dy) {
                minor = dy;
                major = dx;
            } else {
                minor = dx;
                major = dy;
            }
            long minorSq = minor * minor;
            long majorSq = major * major;
            long hyp = sqrt(minorSq + majorSq);
            int cosine = (int) ((majorSq + hyp * hyp - minorSq) * 1000L / (2L * major * hyp + 1L));
            int index = cosine / 10;
            int quadrantAngle = GameUtil.arcCosTable[index];
            if (dy > dx) {
                quadrantAngle = 90 - quadrantAngle;
            }
            angle = quadrantAngle + 270;
        }
        switch (mode) {
            case 0: {
                int shifted;
                if ((shifted = angle + 22) >= 360) {
                    shifted -= 360;
                }
                if ((result = shifted / (360 / sectors)) >= sectors) {
                    result = 0;
                }
                break;
            }
            case 1:
                if ((result = angle / (360 / sectors)) >= sectors) {
                    result -= sectors;
                }
                break;
            case 2:
                if ((result = angle / (360 / sectors)) >= sectors) {
                    result = 0;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /** Integer square root by Newton's iteration. */
    private static long sqrt(long value) {
        long guess = value;
        long result = Math.abs(value);
        if (value <= 0L) {
            return 0L;
        }
        while (true) {
            long sum = value / guess + guess;
            guess = (sum >> 1) + (sum & 1L);
            if (result <= guess) {
                break;
            }
            result = Math.abs(guess);
        }
        if (value / result == result - 1L && value % result == 0L) {
            result -= 1L;
        }
        return result;
    }

    final void update() {
        switch (state) {
            case 1:
                if (health > 0) {
                    rotorFrame++;
                }
                if (rotorFrame > 2) {
                    rotorFrame = 0;
                }
                timer--;
                if (timer < 0) {
                    timer = 30;
                    fuel--;
                }
                if (cooldown > 0) {
                    cooldown--;
                }
                if (GameUtil.currentLevel != 2 && health != 0) {
                    checkRecenter();
                    if (recenter == 1) {
                        startRecenter();
                    }
                    scrollCamera();
                }
                try {
                    movePlayer();
                } catch (Exception e) {
                    System.out.println("1 bit of code exception");
                }
                try {
                    updateWinch();
                } catch (Exception e) {
                    System.out.println("2 bit of code exception");
                }
                try {
                    updateFlashes();
                } catch (Exception e) {
                    System.out.println("3 bit of code exception");
                }
                try {
                    updateSparks();
                } catch (Exception e) {
                    System.out.println("4 bit of code exception");
                }
                try {
                    updateExplosions();
                } catch (Exception e) {
                    System.out.println("5 bit of code exception");
                }
                try {
                    updateShells();
                } catch (Exception e) {
                    System.out.println("6 bit of code exception");
                }
                try {
                    updateConvoy();
                } catch (Exception e) {
                    System.out.println("7 bit of code exception");
                }
                try {
                    updateSentries();
                } catch (Exception e) {
                    System.out.println("8 bit of code exception");
                }
                try {
                    updateSoldiers();
                } catch (Exception e) {
                    System.out.println("9 bit of code exception");
                }
                try {
                    updateConvoyFire();
                } catch (Exception e) {
                    System.out.println("10 bit of code exception");
                }
                try {
                    updateEnemyFire();
                } catch (Exception e) {
                    System.out.println("11 bit of code exception");
                }
                try {
                    updateSoldierFire();
                    return;
                } catch (Exception e) {
                    System.out.println("12 bit of code exception");
                    return;
                }
            case 3:
                if (liftOffset > 0) {
                    rotorFrame++;
                }
                if (rotorFrame > 2) {
                    rotorFrame = 0;
                }
                updateExplosions();
                updateShells();
                break;
            default:
                break;
        }
    }

    private void movePlayer() {
        if (moving == 1) {
            if (GameUtil.currentLevel != 2) {
                applySpeed();
                return;
            }
            blocked = false;
            prevX = playerX;
            prevY = playerY;
            applySpeed();
            if (playerX < limitLeft || playerX >= limitRight || playerY < limitTop || playerY > limitBottom) {
                playerX = prevX;
                playerY = prevY;
                blocked = true;
                return;
            }
            int row = playerY / tileH;
            int col = playerX / tileW;
            byte tile;
            // the car may only drive on road tiles
            if ((tile = tileMap[row * mapCols + col]) > 25 || tile == 0) {
                playerX = prevX;
                playerY = prevY;
                blocked = true;
                return;
            }
            int frame = heading * 6;
            int left = playerX - carFrames[frame + 4];
            int top = playerY - carFrames[frame + 5];
            int right = left + carFrames[frame + 2];
            int bottom = top + carFrames[frame + 3];
            for (int i = 0; i < convoy.size(); i++) {
                Tank unit = (Tank) convoy.elementAt(i);
                if (unit.health > 0) {
                    int unitFrame = unit.dir * 6;
                    int ux = unit.x - carFrames[unitFrame + 4];
                    int uy = unit.y - carFrames[unitFrame + 5];
                    if (rectsOverlap(ux, uy, ux + carFrames[unitFrame + 2], uy + carFrames[unitFrame + 3], left, top,
                            right, bottom)) {
                        playerX = prevX;
                        playerY = prevY;
                        blocked = true;
                        return;
                    }
                }
            }
        }
    }

    private void addFlash(int x, int y, byte kind, int duration) {
        Pickup flash = new Pickup();
        flash.x = x;
        flash.y = y;
        flash.count = duration;
        flash.kind = kind;
        flashes.addElement(flash);
    }

    private void addImpact(int x, int y, int kind) {
        if (kind == 1) {
            addSpark(x, y);
            return;
        }
        addExplosion(x, y, (byte) kind);
    }

    private void addExplosion(int x, int y, byte kind) {
        Pickup blast = new Pickup();
        blast.x = x;
        blast.y = y;
        blast.count = 0;
        blast.tick = 2;
        blast.kind = kind;
        explosions.addElement(blast);
        if (kind == 8) {
            addRubble(x + 8, y, 67);
        }
    }

    private void updateExplosions() {
        pendingRemovals.removeAllElements();
        int size = explosions.size();
        for (int i = 0; i < size; i++) {
            Pickup blast = (Pickup) explosions.elementAt(i);
            blast.tick--;
            if (blast.tick == 0) {
                if (blast.kind == 8) {
                    blast.tick = 2;
                    blast.count++;
                    if (blast.count > 5) {
                        pendingRemovals.addElement(new Integer(i));
                        blast.count = 0;
                    }
                } else {
                    blast.tick = 2;
                    if (blast.count == 0) {
                        blast.count = 4;
                        blast.y += 5;
                    } else {
                        blast.count++;
                    }
                    if (blast.count > 5) {
                        pendingRemovals.addElement(new Integer(i));
                        blast.count = 0;
                    }
                }
            }
        }
        for (int remaining = pendingRemovals.size(); remaining > 0; remaining--) {
            Integer index = (Integer) pendingRemovals.elementAt(remaining - 1);
            explosions.removeElementAt(index.intValue());
        }
    }

    private void updateFlashes() {
        expiredFlashes.removeAllElements();
        int size = flashes.size();
        for (int i = 0; i < size; i++) {
            Pickup flash = (Pickup) flashes.elementAt(i);
            flash.count--;
            if (flash.count == 0) {
                expiredFlashes.addElement(new Integer(i));
                flash.count = 0;
            }
        }
        for (int remaining = expiredFlashes.size(); remaining > 0; remaining--) {
            Integer index = (Integer) expiredFlashes.elementAt(remaining - 1);
            flashes.removeElementAt(index.intValue());
        }
    }

    private void drawFlashes(Graphics g) {
        int size = flashes.size();
        for (int i = 0; i < size; i++) {
            Pickup flash = (Pickup) flashes.elementAt(i);
            // blinks on odd ticks
            if ((flash.count & 1) == 1) {
                int sx = flash.x - camPixelX;
                int sy = flash.y - camPixelY;
                int frame = flash.kind * 4;
                g.setClip(sx, sy, puffFrames[frame + 2], puffFrames[frame + 3]);
                g.drawImage(effectImg, sx - puffFrames[frame], sy - puffFrames[frame + 1],
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, screenW, screenH);
    }

    private void drawExplosions(Graphics g) {
        int size = explosions.size();
        for (int i = 0; i < size; i++) {
            Pickup blast = (Pickup) explosions.elementAt(i);
            int sx = blast.x - camPixelX;
            int sy = blast.y - camPixelY;
            int frame = blast.count * 6;
            g.setClip(sx - smokeFrames[frame + 4], sy - smokeFrames[frame + 5], smokeFrames[frame + 2],
                    smokeFrames[frame + 3]);
            g.drawImage(explosionImg, sx - smokeFrames[frame + 4] - smokeFrames[frame],
                    sy - smokeFrames[frame + 5] - smokeFrames[frame + 1], Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, screenW, screenH);
    }

    private void drawPickups(Graphics g) {
        for (int i = 0; i < pickups.size(); i++) {
            Pickup pickup = (Pickup) pickups.elementAt(i);
            if (!(!healthDrops & pickup.kind == 70)
                    && !(pickup.x < camPixelX - 10 | pickup.x > camPixelX + screenW)
                    && !(pickup.y < camPixelY - 10 | pickup.y > camPixelY + screenH)) {
                int sx = pickup.x - camPixelX;
                int sy = pickup.y - camPixelY;
                int frame = (pickup.kind - 50) * 4;
                g.setClip(sx, sy, objectFrames[frame + 2], objectFrames[frame + 3]);
                g.drawImage(groundImg, sx - objectFrames[frame], sy - objectFrames[frame + 1],
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawWinch(Graphics g) {
        if (winching) {
            int x = playerX - camPixelX;
            int y = playerY - camPixelY + ropeLength;
            g.drawImage(parachuteImg, x, y, Graphics.TOP | Graphics.LEFT);
            int offset = 0;
            for (int i = 0; i < ropeLength / 2; i++) {
                g.setColor(70, 70, 70);
                g.drawLine(x, y - offset, x, y - offset - 1);
                g.setColor(194, 194, 194);
                g.drawLine(x, y - offset - 1, x, y - offset - 2);
                offset += 2;
            }
            if (winchPhase == 2 && pickupIndex > 0) {
                int frame = (pickupType - 50) * 4;
                g.setClip(x, y + 1, objectFrames[frame + 2], objectFrames[frame + 3]);
                g.drawImage(groundImg, x - objectFrames[frame], y + 1 - objectFrames[frame + 1],
                        Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenW, screenH);
            }
        }
    }

    private void updateWinch() {
        if (winching) {
            if (winchPhase == 1) {
                ropeLength += 6;
                if (ropeLength >= liftOffset) {
                    ropeLength = liftOffset;
                    pickupIndex = findPickup(10);
                    if (pickupIndex > 0) {
                        winchPhase = 2;
                        pickups.removeElementAt(pickupIndex - 1);
                        return;
                    }
                    pickupIndex = findPickup(20);
                    if (pickupIndex == 0) {
                        winchPhase = 2;
                    }
                    return;
                }
            } else {
                ropeLength -= 5;
                if (ropeLength <= 0) {
                    if (pickupIndex != 0) {
                        if (pickupType == 71) {
                            fuel += 25;
                            if (fuel > 100) {
                                fuel = 100;
                            }
                        } else {
                            ammoSmall += 150;
                            if (ammoSmall > 500) {
                                ammoSmall = 500;
                            }
                            ammoMedium += 8;
                            if (ammoMedium > 40) {
                                ammoMedium = 40;
                            }
                            ammoLarge += 2;
                            if (ammoLarge > 20) {
                                ammoLarge = 20;
                            }
                        }
                    }
                    winching = false;
                }
            }
            return;
        }
        pickupIndex = findPickup(20);
        if (pickupIndex > 0) {
            winching = true;
            winchPhase = 1;
            ropeLength = 1;
        }
    }

    /** Returns the 1-based index of a pickup within the radius below the helicopter, or 0. */
    private int findPickup(int radius) {
        int radiusSq = radius * radius;
        pickupType = 0;
        pickupIndex = 0;
        for (int i = 0; i < pickups.size(); i++) {
            Pickup pickup = (Pickup) pickups.elementAt(i);
            if (!(!healthDrops & pickup.kind == 70)) {
                int dx = playerX - (pickup.x + 4);
                int dy = playerY + liftOffset - (pickup.y + 4);
                if (dx * dx + dy * dy < radiusSq) {
                    pickupIndex = i + 1;
                    pickupType = pickup.kind;
                    return i + 1;
                }
            }
        }
        return 0;
    }

    private void drawShells(Graphics g) {
        updateCamera();
        int left = camCol * tileW;
        int top = camRow * tileH;
        int size = shells.size();
        for (int i = 0; i < size; i++) {
            Bullet shell = (Bullet) shells.elementAt(i);
            int sx = shell.x - left - offX;
            int sy = shell.y - top - offY;
            switch (shell.damage) {
                case 1:
                    g.setColor(0);
                    g.drawRect(sx, sy, 1, 1);
                    break;
                default:
                    break;
            }
        }
    }

    private void firePlayerShot(int x, int y, int speed) {
        Bullet shell = new Bullet();
        shell.damage = weapon;
        shell.speed = speed;
        if (hasTarget) {
            shell.kind = 3;
            shell.startX = x;
            shell.startY = y;
            shell.targetIndex = targetIndex;
            shell.endX = targetX;
            shell.endY = targetY;
            shell.dir = direction(shell.endX, shell.endY, 16, 0, 0, 1);
            shell.dir += 8;
            if (shell.dir > 15) {
                shell.dir -= 16;
            }
        } else {
            shell.kind = 0;
            shell.startX = x;
            shell.startY = y;
            int dx;
            int dy;
            if (GameUtil.currentLevel == 2) {
                shell.dir = heading * 4;
                dx = 80 * stepTable[heading * 2];
                dy = 80 * stepTable[heading * 2 + 1];
            } else {
                shell.dir = heading * 2;
                dx = 80 * sinTable[heading] / 1000;
                int cosIndex;
                if ((cosIndex = heading + 2) >= 8) {
                    cosIndex -= 8;
                }
                dy = 80 * sinTable[cosIndex] / 1000;
            }
            shell.endX = x + dx + (6 - randomInt(10));
            shell.endY = y - dy + (6 - randomInt(10));
        }
        initPath(shell);
        shells.addElement(shell);
    }

    private int randomInt(int bound) {
        return (rng.nextInt() & 0x7fffffff) % bound;
    }

    private void fireEnemyShot(int x, int y, int aimX, int aimY, byte damage, int speed) {
        Bullet shell = new Bullet();
        shell.damage = damage;
        shell.speed = speed;
        shell.kind = 1;
        shell.startX = x;
        shell.startY = y;
        shell.endX = aimX;
        shell.endY = aimY;
        shell.dir = direction(shell.startX, shell.startY, 16, 0, 0, 1);
        initPath(shell);
        shells.addElement(shell);
    }

    private void updateShells() {
        int size = shells.size();
        doomed.removeAllElements();
        for (int i = 0; i < size; i++) {
            Bullet shell = (Bullet) shells.elementAt(i);
            for (int step = 0; step < shell.speed; step++) {
                stepPath(shell);
            }
            if (shell.kind == 1) {
                try {
                    int halfW;
                    int halfH;
                    if (GameUtil.currentLevel != 2) {
                        halfW = heliFrames[heading * 6 + 2] / 2;
                        halfH = heliFrames[heading * 6 + 3] / 2;
                    } else {
                        halfW = carFrames[heading * 6 + 2] / 2;
                        halfH = carFrames[heading * 6 + 3] / 2;
                    }
                    if (pointInRect(playerX - halfW / 2, playerY - halfH / 2, playerX + halfW / 2, playerY + halfH / 2,
                            shell.x, shell.y)) {
                        shell.endX = shell.x;
                        shell.endY = shell.y;
                        addImpact(shell.x, shell.y, shell.damage);
                        doomed.addElement(new Integer(i));
                        health -= shell.damage;
                        if (health <= 0) {
                            health = 0;
                            state = 3;
                        }
                        addFlash(shell.x, shell.y, (byte) 1, 10);
                        continue;
                    }
                } catch (Exception e) {
                    System.out.println("1 block: ");
                    e.printStackTrace();
                }
            } else {
                try {
                    if (hitConvoy(shell.x, shell.y, shell.damage) == 1) {
                        shell.endX = shell.x;
                        shell.endY = shell.y;
                        shell.done = 1;
                        if (shell.damage == 1) {
                            addFlash(shell.x, shell.y, (byte) 0, 3);
                        } else {
                            addExplosion(shell.x, shell.y, shell.damage);
                        }
                        doomed.addElement(new Integer(i));
                        continue;
                    }
                    if (splashDamage(shell.x, shell.y, shell.damage) == 1) {
                        shell.endX = shell.x;
                        shell.endY = shell.y;
                        shell.done = 1;
                        addImpact(shell.x, shell.y, shell.damage);
                        doomed.addElement(new Integer(i));
                        continue;
                    }
                } catch (Exception e) {
                    System.out.println("2 block: ");
                    e.printStackTrace();
                }
            }
            // A shell that reached its end point bursts there. Player shots aimed at a vehicle
            // also damage vehicles[targetIndex].
            if (shell.done == 1) {
                try {
                    if (shell.kind != 3 | shell.targetIndex < 0) {
                        addImpact(shell.x, shell.y, shell.damage);
                        doomed.addElement(new Integer(i));
                    } else {
                        addImpact(shell.x, shell.y, shell.damage);
                        Enemy enemy = (Enemy) vehicles.elementAt(shell.targetIndex);
                        if (enemy.health > 0) {
                            // light shots cannot finish damaged targets
                            if (shell.damage == 1 && enemy.health < 8) {
                                doomed.addElement(new Integer(i));
                                continue;
                            }
                            enemy.health -= shell.damage;
                            if (enemy.health <= 0) {
                                countKill(enemy.type);
                            } else {
                                enemy.hitFlash = 10;
                            }
                        }
                        doomed.addElement(new Integer(i));
                    }
                } catch (Exception e) {
                    System.out.println("3 block: ");
                    e.printStackTrace();
                }
            }
        }
        for (int remaining = doomed.size(); remaining > 0; remaining--) {
            try {
                Integer index = (Integer) doomed.elementAt(remaining - 1);
                shells.removeElementAt(index.intValue());
            } catch (Exception e) {
                System.out.println("1 block: ");
                e.printStackTrace();
            }
        }
    }

    private static void initPath(Bullet shell) {
        shell.done = 0;
        shell.x = shell.startX;
        shell.y = shell.startY;
        shell.dx = shell.endX - shell.startX;
        shell.dy = shell.endY - shell.startY;
        if (shell.dx < 0) {
            shell.stepX = -1;
        } else if (shell.dx > 0) {
            shell.stepX = 1;
        } else {
            shell.stepX = 0;
        }
        if (shell.dy < 0) {
            shell.stepY = -1;
        } else if (shell.dy > 0) {
            shell.stepY = 1;
        } else {
            shell.stepY = 0;
        }
        if (shell.dx < 0) {
            shell.dx = -shell.dx;
        }
        if (shell.dy < 0) {
            shell.dy = -shell.dy;
        }
        if (shell.dx > shell.dy) {
            shell.err = -(shell.dx / 2);
            return;
        }
        shell.err = -(shell.dy / 2);
    }

    private static void initPath(Tank unit) {
        unit.arrived = 0;
        unit.x = unit.startX;
        unit.y = unit.startY;
        unit.dx = unit.endX - unit.startX;
        unit.dy = unit.endY - unit.startY;
        if (unit.dx < 0) {
            unit.stepX = -1;
        } else if (unit.dx > 0) {
            unit.stepX = 1;
        } else {
            unit.stepX = 0;
        }
        if (unit.dy < 0) {
            unit.stepY = -1;
        } else if (unit.dy > 0) {
            unit.stepY = 1;
        } else {
            unit.stepY = 0;
        }
        if (unit.dx < 0) {
            unit.dx = -unit.dx;
        }
        if (unit.dy < 0) {
            unit.dy = -unit.dy;
        }
        if (unit.dx > unit.dy) {
            unit.err = -(unit.dx / 2);
            return;
        }
        unit.err = -(unit.dy / 2);
    }

    private static void stepPath(Bullet shell) {
        if (shell.done == 1) {
            return;
        }
        if (shell.dx > shell.dy) {
            if (shell.x == shell.endX) {
                shell.done = 1;
                return;
            }
            shell.err += shell.dy;
            shell.x += shell.stepX;
            if (shell.err > 0) {
                shell.y += shell.stepY;
                shell.err -= shell.dx;
                return;
            }
        } else {
            if (shell.y == shell.endY) {
                shell.done = 1;
                return;
            }
            shell.err += shell.dx;
            shell.y += shell.stepY;
            if (shell.err > 0) {
                shell.x += shell.stepX;
                shell.err -= shell.dy;
            }
        }
    }

    private static void stepPath(Tank unit) {
        if (unit.arrived == 1) {
            return;
        }
        if (unit.dx > unit.dy) {
            if (unit.x == unit.endX) {
                unit.arrived = 1;
                return;
            }
            unit.err += unit.dy;
            unit.x += unit.stepX;
            if (unit.err > 0) {
                unit.y += unit.stepY;
                unit.err -= unit.dx;
                return;
            }
        } else {
            if (unit.y == unit.endY) {
                unit.arrived = 1;
                return;
            }
            unit.err += unit.dx;
            unit.y += unit.stepY;
            if (unit.err > 0) {
                unit.x += unit.stepX;
                unit.err -= unit.dy;
            }
        }
    }

    private int hitConvoy(int x, int y, byte damage) {
        for (int i = 0; i < convoy.size(); i++) {
            Tank unit = (Tank) convoy.elementAt(i);
            if (unit.health > 0) {
                int frame = unit.dir * 6;
                if (pointInRect(unit.x - carFrames[frame + 4], unit.y - carFrames[frame + 5],
                        unit.x - carFrames[frame + 4] + carFrames[frame + 2],
                        unit.y - carFrames[frame + 5] + carFrames[frame + 3], x, y)) {
                    unit.health -= damage;
                    if (unit.health <= 0) {
                        countKill(106);
                        addExplosion(unit.x + randomInt(20) - 10, unit.y + randomInt(20) - 10, (byte) 8);
                        addExplosion(unit.x + randomInt(20) - 10, unit.y + randomInt(20) - 10, (byte) 8);
                        addExplosion(unit.x + randomInt(20) - 10, unit.y + randomInt(20) - 10, (byte) 8);
                        unit.shown = 0;
                    } else {
                        unit.hitFlash = 10;
                    }
                    return 1;
                }
            }
        }
        return 0;
    }

    private int findConvoyTarget(int left, int top, int right, int bottom) {
        int best = 10000;
        for (int i = 0; i < convoy.size(); i++) {
            Tank unit = (Tank) convoy.elementAt(i);
            unit.distance = 10000;
            if (!(!unit.onScreen | unit.health <= 0)
                    && rectsOverlap(unit.x, unit.y, unit.x + unitH, unit.y + unitH, left, top, right, bottom)) {
                int dx = playerX - unit.x;
                int dy = playerY - unit.y;
                unit.distance = (int) sqrt(dx * dx + dy * dy);
                if (unit.distance <= 60 && 0 < best) {
                    best = 0;
                    targetX = unit.x;
                    targetY = unit.y;
                }
            }
        }
        return best;
    }

    private int findInfantry(int left, int top, int right, int bottom) {
        updateCamera();
        int best = 10000;
        for (int i = 0; i < infantry.size(); i++) {
            Enemy gunner = (Enemy) infantry.elementAt(i);
            if (!(!gunner.visible | gunner.health <= 0)
                    && rectsOverlap(gunner.x, gunner.y, gunner.x + unitW, gunner.y + unitH, left, top, right, bottom)
                    && gunner.distance < best) {
                best = gunner.distance;
                targetX = gunner.x + unitW / 2;
                targetY = gunner.y + unitH / 2;
            }
        }
        for (int i = 0; i < soldiers.size(); i++) {
            Tank soldier = (Tank) soldiers.elementAt(i);
            if (!(!soldier.onScreen | soldier.health <= 0)
                    && rectsOverlap(soldier.x, soldier.y, soldier.x + unitW, soldier.y + unitH, left, top, right,
                            bottom)
                    && soldier.distance < best) {
                best = soldier.distance;
                targetX = soldier.x + unitW / 2;
                targetY = soldier.y + unitH / 2;
            }
        }
        return best;
    }

    private int findInfantryFromCar(int left, int top, int right, int bottom) {
        updateCamera();
        int best = 10000;
        for (int i = 0; i < infantry.size(); i++) {
            Enemy gunner = (Enemy) infantry.elementAt(i);
            if (!(gunner.health <= 0 | !gunner.visible)
                    && rectsOverlap(gunner.x, gunner.y, gunner.x + unitW, gunner.y + unitH, left, top, right, bottom)
                    && gunner.distance < best) {
                best = gunner.distance;
                targetX = gunner.x + unitW / 2;
                targetY = gunner.y + unitH / 2;
            }
        }
        for (int i = 0; i < soldiers.size(); i++) {
            Tank soldier = (Tank) soldiers.elementAt(i);
            if (!(soldier.health <= 0 | !soldier.onScreen)
                    && rectsOverlap(soldier.x, soldier.y, soldier.x + unitW, soldier.y + unitH, left, top, right,
                            bottom)
                    && soldier.distance < best) {
                best = soldier.distance;
                targetX = soldier.x + unitW / 2;
                targetY = soldier.y + unitH / 2;
            }
        }
        return best;
    }

    private int splashDamage(int x, int y, int damage) {
        int reach = blastRadius[damage] / 2;
        int hit = 0;
        for (int i = 0; i < infantry.size(); i++) {
            Enemy gunner = (Enemy) infantry.elementAt(i);
            if (gunner.health > 0) {
                int dx = Math.abs(x - (gunner.x + unitW / 2));
                int dy = Math.abs(y - (gunner.y + unitH / 2));
                if (dx <= reach / 2 & dy <= reach / 2) {
                    hit = 1;
                    gunner.health -= damage;
                    gunner.hitFlash = 20;
                    if (gunner.health <= 0) {
                        countKill(90);
                        gunner.hitFlash = 0;
                        gunner.wreckFrame = 0;
                        gunner.wreckTimer = 2;
                        gunner.visible = true;
                    }
                }
            }
        }
        byte radius = blastRadius[damage];
        for (int i = 0; i < soldiers.size(); i++) {
            Tank soldier = (Tank) soldiers.elementAt(i);
            if (soldier.health > 0 && (Math.abs(x - soldier.x) <= radius & Math.abs(y - soldier.y) <= radius)) {
                hit = 1;
                soldier.health -= damage;
                soldier.hitFlash = 20;
                if (soldier.health <= 0) {
                    countKill(90);
                    soldier.hitFlash = 0;
                    soldier.frame = 0;
                    soldier.waitTimer = 2;
                    soldier.onScreen = true;
                }
            }
        }
        return hit;
    }

    private void spawnConvoy() {
        int spare = 0;
        int count;
        // Level 2 falls through to default and spawns none here; its convoy is placed by
        // setupLevel.
        switch (GameUtil.currentLevel) {
            case 1:
                waypoints = routeA;
                groupSize = groupTypes;
                count = 2;
                break;
            case 2:
                waypoints = routeB;
                groupSize = groupTypesAlt;
            default:
                count = 0;
                break;
            case 3:
                waypoints = routeA;
                groupSize = groupTypes;
                count = 2;
                break;
            case 4:
                waypoints = routeA;
                groupSize = groupTypes;
                count = 2;
                break;
        }
        byte routeStart = 0;
        for (int i = 0; i < count; i++) {
            Tank unit = new Tank();
            unit.waypoint = routeStart;
            unit.startX = waypoints[unit.waypoint * 3];
            unit.startY = waypoints[unit.waypoint * 3 + 1];
            unit.moving = unit.speed = (byte) waypoints[unit.waypoint * 3 + 2];
            unit.waypoint++;
            unit.endX = waypoints[unit.waypoint * 3];
            unit.endY = waypoints[unit.waypoint * 3 + 1];
            unit.shown = 1;
            unit.health = 16;
            initPath(unit);
            unit.dir = (byte) direction(unit.startX, unit.startY, 4, unit.endX, unit.endY, 0);
            unit.fireTimer = 0;
            unit.onRoute = true;
            unit.hitFlash = 0;
            convoy.addElement(unit);
            routeStart += groupSize[i];
        }
    }

    private void updateConvoy() {
        int routeBase = 0;
        for (int i = 0; i < convoy.size(); i++) {
            Tank unit = (Tank) convoy.elementAt(i);
            if (unit.health > 0 && unit.moving > 0) {
                int oldX = unit.x;
                int oldY = unit.y;
                for (int step = 0; step < unit.speed; step++) {
                    stepPath(unit);
                }
                if (!unit.onRoute) {
                    int dx = unit.x - playerX;
                    int dy = unit.y - playerY;
                    if (dx * dx + dy * dy < 400) {
                        unit.x = oldX;
                        unit.y = oldY;
                        unit.arrived = 0;
                        continue;
                    }
                    for (int j = 0; j < convoy.size(); j++) {
                        if (j != i) {
                            Tank other = (Tank) convoy.elementAt(j);
                            int ox = unit.x - other.x;
                            int oy = unit.y - other.y;
                            // too close to another unit: turn back
                            if (ox * ox + oy * oy < 400) {
                                unit.arrived = 0;
                                byte previous = unit.prevWaypoint;
                                unit.prevWaypoint = unit.waypoint;
                                unit.waypoint = previous;
                                int endX = unit.endX;
                                int endY = unit.endY;
                                unit.endX = unit.startX;
                                unit.endY = unit.startY;
                                unit.startX = endX;
                                unit.startY = endY;
                                unit.dir = (byte) direction(unit.startX, unit.startY, 4, unit.endX, unit.endY, 0);
                                initPath(unit);
                                unit.x = oldX;
                                unit.y = oldY;
                            }
                        }
                    }
                }
                if (unit.arrived == 1) {
                    if (unit.onRoute) {
                        unit.startX = unit.endX;
                        unit.startY = unit.endY;
                        unit.speed = (byte) waypoints[unit.waypoint * 3 + 2];
                        unit.waypoint++;
                        int routeEnd = routeBase + groupSize[i];
                        if (unit.waypoint == routeEnd) {
                            unit.waypoint -= groupSize[i];
                        }
                        unit.endX = waypoints[unit.waypoint * 3];
                        unit.endY = waypoints[unit.waypoint * 3 + 1];
                        initPath(unit);
                        unit.dir = (byte) direction(unit.startX, unit.startY, 4, unit.endX, unit.endY, 0);
                    } else {
                        // pick a random neighbouring node that is not the one we came from
                        int pick = randomInt(30) / 10;
                        while (unit.prevWaypoint == transitions[(unit.waypoint - 1) * 3 + pick]) {
                            if (++pick > 2) {
                                pick = 0;
                            }
                        }
                        unit.prevWaypoint = unit.waypoint;
                        unit.waypoint = transitions[(unit.waypoint - 1) * 3 + pick];
                        unit.startX = unit.x;
                        unit.startY = unit.y;
                        unit.speed = (byte) routeC[(unit.waypoint - 1) * 3 + 2];
                        unit.endX = routeC[(unit.waypoint - 1) * 3];
                        unit.endY = routeC[(unit.waypoint - 1) * 3 + 1];
                        unit.dir = (byte) direction(unit.startX, unit.startY, 4, unit.endX, unit.endY, 0);
                        initPath(unit);
                    }
                }
            }
            if (unit.onRoute) {
                routeBase += groupSize[i];
            }
        }
    }

    private void drawConvoy(Graphics g) {
        convoy.elementAt(0);
        Object previous = null;
        for (int i = 0; i < convoy.size(); i++) {
            Tank unit = (Tank) convoy.elementAt(i);
            if (unit.shown != 0) {
                unit.onScreen = false;
                if (!(unit.x < camPixelX - 34 | unit.x > camPixelX + screenW + 34)
                        && !(unit.y < camPixelY - 34 | unit.y > camPixelY + screenH + 34)) {
                    unit.onScreen = true;
                    drawConvoyUnit(g, unit);
                }
            }
        }
    }

    private void drawConvoyUnit(Graphics g, Tank unit) {
        int frame = unit.dir * 6;
        int sx = unit.x - camPixelX - carFrames[frame + 4];
        int sy = unit.y - camPixelY - carFrames[frame + 5];
        int aim;
        if (unit.moving != 0) {
            aim = unit.dir;
        } else {
            byte pivotX = turretPivots[unit.dir * 2];
            byte pivotY = turretPivots[unit.dir * 2 + 1];
            aim = direction(unit.x - carFrames[frame + 4] + pivotX, unit.y - carFrames[frame + 5] + pivotY, 4, playerX,
                    playerY, 0);
        }
        int turret = aim * 4;
        int mount = unit.dir * 4 + aim;
        byte mountX = turretMounts[mount * 2];
        byte mountY = turretMounts[mount * 2 + 1];
        g.setClip(sx, sy, carFrames[frame + 2], carFrames[frame + 3]);
        g.drawImage(vehicleImg, sx - carFrames[frame], sy - carFrames[frame + 1], Graphics.TOP | Graphics.LEFT);
        g.setClip(sx + mountX, sy + mountY, turretFrames[turret + 2], turretFrames[turret + 3]);
        g.drawImage(vehicleImg, sx + mountX - turretFrames[turret], mountY + sy - turretFrames[turret + 1],
                Graphics.TOP | Graphics.LEFT);
        if (unit.hitFlash > 0) {
            unit.hitFlash--;
            drawUnitHealthBar(g, sx, sy - 2, unit.health, 16);
        }
        if (unit.muzzleTimer > 0) {
            unit.muzzleTimer--;
        }
        if ((unit.muzzleTimer & 1) == 1) {
            int fx = mountX + barrelOffsets[aim * 2];
            int fy = mountY + barrelOffsets[aim * 2 + 1];
            int flash = aim * 4;
            g.setClip(sx + fx, sy + fy, puffFrames[flash + 2], puffFrames[flash + 3]);
            g.drawImage(effectImg, sx + fx - puffFrames[flash], sy + fy - puffFrames[flash + 1],
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    private void updateConvoyFire() {
        int spreadW;
        int spreadH;
        if (GameUtil.currentLevel != 2) {
            spreadW = heliFrames[heading * 6 + 2] / 2;
            spreadH = heliFrames[heading * 6 + 3] / 2;
        } else {
            spreadW = 10;
            spreadH = 10;
        }
        for (int i = 0; i < convoy.size(); i++) {
            Tank unit = (Tank) convoy.elementAt(i);
            if (unit.health > 0) {
                unit.fireTimer--;
                if (unit.fireTimer <= 0) {
                    int dx = playerX - unit.x;
                    int dy = playerY - unit.y;
                    if (dx * dx + dy * dy < 3600) {
                        int frame = unit.dir * 6;
                        byte pivotX = turretPivots[unit.dir * 2];
                        byte pivotY = turretPivots[unit.dir * 2 + 1];
                        int aim = direction(unit.x - carFrames[frame + 4] + pivotX,
                                unit.y - carFrames[frame + 5] + pivotY, 4, playerX, playerY, 0);
                        int mount = unit.dir * 4 + aim;
                        int bodyX = unit.x - carFrames[frame + 4];
                        int bodyY = unit.y - carFrames[frame + 5];
                        byte mountX = turretMounts[mount * 2];
                        byte mountY = turretMounts[mount * 2 + 1];
                        int muzzleX = mountX + barrelOffsets[aim * 2];
                        int muzzleY = mountY + barrelOffsets[aim * 2 + 1];
                        int rx = randomInt(spreadW);
                        int ry = randomInt(spreadH);
                        fireEnemyShot(bodyX + muzzleX, bodyY + muzzleY, playerX - spreadW / 2 + rx,
                                playerY - spreadH / 2 + ry, (byte) 1, 8);
                        unit.moving = 0;
                        unit.muzzleTimer = 7;
                    } else {
                        unit.moving = 1;
                    }
                    unit.fireTimer = 15;
                }
            }
        }
    }

    private void updateSoldierFire() {
        int halfW = heliFrames[heading * 6 + 2] / 2;
        int halfH = heliFrames[heading * 6 + 3] / 2;
        for (int i = 0; i < soldiers.size(); i++) {
            Tank soldier = (Tank) soldiers.elementAt(i);
            if (soldier.distance < 80 & soldier.health > 0) {
                soldier.fireTimer--;
                if (soldier.fireTimer <= 0) {
                    soldier.fireTimer = 10;
                    soldier.speed = 0;
                    int muzzle = soldier.dir * 2;
                    soldier.muzzleTimer = 5;
                    int rx = randomInt(halfW);
                    int ry = randomInt(halfH);
                    int aimX = playerX - halfW / 2 + rx;
                    int aimY = playerY - halfH / 2 + ry;
                    fireEnemyShot(soldier.x + recoilOffsets[muzzle], soldier.y + recoilOffsets[muzzle + 1], aimX, aimY,
                            (byte) 1, 7);
                }
            }
        }
    }

    private static boolean rectsOverlap(int left, int top, int right, int bottom, int left2, int top2, int right2,
            int bottom2) {
        if (right2 >= left && left2 <= right && bottom2 >= top && top2 <= bottom) {
            return true;
        }
        return false;
    }

    private static boolean pointInRect(int left, int top, int right, int bottom, int x, int y) {
        if (x >= left && x <= right && y >= top && y <= bottom) {
            return true;
        }
        return false;
    }

    final void startLevel() {
        landed = 0;
        landProgress = 0;
        idleTimer = 0;
        winching = false;
        liftOffset = 50;
        shotsSmall = 0;
        shotsMedium = 0;
        shotsLarge = 0;
        // Scores the previous level's kills before clearing them: 10 per gunner (except in level
        // 1), 30 per convoy unit and 60 per fixed target. 3 convoy units and 2 targets add 210.
        if (GameUtil.currentLevel > 1) {
            score += gunnerKills * 10;
        }
        score += carKills * 30;
        score += (houseKills + barrackKills + bunkerKills + turretKills + launcherKills) * 60;
        gunnerKills = 0;
        carKills = 0;
        houseKills = 0;
        bunkerKills = 0;
        barrackKills = 0;
        turretKills = 0;
        launcherKills = 0;
        health = 100;
        fuel = 100;
        spawnConvoy();
        spawnSentries();
        blastRadius[1] = 5;
        blastRadius[4] = 10;
        blastRadius[8] = 15;
        state = 1;
        frameTick = 0;
        Runtime.getRuntime().gc();
        Runtime.getRuntime().gc();
        Runtime.getRuntime().gc();
        Runtime.getRuntime().gc();
        setupLevel();
        Runtime.getRuntime().gc();
        Runtime.getRuntime().gc();
        Runtime.getRuntime().gc();
        Runtime.getRuntime().gc();
        startRecenter();
    }

    final void clearLists() {
        convoy.removeAllElements();
        sentries.removeAllElements();
        hitTargets.removeAllElements();
        vehicles.removeAllElements();
        infantry.removeAllElements();
        pickups.removeAllElements();
        soldiers.removeAllElements();
        explosions.removeAllElements();
        sparks.removeAllElements();
        flashes.removeAllElements();
        shells.removeAllElements();
        doomed.removeAllElements();
        expiredFlashes.removeAllElements();
        pendingRemovals.removeAllElements();
        pendingKills.removeAllElements();
    }

    private void setupLevel() {
        phase = 1;
        turn = 0;
        heading = 1;
        centerX = screenW / 2;
        centerY = screenH / 2;
        switch (GameUtil.currentLevel) {
            case 1:
                GameUtil.tooltipIndex = 0;
                ammoSmall = 500;
                ammoMedium = 0;
                ammoLarge = 0;
                healthDrops = false;
                playerX = 146;
                playerY = 554;
                return;
            case 2: {
                ammoSmall = 500;
                ammoMedium = 40;
                ammoLarge = 0;
                healthDrops = true;
                playerX = 111;
                playerY = 639;
                Tank first = new Tank();
                first.startX = 275;
                first.x = 275;
                first.startY = 515;
                first.y = 515;
                first.dir = 2;
                first.speed = 0;
                first.moving = 0;
                first.health = 16;
                first.shown = 1;
                first.waypoint = 16;
                first.prevWaypoint = 15;
                first.endX = 275;
                first.endY = 605;
                first.onRoute = false;
                first.hitFlash = 0;
                initPath(first);
                convoy.addElement(first);
                Tank second = new Tank();
                second.startX = 225;
                second.x = 225;
                second.startY = 285;
                second.y = 285;
                second.dir = 3;
                second.speed = 0;
                second.moving = 0;
                second.health = 16;
                second.shown = 1;
                second.waypoint = 9;
                second.prevWaypoint = 35;
                second.endX = 195;
                second.endY = 285;
                second.onRoute = false;
                second.hitFlash = 0;
                initPath(second);
                convoy.addElement(second);
                Tank third = new Tank();
                third.startX = 155;
                third.x = 155;
                third.startY = 125;
                third.y = 125;
                third.dir = 2;
                third.speed = 0;
                third.moving = 0;
                third.health = 16;
                third.shown = 1;
                third.waypoint = 11;
                third.prevWaypoint = 27;
                third.endX = 155;
                third.endY = 185;
                third.onRoute = false;
                third.hitFlash = 0;
                initPath(third);
                convoy.addElement(third);
                Tank fourth = new Tank();
                fourth.startX = 325;
                fourth.x = 325;
                fourth.startY = 335;
                fourth.y = 335;
                fourth.dir = 3;
                fourth.speed = 0;
                fourth.moving = 0;
                fourth.health = 16;
                fourth.shown = 1;
                fourth.waypoint = 34;
                fourth.prevWaypoint = 33;
                fourth.endX = 305;
                fourth.endY = 335;
                fourth.onRoute = false;
                fourth.hitFlash = 0;
                initPath(fourth);
                convoy.addElement(fourth);
                return;
            }
            case 3:
                GameUtil.tooltipIndex = 6;
                ammoSmall = 500;
                ammoMedium = 20;
                ammoLarge = 10;
                healthDrops = true;
                playerX = 150;
                playerY = 649;
                return;
            case 4:
                GameUtil.tooltipIndex = 7;
                ammoSmall = 500;
                ammoMedium = 40;
                ammoLarge = 20;
                healthDrops = true;
                playerX = 116;
                playerY = 562;
                break;
            default:
                break;
        }
    }

    private void countKill(int type) {
        switch (type) {
            case 80:
                houseKills++;
                return;
            case 81:
                barrackKills++;
                return;
            case 82:
                bunkerKills++;
                return;
            case 83:
                launcherKills++;
                return;
            case 84:
                turretKills++;
                return;
            case 90:
                gunnerKills++;
                return;
            case 106:
                carKills++;
                break;
            default:
                break;
        }
    }

    /** Drops the shot-down helicopter while spinning it, then crushes what it lands on. */
    private void crashFall() {
        if (landed == 1) {
            return;
        }
        moving = 0;
        liftOffset--;
        liftOffset--;
        landProgress += 2;
        playerY += 2;
        if (playerY > 579) {
            playerY -= 2;
        }
        if (landProgress >= 30) {
            playerY -= 2;
            landProgress = 30;
            liftOffset = 0;
            landed = 1;
            if (findCrushed() > 0) {
                crushTargets();
            }
            return;
        }
        heading++;
        if (heading > 7) {
            heading = 0;
        }
    }

    private void updateSoldiers() {
        for (int i = 0; i < soldiers.size(); i++) {
            Tank soldier = (Tank) soldiers.elementAt(i);
            if (soldier.health > 0) {
                soldier.onScreen = false;
                soldier.distance = 10000;
                if (!(soldier.x < camPixelX - unitW | soldier.x > camPixelX + screenW)
                        && !(soldier.y < camPixelY - unitH | soldier.y > camPixelY + screenH)) {
                    soldier.onScreen = true;
                    int dx = playerX - soldier.x;
                    int dy = playerY - soldier.y;
                    soldier.dir = (byte) direction(soldier.x, soldier.y, 4, 0, 0, 1);
                    soldier.distance = (int) sqrt(dx * dx + dy * dy);
                    if (soldier.distance < 75 & soldier.arrived == 1) {
                        if (soldier.chases == 0) {
                            // step away from the player, avoiding vehicles
                            int signX;
                            if (soldier.x < playerX) {
                                signX = -1;
                            } else {
                                signX = 1;
                            }
                            int signY;
                            if (soldier.y < playerY) {
                                signY = -1;
                            } else {
                                signY = 1;
                            }
                            soldier.startX = soldier.endX;
                            soldier.startY = soldier.endY;
                            int offsetX = signX * randomInt(10);
                            int offsetY = signY * randomInt(10);
                            if (!blockedByVehicle(soldier.startX + offsetX, soldier.startY + offsetY)) {
                                soldier.endX = soldier.startX + offsetX;
                                soldier.endY = soldier.startY + offsetY;
                                initPath(soldier);
                            } else {
                                int flippedX = offsetX * -1;
                                if (!blockedByVehicle(soldier.startX + flippedX, soldier.startY + offsetY)) {
                                    soldier.endX = soldier.startX + flippedX;
                                    soldier.endY = soldier.startY + offsetY;
                                    initPath(soldier);
                                } else {
                                    int flippedY = offsetY * -1;
                                    if (!blockedByVehicle(soldier.startX + flippedX, soldier.startY + flippedY)) {
                                        soldier.endX = soldier.startX + flippedX;
                                        soldier.endY = soldier.startY + flippedY;
                                        initPath(soldier);
                                    }
                                }
                            }
                        } else {
                            soldier.waitTimer--;
                            if (soldier.waitTimer > 0) {
                                continue;
                            }
                            int signX;
                            if (soldier.x < playerX) {
                                signX = -1;
                            } else {
                                signX = 1;
                            }
                            int signY;
                            if (soldier.y < playerY) {
                                signY = -1;
                            } else {
                                signY = 1;
                            }
                            soldier.startX = soldier.endX;
                            soldier.startY = soldier.endY;
                            int destX = playerX + signX * randomInt(30);
                            int destY = playerY + signY * randomInt(30);
                            if (!blockedByVehicle(destX, destY)) {
                                soldier.endX = destX;
                                soldier.endY = destY;
                                initPath(soldier);
                                soldier.waitTimer = (byte) randomInt(40);
                            }
                        }
                    }
                    stepPath(soldier);
                    stepPath(soldier);
                    if (soldier.arrived != 1) {
                        soldier.speed--;
                        if (soldier.speed <= 0) {
                            soldier.speed = 1;
                            if (soldier.frame == 1) {
                                soldier.frame = 0;
                            } else {
                                soldier.frame = 1;
                            }
                        }
                    }
                }
            }
        }
    }

    private void drawSoldiers(Graphics g) {
        visibleSoldiers = 0;
        for (int i = 0; i < soldiers.size(); i++) {
            Tank soldier = (Tank) soldiers.elementAt(i);
            if (soldier.onScreen) {
                int sx = soldier.x - camPixelX;
                int sy = soldier.y - camPixelY;
                if (soldier.health > 0) {
                    visibleSoldiers++;
                    int step = soldier.frame + 1;
                    int frame = soldier.dir * 12 + step * 4 - 4;
                    int offset = step * 16 + soldier.dir * 2;
                    g.setClip(sx + soldierOffsets[offset], sy + soldierOffsets[offset + 1], soldierFrames[frame + 2],
                            soldierFrames[frame + 3]);
                    g.drawImage(effectImg, sx - soldierFrames[frame] + soldierOffsets[offset],
                            sy - soldierFrames[frame + 1] + soldierOffsets[offset + 1], Graphics.TOP | Graphics.LEFT);
                    if (i == selectedIndex) {
                        g.setClip(sx + soldierOffsets[offset]
                                        - (markerFrames[soldier.dir * 3 + 1] - soldierFrames[frame + 2]) / 2,
                                sy + soldierOffsets[offset + 1] - markerFrames[soldier.dir * 3 + 2] + 6,
                                markerFrames[soldier.dir * 3 + 1], markerFrames[soldier.dir * 3 + 2]);
                        g.drawImage(effectImg, sx + soldierOffsets[offset]
                                        - (markerFrames[soldier.dir * 3 + 1] - soldierFrames[frame + 2]) / 2
                                        - markerFrames[soldier.dir * 3],
                                sy + soldierOffsets[offset + 1] - markerFrames[soldier.dir * 3 + 2] + 6,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    if (soldier.muzzleTimer > 0) {
                        soldier.muzzleTimer--;
                    }
                    if ((soldier.muzzleTimer & 1) == 1) {
                        int flash = soldier.dir * 4;
                        int fx = sx + recoilOffsets[soldier.dir * 2];
                        int fy = sy + recoilOffsets[soldier.dir * 2 + 1];
                        g.setClip(fx, fy, puffFrames[flash + 2], puffFrames[flash + 3]);
                        g.drawImage(effectImg, fx - puffFrames[flash], fy - puffFrames[flash + 1],
                                Graphics.TOP | Graphics.LEFT);
                    }
                    if (soldier.hitFlash > 0) {
                        soldier.hitFlash--;
                        drawUnitHealthBar(g, soldier.x - camPixelX, soldier.y - camPixelY, soldier.health, 3);
                    }
                } else {
                    if (soldier.frame < 2 && soldier.waitTimer-- <= 0) {
                        soldier.frame++;
                        soldier.waitTimer = 2;
                    }
                    int frame = soldier.frame * 6;
                    g.setClip(sx + debrisFrames[frame + 4], sy + debrisFrames[frame + 5], debrisFrames[frame + 2],
                            debrisFrames[frame + 3]);
                    g.drawImage(effectImg, sx + debrisFrames[frame + 4] - debrisFrames[frame],
                            sy + debrisFrames[frame + 5] - debrisFrames[frame + 1], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        g.setClip(0, 0, screenW, screenH);
    }

    /** Places a map object of the given type near (x, y) as a new tile entry. */
    private void addRubble(int x, int y, int type) {
        // Shifts x left by half the object's width and y up by half its height, then stores it like
        // a map object from readMap. It replaces any object already in that cell and shares the
        // 255-slot limit.
        int cellX = x - objectFrames[(type - 50) * 4 + 2] / 2;
        y -= objectFrames[(type - 50) * 4 + 3] / 2;
        int spare = 0;
        int row = y / tileH;
        int col = cellX / tileW;
        int subY = y % tileH;
        int subX = cellX % tileW;
        int packed = 0 | type | subX << 12 | subY << 7;
        tileCount++;
        if (tileCount > 255) {
            tileCount--;
        }
        tileTable[tileCount] = packed;
        tileIds[row * mapCols + col] = (short) tileCount;
    }

    private boolean blockedByVehicle(int x, int y) {
        for (int i = 0; i < vehicles.size(); i++) {
            Enemy enemy = (Enemy) vehicles.elementAt(i);
            if (enemy.visible
                    && rectsOverlap(enemy.x, enemy.y, enemy.x + enemy.width, enemy.y + enemy.height, x, y, x + unitW,
                            y + unitH)) {
                return true;
            }
        }
        return false;
    }

    private void addSpark(int x, int y) {
        Pickup spark = new Pickup();
        spark.x = x;
        spark.y = y;
        spark.count = 0;
        spark.tick = 1;
        sparks.addElement(spark);
    }

    private void updateSparks() {
        pendingRemovals.removeAllElements();
        int size = sparks.size();
        for (int i = 0; i < size; i++) {
            Pickup spark = (Pickup) sparks.elementAt(i);
            spark.tick--;
            if (spark.tick == 0) {
                spark.tick = 2;
                spark.count++;
                if (spark.count > 5) {
                    pendingRemovals.addElement(new Integer(i));
                    spark.count = 0;
                }
            }
        }
        for (int remaining = pendingRemovals.size(); remaining > 0; remaining--) {
            Integer index = (Integer) pendingRemovals.elementAt(remaining - 1);
            sparks.removeElementAt(index.intValue());
        }
    }

    private void drawSparks(Graphics g) {
        int size = sparks.size();
        for (int i = 0; i < size; i++) {
            Pickup spark = (Pickup) sparks.elementAt(i);
            int sx = spark.x - camPixelX;
            int sy = spark.y - camPixelY;
            g.setClip(sx - 3, sy, 7, 9);
            g.drawImage(smokeImg, sx - 3 - spark.count * 8, sy, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, screenW, screenH);
    }

    private void spawnSentries() {
        int count = 0;
        // Only level 1 has sentries. cannonPositions holds four values per sentry (start x, y,
        // end x, y), three sentries in all.
        switch (GameUtil.currentLevel) {
            case 1:
                count = cannonCount;
                spawnPoints = cannonPositions;
                break;
            default:
                break;
        }
        for (int i = 0; i < count; i++) {
            Tank sentry = new Tank();
            sentry.startX = spawnPoints[i * 4];
            sentry.startY = spawnPoints[i * 4 + 1];
            sentry.endX = spawnPoints[i * 4 + 2];
            sentry.endY = spawnPoints[i * 4 + 3];
            sentry.speed = 0;
            sentry.waitTimer = 1;
            sentry.health = 4;
            sentry.arrived = 1;
            initPath(sentry);
            sentries.addElement(sentry);
        }
    }

    private void drawSentries(Graphics g) {
        for (int i = 0; i < sentries.size(); i++) {
            Tank sentry = (Tank) sentries.elementAt(i);
            if (sentry.speed != 0) {
                int sx = sentry.x - camPixelX;
                int sy = sentry.y - camPixelY;
                int step = sentry.frame + 1;
                int frame = sentry.dir * 12 + step * 4 - 4;
                int offset = step * 16 + sentry.dir * 2;
                g.setClip(sx + soldierOffsets[offset], sy + soldierOffsets[offset + 1], soldierFrames[frame + 2],
                        soldierFrames[frame + 3]);
                g.drawImage(effectImg, sx - soldierFrames[frame] + soldierOffsets[offset],
                        sy - soldierFrames[frame + 1] + soldierOffsets[offset + 1], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenW, screenH);
                if (sentry.hitFlash > 0) {
                    sentry.hitFlash--;
                }
            }
        }
        g.setClip(0, 0, screenW, screenH);
    }

    private void updateSentries() {
        for (int i = 0; i < sentries.size(); i++) {
            Tank sentry = (Tank) sentries.elementAt(i);
            if (sentry.speed > 0) {
                stepPath(sentry);
                stepPath(sentry);
                if (sentry.arrived == 1) {
                    // reached its post: becomes a regular soldier
                    Tank soldier = new Tank();
                    int x = sentry.x;
                    soldier.endX = x;
                    soldier.startX = x;
                    soldier.x = x;
                    int y = sentry.y;
                    soldier.endY = y;
                    soldier.startY = y;
                    soldier.y = y;
                    soldier.chases = (byte) (randomInt(20) / 10);
                    soldier.health = 4;
                    soldier.waitTimer = 0;
                    soldier.arrived = 1;
                    soldier.hitFlash = sentry.hitFlash;
                    sentry.onScreen = true;
                    soldiers.addElement(soldier);
                    sentry.speed = 0;
                }
                sentry.animTimer--;
                if (sentry.animTimer <= 0) {
                    sentry.animTimer = 2;
                    if (sentry.frame == 1) {
                        sentry.frame = 0;
                    } else {
                        sentry.frame = 1;
                    }
                }
            } else if (visibleSoldiers <= 10) {
                sentry.waitTimer--;
                if (sentry.waitTimer <= 0) {
                    sentry.waitTimer = 5;
                    int dx = playerX - sentry.startX;
                    int dy = playerY - sentry.startY;
                    if (dx * dx + dy * dy < 6400) {
                        sentry.waitTimer = 50;
                        sentry.speed = 1;
                        initPath(sentry);
                        sentry.dir = (byte) direction(sentry.x, sentry.y, 4, 0, 0, 1);
                    }
                }
            }
        }
    }

    private int findCrushed() {
        // The footprint comes from heliFrames at the heading the craft lands on. Each visible
        // building (kinds 80 to 84, which targetFrames covers) it overlaps is recorded with its
        // index in count and its kind in kind. hitTargets is not cleared here.
        int left = playerX - heliFrames[heading * 6 + 4];
        int top = playerY - heliFrames[heading * 6 + 5];
        int right = playerX - heliFrames[heading * 6 + 4] + heliFrames[heading * 6 + 2];
        int bottom = playerY - heliFrames[heading * 6 + 5] + heliFrames[heading * 6 + 3];
        for (int i = 0; i < vehicles.size(); i++) {
            Enemy enemy = (Enemy) vehicles.elementAt(i);
            if (enemy.visible && enemy.type <= 84
                    && rectsOverlap(enemy.x, enemy.y, enemy.x + enemy.width, enemy.y + enemy.height, left, top, right,
                            bottom)) {
                Pickup hit = new Pickup();
                hit.x = enemy.x;
                hit.y = enemy.y;
                hit.count = i;
                hit.kind = enemy.type;
                hitTargets.addElement(hit);
            }
        }
        return hitTargets.size();
    }

    private void crushTargets() {
        pendingKills.removeAllElements();
        for (int i = 0; i < hitTargets.size(); i++) {
            Pickup hit = (Pickup) hitTargets.elementAt(i);
            byte width = targetFrames[(hit.kind - 80) * 4 + 2];
            byte height = targetFrames[(hit.kind - 80) * 4 + 3];
            pendingKills.addElement(new Integer(hit.count));
            for (int j = 0; j < 10; j++) {
                addExplosion(hit.x + randomInt(width), hit.y + randomInt(height), (byte) 8);
                addRubble(hit.x + randomInt(width), hit.y + randomInt(height), 60);
                addRubble(hit.x + randomInt(width), hit.y + randomInt(height), 62);
            }
        }
        for (int size = pendingKills.size(); size > 0; size--) {
            Integer index = (Integer) pendingKills.elementAt(size - 1);
            vehicles.removeElementAt(index.intValue());
        }
    }

    /**
     * Returns a code when a phase advances (1, 2 or 3 for level 1, 4 or 5 for level 2, 7 for
     * level 4), and 0 otherwise. Meeting the final goal sets state to 6.
     */
    final int checkObjectives() {
        switch (GameUtil.currentLevel) {
            case 1:
                switch (phase) {
                    case 1:
                        if (gunnerKills >= 20) {
                            healthDrops = true;
                            phase++;
                            return 1;
                        }
                        break;
                    case 2:
                        // Level 1 starts with 0 medium and 0 heavy ammo, and one ammo pickup
                        // adds 8 and 2, so a resupply advances this phase. It then activates all
                        // kind-81 vehicles, including those loaded as 94.
                        if (ammoMedium > 4 & ammoLarge > 0) {
                            phase++;
                            activateType((byte) 81);
                            return 2;
                        }
                        break;
                    case 3:
                        if (idleTimer > 30 & health <= 0) {
                            phase++;
                            state = 6;
                            return 3;
                        }
                        break;
                    default:
                        return 0;
                }
                break;
            case 2:
                switch (phase) {
                    case 1:
                        if (phase == 1 & atCheckpoint()) {
                            for (int i = 0; i < convoy.size(); i++) {
                                Tank unit = (Tank) convoy.elementAt(i);
                                unit.moving = 2;
                                unit.speed = 2;
                            }
                            phase++;
                            return 4;
                        }
                        break;
                    case 2:
                        if (pointInRect(527, 103, 586, 135, playerX, playerY)) {
                            phase++;
                            state = 6;
                            return 5;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (phase) {
                    case 1: {
                        int destroyed = 0;
                        for (int i = 0; i < primaryTargets.length; i++) {
                            Enemy target = (Enemy) vehicles.elementAt(primaryTargets[i]);
                            if (target.health <= 0) {
                                destroyed++;
                            }
                        }
                        if (destroyed == 5) {
                            state = 6;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 4:
                switch (phase) {
                    case 1: {
                        int destroyed = 0;
                        for (int i = 0; i < secondaryTargets.length - 1; i++) {
                            Enemy target = (Enemy) vehicles.elementAt(secondaryTargets[i]);
                            if (target.health <= 0) {
                                destroyed++;
                            }
                        }
                        if (destroyed == 5) {
                            phase++;
                            spawnBoss();
                            return 7;
                        }
                        break;
                    }
                    case 2: {
                        Tank boss = (Tank) soldiers.elementAt(selectedIndex);
                        if (boss.health <= 0) {
                            state = 6;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    private void drawCar(Graphics g) {
        int shakeY = 0;
        int shakeX = 0;
        int sx = playerX - camPixelX;
        int sy = playerY - camPixelY;
        int frame = heading * 6;
        if (turn != 0 && !blocked && randomInt(100) > 70) {
            int dir;
            if (randomInt(10) < 5) {
                dir = -1;
            } else {
                dir = 1;
            }
            sway += dir;
            if (Math.abs(sway) > 1) {
                sway = 0;
            }
            switch (heading) {
                case 0:
                case 2:
                    shakeX = sway;
                    shakeY = 0;
                    break;
                case 1:
                case 3:
                    shakeX = -sway;
                    shakeY = sway;
                    break;
                default:
                    break;
            }
        }
        int bodyX = sx - carFrames[frame + 4] + shakeX;
        int bodyY = sy - carFrames[frame + 5] + shakeY;
        g.setClip(bodyX, bodyY, carFrames[frame + 2], carFrames[frame + 3]);
        g.drawImage(vehicleImg, bodyX - carFrames[frame], bodyY - carFrames[frame + 1], Graphics.TOP | Graphics.LEFT);
        int aim;
        if (hasTarget) {
            aim = turretDir;
        } else {
            aim = heading;
        }
        int flash = aim * 4;
        int mount = heading * 4 + aim;
        int barrel = aim;
        int turret = aim * 4;
        byte mountX = turretMounts[mount * 2];
        byte mountY = turretMounts[mount * 2 + 1];
        g.setClip(bodyX + mountX, bodyY + mountY, turretFrames[turret + 2], turretFrames[turret + 3]);
        g.drawImage(vehicleImg, bodyX + mountX - turretFrames[turret], bodyY + mountY - turretFrames[turret + 1],
                Graphics.TOP | Graphics.LEFT);
        if (muzzleTimer > 0) {
            muzzleTimer--;
        }
        if ((muzzleTimer & 1) == 1) {
            int fx = mountX + barrelOffsets[barrel * 2];
            int fy = mountY + barrelOffsets[barrel * 2 + 1];
            g.setClip(bodyX + fx, bodyY + fy, puffFrames[flash + 2], puffFrames[flash + 3]);
            g.drawImage(effectImg, bodyX + fx - puffFrames[flash], bodyY + fy - puffFrames[flash + 1],
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, screenW, screenH);
    }

    final void fire() {
        if (cooldown > 0) {
            return;
        }
        cooldown = fireDelay;
        int x = this.playerX;
        int y = this.playerY;
        if (GameUtil.currentLevel != 2) {
            switch (weapon) {
                case 1:
                    if (ammoSmall == 0) {
                        return;
                    }
                    ammoSmall--;
                    x += moveTable[heading * 2];
                    y += moveTable[heading * 2 + 1];
                    shotsSmall++;
                    break;
                case 4: {
                    if (ammoMedium == 0) {
                        return;
                    }
                    ammoMedium--;
                    int side = randomInt(2);
                    x += strafeTable[heading * 4 + side * 2];
                    y += strafeTable[heading * 4 + side * 2 + 1];
                    shotsMedium++;
                    break;
                }
                case 8: {
                    if (ammoLarge == 0) {
                        return;
                    }
                    ammoLarge--;
                    int side = randomInt(2);
                    x += strafeTable[heading * 4 + side * 2];
                    y += strafeTable[heading * 4 + side * 2 + 1];
                    shotsLarge++;
                    break;
                }
                default:
                    break;
            }
            findTarget();
            firePlayerShot(x, y, 10);
            return;
        }
        switch (weapon) {
            case 1:
                if (ammoSmall == 0) {
                    return;
                }
                ammoSmall--;
                shotsSmall++;
                break;
            case 4:
                if (ammoMedium == 0) {
                    return;
                }
                ammoMedium--;
                shotsMedium++;
                break;
            case 8:
                if (ammoLarge == 0) {
                    return;
                }
                ammoLarge--;
                shotsLarge++;
                break;
            default:
                break;
        }
        findTarget();
        if (hasTarget) {
            turretDir = direction(this.playerX, this.playerY, 4, targetX, targetY, 0);
        } else {
            turretDir = heading;
        }
        muzzleTimer = 7;
        int aim = turretDir;
        int mount = heading * 4 + aim;
        byte mountX = turretMounts[mount * 2];
        byte mountY = turretMounts[mount * 2 + 1];
        int fx = mountX + barrelOffsets[turretDir * 2];
        int fy = mountY + barrelOffsets[turretDir * 2 + 1];
        int frame = heading * 6;
        firePlayerShot(this.playerX - carFrames[frame + 4] + fx, this.playerY - carFrames[frame + 5] + fy, 10);
    }

    private boolean atCheckpoint() {
        return pointInRect(189, 175, 209, 213, playerX, playerY);
    }

    private void activateType(byte type) {
        for (int i = 0; i < vehicles.size(); i++) {
            Enemy enemy = (Enemy) vehicles.elementAt(i);
            if (enemy.type == type) {
                enemy.active = true;
            }
        }
    }

    public final void turnLeft() {
        if (GameUtil.currentLevel != 2) {
            heading--;
            if (heading < 0) {
                heading = 7;
                return;
            }
        } else {
            heading--;
            if (heading < 0) {
                heading = 3;
            }
        }
    }

    public final void turnRight() {
        if (GameUtil.currentLevel != 2) {
            heading++;
            if (heading > 7) {
                heading = 0;
                return;
            }
        } else {
            heading++;
            if (heading > 3) {
                heading = 0;
            }
        }
    }

    private void drawHeli(Graphics g) {
        int frame = heading * 6;
        int rotor = rotorFrame * 6;
        g.setClip(centerX - heliFrames[frame + 4], centerY - heliFrames[frame + 5], heliFrames[frame + 2],
                heliFrames[frame + 3]);
        g.drawImage(playerImg, centerX - heliFrames[frame] - heliFrames[frame + 4],
                centerY - heliFrames[frame + 1] - heliFrames[frame + 5], Graphics.TOP | Graphics.LEFT);
        g.setClip(centerX - rotorFrames[rotor + 4], centerY - rotorFrames[rotor + 5], rotorFrames[rotor + 2],
                rotorFrames[rotor + 3]);
        g.drawImage(turretImg, centerX - rotorFrames[rotor] - rotorFrames[rotor + 4],
                centerY - rotorFrames[rotor + 1] - rotorFrames[rotor + 5], Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenW, screenH);
    }

    private void drawRotorShadow(Graphics g) {
        int rotor = rotorFrame * 6;
        g.setClip(centerX - rotorFrames[rotor + 4] + 0, centerY - rotorFrames[rotor + 5] + liftOffset,
                rotorFrames[rotor + 2], rotorFrames[rotor + 3]);
        g.drawImage(shadowImg2, centerX - rotorFrames[rotor] - rotorFrames[rotor + 4] + 0,
                centerY - rotorFrames[rotor + 1] - rotorFrames[rotor + 5] + liftOffset, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenW, screenH);
    }

    private void drawHeliShadow(Graphics g) {
        int frame = heading * 6;
        g.setClip(centerX - heliFrames[frame + 4], centerY - heliFrames[frame + 5] + liftOffset,
                heliFrames[frame + 2], heliFrames[frame + 3]);
        g.drawImage(shadowImg, centerX - heliFrames[frame] - heliFrames[frame + 4],
                centerY - heliFrames[frame + 1] - heliFrames[frame + 5] + liftOffset, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenW, screenH);
    }

    private void applySpeed() {
        int steps = 0;
        switch (turn) {
            case -2:
                steps = 4;
                break;
            case -1:
                steps = 2;
                break;
            case 0:
                steps = 0;
                break;
            case 1:
                steps = 2;
                break;
            case 2:
                steps = 4;
                break;
            case 3:
                steps = 5;
                break;
            default:
                break;
        }
        int spare = 0;
        int sign;
        if (turn > 0) {
            sign = 1;
        } else {
            sign = -1;
        }
        for (int i = 0; i < steps; i++) {
            if (GameUtil.currentLevel != 2) {
                switch (heading) {
                    case 0:
                        playerY -= sign;
                        break;
                    case 1:
                        playerY -= sign;
                        playerX += sign;
                        break;
                    case 2:
                        playerX += sign;
                        break;
                    case 3:
                        playerY += sign;
                        playerX += sign;
                        break;
                    case 4:
                        playerY += sign;
                        break;
                    case 5:
                        playerX -= sign;
                        playerY += sign;
                        break;
                    case 6:
                        playerX -= sign;
                        break;
                    case 7:
                        playerX -= sign;
                        playerY -= sign;
                        break;
                    default:
                        break;
                }
            } else {
                switch (heading) {
                    case 0:
                        playerY -= sign;
                        break;
                    case 1:
                        playerX += sign;
                        break;
                    case 2:
                        playerY += sign;
                        break;
                    case 3:
                        playerX -= sign;
                        break;
                    default:
                        break;
                }
            }
        }
        if (playerX < limitLeft) {
            playerX = limitLeft + 1;
        }
        if (playerX >= limitRight) {
            playerX = limitRight - 1;
        }
        if (playerY < limitTop) {
            playerY = limitTop + 1;
        }
        if (playerY > limitBottom) {
            playerY = limitBottom - 1;
        }
    }

    private void scrollCamera() {
        if (playerX > scrollLeft & playerX < limitRight | playerY > limitTop & playerY < scrollTop) {
            if (centerX == homeX[heading] & centerY == homeY[heading]) {
                return;
            }
            stepCameraLine(homeX[heading], homeY[heading]);
            stepCameraLine(homeX[heading], homeY[heading]);
            return;
        }
        recenter = 1;
    }

    private void checkRecenter() {
        if (centerX != homeX[heading] | centerY != homeY[heading]) {
            recenter = 1;
        }
    }

    private void startRecenter() {
        if (centerX != homeX[heading] || centerY != homeY[heading]) {
            initCameraLine(homeX[heading], homeY[heading]);
            recenter = 0;
        }
    }

    private void initCameraLine(int x, int y) {
        lineDx = x - centerX;
        lineDy = y - centerY;
        if (lineDx < 0) {
            lineSx = -1;
        } else if (lineDx > 0) {
            lineSx = 1;
        } else {
            lineSx = 0;
        }
        if (lineDy < 0) {
            lineSy = -1;
        } else if (lineDy > 0) {
            lineSy = 1;
        } else {
            lineSy = 0;
        }
        if (lineDx < 0) {
            lineDx = -lineDx;
        }
        if (lineDy < 0) {
            lineDy = -lineDy;
        }
        if (lineDx > lineDy) {
            lineErr = -(lineDx / 2);
            return;
        }
        lineErr = -(lineDy / 2);
    }

    private void stepCameraLine(int x, int y) {
        if (centerX == x & centerY == y) {
            return;
        }
        if (lineDx > lineDy) {
            lineErr += lineDy;
            centerX += lineSx;
            if (lineErr > 0) {
                centerY += lineSy;
                lineErr -= lineDx;
                return;
            }
        } else {
            lineErr += lineDx;
            centerY += lineSy;
            if (lineErr > 0) {
                centerX += lineSx;
                lineErr -= lineDy;
            }
        }
    }

    private void drawDigits(Graphics g, byte[] digits, int left, int top) {
        int x = left;
        for (int i = 0; i < digits.length; i++) {
            byte digit;
            if ((digit = digits[i]) != 13) {
                g.setClip(x, top, 6, 6);
                g.drawImage(fontImg, x - digit * 6, top, Graphics.TOP | Graphics.LEFT);
                x += 6;
            } else {
                x += 6;
            }
        }
    }

    private void spawnBoss() {
        Tank boss = new Tank();
        int x = 56 * tileW;
        boss.endX = x;
        boss.startX = x;
        boss.x = x;
        int y = 7 * tileH;
        boss.endY = y;
        boss.startY = y;
        boss.y = y;
        boss.chases = 1;
        boss.health = 100;
        boss.distance = 1000;
        boss.hitFlash = 0;
        soldiers.addElement(boss);
        selectedIndex = (short) (soldiers.size() - 1);
    }
}
