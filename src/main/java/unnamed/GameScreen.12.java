package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends encode implements PlayerListener {
  public QXZBMIDlet midlet;
  public static boolean muted = false;
  public boolean finished;
  public static boolean loading = false;
  public Player player;
  public InputStream stream;
  public byte cursorCol2;
  public byte cursorRow2;
  public byte level;
  public byte command;
  public static int screenWidth2;
  public static int screenHeight2;
  public int scrollX2;
  public int scrollY;
  public int clipRight;
  public int clipBottom;
  public int lineHeight;
  public int charWidth;
  public int mode;
  public int subState;
  public String hintText;
  public String errorText;
  public byte[] saveData;
  public byte cursorRow;
  public int coins;
  public boolean busy;
  public boolean introFlag;
  public int frameCounter;
  public int bulletCount;
  public int frame;
  public boolean autoPlay;
  public int arenaSize;
  public int frameIndex;
  public int difficulty;
  public boolean exitRequested;
  public short[] tileFlags;
  public int[][] stats;
  public short[][] cells;
  public int[][] tileData;
  public short[] sceneData;
  public int lastDirection;
  public int delayA;
  public int hitIndex;
  public int bonusIndex;
  public int lastKeyCode;
  public int objectCount;
  public String[] labels;
  public int cacheKey;
  public static byte armor;
  public static byte cardMask;

  // Derives the facing direction (0-7) from the step to the next position.
  private void updateObjectFlags(int param0, int param1) {
    int local0 = param1 << 3;
    int local1 = (cells[param0][local0 + 0] & 65280) >>> 8;
    int local2 = cells[param0][local0 + 0] & 0xFF;
    int local3 = ((cells[param0][local0 + 1] & 65280) >>> 8) - local1 << 8 & 65280 | (cells[param0][local0 + 1] & 0xFF) - local2 & 0xFF;
    int local4 = 0;
    switch (local3)
    {
      case 1:
        local4 = 2;
        cells[param0][local0 + 4] |= 8192;
        cells[param0][local0 + 4] |= 16384;
        break;
      case 255:
        local4 = 6;
        cells[param0][local0 + 4] &= -8193;
        cells[param0][local0 + 4] &= -16385;
        break;
      case 256:
        local4 = 0;
        cells[param0][local0 + 4] |= 8192;
        cells[param0][local0 + 4] &= -16385;
        break;
      case 257:
        local4 = 1;
        cells[param0][local0 + 4] |= 8192;
        break;
      case 511:
        local4 = 7;
        cells[param0][local0 + 4] &= -16385;
        break;
      case 65280:
        local4 = 4;
        cells[param0][local0 + 4] &= -8193;
        cells[param0][local0 + 4] |= 16384;
        break;
      case 65281:
        local4 = 3;
        cells[param0][local0 + 4] |= 16384;
        break;
      case 65535:
        local4 = 5;
        cells[param0][local0 + 4] &= -8193;
    }
    cells[param0][local0 + 6] = (short)(local4 | 0xF00);
  }

  private void updateDirectionFlags(int param0, int param1, int param2, int param3) {
    int local0 = cells[param0][param1] >> 8 & 0xFF;
    int local1 = cells[param0][param1] & 0xFF;
    int local2 = param2 - local0;
    int local3 = param3 - local1;
    int local4 = local2 - local3;
    int local5 = local2 + local3;
    if (local4 > 0) {
      cells[param0][param1 + 4] |= 16384;
    } else if (local4 < 0) {
      cells[param0][param1 + 4] &= -16385;
    }
    if (local5 < 0) {
      cells[param0][param1 + 4] |= 8192;
    } else if (local5 > 0)
      cells[param0][param1 + 4] &= -8193;
  }

  private void handleTileEvent(int param0, int param1, int param2, int param3) {
    short local0 = this.tileFlags[(param3 << 6) + param2];
    int local1 = 0;

    switch (local0 & 0x300)
    {
      case 256:
        int local2;
        if ((local2 = (local0 & 0xC00) >> 10 & 0x1) == param0)
        {
          int local3 = this.cells[param0][(param1 + 3)] & 0xFF;
          short local4 = this.cells[param0][(param1 + 7)];
          if (local3 <= 1)
          {
            if ((local4 & 0xF) == 1) {
              int local5 = ((local4 & 0xF0) >> 4) - 1;
              local1 = 0;
              this.cells[param0][(param1 + 7)] = 0;
              int local7 = 256;
              if (param0 == 1) {
                local7 = this.arenaSize;
              }
              this.stats[param0][(5 + local5)] += this.stats[param0][(50 + local5)] * local7 >> 8;
              this.stats[param0][91] += local7 >> 8;

              if (param0 == 0)
              {
                this.cells[param0][(param1 + 2)] = this.cells[param0][(param1 + 5)];
                this.cells[param0][(param1 + 3)] &= 255;
              }
              else
              {
                short local8;
                int local6 = ((local8 = this.cells[param0][(param1 + 5)]) >>> 8) + ((local8 & 0xFF) << 6);
                int local9;
                if ((local9 = getFormationType(param0)) == (this.tileFlags[local6] & 0x303)) {
                  this.cells[param0][(param1 + 2)] = this.cells[param0][(param1 + 5)];
                  this.cells[param0][(param1 + 3)] &= 255;
                } else {
                  findNearestFreeTile(this.cells[param0][(param1 + 0)], local9);
                }
              }
            }
            else
            {
              int local10;
              if (((local10 = this.tileData[param0][((local0 & 0xFF) << 2) + 2]) & 0xFF) < 255) {
                local1 = 4;
                this.cells[param0][(param1 + 5)] = ((short)(param2 << 8 | param3));
              }
            }
          }
        }
        else
        {
          local1 = 2;
          int local11 = (local0 & 0xFF) << 2;
          this.cells[param0][(param1 + 5)] = ((short)(param2 << 8 | param3));
          this.tileData[param0][(local11 + 2)] |= -2147483648;
        }break;
      case 512:
        int local12;
        if ((local12 = (local0 & 0xC00) >> 10 & 0x1) == param0)
        {
          local1 = 0;
        }
        else
        {
          local1 = 2;
          int local13 = (local0 & 0xFF) << 3;
          this.cells[param0][(param1 + 5)] = ((short)(param2 << 8 | param3));
          int local15 = this.cells[param0][param1] >> 8 & 0xFF;
          int local16 = this.cells[param0][param1] & 0xFF;
          this.cells[local12][(local13 + 5)] = ((short)(local15 << 8 | local16));
          this.cells[local12][(local13 + 7)] &= 65520;
          this.cells[local12][(local13 + 7)] |= 2;
          this.cells[local12][(local13 + 6)] = ((short)((this.cells[param0][(param1 + 6)] & 0xFF) + 4 & 0x7));
          updateDirectionFlags(local12, local13, local15, local16); } break;
      case 768:
        if (((local0 & 0x3) != 0) && ((this.cells[param0][(param1 + 3)] & 0xFF) < 1)) {
          local1 = 26115 | (local0 & 0x3) << 4;
          this.cells[param0][(param1 + 7)] = ((short)local1);
          this.cells[param0][(param1 + 5)] = ((short)(param2 << 8 | param3));
          this.cells[param0][(param1 + 3)] &= 255;
        }
        break;
    }

    this.cells[param0][(param1 + 7)] = ((short)local1);
  }

  // Locates the current scene's block, then loads its labels and sizes each of its objects.
  private void loadSceneData()
  {
    this.lastKeyCode = 0;
    for (int local0 = 0; local0 < this.delayA; local0++) {
      this.lastKeyCode = nextObjectOffset(this.lastKeyCode);
    }
    this.frame = 0;
    short local1 = this.sceneData[(this.lastKeyCode + 3)];
    this.cacheKey = this.sceneData[(this.lastKeyCode + 1)];

    if (((this.delayA == 11) || (this.delayA == 13)) && (this.lastDirection == 3)) {
      this.cacheKey = this.lastDirection;
    }

    this.labels = new String[local1];
    for (int local2 = 0; local2 < local1; local2++) {
      this.labels[local2] = TextBank.lookup(this.delayA + 16, local2);
    }
    this.objectCount = this.sceneData[(this.lastKeyCode + 2)];
    short local3 = this.sceneData[(this.lastKeyCode + 6)];
    int local4 = this.lastKeyCode + 7;
    for (int local9 = 0; local9 < this.objectCount; local9++)
    {
      switch (this.sceneData[(local4 + 8)] & 0xF)
      {
        case 0:
          if (this.sceneData[(local4 + 3)] == 10) this.sceneData[(local4 + 3)] = ((short)this.lineHeight); else if (this.sceneData[(local4 + 3)] == 15)
            this.sceneData[(local4 + 3)] = ((short)(this.lineHeight + 8));
          this.sceneData[(local4 + 6)] = ((short)measureText(this.labels[this.sceneData[(local4 + 9)]]));
          this.sceneData[(local4 + 7)] = ((short)this.lineHeight);
          break;
        case 2:
          int local5 = 0;
          for (int local6 = 0; local6 < this.sceneData[(local4 + 10)]; local6++) {
            if (local5 < measureText(this.labels[local6])) local5 = measureText(this.labels[local6]);
          }
          this.sceneData[(local4 + 6)] = ((byte)(local5 + 8));
          this.sceneData[(local4 + 7)] = ((byte)this.lineHeight);
          this.sceneData[(local4 + 3)] = ((byte)(this.lineHeight + 20));
          break;
        case 3:
          this.cursorCol2 = ((byte)this.sceneData[(local4 + 11)]);
          this.cursorRow2 = ((byte)this.sceneData[(local4 + 12)]);
        case 9:
          Image local7;
          if ((local7 = loadImage(this.sceneData[(local4 + 9)], 0)) != null) {
            this.sceneData[(local4 + 6)] = ((short)local7.getWidth());
            this.sceneData[(local4 + 7)] = ((short)local7.getHeight());
          }

          break;
        default:
          break;
      }
      local4 += local3;
    }
  }

  private void drawObjects(Graphics param0)
  {
    int local0 = this.lastKeyCode + 7;
    short local1 = this.sceneData[(this.lastKeyCode + 6)];
    int local2 = 0;
    int local3 = 0;
    int local4 = 0;

    for (int local5 = 0; local5 < this.objectCount; local5++)
    {
      if (local5 == this.cacheKey) {
        local4 = local0;
      }
      short local6;
      if (((local6 = this.sceneData[local0]) & 0x20) != 0)
      {
        if ((local6 & 0x40) != 0)
        {
          short local7 = this.sceneData[(local0 + 1)];
          short local8 = this.sceneData[(local0 + 6)];
          short local14 = this.sceneData[(local0 + 7)];
          short local9 = this.sceneData[(local0 + 2)];
          int local10;
          if ((local10 = this.sceneData[(local0 + 3)] & 0xFF) == 1) {
            local3 = this.lineHeight >> 2;
          }
          if ((local7 & 0xFFFFFF80) != 0)
          {
            if (local9 == -1)
              local3 = -(screenHeight2 >> 3);
            else if (local9 == -2) {
              local2 = -35;
              local3 = this.lineHeight << 1;
            } else {
              local2 = -(local8 >> 1);
              local3 = (this.sceneData[(this.lastKeyCode + 3)] >> 1) * this.lineHeight - (this.lineHeight >> 1);
            }
          } else {
            local2 += 0;
            local3 -= local10;
          }
          int local11 = local2 + (screenWidth2 >> 1);
          int local12 = (screenHeight2 >> 1) - local3;

          // Keep the selected object inside the clip area.
          if (local5 == this.cacheKey) {
            if (local11 < this.scrollX2) local2 -= this.scrollX2 - local11;
            if (local12 < this.scrollY) local3 += this.scrollY - local12;
            if (local11 + local8 > this.clipRight) local2 += local11 + local8 - this.clipRight;
            if (local12 + local14 > this.clipBottom) local3 -= local12 + local14 - this.clipBottom;
          }
          short local13;
          if (((local13 = this.sceneData[(local0 + 8)]) & 0x10) == 0) {
            if ((local13 & 0x20) == 0) local11 -= (local8 >> 1); else
              local11 -= local8;
          }
          if ((local13 & 0x40) == 0) {
            if ((local13 & 0x80) == 0) local12 -= (local14 >> 1); else
              local12 = (screenHeight2 >> 2) - (local14 >> 1);
          }
          if ((local6 & 0x10) != 0) {
            if (local11 < 0) local11 = 0;
            if (local12 < 0) local12 = 0;
            if (local11 + local8 > screenWidth2) local11 = screenWidth2 - local8;
            if (local12 + local14 > screenHeight2) local12 = screenHeight2 - local14;
          }
          this.sceneData[(local0 + 4)] = ((byte)local2);
          this.sceneData[(local0 + 5)] = ((byte)local3);

          switch (this.sceneData[(local0 + 8)] & 0xF)
          {
          case 3:
            drawImageAt(param0, local11, local12, this.sceneData[(local0 + 9)], 0);
            break;
          case 0:
            drawObjectLabel(param0, local11, local12, local0, local5);
            break;
          case 2:
            if (this.delayA == 3) drawTitleScreen(param0, this.sceneData[(local4 + 11)]); else
              drawCenteredLabel(param0, local11 + 3, local12, local0, local5);
            break;
          case 7:
            param0.setColor(this.sceneData[(local0 + 9)] & 0xFF, this.sceneData[(local0 + 10)] & 0xFF, this.sceneData[(local0 + 11)] & 0xFF);
            param0.fillRect(0, 0, screenWidth2, screenHeight2);
            break;
          case 8:
            this.bulletCount = this.sceneData[(local0 + 9)];
            param0.setColor(12169392);
            param0.fillRect(0, 240, screenWidth2, 2);
            param0.setColor(16740384);
            param0.fillRect(screenWidth2 >> 1, 240, this.frameCounter * screenWidth2 / this.bulletCount, 2);
            param0.fillRect((screenWidth2 >> 1) - this.frameCounter * screenWidth2 / this.bulletCount, 240, this.frameCounter * screenWidth2 / this.bulletCount, 2);
            break;
          case 6:
            drawPanel(param0, 0, 0, screenWidth2, screenHeight2, 7278855, 0);
          }
        }
        else
        {
          switch (this.sceneData[(local0 + 8)] & 0xF)
          {
          case 5:
            this.bulletCount = this.sceneData[(local0 + 9)];
            if (this.frameCounter > this.bulletCount)
            {
              executeScript(local0, 0);
              break;
            }
            if (this.delayA == 4) {
              this.busy = false;
              this.introFlag = false;
              this.coins = 14;
            }
            break;
          case 10:
            this.scrollX2 = screenWidth2 * this.sceneData[(local0 + 9)] / 100;
            this.scrollY = screenHeight2 * this.sceneData[(local0 + 10)] / 100;
            this.clipRight = screenWidth2 * this.sceneData[(local0 + 11)] / 100;
            this.clipBottom = screenHeight2 * this.sceneData[(local0 + 12)] / 100;
            param0.setClip(this.scrollX2, this.scrollY, this.clipRight - this.scrollX2, this.clipBottom - this.scrollY);
          }
        }
      }
      local0 += local1;
    }
    handleKeyAction(local4);
    this.level = ((byte)-1);
    this.command = ((byte)-1);

    this.frameCounter += 1;
  }

  private int nextObjectOffset(int param0) {
    return param0 + (byte)(this.sceneData[(this.lastKeyCode + 6)] & 0xFF) * (byte)(this.sceneData[(this.lastKeyCode + 2)] & 0xFF) + 7;
  }

  private void executeScript(int param0, int param1)
  {
    int local0 = param0 + 10;
    short local1 = this.sceneData[(this.lastKeyCode + 6)];

    if ((this.sceneData[(param0 + 8)] == 2) && (param1 > 0)) local0 += 4;
    switch (this.sceneData[local0])
    {
    case 10:
      resetClip();
      enterState(2);
      this.mode = 3;
      this.subState = 0;
      this.hitIndex = -1;
      break;
    case 1:
      resetClip();
      enterState(6);
      break;
    case 8:
      resetClip();
      enterState(2);
      this.mode = 19;
      this.subState = 1;
      this.hitIndex = -1;
      break;
    case 9:
      resetClip();
      enterState(2);
      this.mode = 19;
      this.subState = 1;
      this.hitIndex = -1;
      break;
    case 6:
      resetClip();
      enterState(2);
      this.mode = 19;
      this.subState = 0;
      this.hitIndex = -1;
      break;
    case 7:
      enterState(this.sceneData[(local0 + 1)]);
      runAutoTrigger(param0);
      this.mode = 3;
      break;
    case 2:
      enterState(9);
      this.hitIndex = this.sceneData[(local0 + 1)];
      this.bonusIndex = this.delayA;
      break;
    case 15:
      resetClip();
      enterState(15);
      break;
    case 16:
      enterState(16);
      break;
    case 5:
      short local3 = this.sceneData[(local0 + 1)];
      short local4 = this.sceneData[(local0 + 2)];
      int local5 = this.lastKeyCode + 7 + local3 * local1;
      this.sceneData[local5] = ((byte)(local4 & 0xFF));
      break;
    case 4:
      this.subState = 1;
      enterState(26);
      break;
    case 26:
      resetClip();
      this.subState = 0;
      enterState(26);
      break;
    case 3:
      resetClip();

      short local6 = this.sceneData[(local0 + 1)];
      if (this.sceneData[(local0 + 3)] == 64) {
        this.sceneData[(local0 + 4)] = 2;
        switch (local6)
        {
        case 0:
          this.sceneData[(local0 + 4)] = 7;
          this.sceneData[(local0 + 5)] = 21;
          break;
        case 1:
          this.sceneData[(local0 + 4)] = 15;
          break;
        case 2:
          this.sceneData[(local0 + 4)] = 26;
          break;
        case 3:
          this.sceneData[(local0 + 5)] = 9;
          break;
        case 4:
          this.sceneData[(local0 + 4)] = 8;
          break;
        case 5:
          this.sceneData[(local0 + 4)] = 6;
          break;
        case 6:
          this.sceneData[(local0 + 4)] = 10;
          break;
        case 7:
          this.sceneData[(local0 + 5)] = 10;
        }
      }

      if ((this.sceneData[(local0 + 3)] == 67) && (param1 != 1)) {
        this.saveData[30] = 0;

        if (local6 == 1) {
          closePlayer();
          this.finished = false;
        }
        else {
          loading = true;
          this.finished = true;
        }
      }if (this.sceneData[(local0 + 3)] == 72) {
        this.saveData[29] = 0;

        if (local6 == 1) {
          this.saveData[29] = 1;
          this.autoPlay = false;
        }
        else {
          this.autoPlay = true;
        }

        saveRecord("publicrms", this.saveData, 0, this.saveData.length);
      }if (this.sceneData[(local0 + 3)] == 68) {
        if (local6 == 0) this.saveData[65] = 0; else if (local6 == 1) this.saveData[65] = 1; else if (local6 == 2) {
          this.saveData[65] = 2;
        }
        saveRecord("publicrms", this.saveData, 0, this.saveData.length);
      }
      break;
    case 17:
      byte[] local8 = new byte[7];
      for (int local9 = 0; local9 < 7; local9++) {
        local8[local9] = -1;
        if (this.saveData[(33 + (local9 << 1))] != 0) local8[local9] = this.saveData[(34 + (local9 << 1))];
      }

      // Fill the first empty slot with the lowest id no other slot uses.
      int local10 = 0;
      int local11 = 0;
      int local12 = 0;
      while (local11 < 7)
      {
        if (this.saveData[(33 + local12)] == 0)
        {
          this.saveData[(33 + local12)] = ((byte)(local11 + 1));
          for (int local13 = 0; local13 < 7; local13++) {
            int local14 = 0;
            for (int local15 = 0; local15 < 7; local15++) {
              if ((local8[local15] != -1) && (local8[local15] == local13)) {
                local14 = 1;
                break;
              }
            }
            if (local14 == 0)
            {
              local11 = local13;
              break;
            }
          }

          this.saveData[(34 + local12)] = ((byte)local11);
          applySlot(local11);
          saveRecord("publicrms", this.saveData, 0, this.saveData.length);
          break;
        }
        if (local11 == 6) local10 = 1;
        local11++;
        local12 += 2;
      }
      resetClip();
      enterState(2);
      this.mode = 28;
      if (local10 != 0) this.subState = 6; else this.subState = 5;
      this.delayA = 11;
      this.hitIndex = -1;
    }
  }

  private void runAutoTrigger(int param0)
  {
    if ((this.sceneData[param0] == -24) && (this.sceneData[(param0 + 8)] == 2))
      executeScript(param0, 0);
  }

  private void drawObjectLabel(Graphics param0, int param1, int param2, int param3, int param4)
  {
    short local0 = this.sceneData[(param3 + 9)];
    if (this.sceneData[param3] == 104) {
      param0.setColor(16777215);
      param0.drawString(this.labels[local0], param1 + 1, param2 + 1, 0);
      param0.drawString("CO\u0301", 7, screenHeight2 - this.lineHeight - 7, 0);
      param0.drawString("Kh\u00F4ng c\u00F3 s\u1EF1 th\u1ED1ng nh\u1EA5t chung", screenWidth2 - 7 - this.charWidth, screenHeight2 - this.lineHeight - 7, 0);
      return;
    }
    int local1 = 16777215;
    if (((this.sceneData[(param3 + 0)] & 0xFFFFFF80) != 0) && ((this.delayA == 11) || (this.delayA == 13)) && (param4 == this.cacheKey)) {
      drawArrow(param0, param1 - 13, param2 - 2, 61, 0, 0, 13, 20, 0, 0);
      drawArrow(param0, param1 + 4 * this.charWidth, param2 - 2, 61, 0, 0, 13, 20, 1, 0);
    }
    param0.setColor(local1);
    param0.drawString(this.labels[local0], param1, param2, 0);
  }

  private void drawCenteredLabel(Graphics param0, int param1, int param2, int param3, int param4)
  {
    int local0 = this.sceneData[(param3 + 9)] + this.sceneData[(param3 + 11)];
    short local1 = this.sceneData[(param3 + 6)];
    short local2 = this.sceneData[(param3 + 7)];
    if (param4 == this.cacheKey) {
      drawFrame(param0, param1 - 5, param2, local1 + 10, local2);

      if (this.sceneData[(param3 + 12)] > 1)
      {
        int local3 = FixedMath.sine(this.frameCounter << 8) >> 14;
        drawArrow(param0, param1 - 24 - local3, param2 + (local2 >> 1) - 3, 61, 0, 0, 13, 20, 0, 0);
        drawArrow(param0, param1 + local1 + 11 + local3, param2 + (local2 >> 1) - 3, 61, 0, 0, 13, 20, 1, 0);
      }
    }
    else if ((this.sceneData[param3] & 0xFFFFFF80) != 0) {
      drawFrame(param0, param1 - 5, param2, local1 + 10, local2);
    }
    int local4 = param1 + (local1 - measureText(this.labels[local0]) >> 1);
    int local5 = param2 + ((local2 >> 1) - (this.lineHeight >> 1) + 5);
    param0.setColor(16777215);
    param0.drawString(this.labels[local0], local4, local5 + 3, 20);
  }

  private void handleKeyAction(int param0) {
    this.sceneData[(this.lastKeyCode + 1)] = ((byte)this.cacheKey);
    switch (this.command)
    {
    case 2:
    case 12:
      if ((this.delayA == 11) || (this.delayA == 9) || (this.delayA == 13)) {
        byte local2 = (byte)this.cacheKey;
 for (int local3 = this.lastKeyCode + 7; (this.sceneData[local3] & 0xFFFFFF80) == 0; local3 += this.sceneData[(this.lastKeyCode + 6)] * local2) {
          if (--local2 < 3) {
            local2 = (byte)(this.sceneData[(this.lastKeyCode + 2)] - 1);
 break;
          }
        }

        this.cacheKey = local2;
        this.frame = 0;
        this.lastDirection = -1;
      }
      break;
    case 4:
    case 14:
      if ((this.delayA != 11) && (this.delayA != 13) && (this.delayA != 10)) {
        switch (this.sceneData[(param0 + 8)] & 0xF)
        {
        case 2:
          if (this.sceneData[(param0 + 11)] > 0) this.sceneData[(param0 + 11)] -= 1; else {
            this.sceneData[(param0 + 11)] = ((byte)(this.sceneData[(param0 + 12)] - 1));
          }
        }
        executeScript(param0, 0);
      }
      break;
    case 6:
    case 16:
      if ((this.delayA != 11) && (this.delayA != 13) && (this.delayA != 10)) {
        switch (this.sceneData[(param0 + 8)] & 0xF)
        {
        case 2:
          if (this.sceneData[(param0 + 11)] < this.sceneData[(param0 + 12)] - 1) this.sceneData[(param0 + 11)] += 1; else {
            this.sceneData[(param0 + 11)] = 0;
          }
        }
        executeScript(param0, 0);
      }
      break;
    case 8:
    case 18:
      if ((this.delayA == 11) || (this.delayA == 9) || (this.delayA == 13)) {
        byte local1 = (byte)this.cacheKey;
 for (int local4 = this.lastKeyCode + 7; (this.sceneData[local4] & 0xFFFFFF80) == 0; local4 += this.sceneData[(this.lastKeyCode + 6)] * local1) {
          if (++local1 >= this.sceneData[(this.lastKeyCode + 2)]) {
            local1 = (byte)(this.sceneData[(this.lastKeyCode + 2)] - this.sceneData[(this.lastKeyCode + 5)]);
 break;
          }
        }

        this.cacheKey = local1;
        this.frame = 0;
        this.lastDirection = -1;
      }
      break;
    case 5:
    case 15:
      if (this.delayA != 10) executeScript(param0, 1);
      break;
    case 25:
      executeScript(param0, 1);
      break;
    case 17:
      if ((this.delayA >= 4) && (this.delayA != 14)) {
        if ((this.delayA != 11) && (this.delayA != 13)) {
          enterState(9);
          this.bonusIndex = -1;
          if (this.delayA == 3) {
            this.hitIndex = 3;
            this.sceneData[this.lastKeyCode] = 3;
          } else {
            this.hitIndex = this.sceneData[this.lastKeyCode];
          }
        } else {
          enterState(6);
        }
      }
      break;
    }
  }

  private boolean resetState() {
    this.scrollX2 = 0;
    this.scrollY = 0;
    this.clipRight = screenWidth2;
    this.clipBottom = screenHeight2;
    this.difficulty = 0;
    this.frameCounter = 0;

    byte local0 = armor;
    if ((cardMask & 0xFF) != 255) {
      for (int local1 = 0; local1 < 7; local1++) {
        if ((cardMask >>> local1 & 1) == 0) {
          armor = (byte)local1;
          break;
        }
      }
    }
    if (this.exitRequested) {
      armor = local0;
      this.exitRequested = false;
    }
    return true;
  }
}
