// Stand-in for the Baidu map SDK's MapView: a plain view that owns a BaiduMap (no tiles are drawn).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean zoomControls = true;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    /**
     * The argument is ignored in this stub; the real view shows or hides its scale bar.
     */
    public void showScaleControl(boolean show) {
    }

    public void onResume() {
        map.loaded();
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
