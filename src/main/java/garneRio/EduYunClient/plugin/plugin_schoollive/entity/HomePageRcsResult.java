package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_schoollive.db.hometag.HomePageTag;

/**
 * The live home page (27/HOME_PAGE): the user's apply status (0 under review, 1 live and record,
 * 5 record only, other: not applied), the apply protocol, an open live of the user's own
 * (live_id &gt; 0) and the tags.
 */
public class HomePageRcsResult {
    public int apply_status;
    public String protocol;
    public int live_id;
    public String live_name;
    public String convention;
    public final List<HomePageTag> list = new ArrayList<>();

    public HomePageRcsResult(JSONObject json) {
        apply_status = json.optInt("apply_status", -1);
        protocol = json.optString("protocol");
        live_id = json.optInt("live_id");
        live_name = json.optString("live_name");
        convention = json.optString("convention");
        JSONArray array = json.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(new HomePageTag(array.optJSONObject(i)));
    }
}
