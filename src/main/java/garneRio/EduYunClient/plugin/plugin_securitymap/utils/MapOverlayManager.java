/*
 * Holds one BaiduMap and sets its status, without animation, to the bounds that include every
 * given point.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

/** Fits a map's view to a set of points. */
public class MapOverlayManager {
    private final BaiduMap map;

    public MapOverlayManager(BaiduMap map) {
        this.map = map;
    }

    public void zoomToSpan(List<LatLng> points) {
        // A null map, a null list or an empty list leaves the view unchanged; a single point gives
        // bounds of just that point.
        if (map == null || points == null || points.isEmpty()) {
            return;
        }
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (LatLng p : points) {
            b.include(p);
        }
        map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(b.build()));
    }
}
