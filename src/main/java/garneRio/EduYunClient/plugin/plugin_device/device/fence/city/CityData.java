/*
 * Holds one row of the area list and carries it through an Intent as a Parcelable, as
 * ChangeCityActivity does. The Parcel constructor reads code, fathercode, name, grade and type in
 * the order writeToParcel writes them.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence.city;

import android.os.Parcel;
import android.os.Parcelable;

/** One row of the bundled area list (DistrictTable): a province (grade 1), city (type 市) or district. */
public class CityData implements Parcelable {
    public int code;
    public int fathercode;
    /**
     * name is the only field ChangeCityActivity puts on screen.
     */
    public String name;
    public int grade;
    public String type;

    public CityData() {
    }

    protected CityData(Parcel in) {
        code = in.readInt();
        fathercode = in.readInt();
        name = in.readString();
        grade = in.readInt();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(fathercode);
        dest.writeString(name);
        dest.writeInt(grade);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CityData> CREATOR = new Creator<CityData>() {
        @Override
        public CityData createFromParcel(Parcel in) {
            return new CityData(in);
        }

        @Override
        public CityData[] newArray(int size) {
            return new CityData[size];
        }
    };
}
