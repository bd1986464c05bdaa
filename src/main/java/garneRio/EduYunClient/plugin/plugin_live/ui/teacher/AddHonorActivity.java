/*
 * Creates or edits one honor entry, made of a description and a photo, and hands it back to the
 * caller as an activity result. When the intent carries a RewardResult under "honor", the form is
 * filled from it, and a failure panel is shown for audit status 2. Tapping the image starts a
 * PicSelect picker; the chosen file is uploaded through OSSUtil, and the address it returns is
 * kept in honor_img. Saving returns the entry under "RewardResult", adding "type" 1 when an
 * existing entry was edited. The delete button returns only "type" 0.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.utils.NetUtil;
import garneRio.EduYunClient.plugin.plugin_live.utils.PicSelect;
import garneRio.EduYunClient.support.db.dbdata.live.certification.RewardResult;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ImageUtils;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AddHonorActivity extends BaseTitleActivity {
    EditText mAddhonor_describe;
    TextView mAddhonor_limit;
    private ImageView mIv_add;
    private ImageView mIv_delete;
    private Button mBtn_delete;

    /**
     * Null when adding a new honor; otherwise the entry passed in, which is changed in place and
     * returned.
     */
    private RewardResult entity;

    private LinearLayout mLl_fail;
    private TextView mTv_fail_reason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_honor);
        entity = (RewardResult) getIntent().getSerializableExtra("honor");
        final Drawable defaultImg = getResources().getDrawable(R.drawable.picture_defaut);
        // headTempPath is still unset at this point; the path actually used for a capture is
        // passed later through show().
        selectHeadPanel = new PicSelect(this, 6835);
        selectHeadPanel.setTempPath(headTempPath);

        mAddhonor_describe = (EditText) findViewById(R.id.et_addhonor_describe);
        mAddhonor_limit = (TextView) findViewById(R.id.tv_addhonor_limit);
        mIv_add = (ImageView) findViewById(R.id.iv_add);
        mIv_delete = (ImageView) findViewById(R.id.iv_delete);
        mLl_fail = (LinearLayout) findViewById(R.id.ll_fail);
        mTv_fail_reason = (TextView) findViewById(R.id.tv_fail_reason);
        mBtn_delete = (Button)findViewById(R.id.btn_delete);
        Utility.textHintFormat(mAddhonor_describe, mAddhonor_limit, 150);

        if (entity == null) {
            mIv_delete.setVisibility(View.GONE);
            mBtn_delete.setVisibility(View.GONE);
            mLl_fail.setVisibility(View.GONE);
        } else {
            mIv_delete.setVisibility(View.VISIBLE);
            mBtn_delete.setVisibility(View.VISIBLE);
            mAddhonor_describe.setText(entity.desc);
            // A stored pic that contains "/" is shown as-is; a bare name gets
            // NetUtil.getPicPrefix() in front. Example: "a.jpg" is loaded from the prefix followed
            // by "a.jpg".
            if (!StringFormatUtil.isStringEmpty(entity.pic)) {
                if(entity.pic.contains("/"))
                    FileCacheForImage.DisplayImage(entity.pic, mIv_add, new FileCacheForImage.Options(defaultImg));
                else
                    FileCacheForImage.DisplayImage(NetUtil.getPicPrefix() + entity.pic, mIv_add, new FileCacheForImage.Options(defaultImg));
                mIv_delete.setVisibility(View.VISIBLE);
                // Seeding honor_img with the existing picture lets the entry be saved without
                // uploading a new photo.
                honor_img = entity.pic;
            }
            if (entity.audit_status == 2) {
                mLl_fail.setVisibility(View.VISIBLE);
                mTv_fail_reason.setText(entity.failure_reason);
            } else {
                mLl_fail.setVisibility(View.GONE);
            }
        }

        mIv_add.setOnClickListener(mUnDoubleClickListener);
        mIv_delete.setOnClickListener(mUnDoubleClickListener);
        mBtn_delete.setOnClickListener(mUnDoubleClickListener);
        mAddhonor_describe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the description sets the status to 1 and hides the failure panel, so
                // a corrected entry goes back as status 1.
                if (entity != null) {
                    entity.audit_status = 1;
                    mLl_fail.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Local path of the image being uploaded; it is set on an image tap or from the gallery Uri in
     * onActivityResult.
     */
    String headTempPath;
    /**
     * Uploaded picture address; an empty value blocks saving.
     */
    String honor_img;

    @Override
    public void onClickRight() {
        // The check uses the trimmed text, but the untrimmed text is what gets saved.
        if (TextUtils.isEmpty(mAddhonor_describe.getText().toString().trim())) {
            showMessage("请输入荣誉描述!");
            return ;
        }
        if (TextUtils.isEmpty(honor_img)) {
            showMessage("请选择一张荣誉照!");
            return;
        }
        // A new entry is returned without a "type" extra, while an edit adds "type" 1; the caller
        // tells them apart this way.
        if (entity == null) {
            entity = new RewardResult();
            entity.desc =mAddhonor_describe.getText().toString();
            entity.pic = honor_img;
            Intent intent = new Intent();
            intent.putExtra("RewardResult", entity);
            setResult(RESULT_OK, intent);
        } else {
            entity.desc =  mAddhonor_describe.getText().toString();
            entity.pic = honor_img;
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("RewardResult", entity);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void initTitle() {
        setTitleMiddle("增加所获荣誉");
        setTitleRight("保存");
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_delete:
                        // Removing the photo clears both the entity's pic and honor_img, so saving
                        // is refused until a new photo is uploaded.
                        if (entity != null)
                            entity.pic = "";
                        honor_img = "";
                        mIv_add.setImageResource(R.drawable.addpicture);
                        mIv_delete.setVisibility(View.GONE);
                        break;
                    case R.id.iv_add:
                        // A fresh camera path is made for each tap and given to the picker as the
                        // capture target.
                        headTempPath = FilePathUtil.getCameraPath();
                        selectHeadPanel.show(AddHonorActivity.this, headTempPath);
                        break;
                    case R.id.btn_delete:
                        Intent in = new Intent();
                        // Only "type" 0 is returned; the caller removes the entry itself.
                        in.putExtra("type", 0);
                        setResult(RESULT_OK,in);
                        finish();
                        break;
                }
            }
        };
    }

    PicSelect selectHeadPanel;

    private void UploadHead() {//上传荣誉照
        // The loading indicator stays up until the upload listener's result callback dismisses it,
        // whether the upload succeeds or fails.
        showLoad();
        OSSUtil.onUploadListener listener = new OSSUtil.onUploadListener() {
            @Override
            public void progress(int progress, long current, long total) {

            }

            @Override
            public void result(String responeCode, String postfix, String identification) {
                dismissLoad();
                // A non-empty responeCode counts as success and is used as the picture address.
                if (!StringFormatUtil.isStringEmpty(responeCode)) {
                    // Stores the uploaded address. The preview is decoded from the local file,
                    // scaled to the view's size.
                    honor_img = responeCode;
                    Bitmap bitmap = ImageUtils.decodeStream(headTempPath, mIv_add.getWidth(), mIv_add.getHeight());
                    mIv_add.setImageBitmap(bitmap);
                    mIv_delete.setVisibility(View.VISIBLE);
                    // A new photo, like a text edit, sets an existing entry back to status 1 and
                    // hides the failure reason.
                    if (entity != null) {
                        entity.audit_status = 1;
                        mLl_fail.setVisibility(View.GONE);
                    }
                } else {
                    showMessage("荣誉证书上传失败，请重新上传!");
                }
            }
        };

        // The object name is derived from the local file path and uploaded under the "live/"
        // prefix.
        String camera_path_ex = OSSUtil.getOSSPictureName(headTempPath, false);
        OSSUtil.getInstance(this).upload_ex("live/", camera_path_ex, headTempPath, listener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled pick leaves the current photo
        // in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // This code and 21664 upload from the headTempPath set when the image was tapped.
                case 21672:
                    UploadHead();
                    break;
                case 21673:
                    // Only this code reads the returned Uri and turns it into a file path before
                    // uploading.
                    Uri uri = data.getData();
                    headTempPath = UriUtil.getImageAbsolutePath(this, uri);
                    UploadHead();
                    break;
                case 21664:
                    UploadHead();
                    break;
            }
        }
    }
}
