package unnamed;

import java.util.Random;

public final class BoardPlayer {
	public BoardPlayer() {
		isFinished = false;
		stage = 0;
		frameCount = 0;
		bestTime = 0;
		numberpath = 0;
		log1 = 0;
		log2 = 0;
		calculateX = 0;
		calculateY = 0;
		calculateZ = 0;
		way = 0;
		work = 0;
		pointIndex = 0;
		defaultX = 0;
		defaultY = 0;
		startX = 0;
		startY = 0;
		rand = new Random();
	}

	public final void Player(int i, short terrain[], short decor[], boolean tracking) {
		// best score and best time packed into one value
		if (bestTime == 0)
			bestTime = GameScreen.bestScore << 8 | GameScreen.bestTime;
		GameScreen.savedScore = GameScreen.bestScore;
		GameScreen.savedTime = GameScreen.bestTime;
		System.out.println((new StringBuffer("保存***************************"))
				.append(GameScreen.savedScore).append("  ").append(GameScreen.savedTime).toString());
		zhuizhong = tracking;
		numberpath = i;
		repelPoints = new int[4];
		pointCount = new int[numberpath << 1 << 1];
		pointX = terrain;
		pointY = decor;
		for (int j = 0; j < 4096; j++) {
			pointX[j] = 768;
			pointY[j] = 0;
		}

		defaultX = GameScreen.nextRandom() & 0x3f;
		defaultY = GameScreen.nextRandom() & 0x3f;
		System.out.println((new StringBuffer(" 1")).append(defaultX)
				.append(" ").append(defaultY).append(GameScreen.bestScore)
				.append("  ").append(GameScreen.bestTime).toString());

		defaultX = defaultY = 32;
		startX = defaultX;
		startY = defaultY;
		pointIndex = 0;
		stage = 0;
	}

	public final void run() {
		boolean flag = true;

		while (flag) {
			switch (stage)// state
			{
			case 0: {
				favorites1();
				break;
			}

			case 2: {
				favorites();
				break;
			}

			case 3: {
				red1();
				break;
			}

			case 5: {
				red2();
				break;
			}

			case 7: {
				red3();
				break;
			}

			case 1: // '\001'
			case 4: // '\004'
			case 6: // '\006'
			case 8: // '\b'
			{
				calculate();
				break;
			}

			default:
			{
				for (int i = 0; i < 4096; i++) {
					if ((pointX[i] & 0xfff) != 768) {
						pointX[i] |= 0x8000;
						if (pointY[i] == 0)
							if (getRandom(0, 10) == 2)
								pointY[i] = 39;
							else if (getRandom(0, 20) == 3)
								pointY[i] = 40;
					} else {
						pointX[i] &= 0xf000;
						pointX[i] = (short) (pointX[i] | 0x8000);
					}
					if (i > 0 && i < 63)
						pointY[i] = 81;
					else if (i > 4032 && i < 4095)
						pointY[i] = 85;
					else if (i != 0 && i != 4032 && i % 64 == 0)
						pointY[i] = 79;
					else if (i != 63 && i != 4095 && i % 64 == 63)
						pointY[i] = 83;
					else if (i == 0)
						pointY[i] = 80;
					else if (i == 63)
						pointY[i] = 82;
					else if (i == 4032)
						pointY[i] = 86;
					else if (i == 4095)
						pointY[i] = 84;
					flag = false;
				}

				break;
			}
			}
		}

		isFinished = true;
	}

	private void paintCase(int i, int j, int k) {
		int l = i + (j << 6) & 0xfff;
		switch (k) {
		case 0: {
			switch (3 & (i + j)) {
			case 0: {
				Patterns = largePattern;
				break;
			}

			case 1: {
				Patterns = mediumPattern;
				break;
			}

			case 2: {
				Patterns = smallPattern;
				break;
			}

			case 3: {
				Patterns = widePattern;
				break;
			}
			}
			break;
		}

		case 1: {
			Patterns = irregularPattern;
			break;
		}

		case 2: {
			Patterns = framedPattern;
			break;
		}

		case 3: {
			Patterns = blockPattern;
			break;
		}
		}
		// the pattern is only stamped when its whole area is still empty
		int start = l;
		for (int j1 = 0; Patterns != null && j1 < Patterns[0]; j1++) {
			for (int l1 = 0; l1 < Patterns[1] && l + l1 < pointY.length; l1++) {
				if (pointY[l + l1] != 0) {
					return;
				}
			}

			l += 64;
		}

		l = start;
		for (int j1 = 0; Patterns != null && j1 < Patterns[0]; j1++) {
			for (int i2 = 0; i2 < Patterns[1] && l + i2 < pointY.length; i2++) {
				if (pointY[l + i2] == 0) {
					pointY[l + i2] = Patterns[2 + i2 + Patterns[1] * j1];
				}
			}

			l += 64;
		}

	}

	public final void release() {
		pointCount = null;
		repelPoints = null;
	}

	private void favorites() {
		if (zhuizhong) {
			suit();
		}
		stage++;
	}

	private void favorites1() {
		int i = GameScreen.nextRandom() << 3;
		int j = 0;
		int k = 0;
		int l;
		for (l = 0; l < 9; l++) {
			j = defaultX + (8 * PngRecolor.sine(i) >> 16);
			k = defaultY + (8 * PngRecolor.cosine(i) >> 16);
			if (j == (j & 0x3f) && k == (k & 0x3f)) {
				break;
			}
			i += 256;
		}

		if (l > 8) {
			defaultX = startX;
			defaultY = startY;
		} else {
			defaultX = j;
			defaultY = k;
		}
		pointCount[pointIndex++] = defaultX;
		pointCount[pointIndex++] = defaultY;
		if (pointIndex >= numberpath << 1) {
			calculateX = 0;
			calculateY = 0;
			calculateZ = 0x10000;
			way = 0;
			work = 512;
			log1 = numberpath;
			log2 = 0;
			terrainType = 0;
			stage++;
			PlayerTime = true;
		}
	}

	private void red1() {
		calculateY = 0;
		calculateX = 0;
		terrainType = 1;
		log1 = numberpath;
		log2 = 2;
		calculateZ = 65536;
		way = 196608;
		work = 8192;
		PlayerTime = false;
		stage++;
		red4(log1);
	}

	private void red2() {
		calculateY = 0;
		calculateX = 0;
		terrainType = 2;
		log1 = numberpath >> 1;
		log2 = 2;
		calculateZ = 65536;
		way = 0x40000;
		work = 8192;
		PlayerTime = false;
		stage++;
		red4(log1);
	}

	private void red3() {
		calculateY = 0;
		calculateX = 0;
		terrainType = 3;
		log1 = numberpath >> 1;
		log2 = 2;
		calculateZ = 65536;
		way = 0x40000;
		work = 8192;
		PlayerTime = false;
		stage++;
		red4(log1);
	}

	private void calculate() {
		frameCount++;
		for (int i = 0; i < 64; i++) {
			calculateX++;
			if (calculateX == 64) {
				calculateX = 0;
				calculateY++;
				if (calculateY >= 64) {
					stage++;
					return;
				}
			}
			int j = 0;
			int k = 0;
			for (int l = 0; l < log1; l++) {
				int i3 = calculateX - pointCount[k++];
				int k3 = calculateY - pointCount[k++];
				int k4;
				if ((k4 = i3 * i3 + k3 * k3) == 0) {
					j += calculateZ;
				} else {
					j += calculateZ / k4;
				}
			}

			k = 0;
			for (int i1 = 0; i1 < log2; i1++) {
				int j3 = calculateX - repelPoints[k++];
				int l3 = calculateY - repelPoints[k++];
				int l4;
				if ((l4 = j3 * j3 + l3 * l3) == 0) {
					j -= way;
				} else {
					j -= way / l4;
				}
			}

			int j1 = calculateX + (calculateY << 6) & 0xfff;
			if (j >= work) {
				if (terrainType == 0) {
					pointX[j1] = (short) (pointX[j1] & 0xf000);
				} else if ((PlayerTime || (pointX[j1] & 0xfff) == 0)
						&& (pointX[j1] & 0xfff) != 768) {
					if (terrainType == 768) {
						pointX[j1] = 768;
					} else {
						pointX[j1] = (short) (pointX[j1] & 0xf000);
						int k1;
						if ((k1 = j >> 8) > 31) {
							k1 = 31;
						}
						pointX[j1] = (short) (pointX[j1] | (k1 << 2 | terrainType & 0xff | 0x300));
						switch (terrainType) {
						case 1: // '\001'
						default:
							break;

						case 2: // '\002'
							if ((pointX[j1] & 3) == 2) {
								pointY[j1] = 41;
							}
							break;
						}
					}
				}
			}
		}

		switch (terrainType) {
		case 0: // '\0'
		default:
			break;

		case 1: // '\001'
			for (int i2 = 0; i2 < log1; i2++) {
				paintCase(pointCount[i2 << 1] + 4,
						pointCount[(i2 << 1) + 1] - 5, 0);
				paintCase(pointCount[i2 << 1] - 3,
						pointCount[(i2 << 1) + 1] - 3, 1);
			}

			break;

		case 2: // '\002'
			for (int j2 = 0; j2 < log1; j2++) {
				paintCase(pointCount[j2 << 1] - 3,
						pointCount[(j2 << 1) + 1] - 3, 2);
				paintCase(pointCount[j2 << 1] - 10,
						pointCount[(j2 << 1) + 1] - 10, 0);
			}

			break;

		case 3: // '\003'
			for (int k2 = 0; k2 < log1; k2++) {
				paintCase(pointCount[k2 << 1] - 3,
						pointCount[(k2 << 1) + 1] - 3, 3);
				paintCase(pointCount[k2 << 1] + 5,
						pointCount[(k2 << 1) + 1] + 5, 0);
			}

			break;
		}
	}

	private void suit() {
		GameScreen.nextRandom();
		do {
			repelPoints[0] = GameScreen.nextRandom() & 0x3f;
			repelPoints[1] = GameScreen.nextRandom() & 0x3f;
		} while (repelPoints[0] >= 64 || repelPoints[1] >= 64
				|| pointX[repelPoints[0] + (repelPoints[1] << 6)] != 0);
		do {
			int i = GameScreen.nextRandom() << 3;
			int j = GameScreen.nextRandom() % 15;
			repelPoints[2] = repelPoints[0] + (PngRecolor.sine(i) * (20 + j) >> 16);
			repelPoints[3] = repelPoints[1] + (PngRecolor.cosine(i) * (20 + j) >> 16);
		} while (repelPoints[2] < 0 || repelPoints[3] < 0 || repelPoints[2] >= 64
				|| repelPoints[3] >= 64
				|| pointX[repelPoints[2] + (repelPoints[3] << 6) & 0xfff] != 0);
		System.out.println((new StringBuffer(" 1")).append(defaultX)
				.append(" ").append(defaultY).append(GameScreen.bestScore)
				.append("  ").append(GameScreen.bestTime).toString());
	}

	private void red4(int i) {
		int j;
		for (j = 0; j < i; j++) {
			do {
				pointCount[j << 1] = GameScreen.nextRandom() & 0x3f;
				pointCount[(j << 1) + 1] = GameScreen.nextRandom() & 0x3f;
			} while (pointX[pointCount[j << 1] + (pointCount[(j << 1) + 1] << 6)
					& 0xfff] != 0);
		}
		System.out.println((new StringBuffer(" ??")).append(defaultX)
				.append(" ").append(defaultY).append(GameScreen.bestScore)
				.append("  ").append(GameScreen.bestTime).toString());
	}

	private int getRandom(int i, int j) {
		i = i + MathUtil.abs(rand.nextInt()) % (j - i);
		return i;
	}

	public boolean isFinished;
	public short pointX[];
	public short pointY[];
	public int frameCount;
	public Random rand;
	public byte Patterns[];
	public int stage;
	public int terrainType;
	public int calculateX;
	public int calculateY;
	public int repelPoints[];
	public int pointCount[];
	public int numberpath;
	public int log1;
	public int log2;
	public int calculateZ;
	public int way;
	public int work;
	public boolean zhuizhong;
	public boolean PlayerTime;
	public int pointIndex;
	public int defaultX;
	public int defaultY;
	public int startX;
	public int startY;
	public int bestTime;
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
