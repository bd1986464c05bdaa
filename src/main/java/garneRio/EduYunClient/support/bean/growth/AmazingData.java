/*
 * Moves one like's user data between JSON and a Parcel, and reuses CommentData's string and put
 * helpers so the rules match comments: a text field that is missing or JSON null stays null, and
 * toJSON leaves out empty strings. The liker's id is read from and written to "amazing_uid", so
 * the JSON form can be read back by the JSON constructor.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One like ("赞") of a growth record or album photo: who liked it ("amazingList" entries, the
 * liker's uid under "amazing_uid").
 */
public class AmazingData implements Parcelable {
    public long uid;
    public String nick_name;
    public String real_name;
    public String img;
    public String img_thumbnail;

    public AmazingData() {
    }

    public AmazingData(JSONObject json) {
        // A null object gives uid 0 and null strings, the same as the no-argument constructor.
        if (json == null)
            return;
        uid = json.optLong("amazing_uid");
        nick_name = CommentData.string(json, "nick_name");
        real_name = CommentData.string(json, "real_name");
        img = CommentData.string(json, "img");
        img_thumbnail = CommentData.string(json, "img_thumbnail");
    }

    /**
     * Reads uid and the four strings in the order writeToParcel writes them.
     */
    private AmazingData(Parcel source) {
        uid = source.readLong();
        nick_name = source.readString();
        real_name = source.readString();
        img = source.readString();
        img_thumbnail = source.readString();
    }

    public JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject();
            // Always written, so a uid of 0 still appears in the output.
            json.put("amazing_uid", uid);
            CommentData.put(json, "nick_name", nick_name);
            CommentData.put(json, "real_name", real_name);
            CommentData.put(json, "img", img);
            CommentData.put(json, "img_thumbnail", img_thumbnail);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            // Any JSON error gives null instead of an exception, so callers have to handle a null
            // result.
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(nick_name);
        dest.writeString(real_name);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
    }

    public static final Creator<AmazingData> CREATOR = new Creator<AmazingData>() {
        @Override
        public AmazingData createFromParcel(Parcel source) {
            return new AmazingData(source);
        }

        @Override
        public AmazingData[] newArray(int size) {
            return new AmazingData[size];
        }
    };
}
