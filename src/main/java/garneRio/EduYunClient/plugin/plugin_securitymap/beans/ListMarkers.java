package garneRio.EduYunClient.plugin.plugin_securitymap.beans;

import com.baidu.mapapi.map.Marker;

import java.util.ArrayList;

/** The children's markers on the map, in drawing order. */
public class ListMarkers extends ArrayList<Marker> {
}
