package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameScreen extends encode implements PlayerListener {
   public QXZBMIDlet midlet;
   public boolean debugMode;
   public boolean quitRequested = false;
   public static boolean moreGamesRequested = false;
   public boolean musicOn;
   public static boolean musicPending = false;
   public static int currentTrack = 0;
   public Player player;
   public InputStream inputStream;
   public byte fadeStep;
   public byte fadeSteps;
   public byte[] keyMap;
   public byte keyMapSize;
   public byte heldCommand;
   public byte lastHeldCommand;
   public byte command;
   public int holdFrames;
   public TimerTask timerTask;
   public Timer timer;
   public static int screenWidth;
   public static int screenHeight;
   public int clipLeft;
   public int clipTop;
   public int clipRight;
   public int clipBottom;
   public String[] textLines;
   public String title;
   public String currentDesc;
   public int lineCount;
   public int lineOffset;
   public Font font;
   public int totalTextHeight;
   public int maxLineWidth;
   public int lineHeight;
   public int charWidth;
   public int charsPerLine;
   public int mode;
   public int dialogIndex;
   public int maxScroll;
   public int scrollOffset;
   public int menuIndex;
   public int menuCount;
   public String message;
   public boolean enemyBuildingHit;
   public String caption;
   public String savedGamesTitle;
   public String loadLabel;
   public String deleteLabel;
   public int messageTimer;
   public byte[] saveData;
   public byte[] recordBuffer;
   public int recordSize;
   public int[] bestScores;
   public byte currentSlot;
   public byte usedSlotCount;
   public int[] counters;
   public boolean paused;
   public int currentScene;
   public int nextScene;
   public int returnScene;
   public Image buffer;
   public Graphics bufferGraphics;
   public static Image[] images;
   public byte[] imageOffsets;
   public byte[] anchors;
   public byte[] footprints;
   public short[] portraitRects;
   public byte[] flagPositions;
   public byte[] buildingImages;
   public boolean rightKeyShown;
   public boolean leftKeyShown;
   public int frameCounter;
   public int timerLimit;
   public int frame;
   public boolean memoryCheckPending;
   public static boolean gcRequested;
   public boolean buildHints;
   public BoardPlayer mapGenerator;
   public int barWidth;
   public static int seedA;
   public static int seedB;
   public static int savedSeedA;
   public static int savedSeedB;
   public boolean randomBases;
   public Random random;
   public byte[] prices;
   public byte[] unlockFlags;
   public boolean halfRefund;
   public byte[] menuItems;
   public int catalogSize;
   public int actionMode;
   public int itemTotal;
   public int bottomY;
   public boolean actionPending;
   public boolean confirmPending;
   public boolean autoAdvance;
   public boolean altMessage;
   public boolean viewReset;
   public int menuCursor;
   public int menuIconImage;
   public int actionTarget;
   public int upgradeOffset;
   public int targetOffset;
   public int lastChoice;
   public boolean needsLayout;
   public int marqueeOffset;
   public int menuTextTable;
   public byte[] startBuildings;
   public int buildRate;
   public byte[] buildOrder;
   public int buildOrderPos;
   public int nextBuildKind;
   public boolean aiEnabled;
   public int incomeTick;
   public int incomeInterval;
   public int buildTick;
   public int buildInterval;
   public int spawnTick;
   public int spawnInterval;
   public int specialTick;
   public int specialInterval;
   public int difficultyMultiplier;
   public int aiOrder;
   public int attackThreshold;
   public int defendRange;
   public short cachedWoodTile;
   public short cachedFoodTile;
   public short cachedOreTile;
   public int stepCount;
   public int gameMode;
   public boolean exitRequested;
   public boolean cutsceneMode;
   public boolean weatherShown;
   public boolean storyMode;
   public byte animFrame;
   public boolean winTimerOn;
   public int winTimer;
   public int aiLevel;
   public int mapResource;
   public int bossCount;
   public int bossIndex;
   public int scriptTextTable;
   public short[] tileFlags;
   public short[] tileAttrs;
   public byte[] levelData;
   public int stageIndex;
   public int[] eventLog;
   public int eventCount;
   public int[][] stats;
   public short[][] unitData;
   public AnimatedSprite[][] sprites;
   public AnimatedSprite[] fireSprites;
   public short[][] towerData;
   public int[][] buildingData;
   public int viewCols;
   public int viewRows;
   public int tileWidth;
   public int tileHeight;
   public int cellX;
   public int cellY;
   public int ringY;
   public int ringX;
   public int colorIndex;
   public boolean ringShown;
   /**
    * Tile index currently under the cursor.
    */
   public int cursorTile;
   public int cursorScreenX;
   public int cursorScreenY;
   public int highlightWidth;
   public int pulseTicks;
   public int viewX;
   public int viewY;
   public int viewOffsetX;
   public int viewOffsetY;
   public int cameraX;
   public int cameraY;
   public int selectMode;
   public int selectedSide;
   public int selectedKind;
   public int selectedType;
   public int selectedOffset;
   public int buildType;
   public byte[] directionTable;
   public int savedViewX;
   public int savedViewY;
   public int prevCellX;
   public int prevCellY;
   public Graphics backGraphics;
   public int gridWidth;
   public int gridHeight;
   public int renderedSteps;
   public byte conqueredCount;
   public boolean playerSkillActive;
   public boolean enemySkillActive;
   public int skillType;
   public int skillSide;
   public int casterOffset;
   public short[] effectFrames;
   public int[] frameCounters;
   public int[] shakeOffsets;
   public int skillX;
   public int skillY;
   public int casterX;
   public int casterY;
   public int particleStartX;
   public short[] sceneData;
   public boolean needsBackdrop;
   public int lastDirection;
   public int menuPage;
   public int nextMenuPage;
   public int backMenuPage;
   public int sceneOffset;
   public int objectCount;
   public String[] labels;
   public int backdropX;
   public int keyStripY;
   public int keyStripX;
   public int backdropSpeed;
   public int blinkMask;
   public int loadAttempts;
   public int menuSelection;
   public boolean scrolling;
   public byte introPage;
   public int introTextFade;
   public int introTicks;
   public static byte playerNation;
   public int dialogOpenCount;
   public static byte enemyNation;
   public static byte nationMask;
   public int[][] nationPositions;
   public byte[] nationRects;
   
   public GameScreen(QXZBMIDlet midlet) {
      this.midlet = midlet;
      // key code -> command: digits, '*' units, '#' buildings, up, left, fire, right, right soft (back), down, left soft (ok)
      this.keyMap = new byte[] { KEY_NUM0, 0, KEY_NUM1, 1, KEY_NUM2, 2, KEY_NUM3, 3, KEY_NUM4, 4, KEY_NUM5, 5, KEY_NUM6, 6,
         KEY_NUM7, 7, KEY_NUM8, 8, KEY_NUM9, 9, KEY_STAR, 10, KEY_POUND, 11,
         -1, 12, -3, 14, -5, 15, -4, 16, -7, 17, -2, 18, -6, 25 };
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      this.buffer = Image.createImage(screenWidth, screenHeight);
      this.bufferGraphics = this.buffer.getGraphics();
      this.initialize();
      this.lineHeight = this.font.getHeight();
      this.charWidth = this.font.charWidth('W');
      this.tileWidth = 64;
      this.tileHeight = 32;
      // the map is 64 x 64 tiles; loadLevel sets this again, but a saved battle can be loaded before any level
      this.gridHeight = 64;
      this.gridWidth = 64;
      this.layoutScreen(screenWidth, screenHeight);
      byte[] data = ResourceLoader.loadResource(0, false);
      this.sceneData = new short[data.length];
      for (int i = 0; i < data.length; i++) {
         this.sceneData[i] = data[i];
      }
      this.imageOffsets = ResourceLoader.loadResource(3, false);
      this.buildingImages = ResourceLoader.loadResource(4, false);
      data = ResourceLoader.loadResource(5, false);
      this.effectFrames = new short[data.length >> 1];
      for (int i = 0; i < this.effectFrames.length; i++) {
         this.effectFrames[i] = (short)(data[i << 1] << 8 | data[(i << 1) + 1] & 255);
      }
      // per unit type: attack lunge (37 - value) and label height
      this.anchors = new byte[] { 25, 30, 25, 30, 25, 30, 25, 30, 25, 30, 25, 34, 25, 34, 25, 34, 25, 34, 25, 36 };
      // width, height in tiles of building image 72 + s: one tile each, so that units reach a building's tile
      this.footprints = new byte[60];
      for (int i = 0; i < 60; i++) {
         this.footprints[i] = 1;
      }
      // unit portraits in allperson.png (x, y, w, h), doubling as footprint cursor offsets
      this.portraitRects = new short[120];
      for (int i = 0; i < 10; i++) {
         this.portraitRects[i << 2] = (short)(i * 30);
         this.portraitRects[(i << 2) + 2] = 30;
         this.portraitRects[(i << 2) + 3] = 30;
      }
      this.flagPositions = new byte[] { -1 };
      // (kind, count) pairs, sections ended by -1: section enemyNation is the enemy's starting base,
      // and the sections in turn are the AI's build order
      this.startBuildings = new byte[] { 9, 1, 11, 1, -1, 9, 1, 11, 1, 10, 1, -1, 9, 1, 11, 2, 10, 1, 0, 1, -1,
            9, 1, 11, 2, 10, 1, 0, 1, 1, 1, 7, 1, -1, 9, 1, 11, 3, 10, 1, 0, 1, 1, 1, 7, 1, 12, 1, -1,
            9, 1, 11, 3, 10, 2, 0, 1, 1, 1, 7, 1, 12, 1, 13, 1, -1, 9, 1, 11, 3, 10, 2, 0, 1, 1, 1, 7, 1, 12, 2, 13, 1, 8, 1, -1, -2 };
      this.buildOrder = this.startBuildings;
      // the seven states on map1.png (x, y, w, h) and their places on the map
      this.nationRects = new byte[28];
      this.nationPositions = new int[7][2];
      for (int i = 0; i < 7; i++) {
         this.nationRects[i << 2] = (byte)(i * 26);
         this.nationRects[(i << 2) + 2] = 26;
         this.nationRects[(i << 2) + 3] = 26;
         this.nationPositions[i][0] = 10 + i % 4 * 48;
         this.nationPositions[i][1] = 20 + i / 4 * 48;
      }
      this.shakeOffsets = new int[30];
      for (int i = 0; i < 30; i++) {
         this.shakeOffsets[i] = (i & 1) == 0 ? -2 : 2;
      }
      // the intro's key strip rises from the bottom and waits for a key while keyStripX is -1
      this.keyStripY = screenHeight;
      this.keyStripX = -1;
      this.backdropSpeed = 2;
      this.blinkMask = 1;
      this.clearCommands();
      Display.getDisplay(midlet).setCurrent(this);
      this.startTimer(1, 80);
   }

   private void initialize() {
      this.keyMapSize = (byte)(this.keyMap.length >> 1);
      PngRecolor.loadSineTable();
      images = new Image[260];
      this.bestScores = new int[7];
      this.tileFlags = new short[4096];
      this.tileAttrs = new short[4096];
      this.stats = new int[2][94];
      this.unitData = new short[2][352];
      this.sprites = new AnimatedSprite[2][44];
      this.fireSprites = new AnimatedSprite[2];
      this.buildingData = new int[2][92];
      this.towerData = new short[2][20];
      this.counters = new int[4];
      this.frameCounters = new int[18];
      this.recordSize = 76 + this.tileFlags.length * 2 + this.towerData[0].length * 2 * 2
         + this.unitData[0].length * 2 * 2
         + this.stats[0].length * 2 * 4
         + this.buildingData[0].length * 2 * 4;
      this.random = new Random();
      this.nextScene = 4;
      this.currentScene = 0;
      this.marqueeOffset = 0;
      this.messageTimer = 0;
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.totalTextHeight = 0;
      this.maxLineWidth = 0;
      this.recordBuffer = new byte[this.recordSize];
      this.saveData = loadRecord("publicrms", 66);
      if (this.saveData[29] == 0) {
         this.buildHints = true;
      } else {
         this.buildHints = false;
      }

      if (this.saveData[65] == 0) {
         this.aiLevel = 0;
      } else if (this.saveData[65] == 1) {
         this.aiLevel = 1;
      } else if (this.saveData[65] == 2) {
         this.aiLevel = 2;
      }

      this.bossCount = 0;
      this.bossIndex = 4;

      for (int index = 0; index < 7; index++) {
         if (readInt(index << 2, 4) == 0) {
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

      if (this.memoryCheckPending) {
         if (runtime.freeMemory() < 40000L) {
            System.gc();
         }

         this.memoryCheckPending = false;
      }

      if (PngRecolor.resumePending) {
         this.clipLeft = 0;
         this.clipTop = 0;
         this.clipRight = screenWidth;
         this.clipBottom = screenHeight;
         graphics.setClip(0, 0, screenWidth, screenHeight);
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         if (this.currentScene == 7) {
            this.nextScene = 6;
         }

         if (this.currentScene == 4) {
            this.nextScene = 4;
            this.currentScene = 9;
         }

         this.clipTop = 0;
         this.clipBottom = screenHeight;
         PngRecolor.resumePending = false;
         System.gc();
         gcRequested = false;
         this.memoryCheckPending = true;
      } else {
         if (PngRecolor.pauseShown) {
            this.renderedSteps = 0;
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setFont(this.font);
            graphics.setColor(16776960);
            String pauseText = "Pause ở ...";
            String hintText = "Nhấn phím bất kỳ để nhập";
            graphics.drawString(pauseText, screenWidth - this.measureText(pauseText) >> 1, screenHeight - this.lineHeight >> 1, 0);
            graphics.drawString(hintText, screenWidth - this.measureText(hintText) >> 1, (screenHeight - this.lineHeight >> 1) + (this.lineHeight << 1), 0);
            if (this.heldCommand != -1) {
               PngRecolor.pauseShown = false;
               PngRecolor.resumePending = true;
               this.heldCommand = -1;
               if (this.musicOn && this.player != null) {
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
            if (this.winTimerOn) {
               this.winTimer++;
            }

            graphics.setFont(this.font);
            graphics.setClip(this.clipLeft, this.clipTop, this.clipRight - this.clipLeft, this.clipBottom - this.clipTop);
            if (this.switchScene()) {
               this.drawCurrentScene(graphics);
               graphics.setClip(0, 0, screenWidth, screenHeight);
               
               if (!this.cutsceneMode && this.currentScene != 16) {
                  if (this.currentScene == 1 || this.currentScene == 6 || this.currentScene == 8 || this.currentScene == 7) {
                     graphics.setColor(16777215);
                     graphics.fillRect(0, this.bottomY, screenWidth, screenHeight - this.bottomY);
                     this.drawImageSlice(graphics, 0, screenHeight - 26, 13, 0, 26, 13, 26, 0, 0);
                     this.drawImageSlice(graphics, 13, screenHeight - 26, 13, 0, 26, 13, 26, 1, 0);
                     this.drawImageSlice(graphics, 26, screenHeight - 26, 13, 0, 0, 94, 26, 0, 0);
                     this.drawImageSlice(graphics, 120, screenHeight - 26, 13, 0, 0, 94, 26, 1, 0);
                     this.drawImageSlice(graphics, screenWidth - 26, screenHeight - 26, 13, 0, 26, 13, 26, 0, 0);
                     this.drawImageSlice(graphics, screenWidth - 13, screenHeight - 26, 13, 0, 26, 13, 26, 1, 0);
                  }

                  if (this.leftKeyShown) {
                     switch (this.currentScene) {
                        case 1:
                           graphics.setColor(16776960);
                           graphics.drawString("Trở lại thành phố chính", 0, screenHeight - this.lineHeight, 0);
                           break;
                        case 12:
                           if (!this.exitRequested) {
                              graphics.setColor(16776960);
                              graphics.drawString("Ti\u00ea\u0301p tu\u0323c", 0, screenHeight - this.lineHeight, 0);
                           }
                           break;
                        default:
                           this.drawImageSlice(graphics, 6, screenHeight - 18, 13, 80, 29, 13, 11, 0, 0);
                     }
                  }

                  if (this.rightKeyShown) {
                     this.drawImageSlice(graphics, screenWidth - 20, screenHeight - 18, 13, 68, 28, 12, 12, 0, 0);
                  }
               } else {
                  if (this.storyMode) {
                     this.drawLetterbox(graphics, (screenHeight >> 1) - (this.frame << 4), (screenHeight >> 1) + (this.frame << 4));
                  } else {
                     this.drawLetterbox(graphics, 30, this.bottomY);
                  }

                  if (this.leftKeyShown) {
                     graphics.setColor(16776960);
                     graphics.drawString("Ti\u00ea\u0301p tu\u0323c", 2, screenHeight - this.lineHeight, 0);
                  }
               }

               switch (this.currentScene) {
                  case 1:
                  case 6:
                  case 8:
                     this.updateUnits();
                     this.updateVisibility();
                     this.engageEnemies();
                     this.findTargets();
                     this.updateAttacks();
                     this.updateAi();
                     this.applyAreaEffect(this.skillSide);
                     this.updateBuildings();
                  case 13:
                     if (this.currentScene == 13) {
                        this.clipLeft = 10;
                        this.clipBottom = screenHeight;
                        this.messageTimer = 1000;
                     }
                  case 14:
                     if (this.messageTimer > 0 && !this.cutsceneMode) {
                        if (this.message != null) {
                           int textWidth = this.measureText(this.message);
                           int maxWidth = screenWidth - 52;
                           int textX = (screenWidth >> 1) - (textWidth >> 1);
                           if (textWidth > maxWidth) {
                              // Scroll text that is wider than the bar
                              int scroll = -((this.marqueeOffset += 5) % (maxWidth + textWidth));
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

               this.leaveScene();
            }

            if (musicPending) {
               if (!this.musicOn) {
                  return;
               }

               if (currentTrack < 0) {
                  return;
               }

               if (runtime.freeMemory() < 30000L) {
                  System.gc();
               } else if (this.startTrack(currentTrack)) {
                  musicPending = false;
               }
            }

            if (gcRequested) {
               System.gc();
               gcRequested = false;
               this.memoryCheckPending = true;
            }
         }
      }
   }
   
   private boolean switchScene() {
      if (this.currentScene == this.nextScene) {
         return true;
      } else {
         boolean ready = false;
         switch (this.nextScene) {
            case 1:
               ready = this.setupCamera();
               this.leftKeyShown = false;
               this.rightKeyShown = true;
               break;
            case 2:
               this.enterDialog(this.dialogIndex);
               ready = true;
               break;
            case 4:
               ready = this.loadMenuPage(this.loadAttempts);
               if (this.needsBackdrop && images[41] == null) {
                  this.createBackground();
               }
               break;
            case 5:
               this.rightKeyShown = false;
               this.leftKeyShown = false;
               ready = this.startLevel(this.loadAttempts);
               break;
            case 6:
               this.playTrack(1);
               this.particleStartX = 3;
               this.clipLeft = 0;
               this.clipRight = screenWidth;
               this.clipTop = 0;
               this.clipBottom = screenHeight;
               this.frame = 0;
               this.rightKeyShown = true;
               this.leftKeyShown = true;
               if (this.cutsceneMode) {
                  this.rightKeyShown = false;
                  this.leftKeyShown = false;
               }
               ready = true;
               break;
            case 7:
               ready = this.prepareActionMenu();
               this.rightKeyShown = true;
               this.leftKeyShown = true;
               break;
            case 8:
               ready = true;
               break;
            case 9:
               this.particleStartX = 3;
            case 10:
               ready = this.loadNationText();
               this.clipTop = 0;
               this.clipBottom = screenHeight;
               break;
            case 11:
               ready = this.startMapGeneration();
               this.rightKeyShown = false;
               this.leftKeyShown = false;
               break;
            case 12:
               ready = true;
               this.frame = 0;
               this.leftKeyShown = true;
               this.rightKeyShown = false;
               break;
            case 13:
               this.leftKeyShown = true;
               this.rightKeyShown = true;
               ready = this.enterNationSelect();
               this.frame = 0;
               break;
            case 14:
               this.stopTimer();
               this.startTimer(1, 40);
               this.introTextFade = 0;
               this.scrolling = true;
               this.frame = 0;
               this.introPage = 0;
               ready = true;
               this.leftKeyShown = false;
               this.rightKeyShown = false;
               break;
            case 15:
               this.leftKeyShown = true;
               this.rightKeyShown = true;
               this.initChoiceList();
               ready = true;
               break;
            case 16:
               this.rightKeyShown = false;
               this.leftKeyShown = true;
               ready = this.enterMenu();
               break;
            case 17:
               this.rightKeyShown = true;
               this.leftKeyShown = true;
               ready = this.loadLabels();
               break;
            case 19:
               ready = this.resumeSavedLevel(this.saveData[34 + (this.currentSlot - 1 << 1)]);
               break;
            case 21:
               ready = true;
               this.rightKeyShown = false;
               this.leftKeyShown = false;
               this.loadStory();
               break;
            case 23:
               if (this.dialogIndex == 0) {
                  this.leftKeyShown = true;
               } else {
                  this.leftKeyShown = false;
               }
               this.rightKeyShown = false;
               ready = this.enterDialog(this.dialogIndex);
               break;
            case 24:
               this.rightKeyShown = false;
               this.leftKeyShown = false;
               ready = this.enterExitConfirm();
               break;
            case 25:
               this.rightKeyShown = false;
               this.leftKeyShown = false;
               ready = true;
               break;
            case 26:
               this.rightKeyShown = false;
               this.leftKeyShown = false;
               ready = true;
               this.mode = 20;
               this.buildLines(this.dialogIndex);
               break;
            case 27:
               this.rightKeyShown = false;
               this.leftKeyShown = false;
               this.frame = 0;
               ready = true;
               break;
            default:
         }

         if (ready) {
            this.currentScene = this.nextScene;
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
               this.requestLoadingScreen();
               return;
            case 6:
               this.redraw(graphics);
               return;
            case 7:
               this.drawActionMenu(graphics);
               return;
            case 8:
               this.returnToMap();
               return;
            case 9:
               this.switchMenuPage();
               return;
            case 10:
               this.drawTextRoll(graphics);
               return;
            case 11:
               this.drawLoadingScreen(graphics);
               return;
            case 12:
               this.drawStatusScreen(graphics);
               return;
            case 13:
               this.drawNationSelect(graphics);
               return;
            case 14:
               this.drawScrollingScene(graphics);
               return;
            case 15:
               this.drawChoiceList(graphics);
               return;
            case 16:
               this.drawTutorialIntro(graphics);
               return;
            case 17:
               this.drawSlotOptions(graphics);
               return;
            case 19:
               this.showMap();
               return;
            case 20:
               return;
            case 21:
               this.drawStory(graphics);
               return;
            case 23:
               this.drawMessage(graphics);
               return;
            case 24:
               this.drawExitConfirm(graphics);
               return;
            case 25:
               this.drawMusicPrompt(graphics);
               return;
            case 26:
               this.drawExitPrompt(graphics);
               return;
            case 27:
               this.drawIntroAnimation(graphics);
            default:
         }
      }
   }
   
   private void drawMusicPrompt(Graphics graphics) {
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
            musicPending = false;
            this.requestScene(27);
            break;
         case 25:
            musicPending = true;
            this.requestScene(27);
      }

      this.command = -1;
      this.frameCounter = 0;
   }
   
   private void drawExitPrompt(Graphics graphics) {
      graphics.setColor(16777215);
      int line = 1;
      drawImageAt(graphics, 0, 0, 151, 0);
      graphics.drawString("Ok", 2, screenHeight - this.lineHeight - 2, 0);
      if (this.menuPage == 10) {
         graphics.drawString("xu\u1ea5t c\u1ea3nh tr\u1edf v\u1ec1", screenWidth - 2 - 2 * this.charWidth, screenHeight - this.lineHeight - 2, 0);
      } else {
         graphics.drawString("Zhao Guolian kh\u00e1", screenWidth - 2 - 2 * this.charWidth, screenHeight - this.lineHeight - 2, 0);
      }

      int lineY = (screenHeight >> 1) - 2 * this.lineHeight;

      for (; line < this.lineCount; ++line) {
         int lineX = screenWidth - this.measureText(this.textLines[line]) >> 1;
         this.drawColoredText(graphics, this.textLines[line], lineX, lineY, 16777215);
         lineY += this.lineHeight + 2;
      }

      switch (this.command) {
         case 17:
            if (this.dialogIndex == 1) {
               this.quitRequested = true;
            } else {
               this.requestScene(4);
               this.menuPage = 3;
            }
            break;
         case 25:
            moreGamesRequested = true;
            this.quitRequested = true;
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
         this.menuPage = 1;
         return;
      }
   }
   
   private boolean requestScene(int scene) {
      if (scene == 7) {
         if (this.nextScene != this.currentScene) {
            return false;
         }
      } else if (scene == 8 && this.nextScene != this.currentScene) {
         return false;
      }

      this.nextScene = scene;
      return true;
   }
   
   private void switchMenuPage() {
      if (this.menuPage != this.nextMenuPage) {
         this.menuPage = this.nextMenuPage;
         this.frameCounter = 0;
      }

      this.requestScene(4);
   }
   
   private boolean startMapGeneration() {
      this.clipLeft = 0;
      this.clipTop = 0;
      this.clipRight = screenWidth;
      this.clipBottom = screenHeight;
      this.barWidth = 0;
      this.mapGenerator = new BoardPlayer();
      if (this.gameMode == 0) {
         this.mapGenerator.seed = this.readInt(31, 2);
         if (this.mapGenerator.seed == 0) {
            this.mapGenerator.seed = 3236;
         }

         seedB = this.mapGenerator.seed >>> 8 & 255;
         seedA = (byte)(this.mapGenerator.seed & 255);
      }

      if (this.mapResource != 0) {
         byte[] data = ResourceLoader.loadResource(this.mapResource, false);
         this.randomBases = false;
         int high = data[0] & 255;
         int low = data[1] & 255;
         if ((high | low) != 0) {
            seedA = low;
            seedB = high;
         } else {
            this.randomBases = true;
         }
      }

      this.mapGenerator.setup(9, this.tileFlags, this.tileAttrs, this.randomBases);
      this.frame = 0;
      return true;
   }
   
   private boolean prepareActionMenu() {
      this.frame = 0;
      this.needsLayout = true;
      this.marqueeOffset = 0;
      if (this.confirmPending) {
         this.actionTarget = 0;
         this.menuCursor = 0;
      }

      this.messageTimer = 0;
      if (this.altMessage) {
         this.message = TextTable.lookup(30, 9);
      } else {
         this.message = TextTable.lookup(30, 6);
      }

      if (images[41] == null) {
         this.createBackground();
      }

      this.menuItems = new byte[this.catalogSize];
      this.textLines = new String[this.catalogSize << 1];
      this.itemTotal = 0;
      int id;
      for (int index = 0; index < this.catalogSize; ++index) {
         id = index;
         if (this.isAvailable(index) || !this.autoAdvance) {
            this.menuItems[this.itemTotal] = (byte)index;
            if (this.actionMode == 1 && id == 13) {
               id = 16;
            } else if (this.actionMode == 1 && id == 12) {
               id += this.unlockFlags[41] + this.unlockFlags[42] + this.unlockFlags[43];
            }

            if (this.actionMode == 3) {
               this.menuItems[this.itemTotal] = (byte)index;
               id = index + playerNation * 4;
            }

            this.textLines[this.itemTotal << 1] = TextTable.lookup(this.menuTextTable, id << 1);
            this.textLines[(this.itemTotal << 1) + 1] = TextTable.lookup(this.menuTextTable, (id << 1) + 1);
            ++this.itemTotal;
         }
      }

      this.title = this.textLines[this.actionTarget << 1];
      this.currentDesc = this.textLines[(this.actionTarget << 1) + 1];
      return true;
   }
   
   private boolean setupCamera() {
      this.clipLeft = 0;
      this.clipTop = 0;
      this.clipRight = screenWidth;
      this.clipBottom = screenHeight;
      this.createBackground();
      this.savedViewX = this.viewX;
      this.savedViewY = this.viewY;
      this.prevCellX = this.cellX;
      this.prevCellY = this.cellY;
      this.renderedSteps = 0;
      this.rightKeyShown = true;
      this.leftKeyShown = true;
      this.messageTimer = 0;
      this.viewReset = true;
      if (this.currentScene == 2) {
         this.frame = 3;
      } else {
         this.frame = 0;
      }

      if (images[41] == null) {
         this.createBackground();
      }

      // Convert the camera position to isometric tile coordinates
      int sumX = this.cameraX + this.viewOffsetX;
      int sumY = (this.cameraY << 1) + this.viewOffsetY;
      int diagA = sumX + sumY >> 5;
      int diagB = sumY - sumX >> 5;
      this.viewX = diagA - diagB << 1;
      this.viewY = diagA + diagB;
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
         this.clipLeft = 4;
         this.clipRight = screenWidth - 4;
      } else {
         this.clipLeft = 8;
         this.clipRight = screenWidth - 8;
      }

      if (this.mode != 19 && this.mode != 3 && this.mode != 28) {
         ++this.dialogOpenCount;
      }

      this.returnScene = this.currentScene;
      if (images[41] == null) {
         this.createBackground();
      }

      if (this.playerSkillActive || this.enemySkillActive) {
         this.enemySkillActive = false;
         this.playerSkillActive = false;
      }

      this.buildLines(dialog);
      this.frame = 0;
      return true;
   }
   
   private boolean enterExitConfirm() {
      this.textLines[0] = "<(._.*)>OK \u0111\u1ec3 tr\u1edf l\u1ea1i menu ch\u00ednh?";
      this.returnScene = this.currentScene;
      if (images[41] == null) {
         this.createBackground();
      }

      return true;
   }

    private boolean loadMenuPage(int step) {
        clipLeft = 0;
        clipTop = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
        messageTimer = 0;
        random.nextInt();
        loadSceneData();
        frame = 0;
        playTrack(0);
        if (step != 0) return true;

        if (backMenuPage > 0) sceneData[sceneOffset] = (byte) backMenuPage;
        switch (menuPage) {
            case 0: case 1:
                if (musicPending) { musicOn = true; } else { musicOn = false; } break;
            case 2:     leftKeyShown = false; rightKeyShown = false; return false;
            case 3:     leftKeyShown = false; rightKeyShown = false; needsBackdrop = false; nationMask = 0; enemyNation = 0; playerNation = 0; conqueredCount = 0; particleStartX = random.nextInt() % 50; return false;
            case 4:     needsBackdrop = false; return false;
            case 5:     needsBackdrop = false; leftKeyShown = true; rightKeyShown = true; return false;
            case 9: {
                // Store the three option values into their scene entries
                int optionValue = 0; if (!buildHints) optionValue = 1;
                sceneOffset = 0; for (int k = 0; k < 9; k++) sceneOffset = nextPageOffset(sceneOffset);
                sceneOffset += sceneData[sceneOffset + 6] * 4 + 7;  sceneData[sceneOffset + 11] = (byte) optionValue;
                optionValue = 0; if (!musicOn) optionValue = 1;
                sceneOffset = 0; for (int k = 0; k < 9; k++) sceneOffset = nextPageOffset(sceneOffset);
                sceneOffset += sceneData[sceneOffset + 6] * 3 + 7;  sceneData[sceneOffset + 11] = (byte) optionValue;
                sceneOffset = 0; for (int k = 0; k < 9; k++) sceneOffset = nextPageOffset(sceneOffset);
                sceneOffset += sceneData[sceneOffset + 6] * 5 + 7;  sceneData[sceneOffset + 11] = (byte) aiLevel;
                rightKeyShown = true; leftKeyShown = false; return false;
            }
            case 11:    needsBackdrop = true; leftKeyShown = true; rightKeyShown = true; return false;
            case 12:    rightKeyShown = false; leftKeyShown = false; return false;
            case 13:    rightKeyShown = true; leftKeyShown = true; return false;
            case 14:    break;
            default:    return false;
        }

        leftKeyShown = false;
        rightKeyShown = false;
        return false;
    }

    private void saveGame(int slot) {
        this.recordBuffer  = loadRecord("rms" + String.valueOf(slot), recordSize);
        // record header: "game" followed by the slot number
        recordBuffer[ 0] = (byte) 'g';
        recordBuffer[ 1] = (byte) 'a';
        recordBuffer[ 2] = (byte) 'm';
        recordBuffer[ 3] = (byte) 'e';
        recordBuffer[ 4] = (byte)  slot;
        recordBuffer[ 5] = (byte) gameMode;
        recordBuffer[ 6] =        playerNation;
        recordBuffer[ 7] =        enemyNation;
        recordBuffer[ 8] =        nationMask;
        recordBuffer[ 9] = (byte) aiLevel;
        recordBuffer[10] = (byte) cellX;
        recordBuffer[11] = (byte) cellY;
        recordBuffer[12] = (byte) (stageIndex >> 24);
        recordBuffer[13] = (byte) (stageIndex >> 16);
        recordBuffer[14] = (byte) (stageIndex >>  8);
        recordBuffer[15] = (byte) (stageIndex      );
        recordBuffer[16] =        conqueredCount;
        recordBuffer[17] = (byte) (savedSeedA >> 24);
        recordBuffer[18] = (byte) (savedSeedA >> 16);
        recordBuffer[19] = (byte) (savedSeedA >>  8);
        recordBuffer[20] = (byte) (savedSeedA      );
        recordBuffer[21] = (byte) (savedSeedB >> 24);
        recordBuffer[22] = (byte) (savedSeedB >> 16);
        recordBuffer[23] = (byte) (savedSeedB >>  8);
        recordBuffer[24] = (byte) (savedSeedB      );
        System.arraycopy(unlockFlags, 0, recordBuffer, 25, 51);
        int offset = 76;
        writeShorts(recordBuffer, offset, tileFlags, tileFlags.length); offset += tileFlags.length * 2;
        for (int k = 0; k < 2; k++) {
            writeShorts(recordBuffer, offset, towerData[k], towerData[k].length); offset += towerData[k].length * 2;
            writeShorts(recordBuffer, offset, unitData[k], unitData[k].length); offset += unitData[k].length * 2;
            writeInts(recordBuffer, offset, stats[k], stats[k].length); offset += stats[k].length * 4;
            writeInts(recordBuffer, offset, buildingData[k], buildingData[k].length); offset += buildingData[k].length * 4;
        }
        saveRecord("rms" + String.valueOf(slot), recordBuffer, 0, recordSize);
        if (slot == 7) {
            System.out.println("Kh\u00f4ng \u0111\u1ecdc t\u1eeb c\u00e1c kho l\u01b0u tr\u1eef v\u00e0o tr\u00f2 ch\u01a1i, ti\u1ebft ki\u1ec7m trong game");
            gameMode = 16;
            requestScene(5);
        }
    }

    private void loadGame(int slot) {
        this.recordBuffer = loadRecord("rms" + String.valueOf(slot), recordSize);
        if (recordBuffer[0] != 'g' || recordBuffer[1] != 'a'
                || recordBuffer[2] != 'm' || recordBuffer[3] != 'e'
                || recordBuffer[4] != (byte) slot) {
            return;
        }
        gameMode         =                recordBuffer[ 5];
        playerNation          =                recordBuffer[ 6];
        enemyNation            =                recordBuffer[ 7];
        nationMask         =                recordBuffer[ 8];
        aiLevel       =                recordBuffer[ 9];
        cellX          =                recordBuffer[10];
        cellY          =                recordBuffer[11];
        stageIndex       = (recordBuffer[12] << 24) &   0xFF000000
                         | (recordBuffer[13] << 16) &   0x00FF0000
                         | (recordBuffer[14] <<  8) &   0x0000FF00
                         | (recordBuffer[15]      ) &   0x000000FF;
        conqueredCount     =                recordBuffer[16];
        seedA        = (recordBuffer[17] << 24) &   0xFF000000
                         | (recordBuffer[18] << 16) &   0x00FF0000
                         | (recordBuffer[19] <<  8) &   0x0000FF00
                         | (recordBuffer[20]      ) &   0x000000FF;
        seedB         = (recordBuffer[21] << 24) &   0xFF000000
                         | (recordBuffer[22] << 16) &   0x00FF0000
                         | (recordBuffer[23] <<  8) &   0x0000FF00
                         | (recordBuffer[24]      ) &   0x000000FF;

        BoardPlayer generator = new BoardPlayer();
        if (gameMode == 0) {
            generator.setup(9, tileFlags, tileAttrs, true);
        } else {
            generator.setup(9, tileFlags, tileAttrs, false);
        }
        generator.run();
        generator.release();

        // offset: 25
        System.arraycopy(recordBuffer, 25, unlockFlags, 0, 51);
        int offset = 76;
        readShorts(tileFlags, recordBuffer, offset, tileFlags.length); offset += tileFlags.length * 2;
        for (int k = 0; k < 2; k++) {
            readShorts(towerData[k], recordBuffer, offset, towerData[k].length); offset += towerData[k].length * 2;
            readShorts(unitData[k], recordBuffer, offset, unitData[k].length); offset += unitData[k].length * 2;
            readInts(stats[k], recordBuffer, offset, stats[k].length); offset += stats[k].length * 4;
            readInts(buildingData[k], recordBuffer, offset, buildingData[k].length); offset += buildingData[k].length * 4;
        }
    }

    private static void writeShorts(byte[] arrOut, int offset, short[] arrIn, int length) {
        for (int i = 0, j = 0; i < length; i++) {
            arrOut[offset + j    ] = (byte) (arrIn[i] >> 8);
            arrOut[offset + j + 1] = (byte) (arrIn[i]     );
            j += 2;
        }
    }

    private static void writeInts(byte[] arrOut, int offset, int[] arrIn, int length) {
        for (int i = 0, j = 0; i < length; i++) {
            arrOut[offset + j    ] = (byte) (arrIn[i] >> 24);
            arrOut[offset + j + 1] = (byte) (arrIn[i] >> 16);
            arrOut[offset + j + 2] = (byte) (arrIn[i] >>  8);
            arrOut[offset + j + 3] = (byte) (arrIn[i]      );
            j += 4;
        }
    }

    private static void readShorts(short[] arrOut, byte[] arrIn, int offset, int length) {
        for (int i = 0, j = 0; i < length; i++) {
            arrOut[i] =  (short)(
                    (arrIn[offset + j    ] << 8) &   0x0000FF00
                  | (arrIn[offset + j + 1]     ) &   0x000000FF
              );
            j += 2;
        }
    }

    private static void readInts(int[] arrOut, byte[] arrIn, int offset, int length) {
        for (int i = 0, j = 0; i < length; i++) {
            arrOut[i] = (arrIn[offset + j    ] << 24) &   0xFF000000
                      | (arrIn[offset + j + 1] << 16) &   0x00FF0000
                      | (arrIn[offset + j + 2] <<  8) &   0x0000FF00
                      | (arrIn[offset + j + 3]      ) &   0x000000FF;
            j += 4;
        }
    }

    private boolean resumeSavedLevel(int slot) {
        clipLeft = 0; clipTop = 0; clipRight = screenWidth; clipBottom = screenHeight; buildRate = 8; needsBackdrop = true; winTimerOn = false;
        winTimer = 0; eventCount = 0; eventLog = null; eventLog = new int[48];
        for (int i = 0; i < 2; i++) for (int j = 0; j < stats[i][2]; j++) sprites[i][j] = null;
        for (int i = 0; i < images.length; i++) images[i] = null; message = null; caption = null; messageTimer = 0;
        selectedKind = 0; selectedType = -1; selectedOffset = 0; selectedSide = 0; selectMode = 0; cachedWoodTile = -1; cachedFoodTile = -1; cachedOreTile = -1; buildTick = 0; spawnTick = 0;
        for (int i = 0; i < 4; i++) counters[i] = 0;
        levelData = null; directionTable = null; prices = null; prices = ResourceLoader.loadResource(8, false); directionTable = ResourceLoader.loadResource(6, false); unlockFlags = null; unlockFlags = new byte[51];
        for (int i = 0; i < 4096; i++) tileFlags[i] = -32768;
        loadGame(slot);
        attackThreshold = 0; incomeTick = 0; spawnTick = 0; aiOrder = 0; difficultyMultiplier = 256; playerSkillActive = false; enemySkillActive = false;
        int levelId = 0; mapResource = 0; ringShown = false;
        switch (gameMode) {
            case 0: randomBases = true; aiEnabled = true; levelId = 120;
                switch (aiLevel) {
                    case 0:
                        stats[0][5] = 230; stats[0][6] = 120; stats[0][7] = 120;
                        stats[1][5] = 50;  stats[1][6] = 15;  stats[1][7] = 15;
                        difficultyMultiplier = 512; buildInterval = 300; attackThreshold = 50; spawnInterval = 20; specialTick = 0; specialInterval = 300; defendRange = 49; incomeInterval = Integer.MAX_VALUE; break;
                    case 1:
                        stats[0][5] = 230; stats[0][6] = 120; stats[0][7] = 120;
                        stats[1][5] = 50;  stats[1][6] = 50;  stats[1][7] = 50;
                        difficultyMultiplier = 768; buildInterval = 200; attackThreshold = 60; spawnInterval = 20; specialTick = 0; specialInterval = 250; defendRange = 36; incomeInterval = 2500; break;
                    case 2:
                        stats[0][5] = 200; stats[0][6] = 100; stats[0][7] = 100;
                        stats[1][5] = 35;  stats[1][6] = 35;  stats[1][7] = 35;
                        buildInterval = 150; attackThreshold = 100; spawnInterval = 1; defendRange = 25; specialTick = 0; specialInterval = 200; incomeInterval = 1000; difficultyMultiplier = 2048; break;
                }
                break;
            case 16: cutsceneMode = false; enemyNation = 4; playerNation = 0; aiEnabled = false; levelId = 21; mapResource = 20; scriptTextTable = 15; break;
            case 32: {
                aiEnabled = false; int nationPair = playerNation * 7 + enemyNation; mapResource = 22 + nationPair; scriptTextTable = 42 + nationPair; levelId = 71 + nationPair; break;
            }
        }
        if (aiEnabled) {
            buildOrderPos = 0;
            findNextBuild();
        }
        levelData = ResourceLoader.loadResource(levelId, false);
        if (levelId == 120) {
            scriptTextTable = (playerNation << 3) + 42;
            levelData[5] = enemyNation;
        }
        if (levelData[0] > 0) levelData[0] = (byte) -levelData[0];
        if (stageIndex < levelData.length && levelData[stageIndex] < 0) levelData[stageIndex] = (byte) -levelData[stageIndex];
        return true;
    }

    private void showMap() {
        requestScene(6);
    }

    private void resetObjects() {
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < stats[i][2]; j++) {
                int k = j << 3, unitType = unitData[i][k + 3] & 0xFF;
                sprites[i][j] = new AnimatedSprite(ResourceLoader.dataNames[unitType + 10], unitType + 62, i);
                unitData[i][k + 0] = unitData[i][k + 0]; unitData[i][k + 1] = unitData[i][k + 0]; unitData[i][k + 2] = unitData[i][k + 0]; unitData[i][k + 3] = (short) unitType;
                unitData[i][k + 4] = 255; unitData[i][k + 6] = 0; unitData[i][k + 7] = 0;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < stats[i][4]; j++) {
                int k = i << 2; buildingData[i][k + 1] &= ~0xFFFFFF; buildingData[i][k + 2] = 255; buildingData[i][k + 3] &= ~0xFFFF00;
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < stats[i][48]; j++) {
                int k = i << 2;
                towerData[i][k + 1] = 1000;
                towerData[i][k + 3] = 0;
            }
        }
    }

    private boolean startLevel(int step) {
        clipLeft = 0; clipTop = 0; clipRight = screenWidth; clipBottom = screenHeight; needsBackdrop = true; exitRequested = false; buildRate = 8;
        if (step == 0) {
            // release the level's resources
            eventCount = 0; eventLog = null; eventLog = new int[48];
            for (int i = 0; i < images.length; i++) images[i] = null;
            for (int i = 0; i < 2; i++) for (int j = 0; j < stats[i][2]; j++) sprites[i][j] = null;
            selectedKind = 0; selectedType = -1; selectedOffset = 0; selectedSide = 0; selectMode = 0; cachedWoodTile = -1; cachedFoodTile = -1; cachedOreTile = -1; buildTick = 0; spawnTick = 0;
            for (int i = 0; i < 4; i++) counters[i] = 0; levelData = null; directionTable = null; unlockFlags = null; return false;
        }
        prices = ResourceLoader.loadResource(8, false);
        directionTable = ResourceLoader.loadResource(6, false);
        unlockFlags = ResourceLoader.loadResource(9, false);
        for (int i = 0; i < 4096; i++) tileFlags[i] = -32768;
        for (int j = 0; j < 2; j++) {
            byte[] playerParameters = ResourceLoader.loadResource(7, false);
            for (int i = 0; i < 94; i++) stats[j][i] = playerParameters[i];
            stats[j][56] <<= 8; stats[j][54] = 16777215; stats[j][12] = 16;
        }
        attackThreshold = 0; incomeTick = 0; spawnTick = 0; aiOrder = 0; difficultyMultiplier = 256; playerSkillActive = false; enemySkillActive = false;
        int levelId = 0; mapResource = 0;
        if (storyMode) {
            needsBackdrop = false; rightKeyShown = false; leftKeyShown = false; enemyNation = 4; playerNation = 0; mapResource = 121; levelData = ResourceLoader.loadResource(122, false);
            return true;
        }
        ringShown = false;
        switch (gameMode) {
            case 0:
                randomBases = true; aiEnabled = true; levelId = 120;
                switch (aiLevel) {
                    case 0:
                        stats[0][5] = 230; stats[0][6] = 120; stats[0][7] = 120;
                        stats[1][5] = 50;  stats[1][6] = 15;  stats[1][7] = 15;
                        difficultyMultiplier = 512; buildInterval = 300; attackThreshold = 50; spawnInterval = 20; specialTick = 0; specialInterval = 300; defendRange = 49; incomeInterval = Integer.MAX_VALUE; break;
                    case 1:
                        stats[0][5] = 230; stats[0][6] = 120; stats[0][7] = 120;
                        stats[1][5] = 50;  stats[1][6] = 50;  stats[1][7] = 50;
                        difficultyMultiplier = 768; buildInterval = 200; attackThreshold = 60; spawnInterval = 20; specialTick = 0; specialInterval = 250; defendRange = 36; incomeInterval = 2500; break;
                    case 2:
                        stats[0][5] = 200; stats[0][6] = 100; stats[0][7] = 100;
                        stats[1][5] = 35;  stats[1][6] = 35;  stats[1][7] = 35;
                        buildInterval = 150; attackThreshold = 100; spawnInterval = 1; defendRange = 25; specialTick = 0; specialInterval = 200; incomeInterval = 1000; difficultyMultiplier = 2048; break;
                }
                break;
            case 16:
                cutsceneMode = false; enemyNation = 4; playerNation = 0; aiEnabled = false; levelId = 21; mapResource = 20; scriptTextTable = 15; break;
            case 32: {
                aiEnabled = false; int nationPair = playerNation * 7 + enemyNation; mapResource = 22 + nationPair; scriptTextTable = 42 + nationPair; levelId = 71 + nationPair; break;
            }
        }
        if (aiEnabled) {
            buildOrderPos = 0;
            findNextBuild();
        }
        levelData = ResourceLoader.loadResource(levelId, false);
        stageIndex = 0;
        if (levelId == 120) {
            scriptTextTable = (playerNation << 3) + 42;
            levelData[5] = enemyNation;
        }
        return true;
    }

    private boolean loadNationText() {
        mode = 33 + enemyNation; textLines = new String[160];
        int i = 0; do { textLines[i] = TextTable.lookup(mode, i); } while (textLines[i++] != null);
        frameCounter = 42; return true;
    }

    private boolean loadLabels() {
        menuSelection = 0;
        savedGamesTitle   = TextTable.lookup(16, 1);
        loadLabel = TextTable.lookup(16, 2);
        deleteLabel = TextTable.lookup(16, 3);
        return true;
    }

    private void loadStory() {
        fadeStep = 0; storyMode = true; frame = 0; lineCount = 0; resetTextLayout(textLines); textLines = new String[160];
        int i = 0; do {
            textLines[i] = TextTable.lookup(91 + animFrame, i); lineCount++;
        } while (textLines[i++] != null);
    }

    private void drawPanel(Graphics g, int sx, int sy, int width, int height, int fillColor, int fillStyle) {
        g.setClip(sx, sy, width, height);
        if (fillStyle == 0) { g.setColor(fillColor); g.fillRect(sx, sy, width, height); }
        else {
            drawTiles(g, sx, sy, width, height, 12);
        }
        if (currentScene != 1) drawImageAt(g, sx + (width >> 1) - 69, sy + (height >> 1) - 42, 25, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        drawFrame(g, sx, sy, width, height);
    }


    private void drawMinimapCell(Graphics g, int col, int row) {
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
     * Paints the whole minimap the first time; afterwards only repaints
     * the cells of each side's units and the current cell of its buildings.
     */
    private void renderMinimap() {
        if (this.renderedSteps < this.gridHeight) {
            int col = 0;
            while (col < this.gridHeight) {
                for (int row = 0; row < this.gridHeight; ++row) {
                    this.drawMinimapCell(this.backGraphics, col, row);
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
                int fromCol = this.unitData[side][offset + 0] >> 8 & 255;
                int fromRow = this.unitData[side][offset + 0] & 255;
                int toCol = this.unitData[side][offset + 1] >> 8 & 255;
                int toRow = this.unitData[side][offset + 1] & 255;
                int moveFlags = this.unitData[side][offset + 6] & 240;
                if (fromCol != toCol || fromRow != toRow || moveFlags == 0) {
                    this.drawMinimapCell(this.backGraphics, fromCol, fromRow);
                    this.drawMinimapCell(this.backGraphics, toCol, toRow);
                }
                offset += 8;
            }
            int buildingCount;
            if ((buildingCount = this.stats[side][4]) > 0) {
                int index = this.frame % buildingCount << 2;
                int col = this.buildingData[side][index + 0] >> 8 & 255;
                int row = this.buildingData[side][index + 0] & 255;
                this.drawMinimapCell(this.backGraphics, col, row);
            }
        }
    }

    private void drawImageSlice(Graphics graphics, int x, int y, int imageId, int sourceX, int sourceY, int width, int height, int flip, int palette) {
        int anchorIndex = imageId << 1;
        if (imageId != 146) {
            x -= this.imageOffsets[anchorIndex++];
            y -= this.imageOffsets[anchorIndex];
        }

        Image image;
        if ((image = loadImage(imageId, palette)) != null) {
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

    private void drawImageAt(Graphics graphics, int x, int y, int imageId, int palette) {
        if (palette == 3) {
            return;
        }
        int index = imageId << 1;
        int drawX = x - this.imageOffsets[index++];
        int drawY = y - this.imageOffsets[index];
        Image image;
        if ((image = loadImage(imageId, palette)) != null) {
            if (imageId == 103 || imageId == 105 || imageId == 106 || imageId == 107) {
                if (this.fadeStep < this.fadeSteps) {
                    image = PngRecolor.applyAlpha(image, this.fadeStep++);
                }
                graphics.drawImage(image, drawX, drawY, 0);
                return;
            }
            graphics.drawImage(image, drawX, drawY, 0);
        }
    }

    private void drawSelector(Graphics graphics, int cursorColor) {
        int blinkFrame = this.frame & 2;
        switch (cursorColor) {
            case 255:
                this.drawImageSlice(graphics, this.cursorScreenX, this.cursorScreenY, 102, 17 * blinkFrame, 34, 17, 17, 0, 0);
                break;
            case 65280:
                this.drawImageSlice(graphics, this.cursorScreenX, this.cursorScreenY, 102, 17 * blinkFrame, 17, 17, 17, 0, 0);
                break;
            default:
                this.drawImageSlice(graphics, this.cursorScreenX, this.cursorScreenY, 102, 17 * blinkFrame, 0, 17, 17, 0, 0);
                break;
        }
        if (this.cursorTile >= 0 && this.cursorTile <= 4095 && (this.tileFlags[this.cursorTile] & 0x8300) == 768) {
            graphics.setColor(16777215);
            switch (this.tileFlags[this.cursorTile] & 3) {
                case 1:
                    graphics.drawString("G\u00f4\u0303", this.cursorScreenX, this.cursorScreenY - (this.lineHeight << 1), 0);
                    break;
                case 2:
                    graphics.drawString("L\u01b0\u01a1ng th\u01b0\u0323c", this.cursorScreenX, this.cursorScreenY - (this.lineHeight << 1), 0);
                    break;
                case 3:
                    graphics.drawString("qu\u1eb7ng", this.cursorScreenX, this.cursorScreenY - (this.lineHeight << 1), 0);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawBrackets(Graphics g, int color, int centerX, int centerY) {
        g.setColor(color);
        int offset = this.frame & 2; //Animation oscillation
        int w = (this.tileWidth >> 1) + offset;
        int h = (this.tileHeight >> 2) + offset;
        int x1 = centerX - w;
        int y1 = centerY - h;
        int x2 = centerX + w;
        int y2 = centerY + h;
        int arm = this.tileWidth / 3;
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
        int cx = this.cursorScreenX;
        int cy = this.cursorScreenY;

        for (int ring = 0; ring < 2; ++ring) {
            int leftX = cx - size;
            int leftY = cy;
            int topX = cx;
            int topY = cy - (size >> 1);
            int rightX = cx + size;
            int rightY = cy;
            int bottomPointX = cx;
            int bottomPointY = cy + (size >> 1);
            g.setColor(color);
            g.drawLine(leftX, leftY, topX, topY);
            g.drawLine(topX, topY, rightX, rightY);
            g.drawLine(rightX, rightY, bottomPointX, bottomPointY);
            g.drawLine(bottomPointX, bottomPointY, leftX, leftY);
            size = size + 31 >> 1;
        }
        this.highlightWidth = this.highlightWidth + 32 >> 1;
        --this.pulseTicks;
    }

    private void drawUnit(Graphics g, int x, int y, int tile) {
        short tileFlag = this.tileFlags[tile];
        int base = (tileFlag & 255) << 3;
        int side = (tileFlag & 3072) >>> 10 & 1;
        int unitType = this.unitData[side][base + 3] & 255;
        int animState = 0;
        int flip = 0;
        int action = this.unitData[side][base + 7] & 15;
        int shotStep = this.unitData[side][base + 7] >> 8 & 255;
        if (side != 0 && (tileFlag & 16384) != 0 && action != 2) {
            return;
        }
        int stepsLeft = 0;
        int pose = 0;
        switch (action) {
            case 0:
            case 1:
                stepsLeft = this.unitData[side][base + 6] >> 8 & 255;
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

        short unitStatus = this.unitData[side][base + 4];
        int health = unitStatus & 255;
        if (this.sprites[side][base >> 3].hidden) {
            if (this.sprites[side][base >> 3].hasState(6) || this.sprites[side][base >> 3].hasState(7)) {
                removeUnit(side, base >> 3);
                return;
            }
            pose = 6;
        }

        int directionIndex = ((this.unitData[side][base + 6] & 255) << 1) + 80;
        if (stepsLeft != 0) {
            animState = this.frame & 1;
        }
        if ((unitStatus & 16384) != 0) {
            flip = 1;
        }
        if ((unitStatus & 8192) != 0) {
            animState += 2;
        }
        if ((unitStatus & 4096) != 0) {
            this.unitData[side][base + 4] &= 61439;
        }
        int offsetX = stepsLeft * this.directionTable[directionIndex++];
        int offsetY = stepsLeft * this.directionTable[directionIndex];

        switch (pose) {
            case 0:
                if ((this.unitData[side][base + 6] & 3840) == 0 && (this.unitData[side][base + 2] & 65535) == (this.unitData[side][base] & 65535)) {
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
                && MathUtil.abs((this.unitData[side][base + 5] >> 8 & 255) + ((this.unitData[side][base + 5] & 255) << 6) - tile) == 63) {
            if (flip == 0) {
                drawX -= 37 - this.anchors[unitType << 1];
            } else {
                drawX += 37 - this.anchors[unitType << 1];
            }
        }

        int anchorIndex = (unitType & 255) + 62 << 1;
        byte anchorX = this.imageOffsets[anchorIndex];
        byte anchorY = this.imageOffsets[anchorIndex + 1];
        this.sprites[side][base >> 3].draw(g, animState, drawX + anchorX, drawY + anchorY, 0, 0, flip);
        this.sprites[side][base >> 3].setState(animState);

        if (pose == 3) {
            int targetCol = this.unitData[side][base + 5] >>> 8;
            int targetRow = this.unitData[side][base + 5] & 255;
            int deltaCol = targetCol - (this.unitData[side][base + 0] >>> 8);
            int deltaRow = targetRow - (this.unitData[side][base + 0] & 255);
            int lineX = (deltaCol - deltaRow) * 26;
            int lineY = (deltaCol + deltaRow) * 12;
            if ((unitType & 255) == 4) {
                drawProjectile(g, x, y - 4, x + lineX, y + lineY, shotStep, 0);
            } else {
                drawProjectile(g, x, y - 4, x + lineX, y + lineY, shotStep, 3);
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

        short currentStatus = this.unitData[side][base + 4];
        if ((currentStatus & 2048) != 0) {
            applyDemolishTick(side, base, tileFlag);
        }

        if (health < 255 || (currentStatus & 32768) != 0) {
            drawHealthBar(g, labelX - 9, labelY, 18, 4, (health >> 4) + 1, currentStatus);
        }

        if (!this.cutsceneMode && this.cursorTile == tile) {
            String name = TextTable.lookup(11, unitType & 255);
            g.setColor(16777215);
            if (health >= 255 && (currentStatus & 32768) == 0) {
                g.drawString(name, labelX - (measureText(name) >> 1), labelY - this.lineHeight, 0);
            } else {
                g.drawString(name, labelX + 10, labelY - this.lineHeight, 0);
            }
        }

        if ((this.playerSkillActive || this.enemySkillActive) && side == this.skillSide) {
            drawCommandHint(g, side, drawX, drawY + 10, unitType);
        }
    }

    private void drawBuilding(Graphics graphics, int x, int y, int tile) {
        short tileFlag = tileFlags[tile];
        if ((tileFlag & 2048) == 0) {
            int base = (tileFlag & 255) << 2;
            int ownerSide = (tileFlag & 3072) >> 10 & 1;
            int stateWord = buildingData[ownerSide][base + 2];
            int kindWord = buildingData[ownerSide][base + 3];
            int imageId = getBuildingImage(ownerSide, kindWord & 255);
            if ((stateWord & 1073741824) != 0) {
                imageId = 72;
                if ((stateWord & 65535) >= 255) {
                    buildingData[ownerSide][base + 2] = 255;
                } else {
                    buildingData[ownerSide][base + 2] = stateWord & -256 | stateWord & 65535;
                }
            }

            if ((stateWord & 268435456) != 0) {
                buildingData[ownerSide][base + 2] &= -268435457;
            }

            if ((stateWord & 134217728) != 0) {
                applyDemolishTick(ownerSide, base, tileFlag);
            }

            if ((kindWord & -4096) != 0 && imageId != 72) {
                int towerSlot = kindWord >>> 24;
                int targetCol = towerData[ownerSide][towerSlot + 2] >> 8 & 255;
                int targetRow = towerData[ownerSide][towerSlot + 2] & 255;
                int deltaCol = targetCol - (buildingData[ownerSide][base + 0] >> 8 & 255);
                int deltaRow = targetRow - (buildingData[ownerSide][base + 0] & 255);
                int lineX = (deltaCol - deltaRow) * 26;
                int lineY = (deltaCol + deltaRow) * 12;
                int lineStyle = stats[ownerSide][47];
                // draw whichever of building and line lies behind first
                if (lineY >= -10) {
                    drawImageAt(graphics, x, y, imageId, ownerSide);
                    drawProjectile(graphics, x, y - 32, x + lineX, y + lineY, towerData[ownerSide][towerSlot + 3], lineStyle);
                } else {
                    drawProjectile(graphics, x, y - 32, x + lineX, y + lineY, towerData[ownerSide][towerSlot + 3], lineStyle);
                    drawImageAt(graphics, x, y, imageId, ownerSide);
                }
            } else {
                drawImageAt(graphics, x, y, imageId, ownerSide);
                drawBuildingFlags(graphics, x, y, imageId, ownerSide, kindWord & 255);
            }

            if ((stateWord & -65536) != 0) {
                drawBuildingBar(graphics, x, y, imageId, stateWord, 34, 4);
            }

            if ((stateWord & 1073741824) == 0 && (stateWord & 134217728) == 0 && (stateWord & 255) < 125) {
                drawFire(graphics, x, y);
            }

            int kind = kindWord & 255;
            int textColor = 16777215;
            if (ownerSide == 0 && (stateWord & 536870912) == 0 && hasUpgradeReady(kind) && frame % 4 == 0) {
                textColor = 65280;
            }

            if (textColor == 65280 || MathUtil.squaredDistance(tile >> 6 & 63, tile & 63, cursorTile >> 6 & 63, cursorTile & 63) <= 2) {
                graphics.setColor(textColor);
                graphics.setFont(font);
                if (kind == 13) {
                    kind = 16;
                } else if (kind == 12) {
                    kind += unlockFlags[41] + unlockFlags[42] + unlockFlags[43];
                }

                String label = TextTable.lookup(6, kind);
                if (kind == 9 && ownerSide == 0) {
                    label = (new StringBuffer(String.valueOf(TextTable.lookup(33 + playerNation, 0)))).append(label).toString();
                } else if (kind == 9 && ownerSide == 1) {
                    label = (new StringBuffer(String.valueOf(TextTable.lookup(33 + enemyNation, 0)))).append(label).toString();
                }

                if ((stateWord & -65536) != 0 && !cutsceneMode) {
                    graphics.drawString(label, x + 20, y - imageOffsets[(imageId << 1) + 1] - lineHeight, 0);
                    return;
                }

                if (!cutsceneMode) {
                    graphics.drawString(label, x, y - imageOffsets[(imageId << 1) + 1] - lineHeight, 0);
                }
            }
        }
    }

    private int getBuildingImage(int side, int kind) {
        int level = this.stats[side][0];
        int imageId;
        if (kind == 12) {
            int unlocked = this.unlockFlags[41] + this.unlockFlags[42] + this.unlockFlags[43];
            imageId = this.buildingImages[(kind << 2) + unlocked] + 73;
        } else {
            imageId = this.buildingImages[(kind << 2) + level] + 73;
        }
        return imageId;
    }

    private void drawFire(Graphics g, int x, int y) {
        ensureFireSprite(0);
        this.fireSprites[0].draw(g, 0, x + 0, y + 5, 0, 0, 0);
        this.fireSprites[0].setState(0);
    }

    private void ensureFireSprite(int index) {
        if (this.fireSprites[index] == null) {
            this.fireSprites[index] = new AnimatedSprite(ResourceLoader.dataNames[22 + index * 8], 150 + index, 0);
        }
    }

    private void drawBuildingFlags(Graphics graphics, int targetX, int targetY, int imageId, int side, int kind) {
        if (imageId != 72) {
            byte flagCount = 0;
            byte positionOffset = 0;
            int index = 0;

            // entries of three bytes: image id, count, offset of the position pairs
            while (flagPositions[index] != -1) {
                if (imageId == flagPositions[index]) {
                    flagCount = flagPositions[index + 1];
                    positionOffset = flagPositions[index + 2];
                    break;
                }

                index += 3;
            }

            if (positionOffset >= flagPositions.length) {
                System.out.println("the array is out of lenght(+3140) from drawHouseAction Method");
            } else {
                for (int i = 0; i < flagCount; ++i) {
                    byte x = flagPositions[positionOffset + (i << 1)];
                    byte y = flagPositions[positionOffset + (i << 1) + 1];
                    switch (kind) {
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

    // Tells whether the given building kind still has an upgrade that the current rank allows
    private boolean hasUpgradeReady(int kind)
    {
        int rank = stats[0][0];
        boolean result = false;
        switch(kind)
        {
        case 0:
            if(unlockFlags[24] == 0 && rank >= 1)
            {
                result = true;
                break;
            }
            if(unlockFlags[25] == 0 && rank >= 2)
                result = true;
            break;

        case 1:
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

        case 4:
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

        case 5:
            if(unlockFlags[34] == 0)
                result = true;
            break;

        case 6:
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

        case 9:
            if(rank == 0)
            {
                if(countBuildings(0, 13, true) >= 1 && countBuildings(0, 10, true) >= 1 && stats[0][2] >= 10)
                    return true;
                break;
            }
            if(rank == 1)
            {
                if(unlockFlags[34] != 0 && unlockFlags[36] != 0 && stats[0][2] >= 20)
                    return true;
                break;
            }
            if(rank == 2 && unlockFlags[33] != 0 && stats[0][2] >= 30)
                return true;
            break;

        case 12:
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

        case 13:
            if(stats[0][92] == 0)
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

    private void drawHealthBar(Graphics g, int x, int y, int w, int h, int split, int status)
    {
        int frameColor = 0xffffff;
        int fillColor;
        if((status & 0x8000) != 0)
        {
            g.setColor(0);
            g.fillRect(x, y, w, h);
            if(selectedOffset == -1)
                frameColor = 0;
            g.setColor(frameColor);
            g.fillRect(x - 1, y - 1, w, h);
            if(selectedType == -1)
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

    private void drawBuildingBar(Graphics g, int x, int y, int imageId, int stateWord, int w, int h)
    {
        int top = y - imageOffsets[(imageId << 1) + 1];
        x -= 16;
        top -= 5;
        g.setColor(0, 0, 0);
        g.fillRect(x, top, w, h);
        g.setColor(220, 220, 220);
        g.fillRect(x - 1, top - 1, w, h);
        int amount;
        if((stateWord & 0xff0000) == 0)
        {
            amount = (stateWord & 0xff) + 1;
            g.setColor(0, 255, 0);
        } else
        {
            amount = ((stateWord & 0xff00) >> 8) + 1;
            if((stateWord & 0x20000000) == 0)
            {
                String s = String.valueOf(stateWord >> 16 & 0xff);
                g.drawString(s, x - measureText(s) - 4, top - (lineHeight >> 1), Graphics.TOP | Graphics.LEFT);
                g.setColor(0, 0, 255);
            } else
            {
                g.setColor(255, 0, 255);
            }
        }
        int filled = amount >> 3;
        g.fillRect(x, top, filled, h - 2);
        if((stateWord & 0xff0000) == 0)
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
        int headY = ((dy * progress - (PngRecolor.cosine((progress << 6) + 64) >> 4)) >> 8) + fromY;
        if(--progress < 0)
            progress = 0;
        int tailX = ((dx * progress) >> 8) + fromX;
        int tailY = ((dy * progress - (PngRecolor.cosine((progress << 6) + 64) >> 4)) >> 8) + fromY;
        if(headX == tailX && headY == tailY)
            return;
        int color = 0;
        switch(type)
        {
        case 0:
            color = 0xffffff;
            break;

        case 1:
            color = 0xc0c0c0;
            break;

        case 2:
            color = 0xffff00;
            break;

        case 3:
            color = 0xff3f1f;
            break;

        default:
            break;
        }
        graphics.setColor(color);
        switch(type)
        {
        case 0:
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

    private void returnToMap()
    {
        clipTop = 0;
        nextScene = 6;
    }

    private void drawTiles(Graphics g, int x, int y, int w, int h, int imageId)
    {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setClip(x, y, w, h);
        int columns = w / 40 + 1;
        int rows = h / 40 + 1;
        for(int i = 0; i < columns; i++)
        {
            for(int j = 0; j < rows; j++)
                drawImageSlice(g, x + i * 40, y + j * 40, imageId, 0, 0, 0x28, 0x28, 0, 0);

        }

        g.setClip(cx, cy, cw, ch);
    }

    private void drawCardIcons(Graphics graphics)
    {
        if(cutsceneMode)
            return;
        drawImageAt(graphics, 30, 0, 0xa9, 0);
        drawImageSlice(graphics, 0, 0, 16, 209, 0, 15, 31, 0, playerNation + 2);
        drawImageSlice(graphics, 15, 0, 16, 209, 0, 15, 31, 1, playerNation + 2);
        drawImageSlice(graphics, 4, 4, 23, 22 * playerNation, 0, 22, 22, 0, 0);
        int rightEdge = screenWidth;
        drawImageSlice(graphics, rightEdge - 30, 0, 16, 209, 0, 15, 31, 0, enemyNation + 2);
        drawImageSlice(graphics, rightEdge - 15, 0, 16, 209, 0, 15, 31, 1, enemyNation + 2);
        drawImageSlice(graphics, rightEdge - 26, 4, 23, 22 * enemyNation, 0, 22, 22, 1, 0);
    }

    private void drawStatsPanel(Graphics graphics)
    {
        if(cutsceneMode)
        {
            return;
        } else
        {
            drawTiles(graphics, 0, 30, 98, 61, 18);
            int gaugeMax;
            if(stats[0][5] <= 300 && stats[0][6] <= 300 && stats[0][7] <= 300)
            {
                gaugeMax = 300;
            } else
            if(stats[0][5] <= 500 && stats[0][6] <= 500 && stats[0][7] <= 500)
            {
                gaugeMax = 500;
            } else
            {
                gaugeMax = 999;
            }
            if(stats[0][6] >= 999)
            {
                stats[0][6] = 999;
            }
            int foodFill = (stats[0][6] * 38) / gaugeMax;
            drawImageSlice(graphics, 2, 32, 13, 81, 41, 13, 15, 0, 0);
            if(foodFill >= 38)
            {
                foodFill = 38;
            }
            drawGauge(graphics, 19, 40, 40, 4, 65280, foodFill);
            drawNumber(graphics, stats[0][6], 61, 39, 3);
            drawImageSlice(graphics, 76, 39, 13, 70, 45, 4, 8, 0, 0);
            drawNumber(graphics, gaugeMax, 80, 39, 3);
            if(stats[0][5] >= 999)
            {
                stats[0][5] = 999;
            }
            int woodFill = (stats[0][5] * 38) / gaugeMax;
            drawImageSlice(graphics, 2, 48, 13, 29, 28, 13, 14, 0, 0);
            if(woodFill >= 38)
            {
                woodFill = 38;
            }
            drawGauge(graphics, 19, 55, 40, 4, 65280, woodFill);
            drawNumber(graphics, stats[0][5], 61, 54, 3);
            drawImageSlice(graphics, 76, 53, 13, 70, 45, 4, 8, 0, 0);
            drawNumber(graphics, gaugeMax, 80, 54, 3);
            if(stats[0][7] >= 999)
            {
                stats[0][7] = 999;
            }
            int oreFill = (stats[0][7] * 38) / gaugeMax;
            drawImageSlice(graphics, 0, 63, 13, 43, 30, 16, 10, 0, 0);
            if(oreFill >= 38)
            {
                oreFill = 38;
            }
            drawGauge(graphics, 19, 67, 40, 4, 65280, oreFill);
            drawNumber(graphics, stats[0][7], 61, 66, 3);
            drawImageSlice(graphics, 76, 66, 13, 70, 45, 4, 8, 0, 0);
            drawNumber(graphics, gaugeMax, 80, 66, 3);
            if(stats[0][3] == 0)
            {
                stats[0][3] = 14;
            } else
            if(stats[0][3] != 0 && stats[0][2] > stats[0][3])
            {
                stats[0][3] = stats[0][2];
            }
            int populationFill = (stats[0][2] * 38) / stats[0][3];
            drawImageSlice(graphics, 4, 74, 13, 60, 27, 8, 15, 0, 0);
            if(populationFill >= 38)
            {
                populationFill = 38;
            }
            drawGauge(graphics, 19, 81, 40, 4, 65280, populationFill);
            drawNumber(graphics, stats[0][2], 61, 80, 2);
            drawImageSlice(graphics, 72, 80, 13, 70, 45, 4, 8, 0, 0);
            drawNumber(graphics, stats[0][3], 76, 80, 2);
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
        for(int i = 0; i < digits - 1; i++)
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
            drawImageSlice(graphics, x, y, 13, digit * 4 + 29, 46, 4, 6, 0, 0);
            x += 5;
            value -= digit * divisor;
            divisor /= 10;
        }

    }

    private void drawActionMenu(Graphics graphics)
    {
        if(itemTotal == 0)
        {
            requestScene(6);
            return;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int panelHeight = 0;
        if(actionMode != 0 && actionMode != 1 && actionMode != 3)
        {
            if(actionMode == 2 || actionMode == 4)
                panelHeight = 150;
        } else
        {
            panelHeight = (itemTotal / 3 + 1) * 30 + 130;
        }
        if(actionPending)
        {
            drawBackground(graphics);
            int panelY = (clipBottom - clipTop) - panelHeight >> 1;
            int panelX;
            if(frame < 5)
            {
                panelX = screenWidth - 151 + (151 - frame * 20);
                command = -1;
            } else
            {
                panelX = screenWidth - 151;
            }
            if(panelY < clipTop)
                panelY = clipTop;
            drawPanel(graphics, panelX, panelY, 151, panelHeight, 0, 1);
            if(confirmPending && !autoAdvance)
            {
                handleItemGridInput();
                heldCommand = -1;
                command = -1;
                drawItemSlots(graphics, panelX, panelY, 151, panelHeight, 34, 30, itemTotal, 0);
            } else
            if(autoAdvance)
            {
                boolean affordable = handleConfirmInput();
                heldCommand = -1;
                command = -1;
                int locked;
                if(affordable)
                {
                    locked = 0;
                } else
                {
                    locked = 4;
                    if(menuCursor == 0)
                        menuCursor = 1;
                }
                updateSelection();
                drawItemSlots(graphics, panelX, panelY, 151, panelHeight - 10, 34, 30, 3, locked);
            } else
            {
                boolean affordable = handleConfirmInput();
                heldCommand = -1;
                command = -1;
                int locked;
                if(affordable)
                {
                    locked = 0;
                } else
                {
                    locked = 4;
                    if(menuCursor == 0)
                        menuCursor = 1;
                }
                drawItemSlots(graphics, panelX, panelY, 151, panelHeight, 34, 30, 3, locked);
            }
        }
        if(!actionPending)
        {
            messageTimer = 20;
            message = (new StringBuffer(String.valueOf(textLines[actionTarget << 1]))).append(textLines[(actionTarget << 1) + 1]).toString();
            requestScene(6);
            lastChoice = cursorTile;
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
            int slotX = startX + index % 3 * cellWidth;
            int slotY = startY + index / 3 * cellHeight;
            drawImageSlice(graphics, slotX, slotY, 24, 0, 0, 0x1f, 0x1c, 0, 0);
            if(slot == menuCursor && (frame & 1) == 0)
                drawImageSlice(graphics, slotX, slotY, 24, 31, 0, 0x1f, 0x1c, 0, 0);
            switch(actionMode)
            {
            case 0:
            case 1:
            case 3:
                locked = getLockState(slot);
                if(actionMode == 3)
                {
                    drawImageSlice(graphics, slotX + 6, slotY + 3, menuIconImage, menuItems[slot] * 22, 0, 22, 22, 0, 0);
                    drawImageSlice(graphics, slotX + 11, slotY + 6, menuIconImage, 88 + 12 * playerNation, 0, 12, 16, 0, 0);
                } else
                {
                    drawImageSlice(graphics, slotX + 6, slotY + 3, menuIconImage, menuItems[slot] * 22, 0, 22, 22, 0, 0);
                }
                if(locked != 0)
                    drawImageSlice(graphics, slotX, slotY, 24, 0, 28, 0x1f, 0x1c, 0, 0);
                break;

            case 2:
            case 4:
                if(index == 1)
                {
                    graphics.setColor(109, 17, 7);
                    graphics.fillRect(slotX + 6, slotY + 3, 22, 22);
                    drawImageSlice(graphics, slotX + 11, slotY + 8, 13, 68, 28, 12, 12, 0, 0);
                    break;
                }
                if(index == 2)
                {
                    drawImageSlice(graphics, slotX + 6, slotY + 3, 24, 33, 30, 22, 22, 0, 0);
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
                    drawImageSlice(graphics, startX + 6, startY + 3, menuIconImage, icon * 22, 0, 22, 22, 0, 0);
                    if(locked != 0)
                        drawImageSlice(graphics, startX, startY, 24, 0, 28, 0x1f, 0x1c, 0, 0);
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
        case 0:
        case 1:
        case 3:
            {
                title = textLines[actionTarget << 1];
                currentDesc = textLines[(actionTarget << 1) + 1];
                graphics.setColor(0, 255, 0);
                graphics.drawString(title, textX, textY, 0);
                graphics.setColor(0xff, 0xff, 0);
                int descY = textY + lineHeight + 2;
                int clipWidth = screenWidth - textX - 10;
                int descWidth = measureText(currentDesc);
                graphics.setClip(textX, descY, clipWidth, lineHeight + 5);
                int descX;
                // Long descriptions scroll horizontally through the clip area
                if(descWidth > clipWidth)
                    descX = textX - (marqueeOffset++ << 1) % (clipWidth + descWidth);
                else
                    descX = textX - clipWidth;
                particleStartX = 240;
                graphics.setColor(0xff, 0xff, 0);
                graphics.drawString(currentDesc, descX + clipWidth, descY, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                break;
            }

        case 2:
        case 4:
            {
                int textHeight = height - (cellHeight << 1);
                if(needsLayout)
                {
                    charsPerLine = 18;
                    marqueeOffset = textHeight >> 1;
                    if(actionMode == 4)
                        loadDescription(27);
                    else
                        loadDescription(actionTarget);
                    needsLayout = false;
                }
                if(menuCursor == 0)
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
                if(menuCursor == 1)
                {
                    graphics.setColor(0xff, 0xff, 0);
                    graphics.drawString("Cancel", textX, textY, 0);
                    return;
                }
                if(menuCursor == 2)
                {
                    int rowY;
                    // Text taller than the box scrolls vertically inside a clip
                    if(totalTextHeight > textHeight)
                    {
                        graphics.setClip(textX - 20, textY, width, y + height - textY - 5);
                        rowY = textY + textHeight - (marqueeOffset++ << 1) % (totalTextHeight + textHeight);
                    } else
                    {
                        rowY = textY;
                    }
                    for(int line = 1; line < lineCount; line++)
                    {
                        graphics.setColor(0xff, 0xff, 0);
                        graphics.drawString(textLines[line], textX, rowY, 0);
                        rowY += lineHeight + 2;
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);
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
        case 0:
            {
                int frameIndex = menuItems[menuCursor] << 2;
                drawImageSlice(graphics, centerX - (portraitRects[frameIndex + 2] >> 1), (centerY + 20) - (portraitRects[frameIndex + 3] >> 1), 0x28, portraitRects[frameIndex], portraitRects[frameIndex + 1], portraitRects[frameIndex + 2], portraitRects[frameIndex + 3], 0, 0);
                break;
            }

        case 1:
        case 2:
        case 4:
            {
                if(actionMode == 4 && (tileFlags[cursorTile] & 0x300) == 512)
                {
                    int frameIndex = (unitData[0][((tileFlags[cursorTile] & 0xff) << 3) + 3] & 0xff) << 2;
                    drawImageSlice(graphics, centerX - (portraitRects[frameIndex + 2] >> 1), (centerY + 20) - (portraitRects[frameIndex + 3] >> 1), 0x28, portraitRects[frameIndex], portraitRects[frameIndex + 1], portraitRects[frameIndex + 2], portraitRects[frameIndex + 3], 0, 0);
                    break;
                }
                int kind = menuItems[menuCursor];
                if(actionMode == 2 || actionMode == 4)
                {
                    kind = buildingData[0][((tileFlags[cursorTile] & 0xff) << 2) + 3] & 0xff;
                }
                if((kind & 0xff) == 12)
                {
                    int tier = unlockFlags[41] + unlockFlags[42] + unlockFlags[43];
                    int image = buildingImages[((kind & 0xff) << 2) + tier] + 73;
                    drawImageAt(graphics, centerX, centerY + 27 + lineHeight, image, 0);
                    break;
                }
                int image = buildingImages[((kind & 0xff) << 2) + stats[0][0]] + 73;
                if(kind == 9)
                    image = 57;
                drawImageAt(graphics, centerX, centerY + 32, image, 0);
                break;
            }

        case 3:
            drawImageSlice(graphics, centerX - (portraitRects[38] >> 1), (centerY + 20) - (portraitRects[39] >> 1), 0x28, portraitRects[36], portraitRects[37], portraitRects[38], portraitRects[39], 0, 0);
            break;

        default:
            break;
        }
        drawPrice(graphics, centerX + 45, centerY + 5, menuItems[actionTarget]);
    }


    private void drawPrice(Graphics graphics, int x, int y, int index) {
        int markX = 78;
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
                if (catalogSize == 10) {
                    rowOffset = 0;
                } else {
                    rowOffset = 10;
                    if (index == 13) {
                        rowOffset = 13;
                    }
                }
                markX = 74;
                break;
            default:
                break;
        }
        int priceIndex = (rowOffset + index) * 3;
        int woodCost = this.prices[priceIndex];
        int foodCost = this.prices[priceIndex + 1];
        int oreCost = this.prices[priceIndex + 2];
        if (actionMode == 4) {
            woodCost >>= 1;
            foodCost >>= 1;
            oreCost >>= 1;
        }
        this.drawImageSlice(graphics, x, y, 13, 81, 41, 13, 15, 0, 0);
        this.drawImageSlice(graphics, x + 15, y + 6, 13, markX, 48, 3, 3, 0, 0);
        this.drawNumber(graphics, foodCost, x + 20, y + 4, 2);
        this.drawImageSlice(graphics, x, y + 17, 13, 29, 28, 13, 14, 0, 0);
        this.drawImageSlice(graphics, x + 15, y + 22, 13, markX, 48, 3, 3, 0, 0);
        this.drawNumber(graphics, woodCost, x + 20, y + 20, 2);
        this.drawImageSlice(graphics, x - 2, y + 33, 13, 43, 30, 16, 10, 0, 0);
        this.drawImageSlice(graphics, x + 15, y + 37, 13, markX, 48, 3, 3, 0, 0);
        this.drawNumber(graphics, oreCost, x + 20, y + 35, 2);
    }

    private int getLockState(int index) {
        int result;
        if (this.actionMode == 0) {
            if (this.stats[0][3] > this.stats[0][2] + this.stats[0][49]) {
                if (canAfford(0, this.actionMode, this.menuItems[index])) {
                    result = 0;
                } else {
                    result = 4;
                }
            } else {
                result = 4;
            }
        } else if (canAfford(0, this.actionMode, this.menuItems[index])) {
            result = 0;
        } else {
            result = 4;
        }
        return result;
    }

    private void updateSelection() {
        if (cursorTile == -1) {
            return;
        }
        int flags = this.tileFlags[cursorTile] & 4095;
        int buildingBase = (flags & 255) << 2;
        int unitType = unitData[0][((flags & 255) << 3) + 3] & 255;
        int buildingKind = buildingData[0][buildingBase + 3] & 255;
        switch (flags & 768) {
            case 256:
                this.actionTarget = buildingKind;
                break;
            case 512:
                this.actionTarget = unitType;
                break;
            default:
                break;
        }
    }

    private void drawPreview(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (this.viewReset) {
            drawBackground(graphics);
            this.viewReset = false;
        }
        int centerX = screenWidth >> 1;
        int centerY = screenHeight >> 1;
        Image cached = getCachedImage(38, 240, 130, 0);
        if (cached == null) {
            return;
        }
        renderMinimap();
        drawPanel(graphics, 20, 100, 200, 130, 0, 0);
        int drawX = centerX - viewX - 120;
        int drawY = centerY - viewY;
        graphics.setClip(30, 110, 180, 110);
        ResourceLoader.drawClippedImage(graphics, cached, 1, 1, 240, 130, drawX, drawY, 0);
        drawBrackets(graphics, 16777215, centerX, centerY);
        if (ringShown) {
            drawTargetRing(graphics);
        }
        handleCameraInput();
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
        int doubledX = ringX << 1;
        int doubledY = ringY << 1;
        int screenX = doubledX - doubledY + 120;
        int screenY = (doubledX + doubledY) >> 1;
        screenX += (screenWidth >> 1) - viewX - 120;
        screenY += (screenHeight >> 1) - viewY;
        int radius = 50 - 10 * (frame % 5);
        graphics.setColor(color);
        graphics.drawArc(screenX - (radius >> 1), screenY - (radius >> 1), radius, radius, 0, 360);
    }

    private void drawScrollingScene(Graphics graphics) {
        for (int column = 0; column < screenWidth / 16; ++column) {
            drawImageAt(graphics, column * 16, 0, 146, 0);
        }
        int threshold = screenHeight - 100;
        if (keyStripY <= threshold) {
            if (frame == 23 || frame == 25) {
                if (scrolling) {
                    if (frame == 23) {
                        drawImageAt(graphics, screenWidth - 120, 10, 4, 0);
                    } else if (frame == 25) {
                        drawImageSlice(graphics, 0, -30, 4, 0, 0, 120, 197, 1, 0);
                    }
                }
            }
        }
        if (keyStripY <= threshold) {
            if (frame == 28) {
                if (scrolling) {
                    drawTiledBackground(graphics, 4);
                    return;
                }
            }
        }
        if (frame == 33) {
            scrolling = false;
            introTextFade = 0;
        }
        if (introPage > 2) {
            scrolling = false;
            frame = 61;
            introPage = 2;
        }
        mode = 32;
        buildLines(introPage);
        int textY = screenHeight * 3 / 10;
        if (!scrolling) {
            for (int line = 1; textLines[line] != null; ++line) {
                int lineX = screenWidth - measureText(textLines[line]) >> 1;
                graphics.setColor(blendColor(16777215, 0, introTextFade++, 10));
                graphics.drawString(textLines[line], lineX, textY + lineHeight * line, Graphics.TOP | Graphics.LEFT);
            }
            if (frame == 80) {
                scrolling = true;
                ++introPage;
                frame = 10;
            }
        }
        drawScrollingImage(graphics, 2, backdropX, keyStripY);
        if (keyStripY <= threshold) {
            drawKeyIcon(graphics, 95 + keyStripX, keyStripY + 25, 2);
            drawKeyIcon(graphics, 50 + keyStripX, keyStripY + 28, 0);
            drawKeyIcon(graphics, 73 + keyStripX, keyStripY + 31, 1);
            drawKeyIcon(graphics, 140 + keyStripX, keyStripY + 32, 5);
            drawKeyIcon(graphics, 88 + keyStripX, keyStripY + 34, 0);
            drawKeyIcon(graphics, 55 + keyStripX, keyStripY + 36, 3);
            drawKeyIcon(graphics, 30 + keyStripX, keyStripY + 38, 4);
            drawKeyIcon(graphics, 120 + keyStripX, keyStripY + 38, 3);
        }
        backdropX -= backdropSpeed;
        if (backdropX <= -screenWidth) {
            backdropX = 0;
        }
        if (keyStripY > threshold) {
            keyStripY -= 5;
        }
        if ((frame & this.blinkMask) == 0) {
            ++introTicks;
        }
        if (keyStripX == -1) {
            if (introTicks > 90) {
                graphics.setColor(16777215);
                graphics.drawString("B\u1ea5m ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c", screenWidth - measureText("B\u1ea5m ph\u00edm b\u1ea5t k\u1ef3 \u0111\u1ec3 ti\u1ebfp t\u1ee5c") >> 1, screenHeight - lineHeight, 0);
            }
        }
        if (keyStripX != -1) {
            keyStripX += 3;
        }
        if (keyStripX == 225 || keyStripX == 228) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        if (keyStripX > 240) {
            stopTimer();
            startTimer(1, 80);
            requestScene(4);
            menuPage = 3;
        }
        if (keyStripY <= threshold) {
            if (introTicks > 90) {
                if (command == -1) {
                    return;
                }
                if (keyStripX == -1) {
                    keyStripX = 0;
                }
            }
        }
    }

    private void drawTiledBackground(Graphics graphics, int index) {
        int cols = screenWidth / 40 + 1;
        int rows = screenHeight / 40 + 1;
        int total = cols * rows;
        for (int i = 0; i < total; ++i) {
            this.drawImageSlice(graphics, i % cols * 40, i / cols * 40, 168, index * 40, 0, 40, 40, 0, 0);
        }
    }

    private void drawKeyIcon(Graphics graphics, int x, int y, int phase) {
        int[] slices = new int[]{0, 18, 19, 23, 45, 19, 67, 19, 89, 20, 111, 19};
        int[] offsets = new int[]{16, 2, 19, 2, 17, 2, 17, 3, 17, 2, 18, 2};
        int iconFrame = (phase + this.introTicks) % 6;
        this.drawImageSlice(graphics, x -= offsets[iconFrame << 1], y -= offsets[(iconFrame << 1) + 1], 3, slices[iconFrame << 1], 0, slices[(iconFrame << 1) + 1], 25, 0, 0);
    }

    private static void drawScrollingImage(Graphics graphics, int index, int x, int y) {
        if (images[index] == null) {
            return;
        }
        graphics.drawImage(images[index], x, y, 0);
        graphics.drawImage(images[index], x + screenWidth, y, 0);
    }

    private void drawTitleScreen(Graphics graphics, int index) {
        drawImageAt(graphics, 0, 0, 5, 0);
        int baseX = (screenWidth >> 1) - 89;
        int swing = PngRecolor.sine(this.frameCounter << 8) >> 14;
        this.drawImageSlice(graphics, baseX - 17 - swing, 268, 7, 0, 0, 49, 31, 0, 0);
        this.drawImageSlice(graphics, baseX + 79 + 67 + swing, 268, 7, 0, 0, 49, 31, 1, 0);
        this.drawImageSlice(graphics, screenWidth >> 1, 285, 8, 0, index * 19, 72, 19, 0, 0);
        this.drawSparkles(graphics);
    }

    private void drawSparkles(Graphics graphics) {
        for (int i = 0; i < 10; ++i) {
            this.drawImageAt(graphics, MathUtil.abs(this.random.nextInt()) % screenWidth, MathUtil.abs(this.random.nextInt()) % screenHeight, 186, 0);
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
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, screenWidth, screenHeight);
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
        this.drawImageSlice(graphics, x, y, 11, 0, 0, 24, 16, 0, 0);
        this.drawImageSlice(graphics, x, y + height - 16, 11, 24, 0, 24, 16, 0, 0);
        this.drawImageSlice(graphics, x + width - 24, y, 11, 0, 0, 24, 16, 1, 0);
        this.drawImageSlice(graphics, x + width - 24, y + height - 16, 11, 24, 0, 24, 16, 1, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawEffect(Graphics graphics, int side, int x, int y, int type) {
        switch (this.skillType) {
            case -1: {
                if (frame > 5) {
                    this.playerSkillActive = false;
                }
                return;
            }
        }
        if (frame > 40 && type == 0) {
            int i = 0;
            while (i < 9) {
                stats[0][13 + (i++ + 1)] -= 1;
            }
            this.playerSkillActive = false;
            this.enemySkillActive = false;
            return;
        }
        if (frame > 40 && type == 1) {
            this.playerSkillActive = false;
            this.enemySkillActive = false;
            return;
        }
        if (frame > 40 && type == 2) {
            for (int i = 0; i < this.frameCounters.length; ++i) {
                this.frameCounters[i] = 0;
            }
            this.playerSkillActive = false;
            this.enemySkillActive = false;
            return;
        }
        if (frame > 40 && type == 3) {
            this.particleStartX = 200 + MathUtil.abs(this.random.nextInt() % 50);
            for (int i = 0; i < this.frameCounters.length; ++i) {
                this.frameCounters[i] = 0;
            }
            this.playerSkillActive = false;
            this.enemySkillActive = false;
            return;
        }
        switch (type) {
            case 2: {
                this.drawSpiralParticles(graphics, side, x, y);
                break;
            }
            case 3: {
                this.drawRingParticles(graphics, side, x, y);
                break;
            }
        }
    }

    private void drawSpiralParticles(Graphics graphics, int side, int x, int y) {
        if (frame > 0 && (this.frameCounters[0])++ < 28) {
            this.drawSprite(graphics, side, 2, x, y, 0, 1, this.frameCounters[0] % 14);
        }
        if (frame > 4 && (this.frameCounters[1])++ < 28) {
            this.drawSprite(graphics, side, 2, x + 64, y, 0, 0, this.frameCounters[1] % 14);
        }
        if (frame > 8 && (this.frameCounters[2])++ < 28) {
            this.drawSprite(graphics, side, 2, x + 32, y + 20, 0, 0, this.frameCounters[2] % 14);
        }
        if (frame > 10 && (this.frameCounters[3])++ < 28) {
            this.drawSprite(graphics, side, 2, x, y + 32, 0, 0, this.frameCounters[3] % 14);
        }
        if (frame > 12 && (this.frameCounters[4])++ < 28) {
            this.drawSprite(graphics, side, 2, x - 32, y + 20, 0, 0, this.frameCounters[4] % 14);
        }
        if (frame > 14 && (this.frameCounters[5])++ < 28) {
            this.drawSprite(graphics, side, 2, x - 64, y, 0, 1, this.frameCounters[5] % 14);
        }
        if (frame > 16 && (this.frameCounters[6])++ < 28) {
            this.drawSprite(graphics, side, 2, x - 32, y - 20, 0, 1, this.frameCounters[6] % 14);
        }
        if (frame > 18 && (this.frameCounters[7])++ < 28) {
            this.drawSprite(graphics, side, 2, x, y - 32, 0, 1, this.frameCounters[7] % 14);
        }
        if (frame > 19 && (this.frameCounters[8])++ < 20) {
            this.drawSprite(graphics, side, 2, x + 32, y - 20, 0, 1, this.frameCounters[8] % 14);
        }
    }

    private void drawRingParticles(Graphics graphics, int side, int x, int y) {
        int startX = this.particleStartX;
        int startY = y + x - startX;
        int[][] offsets = new int[][]{{32, -20}, new int[2], {64, 0}, {32, 20}, {0, 32}, {-32, 30}, {-64, 60}, {-32, 0}, {-32, 32}, {-33, -30}, {-64, -32}, {32, 40}, {32, -20}, {0, 40}, new int[2], {0, 30}, {30, 0}, {45, 20}};
        for (int i = 0; i < 18; ++i) {
            if (frame <= i || this.frameCounters[i]++ >= 23) continue;
            this.drawParticle(graphics, side, startX + offsets[i][0], startY + offsets[i][1], x + offsets[i][0], y + offsets[i][1], this.frameCounters[i] % 12);
        }
    }

    // Moves the particle down towards targetY in steps, clamping at the target.
    private void drawParticle(Graphics graphics, int side, int x, int y, int targetX, int targetY, int animTick) {
        int drop;
        int shift = -(drop = (animTick >> 1) % 6 * ((targetY - y) / 3));
        if (y + drop >= targetY) {
            shift = -(drop = targetY - y);
        }
        this.drawSprite(graphics, side, this.skillType, x + shift, y + drop, 0, 1, animTick);
    }

    private void drawCommandHint(Graphics graphics, int side, int x, int y, int unitType) {
        switch (this.skillType) {
            case -1: {
                return;
            }
        }
        if (this.skillType == 0 || this.skillType == 1) {
            this.drawSprite(graphics, side, this.skillType, x, y, 0, 1, this.frame);
        }
        if (unitType == 9) {
            if (this.cutsceneMode) {
                this.drawSlideIcon(graphics, screenWidth - 70, 80, this.skillType);
                return;
            }
            graphics.setColor(16776960);
            if (this.skillSide == 0) {
                graphics.drawString(TextTable.lookup(8, (this.skillType << 1) + playerNation * 8), x - 10, y - 40 - this.lineHeight, 0);
                graphics.setColor(16711680);
                graphics.drawString(TextTable.lookup(8, (this.skillType << 1) + playerNation * 8), x - 9, y - 39 - this.lineHeight, 0);
            } else if (this.skillSide == 1) {
                graphics.drawString(TextTable.lookup(8, (this.skillType << 1) + enemyNation * 8), x - 10, y - 40 - this.lineHeight, 0);
                graphics.setColor(16711680);
                graphics.drawString(TextTable.lookup(8, (this.skillType << 1) + enemyNation * 8), x - 9, y - 39 - this.lineHeight, 0);
            }
        }
    }

    private void drawSlideIcon(Graphics graphics, int x, int y, int actor) {
        int stage = -1;
        int offsetY = 0;
        if (this.frame < 3) {
            stage = 0;
            offsetY = -this.frame;
        } else if (this.frame < 13 && this.frame >= 3) {
            offsetY = this.shakeOffsets[this.frame % 30];
            stage = 1;
        } else if (this.frame < 18 && this.frame >= 13) {
            stage = 2;
        } else if (this.frame < 23 && this.frame >= 18) {
            stage = 3;
            offsetY = this.frame << 1;
        }
        if (stage < 0) {
            return;
        }
        this.drawImageAt(graphics, x, y - offsetY, 170 + stage + actor * 4, 0);
    }

    // Table rows are (actor id, frame count, offset of the frame data); each frame holds six values.
    private void drawSprite(Graphics graphics, int side, int actor, int x, int y, int flip, int shift, int animTick) {
        short frameCount = 0;
        short dataOffset = 0;
        for (int row = 0; this.effectFrames[row] != -1; row += 3) {
            if (actor == this.effectFrames[row]) {
                frameCount = this.effectFrames[row + 1];
                dataOffset = this.effectFrames[row + 2];
                break;
            }
        }
        int pos = dataOffset + (animTick >> shift) % frameCount * 6;
        this.drawImageSlice(graphics, x - this.effectFrames[pos++], y - this.effectFrames[pos++], 30 + side + (actor << 1), this.effectFrames[pos++], this.effectFrames[pos++], this.effectFrames[pos++], this.effectFrames[pos], flip, 0);
    }

    private boolean canAfford(int side, int category, int type) {
        int categoryBase = 0;
        boolean enough = true;
        switch (category) {
            case 0: {
                categoryBase = 0;
                break;
            }
            case 1: {
                categoryBase = 10;
                break;
            }
            case 2: {
                categoryBase = 27;
                break;
            }
            case 3: {
                categoryBase = 54;
                type /= 4;
                break;
            }
        }
        if (category == 1) {
            if (type == 13) {
                type = 16;
            }
        }
        int index = (categoryBase + type) * 3;
        if (stats[side][5] < this.prices[index++]) {
            enough = false;
        }
        if (stats[side][6] < this.prices[index++]) {
            enough = false;
        }
        if (stats[side][7] < this.prices[index]) {
            enough = false;
        }
        return enough;
    }

    private boolean isAvailable(int item) {
        if (!this.actionPending) {
            return true;
        }
        switch (actionMode) {
            case 0: {
                if (this.unlockFlags[item] == 0) {
                    return false;
                }
                if (item == 1) {
                    if (this.countUnits(0, 1) >= 2 || this.countUnits(1, 1) >= 2) {
                        return false;
                    }
                }
                break;
            }
            case 1: {
                if (this.unlockFlags[10 + item] == 0) {
                    return false;
                }
                switch (item) {
                    case 1: {
                        if (this.countBuildings(0, 1, false) < 2) break;
                        return false;
                    }
                    case 11: {
                        if (this.countBuildings(0, 11, false) < 5) break;
                        return false;
                    }
                    case 12: {
                        if (this.countBuildings(0, 12, false) < 5) break;
                        return false;
                    }
                }
                break;
            }
            case 2: {
                if (this.unlockFlags[24 + item] == 0) {
                    return false;
                }
                break;
            }
            case 3: {
                if (this.unlockFlags[44 + item] == 0) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    private void handleItemGridInput() {
        boolean moved = false;
        boolean confirmed = false;
        int newIndex = 1000;
        switch (command) {
            case 2:
            case 12: {
                newIndex = this.menuCursor - 3;
                moved = true;
                break;
            }
            case 4:
            case 14: {
                newIndex = this.menuCursor - 1;
                moved = true;
                break;
            }
            case 6:
            case 16: {
                newIndex = this.menuCursor + 1;
                moved = true;
                break;
            }
            case 8:
            case 18: {
                newIndex = this.menuCursor + 3;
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
                this.requestScene(6);
                this.lastChoice = this.cursorTile;
                return;
            }
        }
        if ((newIndex = newIndex & 0xff) != this.menuCursor) {
            if (newIndex < this.itemTotal) {
                this.menuCursor = newIndex;
            }
        } else {
            confirmed = true;
        }
        if (moved) {
            return;
        }
        if (this.menuCursor != this.actionTarget) {
            this.marqueeOffset = 0;
        }
        this.actionTarget = this.menuCursor;
        if (confirmed) {
            this.applyCommand();
            this.requestScene(8);
            this.lastChoice = this.cursorTile;
        }
    }

    private boolean handleConfirmInput() {
        boolean affordable = true;
        if (!this.autoAdvance) {
            affordable = this.canAfford(0, 2, this.actionTarget);
        }
        switch (command) {
            case 4:
            case 14: {
                if (this.menuCursor <= 0) break;
                --this.menuCursor;
                break;
            }
            case 6:
            case 16: {
                if (this.menuCursor >= 2) break;
                ++this.menuCursor;
                break;
            }
            case 5:
            case 15:
            case 25: {
                if (affordable) {
                    if (this.menuCursor == 0) {
                        this.applyCommand();
                    }
                }
                if (this.autoAdvance) {
                    if (this.menuCursor == 0) {
                        this.applyCommand();
                    }
                }
                this.requestScene(6);
                break;
            }
            case 17: {
                this.menuCursor = 1;
                this.requestScene(6);
            }
        }
        this.heldCommand = -1;
        this.command = -1;
        return affordable;
    }

    private void applyCommand() {
        switch (actionMode) {
            case 0:
                if (stats[0][2] + stats[0][49] < stats[0][3] && canAfford(0, 0, menuItems[menuCursor])) {
                    queueUnit(0, menuItems[menuCursor]);
                    return;
                }
                break;
            case 1:
                {
                    byte type;
                    if ((type = menuItems[menuCursor]) > 13) {
                        type = 13;
                    }
                    if (canAfford(0, 1, menuItems[menuCursor])) {
                        selectMode = 2;
                        buildType = type;
                        return;
                    }
                    break;
                }
            case 2:
                if (canAfford(0, 2, menuItems[menuCursor])) {
                    buildingData[0][upgradeOffset + 2] |= 0x20000000;
                    buildingData[0][upgradeOffset + 2] |= 0x10000;
                    buildingData[0][upgradeOffset + 2] &= ~0xff00;
                    chargeCost(0, 2, menuItems[menuCursor]);
                    return;
                }
                break;
            case 3:
                if (canAfford(0, 3, menuItems[menuCursor])) {
                    selectMode = 3;
                    return;
                }
                break;
            case 4:
                if (catalogSize == 14) {
                    buildingData[0][targetOffset + 2] |= 0x8000000;
                    buildingData[0][targetOffset + 2] &= ~0;
                    return;
                }
                if (catalogSize == 10) {
                    unitData[0][targetOffset + 4] |= 0x800;
                    unitData[0][targetOffset + 4] &= 0xffff;
                }
                break;
            default:
                break;
        }
    }

    // Counts a player's buildings of the given type; buildings are stored four ints apart.
    private int countBuildings(int side, int type, boolean activeOnly) {
        int count = 0;
        int total = stats[side][4];
        int i = 0;
        int offset = 0;
        while (i < total) {
            if ((buildingData[side][offset + 3] & 0xff) == type && (!activeOnly || (buildingData[side][offset + 2] & 0x40000000) == 0)) {
                count++;
            }
            i++;
            offset += 4;
        }
        return count;
    }

    // Counts a player's units of the given type; units are stored eight shorts apart.
    private int countUnits(int side, int type) {
        int count = 0;
        int total = stats[side][2];
        for (int i = 0; i < total; i++) {
            if ((unitData[side][(i << 3) + 3] & 0xff) == type) {
                count++;
            }
        }
        return count;
    }

    private void refundCost(int side, int category, int type) {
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
        stats[side][5] += prices[index++];
        stats[side][6] += prices[index++];
        stats[side][7] += prices[index];
        if (halfRefund) {
            stats[side][5] -= prices[index - 2] >> 1;
            stats[side][6] -= prices[index - 1] >> 1;
            stats[side][7] -= prices[index] >> 1;
            halfRefund = false;
        }
        if (stats[side][5] > 999) {
            stats[side][5] = 999;
        }
        if (stats[side][6] > 999) {
            stats[side][6] = 999;
        }
        if (stats[side][7] > 999) {
            stats[side][7] = 999;
        }
    }

    private void chargeCost(int side, int category, int type) {
        if (gameMode == 16) {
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
        stats[side][5] -= prices[index++];
        stats[side][6] -= prices[index++];
        stats[side][7] -= prices[index];
        if (stats[side][5] < 0) {
            stats[side][5] = 0;
        }
        if (stats[side][6] < 0) {
            stats[side][6] = 0;
        }
        if (stats[side][7] < 0) {
            stats[side][7] = 0;
        }
    }

    private void drawBackground(Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int savedFrame = this.frame;
        this.frame = 0;
        graphics.drawImage(images[41], 0, 0, 0);
        this.frame = savedFrame;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void createBackground() {
        if (images[41] == null) {
            images[41] = Image.createImage(screenWidth, screenHeight - 26);
            Graphics graphics;
            (graphics = images[41].getGraphics()).setFont(font);
            drawMap(graphics);
            drawStatsPanel(graphics);
            drawCardIcons(graphics);
        }
    }

    private void redraw(Graphics graphics) {
        handleMapInput();
        if (heldCommand == 5 || heldCommand == 15 || heldCommand == 25) {
            heldCommand = -1;
        }
        command = -1;
        updateCursorPosition();
        drawMap(graphics);
        drawStatsPanel(graphics);
        drawCardIcons(graphics);
    }

    private void drawMap(Graphics graphics) {
        if (cutsceneMode || debugMode) {
            for (int i = 0; i < 4096; i++) {
                tileFlags[i] &= 0xfff;
            }
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int cursorColor = 12373399;
        if (selectMode == 2) {
            cursorColor = 65280;
        }
        if (selectMode == 3) {
            cursorColor = 255;
        }
        // Isometric projection of the scroll offset into tile and pixel coordinates.
        int isoX = viewX + (viewY << 1);
        int isoY = (viewY << 1) - viewX;
        int fineX = -(isoX & 0x1f) + (isoY & 0x1f);
        int fineY = (isoX & 0x1f) + (isoY & 0x1f) >> 1;
        int rows = this.viewRows;
        int startX = fineX - 32;
        int y = -5 - fineY;
        if ((playerSkillActive || enemySkillActive) && frame >= 0 && frame <= 30) {
            y = shakeOffsets[frame % 30];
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
                    if ((tileFlags[index] & 0xfff) != 768) {
                        switch (tileFlags[index] & 0xf000) {
                            case 0:
                            case 4096:
                            case 16384:
                                drawImageAt(graphics, x, y, 48, 0);
                                if (tileAttrs[index] != 0) {
                                    drawImageAt(graphics, x, y, 108 + tileAttrs[index], 0);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        drawImageAt(graphics, x, y, 44, 0);
                    }
                } else {
                    drawImageAt(graphics, x, y, 44, 0);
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
                    if ((tileFlags[index] & 0x8000) == 0) {
                        switch (tileAttrs[index]) {
                            case 87:
                                drawImageAt(graphics, x, overlayY, 195, 0);
                                break;
                            default:
                                break;
                        }
                    }
                    switch (tileFlags[index] & 0xf000) {
                        case 16384:
                            drawImageAt(graphics, x, overlayY, 49, 0);
                            break;
                        case 32768:
                            drawImageAt(graphics, x, overlayY, 55, 0);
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
        if (!cutsceneMode && cursorTile >= 0 && cursorTile <= 4095) {
            switch (tileFlags[cursorTile] & 0x300) {
                case 512:
                    if ((tileFlags[cursorTile] >> 10 & 1) == 0) {
                        drawImageSlice(graphics, cursorScreenX, cursorScreenY, 26, 0, 0, 33, 17, 0, 0);
                        break;
                    }
                    drawImageSlice(graphics, cursorScreenX, cursorScreenY, 26, 0, 17, 33, 17, 0, 0);
                    break;
                default:
                    break;
            }
        }
        if (pulseTicks > 0) {
            cursorColor = 16711680;
            drawPulse(graphics);
            pulseTicks--;
        }
        if (cursorTile >= 0 && cursorTile <= 4095 && (selectMode != 2 || tileFlags[cursorTile] >= 0) && !cutsceneMode) {
            if ((tileFlags[cursorTile] & 0x900) != 0 && (tileFlags[cursorTile] & 0x300) == 256 && selectMode != 2 && selectMode != 3) {
                drawSelectionOutline(graphics, cursorColor);
            }
            if (selectMode == 2) {
                if ((tileFlags[cursorTile] & 0x300) != 0 && (tileFlags[cursorTile] & 0x300) != 512) {
                    drawImageAt(graphics, cursorScreenX, cursorScreenY, 52, 0);
                } else {
                    drawImageAt(graphics, cursorScreenX, cursorScreenY, 53, 0);
                }
            }
            if (selectMode == 3) {
                if (MathUtil.squaredDistance(cellY, cellX, casterY, casterX) <= 49) {
                    drawImageAt(graphics, cursorScreenX, cursorScreenY, 9, 0);
                } else {
                    drawImageAt(graphics, cursorScreenX, cursorScreenY, 52, 0);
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
                    int kind = (tile = tileFlags[index]) & 0x300;
                    if (tile > 0) {
                        switch (kind) {
                            case 256:
                                drawBuilding(graphics, x, objectY, index);
                                break;
                            case 512:
                                drawUnit(graphics, x, objectY, index);
                                break;
                            case 768:
                                {
                                    switch (tileFlags[index] & 3) {
                                        case 1:
                                            if ((objectTileX + objectTileY & 2) == 0) {
                                                drawImageAt(graphics, x, objectY, 51, 0);
                                                break;
                                            }
                                            drawImageAt(graphics, x, objectY, 45, 0);
                                            break;
                                        case 2:
                                            if ((objectTileX + objectTileY & 5) == 0) {
                                                drawImageAt(graphics, x, objectY, 50, 0);
                                                break;
                                            }
                                            drawImageAt(graphics, x, objectY, 46, 0);
                                            break;
                                        case 3:
                                            drawImageAt(graphics, x, objectY, 47, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                    if ((tileFlags[index] & 0xf000) == 16384) {
                                        drawImageAt(graphics, x, objectY, 49, 0);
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
                                    int unit = kind & 0xff;
                                    if ((unitData[owner][(unit << 3) + 7] & 0xff) == 2) {
                                        revealAround(owner, unit);
                                        drawUnit(graphics, x, objectY, index);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    if (playerSkillActive && objectTileX == skillX && objectTileY == skillY) {
                        drawEffect(graphics, 0, x, objectY, skillType);
                    } else if (enemySkillActive && objectTileX == skillX && objectTileY == skillY) {
                        drawEffect(graphics, 1, x, objectY, skillType);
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
        if (!cutsceneMode) {
            drawSelector(graphics, cursorColor);
        }
        drawWeatherIfActive(graphics);
        if (debugMode && cursorTile >= 0 && cursorTile < 4095) {
            graphics.setColor(16777215);
            graphics.drawString(Integer.toHexString(tileFlags[cursorTile] & 0xffff), 20, 160, 0);
            graphics.drawString(Integer.toHexString(tileAttrs[cursorTile] & 0xffff), 20, 180, 0);
            graphics.drawString(Integer.toHexString(cellY), cursorScreenX + 10 - 32, cursorScreenY + 8 - 16, 0);
            graphics.drawString(Integer.toHexString(cellX), cursorScreenX + 32 - 32, cursorScreenY + 8 - 16, 0);
            graphics.drawString(String.valueOf(cellY), cursorScreenX + 10 - 32, cursorScreenY + 8 - 16 - lineHeight, 0);
            graphics.drawString(String.valueOf(cellX), cursorScreenX + 32 - 32, cursorScreenY + 8 - 16 - lineHeight, 0);
        }
    }

    private void drawLetterbox(Graphics graphics, int top, int bottom) {
        if (mode == 9 && dialogIndex == 0 && returnScene != 6) {
            return;
        }
        if (mode == 10 && frame > 10) {
            return;
        }
        int topHeight = top;
        int bottomBarY = bottom;
        if (topHeight <= 30) {
            topHeight = 30;
            bottomBarY = this.bottomY;
            storyMode = false;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, topHeight);
        graphics.fillRect(0, bottomBarY, screenWidth, screenHeight - bottomBarY);
        graphics.setColor(blendColor(5314056, 0, frame, 20));
        graphics.fillRect(0, 30, screenWidth, 2);
        graphics.fillRect(0, this.bottomY - 2, screenWidth, 2);
    }

    private void drawWeatherIfActive(Graphics graphics) {
        if (!cutsceneMode) {
            return;
        }
        drawWeather(graphics);
    }

    private void drawWeather(Graphics graphics) {
        if (weatherShown && (frame % 10 == 1 || frame % 10 == 3)) {
            for (int tile = 0; tile < 48; tile++) {
                drawImageSlice(graphics, tile % 6 * 40, tile / 6 * 40, 168, animFrame * 40, 0, 40, 40, 0, 0);
            }
            if (animFrame == 5) {
                int offset;
                if (((offset = MathUtil.abs(random.nextInt()) % 100) & 1) == 0) {
                    drawImageAt(graphics, screenWidth - 120 + offset, 10, 4, 0);
                    return;
                }
                drawImageSlice(graphics, offset, offset % 20 - 30, 4, 0, 0, 120, 197, 1, 0);
            }
            return;
        }
    }

    // Outlines the footprint of the selected building, or of the one about to be placed.
    private void drawSelectionOutline(Graphics graphics, int color) {
        int owner = tileFlags[cursorTile] >> 10 & 1;
        int base = (tileFlags[cursorTile] & 0xff) << 2;
        int buildingX;
        int buildingY;
        int type;
        if (selectMode == 2) {
            owner = 0;
            buildingX = this.cellX;
            buildingY = this.cellY;
            type = this.buildType;
        } else {
            buildingX = buildingData[owner][base] >> 8 & 0x3f;
            buildingY = buildingData[owner][base] & 0x3f;
            type = buildingData[owner][base + 3] & 0xff;
        }
        int outlineColor;
        if (owner == 1) {
            outlineColor = 16711680;
        } else {
            outlineColor = 16776960;
        }
        int deltaX = buildingX - this.cellX;
        int deltaY;
        if ((deltaY = buildingY - this.cellY) - deltaX == 0) {
            cursorScreenY -= MathUtil.abs(deltaX) * tileHeight;
        } else {
            this.cursorScreenX -= (deltaY - deltaX) * (tileWidth >> 1);
            cursorScreenY += (deltaY + deltaX) * (tileHeight >> 1);
        }
        int sprite = getBuildingImage(owner, type) - 72;
        byte sizeX = footprints[sprite << 1];
        byte sizeY = footprints[(sprite << 1) + 1];
        int topX = this.cursorScreenX;
        int topY = cursorScreenY - (tileHeight >> 1);
        int leftX = this.cursorScreenX - sizeY * (tileWidth >> 1);
        int leftY = cursorScreenY + (sizeY - 1) * (tileHeight >> 1);
        int rightX = this.cursorScreenX + sizeX * (tileWidth >> 1);
        int rightY = cursorScreenY + (sizeX - 1) * (tileHeight >> 1);
        int bottomCornerX = this.cursorScreenX + (sizeX - sizeY) * (tileWidth >> 1);
        int bottomCornerY = cursorScreenY + (sizeX + sizeY - 1) * (tileHeight >> 1);
        this.cursorScreenX += portraitRects[(sprite << 2) + 2];
        cursorScreenY += portraitRects[(sprite << 2) + 3];
        drawDiamond(graphics, topX, topY, leftX, leftY, bottomCornerX, bottomCornerY, rightX, rightY, outlineColor);
    }

    // Draws a two pixel wide diamond through its four corners.
    private static void drawDiamond(Graphics graphics, int topX, int topY, int leftX, int leftY, int bottomCornerX, int bottomCornerY, int rightX, int rightY, int color) {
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
        graphics.drawLine(bottomCornerX, bottomCornerY, leftX, leftY);
        graphics.drawLine(bottomCornerX, bottomCornerY, rightX, rightY);
        bottomCornerX++;
        leftX++;
        rightX++;
        graphics.drawLine(bottomCornerX, bottomCornerY, leftX, leftY);
        graphics.drawLine(bottomCornerX, bottomCornerY, rightX, rightY);
    }

	private void handleMapInput() {
		if (this.cutsceneMode) {
			return;
		}
		if (this.cursorTile != this.lastChoice) {
			this.clipBottom = screenHeight;
		}
		byte key = this.command;
		if (this.heldCommand == -1) {
			return;
		}
		if (this.heldCommand != this.lastHeldCommand) {
			this.holdFrames = 0;
			this.lastHeldCommand = this.heldCommand;
		} else if (this.holdFrames++ >= 5) {
			key = this.heldCommand;
		}
		int flags;
		if (((flags = this.tileFlags[((this.cellY << 6) + this.cellX) & 4095]) & 2304) != 0 && (flags & 768) == 256) {
			// keep stepping while the cursor stays on such a tile
			while ((this.tileFlags[((this.cellY << 6) + this.cellX) & 4095] & 2304) != 0
					&& (this.tileFlags[((this.cellY << 6) + this.cellX) & 4095] & 768) == 256 && key != -1
					&& key != 5 && key != 15 && key != 25 && key != 17 && key != 10 && key != 11) {
				switch (key) {
				case 1:
					this.cellX--;
					break;

				case 2:
				case 12:
					this.cellX--;
					this.cellY--;
					break;

				case 3:
					this.cellY--;
					break;

				case 4:
				case 14:
					this.cellY++;
					this.cellX--;
					break;

				case 6:
				case 16:
					this.cellY--;
					this.cellX++;
					break;

				case 7:
					this.cellY++;
					break;

				case 8:
				case 18:
					this.cellY++;
					this.cellX++;
					break;

				case 9:
					this.cellX++;
					break;

				case 0:
					this.requestScene(1);
					gcRequested = true;
					return;

				case 5:
				case 10:
				case 11:
				case 13:
				case 15:
				case 17:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				default:
					break;
				}
			}
		} else {
			switch (key) {
			case 1:
				this.cellX--;
				break;

			case 2:
			case 12:
				this.cellX--;
				this.cellY--;
				break;

			case 3:
				this.cellY--;
				break;

			case 4:
			case 14:
				this.cellY++;
				this.cellX--;
				break;

			case 6:
			case 16:
				this.cellY--;
				this.cellX++;
				break;

			case 7:
				this.cellY++;
				break;

			case 8:
			case 18:
				this.cellY++;
				this.cellX++;
				break;

			case 9:
				this.cellX++;
				break;

			case 0:
				this.requestScene(1);
				gcRequested = true;
				break;

			case 5:
			case 10:
			case 11:
			case 13:
			case 15:
			case 17:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			default:
				break;
			}
		}
		switch (this.command) {
		case 25:
			if (this.requestScene(4)) {
				this.menuPage = 11;
			}
			break;

		case 5:
		case 15:
			this.handleTileAction();
			break;

		case 13:
		case 18:
		case 24:
		case 23:
		case 22:
		case 21:
		case 20:
		case 19:
		default:
			break;

		case 10:
			if (this.requestScene(7)) {
				this.actionMode = 0;
				this.menuIconImage = 58;
				this.menuTextTable = 4;
				this.catalogSize = 10;
				this.actionPending = true;
				this.confirmPending = true;
				this.autoAdvance = false;
			}
			break;

		case 11:
			if (this.requestScene(7)) {
				this.actionMode = 1;
				this.menuIconImage = 59;
				this.menuTextTable = 1;
				this.catalogSize = 14;
				this.actionPending = true;
				this.confirmPending = true;
				this.autoAdvance = false;
			}
			break;

		case 17:
			if (this.cursorTile != -1 && (this.tileFlags[this.cursorTile] & 768) == 256
					&& ((this.tileFlags[this.cursorTile] & 3072) >> 10 & 1) == 0) {
				int base = (this.tileFlags[this.cursorTile] & 255) << 2;
				int tileState;
				if (((tileState = this.buildingData[0][base + 2]) & 4194304) != 0) {
					return;
				}
				if ((tileState & 16711680) != 0) {
					for (int slot = 0; slot < this.stats[0][4]; slot++) {
						int offset = slot << 2;
						if ((this.buildingData[0][offset + 2] & 16711680) != 0) {
							this.buildingData[0][offset + 2] -= 65536;
							this.buildingData[0][offset + 2] &= -536870913;
							if ((this.buildingData[0][offset + 2] & 16711680) == 0) {
								this.buildingData[0][offset + 2] &= -65281;
							}
							int tier = this.stats[0][0];
							int typeIndex = 0;
							switch (this.buildingData[0][offset + 3] & 255) {
							case 2:
								typeIndex = 7;
								break;

							case 3:
								typeIndex = 1;
								break;

							case 6:
								typeIndex = 8;
								break;

							case 7:
								typeIndex = 4;
								break;

							case 8:
								typeIndex = tier >= 2 ? 6 : 5;
								break;

							case 10:
								typeIndex = tier >= 2 ? 3 : 4;
								break;

							case 13:
								typeIndex = 9;
								break;

							case 11:
								typeIndex = 0;
								break;

							case 0:
							case 1:
							case 4:
							case 5:
							case 9:
							case 12:
							default:
								break;
							}
							this.stats[0][49]--;
							this.stats[0][67 + typeIndex]--;
						}
					}
					return;
				}
				if ((tileState & 1073741824) != 0) {
					int entry = (this.tileFlags[this.cursorTile] & 255) << 2;
					int kind = this.buildingData[0][entry + 3] & 255;
					this.removeBuilding(0, entry >> 2 & 255);
					this.refundCost(0, 1, kind);
					return;
				}
				if ((this.buildingData[0][base + 3] & 255) != 9 && this.gameMode == 0) {
					if (this.requestScene(7)) {
						this.actionMode = 4;
						this.menuIconImage = 59;
						this.menuTextTable = 1;
						this.catalogSize = 14;
						this.actionPending = true;
						this.confirmPending = true;
						this.autoAdvance = true;
						this.targetOffset = base;
					}
					return;
				}
			}
			if (this.cursorTile != -1 && (this.tileFlags[this.cursorTile] & 768) == 512
					&& ((this.tileFlags[this.cursorTile] & 3072) >> 10 & 1) == 0 && this.gameMode == 0) {
				int base = (this.tileFlags[this.cursorTile] & 255) << 3;
				if (this.requestScene(7)) {
					this.actionMode = 4;
					this.menuIconImage = 58;
					this.menuTextTable = 4;
					this.catalogSize = 10;
					this.actionPending = true;
					this.confirmPending = true;
					this.autoAdvance = true;
					this.targetOffset = base;
				}
				break;
			}
			if (this.selectMode == 2) {
				this.resetSelection();
				break;
			} else if (this.selectMode == 3) {
				this.selectMode = 0;
				break;
			} else if (this.selectedType != -1) {
				if (this.selectedType == 256 && this.selectedSide == 0 && (this.buildingData[0][this.selectedOffset + 2] & 16711680) != 0) {
					this.buildingData[0][this.selectedOffset + 2] -= 65536;
				} else {
					this.resetSelection();
				}
				break;
			} else if (this.selectMode != 0) {
				this.resetSelection();
				break;
			}
			break;
		}
	}

	private void updateCursorPosition() {
		this.cameraX = (this.cellX - this.cellY << 4) - this.viewOffsetX;
		this.cameraY = (this.cellX + this.cellY << 3) - (this.viewOffsetY >> 1) + 8;
		this.viewX = ((this.cameraX << 1) + this.viewX + 1) / 3;
		this.viewY = ((this.cameraY << 1) + this.viewY + 1) / 3;
		this.cursorTile = this.cellX + (this.cellY << 6);
		if ((this.cursorTile & -4096) != 0) {
			this.cursorTile = -1;
			return;
		}
		if ((this.tileFlags[this.cursorTile] & 4095) == 768) {
			this.cursorTile = -1;
		}
	}

	private void handleTileAction() {
		if (((this.cellX | this.cellY) & -64) == 0 && this.cursorTile != -1) {
			int side = (this.tileFlags[this.cursorTile] & 3072) >> 10 & 1;
			int kind = this.tileFlags[this.cursorTile] & 768;
			int index = this.tileFlags[this.cursorTile] & 255;
			if (kind == 256 && side == 0 && this.handleBuildingAction(this.tileFlags[this.cursorTile] & 255)) {
				return;
			}
			switch (this.selectMode) {
			case 0:
				if (kind == 256 && (this.buildingData[side][(index << 2) + 2] & 1073741824) != 0) {
					return;
				}
				this.selectObject(side, index, kind);
				this.selectMode = 1;
				return;

			case 1:
				if (side == 0) {
					if (kind == 256 && this.selectedSide == 0 && this.selectedKind == 512 && this.selectedType >= 1) {
						this.resetSelection();
						this.selectObject(side, index, kind);
					}
					if (kind == 512) {
						if (this.selectedKind == 512 && this.selectedSide == 0) {
							int type = this.unitData[side][(index << 3) + 3] & 255;
							if (this.selectedType != -1 && this.selectedType == type) {
								if (this.selectedOffset == -1) {
									this.selectUnits(side, -1);
									return;
								}
								if (this.selectedOffset == index << 3) {
									this.selectUnits(side, type);
									if ((this.unitData[side][(index << 3) + 3] & 255) == 9 && this.requestScene(7)) {
										this.menuIconImage = 56;
										this.menuTextTable = 8;
										this.catalogSize = 4;
										this.actionPending = true;
										this.confirmPending = true;
										this.autoAdvance = false;
										this.actionMode = 3;
										this.casterY = this.cellY;
										this.casterX = this.cellX;
									}
									return;
								}
							}
						}
						this.resetSelection();
						this.selectObject(side, index, kind);
						return;
					}
				}
				if (this.selectedKind == 512 && this.selectedSide == 0) {
					this.highlightWidth = 64;
					this.pulseTicks = 8;
					this.moveSelectedUnits(0, this.cellX, this.cellY);
					if (this.selectedType < 1 && this.selectedType != -1 && kind == 768
							&& (this.tileFlags[this.cursorTile] & 57344) == 0) {
						this.resetSelection();
						this.selectMode = 0;
						return;
					}
					break;
				}
				this.resetSelection();
				this.selectObject(side, index, kind);
				return;

			case 2:
				if (kind != 256 && kind != 768 && this.tileFlags[this.cursorTile] >= 0
						&& !this.isTileBlocked(this.cursorTile & 4095, 0, this.buildType)) {
					if (this.hasUnitInFootprint(this.cursorTile & 4095, 0, this.buildType)) {
						return;
					}
					if (this.canAfford(0, 1, this.buildType)) {
						this.placeBuilding(0, this.buildType, this.cellX, this.cellY, 1073741824, true);
					}
					this.resetSelection();
					this.selectMode = 0;
					return;
				}
				this.message = "hi\u00ea\u0323t la\u0300 kh\u00f4ng pha\u0309i la\u0300 x\u00e2y d\u01b0\u0323ng";
				this.messageTimer = 20;
				return;

			case 3:
				this.selectMode = 0;
				if (MathUtil.squaredDistance(this.cellY, this.cellX, this.casterY, this.casterX) <= 49) {
					this.playerSkillActive = true;
					this.skillSide = 0;
					for (int offset = 0; offset < this.stats[0][2] << 3; offset += 8) {
						if ((this.unitData[0][offset + 3] & 255) == 9) {
							this.casterOffset = offset;
						}
					}
					this.skillX = this.cellX;
					this.skillY = this.cellY;
					this.skillType = this.actionTarget;
					this.frame = 0;
					this.chargeCost(0, 3, this.actionTarget);
				} else {
					this.messageTimer = 20;
					this.message = TextTable.lookup(30, 10);
				}
				this.resetSelection();
				break;

			default:
				break;
			}
		}
	}

	private boolean handleBuildingAction(int index) {
		int base = index << 2;
		if ((this.buildingData[0][base + 2] & 1073741824) != 0) {
			return false;
		}
		if ((this.buildingData[0][base + 2] & 255) != 255 && this.selectedType < 2 && this.selectedSide == 0) {
			return false;
		}
		this.actionMode = -1;
		int tier = this.stats[0][0];
		int kind;
		switch (kind = this.buildingData[0][base + 3] & 255) {
		case 0:
			if (this.unlockFlags[24] == 0 && tier >= 1) {
				this.actionTarget = 0;
			} else {
				if (this.unlockFlags[25] != 0 || tier < 2) {
					return false;
				}
				this.actionTarget = 1;
			}
			this.actionMode = 2;
			break;

		case 1:
			if (this.unlockFlags[26] == 0 && tier >= 1) {
				this.actionTarget = 2;
			} else if (this.unlockFlags[27] == 0 && tier >= 1) {
				this.actionTarget = 3;
			} else if (this.unlockFlags[28] == 0 && tier >= 2) {
				this.actionTarget = 4;
			} else {
				if (this.unlockFlags[29] != 0 || tier < 2) {
					return false;
				}
				this.actionTarget = 5;
			}
			this.actionMode = 2;
			break;

		case 2:
			this.actionTarget = 7;
			this.actionMode = 0;
			break;

		case 3:
			if (this.stats[0][74] + this.stats[0][65] > 0) {
				return false;
			}
			this.actionTarget = 1;
			this.actionMode = 0;
			break;

		case 4:
			if (this.unlockFlags[30] == 0 && tier >= 2) {
				this.actionTarget = 6;
			} else if (this.unlockFlags[31] == 0 && tier >= 2) {
				this.actionTarget = 7;
			} else if (this.unlockFlags[32] == 0 && tier >= 3) {
				this.actionTarget = 8;
			} else {
				if (this.unlockFlags[33] != 0 || tier < 3) {
					return false;
				}
				this.actionTarget = 9;
			}
			this.actionMode = 2;
			break;

		case 5:
			if (this.unlockFlags[34] != 0) {
				return false;
			}
			this.actionTarget = 10;
			this.actionMode = 2;
			break;

		case 6:
			if (this.unlockFlags[35] == 0 && tier >= 1) {
				this.actionTarget = 11;
			} else if (this.unlockFlags[36] == 0 && tier >= 1) {
				this.actionTarget = 12;
			} else if (this.unlockFlags[37] == 0 && tier >= 2) {
				this.actionTarget = 13;
			} else if (this.unlockFlags[38] == 0 && tier >= 2) {
				this.actionTarget = 14;
			} else if (this.unlockFlags[39] == 0 && tier >= 3) {
				this.actionTarget = 15;
			} else {
				if (this.unlockFlags[40] != 0 || tier < 3) {
					if (tier < 3) {
						return false;
					}
					this.actionTarget = 8;
					this.actionMode = 0;
					break;
				}
				this.actionTarget = 16;
			}
			this.actionMode = 2;
			break;

		case 7:
			this.actionTarget = 4;
			this.actionMode = 0;
			break;

		case 8:
			if (tier == 1) {
				this.actionTarget = 5;
			} else if (tier >= 2) {
				this.actionTarget = 6;
			}
			this.actionMode = 0;
			break;

		case 9:
			this.actionMode = 2;
			this.actionTarget = 24 + tier;
			if (!this.debugMode) {
				if (tier == 0) {
					if (this.countBuildings(0, 13, true) >= 1 && this.countBuildings(0, 10, true) >= 1
							&& this.stats[0][2] >= 5) {
						break;
					}
					return false;
				}
				if (tier == 1) {
					if (this.unlockFlags[34] != 0 && this.unlockFlags[36] != 0 && this.stats[0][2] >= 10) {
						break;
					}
					return false;
				}
				if (tier == 2) {
					if (this.unlockFlags[31] != 0 && this.stats[0][2] >= 15) {
						break;
					}
					return false;
				}
				return false;
			}
			break;

		case 10:
			if (tier == 0) {
				this.actionTarget = 2;
			} else {
				this.actionTarget = 3;
			}
			this.actionMode = 0;
			break;

		case 11:
			this.actionTarget = 0;
			this.actionMode = 0;
			break;

		case 12:
			if (this.unlockFlags[41] == 0 && tier >= 1) {
				this.actionTarget = 17;
			} else if (this.unlockFlags[42] == 0 && tier >= 2) {
				this.actionTarget = 18;
			} else {
				if (this.unlockFlags[43] != 0 || tier < 3) {
					return false;
				}
				this.actionTarget = 19;
			}
			this.actionMode = 2;
			break;

		case 13:
			if (this.stats[0][92] == 0) {
				this.actionTarget = 9;
				this.actionMode = 0;
				break;
			}
			if (this.unlockFlags[44] == 0 && tier >= 0) {
				this.actionTarget = 20;
				this.actionMode = 2;
				break;
			}
			if (this.unlockFlags[45] == 0 && tier >= 1) {
				this.actionTarget = 21;
				this.actionMode = 2;
				break;
			}
			if (this.unlockFlags[46] == 0 && tier >= 2) {
				this.actionTarget = 22;
				this.actionMode = 2;
				break;
			}
			if (this.unlockFlags[47] == 0 && tier >= 3) {
				this.actionTarget = 23;
				this.actionMode = 2;
				break;
			}
			return false;

		default:
			break;
		}
		switch (this.actionMode) {
		case 0:
			if (this.stats[0][3] <= this.stats[0][49] + this.stats[0][2]) {
				this.messageTimer = 20;
				this.message = "D\u00e2n s\u1ed1 \u0111\u1ea1t tr\u00e2\u0300n";
				return true;
			}
			if (!this.canAfford(0, 0, this.actionTarget)) {
				this.messageTimer = 20;
				this.message = "c\u01a1 s\u1edf kh\u00f4ng";
				return true;
			}
			if (this.requestScene(7)) {
				this.confirmPending = false;
				this.actionPending = false;
				this.autoAdvance = false;
				this.menuIconImage = 59;
				this.menuTextTable = 4;
				this.catalogSize = 10;
			}
			if (kind == 13) {
				if (this.stats[0][92] == 0 && (this.buildingData[0][base + 2] & 983040) >= 65536) {
					return false;
				}
				if (this.stats[0][92] == 1 && this.actionTarget == 9) {
					return false;
				}
			}
			if (kind == 3) {
				if (this.countUnits(0, this.actionTarget) >= 2) {
					return false;
				}
				if ((this.buildingData[0][base + 2] & 983040) >= 131072) {
					this.buildingData[0][base + 2] -= 65536;
					this.stats[0][49]--;
					this.stats[0][67 + this.actionTarget]--;
				}
			}
			this.stats[0][49]++;
			this.stats[0][67 + this.actionTarget]++;
			this.buildingData[0][base + 2] += 65536;
			break;

		case 2:
			if ((this.buildingData[0][base + 2] & 536870912) != 0) {
				return true;
			}
			if (this.requestScene(7)) {
				this.menuIconImage = 60;
				this.menuTextTable = 2;
				this.catalogSize = 27;
				this.actionPending = true;
				this.confirmPending = false;
				this.autoAdvance = false;
				this.upgradeOffset = base;
				this.actionMode = 2;
			}
			this.buildingData[0][base + 2] |= Integer.MIN_VALUE;
			this.buildingData[0][base + 2] &= -16711681;
			break;

		default:
			return false;
		}
		return true;
	}

	private void handleCameraInput() {
		int dx;
		int dy = dx = -1;
		byte key = this.command;
		if (this.heldCommand == -1) {
			return;
		}
		if (this.heldCommand != this.lastHeldCommand) {
			this.holdFrames = 0;
			this.lastHeldCommand = this.heldCommand;
		} else if (this.holdFrames++ >= 5) {
			key = this.heldCommand;
		}
		switch (key) {
		case 0:
		case 5:
		case 15:
			this.savedViewX = this.viewX;
			this.savedViewY = this.viewY;
			this.prevCellX = this.cellX;
			this.prevCellY = this.cellY;
			this.requestScene(8);
			this.updateCursorPosition();
			break;

		case 17:
			this.requestScene(8);
			this.updateCursorPosition();
			gcRequested = true;
			break;

		case 1:
			dy = dx = 0;
			break;

		case 2:
		case 12:
			dy = 0;
			break;

		case 6:
		case 16:
			dx = 1;
			break;

		case 3:
			dx = 1;
			dy = 0;
			break;

		case 7:
			dx = 0;
			dy = 1;
			break;

		case 8:
		case 18:
			dy = 1;
			break;

		case 4:
		case 14:
			dx = 0;
			break;

		case 9:
			dx = 1;
			dy = 1;
			break;

		case 25:
			this.requestScene(8);
			this.cellY = this.stats[0][8] & 63;
			this.cellX = this.stats[0][8] >> 8 & 63;
			this.prevCellX = this.cellX;
			this.prevCellY = this.cellY;
			this.updateCursorPosition();
			break;

		default:
			break;
		}
		if (dx == 0) {
			if (this.viewX > -119) {
				this.viewX -= 4;
				this.cellY++;
				this.cellX--;
			}
		} else if (dx == 1 && this.viewX < 119) {
			this.viewX += 4;
			this.cellY--;
			this.cellX++;
		}
		if (dy == 0) {
			if (this.viewY > 0) {
				this.viewY -= 2;
				this.cellY--;
				this.cellX--;
			}
		} else {
			if (dy != 1 || this.viewY >= 119) {
				return;
			}

			this.viewY += 2;
			this.cellY++;
			this.cellX++;
		}
	}

	private void requestLoadingScreen() {
		this.requestScene(11);
	}

	private void loadLevel(int levelId) {
		this.fillTileFlags(0, 0, 64, 64, -32768);
		this.gridHeight = 64;
		this.gridWidth = 64;
		byte[] data = ResourceLoader.loadResource(levelId, false);

		for (int i = 0; i < data.length; ++i) {
			System.out.print((new StringBuffer(String.valueOf(data[i]))).append(",").toString());
			if ((i + 1) % 16 == 0) {
				System.out.println();
			}
		}

		for (int i = 0; i < 4; ++i) {
			this.counters[i] = 0;
		}

		this.stats[0][0] = 255 & data[2];
		this.stats[0][5] = 255 & data[3];
		this.stats[0][6] = 255 & data[4];
		this.stats[0][7] = 255 & data[5];
		this.stats[1][5] = 255 & data[6];
		this.stats[1][6] = 255 & data[7];
		this.stats[1][7] = 255 & data[8];
		if (this.gameMode == 16) {
			this.stats[0][5] = 100;
			this.stats[0][6] = 80;
			this.stats[0][7] = 80;
			this.unlockFlags[10] = 0;
			this.unlockFlags[11] = 0;
			this.unlockFlags[20] = 0;
			this.unlockFlags[21] = 0;
			this.unlockFlags[22] = 0;
			this.unlockFlags[23] = 0;
			this.unlockFlags[41] = 1;
			this.unlockFlags[42] = 1;
			this.unlockFlags[43] = 1;
			this.unlockFlags[44] = 1;
			this.unlockFlags[45] = 1;
			this.unlockFlags[46] = 1;
		}

		this.cellX = 255 & data[9];
		this.cellY = 255 & data[10];
		this.stats[0][8] = -1;
		this.stats[1][8] = -1;
		this.stats[0][50] = 5;
		this.stats[0][51] = 5;
		this.stats[0][52] = 5;
		this.updateCursorPosition();
		int count = ((255 & data[12]) << 8 | 255 & data[11]);
		int pos = 13;

		for (int entry = 0; entry < count && pos < data.length - 1; ++entry) {
			switch (data[pos++]) {
			case 1:
				int buildingType = 255 & data[pos++];
				byte buildingSide = data[pos++];
				byte buildingX = data[pos++];
				byte buildingY = data[pos++];
				byte buildingFlags = data[pos++];
				this.placeBuilding(255 & buildingSide, buildingType, 255 & buildingX, 255 & buildingY, 255 & buildingFlags, false);
				break;
			case 2:
				int unitType = 255 & data[pos++];
				byte unitSide = data[pos++];
				byte unitX = data[pos++];
				byte unitY = data[pos++];
				this.placeUnit(255 & unitSide, unitType, 255 & unitX, 255 & unitY, false);
				break;
			case 3:
				byte resourceKind = data[pos++];
				byte resourceX = data[pos++];
				byte resourceY = data[pos++];
				this.placeResource(resourceKind | 768, 255 & resourceX, 255 & resourceY, 31);
				break;
			default:
				break;
			}
		}

	}

	private void fillTileFlags(int top, int left, int height, int right, int flags) {
		short value = (short) flags;
		while (height-- > 0) {
			int rowBase = top + height << 6;
			int column = left;
			do {
				if (value == 4096) {
					this.tileFlags[column + rowBase & 4095] &= 4095;
				}
				this.tileFlags[column + rowBase & 4095] |= value;
			} while (++column < right);
		}
	}

    // Draws both states' portraits and a randomly growing bar; once the bar is
    // done (or drawing is skipped), the map generator is stepped and the stage moves
    // on when it has finished.
    private void drawLoadingScreen(Graphics g) {
        if (gameMode != 16 && !(cutsceneMode)) {
            drawImageAt(g, 0, 0, 104, 0);
            drawImageAt(g, 0, 94, 19, 0);
            drawImageAt(g, 25, 94, 21, 0);
            drawImageSlice(g, 40, 110, 22, playerNation * 49, 0, 49, 49, 0, 0);
            drawImageAt(g, 155, 160, 21, 0);
            drawImageSlice(g, 170, 176, 22, enemyNation * 49, 0, 49, 49, 1, 0);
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

        mapGenerator.run();
        frame = 128;

        if (mapGenerator.isFinished) {
            requestScene(6);
        }
    }

    private void finishLevelSetup() {
        if (gameMode == 0 && randomBases) {
            int bx = mapGenerator.repelPoints[0];
            int by = mapGenerator.repelPoints[1];
            tileFlags[bx + 1 + (by + 1 << 6) & 4095] = 0;
            tileFlags[bx - 1 + (by + 1 << 6) & 4095] = 0;
            tileFlags[bx + 1 + (by << 6) & 4095] = 0;
            int dx = footprints[28];
            int dy = footprints[29];
            placeBuilding(0, 9, bx, by, 255, false);
            placeUnit(0, 0, bx + dx, by + dy, false);
            placeUnit(0, 0, bx - dx, by + dy, false);
            if (aiLevel < 2) {
                placeUnit(0, 1, bx + dx, by, false);
            }
            spawnRandomUnits(0, MathUtil.abs(random.nextInt() % 7));
            cellX = bx;
            cellY = by;
            cursorTile = (cellX + (cellY << 6)) & 4095;
            bx = mapGenerator.repelPoints[2];
            by = mapGenerator.repelPoints[3];
            tileFlags[bx + 1 + (by + 1 << 6) & 4095] = -32768;
            tileFlags[bx - 1 + (by + 1 << 6) & 4095] = -32768;
            placeStartBuildings(1);
        }
        if (mapResource != 0) {
            loadLevel(mapResource);
        }

        stats[0][3] = 14;
        stats[1][3] = 14;

        mapGenerator.release();
        mapGenerator = null;
        message = null;
    }

    // Records in the entity data are separated by -1; returns the offset of
    // the given record.
    private int findEntryOffset(byte section) {
        int p = 0;
        for (int s = 0; s < section; s++) {
            while (startBuildings[p] != -1) {
                p++;
            }
            p++;
        }
        return p;
    }

    private void placeStartBuildings(int side) {
        int i = findEntryOffset(enemyNation);
        while (side != 0) {
            if (startBuildings[i] == -1) {
                return;
            }
            if (startBuildings[i] == 9) {
                placeBuilding(side, 9, mapGenerator.repelPoints[2], mapGenerator.repelPoints[3], debugMode ? 2 : 255, false);
            } else {
                int freeSpot;
                freeSpot = findFreeTile(stats[side][8], side, startBuildings[i]);
                placeBuilding(side, startBuildings[i], freeSpot >> 8 & 255, freeSpot & 255, 255, false);
            }
            i += 2;
        }
    }

    private void spawnRandomUnits(int side, int count) {
        for (int n = 0; n < count; n++) {
            int freeSpot;
            freeSpot = findFreeTileNear(stats[side][8]);
            placeUnit(side, MathUtil.abs(random.nextInt() % 7) + 1, (freeSpot >> 8) & 255, freeSpot & 255, false);
        }
    }

    private void placeBuilding(int side, int type, int col, int row, int flags, boolean chargeBank) {
        int slot;
        if ((slot = stats[side][4]) > 22) {
            return;
        }
        stats[side][89]++;
        logEvent(side, 3, type);
        int base = slot << 2;
        col &= 63;
        row &= 63;
        markTile(side, type, col, row, slot);
        if (side == 0 && (flags & 1073741824) == 0) {
            revealArea(col, row, 3);
        }
        switch (type) {
            case 0:
                stats[side][9] = col << 8 | row;
                break;
            case 9:
                stats[side][8] = col << 8 | row;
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
                    int towerSlot = stats[side][48] << 2;
                    towerData[side][towerSlot+0] = (short) base;
                    towerData[side][towerSlot+1] = 1000;
                    towerData[side][towerSlot+2] = (short) ((col << 8) + row);
                    towerData[side][towerSlot+3] = 0;
                    // the tower slot is kept in the top byte of the type
                    type |= (towerSlot << 24);
                    stats[side][48]++;
                }
                break;
        }
        buildingData[side][base + 0] = (col << 8) & 65280 | row & 255;
        buildingData[side][base + 1] = type;
        buildingData[side][base + 2] = flags;
        buildingData[side][base + 3] = type;
        stats[side][4]++;
        type &= 255;
        if (chargeBank) {
            int towerLevel = 0;
            if (type == 12) {
                towerLevel = (unlockFlags[41] + unlockFlags[42]) + unlockFlags[43];
            }
            chargeCost(side, 1, type + towerLevel);
        }
        if (type != 1 && type != 11 && type != 12 && side == 0) {
            unlockFlags[10 + type] = 0;
        }
    }

    private void markTile(int side, int type, int col, int row, int slot) {
        int spanX;
        int spanY;
        int cell = col + (row << 6);
        int footprintIndex = getBuildingImage(side, type) - 72;
        tileFlags[cell] = (short)(tileFlags[cell] | (((side << 10) & 3072) | 256 | (slot & 255)));
        spanX = footprints[footprintIndex << 1];
        spanY = footprints[(footprintIndex << 1) + 1];
        fillTiles(cell, spanX, spanY, false);
    }

    private void refreshTiles() {
        for (int s = 0; s < 2; s++) {
            for (int t = 0; t < stats[s][4]; t++) {
                int type = (buildingData[s][3] & 255);
                int col = (buildingData[s][0] >> 8) & 255;
                int row = buildingData[s][0] & 255;
                int cell = col + (row << 6);
                int footprintIndex = getBuildingImage(s, type) - 72;
                fillTiles(cell, footprints[footprintIndex << 1], footprints[(footprintIndex << 1) + 1], true);
                fillTiles(cell, footprints[footprintIndex << 1], footprints[(footprintIndex << 1) + 1], false);
            }
        }
    }

    private void fillTiles(int origin, int width, int height, boolean clear) {
        short originFlags = tileFlags[origin];
        for (int r = 0; r < height; r++) {
            for (int col = 0; col < width; col++) {
                int cell = origin + (r << 6) + col;
                if (clear) {
                    tileFlags[cell] &= 61440;
                } else {
                    tileFlags[cell] = (short)(tileFlags[origin] | 2048);
                    short decor;
                    if ((decor = tileAttrs[cell]) == 0 || decor == 39 || decor == 40) {
                        tileAttrs[cell] = 87;
                    }
                }
            }
        }
        tileFlags[origin] = originFlags;
        if (tileAttrs[origin] == 0) {
            tileAttrs[origin] = 87;
        }
    }

    private boolean placeUnit(int side, int type, int col, int row, boolean chargeBank) {
        row &= 63;
        int packed;
        col &= 63;
        int cell = col + (row << 6);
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
            chargeCost(side, 0, type);
        }

        logEvent(side, 2, type);

        int slot = 0;
        if ((slot = stats[side][2]) >= 44) {
            return false;
        }

        tileFlags[cell] = (short)(tileFlags[cell] | (512 | slot | ((side << 10) & 3072)));
        packed = (col << 8 & 65280) | (row & 255);
        sprites[side][slot] = new AnimatedSprite(ResourceLoader.dataNames[type + 10], type + 62, side);
        int base = slot << 3;
        unitData[side][base + 0] = (short)packed;
        unitData[side][base + 1] = (short)packed;
        unitData[side][base + 2] = (short)packed;
        unitData[side][base + 3] = (short)type;
        unitData[side][base + 4] = 255;
        unitData[side][base + 6] = 0;
        unitData[side][base + 7] = 0;

        if ((selectedType == type || selectedType == -1) && selectedSide == 0
            && selectedOffset == -1 && side == 0
            && (selectedType != -1 || type >= 1)) {
            unitData[side][base + 4] |= 32768;
        }

        if (side == 0) {
            revealAround(side, stats[0][2]);
        }

        stats[side][2]++;
        stats[side][55] += stats[side][23 + type] + stats[side][13 + type];
        stats[side][87]++;
        stats[side][57 + type]++;

        return true;
    }

    private void placeResource(int kind, int col, int row, int amount) {
        int cell = ((row << 6) + col) & 4095;
        tileFlags[cell] &= 61440;
        if (amount > 31) {
            amount = 31;
        }
        tileFlags[cell] = (short)(tileFlags[cell] | (768 | (kind & 255) | (amount << 2)));
    }

    private void queueUnit(int side, int type) {
        int offset = 0;
        int buildingType = -1;
        switch (type) {
            case 0:
                buildingType = 11;
                break;
            case 1:
                buildingType = 3;
                break;
            case 2:
            case 3:
                buildingType = 10;
                break;
            case 4:
                buildingType = 7;
                break;
            case 5:
            case 6:
                buildingType = 8;
                break;
            case 7:
                buildingType = 2;
                break;
            case 8:
                buildingType = 6;
                break;
            case 9:
                buildingType = 13;
                break;
        }
        for (int t = 0; t < stats[side][4]; t++) {
            if ((buildingData[side][offset + 3] & 255) == buildingType) {
                if ((buildingData[side][offset + 2] & 1073741824) != 0) {
                    break;
                }
                if (buildingType == 13) {
                    if (stats[side][92] == 0 && (buildingData[side][offset + 2] & 983040) >= 65536) {
                        break;
                    }
                    if (stats[side][92] == 1 && type == 9) {
                        break;
                    }
                }
                if (buildingType == 3 && type == 1) {
                    if (countUnits(side, type) >= 2) {
                        unlockFlags[1] = 0;
                        break;
                    }
                }
                buildingData[side][offset + 2] += 65536;
                stats[side][49]++;
                stats[side][67 + type]++;
            }
            offset += 4;
        }
    }

    private void removeUnit(int side, int idx) {
        fogAround(0, idx);
        if (stats[side][2] < 1) {
            return;
        }
        stats[side][2]--;
        int offset = idx << 3;
        int lastOffset = stats[side][2] << 3;
        if (side == 0 && lastOffset == 0 && stats[0][2] == 0 && gameMode != 0) {
            endBattle(0, 22, 1);
        }
        int cell = ((unitData[side][offset + 0] >> 8) & 63) + ((unitData[side][offset + 0] & 63) << 6);
        tileFlags[cell] = 16384;

        int type;
        type = unitData[side][offset + 3] & 255;
        logEvent(side, 0, type);
        if (type == 9) {
            stats[side][92] = 0;
            if (side == 0) {
                playerSkillActive = false;
            } else if (side == 1) {
                enemySkillActive = false;
            }
        }
        stats[side][55] -= (stats[side][23 + type] + stats[side][13 + type]);
        stats[side][57 + type]--;
        // move the last unit into the freed slot
        if (offset < lastOffset) {
            int lastCell = ((unitData[side][lastOffset + 0] >> 8) & 63) + ((unitData[side][lastOffset + 0] & 63) << 6);
            tileFlags[lastCell] &= 65280;
            tileFlags[lastCell] |= idx;
            for (int m = 0; m < 8; m++) {
                unitData[side][offset + m] = unitData[side][lastOffset + m];
                unitData[side][lastOffset + m] = 0;
            }
            sprites[side][offset >> 3] = sprites[side][lastOffset >> 3];
            sprites[side][lastOffset >> 3] = null;
        }
        stats[side][88]++;
    }

    private void removeBuilding(int side, int idx) {
        int offset = idx << 2;
        int cell;
        int col;
        int row;
        int lastOffset;
        stats[side][90]++;
        int type = buildingData[side][offset + 3] & 255;
        int position = buildingData[side][offset + 0];
        if (side == 0) {
            unlockFlags[10 + type] = 1;
        }
        logEvent(side, 1, type);

        col = position >> 8 & 63;
        row = position & 63;

        cell = (row << 6) + col;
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
                if (gameMode != 0) {
                    if (side == 0) {
                        endBattle(0, 22, 1);
                    } else {
                        endBattle(0, 22, 0);
                    }
                } else if (side == 0) {
                    endBattle(0, 22, 1);
                } else {
                    endBattle(0, 22, 0);

                    nationMask |= (1 << enemyNation & 255);

                    conqueredCount++;
                }
                break;
            case 11:
                if ((buildingData[side][offset + 2] & 1073741824) == 0) {
                    stats[side][3] -= 7;
                }
                break;
            case 12:
                if ((buildingData[side][offset + 2] & 1073741824) == 0) {
                    int towerCount = stats[side][48];
                    int towerSlot = buildingData[side][offset + 3] >>> 24 & 255;
                    int lastSlot;
                    // move the last tower slot into the freed one and repoint its building
                    if ((lastSlot = (towerCount - 1) << 2) != towerSlot) {
                        for (int m = 0; m < 4; m++) {
                            towerData[side][towerSlot + m] = towerData[side][lastSlot + m];
                        }
                        int movedOffset = towerData[side][lastSlot + 0];
                        int targetPos = towerData[side][towerSlot + 2] & 65535;
                        buildingData[side][movedOffset + 3] = towerSlot << 24 | (targetPos << 8) | 12;
                    }
                    stats[side][48]--;
                }
                break;
        }
        if ((lastOffset = ((stats[side][4] - 1) << 2)) != offset) {
            int lastCell = ((buildingData[side][lastOffset + 0] >> 8) & 63) + ((buildingData[side][lastOffset + 0] & 63) << 6);
            tileFlags[lastCell] &= 65280;
            tileFlags[lastCell] |= idx;
            for (int j = 0; j < 4; j++) {
                buildingData[side][offset + j] = buildingData[side][lastOffset + j];
                buildingData[side][lastOffset + j] = 0;
            }
        } else {
            buildingData[side][offset++] = 0;
            buildingData[side][offset++] = 0;
            buildingData[side][offset++] = 0;
            buildingData[side][offset] = 0;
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
                if ((unitData[side][offset + 3] & 255) == fromType) {
                    unitData[side][offset + 3] &= 65280;
                    unitData[side][offset + 3] |= toType;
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
    private void revealAround(int side, int idx) {
        int offset = idx << 3;
        int row = (unitData[side][offset + 0] & 255);
        int cell = ((unitData[side][offset + 0] >> 8) & 255) + (row << 6);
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
    private void revealArea(int centerX, int centerY, int range) {
        int cols = range << 1;
        for (int i = 0; i < range; i++) {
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

    private void fogAround(int side, int idx) {
        int offset = idx << 3;
        int cell = ((unitData[side][offset + 0] >> 8) & 255) + ((unitData[side][offset + 0] & 255) << 6);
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

    private void selectObject(int side, int index, int kind) {
        selectedSide = side;
        selectedKind = kind;
        selectMode = 1;
        switch (kind) {
            case 256:
                int buildingOffset = index << 2;
                buildingData[side][buildingOffset + 2] |= Integer.MIN_VALUE;
                selectedType = buildingData[side][buildingOffset + 3] & 255;
                selectedOffset = buildingOffset;

                gcRequested = true;
                if (requestScene(7)) {
                    actionMode = 1;
                    menuIconImage = 59;
                    menuTextTable = 1;
                    actionPending = false;
                    confirmPending = false;
                    catalogSize = 14;
                    actionTarget = selectedType;
                    return;
                }
                return;
            case 512:
                int unitOffset = index << 3;
                selectedType = unitData[side][unitOffset + 3] & 255;
                selectedOffset = unitOffset;
                unitData[side][unitOffset + 4] |= 32768;
                gcRequested = true;
                if (clipBottom == screenHeight && requestScene(7)) {
                    actionMode = 0;
                    menuIconImage = 58;
                    menuTextTable = 4;
                    actionPending = false;
                    confirmPending = false;
                    catalogSize = 10;
                    actionTarget = selectedType;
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

    private void selectUnits(int side, int type) {
        int count = stats[side][2];
        int offset = 0;
        selectedType = type;
        selectedOffset = -1;

        if (type < 0) {
            for (int t = 0; t < count; t++) {
                if ((unitData[side][offset + 3] & 255) >= 1) {
                    unitData[side][offset + 4] |= 32768;
                }
                offset += 8;
            }
        } else if (type < 1) {
            for (int t = 0; t < count; t++) {
                if ((unitData[side][offset + 3] & 15) < 1 && (unitData[side][offset + 7] & 15) == 0) {
                    unitData[side][offset + 4] |= 32768;
                }
                offset += 8;
            }
        } else {
            for (int t = 0; t < count; t++) {
                if (selectedType == (unitData[side][offset + 3] & 15)) {
                    unitData[side][offset + 4] |= 32768;
                }
                offset += 8;
            }
        }
    }

    private void resetSelection() {
        selectMode = 0;
        int offset = 0;
        if (selectedKind == -1) {
            return;
        }
        for (int i = 0; i < stats[0][2]; i++) {
            unitData[0][offset + 4] &= 32767;
            offset += 8;
        }
        offset = 0;
        for (int t = 0; t < stats[0][4]; t++) {
            buildingData[0][offset + 2] &= Integer.MAX_VALUE;
            offset += 4;
        }
        selectedType = -1;
        selectedKind = -1;
    }

    private void moveSelectedUnits(int side, int col, int row) {
        int target = (col << 8) | row;
        int offset = 0;
        for (int i = 0; i < stats[side][2]; i++) {
            if ((unitData[side][offset + 4] & 32768) != 0) {
                unitData[side][offset + 1] = unitData[side][offset];
                unitData[side][offset + 2] = (short) target;
                unitData[side][offset + 3] &= 255;
                unitData[side][offset + 7] = 0;
            }
            offset += 8;
        }
    }


    public final void release() {
        if (quitRequested) {
            quitRequested = false;
            midlet.exit();
        }
    }

    private void updateUnits() {
        int phase = frame & 8;

        for (int side = 0; side < 2; side++) {
            int offset = 0;

            for (int i = 0; i < stats[side][2]; i++) {
                switch (unitData[side][offset + 7] & 0xf) {
                    default:
                        break;
                    case 0: // idle: heal if stationary
                        if (phase != 0) {
                            if (unitData[side][offset + 0] == unitData[side][offset + 2] && (unitData[side][offset + 4] & 0xff) < 0xff) {
                                if (!sprites[side][offset >> 3].hidden) {
                                    unitData[side][offset + 4]++;
                                }
                            }
                        }
                        // fall through to movement

                    case 1: {
                        updateMoveStep(side, offset);
                    }
                    break;

                    case 2: {
                        int stateVal = unitData[side][offset + 7] & 0x7f00;
                        stateVal += 256;

                        int targetPos = unitData[side][offset + 5];
                        int targetCell = (targetPos >> 8 & 0xff) + ((targetPos & 0xff) << 6);
                        int owner = (tileFlags[targetCell] & 0xc00) >> 10 & 1;

                        if (owner == side || (tileFlags[targetCell] & 0xfff) == 0) {
                            unitData[side][offset + 7] = 0;
                            break;
                        }

                        boolean attackReady = false;
                        switch (unitData[side][offset + 3] & 0xff) {
                            case 4:
                            case 8:
                                if (stateVal > 3840) attackReady = true;
                                break;
                            default:
                                if (stateVal > 2048) attackReady = true;
                                break;
                        }

                        if (attackReady) {
                            unitData[side][offset + 7] &= 0xff;
                            applyTileDamage(side, offset, targetCell, owner);
                        } else {
                            unitData[side][offset + 7] &= 0xff;
                            unitData[side][offset + 7] += stateVal & 0x7f00;
                        }
                    }
                    break;

                    case 3: {
                        int stateVal = unitData[side][offset + 7] >> 8 & 0xff;
                        if (--stateVal == 0) {
                            unitData[side][offset + 2] = (short) chooseDropOff(side, unitData[side][offset + 0], unitData[side][offset + 7]);
                            unitData[side][offset + 7] &= 0xf0;
                            unitData[side][offset + 7] |= 1;

                            int resourceCell = (unitData[side][offset + 5] >> 8 & 0xff) + ((unitData[side][offset + 5] & 0xff) << 6);
                            int amount = (tileFlags[resourceCell] & 0x7c) >> 2;

                            if (stats[0][0] < 3) {
                                amount--;
                            }

                            if (stats[0][0] <= 3 && (--amount == 0 || (tileFlags[resourceCell] & 0x300) != 0x300)) {
                                int dirIdx = 0;
                                for (; dirIdx < 8; dirIdx++) {
                                    int tx = unitData[side][offset + 5] >> 8 & 0xff;
                                    int ty = unitData[side][offset + 5] & 0xff;

                                    tx += directionTable[dirIdx << 1];
                                    ty += directionTable[(dirIdx << 1) + 1];
                                    if (((tx | ty) & 0xffffffc0) != 0) continue;
                                    int nextCell = tx + (ty << 6);
                                    if ((tileFlags[nextCell] & 0x300) != 0x300) continue;
                                    if ((unitData[side][offset + 7] & 0xf0) >> 4 != (tileFlags[nextCell] & 3))
                                        continue;

                                    unitData[side][offset + 5] = (short) (tx << 8 | ty);
                                    break;
                                }
                            } else {
                                tileFlags[resourceCell] &= 0xff83;
                                tileFlags[resourceCell] |= amount << 2;
                                tileFlags[resourceCell] |= 0x80;
                            }
                        } else {
                            unitData[side][offset + 7] &= 0xff;
                            unitData[side][offset + 7] |= stateVal << 8;
                        }
                    }
                    break;

                    case 4: {
                        int stateVal = unitData[side][offset + 7] & 0x7f00;
                        stateVal += 256;
                        repairBuilding(side, offset);
                        unitData[side][offset + 7] &= 0xff;
                        unitData[side][offset + 7] |= stateVal;
                    }
                }

                offset += 8;
            }
        }
    }

    private void engageEnemies() {
        for (int side = 0; side < 2; side++) {
            int currentFrame = this.frame;

            for (int i = 0; i < stats[side][2]; i++) {
                int offset = currentFrame % stats[side][2] << 3;

                int state = unitData[side][offset + 7] & 0xf;
                if (state != 2 && (unitData[side][offset + 6] & 0xff00) == 0 && (unitData[side][offset + 3] & 0xff) >= 1
                        && (side != 0 || unitData[side][offset + 0] == unitData[side][offset + 2]) && !tryMoveAndAttack(side, offset)) {
                    targetNearestBuilding(side, offset);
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

            while (towerData[side][slot + 1] != 1000) {
                slot += 4;
                if (slot >= limit) slot = 0;
                attempts--;
                if (attempts <= 0) break;
            }

            if (attempts <= 0) continue;

            int range = stats[side][12];
            int buildingOffset = towerData[side][slot + 0];
            int position = buildingData[side][buildingOffset + 0];
            int tx = position >>> 8 & 0x3f;
            int ty = position & 0x3f;
            int otherSide = side ^ 1;
            int enemyCount = stats[otherSide][2];
            int enemyOffset = 0;

            for (int i = 0; i < enemyCount; i++) {
                int ex = (position = unitData[otherSide][enemyOffset + 0]) >>> 8 & 0x3f;
                int ey = position & 0x3f;
                int dist = (ex - tx) * (ex - tx) + (ey - ty) * (ey - ty);

                if (dist <= range) {
                    towerData[side][slot + 3] = 0;
                    towerData[side][slot + 1] = (short) enemyOffset;
                    towerData[side][slot + 2] = unitData[otherSide][enemyOffset + 0];
                    buildingData[side][buildingOffset + 3] &= ~0xffff00;
                    buildingData[side][buildingOffset + 3] |= (towerData[side][slot + 2] & 0xffff) << 8;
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
                short enemyOffset = towerData[side][slot + 1];
                if (enemyOffset != 1000) {
                    int ticks = towerData[side][slot + 3];
                    ticks++;
                    towerData[side][slot + 3] = (short) (ticks & 0xf);

                    if (ticks >= 16) {
                        int targetPos = towerData[side][slot + 2];
                        int targetCell = ((targetPos >>> 8) & 0x3f) + ((targetPos & 0x3f) << 6);
                        int targetSide = (tileFlags[targetCell] & 0xc00) >> 10 & 1;

                        if (targetSide != side && (tileFlags[targetCell] & 0xfff) != 0) {
                            if ((tileFlags[targetCell] & 0x300) == 512) {
                                int hp = unitData[targetSide][enemyOffset + 4] & 0xff;
                                int damage = (stats[side][46] << 4) / stats[targetSide][23 + (unitData[targetSide][enemyOffset + 3] & 0xff)];

                                if ((hp -= damage) > 0) {
                                    unitData[targetSide][enemyOffset + 4] &= 0xff00;
                                    unitData[targetSide][enemyOffset + 4] |= hp | 0x1000;

                                    if (targetSide == 0) {
                                        if (unitData[targetSide][enemyOffset + 2] == unitData[targetSide][enemyOffset + 0] && (unitData[targetSide][enemyOffset + 7] & 0xff) != 1) {
                                            unitData[targetSide][enemyOffset + 2] = (short) buildingData[side][towerData[side][slot + 0] + 0];
                                        }
                                    } else if ((unitData[targetSide][enemyOffset + 7] & 0xff) != 1) {
                                        unitData[targetSide][enemyOffset + 2] = (short) buildingData[side][towerData[side][slot + 0] + 0];
                                    }
                                } else {
                                    AnimatedSprite sprite = sprites[targetSide][enemyOffset >> 3];
                                    if (sprite != null) {
                                        sprite.hidden = true;
                                        if (sprite.hasState(6) || sprite.hasState(7)) {
                                            removeUnit(targetSide, tileFlags[targetCell] & 0xff);
                                            towerData[side][slot + 1] = 1000;
                                            buildingData[side][towerData[side][slot + 0] + 3] &= ~0xffff00;
                                        } else {
                                            return;
                                        }
                                    }
                                }
                            } else {
                                towerData[side][slot + 1] = 1000;
                                buildingData[side][towerData[side][slot + 0] + 3] &= ~0xffff00;
                            }
                        } else {
                            towerData[side][slot + 1] = 1000;
                            buildingData[side][towerData[side][slot + 0] + 3] &= ~0xffff00;
                        }
                    }
                }
                slot += 4;
            }
        }

    }

    private void updateBuildings() {
        for (int side = 0; side < 2; side++) {
            int count = stats[side][4];
            int offset = 0;

            for (int i = 0; i < count; i++) {
                next:
                {
                    int state = buildingData[side][offset + 2];

                    if ((state & 0x40000000) != 0) {
                        // building under construction
                        if (side == 0) {
                            state += buildRate;
                        } else if (side == 1) {
                            state += 8;
                        }

                        int type = buildingData[side][offset + 3] & 0xff;
                        if ((state & 0xffff) >= 255) {
                            buildingData[side][offset + 2] = 255;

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

                                if (buildHints && countBuildings(0, type, true) == 1) {
                                    setScreen(7, type);
                                }
                            }

                            switch (type) {
                                case 1:
                                    if (stats[side][10] == -1) {
                                        stats[side][10] = buildingData[side][offset + 0];
                                    } else if (stats[side][11] == -1) {
                                        stats[side][11] = buildingData[side][offset + 0];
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

                                    int towerSlot = stats[side][48] << 2;
                                    towerData[side][towerSlot + 0] = (short) offset;
                                    towerData[side][towerSlot + 1] = 1000;
                                    towerData[side][towerSlot + 3] = 0;
                                    stats[side][48]++;

                                    buildingData[side][offset + 3] &= 0xffffff;
                                    buildingData[side][offset + 3] |= towerSlot << 24;
                                    break;
                                }

                                case 13:
                                    if (side == 0) unlockFlags[9] = 1;
                                    break;

                                default:
                                    break;
                            }

                        } else if (side == 0) {
                            buildingData[side][offset + 2] += buildRate;
                        } else if (side == 1) {
                            buildingData[side][offset + 2] += 8;
                        }

                    } else {
                        int queued = state & 0xff0000;
                        if (queued != 0) {
                            if ((state & 0x20000000) != 0) {
                                // upgrade in progress
                                if (((state & 0xff00) + 0x800) > 0xff00) {
                                    int type = buildingData[side][offset + 3] & 0xff;

                                    if (side == 0) {
                                        int upgrade = -1;
                                        switch (type) {
                                            case 0:
                                                if (unlockFlags[24] == 0) {
                                                    upgrade = 0;
                                                    stats[0][51] += 6;
                                                } else if (unlockFlags[25] == 0) {
                                                    upgrade = 1;
                                                    stats[0][51] += 6;
                                                }
                                                break;
                                            case 1:
                                                if (unlockFlags[26] == 0) {
                                                    upgrade = 2;
                                                    stats[0][50] += 10;
                                                } else if (unlockFlags[27] == 0) {
                                                    upgrade = 3;
                                                    stats[0][52] += 6;
                                                } else if (unlockFlags[28] == 0) {
                                                    upgrade = 4;
                                                    stats[0][50] += 10;
                                                } else if (unlockFlags[29] == 0) {
                                                    upgrade = 5;
                                                    stats[0][52] += 6;
                                                }
                                                break;
                                            case 4:
                                                if (unlockFlags[30] == 0) {
                                                    upgrade = 6;
                                                    int k = 0;
                                                    while (k < 13) {
                                                        k++;
                                                        stats[0][33 + k]++;
                                                    }
                                                    stats[0][93]++;
                                                } else if (unlockFlags[31] == 0) {
                                                    upgrade = 7;
                                                    stats[0][42]++;
                                                    stats[0][45]++;
                                                } else if (unlockFlags[32] == 0) {
                                                    upgrade = 8;
                                                    int k = 0;
                                                    while (k < 13) {
                                                        k++;
                                                        stats[0][33 + k]++;
                                                    }
                                                    stats[0][93]++;
                                                } else if (unlockFlags[33] == 0) {
                                                    upgrade = 9;
                                                    stats[0][42]++;
                                                    stats[0][45]++;
                                                }
                                                break;
                                            case 5:
                                                upgrade = 10;
                                                stats[0][56] += stats[0][56] >> 1;
                                                break;
                                            case 6:
                                                if (unlockFlags[35] == 0) {
                                                    upgrade = 11;
                                                    int k = 0;
                                                    while (k < 9) {
                                                        stats[1][13 + k]++;
                                                        k++;
                                                        stats[0][13 + k]++;
                                                    }
                                                } else if (unlockFlags[36] == 0) {
                                                    upgrade = 12;
                                                    int k = 0;
                                                    while (k < 9) {
                                                        stats[1][23 + k]++;
                                                        k++;
                                                        stats[0][23 + k]++;
                                                    }
                                                } else if (unlockFlags[37] == 0) {
                                                    upgrade = 13;
                                                    int k = 0;
                                                    while (k < 9) {
                                                        stats[1][13 + k]++;
                                                        k++;
                                                        stats[0][13 + k]++;
                                                    }
                                                } else if (unlockFlags[38] == 0) {
                                                    upgrade = 14;
                                                    int k = 0;
                                                    while (k < 9) {
                                                        stats[1][23 + k]++;
                                                        k++;
                                                        stats[0][23 + k]++;
                                                    }
                                                } else if (unlockFlags[39] == 0) {
                                                    upgrade = 15;
                                                    int k = 0;
                                                    while (k < 9) {
                                                        stats[1][13 + k]++;
                                                        k++;
                                                        stats[0][13 + k]++;
                                                    }
                                                } else if (unlockFlags[40] == 0) {
                                                    unlockFlags[8] = 1;
                                                    upgrade = 16;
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
                                                    upgrade = 17;
                                                    stats[0][45] = 15;
                                                    stats[0][46] = 2;
                                                    stats[0][47] = 1;
                                                    stats[0][12] = 25;
                                                    stats[1][12] = 25;
                                                } else if (unlockFlags[42] == 0) {
                                                    upgrade = 18;
                                                    stats[0][45] = 20;
                                                    stats[0][46] = 3;
                                                    stats[0][47] = 2;
                                                    stats[0][12] = 36;
                                                    stats[1][12] = 36;
                                                } else if (unlockFlags[43] == 0) {
                                                    upgrade = 19;
                                                    stats[0][45] = 25;
                                                    stats[0][46] = 4;
                                                    stats[0][47] = 3;
                                                    stats[0][12] = 36;
                                                    stats[1][12] = 36;
                                                }
                                                break;
                                            case 13:
                                                if (unlockFlags[44] == 0) {
                                                    upgrade = 20;
                                                } else if (unlockFlags[45] == 0) {
                                                    upgrade = 21;
                                                } else if (unlockFlags[46] == 0) {
                                                    upgrade = 22;
                                                } else if (unlockFlags[47] == 0) {
                                                    upgrade = 23;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        if (upgrade >= 0) {
                                            messageTimer = 20;
                                            unlockFlags[24 + upgrade] = 1;
                                            message = new StringBuffer(String.valueOf(TextTable.lookup(5, 27))).append(TextTable.lookup(5, upgrade)).toString();
                                        }
                                    }
                                    buildingData[side][offset + 2] &= 0xff;
                                } else {
                                    buildingData[side][offset + 2] += 0x800;
                                }
                            } else {
                                // unit production in progress
                                int increment = stats[side][56];
                                if (((state & 0xff00) + increment) < 0xff00) {
                                    buildingData[side][offset + 2] += increment;
                                } else {
                                    int unitType = 0;
                                    switch (buildingData[side][offset + 3] & 0xff) {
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
                                        int ox = buildingData[side][offset + 0] >> 8 & 0x3f;
                                        int oy = buildingData[side][offset + 0] & 0x3f;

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
                                                        buildingData[side][offset + 2] &= ~0xffff00;
                                                        break next;
                                                    }
                                                    buildingData[side][offset + 2] &= ~0xffff00;
                                                    buildingData[side][offset + 2] |= remaining;
                                                    break next;
                                                }
                                                buildingData[side][offset + 2] &= ~0xffff00;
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

        // Computer side: scans one unit per call for the nearest threat, then picks an order
        // (1 = defend, 2 = attack) and hands out destinations to its units.
        private void updateAi() {
                int unitCount;
                if ((unitCount = stats[0][2]) != 0) {
                        int scanState = stats[1][54];
                        int aiStrength = stats[1][55];
                        int playerStrength = stats[0][55];
                        int scanIndex = (scanState & 0x7f000000) >> 24;
                        int bestDistance = scanState & 0xffffff;
                        if (scanIndex >= unitCount) {
                                aiOrder = 0;
                                if (playerStrength < aiStrength + (aiStrength >> 2) && aiStrength >= attackThreshold) {
                                        aiOrder = 2;
                                } else if (bestDistance <= defendRange) {
                                        aiOrder = 1;
                                }
                                stats[1][54] = 16777215;
                        } else {
                                int base;
                                if ((base = stats[1][8]) >= 0) {
                                        int baseX = base >>> 8;
                                        int baseY = base & 0xff;
                                        scanIndex++;
                                        short pos;
                                        int unitX = (pos = unitData[0][(scanIndex << 3) + 0]) >>> 8;
                                        int unitY = pos & 0xff;
                                        int dx = baseX - unitX;
                                        int dy = baseY - unitY;
                                        int distance;
                                        if ((distance = dx * dx + dy * dy) < bestDistance) {
                                                bestDistance = distance;
                                                stats[1][53] = unitData[0][(scanIndex << 3) + 0];
                                        }
                                        stats[1][54] = bestDistance & 0xffffff | scanIndex << 24;
                                }
                        }
                }
                if (aiEnabled) {
                        if (incomeTick++ > incomeInterval) {
                                stats[1][5] += stats[1][57];
                                stats[1][6] += stats[1][57];
                                stats[1][7] += stats[1][57];
                                incomeTick = 0;
                        }
                        if (buildTick++ > buildInterval) {
                                findNextBuild();
                                if (buildNextBuilding()) {
                                        buildTick = 0;
                                }
                        }
                        if (spawnTick++ > spawnInterval && trainEnemyUnit(frame % 10)) {
                                spawnTick = 0;
                        }
                }
                int aiUnits;
                if ((aiUnits = stats[1][2]) <= 0) {
                        return;
                }
                int offset = 0;
                int index = 0;
                while (index < aiUnits) {
                        if ((unitData[1][offset + 3] & 0xff) < 1 && (unitData[1][offset + 7] & 0xff) == 0
                                        && (unitData[1][offset + 0] == unitData[1][offset + 2] || unitData[1][offset + 1] == unitData[1][offset + 0])) {
                                unitData[1][offset + 2] = (short) findNearestResource(unitData[1][offset + 0], pickNeededResource(1));
                        }
                        index++;
                        offset += 8;
                }
                if (specialTick++ >= specialInterval) {
                        int unitOffset = 0;
                        int unit = 0;
                        while (unit < aiUnits) {
                                if ((unitData[1][unitOffset + 3] & 0xff) == 9 && (unitData[1][unitOffset + 7] & 0xf) == 2 && canAfford(1, 3, 3)) {
                                        enemySkillActive = true;
                                        skillSide = 1;
                                        skillX = unitData[1][unitOffset] >> 8 & 0xff;
                                        skillY = unitData[1][unitOffset] & 0xff;
                                        casterOffset = unitOffset;
                                        skillType = nextRandom() & 3;
                                        frame = 0;
                                        chargeCost(1, 3, 3);
                                        specialTick = 0;
                                        break;
                                }
                                unit++;
                                unitOffset += 8;
                        }
                }
                if (!aiEnabled) {
                        return;
                }
                short primaryTarget = -1;
                short secondaryTarget = -1;
                int firstEnd = 0;
                int secondEnd = aiUnits;
                switch (aiOrder) {
                        case 1:
                                primaryTarget = (short) (buildingData[0][0] + (frame & 1) + ((frame & 3) - 2 << 8));
                                secondaryTarget = (short) stats[1][53];
                                secondEnd >>= 3;
                                firstEnd = aiUnits - secondEnd;
                                break;
                        case 2:
                                primaryTarget = (short) (buildingData[0][0] + (frame & 1) + ((frame & 3) - 2 << 8));
                                secondEnd >>= 2;
                                firstEnd = aiUnits - secondEnd;
                                break;
                        default:
                                break;
                }
                if (aiOrder != 0) {
                        int cellOffset = 0;
                        if (primaryTarget > 0) {
                                int k = 0;
                                while (k < firstEnd) {
                                        if ((unitData[1][cellOffset + 3] & 0xff) >= 1 && (unitData[1][cellOffset + 7] & 0xf) != 2) {
                                                unitData[1][cellOffset + 2] = primaryTarget;
                                        }
                                        k++;
                                        cellOffset += 8;
                                }
                        }
                        if (secondaryTarget > 0) {
                                int k = firstEnd;
                                while (k < secondEnd) {
                                        if ((unitData[1][cellOffset + 3] & 0xff) >= 1 && (unitData[1][cellOffset + 7] & 0xf) != 2) {
                                                unitData[1][cellOffset + 2] = secondaryTarget;
                                        }
                                        k++;
                                        cellOffset += 8;
                                }
                        }
                        aiOrder = 0;
                }
        }

        // Applies the running area effect on the 3x3 cells around the skill's target.
        private void applyAreaEffect(int side) {
                if (!playerSkillActive && !enemySkillActive) {
                        return;
                }
                if (frame != 25 && frame != 29) {
                        return;
                }
                switch (skillType) {
                        case 0:
                                {
                                        int k = 0;
                                        while (k < 9) {
                                                k++;
                                                stats[side][13 + k]++;
                                        }
                                        return;
                                }
                        case 1:
                                {
                                        int left = skillX - 1;
                                        int top = skillY - 1;
                                        for (int row = 0; row < 3; row++) {
                                                for (int col = 0; col < 3; col++) {
                                                        short tile;
                                                        if (((tile = tileFlags[(top + row << 6) + left + col & 0xfff]) & 0x300) == 512) {
                                                                int owner = (tile & 0xc00) >>> 10 & 1;
                                                                int unitOffset = (tile & 0xff) << 3;
                                                                if (owner == side && (unitData[side][unitOffset + 4] & 0xff) <= 247) {
                                                                        unitData[side][unitOffset + 4] += 8;
                                                                }
                                                        }
                                                }
                                        }
                                        return;
                                }
                        case 2:
                        case 3:
                                {
                                        int left = skillX - 1;
                                        int top = skillY - 1;
                                        for (int row = 0; row < 3; row++) {
                                                for (int col = 0; col < 3; col++) {
                                                        int cell = (top + row << 6) + left + col & 0xfff;
                                                        if ((tileFlags[cell] & 0xfff) != 0 && side != ((tileFlags[cell] & 0xc00) >>> 10 & 1)
                                                                        && ((tileFlags[cell] & 0x300) == 256 || (tileFlags[cell] & 0x300) == 512)) {
                                                                applyTileDamage(side, casterOffset, cell, side ^ 1);
                                                        }
                                                }
                                        }
                                        break;
                                }
                        default:
                                break;
                }
        }

        // Runs the level script until the end marker 127; a negative opcode marks a disabled statement.
        private void runScript() {
                int i = 0;
                while (levelData[i] != 127) {
                        if (levelData[i] < 0) {
                                i = skipStatement(i);
                                continue;
                        }
                        int result;
                        if ((result = checkCondition(i)) >= 0) {
                                i = executeOps(result, i);
                        } else {
                                i = skipOps(-result);
                        }
                }
                for (int k = 0; k < 4; k++) {
                        counters[k]++;
                }
                eventCount = 0;
        }

        // Returns the position after the condition, negated when the condition fails.
        private int checkCondition(int pos) {
                switch (levelData[pos++]) {
                        case 2:
                                {
                                        byte slot = levelData[pos++];
                                        int cycles = levelData[pos++] & 0xff;
                                        if (cycles * 10 <= counters[slot]) {
                                                return pos;
                                        }
                                        break;
                                }
                        case 4:
                                {
                                        int negate = levelData[pos++] & 0xff;
                                        int side = levelData[pos++] & 0xff;
                                        int kind = (levelData[pos++] & 0xff) << 8;
                                        byte type = levelData[pos++];
                                        byte offset = levelData[pos++];
                                        if (negate == 1) {
                                                pos = -pos;
                                        }
                                        if (selectedSide != side) {
                                                return -pos;
                                        }
                                        if (selectedOffset != offset) {
                                                return -pos;
                                        }
                                        if (selectedKind != kind) {
                                                return -pos;
                                        }
                                        if (type != -1 && selectedType != type) {
                                                return -pos;
                                        }
                                        return pos;
                                }
                        case 5:
                                {
                                        int side = levelData[pos++] & 0xff;
                                        int event = levelData[pos++] & 0xff;
                                        byte expected = levelData[pos++];
                                        int value;
                                        if ((value = findEvent(side, event)) < 0) {
                                                return -pos;
                                        }
                                        if (expected != -1 && value != expected) {
                                                if (expected == 0 && value < 2) {
                                                        return pos;
                                                }
                                                return -pos;
                                        }
                                        return pos;
                                }
                        case 1:
                                {
                                        int negate = levelData[pos++] & 0xff;
                                        int side = levelData[pos++] & 0xff;
                                        int unit = levelData[pos++] & 0xff;
                                        int minX = levelData[pos++] & 0xff;
                                        int minY = levelData[pos++] & 0xff;
                                        int width = levelData[pos++] & 0xff;
                                        int height = levelData[pos++] & 0xff;
                                        if (unit != 0 && stats[0][2] <= 1) {
                                                unit = 0;
                                        }
                                        int offset = unit << 3;
                                        if (negate == 1) {
                                                pos = -pos;
                                        }
                                        short state = unitData[side][offset + 6];
                                        short location = unitData[side][offset + 0];
                                        if ((state & 0xff00) != 0) {
                                                return -pos;
                                        }
                                        int x = location >> 8 & 0x3f;
                                        int y = location & 0x3f;
                                        if (x < minX) {
                                                return -pos;
                                        }
                                        if (y < minY) {
                                                return -pos;
                                        }
                                        if (x > minX + width) {
                                                return -pos;
                                        }
                                        if (y > minY + height) {
                                                return -pos;
                                        }
                                        return pos;
                                }
                        case 3:
                                if (levelData[pos++] == currentScene) {
                                        return pos;
                                }
                                break;
                        case 6:
                                {
                                        int flag = levelData[pos++] & 0xff;
                                        int value = levelData[pos++] & 0xff;
                                        if (unlockFlags[flag] == value) {
                                                return pos;
                                        }
                                        break;
                                }
                        case 7:
                                {
                                        int side = levelData[pos++] & 0xff;
                                        int stat = levelData[pos++] & 0xff;
                                        int compare = levelData[pos++] & 0xff;
                                        int value = levelData[pos++] & 0xff;
                                        if (compare == 0) {
                                                if (stats[side][stat] == value) {
                                                        return pos;
                                                }
                                                break;
                                        }
                                        if (compare == 1) {
                                                if (stats[side][stat] > value) {
                                                        return pos;
                                                }
                                                break;
                                        }
                                        if (compare == 2 && stats[side][stat] < value) {
                                                return pos;
                                        }
                                        break;
                                }
                        case 8:
                                if (!enemyBuildingHit) {
                                        return -pos;
                                }
                                winTimerOn = true;
                                if (winTimer > 500) {
                                        endBattle(0, 22, 0);
                                        winTimerOn = false;
                                }
                                if (selectMode == 3) {
                                        winTimer = 0;
                                        return pos;
                                }
                                break;
                        default:
                                break;
                }
                return -pos;
        }

        private int findEvent(int side, int event) {
                int j = 0;
                for (int k = 0; k < eventCount; k++) {
                        if ((side < 0 || eventLog[j++] == side) && eventLog[j++] == event) {
                                return eventLog[j];
                        }
                }
                return -1;
        }

        private void logEvent(int side, int event, int type) {
                if (eventCount >= 15) {
                        return;
                }
                int i = eventCount * 3;
                eventLog[i++] = side;
                eventLog[i++] = event;
                eventLog[i] = type;
                eventCount++;
        }

        // Executes operations until the terminator 126 and returns the position after it.
        private int executeOps(int pos, int scriptStart) {
                while (true) {
                        int y, k, target;
                        switch (levelData[pos++]) {
                                case 15:
                                        cellY = levelData[pos++];
                                        cellX = levelData[pos++];
                                        break;
                                case 17:
                                        pos++;
                                        ringShown = false;
                                        break;
                                case 8:
                                        byte statSide = levelData[pos++];
                                        int stat = levelData[pos++] & 0xff;
                                        byte statValue = levelData[pos++];
                                        if (statSide == -1) {
                                                for (int s = 0; s < 2; s++) {
                                                        stats[s][stat] = statValue;
                                                }
                                                break;
                                        }
                                        stats[statSide][stat] = statValue;
                                        break;
                                case 11:
                                        byte effectSide = levelData[pos++];
                                        byte effectType = levelData[pos++];
                                        if (effectSide == 0) {
                                                playerSkillActive = true;
                                                skillSide = 0;
                                        } else {
                                                enemySkillActive = true;
                                                skillSide = 1;
                                        }
                                        casterOffset = 0;
                                        skillType = effectType;
                                        skillX = cellX;
                                        skillY = cellY;
                                        frame = 0;
                                        break;
                                case 9:
                                        int flag = levelData[pos++] & 0xff;
                                        int flagValue = levelData[pos++] & 0xff;
                                        unlockFlags[flag] = (byte) flagValue;
                                        break;
                                case 16:
                                        ringX = levelData[pos++];
                                        ringY = levelData[pos++];
                                        colorIndex = levelData[pos++];
                                        ringShown = true;
                                        break;
                                case 3:
                                        int counter = levelData[pos++] & 0xff;
                                        counters[counter] = 0;
                                        break;
                                case 14:
                                        int weatherOff = levelData[pos++];
                                        if (weatherOff == 0) {
                                                weatherShown = true;
                                        } else {
                                                weatherShown = false;
                                        }
                                        animFrame = levelData[pos++];
                                        break;
                                case 5:
                                        pos++;
                                        endBattle(0, 22, 1);
                                        break;
                                case 18:
                                        int tileSide = levelData[pos++] & 0xff;
                                        final int tileKind = levelData[pos++] & 0xff;
                                        final int tileX = levelData[pos++] & 0xff;
                                        final int tileY = levelData[pos++] & 0xff;
                                        placeBuilding(tileSide, tileKind, tileX, tileY, 255, false);
                                        break;
                                case 0:
                                        viewReset = true;
                                        pos++;
                                        final int screen = levelData[pos++] & 0xff;
                                        setScreen(scriptTextTable, screen);
                                        if (gameMode == 16 && scriptTextTable == 15 && levelData[pos - 1] == 23) {
                                                exitRequested = true;
                                        }
                                        break;
                                case 12:
                                        final int scene = levelData[pos++];
                                        requestScene(scene);
                                        break;
                                case 6:
                                        int side = levelData[pos++] & 0xff;
                                        int kind = levelData[pos++] & 0xff;
                                        int x = levelData[pos++] & 0xff;
                                        y = levelData[pos++] & 0xff;
                                        placeUnit(side, kind, x, y, false);
                                        break;
                                case 13:
                                        final int textTable = levelData[pos++] & 0xff;
                                        final int textIndex = levelData[pos++] & 0xff;
                                        openScreen(textTable, textIndex);
                                        break;
                                case 10:
                                        marqueeOffset = 0;
                                        if (levelData[pos] == -1) {
                                                caption = null;
                                                pos += 2;
                                                messageTimer = 0;
                                        } else {
                                                message = TextTable.lookup(14, levelData[pos++]);
                                                messageTimer = levelData[pos++];
                                        }
                                        break;
                                case 4:
                                        pos++;
                                        endBattle(0, 22, 0);
                                        break;
                                case 7:
                                        side = levelData[pos++] & 0xff;
                                        byte filter = levelData[pos++];
                                        x = levelData[pos++] & 0xff;
                                        y = levelData[pos++] & 0xff;
                                        int offset = 0;
                                        if (filter == -1) {
                                                for (k = 0; k < stats[side][2]; k++) {
                                                        if ((unitData[side][offset + 3] & 0xff) < 2) {
                                                                unitData[side][offset + 2] = (short) ((x << 8 | y) & 0xffff);
                                                        }
                                                        offset += 8;
                                                }
                                                break;
                                        }
                                        if (filter < 0) {
                                                int type = -filter;
                                                for (k = 0; k < stats[side][2]; k++) {
                                                        if ((unitData[side][offset + 3] & 0xff) == type) {
                                                                unitData[side][offset + 2] = (short) ((x << 8 | y) & 0xffff);
                                                        }
                                                        offset += 8;
                                                }
                                                break;
                                        }
                                        updateMoveStep(side, pos << 3);
                                        break;
                                case 1:
                                        target = findStatement(levelData[pos++] & 0xff);
                                        if (levelData[target] < 0) {
                                                levelData[target] = (byte) -levelData[target];
                                        }
                                        break;
                                case 2:
                                        byte statement = levelData[pos++];
                                        target = scriptStart;
                                        if (statement >= 0) {
                                                target = findStatement(statement);
                                        }
                                        if (levelData[target] > 0) {
                                                levelData[target] = (byte) -levelData[target];
                                        }
                                        stageIndex = target;
                                        break;
                                case 126:
                                        return pos;
                                default:
                                        break;
                        }
                }
        }

        // Skips a whole statement (condition and its operations).
        private int skipStatement(int pos) {
                int conditionType;
                if ((conditionType = levelData[pos++]) < 0) {
                        conditionType = -conditionType;
                }
                switch (conditionType) {
                        case 1:
                                pos += 7;
                                break;
                        case 2:
                                pos += 2;
                                break;
                        case 3:
                                pos++;
                                break;
                        case 4:
                                pos += 5;
                                break;
                        case 5:
                        case 6:
                                pos += 3;
                                break;
                        case 7:
                                pos += 4;
                                break;
                        case 8:
                        default:
                                break;
                }
                return skipOps(pos);
        }

        // Skips operations up to and including the terminator 126.
        private int skipOps(int pos) {
                while (true) {
                        switch (levelData[pos++]) {
                                case 8:
                                case 16:
                                        pos += 3;
                                        break;
                                case 6:
                                case 7:
                                case 18:
                                        pos += 4;
                                        break;
                                case 15:
                                case 14:
                                case 13:
                                case 11:
                                case 10:
                                case 9:
                                case 0:
                                        pos += 2;
                                        break;
                                case 12:
                                case 5:
                                case 4:
                                case 3:
                                case 2:
                                case 1:
                                        pos++;
                                default:
                                        break;
                                case 126:
                                        return pos;
                        }
                }
        }

        private int findStatement(int statementIndex) {
                int i = 0;
                for (int j = 0; j < statementIndex; j++) {
                        i = skipStatement(i);
                }
                return i;
        }

        private boolean buildNextBuilding() {
                if (nextBuildKind == -1) {
                        return true;
                }
                if (!canAfford(1, 1, nextBuildKind)) {
                        return false;
                }
                int base;
                if ((base = stats[1][8]) == -1) {
                        return true;
                }
                int free = findFreeTile(base, 1, nextBuildKind);
                placeBuilding(1, nextBuildKind, free >> 8 & 0xff, free & 0xff, 1073741824, false);
                return true;
        }

        // Searches growing rings around origin (packed x << 8 | y) for a free tile.
        private int findFreeTile(int origin, int side, int kind) {
                int tries = 0;
                int lo = -2;
                int hi = 2;
                int ox = origin >>> 8;
                int oy = origin & 0xff;
                do {
                        for (int dx = lo; dx <= hi; dx += 2) {
                                for (int dy = lo; dy <= hi; dy += 2) {
                                        int x = ox + dx;
                                        int y = oy + dy;
                                        if ((x | y) >= 0 && x < gridHeight && y < gridWidth) {
                                                int idx = x + (y << 6);
                                                if (!isTileBlocked(idx, side, kind) && (tileFlags[idx] & 0x300) == 0 && (tileFlags[idx] & 0xfff) == 0) {
                                                        return x << 8 | y;
                                                }
                                        }
                                }
                        }
                        lo--;
                        hi++;
                } while (tries++ < 10);
                return origin;
        }

        private int findFreeTileNear(int origin) {
                int tries = 0;
                int lo = -2;
                int hi = 2;
                int ox = origin >>> 8;
                int oy = origin & 0xff;
                do {
                        for (int dx = lo; dx <= hi; dx += 2) {
                                for (int dy = lo; dy <= hi; dy += 2) {
                                        int x = ox + dx;
                                        int y = oy + dy;
                                        if ((x | y) >= 0 && x < gridHeight && y < gridWidth) {
                                                int idx = x + (y << 6);
                                                if ((tileFlags[idx] & 0x300) == 0 && (tileFlags[idx] & 0xfff) == 0) {
                                                        return x << 8 | y;
                                                }
                                        }
                                }
                        }
                        lo--;
                        hi++;
                } while (tries++ < 10);
                return origin;
        }

        // Returns true when a building would overlap another; idle units in the way are sent aside.
        private boolean isTileBlocked(int tile, int side, int kind) {
                int sizeIdx = getBuildingImage(side, kind) - 72;
                byte w = footprints[sizeIdx << 1];
                byte h = footprints[(sizeIdx << 1) + 1];
                int base = -65;
                r0:
                {
                        for (int dr = 0; dr < h + 2; dr++) {
                                for (int dc = 0; dc < w + 2; dc++) {
                                        if (tile + base + dc <= 4095 && tile + base + dc >= 0) {
                                                switch (tileFlags[tile + base + dc] & 0x300) {
                                                        case 256:
                                                                break r0;
                                                }
                                        }
                                }
                                base += 64;
                        }
                        int rowBase = 0;
                        for (int row = 0; row < h; row++) {
                                for (int col = 0; col < w; col++) {
                                        if (tile + rowBase + col <= 4095 && tile + rowBase + col >= 0) {
                                                switch (tileFlags[tile + rowBase + col] & 0x300) {
                                                        case 512:
                                                                short flags;
                                                                int owner = ((flags = tileFlags[tile + rowBase + col]) & 0xc00) >>> 10 & 1;
                                                                int unitOffset = (flags & 0xff) << 3;
                                                                short pos;
                                                                int unitX = (pos = unitData[owner][unitOffset]) >> 8 & 0xff;
                                                                int unitY = pos & 0xff;
                                                                int newX = unitX + 1;
                                                                int newY = unitY + 1;
                                                                int step = 0;
                                                                int dir = 1;
                                                                int tries = 0;
                                                                int ring = 1;

                                                                if ((unitData[owner][unitOffset + 6] & 0xf00) == 0 && unitData[owner][unitOffset] == unitData[owner][unitOffset + 2]) {
                                                                        while ((tileFlags[newX + (newY << 6) & 0xfff] & 0xfff) != 0 || ((newX | newY) & ~0x3f) != 0) {
                                                                                if (++step > 8) {
                                                                                        ring++;
                                                                                        step = 0;
                                                                                        dir = 1;
                                                                                }
                                                                                int dirIndex = (dir << 1 & 0xf) + 0;
                                                                                newX = unitX + directionTable[dirIndex] * ring;
                                                                                newY = unitY + directionTable[dirIndex + 1] * ring;
                                                                                dir = (dir + 1) % 7;
                                                                                if (tries++ >= 64) {
                                                                                        break;
                                                                                }
                                                                        }
                                                                        short newPos = (short) ((newX << 8 | newY) & 0xffff);
                                                                        unitData[owner][unitOffset + 1] = unitData[owner][unitOffset];
                                                                        unitData[owner][unitOffset + 2] = newPos;
                                                                        unitData[owner][unitOffset + 3] &= 0xff;
                                                                        unitData[owner][unitOffset + 7] = 0;
                                                                        updateMoveStep(owner, unitOffset);
                                                                        break;
                                                                }
                                                                break r0;
                                                }
                                        }
                                }
                                rowBase += 64;
                        }
                        return false;
                }
                return true;
        }

    private boolean hasUnitInFootprint(int tile, int n2, int kind) {
        n2 = this.getBuildingImage(n2, kind) - 72;
        final byte w = footprints[n2 << 1];
        final byte h = footprints[(n2 << 1) + 1];
        int rowBase = 0;
        for (int i = 0; i < h; ++i) {
            for (int j = 0; j < w; ++j) {
                if (tile + rowBase + j <= 4095 && tile + rowBase + j >= 0) {
                    switch (tileFlags[tile + rowBase + j] & 0x300) {
                        case 512: {
                            return true;
                        }
                    }
                }
            }
            rowBase += 64;
        }
        return false;
    }

    private void findNextBuild() {
        int pos = this.buildOrderPos;
        while (buildOrder[pos] >= 0) {
            if (this.countBuildings(1, buildOrder[pos], false) < buildOrder[pos + 1]) {
                this.nextBuildKind = buildOrder[pos];
                return;
            }
            pos += 2;
        }
        if (buildOrder[pos] == -1) {
            this.buildOrderPos = pos + 1;
        }
        this.nextBuildKind = -1;
    }

    private boolean trainEnemyUnit(int unitType) {
        int population = this.stats[1][2] + this.stats[1][49];
        if (this.stats[1][3] > population && population < 30) {
            if (!this.canAfford(1, 0, unitType)) return false;
            final int playerTier = this.stats[0][0];
            switch (unitType) {
                case 2: {
                    if (playerTier != 0) {
                        unitType = 3;
                        break;
                    }
                    break;
                }
                case 3: {
                    if (playerTier == 0) {
                        unitType = 2;
                        break;
                    }
                    break;
                }
                case 5: {
                    if (playerTier >= 2) {
                        unitType = 6;
                        break;
                    }
                    break;
                }
                case 6: {
                    if (playerTier < 2) {
                        unitType = 5;
                        break;
                    }
                    break;
                }
                case 8: {
                    if (this.countBuildings(1, 3, true) == 0) return false;
                    break;
                }
            }
            if (this.stats[1][57 + unitType] + this.stats[1][67 + unitType] >= this.stats[1][77 + unitType]) return false;
            this.queueUnit(1, unitType);
            return true;
        }
        return false;
    }

    private int findNearestResource(final int origin, final int resourceFlags) {
        int x = origin >> 8 & 0x3F;
        int y = origin & 0x3F;
        final int resourceKind = resourceFlags & 0x3;
        int direction = 0;
        int legLength = 2;
        int legStep = 0;
        int legCount = 0;
        short cached = 0;
        switch (resourceKind) {
            case 1: {
                cached = this.cachedWoodTile;
                break;
            }
            case 2: {
                cached = this.cachedFoodTile;
                break;
            }
            case 3: {
                cached = this.cachedOreTile;
                break;
            }
        }
        if (cached >= 0) {
            x = (cached >> 8 & 0x3F);
            y = (cached & 0x3F);
            if ((this.tileFlags[x + (y << 6)] & 0x7FFF) != 0x0) {
                return cached;
            }
        }
        // walk outward in a square spiral until a matching tile is found
        for (int step = 0; step < 65536; ++step) {
            if (((x | y) & 0xFFFFFFC0) == 0x0) {
                final int cell = x + (y << 6);
                if ((this.tileFlags[cell] & 0x300) == 0x300 && (this.tileFlags[cell] & 0x3) == resourceKind) {
                    final short found = (short)(x << 8 | y);
                    switch (resourceKind) {
                        case 1: {
                            this.cachedWoodTile = found;
                            break;
                        }
                        case 2: {
                            this.cachedFoodTile = found;
                            break;
                        }
                        case 3: {
                            this.cachedOreTile = found;
                            break;
                        }
                    }
                    return found;
                }
            }
            switch (direction) {
                case 0: {
                    ++x;
                    break;
                }
                case 1: {
                    ++y;
                    break;
                }
                case 2: {
                    --x;
                    break;
                }
                case 3: {
                    --y;
                    break;
                }
            }
            ++legStep;
            if (legStep == legLength) {
                legStep = 0;
                ++legCount;
                direction = (direction + 1 & 0x3);
                if (legCount == 2) {
                    legCount = 0;
                    ++legLength;
                }
            }
        }
        return origin;
    }

    private int pickNeededResource(final int side) {
        final int woodStock = this.stats[side][5];
        final int oreStock = this.stats[side][7];
        final int totalStock = woodStock + oreStock + this.stats[side][6];
        if ((woodStock << 16) / totalStock < 21845) return 769;
        if ((oreStock << 16) / totalStock < 21845) return 771;
        return 770;
    }

    private boolean tryMoveAndAttack(final int side, final int offset) {
        final int unitType = this.unitData[side][offset + 3] & 0xFF;
        final int x = this.unitData[side][offset + 0] >> 8 & 0xFF;
        final int y = this.unitData[side][offset + 0] & 0xFF;
        int rangeSq = 0;
        switch (unitType) {
            case 4:
            case 5:
            case 8: {
                rangeSq = 16;
                break;
            }
            case 1:
            case 2:
            case 3:
            case 6:
            case 7: {
                rangeSq = 9;
                break;
            }
            case 9: {
                rangeSq = 1;
                break;
            }
        }
        final int enemySide = side ^ 1;
        int enemyCount = this.stats[enemySide][2];
        int enemyIndex = 0;
        int enemyOffset = 0;
        while (enemyIndex < enemyCount) {
            final int enemyX = this.unitData[enemySide][enemyOffset] >> 8 & 0xFF;
            final int enemyY = this.unitData[enemySide][enemyOffset] & 0xFF;
            final int dx = enemyX - x;
            final int dy = enemyY - y;
            final int distanceSq;
            if ((distanceSq = dx * dx + dy * dy) <= 1) {
                this.unitData[side][offset + 7] &= 0xFFF0;
                this.unitData[side][offset + 7] |= 0x2;
                this.unitData[side][offset + 5] = this.unitData[enemySide][enemyOffset + 0];
                this.unitData[side][offset + 2] = this.unitData[side][offset + 0];
                this.updateDirectionFlags(side, offset, enemyX, enemyY);
                if ((this.unitData[enemySide][enemyOffset + 7] & 0xF) == 2) return true;
                this.unitData[enemySide][enemyOffset + 7] &= 0xFFF0;
                this.unitData[enemySide][enemyOffset + 7] |= 0x2;
                this.unitData[enemySide][enemyOffset + 5] = this.unitData[side][offset + 0];
                this.unitData[enemySide][enemyOffset + 2] = this.unitData[enemySide][enemyOffset + 2];
                this.updateDirectionFlags(enemySide, enemyOffset, x, y);
                return true;
            }
            if (distanceSq <= rangeSq) {
                switch (unitType) {
                    case 4:
                    case 8: {
                        this.unitData[side][offset + 7] &= 0xFFF0;
                        this.unitData[side][offset + 7] |= 0x2;
                        this.unitData[side][offset + 5] = this.unitData[enemySide][enemyOffset + 0];
                        this.unitData[side][offset + 2] = this.unitData[side][offset + 0];
                        this.updateDirectionFlags(side, offset, enemyX, enemyY);
                        if ((this.unitData[enemySide][enemyOffset + 7] & 0xF) == 2) return true;
                        this.unitData[enemySide][enemyOffset + 2] = this.unitData[side][offset + 0];
                        this.updateDirectionFlags(enemySide, enemyOffset, x, y);
                        return true;
                    }
                    default: {
                        this.unitData[side][offset + 2] = this.unitData[enemySide][enemyOffset + 0];
                        return true;
                    }
                }
            } else {
                ++enemyIndex;
                enemyOffset += 8;
            }
        }
        return false;
    }

    private void targetNearestBuilding(final int side, final int offset) {
        final int unitType = this.unitData[side][offset + 3] & 0xFF;
        final int x = this.unitData[side][offset + 0] >> 8 & 0x3F;
        final int y = this.unitData[side][offset + 0] & 0x3F;
        int rangeSq = 0;
        switch (unitType) {
            case 4:
            case 5:
            case 8: {
                rangeSq = 16;
                break;
            }
            case 1:
            case 2:
            case 3:
            case 6:
            case 7: {
                rangeSq = 9;
                break;
            }
            case 9: {
                rangeSq = 1;
                break;
            }
        }
        final int enemySide = side ^ 1;
        int buildingCount = this.stats[enemySide][4];
        int bestDistance = Integer.MAX_VALUE;
        int bestOffset = -1;
        int buildingIndex = 0;
        int buildingOffset = 0;
        while (buildingIndex < buildingCount) {
            final int buildingX = this.buildingData[enemySide][buildingOffset + 0] >> 8 & 0x3F;
            final int buildingY = this.buildingData[enemySide][buildingOffset + 0] & 0x3F;
            int distanceSq;
            if ((distanceSq = (buildingX - x) * (buildingX - x) + (buildingY - y) * (buildingY - y)) > 0 && distanceSq <= rangeSq) {
                if ((this.buildingData[enemySide][buildingOffset + 3] & 0xFF) == 0xC) {
                    bestOffset = buildingOffset;
                    break;
                }
                if (distanceSq < bestDistance) {
                    bestDistance = distanceSq;
                    bestOffset = buildingOffset;
                }
            }
            ++buildingIndex;
            buildingOffset += 4;
        }
        if (bestOffset >= 0) {
            switch (unitType) {
                case 4:
                case 8: {
                    this.unitData[side][offset + 7] &= 0xFFF0;
                    this.unitData[side][offset + 7] |= 0x2;
                    this.unitData[side][offset + 5] = (short)this.buildingData[enemySide][bestOffset + 0];
                    this.updateDirectionFlags(side, offset, this.buildingData[enemySide][bestOffset + 0] >> 8 & 0x3F, this.buildingData[enemySide][bestOffset + 0] & 0x3F);
                    this.unitData[side][offset + 2] = this.unitData[side][offset + 0];
                    break;
                }
                default: {
                    this.unitData[side][offset + 2] = (short)this.buildingData[enemySide][bestOffset + 0];
                    break;
                }
            }
        }
    }

    private void applyTileDamage(final int side, final int attackerOffset, final int cell, final int targetSide) {
        final int attackerType = this.unitData[side][attackerOffset + 3] & 0xFF;
        switch (this.tileFlags[cell] & 0x300) {
            case 256: {
                final int buildingOffset = (this.tileFlags[cell] & 0xFF) << 2;
                int hp = this.buildingData[targetSide][buildingOffset + 2] & 0xFF;
                final int buildingType = this.buildingData[targetSide][buildingOffset + 3] & 0xFF;
                int damage = (this.stats[side][13 + attackerType] << 4) / this.stats[targetSide][buildingType + 33];
                if (buildingType == 13) {
                    damage = (this.stats[side][13 + attackerType] << 4) / this.stats[targetSide][93];
                }
                hp -= damage;
                if (this.gameMode == 16 && targetSide == 1 && buildingType == 9 && hp < 50 && !this.exitRequested) {
                    hp += damage;
                }
                if (hp > 0) {
                    this.buildingData[targetSide][buildingOffset + 2] &= 0xFFFFFF00;
                    this.buildingData[targetSide][buildingOffset + 2] |= (hp | Integer.MIN_VALUE | 0x10000000);
                } else {
                    this.removeBuilding(targetSide, this.tileFlags[cell] & 0xFF);
                    this.unitData[side][attackerOffset + 7] = 0;
                }
                if (targetSide == 0) {
                    this.showAttackWarning();
                    break;
                }
                if (targetSide == 1) {
                    this.enemyBuildingHit = true;
                    break;
                }
                break;
            }
            case 512: {
                final int unitOffset = (this.tileFlags[cell] & 0xFF) << 3;
                int hp = this.unitData[targetSide][unitOffset + 4] & 0xFF;
                final int unitType = this.unitData[targetSide][unitOffset + 3] & 0xFF;
                int damage = (this.stats[side][13 + attackerType] << 4) / this.stats[targetSide][23 + unitType];
                hp -= damage;
                if ((this.gameMode == 16 || this.cutsceneMode) && targetSide == 0) {
                    hp += damage;
                }
                if (hp > 0) {
                    this.unitData[targetSide][unitOffset + 4] &= 0xFF00;
                    this.unitData[targetSide][unitOffset + 4] |= (hp | 0x1000);
                    if (attackerOffset >= 0) {
                        this.unitData[targetSide][unitOffset + 2] = this.unitData[side][attackerOffset + 0];
                    }
                    break;
                }
                if (this.sprites[targetSide][unitOffset >> 3] != null) {
                    this.sprites[targetSide][unitOffset >> 3].hidden = true;
                    if (!this.sprites[targetSide][unitOffset >> 3].hasState(6) && !this.sprites[targetSide][unitOffset >> 3].hasState(7)) {
                        break;
                    }
                    this.removeUnit(targetSide, this.tileFlags[cell] & 0xFF);
                    this.unitData[side][attackerOffset + 7] = 0;
                    break;
                } else {
                    break;
                }
            }
        }
    }

    private void applyDemolishTick(final int side, final int offset, final int tileFlag) {
        switch (tileFlag & 0x300) {
            case 256: {
                final int buildingOffset = (tileFlag & 0xFF) << 2;
                int hp = this.buildingData[side][buildingOffset + 2] & 0xFF;
                final int buildingType = this.buildingData[side][buildingOffset + 3] & 0xFF;
                hp -= 8;
                if (hp > 0) {
                    this.buildingData[side][buildingOffset + 2] &= 0xFFFFFF00;
                    this.buildingData[side][buildingOffset + 2] |= (hp | Integer.MIN_VALUE | 0x8000000);
                    break;
                }
                this.removeBuilding(side, tileFlag & 0xFF);
                if (buildingType == 11 && this.stats[0][2] > this.stats[0][3]) {
                    this.stats[0][3] = this.stats[0][2];
                }
                this.halfRefund = true;
                this.refundCost(side, 1, buildingType);
                if (side == 0) {
                    this.messageTimer = 20;
                    this.message = String.valueOf(TextTable.lookup(6, buildingType)) + TextTable.lookup(6, 18);
                    break;
                }
                break;
            }
            case 512: {
                final int unitOffset = (tileFlag & 0xFF) << 3;
                int hp = this.unitData[side][unitOffset + 4] & 0xFF;
                final int unitType = this.unitData[side][unitOffset + 3] & 0xFF;
                hp -= 8;
                if (hp > 0) {
                    this.unitData[side][unitOffset + 4] &= 0xFF00;
                    this.unitData[side][unitOffset + 4] |= (hp | 0x800);
                    if (offset >= 0) {
                        return;
                    }
                }
                this.sprites[side][unitOffset >> 3].hidden = true;
                if (!this.sprites[side][unitOffset >> 3].hasState(6) && !this.sprites[side][unitOffset >> 3].hasState(7)) {
                    break;
                }
                this.removeUnit(side, tileFlag & 0xFF);
                this.halfRefund = true;
                this.refundCost(side, 0, unitType);
                if (side == 0) {
                    this.messageTimer = 20;
                    this.message = String.valueOf(TextTable.lookup(31, unitType)) + TextTable.lookup(31, 11);
                    break;
                }
                break;
            }
        }
    }

    private void repairBuilding(final int side, final int offset) {
        final short targetPos = this.unitData[side][offset + 5];
        final int cell = (targetPos >>> 8) + ((targetPos & 0xFF) << 6);
        final int buildingOffset = (this.tileFlags[cell] & 0xFF) << 2;
        int hp = this.buildingData[side][buildingOffset + 2] & 0xFF;
        if ((this.nextRandom() & 0x1) == 0x0) {
            ++hp;
        }
        if (hp <= 255) {
            this.buildingData[side][buildingOffset + 2] &= 0xFFFFFF00;
            this.buildingData[side][buildingOffset + 2] |= (hp | Integer.MIN_VALUE);
            return;
        }
        this.unitData[side][offset + 7] = 0;
    }

    private int chooseDropOff(final int side, final int pos, final int order) {
        int dropOff;
        if ((dropOff = this.stats[side][8]) == -1) return pos;
        switch (order & 0xF0) {
            case 16:
            case 48: {
                int bestDistance = MathUtil.squaredDistance(dropOff >> 8 & 0xFF, dropOff & 0xFF, pos >> 8 & 0xFF, pos & 0xFF);
                int bestDropOff = 0;
                for (int j = 0; j < 2; ++j) {
                    final int distance;
                    if (this.stats[side][10 + j] > 0 && (distance = MathUtil.squaredDistance(pos >> 8 & 0xFF, pos & 0xFF, this.stats[side][10 + j] >> 8 & 0xFF, this.stats[side][10 + j] & 0xFF)) <= bestDistance) {
                        bestDistance = distance;
                        bestDropOff = this.stats[side][10 + j];
                    }
                }
                if (bestDropOff == 0) break;
                return bestDropOff;
            }
            case 32: {
                int altDropOff;
                if ((altDropOff = this.stats[side][9]) > 0) {
                    final int x = pos >> 8 & 0xFF;
                    final int y = pos & 0xFF;
                    if (MathUtil.squaredDistance(altDropOff >> 8 & 0xFF, altDropOff & 0xFF, x, y) <= MathUtil.squaredDistance(dropOff >> 8 & 0xFF, dropOff & 0xFF, x, y)) {
                        dropOff = altDropOff;
                    }
                }
                return dropOff;
            }
        }
        return dropOff;
    }

    private void updateVisibility() {
        for (int i = 0; i < this.stats[0][2]; ++i) {
            this.revealAround(0, i);
        }
        if (this.stats[0][4] <= 0) return;
        final int buildingOffset = this.frame % this.stats[0][4] << 2;
        final int y = this.buildingData[0][buildingOffset + 0] & 0xFF;
        final int x = this.buildingData[0][buildingOffset + 0] >> 8 & 0xFF;
        if ((this.buildingData[0][buildingOffset + 2] & 0x40000000) == 0x0) {
            if ((this.buildingData[0][buildingOffset + 3] & 0xFF) == 0xC) {
                this.revealArea(x, y, 6);
                return;
            }
            this.revealArea(x, y, 3);
        }
    }

    private void leaveScene() {
        if (this.nextScene == this.currentScene) return;
        images[41] = null;
        switch (this.currentScene) {
            case 0x1: {
                this.restoreCamera();
                return;
            }
            case 0x2: {
                this.clipLeft = 0;
                this.clipTop = 27;
                this.clipBottom = screenHeight;
                this.clipRight = screenWidth;
                this.resetTextLayout(this.textLines);
                return;
            }
            case 0x4:
            case 0x10:
            case 0x17: {
                this.resetClip();
                this.resetTextLayout(this.textLines);
                return;
            }
            case 0x7: {
                this.menuItems = null;
                this.resetTextLayout(this.textLines);
                return;
            }
            case 0xB: {
                this.finishLevelSetup();
                return;
            }
            case 0xE: {
                this.resetTextLayout(this.textLines);
                clearImageCache();
                break;
            }
            case 0xF:
            case 0x11: {
                this.savedGamesTitle = null;
                this.loadLabel = null;
                this.deleteLabel = null;
                clearImageCache();
                break;
            }
            case 0x13: {
                this.resetObjects();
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

    private void restoreCamera() {
        this.viewX = this.savedViewX;
        this.viewY = this.savedViewY;
        this.cellX = this.prevCellX;
        this.cellY = this.prevCellY;
        this.heldCommand = -1;
        this.command = -1;
    }

    private void updateMoveStep(final int side, final int offset) {
        final short moveState = this.unitData[side][offset + 6];
        if ((moveState & 0xF00) == 0x0 && this.unitData[side][offset + 2] != this.unitData[side][offset + 0]) {
            final int index = offset >> 3;
            if (side == 0) {
                this.fogAround(0, index);
                if (this.stepAlongPath(side, index)) {
                    this.updateFacing(0, index);
                }
                this.revealAround(0, index);
                return;
            }
            if (this.stepAlongPath(side, index)) {
                this.updateFacing(side, index);
            }
        } else {
            int stepCost = 0;
            if (moveState != 0) {
                switch (this.unitData[side][offset + 3] & 0xFF) {
                    case 0:
                    case 7:
                    case 8: {
                        stepCost = 512;
                        break;
                    }
                    case 2:
                    case 4: {
                        stepCost = 1024;
                        break;
                    }
                    case 3:
                    case 5:
                    case 6: {
                        stepCost = 1280;
                        break;
                    }
                    case 1:
                    case 9: {
                        stepCost = 1536;
                        break;
                    }
                }
                this.unitData[side][offset + 6] = (short)(moveState - stepCost & 0xF00 | (moveState & 0xFF));
                if (moveState < this.unitData[side][offset + 6]) {
                    this.unitData[side][offset + 6] &= 0xFF;
                }
            }
        }
    }

    private boolean stepAlongPath(final int side, final int index) {
        final int offset = index << 3;
        final short pos = this.unitData[side][offset];
        final short dest = this.unitData[side][offset + 2];
        if (pos == dest) {
            return false;
        }
        final short prevPos = this.unitData[side][offset + 1];
        int x = pos >> 8 & 0xFF;
        int y = pos & 0xFF;
        final short mapEntry = (short)(this.tileFlags[(y << 6) + x] & 0xFFF);
        int oldX = x;
        int oldY = y;
        int dy = (dest & 0xFF) - y;
        int dx = (dest >> 8 & 0xFF) - x;
        int stepY = 1;
        if (dy == 0) {
            stepY = 0;
        } else if (dy < 0) {
            stepY = -1;
            dy = -dy;
        }
        int stepX = 1;
        if (dx == 0) {
            stepX = 0;
        } else if (dx < 0) {
            stepX = -1;
            dx = -dx;
        }
        // line-stepping error term kept in the high byte of slot 3
        final int error = this.unitData[side][offset + 3] >> 8;
        int newError;
        if (dy > dx) {
            if ((newError = error + dy) << 1 >= dx) {
                x += stepX;
                newError -= dx;
            }
            y += stepY;
        } else {
            if ((newError = error + dx) << 1 >= dy) {
                y += stepY;
                newError -= dy;
            }
            x += stepX;
        }
        this.unitData[side][offset + 3] &= 0xFF;
        this.unitData[side][offset + 3] |= newError << 8;
        if ((x & 0x3F) > 63) {
            oldX = x;
        }
        if ((y & 0x3F) > 63) {
            oldY = y;
        }
        final short nextPos = (short)(x << 8 & 0xFF00 | y & 0xFF);
        if ((this.tileFlags[(y << 6) + x] & 0xFFF) != 0x0 || nextPos == prevPos) {
            if (nextPos == dest) {
                final short oldPos = this.unitData[side][offset + 0];
                this.unitData[side][offset + 1] = oldPos;
                this.unitData[side][offset + 0] = nextPos;
                this.updateFacing(side, offset >> 3);
                this.unitData[side][offset + 6] &= 0xFF;
                this.unitData[side][offset + 0] = oldPos;
                this.unitData[side][offset + 2] = oldPos;
                this.handleArrival(side, offset, x, y);
                return false;
            }
            // the table lists, per heading, offsets into its leading dx/dy pairs
            int tableIndex = ((this.unitData[side][offset + 6] & 0xFF) << 3) + 16;
            x = oldX;
            y = oldY;
            int i;
            for (i = 0; i < 7; ++i) {
                final byte dxIndex = this.directionTable[tableIndex++];
                final byte dyIndex = (byte)(dxIndex + 1);
                final int tryX = x + this.directionTable[dxIndex];
                final int tryY = y + this.directionTable[dyIndex];
                if (((tryX | tryY) & 0xFFFFFFC0) == 0x0 && (this.tileFlags[(tryY << 6) + tryX] & 0xFFF) == 0x0 && (tryX << 8 | tryY) != prevPos) {
                    x = tryX;
                    y = tryY;
                    this.unitData[side][offset + 3] &= 0xFF;
                    i = 8;
                }
            }
            if (i == 7) {
                this.unitData[side][offset + 6] &= 0xFF;
                return false;
            }
        }
        final int newX = x & 0x3F;
        final int newY = y & 0x3F;
        this.tileFlags[(oldY << 6) + oldX] &= 0xF000;
        this.tileFlags[(newY << 6) + newX] &= ~0xFFF;
        this.tileFlags[(newY << 6) + newX] |= mapEntry;
        this.unitData[side][offset + 1] = this.unitData[side][offset];
        this.unitData[side][offset] = (short)(newX << 8 | newY);
        return true;
    }


  // Derives the facing direction (0-7) from the step just taken.
  private void updateFacing(int side, int index) {
    int offset = index << 3;
    int x = (unitData[side][offset + 0] & 65280) >>> 8;
    int y = unitData[side][offset + 0] & 0xFF;
    int delta = ((unitData[side][offset + 1] & 65280) >>> 8) - x << 8 & 65280 | (unitData[side][offset + 1] & 0xFF) - y & 0xFF;
    int facing = 0;
    switch (delta)
    {
      case 1:
        facing = 2;
        unitData[side][offset + 4] |= 8192;
        unitData[side][offset + 4] |= 16384;
        break;
      case 255:
        facing = 6;
        unitData[side][offset + 4] &= -8193;
        unitData[side][offset + 4] &= -16385;
        break;
      case 256:
        facing = 0;
        unitData[side][offset + 4] |= 8192;
        unitData[side][offset + 4] &= -16385;
        break;
      case 257:
        facing = 1;
        unitData[side][offset + 4] |= 8192;
        break;
      case 511:
        facing = 7;
        unitData[side][offset + 4] &= -16385;
        break;
      case 65280:
        facing = 4;
        unitData[side][offset + 4] &= -8193;
        unitData[side][offset + 4] |= 16384;
        break;
      case 65281:
        facing = 3;
        unitData[side][offset + 4] |= 16384;
        break;
      case 65535:
        facing = 5;
        unitData[side][offset + 4] &= -8193;
    }
    unitData[side][offset + 6] = (short)(facing | 0xF00);
  }

  private void updateDirectionFlags(int side, int offset, int targetX, int targetY) {
    int x = unitData[side][offset] >> 8 & 0xFF;
    int y = unitData[side][offset] & 0xFF;
    int dx = targetX - x;
    int dy = targetY - y;
    int diff = dx - dy;
    int sum = dx + dy;
    if (diff > 0) {
      unitData[side][offset + 4] |= 16384;
    } else if (diff < 0) {
      unitData[side][offset + 4] &= -16385;
    }
    if (sum < 0) {
      unitData[side][offset + 4] |= 8192;
    } else if (sum > 0)
      unitData[side][offset + 4] &= -8193;
  }

  private void handleArrival(int side, int offset, int destX, int destY) {
    short tile = this.tileFlags[(destY << 6) + destX];
    int newOrder = 0;

    switch (tile & 0x300)
    {
      case 256:
        int buildingOwner;
        if ((buildingOwner = (tile & 0xC00) >> 10 & 0x1) == side)
        {
          int unitType = this.unitData[side][(offset + 3)] & 0xFF;
          short order = this.unitData[side][(offset + 7)];
          if (unitType <= 1)
          {
            if ((order & 0xF) == 1) {
              int resourceIndex = ((order & 0xF0) >> 4) - 1;
              newOrder = 0;
              this.unitData[side][(offset + 7)] = 0;
              int yieldScale = 256;
              if (side == 1) {
                yieldScale = this.difficultyMultiplier;
              }
              this.stats[side][(5 + resourceIndex)] += this.stats[side][(50 + resourceIndex)] * yieldScale >> 8;
              this.stats[side][91] += yieldScale >> 8;

              if (side == 0)
              {
                this.unitData[side][(offset + 2)] = this.unitData[side][(offset + 5)];
                this.unitData[side][(offset + 3)] &= 255;
              }
              else
              {
                short resourcePos;
                int resourceCell = ((resourcePos = this.unitData[side][(offset + 5)]) >>> 8) + ((resourcePos & 0xFF) << 6);
                int neededResource;
                if ((neededResource = pickNeededResource(side)) == (this.tileFlags[resourceCell] & 0x303)) {
                  this.unitData[side][(offset + 2)] = this.unitData[side][(offset + 5)];
                  this.unitData[side][(offset + 3)] &= 255;
                } else {
                  findNearestResource(this.unitData[side][(offset + 0)], neededResource);
                }
              }
            }
            else
            {
              if ((this.buildingData[side][((tile & 0xFF) << 2) + 2] & 0xFF) < 255) {
                newOrder = 4;
                this.unitData[side][(offset + 5)] = ((short)(destX << 8 | destY));
              }
            }
          }
        }
        else
        {
          newOrder = 2;
          int buildingOffset = (tile & 0xFF) << 2;
          this.unitData[side][(offset + 5)] = ((short)(destX << 8 | destY));
          this.buildingData[side][(buildingOffset + 2)] |= Integer.MIN_VALUE;
        }break;
      case 512:
        int unitOwner;
        if ((unitOwner = (tile & 0xC00) >> 10 & 0x1) == side)
        {
          newOrder = 0;
        }
        else
        {
          newOrder = 2;
          int enemyOffset = (tile & 0xFF) << 3;
          this.unitData[side][(offset + 5)] = ((short)(destX << 8 | destY));
          int unitX = this.unitData[side][offset] >> 8 & 0xFF;
          int unitY = this.unitData[side][offset] & 0xFF;
          this.unitData[unitOwner][(enemyOffset + 5)] = ((short)(unitX << 8 | unitY));
          this.unitData[unitOwner][(enemyOffset + 7)] &= 65520;
          this.unitData[unitOwner][(enemyOffset + 7)] |= 2;
          this.unitData[unitOwner][(enemyOffset + 6)] = ((short)((this.unitData[side][(offset + 6)] & 0xFF) + 4 & 0x7));
          updateDirectionFlags(unitOwner, enemyOffset, unitX, unitY); } break;
      case 768:
        if (((tile & 0x3) != 0) && ((this.unitData[side][(offset + 3)] & 0xFF) < 1)) {
          newOrder = 26115 | (tile & 0x3) << 4;
          this.unitData[side][(offset + 7)] = ((short)newOrder);
          this.unitData[side][(offset + 5)] = ((short)(destX << 8 | destY));
          this.unitData[side][(offset + 3)] &= 255;
        }
        break;
    }

    this.unitData[side][(offset + 7)] = ((short)newOrder);
  }

  // Locates the current scene's block, then loads its labels and sizes each of its objects.
  private void loadSceneData()
  {
    this.sceneOffset = 0;
    for (int page = 0; page < this.menuPage; page++) {
      this.sceneOffset = nextPageOffset(this.sceneOffset);
    }
    this.frame = 0;
    short labelCount = this.sceneData[(this.sceneOffset + 3)];
    this.menuSelection = this.sceneData[(this.sceneOffset + 1)];

    if (((this.menuPage == 11) || (this.menuPage == 13)) && (this.lastDirection == 3)) {
      this.menuSelection = this.lastDirection;
    }

    this.labels = new String[labelCount];
    for (int i = 0; i < labelCount; i++) {
      this.labels[i] = TextTable.lookup(this.menuPage + 16, i);
    }
    this.objectCount = this.sceneData[(this.sceneOffset + 2)];
    short objectSize = this.sceneData[(this.sceneOffset + 6)];
    int objectOffset = this.sceneOffset + 7;
    for (int objectIndex = 0; objectIndex < this.objectCount; objectIndex++)
    {
      switch (this.sceneData[(objectOffset + 8)] & 0xF)
      {
        case 0:
          if (this.sceneData[(objectOffset + 3)] == 10) this.sceneData[(objectOffset + 3)] = ((short)this.lineHeight); else if (this.sceneData[(objectOffset + 3)] == 15)
            this.sceneData[(objectOffset + 3)] = ((short)(this.lineHeight + 8));
          this.sceneData[(objectOffset + 6)] = ((short)measureText(this.labels[this.sceneData[(objectOffset + 9)]]));
          this.sceneData[(objectOffset + 7)] = ((short)this.lineHeight);
          break;
        case 2:
          int maxWidth = 0;
          for (int i = 0; i < this.sceneData[(objectOffset + 10)]; i++) {
            if (maxWidth < measureText(this.labels[i])) maxWidth = measureText(this.labels[i]);
          }
          this.sceneData[(objectOffset + 6)] = ((byte)(maxWidth + 8));
          this.sceneData[(objectOffset + 7)] = ((byte)this.lineHeight);
          this.sceneData[(objectOffset + 3)] = ((byte)(this.lineHeight + 20));
          break;
        case 3:
          this.fadeStep = ((byte)this.sceneData[(objectOffset + 11)]);
          this.fadeSteps = ((byte)this.sceneData[(objectOffset + 12)]);
        case 9:
          Image image;
          if ((image = loadImage(this.sceneData[(objectOffset + 9)], 0)) != null) {
            this.sceneData[(objectOffset + 6)] = ((short)image.getWidth());
            this.sceneData[(objectOffset + 7)] = ((short)image.getHeight());
          }

          break;
        default:
          break;
      }
      objectOffset += objectSize;
    }
  }

  private void drawObjects(Graphics g)
  {
    int objectOffset = this.sceneOffset + 7;
    short objectSize = this.sceneData[(this.sceneOffset + 6)];
    int offsetX = 0;
    int offsetY = 0;
    int selectedObjectOffset = 0;

    for (int objectIndex = 0; objectIndex < this.objectCount; objectIndex++)
    {
      if (objectIndex == this.menuSelection) {
        selectedObjectOffset = objectOffset;
      }
      short flags;
      if (((flags = this.sceneData[objectOffset]) & 0x20) != 0)
      {
        if ((flags & 0x40) != 0)
        {
          short placement = this.sceneData[(objectOffset + 1)];
          short width = this.sceneData[(objectOffset + 6)];
          short height = this.sceneData[(objectOffset + 7)];
          short layoutKind = this.sceneData[(objectOffset + 2)];
          int rowStep;
          if ((rowStep = this.sceneData[(objectOffset + 3)] & 0xFF) == 1) {
            offsetY = this.lineHeight >> 2;
          }
          if ((placement & 0xFFFFFF80) != 0)
          {
            if (layoutKind == -1)
              offsetY = -(screenHeight >> 3);
            else if (layoutKind == -2) {
              offsetX = -35;
              offsetY = this.lineHeight << 1;
            } else {
              offsetX = -(width >> 1);
              offsetY = (this.sceneData[(this.sceneOffset + 3)] >> 1) * this.lineHeight - (this.lineHeight >> 1);
            }
          } else {
            offsetX += 0;
            offsetY -= rowStep;
          }
          int x = offsetX + (screenWidth >> 1);
          int y = (screenHeight >> 1) - offsetY;

          // Keep the selected object inside the clip area.
          if (objectIndex == this.menuSelection) {
            if (x < this.clipLeft) offsetX -= this.clipLeft - x;
            if (y < this.clipTop) offsetY += this.clipTop - y;
            if (x + width > this.clipRight) offsetX += x + width - this.clipRight;
            if (y + height > this.clipBottom) offsetY -= y + height - this.clipBottom;
          }
          short typeFlags;
          if (((typeFlags = this.sceneData[(objectOffset + 8)]) & 0x10) == 0) {
            if ((typeFlags & 0x20) == 0) x -= (width >> 1); else
              x -= width;
          }
          if ((typeFlags & 0x40) == 0) {
            if ((typeFlags & 0x80) == 0) y -= (height >> 1); else
              y = (screenHeight >> 2) - (height >> 1);
          }
          if ((flags & 0x10) != 0) {
            if (x < 0) x = 0;
            if (y < 0) y = 0;
            if (x + width > screenWidth) x = screenWidth - width;
            if (y + height > screenHeight) y = screenHeight - height;
          }
          this.sceneData[(objectOffset + 4)] = ((byte)offsetX);
          this.sceneData[(objectOffset + 5)] = ((byte)offsetY);

          switch (this.sceneData[(objectOffset + 8)] & 0xF)
          {
          case 3:
            drawImageAt(g, x, y, this.sceneData[(objectOffset + 9)], 0);
            break;
          case 0:
            drawObjectLabel(g, x, y, objectOffset, objectIndex);
            break;
          case 2:
            if (this.menuPage == 3) drawTitleScreen(g, this.sceneData[(selectedObjectOffset + 11)]); else
              drawCenteredLabel(g, x + 3, y, objectOffset, objectIndex);
            break;
          case 7:
            g.setColor(this.sceneData[(objectOffset + 9)] & 0xFF, this.sceneData[(objectOffset + 10)] & 0xFF, this.sceneData[(objectOffset + 11)] & 0xFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
            break;
          case 8:
            this.timerLimit = this.sceneData[(objectOffset + 9)];
            g.setColor(12169392);
            g.fillRect(0, 240, screenWidth, 2);
            g.setColor(16740384);
            g.fillRect(screenWidth >> 1, 240, this.frameCounter * screenWidth / this.timerLimit, 2);
            g.fillRect((screenWidth >> 1) - this.frameCounter * screenWidth / this.timerLimit, 240, this.frameCounter * screenWidth / this.timerLimit, 2);
            break;
          case 6:
            drawPanel(g, 0, 0, screenWidth, screenHeight, 7278855, 0);
          }
        }
        else
        {
          switch (this.sceneData[(objectOffset + 8)] & 0xF)
          {
          case 5:
            this.timerLimit = this.sceneData[(objectOffset + 9)];
            if (this.frameCounter > this.timerLimit)
            {
              executeScript(objectOffset, 0);
              break;
            }
            if (this.menuPage == 4) {
              this.rightKeyShown = false;
              this.leftKeyShown = false;
              this.nextScene = 14;
            }
            break;
          case 10:
            this.clipLeft = screenWidth * this.sceneData[(objectOffset + 9)] / 100;
            this.clipTop = screenHeight * this.sceneData[(objectOffset + 10)] / 100;
            this.clipRight = screenWidth * this.sceneData[(objectOffset + 11)] / 100;
            this.clipBottom = screenHeight * this.sceneData[(objectOffset + 12)] / 100;
            g.setClip(this.clipLeft, this.clipTop, this.clipRight - this.clipLeft, this.clipBottom - this.clipTop);
          }
        }
      }
      objectOffset += objectSize;
    }
    handleKeyAction(selectedObjectOffset);
    this.heldCommand = -1;
    this.command = -1;

    this.frameCounter += 1;
  }

  private int nextPageOffset(int offset) {
    return offset + (byte)(this.sceneData[(this.sceneOffset + 6)] & 0xFF) * (byte)(this.sceneData[(this.sceneOffset + 2)] & 0xFF) + 7;
  }

  private void executeScript(int objectOffset, int confirmed)
  {
    int scriptOffset = objectOffset + 10;
    short objectSize = this.sceneData[(this.sceneOffset + 6)];

    if ((this.sceneData[(objectOffset + 8)] == 2) && (confirmed > 0)) scriptOffset += 4;
    switch (this.sceneData[scriptOffset])
    {
    case 10:
      resetClip();
      requestScene(2);
      this.mode = 3;
      this.dialogIndex = 0;
      this.nextMenuPage = -1;
      break;
    case 1:
      resetClip();
      requestScene(6);
      break;
    case 8:
      resetClip();
      requestScene(2);
      this.mode = 19;
      this.dialogIndex = 1;
      this.nextMenuPage = -1;
      break;
    case 9:
      resetClip();
      requestScene(2);
      this.mode = 19;
      this.dialogIndex = 1;
      this.nextMenuPage = -1;
      break;
    case 6:
      resetClip();
      requestScene(2);
      this.mode = 19;
      this.dialogIndex = 0;
      this.nextMenuPage = -1;
      break;
    case 7:
      requestScene(this.sceneData[(scriptOffset + 1)]);
      runAutoTrigger(objectOffset);
      this.mode = 3;
      break;
    case 2:
      requestScene(9);
      this.nextMenuPage = this.sceneData[(scriptOffset + 1)];
      this.backMenuPage = this.menuPage;
      break;
    case 15:
      resetClip();
      requestScene(15);
      break;
    case 16:
      requestScene(16);
      break;
    case 5:
      short targetIndex = this.sceneData[(scriptOffset + 1)];
      short newFlags = this.sceneData[(scriptOffset + 2)];
      int targetObjectOffset = this.sceneOffset + 7 + targetIndex * objectSize;
      this.sceneData[targetObjectOffset] = ((byte)(newFlags & 0xFF));
      break;
    case 4:
      this.dialogIndex = 1;
      requestScene(26);
      break;
    case 26:
      resetClip();
      this.dialogIndex = 0;
      requestScene(26);
      break;
    case 3:
      resetClip();

      short option = this.sceneData[(scriptOffset + 1)];
      if (this.sceneData[(scriptOffset + 3)] == 64) {
        this.sceneData[(scriptOffset + 4)] = 2;
        switch (option)
        {
        case 0:
          this.sceneData[(scriptOffset + 4)] = 7;
          this.sceneData[(scriptOffset + 5)] = 21;
          break;
        case 1:
          this.sceneData[(scriptOffset + 4)] = 15;
          break;
        case 2:
          this.sceneData[(scriptOffset + 4)] = 26;
          break;
        case 3:
          this.sceneData[(scriptOffset + 5)] = 9;
          break;
        case 4:
          this.sceneData[(scriptOffset + 4)] = 8;
          break;
        case 5:
          this.sceneData[(scriptOffset + 4)] = 6;
          break;
        case 6:
          this.sceneData[(scriptOffset + 4)] = 10;
          break;
        case 7:
          this.sceneData[(scriptOffset + 5)] = 10;
        }
      }

      if ((this.sceneData[(scriptOffset + 3)] == 67) && (confirmed != 1)) {
        this.saveData[30] = 0;

        if (option == 1) {
          closePlayer();
          this.musicOn = false;
        }
        else {
          musicPending = true;
          this.musicOn = true;
        }
      }if (this.sceneData[(scriptOffset + 3)] == 72) {
        this.saveData[29] = 0;

        if (option == 1) {
          this.saveData[29] = 1;
          this.buildHints = false;
        }
        else {
          this.buildHints = true;
        }

        saveRecord("publicrms", this.saveData, 0, this.saveData.length);
      }if (this.sceneData[(scriptOffset + 3)] == 68) {
        if (option == 0) this.saveData[65] = 0; else if (option == 1) this.saveData[65] = 1; else if (option == 2) {
          this.saveData[65] = 2;
        }
        this.aiLevel = this.saveData[65];
        saveRecord("publicrms", this.saveData, 0, this.saveData.length);
      }
      break;
    case 17:
      byte[] usedIds = new byte[7];
      for (int i = 0; i < 7; i++) {
        usedIds[i] = -1;
        if (this.saveData[(33 + (i << 1))] != 0) usedIds[i] = this.saveData[(34 + (i << 1))];
      }

      // Fill the first empty slot with the lowest id no other slot uses.
      int noFreeSlot = 0;
      int slot = 0;
      int slotOffset = 0;
      while (slot < 7)
      {
        if (this.saveData[(33 + slotOffset)] == 0)
        {
          this.saveData[(33 + slotOffset)] = ((byte)(slot + 1));
          for (int recordId = 0; recordId < 7; recordId++) {
            int taken = 0;
            for (int j = 0; j < 7; j++) {
              if ((usedIds[j] != -1) && (usedIds[j] == recordId)) {
                taken = 1;
                break;
              }
            }
            if (taken == 0)
            {
              slot = recordId;
              break;
            }
          }

          this.saveData[(34 + slotOffset)] = ((byte)slot);
          saveGame(slot);
          saveRecord("publicrms", this.saveData, 0, this.saveData.length);
          break;
        }
        if (slot == 6) noFreeSlot = 1;
        slot++;
        slotOffset += 2;
      }
      resetClip();
      requestScene(2);
      this.mode = 28;
      if (noFreeSlot != 0) this.dialogIndex = 6; else this.dialogIndex = 5;
      this.menuPage = 11;
      this.nextMenuPage = -1;
    }
  }

  private void runAutoTrigger(int objectOffset)
  {
    if ((this.sceneData[objectOffset] == -24) && (this.sceneData[(objectOffset + 8)] == 2))
      executeScript(objectOffset, 0);
  }

  private void drawObjectLabel(Graphics g, int x, int y, int objectOffset, int objectIndex)
  {
    short labelIndex = this.sceneData[(objectOffset + 9)];
    if (this.sceneData[objectOffset] == 104) {
      g.setColor(16777215);
      g.drawString(this.labels[labelIndex], x + 1, y + 1, 0);
      g.drawString("CO\u0301", 7, screenHeight - this.lineHeight - 7, 0);
      g.drawString("Kh\u00F4ng c\u00F3 s\u1EF1 th\u1ED1ng nh\u1EA5t chung", screenWidth - 7 - this.charWidth, screenHeight - this.lineHeight - 7, 0);
      return;
    }
    if (((this.sceneData[(objectOffset + 0)] & 0xFFFFFF80) != 0) && ((this.menuPage == 11) || (this.menuPage == 13)) && (objectIndex == this.menuSelection)) {
      drawImageSlice(g, x - 13, y - 2, 61, 0, 0, 13, 20, 0, 0);
      drawImageSlice(g, x + 4 * this.charWidth, y - 2, 61, 0, 0, 13, 20, 1, 0);
    }
    g.setColor(16777215);
    g.drawString(this.labels[labelIndex], x, y, 0);
  }

  private void drawCenteredLabel(Graphics g, int x, int y, int objectOffset, int objectIndex)
  {
    int labelIndex = this.sceneData[(objectOffset + 9)] + this.sceneData[(objectOffset + 11)];
    short width = this.sceneData[(objectOffset + 6)];
    short height = this.sceneData[(objectOffset + 7)];
    if (objectIndex == this.menuSelection) {
      drawFrame(g, x - 5, y, width + 10, height);

      if (this.sceneData[(objectOffset + 12)] > 1)
      {
        int arrowShift = PngRecolor.sine(this.frameCounter << 8) >> 14;
        drawImageSlice(g, x - 24 - arrowShift, y + (height >> 1) - 3, 61, 0, 0, 13, 20, 0, 0);
        drawImageSlice(g, x + width + 11 + arrowShift, y + (height >> 1) - 3, 61, 0, 0, 13, 20, 1, 0);
      }
    }
    else if ((this.sceneData[objectOffset] & 0xFFFFFF80) != 0) {
      drawFrame(g, x - 5, y, width + 10, height);
    }
    int textX = x + (width - measureText(this.labels[labelIndex]) >> 1);
    int textY = y + ((height >> 1) - (this.lineHeight >> 1) + 5);
    g.setColor(16777215);
    g.drawString(this.labels[labelIndex], textX, textY + 3, Graphics.TOP | Graphics.LEFT);
  }

  private void handleKeyAction(int objectOffset) {
    this.sceneData[(this.sceneOffset + 1)] = ((byte)this.menuSelection);
    switch (this.command)
    {
    case 2:
    case 12:
      if ((this.menuPage == 11) || (this.menuPage == 9) || (this.menuPage == 13)) {
        byte selection = (byte)this.menuSelection;
 for (int offset = this.sceneOffset + 7; (this.sceneData[offset] & 0xFFFFFF80) == 0; offset += this.sceneData[(this.sceneOffset + 6)] * selection) {
          if (--selection < 3) {
            selection = (byte)(this.sceneData[(this.sceneOffset + 2)] - 1);
 break;
          }
        }

        this.menuSelection = selection;
        this.frame = 0;
        this.lastDirection = -1;
      }
      break;
    case 4:
    case 14:
      if ((this.menuPage != 11) && (this.menuPage != 13) && (this.menuPage != 10)) {
        switch (this.sceneData[(objectOffset + 8)] & 0xF)
        {
        case 2:
          if (this.sceneData[(objectOffset + 11)] > 0) this.sceneData[(objectOffset + 11)] -= 1; else {
            this.sceneData[(objectOffset + 11)] = ((byte)(this.sceneData[(objectOffset + 12)] - 1));
          }
        }
        executeScript(objectOffset, 0);
      }
      break;
    case 6:
    case 16:
      if ((this.menuPage != 11) && (this.menuPage != 13) && (this.menuPage != 10)) {
        switch (this.sceneData[(objectOffset + 8)] & 0xF)
        {
        case 2:
          if (this.sceneData[(objectOffset + 11)] < this.sceneData[(objectOffset + 12)] - 1) this.sceneData[(objectOffset + 11)] += 1; else {
            this.sceneData[(objectOffset + 11)] = 0;
          }
        }
        executeScript(objectOffset, 0);
      }
      break;
    case 8:
    case 18:
      if ((this.menuPage == 11) || (this.menuPage == 9) || (this.menuPage == 13)) {
        byte selection = (byte)this.menuSelection;
 for (int offset = this.sceneOffset + 7; (this.sceneData[offset] & 0xFFFFFF80) == 0; offset += this.sceneData[(this.sceneOffset + 6)] * selection) {
          if (++selection >= this.sceneData[(this.sceneOffset + 2)]) {
            selection = (byte)(this.sceneData[(this.sceneOffset + 2)] - this.sceneData[(this.sceneOffset + 5)]);
 break;
          }
        }

        this.menuSelection = selection;
        this.frame = 0;
        this.lastDirection = -1;
      }
      break;
    case 5:
    case 15:
      if (this.menuPage != 10) executeScript(objectOffset, 1);
      break;
    case 25:
      executeScript(objectOffset, 1);
      break;
    case 17:
      if ((this.menuPage >= 4) && (this.menuPage != 14)) {
        if ((this.menuPage != 11) && (this.menuPage != 13)) {
          requestScene(9);
          this.backMenuPage = -1;
          if (this.menuPage == 3) {
            this.nextMenuPage = 3;
            this.sceneData[this.sceneOffset] = 3;
          } else {
            this.nextMenuPage = this.sceneData[this.sceneOffset];
          }
        } else {
          requestScene(6);
        }
      }
      break;
    }
  }

  private boolean enterNationSelect() {
    this.clipLeft = 0;
    this.clipTop = 0;
    this.clipRight = screenWidth;
    this.clipBottom = screenHeight;
    this.gameMode = 0;
    this.frameCounter = 0;

    byte prevEnemy = enemyNation;
    if ((nationMask & 0xFF) != 255) {
      for (int nation = 0; nation < 7; nation++) {
        if ((nationMask >>> nation & 1) == 0) {
          enemyNation = (byte)nation;
          break;
        }
      }
    }
    if (this.exitRequested) {
      enemyNation = prevEnemy;
      this.exitRequested = false;
    }
    return true;
  }

    private void drawNationSelect(Graphics g) {
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        drawImageAt(g,0, 0, 104, 0);

        drawImageAt(g,26, 65, 15, 0);
        drawNationMap(g,26, 65, 17);

        drawImageSlice(g,16, 15, 16, 0, 0, 209, 35, 0, 0);

        int nation;

        nation = (nationMask & 0x80) == 0 ? GameScreen.playerNation : GameScreen.enemyNation;

        String name = TextTable.lookup(40, nation);
        int nameWidth = measureText(name);
        // Title text with a one-pixel black shadow
        g.setColor(0);
        g.drawString(name, (GameScreen.screenWidth >> 1) - (nameWidth >> 1) + 1,
                           15 + (35 - this.lineHeight >> 1), 0);
        g.setColor(16777215);
        g.drawString(name, (GameScreen.screenWidth >> 1) - (nameWidth >> 1),
                           15 + (34 - this.lineHeight >> 1), 0);
        drawImageSlice(g,16, 232, 16, 0, 0, 209, 33, 0, 0);
        drawImageSlice(g,16, 265, 16, 0, 2, 209, 33, 0, 0);
        drawImageSlice(g,24, 274, 16, 225, 0, 10, 15, 1, 0);
        drawImageSlice(g,208, 274, 16, 225, 0, 10, 15, 0, 0);
        drawNationBanners(g, 40, 263);
      
        if (this.frameCounter++ > 5) {
            handleNationSelectKey();
            this.command = -1;
        }
        if (this.frame == 1) {
            drawNationMap(g,26, 65, 17);
        }
        
    }

    private void drawNationMap(Graphics g, int px, int py, int imageId) {
        int i = 0;


        while (i < 7) {
            if (this.conqueredCount < 7) {
                // The card under the cursor blinks every four frames
                if (((nationMask & 0x80) != 0 || playerNation != i) || (frame >> 2 & 1) != 0)
                {
                    if (((nationMask & 0x80) != 0 && enemyNation == i) && (frame >> 2 & 1) == 0) {
                        drawImageSlice(g,px+nationPositions[i][0], py+nationPositions[i][1], imageId, nationRects[ 
                                i << 2], nationRects[ 
                                (i << 2) + 1], nationRects[ 
                                (i << 2) + 2],nationRects[ 
                                (i << 2) + 3], 0, 2);
                    } else if ((nationMask >> i & 1) != 0) {                  
                        drawImageSlice(g,px+nationPositions[i][0], py+nationPositions[i][1], imageId, nationRects[ 
                                i << 2], nationRects[ 
                                (i << 2) + 1], nationRects[ 
                                (i << 2) + 2],nationRects[ 
                                (i << 2) + 3], 0, 4);
                    } else { 
                        drawImageSlice(g,px+nationPositions[i][0], py+nationPositions[i][1], 17,  nationRects[ 
                            i << 2], nationRects[ 
                            (i << 2) + 1], nationRects[ 
                            (i << 2) + 2],nationRects[ 
                            (i << 2) + 3], 0, 0);

                    }
                }else{

                    drawImageSlice(g,px+nationPositions[i][0], py+nationPositions[i][1], imageId,nationRects[ 
                            i << 2], nationRects[ 
                            (i << 2) + 1], nationRects[ 
                            (i << 2) + 2],nationRects[ 
                            (i << 2) + 3], 0, 4);
            
                }
            }

            ++i;
        }
        if (this.conqueredCount >= 6) {
            for (int nation = 0; nation < 7; ++nation) {
                drawImageSlice(g,px+nationPositions[nation][0], py+nationPositions[nation][1], imageId,nationRects[ 
                        nation << 2], nationRects[ 
                        (nation << 2) + 1], nationRects[ 
                        (nation << 2) + 2],nationRects[ 
                        (nation << 2) + 3], 0, 4);
            }
        }
          if ((nationMask & 0x80)==0) {

             this.message = "nhà nước về các phím để chọn kiểm soát";

            }else{
              
             this.message = "phím trái và phải để chọn đối với các quốc gia";

            }
        if (this.conqueredCount >= 6) {
             this.message = "thống trị thế giới";

            }
    }
    private void drawPlainNationMap(Graphics g, int px, int py) {
        for (int i = 0; i < 7; ++i) {
                drawImageSlice(g,px+nationPositions[i][0], py+nationPositions[i][1], 17, nationRects[ 
                        i << 2], nationRects[ 
                        (i << 2) + 1], nationRects[ 
                        (i << 2) + 2],nationRects[ 
                        (i << 2) + 3], 0, 0);
        }
    }
    private void drawNationBanners(Graphics g, int px, int py) {
        int i = 0;


        while (i < 7) { 
            drawImageSlice(g,px + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 0, 0);
            drawImageSlice(g,px + 15 + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 1, 0);
            if (this.conqueredCount < 7 ) {
            if (((nationMask & 0x80) == 0 && GameScreen.playerNation == i) ) {

                drawImageSlice(g,px + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 0, 4);
            drawImageSlice(g,px + 15 + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 1, 4);

            }
            if (((nationMask & 0x80) != 0 && GameScreen.enemyNation == i) ) {
                drawImageSlice(g,px + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 0, 2);
            drawImageSlice(g,px + 15 + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 1, 2);

            }
            }

            if ((nationMask >> i & 1) != 0) {
                drawImageSlice(g,px + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 0, 4);
            drawImageSlice(g,px + 15 + i * 22, py - (i % 2)*22, 16, 209, 0, 15, 30, 1, 4);
                
            }

            drawImageSlice(g,px + 4 + i * 22, py + 5 - (i % 2)*22, 23, i * 22, 0, 22, 22, 0, 0);
            ++i;
        }
        if (this.conqueredCount >= 6) {
            for (int nation = 0; nation < 7; ++nation) {
        drawImageSlice(g,px + nation * 22, py - (nation % 2)*22, 16, 209, 0, 15, 30, 0, 4);
            drawImageSlice(g,px + 15 + nation * 22, py - (nation % 2)*22, 16, 209, 0, 15, 30, 1, 4);
            drawImageSlice(g,px + 4 + nation * 22, py + 5 - (nation % 2)*22, 23, nation * 22, 0, 22, 22, 0, 0);
            }
        }
    }
    // Bit 7 of nationMask marks that the player's state is chosen; bits 0-6 mark taken states
    private void handleNationSelectKey() {
        switch (this.command) {
            case 25: 
            case 5: 
            case 15: {
                if (this.conqueredCount < 6) {
                    this.frame = 1;
                    if ((nationMask & 0x80)==0) {
                    this.frame = 0;
                                            nationMask=(byte)(nationMask|0x80);

                        nationMask=(byte)(nationMask|(1 << GameScreen.playerNation));
                        for (byte i = 0; i < 7; ++i) {
                                            nationMask = (byte) (nationMask & 0xFF);
                            if ((nationMask >>> i & 1) != 0) continue;
                            GameScreen.enemyNation = i;
                            return;
                        }
                        return;
                    }

                        if ((nationMask & 0x80) != 0 && (nationMask& 0xFF)!= 0xFF) {
                        this.gameMode = 32;
                        requestScene(5);
                        this.messageTimer = 0;
                        return;
                    } 
                    break;
                }
                this.nextScene = 4;
                this.menuPage = 3;
                this.backMenuPage = 3;
                return;
            }
            case 4: 
            case 14: {
                if (this.conqueredCount < 6) {
                    if ((nationMask & 0x80)==0 && GameScreen.playerNation > 0) {
                        GameScreen.playerNation--;
                        this.frame = 0;
                        return;
                    }
                    if ((nationMask & 0x80) != 0) {

                        int prevEnemy = GameScreen.enemyNation;
                        for (int i = prevEnemy; i >= 0; i--) {
                            if (((nationMask >>> i) & 1) != 0 || prevEnemy == i)
                                continue;
                            GameScreen.enemyNation = (byte)(i & 0xF);
                            this.frame = 0;
                            return;
                        }
                        GameScreen.enemyNation = (byte)prevEnemy;
                                    }
                    break;
                }
                return;
            }
            case 6: 
            case 16: {
                if (this.conqueredCount < 6) {
                    if (GameScreen.playerNation < 6 && (nationMask & 0x80)==0) {
                        GameScreen.playerNation++;
                        this.frame = 0;
                        return;
                    }
                    if ((nationMask & 0x80) != 0) {
                        int prevEnemy = GameScreen.enemyNation;
                        for (int i = prevEnemy; i < 7; i++) {
                            if (((nationMask >>> i) & 1) != 0 || prevEnemy == i) continue;
                            GameScreen.enemyNation = (byte)(i & 0xF);
                            this.frame = 0;
                            return;
                        }
                        GameScreen.enemyNation = (byte)prevEnemy;
                                       }
                    break;
                }
                return;
            }
            case 17: {
                this.nextScene = 4;
                this.menuPage = 3;
                this.backMenuPage = 3;
                break;
            }
        }
    }
    private void initChoiceList() {
        this.menuSelection = 1;
        this.usedSlotCount = 0;
        for (int i = 0; i < 7; ++i) {
            if (i + 1 != this.saveData[33 + i * 2]) continue;
            ++this.usedSlotCount;
        }
    }
    private void drawChoiceList(Graphics g) {
        int w = GameScreen.screenWidth;
        int h = GameScreen.screenHeight;
        int elemH = this.lineHeight + 4;
        int totalH = elemH * 7 + 30;
        if (totalH >= h) {
            h = totalH + 20;
        }
        int panelY = GameScreen.screenHeight - h >> 1;
       drawPanel(g,0, panelY, w, h, 7147783, 0);
        int boxW = GameScreen.screenWidth - 40;
        int boxH = this.lineHeight + 4;
        int boxX = GameScreen.screenWidth - boxW >> 1;
        int listY = panelY + (GameScreen.screenHeight - totalH >> 1);
        int slot = 0;
        while (slot < 7) {
           drawTextBox(g,boxX, listY + (boxH + 5) * slot, boxW, boxH, 16744480,TextTable.lookup(17, 0));
           drawTextBox(g,boxX + 2, listY + 2 + (boxH + 5) * slot, boxW - 4, boxH - 4, 6494464,TextTable.lookup(17, 0));
            if (slot + 1 == this.saveData[33 + slot * 2]) {
               drawTextBox(g,boxX + 2, listY + 2 + (boxH + 5) * slot, boxW - 4, boxH - 4, 6494464,TextTable.lookup(17, slot + 1));
                if (slot + 1 == this.menuSelection) {
                   drawTextBox(g,boxX + 4, listY + 4 + (boxH + 5) * slot, boxW - 8, boxH - 8, 16711680,TextTable.lookup(17, slot + 1));
                }
            }
            ++slot;
        }
        handleChoiceKey();
        this.command = -1;
    }
    private void handleChoiceKey() {
        switch (this.command) {
            case 17: {
                requestScene(4);
                this.menuPage = 3;
                break;
            }
        }
        if (this.usedSlotCount <= 0) {
            return;
        }
        switch (this.command) {
            case 25: 
            case 5: 
            case 15: {
                this.currentSlot = (byte)this.menuSelection;
                requestScene(17);
                break;
            }
            case 8: 
            case 18: {
                if (this.menuSelection < this.usedSlotCount) {
                    ++this.menuSelection;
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
                if (this.menuSelection > 1) {
                    --this.menuSelection;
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
    private void drawTutorialIntro(Graphics g) {
        this.enemyBuildingHit = false;
        if (this.frame <= 10) {
            this.leftKeyShown = false;
            drawLetterbox(g, 30 + (this.frame << 4), GameScreen.screenHeight  - (this.frame << 4));
            return;
        }
        this.leftKeyShown = true;
        drawImageAt(g,0, 0, 104, 0);
        int px = 0;
        int py = 0;
        drawImageAt(g, 26, 30, 15, 0);
        drawPlainNationMap(g,26, 30);

          px = GameScreen.screenWidth - 12 * this.charWidth >> 1;
          py = 180;
            int i = 1;
            while (i < this.lineCount) {
               drawHighlightedText(g,this.textLines[i], px, py);
               py += this.lineHeight + 2;
                ++i;
            }

        switch (this.command) {
            case 25: {
                this.cutsceneMode = false;
                this.weatherShown = false;
                this.gameMode = 16;
                requestScene(5);
                break;
            }
        }
    }
    private void drawSlotOptions(Graphics g) {
        int w = GameScreen.screenWidth;
        int h = GameScreen.screenHeight;
        int elemH = this.lineHeight + 4;
        int totalH = elemH * 7 + 30;
        if (totalH >= h) {
            h = totalH + 20;
        }
        int panelY = GameScreen.screenHeight - h >> 1;
     drawPanel(g,0, panelY, w, h, 7147783, 0);

        int titleW = measureText(this.savedGamesTitle);
        int titleX = GameScreen.screenWidth - titleW >> 1;
        int titleY = panelY + (h >> 2);
        g.setColor(16777215);
        g.drawString(this.savedGamesTitle, titleX, titleY, 0);

        int spareW = GameScreen.screenWidth - measureText(this.loadLabel);
        int boxX = spareW - (this.lineHeight << 1) + 6 >> 1;
        int rowY = titleY + (h >> 2);
        int option = 0;
        while (option < 2) {
            g.setColor(15450786);
            g.fillRect(boxX, rowY + option * this.lineHeight, this.lineHeight - 6, this.lineHeight - 6);
            g.setColor(16777215);
            g.drawString(this.loadLabel, boxX + this.lineHeight, rowY - (this.lineHeight >> 2), 0);

            g.setColor(7147783);
            g.fillRect(boxX + 1, rowY + 1 + option * this.lineHeight, this.lineHeight - 8, this.lineHeight - 8);
            g.setColor(16777215);
            g.drawString(this.deleteLabel, boxX + this.lineHeight, rowY + this.lineHeight - (this.lineHeight >> 2), 0);

            if (option == this.menuSelection) {
                g.setColor(16711680);
                g.fillRect(boxX + 2, rowY + 2 + option * this.lineHeight, this.lineHeight - 10, this.lineHeight - 10);
            }
            ++option;
        }
       handleSlotOptionKey();
        this.command = -1;
    }
    private void handleSlotOptionKey() {
        switch (this.command) {
            case 25: 
            case 5: 
            case 15: {
                if (this.menuSelection == 0) {
                    requestScene(19);
                    this.menuPage = 3;
                    this.backMenuPage = 3;
                    return;
                }
               
                if (this.menuSelection == 1) {
                    deleteSlot();
                    requestScene(15);
                    return;
                }
                break;
            }
            case 8: 
            case 18: {
                if (this.menuSelection >= 1) {
                    this.menuSelection = 0;
                    return;
                }
                ++this.menuSelection;
                return;
            }
            case 17: {
                requestScene(15);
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
                if (this.menuSelection > 0) {
                    --this.menuSelection;
                    return;
                }
                this.menuSelection = 1;
            }

        }
    }
    // Deletes the chosen save slot's record and moves the last used slot's record into its place
    private void deleteSlot() {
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
            if (i == this.currentSlot - 1) {
                if (i == last) {
                    deleteRecord(new StringBuffer().append("rms").append(this.saveData[34 + i * 2]).toString());
                    this.saveData[33 + i * 2] = 0;
                    this.saveData[34 + i * 2] = 0;
                } else if (i != last) {
                    deleteRecord(new StringBuffer().append("rms").append(this.saveData[34 + i * 2]).toString());
                    this.saveData[33 + i * 2] = this.currentSlot;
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
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        if (this.exitRequested) {
            drawPanel(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, 7147783, 0);
            g.setColor(16777215);
            String msg = "Chu Xiang Yan không thành công, khởi động lại?";
            g.drawString(msg, GameScreen.screenWidth - measureText(msg) >> 1, GameScreen.screenHeight - this.lineHeight >> 1, 0);

            g.drawString("CO\u0301", 7, GameScreen.screenHeight - this.lineHeight - 7, 0);

            g.drawString("Không có sự thống nhất chung", GameScreen.screenWidth - this.charWidth - 7, GameScreen.screenHeight - this.lineHeight - 7, 0);

            switch (this.command) {
                case 17: {
                    requestScene(13);
                    break;
                }
                case 25: {
                    requestScene(5);
                    break;
                }
            }
            this.command = -1;
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(8421504);
        g.fillRect(0, 30, GameScreen.screenWidth, 2);
        g.fillRect(0, this.bottomY - 2, GameScreen.screenWidth, 2);
       drawColoredText(g,"Ghi",GameScreen.screenWidth - measureText("Ghi") >> 1, 7, 16777215);
        int barW = GameScreen.screenWidth - 60;

        int rowY = GameScreen.screenHeight >> 2;
        if (rowY < 17) {
            rowY = 17;
        }
        g.setColor(blendColor(16777215, 0, this.frame, 20));
        g.drawString("Tiêu hủy Xây dựng", 12, rowY, 0);
        int barY = rowY + (this.lineHeight + 3);
        int destroyedFill = this.stats[1][90] * barW / 50;
        g.setColor(15451976);
        g.fillRect(11, barY, barW, 10);
        g.setColor(6363653);
        g.fillRect(12, barY + 1, barW - 2, 8);
        g.setColor(16711680);
        g.fillRect(12, barY + 1, destroyedFill, 8);
        g.setColor(16777215);
        g.drawString(String.valueOf(this.stats[1][90]), barW + 15, barY - (this.lineHeight >> 1), 0);

        barY += 10;
        g.setColor(blendColor(16777215, 0, this.frame, 20));
        g.drawString("Destroy kẻt hù số", 12, barY + this.lineHeight, 0);
        barY += (this.lineHeight + 3 << 1);
        int killedFill = this.stats[1][88] * barW / 100;
        g.setColor(15451976);
        g.fillRect(11, barY, barW, 10);
        g.setColor(6363653);
        g.fillRect(12, barY + 1, barW - 2, 8);
        g.setColor(65280);
        g.fillRect(12, barY + 1, killedFill, 8);
        g.setColor(16777215);
        g.drawString(String.valueOf(this.stats[1][88]), barW + 15, barY - (this.lineHeight >> 1), 0);

        barY += 10;
        g.setColor(blendColor(16777215, 0, this.frame, 20));
        g.drawString("thiếu nguồn lực", 12, barY + this.lineHeight, 0);

        barY += (this.lineHeight + 3 << 1);
        int resourceFill = (this.stats[0][5]+this.stats[0][6]+this.stats[0][7])* barW / 3000;
        g.setColor(15451976);
        g.fillRect(11, barY, barW, 10);
        g.setColor(6363653);
        g.fillRect(12, barY + 1, barW - 2, 8);
        g.setColor(255);
        g.fillRect(12, barY + 1, resourceFill, 8);
        g.setColor(16777215);
        g.drawString(String.valueOf(this.stats[0][5]+this.stats[0][6]+this.stats[0][7]), barW + 15, barY - (this.lineHeight >> 1), 0);

        if (this.heldCommand == 5 || this.heldCommand == 15 || this.heldCommand == 25) {
            switch (this.gameMode) {
                case 0: {
                    requestScene(10);
                    this.command = -1;
                    break;
                }
                case 32: {
                    if (this.exitRequested) {
                        requestScene(13);
                        return;
                    }
                    this.gameMode = 0;
                    requestScene(5);
                    break;
                }
            }
        }
        this.heldCommand = -1;
    }
    private void drawStory(Graphics g) {
        drawBannerBand(g, 105 + this.animFrame);

        int textY = GameScreen.screenHeight / 3 + 30;
        drawTextLines(g, textY + 50);
        if (this.frame > 90) {
            this.frame = 120;
            if (this.animFrame >= 2) {
                this.mode = 9;
                this.dialogIndex = 0;
                this.frame = 0;
                this.storyMode = true;
                this.animFrame = 0;
                requestScene(23);
                return;
            }
            this.currentScene = -1;
            this.nextScene = 21;
            ++this.animFrame;
        }
    }

    private void drawBannerBand(Graphics g, int imageId) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        int bandH = GameScreen.screenHeight / 3 + 30;

        g.setColor(blendColor(5314056, 0, this.frame, 20));
        g.fillRect(0, 30, GameScreen.screenWidth, 2);
        g.fillRect(0, 30 + bandH, GameScreen.screenWidth, 2);
        g.setClip(0, 30, GameScreen.screenWidth, bandH);
        drawImageAt(g, 0, 30, imageId, 0);
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    private void drawTextLines(Graphics g, int startY) {
        g.setColor(blendColor(16777215, 0, this.frame, 20));
        int y = startY;
        for (int i = 0; i < this.textLines.length; ++i) {
            if (this.textLines[i] == null) break;
            int x = GameScreen.screenWidth - measureText(this.textLines[i]) >> 1;
            g.drawString(this.textLines[i], x, y, 0);
            y += this.lineHeight;
        }
    }


    public static final Image loadImage(int imageId,int paletteIndex) {

        int cacheIndex = imageId;

            if (imageId == 16 && paletteIndex != 0) {
                cacheIndex = 147 + paletteIndex - 2;
            } else if (imageId == 17 && paletteIndex != 0) {
                cacheIndex = 154 + (paletteIndex >> 1) - 1;
            } else if (imageId == 27 || imageId == 28) {
                cacheIndex += 118 * (paletteIndex & 1);
            } else if (imageId >= 62 && imageId <= 101) {
                cacheIndex += 43 * (paletteIndex & 1);
            } else if (imageId >= 105 && imageId <= 260) {
                cacheIndex = 157 + (imageId - 105);
            
            }
        
        int[] colorPairs = null;
        // Recolouring follows playerNation for palette 0 and enemyNation for palette 1
        if ((imageId >= 62 && imageId <= 101) || imageId == 27 || imageId == 28) {
            if (paletteIndex == 0) {
                paletteIndex = 1;
                if (playerNation == 0)
                    paletteIndex = 0;
                else if (playerNation == 1)
                    colorPairs=PngRecolor.colorPairsPrimary;
                else if (playerNation == 2)
                    colorPairs=PngRecolor.colorPairsSecondary;
                else if (playerNation == 3)
                    colorPairs=PngRecolor.colorPairsTertiary;
                else if (playerNation == 4)
                    colorPairs=PngRecolor.colorPairsDark;
                else if (playerNation == 5)
                    colorPairs=PngRecolor.colorPairsBright;
                else if (playerNation == 6)
                    colorPairs=PngRecolor.colorPairsMid;
                     
            } else if (paletteIndex == 1) {
                if (enemyNation == 0)
                    paletteIndex = 0;
                else if (enemyNation == 1)
                    colorPairs=PngRecolor.colorPairsPrimary;
                else if (enemyNation == 2)
                    colorPairs=PngRecolor.colorPairsSecondary;
                else if (enemyNation == 3)
                    colorPairs=PngRecolor.colorPairsTertiary;
                else if (enemyNation == 4)
                    colorPairs=PngRecolor.colorPairsDark;
                else if (enemyNation == 5)
                    colorPairs=PngRecolor.colorPairsBright;
                else if (enemyNation == 6)
                    colorPairs=PngRecolor.colorPairsMid;
                            
            }
        }
        if (images[cacheIndex] == null) {

            if (Runtime.getRuntime().freeMemory() < 40000) {
                gcRequested = true;
                return null;
            }
            try {
                images[cacheIndex] =  PngRecolor.loadImage(imageId,paletteIndex,colorPairs);
            } catch (Exception ex) {
                ex.printStackTrace();
                gcRequested = true;
                return null;
            }
        }
        return images[cacheIndex];
    }

    

    private Image getCachedImage(int index, int width, int height, int color) {
        if (images[index] != null) {
            return images[index];
        }

        try {
            images[index] = Image.createImage(width, height);
        } catch (java.lang.Exception exception) {
            gcRequested = true;
            exception.printStackTrace();
        }

        backGraphics = images[index].getGraphics();
        backGraphics.setColor(color);
        backGraphics.fillRect(0, 0, width, height);
        return images[index];
    }

    /**
     * Recalculates all layout metrics (clip rect, visible range, camera offsets, and UI bar position).
     */
    private void layoutScreen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        clipLeft = 0;
        clipTop = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
        viewCols = width / tileWidth + 3;
        viewRows = height / (tileHeight >> 1) + 5;
        viewOffsetX = (width >> 1) + tileWidth >> 1;
        viewOffsetY = height + ((tileHeight >> 1) + (tileHeight >> 2)) >> 1;
        bottomY = lineHeight + 2;
        if (bottomY < 18) {
            bottomY = 18;
        }

        bottomY = height - bottomY;
    }

    /**
     * Resets the clip and viewport to the full screen.
     */
    private void resetClip() {
        clipLeft = 0;
        clipTop = 0;
        clipRight = screenWidth;
        clipBottom = screenHeight;
    }

    private int measureText(String text) {
        if (text == null) {
            return 0;
        }
        return font.stringWidth(text);
    }

    /**
     * Resets the measured text size and scroll position of the dialog.
     */
    private void resetTextLayout(String[] lines) {
        totalTextHeight = 0;
        maxLineWidth = 0;
        maxScroll = 0;
        scrollOffset = 0;
        System.gc();
    }

    private void setScreen(int newMode, int newDialogIndex) {
        mode = newMode;
        dialogIndex = newDialogIndex;
        requestScene(2);
    }

    private void openScreen(int newMode, int newDialogIndex) {
        mode = newMode;
        dialogIndex = newDialogIndex;
        requestScene(23);
    }

    private void showAttackWarning() {
        messageTimer = 20;
        message = null;
        message = new StringBuffer(String.valueOf(TextTable.lookup(30, 4))).append(TextTable.lookup(30, 5)).toString();
    }

    // the upgrade and demolish box: its text from table 12
    private void loadDescription(int index) {
        mode = 12;
        buildLines(index);
    }

    /**
     * Splits TextTable.lookup(mode, index) into scrollable lines, broken at a $ or after charsPerLine characters, stored in
     * textLines. Also measures the maximum line width and total height.
     */
    private void buildLines(int index) {
        String text;
        int length = (text = TextTable.lookup(mode, index)).length();

        textLines = new String[32];

        // Characters per line depend on the mode
        if (mode == 10) {
            charsPerLine = 12;
        } else if (mode == 20) {
            charsPerLine = 20;
        } else {
            charsPerLine = 10;
        }
        textLines[0] = TextTable.lookup(30, 3);
        lineCount = 1;
        int lineIndex = 0;
        int charCount = 0;
        String scoreLabel = null;
        int scoreIndex = -1;
        int hasDollar = 0;
        for (int pos = 0; pos < length; pos++) {
            int start = pos;
            while (pos < length) {
                if (text.charAt(pos) == '$') {
                    hasDollar = 1;
                } else if (charCount < charsPerLine) {
                    pos++;
                    if (mode != 3 && mode != 32) {
                        ++charCount;
                    }
                    continue;
                }
                // In mode 19 the digit before the break selects a score line
                if (mode == 19) {
                    switch (text.charAt(pos - 1)) {
                        case '1':
                            scoreIndex = 0;
                            scoreLabel = "T\u1ea7n B\u00e1i Qi";
                            break;
                        case '2':
                            scoreIndex = 1;
                            scoreLabel = "Tro\u0300 ch\u01a1i";
                            break;
                        case '3':
                            scoreIndex = 2;
                            scoreLabel = "H\u00e0n Qu\u1ed1c Su";
                            break;
                        case '4':
                            scoreIndex = 3;
                            scoreLabel = "s\u1ed1 l\u01b0\u1ee3ng c\u00e1c ngu\u1ed3n t\u00e0i nguy\u00ean";
                            break;
                        case '5':
                            scoreIndex = 4;
                            scoreLabel = "Wei Pang Juan";
                            break;
                        case '6':
                            scoreIndex = 5;
                            scoreLabel = "Yan Leyi";
                            break;
                        case '7':
                            scoreIndex = 6;
                            scoreLabel = "Tian Qi Nh\u00e0 n\u01b0\u1edbc t\u1ea1i \u0111\u01a1n";
                            break;
                        default:
                            scoreIndex = -1;
                            break;
                    }
                }
                break;
            }
            if (scoreIndex == -1) {
                textLines[lineCount] = text.substring(start, pos);
                if (hasDollar == 0) {
                    pos--;
                    hasDollar = 0;
                }
            } else {
                textLines[lineCount] = new StringBuffer(String.valueOf(scoreLabel)).append(String.valueOf(bestScores[scoreIndex])).toString();
                scoreIndex = -1;
            }
            charCount = 0;
            // Track the widest line
            int width;
            if (maxLineWidth < (width = measureText(textLines[lineCount++]))) {
                maxLineWidth = width;
            }
            // Total text height
            totalTextHeight += lineHeight + 2;
        }
        if (mode != 3 && mode != 19) {
            maxScroll = totalTextHeight - (clipBottom - clipTop - 150) + lineHeight * 3 + 10;
        } else {
            maxScroll = totalTextHeight - (clipBottom - clipTop) + lineHeight * 3 + 10;
        }
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        scrollOffset = 0;
    }

    /**
     * Draws the in-game dialog box with text lines, a footer button and a scroll indicator.
     */
    private void drawDialog(Graphics graphics) {
        if (needsBackdrop) {
            drawBackground(graphics);
        }
        int textColor = 0xffffff;
        int top = (clipBottom - clipTop - totalTextHeight >> 1) + clipTop - 8;
        int width = screenWidth;
        int dialogHeight;
        if ((dialogHeight = totalTextHeight + 44) > 150) {
            dialogHeight = 150;
            top = screenHeight - 150 >> 1;
        }
        if (top < clipTop) {
            top = clipTop;
        }
        if (dialogHeight > clipBottom - clipTop) {
            dialogHeight = clipBottom - clipTop;
        }
        if (returnScene == 4) {
            top = 0;
            width = screenWidth;
            dialogHeight = screenHeight;
            rightKeyShown = true;
            leftKeyShown = false;
            if (heldCommand == 5 || heldCommand == 25 || heldCommand == 15) {
                heldCommand = -1;
            }
        }
        int arrowTop = top + 4;
        if (mode != 19 && mode != 3 && mode != 28) {
            drawPanel(graphics, 0, top, width, dialogHeight, 0x6d1107, 1);
            drawImageSlice(graphics, screenWidth >> 3, top - 40, 39, playerNation * 49, 0, 49,
                    49, 0, 0);

            if (dialogOpenCount < 10) {
                drawImageSlice(graphics, (screenWidth >> 3) -
                        15, top - 35, 39, 343, 0, 30, 33, 0, 0);
            }
            // Bottom buttons
            graphics.setColor(0xffff00);
            drawImageSlice(graphics, screenWidth - 20 >> 1, top + dialogHeight - 5, 61,
                    33, 0, 20, 20, 0, 0);

            if ((frame & 2) == 0) {
                graphics.drawString("5", (screenWidth - 20 >> 1) + 6, top + dialogHeight - 4,
                        0);
            }
            textColor = 0xffff00;
        } else {
            drawPanel(graphics, 0, top, width, dialogHeight, 0x6d1107, 0);
        }
        top += 19;
        width -= 4;
        dialogHeight -= 40;
        if (mode == 28 && (dialogIndex == 5 || dialogIndex == 6)) {
            rightKeyShown = false;
            leftKeyShown = false;
            top = screenHeight - lineHeight >> 1;
            heldCommand = -1;
            if (frame > 15) {
                heldCommand = 25;
            }
        }
        // Clip to the text area
        graphics.setClip(2, top, width, dialogHeight);
        // Calculate text start coordinates
        int textX = screenWidth - 10 * charWidth >> 1;
        top += 2;
        int lineY = top - scrollOffset;
        for (int line = 1; line < lineCount; ++line) {
            if (mode != 19 && mode != 3 && mode != 28) {
                drawHighlightedText(graphics, textLines[line], textX, lineY);
            } else {
                textX = alignX(textLines[line], 1, 0);
                if (mode == 3 && line != 2 && line != 1) {
                    textX = alignX(textLines[line], 0, 7);
                }
                drawColoredText(
                        graphics, textLines[line], textX, lineY, textColor);
            }
            lineY += lineHeight + 2;
        }
        // Return full screen scissor
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (frameCounter++ > 2) {
            switch (heldCommand) {
                case 2:
                case 12:
                    scrollOffset -= 16;
                    break;
                case 5:
                case 15:
                case 17:
                case 25:
                    nextScene = returnScene;
                    resetTextLayout(textLines);
                    heldCommand = -1;
                    command = -1;
                    break;
                case 8:
                case 18:
                    scrollOffset += 16;
                    break;
            }
        }
        drawScrollbar(
                graphics, screenWidth >> 1, arrowTop, top + dialogHeight);
    }

    /**
     * Draws a simple centred message panel (no scrolling) with a fixed dismiss button.
     */
    private void drawMessage(Graphics graphics) {
        drawBackground(graphics);
        int top = (clipBottom - clipTop - totalTextHeight >> 1) + clipTop - 8;
        int width = screenWidth;
        int height;
        if ((height = totalTextHeight + 44) > 150) {
            height = 150;
            top = screenHeight - 150 >> 1;
        }
        if (top < clipTop) {
            top = clipTop;
        }
        if (height > clipBottom - clipTop) {
            height = clipBottom - clipTop;
        }
        drawPanel(graphics, 0, top, width, height, 0x6d1107, 1);
        drawImageSlice(graphics, screenWidth >> 3, top - 40, 42, 0, 0, 49, 49, 0, 0);
        graphics.setColor(0xffff00);
        drawImageSlice(graphics, screenWidth - 20 >> 1, top + height - 5, 61, 33, 0,
                20, 20, 0, 0);
        if ((frame & 2) == 0) {
            graphics.drawString("5", (screenWidth - 20 >> 1) + 6, top + height - 4, 0);
        }
        top += 19;
        width -= 4;
        height -= 40;
        if (mode == 9 && dialogIndex == 0) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            drawImageAt(graphics, 0, 0, 104, 0);
            top = screenHeight - height >> 2;
            width = 240;
            height = 320;
        }
        // Clip to the text area
        graphics.setClip(2, top, width, height);
        // Calculate text start coordinates
        int textX = screenWidth - 10 * charWidth >> 1;
        int lineY = top;
        for (int line = 1; line < lineCount; ++line) {
            drawHighlightedText(graphics, textLines[line], textX, lineY);
            lineY += lineHeight + 2;
        }
        // State Switching
        if (mode == 9 && dialogIndex == 0 && command == 25) {
            requestScene(5);
            return;
        }
        if (dialogIndex != 0) {
            switch (command) {
                case 5:
                case 15:
                    nextScene = returnScene;
                    resetTextLayout(textLines);
                    heldCommand = -1;
                    command = -1;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the prompt that asks whether to go back to the main menu.
     */
    private void drawExitConfirm(Graphics graphics) {
        drawPanel(graphics, 0, 0, screenWidth, screenHeight, 0x6f1107, 0);
        graphics.setColor(0xffffff);
        graphics.drawString(textLines[0], screenWidth - measureText(textLines[0]) >> 1,
                screenHeight - lineHeight >> 1, 0);
        graphics.setColor(0xffffff);
        graphics.drawString("CO\u0301", 7, screenHeight - lineHeight - 7, 0);
        graphics.drawString("Kh\u00f4ng c\u00f3 s\u1ef1 th\u1ed1ng nh\u1ea5t chung", screenWidth - 7 - charWidth, screenHeight - lineHeight - 7,
                0);
        switch (command) {
            case 17:
                nextScene = returnScene;
                resetTextLayout(textLines);
                break;
            case 25:
                nextScene = 4;
                menuPage = 3;
                resetTextLayout(textLines);
                break;
            default:
                break;
        }
        command = -1;
    }

    /**
     * Scrolls the enemy state's text – fades text in and out according to its vertical position.
     */
    private void drawTextRoll(Graphics graphics) {
        // Start and end rows
        int visibleLines = screenHeight / lineHeight;
        int startLine = frameCounter / lineHeight - visibleLines;
        int endLine = visibleLines + 1 + startLine;
        int drawY = -(frameCounter % lineHeight);
        if (startLine > 0 && textLines[startLine] == null) {
            requestScene(13);
            backMenuPage = 7;
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        for (int line = startLine; line < endLine; ++line) {
            if (line > 0 && textLines[line] != null) {
                // Text centre point
                int x = screenWidth - measureText(textLines[line]) >> 1;
                int shadowColor;
                if ((shadowColor = blendColor(0x606060, 0, screenHeight - drawY - 14, screenHeight >> 2)) > 0) {
                    graphics.setColor(shadowColor);
                    graphics.drawString(textLines[line], x, drawY + 1, 0);
                }
                int textColor;
                if ((textColor = blendColor(0xffffff, 0, screenHeight - drawY - 14, screenHeight >> 2)) > 0) {
                    graphics.setColor(textColor);
                    graphics.drawString(textLines[line], x, drawY, 0);
                }
            }
            drawY += lineHeight;
        }
        frameCounter++;
        if (command == 5 || command == 15 || command == 17 ||
                command == 25) {
            requestScene(13);
            backMenuPage = 7;
            command = -1;
        }
    }

    // Clamps the scroll offset and draws the blinking up/down arrows
    private void drawScrollbar(Graphics graphics, int x, int upArrowY,
                               int downArrowY) {
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }

        if ((frameCounter & 1) == 0) {
            return;
        }

        // Whether to display the indicator for scrolling up and down
        if (maxScroll > 0) {
            if (scrollOffset > 0) {
                drawImageSlice(graphics, x - 10, upArrowY, 61, 13, 0, 20, 13,
                        0, 0);
            }
            if (scrollOffset < maxScroll) {
                drawImageSlice(graphics, x - 10, downArrowY, 61, 13, 13, 20,
                        13, 0, 0);
            }
        }
    }

    private static void drawColoredText(Graphics graphics, String text, int x, int y,
                                        int color) {
        graphics.setColor(color);
        graphics.drawString(text, x, y, 0);
    }

    /**
     * Draws a text string character by character, coloring any words found in TextTable.names
     * in a contrasting highlight color.
     */
    private void drawHighlightedText(Graphics graphics, String text, int x, int y) {
        int[] starts = new int[8];
        int[] lengths = new int[8];
        int count = 0;
        for (int k = 0; k < TextTable.names.length; ++k) {
            if (text.indexOf(TextTable.names[k]) > -1) {
                if (count >= starts.length) {
                    break;
                }
                starts[count] = text.indexOf(TextTable.names[k]);
                lengths[count] = TextTable.names[k].length();
                ++count;
            }
        }
        for (int charIndex = 0; charIndex < text.length(); ++charIndex) {
            graphics.setColor(0xffff00);
            for (int match = 0; match < count; ++match) {
                if (charIndex >= starts[match] && charIndex < starts[match] + lengths[match]) {
                    graphics.setColor(0x04e6de);
                    break;
                }
            }
            graphics.drawChar(text.charAt(charIndex), x + charIndex * charWidth, y, 0);
        }
    }

    /**
     * Linear integer colour interpolation: blends between c1 and c2 based on the ratio
     * current/total. Clamps to valid RGB range.
     */
    private static int blendColor(int c1, int c2, int current, int total) {
        int r1 = c1 >> 16 & 0xFF;
        int g1 = c1 >> 8 & 0xFF;
        int b1 = c1 & 0xFF;
        int r2 = c2 >> 16 & 0xFF;
        int g2 = c2 >> 8 & 0xFF;
        int b2 = c2 & 0xFF;
        if (current < 0) {
            current = 0;
        }
        if (current > total) {
            return c1;
        }
        int red = ((r1 - r2 << 16) / total * current >> 16) + r2;
        int green = ((g1 - g2 << 16) / total * current >> 16) + g2;
        int blue = ((b1 - b2 << 16) / total * current >> 16) + b2;
        if (red < 0) {
            red = 0;
        } else if (red > 255) {
            red = 255;
        }
        if (green < 0) {
            green = 0;
        } else if (green > 255) {
            green = 255;
        }
        if (blue < 0) {
            blue = 0;
        } else if (blue > 255) {
            blue = 255;
        }
        return red << 16 | green << 8 | blue;
    }

    private int alignX(String text, int align, int fallback) {
        switch (align) {
            case 1:
                return screenWidth - measureText(text) >> 1;
            default:
                return fallback;
        }
    }

    private void endBattle(int action, int newMode, int result) {
        if (newMode == 22 && gameMode == 32) {
            result += 3;
        }
        setScreen(newMode, result);
        if (newMode == 22) {
            clipLeft = 0;
            clipRight = screenWidth;
            clipTop = 0;
            clipBottom = screenHeight;
            switch (gameMode) {
                case 0: {
                    writeInt(31, 2, seedA << 8 | seedB);
                    requestScene(12);
                    int score = stats[0][91] * 3 + stats[1][89] * 9 + stats[0][87] * 80 - stats[0][88] * 9
                            - stats[1][90] * 12;
                    if (bestScores[playerNation] >= score && bestScores[playerNation] != 9999) {
                        break;
                    }
                    if (score > 9999) {
                        score = 9999;
                    }
                    bestScores[playerNation] = score;
                    writeInt(0 + (playerNation << 2), 4, score);
                    saveRecord("publicrms", saveData, 0, saveData.length);
                    break;
                }
                case 16:
                    if (result == 0) {
                        dialogIndex = 2;
                        currentScene = 13;
                        playerNation = 0;
                    }
                    break;
                case 32: {
                    requestScene(12);
                    break;
                }
            }
            if (result == 0 || result == 3) {
                writeInt(28, 1, bossCount << 4 | bossIndex);
                saveRecord("publicrms", saveData, 0, saveData.length);
                return;
            }
            if (result == 1 || result == 4) {
                exitRequested = true;
            }
        }
    }

    private int readInt(int offset, int count) {
        int value = 0;
        while (--count >= 0) {
            value = value << 8 | saveData[offset + count] & 0xFF;
        }
        return value;
    }

    private void writeInt(int offset, int count, int value) {
        int remaining = value;
        while (count-- > 0) {
            saveData[offset++] = (byte) (remaining & 0xFF);
            remaining >>= 8;
        }
    }

    private static byte[] loadRecord(String name, int size) {
        byte[] bytes = new byte[size];
        RecordStore store;
        try {
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                bytes = store.getRecord(1);
            }
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            System.out.println("RMS recordstore is error");
            return null;
        }
        return bytes;
    }

    private static void saveRecord(String name, byte[] data, int offset, int length) {
        RecordStore store;
        try {
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                store.addRecord(data, offset, length);
            } else {
                store.setRecord(1, data, offset, length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            System.out.println("setRMS recordstore is error");
        }
    }

    private static void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
            System.out.println(new StringBuffer("Remove RMS file:").append(name).toString());
        } catch (java.lang.Exception ex) {
            System.out.println("clearALLRMS recordstore is error");
        }
    }

    private void applyKeyMapping(int key) {
        for (int index = 0; index < keyMapSize; ++index) {
            if (key == keyMap[index << 1]) {
                command = heldCommand = keyMap[(index << 1) + 1];
                return;
            }
        }
    }

    private void clearCommands() {
        lastHeldCommand = heldCommand = command = -1;
    }

    public final void keyPressed(int key) {
        if (key == -10) {
            return;
        }
        applyKeyMapping(key);
    }

    public final void keyReleased(int key) {
        clearCommands();
    }

    public final void hideNotify() {
        pauseGame();
    }

    public final void showNotify() {
        resumeGame();
    }

    private void startTimer(int kind, int period) {
        if (timerTask != null) {
            stopTimer();
        }
        timerTask = new GameTimerTask(this);
        timer = new Timer();
        if (kind == 1) {
            timer.schedule(timerTask, 0L, period);
        } else {
            timer.scheduleAtFixedRate(timerTask, 0L, period);
        }
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        timer = null;
        timerTask = null;
    }

    public static final int nextRandom() {
        seedA += seedB;
        seedA += (seedB & 0xFF) >> 2;
        seedB ^= seedA;
        seedB += (seedA & 0xFF) >> 1;
        return seedA & 0xFF;
    }

    private synchronized void resumeGame() {
        if (frame < 20) {
            return;
        }
        renderedSteps = 0;
        if (musicOn) {
            musicPending = true;
        }
    }

    private synchronized void pauseGame() {
        if (frame < 20) {
            return;
        }
        stopPlayer();
        PngRecolor.pauseShown = true;
        System.gc();
        memoryCheckPending = true;
        heldCommand = -1;
    }

    private void playTrack(int track) {
        if (currentTrack == track) {
            return;
        }
        closePlayer();
        currentTrack = track;
        musicPending = true;
    }

    private boolean startTrack(int track) {
        currentTrack = track;
        createPlayer(track);
        if (player != null) {
            try {
                player.start();
            } catch (java.lang.Exception ex) {
                ex.printStackTrace();
                return false;
            }
        } else {
            startTrack(track);
        }
        return true;
    }

    private void createPlayer(int track) {
        if (player != null) {
            player.close();
        }
        if (track != 0 && track != 1) {
            return;
        }
        player = null;
        try {
            inputStream = getClass().getResourceAsStream(new StringBuffer("/res/").append(track).append(".mid").toString());
            player = Manager.createPlayer(inputStream, "audio/midi");
            player.realize();
            player.prefetch();
            player.addPlayerListener(this);
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
        }
    }

    private void closePlayer() {
        if (player != null) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (java.lang.Exception ex) {
                    ex.printStackTrace();
                }
            }
            player.removePlayerListener(this);
            player.close();
            inputStream = null;
            player = null;
        }
    }

    private void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (java.lang.Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public final void playerUpdate(Player source, String event, Object data) {
        if (event.equals("endOfMedia")) {
            startTrack(currentTrack);
        }
    }
}
