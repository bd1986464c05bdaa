/*
 * Third step: education level, school, years in school and a diploma photo, all written into
 * Common.authEntity. The level is picked from EDUCATIONS in a wheel dialog and stored one-based.
 * The text fields update through setters on each edit. The photo follows the same pick-and-upload
 * path as the card photo and ends in education_pic.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackObjectTypeListener;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.WheelViewDialog;
import garneRio.EduYunClient.support.util.Common;
import garneRio.EduYunClient.support.util.UriUtil;

/** Step 3: education (1 junior college ... 4 doctorate), school, years in school (yyyy-MM), diploma photo. */
public class FragmentStepThree extends StepFragment {
    /**
     * Index i of this array is stored as education i + 1.
     */
    static final String[] EDUCATIONS = {"专科", "本科", "硕士", "博士"};
    private TextView picState;

    /**
     * Lets the form hand the step its activity before the view is built; onCreateView then keeps
     * that activity instead of using getActivity().
     */
    public void setPersonalActivity(Activity activity) {
        setActivity(activity);
    }

    @Override
    protected void build() {
        int e = Common.authEntity.education;
        // Only values 1 to 4 map to a name: education 2 shows "本科", while 0 or any other value
        // leaves the field empty with its hint.
        final TextView education = text(R.id.live_auth_education, e > 0 && e <= 4 ? EDUCATIONS[e - 1] : "");
        education.setHint("选择学历");
        education.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The wheel always starts at position 0, whatever value is stored.
                WheelViewDialog<String> d = new WheelViewDialog<>(activity, Arrays.asList(EDUCATIONS), "学历", 0);
                d.setOnCallBackListener(new CallBackObjectTypeListener<String>() {
                    public void callBack(String s, int position) {
                        // Picking position 3 stores 4 and shows "博士".
                        Common.authEntity.education = position + 1;
                        education.setText(s);
                    }
                });
                d.show();
            }
        });
        edit(R.id.live_auth_school, "毕业院校", Common.authEntity.school, new Setter() {
            public void set(String t) {
                Common.authEntity.school = t;
            }
        });
        // Both dates are stored as typed text, trimmed, through the same setter path as the school
        // field.
        edit(R.id.live_auth_begin, "入学时间 yyyy-MM", Common.authEntity.in_school_begin, new Setter() {
            public void set(String t) {
                Common.authEntity.in_school_begin = t;
            }
        });
        edit(R.id.live_auth_end, "毕业时间 yyyy-MM", Common.authEntity.in_school_end, new Setter() {
            public void set(String t) {
                Common.authEntity.in_school_end = t;
            }
        });
        picState = text(R.id.live_auth_edu_state, "");
        showPic();
        button(R.id.live_auth_edu_pic, "上传学历证书照", new View.OnClickListener() {
            public void onClick(View v) {
                pickPicture(6834);
            }
        });
    }

    private void showPic() {
        picState.setText(android.text.TextUtils.isEmpty(Common.authEntity.education_pic) ? "未上传" : "已上传");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves education_pic unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        // As in step one, 21670 takes its path from the returned Uri, while 21669 and 21671 reuse
        // tempPath.
        if (requestCode == 21670 && data != null && data.getData() != null)
            tempPath = UriUtil.getImageAbsolutePath(activity, data.getData());
        if (requestCode == 21669 || requestCode == 21670 || requestCode == 21671)
            upload(tempPath, new Setter() {
                public void set(String url) {
                    Common.authEntity.education_pic = url;
                    showPic();
                }
            }, "学历照上传失败，请重新上传!");
    }
}

