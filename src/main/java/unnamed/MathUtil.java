package unnamed;

public final class MathUtil {
    public static final int min(int first, int second) {
        return first < second ? first : second;
    }

    public static final int abs(int value) {
        // Negating Integer.MIN_VALUE wraps around, so that input comes back unchanged and still
        // negative.
        return value < 0 ? -value : value;
    }

    public static final int squaredDistance(int x1, int y1, int x2, int y2) {
        // Example: (0,0) to (3,4) gives 9 + 16 = 25; no square root is taken.
        return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
    }
}
