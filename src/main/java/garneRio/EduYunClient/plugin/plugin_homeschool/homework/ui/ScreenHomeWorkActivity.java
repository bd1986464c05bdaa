/*
 * Lets the user filter homework by date and, except for user type 1, by class, then returns the
 * choices to the caller. It starts from the "date", "class_names" and "class_ids" extras and
 * parses the ids into an Integer set. Class choice goes to PublishSelectClassActivity with the
 * current set, and the returned set and name update this screen. On Done it sends a
 * ScreenHomeWorkResultIntentData with RESULT_OK: it holds the incoming ids and names if no class
 * was picked here, or ids joined from the new set if one was.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata.ScreenHomeWorkResultIntentData;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 班级作业筛选
 */
public class ScreenHomeWorkActivity extends BaseTitleActivity {
    //选择日期
    private TextView select_time;
    //选择班级
    private TextView select_class;
    /**
     * Created lazily on the first date tap and reused after that.
     */
    private SelectDateTime selectTimePop;
    private String plan_time = "";
    private static final String DATE_FORMATE_STR = "yyyy-MM-dd";
    /**
     * Last chosen date, given to the picker as its start value; null if none was passed in or the
     * passed string did not parse.
     */
    private Date datatime;
    //选择班级
    public static final int CHOSE_CLASS_FLAG = 273;
    //是否更新班级
    private boolean isUpdataClass;
    //旧班级
    private HashSet<Integer> oldClassSet;
    //新班级
    private HashSet<Integer> newClassSet;
    /**
     * class_ids and class_names are the values returned; classids and classnames keep the extras
     * received at start.
     */
    String class_ids = "", class_names = "", classids = "", classnames = "";

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("筛选作业");
        setTitleRight("完成");
    }


    /**
     * Joins the set with commas and drops the trailing one, so {3, 5} becomes "3,5" in HashSet
     * order; an empty or null set gives empty ids and names.
     */
    private void putClassIds() {
        if (newClassSet == null || newClassSet.size() == 0) {
            class_ids = "";
            class_names = "";
            return;
        }
        //拼装选择班级id
        StringBuilder sb = new StringBuilder();
        for (Integer id : newClassSet) {
            sb.append(id);
            sb.append(',');
        }
        final int length = sb.length();
        sb.deleteCharAt(length - 1);
        class_ids = sb.toString();
        // The names are not built from the set; they are whatever the class label shows, which the
        // picker result set.
        class_names = select_class.getText().toString().trim();

    }

    /**
     * Parses a comma list such as "12,,x,0,7" into {12, 7}: empty parts are skipped, and parts
     * that fail to parse stay 0 and are dropped like a real 0.
     */
    private void getClassIds(String ids) {
        if (!TextUtils.isEmpty(ids)) {
            String[] classidArr = ids.split(",");
            oldClassSet = new HashSet<>();
            for (String idstr : classidArr) {
                if (TextUtils.isEmpty(idstr)) continue;
                int id = 0;
                try {
                    id = Integer.parseInt(idstr);
                } catch (Exception e) {
                }
                if (id != 0) {
                    oldClassSet.add(id);
                }
            }
        }

        // The two fields then point to the same set, so later clear or addAll calls on newClassSet
        // also change oldClassSet; if ids is empty, a previous oldClassSet is kept.
        newClassSet = oldClassSet;
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // With no new choice, the ids and names received at start are returned as they were.
        if (!isUpdataClass) {
            class_ids = classids;
            class_names = classnames;
            getClassIds(class_ids);
        } else {
            putClassIds();
        }
        ScreenHomeWorkResultIntentData data = new ScreenHomeWorkResultIntentData();
        data.class_ids = class_ids;
        data.class_names = class_names;
        data.date = plan_time;
        Intent intent = new Intent();
        intent.putExtra("IntentData", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null for a missing extra, so plan_time can be null and is then
        // passed on as the date.
        plan_time = getIntent().getStringExtra("date");
        classnames = getIntent().getStringExtra("class_names");
        classids = getIntent().getStringExtra("class_ids");
        setContentView(R.layout.activity_screen_homework);
        initView();
    }

    private void initView() {
        // User type 1 gets no class filter; the row is hidden.
        if (BaseData.getInstance(this).getIdentity().user_type == 1) {
            findViewById(R.id.layout_select_class).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_select_class).setVisibility(View.VISIBLE);
        }
        select_class = (TextView) findViewById(R.id.homework_select_class);
        select_time = (TextView) findViewById(R.id.homework_select_time);
        select_class.setOnClickListener(mUnDoubleClickListener);
        select_time.setOnClickListener(mUnDoubleClickListener);
        if (!TextUtils.isEmpty(classnames)) {
            select_class.setText(classnames);
            getClassIds(classids);
        }
        if (!TextUtils.isEmpty(plan_time)) {
            // Uses the same yyyy-MM-dd pattern as the picker; if parsing fails the text still
            // shows, but the picker gets no start date.
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATE_STR);
            try {
                datatime = sdf.parse(plan_time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            select_time.setText(plan_time);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.homework_select_class:
                        //选择班级
                        Intent intent = new Intent(ScreenHomeWorkActivity.this, PublishSelectClassActivity.class);
                        // The current id set goes to the picker only when it holds at least one
                        // id, so it can show those classes as chosen.
                        if (ScreenHomeWorkActivity.this.newClassSet != null && ScreenHomeWorkActivity.this.newClassSet.size() > 0) {
                            //如果之前选中过班级，把班级ID集合set传到选中班级列表页面
                            intent.putExtra("IntentData", ScreenHomeWorkActivity.this.newClassSet);
                        }
                        startActivityForResult(intent, CHOSE_CLASS_FLAG);
                        break;
                    case R.id.homework_select_time:
                        if (selectTimePop == null) {
                            selectTimePop = mHostInterface.getSelectDateTime(ScreenHomeWorkActivity.this);
                        }
                        // The title bar and last date are passed; on confirm the date is shown and
                        // saved in yyyy-MM-dd form.
                        selectTimePop.SelectData(getTitleBar(), datatime, new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATE_STR, Locale.getDefault());
                                format.format(date);
                                select_time.setText(format.format(date));

                                plan_time = format.format(date);//保存时间
                                datatime = date;//用于设置时间时记录上次时间
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the class choice and isUpdataClass unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == CHOSE_CLASS_FLAG) {
            //选择班级回调
            isUpdataClass = true;
            if (data != null) {
                HashSet<Integer> classSets = (HashSet<Integer>) data.getSerializableExtra("IntentData");
                // No set returned means no class is chosen, so the current set is emptied rather
                // than replaced.
                if (classSets == null) {
                    //选中班级为空，设置当前选中班级为掉
                    if (newClassSet != null) {
                        newClassSet.clear();
                    }
                } else if (newClassSet == null) {
                    //旧班级集合为null，那么直接赋值即可
                    newClassSet = classSets;
                } else {
                    //旧班级集合内容变化
                    newClassSet.clear();
                    newClassSet.addAll(classSets);
                }
                // The label shows the picker's "name" extra, which putClassIds later returns as
                // class_names.
                String name = data.getStringExtra("name");
                select_class.setText(name);
            }
        }
    }

}
