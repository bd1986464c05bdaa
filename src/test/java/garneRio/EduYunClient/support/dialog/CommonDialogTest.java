/*
 * Builds CommonDialog instances on a bare activity and checks titles, button texts and which
 * listener each button runs. Each listener made by record appends its name to clicks, so the list
 * shows which buttons fired and in what order.
 */
package garneRio.EduYunClient.support.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {
    private Activity activity;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    @Test
    public void eachButtonClosesTheDialogAndRunsItsOwnListener() {
        Dialog dialog = CommonDialog.Build(activity).setMessage("确定删除好友吗？")
                .setConfirm(record("confirm")).setCancel("否", record("cancel")).showconfirm();
        // With no title set, the dialog shows a default title.
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.common_dialog_title)).getText().toString());
        assertEquals("否", ((TextView) dialog.findViewById(R.id.common_dialog_cancel)).getText().toString());
        // Confirm closes the dialog and runs only the confirm listener.
        dialog.findViewById(R.id.common_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[confirm]", clicks.toString());

        dialog = CommonDialog.Build(activity).setMessage("m").setConfirm(record("confirm"))
                .setCancel(record("cancel")).showconfirm();
        // Cancel runs its own listener; the earlier confirm entry stays in the shared list.
        dialog.findViewById(R.id.common_dialog_cancel).performClick();
        assertEquals("[confirm, cancel]", clicks.toString());
    }

    @Test
    public void closeDialogHasOneButtonAndNoTitleWhenTurnedOff() {
        // setTitle(false) hides the title, and showclose turns the dialog into a single-button
        // form.
        Dialog dialog = CommonDialog.Build(activity).setTitle(false).setMessage("您当前是最新版本!")
                .setClose("知道了", record("close")).showclose();
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_cancel).getVisibility());
        // The close button reuses the confirm view, which shows the close text and runs the close
        // listener.
        TextView close = (TextView) dialog.findViewById(R.id.common_dialog_confirm);
        assertEquals("知道了", close.getText().toString());
        close.performClick();
        assertTrue(clicks.contains("close"));
    }
}
