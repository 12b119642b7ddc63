/*
 * Runs a quick-play match under Host and then checks the shot-clock horn against the music
 * setting. The methods run in name order because b_ uses the match that a_ leaves running in
 * Basketball.currentGame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Quick play under the host, and the match's sound effects on that match. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickMatchTest
{
    @Test
    public void a_quickPlayPicksTwoTeamsAndGoesStraightToSideSelection()
    {
        Host.toMainMenu();
        // DOWN, FIRE on the main menu picks quick play, which draws two different teams and opens
        // screen 11.
        Host.keys(Host.DOWN, Host.FIRE);
        Host.awaitScreen(11, 5000);
        assertNotEquals(Basketball.teamIdA, Basketball.teamIdB);
        // RIGHT switches gameMode to 1, and the match must then give the user the home side.
        Host.key(Host.RIGHT);
        assertEquals(1, Basketball.gameMode);
        Host.key(Host.SOFT_LEFT);
        Host.awaitScreen(17, 5000);
        Host.key(Host.FIRE);
        Host.awaitScreen(41, 20000);
        GameScene scene = Basketball.currentGame;
        assertEquals("user plays the home side", GameScene.getHomeSide(), GameScene.userSide);
        assertTrue(Basketball.hintText.endsWith(scene.getTeamName(GameScene.getHomeSide())));
        assertTrue(Basketball.aboutText.endsWith(scene.getTeamName(GameScene.getAwaySide())));
        Host.key(Host.SOFT_LEFT);
        // The clock starts only after a delay, so the test polls for up to 15 s until gameClock
        // drops below timeLimit.
        long end = System.currentTimeMillis() + 15000;
        while (scene.gameClock == Basketball.timeLimit && System.currentTimeMillis() < end)
        {
            Host.sleep(50);
        }
        assertTrue("game clock runs", scene.gameClock < Basketball.timeLimit);
    }

    @Test
    public void b_shotClockHornPlaysOnlyWithSoundOn()
    {
        // The host has no audio line, so the loaded players are replaced by ones that count starts.
        final int[] starts = new int[1];
        // The proxy counts start calls and returns 0 for long and int methods, since returning
        // null from a primitive-returning method fails when the result is unboxed.
        Player counting = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
            (proxy, method, args) -> {
                if (method.getName().equals("start"))
                {
                    starts[0]++;
                }
                return method.getReturnType() == long.class ? (Object) 0L : method.getReturnType() == int.class ? (Object) 0 : null;
            });
        GameScene scene = Basketball.currentGame;
        for (boolean on : new boolean[] {true, false})
        {
            Basketball.musicEnabled = on;
            // The sounds array is replaced on each pass, so both settings use the counting
            // players.
            GameScene.sounds = new Player[] {counting, counting, counting, counting};
            starts[0] = 0;
            // The timer is set to 700 and polled for up to 3 s until it is above 750, which the
            // assert treats as a shot-clock reset; the horn must start only when musicEnabled is
            // true.
            scene.offenseTimer = 700;
            long end = System.currentTimeMillis() + 3000;
            while (scene.offenseTimer <= 750 && System.currentTimeMillis() < end)
            {
                Host.sleep(50);
            }
            assertTrue("shot clock reset", scene.offenseTimer > 750);
            assertEquals("sound " + on, on, starts[0] > 0);
        }
    }
}
