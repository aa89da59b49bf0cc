/*
 * Declares a locally stored bean stash record whose public fields EntityRecord, a Sugar record,
 * persists as table columns. The static factory fills a new record with defaults for a fresh entry
 * but does not save it, so the caller must call save.
 */
package com.priveza.acaiacoffee.entities;

import android.content.Context;

import com.priveza.utility.GlobalSettings;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

/** A bean in the user's bean stash. */
public class BeanStashEntity extends EntityRecord {
    public String uuid;
    public String userid;
    public String beanname;
    public String country;
    /** CREATE, UPDATE, DELETE or DOWNLOAD. */
    public String operation;
    public String farmName;
    public String flavor;
    public String flavorColor;
    public String greenNote;
    public String note;
    public String region;
    public String roastery;
    public String roasting;
    public String roastName;
    public String roastOrigin;
    public String variety;
    public String status;
    public String photo;
    public String smallPhoto;
    /**
     * The factory leaves these numbers unset, so a new bean starts with 0 prices, weights and
     * rate.
     */
    public double greenPrice;
    public double greenWeight;
    public double price;
    public double useWeight;
    public double weight;
    public int rate;
    public Date lastlocalupdated;
    public Date roastDate;
    /** 2011-1-1 while not shared. */
    public Date shareTime;
    public Date time;

    /** An unsaved new bean of the current account: texts "", a fresh uuid, operation CREATE. */
    public static BeanStashEntity getEmptyReady4SaveBeanStash(Context context) {
        BeanStashEntity bs = new BeanStashEntity();
        // A random UUID names the bean; uuid lookups elsewhere return only the first matching row.
        bs.uuid = UUID.randomUUID().toString();
        bs.userid = GlobalSettings.getAccount(context).first;
        bs.operation = "CREATE";
        // Chained assignment gives every listed text field the same empty string, so none of them
        // is null when saved.
        bs.beanname = bs.country = bs.farmName = bs.flavor = bs.flavorColor = bs.greenNote = bs.note = "";
        bs.region = bs.roastery = bs.roasting = bs.roastName = bs.roastOrigin = bs.variety = "";
        bs.status = bs.photo = bs.smallPhoto = "";
        bs.time = new Date();
        // A separate Date holding the same instant, so changing one field's object later does not
        // change the other.
        bs.lastlocalupdated = new Date(bs.time.getTime());
        // Calendar months are zero-based, so 0 means January; the result is midnight in the
        // device's default time zone.
        bs.roastDate = new GregorianCalendar(2011, 0, 1).getTime();
        bs.shareTime = new GregorianCalendar(2011, 0, 1).getTime();
        return bs;
    }
}
