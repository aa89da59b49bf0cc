/*
 * Wraps the shared "TIMER_INIT" preferences with typed accessors. Each setter commits
 * synchronously. Getters that need a non-empty default read the store directly instead of through
 * get.
 */
package com.priveza.coffeescale.object;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The brewing and scale settings, in the "TIMER_INIT" store that the brewing screens also open
 * themselves. Unset strings read as "", but the ratio and grind as 15.0 and 5.0.
 */
public class SettingPreference {
    public static final String PREF_NAME = "TIMER_INIT";
    /**
     * The key keeps its stored spelling; renaming it would orphan values already saved under it.
     */
    public static final String TEMPERATURE = "temprature";
    public static final String GRIND = "grind";
    public static final String BEAN = "bean";
    public static final String BEAN_UUID = "bean_uuid";
    public static final String RATIO = "ratio";
    public static final String BREWING_TOOL = "brewing_tool";
    public static final String AUTO_CONNECT = "auto_connect";
    private SharedPreferences settings;

    public SettingPreference(Context context) {
        this.settings = context.getApplicationContext().getSharedPreferences(PREF_NAME, 0);
    }

    public String get(String key) {
        return this.settings.getString(key, "");
    }

    public void set(String key, String value) {
        this.settings.edit().putString(key, value).commit();
    }

    /** "C" or "F"; Celsius until the user picks Fahrenheit. */
    public String getTemperature() {
        return this.settings.getString(TEMPERATURE, "C");
    }

    public String getGrind() { return this.settings.getString(GRIND, "5.0"); }

    public String getBeanName() { return get(BEAN); }

    public String getBeanUUID() { return get(BEAN_UUID); }

    public String getRatio() { return this.settings.getString(RATIO, "15.0"); }

    public void setRatio(String ratio) { set(RATIO, ratio); }

    public String getBrewingTool() { return get(BREWING_TOOL); }

    public void setBrewingTool(String tool) { set(BREWING_TOOL, tool); }

    public boolean getAutoConnect() {
        // Auto-connect reads as on until setAutoConnect(false) is saved.
        return this.settings.getBoolean(AUTO_CONNECT, true);
    }

    public void setAutoConnect(boolean autoConnect) {
        this.settings.edit().putBoolean(AUTO_CONNECT, autoConnect).commit();
    }
}
