package com.syrerix;

/**
 * View helpers of the adapter kit.
 */
public class ViewUtils {

    /** The largest value, e.g. the last visible position over the spans of a staggered grid. */
    public static int findMaxValue(int[] values) {
        int max = values[0];
        for (int value : values) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
