package TelviNex;

/**
 * Fixed-point helpers: 4096 = 1.0 and 4096 = one full turn.
 */
public final class MathUtil {
    private static int[] sinTable;

    static {
        Static.regClass(60);
        initStatics();
    }

    private MathUtil() {
    }

    public static void initStatics() {
        // quarter wave, 1025 entries
        sinTable = new int[1025];
        for (int i = 0; i <= 1024; i++) {
            sinTable[i] = (int) Math.floor(Math.sin(i * Math.PI / 2048.0) * 4096.0 + 0.5);
        }
    }

    public static int sin(int a) {
        a &= 4095;
        if (a <= 1024) {
            return sinTable[a];
        }
        if (a <= 2048) {
            return sinTable[2048 - a];
        }
        if (a <= 3072) {
            return -sinTable[a - 2048];
        }
        return -sinTable[4096 - a];
    }

    public static int cos(int a) {
        return sin(a + 1024);
    }

    /** angle of (x, y), 4096 per turn, 0 along +x */
    public static int atan2(int y, int x) {
        if (x == 0 && y == 0) {
            return 0;
        }
        int ax = abs(x);
        int ay = abs(y);
        int a;
        if (ax >= ay) {
            int t = (int) (((long) ay << 12) / ax);
            a = atanUnit(t);
        } else {
            int t = (int) (((long) ax << 12) / ay);
            a = 1024 - atanUnit(t);
        }
        if (x < 0) {
            a = 2048 - a;
        }
        return (y < 0 ? -a : a) & 4095;
    }

    /** atan of t in 0..4096 (1.0), as an angle 0..512 */
    private static int atanUnit(int t) {
        return (int) ((512L * t + (178L * t * (4096 - t) >> 12)) >> 12);
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    public static int sqrt(int v) {
        return integerRoot(v);
    }

    /** square root in 12-bit fixed point (4096 = 1.0), 0 for negative values (TargetHud.locate) */
    public static int sqrt(long v) {
        return v <= 0 ? 0 : (int) Math.sqrt(v * 4096.0);
    }

    /** integer square root, 0 for negative values */
    public static int integerRoot(long v) {
        if (v <= 0) {
            return 0;
        }
        long r = (long) Math.sqrt((double) v);
        while (r * r > v) {
            r--;
        }
        while ((r + 1) * (r + 1) <= v) {
            r++;
        }
        return (int) r;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static float maxf(float a, float b) {
        return a > b ? a : b;
    }

    public static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /** upper bound: at most hi */
    public static int clamp(int hi, int v) {
        return v > hi ? hi : v;
    }

    /** lower bound: at least lo */
    public static int clampMin(int lo, int v) {
        return v < lo ? lo : v;
    }

    /** within 0..hi */
    public static float clampRange(float hi, float v) {
        return v < 0.0f ? 0.0f : (v > hi ? hi : v);
    }

    /** an axis value -100..100 as a percentage 0..100 */
    public static int scale(int axis) {
        return (clamp(axis, -100, 100) + 100) >> 1;
    }

    /** alias of scale */
    public static int getRatio(int axis) { return scale(axis); }

    /** milliseconds as fixed-point seconds */
    public static int scaleTime(int ms) {
        return (int) (((long) ms << 12) / 1000);
    }
}
