/*
 * Walks the teacher certification form through its five steps and checks the submitted
 * live_teachers row. Each step's fields, choice dialogs and photo uploads are driven in turn.
 * Fields are waited for with shown() because each step's views appear only after the previous
 * next-step click, and uploads are awaited by polling Common.authEntity's picture fields. The
 * fourth step adds a teaching experience in a separate activity whose result is passed back with
 * receiveResult, and answering the fifth step's dialog leads to PersonalAutherizedActivity.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AddTeachingExpenenceActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAutherizedActivity;
import garneRio.EduYunClient.support.util.Common;

/** J7: a parent becomes a teacher through the five steps, with the ID and diploma photos uploaded. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest extends LiveTestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The picker hands back a picture; the step uploads it and keeps its address. */
    private static void pickPhoto(PersonalAuthInfoActivity form, int button, int requestCode) throws Exception {
        // The photo button is clicked first, as a user would, and the picker is then skipped by
        // calling onActivityResult directly.
        click(form.findViewById(button));
        // The request code also names the cache file, so each photo is written to its own file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), requestCode + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // Delivers RESULT_OK with the file's Uri as data, under the same request code the caller
        // passed.
        form.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private static View shown(Activity a, int id) throws Exception {
        // Waits until the view both exists and is shown, since a step's fields become visible only
        // once that step is displayed.
        TestBackend.await(() -> a.findViewById(id) != null && a.findViewById(id).isShown());
        return a.findViewById(id);
    }

    /** The teacher opens the certification form from the coaching hub's become-a-teacher button. */
    private PersonalAuthInfoActivity openForm() throws Exception {
        login(10003, 1);
        LineCoachActivity hub = start(LineCoachActivity.class, new Intent());
        View become = hub.findViewById(R.id.btn_be_teacher);
        // The become-a-teacher button is waited on until visible before it is clicked.
        TestBackend.await(() -> become.getVisibility() == View.VISIBLE);
        click(become);
        return next(hub, PersonalAuthInfoActivity.class);
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fiveStepsAreSubmittedForReview() throws Exception {
        PersonalAuthInfoActivity form = openForm();
        // The parent of the title bar's right view is kept and clicked as the next-step control
        // throughout.
        View nextStep = (View) form.getTitleBar().getRightView().getParent();
        click(nextStep);
        // Pressing next with nothing filled must raise the toast asking for the real name.
        assertEquals("请输入真实姓名!", ShadowToast.getTextOfLatestToast());

        shown(form, R.id.live_auth_name);
        type(form, R.id.live_auth_name, "张伟");
        type(form, R.id.live_auth_card, "110101198001010011");
        pickPhoto(form, R.id.live_auth_card_pic, 21667);
        // The card photo's address must be set before moving on, so the upload is awaited here.
        TestBackend.await(() -> Common.authEntity.card_pic != null && !Common.authEntity.card_pic.isEmpty());
        click(nextStep);

        click(shown(form, R.id.live_auth_grade));
        ((ListView) latest().findViewById(android.R.id.list)).setItemChecked(7, true);
        // button1 is the dialog's positive button, which confirms the checked grade.
        click(latest().findViewById(android.R.id.button1));
        click(form.findViewById(R.id.live_auth_subject));
        ((NumberPicker) latest().findViewById(android.R.id.custom)).setValue(2);
        click(latest().findViewById(android.R.id.button1));
        click(nextStep);

        click(shown(form, R.id.live_auth_education));
        ((NumberPicker) latest().findViewById(android.R.id.custom)).setValue(1);
        click(latest().findViewById(android.R.id.button1));
        type(form, R.id.live_auth_school, "首都师范大学");
        type(form, R.id.live_auth_begin, "2000-09");
        type(form, R.id.live_auth_end, "2004-07");
        pickPhoto(form, R.id.live_auth_edu_pic, 21670);
        TestBackend.await(() -> Common.authEntity.education_pic != null && !Common.authEntity.education_pic.isEmpty());
        click(nextStep);

        // Pressing next on the fourth step before any experience is added must be refused with a
        // toast.
        click(nextStep);
        assertEquals("请增加一项你的教育经历!", ShadowToast.getTextOfLatestToast());
        click(shown(form, R.id.live_auth_add));
        // The started intent is kept so the experience screen's result can be routed back to the
        // form.
        Intent ask = shadowOf(form).getNextStartedActivity();
        AddTeachingExpenenceActivity exp = start(AddTeachingExpenenceActivity.class, ask);
        type(exp, R.id.et_begin, "2005-09");
        type(exp, R.id.et_end, "至今");
        type(exp, R.id.et_addexpan_describe, "实验中学 初中英语");
        click((View) exp.getTitleBar().getRightView().getParent());
        // The experience screen's result code and intent are handed to the form as if the child
        // activity had returned.
        shadowOf(form).receiveResult(ask, shadowOf(exp).getResultCode(), shadowOf(exp).getResultIntent());
        click(nextStep);

        // The fifth step's next opens a confirmation dialog; a positive answer submits the
        // application.
        click(nextStep);
        answerDialog(true);
        next(form, PersonalAutherizedActivity.class);
        JSONObject teacher = row("live_teachers", "uid", 10003);
        // A freshly submitted application is stored with status 0.
        assertEquals(0, teacher.getInt("status"));
        assertEquals("初二/英语", teacher.getString("grade_name") + "/" + teacher.getString("subject_name"));
        // The picker value of 1 set earlier must arrive in the row as education 2.
        assertEquals(2, teacher.getInt("education"));
        assertTrue(teacher.getString("card_pic").length() > 0 && teacher.getString("education_pic").length() > 0);
        assertEquals("实验中学 初中英语", teacher.getJSONArray("esp").getJSONObject(0).getString("desc"));
    }

    @Test
    public void backFromATappedStepGoesToTheStepBefore() throws Exception {
        PersonalAuthInfoActivity form = openForm();
        // After step three is tapped directly, pressing back must check step two and leave the
        // form open.
        click(form.findViewById(R.id.step_three));
        form.onBackPressed();
        assertFalse(form.isFinishing());
        assertTrue(((RadioButton) form.findViewById(R.id.step_two)).isChecked());
    }
}
