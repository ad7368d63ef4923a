package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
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
    public byte cursorCol2;
    public byte cursorRow2;
    public int status;
    public Font font;
    public int lineHeight;
    public byte[] fontData;
    public byte[] anchors;
    public byte[] animData;
    public byte[] animIndex;
    public int frame;
    public byte[] unlockFlags;
    public boolean autoPlay2;
    public short[] tileFlags;
    public int[][] stats;
    public short[][] cells;
    public AnimatedSprite[][] sprites;
    public AnimatedSprite[] tileRow;
    public short[][] markers;
    public int[][] tileData;
    public int cellWidth;
    public int cellHeight;
    /**
     * Tile index currently under the cursor.
     */
    public int currentChoice;
    public int centerX;
    public int centerY;
    public int highlightWidth;
    public int flashTimer2;
    public byte[] directionTable;
    public Graphics backGraphics;
    public int gridHeight;
    public int renderedSteps;
    public boolean effectActive;
    public boolean battleActive;
    public int buildProgress;
    public static byte focusCard;
    public static byte armor;

    private void drawCell(Graphics g, int col, int row) {
        int top = 0;
        int middle = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;
        short flags = this.tileFlags[col + (row << 6) & 4095];
        g.setClip(0, 0, 240, 120);
        int doubledCol = col << 1;
        int doubledRow = row << 1;
        int x = doubledCol - doubledRow + 120;
        int y = doubledCol + doubledRow >> 1;
        int side = (flags & 3072) >> 10 & 1;
        if (flags >= 0) {
            switch (flags & 768) {
                case 0:
                    if ((flags & 16384) != 0) {
                        top = 662785;
                        middle = 662785;
                        left = 662785;
                        right = 662785;
                        bottom = 662785;
                        break;
                    }
                    top = 2385412;
                    middle = 2385412;
                    left = 2385412;
                    right = 2385412;
                    bottom = 2385412;
                    break;
                case 256:
                    if (side == 0) {
                        top = 15728640;
                        middle = 15728640;
                        left = 15728640;
                        right = 15728640;
                        bottom = 15728640;
                        g.setColor(top);
                        g.fillRect(x - 1, y, 1, 1);
                        g.fillRect(x + 1, y, 1, 1);
                        break;
                    }
                    top = 240;
                    middle = 240;
                    left = 240;
                    right = 240;
                    bottom = 240;
                    break;
                case 512:
                    if (this.renderedSteps < this.gridHeight) {
                        return;
                    }
                    left = 2121728;
                    right = 2121728;
                    bottom = 2121728;
                    if (side == 0) {
                        top = 15790320;
                        middle = 15728640;
                        break;
                    }
                    top = 15790320;
                    middle = 240;
                    break;
                case 768:
                    switch (flags & 3) {
                        case 0:
                            top = 0;
                            middle = 0;
                            left = 0;
                            right = 0;
                            bottom = 0;
                            break;
                        case 1:
                            top = 4235264;
                            middle = 8404992;
                            left = 2129920;
                            right = 8404992;
                            bottom = 8404992;
                            g.setColor(left);
                            g.fillRect(x, y - 2, 1, 1);
                            g.fillRect(x, y - 1, 1, 1);
                            g.fillRect(x + 1, y, 1, 1);
                            g.fillRect(x - 1, y, 1, 1);
                            break;
                        case 2:
                            top = 11310597;
                            middle = 8421376;
                            left = 1464069;
                            right = 11310672;
                            bottom = 8421376;
                            break;
                        case 3:
                            top = 8421504;
                            middle = 10526848;
                            left = 10526848;
                            right = 8421504;
                            bottom = 10526975;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else if ((flags & 4095) == 768) {
            top = 0;
            middle = 0;
            left = 0;
            right = 0;
            bottom = 0;
        }

        g.setColor(top);
        g.fillRect(x, y, 1, 1);
        g.setColor(middle);
        g.fillRect(x, y + 1, 1, 1);
        g.setColor(left);
        g.fillRect(x - 1, y + 1, 1, 1);
        g.setColor(right);
        g.fillRect(x + 1, y + 1, 1, 1);
        g.setColor(bottom);
        g.fillRect(x, y + 2, 1, 1);
    }

    /**
     * Paints the whole map backdrop the first time; afterwards only repaints
     * the cells of each side's units and the current cell of its buildings.
     */
    private void renderMap() {
        if (this.renderedSteps < this.gridHeight) {
            int col = 0;
            while (col < this.gridHeight) {
                for (int row = 0; row < this.gridHeight; ++row) {
                    this.drawCell(this.backGraphics, col, row);
                }
                ++col;
                ++this.renderedSteps;
            }
            return;
        }
        for (int side = 0; side < 2; ++side) {
            int offset = 0;
            int unitCount = this.stats[side][2];
            for (int unit = 0; unit < unitCount; ++unit) {
                int fromCol = this.cells[side][offset + 0] >> 8 & 255;
                int fromRow = this.cells[side][offset + 0] & 255;
                int toCol = this.cells[side][offset + 1] >> 8 & 255;
                int toRow = this.cells[side][offset + 1] & 255;
                int moveFlags = this.cells[side][offset + 6] & 240;
                if (fromCol != toCol || fromRow != toRow || moveFlags == 0) {
                    this.drawCell(this.backGraphics, fromCol, fromRow);
                    this.drawCell(this.backGraphics, toCol, toRow);
                }
                offset += 8;
            }
            int buildingCount;
            if ((buildingCount = this.stats[side][4]) > 0) {
                int index = this.frame % buildingCount << 2;
                int col = this.tileData[side][index + 0] >> 8 & 255;
                int row = this.tileData[side][index + 0] & 255;
                this.drawCell(this.backGraphics, col, row);
            }
        }
    }

    private void drawImageSlice(Graphics graphics, int x, int y, int imageId, int sourceX, int sourceY, int width, int height, int flip, int color) {
        int i = imageId << 1;
        if (imageId != 146) {
            x -= this.fontData[i++];
            y -= this.fontData[i];
        }

        Image image;
        if ((image = loadImage(imageId, color)) != null) {
            switch (flip) {
                case 0:
                    ResourceLoader.drawClippedImage(graphics, image, sourceX, sourceY, width, height, x, y, 0);
                    return;
                case 1:
                    // mirrored: copy the slice one column at a time in reverse order
                    for (int column = 0; column < width; ++column) {
                        ResourceLoader.drawClippedImage(graphics, image, sourceX + width - 1 - column, sourceY, 1, height, x + column, y, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void drawImageAt(Graphics graphics, int x, int y, int imageId, int side) {
        if (side == 3) {
            return;
        }
        int index = imageId << 1;
        int drawX = x - this.fontData[index++];
        int drawY = y - this.fontData[index];
        Image image;
        if ((image = loadImage(imageId, side)) != null) {
            if (imageId == 103 || imageId == 105 || imageId == 106 || imageId == 107) {
                if (this.cursorCol2 < this.cursorRow2) {
                    image = PngRecolor.applyAlpha(image, this.cursorCol2++);
                }
                graphics.drawImage(image, drawX, drawY, 0);
                return;
            }
            graphics.drawImage(image, drawX, drawY, 0);
        }
    }

    private void drawSelector(Graphics graphics, int state) {
        int var4 = this.frame & 2;
        switch (state) {
            case 255:
                this.drawImageSlice(graphics, this.centerX, this.centerY, 102, 17 * var4, 34, 17, 17, 0, 0);
                break;
            case 65280:
                this.drawImageSlice(graphics, this.centerX, this.centerY, 102, 17 * var4, 17, 17, 17, 0, 0);
                break;
            default:
                this.drawImageSlice(graphics, this.centerX, this.centerY, 102, 17 * var4, 0, 17, 17, 0, 0);
                break;
        }
        if (this.currentChoice >= 0 && this.currentChoice <= 4095 && (this.tileFlags[this.currentChoice] & '\u8300') == 768) {
            graphics.setColor(16777215);
            switch (this.tileFlags[this.currentChoice] & 3) {
                case 1:
                    graphics.drawString("G\u00f4\u0303", this.centerX, this.centerY - (this.lineHeight << 1), 0);
                    break;
                case 2:
                    graphics.drawString("L\u01b0\u01a1ng th\u01b0\u0323c", this.centerX, this.centerY - (this.lineHeight << 1), 0);
                    break;
                case 3:
                    graphics.drawString("qu\u1eb7ng", this.centerX, this.centerY - (this.lineHeight << 1), 0);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawBrackets(Graphics g, int color, int cellX, int cellY) {
        g.setColor(color);
        int offset = this.frame & 2; //Animation oscillation
        int w = (this.cellWidth >> 1) + offset;
        int h = (this.cellHeight >> 2) + offset;
        int x1 = cellX - w;
        int y1 = cellY - h;
        int x2 = cellX + w;
        int y2 = cellY + h;
        int arm = this.cellWidth / 3;
        g.drawLine(x2, y2, x2 - arm, y2);
        g.drawLine(x2, y2, x2, y2 - arm);
        g.drawLine(x1, y1, x1 + arm, y1);
        g.drawLine(x1, y1, x1, y1 + arm);
        g.drawLine(x2, y1, x2 - arm, y1);
        g.drawLine(x2, y1, x2, y1 + arm);
        g.drawLine(x1, y2, x1 + arm, y2);
        g.drawLine(x1, y2, x1, y2 - arm);
    }

    private void drawPulse(Graphics g) {
        int color = 8454016;
        int size = this.highlightWidth;
        int cx = this.centerX;
        int cy = this.centerY;

        for (int ring = 0; ring < 2; ++ring) {
            int leftX = cx - size;
            int leftY = cy;
            int topX = cx;
            int topY = cy - (size >> 1);
            int rightX = cx + size;
            int rightY = cy;
            int bottomX = cx;
            int bottomY = cy + (size >> 1);
            g.setColor(color);
            g.drawLine(leftX, leftY, topX, topY);
            g.drawLine(topX, topY, rightX, rightY);
            g.drawLine(rightX, rightY, bottomX, bottomY);
            g.drawLine(bottomX, bottomY, leftX, leftY);
            size = size + 31 >> 1;
        }
        this.highlightWidth = this.highlightWidth + 32 >> 1;
        --this.flashTimer2;
    }

    private void drawUnit(Graphics g, int x, int y, int tile) {
        short tileFlag = this.tileFlags[tile];
        int base = (tileFlag & 255) << 3;
        int side = (tileFlag & 3072) >>> 10 & 1;
        int unitType = this.cells[side][base + 3] & 255;
        int animState = 0;
        int flip = 0;
        int action = this.cells[side][base + 7] & 15;
        int lineColor = this.cells[side][base + 7] >> 8 & 255;
        if (side != 0 && (tileFlag & 16384) != 0 && action != 2) {
            return;
        }
        int speed = 0;
        int pose = 0;
        switch (action) {
            case 0:
            case 1:
                speed = this.cells[side][base + 6] >> 8 & 255;
                pose = 0;
                break;
            case 2:
                if (unitType != 4 && unitType != 8) {
                    pose = 4;
                    break;
                }
                pose = 3;
                break;
            case 3:
                pose = 2;
                break;
            case 4:
                pose = 1;
                break;
            default:
                break;
        }

        short unitStatus = this.cells[side][base + 4];
        int health = unitStatus & 255;
        if (this.sprites[side][base >> 3].hidden) {
            if (this.sprites[side][base >> 3].hasState(6) || this.sprites[side][base >> 3].hasState(7)) {
                removeUnit(side, base >> 3);
                return;
            }
            pose = 6;
        }

        int directionIndex = ((this.cells[side][base + 6] & 255) << 1) + 80;
        if (speed != 0) {
            animState = this.frame & 1;
        }
        if ((unitStatus & 16384) != 0) {
            flip = 1;
        }
        if ((unitStatus & 8192) != 0) {
            animState += 2;
        }
        if ((unitStatus & 4096) != 0) {
            this.cells[side][base + 4] &= 61439;
        }
        int offsetX = speed * this.directionTable[directionIndex++];
        int offsetY = speed * this.directionTable[directionIndex];

        switch (pose) {
            case 0:
                if ((this.cells[side][base + 6] & 3840) == 0 && (this.cells[side][base + 2] & 65535) == (this.cells[side][base] & 65535)) {
                    if (animState < 2) {
                        animState = 0;
                    } else {
                        animState = 1;
                    }
                } else if (animState < 2) {
                    animState = 2;
                } else {
                    animState = 3;
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                if (animState < 2) {
                    animState = 4;
                } else {
                    animState = 5;
                }
                break;
            case 6:
                if (animState < 2) {
                    animState = 6;
                } else {
                    animState = 7;
                }
                break;
            default:
                break;
        }

        if (this.sprites[side][base >> 3].state != animState) {
            this.sprites[side][base >> 3].reset();
            this.sprites[side][base >> 3].state = animState;
        }

        int drawX = x + offsetX;
        int drawY = y + offsetY;
        // attacking a neighbour one row away: shift the sprite toward it
        if ((animState == 4 || animState == 5) && (unitType & 255) != 4
                && MathUtil.abs((this.cells[side][base + 5] >> 8 & 255) + ((this.cells[side][base + 5] & 255) << 6) - tile) == 63) {
            if (flip == 0) {
                drawX -= 37 - this.anchors[unitType << 1];
            } else {
                drawX += 37 - this.anchors[unitType << 1];
            }
        }

        int anchorIndex = (unitType & 255) + 62 << 1;
        byte anchorX = this.fontData[anchorIndex];
        byte anchorY = this.fontData[anchorIndex + 1];
        this.sprites[side][base >> 3].draw(g, animState, drawX + anchorX, drawY + anchorY, 0, 0, flip);
        this.sprites[side][base >> 3].setState(animState);

        if (pose == 3) {
            int targetCol = this.cells[side][base + 5] >>> 8;
            int targetRow = this.cells[side][base + 5] & 255;
            int deltaCol = targetCol - (this.cells[side][base + 0] >>> 8);
            int deltaRow = targetRow - (this.cells[side][base + 0] & 255);
            int lineX = (deltaCol - deltaRow) * 26;
            int lineY = (deltaCol + deltaRow) * 12;
            if ((unitType & 255) == 4) {
                drawDirectionLine(g, x, y - 4, x + lineX, y + lineY, lineColor, 0);
            } else {
                drawDirectionLine(g, x, y - 4, x + lineX, y + lineY, lineColor, 3);
            }
        }

        int labelY = y + (offsetY - 5) - this.anchors[(unitType << 1) + 1];
        int labelX = drawX;
        int icon = 0;
        switch (action) {
            case 0:
                icon = -1;
                break;
            case 2:
                icon = 10;
                break;
            case 4:
                icon = 20;
                break;
            default:
                break;
        }

        if (icon >= 0) {
            drawImageSlice(g, labelX - 13, labelY - 5, 43, icon, 0, 10, 11, 0, 0);
            labelX += 9;
        }

        short currentStatus = this.cells[side][base + 4];
        if ((currentStatus & 2048) != 0) {
            applyHitToTarget(side, base, tileFlag);
        }

        if (health < 255 || (currentStatus & 32768) != 0) {
            drawHealthBar(g, labelX - 9, labelY, 18, 4, (health >> 4) + 1, currentStatus);
        }

        if (!this.autoPlay2 && this.currentChoice == tile) {
            String name = TextTable.lookup(11, unitType & 255);
            g.setColor(16777215);
            if (health >= 255 && (currentStatus & 32768) == 0) {
                g.drawString(name, labelX - (measureText(name) >> 1), labelY - this.lineHeight, 0);
            } else {
                g.drawString(name, labelX + 10, labelY - this.lineHeight, 0);
            }
        }

        if ((this.effectActive || this.battleActive) && side == this.buildProgress) {
            drawCommandHint(g, side, drawX, drawY + 10, unitType);
        }
    }

    private void drawBuilding(Graphics graphics, int x, int y, int tile) {
        short tileFlag = tileFlags[tile];
        if ((tileFlag & 2048) == 0) {
            int base = (tileFlag & 255) << 2;
            int ownerSide = (tileFlag & 3072) >> 10 & 1;
            int stateWord = tileData[ownerSide][base + 2];
            int progressWord = tileData[ownerSide][base + 3];
            int iconTile = getSpriteBase(ownerSide, progressWord & 255);
            if ((stateWord & 1073741824) != 0) {
                iconTile = 72;
                if ((stateWord & 65535) >= 255) {
                    tileData[ownerSide][base + 2] = 255;
                } else {
                    tileData[ownerSide][base + 2] = stateWord & -256 | stateWord & 65535;
                }
            }

            if ((stateWord & 268435456) != 0) {
                tileData[ownerSide][base + 2] &= -268435457;
            }

            if ((stateWord & 134217728) != 0) {
                applyHitToTarget(ownerSide, base, tileFlag);
            }

            if ((progressWord & -4096) != 0 && iconTile != 72) {
                int markerIndex = progressWord >>> 24;
                int markerCol = markers[ownerSide][markerIndex + 2] >> 8 & 255;
                int markerRow = markers[ownerSide][markerIndex + 2] & 255;
                int deltaCol = markerCol - (tileData[ownerSide][base + 0] >> 8 & 255);
                int deltaRow = markerRow - (tileData[ownerSide][base + 0] & 255);
                int lineX = (deltaCol - deltaRow) * 26;
                int lineY = (deltaCol + deltaRow) * 12;
                int lineStyle = stats[ownerSide][47];
                // draw whichever of building and line lies behind first
                if (lineY >= -10) {
                    drawImageAt(graphics, x, y, iconTile, ownerSide);
                    drawDirectionLine(graphics, x, y - 32, x + lineX, y + lineY, markers[ownerSide][markerIndex + 3], lineStyle);
                } else {
                    drawDirectionLine(graphics, x, y - 32, x + lineX, y + lineY, markers[ownerSide][markerIndex + 3], lineStyle);
                    drawImageAt(graphics, x, y, iconTile, ownerSide);
                }
            } else {
                drawImageAt(graphics, x, y, iconTile, ownerSide);
                drawHouseActions(graphics, x, y, iconTile, ownerSide, progressWord & 255);
            }

            if ((stateWord & -65536) != 0) {
                drawLevelBar(graphics, x, y, iconTile, stateWord, 34, 4);
            }

            if ((stateWord & 1073741824) == 0 && (stateWord & 134217728) == 0 && (stateWord & 255) < 125) {
                drawTopIcon(graphics, x, y);
            }

            int kind = progressWord & 255;
            int textColor = 16777215;
            if (ownerSide == 0 && (stateWord & 536870912) == 0 && isSkillReady(kind) && frame % 4 == 0) {
                textColor = 65280;
            }

            if (textColor == 65280 || MathUtil.squaredDistance(tile >> 6 & 63, tile & 63, currentChoice >> 6 & 63, currentChoice & 63) <= 2) {
                graphics.setColor(textColor);
                graphics.setFont(font);
                if (kind == 13) {
                    kind = 16;
                } else if (kind == 12) {
                    kind += unlockFlags[41] + unlockFlags[42] + unlockFlags[43];
                }

                String label = TextTable.lookup(6, kind);
                if (kind == 9 && ownerSide == 0) {
                    label = (new StringBuffer(String.valueOf(TextTable.lookup(33 + focusCard, 0)))).append(label).toString();
                } else if (kind == 9 && ownerSide == 1) {
                    label = (new StringBuffer(String.valueOf(TextTable.lookup(33 + armor, 0)))).append(label).toString();
                }

                if ((stateWord & -65536) != 0 && !autoPlay2) {
                    graphics.drawString(label, x + 20, y - fontData[(iconTile << 1) + 1] - lineHeight, 0);
                    return;
                }

                if (!autoPlay2) {
                    graphics.drawString(label, x, y - fontData[(iconTile << 1) + 1] - lineHeight, 0);
                }
            }
        }
    }

    private int getSpriteBase(int side, int kind) {
        int level = this.stats[side][0];
        int sprite;
        if (kind == 12) {
            int unlocked = this.unlockFlags[41] + this.unlockFlags[42] + this.unlockFlags[43];
            sprite = this.animIndex[(kind << 2) + unlocked] + 73;
        } else {
            sprite = this.animIndex[(kind << 2) + level] + 73;
        }
        return sprite;
    }

    private void drawTopIcon(Graphics g, int x, int y) {
        ensureUnit(0);
        this.tileRow[0].draw(g, 0, x + 0, y + 5, 0, 0, 0);
        this.tileRow[0].setState(0);
    }

    private void ensureUnit(int index) {
        if (this.tileRow[index] == null) {
            this.tileRow[index] = new AnimatedSprite(ResourceLoader.dataNames[22 + index * 8], 150 + index, 0);
        }
    }

    private void drawHouseActions(Graphics graphics, int targetX, int targetY, int kind, int side, int progress) {
        if (kind != 72) {
            byte unitCount = 0;
            byte positionOffset = 0;
            int index = 0;

            // entries of three bytes: kind, count, offset of the position pairs
            while (animData[index] != -1) {
                if (kind == animData[index]) {
                    unitCount = animData[index + 1];
                    positionOffset = animData[index + 2];
                    break;
                }

                index += 3;
            }

            if (positionOffset >= animData.length) {
                System.out.println("the array is out of lenght(+3140) from drawHouseAction Method");
            } else {
                for (int i = 0; i < unitCount; ++i) {
                    byte x = animData[positionOffset + (i << 1)];
                    byte y = animData[positionOffset + (i << 1) + 1];
                    switch (progress) {
                        case 2:
                        case 7:
                        case 10:
                            drawImageSlice(graphics, targetX + x, targetY + y, 27, 0, 13 * (frame & 2), 6, 13, 0, side);
                            break;
                        case 6:
                            drawImageSlice(graphics, targetX + x, targetY + y, 29, 21 * (frame & 2), 0, 21, 53, 0, 0);
                            break;
                        case 8:
                            drawImageSlice(graphics, targetX + x, targetY + y, 28, 0, 13 * (frame & 2), 11, 13, 0, side);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
