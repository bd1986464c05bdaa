/*
 * Opens the ClassMemberActivity member list for a family circle, passing the circle id as id with
 * isFamily true and no search key.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Intent;

//家庭圈成员
public class ContactsFamilyMemberActivity extends ClassMemberActivity {

    public static void go(Activity activity, int circleId) {
        activity.startActivity(new Intent(activity, ContactsFamilyMemberActivity.class).putExtra("id", circleId)
                .putExtra("isFamily", true));
    }
}
