import static org.junit.Assert.assertEquals;

import org.microemu.MIDletBridge;

/**
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator (the MIDP host), headless with
 * an in-memory record store, and sends keys through the game's own canvas.
 */
final class Host
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static synchronized void start()
    {
        if (MIDletBridge.getMicroEmulator() == null)
        {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Basketball"});
        }
    }

    /** Starts the MIDlet and steps through the first-run splashes and language screen to the main menu. */
    static void toMainMenu()
    {
        start();
        awaitScreen(51, 20000);
        key(FIRE);
        awaitScreen(3, 5000);
    }

    static void key(int code)
    {
        Basketball.canvas.keyPressed(code);
        Basketball.canvas.keyReleased(code);
        sleep(150);
    }

    /** Holds a key down for ms milliseconds, for screens that act while a key stays pressed. */
    static void hold(int code, long ms)
    {
        Basketball.canvas.keyPressed(code);
        sleep(ms);
        Basketball.canvas.keyReleased(code);
        sleep(150);
    }

    /**
     * Quits the running MIDlet as the exit screen does: the current screen is left, then the
     * MIDlet's own exit path runs (destroyApp saves, then notifyDestroyed).
     */
    static void quit()
    {
        if (MIDletBridge.getCurrentMIDlet() instanceof Basketball)
        {
            if (Basketball.gameLogic != null)
            {
                Basketball.gameLogic.leave();
            }
            Basketball.canvas.stopGame();
        }
    }

    /**
     * Starts the MIDlet again in this JVM after it quit, as the next run would: the statics a new
     * VM starts without (display, langLoadFailed) are reset, the in-memory record store is kept.
     * Returns once the first splash is up.
     */
    static void relaunch()
    {
        Basketball.display = null;
        Basketball.langLoadFailed = false;
        // The old canvas's timer would go on serving the static event queue beside the new one
        // (two steps of a stepwise load at once); a new VM has only the new one.
        try
        {
            java.lang.reflect.Field timer = GameCanvas.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((java.util.Timer) timer.get(Basketball.canvas)).cancel();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        long end = System.currentTimeMillis() + 10000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof Basketball && Basketball.gameLogic != null) && System.currentTimeMillis() < end)
        {
            sleep(50);
        }
        awaitScreen(0, 1000);
    }

    static void keys(int... codes)
    {
        for (int code : codes)
        {
            key(code);
        }
    }

    static void awaitScreen(int id, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (GameScreen.getScreenId() != id && System.currentTimeMillis() < end)
        {
            sleep(50);
        }
        assertEquals("screen", id, GameScreen.getScreenId());
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
