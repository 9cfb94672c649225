package com.elnorex.phonelocation.net.net.common.dto;

/**
 * Asks whether adding friends is free in the city.
 */
public class IsCityFreeDto {

    private String cityName;

    public IsCityFreeDto(String cityName) {
        this.cityName = cityName;
    }
}
