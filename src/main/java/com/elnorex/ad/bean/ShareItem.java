package com.elnorex.ad.bean;

/**
 * What to share: type lists the targets, comma-separated (e.g. "pengyouquan,pengyou,putong").
 */
public class ShareItem {
    public String type;
    public String thumb;
    public String displayName;
    public String id;
    public String url;
    public String introduction;
}
