/*
 * Fifth certification step: the list of honours kept in Common.authEntity.rs, plus the agreement
 * check box. Records shows one row per honour, labelled by its desc, and opens AddHonorActivity to
 * add or edit one. The list changes only when results are passed to onActivityResult. The check
 * box reports each change to the listener given through setProtocolListener.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnCheckedListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AddHonorActivity;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.util.Common;

/** Step 5: honours (optional, each with a photo, in AddHonorActivity) and the teacher agreement. */
public class FragmentStepFive extends StepFragment {
    /**
     * These request codes differ from the other steps' codes, so one Records ignores results meant
     * for another.
     */
    static final int ADD = 16501, EDIT = 16502;
    private final Records<RewardResult> records = new Records<RewardResult>(ADD, EDIT,
            AddHonorActivity.class, "honor", "RewardResult") {
        @Override
        protected List<RewardResult> get(boolean create) {
            if (create && Common.authEntity.rs == null)
                Common.authEntity.rs = new ArrayList<>();
            return Common.authEntity.rs;
        }

        @Override
        protected String label(RewardResult r) {
            return r.desc;
        }
    };
    private OnCheckedListener protocolListener;

    public void setProtocolListener(OnCheckedListener listener) {
        protocolListener = listener;
    }

    @Override
    protected void build() {
        records.build("添加荣誉证书");
        CheckBox protocol = new CheckBox(getActivity());
        protocol.setId(R.id.live_auth_protocol);
        protocol.setText("我已阅读并同意《教师入驻协议》");
        protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                // Until a listener is set, changes of the box go nowhere.
                if (protocolListener != null)
                    protocolListener.onChecked(checked);
            }
        });
        root.addView(protocol);
        // The box is checked after its listener is attached, so a listener set before build
        // already receives onChecked(true); one set later misses that first call.
        protocol.setChecked(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        records.onActivityResult(requestCode, resultCode, data);
    }
}
