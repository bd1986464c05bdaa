/*
 * Reads a notice from a JSON object into public fields in one constructor, using the opt getters
 * so a missing key leaves an empty string or 0 instead of throwing. Being Serializable, with a
 * list of Serializable Attachment objects, the whole bean can travel in an Intent extra.
 */
package garneRio.EduYunClient.plugin.plugin_notice.beans;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_notice.entity.Attachment;

/**
 * A school notice as the detail request (21,8) answers it; handed to the publish screen for editing.
 * status (for the sender): 0 not yet sent (may be edited), 1 sent. mes 1: also sent as SMS.
 */
public class EduNoticeDetailBean implements Serializable {
    public long id;
    public String title, context, publisher, mes_pic, url, gobuy;
    public long get_date;
    public long uid_send;
    public int status;
    public String share_url, share_title, share_content;
    /**
     * Starts empty and stays empty when at_list is absent; each entry is built by Attachment from
     * its JSON object.
     */
    public List<Attachment> at_list = new ArrayList<>();
    /**
     * Kept as strings exactly as the server sends them; they are not split here.
     */
    public String class_ids, class_names, group_ids, group_names;
    public int mes;
    public int teacher_group_id;
    public String modify_group_name;

    public EduNoticeDetailBean(JSONObject json) {
        id = json.optLong("id");
        title = json.optString("title");
        context = json.optString("context");
        publisher = json.optString("publisher");
        mes_pic = json.optString("mes_pic");
        url = json.optString("url");
        gobuy = json.optString("gobuy");
        get_date = json.optLong("get_date");
        uid_send = json.optLong("uid_send");
        status = json.optInt("status");
        share_url = json.optString("share_url");
        share_title = json.optString("share_title");
        share_content = json.optString("share_content");
        JSONArray atts = json.optJSONArray("at_list");
        // The null check sits in the loop condition, so a missing array simply skips the loop.
        for (int i = 0; atts != null && i < atts.length(); i++)
            at_list.add(new Attachment(atts.optJSONObject(i)));
        class_ids = json.optString("class_ids");
        class_names = json.optString("class_names");
        group_ids = json.optString("group_ids");
        group_names = json.optString("group_names");
        mes = json.optInt("mes");
        teacher_group_id = json.optInt("teacher_group_id");
        modify_group_name = json.optString("modify_group_name");
    }
}
