package com.priveza.acaiacoffee.entities;

import java.util.Date;

/** A change of a BrewprintEntity waiting to be synced: a copy of its fields. */
public class BrewprintEntityDBLog extends EntityRecord {
    public String uuid;
    public String userid;
    public String beanmame;
    public String beanstashuuid;
    public String method;
    public String note;
    /** CREATE, UPDATE, DELETE or DOWNLOAD. */
    public String operation;
    /** Name of the plist weight file in the files directory. */
    public String fileweightcsv;
    public String photo;
    public String smallphoto;
    public String graphphoto;
    /** JSON array of {text, x, y}. */
    public String skip;
    public String location;
    public double avgflowrate;
    public double beanweight;
    public double waterweight;
    public double grind;
    public double ratio;
    public double temp;
    public int rating;
    public int totaltime;
    public boolean ifdelete;
    public Date lastlocalupdated;
    /** 2011-1-1 while not shared. */
    public Date sharetime;
    public Date starttime;
}
