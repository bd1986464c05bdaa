/*
 * Shows and changes the settings of one group chat, identified by the class ID in the serializable
 * "IntentData" extra. The screen draws on two sources. One is a group row read from the local
 * cache (mGroupData), which drives the do-not-disturb switch, the mute label and the creator
 * checks for members and join type. The other is a server settings reply that fills the creator,
 * join type, names and notice fields. Row clicks go through mUnDoubleClickListener and mostly open
 * other screens. Do-not-disturb, disband and quit send TCP requests whose callbacks update the
 * cache, the local database and chat records; disband and quit then close the chat screen and this
 * one.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingCheckActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingGroupCardActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNewsActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNewsEditActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.classmember.ClassMemberJoinActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupData;
import garneRio.EduYunClient.support.db.dbdata.group.group.GroupDataDBImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * 群设置
 */
public class GroupSettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Read once in onCreate, before the layout is built. Every request and launched screen takes
     * the group's classID from it, and identityType 0 selects the disband path instead of quit.
     */
    private ActivityClassSettingIntentData intentData;
    private Switch messageSwitch;
    private TextView classCardText,myCardText,classCheckText,quitClassText,deleteClassText;

    /**
     * Set only by the settings reply and stays 0 until that reply arrives. The notice click
     * compares it with the user's uid, and the album screen receives it as targetUid.
     */
    private int creator;                //群主uid
    /**
     * Values 0 to 3 map to the four join labels in setCheckType; the value is passed unchanged to
     * the join-type screen.
     */
    private int checkType;              //群验证方式
    /**
     * These four strings stay null until the settings reply arrives. The reply handler then
     * replaces a missing or empty value with an empty string.
     */
    private String className;           //群名称
    private String nickName;            //自己群昵称
    private String noticeContent;       //群公告
    private String classCheckName;      //预留群别名

    /**
     * Cached group row for this user, reloaded in initData. When it is null, the notice, member
     * and join-type clicks show a network error, and the switch and mute label are not updated.
     */
    private GroupData mGroupData;

    private TextView mForbidStatusText;
    private View mForbidArrow;

    /**
     * Intent data must be read before initView, which chooses between the quit and disband labels
     * by identityType. initView must run before initData, because initData writes into the switch
     * and mute views that initView looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_group_chat_setting);
        initView();
        initData();
    }

    /**
     * When the user returns to this screen, onRestart has already reloaded mGroupData, so this
     * redraws the mute label from the fresh row.
     */
    @Override
    public void onResume() {
        super.onResume();
        setGagStatus();
    }

    protected void getIntentData() {
        this.intentData = (ActivityClassSettingIntentData) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * Binds each clickable row to the shared listener and keeps references to the text views that
     * the reply handler writes into.
     */
    private void initView(){
        findViewById(R.id.group_chat_setting_card).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_notice).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_album).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_member).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_join_type).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_my_card).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_search_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.group_chat_setting_clear_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.setting_class_exit).setOnClickListener(mUnDoubleClickListener);

        classCardText = (TextView) findViewById(R.id.setting_class_card_text);
        messageSwitch = (Switch) findViewById(R.id.setting_my_message_switch);
        myCardText = (TextView) findViewById(R.id.setting_my_card_text);
        classCheckText = (TextView) findViewById(R.id.text_setting_join_type);
        quitClassText = (TextView) findViewById(R.id.class_setting_quit_class_text);
        deleteClassText = (TextView) findViewById(R.id.class_setting_delect_class_text);

        // identityType 0 shows only the disband label and any other value shows only the quit
        // label. The exit dialog uses the same test to choose its request.
        if(intentData.identityType == 0){//班群主
            quitClassText.setVisibility(View.GONE);
            deleteClassText.setVisibility(View.VISIBLE);
        }else {
            quitClassText.setVisibility(View.VISIBLE);
            deleteClassText.setVisibility(View.GONE);
        }

        findViewById(R.id.group_setting_forbid_talk_panel).setOnClickListener(mUnDoubleClickListener);
        mForbidStatusText = (TextView) findViewById(R.id.group_setting_forbid_talk_status);
        mForbidArrow = findViewById(R.id.icon_next_forbid);
    }

    /**
     * The asynchronous settings request starts first, then the cached row is read synchronously.
     * The switch and mute label therefore show cached values at once, and the reply fills the text
     * labels later.
     */
    private void initData() {
        requestClassSettingInfo();
        mGroupData = DBCacheImpl.getGroupUserData(intentData.classID);
        resetMessageSwitch();
        setGagStatus();
    }

    /**
     * Coming back from another screen re-runs both the server request and the cache read, so edits
     * made there (notice, card, join type) appear here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }

    /**
     * The label reads "已开启" (on) when the base class has a nonzero is_gag, and "关闭" (off) when
     * is_gag is 0 or the base class is null. The arrow is hidden for user_identity above 2,
     * matching the click handler, which opens the mute screen only for identities of 2 or below.
     */
    private void setGagStatus() {
        if (mGroupData != null) {
            BaseClass baseClass = mGroupData.getBaseClass();
            boolean isGagClass = baseClass != null && baseClass.is_gag != 0;
            mForbidStatusText.setText(isGagClass ? "已开启" : "关闭");
            mForbidArrow.setVisibility(mGroupData.user_identity > 2 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("群设置");
        setDefaultBack();
    }

    /**
     * Builds the handler for every row bound in initView. The notice, member and join-type cases
     * first require the cached group row and show a network error message when it is missing.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.group_chat_setting_card:// 查看班牌
                        Intent intent = new Intent(GroupSettingActivity.this, ClassSettingNoticeActivity.class);
                        intent.putExtra("classId",intentData.classID);
                        intent.putExtra("pageIdentify",2);
                        startActivity(intent);
                        break;
                    case R.id.group_chat_setting_notice:// 设置群公告
                        if(mGroupData == null){
                            showMessage("网络异常，请稍后再试");
                           return;
                        }
                        // This owner check uses creator from the server reply, while the member
                        // and join-type cases compare against the cached base class creator. The
                        // creator gets ClassSettingNewsEditActivity and everyone else gets
                        // ClassSettingNewsActivity; both receive the current notice text.
                        if(creator == BaseData.getInstance(GroupSettingActivity.this).uid){
                            Intent notice = new Intent(GroupSettingActivity.this, ClassSettingNewsEditActivity.class);
                            notice.putExtra("classID",intentData.classID);
                            notice.putExtra("classNews",noticeContent);
                            notice.putExtra("identityType", intentData.identityType);
                            notice.putExtra("pageIdentify", 2);
                            startActivity(notice);
                        }else{
                            Intent notice = new Intent(GroupSettingActivity.this, ClassSettingNewsActivity.class);
                            notice.putExtra("classID",intentData.classID);
                            notice.putExtra("classNews",noticeContent);
                            notice.putExtra("identityType", intentData.identityType);
                            notice.putExtra("pageIdentify", 2);
                            startActivity(notice);
                        }
                        break;
                    case R.id.group_chat_setting_album:// 班群相册
                        IntentData_album_albumBrowseActivity albumData = new IntentData_album_albumBrowseActivity();
                        albumData.albumType = 1;
                        albumData.pageType = 2;
                        albumData.identity = intentData.identityType;
                        albumData.classId = intentData.classID;
                        albumData.targetUid = creator;
                        // The album title follows the same alias and name rule as setClassName.
                        if(!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(className)){
                            albumData.className = classCheckName + "(" + className + ")";
                        }else if(!StringFormatUtil.isStringEmpty(classCheckName)){
                            albumData.className = "" + classCheckName;
                        }else{
                            albumData.className = "" +  className;
                        }
                        Utility.PAGE = false;
                        Intent intent1 = new Intent(GroupSettingActivity.this, Album_activity_albumBrowse.class);
                        intent1.putExtra("IntentData", albumData);
                        startActivity(intent1);
                        break;
                    case R.id.group_chat_setting_member:// 群成员
                        if(mGroupData == null){
                            showMessage("网络异常，请稍后再试");
                           return;
                        }
                        // The member screen variant depends on whether the cached creator equals
                        // the user's uid. Both variants receive classID, identityType and
                        // groupType.
                        if(mGroupData.getBaseClass().creator == BaseData.getInstance(GroupSettingActivity.this).uid){
                            Intent member = new Intent(GroupSettingActivity.this, ClassMemberCreateActivity.class);
                            member.putExtra("classID",intentData.classID);
                            member.putExtra("identityType", intentData.identityType);
                            member.putExtra("groupType",intentData.groupType);
                            startActivity(member);
                        }else{
                            Intent member = new Intent(GroupSettingActivity.this, ClassMemberJoinActivity.class);
                            member.putExtra("classID",intentData.classID);
                            member.putExtra("identityType", intentData.identityType);
                            member.putExtra("groupType",intentData.groupType);
                            startActivity(member);
                        }
                        break;
                    case R.id.group_chat_setting_join_type: // 选择类型
                        if(mGroupData == null){
                            showMessage("网络异常，请稍后再试");
                           return;
                        }
                        // Only the creator can open the join-type screen; for anyone else this
                        // click does nothing.
                        if(mGroupData.getBaseClass().creator == BaseData.getInstance(GroupSettingActivity.this).uid) {
                            Intent checkIntent = new Intent(GroupSettingActivity.this, ClassSettingCheckActivity.class);
                            checkIntent.putExtra("classID", intentData.classID);
                            checkIntent.putExtra("checkType",checkType);
                            startActivity(checkIntent);
                        }
                        break;
                    case R.id.group_chat_setting_my_card:// 群名片
                        Intent cardIntent = new Intent(GroupSettingActivity.this,ClassSettingGroupCardActivity.class);
                        cardIntent.putExtra("classID", intentData.classID);
                        cardIntent.putExtra("uidTarget", BaseData.getInstance(GroupSettingActivity.this).uid);
                        cardIntent.putExtra("groupName",nickName);
                        cardIntent.putExtra("pageIdentify",2);
                        startActivity(cardIntent);
                        break;
                    case R.id.group_chat_setting_search_record:// 查找聊天记录
                        // The group is searched by its classID converted to a string. Request code
                        // 48 is matched again in onActivityResult.
                        ActivitySearchChatRecordIntentData recordIntentData = new ActivitySearchChatRecordIntentData();
                        recordIntentData.uid_target = intentData.classID + "";
                        recordIntentData.chat_type = ChatTypeUtils.ChatType.GROUP;
                        Intent searchIntent = new Intent(GroupSettingActivity.this,SearchChatRecordActivity.class);
                        searchIntent.putExtra("IntentData",recordIntentData);
                        startActivityForResult(searchIntent, 48);
                        break;
                    case R.id.group_chat_setting_clear_record: // 清空聊天记录
                        showDeleteDialog();
                        break;
                    case R.id.group_setting_forbid_talk_panel:
                        // Uses the same threshold as the arrow in setGagStatus, so identities
                        // above 2 get no reaction.
                        if (mGroupData != null && mGroupData.user_identity <= 2) {
                            ChatForbidSettingActivity.chatForbid(GroupSettingActivity.this, mGroupData.class_id);
                        }
                        break;
                    case R.id.setting_class_exit: // 解散或退出群组
                        // Both the dialog text and the confirm action switch on identityType: 0
                        // disbands, any other value quits. Network availability is checked only on
                        // confirm, so an offline tap still shows the dialog but sends nothing.
                        CommonDialog.Build(GroupSettingActivity.this).setTitle("提示").setMessage(intentData.identityType == 0?
                                "确定解散该群组吗？":"确定退出该群组吗？").setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!Utility.isNetworkAvailable(GroupSettingActivity.this)) {
                                    showMessage("网络异常");
                                    return;
                                }
                                if(intentData.identityType == 0) {
                                    requestDeleteGroup();
                                }else {
                                    requestQuitGroup();
                                }
                            }
                        }).showconfirm();
                        break;
                }
            }
        };
    }

    /**
     * 清空班群记录
     */
    private void showDeleteDialog() {
        // Clears records only locally, through ChatDBImpl.deleteGroupInfo with the group and user
        // IDs and ChatUtils.deleteGroupMessageListForUser; no server request is made. The success
        // message appears before the deletes, which run on the calling thread.
        CommonDialog.Build(GroupSettingActivity.this).setTitle("提示").setMessage("聊天记录清空后不可恢复").setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage("聊天记录已清空");
                ChatDBImpl chatDB = new ChatDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid);
                chatDB.deleteGroupInfo(intentData.classID + "", BaseData.getInstance(GroupSettingActivity.this).uid + "");
                ChatUtils.deleteGroupMessageListForUser(intentData.classID + "");
            }
        }).showconfirm();
    }

    /**
     * Only the do-not-disturb switch is routed here. resetMessageSwitch detaches this listener
     * during programmatic changes, so only user toggles arrive.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.setting_my_message_switch: //消息免打扰
                setMsgAvoid(isChecked);
                break;
        }
    }

    /**
     * Sends mode_type 1 when checked and 0 otherwise. The reply content must parse as the integer
     * 1 to count as success; a parse failure leaves res at 0, which shows "设置失败" and reverts the
     * switch. On success the cached mode_type is flipped rather than set from isChecked. This
     * agrees because resetMessageSwitch keeps the switch equal to the cached value: with cached 0,
     * the user checks, the server returns "1", and the cached value becomes 1.
     */
    private void setMsgAvoid(boolean isChecked) {
        try {
            JSONObject request = new JSONObject();
            request.put("uid", BaseData.getInstance(this).uid);
            request.put("class_id",intentData.classID);
            request.put("mode_type", isChecked == true?1:0);
            showLoad();
            mHostInterface.startTcp(this, 20, 3, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        int res = 0;
                        try {
                            res = Integer.valueOf(result.getContent());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(res == 1){
                            // Without a cached row, the server change still applies, but nothing
                            // is stored locally and no message appears.
                            if(mGroupData != null){
                                if(mGroupData.mode_type == 1){
                                    mGroupData.mode_type = 0;
                                    showMessage("消息免打扰已关闭");
                                }else{
                                    mGroupData.mode_type = 1;
                                    showMessage("消息免打扰已开启");
                                }

                                // Writes only the mode_type column, and hands the write to the
                                // DBThread.SEXEC executor.
                                DBThread.SEXEC.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        GroupDataDBImpl groupDataDB = new GroupDataDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid);
                                        groupDataDB.update(mGroupData,new String[]{"mode_type"});
                                    }
                                });
                            }
                        }else{
                            showMessage("设置失败");
                            resetMessageSwitch();
                        }
                    }else{
                        // A failed request shows the returned text and puts the switch back to the
                        // cached state.
                        showMessage(result.getContent());
                        resetMessageSwitch();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The listener is removed before setChecked so the programmatic change does not fire
     * onCheckedChanged and send another request. It is reattached in every case, so with a null
     * row the switch keeps its layout state but still reacts to the user.
     */
    private void resetMessageSwitch(){
        if(mGroupData != null){
            messageSwitch.setOnCheckedChangeListener(null);
            messageSwitch.setChecked(mGroupData.mode_type == 1);
        }
        messageSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 班群设置里面的资料请求
     */
    private void requestClassSettingInfo(){
        // Sends the key "classid", where the other requests here use "class_id". The reply is a
        // JSON object, and creator is read with getInt, so a reply without creator throws into the
        // catch and none of the later fields or labels are set. After parsing, the mute flag goes
        // to DBCacheImpl.setClassGagState and the labels are refreshed.
        try {
            JSONObject request = new JSONObject();
            request.put("classid",intentData.classID);
            request.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            mHostInterface.startTcp(this, 20, 8, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        try{
                            JSONObject response = new JSONObject(result.getContent());
                            creator = response.getInt("creator");                                       //群主uid
                            checkType = response.optInt("validate_type");                               //群验证方式
                            className = response.optString("name");                                      //群名称
                            if(StringFormatUtil.isStringEmpty(className)){
                                className = "";
                            }
                            // isNull is checked first because org.json's optString turns a JSON
                            // null into the text "null"; a missing key already yields an empty
                            // string.
                            if(response.isNull("class_check_name")){
                                classCheckName = "";                                                    //预留群别名
                            }else{
                                classCheckName = response.optString("class_check_name");                //预留群别名
                            }
                            noticeContent = response.optString("topic");                                //群公告
                            if(StringFormatUtil.isStringEmpty(noticeContent)){
                                noticeContent = "";
                            }
                            nickName = response.optString("nickname");                                  //自己群昵称
                            if(StringFormatUtil.isStringEmpty(nickName)){
                                nickName = "";
                            }
                            // A missing is_gag is stored as 0. setGagStatus then redraws from
                            // mGroupData's base class, which this method does not change itself.
                            DBCacheImpl.setClassGagState(GroupSettingActivity.this, intentData.classID, response.optInt("is_gag"));
                            setGagStatus();
                            setCheckType();
                            setClassName();
                            setNickName();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setNickName(){
        myCardText.setText(nickName);
    }

    /**
     * The alias comes first, with the plain name in parentheses when both exist. Alias "A" with
     * name "B" gives "A(B)", alias alone gives "A", and no alias gives the plain name.
     */
    private void setClassName(){
        String text = "";
        if(!StringFormatUtil.isStringEmpty(classCheckName) && !StringFormatUtil.isStringEmpty(className)){
            text = classCheckName + "(" + className + ")";
        }else if(!StringFormatUtil.isStringEmpty(classCheckName)){
            text = "" + classCheckName;
        }else{
            text = "" + className;
        }
        classCardText.setText(text);
    }

    /**
     * Values outside 0 to 3 leave the label as the layout or an earlier reply set it.
     */
    private void setCheckType() {
        switch (checkType) {
            case 0:
                classCheckText.setText(getString(R.string.class_setting_check_noneed));//无需验证
                break;
            case 1:
                classCheckText.setText(getString(R.string.class_setting_check_open));//开启验证
                break;
            case 2:
                classCheckText.setText(getString(R.string.class_setting_check_refuse));//拒绝加入
                break;
            case 3:
                classCheckText.setText(getString(R.string.group_setting_check_hide));//群对搜索隐藏
                break;
        }
    }

    /**
     * 解除群
     */
    private void requestDeleteGroup(){
        // Unlike setMsgAvoid, this reply is a JSON object whose "res" must be 1; a parse failure
        // counts as 0 and shows "操作失败". On success the local data is removed in order:
        // MessageUtil.updateGroupMsgRead, the cached group, the GroupData row when loaded, the
        // groupUserArray entry keyed by classID, the stored chat records and the message list
        // entry. Then ActivityListUtil closes ChatActivity and this screen finishes.
        try {
            JSONObject request = new JSONObject();
            request.put("class_id",intentData.classID);
            request.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            mHostInterface.startTcp(this, 22, 32, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        int nRes = 0;
                        try{
                            JSONObject response = new JSONObject(result.getContent());
                            nRes = response.optInt("res");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Cleanup runs only when res equals 1; any other value keeps all local
                        // data and the screen stays open.
                        if(nRes == 1){
                            showMessage("解散群组成功");
                            MessageUtil.updateGroupMsgRead(GroupSettingActivity.this,String.valueOf(intentData.classID));
                            DBCacheImpl.deleteUserGroup(GroupSettingActivity.this, intentData.classID);
                            GroupDataDBImpl groupDataDB = new GroupDataDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid);
                            if (mGroupData != null) groupDataDB.delete(mGroupData);
                            DBCache.groupUserArray.delete(intentData.classID);

                            //解散群的时候要删除聊天记录
                            ChatDBImpl chatDBImpl = new ChatDBImpl(GroupSettingActivity.this,BaseData.getInstance(GroupSettingActivity.this).uid);
                            chatDBImpl.deleteGroupInfo(intentData.classID + "","" + BaseData.getInstance(GroupSettingActivity.this).uid);
                            ChatUtils.deleteGroupMessageListForUser(intentData.classID + "");

                            ActivityListUtil.finishActivity(GroupSettingActivity.this,ChatActivity.class);

                            finish();
                        }else{
                            showMessage("操作失败");
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            // Hides the loading indicator if building or sending the request throws after
            // showLoad.
            dismissLoad();
            e.printStackTrace();
        }
    }

    /**
     * 退出群
     */
    private void requestQuitGroup(){
        // Leaves the group with the same reply format and success test as requestDeleteGroup. The
        // second startTcp argument is 35 instead of 32. The cleanup order also differs: chat
        // records are deleted before the GroupData row, and the message list entry comes last.
        // This catch does not hide the loading indicator.
        try {
            JSONObject request = new JSONObject();
            request.put("class_id",intentData.classID);
            request.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            mHostInterface.startTcp(this, 22, 35, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        int nRes = 0;
                        try{
                            JSONObject response = new JSONObject(result.getContent());
                            nRes = response.optInt("res");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(nRes == 1){
                            showMessage("退出群组成功");
                            MessageUtil.updateGroupMsgRead(GroupSettingActivity.this,String.valueOf(intentData.classID));
                            DBCacheImpl.deleteUserGroup(GroupSettingActivity.this, intentData.classID);

                            //退出群的时候要删除聊天记录
                            ChatDBImpl chatDBImpl = new ChatDBImpl(GroupSettingActivity.this,BaseData.getInstance(GroupSettingActivity.this).uid);
                            chatDBImpl.deleteGroupInfo(intentData.classID + "",BaseData.getInstance(GroupSettingActivity.this).uid + "");

                            GroupDataDBImpl groupDataDB = new GroupDataDBImpl(GroupSettingActivity.this, BaseData.getInstance(GroupSettingActivity.this).uid);
                            if (mGroupData != null) groupDataDB.delete(mGroupData);
                            DBCache.groupUserArray.delete(intentData.classID);

                            ChatUtils.deleteGroupMessageListForUser(intentData.classID + "");

                            ActivityListUtil.finishActivity(GroupSettingActivity.this,ChatActivity.class);

                            finish();
                        }else{
                            showMessage("操作失败");
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //搜索聊天记录结果返回给上一页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chat record chosen in the search screen is passed unchanged to whoever started this
        // screen, and this screen closes so the caller can use it. Cancelled or empty results
        // leave the screen open.
        if (resultCode == RESULT_OK && requestCode == 48 && data != null) {
            this.setResult(RESULT_OK, data);
            finish();
        }
    }
}
