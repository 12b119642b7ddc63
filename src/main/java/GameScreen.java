/*
 * Drives the menu, dialog and overlay screens of the basketball game and the playoff bracket
 * behind them. Each GameScreen is built for a screen id from 0 to 51. The constructor loads that
 * layout from /Basketball.rsg and runs its setup, handleEvent turns commands, keys and timer ticks
 * into a new GameScreen stored in Basketball.gameLogic, and paintContent draws extras and
 * softkeys. Apart from the font, all state is static, so screen id, bracket, cursor and ticker
 * carry over between instances. initBracket, playSeriesRound, simulateGame and advanceBracket run
 * 15 best-of-seven series in parallel arrays, which savePlayoffs and loadPlayoffs keep in
 * playoffs.dat.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Screens change when the current instance calls leave() and a newly built GameScreen is assigned
 * to Basketball.gameLogic. Setting it to null instead is how the code returns to the running match
 * or exits. Because screenId is static, the most recently built screen decides how every instance
 * paints and reacts.
 */
public final class GameScreen extends Widget
{

    /**
     * Indexed by screen id and passed with /Basketball.rsg to the Widget constructor. This array
     * and screenSoftkeyLayouts both hold 52 entries and must stay the same length.
     */
    private static final String[] screenNames = { "Splash1", "Splash2", "Splash3", "Main", "Options", "GameOptions", "Pause", "EndHalf", "EndGame", "Results",
        "NormScrnSel", "ScrnSelSide", "SelTeamRats", "PlayerStats", "SelTeamStats", "PlayerStats", "AreYouSure", "Help1", "Help2", "Help3",
        "Credits1", "AreYouSave", "SaveError", "SavingGame", "SaveSuccess", "AreYouLoad", "LoadError", "LoadingGame", "LoadSuccess", "StartingGame",
        "SystemError", "FileAccessErr", "LoadOrNewGame", "AreYouExit", "Playoffs", "NewRosters", "UserProfile", "ShopTHQ", "About", "Legal",
        "ErasePro", "StartOverlay", "EndQtrOverlay", "ShotOverlay", "OBOverlay", "InbVOverlay", "BkCrtOverlay", "HfCrtOverlay", "SelPlayOverlay",
        "SelDfndOverlay", "EndGameOvrl", "LangConfirm"
    };

    /**
     * Text ids of the eight column headings on the team-ratings screen (13). updateRatingScreen
     * shows statColumn and the column after it, wrapping at 8.
     */
    private static final int[] rosterLabelIds = { 1170, 1171, 1172, 1173, 1174, 1175, 1176, 1177 };
    /**
     * Text ids of the eleven column headings on the player box-score screen (15).
     * updateDetailScreen shows them two at a time and wraps at 11.
     */
    private static final int[] statLabelIds = { 1178, 1179, 1180, 1181, 1182, 1183, 1184, 1185, 1186, 1187, 1188 };

    /**
     * Shown in stat column 0 and indexed by player row 0 to 4 in setStatLabel, so each row shows
     * its position instead of a number.
     */
    public static final String[] positionCodes = { "PG", "SG", "SF", "PF", "C" };

    // Softkey label text ids (left, right) per softkey layout
    private static final int[][] softkeyLabelIds = { { 1007, 1205 }, { 1007, 1279 }, { 1087, 1279 }, { 1087, 1087 }, { 1087, 1205 }, { 1280, 1279 },
        { 1222, 1205 }, { 1284, 1283 }, { 1205, 1281 }, { 1087, 1281 }, { 1087, 1282 }, { 1087, 1286 }, { 1007, 1285 }
    };

    // Softkey layout index for every screen id
    private static final int[] screenSoftkeyLayouts = { 0, 0, 0, 1, 2, 2, 2, 2, 8, 2, 2, 2, 2, 4, 2, 4, 2, 11, 2, 9, 4, 2, 8, 4, 8, 2, 8, 4, 8, 4, 8, 8, 2,
        7, 2, 2, 2, 10, 2, 4, 7, 5, 2, 6, 6, 6, 6, 6, 6, 6, 8, 2
    };

    /**
     * Points per game of each series. The first index is the series number (0 to 14) and the
     * second is the game number (0 to 6), taken from gamesPlayed before it is incremented. The
     * result panel reads entry gamesPlayed - 1, the game just played.
     */
    private static int[][] gameScoresA;
    /**
     * Partner of gameScoresA for the other side of each game. Both are written by playSeriesRound
     * for the user's match and by simulateGame for computer games.
     */
    private static int[][] gameScoresB;

    /**
     * The byte arrays from here to gamesPlayed are parallel, one entry per series, indexed by
     * roundStarts[round] + slot: the first round uses 0 to 7, the second 8 to 11, the third 12 and
     * 13 and the final 14. slotTeamA and slotTeamB keep the two teams in bracket draw order, and
     * drawBracket compares against them.
     */
    private static byte[] slotTeamA;
    private static byte[] slotTeamB;
    /**
     * seedTeamA and seedTeamB are the two sides that actually play, and winsA, seedRankA and the A
     * scores belong to seedTeamA. In the first round seedTeamB is the even draw position, so it
     * equals slotTeamA. From the second round on, seedTeamA is the better-ranked winner.
     */
    private static byte[] seedTeamA;
    private static byte[] seedTeamB;
    /**
     * Team id and seed rank of each decided series. advanceBracket reads them to fill the next
     * round.
     */
    private static byte[] winnerIds;
    private static byte[] winnerRanks;
    /**
     * Seed ranks 1 to 8 of seedTeamA and seedTeamB. The lower number decides which winner becomes
     * team A in advanceBracket.
     */
    private static byte[] seedRankA;
    private static byte[] seedRankB;
    /**
     * Games won so far by seedTeamA and seedTeamB in each series. A series ends when either count
     * reaches (winsNeeded >> 1) + 1.
     */
    private static byte[] winsA;
    private static byte[] winsB;
    /**
     * Series length per series, copied from roundLengths. With 7, the winner needs 4 wins.
     */
    private static byte[] winsNeeded;
    /**
     * Games played in each series. It is also the next free column of gameScoresA and gameScoresB.
     */
    private static byte[] gamesPlayed;

    /**
     * Set once a series has a winner. playSeriesRound skips finished series, and only when every
     * open series of the round ends up set does roundPending stay true.
     */
    private static boolean[] seriesDone;
    /**
     * Set when the playoff screen (34) builds or resumes a bracket, and cleared when the main menu
     * (3) is built. After a match, and on several Back paths, it sends the player to the bracket
     * instead of the menu.
     */
    public static boolean gameInProgress = false;
    /**
     * Becomes true in playSeriesRound when the other side wins the user's series. From then on
     * every remaining game is simulated.
     */
    private static boolean userEliminated = false;
    /**
     * Playoff flag. It is set when a playoff starts, when command 1200 chooses a playoff and when
     * screen 25 finds a save, and it is cleared at the main menu and on elimination. While set,
     * command 1076 resumes the bracket, command 1192 deletes the playoff stores and loadSavedTeams
     * reads posave.dat. It is also stored in playoffs.dat.
     */
    public static boolean hasSave = false;
    /**
     * After a pass of playSeriesRound this is true only when every series of the current round has
     * been decided. That is the signal to call advanceBracket.
     */
    private static boolean roundPending;

    /**
     * Team id (0 to 29) that the user controls in the playoff, taken from Basketball.teamIdB when
     * the bracket is first built.
     */
    private static byte userTeam;
    /**
     * Team id of the playoff winner, or -1 until the final series is decided.
     */
    private static byte champion;
    /**
     * Series index (0 to 14) of the user's team in the latest round it reached. advanceBracket
     * moves it forward; after elimination no new series contains the user's team, so it keeps its
     * last value.
     */
    private static byte userSlot;
    /**
     * Current round from 0 to 3, or 4 once the final has a winner. It indexes roundStarts and
     * roundTeams.
     */
    private static byte roundIndex;
    /**
     * Number of series in the current round: 8, then 4, 2 and 1, halved by advanceBracket.
     */
    private static byte slotCount;

    /**
     * Teams per round in draw order, at [round][2 * slot] and [round][2 * slot + 1], used only to
     * place logos in drawBracket. It is not saved, so loadPlayoffs rebuilds it from slotTeamA and
     * slotTeamB.
     */
    private static byte[][] roundTeams;
    /**
     * The 16 first-round team ids in draw order. The first eight fill the left half of the bracket
     * and the last eight the right half.
     */
    private static byte[] bracketSeeds;

    /**
     * Scroll offset that brings the user's team into view when the bracket opens. x is 0 or 344
     * for the two halves, and y is one of 0, 80, 176 or 266.
     */
    private static int bracketOffsetX;
    private static int bracketOffsetY;

    /**
     * Bracket logo images indexed by team id. loadBracketLogos fills only the seeded teams and
     * leaves every other entry null.
     */
    private static Image[] logos = new Image[30];

    /**
     * Fixed first-round draw of 16 team ids. A user team that is not listed here replaces one
     * entry in initBracket.
     */
    private static final byte[] seedTable = { 13, 22, 9, 5, 24, 26, 6, 25, 17, 14, 3, 29, 10, 1, 21, 7 };
    /**
     * Seed ranks for the four pairings of a half: pair p uses rankTable[2p] and rankTable[2p + 1].
     * Both halves reuse the same four pairs, so each half holds ranks 1 to 8 once.
     */
    private static final byte[] rankTable = { 1, 8, 4, 5, 3, 6, 2, 7 };
    /**
     * Series length for each round, indexed by roundIndex 0 to 3.
     */
    private static final byte[] roundLengths = { 7, 7, 7, 7 };
    /**
     * First series index of each round. The fifth entry, 15, is one past the final.
     */
    private static final byte[] roundStarts = { 0, 8, 12, 14, 15 };

    // Per-team strength pair used by the series simulation; entry 30 is the baseline
    private static final int[][] teamStrengths = { { 1895, 2088 }, { 2094, 2066 }, { 1922, 2061 }, { 1934, 1944 }, { 2005, 1957 }, { 2126, 2037 }, { 1999, 1991 }, { 1953, 1821 }, { 1967, 2055 }, { 1957, 1883 }, { 1913, 1917 }, { 1960, 1966 }, { 2034, 2059 }, { 1943, 1878 }, { 2098, 1952 }, { 2010, 2053 }, { 1989, 1983 }, { 1843, 1920 }, { 1810, 1954 }, { 1995, 2048 }, { 2074, 2100 }, { 2036, 2063 }, { 2288, 2119 }, { 1913, 1991 }, { 2115, 2086 }, { 2044, 1793 }, { 2081, 2001 }, { 2067, 2089 }, { 1941, 2021 }, { 2085, 2079 }, { 2070, 2070 }
    };

    /**
     * Indexed by Basketball.langIndex 0 to 4, as are the next three arrays.
     */
    public static final String[] eraseProfileLabels = { "ERASE PROFILE", "Effacer Profil", "Profil loschen", "Elimina profilo", "Borrar perfil" };
    /**
     * Words printed under the control sprites by drawControlHints, together with holdVerbs.
     */
    public static final String[] tapVerbs = { "Tap", "Cogner", "Hahn", "Batti", "Palmear" };
    public static final String[] holdVerbs = { "Hold", "Tenir", "Halten", "Tenere", "Agarrar" };
    /**
     * drawVsScreen prints this instead of the /vs.png image whenever langIndex is not 0.
     */
    public static final String[] teamArticles = { "AT", "A", "AN", "A", "EN" };
    /**
     * Logo resource for each team id from 0 to 29. Both the bracket cache and the two-slot menu
     * cache in drawTeamLogo load from it.
     */
    private static final String[] teamLogoPaths = { "/hawkslogo.png", "/celticslogo.png", "/bobcatslogo.png", "/bullslogo.png", "/cavslogo.png", "/mavslogo.png", "/nuggetslogo.png", "/pistonslogo.png", "/warriors.png", "/rockets.png", "/pacers.png", "/clippers.png", "/lakers.png", "/grizzlogo.png", "/heatlogo.png", "/buckslogo.png", "/twolveslogo.png", "/netslogo.png", "/hornetslogo.png", "/knickslogo.png", "/magiclogo.png", "/76erslogo.png", "/sunslogo.png", "/blazerslogo.png", "/kingslogo.png", "/spurslogo.png", "/sonicslogo.png", "/raptorslogo.png", "/jazzlogo.png", "/wizardslogo.png"
    };
    // Source rectangles of the scroll arrows inside the interface image
    private static final int[][] arrowSprites = { { 88, 62, 7, 12 }, { 76, 62, 11, 8 }, { 95, 62, 7, 12 }, { 76, 70, 11, 8 } };

    /**
     * The running MIDlet. Screen 37 uses it to read the ShopURL application property and pass it
     * to platformRequest.
     */
    public static Basketball midlet;
    /**
     * Both flags are cleared whenever screen 35 is left, through command 1206 or Back.
     */
    private static boolean confirmA = false;
    private static boolean confirmB = false;
    /**
     * Set on screen 25 when either posave.dat or playoffs.dat can be opened.
     */
    private static boolean saveFound = false;
    private static boolean playoffChosen = false;
    /**
     * True while the play-or-simulate question is shown over the bracket. Key 8 answers it and
     * Back closes it.
     */
    private static boolean popupOpen = false;
    /**
     * Answer chosen in that question: true for the left choice, with the cursor at x 52, and false
     * for the right one at x 124. Keys 2 and 5 toggle it.
     */
    private static boolean yesSelected;
    /**
     * True after the main menu (3) is built and false after the side-select screen (11). Command
     * 1052 goes to screen 29 only when this is false and Basketball.ready is set.
     */
    public static boolean isMainMenu = true;
    /**
     * Id of the most recently built screen. Because it is static, handleEvent and paintContent of
     * any instance act on this value.
     */
    private static int screenId;
    /**
     * Held bracket scroll key: 1 and 2 move the view up and down, 3 and 4 left and right, and 0
     * stops. drawBracket applies 25 pixels per paint while a key is held, and key release sets it
     * back to 0.
     */
    private static int scrollDirection;
    /**
     * Current bracket scroll position. drawBracket clamps it to 0..344 across and 0..236 down.
     */
    private static int bracketX;
    /**
     * Scroll position inside the result panel. Only the vertical value changes, clamped against
     * scoreScrollMax.
     */
    private static int scoreScrollX;
    private static int bracketY;
    private static int scoreScrollY;
    /**
     * Content height of the result panel from its last paint, never below 132.
     */
    private static int scoreScrollMax;
    /**
     * Ticker stage on the end-of-period overlays: 0 shows scorers, 1 defenders and any other value
     * team fouls, after which it restarts.
     */
    private static int textPhase;
    /**
     * Left edge of the ticker text. It starts at 176, the screen width, and scrollTicker moves it
     * 5 pixels left per timer tick.
     */
    private static int tickerX;
    /**
     * Text scrolled by drawTicker. It also holds the summary set on the results screen (9).
     */
    private static String tickerText;

    /**
     * White bitmap font created by the constructor and used for everything paintContent writes.
     */
    public BitmapFont textRenderer;

    static
    {
        int[][] rowColors = { { 6579044, 6579044, 6579044 }, { 6579044, 12350736, 6579044 }, { 6579044, 6579044, 6579044 },
            { 2697513, 13418774, 12135953 } };
        int[][][] iconRects = { { { 14, 85, 9 }, { 23, 85, 11 }, { 34, 85, 9 } }, { { 43, 85, 9 }, { 0, 76, 7 }, { 52, 85, 9 } },
            { { 32, 76, 9 }, { 41, 76, 11 }, { 52, 76, 9 } }, { { 7, 76, 9 }, { 16, 76, 7 }, { 23, 76, 9 } } };
        byte[][] tabRects = { { 0, 0, 80, 16 }, { 0, 16, 80, 16 }, { 0, 32, 80, 16 }, { 80, 0, 50, 16 }, { 80, 16, 50, 16 },
            { 80, 32, 50, 16 } };
    }

    /**
     * Prepares the playoff for the user's team. It sizes the progress bar to 43 steps, allocates
     * fresh bracket arrays and resets the round state. It then either restores playoffs.dat
     * through loadPlayoffs or builds a new first round from seedTable. On the new path the steps
     * add up as 3 single steps, 16 seeds, 8 series and 16 logo loads for 16 distinct seeds. The
     * restore path jumps to step 27 before the 16 logo loads.
     */
    private void initBracket()
    {
        try
        {
            Basketball.canvas.total = 43;
            Basketball.canvas.progress = 0;
            // New arrays on every call discard any bracket from an earlier playoff. They must
            // exist before loadPlayoffs writes into them.
            bracketSeeds = new byte[16];
            GameScreen.gameScoresA = new int[15][7];
            GameScreen.gameScoresB = new int[15][7];
            GameScreen.slotTeamA = new byte[15];
            GameScreen.slotTeamB = new byte[15];
            GameScreen.seedTeamA = new byte[15];
            GameScreen.seedTeamB = new byte[15];
            GameScreen.winnerIds = new byte[15];
            GameScreen.winnerRanks = new byte[15];
            GameScreen.seedRankA = new byte[15];
            GameScreen.seedRankB = new byte[15];
            GameScreen.winsA = new byte[15];
            GameScreen.winsB = new byte[15];
            GameScreen.winsNeeded = new byte[15];
            GameScreen.gamesPlayed = new byte[15];
            GameScreen.seriesDone = new boolean[15];
            GameScreen.roundTeams = new byte[5][16];
            Basketball.canvas.advance();
            GameScreen.userEliminated = false;
            GameScreen.userSlot = 0;
            GameScreen.roundPending = false;
            GameScreen.roundIndex = 0;
            // The first round has eight series; advanceBracket halves this count.
            GameScreen.slotCount = 8;
            GameScreen.champion = -1;
            Basketball.canvas.advance();
            // A saved bracket replaces everything reset above, including userTeam, so the seeding
            // below is skipped.
            if (GameScreen.loadPlayoffs())
            {
                Basketball.canvas.progress = 27;
                GameScreen.loadBracketLogos();
                Basketball.canvas.progress = 0;
                return;
            }
            Basketball.canvas.advance();
            boolean found = false;
            bracketOffsetX = 0;
            bracketOffsetY = 0;

            // Copies the fixed draw and, when the user's team is in it, picks the opening view.
            // Draw positions 8 to 15 set x to 344, and the position modulo 8 selects y in pairs.
            // For example, position 13 gives x 344 and column 5, so y is 176.
            for (int i = 0; i < 16; i++)
            {
                if (GameScreen.userTeam == GameScreen.seedTable[i])
                {
                    if (i >= 8)
                    {
                        bracketOffsetX = 344;
                    }

                    int column = i % 8;
                    if (column <= 1)
                    {
                        bracketOffsetY = 0;
                    }
                    else if (column <= 3)
                    {
                        bracketOffsetY = 80;
                    }
                    else if (column <= 5)
                    {
                        bracketOffsetY = 176;
                    }
                    else if (column <= 7)
                    {
                        bracketOffsetY = 266;
                    }

                    found = true;
                }

                bracketSeeds[i] = GameScreen.seedTable[i];
                Basketball.canvas.advance();
            }

            // A team outside the fixed seeding takes the top seed of one conference
            if (!found)
            {
                // The first byte of the side-1 team record read by loadTeamStats chooses the half.
                // Above 3, the user's team takes draw position 0 in the left half; otherwise it
                // takes position 8 and the view moves to the right half. The team seeded there
                // before drops out of the bracket.
                if (Basketball.teamScores[1] > 3)
                {
                    bracketSeeds[0] = GameScreen.userTeam;
                }
                else
                {
                    bracketOffsetX = 344;
                    bracketSeeds[8] = GameScreen.userTeam;
                }
            }

            // Builds the eight first-round series from consecutive draw positions: slot s pairs
            // positions 2s and 2s + 1.
            for (int slot = 0; slot < GameScreen.slotCount; slot++)
            {
                Basketball.canvas.advance();
                // Slots 4 to 7 in the right half reuse the rank pairs of slots 0 to 3. For
                // example, slot 5 maps to pair 1 and gets ranks 4 and 5.
                int pair = slot > 3 ? slot - 4 : slot;
                GameScreen.seriesDone[slot] = false;
                GameScreen.winsNeeded[slot] = GameScreen.roundLengths[0];
                GameScreen.gamesPlayed[slot] = 0;
                GameScreen.seedRankA[slot] = GameScreen.rankTable[pair * 2];
                GameScreen.seedRankB[slot] = GameScreen.rankTable[pair * 2 + 1];
                // seedTeamB takes the even draw position and seedTeamA the odd one, the reverse of
                // slotTeamA and slotTeamB. drawBracket compares seedTeamA with slotTeamA in later
                // rounds to decide which wins to print first.
                GameScreen.seedTeamB[slot] = bracketSeeds[slot * 2];
                GameScreen.seedTeamA[slot] = bracketSeeds[slot * 2 + 1];
                // slotTeamA, slotTeamB and roundTeams[0] all keep plain draw order, and
                // drawBracket uses that order to place logos.
                GameScreen.roundTeams[GameScreen.roundIndex][slot << 1] = GameScreen.slotTeamA[slot] = bracketSeeds[slot << 1];
                GameScreen.roundTeams[GameScreen.roundIndex][(slot << 1) + 1] = GameScreen.slotTeamB[slot] = bracketSeeds[(slot << 1) + 1];
                // Records the series that holds the user's team. In the first round the slot
                // number is also the series index.
                if (bracketSeeds[slot * 2] == GameScreen.userTeam || bracketSeeds[slot * 2 + 1] == GameScreen.userTeam)
                {
                    GameScreen.userSlot = (byte) slot;
                }
            }
            GameScreen.loadBracketLogos();
            Basketball.canvas.progress = 0;
        }
        catch (Exception e)
        {
            System.err.println("" + e);
        }
        // Runs after the normal path and the exception path alike, so the progress bar is reset on
        // both.
        Basketball.canvas.progress = 0;
    }

    /**
     * Fills the bracket logo cache for the teams in bracketSeeds. Each of the 30 slots is cleared
     * and the garbage collector called before anything is loaded, so the previous image can be
     * released first. A team's logo is loaded, and the progress bar advanced, once per draw
     * position it holds, so 16 distinct seeds give the 16 steps that initBracket reserves.
     */
    private static void loadBracketLogos()
    {
        for (int i = 0; i < 30; i++)
        {
            logos[i] = null;
            System.gc();
            for (int j = 0; j < 16; j++)
            {
                if (bracketSeeds[j] == i)
                {
                    logos[i] = Basketball.loadImage(teamLogoPaths[i]);
                    Basketball.canvas.advance();
                }
            }
        }
    }

    /**
     * Drops every bracket logo. Routes back to screen 34 call loadBracketLogos before the bracket
     * is drawn again.
     */
    private static void clearLogos()
    {
        for (int i = 0; i < 30; i++)
        {
            logos[i] = null;
        }
    }

    // Plays one game of every open series; repeats while the user's result still has to be shown
    private void playSeriesRound()
    {
        // passMode 1 asks for a single pass, one game in every open series. Once the user is
        // knocked out it becomes 2, and the loop keeps simulating whole rounds and advancing the
        // bracket until the final is decided.
        int passMode = 1;
        nextRound: while (true)
        {
            int pass = passMode;
            while (pass > 0)
            {
                // The round is assumed complete until an open series is found still undecided
                // after its game.
                roundPending = true;
                for (int i = 0; i < slotCount; i++)
                {
                    byte base = roundStarts[roundIndex];
                    // Finished series are skipped, so each pass adds exactly one game to each
                    // series still open.
                    if (!seriesDone[base + i])
                    {
                        // && binds tighter than ||. So this simulates when the user is not in this
                        // series, or when no user result is waiting (resultScoreB and resultScoreA
                        // both 0).
                        if (userTeam != seedTeamA[base + i] && userTeam != seedTeamB[base + i] || Basketball.resultScoreB == 0 && Basketball.resultScoreA == 0)
                        {
                            boolean aWon = simulateGame(seedTeamA[base + i], seedTeamB[base + i], i);
                            (aWon ? winsA : winsB)[base + i]++;
                        }
                        else
                        {
                            // Applies the user's match result: resultScoreB is team B's score and
                            // resultScoreA is team A's. A level score counts as a win for A.
                            boolean bHigher = Basketball.resultScoreB > Basketball.resultScoreA;
                            (bHigher ? winsB : winsA)[base + i]++;
                            gameScoresB[base + i][gamesPlayed[base + i]] = Basketball.resultScoreB;
                            gameScoresA[base + i][gamesPlayed[base + i]] = Basketball.resultScoreA;
                            Basketball.resultScoreA = 0;
                            Basketball.resultScoreB = 0;
                        }
                        // Counted after the scores are stored, so gamesPlayed is both the number
                        // of games and one past the last stored score.
                        gamesPlayed[base + i]++;

                        // Wins needed to take the series: with winsNeeded 7, 7 >> 1 is 3, and
                        // adding 1 gives 4.
                        int needed = (winsNeeded[base + i] >> 1) + 1;
                        if (winsA[base + i] >= needed || winsB[base + i] >= needed)
                        {
                            // aWins is 1 when seedTeamA reached the target. The user is out when
                            // the winning side is not the user's team.
                            int aWins = winsA[base + i] >= needed ? 1 : 0;
                            if (!userEliminated && base + i == userSlot)
                            {
                                if ((aWins != 0 && userTeam != seedTeamA[base + i]) || (aWins == 0 && userTeam != seedTeamB[base + i]))
                                {
                                    userEliminated = true;
                                }
                                // pass 2 keeps the loop running, so the remaining series of this
                                // round are played on without the user until all are decided. The
                                // user then sees a complete round.
                                pass = 2;
                            }
                            winnerIds[base + i] = (winsA[base + i] >= needed ? seedTeamA : seedTeamB)[base + i];
                            winnerRanks[base + i] = (winsA[base + i] >= needed ? seedRankA : seedRankB)[base + i];
                            seriesDone[base + i] = true;
                            // In the final, roundIndex becomes 4 and the winner becomes champion,
                            // which stops any further round.
                            if (slotCount == 1)
                            {
                                roundIndex++;
                                champion = winnerIds[base + i];
                            }
                        }
                        else if (roundPending)
                        {
                            roundPending = false;
                        }
                    }
                }
                // A pass repeats only while pass is 2 and the round is unfinished. A finished
                // round or a plain single pass ends the inner loop.
                if (pass != 2 || roundPending)
                {
                    pass = 0;
                }
                // The bracket is advanced here only for an eliminated user. Otherwise the round
                // change waits until the user dismisses the result panel on screen 34.
                if (roundPending && slotCount > 1 && userEliminated)
                {
                    advanceBracket();
                    if (userEliminated)
                    {
                        passMode = 2;
                        continue nextRound;
                    }
                }
            }
            return;
        }
    }

    /**
     * Starts the next round once every series of the current one is decided. It moves roundIndex
     * on, halves slotCount and builds series base + i from the winners of series prevBase + 2i and
     * prevBase + 2i + 1. For example, after the first round, series 8 takes the winners of 0 and
     * 1, and series 11 those of 6 and 7. Both callers check that slotCount is above 1, so
     * roundIndex stays within 1 to 3 here.
     */
    private static void advanceBracket()
    {
        try
        {
            roundIndex++;
            slotCount >>= 1;
            byte prevBase = roundStarts[(roundIndex - 1)];
            byte base = roundStarts[roundIndex];

            for (int i = 0; i < slotCount; i++)
            {
                // The better-ranked winner of each pair becomes team A of the next series
                int leftFirst = winnerRanks[prevBase + (i << 1)] < winnerRanks[(prevBase + (i << 1) + 1)] ? 1 : 0;
                // Equal ranks leave leftFirst at 0, so team A becomes the winner of the odd
                // series. This can only happen in the final, where both half winners can hold rank
                // 1.
                int srcBase;
                int srcOffset;
                if (leftFirst != 0)
                {
                    srcBase = prevBase;
                    srcOffset = i << 1;
                }
                else
                {
                    // prevBase + 2i plus offset 1 addresses the odd series of the pair. The same
                    // split into base and offset is repeated for team B and for both ranks.
                    srcBase = prevBase + (i << 1);
                    srcOffset = 1;
                }
                seedTeamA[base + i] = winnerIds[srcBase + srcOffset];
                int srcBase2;
                int srcOffset2;
                if (leftFirst == 0)
                {
                    srcBase2 = prevBase;
                    srcOffset2 = i << 1;
                }
                else
                {
                    srcBase2 = prevBase + (i << 1);
                    srcOffset2 = 1;
                }
                seedTeamB[base + i] = winnerIds[srcBase2 + srcOffset2];
                int rankBase;
                int rankOffset;
                if (leftFirst != 0)
                {
                    rankBase = prevBase;
                    rankOffset = i << 1;
                }
                else
                {
                    rankBase = prevBase + (i << 1);
                    rankOffset = 1;
                }
                seedRankA[base + i] = winnerRanks[rankBase + rankOffset];
                int rankBase2;
                int rankOffset2;
                if (leftFirst == 0)
                {
                    rankBase2 = prevBase;
                    rankOffset2 = i << 1;
                }
                else
                {
                    rankBase2 = prevBase + (i << 1);
                    rankOffset2 = 1;
                }
                seedRankB[base + i] = winnerRanks[rankBase2 + rankOffset2];
                // slotTeamA, slotTeamB and roundTeams keep draw order regardless of rank, so logo
                // positions in drawBracket never swap.
                byte winnerA = winnerIds[prevBase + (i << 1)];
                slotTeamA[base + i] = winnerA;
                roundTeams[roundIndex][i << 1] = winnerA;
                byte winnerB = winnerIds[(prevBase + (i << 1) + 1)];
                slotTeamB[base + i] = winnerB;
                roundTeams[roundIndex][(i << 1) + 1] = winnerB;
                seriesDone[base + i] = false;
                // The new series gets its length from roundLengths, no games and no result. winsA
                // and winsB are not touched: entries of later rounds keep the zero they were
                // allocated with until games are played.
                winsNeeded[base + i] = roundLengths[roundIndex];
                gamesPlayed[base + i] = 0;
                // The user's series index follows the user into the new round. An eliminated user
                // matches no series, so userSlot keeps its old value.
                if (seedTeamA[base + i] == userTeam || seedTeamB[base + i] == userTeam)
                {
                    userSlot = (byte) (base + i);
                }
            }
        }
        catch (Exception e)
        {
            System.err.println("Advance Round Exception: " + e);
        }
    }

    // The playoff record is 442 bytes: state header, four rounds of series, then the 16 seeds
    public static void savePlayoffs()
    {
        try
        {
            // Opens the existing store first and creates it only if that fails. If neither works,
            // nothing is saved.
            if (!RecordStoreBuffer.open("playoffs.dat", false))
            {
                if (!RecordStoreBuffer.open("playoffs.dat", true))
                {
                    return;
                }
            }
            // The 442 bytes add up as follows. The header has 21 bytes: four booleans, an int,
            // five bytes and two more ints. Each series takes 27 bytes (12 fields, 14 score bytes
            // and a flag), 405 for all 15 series. The 16 seeds add 16: 21 + 405 + 16 = 442.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(442);
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeBoolean(Basketball.gameOver);
            out.writeInt(Basketball.elapsedTime);
            out.writeBoolean(userEliminated);
            out.writeBoolean(hasSave);
            out.writeBoolean(roundPending);
            out.writeByte(userTeam);
            out.writeByte(champion);
            out.writeByte(userSlot);
            out.writeByte(roundIndex);
            out.writeByte(slotCount);
            out.writeInt(bracketOffsetX);
            out.writeInt(bracketOffsetY);
            // Rounds hold 8, 4, 2 and 1 series, written in series order 0 to 14. loadPlayoffs
            // reads them in the same order.
            int teamsPerRound = 8;
            for (int round = 0; round < 4; round++)
            {
                byte base = roundStarts[round];
                for (int team = 0; team < teamsPerRound; team++)
                {
                    out.writeByte(slotTeamA[(base + team)]);
                    out.writeByte(slotTeamB[(base + team)]);
                    out.writeByte(seedTeamA[(base + team)]);
                    out.writeByte(seedTeamB[(base + team)]);
                    out.writeByte(winnerIds[(base + team)]);
                    out.writeByte(winnerRanks[(base + team)]);
                    out.writeByte(seedRankA[(base + team)]);
                    out.writeByte(seedRankB[(base + team)]);
                    out.writeByte(winsA[(base + team)]);
                    out.writeByte(winsB[(base + team)]);
                    out.writeByte(winsNeeded[(base + team)]);
                    out.writeByte(gamesPlayed[(base + team)]);
                    for (int k = 0; k < 7; k++)
                    {
                        // Scores are stored as single bytes and read back signed by loadPlayoffs,
                        // so only 0 to 127 survive the round trip.
                        out.writeByte(gameScoresA[(base + team)][k]);
                        out.writeByte(gameScoresB[(base + team)][k]);
                    }
                    out.writeBoolean(seriesDone[(base + team)]);
                }

                teamsPerRound >>= 1;
            }

            for (int i = 0; i < 16; i++)
            {
                out.writeByte(bracketSeeds[i]);
            }

            // The buffer is written as one 442-byte block before the stream and the store are
            // closed.
            RecordStoreBuffer.write(buffer.toByteArray(), 442);
            out.close();
            RecordStoreBuffer.close();
        }
        catch (Exception e)
        {
            System.err.println("Saving Playoffs Exception: " + e);
            // A failed save still closes the store, so it is not left open.
            RecordStoreBuffer.close();
        }
    }

    /**
     * Removes both playoff stores, playoffs.dat and posave.dat, and clears Basketball.gameOver.
     * Each store is opened only to test that it exists, then closed again before
     * deleteRecordStore, which refuses a store that is still open. Any failure is ignored, and the
     * steps after it are skipped.
     */
    private static void deleteSaves()
    {
        try
        {
            if (RecordStoreBuffer.open("playoffs.dat", false))
            {
                RecordStoreBuffer.close();
                RecordStore.deleteRecordStore("playoffs.dat");
            }
            if (RecordStoreBuffer.open("posave.dat", false))
            {
                RecordStoreBuffer.close();
                RecordStore.deleteRecordStore("posave.dat");
            }
            Basketball.gameOver = false;
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Restores the bracket written by savePlayoffs into the arrays that initBracket allocated, in
     * the same order and sizes. It returns false only when playoffs.dat cannot be opened. Once the
     * store is open, a read error is printed and true is still returned, and the fields read
     * before the error keep their new values.
     */
    private static boolean loadPlayoffs()
    {
        try
        {
            if (!RecordStoreBuffer.open("playoffs.dat", false))
            {
                return false;
            }
            byte[] data = new byte[442];
            RecordStoreBuffer.read(data, 442);
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(buffer);
            Basketball.gameOver = in.readBoolean();
            Basketball.elapsedTime = in.readInt();
            userEliminated = in.readBoolean();
            hasSave = in.readBoolean();
            roundPending = in.readBoolean();
            userTeam = in.readByte();
            champion = in.readByte();
            userSlot = in.readByte();
            roundIndex = in.readByte();
            slotCount = in.readByte();
            bracketOffsetX = in.readInt();
            bracketOffsetY = in.readInt();
            int teamsPerRound = 8;

            for (int round = 0; round < 4; round++)
            {
                byte base = roundStarts[round];
                for (int team = 0; team < teamsPerRound; team++)
                {
                    slotTeamA[(base + team)] = in.readByte();
                    slotTeamB[(base + team)] = in.readByte();
                    seedTeamA[(base + team)] = in.readByte();
                    seedTeamB[(base + team)] = in.readByte();
                    winnerIds[(base + team)] = in.readByte();
                    winnerRanks[(base + team)] = in.readByte();
                    seedRankA[(base + team)] = in.readByte();
                    seedRankB[(base + team)] = in.readByte();
                    winsA[(base + team)] = in.readByte();
                    winsB[(base + team)] = in.readByte();
                    winsNeeded[(base + team)] = in.readByte();
                    gamesPlayed[(base + team)] = in.readByte();
                    for (int k = 0; k < 7; k++)
                    {
                        gameScoresA[(base + team)][k] = in.readByte();
                        gameScoresB[(base + team)][k] = in.readByte();
                    }
                    seriesDone[(base + team)] = in.readBoolean();
                    // roundTeams is not stored, so it is rebuilt here from the draw-order teams of
                    // each round.
                    roundTeams[round][(team << 1)] = slotTeamA[(base + team)];
                    roundTeams[round][(team << 1) + 1] = slotTeamB[(base + team)];
                }

                teamsPerRound >>= 1;
            }

            for (int i = 0; i < 16; i++)
            {
                bracketSeeds[i] = in.readByte();
            }
            in.close();
            RecordStoreBuffer.close();
        }
        catch (Exception e)
        {
            System.err.println("Load Playoffs Exception: " + e);
        }
        // After a successful open, the store is closed on both the normal and the error path.
        RecordStoreBuffer.close();
        return true;
    }

    // Simulates a computer game of the given series and records its score; true when team A wins
    private static boolean simulateGame(int teamA, int teamB, int slot)
    {
        int sumA = 0;
        int sumB = 0;

        // Each side's range combines one strength value from each team minus the first baseline
        // value. For teams 0 and 1, rangeA is 2094 + 2088 - 2070 = 2112 and rangeB is 1895 + 2066
        // - 2070 = 1891.
        int rangeA = teamStrengths[teamB][0] + teamStrengths[teamA][1] - teamStrengths[30][0];
        int rangeB = teamStrengths[teamA][0] + teamStrengths[teamB][1] - teamStrengths[30][0];

        // Forty-eight draws per side are each divided by 100 and summed, and the sum is then
        // divided by 10. If every draw for side A came out at 2112 minus 31, each would add 2081 /
        // 100 = 20, giving sumA 960 and scoreA 96.
        for (int i = 0; i < 48; i++)
        {
            int randA = Basketball.randomInt() % (rangeA * 2);
            int deltaA = randA - (Basketball.randomInt() % 63);
            int randB = Basketball.randomInt() % (rangeB * 2);
            int deltaB = randB + (Basketball.randomInt() % 63);
            sumA += deltaA / 100;
            sumB += deltaB / 100;
        }

        int scoreA = sumA / 10;
        int scoreB = sumB / 10;

        // A level score gets randomInt() % 7 + 1 added to one side, which is chosen by another
        // draw.
        if (scoreA == scoreB)
        {
            if (Basketball.randomInt() % 2 == 0)
            {
                scoreB += Basketball.randomInt() % 7 + 1;
            }
            else
            {
                scoreA += Basketball.randomInt() % 7 + 1;
            }
        }

        // gameScoresA receives scoreB, and the result is true when scoreB is higher. scoreB is
        // therefore the score credited to team A, both in winsA and in the result panel.
        byte base = roundStarts[roundIndex];
        gameScoresA[(base + slot)][gamesPlayed[(base + slot)]] = scoreB;
        gameScoresB[(base + slot)][gamesPlayed[(base + slot)]] = scoreA;

        if (scoreB > scoreA)
        {
            return true;
        }
        return false;
    }

    /**
     * Builds and enters the screen for one id. It loads the layout, sets static screen state,
     * fills text from the string table, runs the per-screen setup switch, creates the font and
     * registers the screen in Widget.rootWidgets before entering it.
     */
    public GameScreen(int id)
    {
        // id must be 0 to 51; it indexes screenNames here and screenSoftkeyLayouts below.
        super(null, "/Basketball.rsg", screenNames[id], false);
        // Remembers whether the last menu built was the main menu or the side-select screen, for
        // command 1052.
        switch (id)
        {
            case 3:
                GameScreen.isMainMenu = true;
                break;
            case 11:
                GameScreen.isMainMenu = false;
                break;
            default:
                break;
        }

        // The static id is set before any other setup, because scheduleRedraw, the setup switch
        // and paintContent all read screenId rather than the argument. Basketball.frameCounter
        // receives this screen's softkey layout index.
        GameScreen.screenId = id;
        if (Basketball.frameCounter != GameScreen.screenSoftkeyLayouts[GameScreen.screenId])
        {
            Basketball.frameCounter = GameScreen.screenSoftkeyLayouts[GameScreen.screenId];
        }

        // Non-splash screens are queued with a 125 delay here. The splash screens get a 4000 delay
        // further down instead.
        scheduleRedraw();

        // Layout children with ids 1000 to 1320 take their text from the string table under their
        // own id, so the loaded layout shows the current language.
        Enumeration enumeration = children.elements();
        while (enumeration.hasMoreElements())
        {
            Widget child;
            if ((child = (Widget) enumeration.nextElement()).widgetId >= 1000 && child.widgetId <= 1320)
            {
                child.setText(Basketball.engine.getString(child.widgetId));
            }
        }

        // Only screens 0, 1 and 2 leave the switch with a plain break and so reach the splash
        // setup after it. Every other case jumps past it with break screenSetup.
        screenSetup:
        {
            switch (GameScreen.screenId)
            {
                case 0:
                case 2:
                    break;
                case 1:
                    loadMenuImages();
                    break;
                // Returning to the main menu after a finished playoff (round 4 with a champion)
                // deletes both playoff stores. The playoff flags are cleared and
                // Basketball.saveGame runs whether or not a playoff finished.
                case 3:
                    if (GameScreen.roundIndex == 4 && GameScreen.champion != -1)
                    {
                        GameScreen.deleteSaves();
                    }
                    GameScreen.hasSave = false;
                    GameScreen.gameInProgress = false;
                    this.backColor = 17036;
                    Basketball.saveGame();
                    break screenSetup;
                case 4:
                    this.backColor = 17036;
                    // While a match exists, widget 1011 gets flag bits 49152. These are the same
                    // bits the pause screen sets on its resume and save items once the match is
                    // over.
                    if (Basketball.currentGame != null)
                    {
                        Widget timeLimitItem = findChildById(1011);
                        timeLimitItem.flags |= 49152;
                    }
                    break screenSetup;
                case 6:
                    // Once the match is over, the summary line shows text 1022 instead, and the
                    // resume and save items get flag bits 49152.
                    if (Basketball.currentGame.gameOver)
                    {
                        Widget summary = findChildById(1016);
                        summary.setText(Basketball.engine.getString(1022));
                        Widget resumeItem = findChildById(1017);
                        resumeItem.flags |= 49152;
                        Widget saveItem = findChildById(1020);
                        saveItem.flags |= 49152;
                    }
                    this.backColor = 17036;
                    break screenSetup;
                case 9:
                    this.backColor = 17036;
                    // On the results screen, the match summary text is built from the best players
                    // of both sides.
                    buildPlayerComparison();
                    break screenSetup;
                case 10:
                case 12:
                    Basketball.paused = false;
                    this.backColor = 17036;
                    Basketball.started = true;
                    // Side 1 is loaded with team teamIdB and side 0 with team teamIdA. The
                    // titles are formed as city, then name.
                    loadTeamStats(Basketball.teamIdB, 1);
                    loadTeamStats(Basketball.teamIdA, 0);
                    Widget titleB = findChildById(233);
                    Basketball.aboutText = new StringBuffer().append(Basketball.teamCities[1]).append(" ").append(Basketball.teamNames[1]).toString();
                    titleB.setText(Basketball.aboutText);
                    Widget titleA = findChildById(234);
                    Basketball.hintText = new StringBuffer().append(Basketball.teamCities[0]).append(" ").append(Basketball.teamNames[0]).toString();
                    // When the layout has no widget 234, the side-1 rating labels are filled
                    // instead of the side-0 title.
                    if (titleA != null)
                    {
                        titleA.setText(Basketball.hintText);
                    }
                    else
                    {
                        updateTeamStats();
                    }
                    break screenSetup;
                case 11:
                    this.backColor = 17036;
                    Basketball.gameMode = 0;
                    break screenSetup;
                case 13:
                    this.backColor = 17036;
                    // Both stat screens open with the cursor in row 0 and column 0.
                    Basketball.statRow = 0;
                    Basketball.statColumn = 0;
                    updateRatingScreen();
                    break screenSetup;
                case 14:
                    Basketball.gameMode = 0;
                    this.backColor = 17036;
                    updateGameLabels();
                    break screenSetup;
                case 15:
                    this.backColor = 17036;
                    Basketball.statRow = 0;
                    Basketball.statColumn = 0;
                    updateDetailScreen();
                    break screenSetup;
                case 23:
                case 27:
                    this.backColor = 17036;
                    break screenSetup;
                case 25:
                    this.backColor = 17036;
                    GameScreen.saveFound = false;
                    // A save of either kind marks hasSave and makes item 1075 read text 1201. The
                    // store is closed whichever open succeeded.
                    if (RecordStoreBuffer.open("posave.dat", false) || RecordStoreBuffer.open("playoffs.dat", false))
                    {
                        GameScreen.saveFound = true;
                    }
                    RecordStoreBuffer.close();
                    if (GameScreen.saveFound)
                    {
                        GameScreen.hasSave = true;
                        Widget continueLabel = findChildById(1075);
                        continueLabel.setText(Basketball.engine.getString(1201));
                    }
                    break screenSetup;
                case 28:
                    Basketball.ready = false;
                    break screenSetup;
                case 29:
                    this.backColor = 17036;
                    popupOpen = false;
                    break screenSetup;
                case 34:
                    // Only the first visit builds the bracket, taking the user's team from
                    // teamIdB. Later visits keep the running bracket and only react to a match
                    // result.
                    if (!GameScreen.gameInProgress)
                    {
                        GameScreen.gameInProgress = true;
                        GameScreen.userTeam = (byte) Basketball.teamIdB;
                        initBracket();
                        popupOpen = false;
                        Basketball.pendingSave = false;
                        GameScreen.hasSave = true;
                        bracketX = bracketOffsetX;
                        bracketY = bracketOffsetY;
                    }
                    // With no result waiting and Basketball.inGame set, pendingSave makes
                    // drawBracket show the intro panel, text 1258 onwards, over the bracket.
                    if (Basketball.resultScoreB == 0 && Basketball.resultScoreA == 0)
                    {
                        if (Basketball.inGame)
                        {
                            Basketball.pendingSave = true;
                            scoreScrollX = 0;
                            scoreScrollY = 0;
                        }
                    }
                    else
                    {
                        // A result is waiting. The bracket is saved first, so playoffs.dat holds
                        // the state before this result; then logos are reloaded. playSeriesRound
                        // applies the user's score and plays a game in every other open series,
                        // more if the user's series has just ended. pendingSave then shows the
                        // result panel.
                        GameScreen.savePlayoffs();
                        GameScreen.loadBracketLogos();
                        Basketball.pendingSave = true;
                        playSeriesRound();
                        Basketball.gameOver = false;
                        popupOpen = false;
                        scoreScrollX = 0;
                        scoreScrollY = 0;
                        bracketX = bracketOffsetX;
                        bracketY = bracketOffsetY;
                    }
                    // Whenever a playoff is active and Basketball.gameLogic is set at this point,
                    // the view resets to the user's opening position.
                    if (Basketball.gameLogic != null && GameScreen.gameInProgress)
                    {
                        bracketX = bracketOffsetX;
                        bracketY = bracketOffsetY;
                    }
                    Basketball.canvas.progress = 0;
                    break screenSetup;
                case 35:
                    this.backColor = 17036;
                    break screenSetup;
                case 36:
                    this.backColor = 17036;
                    Widget label = findChildById(1203);
                    label.setText(eraseProfileLabels[Basketball.langIndex]);
                    Basketball.repaintCanvas();
                    break screenSetup;
                case 41:
                case 42:
                case 50:
                    // End-of-period overlays restart the ticker at its first stage and use
                    // backColor 16711935 instead of 17036.
                    GameScreen.textPhase = 0;
                    this.backColor = 16711935;
                    updateTicker();
                    break screenSetup;
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                    break screenSetup;
                case 48:
                case 49:
                    // Focuses the item for the current stat slot. Widget ids 242 to 254 match the
                    // commands 242 to 254 that handleEvent turns back into a slot index.
                    focusChildById(Basketball.currentGame.getStatSlot() + 242);
                    break screenSetup;
                case 51:
                    // The language screen opens with the current language's widget focused.
                    focusChildById(Basketball.getLanguageCode(Basketball.langIndex));
                    break screenSetup;
                default:
                    this.backColor = 17036;
                    break screenSetup;
            }
            // Splash screens advance by themselves after a delay
            this.backColor = 0;
            // The splash is queued with a 4000 delay. When its timer event arrives, handleTimer
            // moves to the next splash.
            GameCanvas.addPending(this, 4000);
            if (GameScreen.screenId == 2)
            {
                // The language is loaded during the last splash, before handleTimer chooses
                // between the main menu and the language screen.
                Basketball.loadLanguage();
            }
        }

        // White font (16777215), created per instance for everything paintContent writes.
        this.textRenderer = Widget.getFont(16777215, false);
        // The screen joins Widget.rootWidgets and is entered only after all the setup above.
        Widget.rootWidgets.addElement(this);
        enter();
        // When langConfirm is set, focus moves down langIndex times so the current language starts
        // selected.
        if (langConfirm)
        {
            for (int i = 0; i < Basketball.langIndex; i++)
            {
                moveFocus(0, 1);
            }
        }
    }

    /**
     * Queues a 125 delay for every screen except the three splash screens, which the constructor
     * queues with 4000 instead.
     */
    private void scheduleRedraw()
    {
        switch (GameScreen.screenId)
        {
            case 0:
            case 1:
            case 2:
                return;
            default:
                GameCanvas.addPending(this, 125);
                return;
        }
    }

    public static int getScreenId()
    {
        return GameScreen.screenId;
    }

    /**
     * Empties both menu logo slots so drawTeamLogo reloads them on the next paint. This is needed
     * after any team change, because drawTeamLogo only loads into an empty slot.
     */
    private static void releaseTeamLogos()
    {
        Basketball.logoImages[0] = null;
        Basketball.logoImages[1] = null;
        System.gc();
    }

    /**
     * Saves the chosen language and rebuilds the string engine only when it differs from the
     * stored one. A language chosen during first start (midletStart) continues to the main menu;
     * otherwise the options screen follows.
     */
    private static void applyLanguage()
    {
        if (Basketball.langIndex != Basketball.savedLangIndex)
        {
            Basketball.saveLanguage();
            Basketball.initEngine();
        }
        GameScreen next;
        if (Basketball.midletStart)
        {
            Basketball.midletStart = false;
            next = new GameScreen(3);
        }
        else
        {
            next = new GameScreen(4);
        }
        Basketball.gameLogic = next;
    }

    /**
     * Central input handler. Event types as used here: 265 carries a command id in code, 513 and
     * 514 a key code pressed and released, and 516 a timer tick. Type 517 becomes command 1087,
     * 264 frees the menu logos and 518 is handled per screen. A return of 1 marks the event
     * consumed; anything not consumed falls through to Widget.handleEvent.
     */
    public final int handleEvent(int eventType, int code, int data)
    {
        // On the exit question (33), key 8 quits at once, before the active check below.
        if (GameScreen.screenId == 33 && eventType == 513 && code == 8 && data == 0)
        {
            leave();
            Basketball.gameLogic = null;
            Basketball.canvas.stopGame();
            return 1;
        }
        if (eventType == 517)
        {
            eventType = 265;
            code = 1087;
        }
        // An inactive screen swallows commands, key presses, timer ticks and type 518 events.
        if (!active && (eventType == 518 || eventType == 265 || eventType == 513 || eventType == 516))
        {
            return 1;
        }
        // Key presses with these three data values are swallowed outright.
        if (eventType == 513 && data == 35)
        {
            return 1;
        }
        if (eventType == 513 && data == 49)
        {
            return 1;
        }
        if (eventType == 513 && data == 51)
        {
            return 1;
        }
        // The id at entry; splash screens 0 and 1 step to the next id from it.
        int prevScreen = GameScreen.screenId;
        switch (eventType)
        {
            case 264:
                releaseTeamLogos();
                break;
            case 265:
                switch (code)
                {
                    // Commands 242 to 254 pick slot code - 242, from 0 to 12, in the running
                    // match, then return to it by clearing gameLogic.
                    case 242:
                    case 243:
                    case 244:
                    case 245:
                    case 246:
                    case 247:
                    case 248:
                    case 249:
                    case 250:
                    case 251:
                    case 252:
                    case 253:
                    case 254:
                        Basketball.currentGame.setSlotIndex(code - 242);
                        leave();
                        Basketball.gameLogic = null;
                        return 1;
                    // Language commands 901 to 905 leave this screen and apply the choice.
                    case 901:
                    case 902:
                    case 903:
                    case 904:
                    case 905:
                        leave();
                        applyLanguage();
                        return 1;
                    // New game: when Basketball.vibrateOn is set and a match save exists, the
                    // load-or-new question (32) comes first; otherwise team selection (10). The
                    // store is closed only on the path where it was opened.
                    case 1002:
                        leave();
                        if (Basketball.vibrateOn && RecordStoreBuffer.open("savegame.dat", false))
                        {
                            Basketball.gameLogic = new GameScreen(32);
                            RecordStoreBuffer.close();
                            return 1;
                        }
                        Basketball.gameLogic = new GameScreen(10);
                        return 1;
                    // Quick game: random teams, then side selection (11). pickRandomTeams sets
                    // paused, which makes Back on screen 11 return to the main menu.
                    case 1003:
                        leave();
                        pickRandomTeams();
                        Basketball.gameLogic = new GameScreen(11);
                        return 1;
                    case 1004:
                        leave();
                        Basketball.gameLogic = new GameScreen(25);
                        return 1;
                    case 1005:
                        leave();
                        // playoffChosen decides where command 1046 leads. It is false here, giving
                        // plain team ratings; command 1200 sets it true, which starts a new
                        // playoff.
                        playoffChosen = false;
                        Basketball.gameLogic = new GameScreen(12);
                        return 1;
                    case 1006:
                        leave();
                        Basketball.gameLogic = new GameScreen(4);
                        return 1;
                    case 1007:
                        leave();
                        Basketball.gameLogic = new GameScreen(33);
                        return 1;
                    case 1009:
                        Basketball.musicEnabled = !Basketball.musicEnabled;
                        Basketball.setMusicEnabled(Basketball.musicEnabled);
                        return 1;
                    case 1010:
                        Basketball.hasSave = !Basketball.hasSave;
                        Basketball.saveGame();
                        Basketball.repaintCanvas();
                        return 1;
                    // The time limit toggles between 180000 and 300000. Any other value, such as
                    // 420000 or 720000 that setOptionLabel can show, resets to 180000.
                    case 1011:
                    {
                        int newLimit;
                        switch (Basketball.timeLimit)
                        {
                            case 180000:
                                newLimit = 300000;
                                break;
                            case 300000:
                                newLimit = 180000;
                                break;
                            default:
                                newLimit = 180000;
                                break;
                        }
                        Basketball.timeLimit = newLimit;
                        Basketball.saveGame();
                        Basketball.repaintCanvas();
                        return 1;
                    }
                    // soundOn records that this screen was opened from the main menu. Back reads
                    // it to return there instead of to the options.
                    case 1012:
                        if (GameScreen.screenId == 3)
                        {
                            Basketball.soundOn = true;
                        }
                        leave();
                        Basketball.gameLogic = new GameScreen(17);
                        return 1;
                    case 1013:
                        leave();
                        Basketball.gameLogic = new GameScreen(51);
                        return 1;
                    case 1014:
                        if (GameScreen.screenId == 3)
                        {
                            Basketball.soundOn = true;
                        }
                        leave();
                        Basketball.gameLogic = new GameScreen(38);
                        return 1;
                    // Resume: menu images and logos are freed before the match's court and images
                    // are restored and pause() is called.
                    case 1017:
                    {
                        leave();
                        Basketball.gameLogic = null;
                        GameScreen.releaseAllImages();
                        Basketball.currentGame.loadCourt();
                        Basketball.currentGame.attachImages();
                        Basketball.currentGame.pause();
                        return 1;
                    }
                    case 1018:
                        leave();
                        Basketball.gameLogic = new GameScreen(14);
                        return 1;
                    case 1020:
                        leave();
                        Basketball.gameLogic = new GameScreen(21);
                        return 1;
                    case 1021:
                        leave();
                        Basketball.gameLogic = new GameScreen(16);
                        return 1;
                    case 1031:
                        leave();
                        Basketball.gameLogic = new GameScreen(11);
                        return 1;
                    // Ignored while gameMode is 0.
                    case 1033:
                        if (Basketball.gameMode == 0)
                        {
                            return 1;
                        }
                        leave();
                        Basketball.selectedIndex = 0;
                        Basketball.ready = true;
                        Basketball.gameLogic = new GameScreen(17);
                        return 1;
                    // Ending a match leads to the main menu while a playoff runs, otherwise to the
                    // end-game screen (8).
                    case 1045:
                        leave();
                        Basketball.currentGame.release();
                        Basketball.gameLogic = (GameScreen.gameInProgress ? new GameScreen(3) : new GameScreen(8));
                        return 1;
                    // inGame is false for a plain game. For a playoff it is set, so screen 34
                    // shows its intro panel, and gameInProgress is cleared so screen 34 builds a
                    // fresh bracket.
                    case 1046:
                        leave();
                        if (!playoffChosen)
                        {
                            Basketball.gameLogic = new GameScreen(13);
                            Basketball.inGame = false;
                        }
                        else
                        {
                            GameScreen.gameInProgress = false;
                            Basketball.inGame = true;
                            Basketball.gameLogic = new GameScreen(34);
                        }
                        return 1;
                    // Goes to the starting-game screen (29) only when a match is ready and the
                    // last menu built was not the main menu; otherwise to screen 19.
                    case 1052:
                        leave();
                        Basketball.gameLogic = Basketball.ready && !isMainMenu ? new GameScreen(29) : new GameScreen(19);
                        return 1;
                    case 1058:
                        leave();
                        Basketball.gameLogic = new GameScreen(19);
                        return 1;
                    // Back, shared by three commands. The target depends on screenId, and the code
                    // leaves through one of three exits. A plain break out of the switch goes to
                    // the pause screen (6), break backToMain goes to the main menu (3), and break
                    // backToMenu chooses between the main menu and an options screen by soundOn.
                    case 1061:
                    case 1087:
                    case 1196:
                    {
                        backToMenu:
                        {
                            backToMain:
                            {
                                switch (GameScreen.screenId)
                                {
                                    case 0:
                                    case 1:
                                    case 2:
                                        Basketball.canvas.stopGame();
                                        return 1;
                                    case 3:
                                        leave();
                                        Basketball.gameLogic = new GameScreen(33);
                                        return 1;
                                    case 4:
                                        leave();
                                        Basketball.gameLogic = new GameScreen(3);
                                        return 1;
                                    case 5:
                                        leave();
                                        Basketball.gameLogic = new GameScreen(6);
                                        return 1;
                                    case 6:
                                    case 7:
                                        // A finished match goes on to results (9). Otherwise Back
                                        // returns to the match the same way command 1017 does.
                                        if (Basketball.currentGame.gameOver)
                                        {
                                            leave();
                                            Basketball.gameLogic = new GameScreen(9);
                                            return 1;
                                        }
                                        leave();
                                        Basketball.gameLogic = null;
                                        GameScreen.releaseAllImages();
                                        Basketball.currentGame.loadCourt();
                                        Basketball.currentGame.attachImages();
                                        Basketball.currentGame.pause();
                                        return 1;
                                    case 8:
                                        leave();
                                        if (GameScreen.gameInProgress)
                                        {
                                            GameScreen.loadBracketLogos();
                                            Basketball.gameLogic = new GameScreen(3);
                                            return 1;
                                        }
                                        Basketball.gameLogic = new GameScreen(3);
                                        return 1;
                                    case 9:
                                        leave();
                                        Basketball.gameLogic = new GameScreen(6);
                                        return 1;
                                    case 10:
                                        leave();
                                        // Team selection falls back to the load-or-new question
                                        // when vibrateOn is set and a match save exists, and to
                                        // the main menu otherwise.
                                        if (Basketball.vibrateOn)
                                        {
                                            if (RecordStoreBuffer.open("savegame.dat", false))
                                            {
                                                Basketball.gameLogic = new GameScreen(32);
                                                RecordStoreBuffer.close();
                                                return 1;
                                            }
                                        }
                                        Basketball.gameLogic = new GameScreen(3);
                                        return 1;
                                    case 11:
                                        leave();
                                        // paused, set by pickRandomTeams, sends a quick game back
                                        // to the main menu instead of team selection.
                                        Basketball.gameLogic = (Basketball.paused ? new GameScreen(3) : new GameScreen(10));
                                        return 1;
                                    case 12:
                                        leave();
                                        // Without a playoff flag or running playoff, ratings
                                        // returns to options (4); otherwise to the main menu.
                                        Basketball.gameLogic = !GameScreen.hasSave && !GameScreen.gameInProgress ? new GameScreen(4) : new GameScreen(3);
                                        return 1;
                                    case 13:
                                        leave();
                                        Basketball.gameLogic = new GameScreen(12);
                                        return 1;
                                    case 14:
                                    case 16:
                                        // needsRedraw is set by command 1092 and by Back on
                                        // overlay 41. With it set, Back returns to the match
                                        // instead of the pause screen, and the flag is then
                                        // cleared.
                                        if (!Basketball.needsRedraw)
                                        {
                                            leave();
                                            Basketball.gameLogic = new GameScreen(6);
                                        }
                                        else
                                        {
                                            leave();
                                            Basketball.gameLogic = null;
                                            GameScreen.releaseAllImages();
                                            Basketball.currentGame.loadCourt();
                                            Basketball.currentGame.attachImages();
                                            Basketball.currentGame.pause();
                                        }
                                        Basketball.needsRedraw = false;
                                        return 1;
                                    case 15:
                                        leave();
                                        Basketball.gameLogic = new GameScreen(14);
                                        return 1;
                                    case 17:
                                        // Help opened for a starting match (ready) goes back to
                                        // side selection. Otherwise it leaves through the soundOn
                                        // check.
                                        if (Basketball.ready)
                                        {
                                            leave();
                                            Basketball.gameLogic = new GameScreen(11);
                                            return 1;
                                        }
                                        break backToMenu;
                                    case 19:
                                        leave();
                                        Basketball.gameLogic = new GameScreen(17);
                                        return 1;
                                    case 20:
                                    case 39:
                                        leave();
                                        Basketball.gameLogic = new GameScreen(38);
                                        return 1;
                                    case 21:
                                    case 22:
                                    case 24:
                                        break;
                                    case 23:
                                        // Back during save, load or start only clears ready. The
                                        // next timer step sees this and cancels.
                                        Basketball.ready = false;
                                        return 1;
                                    case 25:
                                        leave();
                                        Basketball.gameLogic = new GameScreen(3);
                                        return 1;
                                    case 27:
                                        Basketball.ready = false;
                                        return 1;
                                    case 28:
                                        // After a successful load, playoff matches clear gameOver
                                        // and plain ones clear vibrateOn, then settings are saved.
                                        // The pause screen follows through the plain break.
                                        try
                                        {
                                            if (GameScreen.gameInProgress)
                                            {
                                                Basketball.gameOver = false;
                                            }
                                            else
                                            {
                                                Basketball.vibrateOn = false;
                                            }
                                            Basketball.saveGame();
                                            break;
                                        }
                                        catch (Exception ex)
                                        {
                                            break;
                                        }
                                    case 29:
                                        Basketball.ready = false;
                                        return 1;
                                    case 34:
                                        // Back on the bracket saves it first. It then closes the
                                        // question or the panel if one is shown, and otherwise
                                        // leaves for the main menu.
                                        GameScreen.savePlayoffs();
                                        if (popupOpen)
                                        {
                                            popupOpen = false;
                                            return 1;
                                        }
                                        if (Basketball.pendingSave)
                                        {
                                            Basketball.pendingSave = false;
                                            return 1;
                                        }
                                        break backToMain;
                                    case 35:
                                        leave();
                                        confirmA = false;
                                        confirmB = false;
                                        Basketball.gameLogic = new GameScreen(4);
                                        return 1;
                                    case 36:
                                    case 38:
                                        break backToMenu;
                                    case 40:
                                        leave();
                                        Basketball.gameLogic = new GameScreen(36);
                                        return 1;
                                    case 41:
                                        // Back on the start overlay ends the match, sets
                                        // needsRedraw and shows the are-you-sure screen (16).
                                        leave();
                                        Basketball.needsRedraw = true;
                                        Basketball.currentGame.finished = true;
                                        Basketball.currentGame.releaseAll();
                                        Basketball.prepareRestart();
                                        Basketball.gameLogic = new GameScreen(16);
                                        return 1;
                                    case 42:
                                        leave();
                                        Basketball.currentGame.finished = true;
                                        Basketball.currentGame.releaseAll();
                                        Basketball.prepareRestart();
                                        Basketball.gameLogic = new GameScreen(6);
                                        return 1;
                                    case 43:
                                    case 44:
                                    case 45:
                                    case 46:
                                    case 47:
                                    case 48:
                                    case 49:
                                        leave();
                                        Basketball.gameLogic = null;
                                        return 1;
                                    case 51:
                                        leave();
                                        applyLanguage();
                                        return 1;
                                    default:
                                        break backToMain;
                                }
                                leave();
                                Basketball.gameLogic = new GameScreen(6);
                                return 1;
                            }
                            leave();
                            Basketball.gameLogic = new GameScreen(3);
                            return 1;
                        }
                        leave();
                        GameScreen next;
                        // backToMenu: a screen opened from the main menu returns there and clears
                        // soundOn. Otherwise game options (5) follow while a match exists, and
                        // options (4) when none does.
                        if (Basketball.soundOn)
                        {
                            Basketball.soundOn = false;
                            next = new GameScreen(3);
                        }
                        else
                        {
                            next = Basketball.currentGame != null ? new GameScreen(5) : new GameScreen(4);
                        }
                        Basketball.gameLogic = next;
                        return 1;
                    }
                    case 1066:
                    {
                        leave();
                        GameScreen next;
                        // startSaveGame decides between the saving screen and the save error screen.
                        // Setting ready lets the stepwise save run.
                        if (GameScene.startSaveGame())
                        {
                            Basketball.ready = true;
                            next = new GameScreen(23);
                        }
                        else
                        {
                            next = new GameScreen(22);
                        }
                        Basketball.gameLogic = next;
                        return 1;
                    }
                    // Continue a save. When hasSave is set, the bracket is rebuilt through
                    // initBracket, and without posave.dat the bracket opens straight away.
                    // Otherwise the head of the match save sets teams and side, then loading (27)
                    // starts at step 0; an unreadable head leads to the load error screen (26).
                    case 1076:
                    {
                        leave();
                        if (GameScreen.hasSave)
                        {
                            GameScreen.gameInProgress = true;
                            initBracket();
                            if (!RecordStoreBuffer.open("posave.dat", false))
                            {
                                Basketball.gameLogic.leave();
                                Basketball.gameLogic = new GameScreen(34);
                                return 1;
                            }
                            RecordStoreBuffer.close();
                        }
                        GameScreen next;
                        if (!loadSavedTeams())
                        {
                            next = new GameScreen(26);
                        }
                        else
                        {
                            Basketball.ready = true;
                            Basketball.selectedIndex = 0;
                            next = new GameScreen(27);
                        }
                        Basketball.gameLogic = next;
                        return 1;
                    }
                    case 1089:
                        leave();
                        Basketball.gameLogic = new GameScreen(0);
                        return 1;
                    // Cancel on start or load: returns to the paused match without rebuilding
                    // screens.
                    case 1090:
                    case 1189:
                    {
                        leave();
                        Basketball.ready = false;
                        Basketball.gameLogic = null;
                        Basketball.currentGame.loadCourt();
                        Basketball.currentGame.attachImages();
                        Basketball.currentGame.pause();
                        return 1;
                    }
                    case 1091:
                        leave();
                        Basketball.gameLogic = new GameScreen(15);
                        return 1;
                    // Stats from an overlay: the match is released and marked finished, and
                    // needsRedraw makes Back on screen 14 return to the match.
                    case 1092:
                        leave();
                        Basketball.needsRedraw = true;
                        Basketball.currentGame.releaseAll();
                        Basketball.currentGame.finished = true;
                        Basketball.gameLogic = new GameScreen(14);
                        return 1;
                    // New game over an existing playoff: the playoff stores are deleted before
                    // going to ratings; without one, team selection follows.
                    case 1192:
                    {
                        leave();
                        GameScreen next;
                        if (GameScreen.hasSave)
                        {
                            GameScreen.deleteSaves();
                            next = new GameScreen(12);
                        }
                        else
                        {
                            next = new GameScreen(10);
                        }
                        Basketball.gameLogic = next;
                        return 1;
                    }
                    case 1195:
                        leave();
                        Basketball.gameLogic = null;
                        Basketball.canvas.stopGame();
                        return 1;
                    case 1197:
                    {
                        leave();
                        GameScreen next;
                        if (Basketball.currentGame != null)
                        {
                            next = new GameScreen(5);
                        }
                        else if (Basketball.soundOn)
                        {
                            Basketball.soundOn = false;
                            next = new GameScreen(3);
                        }
                        else
                        {
                            next = new GameScreen(4);
                        }
                        Basketball.gameLogic = next;
                        return 1;
                    }
                    case 1198:
                        leave();
                        Basketball.gameLogic = new GameScreen(5);
                        return 1;
                    // Playoff chosen: with any save present the load question (25) comes first,
                    // otherwise ratings (12). playoffChosen makes command 1046 start the bracket.
                    case 1200:
                    {
                        leave();
                        playoffChosen = true;
                        boolean posaveFound = false;
                        if (RecordStoreBuffer.open("posave.dat", false) || RecordStoreBuffer.open("playoffs.dat", false))
                        {
                            posaveFound = true;
                        }
                        RecordStoreBuffer.close();
                        GameScreen.hasSave = true;
                        Basketball.gameLogic = posaveFound ? new GameScreen(25) : new GameScreen(12);
                        return 1;
                    }
                    case 1202:
                        leave();
                        Basketball.gameLogic = new GameScreen(35);
                        return 1;
                    // Profile flow: options lead to the profile (36), and the profile leads to the
                    // erase question (40). Other screens ignore this command.
                    case 1203:
                        if (GameScreen.screenId == 4)
                        {
                            leave();
                            Basketball.gameLogic = new GameScreen(36);
                            return 1;
                        }
                        if (GameScreen.screenId == 36)
                        {
                            leave();
                            Basketball.gameLogic = new GameScreen(40);
                            return 1;
                        }
                        return 1;
                    // On the main menu this opens screen 37. On screen 37 it stops the game canvas
                    // and passes the ShopURL application property to platformRequest, ignoring
                    // failures.
                    case 1204:
                        if (GameScreen.screenId == 3)
                        {
                            Basketball.soundOn = true;
                            leave();
                            Basketball.gameLogic = new GameScreen(37);
                        }
                        else if (GameScreen.screenId == 37)
                        {
                            Basketball.canvas.stopGame();
                            String shopUrl = midlet.getAppProperty("ShopURL");
                            try
                            {
                                midlet.platformRequest(shopUrl);
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                        return 1;
                    // Unlike the other commands this one breaks out instead of returning, so
                    // Widget.handleEvent also receives the event.
                    case 1206:
                        leave();
                        confirmA = false;
                        confirmB = false;
                        Basketball.gameLogic = new GameScreen(4);
                        Basketball.repaintCanvas();
                        break;
                    case 1208:
                        if (GameScreen.screenId == 3)
                        {
                            Basketball.soundOn = true;
                        }
                        leave();
                        Basketball.gameLogic = new GameScreen(39);
                        return 1;
                    case 1209:
                        if (GameScreen.screenId == 3)
                        {
                            Basketball.soundOn = true;
                        }
                        leave();
                        Basketball.gameLogic = new GameScreen(20);
                        return 1;
                    // After a match during a playoff, the logos are reloaded and the bracket
                    // opens, where the constructor applies the result.
                    case 1216:
                    {
                        leave();
                        Basketball.currentGame.release();
                        GameScreen next;
                        if (GameScreen.gameInProgress)
                        {
                            GameScreen.loadBracketLogos();
                            next = new GameScreen(34);
                        }
                        else
                        {
                            next = new GameScreen(3);
                        }
                        Basketball.gameLogic = next;
                        return 1;
                    }
                    default:
                        break;
                }
                break;
            case 513:
                switch (GameScreen.screenId)
                {
                    // Splash screens 0 and 1 skip ahead on key 8, and other keys are swallowed.
                    case 0:
                    case 1:
                        if (code != 8)
                        {
                            return 1;
                        }
                        leave();
                        Basketball.gameLogic = new GameScreen(prevScreen + 1);
                        return 1;
                    case 2:
                        if (code != 8)
                        {
                            return 1;
                        }
                        // Fire on the last splash steps on as its delay does, so a first run
                        // still reaches the language screen.
                        handleTimer();
                        return 1;
                    // Keys on the selection and stats screens update the choice, then still reach
                    // Widget.handleEvent through the break.
                    case 10:
                    case 12:
                        selectTeam(code);
                        break;
                    case 11:
                        changeSideSelection(code);
                        break;
                    case 13:
                    case 15:
                        handleTeamNav(code);
                        break;
                    case 14:
                        handleSideKey(code);
                        break;
                    case 34:
                        if (code == 8)
                        {
                            // When the user is out or the playoff is over, and no panel is up, key
                            // 8 acts as Back.
                            if (userEliminated && !Basketball.pendingSave || GameScreen.roundIndex == 4 && !Basketball.pendingSave)
                            {
                                handleEvent(265, 1087, 0);
                                return 1;
                            }
                            // The first press opens the question with yesSelected false. The
                            // cursor starts from (96, 64), and drawCursor slides it to the
                            // selected answer.
                            if (!popupOpen && !Basketball.pendingSave)
                            {
                                yesSelected = false;
                                popupOpen = true;
                                Basketball.cursorX = 96;
                                Basketball.cursorY = 64;
                                break;
                            }
                            // A shown panel is dismissed. If the user is out, the playoff flag is
                            // cleared and the rest of the playoff is simulated until round 4. If
                            // the whole round is decided and it was not the final, the bracket
                            // moves on.
                            if (Basketball.pendingSave)
                            {
                                Basketball.pendingSave = false;
                                Basketball.inGame = false;
                                if (userEliminated)
                                {
                                    GameScreen.hasSave = false;
                                    while (GameScreen.roundIndex != 4)
                                    {
                                        playSeriesRound();
                                    }
                                    break;
                                }
                                if (roundPending && slotCount > 1)
                                {
                                    advanceBracket();
                                    break;
                                }
                                if (GameScreen.roundIndex == 4 && GameScreen.champion == GameScreen.userTeam)
                                {
                                }
                                break;
                            }
                            if (yesSelected)
                            {
                                // Yes simulates the user's game as well, because resultScoreB and
                                // resultScoreA are 0, and then shows the result panel.
                                Basketball.pendingSave = true;
                                playSeriesRound();
                                popupOpen = false;
                                scoreScrollX = 0;
                                scoreScrollY = 0;
                                break;
                            }
                            // No means the user plays the game. gameMode becomes 1 when the user
                            // is team A and 0 when team B; teamIdA takes team A and teamIdB
                            // takes team B, from the user's series of the current round.
                            for (int slot = GameScreen.roundStarts[GameScreen.roundIndex]; slot < GameScreen.roundStarts[GameScreen.roundIndex] + GameScreen.slotCount; slot++)
                            {
                                int side;
                                if (GameScreen.userTeam == GameScreen.seedTeamA[slot])
                                {
                                    side = 1;
                                }
                                else
                                {
                                    if (GameScreen.userTeam != GameScreen.seedTeamB[slot])
                                    {
                                        continue;
                                    }
                                    side = 0;
                                }
                                Basketball.gameMode = side;
                                Basketball.teamIdA = GameScreen.seedTeamA[slot];
                                Basketball.teamIdB = GameScreen.seedTeamB[slot];
                            }
                            // Scores are cleared so the next visit to screen 34 sees only the new
                            // match result. The start screen (29) begins at step 0 with ready set.
                            Basketball.resultScoreA = 0;
                            Basketball.resultScoreB = 0;
                            leave();
                            Basketball.selectedIndex = 0;
                            Basketball.ready = true;
                            Basketball.gameLogic = new GameScreen(29);
                            break;
                        }
                        // Any other key on the bracket scrolls it or toggles the answer.
                        handleBracketKey(eventType, code);
                        break;
                    default:
                        break;
                }
                break;
            case 514:
                switch (GameScreen.screenId)
                {
                    case 34:
                        handleBracketKey(eventType, code);
                        break;
                    default:
                        break;
                }
                break;
            case 516:
                // Timer ticks drive splash changes, the stepwise save, load and start, and the
                // tickers.
                handleTimer();
                break;
            case 518:
                switch (GameScreen.screenId)
                {
                    case 13:
                    case 15:
                    case 20:
                    case 39:
                        return 1;
                    case 33:
                        leave();
                        Basketball.gameLogic = null;
                        Basketball.canvas.stopGame();
                        return 1;
                    case 34:
                        // On the bracket, type 518 behaves like key 8; on screen 35 it behaves
                        // like command 1206.
                        return handleEvent(513, 8, 0);
                    case 35:
                        return handleEvent(265, 1206, 0);
                    case 40:
                        // Confirming the erase question zeroes the profile counters shown by
                        // drawStatsScreen.
                        Basketball.profileWins = 0;
                        Basketball.profileLosses = 0;
                        Basketball.profileTitles = 0;
                        leave();
                        Basketball.gameLogic = new GameScreen(36);
                        return 1;
                    case 51:
                        leave();
                        applyLanguage();
                        return 1;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return super.handleEvent(eventType, code, data);
    }

    /**
     * Turns key presses on the bracket into a held scroll direction, which release clears. Keys 1
     * and 6 scroll vertically unless the question is open. Keys 2 and 5 scroll sideways only when
     * neither the question nor the panel is up, and otherwise toggle yesSelected.
     */
    private static void handleBracketKey(int eventType, int code)
    {
        switch (eventType)
        {
            case 513:
                switch (code)
                {
                    case 1:
                        if (popupOpen)
                        {
                            return;
                        }
                        scrollDirection = 1;
                        return;
                    case 2:
                        if (!popupOpen && !Basketball.pendingSave)
                        {
                            scrollDirection = 3;
                            return;
                        }
                        yesSelected = !yesSelected;
                        return;
                    case 5:
                        if (!popupOpen && !Basketball.pendingSave)
                        {
                            scrollDirection = 4;
                            return;
                        }
                        yesSelected = !yesSelected;
                        return;
                    case 6:
                        if (popupOpen)
                        {
                            return;
                        }
                        scrollDirection = 2;
                        return;
                    default:
                        return;
                }
            case 514:
                scrollDirection = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Handles keys on team selection (10) and ratings (12). Keys 2 and 5 step the active side's
     * team id down or up with wrap: 0 down gives (0 + 30 - 1) % 30 = 29, and 29 up gives 0. The
     * changed side's record and title are reloaded, ratings refresh on screen 12, and both logo
     * slots are emptied so the new logo loads on the next paint.
     */
    private void selectTeam(int code)
    {
        int teamDelta = 0;
        int slotDelta = 0;
        switch (code)
        {
            case 1:
            case 6:
                // Keys 1 and 6 swap which side changes on screen 10. On screen 12, started stays
                // true from the constructor, so the arrows there always change teamIdB.
                if (GameScreen.screenId != 12)
                {
                    Basketball.started = !Basketball.started;
                }
                break;
            case 2:
                if (Basketball.started)
                {
                    Basketball.teamIdB = (Basketball.teamIdB + 30 - 1) % 30;
                    slotDelta = 1;
                    break;
                }
                Basketball.teamIdA = (Basketball.teamIdA + 30 - 1) % 30;
                teamDelta = 1;
                break;
            case 5:
                if (Basketball.started)
                {
                    Basketball.teamIdB = (Basketball.teamIdB + 1) % 30;
                    slotDelta = 1;
                    break;
                }
                Basketball.teamIdA = (Basketball.teamIdA + 1) % 30;
                teamDelta = 1;
                break;
            default:
                break;
        }

        if (teamDelta != 0)
        {
            loadTeamStats(Basketball.teamIdA, 0);
            Widget titleLabel = findChildById(234);
            Basketball.hintText = new StringBuffer().append(Basketball.teamCities[0]).append(" ").append(Basketball.teamNames[0]).toString();
            titleLabel.setText(Basketball.hintText);
        }
        if (slotDelta != 0)
        {
            loadTeamStats(Basketball.teamIdB, 1);
            Widget titleLabel = findChildById(233);
            Basketball.aboutText = new StringBuffer().append(Basketball.teamCities[1]).append(" ").append(Basketball.teamNames[1]).toString();
            titleLabel.setText(Basketball.aboutText);
        }
        if (GameScreen.screenId == 12)
        {
            updateTeamStats();
        }
        releaseTeamLogos();
        Basketball.repaintCanvas();
    }

    /**
     * Moves the side choice on screen 11 between -1, 0 and 1 with keys 2 and 5, stopping at either
     * end. drawSideSelector places the markers from it.
     */
    private static void changeSideSelection(int code)
    {
        switch (code)
        {
            case 2:
                Basketball.gameMode = (Basketball.gameMode > -1 ? Basketball.gameMode - 1 : Basketball.gameMode);
                break;
            case 5:
                Basketball.gameMode = (Basketball.gameMode < 1 ? Basketball.gameMode + 1 : Basketball.gameMode);
                break;
            default:
                break;
        }
        Basketball.repaintCanvas();
    }

    /**
     * Picks two different teams. On a clash, teamIdA moves to the next team, with 29 wrapping to
     * 0.
     */
    private static void pickRandomTeams()
    {
        Basketball.paused = true;
        Basketball.teamIdA = Basketball.randomInt() % 30;
        Basketball.teamIdB = Basketball.randomInt() % 30;
        if (Basketball.teamIdB == Basketball.teamIdA)
        {
            Basketball.teamIdA = (Basketball.teamIdB + 1) % 30;
        }
        loadTeamStats(Basketball.teamIdA, 0);
        Basketball.hintText = new StringBuffer().append(Basketball.teamCities[0]).append(" ").append(Basketball.teamNames[0]).toString();
        loadTeamStats(Basketball.teamIdB, 1);
        Basketball.aboutText = new StringBuffer().append(Basketball.teamCities[1]).append(" ").append(Basketball.teamNames[1]).toString();
    }

    /**
     * Builds the results summary. The leading side, with the home side kept on a tie, supplies its
     * best scorer and best defender, and the other side supplies its best scorer. Three formatted
     * lines, with singular or plural words chosen by count, fill text 221 after the leader's team
     * name. The result goes to widget 222 and into tickerText.
     */
    private void buildPlayerComparison()
    {
        Widget titleLabel = findChildById(222);
        int homeSide = GameScene.getHomeSide();
        int awaySide = GameScene.getAwaySide();
        int first = homeSide;
        int second = awaySide;
        if (Basketball.currentGame.getTeamScore(homeSide) < Basketball.currentGame.getTeamScore(awaySide))
        {
            first = awaySide;
            second = homeSide;
        }
        Player2 topScorer = Basketball.currentGame.getBestScorer(first);
        Player2 topDefender = Basketball.currentGame.getBestDefender(first);
        Player2 rivalScorer = Basketball.currentGame.getBestScorer(second);
        // Baskets count made two- and three-point shots, and the rebounds come from the same
        // player.
        int baskets = topScorer.twoPtMade + topScorer.threePtMade;
        int rebounds = topScorer.rebounds;
        // twoPtMade count 2 points and threePtMade 3. For example, 8 and 2 give 22 points from
        // 10 baskets.
        int points = topScorer.twoPtMade * 2 + topScorer.threePtMade * 3;
        byte steals = topDefender.steals;
        byte assists = topDefender.assists;
        String[] texts = new String[4];
        texts[0] = topScorer.nickname;
        texts[1] = topScorer.fullName;
        // textIdForCount picks the singular text for exactly 1 and the plural otherwise.
        texts[2] = Basketball.engine.getString(textIdForCount(1151, points));
        int[] numbers = new int[3];
        numbers[0] = baskets;
        numbers[1] = rebounds;
        numbers[2] = points;
        // Template 1158 takes three texts and three numbers: baskets, rebounds and points.
        String scorerLine = Widget.formatString(Basketball.engine.getString(1158), 3, texts, 3, numbers);
        texts[0] = topDefender.nickname;
        texts[1] = topDefender.fullName;
        texts[2] = Basketball.engine.getString(textIdForCount(1145, assists));
        texts[3] = Basketball.engine.getString(textIdForCount(1147, steals));
        numbers[0] = assists;
        numbers[1] = steals;
        String defenderLine = Widget.formatString(Basketball.engine.getString(1159), 4, texts, 2, numbers);
        int rivalPoints = rivalScorer.twoPtMade * 2 + rivalScorer.threePtMade * 3;
        texts[0] = Basketball.currentGame.getTeamName(second);
        texts[1] = rivalScorer.nickname;
        texts[2] = rivalScorer.fullName;
        texts[3] = Basketball.engine.getString(textIdForCount(1151, rivalPoints));
        numbers[0] = rivalPoints;
        String rivalLine = Widget.formatString(Basketball.engine.getString(1160), 4, texts, 1, numbers);
        texts[0] = Basketball.currentGame.getTeamName(first);
        texts[1] = scorerLine;
        texts[2] = defenderLine;
        texts[3] = rivalLine;
        GameScreen.tickerText = Widget.formatString(Basketball.engine.getString(221), 4, texts, 0, null);
        titleLabel.setText(GameScreen.tickerText);
    }

    /**
     * Reads the 9-byte head of a saved match: teamIdA (4 bytes), teamIdB (4 bytes) and a
     * flag that sets gameMode to 1 or 0.
     */
    private static boolean loadSavedTeams()
    {
        // With hasSave set, the head comes from posave.dat; otherwise from the plain match save
        // savegame.dat. A store that cannot be opened returns false before anything is read.
        if (GameScreen.hasSave)
        {
            if (!RecordStoreBuffer.open("posave.dat", false))
            {
                return false;
            }
        }
        else if (!RecordStoreBuffer.open("savegame.dat", false))
        {
            return false;
        }
        RecordStoreBuffer.seek(0, 0);
        try
        {
            byte[] data = new byte[9];
            RecordStoreBuffer.read(data, 9);
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(buffer);
            Basketball.teamIdA = in.readInt();
            Basketball.teamIdB = in.readInt();
            boolean modeFlag = in.readBoolean();
            // gameMode becomes 1 when the stored flag is set and 0 otherwise.
            Basketball.gameMode = 0;
            if (modeFlag)
            {
                Basketball.gameMode = 1;
            }
            in.close();
            RecordStoreBuffer.close();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Loads the menu images that are not in memory, in four progress steps. Images already present
     * are kept, so a repeat call loads only what was freed. It reports false when the background,
     * header, interface or trophy image is still missing; menubar.png and the last image are not
     * checked.
     */
    private static boolean loadMenuImages()
    {
        try
        {
            Basketball.canvas.total = 4;
            if (Basketball.imgCourt == null)
            {
                Basketball.imgCourt = Basketball.loadImage("/menuBg.png");
            }
            Basketball.canvas.advance();
            if (Basketball.imgBall == null)
            {
                // interface.png and menubar.png are loaded together, keyed on imgBall alone.
                Basketball.imgBall = Basketball.loadImage("/interface.png");
                Basketball.imgScoreboard = Basketball.loadImage("/menubar.png");
            }
            Basketball.canvas.advance();
            if (Basketball.imgFrame == null)
            {
                Basketball.imgFrame = Basketball.loadImage("/menuHdr.png");
            }
            Basketball.canvas.advance();
            if (Basketball.imgHoop == null)
            {
                Basketball.imgHoop = Basketball.loadImage("/trophy.png");
            }
            if (Basketball.imgPanel == null)
            {
                Basketball.imgPanel = Basketball.loadImage("/nokia.png");
            }
            Basketball.canvas.advance();
            Basketball.canvas.progress = 0;
            if (Basketball.imgCourt == null || Basketball.imgFrame == null || Basketball.imgHoop == null || Basketball.imgBall == null)
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Frees all menu images and both logo caches before a match loads its own. isReadyToDraw
     * reloads the menu images on the next menu paint, and routes back to the bracket reload logos
     * with loadBracketLogos.
     */
    public static void releaseAllImages()
    {
        Basketball.imgBall = null;
        Basketball.imgFrame = null;
        Basketball.imgCourt = null;
        Basketball.imgHoop = null;
        Basketball.imgPanel = null;
        GameScreen.releaseTeamLogos();
        GameScreen.clearLogos();
        System.gc();
    }

    /**
     * Repaints after each timer step, except on splash screens; repaint errors are ignored.
     */
    private static void refreshScreen()
    {
        switch (GameScreen.screenId)
        {
            case 0:
            case 1:
            case 2:
                return;
            default:
                try
                {
                    Basketball.repaintCanvas();
                }
                catch (Exception e)
                {
                }
                return;
        }
    }

    /**
     * Runs one timer step for the current screen, then repaints. Splash screens chain 0, 1, 2 and
     * then the main menu, or the language screen if loading the language failed. The save, load
     * and start screens each do one step per tick, and the end-of-period overlays scroll the
     * ticker. Overlays 43 to 47 close themselves, and 48 and 49 send gameLogic.commandId to
     * themselves as a command.
     */
    private void handleTimer()
    {
        switch (GameScreen.screenId)
        {
            case 0:
                leave();
                Basketball.gameLogic = new GameScreen(1);
                break;
            case 1:
                leave();
                Basketball.gameLogic = new GameScreen(2);
                break;
            case 2:
                leave();
                if (!Basketball.langLoadFailed)
                {
                    Basketball.gameLogic = new GameScreen(3);
                    break;
                }
                // midletStart makes applyLanguage continue to the main menu once the language is
                // confirmed.
                Basketball.midletStart = true;
                Basketball.gameLogic = new GameScreen(51);
                break;
            case 23:
                saveMatchStep();
                break;
            case 27:
                progressLoadingGame();
                break;
            case 29:
                startMatchStep();
                break;
            case 34:
            case 35:
                Basketball.repaintCanvas();
                break;
            case 41:
            case 42:
            case 50:
                scrollTicker();
                Basketball.repaintCanvas();
                break;
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
                leave();
                Basketball.gameLogic = null;
                break;
            case 48:
            case 49:
                handleEvent(265, Basketball.gameLogic.commandId, 0);
                break;
            default:
                break;
        }
        GameScreen.refreshScreen();
    }

    // Stepwise start of a new match while the loading screen is shown
    private void startMatchStep()
    {
        // The start has sixteen progress steps. selectedIndex is the step counter: 0 builds the
        // match and its players, 4 loads assets, and 8 loads the court and starts play, each stage
        // moving it on by 4. Clearing ready (Back) cancels on the next tick.
        Basketball.canvas.total = 16;
        if (!Basketball.ready)
        {
            // Cancel frees any half-built match. It returns to the bracket during a playoff and to
            // side selection otherwise.
            leave();
            if (Basketball.currentGame != null)
            {
                Basketball.currentGame.unload();
                Basketball.currentGame.leave();
                Basketball.currentGame = null;
            }

            Basketball.canvas.progress = 0;
            GameScreen next;

            if (GameScreen.gameInProgress)
            {
                GameScreen.loadBracketLogos();
                next = new GameScreen(34);
            }
            else
            {
                next = new GameScreen(11);
            }

            Basketball.gameLogic = next;
            return;
        }
        if (Basketball.selectedIndex == 0)
        {
            try
            {
                Basketball.canvas.advance();
                GameScreen.releaseAllImages();
                Basketball.canvas.advance();
                Basketball.currentGame = new GameScene(Basketball.gameMode == 1);
                Basketball.canvas.advance();
                Widget.pushScreen(Basketball.gameLogic);
                Basketball.canvas.advance();

                // A failure to set up the players shows the system error screen (30).
                if (!Basketball.currentGame.initPlayers(Basketball.teamIdA, Basketball.teamIdB))
                {
                    Basketball.gameLogic = new GameScreen(30);
                    return;
                }
                Basketball.canvas.advance();
                Basketball.selectedIndex += 4;
                Basketball.canvas.advance();
                return;
            }
            catch (Exception e)
            {
                return;
            }
        }
        if (Basketball.selectedIndex == 4)
        {
            try
            {
                Basketball.canvas.advance();
                Basketball.canvas.advance();
                if (!Basketball.currentGame.loadAssets())
                {
                    Basketball.gameLogic = new GameScreen(30);
                    return;
                }
                Widget.pushScreen(Basketball.gameLogic);
                Basketball.canvas.advance();
                Basketball.canvas.advance();
                Basketball.selectedIndex += 4;
                Basketball.canvas.progress = 0;
                return;
            }
            catch (Exception e)
            {
                return;
            }
        }
        if (Basketball.selectedIndex == 8)
        {
            // In the last stage this screen leaves and gameLogic is cleared before the match
            // starts.
            leave();
            Basketball.gameLogic = null;
            if (!Basketball.currentGame.loadCourt())
            {
                Basketball.gameLogic = new GameScreen(30);
                return;
            }
            Basketball.currentGame.attachImages();
            Basketball.currentGame.startGame();
            return;
        }
    }

    // Stepwise saving of the running match
    private static void saveMatchStep()
    {
        // The save has fourteen progress steps. When selectedIndex equals 14, the save is finished
        // and SaveSuccess (24) follows; before that, one saveStep runs per tick. Clearing ready
        // cancels back to the pause screen.
        Basketball.canvas.total = 14;
        if (!Basketball.ready)
        {
            RecordStoreBuffer.close();
            Basketball.canvas.progress = 0;
            Basketball.gameLogic.leave();
            Basketball.gameLogic = new GameScreen(6);
            return;
        }

        if (Basketball.selectedIndex == 14)
        {
            GameScene.finishSaveGame();
            Basketball.canvas.progress = 0;
            Basketball.gameLogic.leave();
            Basketball.gameLogic = new GameScreen(24);
            return;
        }
        // A block that could not be written ends the save on the save error screen.
        if (!Basketball.currentGame.saveStep())
        {
            RecordStoreBuffer.close();
            Basketball.canvas.progress = 0;
            Basketball.gameLogic.leave();
            Basketball.gameLogic = new GameScreen(22);
            return;
        }
        Basketball.canvas.advance();
    }

    // Stepwise restore of a saved match
    private void progressLoadingGame()
    {
        try
        {
            // The load has twenty-one progress steps. Step 0 builds the match, loads players,
            // assets and court, frees the match images again, opens the save with startLoadGame,
            // and continues in the same tick. Step 15 finishes the load and shows LoadSuccess
            // (28); any other step runs one loadStep. Clearing ready cancels to screen 32.
            Basketball.canvas.total = 21;
            if (!Basketball.ready)
            {
                RecordStoreBuffer.close();
                if (Basketball.currentGame != null)
                {
                    Basketball.currentGame.unload();
                    Basketball.currentGame.leave();
                    Basketball.currentGame = null;
                }
                leave();
                Basketball.canvas.progress = 0;
                Basketball.gameLogic = new GameScreen(32);
                return;
            }

            if (Basketball.selectedIndex == 0)
            {
                GameScreen.releaseAllImages();
                Basketball.currentGame = new GameScene(Basketball.gameMode == 1);
                Widget.pushScreen(Basketball.gameLogic);
                Basketball.currentGame.initPlayers(Basketball.teamIdA, Basketball.teamIdB);
                Basketball.currentGame.loadAssets();
                Basketball.currentGame.loadCourt();
                Basketball.currentGame.releaseAll();
                GameScene.startLoadGame();
                Basketball.selectedIndex++;
            }
            if (Basketball.selectedIndex == 15)
            {
                Basketball.currentGame.finishLoadGame();
                Basketball.gameLogic.leave();
                Basketball.gameLogic = new GameScreen(28);
                Basketball.canvas.progress = 0;
                return;
            }
            Basketball.currentGame.loadStep();
            Basketball.canvas.advance();
        }
        catch (Exception e)
        {
            // A failed step frees the half-built match as a cancel does, then shows the load error
            // screen.
            RecordStoreBuffer.close();
            if (Basketball.currentGame != null)
            {
                Basketball.currentGame.unload();
                Basketball.currentGame.leave();
                Basketball.currentGame = null;
            }
            leave();
            Basketball.canvas.progress = 0;
            Basketball.gameLogic = new GameScreen(26);
        }
    }

    /**
     * Paints the layout through Widget.paintContent, then the screen's own extras, then the
     * softkey bar. Most menu screens draw the tiled background first, while splash and overlay
     * screens only fill the strip at y 210. Softkey labels are printed on every screen from 3 up.
     */
    public final void paintContent(Graphics graphics)
    {
        if (!isReadyToDraw())
        {
            return;
        }
        super.paintContent(graphics);
        switch (GameScreen.screenId)
        {
            case 0:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                // Splash and small overlay screens fill the 10-pixel strip at the bottom of the
                // 176 by 220 screen: screen 1 in white, the others in black.
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(0);
                graphics.fillRect(0, 210, 176, 10);
                break;
            case 1:
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(16777215);
                graphics.fillRect(0, 210, 176, 10);
                break;
            case 2:
                graphics.setClip(0, 0, 176, 220);
                graphics.setColor(0);
                graphics.fillRect(0, 210, 176, 10);
                break;
            case 4:
                drawBackground(graphics);
                break;
            case 8:
            case 22:
            case 24:
            case 26:
            case 28:
                drawBackground(graphics);
                break;
            case 9:
                drawBackground(graphics);
                drawTeamCards(graphics);
                break;
            case 10:
                drawBackground(graphics);
                drawRosterScreen(graphics);
                break;
            case 11:
                drawBackground(graphics);
                drawVsScreen(graphics);
                drawSideSelector(graphics);
                break;
            case 12:
            case 14:
                drawBackground(graphics);
                drawLogoPicker(graphics);
                break;
            case 13:
            case 15:
                drawBackground(graphics);
                drawStatsTable(graphics);
                break;
            case 17:
            case 18:
                drawBackground(graphics);
                drawControlHints(graphics);
                break;
            case 19:
            case 20:
            case 39:
                drawBackground(graphics);
                drawScrollArrows(graphics, 5, 37, 160);
                break;
            case 23:
            case 27:
                drawBackground(graphics);
                break;
            case 29:
                drawBackground(graphics);
                break;
            case 34:
                drawBackground(graphics);
                drawBracket(graphics);
                break;
            case 35:
                drawBackground(graphics);
                if (!confirmA || confirmB)
                {
                }
                break;
            case 36:
                drawBackground(graphics);
                drawStatsScreen(graphics);
                break;
            case 41:
            case 42:
            case 50:
                drawPanel(graphics);
                drawTeamComparison(graphics);
                drawTicker(graphics);
                break;
            default:
                drawBackground(graphics);
                break;
        }
        graphics.setClip(0, 0, 176, 220);

        // Softkey labels
        if (GameScreen.screenId >= 3)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 210, 176, 10);
            int labelIndex;
            // Each layout row holds two text ids, and screen 51 uses the second for both labels.
            // On the playoff screen (34), layout 2 gives text 1087 drawn from x 176 and 1279 drawn
            // from x 0.
            if (GameScreen.screenId == 51)
            {
                labelIndex = 1;
            }
            else
            {
                labelIndex = 0;
            }
            this.textRenderer.drawString(graphics, 176, 211, Basketball.engine.getString(softkeyLabelIds[GameScreen.screenSoftkeyLayouts[GameScreen.screenId]][labelIndex]), -1, 4);
            this.textRenderer.drawString(graphics, 0, 211, Basketball.engine.getString(softkeyLabelIds[GameScreen.screenSoftkeyLayouts[GameScreen.screenId]][1]), -1, 0);
        }
    }

    /**
     * Splash and overlay screens draw without menu images. Other screens reload them when imgFrame
     * is null, as after releaseAllImages, and skip the frame if the header image still cannot be
     * loaded.
     */
    private static boolean isReadyToDraw()
    {
        switch (GameScreen.screenId)
        {
            case 0:
            case 1:
            case 2:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
                return true;
            default:
                if (Basketball.imgFrame == null)
                {
                    loadMenuImages();
                }
                if (Basketball.imgFrame == null)
                {
                    return false;
                }
                return true;
        }
    }

    /**
     * Profile screen: wins, losses, win percentage and titles. With no games the divisor is raised
     * to 1, so the percentage shows 0; 3 wins and 1 loss give 300 / 4 = 75.
     */
    private void drawStatsScreen(Graphics graphics)
    {
        String line1 = new StringBuffer().append("").append(Basketball.engine.getString(1212)).append(" ").append(Basketball.profileWins).toString();
        textRenderer.drawString(graphics, 10, 82, line1, -1, 0);
        String line2 = new StringBuffer().append("").append(Basketball.engine.getString(1213)).append(" ").append(Basketball.profileLosses).toString();
        textRenderer.drawString(graphics, 10, 96, line2, -1, 0);
        int total = Basketball.profileWins + Basketball.profileLosses;
        if (total <= 0)
        {
            total = 1;
        }
        int pct = Basketball.profileWins * 100 / total;
        String line3 = new StringBuffer().append("").append(Basketball.engine.getString(1214)).append(" ").append(pct).toString();
        textRenderer.drawString(graphics, 10, 110, line3, -1, 0);
        String line4 = new StringBuffer().append("").append(Basketball.engine.getString(1215)).append(" ").append(Basketball.profileTitles).toString();
        textRenderer.drawString(graphics, 10, 124, line4, -1, 0);
    }

    /**
     * Draws one 38-pixel logo on a black square. It is clipped to the bracket view below the
     * header (0, 22, 176 by 198), or to the panel interior while the result panel is shown.
     * Afterwards the clip is left set for the text that follows: the bracket view again, or the
     * panel text area with the panel text colour.
     */
    private static void drawBracketLogo(Graphics graphics, int imageIndex, int x, int y)
    {
        graphics.setClip(0, 0, 176, 210);
        int clipX;
        int clipY;
        int clipW;
        int clipH;
        if (!Basketball.pendingSave)
        {
            clipX = 0;
            clipY = 22;
            clipW = 176;
            clipH = 198;
        }
        else
        {
            clipX = 22;
            clipY = 48;
            clipW = 132;
            clipH = 143;
        }
        graphics.clipRect(clipX, clipY, clipW, clipH);
        graphics.setColor(0);
        graphics.fillRect(x, y, 38, 38);
        graphics.clipRect(x, y, 38, 38);
        graphics.drawImage(logos[imageIndex], x - 0, y - 0, 0);
        graphics.setClip(0, 0, 176, 210);
        if (!Basketball.pendingSave)
        {
            graphics.clipRect(0, 22, 176, 198);
            return;
        }
        graphics.clipRect(18, 50, 140, 132);
        graphics.setColor(16754225);
    }

    /**
     * Draws the playoff screen in bracket coordinates 520 wide, shifted by bracketX and bracketY.
     * It applies the held scroll and clamps both offsets. It then draws connector lines, logos and
     * series scores for each round reached, the champion box, and finally the play-or-simulate
     * question, the result panel or the scroll arrows. An exception is printed and ends painting
     * for that frame.
     */
    private void drawBracket(Graphics graphics)
    {
        try
        {
            byte base = GameScreen.roundStarts[GameScreen.roundIndex];
            graphics.setColor(16777215);
            // While the panel is shown, vertical keys scroll the panel instead of the bracket.
            // Sideways keys always move the bracket.
            if (scrollDirection == 2)
            {
                if (Basketball.pendingSave)
                {
                    scoreScrollY += 25;
                }
                else
                {
                    bracketY += 25;
                }
            }
            else if (scrollDirection == 1)
            {
                if (Basketball.pendingSave)
                {
                    scoreScrollY -= 25;
                }
                else
                {
                    bracketY -= 25;
                }
            }
            else
            {
                if (scrollDirection == 4)
                {
                    bracketX += 25;
                }
                else if (scrollDirection == 3)
                {
                    bracketX -= 25;
                }
            }
            // The bracket is 520 pixels wide on a 176-pixel screen, so x is held in 0 to 344; y
            // stops at 236.
            if (bracketY < 0)
            {
                bracketY = 0;
            }
            else if (bracketY > 236)
            {
                bracketY = 236;
            }
            if (bracketX < 0)
            {
                bracketX = 0;
            }
            else if (bracketX + 176 > 520)
            {
                bracketX = 344;
            }
            // Keeps the 115 visible panel pixels inside the content. With scoreScrollMax 132, the
            // largest offset is 132 - 160 + 45 = 17.
            if (scoreScrollY + 160 - 45 > scoreScrollMax)
            {
                scoreScrollY = scoreScrollMax - 160 + 45;
            }
            else if (scoreScrollY < 0)
            {
                scoreScrollY = 0;
            }
            graphics.setClip(0, 0, 176, 210);
            graphics.clipRect(0, 22, 176, 198);
            graphics.setColor(16777215);
            int rowY = 49;

            // Bracket lines of the first round
            for (int round = 0; round < 4; round++)
            {
                // Each pass draws one series on each side: a line from each of its two logos, 40
                // apart, joined by a vertical bar at x 76 and mirrored at x 444. Series sit 100
                // pixels apart.
                graphics.fillRect(46 - bracketX, rowY - bracketY, 30, 2);
                graphics.fillRect(76 - bracketX, rowY - bracketY, 2, 42);
                graphics.fillRect(444 - bracketX, rowY - bracketY, 30, 2);
                graphics.fillRect(444 - bracketX, rowY - bracketY, 2, 42);
                rowY += 40;
                graphics.fillRect(46 - bracketX, rowY - bracketY, 30, 2);
                graphics.fillRect(444 - bracketX, rowY - bracketY, 30, 2);
                rowY += 60;
            }

            // Second-round connectors: series 100 apart join at x 136 on the left and at x 384 on
            // the right.
            int lineY = 69;
            for (int pass = 0; pass < 2; pass++)
            {
                graphics.fillRect(76 - bracketX, lineY - bracketY, 60, 2);
                graphics.fillRect(136 - bracketX, lineY - bracketY, 2, 102);
                graphics.fillRect(384 - bracketX, lineY - bracketY, 60, 2);
                graphics.fillRect(384 - bracketX, lineY - bracketY, 2, 102);
                int lineNext = lineY + 100;
                graphics.fillRect(76 - bracketX, lineNext - bracketY, 60, 2);
                graphics.fillRect(384 - bracketX, lineNext - bracketY, 60, 2);
                lineY = lineNext + 100;
            }

            // Third-round and final connectors lead towards the centre, where the champion box
            // sits.
            graphics.fillRect(136 - bracketX, 119 - bracketY, 60, 2);
            graphics.fillRect(324 - bracketX, 119 - bracketY, 60, 2);
            graphics.fillRect(196 - bracketX, 119 - bracketY, 2, 202);
            graphics.fillRect(324 - bracketX, 119 - bracketY, 2, 202);
            graphics.fillRect(136 - bracketX, 319 - bracketY, 60, 2);
            graphics.fillRect(324 - bracketX, 319 - bracketY, 60, 2);
            graphics.fillRect(196 - bracketX, 169 - bracketY, 60, 2);
            graphics.fillRect(256 - bracketX, 169 - bracketY, 2, 202);
            graphics.fillRect(256 - bracketX, 269 - bracketY, 70, 2);

            int seedY = 30;

            // First round, per series: seedTeamA's logo on top, the wins as winsA-winsB, then
            // seedTeamB's logo 40 pixels lower. Left series are slots 0 to 3, and right ones slots
            // 4 to 7 at x 474.
            for (int slot = 0; slot < 4; slot++)
            {
                // base is reused for several rounds below, so it is reset on every pass.
                base = GameScreen.roundStarts[0];
                GameScreen.drawBracketLogo(graphics, seedTeamA[(base + slot)], 8 - bracketX, seedY - bracketY);
                GameScreen.drawBracketLogo(graphics, seedTeamA[(base + slot + 4)], 474 - bracketX, seedY - bracketY);
                seedY += 40;
                graphics.setClip(0, 0, 176, 210);
                graphics.clipRect(0, 22, 176, 198);
                String score1 = new StringBuffer().append("").append(winsA[(base + slot)]).append("-").append(winsB[(base + slot)]).toString();
                textRenderer.drawString(graphics, 8 - bracketX + 38 + 2, seedY - bracketY - 1 - 5, score1, score1.length(), 0);
                String score2 = new StringBuffer().append("").append(winsA[(base + slot + 4)]).append("-").append(winsB[(base + slot + 4)]).toString();
                textRenderer.drawString(graphics, 456 - bracketX, seedY - bracketY - 2 - 5, score2, score2.length(), 0);
                GameScreen.drawBracketLogo(graphics, seedTeamB[(base + slot)], 8 - bracketX, seedY - bracketY);
                GameScreen.drawBracketLogo(graphics, seedTeamB[(base + slot + 4)], 474 - bracketX, seedY - bracketY);
                seedY += 60;
            }

            int rowY2 = 49;
            int scoreY = 119;
            // Second-round logos come from roundTeams in draw order. Each score puts the upper
            // team's wins first: winsA leads when seedTeamA is the upper team, otherwise winsB.
            // For example, a series whose upper team is seedTeamB, with winsA 4 and winsB 2, reads
            // 2-4.
            if (roundIndex >= 1)
            {
                base = GameScreen.roundStarts[1];
                byte[] roundRow = roundTeams[1];

                for (int pair = 0; pair < 2; pair++)
                {
                    graphics.setColor(16777215);
                    GameScreen.drawBracketLogo(graphics, roundRow[(pair << 1)], 87 - bracketX, rowY2 - bracketY);
                    // Right-half logos use roundTeams entries 4 to 7, and their scores come from
                    // series base + pair + 2, that is 10 and 11.
                    GameScreen.drawBracketLogo(graphics, roundRow[((pair << 1) + 4)], 395 - bracketX, rowY2 - bracketY);
                    graphics.setClip(0, 0, 176, 210);
                    graphics.clipRect(0, 22, 176, 198);
                    int leftWon = seedTeamA[base + pair] == slotTeamA[base + pair] ? 1 : 0;
                    byte scoreLeft = (leftWon != 0 ? winsA : winsB)[(base + pair)];
                    byte scoreRight = (leftWon == 0 ? winsA : winsB)[(base + pair)];
                    String score = new StringBuffer().append("").append(scoreLeft).append("-").append(scoreRight).toString();
                    textRenderer.drawString(graphics, 87 - bracketX + 8, scoreY - bracketY - 5, score, score.length(), 0);
                    int rightWon = seedTeamA[base + pair + 2] == slotTeamA[base + pair + 2] ? 1 : 0;
                    String score2 = new StringBuffer().append("").append((rightWon != 0 ? winsA : winsB)[(base + pair + 2)]).append("-").append((rightWon == 0 ? winsA : winsB)[(base + pair + 2)]).toString();
                    textRenderer.drawString(graphics, 415 - bracketX, scoreY - bracketY - 5, score2, score2.length(), 0);
                    scoreY += 200;
                    rowY2 += 100;
                    GameScreen.drawBracketLogo(graphics, roundRow[((pair << 1) + 1)], 87 - bracketX, rowY2 - bracketY);
                    GameScreen.drawBracketLogo(graphics, roundRow[((pair << 1) + 5)], 395 - bracketX, rowY2 - bracketY);
                    rowY2 += 100;
                }
            }

            graphics.setClip(0, 0, 176, 210);
            graphics.clipRect(0, 22, 176, 198);
            // Texts 1252 and 1251 are drawn at fixed bracket positions left and right of the
            // centre.
            textRenderer.drawString(graphics, 335 - bracketX - 250, 220 - bracketY - 6, Basketball.engine.getString(1252), -1, 0);
            textRenderer.drawString(graphics, 335 - bracketX + 60, 220 - bracketY - 6, Basketball.engine.getString(1251), -1, 0);

            // Third round: one series per half, series 12 on the left and 13 on the right, with
            // scores ordered as above.
            if (roundIndex >= 2)
            {
                base = GameScreen.roundStarts[2];
                byte[] quarterRow = roundTeams[2];
                GameScreen.drawBracketLogo(graphics, quarterRow[0], 147 - bracketX, 100 - bracketY);
                GameScreen.drawBracketLogo(graphics, quarterRow[2], 335 - bracketX, 100 - bracketY);
                graphics.setClip(0, 0, 176, 210);
                graphics.clipRect(0, 22, 176, 198);

                int leftWon1 = seedTeamA[base] == slotTeamA[base] ? 1 : 0;
                int leftWon2 = seedTeamA[base + 1] == slotTeamA[base + 1] ? 1 : 0;
                byte scoreL1 = (leftWon1 != 0 ? winsA : winsB)[base];
                byte scoreR1 = (leftWon1 == 0 ? winsA : winsB)[base];
                String score = new StringBuffer().append("").append(scoreL1).append("-").append(scoreR1).toString();
                textRenderer.drawString(graphics, 147 - bracketX + 8, 220 - bracketY - 5, score, score.length(), 0);
                byte scoreL2 = (leftWon2 != 0 ? winsA : winsB)[(base + 1)];
                byte scoreR2 = (leftWon2 == 0 ? winsA : winsB)[(base + 1)];
                String score2 = new StringBuffer().append("").append(scoreL2).append("-").append(scoreR2).toString();
                textRenderer.drawString(graphics, 355 - bracketX, 220 - bracketY - 5, score2, score2.length(), 0);
                GameScreen.drawBracketLogo(graphics, quarterRow[1], 147 - bracketX, 300 - bracketY);
                GameScreen.drawBracketLogo(graphics, quarterRow[3], 335 - bracketX, 300 - bracketY);
            }

            // Final (series 14): both finalists and the series score, with the upper team's wins
            // first.
            if (roundIndex >= 3)
            {
                base = GameScreen.roundStarts[3];
                byte[] finalRow = roundTeams[3];
                GameScreen.drawBracketLogo(graphics, finalRow[0], 207 - bracketX, 149 - bracketY);
                GameScreen.drawBracketLogo(graphics, finalRow[1], 275 - bracketX, 249 - bracketY);
                graphics.setClip(0, 0, 176, 210);
                graphics.clipRect(0, 22, 176, 198);
                StringBuffer buffer;
                byte[] otherRow;
                // As in the earlier rounds, the upper team's wins come first.
                if (seedTeamA[base] == slotTeamA[base])
                {
                    buffer = new StringBuffer().append("").append(winsA[base]).append("-");
                    otherRow = winsB;
                }
                else
                {
                    buffer = new StringBuffer().append("").append(winsB[base]).append("-");
                    otherRow = winsA;
                }
                String finalScore = buffer.append(otherRow[base]).toString();
                textRenderer.drawString(graphics, 256 - bracketX, 309 - bracketY - 210, finalScore, finalScore.length(), 0);
            }

            String title;
            String subtitle;
            // After the final, the champion logo fills the centre box; before it, an empty
            // white-framed box shows text 1255. Language 3 swaps the two title texts, and language
            // 4 puts the second text first and prefixes the other with "de la ".
            if (roundIndex >= 4)
            {
                Basketball.frameCounter = GameScreen.screenSoftkeyLayouts[GameScreen.screenId];
                GameScreen.drawBracketLogo(graphics, champion, 237 - bracketX, 359 - bracketY);
                String titleText = Basketball.engine.getString(1253);
                String subtitleText = Basketball.engine.getString(1254);
                if (Basketball.langIndex == 3)
                {
                    title = subtitleText;
                    subtitle = titleText;
                }
                else if (Basketball.langIndex == 4)
                {
                    title = subtitleText;
                    subtitle = new StringBuffer().append("de la ").append(titleText).toString();
                }
                else
                {
                    title = titleText;
                    subtitle = subtitleText;
                }
            }
            else
            {
                String titleText = Basketball.engine.getString(1253);
                String subtitleText = Basketball.engine.getString(1254);
                if (Basketball.langIndex == 3)
                {
                    title = subtitleText;
                    subtitle = titleText;
                }
                else if (Basketball.langIndex == 4)
                {
                    title = subtitleText;
                    subtitle = new StringBuffer().append("de la ").append(titleText).toString();
                }
                else
                {
                    title = titleText;
                    subtitle = subtitleText;
                }
                graphics.setColor(16777215);
                graphics.fillRect(237 - bracketX, 359 - bracketY, 38, 38);
                graphics.setColor(0);
                graphics.fillRect(237 - bracketX + 1, 359 - bracketY + 1, 36, 36);
                textRenderer.drawString(graphics, 237 - bracketX + 19 - 1, 369 - bracketY + 2, Basketball.engine.getString(1255), -1, 2);
            }
            textRenderer.drawString(graphics, 237 - bracketX + 19 - 1, 369 - bracketY + 30, title, -1, 2);
            textRenderer.drawString(graphics, 237 - bracketX + 19 - 1, 369 - bracketY + 42, subtitle, -1, 2);

            graphics.setClip(0, 0, 176, 210);
            graphics.clipRect(0, 22, 176, 198);
            // The trophy image, imgHoop loaded from /trophy.png, sits above the champion box.
            graphics.drawImage(Basketball.imgHoop, 234 - bracketX, 184 - bracketY, 0);

            // Play-or-simulate question for the user's next game
            if (popupOpen)
            {
                graphics.setClip(0, 0, 176, 210);
                graphics.clipRect(28, 65, 120, 80);
                graphics.setColor(16777215);
                graphics.fillRect(28, 65, 120, 80);
                graphics.setColor(1118464);
                graphics.fillRect(30, 67, 116, 76);

                int labelShift = 0;
                // For language indexes 1 and 2, the left answer is shifted 5 pixels right.
                if (Basketball.langIndex == 2 || Basketball.langIndex == 1)
                {
                    labelShift = 5;
                }
                textRenderer.drawString(graphics, 48 + labelShift, 127, Basketball.engine.getString(1256), -1, 2);
                textRenderer.drawString(graphics, 122, 127, Basketball.engine.getString(1257), -1, 2);
                // Logos of the user's series: seedTeamB on the left and seedTeamA on the right.
                GameScreen.drawBracketLogo(graphics, seedTeamB[userSlot], 33, 75);
                GameScreen.drawBracketLogo(graphics, seedTeamA[userSlot], 105, 75);
                // The cursor slides to x 52 for the left answer when yesSelected is set, and to
                // 124 otherwise.
                if (yesSelected)
                {
                    drawCursor(graphics, 52, 129);
                    return;
                }
                drawCursor(graphics, 124, 129);
                return;
            }

            // Result panel after a round of games
            if (Basketball.pendingSave)
            {
                graphics.setClip(18, 35, 140, 160);
                graphics.setColor(0);
                graphics.fillRect(18, 35, 140, 160);
                graphics.setColor(10644);
                graphics.fillRect(22, 39, 132, 152);

                // Panel content, checked in order: the intro while inGame, the elimination
                // message, the user's championship, and otherwise the last game of every series in
                // the round.
                if (Basketball.inGame)
                {
                    graphics.setClip(0, 0, 176, 210);
                    textRenderer.drawString(graphics, 88, 53, Basketball.engine.getString(1258), -1, 2);
                    GameScreen.drawBracketLogo(graphics, GameScreen.userTeam, 69, 70);
                    textRenderer.drawString(graphics, 88, 120, Basketball.engine.getString(1259), -1, 2);
                    textRenderer.drawString(graphics, 88, 130, Basketball.engine.getString(1260), -1, 2);
                    textRenderer.drawString(graphics, 88, 150, Basketball.engine.getString(1261), -1, 2);
                    textRenderer.drawString(graphics, 88, 160, Basketball.engine.getString(1262), -1, 2);
                    textRenderer.drawString(graphics, 88, 170, Basketball.engine.getString(1263), -1, 2);
                    return;
                }

                if (userEliminated)
                {
                    graphics.setClip(0, 0, 176, 210);
                    textRenderer.drawString(graphics, 88, 53, Basketball.engine.getString(1264), -1, 2);
                    GameScreen.drawBracketLogo(graphics, GameScreen.userTeam, 69, 70);
                    textRenderer.drawString(graphics, 88, 120, Basketball.engine.getString(1265), -1, 2);
                    textRenderer.drawString(graphics, 88, 130, Basketball.engine.getString(1266), -1, 2);
                    textRenderer.drawString(graphics, 88, 150, Basketball.engine.getString(1267), -1, 2);
                    textRenderer.drawString(graphics, 88, 160, Basketball.engine.getString(1268), -1, 2);
                    return;
                }

                if (GameScreen.roundIndex == 4 && GameScreen.champion == GameScreen.userTeam)
                {
                    graphics.setClip(0, 0, 176, 210);
                    textRenderer.drawString(graphics, 88, 53, Basketball.engine.getString(1269), -1, 2);
                    GameScreen.drawBracketLogo(graphics, GameScreen.userTeam, 69, 70);
                    textRenderer.drawString(graphics, 88, 120, Basketball.engine.getString(1270), -1, 2);
                    textRenderer.drawString(graphics, 88, 130, Basketball.engine.getString(1271), -1, 2);
                    textRenderer.drawString(graphics, 88, 150, Basketball.engine.getString(1272), -1, 2);
                    textRenderer.drawString(graphics, 88, 160, Basketball.engine.getString(1273), -1, 2);
                    // Each paint of the champion panel clears Basketball.gameOver.
                    Basketball.gameOver = false;
                    return;
                }

                textRenderer.drawString(graphics, 88, 40, Basketball.engine.getString(1274), -1, 2);
                int rowOffset = 45;
                // base still holds the start of the latest round drawn above, which equals
                // roundStarts[roundIndex] while the playoff runs. gamesPlayed - 1 picks the game
                // just played.
                for (int slot = 0; slot < slotCount; slot++)
                {
                    if (seedTeamB[(base + slot)] != seedTeamA[(base + slot)])
                    {
                        graphics.setClip(0, 0, 176, 210);
                        graphics.clipRect(22, 39, 132, 152);
                        GameScreen.drawBracketLogo(graphics, seedTeamA[(base + slot)], 18 - scoreScrollX + 5, 35 - scoreScrollY + rowOffset);
                        String gameA = new StringBuffer().append("").append(gameScoresA[(base + slot)][gamesPlayed[(base + slot)] - 1]).toString();
                        textRenderer.drawString(graphics, 18 - scoreScrollX + 38 + 15, 35 - scoreScrollY + rowOffset + 19 - 5, gameA, gameA.length(), 0);
                        GameScreen.drawBracketLogo(graphics, seedTeamB[(base + slot)], 18 - scoreScrollX + 75, 35 - scoreScrollY + rowOffset);
                        String gameB = new StringBuffer().append("").append(gameScoresB[(base + slot)][gamesPlayed[(base + slot)] - 1]).toString();
                        textRenderer.drawString(graphics, 18 - scoreScrollX + 38 + 85, 35 - scoreScrollY + rowOffset + 19 - 5, gameB, gameB.length(), 0);
                        // Rows are 48 pixels apart: eight series end at rowOffset 45 + 8 * 48 =
                        // 429, so scoreScrollMax becomes 381.
                        rowOffset += 48;
                        graphics.fillRect(22, rowOffset - scoreScrollY + 15 + 8 + 0, 132, 2);
                    }
                }

                if (rowOffset - 48 > 132)
                {
                    scoreScrollMax = rowOffset - 48;
                    return;
                }
                scoreScrollMax = 132;
                return;
            }

            // Scroll arrows
            // Sprites come from imgBall, placed at the clip position minus the source position.
            // Clip (2, 109) with the image at (-93, 47) shows source (95, 62), which is
            // arrowSprites[2].
            if (bracketY > 0)
            {
                graphics.setClip(83, 22, 11, 8);
                graphics.drawImage(Basketball.imgBall, 7, -40, 0);
            }
            if (bracketY < 236)
            {
                graphics.setClip(83, 200, 11, 8);
                graphics.drawImage(Basketball.imgBall, 7, 130, 0);
            }
            if (bracketX > 0)
            {
                graphics.setClip(2, 109, 7, 12);
                graphics.drawImage(Basketball.imgBall, -93, 47, 0);
            }
            if (bracketX + 176 < 520)
            {
                graphics.setClip(163, 109, 7, 12);
                graphics.drawImage(Basketball.imgBall, 75, 47, 0);
            }
        }
        catch (Exception e)
        {
            System.err.println("Playoff Bracket Paint Exception: " + e);
        }
    }

    // Moves the selection cursor towards the target in steps
    private static void drawCursor(Graphics graphics, int x, int y)
    {
        boolean same = false;
        if (Basketball.cursorX == x && Basketball.cursorY == y)
        {
            same = true;
        }
        if (!same)
        {
            // x closes in by 18, 12 or 6 pixels depending on the distance and snaps once within 6;
            // y moves by 150, 100 or 50 and snaps within 50. From (96, 64) to (52, 129), x goes
            // 78, 66, 60, 54, 52 over five paints, while y goes to 114 and then 129.
            int dx = x - Basketball.cursorX;
            int dy = y - Basketball.cursorY;
            Basketball.cursorX = dx < -31 ? Basketball.cursorX - 18 : dx < -18 ? Basketball.cursorX - 12 : dx < -6 ? Basketball.cursorX - 6 : dx > 31 ? Basketball.cursorX + 18 : dx > 18 ? Basketball.cursorX + 12 : dx > 6 ? Basketball.cursorX + 6 : x;
            Basketball.cursorY = dy < -250 ? Basketball.cursorY - 150 : dy < -150 ? Basketball.cursorY - 100 : dy < -50 ? Basketball.cursorY - 50 : dy > 250 ? Basketball.cursorY + 150 : dy > 150 ? Basketball.cursorY + 100 : dy > 50 ? Basketball.cursorY + 50 : y;
        }
        graphics.setClip(Basketball.cursorX, Basketball.cursorY, 16, 16);
        // The 16 by 16 cursor sprite comes from position (21, 78) of the interface image.
        graphics.drawImage(Basketball.imgBall, Basketball.cursorX - 21, Basketball.cursorY - 78, 0);
    }

    /**
     * Help screens 17 and 18: button sprites cut from the interface image, texts 1275 and 1276,
     * and the hold and tap words in the current language.
     */
    private void drawControlHints(Graphics graphics)
    {
        graphics.setClip(38, 65, 14, 13);
        graphics.drawImage(Basketball.imgBall, 2, 20, 0);
        graphics.setClip(38, 92, 14, 13);
        graphics.drawImage(Basketball.imgBall, 2, 33, 0);
        graphics.setClip(98, 63, 14, 13);
        graphics.drawImage(Basketball.imgBall, 87, 19, 0);
        graphics.setClip(154, 64, 14, 13);
        graphics.drawImage(Basketball.imgBall, 143, -1, 0);
        graphics.setClip(0, 0, 176, 210);
        textRenderer.drawString(graphics, 132, 66, Basketball.engine.getString(1275), -1, 2);
        graphics.setClip(98, 90, 14, 13);
        graphics.drawImage(Basketball.imgBall, 87, 46, 0);
        graphics.setClip(154, 91, 14, 13);
        graphics.drawImage(Basketball.imgBall, 143, 26, 0);
        graphics.setClip(0, 0, 176, 210);
        textRenderer.drawString(graphics, 131, 93, Basketball.engine.getString(1276), -1, 2);
        graphics.setClip(13, 149, 26, 14);
        graphics.drawImage(Basketball.imgBall, -37, 105, 0);
        graphics.setClip(53, 148, 26, 16);
        graphics.drawImage(Basketball.imgBall, 3, 84, 0);
        graphics.setClip(101, 149, 26, 14);
        graphics.drawImage(Basketball.imgBall, 51, 105, 0);
        graphics.setClip(141, 148, 26, 16);
        graphics.drawImage(Basketball.imgBall, 91, 84, 0);
        graphics.setClip(0, 0, 176, 210);
        textRenderer.drawString(graphics, 26, 164, holdVerbs[Basketball.langIndex], -1, 2);
        textRenderer.drawString(graphics, 66, 165, tapVerbs[Basketball.langIndex], -1, 2);
        textRenderer.drawString(graphics, 114, 164, holdVerbs[Basketball.langIndex], -1, 2);
        textRenderer.drawString(graphics, 154, 165, tapVerbs[Basketball.langIndex], -1, 2);
    }

    /**
     * Black fill, the header image at the top, then the menu background tiled in 32-pixel steps
     * from y 19: six columns (0 to 160) and seven rows (19 to 211).
     */
    private static void drawBackground(Graphics graphics)
    {
        graphics.setClip(0, 0, 176, 220);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.drawImage(Basketball.imgFrame, 0, 0, 0);
        for (int y = 19; y < 220; y += 32)
        {
            for (int x = 0; x < 176; x += 32)
            {
                graphics.drawImage(Basketball.imgCourt, x, y, 0);
            }
        }
    }

    /**
     * Clears the strip at y 199 and draws tickerText from tickerX, so any part off the screen is
     * clipped away.
     */
    private void drawTicker(Graphics graphics)
    {
        graphics.setClip(0, 199, 176, 11);
        graphics.setColor(0);
        graphics.fillRect(0, 199, 176, 11);
        textRenderer.drawString(graphics, tickerX, 200, tickerText, -1, 0);
    }

    // Score per quarter of both teams
    private void drawTeamComparison(Graphics graphics)
    {
        graphics.setClip(0, 0, 176, 220);
        int homeSide = GameScene.getHomeSide();
        int awaySide = GameScene.getAwaySide();
        String awayAbbrev = Basketball.currentGame.getTeamAbbrev(awaySide);
        textRenderer.drawString(graphics, 44, 54, awayAbbrev, awayAbbrev.length(), 0);
        String homeAbbrev = Basketball.currentGame.getTeamAbbrev(homeSide);
        textRenderer.drawString(graphics, 98, 54, homeAbbrev, homeAbbrev.length(), 0);
        for (int quarter = 1; quarter < 5; quarter++)
        {
            String awayScore = new StringBuffer().append("").append(Basketball.currentGame.getQuarterScore(awaySide, quarter)).toString();
            textRenderer.drawString(graphics, 60, 65 + 11 * (quarter - 1), awayScore, awayScore.length(), 2);
            String homeScore = new StringBuffer().append("").append(Basketball.currentGame.getQuarterScore(homeSide, quarter)).toString();
            textRenderer.drawString(graphics, 114, 65 + 11 * (quarter - 1), homeScore, homeScore.length(), 2);
            String quarterText = new StringBuffer().append("").append(quarter).toString();
            textRenderer.drawString(graphics, 87, 65 + 11 * (quarter - 1), quarterText, quarterText.length(), 2);
        }
    }

    /**
     * Shaded 100-pixel box at (38, 48) with the quarter grid on it; drawTeamComparison writes into
     * the cells.
     */
    private void drawPanel(Graphics graphics)
    {
        Widget.drawShadedBox(graphics, 38, 48, 100, 100, 255, 0);
        drawScoreGrid(graphics, 38, 48);
    }

    /**
     * Sets an options label from the current setting: 1009 shows music on or off, 1010
     * Basketball.hasSave and 1011 the time limit. A time limit outside the four known values, or
     * any other option id, leaves the label unchanged.
     */
    public static void setOptionLabel(Widget label, int optionId)
    {
        int textId;
        if (optionId == 1009)
        {
            if (Basketball.musicEnabled)
            {
                textId = 1162;
            }
            else
            {
                textId = 1163;
            }
        }
        else if (optionId == 1010)
        {
            if (Basketball.hasSave)
            {
                textId = 1168;
            }
            else
            {
                textId = 1169;
            }
        }
        else
        {
            if (optionId != 1011)
            {
                return;
            }
            switch (Basketball.timeLimit)
            {
                case 180000:
                    textId = 1164;
                    break;
                case 300000:
                    textId = 1165;
                    break;
                case 420000:
                    textId = 1166;
                    break;
                case 720000:
                    textId = 1167;
                    break;
                default:
                    return;
            }
        }
        label.setText(Basketball.engine.getString(textId));
    }

    private static void drawScoreGrid(Graphics graphics, int x, int y)
    {
        graphics.setColor(16777215);
        x += 5;
        y += 3;
        for (int row = 0; row < 6; row++)
        {
            graphics.setClip(x, y + row * 11, 90, 1);
            graphics.fillRect(x, y + row * 11, 90, 1);
        }
        graphics.setClip(x, y, 1, 55);
        graphics.fillRect(x, y, 1, 55);
        x += 35;
        graphics.setClip(x, y, 1, 55);
        graphics.fillRect(x, y, 1, 55);
        x += 19;
        graphics.setClip(x, y, 1, 55);
        graphics.fillRect(x, y, 1, 55);
        x += 35;
        graphics.setClip(x, y, 1, 55);
        graphics.fillRect(x, y, 1, 55);
    }

    /**
     * Draws a one-pixel outline of the rectangle, clipped to it.
     */
    private static void drawFrame(Graphics graphics, int x, int y, int width, int height, int color)
    {
        graphics.setClip(x, y, width, height);
        graphics.setColor(color);
        graphics.fillRect(x, y, width, 1);
        graphics.fillRect(x, y + 1, 1, height - 1);
        graphics.fillRect(x, y + height - 1, width, 1);
        graphics.fillRect(x + width - 1, y + 1, 1, height - 1);
    }

    /**
     * Fills the rectangle but leaves its four corner pixels unpainted, giving rounded corners.
     */
    public static void fillRoundRect(Graphics graphics, int x, int y, int width, int height, int color)
    {
        graphics.setClip(x, y, width, height);
        graphics.setColor(color);
        graphics.fillRect(x + 1, y, width - 2, 1);
        graphics.fillRect(x, y + 1, width, height - 2);
        graphics.fillRect(x + 1, y + height - 1, width - 2, 1);
    }

    /**
     * The leader's card is white and the other black; on a tie the home side counts as leader.
     * teamIdB's logo fills cache slot 0 and teamIdA's slot 1.
     */
    private void drawTeamCards(Graphics graphics)
    {
        int homeSide = GameScene.getHomeSide();
        int awaySide = GameScene.getAwaySide();
        int leader = homeSide;
        if (Basketball.currentGame.getTeamScore(homeSide) < Basketball.currentGame.getTeamScore(awaySide))
        {
            leader = awaySide;
        }
        fillRoundRect(graphics, 32, 48, 40, 40, leader == awaySide ? 16777215 : 0);
        drawTeamLogo(graphics, Basketball.teamIdB, 33, 49, 0);
        fillRoundRect(graphics, 104, 48, 40, 40, leader == homeSide ? 16777215 : 0);
        drawTeamLogo(graphics, Basketball.teamIdA, 105, 49, 1);
        drawFrame(graphics, 11, 90, 154, 112, 16750899);
    }

    private void drawRosterScreen(Graphics graphics)
    {
        drawVsScreen(graphics);
    }

    /**
     * The frame image holds two 52-pixel frames side by side. started selects the second one by
     * shifting the image 52 pixels left inside the clip.
     */
    private void drawLogoPicker(Graphics graphics)
    {
        int frameOffset = 0;
        if (Basketball.started)
        {
            frameOffset = 52;
        }
        Image image = Basketball.loadImage("/logoFrame.png");
        graphics.setClip(20, 66, 52, 50);
        graphics.drawImage(image, 20 - frameOffset, 66, 0);
        drawTeamLogo(graphics, Basketball.teamIdB, 27, 72, 0);
        if (GameScreen.screenId != 12 && Basketball.gameMode != 0)
        {
            drawTeamLogo(graphics, Basketball.teamIdA, 27, 72, 1);
        }
        else
        {
            drawTeamLogo(graphics, Basketball.teamIdB, 27, 72, 0);
        }
    }

    /**
     * Draws both teams with the versus mark, or the teamArticles text for other languages. On
     * screen 10 the two frames use opposite halves of the frame image according to started, and
     * city and name are printed beside each logo. On other screens both logos sit on one row.
     */
    private void drawVsScreen(Graphics graphics)
    {
        Image image = Basketball.loadImage("/logoFrame.png");
        graphics.setClip(0, 0, 176, 210);
        if (Basketball.langIndex == 0)
        {
            graphics.drawImage(Basketball.loadImage("/vs.png"), 77, 110, 0);
        }
        else
        {
            textRenderer.drawString(graphics, 88, 110, teamArticles[Basketball.langIndex], -1, 2);
        }
        if (GameScreen.screenId == 10)
        {
            int awayOffset = 0;
            if (Basketball.started)
            {
                awayOffset = 52;
            }
            graphics.setClip(26, 66, 52, 50);
            graphics.drawImage(image, 26 - awayOffset, 66, 0);
            drawTeamLogo(graphics, Basketball.teamIdB, 33, 72, 0);
            String awayCity = Basketball.teamCities[1];
            String awayName = Basketball.teamNames[1];
            graphics.setClip(0, 0, 176, 210);
            textRenderer.drawString(graphics, 78, 72, awayCity, -1, 0);
            textRenderer.drawString(graphics, 78, 84, awayName, -1, 0);
            int homeOffset = 0;
            if (!Basketball.started)
            {
                homeOffset = 52;
            }
            graphics.setClip(98, 123, 52, 50);
            graphics.drawImage(image, 98 - homeOffset, 123, 0);
            drawTeamLogo(graphics, Basketball.teamIdA, 105, 129, 1);
            String homeCity = Basketball.teamCities[0];
            String homeName = Basketball.teamNames[0];
            graphics.setClip(0, 0, 176, 210);
            textRenderer.drawString(graphics, 98, 129, homeCity, -1, 4);
            textRenderer.drawString(graphics, 98, 141, homeName, -1, 4);
            return;
        }
        graphics.setClip(26, 85, 52, 50);
        graphics.drawImage(image, 26, 85, 0);
        drawTeamLogo(graphics, Basketball.teamIdB, 33, 91, 0);
        graphics.setClip(98, 85, 52, 50);
        graphics.drawImage(image, 98, 85, 0);
        drawTeamLogo(graphics, Basketball.teamIdA, 105, 91, 1);
    }

    /**
     * Loads team's logo into cache slot only while the slot is empty. releaseTeamLogos must
     * run whenever a side changes team, or the old logo stays.
     */
    private static void drawTeamLogo(Graphics graphics, int team, int x, int y, int slot)
    {
        if (Basketball.logoImages[slot] == null)
        {
            Basketball.logoImages[slot] = Basketball.loadImage(teamLogoPaths[team]);
        }
        graphics.setClip(x, y, 38, 38);
        graphics.drawImage(Basketball.logoImages[slot], x - 0, y - 0, 0);
    }

    // Draws the up and down scroll arrows around a text area
    private static void drawScrollArrows(Graphics graphics, int centerX, int top, int height)
    {
        // The credits screen (20) draws no arrows in any language but index 0.
        if (Basketball.langIndex != 0 && GameScreen.screenId == 20)
        {
            return;
        }
        // The up arrow uses sprite 1 and the down arrow sprite 3, both 11 by 8 and centred on
        // centerX. The help call with (5, 37, 160) puts the up arrow at x 0, y 37, and the down
        // arrow at y 37 + 160 - 4 = 193.
        int upSrcX = arrowSprites[1][0];
        int upSrcY = arrowSprites[1][1];
        int upWidth = arrowSprites[1][2];
        int upHeight = arrowSprites[1][3];
        int upX = centerX - upWidth / 2;
        int upY = top;
        graphics.setClip(0, 0, 176, 220);
        graphics.clipRect(upX, upY, upWidth, upHeight);
        graphics.drawImage(Basketball.imgBall, upX - upSrcX, upY - upSrcY, 0);
        int downSrcX = arrowSprites[3][0];
        int downSrcY = arrowSprites[3][1];
        int downWidth = arrowSprites[3][2];
        int downHeight = arrowSprites[3][3];
        int downX = centerX - downWidth / 2;
        int downY = top + height - downHeight / 2;
        graphics.setClip(0, 0, 176, 220);
        graphics.clipRect(downX, downY, downWidth, downHeight);
        graphics.drawImage(Basketball.imgBall, downX - downSrcX, downY - downSrcY, 0);
    }

    /**
     * Places the two side markers. gameMode 1 puts the arrow at x 118 and the label at 42, -1 puts
     * them at 45 and 112, and 0 centres them at 82 and 77.
     */
    private static void drawSideSelector(Graphics graphics)
    {
        int arrowX;
        int labelX;
        if (Basketball.gameMode == 1)
        {
            arrowX = 118;
            labelX = 42;
        }
        else if (Basketball.gameMode == -1)
        {
            arrowX = 45;
            labelX = 112;
        }
        else
        {
            arrowX = 82;
            labelX = 77;
        }
        graphics.setClip(arrowX, 67, 13, 18);
        graphics.drawImage(Basketball.imgBall, arrowX - 76, 23, 0);
        graphics.setClip(labelX, 136, 24, 18);
        graphics.drawImage(Basketball.imgBall, labelX - 89, 92, 0);
    }

    /**
     * Six rows 13 pixels apart from y 69. Row 0 is the heading, and row statRow + 1 is highlighted
     * among the five player rows. Column dividers sit at x 95 and 125, with side arrows at both
     * edges.
     */
    private static void drawStatsTable(Graphics graphics)
    {
        for (int row = 0; row < 6; row++)
        {
            int color = 6579044;
            int y = 69 + 13 * row;
            if (row == 0)
            {
                color = 12135953;
            }
            else if (Basketball.statRow == row - 1)
            {
                color = 12350736;
            }
            fillRoundRect(graphics, 22, y, 133, 11, color);
            graphics.setColor(14737520);
            graphics.setClip(95, y, 1, 11);
            graphics.fillRect(95, y, 1, 11);
            graphics.setClip(125, y, 1, 11);
            graphics.fillRect(125, y, 1, 11);
        }
        graphics.setClip(2, 104, 7, 12);
        graphics.drawImage(Basketball.imgBall, -93, 42, 0);
        graphics.setClip(163, 104, 7, 12);
        graphics.drawImage(Basketball.imgBall, 75, 42, 0);
    }

    /**
     * Moves the ticker 5 pixels per tick and starts the next stage once the text has left the
     * screen, counting 5 pixels per character. A 40-character text starting at 176 passes -200
     * after 76 ticks.
     */
    private void scrollTicker()
    {
        tickerX -= 5;
        if (tickerX < tickerText.length() * -5)
        {
            textPhase++;
            updateTicker();
        }
    }

    /**
     * Starts a new ticker text at the right edge. The start overlay (41) always shows text 1144
     * with the away name, home name and home city. The other overlays cycle through scorers,
     * defenders and team fouls; after fouls textPhase is set to -1, so the next increment restarts
     * at 0.
     */
    private void updateTicker()
    {
        int homeSide = GameScene.getHomeSide();
        int awaySide = GameScene.getAwaySide();
        String[] texts = new String[3];
        texts[0] = Basketball.currentGame.getTeamName(awaySide);
        texts[1] = Basketball.currentGame.getTeamName(homeSide);
        texts[2] = Basketball.currentGame.getTeamCity(homeSide);
        tickerX = 176;
        switch (GameScreen.screenId)
        {
            case 41:
                tickerText = Widget.formatString(Basketball.engine.getString(1144), 3, texts, 0, null);
                return;
            default:
                switch (textPhase)
                {
                    case 0:
                        buildScoringTicker();
                        return;
                    case 1:
                        buildDefenseTicker();
                        return;
                    default:
                        buildTeamTicker();
                        textPhase = -1;
                        return;
                }
        }
    }

    // Singular text id for a count of one, plural text id otherwise
    private static int textIdForCount(int textId, int count)
    {
        if (count != 1)
        {
            return textId + 1;
        }
        return textId;
    }

    /**
     * One line per side from its best scorer, home line first. Points count 2 per two-pointer and
     * 3 per three-pointer, and rebounds are added, with singular or plural words from ids 1151 and
     * 1153.
     */
    private void buildScoringTicker()
    {
        int homeSide = GameScene.getHomeSide();
        int awaySide = GameScene.getAwaySide();
        Player2 homeScorer = Basketball.currentGame.getBestScorer(homeSide);
        Player2 awayScorer = Basketball.currentGame.getBestScorer(awaySide);
        int homeRebounds = homeScorer.rebounds;
        int homePoints = homeScorer.twoPtMade * 2 + homeScorer.threePtMade * 3;
        int awayRebounds = awayScorer.rebounds;
        int awayPoints = awayScorer.twoPtMade * 2 + awayScorer.threePtMade * 3;
        String[] texts = new String[5];
        texts[0] = homeScorer.nickname;
        texts[1] = homeScorer.fullName;
        texts[2] = Basketball.currentGame.getTeamName(homeSide);
        texts[3] = Basketball.engine.getString(textIdForCount(1151, homePoints));
        texts[4] = Basketball.engine.getString(textIdForCount(1153, homeRebounds));
        int[] numbers = new int[2];
        numbers[0] = homePoints;
        numbers[1] = homeRebounds;
        String homeLine = Widget.formatString(Basketball.engine.getString(1155), 5, texts, 2, numbers);
        texts[0] = awayScorer.nickname;
        texts[1] = awayScorer.fullName;
        texts[2] = Basketball.currentGame.getTeamName(awaySide);
        texts[3] = Basketball.engine.getString(textIdForCount(1151, awayPoints));
        texts[4] = Basketball.engine.getString(textIdForCount(1153, awayRebounds));
        numbers[0] = awayPoints;
        numbers[1] = awayRebounds;
        String awayLine = Widget.formatString(Basketball.engine.getString(1156), 5, texts, 2, numbers);
        tickerText = new StringBuffer().append(homeLine).append(awayLine).toString();
    }

    /**
     * One line per side's best defender by steals and blocks, with assists and steals. Text ids
     * 1145 and 1147 have their plural forms at +1.
     */
    private void buildDefenseTicker()
    {
        int homeSide = GameScene.getHomeSide();
        int awaySide = GameScene.getAwaySide();
        Player2 homeBest = Basketball.currentGame.getBestDefender(homeSide);
        Player2 awayBest = Basketball.currentGame.getBestDefender(awaySide);
        byte homeAssists = homeBest.assists;
        byte homeSteals = homeBest.steals;
        byte awayAssists = awayBest.assists;
        byte awaySteals = awayBest.steals;
        String[] texts = new String[5];
        texts[0] = homeBest.nickname;
        texts[1] = homeBest.fullName;
        texts[2] = Basketball.currentGame.getTeamName(homeSide);
        texts[3] = Basketball.engine.getString(textIdForCount(1145, homeAssists));
        texts[4] = Basketball.engine.getString(textIdForCount(1147, homeSteals));
        int[] numbers = new int[2];
        numbers[0] = homeAssists;
        numbers[1] = homeSteals;
        String homeLine = Widget.formatString(Basketball.engine.getString(1149), 5, texts, 2, numbers);
        texts[0] = awayBest.nickname;
        texts[1] = awayBest.fullName;
        texts[2] = Basketball.currentGame.getTeamName(awaySide);
        texts[3] = Basketball.engine.getString(textIdForCount(1145, awayAssists));
        texts[4] = Basketball.engine.getString(textIdForCount(1147, awaySteals));
        numbers[0] = awayAssists;
        numbers[1] = awaySteals;
        String awayLine = Widget.formatString(Basketball.engine.getString(1150), 5, texts, 2, numbers);
        tickerText = new StringBuffer().append(homeLine).append(awayLine).toString();
    }

    /**
     * Fouls of both teams in text 1157, home first.
     */
    private static void buildTeamTicker()
    {
        int homeSide = GameScene.getHomeSide();
        int awaySide = GameScene.getAwaySide();
        int homeFouls = Basketball.currentGame.getTeamFouls(homeSide);
        int awayFouls = Basketball.currentGame.getTeamFouls(awaySide);
        String[] texts = new String[2];
        texts[0] = Basketball.currentGame.getTeamName(homeSide);
        texts[1] = Basketball.currentGame.getTeamName(awaySide);
        int[] numbers = new int[2];
        numbers[0] = homeFouls;
        numbers[1] = awayFouls;
        tickerText = Widget.formatString(Basketball.engine.getString(1157), 2, texts, 2, numbers);
    }

    /**
     * Moves the cursor on the stats screens. Rows wrap within 0 to 4, and columns within 8 on
     * ratings (13) or 11 on the box score (15). For example, key 2 from column 0 gives 8 - 1 = 7
     * on screen 13.
     */
    private void handleTeamNav(int code)
    {
        int columns = 8;
        if (GameScreen.screenId == 15)
        {
            columns = 11;
        }
        switch (code)
        {
            case 1:
                Basketball.statRow = Basketball.statRow > 0 ? Basketball.statRow - 1 : 4;
                break;
            case 2:
                Basketball.statColumn = (Basketball.statColumn > 0 ? Basketball.statColumn : columns) - 1;
                break;
            case 5:
                Basketball.statColumn = Basketball.statColumn < columns - 1 ? Basketball.statColumn + 1 : 0;
                break;
            case 6:
                Basketball.statRow = Basketball.statRow < 4 ? Basketball.statRow + 1 : 0;
                break;
            default:
                break;
        }
        if (GameScreen.screenId == 15)
        {
            updateDetailScreen();
        }
        else
        {
            updateRatingScreen();
        }
        Basketball.repaintCanvas();
    }

    /**
     * On screen 14, keys 2 and 5 both flip gameMode between 0 and 1, switching whose totals are
     * shown.
     */
    private void handleSideKey(int code)
    {
        switch (code)
        {
            case 2:
            case 5:
                Basketball.gameMode = (Basketball.gameMode + 1) % 2;
                break;
            default:
                break;
        }
        updateGameLabels();
        Basketball.repaintCanvas();
    }

    /**
     * Copies side 1's offense, defense and overall ratings into widgets 238 to 240, keeping the
     * strings in Basketball fields.
     */
    private void updateTeamStats()
    {
        Widget offenseLabel = findChildById(238);
        Basketball.offenseText = new StringBuffer().append("").append(Basketball.teamOffense[1]).toString();
        offenseLabel.setText(Basketball.offenseText);
        Widget defenseLabel = findChildById(239);
        Basketball.defenseText = new StringBuffer().append("").append(Basketball.teamDefense[1]).toString();
        defenseLabel.setText(Basketball.defenseText);
        Widget overallLabel = findChildById(240);
        Basketball.overallText = new StringBuffer().append("").append(Basketball.teamOverall[1]).toString();
        overallLabel.setText(Basketball.overallText);
    }

    /**
     * Team totals for screen 14: gameMode above 0 shows the home side, otherwise the away side.
     * Score, fouls and percentage go to widgets 258 to 260.
     */
    private void updateGameLabels()
    {
        GameScene game = Basketball.currentGame;
        int side = GameScene.getAwaySide();
        if (Basketball.gameMode > 0)
        {
            side = GameScene.getHomeSide();
        }
        Widget titleLabel = findChildById(233);
        Basketball.hintText = new StringBuffer().append(game.getTeamCity(side)).append(" ").append(game.getTeamName(side)).toString();
        titleLabel.setText(Basketball.hintText);
        Widget scoreLabel = findChildById(258);
        Basketball.offenseText = new StringBuffer().append("").append(game.getTeamScore(side)).toString();
        scoreLabel.setText(Basketball.offenseText);
        Widget foulsLabel = findChildById(259);
        Basketball.defenseText = new StringBuffer().append("").append(game.getTeamFouls(side)).toString();
        foulsLabel.setText(Basketball.defenseText);
        Widget pctLabel = findChildById(260);
        Basketball.overallText = new StringBuffer().append("").append(game.getTeamPct(side)).toString();
        pctLabel.setText(Basketball.overallText);
    }

    // Column 0 shows the position code, any other column the stat value
    private static void setStatLabel(Widget label, int[] stats, int column, int row, int side)
    {
        String text;
        switch (column)
        {
            case 0:
                text = positionCodes[row];
                break;
            default:
                text = new StringBuffer().append("").append(stats[column]).toString();
                break;
        }
        Basketball.statTexts[side][row] = text;
        label.setText(Basketball.statTexts[side][row]);
    }

    /**
     * Box score for the five players of one side, showing statColumn and the following column with
     * wrap at 11. Column 0 shows the position code, so from column 10 the second column shows
     * positions. gameMode 0 picks the away side with the side-1 title; otherwise the home side
     * with the side-0 title.
     */
    private void updateDetailScreen()
    {
        int column = Basketball.statColumn;
        int nextColumn = (Basketball.statColumn + 1) % 11;
        findChildById(261).setText(Basketball.engine.getString(1278));
        Widget titleLabel = findChildById(233);
        GameScene game = Basketball.currentGame;
        int side;
        if (Basketball.gameMode == 0)
        {
            titleLabel.setText(Basketball.aboutText);
            side = GameScene.getAwaySide();
        }
        else
        {
            titleLabel.setText(Basketball.hintText);
            side = GameScene.getHomeSide();
        }
        findChildById(241).setText(Basketball.engine.getString(statLabelIds[column]));
        findChildById(242).setText(Basketball.engine.getString(statLabelIds[nextColumn]));
        // Names are printed as the first letter of the nickname, a period and the full name.
        for (int player = 0; player < 5; player++)
        {
            int[] stats = new int[11];
            stats[0] = player;
            stats[1] = game.getPlayerPoints(side, player);
            stats[2] = game.getFgPct(side, player);
            stats[3] = game.getPlayer(side, player).threePtMade;
            stats[4] = game.getPlayer(side, player).twoPtMade;
            stats[5] = game.getPlayer(side, player).threePtAttempts;
            stats[6] = game.getPlayer(side, player).twoPtAttempts;
            stats[7] = game.getPlayer(side, player).assists;
            stats[8] = game.getPlayer(side, player).blocks;
            stats[9] = game.getPlayer(side, player).rebounds;
            stats[10] = game.getPlayer(side, player).steals;
            Widget nameLabel = findChildById(243 + player);
            Basketball.playerNameTexts[player] = new StringBuffer().append(game.getPlayer(side, player).nickname.charAt(0)).append(". ")
                    .append(game.getPlayer(side, player).fullName).toString();
            nameLabel.setText(Basketball.playerNameTexts[player]);
            setStatLabel(findChildById(248 + player), stats, column, player, 0);
            setStatLabel(findChildById(253 + player), stats, nextColumn, player, 1);
        }
    }

    /**
     * Ratings for the five players of side 1 as loaded by loadTeamStats, two columns at a time
     * with wrap at 8. Names are the first initial plus the last name.
     */
    private void updateRatingScreen()
    {
        int column = Basketball.statColumn;
        int nextColumn = (Basketball.statColumn + 1) % 8;
        findChildById(261).setText(Basketball.engine.getString(1277));
        Widget titleLabel = findChildById(233);
        titleLabel.setText(Basketball.aboutText);
        findChildById(241).setText(Basketball.engine.getString(rosterLabelIds[column]));
        findChildById(242).setText(Basketball.engine.getString(rosterLabelIds[nextColumn]));
        for (int player = 0; player < 5; player++)
        {
            int[] stats = new int[8];
            stats[0] = player;
            stats[1] = Basketball.playerPosX[1][player];
            stats[2] = Basketball.playerPosY[1][player];
            stats[3] = Basketball.playerStateA[1][player];
            stats[4] = Basketball.playerStateB[1][player];
            stats[5] = Basketball.playerStateC[1][player];
            stats[6] = Basketball.playerStateD[1][player];
            stats[7] = Basketball.playerStateE[1][player];
            Widget nameLabel = findChildById(243 + player);
            Basketball.playerNameTexts[player] = new StringBuffer().append("").append(Basketball.playerFirstNames[1][player].charAt(0)).append(". ")
                    .append(Basketball.playerLastNames[1][player]).toString();
            nameLabel.setText(Basketball.playerNameTexts[player]);
            setStatLabel(findChildById(248 + player), stats, column, player, 0);
            setStatLabel(findChildById(253 + player), stats, nextColumn, player, 1);
        }
    }

    // Text up to the first zero byte
    public static String bytesToString(byte[] data, int maxLength)
    {
        int length;
        // Stops at maxLength when no zero byte comes first. The bytes are decoded with the
        // platform default encoding, so "ABC" followed by zeros in a 16-byte field gives "ABC".
        for (length = 0; length < maxLength && data[length] != 0; length++)
        {
        }
        return new String(data, 0, length);
    }

    // Reads a 272-byte team record from the roster store, or from the bundled stats file
    public static void loadTeamStats(int team, int side)
    {
        // A record is 4 rating bytes, three 16-byte texts and five 44-byte player entries: 4 + 48
        // + 220 = 272, so team 2 starts at byte 544. The roster store takes priority, and the
        // bundled /bball.stats is used when it cannot be opened. An empty store leaves the side
        // unchanged, and any read error is ignored.
        RecordStore store = null;
        try
        {
            try
            {
                store = RecordStore.openRecordStore("roster", false);
            }
            catch (Exception e)
            {
            }
            InputStream source;
            if (store == null)
            {
                source = GameScreen.class.getResourceAsStream("/bball.stats");
            }
            else
            {
                if (0 == store.getNumRecords())
                {
                    store.closeRecordStore();
                    return;
                }
                byte[] data = new byte[store.getSize()];
                int numRecords = store.getNumRecords();
                // Record r is copied to offset (r - 1) * 2048, so the records form one stream in
                // record order.
                for (int record = 1; record < numRecords + 1; record++)
                {
                    byte[] recordData = store.getRecord(record);
                    ByteArrayInputStream recordBuffer = new ByteArrayInputStream(recordData);
                    DataInputStream recordIn = new DataInputStream(recordBuffer);
                    recordIn.readFully(data, (record - 1) * 2048, store.getRecordSize(record));
                }
                store.closeRecordStore();
                source = new ByteArrayInputStream(data);
            }
            DataInputStream in = new DataInputStream(source);
            byte[] text = new byte[16];
            in.skip(team * 272);
            Basketball.teamScores[side] = in.read();
            Basketball.teamOffense[side] = in.read();
            Basketball.teamDefense[side] = in.read();
            Basketball.teamOverall[side] = in.read();
            in.read(text, 0, 16);
            Basketball.teamNames[side] = bytesToString(text, 16);
            in.read(text, 0, 16);
            Basketball.teamCities[side] = bytesToString(text, 16);
            in.read(text, 0, 16);
            Basketball.teamAbbrevs[side] = bytesToString(text, 16);
            // Each player entry holds seven stat bytes, one skipped byte and a skipped int, then
            // the first and last names.
            for (int player = 0; player < 5; player++)
            {
                Basketball.playerPosX[side][player] = (byte) in.read();
                Basketball.playerPosY[side][player] = (byte) in.read();
                Basketball.playerStateA[side][player] = (byte) in.read();
                Basketball.playerStateB[side][player] = (byte) in.read();
                Basketball.playerStateC[side][player] = (byte) in.read();
                Basketball.playerStateD[side][player] = (byte) in.read();
                Basketball.playerStateE[side][player] = (byte) in.read();
                in.read();
                in.readInt();
                in.read(text, 0, 16);
                Basketball.playerFirstNames[side][player] = bytesToString(text, 16);
                in.read(text, 0, 16);
                Basketball.playerLastNames[side][player] = bytesToString(text, 16);
            }
            in.close();
        }
        catch (Exception e)
        {
        }
    }
}
