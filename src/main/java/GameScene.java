/*
 * Runs one basketball match on a 176 by 220 screen. paintContent times each frame and calls
 * updateGame, which moves players, the ball, the camera, the clocks and the violation checks in a
 * fixed order; paintContent then draws the court, sprites, scoreboard, clocks and text banners.
 * Ball data lives in static fields that the player code reaches through static getters and
 * setters. Team data sits in two-slot arrays indexed by side (home 0, away 1), and the ten players
 * fill slots 0-4 and 5-9. initPlayers has to run before attachImages and startGame, and loadCourt
 * before any setCommentary, because those use the players, sprites and gfx created there.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameScene extends Widget {
    public static final int[][] frameRects = {{-25, 0, 50, 14}, {-25, 14, 12, 19}, {-13, 14, 26, 14}, {13, 14, 12, 19},
            {-25, 33, 12, 14}, {-13, 33, 13, 19}, {0, 33, 13, 19}, {13, 33, 12, 14}};
    /**
     * Index into faceFrames for each of the 18 steps of the updateFlash animation; crowdFrame
     * walks through it, and entry 17 is the last one shown before the animation resets to entry 0.
     */
    private static final int[] mouthSequence = {0, 1, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 3, 3, 3, 4, 4, 4};
    /**
     * Each row holds the six layout values passed to Sprite.setLayout for face sprites 13 and 14;
     * row 0 is the resting frame set by initPlayers and shown again when updateFlash finishes.
     */
    private static final int[][] faceFrames = {
            {10, 54, 9, 11, 4, 0},
            {10, 24, 9, 12, 4, 2},
            {19, 24, 9, 11, 4, 0},
            {10, 36, 9, 14, 4, 0},
            {19, 36, 10, 18, 4, 0}
    };
    /**
     * Source rectangles (x, y, width, height) in courtImage for the eight off-screen markers,
     * indexed by the marker number that placeMarker works out.
     */
    private static final int[][] cropRects = {{0, 0, 8, 12}, {8, 0, 10, 10}, {18, 0, 12, 9}, {30, 0, 10, 10}, {0, 12, 8, 12}, {8, 12, 10, 11}, {18, 12, 12, 8}, {30, 12, 10, 10}};
    private String commentary;
    public int commentaryState;
    private int commentaryTimer;
    private int commentaryMode;
    private int commentaryOffset;
    private int commentaryWidth2;
    private int commentaryX2;
    private int commentaryX1;
    private int commentarySplit;
    private boolean commentaryEntered;
    private boolean commentaryShown = false;
    private boolean shooting;
    private int holdTime;
    private boolean hasAnnounce;
    private String announceText;
    private boolean pendingIntro;
    private int introTime;
    public boolean running;
    private boolean isHomeTeam;
    private boolean playerOffscreen;
    private boolean replayMode;
    private boolean transitioning;
    public boolean gameOver;
    private boolean inbounds;
    public static boolean inPlay;
    private boolean stealChance;
    private boolean needRefresh;
    public boolean finished;
    /**
     * Wall-clock time of the previous paint, used by paintContent to get the frame delta.
     */
    private long lastTime;
    /**
     * Set to 1 by startQuarter and startInbound and to 0 by restartAfterBasket; only
     * isGameClockRunning reads it.
     */
    private int phase;
    public int offsetTimer;
    private int bannerTimer;
    private int markerX;
    private int markerY;
    private int markerFrame;
    private int crowdFrame;
    private int crowdState;
    public int commentaryTime;
    private int moveState;
    private int timerKey1;
    private int timerKey1Alt;
    private int timerKey5;
    private int timerKey5Alt;
    private int timerKey6;
    private int timerKey6Alt;
    private int timerKey2;
    private int timerKey2Alt;
    private int keyState;
    private int keyCode;
    private int keyTimer;
    /**
     * Milliseconds left in the opening countdown; initGameStart sets it to 5000, and handleEvent
     * ignores presses and releases while it is above 512.
     */
    private int countdownMs;
    private int actionTimer;
    public int quarter;
    public int gameClock;
    public int seconds;
    public int offenseTimer;
    public int backcourtTimer;
    public int inboundTimer;
    public int defenseTimer;
    /**
     * Paint bits: 1 redraws the scoreboard and 4 the game clock, and each is cleared once drawn.
     * paintContent does nothing while the whole value is 0. Bit 2, set along with the others by
     * attachImages, is never cleared by drawing, so it keeps frames running until unload, restart
     * or release set the value to 0.
     */
    private int dirtyFlags;
    /**
     * Attack direction along y of the team with the ball, +1 or -1; ball y times direction below 0
     * means the ball is in that team's own half.
     */
    private int direction;
    private int extraA;
    private int extraB;
    private int teamColor;
    /**
     * Sprite indices in draw order. The array is kept between frames, so the insertion sort in
     * sortDrawOrder only has to fix small changes.
     */
    private int[] sortOrder;
    /**
     * Start offset (0 or 5) of the team whose player won the last tip in pickRebounder;
     * startQuarter alternates the opening possession of later periods from it.
     */
    private int lastSide;
    public String commentaryText;
    /**
     * Slots 0-9 hold the player animators, 10 the ball, 11 and 12 fixed sprites at each end, and
     * 13 and 14 the animated face sprites at rim height.
     */
    private Sprite[] sprites;
    private Player2 activePlayer;
    private Player2[] players;
    public static int homeSide;
    public static int awaySide;
    /**
     * Side now attacking. Every check that compares it with -99 treats -99 as no side.
     */
    public static int currentSide;
    public static int userSide;
    private BitmapFont font2;
    private Image playerImageA;
    private Image playerImageB;
    private Image courtImage;
    private Image commentaryImage;
    public static boolean ballTouched;
    public static int baseLead;
    public Player playerA;
    public Player playerB;
    public static boolean ballStateSeen;

    // Ball state; positions and velocities are fixed point with 10 fractional bits.
    private static boolean shotIsGood;
    /**
     * Result of the last checkInBounds; false once the ball has crossed a line.
     */
    private static boolean ballInCourt;
    private static boolean ballPassed;
    /**
     * Set when a shot reaches the rim and cleared when setBallHandler gets a real handler; while
     * it is set, checkShotClock holds the shot clock at full.
     */
    private static boolean ballLive;
    /**
     * Zone last picked by applyZoneForce for a missed shot; assignDefenders sends the player whose
     * zone matches it.
     */
    private static byte courtZone;
    private static int shotPoints;
    /**
     * States used here: 0 after a floor bounce or a tip, 1 a missed shot waiting for a rebound, 3
     * held by ballCarrier, 4 a made basket parked above the rim, 5 a dead ball before a restart,
     * and 7 the tip. 2, 6 and 8 are only tested: 6 skips gravity and keeps pass receivers, and 2
     * and 8 hold off the period and shot-clock endings.
     */
    private static int ballState;
    /**
     * Point where the ball first crossed a line, or the spot a violation plants; startInbound
     * restarts play from it.
     */
    private static int[] lastBallPos;
    /**
     * Predicted point from updateTargetPos that assignDefenders sends the chasers to.
     */
    private static int[] targetPos;
    /**
     * Ball position before the latest integration step, used to detect the ball passing down
     * through rim height.
     */
    private static int[] prevPos = new int[3];
    private static int[] ballPos;
    private static int[] ballVel;
    public Player playerC;
    private Player sfxPlayer;
    private Sprite ball;
    public Player2 lastHandler;
    public Player2 ballCarrier;
    /**
     * Side that takes possession at the end of updateBallPlay, which copies it into currentSide
     * every frame.
     */
    private int pendingSide;
    private static final byte[][] kitPalettes = {{24, 1, 1, 24}, {24, 2, 2, 24}, {24, 3, 3, 24}, {24, 4, 4, 22}, {24, 5, 5, 23}, {24, 6, 6, 17}, {24, 7, 7, 24}, {24, 5, 8, 5}, {24, 11, 6, 11}, {24, 10, 10, 25}, {24, 23, 6, 23}, {24, 7, 11, 7}, {23, 12, 12, 23}, {24, 7, 13, 7}, {24, 10, 22, 10}, {24, 14, 14, 22}, {24, 22, 21, 22}, {24, 6, 6, 25}, {24, 15, 15, 14}, {24, 3, 16, 3}, {24, 7, 17, 24}, {24, 22, 22, 4}, {24, 12, 12, 25}, {24, 22, 22, 24}, {24, 20, 20, 22}, {24, 22, 22, 25}, {24, 19, 19, 24}, {24, 20, 20, 22}, {24, 6, 6, 7}, {24, 21, 21, 22}};
    /**
     * Last step number passed to setDebugStep; it stops changing once loadFailed is set, so the
     * red paint message shows the step where the exception happened.
     */
    public static int errorCode = 0;
    public Player2[] nearbyPlayers = new Player2[4];
    public Graphics gfx = null;
    public static int commentaryFrame = 0;
    public static Player[] sounds;
    /**
     * While true, playSound starts no sound.
     */
    public static boolean cont = false;
    /**
     * Set when a frame update throws; paintContent then draws errorCode in red, and restart clears
     * it.
     */
    public static boolean loadFailed = false;
    /**
     * Reused one-element argument arrays for Widget.formatString.
     */
    public int[] textArgs = new int[1];
    public String[] textArgsStr = new String[1];
    /**
     * Up to three rebound contenders and their running weights, refilled by pickRebounder on every
     * call.
     */
    public Player2[] reboundCandidates = new Player2[3];
    public int[] reboundWeights = new int[3];
    private int camDx;
    private int camDy;
    private int camSide;
    /**
     * 0 snaps the camera to its goal each frame; 2 eases a quarter of the way per frame until
     * close, then drops back to 0.
     */
    private int camMode = 0;
    private int camX;
    private int camY;
    private Sprite camTarget;
    private Image courtBg;
    private Image crowdImage;
    /**
     * Number of steps in each team play, indexed by team state; setPlayerState copies the entry
     * into teamRoundLimit.
     */
    private static final int[] maxFrames = {5, 5, 4, 4, 5, 5, 4, 3, 6, 4, 1, 4, 1, 2, 2, 3, 3, 3};
    /**
     * Index within each team of the player chasing a missed shot, -1 while not yet chosen.
     */
    public int[] playerSelect;
    /**
     * Offset of each side's first player in players: 0 for home and 5 for away.
     */
    private int[] teamStart;
    public int spareCounter;
    private boolean[] subPending;
    private boolean[] benchActive;
    private int[] teamOffsets;
    private int[] teamSubTarget;
    private int[] teamFouls;
    private int[] teamState;
    private int[] teamSlot;
    private int[] teamRoundLimit;
    /**
     * Points per team per period, indexed by statRound; getTeamScore sums all 16 slots.
     */
    private int[][] teamStatPoints;
    private int statRound;
    private String[] teamNames;
    private String[] teamCities;
    private String[] teamAbbrevs;
    private Player2[][] teamPlayers;

    /**
     * Creates the ball sprite with its resting layout and zeroes the position and velocity arrays.
     * It must run before any setBallPos or setBallVel, because those arrays are created here;
     * initPlayers calls it before putting the sprite in slot 10.
     */
    private void initBall() {
        ball = new Sprite();
        ball.setLayout(54, 0, 7, 7, 3, 3, 0);
        lastBallPos = new int[2];
        targetPos = new int[2];
        ballPos = new int[3];
        ballVel = new int[3];
        ballPos[0] = 0;
        ballPos[1] = 0;
        ballPos[2] = 0;
        ballState = 0;
        ballInCourt = true;
        ballPassed = false;
        ballLive = false;
    }

    private static int getCourtZone() {
        return courtZone;
    }

    private void setImages(Image image1, Image image2) {
        ball.setImages(image1, image2);
    }

    public static int getBallState() {
        return ballState;
    }

    public static void setBallVel(int x, int y, int z) {
        ballVel[0] = x;
        ballVel[1] = y;
        ballVel[2] = z;
    }

    public static void setBallPos(int x, int y, int z) {
        ballPos[0] = x;
        ballPos[1] = y;
        ballPos[2] = z;
    }

    /**
     * A null handler only clears ballCarrier. lastHandler keeps the last player who held the
     * ball, and startInbound reads the team from it. A real handler puts the ball in state 3,
     * queues its team in pendingSide and lets the shot clock run again.
     */
    public final void setBallHandler(Player2 p) {
        if (p != null) {
            ballState = 3;
            pendingSide = p.teamIndex;
        }
        ballCarrier = p;
        if (p != null) {
            lastHandler = p;
            ballLive = false;
        }
    }

    private static void setLastBallPos(int x, int y) {
        lastBallPos[0] = x;
        lastBallPos[1] = y;
    }

    public static int getLastBallPos(int idx) {
        return lastBallPos[idx];
    }

    public static void setBallState(int state) {
        ballState = state;
        ballStateSeen = false;
    }

    public static int getBallX() {
        return ballPos[0];
    }

    public static int getBallY() {
        return ballPos[1];
    }

    public static int getBallZ() {
        return ballPos[2];
    }

    public static int getVelZ() {
        return ballVel[2];
    }

    public static int getVelX() {
        return ballVel[0];
    }

    public static int getVelY() {
        return ballVel[1];
    }

    public static int getTargetX() {
        return targetPos[0];
    }

    public static int getTargetY() {
        return targetPos[1];
    }

    public static void setShotPoints(int points) {
        shotPoints = points;
    }

    public static int getShotPoints() {
        return shotPoints;
    }

    /**
     * Adds getShotPoints to lastHandler's own tally; nothing is credited while no one has held the
     * ball.
     */
    private void notifyHandler() {
        if (lastHandler != null) {
            lastHandler.addScore(shotPoints);
        }
    }

    private static boolean isBallPassed() {
        return ballPassed;
    }

    public static void setBallPassed(boolean b) {
        ballPassed = b;
    }

    /**
     * Puts the ball at the carrier's position and height, one raw unit over in x and y. It also
     * shifts the drawn layout onto the carrier's sprite: a flipped sprite mirrors the horizontal
     * offset, so it becomes -offsetX instead of offsetX + 3.
     */
    private void updateBallFromHandler() {
        ballPos[0] = ballCarrier.getX() + 1;
        ballPos[1] = ballCarrier.getY() + 1;
        ballPos[2] = ballCarrier.getHeight();

        int offsetX;
        int offsetY;
        Sprite sprite = ballCarrier.animator;

        if (!sprite.flipped) {
            offsetX = ballCarrier.offsetX + 3;
        } else {
            offsetX = -ballCarrier.offsetX;
        }
        offsetY = ballCarrier.offsetY;

        ball.setLayout(54, 0, 7, 7, offsetX, offsetY, 0);
    }

    public static void setShotGood(boolean v) {
        shotIsGood = v;
    }

    /**
     * Each axis moves by velocity times the delta in ms, shifted down 10 bits. With a z velocity
     * of 55000 and a 20 ms frame, z rises by 55000 * 20 >> 10 = 1074 raw, just over one unit.
     * Gravity is skipped in state 6. The collision checks run after the move so isFallingPastRim
     * can compare the old and new heights.
     */
    private void updateBall(int deltaMs) {
        prevPos[0] = ballPos[0];
        ballPos[0] += ballVel[0] * deltaMs >> 10;

        prevPos[1] = ballPos[1];
        ballPos[1] += ballVel[1] * deltaMs >> 10;

        prevPos[2] = ballPos[2];
        ballPos[2] += ballVel[2] * deltaMs >> 10;

        if (ballState != 6) {
            applyGravity(deltaMs);
        }

        checkCollisions();
        // Restores the resting layout offsets that updateBallFromHandler changed while the ball
        // was held.
        ball.setLayout(54, 0, 7, 7, 3, 3, 0);
    }

    /**
     * Advances the ball one frame according to its state: a held ball follows the carrier, a made
     * basket stays parked, and every other state flies under physics. The debug steps record how
     * far the update got, and an exception sets loadFailed instead of escaping.
     */
    private void updatePhysics(int deltaMs) {
        try {
            setDebugStep(101);
            checkInBounds();
            int mode;

            switch (ballState) {
                case 3:
                    setDebugStep(102);
                    updateBallFromHandler();
                    setDebugStep(103);
                    mode = -99;
                    break;
                case 4:
                    setDebugStep(104);
                    mode = 2;
                    break;
                default:
                    setDebugStep(105);
                    updateBall(deltaMs);
                    setDebugStep(106);
                    mode = 2;
                    break;
            }

            ball.setIndicator(mode);
            setDebugStep(107);
            ball.setWorldPosition(ballPos[0], ballPos[1], ballPos[2]);
        } catch (Exception e) {
            loadFailed = true;
        }
    }

    /**
     * Out of bounds means |x| + 512 above 25600, that is past 24.5 units sideways, or |y| past 47
     * units lengthways. lastBallPos is written only while ballInCourt is still true, so it keeps
     * the first position seen outside the lines and not where the ball rolled afterwards.
     */
    private static boolean checkInBounds() {
        boolean inCourt;
        if (Basketball.absValue(ballPos[0]) + 512 > 25600) {
            if (ballInCourt) {
                lastBallPos[0] = ballPos[0];
                lastBallPos[1] = ballPos[1];
            }
            inCourt = false;
        } else if (Basketball.absValue(ballPos[1]) > 48128) {
            Basketball.absValue(ballPos[1]);
            if (ballInCourt) {
                lastBallPos[0] = ballPos[0];
                lastBallPos[1] = ballPos[1];
            }
            inCourt = false;
        } else {
            inCourt = true;
        }

        ballInCourt = inCourt;
        return ballInCourt;
    }

    /**
     * Tests the ball against the rim and then against the plane behind it. Using absolute
     * coordinates lets one check serve both ends of the court.
     */
    private void checkCollisions() {
        int absX = Basketball.absValue(ballPos[0]);
        int absY = Basketball.absValue(ballPos[1]);
        int absZ = Basketball.absValue(ballPos[2]);

        if (isNearRim(absX, absY, absZ)) {
            // This branch leads to scoring. State 4 starts the face animation in updateFlash,
            // which calls restartAfterBasket to add the points. Cases 0 and 2 share string 1112, so it
            // appears half the time and 1113 and 1114 a quarter each.
            if (shotIsGood) {

                ballTouched = false;

                int rand = Basketball.randomInt() % 4;
                switch (rand) {
                    case 0:
                        Basketball.currentGame.setCommentary(Basketball.engine.getString(1112));
                        break;
                    case 1:
                        Basketball.currentGame.setCommentary(Basketball.engine.getString(1113));
                        break;
                    case 2:
                        Basketball.currentGame.setCommentary(Basketball.engine.getString(1112));
                        break;
                    default:
                        Basketball.currentGame.setCommentary(Basketball.engine.getString(1114));
                        break;
                }

                // updatePhysics does not integrate state 4, so the ball stays parked at 400 units
                // up until restartAfterBasket places it again.
                ballState = 4;

                ballPos[2] = 409600;

                GameScene.playSound((byte) 1, false);

                Basketball.currentGame.commentaryState = 5;

            } else {

                // A miss picks one of five strings with equal odds. It then sends the ball off
                // sideways: zone 5 or 6 with even odds, each giving a 4-unit sideways push and 55
                // units upward in applyZoneForce.
                int rand = Basketball.randomInt() % 5;

                switch (rand) {
                    case 0:
                        Basketball.currentGame.setCommentary(Basketball.engine.getString(1115));
                        break;
                    case 1:
                        Basketball.currentGame.setCommentary(Basketball.engine.getString(1116));
                        break;
                    case 2:
                        Basketball.currentGame.setCommentary(Basketball.engine.getString(1117));
                        break;
                    case 3:
                        Basketball.currentGame.setCommentary(Basketball.engine.getString(1118));
                        break;
                    default:
                        Basketball.currentGame.setCommentary(Basketball.engine.getString(1119));
                        break;
                }

                int rand2 = Basketball.randomInt() % 100;

                // Both chase slots are cleared so assignDefenders picks a fresh chaser on each
                // team for this rebound.
                playerSelect[0] = -1;
                playerSelect[1] = -1;

                if (rand2 < 50) {
                    applyZoneForce(5);
                } else {
                    applyZoneForce(6);
                }

                // rand3 above 75 leaves 24 of the 100 values, so ballTouched is set on about a
                // quarter of misses.
                int rand3 = Basketball.randomInt() % 100;
                if (rand3 > 75) {
                    ballTouched = true;
                }

                // State 1 makes updateBallPlay run assignDefenders and pickRebounder every frame.
                ballState = 1;

                // The target is recomputed after applyZoneForce so it follows the new velocity.
                updateTargetPos();

                GameScene.playSound((byte) 2, false);
            }

            ballLive = true;
        }

        // Past 42.5 units lengthways, within 10 units sideways and between 59 and 99 units high,
        // the ball is pushed back to 42.5 units and its y velocity is reversed at three fifths; a
        // y velocity of 20000 becomes -12000.
        if (isInHoop(absX, absY, absZ)) {
            int dir = 1;
            if (ballPos[1] < 0) {
                dir = -1;
            }

            ballVel[1] = -(3 * ballVel[1] / 5);

            ballPos[1] = dir * 43520;

            updateTargetPos();
        }
    }

    /**
     * Stores the zone and replaces the whole velocity, with no y motion left. Zones 4 and 5 push
     * toward negative x and 6 and 7 toward positive x, each with 55 units up, and the x sign also
     * follows the ball's y direction. Zone 5 with a positive y velocity gives (-4096, 0, 56320).
     * Any other zone leaves x and z at zero.
     */
    private void applyZoneForce(int zone) {
        courtZone = (byte) zone;
        int velX = 0;
        int velZ = 0;

        switch (zone) {
            case 4:
            case 5:
                velX = -4;
                velZ = 55;
                break;
            case 6:
            case 7:
                velX = 4;
                velZ = 55;
                break;
            default:
                break;
        }

        int dir = -1;
        if (ballVel[1] > 0) {
            dir = 1;
        }

        setBallVel((velX * dir) << 10, 0, velZ << 10);
    }

    private static boolean isInHoop(int absX, int absY, int absZ) {
        if (absX > -10240 && absX < 10240 && absY > 43520 && absZ > 60416 && absZ < 101376) {
            return true;
        }

        return false;
    }

    /**
     * Counts as reaching the rim when the ball is within 2 units of the centre line sideways,
     * between 39 and 43 units lengthways, and crossing down through rim height on this step.
     */
    private boolean isNearRim(int absX, int absY, int absZ) {
        if (absX > -2048 && absX < 2048 && absY > 39936 && absY < 44032 && isFallingPastRim()) {
            return true;
        }

        return false;
    }

    /**
     * True only on the step where the ball goes from above 72704 (71 units, the height of face
     * sprites 13 and 14) to at or below it, so a ball rising through the rim or resting at that
     * height does not count.
     */
    private static boolean isFallingPastRim() {
        if (prevPos[2] > 72704 && ballPos[2] <= 72704) {
            return true;
        }

        return false;
    }

    /**
     * Projects a landing point from the current position along the horizontal velocity, scaled by
     * three quarters of Basketball.isqrt(6); z is ignored.
     */
    private static void updateTargetPos() {
        int factor = Basketball.isqrt(6);
        targetPos[0] = ballPos[0] + 3 * ballVel[0] * factor / 4;
        targetPos[1] = ballPos[1] + 3 * ballVel[1] * factor / 4;
    }

    /**
     * Velocity is pulled down only while the ball is above the floor. Once below the floor the
     * ball either stops dead, when falling slower than half the gravity value (48000), or bounces
     * with every axis at three fifths speed: a fall at -60000 comes back at 36000. Floor contact
     * turns the ball loose (state 0) unless it is in state 5, and z is clamped to 0.
     */
    private static void applyGravity(int deltaMs) {
        int gravity = 96000;

        if (ballPos[2] > 0) {
            ballVel[2] -= gravity * deltaMs >> 10;
        }

        if (ballPos[2] < 0) {
            if (ballVel[2] >= -(gravity / 2)) {
                ballVel[2] = 0;
                ballVel[0] = 0;
                ballVel[1] = 0;
            } else {
                ballVel[2] = -(3 * ballVel[2] / 5);
                ballVel[0] = ballVel[0] * 3 / 5;
                ballVel[1] = ballVel[1] * 3 / 5;
            }

            if (ballState != 5) {
                ballState = 0;
            }

            ballPos[2] = 0;
        }
    }

    /**
     * Writes 2 booleans and 12 ints, 2 + 48 = 50 bytes, which fills the 50-byte slot at offset 154
     * that saveStep seeks to. ballPassed and ballLive are not in the block. loadBallState must
     * read the fields in this same order.
     */
    private static boolean saveBallState() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(50);
            DataOutputStream output = new DataOutputStream(stream);
            output.writeBoolean(shotIsGood);
            output.writeBoolean(ballInCourt);
            output.writeInt(shotPoints);
            output.writeInt(ballState);
            output.writeInt(lastBallPos[0]);
            output.writeInt(lastBallPos[1]);
            output.writeInt(targetPos[0]);
            output.writeInt(targetPos[1]);
            output.writeInt(ballPos[0]);
            output.writeInt(ballPos[1]);
            output.writeInt(ballPos[2]);
            output.writeInt(ballVel[0]);
            output.writeInt(ballVel[1]);
            output.writeInt(ballVel[2]);
            RecordStoreBuffer.write(stream.toByteArray(), 50);
            output.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the block in the order saveBallState wrote it; if a read fails it returns false, and
     * the fields read before the failure stay overwritten.
     */
    private static boolean loadBallState() {
        try {
            byte[] buf = new byte[50];
            RecordStoreBuffer.read(buf, 50);
            ByteArrayInputStream stream = new ByteArrayInputStream(buf);
            DataInputStream input = new DataInputStream(stream);
            shotIsGood = input.readBoolean();
            ballInCourt = input.readBoolean();
            shotPoints = input.readInt();
            ballState = input.readInt();
            lastBallPos[0] = input.readInt();
            lastBallPos[1] = input.readInt();
            targetPos[0] = input.readInt();
            targetPos[1] = input.readInt();
            ballPos[0] = input.readInt();
            ballPos[1] = input.readInt();
            ballPos[2] = input.readInt();
            ballVel[0] = input.readInt();
            ballVel[1] = input.readInt();
            ballVel[2] = input.readInt();
            input.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates empty player and sprite arrays and the starting camera (102, -20), then registers
     * itself in Widget.rootWidgets; players and sprites stay empty until initPlayers.
     */
    public GameScene(boolean isHomeTeam) {
        running = false;
        dirtyFlags = 0;
        quarter = 1;
        crowdFrame = 0;
        crowdState = 0;
        this.isHomeTeam = isHomeTeam;
        replayMode = false;

        sprites = new Sprite[15];
        sortOrder = new int[15];
        players = new Player2[10];
        camX = 102;
        camY = -20;
        pendingIntro = false;
        active = true;

        Widget.rootWidgets.addElement(this);
    }

    public static int getCurrentSide() {
        return currentSide;
    }

    /**
     * Builds the ten players, giving each team the isHomeTeam flag for its side, links teammates
     * and opponents, and places the ball and the four fixed sprites. It returns false if a player
     * slot is null, and the later slots are then left unfilled.
     */
    public final boolean initPlayers(int side1, int side2) {
        GameScreen.loadTeamStats(side1, 0);
        GameScreen.loadTeamStats(side2, 1);

        for (int i = 0; i < 10; i++) {
            if (i < 5) {
                players[i] = new Player2(isHomeTeam);
            } else {
                players[i] = new Player2(!isHomeTeam);
            }

            if (players[i] == null) {
                return false;
            }
            sprites[i] = players[i].animator;
        }

        // Sides are fixed as home 0 and away 1; setupTeam then maps side 0 to slots 0-4 and side 1
        // to slots 5-9 through teamStart.
        homeSide = 0;
        awaySide = 1;
        allocateArrays();
        setupTeam(homeSide, 0, players);
        setupTeam(awaySide, 5, players);

        userSide = isHomeTeam ? homeSide : awaySide;

        initBall();
        sprites[10] = ball;
        sprites[11] = new Sprite();
        sprites[11].setLayout(0, 24, -10, 40, 5, 40, 0);
        sprites[11].setWorldPosition(0, -43032, 60416);
        sprites[12] = new Sprite();
        sprites[12].setLayout(0, 24, 10, 40, 5, 40, 0);
        sprites[12].setWorldPosition(0, 43032, 60416);
        sprites[13] = new Sprite();
        sprites[13].setLayout(faceFrames[0][0], faceFrames[0][1], faceFrames[0][2], faceFrames[0][3], faceFrames[0][4], faceFrames[0][5], 0);
        sprites[13].setWorldPosition(0, -41984, 72704);
        sprites[14] = new Sprite();
        sprites[14].setLayout(faceFrames[0][0], faceFrames[0][1], faceFrames[0][2], faceFrames[0][3], faceFrames[0][4], faceFrames[0][5], 0);
        sprites[14].setWorldPosition(0, 41984, 72704);

        for (int i = 0; i < 5; i++) {
            int teammateSlot = 0;
            int opponentSlot = 0;

            // Each player gets four teammate slots, skipping itself, and all five opponents; the
            // loops fill both teams at once through the i and i + 5 pairs.
            for (int other = 0; other < 5; other++) {
                if (other != i) {
                    players[i + 0].setTeammate(teammateSlot, players[other + 0]);
                    players[i + 5].setTeammate(teammateSlot, players[other + 5]);
                    ++teammateSlot;
                }
            }

            for (int other = 0; other < 5; other++) {
                players[i + 0].setOpponent(opponentSlot, players[other + 5]);
                players[i + 5].setOpponent(opponentSlot, players[other + 0]);
                ++opponentSlot;
            }

            // courtSide 1 for home and -1 for away is the attack direction that getPlayerDir reads
            // from each team's first player; startSecondHalf swaps it.
            players[i + 0].courtSide = 1;
            players[i + 5].courtSide = -1;
        }

        for (int i = 0; i < 15; i++) {
            sortOrder[i] = i;
        }

        needRefresh = false;
        // offsetTimer starts at 6000 ms and counts down only while the game clock runs.
        offsetTimer = 6000;

        return true;
    }

    // Reads palette entries: each 4-byte slot gets its index followed by 3 colour bytes.
    private static void loadPalette(byte[] buf, String path, int start, int size) {
        try {
            InputStream file = GameScene.class.getResourceAsStream(path);
            DataInputStream fileData = new DataInputStream(file);

            for (int i = 0; i < size; ++i) {
                // Entry n takes bytes 4n to 4n + 3; for start 75 and i 0 that is offset 300, which
                // gets index 75 and the next 3 colour bytes from the file.
                int offset = (start << 2) + (i << 2);
                buf[offset] = (byte) (i + start);
                fileData.read(buf, offset + 1, 3);
            }

            fileData.close();
        } catch (IOException e) {
        }
    }

    /**
     * Each kit loads the full base palette, then overwrites entries 0-74 with the primary file and
     * 75-124 with the trim file, so load order matters. kitPalettes columns 0 and 1 pick the home
     * files and 2 and 3 the away files.
     */
    private boolean loadPlayerImages() {
        try {
            byte[] palette = new byte[1024];
            loadPalette(palette, "/Shifty.ACT", 0, 256);
            loadPalette(palette, "/Primary" + kitPalettes[Basketball.teamIdA][0] + ".ACT", 0, 75);
            loadPalette(palette, "/Trim" + kitPalettes[Basketball.teamIdA][1] + ".ACT", 75, 50);
            playerImageA = (new PngLoader("/player.png", palette, 256)).toImage();

            if (playerImageA == null) {
                return false;
            }

            // The base palette is loaded again before the away kit so no home colours carry over.
            loadPalette(palette, "/Shifty.ACT", 0, 256);
            loadPalette(palette, "/Primary" + kitPalettes[Basketball.teamIdB][2] + ".ACT", 0, 75);
            loadPalette(palette, "/Trim" + kitPalettes[Basketball.teamIdB][3] + ".ACT", 75, 50);
            playerImageB = (new PngLoader("/player.png", palette, 256)).toImage();
            if (playerImageB != null) {
                return true;
            }
        } catch (Exception e) {
            System.out.println("Caught exception e = " + e);
            return true;
        }

        return false;
    }

    /**
     * Loads both player images and the court background. Only the court result decides the return
     * value, and loadCourtImage always returns true.
     */
    public final boolean loadAssets() {
        loadPlayerImages();
        boolean success = loadCourtImage();
        if (!success) return false;

        return true;
    }

    /**
     * Loads the crowd image, font, sounds and court sprite sheet while moving the loading bar from
     * 10 toward its total of 16 over six advance calls. The 352 by 10 commentaryImage, twice the
     * screen width, and its Graphics gfx are created here; setCommentary draws into gfx, so it
     * cannot run before this method.
     */
    public final boolean loadCourt() {
        loadCrowdImage();
        Basketball.canvas.total = 16;
        Basketball.canvas.progress = 10;
        Basketball.canvas.advance();
        Basketball.canvas.advance();
        font2 = Widget.getFont(0xFFFFFF, false);
        Basketball.canvas.advance();
        loadSounds();
        Basketball.canvas.advance();
        Basketball.canvas.advance();
        courtImage = Basketball.loadImage("/courtstuff2.png");
        Basketball.canvas.advance();
        commentaryImage = Image.createImage(352, 10);
        gfx = commentaryImage.getGraphics();
        Basketball.canvas.progress = 0;
        return true;
    }

    /**
     * Gives each team its kit image plus the shared court sheet, and gives the ball and sprites
     * 11-14 the court sheet. Setting dirtyFlags starts painting.
     */
    public final void attachImages() {
        for (int i = 0; i < 5; i++) {
            players[i + 0].loadImages(playerImageA, courtImage);
            players[i + 5].loadImages(playerImageB, courtImage);
        }

        setImages(courtImage, courtImage);

        for (int i = 11; i < 15; i++) {
            sprites[i].setImages(courtImage, courtImage);
        }

        dirtyFlags |= 7;
    }

    /**
     * Stops the loop, frees sounds and images, and drops the players and fixed sprites. With
     * dirtyFlags at 0, paintContent skips all work, so nothing touches the nulled players
     * afterwards.
     */
    public final void unload() {
        running = false;
        GameCanvas.setPaused(false);
        releaseAll();
        clearAndGc();

        for (int i = 11; i < 15; i++) {
            sprites[i] = null;
        }

        for (int i = 0; i < 10; i++) {
            players[i] = null;
        }

        dirtyFlags = 0;
        System.gc();
    }

    private void clearImages() {
        playerImageB = null;
        playerImageA = null;
    }

    private void clearAndGc() {
        dirtyFlags = 0;
        clearImages();
        clearCourtImage();
        System.gc();
    }

    /**
     * Closes the four sound players held in fields and drops the large images; zeroing dirtyFlags
     * stops paintContent from drawing with the released images.
     */
    public final void releaseAll() {
        commentaryImage = null;
        courtImage = null;
        Basketball.closePlayer(playerC);
        Basketball.closePlayer(sfxPlayer);
        Basketball.closePlayer(playerB);
        Basketball.closePlayer(playerA);
        clearCrowdImage();
        dirtyFlags = 0;
        System.gc();
    }

    public static int getHomeSide() {
        return homeSide;
    }

    public static int getAwaySide() {
        return awaySide;
    }

    /**
     * Resets the match, then hands over to GameScreen 41 through openScreen, which stops the loop;
     * pause resumes it later while finished stays false.
     */
    public final void startGame() {
        resetForMatch();
        quarter = 1;
        direction = 1;
        openScreen(41);
        finished = false;
        updateClock();
    }

    /**
     * Puts the ball up for the tip and gives control to slot 4 of the user's side. All ten players
     * are reset with staggered frameTick values 0 to 3. The away side is queued as the first
     * possession.
     */
    private void resetForMatch() {
        initGameStart();
        activePlayer = isHomeTeam ? players[4] : players[9];
        activePlayer.setControlled(true);

        for (int i = 0; i < 5; i++) {
            players[i + 0].courtSide = 1;
            players[i + 5].courtSide = -1;
        }

        for (int i = 0; i < 10; i++) {
            players[i].resetPlay();
            players[i].teamHasBall = false;
            players[i].resetPosition();
            players[i].frameTick = i % 4;
        }

        players[9].chasesBall = true;
        statRound = quarter;
        pendingSide = awaySide;
        resetShotClock();
        updateClock();
    }

    /**
     * Sets up the opening of a new period. lastSide holds the start offset of the team that won
     * the tip, and in the odd periods listed the offset flips; currentSide then becomes away when
     * the result is 0 and home when it is 5. quarter still holds the period just ended, because
     * callers raise it afterwards.
     */
    private void startQuarter() {
        ballTouched = false;
        phase = 1;
        int nextTeam = lastSide;

        if (quarter == 3 || quarter == 5 || quarter == 7 || quarter == 9 || quarter == 11 || quarter == 13 || quarter == 15) {
            if (nextTeam == 5) {
                nextTeam = 0;
            } else {
                nextTeam = 5;
            }
        }

        currentSide = nextTeam == 0 ? awaySide : homeSide;

        for (int k = 0; k < 10; k++) {
            players[k].resetPlay();
            players[k].teamHasBall = false;
            players[k].setHasBall(false);
            players[k].resetPosition();
        }

        int start = getTeamStart(currentSide);
        for (int k = start; k < start + 5; k++) {
            players[k].teamHasBall = true;
        }

        direction = getPlayerDir(currentSide);

        setBallVel(0, 0, 0);
        // The ball waits 8 units sideways and 50 units behind the attacking team's own end, beyond
        // the 47-unit line. State 5 with a restart play stops updateBallPlay from treating that as
        // a ball out of bounds.
        setBallPos(8192, -direction * 51200, 0);
        setBallHandler(null);
        setBallState(5);

        inPlay = true;

        pendingSide = currentSide;

        setPlayerState(currentSide, currentSide == userSide ? 15 : 11);
        setSubs(currentSide, 1);
        statRound = quarter;
        resetBackcourtTimer();
        resetInboundTimer();
        resetShotClock();
        updateClock();
    }

    /**
     * Fills the game clock for a new period: Basketball.timeLimit normally, but 300000 ms in
     * overtime (quarter above 4) when the limit is over 180000. A 240000 limit gives 300000 in
     * period 5; a 120000 limit keeps 120000.
     */
    private void updateClock() {
        int buffer = Basketball.timeLimit;

        if (Basketball.timeLimit > 180000) {
            if (quarter > 4) {
                buffer = 300000;
            }
        }

        gameClock = buffer;
    }

    /**
     * Does one of two things. Once finished is set, it opens screen 50 after a finished match or
     * screen 42 otherwise, and clears finished. Otherwise it pushes this widget as the active
     * screen and restarts the frame loop that openScreen stopped.
     */
    public final void pause() {
        if (this.finished) {

            if (gameOver) {
                this.openScreen(50);
            } else {
                this.openScreen(42);
            }

            this.finished = false;

        } else {
            Basketball.frameCounter = -99;
            GameCanvas.setPaused(true);
            Widget.pushScreen(this);
            running = true;
            transitioning = false;
        }
    }

    /**
     * Frees everything and clears Basketball.currentGame, so code that reaches the game through
     * that field finds none afterwards.
     */
    public final void release() {
        dirtyFlags = 0;
        this.unload();
        this.leave();
        Basketball.currentGame = null;
    }

    /**
     * Records progress markers only until loadFailed is set, so the value shown after a failure is
     * the last step reached before the exception.
     */
    public static void setDebugStep(int step) {
        if (!loadFailed) {
            errorCode = step;
        }
    }

    /**
     * Clears the failure flag, frees resources, opens screen 6 and drops any held-key state.
     */
    public final void restart() {
        loadFailed = false;
        System.gc();
        dirtyFlags = 0;
        releaseAll();
        openScreen(6);
        clearActionFlags();
    }

    /**
     * Event types: 513 is a press and 514 a release, each with a key code and a raw button value;
     * 518 is turned into a fire press; 265 with code 1087, and 517, both lead to a restart. Codes
     * 1, 6, 2, 5 and 8 equal the Canvas game-action values UP, DOWN, LEFT, RIGHT and FIRE. Presses
     * and releases are ignored while more than 512 ms of the countdown remain.
     */
    public final int handleEvent(int type, int code, int button) {

        if (type == 518) {
            type = 513;
            code = 8;
            button = 0;
        }

        if (type == 265) {
            if (code == 1087) {
                Basketball.prepareRestart();
                restart();
            }
            return 1;
        } else if (type == 513) {
            if (countdownMs > 512) {
                return 1;
            }

            // Each direction timer is set to 3, bits 1 and 2. updateButtons clears bit 1 after
            // using the direction once and release clears bit 2, so a tap always moves for at
            // least one frame and a held key keeps moving until it is released.
            switch (code) {
                case 1:
                    // Code 1 gives direction 0 when moveState is 5, 6 or 7. Otherwise, while
                    // timerKey1 is clear, it gives diagonal direction 1, or 7 when moveState is 3
                    // or 4.
                    if (moveState == 7 || moveState == 5 || moveState == 6) {
                        timerKey1 = 3;
                        timerKey1Alt = 0;
                        timerKey2Alt = 0;
                        moveState = 6;
                    } else if (!(moveState <= 5 && moveState >= 3) && timerKey1 == 0) {
                        timerKey1Alt = 3;
                        moveState = 7;
                    } else if (!(moveState <= 1 && moveState >= 7) && timerKey1 == 0) {
                        timerKey2Alt = 3;
                        moveState = 5;
                    }
                    break;

                case 6:
                    // Code 6 works the same way: direction 4 when moveState is 1, 2 or 3;
                    // otherwise, while timerKey6 is clear, diagonal 3, or 5 when moveState is 4 or
                    // 5.
                    if (moveState == 1 || moveState == 3 || moveState == 2) {
                        timerKey6 = 3;
                        timerKey5Alt = 0;
                        timerKey6Alt = 0;
                        moveState = 2;
                    } else if (!(moveState <= 5 && moveState >= 3) && timerKey6 == 0) {
                        timerKey5Alt = 3;
                        moveState = 1;
                    } else if (!(moveState <= 1 && moveState >= 7) && timerKey6 == 0) {
                        timerKey6Alt = 3;
                        moveState = 3;
                    }
                    break;

                case 5:
                    // Codes 5 and 2 set directions 2 and 6 directly, with no diagonal step.
                    timerKey5 = 3;
                    moveState = 0;
                    break;

                case 2:
                    timerKey2 = 3;
                    moveState = 4;
                    break;

                case 8:
                    // Fire starts timing the hold. holdTime grows in updateGame while shooting is
                    // set, and the 350 ms mark decides between the release actions and the hold
                    // actions in updateButtons.
                    if (!shooting) {
                        shooting = true;
                        holdTime = 0;
                    }
                    break;

                default:
                    break;
            }

            // Double-tap tracking tries the key code first and falls back to the raw button value.
            if (!tryStartAction(code)) {
                tryStartAction(button);
            }
            return 1;

        } else if (type == 514) {
            if (countdownMs > 512) {
                return 1;
            }

            boolean fireReleased = false;

            // A release clears bit 2 on the straight timer for that key and on the diagonals that
            // include it. actionTimer 4 keeps action 1 for four more frames in updateButtons.
            switch (code) {
                case 0:
                    // Code 0 with button -6 also counts as a fire release.
                    if (button == -6) {
                        fireReleased = true;
                    }
                    break;

                case 1:
                    timerKey1 &= ~2;
                    timerKey1Alt &= ~2;
                    timerKey2Alt &= ~2;
                    actionTimer = 4;
                    break;

                case 2:
                    timerKey2 &= ~2;
                    timerKey2Alt &= ~2;
                    timerKey6Alt &= ~2;
                    actionTimer = 4;
                    keyCode = code;
                    break;

                case 5:
                    timerKey5 &= ~2;
                    timerKey5Alt &= ~2;
                    timerKey1Alt &= ~2;
                    actionTimer = 4;
                    keyCode = code;
                    break;

                case 6:
                    timerKey6 &= ~2;
                    timerKey5Alt &= ~2;
                    timerKey6Alt &= ~2;
                    actionTimer = 4;
                    break;

                case 8:
                    fireReleased = true;
                    break;

                default:
                    break;
            }

            // A short press of fire acts on release; a long hold is handled in updateButtons.
            if (fireReleased) {
                shooting = false;
                if (holdTime <= 350) {
                    if (activePlayer.hasBall) {
                        if (activePlayer.action != 10) {
                            activePlayer.pass();
                        }
                    } else if (!activePlayer.tryCommand()) {
                        switchToPlayer();
                    }
                }
            }

            // The -7 soft key works like fire. A short press with the ball calls passPressed,
            // except in action 10 while the ball is in court. Without the ball it tries a command
            // or switches player.
            if (button == -7) {
                shooting = false;
                if (holdTime <= 350) {
                    if (activePlayer.hasBall) {
                        if (!(activePlayer.action == 10 && ballInCourt)) {
                            activePlayer.passPressed(true);
                        }
                    } else {
                        if (!activePlayer.tryCommand()) {
                            switchToPlayer();
                        }
                    }
                }
            }

            // Double-tap state is settled after the release itself has been handled.
            endAction(code, button);
            return 1;

        } else if (type == 517) {
            return handleEvent(265, 1087, 0);
        }

        return super.handleEvent(type, code, button);
    }

    /**
     * First half of double-tap detection. A second press of the same key while keyTimer is still
     * open after a release (keyState 2) moves to keyState 3. Otherwise any listed key starts a
     * fresh press in state 1 with a 500 ms window. The list is the four movement codes and 49 to
     * 57 except 53, which are the values of Canvas KEY_NUM1 to KEY_NUM9 without KEY_NUM5.
     */
    private boolean tryStartAction(int key) {
        if (keyTimer > 0 && keyCode == key && keyState == 2) {
            keyState = 3;
            return true;
        }

        switch (key) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
            case 55:
            case 56:
            case 57:
                keyState = 1;
                keyTimer = 500;
                keyCode = key;
                return true;
        }

        return false;
    }

    /**
     * Releasing the pressed key while the window is open moves state 1 to state 2. Any other
     * release, including one after state 3, clears the tracking. keyTimer counts down in
     * updateTimers.
     */
    private void endAction(int key, int button) {
        if (keyTimer > 0) {
            if (keyState == 1) {
                if (keyCode == key || keyCode == button) {
                    keyState = 2;
                    return;
                }
            }
        }

        keyState = 0;
        keyTimer = 0;
        keyCode = 0;
    }

    /**
     * Applies held or tapped direction timers to the controlled player once per frame, and does
     * nothing while the player is busy. Each set timer calls setTargetDir with its direction; all
     * except directions 2 and 6 also cancel the current action.
     */
    private void updateButtons() {
        if (activePlayer.busy) {
            return;
        }

        int act = 0;

        if (timerKey1 > 0) {
            activePlayer.setTargetDir(0, 0, true);
            activePlayer.cancelAction();
            timerKey1 &= ~1;
            act = 1;
        }
        if (timerKey1Alt > 0) {
            activePlayer.setTargetDir(1, 1, true);
            activePlayer.cancelAction();
            timerKey1Alt &= ~1;
            act = 1;
        }
        if (timerKey5 > 0) {
            activePlayer.setTargetDir(2, 2, true);
            timerKey5 &= ~1;
            act = 1;
        }
        if (timerKey5Alt > 0) {
            activePlayer.setTargetDir(3, 3, true);
            activePlayer.cancelAction();
            timerKey5Alt &= ~1;
            act = 1;
        }
        if (timerKey6 > 0) {
            activePlayer.setTargetDir(4, 4, true);
            activePlayer.cancelAction();
            timerKey6 &= ~1;
            act = 1;
        }
        if (timerKey6Alt > 0) {
            activePlayer.setTargetDir(5, 5, true);
            activePlayer.cancelAction();
            timerKey6Alt &= ~1;
            act = 1;
        }
        if (timerKey2 > 0) {
            activePlayer.setTargetDir(6, 6, true);
            timerKey2 &= ~1;
            act = 1;
        }
        if (timerKey2Alt > 0) {
            activePlayer.setTargetDir(7, 7, true);
            activePlayer.cancelAction();
            timerKey2Alt &= ~1;
            act = 1;
        }

        // Movement sets action 1 unless the player is in an inbound play or is busy.
        if ((actionTimer > 0 || act == 1) &&
                !activePlayer.isInboundPlay() &&
                !activePlayer.busy) {
            activePlayer.action = 1;
        }

        if (actionTimer > 0) {
            actionTimer--;
        } else {
            actionTimer = 0;
        }

        // A hold past 350 ms repeats every frame: with the ball it tries a command; without it, it
        // tries a command and falls back to a steal.
        if (shooting && holdTime > 350) {
            if (activePlayer.hasBall) {
                activePlayer.tryCommand();
            } else {
                if (!activePlayer.tryCommand()) {
                    activePlayer.trySteal();
                }
            }
        }
    }

    /**
     * Turns control off on the old player before turning it on for the teammate that
     * findNearestPlayer picks.
     */
    private void switchToPlayer() {
        activePlayer.setControlled(false);
        activePlayer = findNearestPlayer(getTeamStart(userSide), activePlayer);
        activePlayer.setControlled(true);
    }

    /**
     * Picks the teammate nearest the ball among those ahead of it in the attack direction,
     * excluding the current one. If none is ahead, or all are beyond about 316 units (squared
     * distance 100000), findPassTarget's choice is kept. Shifting before squaring keeps the
     * products inside int.
     */
    private Player2 findNearestPlayer(int members, Player2 exclude) {
        int count = 0;
        int ballX = getBallX();
        int ballY = getBallY();

        for (int index = 0; index < 5; index++) {
            if (players[members + index] != exclude &&
                    players[members + index].getY() * direction > ballY * direction) {
                nearbyPlayers[count] = players[members + index];
                ++count;
            }
        }

        Player2 bestCandidate = exclude.findPassTarget(false, 0, ballX, ballY);
        int bestDistance = 100000;

        for (int idx = 0; idx < count; idx++) {
            int dx = nearbyPlayers[idx].getX() - ballX >> 10;
            int dy = nearbyPlayers[idx].getY() - ballY >> 10;
            int distance;

            if ((distance = dx * dx + dy * dy) < bestDistance) {
                bestCandidate = nearbyPlayers[idx];
                bestDistance = distance;
            }
        }

        return bestCandidate;
    }

    /**
     * Returns home when home's current courtSide equals dir, otherwise away; a dir of 0 therefore
     * gives away.
     */
    private int pickSide(int dir) {
        if (getPlayerDir(homeSide) == dir) {
            return homeSide;
        }

        return awaySide;
    }

    /**
     * Insertion sort of sortOrder by each sprite's getOffsetX, larger values first and so drawn
     * first. Because the order is kept between frames, the inner loop usually moves only a few
     * entries.
     */
    private void sortDrawOrder() {
        for (int i = 1; i < 15; ++i) {
            int j = sortOrder[i];

            int k;
            for (k = i; k > 0 && sprites[sortOrder[k - 1]].getOffsetX() < sprites[j].getOffsetX(); --k) {
                sortOrder[k] = sortOrder[k - 1];
            }

            sortOrder[k] = j;
        }
    }

    /**
     * Renders the text once into the offscreen commentaryImage, so drawCommentary only copies that
     * image each frame, and shows it for 2000 ms. Text wider than 176 px is drawn from the left
     * edge; shorter text is drawn at the centre, x 88. A null text hides the strip by zeroing
     * commentaryTime.
     */
    public final void setCommentary(String text) {
        System.out.println("set commentary " + text);
        if (text == null) {
            commentaryTime = 0;
            return;
        }

        commentaryText = text;
        commentaryTime = 2000;
        gfx.setClip(0, 0, 176 * 2, 10);
        gfx.setColor(0);
        gfx.fillRect(0, 0, 176 * 2, 10);

        int w = font2.stringWidth(commentaryText, -1);

        if (w > 176) {
            commentaryFrame = 0;
            font2.drawString(gfx, 0, 1, commentaryText, -1, 0);
        } else {
            font2.drawString(gfx, 176 / 2, 1, commentaryText, -1, 2);
        }

        commentaryFrame++;

        if (commentaryFrame == 3) {
            commentaryFrame = 0;
        }
    }

    /**
     * Starts a full-screen banner for 3000 ms (5000 in mode 8) and works out its layout for
     * drawBanner and updateCommentary. commentaryOffset is a slide distance with 10 fractional
     * bits, which updateCommentary runs down to 0.
     */
    private void showCommentary(String buf, int mode) {
        commentary = buf;
        commentaryMode = mode;
        commentaryTimer = 3000;
        System.out.println("set commentary win");
        BitmapFont f = Widget.getFont(0, true);
        switch (commentaryMode) {
            // Two lines, split after the newline, slide in from opposite sides. Each line's
            // centred x is computed, and the start offset is the larger gap to the right edge: a
            // first line starting at x 40 gives (176 - 40) << 10 = 139264, about 464 ms at 300 per
            // ms.
            case 3:
                commentarySplit = 1 + commentary.indexOf('\n');
                commentaryX1 = (176 - f.stringWidth(commentary, commentarySplit)) / 2;
                commentaryX2 = (176 - f.stringWidth(commentary.substring(commentarySplit), -1)) / 2;
                if (commentaryX1 < commentaryX2) {
                    commentaryOffset = (176 - commentaryX1) << 10;
                } else {
                    commentaryOffset = (176 - commentaryX2) << 10;
                }
                break;
            // One centred line that drawBanner moves right into place. When its right end lies
            // past the centre, the start offset equals that right end, so the line starts just off
            // the left edge: a 100 px line gives X1 38, X2 138 and a first draw at 38 - 138 =
            // -100.
            case 4:
                commentaryX1 = (176 - f.stringWidth(commentary, -1)) / 2;
                commentaryX2 = commentaryX1 + f.stringWidth(commentary, -1);
                if (commentaryX2 > 176 / 2) {
                    commentaryOffset = commentaryX2 << 10;
                } else {
                    commentaryOffset = (176 - commentaryX2) << 10;
                }
                break;
            default:
                commentaryOffset = 0;
                commentaryWidth2 = 0;
                break;
            // Two static centred lines; commentaryWidth2 is reused to hold the x of the second
            // line.
            case 7:
                commentarySplit = 1 + commentary.indexOf('\n');
                commentaryX1 = f.stringWidth(commentary, commentarySplit);
                commentaryWidth2 = f.stringWidth(commentary, -1) - commentaryX1;
                commentaryX1 = (176 - commentaryX1) / 2;
                commentaryWidth2 = (176 - commentaryWidth2) / 2;
                break;
            // Three lines split at two newlines. commentaryWidth2 holds the end of the first line
            // and commentarySplit the end of the second, and the banner stays for 5000 ms.
            case 8:
                commentaryWidth2 = 1 + commentary.indexOf('\n');
                commentarySplit = 1 + commentary.indexOf('\n', commentaryWidth2 + 1);
                commentaryX1 = (176 - f.stringWidth(commentary, commentarySplit)) / 2;
                commentaryX2 = commentaryX1 + f.stringWidth(commentary, commentaryWidth2);
                if (commentaryX2 > 176 / 2) {
                    commentaryOffset = commentaryX2 << 10;
                } else {
                    commentaryOffset = (176 - commentaryX2) << 10;
                }
                commentaryTimer = 5000;
                break;
            // A line that slides in from the right screen edge toward x 0 near the top: 176 << 10
            // = 180224 at 200 per ms, about 901 ms.
            case 9:
                commentaryX1 = 176;
                commentaryX2 = 0;
                commentaryOffset = 176 << 10;
                commentaryEntered = true;
                break;
            case 10:
                font2 = Widget.getFont(0xFFFFFF, false);
                font2.drawString(gfx, 0, 0, commentaryText, -1, 0);
                break;
        }
    }

    /**
     * Slots 0 to 3 hold the horn, swish, brick and cheer clips, played by checkShotClock, by
     * checkCollisions for a make and a miss, and by checkCrowdCheer.
     */
    private static void loadSounds() {
        try {
            sounds = new Player[4];
            loadSound((byte) 0, "/horn.wav");
            loadSound((byte) 1, "/swish.wav");
            loadSound((byte) 2, "/brick.wav");
            loadSound((byte) 3, "/cheer.wav");
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Creates and realizes a WAV player. On failure the slot stays null, and playSound later
     * catches the resulting exception and plays nothing.
     */
    private static void loadSound(byte selector, String path) {
        InputStream file = GameScene.class.getResourceAsStream(path);
        DataInputStream fileData = new DataInputStream(file);

        try {
            sounds[selector] = Manager.createPlayer(fileData, "audio/x-wav");
            sounds[selector].realize();
        } catch (Exception e) {
            System.out.println("Sound Not Loaded");
        }
    }

    /**
     * Does nothing when Basketball.musicEnabled is off or cont is set. The clip is stopped before
     * start is called; bLoop sets a loop count of -1, which in MMAPI repeats without end.
     */
    public static void playSound(byte idx, boolean bLoop) {
        if (!Basketball.musicEnabled) {
            return;
        }

        if (!cont) {
            stopSound(idx);

            try {
                if (!bLoop) {
                    sounds[idx].start();
                } else {
                    sounds[idx].setLoopCount(-1);
                    sounds[idx].start();
                }
            } catch (Exception e) {
            }
        }
    }

    private static void stopSound(int idx) {
        try {
            sounds[idx].stop();
        } catch (Exception e) {
            System.out.println("Unable to stop player");
        }
    }

    /**
     * One simulation step, skipped while the loop is stopped or a screen change is under way. The
     * delta is capped at 150 ms, so a long gap between paints moves the game at most 150 ms;
     * holdTime uses the raw delta. During pendingIntro the play steps are skipped but the banner
     * keeps counting down, so paintContent can open the next screen once it ends.
     */
    private void updateGame(int deltaMs) {
        try {

            if (!running) {
                return;
            } else if (transitioning) {
                return;
            }

            int deltaTime = deltaMs;

            if (deltaMs > 150) {
                deltaTime = 150;
            }

            if (shooting) {
                holdTime += deltaMs;
            }

            // While the opening countdown runs, only updateTipOff and the banner advance. Play
            // and clocks wait.
            if (countdownMs > 0) {

                setDebugStep(1);
                updateTipOff(deltaTime);

                if (commentaryTimer > 0) {
                    setDebugStep(2);
                    updateCommentary(deltaTime);
                }

            } else {

                if (!pendingIntro) {

                    setDebugStep(3);
                    // Players move and catch first and the ball and possession logic runs after,
                    // so a catch made this frame is seen by updateBallPlay before the timers run.
                    updatePlayers(deltaTime);

                    setDebugStep(4);
                    checkLoose();

                    setDebugStep(5);
                    updateBallPlay(deltaTime);

                    setDebugStep(6);
                    updateCameraFocus(deltaTime);

                    setDebugStep(7);
                    updateFlash();

                    setDebugStep(8);
                    // A true result means endGame ran, and the rest of the frame is skipped.
                    if (updateTimers(deltaTime)) {
                        return;
                    }

                    setDebugStep(9);
                    followBallHandler();
                    setDebugStep(10);
                    updateMessages(deltaTime);
                }

                if (commentaryTimer > 0) {
                    setDebugStep(11);
                    updateCommentary(deltaTime);
                }
            }

            setDebugStep(12);
            // Input is applied on every running frame, countdown included; updateTipOff clears the
            // timers first, so nothing moves then.
            updateButtons();

        } catch (Exception e) {
            loadFailed = true;
        }
    }

    /**
     * Slides the banner in and only then counts down its display time. While commentaryOffset is
     * still shrinking, the method returns before touching commentaryTimer, so a 3000 ms banner in
     * mode 3 gets its full time after the slide ends. Modes without a slide count down from the
     * first frame.
     */
    private void updateCommentary(int time) {
        switch (commentaryMode) {
            default:
                break;
            case 3:
                if (0 != commentaryOffset) {
                    int distance = time * 300;
                    if (distance >= commentaryOffset) {
                        commentaryOffset = 0;
                    } else {
                        commentaryOffset -= distance;
                        return;
                    }
                }
                break;
            case 4:
            case 8:
                if (0 != commentaryOffset) {
                    int distance = time * 250;
                    if (distance >= commentaryOffset) {
                        commentaryOffset = 0;
                    } else {
                        commentaryOffset -= distance;
                        return;
                    }
                }
                break;
            case 9:
                if (0 <= commentaryOffset) {
                    int distance = time * 200;
                    if (!commentaryEntered) {
                        if (distance >= commentaryOffset) {
                            commentaryOffset = -2;
                        } else {
                            commentaryOffset -= distance;
                            return;
                        }
                    } else if (distance >= commentaryOffset) {
                        commentaryOffset = 0;
                    } else {
                        commentaryOffset -= distance;
                        return;
                    }
                } else if (!commentaryEntered) {
                    if (commentaryOffset < -500) {
                        commentaryOffset = -1;
                    } else if (commentaryOffset < -1) {
                        commentaryOffset = commentaryOffset - time;
                    } else if (commentaryOffset == -1) {
                        commentaryEntered = true;
                        commentaryOffset = 180224;
                    }
                }
                break;
        }

        // Clamped at 0 so drawBanner stops once the time is used up.
        commentaryTimer = commentaryTimer > time ? commentaryTimer - time : 0;
    }

    /**
     * Opening countdown. The bar shows whole seconds left (4500 ms shows 4), banner 1239 is shown
     * once, and every player turns toward centre. Only slots 4 and 9 keep chasesBall, and input
     * timers are cleared every frame.
     */
    private void updateTipOff(int time) {
        countdownMs -= time;
        textArgs[0] = countdownMs / 1000;
        // Refilling the clock every countdown frame keeps the period at full length until play
        // starts.
        updateClock();
        commentaryFrame = 0;
        setCommentary(Widget.formatString(Basketball.engine.getString(1121), 0, null, 1, textArgs));
        updateCameraFocus(time);
        updateMessages(time);

        if (!commentaryShown) {
            commentaryShown = true;
            showCommentary(Basketball.engine.getString(1239), 4);
        }

        for (int count = 0; count < 10; count++) {
            players[count].animate(time);
            players[count].faceTowards(0, 0, true, true);
            players[count].chasesBall = false;
        }

        players[4].chasesBall = true;
        players[9].chasesBall = true;
        clearActionFlags();
    }

    /**
     * When the user's side has a held ball, control jumps to the carrier so the user plays the
     * ball handler. The off-screen marker is then recomputed for whoever is controlled.
     */
    private void followBallHandler() {
        if (pendingSide == userSide && getBallState() == 3) {
            activePlayer.setControlled(false);
            activePlayer = ballCarrier;
            activePlayer.setControlled(true);
        }
        placeMarker();
    }

    /**
     * Follows the carrier's sprite while the ball is held and the ball sprite otherwise; switching
     * to the ball also sets eased mode 2, so the camera moves toward it gradually.
     */
    private void updateCameraFocus(int deltaMs) {
        switch (getBallState()) {
            case 3:
                camTarget = ballCarrier.animator;
                break;
            default:
                camTarget = ball;
                camMode = 2;
                break;
        }
        updateCamera();
    }

    private void updateBallPlay(int deltaMs) {
        updatePhysics(deltaMs);
        inbounds = false;
        // A ball back in the attacking team's own half after inPlay was cleared ends in
        // startBackcourtViolation.
        if (getBallY() * direction < 0) {
            if (!inPlay) {
                setDebugStep(5000);
                startBackcourtViolation();
            }
        } else if (getBallState() == 3 && currentSide != -99 && !isInRestartPlay(currentSide)) {
            inPlay = false;
        }

        // A ball outside the lines resets the shot clock and opens the inbound-timer window for
        // this frame. Outside a restart play it also hands the ball over through startInbound and
        // ends the frame's ball logic.
        if (!ballInCourt) {
            resetShotClock();
            inbounds = true;
            if (currentSide == -99 || !isInRestartPlay(currentSide)) {
                startInbound();
                return;
            }
        }

        setDebugStep(5001);
        checkCrowdCheer();
        // States 1 (missed shot) and 7 (tip) need chasers and a rebound draw every frame until
        // someone gets the ball.
        if (getBallState() == 1 || getBallState() == 7) {
            inPlay = true;
            setDebugStep(5002);
            assignDefenders();
            setDebugStep(5003);
            pickRebounder();
        }

        setDebugStep(5004);
        // currentSide follows pendingSide every frame, so a pendingSide set anywhere takes effect
        // here.
        currentSide = pendingSide;
        setDebugStep(5005);
        direction = currentSide != -99 ? getPlayerDir(currentSide) : 0;
        setCamSide(direction);
    }

    /**
     * After a home basket, with away inbounding from the state 5 restart, plays the cheer when the
     * ball was passed or the margin is 3 or less. Adding 15 while more than 2 minutes remain means
     * only a pass triggers it earlier in the period; with 100000 ms left and a 2-point margin it
     * plays. Any call without a cheer clears stealChance.
     */
    private boolean checkCrowdCheer() {
        if (getBallState() == 5 && currentSide == awaySide && stealChance) {
            int diff = Basketball.absValue(getTeamScore(homeSide) - getTeamScore(awaySide));
            if (gameClock > 120000) {
                diff += 15;
            }
            if (isBallPassed() || diff <= 3) {
                playSound((byte) 3, false);
                return true;
            }
        }
        stealChance = false;
        return false;
    }

    /**
     * The inbound count runs only while the ball is held outside the lines.
     */
    private boolean isInboundTimerActive() {
        return inbounds && getBallState() == 3;
    }

    /**
     * The backcourt count runs while the ball is held with inPlay still set, outside a restart
     * play and outside an inbound.
     */
    private boolean isBackcourtTimerActive() {
        return inPlay && !inbounds && getBallState() == 3 && !isInRestartPlay(currentSide);
    }

    private boolean isShotClockActive() {
        return currentSide != -99 && !isInRestartPlay(currentSide);
    }

    /**
     * The clock stops during a restart play when phase is 1 or under 2 minutes remain; in every
     * other case it runs, including when currentSide is -99.
     */
    private boolean isGameClockRunning() {
        if (currentSide != -99 && isInRestartPlay(currentSide) && (phase == 1 || gameClock < 120000)) {
            return false;
        }
        return true;
    }

    /**
     * Runs every clock for one frame, then the violation checks in order: inbound, backcourt
     * count, shot clock, period end. Only the period end can stop the frame, by returning true
     * after endGame. seconds is the seconds part of the current minute, 83500 ms giving 23, and a
     * change sets dirty bit 4 so the clock is redrawn.
     */
    private boolean updateTimers(int deltaMs) {
        if (isGameClockRunning()) {
            gameClock -= deltaMs;
            offsetTimer -= offsetTimer > 0 ? deltaMs : 0;
            if (offsetTimer < 0) {
                offsetTimer = 0;
            }
        }
        // keyTimer bounds the 500 ms double-tap window and may go negative, which tryStartAction
        // and endAction both treat as closed.
        keyTimer -= deltaMs;
        int currentSeconds = gameClock % 60000 / 1000;
        if (seconds != currentSeconds) {
            seconds = currentSeconds;
            dirtyFlags |= 4;
        }
        offenseTimer -= isShotClockActive() ? deltaMs : 0;
        backcourtTimer -= isBackcourtTimerActive() ? deltaMs : 0;
        inboundTimer -= isInboundTimerActive() ? deltaMs : 0;
        defenseTimer -= deltaMs;
        int shotSeconds = offenseTimer / 1000;
        if (shotSeconds < 0) {
            shotSeconds = 0;
        }
        if (offenseTimer < gameClock) {
            new StringBuffer().append("").append(shotSeconds / 10).append(shotSeconds % 10).toString();
        }
        checkInboundViolation();
        checkTenSecondViolation();
        checkShotClock();
        if (checkPeriodEnd()) {
            return true;
        }
        return false;
    }

    /**
     * Fires when the 7000 ms inbound count runs out during a restart play while the ball is
     * outside the lines.
     */
    private void checkInboundViolation() {
        if (inbounds && currentSide != -99 && isInRestartPlay(currentSide) && inboundTimer <= 0) {
            startInboundViolation();
        }
    }

    /**
     * Fires once the 10000 ms backcourt count has run out while inPlay is still set.
     */
    private void checkTenSecondViolation() {
        if (inPlay && backcourtTimer <= 0) {
            startTenSecondViolation();
        }
    }

    private boolean checkPeriodEnd() {
        // At 750 ms or less the period ends as soon as the ball is out of the flight states (2, 4,
        // 7, 8) and within 2 units of the floor. Periods 1 and 3 go to startNextQuarter and period
        // 2 to startSecondHalf. From period 4 on, a tie adds another period up to 15; otherwise
        // the game ends.
        if (gameClock <= 750) {
            switch (getBallState()) {
                case 2:
                case 4:
                case 7:
                case 8:
                    break;
                default:
                    if (getBallZ() <= 2048) {
                        if (quarter != 1 && quarter != 3) {
                            if (quarter == 2) {
                                startSecondHalf();
                                break;
                            }
                            if (getTeamScore(homeSide) == getTeamScore(awaySide) && quarter < 15) {
                                startNextQuarter();
                                break;
                            }
                            endGame();
                            return true;
                        }
                        startNextQuarter();
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * At 750 ms or less left, which the display shows as 0, the horn sounds and the clock resets
     * to 24200. A ball in flight states 2, 4 or 8 is left to finish; any other state gives the
     * ball away through startShotClockExpired. While ballLive is set, the clock is reset every
     * frame.
     */
    private void checkShotClock() {
        if (offenseTimer <= 750) {
            playSound((byte) 0, false);
            resetShotClock();
            switch (getBallState()) {
                case 2:
                case 4:
                case 8:
                    return;
                default:
                    startShotClockExpired();
                    return;
            }
        }
        if (ballLive) {
            resetShotClock();
        }
    }

    /**
     * Turns a commentaryState code set anywhere during the frame into one banner: code 1 uses mode
     * 3, and codes 2, 3, 5, 7, 8 and 9 use mode 9. Clearing the code afterwards means each one
     * shows once. commentaryTime drops by the frame time here, and bannerTimer by one per frame.
     */
    private void updateMessages(int deltaMs) {
        switch (commentaryState) {
            case 1:
                Basketball.currentGame.showCommentary(Basketball.engine.getString(1232), 3);
                break;
            case 2:
                Basketball.currentGame.showCommentary(Basketball.engine.getString(1233), 9);
                break;
            case 3:
                Basketball.currentGame.showCommentary(Basketball.engine.getString(1234), 9);
                break;
            case 5:
                Basketball.currentGame.showCommentary(Basketball.engine.getString(1235), 9);
                break;
            case 7:
                Basketball.currentGame.showCommentary(Basketball.engine.getString(1236), 9);
                break;
            case 8:
                Basketball.currentGame.showCommentary(Basketball.engine.getString(1237), 9);
                break;
            case 9:
                Basketball.currentGame.showCommentary(Basketball.engine.getString(1238), 9);
                break;
            default:
                break;
        }
        commentaryState = 0;
        commentaryTime -= deltaMs;
        bannerTimer--;
    }

    /**
     * Steps the attacking team's play rotation, then updates all ten players, checks collisions
     * for each ball holder, settles catches and animates.
     */
    private void updatePlayers(int deltaMs) {
        if (currentSide != -99) {
            setDebugStep(201);
            advanceRotation(currentSide);
        }
        for (int i = 0; i < 10; i++) {
            setDebugStep(201 + i);
            players[i].update(deltaMs);
        }
        for (int i = 0; i < 10; i++) {
            if (players[i].hasBall) {
                // A ball holder is tested only against players whose humanControlled flag differs
                // from its own.
                for (int j = 0; j < 10; j++) {
                    if (j != i && players[i].humanControlled != players[j].humanControlled
                            && (players[i].humanControlled && !players[j].humanControlled || !players[i].humanControlled && players[j].humanControlled)) {
                        setDebugStep(211 + i * 10 + j);
                        players[i].checkCollision(players[j]);
                    }
                }
            }
            setDebugStep(311);
            // A catch by a player who is not the planned receiver, on the team without the ball
            // during open play, switches possession. A flagged receiver instead gets
            // setPassReceiver(false, null).
            if (players[i].tryCatchBall()) {
                setDebugStep(312);
                if (!players[i].isPassReceiver) {
                    setDebugStep(313);
                    if (currentSide != -99 && !isInRestartPlay(currentSide) && players[i].teamIndex != currentSide) {
                        setDebugStep(314);
                        switchPossession();
                    }
                } else {
                    setDebugStep(315);
                    players[i].setPassReceiver(false, null);
                }
            }
            setDebugStep(316);
            players[i].animate(deltaMs);
        }
    }

    /**
     * For each side whose chase slot is -1, picks the player whose zone equals courtZone, or else
     * the player nearest targetPos by squared distance in whole units. That player gets chasesBall
     * and is sent to the target. The miss branch of checkCollisions resets both slots, so a choice
     * holds until the next missed shot.
     */
    private void assignDefenders() {
        int bestDistance = 9999999;
        int bestIndex = -1;
        if (playerSelect[0] == -1) {
            for (int i = 0; i < 5; ++i) {
                Player2 p = teamPlayers[0][i];
                if (p.zone == getCourtZone()) {
                    playerSelect[0] = i;
                    p.chasesBall = true;
                    p.setTarget(getTargetX(), getTargetY(), 0);
                    break;
                }

                int px = p.getX();
                int py = p.getY();
                int dx = getTargetX() - px >> 10;
                int dy = getTargetY() - py >> 10;
                int distance = dx * dx + dy * dy;
                if (distance < bestDistance) {
                    bestIndex = i;
                    bestDistance = distance;
                }
            }
        }

        if (playerSelect[0] == -1) {
            playerSelect[0] = bestIndex;
            teamPlayers[0][bestIndex].chasesBall = true;
            teamPlayers[0][bestIndex].setTarget(getTargetX(), getTargetY(), 0);
        }

        bestDistance = 9999999;
        bestIndex = -1;
        if (playerSelect[1] == -1) {
            for (int i = 0; i < 5; ++i) {
                Player2 p = teamPlayers[1][i];
                if (p.zone == getCourtZone() && playerSelect[1] == -1) {
                    playerSelect[1] = i;
                    p.chasesBall = true;
                    p.setTarget(getTargetX(), getTargetY(), 0);
                    break;
                }

                int px = p.getX();
                int py = p.getY();
                int dx = getTargetX() - px >> 10;
                int dy = getTargetY() - py >> 10;
                int distance = dx * dx + dy * dy;
                if (distance < bestDistance) {
                    bestIndex = i;
                    bestDistance = distance;
                }
            }
        }

        if (playerSelect[1] == -1) {
            playerSelect[1] = bestIndex;
            teamPlayers[1][bestIndex].chasesBall = true;
            teamPlayers[1][bestIndex].setTarget(getTargetX(), getTargetY(), 0);
        }
    }

    /**
     * Collects up to three players in action 7 within 4 units of the ball (squared whole-unit
     * distance below 16), then draws one with weights built from their rebounding values. chosen
     * starts at 0, so the first candidate wins when no range matches the roll.
     */
    private void pickRebounder() {
        int count = 0;
        int ballX = getBallX();
        int ballY = getBallY();

        for (int i = 0; i < 10 && count < 3; ++i) {
            if (players[i].action == 7) {
                int px = players[i].getX();
                int py = players[i].getY();
                int dx = ballX - px >> 10;
                int dy = ballY - py >> 10;
                int distance = dx * dx + dy * dy;
                if (distance < 16) {
                    reboundCandidates[count] = players[i];
                    ++count;
                }
            }
        }

        if (count > 0) {
            int loose = 0;
            // State 7 is the tip: the winner knocks the ball toward its own half instead of
            // catching it, and for courtSide 1 the velocity is (-3000, -18000, 3000).
            if (getBallState() == 7) {
                loose = 1;
            }

            int total = 0;

            for (int k = 0; k < count; ++k) {
                reboundWeights[k] = k > 0 ? reboundWeights[k - 1] : 0;
                reboundWeights[k] += reboundCandidates[k].rebounding;
                total += reboundWeights[k];
            }

            int roll = Basketball.randomInt() % total;
            int previous = 0;
            int chosen = 0;

            for (int k = 0; k < count; ++k) {
                if (roll < reboundWeights[k] && roll > previous) {
                    chosen = k;
                }

                previous += reboundWeights[k];
            }

            if (loose == 1) {
                setBallState(0);
                lastHandler = reboundCandidates[chosen];
                setBallVel(reboundCandidates[chosen].courtSide * -3000, reboundCandidates[chosen].courtSide * -18000, 3000);
            } else {
                // A missed shot's rebound goes straight to the winner; possession changes when the
                // winner is not on currentSide.
                commentaryState = 2;
                reboundCandidates[chosen].setHasBall(true);
                reboundCandidates[chosen].addRebound();
                setBallHandler(reboundCandidates[chosen]);
                if (reboundCandidates[chosen].teamIndex != currentSide) {
                    switchPossession();
                } else {
                    ballTouched = false;
                }
            }

            // Storing the tip winner's team offset lets startQuarter alternate later possessions.
            if (loose == 1) {
                lastSide = getTeamStart(reboundCandidates[chosen].teamIndex);
            }
        }
    }

    private static void collectGarbage() {
        System.gc();
        Thread.yield();
    }

    /**
     * A side flagged through setTeamActive while attacking forces a possession change;
     * switchPossession then clears both flags.
     */
    private void checkLoose() {
        if (currentSide != -99 && isTeamActive(currentSide)) {
            switchPossession();
        }
    }

    /**
     * Set by period: home attacks +1 in periods 1 and 2 and -1 from period 3 on, and away the
     * opposite.
     */
    public final int getAttackDir(int side) {
        if (side == homeSide) {
            if (quarter < 3) {
                return 1;
            }
            return -1;
        }
        if (quarter < 3) {
            return -1;
        }
        return 1;
    }

    /**
     * Gives the ball to the team that did not touch it last. currentSide is first set to
     * lastHandler's team, whose teamFouls goes up by one; resetPlayers then flips direction and
     * currentSide to the other team. A ball that left over an end line (|y| 47 units or more)
     * restarts under that end's rim, 41 units out, with plays 15 or 11. A ball that left over a
     * sideline restarts where it left, with plays 17 or 16.
     */
    private void startInbound() {
        showCommentary(Basketball.engine.getString(1240), 7);
        setBallVel(0, 0, 0);
        setBallHandler(null);
        setBallState(5);
        currentSide = lastHandler.teamIndex;
        addFouls(currentSide, 1);
        direction = getAttackDir(currentSide);
        resetPlayers();
        pendingSide = currentSide;
        ballTouched = false;

        int lastX = getLastBallPos(0);
        int lastY = getLastBallPos(1);

        if (Basketball.absValue(lastY) >= 48128) {
            int side = 1;
            if (lastY < 0) {
                side = -1;
            }

            setBallVel(0, 0, 0);
            setBallPos(0, side * 41984, 0);
            setBallHandler(null);
            setBallState(5);

            if (currentSide == userSide) {
                setPlayerState(currentSide, 15);
            } else {
                setPlayerState(currentSide, 11);
            }
        } else {
            setBallPos(lastX, lastY, 0);

            if (currentSide == userSide) {
                setPlayerState(currentSide, 17);
            } else {
                setPlayerState(currentSide, 16);
            }
        }

        // All three counts restart, and phase 1 keeps the game clock stopped until the restart
        // play ends.
        inPlay = true;
        resetBackcourtTimer();
        resetInboundTimer();
        resetShotClock();
        phase = 1;
        clearActionFlags();
    }

    private void startInboundViolation() {
        clearActionFlags();
        startInbound();
        showCommentary(Basketball.engine.getString(1241), 7);
    }

    /**
     * Players in action 4 are released first. lastBallPos is then planted on the sideline at
     * (25600, -direction * 5120), 5 units into the offending team's back half, so startInbound
     * hands the ball to the other team there.
     */
    private void startBackcourtViolation() {
        for (int i = 0; i < 10; i++) {
            if (players[i].action == 4) {
                players[i].action = 0;
            }
        }

        clearActionFlags();
        setLastBallPos(25600, -direction * 5 << 10);
        startInbound();
        showCommentary(Basketball.engine.getString(1242), 7);
    }

    /**
     * Same sideline restart as the backcourt violation, with its own banner.
     */
    private void startTenSecondViolation() {
        for (int i = 0; i < 10; i++) {
            if (players[i].action == 4) {
                players[i].action = 0;
            }
        }

        clearActionFlags();
        setLastBallPos(25600, -direction * 5 << 10);
        startInbound();
        showCommentary(Basketball.engine.getString(1243), 7);
    }

    /**
     * Same sideline restart; here action 4 is cleared after the inbound is set up.
     */
    private void startShotClockExpired() {
        clearActionFlags();
        setLastBallPos(25600, -direction * 5 << 10);
        startInbound();

        for (int i = 0; i < 10; i++) {
            if (players[i].action == 4) {
                players[i].action = 0;
            }
        }

        showCommentary(Basketball.engine.getString(1244), 7);
    }

    /**
     * currentSide is the scoring side here, so team is 0 when away scored and 5 when home scored.
     * The conceding team's first two players move to centre court when they stand in the half
     * behind the scorer, where y times -direction is above 0.
     */
    private void clearBallHolders() {
        int team = 5;
        if (awaySide == currentSide) {
            team = 0;
        }

        if (players[team].getY() * -direction > 0) {
            players[team].setPosition(0, 0, 0);
        }

        if (players[team + 1].getY() * -direction > 0) {
            players[team + 1].setPosition(0, 0, 0);
        }
    }

    private void resetBallFlags() {
        for (int i = 0; i < 10; i++) {
            players[i].waitTime = 0;
        }
    }

    /**
     * Runs after a made basket, from frame 5 of the face animation. Credits getShotPoints() points to
     * the team attacking in direction; resetPlayers then hands the ball to the other team. phase 0
     * lets the game clock run during this restart unless under 2 minutes remain.
     */
    private void restartAfterBasket() {
        dirtyFlags |= 7;
        currentSide = pickSide(direction);
        notifyHandler();
        ballTouched = false;
        clearBallHolders();
        addStat(currentSide, getShotPoints());
        setBallVel(0, 0, 0);
        // The ball is parked at the scored end just under rim height (67704 against 72704) until
        // the new play starts.
        setBallPos(0, direction * 41984, 67704);
        setBallHandler(null);
        setBallState(5);
        resetPlayers();
        pendingSide = currentSide;
        resetBallFlags();

        if (currentSide == userSide) {
            setPlayerState(currentSide, 15);
        } else {
            setPlayerState(currentSide, 11);
        }

        resetBackcourtTimer();
        resetInboundTimer();
        resetShotClock();
        stealChance = true;
        phase = 0;
    }

    private void resetInboundTimer() {
        inboundTimer = 7000;
    }

    private void resetBackcourtTimer() {
        backcourtTimer = 10000;
    }

    /**
     * offenseTimer / 1000 shows 24 for the first 200 ms, then 23; checkShotClock ends the count at
     * 750 ms.
     */
    private void resetShotClock() {
        offenseTimer = 24200;
    }

    /**
     * The user team's tactic as one number: the pending play 0-9 when attacking, or the defence
     * setting plus 10 when defending.
     */
    public final int getStatSlot() {
        if (userSide == currentSide) {
            return this.getPendingPos(userSide);
        } else {
            return this.getSlot(userSide) + 10;
        }
    }

    /**
     * Inverse of getStatSlot. Values below 10 set and remember the attacking play while the user
     * attacks; values 10 and up set defenseSetting to the value minus 10 while defending, so 12
     * gives 2. Other combinations are ignored.
     */
    public final void setSlotIndex(int slotIndex) {
        if (userSide == currentSide && slotIndex < 10) {
            setPlayerState(userSide, slotIndex);
            setStatus(userSide, slotIndex);
        } else if (userSide != currentSide && slotIndex >= 10) {
            setPlayerVal(userSide, slotIndex - 10);
        }
    }

    /**
     * resetPlayers flips possession and stores the new side in pendingSide, which currentSide then
     * takes. The new play is 13 when the ball is at or past centre for the new attack direction (y
     * times direction above -5 raw) and 14 otherwise. inPlay starts the backcourt count when the
     * ball is in the new team's own half.
     */
    private void switchPossession() {
        clearActionFlags();
        resetPlayers();
        currentSide = pendingSide;
        direction = getPlayerDir(currentSide);
        setCamSide(direction);
        setTeamActive(homeSide, false);
        setTeamActive(awaySide, false);

        if (GameScene.getBallY() * direction > -5) {
            setPlayerState(currentSide, 13);
        } else {
            setPlayerState(currentSide, 14);
        }

        if (GameScene.getBallY() * direction < 0) {
            inPlay = true;
        }

        resetShotClock();
        resetBackcourtTimer();
    }

    /**
     * Picks the banner by period: 1246 when period 4 ends, 1245 between overtime periods, 1247
     * otherwise. It then sets up the new period, raises quarter and points statRound at it;
     * quarter stays at 15 or below, so statRound fits the 16 score slots. pendingIntro makes
     * paintContent open screen 42 once the banner ends.
     */
    private void startNextQuarter() {
        if (quarter == 2) {
            for (int i = 0; i < 5; i++) {
                players[i + 0].courtSide = -1;
                players[i + 5].courtSide = 1;
            }
        }

        String text;
        int mode;

        if (quarter > 4) {
            text = Basketball.engine.getString(1245);
            mode = 3;
        } else if (quarter == 4) {
            text = Basketball.engine.getString(1246);
            mode = 4;
        } else {
            text = Basketball.engine.getString(1247);
            mode = 3;
        }

        Basketball.currentGame.showCommentary(text, mode);
        clearActionFlags();
        startQuarter();
        quarter++;
        statRound = quarter;
        pendingIntro = true;
        introTime = 42;
    }

    /**
     * courtSide is swapped before startQuarter, because startQuarter reads the new attack
     * direction through getPlayerDir; quarter then becomes 3.
     */
    private void startSecondHalf() {
        for (int i = 0; i < 5; i++) {
            players[i + 0].courtSide = -1;
            players[i + 5].courtSide = 1;
        }

        Basketball.currentGame.showCommentary(Basketball.engine.getString(1248), 3);
        startQuarter();
        quarter++;
        statRound = quarter;
        pendingIntro = true;
        introTime = 42;
        clearActionFlags();
    }

    /**
     * Shows the final banner and stores both scores for playoff games. A win (profileWins plus 1,
     * profileTitles plus 3) is booked when the user's side leads, otherwise a loss, ties included.
     * gameOver makes pause open screen 50, and pendingIntro opens it through paintContent after
     * the banner.
     */
    private void endGame() {
        Basketball.currentGame.showCommentary(Basketball.engine.getString(1249), 3);

        if (GameScreen.gameInProgress) {
            Basketball.resultScoreB = getTeamScore(1);
            Basketball.resultScoreA = getTeamScore(0);
            Basketball.gameOver = false;
        }

        if ((getTeamScore(1) > getTeamScore(0) && !isHomeTeam) ||
                (getTeamScore(0) > getTeamScore(1) && isHomeTeam)) {
            ++Basketball.profileWins;
            Basketball.profileTitles += 3;
        } else {
            ++Basketball.profileLosses;
        }

        gameOver = true;
        pendingIntro = true;
        introTime = 50;
    }

    /**
     * Tip setup: the ball rises from 25 units with z velocity 55000 in state 7, and the 5000 ms
     * countdown holds play.
     */
    private void initGameStart() {
        ball.setWorldPosition(0, 0, 0);
        setBallVel(0, 0, 55000);
        setBallPos(0, 0, 25600);
        setBallHandler(null);
        setBallState(7);
        commentaryShown = false;
        resetBackcourtTimer();
        resetInboundTimer();
        resetShotClock();
        inPlay = true;
        countdownMs = 5000;
    }

    /**
     * Hands possession to the other side. The current side's players lose the ball flag, direction
     * flips, and the side attacking in the new direction becomes currentSide and pendingSide. With
     * currentSide at -99 it takes pendingSide instead, and returns if that is -99 too. Pass
     * receivers are cleared except in ball state 6.
     */
    private void resetPlayers() {
        if (getBallState() != 6) {
            for (int i = 0; i < 10; ++i) {
                players[i].setPassReceiver(false, null);
            }
        }

        if (currentSide != -99) {
            int start = getTeamStart(currentSide);
            for (int i = start; i < start + 5; ++i) {
                players[i].resetPlay();
                players[i].teamHasBall = false;
                players[i].setHasBall(false);
            }

            direction = -direction;
            setCamSide(direction);
            currentSide = pickSide(direction);
        } else {
            currentSide = pendingSide;
            if (currentSide == -99) {
                return;
            }

            direction = getPlayerDir(currentSide);
        }

        pendingSide = currentSide;
        if (getBallY() * direction < 0) {
            inPlay = true;
        }

        int start = getTeamStart(currentSide);
        for (int i = start; i < start + 5; ++i) {
            players[i].resetPlay();
            players[i].teamHasBall = true;
        }
    }

    /**
     * Drops every held direction, the double-tap state and the movement hold, so keys pressed
     * before a restart do not carry over.
     */
    private void clearActionFlags() {
        timerKey1 = 0;
        timerKey1Alt = 0;
        timerKey5 = 0;
        timerKey5Alt = 0;
        timerKey6 = 0;
        timerKey6Alt = 0;
        timerKey2 = 0;
        timerKey2Alt = 0;
        keyTimer = 0;
        keyCode = 0;
        keyState = 0;
        actionTimer = 0;
    }

    /**
     * Stops the loop, ends the current GameScreen and creates the new one after a
     * garbage-collection pass. Clearing pendingIntro keeps paintContent from opening the same
     * screen again.
     */
    private void openScreen(int screen) {
        running = false;
        transitioning = true;
        GameCanvas.setPaused(false);

        if (Basketball.gameLogic != null) {
            Basketball.gameLogic.leave();
        }

        pendingIntro = false;
        Basketball.gameLogic = null;
        collectGarbage();
        Basketball.gameLogic = new GameScreen(screen);
    }

    /**
     * Drives the game: each paint measures the time since the last, runs updateGame, then redraws
     * the court, sprites, HUD and text. Nothing runs while dirtyFlags is 0. The scoreboard redraws
     * on bit 1 or during a screen change, and the game clock on bit 4. A banner takes priority
     * over pendingIntro, whose screen opens only after the banner time runs out.
     */
    public final void paintContent(Graphics g) {
        try {
            long time = System.currentTimeMillis();
            long dur = time - lastTime;
            lastTime = time;

            if (dirtyFlags != 0) {

                updateGame((int) dur);
                try {
                    drawCourt(g);
                    drawPlayers(g);
                    g.setClip(0, 11, 176, 1);
                    g.setColor(0xB92E11);
                    g.fillRect(0, 11, 176, 1);

                    if ((dirtyFlags & 1) > 0 || transitioning) {
                        drawScoreboard(g);
                        dirtyFlags &= ~1;
                    }
                    if ((dirtyFlags & 4) > 0) {
                        drawGameClock(g);
                        dirtyFlags &= ~4;
                    }

                    drawShotClock(g);
                    drawMarker(g);
                    drawScore(g);
                    drawCommentary(g);

                    if (commentaryTimer > 0) {
                        drawBanner(g);
                    } else if (pendingIntro) {
                        openScreen(introTime);
                    }
                    // Bottom bar from y 210 with string 1222 placed against the right edge.
                    g.setClip(0, 0, 176, 220);
                    g.setColor(0);
                    g.fillRect(0, 210, 176, 220);
                    font2.drawString(g, 176, 211, Basketball.engine.getString(1222), -1, 4);
                    font2.drawString(g, 0, 211, "", -1, 0);

                } catch (Exception x) {
                    System.out.println("Got Exception in game paint. e = " + x);
                }
            }

            if (loadFailed) {
                g.setColor(0xFF0000);
                g.drawString("Exception hit @ " + errorCode, 0, 0, 0);
            }
        } catch (Exception x) {
            System.out.println("got exception in game paint2 e = " + x);
        }
    }

    /**
     * Period pips are 3 by 4 px, 5 px apart from x 79. From period 5 on, a box at x 98 shows the
     * overtime number (period 6 gives 2) followed by string 1250.
     */
    private void drawScore(Graphics g) {
        g.setClip(72, 11, 32, 2);
        g.drawImage(courtImage, 41, -22, 0);
        g.setColor(0x000000);
        g.setClip(78, 13, 20, 6);
        g.fillRect(78, 13, 20, 6);

        // Quarters already reached in white, the rest in the team colour.
        for (int i = 0; i < quarter; i++) {
            g.setColor(0xFFFFFF);
            g.fillRect(79 + i * 5, 14, 3, 4);
        }

        for (int i = quarter; i < 4; i++) {
            g.setColor(teamColor);
            g.fillRect(79 + i * 5, 14, 3, 4);
        }

        if (quarter > 4) {
            g.setColor(teamColor);
            g.setClip(98, 11, 25, 8);
            g.fillRect(98, 11, 25, 8);

            String overtimeStr = "" + (quarter - 4) +
                    Basketball.engine.getString(1250);

            font2.drawString(g, 98, 11, overtimeStr, -1, 0);
        }
    }

    private void drawShotClock(Graphics g) {
        int x;

        // Priority: shot clock under 11 s and below the game clock, then inbound count under 3 s,
        // then the backcourtTimer count under 4 s, then the last 10 s of a running game clock.
        if (isShotClockActive() && offenseTimer < 11000 && gameClock > offenseTimer) {
            x = offenseTimer / 1000;
        } else if (isInboundTimerActive() && inboundTimer < 3000) {
            x = inboundTimer / 1000;
        } else if (isBackcourtTimerActive() && backcourtTimer < 4000) {
            x = backcourtTimer / 1000;
        } else {
            if (!isGameClockRunning() || gameClock >= 10000) {
                return;
            }
            int div = gameClock / 1000;
            x = div > 0 ? div : 0;
        }

        // Each count is whole seconds by integer division, so 2999 ms shows 2.
        drawNumber(g, x);
    }

    /**
     * Redraws the clock background, then the minutes and the ':ss' part, both anchored at x 86;
     * 83500 ms shows 1:23. Negative digits near the end are clamped to 0.
     */
    private void drawGameClock(Graphics g) {
        g.setClip(72, 0, 32, 13);
        g.drawImage(courtImage, 41, -22, 0);
        int minute = gameClock / 60000;
        int second2 = seconds / 10;
        int second1 = seconds % 10;

        if (second2 < 0) second2 = 0;
        if (second1 < 0) second1 = 0;

        g.setClip(0, 0, 176, 220);
        font2.drawString(g, 86, 3, "" + minute, -1, 4);
        font2.drawString(g, 86, 3, ":" + second2 + second1, -1, 0);
    }

    /**
     * Red 8 by 7 box at (84, 19) with the value drawn at x 87.
     */
    private void drawNumber(Graphics g, int value) {
        g.setColor(0xFF0000);
        g.setClip(84, 19, 8, 7);
        g.fillRect(84, 19, 8, 7);

        String s = "" + value;
        g.setClip(0, 0, 176, 220);
        font2.drawString(g, 87, 19, s, -1, 2);
    }

    /**
     * Away name at x 0 and its score at x 70; home name at x 105 and its score at x 175.
     */
    private void drawScoreboard(Graphics g) {
        g.setClip(0, 0, 176, 11);
        g.setColor(teamColor);
        g.fillRect(0, 0, 176, 11);

        font2.drawString(g, 105, 2, getTeamName(homeSide), -1, 0);

        String score = "" + this.getTeamScore(homeSide);

        font2.drawString(g, 175, 2, score, -1, 4);

        font2.drawString(g, 0, 2, getTeamName(awaySide), -1, 0);
        font2.drawString(g, 70, 2, "" + this.getTeamScore(awaySide), -1, 4);
    }

    /**
     * Draws the placeMarker arrow from courtImage through a clip. Markers on the right or bottom
     * edge are shifted back by their width or height so they stay on screen, and the clip loses 14
     * px at the bottom while the commentary strip shows.
     */
    private void drawMarker(Graphics g) {
        if (!playerOffscreen) {
            return;
        }
        int x = markerX;
        int y = markerY;
        int srcX = cropRects[markerFrame][0];
        int srcY = cropRects[markerFrame][1];
        int w = cropRects[markerFrame][2];
        int h = cropRects[markerFrame][3];
        if (x > 0) {
            x -= w;
        }

        if (y > 12) {
            y -= h;
        }

        g.setClip(0, 12, 176, 198 - (Basketball.currentGame.commentaryTime > 0 ? 14 : 0));
        g.clipRect(x, y, w, h);
        g.drawImage(courtImage, x - srcX, y - srcY, 0);
    }

    /**
     * Draws the 14 px commentary strip at y 196 by copying commentaryImage. When its time has run
     * out, a queued announcement replaces it. bannerTimer is refilled to 6 during the first 250 ms
     * of a 2000 ms line.
     */
    private void drawCommentary(Graphics g) {
        System.out.println("time " + commentaryTime);
        if (commentaryTime <= 0) {
            if (hasAnnounce) {
                setCommentary(announceText);
                hasAnnounce = false;
            }
            return;
        }
        if (commentaryTime + 250 >= 2000) {
            bannerTimer = 6;
        }
        g.setClip(0, 196, 176, 14);
        g.setColor(0xB92E11);
        g.fillRect(0, 196, 176, 1);
        g.setColor(0x000000);
        g.fillRect(0, 197, 176, 12);
        System.out.println(commentaryImage);
        g.drawImage(commentaryImage, 0, 198, 0);
        g.setClip(0, 209, 176, 1);
        g.setColor(0xB92E11);
        g.fillRect(0, 209, 176, 1);
    }

    /**
     * Copies each player's position into its sprite, sorts, and draws all fifteen sprites in
     * order. The ball sprite is skipped while its carrier is in action 8, 10 or 12, or while the
     * face animation runs.
     */
    private void drawPlayers(Graphics g) {
        this.sortDrawOrder();
        int camX = this.camX;
        int camY = this.camY;

        for (int i = 0; i < 10; i++) {
            sprites[i].setWorldPosition(players[i].getX(), players[i].getY(), players[i].getHeight());
        }

        for (int i = 0; i < 15; i++) {
            Player2 handler = Basketball.currentGame.ballCarrier;
            if (sortOrder[i] == 10 && handler != null && (handler.action == 10 || handler.action == 8 || handler.action == 12 || crowdState != 0)) {
                continue;
            }
            sprites[sortOrder[i]].drawSprite(g, camX, camY);
            sprites[sortOrder[i]].paintFrame(g, camX, camY);
        }
    }

    /**
     * Places the banner text by mode, using offsets that updateCommentary shrinks and shifting
     * them down 10 bits to pixels. Sliding lines move in opposite x directions, minus for the
     * first and plus for the second, and sit at their centred x once the offset is 0.
     */
    private void drawBanner(Graphics g) {
        BitmapFont f = Widget.getFont(0, true);
        g.setClip(0, 0, 176, 220);
        int offY = f.cellHeight / 2;
        int x;

        switch (commentaryMode) {
            default:
                f.drawString(g, 176 / 2, 220 / 2, commentary, -1, 10);
                break;
            case 3:
                x = commentaryOffset >> 10;
                f.drawString(g, commentaryX1 - x, (220 - f.cellHeight) / 2, commentary, commentarySplit, 8);
                f.drawString(g, commentaryX2 + x, (220 + f.cellHeight) / 2, commentary.substring(commentarySplit), -1, 8);
                break;
            case 4:
                x = commentaryOffset >> 10;
                f.drawString(g, commentaryX1 - x, 220 / 2, commentary, -1, 8);
                break;
            case 6:
            case 7:
                f.drawString(g, commentaryX1, 220 / 2 - offY, commentary, commentarySplit, 8);
                f.drawString(g, commentaryWidth2, 220 / 2 + offY, commentary.substring(commentarySplit), -1, 8);
                break;
            case 8:
                x = commentaryOffset >> 10;
                f.drawString(g, commentaryX1 - x, (220 - f.cellHeight) / 2, commentary, commentaryWidth2, 8);
                f.drawString(g, commentaryX2 + x, (220 - f.cellHeight) / 2, commentary.substring(commentaryWidth2), commentarySplit - (commentaryWidth2 + 1), 8);
                if (commentaryOffset == 0) {
                    f.drawString(g, 176 / 2, (220 + f.cellHeight) / 2, commentary + commentarySplit + 1, -1, 10);
                }
                break;
            case 9:
                x = commentaryOffset >> 10;
                if (!commentaryEntered) {
                    f.drawString(g, commentaryX1 - x, (44 - f.cellHeight) / 2, commentary, -1, 8);
                } else {
                    f.drawString(g, commentaryX2 + x, (44 - f.cellHeight) / 2, commentary, -1, 8);
                }
                break;
            case 10:
                break;
        }
    }

    /**
     * Opens the save record and marks it incomplete. Playoff saves go to posave.dat, retried with
     * the second open flag set; normal saves go only to an existing savegame.dat. For a normal
     * save the flag byte at offset 2155 is written false before any block, and the step counter
     * then restarts at 0.
     */
    public static boolean startSaveGame() {
        if (GameScreen.gameInProgress) {
            Basketball.gameOver = true;
            GameScreen.savePlayoffs();
            if (!RecordStoreBuffer.open("posave.dat", false) && !RecordStoreBuffer.open("posave.dat", true)) {
                return false;
            }
        } else {
            Basketball.vibrateOn = false;
            if (!RecordStoreBuffer.open("savegame.dat", false)) {
                return false;
            }
        }
        RecordStoreBuffer.seek(0, 2155);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1);
            DataOutputStream output = new DataOutputStream(stream);
            output.writeBoolean(Basketball.vibrateOn);
            RecordStoreBuffer.write(stream.toByteArray(), 1);
            output.close();
        } catch (Exception e) {
            System.err.print("StartSaveGame() Exception: " + e + ", Closing Buffer.");
            RecordStoreBuffer.close();
            return false;
        }
        RecordStoreBuffer.seek(0, 0);
        Basketball.selectedIndex = 0;
        return true;
    }

    // Saves one block per call and returns whether it was written; the caller advances through
    // all steps.
    public final boolean saveStep() {
        boolean saved;
        if (Basketball.selectedIndex == 0) {
            saved = saveGameState();
        } else if (Basketball.selectedIndex == 1) {
            RecordStoreBuffer.seek(0, 154);
            saved = saveBallState();
        } else if (Basketball.selectedIndex == 2) {
            RecordStoreBuffer.seek(0, 204);
            saved = saveTeam(homeSide);
        } else if (Basketball.selectedIndex == 3) {
            RecordStoreBuffer.seek(0, 288);
            saved = saveTeam(awaySide);
        } else {
            // Player i's 167-byte block starts at 372 + 167i, after the 154-byte game state, the
            // 50-byte ball block and two 84-byte team blocks; the tenth ends at 2042, before the
            // flag at 2155.
            RecordStoreBuffer.seek(0, 372 + 167 * (Basketball.selectedIndex - 4));
            saved = players[Basketball.selectedIndex - 4].save();
        }
        Basketball.selectedIndex++;
        return saved;
    }

    /**
     * Writes the flag at 2155, where startSaveGame cleared it, and closes the buffer. A normal save
     * writes true here.
     */
    public static void finishSaveGame() {
        try {
            if (GameScreen.gameInProgress) {
                Basketball.gameOver = true;
                GameScreen.savePlayoffs();
            } else {
                Basketball.vibrateOn = true;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1);
            DataOutputStream output = new DataOutputStream(stream);
            output.writeBoolean(Basketball.vibrateOn);
            RecordStoreBuffer.seek(0, 2155);
            RecordStoreBuffer.write(stream.toByteArray(), 1);
            output.close();
        } catch (Exception e) {
        }
        RecordStoreBuffer.close();
    }

    /**
     * Writes 2 ints, 6 booleans, 19 ints and 64 text bytes, 8 + 6 + 76 + 64 = 154, filling the
     * slot at offset 0. The text is cut to one byte per character; a null commentaryText, or one
     * longer than 64 characters, throws, and the step returns false.
     */
    private boolean saveGameState() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(154);
            DataOutputStream output = new DataOutputStream(stream);
            output.writeInt(Basketball.teamIdA);
            output.writeInt(Basketball.teamIdB);
            output.writeBoolean(isHomeTeam);
            output.writeBoolean(playerOffscreen);
            output.writeBoolean(replayMode);
            output.writeBoolean(transitioning);
            output.writeBoolean(inbounds);
            output.writeBoolean(inPlay);
            output.writeInt(countdownMs);
            output.writeInt(lastSide);
            output.writeInt(markerX);
            output.writeInt(markerY);
            output.writeInt(markerFrame);
            output.writeInt(crowdFrame);
            output.writeInt(crowdState);
            output.writeInt(commentaryTime);
            output.writeInt(quarter);
            output.writeInt(gameClock);
            output.writeInt(seconds);
            output.writeInt(offenseTimer);
            output.writeInt(backcourtTimer);
            output.writeInt(inboundTimer);
            output.writeInt(defenseTimer);
            output.writeInt(dirtyFlags);
            output.writeInt(direction);
            output.writeInt(extraA);
            output.writeInt(extraB);
            char[] chars = commentaryText.toCharArray();
            byte[] textBytes = new byte[64];
            for (int i = 0; i < commentaryText.length(); i++) {
                textBytes[i] = (byte) chars[i];
            }
            output.write(textBytes, 0, 64);
            RecordStoreBuffer.write(stream.toByteArray(), 154);
            output.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the file startSaveGame would choose and seeks to 0; loadStep then reads the blocks
     * back to back.
     */
    public static boolean startLoadGame() {
        if (GameScreen.gameInProgress) {
            if (!RecordStoreBuffer.open("posave.dat", false)) {
                return false;
            }
        } else if (!RecordStoreBuffer.open("savegame.dat", false) && !RecordStoreBuffer.open("savegame.dat", true)) {
            return false;
        }
        RecordStoreBuffer.seek(0, 0);
        return true;
    }

    /**
     * Reads one block per call in save order, with indices one higher than saveStep's: 1 game
     * state, 2 ball, 3 home, 4 away, 5 and up players. There is no seek, so this relies on each
     * block filling its slot exactly. The read results are ignored and it always returns true.
     */
    public final boolean loadStep() {
        if (Basketball.selectedIndex == 1) {
            loadGameState();
        } else if (Basketball.selectedIndex == 2) {
            loadBallState();
        } else if (Basketball.selectedIndex == 3) {
            loadTeam(homeSide);
        } else if (Basketball.selectedIndex == 4) {
            loadTeam(awaySide);
        } else {
            players[Basketball.selectedIndex - 5].load();
        }
        Basketball.selectedIndex++;
        return true;
    }

    public final void finishLoadGame() {
        RecordStoreBuffer.close();
        restoreAfterLoad();
    }

    /**
     * Links between players are not saved and are rebuilt here. Control goes to position 4 of the
     * user team. The ball goes to whichever player has hasBall (the last one wins), and
     * currentSide stays home if nobody does. Each player in action 9 is linked to the last player
     * flagged isPassReceiver.
     */
    private void restoreAfterLoad() {
        currentSide = homeSide;
        lastHandler = getPlayer(homeSide, 0);
        activePlayer = players[getTeamStart(userSide) + 4];
        activePlayer.setControlled(true);
        for (int i = 0; i < 10; i++) {
            if (players[i].action == 9) {
                for (int j = 0; j < 10; j++) {
                    if (players[j].isPassReceiver) {
                        players[i].setPassTarget(players[j]);
                    }
                }
            }
            if (players[i].hasBall) {
                setBallHandler(players[i]);
                currentSide = players[i].teamIndex;
            }
        }
        statRound = quarter;
        shotIsGood = false;
        inPlay = true;
    }

    /**
     * Reads the 154-byte block in save order; the 64 text bytes go through
     * GameScreen.bytesToString.
     */
    private boolean loadGameState() {
        try {
            byte[] data = new byte[154];
            RecordStoreBuffer.read(data, 154);
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(stream);
            Basketball.teamIdA = input.readInt();
            Basketball.teamIdB = input.readInt();
            isHomeTeam = input.readBoolean();
            playerOffscreen = input.readBoolean();
            replayMode = input.readBoolean();
            transitioning = input.readBoolean();
            inbounds = input.readBoolean();
            inPlay = input.readBoolean();
            countdownMs = input.readInt();
            lastSide = input.readInt();
            markerX = input.readInt();
            markerY = input.readInt();
            markerFrame = input.readInt();
            crowdFrame = input.readInt();
            crowdState = input.readInt();
            commentaryTime = input.readInt();
            quarter = input.readInt();
            gameClock = input.readInt();
            seconds = input.readInt();
            offenseTimer = input.readInt();
            backcourtTimer = input.readInt();
            inboundTimer = input.readInt();
            defenseTimer = input.readInt();
            dirtyFlags = input.readInt();
            direction = input.readInt();
            extraA = input.readInt();
            extraB = input.readInt();
            byte[] textBytes = new byte[64];
            input.read(textBytes, 0, 64);
            commentaryText = GameScreen.bytesToString(textBytes, 64);
            input.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decodes the court background through PngLoader with a 2-entry palette buffer, and returns
     * true even if no image results.
     */
    private boolean loadCourtImage() {
        byte[] palette = new byte[8];
        this.courtBg = (new PngLoader("/smcourt.png", palette, 2)).toImage();
        return true;
    }

    private boolean loadCrowdImage() {
        this.crowdImage = Basketball.loadImage("/crowd.png");
        return true;
    }

    private void clearCrowdImage() {
        this.crowdImage = null;
    }

    private void clearCourtImage() {
        this.courtBg = null;
    }

    /**
     * Draws the background offset by the camera and tiles the 30 px crowd strip above it while the
     * court's top edge is near the screen. Java's % keeps the sign, so with camX 102 the first
     * tile starts at -102 % 30 = -12 and repeats every 30 px.
     */
    private void drawCourt(Graphics g) {
        int x = -this.camX;
        int y = 13 - this.camY;
        // The court area shrinks by 14 px while the commentary strip is showing.
        int height = 198 - (Basketball.currentGame.commentaryTime > 0 ? 14 : 0);
        g.setClip(0, 12, 176, height);
        g.setColor(0);
        g.fillRect(0, 12, 176, height);
        g.drawImage(this.courtBg, x, y, 0);
        if (y > -5) {
            for (int crowdX = x % 30; crowdX < 176; crowdX += 30) {
                g.drawImage(crowdImage, crowdX, y - 43, 0);
            }
        }
    }

    /**
     * Plays the 18-step face animation on the sprite at the scoring end after a made basket. State
     * 4 sets crowdState 2, and each frame advances crowdFrame. At step 5, restartAfterBasket
     * scores the points and moves the ball out of state 4, so the trigger stops. After step 17 the
     * sprite returns to frame 0, and crowdState 0 lets drawPlayers show the ball again.
     */
    private void updateFlash() {
        if (getBallState() == 4) {
            crowdState = 2;
        }

        if (crowdState == 2) {

            int spriteIndex = 14;

            if (getBallY() < 0) {
                spriteIndex = 13;
            }

            if (crowdFrame < 17) {

                if (crowdFrame == 5) {
                    Player2 p = lastHandler;
                    // The scorer line is queued only for langIndex 0 and shows once the current
                    // commentary expires.
                    if (Basketball.langIndex == 0 && p != null) {
                        textArgsStr[0] = p.getDisplayName();
                        textArgs[0] = getShotPoints();
                        announceText = Widget.formatString(Basketball.engine.getString(1120), 1, textArgsStr, 1, textArgs);
                        hasAnnounce = true;
                    }

                    restartAfterBasket();
                }

                ++crowdFrame;

            } else {
                crowdFrame = 0;
                crowdState = 0;
            }

            int frameValue = mouthSequence[crowdFrame];

            sprites[spriteIndex].setLayout(faceFrames[frameValue][0], faceFrames[frameValue][1], faceFrames[frameValue][2], faceFrames[frameValue][3], faceFrames[frameValue][4], faceFrames[frameValue][5], 0);
        }
    }

    // Works out where the off-screen marker for the controlled player goes.
    private void placeMarker() {
        if (activePlayer == null) {
            return;
        }

        Sprite sprite = activePlayer.animator;
        boolean offscreen = false;

        int drawX = sprite.drawX;
        int drawY = sprite.drawY;
        // sprite.index serves as the frame width for the left-edge test.
        int frameSize = sprite.index;
        int height = sprite.height;
        int x = drawX;
        int y = drawY;
        int marker = 0;

        // Marker index runs clockwise from the top: 0 top, 1 top-right, 2 right, 3 bottom-right, 4
        // bottom, 5 bottom-left, 6 left, 7 top-left. It selects the cropRects entry. A player on
        // screen leaves playerOffscreen false, and no marker is drawn.
        if (drawX > 176) {
            marker = 2;
            x = 176;
            y = drawY + height;
            offscreen = true;
        } else if (drawX + frameSize < 0) {
            marker = 6;
            x = 0;
            y = drawY + height;
            offscreen = true;
        }

        if (drawY > 210) {
            if (marker == 2) {
                marker = 3;
            } else if (marker == 6) {
                marker = 5;
            } else {
                marker = 4;
            }

            y = 210;
            offscreen = true;
        } else if (drawY + height < 12) {
            if (marker == 2) {
                marker = 1;
            } else if (marker == 6) {
                marker = 7;
            } else {
                marker = 0;
            }

            y = 12;
            offscreen = true;
        }

        playerOffscreen = offscreen;
        markerX = x;
        markerY = y;
        markerFrame = marker;
    }

    /**
     * Aims the camera at the target's screen position, adjusted by its offset from the side point
     * (camSide * 90, camSide * 25): added in x, capped at 40, and subtracted in y, capped at 60.
     * With camSide 1 and the target at x 10, dx is 80, capped to 40, so goalX is 50 and mode 0
     * puts camX at 102 + 50 = 152. Results are clamped to x 0-204 and y -49 to -20.
     */
    private void updateCamera() {
        int targetX = this.camTarget.screenX;
        int targetY = this.camTarget.floorY;
        int dx = this.camSide * 90 - targetX;
        int dy = this.camSide * 25 - targetY;
        int goalX = targetX + (Basketball.absValue(dx) < 40 ? dx : (dx > 0 ? 40 : -40));
        int goalY = targetY - (Basketball.absValue(dy) < 60 ? dy : (dy > 0 ? 60 : -60));

        if (this.camMode == 0) {
            this.camDx = goalX;
            this.camDy = goalY - this.camDx / 5 * this.camSide;
        } else if (this.camMode == 2) {
            int distance = this.camDx * this.camDx + this.camDy * this.camDy;
            if (distance < 500) {
                this.camMode = 0;
            }

            this.camDx = (3 * this.camDx + goalX) / 4;
            this.camDy = (3 * this.camDy + goalY) / 4;
        }

        this.camX = 102 + this.camDx;
        this.camY = 15 + this.camDy;
        if (this.camX < 0) {
            this.camX = 0;
        }

        if (this.camX > 204) {
            this.camX = 204;
        }

        if (this.camY < -49) {
            this.camY = -49;
        }

        if (this.camY > -20) {
            this.camY = -20;
        }
    }

    /**
     * A change of side switches to eased mode 2, so the camera glides to the other end.
     */
    private void setCamSide(int side) {
        if (this.camSide != side) {
            this.camSide = side;
            this.camMode = 2;
        }
    }

    /**
     * Two-slot arrays indexed by side, plus the 2 by 5 team rosters and the 16 score slots per
     * side.
     */
    private void allocateArrays() {
        this.teamStart = new int[2];
        this.subPending = new boolean[2];
        this.benchActive = new boolean[2];
        this.teamOffsets = new int[2];
        this.teamSubTarget = new int[2];
        this.teamFouls = new int[2];
        this.teamState = new int[2];
        this.teamSlot = new int[2];
        this.teamRoundLimit = new int[2];
        this.teamStatPoints = new int[2][16];
        this.teamNames = new String[2];
        this.teamCities = new String[2];
        this.teamAbbrevs = new String[2];
        this.teamPlayers = new Player2[2][5];
        playerSelect = new int[2];
    }

    /**
     * Copies names and attributes from Basketball's per-side tables into the five players from
     * memberStart. Each player gets the opposing player at the same position as guardTarget: slot
     * j + 5 for home, slot j for away. Fouls, scores and substitution flags start cleared.
     */
    private void setupTeam(int team, int memberStart, Player2[] teamPlayerArray) {
        this.teamStart[team] = memberStart;
        int s = 0;

        if (memberStart == 0) {
            s = 5;
        }

        this.teamNames[team] = Basketball.teamNames[team];
        this.teamCities[team] = Basketball.teamCities[team];
        this.teamAbbrevs[team] = Basketball.teamAbbrevs[team];

        for (int j = 0; j < 5; ++j) {
            this.teamPlayers[team][j] = teamPlayerArray[j + memberStart];
            this.teamPlayers[team][j].setAttributes(
                    Basketball.playerPosX[team][j],
                    Basketball.playerPosY[team][j],
                    Basketball.playerStateA[team][j],
                    Basketball.playerStateB[team][j],
                    Basketball.playerStateC[team][j],
                    Basketball.playerStateD[team][j],
                    Basketball.playerStateE[team][j],
                    (byte) 0,
                    Basketball.playerFirstNames[team][j],
                    Basketball.playerLastNames[team][j]);
            this.teamPlayers[team][j].positionIndex = j;
            this.teamPlayers[team][j].guardTarget = teamPlayerArray[j + s];
            this.teamPlayers[team][j].setMode(0);
            this.teamPlayers[team][j].defenseSetting = 0;
            this.teamPlayers[team][j].teamIndex = team;
        }

        for (int idx = 0; idx < 16; ++idx) {
            this.teamStatPoints[team][idx] = 0;
        }

        this.benchActive[team] = false;
        this.teamFouls[team] = 0;
        this.subPending[team] = false;
    }

    public final int getQuarterScore(int teamIndex, int statIndex) {
        return this.teamStatPoints[teamIndex][statIndex];
    }

    /**
     * Sum of all 16 period slots.
     */
    public final int getTeamScore(int teamIndex) {
        int total = 0;

        for (int idx = 0; idx < 16; ++idx) {
            total += this.teamStatPoints[teamIndex][idx];
        }

        return total;
    }

    /**
     * Whole-number percentage of two- and three-point shots made, truncated: 7 of 15 gives 46. No
     * attempts gives 0 instead of dividing by zero.
     */
    public final int getFgPct(int teamIndex, int playerIndex) {
        int attempts = this.teamPlayers[teamIndex][playerIndex].twoPtAttempts +
                this.teamPlayers[teamIndex][playerIndex].threePtAttempts;
        int success = this.teamPlayers[teamIndex][playerIndex].twoPtMade +
                this.teamPlayers[teamIndex][playerIndex].threePtMade;

        if (attempts == 0) {
            return 0;
        } else {
            return success * 100 / attempts;
        }
    }

    public final int getTeamPct(int teamIndex) {
        int totalAttempts = 0;
        int totalSuccess = 0;

        for (int idx = 0; idx < 5; ++idx) {
            totalAttempts += this.teamPlayers[teamIndex][idx].twoPtAttempts +
                    this.teamPlayers[teamIndex][idx].threePtAttempts;
            totalSuccess += this.teamPlayers[teamIndex][idx].twoPtMade +
                    this.teamPlayers[teamIndex][idx].threePtMade;
        }

        if (totalAttempts == 0) {
            return 0;
        } else {
            return totalSuccess * 100 / totalAttempts;
        }
    }

    public final int getTeamFouls(int teamIndex) {
        return this.teamFouls[teamIndex];
    }

    /**
     * Counts field goals only, at 2 or 3 points each.
     */
    public final int getPlayerPoints(int teamIndex, int playerIndex) {
        return this.teamPlayers[teamIndex][playerIndex].twoPtMade * 2 +
                this.teamPlayers[teamIndex][playerIndex].threePtMade * 3;
    }

    private int getTeamStart(int teamIndex) {
        return this.teamStart[teamIndex];
    }

    private int getPlayerDir(int teamIndex) {
        return this.teamPlayers[teamIndex][0].courtSide;
    }

    public final String getTeamName(int teamIndex) {
        return this.teamNames[teamIndex];
    }

    public final String getTeamCity(int teamIndex) {
        return this.teamCities[teamIndex];
    }

    public final String getTeamAbbrev(int teamIndex) {
        return this.teamAbbrevs[teamIndex];
    }

    public final Player2 getPlayer(int teamIndex, int playerIndex) {
        return this.teamPlayers[teamIndex][playerIndex];
    }

    /**
     * Only strictly higher points replace the pick, so ties keep the earlier position and a
     * scoreless team returns position 0.
     */
    public final Player2 getBestScorer(int teamIndex) {
        int bestPoints = 0;
        Player2 bestPlayer = this.teamPlayers[teamIndex][0];

        for (int idx = 0; idx < 5; ++idx) {
            int points = this.teamPlayers[teamIndex][idx].twoPtMade * 2 +
                    this.teamPlayers[teamIndex][idx].threePtMade * 3;
            if (points > bestPoints) {
                bestPoints = points;
                bestPlayer = this.teamPlayers[teamIndex][idx];
            }
        }

        return bestPlayer;
    }

    /**
     * Same rule, applied to steals plus blocks.
     */
    public final Player2 getBestDefender(int teamIndex) {
        int bestStops = 0;
        Player2 bestPlayer = this.teamPlayers[teamIndex][0];

        for (int idx = 0; idx < 5; ++idx) {
            int stops = this.teamPlayers[teamIndex][idx].steals +
                    this.teamPlayers[teamIndex][idx].blocks;
            if (stops > bestStops) {
                bestStops = stops;
                bestPlayer = this.teamPlayers[teamIndex][idx];
            }
        }

        return bestPlayer;
    }

    public final boolean isTeamActive(int teamIndex) {
        return this.benchActive[teamIndex];
    }

    public final void setTeamActive(int teamIndex, boolean isActive) {
        this.benchActive[teamIndex] = isActive;
    }

    /**
     * True for team states 11, 15, 16 and 17, the restart plays set by startInbound, startQuarter
     * and restartAfterBasket.
     */
    public final boolean isInRestartPlay(int teamIndex) {
        switch (this.teamState[teamIndex]) {
            case 11:
            case 15:
            case 16:
            case 17:
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds to the current period's slot; statRound is set to quarter at each period start and
     * after loading.
     */
    private void addStat(int teamIndex, int stat) {
        commentaryFrame = 0;
        this.teamStatPoints[teamIndex][this.statRound] += stat;
        collectGarbage();
    }

    public final void addFouls(int teamIndex, int fouls) {
        this.teamFouls[teamIndex] += fouls;
    }

    /**
     * Sets the team's play step and passes it to all five players.
     */
    private void setSubs(int teamIndex, int subValue) {
        this.teamSlot[teamIndex] = subValue;

        for (int idx = 0; idx < 5; ++idx) {
            this.teamPlayers[teamIndex][idx].setPhase(this.teamSlot[teamIndex]);
        }
    }

    /**
     * When all five players report isReady, moves the team to the next step of its play; past the
     * last step (teamRoundLimit - 1) it picks a new play through substitute instead. Either way
     * every player gets the new step and has finished cleared.
     */
    private void advanceRotation(int teamIndex) {
        boolean allFinished = true;

        for (int idx = 0; idx < 5; ++idx) {
            if (!this.teamPlayers[teamIndex][idx].isReady()) {
                allFinished = false;
                break;
            }
        }

        if (allFinished) {
            if (this.teamSlot[teamIndex] < this.teamRoundLimit[teamIndex] - 1) {
                ++this.teamSlot[teamIndex];
            } else {
                substitute(teamIndex);
            }

            for (int idx = 0; idx < 5; ++idx) {
                this.teamPlayers[teamIndex][idx].setPhase(this.teamSlot[teamIndex]);
                this.teamPlayers[teamIndex][idx].finished = false;
            }
        }
    }

    /**
     * Uses teamSubTarget when subPending is set, otherwise a random play 0 to 9.
     */
    private void substitute(int teamIndex) {
        int play;
        if (this.subPending[teamIndex]) {
            play = this.teamSubTarget[teamIndex];
        } else {
            play = Basketball.randomInt() % 10;
        }

        setPlayerState(teamIndex, play);
    }

    private void setStatus(int teamIndex, int statusValue) {
        this.teamSubTarget[teamIndex] = statusValue;
    }

    /**
     * A baseline restart play (15 or 11) is kept while the ball is still dead in state 5, so any
     * request then re-applies the same play. The step count comes from maxFrames, state 13 giving
     * 2, and every player restarts at step 0.
     */
    private void setPlayerState(int teamIndex, int stateValue) {
        if ((this.teamState[teamIndex] == 15 || this.teamState[teamIndex] == 11) &&
                getBallState() == 5) {
            stateValue = this.teamState[teamIndex];
        }

        this.teamState[teamIndex] = stateValue;
        this.teamRoundLimit[teamIndex] = maxFrames[stateValue];
        this.teamSlot[teamIndex] = 0;

        for (int idx = 0; idx < 5; ++idx) {
            this.teamPlayers[teamIndex][idx].resetPlay();
            this.teamPlayers[teamIndex][idx].setMode(stateValue);
            this.teamPlayers[teamIndex][idx].finished = false;
        }
    }

    /**
     * Stores the defensive setting for the side and passes it to each player.
     */
    private void setPlayerVal(int teamIndex, int clockValue) {
        this.teamOffsets[teamIndex] = clockValue;

        for (int idx = 0; idx < 5; ++idx) {
            this.teamPlayers[teamIndex][idx].defenseSetting = clockValue;
        }
    }

    private int getPendingPos(int teamIndex) {
        return this.teamSubTarget[teamIndex];
    }

    private int getSlot(int teamIndex) {
        return this.teamOffsets[teamIndex];
    }

    /**
     * Writes 5 ints and 16 period scores, 21 ints or 84 bytes. teamSubTarget and teamOffsets are
     * not included, so a loaded team keeps whatever those already held.
     */
    private boolean saveTeam(int teamIndex) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream(84);
            DataOutputStream output = new DataOutputStream(buf);
            output.writeInt(this.teamStart[teamIndex]);
            output.writeInt(this.teamFouls[teamIndex]);
            output.writeInt(this.teamState[teamIndex]);
            output.writeInt(this.teamSlot[teamIndex]);
            output.writeInt(this.teamRoundLimit[teamIndex]);

            for (int idx = 0; idx < 16; ++idx) {
                output.writeInt(this.teamStatPoints[teamIndex][idx]);
            }

            RecordStoreBuffer.write(buf.toByteArray(), 84);
            output.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads the 84-byte block in saveTeam's order.
     */
    private boolean loadTeam(int teamIndex) {
        try {
            byte[] data = new byte[84];
            RecordStoreBuffer.read(data, 84);
            ByteArrayInputStream buf = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(buf);
            this.teamStart[teamIndex] = input.readInt();
            this.teamFouls[teamIndex] = input.readInt();
            this.teamState[teamIndex] = input.readInt();
            this.teamSlot[teamIndex] = input.readInt();
            this.teamRoundLimit[teamIndex] = input.readInt();

            for (int idx = 0; idx < 16; ++idx) {
                this.teamStatPoints[teamIndex][idx] = input.readInt();
            }

            input.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
