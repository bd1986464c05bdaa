/*
 * Shows the user's cared-for children as held by DeviceDBUtil and lets the user open, pick or
 * delete one. The activity registers itself as a children listener before asking for the list, and
 * unregisters in onDestroy. Both callbacks funnel into show, which replaces the children list that
 * the adapter reads by position. A delete does not edit the list locally: after the server
 * confirms, it asks DeviceDBUtil for the children again, and the row goes away only when that
 * callback redraws the screen.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.db.DeviceDBUtil;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 我的关爱人: the user's cared-for children. A tap opens ChildOprateActivity ("love"), a long press
 * removes one (7/240). With "tab" true (binding a device) a tap returns the child as "love".
 */
public class ChildrenActivity extends BaseTitleActivity implements DeviceDBUtil.onGetChildrenListenerEx {
    /**
     * Backing list for the adapter and both click listeners; row position N is always
     * children.get(N), because show replaces it as a whole before notifying.
     */
    final List<ChildBean> children = new ArrayList<>();
    private ChildAdapter adapter;
    /**
     * True when the caller passed "tab"; a tap then hands the child back instead of opening it.
     */
    private boolean pick;

    @Override
    public void initTitle() {
        setTitleMiddle("我的关爱人");
        setDefaultBack();
        setTitleRight("添加");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pick = getIntent().getBooleanExtra("tab", false);
        setContentView(R.layout.activity_children);
        ListView listView = findViewById(R.id.children_list);
        adapter = new ChildAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChildBean child = children.get(position);
                if (pick) {
                    // Returns the tapped ChildBean to the caller under "love", the key
                    // DeviceInfoActivity reads in onActivityResult.
                    setResult(RESULT_OK, new Intent().putExtra("love", child));
                    finish();
                } else {
                    startActivity(new Intent(ChildrenActivity.this, ChildOprateActivity.class).putExtra("love", child));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured as final so the dialog's confirm button deletes the child that was
                // long-pressed, even if the list is redrawn while the dialog is open.
                final ChildBean child = children.get(position);
                CommonDialog.Build(ChildrenActivity.this).setMessage("确定删除关爱人" + child.nick_name + "？")
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                remove(child);
                            }
                        }).showconfirm();
                return true;
            }
        });
        // The listener is added before getChildren, so a callback that arrives in reply to that
        // call already has a receiver.
        DeviceDBUtil.addChildrenListener(this);
        DeviceDBUtil.getChildren(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down, so later list changes are not delivered to
        // a destroyed screen.
        DeviceDBUtil.removeChildrenListener(this);
        super.onDestroy();
    }

    @Override
    public void onClickRight() {
        // Opens ChildOprateActivity without a "love" extra, unlike a row tap, which passes the
        // child.
        startActivity(new Intent(this, ChildOprateActivity.class));
    }

    /**
     * Sends 7/240 with the user's uid and the child's uid_child behind a loading indicator. The
     * indicator is dismissed on both success and failure. A JSONException while building the body
     * is only printed, and the indicator is not shown in that case.
     */
    private void remove(ChildBean child) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("uid_child", child.uid_child);
            showLoad();
            mHostInterface.startTcp(this, 7, 240, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        showMessage("删除成功");
                        // Asks for a fresh list rather than dropping the row here; the redraw
                        // comes through list or result.
                        DeviceDBUtil.requestChildren(ChildrenActivity.this);
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void list(List<ChildBean> list) {
        show(list);
    }

    @Override
    public void result(List<ChildBean> list, String reason) {
        if (list == null) {
            showMessage(reason);
            return;
        }
        show(list);
    }

    /**
     * Replaces the contents of children and then notifies the adapter. The empty view is visible
     * exactly when the new list has zero entries.
     */
    private void show(List<ChildBean> list) {
        children.clear();
        children.addAll(list);
        adapter.notifyDataSetChanged();
        findViewById(R.id.children_empty).setVisibility(children.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Inner class so it reads the activity's children list directly; getItemId is just the
     * position.
     */
    class ChildAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return children.size();
        }

        @Override
        public Object getItem(int position) {
            return children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates only when no view is being recycled. Every field below is set on each call,
            // so a reused row shows no leftover data.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.item_children, parent, false);
            // The name falls back to real_name when nick_name is empty. The id line reads "守护号："
            // followed by uid_child in the default locale, for example 守护号：1024.
            ChildBean child = children.get(position);
            ((TextView) view.findViewById(R.id.child_name)).setText(TextUtils.isEmpty(child.nick_name) ? child.real_name : child.nick_name);
            ((TextView) view.findViewById(R.id.child_id)).setText(String.format(Locale.getDefault(), "守护号：%d", child.uid_child));
            CircleImageView head = view.findViewById(R.id.child_head);
            // An empty thumbnail URL shows the default head at once; otherwise that same drawable
            // is passed to the image loader's options.
            if (TextUtils.isEmpty(child.img_thumbnail))
                head.setImageResource(R.drawable.care_default_head);
            else
                FileCacheForImage.DisplayImage(child.img_thumbnail, head,
                        new FileCacheForImage.Options(getResources().getDrawable(R.drawable.care_default_head)));
            return view;
        }
    }
}
