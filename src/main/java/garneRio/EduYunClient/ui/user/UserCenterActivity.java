package garneRio.EduYunClient.ui.user;

import android.os.Bundle;
import android.widget.FrameLayout;

import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.home.HomeUserCenterFragment;

/**
 * The user's own centre outside the home screen (opened from the user's own card): the "me" page
 * with its back button.
 */
public class UserCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.view.View.generateViewId());
        setContentView(content);
        if (savedInstanceState == null) {
            HomeUserCenterFragment fragment = new HomeUserCenterFragment();
            Bundle args = new Bundle();
            args.putBoolean("isLoginUser", false);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(content.getId(), fragment).commit();
        }
    }
}
