/*
 * Searches one school's contacts, teacher groups and classes, and shows up to three hits per
 * category, each in its own section of the screen. Each text change in the search box calls
 * SearchUtil.searchSchoolTotal. A listener registered with SearchUtil hands the search text to
 * updateSearchResult, which reads the static result lists on SearchUtil and rebuilds the three
 * sections. Row views are pooled and reused across rebuilds. SchoolItemHolder binds a SearchData
 * to a row and opens a detail screen on click. Back and cancel detach the text watcher before they
 * reset the shared search state and finish.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.data.SearchData;
import garneRio.EduYunClient.plugin.plugin_contact.intentData.ActivityParentsDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_contact.utils.SearchUtil;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactSearchEditText;
import garneRio.EduYunClient.plugin.plugin_contact.view.ItemHolder;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_member;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.GroupAvatar;

public class SearchSchoolActivity extends BaseActivity {
    /**
     * Zero stands for "no school": onCreate finishes the screen when the intent carries no
     * "schoolid" extra.
     */
    int school_id = 0;

    TextView schoolView;

    LinearLayout contactlayout;
    LinearLayout contactlist;
    LinearLayout contactmore;
    LinearLayout grouplayout;
    LinearLayout grouplist;
    LinearLayout groupmore;
    LinearLayout classlayout;
    LinearLayout classlist;
    LinearLayout classmore;
    /**
     * Read from the intent. It decides whether a search runs right away with the stored key, which
     * mode the "more" screens get (2 instead of 1), whether back clears the search, and whether
     * cancel also closes the total and type search screens.
     */
    boolean fromLast = false;

    /**
     * Convenience overload that opens the screen with fromLast false.
     */
    public static void go(Activity activity, int school_id) {
        go(activity, school_id, false);
    }

    /**
     * The extra keys "schoolid" and "fromLast" must match the keys onCreate reads back.
     */
    public static void go(Activity activity, int school_id, boolean fromLast) {
        Intent intent = new Intent(activity, SearchSchoolActivity.class);
        intent.putExtra("schoolid", school_id);
        intent.putExtra("fromLast", fromLast);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_school_total);
        // Views are looked up before the extras are read, because schoolView must exist before the
        // school name is set. initView also registers the search listener and the text watcher
        // here.
        initView();
        school_id = getIntent().getIntExtra("schoolid", 0);
        // getIntExtra defaults to 0, so a missing extra lands in this branch and the screen closes
        // before any search runs.
        if (school_id == 0) {
            showMessage("schoolid null");
            finish();
            return;
        }
        schoolView.setText(DBCacheImpl.gett_school_name(school_id));
        fromLast = getIntent().getBooleanExtra("fromLast", false);
        // Coming back from an earlier search screen, the stored key is searched at once, so
        // results appear without the user typing again.
        if (fromLast) {
            SearchUtil.searchSchoolTotal(school_id, SearchUtil.getSearchKey(), this, fromLast);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watcher is detached while the stored key is written back into the box. Otherwise
        // setText would fire afterTextChanged and start a second search. The cursor is then moved
        // to the end of the text before the watcher is re-attached.
        mSearchEdit.removeTextChangedListener(textWatcher);
        mSearchEdit.setText(SearchUtil.getSearchKey());
        mSearchEdit.setSelection(mSearchEdit.getText().length());
        mSearchEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onDestroy() {
        // Undoes the setOnSearchListener registration made in initView.
        SearchUtil.removeSearchListener(searchListener);
        super.onDestroy();
    }

    ContactSearchEditText mSearchEdit;

    private void initView() {
        schoolView = findViewById(R.id.search_school_name);
        contactlayout = findViewById(R.id.search_type_contact);
        // All three sections use the same inner ids (total_type_list, total_type_more,
        // total_type_name), so each lookup is scoped to its own section layout instead of the
        // whole activity.
        contactlist = contactlayout.findViewById(R.id.total_type_list);
        contactmore = contactlayout.findViewById(R.id.total_type_more);
        ((TextView) contactlayout.findViewById(R.id.total_type_name)).setText("联系人");
        contactmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // The third argument is the category index (0 contact, 1 teacher group, 2 class),
                // matching the SchoolItemHolder type constants. The last one is 2 when fromLast is
                // set and 1 otherwise.
                SearchSchoolTypeActivity.go(SearchSchoolActivity.this, school_id, 0, fromLast ? 2 : 1);
            }
        });
        grouplayout = findViewById(R.id.search_type_teachergroup);
        grouplist = grouplayout.findViewById(R.id.total_type_list);
        groupmore = grouplayout.findViewById(R.id.total_type_more);
        ((TextView) grouplayout.findViewById(R.id.total_type_name)).setText("教师组");
        groupmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchSchoolTypeActivity.go(SearchSchoolActivity.this, school_id, 1, fromLast ? 2 : 1);
            }
        });

        classlayout = findViewById(R.id.search_type_class);
        classlist = classlayout.findViewById(R.id.total_type_list);
        classmore = classlayout.findViewById(R.id.total_type_more);
        ((TextView) classlayout.findViewById(R.id.total_type_name)).setText("班级");
        classmore.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                SearchSchoolTypeActivity.go(SearchSchoolActivity.this, school_id, 2, fromLast ? 2 : 1);
            }
        });
        // Both ids are handled by the switch in getUnDoubleClickListener.
        findViewById(R.id.search_cancel_text).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.search_back).setOnClickListener(mUnDoubleClickListener);

        mSearchEdit = findViewById(R.id.search_edittext);
        // The text the listener receives is passed on as the highlight filter for every row bound
        // in updateSearchResult.
        searchListener = new SearchUtil.onSearchListener() {
            @Override
            public void result(String text) {
                updateSearchResult(text);
            }
        };
        SearchUtil.setOnSearchListener(searchListener);
        mSearchEdit.addTextChangedListener(textWatcher);
    }

    SearchUtil.onSearchListener searchListener;

    /**
     * Each edit searches the trimmed text, so typing "  Li " searches "Li".
     */
    TextWatcher textWatcher = new MTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            SearchUtil.searchSchoolTotal(school_id, s.toString().trim(), SearchSchoolActivity.this, fromLast);
        }
    };

    /**
     * Every list is first emptied into the item pool, so rows never pile up across searches. Empty
     * text hides all three sections. For a non-empty text, each category is handled on its own: a
     * null or empty result list hides its section; otherwise up to three rows are shown.
     */
    private void updateSearchResult(String text) {
        recycleView(contactlist);
        recycleView(grouplist);
        recycleView(classlist);
        if (TextUtils.isEmpty(text)) {
            contactlayout.setVisibility(View.GONE);
            grouplayout.setVisibility(View.GONE);
            classlayout.setVisibility(View.GONE);
        } else {
            if (SearchUtil.schoolsearchContacts == null || SearchUtil.schoolsearchContacts.isEmpty()) {
                contactlayout.setVisibility(View.GONE);
            } else {
                contactlayout.setVisibility(View.VISIBLE);
                // A divider is added before every row, the first included. With 5 contacts this
                // adds 3 dividers and 3 rows, and the size check below then shows "more". With
                // exactly 3 contacts, "more" stays hidden.
                for (int i = 0; i < 3 && i < SearchUtil.schoolsearchContacts.size(); i++) {
                    addline(contactlist);
                    SearchData data = SearchUtil.schoolsearchContacts.get(i);
                    View view = getItem();
                    // The holder is recovered from the view tag set in SchoolItemHolder.inflate; a
                    // pooled view carries the same tag.
                    SchoolItemHolder holder = (SchoolItemHolder) view.getTag();
                    holder.setData(this, holder, school_id, data, text, SchoolItemHolder.SCHOOL_TYPE_CONTACT);
                    contactlist.addView(view);
                }
                if (SearchUtil.schoolsearchContacts.size() > 3) {
                    contactmore.setVisibility(View.VISIBLE);
                } else {
                    contactmore.setVisibility(View.GONE);
                }
            }
            if (SearchUtil.schoolsearchGroup == null || SearchUtil.schoolsearchGroup.isEmpty()) {
                grouplayout.setVisibility(View.GONE);
            } else {
                grouplayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < 3 && i < SearchUtil.schoolsearchGroup.size(); i++) {
                    addline(grouplist);
                    SearchData data = SearchUtil.schoolsearchGroup.get(i);
                    View view = getItem();
                    SchoolItemHolder holder = (SchoolItemHolder) view.getTag();
                    holder.setData(this, holder, school_id, data, text, SchoolItemHolder.SCHOOL_TYPE_GROUP);
                    grouplist.addView(view);
                }
                if (SearchUtil.schoolsearchGroup.size() > 3) {
                    groupmore.setVisibility(View.VISIBLE);
                } else {
                    groupmore.setVisibility(View.GONE);
                }
            }
            if (SearchUtil.schoolsearchClass == null || SearchUtil.schoolsearchClass.isEmpty()) {
                classlayout.setVisibility(View.GONE);
            } else {
                classlayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < 3 && i < SearchUtil.schoolsearchClass.size(); i++) {
                    addline(classlist);
                    SearchData data = SearchUtil.schoolsearchClass.get(i);
                    View view = getItem();
                    SchoolItemHolder holder = (SchoolItemHolder) view.getTag();
                    holder.setData(this, holder, school_id, data, text, SchoolItemHolder.SCHOOL_TYPE_CLASS);
                    classlist.addView(view);
                }
                if (SearchUtil.schoolsearchClass.size() > 3) {
                    classmore.setVisibility(View.VISIBLE);
                } else {
                    classmore.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adds a full-width (-1 is MATCH_PARENT), 1-pixel-high line indented on the left by
     * common_dp_20.
     */
    private void addline(LinearLayout linearLayout) {
        View line = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 1);
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.common_dp_20), 0, 0, 0);
        line.setLayoutParams(params);
        line.setBackgroundColor(getResources().getColor(R.color.stroke_light));
        linearLayout.addView(line);
    }

    /**
     * One pool shared by all three lists. A row taken from the contact list can be reused in the
     * class list, since setData rebinds it fully for the known types.
     */
    List<View> items;

    private void recycleView(LinearLayout linearLayout) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Always removes index 0 until the layout is empty. Only tagged children, the item rows,
        // go into the pool; the untagged dividers are dropped and rebuilt by addline.
        while (linearLayout.getChildCount() > 0) {
            View view = linearLayout.getChildAt(0);
            if (view.getTag() != null) {
                items.add(view);
            }
            linearLayout.removeViewAt(0);
        }
    }

    /**
     * Takes the first pooled view if there is one, otherwise inflates a new row. A reused view
     * still shows its old content until setData overwrites it.
     */
    private View getItem() {
        if (items == null || items.isEmpty()) {
            return SchoolItemHolder.inflate(this);
        } else {
            View view = items.get(0);
            items.remove(0);
            return view;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * The watcher is detached first so that no further search runs while closing. Search state is
     * reset with school 0 and a null key only when the screen was not reached from an earlier
     * search; with fromLast, the stored search is left for the earlier screen.
     */
    private void back() {
        mSearchEdit.removeTextChangedListener(textWatcher);
        if (!fromLast) {
            SearchUtil.searchSchoolTotal(0, null, this, false);
        }
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.search_back:
                        back();
                        break;
                    // Cancel leaves the whole search flow. When fromLast is set, it also finishes
                    // the SearchTotalActivity and SearchTypeActivity instances before resetting
                    // the search and closing this screen.
                    case R.id.search_cancel_text:
                        mSearchEdit.removeTextChangedListener(textWatcher);
                        if (fromLast) {
                            ActivityListUtil.finishActivity(SearchSchoolActivity.this, SearchTotalActivity.class);
                            ActivityListUtil.finishActivity(SearchSchoolActivity.this, SearchTypeActivity.class);
                        }
                        SearchUtil.searchSchoolTotal(0, null, SearchSchoolActivity.this, fromLast);
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Row view holder stored as the row's tag. recycleView relies on that tag to tell item rows
     * from dividers.
     */
    public static class SchoolItemHolder {
        public static final int SCHOOL_TYPE_CONTACT = 0;
        public static final int SCHOOL_TYPE_GROUP = 1;
        public static final int SCHOOL_TYPE_CLASS = 2;
        public LinearLayout layout;
        public GroupAvatar head;
        public TextView name;
        public TextView nameex1;
        public TextView nameex2;

        public static View inflate(Context context) {
            View view = View.inflate(context, R.layout.view_contact_search_school_total_item_layout, null);
            SchoolItemHolder holder = new SchoolItemHolder();
            holder.layout = view.findViewById(R.id.search_item_layout);
            holder.head = view.findViewById(R.id.search_item_avatar);
            holder.name = view.findViewById(R.id.search_item_name);
            holder.nameex1 = view.findViewById(R.id.search_item_name_ex_1);
            holder.nameex2 = view.findViewById(R.id.search_item_name_ex_2);
            // Placeholder avatar shown until a user image URL is set.
            holder.head.setUserDefaultDrawable(context.getResources().getDrawable(R.drawable.growth_default_head));
            view.setTag(holder);
            return view;
        }

        /**
         * Returns without touching the row when holder or data is null. The click listener is
         * replaced on every bind, so a reused row opens the item it currently shows.
         */
        public static void setData(Activity activity, SchoolItemHolder holder, int school_id, SearchData data, String filter, int type) {
            if (holder == null || data == null) {
                return;
            }
            holder.layout.setOnClickListener(new SchoolItemClick(activity, school_id, data, type));
            switch (type) {
                case SCHOOL_TYPE_CONTACT:
                    t_member member = null;
                    String url = null;
                    // For contacts, idtype picks the lookup. With 1, data.id is a class id and
                    // searchData.id the member. With 2, data.id is a teacher-group id. With 3,
                    // data.id is the teacher's own id within this school.
                    switch (data.idtype) {
                        case 1:
                            member = DBCacheImpl.getSchoolClassMember((int) data.id, data.searchData.id);
                            if (TextUtils.isEmpty(data.searchData.name)) {
                                holder.name.setText("");
                            } else {
                                holder.name.setText(ItemHolder.getSpannableStringBuilder(activity, data.searchData.name, filter));
                            }
                            holder.nameex1.setVisibility(View.VISIBLE);
                            // When a nested searchData name exists, it goes in the first extra
                            // line and data.name moves to the second. Otherwise only the first
                            // extra line is used and shows data.name.
                            if (data.searchData.searchData == null || TextUtils.isEmpty(data.searchData.searchData.name)) {
                                if (TextUtils.isEmpty(data.name)) {
                                    holder.nameex1.setText("");
                                } else {
                                    holder.nameex1.setText(ItemHolder.getSpannableStringBuilder(activity, data.name, filter));
                                }
                                holder.nameex2.setVisibility(View.GONE);
                            } else {
                                holder.nameex2.setVisibility(View.VISIBLE);
                                holder.nameex1.setText(ItemHolder.getSpannableStringBuilder(activity, data.searchData.searchData.name, filter));
                                if (TextUtils.isEmpty(data.name)) {
                                    holder.nameex2.setText("");
                                } else {
                                    holder.nameex2.setText(ItemHolder.getSpannableStringBuilder(activity, data.name, filter));
                                }
                            }
                            break;
                        case 2:
                            member = DBCacheImpl.getSchoolGroupTeacher((int) data.id, data.searchData.id);
                            if (TextUtils.isEmpty(data.searchData.name)) {
                                holder.name.setText("");
                            } else {
                                holder.name.setText(ItemHolder.getSpannableStringBuilder(activity, data.searchData.name, filter));
                            }
                            holder.nameex1.setVisibility(View.VISIBLE);
                            holder.nameex2.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(data.name)) {
                                holder.nameex1.setText("");
                            } else {
                                holder.nameex1.setText(ItemHolder.getSpannableStringBuilder(activity, data.name, filter));
                            }
                            break;
                        case 3:
                            member = null;
                            // Teachers are looked up in the cached per-school map: by school_id
                            // first, then by data.id. If either level is missing, member stays
                            // null.
                            if (DBCache.schoolTeachers != null) {
                                LongSparseArray<t_member> memberMap = DBCache.schoolTeachers.get(school_id, null);
                                if (memberMap != null) {
                                    member = memberMap.get(data.id, null);
                                }
                            }
                            if (TextUtils.isEmpty(data.name)) {
                                holder.name.setText("");
                            } else {
                                holder.name.setText(ItemHolder.getSpannableStringBuilder(activity, data.name, filter));
                            }
                            holder.nameex1.setVisibility(View.GONE);
                            holder.nameex2.setVisibility(View.GONE);
                            break;
                    }
                    // The avatar URL is null when no member was found or it has no person data.
                    // setUserUrl is then called with null.
                    if (member != null && member.getPersonData() != null) {
                        url = member.getPersonData().img_thumbnail;
                    }
                    holder.head.setUserUrl(url);
                    break;
                case SCHOOL_TYPE_GROUP:
                    // Teacher groups and classes show the same class icon and a single highlighted
                    // name line.
                    holder.head.setImageResource(garneRio.EduYunClient.R.drawable.classiconrounded);
                    if (TextUtils.isEmpty(data.name)) {
                        holder.name.setText("");
                    } else {
                        holder.name.setText(ItemHolder.getSpannableStringBuilder(activity, data.name, filter));
                    }
                    holder.nameex1.setVisibility(View.GONE);
                    holder.nameex2.setVisibility(View.GONE);
                    break;
                case SCHOOL_TYPE_CLASS:
                    holder.head.setImageResource(garneRio.EduYunClient.R.drawable.classiconrounded);
                    if (TextUtils.isEmpty(data.name)) {
                        holder.name.setText("");
                    } else {
                        holder.name.setText(ItemHolder.getSpannableStringBuilder(activity, data.name, filter));
                    }
                    holder.nameex1.setVisibility(View.GONE);
                    holder.nameex2.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Click handler that keeps the school id, the search hit and the category captured at bind
         * time.
         */
        static class SchoolItemClick extends UnDoubleClickListener {
            SearchData sData;
            Activity mainActivity;
            int schoolid;
            int searchType;

            SchoolItemClick(Activity activity, int schoolid, SearchData sData, int searchType) {
                this.mainActivity = activity;
                this.sData = sData;
                this.schoolid = schoolid;
                this.searchType = searchType;

            }

            @Override
            public void onUnDoubleClick(View v) {
                switch (searchType) {
                    case SCHOOL_TYPE_CONTACT:
                        // The person to open is data.id for a school teacher (idtype 3). For the
                        // other types it is the nested searchData.id, because data.id there holds
                        // the class or group id.
                        long id = sData.idtype == 3 ? sData.id : sData.searchData.id;
                        HostImpl.getHostInterface(mainActivity).goUserCenterActivity(mainActivity, id);
                        break;
                    case SCHOOL_TYPE_GROUP:
                        garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolTeacherGroupDetailActivity.go(mainActivity, schoolid, (int) sData.id);
                        break;
                    case SCHOOL_TYPE_CLASS:
                        // The class name is filled in only when the class is in the cache;
                        // otherwise class_name keeps its default value.
                        ActivityParentsDetailIntentData intentData = new ActivityParentsDetailIntentData();
                        intentData.class_id = (int) sData.id;
                        t_class data = DBCacheImpl.getSchoolClass((int) sData.id);
                        if (data != null) {
                            intentData.class_name = data.getClassName();
                        }
                        intentData.school_id = schoolid;
                        SchoolParentsDetailActivity.go(mainActivity, intentData);
                        break;
                }
            }
        }
    }
}
