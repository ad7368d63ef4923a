package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends encode implements PlayerListener
{
    public QXZBMIDlet midlet;
    public boolean active;
    public static boolean ready = false;
    public Player player;
    public InputStream inputStream;
    public byte phase;
    public byte level;
    public byte command;
    public TimerTask timerTask;
    public Timer timer;
    public static int screenWidth2;
    public static int screenHeight2;
    public int scrollY;
    public int clipBottom;
    public String[] labels2;
    public String title;
    public String currentDesc;
    public int lineCount;
    public int fontHeight;
    public int lineHeight;
    public int descDelay;
    public String message;
    public int messageTimer;
    public int coins;
    public byte[] fontData;
    public short[] frameOffsets;
    public byte[] animIndex;
    public int frame;
    public byte[] unlockFlags;
    public byte[] costs;
    public int actionMode;
    public int itemTotal;
    public boolean actionPending;
    public boolean confirmPending;
    public boolean autoAdvance;
    public int actionState;
    public int actionAnim;
    public int actionTarget;
    public int lastChoice;
    public boolean descPending;
    public int checkpointX;
    public boolean autoPlay2;
    public short[] tileFlags;
    public int[][] skill;
    public short[][] cells;
    public int[][] tileData;
    public int currentChoice;
    public int checkD;
    public int checkB;
    public int dropOffset;
    public static byte focusCard;
    public static byte otherCard;

    // Tells whether the given unit type still has an upgrade that the current rank allows
    private boolean isSkillReady(int skill_id)
    {
        int rank = skill[0][0];
        boolean result = false;
        switch(skill_id)
        {
        case 0: // '\0'
            if(unlockFlags[24] == 0 && rank >= 1)
            {
                result = true;
                break;
            }
            if(unlockFlags[25] == 0 && rank >= 2)
                result = true;
            break;

        case 1: // '\001'
            if(unlockFlags[26] == 0 && rank >= 1)
            {
                result = true;
                break;
            }
            if(unlockFlags[27] == 0 && rank >= 1)
            {
                result = true;
                break;
            }
            if(unlockFlags[28] == 0 && rank >= 2)
            {
                result = true;
                break;
            }
            if(unlockFlags[29] == 0 && rank >= 2)
                result = true;
            break;

        case 4: // '\004'
            if(unlockFlags[30] == 0 && rank >= 2)
            {
                result = true;
                break;
            }
            if(unlockFlags[31] == 0 && rank >= 2)
            {
                result = true;
                break;
            }
            if(unlockFlags[32] == 0 && rank >= 3)
            {
                result = true;
                break;
            }
            if(unlockFlags[33] == 0 && rank >= 3)
                result = true;
            break;

        case 5: // '\005'
            if(unlockFlags[34] == 0)
                result = true;
            break;

        case 6: // '\006'
            if(unlockFlags[35] == 0 && rank >= 1)
            {
                result = true;
                break;
            }
            if(unlockFlags[36] == 0 && rank >= 1)
            {
                result = true;
                break;
            }
            if(unlockFlags[37] == 0 && rank >= 2)
            {
                result = true;
                break;
            }
            if(unlockFlags[38] == 0 && rank >= 2)
            {
                result = true;
                break;
            }
            if(unlockFlags[39] == 0 && rank >= 3)
            {
                result = true;
                break;
            }
            if(unlockFlags[40] == 0 && rank >= 3)
                result = true;
            break;

        case 9: // '\t'
            if(rank == 0)
            {
                if(countMatchingUnits(0, 13, true) >= 1 && countMatchingUnits(0, 10, true) >= 1 && skill[0][2] >= 10)
                    return true;
                break;
            }
            if(rank == 1)
            {
                if(unlockFlags[34] != 0 && unlockFlags[36] != 0 && skill[0][2] >= 20)
                    return true;
                break;
            }
            if(rank == 2 && unlockFlags[33] != 0 && skill[0][2] >= 30)
                return true;
            break;

        case 12: // '\f'
            if(unlockFlags[41] == 0 && rank >= 1)
            {
                result = true;
                break;
            }
            if(unlockFlags[42] == 0 && rank >= 2)
            {
                result = true;
                break;
            }
            if(unlockFlags[43] == 0 && rank >= 3)
                result = true;
            break;

        case 13: // '\r'
            if(skill[0][92] == 0)
                return false;
            if(unlockFlags[44] == 0 && rank >= 0)
            {
                result = true;
                break;
            }
            if(unlockFlags[45] == 0 && rank >= 1)
            {
                result = true;
                break;
            }
            if(unlockFlags[46] == 0 && rank >= 2)
            {
                result = true;
                break;
            }
            if(unlockFlags[47] == 0 && rank >= 3)
                result = true;
            break;

        default:
            return false;
        }
        return result;
    }

    private void drawStatusBar(Graphics g, int x, int y, int w, int h, int split, int c)
    {
        int frameColor = 0xffffff;
        int fillColor;
        if((c & 0x8000) != 0)
        {
            g.setColor(0);
            g.fillRect(x, y, w, h);
            if(checkB == -1)
                frameColor = 0;
            g.setColor(frameColor);
            g.fillRect(x - 1, y - 1, w, h);
            if(checkD == -1)
                fillColor = 0x21ff;
            else
                fillColor = 0xff00;
        } else
        {
            g.setColor(0);
            g.fillRect(x - 1, y - 1, w, h);
            fillColor = 0xff00;
        }
        g.setColor(fillColor);
        g.fillRect(x, y, split, h - 2);
        g.setColor(0xff0000);
        g.fillRect(x + split, y, w - split - 2, h - 2);
    }

    private void drawUnitBar(Graphics g, int x, int y, int index, int c, int w, int h)
    {
        int top = y - fontData[(index << 1) + 1];
        x -= 16;
        top -= 5;
        g.setColor(0, 0, 0);
        g.fillRect(x, top, w, h);
        g.setColor(220, 220, 220);
        g.fillRect(x - 1, top - 1, w, h);
        int amount;
        if((c & 0xff0000) == 0)
        {
            amount = (c & 0xff) + 1;
            g.setColor(0, 255, 0);
        } else
        {
            amount = ((c & 0xff00) >> 8) + 1;
            if((c & 0x20000000) == 0)
            {
                String s = String.valueOf(c >> 16 & 0xff);
                g.drawString(s, x - measureText(s) - 4, top - (lineHeight >> 1), 20);
                g.setColor(0, 0, 255);
            } else
            {
                g.setColor(255, 0, 255);
            }
        }
        int filled = amount >> 3;
        g.fillRect(x, top, filled, h - 2);
        if((c & 0xff0000) == 0)
        {
            g.setColor(255, 0, 0);
        } else
        {
            g.setColor(128, 128, 255);
        }
        g.fillRect(x + filled, top, (w - 2) - filled, h - 2);
    }

    // Draws one step of a shot flying from (fromX, fromY) towards (toX, toY) on an arc
    private static void drawProjectile(Graphics graphics, int fromX, int fromY, int toX, int toY, int step, int type)
    {
        int progress = step & 0xf;
        int dx = (toX - fromX) * 20;
        int dy = (toY - fromY) * 20;
        int headX = ((dx * progress) >> 8) + fromX;
        int headY = ((dy * progress - (FixedMath.cosine((progress << 6) + 64) >> 4)) >> 8) + fromY;
        if(--progress < 0)
            progress = 0;
        int tailX = ((dx * progress) >> 8) + fromX;
        int tailY = ((dy * progress - (FixedMath.cosine((progress << 6) + 64) >> 4)) >> 8) + fromY;
        if(headX == tailX && headY == tailY)
            return;
        int color = 0;
        switch(type)
        {
        case 0: // '\0'
            color = 0xffffff;
            break;

        case 1: // '\001'
            color = 0xc0c0c0;
            break;

        case 2: // '\002'
            color = 0xffff00;
            break;

        case 3: // '\003'
            color = 0xff3f1f;
            break;

        default:
            break;
        }
        graphics.setColor(color);
        switch(type)
        {
        case 0: // '\0'
            graphics.drawLine(headX, headY, tailX, tailY);
            return;

        default:
            graphics.drawLine(headX, headY, tailX, tailY);
            headX--;
            headY--;
            graphics.fillRect(headX, headY, 3, 3);
            return;
        }
    }

    private void resetScroll()
    {
        scrollY = 0;
        coins = 6;
    }

    private void drawTiles(Graphics g, int x, int y, int w, int h, int tiles)
    {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setClip(x, y, w, h);
        int sprite_x = w / 40 + 1;
        int sprite_y = h / 40 + 1;
        for(int i = 0; i < sprite_x; i++)
        {
            for(int j = 0; j < sprite_y; j++)
                drawSpriteRegion(g, x + i * 40, y + j * 40, tiles, 0, 0, 0x28, 0x28, 0, 0);

        }

        g.setClip(cx, cy, cw, ch);
    }

    private void drawCardIcons(Graphics graphics)
    {
        if(autoPlay2)
            return;
        drawImageAt(graphics, 30, 0, 0xa9, 0);
        drawSpriteRegion(graphics, 0, 0, 16, 209, 0, 15, 31, 0, focusCard + 2);
        drawSpriteRegion(graphics, 15, 0, 16, 209, 0, 15, 31, 1, focusCard + 2);
        drawSpriteRegion(graphics, 4, 4, 23, 22 * focusCard, 0, 22, 22, 0, 0);
        int k = screenWidth2;
        drawSpriteRegion(graphics, k - 30, 0, 16, 209, 0, 15, 31, 0, otherCard + 2);
        drawSpriteRegion(graphics, k - 15, 0, 16, 209, 0, 15, 31, 1, otherCard + 2);
        drawSpriteRegion(graphics, k - 26, 4, 23, 22 * otherCard, 0, 22, 22, 1, 0);
    }

    private void drawStatsPanel(Graphics graphics)
    {
        if(autoPlay2)
        {
            return;
        } else
        {
            drawTiles(graphics, 0, 30, 98, 61, 18);
            int k;
            if(skill[0][5] <= 300 && skill[0][6] <= 300 && skill[0][7] <= 300)
            {
                k = 300;
            } else
            if(skill[0][5] <= 500 && skill[0][6] <= 500 && skill[0][7] <= 500)
            {
                k = 500;
            } else
            {
                k = 999;
            }
            if(skill[0][6] >= 999)
            {
                skill[0][6] = 999;
            }
            int k1 = (skill[0][6] * 38) / k;
            drawSpriteRegion(graphics, 2, 32, 13, 81, 41, 13, 15, 0, 0);
            if(k1 >= 38)
            {
                k1 = 38;
            }
            drawGauge(graphics, 19, 40, 40, 4, 65280, k1);
            drawNumber(graphics, skill[0][6], 61, 39, 3);
            drawSpriteRegion(graphics, 76, 39, 13, 70, 45, 4, 8, 0, 0);
            drawNumber(graphics, k, 80, 39, 3);
            if(skill[0][5] >= 999)
            {
                skill[0][5] = 999;
            }
            int l1 = (skill[0][5] * 38) / k;
            drawSpriteRegion(graphics, 2, 48, 13, 29, 28, 13, 14, 0, 0);
            if(l1 >= 38)
            {
                l1 = 38;
            }
            drawGauge(graphics, 19, 55, 40, 4, 65280, l1);
            drawNumber(graphics, skill[0][5], 61, 54, 3);
            drawSpriteRegion(graphics, 76, 53, 13, 70, 45, 4, 8, 0, 0);
            drawNumber(graphics, k, 80, 54, 3);
            if(skill[0][7] >= 999)
            {
                skill[0][7] = 999;
            }
            int k2 = (skill[0][7] * 38) / k;
            drawSpriteRegion(graphics, 0, 63, 13, 43, 30, 16, 10, 0, 0);
            if(k2 >= 38)
            {
                k2 = 38;
            }
            drawGauge(graphics, 19, 67, 40, 4, 65280, k2);
            drawNumber(graphics, skill[0][7], 61, 66, 3);
            drawSpriteRegion(graphics, 76, 66, 13, 70, 45, 4, 8, 0, 0);
            drawNumber(graphics, k, 80, 66, 3);
            if(skill[0][3] == 0)
            {
                skill[0][3] = 14;
            } else
            if(skill[0][3] != 0 && skill[0][2] > skill[0][3])
            {
                skill[0][3] = skill[0][2];
            }
            int l2 = (skill[0][2] * 38) / skill[0][3];
            drawSpriteRegion(graphics, 4, 74, 13, 60, 27, 8, 15, 0, 0);
            if(l2 >= 38)
            {
                l2 = 38;
            }
            drawGauge(graphics, 19, 81, 40, 4, 65280, l2);
            drawNumber(graphics, skill[0][2], 61, 80, 2);
            drawSpriteRegion(graphics, 72, 80, 13, 70, 45, 4, 8, 0, 0);
            drawNumber(graphics, skill[0][3], 76, 80, 2);
            return;
        }
    }

    private static void drawGauge(Graphics graphics, int x, int y, int w, int h, int color, int fill)
    {
        graphics.setColor(255, 120, 0);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(109, 17, 7);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(color);
        graphics.fillRect(x + 1, y + 1, fill, 2);
    }

    private void drawNumber(Graphics graphics, int value, int x, int y, int digits)
    {
        int divisor = 1;
        for(int n = 0; n < digits - 1; n++)
            divisor *= 10;

        if(value > divisor * 10)
        {
            value = 999;
        } else
        if(value < 0)
        {
            value = 0;
        }
        for(; digits > 0; digits--)
        {
            int digit = value / divisor;
            drawSpriteRegion(graphics, x, y, 13, digit * 4 + 29, 46, 4, 6, 0, 0);
            x += 5;
            value -= digit * divisor;
            divisor /= 10;
        }

    }

    private void drawActionMenu(Graphics graphics)
    {
        if(itemTotal == 0)
        {
            setMenuState(6);
            return;
        }
        graphics.setClip(0, 0, screenWidth2, screenHeight2);
        int j = 0;
        if(actionMode != 0 && actionMode != 1 && actionMode != 3)
        {
            if(actionMode == 2 || actionMode == 4)
                j = 150;
        } else
        {
            j = (itemTotal / 3 + 1) * 30 + 130;
        }
        if(actionPending)
        {
            drawBackdrop(graphics);
            int l = (clipBottom - scrollY) - j >> 1;
            int k;
            if(frame < 5)
            {
                k = screenWidth2 - 151 + (151 - frame * 20);
                command = -1;
            } else
            {
                k = screenWidth2 - 151;
            }
            if(l < scrollY)
                l = scrollY;
            drawPanel(graphics, k, l, 151, j, 0, 1);
            if(confirmPending && !autoAdvance)
            {
                applyInput();
                level = -1;
                command = -1;
                drawItemSlots(graphics, k, l, 151, j, 34, 30, itemTotal, 0);
            } else
            if(autoAdvance)
            {
                boolean flag1 = handleAction();
                level = -1;
                command = -1;
                int j1;
                if(flag1)
                {
                    j1 = 0;
                } else
                {
                    j1 = 4;
                    if(actionState == 0)
                        actionState = 1;
                }
                updateSelection();
                drawItemSlots(graphics, k, l, 151, j - 10, 34, 30, 3, j1);
            } else
            {
                boolean flag2 = handleAction();
                level = -1;
                command = -1;
                int k1;
                if(flag2)
                {
                    k1 = 0;
                } else
                {
                    k1 = 4;
                    if(actionState == 0)
                        actionState = 1;
                }
                drawItemSlots(graphics, k, l, 151, j, 34, 30, 3, k1);
            }
        }
        if(!actionPending)
        {
            messageTimer = 20;
            message = (new StringBuffer(String.valueOf(labels2[actionTarget << 1]))).append(labels2[(actionTarget << 1) + 1]).toString();
            setMenuState(6);
            lastChoice = currentChoice;
        }
    }

    private void drawItemSlots(Graphics graphics, int x, int y, int width, int height, int cellWidth,
            int cellHeight, int count, int locked)
    {
        int startX = x + (cellWidth >> 2);
        int startY = y + (cellHeight >> 2);
        int slot = 0;
        for(int index = 0; index < count; index++)
        {
            int cellX = startX + index % 3 * cellWidth;
            int cellY = startY + index / 3 * cellHeight;
            drawSpriteRegion(graphics, cellX, cellY, 24, 0, 0, 0x1f, 0x1c, 0, 0);
            if(slot == actionState && (frame & 1) == 0)
                drawSpriteRegion(graphics, cellX, cellY, 24, 31, 0, 0x1f, 0x1c, 0, 0);
            switch(actionMode)
            {
            case 0: // '\0'
            case 1: // '\001'
            case 3: // '\003'
                locked = pickFrame(slot);
                if(actionMode == 3)
                {
                    drawSpriteRegion(graphics, cellX + 6, cellY + 3, actionAnim, costs[slot] * 22, 0, 22, 22, 0, 0);
                    drawSpriteRegion(graphics, cellX + 11, cellY + 6, actionAnim, 88 + 12 * focusCard, 0, 12, 16, 0, 0);
                } else
                {
                    drawSpriteRegion(graphics, cellX + 6, cellY + 3, actionAnim, costs[slot] * 22, 0, 22, 22, 0, 0);
                }
                if(locked != 0)
                    drawSpriteRegion(graphics, cellX, cellY, 24, 0, 28, 0x1f, 0x1c, 0, 0);
                break;

            case 2: // '\002'
            case 4: // '\004'
                if(index == 1)
                {
                    graphics.setColor(109, 17, 7);
                    graphics.fillRect(cellX + 6, cellY + 3, 22, 22);
                    drawSpriteRegion(graphics, cellX + 11, cellY + 8, 13, 68, 28, 12, 12, 0, 0);
                    break;
                }
                if(index == 2)
                {
                    drawSpriteRegion(graphics, cellX + 6, cellY + 3, 24, 33, 30, 22, 22, 0, 0);
                    break;
                }
                if(index == 0)
                {
                    int icon = 0;
                    if(actionMode == 2)
                    {
                        if(actionTarget <= 5)
                            icon = 0;
                        else
                        if(actionTarget <= 16)
                            icon = 1;
                        else
                        if(actionTarget <= 23)
                            icon = 2;
                        else
                        if(actionTarget == 24)
                            icon = 3;
                        else
                        if(actionTarget == 25)
                            icon = 4;
                        else
                        if(actionTarget == 26)
                            icon = 5;
                    } else
                    {
                        icon = actionTarget;
                    }
                    drawSpriteRegion(graphics, startX + 6, startY + 3, actionAnim, icon * 22, 0, 22, 22, 0, 0);
                    if(locked != 0)
                        drawSpriteRegion(graphics, startX, startY, 24, 0, 28, 0x1f, 0x1c, 0, 0);
                }
                break;

            default:
                break;
            }
            slot++;
        }

        int textX = x + (cellWidth >> 2);
        int lineY = y + (slot + 2) / 3 * cellHeight + (cellHeight >> 1);
        graphics.setColor(44, 3, 0);
        graphics.fillRect(textX, lineY, width - 20, 6);
        graphics.setColor(235, 194, 162);
        graphics.fillRect(textX, lineY + 3, width - 20, 1);
        graphics.setColor(109, 68, 40);
        graphics.fillRect(textX, lineY + 1, width - 20, 1);
        graphics.fillRect(textX, lineY + 5, width - 20, 1);
        int textY = lineY + (lineHeight >> 2);
        switch(actionMode)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 3: // '\003'
            {
                title = labels2[actionTarget << 1];
                currentDesc = labels2[(actionTarget << 1) + 1];
                graphics.setColor(0, 255, 0);
                graphics.drawString(title, textX, textY, 0);
                graphics.setColor(0xff, 0xff, 0);
                int descY = textY + lineHeight + 2;
                int clipWidth = screenWidth2 - textX - 10;
                int descWidth = measureText(currentDesc);
                graphics.setClip(textX, descY, clipWidth, lineHeight + 5);
                int descX;
                // Long descriptions scroll horizontally through the clip area
                if(descWidth > clipWidth)
                    descX = textX - (checkpointX++ << 1) % (clipWidth + descWidth);
                else
                    descX = textX - clipWidth;
                dropOffset = 240;
                graphics.setColor(0xff, 0xff, 0);
                graphics.drawString(currentDesc, descX + clipWidth, descY, 0);
                graphics.setClip(0, 0, screenWidth2, screenHeight2);
                break;
            }

        case 2: // '\002'
        case 4: // '\004'
            {
                int textHeight = height - (cellHeight << 1);
                if(descPending)
                {
                    descDelay = 18;
                    checkpointX = textHeight >> 1;
                    if(actionMode == 4)
                        loadDescription(27);
                    else
                        loadDescription(actionTarget);
                    descPending = false;
                }
                if(actionState == 0)
                {
                    graphics.setColor(0xff, 0xff, 0);
                    String s;
                    if(actionMode == 4)
                        s = "hủy diệt của đơn vị";
                    else
                        s = (new StringBuffer("N\u00e2ng c\u00e2\u0301p l\u00ean")).append(title).toString();
                    graphics.drawString(s, textX, textY, 0);
                    break;
                }
                if(actionState == 1)
                {
                    graphics.setColor(0xff, 0xff, 0);
                    graphics.drawString("Cancel", textX, textY, 0);
                    return;
                }
                if(actionState == 2)
                {
                    int rowY;
                    // Text taller than the box scrolls vertically inside a clip
                    if(fontHeight > textHeight)
                    {
                        graphics.setClip(textX - 20, textY, width, y + height - textY - 5);
                        rowY = textY + textHeight - (checkpointX++ << 1) % (fontHeight + textHeight);
                    } else
                    {
                        rowY = textY;
                    }
                    for(int line = 1; line < lineCount; line++)
                    {
                        graphics.setColor(0xff, 0xff, 0);
                        graphics.drawString(labels2[line], textX, rowY, 0);
                        rowY += lineHeight + 2;
                    }

                    graphics.setClip(0, 0, screenWidth2, screenHeight2);
                    return;
                }
                break;
            }

        default:
            break;
        }
        int centerX = x + (width >> 2);
        int centerY = textY + ((y + height - textY) - lineHeight >> 1);
        switch(actionMode)
        {
        case 0: // '\0'
            {
                int frameIndex = costs[actionState] << 2;
                drawSpriteRegion(graphics, centerX - (frameOffsets[frameIndex + 2] >> 1), (centerY + 20) - (frameOffsets[frameIndex + 3] >> 1), 0x28, frameOffsets[frameIndex], frameOffsets[frameIndex + 1], frameOffsets[frameIndex + 2], frameOffsets[frameIndex + 3], 0, 0);
                break;
            }

        case 1: // '\001'
        case 2: // '\002'
        case 4: // '\004'
            {
                if(actionMode == 4 && (tileFlags[currentChoice] & 0x300) == 512)
                {
                    int frameIndex = (cells[0][((tileFlags[currentChoice] & 0xff) << 3) + 3] & 0xff) << 2;
                    drawSpriteRegion(graphics, centerX - (frameOffsets[frameIndex + 2] >> 1), (centerY + 20) - (frameOffsets[frameIndex + 3] >> 1), 0x28, frameOffsets[frameIndex], frameOffsets[frameIndex + 1], frameOffsets[frameIndex + 2], frameOffsets[frameIndex + 3], 0, 0);
                    break;
                }
                int kind = costs[actionState];
                if(actionMode == 2 || actionMode == 4)
                {
                    kind = tileData[0][((tileFlags[currentChoice] & 0xff) << 2) + 3] & 0xff;
                }
                if((kind & 0xff) == 12)
                {
                    int tier = unlockFlags[41] + unlockFlags[42] + unlockFlags[43];
                    int image = animIndex[((kind & 0xff) << 2) + tier] + 73;
                    drawImageAt(graphics, centerX, centerY + 27 + lineHeight, image, 0);
                    break;
                }
                int image = animIndex[((kind & 0xff) << 2) + skill[0][0]] + 73;
                if(kind == 9)
                    image = 57;
                drawImageAt(graphics, centerX, centerY + 32, image, 0);
                break;
            }

        case 3: // '\003'
            drawSpriteRegion(graphics, centerX - (frameOffsets[38] >> 1), (centerY + 20) - (frameOffsets[39] >> 1), 0x28, frameOffsets[36], frameOffsets[37], frameOffsets[38], frameOffsets[39], 0, 0);
            break;

        default:
            break;
        }
        drawStatBars(graphics, centerX + 45, centerY + 5, costs[actionTarget]);
    }

}
