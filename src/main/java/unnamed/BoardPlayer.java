/*
 * Generates a 64 by 64 tile map into two caller-owned short arrays, where a tile's index is x plus
 * y times 64. setup fills the map and picks the start; after it, run steps a stage counter until
 * the map is done. A random walk lays a path, and then a scalar field built from attracting
 * points, minus two repelling base points, is thresholded once per terrain layer and stamped with
 * fixed tile patterns. A last pass adds flags, scatter decorations and a border. Random values
 * come from GameScreen's shared generator, so the order of calls decides the map.
 */
package unnamed;

import java.util.Random;

public final class BoardPlayer {
	public BoardPlayer() {
		isFinished = false;
		stage = 0;
		frameCount = 0;
		seed = 0;
		pathLength = 0;
		pointCount = 0;
		repelCount = 0;
		scanX = 0;
		scanY = 0;
		attraction = 0;
		repulsion = 0;
		threshold = 0;
		pointIndex = 0;
		walkX = 0;
		walkY = 0;
		startX = 0;
		startY = 0;
		rand = new Random();
	}

	/**
	 * Must run before run. Both arrays need at least 4096 entries. The seed is packed only while
	 * it is still 0, and the current seeds are saved to GameScreen on every call.
	 */
	public final void setup(int count, short terrain[], short decor[], boolean bases) {
		// the two words of the random state packed into one seed
		if (seed == 0)
			seed = GameScreen.seedA << 8 | GameScreen.seedB;
		GameScreen.savedSeedA = GameScreen.seedA;
		GameScreen.savedSeedB = GameScreen.seedB;
		System.out.println((new StringBuffer("保存***************************"))
				.append(GameScreen.savedSeedA).append("  ").append(GameScreen.savedSeedB).toString());
		withBases = bases;
		pathLength = count;
		repelPoints = new int[4];
		points = new int[pathLength << 1 << 1];
		tileFlags = terrain;
		tileAttrs = decor;
		// Every tile starts at 768. The path stage later clears the low 12 bits to 0 along the
		// walk, and the terrain stages only fill tiles still at 0.
		for (int j = 0; j < 4096; j++) {
			tileFlags[j] = 768;
			tileAttrs[j] = 0;
		}

		// These two draws advance the shared generator even though the walk then starts from the
		// fixed centre 32,32, which is also where it jumps back when stuck.
		walkX = GameScreen.nextRandom() & 0x3f;
		walkY = GameScreen.nextRandom() & 0x3f;
		System.out.println((new StringBuffer(" 1")).append(walkX)
				.append(" ").append(walkY).append(GameScreen.seedA)
				.append("  ").append(GameScreen.seedB).toString());

		walkX = walkY = 32;
		startX = walkX;
		startY = walkY;
		pointIndex = 0;
		stage = 0;
	}

	/**
	 * Blocks until the map is complete. Stages 0, 2, 3, 5 and 7 set up work, stages 1, 4, 6 and 8
	 * scan the field 64 cells per call, and stage 9 or higher runs the final pass and ends the
	 * loop.
	 */
	public final void run() {
		boolean generating = true;

		while (generating) {
			switch (stage)
			{
			case 0: {
				stepWalk();
				break;
			}

			case 2: {
				stepBases();
				break;
			}

			case 3: {
				startWoods();
				break;
			}

			case 5: {
				startFields();
				break;
			}

			case 7: {
				startMines();
				break;
			}

			case 1:
			case 4:
			case 6:
			case 8:
			{
				calculate();
				break;
			}

			default:
			{
				// Tiles that were filled or carved get bit 0x8000, and empty ones get a random 39
				// (1 in 10) or else 40 (1 in 20 of the rest). Tiles still at 768 keep only their
				// top four bits plus 0x8000.
				for (int i = 0; i < 4096; i++) {
					if ((tileFlags[i] & 0xfff) != 768) {
						tileFlags[i] |= 0x8000;
						if (tileAttrs[i] == 0)
							if (getRandom(0, 10) == 2)
								tileAttrs[i] = 39;
							else if (getRandom(0, 20) == 3)
								tileAttrs[i] = 40;
					} else {
						tileFlags[i] &= 0xf000;
						tileFlags[i] = (short) (tileFlags[i] | 0x8000);
					}
					// Edge rows and columns and the four corners take fixed border values, which
					// overwrite any decoration placed above.
					if (i > 0 && i < 63)
						tileAttrs[i] = 81;
					else if (i > 4032 && i < 4095)
						tileAttrs[i] = 85;
					else if (i != 0 && i != 4032 && i % 64 == 0)
						tileAttrs[i] = 79;
					else if (i != 63 && i != 4095 && i % 64 == 63)
						tileAttrs[i] = 83;
					else if (i == 0)
						tileAttrs[i] = 80;
					else if (i == 63)
						tileAttrs[i] = 82;
					else if (i == 4032)
						tileAttrs[i] = 86;
					else if (i == 4095)
						tileAttrs[i] = 84;
					generating = false;
				}

				break;
			}
			}
		}

		isFinished = true;
	}

	/**
	 * The start index is masked to 0..4095, so negative offsets wrap: x=-3, y=-3 gives -195 &
	 * 0xfff = 3901. Kind 0 picks one of four patterns from (x+y)&3. Any other kind reuses the last
	 * pattern chosen.
	 */
	private void stampPattern(int x, int y, int kind) {
		int tile = x + (y << 6) & 0xfff;
		switch (kind) {
		case 0: {
			switch (3 & (x + y)) {
			case 0: {
				pattern = largePattern;
				break;
			}

			case 1: {
				pattern = mediumPattern;
				break;
			}

			case 2: {
				pattern = smallPattern;
				break;
			}

			case 3: {
				pattern = widePattern;
				break;
			}
			}
			break;
		}

		case 1: {
			pattern = irregularPattern;
			break;
		}

		case 2: {
			pattern = framedPattern;
			break;
		}

		case 3: {
			pattern = blockPattern;
			break;
		}
		}
		// the pattern is only stamped when its whole area is still empty
		int start = tile;
		for (int row = 0; pattern != null && row < pattern[0]; row++) {
			// Only the end of the array bounds a column, so a pattern near the right edge spills
			// into the next row.
			for (int column = 0; column < pattern[1] && tile + column < tileAttrs.length; column++) {
				if (tileAttrs[tile + column] != 0) {
					return;
				}
			}

			tile += 64;
		}

		tile = start;
		for (int row = 0; pattern != null && row < pattern[0]; row++) {
			for (int column = 0; column < pattern[1] && tile + column < tileAttrs.length; column++) {
				// Pattern entries are read at 2 + column + columns*row, and cells that are not 0
				// are left alone.
				if (tileAttrs[tile + column] == 0) {
					tileAttrs[tile + column] = pattern[2 + column + pattern[1] * row];
				}
			}

			tile += 64;
		}

	}

	public final void release() {
		points = null;
		repelPoints = null;
	}

	private void stepBases() {
		if (withBases) {
			placeBases();
		}
		stage++;
	}

	/**
	 * Takes one step of length 8 in a random direction, using the sine and cosine values scaled by
	 * 8 and shifted right 16. If the target leaves 0..63 it rotates the angle by 256 and retries,
	 * up to 9 times in all, and then falls back to the start.
	 */
	private void stepWalk() {
		int angle = GameScreen.nextRandom() << 3;
		int x = 0;
		int y = 0;
		int tries;
		for (tries = 0; tries < 9; tries++) {
			x = walkX + (8 * PngRecolor.sine(angle) >> 16);
			y = walkY + (8 * PngRecolor.cosine(angle) >> 16);
			if (x == (x & 0x3f) && y == (y & 0x3f)) {
				break;
			}
			angle += 256;
		}

		if (tries > 8) {
			walkX = startX;
			walkY = startY;
		} else {
			walkX = x;
			walkY = y;
		}
		points[pointIndex++] = walkX;
		points[pointIndex++] = walkY;
		// The walk ends after pathLength points. The path field then uses those points with
		// threshold 512, so one point alone marks cells with squared distance up to 128 (65536/128
		// = 512), e.g. dx=8, dy=8.
		if (pointIndex >= pathLength << 1) {
			scanX = 0;
			scanY = 0;
			attraction = 0x10000;
			repulsion = 0;
			threshold = 512;
			pointCount = pathLength;
			repelCount = 0;
			terrainType = 0;
			stage++;
			overwrite = true;
		}
	}

	private void startWoods() {
		scanY = 0;
		scanX = 0;
		terrainType = 1;
		pointCount = pathLength;
		repelCount = 2;
		attraction = 65536;
		repulsion = 196608;
		threshold = 8192;
		overwrite = false;
		stage++;
		// New points replace the walk points. This stage and the next two share the same
		// attraction and threshold and differ only in type, point count and repulsion.
		scatterPoints(pointCount);
	}

	private void startFields() {
		scanY = 0;
		scanX = 0;
		terrainType = 2;
		pointCount = pathLength >> 1;
		repelCount = 2;
		attraction = 65536;
		repulsion = 0x40000;
		threshold = 8192;
		overwrite = false;
		stage++;
		scatterPoints(pointCount);
	}

	private void startMines() {
		scanY = 0;
		scanX = 0;
		terrainType = 3;
		pointCount = pathLength >> 1;
		repelCount = 2;
		attraction = 65536;
		repulsion = 0x40000;
		threshold = 8192;
		overwrite = false;
		stage++;
		scatterPoints(pointCount);
	}

	/**
	 * Each call advances scanX before it evaluates a cell and moves to the next row at 64. Once
	 * scanY reaches 64 it moves to the next stage and returns without stamping.
	 */
	private void calculate() {
		frameCount++;
		for (int i = 0; i < 64; i++) {
			scanX++;
			if (scanX == 64) {
				scanX = 0;
				scanY++;
				if (scanY >= 64) {
					stage++;
					return;
				}
			}
			int strength = 0;
			int index = 0;
			// Each point adds attraction/d², or the full attraction at d=0. Example: 65536 at d²=4
			// adds 16384, which alone clears the 8192 threshold.
			for (int l = 0; l < pointCount; l++) {
				int dx = scanX - points[index++];
				int dy = scanY - points[index++];
				int squared;
				if ((squared = dx * dx + dy * dy) == 0) {
					strength += attraction;
				} else {
					strength += attraction / squared;
				}
			}

			index = 0;
			// With bases off, both repellers stay at 0,0 from the fresh array made in setup.
			for (int i1 = 0; i1 < repelCount; i1++) {
				int dx = scanX - repelPoints[index++];
				int dy = scanY - repelPoints[index++];
				int squared;
				if ((squared = dx * dx + dy * dy) == 0) {
					strength -= repulsion;
				} else {
					strength -= repulsion / squared;
				}
			}

			int tile = scanX + (scanY << 6) & 0xfff;
			if (strength >= threshold) {
				if (terrainType == 0) {
					tileFlags[tile] = (short) (tileFlags[tile] & 0xf000);
				} else if ((overwrite || (tileFlags[tile] & 0xfff) == 0)
						&& (tileFlags[tile] & 0xfff) != 768) {
					if (terrainType == 768) {
						tileFlags[tile] = 768;
					} else {
						tileFlags[tile] = (short) (tileFlags[tile] & 0xf000);
						int amount;
						// Strength is at least 8192 here, so strength>>8 is at least 32 and the
						// amount always caps at 31 in the stages shown.
						if ((amount = strength >> 8) > 31) {
							amount = 31;
						}
						// The low two bits hold the terrain type, bits 2 to 6 hold the amount, and
						// 0x300 is set, so a filled tile is never 0 or 768 again and later layers
						// skip it.
						tileFlags[tile] = (short) (tileFlags[tile] | (amount << 2 | terrainType & 0xff | 0x300));
						switch (terrainType) {
						case 1:
						default:
							break;

						case 2:
							if ((tileFlags[tile] & 3) == 2) {
								tileAttrs[tile] = 41;
							}
							break;
						}
					}
				}
			}
		}

		// Stamps are retried after every 64-cell slice. Once an area is taken, the empty-area
		// check makes later tries do nothing.
		switch (terrainType) {
		case 0:
		default:
			break;

		case 1:
			for (int i2 = 0; i2 < pointCount; i2++) {
				stampPattern(points[i2 << 1] + 4,
						points[(i2 << 1) + 1] - 5, 0);
				stampPattern(points[i2 << 1] - 3,
						points[(i2 << 1) + 1] - 3, 1);
			}

			break;

		case 2:
			for (int j2 = 0; j2 < pointCount; j2++) {
				stampPattern(points[j2 << 1] - 3,
						points[(j2 << 1) + 1] - 3, 2);
				stampPattern(points[j2 << 1] - 10,
						points[(j2 << 1) + 1] - 10, 0);
			}

			break;

		case 3:
			for (int k2 = 0; k2 < pointCount; k2++) {
				stampPattern(points[k2 << 1] - 3,
						points[(k2 << 1) + 1] - 3, 3);
				stampPattern(points[k2 << 1] + 5,
						points[(k2 << 1) + 1] + 5, 0);
			}

			break;
		}
	}

	/**
	 * The first draw is discarded. Both bases must land on tiles at 0, and the second lies 20 to
	 * 34 tiles from the first in a random direction, retried until it is on the map.
	 */
	private void placeBases() {
		GameScreen.nextRandom();
		do {
			repelPoints[0] = GameScreen.nextRandom() & 0x3f;
			repelPoints[1] = GameScreen.nextRandom() & 0x3f;
		} while (repelPoints[0] >= 64 || repelPoints[1] >= 64
				|| tileFlags[repelPoints[0] + (repelPoints[1] << 6)] != 0);
		do {
			int angle = GameScreen.nextRandom() << 3;
			int distance = GameScreen.nextRandom() % 15;
			repelPoints[2] = repelPoints[0] + (PngRecolor.sine(angle) * (20 + distance) >> 16);
			repelPoints[3] = repelPoints[1] + (PngRecolor.cosine(angle) * (20 + distance) >> 16);
		} while (repelPoints[2] < 0 || repelPoints[3] < 0 || repelPoints[2] >= 64
				|| repelPoints[3] >= 64
				|| tileFlags[repelPoints[2] + (repelPoints[3] << 6) & 0xfff] != 0);
		System.out.println((new StringBuffer(" 1")).append(walkX)
				.append(" ").append(walkY).append(GameScreen.seedA)
				.append("  ").append(GameScreen.seedB).toString());
	}

	/**
	 * Each point is redrawn until it sits on a tile still at 0, which is one carved by the path
	 * and not yet filled by an earlier layer.
	 */
	private void scatterPoints(int count) {
		int j;
		for (j = 0; j < count; j++) {
			do {
				points[j << 1] = GameScreen.nextRandom() & 0x3f;
				points[(j << 1) + 1] = GameScreen.nextRandom() & 0x3f;
			} while (tileFlags[points[j << 1] + (points[(j << 1) + 1] << 6)
					& 0xfff] != 0);
		}
		System.out.println((new StringBuffer(" ??")).append(walkX)
				.append(" ").append(walkY).append(GameScreen.seedA)
				.append("  ").append(GameScreen.seedB).toString());
	}

	/**
	 * Gives a value in low..high-1 from the instance's own Random, separate from GameScreen's
	 * generator, so decorations do not shift the shared sequence.
	 */
	private int getRandom(int low, int high) {
		low = low + MathUtil.abs(rand.nextInt()) % (high - low);
		return low;
	}

	public boolean isFinished;
	public short tileFlags[];
	public short tileAttrs[];
	public int frameCount;
	public Random rand;
	public byte pattern[];
	public int stage;
	public int terrainType;
	public int scanX;
	public int scanY;
	public int repelPoints[];
	public int points[];
	public int pathLength;
	public int pointCount;
	public int repelCount;
	public int attraction;
	public int repulsion;
	public int threshold;
	public boolean withBases;
	public boolean overwrite;
	public int pointIndex;
	public int walkX;
	public int walkY;
	public int startX;
	public int startY;
	public int seed;
	// each pattern: row count, column count, then the tiles row by row
	public static byte largePattern[] = { 7, 6, 10, 3, 12, 14, 0, 0, 8, 6, 1, 15, 0, 0,
			10, 17, 1, 12, 0, 0, 8, 6, 1, 1, 11, 16, 0, 0, 18, 1, 15, 0, 0, 0,
			0, 5, 16, 0, 0, 0, 8, 16, 0, 0 };
	public static byte mediumPattern[] = { 5, 4, 10, 3, 14, 0, 9, 1, 12, 14, 6, 1, 1, 15,
			0, 5, 18, 16, 8, 16, 0, 0 };
	public static byte smallPattern[] = { 4, 3, 4, 3, 14, 9, 1, 12, 6, 1, 15, 0, 18, 16 };
	public static byte widePattern[] = { 7, 4, 4, 3, 2, 0, 7, 1, 12, 0, 0, 6, 1, 12,
			0, 7, 1, 15, 0, 4, 5, 16, 0, 6, 15, 0, 0, 8, 16, 0 };
	public static byte blockPattern[] = { 7, 7, 21, 22, 22, 22, 22, 22, 23, 28, 20, 20,
			20, 20, 20, 24, 28, 20, 20, 20, 20, 20, 24, 28, 20, 20, 20, 20, 20,
			24, 28, 20, 20, 20, 20, 20, 24, 28, 20, 20, 20, 20, 20, 24, 27, 26,
			26, 26, 26, 26, 25 };
	public static byte framedPattern[] = { 7, 7, 30, 31, 31, 31, 31, 31, 32, 37, 29, 29,
			29, 29, 29, 33, 37, 29, 29, 29, 29, 29, 33, 37, 29, 29, 29, 29, 29,
			33, 37, 29, 29, 29, 29, 29, 33, 37, 29, 29, 29, 29, 29, 33, 36, 35,
			35, 35, 35, 35, 34 };
	public static byte irregularPattern[] = { 7, 7, 52, 46, 46, 46, 46, 46, 45, 56, 50, 50,
			50, 50, 50, 47, 56, 50, 50, 50, 50, 50, 51, 56, 50, 50, 50, 50, 50,
			51, 54, 50, 50, 50, 50, 50, 51, 0, 59, 50, 50, 50, 50, 49, 0, 53,
			58, 58, 58, 58, 44 };
}
