import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet started through the host shows the splashes, then (first run) the language screen, then the main menu. */
public class StartTest
{
    @Test
    public void firstRunReachesMainMenuThroughLanguageScreen()
    {
        Host.start();
        Host.awaitScreen(51, 20000);
        assertEquals(0, Basketball.langIndex);
        Host.key(Host.FIRE);
        Host.awaitScreen(3, 5000);
    }
}
