package com.priveza.acaiacoffee.misc;

import android.content.Context;

/**
 * Numbers typed on the brewing screens, in the units the settings hold, to the stored values
 * (grams, Celsius). A decimal comma is read as a point; text that is no number gives 0.
 */
public class TextViewDoubleHelper {

    public static double string_to_double_weight(String text, Context context) {
        return CurrentUnitHelper.convert_to_storage_weight_value(parse(text), context);
    }

    public static double string_to_double_temp(String text, Context context) {
        return CurrentUnitHelper.get_current_temp_to_storage(context, parse(text));
    }

    /** Ratio and grind, which have no unit. */
    public static double string_to_double_ratio(String text, Context context) {
        return parse(text);
    }

    private static double parse(String text) {
        try {
            return Double.parseDouble(text.trim().replace(",", "."));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
