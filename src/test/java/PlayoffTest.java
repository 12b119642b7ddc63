/*
 * Drives the Basketball MIDlet's playoff mode with simulated keys from Host and reads GameScreen's
 * private static bracket state through reflection to check each step. Each test begins with
 * newBracket, which walks from wherever the previous test stopped to a fresh bracket with its
 * intro panel closed, so all tests share one running MIDlet and its static state. The first four
 * tests press keys as a player would: seeding and scrolling, simulate or play, rounds to a
 * champion, and store and resume. The last two plant values in the static arrays and call
 * playSeriesRound and advanceBracket directly, pinning down the series and pairing rules the
 * key-driven tests rely on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Playoffs: the bracket, play or simulate, rounds to a champion, stored and resumed. */
public class PlayoffTest
{
    /**
     * Static because JUnit makes a new instance per test: set by the first newBracket call, so
     * only that call goes through Host.toMainMenu and later calls start from the screen the
     * previous test left.
     */
    private static boolean started;

    // ---- the four jobs, driven by keys through the MIDlet ----

    @Test
    public void newPlayoffSeedsSixteenTeamsAroundTheUserDrawsLogosAndScrolls() throws Exception
    {
        newBracket();
        byte user = (Byte) get("userTeam");
        byte[] seeds = bytes("bracketSeeds");
        assertEquals(user, Basketball.teamIdB);
        // The seeds are boxed and streamed, and a distinct count of 16 means no team is seeded
        // twice.
        assertEquals("16 different teams", 16, Arrays.stream(box(seeds)).distinct().count());
        assertTrue("user seeded", Arrays.asList(box(seeds)).contains(user));
        // userSlot is the index of the user's series; first-round series use slots 0 to 7, as the
        // loops below check.
        int slot = (Byte) get("userSlot");
        assertTrue("user in its series", bytes("seedTeamA")[slot] == user || bytes("seedTeamB")[slot] == user);
        // logos is indexed by team id, so each seeded team must have its logo loaded.
        Object[] logos = (Object[]) get("logos");
        for (byte t : seeds)
        {
            assertNotNull("logo of " + t, logos[t]);
        }
        // The arrow is chosen by the sign of bracketX and held for 400 ms; the assert asks only
        // that the offset moved, not in which direction.
        int x = (Integer) get("bracketX");
        Host.hold(x > 0 ? Host.LEFT : Host.RIGHT, 400);
        assertTrue("arrows scroll", x != (Integer) get("bracketX"));
    }

    @Test
    public void fireAsksYesSimulatesTheGamesNoPlaysTheSeededMatchAndEntersItsResult() throws Exception
    {
        newBracket();
        int slot = (Byte) get("userSlot");
        // FIRE asks, LEFT selects Yes and FIRE confirms, so one game of each of the eight
        // first-round series is simulated and pendingSave marks the result panel.
        Host.keys(Host.FIRE, Host.LEFT, Host.FIRE);
        assertTrue("result panel", Basketball.pendingSave);
        for (int s = 0; s < 8; s++)
        {
            assertEquals("every series played once", 1, bytes("gamesPlayed")[s]);
        }
        Host.key(Host.FIRE);
        byte a = bytes("seedTeamA")[slot], b = bytes("seedTeamB")[slot], user = (Byte) get("userTeam");
        // The user's win count so far, taken from winsA or winsB depending on which side of the
        // series the user was seeded on; it is the baseline for the check at the end.
        int userWins = (user == a ? bytes("winsA") : bytes("winsB"))[slot];

        // Without LEFT the answer stays No, which loads the user's own match; screen 41 may take
        // up to 20 s to come up.
        Host.keys(Host.FIRE, Host.FIRE);
        Host.awaitScreen(41, 20000);
        assertEquals(a, Basketball.teamIdA);
        assertEquals(b, Basketball.teamIdB);
        Host.key(Host.FIRE);
        GameScene game = Basketball.currentGame;
        // With gameMode 1 the user controls side 0, otherwise side 1, so the planted points below
        // favour the user either way.
        int userSide = Basketball.gameMode == 1 ? 0 : 1;
        // Both rows of the live match's points are zeroed and only column 1 is set, so the user's
        // side leads 90 to 80 when the match is ended.
        int[][] points = (int[][]) field(GameScene.class, "teamStatPoints").get(game);
        Arrays.fill(points[0], 0);
        Arrays.fill(points[1], 0);
        points[userSide][1] = 90;
        points[1 - userSide][1] = 80;
        // endGame is private and is called directly, ending the match at once instead of playing
        // it out in real time.
        Method end = GameScene.class.getDeclaredMethod("endGame");
        end.setAccessible(true);
        end.invoke(game);
        // Screen 50 follows the match; FIRE there returns to screen 34 once the result has been
        // entered into the bracket.
        Host.awaitScreen(50, 10000);
        Host.key(Host.FIRE);
        Host.awaitScreen(34, 10000);
        // gamesPlayed goes from 1 (the simulated game) to 2, and the second game's scores land at
        // index 1 of the series' score rows.
        assertEquals("result entered", 2, bytes("gamesPlayed")[slot]);
        assertEquals("a win for the user", userWins + 1, (user == a ? bytes("winsA") : bytes("winsB"))[slot]);
        assertEquals(90, ((int[][]) get(user == a ? "gameScoresA" : "gameScoresB"))[slot][1]);
        assertEquals(80, ((int[][]) get(user == a ? "gameScoresB" : "gameScoresA"))[slot][1]);
    }

    @Test
    public void roundsAdvanceTheRestIsSimulatedOnceTheUserIsOutAndTheFinalNamesAChampion() throws Exception
    {
        // The real generator is kept and restored in finally, so later tests do not run on the
        // all-zero one.
        Random real = Basketball.random;
        // Every number 0: every simulated game is won by team A, the better rank.
        Basketball.random = new Random()
        {
            protected int next(int bits)
            {
                return 0;
            }
        };
        try
        {
            newBracket();
            boolean triedNo = false;
            // At most 40 passes guard against a hang; roundIndex reaches 4 only after the final,
            // round 3, is decided.
            for (int n = 0; n < 40 && (Byte) get("roundIndex") != 4; n++)
            {
                int slot = (Byte) get("userSlot");
                if ((Byte) get("roundIndex") == 1 && !triedNo)
                {
                    // No in a later round starts the user's match of this round.
                    triedNo = true;
                    Host.keys(Host.FIRE, Host.FIRE);
                    Host.awaitScreen(29, 5000);
                    assertEquals(bytes("seedTeamA")[slot], Basketball.teamIdA);
                    assertEquals(bytes("seedTeamB")[slot], Basketball.teamIdB);
                    // SOFT_RIGHT leaves screen 29 for the bracket without playing, so the Yes
                    // below still decides this round by simulation.
                    Host.key(Host.SOFT_RIGHT);
                    Host.awaitScreen(34, 10000);
                }
                Host.keys(Host.FIRE, Host.LEFT, Host.FIRE);
                // userEliminated is read while the result panel is still up, before FIRE closes
                // it.
                boolean out = (Boolean) get("userEliminated");
                Host.key(Host.FIRE);
                if (out)
                {
                    // Once the user is out, closing the panel simulates every remaining round in
                    // one go, so roundIndex is already 4.
                    assertEquals("rest simulated", 4, (byte) (Byte) get("roundIndex"));
                }
            }
            assertTrue(triedNo);
            assertTrue("user out in round 2", (Boolean) get("userEliminated"));
            // 15 series in all: 8, 4, 2 and 1, with slot 14 holding the final.
            for (int s = 0; s < 15; s++)
            {
                byte wa = bytes("winsA")[s], wb = bytes("winsB")[s];
                assertTrue("series " + s, ((boolean[]) get("seriesDone"))[s]);
                // A series ends as soon as one side reaches 4 wins, so the larger count is exactly
                // 4 and the game count equals both counts added.
                assertEquals("series " + s + " won at 4", 4, Math.max(wa, wb));
                assertEquals(wa + wb, bytes("gamesPlayed")[s]);
                // winnerIds holds whichever seeded team reached 4 wins.
                assertEquals((wa == 4 ? bytes("seedTeamA") : bytes("seedTeamB"))[s], bytes("winnerIds")[s]);
            }
            assertEquals("champion", bytes("winnerIds")[14], (byte) (Byte) get("champion"));
        }
        finally
        {
            Basketball.random = real;
        }
    }

    @Test
    public void leavingStoresThePlayoffLoadBringsItBackNewStartsOver() throws Exception
    {
        newBracket();
        // One simulated game day with its panel closed, so the stored bracket holds results and is
        // not a fresh one.
        Host.keys(Host.FIRE, Host.LEFT, Host.FIRE, Host.FIRE);
        String before = snapshot();
        // SOFT_RIGHT leaves to the main menu, screen 3; DOWN, DOWN, FIRE picks Playoffs, which
        // offers screen 25 because a stored playoff exists, and FIRE there loads it.
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(3, 5000);
        Host.keys(Host.DOWN, Host.DOWN, Host.FIRE);
        Host.awaitScreen(25, 5000);
        Host.key(Host.FIRE);
        Host.awaitScreen(34, 10000);
        // snapshot compares every bracket field by content, so any field not stored and restored
        // shows up as a difference.
        assertEquals("bracket back as it was", before, snapshot());

        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(3, 5000);
        Host.keys(Host.DOWN, Host.DOWN, Host.FIRE);
        Host.awaitScreen(25, 5000);
        // DOWN then FIRE on screen 25 picks the other choice, which removes playoffs.dat before
        // screen 12.
        Host.keys(Host.DOWN, Host.FIRE);
        Host.awaitScreen(12, 5000);
        assertFalse("playoffs.dat deleted", Arrays.asList(stores()).contains("playoffs.dat"));
        Host.key(Host.FIRE);
        Host.awaitScreen(34, 10000);
        // No game played in series 0 shows the bracket was built anew and not loaded.
        assertEquals("new bracket", 0, bytes("gamesPlayed")[0]);
    }

    // ---- the rules these rest on ----

    @Test
    public void aSeriesEndsAtTheFourthWinAndTheRoundIsThenPlayedOut() throws Exception
    {
        newBracket();
        int slot = (Byte) get("userSlot");
        // The user is team A or team B of its series; the planted scores below are written from
        // team A's view.
        boolean userIsA = bytes("seedTeamA")[slot] == (Byte) get("userTeam");
        // Alternating results give the user 4 wins and 3 losses, so the series stays open through
        // all seven games and ends only on the last.
        boolean[] userWon = { true, false, true, false, true, false, true };
        for (int g = 0; g < 7; g++)
        {
            assertFalse("open after " + g + " games", ((boolean[]) get("seriesDone"))[slot]);
            // The hand-off endGame makes: resultScoreB is team B's score, resultScoreA team A's.
            boolean aWon = userWon[g] == userIsA;
            Basketball.resultScoreB = aWon ? 80 : 90;
            Basketball.resultScoreA = aWon ? 90 : 80;
            // playSeriesRound is an instance method, called on Basketball.gameLogic, and enters
            // one game from the resultScore hand-off.
            Method play = GameScreen.class.getDeclaredMethod("playSeriesRound");
            play.setAccessible(true);
            play.invoke(Basketball.gameLogic);
        }
        assertTrue(((boolean[]) get("seriesDone"))[slot]);
        assertEquals(4, (userIsA ? bytes("winsA") : bytes("winsB"))[slot]);
        assertEquals(3, (userIsA ? bytes("winsB") : bytes("winsA"))[slot]);
        assertEquals((byte) (Byte) get("userTeam"), bytes("winnerIds")[slot]);
        assertFalse((Boolean) get("userEliminated"));
        // When the user's series ends, the other series of the round are played out too, so
        // roundPending is set and all eight slots are done.
        assertTrue("every series of the round done", (Boolean) get("roundPending"));
        for (int s = 0; s < 8; s++)
        {
            assertTrue(((boolean[]) get("seriesDone"))[s]);
        }
    }

    @Test
    public void theNextRoundPairsTheWinnersWithTheBetterRankAsTeamA() throws Exception
    {
        newBracket();
        // These are the live static arrays, so writing into them changes GameScreen's state before
        // advanceBracket reads it.
        byte[] winnerIds = bytes("winnerIds"), winnerRanks = bytes("winnerRanks");
        for (int s = 0; s < 8; s++)
        {
            // Upsets: team B, the lower rank, wins every first-round series.
            winnerIds[s] = bytes("seedTeamB")[s];
            winnerRanks[s] = bytes("seedRankB")[s];
            ((boolean[]) get("seriesDone"))[s] = true;
        }
        // advanceBracket is static, hence invoke with a null target.
        Method advance = GameScreen.class.getDeclaredMethod("advanceBracket");
        advance.setAccessible(true);
        advance.invoke(null);
        assertEquals(1, (byte) (Byte) get("roundIndex"));
        // Round 1 holds 4 series, in slots 8 to 11.
        assertEquals(4, (byte) (Byte) get("slotCount"));
        byte user = (Byte) get("userTeam");
        boolean userFound = false;
        for (int i = 0; i < 4; i++)
        {
            int s = 8 + i;
            // Bracket order: the winners of series 2i and 2i+1 meet in slot 8+i, for example
            // series 2 and 3 in slot 9.
            assertEquals(winnerIds[2 * i], bytes("slotTeamA")[s]);
            assertEquals(winnerIds[2 * i + 1], bytes("slotTeamB")[s]);
            // seedTeamA is the winner with the lower rank number, whichever bracket position it
            // came from; with all upsets it is not always the even slot.
            boolean evenBetter = winnerRanks[2 * i] < winnerRanks[2 * i + 1];
            assertEquals(winnerIds[evenBetter ? 2 * i : 2 * i + 1], bytes("seedTeamA")[s]);
            assertEquals(winnerIds[evenBetter ? 2 * i + 1 : 2 * i], bytes("seedTeamB")[s]);
            assertTrue(bytes("seedRankA")[s] < bytes("seedRankB")[s]);
            assertFalse(((boolean[]) get("seriesDone"))[s]);
            assertEquals(7, bytes("winsNeeded")[s]);
            if (bytes("seedTeamA")[s] == user || bytes("seedTeamB")[s] == user)
            {
                userFound = true;
                assertEquals(s, (byte) (Byte) get("userSlot"));
            }
        }
        // The user has a slot in round 1 exactly when the user won a first-round series.
        assertEquals(userFound, Arrays.asList(box(winnerIds)).contains(user));
    }

    // ---- helpers ----

    /** From wherever the last test left the MIDlet: main menu, Playoffs, a new bracket, intro panel closed. */
    private static void newBracket()
    {
        if (!started)
        {
            started = true;
            Host.toMainMenu();
        }
        // Up to three SOFT_RIGHT presses back out of screen 34 when the previous test ended on the
        // bracket.
        for (int i = 0; i < 3 && GameScreen.getScreenId() == 34; i++)
        {
            Host.key(Host.SOFT_RIGHT);
        }
        Host.awaitScreen(3, 5000);
        Host.keys(Host.DOWN, Host.DOWN, Host.FIRE);
        // Screen 25 appears only when a stored playoff exists; DOWN, FIRE then picks the choice
        // that starts a new one.
        if (GameScreen.getScreenId() == 25)
        {
            Host.keys(Host.DOWN, Host.FIRE);
        }
        Host.awaitScreen(12, 5000);
        // FIRE on screen 12 builds the bracket, and a second FIRE closes the intro panel that
        // pendingSave marks.
        Host.key(Host.FIRE);
        Host.awaitScreen(34, 10000);
        assertTrue("intro panel", Basketball.pendingSave);
        Host.key(Host.FIRE);
        assertFalse(Basketball.pendingSave);
    }

    /**
     * Each field is wrapped in a one-element array for deepToString, so primitive and nested
     * arrays print by content and equal strings mean the same bracket state.
     */
    private static String snapshot() throws Exception
    {
        StringBuilder s = new StringBuilder();
        for (String n : new String[] { "gameScoresA", "gameScoresB", "slotTeamA", "slotTeamB", "seedTeamA", "seedTeamB", "winnerIds", "winnerRanks",
            "seedRankA", "seedRankB", "winsA", "winsB", "winsNeeded", "gamesPlayed", "seriesDone", "roundTeams", "bracketSeeds", "userTeam",
            "champion", "userSlot", "roundIndex", "slotCount", "userEliminated", "roundPending", "bracketOffsetX", "bracketOffsetY" })
        {
            s.append(n).append('=').append(Arrays.deepToString(new Object[] { get(n) })).append('\n');
        }
        return s.toString();
    }

    private static String[] stores()
    {
        // listRecordStores returns null when the MIDlet has no stores, which is turned into an
        // empty array.
        String[] names = RecordStore.listRecordStores();
        return names == null ? new String[0] : names;
    }

    /**
     * Boxing is needed because Arrays.asList and Arrays.stream on a byte[] would not give one
     * element per byte.
     */
    private static Byte[] box(byte[] a)
    {
        Byte[] r = new Byte[a.length];
        for (int i = 0; i < a.length; i++)
        {
            r[i] = a[i];
        }
        return r;
    }

    private static Field field(Class<?> c, String name) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * The bracket fields are static, so they are read with a null instance.
     */
    private static Object get(String name) throws Exception
    {
        return field(GameScreen.class, name).get(null);
    }

    private static byte[] bytes(String name) throws Exception
    {
        return (byte[]) get(name);
    }
}
