/*
 * Loads PNG resources, rewrites the colours in their PLTE palette chunk before decoding, and
 * offers a quarter-wave sine lookup and an alpha fade for finished images. loadImage passes the
 * raw bytes to recolorPng. recolorPng finds the palette, unpacks it with toRgbArray and packRgb,
 * and applies the transform picked by the mode number. writePixelsAndCrc then writes the entries
 * back into the same array and recomputes the chunk CRC from the lazily built table. The static
 * fields pngDataOffset and pngChunkLength carry state from the palette search to the writer, so
 * recolouring calls must not overlap. loadSineTable must run before sine or cosine is used.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngRecolor {

    /**
     * Filled by loadSineTable and read by sine; sine reaches index 512, so the resource must
     * supply at least 513 entries.
     */
    public static int[] sineTable;
    public static boolean pauseShown;
    public static boolean resumePending;
    /**
     * Lookup table for the CRC-32 polynomial that PNG chunks use; it stays null until the first
     * recolorPng call builds it.
     */
    public static long[] crcTable;
    /**
     * Length of the PLTE chunk's data in bytes, taken from the chunk header during the search.
     */
    public static int pngChunkLength;
    /**
     * Starts at the first palette byte; writePixelsAndCrc advances it past the palette so that it
     * ends on the CRC field.
     */
    public static int pngDataOffset;

    /**
     * This and the next five tables have the layout that mode 1 of recolorPng reads: source RGB
     * and replacement RGB in alternating order, ended by -1.
     */
    public static int[] colorPairsPrimary;
    public static int[] colorPairsSecondary;

    public static int[] colorPairsTertiary;
    public static int[] colorPairsDark;
    public static int[] colorPairsBright;
    public static int[] colorPairsMid;
    public static short[] alphaLevels;

    static {
        resumePending = false;
        colorPairsPrimary = new int[]{16252980, 13560, 16188432, 266487, 16057110, 202485, 15990784, 244, 15209729, 1376744,
                15140120, 334055, 15009039, 331749, 14762850, 4416225, 14548992, 222, 14418179, 66524, 14237193, 4065753,
                14159364, 918744, 14034176, 2425046, 13959681, 131541, 13980238, 5394133, 13570305, 1114575, 13316655,
                3289035, 13176834, 1049289, 13111553, 1114568, 12650242, 459457, 12394496, 2097341, 12389417, 797117,
                12075841, 4407736, 11863056, 266421, 11736578, 1442483, 11665408, 178, 11405866, 666286, 11342848, 1310893,
                11209729, 786859, 11018497, 2163112, 11012104, 526504, 10159616, 393371, 9830912, 131222, 9703686, 1115796,
                9309699, 918414, 9252642, 3089037, 9178112, 786572, 9049856, 1507466, 8915204, 590984, 8847360, 135,
                8717573, 329093, 8653824, 786564, 8653056, 589956, 8652800, 524420, 8522240, 655490, 8070687, 2498427,
                7997957, 656762, 7542792, 1575027, 7541506, 1245811, 7540736, 1048691, 7474178, 787058, 7407644, 531569,
                6950912, 1048682, 6820105, 1116520, 6030083, 197468, 5769986, 721496, 5570560, 85, 5376000, 524370, 4852752,
                790602, 4851712, 524362, 4588289, 196934, 3736580, 263225, 2686976, 41, -1};
        colorPairsSecondary = new int[]{16252980, 63540, 16188432, 325392, 16057110, 259350, 15990784, 62464, 15209729, 1435649,
                15140120, 386840, 15009039, 386319, 14762850, 4448610, 14548992, 56832, 14418179, 121859, 14237193, 4118793,
                14159364, 972804, 14034176, 2479616, 13959681, 185601, 13980238, 5428558, 13570305, 1167105, 13316655,
                3328815, 13176834, 1100034, 13111553, 1165313, 12650242, 508162, 12394496, 2145536, 12389417, 834857,
                12075841, 4438081, 11863056, 308496, 11736578, 1487618, 11665408, 45568, 11405866, 699946, 11342848,
                1355008, 11209729, 830209, 11018497, 2205697, 11012104, 567304, 10159616, 432896, 9830912, 169472, 9703686,
                1152006, 9309699, 953859, 9252642, 3116322, 9178112, 822272, 9049856, 1542656, 8915204, 624644, 8847360,
                34560, 8717573, 361733, 8653824, 820224, 8653056, 623616, 8652800, 558080, 8522240, 688640, 8070687,
                2521887, 7997957, 686597, 7542792, 1602312, 7541506, 1274626, 7540736, 1078016, 7474178, 815618, 7407644,
                553244, 6950912, 1075712, 6820105, 1140745, 6030083, 220163, 5769986, 743426, 5570560, 21760, 5376000,
                545280, 4852752, 805392, 4851712, 543232, 4588289, 214529, 3736580, 276740, 2686976, 10496, -1};
        colorPairsTertiary = new int[]{16252980, 63736, 16188432, 325623, 16057110, 259573, 15990784, 62708, 15209729, 1435880,
                15140120, 387047, 15009039, 386533, 14762850, 4448737, 14548992, 57054, 14418179, 122076, 14237193, 4119001,
                14159364, 973016, 14034176, 2479830, 13959681, 185813, 13980238, 5428693, 13570305, 1167311, 13316655,
                3328971, 13176834, 1100233, 13111553, 1165512, 12650242, 508353, 12394496, 2145725, 12389417, 835005,
                12075841, 4438200, 11863056, 308661, 11736578, 1487795, 11665408, 45746, 11405866, 700078, 11342848,
                1355181, 11209729, 830379, 11018497, 2205864, 11012104, 567464, 10159616, 433051, 9830912, 169622, 9703686,
                1152148, 9309699, 953998, 9252642, 3116429, 9178112, 822412, 9049856, 1542794, 8915204, 624776, 8847360,
                34695, 8717573, 361861, 8653824, 820356, 8653056, 623748, 8652800, 558212, 8522240, 688770, 8070687,
                2521979, 7997957, 686714, 7542792, 1602419, 7541506, 1274739, 7540736, 1078131, 7474178, 815730, 7407644,
                553329, 6950912, 1075818, 6820105, 1140840, 6030083, 220252, 5769986, 743512, 5570560, 21845, 5376000,
                545362, 4852752, 805450, 4851712, 543306, 4588289, 214598, 3736580, 276793, 2686976, 10537, -1};
        colorPairsDark = new int[]{16252980, 16253176, 16188432, 16187639, 16057110, 16056565, 15990784, 15991028, 15209729,
                15204584, 15140120, 15139047, 15009039, 15007973, 14762850, 14745825, 14548992, 14549214, 14418179,
                14418140, 14237193, 14221529, 14159364, 14155992, 14034176, 14024918, 13959681, 13959381, 13980238,
                13959381, 13570305, 13566159, 13316655, 13304011, 13176834, 13172937, 13111553, 13107400, 12650242,
                12648641, 12394496, 12386493, 12389417, 12386493, 12075841, 12058808, 11863056, 11862197, 11736578,
                11731123, 11665408, 11665586, 11405866, 11403438, 11342848, 11337901, 11209729, 11206827, 11018497,
                11010216, 11012104, 11010216, 10159616, 10158235, 9830912, 9830550, 9703686, 9699476, 9309699, 9306254,
                9252642, 9240717, 9178112, 9175180, 9049856, 9044106, 8915204, 8913032, 8847360, 8847495, 8717573, 8716421,
                8653824, 8650884, 8653056, 8650884, 8652800, 8650884, 8522240, 8519810, 8070687, 8061051, 7997957, 7995514,
                7542792, 7536755, 7541506, 7536755, 7540736, 7536755, 7474178, 7471218, 7407644, 7405681, 6950912, 6946922,
                6820105, 6815848, 6030083, 6029404, 5769986, 5767256, 5570560, 5570645, 5376000, 5374034, 4852752, 4849738,
                4851712, 4849738, 4588289, 4587590, 3736580, 3735609, 2686976, 2687017, -1};
        colorPairsBright = new int[]{16252980, 16316664, 16188432, 16250871, 16057110, 16119285, 15990784, 16053492, 15209729,
                15263976, 15140120, 15198183, 15009039, 15066597, 14762850, 14803425, 14548992, 14606046, 14418179,
                14474460, 14237193, 14277081, 14159364, 14211288, 14034176, 14079702, 13959681, 14013909, 13980238,
                14013909, 13570305, 13619151, 13316655, 13355979, 13176834, 13224393, 13111553, 13158600, 12650242,
                12698049, 12394496, 12434877, 12389417, 12434877, 12075841, 12105912, 11863056, 11908533, 11736578,
                11776947, 11665408, 11711154, 11405866, 11447982, 11342848, 11382189, 11209729, 11250603, 11018497,
                11053224, 11012104, 11053224, 10159616, 10197915, 9830912, 9868950, 9703686, 9737364, 9309699, 9342606,
                9252642, 9276813, 9178112, 9211020, 9049856, 9079434, 8915204, 8947848, 8847360, 8882055, 8717573, 8750469,
                8653824, 8684676, 8653056, 8684676, 8652800, 8684676, 8522240, 8553090, 8070687, 8092539, 7997957, 8026746,
                7542792, 7566195, 7541506, 7566195, 7540736, 7566195, 7474178, 7500402, 7407644, 7434609, 6950912, 6974058,
                6820105, 6842472, 6030083, 6052956, 5769986, 5789784, 5570560, 5592405, 5376000, 5395026, 4852752, 4868682,
                4851712, 4868682, 4588289, 4605510, 3736580, 3750201, 2686976, 2697513, -1};
        colorPairsMid = new int[]{16252980, 16316468, 16188432, 16250640, 16057110, 16119062, 15990784, 16053248, 15209729,
                15263745, 15140120, 15197976, 15009039, 15066383, 14762850, 14803298, 14548992, 14605824, 14418179,
                14474243, 14237193, 14276873, 14159364, 14211076, 14034176, 14079488, 13959681, 14013697, 13980238,
                14013774, 13570305, 13618945, 13316655, 13355823, 13176834, 13224194, 13111553, 13158401, 12650242,
                12697858, 12394496, 12434688, 12389417, 12434729, 12075841, 12105793, 11863056, 11908368, 11736578,
                11776770, 11665408, 11710976, 11405866, 11447850, 11342848, 11382016, 11209729, 11250433, 11018497,
                11053057, 11012104, 11053064, 10159616, 10197760, 9830912, 9868800, 9703686, 9737222, 9309699, 9342467,
                9252642, 9276706, 9178112, 9210880, 9049856, 9079296, 8915204, 8947716, 8847360, 8881920, 8717573, 8750341,
                8653824, 8684544, 8653056, 8684544, 8652800, 8684544, 8522240, 8552960, 8070687, 8092447, 7997957, 8026629,
                7542792, 7566088, 7541506, 7566082, 7540736, 7566080, 7474178, 7500290, 7407644, 7434524, 6950912, 6973952,
                6820105, 6842377, 6030083, 6052867, 5769986, 5789698, 5570560, 5592320, 5376000, 5394944, 4852752, 4868624,
                4851712, 4868608, 4588289, 4605441, 3736580, 3750148, 2686976, 2697472, -1};
        // Twenty-six alpha values in rising order; applyAlpha takes an index from 0 to 25 into
        // this table.
        alphaLevels = new short[]{1, 11, 21, 31, 41, 51, 61, 71, 81, 91, 141, 151, 161, 171, 181, 191, 209, 215, 221, 227, 234, 241, 245, 250, 253, 255};
    }

    public static final void loadSineTable() {
        // Two bytes per entry; an odd trailing byte is dropped by the halved length.
        byte[] bytes = ResourceLoader.loadResource(2, false);
        sineTable = new int[bytes.length >> 1];
        for (int i = 0; i < bytes.length >> 1; i++) {
            // Big-endian unsigned 16-bit value, e.g. bytes 0x01,0x02 give 258; the final mask
            // keeps it in 0..65535 whatever the sign of the high byte.
            sineTable[i] = (bytes[i << 1] << 8) + (bytes[(i << 1) + 1] & 0xff) & 0xffff;
        }
    }

    public static final int cosine(int alpha) {
        // Moves the angle back by a quarter turn of 512 steps; a negative result is wrapped by the
        // mask in sine.
        return sine(alpha - 512);
    }

    // Full circle is 2048 steps; the table holds the first quarter.
    public static final int sine(int alpha) {
        // The mask maps any int, negative ones included, onto 0..2047, e.g. -512 becomes 1536.
        alpha &= 2047;
        if (alpha < 1024) {
            // The second quarter mirrors the first, e.g. alpha 600 reads sineTable[424], and alpha
            // 512 reads index 512.
            if (alpha < 512) return sineTable[alpha];
            else return sineTable[1024 - alpha];
        }
        // The second half is the first half negated, e.g. alpha 1100 gives -sineTable[76] and
        // alpha 1600 gives -sineTable[448].
        if (alpha < 1536) return -sineTable[alpha - 1024];
        else return -sineTable[2048 - alpha];
    }

    public static final Image loadImage(int resourceId, int colorMode, int[] customColor) {
        byte[] raw = ResourceLoader.loadResource(resourceId, true);
        // recolorPng may change the loaded bytes in place and returns that same array.
        raw = recolorPng(raw, colorMode, customColor);
        return Image.createImage(raw, 0, raw.length);
    }

    public static final Image applyAlpha(Image src, int alphaIndex) {
        // Copies every pixel as ARGB, then rebuilds a new image with alpha processing switched on;
        // the source image is left alone.
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getRGB(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Java binds shift and & before |, so the mask keeps RGB and ANDs the old alpha bits
            // with the level. An opaque pixel (0xFF) takes the level itself, and a fully clear
            // pixel stays clear.
            pixels[i] &= 0xFFFFFF | alphaLevels[alphaIndex] << 24 & 0xFF000000;
        }
        return Image.createRGBImage(pixels, src.getWidth(), src.getHeight(), true);
    }

    private static byte[] recolorPng(byte[] png, int colorMode, int[] customColor) {
        // The table is built even when the mode leaves the image unchanged.
        if (crcTable == null) initCrcTable();
        if (colorMode == 0) return png;
        int[] pltePixels = null;
        // Find the "PLTE" chunk; its length sits in the four bytes before the type.
        for (int i = 0; i < png.length; ) {
            // The loop reads i+3 and i-4, so the type must not sit in the first four bytes or the
            // last three.
            if (png[i] == 80 && png[i + 1] == 76 && png[i + 2] == 84 && png[i + 3] == 69) {
                // Big-endian 32-bit chunk length from the four header bytes before the type.
                pngChunkLength = (png[i - 4] & 0xff) << 24 | (png[i - 3] & 0xff) << 16 | (png[i - 2] & 0xff) << 8 | png[i - 1] & 0xff;
                byte[] pltChunk = new byte[pngChunkLength];
                // Data begins right after the four type bytes; the search leaves this value for
                // writePixelsAndCrc.
                pngDataOffset = i + 4;
                System.arraycopy(png, pngDataOffset, pltChunk, 0, pngChunkLength);
                pltePixels = toRgbArray(pltChunk);
                break;
            }
            i++;
        }
        if (pltePixels == null) {
            // With no palette, for example in a truecolour PNG, the bytes are returned unchanged.
            System.out.println("PNG PLTE IS ERROR(191) from SRCProcess Class ChangeColor Method");
            return png;
        }
        switch (colorMode) {
            case 1:
                for (int i = 0; i < pltePixels.length; i++) {
                    // Each entry is checked against every pair, so chained pairs apply in order:
                    // with A→B then B→C, an entry A ends as C. The scan needs the negative
                    // terminator to stop.
                    for (int j = 0; customColor[j] >= 0; j += 2) {
                        if (pltePixels[i] == customColor[j]) pltePixels[i] = customColor[j + 1];
                    }
                }
                break;
            case 2:
                for (int i = 0; i < pltePixels.length; i++) {
                    int rgb;
                    rgb = pltePixels[i];
                    int green = (rgb & 0xff00) >> 8;
                    int red = (rgb & 0xff0000) >> 16;
                    int blue = rgb & 0xff;
                    // Weighted gray (3R+6G+B)/10 goes into the red channel only; white gives
                    // (765+1530+255)/10 = 255, so 0xFF0000.
                    pltePixels[i] = (blue + green * 6 + red * 3) / 10 << 16;
                }
                break;
            case 3:
                for (int i = 0; i < pltePixels.length; i++) {
                    int rgb;
                    rgb = pltePixels[i];
                    int green = (rgb & 0xff00) >> 8;
                    int red = (rgb & 0xff0000) >> 16;
                    int blue = rgb & 0xff;
                    // Same weighting as mode 2, but the gray goes into the blue channel.
                    pltePixels[i] = (blue + green * 6 + red * 3) / 10;
                }
                break;
            case 4:
                for (int i = 0; i < pltePixels.length; i++) {
                    int rgb;
                    rgb = pltePixels[i];
                    int green = (rgb & 0xff00) >> 8;
                    int red = (rgb & 0xff0000) >> 16;
                    int blue = rgb & 0xff;
                    // Dividing by 16 instead of 10 darkens the result; white gives 2550/16 = 159
                    // in the green channel.
                    pltePixels[i] = (blue + green * 6 + red * 3) / 16 << 8;
                }
                break;
            case 5:
                for (int i = 0; i < pltePixels.length; i++) {
                    int rgb;
                    rgb = pltePixels[i];
                    int green = (rgb & 0xff00) >> 8;
                    int red = (rgb & 0xff0000) >> 16;
                    int blue = rgb & 0xff;
                    int gray = (blue + green * 6 + red * 3) / 16;
                    // Modes 5 to 8 all use the /16 gray (at most 159) and differ only in which
                    // channels receive it: here green and blue.
                    pltePixels[i] = gray << 8 | gray;
                }
                break;
            case 6:
                for (int i = 0; i < pltePixels.length; i++) {
                    int rgb;
                    rgb = pltePixels[i];
                    int green = (rgb & 0xff00) >> 8;
                    int red = (rgb & 0xff0000) >> 16;
                    int blue = rgb & 0xff;
                    int gray = (blue + green * 6 + red * 3) / 16;
                    // Red and blue.
                    pltePixels[i] = gray << 16 | gray;
                }
                break;
            case 7:
                for (int i = 0; i < pltePixels.length; i++) {
                    int rgb;
                    rgb = pltePixels[i];
                    int green = (rgb & 0xff00) >> 8;
                    int red = (rgb & 0xff0000) >> 16;
                    int blue = rgb & 0xff;
                    int gray = (blue + green * 6 + red * 3) / 16;
                    // All three channels, giving a dark neutral gray.
                    pltePixels[i] = gray << 16 | gray << 8 | gray;
                }
                break;
            case 8:
                for (int i = 0; i < pltePixels.length; i++) {
                    int rgb;
                    rgb = pltePixels[i];
                    int green = (rgb & 0xff00) >> 8;
                    int red = (rgb & 0xff0000) >> 16;
                    int blue = rgb & 0xff;
                    int gray = (blue + green * 6 + red * 3) / 16;
                    // Red and green.
                    pltePixels[i] = gray << 16 | gray << 8;
                }
                break;
            default:
                // An unknown mode leaves the palette unchanged and skips the CRC rewrite.
                return png;
        }
        // The palette and CRC are overwritten inside the input array.
        writePixelsAndCrc(png, pltePixels);
        return png;
    }

    private static int[] toRgbArray(byte[] rgb) {
        // Three bytes per palette entry; one or two leftover bytes are ignored.
        int[] result = new int[rgb.length / 3];
        for (int i = 0; i < result.length; i++)
            result[i] = packRgb(rgb[i * 3], rgb[i * 3 + 1], rgb[i * 3 + 2]);
        return result;
    }

    private static int packRgb(byte r, byte g, byte b) {
        // Each mask removes the sign extension of the byte, e.g. byte -1 becomes 0xFF in its
        // channel.
        int red = r << 16 & 0xff0000;
        int green = g << 8 & 0xff00;
        int blue = b & 0xff;
        return (red | green | blue) & 0xffffff;
    }

    // Writes the palette back and recomputes the chunk CRC over type and data.
    private static void writePixelsAndCrc(byte[] png, int[] pixels) {
        // Keeps the data start; the loop moves pngDataOffset forward three bytes per entry.
        int crcStart = pngDataOffset;
        for (int i = 0; i < pixels.length; i++) {
            png[pngDataOffset] = (byte) (pixels[i] >> 16 & 0xFF);
            png[pngDataOffset + 1] = (byte) (pixels[i] >> 8 & 0xFF);
            png[pngDataOffset + 2] = (byte) (pixels[i] & 0xFF);
            pngDataOffset += 3;
        }
        // The PNG chunk CRC covers the four type bytes and the data, so the range starts four
        // bytes before the data and runs for pngChunkLength bytes.
        int crc = computeCrc(png, crcStart - 4, crcStart + pngChunkLength);
        // After the loop, pngDataOffset sits just past the written palette, where the CRC field
        // follows the data; the CRC is stored big-endian.
        png[pngDataOffset] = (byte) (crc >> 24 & 0xFF);
        png[pngDataOffset + 1] = (byte) (crc >> 16 & 0xFF);
        png[pngDataOffset + 2] = (byte) (crc >> 8 & 0xFF);
        png[pngDataOffset + 3] = (byte) (crc & 0xFF);
    }

    private static void initCrcTable() {
        // long avoids sign trouble when shifting 32-bit values that have the top bit set.
        crcTable = new long[256];
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                // Reflected CRC-32 step: shift right and XOR the polynomial when the low bit was
                // set.
                if ((c & 1) == 1) c = 0xEDB88320L ^ c >> 1;
                else c >>= 1;
                // Stored on each of the 8 steps; the value kept is the one after the eighth shift.
                crcTable[n] = c;
            }
        }
    }

    private static int computeCrc(byte[] png, int start, int end) {
        // Standard CRC-32: start with all ones and invert at the end.
        long crc = 4294967295L;
        // png[i] sign-extends, but the & 255 keeps only the low byte, which matches the unsigned
        // byte.
        for (int i = start; i < end; i++) crc = crcTable[(int) ((crc ^ png[i]) & 255L)] ^ crc >> 8;
        // The cast keeps the low 32 bits, which the caller splits into four big-endian bytes.
        return (int) (crc ^ 0xFFFFFFFFL);
    }
}
