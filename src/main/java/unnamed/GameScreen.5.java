package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends encode
        implements PlayerListener {

    public QXZBMIDlet midlet;
    public boolean running;
    public static boolean muted = false;
    public Player player;
    public InputStream stream;
    public byte cursorCol2;
    public byte cursorRow2;
    public byte[] buffer2;
    public byte mode;
    public byte level;
    public byte command;
    public int musicPosition;
    public Timer timer;
    public static int screenWidth2;
    public static int screenHeight2;
    public int counter;
    public String[] labels;
    public String title;
    public int lineHeight;
    public int stage;
    public static Image[] images;
    public int frameCounter;
    public int tick;
    public Random random;
    public byte[] palette;
    public byte[] unlockFlags;
    public byte[] costs;
    public int actionId;
    public int actionMode;
    public int itemTotal;
    public boolean actionPending;
    public boolean autoAdvance;
    public boolean cancelled;
    public int actionState;
    public int actionTarget;
    public int lastChoice;
    public int checkpointX;
    public boolean autoPlay2;
    public short[] tileFlags;
    public int[][] stats;
    public short[][] cells;
    public int[][] tileData;
    public int hitY;
    public int hitX;
    public int colorIndex;
    public boolean flashing;
    public int currentChoice;
    public int camX;
    public int camY;
    public boolean effectActive;
    public boolean battleActive;
    public int actorType;
    public int buildProgress;
    public short[] titleFontTable;
    public int[] frameCounters;
    public int[] deltas;
    public int dropOffset;
    public int sceneMode;
    public int drawY;
    public int scrollX;
    public int titleX;
    public int actionSpeed;
    public int blinkMask;
    public boolean canTouch;
    public byte choice;
    public int pointerX;
    public int blinkCounter;
    public static byte focusCard;
    public static byte armor;

    private void drawStatBars(Graphics graphics, int x, int y, int index) {
        int barColumn = 78;
        int rowOffset = 0;
        switch (actionMode) {
            case 0:
                rowOffset = 0;
                break;
            case 1:
                rowOffset = 10;
                if (index == 13) {
                    rowOffset = 13;
                }
                break;
            case 2:
                rowOffset = 27;
                break;
            case 3:
                rowOffset = 54;
                break;
            case 4:
                if (actionId == 10) {
                    rowOffset = 0;
                } else {
                    rowOffset = 10;
                    if (index == 13) {
                        rowOffset = 13;
                    }
                }
                barColumn = 74;
                break;
            default:
                break;
        }
        int palIndex = (rowOffset + index) * 3;
        int col0 = this.palette[palIndex];
        int col1 = this.palette[palIndex + 1];
        int col2 = this.palette[palIndex + 2];
        if (actionMode == 4) {
            col0 >>= 1;
            col1 >>= 1;
            col2 >>= 1;
        }
        this.drawSpriteRegion(graphics, x, y, 13, 81, 41, 13, 15, 0, 0);
        this.drawSpriteRegion(graphics, x + 15, y + 6, 13, barColumn, 48, 3, 3, 0, 0);
        this.drawDigits(graphics, col1, x + 20, y + 4, 2);
        this.drawSpriteRegion(graphics, x, y + 17, 13, 29, 28, 13, 14, 0, 0);
        this.drawSpriteRegion(graphics, x + 15, y + 22, 13, barColumn, 48, 3, 3, 0, 0);
        this.drawDigits(graphics, col0, x + 20, y + 20, 2);
        this.drawSpriteRegion(graphics, x - 2, y + 33, 13, 43, 30, 16, 10, 0, 0);
        this.drawSpriteRegion(graphics, x + 15, y + 37, 13, barColumn, 48, 3, 3, 0, 0);
        this.drawDigits(graphics, col2, x + 20, y + 35, 2);
    }

    private int pickFrame(int index) {
        int result;
        if (this.actionMode == 0) {
            if (this.stats[0][3] > this.stats[0][2] + this.stats[0][49]) {
                if (canAfford(0, this.actionMode, this.costs[index])) {
                    result = 0;
                } else {
                    result = 4;
                }
            } else {
                result = 4;
            }
        } else if (canAfford(0, this.actionMode, this.costs[index])) {
            result = 0;
        } else {
            result = 4;
        }
        return result;
    }

    private void updateSelection() {
        if (currentChoice == -1) {
            return;
        }
        int tile = this.tileFlags[currentChoice];
        int tile2 = tile & 4095;
        int x = (tile2 & 255) << 2;
        int value = cells[0][((tile2 & 255) << 3) + 3] & 255;
        int value2 = tileData[0][x + 3] & 255;
        switch (tile2 & 768) {
            case 256:
                this.actionTarget = value2;
                break;
            case 512:
                this.actionTarget = value;
                break;
            default:
                break;
        }
    }

    private void drawPreview(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth2, screenHeight2);
        if (this.cancelled) {
            drawBackdrop(graphics);
            this.cancelled = false;
        }
        int centerX = screenWidth2 >> 1;
        int centerY = screenHeight2 >> 1;
        Image cached = getCachedImage(38, 240, 130, 0);
        if (cached == null) {
            return;
        }
        renderMap();
        drawPanel(graphics, 20, 100, 200, 130, 0, 0);
        int drawX = centerX - camX - 120;
        int drawY = centerY - camY;
        graphics.setClip(30, 110, 180, 110);
        ResourceLoader.drawClippedImage(graphics, cached, 1, 1, 240, 130, drawX, drawY, 0);
        drawBrackets(graphics, 16777215, centerX, centerY);
        if (flashing) {
            drawTargetRing(graphics);
        }
        moveCursor();
    }

    private void drawTargetRing(Graphics graphics) {
        int color = 0;
        switch (colorIndex) {
            case 0:
                color = 16776960;
                break;
            case 1:
                color = 16711680;
                break;
        }
        int tileX = hitX;
        int tileY = hitY;
        int cx = tileX << 1;
        int cy = tileY << 1;
        int screenX = cx - cy + 120;
        int screenY = (cx + cy) >> 1;
        screenX += (screenWidth2 >> 1) - camX - 120;
        screenY += (screenHeight2 >> 1) - camY;
        int radius = 50 - 10 * (tick % 5);
        graphics.setColor(color);
        graphics.drawArc(screenX - (radius >> 1), screenY - (radius >> 1), radius, radius, 0, 360);
    }

    private void drawScrollingScene(Graphics graphics) {
        for (int i0 = 0; i0 < screenWidth2 / 16; ++i0) {
            drawImageAt(graphics, i0 * 16, 0, 146, 0);
        }
        int threshold = screenHeight2 - 100;
        if (scrollX <= threshold) {
            if (tick == 23 || tick == 25) {
                if (canTouch) {
                    if (tick == 23) {
                        drawImageAt(graphics, screenWidth2 - 120, 10, 4, 0);
                    } else if (tick == 25) {
                        drawSpriteRegion(graphics, 0, -30, 4, 0, 0, 120, 197, 1, 0);
                    }
                }
            }
        }
        if (scrollX <= threshold) {
            if (tick == 28) {
                if (canTouch) {
                    drawTiledBackground(graphics, 4);
                    return;
                }
            }
        }
        if (tick == 33) {
            canTouch = false;
            pointerX = 0;
        }
        if (choice > 2) {
            canTouch = false;
            tick = 61;
            choice = 2;
        }
        stage = 32;
        buildLines(choice);
        int menuY = screenHeight2 * 3 / 10;
        if (!canTouch) {
            for (int i1 = 1; labels[i1] != null; ++i1) {
                int menuX = screenWidth2 - measureText(labels[i1]) >> 1;
                graphics.setColor(blendColor(16777215, 0, pointerX++, 10));
                graphics.drawString(labels[i1], menuX, menuY + lineHeight * i1, 20);
            }
            if (tick == 80) {
                canTouch = true;
                ++choice;
                tick = 10;
            }
        }
        drawScrollingImage(graphics, 2, drawY, scrollX);
        if (scrollX <= threshold) {
            drawKeyIcon(graphics, 95 + titleX, scrollX + 25, 2);
            drawKeyIcon(graphics, 50 + titleX, scrollX + 28, 0);
            drawKeyIcon(graphics, 73 + titleX, scrollX + 31, 1);
            drawKeyIcon(graphics, 140 + titleX, scrollX + 32, 5);
            drawKeyIcon(graphics, 88 + titleX, scrollX + 34, 0);
            drawKeyIcon(graphics, 55 + titleX, scrollX + 36, 3);
            drawKeyIcon(graphics, 30 + titleX, scrollX + 38, 4);
            drawKeyIcon(graphics, 120 + titleX, scrollX + 38, 3);
        }
        drawY -= actionSpeed;
        if (drawY <= -screenWidth2) {
            drawY = 0;
        }
        if (scrollX > threshold) {
            scrollX -= 5;
        }
        if ((tick & this.blinkMask) == 0) {
            ++blinkCounter;
        }
        if (titleX == -1) {
            if (blinkCounter > 90) {
                graphics.setColor(16777215);
                graphics.drawString("B\u1ea5m ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", screenWidth2 - measureText("B\u1ea5m ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c") >> 1, screenHeight2 - lineHeight, 0);
            }
        }
        if (titleX != -1) {
            titleX += 3;
        }
        if (titleX == 225 || titleX == 228) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, screenWidth2, screenHeight2);
        }
        if (titleX > 240) {
            stopTimer();
            startTimer(1, 80);
            startStage(4);
            sceneMode = 3;
        }
        if (scrollX <= threshold) {
            if (blinkCounter > 90) {
                if (command == -1) {
                    return;
                }
                if (titleX == -1) {
                    titleX = 0;
                }
            }
        }
    }

    private void drawTiledBackground(Graphics graphics, int index) {
        int x0 = screenWidth2 / 40 + 1;
        int y0 = screenHeight2 / 40 + 1;
        int total = x0 * y0;
        for (int i = 0; i < total; ++i) {
            this.drawSpriteRegion(graphics, i % x0 * 40, i / x0 * 40, 168, index * 40, 0, 40, 40, 0, 0);
        }
    }

    private void drawKeyIcon(Graphics graphics, int x, int y, int index) {
        int[] s0 = new int[12];
        s0[1] = 18;
        s0[2] = 19;
        s0[3] = 23;
        s0[4] = 45;
        s0[5] = 19;
        s0[6] = 67;
        s0[7] = 19;
        s0[8] = 89;
        s0[9] = 20;
        s0[10] = 111;
        s0[11] = 19;
        int[] sx = s0;
        int[] sy = new int[]{16, 2, 19, 2, 17, 2, 17, 3, 17, 2, 18, 2};
        int ti = (index + this.blinkCounter) % 6;
        this.drawSpriteRegion(graphics, x -= sy[ti << 1], y -= sy[(ti << 1) + 1], 3, sx[ti << 1], 0, sx[(ti << 1) + 1], 25, 0, 0);
    }

    private static void drawScrollingImage(Graphics graphics, int index, int x, int y) {
        if (images[index] == null) {
            return;
        }
        graphics.drawImage(images[index], x, y, 0);
        graphics.drawImage(images[index], x + screenWidth2, y, 0);
    }

    private void drawTitleScreen(Graphics graphics, int index) {
        drawImageAt(graphics, 0, 0, 5, 0);
        int x0 = (screenWidth2 >> 1) - 89;
        int x1 = PngRecolor.sine(this.frameCounter << 8) >> 14;
        this.drawSpriteRegion(graphics, x0 - 17 - x1, 268, 7, 0, 0, 49, 31, 0, 0);
        this.drawSpriteRegion(graphics, x0 + 79 + 67 + x1, 268, 7, 0, 0, 49, 31, 1, 0);
        this.drawSpriteRegion(graphics, screenWidth2 >> 1, 285, 8, 0, index * 19, 72, 19, 0, 0);
        this.drawSparkles(graphics);
    }

    private void drawSparkles(Graphics graphics) {
        for (int i = 0; i < 10; ++i) {
            this.drawImageAt(graphics, MathUtil.abs(this.random.nextInt()) % screenWidth2, MathUtil.abs(this.random.nextInt()) % screenHeight2, 186, 0);
        }
    }

    private void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        if (width < 40) {
            width = 40;
        }
        if (height < 30) {
            height = 30;
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int cliptHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, screenWidth2, screenHeight2);
        graphics.setColor(2884352);
        graphics.fillRect(x, y, width, 5);
        graphics.fillRect(x, y + height - 5, width, 5);
        graphics.fillRect(x, y, 5, height);
        graphics.fillRect(x + width - 5, y, 5, height);
        graphics.setColor(7160872);
        graphics.fillRect(x, y + 1, width, 1);
        graphics.fillRect(x, y + 3, width, 1);
        graphics.fillRect(x, y + height - 4, width, 1);
        graphics.fillRect(x, y + height - 2, width, 1);
        graphics.fillRect(x + 3, y, 1, height);
        graphics.fillRect(x + width - 4, y, 1, height);
        graphics.setColor(15450786);
        graphics.fillRect(x + 1, y, 1, height);
        graphics.fillRect(x + width - 2, y, 1, height);
        this.drawSpriteRegion(graphics, x, y, 11, 0, 0, 24, 16, 0, 0);
        this.drawSpriteRegion(graphics, x, y + height - 16, 11, 24, 0, 24, 16, 0, 0);
        this.drawSpriteRegion(graphics, x + width - 24, y, 11, 0, 0, 24, 16, 1, 0);
        this.drawSpriteRegion(graphics, x + width - 24, y + height - 16, 11, 24, 0, 24, 16, 1, 0);
        graphics.setClip(0, 0, screenWidth2, screenHeight2);
        graphics.setClip(clipX, clipY, clipWidth, cliptHeight);
    }

    private void drawEffect(Graphics graphics, int index, int x, int y, int type) {
        switch (this.actorType) {
            case -1: {
                if (tick > 5) {
                    this.effectActive = false;
                }
                return;
            }
        }
        if (tick > 40 && type == 0) {
            int i = 0;
            while (i < 9) {
                stats[0][13 + (i++ + 1)] -= 1;
            }
            this.effectActive = false;
            this.battleActive = false;
            return;
        }
        if (tick > 40 && type == 1) {
            this.effectActive = false;
            this.battleActive = false;
            return;
        }
        if (tick > 40 && type == 2) {
            for (int i = 0; i < this.frameCounters.length; ++i) {
                this.frameCounters[i] = 0;
            }
            this.effectActive = false;
            this.battleActive = false;
            return;
        }
        if (tick > 40 && type == 3) {
            this.dropOffset = 200 + MathUtil.abs(this.random.nextInt() % 50);
            for (int i = 0; i < this.frameCounters.length; ++i) {
                this.frameCounters[i] = 0;
            }
            this.effectActive = false;
            this.battleActive = false;
            return;
        }
        switch (type) {
            case 2: {
                this.drawSpiralParticles(graphics, index, x, y);
                break;
            }
            case 3: {
                this.drawRingParticles(graphics, index, x, y);
                break;
            }
        }
    }

    private void drawSpiralParticles(Graphics graphics, int index, int x, int y) {
        if (tick > 0 && (this.frameCounters[0])++ < 28) {
            this.drawSprite(graphics, index, 2, x, y, 0, 1, this.frameCounters[0] % 14);
        }
        if (tick > 4 && (this.frameCounters[1])++ < 28) {
            this.drawSprite(graphics, index, 2, x + 64, y, 0, 0, this.frameCounters[1] % 14);
        }
        if (tick > 8 && (this.frameCounters[2])++ < 28) {
            this.drawSprite(graphics, index, 2, x + 32, y + 20, 0, 0, this.frameCounters[2] % 14);
        }
        if (tick > 10 && (this.frameCounters[3])++ < 28) {
            this.drawSprite(graphics, index, 2, x, y + 32, 0, 0, this.frameCounters[3] % 14);
        }
        if (tick > 12 && (this.frameCounters[4])++ < 28) {
            this.drawSprite(graphics, index, 2, x - 32, y + 20, 0, 0, this.frameCounters[4] % 14);
        }
        if (tick > 14 && (this.frameCounters[5])++ < 28) {
            this.drawSprite(graphics, index, 2, x - 64, y, 0, 1, this.frameCounters[5] % 14);
        }
        if (tick > 16 && (this.frameCounters[6])++ < 28) {
            this.drawSprite(graphics, index, 2, x - 32, y - 20, 0, 1, this.frameCounters[6] % 14);
        }
        if (tick > 18 && (this.frameCounters[7])++ < 28) {
            this.drawSprite(graphics, index, 2, x, y - 32, 0, 1, this.frameCounters[7] % 14);
        }
        if (tick > 19 && (this.frameCounters[8])++ < 20) {
            this.drawSprite(graphics, index, 2, x + 32, y - 20, 0, 1, this.frameCounters[8] % 14);
        }
    }

    private void drawRingParticles(Graphics graphics, int index, int x, int y) {
        int startX = this.dropOffset;
        int startY = y + x - startX;
        int[][] array = new int[][]{{32, -20}, new int[2], {64, 0}, {32, 20}, {0, 32}, {-32, 30}, {-64, 60}, {-32, 0}, {-32, 32}, {-33, -30}, {-64, -32}, {32, 40}, {32, -20}, {0, 40}, new int[2], {0, 30}, {30, 0}, {45, 20}};
        for (int i = 0; i < 18; ++i) {
            if (tick <= i || this.frameCounters[i]++ >= 23) continue;
            this.drawParticle(graphics, index, startX + array[i][0], startY + array[i][1], x + array[i][0], y + array[i][1], this.frameCounters[i] % 12);
        }
    }

    // Moves the particle down towards targetY in steps, clamping at the target.
    private void drawParticle(Graphics graphics, int index, int x, int y, int targetX, int targetY, int frame) {
        int drop;
        int shift = -(drop = (frame >> 1) % 6 * ((targetY - y) / 3));
        if (y + drop >= targetY) {
            shift = -(drop = targetY - y);
        }
        this.drawSprite(graphics, index, this.actorType, x + shift, y + drop, 0, 1, frame);
    }

    private void drawCommandHint(Graphics graphics, int index, int x, int y, int mode) {
        switch (this.actorType) {
            case -1: {
                return;
            }
        }
        if (this.actorType == 0 || this.actorType == 1) {
            this.drawSprite(graphics, index, this.actorType, x, y, 0, 1, this.tick);
        }
        if (mode == 9) {
            if (this.autoPlay2) {
                this.drawSlideIcon(graphics, screenWidth2 - 70, 80, this.actorType);
                return;
            }
            graphics.setColor(16776960);
            if (this.buildProgress == 0) {
                graphics.drawString(TextTable.lookup(8, (this.actorType << 1) + focusCard * 8), x - 10, y - 40 - this.lineHeight, 0);
                graphics.setColor(16711680);
                graphics.drawString(TextTable.lookup(8, (this.actorType << 1) + focusCard * 8), x - 9, y - 39 - this.lineHeight, 0);
            } else if (this.buildProgress == 1) {
                graphics.drawString(TextTable.lookup(8, (this.actorType << 1) + armor * 8), x - 10, y - 40 - this.lineHeight, 0);
                graphics.setColor(16711680);
                graphics.drawString(TextTable.lookup(8, (this.actorType << 1) + armor * 8), x - 9, y - 39 - this.lineHeight, 0);
            }
        }
    }

    private void drawSlideIcon(Graphics graphics, int x, int y, int actor) {
        int n3 = -1;
        int n4 = 0;
        if (this.tick < 3) {
            n3 = 0;
            n4 = -this.tick;
        } else if (this.tick < 13 && this.tick >= 3) {
            n4 = this.deltas[this.tick % 30];
            n3 = 1;
        } else if (this.tick < 18 && this.tick >= 13) {
            n3 = 2;
        } else if (this.tick < 23 && this.tick >= 18) {
            n3 = 3;
            n4 = this.tick << 1;
        }
        if (n3 < 0) {
            return;
        }
        this.drawImageAt(graphics, x, y - n4, 170 + n3 + actor * 4, 0);
    }

    // Table rows are (actor id, frame count, offset of the frame data); each frame holds six values.
    private void drawSprite(Graphics graphics, int index, int actor, int x, int y, int flip, int shift, int frame) {
        short frameCount = 0;
        short dataOffset = 0;
        for (int n5 = 0; this.titleFontTable[n5] != -1; n5 += 3) {
            if (actor == this.titleFontTable[n5]) {
                frameCount = this.titleFontTable[n5 + 1];
                dataOffset = this.titleFontTable[n5 + 2];
                break;
            }
        }
        int pos = dataOffset + (frame >> shift) % frameCount * 6;
        this.drawSpriteRegion(graphics, x - this.titleFontTable[pos++], y - this.titleFontTable[pos++], 30 + index + (actor << 1), this.titleFontTable[pos++], this.titleFontTable[pos++], this.titleFontTable[pos++], this.titleFontTable[pos], flip, 0);
    }

    private boolean canAfford(int n, int n2, int n3) {
        int n4 = 0;
        boolean enough = true;
        switch (n2) {
            case 0: {
                n4 = 0;
                break;
            }
            case 1: {
                n4 = 10;
                break;
            }
            case 2: {
                n4 = 27;
                break;
            }
            case 3: {
                n4 = 54;
                n3 /= 4;
                break;
            }
        }
        if (n2 == 1) {
            if (n3 == 13) {
                n3 = 16;
            }
        }
        int n5 = n4 + n3;
        int n6 = n5 * 3;
        if (stats[n][5] < this.palette[n6++]) {
            enough = false;
        }
        if (stats[n][6] < this.palette[n6++]) {
            enough = false;
        }
        if (stats[n][7] < this.palette[n6]) {
            enough = false;
        }
        return enough;
    }

    private boolean isAvailable(int n) {
        if (!this.actionPending) {
            return true;
        }
        switch (actionMode) {
            case 0: {
                if (this.unlockFlags[n] == 0) {
                    return false;
                }
                if (n == 1) {
                    if (this.countTilesOfKind(0, 1) >= 2 || this.countTilesOfKind(1, 1) >= 2) {
                        return false;
                    }
                }
                break;
            }
            case 1: {
                if (this.unlockFlags[10 + n] == 0) {
                    return false;
                }
                switch (n) {
                    case 1: {
                        if (this.countMatchingUnits(0, 1, false) < 2) break;
                        return false;
                    }
                    case 11: {
                        if (this.countMatchingUnits(0, 11, false) < 5) break;
                        return false;
                    }
                    case 12: {
                        if (this.countMatchingUnits(0, 12, false) < 5) break;
                        return false;
                    }
                }
                break;
            }
            case 2: {
                if (this.unlockFlags[24 + n] == 0) {
                    return false;
                }
                break;
            }
            case 3: {
                if (this.unlockFlags[44 + n] == 0) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    private void applyInput() {
        boolean moved = false;
        boolean confirmed = false;
        int newIndex = 1000;
        switch (command) {
            case 2:
            case 12: {
                newIndex = this.actionState - 3;
                moved = true;
                break;
            }
            case 4:
            case 14: {
                newIndex = this.actionState - 1;
                moved = true;
                break;
            }
            case 6:
            case 16: {
                newIndex = this.actionState + 1;
                moved = true;
                break;
            }
            case 8:
            case 18: {
                newIndex = this.actionState + 3;
                moved = true;
                break;
            }
            case 5:
            case 15:
            case 25: {
                confirmed = true;
                break;
            }
            case 17: {
                this.startStage(6);
                this.lastChoice = this.currentChoice;
                return;
            }
        }
        if ((newIndex = newIndex & 0xff) != this.actionState) {
            if (newIndex < this.itemTotal) {
                this.actionState = newIndex;
            }
        } else {
            confirmed = true;
        }
        if (moved) {
            return;
        }
        if (this.actionState != this.actionTarget) {
            this.checkpointX = 0;
        }
        this.actionTarget = this.actionState;
        if (confirmed) {
            this.dispatchAction();
            this.startStage(8);
            this.lastChoice = this.currentChoice;
        }
    }

    private boolean handleAction() {
        boolean affordable = true;
        if (!this.autoAdvance) {
            affordable = this.canAfford(0, 2, this.actionTarget);
        }
        switch (command) {
            case 4:
            case 14: {
                if (this.actionState <= 0) break;
                --this.actionState;
                break;
            }
            case 6:
            case 16: {
                if (this.actionState >= 2) break;
                ++this.actionState;
                break;
            }
            case 5:
            case 15:
            case 25: {
                if (affordable) {
                    if (this.actionState == 0) {
                        this.dispatchAction();
                    }
                }
                if (this.autoAdvance) {
                    if (this.actionState == 0) {
                        this.dispatchAction();
                    }
                }
                this.startStage(6);
                break;
            }
            case 17: {
                this.actionState = 1;
                this.startStage(6);
            }
        }
        this.level = -1;
        this.command = -1;
        return affordable;
    }
}
