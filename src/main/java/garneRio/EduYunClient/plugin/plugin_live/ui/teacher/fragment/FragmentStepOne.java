/*
 * First step: real name, ID card number and a card photo, all written straight into
 * Common.authEntity. Typing updates the fields through setters. The upload button opens PicSelect;
 * when a finished pick comes back through onActivityResult, it is uploaded and its address is
 * stored as card_pic.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.UriUtil;

/** Step 1: real name, ID card number and a photo holding the card. */
public class FragmentStepOne extends StepFragment {
    private TextView picState;

    @Override
    protected void build() {
        edit(R.id.live_auth_name, "真实姓名", Common.authEntity.IDC_name, new Setter() {
            public void set(String t) {
                Common.authEntity.IDC_name = t;
            }
        });
        edit(R.id.live_auth_card, "身份证号", Common.authEntity.card_num, new Setter() {
            public void set(String t) {
                Common.authEntity.card_num = t;
            }
        });
        picState = text(R.id.live_auth_card_state, "");
        // picState must exist before showPic runs, so the label reflects the stored card_pic as
        // soon as the step opens.
        showPic();
        button(R.id.live_auth_card_pic, "上传手持身份证照", new View.OnClickListener() {
            public void onClick(View v) {
                pickPicture(6833);
            }
        });
    }

    private void showPic() {
        picState.setText(android.text.TextUtils.isEmpty(Common.authEntity.card_pic) ? "未上传" : "已上传");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves card_pic and the label as they were.
        if (resultCode != Activity.RESULT_OK)
            return;
        // For 21667 the path is resolved from the returned Uri; the other two codes reuse the
        // tempPath set in pickPicture.
        if (requestCode == 21667 && data != null && data.getData() != null)
            tempPath = UriUtil.getImageAbsolutePath(activity, data.getData());
        if (requestCode == 21666 || requestCode == 21667 || requestCode == 21668)
            upload(tempPath, new Setter() {
                public void set(String url) {
                    Common.authEntity.card_pic = url;
                    // The label switches to uploaded only after the upload returns an address.
                    showPic();
                }
            }, "身份证照上传失败，请重新上传!");
    }
}

