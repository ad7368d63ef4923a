package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends encode implements PlayerListener {

    public QXZBMIDlet midlet;
    public boolean visible;
    public static boolean suspended = false;
    public boolean finished;
    public static boolean loading = false;
    public Player player;
    public InputStream inputStream;
    public byte subState;
    public byte[] buffer;
    public byte selection;
    public byte selectionCount;
    public byte scrollTop;
    public byte pageCount;
    public static int screenWidth;
    public static int screenHeight;
    public int clipLeft;
    public int clipTop;
    public int clipRight;
    public int clipBottom;
    public String[] textLines;
    public String title;
    public int lineCount;
    public int textTableId;
    public int selectedIndex;
    public String message;
    public String subMessage;
    public String okLabel;
    public String backLabel;
    public String exitLabel;
    public int scrollOffset;
    public byte[] keyData;
    public int mapIndex;
    public int[] counters;
    public int currentScene;
    public static Image[] images;
    public boolean busy;
    public boolean inputLocked;
    public int textWidth;
    public int charIndex;
    public boolean autoPlay;
    public static int bestScore;
    public static int bestTime;
    public static int bestLevel;
    public static int bestCoins;
    public boolean practiceMode;
    public Random random;
    public byte[] palette;
    public byte[] unlockFlags;
    public int fadeSteps;
    public int characterState;
    public boolean canSlide;
    public int elapsedTicks;
    public int timeLimit;
    public int missCount;
    public int difficultyCount;
    public int comboCount;
    public int clickPower;
    public int clickDecrement;
    public int clickFrequent;
    public int difficultyMultiplier;
    public int hintTimer;
    public int maxActive;
    public int cellCount;
    public short selectionX;
    public short selectionY;
    public short selectionId;
    public int gameMode;
    public boolean levelCleared;
    public boolean battleActive;
    public boolean storyMode;
    public byte storyIndex;
    public boolean ended;
    public int bonusRound;
    public int difficulty;
    public int backgroundId;
    public int tileSetId;
    public short[] tileFlags;
    public short[] tileAttrs;
    public byte[] levelData;
    public int stageIndex;
    public int[] dealerCards;
    public int bonusPool;
    public int[][] stats;
    public short[][] cells;
    public AnimatedSprite[][] sprites;
    public short[][] markers;
    public int[][] tileData;
    public int cursorX;
    public int cursorY;
    public boolean hintShown;
    public int moveCount;
    public int targetIndex;
    public int scrollPos;
    public int selectedSlot;
    public int scrollSpeed;
    public byte[] effectData;
    public byte discardCount;
    public boolean alertActive;
    public boolean hintActive;
    public int dropOffset;
    public short[] sceneData;
    public boolean needsRedraw;
    public int nextAction;
    public int bonusIndex;
    public int sceneOffset;
    public int labelIndex;
    public static byte chapter;
    public static byte stage;
    public static byte subStage;

    private boolean updateState(int nextState) {
        clipLeft = 0;
        clipTop = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
        scrollOffset = 0;
        random.nextInt();
        loadSceneData();
        charIndex = 0;
        playTrack(0);
        if (nextState != 0) return true;

        if (bonusIndex > 0) sceneData[sceneOffset] = (byte) bonusIndex;
        switch (nextAction) {
            case 0: case 1:
                if (loading) { finished = true; } else { finished = false; } break;
            case 2:     inputLocked = false; busy = false; return false;
            case 3:     inputLocked = false; busy = false; needsRedraw = false; subStage = 0; stage = 0; chapter = 0; discardCount = 0; dropOffset = random.nextInt() % 50; return false;
            case 4:     needsRedraw = false; return false;
            case 5:     needsRedraw = false; inputLocked = true; busy = true; return false;
            case 9: {
                // Store the three option values into their scene entries
                int randPlus = 0; if (!autoPlay) randPlus = 1;
                sceneOffset = 0; for (int k = 0; k < 9; k++) sceneOffset = nextObjectOffset(sceneOffset);
                sceneOffset += sceneData[sceneOffset + 6] * 4 + 7;  sceneData[sceneOffset + 11] = (byte) randPlus;
                randPlus = 0; if (!finished) randPlus = 1;
                sceneOffset = 0; for (int k = 0; k < 9; k++) sceneOffset = nextObjectOffset(sceneOffset);
                sceneOffset += sceneData[sceneOffset + 6] * 3 + 7;  sceneData[sceneOffset + 11] = (byte) randPlus;
                sceneOffset = 0; for (int k = 0; k < 9; k++) sceneOffset = nextObjectOffset(sceneOffset);
                sceneOffset += sceneData[sceneOffset + 6] * 5 + 7;  sceneData[sceneOffset + 11] = (byte) difficulty;
                busy = true; inputLocked = false; return false;
            }
            case 11:    needsRedraw = true; inputLocked = true; busy = true; return false;
            case 12:    busy = false; inputLocked = false; return false;
            case 13:    busy = true; inputLocked = true; return false;
            case 14:    break;
            default:    return false;
        }

        inputLocked = false;
        busy = false;
        return false;
    }

    private void saveRecord(int slot) {
        this.keyData  = loadRecord("rms" + String.valueOf(slot), mapIndex);
        // record header: "game" followed by the slot number
        keyData[ 0] = (byte) 'g';
        keyData[ 1] = (byte) 'a';
        keyData[ 2] = (byte) 'm';
        keyData[ 3] = (byte) 'e';
        keyData[ 4] = (byte)  slot;
        keyData[ 5] = (byte) gameMode;
        keyData[ 6] =        chapter;
        keyData[ 7] =        stage;
        keyData[ 8] =        subStage;
        keyData[ 9] = (byte) difficulty;
        keyData[10] = (byte) cursorX;
        keyData[11] = (byte) cursorY;
        keyData[12] = (byte) (stageIndex >> 24);
        keyData[13] = (byte) (stageIndex >> 16);
        keyData[14] = (byte) (stageIndex >>  8);
        keyData[15] = (byte) (stageIndex      );
        keyData[16] =        discardCount;
        keyData[17] = (byte) (bestLevel >> 24);
        keyData[18] = (byte) (bestLevel >> 16);
        keyData[19] = (byte) (bestLevel >>  8);
        keyData[20] = (byte) (bestLevel      );
        keyData[21] = (byte) (bestCoins >> 24);
        keyData[22] = (byte) (bestCoins >> 16);
        keyData[23] = (byte) (bestCoins >>  8);
        keyData[24] = (byte) (bestCoins      );
        System.arraycopy(unlockFlags, 0, keyData, 25, 51);
        int j = 76;
        writeShorts(keyData, j, tileFlags, tileFlags.length); j += tileFlags.length * 2;
        for (int k = 0; k < 2; k++) {
            writeShorts(keyData, j, markers[k], markers[k].length); j += markers[k].length * 2;
            writeShorts(keyData, j, cells[k], cells[k].length); j += cells[k].length * 2;
            writeInts(keyData, j, stats[k], stats[k].length); j += stats[k].length * 4;
            writeInts(keyData, j, tileData[k], tileData[k].length); j += tileData[k].length * 4;
        }
        saveRecord("rms" + String.valueOf(slot), keyData, 0, mapIndex);
        if (slot == 7) {
            System.out.println("Kh\u00f4ng \u0111\u1ecdc t\u1eeb c\u00e1c kho l\u01b0u tr\u1eef v\u00e0o tr\u00f2 ch\u01a1i, ti\u1ebft ki\u1ec7m trong game");
            gameMode = 16;
            setStage(5);
        }
    }

    private void loadRecord(int slot) {
        this.keyData = loadRecord("rms" + String.valueOf(slot), mapIndex);
        if (keyData[0] != (byte) 'g' || keyData[1] != (byte) 'a'
                || keyData[2] != (byte) 'm' || keyData[3] != (byte) 'e'
                || keyData[4] != (byte) slot) {
            return;
        }
        gameMode         =                keyData[ 5];
        chapter          =                keyData[ 6];
        stage            =                keyData[ 7];
        subStage         =                keyData[ 8];
        difficulty       =                keyData[ 9];
        cursorX          =                keyData[10];
        cursorY          =                keyData[11];
        stageIndex       = ((int) keyData[12] << 24) &   0xFF000000
                         | ((int) keyData[13] << 16) &   0x00FF0000
                         | ((int) keyData[14] <<  8) &   0x0000FF00
                         | ((int) keyData[15]      ) &   0x000000FF;
        discardCount     =                keyData[16];
        bestScore        = ((int) keyData[17] << 24) &   0xFF000000
                         | ((int) keyData[18] << 16) &   0x00FF0000
                         | ((int) keyData[19] <<  8) &   0x0000FF00
                         | ((int) keyData[20]      ) &   0x000000FF;
        bestTime         = ((int) keyData[21] << 24) &   0xFF000000
                         | ((int) keyData[22] << 16) &   0x00FF0000
                         | ((int) keyData[23] <<  8) &   0x0000FF00
                         | ((int) keyData[24]      ) &   0x000000FF;

        BoardPlayer maidR2L1 = new BoardPlayer();
        if (gameMode == 0) {
            maidR2L1.start(9, tileFlags, tileAttrs, true);
        } else {
            maidR2L1.start(9, tileFlags, tileAttrs, false);
        }
        maidR2L1.run();
        maidR2L1.release();

        // offset: 25
        System.arraycopy(keyData, 25, unlockFlags, 0, 51);
        int j = 76;
        readShorts(tileFlags, keyData, j, tileFlags.length); j += tileFlags.length * 2;
        for (int k = 0; k < 2; k++) {
            readShorts(markers[k], keyData, j, markers[k].length); j += markers[k].length * 2;
            readShorts(cells[k], keyData, j, cells[k].length); j += cells[k].length * 2;
            readInts(stats[k], keyData, j, stats[k].length); j += stats[k].length * 4;
            readInts(tileData[k], keyData, j, tileData[k].length); j += tileData[k].length * 4;
        }
    }

    private static void writeShorts(byte[] arrOut, int offset, short[] arrIn, int length) {
        for (int i = 0, j = 0; i < length; i++) {
            arrOut[offset + j    ] = (byte) (arrIn[i] >> 8);
            arrOut[offset + j + 1] = (byte) (arrIn[i]     );
            j += 2;
        }
    }

    private static void writeInts(byte[] arrOut, int offset, int[] arrIn, int length) {
        for (int i = 0, j = 0; i < length; i++) {
            arrOut[offset + j    ] = (byte) (arrIn[i] >> 24);
            arrOut[offset + j + 1] = (byte) (arrIn[i] >> 16);
            arrOut[offset + j + 2] = (byte) (arrIn[i] >>  8);
            arrOut[offset + j + 3] = (byte) (arrIn[i]      );
            j += 4;
        }
    }

    private static void readShorts(short[] arrOut, byte[] arrIn, int offset, int length) {
        for (int i = 0, j = 0; i < length; i++) {
            arrOut[i] =  (short)(
                    ((int) arrIn[offset + j    ] << 8) &   0x0000FF00
                  | ((int) arrIn[offset + j + 1]     ) &   0x000000FF
              );
            j += 2;
        }
    }

    private static void readInts(int[] arrOut, byte[] arrIn, int offset, int length) {
        for (int i = 0, j = 0; i < length; i++) {
            arrOut[i] = ((int) arrIn[offset + j    ] << 24) &   0xFF000000
                      | ((int) arrIn[offset + j + 1] << 16) &   0x00FF0000
                      | ((int) arrIn[offset + j + 2] <<  8) &   0x0000FF00
                      | ((int) arrIn[offset + j + 3]      ) &   0x000000FF;
            j += 4;
        }
    }

    private boolean resetLevel(int slot) {
        clipLeft = 0; clipTop = 0; clipRight = screenWidth; clipBottom = screenHeight; fadeSteps = 8; needsRedraw = true; ended = false;
        bonusRound = 0; bonusPool = 0; dealerCards = null; dealerCards = new int[48];
        for (int i = 0; i < 2; i++) for (int j = 0; j < stats[i][2]; j++) sprites[i][j] = null;
        for (int i = 0; i < images.length; i++) images[i] = null; message = null; subMessage = null; scrollOffset = 0;
        scrollPos = 0; selectedSlot = -1; scrollSpeed = 0; targetIndex = 0; moveCount = 0; selectionX = -1; selectionY = -1; selectionId = -1; missCount = 0; comboCount = 0;
        for (int i = 0; i < 4; i++) counters[i] = 0;
        levelData = null; effectData = null; palette = null; palette = ResourceLoader.loadResource(8, false); effectData = ResourceLoader.loadResource(6, false); unlockFlags = null; unlockFlags = new byte[51];
        for (int i = 0; i < 4096; i++) tileFlags[i] = -32768;
        loadRecord(slot);
        maxActive = 0; elapsedTicks = 0; comboCount = 0; hintTimer = 0; difficultyMultiplier = 256; alertActive = false; hintActive = false;
        int levelId = 0; backgroundId = 0; hintShown = false;
        switch (gameMode) {
            case 0: practiceMode = true; canSlide = true; levelId = 120;
                switch (difficulty) {
                    case 0:
                        stats[0][5] = 230; stats[0][6] = 120; stats[0][7] = 120;
                        stats[1][5] = 50;  stats[1][6] = 15;  stats[1][7] = 15;
                        difficultyMultiplier = 512; difficultyCount = 300; maxActive = 50; clickPower = 20; clickDecrement = 0; clickFrequent = 300; cellCount = 49; timeLimit = Integer.MAX_VALUE; break;
                    case 1:
                        stats[0][5] = 230; stats[0][6] = 120; stats[0][7] = 120;
                        stats[1][5] = 50;  stats[1][6] = 50;  stats[1][7] = 50;
                        difficultyMultiplier = 768; difficultyCount = 200; maxActive = 60; clickPower = 20; clickDecrement = 0; clickFrequent = 250; cellCount = 36; timeLimit = 2500; break;
                    case 2:
                        stats[0][5] = 200; stats[0][6] = 100; stats[0][7] = 100;
                        stats[1][5] = 35;  stats[1][6] = 35;  stats[1][7] = 35;
                        difficultyCount = 150; maxActive = 100; clickPower = 1; cellCount = 25; clickDecrement = 0; clickFrequent = 200; timeLimit = 1000; difficultyMultiplier = 2048; break;
                }
                break;
            case 16: battleActive = true; stage = 4; chapter = 0; canSlide = false; levelId = 21; backgroundId = 20; tileSetId = 15; break;
            case 32: {
                canSlide = false; int select = chapter * 7 + stage; backgroundId = 22 + select; tileSetId = 42 + select; levelId = 71 + select; break;
            }
        }
        if (canSlide) {
            characterState = 0;
            findNextSpawn();
        }
        levelData = ResourceLoader.loadResource(levelId, false);
        if (levelId == 120) {
            tileSetId = (chapter << 3) + 42;
            levelData[5] = stage;
        }
        if (levelData[0] > 0) levelData[0] = (byte) -levelData[0];
        if (stageIndex < levelData.length && levelData[stageIndex] < 0) levelData[stageIndex] = (byte) -levelData[stageIndex];
        return true;
    }

    private void showScreen2() {
        setStage(6);
    }

    private void initTiles() {
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < stats[i][2]; j++) {
                int k = j << 3, m = cells[i][k + 3] & 0xFF;
                sprites[i][j] = new AnimatedSprite(ResourceLoader.dataNames[m + 10], m + 62, i);
                cells[i][k + 0] = cells[i][k + 0]; cells[i][k + 1] = cells[i][k + 0]; cells[i][k + 2] = cells[i][k + 0]; cells[i][k + 3] = (short) m;
                cells[i][k + 4] = 255; cells[i][k + 6] = 0; cells[i][k + 7] = 0;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < stats[i][4]; j++) {
                int k = i << 2; tileData[i][k + 1] &= ~0xFFFFFF; tileData[i][k + 2] = 255; tileData[i][k + 3] &= ~0xFFFF00;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < stats[i][48]; j++) {
                int k = i << 2;
                markers[i][k + 1] = 1000;
                markers[i][k + 3] = 0;
            }
        }
    }

    private boolean restoreLevel(int level) {
        clipLeft = 0; clipTop = 0; clipRight = screenWidth; clipBottom = screenHeight; needsRedraw = true; levelCleared = false; fadeSteps = 8;
        if (level == 0) {
            // release the level's resources
            bonusPool = 0; dealerCards = null; dealerCards = new int[48];
            for (int i = 0; i < images.length; i++) images[i] = null;
            for (int i = 0; i < 2; i++) for (int j = 0; j < stats[i][2]; j++) sprites[i][j] = null;
            scrollPos = 0; selectedSlot = -1; scrollSpeed = 0; targetIndex = 0; moveCount = 0; selectionX = -1; selectionY = -1; selectionId = -1; missCount = 0; comboCount = 0;
            for (int i = 0; i < 4; i++) counters[i] = 0; levelData = null; effectData = null; unlockFlags = null; return false;
        }
        palette = ResourceLoader.loadResource(8, false);
        effectData = ResourceLoader.loadResource(6, false);
        unlockFlags = ResourceLoader.loadResource(9, false);
        for (int i = 0; i < 4096; i++) tileFlags[i] = -32768;
        for (int j = 0; j < 2; j++) {
            byte[] dataQuanHan = ResourceLoader.loadResource(7, false);
            for (int i = 0; i < 94; i++) stats[j][i] = dataQuanHan[i];
            stats[j][56] <<= 8; stats[j][54] = 16777215; stats[j][12] = 16;
        }
        maxActive = 0; elapsedTicks = 0; comboCount = 0; hintTimer = 0; difficultyMultiplier = 256; alertActive = false; hintActive = false;
        int levelId = 0; backgroundId = 0;
        if (storyMode) {
            needsRedraw = false; busy = false; inputLocked = false; stage = 4; chapter = 0; backgroundId = 121; levelData = ResourceLoader.loadResource(122, false);
            return true;
        }
        hintShown = false;
        switch (gameMode) {
            case 0:
                practiceMode = true; canSlide = true; levelId = 120;
                switch (difficulty) {
                    case 0:
                        stats[0][5] = 230; stats[0][6] = 120; stats[0][7] = 120;
                        stats[1][5] = 50;  stats[1][6] = 15;  stats[1][7] = 15;
                        difficultyMultiplier = 512; difficultyCount = 300; maxActive = 50; clickPower = 20; clickDecrement = 0; clickFrequent = 300; cellCount = 49; timeLimit = Integer.MAX_VALUE; break;
                    case 1:
                        stats[0][5] = 230; stats[0][6] = 120; stats[0][7] = 120;
                        stats[1][5] = 50;  stats[1][6] = 50;  stats[1][7] = 50;
                        difficultyMultiplier = 768; difficultyCount = 200; maxActive = 60; clickPower = 20; clickDecrement = 0; clickFrequent = 250; cellCount = 36; timeLimit = 2500; break;
                    case 2:
                        stats[0][5] = 200; stats[0][6] = 100; stats[0][7] = 100;
                        stats[1][5] = 35;  stats[1][6] = 35;  stats[1][7] = 35;
                        difficultyCount = 150; maxActive = 100; clickPower = 1; cellCount = 25; clickDecrement = 0; clickFrequent = 200; timeLimit = 1000; difficultyMultiplier = 2048; break;
                }
                break;
            case 16:
                battleActive = false; stage = 4; chapter = 0; canSlide = false; levelId = 21; backgroundId = 20; tileSetId = 15; break;
            case 32: {
                canSlide = false; int select = chapter * 7 + stage; backgroundId = 22 + select; tileSetId = 42 + select; levelId = 71 + select; break;
            }
        }
        if (canSlide) {
            characterState = 0;
            findNextSpawn();
        }
        levelData = ResourceLoader.loadResource(levelId, false);
        stageIndex = 0;
        if (levelId == 120) {
            tileSetId = (chapter << 3) + 42;
            levelData[5] = stage;
        }
        return true;
    }

    private boolean loadMenuText() {
        textTableId = 33 + stage; textLines = new String[160];
        int i = 0; do { textLines[i] = TextTable.lookup(textTableId, i); } while (textLines[i++] != null);
        textWidth = 42; return true;
    }

    private boolean loadLabels() {
        labelIndex = 0;
        okLabel   = TextTable.lookup(16, 1);
        backLabel = TextTable.lookup(16, 2);
        exitLabel = TextTable.lookup(16, 3);
        return true;
    }

    private void loadStory() {
        subState = 0; storyMode = true; charIndex = 0; lineCount = 0; resetScroll(textLines); textLines = new String[160];
        int i = 0; do {
            textLines[i] = TextTable.lookup(91 + storyIndex, i); lineCount++;
        } while (textLines[i++] != null);
    }

    private void drawPanel(Graphics g, int sx, int sy, int width, int height, int stamp, int align) {
        g.setClip(sx, sy, width, height);
        if (align == 0) { g.setColor(stamp); g.fillRect(sx, sy, width, height); }
        else {
            fillTiledArea(g, sx, sy, width, height, 12);
        }
        if (currentScene != 1) drawImageAt(g, sx + (width >> 1) - 69, sy + (height >> 1) - 42, 25, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        drawFrame(g, sx, sy, width, height);
    }

}
