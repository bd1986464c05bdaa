/*
 * Reuses the class member screen for a family circle: go starts it with the circle id under id and
 * isFamily set to true.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Intent;

import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;

//家人成员 (from the family chat settings)
public class CircleMembersActivity extends ClassMemberActivity {

    public static void go(Activity activity, int circleId) {
        activity.startActivity(new Intent(activity, CircleMembersActivity.class).putExtra("id", circleId)
                .putExtra("isFamily", true));
    }
}
