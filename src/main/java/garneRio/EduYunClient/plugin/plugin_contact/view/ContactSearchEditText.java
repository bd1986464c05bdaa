/*
 * A plain AppCompatEditText subclass with no behaviour of its own: both constructors only pass
 * their arguments on to the superclass.
 */
package garneRio.EduYunClient.plugin.plugin_contact.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

//通讯录搜索框
public class ContactSearchEditText extends AppCompatEditText {

    public ContactSearchEditText(Context context) {
        super(context);
    }

    public ContactSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
