/*
 * Runs the whole game on a full-screen Nokia canvas. A background thread started by startThread
 * wakes every 60 ms and, while frameReady is set, calls tick to count down the level clock and
 * then requests a repaint. paint then draws the current screen, chosen by the state field: title,
 * menus, play field, level-complete bonus, game over and name entry, highscores, help, or a
 * one-frame stand-by panel. Key events are routed by state to handlers that change state,
 * currentItems and the cursor fields. Drawing is mostly incremental, steered by needsRedraw,
 * animFrame and clip rectangles. Levels come from a LevelLoader into the GameMap in world, and
 * options, unlocked levels and ten highscores are kept in record stores.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable, Overlay
{
    /**
     * Map of the level being played. endLevel sets it to null between games, so code that can run
     * after endLevel checks it before use.
     */
    protected GameMap world;
    /**
     * run keeps looping for as long as this is non-null. startThread creates it only when it is
     * null, so a single game thread is shared by all levels.
     */
    protected Thread gameThread;
    /**
     * Tells the playing branch of paint whether the side art has been drawn since the last
     * startLevel. startLevel clears it so the art is drawn again on the next frame.
     */
    protected boolean imagesLoaded = false;
    protected boolean paused = false;
    public static final int STATE_TITLE = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_LEVEL_INTRO = 3;
    public static final int STATE_MENU = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_LEVEL_COMPLETE = 6;
    public static final int STATE_NAME_ENTRY = 7;
    public static final int STATE_8 = 8;
    public static final int STATE_HIGHSCORES = 9;
    public static final int STATE_HELP = 10;
    public static final int STATE_STANDBY = 11;
    public static final int CHOICE_ONE = 1;
    public static final int CHOICE_TWO = 2;
    public static final int CHOICE_THREE = 3;
    public static final int CHOICE_FOUR = 4;
    public static final int CHOICE_FIVE = 5;
    public static final int CHOICE_SIX = 6;
    public static final int CHOICE_SEVEN = 7;
    /**
     * Selects what paint draws and which key handler keyPressed calls; the title, stand-by and
     * level-complete states have no key handler.
     */
    protected int state = STATE_TITLE;
    /**
     * Frames left to show the stand-by panel before its work runs. The work branch sets it back to
     * 1.
     */
    private int standbyFrames = 1;
    protected MIDlet midlet;
    protected Font font;
    protected int selectedIndex = 0;
    /**
     * Row that was highlighted when the menu was last drawn. drawMenu clips to this row to erase
     * the old highlight without redrawing the whole panel.
     */
    protected int lastSelection = 0;
    /**
     * Byte length of each packed image resource, indexed by image number. It is static because the
     * static loadImage needs it, and the constructor fills it before the first image is loaded.
     */
    private static int[] resourceSizes;
    /**
     * Index into soundLevels. Values 0 to 2 pick the gain in playSound and 3 ("off") stops
     * playback. It is stored as the first options record.
     */
    private int soundLevel = 2;
    /**
     * Index into controlModes. setupLevel puts the map in normal mode only when this is 0. It is
     * stored as the second options record.
     */
    private int controlMode = 0;
    /**
     * Position in levelNames shown on the level-select menu. It wraps around at both ends in
     * handleMenuKey.
     */
    private int levelIndex = 0;
    /**
     * drawMenu and handleMenuKey tell which menu is open by calling equals on currentItems with
     * these arrays. For arrays equals is reference identity, so currentItems must be assigned one
     * of these fields itself and never a copy.
     */
    private final String[] mainMenuItems = {"play game", "options", "help", "highscore", "exit"};
    private final String[] soundLevels = {"1", "2", "3", "off"};
    private final String[] controlModes = {"norm", "prof"};
    private final String[] optionsItems = {"sound: ", "control: ", "<back>"};
    private final String[] pauseItems = {"resume", "restart level", "main menu"};
    private final String[] newGameItems = {"new game", "continue", "select level", "<back>"};
    private final String[] nameEntryButtons = {"<del>", "<end>"};
    private final String[] levelItems = {"level: ", "<back>"};
    /**
     * Numbers of the unlocked levels as strings. It is rebuilt from levelRecord each time "select
     * level" is chosen.
     */
    private String[] levelNames = null;
    /**
     * Set while the time bonus is being counted, so that drawHud gives no time warnings as
     * timeLeft drops to zero. It is cleared before the next level loads.
     */
    private boolean timerHidden = false;
    /**
     * Ten "name|score" entries, best first. These defaults stay in place until loadHighscores
     * replaces them from the store. getName and getScore split each entry at its first "|".
     */
    private String[] highscores = {"studio|4000", "studio|3500", "studio|3000", "studio|2800", "studio|2600", "studio|2400", "studio|2200", "studio|2000", "studio|1000", "studio|500",};
    /**
     * Work the stand-by state does after its panel is shown: 1 starts pendingLevel, 2 saves the
     * highscore, 3 opens help.
     */
    private int standbyReason = -1;
    /**
     * Level that the stand-by state starts when standbyReason is 1. It is set by "new game",
     * "continue" and the level-select menu.
     */
    private int pendingLevel = -1;
    private Sound sound = null;
    private final int nullIndex = -1;
    /**
     * Sprite id last drawn beside the help text, or -1 for none. drawHelp repaints the picture
     * only when this changes, and resetMenu sets it back to -1 so the next help visit draws the
     * picture again.
     */
    private int cachedImageId = nullIndex;
    private String helpText;
    private int helpLineCount = -1;
    private String creditsText = "";
    private int creditLineCount = -1;
    /**
     * Pixel offset, from 0 to 11, of the credits within their 12-pixel line spacing.
     */
    private int scrollOffset;
    /**
     * Index of the credit line in the top slot. It starts at -10, so the text enters from below
     * after a run of empty slots.
     */
    private int scrollPosition;
    /**
     * Set when loadLevel is asked for a level past lastLevel. While it is set, paint scrolls the
     * credits, keyPressed ignores play keys and run skips tick.
     */
    private boolean partyMode;
    /**
     * Marks that the menu being shown is the pause menu. drawMenu then draws a translucent box
     * over the frozen map instead of the menu background.
     */
    private boolean showingPause;
    /**
     * Letter grid for name entry, with three rows of nine. In the cursor fields, row -1 means the
     * button row holding <del> and <end>.
     */
    private char[][] nameLetters = {
        {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I'}, 
        {'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R'}, 
        {'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '-'}
    };
    private String[] currentItems;
    /**
     * Requests a fuller redraw of the current screen. The drawing methods clear it once they have
     * drawn.
     */
    private boolean needsRedraw;
    private int score;
    private int timeLeft;
    private int lives;
    /**
     * Milliseconds gathered by tick toward the next whole second.
     */
    private int frameCounter;
    /**
     * Three key slots, with null marking an empty slot. They are shown in the HUD and cleared
     * whenever a level ends, restarts or completes.
     */
    private AnimatedTile inventory[];
    private Image hudImage;
    /**
     * Top edge of the HUD strip, which is drawn flush with the bottom of the screen.
     */
    private int hudY;
    /**
     * Set whenever a value shown in the HUD changes. paint redraws the HUD only while it is set,
     * and drawHud clears it.
     */
    private boolean hudDirty;
    private int startingLevel;
    private int currentLevel;
    /**
     * Highest real level number. Asking loadLevel for a level above it starts the credits.
     */
    private int lastLevel;
    private final int inventorySize;
    /**
     * Step number shown as "n x 50" while the time bonus is counted. Each step adds a flat 50 to
     * the score, and the field goes back to 1 once counting ends.
     */
    private int bonusMultiplier;
    /**
     * Frame counter for whichever timed sequence is running, read differently by each state. It
     * drives the level intro messages, the level-complete steps and the game-over stages, and in
     * the menu it marks whether the first full draw has been done.
     */
    private int animFrame;
    /**
     * Seconds left when the level was completed. The later level-complete steps are offset by it,
     * and loseLife reuses it to jump straight to the restart step.
     */
    private int timeBonus;
    /**
     * Gate for run: no tick or repaint happens while it is false. Menus clear it while nothing
     * moves, and startThread and loadLevel set it.
     */
    private boolean frameReady;
    /**
     * Makes the level-start sound play once per level rather than on every intro frame.
     */
    private boolean levelStarted;
    /**
     * Name being entered for a highscore, at most six characters.
     */
    private String playerName;
    private final int tickMs;
    /**
     * gridX and gridY mark the top-left of the letter grid, whose cells are 12 pixels apart.
     */
    private int gridX;
    private int gridY;
    private int menuTop;
    /**
     * cursorCol and cursorRow give the name-entry cursor, and lastCol and lastRow the cell whose
     * highlight was last drawn. savedCol remembers the letter column when the cursor enters the
     * button row. cursorMoved is set by FIRE to force a redraw of the whole panel.
     */
    private int cursorCol;
    private int cursorRow;
    private int lastCol;
    private int lastRow;
    private int savedCol;
    private boolean cursorMoved;
    /**
     * Cached background picture. loadLevel drops it so the memory is freed during play, and
     * drawBackground loads it again when needed.
     */
    private Image backgroundImage;
    private final int resetValue;
    /**
     * First row shown by the help and highscore lists. handleScrollKey keeps scrollIndex + 4 no
     * greater than scrollLimit.
     */
    private int scrollIndex;
    private int scrollLimit;
    private boolean scrollDirty;
    /**
     * Offsets added to panel coordinates. Both are 0 here, so panels sit at fixed positions on the
     * 128-pixel-wide layout.
     */
    private int screenX;
    private int screenY;
    private boolean scrollDown;
    private LevelLoader levelLoader;
    /**
     * Sprite ids shown beside the help text, indexed by the tier that tierOf gives for the first
     * visible line.
     */
    private int[] helpSpriteIds;
    /**
     * Unlocked level numbers, each followed by "|", for example "1|3|6|". Because every entry ends
     * with a separator, countSeparators gives the number of entries. It is saved in the "rl"
     * store.
     */
    private String levelRecord;
    /**
     * Set when loadLevel unlocks a new level, so the intro shows a "level added" message once.
     */
    private boolean levelAdded;
    /**
     * Help line indices at which a new help topic, and so a new picture, begins. They must be
     * ascending for tierOf.
     */
    private int[] thresholds;
    private String[] creditLines;
    private String[] helpLines;

    /**
     * Builds the credits and help texts, reads the image size table, loads fonts, the HUD and
     * stored data, then splits both texts into lines. The size table must be read before the first
     * loadImage call, because loadImage sizes its buffer from it.
     */
    public GameCanvas(MIDlet midletApp)
    {
        // "|" ends a line and "||" leaves a blank line, so the credits are spaced out by empty
        // entries that paint skips.
        creditsText += "you made it!|congratulations!||";
        creditsText += "you escaped!||you return home|to your friends...|||";
        creditsText += "that was||egypt quest|||a game by|gamestudio|";
        creditsText += "\u00a9 2003|||coding|john example|||graphics by|";
        creditsText += "jane example|||with friendly|support from|NOKIA||";
        scrollOffset = 0;
        scrollPosition = -10;
        partyMode = false;
        showingPause = false;
        currentItems = mainMenuItems;
        needsRedraw = true;
        frameCounter = 0;
        hudDirty = true;
        startingLevel = 1;
        currentLevel = 1;
        lastLevel = 20;
        inventorySize = 3;
        bonusMultiplier = 1;
        animFrame = 0;
        timeBonus = 0;
        frameReady = false;
        levelStarted = false;
        playerName = "";
        tickMs = 60;
        gridX = 12;
        gridY = 70;
        menuTop = 62;
        cursorCol = 0;
        cursorRow = 0;
        lastCol = 0;
        lastRow = 0;
        savedCol = 0;
        cursorMoved = false;
        resetValue = 0;
        scrollIndex = 0;
        scrollLimit = -1;
        scrollDirty = false;
        screenX = 0;
        screenY = 0;
        scrollDown = true;
        helpSpriteIds = new int[]{0, 6, 11, 12, 8, 20, 19, 18, 24, 16};
        levelAdded = false;
        thresholds = new int[]{12, 18, 22, 27, 33, 36, 41, 46, 53, 60, 75, 80};
        helpText = "This is you!|You can turn|around using the|LEFT/RIGHT keys|and move with|UP/DOWN. Further|" +
                   "you can perform|an action (move,|blocks, open|doors) by|pressing the|FIRE key||to complete a|" +
                   "level you have|to place boxes on|fields marked with|a cross.||there are heavy|boxes that can be|" +
                   "pushed one field||and light boxes|that slide across|the map until they|reach a barrier.||after you have|" +
                   "placed all boxes|on a marked field|you have to reach|the exit point.||doors can be|openend by keys.||" +
                   "collected keys|are displayed in|right bottom of|the HUD display.||by using a switch|you activate or|deactivate moving" +
                   "|platforms.||there are|different enemies|like the|scorpion. better|stay out of|their ways...||by collecting|" +
                   "bonus items|you can get|additional time|points or|extra lives!||if it isn't|possible to solve|the map any|longer because|" +
                   "you made a|mistake and|pushed a box|on the wrong|position, just|press the *|key to enter|the ingame menu|and select|RESTART " +
                   "LEVEL.||";
        helpText += "press the # key|to get a general|map of the|current level.||have fun!";

        // resource sizes of the packed images /ext<n>.dat
        try
        {
            InputStream is =
                this.getClass().getResourceAsStream("/extdescr.dat");
            DataInputStream dis = new DataInputStream(is);
            // The descriptor holds a count followed by that many int sizes, one per /ext<n>.dat
            // file. Any failure while reading is caught and ignored.
            int l = dis.readInt();
            resourceSizes = new int[l];
            for (int i = 0; i < l; i++)
            {
                resourceSizes[i] = dis.readInt();
            }
            dis.close();
        } catch (Exception e)
        {
        }
        midlet = midletApp;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        score = 0;
        timeLeft = 999;
        lives = 3;
        inventory = new AnimatedTile[inventorySize];
        hudImage = loadImage(0);
        // The HUD image is placed at the bottom edge, so hudY is the screen height minus the image
        // height.
        hudY = getHeight() - hudImage.getHeight();
        levelLoader = new LevelLoader(this);
        // Turns on display light 0 at full brightness (level 100).
        DeviceControl.setLights(0, 100);
        loadHighscores();
        // Options are stored as sound level then control mode, in the order they are saved on
        // leaving the options menu.
        String[] options = loadRecords("options2", 2);
        // loadRecords leaves an entry null when the store or record is missing, so the default
        // option is kept.
        if (options[0] != null)
        {
            soundLevel = Integer.parseInt(options[0]);
        }
        if (options[1] != null)
        {
            controlMode = Integer.parseInt(options[1]);
        }
        String[] levels = loadRecords("rl", 1);
        if (levels[0] == null)
        {
            // With no stored record, level 1 is the only unlocked level and is written as "1|".
            levelRecord = 1 + "|";
        } else
        {
            levelRecord = levels[0];
        }
        // A text with n separators gives n + 1 parts. The credits end in "|", so their last line
        // is an empty string.
        int cc = countSeparators(creditsText);
        creditLines = new String[cc + 1];
        for (int i = 0; i < cc + 1; i++)
        {
            creditLines[i] = splitPart(creditsText, i);
        }
        creditLineCount = creditLines.length;
        // After splitting, only the line arrays are used, so the source strings are dropped to
        // free memory.
        creditsText = null;
        int hc = countSeparators(helpText);
        helpLines = new String[hc + 1];
        for (int i = 0; i < hc + 1; i++)
        {
            helpLines[i] = splitPart(helpText, i);
        }
        helpLineCount = helpLines.length;
        helpText = null;
    }

    /**
     * Returns the i-th part between "|" separators, counting from 0. The loop moves pos0 to the
     * separator just before the part, then takes text up to the next separator or the end.
     * Example: for "1|3|6|" with i 1, the first separator is at 1, so pos0 becomes 2 and the
     * result is "3". With i 0 the loop is skipped and pos0 becomes 0.
     */
    private String splitPart(String str, int i)
    {
        int pos0 = -1;
        for (int j = i; j > 0; j--)
        {
            pos0 = str.indexOf("|", pos0 + 1);
        }
        pos0++;
        int pos1 = str.indexOf("|", pos0);
        if (pos1 == -1)
        {
            pos1 = str.length();
        }
        return str.substring(pos0, pos1);
    }

    /**
     * Adds the level followed by its separator, so levelRecord keeps its "n|" layout.
     */
    private void appendLevel(int n)
    {
        levelRecord += String.valueOf(n) + "|";
    }

    /**
     * Counts "|" characters by searching on from just after the last match until none is left.
     * Example: "1|3|" gives 2.
     */
    private int countSeparators(String str)
    {
        int count = 0;
        int pos = -1;
        while (true)
        {
            if (str.indexOf("|", pos + 1) == -1)
            {
                break;
            } else
            {
                pos = str.indexOf("|", pos + 1);
                count++;
            }
        }
        return count;
    }

    /**
     * Returns how many thresholds, taken in order, are less than or equal to the help line index.
     * The thresholds must be ascending because counting stops at the first one that is not met.
     * Example: 20 reaches 12 and 18 but not 22, so the result is 2; 80 or more gives 12.
     */
    private int tierOf(int line)
    {
        // idx counts how many thresholds have been met so far; the loop returns as soon as one is
        // not met.
        int idx = 0;
        int len = thresholds.length;
        for (int i = 0; i < len; i++)
        {
            if (line >= thresholds[i])
            {
                idx++;
            } else
            {
                return idx;
            }
        }
        return idx;
    }

    /**
     * Clears the inventory, the sprites and the world before entering STATE_NAME_ENTRY, which is
     * name entry and game over. animFrame is set to -1 so the first drawGameOver call redraws the full screen
     * and then increments it to 0.
     */
    private void endLevel()
    {
        // The 0 here is replaced by -1 at the end of the method, which is the value drawGameOver
        // reads.
        animFrame = 0;
        for (int i = 0; i < inventorySize; i++)
        {
            inventory[i] = null;
        }
        hudDirty = true;
        // The sprites and the map are cleared and released before the collector runs, so that
        // memory is freed before game over.
        SpriteRegistry.getInstance().clear();
        world.dispose();
        world = null;
        System.gc();
        animFrame = -1;
        needsRedraw = true;
        state = STATE_NAME_ENTRY;
        levelStarted = false;
    }

    /**
     * Handles three cases. With lives left and a level up to lastLevel, it loads that level and
     * may unlock it. With no lives left, for any level, it resets lives and ends the game through
     * endLevel. With lives left and a level past lastLevel, it starts the credits by loading map
     * 99. Example: level 21 with 2 lives starts the credits, and level 5 with 0 lives ends the
     * game.
     */
    private void loadLevel(int n)
    {
        // Stops run from ticking or repainting a half-built level until the last line sets this
        // again.
        frameReady = false;
        if (n <= lastLevel || lives <= 0)
        {
            if (n <= lastLevel && lives > 0)
            {
                // The background is not drawn during play, so its image is released before the new
                // level is built.
                backgroundImage = null;
                setupLevel(n);
                // every third level is unlocked for the level selection
                if (n % 3 == 0)
                {
                    // Scans the unlocked list for n. The level is appended and saved only when it
                    // is not already there, so entries stay unique.
                    int totalLevels = countSeparators(levelRecord);
                    String level = null;
                    boolean result = false;
                    for (int i = 0; i < totalLevels; i++)
                    {
                        level = splitPart(levelRecord, i);
                        if (Integer.parseInt(level) == n)
                        {
                            result = true;
                            break;
                        }
                    }
                    if (!result)
                    {
                        appendLevel(n);
                        // paint reads this flag to show the unlock message during the intro.
                        levelAdded = true;
                        saveRecords("rl", new String[]{levelRecord});
                    }
                }
            } else
            {
                setLives(3);
                currentLevel = startingLevel;
                endLevel();
            }
        } else
        {
            partyMode = true;
            setupLevel(99);
            playSound(4);
        }
        if (world != null)
        {
            // The banner picture is given to a map only when it has none yet. After endLevel world
            // is null, which the outer check covers.
            if (world.getBanner() == null)
            {
                world.setBanner(loadImage(3));
            }
        }
        frameReady = true;
    }

    private void setupLevel(int n)
    {
        try
        {
            System.gc();
            // The tile set is loaded before the map. The previous map is passed to the loader
            // together with the screen size.
            levelLoader.loadTypeset(n);
            world = levelLoader.loadLevel(world, n, getWidth(), getHeight());
            if (controlMode == 0)
            {
                world.setNormalMode(true);
            } else
            {
                world.setNormalMode(false);
            }
        } catch (Exception e)
        {
        }
        timeLeft = world.getTime();
        hudDirty = true;
        // Sets the map's drawing origin to 28, 40. startThread then makes sure the loop is running
        // and frameReady is set.
        world.setOrigin(28, 40);
        startThread();
    }

    /**
     * Draws the current menu. Three paths set up the background first. The first normal draw
     * paints everything, and later normal draws repaint only the last highlighted row. The first
     * pause draw lays a translucent box over the map, and later pause draws redraw the map under
     * the old row and lay the box again. The item rows are then drawn on top in every case.
     */
    private void drawMenu(Graphics g)
    {
        if (needsRedraw && !showingPause)
        {
            // animFrame is 0 after any FIRE in the menu, which forces the full repaint branch.
            // After that the value 1 allows the smaller row-only repaint.
            if (animFrame > 0)
            {
                g.clipRect(screenX + 30, screenY + menuTop + 10 * lastSelection - 1, 68, 10);
                drawPanel(g);
                g.setClip(0, 0, getWidth(), getHeight());
            } else
            {
                animFrame = 1;
                g.setColor(0x30000);
                g.fillRect(0, 0, getWidth(), getHeight());
                drawBackground(g);
                drawPanel(g);
            }
            needsRedraw = false;
        } else if (showingPause)
        {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            if (needsRedraw)
            {
                // Pause box drawn once: a translucent fill with alpha 0x66 and an opaque border of
                // the same blue.
                g.setClip(screenX + 26, screenY + 55, 76, 40);
                dg.setARGBColor(0x66114988);
                g.fillRect(screenX + 26, screenY + 55, 76, 40);
                dg.setARGBColor(0xFF114988);
                g.drawRect(screenX + 26, screenY + 55, 75, 39);
                g.setColor(0x00FFFFFF);
                needsRedraw = false;
            } else
            {
                // Restores what lay under the old highlight: the map, then the same translucent
                // fill. The translate call undoes any offset left by world.draw.
                g.clipRect(screenX + 30, screenY + menuTop + 10 * lastSelection - 1, 68, 10);
                world.draw(g);
                g.translate(g.getTranslateX() * -1, g.getTranslateY() * -1);
                dg.setARGBColor(0x66114988);
                g.fillRect(screenX + 26, screenY + 55, 76, 40);
            }
            // Clears the clip so that item text and hints can be drawn anywhere on the screen.
            g.setClip(0, 0, getWidth(), getHeight());
        }
        g.setFont(font);
        int top = menuTop;
        for (int i = 0; i < currentItems.length; i++)
        {
            String item = currentItems[i];
            if (currentItems.equals(optionsItems) && i == 0)
            {
                item = item + soundLevels[soundLevel];
            } else if (currentItems.equals(optionsItems) && i == 1)
            {
                item = item + controlModes[controlMode];
            } else if (currentItems.equals(levelItems) && i == 0)
            {
                // On the level-select menu the panel is redrawn before the level row, so the
                // previous level number is erased.
                drawPanel(g);
                item = item + levelNames[levelIndex];
            } else if (currentItems.equals(pauseItems) && i == 1)
            {
                // Restarting costs a life through loseLife. With one life left a restart ends the
                // game, so the item is labelled "end game".
                if (lives < 2)
                {
                    item = "end game";
                }
            }
            int s_length = font.stringWidth(item);
            // Centers the text on a 128-pixel width, for example a 40-pixel label starts at x 44.
            // The width is measured from the text including any option suffix.
            int item_left = (128 - s_length) / 2;
            if (i == selectedIndex)
            {
                // The selected row gets a dark bar 68 pixels wide, matching the clip that later
                // erases it.
                g.setColor(0x483A0F);
                g.fillRect(screenX + 30, screenY + top - 1, 68, 10);
            }
            g.setColor(0xFFFFFF);
            if (currentItems.equals(optionsItems))
            {
                g.drawString("use left/right to select", 64, screenY + 105, Graphics.HCENTER | Graphics.TOP);
            } else if (currentItems.equals(levelItems))
            {
                g.drawString("use left/right to select", 64, screenY + 95, Graphics.HCENTER | Graphics.TOP);
                g.drawString("and fire to play", 64, screenY + 105, Graphics.HCENTER | Graphics.TOP);
            }
            if (currentItems.equals(optionsItems) && i == 0)
            {
                g.drawString(currentItems[i] + soundLevels[soundLevel], screenX + item_left, screenY + top, Graphics.LEFT | Graphics.TOP);
            } else if (currentItems.equals(optionsItems) && i == 1)
            {
                g.drawString(currentItems[i] + controlModes[controlMode], screenX + item_left, screenY + top, Graphics.LEFT | Graphics.TOP);
            } else if (currentItems.equals(levelItems) && i == 0)
            {
                g.drawString(currentItems[i] + levelNames[levelIndex], screenX + item_left, screenY + top, Graphics.LEFT | Graphics.TOP);
            } else if (currentItems.equals(pauseItems) && i == 1)
            {
                if (lives < 2)
                {
                    g.drawString("end game", screenX + item_left, screenY + top, Graphics.LEFT | Graphics.TOP);
                } else
                {
                    g.drawString(currentItems[i], screenX + item_left, screenY + top, Graphics.LEFT | Graphics.TOP);
                }
            } else
            {
                g.drawString(currentItems[i], screenX + item_left, screenY + top, Graphics.LEFT | Graphics.TOP);
            }
            top += 10;
        }
        // Remembered so that the next draw can clip to this row and erase its highlight.
        lastSelection = selectedIndex;
        // The menu is static, so the loop stops repainting. Key handlers call repaint themselves.
        frameReady = false;
    }

    /**
     * Score part of entry ind, after the first "|".
     */
    private int getScore(int ind)
    {
        String s = highscores[ind];
        String score = s.substring(s.indexOf("|") + 1, s.length());
        return Integer.parseInt(score);
    }

    /**
     * Name part of entry ind, up to the first "|". The letter grid contains no "|", so entered
     * names cannot break this split.
     */
    private String getName(int ind)
    {
        String s = highscores[ind];
        String name = s.substring(0, s.indexOf("|"));
        return name;
    }

    /**
     * Returns the 1-based rank a score would take: the place of the first entry it strictly beats,
     * or -1 when it beats none. Example with the defaults: 3200 is not above 4000 or 3500 but is
     * above 3000, so the rank is 3. A score equal to the last entry (500) gets -1.
     */
    private int findRankIndex(int score)
    {
        int rank = -1;
        for (int ri = 0; ri < highscores.length; ri++)
        {
            if (score > getScore(ri))
            {
                rank = ri + 1;
                break;
            }
        }
        return rank;
    }

    /**
     * Redraws the menu panel: the background under the current clip, then a translucent fill with
     * alpha 0xAA and an opaque border. A full-screen clip is first narrowed to the panel, so only
     * the panel area is touched. It leaves the colour set to white for the caller's text.
     */
    private void drawPanel(Graphics g)
    {
        if (g.getClipWidth() == getWidth() && g.getClipHeight() == getHeight())
        {
            g.setClip(screenX + 6, screenY + 55, 116, 62);
        }
        drawBackground(g);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.setARGBColor(0xAAC6910F);
        g.fillRect(screenX + 6, screenY + 55, 116, 62);
        dg.setARGBColor(0xFFC6910F);
        g.drawRect(screenX + 6, screenY + 55, 115, 61);
        g.setColor(0x00FFFFFF);
    }

    private void drawStandBy(Graphics g)
    {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        // Makes whichever screen follows the stand-by panel start with a full redraw.
        needsRedraw = true;
        drawPanel(g);
        g.drawString("- PLEASE STAND BY -", getWidth() / 2, screenY + 65, Graphics.HCENTER | Graphics.TOP);
        if (standbyReason == 1)
        {
            g.drawString("use the * key to", getWidth() / 2, screenY + 80, Graphics.HCENTER | Graphics.TOP);
            g.drawString("to enter the ingame", getWidth() / 2, screenY + 92, Graphics.HCENTER | Graphics.TOP);
            g.drawString("menu", getWidth() / 2, screenY + 104, Graphics.HCENTER | Graphics.TOP);
        } else if (standbyReason == 2)
        {
            g.drawString("saving highscore", getWidth() / 2, screenY + 80, Graphics.HCENTER | Graphics.TOP);
        } else if (standbyReason == 3)
        {
            g.drawString("loading helpscreen", getWidth() / 2, screenY + 80, Graphics.HCENTER | Graphics.TOP);
        }
    }

    private void drawHelp(Graphics g)
    {
        int infoLines = 4;
        // The whole panel is drawn only on the first frame. Later frames repaint just the text
        // area or the picture area.
        if (needsRedraw)
        {
            g.setClip(screenX + 6, screenY + 55, 116, 62);
            drawPanel(g);
            needsRedraw = false;
        }
        g.setFont(font);
        g.setColor(0xFFFFFFFF);
        int top = 62;
        int count = 0;
        int index = scrollIndex;
        // The tier of the first visible help line selects the sprite shown beside it. Tiers past
        // the end of helpSpriteIds leave the id at -1, which draws no sprite.
        int tier = tierOf(index);
        int id = nullIndex;
        if (tier <= helpSpriteIds.length - 1)
        {
            id = helpSpriteIds[tier];
        }
        // redraw the illustration only when the sprite for this section changes
        if (id != cachedImageId)
        {
            // When the picture changes, the top 48 rows of the panel are cleared, which erases
            // both the old picture and the old text.
            g.setClip(screenX + 6, screenY + 55, 116, 48);
            drawPanel(g);
            cachedImageId = id;
            if (cachedImageId != nullIndex)
            {
                SpriteModel sm = SpriteRegistry.getInstance().getSprite(cachedImageId);
                if (sm instanceof DirectionalSprite)
                {
                    g.clipRect(0, 0, getWidth(), getHeight());
                    g.drawImage(((DirectionalSprite) sm).getDirectionalFrame(0, 2), screenX + 6, screenY + top, Graphics.LEFT | Graphics.TOP);
                } else
                {
                    g.clipRect(0, 0, getWidth(), getHeight());
                    g.drawImage(sm.getImage(), screenX + 6, screenY + top, Graphics.LEFT | Graphics.TOP);
                }
            }
        } else
        {
            // When the picture is the same, only the text column right of the picture (x from 29)
            // is repainted, so the picture is not redrawn.
            g.clipRect(screenX + 29, screenY + 62, 93, 40);
            drawPanel(g);
        }
        // Always draws four lines starting at scrollIndex. handleScrollKey stops scrolling while
        // scrollIndex + 4 is less than scrollLimit, so index never runs past helpLines.
        while (count < infoLines)
        {
            g.drawString(helpLines[index], screenX + 29, screenY + top, Graphics.LEFT | Graphics.TOP);
            count++;
            top += 10;
            index++;
        }
        drawBackHint(g);
    }

    private void drawHighscores(Graphics g)
    {
        // The first frame repaints the whole panel. Later frames clip to the rows area, which
        // leaves the border alone.
        if (needsRedraw)
        {
            g.clipRect(6, 55, 116, 62);
            needsRedraw = false;
        } else
        {
            g.clipRect(10, 62, 110, 40);
        }
        g.setFont(font);
        g.setColor(0xFFFFFF);
        drawPanel(g);
        int top = 62;
        // Draws at most four rows from scrollIndex, stopping at the end of the list. Each row
        // holds the rank, the name 17 pixels to the right, and the score right-aligned at x 120.
        for (int i = 0, index = scrollIndex; index < highscores.length; i++, index++)
        {
            if (i < 4)
            {
                g.drawString(String.valueOf(index + 1), screenX + 10, screenY + top, Graphics.LEFT | Graphics.TOP);
                g.drawString(getName(index), screenX + 10 + 17, screenY + top, Graphics.LEFT | Graphics.TOP);
                g.drawString(String.valueOf(getScore(index)), 120, screenY + top, Graphics.RIGHT | Graphics.TOP);
                top += 10;
            } else
            {
                break;
            }
        }
        drawBackHint(g);
    }

    /**
     * Draws the back and scroll hint inside a clip of its own. It leaves that clip set, so any
     * drawing after it is confined to the hint strip.
     */
    private void drawBackHint(Graphics g)
    {
        g.setClip(screenX + 8, screenY + 103, 112, 12);
        g.setColor(0x483A0F);
        g.fillRect(screenX + 9, screenY + 104, 34, 10);
        g.setColor(0xFFFFFF);
        g.drawString("<back> up/down=scroll", screenX + 10, screenY + 105, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Steps through the game-over sequence by animFrame. Frames 0 to 9 show the score. Frame 10
     * clears the panel and goes back to the menu if the score earns no rank. Frames 11 to 19
     * announce the rank and frame 20 clears the panel. From 21 on, drawEnterName runs without
     * advancing the counter. Each other frame adds 1 to animFrame.
     */
    private void drawGameOver(Graphics g)
    {
        g.setColor(0xFFFFFF);
        if (needsRedraw)
        {
            if (animFrame > 0)
            {
                // FIRE in name entry sets cursorMoved. The whole panel is then repainted and
                // animFrame is put back to 21, so drawEnterName redraws the grid and the updated
                // name.
                if (cursorMoved)
                {
                    g.clipRect(6, 55, 116, 62);
                    cursorMoved = false;
                    animFrame = 21;
                } else if (lastRow == -1 && lastCol == 0)
                {
                    g.clipRect(screenX + 30, screenY + 105, font.stringWidth(nameEntryButtons[0]), 10);
                } else if (lastRow == -1 && lastCol == 1)
                {
                    g.clipRect(screenX + 70, screenY + 105, font.stringWidth(nameEntryButtons[1]), 10);
                } else
                {
                    // Otherwise only the cell under the old cursor is repainted. Example: column
                    // 3, row 1 gives a 10 by 10 box at x 3*12+12-2 = 46 and y 12+70-1 = 81.
                    g.clipRect(screenX + lastCol * 12 + gridX - 2, screenY + lastRow * 12 + gridY - 1, 10, 10);
                }
                drawPanel(g);
                g.setClip(0, 0, getWidth(), getHeight());
            } else
            {
                // With animFrame at -1, as endLevel leaves it, the first call paints the full
                // background.
                drawBackground(g);
                drawPanel(g);
            }
            needsRedraw = false;
        }
        g.setFont(font);
        if (animFrame >= 0 && animFrame < 10)
        {
            g.drawString("GAME OVER", getWidth() / 2, screenY + 62, Graphics.HCENTER | Graphics.TOP);
            g.drawString("YOUR SCORE: " + String.valueOf(score), getWidth() / 2, screenY + 82, Graphics.HCENTER | Graphics.TOP);
        } else if (animFrame == 10)
        {
            drawPanel(g);
            // With no rank, the game returns straight to the main menu and the score is reset.
            if (findRankIndex(score) == -1)
            {
                resetMenu();
                animFrame = 0;
                state = STATE_MENU;
                score = 0;
            }
        } else if (animFrame > 10 && animFrame < 20)
        {
            g.drawString("YOU SMASHED", getWidth() / 2, screenY + 62, Graphics.HCENTER | Graphics.TOP);
            g.drawString("A HIGHSCORE", getWidth() / 2, screenY + 82, Graphics.HCENTER | Graphics.TOP);
            g.drawString("RANK #" + String.valueOf(findRankIndex(score)), getWidth() / 2, screenY + 102, Graphics.HCENTER | Graphics.TOP);
        } else if (animFrame == 20)
        {
            drawPanel(g);
        } else if (animFrame > 20)
        {
            frameReady = false;
            drawEnterName(g);
            return;
        }
        animFrame++;
    }

    private void drawEnterName(Graphics g)
    {
        // The grid is redrawn only when the cursor has moved or animFrame is 21. Setting animFrame
        // to 22 stops the redraw on later frames until the cursor moves again.
        if (lastCol != cursorCol || lastRow != cursorRow || animFrame == 21)
        {
            animFrame = 22;
            g.clipRect(screenX + 6, screenY + 55, 116, 62);
            g.setColor(0xFFFFFF);
            for (int i = 0; i < nameLetters.length; i++)
            {
                for (int j = 0; j < nameLetters[0].length; j++)
                {
                    g.drawString(String.valueOf(nameLetters[i][j]), screenX + j * 12 + gridX, screenY + i * 12 + gridY, Graphics.LEFT | Graphics.TOP);
                }
            }
            g.drawString(nameEntryButtons[0], screenX + 30, screenY + 105, Graphics.LEFT | Graphics.TOP);
            g.drawString(nameEntryButtons[1], screenX + 70, screenY + 105, Graphics.LEFT | Graphics.TOP);
            g.drawString("RANK #" + findRankIndex(score) + ": " + playerName, screenX + 12, screenY + 58, Graphics.LEFT | Graphics.TOP);
            // Highlights the current choice with a black box behind its text: the <del> or <end>
            // button on row -1, or else the letter cell.
            if (cursorRow == -1 && cursorCol == 0)
            {
                g.setColor(0x000000);
                g.fillRect(screenX + 30, screenY + 105, font.stringWidth(nameEntryButtons[0]), 10);
                g.setColor(0xFFFFFF);
                g.drawString(nameEntryButtons[0], screenX + 30, screenY + 105, Graphics.LEFT | Graphics.TOP);
            } else if (cursorRow == -1 && cursorCol == 1)
            {
                g.setColor(0x000000);
                g.fillRect(screenX + 70, screenY + 105, font.stringWidth(nameEntryButtons[1]), 10);
                g.setColor(0xFFFFFF);
                g.drawString(nameEntryButtons[1], screenX + 70, screenY + 105, Graphics.LEFT | Graphics.TOP);
            } else
            {
                g.setColor(0x000000);
                g.fillRect(screenX + cursorCol * 12 + gridX - 2, screenY + cursorRow * 12 + gridY - 1, 10, 10);
                g.setColor(0xFFFFFF);
                g.drawString(String.valueOf(nameLetters
                    [cursorRow][cursorCol]), screenX + cursorCol * 12 + gridX, screenY + cursorRow * 12 + gridY, Graphics.LEFT | Graphics.TOP);
            }
            // Remembered so that drawGameOver can erase this highlight after the next move.
            lastCol = cursorCol;
            lastRow = cursorRow;
        }
    }

    /**
     * Draws one frame of the current state. Only the playing and level-complete branches draw the
     * map, and those two plus stand-by and credits advance their counters here, so the timing
     * follows the 60 ms loop.
     */
    public void paint(Graphics g)
    {
        if (gameThread != null && state == STATE_PLAYING)
        {
            if (!imagesLoaded)
            {
                // Side art drawn once per level. Image 1 goes at the top, image 2 on the left, a
                // mirrored image 2 at x 114, and image 1 again at the bottom. The references are
                // dropped afterwards so the images can be collected.
                Image sidebar_l = loadImage(1);
                Image sidebar_r = loadImage(2);
                g.drawImage(sidebar_l, 0, 0, Graphics.LEFT | Graphics.TOP);
                g.drawImage(sidebar_r, 0, sidebar_l.getHeight(), Graphics.LEFT | Graphics.TOP);
                g.drawImage(copyImage(sidebar_r), 114, sidebar_l.getHeight(), Graphics.LEFT | Graphics.TOP);
                g.drawImage(sidebar_l, 0, sidebar_l.getHeight() + sidebar_r.getHeight(), Graphics.LEFT | Graphics.TOP);
                imagesLoaded = true;
                sidebar_l = null;
                sidebar_r = null;
                System.gc();
            }
            if (hudDirty)
            {
                drawHud(g);
            }
            if (world != null)
            {
                world.draw(g);
            }
            // Intro messages by animFrame: frames 0 to 14 show the level title, and 15 to 29 the
            // boxes to place. At 30 the counter moves on only after showing a pending unlock
            // message, so it stays at 30 or 31 for the rest of the level.
            if (animFrame >= 0 && animFrame < 15)
            {
                String level;
                if (!partyMode)
                {
                    if (!levelStarted)
                    {
                        playSound(2);
                        levelStarted = true;
                    }
                    level = "level " + currentLevel + " go!";
                    world.showMessage(level, levelLoader.getTitle());
                } else
                {
                    level = "";
                    world.showMessage(level, "...PARTY TIME!");
                }
                animFrame++;
            } else if (animFrame >= 15 && animFrame < 30)
            {
                if (!partyMode)
                {
                    int remaining = world.getBoxesRemaining();
                    world.showMessage("", "boxes to place: " + String.valueOf(remaining));
                }
                animFrame++;
            } else if (animFrame >= 30 && animFrame < 65)
            {
                if (levelAdded)
                {
                    world.showMessage("level added to the", "selection menu:)");
                    levelAdded = false;
                    animFrame++;
                }
            }
            // scrolling end credits
            if (partyMode)
            {
                g.setFont(font);
                g.setColor(0xffffff);
                // The credits are clipped to a 100 by 88 area. Eight slots 12 pixels apart move up
                // one pixel a frame, and after 12 frames scrollPosition moves to the next line.
                // Slots with a negative index or an empty line draw nothing.
                g.setClip(0, 0, 100, 88);
                int pos = 0;
                for (int line = 0; line < 8; line++)
                {
                    if (scrollPosition + line > creditLineCount - 1)
                    {
                        break;
                    }
                    int scrollY = scrollOffset * -1 + pos;
                    if (scrollPosition + line >= 0)
                    {
                        if (!creditLines[scrollPosition + line].equals(""))
                        {
                            g.drawString(creditLines[scrollPosition + line], 50, scrollY, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    pos += 12;
                }
                scrollOffset++;
                if (scrollOffset == 12)
                {
                    scrollOffset = 0;
                    scrollPosition++;
                }
                // Two positions past the last line, the credits end. The state jumps to step 30 +
                // timeBonus with lives at 0, so on the next frame loadLevel ends the game and game
                // over begins.
                if (scrollPosition > creditLineCount + 1)
                {
                    partyMode = false;
                    state = STATE_LEVEL_COMPLETE;
                    animFrame = 30 + timeBonus;
                    lives = 0;
                    scrollPosition = -10;
                    scrollOffset = 0;
                }
            }
        } else if (state == STATE_TITLE)
        {
            drawBackground(g);
            g.setColor(0xFFFFFF);
            g.setFont(font);
            drawText("v1.22", 5, 110, Graphics.LEFT | Graphics.TOP, g);
            // The title tune is started from the title branch.
            playSound(1);
        } else if (state == STATE_MENU)
        {
            drawMenu(g);
        } else if (state == STATE_LEVEL_COMPLETE)
        {
            // Level-complete steps by animFrame. Frames 0 to 9 capture timeBonus. Counting then
            // runs from frame 10, followed by a pause in which the last bonus message stays up.
            // Messages are cleared from 20 + timeBonus, "loading" is shown at 29 + timeBonus, the
            // next level loads at 30 + timeBonus, and play starts at 31 + timeBonus. run skips
            // tick in this state, so timeLeft stays fixed while timeBonus is read.
            if (animFrame >= 0 && animFrame < 10)
            {
                timeBonus = timeLeft;
                world.showMessage("level completed", "time bonus: " + String.valueOf(timeBonus));
            } else if (animFrame >= 10 && animFrame < 10 + timeBonus)
            {
                int s = 1;
                // The count speeds up while much is left: 10 seconds a frame above 50, 2 seconds
                // above 10, else 1. Example: a bonus of 100 at frame 10 counts 10 seconds (500
                // points) and jumps animFrame to 20.
                if ((10 + timeBonus - animFrame) > 50)
                {
                    s = 10;
                    animFrame += s - 1;
                } else if ((10 + timeBonus - animFrame) > 10)
                {
                    s = 2;
                    animFrame += s - 1;
                }
                for (int i = 0; i < s; i++)
                {
                    timerHidden = true;
                    world.showMessage("level completed", bonusMultiplier + " x 50 = " + bonusMultiplier * 50);
                    bonusMultiplier++;
                    score += 50;
                    timeLeft--;
                    hudDirty = true;
                }
            } else if (animFrame >= 20 + timeBonus && animFrame < 29 + timeBonus)
            {
                bonusMultiplier = 1;
                world.showMessage("", "");
            } else if (animFrame >= 29 + timeBonus && animFrame < 30 + timeBonus)
            {
                if ((currentLevel + 1 <= lastLevel && lives > 0) || currentLevel + 1 > lastLevel)
                {
                    world.showMessage("loading...", "please stand by");
                }
            } else if (animFrame == 30 + timeBonus)
            {
                // Moves to the next level. It returns right after the load, so this frame draws
                // nothing from a map that may have just been replaced.
                currentLevel++;
                timerHidden = false;
                loadLevel(currentLevel);
                animFrame++;
                return;
            } else if (animFrame == 31 + timeBonus)
            {
                // Play begins with the intro messages from frame 0. Clearing levelStarted lets the
                // start sound play again.
                animFrame = 0;
                levelStarted = false;
                state = STATE_PLAYING;
                world.begin();
                return;
            }
            animFrame++;
            if (hudDirty)
            {
                drawHud(g);
            }
            if (world != null)
            {
                world.draw(g);
            }
        } else if (state == STATE_NAME_ENTRY)
        {
            drawGameOver(g);
        } else if (state == STATE_HIGHSCORES)
        {
            drawHighscores(g);
        } else if (state == STATE_HELP)
        {
            frameReady = false;
            drawHelp(g);
        } else if (state == STATE_STANDBY)
        {
            // Makes sure the loop is running, so the frame after the panel is painted and the slow
            // work runs.
            startThread();
            // show the stand-by panel for one frame before doing the slow work
            if (standbyFrames > 0)
            {
                standbyFrames = standbyFrames - 1;
                drawStandBy(g);
            } else
            {
                standbyFrames = 1;
                if (standbyReason == 1)
                {
                    startLevel(pendingLevel);
                } else if (standbyReason == 2)
                {
                    // The rank is checked again before inserting, since insertScore needs a rank
                    // other than -1.
                    if (findRankIndex(score) != -1)
                    {
                        insertScore(playerName, score);
                        saveHighscores();
                    }
                    resetMenu();
                    animFrame = 0;
                    state = STATE_MENU;
                    score = 0;
                } else if (standbyReason == 3)
                {
                    try
                    {
                        // Prepares the help sprites. Any failure is caught and help opens anyway.
                        levelLoader.setVisibleIds(helpSpriteIds);
                    } catch (Exception e)
                    {
                    }
                    needsRedraw = true;
                    state = STATE_HELP;
                    // Scrolling is limited by the number of help lines.
                    scrollLimit = helpLineCount;
                }
            }
        }
    }

    /**
     * Fills the screen with a dark colour and draws the background art. Image 4 is kept in
     * backgroundImage, while images 5 and 6 are loaded anew on each call.
     */
    private void drawBackground(Graphics g)
    {
        g.setColor(0x30000);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (backgroundImage == null)
        {
            backgroundImage = loadImage(4);
        }
        g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(loadImage(5), 63, 53, Graphics.LEFT | Graphics.TOP);
        g.drawImage(loadImage(6), 5, 120, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Game loop: about every 60 ms, while frameReady is set, it advances the clock and requests a
     * repaint. The clock does not advance during the level-complete sequence or the credits.
     */
    public void run()
        {
            do
            {
                if (frameReady)
                {
                    if (!(state == STATE_LEVEL_COMPLETE || partyMode))
                    {
                        tick();
                    }
                    repaint();
                }
                try
                {
                    Thread.sleep(tickMs);
                } catch (InterruptedException ex)
                {
                }
            } while (gameThread != null);
        }


        /**
         * Restarts the current level after losing a life. It sets STATE_LEVEL_COMPLETE with
         * animFrame at the 31 + timeBonus step, which begins the level again with no reload. With no lives left it
         * uses the 30 + timeBonus step, which calls loadLevel; that sees lives at 0 and ends the
         * game.
         */
        public void loseLife()
        {
            if (lives > 0)
            {
                setLives(--lives);
            }
            // Puts the map back to its start and refills the clock. A move in progress is finished
            // first.
            world.reset();
            timeLeft = world.getTime();
            if (world.isBusy())
            {
                world.finishMove();
            }
            state = STATE_LEVEL_COMPLETE;
            for (int i = 0; i < inventorySize; i++)
            {
                inventory[i] = null;
            }
            hudDirty = true;
            if (lives > 0)
            {
                animFrame = 31 + timeBonus;
            } else
            {
                currentLevel = 1;
                animFrame = 30 + timeBonus;
            }
        }


        /**
         * Applies a collected tile. The model's layer picks the reward and its speed gives the
         * amount: 0 adds to the score, 1 adds seconds and 2 adds lives. Example: layer 1 with
         * value 30 adds 30 to timeLeft and shows "30 seconds". If the model stops at its end, the
         * tile also goes into the inventory with sound 7, and the reward sound is not played.
         */
        public void collect(AnimatedTile at)
        {
            AnimatedSprite ms = (AnimatedSprite) at.getModel();
            int type = ms.getLayer();
            int val = ms.getSpeed();
            boolean done = false;
            if (ms.isStopAtEnd())
            {
                addItem(at);
                playSound(7);
                done = true;
            }
            if (type == 0)
            {
                score += val;
                if (!done)
                {
                    playSound(5);
                }
            } else if (type == 1)
            {
                timeLeft += val;
                world.showMessage("BONUS TIME!", String.valueOf(val) + " seconds");
                if (!done)
                {
                    playSound(6);
                }
            } else if (type == 2)
            {
                lives += val;
                world.showMessage("BONUS LIFE", ":))");
                if (!done)
                {
                    playSound(6);
                }
            }
        }


        /**
         * Starts the level-complete sequence from frame 0 after emptying the inventory and
         * resetting the map.
         */
        public void completeLevel()
        {
            state = STATE_LEVEL_COMPLETE;
            for (int i = 0; i < inventorySize; i++)
            {
                inventory[i] = null;
            }
            animFrame = 0;
            world.reset();
        }


        /**
         * Switches state and restarts the frame counter used by the new state's sequence.
         */
        public void setState(int s)
        {
            animFrame = 0;
            state = s;
        }


        /**
         * Creates the loop thread only on the first call. frameReady is set on every call, which
         * also resumes a loop stopped by a menu.
         */
        public void startThread()
        {
            if (gameThread == null)
            {
                gameThread = new Thread(this);
                gameThread.start();
            }
            frameReady = true;
        }


        /**
         * Translates the key into a game action and passes it to the handler for the current
         * state. Keys in other states, and play keys during the credits, are ignored.
         */
        protected void keyPressed(int kc)
        {
            int ga = getGameAction(kc);
            if (state == STATE_PLAYING)
            {
                if (!partyMode)
                {
                    handleGameKey(ga);
                }
            } else if (state == STATE_MENU)
            {
                handleMenuKey(ga);
            } else if (state == STATE_NAME_ENTRY)
            {
                handleNameKey(ga);
            } else if (state == STATE_HIGHSCORES || state == STATE_HELP)
            {
                handleScrollKey(ga);
            }
        }


        protected void keyReleased(int keyCode)
        {
            int ga = getGameAction(keyCode);
            if (state == STATE_PLAYING)
            {
                // Letting go of a direction key tells the map to stop moving.
                if (ga == Canvas.UP || ga == Canvas.DOWN || ga == Canvas.LEFT || ga == Canvas.RIGHT)
                {
                    world.releaseMove();
                }
            }
        }


        private void exitApp()
        {
            // Stops the loop from repainting before the application is destroyed.
            frameReady = false;
            ((EgyptQuest) midlet).destroyApp(true);
        }


        private void handleMenuKey(int ga)
        {
            // UP and DOWN move the selection and wrap between the first and last item.
            if (ga == Canvas.UP)
            {
                if (selectedIndex > 0)
                {
                    selectedIndex--;
                } else
                {
                    selectedIndex = currentItems.length - 1;
                }
            } else if (ga == Canvas.DOWN)
            {
                if (selectedIndex < currentItems.length - 1)
                {
                    selectedIndex++;
                } else
                {
                    selectedIndex = 0;
                }
            } else if (ga == Canvas.LEFT)
            {
                // LEFT and RIGHT cycle option and level values with wrap-around. Example: sound
                // level 0 and LEFT gives 3, shown as "off".
                if (currentItems.equals(optionsItems))
                {
                    if (selectedIndex == 0)
                    {
                        if (soundLevel > 0)
                        {
                            soundLevel--;
                        } else
                        {
                            soundLevel = soundLevels.length - 1;
                        }
                    } else if (selectedIndex == 1)
                    {
                        if (controlMode > 0)
                        {
                            controlMode--;
                        } else
                        {
                            controlMode = controlModes.length - 1;
                        }
                    }
                } else if (currentItems.equals(levelItems))
                {
                    if (selectedIndex == 0)
                    {
                        if (levelIndex > 0)
                        {
                            levelIndex--;
                        } else
                        {
                            levelIndex = levelNames.length - 1;
                        }
                    }
                }
            } else if (ga == Canvas.RIGHT)
            {
                if (currentItems.equals(optionsItems))
                {
                    if (selectedIndex == 0)
                    {
                        if (soundLevel < soundLevels.length - 1)
                        {
                            soundLevel++;
                        } else
                        {
                            soundLevel = 0;
                        }
                    } else if (selectedIndex == 1)
                    {
                        if (controlMode < controlModes.length - 1)
                        {
                            controlMode++;
                        } else
                        {
                            controlMode = 0;
                        }
                    }
                } else if (currentItems.equals(levelItems))
                {
                    if (selectedIndex == 0)
                    {
                        if (levelIndex < levelNames.length - 1)
                        {
                            levelIndex++;
                        } else
                        {
                            levelIndex = 0;
                        }
                    }
                }
            } else if (ga == Canvas.FIRE)
            {
                // Any FIRE restarts the menu's draw sequence, so the next drawMenu call repaints
                // the full screen.
                animFrame = 0;
                if (currentItems.equals(mainMenuItems))
                {
                    if (selectedIndex == 0)
                    {
                        selectedIndex = 0;
                        needsRedraw = true;
                        currentItems = newGameItems;
                    } else if (selectedIndex == 1)
                    {
                        selectedIndex = 0;
                        needsRedraw = true;
                        currentItems = optionsItems;
                    } else if (selectedIndex == 2)
                    {
                        // Help and new games go through stand-by, so a waiting panel is shown
                        // before the slow loading work runs.
                        standbyReason = 3;
                        state = STATE_STANDBY;
                    } else if (selectedIndex == 3)
                    {
                        needsRedraw = true;
                        state = STATE_HIGHSCORES;
                        // Ten highscores with four rows visible allow scrollIndex up to 6.
                        scrollLimit = 10;
                    } else if (selectedIndex == 4)
                    {
                        exitApp();
                    }
                } else if (currentItems.equals(newGameItems))
                {
                    if (selectedIndex == 3)
                    {
                        resetMenu();
                    } else if (selectedIndex == 0)
                    {
                        pendingLevel = startingLevel;
                        standbyReason = 1;
                        state = STATE_STANDBY;
                    } else if (selectedIndex == 1)
                    {
                        // Continues from the last unlocked level. Example: "1|3|6|" has 3 entries,
                        // and part 2 is "6".
                        int total = countSeparators(levelRecord);
                        if (total > 0)
                        {
                            pendingLevel = Integer.parseInt(splitPart(levelRecord, total - 1));
                        } else
                        {
                            pendingLevel = startingLevel;
                        }
                        standbyReason = 1;
                        state = STATE_STANDBY;
                    } else if (selectedIndex == 2)
                    {
                        int total = countSeparators(levelRecord);
                        levelNames = new String[total];
                        for (int i = 0; i < total; i++)
                        {
                            levelNames[i] = splitPart(levelRecord, i);
                        }
                        selectedIndex = 0;
                        needsRedraw = true;
                        currentItems = levelItems;
                    }
                } else if (currentItems.equals(optionsItems))
                {
                    if (selectedIndex == 2)
                    {
                        resetMenu();
                        // Options are saved only when leaving through <back>, in the order sound
                        // level then control mode that the constructor reads them.
                        saveRecords("options2", new String[]{String.valueOf(soundLevel), String.valueOf(controlMode)});
                    }
                } else if (currentItems.equals(levelItems))
                {
                    if (selectedIndex == 1)
                    {
                        resetMenu();
                    } else if (selectedIndex == 0)
                    {
                        pendingLevel = Integer.parseInt(levelNames[levelIndex]);
                        standbyReason = 1;
                        state = STATE_STANDBY;
                    }
                } else if (currentItems.equals(pauseItems))
                {
                    // Pause menu: resume, restart (which costs a life through loseLife), or quit to
                    // the main menu.
                    showingPause = false;
                    if (selectedIndex == 0)
                    {
                        currentItems = mainMenuItems;
                        state = STATE_PLAYING;
                        frameReady = true;
                    } else if (selectedIndex == 1)
                    {
                        // Clears held input before the restart, so no key state carries over into
                        // the restarted level.
                        world.clearPlayerInput();
                        loseLife();
                        frameReady = true;
                    } else if (selectedIndex == 2)
                    {
                        // Quitting ends the game without highscore entry. endLevel sets the
                        // name-entry state, but the lines after it reset the score and lives and
                        // go back to the main menu.
                        endLevel();
                        resetMenu();
                        score = 0;
                        currentLevel = startingLevel;
                        setLives(3);
                        animFrame = 0;
                        state = STATE_MENU;
                    }
                }
            }
            // The pause menu repaints itself row by row. Setting needsRedraw there would lay the
            // translucent box again over the one already shown.
            if (!currentItems.equals(pauseItems))
            {
                needsRedraw = true;
            }
            repaint();
        }

        /**
         * Builds the level before marking the state as playing. imagesLoaded is cleared so the
         * first frame draws the side art.
         */
        private void startLevel(int levelNo)
        {
            imagesLoaded = false;
            loadLevel(levelNo);
            world.begin();
            state = STATE_PLAYING;
            currentLevel = levelNo;
        }

        /**
         * Returns to the main menu at its first item with the scroll position reset. needsRedraw
         * makes the next draw repaint the screen.
         */
        private void resetMenu()
        {
            selectedIndex = 0;
            scrollIndex = 0;
            cachedImageId = nullIndex;
            needsRedraw = true;
            currentItems = mainMenuItems;
        }

        /**
         * Moves the name cursor over the letter grid and the button row (-1), wrapping between
         * them. Entering the button row picks <end> when the column is 4 or more (half of 9), else
         * <del>, and saves the column to return to. Example: UP from row 0, column 6 goes to
         * <end>. FIRE deletes the last letter, finishes through stand-by reason 2, or adds a
         * letter while the name is shorter than six.
         */
        private void handleNameKey(int ga)
        {
            if (ga == Canvas.UP)
            {
                if (cursorRow == -1)
                {
                    cursorRow = nameLetters.length - 1;
                    cursorCol = savedCol;
                } else if (cursorRow > 0)
                {
                    cursorRow--;
                } else if (cursorRow == 0)
                {
                    cursorRow--;
                    savedCol = cursorCol;
                    if (cursorCol >= nameLetters[0].length / 2)
                    {
                        cursorCol = 1;
                    } else
                    {
                        cursorCol = 0;
                    }
                }
                needsRedraw = true;
                repaint();
            } else if (ga == Canvas.DOWN)
            {
                if (cursorRow < nameLetters.length - 1 && cursorRow >= 0)
                {
                    cursorRow++;
                } else if (cursorRow == nameLetters.length - 1)
                {
                    cursorRow = -1;
                    savedCol = cursorCol;
                    if (cursorCol >= nameLetters[0].length / 2)
                    {
                        cursorCol = 1;
                    } else
                    {
                        cursorCol = 0;
                    }
                } else if (cursorRow == -1)
                {
                    cursorRow = 0;
                    cursorCol = savedCol;
                }
                needsRedraw = true;
                repaint();
            } else if (ga == Canvas.LEFT)
            {
                // LEFT from <del> wraps to the last grid cell, and LEFT from a row's first letter
                // goes up a row, or to <end> from the top row.
                if (cursorRow == -1)
                {
                    if (cursorCol == 1)
                    {
                        cursorCol = 0;
                    } else
                    {
                        cursorCol = nameLetters[0].length - 1;
                        cursorRow = nameLetters.length - 1;
                    }
                } else if (cursorCol > 0)
                {
                    cursorCol--;
                } else
                {
                    if (cursorRow > 0)
                    {
                        cursorRow--;
                        cursorCol = nameLetters[0].length - 1;
                    } else
                    {
                        cursorCol = 1;
                        cursorRow = -1;
                    }
                }
                needsRedraw = true;
                repaint();
            } else if (ga == Canvas.RIGHT)
            {
                // RIGHT from <end> wraps to the first letter, and from a row's last letter goes to
                // the next row, or to <del> from the bottom row.
                if (cursorRow == -1)
                {
                    if (cursorCol == 0)
                    {
                        cursorCol = 1;
                    } else
                    {
                        cursorCol = 0;
                        cursorRow = 0;
                    }
                } else if (cursorCol < nameLetters[0].length - 1)
                {
                    cursorCol++;
                } else if (cursorRow < nameLetters.length - 1)
                {
                    cursorRow++;
                    cursorCol = 0;
                } else
                {
                    cursorCol = 0;
                    cursorRow = -1;
                }
                needsRedraw = true;
                repaint();
            } else if (ga == Canvas.FIRE)
            {
                cursorMoved = true;
                if (cursorRow == -1)
                {
                    if (cursorCol == 0)
                    {
                        if (playerName.length() > 0)
                        {
                            playerName = playerName.substring(0, playerName.length() - 1);
                        }
                    } else if (cursorCol == 1)
                    {
                        standbyReason = 2;
                        state = STATE_STANDBY;
                    }
                } else if (playerName.length() < 6)
                {
                    playerName +=
                        nameLetters[cursorRow][cursorCol];
                }
                needsRedraw = true;
                repaint();
            }
        }

        /**
         * Inserts at the rank from findRankIndex, which must not be -1. Entries from that place
         * down move down one slot, and the tenth entry is dropped. Example: rank 3 copies slots 8
         * down to 2 into 9 down to 3, then writes slot 2.
         */
        private void insertScore(String name, int score)
        {
            int index = findRankIndex(score);
            // shift the lower entries down by one place
            for (int i = 8; i > index - 2; i--)
            {
                highscores[i + 1] = highscores[i];
            }
            highscores[index - 1] = name + "|" + score;
        }

        private void handleGameKey(int ga)
        {
            // While the map is busy, moves, actions and the pause key are ignored. GAME_D still
            // reaches finishMove.
            if (world.isBusy())
            {
                if (ga == Canvas.UP || ga == Canvas.DOWN ||
                    ga == Canvas.LEFT || ga == Canvas.RIGHT ||
                    ga == Canvas.FIRE || ga == GAME_C)
                {
                    return;
                }
            }
            if (ga == Canvas.UP)
            {
                world.moveUp(true);
            } else if (ga == Canvas.DOWN)
            {
                world.moveDown(true);
            } else if (ga == Canvas.LEFT)
            {
                world.moveLeft(true);
            } else if (ga == Canvas.RIGHT)
            {
                world.moveRight(true);
            } else if (ga == Canvas.FIRE)
            {
                world.act();
            } else if (ga == GAME_C)
            {
                needsRedraw = true;
                showingPause = true;
                selectedIndex = 0;
                currentItems = pauseItems;
                frameReady = false;
                state = STATE_MENU;
            } else if (ga == GAME_D)
            {
                world.finishMove();
            }
            repaint();
        }


        /**
         * Scrolls the help or highscore list one row at a time. DOWN is allowed only while
         * scrollIndex + 4 is below scrollLimit, so the last four rows remain visible. FIRE goes
         * back to the main menu.
         */
        private void handleScrollKey(int ga)
        {
            if (ga == Canvas.UP)
            {
                if (scrollIndex > 0)
                {
                    scrollIndex--;
                    scrollDirty = true;
                    scrollDown = false;
                }
            } else if (ga == Canvas.DOWN)
            {
                if ((scrollIndex + 4) < scrollLimit)
                {
                    scrollIndex++;
                    scrollDirty = true;
                    scrollDown = true;
                }
            } else if (ga == Canvas.FIRE)
            {
                resetMenu();
                animFrame = 0;
                state = STATE_MENU;
            }
            repaint();
        }


        /**
         * Frees the map, inventory, font and HUD image.
         */
        public void releaseResources()
        {
            if (world != null)
            {
                world.dispose();
            }
            world = null;
            inventory = null;
            font = null;
            hudImage = null;
        }


        /**
         * Events 1 to 7 each build a Sound from a fixed tune. Gain follows soundLevel: 30, 70 or
         * 120 for levels 0 to 2. The credits tune (event 4) is played nine times and the others
         * once.
         */
        public void playSound(int event)
        {
            if (event == 1)
            {
                byte data[] = new byte[]{2, 74, 58, 64, 4, 0, -83, 28, 70, 5, 32, 98, 5, 32, 70, 5, 32, 98, 5, 32, 70, 5, 32, 102, 5, 32, 70, 5, 32, 102, 5, 32, -125, 112, 73, 56, 22, -127, 56, 32, -36, 18, 78, 5, -96, 78, 4, 96, 82, 6, 32, 82, 4, 96, 82, 6, 32, 82, 8, 51, 3, -112, 73, 72, 32, -28, 12, -64, -28, 18, 82, 8, 57, 3, 48, 57, 4, -107, -126, 14, 64, -52, 14, 65, 37, 96, -125, -112, 47, 3, 112, 73, 40, 32, -36, 11, -64, -36, 18, 74, 8, 55, 3, 48, 57, 4, -108, -126, 14, 64, -52, 14, 65, 37, 32, -125, -112, 0};
                sound = new Sound(data, 1);
            } else if (event == 2)
            {
                byte data[] = new byte[]{2, 74, 58, 64, 4, 0, 29, 0, 86, -123, 104, -126, -76, 45, 68, -106, -94, 11, 80, -99, 18, 78, -124, -24, 0};
                sound = new Sound(data, 1);
            } else if (event == 3)
            {
                byte data[] = new byte[]{2, 74, 58, 64, 4, 0, 23, 0, 98, -123, -24, 90, -123, 104, 82, -124, -24, 74, -124, 104, -125, -108, 0};
                sound = new Sound(data, 1);
            } else if (event == 4)
            {
                byte data[] = new byte[]{2, 74, 58, 64, 4, 0, 93, 36, -126, -116, 40, -62, -16, 47, 2, -116, 40, -62, -116, 47, 2, -16, 40, -62, -116, 40, -62, -16, 47, 2, -116, 40, -62, -116, 47, 2, -16, 73, 70, 32, -117, 8, -80, -68, 11, -64, -117, 8, -80, -117, 11, -64, -68, 8, -80, -117, 8, -80, -68, 11, -64, -117, 8, -79, 36, 88, -125, 108, 73, 22, 0, 0};
                sound = new Sound(data, 1);
            } else if (event == 5)
            {
                byte data[] = new byte[]{2, 74, 58, 64, 4, 0, 9, 0, 90, -120, 39, 64, 0};
                sound = new Sound(data, 1);
            } else if (event == 6)
            {
                byte data[] = new byte[]{2, 74, 58, 64, 4, 0, 15, 0, -126, 52, 39, 66, -108, 73, 74, 0, 0};
                sound = new Sound(data, 1);
            } else if (event == 7)
            {
                byte data[] = new byte[]{2, 74, 58, 64, 4, 0, 9, 0, 70, -88, 51, 80, 0};
                sound = new Sound(data, 1);
            }
            // sound level 3 means "off"
            if (sound != null && soundLevel != 3)
            {
                if (soundLevel == 0)
                {
                    sound.setGain(30);
                } else if (soundLevel == 1)
                {
                    sound.setGain(70);
                } else if (soundLevel == 2)
                {
                    sound.setGain(120);
                }
                if (event == 4)
                {
                    sound.play(9);
                } else
                {
                    sound.play(1);
                }
            }
        }


        public void playExitSound()
        {
            playSound(3);
        }


        /**
         * True when a slot holds an item equal to at. Empty slots are skipped.
         */
        public boolean hasItem(AnimatedTile at)
        {
            for (int i = 0; i < inventorySize; i++)
            {
                if (inventory[i] != null)
                {
                    if (inventory[i].equals(at))
                    {
                        return true;
                    }
                }
            }
            return false;
        }


        /**
         * Empties every inventory slot holding an item equal to at.
         */
        public void removeItem(AnimatedTile at)
        {
            for (int i = 0; i < inventorySize; i++)
            {
                if (inventory[i] != null)
                {
                    if (inventory[i].equals(at))
                    {
                        inventory[i] = null;
                    }
                }
            }
            hudDirty = true;
        }


        /**
         * Puts the item into the first empty slot. When all three slots are full, the item is not
         * stored.
         */
        public void addItem(AnimatedTile at)
        {
            for (int i = 0; i < inventorySize; i++)
            {
                if (inventory[i] == null)
                {
                    inventory[i] = at;
                    break;
                }
            }
            hudDirty = true;
        }


        /**
         * Draws the HUD strip with time, lives, the score padded with zeros to six digits (1250
         * shows as 001250) and key icons 9 pixels apart from x 103. The time warnings fire only
         * when the HUD is redrawn at exactly 10, 5 or 0 seconds. tick marks the HUD dirty once per
         * second, so each warning appears when that second is reached.
         */
        public void drawHud(Graphics g)
        {
            g.setFont(font);
            g.setColor(0xEEEEEE);
            g.drawImage(hudImage, 0, hudY, Graphics.LEFT | Graphics.TOP);
            if (!timerHidden)
            {
                if (state == STATE_PLAYING || state == STATE_LEVEL_COMPLETE)
                {
                    if (timeLeft == 10)
                    {
                        world.showMessage("hurry!", "10 seconds left...");
                    }
                    if (timeLeft == 5)
                    {
                        world.showMessage("", "oh oh!");
                    }
                    if (timeLeft == 0)
                    {
                        world.showMessage("TIME UP!", ":(");
                        world.stopTimer();
                    }
                    // Ten seconds or fewer are drawn in amber. The colour is reset before the
                    // lives are drawn.
                    if (timeLeft <= 10)
                    {
                        g.setColor(0xFFC000);
                    }
                }
            }
            g.drawString("" + timeLeft, 14, hudY + 4, Graphics.LEFT | Graphics.TOP);
            g.setColor(0xEEEEEE);
            g.drawString("" + lives, 47, hudY + 4, Graphics.LEFT | Graphics.TOP);
            int score_length = String.valueOf(score).length();
            String missing = "";
            for (int i = score_length; i < 6; i++)
            {

                missing += "0";
            }
            g.drawString("" + missing + String.valueOf(score), 68, hudY + 4, Graphics.LEFT | Graphics.TOP);
            for (int i = 0; i < inventorySize; i++)
            {
                AnimatedTile at = inventory[i];
                if (at != null)
                {
                    g.drawImage(at.getModel().getImage(), 103 + i * 9, hudY, Graphics.LEFT | Graphics.TOP);
                }
            }
            hudDirty = false;
        }


        /**
         * tickMs is the 60 ms sleep in run, so about 17 ticks make one second. timeLeft stops
         * at 0.
         */
        public void tick()
        {
            // One second is counted once 1000 ms have built up. The counter is then set to 0, so
            // any overshoot is dropped.
            frameCounter += tickMs;
            if (frameCounter >= 1000)
            {
                frameCounter = 0;
                if (timeLeft > 0)
                {
                    timeLeft--;
                    hudDirty = true;
                }
            }
        }


        /**
         * Marks the HUD dirty so the new count is shown.
         */
        public void setLives(int l)
        {
            lives = l;
            hudDirty = true;
        }


        /**
         * The first save adds all ten records. Later saves overwrite them all, since the entries
         * below a new one move down a place. Record ids start at 1, matching loadHighscores.
         */
        public void saveHighscores()
        {
            try
            {
                RecordStore rs = RecordStore.openRecordStore("highscore8", true);
                if (rs.getNumRecords() > 0)
                {
                    for (int i = 0; i < highscores.length; i++)
                    {
                        rs.setRecord(i + 1, highscores[i].getBytes(), 0, highscores[i].getBytes().length);
                    }
                } else
                {
                    for (int i = 0; i < highscores.length; i++)
                    {
                        rs.addRecord(highscores[i].getBytes(), 0, highscores[i].getBytes().length);
                    }
                }
                rs.closeRecordStore();
            } catch (Exception e)
            {
            }
        }


        /**
         * Writes the strings as records 1 to n. A store that already has records is overwritten in
         * place, and an empty store is filled by adding. Any failure is caught and nothing is
         * reported.
         */
        private void saveRecords(String storename, String records[])
        {
            try
            {
                RecordStore rs = RecordStore.openRecordStore(storename, true);
                if (rs.getNumRecords() > 0)
                {
                    for (int i = 1; i <= records.length; i++)
                    {
                        rs.setRecord(i, records[i - 1].getBytes(), 0, records[i - 1].getBytes().length);
                    }
                } else
                {
                    for (int i = 1; i <= records.length; i++)
                    {
                        rs.addRecord(records[i - 1].getBytes(), 0, records[i - 1].getBytes().length);
                    }
                }
                rs.closeRecordStore();
            } catch (Exception e)
            {
            }
        }


        /**
         * Opens the store without creating it. If it is missing or a record cannot be read, the
         * remaining entries keep their previous values.
         */
        public void loadHighscores()
        {
            try
            {
                RecordStore rs = RecordStore.openRecordStore("highscore8", false);
                for (int i = 1; i < highscores.length + 1; i++)
                {
                    highscores[i - 1] = new String(rs.getRecord(i));
                }
                rs.closeRecordStore();
            } catch (Exception e)
            {
            }
        }


        /**
         * Returns size strings from records 1 to size. Entries that cannot be read stay null,
         * which callers check to keep their defaults.
         */
        public String[] loadRecords(String storename, int size)
        {
            String records[] = new String[size];
            try
            {
                RecordStore rs = RecordStore.openRecordStore(storename, false);
                for (int i = 0; i < size; i++)
                {
                    records[i] = new String(rs.getRecord(i + 1));
                }
                rs.closeRecordStore();
            } catch (Exception e)
            {
            }
            return records;
        }

        /**
         * Loads image i from the resource /ext<i>.dat, reading exactly resourceSizes[i] bytes and
         * decoding them. Returns null if anything fails.
         */
        public static Image loadImage(int i)
            {
                Image image = null;
                try
                {
                    InputStream is =
                        new Object().getClass().getResourceAsStream("/ext" +
                        i + ".dat");
                    DataInputStream dis =
                        new DataInputStream(is);
                    byte[] data = new byte[resourceSizes[i]];
                    dis.readFully(data);
                    image = Image.createImage(data, 0, data.length);
                    dis.close();
                } catch (Exception e)
                {
                }
                return image;
            }

        // returns a horizontally mirrored copy of the image
        public static Image copyImage(Image imgSrc)
        {
            Image imgNew =
                DirectUtils.createImage(imgSrc.getWidth(), imgSrc.getHeight(),
                0);
            DirectUtils.getDirectGraphics(imgNew.getGraphics()).drawImage(imgSrc, 0, 0, Graphics.TOP | Graphics.LEFT,
                DirectGraphics.FLIP_HORIZONTAL);
            return imgNew;
        }


        /**
         * Copies rows from to to of a 24-pixel-wide source by drawing it shifted up by from.
         * Example: from 48 to 72 gives a 24 by 24 image.
         */
        public Image cropImage(Image src, int from, int to)
        {
            Image newImg = DirectUtils.createImage(24, to - from, 0);
            Graphics img_g = newImg.getGraphics();
            img_g.drawImage(src, 0, -1 * from, Graphics.LEFT | Graphics.TOP);
            return newImg;
        }


        /**
         * Draws s with the given anchor on g.
         */
        public void drawText(String s, int x, int y, int anchor, Graphics g)
        {
            g.drawString(s, x, y, anchor);
        }
}
