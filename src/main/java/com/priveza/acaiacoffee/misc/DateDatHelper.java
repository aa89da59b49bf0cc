package com.priveza.acaiacoffee.misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDatHelper {

    /**
     * The share time of a record that is not shared: 2011-01-01 00:00 in the device's time zone,
     * the same instant the brewing screens parse from "2011-1-1".
     */
    public static Date getDummyDate() {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse("2011-1-1");
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
