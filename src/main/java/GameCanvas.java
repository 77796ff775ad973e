/*
 * Runs the whole game on one full-screen canvas: a background thread repaints about every 40 ms,
 * and paint hands each frame to the draw method for the current screenState. The key callbacks
 * change screenState, menuIndex and the steering flags, which the next frame reads. During play
 * each frame draws the cached map buffer, the collectible tiles and the snake, then moveSnake
 * takes one step: handleTurns and isBlocked test the cell ahead in mapData, and checkCellEvents
 * applies pickups, crashes and level ends, which switch to state 8, where the fire key picks the
 * next screen. Images come from packed resource files by byte offset, and the first screen runs a
 * snake along a loader map whose gold pickups load the remaining images in stages. Map and snake
 * positions are pixels on a grid of 12 px cells, and most decisions wait until the head sits
 * exactly on a cell boundary.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * All screen and game state lives in instance fields, and most draw methods also advance that
 * state, so each paint call is one tick of the current screen; the key callbacks mostly change
 * fields that the next paint reads.
 */
public final class GameCanvas extends FullCanvas {
    /**
     * Number of letters entered on the name screen, kept between 0 and 7 by the clamps in
     * keyPressed; drawNameEntry shows nameChars[0] to nameChars[nameLength - 1].
     */
    public int nameLength = 0;
    public int[] nameChars = new int[7];
    /**
     * Selects the screen that paint draws and keyPressed handles: 0 logo loader, 1 title, 2 main
     * menu, 3 help, 4 about, 6 zone select, 7 play, 8 pause or result, 9 level start, 10 high
     * scores, 11 name entry and 12 sound prompt; nothing here sets 5.
     */
    public int screenState = 0;
    /**
     * Rank row that drawHighScores draws in white, taken from SnakoMania.findRank. -1 means no row
     * is highlighted, and the same -1 from findRank sends the player to the main menu instead of
     * name entry.
     */
    public int highlightRow;
    /**
     * Set once in the constructor from the microedition.platform property: 2 for names starting
     * NokiaN, 1 for Nokia36 or Nokia76, otherwise 0. The constructor and playSound use it to
     * choose between realizing, prefetching and rewinding a player before it starts.
     */
    private static byte platformType = 0;
    /**
     * Eight players: index 0 is built from a MIDI resource and is started at the sound prompt, and
     * 1 to 7 are built from AMR resources. If creating one throws, the loop stops, so that entry
     * and every entry after it stay null.
     */
    private static Player[] soundPlayers;
    /**
     * Off-screen image the size of the whole map, one 12 px square per cell, holding every tile
     * that is neither floor nor collectible. initLoader and loadLevel replace it, and
     * mapBufferGraphics with it, for each new map.
     */
    private static Image mapBuffer;
    private static Graphics mapBufferGraphics;
    /**
     * Set whenever a new map buffer is made; the next drawMap repaints the buffer from mapData
     * once and clears it, so the static tiles are not redrawn each frame.
     */
    public boolean mapDirty;
    public boolean introDone;
    /**
     * Counts logo frames drawn while snakeLength is 9 or 10; once it passes 5, introDone becomes
     * true and the sound prompt follows.
     */
    public int introCounter;
    /**
     * Frames spent on the level start screen; drawLevelStart starts the level when it passes 60
     * and then resets it to 0.
     */
    public int levelStartCounter = 0;
    public int cursorX;
    public int cursorY;
    /**
     * Byte offsets into the char resource for loadImageFromResource: entries 0 to 7 give the eight
     * head frames and entries 8 to 11 the four body segment frames, in the order headImages and
     * snakeSegmentImages use.
     */
    public static int[] charOffsets = new int[]{689, 461, 1165, 933, 218, 2340, 1640, 1409, 0, 2168, 2016, 1884};
    /**
     * Offset into the tiles resource for each tile code, indexed by the code itself, so
     * tileImages[code] and mapData values share one numbering. Codes 0 and 41 are the walkable
     * floor and are never loaded; the buffer's background colour shows through them.
     */
    public static int[] tileOffsets = new int[]{0, 7867, 8829, 7456, 6085, 4840, 3659, 2518, 1396, 286, 10083, 9981, 9848, 9733, 9601, 9486, 9354, 9239, 9107, 8992, 8697, 8582, 8478, 8360, 8247, 8134, 8021, 10183, 7750, 7634, 7340, 7223, 7110, 6995, 6877, 6760, 6642, 6526, 6370, 6198, 5963, 0, 5841, 5691, 5560, 5429, 5313, 5197, 5081, 4965, 4742, 4633, 4526, 4423, 4317, 4214, 4107, 4001, 3895, 3788, 3552, 3446, 3337, 3228, 3125, 3016, 2926, 2819, 2715, 2616, 2409, 2316, 2219, 2126, 2030, 1940, 1833, 1729, 1630, 1521, 1303, 1206, 1113, 1017, 927, 820, 716, 617, 508, 415, 189, 96, 0};
    /**
     * Packed resource files: each image inside is found by the file name plus a byte offset passed
     * to loadImageFromResource.
     */
    public static String tilesFile = "/tiles.bin";
    public static String charFile = "/char.bin";
    public static String titleBeforeFile = "/title_before.bin";
    public static String titleAfterFile = "/title_after.bin";
    public static String otherDataFile = "/other_data.bin";
    public static String logoFile = "/logo.bin";
    /**
     * Set on every frame in which the splash sequence replaces play in state 7. Once splashFrames
     * passes 300, fire or a soft key leaves play for the main menu; startLevel clears it.
     */
    public boolean wasPaused = false;
    /**
     * splashTimer cycles from 0 to 899 and picks the splash image; splashFrames keeps counting and
     * gates the exit keys.
     */
    public int splashTimer = 0;
    public int splashFrames = 0;
    /**
     * Body arrays are indexed by segment, 1 to snakeLength - 1, with room for 300 entries; the
     * head's position is in headX and headY, and index 0 is only used in moveDirs. Directions are
     * coded 1 right, 2 left, 3 up, 4 down. segmentFrames picks one of the four segment images.
     */
    public int[] segmentFrames = new int[300];
    /**
     * Direction each segment moves this frame; updateSegmentDirs changes it only when the head is
     * on a cell boundary.
     */
    public int[] segmentDirs = new int[300];
    /**
     * Direction recorded for each segment when the head lands on a cell boundary; the following
     * segment copies it at the next boundary, so the body traces the head's path.
     */
    public int[] moveDirs = new int[300];
    public int[] segmentX = new int[300];
    public int[] segmentY = new int[300];
    /**
     * True while a new segment's image index counts down; fadeSegment clears it when the index
     * reaches 0.
     */
    public boolean[] segmentFlash = new boolean[300];
    /**
     * Current heading. handleTurns sets one of the four and clears the other three whenever it
     * changes direction, and moveSnake moves along whichever is set.
     */
    public boolean movingUp;
    public boolean movingDown;
    public boolean movingLeft;
    public boolean movingRight;
    public boolean fireHeld;
    /**
     * Requested heading set by the keys. handleTurns applies it only when the cell that way is
     * open and the head sits on a cell boundary, so a request can wait until the next opening.
     */
    public boolean turnRight;
    public boolean turnLeft;
    public boolean turnUp;
    public boolean turnDown;
    /**
     * zone runs from 1 to 8 and levelNumber counts within the zone; the zone lengths come from the
     * tables in checkCellEvents and keyPressed.
     */
    public int zone;
    public int levelNumber;
    /**
     * Head plus body segments; the loader and the levels set up here start at 4, and halving
     * pickups never take it below 4.
     */
    public int snakeLength;
    /**
     * Cells still holding code 1 or 38, counted by loadMap and decremented on each such pickup; at
     * 0 the next aligned step ends the level.
     */
    public int goldRemaining;
    public boolean gameOver;
    /**
     * Frame loop passes since paint last ran; paint resets it, and reaching exactly 3 calls
     * onIdleTick once until painting resumes.
     */
    public int idleTicks = 0;
    /**
     * Counts play frames; every 25th frame takes one unit off timeLeft, so with the 40 ms loop one
     * unit is about a second. It wraps to 0 after passing 10000.
     */
    public int tickCounter;
    public boolean moveSoundPlayed = false;
    /**
     * Map size in cells. Each cell is 12 px square, and pixel coordinates divided by 12 give the
     * column and row into the row-major mapData.
     */
    public int mapWidth;
    public int mapHeight;
    /**
     * Top-left cell of the visible window, placed by updateView at level start and moved by
     * scrollView as the head travels.
     */
    public int viewCol;
    public int viewRow;
    /**
     * Cells that fit the play area: the loader counts the whole screen, while play leaves out two
     * columns and three rows for the borders and HUD.
     */
    public int visibleCols;
    public int visibleRows;
    public int mapCellCount;
    public int tileValue;
    /**
     * viewRow times mapWidth, the mapData index of the first visible row, recomputed by drawMap
     * every frame.
     */
    public int viewOffset;
    /**
     * Map and snake share one screen origin built from four pairs: offsetX and offsetY are 0 on
     * the loader and 12 in play to clear the border; panX and panY centre maps smaller than the
     * view or place the loader bar; subX and subY add up to remainderX and remainderY pixels;
     * pixelX and pixelY carry the part-cell scroll between steps of viewCol or viewRow.
     */
    public int offsetX;
    public int offsetY;
    public int panX;
    public int panY;
    public int subX;
    public int subY;
    public int pixelX;
    public int pixelY;
    /**
     * Head position in map pixels. When both are multiples of 12 the head sits exactly on a cell,
     * which is the only time turns, growth and pickups are decided.
     */
    public int headX;
    public int headY;
    public int headFrame;
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Pixels left over when the canvas is divided into 12 px cells; scrolling nudges subX and subY
     * toward these values.
     */
    public int remainderX;
    public int remainderY;
    public int animTick;
    /**
     * Pixels moved per frame: 3 normally and 6 while boosting, so one cell takes four frames or
     * two.
     */
    public int speed;
    public int lives;
    public int nextExtraLifeScore;
    /**
     * Time units left in the level; loadLevel sets it, time pickups add 15, and drawHud ends the
     * life when it reaches 0.
     */
    public int timeLeft;
    public int score;
    /**
     * Set by a gold pickup and consumed at the next cell boundary, where growSnake adds one tail
     * segment.
     */
    public boolean needsTailGrow;
    /**
     * Result flags set on the way into state 8: drawPauseMenu picks its messages from them, and
     * the fire key in state 8 picks what happens next. startLevel clears all of them except
     * gameOver, which the state 8 handler clears.
     */
    public boolean deathPending;
    public boolean wallCrash;
    public boolean timeOutDeath;
    public boolean selfCrash;
    public boolean levelCleared;
    public boolean zoneComplete;
    public boolean pauseMenuOpen;
    /**
     * Tile code for each cell, row-major, at index col + row * mapWidth; pickups rewrite their
     * cell to 0 or 41 when eaten.
     */
    public int[] mapData;
    public Image[] tileImages;
    /**
     * Head frames come in pairs per heading: 0 and 1 right, 2 and 3 left, 4 and 5 up, 6 and 7
     * down; updateHeadFrame shows the second image of a pair for single frames.
     */
    public Image[] headImages;
    public Image[] snakeSegmentImages;
    public Image backgroundImage;
    public Image hudTopImage;
    public Image hudLeftImage;
    public Image hudRightImage;
    public Image demoVersionImage = null;
    public Image splashImage1 = null;
    public Image splashImage2 = null;
    public Image splashImage3 = null;
    /**
     * Drawn one per line, centred, by drawAbout.
     */
    private String[] creditLines = new String[]{"", "SnakoMania", "v1.1.2", "March 2006", "Copyright(c) 2006.", "Sample Studio", "All Rights reserved", "contact@samplestudio.example", "www.samplestudio.example", ""};
    /**
     * Help scroll state: helpScrollOffset is the pixel scroll, helpMaxScroll its limit with 0
     * meaning not yet computed, and helpScrollAccum the milliseconds not yet turned into a scroll
     * step.
     */
    private int helpTopMargin = 0;
    private int helpScrollOffset = 0;
    private int helpMaxScroll = 0;
    private long helpScrollAccum = 0L;
    public long currentTime;
    public long frameDelta;
    public long lastFrameTime;
    /**
     * drawHelp draws entries 0 to 41 by index and places the four item icons beside entries 28 to
     * 31, so adding or removing lines changes which lines get icons.
     */
    private String[] helpLines = new String[]{"", "", "THIS IS DEMO VERSION !!!", "THIS IS DEMO VERSION !!!", "THIS IS DEMO VERSION !!!", "", "Help Snakee through", "scrolling mazes and get", "points for collecting gold", "coin. There are also some", "extras that you can pick", "up. To complete a level,", "you have to collect all", "gold coins before time", "runs out. You lose one", "snakee if time runs out", "or you run into your own", "snakee body or into a", "dead end of the maze.", "Initially there are 3", "lives. After scoring every", "3000 pts, a life bonus", "is added. There are total", "8 zone with 42 levels.", "Initially only first zone", "is activated.", "", "<<< Points >>>", " Gold Coin    = 10 Pts", " Fruit        = 10 Pts", " Extra Time = 50 Pts", " Half         = 50 Pts", "Level Completion = 200 pts", "", "<<< Controls >>>", "<Right key or 6> - Right Move", "<Left key or 4> - Left Move", "<Up key or 2> - Up Move", "<Down key or 8> - Down Move", "<Fire key or 5> - Speed Up", "", "<<<>>>"};
    public Image currentImage = null;
    public Image logoImage = null;
    public Image titleImage = null;
    public Image fadeImage = null;
    public Image logoTextImage = null;
    public Image titleBodyImage = null;
    public Image titleFrame1Image = null;
    public Image titleFrame2Image = null;
    public Image titleFrame3Image = null;
    public Image titleOverlayImage = null;
    public Image titleSpriteAltImage = null;
    public Image titleSpriteImage = null;
    public Image titleFooterImage = null;
    public Image menuItemsImage = null;
    public Image zoneHeaderImage = null;
    public Image zoneIconsImage = null;
    public Image pauseBackgroundImage = null;
    public Image digitsImage = null;
    public Image warningDigitsImage = null;
    public Image hudIconsImage = null;
    public Image pausePromptImage = null;
    public Image leftOptionSelectedImage = null;
    public Image leftOptionImage = null;
    public Image rightOptionSelectedImage = null;
    public Image rightOptionImage = null;
    public Image selfCrashImage = null;
    public Image timeOutImage = null;
    public Image wallCrashImage = null;
    public Image levelStartImage = null;
    public Image crashFooterImage = null;
    public Image aboutTitleImage = null;
    public Image helpTitleImage = null;
    public Image scoresTitleImage = null;
    public Image levelClearedImage = null;
    public Image scoreLabelImage = null;
    public Image zoneLabelImage = null;
    public Image gameOverImage = null;
    public Image zoneUnlockedImage = null;
    public Image zoneCompleteImage = null;
    public Image helpIconsImage = null;
    public Image keyboardImage = null;
    public Image nameEntryTitleImage = null;
    public Image letterCursorImage = null;
    public Image buttonCursorImage = null;
    public Image lettersImage = null;
    public Image soundPromptImage = null;
    public int screenWidth;
    public int screenHeight;
    public int menuIndex;
    public int selectorPulse;
    /**
     * zoneIconRows picks the unlocked or locked row of the zone icon strip for each option;
     * optionXPositions and optionYPositions hold each option's top-left corner in the zone grid.
     */
    public int[] zoneIconRows = new int[8];
    public int[] optionXPositions = new int[8];
    public int[] optionYPositions = new int[8];
    public boolean selectorGrowing;
    /**
     * Per-row colour components of the animated background gradient, one entry per screen row;
     * drawFadeBackground moves them by 1 per frame and keeps each between 0 and its row index.
     */
    public int[] bgRed = new int[255];
    public int[] bgGreen = new int[255];
    public int[] bgBlue = new int[255];
    /**
     * The fadeTo flags name the current phase of the colour cycle; the Up and Down flags say which
     * components rise or fall this frame.
     */
    public boolean fadeToRed;
    public boolean fadeToGreen;
    public boolean fadeToBlue;
    public boolean fadeRedUp;
    public boolean fadeGreenUp;
    public boolean fadeBlueUp;
    public boolean fadeRedDown;
    public boolean fadeGreenDown;
    public boolean fadeBlueDown;
    /**
     * Title animation layout: titleLogoY is the logo text's top, titleAnimX and titleAnimY the
     * animation's top-left corner, titleAnimFrame cycles from 0 to 2, and the offsets place the
     * overlay and sprite inside the animation.
     */
    public int titleLogoY;
    public int titleAnimX;
    public int titleAnimY;
    public int titleAnimFrame;
    public int titleOverlayOffsetX;
    public int titleSpriteOffsetX;
    public int titleSpriteOffsetY;

    /**
     * Sets up the loader screen: sound players, logo and snake images, tiles 1 and 5, and the
     * loader map via initLoader. All other images are loaded later by loadRemainingImages, while
     * the snake eats the loader gold.
     */
    public GameCanvas() {
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.canvasWidth = this.getWidth();
        this.canvasHeight = this.getHeight();
        this.pauseMenuOpen = false;
        platformType = 0;
        String platformName = System.getProperty("microedition.platform");
        // Only these four prefixes are told apart; any other platform name keeps type 0.
        if (platformName.startsWith("NokiaN")) {
            platformType = 2;
        } else if (platformName.startsWith("Nokia36")) {
            platformType = 1;
        } else if (platformName.startsWith("Nokia76")) {
            platformType = 1;
        } else if (platformName.startsWith("Nokia66")) {
            platformType = 0;
        }

        this.menuIndex = 0;
        this.introCounter = 0;
        this.fadeToGreen = true;
        // Seed the gradient: green rises by 1 per row from 0, which equals the cap of each row, so
        // drawFadeBackground starts in its green phase with the bottom green already at its peak.
        this.bgGreen[0] = 0;
        int row;

        for (row = 0; row < this.screenHeight; ++row) {
            this.bgGreen[row + 1] = this.bgGreen[row] + 1;
        }

        // Red starts at half the screen height on the bottom row and falls by 1 per row upward,
        // floored at 0. On a 208 px screen bgRed[207] is 104, bgRed[206] is 103, and rows 103 and
        // above are 0.
        this.bgRed[this.screenHeight - 1] = this.screenHeight / 2;

        for (row = this.screenHeight - 2; row >= 0; --row) {
            this.bgRed[row] = this.bgRed[row + 1] - 1;
            if (this.bgRed[row] <= 0) {
                this.bgRed[row] = 0;
            }
        }

        for (row = 0; row < this.screenHeight; ++row) {
            this.bgBlue[row] = 0;
        }

        // Each player is realized here; on type 1 platforms it is also prefetched here, so
        // playSound only has to rewind it before starting.
        soundPlayers = new Player[8];
        int index = 0;

        try {
            for (; index < 8; ++index) {
                // Resource names are the index plus an extension, so sound 0 is MIDI and sounds 1
                // to 7 are AMR.
                if (index == 0) {
                    soundPlayers[index] = Manager.createPlayer(
                            this.getClass().getResourceAsStream(index + ".mid"), "audio/midi");
                } else {
                    soundPlayers[index] = Manager.createPlayer(
                            this.getClass().getResourceAsStream(index + ".amr"), "audio/amr");
                }

                soundPlayers[index].realize();
                if (platformType == 1) {
                    soundPlayers[index].prefetch();
                }
            }
        } catch (Exception e) {
        }

        try {
            this.logoImage = this.loadImageFromResource(logoFile, 0);
            this.currentImage = this.logoImage;
            this.headImages = new Image[8];
            this.snakeSegmentImages = new Image[4];

            // charOffsets entries 0 to 7 fill headImages, and offsetIndex then walks entries 8 to
            // 11 into snakeSegmentImages.
            for (index = 0; index < 8; ++index) {
                this.headImages[index] = this.loadImageFromResource(charFile, charOffsets[index]);
            }

            index = 0;
            int offsetIndex = 8;

            while (index < 4) {
                this.snakeSegmentImages[index] = this.loadImageFromResource(charFile, charOffsets[offsetIndex]);
                ++index;
                ++offsetIndex;
            }

            // Only codes 1 and 5 are loaded before the loader map is drawn. Stage 7 of
            // loadRemainingImages replaces this array with the full 93-entry one. Until then the
            // loader map can only use codes 0, 41, 1 and 5 without indexing past the array.
            this.tileImages = new Image[6];
            this.tileImages[1] = this.loadImageFromResource(tilesFile, tileOffsets[1]);
            this.tileImages[5] = this.loadImageFromResource(tilesFile, tileOffsets[5]);
            // initLoader runs last because it uses the screen size and the images loaded above;
            // its map load reads the loader map because screenState is still 0.
            this.initLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads the remaining assets step by step while the snake grows on the loader bar.
    private void loadRemainingImages() {
        try {
            // Called from checkCellEvents on each loader gold pickup. Each call loads only the
            // stage matching the current snakeLength, 5 to 9, so every stage runs only if a gold
            // cell is eaten while the snake has that length; other lengths load nothing.
            if (this.snakeLength == 5) {
                this.titleImage = this.loadImageFromResource(titleBeforeFile, 1116);
                this.soundPromptImage = this.loadImageFromResource(titleBeforeFile, 3592);
                this.fadeImage = this.loadImageFromResource(titleBeforeFile, 2160);
                this.logoTextImage = this.loadImageFromResource(titleBeforeFile, 0);
                this.titleBodyImage = this.loadImageFromResource(titleBeforeFile, 5354);
                this.titleFrame1Image = this.loadImageFromResource(titleBeforeFile, 5024);
                this.titleFrame2Image = this.loadImageFromResource(titleBeforeFile, 4671);
                this.titleFrame3Image = this.loadImageFromResource(titleBeforeFile, 4312);
                this.titleOverlayImage = this.loadImageFromResource(titleBeforeFile, 6350);
                this.titleSpriteAltImage = this.loadImageFromResource(titleBeforeFile, 3358);
                this.titleSpriteImage = this.loadImageFromResource(titleBeforeFile, 3474);
                this.titleFooterImage = this.loadImageFromResource(titleBeforeFile, 6057);
                // Centres the logo text in the space below the title image, raised by 10 px. With
                // a 208 px screen, a 40 px title and 60 px logo text: 40 + (208 - 40 - 60) / 2 -
                // 10 = 84.
                this.titleLogoY = this.titleImage.getHeight() + (this.screenHeight - this.titleImage.getHeight() - this.logoTextImage.getHeight()) / 2 - 10;
                // The frame image and the body image sit side by side and are centred across the
                // screen as one block.
                this.titleAnimX = (this.screenWidth - (this.titleBodyImage.getWidth() + this.titleFrame1Image.getWidth())) / 2;
                // Puts the animation's top where the body image ends 15 px above the logo text's
                // bottom edge.
                this.titleAnimY = this.titleLogoY + this.logoTextImage.getHeight() - this.titleBodyImage.getHeight() - 15;
                this.titleAnimFrame = 0;
                this.titleOverlayOffsetX = 65;
                this.titleSpriteOffsetX = 63;
                this.titleSpriteOffsetY = 29;
                this.menuItemsImage = this.loadImageFromResource(titleAfterFile, 1315);
                this.zoneHeaderImage = this.loadImageFromResource(titleAfterFile, 899);
                this.zoneIconsImage = this.loadImageFromResource(titleAfterFile, 0);
                this.backgroundImage = this.loadImageFromResource(titleAfterFile, 3838);
                this.hudTopImage = this.loadImageFromResource(titleAfterFile, 3084);
                this.hudLeftImage = this.loadImageFromResource(titleAfterFile, 4236);
                this.hudRightImage = this.loadImageFromResource(titleAfterFile, 4097);
                this.digitsImage = this.loadImageFromResource(titleAfterFile, 4381);
                this.hudIconsImage = this.loadImageFromResource(titleAfterFile, 3332);
                this.pauseBackgroundImage = this.loadImageFromResource(titleAfterFile, 1178);
            }

            // The second stage loads the dialog, result, name entry and help images, plus four
            // standalone images read by path rather than by offset.
            if (this.snakeLength == 6) {
                this.pausePromptImage = this.loadImageFromResource(otherDataFile, 8264);
                this.leftOptionSelectedImage = this.loadImageFromResource(otherDataFile, 2087);
                this.leftOptionImage = this.loadImageFromResource(otherDataFile, 1847);
                this.rightOptionSelectedImage = this.loadImageFromResource(otherDataFile, 2780);
                this.rightOptionImage = this.loadImageFromResource(otherDataFile, 2572);
                this.selfCrashImage = this.loadImageFromResource(otherDataFile, 9559);
                this.timeOutImage = this.loadImageFromResource(otherDataFile, 5353);
                this.wallCrashImage = this.loadImageFromResource(otherDataFile, 6611);
                this.levelStartImage = this.loadImageFromResource(otherDataFile, 7979);
                this.crashFooterImage = this.loadImageFromResource(otherDataFile, 1209);
                this.aboutTitleImage = this.loadImageFromResource(otherDataFile, 10347);
                this.helpTitleImage = this.loadImageFromResource(otherDataFile, 3278);
                this.scoresTitleImage = this.loadImageFromResource(otherDataFile, 3002);
                this.levelClearedImage = this.loadImageFromResource(otherDataFile, 4448);
                this.scoreLabelImage = this.loadImageFromResource(otherDataFile, 4122);
                this.zoneLabelImage = this.loadImageFromResource(otherDataFile, 3784);
                this.gameOverImage = this.loadImageFromResource(otherDataFile, 7581);
                this.zoneUnlockedImage = this.loadImageFromResource(otherDataFile, 0);
                this.helpIconsImage = this.loadImageFromResource(otherDataFile, 7199);
                this.keyboardImage = this.loadImageFromResource(otherDataFile, 4818);
                this.letterCursorImage = this.loadImageFromResource(otherDataFile, 2461);
                this.buttonCursorImage = this.loadImageFromResource(otherDataFile, 2347);
                this.lettersImage = this.loadImageFromResource(otherDataFile, 3493);
                this.nameEntryTitleImage = this.loadImageFromResource(otherDataFile, 8664);
                this.warningDigitsImage = this.loadImageFromResource(otherDataFile, 6064);
                this.zoneCompleteImage = this.loadImageFromResource(otherDataFile, 845);
                this.demoVersionImage = Image.createImage("/demo_version.png");
                this.splashImage1 = Image.createImage("/snakomania_1.png");
                this.splashImage2 = Image.createImage("/snakomania_2.png");
                this.splashImage3 = Image.createImage("/snakomania_3.png");
            }

            int tile;
            if (this.snakeLength == 7) {
                // A new 93-entry array drops the loader's tiles 1 and 5, which are reloaded in
                // this range. Stages 8 and 9 write into this array, so they depend on this stage
                // having run first.
                this.tileImages = new Image[93];

                for (tile = 0; tile < 31; ++tile) {
                    // Skips the floor codes 0 and 41, whose offsets are 0 and which are never
                    // drawn.
                    if (tile != 0 && tile != 41) {
                        this.tileImages[tile] = this.loadImageFromResource(tilesFile, tileOffsets[tile]);
                    }
                }
            }

            if (this.snakeLength == 8) {
                for (tile = 31; tile < 62; ++tile) {
                    if (tile != 0 && tile != 41) {
                        this.tileImages[tile] = this.loadImageFromResource(tilesFile, tileOffsets[tile]);
                    }
                }
            }

            if (this.snakeLength == 9) {
                for (tile = 62; tile < 93; ++tile) {
                    if (tile != 0 && tile != 41) {
                        this.tileImages[tile] = this.loadImageFromResource(tilesFile, tileOffsets[tile]);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the loader: the whole screen counts as view, and the snake starts heading right with
     * its head in column 3, row 1 and three segments in columns 2, 1 and 0; the loader map then
     * goes into a fresh buffer.
     */
    private void initLoader() {
        this.offsetX = 0;
        this.offsetY = 0;
        this.visibleCols = this.screenWidth / 12;
        this.visibleRows = this.screenHeight / 12;
        this.speed = 3;
        this.timeLeft = 150;
        this.headFrame = 0;
        // loadMap overwrites this with its own gold count.
        this.goldRemaining = 6;
        this.snakeLength = 4;
        this.turnRight = true;
        this.turnLeft = false;
        this.turnUp = false;
        this.turnDown = false;
        this.movingRight = true;
        this.movingLeft = false;
        this.movingUp = false;
        this.movingDown = false;
        this.moveDirs[0] = 1;
        this.headX = 36;
        this.headY = 12;
        this.segmentX[1] = this.headX - 12;
        this.segmentY[1] = this.headY;
        this.moveDirs[1] = 1;
        this.segmentDirs[1] = 1;
        this.segmentFrames[1] = 0;
        this.segmentFlash[1] = false;
        this.segmentX[2] = this.segmentX[1] - 12;
        this.segmentY[2] = this.headY;
        this.moveDirs[2] = 1;
        this.segmentDirs[2] = 1;
        this.segmentFrames[2] = 0;
        this.segmentFlash[2] = false;
        this.segmentX[3] = this.segmentX[2] - 12;
        this.segmentY[3] = this.headY;
        this.moveDirs[3] = 1;
        this.segmentDirs[3] = 1;
        this.segmentFrames[3] = 0;
        this.segmentFlash[3] = false;

        try {
            // IOException is swallowed here, so the buffer below is sized from whatever mapWidth
            // and mapHeight then hold.
            this.loadMap();
        } catch (IOException e) {
        }

        mapBuffer = Image.createImage(this.mapWidth * 12, this.mapHeight * 12);
        mapBufferGraphics = mapBuffer.getGraphics();
        this.mapDirty = true;
    }

    /**
     * Runs the frame loop: repaint plus serviceRepaints draws one frame per pass, then the loop
     * sleeps 40 ms, so about 25 frames a second. Everything counted in frames, such as
     * tickCounter, splashTimer, levelStartCounter and the title animation, runs at that rate.
     */
    public final void startFrameLoop() {
        (new Thread() {
            public final void run() {
                while (SnakoMania.running) {
                    GameCanvas.this.repaint();
                    GameCanvas.this.serviceRepaints();
                    // Counts passes since paint last reset it; only the pass on which it reaches 3
                    // calls onIdleTick, so a stretch without painting triggers the idle handling
                    // once.
                    ++GameCanvas.this.idleTicks;
                    if (GameCanvas.this.idleTicks == 3) {
                        GameCanvas.this.onIdleTick();
                    }

                    try {
                        Thread.sleep(40L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the frame thread when paint has not run for three loop passes: every sound stops,
     * and a game in play switches to the pause menu with the right-hand resume option selected,
     * just as the soft keys do.
     */
    public final void onIdleTick() {
        try {
            for (int i = 0; i < 8; ++i) {
                if (soundPlayers[i] != null && SnakoMania.soundEnabled) {
                    soundPlayers[i].stop();
                }
            }
        } catch (Exception e) {
        }

        if (this.screenState == 7) {
            this.menuIndex = 1;
            this.pauseMenuOpen = true;
            this.screenState = 8;
        }

    }

    public final void paint(Graphics g) {
        if (!SnakoMania.running) {
            return;
        }

        // Reset here so the frame thread can tell that painting is still happening.
        this.idleTicks = 0;
        switch (this.screenState) {
            case 0:
                this.drawLogoScreen(g);
                break;
            case 1:
                this.drawTitleScreen(g);
                break;
            case 2:
                this.drawMainMenu(g);
                break;
            case 3:
                this.drawHelp(g);
                break;
            case 4:
                this.drawAbout(g);
                break;
            case 6:
                this.drawZoneSelect(g);
                break;
            case 7:
                // On level 2 of any zone, once two or fewer gold remain, drawGame is no longer
                // called and the splash sequence is shown instead, so the snake stops moving and
                // the timer stops.
                if (this.levelNumber == 2 && this.goldRemaining <= 2) {
                    ++this.splashTimer;
                    ++this.splashFrames;
                    if (this.splashTimer >= 900) {
                        this.splashTimer = 0;
                    }

                    this.wasPaused = true;
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // One 900-frame cycle, about 36 s at 25 frames a second: frames 0 to 199 show
                    // the demo image, 200 to 299 the first splash, 300 to 499 the demo image, 500
                    // to 599 the second, 600 to 799 the demo image and 800 to 899 the third.
                    if (this.splashTimer < 200) {
                        g.drawImage(this.demoVersionImage, 0, 0, 20);
                    } else if (this.splashTimer >= 200 && this.splashTimer < 300) {
                        g.drawImage(this.splashImage1, 0, 0, 20);
                    } else if (this.splashTimer >= 300 && this.splashTimer < 500) {
                        g.drawImage(this.demoVersionImage, 0, 0, 20);
                    } else if (this.splashTimer >= 500 && this.splashTimer < 600) {
                        g.drawImage(this.splashImage2, 0, 0, 20);
                    } else if (this.splashTimer >= 600 && this.splashTimer < 800) {
                        g.drawImage(this.demoVersionImage, 0, 0, 20);
                    } else if (this.splashTimer >= 800 && this.splashTimer < 900) {
                        g.drawImage(this.splashImage3, 0, 0, 20);
                    }

                    return;
                } else {
                    this.drawGame(g);
                    break;
                }
            case 8:
                this.drawPauseMenu(g);
                break;
            case 9:
                this.drawLevelStart(g);
                break;
            case 10:
                this.drawHighScores(g);
                break;
            case 11:
                this.drawNameEntry(g);
                break;
            case 12:
                this.drawSoundPrompt(g);
        }

    }

    /**
     * Raw key codes -6 and -7 are the FullCanvas soft keys.
     */
    public final void keyPressed(int keyCode) {
        // One branch per screen, chosen by screenState; game actions come from getGameAction,
        // while the soft keys are compared as raw codes.
        int gameAction = this.getGameAction(keyCode);
        if (this.screenState == 12) {
            if (gameAction == RIGHT) {
                ++this.menuIndex;
                if (this.menuIndex > 1) {
                    this.menuIndex = 0;
                }
            } else if (gameAction == LEFT) {
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = 1;
                }
            } else if (gameAction == FIRE) {
                // Either choice moves on to the title; option 0 turns sound on and starts sound 0
                // once.
                this.screenState = 1;
                if (this.menuIndex == 0) {
                    SnakoMania.soundEnabled = true;
                    playSound(0, 1);
                } else {
                    SnakoMania.soundEnabled = false;
                }
            }

        } else if (this.screenState == 1) {
            // Leaving the title stops, closes and clears the sound 0 player; no code in this class
            // creates it again.
            if (gameAction == FIRE) {
                try {
                    if (soundPlayers[0] != null) {
                        soundPlayers[0].stop();
                        soundPlayers[0].close();
                        soundPlayers[0] = null;
                    }
                } catch (Exception e) {
                }

                this.screenState = 2;
                this.menuIndex = 0;
            }

        } else if (this.screenState == 2) {
            // Six entries, 0 to 5, wrapping at both ends; each move clicks with sound 1 when sound
            // is on.
            switch (gameAction) {
                case UP:
                    this.menuIndex = this.menuIndex > 0 ? this.menuIndex - 1 : 5;
                    if (SnakoMania.soundEnabled) {
                        playSound(1, 1);
                    }
                    break;
                case DOWN:
                    this.menuIndex = this.menuIndex < 5 ? this.menuIndex + 1 : 0;
                    if (SnakoMania.soundEnabled) {
                        playSound(1, 1);
                    }
                    break;
                case FIRE:
                    switch (this.menuIndex) {
                        case 0:
                            // Play goes to zone select. The title images are dropped before the gc
                            // request; state 1 is not entered again from here, so nothing draws
                            // them later.
                            this.menuIndex = 0;
                            this.screenState = 6;
                            this.logoImage = null;
                            this.titleImage = null;
                            this.logoTextImage = null;
                            this.titleBodyImage = null;
                            this.titleFrame1Image = null;
                            this.titleFrame2Image = null;
                            this.titleFrame3Image = null;
                            this.titleOverlayImage = null;
                            this.titleSpriteAltImage = null;
                            this.titleSpriteImage = null;
                            this.titleFooterImage = null;
                            System.gc();
                            break;
                        // Toggles the flag the sound calls check; drawMainMenu switches the Sound
                        // label rows to match.
                        case 1:
                            if (SnakoMania.soundEnabled) {
                                SnakoMania.soundEnabled = false;
                            } else {
                                SnakoMania.soundEnabled = true;
                            }
                            break;
                        case 2:
                            // Scores opened from the menu highlight no row.
                            this.highlightRow = -1;
                            this.screenState = 10;
                            break;
                        case 3:
                            this.screenState = 3;
                            // Help scrolling restarts from the top. helpMaxScroll 0 makes
                            // drawHelp recompute it, and lastFrameTime is set now so the first
                            // frame's delta stays small.
                            this.frameDelta = 0L;
                            this.lastFrameTime = System.currentTimeMillis();
                            this.helpTopMargin = 0;
                            this.helpScrollOffset = 0;
                            this.helpMaxScroll = 0;
                            this.helpScrollAccum = 0L;
                            break;
                        case 4:
                            this.screenState = 4;
                            break;
                        case 5:
                            SnakoMania.exitGame();
                    }
            }

        } else {
            // Name entry: menuIndex 0 to 25 are the letters A to Z, ten per row, 26 deletes and 27
            // finishes.
            if (this.screenState == 11) {
                if (gameAction == FIRE) {
                    String[] letters = new String[]{null, null, null, null, null, null, null};
                    // Finish: the seven slots are mapped back to letters and joined, then
                    // SnakoMania.addScore stores the name with the score and the high score table
                    // follows.
                    if (this.menuIndex == 27) {
                        this.screenState = 10;
                        int slot = 0;

                        for (int i = 0; i < 7; ++i) {
                            // nameChars holds letter indexes 0 to 25, or 100 for an empty slot.
                            // startLevel fills all seven with 100, so unused slots become empty
                            // strings.
                            if (this.nameChars[i] == 0) {
                                letters[slot] = "A";
                            } else if (this.nameChars[i] == 1) {
                                letters[slot] = "B";
                            } else if (this.nameChars[i] == 2) {
                                letters[slot] = "C";
                            } else if (this.nameChars[i] == 3) {
                                letters[slot] = "D";
                            } else if (this.nameChars[i] == 4) {
                                letters[slot] = "E";
                            } else if (this.nameChars[i] == 5) {
                                letters[slot] = "F";
                            } else if (this.nameChars[i] == 6) {
                                letters[slot] = "G";
                            } else if (this.nameChars[i] == 7) {
                                letters[slot] = "H";
                            } else if (this.nameChars[i] == 8) {
                                letters[slot] = "I";
                            } else if (this.nameChars[i] == 9) {
                                letters[slot] = "J";
                            } else if (this.nameChars[i] == 10) {
                                letters[slot] = "K";
                            } else if (this.nameChars[i] == 11) {
                                letters[slot] = "L";
                            } else if (this.nameChars[i] == 12) {
                                letters[slot] = "M";
                            } else if (this.nameChars[i] == 13) {
                                letters[slot] = "N";
                            } else if (this.nameChars[i] == 14) {
                                letters[slot] = "O";
                            } else if (this.nameChars[i] == 15) {
                                letters[slot] = "P";
                            } else if (this.nameChars[i] == 16) {
                                letters[slot] = "Q";
                            } else if (this.nameChars[i] == 17) {
                                letters[slot] = "R";
                            } else if (this.nameChars[i] == 18) {
                                letters[slot] = "S";
                            } else if (this.nameChars[i] == 19) {
                                letters[slot] = "T";
                            } else if (this.nameChars[i] == 20) {
                                letters[slot] = "U";
                            } else if (this.nameChars[i] == 21) {
                                letters[slot] = "V";
                            } else if (this.nameChars[i] == 22) {
                                letters[slot] = "W";
                            } else if (this.nameChars[i] == 23) {
                                letters[slot] = "X";
                            } else if (this.nameChars[i] == 24) {
                                letters[slot] = "Y";
                            } else if (this.nameChars[i] == 25) {
                                letters[slot] = "Z";
                            } else if (this.nameChars[i] == 100) {
                                letters[slot] = "";
                            }

                            ++slot;
                        }

                        // Empty slots add nothing, so letters 2, 0 and 19 followed by four empty
                        // slots give the name CAT.
                        String name = letters[0].concat(letters[1]).concat(letters[2]).concat(letters[3]).concat(letters[4]).concat(letters[5]).concat(letters[6]);
                        SnakoMania.addScore(this.score, name);
                    } else if (this.menuIndex == 26) {
                        // Delete steps back one letter and marks that slot empty; at length 0 it
                        // stays 0 and rewrites slot 0. For CAT, nameLength goes from 3 to 2 and
                        // slot 2 becomes 100.
                        --this.nameLength;
                        if (this.nameLength < 0) {
                            this.nameLength = 0;
                        }

                        this.nameChars[this.nameLength] = 100;
                    } else {
                        // A letter appends menuIndex. At seven letters the count stays at 7, so a
                        // further letter overwrites the seventh slot.
                        ++this.nameLength;
                        if (this.nameLength > 7) {
                            this.nameLength = 7;
                        }

                        this.nameChars[this.nameLength - 1] = this.menuIndex;
                    }

                    return;
                }

                // UP and DOWN follow the on-screen grid: the top row goes up to Done, Delete lies
                // below letters 16 to 19, and Done lies below letters 20 to 25 and below Delete;
                // DOWN from Done wraps to A, and UP from Done goes to Delete.
                if (gameAction == UP) {
                    if (this.menuIndex == 0 || this.menuIndex == 1 || this.menuIndex == 2 || this.menuIndex == 3 || this.menuIndex == 4 || this.menuIndex == 5 || this.menuIndex == 6 || this.menuIndex == 7 || this.menuIndex == 8 || this.menuIndex == 9) {
                        this.menuIndex = 27;
                    } else if (this.menuIndex == 10) {
                        this.menuIndex = 0;
                    } else if (this.menuIndex == 11) {
                        this.menuIndex = 1;
                    } else if (this.menuIndex == 12) {
                        this.menuIndex = 2;
                    } else if (this.menuIndex == 13) {
                        this.menuIndex = 3;
                    } else if (this.menuIndex == 14) {
                        this.menuIndex = 4;
                    } else if (this.menuIndex == 15) {
                        this.menuIndex = 5;
                    } else if (this.menuIndex == 16) {
                        this.menuIndex = 6;
                    } else if (this.menuIndex == 17) {
                        this.menuIndex = 7;
                    } else if (this.menuIndex == 18) {
                        this.menuIndex = 8;
                    } else if (this.menuIndex == 19) {
                        this.menuIndex = 9;
                    } else if (this.menuIndex == 20) {
                        this.menuIndex = 10;
                    } else if (this.menuIndex == 21) {
                        this.menuIndex = 11;
                    } else if (this.menuIndex == 22) {
                        this.menuIndex = 12;
                    } else if (this.menuIndex == 23) {
                        this.menuIndex = 13;
                    } else if (this.menuIndex == 24) {
                        this.menuIndex = 14;
                    } else if (this.menuIndex == 25) {
                        this.menuIndex = 15;
                    } else if (this.menuIndex == 26) {
                        this.menuIndex = 19;
                    } else if (this.menuIndex == 27) {
                        this.menuIndex = 26;
                    }
                } else if (gameAction == DOWN) {
                    if (this.menuIndex == 0) {
                        this.menuIndex = 10;
                    } else if (this.menuIndex == 1) {
                        this.menuIndex = 11;
                    } else if (this.menuIndex == 2) {
                        this.menuIndex = 12;
                    } else if (this.menuIndex == 3) {
                        this.menuIndex = 13;
                    } else if (this.menuIndex == 4) {
                        this.menuIndex = 14;
                    } else if (this.menuIndex == 5) {
                        this.menuIndex = 15;
                    } else if (this.menuIndex == 6) {
                        this.menuIndex = 16;
                    } else if (this.menuIndex == 7) {
                        this.menuIndex = 17;
                    } else if (this.menuIndex == 8) {
                        this.menuIndex = 18;
                    } else if (this.menuIndex == 9) {
                        this.menuIndex = 19;
                    } else if (this.menuIndex == 10) {
                        this.menuIndex = 20;
                    } else if (this.menuIndex == 11) {
                        this.menuIndex = 21;
                    } else if (this.menuIndex == 12) {
                        this.menuIndex = 22;
                    } else if (this.menuIndex == 13) {
                        this.menuIndex = 23;
                    } else if (this.menuIndex == 14) {
                        this.menuIndex = 24;
                    } else if (this.menuIndex == 15) {
                        this.menuIndex = 25;
                    } else if (this.menuIndex == 16) {
                        this.menuIndex = 26;
                    } else if (this.menuIndex == 17) {
                        this.menuIndex = 26;
                    } else if (this.menuIndex == 18) {
                        this.menuIndex = 26;
                    } else if (this.menuIndex == 19) {
                        this.menuIndex = 26;
                    } else if (this.menuIndex == 20) {
                        this.menuIndex = 27;
                    } else if (this.menuIndex == 21) {
                        this.menuIndex = 27;
                    } else if (this.menuIndex == 22) {
                        this.menuIndex = 27;
                    } else if (this.menuIndex == 23) {
                        this.menuIndex = 27;
                    } else if (this.menuIndex == 24) {
                        this.menuIndex = 27;
                    } else if (this.menuIndex == 25) {
                        this.menuIndex = 27;
                    } else if (this.menuIndex == 26) {
                        this.menuIndex = 27;
                    } else if (this.menuIndex == 27) {
                        this.menuIndex = 0;
                    }
                } else if (gameAction == LEFT) {
                    // LEFT and RIGHT walk all 28 positions in order, wrapping between 0 and 27.
                    --this.menuIndex;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 27;
                    }
                } else if (gameAction == RIGHT) {
                    ++this.menuIndex;
                    if (this.menuIndex > 27) {
                        this.menuIndex = 0;
                    }
                }

            } else if (this.screenState == 10) {
                // Fire or either soft key returns to the main menu with its first entry selected.
                if (gameAction == FIRE || keyCode == -6 || keyCode == -7) {
                    this.menuIndex = 0;
                    this.screenState = 2;
                }

            } else if (this.screenState == 4) {
                if (gameAction == FIRE || keyCode == -6 || keyCode == -7) {
                    this.menuIndex = 0;
                    this.screenState = 2;
                }

            } else if (this.screenState == 3) {
                if (gameAction == FIRE || keyCode == -6 || keyCode == -7) {
                    this.menuIndex = 0;
                    this.screenState = 2;
                    return;
                }

                // Manual scrolling moves 10 px, clamped to 0 and helpMaxScroll. Auto-scroll in
                // updateHelpScroll continues from there.
                if (gameAction == UP) {
                    this.helpScrollOffset -= 10;
                    if (this.helpScrollOffset < 0) {
                        this.helpScrollOffset = 0;
                    }
                } else if (gameAction == DOWN) {
                    this.helpScrollOffset += 10;
                    if (this.helpScrollOffset > this.helpMaxScroll) {
                        this.helpScrollOffset = this.helpMaxScroll;
                    }
                }

            } else if (this.screenState == 6) {
                // The grid has two rows of four, so UP and DOWN both move to the other row in the
                // same column: 0 and 4, 1 and 5, 2 and 6, 3 and 7.
                if (gameAction == UP) {
                    if (this.menuIndex == 0) {
                        this.menuIndex = 4;
                    } else if (this.menuIndex == 1) {
                        this.menuIndex = 5;
                    } else if (this.menuIndex == 2) {
                        this.menuIndex = 6;
                    } else if (this.menuIndex == 3) {
                        this.menuIndex = 7;
                    } else if (this.menuIndex == 4) {
                        this.menuIndex = 0;
                    } else if (this.menuIndex == 5) {
                        this.menuIndex = 1;
                    } else if (this.menuIndex == 6) {
                        this.menuIndex = 2;
                    } else if (this.menuIndex == 7) {
                        this.menuIndex = 3;
                    }

                    if (SnakoMania.soundEnabled) {
                        playSound(1, 1);
                    }
                } else if (gameAction == DOWN) {
                    if (this.menuIndex == 0) {
                        this.menuIndex = 4;
                    } else if (this.menuIndex == 1) {
                        this.menuIndex = 5;
                    } else if (this.menuIndex == 2) {
                        this.menuIndex = 6;
                    } else if (this.menuIndex == 3) {
                        this.menuIndex = 7;
                    } else if (this.menuIndex == 4) {
                        this.menuIndex = 0;
                    } else if (this.menuIndex == 5) {
                        this.menuIndex = 1;
                    } else if (this.menuIndex == 6) {
                        this.menuIndex = 2;
                    } else if (this.menuIndex == 7) {
                        this.menuIndex = 3;
                    }

                    if (SnakoMania.soundEnabled) {
                        playSound(1, 1);
                    }
                } else if (gameAction == LEFT) {
                    // LEFT and RIGHT step through options 0 to 7 in order, wrapping at both ends
                    // and running across the row break.
                    if (this.menuIndex > 0) {
                        this.menuIndex = this.menuIndex - 1;
                    } else {
                        this.menuIndex = 7;
                    }

                    if (SnakoMania.soundEnabled) {
                        playSound(1, 1);
                    }
                } else if (gameAction == RIGHT) {
                    if (this.menuIndex < 7) {
                        this.menuIndex = this.menuIndex + 1;
                    } else {
                        this.menuIndex = 0;
                    }

                    if (SnakoMania.soundEnabled) {
                        playSound(1, 1);
                    }
                } else if (gameAction == FIRE || keyCode == -6) {
                    // SnakoMania.zoneLocked[i] true means zone i + 1 is locked, and a locked zone
                    // cannot be started.
                    if (SnakoMania.zoneLocked[this.menuIndex]) {
                        return;
                    }

                    // The zone number is menuIndex + 1.
                    if (this.menuIndex == 0) {
                        this.zone = 1;
                    }

                    if (this.menuIndex == 1) {
                        this.zone = 2;
                    }

                    if (this.menuIndex == 2) {
                        this.zone = 3;
                    }

                    if (this.menuIndex == 3) {
                        this.zone = 4;
                    }

                    if (this.menuIndex == 4) {
                        this.zone = 5;
                    }

                    if (this.menuIndex == 5) {
                        this.zone = 6;
                    }

                    if (this.menuIndex == 6) {
                        this.zone = 7;
                    }

                    if (this.menuIndex == 7) {
                        this.zone = 8;
                    }

                    // A new game starts at level 1 with three lives, the first bonus life due at
                    // 3000 points and a score of 0; state 9 then shows the level start screen.
                    this.levelNumber = 1;
                    this.screenState = 9;
                    this.lives = 3;
                    this.nextExtraLifeScore = 3000;
                    this.score = 0;
                } else if (keyCode == -7) {
                    this.menuIndex = 0;
                    this.screenState = 2;
                }
            } else if (this.screenState == 8) {
                // With the pause menu open, LEFT and RIGHT toggle between option 0, the main menu,
                // and option 1, resume, and fire acts on the choice.
                if (this.pauseMenuOpen) {
                    switch (gameAction) {
                        case LEFT:
                            --this.menuIndex;
                            if (this.menuIndex < 0) {
                                this.menuIndex = 1;
                            }
                            break;
                        case RIGHT:
                            ++this.menuIndex;
                            if (this.menuIndex > 1) {
                                this.menuIndex = 0;
                            }
                            break;
                        case FIRE:
                            if (this.menuIndex == 1) {
                                this.pauseMenuOpen = false;
                                this.screenState = 7;
                            } else {
                                this.menuIndex = 0;
                                this.screenState = 2;
                            }
                    }
                }

                // Fire also checks the result flags in this order; when none is set, as after a
                // plain pause, nothing more happens.
                switch (gameAction) {
                    case FIRE:
                        if (this.zoneComplete) {
                            // Finishing the last level of a zone unlocks the next zone.
                            boolean zoneAdvanced = true;
                            if (this.zone == 1 && this.levelNumber == 5) {
                                SnakoMania.zoneLocked[1] = false;
                                this.zone = 2;
                            } else if (this.zone == 2 && this.levelNumber == 7) {
                                SnakoMania.zoneLocked[2] = false;
                                this.zone = 3;
                            } else if (this.zone == 3 && this.levelNumber == 5) {
                                SnakoMania.zoneLocked[3] = false;
                                this.zone = 4;
                            } else if (this.zone == 4 && this.levelNumber == 5) {
                                SnakoMania.zoneLocked[4] = false;
                                this.zone = 5;
                            } else if (this.zone == 5 && this.levelNumber == 5) {
                                SnakoMania.zoneLocked[5] = false;
                                this.zone = 6;
                            } else if (this.zone == 6 && this.levelNumber == 4) {
                                SnakoMania.zoneLocked[6] = false;
                                this.zone = 7;
                            } else if (this.zone == 7 && this.levelNumber == 6) {
                                SnakoMania.zoneLocked[7] = false;
                                this.zone = 8;
                            } else {
                                zoneAdvanced = false;
                            }

                            // After a zone change play restarts at level 1 of the new zone;
                            // otherwise, at zone 8 level 5, levelNumber is left as it is.
                            if (zoneAdvanced) {
                                this.levelNumber = 1;
                            }

                            this.screenState = 9;
                            // Finishing zone 8 level 5 ends the game: the score is ranked, and
                            // name entry or the main menu follows, replacing the state 9 set
                            // above.
                            if (this.zone == 8 && this.levelNumber == 5) {
                                this.highlightRow = SnakoMania.findRank(this.score);
                                this.menuIndex = 0;
                                if (this.highlightRow == -1) {
                                    this.screenState = 2;
                                } else {
                                    this.screenState = 11;
                                }
                            }
                        } else if (this.levelCleared) {
                            // levelCleared is the ordinary level finish set in checkCellEvents, so
                            // the game moves on to the next level of the same zone. The old map
                            // array is released before loadLevel allocates the next one.
                            ++this.levelNumber;
                            this.mapData = null;
                            System.gc();
                            this.screenState = 9;
                        } else if (this.deathPending) {
                            // A lost life replays the same level. The last life never gets here,
                            // because every path that would set deathPending with one life left
                            // sets gameOver instead.
                            --this.lives;
                            this.screenState = 9;
                        } else if (this.gameOver) {
                            // gameOver is set when the last life is lost: the game ends and the
                            // score is ranked.
                            this.highlightRow = SnakoMania.findRank(this.score);
                            this.gameOver = false;
                            this.menuIndex = 0;
                            if (this.highlightRow == -1) {
                                this.screenState = 2;
                            } else {
                                this.screenState = 11;
                            }
                        }
                }

            } else if (this.screenState == 7) {
                // Fire in play boosts: it marks fireHeld and requests the current heading again,
                // because moveSnake only doubles the speed when the request matches the heading.
                if (gameAction == FIRE) {
                    // Once the splash has run past 300 frames, fire instead leaves the game for
                    // the main menu.
                    if (!this.wasPaused || this.splashFrames <= 300) {
                        this.fireHeld = true;
                        if (!this.movingDown && this.movingUp) {
                            this.turnUp = true;
                            this.turnDown = false;
                            this.turnRight = false;
                            this.turnLeft = false;
                        } else if (!this.movingUp && this.movingDown) {
                            this.turnDown = true;
                            this.turnUp = false;
                            this.turnRight = false;
                            this.turnLeft = false;
                        } else if (!this.movingRight && this.movingLeft) {
                            this.turnLeft = true;
                            this.turnDown = false;
                            this.turnRight = false;
                            this.turnUp = false;
                        } else if (!this.movingLeft && this.movingRight) {
                            this.turnRight = true;
                            this.turnDown = false;
                            this.turnUp = false;
                            this.turnLeft = false;
                        }

                        return;
                    }

                    this.menuIndex = 0;
                    this.wasPaused = false;
                    this.screenState = 2;
                } else if (gameAction == UP) {
                    // A key for the heading opposite the current one is ignored, so UP does
                    // nothing while the snake moves down, and so on.
                    if (!this.movingDown) {
                        this.turnUp = true;
                        this.turnDown = false;
                        this.turnRight = false;
                        this.turnLeft = false;
                    }
                } else if (gameAction == DOWN) {
                    if (!this.movingUp) {
                        this.turnDown = true;
                        this.turnUp = false;
                        this.turnRight = false;
                        this.turnLeft = false;
                    }
                } else if (gameAction == LEFT) {
                    if (!this.movingRight) {
                        this.turnLeft = true;
                        this.turnDown = false;
                        this.turnRight = false;
                        this.turnUp = false;
                    }
                } else if (gameAction == RIGHT) {
                    if (!this.movingLeft) {
                        this.turnRight = true;
                        this.turnDown = false;
                        this.turnUp = false;
                        this.turnLeft = false;
                    }
                } else if (keyCode == -6 || keyCode == -7) {
                    // After the splash has run 300 frames the soft keys quit to the menu;
                    // otherwise they open the pause menu with resume selected.
                    if (this.wasPaused && this.splashFrames > 300) {
                        this.menuIndex = 0;
                        this.wasPaused = false;
                        this.screenState = 2;
                    } else {
                        this.menuIndex = 1;
                        this.pauseMenuOpen = true;
                        this.screenState = 8;
                    }
                }

            }
        }
    }

    /**
     * Held keys repeat as presses in play, so a held fire key keeps boosting and requesting the
     * heading.
     */
    public final void keyRepeated(int key) {
        if (this.screenState == 7) {
            switch (this.getGameAction(key)) {
                case UP:
                case LEFT:
                case RIGHT:
                case DOWN:
                case FIRE:
                    this.keyPressed(key);
            }
        }
    }

    /**
     * Any key release in play ends the boost, including the release of a direction key while fire
     * is still down.
     */
    public final void keyReleased(int keyCode) {
        if (this.screenState == 7) {
            this.fireHeld = false;
        }
    }

    /**
     * Draws the name entry screen: a framed box, the title, the keyboard image, a cursor over the
     * selected key and the letters typed so far.
     */
    private void drawNameEntry(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // A 1 px green frame, 148 by 86 px at (14, 104), drawn as a green rectangle with a black
        // one inside.
        g.setColor(0, 255, 0);
        g.fillRect(14, 104, 148, 86);
        g.setColor(0);
        g.fillRect(15, 105, 146, 84);
        g.drawImage(this.nameEntryTitleImage, (this.screenWidth - this.nameEntryTitleImage.getWidth()) / 2, 8, 20);
        g.drawImage(this.keyboardImage, (this.screenWidth - this.keyboardImage.getWidth()) / 2, 60 + (this.screenWidth - this.keyboardImage.getHeight()) / 2, 20);
        // Cursor top-left per key: letters sit 12 px apart from x 24 on rows at y 112, 126 and
        // 140; Delete is at (104, 140) and Done at (104, 166).
        if (this.menuIndex == 0) {
            this.cursorX = 24;
            this.cursorY = 112;
        } else if (this.menuIndex == 1) {
            this.cursorX = 36;
            this.cursorY = 112;
        } else if (this.menuIndex == 2) {
            this.cursorX = 48;
            this.cursorY = 112;
        } else if (this.menuIndex == 3) {
            this.cursorX = 60;
            this.cursorY = 112;
        } else if (this.menuIndex == 4) {
            this.cursorX = 72;
            this.cursorY = 112;
        } else if (this.menuIndex == 5) {
            this.cursorX = 84;
            this.cursorY = 112;
        } else if (this.menuIndex == 6) {
            this.cursorX = 96;
            this.cursorY = 112;
        } else if (this.menuIndex == 7) {
            this.cursorX = 108;
            this.cursorY = 112;
        } else if (this.menuIndex == 8) {
            this.cursorX = 120;
            this.cursorY = 112;
        } else if (this.menuIndex == 9) {
            this.cursorX = 132;
            this.cursorY = 112;
        } else if (this.menuIndex == 10) {
            this.cursorX = 24;
            this.cursorY = 126;
        } else if (this.menuIndex == 11) {
            this.cursorX = 36;
            this.cursorY = 126;
        } else if (this.menuIndex == 12) {
            this.cursorX = 48;
            this.cursorY = 126;
        } else if (this.menuIndex == 13) {
            this.cursorX = 60;
            this.cursorY = 126;
        } else if (this.menuIndex == 14) {
            this.cursorX = 72;
            this.cursorY = 126;
        } else if (this.menuIndex == 15) {
            this.cursorX = 84;
            this.cursorY = 126;
        } else if (this.menuIndex == 16) {
            this.cursorX = 96;
            this.cursorY = 126;
        } else if (this.menuIndex == 17) {
            this.cursorX = 108;
            this.cursorY = 126;
        } else if (this.menuIndex == 18) {
            this.cursorX = 120;
            this.cursorY = 126;
        } else if (this.menuIndex == 19) {
            this.cursorX = 132;
            this.cursorY = 126;
        } else if (this.menuIndex == 20) {
            this.cursorX = 24;
            this.cursorY = 140;
        } else if (this.menuIndex == 21) {
            this.cursorX = 36;
            this.cursorY = 140;
        } else if (this.menuIndex == 22) {
            this.cursorX = 48;
            this.cursorY = 140;
        } else if (this.menuIndex == 23) {
            this.cursorX = 60;
            this.cursorY = 140;
        } else if (this.menuIndex == 24) {
            this.cursorX = 72;
            this.cursorY = 140;
        } else if (this.menuIndex == 25) {
            this.cursorX = 84;
            this.cursorY = 140;
        } else if (this.menuIndex == 26) {
            this.cursorX = 104;
            this.cursorY = 140;
        } else if (this.menuIndex == 27) {
            this.cursorX = 104;
            this.cursorY = 166;
        }

        Image cursor;
        if (this.menuIndex != 26 && this.menuIndex != 27) {
            cursor = this.letterCursorImage;
        } else {
            cursor = this.buttonCursorImage;
        }

        g.drawImage(cursor, this.cursorX, this.cursorY, 20);

        // Typed letters start at x 38, 7 px apart, on the row at y 166, each a glyph from the
        // letter strip.
        for (int i = 0; i < this.nameLength; ++i) {
            this.drawLetter(g, 38 + i * 7, 166, this.nameChars[i]);
        }

    }

    /**
     * Draws the sound question over the animated background with two options side by side, centred
     * as a pair with a 15 px gap; menuIndex 0 highlights the left option, which turns sound on,
     * and 1 the right, which turns it off.
     */
    private void drawSoundPrompt(Graphics g) {
        this.drawFadeBackground(g);
        g.drawImage(this.soundPromptImage, (this.screenWidth - this.soundPromptImage.getWidth()) / 2, 65, 20);
        Image rightOption;
        if (this.menuIndex == 1) {
            g.drawImage(this.leftOptionImage, (this.screenWidth - this.leftOptionSelectedImage.getWidth() - this.rightOptionSelectedImage.getWidth() - 15) / 2, 128, 20);
            rightOption = this.rightOptionSelectedImage;
        } else {
            g.drawImage(this.leftOptionSelectedImage, (this.screenWidth - this.leftOptionSelectedImage.getWidth() - this.rightOptionSelectedImage.getWidth() - 15) / 2, 128, 20);
            rightOption = this.rightOptionImage;
        }

        g.drawImage(rightOption, (this.screenWidth - this.leftOptionSelectedImage.getWidth() - this.rightOptionSelectedImage.getWidth() - 15) / 2 + this.leftOptionSelectedImage.getWidth() + 15, 128, 20);
    }

    /**
     * Draws state 8 over the pause background: the pause dialog when pauseMenuOpen, then the
     * result messages whose flags are set.
     */
    private void drawPauseMenu(Graphics g) {
        g.setClip(0, 0, this.canvasWidth, this.canvasHeight);
        g.drawImage(this.pauseBackgroundImage, 0, 0, 20);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(16433413);
        if (this.pauseMenuOpen) {
            // The prompt and options are centred as one block of the prompt height, both option
            // heights and 25 px; the option pair sits 25 px below the block top and is centred as
            // on the sound prompt.
            int top = (this.screenHeight - (this.pausePromptImage.getHeight() + this.leftOptionSelectedImage.getHeight() + this.rightOptionSelectedImage.getHeight() + 25)) / 2;
            g.drawImage(this.pausePromptImage, (this.screenWidth - this.pausePromptImage.getWidth()) / 2, top, 20);
            Image rightOption;
            if (this.menuIndex == 1) {
                g.drawImage(this.leftOptionImage, (this.screenWidth - this.leftOptionSelectedImage.getWidth() - this.rightOptionSelectedImage.getWidth() - 15) / 2, top + 25, 20);
                rightOption = this.rightOptionSelectedImage;
            } else {
                g.drawImage(this.leftOptionSelectedImage, (this.screenWidth - this.leftOptionSelectedImage.getWidth() - this.rightOptionSelectedImage.getWidth() - 15) / 2, top + 25, 20);
                rightOption = this.rightOptionImage;
            }

            g.drawImage(rightOption, (this.screenWidth - this.leftOptionSelectedImage.getWidth() - this.rightOptionSelectedImage.getWidth() - 15) / 2 + this.leftOptionSelectedImage.getWidth() + 15, top + 25, 20);
        }

        // The result messages follow the flags set when play ended: game over and level cleared
        // are centred, while the three death messages sit at y 51 with a shared footer at y 121.
        if (this.gameOver) {
            g.drawImage(this.gameOverImage, (this.screenWidth - this.gameOverImage.getWidth()) / 2, (this.screenHeight - this.gameOverImage.getHeight()) / 2, 20);
        }

        if (this.wallCrash) {
            g.drawImage(this.wallCrashImage, (this.screenWidth - this.wallCrashImage.getWidth()) / 2, 51, 20);
            g.drawImage(this.crashFooterImage, (this.screenWidth - this.crashFooterImage.getWidth()) / 2, 121, 20);
        }

        if (this.selfCrash) {
            g.drawImage(this.selfCrashImage, (this.screenWidth - this.selfCrashImage.getWidth()) / 2, 51, 20);
            g.drawImage(this.crashFooterImage, (this.screenWidth - this.crashFooterImage.getWidth()) / 2, 121, 20);
        }

        if (this.timeOutDeath) {
            g.drawImage(this.timeOutImage, (this.screenWidth - this.timeOutImage.getWidth()) / 2, 51, 20);
            g.drawImage(this.crashFooterImage, (this.screenWidth - this.crashFooterImage.getWidth()) / 2, 121, 20);
        }

        if (this.zoneComplete) {
            // zoneLocked[zone] is the lock of the next zone, since zone is 1-based. keyPressed
            // clears it only when fire is pressed on this screen, so the notice shows while the
            // next zone is still locked.
            if (this.zone < 8 && SnakoMania.zoneLocked[this.zone]) {
                g.drawImage(this.zoneUnlockedImage, (this.screenWidth - this.zoneUnlockedImage.getWidth()) / 2, 20, 20);
                // Shows one 18 px icon from the zone strip: shifting it left by 18 * zone picks
                // icon index zone, which is the next zone. After zone 2 the strip is drawn at x
                // 11, and icon 2, for zone 3, lands in the clip.
                g.setClip(47, 60, 18, 18);
                g.drawImage(this.zoneIconsImage, 47 - 18 * this.zone, 60, 20);
            }

            g.setClip((this.screenWidth - this.zoneCompleteImage.getWidth()) / 2, 101, this.zoneCompleteImage.getWidth(), this.zoneCompleteImage.getHeight());
            g.drawImage(this.zoneCompleteImage, (this.screenWidth - this.zoneCompleteImage.getWidth()) / 2, 101, 20);
        }

        if (this.levelCleared) {
            g.drawImage(this.levelClearedImage, (this.screenWidth - this.levelClearedImage.getWidth()) / 2, (this.screenHeight - this.levelClearedImage.getHeight()) / 2, 20);
        }

    }

    /**
     * Loader screen: the snake runs along the loader map under the logo, and its gold pickups
     * drive the staged image loading; the screen ends once the intro completes.
     */
    private void drawLogoScreen(Graphics g) {
        this.currentImage = this.logoImage;
        // panX centres mapWidth - 1 cells across the screen; panY puts the bar 30 px below the
        // logo, which is drawn at y 43.
        this.panX = (this.screenWidth - (this.mapWidth - 1) * 12) / 2;
        this.panY = 43 + this.currentImage.getHeight() + 30;
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        this.drawMap(g, this.viewCol, this.viewRow);
        this.updateHeadFrame();
        // Sprites share the map's origin, so a sprite's screen position is that origin plus its
        // map pixel position minus viewCol * 12 or viewRow * 12.
        g.drawImage(this.headImages[this.headFrame], this.offsetX + this.panX + this.subX + this.pixelX + this.headX - this.viewCol * 12, this.offsetY + this.panY + this.subY + this.pixelY + this.headY - this.viewRow * 12, 20);

        for (int segment = 1; segment < this.snakeLength; ++segment) {
            g.drawImage(this.snakeSegmentImages[this.segmentFrames[segment]], this.offsetX + this.panX + this.subX + this.pixelX + this.segmentX[segment] - this.viewCol * 12, this.offsetY + this.panY + this.subY + this.pixelY + this.segmentY[segment] - this.viewRow * 12, 20);
            if (this.segmentFlash[segment]) {
                this.fadeSegment(segment);
            }
        }

        // The step is taken after drawing, so each frame shows the snake as it was before this
        // move.
        this.moveSnake();
        // Black masks leave one 12 px strip visible, from panY + 12 to panY + 24 and from panX to
        // panX + (mapWidth - 1) * 12, which is map row 1, where the snake runs; anything outside
        // it is covered.
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.panY + 12);
        g.fillRect(0, this.panY + 24, this.screenWidth, this.screenHeight - this.panY + 24);
        g.fillRect(0, this.panY + 12, this.panX, 12);
        g.fillRect(this.panX + (this.mapWidth - 1) * 12, this.panY + 12, this.screenWidth - (this.panX + (this.mapWidth - 1) * 12), 12);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.currentImage, (this.screenWidth - this.currentImage.getWidth()) / 2, 43, 20);
        // Frames are counted only at lengths 9 and 10, and the sixth such frame ends the intro;
        // the sound prompt then follows with option 0 selected.
        if (this.snakeLength == 9 || this.snakeLength == 10) {
            ++this.introCounter;
        }

        if (this.introCounter > 5) {
            this.introDone = true;
        }

        if (this.introDone) {
            this.menuIndex = 0;
            this.screenState = 12;
        }

    }

    // Draws the animated colour gradient that cycles through red, green and blue.
    private void drawFadeBackground(Graphics g) {
        for (int row = 0; row <= this.screenHeight; ++row) {
            // The phase check runs for each row. In the red phase, once bottom red peaks, green
            // rises and blue falls until bottom green peaks, which starts the green phase; the
            // green and blue phases work the same way, so the gradient cycles red, green, blue.
            if (this.fadeToRed && this.bgRed[this.screenHeight - 1] == this.screenHeight - 1) {
                this.fadeGreenUp = true;
                this.fadeBlueDown = true;
                this.fadeRedUp = false;
                this.fadeRedDown = false;
                this.fadeGreenDown = false;
                this.fadeBlueUp = false;
                if (this.bgGreen[this.screenHeight - 1] == this.screenHeight - 1) {
                    this.fadeToGreen = true;
                    this.fadeToRed = false;
                }
            } else if (this.fadeToGreen && this.bgGreen[this.screenHeight - 1] == this.screenHeight - 1) {
                this.fadeBlueUp = true;
                this.fadeRedDown = true;
                this.fadeRedUp = false;
                this.fadeBlueDown = false;
                this.fadeGreenDown = false;
                this.fadeGreenUp = false;
                if (this.bgBlue[this.screenHeight - 1] == this.screenHeight - 1) {
                    this.fadeToBlue = true;
                    this.fadeToGreen = false;
                }
            } else if (this.fadeToBlue && this.bgBlue[this.screenHeight - 1] == this.screenHeight - 1) {
                this.fadeRedUp = true;
                this.fadeGreenDown = true;
                this.fadeGreenUp = false;
                this.fadeRedDown = false;
                this.fadeBlueDown = false;
                this.fadeBlueUp = false;
                if (this.bgRed[this.screenHeight - 1] == this.screenHeight - 1) {
                    this.fadeToRed = true;
                    this.fadeToBlue = false;
                }
            }

            // Each active component moves by 1 per frame on every row, capped at the row index, so
            // lower rows reach brighter values and the screen darkens toward the top.
            if (this.fadeRedUp) {
                this.bgRed[row]++;
                if (this.bgRed[row] > row) {
                    this.bgRed[row] = row;
                }
            }

            if (this.fadeGreenUp) {
                this.bgGreen[row]++;
                if (this.bgGreen[row] > row) {
                    this.bgGreen[row] = row;
                }
            }

            if (this.fadeBlueUp) {
                this.bgBlue[row]++;
                if (this.bgBlue[row] > row) {
                    this.bgBlue[row] = row;
                }
            }

            if (this.fadeRedDown) {
                this.bgRed[row]--;
                if (this.bgRed[row] < 0) {
                    this.bgRed[row] = 0;
                }
            }

            if (this.fadeGreenDown) {
                this.bgGreen[row]--;
                if (this.bgGreen[row] < 0) {
                    this.bgGreen[row] = 0;
                }
            }

            if (this.fadeBlueDown) {
                this.bgBlue[row]--;
                if (this.bgBlue[row] < 0) {
                    this.bgBlue[row] = 0;
                }
            }

            // Each row is filled as a 1 px band in its own colour.
            g.setClip(0, row, this.screenWidth, 1);
            g.setColor(this.bgRed[row], this.bgGreen[row], this.bgBlue[row]);
            g.fillRect(0, row, this.screenWidth, 1);
        }

        // The fade image is then drawn over the screen from the top-left corner.
        this.currentImage = this.fadeImage;
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawImage(this.currentImage, 0, 0, 20);
    }

    /**
     * Title animation: the logo text and body are drawn every frame, and a three-step cycle adds
     * the sprite, the sprite with the overlay, or the alternate sprite, together with frame image
     * 1, 2 or 3; at 40 ms per frame each step lasts one frame.
     */
    private void drawTitleScreen(Graphics g) {
        this.drawFadeBackground(g);
        this.currentImage = this.logoTextImage;
        g.setClip((this.screenWidth - this.currentImage.getWidth()) / 2, this.titleLogoY, this.currentImage.getWidth(), this.currentImage.getHeight());
        g.drawImage(this.currentImage, (this.screenWidth - this.currentImage.getWidth()) / 2, this.titleLogoY, 20);
        this.currentImage = this.titleBodyImage;
        g.setClip(this.titleAnimX + this.titleFrame1Image.getWidth(), this.titleAnimY, this.currentImage.getWidth(), this.currentImage.getHeight());
        g.drawImage(this.currentImage, this.titleAnimX + this.titleFrame1Image.getWidth(), this.titleAnimY, 20);
        Image frame;
        if (this.titleAnimFrame == 0) {
            this.currentImage = this.titleSpriteImage;
            g.setClip(this.titleAnimX + this.titleSpriteOffsetX, this.titleAnimY + this.titleSpriteOffsetY, this.currentImage.getWidth(), this.currentImage.getHeight());
            g.drawImage(this.currentImage, this.titleAnimX + this.titleSpriteOffsetX, this.titleAnimY + this.titleSpriteOffsetY, 20);
            frame = this.titleFrame1Image;
        } else if (this.titleAnimFrame == 1) {
            this.currentImage = this.titleSpriteImage;
            g.setClip(this.titleAnimX + this.titleSpriteOffsetX, this.titleAnimY + this.titleSpriteOffsetY, this.currentImage.getWidth(), this.currentImage.getHeight());
            g.drawImage(this.currentImage, this.titleAnimX + this.titleSpriteOffsetX, this.titleAnimY + this.titleSpriteOffsetY, 20);
            this.currentImage = this.titleOverlayImage;
            g.setClip(this.titleAnimX + this.titleOverlayOffsetX, this.titleAnimY, this.currentImage.getWidth(), this.currentImage.getHeight());
            g.drawImage(this.currentImage, this.titleAnimX + this.titleOverlayOffsetX, this.titleAnimY, 20);
            frame = this.titleFrame2Image;
        } else {
            this.currentImage = this.titleSpriteAltImage;
            g.setClip(this.titleAnimX + this.titleSpriteOffsetX, this.titleAnimY + this.titleSpriteOffsetY, this.currentImage.getWidth(), this.currentImage.getHeight());
            g.drawImage(this.currentImage, this.titleAnimX + this.titleSpriteOffsetX, this.titleAnimY + this.titleSpriteOffsetY, 20);
            frame = this.titleFrame3Image;
        }

        this.currentImage = frame;
        // titleAnimFrame advances on every paint and wraps from 2 back to 0.
        ++this.titleAnimFrame;
        if (this.titleAnimFrame == 3) {
            this.titleAnimFrame = 0;
        }

        // The frame image sits 37 px below the animation top, to the left of the body.
        g.setClip(this.titleAnimX, this.titleAnimY + 37, this.currentImage.getWidth(), this.currentImage.getHeight());
        g.drawImage(this.currentImage, this.titleAnimX, this.titleAnimY + 37, 20);
        this.currentImage = this.titleFooterImage;
        g.setClip((this.screenWidth - this.currentImage.getWidth()) / 2, this.screenHeight - 18, this.currentImage.getWidth(), this.currentImage.getHeight());
        g.drawImage(this.currentImage, (this.screenWidth - this.currentImage.getWidth()) / 2, this.screenHeight - 18, 20);
        this.currentImage = this.titleImage;
        g.setClip((this.screenWidth - this.currentImage.getWidth()) / 2, 4, this.currentImage.getWidth(), this.currentImage.getHeight());
        g.drawImage(this.currentImage, (this.screenWidth - this.currentImage.getWidth()) / 2, 4, 20);
    }

    private void drawMainMenu(Graphics g) {
        this.drawFadeBackground(g);
        int top = (this.screenHeight - 71) / 2;
        // Row indices into the menu label strip; selected entries use the highlighted row.
        int playRow = this.menuIndex == 0 ? 7 : 6;
        int soundRow;
        if (SnakoMania.soundEnabled) {
            soundRow = this.menuIndex == 1 ? 9 : 8;
        } else {
            soundRow = this.menuIndex == 1 ? 11 : 10;
        }

        int scoresRow = this.menuIndex == 2 ? 19 : 18;
        int helpRow = this.menuIndex == 3 ? 13 : 12;
        int aboutRow = this.menuIndex == 4 ? 15 : 14;
        int exitRow = this.menuIndex == 5 ? 17 : 16;
        // Entries are centred by fixed label widths and spaced 15 px apart; the Sound label is 83
        // px wide when on and 94 px when off.
        int playX = (this.screenWidth - 85) / 2;
        int playY = top + 0;
        int soundX = (this.screenWidth - (SnakoMania.soundEnabled ? 83 : 94)) / 2;
        int soundY = top + 15;
        int scoresX = (this.screenWidth - 96) / 2;
        int scoresY = top + 30;
        int helpX = (this.screenWidth - 44) / 2;
        int helpY = top + 45;
        int aboutX = (this.screenWidth - 56) / 2;
        int aboutY = top + 60;
        int exitX = (this.screenWidth - 41) / 2;
        int exitY = top + 75;
        // Each label is clipped to its width by 11 px while the strip is shifted up by 11 px per
        // row; with Play selected, row 7, the strip is drawn 77 px above playY.
        g.setClip(playX, playY, 85, 11);
        g.drawImage(this.menuItemsImage, playX, playY - 11 * playRow, 20);
        g.setClip(soundX, soundY, 94, 11);
        g.drawImage(this.menuItemsImage, soundX, soundY - 11 * soundRow, 20);
        g.setClip(scoresX, scoresY, 96, 11);
        g.drawImage(this.menuItemsImage, scoresX, scoresY - 11 * scoresRow, 20);
        g.setClip(helpX, helpY, 44, 11);
        g.drawImage(this.menuItemsImage, helpX, helpY - 11 * helpRow, 20);
        g.setClip(aboutX, aboutY, 56, 11);
        g.drawImage(this.menuItemsImage, aboutX, aboutY - 11 * aboutRow, 20);
        g.setClip(exitX, exitY, 41, 11);
        g.drawImage(this.menuItemsImage, exitX, exitY - 11 * exitRow, 20);
    }

    private void drawHelp(Graphics g) {
        this.drawFadeBackground(g);
        g.setClip((this.screenWidth - this.helpTitleImage.getWidth()) / 2, 10, this.helpTitleImage.getWidth(), this.helpTitleImage.getHeight());
        g.drawImage(this.helpTitleImage, (this.screenWidth - this.helpTitleImage.getWidth()) / 2, 10, 20);
        // Scrolling follows real time: the milliseconds since the previous help frame feed
        // updateHelpScroll.
        this.currentTime = System.currentTimeMillis();
        this.frameDelta = this.currentTime - this.lastFrameTime;
        this.lastFrameTime = this.currentTime;
        this.updateHelpScroll(this.frameDelta);
        g.setColor(16777215);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        // Text starts one line height below y 0, and each line takes the font height plus 2 px.
        this.helpTopMargin = 2 + font.getHeight() + 2;
        int y = this.helpTopMargin - this.helpScrollOffset;
        int centerX = this.screenWidth / 2;
        int lineHeight = font.getHeight() + 2;
        // helpMaxScroll is the offset at which the last lines reach the bottom: (42 + 2) lines
        // minus the screen height plus the top margin. With a 12 px font, 14 px lines and a 208 px
        // screen that is 616 - 208 + 16 = 424.
        if (this.helpMaxScroll == 0) {
            this.helpMaxScroll = (this.helpLines.length + 2) * lineHeight - this.screenHeight + this.helpTopMargin;
        }

        // Lines at y 25 or above are skipped, so scrolled text never covers the title image.
        for (int line = 0; line < 42; ++line) {
            if (y > 25) {
                // The item lines are left aligned next to their icons.
                if (line != 28 && line != 29 && line != 30 && line != 31) {
                    g.drawString(this.helpLines[line], centerX, y, 17);
                } else {
                    g.drawString(this.helpLines[line], 38, y, 0);
                }
            }

            y += lineHeight;
        }

        if (y - 14 * lineHeight > 25) {
            g.setClip(25, y - 14 * lineHeight + 2, this.helpIconsImage.getWidth(), 14);
            g.drawImage(this.helpIconsImage, 25, y - 14 * lineHeight + 2, 20);
        }

        if (y - 13 * lineHeight > 25) {
            g.setClip(25, y - 14 * lineHeight + 2 + 14, this.helpIconsImage.getWidth(), 14);
            g.drawImage(this.helpIconsImage, 25, y - 14 * lineHeight + 2, 20);
        }

        if (y - 12 * lineHeight > 25) {
            g.setClip(25, y - 14 * lineHeight + 2 + 14 + 14, this.helpIconsImage.getWidth(), 14);
            g.drawImage(this.helpIconsImage, 25, y - 14 * lineHeight + 2, 20);
        }

        if (y - 11 * lineHeight > 25) {
            g.setClip(25, y - 14 * lineHeight + 2 + 14 + 14 + 14, this.helpIconsImage.getWidth(), 14);
            g.drawImage(this.helpIconsImage, 25, y - 14 * lineHeight + 2, 20);
        }

    }

    /**
     * Adds one pixel of scroll per 150 ms of accumulated time and stops at helpMaxScroll. It takes
     * at most one step per call, and the modulo keeps the leftover: 400 ms elapsed gives one step
     * and leaves 100 ms.
     */
    private void updateHelpScroll(long elapsed) {
        this.helpScrollAccum += elapsed;
        if (this.helpScrollAccum >= 150L) {
            this.helpScrollAccum %= 150L;
            if (this.helpScrollOffset < this.helpMaxScroll) {
                ++this.helpScrollOffset;
            }
        }

    }

    private void drawHighScores(Graphics g) {
        this.drawFadeBackground(g);

        g.setClip((this.screenWidth - this.scoresTitleImage.getWidth()) / 2, 10, this.scoresTitleImage.getWidth(), this.scoresTitleImage.getHeight());
        g.drawImage(this.scoresTitleImage, (this.screenWidth - this.scoresTitleImage.getWidth()) / 2, 10, 20);

        g.setColor(191, 218, 2);

        // Ten rows 17 px apart from y 35; ranks at or beyond SnakoMania.getScoreCount show dashes
        // and 0.
        for (int rank = 0; rank < 10; ++rank) {
            int y = 35 + rank * 17;
            String name;
            int points;
            if (rank >= SnakoMania.getScoreCount()) {
                name = "-------";
                points = 0;
            } else {
                name = SnakoMania.getName(rank);
                points = SnakoMania.getScore(rank);
            }

            if (rank == this.highlightRow) {
                //highlight entered name
                g.setColor(16777215);
            } else {
                //restore color
                g.setColor(191, 218, 2);
            }

            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(name.toUpperCase(), 35, y, 20);
            // Scores are drawn as five digit glyphs, the last at x 140; 12345 becomes 1, 2, 3, 4
            // and 5 at x 100 to 140.
            int ones = points % 10;
            int tens = points % 100 / 10;
            int hundreds = points % 1000 / 100;
            int thousands = points % 10000 / 1000;
            int tenThousands = points / 10000;
            this.drawNumber(g, 140, y, 10, ones);
            this.drawNumber(g, 130, y, 10, tens);
            this.drawNumber(g, 120, y, 10, hundreds);
            this.drawNumber(g, 110, y, 10, thousands);
            this.drawNumber(g, 100, y, 10, tenThousands);
        }

    }

    /**
     * Draws the credit lines centred under the about title, starting at y 25.
     */
    private void drawAbout(Graphics g) {
        this.drawFadeBackground(g);
        g.setClip((this.screenWidth - this.aboutTitleImage.getWidth()) / 2, 10, this.aboutTitleImage.getWidth(), this.aboutTitleImage.getHeight());
        g.drawImage(this.aboutTitleImage, (this.screenWidth - this.aboutTitleImage.getWidth()) / 2, 10, 20);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setColor(16777215);
        g.setFont(font);
        int y = 25;
        int lineHeight = font.getHeight() + 2;

        for (int line = 0; line < this.creditLines.length; ++line) {
            g.drawString(this.creditLines[line], this.screenWidth / 2, y, 17);
            y += lineHeight;
        }

    }

    private void drawZoneSelect(Graphics g) {
        this.drawFadeBackground(g);

        int column = 0;
        // The header, a 30 px gap and the icon grid are centred vertically as one block; the 82 by
        // 42 px grid is centred horizontally.
        int top = (this.screenHeight - (this.zoneHeaderImage.getHeight() + 30 + this.zoneIconsImage.getHeight())) / 2;
        int gridX = (this.screenWidth - 82) / 2;
        int gridY = top + 30 + this.zoneHeaderImage.getHeight();
        this.optionXPositions[0] = gridX + 2;
        this.optionYPositions[0] = gridY + 2;
        g.setClip((this.screenWidth - this.zoneHeaderImage.getWidth()) / 2, top, 80, 30);
        g.drawImage(this.zoneHeaderImage, (this.screenWidth - this.zoneHeaderImage.getWidth()) / 2, top, 20);
        g.setClip(gridX, gridY, 82, 42);
        g.setColor(0);
        g.fillRect(gridX, gridY, 82, 42);

        // The selector's green component bounces between 115 and 255 in steps of 10, reversing at
        // each end.
        if (this.selectorGrowing) {
            this.selectorPulse += 10;
            if (this.selectorPulse > 255) {
                this.selectorPulse = 255;
                this.selectorGrowing = false;
            }
        } else {
            this.selectorPulse -= 10;
            if (this.selectorPulse < 115) {
                this.selectorPulse = 115;
                this.selectorGrowing = true;
            }
        }

        int option;
        // column equals option for 0 to 3, then is set to -1 after option 3, so options 4 to 7
        // count 0 to 3 again on the lower row. Cells are 20 px apart inside a 2 px margin; option
        // 5 lands at gridX + 22, gridY + 22.
        for (option = 0; option < 8; ++option) {
            if (option < 4) {
                column = option;
            } else {
                ++column;
            }

            this.optionXPositions[option] = gridX + 2 + 20 * column;
            this.optionYPositions[option] = gridY + 2 + (option < 4 ? 0 : 20);
            if (option == 3) {
                column = -1;
            }
        }

        // The selector is a 20 px square starting 1 px up and left of the 18 px icon, so a 1 px
        // coloured rim shows around it.
        g.setClip(this.optionXPositions[this.menuIndex] - 1, this.optionYPositions[this.menuIndex] - 1, 20, 20);
        g.setColor(0, this.selectorPulse, 255);
        g.fillRect(this.optionXPositions[this.menuIndex] - 1, this.optionYPositions[this.menuIndex] - 1, 20, 20);
        // Option 0 always uses the unlocked row; the other options use row 1 while
        // SnakoMania.zoneLocked marks them locked.
        this.zoneIconRows[0] = 0;

        for (option = 1; option < 8; ++option) {
            if (SnakoMania.zoneLocked[option]) {
                this.zoneIconRows[option] = 1;
            } else {
                this.zoneIconRows[option] = 0;
            }
        }

        for (option = 0; option < 8; ++option) {
            if (option < 4) {
                column = option;
            } else {
                ++column;
            }

            int x = gridX + 2 + 20 * column;
            int y = gridY + 2 + (option < 4 ? 0 : 20);
            g.setClip(x, y, 18, 18);
            // The icon strip holds one 18 px column per zone and one 18 px row per look, so
            // shifting it by 18 * option and 18 * row brings the wanted icon into the clip.
            g.drawImage(this.zoneIconsImage, x - 18 * option, y - this.zoneIconRows[option] * 18, 20);
            if (option == 3) {
                column = -1;
            }
        }

    }

    private void drawLevelStart(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        g.drawImage(this.levelStartImage, (this.screenWidth - this.levelStartImage.getWidth()) / 2, (this.screenHeight - this.levelStartImage.getHeight()) / 2, 20);
        g.drawImage(this.zoneLabelImage, 33, 37, 20);
        g.drawImage(this.scoreLabelImage, 33, 146, 20);
        // Zone and level are drawn as one digit each.
        this.drawNumber(g, 106, 37, 10, this.zone);
        this.drawNumber(g, 106, 55, 10, this.levelNumber);
        int ones = this.score % 10;
        int tens = this.score % 100 / 10;
        int hundreds = this.score % 1000 / 100;
        int thousands = this.score % 10000 / 1000;
        int tenThousands = this.score / 10000;
        this.drawNumber(g, 148, 146, 10, ones);
        this.drawNumber(g, 138, 146, 10, tens);
        this.drawNumber(g, 128, 146, 10, hundreds);
        this.drawNumber(g, 118, 146, 10, thousands);
        this.drawNumber(g, 108, 146, 10, tenThousands);
        int livesOnes = this.lives % 10;
        int livesTens = this.lives % 100 / 10;
        // Lives above 9 get a tens digit, which moves the ones digit 10 px right.
        if (this.lives < 10) {
            this.drawNumber(g, 108, 164, 10, livesOnes);
        } else {
            this.drawNumber(g, 118, 164, 10, livesOnes);
            this.drawNumber(g, 108, 164, 10, livesTens);
        }

        // Shown for 61 frames, then startLevel loads the level and play starts.
        ++this.levelStartCounter;
        if (this.levelStartCounter > 60) {
            this.mapData = null;
            System.gc();
            this.startLevel();
            this.screenState = 7;
            this.levelStartCounter = 0;
        }

    }

    private void drawGame(Graphics g) {
        if (this.zone == 5) {
            //change background for zone:5
            g.setColor(153, 153, 153);
        } else {
            //use black background
            g.setColor(0);
        }
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
        // Map first, then the head, then the body, so segments are drawn over the head where they
        // overlap.
        this.drawMap(g, this.viewCol, this.viewRow);
        this.updateHeadFrame();
        g.drawImage(this.headImages[this.headFrame], this.offsetX + this.panX + this.subX + this.pixelX + this.headX - this.viewCol * 12, this.offsetY + this.panY + this.subY + this.pixelY + this.headY - this.viewRow * 12, 20);

        for (int segment = 1; segment < this.snakeLength; ++segment) {
            g.drawImage(this.snakeSegmentImages[this.segmentFrames[segment]], this.offsetX + this.panX + this.subX + this.pixelX + this.segmentX[segment] - this.viewCol * 12, this.offsetY + this.panY + this.subY + this.pixelY + this.segmentY[segment] - this.viewRow * 12, 20);
            if (this.segmentFlash[segment]) {
                this.fadeSegment(segment);
            }
        }

        // The step is taken after drawing, so the frame shows the snake before this move; the
        // border and HUD images drawn next cover any map or snake that reaches them.
        this.moveSnake();
        g.drawImage(this.backgroundImage, 0, 0, 20);
        g.drawImage(this.hudTopImage, 0, this.screenHeight - 28, 20);
        g.drawImage(this.hudLeftImage, 0, 12, 20);
        g.drawImage(this.hudRightImage, this.screenWidth - 12, 12, 20);
        g.setColor(0, 153, 0);
        g.fillRect(0, this.screenHeight - 16, this.canvasWidth, 28);
        this.drawHud(g);
    }

    private void drawHud(Graphics g) {
        // Lays out score, lives, gold and time along the bottom. Score takes the first 50 px, and
        // the width left, less 4 px, is split into three equal gaps. On a 176 px screen with 3
        // lives, gap = (176 - 4 - 156) / 3 = 5, so lives start at x 57, gold at 84 and time at
        // 133.
        int livesWidth = this.lives < 10 ? 22 : 32;
        int gap = (this.screenWidth - 4 - (50 + livesWidth + 42 + 42)) / 3;
        int livesX = 52 + gap;
        int goldX = livesX + livesWidth + gap;
        int timeX = 2 + goldX + 42 + gap;
        int y = this.screenHeight - 14;
        int ones = this.score % 10;
        int tens = this.score % 100 / 10;
        int hundreds = this.score % 1000 / 100;
        int thousands = this.score % 10000 / 1000;
        int tenThousands = this.score / 10000;
        this.drawNumber(g, 42, y, 10, ones);
        this.drawNumber(g, 32, y, 10, tens);
        this.drawNumber(g, 22, y, 10, hundreds);
        this.drawNumber(g, 12, y, 10, thousands);
        this.drawNumber(g, 2, y, 10, tenThousands);
        // At most one bonus life per frame: reaching 3000 adds a life and moves the next threshold
        // to 6000.
        if (this.score >= this.nextExtraLifeScore) {
            ++this.lives;
            this.nextExtraLifeScore += 3000;
        }

        int livesOnes = this.lives % 10;
        int livesTens = this.lives % 100 / 10;
        g.setClip(livesX, y, 12, 12);
        g.drawImage(this.hudIconsImage, livesX, y, 20);
        if (this.lives < 10) {
            this.drawNumber(g, livesX + 12, y, 10, livesOnes);
        } else {
            this.drawNumber(g, livesX + 12 + 10, y, 10, livesOnes);
            this.drawNumber(g, livesX + 12, y, 10, livesTens);
        }

        int goldOnes = this.goldRemaining % 10;
        int goldTens = this.goldRemaining % 100 / 10;
        int goldHundreds = this.goldRemaining % 1000 / 100;
        this.drawNumber(g, goldX + 12 + 10 + 10, y, 10, goldOnes);
        this.drawNumber(g, goldX + 12 + 10, y, 10, goldTens);
        this.drawNumber(g, goldX + 12, y, 10, goldHundreds);
        g.setClip(goldX, y, 12, 12);
        // The three HUD icons are 12 px columns of one strip: lives use column 0, time column 1
        // and gold column 2.
        g.drawImage(this.hudIconsImage, goldX - 24, y, 20);
        int timeOnes = this.timeLeft % 10;
        int timeTens = this.timeLeft % 100 / 10;
        int timeHundreds = this.timeLeft % 1000 / 100;
        // From 10 down the time uses the warning digit strip; the three digits follow the icon 9
        // and 10 px apart.
        if (this.timeLeft <= 10) {
            this.drawWarningNumber(g, timeX + 12 + 8 + 10 + 1, y, 10, timeOnes);
            this.drawWarningNumber(g, timeX + 12 + 8 + 1, y, 10, timeTens);
            this.drawWarningNumber(g, timeX + 12, y, 10, timeHundreds);
        } else {
            this.drawNumber(g, timeX + 12 + 8 + 10 + 1, y, 10, timeOnes);
            this.drawNumber(g, timeX + 12 + 8 + 1, y, 10, timeTens);
            this.drawNumber(g, timeX + 12, y, 10, timeHundreds);
        }

        g.setClip(timeX, y, 12, 12);
        g.drawImage(this.hudIconsImage, timeX - 12, y, 20);
        // Time-out is handled once; gameOver and deathPending keep it from firing again. On the
        // last life it ends the game through gameOver.
        if (this.timeLeft <= 0 && !this.gameOver && !this.deathPending) {
            if (this.lives == 1) {
                if (SnakoMania.soundEnabled) {
                    playSound(3, 1);
                }

                this.gameOver = true;
            } else {
                if (SnakoMania.soundEnabled) {
                    playSound(3, 1);
                }

                this.deathPending = true;
                this.timeOutDeath = true;
            }

            this.screenState = 8;
        }

        // loadLevel resets tickCounter to 0, so the first unit goes 25 frames into the level.
        ++this.tickCounter;
        if (this.tickCounter > 10000) {
            this.tickCounter = 0;
        }

        // Every 25 frames one time unit goes, and with 10 or fewer left each unit plays sound 7
        // when sound is on. A level with 70 units lasts 1750 frames, about 70 s.
        if (this.tickCounter % 25 == 0) {
            --this.timeLeft;
            if (this.timeLeft <= 10 && SnakoMania.soundEnabled) {
                playSound(7, 1);
            }
        }

    }

    /**
     * Draws one glyph from a horizontal digit strip: the clip is one glyph wide and the strip is
     * shifted left by digit * width. Digit 7 at x 100 with width 10 draws the strip at x 30, so
     * its pixels 70 to 79 fill the clip.
     */
    private void drawNumber(Graphics g, int x, int y, int digitWidth, int digit) {
        g.setClip(x, y, digitWidth, 12);
        g.drawImage(this.digitsImage, x - digitWidth * digit, y, 20);
    }

    /**
     * Same as drawNumber, but from the warning digit strip.
     */
    private void drawWarningNumber(Graphics g, int x, int y, int digitWidth, int digit) {
        g.setClip(x, y, digitWidth, 12);
        g.drawImage(this.warningDigitsImage, x - digitWidth * digit, y, 20);
    }

    /**
     * Same idea for the 12 px letter strip, indexed 0 to 25 as in nameChars.
     */
    private void drawLetter(Graphics g, int x, int y, int letterIndex) {
        g.setClip(x, y, 12, 12);
        g.drawImage(this.lettersImage, x - 12 * letterIndex, y, 20);
    }

    // Static tiles are cached in the map buffer; collectible tiles are drawn every frame.
    private void drawMap(Graphics g, int viewCol, int viewRow) {
        this.viewOffset = viewRow * this.mapWidth;
        int col;
        int row;
        int cell;
        // When mapDirty, the whole buffer is cleared to the background colour drawGame uses and
        // every tile that is neither floor nor collectible is painted once; floor cells 0 and 41
        // show that background.
        if (this.mapDirty) {
            if (this.zone == 5) {
                mapBufferGraphics.setColor(153, 153, 153);
            } else {
                mapBufferGraphics.setColor(0);
            }
            mapBufferGraphics.fillRect(0, 0, this.mapWidth * 12, this.mapHeight * 12);
            this.mapDirty = false;

            for (col = 0; col < this.mapWidth; ++col) {
                for (row = 0; row < this.mapHeight; ++row) {
                    if ((cell = row * this.mapWidth + col) >= 0 && cell < this.mapWidth * this.mapHeight) {
                        this.tileValue = this.mapData[cell];
                        if (this.tileValue != 1 && this.tileValue != 38 && this.tileValue != 2 && this.tileValue != 39 && this.tileValue != 4 && this.tileValue != 44 && this.tileValue != 3 && this.tileValue != 43 && this.tileValue != 0 && this.tileValue != 41) {
                            mapBufferGraphics.drawImage(this.tileImages[this.tileValue], col * 12, row * 12, 20);
                        }
                    }
                }
            }
        }

        // The cached map is drawn with the same origin as the sprites; anchor 0 is treated as
        // top-left.
        g.drawImage(mapBuffer, this.offsetX + this.panX + this.subX + this.pixelX - viewCol * 12, this.offsetY + this.panY + this.subY + this.pixelY - viewRow * 12, 0);

        // Collectibles are drawn each frame from mapData over a window one cell larger than the
        // view on every side, so cells partly scrolled in still show, and an eaten pickup
        // disappears as soon as its code changes without rebuilding the buffer.
        for (col = -1; col < this.visibleCols + 1; ++col) {
            for (row = -1; row < this.visibleRows + 1; ++row) {
                if ((cell = row * this.mapWidth + this.viewOffset + col + viewCol) >= 0 && cell < this.mapWidth * this.mapHeight) {
                    this.tileValue = this.mapData[cell];
                    if (this.tileValue == 1 || this.tileValue == 38 || this.tileValue == 2 || this.tileValue == 39 || this.tileValue == 4 || this.tileValue == 44 || this.tileValue == 3 || this.tileValue == 43) {
                        g.drawImage(this.tileImages[this.tileValue], this.offsetX + this.panX + this.subX + this.pixelX + col * 12, this.offsetY + this.panY + this.subY + this.pixelY + row * 12, 20);
                    }
                }
            }
        }

    }

    private void startLevel() {
        this.wasPaused = false;
        this.splashTimer = 0;
        this.splashFrames = 0;
        // Play leaves a 12 px border, so two columns and three rows come off the cell count. On
        // 176 by 208 px, 12 columns and 14 rows are visible, remainderX is 8 and remainderY is 4 -
        // 4 = 0.
        this.visibleCols = this.canvasWidth / 12 - 2;
        this.visibleRows = this.canvasHeight / 12 - 3;
        this.remainderX = this.canvasWidth % 12;
        this.remainderY = this.canvasHeight % 12 - 4;
        this.subX = 0;
        this.subY = 0;
        // loadLevel must run before updateView, which needs the new map size and head position;
        // the origin values reset in between are also read by updateView.
        this.loadLevel();
        this.offsetX = 12;
        this.offsetY = 12;
        this.panX = 0;
        this.panY = 0;
        this.pixelX = 0;
        this.pixelY = 0;
        this.animTick = 0;
        this.speed = 3;
        this.needsTailGrow = false;
        this.deathPending = false;
        this.highlightRow = -1;
        this.wallCrash = false;
        this.selfCrash = false;
        this.levelCleared = false;
        this.zoneComplete = false;
        this.timeOutDeath = false;
        this.moveSoundPlayed = false;
        this.pauseMenuOpen = false;
        this.levelStartCounter = 0;
        this.fireHeld = false;
        this.nameLength = 0;

        // Name slots are emptied at the start of every level, so the name screen after a game
        // starts blank.
        for (int i = 0; i < 7; ++i) {
            this.nameChars[i] = 100;
        }

        this.updateView();
    }

    /**
     * Places the view for a new level: the head's column is centred where possible and clamped at
     * either map edge. With mapWidth 30, 12 visible columns and headX 144, column 12, viewCol
     * becomes 6.
     */
    private void updateView() {
        if (this.headX / 12 + this.visibleCols / 2 >= this.mapWidth) {
            this.viewCol = this.mapWidth - this.visibleCols;
            this.subX = this.remainderX;
        } else if (this.headX / 12 < this.visibleCols / 2) {
            this.viewCol = 0;
        } else {
            this.viewCol = this.headX / 12 - this.visibleCols / 2;
            if (this.headX / 12 + this.visibleCols / 2 != this.mapWidth - 1) {
                this.subX = this.remainderX;
            }
        }

        // A map no wider than the view is centred with panX instead, replacing the column chosen
        // above.
        if (this.mapWidth <= this.visibleCols) {
            this.viewCol = 0;
            this.panX = (this.canvasWidth - this.offsetX * 2 - this.mapWidth * 12) / 2;
            this.subX = 0;
        }

        // Rows follow the same rules; centring a short map also subtracts the top margin and the
        // HUD height.
        if (this.headY / 12 + this.visibleRows / 2 >= this.mapHeight) {
            this.viewRow = this.mapHeight - this.visibleRows;
            this.subY = this.remainderY;
        } else if (this.headY / 12 < this.visibleRows / 2) {
            this.viewRow = 0;
        } else {
            this.viewRow = this.headY / 12 - this.visibleRows / 2;
            if (this.headY / 12 + this.visibleRows / 2 != this.mapHeight - 1) {
                this.subY = this.remainderY;
            }
        }

        if (this.mapHeight <= this.visibleRows) {
            this.viewRow = 0;
            this.panY = (this.canvasHeight - (this.offsetY + this.hudTopImage.getHeight()) - this.mapHeight * 12) / 2;
            this.subY = 0;
        }

    }

    /**
     * Counts a flashing segment's image index down by one per drawn frame; a new segment shows
     * images 3, 2 and 1 once each, then stays on image 0 with its flag cleared.
     */
    private void fadeSegment(int segment) {
        if (this.segmentFrames[segment] > 0) {
            this.segmentFrames[segment]--;
        }

        if (this.segmentFrames[segment] <= 0) {
            this.segmentFrames[segment] = 0;
            this.segmentFlash[segment] = false;
        }

    }

    /**
     * Advances the snake one step: growth at a cell boundary, then turns, then a blocked check
     * that can end the step early, then the body moves and the view scrolls.
     */
    private void moveSnake() {
        // Holding fire while pressing the current direction doubles the speed.
        if (this.fireHeld && (this.turnDown && this.movingDown && (this.headY % 6 == 0 || this.speed == 6)
                || this.turnUp && this.movingUp && (this.headY % 6 == 0 || this.speed == 6)
                || this.turnRight && this.movingRight && (this.headX % 6 == 0 || this.speed == 6)
                || this.turnLeft && this.movingLeft && (this.headX % 6 == 0 || this.speed == 6))) {
            // The % 6 test keeps a boosted head on a 6 px lattice: from a 3 px offset, 6 px steps
            // would go 3, 9, 15 and never land on a multiple of 12, so turns and pickups would
            // never be decided.
            this.speed = 6;
        } else {
            this.speed = 3;
        }

        // Growth waits for a cell boundary so the new tail lands exactly one cell behind the old
        // one.
        if (this.headX % 12 == 0 && this.headY % 12 == 0 && this.needsTailGrow) {
            this.growSnake();
        }

        this.handleTurns();
        if (this.movingRight) {
            // A blocked step returns before the body moves and before scrolling, so the whole
            // snake stands still that frame.
            if (this.isBlocked(this.speed, 0)) {
                return;
            }

            this.moveDirs[0] = 1;
            this.moveSoundPlayed = false;
            this.headX += this.speed;
        }

        if (this.movingLeft) {
            if (this.isBlocked(-this.speed, 0)) {
                return;
            }

            this.moveDirs[0] = 2;
            this.moveSoundPlayed = false;
            this.headX -= this.speed;
        }

        if (this.movingUp) {
            if (this.isBlocked(0, -this.speed)) {
                return;
            }

            this.moveDirs[0] = 3;
            this.moveSoundPlayed = false;
            this.headY -= this.speed;
        }

        if (this.movingDown) {
            if (this.isBlocked(0, this.speed)) {
                return;
            }

            this.moveDirs[0] = 4;
            this.moveSoundPlayed = false;
            this.headY += this.speed;
        }

        // Every segment moves by the same speed in its own direction. Segments start 12 px apart
        // and change direction only when the head is on a cell boundary, so they stay one cell
        // apart.
        for (int segment = 1; segment < this.snakeLength; ++segment) {
            if (this.segmentDirs[segment] == 1) {
                if (this.headX % 12 == 0 && this.headY % 12 == 0) {
                    this.moveDirs[segment] = 1;
                }

                this.segmentX[segment] += this.speed;
            } else if (this.segmentDirs[segment] == 2) {
                if (this.headX % 12 == 0 && this.headY % 12 == 0) {
                    this.moveDirs[segment] = 2;
                }

                this.segmentX[segment] -= this.speed;
            } else if (this.segmentDirs[segment] == 3) {
                if (this.headX % 12 == 0 && this.headY % 12 == 0) {
                    this.moveDirs[segment] = 3;
                }

                this.segmentY[segment] -= this.speed;
            } else if (this.segmentDirs[segment] == 4) {
                if (this.headX % 12 == 0 && this.headY % 12 == 0) {
                    this.moveDirs[segment] = 4;
                }

                this.segmentY[segment] += this.speed;
            }
        }

        this.scrollView();
    }

    /**
     * On a head cell boundary each segment takes the direction its predecessor recorded in
     * moveDirs; segment 1 takes the head's previous heading, since moveDirs[0] is set only after
     * the turns are applied. Each segment thus turns one cell after the one ahead of it.
     */
    private void updateSegmentDirs() {
        for (int segment = 1; segment < this.snakeLength; ++segment) {
            if (this.moveDirs[segment - 1] == 1 && this.headX % 12 == 0 && this.headY % 12 == 0) {
                this.segmentDirs[segment] = 1;
            } else if (this.moveDirs[segment - 1] == 2 && this.headX % 12 == 0 && this.headY % 12 == 0) {
                this.segmentDirs[segment] = 2;
            } else if (this.moveDirs[segment - 1] == 3 && this.headY % 12 == 0 && this.headX % 12 == 0) {
                this.segmentDirs[segment] = 3;
            } else if (this.moveDirs[segment - 1] == 4 && this.headY % 12 == 0 && this.headX % 12 == 0) {
                this.segmentDirs[segment] = 4;
            }
        }

    }

    /**
     * Adds one segment a cell behind the current tail, opposite the tail's recorded direction and
     * heading the same way, starting on image 3 to fade in. A tail at (60, 36) moving right gets a
     * new segment at (48, 36).
     */
    private void growSnake() {
        this.needsTailGrow = false;
        ++this.snakeLength;
        if (this.moveDirs[this.snakeLength - 2] == 1) {
            this.segmentX[this.snakeLength - 1] = this.segmentX[this.snakeLength - 2] - 12;
            this.segmentY[this.snakeLength - 1] = this.segmentY[this.snakeLength - 2];
            this.moveDirs[this.snakeLength - 1] = 1;
            this.segmentDirs[this.snakeLength - 1] = 1;
            this.segmentFrames[this.snakeLength - 1] = 3;
            this.segmentFlash[this.snakeLength - 1] = true;
        }

        if (this.moveDirs[this.snakeLength - 2] == 2) {
            this.segmentX[this.snakeLength - 1] = this.segmentX[this.snakeLength - 2] + 12;
            this.segmentY[this.snakeLength - 1] = this.segmentY[this.snakeLength - 2];
            this.moveDirs[this.snakeLength - 1] = 2;
            this.segmentDirs[this.snakeLength - 1] = 2;
            this.segmentFrames[this.snakeLength - 1] = 3;
            this.segmentFlash[this.snakeLength - 1] = true;
        }

        if (this.moveDirs[this.snakeLength - 2] == 3) {
            this.segmentX[this.snakeLength - 1] = this.segmentX[this.snakeLength - 2];
            this.segmentY[this.snakeLength - 1] = this.segmentY[this.snakeLength - 2] + 12;
            this.moveDirs[this.snakeLength - 1] = 3;
            this.segmentDirs[this.snakeLength - 1] = 3;
            this.segmentFrames[this.snakeLength - 1] = 3;
            this.segmentFlash[this.snakeLength - 1] = true;
        }

        if (this.moveDirs[this.snakeLength - 2] == 4) {
            this.segmentX[this.snakeLength - 1] = this.segmentX[this.snakeLength - 2];
            this.segmentY[this.snakeLength - 1] = this.segmentY[this.snakeLength - 2] - 12;
            this.moveDirs[this.snakeLength - 1] = 4;
            this.segmentDirs[this.snakeLength - 1] = 4;
            this.segmentFrames[this.snakeLength - 1] = 3;
            this.segmentFlash[this.snakeLength - 1] = true;
        }

    }

    // Returns true when the head cannot move by the given step.
    private boolean isBlocked(int dx, int dy) {
        boolean blocked;
        int nextX;
        int nextY;
        // Both branches look exactly 12 px ahead, since dx is the speed: 6 * 2 and 3 * 4 are both
        // 12, one cell beyond the head.
        if (this.speed == 6) {
            nextX = this.headX + dx * 2;
            nextY = this.headY + dy * 2;
        } else {
            nextX = this.headX + dx * 4;
            nextY = this.headY + dy * 4;
        }

        // checkCellEvents runs first, so a pickup ahead has already become floor 0 or 41 when the
        // walk test reads that cell.
        this.checkCellEvents(nextX, nextY);
        // Off a boundary, the lookahead for left or up falls one cell beyond the cell being
        // entered, so the + 1 tests the cell the head is moving into. At headX 33 moving left at
        // speed 3 the lookahead is 21, column 1, and column 2 is tested.
        if (!this.movingRight && !this.movingDown) {
            if (this.movingLeft) {
                if (nextX % 12 == 0) {
                    blocked = !this.isWalkable(nextX, nextY, 0, 0);
                } else {
                    blocked = !this.isWalkable(nextX, nextY, 1, 0);
                }
            } else if (this.movingUp) {
                if (nextY % 12 == 0) {
                    blocked = !this.isWalkable(nextX, nextY, 0, 0);
                } else {
                    blocked = !this.isWalkable(nextX, nextY, 0, 1);
                }
            } else {
                // With no heading set, the head counts as blocked.
                blocked = true;
            }
        } else {
            blocked = !this.isWalkable(nextX, nextY, 0, 0);
        }

        return blocked;
    }

    /**
     * Applies requested turns, then lets the snake follow corners by itself, plays the junction
     * sound and detects dead ends; each check looks one cell ahead through isPassable.
     */
    private void handleTurns() {
        this.updateSegmentDirs();
        // A horizontal turn needs the head on a row boundary and a vertical turn on a column
        // boundary, so the head turns exactly onto a cell line. Requests are tested in the order
        // right, left, up, down.
        if (this.turnRight && this.isPassable(this.speed, 0) && this.headY % 12 == 0) {
            this.movingRight = true;
            this.movingLeft = false;
            this.movingUp = false;
            this.movingDown = false;
        }

        if (this.turnLeft && this.isPassable(-this.speed, 0) && this.headY % 12 == 0) {
            this.movingLeft = true;
            this.movingRight = false;
            this.movingUp = false;
            this.movingDown = false;
        }

        if (this.turnUp && this.isPassable(0, -this.speed) && this.headX % 12 == 0) {
            this.movingUp = true;
            this.movingLeft = false;
            this.movingRight = false;
            this.movingDown = false;
        }

        if (this.turnDown && this.isPassable(0, this.speed) && this.headX % 12 == 0) {
            this.movingDown = true;
            this.movingLeft = false;
            this.movingRight = false;
            this.movingUp = false;
        }

        // Automatic cornering: when the cell ahead is closed and exactly one side is open, the
        // snake turns that way by itself and clears the requests for the other three headings.
        // Moving up into a wall with only the left open turns left.
        if (this.movingUp && !this.isPassable(0, -this.speed) && this.isPassable(-this.speed, 0) && !this.isPassable(this.speed, 0) && this.headY % 12 == 0) {
            this.scrollView();
            this.movingLeft = true;
            this.movingRight = false;
            this.movingUp = false;
            this.movingDown = false;
            this.turnDown = false;
            this.turnRight = false;
            this.turnUp = false;
        }

        if (this.movingUp && !this.isPassable(0, -this.speed) && this.isPassable(this.speed, 0) && !this.isPassable(-this.speed, 0) && this.headY % 12 == 0) {
            this.scrollView();
            this.movingRight = true;
            this.movingLeft = false;
            this.movingUp = false;
            this.movingDown = false;
            this.turnDown = false;
            this.turnLeft = false;
            this.turnUp = false;
        }

        if (this.movingDown && !this.isPassable(0, this.speed) && this.isPassable(-this.speed, 0) && !this.isPassable(this.speed, 0) && this.headY % 12 == 0) {
            this.scrollView();
            this.movingLeft = true;
            this.movingRight = false;
            this.movingUp = false;
            this.movingDown = false;
            this.turnDown = false;
            this.turnRight = false;
            this.turnUp = false;
        }

        if (this.movingDown && !this.isPassable(0, this.speed) && this.isPassable(this.speed, 0) && !this.isPassable(-this.speed, 0) && this.headY % 12 == 0) {
            this.scrollView();
            this.movingRight = true;
            this.movingLeft = false;
            this.movingUp = false;
            this.movingDown = false;
            this.turnDown = false;
            this.turnLeft = false;
            this.turnUp = false;
        }

        if (this.movingRight && !this.isPassable(this.speed, 0) && this.isPassable(0, -this.speed) && !this.isPassable(0, this.speed) && this.headX % 12 == 0) {
            this.scrollView();
            this.movingUp = true;
            this.movingLeft = false;
            this.movingRight = false;
            this.movingDown = false;
            this.turnDown = false;
            this.turnLeft = false;
            this.turnRight = false;
        }

        if (this.movingRight && !this.isPassable(this.speed, 0) && !this.isPassable(0, -this.speed) && this.isPassable(0, this.speed) && this.headX % 12 == 0) {
            this.scrollView();
            this.movingDown = true;
            this.movingLeft = false;
            this.movingRight = false;
            this.movingUp = false;
            this.turnUp = false;
            this.turnLeft = false;
            this.turnRight = false;
        }

        if (this.movingLeft && !this.isPassable(-this.speed, 0) && this.isPassable(0, -this.speed) && !this.isPassable(0, this.speed) && this.headX % 12 == 0) {
            this.scrollView();
            this.movingUp = true;
            this.movingLeft = false;
            this.movingRight = false;
            this.movingDown = false;
            this.turnDown = false;
            this.turnLeft = false;
            this.turnRight = false;
        }

        if (this.movingLeft && !this.isPassable(-this.speed, 0) && !this.isPassable(0, -this.speed) && this.isPassable(0, this.speed) && this.headX % 12 == 0) {
            this.scrollView();
            this.movingDown = true;
            this.movingLeft = false;
            this.movingRight = false;
            this.movingUp = false;
            this.turnUp = false;
            this.turnLeft = false;
            this.turnRight = false;
        }

        // At a junction where the way ahead is closed and both sides are open, sound 4 plays once.
        // The snake waits there because isBlocked stops it, and only the next successful step
        // resets moveSoundPlayed.
        if (!this.moveSoundPlayed && (this.movingRight && !this.isPassable(this.speed, 0) && this.isPassable(0, -this.speed) && this.isPassable(0, this.speed) && this.headX % 12 == 0 || this.movingLeft && !this.isPassable(-this.speed, 0) && this.isPassable(0, -this.speed) && this.isPassable(0, this.speed) && this.headX % 12 == 0 || this.movingDown && !this.isPassable(0, this.speed) && this.isPassable(this.speed, 0) && this.isPassable(-this.speed, 0) && this.headY % 12 == 0 || this.movingUp && !this.isPassable(0, -this.speed) && this.isPassable(-this.speed, 0) && this.isPassable(this.speed, 0) && this.headY % 12 == 0)) {
            this.moveSoundPlayed = true;
            if (SnakoMania.soundEnabled) {
                playSound(4, 1);
            }
        }

        // A dead end, with all three ways closed, is a wall crash, except on the loader screen.
        if (this.screenState != 0 && (this.movingRight && !this.isPassable(this.speed, 0) && !this.isPassable(0, -this.speed) && !this.isPassable(0, this.speed) && this.headX % 12 == 0 || this.movingLeft && !this.isPassable(-this.speed, 0) && !this.isPassable(0, -this.speed) && !this.isPassable(0, this.speed) && this.headX % 12 == 0 || this.movingDown && !this.isPassable(0, this.speed) && !this.isPassable(this.speed, 0) && !this.isPassable(-this.speed, 0) && this.headY % 12 == 0 || this.movingUp && !this.isPassable(0, -this.speed) && !this.isPassable(-this.speed, 0) && !this.isPassable(this.speed, 0) && this.headY % 12 == 0)) {
            this.deathPending = true;
            this.wallCrash = true;
            // On the last life the crash becomes gameOver instead of deathPending. State 8 then
            // ranks the score instead of taking a life.
            if (this.deathPending && this.lives == 1) {
                this.deathPending = false;
                this.wallCrash = false;
                this.gameOver = true;
            }

            if (SnakoMania.soundEnabled) {
                playSound(3, 1);
            }

            if (this.screenState != 0) {
                this.screenState = 8;
            }
        }

    }

    /**
     * Open if the cell one step ahead, 12 px as in isBlocked, holds floor or any pickup code;
     * cells off the grid count as closed. Unlike isBlocked it changes nothing.
     */
    private boolean isPassable(int dx, int dy) {
        int nextX;
        int nextY;
        if (this.speed == 6) {
            nextX = this.headX + dx * 2;
            nextY = this.headY + dy * 2;
        } else {
            nextX = this.headX + dx * 4;
            nextY = this.headY + dy * 4;
        }

        int cell = nextX / 12 + this.mapWidth * (nextY / 12);
        if (cell >= 0 && cell < this.mapWidth * this.mapHeight && (this.mapData[cell] == 1 || this.mapData[cell] == 38 || this.mapData[cell] == 2 || this.mapData[cell] == 39 || this.mapData[cell] == 3 || this.mapData[cell] == 43 || this.mapData[cell] == 4 || this.mapData[cell] == 44 || this.isWalkable(nextX, nextY, 0, 0))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the head image for the heading; on every 25th frame, about once a second, it shows the
     * pair's second image for one frame. At animTick 50 moving right, frame 1 is shown.
     */
    private void updateHeadFrame() {
        ++this.animTick;

        if (this.movingRight) {
            this.headFrame = this.animTick % 25 == 0 ? 1 : 0;
        }

        if (this.movingLeft) {
            this.headFrame = this.animTick % 25 == 0 ? 3 : 2;
        }

        if (this.movingUp) {
            this.headFrame = this.animTick % 25 == 0 ? 5 : 4;
        }

        if (this.movingDown) {
            this.headFrame = this.animTick % 25 == 0 ? 7 : 6;
        }

    }

    /**
     * True for the floor codes 0 and 41 inside the grid, after adding the offsets to the cell
     * under the pixel position.
     */
    private boolean isWalkable(int x, int y, int colOffset, int rowOffset) {
        int cell = x / 12 + colOffset + this.mapWidth * (y / 12 + rowOffset);
        if (cell >= 0 && cell < this.mapWidth * this.mapHeight && (this.mapData[cell] == 0 || this.mapData[cell] == 41)) {
            return true;
        }

        return false;
    }

    /**
     * Scrolls the view with the head: pixelX and pixelY carry part-cell shifts until viewCol or
     * viewRow steps at a cell boundary. Moving right at speed 3 from a boundary, pixelX goes -3,
     * -6, -9, then at the next boundary viewCol grows by 1 and pixelX returns to 0.
     */
    private void scrollView() {
        // Left and up scroll only while the head is in the left or top half of the view and the
        // view is not at the map edge; right and down only while the view's far edge is still
        // inside the map.
        if (this.movingLeft && this.viewCol > 0 && this.headX / 12 - this.viewCol < this.visibleCols / 2) {
            if (this.headX % 12 == 0) {
                --this.viewCol;
                this.pixelX = 0;
            } else {
                this.pixelX = this.pixelX + this.speed;
            }

            // subX and subY move by 1 px per scrolling frame, toward 0 going left or up and toward
            // remainderX or remainderY going right or down.
            if (this.subX > 0) {
                --this.subX;
            }
        }

        if (this.movingRight && this.viewCol + this.visibleCols < this.mapWidth && this.headX / 12 + 1 > this.viewCol + this.visibleCols / 2) {
            this.pixelX -= this.speed;
            if (this.headX / 12 > this.viewCol + this.visibleCols / 2 && this.headX % 12 == 0) {
                ++this.viewCol;
                this.pixelX = 0;
            }

            if (this.subX < this.remainderX) {
                ++this.subX;
            }
        }

        if (this.movingUp && this.viewRow > 0 && this.headY / 12 - this.viewRow < this.visibleRows / 2) {
            if (this.headY % 12 == 0) {
                --this.viewRow;
                this.pixelY = 0;
            } else {
                this.pixelY = this.pixelY + this.speed;
            }

            if (this.subY > 0) {
                --this.subY;
            }
        }

        if (this.movingDown && this.viewRow + this.visibleRows < this.mapHeight && this.headY / 12 + 1 > this.viewRow + this.visibleRows / 2) {
            this.pixelY -= this.speed;
            if (this.headY / 12 > this.viewRow + this.visibleRows / 2 && this.headY % 12 == 0) {
                ++this.viewRow;
                this.pixelY = 0;
            }

            if (this.subY < this.remainderY) {
                ++this.subY;
            }
        }

    }

    /**
     * Applies what the cell at a lookahead point holds. Every effect needs the point on a cell
     * boundary, so pickups register when the head is exactly one cell away; eaten cells become 0,
     * or 41 for the 38, 39, 43 and 44 variants.
     */
    private void checkCellEvents(int x, int y) {
        int cell = x / 12 + this.mapWidth * (y / 12);
        // With no gold left, the next aligned step finishes the level for 200 points and opens
        // state 8, playing sound 5 unless a finish is already flagged; the loader screen never
        // finishes this way.
        if (x % 12 == 0 && y % 12 == 0 && this.goldRemaining <= 0 && this.screenState != 0) {
            if (!this.levelCleared && !this.zoneComplete && SnakoMania.soundEnabled) {
                playSound(5, 1);
            }

            // The last level of each zone completes the zone.
            if (this.zone == 1 && this.levelNumber == 5 || this.zone == 2 && this.levelNumber == 7 || this.zone == 3 && this.levelNumber == 5 || this.zone == 4 && this.levelNumber == 5
                    || this.zone == 5 && this.levelNumber == 5 || this.zone == 6 && this.levelNumber == 4 || this.zone == 7 && this.levelNumber == 6 || this.zone == 8 && this.levelNumber == 5) {
                // This table has to match the zone unlock table in keyPressed state 8. Zone
                // lengths are 5, 7, 5, 5, 5, 4, 6 and 5, which is 42 levels in all. Any other
                // level sets levelCleared, which state 8 treats as moving to the next level.
                this.zoneComplete = true;
            } else {
                this.levelCleared = true;
            }

            this.score += 200;
            this.screenState = 8;
        }

        // Gold grows the snake at the next boundary, counts down goldRemaining and scores 10. On
        // the loader each code 1 pickup also runs the next loading stage.
        if (x % 12 == 0 && y % 12 == 0 && cell >= 0 && cell < this.mapWidth * this.mapHeight) {
            if (this.mapData[cell] == 1) {
                this.mapData[cell] = 0;
                this.needsTailGrow = true;
                --this.goldRemaining;
                this.score += 10;
                if (this.screenState == 0) {
                    this.loadRemainingImages();
                }
            } else if (this.mapData[cell] == 38) {
                this.mapData[cell] = 41;
                this.needsTailGrow = true;
                --this.goldRemaining;
                this.score += 10;
            }
        }

        // Codes 2 and 39 score 10 and do nothing else.
        if (x % 12 == 0 && y % 12 == 0 && cell >= 0 && cell < this.mapWidth * this.mapHeight) {
            if (this.mapData[cell] == 2) {
                this.mapData[cell] = 0;
                this.score += 10;
            } else if (this.mapData[cell] == 39) {
                this.mapData[cell] = 41;
                this.score += 10;
            }
        }

        // Codes 3 and 43 add 15 time units and 50 points.
        if (x % 12 == 0 && y % 12 == 0 && cell >= 0 && cell < this.mapWidth * this.mapHeight) {
            if (this.mapData[cell] == 3) {
                this.timeLeft += 15;
                this.score += 50;
                this.mapData[cell] = 0;
                if (SnakoMania.soundEnabled) {
                    playSound(6, 1);
                }
            } else if (this.mapData[cell] == 43) {
                this.timeLeft += 15;
                this.score += 50;
                this.mapData[cell] = 41;
                if (SnakoMania.soundEnabled) {
                    playSound(6, 1);
                }
            }
        }

        // Codes 4 and 44 halve the length, rounding down but not below 4, and score 50: 11 becomes
        // 5, and 6 becomes 3, raised to 4. Dropped segments are no longer drawn or moved.
        if (x % 12 == 0 && y % 12 == 0 && cell >= 0 && cell < this.mapWidth * this.mapHeight) {
            if (this.mapData[cell] == 4) {
                this.snakeLength /= 2;
                if (this.snakeLength < 4) {
                    this.snakeLength = 4;
                }

                this.score += 50;
                if (SnakoMania.soundEnabled) {
                    playSound(2, 1);
                }

                this.mapData[cell] = 0;
            } else if (this.mapData[cell] == 44) {
                this.snakeLength /= 2;
                if (this.snakeLength < 4) {
                    this.snakeLength = 4;
                }

                this.score += 50;
                if (SnakoMania.soundEnabled) {
                    playSound(2, 1);
                }

                this.mapData[cell] = 41;
            }
        }

        // Self crash: with the head on a boundary and no finish flagged, a lookahead point equal
        // to any segment's position ends the life, or the game on the last life. The first hit
        // returns.
        if (this.headX % 12 == 0 && this.headY % 12 == 0 && !this.levelCleared && !this.zoneComplete) {
            for (int segment = 1; segment < this.snakeLength; ++segment) {
                if (x == this.segmentX[segment] && y == this.segmentY[segment]) {
                    this.deathPending = true;
                    this.selfCrash = true;
                    if (this.deathPending && this.lives == 1) {
                        this.deathPending = false;
                        this.selfCrash = false;
                        this.gameOver = true;
                    }

                    this.screenState = 8;
                    if (SnakoMania.soundEnabled) {
                        playSound(3, 1);
                    }
                    return;
                }
            }
        }

    }

    /**
     * Reads a map resource into mapData and counts its gold.
     */
    private void loadMap() throws IOException {
        DataInputStream stream = null;
        InputStream resource;
        // The loader screen reads its own map; otherwise the file is picked by zone and level.
        if (this.screenState == 0) {
            resource = this.getClass().getResourceAsStream("/loader_bar.map");
            stream = new DataInputStream(resource);
        } else if (this.zone == 1) {
            switch (this.levelNumber) {
                case 1:
                    resource = this.getClass().getResourceAsStream("/map_z1_1.map");
                    stream = new DataInputStream(resource);
                    break;
                case 2:
                    resource = this.getClass().getResourceAsStream("/map_z1_2.map");
                    stream = new DataInputStream(resource);
            }
        }

        // Header: a width byte and three skipped bytes, then a height byte and three more; the
        // cells follow as width * height bytes in row-major order. A 30 by 20 map has 600 cells,
        // and column 5 of row 2 is index 65.
        this.mapWidth = stream.readByte();
        stream.skipBytes(3);
        this.mapHeight = stream.readByte();
        stream.skipBytes(3);
        this.mapCellCount = this.mapWidth * this.mapHeight;
        this.mapData = new int[this.mapCellCount];
        byte[] cells = new byte[this.mapCellCount];
        int total = 0;

        // read may return fewer bytes than asked, so it loops until the array is full or the
        // stream ends.
        int read;
        do {
            read = stream.read(cells, total, this.mapCellCount - total);
            total += read;
        } while (read != -1 && total < this.mapCellCount);

        // Only codes 1 and 38 count, so other pickups need not be collected to finish.
        this.goldRemaining = 0;

        for (int i = 0; i < this.mapCellCount; ++i) {
            this.mapData[i] = cells[i];
            if (this.mapData[i] == 1 || this.mapData[i] == 38) {
                ++this.goldRemaining;
            }
        }

        stream.close();
    }

    /**
     * Resets the timer, loads the map and builds its buffer, then sets the level's time, snake and
     * heading.
     */
    private void loadLevel() {
        this.tickCounter = 0;
        // 150 time units unless the level sets its own below.
        this.timeLeft = 150;

        try {
            this.loadMap();
        } catch (IOException e) {
        }

        mapBuffer = Image.createImage(this.mapWidth * 12, this.mapHeight * 12);
        mapBufferGraphics = mapBuffer.getGraphics();
        this.mapDirty = true;
        if (this.zone == 1) {
            if (this.levelNumber == 1) {
                this.timeLeft = 70;
                this.headFrame = 0;
                this.snakeLength = 4;
                this.turnRight = true;
                this.turnLeft = false;
                this.turnUp = false;
                this.turnDown = false;
                this.movingRight = true;
                this.movingLeft = false;
                this.movingUp = false;
                this.movingDown = false;
                this.moveDirs[0] = 1;
                // Level 1 starts the head at column 12, row 13 heading right, with three segments
                // in the cells to its left.
                this.headX = 144;
                this.headY = 156;
                this.segmentX[1] = this.headX - 12;
                this.segmentY[1] = this.headY;
                this.moveDirs[1] = 1;
                this.segmentDirs[1] = 1;
                this.segmentFrames[1] = 0;
                this.segmentFlash[1] = false;
                this.segmentX[2] = this.segmentX[1] - 12;
                this.segmentY[2] = this.headY;
                this.moveDirs[2] = 1;
                this.segmentDirs[2] = 1;
                this.segmentFrames[2] = 0;
                this.segmentFlash[2] = false;
                this.segmentX[3] = this.segmentX[2] - 12;
                this.segmentY[3] = this.headY;
                this.moveDirs[3] = 1;
                this.segmentDirs[3] = 1;
                this.segmentFrames[3] = 0;
                this.segmentFlash[3] = false;
            }

            if (this.levelNumber == 2) {
                this.timeLeft = 72;
                this.headFrame = 0;
                this.snakeLength = 4;
                this.turnRight = true;
                this.turnLeft = false;
                this.turnUp = false;
                this.turnDown = false;
                this.movingRight = true;
                this.movingLeft = false;
                this.movingUp = false;
                this.movingDown = false;
                this.moveDirs[0] = 1;
                this.headX = 156;
                this.headY = 168;
                this.segmentX[1] = this.headX - 12;
                this.segmentY[1] = this.headY;
                this.moveDirs[1] = 1;
                this.segmentDirs[1] = 1;
                this.segmentFrames[1] = 0;
                this.segmentFlash[1] = false;
                this.segmentX[2] = this.segmentX[1] - 12;
                this.segmentY[2] = this.segmentY[1];
                this.moveDirs[2] = 1;
                this.segmentDirs[2] = 1;
                this.segmentFrames[2] = 0;
                this.segmentFlash[2] = false;
                this.segmentX[3] = this.segmentX[2] - 12;
                this.segmentY[3] = this.segmentY[2];
                this.moveDirs[3] = 1;
                this.segmentDirs[3] = 1;
                this.segmentFrames[3] = 0;
                this.segmentFlash[3] = false;
            }
        }

    }

    // Reads a length-prefixed PNG stored at the given offset of a packed resource file.
    private Image loadImageFromResource(String filename, int offset) {
        byte[] data = null;

        try {
            // Each call opens a new stream and skips to the offset, so images can be read in any
            // order.
            InputStream input = this.getClass().getResourceAsStream(filename);
            input.skip(offset);
            // The length is four bytes, most significant first: 00 00 01 2C gives 300.
            int length = (input.read() & 255) << 24 | (input.read() & 255) << 16 | (input.read() & 255) << 8 | input.read() & 255;
            data = new byte[length];
            int total = 0;

            int read;
            do {
                read = input.read(data, total, data.length - total);
                total += read;
            } while (read != -1 && total < data.length);

            input.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
            return null;
        }

        // Decoding happens outside the try, so a bad image throws to the caller, while a read
        // failure returns null.
        return Image.createImage(data, 0, data.length);
    }

    /**
     * Plays one of the eight sounds with the given loop count, 1 at every call here. When sound is
     * enabled every player is stopped first; the chosen player is then readied as the platform
     * type needs: type 2 realizes it, type 0 prefetches it and type 1 rewinds it. Any failure,
     * such as a null slot, is caught, and that sound stays silent.
     */
    private static void playSound(int index, int loopCount) {
        try {
            for (int i = 0; i < 8; ++i) {
                if (soundPlayers[i] != null && SnakoMania.soundEnabled) {
                    soundPlayers[i].stop();
                }
            }

            if (platformType == 2) {
                soundPlayers[index].realize();
            }

            if (platformType != 1 && platformType != 2) {
                soundPlayers[index].prefetch();
            }

            if (platformType == 1) {
                soundPlayers[index].setMediaTime(0L);
            }

            soundPlayers[index].setLoopCount(loopCount);
            soundPlayers[index].start();
        } catch (Exception e) {
        }
    }

}
