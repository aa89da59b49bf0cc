/*
 * Formats numbers as axis labels by rounding to an integer and dividing by ten; parsing returns
 * null.
 */
package com.priveza.brewprint;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class MyIndexFormat extends Format {
	private static final long serialVersionUID = 3364510817967910806L;
	private int step;
	private int div=10;
	public String[] Labels=null ;
	
	
	public MyIndexFormat(int step){
		super();
		this.step=step;
		div=step/5;
	}
	
	@Override
	public StringBuffer format(Object object, StringBuffer buffer,
			FieldPosition field) {
		// The object must be a Number. Integer division truncates toward zero: 47.6 rounds to 48
		// and prints "4", and -15.4 rounds to -15 and prints "-1".
		int value = Math.round(((Number) object).floatValue());
		return new StringBuffer(String.valueOf(value / 10));
	}
	@Override
	public Object parseObject(String source, ParsePosition position) {
		return null;
	}
}
