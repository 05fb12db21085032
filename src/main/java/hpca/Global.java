/*
 * Holds shared static values for the package: a data file name, fixed time constants, and mutable
 * counters and timers that any class can change.
 */
package hpca;

public class Global {
    public final static String FILE_NAME = "oyajidata.dat";
    public static int BALL_HANKEI = 500;
    public final static long FREETIME = 3000;
    public final static long CLEARTIME = 1000;
    public static int NextStageLv = 0;

    public static float actualBallSizebias;

    public static int GREENTIMER = 10000;
    public static int BLUETIMER = 500;
    public static int WAITTIMER = 1000;
}
