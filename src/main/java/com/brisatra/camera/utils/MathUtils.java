/*
 * Computes a greatest common divisor by Euclid's recursion and uses it to format a width and
 * height as a reduced aspect ratio.
 */
package com.brisatra.camera.utils;

public class MathUtils {
    public static int gcd(int p, int q) {
        if (q == 0) {
            return p;
        }
        return gcd(q, p % q);
    }

    public static String ratio(int w, int h) {
        int gcd = gcd(w, h);
        int first = w / gcd;
        int second = h / gcd;
        // Large reduced pairs are scaled down. For example, 1001x1000 has gcd 1, and dividing both
        // by 100 gives 10:10.
        if (first > 100 && second > 100) {
            first /= 100;
            second /= 100;
        }
        if (first > 10 && second > 10) {
            first /= 10;
            second /= 10;
        }
        return "" + first + ":" + second;
    }
}
