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
   public boolean initialized = false;
   public static boolean muted = false;
   public boolean finished;
   public static boolean loading = false;
   public static int currentTrack = 0;
   public Player player;
   public InputStream inputStream;
   public byte keyState;
   public byte keyRepeat;
   public byte[] buffer2;
   public byte mode2;
   public byte level;
   public byte lastCommand;
   public byte command;
   public TimerTask timerTask;
   public Timer timer;
   public static int screenWidth;
   public static int screenHeight;
   public int scrollX2;
   public int scrollY;
   public int clipRight;
   public int clipBottom;
   public String[] labels2;
   public String title;
   public String currentDesc;
   public int lineCount;
   public int lineOffset;
   public Font font;
   public int fontHeight;
   public int beatCount;
   public int lineHeight;
   public int charWidth;
   public int textIndent;
   public int mode;
   public int dialogIndex;
   public String message;
   public boolean messageShown;
   public String caption;
   public String tipText;
   public int messageTimer;
   public byte[] saveData;
   public byte[] keyData;
   public int mapIndex;
   public int[] bestScores;
   public byte currentSlot;
   public int[] counters;
   public boolean paused;
   public int currentScene;
   public int coins;
   public int currentScreen;
   public Image buffer;
   public Graphics bufferGraphics;
   public static Image[] images;
   public boolean busy;
   public boolean introFlag;
   public int subState;
   public int frame;
   public boolean soundOn;
   public static boolean imageError;
   public boolean autoPlay;
   public BoardPlayer hero;
   public int barWidth;
   public static int bestScore;
   public static int bestTime;
   public boolean canPlace;
   public Random random;
   public byte[] unlockFlags;
   public byte[] costs;
   public int actionId;
   public int actionMode;
   public int itemTotal;
   public int bottomY;
   public boolean confirmPending;
   public boolean autoAdvance;
   public boolean altMessage;
   public boolean viewReset;
   public int actionState;
   public int actionTarget;
   public boolean needsLayout;
   public int checkpointX;
   public int actionState2;
   public int stepCount;
   public int difficulty;
   public boolean exitRequested;
   public boolean autoPlay2;
   public boolean bossPhase;
   public boolean bossDefeated;
   public int alertTimer;
   public int bossX;
   public int bossY;
   public int bossCount;
   public int bossIndex;
   public short[] tileFlags;
   public short[] tileAttrs;
   public int[][] stats;
   public short[][] cells;
   public AnimatedSprite[][] sprites;
   public AnimatedSprite[] tileRow;
   public short[][] markers;
   public int[][] tileData;
   public int cellX;
   public int cellY;
   public int isoCol;
   public int isoRow;
   public int viewOffsetX;
   public int viewOffsetY;
   public int cameraX;
   public int cameraY;
   public int prevIsoCol;
   public int prevIsoRow;
   public int prevCellX;
   public int prevCellY;
   public int renderedSteps;
   public boolean effectActive;
   public boolean battleActive;
   public int buildProgress;
   public int[] frameCounters;
   public int keyDelay;
   public boolean needsBackdrop;
   public int delayA;
   public int hitIndex;
   public int loadAttempts;
   public boolean scrolling;
   public byte scrollStep;
   public int scrollPos;
   public static byte focusCard;
   public int dialogOpenCount;
   
   private void initialize() {
      this.mode2 = (byte)(this.buffer2.length >> 1);
      PngRecolor.loadSineTable();
      images = new Image[260];
      this.bestScores = new int[7];
      this.tileFlags = new short[4096];
      this.tileAttrs = new short[4096];
      this.stats = new int[2][94];
      this.cells = new short[2][352];
      this.sprites = new AnimatedSprite[2][44];
      this.tileRow = new AnimatedSprite[2];
      this.tileData = new int[2][92];
      this.markers = new short[2][20];
      this.counters = new int[4];
      this.frameCounters = new int[18];
      this.mapIndex = 76 + this.tileFlags.length * 2 + this.markers[0].length * 2 * 2
         + this.cells[0].length * 2 * 2
         + this.stats[0].length * 2 * 4
         + this.tileData[0].length * 2 * 4;
      this.random = new Random();
      this.coins = 4;
      this.currentScene = 0;
      this.checkpointX = 0;
      this.messageTimer = 0;
      this.font = Font.getFont(0, 0, 8);
      this.fontHeight = 0;
      this.beatCount = 0;
      this.keyData = new byte[this.mapIndex];
      this.saveData = loadRecord("publicrms", 66);
      if (this.saveData[29] == 0) {
         this.autoPlay = true;
      } else {
         this.autoPlay = false;
      }

      if (this.saveData[65] == 0) {
         this.bossX = 0;
      } else if (this.saveData[65] == 1) {
         this.bossX = 1;
      } else if (this.saveData[65] == 2) {
         this.bossX = 2;
      }

      this.bossCount = 0;
      this.bossIndex = 4;

      for (int index = 0; index < 7; index++) {
         if (this.bestScores[index] == 0) {
            this.bestScores[index] = 9999;
         } else {
            this.bestScores[index] = readInt(index << 2, 4);
         }
      }
   }
   
   public final void PAINT(Graphics graphics) {
      if (this.paused) {
         this.paused = false;
      } else {
         if (this.isDoubleBuffered()) {
            this.paintScene(graphics);
         } else {
            this.paintScene(this.bufferGraphics);
            graphics.drawImage(this.buffer, 0, 0, 0);
         }
      }
   }
   
   private void paintScene(Graphics graphics) {
      Runtime runtime = Runtime.getRuntime();

      if (this.soundOn) {
         if (runtime.freeMemory() < 40000L) {
            System.gc();
         }

         this.soundOn = false;
      }

      if (PngRecolor.traceEnabled) {
         this.scrollX2 = 0;
         this.scrollY = 0;
         this.clipRight = screenWidth;
         this.clipBottom = screenHeight;
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         if (this.currentScene == 7) {
            this.coins = 6;
         }

         if (this.currentScene == 4) {
            this.coins = 4;
            this.currentScene = 9;
         }

         this.scrollY = 0;
         this.clipBottom = screenHeight;
         PngRecolor.traceEnabled = false;
         System.gc();
         imageError = false;
         this.soundOn = true;
      } else {
         if (PngRecolor.tablesReady) {
            this.renderedSteps = 0;
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setFont(this.font);
            graphics.setColor(16776960);
            String pauseText = "Pause ở ...";
            String hintText = "Nhấn phím bất kỳ để nhập";
            graphics.drawString(pauseText, screenWidth - this.measureText(pauseText) >> 1, screenHeight - this.lineHeight >> 1, 0);
            graphics.drawString(hintText, screenWidth - this.measureText(hintText) >> 1, (screenHeight - this.lineHeight >> 1) + (this.lineHeight << 1), 0);
            if (this.level != -1) {
               PngRecolor.tablesReady = false;
               PngRecolor.traceEnabled = true;
               this.level = -1;
               if (this.finished && this.player != null) {
                  try {
                     this.player.start();
                     return;
                  } catch (Exception ex) {
                     ex.printStackTrace();
                     return;
                  }
               }
            }
         } else {
            this.frame++;
            if (this.bossDefeated) {
               this.alertTimer++;
            }

            graphics.setFont(this.font);
            graphics.setClip(this.scrollX2, this.scrollY, this.clipRight - this.scrollX2, this.clipBottom - this.scrollY);
            if (this.switchScene()) {
               this.drawCurrentScene(graphics);
               graphics.setClip(0, 0, screenWidth, screenHeight);
               
               if (!this.autoPlay2 && this.currentScene != 16) {
                  if (this.currentScene == 1 || this.currentScene == 6 || this.currentScene == 8 || this.currentScene == 7) {
                     graphics.setColor(16777215);
                     graphics.fillRect(0, this.bottomY, screenWidth, screenHeight - this.bottomY);
                     this.drawSheetSprite(graphics, 0, screenHeight - 26, 13, 0, 26, 13, 26, 0, 0);
                     this.drawSheetSprite(graphics, 13, screenHeight - 26, 13, 0, 26, 13, 26, 1, 0);
                     this.drawSheetSprite(graphics, 26, screenHeight - 26, 13, 0, 0, 94, 26, 0, 0);
                     this.drawSheetSprite(graphics, 120, screenHeight - 26, 13, 0, 0, 94, 26, 1, 0);
                     this.drawSheetSprite(graphics, screenWidth - 26, screenHeight - 26, 13, 0, 26, 13, 26, 0, 0);
                     this.drawSheetSprite(graphics, screenWidth - 13, screenHeight - 26, 13, 0, 26, 13, 26, 1, 0);
                  }

                  if (this.introFlag) {
                     String label;
                     switch (this.currentScene) {
                        case 1:
                           graphics.setColor(16776960);
                           label = "Trở lại thành phố chính";
                           graphics.drawString(label, 0, screenHeight - this.lineHeight, 0);
                           break;
                        case 12:
                           if (!this.exitRequested) {
                              graphics.setColor(16776960);
                              label = "Ti\u00ea\u0301p tu\u0323c";
                              graphics.drawString(label, 0, screenHeight - this.lineHeight, 0);
                           }
                           break;
                        default:
                           this.drawSheetSprite(graphics, 6, screenHeight - 18, 13, 80, 29, 13, 11, 0, 0);
                     }
                  }

                  if (this.busy) {
                     this.drawSheetSprite(graphics, screenWidth - 20, screenHeight - 18, 13, 68, 28, 12, 12, 0, 0);
                  }
               } else {
                  if (this.bossPhase) {
                     this.drawHeaderBand(graphics, (screenHeight >> 1) - (this.frame << 4), (screenHeight >> 1) + (this.frame << 4));
                  } else {
                     this.drawHeaderBand(graphics, 30, this.bottomY);
                  }

                  if (this.introFlag) {
                     graphics.setColor(16776960);
                     graphics.drawString("Ti\u00ea\u0301p tu\u0323c", 2, screenHeight - this.lineHeight, 0);
                  }
               }

               switch (this.currentScene) {
                  case 1:
                  case 6:
                  case 8:
                     this.updateUnits();
                     this.updateUnits2();
                     this.moveUnits();
                     this.findTargets();
                     this.updateAttacks();
                     this.updateLogic();
                     this.applyTileEffect(this.buildProgress);
                     this.applyEffects();
                  case 13:
                     if (this.currentScene == 13) {
                        this.scrollX2 = 10;
                        this.clipBottom = screenHeight;
                        this.messageTimer = 1000;
                     }
                  case 14:
                     if (this.messageTimer > 0 && !this.autoPlay2) {
                        if (this.message != null) {
                           int textWidth = this.measureText(this.message);
                           int maxWidth = screenWidth - 52;
                           int textX = (screenWidth >> 1) - (textWidth >> 1);
                           if (textWidth > maxWidth) {
                              // Scroll text that is wider than the bar
                              int scroll = -((this.checkpointX += 5) % (maxWidth + textWidth));
                              graphics.setClip(26, screenHeight - (this.lineHeight + 1), maxWidth, this.lineHeight + 1);
                              textX = scroll + maxWidth;
                           }

                           this.drawHighlightedText(graphics, this.message, textX, screenHeight - (this.lineHeight + 1));
                        }

                        if (this.messageTimer == 120) {
                           this.caption = this.message;
                        } else {
                           --this.messageTimer;
                        }
                     }

                     if (this.currentScene != 13 && this.currentScene != 14) {
                        this.runScript();
                     }

                     if (this.messageTimer == 0) {
                        this.message = null;
                        this.message = this.caption;
                        this.messageTimer = 120;
                     }
                     break;
                  default:
                     break;
               }

               this.changeScene();
            }

            if (loading) {
               if (!this.finished) {
                  return;
               }

               if (currentTrack < 0) {
                  return;
               }

               if (runtime.freeMemory() < 30000L) {
                  System.gc();
               } else if (this.startTrack(currentTrack)) {
                  loading = false;
               }
            }

            if (imageError) {
               System.gc();
               imageError = false;
               this.soundOn = true;
            }
         }
      }
   }
   
   private boolean switchScene() {
      if (this.currentScene == this.coins) {
         return true;
      } else {
         boolean ready = false;
         switch (this.coins) {
            case 1:
               ready = this.setupCamera();
               this.introFlag = false;
               this.busy = true;
               break;
            case 2:
               this.enterDialog(this.dialogIndex);
               ready = true;
               break;
            case 4:
               ready = this.loadWorld(this.loadAttempts);
               if (this.needsBackdrop && images[41] == null) {
                  this.buildBackdropCache();
               }
               break;
            case 5:
               this.busy = false;
               this.introFlag = false;
               ready = this.loadStage(this.loadAttempts);
               break;
            case 6:
               this.prepareView(1);
               this.keyDelay = 3;
               this.scrollX2 = 0;
               this.clipRight = screenWidth;
               this.scrollY = 0;
               this.clipBottom = screenHeight;
               this.frame = 0;
               this.busy = true;
               this.introFlag = true;
               if (this.autoPlay2) {
                  this.busy = false;
                  this.introFlag = false;
               }
               ready = true;
               break;
            case 7:
               ready = this.prepareText();
               this.busy = true;
               this.introFlag = true;
               break;
            case 8:
               ready = true;
               break;
            case 9:
               this.keyDelay = 3;
            case 10:
               ready = this.prepareCredits();
               this.scrollY = 0;
               this.clipBottom = screenHeight;
               break;
            case 11:
               ready = this.prepareHero();
               this.busy = false;
               this.introFlag = false;
               break;
            case 12:
               ready = true;
               this.frame = 0;
               this.introFlag = true;
               this.busy = false;
               break;
            case 13:
               this.introFlag = true;
               this.busy = true;
               ready = this.prepareHeader();
               this.frame = 0;
               break;
            case 14:
               this.resetScroll();
               this.setScrollRange(1, 40);
               this.scrollPos = 0;
               this.scrolling = true;
               this.frame = 0;
               this.scrollStep = 0;
               ready = true;
               this.introFlag = false;
               this.busy = false;
               break;
            case 15:
               this.introFlag = true;
               this.busy = true;
               this.prepareChoices();
               ready = true;
               break;
            case 16:
               this.busy = false;
               this.introFlag = true;
               ready = this.enterMenu();
               break;
            case 17:
               this.busy = true;
               this.introFlag = true;
               ready = this.prepareNameOptions();
               break;
            case 19:
               ready = this.loadSlot(this.saveData[34 + (this.currentSlot - 1 << 1)]);
               break;
            case 21:
               ready = true;
               this.busy = false;
               this.introFlag = false;
               this.startEnding();
               break;
            case 23:
               if (this.dialogIndex == 0) {
                  this.introFlag = true;
               } else {
                  this.introFlag = false;
               }
               this.busy = false;
               ready = this.enterDialog(this.dialogIndex);
               break;
            case 24:
               this.busy = false;
               this.introFlag = false;
               ready = this.enterExitConfirm();
               break;
            case 25:
               this.busy = false;
               this.introFlag = false;
               ready = true;
               break;
            case 26:
               this.busy = false;
               this.introFlag = false;
               ready = true;
               this.mode = 20;
               this.buildLines(this.dialogIndex);
               break;
            case 27:
               this.busy = false;
               this.introFlag = false;
               this.frame = 0;
               ready = true;
               break;
            default:
         }

         if (ready) {
            this.currentScene = this.coins;
            this.loadAttempts = 0;
         } else {
            this.currentScene = -1;
            ++this.loadAttempts;
         }

         return ready;
      }
   }
   
   private void drawCurrentScene(Graphics graphics) {
      if (this.currentScene != -1) {
         switch (this.currentScene) {
            case 1:
               this.drawPreview(graphics);
               return;
            case 2:
               this.drawDialog(graphics);
               return;
            case 4:
               this.drawObjects(graphics);
               return;
            case 5:
               this.showScreen();
               return;
            case 6:
               this.redrawScene(graphics);
               return;
            case 7:
               this.drawMenu(graphics);
               return;
            case 8:
               this.resetCursor();
               return;
            case 9:
               this.refreshDelay();
               return;
            case 10:
               this.drawCredits(graphics);
               return;
            case 11:
               this.drawHud(graphics);
               return;
            case 12:
               this.drawStatusScreen(graphics);
               return;
            case 13:
               this.drawHeader(graphics);
               return;
            case 14:
               this.drawScrollingScene(graphics);
               return;
            case 15:
               this.drawChoiceList(graphics);
               return;
            case 16:
               this.drawMenuPanel(graphics);
               return;
            case 17:
               this.drawNameOptions(graphics);
               return;
            case 19:
               this.showScreen2();
               return;
            case 20:
               return;
            case 21:
               this.drawEndingSequence(graphics);
               return;
            case 23:
               this.drawMessage(graphics);
               return;
            case 24:
               this.drawSplash(graphics);
               return;
            case 25:
               this.drawConfirm(graphics);
               return;
            case 26:
               this.drawResultScreen(graphics);
               return;
            case 27:
               this.drawIntroAnimation(graphics);
            default:
         }
      }
   }
   
   private void drawConfirm(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      drawImageAt(graphics, screenWidth - 110 >> 1, screenHeight - 114 >> 1, 0, 0);
      graphics.setColor(16777215);
      String question = "<(^_^)> \u0110\u01b0\u01a1\u0323c b\u00e2\u0323t \u00e2m nha\u0323c?";
      graphics.drawString(question, screenWidth - this.measureText(question) >> 1, (screenHeight >> 1) + 60, 0);
      graphics.drawString("CO\u0301", 2, screenHeight - this.lineHeight - 2, 0);
      graphics.drawString("Kh\u00f4ng c\u00f3 s\u1ef1 th\u1ed1ng nh\u1ea5t chung", screenWidth - 2 - this.charWidth, screenHeight - this.lineHeight - 2, 0);
      switch (this.command) {
         case 17:
            loading = false;
            this.requestScene(27);
            break;
         case 25:
            loading = true;
            this.requestScene(27);
      }

      this.command = -1;
      this.subState = 0;
   }
   
   private void drawResultScreen(Graphics graphics) {
      graphics.setColor(16777215);
      int line = 1;
      drawImageAt(graphics, 0, 0, 151, 0);
      graphics.drawString("Ok", 2, screenHeight - this.lineHeight - 2, 0);
      if (this.delayA == 10) {
         graphics.drawString("xu\u1ea5t c\u1ea3nh tr\u1edf v\u1ec1", screenWidth - 2 - 2 * this.charWidth, screenHeight - this.lineHeight - 2, 0);
      } else {
         graphics.drawString("Zhao Guolian kh\u00e1", screenWidth - 2 - 2 * this.charWidth, screenHeight - this.lineHeight - 2, 0);
      }

      int lineY = (screenHeight >> 1) - 2 * this.lineHeight;

      for (; line < this.lineCount; ++line) {
         int lineX = screenWidth - this.measureText(this.labels2[line]) >> 1;
         this.drawColoredText(graphics, this.labels2[line], lineX, lineY, 16777215);
         lineY += this.lineHeight + 2;
      }

      switch (this.command) {
         case 17:
            if (this.dialogIndex == 1) {
               this.initialized = true;
            } else {
               this.requestScene(4);
               this.delayA = 3;
            }
            break;
         case 25:
            muted = true;
            this.initialized = true;
      }

      this.command = -1;
   }
   
   private void drawIntroAnimation(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      drawImageAt(graphics, screenWidth - 176 >> 1, screenHeight - 208 >> 1, 1, 0);
      int firstX = (screenWidth - 176 >> 1) + 35;
      int secondX = firstX + 54;
      int thirdX = secondX + 49;
      int rowY = screenHeight >> 1;
      if (this.frame < 6) {
         drawImageAt(graphics, firstX, rowY, 196, 0);
         drawImageAt(graphics, secondX, rowY, 197, 0);
         drawImageAt(graphics, thirdX, rowY, 198, 0);
      } else if (this.frame < 7) {
         drawImageAt(graphics, firstX, rowY, 199, 0);
         drawImageAt(graphics, secondX, rowY, 197, 0);
         drawImageAt(graphics, thirdX, rowY, 198, 0);
      } else if (this.frame < 8) {
         drawImageAt(graphics, firstX, rowY, 200, 0);
         drawImageAt(graphics, secondX, rowY, 197, 0);
         drawImageAt(graphics, thirdX, rowY, 198, 0);
      } else if (this.frame < 9) {
         drawImageAt(graphics, firstX, rowY, 201, 0);
         drawImageAt(graphics, secondX, rowY, 199, 0);
         drawImageAt(graphics, thirdX, rowY, 198, 0);
      } else if (this.frame < 10) {
         drawImageAt(graphics, firstX, rowY, 199, 0);
         drawImageAt(graphics, secondX, rowY, 200, 0);
         drawImageAt(graphics, thirdX, rowY, 198, 0);
      } else if (this.frame < 11) {
         drawImageAt(graphics, firstX, rowY, 200, 0);
         drawImageAt(graphics, secondX, rowY, 201, 0);
         drawImageAt(graphics, thirdX, rowY, 198, 0);
      } else if (this.frame < 12) {
         drawImageAt(graphics, firstX, rowY, 201, 0);
         drawImageAt(graphics, secondX, rowY, 199, 0);
         drawImageAt(graphics, thirdX, rowY, 198, 0);
      } else if (this.frame < 13) {
         drawImageAt(graphics, firstX, rowY, 199, 0);
         drawImageAt(graphics, secondX, rowY, 200, 0);
         drawImageAt(graphics, thirdX, rowY, 201, 0);
      } else if (this.frame < 14) {
         drawImageAt(graphics, firstX, rowY, 200, 0);
         drawImageAt(graphics, secondX, rowY, 201, 0);
         drawImageAt(graphics, thirdX, rowY, 199, 0);
      } else if (this.frame < 15) {
         drawImageAt(graphics, firstX, rowY, 201, 0);
         drawImageAt(graphics, secondX, rowY, 199, 0);
         drawImageAt(graphics, thirdX, rowY, 200, 0);
      } else if (this.frame < 16) {
         drawImageAt(graphics, firstX, rowY, 199, 0);
         drawImageAt(graphics, secondX, rowY, 196, 0);
         drawImageAt(graphics, thirdX, rowY, 201, 0);
      } else if (this.frame < 17) {
         drawImageAt(graphics, firstX, rowY, 200, 0);
         drawImageAt(graphics, secondX, rowY, 196, 0);
         drawImageAt(graphics, thirdX, rowY, 199, 0);
      } else if (this.frame < 18) {
         drawImageAt(graphics, firstX, rowY, 201, 0);
         drawImageAt(graphics, secondX, rowY, 196, 0);
         drawImageAt(graphics, thirdX, rowY, 200, 0);
      } else if (this.frame < 19) {
         drawImageAt(graphics, firstX, rowY, 202, 0);
         drawImageAt(graphics, secondX, rowY, 196, 0);
         drawImageAt(graphics, thirdX, rowY, 201, 0);
      } else if (this.frame < 20) {
         drawImageAt(graphics, firstX, rowY, 202, 0);
         drawImageAt(graphics, secondX, rowY, 196, 0);
         drawImageAt(graphics, thirdX, rowY, 199, 0);
      } else if (this.frame < 21) {
         drawImageAt(graphics, firstX, rowY, 202, 0);
         drawImageAt(graphics, secondX, rowY, 196, 0);
         drawImageAt(graphics, thirdX, rowY, 200, 0);
      } else if (this.frame < 22) {
         drawImageAt(graphics, firstX, rowY, 202, 0);
         drawImageAt(graphics, secondX, rowY, 196, 0);
         drawImageAt(graphics, thirdX, rowY, 201, 0);
      } else if (this.frame >= 22) {
         drawImageAt(graphics, firstX, rowY, 202, 0);
         drawImageAt(graphics, secondX, rowY, 196, 0);
         drawImageAt(graphics, thirdX, rowY, 203, 0);
      }

      if (this.frame > 31) {
         this.requestScene(4);
         this.delayA = 1;
         return;
      }
   }
   
   private boolean requestScene(int scene) {
      if (scene == 7) {
         if (this.coins != this.currentScene) {
            return false;
         }
      } else if (scene == 8 && this.coins != this.currentScene) {
         return false;
      }

      this.coins = scene;
      return true;
   }
   
   private void refreshDelay() {
      if (this.delayA != this.hitIndex) {
         this.delayA = this.hitIndex;
         this.subState = 0;
      }

      this.requestScene(4);
   }
   
   private boolean prepareHero() {
      this.scrollX2 = 0;
      this.scrollY = 0;
      this.clipRight = screenWidth;
      this.clipBottom = screenHeight;
      this.barWidth = 0;
      this.hero = new BoardPlayer();
      if (this.difficulty == 0) {
         this.hero.seed = this.readInt(31, 2);
         if (this.hero.seed == 0) {
            this.hero.seed = 3236;
         }

         bestTime = (byte)(this.hero.seed >>> 8) & 255;
         bestScore = (byte)(this.hero.seed & 255);
      }

      if (this.bossY != 0) {
         byte[] data = ResourceLoader.loadResource(this.bossY, false);
         this.canPlace = false;
         int high = data[0] & 255;
         int low = data[1] & 255;
         if ((high | low) != 0) {
            bestScore = low;
            bestTime = high;
         } else {
            this.canPlace = true;
         }
      }

      this.hero.start(9, this.tileFlags, this.tileAttrs, this.canPlace);
      this.frame = 0;
      return true;
   }
   
   private boolean prepareText() {
      this.frame = 0;
      this.needsLayout = true;
      this.checkpointX = 0;
      if (this.confirmPending) {
         if (this.autoAdvance) {
            this.actionTarget = 0;
         }

         this.actionState = 0;
      }

      this.messageTimer = 0;
      if (this.altMessage) {
         this.message = TextTable.lookup(30, 9);
      } else {
         this.message = TextTable.lookup(30, 6);
      }

      if (images[41] == null) {
         this.buildBackdropCache();
      }

      this.costs = new byte[this.actionId];
      this.labels2 = new String[this.actionId << 1];
      this.itemTotal = 0;
      int id;
      for (int index = 0; index < this.actionId; ++index) {
         id = index;
         if (this.updateState(index) || !this.autoAdvance) {
            this.costs[this.itemTotal] = (byte)index;
            if (this.actionMode == 1 && id == 13) {
               id = 16;
            } else if (this.actionMode == 1 && id == 12) {
               id += this.unlockFlags[41] + this.unlockFlags[42] + this.unlockFlags[43];
            }

            if (this.actionMode == 3) {
               this.costs[this.itemTotal] = (byte)index;
               id = index + focusCard * 4;
            }

            this.labels2[this.itemTotal << 1] = TextTable.lookup(this.actionState2, id << 1);
            this.labels2[(this.itemTotal << 1) + 1] = TextTable.lookup(this.actionState2, (id << 1) + 1);
            ++this.itemTotal;
         }
      }

      this.title = this.labels2[this.actionTarget << 1];
      this.currentDesc = this.labels2[(this.actionTarget << 1) + 1];
      return true;
   }
   
   private boolean setupCamera() {
      this.scrollX2 = 0;
      this.scrollY = 0;
      this.clipRight = screenWidth;
      this.clipBottom = screenHeight;
      this.buildBackdropCache();
      this.prevIsoCol = this.isoCol;
      this.prevIsoRow = this.isoRow;
      this.prevCellX = this.cellX;
      this.prevCellY = this.cellY;
      this.renderedSteps = 0;
      this.busy = true;
      this.introFlag = true;
      this.messageTimer = 0;
      this.viewReset = true;
      if (this.currentScene == 2) {
         this.frame = 3;
      } else {
         this.frame = 0;
      }

      if (images[41] == null) {
         this.buildBackdropCache();
      }

      // Convert the camera position to isometric tile coordinates
      int sumX = this.cameraX + this.viewOffsetX;
      int sumY = (this.cameraY << 1) + this.viewOffsetY;
      int diagA = sumX + sumY >> 5;
      int diagB = sumY - sumX >> 5;
      this.isoCol = diagA - diagB << 1;
      this.isoRow = diagA + diagB;
      return true;
   }
   
   private boolean enterMenu() {
      this.frame = 0;
      this.mode = 10;
      this.buildLines(0);
      return true;
   }
   
   private boolean enterDialog(int dialog) {
      this.frame = 0;
      if (screenWidth <= 128) {
         this.scrollX2 = 4;
         this.clipRight = screenWidth - 4;
      } else {
         this.scrollX2 = 8;
         this.clipRight = screenWidth - 8;
      }

      if (this.mode != 19 && this.mode != 3 && this.mode != 28) {
         ++this.dialogOpenCount;
      }

      this.currentScreen = this.currentScene;
      if (images[41] == null) {
         this.buildBackdropCache();
      }

      if (this.effectActive || this.battleActive) {
         this.battleActive = false;
         this.effectActive = false;
      }

      this.buildLines(dialog);
      this.frame = 0;
      return true;
   }
   
   private boolean enterExitConfirm() {
      this.labels2[0] = "<(._.*)>OK \u0111\u1ec3 tr\u1edf l\u1ea1i menu ch\u00ednh?";
      this.currentScreen = this.currentScene;
      if (images[41] == null) {
         this.buildBackdropCache();
      }

      return true;
   }
}
