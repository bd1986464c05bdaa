/*
 * Shows the schools held in the shared DBCache as a list, with each row labelled by name and a
 * highlighted member total. Each row opens that school's contact detail screen. The same screen
 * also serves a contact-picking flow driven by ContactsSelectedUtils static state. In that flow
 * the title's right button shows the selected count, and pressing it returns the selection to the
 * caller as a ContactsSelectedFile extra. Otherwise the right button opens the enter-school
 * screen. The list is rebuilt whenever DBCacheChange reports school data change code 11, and the
 * listener is registered in onCreate and removed in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassEnterSchoolIntentData;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_school;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//通讯录学校tab
public class ContactsSchoolActivity extends BaseTitleActivity {
    private RecyclerView mSchoolRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private SchoolListAdapter mAdapter;
    private LinearLayout mSchoolSearchLayout;
    private RelativeLayout mSchoolContentLayout;
    private LinearLayout mApplySchoolLayout;
    private Button mApplyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_school_list);
        // The listener is a field initialised at construction, so it is non-null here; it must be
        // removed in onDestroy, or the static registry keeps calling into a destroyed activity.
        DBCacheChange.addDBCacheChangeListener(listener);
        initView();
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {

        @Override
        public void change(int orignData, int change, long id) {
            // 11: 学校数据变化
            if (orignData == 11) {
                // The adapter reads DBCache directly, so a full refresh is enough to pick up added
                // or removed schools and new counts.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The count is rebuilt on every resume because the selection can change on other screens.
        // With 3 selected, the text is "完成(3人)", and the orange span runs from index 2, the last
        // "(", to the end, covering "(3人)".
        if (ContactsSelectedUtils.forResult()) {
            String text = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(new ForegroundColorSpan(0xffff9900), text.lastIndexOf("("), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleRight(style);
        }
        // Outside the picking flow, any leftover selection is cleared so it cannot leak into a
        // later pick.
        if (!ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.clear();
        }

        // onClickRight calls completeChosed(true) before finishing, so this check lets the screen
        // close itself when it comes back into view while the flag reports true.
        if (ContactsSelectedUtils.completeChosed()) {
            finish();
        }

        // A null or empty school cache shows only the apply-for-school layout. The check runs on
        // each resume, so returning from the enter-school screen can switch the view.
        if (DBCache.schoolArray == null || DBCache.schoolArray.size() == 0) {
            //如果没有申请过学校，显示申请学校布局，否则显示搜索和学校列表
            mSchoolContentLayout.setVisibility(View.GONE);
            mApplySchoolLayout.setVisibility(View.VISIBLE);
        } else {
            mSchoolContentLayout.setVisibility(View.VISIBLE);
            mApplySchoolLayout.setVisibility(View.GONE);
        }
        // Sets the shared send type to 1 each time this screen becomes active, since another
        // screen may have changed it while this one was hidden.
        ContactsSelectedUtils.sSendType = 1;
        super.onResume();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("学校");
        setDefaultBack();
        // The initial title mirrors the onResume logic. In picking mode it shows the "完成(n人)"
        // button with the count in orange; otherwise it shows an add icon that leads to
        // onClickRight's enter-school branch.
        if (ContactsSelectedUtils.forResult()) {
            String text = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(new ForegroundColorSpan(0xffff9900), text.lastIndexOf("("), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleRight(style);
        } else
            setTitleRightImage(R.drawable.add_black);
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickRight() {
        // In the forGrowth flow with nothing selected, the empty selection is still returned as a
        // successful result, even when forResult() does not return true.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            ContactsSelectedUtils.completeChosed(true);
            Intent data = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            data.putExtra("result", contactsSelectedFile);
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        // The selection list is put into the result as it is and marked complete before finishing.
        if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent data = new Intent();
            ContactsSelectedFile contactsSelectedFile = new ContactsSelectedFile();
            contactsSelectedFile.selectedData = ContactsSelectedUtils.selectedData;
            data.putExtra("result", contactsSelectedFile);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // Outside picking mode, the right button does the same as the apply button: it opens
            // ClassEnterSchoolActivity with fresh, empty intent data.
            ActivityClassEnterSchoolIntentData activityClassEnterSchoolIntentData = new ActivityClassEnterSchoolIntentData();
            Intent intent = new Intent(this, ClassEnterSchoolActivity.class);
            intent.putExtra("IntentData", activityClassEnterSchoolIntentData);
            startActivity(intent);
        }
    }

    private void initView() {
        findViewById(R.id.contact_search_et).setOnClickListener(mUnDoubleClickListener);
        mSchoolContentLayout = (RelativeLayout) findViewById(R.id.school_list_content);
        mApplySchoolLayout = (LinearLayout) findViewById(R.id.action_apply_add_school);
        mApplyButton = (Button) findViewById(R.id.apply_add_school);
        mApplyButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                ActivityClassEnterSchoolIntentData activityClassEnterSchoolIntentData = new ActivityClassEnterSchoolIntentData();
                Intent intent = new Intent(ContactsSchoolActivity.this, ClassEnterSchoolActivity.class);
                intent.putExtra("IntentData", activityClassEnterSchoolIntentData);
                startActivity(intent);
            }
        });

        mSchoolRecyclerView = (RecyclerView) findViewById(R.id.schoolRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mSchoolRecyclerView.setLayoutManager(mLinearLayoutManager);
        mSchoolRecyclerView.setHasFixedSize(true);
        mAdapter = new SchoolListAdapter();
        mSchoolRecyclerView.setAdapter(mAdapter);

        mSchoolSearchLayout = (LinearLayout) findViewById(R.id.school_search_layout);
        // The search entry is hidden in the forGrowth flow and shown otherwise.
        if (ContactsSelectedUtils.forGrowth()) {
            mSchoolSearchLayout.setVisibility(View.GONE);
        } else {
            mSchoolSearchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int vid = v.getId();

                if (vid == R.id.contact_search_et) {
                    // 3 is the search type passed to SearchTypeActivity for this school tab.
                    SearchTypeActivity.go(ContactsSchoolActivity.this, 3);
                }
            }
        };
    }

    /**
     * Row positions map straight to valueAt indices of DBCache.schoolArray, so rows follow the
     * cache's own ordering, and a null cache gives an empty list.
     */
    private class SchoolListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            if (DBCache.schoolArray == null)
                return 0;
            return DBCache.schoolArray.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setContent(DBCache.schoolArray.valueAt(position));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_school, parent, false);
            return new ViewHolder(layout);
        }
    }

    /**
     * Holds the school currently bound to the row. The click listener is set once in the
     * constructor, so it reads mData at click time and always opens the school most recently bound
     * by setContent.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private t_school mData;
        private TextView mSchoolNameText;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // 1 is passed unchanged as the third argument of
                    // SchoolContactsDetailActivity.go.
                    SchoolContactsDetailActivity.go(ContactsSchoolActivity.this, mData.school_id, 1);
                }
            });
            mSchoolNameText = (TextView) itemView.findViewById(R.id.school_name);
        }

        public void setContent(t_school schoolData) {
            this.mData = schoolData;
            // For a school named "A" with a total of 58, the label is "A(58)", and the span from
            // the last "(" colours "(58)" orange.
            String text = schoolData.school_name + "(" + getSchoolCount() + ")";
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(new ForegroundColorSpan(0xffff9900), text.lastIndexOf("("), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSchoolNameText.setText(style);
        }

        /**
         * The total is the sum of the member counts of every class under this school, plus the
         * number of distinct teacher ids across the school's groups and its direct teacher list.
         * Class members are not de-duplicated across classes, while teachers are. Example: classes
         * with 30 and 25 members, group teacher ids {7,8} and school teacher ids {8,9} give 55 + 3
         * = 58.
         */
        private int getSchoolCount() {
            int count = 0;
            //班级成员数量
            {
                SparseArray<SparseArray<t_class>> ca = DBCache.schoolClassArray;
                if (ca != null) {
                    SparseArray<t_class> sa = DBCache.schoolClassArray.get(mData.school_id);
                    if (sa != null && DBCache.schoolClassMembers != null) {
                        for (int i = 0; i < sa.size(); i++) {
                            // Iterates over the class keys of this school; the ld list ends up the
                            // same size as tmember, so each class adds its member count.
                            List<t_member> tmember = DBCacheImpl.getSchoolClassMembers(sa.keyAt(i));
                            List ld = new ArrayList<>();
                            for (t_member member : tmember)
                                ld.add(member.getPersonData());
                            count += ld.size();
                        }
                    }
                }
            }

            //群组及学校老师（去重）
            Set<Long> schoolTeachers = new HashSet<>();
            {
                if (DBCache.schoolGroupArray != null) {
                    SparseArray ta = DBCache.schoolGroupArray.get(mData.school_id);
                    if (ta != null && DBCache.schoolGroupTeachers != null) {
                        for (int i = 0; i < ta.size(); i++) { //群组
                            // Groups with no teacher entry in the cache are skipped rather than
                            // counted as zero.
                            LongSparseArray<t_member> member = DBCache.schoolGroupTeachers.get(ta.keyAt(i));
                            if (member == null)
                                continue;
                            for (int j = 0; j < member.size(); j++) {
                                schoolTeachers.add(member.keyAt(j));
                            }
                        }
                    }
                }
            }

            if (DBCache.schoolTeachers != null) {
                // Passing null as the default makes a missing school simply add no teachers.
                LongSparseArray<t_member> member = DBCache.schoolTeachers.get(mData.school_id, null);
                if (member != null) {
                    for (int i = 0; i < member.size(); i++) {
                        schoolTeachers.add(member.keyAt(i));
                    }
                }
            }
            count += schoolTeachers.size();

            return count;
        }
    }
}
