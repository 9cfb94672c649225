/*
 * Carries a number's home region as four text fields, filled by chaining the setters, each of
 * which returns the same bean so one expression can set all four.
 */
package com.elnorex.phonelocation.bean;

/**
 * Home region of a phone number: province, city, area code and carrier (移动, 联通 or 电信).
 */
public class NumberAddressBean {
    /**
     * Each field starts empty, so a bean that no lookup filled gives empty strings rather than
     * null.
     */
    private String province = "";
    private String city = "";
    private String area = "";
    private String type = "";

    public String getProvince() {
        return province;
    }

    public NumberAddressBean setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getCity() {
        return city;
    }

    public NumberAddressBean setCity(String city) {
        this.city = city;
        return this;
    }

    public String getArea() {
        return area;
    }

    public NumberAddressBean setArea(String area) {
        this.area = area;
        return this;
    }

    public String getType() {
        return type;
    }

    public NumberAddressBean setType(String type) {
        this.type = type;
        return this;
    }
}
