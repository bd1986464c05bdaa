/*
 * Ranks the identity-3 members of one class by the closeness values requested for the uid from the
 * intent, marks the top three rows with badges, and shows each value as a percentage. The class
 * id, uid and title come from extras written by ClassDetailActivity.goIntimacySign. parseData
 * fills infoList from DBCache in cache order, and only a closeness result sorts it (descending)
 * before every row is rebound. Pull-to-refresh re-requests closeness, while cache-change events
 * rebuild the list.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.Closeness;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

public class ClassDetailClosenessActivity extends BaseTitleActivity {
    ClosenessAdapter adapter;
    RecyclerView closenessRecyclerView;
    XRefreshView closenessXRefreshView;

    private List<ClassDetailEntity> infoList = new ArrayList<>();
    //通讯录亲密度
    LongSparseArray<Integer> Closenesses;
    /**
     * Sorts by descending closeness; a uid missing from the map counts as 0, and equal values keep
     * their order because Collections.sort is stable. Badges follow row position, so this sort is
     * what makes rows 0 to 2 the top three. Example: values 5, 80, 30 are shown as 80, 30, 5.
     */
    Closeness.onClosenessListener closenesslistener = new Closeness.onClosenessListener() {
        @Override
        public void result(LongSparseArray<Integer> sparse) {
            closenessXRefreshView.stopRefresh();
            Closenesses = sparse;

            Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
                @Override
                public int compare(ClassDetailEntity classDetailEntity, ClassDetailEntity t1) {
                    if (Closenesses == null) {
                        return 0;
                    }
                    if (Closenesses != null && Closenesses.get(classDetailEntity.uid, 0) > Closenesses.get(t1.uid, 0)) {
                        return -1;
                    } else if (Closenesses == null || Closenesses.get(classDetailEntity.uid, 0) < Closenesses.get(t1.uid, 0)) {
                        return 1;
                    }
                    return 0;
                }
            });
            adapter.notifyDataSetChanged();
        }
    };
    private int classID;
    private String teacher;

    /**
     * A missing classID gives 0, and uid is boxed into the Long field from a default of 0.
     */
    protected void getIntentData() {
        classID = getIntent().getIntExtra("classID", 0);
        uid = getIntent().getLongExtra("uid", 0);
        teacher = getIntent().getStringExtra("teacher");
    }

    private Long uid;

    /**
     * Only type 5 events rebuild, and only when classId is 0 or this class's id; type 1 events are
     * ignored here.
     */
    DBCacheChange.onDBCacheChangeListener dataChangeListener = new DBCacheChange.onDBCacheChangeListener() {

        @Override
        public void change(int type, int classId, long uid) {
            if (type == 5) {
                if (classId == 0 || classId == classID) {
                    parseData();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so classID, uid and teacher are set before init, parseData and the
        // closeness request use them.
        getIntentData();
        setContentView(R.layout.activity_class_closeness);
        init();
        DBCacheChange.addDBCacheChangeListener(dataChangeListener);
        parseData();
        //获取亲密度
        Closeness.getCloseness(ClassDetailClosenessActivity.this, classID, closenesslistener, uid);
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(dataChangeListener);
        super.onDestroy();
    }

    /**
     * Keeps only identity-3 members; it returns early, leaving the list unchanged, if the class
     * has no cached members. The rebuilt list stays in cache order until the next closeness result
     * sorts it.
     */
    private void parseData() {
        if (DBCache.groupMembers == null || DBCache.groupMembers.get(classID) == null)
            return;
        infoList.clear();
        LongSparseArray<MemberData> memberDatas = DBCache.groupMembers.get(classID);
        for (int i = 0; i < memberDatas.size(); i++) {
            MemberData member = memberDatas.valueAt(i);
            //老师
            if (member.user_identity == 3) {
                ClassDetailEntity classDetailEntity = new ClassDetailEntity(member);
                classDetailEntity.type = 0;
                infoList.add(classDetailEntity);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void init() {
        closenessXRefreshView = (XRefreshView) findViewById(R.id.class_detail_closeness_view);
        closenessXRefreshView.setNestedScrollView(R.id.class_memeber_recyclerview);
        closenessXRefreshView.setPullRefreshEnable(true);
        closenessXRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        closenessXRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        // Refresh only re-requests closeness; the spinner stops in closenesslistener.
        closenessXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                //获取亲密度
                Closeness.getCloseness(ClassDetailClosenessActivity.this, classID, closenesslistener, uid);
            }
        });
        closenessRecyclerView = (RecyclerView) findViewById(R.id.class_memeber_recyclerview);
        closenessRecyclerView.setHasFixedSize(true);
        closenessRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClosenessAdapter();
        closenessRecyclerView.setAdapter(adapter);
        closenessRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // The title is the display name passed in the teacher extra.
        setTitleMiddle(teacher);
    }

    @Override
    public void onClickLeft() {
        finish();
    }


    final class ClosenessAdapter extends RecyclerView.Adapter<ClosenessHolder> {

        @Override
        public int getItemCount() {
            return infoList == null ? 0 : infoList.size();
        }

        @Override
        public void onBindViewHolder(ClosenessHolder holder, int position) {
            //最后一个item判断
            boolean end = position + 1 == getItemCount();
            // end marks the last row, which shows the full-width divider instead of the padded
            // one.
            holder.initHolder(infoList.get(position), end, position);
        }

        @Override
        public ClosenessHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClosenessHolder(LayoutInflater.from(ClassDetailClosenessActivity.this)
                    .inflate(R.layout.item_class_closeness, parent, false));
        }

    }

    final class ClosenessHolder extends RecyclerView.ViewHolder {
        private ClassDetailEntity detailInfo;
        //头像
        public CircleImageView head;
        //前三名
        public ImageView ranking;
        public TextView name;
        public TextView child;
        public TextView percent;
        //item最后item
        private View divider;
        private View padding;

        public ClosenessHolder(View itemView) {
            super(itemView);
            head = (CircleImageView) itemView.findViewById(R.id.class_clossness_member_head);
            ranking = (ImageView) itemView.findViewById(R.id.class_clossness_member_ranking);
            name = (TextView) itemView.findViewById(R.id.class_clossness_member_name);
            child = (TextView) itemView.findViewById(R.id.class_clossness_member_child);
            percent = (TextView) itemView.findViewById(R.id.class_clossness_member_percent);
            divider = itemView.findViewById(R.id.class_clossness_divider_nopadding);
            padding = itemView.findViewById(R.id.class_clossness_divider_padding);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Uses the detailInfo from the latest bind, so a recycled holder opens the
                    // member it currently shows.
                    mHostInterface.goUserCenterActivity(ClassDetailClosenessActivity.this, detailInfo.uid);
                }
            });
        }

        /**
         * Every branch sets text and visibility explicitly, because recycled holders keep the
         * previous row's state. The name falls back from groupName to markName, realName and
         * nickName, and is cleared if all four are empty.
         */
        public void initHolder(ClassDetailEntity detailInfo, boolean end, int position) {
            this.detailInfo = detailInfo;

            boolean setName = false;
            if (!StringFormatUtil.isStringEmpty(detailInfo.groupName)) {
                name.setText(detailInfo.groupName);
                setName = true;
            }
            if (!setName && !StringFormatUtil.isStringEmpty(detailInfo.markName)) {
                name.setText(detailInfo.markName);
                setName = true;
            }
            if (!setName && !StringFormatUtil.isStringEmpty(detailInfo.realName)) {
                name.setText(detailInfo.realName);
                setName = true;
            }
            if (!setName && !StringFormatUtil.isStringEmpty(detailInfo.nickName)) {
                name.setText(detailInfo.nickName);
                setName = true;
            }

            if (end) {
                padding.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            } else {
                padding.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            }


            if (!setName) {
                name.setText("");
            }


            // Badges depend only on position, so they match the ranking once the list is sorted;
            // rows from 3 on hide the badge but keep its space.
            if (position == 0) {
                ranking.setVisibility(View.VISIBLE);
                ranking.setImageResource(R.drawable.first);
            } else if (position == 1) {
                ranking.setVisibility(View.VISIBLE);
                ranking.setImageResource(R.drawable.second);
            } else if (position == 2) {
                ranking.setVisibility(View.VISIBLE);
                ranking.setImageResource(R.drawable.third);
            } else {
                ranking.setVisibility(View.INVISIBLE);
            }

            if (!StringFormatUtil.isStringEmpty(detailInfo.childrenName)) {
                child.setVisibility(View.VISIBLE);
                child.setText("学生：" + detailInfo.childrenName);
            } else {
                child.setVisibility(View.GONE);
            }

            // Example: a value of 42 shows as "42%". The text is "0%" when no map has arrived yet
            // or the uid is absent from it.
            percent.setText((Closenesses == null ? 0 : Closenesses.get(detailInfo.uid, 0)) + "%");
            //头像
            if (TextUtils.isEmpty(detailInfo.avatarThumbnai)) {
                head.setTag(null);
                head.setImageResource(R.drawable.defaulthead);
            } else {
                //头像处理
                String headTag = (String) head.getTag();
                if (TextUtils.isEmpty(headTag) || !headTag.equals(detailInfo.avatarThumbnai)) {
                    head.setTag(detailInfo.avatarThumbnai);
                    //drawable
                    Drawable defaultDrawable = getResources().getDrawable(R.drawable.growth_default_head);
                    FileCacheForImage.DownloadImage(
                            detailInfo.avatarThumbnai,
                            head,
                            new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
                }
            }
        }
    }
}
