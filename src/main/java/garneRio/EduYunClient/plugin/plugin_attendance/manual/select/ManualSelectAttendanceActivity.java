/*
 * Fetches the manual attendance types available to the current user and lists them. A tap either
 * returns the chosen type to the caller or opens the struct selection screen. The request is sent
 * over TCP in onCreate with uid, school_id and class_id. The response's "list" array is parsed
 * into AttendanceManualBean items and merged into itemDatas through RecyclerUtil, and an empty
 * result shows a dialog that closes the screen when dismissed. The boolean "IntentData" extra
 * picks between result mode and browse mode; only browse mode shows the help button.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualSelectIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualHelpActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/*
 * 选择考勤类型
 * */
public class ManualSelectAttendanceActivity extends BaseTitleActivity{
    /**
     * Backing list read by the adapter; the response callback passes it with the parsed list to
     * RecyclerUtil.updateRecycler.
     */
    private final List<AttendanceManualBean> itemDatas = new ArrayList<>();
    private AttendanceAdapter mAdapter;
    /**
     * True when the caller started this for result; a tap then returns the bean instead of opening
     * ManualSelectStructActivity.
     */
    private boolean mForResult = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manual_select_recycler);
        mForResult = getIntent().getBooleanExtra("IntentData",false);
        if (!mForResult){
            // The help entry is offered only in browse mode; onClickRight opens the help screen.
            setTitleRight("帮助");
        }
        // initLayout must run before the request, because the response callback uses mAdapter.
        initLayout();
        requestAttendances();
    }

    private void requestAttendances(){
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            json.put("school_id", identity.school_id);
            json.put("class_id", identity.class_id);
            // The loader is shown before the request, and the callback dismisses it first on both
            // success and failure.
            showLoad();
            mHostInterface.startTcp(ManualSelectAttendanceActivity.this, 21,
                    29, json.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    List<AttendanceManualBean> list = new ArrayList<>();
                                    JSONObject local = new JSONObject(result.getContent());
                                    JSONArray jsonArray = local.optJSONArray("list");
                                    // A missing "list" array and entries that are not objects are
                                    // skipped, so a response like that ends with no items and the
                                    // no-type dialog.
                                    if (jsonArray != null){
                                        int size = jsonArray.length();
                                        for (int position = 0 ; position < size; position++){
                                            JSONObject object = jsonArray.optJSONObject(position);
                                            if (object != null){
                                                list.add(new AttendanceManualBean(object));
                                            }
                                        }
                                    }
                                    RecyclerUtil.updateRecycler(mAdapter,itemDatas,list);
                                    // Checks the adapter after the update: with nothing to pick,
                                    // noAtt shows a message and then closes the screen.
                                    if (mAdapter.getItemCount() == 0){
                                        noAtt();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // On failure the response content itself is shown as the message.
                                showMessage(result.getContent());
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The screen is finished however the dialog gets dismissed, so the user cannot stay on an
     * empty list.
     */
    private void noAtt() {
        CommonDialog.Build(this)
                .setMessage("没有可选择的考勤类型")
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).showclose();
    }

    private void initLayout(){
        RecyclerView recycler = (RecyclerView)findViewById(R.id.manual_select_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);
        // The adapter uses only the default view type 0, so up to 15 spare rows of it are kept for
        // reuse.
        recycler.getRecycledViewPool().setMaxRecycledViews(0, 15);
        recycler.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new AttendanceAdapter();
        recycler.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("选择考勤类型");
    }

    @Override
    public void onClickRight() {
        startActivity(new Intent(this, AttendanceManualHelpActivity.class));
    }

    private class AttendanceAdapter extends RecyclerView.Adapter<ManualSelectItem>{

        @Override
        public ManualSelectItem onCreateViewHolder(ViewGroup parent, int viewType) {
            ManualSelectItem holder =  new ManualSelectItem(LayoutInflater.from(ManualSelectAttendanceActivity.this)
                    .inflate(R.layout.view_attendance_manual_select_primary_item,parent,false));
            // The listener is set once per holder and acts on whatever object the holder is bound
            // to when the tap happens.
            holder.setOnClickItemListener(new ManualSelectItem.onClickItemListener() {
                @Override
                public void onClickItem(ManualSelectItem holder, Object object) {
                    if (object == null || !(object instanceof AttendanceManualBean)){
                        return;
                    }
                    AttendanceManualBean bean = (AttendanceManualBean)object;
                    // Only targets 2 and 3 respond to a tap; rows with any other target ignore it.
                    switch (bean.target){
                        case 2:
                        case 3:
                            if (mForResult){
                                Intent intent = new Intent();
                                intent.putExtra("IntentData",bean);
                                setResult(RESULT_OK,intent);
                                finish();
                            }else{
                                Intent intent = new Intent(ManualSelectAttendanceActivity.this, ManualSelectStructActivity.class);
                                // Passes the type's target, id, name and is_merge on to
                                // ManualSelectStructActivity, while this screen stays open beneath
                                // it.
                                AttendanceManualSelectIntentData manualSelect = new AttendanceManualSelectIntentData();
                                manualSelect.mTarget = bean.target;
                                manualSelect.mAttendanceId = bean.id;
                                manualSelect.mAttendanceName = bean.name;
                                manualSelect.is_merge = bean.is_merge;
                                intent.putExtra("IntentData",manualSelect);
                                startActivity(intent);
                            }
                            break;
                    }
                }
            });
            // Type rows here hide the expand arrow and always show their divider.
            holder.setArrow(false);
            holder.setDivider(true);
            return holder;
        }

        @Override
        public void onBindViewHolder(ManualSelectItem holder, int position) {
            holder.setData(itemDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }
    }
}
