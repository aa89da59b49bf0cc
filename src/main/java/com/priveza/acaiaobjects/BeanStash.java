/*
 * Holds one bean stash as a plain mutable object: private fields read and written through
 * accessors, with only the default constructor, no validation and no persistence of its own. Until
 * a setter runs, strings and the date are null, numbers are 0 and the flag is false.
 */
package com.priveza.acaiaobjects;

/** A bean stash: green and roasted bean details, rating, note and photo. */
public class BeanStash {
    /**
     * The owner's user id; the setter stores any value, including null or an empty string.
     */
    private String userID;
    private String uuid;
    /**
     * Rating as a plain int; no range is enforced, so any int the caller passes is kept.
     */
    private int rate;
    private String status;
    private String beanName;
    private String flavor;
    private String farmName;
    private String country;
    private String variety;
    private String region;
    /**
     * Green-bean weight and price as doubles; this class fixes no unit or currency.
     */
    private double greenWeight;
    private double greenPrice;
    private String greenNote;
    private String roastery;
    /**
     * The roast date is kept as text here, not as a Date, so its format is whatever the caller
     * supplies.
     */
    private String roastDate;
    /**
     * Fully qualified because java.util is not imported in this file.
     */
    private java.util.Date date;
    private String roaster;
    private String roastName;
    private String roastOrigin;
    /**
     * Roasted weight and price, plain doubles that may be zero or negative; nothing checks them.
     */
    private double weight;
    private double price;
    private String roasting;
    private String note;
    private String photo;
    private String smallPhoto;
    /**
     * Like and comment counts are long, wider than the int used for rate.
     */
    private long commentCount;
    private long likeCount;
    /**
     * False until setIf_init_uploaded is called.
     */
    private boolean if_init_uploaded;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getRate() {
        return rate;
    }

    /**
     * Accepts any int, negative or large, and stores it unchanged.
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String getFlavor() {
        return flavor;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getVariety() {
        return variety;
    }

    public void setVariety(String variety) {
        this.variety = variety;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public double getGreenWeight() {
        return greenWeight;
    }

    public void setGreenWeight(double greenWeight) {
        this.greenWeight = greenWeight;
    }

    public double getGreenPrice() {
        return greenPrice;
    }

    public void setGreenPrice(double greenPrice) {
        this.greenPrice = greenPrice;
    }

    public String getGreenNote() {
        return greenNote;
    }

    public void setGreenNote(String greenNote) {
        this.greenNote = greenNote;
    }

    public String getRoastery() {
        return roastery;
    }

    public void setRoastery(String roastery) {
        this.roastery = roastery;
    }

    public String getRoastDate() {
        return roastDate;
    }

    /**
     * Stores the string unparsed, so a malformed date is not detected here.
     */
    public void setRoastDate(String roastDate) {
        this.roastDate = roastDate;
    }

    public java.util.Date getDate() {
        return date;
    }

    /**
     * roaster is a field separate from roastery; setting one does not change the other.
     */
    public void setRoaster(String roaster) {
        this.roaster = roaster;
    }

    public String getRoastName() {
        return roastName;
    }

    public void setRoastName(String roastName) {
        this.roastName = roastName;
    }

    public String getRoastOrigin() {
        return roastOrigin;
    }

    public void setRoastOrigin(String roastOrigin) {
        this.roastOrigin = roastOrigin;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getRoasting() {
        return roasting;
    }

    public void setRoasting(String roasting) {
        this.roasting = roasting;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Stores the photo reference as given; smallPhoto is set on its own and is not derived from
     * it.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSmallPhoto(String smallPhoto) {
        this.smallPhoto = smallPhoto;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setIf_init_uploaded(boolean if_init_uploaded) {
        this.if_init_uploaded = if_init_uploaded;
    }
}
