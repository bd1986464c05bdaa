/*
 * Lets the user search for schools by id or by name and lists the matches. onCreate reads the
 * intent data, then init wires the search box, button and list adapter. A button tap runs
 * requestGetSchoolInfo, which sends a TCP request with commands 20/26. Its listener parses the
 * JSON reply into mSchoolList, and checkSchool then shows either the list or the no-result text.
 * goClickPanel opens the result screen for the school data it is given.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassEnterSchoolAdapter;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassEnterSchoolListInfo;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassEnterSchoolActivity extends BaseTitleActivity {

    private ImageView searchConfirm;
    private EditText searchContent;
    private TextView noresult;
    private ActivityClassEnterSchoolIntentData intentData;
    private ListView school_list;
    private List<ClassEnterSchoolListInfo> mSchoolList;
    private ClassEnterSchoolAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, because init hands intentData.classID to the adapter.
        getIntentData();
        setContentView(R.layout.activity_class_enter_school);
        init();
    }

    protected void getIntentData() {
        intentData = (ActivityClassEnterSchoolIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void init() {
        searchConfirm = (ImageView) findViewById(R.id.class_enter_school_search_button);
        searchConfirm.setSelected(true);
        searchConfirm.setClickable(false);
        searchConfirm.setOnClickListener(mUnDoubleClickListener);
        searchContent = (EditText) findViewById(R.id.class_enter_school_search_content);
        // Keeps the button's clickable and selected states in step with the box contents: empty
        // text makes it unclickable and selected, any text makes it clickable and unselected.
        searchContent.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    searchConfirm.setClickable(false);
                    searchConfirm.setSelected(true);
                } else {
                    searchConfirm.setClickable(true);
                    searchConfirm.setSelected(false);
                }
            }
        });

        noresult = (TextView) findViewById(R.id.school_no_result);
        school_list = (ListView) findViewById(R.id.class_enter_school_list);
        adapter = new ClassEnterSchoolAdapter(this);
        adapter.setClassID(intentData.classID);
        school_list.setAdapter(adapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_enter_school_search_button:
                        // Empty input only shows a prompt, so no request is sent and no loading
                        // indicator appears.
                        if (StringFormatUtil.isStringEmpty(searchContent.getText().toString())) {
                            showMessage("请输入搜索内容");
                        } else {
                            requestGetSchoolInfo();
                        }
                        break;
                }
            }
        };
    }

    /**
     * With at least one school it shows the list, hides the no-result text and pushes mSchoolList
     * into the adapter; with null or empty data it does the reverse. The adapter is not touched in
     * the empty case, so earlier rows stay in it, just hidden.
     */
    private void checkSchool() {

        if (mSchoolList == null || mSchoolList.size() == 0) {
            school_list.setVisibility(View.GONE);
            noresult.setVisibility(View.VISIBLE);
        } else {
            school_list.setVisibility(View.VISIBLE);
            noresult.setVisibility(View.GONE);
            adapter.setInfoList(mSchoolList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the reply to requestGetSchoolInfo. It dismisses the loading indicator first, then
     * shows the server text on failure. Only replies tagged main command 20 and sub command 26,
     * the pair the request used, are parsed.
     */
    final onTcpListener request_getSchoolInfo_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            if (!result.isSuccessed()) {
                showMessage(result.getContent());
            } else {
                if (result.getMaincommond() == 20 && result.getSubcommond() == 26) {
                    try {
                        // A fresh list for each reply, so results never build up across searches.
                        // If parsing throws partway, the schools parsed so far stay in it.
                        mSchoolList = new ArrayList<>();
                        JSONArray schoolArray = new JSONArray(result.getContent());
                        for (int i = 0; i < schoolArray.length(); i++) {
                            ClassEnterSchoolListInfo mSchool = new ClassEnterSchoolListInfo();
                            JSONObject mschoolobject = schoolArray.getJSONObject(i);
                            // optInt and optString give 0 or "" for missing keys, so an incomplete
                            // entry still becomes a row.
                            mSchool.schoolId = mschoolobject.optInt("id");
                            mSchool.schoolName = mschoolobject.optString("name");
                            mSchool.schoolAddress = mschoolobject.optString("address");

                            JSONArray array = mschoolobject.optJSONArray("list");
                            List<String> contacts = new ArrayList<>();
                            for (int j = 0; array != null && j < array.length(); j++) {
                                JSONObject person = array.getJSONObject(j);
                                contacts.add(person.optString("user_name") + "　" + person.optString("tel"));
                            }

                            mSchool.contacts = contacts;
                            mSchoolList.add(mSchool);
                        }
                        checkSchool();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Also reached after a JSONException, so the views still update with whatever
                    // was parsed before the error.
                    checkSchool();
                }

            }
        }
    };


    private void requestGetSchoolInfo() {

        try {
            // Trimmed, so leading or trailing spaces do not stop a number from being treated as an
            // id.
            String search_content = searchContent.getText().toString().trim();
            JSONObject jsonObject = new JSONObject();

            // A purely numeric query is treated as a school id, anything else as a name
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(search_content);
            // matches() needs the whole text to be digits. "2048" is sent as school_id "2048" with
            // an empty name, while "No.1 school" is sent as school_id 0 with the text as name. The
            // id goes as a string in one branch and as the number 0 in the other.
            if (isNum.matches()) {
                jsonObject.put("school_id", search_content);
                jsonObject.put("name", "");
            } else {
                jsonObject.put("school_id", 0);
                jsonObject.put("name", search_content);
            }

            // Dismissed at the start of request_getSchoolInfo_listener, whatever the result.
            showLoad();
            HostImpl.getHostInterface(this).startTcp(ClassEnterSchoolActivity.this, 20, 26, jsonObject.toString(), request_getSchoolInfo_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the search result screen. The data goes under the "IntentData" key, which
     * ClassEnterSchoolSearchResultActivity.getIntentData reads back.
     */
    public void goClickPanel(ActivityClassSchoolEnterSearchResultIntentData intentData) {
        Intent intent = new Intent(ClassEnterSchoolActivity.this, ClassEnterSchoolSearchResultActivity.class);
        intent.putExtra("IntentData", intentData);
        ClassEnterSchoolActivity.this.startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.search_school));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        finish();
    }
}
