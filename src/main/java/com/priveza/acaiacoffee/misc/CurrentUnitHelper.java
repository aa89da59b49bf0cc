/*
 * Converts and formats temperatures and weights between the stored units (Celsius and grams) and
 * the unit the user has chosen. Each method that takes a Context reads that unit from
 * GlobalSettings on every call. Temperatures use F = 1.8·C + 32 and its inverse. Weights are
 * multiplied by 28.3495 to reach grams and by 0.035274 to leave them. Ounce strings get three
 * decimals and gram strings get one.
 */
package com.priveza.acaiacoffee.misc;

import android.content.Context;

import com.priveza.coffeescale.utils.Constants;
import com.priveza.utility.GlobalSettings;

import java.text.DecimalFormat;
import java.util.Locale;

public class CurrentUnitHelper {
    public final static String Fahrenheit = "F";
    public final static String Celsius = "C";
    public final static DecimalFormat metric_df = new DecimalFormat("#.#");
    public final static DecimalFormat english_df = new DecimalFormat("#.###");
	/**
	 * Any unit other than "C" is treated as Fahrenheit, so a stored 90.0 becomes 1.8*90+32 = 194
	 * and is shown as "194". Both branches round to at most one decimal.
	 */
	public static String get_current_temp_from_storage(Context context, double temp){
		String current_unit = GlobalSettings.getCurrentTempUnit(context);
		if (current_unit.equals(Celsius))
			return metric_df.format(temp);
		else
			return metric_df.format(1.8 * temp + 32.0);
	}
	
	/**
	 * Inverse of the display conversion: with any unit other than "C", 194 gives (194-32)/1.8 =
	 * 90.
	 */
	public static double get_current_temp_to_storage(String current_unit, double temp){
		if (current_unit.equals(Celsius))
			return temp;
		else
			return ((temp - 32) / 1.8);
	}

    /**
     * Same rule as the String overload, but the unit comes from settings.
     */
    public static double get_current_temp_to_storage(Context context, double temp){
        String current_unit = GlobalSettings.getCurrentTempUnit(context);
        if (current_unit.equals(Celsius))
            return temp;
        else
            return ((temp - 32) / 1.8);
    }
	
	public static String get_current_metric_string(Context context){
		return (GlobalSettings.getUnitInt(context) == Constants.OUNCE) ? "oz" : "g";
	}
	
	/**
	 * No unit conversion happens here, so the caller must pass a value already in the display
	 * unit. Locale.US keeps the decimal point a dot.
	 */
	public static String get_current_value_to_display(double g_value, Context context){
		return  (GlobalSettings.getUnitInt(context) == Constants.OUNCE) ?
                	String.format(Locale.US, "%.3f", g_value):
                	String.format(Locale.US, "%.1f", g_value);
	}

    /**
     * The stored gram value is converted first: 100 g shown in ounces is 100*0.035274, formatted
     * as "3.527".
     */
    public static String get_current_value_to_string(double value, Context context){
        return (GlobalSettings.getUnitInt(context)  == Constants.OUNCE) ?
                String.format(Locale.US, "%.3f", get_weight_value_from_storage(value, context)):
                String.format(Locale.US, "%.1f", get_weight_value_from_storage(value, context));
    }

    public static String format_ratio(double value){
        return String.format(Locale.US, "%.1f", value);
    }

    public static String format_grind(double value){
        return String.format(Locale.US, "%.1f", value);
    }

    public static double convert_to_storage_weight_value(double value, Context context){
        return (GlobalSettings.getUnitInt(context) == Constants.OUNCE) ?
                value * 28.3495 :
                value;
    }

    public static double get_weight_value_from_storage(double value, Context context){
        return (GlobalSettings.getUnitInt(context) == Constants.OUNCE) ?
                value * 0.035274 :
                value;
    }

    public static double convertOunceToGram(double value){
        return value * 28.3495;
    }

    /**
     * Any unit other than Constants.GRAM is treated as ounces.
     */
    public static double convert_old_to_storage_weight_value(double value, int unit){
        return (unit != Constants.GRAM) ?
                value * 28.3495 :
                value;
    }
}
