package unnamed;

import solrora.encode;

import game.QXZBMIDlet;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends encode implements PlayerListener {
        public QXZBMIDlet midlet;
        public boolean running;
        public Player player;
        public InputStream stream;
        public byte[] buffer2;
        public byte mode2;
        public byte level;
        public byte fadeStep;
        public byte command;
        public int musicPosition;
        public TimerTask timerTask;
        public Timer timer;
        public static int scrollX2;
        public static int scrollY;
        public int viewX;
        public int viewY;
        public int clipRight;
        public int subState;
        public int scrollMax;
        public int menuIndex;
        public int menuCount;
        public String message;
        public boolean dirty;
        public String caption;
        public int messageTimer;
        public int[] counters;
        public int currentScene;
        public byte[] unitSizes;
        public int frame;
        public byte[] unlockFlags;
        public boolean cancelled;
        public int checkpointX;
        public int nextSpawn;
        public boolean active;
        public int animTick;
        public int animInterval;
        public int aiTick;
        public int aiInterval;
        public int spawnTick;
        public int spawnInterval;
        public int specialTick;
        public int specialInterval;
        public int aiOrder;
        public int attackThreshold;
        public int defendRange;
        public int difficulty;
        public boolean fastMode;
        public boolean bossActive;
        public byte bossPhase2;
        public boolean bossDefeated;
        public int alertTimer;
        public int bossTimer;
        public short[] tileFlags;
        public byte[] levelData;
        public int rowCount;
        public int[] columnSizes;
        public int columnCount;
        public int[][] stats;
        public short[][] cells;
        public int[][] basePositions;
        public int cursorX;
        public int cursorY;
        public int hitY;
        public int hitX;
        public int colorIndex;
        public boolean flashing;
        public int selectMode;
        public int busyFlag;
        public int checkC;
        public int checkD;
        public int checkB;
        public byte[] directionTable;
        public int gridWidth;
        public int gridHeight;
        public boolean effectActive;
        public boolean battleActive;
        public int actorType;
        public int buildProgress;
        public int buildUnitType;
        public int buildOriginX;
        public int buildOriginY;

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
                                        int unitX = (pos = cells[0][(scanIndex << 3) + 0]) >>> 8;
                                        int unitY = pos & 0xff;
                                        int dx = baseX - unitX;
                                        int dy = baseY - unitY;
                                        int distance;
                                        if ((distance = dx * dx + dy * dy) < bestDistance) {
                                                bestDistance = distance;
                                                stats[1][53] = cells[0][(scanIndex << 3) + 0];
                                        }
                                        stats[1][54] = bestDistance & 0xffffff | scanIndex << 24;
                                }
                        }
                }
                if (active) {
                        if (animTick++ > animInterval) {
                                stats[1][5] += stats[1][57];
                                stats[1][6] += stats[1][57];
                                stats[1][7] += stats[1][57];
                                animTick = 0;
                        }
                        if (aiTick++ > aiInterval) {
                                prepareSpawn();
                                if (updateTarget()) {
                                        aiTick = 0;
                                }
                        }
                        if (spawnTick++ > spawnInterval && trySpawn(frame % 10)) {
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
                        if ((cells[1][offset + 3] & 0xff) < 1 && (cells[1][offset + 7] & 0xff) == 0
                                        && (cells[1][offset + 0] == cells[1][offset + 2] || cells[1][offset + 1] == cells[1][offset + 0])) {
                                cells[1][offset + 2] = (short) pickDestination(cells[1][offset + 0], getSideTarget(1));
                        }
                        index++;
                        offset += 8;
                }
                if (specialTick++ >= specialInterval) {
                        int unitOffset = 0;
                        int unit = 0;
                        while (unit < aiUnits) {
                                if ((cells[1][unitOffset + 3] & 0xff) == 9 && (cells[1][unitOffset + 7] & 0xf) == 2 && canAfford(1, 3, 3)) {
                                        battleActive = true;
                                        buildProgress = 1;
                                        buildOriginX = cells[1][unitOffset] >> 8 & 0xff;
                                        buildOriginY = cells[1][unitOffset] & 0xff;
                                        buildUnitType = unitOffset;
                                        actorType = nextRandom() & 3;
                                        frame = 0;
                                        spendResources(1, 3, 3);
                                        specialTick = 0;
                                        break;
                                }
                                unit++;
                                unitOffset += 8;
                        }
                }
                if (!active) {
                        return;
                }
                short primaryTarget = -1;
                short secondaryTarget = -1;
                int firstEnd = 0;
                int secondEnd = aiUnits;
                switch (aiOrder) {
                        case 1:
                                primaryTarget = (short) (basePositions[0][0] + (frame & 1) + ((frame & 3) - 2 << 8));
                                secondaryTarget = (short) stats[1][53];
                                secondEnd >>= 3;
                                firstEnd = aiUnits - secondEnd;
                                break;
                        case 2:
                                primaryTarget = (short) (basePositions[0][0] + (frame & 1) + ((frame & 3) - 2 << 8));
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
                                        if ((cells[1][cellOffset + 3] & 0xff) >= 1 && (cells[1][cellOffset + 7] & 0xf) != 2) {
                                                cells[1][cellOffset + 2] = primaryTarget;
                                        }
                                        k++;
                                        cellOffset += 8;
                                }
                        }
                        if (secondaryTarget > 0) {
                                int k = firstEnd;
                                while (k < secondEnd) {
                                        if ((cells[1][cellOffset + 3] & 0xff) >= 1 && (cells[1][cellOffset + 7] & 0xf) != 2) {
                                                cells[1][cellOffset + 2] = secondaryTarget;
                                        }
                                        k++;
                                        cellOffset += 8;
                                }
                        }
                        aiOrder = 0;
                }
        }

        // Applies the running area effect on the 3x3 cells around the build origin.
        private void applyAreaEffect(int side) {
                if (!effectActive && !battleActive) {
                        return;
                }
                if (frame != 25 && frame != 29) {
                        return;
                }
                switch (actorType) {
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
                                        int left = buildOriginX - 1;
                                        int top = buildOriginY - 1;
                                        for (int row = 0; row < 3; row++) {
                                                for (int col = 0; col < 3; col++) {
                                                        short tile;
                                                        if (((tile = tileFlags[(top + row << 6) + left + col & 0xfff]) & 0x300) == 512) {
                                                                int owner = (tile & 0xc00) >>> 10 & 1;
                                                                int unit = (tile & 0xff) << 3;
                                                                if (owner == side && (cells[side][unit + 4] & 0xff) <= 247) {
                                                                        cells[side][unit + 4] += 8;
                                                                }
                                                        }
                                                }
                                        }
                                        return;
                                }
                        case 2:
                        case 3:
                                {
                                        int left = buildOriginX - 1;
                                        int top = buildOriginY - 1;
                                        for (int row = 0; row < 3; row++) {
                                                for (int col = 0; col < 3; col++) {
                                                        int cell = (top + row << 6) + left + col & 0xfff;
                                                        if ((tileFlags[cell] & 0xfff) != 0 && side != ((tileFlags[cell] & 0xc00) >>> 10 & 1)
                                                                        && ((tileFlags[cell] & 0x300) == 256 || (tileFlags[cell] & 0x300) == 512)) {
                                                                damageTile(side, buildUnitType, cell, side ^ 1);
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
                        int start = i;
                        if (levelData[i] < 0) {
                                i = skipStatement(i);
                                continue;
                        }
                        int result;
                        if ((result = checkCondition(i)) >= 0) {
                                i = executeOps(result, start);
                        } else {
                                i = skipToNextOp(-result);
                        }
                }
                for (int k = 0; k < 4; k++) {
                        counters[k]++;
                }
                columnCount = 0;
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
                                        int type = levelData[pos++] & 0xff;
                                        int code = (levelData[pos++] & 0xff) << 8;
                                        byte arg = levelData[pos++];
                                        byte side = levelData[pos++];
                                        if (negate == 1) {
                                                pos = -pos;
                                        }
                                        if (busyFlag != type) {
                                                return -pos;
                                        }
                                        if (checkB != side) {
                                                return -pos;
                                        }
                                        if (checkC != code) {
                                                return -pos;
                                        }
                                        if (arg != -1 && checkD != arg) {
                                                return -pos;
                                        }
                                        return pos;
                                }
                        case 5:
                                {
                                        int kind = levelData[pos++] & 0xff;
                                        int id = levelData[pos++] & 0xff;
                                        byte expected = levelData[pos++];
                                        int value;
                                        if ((value = lookupFlag(kind, id)) < 0) {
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
                                        short state = cells[side][offset + 6];
                                        short location = cells[side][offset + 0];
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
                                if (!dirty) {
                                        return -pos;
                                }
                                bossDefeated = true;
                                if (alertTimer > 500) {
                                        handleAction(0, 22, 0);
                                        bossDefeated = false;
                                }
                                if (selectMode == 3) {
                                        alertTimer = 0;
                                        return pos;
                                }
                                break;
                        default:
                                break;
                }
                return -pos;
        }

        private int lookupFlag(int kind, int id) {
                int j = 0;
                for (int k = 0; k < columnCount; k++) {
                        if ((kind < 0 || columnSizes[j++] == kind) && columnSizes[j++] == id) {
                                return columnSizes[j];
                        }
                }
                return -1;
        }

        private void addFlag(int a, int b, int c) {
                if (columnCount >= 15) {
                        return;
                }
                int i = columnCount * 3;
                columnSizes[i++] = a;
                columnSizes[i++] = b;
                columnSizes[i] = c;
                columnCount++;
        }

        // Executes operations until the terminator 126 and returns the position after it.
        private int executeOps(int pos, int scriptStart) {
                while (true) {
                        int y, k, target;
                        switch (levelData[pos++]) {
                                case 15:
                                        cursorY = levelData[pos++];
                                        cursorX = levelData[pos++];
                                        break;
                                case 17:
                                        pos++;
                                        flashing = false;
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
                                                effectActive = true;
                                                buildProgress = 0;
                                        } else {
                                                battleActive = true;
                                                buildProgress = 1;
                                        }
                                        buildUnitType = 0;
                                        actorType = effectType;
                                        buildOriginX = cursorX;
                                        buildOriginY = cursorY;
                                        frame = 0;
                                        break;
                                case 9:
                                        int flag = levelData[pos++] & 0xff;
                                        int flagValue = levelData[pos++] & 0xff;
                                        unlockFlags[flag] = (byte) flagValue;
                                        break;
                                case 16:
                                        hitX = levelData[pos++];
                                        hitY = levelData[pos++];
                                        colorIndex = levelData[pos++];
                                        flashing = true;
                                        break;
                                case 3:
                                        int counter = levelData[pos++] & 0xff;
                                        counters[counter] = 0;
                                        break;
                                case 14:
                                        int bossMode = levelData[pos++];
                                        if (bossMode == 0) {
                                                bossActive = true;
                                        } else {
                                                bossActive = false;
                                        }
                                        bossPhase2 = levelData[pos++];
                                        break;
                                case 5:
                                        pos++;
                                        handleAction(0, 22, 1);
                                        break;
                                case 18:
                                        int tileSide = levelData[pos++] & 0xff;
                                        final int tileKind = levelData[pos++] & 0xff;
                                        final int tileX = levelData[pos++] & 0xff;
                                        final int tileY = levelData[pos++] & 0xff;
                                        addTile(tileSide, tileKind, tileX, tileY, 255, false);
                                        break;
                                case 0:
                                        cancelled = true;
                                        pos++;
                                        final int screen = levelData[pos++] & 0xff;
                                        setScreen(bossTimer, screen);
                                        if (difficulty == 16 && bossTimer == 15 && levelData[pos - 1] == 23) {
                                                fastMode = true;
                                        }
                                        break;
                                case 12:
                                        final int action = levelData[pos++];
                                        tryAction(action);
                                        break;
                                case 6:
                                        int side = levelData[pos++] & 0xff;
                                        int kind = levelData[pos++] & 0xff;
                                        int x = levelData[pos++] & 0xff;
                                        y = levelData[pos++] & 0xff;
                                        placeUnit(side, kind, x, y, false);
                                        break;
                                case 13:
                                        final int first = levelData[pos++] & 0xff;
                                        final int second = levelData[pos++] & 0xff;
                                        openScreen(first, second);
                                        break;
                                case 10:
                                        checkpointX = 0;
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
                                        handleAction(0, 22, 0);
                                        break;
                                case 7:
                                        side = levelData[pos++] & 0xff;
                                        byte filter = levelData[pos++];
                                        x = levelData[pos++] & 0xff;
                                        y = levelData[pos++] & 0xff;
                                        int offset = 0;
                                        if (filter == -1) {
                                                for (k = 0; k < stats[side][2]; k++) {
                                                        if ((cells[side][offset + 3] & 0xff) < 2) {
                                                                cells[side][offset + 2] = (short) ((x << 8 | y) & 0xffff);
                                                        }
                                                        offset += 8;
                                                }
                                                break;
                                        }
                                        if (filter < 0) {
                                                int type = -filter;
                                                for (k = 0; k < stats[side][2]; k++) {
                                                        if ((cells[side][offset + 3] & 0xff) == type) {
                                                                cells[side][offset + 2] = (short) ((x << 8 | y) & 0xffff);
                                                        }
                                                        offset += 8;
                                                }
                                                break;
                                        }
                                        updateMoveStep(side, pos << 3);
                                        break;
                                case 1:
                                        target = seekOp(levelData[pos++] & 0xff);
                                        if (levelData[target] < 0) {
                                                levelData[target] = (byte) -levelData[target];
                                        }
                                        break;
                                case 2:
                                        byte statement = levelData[pos++];
                                        target = scriptStart;
                                        if (statement >= 0) {
                                                target = seekOp(statement);
                                        }
                                        if (levelData[target] > 0) {
                                                levelData[target] = (byte) -levelData[target];
                                        }
                                        rowCount = target;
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
                int n;
                if ((n = levelData[pos++]) < 0) {
                        n = -n;
                }
                switch (n) {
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
                return skipToNextOp(pos);
        }

        // Skips operations up to and including the terminator 126.
        private int skipToNextOp(int pos) {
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

        private int seekOp(int n) {
                int i = 0;
                for (int j = 0; j < n; j++) {
                        i = skipStatement(i);
                }
                return i;
        }

        private boolean updateTarget() {
                if (nextSpawn == -1) {
                        return true;
                }
                if (!canAfford(1, 1, nextSpawn)) {
                        return false;
                }
                int target;
                if ((target = stats[1][8]) == -1) {
                        return true;
                }
                int free = findFreeTile(target, 1, nextSpawn);
                int i = free >> 8 & 0xff;
                addTile(1, nextSpawn, i, free & 0xff, 1073741824, false);
                return true;
        }

        // Searches growing rings around origin (packed x << 8 | y) for a free tile.
        private int findFreeTile(int origin, int side, int kind) {
                int fallback = origin;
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
                return fallback;
        }

        private int findFreeTileNear(int origin) {
                int fallback = origin;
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
                return fallback;
        }

        // Returns true when a building would overlap another; idle units in the way are sent aside.
        private boolean isTileBlocked(int tile, int side, int kind) {
                int sizeIdx = getSpriteBase(side, kind) - 72;
                byte w = unitSizes[sizeIdx << 1];
                byte h = unitSizes[(sizeIdx << 1) + 1];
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
                                                                int j = ((flags = tileFlags[tile + rowBase + col]) & 0xc00) >>> 10 & 1;
                                                                int k = (flags & 0xff) << 3;
                                                                short pos;
                                                                int r = (pos = cells[j][k]) >> 8 & 0xff;
                                                                int s = pos & 0xff;
                                                                int t = r + 1;
                                                                int u = s + 1;
                                                                int step = 0;
                                                                int dir = 1;
                                                                int tries = 0;
                                                                int ring = 1;

                                                                if ((cells[j][k + 6] & 0xf00) == 0 && cells[j][k] == cells[j][k + 2]) {
                                                                        while ((tileFlags[t + (u << 6) & 0xfff] & 0xfff) != 0 || ((t | u) & ~0x3f) != 0) {
                                                                                if (++step > 8) {
                                                                                        ring++;
                                                                                        step = 0;
                                                                                        dir = 1;
                                                                                }
                                                                                int di = (dir << 1 & 0xf) + 0;
                                                                                t = r + directionTable[di] * ring;
                                                                                u = s + directionTable[di + 1] * ring;
                                                                                dir = (dir + 1) % 7;
                                                                                if (tries++ >= 64) {
                                                                                        break;
                                                                                }
                                                                        }
                                                                        short newPos = (short) ((t << 8 | u) & 0xffff);
                                                                        cells[j][k + 1] = cells[j][k];
                                                                        cells[j][k + 2] = newPos;
                                                                        cells[j][k + 3] &= 0xff;
                                                                        cells[j][k + 7] = 0;
                                                                        updateMoveStep(j, k);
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
}
