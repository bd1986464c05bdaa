/*
 * Two static helpers for a Baidu map: one animates the camera to a point, and the other gathers
 * several optional points into one list and lets a MapOverlayManager fit the view to it.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapUtil {
    /**
     * Does nothing when either argument is null; newLatLng changes only the centre, so the zoom
     * level stays as it was.
     */
    public static void setMapCenter(LatLng center, BaiduMap map) {
        if (center != null && map != null) {
            map.animateMapStatus(MapStatusUpdateFactory.newLatLng(center));
        }
    }

    /** Shows the given points, my position and the centre point (null ones are left out) all at once. */
    public static void ZoomToSpan(Context context, List<LatLng> points, LatLng me, LatLng center, MapOverlayManager manager) {
        // Order is points, then me, then center; when all are null the list reaches zoomToSpan
        // empty, and there it is ignored.
        List<LatLng> all = new ArrayList<>();
        if (points != null) {
            all.addAll(points);
        }
        if (me != null) {
            all.add(me);
        }
        if (center != null) {
            all.add(center);
        }
        manager.zoomToSpan(all);
    }
}
