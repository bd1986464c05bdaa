/*
 * Builds the member list for the id in classID from the DBCache.groupMembers cache, sorts it by
 * user_identity and shows it through MemberAdapter. The list is rebuilt by parseData on every
 * resume and whenever the cache-change listener sees a matching notice. The listener is registered
 * in onCreate and removed in onDestroy. A row tap either opens a bottom dialog of actions or the
 * member's profile. Removing a member shows a loading spinner, sends a TCP request, reports the
 * outcome and, on success, asks groupImpl to fetch again the list that matches groupType.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.classmember;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The owner's member list of a class, circle or group (extras classID, identityType, groupType
 * 0 class, 1 circle, 2 group). Tapping another member offers setting its admin level (classes)
 * and removing it (20/174 {class_id, uid, uid_target}); the list follows the member cache.
 */
public class ClassMemberCreateActivity extends BaseTitleActivity {
    /**
     * Rebuilt in place by parseData; adapter positions and click positions index straight into it,
     * so it must stay in the sorted order the adapter shows.
     */
    private final List<ClassDetailEntity> infoList = new ArrayList<>();
    private MemberAdapter adapter;
    private int classID;
    private int groupType;

    /**
     * Kept in a field so the same instance can be removed in onDestroy.
     */
    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int cacheKey, int fieldKey, long itemKey) {
            // True for class, circle and group member changes alike, whatever groupType this
            // screen shows; fieldKey 0 counts as a match for every id.
            boolean members = cacheKey == DBCacheChange.DATA_CHANGE_CLASS_MEMBER || cacheKey == DBCacheChange.DATA_CHANGE_CIRCLE_MEMBER
                    || cacheKey == DBCacheChange.DATA_CHANGE_GROUP_MEMBER;
            // a member sync ends with the init-state notice (type 1), whatever it changed
            if (cacheKey == DBCacheChange.DATA_CHANGE_ONE_INIT_STATE || members && (fieldKey == 0 || fieldKey == classID))
                parseData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras default to 0, which means class id 0 and the class titles and actions.
        // groupType is read before super.onCreate so it is already set if the base class builds
        // the title during that call.
        classID = getIntent().getIntExtra("classID", 0);
        groupType = getIntent().getIntExtra("groupType", 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_member_create);
        ListView list = (ListView) findViewById(R.id.class_member_create_list);
        adapter = new MemberAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClassDetailEntity entity = infoList.get(position);
                // The operate dialog is offered only for members other than the signed-in user
                // whose identity is not 0 (creator); tapping yourself or the creator opens that
                // user's profile.
                if (entity.uid != BaseData.getInstance(ClassMemberCreateActivity.this).uid && entity.user_identity != 0)
                    showOperate(entity);
                else
                    mHostInterface.goUserCenterActivity(ClassMemberCreateActivity.this, entity.uid);
            }
        });
        // Paired with the removal in onDestroy, so notices stop once the activity is gone.
        DBCacheChange.addDBCacheChangeListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume picks up changes made while another screen, such as the admin
        // setter, was on top.
        parseData();
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(groupType == 2 ? "群组成员" : groupType == 1 ? "圈子成员" : "班级成员");
    }

    /**
     * With nothing cached for classID the method returns without clearing, so the rows already
     * shown stay on screen.
     */
    private void parseData() {
        if (DBCache.groupMembers == null || DBCache.groupMembers.get(classID) == null)
            return;
        infoList.clear();
        LongSparseArray<MemberData> members = DBCache.groupMembers.get(classID);
        for (int i = 0; i < members.size(); i++)
            infoList.add(new ClassDetailEntity(members.valueAt(i)));
        // Ascending identity puts the creator (0) first, then levels 1 and 2, then the rest:
        // identities 3, 0, 2 come out as 0, 2, 3. Collections.sort is stable, so members with the
        // same identity keep the cache's key order.
        Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
            @Override
            public int compare(ClassDetailEntity a, ClassDetailEntity b) {
                return a.user_identity - b.user_identity;
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void showOperate(final ClassDetailEntity entity) {
        // The admin entry exists only for classes and only for members whose identity is not 3.
        final boolean admin = groupType == 0 && entity.user_identity != 3;
        String remove = groupType == 2 ? "移出群组" : groupType == 1 ? "移出圈子" : "移出班级";
        // With one item, position 0 means remove; that is why the handler checks admin together
        // with position 0.
        CharSequence[] items = admin ? new CharSequence[]{"设置管理员", remove} : new CharSequence[]{remove};
        OperateDialog dialog = mHostInterface.getBottomOperateDialog(this, items);
        dialog.setOnClickListener(new OperateDialog.OnOperateListener() {
            @Override
            public void OnClick(int position) {
                // Negative positions are ignored.
                if (position < 0)
                    return;
                if (admin && position == 0) {
                    Intent intent = new Intent(ClassMemberCreateActivity.this, ClassMemberSetAdminActivity.class);
                    intent.putExtra("classID", classID);
                    // The member's current identity goes as postType and its uid as uidTarget,
                    // together with the class id.
                    intent.putExtra("postType", entity.user_identity);
                    intent.putExtra("uidTarget", entity.uid);
                    startActivity(intent);
                } else {
                    // Removal always asks for confirmation first, naming the member as the rows
                    // do.
                    CommonDialog.Build(ClassMemberCreateActivity.this).setTitle("提示").setMessage("确定移出" + name(entity) + "？")
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestRemove(entity);
                                }
                            }).showconfirm();
                }
            }
        });
        dialog.show(this);
    }

    private void requestRemove(final ClassDetailEntity entity) {
        try {
            JSONObject json = new JSONObject();
            // class_id carries classID for circles and groups too; uid is the signed-in user and
            // uid_target the member being removed.
            json.put("class_id", classID);
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("uid_target", entity.uid);
            // The spinner starts only after the JSON is built, so a failure while putting fields
            // leaves no spinner behind. Every callback path dismisses it first.
            showLoad();
            mHostInterface.startTcp(this, 20, 174, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // There are three outcomes: a transport failure shows the returned content,
                    // content "1" means removed, and any other content shows a generic failure.
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                    } else if ("1".equals(result.getContent())) {
                        showMessage("已移出");
                        // Fetches again the list of the matching kind (2 groups, 1 circles,
                        // otherwise classes) so the cached membership reflects the removal.
                        if (groupType == 2)
                            groupImpl.requestGroups(ClassMemberCreateActivity.this, null);
                        else if (groupType == 1)
                            groupImpl.requestCircles(ClassMemberCreateActivity.this, null);
                        else
                            groupImpl.requestClasses(ClassMemberCreateActivity.this, null);
                    } else {
                        showMessage("移出失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first non-empty of groupName, markName, realName and nickName. If all are empty
     * it returns the uid as text, for example "1024". Shared by the dialog message and the row
     * label.
     */
    static String name(ClassDetailEntity e) {
        for (String s : new String[]{e.groupName, e.markName, e.realName, e.nickName})
            if (!StringFormatUtil.isStringEmpty(s))
                return s;
        return String.valueOf(e.uid);
    }

    final class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public Object getItem(int position) {
            return infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the name, post and avatar are all set on every call to avoid
            // leftovers from another member.
            if (convertView == null)
                convertView = LayoutInflater.from(ClassMemberCreateActivity.this).inflate(R.layout.item_class_member_create, parent, false);
            ClassDetailEntity entity = infoList.get(position);
            ((TextView) convertView.findViewById(R.id.class_member_create_name)).setText(name(entity));
            // The array is indexed by identity: 0 creator, 1 first-level admin, 2 second-level
            // admin, and 3 and 4 blank. Identity 3 with a childrenName shows "学生: " plus that name
            // instead. Values outside 0 to 4 show nothing.
            String[] posts = {"创建者", "一级管理员", "二级管理员", "", ""};
            int identity = entity.user_identity;
            ((TextView) convertView.findViewById(R.id.class_member_create_post))
                    .setText(identity == 3 && !StringFormatUtil.isStringEmpty(entity.childrenName) ? "学生: " + entity.childrenName
                            : identity >= 0 && identity < posts.length ? posts[identity] : "");
            FileCacheForImage.DisplayImage(entity.avatarThumbnai, (ImageView) convertView.findViewById(R.id.class_member_create_head),
                    FileCacheForImage.Options.getDefaultHeadOptions(ClassMemberCreateActivity.this));
            return convertView;
        }
    }
}
