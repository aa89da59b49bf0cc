/*
 * Reports the isCN flag, which this code always returns as false.
 */
package com.priveza.util;

public class FlavorUtil {
    public static boolean isCN() {
        return false;
    }
}
