/*
 * Shows the details of one school taken from the intent and lets the user go on to join it. The
 * first contact entry is masked before display. Confirm goes to class selection when the intent
 * carries no class id, and straight to the apply screen otherwise. A static flag lets other code
 * make this screen close the next time it resumes.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassEnterSchoolSearchResultActivity extends BaseTitleActivity {

    private TextView addr;
    private TextView confirm;
    private TextView contact;
    private TextView id;
    private TextView schoolname;

    private ActivityClassSchoolEnterSearchResultIntentData intentData;
    /**
     * Static, so it is shared by every instance and outlives any one of them. onResume clears it
     * when acting on it.
     */
    private static boolean needShut = false;

    /**
     * The masked first contact. It stays null unless the first entry is longer than 6 characters.
     */
    String tel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_school_search_result);
        getIntentData();
        init();
    }

    protected void getIntentData() {
        intentData = (ActivityClassSchoolEnterSearchResultIntentData) getIntent().getSerializableExtra("IntentData");
        // Mask the middle of the first contact entry with "****"
        if (intentData.schoolOwnerBeans != null && intentData.schoolOwnerBeans.size() > 0 && !TextUtils.isEmpty(intentData.schoolOwnerBeans.get(0).toString()) && intentData.schoolOwnerBeans.get(0).toString().length() > 6) {
            // Keeps the first (n-2)/2 characters of the trimmed entry, inserts "****" and drops
            // the next four characters. For the 11-character entry "abcdefghijk" that keeps 4
            // characters, adds "****", then resumes at index 8, giving "abcd****ijk", the same
            // length.
            tel = intentData.schoolOwnerBeans.get(0).trim().toString().substring(0, (intentData.schoolOwnerBeans.get(0).trim().toString().length() - 2) / 2) + "****" + intentData.schoolOwnerBeans.get(0).trim().toString().substring((intentData.schoolOwnerBeans.get(0).trim().toString().length() - 2) / 2 + 4);
        }
    }

    private void init() {
        addr = (TextView) findViewById(R.id.class_school_search_result_addr);
        schoolname = (TextView) findViewById(R.id.class_school_search_result_schoolname);
        id = (TextView) findViewById(R.id.class_school_search_result_id);
        contact = (TextView) findViewById(R.id.class_school_search_result_contact);
        confirm = (TextView) findViewById(R.id.class_school_search_result_comfirm);
        confirm.setOnClickListener(mUnDoubleClickListener);

        addr.setText(intentData.schoolAddr);
        // With no contact entries the field is cleared; with entries it shows tel, which is still
        // null if masking was skipped.
        if (intentData.schoolOwnerBeans != null && intentData.schoolOwnerBeans.size() != 0) {
            contact.setText(tel);
        } else {
            contact.setText("");
        }
        schoolname.setText(intentData.schoolName);
        id.setText("No." + intentData.schoolID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a flag set while another screen was on top closes this one
        // as soon as the user returns to it.
        if (needShut) {
            needShut = false;
            finish();
        }
    }

    public static void setNeedShut(boolean shut) {
        needShut = shut;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_school_search_result_comfirm:
                        // With classID 0 the user goes to ClassEnterSchoolSelectClassActivity with
                        // only the school id. Otherwise the class id, as text, and the school id
                        // go straight to ClassEnterSchoolApplyActivity, skipping class selection.
                        if (intentData.classID == 0) {
                            Intent intent = new Intent(ClassEnterSchoolSearchResultActivity.this, ClassEnterSchoolSelectClassActivity.class);
                            intent.putExtra("schoolID", intentData.schoolID);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ClassEnterSchoolSearchResultActivity.this, ClassEnterSchoolApplyActivity.class);
                            intent.putExtra("classIds", intentData.classID + "");
                            intent.putExtra("schoolID", intentData.schoolID);
                            startActivity(intent);
                        }
                        break;
                }
            }
        };
    }
    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_enter_school_search_result));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        finish();
    }
}
