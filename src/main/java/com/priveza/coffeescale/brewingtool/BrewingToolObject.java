/*
 * Holds the settings of one brew, with public string constants that name the keys for those
 * settings. The constructor copies every argument into its field. actual_water_weight has no
 * constructor argument, so it stays null until assigned directly. Numeric quantities such as
 * weights, ratio and grind are kept as strings, while total_time and weight_unit are ints.
 */
package com.priveza.coffeescale.brewingtool;

public class BrewingToolObject {

	/**
	 * Name used for brew-print files, kept apart from the per-field key constants below.
	 */
	public static final String brewPrintFile = "brew_print";
	public static final String TIME = "total_time";
	public static final String TEMP = "temp";
	public static final String TEMP_U = "temp_unit";
	public static final String WEIGHT_U = "weight_uint";
	public static final String grind = "grind";
	public static final String BEANWEIGHT = "beanweight";
	public static final String WATERWEIGHT = "waterweight";
	public static final String ACTUALWATERWEIGHT =  "actual_waterweight";
	public static final String RATIO = "ratio";
	public static final String beanName = "bean_name";
	public static final String BEAN_UUID = "bean_uuid";
	public static final String TYPE = "type";
	public String type;
	public String bean_name;
	public String brew_print_file_name;
	public String grind_val;
	public String ratio;
	public int total_time;
	public String bean_weight;
	public String water_weight;
	/**
	 * Not set by the constructor, so it is null until a caller assigns it.
	 */
	public String actual_water_weight;
	
	/**
	 * Unit code stored as an int, unlike temp_unit, which is a string.
	 */
	public int weight_unit;
	public String temp;
	public String temp_unit;
	public String bean_uuid;
	
	public BrewingToolObject(
			String type,
			String bean_name,
			String brew_print_file_name,
			String grind_val,
			String ratio,
			int total_time,
			String bean_weight,
			String water_weight,
			int weight_unit,
			String temp,
			String temp_unit,
			String bean_uuid
			){
			
		this.type = type;
		this.bean_name = bean_name;
		this.brew_print_file_name = brew_print_file_name;
		this.grind_val = grind_val;
		this.ratio = ratio;
		this.total_time = total_time;
		this.bean_weight = bean_weight;
		this.water_weight = water_weight;
		this.weight_unit = weight_unit;
		this.temp = temp;
		this.temp_unit = temp_unit;
		this.bean_uuid = bean_uuid;
		
		
	}
	
	
}
