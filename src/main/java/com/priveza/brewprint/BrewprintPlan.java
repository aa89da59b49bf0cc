/*
 * Holds one plan entry, a title and an x/y position, plus the JSON keys its fields are read from.
 */
package com.priveza.brewprint;

public class BrewprintPlan {
	public String title;
	public double posX;
	public double posY;
	
	public BrewprintPlan(String s,double x,double y){
		this.title=s;
		this.posX=x;
		this.posY=y;
	}
	
	public static final String json_title="text";
	public static final String json_x="x";
	public static final String json_y="y";
}
