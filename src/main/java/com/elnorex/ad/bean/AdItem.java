package com.elnorex.ad.bean;

/**
 * One ad. ad_type: 1 an app (launch it when installed, else download ad_apkurl, asking first when
 * ad_isConfirm), 2 a shop link, 3 something to share; any other opens ad_apkurl as a page.
 */
public class AdItem {

    private int ad_type;

    private String ad_name;

    private String ad_packagename;

    private String ad_apkurl;

    private String ad_thumbnail;

    private String ad_description;

    private boolean ad_isConfirm;

    public int getAd_type() {
        return ad_type;
    }

    public String getAd_name() {
        return ad_name;
    }

    public String getAd_packagename() {
        return ad_packagename;
    }

    public String getAd_apkurl() {
        return ad_apkurl;
    }

    public String getAd_thumbnail() {
        return ad_thumbnail;
    }

    public String getAd_description() {
        return ad_description;
    }

    public boolean isAd_isConfirm() {
        return ad_isConfirm;
    }
}
