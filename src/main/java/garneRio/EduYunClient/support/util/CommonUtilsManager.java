package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import garneRio.EduYunClient.AppKeyConfig;
import garneRio.EduYunClient.support.impl.HostImpl;

public class CommonUtilsManager {
    static final int QR_SIZE = 400;
    /** The merchant number the WeChat pay orders are made for. */
    static final String WECHAT_PARTNER_ID = "wx_local_partner";

    /**
     * The message text as a TextView shows it. Faces travel as their text ("[微笑]") and stay so:
     * the app has no face pictures.
     */
    public static CharSequence getExpressionString(Context context, String text, TextView textView) {
        return new SpannableString(text == null ? "" : text);
    }

    /**
     * The QR code of content: read back from path when it was drawn before, else drawn (400 px,
     * black on white) and kept at path when one is given. Null when content is empty.
     */
    public static Bitmap getQRCodeBitmap(String content, String path) {
        if (TextUtils.isEmpty(content))
            return null;
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            Bitmap saved = BitmapFactory.decodeFile(path);
            if (saved != null)
                return saved;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (!TextUtils.isEmpty(path)) {
                FileOutputStream out = new FileOutputStream(path);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hands a prepaid order to WeChat pay; its answer comes back to the app through WeChat. Says so
     * when WeChat is not installed.
     */
    public static void doPay(Context context, String total_fee, String notify_url, String body, String out_trade_no,
                             String nonce_str, String prepay_id, String sign) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppKeyConfig.WECHAT_ID);
        if (!api.isWXAppInstalled()) {
            HostImpl.getHostInterface(context).showMessage("请先安装微信");
            return;
        }
        api.registerApp(AppKeyConfig.WECHAT_ID);
        PayReq req = new PayReq();
        req.appId = AppKeyConfig.WECHAT_ID;
        req.partnerId = WECHAT_PARTNER_ID;
        req.prepayId = prepay_id;
        req.nonceStr = nonce_str;
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        req.extData = out_trade_no;
        if (!api.sendReq(req))
            HostImpl.getHostInterface(context).showMessage("微信支付启动失败");
    }
}
