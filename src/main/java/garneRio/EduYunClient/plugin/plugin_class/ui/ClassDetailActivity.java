/*
 * Shows one class's members, built from the cached group members for the class id passed in the
 * intent, grouped by identity, with identity-3 entries ordered by closeness. Member data goes from
 * DBCache into infoList through parseData. sortlist orders it, and the list is then handed to
 * ClassDetailAdapter; closeness results and cache-change events both resort or rebuild that same
 * list. Typing in the search bar points the adapter at a filtered copy and leaves infoList
 * untouched. The title-bar menu opens chat, class settings, and either a contact-teacher or an
 * invite screen, and public helpers open the closeness and profile screens.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.Closeness;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassDetailAdapter;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.plugin.plugin_class.view.PinnedSectionListView;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactTeacherActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassDetailActivity extends BaseTitleActivity {
    /**
     * Full sorted list, including the single header entry; search results are filtered from it in
     * order, so its sort order is also the order shown while searching.
     */
    private List<ClassDetailEntity> infoList = new ArrayList<>();
    //搜索结果
    private List<ClassDetailEntity> searchResultList = new ArrayList<>();
    //搜索成员栏
    private EditText search;
    //ListView
    private PinnedSectionListView listView;
    //ListViewAdapter
    private ClassDetailAdapter adapter;
    //班级id
    int mClassId;
    //操作面板
    private OperateDialog operPanel;
    //通讯录亲密度
    LongSparseArray<Integer> Closenesses;

    /**
     * Closeness callback: it stops the refresh spinner, and nothing else in this activity does.
     * The map is stored before sortlist runs because the comparator reads the field; a null map
     * makes identity-3 members tie.
     */
    Closeness.onClosenessListener listener = new Closeness.onClosenessListener() {
        @Override
        public void result(LongSparseArray<Integer> Closenesses) {
            classDetailXRefreshView.stopRefresh();
            ClassDetailActivity.this.Closenesses = Closenesses;
            adapter.setCloseness(Closenesses);
            sortlist();
            adapter.setInfoList(infoList);
        }
    };

    /**
     * Type 1 events always rebuild the list; type 5 events rebuild it only when classId is 0 or
     * this class's id.
     */
    DBCacheChange.onDBCacheChangeListener dataChangeListener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int classId, long uid) {
            if (type == 1) {
                parseData();
            } else if (type == 5) {
                if (classId == 0 || classId == mClassId) {
                    parseData();
                }
            }
        }
    };
    XRefreshView classDetailXRefreshView;
    /**
     * Only failures are reported; no member data is read from the result string, since the list is
     * rebuilt from DBCache in parseData.
     */
    onRequestListener classes_listener = new onRequestListener() {
        @Override
        public void onResult(boolean success, String result) {
            dismissLoad();
            if (!success) {
                showMessage(result);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, which finishes the activity before any view or listener is set
        // up.
        mClassId = getIntent().getIntExtra("IntentData", 0);
        if (mClassId == 0) {
            showMessage("classid 0");
            finish();
            return;
        }
        setContentView(R.layout.activity_class_detail);
        // init must run before parseData, because parseData hands the list to the adapter that
        // init creates.
        init();
        DBCacheChange.addDBCacheChangeListener(dataChangeListener);
        // Shows whatever members are already cached; the closeness request that follows resorts
        // them when its result comes back.
        parseData();
        //获取亲密度
        Closeness.getCloseness(ClassDetailActivity.this, mClassId, listener);
    }

    @Override
    public void onDestroy() {
        // Removes the listener added through the static registry in onCreate, so cache changes
        // stop reaching this destroyed activity.
        DBCacheChange.removeDBCacheChangeListener(dataChangeListener);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible; on first launch this repeats the closeness
        // request already made in onCreate.
        groupImpl.requestClasses(ClassDetailActivity.this, classes_listener);
        //获取亲密度
        Closeness.getCloseness(ClassDetailActivity.this, mClassId, listener);
    }

    /**
     * Returns early, keeping the current list, when the cache or this class's entry is missing.
     * One header entry (type 1, identity 3) is inserted the first time a member whose identity is
     * not 3 appears, so there is no header if every member has identity 3. Example: identities 2,
     * 3, 1 yield header, 2, 3, 1, which sortlist reorders to 1, 2, header, 3.
     */
    private void parseData() {
        if (DBCache.groupMembers == null || DBCache.groupMembers.get(mClassId) == null)
            return;
        infoList.clear();
        LongSparseArray<MemberData> memberDatas = DBCache.groupMembers.get(mClassId);
        boolean employees = false;
        for (int i = 0; i < memberDatas.size(); i++) {
            MemberData member = memberDatas.valueAt(i);
            //老师与其他
            if (!employees && member.user_identity != 3) {
                employees = true;
                ClassDetailEntity classDetailEntity = new ClassDetailEntity();
                classDetailEntity.type = 1;
                classDetailEntity.user_identity = 3;
                infoList.add(classDetailEntity);
            }
            ClassDetailEntity classDetailEntity = new ClassDetailEntity(member);
            classDetailEntity.type = 0;
            infoList.add(classDetailEntity);
        }
        sortlist();
        adapter.setInfoList(infoList);
    }

    /**
     * 成员分类排序
     */
    public void sortlist() {
        // Entries whose identity is not 3 come first, ascending by identity. All identity-3
        // entries follow, with the type-1 header before type-0 members and members by descending
        // closeness. A uid missing from the map counts as 0. Collections.sort is stable, so ties
        // keep parseData's order. Example: closenesses 10 and 40 put the 40 member first.
        Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
            @Override
            public int compare(ClassDetailEntity classDetailEntity, ClassDetailEntity t1) {
                if (classDetailEntity.user_identity == 3) {
                    if (t1.user_identity == 3) {//老师
                        if (classDetailEntity.type > t1.type) {
                            return -1;
                        } else if (classDetailEntity.type < t1.type) {
                            return 1;
                        } else {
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
                    }
                    return 1;
                }
                if (t1.user_identity == 3) {
                    return -1;
                }

                if (classDetailEntity.user_identity > t1.user_identity) {
                    return 1;
                } else if (classDetailEntity.user_identity < t1.user_identity) {
                    return -1;
                }
                return 0;
            }
        });
    }

    //初始化界面
    private void init() {
        classDetailXRefreshView = (XRefreshView) findViewById(R.id.class_detail_top);
        classDetailXRefreshView.setNestedScrollView(R.id.class_detail_list_view);
        classDetailXRefreshView.setPullRefreshEnable(true);
        classDetailXRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        classDetailXRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        // Pull-to-refresh repeats the onStart requests; the spinner is stopped by the closeness
        // callback.
        classDetailXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh() {
                //网络部分
                groupImpl.requestClasses(ClassDetailActivity.this, classes_listener);
                //获取亲密度
                Closeness.getCloseness(ClassDetailActivity.this, mClassId, listener);
            }
        });
        search = ((EditText) findViewById(R.id.class_detail_search_bar));
        // 添加文本改变监听器
        search.addTextChangedListener(new MyTextWatcher());
        //listviewadapter
        listView = ((PinnedSectionListView) findViewById(R.id.class_detail_list_view));
        adapter = new ClassDetailAdapter(this, mClassId);
        listView.setAdapter(adapter);
    }


    @Override
    public void initTitle() {
        // The title is the cached name for mClassId; clicks on the right image arrive in
        // onClickRight.
        setTitleMiddle(DBCacheImpl.getClassName(mClassId));
        setDefaultBack();
        ImageView titleSetting = new ImageView(this);
        titleSetting.setImageResource(R.drawable.top_bar);
        titleSetting.setDuplicateParentStateEnabled(true);
        setTitleRight(titleSetting);
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickRight() {
        // The dialog is built once and reused, so its labels reflect the class type at the first
        // click. class_type 0 gets the invite item and any other value gets contact-teacher.
        if (operPanel == null) {
            String[] items;
            if (DBCacheImpl.getBaseClass(mClassId).class_type != 0) {//班级群
                items = new String[]{"发起会话", "班级资料", "联系老师"};
            } else {//教师组
                items = new String[]{"发起会话", "班级资料", "添加/邀请成员"};
            }
            operPanel = mHostInterface.getBottomOperateDialog(this, items);
            operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0://发起会话
                            // Opens group chat, passing the class id, group type 0 and the user's
                            // identity in this class.
                            ActivityChatIntentDataForGroup a_C_GinData = new ActivityChatIntentDataForGroup();
                            a_C_GinData.classID = mClassId;
                            a_C_GinData.groupType = 0;
                            a_C_GinData.identityType = DBCacheImpl.getClassIdentity(mClassId);
                            Intent intent = new Intent(ClassDetailActivity.this, ChatActivity.class);
                            intent.putExtra("IntentData", a_C_GinData);
                            startActivity(intent);
                            break;
                        case 1://班级资料
                            ActivityClassSettingIntentData classsettingIntent = new ActivityClassSettingIntentData();
                            classsettingIntent.classID = mClassId;
                            classsettingIntent.identityType = DBCacheImpl.getClassIdentity(mClassId);
                            Intent classsettingintent = new Intent(ClassDetailActivity.this, ClassSettingActivity.class);
                            classsettingintent.putExtra("IntentData", classsettingIntent);
                            startActivity(classsettingintent);
                            break;
                        case 2://联系老师或添加成员
                            // The class type is re-read at click time and matches the label choice
                            // above: non-zero opens the teacher contact screen with the id under
                            // class_id, and 0 opens the notice screen.
                            if (DBCacheImpl.getBaseClass(mClassId).class_type != 0) {
                                //班级群
                                Intent contactTeacherIntent = new Intent(ClassDetailActivity.this, ContactTeacherActivity.class);
                                contactTeacherIntent.putExtra("class_id", mClassId);
                                startActivity(contactTeacherIntent);
                            } else {
                                //添加群成员
                                ActivityClassCreateSendNoticeIntentData a_C_C_S_Noti_data = new ActivityClassCreateSendNoticeIntentData();
                                a_C_C_S_Noti_data.ClassID = mClassId;
                                Intent classCreateSendNoticeIntent = new Intent(ClassDetailActivity.this, ClassCreateSendNoticeActivity.class);
                                classCreateSendNoticeIntent.putExtra("IntentData", a_C_C_S_Noti_data);
                                startActivity(classCreateSendNoticeIntent);
                            }
                            break;
                    }
                }
            });
        }
        operPanel.show(this);
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit re-filters the full list, so deleting characters widens the results again.
            search(editable.toString());
        }
    }

    /**
     * Empty input restores infoList. Otherwise the reused searchResultList is cleared and refilled
     * with the entries whose contains accepts the text, keeping infoList's order.
     */
    private void search(String content) {
        if (StringFormatUtil.isStringEmpty(content)) {
            adapter.setInfoList(infoList);
            adapter.notifyDataSetChanged();
        } else {
            searchResultList.clear();
            //开始检索
            ClassDetailEntity item;
            for (int i = 0; i < infoList.size(); i++) {
                item = infoList.get(i);
                if (item.contains(content)) {
                    searchResultList.add(item);
                }
            }
            adapter.setInfoList(searchResultList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The extras classID, uid and teacher are exactly the keys ClassDetailClosenessActivity reads.
     * teacher, used there as the title, is the first non-empty value of groupName, markName,
     * realName and nickName, or an empty string.
     */
    public void goIntimacySign(int mClassId, ClassDetailEntity uidPairsNameHead) {
        Intent intent = new Intent(ClassDetailActivity.this, ClassDetailClosenessActivity.class);
        intent.putExtra("classID", mClassId);
        intent.putExtra("uid", uidPairsNameHead.uid);
        if (!StringFormatUtil.isStringEmpty(uidPairsNameHead.groupName)) {
            intent.putExtra("teacher", uidPairsNameHead.groupName);
        } else if (!StringFormatUtil.isStringEmpty(uidPairsNameHead.markName)) {
            intent.putExtra("teacher", uidPairsNameHead.markName);
        } else if (!StringFormatUtil.isStringEmpty(uidPairsNameHead.realName)) {
            intent.putExtra("teacher", uidPairsNameHead.realName);
        } else if (!StringFormatUtil.isStringEmpty(uidPairsNameHead.nickName)) {
            intent.putExtra("teacher", uidPairsNameHead.nickName);
        } else {
            intent.putExtra("teacher", "");
        }

        startActivity(intent);
    }

    /**
     * Opens the profile screen for uid through the host interface.
     */
    public void goClickPanel(long uid) {
        HostImpl.getHostInterface(this).goUserCenterActivity(this, uid);
    }
}
