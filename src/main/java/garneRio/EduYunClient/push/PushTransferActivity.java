package garneRio.EduYunClient.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import garneRio.EduYunClient.LoadingActivity;

/**
 * Opened by a push while the app is not running: starts the app (LoadingActivity logs in and
 * hands the push on to the home screen, which opens its detail) and closes.
 */
public class PushTransferActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("IntentData", getIntent().getSerializableExtra("IntentData"));
        startActivity(intent);
        finish();
    }
}
