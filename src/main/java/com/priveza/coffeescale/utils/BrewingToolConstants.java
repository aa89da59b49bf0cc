/*
 * Holds the brewing method keys as the stored text, plus two parallel icon tables, a normal set
 * and a black set. The keys are the exact strings that Timers writes to the METHOD column and
 * matches with equals. Changing a value therefore leaves existing rows unmatched, and Timers will
 * seed a fresh row under the new text. Each icon array has sixteen entries, one for every key
 * except WOODNECT, and the two arrays must keep the same length and order.
 */
package com.priveza.coffeescale.utils;

import com.priveza.coffeescale.R;

/**
 * Brewing method keys (the entries of R.array._brewing_tool_method) and the method icons, in the
 * order of R.array.brewing_tool_method and R.array._brewing_tool_method.
 */
public class BrewingToolConstants {
    /**
     * Keys are case- and space-sensitive, so "Bee House" and "Bee house" would be different
     * methods.
     */
    public static final String V60 = "V60";
    public static final String BEE_HOUSE = "Bee House";
    public static final String CHEMEX = "Chemex";
    public static final String CLEVER = "Clever";
    public static final String KALITA_WAVE = "Kalita Wave";
    public static final String WALKURE = "Walkure";
    /** Key of the woodneck method before 2.1.0 (misspelt); stored rows are renamed to WOODNECK. */
    public static final String WOODNECT = "Woodnect";
    public static final String WOODNECK = "Woodneck";
    public static final String AEROPRESS = "Aeropress";
    public static final String MOKA_POT = "Moka Pot";
    public static final String BONMAC = "Bonmac";
    public static final String FRENCH_PRESS = "French Press";
    public static final String SIPHON = "Siphon";
    public static final String EVA_SOLO = "Eva Solo";
    public static final String CUSTOM_1 = "Custom 1";
    public static final String CUSTOM_2 = "Custom 2";
    public static final String CUSTOM_3 = "Custom 3";

    /**
     * Indexed by method position: index 0 is V60, 6 is Woodneck and 13 is Custom 1. A new method
     * needs an entry at the same index here and in the black set.
     */
    public static final int[] BrewingToolIconArry = {
            R.drawable.icon_v60, R.drawable.icon_bee_house, R.drawable.icon_chemex,
            R.drawable.icon_clever, R.drawable.icon_kalita_wave, R.drawable.icon_walkure,
            R.drawable.icon_woodneck, R.drawable.icon_aeropress, R.drawable.icon_moka_pot,
            R.drawable.icon_bonmac, R.drawable.icon_french_press, R.drawable.icon_siphon,
            R.drawable.icon_eva_solo, R.drawable.icon_custom_1, R.drawable.icon_custom_2,
            R.drawable.icon_custom_3};

    public static final int[] BrewingToolBlackIconArry = {
            R.drawable.icon_black_v60, R.drawable.icon_black_bee_house, R.drawable.icon_black_chemex,
            R.drawable.icon_black_clever, R.drawable.icon_black_kalita_wave, R.drawable.icon_black_walkure,
            R.drawable.icon_black_woodneck, R.drawable.icon_black_aeropress, R.drawable.icon_black_moka_pot,
            R.drawable.icon_black_bonmac, R.drawable.icon_black_french_press, R.drawable.icon_black_siphon,
            R.drawable.icon_black_eva_solo, R.drawable.icon_black_custom_1, R.drawable.icon_black_custom_2,
            R.drawable.icon_black_custom_3};
}
