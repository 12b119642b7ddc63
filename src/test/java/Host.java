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
