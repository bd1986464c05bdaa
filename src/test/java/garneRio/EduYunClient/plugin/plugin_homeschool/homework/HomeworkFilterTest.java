/*
 * Checks the homework filter screens in three steps. A teacher expands the first grade in the
 * class chooser and ticks its group box: both classes land in the static
 * ScreenClassActivity.publishInfoList, select-all turns on, and the right button returns
 * SCREEN_SELECT_CLASS as the result code. In a second chooser, two group clicks leave nothing
 * chosen. The homework filter, started with a date and a class, hands the current ids to the
 * chooser and returns the newly picked ids and name with the same date; for a parent it hides
 * class selection.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework;

import static garneRio.EduYunClient.plugin.plugin_homeschool.HsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.TestBackend;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata.ScreenHomeWorkResultIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.ScreenClassActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui.ScreenHomeWorkActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeworkFilterTest {
    @Test
    public void aTeacherPicksClassesAndTheFilterHandsThemBack() throws Exception {
        TestBackend.start();
        login("13800000001");
        ScreenClassActivity classes = Robolectric.buildActivity(ScreenClassActivity.class).setup().get();
        TestBackend.await(() -> texts(classes).contains("一年级"));
        ExpandableListView list = classes.findViewById(R.id.class_List);
        // Expanding group 0 lays out its child rows, so both class names become visible to texts.
        list.expandGroup(0);
        assertTrue(texts(classes).containsAll(Arrays.asList("一年级1班", "一年级2班")));
        // Child 0 of the list is the group row; ticking its box selects both classes and checks
        // the select-all box as well.
        list.getChildAt(0).findViewById(R.id.choseClass_list_groupCheckbox).performClick();
        assertTrue(((CheckBox) classes.findViewById(R.id.allCheck)).isChecked());
        // publishInfoList is static, so whatever it holds carries over to the next chooser built
        // in this test.
        assertEquals(2, ScreenClassActivity.publishInfoList.size());
        clickRight(classes);
        assertEquals(ScreenClassActivity.SCREEN_SELECT_CLASS, shadowOf(classes).getResultCode());

        // After two clicks on the same group box, the static list is empty and select-all is off.
        ScreenClassActivity again = Robolectric.buildActivity(ScreenClassActivity.class).setup().get();
        TestBackend.await(() -> texts(again).contains("一年级"));
        View group = ((ExpandableListView) again.findViewById(R.id.class_List)).getChildAt(0).findViewById(R.id.choseClass_list_groupCheckbox);
        group.performClick();
        group.performClick();
        assertTrue(ScreenClassActivity.publishInfoList.isEmpty());
        assertFalse(((CheckBox) again.findViewById(R.id.allCheck)).isChecked());

        Intent start = new Intent().putExtra("date", "2026-03-02").putExtra("class_names", "一年级1班").putExtra("class_ids", "1");
        ScreenHomeWorkActivity filter = Robolectric.buildActivity(ScreenHomeWorkActivity.class, start).setup().get();
        filter.findViewById(R.id.homework_select_class).performClick();
        Intent pick = shadowOf(filter).getNextStartedActivityForResult().intent;
        // The chooser is started with the current selection as a HashSet of Integer under
        // IntentData, built from the class_ids extra "1".
        assertEquals(new HashSet<>(Arrays.asList(1)), pick.getSerializableExtra("IntentData"));
        // The chooser answers with a new id set under IntentData and the display name under name;
        // these replace the initial class in the filter's result.
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("IntentData", new HashSet<>(Arrays.asList(2))).putExtra("name", "一年级2班"));
        clickRight(filter);
        ScreenHomeWorkResultIntentData result = (ScreenHomeWorkResultIntentData) shadowOf(filter).getResultIntent().getSerializableExtra("IntentData");
        // The result holds the ids as a string, the picked name, and the date from the start
        // intent unchanged.
        assertEquals(Arrays.asList("2", "一年级2班", "2026-03-02"), Arrays.asList(result.class_ids, result.class_names, result.date));

        login("13800000003");
        ScreenHomeWorkActivity parent = Robolectric.buildActivity(ScreenHomeWorkActivity.class, new Intent()).setup().get();
        // A parent's filter screen hides the whole class selection row.
        assertEquals(View.GONE, parent.findViewById(R.id.layout_select_class).getVisibility());
    }
}
