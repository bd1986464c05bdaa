/*
 * Carries one fence between the list and the editor as a Parcelable. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, so a new field must be added at the
 * same place in both.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.os.Parcel;
import android.os.Parcelable;

/** A device's fence (7,30 mt_fence); id 0 is a new one, lat/lon 1000 means no centre yet, day lists the weekdays 1-7. */
public class FenceData implements Parcelable {
    public int id;
    public String name;
    public String addr;
    /**
     * 1000 lies outside any valid latitude or longitude, so it can't clash with a real centre.
     */
    public double lat = 1000;
    public double lon = 1000;
    /**
     * FenceActivity's parsing applies these same defaults when a reply key is missing.
     */
    public int radius = 500;
    public int alarm;
    public String day = "1234567";
    public int alarm_mode;

    public FenceData() {
    }

    protected FenceData(Parcel in) {
        id = in.readInt();
        name = in.readString();
        addr = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        radius = in.readInt();
        alarm = in.readInt();
        day = in.readString();
        alarm_mode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(addr);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeInt(radius);
        dest.writeInt(alarm);
        dest.writeString(day);
        dest.writeInt(alarm_mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FenceData> CREATOR = new Creator<FenceData>() {
        @Override
        public FenceData createFromParcel(Parcel in) {
            return new FenceData(in);
        }

        @Override
        public FenceData[] newArray(int size) {
            return new FenceData[size];
        }
    };
}
