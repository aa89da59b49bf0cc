package com.priveza.acaiacoffee.entities;

import java.util.Date;

/** A change of a BeanStashEntity waiting to be synced: a copy of its fields. */
public class BeanStashEntityDBLog extends EntityRecord {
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

}
