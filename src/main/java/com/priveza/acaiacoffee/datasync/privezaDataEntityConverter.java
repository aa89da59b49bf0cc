/*
 * Copies the fields of a brewprint or bean stash log onto a Parse object, either a new one or one
 * passed in so an existing server row is updated. Every value goes through put, so a null field
 * clears the key instead of being stored. Share time is sent only for a shared record; the private
 * marker date clears the key.
 */
package com.priveza.acaiacoffee.datasync;

import com.parse.ParseObject;
import com.priveza.acaiacoffee.entities.BeanStashEntityDBLog;
import com.priveza.acaiacoffee.entities.BrewprintEntityDBLog;

import java.util.GregorianCalendar;

/**
 * Fills the Parse "brewprint" object of a brewprint log. The caller adds the skip markers, the
 * weight file and the photos.
 */
public class privezaDataEntityConverter {

    public static ParseObject convertBrewprintSugarToParse(BrewprintEntityDBLog log) {
        // A fresh object has no objectId, so saving it creates a new server row.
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
        // Sent as the server's delete key, which syncDownBrewprints reads to skip deleted rows.
        put(brewprint, "delete", log.ifdelete);
        put(brewprint, "location", log.location);
        put(brewprint, "startTime", log.starttime);
        // The feed lists objects that have a shareTime; 2011-1-1 marks a private brewprint.
        put(brewprint, "shareTime", isShared(log.sharetime) ? log.sharetime : null);
        return brewprint;
    }

    /** Fills a "beanStash" object with the keys that the feed and BeanStashSyncHelper read; the caller adds the photos. */
    public static ParseObject convertBeanStashSugarToParse(BeanStashEntityDBLog log, ParseObject beanStash) {
        put(beanStash, "uuid", log.uuid);
        put(beanStash, "userId", log.userid);
        put(beanStash, "beanName", log.beanname);
        put(beanStash, "country", log.country);
        put(beanStash, "farmName", log.farmName);
        put(beanStash, "flavor", log.flavor);
        put(beanStash, "greenNote", log.greenNote);
        put(beanStash, "note", log.note);
        put(beanStash, "region", log.region);
        put(beanStash, "roastery", log.roastery);
        put(beanStash, "roasting", log.roasting);
        put(beanStash, "roastName", log.roastName);
        put(beanStash, "roastOrigin", log.roastOrigin);
        put(beanStash, "variety", log.variety);
        put(beanStash, "status", log.status);
        put(beanStash, "greenPrice", log.greenPrice);
        put(beanStash, "greenWeight", log.greenWeight);
        put(beanStash, "price", log.price);
        put(beanStash, "weight", log.weight);
        put(beanStash, "rate", log.rate);
        put(beanStash, "roastDate", log.roastDate);
        put(beanStash, "time", log.time);
        // Uses the same private marker rule as the brewprint share time.
        put(beanStash, "shareTime", isShared(log.shareTime) ? log.shareTime : null);
        return beanStash;
    }

    private static boolean isShared(java.util.Date shareTime) {
        // Example: 2011-01-01 00:00 local time counts as private and null as not shared, so both
        // clear shareTime; equals compares exact instants, so the same day at another time counts
        // as shared. GregorianCalendar months start at 0, so 0 is January.
        return shareTime != null && !shareTime.equals(new GregorianCalendar(2011, 0, 1).getTime());
    }

    /** Parse takes no null value: a null removes the key. */
    private static void put(ParseObject object, String key, Object value) {
        if (value == null) {
            // remove also clears a value set by an earlier conversion onto the same object, so a
            // field that became null is cleared on the server when saved.
            object.remove(key);
        } else {
            object.put(key, value);
        }
    }
}
