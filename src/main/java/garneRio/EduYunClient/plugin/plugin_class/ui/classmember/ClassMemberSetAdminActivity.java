/*
 * Lets the user choose admin level 1 or 2 for one class member, or neither, which is stored as 4,
 * and sends the choice to the server. The intent supplies classID, the member's current identity
 * (postType) and the target uid; checkType starts equal to postType and the two panel clicks
 * change it as mutually exclusive toggles. Confirming sends TCP command 20/4 only when the choice
 * differs, and request_SetAdmin_listener routes the reply through operationFun and
 * operationFunForClass, which on status 1 writes the new identity into DBCacheImpl and closes the
 * screen.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui.classmember;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 设置班级管理员权限
 */
public class ClassMemberSetAdminActivity extends BaseTitleActivity implements View.OnClickListener {

    private int classID;
    private int postType;
    private long targetUid;

    private int checkType;

    private CheckBox one;
    private CheckBox two;

    RelativeLayout setOne;
    RelativeLayout setTwo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_member_admin_set);
        getIntentData();
        initView();
    }

    public void getIntentData(){
        classID = getIntent().getIntExtra("classID", 0);
        // A missing postType defaults to 4, which setCheck shows as neither box checked.
        postType = getIntent().getIntExtra("postType", 4);
        targetUid = getIntent().getLongExtra("uidTarget", 0);
        // checkType starts equal to postType so that onClickRight can tell whether the user
        // changed anything.
        checkType = postType;
    }

    private void initView() {
        one = (CheckBox) findViewById(R.id.class_member_setadmin_type_one);
        two = (CheckBox) findViewById(R.id.class_member_setadmin_type_two);
        setOne = (RelativeLayout) findViewById(R.id.class_member_setadmin_type_one_panel);
        setTwo = (RelativeLayout) findViewById(R.id.class_member_setadmin_type_two_panel);
        setOne.setOnClickListener(this);
        setTwo.setOnClickListener(this);
        setCheck();
    }

    /*
    * 设置默认选中
    * */
    private void setCheck() {
        // Any postType other than 1 or 2 leaves both boxes unchecked.
        switch (checkType) {
            case 1:
                one.setChecked(true);
                break;
            case 2:
                two.setChecked(true);
                break;
            //其他情况全部都未选中
            default:
                one.setChecked(false);
                two.setChecked(false);
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("选择管理员权限");
        setDefaultBack();
        setTitleRight("确定");
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
        finish();
    }

    @Override
    public void onClickRight() {
        // An unchanged choice closes the screen without sending a request.
        if (checkType != postType) {
            requestSetAdmin();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_member_setadmin_type_one_panel:
                // Tapping a panel whose box is already checked clears it and sets checkType to 4;
                // otherwise that box is checked and the other cleared, so at most one is ever
                // checked.
                if (one.isChecked()) {
                    one.setChecked(false);
                    checkType = 4;
                } else {
                    two.setChecked(false);
                    one.setChecked(true);
                    checkType = 1;
                }
                break;
            case R.id.class_member_setadmin_type_two_panel:
                if (two.isChecked()) {
                    two.setChecked(false);
                    checkType = 4;//两个都不选
                } else {
                    one.setChecked(false);
                    two.setChecked(true);
                    checkType = 2;
                }
                break;
        }
    }

    //设置成员权限的监听
    final onTcpListener request_SetAdmin_listener = new onTcpListener() {

        @Override
        public void onResult(Context context, TcpResult result) {
            dismissLoad();
            // A null or unsuccessful result only hides the loading indicator, with no message, and
            // the screen stays open.
            if (result == null) return;
            if (!result.isSuccessed())
                return;
            operationFun(result);
        }
    };

    /*
    * 向服务器请求设置班级成员身份
    * */
    private void requestSetAdmin(){
        try {
            JSONObject m_root = new JSONObject();
            m_root.put("uid",targetUid);//被设置人的id
            m_root.put("uid_from", BaseData.getInstance(this).uid);//操作人的id
            m_root.put("class_id",classID);//班级id
            m_root.put("user_identity",checkType == 0?4:checkType);
            //身份为0时按4提交
            //数据请求中
            showLoad();
            // Main command 20 and sub-command 4 are the values that operationFun and
            // operationFunForClass match when the reply arrives.
            HostImpl.getHostInterface(this).startTcp(this, 20, 4, m_root.toString(), request_SetAdmin_listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
    * 解析班级/群组成员请求数据
    * */
    private void operationFun(TcpResult result) {
        switch (result.getMaincommond()) {
            case 20:
                operationFunForClass(result);
                break;
            default:
                break;
        }
    }

    private void operationFunForClass(TcpResult result) {
        switch (result.getSubcommond()) {
            case 4:
                try {
                    int status = 0;
                    try {
                        // A reply whose content is not an integer leaves status at 0, which shows
                        // the failure message.
                        status = Integer.valueOf(result.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = 0;
                    }
                    switch (status) {
                        case 1:
                            showMessage("修改成功");
                            // The local cache gets the same mapped identity that was sent, so a
                            // checkType of 0 is stored as 4 in both places.
                            DBCacheImpl.setUser_identity(getApplicationContext(), classID, targetUid, checkType == 0 ? 4 : checkType); //同步到数据库
                            finish();
                            break;
                        default:
                            showMessage("修改失败");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
