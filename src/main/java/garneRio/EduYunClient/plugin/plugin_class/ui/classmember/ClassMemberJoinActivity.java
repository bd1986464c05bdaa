/*
 * Shows the members of one class or group in a searchable, pull-to-refresh list, reading them from
 * the shared DBCache.groupMembers cache under the classID passed in the intent. parseData rebuilds
 * infoList from that cache and hands it to ClassAdapter, and search points the adapter at either
 * infoList or a filtered searchResultList. Closeness.getCloseness replies arrive in
 * closenesslistener, which stores the values shown as percentages, sorts infoList by identity rank
 * and reapplies the current search text. A DBCacheChange listener re-runs parseData when member
 * data for this class changes, and the title's right button opens ClassCreateSendNoticeActivity.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.classmember;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_class.Closeness;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateSendNoticeActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/*
* 班级或群组成员列表
* */
public class ClassMemberJoinActivity extends BaseTitleActivity {
    XRefreshView classMemberJoinXfView;
    RecyclerView classRecyclerView;
    EditText searchEdit;
    ClassAdapter classAdapter;
    private List<ClassDetailEntity> infoList = new ArrayList<>();
    private List<ClassDetailEntity> searchResultList = new ArrayList<>();
    private int classID;
    /**
     * Closeness values keyed by uid; stays null until the first closeness reply arrives, and rows
     * bound before then show 0%.
     */
    LongSparseArray<Integer> Closenesses;
    private int identityType;
    private int groupType;//群组或班级类型

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent values are read first so that classID is already set when parseData and the
        // closeness request below use it.
        getIntentData();
        setContentView(R.layout.activity_class_member_join);
        init();
        DBCacheChange.addDBCacheChangeListener(listener);
        // Must run after init, because parseData uses classAdapter and searchEdit, which init
        // creates.
        parseData();
        Closeness.getCloseness(this, classID, closenesslistener, BaseData.getInstance(this).uid);
    }

    @Override
    public void onDestroy() {
        // Unregisters the cache listener so that later cache changes no longer call parseData on
        // this activity.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        DBCacheChange.addDBCacheChangeListener(listener);
        // Re-reading the cache on each resume shows member changes made on other screens while
        // this one was hidden.
        parseData();
        super.onResume();
    }

    /*
    * 解析数据
    * */
    private void parseData() {
        // When the cache has no entry for this class, infoList is left as it was rather than
        // cleared, so the screen keeps its previous rows.
        if (DBCache.groupMembers == null || DBCache.groupMembers.get(classID) == null) return;//群成员缓存必须存在
        infoList.clear();
        //从缓存中取出这个班级的成员列表
        LongSparseArray<MemberData> tempList = DBCache.groupMembers.get(classID);
        // LongSparseArray.valueAt walks the entries in ascending key order, so infoList starts in
        // key order until closenesslistener sorts it.
        for (int j = 0; j < tempList.size(); j++) {
            ClassDetailEntity entity = new ClassDetailEntity(tempList.valueAt(j));
            entity.type = 0;
            infoList.add(entity);
        }
        // The adapter keeps a reference to infoList itself, so the later in-place sort in
        // closenesslistener reorders the rows shown.
        classAdapter.setInfoList(infoList);
        classAdapter.notifyDataSetChanged();
        // Without this, a rebuild while text is in the search box would show the full list under a
        // filter that no longer matches it.
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) search(searchEdit.getText().toString());//再做一次搜索
    }

    /**
     * Displays whichever list setInfoList last passed in; before the first call, the list is null
     * and the adapter reports zero rows.
     */
    final class ClassAdapter extends RecyclerView.Adapter<ClassHollder> {
        private List<ClassDetailEntity> adapterInfoList;

        public void setInfoList(List<ClassDetailEntity> adapterInfoList) {
            this.adapterInfoList = adapterInfoList;
        }

        @Override
        public int getItemCount() {
            return adapterInfoList == null ? 0 : adapterInfoList.size();
        }

        @Override
        public void onBindViewHolder(ClassHollder holder, int position) {
            // For example, with 5 rows only position 4 gives 4 + 1 == 5, so only the bottom row
            // gets the full-width divider.
            boolean isLastone = position + 1 == getItemCount();
            holder.initHolder(adapterInfoList.get(position), isLastone);
        }

        @Override
        public ClassHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            //创建布局前判断是群组还是班级，因为群组和班级的布局不一样
            if (DBCache.groupUserArray.get(classID) != null) {
                //群组
                return new ClassHollder(LayoutInflater.from(ClassMemberJoinActivity.this).inflate(R.layout.item_group_member_join, parent, false));
            } else {
                //班级
                return new ClassHollder(LayoutInflater.from(ClassMemberJoinActivity.this).inflate(R.layout.item_class_member_join, parent, false));
            }

        }
    }

    /**
     * Holds one row's views; detailInfo is replaced on every bind, so the click listener set once
     * in the constructor always opens the member currently shown.
     */
    final class ClassHollder extends RecyclerView.ViewHolder {
        public ImageView head;
        public TextView name;
        public TextView percent;
        public TextView children;
        private ClassDetailEntity detailInfo;
        private View divider;
        private View padding;
        private TextView mCreatorLabel;//群主
        private int[] childPadding;

        public ClassHollder(View itemView) {
            super(itemView);
            head = (ImageView) itemView.findViewById(R.id.class_member_join_head);
            name = (TextView) itemView.findViewById(R.id.class_member_join_name);
            percent = (TextView) itemView.findViewById(R.id.class_member_join_percent);
            children = (TextView) itemView.findViewById(R.id.class_member_join_child_name);
            // The layout's original padding is saved here so that class-role badges can restore it
            // after the case 4 or default branch has zeroed it on a recycled view.
            childPadding = new int[]{children.getPaddingLeft(), children.getPaddingTop(), children.getPaddingRight(), children.getPaddingBottom()};
            divider = itemView.findViewById(R.id.class_member_join_divider_nopadding);
            padding = itemView.findViewById(R.id.class_member_join_divider_padding);
            // This label is looked up in both layouts but is checked for null before use in
            // initHolder.
            mCreatorLabel = (TextView) itemView.findViewById(R.id.class_member_join_creator);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    mHostInterface.goUserCenterActivity(ClassMemberJoinActivity.this, detailInfo.uid);
                }
            });


        }

        /*
        * 初始化数据
        * */
        public void initHolder(ClassDetailEntity detailInfo, boolean isLastone) {
            this.detailInfo = detailInfo;

            //显示成员名字，优先级：群名字>备注名>真实名字>昵称
            boolean isNameEmpty = true;
            if (!StringFormatUtil.isStringEmpty(detailInfo.groupName)) {
                isNameEmpty = false;
                name.setText(detailInfo.groupName);
            }

            if (isNameEmpty && !StringFormatUtil.isStringEmpty(detailInfo.markName)) {
                isNameEmpty = false;
                name.setText(detailInfo.markName);
            }
            if (isNameEmpty && !StringFormatUtil.isStringEmpty(detailInfo.realName)) {
                isNameEmpty = false;
                name.setText(detailInfo.realName);
            }
            if (isNameEmpty && !StringFormatUtil.isStringEmpty(detailInfo.nickName)) {
                isNameEmpty = false;
                name.setText(detailInfo.nickName);
            }
            // Clearing the text stops a recycled row from keeping the previous member's name when
            // every name field is empty.
            if (isNameEmpty) {
                name.setText("");
            }

            //最后一项显示无缩进的分隔线，其余显示带缩进的分隔线
            if (isLastone) {
                padding.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            } else {
                padding.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            }

            // The current user's own row hides the percentage with INVISIBLE rather than GONE, so
            // the row layout keeps its space.
            if (detailInfo.uid != BaseData.getInstance(ClassMemberJoinActivity.this).uid) {
                //不是自己的时候显示亲密度，是自己的时候隐藏亲密度
                percent.setVisibility(View.VISIBLE);
                // A uid missing from the map falls back to 0, so a member with no closeness entry
                // shows "0%", while an entry of 75 shows "75%".
                percent.setText((Closenesses == null ? 0 : Closenesses.get(detailInfo.uid, 0)) + "%");
            } else {
                percent.setVisibility(View.INVISIBLE);
            }

            //用tag记录当前头像地址，避免重复加载
            if (TextUtils.isEmpty(detailInfo.avatarThumbnai)) {
                head.setTag(null);//空头像时清除tag
                head.setImageResource(R.drawable.growth_default_head);
            } else {
                String tag = (String) head.getTag();
                // The download starts only when the bound URL differs from the one stored in the
                // tag, so rebinding the same member after notifyDataSetChanged does not reload the
                // avatar.
                if (TextUtils.isEmpty(tag) || !tag.equals(detailInfo.avatarThumbnai)) {
                    head.setTag(detailInfo.avatarThumbnai);
                    Drawable defaultIcon = ClassMemberJoinActivity.this.getResources().getDrawable(R.drawable.growth_default_head);
                    // The default head drawable is passed as both arguments of the listener.
                    FileCacheForImage.DownloadImage(detailInfo.avatarThumbnai, head, new FileCacheForImage.SimpleDownCaCheListener(defaultIcon, defaultIcon));
                }
            }

            //groupUserArray中能取到说明是群组，否则是班级
            if (DBCache.groupUserArray.get(classID) != null) {
                //显示群主标签
                if (mCreatorLabel != null) {
                    // Identity 0 is the creator, the same value that class rows label "创建者".
                    if (detailInfo.user_identity == 0) {
                        mCreatorLabel.setVisibility(View.VISIBLE);
                    } else {
                        mCreatorLabel.setVisibility(View.GONE);
                    }
                }
                //设置显示孩子的名字
                if (!StringFormatUtil.isStringEmpty(detailInfo.childrenName)) {
                    children.setVisibility(View.VISIBLE);
                    children.setText("学生: " + detailInfo.childrenName);
                } else {
                    children.setVisibility(View.GONE);
                }
            } else {
                //根据身份显示不同的标签
                children.setVisibility(View.VISIBLE);
                // Restores the saved padding because this recycled view may have been zeroed by
                // the case 4 or default branch for another member.
                children.setPadding(childPadding[0], childPadding[1], childPadding[2], childPadding[3]);
                // Identities 0, 1 and 2 get coloured role badges; case 4 and every other value run
                // the same child-name display.
                switch (detailInfo.user_identity) {
                    case 0:
                        children.setText("创建者");
                        children.setTextColor(ClassMemberJoinActivity.this.getResources().getColor(R.color.app_titleBar_color));
                        children.setBackgroundResource(R.drawable.shape_class_member_manager_yellow);
                        break;
                    case 1:
                        children.setText("一级管理员");
                        children.setTextColor(ClassMemberJoinActivity.this.getResources().getColor(R.color.app_titleBar_color));
                        children.setBackgroundResource(R.drawable.shape_class_member_manager_green);
                        break;
                    case 2:
                        children.setText("二级管理员");
                        children.setTextColor(ClassMemberJoinActivity.this.getResources().getColor(R.color.app_titleBar_color));
                        children.setBackgroundResource(R.drawable.shape_class_member_manager_blue);
                        break;
                    case 4:
                        //显示孩子的名字
                        if (!StringFormatUtil.isStringEmpty(detailInfo.childrenName)) {
                            children.setVisibility(View.VISIBLE);
                            //把背景去掉
                            children.setBackgroundResource(0);
                            //去除上下左右的空白
                            children.setPadding(0, 0, 0, 0);
                            //设置字体的颜色为黑色，和家长的名字一样
                            children.setTextColor(ClassMemberJoinActivity.this.getResources().getColor(android.R.color.black));
                            children.setText("学生: " + detailInfo.childrenName);
                        } else {
                            children.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        //默认显示孩子名字
                        if (!StringFormatUtil.isStringEmpty(detailInfo.childrenName)) {
                            children.setVisibility(View.VISIBLE);
                            //把背景去掉
                            children.setBackgroundResource(0);
                            //去除上下左右的空白
                            children.setPadding(0, 0, 0, 0);
                            //设置字体的颜色为黑色，和家长的名字一样
                            children.setTextColor(ClassMemberJoinActivity.this.getResources().getColor(android.R.color.black));
                            children.setText("学生: " + detailInfo.childrenName);
                        } else {
                            children.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }

    /*
    * 获取Intent参数
    * */
    protected void getIntentData() {
        try {
            // A missing extra leaves the value at 0; the catch only logs, so the remaining fields
            // keep their earlier values.
            classID = getIntent().getIntExtra("classID", 0);
            identityType = getIntent().getIntExtra("identityType", 0);
            groupType = getIntent().getIntExtra("groupType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 初始化UI
    * */
    private void init() {
        classMemberJoinXfView = (XRefreshView) findViewById(R.id.class_member_join_xfview);
        classMemberJoinXfView.setNestedScrollView(R.id.class_memeber_join_recyclerview);
        classMemberJoinXfView.setPullRefreshEnable(true);
        classMemberJoinXfView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        classMemberJoinXfView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        classMemberJoinXfView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                parseData();//下拉刷新时刷新数据
                // A refresh re-reads the cache and also asks for closeness again; stopRefresh is
                // called only in closenesslistener, so the refresh header stays until that reply
                // arrives.
                Closeness.getCloseness(ClassMemberJoinActivity.this, classID, closenesslistener, BaseData.getInstance(ClassMemberJoinActivity.this).uid);
            }
        });

        //初始化列表
        classRecyclerView = (RecyclerView) findViewById(R.id.class_memeber_join_recyclerview);
        classRecyclerView.setHasFixedSize(true);
        classRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        classAdapter = new ClassAdapter();
        classRecyclerView.setAdapter(classAdapter);
        classRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置搜索栏
        searchEdit = (EditText) findViewById(R.id.class_member_search_bar);
        searchEdit.addTextChangedListener(new MyTextWatcher());
    }

    @Override
    public void initTitle() {
        // Only groupType 2 gives the group title; any other value, including the default 0, is
        // titled as a class.
        if (groupType == 2) {
            setTitleMiddle("群组成员");
        } else {
            setTitleMiddle("班级成员");
        }
        // The add-member button is shown for every class_type except 3; getBaseClass's result is
        // used without a null check.
        if (DBCacheImpl.getBaseClass(classID).class_type != 3) {
            ImageView add = new ImageView(this);
            add.setImageResource(R.drawable.addmembers);
            setTitleRight(add);
        }
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        this.finish();
    }

    @Override
    public void onClickRight() {
        // Passes the same classID and groupType on to the notice screen, wrapped in its
        // intent-data object.
        ActivityClassCreateSendNoticeIntentData temp = new ActivityClassCreateSendNoticeIntentData();
        temp.ClassID = classID;
        temp.groupType = groupType;
        Intent intent = new Intent(this, ClassCreateSendNoticeActivity.class);
        intent.putExtra("IntentData", temp);
        startActivity(intent);
    }


    /**
     * Empty text shows the full infoList; otherwise each member for which
     * ClassDetailEntity.contains returns true is copied into searchResultList in the current
     * infoList order.
     */
    private void search(String arg) {
        if (StringFormatUtil.isStringEmpty(arg)) {
            classAdapter.setInfoList(infoList);
            classAdapter.notifyDataSetChanged();
        } else {
            // searchResultList is reused and holds the same entity objects as infoList, so it must
            // be rebuilt after every change to infoList.
            searchResultList.clear();
            for (int i = 0, size = infoList.size(); i < size; i++) {
                ClassDetailEntity detail = infoList.get(i);
                if (detail.contains(arg)) {
                    searchResultList.add(detail);
                }
            }
            classAdapter.setInfoList(searchResultList);
            classAdapter.notifyDataSetChanged();
        }
    }


    Closeness.onClosenessListener closenesslistener = new Closeness.onClosenessListener() {
        @Override
        public void result(LongSparseArray<Integer> results) {
            // Ends a pull-to-refresh started in init; on the first load it is called without a
            // refresh in progress.
            classMemberJoinXfView.stopRefresh();
            Closenesses = results;
            //按身份排序
            Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
                @Override
                public int compare(ClassDetailEntity o1, ClassDetailEntity o2) {
                    //首先判断亲密度是否为空，如果是空说明没有请求到亲密度，直接返回0，不做排序
                    if (Closenesses == null) return 0;
                    // Closenesses was just set to results, so a null reply makes every comparison
                    // equal and the list keeps its order.
                    return rank(o1.user_identity) - rank(o2.user_identity);
                }

                //群主第一，其次是身份1、2、4的成员，最后是其他成员
                private int rank(int identity) {
                    if (identity == 0) {
                        return 0;
                    }
                    // Identity 3, negative values and anything above 4 fall through to rank 2.
                    if (identity > 0 && (identity < 3 || identity == 4)) {
                        return 1;
                    }
                    return 2;
                }
            });
            // Reapplying the search makes the adapter show the newly sorted list, whether filtered
            // or full.
            search(searchEdit.getText().toString());
        }
    };


    /*
    * 搜索栏监听
    * */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            search(s.toString());
        }
    }

    /*
    * 缓存变化更新数据
    * */
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int cacheKey, int fieldKey, long itemKey) {
            // Only cache key 5 is handled; parseData reloads but does not re-sort, so the rows
            // follow cache order until the next closeness reply.
            switch (cacheKey) {
                case 5:
                    // A fieldKey of 0 also triggers a reload, not only this class's own ID.
                    if (fieldKey == 0 || fieldKey == classID) {//更新的是当前群组/班级的成员
                        parseData();
                    }
                    break;
            }
        }
    };
}
