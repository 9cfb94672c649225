/*
 * Request body for one day of positions. The day is sent exactly as the text given, with no
 * parsing here, and the setters chain.
 */
package com.elnorex.phonelocation.net.net.common.dto;

/**
 * The positions of otherUserName on day.
 */
public class QueryLocationHistoryDto {

    private String day;

    private String otherUserName;

    public QueryLocationHistoryDto setDay(String day) {
        this.day = day;
        return this;
    }

    public QueryLocationHistoryDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
