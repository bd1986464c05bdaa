/*
 * Holds one watch's ring mode and fetches it. getModel sends the IMEI as request 7/320, parses the
 * reply through the JSON constructor and hands the result or an error text to the ModelListener.
 * The Parcelable part carries the single int model between screens, written and read in the same
 * order.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 手表C的响铃方式 (7/320): model 0 不提示, 1 响铃, 2 振动, 3 响铃+振动.
 */
public class ModelData_watch_C implements Parcelable {
    /**
     * The JSON constructor falls back to 3 when the reply has no model, while the empty
     * constructor leaves it at 0.
     */
    public int model;

    public interface ModelListener {
        /**
         * In this file, model is null whenever an error text is given, and error is null whenever
         * a parsed model is given.
         */
        void result(ModelData_watch_C model, String error);
    }

    public ModelData_watch_C() {
    }

    public ModelData_watch_C(JSONObject o) {
        model = o.optInt("model", 3);
    }

    protected ModelData_watch_C(Parcel in) {
        model = in.readInt();
    }

    public static void getModel(Context context, String imei, final ModelListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", imei);
            HostImpl.getHostInterface(context).startTcp(context, 7, 320, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        // A failed request passes the server's content on as the error text.
                        listener.result(null, result.getContent());
                        return;
                    }
                    try {
                        // A reply that is not a JSON object ends in the catch with a fixed
                        // parse-error message and no model.
                        listener.result(new ModelData_watch_C(new JSONObject(result.getContent())), null);
                    } catch (Exception e) {
                        listener.result(null, "数据解析出错");
                    }
                }
            });
        } catch (Exception e) {
            listener.result(null, e.getMessage());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(model);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModelData_watch_C> CREATOR = new Creator<ModelData_watch_C>() {
        public ModelData_watch_C createFromParcel(Parcel in) {
            return new ModelData_watch_C(in);
        }

        public ModelData_watch_C[] newArray(int size) {
            return new ModelData_watch_C[size];
        }
    };
}
