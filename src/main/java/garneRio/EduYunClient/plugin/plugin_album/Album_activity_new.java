/*
 * Form for a new album, with a name, a remark and two check boxes that are sent as 1 or 0 flags.
 * The album type comes from the intent data. Type 0 hides the class panel and sends class_id 0;
 * any other type sends the intent data's album_id as the class id. On success it reads album_id
 * from the JSON reply and returns it with RESULT_OK under the album browser's INTEN_DATA_ALBUM_ID
 * key.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_editalbum;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Creates an album (23,162) of album_type; for a class album album_id holds the class id and the
 * owner decides whether every member may upload and reprint. Returns the new album's id.
 */
public class Album_activity_new extends BaseTitleActivity {
    private IntentData_album_editalbum intentData;
    private EditText name, remark;
    private CheckBox upload, republish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, a default-constructed intent data is used, so the field reads in this
        // class never touch null.
        intentData = (IntentData_album_editalbum) getIntent().getSerializableExtra("IntentData_EditAlbum");
        if (intentData == null) intentData = new IntentData_album_editalbum();
        setContentView(R.layout.activity_album_new);
        name = (EditText) findViewById(R.id.album_new_name);
        remark = (EditText) findViewById(R.id.album_new_remark);
        upload = (CheckBox) findViewById(R.id.album_new_allow_upload);
        republish = (CheckBox) findViewById(R.id.album_new_allow_republish);
        // Type 0 hides the class panel; the check box values are still read and sent either way.
        findViewById(R.id.album_new_class_panel).setVisibility(intentData.album_type == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("新建相册");
        setTitleRight("完成");
    }

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickRight() {
        String albumName = name.getText().toString().trim();
        // An empty or whitespace-only name stops here, before any request is made.
        if (TextUtils.isEmpty(albumName)) {
            showMessage("请输入相册名称");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("type", intentData.album_type);
            // For example, type 1 with album_id 12 sends class_id 12, while type 0 sends 0
            // whatever album_id holds.
            json.put("class_id", intentData.album_type == 0 ? 0 : intentData.album_id);
            json.put("album_name", albumName);
            json.put("album_remark", remark.getText().toString().trim());
            json.put("allow_all_upload", upload.isChecked() ? 1 : 0);
            json.put("allow_all_republish", republish.isChecked() ? 1 : 0);
            showLoad();
            mHostInterface.startTcp(this, 23, 162, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    int id;
                    try {
                        // optInt gives 0 when album_id is absent or not a number, so the caller
                        // then receives id 0; only a reply that is not a JSON object shows the
                        // error.
                        id = new JSONObject(result.getContent()).optInt("album_id");
                    } catch (Exception e) {
                        showMessage("数据异常");
                        return;
                    }
                    // The new id reaches whoever started this screen for a result, under the album
                    // browser's key.
                    setResult(RESULT_OK, new Intent().putExtra(Album_activity_albumBrowse.INTEN_DATA_ALBUM_ID, id));
                    finish();
                }
            });
        } catch (Exception e) {
            // Reached only if building the JSON body fails, in which case no request is sent.
            showMessage("数据异常");
        }
    }
}
