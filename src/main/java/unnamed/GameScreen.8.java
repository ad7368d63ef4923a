package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends encode implements PlayerListener {

    public QXZBMIDlet core;
    public boolean running;
    public static boolean muted = false;
    public Player player;
    public InputStream stream;

    public byte cursorCol2;
    public byte cursorRow2;
    public byte mode2;

    public byte level;

    public int musicPosition;
    public Timer timer;
    public static int worldX;
    public static int worldY;
    public int clipBottom;
    public int lineCount;
    public int height;
    public Font font;
    public String message;
    public byte[] animFlags;

    public int frame;

    public static boolean imageError;
    public BoardPlayer hero;
    public int barWidth; // status-bar fill level, 0..127

    public boolean canPlace;
    public Random random;
    public byte[] unlockFlags;
    public int actionId;
    public int actionMode;
    public boolean actionPending;
    public int actionAnim;
    public int actionTarget;
    public int actionState2;
    public byte[] entityData;
    public int difficulty;
    public boolean autoPlay2;
    public int bossX;
    public int bossY;

    public short[] tileFlags;
    public short[] tileAttrs;
    public int[][] stats;
    public short[][] cells;
    public AnimatedSprite[][] sprites;
    public short[][] markers;

    public int[][] tileData;
    public int cursorX;
    public int cursorY;
    public int currentChoice;
    public int selectMode;
    public int busyFlag;
    public int checkC;
    public int checkD;
    public int checkB;
    public byte discardCount;
    public boolean effectActive;
    public boolean battleActive;
    public static byte focusCard;
    public static byte armor;
    public static byte cardMask;

    // Draws the status frame and a randomly growing bar; once the bar is
    // done (or drawing is skipped), the hero is stepped and the stage moves
    // on when it has finished.
    private void drawHud(Graphics g) {
        if (difficulty != 16 && !(autoPlay2)) {
            drawImageAt(g, 0, 0, 104, 0);
            drawImageAt(g, 0, 94, 19, 0);
            drawImageAt(g, 25, 94, 21, 0);
            drawCardSlot(g, 40, 110, 22, focusCard * 49, 0, 49, 49, 0, 0);
            drawImageAt(g, 155, 160, 21, 0);
            drawCardSlot(g, 170, 176, 22, armor * 49, 0, 49, 49, 1, 0);
            drawImageAt(g, 30, 260, 20, 0);
            int width = barWidth;
            g.setColor(0x5c260a);
            if (width > 113) {
                g.fillRect(73, 267, 113, 9);
            } else {
                g.fillRect(73, 267, width, 9);
            }
            g.setColor(0x6f3405);
            if (width > 118) {
                g.fillRect(73, 268, 118, 7);
            } else {
                g.fillRect(73, 268, width, 7);
            }
            g.setColor(0x884412);
            if (width > 121) {
                g.fillRect(73, 269, 121, 5);
            } else {
                g.fillRect(73, 269, width, 5);
            }
            g.setColor(0xb06b22);
            if (width > 124) {
                g.fillRect(73, 270, 124, 3);
            } else {
                g.fillRect(73, 270, width, 3);
            }
            g.setColor(0xd19537);
            g.fillRect(73, 271, barWidth, 1);
            frame += (random.nextInt() & 10);
            if (frame < 128 && barWidth < 128) {
                barWidth = frame;
                return;
            } else {
                barWidth = 127;
                frame = 0;
            }
        }

        hero.run();
        frame = 128;

        if (hero.finished) {
            advanceStage(6);
        }
    }

    private void clearLevel() {
        if (difficulty == 0 && canPlace) {
            int bx = hero.positions[0];
            int by = hero.positions[1];
            tileFlags[bx + 1 + (by + 1 << 6) & 4095] = 0;
            tileFlags[bx - 1 + (by + 1 << 6) & 4095] = 0;
            tileFlags[bx + 1 + (by << 6) & 4095] = 0;
            int dx = animFlags[28];
            int dy = animFlags[29];
            addTile(0, 9, bx, by, 255, false);
            placeUnit(0, 0, bx + dx, by + dy, false);
            placeUnit(0, 0, bx - dx, by + dy, false);
            if (bossX < 2) {
                placeUnit(0, 1, bx + dx, by, false);
            }
            spawnItems(0, MathUtil.abs(random.nextInt() % 7));
            cursorX = bx;
            cursorY = by;
            currentChoice = (cursorX + (cursorY << 6)) & 4095;
            bx = hero.positions[2];
            by = hero.positions[3];
            tileFlags[bx + 1 + (by + 1 << 6) & 4095] = -32768;
            tileFlags[bx - 1 + (by + 1 << 6) & 4095] = -32768;
            applyEvents(1);
        }
        if (bossY != 0) {
            loadLevel(bossY);
        }

        stats[0][3] = 14;
        stats[1][3] = 14;

        hero.release();
        hero = null;
        message = null;
    }

    // Records in the entity data are separated by -1; returns the offset of
    // the given record.
    private int findEntryOffset(byte section) {
        int p = 0;
        for (int s = 0; s < section; s++) {
            while (entityData[p] != -1) {
                p++;
            }
            p++;
        }
        return p;
    }

    private void applyEvents(int side) {
        int i = findEntryOffset(armor);
        while (side != 0) {
            if (entityData[i] == -1) {
                return;
            }
            if (entityData[i] == 9) {
                addTile(side, 9, hero.positions[2], hero.positions[3], running ? 2 : 255, false);
            } else {
                int q;
                q = findFreeTile(stats[side][8], side, entityData[i]);
                addTile(side, entityData[i], q >> 8 & 255, q & 255, 255, false);
            }
            i += 2;
        }
    }

    private void spawnItems(int side, int count) {
        for (int n = 0; n < count; n++) {
            int q;
            q = findFreeTileNear(stats[side][8]);
            placeUnit(side, MathUtil.abs(random.nextInt() % 7) + 1, (q >> 8) & 255, q & 255, false);
        }
    }

    private void addTile(int side, int type, int col2, int row2, int flags, boolean chargeBank) {
        int tile;
        if ((tile = stats[side][4]) > 22) {
            return;
        }
        stats[side][89]++;
        addFlag(side, 3, type);
        int base = tile << 2;
        col2 &= 63;
        row2 &= 63;
        markTile(side, type, col2, row2, tile);
        if (side == 0 && (flags & 1073741824) == 0) {
            markArea(col2, row2, 3);
        }
        switch (type) {
            case 0:
                stats[side][9] = col2 << 8 | row2;
                break;
            case 9:
                stats[side][8] = col2 << 8 | row2;
                if ((flags & 1073741824) == 0) {
                    stats[side][3] += 6;
                }
                break;
            case 11:
                if ((flags & 1073741824) == 0) {
                    stats[side][3] += 7;
                }
                break;
            case 12:
                if ((flags & 1073741824) == 0) {
                    int lt = stats[side][48] << 2;
                    markers[side][lt+0] = (short) base;
                    markers[side][lt+1] = 1000;
                    markers[side][lt+2] = (short) ((col2 << 8) + row2);
                    markers[side][lt+3] = 0;
                    // the marker offset is kept in the top byte of the type
                    type |= (lt << 24);
                    stats[side][48]++;
                }
                break;
        }
        tileData[side][base + 0] = (col2 << 8) & 65280 | row2 & 255;
        tileData[side][base + 1] = type;
        tileData[side][base + 2] = flags;
        tileData[side][base + 3] = type;
        stats[side][4]++;
        type &= 255;
        if (chargeBank) {
            int bank = 0;
            if (type == 12) {
                bank = (unlockFlags[41] + unlockFlags[42]) + unlockFlags[43];
            }
            removeTerrainBonus(side, 1, type + bank);
        }
        if (type != 1 && type != 11 && type != 12 && side == 0) {
            unlockFlags[10 + type] = 0;
        }
    }

    private void markTile(int side, int type, int col2, int row2, int slot) {
        int spanX;
        int spanY;
        int cell = col2 + (row2 << 6);
        int spriteBase = getSpriteBase(side, type);
        int spriteIndex = spriteBase - 72;
        tileFlags[cell] = (short)(tileFlags[cell] | (((side << 10) & 3072) | 256 | (slot & 255)));
        spanX = animFlags[spriteIndex << 1];
        spanY = animFlags[(spriteIndex << 1) + 1];
        fillTiles(cell, spanX, spanY, false);
    }

    private void refreshTiles() {
        for (int s = 0; s < 2; s++) {
            for (int t = 0; t < stats[s][4]; t++) {
                int type = (tileData[s][3] & 255);
                int col2 = (tileData[s][0] >> 8) & 255;
                int row2 = tileData[s][0] & 255;
                int q = col2 + (row2 << 6);
                int spriteBase = getSpriteBase(s, type);
                int sp = spriteBase - 72;
                fillTiles(q, animFlags[sp << 1], animFlags[(sp << 1) + 1], true);
                fillTiles(q, animFlags[sp << 1], animFlags[(sp << 1) + 1], false);
            }
        }
    }

    private void fillTiles(int u, int horiz, int vert, boolean w) {
        int recX = u;
        short record = tileFlags[u];
        for (int r = 0; r < vert; r++) {
            for (int col = 0; col < horiz; col++) {
                int cell = u + (r << 6) + col;
                if (w) {
                    tileFlags[cell] &= 61440;
                } else {
                    tileFlags[cell] = (short)(tileFlags[u] | 2048);
                    short tile;
                    if ((tile = tileAttrs[cell]) == 0 || tile == 39 || tile == 40) {
                        tileAttrs[cell] = 87;
                    }
                }
            }
        }
        tileFlags[recX] = record;
        if (tileAttrs[u] == 0) {
            tileAttrs[u] = 87;
        }
    }

    private boolean placeUnit(int side, int type, int col2, int row2, boolean chargeBank) {
        row2 &= 63;
        int packed;
        col2 &= 63;
        int cell = col2 + (row2 << 6);
        if ((tileFlags[cell] & 4095) != 0) {
            return false;
        }
        if (stats[side][92] != 0 && type == 9) {
            return false;
        }
        if (stats[side][92] == 0 && type == 9) {
            stats[side][92] = 1;
        }

        if (chargeBank) {
            removeTerrainBonus(side, 0, type);
        }

        addFlag(side, 2, type);

        int slot = 0;
        if ((slot = stats[side][2]) >= 44) {
            return false;
        }

        tileFlags[cell] = (short)(tileFlags[cell] | (512 | slot | ((side << 10) & 3072)));
        packed = (col2 << 8 & 65280) | (row2 & 255);
        sprites[side][slot] = new AnimatedSprite(ResourceLoader.dataNames[type + 10], type + 62, side);
        int base = slot << 3;
        cells[side][base + 0] = (short)packed;
        cells[side][base + 1] = (short)packed;
        cells[side][base + 2] = (short)packed;
        cells[side][base + 3] = (short)type;
        cells[side][base + 4] = 255;
        cells[side][base + 6] = 0;
        cells[side][base + 7] = 0;

        if ((checkD == type || checkD == -1) && busyFlag == 0
            && checkB == -1 && side == 0
            && (checkD != -1 || type >= 1)) {
            cells[side][base + 4] |= 32768;
        }

        if (side == 0) {
            clearAround(side, stats[0][2]);
        }

        stats[side][2]++;
        stats[side][55] += stats[side][23 + type] + stats[side][13 + type];
        stats[side][87]++;
        stats[side][57 + type]++;

        return true;
    }

    private void setTileFlag(int flags, int col, int row, int value) {
        int q = ((row << 6) + col) & 4095;
        tileFlags[q] &= 61440;
        if (value > 31) {
            value = 31;
        }
        tileFlags[q] = (short)(tileFlags[q] | (768 | (flags & 255) | (value << 2)));
    }

    private void boostUnits(int side, int type) {
        int p;
        int offset = 0;
        int kind = -1;
        switch (type) {
            case 0:
                kind = 11;
                break;
            case 1:
                kind = 3;
                break;
            case 2:
            case 3:
                kind = 10;
                break;
            case 4:
                kind = 7;
                break;
            case 5:
            case 6:
                kind = 8;
                break;
            case 7:
                kind = 2;
                break;
            case 8:
                kind = 6;
                break;
            case 9:
                kind = 13;
                break;
        }
        for (int t = 0; t < stats[side][4]; t++) {
            if ((tileData[side][offset + 3] & 255) == kind) {
                if ((tileData[side][offset + 2] & 1073741824) != 0) {
                    break;
                }
                if (kind == 13) {
                    if (stats[side][92] == 0 && (tileData[side][offset + 2] & 983040) >= 65536) {
                        break;
                    }
                    if (stats[side][92] == 1 && type == 9) {
                        break;
                    }
                }
                if (kind == 3 && type == 1) {
                    p = countTilesOfKind(side, type);
                    if (p >= 2) {
                        unlockFlags[1] = 0;
                        break;
                    }
                }
                tileData[side][offset + 2] += 65536;
                stats[side][49]++;
                stats[side][67 + type]++;
            }
            offset += 4;
        }
    }

    private void removeUnit(int side, int idx) {
        highlightRow(0, idx);
        if (stats[side][2] < 1) {
            return;
        }
        stats[side][2]--;
        int offset = idx << 3;
        int lastOffset = stats[side][2] << 3;
        if (side == 0 && lastOffset == 0 && stats[0][2] == 0 && difficulty != 0) {
            handleAction(0, 22, 1);
        }
        int cell = ((cells[side][offset + 0] >> 8) & 63) + ((cells[side][offset + 0] & 63) << 6);
        tileFlags[cell] = 16384;

        int type;
        type = cells[side][offset + 3] & 255;
        addFlag(side, 0, type);
        if (type == 9) {
            stats[side][92] = 0;
            if (side == 0) {
                effectActive = false;
            } else if (side == 1) {
                battleActive = false;
            }
        }
        stats[side][55] -= (stats[side][23 + type] + stats[side][13 + type]);
        stats[side][57 + type]--;
        // move the last unit into the freed slot
        if (offset < lastOffset) {
            int lastCell = ((cells[side][lastOffset + 0] >> 8) & 63) + ((cells[side][lastOffset + 0] & 63) << 6);
            tileFlags[lastCell] &= 65280;
            tileFlags[lastCell] |= idx;
            for (int m = 0; m < 8; m++) {
                cells[side][offset + m] = cells[side][lastOffset + m];
                cells[side][lastOffset + m] = 0;
            }
            sprites[side][offset >> 3] = sprites[side][lastOffset >> 3];
            sprites[side][lastOffset >> 3] = null;
        }
        stats[side][88]++;
    }

    private void removeEntry(int side, int idx) {
        int offset = idx << 2;
        int cell;
        int col2;
        int row2;
        int lastOffset;
        stats[side][90]++;
        int type = tileData[side][offset + 3] & 255;
        int position = tileData[side][offset + 0];
        if (side == 0) {
            unlockFlags[10 + type] = 1;
        }
        addFlag(side, 1, type);

        col2 = position >> 8 & 63;
        row2 = position & 63;

        cell = (row2 << 6) + col2;
        tileFlags[cell] = 0;

        switch (type) {
            case 0:
                stats[side][9] = -1;
                break;
            case 1:
                if (position == stats[side][10]) {
                    stats[side][10] = -1;
                    break;
                } else {
                    if (position == stats[side][11]) {
                        stats[side][11] = -1;
                    }
                    break;
                }
            case 9:
                if (difficulty != 0) {
                    if (side == 0) {
                        handleAction(0, 22, 1);
                    } else {
                        handleAction(0, 22, 0);
                    }
                } else if (side == 0) {
                    handleAction(0, 22, 1);
                } else {
                    handleAction(0, 22, 0);

                    cardMask |= (1 << armor & 255);

                    discardCount++;
                }
                break;
            case 11:
                if ((tileData[side][offset + 2] & 1073741824) == 0) {
                    stats[side][3] -= 7;
                }
                break;
            case 12:
                if ((tileData[side][offset + 2] & 1073741824) == 0) {
                    int markerCount = stats[side][48];
                    int markerOffset = tileData[side][offset + 3] >>> 24 & 255;
                    int lastMarker;
                    // move the last marker into the freed one and repoint its tile
                    if ((lastMarker = (markerCount - 1) << 2) != markerOffset) {
                        for (int m = 0; m < 4; m++) {
                            markers[side][markerOffset + m] = markers[side][lastMarker + m];
                        }
                        int movedTile = markers[side][lastMarker + 0];
                        int result = markers[side][markerOffset + 2] & 65535;
                        tileData[side][movedTile + 3] = markerOffset << 24 | (result << 8) | 12;
                    }
                    stats[side][48]--;
                }
                break;
        }
        if ((lastOffset = ((stats[side][4] - 1) << 2)) != offset) {
            int lastCell = ((tileData[side][lastOffset + 0] >> 8) & 63) + ((tileData[side][lastOffset + 0] & 63) << 6);
            tileFlags[lastCell] &= 65280;
            tileFlags[lastCell] |= idx;
            for (int j = 0; j < 4; j++) {
                tileData[side][offset + j] = tileData[side][lastOffset + j];
                tileData[side][lastOffset + j] = 0;
            }
        } else {
            tileData[side][offset++] = 0;
            tileData[side][offset++] = 0;
            tileData[side][offset++] = 0;
            tileData[side][offset] = 0;
        }
        stats[side][4]--;
    }

    private void replaceType(int fromType, int toType) {
        int belowFrom = fromType - 1;
        int belowTo = toType - 1;
        if (belowFrom < 0) {
            fromType = 0;
        }
        if (belowTo < 0) {
            toType = 0;
        }

        for (int side = 0; side < 2; side++) {
            int count = stats[side][2];
            int offset = 0;
            int idx = 0;
            while (idx < count) {
                if ((cells[side][offset + 3] & 255) == fromType) {
                    cells[side][offset + 3] &= 65280;
                    cells[side][offset + 3] |= toType;
                    sprites[side][idx] = null;
                    sprites[side][idx] = new AnimatedSprite(ResourceLoader.dataNames[toType + 10], toType + 62, side);
                }
                idx++;
                offset += 8;
            }
            stats[side][57 + toType] += stats[side][57 + fromType];
            stats[side][57 + fromType] = 0;
            stats[side][67 + toType] += stats[side][67 + fromType];
            stats[side][67 + fromType] = 0;
        }
    }

    // Clears the top two flag bits on the 3x3 block around the unit.
    private void clearAround(int side, int idx) {
        int offset = idx << 3;
        int row = (cells[side][offset + 0] & 255);
        int cell = ((cells[side][offset + 0] >> 8) & 255) + (row << 6);
        tileFlags[cell - 63 & 4095] &= 16383;
        tileFlags[cell - 65 & 4095] &= 16383;
        tileFlags[cell - 64 & 4095] &= 16383;
        tileFlags[cell - 1 & 4095] &= 16383;
        tileFlags[cell & 4095] &= 16383;
        tileFlags[cell + 1 & 4095] &= 16383;
        tileFlags[cell + 64 & 4095] &= 16383;
        tileFlags[cell + 65 & 4095] &= 16383;
        tileFlags[cell + 63 & 4095] &= 16383;
    }

    // Sets bit 0x1000 on a diamond-shaped area around the centre, narrowing by
    // two cells per row away from it.
    private void markArea(int centerX, int centerY, int range) {
        int rows = range;
        int cols = rows << 1;
        for (int i = 0; i < rows; i++) {
            int start = -(cols >> 1);
            for (int j = 0; j < cols; j++) {
                tileFlags[centerX + start + j + (centerY - 1 - i << 6) & 4095] &= 8191;
                tileFlags[centerX + start + j + (centerY - 1 - i << 6) & 4095] |= 4096;
                tileFlags[centerX + start + j + (centerY + 1 + i << 6) & 4095] &= 8191;
                tileFlags[centerX + start + j + (centerY + 1 + i << 6) & 4095] |= 4096;
                if (i == 0) {
                    tileFlags[centerX + start + j + (centerY << 6) & 4095] &= 8191;
                    tileFlags[centerX + start + j + (centerY << 6) & 4095] |= 4096;
                }
            }
            cols -= 2;
        }
    }

    private void highlightRow(int side, int idx) {
        int offset = idx << 3;
        int cell = ((cells[side][offset + 0] >> 8) & 255) + ((cells[side][offset + 0] & 255) << 6);
        cell = (cell - 65) & 4095; // top-left of the 3x3 block
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if ((tileFlags[(cell + j) & 4095] & 4096) == 0) {
                    tileFlags[(cell + j) & 4095] = (short)(tileFlags[(cell + j) & 4095] & 16383 | 16384);
                }
            }
            cell += 64;
        }
    }

    private void activateCell(int side, int index, int kind) {
        busyFlag = side;
        checkC = kind;
        selectMode = 1;
        switch (kind) {
            case 256:
                int tileOffset = index << 2;
                tileData[side][tileOffset + 2] |= Integer.MIN_VALUE;
                checkD = tileData[side][tileOffset + 3] & 255;
                checkB = tileOffset;

                imageError = true;
                if (advanceStage(7)) {
                    actionMode = 1;
                    actionAnim = 59;
                    actionState2 = 1;
                    actionPending = false;
                    actionId = 14;
                    actionTarget = checkD;
                    return;
                }
                return;
            case 512:
                int cellOffset = index << 3;
                checkD = cells[side][cellOffset + 3] & 255;
                checkB = cellOffset;
                cells[side][cellOffset + 4] |= 32768;
                imageError = true;
                if (clipBottom == worldY && advanceStage(7)) {
                    actionMode = 0;
                    actionAnim = 58;
                    actionState2 = 4;
                    actionPending = false;
                    actionId = 10;
                    actionTarget = checkD;
                    return;
                }
                return;
            case 768:
                tileFlags[index] |= 128;
                return;
            default:
                return;
        }
    }

    private void selectTiles(int side, int type) {
        int count = stats[side][2];
        int offset = 0;
        checkD = type;
        checkB = -1;

        if (type < 0) {
            for (int t = 0; t < count; t++) {
                if ((cells[side][offset + 3] & 255) >= 1) {
                    cells[side][offset + 4] |= 32768;
                }
                offset += 8;
            }
        } else if (type < 1) {
            for (int t = 0; t < count; t++) {
                if ((cells[side][offset + 3] & 15) < 1 && (cells[side][offset + 7] & 15) == 0) {
                    cells[side][offset + 4] |= 32768;
                }
                offset += 8;
            }
        } else {
            for (int t = 0; t < count; t++) {
                if (checkD == (cells[side][offset + 3] & 15)) {
                    cells[side][offset + 4] |= 32768;
                }
                offset += 8;
            }
        }
    }

    private void resetSelection() {
        selectMode = 0;
        int offset = 0;
        if (checkC == -1) {
            return;
        }
        for (int i = 0; i < stats[0][2]; i++) {
            cells[0][offset + 4] &= 32767;
            offset += 8;
        }
        offset = 0;
        for (int t = 0; t < stats[0][4]; t++) {
            tileData[0][offset + 2] &= Integer.MAX_VALUE;
            offset += 4;
        }
        checkD = -1;
        checkC = -1;
    }

    private void flagSelected(int side, int col, int row) {
        int target = (col << 8) | row;
        int offset = 0;
        for (int i = 0; i < stats[side][2]; i++) {
            if ((cells[side][offset + 4] & 32768) != 0) {
                cells[side][offset + 1] = cells[side][offset];
                cells[side][offset + 2] = (short) target;
                cells[side][offset + 3] &= 255;
                cells[side][offset + 7] = 0;
            }
            offset += 8;
        }
    }

}
