/*
 * Lets a user report a live broadcast participant by picking a report type from a bottom sheet,
 * then sends the report to the server over TCP. doAccusation records who is reported. The first
 * call loads the report types asynchronously, and onAccusationType then builds and shows the
 * sheet; later calls reuse that sheet. Choosing an option sends the report, and the server's reply
 * is shown as a message.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation.AccusationType;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;

public class LiveAccusationDialog implements OperateDialog.OnOperateListener, AccusationType.onAccusationTypeListener {

    private Activity mActivity;
    private OperateDialog mDialog;
    private List<AccusationType> mTypeList;
    private Loading.LoadUtil mLoading;

    /**
     * Target of the current report, overwritten on each doAccusation call and read when a type is
     * chosen.
     */
    private int live_id , is_anchor;
    private long uid;

    public LiveAccusationDialog(Activity activity, Loading.LoadUtil mLoading, int live_id) {
        mActivity = activity;
        this.mLoading = mLoading;
        this.live_id = live_id;
    }

    public boolean isShowing(){
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss(){
        if (isShowing())
            mDialog.dismiss();
    }

    public void doAccusation(int is_anchor, long uid) {
        this.is_anchor = is_anchor;
        this.uid = uid;
        // Types are fetched only while no sheet exists; if the fetch fails, mDialog stays null and
        // the next call fetches again.
        if (mDialog == null)
            AccusationType.getAccusationTypes(mActivity, this, mLoading);
        else
            mDialog.show(mActivity);
    }

    @Override
    public void OnClick(int i) {
        // The sheet's option index follows the order of the type list set in onAccusationType;
        // indices out of range, or arriving before the list loads, are ignored.
        if (mTypeList != null && i>= 0 && i < mTypeList.size())
            accusation(mTypeList.get(i));
    }

    private void accusation(AccusationType accusationType) {
        try {
            JSONObject json = new JSONObject();
            json.put("is_anchor",is_anchor);
            json.put("uid",uid);
            json.put("type_id",accusationType.type_id);
            json.put("live_id",live_id);
            if (mLoading != null)
                mLoading.showLoad(1044992);
            HostImpl.getHostInterface(mActivity).startTcp(mActivity,
                    27,
                    Sub_SchoolLive.ACCUSATION,
                    json.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (mLoading != null && mLoading.getloadingTaskId() == 1044992)
                                mLoading.dismissLoad();
                            if (result.isSuccessed()){
                                try {
                                    JSONObject data = new JSONObject(result.getContent());
                                    int res = data.optInt("res",0);
                                    // Only res equal to 1 counts as success; a missing res reads
                                    // as 0 and falls to the failure branch. That branch shows the
                                    // server's reason, or a default failure text when reason is
                                    // absent, null or empty.
                                    if (res == 1){
                                        HostImpl.getHostInterface(mActivity).showMessage("举报成功");
                                    }else {
                                        String message = null;
                                        if (!data.isNull("reason"))
                                            message = data.optString("reason");
                                        if (TextUtils.isEmpty(message))
                                            message = "举报失败";
                                        HostImpl.getHostInterface(mActivity).showMessage(message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                // On a failed call, the result content itself is shown as the
                                // message.
                                HostImpl.getHostInterface(mActivity).showMessage(result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAccusationType(List<AccusationType> list, String message) {
        // Type names become the sheet options in list order; a null list means loading failed, and
        // the given message is shown instead.
        if (list != null){
            int size = list.size();
            String[] contents = new String[size];
            for (int i = 0; i < size; i++)
                contents[i] = list.get(i).name;
            mTypeList = list;
            mDialog = HostImpl.getHostInterface(mActivity).getBottomOperateDialog(mActivity,"请选择举报类型",contents,true);
            mDialog.setOnClickListener(LiveAccusationDialog.this);
            mDialog.show(mActivity);
        }else
            HostImpl.getHostInterface(mActivity).showMessage(message);
    }
}
