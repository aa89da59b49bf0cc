package com.priveza.coffeescale.db;

/** A legacy brew record of the "recipes" table, with the name of its brew-print sample file. */
public class RecipeInfo {
    /** brew_file_name: the sample file in the app's files directory. */
    public String brewprint_data;
    public int total_time;
    public float temperature;
    public String temperature_unit;
    /** 0 g, otherwise oz. */
    public int unit;
    public String coffeeBeanName;
    public String bean_weight;
    public String grind;
    public String notes;
    public String pic_path;
    public int rating;
    /** "bean:water", e.g. "1:15". */
    public String bean_water_ratio;
}
