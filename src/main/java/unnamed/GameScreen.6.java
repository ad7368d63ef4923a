package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends encode implements PlayerListener {
    public QXZBMIDlet midlet;
    public boolean running;
    public static boolean muted = false;
    public Player player;
    public InputStream stream;
    public byte level;
    public byte iTime1;
    public byte command;
    public int iTime2;
    public TimerTask timertask;
    public Timer timer;
    public static int screenWidth;
    public static int screenHeight;
    public int scrollX2;
    public int scrollY;
    public int curs_y;
    public int NavbarHeight;
    public Font font;
    public int lineHeight;
    public int action;
    public int level2;
    public int phase;
    public static Image[] images;
    public byte[] footprints;
    public short[] footprintOffsets;
    public int tick;
    public Random random;
    public byte[] statBonuses;
    public boolean halveBonus;
    public byte[] commandTypes;
    public int targetKind;
    public int commandCategory;
    public int bottomBarY;
    public int commandIndex;
    public int unitOffset;
    public int targetOffset;
    public int mode;
    public boolean weatherActive;
    public boolean weatherVisible;
    public boolean letterboxMoving;
    public byte weatherType;
    public short[] tiles;
    public short[] decorations;
    public int[][] playerStats;
    public short[][] buildings;
    public int[][] units;
    public int viewCols;
    public int viewRows;
    public int tileWidth;
    public int tileHeight;
    public int cursorY;
    public int cursorX;
    public int cursorTile;
    public int cursorScreenX;
    public int cursorScreenY;
    public int alertTicks;
    public int mapScrollX;
    public int mapScrollY;
    public int cursorMode;
    public int selectedType;
    public boolean explosionOwn;
    public boolean explosionEnemy;
    public int explosionFrame;
    public int[] shakeOffsets;
    public int explosionX;
    public int explosionY;
    public int targetY;
    public int targetX;

    private void applyCommand() {
        switch (commandCategory) {
            case 0:
                if (playerStats[0][2] + playerStats[0][49] < playerStats[0][3] && canAfford(0, 0, commandTypes[commandIndex])) {
                    startConstruction(0, commandTypes[commandIndex]);
                    return;
                }
                break;
            case 1:
                {
                    byte type;
                    if ((type = commandTypes[commandIndex]) > 13) {
                        type = 13;
                    }
                    if (canAfford(0, 1, commandTypes[commandIndex])) {
                        cursorMode = 2;
                        selectedType = type;
                        return;
                    }
                    break;
                }
            case 2:
                if (canAfford(0, 2, commandTypes[commandIndex])) {
                    units[0][unitOffset + 2] |= 0x20000000;
                    units[0][unitOffset + 2] |= 0x10000;
                    units[0][unitOffset + 2] &= ~0xff00;
                    removeStats(0, 2, commandTypes[commandIndex]);
                    return;
                }
                break;
            case 3:
                if (canAfford(0, 3, commandTypes[commandIndex])) {
                    cursorMode = 3;
                    return;
                }
                break;
            case 4:
                if (targetKind == 14) {
                    units[0][targetOffset + 2] |= 0x8000000;
                    units[0][targetOffset + 2] &= ~0;
                    return;
                }
                if (targetKind == 10) {
                    buildings[0][targetOffset + 4] |= 0x800;
                    buildings[0][targetOffset + 4] &= 0xffff;
                }
                break;
            default:
                break;
        }
    }

    // Counts a player's units of the given type; units are stored four ints apart.
    private int countUnits(int player, int type, boolean activeOnly) {
        int count = 0;
        int total = playerStats[player][4];
        int n = 0;
        int offset = 0;
        while (n < total) {
            if ((units[player][offset + 3] & 0xff) == type && (!activeOnly || (units[player][offset + 2] & 0x40000000) == 0)) {
                count++;
            }
            n++;
            offset += 4;
        }
        return count;
    }

    // Counts a player's buildings of the given type; buildings are stored eight shorts apart.
    private int countBuildings(int player, int type) {
        int count = 0;
        int total = playerStats[player][2];
        for (int n = 0; n < total; n++) {
            if ((buildings[player][(n << 3) + 3] & 0xff) == type) {
                count++;
            }
        }
        return count;
    }

    private void addStats(int player, int category, int type) {
        switch (category) {
            case 0:
                category = 0;
                break;
            case 1:
                category = 10;
                if (type == 13) {
                    type = 16;
                }
                break;
            case 2:
                category = 27;
                break;
            case 3:
                category = 54;
                break;
            default:
                break;
        }
        int index = (type + category) * 3;
        playerStats[player][5] += statBonuses[index++];
        playerStats[player][6] += statBonuses[index++];
        playerStats[player][7] += statBonuses[index];
        if (halveBonus) {
            playerStats[player][5] -= statBonuses[index - 2] >> 1;
            playerStats[player][6] -= statBonuses[index - 1] >> 1;
            playerStats[player][7] -= statBonuses[index] >> 1;
            halveBonus = false;
        }
        if (playerStats[player][5] > 999) {
            playerStats[player][5] = 999;
        }
        if (playerStats[player][6] > 999) {
            playerStats[player][6] = 999;
        }
        if (playerStats[player][7] > 999) {
            playerStats[player][7] = 999;
        }
    }

    private void removeStats(int player, int category, int type) {
        if (mode == 16) {
            return;
        }
        switch (category) {
            case 0:
                category = 0;
                break;
            case 1:
                category = 10;
                if (type == 13) {
                    type = 16;
                }
                break;
            case 2:
                category = 27;
                break;
            case 3:
                category = 54;
                break;
            default:
                break;
        }
        int index = (type + category) * 3;
        playerStats[player][5] -= statBonuses[index++];
        playerStats[player][6] -= statBonuses[index++];
        playerStats[player][7] -= statBonuses[index];
        if (playerStats[player][5] < 0) {
            playerStats[player][5] = 0;
        }
        if (playerStats[player][6] < 0) {
            playerStats[player][6] = 0;
        }
        if (playerStats[player][7] < 0) {
            playerStats[player][7] = 0;
        }
    }

    private void drawBackground(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int savedTick = this.tick;
        this.tick = 0;
        graphics.drawImage(images[41], 0, 0, 0);
        this.tick = savedTick;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void createBackground() {
        if (images[41] == null) {
            images[41] = Image.createImage(screenWidth, screenHeight - 26);
            Graphics graphics;
            (graphics = images[41].getGraphics()).setFont(font);
            drawMap(graphics);
            drawSidePanel(graphics);
            drawStatusBar(graphics);
        }
    }

    private void redraw(Graphics graphics) {
        updateScroll();
        if (level == 5 || level == 15 || level == 25) {
            level = -1;
        }
        command = -1;
        updateTiles();
        drawMap(graphics);
        drawSidePanel(graphics);
        drawStatusBar(graphics);
    }

    private void drawMap(Graphics graphics) {
        if (weatherActive || running) {
            for (int n = 0; n < 4096; n++) {
                tiles[n] &= 0xfff;
            }
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int cursorColor = 12373399;
        if (cursorMode == 2) {
            cursorColor = 65280;
        }
        if (cursorMode == 3) {
            cursorColor = 255;
        }
        // Isometric projection of the scroll offset into tile and pixel coordinates.
        int isoX = mapScrollX + (mapScrollY << 1);
        int isoY = (mapScrollY << 1) - mapScrollX;
        int fineX = -(isoX & 0x1f) + (isoY & 0x1f);
        int fineY = (isoX & 0x1f) + (isoY & 0x1f) >> 1;
        int rows = this.viewRows;
        int startX = fineX - 32;
        int y = -5 - fineY;
        if ((explosionOwn || explosionEnemy) && tick >= 0 && tick <= 30) {
            y = shakeOffsets[tick % 30];
        }
        int tileX = isoX >> 5;
        int tileY = isoY >> 5;
        int rowShift = 32;
        int savedStartX = startX;
        int savedY = y;
        int savedTileX = tileX;
        int savedTileY = tileY;
        // Ground layer.
        while (rows-- > 0) {
            int x = startX - rowShift;
            int cols = this.viewCols;
            while (cols-- > 0) {
                if (((tileX | tileY) & ~0x3f) == 0) {
                    int index;
                    if ((index = tileX + (tileY << 6)) == cursorTile) {
                        cursorScreenX = x;
                        cursorScreenY = y;
                    }
                    if ((tiles[index] & 0xfff) != 768) {
                        switch (tiles[index] & 0xf000) {
                            case 0:
                            case 4096:
                            case 16384:
                                drawSprite(graphics, x, y, 48, 0);
                                if (decorations[index] != 0) {
                                    drawSprite(graphics, x, y, 108 + decorations[index], 0);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        drawSprite(graphics, x, y, 44, 0);
                    }
                } else {
                    drawSprite(graphics, x, y, 44, 0);
                }
                x += 64;
                tileX++;
                tileY--;
            }
            if (rowShift == 0) {
                rowShift = 32;
                tileY += this.viewCols + 1;
                tileX -= this.viewCols;
            } else {
                rowShift = 0;
                tileY += this.viewCols;
                tileX -= this.viewCols - 1;
            }
            y += 16;
        }
        // Decoration and terrain overlay layer.
        int overlayTileX = savedTileX;
        int overlayTileY = savedTileY;
        int overlayStartX = savedStartX;
        int overlayY = savedY;
        int overlayShift = 32;
        int overlayRows = this.viewRows;
        while (overlayRows-- > 0) {
            int x = overlayStartX - overlayShift;
            int cols = this.viewCols;
            while (cols-- > 0) {
                int index = overlayTileX + (overlayTileY << 6);
                if (((overlayTileX | overlayTileY) & ~0x3f) == 0) {
                    if ((tiles[index] & 0x8000) == 0) {
                        switch (decorations[index]) {
                            case 87:
                                drawSprite(graphics, x, overlayY, 195, 0);
                                break;
                            default:
                                break;
                        }
                    }
                    switch (tiles[index] & 0xf000) {
                        case 16384:
                            drawSprite(graphics, x, overlayY, 49, 0);
                            break;
                        case 32768:
                            drawSprite(graphics, x, overlayY, 55, 0);
                            break;
                        default:
                            break;
                    }
                }
                x += 64;
                overlayTileX++;
                overlayTileY--;
            }
            if (overlayShift == 0) {
                overlayShift = 32;
                overlayTileY += this.viewCols + 1;
                overlayTileX -= this.viewCols;
            } else {
                overlayShift = 0;
                overlayTileY += this.viewCols;
                overlayTileX -= this.viewCols - 1;
            }
            overlayY += 16;
        }
        if (!weatherActive && cursorTile >= 0 && cursorTile <= 4095) {
            switch (tiles[cursorTile] & 0x300) {
                case 512:
                    if ((tiles[cursorTile] >> 10 & 1) == 0) {
                        drawSpriteRegion(graphics, cursorScreenX, cursorScreenY, 26, 0, 0, 33, 17, 0, 0);
                        break;
                    }
                    drawSpriteRegion(graphics, cursorScreenX, cursorScreenY, 26, 0, 17, 33, 17, 0, 0);
                    break;
                default:
                    break;
            }
        }
        if (alertTicks > 0) {
            cursorColor = 16711680;
            drawAlert(graphics);
            alertTicks--;
        }
        if (cursorTile >= 0 && cursorTile <= 4095 && (cursorMode != 2 || tiles[cursorTile] >= 0) && !weatherActive) {
            if ((tiles[cursorTile] & 0x900) != 0 && (tiles[cursorTile] & 0x300) == 256 && cursorMode != 2 && cursorMode != 3) {
                drawSelectionOutline(graphics, cursorColor);
            }
            if (cursorMode == 2) {
                if ((tiles[cursorTile] & 0x300) != 0 && (tiles[cursorTile] & 0x300) != 512) {
                    drawSprite(graphics, cursorScreenX, cursorScreenY, 52, 0);
                } else {
                    drawSprite(graphics, cursorScreenX, cursorScreenY, 53, 0);
                }
            }
            if (cursorMode == 3) {
                if (GameMath.distance(cursorX, cursorY, targetX, targetY) <= 49) {
                    drawSprite(graphics, cursorScreenX, cursorScreenY, 9, 0);
                } else {
                    drawSprite(graphics, cursorScreenX, cursorScreenY, 52, 0);
                }
            }
        }
        // Objects layer: units, buildings and obstacles.
        int objectTileX = savedTileX;
        int objectTileY = savedTileY;
        int objectStartX = savedStartX;
        int objectY = savedY;
        int objectShift = 32;
        int objectRows = this.viewRows;
        while (objectRows-- > 0) {
            int x = objectStartX - objectShift;
            int cols = this.viewCols;
            while (cols-- > 0) {
                int index = objectTileX + (objectTileY << 6);
                if (((objectTileX | objectTileY) & ~0x3f) == 0) {
                    short tile;
                    int kind = (tile = tiles[index]) & 0x300;
                    if (tile > 0) {
                        switch (kind) {
                            case 256:
                                drawUnit(graphics, x, objectY, index);
                                break;
                            case 512:
                                drawBuilding(graphics, x, objectY, index);
                                break;
                            case 768:
                                {
                                    int obstacle;
                                    switch (obstacle = tiles[index] & 3) {
                                        case 1:
                                            if ((objectTileX + objectTileY & 2) == 0) {
                                                drawSprite(graphics, x, objectY, 51, 0);
                                                break;
                                            }
                                            drawSprite(graphics, x, objectY, 45, 0);
                                            break;
                                        case 2:
                                            if ((objectTileX + objectTileY & 5) == 0) {
                                                drawSprite(graphics, x, objectY, 50, 0);
                                                break;
                                            }
                                            drawSprite(graphics, x, objectY, 46, 0);
                                            break;
                                        case 3:
                                            drawSprite(graphics, x, objectY, 47, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                    if ((tiles[index] & 0xf000) == 16384) {
                                        drawSprite(graphics, x, objectY, 49, 0);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    } else {
                        switch (tile) {
                            case 512:
                                {
                                    int owner = (kind & 0xc00) >> 10 & 1;
                                    int building = kind & 0xff;
                                    if ((buildings[owner][(building << 3) + 7] & 0xff) == 2) {
                                        updateBuildingState(owner, building);
                                        drawBuilding(graphics, x, objectY, index);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    if (explosionOwn && objectTileX == explosionX && objectTileY == explosionY) {
                        drawExplosion(graphics, 0, x, objectY, explosionFrame);
                    } else if (explosionEnemy && objectTileX == explosionX && objectTileY == explosionY) {
                        drawExplosion(graphics, 1, x, objectY, explosionFrame);
                    }
                }
                x += 64;
                objectTileX++;
                objectTileY--;
            }
            if (objectShift == 0) {
                objectShift = 32;
                objectTileY += this.viewCols + 1;
                objectTileX -= this.viewCols;
            } else {
                objectShift = 0;
                objectTileY += this.viewCols;
                objectTileX -= this.viewCols - 1;
            }
            objectY += 16;
        }
        if (!weatherActive) {
            drawCursor(graphics, cursorColor);
        }
        drawWeatherIfActive(graphics);
        if (running && cursorTile >= 0 && cursorTile < 4095) {
            graphics.setColor(16777215);
            graphics.drawString(String.valueOf(Integer.toHexString(tiles[cursorTile] & 0xffff)), 20, 160, 0);
            graphics.drawString(String.valueOf(Integer.toHexString(decorations[cursorTile] & 0xffff)), 20, 180, 0);
            graphics.drawString(String.valueOf(Integer.toHexString(cursorX)), cursorScreenX + 10 - 32, cursorScreenY + 8 - 16, 0);
            graphics.drawString(String.valueOf(Integer.toHexString(cursorY)), cursorScreenX + 32 - 32, cursorScreenY + 8 - 16, 0);
            graphics.drawString(String.valueOf(cursorX), cursorScreenX + 10 - 32, cursorScreenY + 8 - 16 - lineHeight, 0);
            graphics.drawString(String.valueOf(cursorY), cursorScreenX + 32 - 32, cursorScreenY + 8 - 16 - lineHeight, 0);
        }
    }

    private void drawLetterbox(Graphics graphics, int top, int bottom) {
        if (action == 9 && level2 == 0 && phase != 6) {
            return;
        }
        if (action == 10 && tick > 10) {
            return;
        }
        int topHeight = top;
        int bottomY = bottom;
        if (topHeight <= 30) {
            topHeight = 30;
            bottomY = bottomBarY;
            letterboxMoving = false;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, topHeight);
        graphics.fillRect(0, bottomY, screenWidth, screenHeight - bottomY);
        graphics.setColor(blendColor(5314056, 0, tick, 20));
        graphics.fillRect(0, 30, screenWidth, 2);
        graphics.fillRect(0, bottomBarY - 2, screenWidth, 2);
    }

    private void drawWeatherIfActive(Graphics graphics) {
        if (!weatherActive) {
            return;
        }
        drawWeather(graphics);
    }

    private void drawWeather(Graphics graphics) {
        if (weatherVisible && (tick % 10 == 1 || tick % 10 == 3)) {
            for (int n = 0; n < 48; n++) {
                drawSpriteRegion(graphics, n % 6 * 40, n / 6 * 40, 168, weatherType * 40, 0, 40, 40, 0, 0);
            }
            if (weatherType == 5) {
                int offset;
                if (((offset = GameMath.abs(random.nextInt()) % 100) & 1) == 0) {
                    drawSprite(graphics, screenWidth - 120 + offset, 10, 4, 0);
                    return;
                }
                drawSpriteRegion(graphics, offset, offset % 20 - 30, 4, 0, 0, 120, 197, 1, 0);
            }
            return;
        }
    }

    // Outlines the footprint of the selected unit, or of the one about to be placed.
    private void drawSelectionOutline(Graphics graphics, int color) {
        int owner = tiles[cursorTile] >> 10 & 1;
        int base = (tiles[cursorTile] & 0xff) << 2;
        int row;
        int col;
        int type;
        if (cursorMode == 2) {
            owner = 0;
            row = this.cursorY;
            col = this.cursorX;
            type = this.selectedType;
        } else {
            row = units[owner][base] >> 8 & 0x3f;
            col = units[owner][base] & 0x3f;
            type = units[owner][base + 3] & 0xff;
        }
        int outlineColor;
        if (owner == 1) {
            outlineColor = 16711680;
        } else {
            outlineColor = 16776960;
        }
        int rowDelta = row - this.cursorY;
        int colDelta;
        if ((colDelta = col - this.cursorX) - rowDelta == 0) {
            cursorScreenY -= GameMath.abs(rowDelta) * tileHeight;
        } else {
            this.cursorScreenX -= (colDelta - rowDelta) * (tileWidth >> 1);
            cursorScreenY += (colDelta + rowDelta) * (tileHeight >> 1);
        }
        int sprite = spriteId(owner, type) - 72;
        byte sizeA = footprints[sprite << 1];
        byte sizeB = footprints[(sprite << 1) + 1];
        int topX = this.cursorScreenX;
        int topY = cursorScreenY - (tileHeight >> 1);
        int leftX = this.cursorScreenX - sizeB * (tileWidth >> 1);
        int leftY = cursorScreenY + (sizeB - 1) * (tileHeight >> 1);
        int rightX = this.cursorScreenX + sizeA * (tileWidth >> 1);
        int rightY = cursorScreenY + (sizeA - 1) * (tileHeight >> 1);
        int bottomX = this.cursorScreenX + (sizeA - sizeB) * (tileWidth >> 1);
        int bottomY = cursorScreenY + (sizeA + sizeB - 1) * (tileHeight >> 1);
        this.cursorScreenX += footprintOffsets[(sprite << 2) + 2];
        cursorScreenY += footprintOffsets[(sprite << 2) + 3];
        drawDiamond(graphics, topX, topY, leftX, leftY, bottomX, bottomY, rightX, rightY, outlineColor);
    }

    // Draws a two pixel wide diamond through its four corners.
    private static void drawDiamond(Graphics graphics, int topX, int topY, int leftX, int leftY, int bottomX, int bottomY, int rightX, int rightY, int color) {
        graphics.setColor(color);
        graphics.drawLine(topX, topY, leftX, leftY);
        graphics.drawLine(topX, topY, rightX, rightY);
        topX++;
        leftX++;
        rightX++;
        graphics.drawLine(topX, topY, leftX, leftY);
        graphics.drawLine(topX, topY, rightX, rightY);
        leftX--;
        rightX--;
        graphics.drawLine(bottomX, bottomY, leftX, leftY);
        graphics.drawLine(bottomX, bottomY, rightX, rightY);
        bottomX++;
        leftX++;
        rightX++;
        graphics.drawLine(bottomX, bottomY, leftX, leftY);
        graphics.drawLine(bottomX, bottomY, rightX, rightY);
    }
}
