package com.elnorex.phonelocation.net.net.common.dto;

/**
 * A position of the caller, kept as their last location and in their history.
 */
public class AddLocationDto {

    private String address;

    private double latituide;

    private double logituide;

    private String netName;

    public AddLocationDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public AddLocationDto setLatituide(double latituide) {
        this.latituide = latituide;
        return this;
    }

    public AddLocationDto setLogituide(double logituide) {
        this.logituide = logituide;
        return this;
    }

    public AddLocationDto setNetName(String netName) {
        this.netName = netName;
        return this;
    }
}
