/*
 * Edits the remark shown for a friend, whose id arrives in the "uid" extra, with the current
 * remark prefilled from "friend_remark". The title bar's right button copies the trimmed text into
 * remarkName, and setRemarkName sends it together with both user ids over TcpClient. On reply code
 * 1, tcpListener returns the new remark to the caller and writes it to the local relation table on
 * DBThread.SEXEC. It then closes the screen. The remarkName field carries the text from the click
 * to the reply handler and the background write.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.util.MTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class HeremaknameActivity extends BaseTitleActivity {
    private EditText remarkEdit;
    private long uid;
    /**
     * Set in onClickRight and read later by tcpListener and the database task, so it must still
     * hold the submitted text when the reply arrives.
     */
    String remarkName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_he_remark_name);
        init();
        Intent intent = getIntent();
        uid = intent.getLongExtra("uid",0);
        String remak = intent.getStringExtra("friend_remark");
        // The cursor goes to the end of the prefilled text but is capped at index 10; e.g. a
        // 14-character remark puts the cursor at 10, and a 4-character one at 4.
        if(!TextUtils.isEmpty(remak)){
            int experix= remak.length();
            if(experix > 10){
                experix = 10;
            }
            remarkEdit.setText(remak);
            remarkEdit.setSelection(experix);
        }
    }

    private void init() {
        remarkEdit = (EditText)findViewById(R.id.he_remak_name);
        MTextUtil.wipe_Emoji(remarkEdit);
    }

    @Override
    public void initTitle() {
        setTitleMiddle("备注");
        setDefaultBack();
        setTitleRight("完成");
    }
    @Override
    public void onClickLeft() {
        finish();
    }
    @Override
    public void onClickRight() {
        remarkName = remarkEdit.getText().toString().trim();
        // An empty remark is not rejected here and is sent as an empty string.
        setRemarkName(remarkName);
    }

    private void setRemarkName(String remark) {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("uid",BaseData.getInstance(this).uid);
            dataJson.put("uid_friend",uid);
            dataJson.put("remark", remark);
            // The indicator stays up until tcpListener receives the reply for the same command
            // pair.
            showLoad();
            new TcpClient(this, 20,27,dataJson.toString(),tcpListener).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context pContext, TcpResult result) {
            if (result == null) return;

            if (result.getMaincommond() == 20 && result.getSubcommond() == 27) {//修改备注
                dismissLoad();
                if (result.isSuccessed()) {
                    // The content is parsed as a reply code; only 1 counts as success, and any
                    // other code shows the failure message.
                    int ret = Integer.parseInt(result.getContent());
                    if (ret == 1) {
                        showMessage("修改成功");
                        Intent intent = new Intent();
                        intent.putExtra("friend_remark", remarkName);
                        // The caller gets the new remark under "friend_remark", the same key this
                        // screen reads on start, with RESULT_OK.
                        setResult(RESULT_OK, intent);
                        // The local write runs on a background executor, and finish() below does
                        // not wait for it.
                        DBThread.SEXEC.execute(new Runnable() {
                            @Override
                            public void run() {
                                RelationData data = new RelationData();
                                data.uid = uid;
                                data.remark = remarkName;
                                // The relation store is opened for the current account's id, and
                                // update writes only the "remark" column of the row for the
                                // friend's uid.
                                RelationDBImpl dbImpl = new RelationDBImpl(HeremaknameActivity.this, BaseData.getInstance(HeremaknameActivity.this).uid);
                                dbImpl.update(data, new String[]{"remark"});
                            }
                        });
                        finish();
                    } else {
                        showMessage("修改失败");
                    }
                } else {
                    showMessage(result.getContent());
                }
            }
        }
    };
}
