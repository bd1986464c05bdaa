package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnCheckedListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AddHonorActivity;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.util.Common;

/** Step 5: honours (optional, each with a photo, in AddHonorActivity) and the teacher agreement. */
public class FragmentStepFive extends StepFragment {
    static final int ADD = 16501, EDIT = 16502;
    private LinearLayout list;
    private int editing;
    private OnCheckedListener protocolListener;

    public void setProtocolListener(OnCheckedListener listener) {
        protocolListener = listener;
    }

    @Override
    protected void build() {
        list = new LinearLayout(getActivity());
        list.setId(R.id.live_auth_list);
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        button(R.id.live_auth_add, "添加荣誉证书", new View.OnClickListener() {
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, AddHonorActivity.class), ADD);
            }
        });
        CheckBox protocol = new CheckBox(getActivity());
        protocol.setId(R.id.live_auth_protocol);
        protocol.setText("我已阅读并同意《教师入驻协议》");
        protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (protocolListener != null)
                    protocolListener.onChecked(checked);
            }
        });
        root.addView(protocol);
        protocol.setChecked(true);
        fill();
    }

    private void fill() {
        list.removeAllViews();
        if (Common.authEntity.rs == null)
            return;
        for (int i = 0; i < Common.authEntity.rs.size(); i++) {
            final RewardResult r = Common.authEntity.rs.get(i);
            final int index = i;
            TextView tv = new TextView(getActivity());
            tv.setText(r.desc);
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    editing = index;
                    activity.startActivityForResult(new Intent(activity, AddHonorActivity.class).putExtra("honor", r), EDIT);
                }
            });
            list.addView(tv);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || (requestCode != ADD && requestCode != EDIT))
            return;
        if (Common.authEntity.rs == null)
            Common.authEntity.rs = new ArrayList<>();
        RewardResult r = (RewardResult) data.getSerializableExtra("RewardResult");
        if (requestCode == ADD && r != null)
            Common.authEntity.rs.add(r);
        else if (requestCode == EDIT && editing < Common.authEntity.rs.size()) {
            if (data.getIntExtra("type", 1) == 0)
                Common.authEntity.rs.remove(editing);
            else if (r != null)
                Common.authEntity.rs.set(editing, r);
        }
        fill();
    }
}

