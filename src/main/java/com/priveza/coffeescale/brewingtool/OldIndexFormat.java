package com.priveza.coffeescale.brewingtool;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/** Domain labels of the live brew plot's time axis, one x unit per second: 35.0 gives "35s". */
public class OldIndexFormat extends Format {
    private static final long serialVersionUID = 1L;
    public String[] Labels = null;

    @Override
    public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
        return buffer.append(Math.round(((Number) object).floatValue())).append('s');
    }

    @Override
    public Object parseObject(String source, ParsePosition position) {
        return null;
    }
}
