/*
 * Shows the card for one user: go packs an ActivityUserqrcodeIntentData into the intent, and
 * onCreate reads it back, fills the name and remark, loads the avatar with ImageLoader and draws a
 * QR code of QR_StrUtil's string for the user's u_id.
 */
package garneRio.EduYunClient.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;

import garneRio.EduYunClient.IntentData.ActivityUserqrcodeIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * A user's QR card: name, signature, avatar and the QR code that the scanner reads as this person.
 */
public class UserqrcodeActivity extends BaseTitleActivity {

    public static void go(Activity activity, ActivityUserqrcodeIntentData data) {
        Intent intent = new Intent(activity, UserqrcodeActivity.class);
        // The data travels as a Serializable extra under INTENT_DATA, and onCreate reads it back
        // with the same key.
        intent.putExtra(INTENT_DATA, data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_qrcode);
        // Expects the extra that go put, since every view below reads its fields directly.
        ActivityUserqrcodeIntentData data = (ActivityUserqrcodeIntentData) getIntent().getSerializableExtra(INTENT_DATA);
        ((TextView) findViewById(R.id.user_qrcode_name)).setText(data.nick_name);
        ((TextView) findViewById(R.id.user_qrcode_remark)).setText(data.remark);
        ImageLoader.getInstance().displayImage(data.img, (ImageView) findViewById(R.id.user_qrcode_head));
        ((ImageView) findViewById(R.id.user_qrcode_image)).setImageBitmap(encode(QR_StrUtil.getPersionQrStr(this, data.u_id), 480));
    }

    private static Bitmap encode(String text, int size) {
        try {
            // QRCodeWriter scales the code to a size-by-size matrix, 480 by 480 here, where a set
            // cell is a dark module.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // Copies the matrix cell by cell, black for set and white for clear, so the 480-pixel
            // image takes 230,400 setPixel calls.
            for (int x = 0; x < size; x++)
                for (int y = 0; y < size; y++)
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any encoding failure yields null, which leaves the QR view without an image.
            return null;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle("我的二维码");
        setDefaultBack();
    }
}
