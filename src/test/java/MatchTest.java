import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The match under the host, driven with keys: exhibition set-up, play, period end and game end.
 * The tests run in name order on one match. Where a rule is checked, the scene's own timer is held
 * (GameCanvas repaints, and so steps the scene, only while its paused flag is set) while the test
 * puts the ball where the rule applies; the scene then runs the rule itself.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest
{
    static GameScene scene;

    @Test
    public void a_exhibitionSelectsTeamsAndSideThenStartsTheMatch()
    {
        Host.toMainMenu();
        Host.key(Host.FIRE);
        Host.awaitScreen(10, 5000);
        int away = Basketball.teamIdB;
        String awayTitle = Basketball.aboutText;
        Host.key(Host.RIGHT);
        assertEquals((away + 1) % 30, Basketball.teamIdB);
        assertNotEquals(awayTitle, Basketball.aboutText);
        int home = Basketball.teamIdA;
        Host.keys(Host.DOWN, Host.LEFT);
        assertEquals((home + 29) % 30, Basketball.teamIdA);
        String homeTitle = Basketball.hintText;

        Host.key(Host.SOFT_LEFT);
        Host.awaitScreen(11, 5000);
        Host.key(Host.SOFT_LEFT);
        assertEquals("no side chosen yet", 11, GameScreen.getScreenId());
        Host.key(Host.LEFT);
        assertEquals(-1, Basketball.gameMode);
        Host.key(Host.SOFT_LEFT);
        Host.awaitScreen(17, 5000);
        Host.key(Host.FIRE);
        Host.awaitScreen(41, 20000);

        scene = Basketball.currentGame;
        assertNotNull(scene);
        assertEquals("user plays the away side", GameScene.getAwaySide(), GameScene.userSide);
        assertTrue(homeTitle.endsWith(scene.getTeamName(GameScene.getHomeSide())));
        assertTrue(awayTitle, Basketball.aboutText.endsWith(scene.getTeamName(GameScene.getAwaySide())));

        Host.key(Host.SOFT_LEFT);
        awaitTrue("game clock runs", 15000, () -> scene.gameClock < Basketball.timeLimit);
    }

    @Test
    public void b_userMovesShootsAndPassesWithKeysAndPauses()
    {
        // The controlled player follows the arrow keys.
        Player2 user = controlled();
        awaitTrue("user can move", 20000, () -> !controlled().busy && !controlled().isInboundPlay());
        user = controlled();
        int y = user.getY();
        Host.hold(Host.RIGHT, 600);
        assertTrue("right moves toward +y", user.getY() > y);

        // Play on with the keys until the user's team shoots: tap fire passes an inbound, hold
        // fire shoots.
        long end = System.currentTimeMillis() + 60000;
        boolean shot = false;
        while (!shot && System.currentTimeMillis() < end)
        {
            user = controlled();
            if (user.hasBall && !user.busy && user.isInboundPlay())
            {
                Host.key(Host.FIRE);
            }
            else if (user.hasBall && !user.busy)
            {
                int attempts = user.twoPtAttempts + user.threePtAttempts;
                Host.hold(Host.FIRE, 700);
                Host.sleep(600);
                shot = user.twoPtAttempts + user.threePtAttempts == attempts + 1;
            }
            else
            {
                Host.sleep(100);
            }
        }
        assertTrue("the user's shot was taken", shot);

        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 5000);
        assertTrue(!scene.running);
    }

    @Test
    public void c_madeBasketCreditsTeamAndShooterByDistance()
    {
        resume();
        freeze();
        int team = GameScene.userSide;
        Player2 shooter = scene.getPlayer(team, 2);
        int before = scene.getTeamScore(team);
        int made = shooter.threePtMade;
        // The shooter holds the ball far from the basket (3 points) and shoots.
        shootFrom(shooter, 0, shooter.courtSide * 5);
        assertEquals(3, GameScene.getShotPoints());
        // The scene then scores the basket as if it fell: state 4 at the rim.
        freeze();
        GameScene.setBallState(4);
        unfreeze();
        awaitTrue("3 points to the team", 5000, () -> scene.getTeamScore(team) == before + 3);
        assertEquals(made + 1, shooter.threePtMade);
        awaitTrue("the other team inbounds", 5000, () -> GameScene.currentSide != team);

        // Close to the basket the same shot counts 2.
        freeze();
        shootFrom(shooter, 0, shooter.courtSide * 30);
        assertEquals(2, GameScene.getShotPoints());
    }

    /** The camera follows the ball handler across the court: near a sideline its y moves off the other bound. */
    @Test
    public void ca_cameraFollowsTheBallHandlerVertically() throws Exception
    {
        Field camY = GameScene.class.getDeclaredField("camY");
        camY.setAccessible(true);
        awaitTrue("a team holds the ball in play", 30000, () -> GameScene.getBallState() == 3 && !scene.isInRestartPlay(GameScene.currentSide));
        freeze();
        Player2 handler = scene.getPlayer(GameScene.currentSide, 0);
        handler.setPosition(-20 << 10, 0, 0);
        scene.setBallHandler(handler);
        handler.setHasBall(true);
        unfreeze();
        Host.sleep(500);
        assertTrue("camera moved down", camY.getInt(scene) < -20);
    }

    /** Each pick of a rebounder weighs the candidates afresh by their rebounding. */
    @Test
    public void cb_reboundWeightsStartAfreshAtEachPick() throws Exception
    {
        Method pick = GameScene.class.getDeclaredMethod("pickRebounder");
        pick.setAccessible(true);
        freeze();
        for (int round = 0; round < 2; round++)
        {
            for (int side = 0; side < 2; side++)
            {
                Player2 p = scene.getPlayer(side, 0);
                p.action = 7;
                p.setPosition(GameScene.getBallX(), GameScene.getBallY(), 0);
            }
            pick.invoke(scene);
            assertEquals(scene.reboundCandidates[0].rebounding, scene.reboundWeights[0]);
            assertEquals(scene.reboundWeights[0] + scene.reboundCandidates[1].rebounding, scene.reboundWeights[1]);
        }
        unfreeze();
    }

    @Test
    public void d_shotClockViolationGivesTheBallOver()
    {
        awaitTrue("a team holds the ball in play", 30000,
            () -> GameScene.getBallState() == 3 && GameScene.currentSide != -99 && !scene.isInRestartPlay(GameScene.currentSide));
        freeze();
        int team = GameScene.currentSide;
        scene.offenseTimer = 800;
        unfreeze();
        awaitTrue("possession changes", 5000, () -> GameScene.currentSide != team);
        assertTrue(scene.offenseTimer > 20000);
    }

    @Test
    public void e_periodEndOffersContinueAndKeepsTheScore()
    {
        int home = scene.getTeamScore(GameScene.getHomeSide());
        int away = scene.getTeamScore(GameScene.getAwaySide());
        int quarter = scene.quarter;
        scene.gameClock = 1000;
        playOn("quarter ends", 60000, () -> GameScreen.getScreenId() == 42);
        assertEquals(quarter + 1, scene.quarter);
        Host.key(Host.FIRE);
        awaitTrue("next quarter runs", 5000, () -> scene.running);
        assertEquals(Basketball.timeLimit, scene.gameClock, 3000);
        assertEquals(home, scene.getTeamScore(GameScene.getHomeSide()));
        assertEquals(away, scene.getTeamScore(GameScene.getAwaySide()));
    }

    @Test
    public void f_gameEndCountsTheResultAndShowsIt()
    {
        playOn("scores differ", 120000,
            () -> scene.getTeamScore(0) != scene.getTeamScore(1) && GameScene.getBallState() == 3);
        int wins = Basketball.profileWins;
        int losses = Basketball.profileLosses;
        int user = GameScene.userSide;
        boolean userWins = scene.getTeamScore(user) > scene.getTeamScore(1 - user);
        String winner = scene.getTeamName(userWins ? user : 1 - user);
        scene.quarter = 4;
        scene.gameClock = 1000;
        playOn("final buzzer", 60000, () -> scene.gameOver);
        assertEquals(userWins ? wins + 1 : wins, Basketball.profileWins);
        assertEquals(userWins ? losses : losses + 1, Basketball.profileLosses);
        // Pause during the buzzer banner shows the game-over menu; back from it shows the results.
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 5000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(9, 5000);
        assertTrue(Basketball.gameLogic.findChildById(222).text, Basketball.gameLogic.findChildById(222).text.startsWith(winner + " win!"));
    }

    /** Resumes the match from the Pause menu (its first entry). */
    private static void resume()
    {
        if (GameScreen.getScreenId() == 6 && !scene.running)
        {
            Host.key(Host.FIRE);
            awaitTrue("match resumed", 5000, () -> scene.running);
        }
    }

    /** Gives the ball to p at (x, y) units in open play and holds fire until the shot leaves. */
    private static void shootFrom(Player2 p, int x, int y)
    {
        p.setPosition(x << 10, y << 10, 0);
        scene.setBallHandler(p);
        p.setHasBall(true);
        p.busy = false;
        p.action = 0;
        int attempts = p.twoPtAttempts + p.threePtAttempts;
        p.tryCommand();
        unfreeze();
        awaitTrue("shot released", 5000, () -> p.twoPtAttempts + p.threePtAttempts == attempts + 1);
    }

    /** Lets the match run until c holds, passing the ball in whenever the user must inbound it. */
    private static void playOn(String what, long ms, Check c)
    {
        long end = System.currentTimeMillis() + ms;
        while (!c.ok() && System.currentTimeMillis() < end)
        {
            Player2 user = controlled();
            if (scene.running && user.hasBall && !user.busy && user.isInboundPlay())
            {
                Host.key(Host.FIRE);
            }
            Host.sleep(100);
        }
        assertTrue(what, c.ok());
    }

    private static Player2 controlled()
    {
        for (int i = 0; i < 5; i++)
        {
            if (scene.getPlayer(GameScene.userSide, i).controlling)
            {
                return scene.getPlayer(GameScene.userSide, i);
            }
        }
        throw new AssertionError("no controlled player");
    }

    private static void freeze()
    {
        GameCanvas.setPaused(false);
        Host.sleep(300);
    }

    private static void unfreeze()
    {
        GameCanvas.setPaused(true);
    }

    interface Check
    {
        boolean ok();
    }

    private static void awaitTrue(String what, long ms, Check c)
    {
        long end = System.currentTimeMillis() + ms;
        while (!c.ok() && System.currentTimeMillis() < end)
        {
            Host.sleep(50);
        }
        assertTrue(what, c.ok());
    }
}
