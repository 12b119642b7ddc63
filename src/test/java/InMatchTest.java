import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * In-match menus, stats and host suspend and the pause clock. The tests
 * share one MIDlet and run in name order; the match ones start and end on the main menu. Match
 * start, quit and the state dump are SaveLoadTest's.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InMatchTest
{
    static Object field(Class<?> c, Object o, String name) throws Exception
    {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** startTimer at a pause and accumulateTime at the resume push pending events back by the pause. */
    @Test
    public void a_pauseClockDelaysPendingEvents()
    {
        Host.toMainMenu();
        final int[] fired = new int[1];
        Widget w = new Widget()
        {
            public int handleEvent(int e, int a, int b)
            {
                if (e == 0x204)
                {
                    fired[0]++;
                }
                return 1;
            }
        };
        GameCanvas.addPending(w, 1000);
        GameCanvas.startTimer();
        Host.sleep(600);
        GameCanvas.accumulateTime();
        Host.sleep(700); // 1300 ms in: due at 1600 now, not 1000
        assertEquals(0, fired[0]);
        Host.sleep(700);
        GameCanvas.removePending(w);
        assertEquals(1, fired[0]);
    }

    /**
     * Pause > Resume continues the same match; Options (sound, help, about, back) returns to
     * Pause; Quit > back returns to Pause; Quit > Yes ends the match through EndGame to the main menu.
     */
    @Test
    public void b_pauseMenuResumeOptionsQuit()
    {
        SaveLoadTest.toMatch();
        GameScene game = Basketball.currentGame;
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        int clock = game.gameClock;
        assertTrue(clock < 180000);
        Host.key(Host.FIRE);
        assertSame(game, Widget.getCurrentScene());
        assertTrue(game.running);
        assertEquals(1, game.quarter);
        assertTrue(game.gameClock <= clock && game.gameClock > clock - 1000);

        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        Host.keys(Host.DOWN, Host.DOWN, Host.FIRE);
        Host.awaitScreen(5, 2000);
        boolean music = Basketball.musicEnabled;
        Host.key(Host.FIRE);
        assertEquals(!music, Basketball.musicEnabled);
        Host.key(Host.FIRE);
        Host.keys(Host.DOWN, Host.FIRE);
        Host.awaitScreen(17, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(5, 2000);
        Host.keys(Host.DOWN, Host.DOWN, Host.FIRE);
        Host.awaitScreen(38, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(5, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);

        Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        Host.awaitScreen(16, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        SaveLoadTest.quitToMain();
        assertEquals(null, Basketball.currentGame);
    }

    /**
     * Pause > Stats shows score, fouls and shooting of one side, left/right the other;
     * Player stats show each counter under the label that names it; the end-of-quarter overlay's
     * tickers name the best players with their counters, and its Stats leads to the team stats and
     * back to the overlay.
     */
    @Test
    public void c_statsScreensAndTickers() throws Exception
    {
        SaveLoadTest.toMatch();
        GameScene g = Basketball.currentGame;
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        SaveLoadTest.markCounters();
        Host.keys(Host.DOWN, Host.FIRE);
        Host.awaitScreen(14, 2000);
        for (int k = 0; k < 2; k++)
        {
            int side = Basketball.gameMode == 0 ? GameScene.getAwaySide() : GameScene.getHomeSide();
            int made = 0, tried = 0;
            for (int i = 0; i < 5; i++)
            {
                Player2 p = g.getPlayer(side, i);
                made += p.twoPtMade + p.threePtMade;
                tried += p.twoPtAttempts + p.threePtAttempts;
            }
            assertEquals(g.getTeamCity(side) + " " + g.getTeamName(side), Basketball.hintText);
            assertEquals("" + g.getTeamScore(side), Basketball.offenseText);
            assertEquals("" + g.getTeamFouls(side), Basketball.defenseText);
            assertEquals("" + made * 100 / tried, Basketball.overallText);
            Host.key(Host.RIGHT);
        }

        Host.key(Host.FIRE);
        Host.awaitScreen(15, 2000);
        int side = Basketball.gameMode == 0 ? GameScene.getAwaySide() : GameScene.getHomeSide();
        for (int col = 1; col < 11; col++)
        {
            Host.key(Host.RIGHT);
            String label = Basketball.gameLogic.findChildById(241).text;
            for (int i = 0; i < 5; i++)
            {
                Player2 p = g.getPlayer(side, i);
                int points = 2 * p.twoPtMade + 3 * p.threePtMade;
                int tried = p.twoPtAttempts + p.threePtAttempts;
                int[] expected = {points, (p.twoPtMade + p.threePtMade) * 100 / tried, p.threePtMade, p.twoPtMade, p.threePtAttempts,
                        p.twoPtAttempts, p.assists, p.blocks, p.rebounds, p.steals};
                String[] names = {"PTS", "FG%", "3PM", "2PM", "3PA", "2PA", "AST", "BLK", "REB", "STL"};
                int n = java.util.Arrays.asList(names).indexOf(label);
                assertTrue(label, n >= 0);
                assertEquals(label + " row " + i, "" + expected[n], Basketball.statTexts[0][i]);
            }
        }

        // Back to the match, which ends its quarter: overlay 42 and its tickers.
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(14, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        g.gameClock = 50;
        Host.key(Host.FIRE);
        Host.awaitScreen(42, 5000);
        Method update = GameScreen.class.getDeclaredMethod("updateTicker");
        update.setAccessible(true);
        int home = GameScene.getHomeSide(), away = GameScene.getAwaySide();
        Player2 scorer = g.getBestScorer(home);
        Player2 defender = g.getBestDefender(away);
        String[] expected = {
                scorer.nickname + " " + scorer.fullName + " (" + g.getTeamName(home) + "): " + (2 * scorer.twoPtMade + 3 * scorer.threePtMade)
                        + " points, " + scorer.rebounds + " rebounds.",
                defender.nickname + " " + defender.fullName + " (" + g.getTeamName(away) + "): " + defender.assists + " assists, "
                        + defender.steals + " steals.",
                "Team fouls: " + g.getTeamName(home) + " " + g.getTeamFouls(home) + ", " + g.getTeamName(away) + " " + g.getTeamFouls(away)};
        for (int phase = 0; phase < 3; phase++)
        {
            Field textPhase = GameScreen.class.getDeclaredField("textPhase");
            textPhase.setAccessible(true);
            textPhase.setInt(null, phase);
            update.invoke(Basketball.gameLogic);
            String ticker = (String) field(GameScreen.class, null, "tickerText");
            assertTrue(ticker, ticker.contains(expected[phase]));
        }

        Host.keys(Host.DOWN, Host.FIRE);
        Host.awaitScreen(14, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(42, 3000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        SaveLoadTest.quitToMain();
    }

    /**
     * When the host puts another screen up (hideNotify) the match stops and its clock
     * stands; started and shown again, play goes on from that clock.
     */
    @Test
    public void d_hostSuspendStopsAndResumesMatch() throws Exception
    {
        SaveLoadTest.toMatch();
        GameScene g = Basketball.currentGame;
        long before = (Long) field(GameCanvas.class, null, "frameStart");
        Basketball.display.setCurrent(new Form("call"));
        Host.sleep(300);
        assertNotEquals("hideNotify reached the game", before, field(GameCanvas.class, null, "frameStart"));
        int clock = g.gameClock;
        Host.sleep(1500);
        assertEquals(clock, g.gameClock);
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
        Basketball.display.setCurrent(Basketball.canvas);
        Host.sleep(1000);
        assertTrue(g.gameClock + " after " + clock, g.gameClock < clock && g.gameClock > clock - 1500);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        SaveLoadTest.quitToMain();
    }
}
