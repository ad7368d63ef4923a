package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import java.util.Timer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen
extends encode
implements PlayerListener {
    public QXZBMIDlet midlet;
    public boolean running;

    public InputStream stream;
    public Player player;
    public byte cursorCol2;
    public byte level;
    public byte command;
    public Timer timer;
    public static int screenWidth2;
    public static int screenHeight2;
    public int scrollX2;
    public int scrollY;
    public int clipRight;
    public int clipBottom;
    public String[] labels2;
    public int lineCount;
    public int lineHeight;
    public int charWidth;
    public int mode;
    public int subState;
    public String message;
    public boolean dirty;
    public String title;
    public String hintText;
    public String errorText;
    public int messageTimer;
    public byte[] saveData;
    public byte[] keyData;
    public int mapIndex;
    public int[] bestScores;
    public byte cursorRow;
    public byte cursorCol;
    public int currentScene;
    public int coins;
    public static Image[] images;
    public boolean introFlag;
    public int frameCounter;
    public int frame;
    public static boolean imageError;
    public int bottomY;
    public int difficulty;
    public static boolean muted = false;
    public boolean exitRequested;
    public boolean autoPlay2;
    public boolean bossActive;
    public boolean bossPhase;
    public byte animFrame;

    public int[][] stats;
    public byte discardCount;
    public int delayA;
    public int bonusIndex;
    public int cacheKey;
    public static byte focusCard = 0;
    public static byte armor = 0;
    public static byte cardMask = 0;
    public int[][] cardPositions;
    public byte[] cardSprites;

    private void drawHeader(Graphics g) {
        g.setClip(0, 0, GameScreen.screenWidth2, GameScreen.screenHeight2);

        drawImageAt(g,0, 0, 104, 0);

        drawImageAt(g,26, 65, 15, 0);
        drawCardRow(g,26, 65, 17);

        drawFramedSprite(g,16, 15, 16, 0, 0, 209, 35, 0, 0);

        int i;

        i = (cardMask & 0x80) == 0 ? GameScreen.focusCard : GameScreen.armor;

        String s = StringTable.get(40, i);
        int i2 = measureText(s);
        // Title text with a one-pixel black shadow
        g.setColor(0);
        g.drawString(s, (GameScreen.screenWidth2 >> 1) - (i2 >> 1) + 1,
                           15 + (35 - this.lineHeight >> 1), 0);
        g.setColor(16777215);
        g.drawString(s, (GameScreen.screenWidth2 >> 1) - (i2 >> 1),
                           15 + (34 - this.lineHeight >> 1), 0);
        drawFramedSprite(g,16, 232, 16, 0, 0, 209, 33, 0, 0);
        drawFramedSprite(g,16, 265, 16, 0, 2, 209, 33, 0, 0);
        drawFramedSprite(g,24, 274, 16, 225, 0, 10, 15, 1, 0);
        drawFramedSprite(g,208, 274, 16, 225, 0, 10, 15, 0, 0);
        drawSlotRow(g, 40, 263);
      
        if (this.frameCounter++ > 5) {
            handleCardKey();
            this.command = -1;
        }
        if (this.frame == 1) {
            drawCardRow(g,26, 65, 17);
        }
        
    }

    private void drawCardRow(Graphics g, int px, int py, int clipHandle) {
        int i = 0;


        while (i < 7) {
            if (this.discardCount < 7) {
                // The card under the cursor blinks every four frames
                if (((cardMask & 0x80) != 0 || focusCard != i) || (frame >> 2 & 1) != 0)
                {
                    if (((cardMask & 0x80) != 0 && armor == i) && (frame >> 2 & 1) == 0) {
                        drawFramedSprite(g,px+cardPositions[i][0], py+cardPositions[i][1], clipHandle, cardSprites[ 
                                i << 2], cardSprites[ 
                                (i << 2) + 1], cardSprites[ 
                                (i << 2) + 2],cardSprites[ 
                                (i << 2) + 3], 0, 2);
                    } else if ((cardMask >> i & 1) != 0) {                  
                        drawFramedSprite(g,px+cardPositions[i][0], py+cardPositions[i][1], clipHandle, cardSprites[ 
                                i << 2], cardSprites[ 
                                (i << 2) + 1], cardSprites[ 
                                (i << 2) + 2],cardSprites[ 
                                (i << 2) + 3], 0, 4);
                    } else { 
                        drawFramedSprite(g,px+cardPositions[i][0], py+cardPositions[i][1], 17,  cardSprites[ 
                            i << 2], cardSprites[ 
                            (i << 2) + 1], cardSprites[ 
                            (i << 2) + 2],cardSprites[ 
                            (i << 2) + 3], 0, 0);

                    }
                }else{

                    drawFramedSprite(g,px+cardPositions[i][0], py+cardPositions[i][1], clipHandle,cardSprites[ 
                            i << 2], cardSprites[ 
                            (i << 2) + 1], cardSprites[ 
                            (i << 2) + 2],cardSprites[ 
                            (i << 2) + 3], 0, 4);
            
                }
            }

            ++i;
        }
        if (this.discardCount >= 6) {
            for (int tileIdx = 0; tileIdx < 7; ++tileIdx) {
                drawFramedSprite(g,px+cardPositions[tileIdx][0], py+cardPositions[tileIdx][1], clipHandle,cardSprites[ 
                        tileIdx << 2], cardSprites[ 
                        (tileIdx << 2) + 1], cardSprites[ 
                        (tileIdx << 2) + 2],cardSprites[ 
                        (tileIdx << 2) + 3], 0, 4);
            }
        }
          if ((cardMask & 0x80)==0) {

             this.message = "nhà nước về các phím để chọn kiểm soát";

            }else{
              
             this.message = "phím trái và phải để chọn đối với các quốc gia";

            }
        if (this.discardCount >= 6) {
             this.message = "thống trị thế giới";

            }
    }
    private void drawPlainCardRow(Graphics g, int px, int py) {
        for (int i = 0; i < 7; ++i) {
                drawFramedSprite(g,px+cardPositions[i][0], py+cardPositions[i][1], 17, cardSprites[ 
                        i << 2], cardSprites[ 
                        (i << 2) + 1], cardSprites[ 
                        (i << 2) + 2],cardSprites[ 
                        (i << 2) + 3], 0, 0);
        }
    }
    private void drawSlotRow(Graphics g, int px, int py) {
        int i = 0;


        while (i < 7) { 
            drawFramedSprite(g,px + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 0, 0);
            drawFramedSprite(g,px + 15 + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 1, 0);
            if (this.discardCount < 7 ) {
            if (((cardMask & 0x80) == 0 && GameScreen.focusCard == i) ) {

                drawFramedSprite(g,px + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 0, 4);
            drawFramedSprite(g,px + 15 + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 1, 4);

            }
            if (((cardMask & 0x80) != 0 && GameScreen.armor == i) ) {
                drawFramedSprite(g,px + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 0, 2);
            drawFramedSprite(g,px + 15 + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 1, 2);

            }
            }

            if ((cardMask >> i & 1) != 0) {
                drawFramedSprite(g,px + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 0, 4);
            drawFramedSprite(g,px + 15 + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 1, 4);
                
            }

            drawFramedSprite(g,px + 4 + i * 22, py + 5 - (i % 2)*22, 23, i * 22, 0, 22, 22, 0, 0);
            ++i;
        }
        if (this.discardCount >= 6) {
            for (int tileIdx = 0; tileIdx < 7; ++tileIdx) {
        drawFramedSprite(g,px + tileIdx * 22, py - (tileIdx % 2)*22, 16, 209, 0, 15, 30, 0, 4);
            drawFramedSprite(g,px + 15 + tileIdx * 22, py - (tileIdx % 2)*22, 16, 209, 0, 15, 30, 1, 4);
            drawFramedSprite(g,px + 4 + tileIdx * 22, py + 5 - (tileIdx % 2)*22, 23, tileIdx * 22, 0, 22, 22, 0, 0);
            }
        }
    }
    // Bit 7 of cardMask marks that the first card is chosen; bits 0-6 mark taken cards
    private void handleCardKey() {
        switch (this.command) {
            case 25: 
            case 5: 
            case 15: {
                if (this.discardCount < 6) {
                    this.frame = 1;
                    if ((cardMask & 0x80)==0) {
                    this.frame = 0;
                                            cardMask=(byte)(cardMask|0x80);

                        cardMask=(byte)(cardMask|(1 << GameScreen.focusCard));
                        for (byte i = 0; i < 7; ++i) {
                                            cardMask = (byte) (cardMask & 0xFF);
                            if ((cardMask >>> i & 1) != 0) continue;
                            GameScreen.armor = i;
                            return;
                        }
                        return;
                    }

                        if ((cardMask & 0x80) != 0 && (cardMask& 0xFF)!= 0xFF) {
                        this.difficulty = 32;
                        startScene(5);
                        this.messageTimer = 0;
                        return;
                    } 
                    break;
                }
                this.coins = 4;
                this.delayA = 3;
                this.bonusIndex = 3;
                return;
            }
            case 4: 
            case 14: {
                if (this.discardCount < 6) {
                    if ((cardMask & 0x80)==0 && GameScreen.focusCard > 0) {
                        GameScreen.focusCard--;
                        this.frame = 0;
                        return;
                    }
                    if ((cardMask & 0x80) != 0) {

                        int prevArmor = GameScreen.armor;
                        for (int i = prevArmor; i >= 0; i--) {
                            if (((cardMask >>> i) & 1) != 0 || prevArmor == i)
                                continue;
                            GameScreen.armor = (byte)(i & 0xF);
                            this.frame = 0;
                            return;
                        }
                        GameScreen.armor = (byte)prevArmor;
                                    }
                    break;
                }
                return;
            }
            case 6: 
            case 16: {
                if (this.discardCount < 6) {
                    if (GameScreen.focusCard < 6 && (cardMask & 0x80)==0) {
                        GameScreen.focusCard++;
                        this.frame = 0;
                        return;
                    }
                    if ((cardMask & 0x80) != 0) {
                        int prevArmor = GameScreen.armor;
                        for (int i = prevArmor; i < 7; i++) {
                            if (((cardMask >>> i) & 1) != 0 || prevArmor == i) continue;
                            GameScreen.armor = (byte)(i & 0xF);
                            this.frame = 0;
                            return;
                        }
                        GameScreen.armor = (byte)prevArmor;
                                       }
                    break;
                }
                return;
            }
            case 17: {
                this.coins = 4;
                this.delayA = 3;
                this.bonusIndex = 3;
                break;
            }
        }
    }
    private void initChoiceList() {
        this.cacheKey = 1;
        this.cursorCol = 0;
        for (int i = 0; i < 7; ++i) {
            if (i + 1 != this.saveData[33 + i * 2]) continue;
            ++this.cursorCol;
        }
    }
    private void drawChoiceList(Graphics g) {
        int w = GameScreen.screenWidth2;
        int h = GameScreen.screenHeight2;
        int x = 0;
        int y = 0;
        int elemH = this.lineHeight + 4;
        int totalH = elemH * 7 + 30;
        if (totalH >= h) {
            h = totalH + 20;
        }
        int yc = GameScreen.screenHeight2 - h >> 1;
       drawPanel(g,x, yc, w, h, 7147783, 0);
        int q = GameScreen.screenWidth2 - 40;
        int r = this.lineHeight + 4;
        int t = GameScreen.screenWidth2 - q >> 1;
        int u = GameScreen.screenHeight2 - totalH >> 1;
        int qx = t;
        int qy = yc + u;
        int s = 0;
        while (s < 7) {
           drawTextBox(g,qx, qy + (r + 5) * s, q, r, 16744480,StringTable.get(17, 0));
           drawTextBox(g,qx + 2, qy + 2 + (r + 5) * s, q - 4, r - 4, 6494464,StringTable.get(17, 0));
            if (s + 1 == this.saveData[33 + s * 2]) {
               drawTextBox(g,qx + 2, qy + 2 + (r + 5) * s, q - 4, r - 4, 6494464,StringTable.get(17, s + 1));
                if (s + 1 == this.cacheKey) {
                   drawTextBox(g,qx + 4, qy + 4 + (r + 5) * s, q - 8, r - 8, 16711680,StringTable.get(17, s + 1));
                }
            }
            ++s;
        }
        handleChoiceKey();
        this.command = -1;
    }
    private void handleChoiceKey() {
        switch (this.command) {
            case 17: {
                startScene(4);
                this.delayA = 3;
                break;
            }
        }
        if (this.cursorCol <= 0) {
            return;
        }
        switch (this.command) {
            case 25: 
            case 5: 
            case 15: {
                this.cursorRow = (byte)this.cacheKey;
                startScene(17);
                break;
            }
            case 8: 
            case 18: {
                if (this.cacheKey < this.cursorCol) {
                    ++this.cacheKey;
                    return;
                }
                return;
            }
            case 14: 
            case 16: 
            case 17: 
            case 23: 
            case 24: {
                break;
            }
            case 0: 
            case 1: 
            case 3: 
            case 4: 
            case 6: 
            case 7: 
            case 9: 
            case 10: 
            case 11: 
            case 13: 
            case 19: 
            case 20: 
            case 21: 
            case 22: 
            case 26: 
            case 27: 
            case 28: 
            case 29: 
            default: {
                break;
            }
            case 2: 
            case 12: {
                if (this.cacheKey > 1) {
                    --this.cacheKey;
                    return;
                }
                return;
            }
        }
    }
    private void drawTextBox(Graphics g, int px, int py, int width, int height, int fillColor, String text) {
        g.setColor(fillColor);
        g.fillRect(px, py, width, height);
        g.setColor(16777215);
        g.drawString(text, px + (width >> 1) - (measureText(text) >> 1), py + (height >> 1) - (this.lineHeight >> 1), 0);
    }
    private void drawMenuPanel(Graphics g) {
        this.dirty = false;
        if (this.frame <= 10) {
            this.introFlag = false;
            drawHeaderBand(g, 30 + (this.frame << 4), GameScreen.screenHeight2  - (this.frame << 4));
            return;
        }
        this.introFlag = true;
        drawImageAt(g,0, 0, 104, 0);
        int px = 0;
        int py = 0;
        drawImageAt(g, 26, 30, 15, 0);
        drawPlainCardRow(g,26, 30);

          px = GameScreen.screenWidth2 - 12 * this.charWidth >> 1;
          py = 180;
            int i = 1;
            while (i < this.lineCount) {
               drawHighlightedText(g,this.labels2[i], px, py);
               py += this.lineHeight + 2;
                ++i;
            }

        switch (this.command) {
            case 25: {
                this.autoPlay2 = false;
                this.bossActive = false;
                this.difficulty = 16;
                startScene(5);
                break;
            }
        }
    }
    private void drawNameOptions(Graphics g) {
        int w = GameScreen.screenWidth2;
        int h = GameScreen.screenHeight2;
        int x = 0;
        int y = 0;
        int ex = this.lineHeight + 4;
        int ey = ex * 7 + 30;
        if (ey >= h) {
            h = ey + 20;
        }
        int yn = GameScreen.screenHeight2 - h >> 1;
     drawPanel(g,x, yn, w, h, 7147783, 0);

        int z = measureText(this.title);
        int zx = GameScreen.screenWidth2 - z >> 1;
        int zy = yn + (h >> 2);
        g.setColor(16777215);
        g.drawString(this.title, zx, zy, 0);

        int px = GameScreen.screenWidth2 - measureText(this.hintText);
        int py = px - (this.lineHeight << 1) + 6 >> 1;
        int i = zy + (h >> 2);
        int j = 0;
        while (j < 2) {
            g.setColor(15450786);
            g.fillRect(py, i + j * this.lineHeight, this.lineHeight - 6, this.lineHeight - 6);
            g.setColor(16777215);
            g.drawString(this.hintText, py + this.lineHeight, i - (this.lineHeight >> 2), 0);

            g.setColor(7147783);
            g.fillRect(py + 1, i + 1 + j * this.lineHeight, this.lineHeight - 8, this.lineHeight - 8);
            g.setColor(16777215);
            g.drawString(this.errorText, py + this.lineHeight, i + this.lineHeight - (this.lineHeight >> 2), 0);

            if (j == this.cacheKey) {
                g.setColor(16711680);
                g.fillRect(py + 2, i + 2 + j * this.lineHeight, this.lineHeight - 10, this.lineHeight - 10);
            }
            ++j;
        }
       handleNameKey();
        this.command = -1;
    }
    private void handleNameKey() {
        switch (this.command) {
            case 25: 
            case 5: 
            case 15: {
                if (this.cacheKey == 0) {
                    startScene(19);
                    this.delayA = 3;
                    this.bonusIndex = 3;
                    return;
                }
               
                if (this.cacheKey == 1) {
                    swapSlotData();
                    startScene(15);
                    return;
                }
                break;
            }
            case 8: 
            case 18: {
                if (this.cacheKey >= 1) {
                    this.cacheKey = 0;
                    return;
                }
                ++this.cacheKey;
                return;
            }
            case 17: {
                startScene(15);
                return;
            }
            case 14: 
            case 16: 
            case 23: 
            case 24: {
                return;
            }
            case 2: 
            case 12: {
                if (this.cacheKey > 0) {
                    --this.cacheKey;
                    return;
                }
                this.cacheKey = 1;
            }

        }
    }
    // Deletes the chosen save slot's record and moves the last used slot's record into its place
    private void swapSlotData() {
        int last = 0;
        int i = 0;
        while (i < 7) {
            if (this.saveData[33 + i * 2] != 0) {
                last = i;
            }
            ++i;
        }
        i = 0;
        while (i < 7) {
            if (i == this.cursorRow - 1) {
                if (i == last) {
                    deleteRecord(new StringBuffer().append("rms").append((char)this.saveData[34 + i * 2]).toString());
                    this.saveData[33 + i * 2] = 0;
                    this.saveData[34 + i * 2] = 0;
                } else if (i != last) {
                    deleteRecord(new StringBuffer().append("rms").append((char)this.saveData[34 + i * 2]).toString());
                    this.saveData[33 + i * 2] = this.cursorRow;
                    this.saveData[34 + i * 2] = this.saveData[34 + last * 2];
                    this.saveData[33 + last * 2] = 0;
                    this.saveData[34 + last * 2] = 0;
                }
            }
            ++i;
        }
        saveRecord("publicrms", this.saveData, 0, this.saveData.length);
    }
    private void drawStatusScreen(Graphics g) {
        g.setClip(0, 0, GameScreen.screenWidth2, GameScreen.screenHeight2);

        if (this.exitRequested) {
            drawPanel(g, 0, 0, GameScreen.screenWidth2, GameScreen.screenHeight2, 7147783, 0);
            g.setColor(16777215);
            String msg = "Chu Xiang Yan không thành công, khởi động lại?";
            g.drawString(msg, GameScreen.screenWidth2 - measureText(msg) >> 1, GameScreen.screenHeight2 - this.lineHeight >> 1, 0);

            g.drawString("CO\u0301", 7, GameScreen.screenHeight2 - this.lineHeight - 7, 0);

            g.drawString("Không có sự thống nhất chung", GameScreen.screenWidth2 - this.charWidth - 7, GameScreen.screenHeight2 - this.lineHeight - 7, 0);

            switch (this.command) {
                case 17: {
                    startScene(13);
                    break;
                }
                case 25: {
                    startScene(5);
                    break;
                }
            }
            this.command = -1;
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth2, GameScreen.screenHeight2);
        g.setColor(8421504);
        g.fillRect(0, 30, GameScreen.screenWidth2, 2);
        g.fillRect(0, this.bottomY - 2, GameScreen.screenWidth2, 2);
       drawColoredText(g,"Ghi",GameScreen.screenWidth2 - measureText("Ghi") >> 1, 7, 16777215);
        int barW = GameScreen.screenWidth2 - 60;

        int r = GameScreen.screenHeight2 >> 2;
        if (r < 17) {
            r = 17;
        }
        g.setColor(blendColor(16777215, 0, this.frame, 20));
        g.drawString("Tiêu hủy Xây dựng", 12, r, 0);
        int barY = r + (this.lineHeight + 3);
        int fillA = this.stats[1][90] * barW / 50;
        g.setColor(15451976);
        g.fillRect(11, barY, barW, 10);
        g.setColor(6363653);
        g.fillRect(12, barY + 1, barW - 2, 8);
        g.setColor(16711680);
        g.fillRect(12, barY + 1, fillA, 8);
        g.setColor(16777215);
        g.drawString(String.valueOf(this.stats[1][90]), barW + 15, barY - (this.lineHeight >> 1), 0);

        barY += 10;
        g.setColor(blendColor(16777215, 0, this.frame, 20));
        g.drawString("Destroy kẻt hù số", 12, barY + this.lineHeight, 0);
        barY += (this.lineHeight + 3 << 1);
        int fillB = this.stats[1][88] * barW / 100;
        g.setColor(15451976);
        g.fillRect(11, barY, barW, 10);
        g.setColor(6363653);
        g.fillRect(12, barY + 1, barW - 2, 8);
        g.setColor(65280);
        g.fillRect(12, barY + 1, fillB, 8);
        g.setColor(16777215);
        g.drawString(String.valueOf(this.stats[1][88]), barW + 15, barY - (this.lineHeight >> 1), 0);

        barY += 10;
        g.setColor(blendColor(16777215, 0, this.frame, 20));
        g.drawString("thiếu nguồn lực", 12, barY + this.lineHeight, 0);

        barY += (this.lineHeight + 3 << 1);
        int path_fill = (this.stats[0][5]+this.stats[0][6]+this.stats[0][7])* barW / 3000;
        g.setColor(15451976);
        g.fillRect(11, barY, barW, 10);
        g.setColor(6363653);
        g.fillRect(12, barY + 1, barW - 2, 8);
        g.setColor(255);
        g.fillRect(12, barY + 1, path_fill, 8);
        g.setColor(16777215);
        g.drawString(String.valueOf(this.stats[0][5]+this.stats[0][6]+this.stats[0][7]), barW + 15, barY - (this.lineHeight >> 1), 0);

        if (this.level == 5 || this.level == 15 || this.level == 25) {
            switch (this.difficulty) {
                case 0: {
                    startScene(13);
                    break;
                }
                case 32: {
                    if (this.exitRequested) {
                        startScene(13);
                        return;
                    }
                    this.difficulty = 0;
                    startScene(5);
                    break;
                }
            }
        }
        this.level = -1;
    }
    private void drawEndingSequence(Graphics g) {
        drawBannerBand(g, 105 + this.animFrame);

        int textY = GameScreen.screenHeight2 / 3 + 30;
        drawTextLines(g, textY + 50);
        if (this.frame > 90) {
            this.frame = 120;
            if (this.animFrame >= 2) {
                this.mode = 9;
                this.subState = 0;
                this.frame = 0;
                this.bossPhase = true;
                this.animFrame = 0;
                startScene(23);
                return;
            }
            this.currentScene = -1;
            this.coins = 21;
            ++this.animFrame;
        }
    }

    private void drawBannerBand(Graphics g, int imageId) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth2, GameScreen.screenHeight2);
        int bandH = GameScreen.screenHeight2 / 3 + 30;

        g.setColor(blendColor(5314056, 0, this.frame, 20));
        g.fillRect(0, 30, GameScreen.screenWidth2, 2);
        g.fillRect(0, 30 + bandH, GameScreen.screenWidth2, 2);
        g.setClip(0, 30, GameScreen.screenWidth2, bandH);
        drawImageAt(g, 0, 30, imageId, 0);
        g.setClip(0, 0, GameScreen.screenWidth2, GameScreen.screenHeight2);
    }

    private void drawTextLines(Graphics g, int startY) {
        g.setColor(blendColor(16777215, 0, this.frame, 20));
        int y = startY;
        for (int i = 0; i < this.labels2.length; ++i) {
            if (this.labels2[i] == null) break;
            int x = GameScreen.screenWidth2 - measureText(this.labels2[i]) >> 1;
            g.drawString(this.labels2[i], x, y, 0);
            y += this.lineHeight;
        }
    }


    public static final Image loadImage(int imageId,int paletteIndex) {

        int imInd = imageId;

            if (imageId == 16 && paletteIndex != 0) {
                imInd = 147 + paletteIndex - 2;
            } else if (imageId == 17 && paletteIndex != 0) {
                imInd = 154 + (paletteIndex >> 1) - 1;
            } else if (imageId == 27 || imageId == 28) {
                imInd += 118 * (paletteIndex & 1);
            } else if (imageId >= 62 && imageId <= 101) {
                imInd += 43 * (paletteIndex & 1);
            } else if (imageId >= 105 && imageId <= 260) {
                imInd = 157 + (imageId - 105);
            
            }
        
        int[] newPalW = null;
        // Recolouring follows focusCard for palette 0 and armor for palette 1
        if ((imageId >= 62 && imageId <= 101) || imageId == 27 || imageId == 28) {
            if (paletteIndex == 0) {
                paletteIndex = 1;
                if (focusCard == 0)
                    paletteIndex = 0;
                else if (focusCard == 1)
                    newPalW=PngRecolor.colorPairsPrimary;
                else if (focusCard == 2)
                    newPalW=PngRecolor.colorPairsSecondary;
                else if (focusCard == 3)
                    newPalW=PngRecolor.colorPairsTertiary;
                else if (focusCard == 4)
                    newPalW=PngRecolor.colorPairsDark;
                else if (focusCard == 5)
                    newPalW=PngRecolor.colorPairsBright;
                else if (focusCard == 6)
                    newPalW=PngRecolor.colorPairsMid;
                     
            } else if (paletteIndex == 1) {
                if (armor == 0)
                    paletteIndex = 0;
                else if (armor == 1)
                    newPalW=PngRecolor.colorPairsPrimary;
                else if (armor == 2)
                    newPalW=PngRecolor.colorPairsSecondary;
                else if (armor == 3)
                    newPalW=PngRecolor.colorPairsTertiary;
                else if (armor == 4)
                    newPalW=PngRecolor.colorPairsDark;
                else if (armor == 5)
                    newPalW=PngRecolor.colorPairsBright;
                else if (armor == 6)
                    newPalW=PngRecolor.colorPairsMid;
                            
            }
        }
        if (images[imInd] == null) {

            if (Runtime.getRuntime().freeMemory() < 40000) {
                imageError = true;
                return null;
            }
            try {
                images[imInd] =  PngRecolor.loadImage(imageId,paletteIndex,newPalW);
            } catch (Exception ex2) {
                Exception ex = ex2;
                ex.printStackTrace();
                imageError = true;
                return null;
            }
        }
        return images[imInd];
    }

    
}
