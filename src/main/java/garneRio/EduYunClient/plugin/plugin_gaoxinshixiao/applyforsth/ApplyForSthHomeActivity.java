/*
 * Shows the item-claim home screen with three entries: a new claim form, the user's claim records
 * and the claim review list. The records and review entries both open ApplyForSthListActivity,
 * with an IntentData mode of 0 or 1. The review entry and its badge follow the identity's
 * show_item_apply value. That value is drawn first from the cached identity in onCreate, then
 * refreshed from the server each time the screen starts, and the fresh value is written back to
 * the identity and the local identity table.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityBeanDB;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ApplyForSthHomeActivity extends BaseTitleActivity {
    private TextView mCount;
    private View shenheLayout;
    /**
     * Identity of the current user from BaseData; its show_item_apply field is overwritten in
     * place after each refresh.
     */
    private IdentityBean mIdentity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_sth_home);

        // Must be set before initView, which reads show_item_apply from it, and before onStart
        // sends its fields to the server.
        mIdentity = BaseData.getInstance(this).getIdentity();
        initView();
    }

    @Override
    public void onStart() {
        // Runs on every start, so returning from the form or the list screen requests a fresh
        // count; onCreate has already run initView, so the views the callback touches exist.
        updateShenheCount();
        super.onStart();
    }

    private void initView() {
        findViewById(R.id.btn_wupinshenling).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_shenlingjilu).setOnClickListener(mUnDoubleClickListener);
        shenheLayout = findViewById(R.id.btn_shenlingshenhe);
        shenheLayout.setOnClickListener(mUnDoubleClickListener);
        mCount = findViewById(R.id.btn_shenlingshenhe_count);
        //此处可能被刷新
        updateCount(mIdentity.show_item_apply);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("物品申领");
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_wupinshenling:
                        startActivity(new Intent(ApplyForSthHomeActivity.this, ItemCollectionApplyActivity.class));
                        break;
                    case R.id.btn_shenlingjilu:
                        Intent intent = new Intent(ApplyForSthHomeActivity.this, ApplyForSthListActivity.class);
                        // Mode 0 opens the list as claim records; the review branch below passes
                        // mode 1 to the same screen.
                        intent.putExtra("IntentData", 0);
                        startActivity(intent);
                        break;
                    case R.id.btn_shenlingshenhe:
                        intent = new Intent(ApplyForSthHomeActivity.this, ApplyForSthListActivity.class);
                        intent.putExtra("IntentData", 1);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    /**
     * Maps the count to the review entry: below zero hides the whole entry, zero shows it without
     * a badge, above zero shows the number, e.g. 3 shows the entry with badge "3".
     */
    private void updateCount(int count) {
        if (count < 0) {
            shenheLayout.setVisibility(View.GONE);
        } else {
            shenheLayout.setVisibility(View.VISIBLE);
            if (count > 0) {
                mCount.setVisibility(View.VISIBLE);
                mCount.setText(String.valueOf(count));
            } else {
                mCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    //更新申请审核数量
    private void updateShenheCount() {
        try {
            JSONObject body = new JSONObject();
            body.put("uid", mIdentity.uid);
            body.put("school_id", mIdentity.school_id);
            body.put("user_type", mIdentity.user_type);
            body.put("class_id", mIdentity.class_id);
            // The body carries uid, school_id, user_type and class_id from the identity; 4 and 25
            // are passed to the host's TCP call as they stand. A failed result is ignored, leaving
            // the cached count on screen.
            mHostInterface.startTcp(ApplyForSthHomeActivity.this, 4, 25, body.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            String string = tcpResult.getContent();
                            JSONObject result = new JSONObject(string);
                            // A missing field yields -1, which hides the review entry and is also
                            // stored as the new cached value.
                            int show_item_apply = result.optInt("show_item_apply", -1);
                            //更新至db
                            updateCount(show_item_apply);
                            mIdentity.show_item_apply = show_item_apply;
                            // Only the show_item_apply column is written, so the next onCreate
                            // starts from this value.
                            IdentityBeanDB.updateIdentityDB(ApplyForSthHomeActivity.this, mIdentity, new String[]{"show_item_apply"});
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
