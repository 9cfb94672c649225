// Stand-in for the Baidu panorama SDK's PanoramaView: an empty frame that keeps the point it is
// asked to show; there is no street imagery to load.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    public enum ImageDefinition {
        ImageDefinitionMiddle
    }

    private double longitude;
    private double latitude;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {
    }

    // No imagery is loaded, so no load callbacks follow.
    public void setPanoramaViewListener(PanoramaViewListener listener) {
    }

    public void setPanorama(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getPanoramaLongitude() {
        return longitude;
    }

    public double getPanoramaLatitude() {
        return latitude;
    }

    public void destroy() {
    }
}
