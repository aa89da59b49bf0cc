package com.priveza.coffeescale.utils;

import android.util.Patterns;

import java.util.Locale;

public class InputUtils {

    /** True for a well-formed address: sign-up goes ahead only when this holds. */
    public static boolean invalidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** A plain decimal number such as "92", "92.5" or ".5", which Float.parseFloat then reads. */
    public static boolean isFloat(String text) {
        return text != null && text.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
    }

    /** Water temperature from freezing to boiling: 0..100 in "C", 32..212 in "F"; any other unit is invalid. */
    public static boolean isTempValid(float value, String unit) {
        if ("C".equals(unit))
            return value >= 0f && value <= 100f;
        if ("F".equals(unit))
            return value >= 32f && value <= 212f;
        return false;
    }

    /** Two digits at least: 3 gives "03". */
    public static String timeFormat(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /** Celsius to Fahrenheit. */
    public static double transferFarVal(double celsius) {
        return celsius * 1.8 + 32.0;
    }
}
