/*
 * Lists the classes held in DBCache's two class arrays and lets the user act on one of them, in a
 * mode chosen by the launching Intent: sharing a ConsultingShareInfo into the class chat,
 * forwarding a chat message, or opening the class member list. onCreate reads the extras and
 * builds the views once, while onResume rebuilds the list from the cache each time and picks the
 * title's right-hand action from the static state in ContactsSelectedUtils, which other selection
 * screens also share. The right-hand action either returns the current selection as a
 * ContactsSelectedFile result or opens a join/create menu. ClassListAdapter serves mClassDatas,
 * and each ViewHolder draws one ClassData and sends its click to the current mode.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.support.util.intent_data.ConsultingShareInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.TitleRightMenu;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.GroupAvatar;

/**
 * 选择联系人的界面
*/
public class ContactsClassActivity  extends BaseTitleActivity {
    /**
     * Built on the first showRightMenu call and reused afterwards.
     */
    private TitleRightMenu rightMenu;
    private LinearLayout mApplyClassLayout;
    private RelativeLayout mClassContentLayout;
    private RecyclerView mClassRecyclerView;
    private ClassListAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Cleared and refilled in place by initData on every resume; the adapter reads this same list
     * object, so it must not be replaced.
     */
    private List<ClassData> mClassDatas = new ArrayList<>();
    private Button mJoinButton,mCreateButton;
    private LinearLayout mClassSearchLayout;
    /**
     * Set only when the "IntentData" extra is an ActivityChatIntentDataForForward; while non-null,
     * the screen is in forward mode and the title's right action is hidden.
     */
    private ActivityChatIntentDataForForward mForwardData;
    /**
     * When non-null, the screen is in share mode, which wins over forward mode when a row is
     * clicked.
     */
    public ConsultingShareInfo mShareInfo;//共享微服务信息

    /**
     * Stores the data under "IntentData"; onCreate keeps it only if it is forward data, so any
     * other EduYunIntentData type opens the screen in plain mode.
     */
    public static void go(Activity activity, EduYunIntentData eduYunIntentData){
        Intent intent = new Intent(activity, ContactsClassActivity.class);
        intent.putExtra("IntentData",eduYunIntentData);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen in share mode through the "share_info_data" extra.
     */
    public static void go(Activity activity, ConsultingShareInfo shareInfo){
        Intent intent = new Intent(activity, ContactsClassActivity.class);
        intent.putExtra("share_info_data",shareInfo);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_class_list);

        // getSerializableExtra yields null when the extra is absent, so mShareInfo stays null
        // outside share mode.
        mShareInfo = (ConsultingShareInfo) getIntent().getSerializableExtra("share_info_data");
        if (getIntent().getSerializableExtra("IntentData")!=null&&getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward){
            mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
        }
        // Must run after the extras are read, because initView hides the search row when
        // mShareInfo is set.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the title is chosen, because the empty-list branch below checks
        // mAdapter.getItemCount(), which reflects the list initData has just rebuilt.
        initData();

        if(ContactsSelectedUtils.forResult()){
            // With 3 people selected the title reads "完成(3人)", and the span from the last "(" to
            // the end colours only "(3人)" orange.
            String s = "完成(" + ContactsSelectedUtils.selectedData.size()+"人)";
            SpannableStringBuilder styledText = new SpannableStringBuilder(s);
            styledText.setSpan(new ForegroundColorSpan(0xffff9900),
                    s.lastIndexOf("("),s.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleRight(styledText);
        }else if (mForwardData!=null){
            //如果是转发消息过来，则隐藏
            removeRight();
        }else if (mAdapter.getItemCount()==0){
            removeRight();
        }else{
            setTitleRightImage(R.drawable.add_black);
        }
        // Outside result mode the shared selection is emptied on every resume.
        if(!ContactsSelectedUtils.forResult()){
            ContactsSelectedUtils.clear();
        }
        // Once completeChosed has been set, here or on a later selection screen, resuming this
        // screen finishes it straight away, so the whole selection chain closes.
        if(ContactsSelectedUtils.completeChosed()){
            finish();
        }
        // Set on every resume, after the checks above.
        ContactsSelectedUtils.sSendType = 2;
    }

    @Override
    public void initTitle() {
        setTitleMiddle("班级");
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Both branches return the current selection in a ContactsSelectedFile under "result" and
        // mark the choice complete; the first one applies only when forGrowth holds and nothing is
        // selected, and it returns early so the result-mode branch is skipped.
        if (ContactsSelectedUtils.forGrowth()&&ContactsSelectedUtils.selectedData.size()==0){
            //如果是无作用域的权限设置，且没有选中任何角色，表示所有人都可见,记录是否勾选了完成，来结束选择角色界面
            ContactsSelectedUtils.completeChosed(true);
            Intent data = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            data.putExtra("result", file);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        //判断是否是选择联系人页面过来的
        if(ContactsSelectedUtils.forResult()){
            //记录是否勾选了完成，来结束选择联系人界面
            ContactsSelectedUtils.completeChosed(true);
            Intent data = new Intent();
            ContactsSelectedFile file = new ContactsSelectedFile();
            file.selectedData = ContactsSelectedUtils.selectedData;
            data.putExtra("result", file);
            setResult(RESULT_OK, data);
            finish();
        }else {
            showRightMenu();
        }
    }

    private void initView(){
        // class_contact_search is the id handled by the switch in getUnDoubleClickListener, which
        // opens SearchTypeActivity with 1.
        findViewById(R.id.class_contact_search).setOnClickListener(mUnDoubleClickListener);
        mClassContentLayout = findViewById(R.id.class_list_content);
        mApplyClassLayout = findViewById(R.id.action_apply_add_class);
        mJoinButton = findViewById(R.id.join_class);
        mJoinButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent = new Intent(ContactsClassActivity.this, ClassUserEnterSearchActivity.class);
                // The "加入班级" menu item opens the same screen with the same pageIdentity of 1.
                intent.putExtra("pageIdentity",1);
                startActivity(intent);
            }
        });
        mCreateButton = findViewById(R.id.create_class);
        // Under isShanxi both this button and the matching "创建班级" menu item are left out.
        mCreateButton.setVisibility(EduYunClientApp.isShanxi()?View.GONE:View.VISIBLE);
        mCreateButton.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Reset to false before every ClassCreateActivity launch, as the menu item also
                // does.
                Utility.PAGE_TYPE = false;
                Intent intent = new Intent(ContactsClassActivity.this, ClassCreateActivity.class);
                startActivity(intent);
            }
        });
        mClassRecyclerView = (RecyclerView)findViewById(R.id.classRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mClassRecyclerView.setLayoutManager(mLinearLayoutManager);
        mClassRecyclerView.setHasFixedSize(true);
        mAdapter = new ClassListAdapter();
        mClassRecyclerView.setAdapter(mAdapter);
        mClassSearchLayout = (LinearLayout) findViewById(R.id.class_search_layout);
        // Decided once in onCreate, so this visibility does not follow later changes to forGrowth.
        if (ContactsSelectedUtils.forGrowth()||mShareInfo!=null){
            mClassSearchLayout.setVisibility(View.GONE);
        }else {
            mClassSearchLayout.setVisibility(View.VISIBLE);
        }

    }

    private void showRightMenu(){
        // Because the menu is built only once, isShanxi is read only on that first build.
        if (rightMenu==null){
            List<TitleRightMenu.MenuItem> items = new ArrayList<>();
            TitleRightMenu.MenuItem item = new TitleRightMenu.MenuItem();
            item.mImageRes = R.drawable.joingroups;
            item.mItemStr = "加入班级";
            item.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ContactsClassActivity.this, ClassUserEnterSearchActivity.class);
                    intent.putExtra("pageIdentity",1);
                    startActivity(intent);
                }
            };
            items.add(item);
            if(!EduYunClientApp.isShanxi()) {
                item = new TitleRightMenu.MenuItem();
                item.mImageRes = R.drawable.creategroup;
                item.mItemStr = "创建班级";
                item.mClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.PAGE_TYPE = false;
                        Intent intent = new Intent(ContactsClassActivity.this, ClassCreateActivity.class);
                        startActivity(intent);
                    }
                };
                items.add(item);

            }

            rightMenu = new TitleRightMenu(this,items);
        }
        rightMenu.show();
    }

    private void initData(){

        // The list is rebuilt only when at least one cache array is non-null; the content layout
        // and the join/create layout are always shown one at a time.
        if (!(DBCache.classUserArray==null&& DBCache.classStudentArray==null)){
            mClassDatas.clear();
            if (DBCache.classUserArray.size()>0||DBCache.classStudentArray.size()>0){
                mClassContentLayout.setVisibility(View.VISIBLE);
                mApplyClassLayout.setVisibility(View.GONE);
                if (DBCache.classUserArray.size()>0){
                    ClassData classData ;
                    for (int i = 0; i < DBCache.classUserArray.size(); i++) {
                        // The array is walked by index, and each value's class_id is then looked
                        // up again by key in the same array; only hits are added. User classes
                        // come first, then student classes, and a class appears once for each
                        // array that holds it.
                        ClassData classUserData = DBCache.classUserArray.valueAt(i);
                        classData = DBCache.classUserArray.get(classUserData.class_id);
                        if (classData!=null){
                            mClassDatas.add(classData);
                        }
                    }
                }
                if (DBCache.classStudentArray.size()>0){
                    ClassData classData ;
                    for (int i = 0; i < DBCache.classStudentArray.size(); i++) {
                        ClassData classStudentData = DBCache.classStudentArray.valueAt(i);
                        classData = DBCache.classStudentArray.get(classStudentData.class_id);
                        if (classData!=null){
                            mClassDatas.add(classData);
                        }
                    }
                }
                // Only the non-empty branch notifies the adapter.
                mAdapter.notifyDataSetChanged();
            }else{
                mClassContentLayout.setVisibility(View.GONE);
                mApplyClassLayout.setVisibility(View.VISIBLE);
            }
        }else{
            mClassContentLayout.setVisibility(View.GONE);
            mApplyClassLayout.setVisibility(View.VISIBLE);
        }

    }

    private class ClassListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of item_contact_class is cast to RelativeLayout; attachToRoot is false so
            // the RecyclerView can attach the row itself.
            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_contact_class, parent, false);
            return new ViewHolder(rl);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // position indexes mClassDatas directly, which stays in step with getItemCount.
            holder.setContent(mClassDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return mClassDatas.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * Replaced on every bind; the click listener reads it at click time, so a recycled row
         * acts on the class it currently shows.
         */
        private ClassData mClassData;

        private GroupAvatar mAvatar;
        private ImageView mCertificationView;
        private TextView mClassNameText;
        private TextView mClassNoticeText;

        public ViewHolder(View itemView) {
            super(itemView);
            // Share mode is checked first, then forward mode; otherwise the class member list
            // opens.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if(mShareInfo!=null){
                        sendShareMessage(mClassData.class_id);
                    }else if(mForwardData!=null){
                        //判断是否是选择转发页面过来的
                        ChatForwardUtil.sendForwardMessage(ContactsClassActivity.this,mForwardData,String.valueOf(mClassData.class_id),true);
                        // After sending, control goes back to the activity recorded in the forward
                        // data.
                        ActivityListUtil.BackActivity(ContactsClassActivity.this,mForwardData.activity);
                    }else {
                        // The class_type comes from the base class, or 0 when there is no base
                        // class.
                        ClassMemberActivity.go(ContactsClassActivity.this,mClassData.class_id,false,mClassData.getBaseClass()==null?0:mClassData.getBaseClass().class_type, null);
                    }
                }
            });
            mAvatar = (GroupAvatar)itemView.findViewById(R.id.avatar);
            // Placeholders used until setGroupUrls supplies images; group avatars get a light grey
            // background.
            mAvatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded),new ColorDrawable(0xffdddedf));
            mAvatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.growth_default_head));


            mCertificationView = (ImageView) itemView.findViewById(R.id.certification);
            mClassNameText = (TextView)itemView.findViewById(R.id.class_name);
            mClassNoticeText = (TextView)itemView.findViewById(R.id.class_notice);
        }

        public void setContent(ClassData classData){
            mClassData = classData;
            // When the base class is present, the member count is appended in parentheses; for
            // "Class A(45)" only "(45)" is colored.
            String class_name =  mClassData.getClassName() +(mClassData.getBaseClass()==null?"":"("+classData.getBaseClass().chatroom_user_count+")");
            // "暂无公告" is shown when there is no base class or its news is empty.
            mClassNoticeText.setText(mClassData.getBaseClass()==null||TextUtils.isEmpty(mClassData.getBaseClass().news) ? "暂无公告" : mClassData.getBaseClass().news);
            SpannableStringBuilder styledText = new SpannableStringBuilder(class_name);
            // Without a base class no "(" is appended, so the span is skipped. lastIndexOf finds
            // the appended count even when the class name itself contains "(".
            if (mClassData.getBaseClass()!=null) {
                styledText.setSpan(new ForegroundColorSpan(0xffff9900),
                        class_name.lastIndexOf("("),class_name.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mClassNameText.setText(styledText);
            if (classData != null && classData.getBaseClass() != null) {
                mAvatar.setGroupUrls(classData.getBaseClass().getImgs());
            }
            // The user cache is tried before the student cache; the badge can only show when
            // either one holds this class.
            ClassData classUserData = DBCacheImpl.getClassUserData(mClassData.class_id);
            if (classUserData==null){
                classUserData = DBCacheImpl.getClassStudentData(mClassData.class_id);
            }
            // vali_status 1 shows the certified badge, -1 shows the uncertified badge, and any
            // other value hides the badge.
            if(classUserData!=null&&mClassData.vali_status == 1){
                mCertificationView.setVisibility(View.VISIBLE);
                mCertificationView.setImageResource(R.drawable.certification);
            }else if(classUserData!=null&&mClassData.vali_status == -1){
                mCertificationView.setVisibility(View.VISIBLE);
                mCertificationView.setImageResource(R.drawable.notcertification);
            }else{
                mCertificationView.setVisibility(View.GONE);
            }
        }
    }

    private void sendShareMessage(int classId){
        ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
        intentData.classID=classId;
        // The identity comes from the user cache, then from the student cache; if neither holds
        // the class, it is -1.
        if (DBCacheImpl.getClassUserData(intentData.classID)!=null){
            intentData.identityType= DBCacheImpl.getClassUserData(intentData.classID).user_identity;
        }else if (DBCacheImpl.getClassStudentData(intentData.classID)!=null){
            intentData.identityType=DBCacheImpl.getClassStudentData(intentData.classID).user_identity;
        }else {
            intentData.identityType=-1;
        }
        // -1, from a cache miss or stored as the identity itself, becomes 3; a class in neither
        // cache is therefore sent with identity 3.
        if (intentData.identityType==-1){
            //数据库无用户信息时，使用默认身份类型
            intentData.identityType=3;
        }
        // Always 0 for a share.
        intentData.groupType = 0;

        intentData.sharInfo = mShareInfo;
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("IntentData",intentData);
        startActivity(intent);

        // Runs after the chat is launched and marks the class group's messages read, keyed by
        // classId as a string.
        MessageUtil.updateGroupMsgRead(this,String.valueOf(classId));
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Only class_contact_search is handled; clicks on any other id are ignored.
                switch (v.getId()){
                    case R.id.class_contact_search:
                        SearchTypeActivity.go(ContactsClassActivity.this, 1);
                        break;
                }
            }
        };
    }
}
