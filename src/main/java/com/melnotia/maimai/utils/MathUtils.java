/*
 * Small numeric helpers: a random integer in a range, the minimum or maximum of float arguments,
 * and two ways of reading an int's bits as an unsigned long.
 */
package com.melnotia.maimai.utils;

public class MathUtils {
    /**
     * Math.random lies in [0, 1), so for non-negative bounds the result is in [min, max) with max
     * excluded; e.g. min 3 and max 5 give 3 or 4.
     */
    public static int randomInt(int min, int max) {
        double rand = Math.random();
        return (int) (rand * (max - min) + min);
    }

    public static float minOf(float ... nums) {
        int n = nums.length;
        // An empty argument list yields 0 rather than an error; maxOf behaves the same way.
        if (n == 0) {
            return 0;
        }
        float min = nums[0];
        for (int i = 1; i < n; i++) {
            min = Math.min(nums[i], min);
        }
        return min;
    }

    public static float maxOf(float ... nums) {
        int n = nums.length;
        if (n == 0) {
            return 0;
        }
        float max = nums[0];
        for (int i = 1; i < n; i++) {
            max = Math.max(nums[i], max);
        }
        return max;
    }

    /**
     * Gives the same value as unsignedIntToLong by parsing the 32-bit two's-complement string as
     * base 2; e.g. -1 gives 4294967295.
     */
    public static long binaryToLong(int intVal) {
        String binVal = Integer.toBinaryString(intVal);
        return Long.valueOf(binVal, 2);
    }

    public static long unsignedIntToLong(int intVal) {
        return intVal & 0xffffffffL;
    }
}
