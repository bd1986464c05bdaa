// Stand-in for the Baidu map SDK's MapViewLayoutParams: layout parameters of a view placed on the map.
package com.baidu.mapapi.map;

import android.view.ViewGroup;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {
    public MapViewLayoutParams(int width, int height) {
        super(width, height);
    }
}
