/*
 * Holds one growth message parsed from a server JSON object; the empty constructor leaves every
 * field at its default so that callers can fill it in by hand.
 */
package garneRio.EduYunClient.plugin.plugin_growth.data;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;

public class GrowthMessage {
	public int id;
	public String title;
	public int school_id;
	public String mes_push_context;
	public String grow_up_context;
	public int grow_up_id;
	public long img_uid;
	public int message_type_id;
	public String pic_url;
	public String pic_thumbnail;
	public String img;
	public String img_thumbnail;
	public String real_name;
	public Date do_time;
	public int gift_id;
	public String gift_url;
	public int grow_up_type = 0;

	public GrowthMessage() {

	}

	/**
	 * Numeric fields fall back to 0 when their key is missing; string fields stay null when the
	 * key is absent or JSON null, because isNull is true in both cases.
	 */
	public GrowthMessage(JSONObject object) {
		id = object.optInt("id");
		if (!object.isNull("title"))
			title = object.optString("title");
		school_id = object.optInt("school_id");
		if (!object.isNull("mes_push_context"))
			mes_push_context = object.optString("mes_push_context");
		if (!object.isNull("grow_up_context"))
			grow_up_context = object.optString("grow_up_context");
		grow_up_id = object.optInt("grow_up_id");
		img_uid = object.optLong("img_uid");
		message_type_id = object.optInt("message_type_id");
		// Keeps only the text before the last comma: "a.jpg,b.jpg," becomes "a.jpg,b.jpg", and
		// "a.jpg,b.jpg" becomes "a.jpg".
		if (!object.isNull("pic_url")) {
			pic_url = object.optString("pic_url");//原始图片
			if (pic_url.lastIndexOf(',')>=0)
				pic_url = pic_url.substring(0, pic_url.lastIndexOf(','));//去掉最后一个逗号及其后的内容
		}
		if (!object.isNull("pic_thumbnail")){
			pic_thumbnail = object.optString("pic_thumbnail");
			if (pic_thumbnail.lastIndexOf(',')>=0)
				pic_thumbnail = pic_thumbnail.substring(0, pic_thumbnail.lastIndexOf(','));
		}
		if (!object.isNull("img"))
			img = object.optString("img");
		if (!object.isNull("img_thumbnail"))
			img_thumbnail = object.optString("img_thumbnail");
		if (!object.isNull("real_name"))
			real_name = object.optString("real_name");
		do_time = StringFormatUtil.getDate(object.optString("do_time"));
		gift_id = object.optInt("gift_id");
		if (!object.isNull("gift_url"))
			gift_url = object.optString("gift_url");
		// Explicit default of 0, matching the field initializer.
		grow_up_type = object.optInt("grow_up_type",0);
	}
}
