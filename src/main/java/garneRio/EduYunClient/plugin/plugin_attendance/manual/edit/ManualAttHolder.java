/*
 * One row of the manual attendance list, showing a student's name and mark with a radio group to
 * set late, absent or leave. Every change is written straight into the uid-to-result map shared
 * with the activity. setDate rebinds a recycled row: it removes the listener while setting the
 * checked button from the map, then adds it back, so only user taps write to the map.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public class ManualAttHolder extends RecyclerView.ViewHolder implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup mGroup;
    public ImageView mHead;
    private ManualStudent manualStudent;
    private TextView mName;
    private TextView mResult;
    private Context context;
    private LinearLayout mainLayout;
    /**
     * The activity's result map, shared by reference; this holder writes the student's code into
     * it.
     */
    private final LongSparseArray<Integer> attResult;
    public ManualAttHolder(Context context,LongSparseArray<Integer> attResult) {
        // The row layout is inflated with no parent before the view lookups that follow.
        super(createView(context));
        this.attResult = attResult;
        context.getResources();
        mGroup = (RadioGroup) itemView.findViewById(R.id.edit_radiogroup);
        mainLayout = (LinearLayout) itemView.findViewById(R.id.edit_main_layout);
        mHead = (ImageView) itemView.findViewById(R.id.edit_head_iamge);
        mName = (TextView) itemView.findViewById(R.id.edit_name);
        mResult = (TextView) itemView.findViewById(R.id.edit_result);
    }
    private static View createView(Context context){
        return LayoutInflater.from(context).inflate(R.layout.view_attendance_manual_edit_item,null);
    }

    /**
     * Binding must happen before onCheckedChanged can record anything, because manualStudent is
     * null until then.
     */
    public void setDate(ManualStudent manualStudent){
        this.manualStudent = manualStudent;
        mName.setText(manualStudent.name);
        // Without this, the check and clearCheck calls below would fire onCheckedChanged during
        // binding.
        mGroup.setOnCheckedChangeListener(null);
        // A missing or unknown code clears the group and the label, so a recycled row does not
        // keep the previous student's choice.
        int attresult = attResult.get(manualStudent.uid,0);
        switch (attresult){
            case 1:
                mResult.setText("迟到");
                // Button mapping used in both directions: radio_3 is late (1), radio_1 is leave
                // (3), radio_2 is absent (4).
                mGroup.check(R.id.edit_radio_3);
                break;
            case 3:
                mResult.setText("请假");
                mGroup.check(R.id.edit_radio_1);
                break;
            case 4:
                mResult.setText("缺勤");
                mGroup.check(R.id.edit_radio_2);
                break;
            default:
                mResult.setText(null);
                mGroup.clearCheck();
                break;
        }
        mGroup.setOnCheckedChangeListener(this);
    }

    /**
     * <p>Called when the checked radio button has changed. When the
     * selection is cleared, checkedId is {@link View#NO_ID}.</p>
     *
     * @param group     the group in which the checked radio button has changed
     * @param checkedId the unique identifier of the newly checked radio button
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ignores changes that arrive before any student has been bound.
        if(manualStudent==null)return;
        // Any other id, including View.NO_ID when the group is cleared, leaves the map unchanged.
        switch (checkedId){
            case R.id.edit_radio_3:
                mResult.setText("迟到");
                attResult.put(manualStudent.uid,1);
                break;
            case R.id.edit_radio_2:
                mResult.setText("缺勤");
                attResult.put(manualStudent.uid,4);
                break;
            case R.id.edit_radio_1:
                mResult.setText("请假");
                attResult.put(manualStudent.uid,3);
                break;
        }
    }
}
