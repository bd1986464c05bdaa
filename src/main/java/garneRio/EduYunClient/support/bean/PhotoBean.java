/*
 * Keeps a local picture's path together with its selection flag and its position in the source
 * list, and passes between screens as a Parcel. path is fixed at construction, while isSelect and
 * previewPosition start at 0 and change only through their setters.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地的一张图片：路径、是否选中（1选中），以及预览时在原列表中的位置
 */
public class PhotoBean implements Parcelable {
    private String path;
    private int isSelect;
    /**
     * Stays 0 until setPreviewPosition is called.
     */
    private int previewPosition;

    public PhotoBean(String path) {
        this.path = path;
    }

    /**
     * Reads path, isSelect and previewPosition in the same order that writeToParcel writes them.
     */
    protected PhotoBean(Parcel in) {
        path = in.readString();
        isSelect = in.readInt();
        previewPosition = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public int getPreviewPosition() {
        return previewPosition;
    }

    public void setPreviewPosition(int previewPosition) {
        this.previewPosition = previewPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(isSelect);
        dest.writeInt(previewPosition);
    }

    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };
}
