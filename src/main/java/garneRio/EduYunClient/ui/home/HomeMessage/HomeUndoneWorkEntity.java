/*
 * Asks the server for a user's undone work items over TCP and turns the JSON reply into a list of
 * HomeUndoneWorkEntity objects. getHomeUndoWork puts the uid into a request, starts a TcpClient
 * with main command 3 and sub command 48, and its callback reads the reply's "list" array item by
 * item. Whenever a listener is given, each outcome goes through onHomeUndoResultsListener: the
 * list on success, or null with an error message on failure.
 */
package garneRio.EduYunClient.ui.home.HomeMessage;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;

public class HomeUndoneWorkEntity {
    public int consolidation_id;
    public String consolidation_name;
    public int consolidation_type;
    public String subject_name;
    public Date create_time;
    public String request;//作业描述 备注教师要求

    /**
     * The result arrives later in the TcpClient callback, not as a return value. With a null
     * mListener the request still runs, but nothing is reported.
     */
    public static void getHomeUndoWork(final Context context, long uid, final onHomeUndoResultsListener mListener){

        try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("uid",uid);
            new TcpClient(context, 3, 48, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A missing result is reported with the same network-failure message as an
                    // unsuccessful reply.
                    if(result==null){
                        if(mListener!=null){
                            mListener.result(null,"网络请求失败");
                        }
                        return;
                    }

                    // Only a successful reply that echoes the same main and sub command (3 and 48)
                    // is parsed. Any other reply gets the network-failure message.
                    if(result.getMaincommond()==3&&result.getSubcommond()==48&&result.isSuccessed()){
                        try {
                            String str = result.getContent();
                            JSONObject object=new JSONObject(str);
                            JSONArray jsonArray=object.optJSONArray("list");

                            List<HomeUndoneWorkEntity> undoneWorkEntities=new ArrayList<>();
                            int size=jsonArray.length();
                            for(int i=0;i<size;i++){
                                HomeUndoneWorkEntity entity=new HomeUndoneWorkEntity();
                                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                // optInt and optString fall back to 0 and "" when a key is
                                // missing, so a partial item still becomes an entity rather than
                                // an error.
                                entity.consolidation_id=jsonObject1.optInt("consolidation_id");
                                entity.consolidation_name=jsonObject1.optString("consolidation_name");
                                entity.consolidation_type=jsonObject1.optInt("consolidation_type");
                                entity.subject_name=jsonObject1.optString("subject_name");
                                entity.create_time= StringFormatUtil.getDate(jsonObject1.optString("create_time"));
                                entity.request=jsonObject1.optString("request");

                                undoneWorkEntities.add(entity);
                            }
                            if(mListener!=null){
                                mListener.result(undoneWorkEntities,null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(mListener!=null){
                                mListener.result(null,"数据解析异常");
                            }
                        }
                    }else{
                        if(mListener!=null){
                            mListener.result(null,"网络请求失败");
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            if(mListener!=null){
                mListener.result(null,"json异常");
            }
        }
    }
    /**
     * On success the list is non-null and the message is null. Otherwise the list is null and the
     * message says which stage failed.
     */
    public interface onHomeUndoResultsListener{
        void result(List<HomeUndoneWorkEntity> undoneWorkEntities, String message);
    }
}
