/*
 * Looks up a scanned device by its IMEI over the host's TCP channel and turns the answer into a
 * Parcelable record that can travel between screens. Both lookup methods send the IMEI and the
 * current user's uid as JSON. They check the reply's res flag, parse its scan_terminal_result
 * object with the JSON constructor, and hand the outcome back on the main thread. getDeviceInfo
 * reports failures only as an error string. getDeviceInfo_ also says whether the server answered,
 * which separates an unknown device from a transport or parsing error. ProductDesc holds one
 * key/value parameter line and is parcelled along with the device.
 */
package garneRio.EduYunClient.support.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class DeviceInfo implements Parcelable {
    public String product_name;//	产品名称
    public String product_id;//	产品型号
    public String product_num;//	序列号
    public String product_factory;//	生产厂商
    public int isbind;//	绑定状态
    public int product_type_id;//	设备类型id
    public String product_img;//	产品图片链接
    public List<ProductDesc> product_desc;//	参数说明
    /**
     * Taken from the extend value of the TCP result, not from the JSON body.
     */
    public String imei;//扫码得到的imei

    /**
     * Each text field is read only when its key is present and not JSON null, so a JSON null stays
     * a Java null instead of becoming the text null; missing ints default to 0.
     */
    private DeviceInfo(String imei,JSONObject json) {
        this.imei = imei;
        if(!json.isNull("product_name"))product_name = json.optString("product_name");
        if(!json.isNull("product_id"))product_id = json.optString("product_id");
        if(!json.isNull("product_num"))product_num = json.optString("product_num");
        if(!json.isNull("product_factory"))product_factory = json.optString("product_factory");
        isbind = json.optInt("isbind");
        product_type_id = json.optInt("product_type_id");
        if(!json.isNull("product_img"))product_img = json.optString("product_img");
        // product_desc stays null when the array is missing or empty, and becomes an empty list if
        // every entry is filtered out; an entry is kept only when both its key and value are
        // non-empty.
        JSONArray product_desc_array = json.optJSONArray("product_desc");
        if(product_desc_array!=null)
        {
            int count = product_desc_array.length();
            if(count>0)
            {
                product_desc = new ArrayList<>();
                for(int i =0;i<count;i++)
                {
                    ProductDesc desc = new ProductDesc(product_desc_array.optJSONObject(i));
                    if(!TextUtils.isEmpty(desc.key)&&!TextUtils.isEmpty(desc.value))
                    {
                        product_desc.add(desc);
                    }
                }
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, imei first, so adding a field means
     * changing both methods together.
     */
    private DeviceInfo(Parcel source) {
        imei = source.readString();
        product_name = source.readString();
        product_id = source.readString();
        product_num = source.readString();
        product_factory = source.readString();
        isbind = source.readInt();
        product_type_id = source.readInt();
        product_img = source.readString();
        // The list is created before reading, so a device written with a null product_desc comes
        // back with an empty list rather than null.
        if(product_desc==null)product_desc = new ArrayList<>();
        source.readTypedList(product_desc, ProductDesc.CREATOR);
    }

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeString(product_name);
        dest.writeString(product_id);
        dest.writeString(product_num);
        dest.writeString(product_factory);
        dest.writeInt(isbind);
        dest.writeInt(product_type_id);
        dest.writeString(product_img);
        dest.writeTypedList(product_desc);
    }

    /**
     * 扫码获得设备信息
     */
    public static void getDeviceInfo(Context context, final String imei, final onDeviceInfoListener listener)
    {
        // With no listener there is nobody to report to, so no request is sent.
        if(listener == null)return;
        if(TextUtils.isEmpty(imei))
        {
            // Failures before the request goes out are reported like server errors: null info plus
            // a short error text.
            getResult(null,"imei null",listener);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("imei",imei);
            json.put("uid",BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(7, 70, json.toString(), imei, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed())
                    {
                        try {
                            JSONObject body = new JSONObject(result.getContent());
                            int res = body.optInt("res");
                            // Only res equal to 1 counts as found; any other value, including a
                            // missing res read as 0, is reported as no such device.
                            if(res == 1)
                            {
                                JSONObject data = body.getJSONObject("scan_terminal_result");
                                DeviceInfo deviceInfo = new DeviceInfo(result.getExtend().toString(),data);
                                getResult(deviceInfo,null,listener);
                            }else
                            {
                                getResult(null,"no this device",listener);
                            }
                        } catch (Exception e) {
                            // A malformed body, a missing scan_terminal_result or an exception
                            // inside the JSON constructor all end up here.
                            e.printStackTrace();
                            getResult(null,"decode json error",listener);
                        }
                    }else
                    {
                        // On a failed request the result content is passed through as the error
                        // text.
                        getResult(null,result.getContent(),listener);
                    }

                }
            });
        } catch (Exception e) {
            // Covers building the JSON and also a synchronous exception thrown by startTcp.
            e.printStackTrace();
            getResult(null,"json error",listener);
        }
    }

    /**
     * Posts to the main looper, so the listener always runs on the UI thread whichever thread
     * delivered the TCP result.
     */
    private static void getResult(final DeviceInfo info, final String error,final onDeviceInfoListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.result(info,error);
            }
        });
    }

    public interface onDeviceInfoListener {
        void result(DeviceInfo info, String error);
    }

    public static class ProductDesc implements Parcelable{
        public String key;
        public String value;

        /**
         * Uses the same null handling as the device fields; the device constructor then drops
         * entries whose key or value ends up null or empty.
         */
        private ProductDesc(JSONObject json) {
            if(!json.isNull("key"))key = json.optString("key");
            if(!json.isNull("value"))value = json.optString("value");
        }

        ProductDesc(Parcel source) {
            key = source.readString();
            value = source.readString();
        }

        public static final Parcelable.Creator<ProductDesc> CREATOR = new Parcelable.Creator<ProductDesc>() {
            public ProductDesc createFromParcel(Parcel source) {
                return new ProductDesc(source);
            }

            public ProductDesc[] newArray(int size) {
                return new ProductDesc[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeString(value);
        }
    }


    /**
     * Sends the same request as getDeviceInfo, but returns silently on a null listener or empty
     * imei, and the successed flag separates a server answer from a failure to get or read one.
     */
    public static void getDeviceInfo_(Context context, final String imei, final onDeviceInfoListener_ listener)
    {
        if(listener == null || TextUtils.isEmpty(imei))return;
        try {
            JSONObject json = new JSONObject();
            json.put("imei",imei);
            json.put("uid",BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(7, 70, json.toString(), imei, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if(result.isSuccessed())
                    {
                        try {
                            JSONObject body = new JSONObject(result.getContent());
                            int res = body.optInt("res");
                            if(res == 1)
                            {
                                JSONObject data = body.getJSONObject("scan_terminal_result");
                                DeviceInfo deviceInfo = new DeviceInfo(result.getExtend().toString(),data);
                                onDeviceResult(true,deviceInfo,null,listener);
                            }else
                            {
                                // The server did answer, so successed is true even though the
                                // device was not recognized and info is null.
                                onDeviceResult(true,null,"无法识别的设备",listener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parsing errors count as unsuccessful, the same as transport
                            // failures.
                            onDeviceResult(false,null,"decode json error",listener);
                        }
                    }else
                    {
                        onDeviceResult(false,null,result.getContent(),listener);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onDeviceResult(false,null,"json error",listener);
        }
    }

    /**
     * Delivers on the main thread as getResult does, carrying the extra successed flag.
     */
    private static void onDeviceResult(final boolean successed,final DeviceInfo info, final String error,final onDeviceInfoListener_ listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDeviceInfo(successed,info,error);
            }
        });
    }

    /**
     * 扫描设备识别回调，通过successed是否为true来区分识别成功还是失败
     */
    public interface onDeviceInfoListener_ {
        /**
         * @param successed 识别是否成功
         * @param info 如果successed为false，则info为null，如果为true，则如果info为null则说明没有识别该设备，可通过error获得错误信息，如果info不为null则表示识别成功
         * @param error null才为识别成功，如果识别不成功，则此处error说明具体错误原因。
         */
        void onDeviceInfo(boolean successed,DeviceInfo info, String error);
    }
}
