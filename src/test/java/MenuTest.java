/*
 * Drives the menu screens of the MIDlet under MicroEmulator with key presses and checks the
 * statics and widget texts they change, including settings, language and profile records that must
 * survive a quit and relaunch. A class-level setup takes the first run through its splashes and
 * language screen. A per-test check then requires the main menu within a second, so each test must
 * leave the MIDlet there. The helpers choose, text and paint read focus, widget texts and rendered
 * pixels through Basketball.gameLogic and Widget.paintRoots, and restart chains Host.quit,
 * Host.relaunch and skipSplashes. The persistence tests overwrite the statics between quit and
 * relaunch, so a passing assertion can only come from what was stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The menu jobs driven with keys through the MIDlet under MicroEmulator. Every test starts and
 * ends on the main menu (3); "the next start" is a quit through the MIDlet's own exit path and a
 * relaunch in this JVM, with the record store kept.
 */
public class MenuTest
{
    /** First run: fire on each splash still leads to the language screen, then to the main menu. */
    @BeforeClass
    public static void firstRun()
    {
        // The first start in this JVM has no language record yet, so after the three splashes the
        // language screen (51) comes up instead of the main menu.
        Host.start();
        skipSplashes(51);
        Host.key(Host.FIRE);
        Host.awaitScreen(3, 5000);
    }

    @Before
    public void onMainMenu()
    {
        // A test that ended on another screen fails the next one here, not inside its own steps.
        Host.awaitScreen(3, 1000);
    }

    static void skipSplashes(int next)
    {
        // Splash ids are 0, 1 and 2 in turn; each is awaited before fire is sent, so a key never
        // lands on the wrong screen.
        for (int id = 0; id < 3; id++)
        {
            Host.awaitScreen(id, 6000);
            Host.key(Host.FIRE);
        }
        Host.awaitScreen(next, 6000);
    }

    /** Moves the focus down to the item with this id and fires it. */
    static void choose(int id)
    {
        // This only moves down, at most ten presses; an id that takes more presses fails the focus
        // assertion below rather than looping.
        for (int i = 0; i < 10 && Basketball.gameLogic.getFocusedId() != id; i++)
        {
            Host.key(Host.DOWN);
        }
        assertEquals("focused item", id, Basketball.gameLogic.getFocusedId());
        Host.key(Host.FIRE);
    }

    static String text(int widgetId)
    {
        return Basketball.gameLogic.findChildById(widgetId).text;
    }

    /** Paints the screens as the canvas would (option labels take their texts) and returns the pixels. */
    static int[] paint()
    {
        // 176 by 220 is the canvas size the screens are laid out for; the array is read row by row
        // with a scanline of 176.
        Image image = Image.createImage(176, 220);
        Widget.paintRoots(image.getGraphics());
        int[] pixels = new int[176 * 220];
        image.getRGB(pixels, 0, 176, 0, 0, 176, 220);
        return pixels;
    }

    static void restart()
    {
        // A quit from any other screen would skip the path the settings are saved on.
        Host.awaitScreen(3, 1000);
        Host.quit();
        Host.relaunch();
        skipSplashes(3);
    }

    @Test
    public void laterStartGoesFromSplashesToMainMenu()
    {
        Host.quit();
        Host.relaunch();
        // The record written on the first run makes this a later start, which is why the splashes
        // lead to 3 and not 51.
        assertTrue(Basketball.hasLangFile);
        skipSplashes(3);
    }

    @Test
    public void languageIsStoredAppliedAndUsedAtNextStart()
    {
        choose(1006);
        Host.awaitScreen(4, 2000);
        choose(1013);
        Host.awaitScreen(51, 2000);
        // DOWN from English (index 0) selects index 1; fire confirms it, and the options label
        // below then reads in that language.
        Host.key(Host.DOWN);
        assertEquals(1, Basketball.langIndex);
        Host.key(Host.FIRE);
        Host.awaitScreen(4, 2000);
        assertEquals("LANGUE", text(1013));
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(3, 2000);

        restart();
        assertEquals(1, Basketball.langIndex);
        // After the relaunch the main-menu title is read from the stored language, not from the
        // index set before the quit.
        assertEquals("MENU PRINCIPAL", text(1001));

        // Back on the language screen confirms too: English again.
        choose(1006);
        Host.awaitScreen(4, 2000);
        choose(1013);
        Host.awaitScreen(51, 2000);
        // UP from index 1 returns to 0, and SOFT_RIGHT, like fire, confirms the choice.
        Host.key(Host.UP);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(4, 2000);
        assertEquals("LANGUAGE", text(1013));
        Host.key(Host.SOFT_RIGHT);
    }

    @Test
    public void soundAndGameLengthAreShownSavedAndLoadedAtNextStart()
    {
        choose(1006);
        Host.awaitScreen(4, 2000);
        assertTrue(Basketball.musicEnabled);
        // These are the defaults the tests expect on entry: music on and 180000 ms (three
        // minutes).
        assertEquals(180000, Basketball.timeLimit);
        choose(1009);
        choose(1011);
        // Option labels take their texts only when painted, so the labels must be painted before
        // their texts are read.
        paint();
        assertEquals(Basketball.engine.getString(1163), text(1009));
        assertEquals(Basketball.engine.getString(1165), text(1011));
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(3, 2000);

        Host.quit();
        // These values differ from what was saved, so the assertions after the relaunch prove a
        // load from the record store.
        Basketball.musicEnabled = true;
        Basketball.timeLimit = 0;
        Host.relaunch();
        skipSplashes(3);
        // One press of the length option took 180000 to 300000 ms.
        assertFalse(Basketball.musicEnabled);
        assertEquals(300000, Basketball.timeLimit);

        choose(1006);
        Host.awaitScreen(4, 2000);
        choose(1009);
        choose(1011);
        paint();
        assertEquals(Basketball.engine.getString(1162), text(1009));
        assertEquals(Basketball.engine.getString(1164), text(1011));
        Host.key(Host.SOFT_RIGHT);
    }

    @Test
    public void erasedProfileStaysZeroAfterRestart()
    {
        // As GameScene.endGame counts them: three wins, one loss, three points per win.
        Basketball.profileWins = 3;
        Basketball.profileLosses = 1;
        Basketball.profileTitles = 9;
        choose(1006);
        Host.awaitScreen(4, 2000);
        choose(1203);
        Host.awaitScreen(36, 2000);
        // Screen 40 asks for confirmation; SOFT_RIGHT backs out to 36 with the profile untouched,
        // as the assertion on 3 wins checks.
        Host.key(Host.FIRE);
        Host.awaitScreen(40, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(36, 2000);
        assertEquals(3, Basketball.profileWins);
        Host.key(Host.FIRE);
        Host.awaitScreen(40, 2000);
        // SOFT_LEFT confirms the erase, which zeroes wins, losses and titles together.
        Host.key(Host.SOFT_LEFT);
        Host.awaitScreen(36, 2000);
        assertEquals(0, Basketball.profileWins + Basketball.profileLosses + Basketball.profileTitles);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(4, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(3, 2000);

        Host.quit();
        // Setting 5s after the quit shows that the next start overwrites them with the stored
        // zeros.
        Basketball.profileWins = Basketball.profileLosses = Basketball.profileTitles = 5;
        Host.relaunch();
        skipSplashes(3);
        assertEquals(0, Basketball.profileWins + Basketball.profileLosses + Basketball.profileTitles);
    }

    @Test
    public void teamRatingsCycleTeamsAndShowPlayerRatings()
    {
        choose(1006);
        Host.awaitScreen(4, 2000);
        choose(1005);
        Host.awaitScreen(12, 2000);
        // The list starts on team 7; two to the left is team 5, Dallas, rated 6/5/6 in bball.stats.
        Host.keys(Host.LEFT, Host.LEFT);
        assertEquals("Dallas Mavericks", text(233));
        assertEquals("6 5 6", text(238) + " " + text(239) + " " + text(240));
        for (int i = 0; i < 6; i++)
        {
            Host.key(Host.LEFT);
        }
        assertEquals("Washington Wizards", text(233));

        Host.key(Host.FIRE);
        Host.awaitScreen(13, 2000);
        assertEquals("Washington Wizards", text(233));
        String firstColumn = text(248);
        String secondColumn = text(253);
        // RIGHT shifts the columns by one, so the first column (248) now shows what the second
        // (253) showed.
        Host.key(Host.RIGHT);
        assertEquals(1, Basketball.statColumn);
        assertEquals(secondColumn, text(248));
        assertNotEquals(firstColumn, text(248));
        Host.key(Host.LEFT);
        assertEquals(firstColumn, text(248));
        // Rows wrap: UP from row 0 lands on row 4, DOWN from 4 returns to 0.
        Host.key(Host.UP);
        assertEquals(4, Basketball.statRow);
        Host.key(Host.DOWN);
        assertEquals(0, Basketball.statRow);

        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(12, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(4, 2000);
        Host.key(Host.SOFT_RIGHT);
    }

    @Test
    public void helpAndAboutStepThroughTheirScreensAndBack()
    {
        choose(1012);
        Host.awaitScreen(17, 2000);
        Host.key(Host.FIRE);
        Host.awaitScreen(19, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(17, 2000);
        Host.key(Host.FIRE);
        Host.awaitScreen(19, 2000);
        // Fire on the last help screen (19) leaves help for the main menu, whereas SOFT_RIGHT
        // above went back one screen.
        Host.key(Host.FIRE);
        Host.awaitScreen(3, 2000);

        choose(1014);
        Host.awaitScreen(38, 2000);
        choose(1209);
        Host.awaitScreen(20, 2000);
        // The credits are taller than their box: holding down scrolls them.
        int[] shown = paint();
        Host.hold(Host.DOWN, 300);
        assertFalse(Arrays.equals(shown, paint()));
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(38, 2000);
        choose(1208);
        Host.awaitScreen(39, 2000);
        Host.key(Host.FIRE);
        Host.awaitScreen(38, 2000);
        Host.key(Host.SOFT_RIGHT);
    }

    @Test
    public void exitAsksThenQuitsTheMidlet()
    {
        choose(1007);
        Host.awaitScreen(33, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(3, 2000);
        choose(1007);
        Host.awaitScreen(33, 2000);
        // SOFT_LEFT on the exit prompt ends the MIDlet, unlike SOFT_RIGHT, which returned to the
        // main menu.
        Host.key(Host.SOFT_LEFT);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Basketball);

        Host.relaunch();
        skipSplashes(3);
    }

    /** Settings are patched at 2155 of savegame.dat: a saved match before them survives, and all 17 bytes come back at the next start. */
    @Test
    public void settingsRecordKeepsTheSavedMatchAndReadsBack()
    {
        byte[] match = new byte[2155];
        for (int i = 0; i < match.length; i++)
        {
            // Filling the bytes with a varying pattern means any byte the settings write clobbers
            // shows up in the comparison.
            match[i] = (byte) (i * 7 + 1);
        }
        assertTrue(RecordStoreBuffer.open("savegame.dat", false));
        RecordStoreBuffer.write(match, match.length);
        RecordStoreBuffer.close();
        Basketball.vibrateOn = true;
        Basketball.hasSave = false;
        Basketball.savedDifficulty = 2;
        Basketball.profileTitles = 4;

        Host.quit();
        // Opposite values again, so only the saved 17 bytes can restore "true false 2 4".
        Basketball.vibrateOn = false;
        Basketball.hasSave = true;
        Basketball.savedDifficulty = 0;
        Basketball.profileTitles = 0;
        Host.relaunch();
        skipSplashes(3);
        assertEquals("true false 2 4", Basketball.vibrateOn + " " + Basketball.hasSave + " " + Basketball.savedDifficulty + " " + Basketball.profileTitles);
        byte[] kept = new byte[2155];
        assertTrue(RecordStoreBuffer.open("savegame.dat", false));
        RecordStoreBuffer.read(kept, kept.length);
        RecordStoreBuffer.close();
        assertTrue(Arrays.equals(match, kept));

        // The values other tests expect; they take effect in the record only at the next quit.
        Basketball.vibrateOn = false;
        Basketball.hasSave = true;
        Basketball.savedDifficulty = 1;
        Basketball.profileTitles = 0;
    }

    /** With no savegame.dat the exit builds the whole record, and the next start reads the settings back from it. */
    @Test
    public void newSettingsRecordReadsBackAtNextStart() throws Exception
    {
        // Without the store the quit must create the match area and the settings itself; the
        // relaunch then reads both values back.
        RecordStore.deleteRecordStore("savegame.dat");
        Basketball.savedDifficulty = 2;
        int limit = Basketball.timeLimit;
        Host.quit();
        Basketball.savedDifficulty = 0;
        Basketball.timeLimit = 0;
        Host.relaunch();
        skipSplashes(3);
        assertEquals(2, Basketball.savedDifficulty);
        assertEquals(limit, Basketball.timeLimit);
        Basketball.savedDifficulty = 1;
    }

    /** Without lang.dat the start is a first run; once stored, the language is read back as a byte. */
    @Test
    public void languageRecordMarksFirstRunAndReadsBack() throws Exception
    {
        RecordStore.deleteRecordStore("lang.dat");
        Basketball.langIndex = 3;
        // With no lang.dat the load marks a failure and leaves langIndex as it was (3).
        Basketball.loadLanguage();
        assertFalse(Basketball.hasLangFile);
        assertTrue(Basketball.langLoadFailed);
        assertEquals(3, Basketball.langIndex);
        Basketball.saveLanguage();
        Basketball.langIndex = 0;
        Basketball.loadLanguage();
        assertTrue(Basketball.hasLangFile);
        // The load puts the stored byte in savedLangIndex; langIndex stays at the 0 set before.
        assertEquals(3, Basketball.savedLangIndex);
        Basketball.langIndex = 0;
        Basketball.saveLanguage();
    }

    /** On the language screen focus and langIndex move together, wrap together, and agree on reopening. */
    @Test
    public void languageFocusFollowsLangIndex()
    {
        // Focus ids for langIndex 0 to 4 in order; the widget ids do not follow the index.
        int[] order = {901, 904, 903, 905, 902};
        choose(1006);
        Host.awaitScreen(4, 2000);
        choose(1013);
        Host.awaitScreen(51, 2000);
        // UP from index 0 wraps to 4, focus 902.
        Host.key(Host.UP);
        assertEquals(4, Basketball.langIndex);
        assertEquals(order[4], Basketball.gameLogic.getFocusedId());
        // Three DOWNs from 4 go 0, 1, 2, so index and focus wrap together.
        Host.keys(Host.DOWN, Host.DOWN, Host.DOWN);
        assertEquals(2, Basketball.langIndex);
        assertEquals(order[2], Basketball.gameLogic.getFocusedId());
        Host.key(Host.FIRE);
        Host.awaitScreen(4, 2000);
        choose(1013);
        Host.awaitScreen(51, 2000);
        // Reopening the screen puts focus back on the confirmed language, 903 for index 2.
        assertEquals(order[2], Basketball.gameLogic.getFocusedId());
        Host.keys(Host.UP, Host.UP);
        Host.key(Host.FIRE);
        Host.awaitScreen(4, 2000);
        assertEquals(0, Basketball.langIndex);
        Host.key(Host.SOFT_RIGHT);
    }
}
