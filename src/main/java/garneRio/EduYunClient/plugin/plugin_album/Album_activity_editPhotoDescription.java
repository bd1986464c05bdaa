/*
 * Lets the user rewrite one photo's description. The field opens with the description passed in,
 * and the cursor is placed at its end. On save the trimmed text goes out in request 23/165. Only a
 * successful reply whose content is exactly "1" counts as saved; then the locally stored photo
 * entity gets the new text, and the screen closes.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.album.Album_entity_PhotoInfo;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Edits one photo's description (extras photoId and describe_extra). Saving sends 23/165
 * {uid, album_photo_id, album_photo_remark}; a reply of 1 updates the stored photo and closes.
 */
public class Album_activity_editPhotoDescription extends BaseTitleActivity {
    private EditText mEdit;
    private int mPhotoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_edit_photo_description);
        // A missing extra gives photo id 0, which is still sent as it is.
        mPhotoId = getIntent().getIntExtra("photoId", 0);
        mEdit = (EditText) findViewById(R.id.album_edit_description);
        String describe = getIntent().getStringExtra(Album_activity_photoPreview.DESCRIBE_EXTRA);
        // A missing description opens as an empty field.
        mEdit.setText(describe == null ? "" : describe);
        mEdit.setSelection(mEdit.getText().length());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("编辑描述");
        setTitleRight("保存");
    }

    @Override
    public void onClickRight() {
        // The text is final so the callback can write the same string into the local copy; an
        // empty string is allowed and is sent as an empty remark.
        final String remark = mEdit.getText().toString().trim();
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("album_photo_id", mPhotoId);
            json.put("album_photo_remark", remark);
            showLoad();
            mHostInterface.startTcp(this, 23, 165, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // Any other reply, even a success whose content is not "1", counts as a
                    // failure, and the screen stays open so the user can retry.
                    if (result == null || !result.isSuccessed() || !"1".equals(result.getContent())) {
                        showMessage("保存失败");
                        return;
                    }
                    // The local copy changes only if AlbumDBDataCenter already holds this photo
                    // id; otherwise only the server side is updated.
                    Album_entity_PhotoInfo photo = AlbumDBDataCenter.getPhotoEntity(mPhotoId);
                    if (photo != null) {
                        photo.photoDescription = remark;
                        AlbumDBDataCenter.insertOrUpdatePhotoEntities(Album_activity_editPhotoDescription.this, photo);
                    }
                    showMessage("保存成功");
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
