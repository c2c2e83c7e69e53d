/*
 * Small numeric helpers: absolute value, clamping, the larger of two values, and probability
 * checks built on Math.random.
 */
package de.ralririx.minigame.util;

public class MathUtil {

    public static float positive(float target) {
        return target < 0 ? target * -1 : target;
    }

    public static double positive(double target) {
        return target < 0 ? target * -1 : target;

    }

    public static int positive(int target) {
        return target < 0 ? target * -1 : target;

    }

    public static float maxMin(float target, float min, float max) {
        return target < min ? min : target > max ? max : target;
    }

    /**
     * Returns true with a probability of about 1 - chance, so random(0.05) succeeds roughly 95% of
     * the time.
     */
    public static boolean random(double chance) {
        return Math.random() > chance;
    }

    public static double greaterValue(double a, double b) {
        return a > b ? a : b;
    }

    /**
     * Treats hard as a percentage: 20 becomes 0.2, which is true about 80% of the time.
     */
    public static boolean random(int hard) {
        return random(hard / 100.0);
    }
}
