/*
 * Runs the game as a MIDP MIDlet and keeps the state the rest of the game reads through static
 * fields: the chosen language, saved settings and profile counts, the team and player tables,
 * shared images and font width tables. The first startApp call loads the language record and
 * starts a music polling thread. It then builds the display, canvas, fonts and widget engine,
 * sizes the per-team arrays, and loads settings before creating the first GameScreen; later calls
 * only update canvas timing. Settings live in two record stores, a one-byte language record and a
 * settings record whose 17-byte block sits at offset 2155, each used through an open, seek or read
 * or write, then close sequence on RecordStoreBuffer. The music thread, stopPlayer and
 * startPlaying coordinate through playerState.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so the MIDlet itself is the body of the music polling thread that
 * startThread creates.
 */
public class Basketball extends MIDlet implements Runnable
{
    /******************* Storage Flags ***********************/
    public static int langIndex = 0;  
    /**
     * Holds langIndex as it stood after the last load or save of the language record; saveLanguage
     * leaves it unchanged when lang.dat can neither be opened nor created.
     */
    public static int savedLangIndex = 0;
    /**
     * Both flags are set by loadLanguage: a missing store or a failed read leaves hasLangFile
     * false and sets langLoadFailed, which loadLanguage never clears back to false.
     */
    public static boolean hasLangFile = false;
    public static boolean langLoadFailed = false;

    /****************** MIDlet access ************************/
    public static Display display = null;
    public static GameCanvas canvas;
    public static Random random;
    public static RecordStoreBuffer storage = new RecordStoreBuffer();
    /**
     * Built by initEngine from the resource that getLanguageFile picks for langIndex.
     */
    public static Widget engine;

    /******************* Option Menu **************************/
    public static short profileWins = 0;
    public static short profileLosses = 0;
    public static short profileTitles = 0;

    /*****************Screen Management********************/
    public static int resultScoreB;
    public static int resultScoreA;
    public static int teamIdA;
    public static int teamIdB;
    public static int gameMode;
    public static int savedDifficulty;
    public static int selectedIndex;
    public static int statRow;
    public static boolean gameOver;
    public static int cursorX;
    public static int cursorY;
    /**
     * Match length in milliseconds; resetDefaults sets 1000 * 60 * 3 = 180000, three minutes,
     * stored as a four-byte int.
     */
    public static int timeLimit;
    public static int elapsedTime;
    public static boolean paused;
    public static boolean musicEnabled;
    public static boolean started;
    public static boolean vibrateOn;
    public static boolean hasSave;
    public static boolean ready = false;
    public static boolean inGame;
    public static boolean soundOn;
    public static boolean needsRedraw;
    public static boolean pendingSave;

    /********** Team/Player stats ********************************/
    public static int teamScores[];
    public static int teamOffense[]; 
    public static int teamDefense[];
    public static int teamOverall[];
    
    public static byte animFramesA[][][];
    public static byte animFramesB[][][];
    
    public static byte playerPosX[][];
    public static byte playerPosY[][];
    
    public static byte playerStateA[][];
    public static byte playerStateB[][];
    public static byte playerStateC[][];
    public static byte playerStateD[][];
    public static byte playerStateE[][];
    
    public static String playerFirstNames[][];
    public static String playerLastNames[][];

    public static String teamNames[];
    public static String teamCities[];
    public static String teamAbbrevs[];
    
    public static String hintText;
    public static String aboutText;
    public static String offenseText;
    public static String defenseText;
    public static String overallText;
    
    public static String playerNameTexts[];
    public static String statTexts[][];

    public static int statColumn;
    
    /**
     * currentGame is the scene suspendGame pauses, and gameLogic is the GameScreen created at the
     * end of the first startApp call.
     */
    public static GameScene currentGame;
    public static GameScreen gameLogic;
    
    public static Image imgFrame;
    public static Image imgPanel;
    public static Image imgCourt;
    public static Image imgBall;
    public static Image imgHoop;
    public static Image logoImages[];
    public static Image imgScoreboard;

    public static int frameCounter;
    
    /******************* other ********************************/
    public static byte[] boldCharWidths = { 
        0, 0, 0, 0, 0, 0, 
        5, 0, 0, 0, 0, 0, 
        0, 0, 0, 6, 
        4, 6, 6, 7, 
        6, 6, 6, 6, 6, 3,
        0, 0, 0, 0, 0,
        0, 9, 10, 10, 10, 8, 8, 9, 10, 4, 9, 9, 8, 
        10, 10, 11, 9, 11, 10, 8, 10, 10, 13, 17, 10,
        10, 9, 9, 10, 10, 10, 8, 8, 9, 10, 4, 9, 9, 8, 
        10, 10, 11, 9, 11, 10, 8, 10, 10, 13, 17, 10, 10, 9 };
    
    /**
     * Passed to Widget.setFontConfig together with /fs.png, while boldCharWidths goes with
     * /fb.png.
     */
    public static byte[] regularCharWidths = {
        2, 4, 7, 8, 8, 7, 2, 8, 8, 8, 8, 3,
        4, 3, 5, 5, 4, 5, 5, 5, 5, 5, 5, 5, 5, 2,
        3, 5, 6, 5, 5, 8, 6, 5, 6, 6, 5, 5, 6, 6,
        2, 3, 6, 5, 6, 6, 7, 5, 7, 5, 5, 6, 6, 6,
        6, 6, 6, 6, 5, 5, 4, 5, 5, 5, 5, 5, 2, 3, 5,
        2, 6, 5, 5, 5, 5, 4, 4, 4, 5, 6, 6, 6, 6, 5 };
    
    /**
     * True on a first run with no stored language record, set once in startApp from hasLangFile.
     */
    public static boolean midletStart = false;
 
    // =====================================
    // Color Palette
    public static final int[][] panelRects = {
        {0, 0, 80, 16},     
        {0, 16, 80, 16},     
        {0, 32, 80, 16},     
        {80, 0, 50, 16},     
        {80, 16, 50, 16},     
        {80, 32, 50, 16} 
    };

    /**
     * Four colors per row, applied by drawPanelRects from the outermost rounded rectangle to the
     * innermost; the same row index picks a height from panelRects.
     */
    private static final int[][] panelColors = {
        {0x000000, 0xb92e11, 0x000000, 0xbc7510},
        {0x000000, 0xb92e11, 0xb92e11, 0xb92e11},
        {0x000000, 0xffffff, 0x000000, 0x666666},
        {0x0000ff, 0xe0e070, 0x0000ff, 0x0000ff},
        {0xff9933, 0xe0e070, 0xff9933, 0x0000ff},
        {0x000000, 0xffffff, 0x000000, 0x0000ff} 
    };

    /**
     * Shared between the music thread and UI calls: stopPlayer sets 0, startPlaying sets 1, and
     * run starts playback only when it finds 8, so setting 1 keeps the next 50 ms poll from
     * starting the player again.
     */
    private static int playerState = 0;
    private static Player musicPlayer;
    private static Thread musicThread;
    private static int loopCount;

    static
    {
        int[][] iconOffsets = {{30, 16}, {0, 36}, {19, 36}, {38, 36}, {0, 56}, {19, 56}};
        String soundFiles[] = {"/horn.amr", "/squeaks.amr", "/swish.amr", "/brick.amr"};
    }

    /**
     * MIDP calls startApp at launch and again on each resume, so a non-null display marks a
     * resume, and only the canvas timing is updated; everything in the else branch runs once.
     */
    public final void startApp()
    {
        if(null != display)
        {
            GameCanvas.accumulateTime();
        } 
        else
        {
            loadLanguage();
            // With no stored language record, as on a first run, the language is confirmed first.
            midletStart = !hasLangFile;
            // startPlaying catches any exception, so a poll that finds state 8 before a player
            // exists does not end the thread.
            startThread();

            // Do all the loading
            display = Display.getDisplay(Basketball.this);
            canvas = new GameCanvas(Basketball.this);
            random = new Random();
            display.setCurrent(canvas);
            Widget.setFontConfig("/fs.png",8,9,0,regularCharWidths,
                          "/fb.png",18,11,-1,
                          boldCharWidths);
            currentGame = null;
            gameLogic = null;

            // initially set default settings
            teamIdA = 25;
            teamIdB = 7;
            gameMode = 0;
            started = true;
            paused = false;

            // initialize game engine
            Basketball.initEngine();
            GameScreen.midlet = this;

            if(!(initArrays()))
            {
                destroyApp(true);
            }            
            
            if(!loadGame())
            {
                gameLogic = new GameScreen(31);
            } 
            else 
            {
                gameLogic = new GameScreen(0);
            }
        }
    }

    /**
     * Builds the widget engine for the current langIndex, then requests a garbage collection and
     * yields the thread; any exception from those two calls is ignored.
     */
    public static void initEngine()
    {
        engine = new Widget(getLanguageFile(langIndex), "BballEng");

        try
        {
            System.gc();
            Thread.yield();
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Maps 1 to 4 onto the French, German, Italian and Spanish resources; 0 and any other value,
     * negatives included, fall back to English.
     */
    public static String getLanguageFile(int index)
    {
        switch(index)
        {
            case 1:  return "/French.rsg";
            case 2:  return "/German.rsg";
            case 3:  return "/Italian.rsg";
            case 4:  return "/Spanish.rsg";
            default: return "/English.rsg";
        }
    }

    /**
     * Writes langIndex as a single byte, opening the existing lang.dat first and creating it only
     * when that fails; if both opens fail nothing is written and savedLangIndex keeps its old
     * value.
     */
    public static void saveLanguage()
    {
        // Create the record store. if the record store won't open, try to make it.
        if(!RecordStoreBuffer.open("lang.dat", false))
        {
            if(!RecordStoreBuffer.open("lang.dat", true))
            {
                return;
            }
        }

        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(1);
            DataOutputStream output = new DataOutputStream(bytes);
            // writeByte keeps only the low eight bits and loadLanguage reads them back with a
            // sign-extending readByte, so 0 to 127 round-trip unchanged while 200 would come back
            // as -56 and map to English.
            output.writeByte(langIndex); 

            byte[] content = bytes.toByteArray();
            RecordStoreBuffer.write(content, 1);

            // close all streams
            output.close();
            RecordStoreBuffer.close();
        }
        catch(Exception exception)
        {
            System.err.println("Saving Lang Exception: " + exception);
        }

        savedLangIndex = langIndex;
    }

    /**
     * Reads the one-byte language index back; RecordStoreBuffer.close runs on both paths,
     * including the one where open failed.
     */
    public static void loadLanguage()
    {
        if(!RecordStoreBuffer.open("lang.dat", false))
        {
            hasLangFile = false;
            langLoadFailed = true;
        }
        else
        {
            try
            {
                byte[] buffer = new byte[1];
                RecordStoreBuffer.read(buffer, 1);
                ByteArrayInputStream bytes = new ByteArrayInputStream(buffer);
                DataInputStream input = new DataInputStream(bytes);
                langIndex = input.readByte();
                input.close();
                hasLangFile = true;
            }
            catch(Exception ex)
            {
                hasLangFile = false;
                langLoadFailed = true;
            }
        }

        RecordStoreBuffer.close();
        // Refreshed even when no record exists, so on a first run it takes the initial langIndex
        // of 0.
        savedLangIndex = langIndex;
    }

    /**
     * Uses the same index scheme as getLanguageFile: 1 to 4 give their own codes and every other
     * index gives 901.
     */
    public static int getLanguageCode(int index)
    {
        switch(index)
        {
            case 1:  return 904;
            case 2:  return 903;
            case 3:  return 905;
            case 4:  return 902;
            default: return 901;
        }
    }

    /**
     * Stops music and pauses the match only when it is both the engine's current scene and active,
     * then starts the canvas timer; exceptions are swallowed so suspending never throws.
     */
    public static void suspendGame()
    {
        try
        {
            System.gc();
            stopMusic();

            if(currentGame != null && currentGame == Widget.getCurrentScene() && currentGame.active)
            {
                currentGame.pause();
            }

            if(null != canvas)
            {
                GameCanvas.startTimer();
            }
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Called by the match just before it opens the Pause menu. Only the music is stopped here;
     * the match closes its own sound players in releaseAll.
     */
    public static void prepareRestart()
    {
        stopMusic();
    }

    public final void pauseApp()
    {	
    }

    /**
     * Saves before releasing: saveLanguage runs here and again inside saveGame, so lang.dat is
     * written twice; then GameScreen images are released and both game references dropped,
     * whatever the unconditional flag says.
     */
    public final void destroyApp(boolean unconditional)
    {	
        saveLanguage();

        saveGame();
        releaseGameLogic();
        gameLogic = null;
        currentGame = null;
    }

    /**
     * notifyDestroyed must follow destroyApp because MIDP does not call destroyApp itself when a
     * MIDlet ends through notifyDestroyed.
     */
    public final void quitGame()
    {
        destroyApp(false);
        notifyDestroyed();
    }
    
    /**
     * Returns null when the image cannot be created, so callers must check the result; the
     * freeMemory value is discarded.
     */
    public static Image loadImage(String name)
    {
        Image image = null;

        try 
        {
            image = Image.createImage(name);
        } 
        catch (Exception ex) {
            Runtime.getRuntime().freeMemory();
        }  

        return image;
    }

    /**
     * Restores the default settings and writes them at once, so a missing or unreadable settings
     * record gets replaced; the profile counters are not reset and keep whatever values they held.
     */
    private static void resetDefaults()
    {
        savedDifficulty = 1;
        vibrateOn = false;
        timeLimit = 1000 * 60 * 3;
        hasSave = true;
        musicEnabled = true;

        saveGame();
    }

    /**
     * Reloads the language, then reads the settings block; a missing store or any read error falls
     * back to resetDefaults.
     */
    private static boolean loadGame()
    {
        loadLanguage();

        if(!(RecordStoreBuffer.open("savegame.dat", false)))
        {
            resetDefaults();
        }
        else
        {
            try
            {
                // We only store 17 bytes, so allocate some to read them back
                byte[] buffer = new byte[17];
                // The block starts at offset 2155, after the zero-filled region saveGame writes
                // when it creates the record; 3 booleans, 2 ints and 3 shorts make 3 + 8 + 6 = 17
                // bytes, read in the order they are written.
                RecordStoreBuffer.seek(0, 2155);
                RecordStoreBuffer.read(buffer, 17);
                ByteArrayInputStream bytes = new ByteArrayInputStream(buffer);
                DataInputStream input = new DataInputStream(bytes);

                // Load all of our settings
                vibrateOn = input.readBoolean();
                musicEnabled = input.readBoolean();
                hasSave = input.readBoolean();
                timeLimit = input.readInt();
                savedDifficulty = input.readInt();
                profileWins = input.readShort();
                profileLosses = input.readShort();
                profileTitles = input.readShort();
                
                input.close();
            }
            catch(Exception ex)
            {
                resetDefaults();
            }
        }

        // When resetDefaults ran, saveGame has already opened and closed the store on its own, so
        // this close follows that one.
        RecordStoreBuffer.close();
        // Applies the loaded flag: false stops any running music player, true changes nothing
        // here.
        setMusicEnabled(musicEnabled);
        return true;
    }

    /**
     * Rewrites the language record, then updates the 17-byte block when the settings store already
     * exists or writes the full-size record when it has just been created.
     */
    public static void saveGame()
    {
        saveLanguage();

        boolean isNewRecord = false;

        // Create the record store. if the record store won't open, try to make it.
        if(!RecordStoreBuffer.open("savegame.dat", false))
        {
            if(!RecordStoreBuffer.open("savegame.dat", true))
            {
                return;
            }
            
            // A fresh store has no record to seek into, so the whole 2172-byte image is written
            // instead of only the settings block.
            isNewRecord = true;
        }

        try
        {
            // 17 bytes we're going to store:
            // 1 for vibrate, 1 for music, 1 for save, 4 for timeout, 4 for difficulty, 2 for each slot
            ByteArrayOutputStream bytes;
            DataOutputStream output;
            byte[] content;
            int length;

            if(!isNewRecord)
            {
                bytes = new ByteArrayOutputStream(17);
                output = new DataOutputStream(bytes);

                // Save our setting data
                output.writeBoolean(vibrateOn);	
                output.writeBoolean(musicEnabled);
                output.writeBoolean(hasSave);
                output.writeInt(timeLimit);
                output.writeInt(savedDifficulty);
                output.writeShort(profileWins);
                output.writeShort(profileLosses);
                output.writeShort(profileTitles);

                // seek to the settings and update the old record
                RecordStoreBuffer.seek(0, 2155);

                content = bytes.toByteArray();
                length = 17;
            } 
            else 
            {
                // 2155 zero bytes fill the record ahead of the settings block.
                int counter = 2155;
                // Sized to 2155 + 17 = 2172 bytes, the whole record, up front.
                bytes = new ByteArrayOutputStream(2172);
                output = new DataOutputStream(bytes);

                for(int i = 0; i < counter; i++)
                {
                    output.writeByte(0);
                }

                // Save our setting data
                output.writeBoolean(vibrateOn);	
                output.writeBoolean(musicEnabled);
                output.writeBoolean(hasSave);
                output.writeInt(timeLimit);
                output.writeInt(savedDifficulty);
                output.writeShort(profileWins);
                output.writeShort(profileLosses);
                output.writeShort(profileTitles);

                content = bytes.toByteArray();
                length = 2172;
            }

            // add the new record
            RecordStoreBuffer.write(content, length);

            // close all streams
            output.close();
            RecordStoreBuffer.close();
        }
        catch(Exception exception)
        {
            System.err.println("Saving Prefs Exception: " + exception);
        }
    }

    public static void releaseGameLogic()
    {
        GameScreen.releaseAllImages();
    }

    /**
     * Integer square root by Newton's iteration from 1, each step averaging result and i / result.
     * It stops when the value repeats or returns to the value from two steps back. For 10 the
     * values run 1, 5, 3, 3 and it returns 3; for 8 they run 1, 4, 3, 2, 3 and the second check
     * returns 3.
     */
    public static int isqrt(int i)
    {
	int last = 0;
	int prev = 0;
	int result = 1;

	while (result != last)
        {
		// Without this check an input such as 8 would alternate between 2 and 3 forever, since
		// result would never equal last.
		if (result == prev)
                {
                    break;
                }

		prev = last;
		last = result;
		result = (i / result + result) / 2;
	}

	return result;
    }

    public static int absValue(int value)
    {
	return Math.abs(value);
    }

    /**
     * Paints a score widget from the shared scoreboard image, or hands over to drawPanelRects once
     * a game screen with id 41 or above is showing; exceptions are swallowed so a failed paint
     * does not abort the frame.
     */
    public static void drawScore(Graphics graphics, Widget widget)
    {
        try
        {
            widget.selectedColor = 0xFF00FF;
            widget.backColor = 0xFF00FF;

            int screenX = widget.left;
            int screenY = widget.top;
            int value = widget.widgetId;
            int flags = widget.flags;

            // Runs before the branch because textWidth below measures widget.text.
            GameScreen.setOptionLabel(widget, value);
            if((gameLogic != null) && ((GameScreen.getScreenId()) >= 41))
            {
                drawPanelRects(graphics, widget);
                return;
            }

            int textX = screenX;
            int textY = screenY;
            int textWidth = Widget.getFont(0, true).stringWidth(widget.text, -1);

            // Cursor checking
            if((flags & 0x4000) == 0x4000)
            {
                graphics.setClip(0, textY, textWidth + 8, 20);
                graphics.setColor(0x666666);
                graphics.fillRect(0, textY, textWidth + 8, 20);
                return;
            }

            // The clip is 130 by 16 either way; with 0x2000 the image is drawn 22 pixels higher,
            // so the clip shows the strip 22 pixels further down the image instead of its top.
            if(0x2000 == (flags & 0x2000))
            {
                graphics.setClip(screenX, screenY + 1, 130, 16);
                graphics.drawImage(imgScoreboard, textX - 0, textY - 22, 0);

            }
            else
            {
                graphics.setClip(screenX, screenY + 1, 130, 16);
                graphics.drawImage(imgScoreboard, textX - 0, textY - 0, 0);
            }
        }
        catch(Exception ex)
        {
        }
    }
    
    /**
     * Draws four nested rounded rectangles, each inset one pixel per side, so the outer colors
     * show as one-pixel rings, and only for widgets with the 0x2000 bit. For row 1 the height is
     * 16, giving 88x16, 86x14, 84x12 and 82x10 at x 44 to 47.
     */
    public static void drawPanelRects(Graphics graphics, Widget widget)
    {
        widget.selectedColor = 0xFF00FF;
        widget.backColor = 0xFF00FF;

        int startY = widget.top;
        int flags = widget.flags;
        int colorIndex = 0;

        // Determine color set based on cursor state
        if(0x2000 == (flags & 0x2000))
        {
            colorIndex = 1;
        }
        else if((flags & 0x4000) == 0x4000)
        {
            colorIndex = 2;
        }

        if(0x2000 != (flags & 0x2000))
        {
            return;
        }

        int height = panelRects[colorIndex][3];
        int y = startY + 1;
        int totalWidth = 88;

        // Resets the clip to the full 176 by 220 screen so the rectangles are not cut by a clip
        // left from earlier drawing.
        graphics.setClip(0, 0, 176, 220);
        GameScreen.fillRoundRect(graphics, 44, y + 0, totalWidth - 0, height - 0, panelColors[colorIndex][0]);
        GameScreen.fillRoundRect(graphics, 45, y + 1, totalWidth - 2, height - 2, panelColors[colorIndex][1]);
        GameScreen.fillRoundRect(graphics, 46, y + 2, totalWidth - 4, height - 4, panelColors[colorIndex][2]);
        GameScreen.fillRoundRect(graphics, 47, y + 3, totalWidth - 6, height - 6, panelColors[colorIndex][3]);
    }

    /**
     * Allocates every per-team table, with each animation table 7 by 4 bytes per team, and returns
     * true.
     */
    private static boolean initArrays()
    {
        teamScores = new int[2];
        teamOffense = new int[2]; 
        teamDefense = new int[2];
        teamOverall = new int[2];
        
        animFramesA = new byte[2][][];
        animFramesB = new byte[2][][];
        
        animFramesB[0] = new byte[7][4];
        animFramesB[1] = new byte[7][4];
        
        animFramesA[0] = new byte[7][4];
        animFramesA[1] = new byte[7][4];
        
        playerPosX = new byte[2][5];
        playerPosY = new byte[2][5];
    
        playerStateA = new byte[2][5];
        playerStateB = new byte[2][5];
        playerStateC = new byte[2][5];
        playerStateD = new byte[2][5];
        playerStateE = new byte[2][5];
        
        playerFirstNames = new String[2][5];    
        playerLastNames = new String[2][5];
        
        teamNames = new String[2];
        teamCities = new String[2];
        teamAbbrevs = new String[2];  
             
        playerNameTexts = new String[5];

        statTexts = new String[2][5];
        logoImages = new Image[2];

        return true;
    }

    public static void repaintCanvas()
    {	
        canvas.repaint();
    }

    /**
     * Absolute value of the next int from the shared Random, which exists only after the first
     * startApp call.
     */
    public static int randomInt()
    {
        return absValue(random.nextInt());
    }

    /**
     * Closes a player when one is given and does nothing for null; unlike stopPlayer it does not
     * touch musicPlayer or playerState.
     */
    public static void closePlayer(Player player)
    {
        if(player != null)
        {
            player.close();
        }
    }

    // ********************************************** Sound Functions

    public static void stopMusic()
    {
        stopPlayer();
    }

    /**
     * Resets playerState first so the polling thread cannot restart playback. It then stops a
     * started player, which moves it to PREFETCHED, so the following check deallocates it; the
     * reference is dropped even if a step throws.
     */
    public static void stopPlayer()
    {
        if (musicPlayer == null)
        {
            return;
        }

        try
        {
            playerState = 0;

            if (musicPlayer.getState() == Player.STARTED)
            {
                musicPlayer.stop();
            }

            if (musicPlayer.getState() == Player.PREFETCHED || musicPlayer.getState() == Player.STARTED)
            {
                musicPlayer.deallocate();
            }

            musicPlayer = null;
        }
        catch (Exception e)
        {
            musicPlayer = null;
        }
    }

    public static void setMusicEnabled(boolean flag)
    {
        if(!flag)
        {
            stopPlayer();	
        }
    }

    /**
     * Starts a thread running this MIDlet's run method, which loops forever; startApp calls it
     * only on its first call.
     */
    public final void startThread() 
    { 
        musicThread = new Thread(this); 
        musicThread.start(); 
    } 

    /**
     * Sets playerState to 1 before starting so the polling loop, which acts only on 8, does not
     * start the player again; every exception, a null player included, is ignored.
     */
    public static void startPlaying()
    {
        try
        {
            playerState = 1;
            musicPlayer.setLoopCount(loopCount);
            musicPlayer.start();
        }
        catch (Exception e)
        {
            // ignore playback errors
        }
    }

    /**
     * Polls playerState every 50 ms and starts playback when it has been set to 8; exceptions are
     * caught inside the loop so polling never stops.
     */
    public final void run()
    {
        while (true)
        {
            try
            {
                if (playerState == 8)
                {
                    startPlaying();
                }

                Thread.sleep(50);
            }
            catch (Exception e)
            {
                // keep polling
            }
        }
    }
}
