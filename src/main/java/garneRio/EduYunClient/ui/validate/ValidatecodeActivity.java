/*
 * Shows a code picture from the server's Validatecode.aspx, sends the typed code over TCP (3,8),
 * and when the code is accepted starts the held request again and closes. loadCode runs at start,
 * on a tap of the picture and after each rejected code, while sendCode runs on confirm. The static
 * currentTcp is the state shared with the rest of the app: replay takes and clears it, and leaving
 * by back clears it without sending.
 */
package garneRio.EduYunClient.ui.validate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.IPUtil;
import garneRio.EduYunClient.net.NetUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Asks for the verification code that the server wants (enum_erro 6) and then sends the request
 * that it held back (currentTcp) again.
 */
public class ValidatecodeActivity extends BaseActivity {
    /**
     * Cleared by replay and onBackPressed; null means nothing waits to be sent again.
     */
    public static TcpClient currentTcp;

    private ImageView codeImage;
    private EditText codeEdit;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validatecode);
        codeImage = (ImageView) findViewById(R.id.validatecode_image);
        codeEdit = (EditText) findViewById(R.id.validatecode_input);
        errorText = (TextView) findViewById(R.id.validatecode_error);
        codeImage.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.validatecode_confirm).setOnClickListener(mUnDoubleClickListener);
        loadCode();
    }

    /**
     * Each fetch of the picture makes the server draw a new code for this device.
     */
    private void loadCode() {
        Map<String, String> params = new HashMap<>();
        // client_sign names this device; t, the current time in milliseconds, makes every request
        // URL differ from the last one.
        params.put("client_sign", TcpClient.getDeviceId(this));
        params.put("t", String.valueOf(System.currentTimeMillis()));
        NetUtils.okGet(IPUtil.getServer() + "/Validatecode.aspx", params, new Callback<Bitmap>() {
            @Override
            public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
                // A non-success status, or bytes that BitmapFactory cannot decode, gives null,
                // which onResponse reports as a load failure just like a network error.
                return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                errorText.setText(R.string.validatecode_load_failed);
            }

            @Override
            public void onResponse(Bitmap bitmap, int id) {
                if (bitmap == null)
                    errorText.setText(R.string.validatecode_load_failed);
                else
                    codeImage.setImageBitmap(bitmap);
            }
        });
    }

    private void sendCode() {
        String code = codeEdit.getText().toString().trim();
        // An empty or all-space entry is refused here, without a server round trip.
        if (TextUtils.isEmpty(code)) {
            errorText.setText(R.string.validatecode_empty);
            return;
        }
        try {
            showLoad();
            mHostInterface.startTcp(this, 3, 8, new JSONObject().put("code", code).toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    String message = result.getContent();
                    // Success here only means the TCP call returned; acceptance is res == 1 in the
                    // JSON content, and content that is not JSON becomes an empty object, so res
                    // reads 0 and the wrong-code text is shown.
                    if (result.isSuccessed()) {
                        JSONObject json;
                        try {
                            json = new JSONObject(result.getContent());
                        } catch (JSONException e) {
                            json = new JSONObject();
                        }
                        if (json.optInt("res") == 1) {
                            replay();
                            return;
                        }
                        // A rejected code shows the server's message, or validatecode_wrong when
                        // it sends none; a failed call instead shows the raw result content.
                        message = json.optString("message", getString(R.string.validatecode_wrong));
                    }
                    errorText.setText(message);
                    codeEdit.setText("");
                    // After any rejection or failure the entry is cleared and a fresh picture is
                    // fetched, so the next attempt is made against a new code.
                    loadCode();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the request that waited for the code, and closes.
     */
    private void replay() {
        TcpClient tcp = currentTcp;
        // Cleared before start so the field is already free if the resent request needs another
        // code; finish then closes this screen whether or not anything was held.
        currentTcp = null;
        if (tcp != null)
            tcp.start();
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                // Confirm sends the typed code; a tap on the picture fetches a new one.
                if (view.getId() == R.id.validatecode_confirm)
                    sendCode();
                else if (view.getId() == R.id.validatecode_image)
                    loadCode();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Left without the code: the held request is dropped, so that a later one can wait here.
        currentTcp = null;
        super.onBackPressed();
    }
}
