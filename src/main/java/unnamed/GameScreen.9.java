package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends encode implements PlayerListener {

    public QXZBMIDlet midlet;

    public boolean running;

    public boolean initialized = false;

    public Player player;

    public InputStream stream;

    public byte[] buffer;

    public byte command;

    public byte fadeStep;

    public int musicPosition;

    public TimerTask timerTask;

    public Timer timer;

    public int fontHeight;

    public int lineHeight;

    public int charWidth;

    public int height;

    public int scrollY;

    public int beatCount;

    public int itemCount;

    public String message;

    public int messageTimer;

    public int frame;

    public boolean autoPlay;

    public byte[] unlockFlags;

    public int bonus;

    public short[] tileFlags;

    public int[][] stats;

    // per side, 8 shorts per unit
    public short[][] units;

    public Tile[][] sprites;

    // per side, 4 shorts per attacking building
    public short[][] attacks;

    // per side, 4 ints per building
    public int[][] tileData;

    public byte[] directionTable;

    public final void release() {
        if (initialized) {
            midlet.exit();
        }
    }

    private void updateUnits() {
        int phase = frame & 8;

        for (int side = 0; side < 2; side++) {
            int offset = 0;

            for (int i = 0; i < stats[side][2]; i++) {
                switch (units[side][offset + 7] & 0xf) {
                    default:
                        break;
                    case 0: // idle: heal if stationary
                        if (phase != 0) {
                            if (units[side][offset + 0] == units[side][offset + 2] && (units[side][offset + 4] & 0xff) < 0xff) {
                                if (!sprites[side][offset >> 3].dying) {
                                    units[side][offset + 4]++;
                                }
                            }
                        }
                        // fall through to movement

                    case 1: {
                        updateMoveStep(side, offset);
                    }
                    break;

                    case 2: {
                        int stateVal = units[side][offset + 7] & 0x7f00;
                        stateVal += 256;

                        int pathVal = units[side][offset + 5];
                        int mapIdx = (pathVal >> 8 & 0xff) + ((pathVal & 0xff) << 6);
                        int owner = (tileFlags[mapIdx] & 0xc00) >> 10 & 1;

                        if (owner == side || (tileFlags[mapIdx] & 0xfff) == 0) {
                            units[side][offset + 7] = 0;
                            break;
                        }

                        boolean doMove = false;
                        switch (units[side][offset + 3] & 0xff) {
                            case 4:
                            case 8:
                                if (stateVal > 3840) doMove = true;
                                break;
                            default:
                                if (stateVal > 2048) doMove = true;
                                break;
                        }

                        if (doMove) {
                            units[side][offset + 7] &= 0xff;
                            applyTileDamage(side, offset, mapIdx, owner);
                        } else {
                            units[side][offset + 7] &= 0xff;
                            units[side][offset + 7] += stateVal & 0x7f00;
                        }
                    }
                    break;

                    case 3: {
                        int stateVal = units[side][offset + 7] >> 8 & 0xff;
                        if (--stateVal == 0) {
                            units[side][offset + 2] = (short) chooseTargetCell(side, units[side][offset + 0], units[side][offset + 7]);
                            units[side][offset + 7] &= 0xf0;
                            units[side][offset + 7] |= 1;

                            int mapIdx = (units[side][offset + 5] >> 8 & 0xff) + ((units[side][offset + 5] & 0xff) << 6);
                            int mapVal = (tileFlags[mapIdx] & 0x7c) >> 2;

                            if (stats[0][0] < 3) {
                                mapVal--;
                            }

                            if (stats[0][0] <= 3 && (--mapVal == 0 || (tileFlags[mapIdx] & 0x300) != 0x300)) {
                                int dirIdx = 0;
                                for (; dirIdx < 8; dirIdx++) {
                                    int tx = units[side][offset + 5] >> 8 & 0xff;
                                    int ty = units[side][offset + 5] & 0xff;

                                    tx += directionTable[dirIdx << 1];
                                    ty += directionTable[(dirIdx << 1) + 1];
                                    if (((tx | ty) & 0xffffffc0) != 0) continue;
                                    int targetMap = tx + (ty << 6);
                                    if ((tileFlags[targetMap] & 0x300) != 0x300) continue;
                                    if ((units[side][offset + 7] & 0xf0) >> 4 != (tileFlags[targetMap] & 3))
                                        continue;

                                    units[side][offset + 5] = (short) (tx << 8 | ty);
                                    break;
                                }
                            } else {
                                tileFlags[mapIdx] &= 0xff83;
                                tileFlags[mapIdx] |= mapVal << 2;
                                tileFlags[mapIdx] |= 0x80;
                            }
                        } else {
                            units[side][offset + 7] &= 0xff;
                            units[side][offset + 7] |= (short) (stateVal << 8);
                        }
                    }
                    break;

                    case 4: {
                        int stateVal = units[side][offset + 7] & 0x7f00;
                        stateVal += 256;
                        bumpHitCount(side, offset);
                        units[side][offset + 7] &= 0xff;
                        units[side][offset + 7] |= (short) stateVal;
                    }
                }

                offset += 8;
            }
        }
    }

    private void moveUnits() {
        for (int side = 0; side < 2; side++) {
            int frame = this.frame;

            for (int i = 0; i < stats[side][2]; i++) {
                int idx = frame % stats[side][2] << 3;

                int state = units[side][idx + 7] & 0xf;
                if (state != 2 && (units[side][idx + 6] & 0xff00) == 0 && (units[side][idx + 3] & 0xff) >= 1
                        && (side != 0 || units[side][idx + 0] == units[side][idx + 2]) && !tryMoveAndAttack(side, idx)) {
                    pickNearestTarget(side, idx);
                    break;
                }
            }
        }

    }

    private void findTargets() {
        for (int side = 0; side < 2; side++) {
            int count = stats[side][48];

            if (count == 0) continue;

            // look for an attack slot without a target
            int slot = (frame % count) << 2;
            int attempts = count;
            int limit = count << 2;

            while (attacks[side][slot + 1] != 1000) {
                slot += 4;
                if (slot >= limit) slot = 0;
                attempts--;
                if (attempts <= 0) break;
            }

            if (attempts <= 0) continue;

            int range = stats[side][12];
            int tacCell = attacks[side][slot + 0];
            int tacPos = tileData[side][tacCell + 0];
            int tx = tacPos >>> 8 & 0x3f;
            int ty = tacPos & 0x3f;
            int otherSide = side ^ 1;
            int enemyCount = stats[otherSide][2];
            int enemyOffset = 0;

            for (int i = 0; i < enemyCount; i++) {
                int ex = (tacPos = units[otherSide][enemyOffset + 0]) >>> 8 & 0x3f;
                int ey = tacPos & 0x3f;
                int dist = (ex - tx) * (ex - tx) + (ey - ty) * (ey - ty);

                if (dist <= range) {
                    attacks[side][slot + 3] = 0;
                    attacks[side][slot + 1] = (short) enemyOffset;
                    attacks[side][slot + 2] = units[otherSide][enemyOffset + 0];
                    tileData[side][tacCell + 3] &= ~0xffff00;
                    tileData[side][tacCell + 3] |= (attacks[side][slot + 2] & 0xffff) << 8;
                    i = 1000;
                }

                enemyOffset += 8;
            }
        }
    }

    private void updateAttacks() {
        for (int side = 0; side < 2; side++) {
            int slot = 0;
            int count = stats[side][48];
            for (int i = 0; i < count; i++) {
                short targetIdx = attacks[side][slot + 1];
                if (targetIdx != 1000) {
                    int ticks = attacks[side][slot + 3];
                    ticks++;
                    attacks[side][slot + 3] = (short) (ticks & 0xf);

                    if (ticks >= 16) {
                        int sx = attacks[side][slot + 2];
                        int srcIdx = ((sx >>> 8) & 0x3f) + ((sx & 0x3f) << 6);
                        int srcSide = (tileFlags[srcIdx] & 0xc00) >> 10 & 1;

                        if (srcSide != side && (tileFlags[srcIdx] & 0xfff) != 0) {
                            if ((tileFlags[srcIdx] & 0x300) == 512) {
                                int hp = units[srcSide][targetIdx + 4] & 0xff;
                                int damage = (stats[side][46] << 4) / stats[srcSide][23 + (units[srcSide][targetIdx + 3] & 0xff)];

                                if ((hp -= damage) > 0) {
                                    units[srcSide][targetIdx + 4] &= 0xff00;
                                    units[srcSide][targetIdx + 4] |= hp | 0x1000;

                                    if (srcSide == 0) {
                                        if (units[srcSide][targetIdx + 2] == units[srcSide][targetIdx + 0] && (units[srcSide][targetIdx + 7] & 0xff) != 1) {
                                            units[srcSide][targetIdx + 2] = (short) tileData[side][attacks[side][slot + 0] + 0];
                                        }
                                    } else if ((units[srcSide][targetIdx + 7] & 0xff) != 1) {
                                        units[srcSide][targetIdx + 2] = (short) tileData[side][attacks[side][slot + 0] + 0];
                                    }
                                } else {
                                    Tile tile = sprites[srcSide][targetIdx >> 3];
                                    if (tile != null) {
                                        tile.dying = true;
                                        if (tile.isInState(6) || tile.isInState(7)) {
                                            removeUnit(srcSide, tileFlags[srcIdx] & 0xff);
                                            attacks[side][slot + 1] = 1000;
                                            tileData[side][attacks[side][slot + 0] + 3] &= ~0xffff00;
                                        } else {
                                            return;
                                        }
                                    }
                                }
                            } else {
                                attacks[side][slot + 1] = 1000;
                                tileData[side][attacks[side][slot + 0] + 3] &= ~0xffff00;
                            }
                        } else {
                            attacks[side][slot + 1] = 1000;
                            tileData[side][attacks[side][slot + 0] + 3] &= ~0xffff00;
                        }
                    }
                }
                slot += 4;
            }
        }

    }

    private void applyEffects() {
        for (int side = 0; side < 2; side++) {
            int count = stats[side][4];
            int offset = 0;

            for (int i = 0; i < count; i++) {
                next:
                {
                    int slotVal = tileData[side][offset + 2];

                    if ((slotVal & 0x40000000) != 0) {
                        // building under construction
                        if (side == 0) {
                            slotVal += bonus;
                        } else if (side == 1) {
                            slotVal += 8;
                        }

                        int type = tileData[side][offset + 3] & 0xff;
                        if ((slotVal & 0xffff) >= 255) {
                            tileData[side][offset + 2] = 255;

                            if (side == 0) {
                                messageTimer = 20;
                                int typeIdx = type;
                                if (type == 12) {
                                    typeIdx += unlockFlags[41] + unlockFlags[42] + unlockFlags[43];
                                }
                                if (type == 13) {
                                    typeIdx = 16;
                                }
                                message = new StringBuffer(String.valueOf(TextTable.lookup(6, typeIdx))).append(TextTable.lookup(6, 17)).toString();

                                if (autoPlay && countMatchingUnits(0, type, true) == 1) {
                                    setScreen(7, type);
                                }
                            }

                            switch (type) {
                                case 1:
                                    if (stats[side][10] == -1) {
                                        stats[side][10] = tileData[side][offset + 0];
                                    } else if (stats[side][11] == -1) {
                                        stats[side][11] = tileData[side][offset + 0];
                                    } else if (side == 0) {
                                        unlockFlags[10 + type] = 1;
                                    }
                                    break;

                                case 2:
                                    if (side == 0) unlockFlags[7] = 1;
                                    break;

                                case 3:
                                    if (side == 0) unlockFlags[1] = 1;
                                    break;

                                case 5:
                                    stats[side][56] += stats[side][56] >> 1;
                                    break;

                                case 7:
                                    if (side == 0) unlockFlags[4] = 1;
                                    break;

                                case 8:
                                    if (side == 0) {
                                        if (stats[0][0] >= 2) unlockFlags[6] = 1;
                                        else unlockFlags[5] = 1;
                                    }
                                    break;

                                case 9:
                                    stats[side][3] += 6;
                                    break;

                                case 10:
                                    if (side == 0) unlockFlags[2] = 1;
                                    break;

                                case 11:
                                    if (side == 0) unlockFlags[0] = 1;
                                    stats[side][3] += 4;
                                    break;

                                case 12: {
                                    stats[side][55] += stats[side][45] + stats[side][46];

                                    int newTacIdx = stats[side][48] << 2;
                                    attacks[side][newTacIdx + 0] = (short) offset;
                                    attacks[side][newTacIdx + 1] = 1000;
                                    attacks[side][newTacIdx + 3] = 0;
                                    stats[side][48]++;

                                    tileData[side][offset + 3] &= 0xffffff;
                                    tileData[side][offset + 3] |= newTacIdx << 24;
                                    break;
                                }

                                case 13:
                                    if (side == 0) unlockFlags[9] = 1;
                                    break;

                                default:
                                    break;
                            }

                        } else if (side == 0) {
                            tileData[side][offset + 2] += bonus;
                        } else if (side == 1) {
                            tileData[side][offset + 2] += 8;
                        }

                    } else {
                        int queued = slotVal & 0xff0000;
                        if (queued != 0) {
                            if ((slotVal & 0x20000000) != 0) {
                                // upgrade in progress
                                if (((slotVal & 0xff00) + 0x800) > 0xff00) {
                                    int type = tileData[side][offset + 3] & 0xff;

                                    if (side == 0) {
                                        int option = -1;
                                        switch (type) {
                                            case 0:
                                                if (unlockFlags[24] == 0) {
                                                    option = 0;
                                                    stats[0][51] += 6;
                                                } else if (unlockFlags[25] == 0) {
                                                    option = 1;
                                                    stats[0][51] += 6;
                                                }
                                                break;
                                            case 1:
                                                if (unlockFlags[26] == 0) {
                                                    option = 2;
                                                    stats[0][50] += 10;
                                                } else if (unlockFlags[27] == 0) {
                                                    option = 3;
                                                    stats[0][52] += 6;
                                                } else if (unlockFlags[28] == 0) {
                                                    option = 4;
                                                    stats[0][50] += 10;
                                                } else if (unlockFlags[29] == 0) {
                                                    option = 5;
                                                    stats[0][52] += 6;
                                                }
                                                break;
                                            case 4:
                                                if (unlockFlags[30] == 0) {
                                                    option = 6;
                                                    int k = 0;
                                                    while (k < 13) {
                                                        k++;
                                                        stats[0][33 + k]++;
                                                    }
                                                    stats[0][93]++;
                                                } else if (unlockFlags[31] == 0) {
                                                    option = 7;
                                                    stats[0][42]++;
                                                    stats[0][45]++;
                                                } else if (unlockFlags[32] == 0) {
                                                    option = 8;
                                                    int k = 0;
                                                    while (k < 13) {
                                                        k++;
                                                        stats[0][33 + k]++;
                                                    }
                                                    stats[0][93]++;
                                                } else if (unlockFlags[33] == 0) {
                                                    option = 9;
                                                    stats[0][42]++;
                                                    stats[0][45]++;
                                                }
                                                break;
                                            case 5:
                                                option = 10;
                                                stats[0][56] += stats[0][56] >> 1;
                                                break;
                                            case 6:
                                                if (unlockFlags[35] == 0) {
                                                    option = 11;
                                                    int k = 0;
                                                    while (k < 9) {
                                                        stats[1][13 + k]++;
                                                        k++;
                                                        stats[0][13 + k]++;
                                                    }
                                                } else if (unlockFlags[36] == 0) {
                                                    option = 12;
                                                    int k = 0;
                                                    while (k < 9) {
                                                        stats[1][23 + k]++;
                                                        k++;
                                                        stats[0][23 + k]++;
                                                    }
                                                } else if (unlockFlags[37] == 0) {
                                                    option = 13;
                                                    int k = 0;
                                                    while (k < 9) {
                                                        stats[1][13 + k]++;
                                                        k++;
                                                        stats[0][13 + k]++;
                                                    }
                                                } else if (unlockFlags[38] == 0) {
                                                    option = 14;
                                                    int k = 0;
                                                    while (k < 9) {
                                                        stats[1][23 + k]++;
                                                        k++;
                                                        stats[0][23 + k]++;
                                                    }
                                                } else if (unlockFlags[39] == 0) {
                                                    option = 15;
                                                    int k = 0;
                                                    while (k < 9) {
                                                        stats[1][13 + k]++;
                                                        k++;
                                                        stats[0][13 + k]++;
                                                    }
                                                } else if (unlockFlags[40] == 0) {
                                                    unlockFlags[8] = 1;
                                                    option = 16;
                                                    int k = 0;
                                                    while (k < 9) {
                                                        stats[1][33 + k]++;
                                                        k++;
                                                        stats[0][23 + k]++;
                                                    }
                                                }
                                                break;
                                            case 9:
                                                stats[0][0]++;
                                                switch (stats[0][0]) {
                                                    case 1:
                                                        unlockFlags[2] = 0;
                                                        unlockFlags[3] = 1;
                                                        unlockFlags[13] = 1;
                                                        unlockFlags[15] = 1;
                                                        unlockFlags[16] = 1;
                                                        unlockFlags[17] = 1;
                                                        unlockFlags[18] = 1;
                                                        replaceType(2, 3);
                                                        refreshTiles();
                                                        break;
                                                    case 2:
                                                        unlockFlags[5] = 0;
                                                        unlockFlags[6] = 1;
                                                        unlockFlags[12] = 1;
                                                        unlockFlags[14] = 1;
                                                        replaceType(5, 6);
                                                        refreshTiles();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                setScreen(0, stats[0][0] - 1);
                                                break;
                                            case 12:
                                                if (unlockFlags[41] == 0) {
                                                    option = 17;
                                                    stats[0][45] = 15;
                                                    stats[0][46] = 2;
                                                    stats[0][47] = 1;
                                                    stats[0][12] = 25;
                                                    stats[1][12] = 25;
                                                } else if (unlockFlags[42] == 0) {
                                                    option = 18;
                                                    stats[0][45] = 20;
                                                    stats[0][46] = 3;
                                                    stats[0][47] = 2;
                                                    stats[0][12] = 36;
                                                    stats[1][12] = 36;
                                                } else if (unlockFlags[43] == 0) {
                                                    option = 19;
                                                    stats[0][45] = 25;
                                                    stats[0][46] = 4;
                                                    stats[0][47] = 3;
                                                    stats[0][12] = 36;
                                                    stats[1][12] = 36;
                                                }
                                                break;
                                            case 13:
                                                if (unlockFlags[44] == 0) {
                                                    option = 20;
                                                } else if (unlockFlags[45] == 0) {
                                                    option = 21;
                                                } else if (unlockFlags[46] == 0) {
                                                    option = 22;
                                                } else if (unlockFlags[47] == 0) {
                                                    option = 23;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        if (option >= 0) {
                                            messageTimer = 20;
                                            unlockFlags[24 + option] = 1;
                                            message = new StringBuffer(String.valueOf(TextTable.lookup(5, 27))).append(TextTable.lookup(5, option)).toString();
                                        }
                                    }
                                    tileData[side][offset + 2] &= 0xff;
                                } else {
                                    tileData[side][offset + 2] += 0x800;
                                }
                            } else {
                                // unit production in progress
                                int increment = stats[side][56];
                                if (((slotVal & 0xff00) + increment) < 0xff00) {
                                    tileData[side][offset + 2] += increment;
                                } else {
                                    int unitType = 0;
                                    switch (tileData[side][offset + 3] & 0xff) {
                                        case 2:
                                            unitType = 7;
                                            break;
                                        case 3:
                                            unitType = 1;
                                            break;
                                        case 6:
                                            unitType = 8;
                                            break;
                                        case 7:
                                            unitType = 4;
                                            break;
                                        case 8:
                                            if (stats[0][0] >= 2) unitType = 6;
                                            else unitType = 5;
                                            break;
                                        case 10:
                                            if (stats[0][0] == 0) unitType = 2;
                                            else unitType = 3;
                                            break;
                                        case 11:
                                            unitType = 0;
                                            break;
                                        case 13:
                                            unitType = 9;
                                            break;
                                        default:
                                            break;
                                    }

                                    if (canAfford(side, 0, unitType)) {
                                        int ox = tileData[side][offset + 0] >> 8 & 0x3f;
                                        int oy = tileData[side][offset + 0] & 0x3f;

                                        int spawnX = ox + 1;
                                        int spawnY = oy + 1;
                                        int step = 0;
                                        int dir = 1;
                                        int tries = 0;
                                        int radius = 1;

                                        // search outward around the building for a free cell
                                        do {
                                            if ((tileFlags[spawnX + (spawnY << 6) & 0xfff] & 0xfff) == 0 && ((spawnX | spawnY) & ~0x3f) == 0) {
                                                int remaining = queued - 0x10000;
                                                if (side == 0) {
                                                    messageTimer = 20;
                                                    message = new StringBuffer(String.valueOf(TextTable.lookup(31, unitType))).append(TextTable.lookup(31, 10)).toString();
                                                }
                                                if (placeUnit(side, unitType, spawnX, spawnY, true)) {
                                                    if (side == 0 && unitType == 9 && stats[0][92] == 0) {
                                                        stats[0][92] = 1;
                                                        unlockFlags[9] = 0;
                                                    }
                                                    stats[side][49]--;
                                                    stats[side][67 + unitType]--;
                                                    if (remaining == 0) {
                                                        tileData[side][offset + 2] &= ~0xffff00;
                                                        break next;
                                                    }
                                                    tileData[side][offset + 2] &= ~0xffff00;
                                                    tileData[side][offset + 2] |= remaining;
                                                    break next;
                                                }
                                                tileData[side][offset + 2] &= ~0xffff00;
                                                break next;
                                            }

                                            if (++step > 8) {
                                                radius++;
                                                step = 0;
                                                dir = 1;
                                            }
                                            int dirOff = (dir << 1) & 0xf;
                                            spawnX = ox + directionTable[dirOff] * radius;
                                            spawnY = oy + directionTable[dirOff + 1] * radius;

                                            dir = (dir + 1) % 7;
                                        } while (tries++ < 64);
                                        return;
                                    }

                                    if (side == 0) {
                                        messageTimer = 20;
                                        message = "c\u01a1 s\u1edf kh\u00f4ng";
                                    }
                                }
                            }
                        }
                    }
                }

                offset += 4;
            }
        }

    }
}
