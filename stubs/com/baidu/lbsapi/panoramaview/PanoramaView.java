// Stand-in for the Baidu street-view SDK's PanoramaView: a plain view (no street images are drawn); setPanorama
// reports begin and then an error, as the SDK does where no street view exists, on the main thread.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    public enum ImageDefinition { ImageDefinitionLow, ImageDefinitionMiddle, ImageDefinitionHigh }

    private PanoramaViewListener listener;
    private ImageDefinition level = ImageDefinition.ImageDefinitionMiddle;
    private boolean topoLink;
    private double lon, lat;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
        this.level = level;
    }

    public void setShowTopoLink(boolean show) {
        topoLink = show;
    }

    public void setPanorama(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadPanoramaBegin();
                    listener.onLoadPanoramaError("no street view at " + PanoramaView.this.lat + "," + PanoramaView.this.lon);
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        listener = null;
    }
}
