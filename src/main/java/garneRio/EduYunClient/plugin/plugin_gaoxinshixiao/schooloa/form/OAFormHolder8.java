/*
 * Shows a recording field. The record button and the play row both pass the bound form's data and
 * its row to the adapter, which does the recording and playback. The holder keeps no play state of
 * its own, so the play row's label changes only when updateFormData runs again.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * 录音的表单: a button that records (again) and, once there is a recording, a row that plays or
 * stops it.
 */
public class OAFormHolder8 extends OAFormHolder {
    public TextView ctl_type_8_play;

    public OAFormHolder8(View itemView, int formType, OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
        ctl_type_8_play = itemView.findViewById(R.id.ctl_type_8_play);
        itemView.findViewById(R.id.ctl_type_8_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position of -1 means the holder has no current row, so the tap is dropped.
                if (mForm != null && getAdapterPosition() >= 0)
                    mOAFormAdapter.onOAFormClickRecording(mForm, getAdapterPosition());
            }
        });
        ctl_type_8_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForm != null && getAdapterPosition() >= 0)
                    mOAFormAdapter.onOAFormPlayAudio(mForm.value, getAdapterPosition());
            }
        });
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        updateFormData();
    }

    @Override
    public void updateFormData() {
        if (mForm == null)
            return;
        boolean has = !TextUtils.isEmpty(mForm.value);
        ctl_type_8_play.setVisibility(has ? View.VISIBLE : View.GONE);
        // With an empty value the row is hidden and the adapter is not asked, since && stops
        // early. A non-empty value that is playing shows the stop label; otherwise it shows the
        // play label.
        ctl_type_8_play.setText(has && mOAFormAdapter.onOAFormIsAudioPlay(mForm.value) ? "正在播放，点击停止" : "点击播放录音");
    }
}
