/*
 * Interpolation helpers for animations: a linear blend between two numbers, and a
 * channel-by-channel blend between two packed ARGB colour ints.
 */
package com.dalredex.xincheweishi.common.weight;

public class ValueUtil {
    /**
     * Returns start + percent * (end - start); percent 0.25 from 100 to 300 gives 150.
     */
    public static Float evalute(float percent, Number startValue, Number endValue) {
        float startFloat = startValue.floatValue();
        return startFloat + percent * (endValue.floatValue() - startFloat);
    }

    /**
     * Each 8-bit channel is blended on its own and truncated toward zero, so red going from 0 to
     * 255 at fraction 0.5 gives 127. Both values must be boxed Integers, or the cast throws.
     */
    public static Object evaluateColor(float fraction, Object startValue, Object endValue) {
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        return ((startA + (int) (fraction * (endA - startA))) << 24) |
                ((startR + (int) (fraction * (endR - startR))) << 16) |
                ((startG + (int) (fraction * (endG - startG))) << 8) |
                ((startB + (int) (fraction * (endB - startB))));
    }
}
