package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends encode implements PlayerListener {
    public QXZBMIDlet midlet;
    public boolean running;
    public static boolean muted = false;
    public Player player;
    public InputStream stream;
    public byte cursorRow2;
    public byte cursorCol2;
    public byte[] buffer2;
    public byte mode2;
    public byte level;
    public byte fadeStep;
    public byte command;
    public int musicPosition;
    public TimerTask timerTask;
    public Timer timer;
    public static int screenWidth;
    public static int screenHeight;
    public int scrollX;
    public int scrollY;
    public int clipRight;
    public int clipBottom;
    public String[] commandList;
    public int lineCount;
    public int scrollMax;
    public String message;
    public boolean dirty;
    public String caption;
    public String subtitle;
    public String hintText;
    public String errorText;
    public int messageTimer;
    public byte cursorRow;
    public byte cursorCol;
    public int currentScene;
    public int coins;
    public static Image[] images;
    public byte[] footprintSizes;
    public int frame;
    public boolean entityDestroyed;
    public byte[] costs;
    public byte[] spawnList;
    public int entityCount;
    public int nextSpawn;
    public short cachedPathA;
    public short cachedPathB;
    public short cachedPathC;
    public int difficulty;
    public boolean fastMode;
    public boolean autoPlay2;
    public short[] tileFlags;
    public int[][] stats;
    public short[][] cells;
    public UnitSprite[][] sprites;
    public int[][] tileData;
    public int cursorX;
    public int cursorY;
    public int camX;
    public int camY;
    public byte[] directionTable;
    public int backX;
    public int backY;
    public int flashTimer;
    public int flashColor;

    private boolean isAreaBlocked(int n, int n2, int n3) {
        n2 = this.getSpriteBase(n2, n3) - 72;
        final byte b = footprintSizes[n2 << 1];
        final byte b2 = footprintSizes[(n2 << 1) + 1];
        int n4 = 0;
        for (int i = 0; i < b2; ++i) {
            for (int j = 0; j < b; ++j) {
                if (n + n4 + j <= 4095 && n + n4 + j >= 0) {
                    switch (tileFlags[n + n4 + j] & 0x300) {
                        case 512: {
                            return true;
                        }
                    }
                }
            }
            n4 += 64;
        }
        return false;
    }

    private void findNextSpawn() {
        int n = this.entityCount;
        while (spawnList[n] >= 0) {
            if (this.countMatchingUnits(1, spawnList[n], false) < spawnList[n + 1]) {
                this.nextSpawn = spawnList[n];
                return;
            }
            n += 2;
        }
        if (spawnList[n] == -1) {
            this.entityCount = n + 1;
        }
        this.nextSpawn = -1;
    }

    private boolean handleCardKey(int n) {
        int n2 = this.stats[1][2] + this.stats[1][49];
        if (this.stats[1][3] > n2 && n2 < 30) {
            if (!this.canAfford(1, 0, n)) return false;
            final int n3 = this.stats[0][0];
            switch (n) {
                case 2: {
                    if (n3 != 0) {
                        n = 3;
                        break;
                    }
                    break;
                }
                case 3: {
                    if (n3 == 0) {
                        n = 2;
                        break;
                    }
                    break;
                }
                case 5: {
                    if (n3 >= 2) {
                        n = 6;
                        break;
                    }
                    break;
                }
                case 6: {
                    if (n3 < 2) {
                        n = 5;
                        break;
                    }
                    break;
                }
                case 8: {
                    if (this.countMatchingUnits(1, 3, true) == 0) return false;
                    break;
                }
            }
            if (this.stats[1][57 + n] + this.stats[1][67 + n] >= this.stats[1][77 + n]) return false;
            this.boostUnits(1, n);
            return true;
        }
        return false;
    }

    private int findNearestFreeTile(final int n, final int n2) {
        int i = n >> 8 & 0x3F;
        int j = n & 0x3F;
        final int n3 = n2 & 0x3;
        int direction = 0;
        int n4 = 2;
        int n5 = 0;
        int n6 = 0;
        short n7 = 0;
        switch (n3) {
            case 1: {
                n7 = this.cachedPathA;
                break;
            }
            case 2: {
                n7 = this.cachedPathB;
                break;
            }
            case 3: {
                n7 = this.cachedPathC;
                break;
            }
        }
        if (n7 >= 0) {
            i = (n7 >> 8 & 0x3F);
            j = (n7 & 0x3F);
            if ((this.tileFlags[i + (j << 6)] & 0x7FFF) != 0x0) {
                return n7;
            }
        }
        // walk outward in a square spiral until a matching tile is found
        for (int n8 = 0; n8 < 65536; ++n8) {
            if (((i | j) & 0xFFFFFFC0) == 0x0) {
                final int n9 = i + (j << 6);
                if ((this.tileFlags[n9] & 0x300) == 0x300 && (this.tileFlags[n9] & 0x3) == n3) {
                    final short n10 = (short)(i << 8 | j);
                    switch (n3) {
                        case 1: {
                            this.cachedPathA = n10;
                            break;
                        }
                        case 2: {
                            this.cachedPathB = n10;
                            break;
                        }
                        case 3: {
                            this.cachedPathC = n10;
                            break;
                        }
                    }
                    return n10;
                }
            }
            switch (direction) {
                case 0: {
                    ++i;
                    break;
                }
                case 1: {
                    ++j;
                    break;
                }
                case 2: {
                    --i;
                    break;
                }
                case 3: {
                    --j;
                    break;
                }
            }
            ++n5;
            if (n5 == n4) {
                n5 = 0;
                ++n6;
                direction = (direction + 1 & 0x3);
                if (n6 == 2) {
                    n6 = 0;
                    ++n4;
                }
            }
        }
        return n;
    }

    private int getFormationType(final int n) {
        final int n2 = this.stats[n][5];
        final int n3 = this.stats[n][7];
        final int n4 = n2 + n3 + this.stats[n][6];
        if ((n2 << 16) / n4 < 21845) return 769;
        if ((n3 << 16) / n4 < 21845) return 771;
        return 770;
    }

    private boolean tryMoveAndAttack(final int n, final int n2) {
        final int n3 = this.cells[n][n2 + 3] & 0xFF;
        final int n4 = this.cells[n][n2 + 0] >> 8 & 0xFF;
        final int n5 = this.cells[n][n2 + 0] & 0xFF;
        int n6 = 0;
        switch (n3) {
            case 4:
            case 5:
            case 8: {
                n6 = 16;
                break;
            }
            case 1:
            case 2:
            case 3:
            case 6:
            case 7: {
                n6 = 9;
                break;
            }
            case 9: {
                n6 = 1;
                break;
            }
        }
        final int n7 = n ^ 1;
        int n8 = this.stats[n7][2];
        int n9 = 0;
        int n10 = 0;
        while (n9 < n8) {
            final int n11 = this.cells[n7][n10] >> 8 & 0xFF;
            final int n12 = this.cells[n7][n10] & 0xFF;
            final int n13 = n11 - n4;
            final int n14 = n12 - n5;
            final int n15;
            if ((n15 = n13 * n13 + n14 * n14) <= 1) {
                this.cells[n][n2 + 7] &= 0xFFF0;
                final short[] array = this.cells[n];
                final int n16 = n2 + 7;
                array[n16] |= 0x2;
                this.cells[n][n2 + 5] = this.cells[n7][n10 + 0];
                this.cells[n][n2 + 2] = this.cells[n][n2 + 0];
                this.updateDirectionFlags(n, n2, n11, n12);
                if ((this.cells[n7][n10 + 7] & 0xF) == 2) return true;
                this.cells[n7][n10 + 7] &= 0xFFF0;
                final short[] array2 = this.cells[n7];
                final int n17 = n10 + 7;
                array2[n17] |= 0x2;
                this.cells[n7][n10 + 5] = this.cells[n][n2 + 0];
                this.cells[n7][n10 + 2] = this.cells[n7][n10 + 2];
                this.updateDirectionFlags(n7, n10, n4, n5);
                return true;
            }
            if (n15 <= n6) {
                switch (n3) {
                    case 4:
                    case 8: {
                        this.cells[n][n2 + 7] &= 0xFFF0;
                        final short[] array3 = this.cells[n];
                        final int n18 = n2 + 7;
                        array3[n18] |= 0x2;
                        this.cells[n][n2 + 5] = this.cells[n7][n10 + 0];
                        this.cells[n][n2 + 2] = this.cells[n][n2 + 0];
                        this.updateDirectionFlags(n, n2, n11, n12);
                        if ((this.cells[n7][n10 + 7] & 0xF) == 2) return true;
                        this.cells[n7][n10 + 2] = this.cells[n][n2 + 0];
                        this.updateDirectionFlags(n7, n10, n4, n5);
                        return true;
                    }
                    default: {
                        this.cells[n][n2 + 2] = this.cells[n7][n10 + 0];
                        return true;
                    }
                }
            } else {
                ++n9;
                n10 += 8;
            }
        }
        return false;
    }

    private void pickNearestTarget(final int n, final int n2) {
        final int n3 = this.cells[n][n2 + 3] & 0xFF;
        final int n4 = this.cells[n][n2 + 0] >> 8 & 0x3F;
        final int n5 = this.cells[n][n2 + 0] & 0x3F;
        int n6 = 0;
        switch (n3) {
            case 4:
            case 5:
            case 8: {
                n6 = 16;
                break;
            }
            case 1:
            case 2:
            case 3:
            case 6:
            case 7: {
                n6 = 9;
                break;
            }
            case 9: {
                n6 = 1;
                break;
            }
        }
        final int n7 = n ^ 1;
        int n8 = this.stats[n7][4];
        int n9 = Integer.MAX_VALUE;
        int n10 = -1;
        int n11 = 0;
        int n12 = 0;
        while (n11 < n8) {
            final int n13 = this.tileData[n7][n12 + 0] >> 8 & 0x3F;
            final int n14 = this.tileData[n7][n12 + 0] & 0x3F;
            int n15;
            if ((n15 = (n13 - n4) * (n13 - n4) + (n14 - n5) * (n14 - n5)) > 0 && n15 <= n6) {
                if ((this.tileData[n7][n12 + 3] & 0xFF) == 0xC) {
                    n10 = n12;
                    break;
                }
                if (n15 < n9) {
                    n9 = n15;
                    n10 = n12;
                }
            }
            ++n11;
            n12 += 4;
        }
        if (n10 >= 0) {
            switch (n3) {
                case 4:
                case 8: {
                    this.cells[n][n2 + 7] &= 0xFFF0;
                    final short[] array = this.cells[n];
                    final int n16 = n2 + 7;
                    array[n16] |= 0x2;
                    this.cells[n][n2 + 5] = (short)this.tileData[n7][n10 + 0];
                    this.updateDirectionFlags(n, n2, this.tileData[n7][n10 + 0] >> 8 & 0x3F, this.tileData[n7][n10 + 0] & 0x3F);
                    this.cells[n][n2 + 2] = this.cells[n][n2 + 0];
                    break;
                }
                default: {
                    this.cells[n][n2 + 2] = (short)this.tileData[n7][n10 + 0];
                    break;
                }
            }
        }
    }

    private void applyTileDamage(final int n, final int n2, final int n3, final int n4) {
        final int n5 = this.cells[n][n2 + 3] & 0xFF;
        switch (this.tileFlags[n3] & 0x300) {
            case 256: {
                final int n6 = (this.tileFlags[n3] & 0xFF) << 2;
                int n7 = this.tileData[n4][n6 + 2] & 0xFF;
                final int n8 = this.tileData[n4][n6 + 3] & 0xFF;
                int n9 = 0;
                int n10 = (this.stats[n][13 + n5] << 4) / this.stats[n4][n8 + 33];
                if (n8 == 13) {
                    n10 = (this.stats[n][13 + n5] << 4) / this.stats[n4][93];
                }
                n7 -= n10;
                if (this.difficulty == 16 && n4 == 1 && n8 == 9 && n7 < 50 && !this.fastMode) {
                    n7 += n10;
                }
                if (n7 > 0) {
                    final int[] array = this.tileData[n4];
                    final int n12 = n6 + 2;
                    array[n12] &= 0xFFFFFF00;
                    final int[] array2 = this.tileData[n4];
                    final int n13 = n6 + 2;
                    array2[n13] |= (n7 | Integer.MIN_VALUE | 0x10000000);
                } else {
                    this.removeEntry(n4, this.tileFlags[n3] & 0xFF);
                    this.cells[n][n2 + 7] = 0;
                }
                if (n4 == 0) {
                    this.setFooter();
                    break;
                }
                if (n4 == 1) {
                    this.dirty = true;
                    break;
                }
                break;
            }
            case 512: {
                final int n14 = (this.tileFlags[n3] & 0xFF) << 3;
                int n15 = this.cells[n4][n14 + 4] & 0xFF;
                final int n16 = this.cells[n4][n14 + 3] & 0xFF;
                int n17 = 0;
                int n18 = (this.stats[n][13 + n5] << 4) / this.stats[n4][23 + n16];
                n15 -= n18;
                if ((this.difficulty == 16 || this.autoPlay2) && n4 == 0) {
                    n15 += n18;
                }
                if (n15 > 0) {
                    final short[] array3 = this.cells[n4];
                    final int n19 = n14 + 4;
                    array3[n19] &= 0xFF00;
                    final short[] array4 = this.cells[n4];
                    final int n20 = n14 + 4;
                    array4[n20] |= (short)(n15 | 0x1000);
                    if (n2 >= 0) {
                        this.cells[n4][n14 + 2] = this.cells[n][n2 + 0];
                    }
                    break;
                }
                if (this.sprites[n4][n14 >> 3] != null) {
                    this.sprites[n4][n14 >> 3].dying = true;
                    if (!this.sprites[n4][n14 >> 3].isAction(6) && !this.sprites[n4][n14 >> 3].isAction(7)) {
                        break;
                    }
                    this.removeUnit(n4, this.tileFlags[n3] & 0xFF);
                    this.cells[n][n2 + 7] = 0;
                    break;
                } else {
                    break;
                }
            }
        }
    }

    private void applyHitToTarget(final int n, final int n2, final int n3) {
        switch (n3 & 0x300) {
            case 256: {
                final int n4 = (n3 & 0xFF) << 2;
                int n5 = this.tileData[n][n4 + 2] & 0xFF;
                final int n6 = this.tileData[n][n4 + 3] & 0xFF;
                n5 -= 8;
                if (n5 > 0) {
                    final int[] array = this.tileData[n];
                    final int n7 = n4 + 2;
                    array[n7] &= 0xFFFFFF00;
                    final int[] array2 = this.tileData[n];
                    final int n8 = n4 + 2;
                    array2[n8] |= (n5 | Integer.MIN_VALUE | 0x8000000);
                    break;
                }
                this.removeEntry(n, n3 & 0xFF);
                if (n6 == 11 && this.stats[0][2] > this.stats[0][3]) {
                    this.stats[0][3] = this.stats[0][2];
                }
                this.entityDestroyed = true;
                this.applyTerrainBonus(n, 1, n6);
                if (n == 0) {
                    this.messageTimer = 20;
                    this.message = String.valueOf(TextTable.lookup(6, n6)) + TextTable.lookup(6, 18);
                    break;
                }
                break;
            }
            case 512: {
                final int n9 = (n3 & 0xFF) << 3;
                int n10 = this.cells[n][n9 + 4] & 0xFF;
                final int n11 = this.cells[n][n9 + 3] & 0xFF;
                n10 -= 8;
                if (n10 > 0) {
                    final short[] array3 = this.cells[n];
                    final int n12 = n9 + 4;
                    array3[n12] &= 0xFF00;
                    final short[] array4 = this.cells[n];
                    final int n13 = n9 + 4;
                    array4[n13] |= (short)(n10 | 0x800);
                    if (n2 >= 0) {
                        return;
                    }
                }
                this.sprites[n][n9 >> 3].dying = true;
                if (!this.sprites[n][n9 >> 3].isAction(6) && !this.sprites[n][n9 >> 3].isAction(7)) {
                    break;
                }
                this.removeUnit(n, n3 & 0xFF);
                this.entityDestroyed = true;
                this.applyTerrainBonus(n, 0, n11);
                if (n == 0) {
                    this.messageTimer = 20;
                    this.message = String.valueOf(TextTable.lookup(31, n11)) + TextTable.lookup(31, 11);
                    break;
                }
                break;
            }
        }
    }

    private void bumpHitCount(final int n, final int n2) {
        final short n3 = this.cells[n][n2 + 5];
        final int n4 = (n3 >>> 8) + ((n3 & 0xFF) << 6);
        final int n5 = (this.tileFlags[n4] & 0xFF) << 2;
        int n6 = this.tileData[n][n5 + 2] & 0xFF;
        if ((this.nextRandom() & 0x1) == 0x0) {
            ++n6;
        }
        if (n6 <= 255) {
            final int[] array = this.tileData[n];
            final int n7 = n5 + 2;
            array[n7] &= 0xFFFFFF00;
            final int[] array2 = this.tileData[n];
            final int n8 = n5 + 2;
            array2[n8] |= (n6 | Integer.MIN_VALUE);
            return;
        }
        this.cells[n][n2 + 7] = 0;
    }

    private int chooseTargetCell(final int n, final int n2, final int n3) {
        int i;
        if ((i = this.stats[n][8]) == -1) return n2;
        switch (n3 & 0xF0) {
            case 16:
            case 48: {
                int squaredDistance = MathUtil.squaredDistance(i >> 8 & 0xFF, i & 0xFF, n2 >> 8 & 0xFF, n2 & 0xFF);
                int n4 = 0;
                int n5 = 0;
                for (int j = 0; j < 2; ++j) {
                    final int n6;
                    if (this.stats[n][10 + j] > 0 && (n6 = MathUtil.squaredDistance(n2 >> 8 & 0xFF, n2 & 0xFF, this.stats[n][10 + j] >> 8 & 0xFF, this.stats[n][10 + j] & 0xFF)) <= squaredDistance) {
                        squaredDistance = n6;
                        n4 = this.stats[n][10 + j];
                    }
                }
                if (n4 == 0) break;
                return n4;
            }
            case 32: {
                int k;
                if ((k = this.stats[n][9]) > 0) {
                    final int n8 = n2 >> 8 & 0xFF;
                    final int n9 = n2 & 0xFF;
                    if (MathUtil.squaredDistance(k >> 8 & 0xFF, k & 0xFF, n8, n9) <= MathUtil.squaredDistance(i >> 8 & 0xFF, i & 0xFF, n8, n9)) {
                        i = k;
                    }
                }
                return i;
            }
        }
        return i;
    }

    private void updateUnits2() {
        for (int i = 0; i < this.stats[0][2]; ++i) {
            this.clearAround(0, i);
        }
        if (this.stats[0][4] <= 0) return;
        final int n = this.frame % this.stats[0][4] << 2;
        final int n2 = this.tileData[0][n + 0] & 0xFF;
        final int n3 = this.tileData[0][n + 0] >> 8 & 0xFF;
        if ((this.tileData[0][n + 2] & 0x40000000) == 0x0) {
            if ((this.tileData[0][n + 3] & 0xFF) == 0xC) {
                this.markArea(n3, n2, 6);
                return;
            }
            this.markArea(n3, n2, 3);
        }
    }

    private void changeScene() {
        if (this.coins == this.currentScene) return;
        images[41] = null;
        switch (this.currentScene) {
            case 0x1: {
                this.resetCamera();
                return;
            }
            case 0x2: {
                this.scrollX = 0;
                this.scrollY = 27;
                this.clipBottom = screenHeight;
                this.clipRight = screenWidth;
                this.resetScroll(this.commandList);
                return;
            }
            case 0x4:
            case 0x10:
            case 0x17: {
                this.resetClip();
                this.resetScroll(this.commandList);
                return;
            }
            case 0x7: {
                this.costs = null;
                this.resetScroll(this.commandList);
                return;
            }
            case 0xB: {
                this.clearLevel();
                return;
            }
            case 0xE: {
                this.resetScroll(this.commandList);
                clearImageCache();
                break;
            }
            case 0xF:
            case 0x11: {
                this.subtitle = null;
                this.hintText = null;
                this.errorText = null;
                clearImageCache();
                break;
            }
            case 0x13: {
                this.initTiles();
                System.gc();
                return;
            }
            case 0x15:
            case 0x18: {
                clearImageCache();
                break;
            }
        }
        System.gc();
    }

    private static void clearImageCache() {
        for (int i = 0; i < images.length; ++i) {
            images[i] = null;
        }
        System.gc();
    }

    private void resetCamera() {
        this.camX = this.backX;
        this.camY = this.backY;
        this.cursorX = this.flashTimer;
        this.cursorY = this.flashColor;
        this.level = -1;
        this.command = -1;
    }

    private void updateMoveStep(final int n, final int n2) {
        final short n3 = this.cells[n][n2 + 6];
        if ((n3 & 0xF00) == 0x0 && this.cells[n][n2 + 2] != this.cells[n][n2 + 0]) {
            final int n4 = n2 >> 3;
            if (n == 0) {
                this.highlightRow(0, n4);
                if (this.stepAlongPath(n, n4)) {
                    this.updateObjectFlags(0, n4);
                }
                this.clearAround(0, n4);
                return;
            }
            if (this.stepAlongPath(n, n4)) {
                this.updateObjectFlags(n, n4);
            }
        } else {
            int n5 = 0;
            if (n3 != 0) {
                switch (this.cells[n][n2 + 3] & 0xFF) {
                    case 0:
                    case 7:
                    case 8: {
                        n5 = 512;
                        break;
                    }
                    case 2:
                    case 4: {
                        n5 = 1024;
                        break;
                    }
                    case 3:
                    case 5:
                    case 6: {
                        n5 = 1280;
                        break;
                    }
                    case 1:
                    case 9: {
                        n5 = 1536;
                        break;
                    }
                }
                this.cells[n][n2 + 6] = (short)(n3 - n5 & 0xF00 | (n3 & 0xFF));
                if (n3 < this.cells[n][n2 + 6]) {
                    this.cells[n][n2 + 6] &= 0xFF;
                }
            }
        }
    }

    private boolean stepAlongPath(final int n, final int n2) {
        final int n3 = n2 << 3;
        final short n4 = this.cells[n][n3];
        final short n5 = this.cells[n][n3 + 2];
        if (n4 == n5) {
            return false;
        }
        final short n6 = this.cells[n][n3 + 1];
        int n7 = n4 >> 8 & 0xFF;
        int n8 = n4 & 0xFF;
        final short n9 = (short)(this.tileFlags[(n8 << 6) + n7] & 0xFFF);
        int n10 = n7;
        int n11 = n8;
        int n12 = (n5 & 0xFF) - n8;
        int n13 = (n5 >> 8 & 0xFF) - n7;
        int n14 = 1;
        if (n12 == 0) {
            n14 = 0;
        } else if (n12 < 0) {
            n14 = -1;
            n12 = -n12;
        }
        int n15 = 1;
        if (n13 == 0) {
            n15 = 0;
        } else if (n13 < 0) {
            n15 = -1;
            n13 = -n13;
        }
        // line-stepping error term kept in the high byte of slot 3
        final int n16 = this.cells[n][n3 + 3] >> 8;
        int n18;
        if (n12 > n13) {
            if ((n18 = n16 + n12) << 1 >= n13) {
                n7 += n15;
                n18 -= n13;
            }
            n8 += n14;
        } else {
            if ((n18 = n16 + n13) << 1 >= n12) {
                n8 += n14;
                n18 -= n12;
            }
            n7 += n15;
        }
        this.cells[n][n3 + 3] &= 0xFF;
        final short[] array = this.cells[n];
        final int n19 = n3 + 3;
        array[n19] |= (short)n18 << 8;
        if ((n7 & 0x3F) > 63) {
            n10 = n7;
        }
        if ((n8 & 0x3F) > 63) {
            n11 = n8;
        }
        final short n20 = (short)(n7 << 8 & 0xFF00 | n8 & 0xFF);
        if ((this.tileFlags[(n8 << 6) + n7] & 0xFFF) != 0x0 || n20 == n6) {
            if (n20 == n5) {
                final short n21 = this.cells[n][n3 + 0];
                this.cells[n][n3 + 1] = n21;
                this.cells[n][n3 + 0] = n20;
                this.updateObjectFlags(n, n3 >> 3);
                this.cells[n][n3 + 6] &= 0xFF;
                this.cells[n][n3 + 0] = n21;
                this.cells[n][n3 + 2] = n21;
                this.handleTileEvent(n, n3, n7, n8);
                return false;
            }
            // the table lists, per heading, offsets into its leading dx/dy pairs
            int n22 = ((this.cells[n][n3 + 6] & 0xFF) << 3) + 16;
            n7 = n10;
            n8 = n11;
            int i;
            for (i = 0; i < 7; ++i) {
                final byte b = this.directionTable[n22++];
                final byte b2 = (byte)(b + 1);
                final int n23 = n7 + this.directionTable[b];
                final int n24 = n8 + this.directionTable[b2];
                if (((n23 | n24) & 0xFFFFFFC0) == 0x0 && (this.tileFlags[(n24 << 6) + n23] & 0xFFF) == 0x0 && (n23 << 8 | n24) != n6) {
                    n7 = n23;
                    n8 = n24;
                    this.cells[n][n3 + 3] &= 0xFF;
                    i = 8;
                }
            }
            if (i == 7) {
                this.cells[n][n3 + 6] &= 0xFF;
                return false;
            }
        }
        final int n25 = n7 & 0x3F;
        final int n26 = n8 & 0x3F;
        this.tileFlags[(n11 << 6) + n10] &= 0xF000;
        this.tileFlags[(n26 << 6) + n25] &= ~0xFFF;
        this.tileFlags[(n26 << 6) + n25] |= n9;
        this.cells[n][n3 + 1] = this.cells[n][n3];
        this.cells[n][n3] = (short)(n25 << 8 | n26);
        return true;
    }

}
