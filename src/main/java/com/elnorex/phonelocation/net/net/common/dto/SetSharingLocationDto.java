package com.elnorex.phonelocation.net.net.common.dto;

/**
 * Switches whether friends may see the caller's location.
 */
public class SetSharingLocationDto {

    private boolean share;

    public SetSharingLocationDto(boolean share) {
        this.share = share;
    }
}
