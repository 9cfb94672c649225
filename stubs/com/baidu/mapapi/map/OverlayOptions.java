// Stand-in for the Baidu map SDK's OverlayOptions: what the app describes for one overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
