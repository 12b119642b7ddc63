import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saving a running match to savegame.dat and loading it back, and the save
 * record these rest on. The tests share one MIDlet and run in name order; each starts and ends on
 * the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest
{
    /**
     * From the main menu: Play (New Game when a save is offered), first team pair, side, help,
     * start overlay, then the match runs.
     */
    static void toMatch()
    {
        Host.key(Host.FIRE);
        if (GameScreen.getScreenId() == 32)
        {
            Host.keys(Host.DOWN, Host.FIRE);
        }
        Host.keys(Host.FIRE, Host.RIGHT, Host.FIRE, Host.FIRE);
        Host.awaitScreen(41, 10000);
        Host.key(Host.FIRE);
        for (int i = 0; i < 100 && Basketball.currentGame.gameClock >= Basketball.timeLimit; i++)
        {
            Host.sleep(100); // the opening countdown
        }
        assertTrue(Basketball.currentGame.running && Basketball.currentGame.gameClock < Basketball.timeLimit);
    }

    /** Pause menu > Quit > Yes > EndGame > back, to the main menu. */
    static void quitToMain()
    {
        Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        Host.awaitScreen(16, 2000);
        Host.key(Host.FIRE);
        Host.awaitScreen(8, 2000);
        Host.key(Host.FIRE);
        Host.awaitScreen(3, 2000);
    }

    /** Clock, quarter, score, fouls, ball, and every player's position and eight counters. */
    static String matchState()
    {
        GameScene g = Basketball.currentGame;
        StringBuffer b = new StringBuffer();
        b.append("q").append(g.quarter).append(" clock ").append(g.gameClock).append(" ball ").append(GameScene.getBallX()).append(',')
                .append(GameScene.getBallY()).append(',').append(GameScene.getBallZ());
        int[] sides = {GameScene.getHomeSide(), GameScene.getAwaySide()};
        for (int side : sides)
        {
            b.append("\nside ").append(side).append(" score ").append(g.getTeamScore(side)).append(" fouls ").append(g.getTeamFouls(side));
            for (int i = 0; i < 5; i++)
            {
                Player2 p = g.getPlayer(side, i);
                b.append("\n ").append(p.fullName).append(" at ").append(p.getX()).append(',').append(p.getY()).append(" counters ")
                        .append(p.twoPtAttempts).append(' ').append(p.threePtAttempts).append(' ').append(p.twoPtMade).append(' ')
                        .append(p.threePtMade).append(' ').append(p.steals).append(' ').append(p.assists).append(' ')
                        .append(p.rebounds).append(' ').append(p.blocks);
            }
        }
        return b.toString();
    }

    /** Gives every player distinct counters, so a shifted or overwritten byte in the record shows. */
    static void markCounters()
    {
        for (int side = 0; side < 2; side++)
        {
            for (int i = 0; i < 5; i++)
            {
                Player2 p = Basketball.currentGame.getPlayer(side, i);
                int k = side * 5 + i;
                p.twoPtAttempts = (byte) (20 + k);
                p.threePtAttempts = (byte) (30 + k);
                p.twoPtMade = (byte) k;
                p.threePtMade = (byte) (k / 2);
                p.steals = (byte) (40 + k);
                p.assists = (byte) (50 + k);
                p.rebounds = (byte) (60 + k);
                p.blocks = (byte) (70 + k);
            }
        }
    }

    /**
     * GameScene/Player2 record: the stepwise save then the stepwise load (as screens 23 and 27 run
     * them) gives back the state as saved, after the match has run on in between; and the settings
     * block at 2155 keeps its values, with the save flag set once the save is done.
     */
    @Test
    public void a_saveRecordRoundTripKeepsMatchAndSettings() throws Exception
    {
        Host.toMainMenu();
        Basketball.profileWins = 7;
        Basketball.profileTitles = 9;
        Basketball.savedDifficulty = 2;
        Basketball.saveGame();
        toMatch();
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        markCounters();
        assertTrue(GameScene.startSaveGame());
        for (Basketball.selectedIndex = 0; Basketball.selectedIndex < 14;)
        {
            Basketball.currentGame.saveStep();
        }
        GameScene.finishSaveGame();
        String saved = matchState();

        RecordStoreBuffer.open("savegame.dat", false);
        RecordStoreBuffer.seek(0, 2155);
        byte[] settings = new byte[17];
        RecordStoreBuffer.read(settings, 17);
        RecordStoreBuffer.close();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(settings));
        assertTrue("save flag", in.readBoolean());
        assertEquals(Basketball.musicEnabled, in.readBoolean());
        assertEquals(Basketball.hasSave, in.readBoolean());
        assertEquals(Basketball.timeLimit, in.readInt());
        assertEquals(2, in.readInt());
        assertEquals(7, in.readShort());
        assertEquals(0, in.readShort());
        assertEquals(9, in.readShort());

        Host.key(Host.FIRE); // Resume: the match runs on and changes
        Host.sleep(1500);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        assertTrue(!saved.equals(matchState()));
        assertTrue(GameScene.startLoadGame());
        for (Basketball.selectedIndex = 1; Basketball.selectedIndex < 15;)
        {
            Basketball.currentGame.loadStep();
        }
        Basketball.currentGame.finishLoadGame();
        assertEquals(saved, matchState());
        quitToMain();
    }

    /**
     * Pause > Save > Yes saves stepwise to SaveSuccess; after the MIDlet is closed
     * and started again, Play offers the saved match, Load restores it as saved, and Resume plays
     * on from the saved clock.
     */
    @Test
    public void b_savedMatchLoadsAfterRestart()
    {
        toMatch();
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        markCounters();
        Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        Host.awaitScreen(21, 2000);
        Host.key(Host.FIRE);
        Host.awaitScreen(24, 10000);
        String saved = matchState();
        int clock = Basketball.currentGame.gameClock;
        Host.key(Host.FIRE);
        Host.awaitScreen(6, 2000);
        quitToMain();

        Host.quit();
        Host.relaunch();
        Host.awaitScreen(3, 20000);
        Host.key(Host.FIRE);
        Host.awaitScreen(32, 2000);
        Host.key(Host.FIRE);
        Host.awaitScreen(28, 10000);
        assertEquals(saved, matchState());
        Host.key(Host.FIRE);
        Host.awaitScreen(6, 2000);
        Host.key(Host.FIRE);
        Host.sleep(1500);
        assertTrue(Basketball.currentGame.running);
        assertEquals(1, Basketball.currentGame.quarter);
        int now = Basketball.currentGame.gameClock;
        assertTrue("clock " + now + " goes on from " + clock, now < clock && now > clock - 3000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        quitToMain();
    }

    /**
     * New Game starts afresh at team selection; a save that went missing gives
     * LoadError, and back from team selection then leads to the main menu. A failed save: with no
     * store to write to, Save gives SaveError.
     */
    @Test
    public void c_newGameLoadErrorAndSaveError() throws Exception
    {
        Basketball.vibrateOn = true; // as a finished save leaves it (the load in b consumed it)
        Host.key(Host.FIRE);
        Host.awaitScreen(32, 2000);
        Host.keys(Host.DOWN, Host.FIRE);
        Host.awaitScreen(10, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(32, 2000);
        RecordStore.deleteRecordStore("savegame.dat");
        Host.key(Host.FIRE);
        Host.awaitScreen(26, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(3, 2000);
        // vibrateOn is still set, with no store: Play gives team selection, and back the main menu.
        RecordStore.deleteRecordStore("savegame.dat");
        Host.key(Host.FIRE);
        Host.awaitScreen(10, 2000);
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(3, 2000);

        toMatch();
        Host.key(Host.SOFT_RIGHT);
        Host.awaitScreen(6, 2000);
        RecordStore.deleteRecordStore("savegame.dat");
        Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        Host.awaitScreen(21, 2000);
        Host.key(Host.FIRE);
        Host.awaitScreen(22, 2000);
    }
}
