/*
 * Holds one quake's six text fields, fixed at construction, plus a plate image resource and plate
 * text that are set afterwards.
 */
package com.bridaro.earthquake;

/**
 * One quake of the feed: the texts of a list row, or the raw values at the same index.
 */
public class Element {

    private final String date, magnitude, deep, latitude, longitude, location;
    /**
     * These stay 0 and null until setImage and setMagnitudePlate are called; the list adapter
     * reads both for every row.
     */
    private int image;
    private String magnitudePlate;

    /**
     * Values are stored exactly as given, with no parsing or null checks.
     */
    public Element(String date, String magnitude, String deep, String latitude, String longitude, String location) {
        this.date = date;
        this.magnitude = magnitude;
        this.deep = deep;
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
    }

    public String getDate() {
        return date;
    }

    public String getMagnitude() {
        return magnitude;
    }

    public String getDeep() {
        return deep;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLocation() {
        return location;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getMagnitudePlate() {
        return magnitudePlate;
    }

    public void setMagnitudePlate(String magnitudePlate) {
        this.magnitudePlate = magnitudePlate;
    }
}
