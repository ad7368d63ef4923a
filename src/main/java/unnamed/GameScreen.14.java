package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends encode implements PlayerListener {

    public QXZBMIDlet midlet;
    public boolean running;
    public static boolean muted = false;
    public boolean finished;
    public static boolean loading = false;
    public static int currentTrack = 0;
    public Player player;
    public InputStream stream;
    public byte cursorRow2;
    public byte[] buffer2;
    public byte mode2;
    public byte level, fadeStep, command;
    public TimerTask timerTask;
    public Timer timer;
    public static int screenWidth2, screenHeight2;
    public int scrollX2, scrollY, clipRight, clipBottom;
    /** Dialog text lines; index 0 holds the title line. */
    public String[] labels2;
    public String title;
    public String currentDesc;
    public int lineCount, height;
    public Font font;
    public int fontHeight, beatCount;
    public int lineHeight, charWidth;
    public int itemCount, mode;
    public int subState, maxScroll, scrollMax;
    public String message;

    public int messageTimer;
    public byte[] saveData;
    public int[] bestScores;
    public byte cursorRow, cursorCol;

    public int[] counters;
    public boolean paused;
    public int currentScene;
    public int coins;
    public int currentScreen;
    public static Image[] images;
    public boolean busy;
    public boolean introFlag;
    public int frameCounter;
    public int frame;
    public boolean soundOn;
    public static boolean imageError;
    public static int bestScore, bestTime;
    public int bottomY;
    public int frameIndex;
    public int difficulty;
    public boolean exitRequested;
    public int bossCount;
    public int bossIndex;
    public int[][] stats;
    public int cellWidth, cellHeight, cellWidth2, cellHeight2;
    public int cameraOffset;
    public int cameraHeight;
    public Graphics backGraphics;
    public int renderedSteps;
    public boolean needsRedraw;
    public int delayA;
    public static byte focusCard;
    public int bonusIndex, blinkCount;

    private Image getCachedImage(int index, int width, int height, int color) {
        if (images[index] != null) {
            return images[index];
        }

        try {
            images[index] = Image.createImage(width, height);
        } catch (java.lang.Exception exception) {
            imageError = true;
            exception.printStackTrace();
        }

        backGraphics = images[index].getGraphics();
        backGraphics.setColor(color);
        backGraphics.fillRect(0, 0, width, height);
        return images[index];
    }

    /**
     * Recalculates all layout metrics (clip rect, visible range, camera offsets, and UI bar position).
     */
    private void layoutScreen(int width, int height) {
        screenWidth2 = width;
        screenHeight2 = height;
        scrollX2 = 0;
        scrollY = 0;
        clipRight = screenWidth2;
        clipBottom = screenHeight2;
        cellWidth = width / cellWidth2 + 3;
        cellHeight = height / (cellHeight2 >> 1) + 5;
        cameraOffset = (width >> 1) + cellWidth2 >> 1;
        cameraHeight = height + ((cellHeight2 >> 1) + (cellHeight2 >> 2)) >> 1;
        bottomY = lineHeight + 2;
        if (bottomY < 18) {
            bottomY = 18;
        }

        bottomY = height - bottomY;
    }

    /**
     * Resets the clip and viewport to the full screen.
     */
    private void resetClip() {
        scrollX2 = 0;
        scrollY = 0;
        clipRight = screenWidth2;
        clipBottom = screenHeight2;
    }

    private int measureText(String text) {
        if (text == null) {
            return 0;
        }
        return font.stringWidth(text);
    }

    /**
     * Resets the measured text size and scroll position of the dialog.
     */
    private void resetScroll(String[] labels) {
        fontHeight = 0;
        beatCount = 0;
        maxScroll = 0;
        scrollMax = 0;
        System.gc();
    }

    private void setScreen(int newMode, int newSubState) {
        mode = newMode;
        subState = newSubState;
        setState(2);
    }

    private void openScreen(int newMode, int newSubState) {
        mode = newMode;
        subState = newSubState;
        setState(23);
    }

    private void setFooter() {
        messageTimer = 20;
        message = null;
        message = new StringBuffer(String.valueOf(TextTable.lookup(30, 4))).append(TextTable.lookup(30, 5)).toString();
    }

    /**
     * Splits TextTable.lookup(mode, index) into scrollable word-wrapped lines stored in
     * labels. Also measures the maximum line width and total height.
     */
    private void buildLines(int index) {
        String text;
        int length = (text = TextTable.lookup(mode, index)).length();

        labels2 = new String[32];

        // Characters per line depend on the mode
        if (mode == 10) {
            itemCount = 12;
        } else if (mode == 20) {
            itemCount = 20;
        } else {
            itemCount = 10;
        }
        labels2[0] = TextTable.lookup(30, 3);
        lineCount = 1;
        int lineIndex = 0;
        int charCount = 0;
        String bonusName = null;
        int scoreIndex = -1;
        int hasDollar = 0;
        for (int pos = 0; pos < length; pos++) {
            int start = pos;
            while (pos < length) {
                if (text.charAt(pos) == '$') {
                    hasDollar = 1;
                } else if (charCount < itemCount) {
                    pos++;
                    if (mode != 3 && mode != 32) {
                        ++charCount;
                    }
                    continue;
                }
                // In mode 19 the digit before the break selects a score line
                if (mode == 19) {
                    switch (text.charAt(pos - 1)) {
                        case '1':
                            scoreIndex = 0;
                            bonusName = "T\u1ea7n B\u00e1i Qi";
                            break;
                        case '2':
                            scoreIndex = 1;
                            bonusName = "Tro\u0300 ch\u01a1i";
                            break;
                        case '3':
                            scoreIndex = 2;
                            bonusName = "H\u00e0n Qu\u1ed1c Su";
                            break;
                        case '4':
                            scoreIndex = 3;
                            bonusName = "s\u1ed1 l\u01b0\u1ee3ng c\u00e1c ngu\u1ed3n t\u00e0i nguy\u00ean";
                            break;
                        case '5':
                            scoreIndex = 4;
                            bonusName = "Wei Pang Juan";
                            break;
                        case '6':
                            scoreIndex = 5;
                            bonusName = "Yan Leyi";
                            break;
                        case '7':
                            scoreIndex = 6;
                            bonusName = "Tian Qi Nh\u00e0 n\u01b0\u1edbc t\u1ea1i \u0111\u01a1n";
                            break;
                        default:
                            scoreIndex = -1;
                            break;
                    }
                }
                break;
            }
            if (scoreIndex == -1) {
                labels2[lineCount] = text.substring(start, pos);
                if (hasDollar == 0) {
                    pos--;
                    hasDollar = 0;
                }
            } else {
                labels2[lineCount] = new StringBuffer(String.valueOf(bonusName)).append(String.valueOf(bestScores[scoreIndex])).toString();
                scoreIndex = -1;
            }
            charCount = 0;
            // Track the widest line
            int width;
            if (beatCount < (width = measureText(labels2[lineCount++]))) {
                beatCount = width;
            }
            // Total text height
            fontHeight += lineHeight + 2;
        }
        if (mode != 3 && mode != 19) {
            maxScroll = fontHeight - (clipBottom - scrollY - 150) + lineHeight * 3 + 10;
        } else {
            maxScroll = fontHeight - (clipBottom - scrollY) + lineHeight * 3 + 10;
        }
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollMax = 0;
    }

    /**
     * Draws the in-game dialog box with text lines, a footer button and a scroll indicator.
     */
    private void drawDialog(Graphics graphics) {
        if (needsRedraw) {
            drawBackdrop(graphics);
        }
        int textColor = 0xffffff;
        int top = (clipBottom - scrollY - fontHeight >> 1) + scrollY - 8;
        int width = screenWidth2;
        int dialogHeight;
        if ((dialogHeight = fontHeight + 44) > 150) {
            dialogHeight = 150;
            top = screenHeight2 - 150 >> 1;
        }
        if (top < scrollY) {
            top = scrollY;
        }
        if (dialogHeight > clipBottom - scrollY) {
            dialogHeight = clipBottom - scrollY;
        }
        if (currentScreen == 4) {
            top = 0;
            width = screenWidth2;
            dialogHeight = screenHeight2;
            busy = true;
            introFlag = false;
            if (level == 5 || level == 25 || level == 15) {
                level = -1;
            }
        }
        int arrowTop = top + 4;
        if (mode != 19 && mode != 3 && mode != 28) {
            drawPanel(graphics, 0, top, width, dialogHeight, 0x6d1107, 1);
            drawSpriteAt(graphics, screenWidth2 >> 3, top - 40, 39, focusCard * 49, 0, 49,
                    49, 0, 0);

            if (blinkCount < 10) {
                drawSpriteAt(graphics, (screenWidth2 >> 3) -
                        15, top - 35, 39, 343, 0, 30, 33, 0, 0);
            }
            // Bottom buttons
            graphics.setColor(0xffff00);
            drawSpriteAt(graphics, screenWidth2 - 20 >> 1, top + dialogHeight - 5, 61,
                    33, 0, 20, 20, 0, 0);

            if ((frame & 2) == 0) {
                graphics.drawString("5", (screenWidth2 - 20 >> 1) + 6, top + dialogHeight - 4,
                        0);
            }
            textColor = 0xffff00;
        } else {
            drawPanel(graphics, 0, top, width, dialogHeight, 0x6d1107, 0);
        }
        top += 19;
        width -= 4;
        dialogHeight -= 40;
        if (mode == 28 && (subState == 5 || subState == 6)) {
            busy = false;
            introFlag = false;
            top = screenHeight2 - lineHeight >> 1;
            level = -1;
            if (frame > 15) {
                level = 25;
            }
        }
        // Clip to the text area
        graphics.setClip(2, top, width, dialogHeight);
        // Calculate text start coordinates
        int textX = screenWidth2 - 10 * charWidth >> 1;
        top += 2;
        int lineY = top - scrollMax;
        for (int line = 1; line < lineCount; ++line) {
            if (mode != 19 && mode != 3 && mode != 28) {
                drawHighlightedText(graphics, labels2[line], textX, lineY);
            } else {
                textX = alignX(labels2[line], 1, 0);
                if (mode == 3 && line != 2 && line != 1) {
                    textX = alignX(labels2[line], 0, 7);
                }
                drawColoredText(
                        graphics, labels2[line], textX, lineY, textColor);
            }
            lineY += lineHeight + 2;
        }
        // Return full screen scissor
        graphics.setClip(0, 0, screenWidth2, screenHeight2);
        if (frameCounter++ > 2) {
            switch (level) {
                case 2:
                case 12:
                    scrollMax -= 16;
                    break;
                case 5:
                case 15:
                case 17:
                case 25:
                    coins = currentScreen;
                    resetScroll(labels2);
                    level = -1;
                    command = -1;
                    break;
                case 8:
                case 18:
                    scrollMax += 16;
                    break;
            }
        }
        drawScrollbar(
                graphics, screenWidth2 >> 1, arrowTop, top + dialogHeight);
    }

    /**
     * Draws a simple centred message panel (no scrolling) with a fixed dismiss button.
     */
    private void drawMessage(Graphics graphics) {
        drawBackdrop(graphics);
        int top = (clipBottom - scrollY - fontHeight >> 1) + scrollY - 8;
        int width = screenWidth2;
        int height;
        if ((height = fontHeight + 44) > 150) {
            height = 150;
            top = screenHeight2 - 150 >> 1;
        }
        if (top < scrollY) {
            top = scrollY;
        }
        if (height > clipBottom - scrollY) {
            height = clipBottom - scrollY;
        }
        drawPanel(graphics, 0, top, width, height, 0x6d1107, 1);
        drawSpriteAt(graphics, screenWidth2 >> 3, top - 40, 42, 0, 0, 49, 49, 0, 0);
        graphics.setColor(0xffff00);
        drawSpriteAt(graphics, screenWidth2 - 20 >> 1, top + height - 5, 61, 33, 0,
                20, 20, 0, 0);
        if ((frame & 2) == 0) {
            graphics.drawString("5", (screenWidth2 - 20 >> 1) + 6, top + height - 4, 0);
        }
        top += 19;
        width -= 4;
        height -= 40;
        if (mode == 9 && subState == 0) {
            graphics.setClip(0, 0, screenWidth2, screenHeight2);
            drawImageAt(graphics, 0, 0, 104, 0);
            top = screenHeight2 - height >> 2;
            width = 240;
            height = 320;
        }
        // Clip to the text area
        graphics.setClip(2, top, width, height);
        // Calculate text start coordinates
        int textX = screenWidth2 - 10 * charWidth >> 1;
        int lineY = top;
        for (int line = 1; line < lineCount; ++line) {
            drawHighlightedText(graphics, labels2[line], textX, lineY);
            lineY += lineHeight + 2;
        }
        // State Switching
        if (mode == 9 && subState == 0 && command == 25) {
            setState(5);
            return;
        }
        if (subState != 0) {
            switch (command) {
                case 5:
                case 15:
                    coins = currentScreen;
                    resetScroll(labels2);
                    level = -1;
                    command = -1;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws a full-screen centred splash message.
     */
    private void drawSplash(Graphics graphics) {
        drawPanel(graphics, 0, 0, screenWidth2, screenHeight2, 0x6f1107, 0);
        graphics.setColor(0xffffff);
        graphics.drawString(labels2[0], screenWidth2 - measureText(labels2[0]) >> 1,
                screenHeight2 - lineHeight >> 1, 0);
        graphics.setColor(0xffffff);
        graphics.drawString("CO\u0301", 7, screenHeight2 - lineHeight - 7, 0);
        graphics.drawString("Kh\u00f4ng c\u00f3 s\u1ef1 th\u1ed1ng nh\u1ea5t chung", screenWidth2 - 7 - charWidth, screenHeight2 - lineHeight - 7,
                0);
        switch (command) {
            case 17:
                coins = currentScreen;
                resetScroll(labels2);
                break;
            case 25:
                coins = 4;
                delayA = 3;
                resetScroll(labels2);
                break;
            default:
                break;
        }
        command = -1;
    }

    /**
     * Scrolling credits roll – fades text in and out according to its vertical position.
     */
    private void drawCredits(Graphics graphics) {
        // Start and end rows
        int visibleLines = screenHeight2 / lineHeight;
        int startLine = frameCounter / lineHeight - visibleLines;
        int endLine = visibleLines + 1 + startLine;
        int drawY = -(frameCounter % lineHeight);
        if (startLine > 0 && labels2[startLine] == null) {
            setState(13);
            bonusIndex = 7;
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth2, screenHeight2);
        for (int line = startLine; line < endLine; ++line) {
            if (line > 0 && labels2[line] != null) {
                // Text centre point
                int x = screenWidth2 - measureText(labels2[line]) >> 1;
                int shadowColor;
                if ((shadowColor = blendColor(0x606060, 0, screenHeight2 - drawY - 14, screenHeight2 >> 2)) > 0) {
                    graphics.setColor(shadowColor);
                    graphics.drawString(labels2[line], x, drawY + 1, 0);
                }
                int textColor;
                if ((textColor = blendColor(0xffffff, 0, screenHeight2 - drawY - 14, screenHeight2 >> 2)) > 0) {
                    graphics.setColor(textColor);
                    graphics.drawString(labels2[line], x, drawY, 0);
                }
            }
            drawY += lineHeight;
        }
        frameCounter++;
        if (command == 5 || command == 15 || command == 17 ||
                command == 25) {
            setState(13);
            bonusIndex = 7;
            command = -1;
        }
    }

    // Clamps the scroll offset and draws the blinking up/down arrows
    private void drawScrollbar(Graphics graphics, int x, int topY,
                               int bottomY) {
        if (scrollMax < 0) {
            scrollMax = 0;
        }
        if (scrollMax > maxScroll) {
            scrollMax = maxScroll;
        }

        if ((frameCounter & 1) == 0) {
            return;
        }

        // Whether to display the indicator for scrolling up and down
        if (maxScroll > 0) {
            if (scrollMax > 0) {
                drawSpriteAt(graphics, x - 10, topY, 61, 13, 0, 20, 13,
                        0, 0);
            }
            if (scrollMax < maxScroll) {
                drawSpriteAt(graphics, x - 10, bottomY, 61, 13, 13, 20,
                        13, 0, 0);
            }
        }
    }

    private static void drawColoredText(Graphics graphics, String text, int x, int y,
                                        int color) {
        graphics.setColor(color);
        graphics.drawString(text, x, y, 0);
    }

    /**
     * Draws a text string character by character, coloring any words found in TextTable.names
     * in a contrasting highlight color.
     */
    private void drawHighlightedText(Graphics graphics, String text, int x, int y) {
        int[] starts = new int[8];
        int[] lengths = new int[8];
        int count = 0;
        String copy = new String(text);
        for (int k = 0; k < TextTable.names.length; ++k) {
            if (copy.indexOf(TextTable.names[k]) > -1) {
                if (count >= starts.length) {
                    break;
                }
                starts[count] = text.indexOf(TextTable.names[k]);
                lengths[count] = TextTable.names[k].length();
                ++count;
            }
        }
        for (int charIndex = 0; charIndex < text.length(); ++charIndex) {
            graphics.setColor(0xffff00);
            for (int match = 0; match < count; ++match) {
                if (charIndex >= starts[match] && charIndex < starts[match] + lengths[match]) {
                    graphics.setColor(0x04e6de);
                    break;
                }
            }
            graphics.drawChar(text.charAt(charIndex), x + charIndex * charWidth, y, 0);
        }
    }

    /**
     * Linear integer colour interpolation: blends between c1 and c2 based on the ratio
     * current/total. Clamps to valid RGB range.
     */
    private static int blendColor(int c1, int c2, int current, int total) {
        int r1 = c1 >> 16 & 0xFF;
        int g1 = c1 >> 8 & 0xFF;
        int b1 = c1 & 0xFF;
        int r2 = c2 >> 16 & 0xFF;
        int g2 = c2 >> 8 & 0xFF;
        int b2 = c2 & 0xFF;
        if (current < 0) {
            current = 0;
        }
        if (current > total) {
            return c1;
        }
        int red = ((r1 - r2 << 16) / total * current >> 16) + r2;
        int green = ((g1 - g2 << 16) / total * current >> 16) + g2;
        int blue = ((b1 - b2 << 16) / total * current >> 16) + b2;
        if (red < 0) {
            red = 0;
        } else if (red > 255) {
            red = 255;
        }
        if (green < 0) {
            green = 0;
        } else if (green > 255) {
            green = 255;
        }
        if (blue < 0) {
            blue = 0;
        } else if (blue > 255) {
            blue = 255;
        }
        return red << 16 | green << 8 | blue;
    }

    private int alignX(String text, int align, int fallback) {
        switch (align) {
            case 1:
                return screenWidth2 - measureText(text) >> 1;
            default:
                return fallback;
        }
    }

    private void handleAction(int action, int newMode, int option) {
        if (newMode == 22 && difficulty == 32) {
            option += 3;
        }
        setScreen(newMode, option);
        if (newMode == 22) {
            scrollX2 = 0;
            clipRight = screenWidth2;
            scrollY = 0;
            clipBottom = screenHeight2;
            switch (difficulty) {
                case 0: {
                    writeInt(31, 2, bestScore << 8 | bestTime);
                    setState(12);
                    int score = stats[0][91] * 3 + stats[1][89] * 9 + stats[0][87] * 80 - stats[0][88] * 9
                            - stats[1][90] * 12;
                    if (bestScores[focusCard] >= score && bestScores[focusCard] != 9999) {
                        break;
                    }
                    if (score > 9999) {
                        score = 9999;
                    }
                    bestScores[focusCard] = score;
                    writeInt(0 + (focusCard << 2), 4, score);
                    saveRecord("publicrms", saveData, 0, saveData.length);
                    break;
                }
                case 16:
                    if (option == 0) {
                        subState = 2;
                        currentScene = 13;
                        focusCard = 0;
                    }
                    break;
                case 32: {
                    setState(12);
                    break;
                }
            }
            if (option == 0 || option == 3) {
                writeInt(28, 1, bossCount << 4 | bossIndex);
                saveRecord("publicrms", saveData, 0, saveData.length);
                return;
            }
            if (option == 1 || option == 4) {
                exitRequested = true;
            }
        }
    }

    private int readInt(int offset, int count) {
        int value = 0;
        while (--count >= 0) {
            value = value << 8 | saveData[offset + count] & 0xFF;
        }
        return value;
    }

    private void writeInt(int offset, int count, int value) {
        int remaining = value;
        while (count-- > 0) {
            saveData[offset++] = (byte) (remaining & 0xFF);
            remaining >>= 8;
        }
    }

    private static byte[] loadRecord(String name, int size) {
        byte[] bytes = new byte[size];
        RecordStore store;
        try {
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                bytes = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            System.out.println("RMS recordstore is error");
            return null;
        }
        return bytes;
    }

    private static void saveRecord(String name, byte[] data, int offset, int length) {
        RecordStore store;
        try {
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                store.addRecord(data, offset, length);
            } else {
                store.setRecord(1, data, offset, length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            System.out.println("setRMS recordstore is error");
        }
    }

    private static void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
            System.out.println(new StringBuffer("Remove RMS file:").append(name).toString());
        } catch (java.lang.Exception ex) {
            System.out.println("clearALLRMS recordstore is error");
        }
    }

    private void applyKeyMapping(int key) {
        for (int index = 0; index < mode2; ++index) {
            if (key == buffer2[index << 1]) {
                command = level = buffer2[(index << 1) + 1];
                return;
            }
        }
    }

    private void resetStates() {
        fadeStep = level = command = -1;
    }

    public final void keyPressed(int key) {
        if (key == -10) {
            return;
        }
        applyKeyMapping(key);
    }

    public final void keyReleased(int key) {
        resetStates();
    }

    public final void hideNotify() {
        pauseGame();
    }

    public final void showNotify() {
        resumeGame();
    }

    private void startTimer(int kind, int period) {
        if (timerTask != null) {
            stopTimer();
        }
        timerTask = new GameTimerTask(this);
        timer = new Timer();
        if (kind == 1) {
            timer.schedule(timerTask, 0L, period);
        } else {
            timer.scheduleAtFixedRate(timerTask, 0L, period);
        }
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = null;
        timerTask = null;
    }

    public static final int nextRandom() {
        bestScore += bestTime;
        bestScore += (bestTime & 0xFF) >> 2;
        bestTime ^= bestScore;
        bestTime += (bestScore & 0xFF) >> 1;
        return bestScore & 0xFF;
    }

    private synchronized void resumeGame() {
        if (frame < 20) {
            return;
        }
        renderedSteps = 0;
        if (finished) {
            loading = true;
        }
    }

    private synchronized void pauseGame() {
        if (frame < 20) {
            return;
        }
        stopPlayer();
        PngRecolor.tablesReady = true;
        System.gc();
        soundOn = true;
        level = -1;
    }

    private void playTrack(int track) {
        if (currentTrack == track) {
            return;
        }
        closePlayer();
        currentTrack = track;
        loading = true;
    }

    private boolean startTrack(int track) {
        currentTrack = track;
        createPlayer(track);
        if (player != null) {
            try {
                player.start();
            } catch (java.lang.Exception ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            startTrack(track);
        }
        return true;
    }

    private void createPlayer(int track) {
        if (player != null) {
            player.close();
        }
        if (track != 0 && track != 1) {
            return;
        }
        player = null;
        try {
            stream = getClass().getResourceAsStream(new StringBuffer("/res/").append(track).append(".mid").toString());
            player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            player.prefetch();
            player.addPlayerListener(this);
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
        }
    }

    private void closePlayer() {
        if (player != null) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (java.lang.Exception ex) {
                    ex.printStackTrace();
                }
            }
            player.removePlayerListener(this);
            player.close();
            stream = null;
            player = null;
        }
    }

    private void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (java.lang.Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void playerUpdate(Player source, String event, Object data) {
        if (event.equals("endOfMedia")) {
            startTrack(currentTrack);
        }
    }
}
