package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends encode implements PlayerListener {

	public QXZBMIDlet midlet;
	public boolean running;
	public Player player;
	public InputStream inputStream;
	public byte cursorCol;
	public byte cursorRow;
	public byte[] buffer;
	public byte mode;
	public byte level;
	public byte fadeStep;
	public byte command;
	public int musicPosition;
	public static int screenHeight2;
	public int clipRight;
	public int clipBottom;
	public String[] labels;
	public String title;
	public String currentDesc;
	public Font font;
	public String message;
	public int messageTimer;
	public int[] levelCounters;
	public int frame;
	public static boolean imageError;
	public byte[] unlockFlags;
	public int afterActionState;
	public int bMode;
	public boolean actionPending;
	public boolean confirmPending;
	public boolean autoAdvance;
	public int rMode;
	public int targetId;
	public int upgradeIndex;
	public int optionCount;
	public int lastChoice;
	public int state;
	public int choiceX;
	public int difficulty;
	public boolean autoPlay2;
	public short[] tileFlags;
	public int[][] stats;
	public short[][] cells;
	public int[][] tileData;
	public int cursorX;
	public int cursorY;
	public int currentChoice;
	public int searchLimit;
	public int searchRange;
	public int camX;
	public int camY;
	public int viewOffsetX;
	public int viewHeight;
	public int targetCamX;
	public int targetCamY;
	public int selectedIndex;
	public int rGrid;
	public int selectedKind;
	public int selectedType;
	public int selectedOffset;
	public int buildType;
	public int backX;
	public int backY;
	public int flashTimer;
	public int flashColor;
	public int gridWidth;
	public int gridHeight;
	public boolean commandActive;
	public int commandType;
	public int commandStep;
	public int commandTarget;
	public int commandX;
	public int commandY;
	public int markX;
	public int markY;
	public int delayA;

	private void handleMapInput() {
		if (this.autoPlay2) {
			return;
		}
		if (this.currentChoice != this.lastChoice) {
			this.clipBottom = screenHeight2;
		}
		byte key = this.command;
		if (this.level == -1) {
			return;
		}
		if (this.level != this.fadeStep) {
			this.musicPosition = 0;
			this.fadeStep = this.level;
		} else if (this.musicPosition++ >= 5) {
			key = this.level;
		}
		int flags;
		if (((flags = this.tileFlags[((this.cursorY << 6) + this.cursorX) & 4095]) & 2304) != 0 && (flags & 768) == 256) {
			// keep stepping while the cursor stays on such a tile
			while ((this.tileFlags[((this.cursorY << 6) + this.cursorX) & 4095] & 2304) != 0
					&& (this.tileFlags[((this.cursorY << 6) + this.cursorX) & 4095] & 768) == 256 && key != -1
					&& key != 5 && key != 15 && key != 25 && key != 17 && key != 10 && key != 11) {
				switch (key) {
				case 1:
					this.cursorX--;
					break;

				case 2:
				case 12:
					this.cursorX--;
					this.cursorY--;
					break;

				case 3:
					this.cursorY--;
					break;

				case 4:
				case 14:
					this.cursorY++;
					this.cursorX--;
					break;

				case 6:
				case 16:
					this.cursorY--;
					this.cursorX++;
					break;

				case 7:
					this.cursorY++;
					break;

				case 8:
				case 18:
					this.cursorY++;
					this.cursorX++;
					break;

				case 9:
					this.cursorX++;
					break;

				case 0:
					this.tryAction(1);
					imageError = true;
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
				this.cursorX--;
				break;

			case 2:
			case 12:
				this.cursorX--;
				this.cursorY--;
				break;

			case 3:
				this.cursorY--;
				break;

			case 4:
			case 14:
				this.cursorY++;
				this.cursorX--;
				break;

			case 6:
			case 16:
				this.cursorY--;
				this.cursorX++;
				break;

			case 7:
				this.cursorY++;
				break;

			case 8:
			case 18:
				this.cursorY++;
				this.cursorX++;
				break;

			case 9:
				this.cursorX++;
				break;

			case 0:
				this.tryAction(1);
				imageError = true;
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
			if (this.tryAction(4)) {
				this.delayA = 11;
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
			if (this.tryAction(7)) {
				this.bMode = 0;
				this.rMode = 58;
				this.state = 4;
				this.afterActionState = 10;
				this.actionPending = true;
				this.confirmPending = true;
				this.autoAdvance = false;
			}
			break;

		case 11:
			if (this.tryAction(7)) {
				this.bMode = 1;
				this.rMode = 59;
				this.state = 1;
				this.afterActionState = 14;
				this.actionPending = true;
				this.confirmPending = true;
				this.autoAdvance = false;
			}
			break;

		case 17:
			if (this.currentChoice != -1 && (this.tileFlags[this.currentChoice] & 768) == 256
					&& ((this.tileFlags[this.currentChoice] & 3072) >> 10 & 1) == 0) {
				int base = (this.tileFlags[this.currentChoice] & 255) << 2;
				int tileState;
				if (((tileState = this.tileData[0][base + 2]) & 4194304) != 0) {
					return;
				}
				if ((tileState & 16711680) != 0) {
					for (int slot = 0; slot < this.stats[0][4]; slot++) {
						int offset = slot << 2;
						if ((this.tileData[0][offset + 2] & 16711680) != 0) {
							this.tileData[0][offset + 2] -= 65536;
							this.tileData[0][offset + 2] &= -536870913;
							if ((this.tileData[0][offset + 2] & 16711680) == 0) {
								this.tileData[0][offset + 2] &= -65281;
							}
							int tier = this.stats[0][0];
							int typeIndex = 0;
							switch (this.tileData[0][offset + 3] & 255) {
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
					int entry = (this.tileFlags[this.currentChoice] & 255) << 2;
					int kind = this.tileData[0][entry + 3] & 255;
					this.removeEntry(0, entry >> 2 & 255);
					this.applyTerrainBonus(0, 1, kind);
					return;
				}
				if ((this.tileData[0][base + 3] & 255) != 9 && this.difficulty == 0) {
					if (this.tryAction(7)) {
						this.bMode = 4;
						this.rMode = 59;
						this.state = 1;
						this.afterActionState = 14;
						this.actionPending = true;
						this.confirmPending = true;
						this.autoAdvance = true;
						this.optionCount = base;
					}
					return;
				}
			}
			if (this.currentChoice != -1 && (this.tileFlags[this.currentChoice] & 768) == 512
					&& ((this.tileFlags[this.currentChoice] & 3072) >> 10 & 1) == 0 && this.difficulty == 0) {
				int base = (this.tileFlags[this.currentChoice] & 255) << 3;
				if (this.tryAction(7)) {
					this.bMode = 4;
					this.rMode = 58;
					this.state = 4;
					this.afterActionState = 10;
					this.actionPending = true;
					this.confirmPending = true;
					this.autoAdvance = true;
					this.optionCount = base;
				}
				break;
			}
			if (this.selectedIndex == 2) {
				this.resetSelection();
				break;
			} else if (this.selectedIndex == 3) {
				this.selectedIndex = 0;
				break;
			} else if (this.selectedType != -1) {
				if (this.selectedType == 256 && this.rGrid == 0 && (this.tileData[0][this.selectedOffset + 2] & 16711680) != 0) {
					this.tileData[0][this.selectedOffset + 2] -= 65536;
				} else {
					this.resetSelection();
				}
				break;
			} else if (this.selectedIndex != 0) {
				this.resetSelection();
				break;
			}
			break;
		}
	}

	private void updateCursorPosition() {
		this.targetCamX = (this.cursorX - this.cursorY << 4) - this.viewOffsetX;
		this.targetCamY = (this.cursorX + this.cursorY << 3) - (this.viewHeight >> 1) + 8;
		this.camX = ((this.targetCamX << 1) + this.camX + 1) / 3;
		this.camY = ((this.targetCamY << 1) + this.camY + 1) / 3;
		this.currentChoice = this.cursorX + (this.cursorY << 6);
		if ((this.currentChoice & -4096) != 0) {
			this.currentChoice = -1;
			return;
		}
		if ((this.tileFlags[this.currentChoice] & 4095) == 768) {
			this.currentChoice = -1;
		}
	}

	private void handleTileAction() {
		if (((this.cursorX | this.cursorY) & -64) == 0 && this.currentChoice != -1) {
			int side = (this.tileFlags[this.currentChoice] & 3072) >> 10 & 1;
			int kind = this.tileFlags[this.currentChoice] & 768;
			int index = this.tileFlags[this.currentChoice] & 255;
			if (kind == 256 && side == 0 && this.handleBuildingAction(this.tileFlags[this.currentChoice] & 255)) {
				return;
			}
			switch (this.selectedIndex) {
			case 0:
				if (kind == 256 && (this.tileData[side][(index << 2) + 2] & 1073741824) != 0) {
					return;
				}
				this.selectObject(side, index, kind);
				this.selectedIndex = 1;
				return;

			case 1:
				if (side == 0) {
					if (kind == 256 && this.rGrid == 0 && this.selectedKind == 512 && this.selectedType >= 1) {
						this.resetSelection();
						this.selectObject(side, index, kind);
					}
					if (kind == 512) {
						if (this.selectedKind == 512 && this.rGrid == 0) {
							int type = this.cells[side][(index << 3) + 3] & 255;
							if (this.selectedType != -1 && this.selectedType == type) {
								if (this.selectedOffset == -1) {
									this.selectTiles(side, -1);
									return;
								}
								if (this.selectedOffset == index << 3) {
									this.selectTiles(side, type);
									if ((this.cells[side][(index << 3) + 3] & 255) == 9 && this.tryAction(7)) {
										this.rMode = 56;
										this.state = 8;
										this.afterActionState = 4;
										this.actionPending = true;
										this.confirmPending = true;
										this.autoAdvance = false;
										this.bMode = 3;
										this.markY = this.cursorY;
										this.markX = this.cursorX;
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
				if (this.selectedKind == 512 && this.rGrid == 0) {
					this.searchLimit = 64;
					this.searchRange = 8;
					this.markArea(0, this.cursorX, this.cursorY);
					if (this.selectedType < 1 && this.selectedType != -1 && kind == 768
							&& (this.tileFlags[this.currentChoice] & 57344) == 0) {
						this.resetSelection();
						this.selectedIndex = 0;
						return;
					}
					break;
				}
				this.resetSelection();
				this.selectObject(side, index, kind);
				return;

			case 2:
				if (kind != 256 && kind != 768 && this.tileFlags[this.currentChoice] >= 0
						&& !this.isTileOccupied(this.currentChoice & 4095, 0, this.buildType)) {
					if (this.isPlacementInvalid(this.currentChoice & 4095, 0, this.buildType)) {
						return;
					}
					if (this.canAfford(0, 1, this.buildType)) {
						this.addTile(0, this.buildType, this.cursorX, this.cursorY, 1073741824, true);
					}
					this.resetSelection();
					this.selectedIndex = 0;
					return;
				}
				this.message = "hi\u00ea\u0323t la\u0300 kh\u00f4ng pha\u0309i la\u0300 x\u00e2y d\u01b0\u0323ng";
				this.messageTimer = 20;
				return;

			case 3:
				this.selectedIndex = 0;
				if (MapMath.distance(this.cursorY, this.cursorX, this.markY, this.markX) <= 49) {
					this.commandActive = true;
					this.commandStep = 0;
					this.commandTarget = index;
					this.commandX = this.cursorX;
					this.commandY = this.cursorY;
					this.commandType = this.targetId;
					this.frame = 0;
					this.issueCommand(0, 3, this.targetId);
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
		if ((this.tileData[0][base + 2] & 1073741824) != 0) {
			return false;
		}
		if ((this.tileData[0][base + 2] & 255) != 255 && this.selectedType < 2 && this.rGrid == 0) {
			return false;
		}
		this.bMode = -1;
		int tier = this.stats[0][0];
		int kind;
		switch (kind = this.tileData[0][base + 3] & 255) {
		case 0:
			if (this.unlockFlags[24] == 0 && tier >= 1) {
				this.targetId = 0;
			} else {
				if (this.unlockFlags[25] != 0 || tier < 2) {
					return false;
				}
				this.targetId = 1;
			}
			this.bMode = 2;
			break;

		case 1:
			if (this.unlockFlags[26] == 0 && tier >= 1) {
				this.targetId = 2;
			} else if (this.unlockFlags[27] == 0 && tier >= 1) {
				this.targetId = 3;
			} else if (this.unlockFlags[28] == 0 && tier >= 2) {
				this.targetId = 4;
			} else {
				if (this.unlockFlags[29] != 0 || tier < 2) {
					return false;
				}
				this.targetId = 5;
			}
			this.bMode = 2;
			break;

		case 2:
			this.targetId = 7;
			this.bMode = 0;
			break;

		case 3:
			if (this.stats[0][74] + this.stats[0][65] > 0) {
				return false;
			}
			this.targetId = 1;
			this.bMode = 0;
			break;

		case 4:
			if (this.unlockFlags[30] == 0 && tier >= 2) {
				this.targetId = 6;
			} else if (this.unlockFlags[31] == 0 && tier >= 2) {
				this.targetId = 7;
			} else if (this.unlockFlags[32] == 0 && tier >= 3) {
				this.targetId = 8;
			} else {
				if (this.unlockFlags[33] != 0 || tier < 3) {
					return false;
				}
				this.targetId = 9;
			}
			this.bMode = 2;
			break;

		case 5:
			if (this.unlockFlags[34] != 0) {
				return false;
			}
			this.targetId = 10;
			this.bMode = 2;
			break;

		case 6:
			if (this.unlockFlags[35] == 0 && tier >= 1) {
				this.targetId = 11;
			} else if (this.unlockFlags[36] == 0 && tier >= 1) {
				this.targetId = 12;
			} else if (this.unlockFlags[37] == 0 && tier >= 2) {
				this.targetId = 13;
			} else if (this.unlockFlags[38] == 0 && tier >= 2) {
				this.targetId = 14;
			} else if (this.unlockFlags[39] == 0 && tier >= 3) {
				this.targetId = 15;
			} else {
				if (this.unlockFlags[40] != 0 || tier < 3) {
					if (tier < 3) {
						return false;
					}
					this.targetId = 8;
					this.bMode = 0;
					break;
				}
				this.targetId = 16;
			}
			this.bMode = 2;
			break;

		case 7:
			this.targetId = 4;
			this.bMode = 0;
			break;

		case 8:
			if (tier == 1) {
				this.targetId = 5;
			} else if (tier >= 2) {
				this.targetId = 6;
			}
			this.bMode = 0;
			break;

		case 9:
			this.bMode = 2;
			this.targetId = 24 + tier;
			if (!this.running) {
				if (tier == 0) {
					if (this.countMatchingUnits(0, 13, true) >= 1 && this.countMatchingUnits(0, 10, true) >= 1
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
				this.targetId = 2;
			} else {
				this.targetId = 3;
			}
			this.bMode = 0;
			break;

		case 11:
			this.targetId = 0;
			this.bMode = 0;
			break;

		case 12:
			if (this.unlockFlags[41] == 0 && tier >= 1) {
				this.targetId = 17;
			} else if (this.unlockFlags[42] == 0 && tier >= 2) {
				this.targetId = 18;
			} else {
				if (this.unlockFlags[43] != 0 || tier < 3) {
					return false;
				}
				this.targetId = 19;
			}
			this.bMode = 2;
			break;

		case 13:
			if (this.stats[0][92] == 0) {
				this.targetId = 9;
				this.bMode = 0;
				break;
			}
			if (this.unlockFlags[44] == 0 && tier >= 0) {
				this.targetId = 20;
				this.bMode = 2;
				break;
			}
			if (this.unlockFlags[45] == 0 && tier >= 1) {
				this.targetId = 21;
				this.bMode = 2;
				break;
			}
			if (this.unlockFlags[46] == 0 && tier >= 2) {
				this.targetId = 22;
				this.bMode = 2;
				break;
			}
			if (this.unlockFlags[47] == 0 && tier >= 3) {
				this.targetId = 23;
				this.bMode = 2;
				break;
			}
			return false;

		default:
			break;
		}
		switch (this.bMode) {
		case 0:
			if (this.stats[0][3] <= this.stats[0][49] + this.stats[0][2]) {
				this.messageTimer = 20;
				this.message = "D\u00e2n s\u1ed1 \u0111\u1ea1t tr\u00e2\u0300n";
				return true;
			}
			if (!this.canAfford(0, 0, this.targetId)) {
				this.messageTimer = 20;
				this.message = "c\u01a1 s\u1edf kh\u00f4ng";
				return true;
			}
			if (this.tryAction(7)) {
				this.confirmPending = false;
				this.actionPending = false;
				this.autoAdvance = false;
				this.rMode = 59;
				this.state = 4;
				this.afterActionState = 10;
			}
			if (kind == 13) {
				if (this.stats[0][92] == 0 && (this.tileData[0][base + 2] & 983040) >= 65536) {
					return false;
				}
				if (this.stats[0][92] == 1 && this.targetId == 9) {
					return false;
				}
			}
			if (kind == 3) {
				if (this.countUnits(0, this.targetId) >= 2) {
					return false;
				}
				if ((this.tileData[0][base + 2] & 983040) >= 131072) {
					this.tileData[0][base + 2] -= 65536;
					this.stats[0][49]--;
					this.stats[0][67 + this.targetId]--;
				}
			}
			this.stats[0][49]++;
			this.stats[0][67 + this.targetId]++;
			this.tileData[0][base + 2] += 65536;
			break;

		case 2:
			if ((this.tileData[0][base + 2] & 536870912) != 0) {
				return true;
			}
			if (this.tryAction(7)) {
				this.rMode = 60;
				this.state = 2;
				this.afterActionState = 27;
				this.actionPending = true;
				this.confirmPending = false;
				this.autoAdvance = false;
				this.upgradeIndex = base;
				this.bMode = 2;
			}
			this.tileData[0][base + 2] |= -2147483648;
			this.tileData[0][base + 2] &= -16711681;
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
		if (this.level == -1) {
			return;
		}
		if (this.level != this.fadeStep) {
			this.musicPosition = 0;
			this.fadeStep = this.level;
		} else if (this.musicPosition++ >= 5) {
			key = this.level;
		}
		switch (key) {
		case 0:
		case 5:
		case 15:
			this.backX = this.camX;
			this.backY = this.camY;
			this.flashTimer = this.cursorX;
			this.flashColor = this.cursorY;
			this.tryAction(8);
			this.updateCursorPosition();
			break;

		case 17:
			this.tryAction(8);
			this.updateCursorPosition();
			imageError = true;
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
			this.tryAction(8);
			this.cursorY = this.stats[0][8] & 63;
			this.cursorX = this.stats[0][8] >> 8 & 63;
			this.flashTimer = this.cursorX;
			this.flashColor = this.cursorY;
			this.updateCursorPosition();
			break;

		default:
			break;
		}
		if (dx == 0) {
			if (this.camX > -119) {
				this.camX -= 4;
				this.cursorY++;
				this.cursorX--;
			}
		} else if (dx == 1 && this.camX < 119) {
			this.camX += 4;
			this.cursorY--;
			this.cursorX++;
		}
		if (dy == 0) {
			if (this.camY > 0) {
				this.camY -= 2;
				this.cursorY--;
				this.cursorX--;
			}
		} else {
			if (dy != 1 || this.camY >= 119) {
				return;
			}

			this.camY += 2;
			this.cursorY++;
			this.cursorX++;
		}
	}

	private void requestMenu() {
		this.tryAction(11);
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
			this.levelCounters[i] = 0;
		}

		this.stats[0][0] = 255 & data[2];
		this.stats[0][5] = 255 & data[3];
		this.stats[0][6] = 255 & data[4];
		this.stats[0][7] = 255 & data[5];
		this.stats[1][5] = 255 & data[6];
		this.stats[1][6] = 255 & data[7];
		this.stats[1][7] = 255 & data[8];
		if (this.difficulty == 16) {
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

		this.cursorX = 255 & data[9];
		this.cursorY = 255 & data[10];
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
				this.addTile(255 & buildingSide, buildingType, 255 & buildingX, 255 & buildingY, 255 & buildingFlags, false);
				break;
			case 2:
				int unitType = 255 & data[pos++];
				byte unitSide = data[pos++];
				byte unitX = data[pos++];
				byte unitY = data[pos++];
				this.placeUnit(255 & unitSide, unitType, 255 & unitX, 255 & unitY, false);
				break;
			case 3:
				byte flagKind = data[pos++];
				byte flagX = data[pos++];
				byte flagY = data[pos++];
				this.setTileFlag(flagKind | 768, 255 & flagX, 255 & flagY, 31);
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
}
