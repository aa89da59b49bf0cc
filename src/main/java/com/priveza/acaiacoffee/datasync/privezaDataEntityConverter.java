package com.priveza.acaiacoffee.datasync;

import com.parse.ParseObject;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;

import java.util.GregorianCalendar;

/**
 * Fills the Parse "brewprint" object of a brewprint log. The caller adds the skip markers, the
 * weight file and the photos.
 */
public class privezaDataEntityConverter {

    public static ParseObject convertBrewprintSugarToParse(BrewprintEntityDBLog log) {
        return convertBrewprintSugarToExistingParse(log, new ParseObject("brewprint"));
    }

    public static ParseObject convertBrewprintSugarToExistingParse(BrewprintEntityDBLog log, ParseObject brewprint) {
        put(brewprint, "uuid", log.uuid);
        put(brewprint, "userId", log.userid);
        put(brewprint, "beanName", log.beanmame);
        put(brewprint, "beanStashUUID", log.beanstashuuid);
        put(brewprint, "method", log.method);
        put(brewprint, "note", log.note);
        put(brewprint, "beanWeight", log.beanweight);
        put(brewprint, "waterWeight", log.waterweight);
        put(brewprint, "ratio", log.ratio);
        put(brewprint, "grind", log.grind);
        put(brewprint, "temp", log.temp);
        put(brewprint, "avgFlowRate", log.avgflowrate);
        put(brewprint, "rating", log.rating);
        put(brewprint, "totalTime", log.totaltime);
        put(brewprint, "delete", log.ifdelete);
        put(brewprint, "location", log.location);
        put(brewprint, "startTime", log.starttime);
        // The feed lists objects that have a shareTime; 2011-1-1 marks a private brewprint.
        boolean shared = log.sharetime != null && !log.sharetime.equals(new GregorianCalendar(2011, 0, 1).getTime());
        put(brewprint, "shareTime", shared ? log.sharetime : null);
        return brewprint;
    }

    /** Parse takes no null value: a null removes the key. */
    private static void put(ParseObject object, String key, Object value) {
        if (value == null) {
            object.remove(key);
        } else {
            object.put(key, value);
        }
    }
}
