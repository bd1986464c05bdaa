/*
 * Popup of ten radio buttons offering fixed sizes, whose labels are written from the sizes table
 * at construction. Each change of the checked button reports the chosen size and its index to the
 * listener, and getSize maps an index back to a size. Beyond the radio group's own checked state,
 * the view keeps no selection of its own.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import garneRio.EduYunClient.R;

public class NoteSizeView extends FrameLayout implements RadioGroup.OnCheckedChangeListener{
    /**
     * Ten sizes rising from 14 to 50 in steps of 4; button n shows and reports sizes[n-1].
     */
    private static final int sizes[] = {
            14,
            18,
            22,
            26,
            30,
            34,
            38,
            42,
            46,
            50
    };
    private onNoteSizeListener mListener;
    public NoteSizeView(@NonNull Context context,onNoteSizeListener listener) {
        super(context);
        mListener = listener;
        LayoutInflater.from(context).inflate(R.layout.view_float_note_size_window,this);
        RadioGroup radioGroup = findViewById(R.id.notebar_tool_textsize_group);
        // The first button is checked before the listener is attached, so building the view sends
        // no callback for the default size 14.
        radioGroup.check(R.id.notebar_tool_textsize_1);
        radioGroup.setOnCheckedChangeListener(this);
        ((RadioButton)findViewById(R.id.notebar_tool_textsize_1)).setText(String.valueOf(sizes[0]));
        ((RadioButton)findViewById(R.id.notebar_tool_textsize_2)).setText(String.valueOf(sizes[1]));
        ((RadioButton)findViewById(R.id.notebar_tool_textsize_3)).setText(String.valueOf(sizes[2]));
        ((RadioButton)findViewById(R.id.notebar_tool_textsize_4)).setText(String.valueOf(sizes[3]));
        ((RadioButton)findViewById(R.id.notebar_tool_textsize_5)).setText(String.valueOf(sizes[4]));
        ((RadioButton)findViewById(R.id.notebar_tool_textsize_6)).setText(String.valueOf(sizes[5]));
        ((RadioButton)findViewById(R.id.notebar_tool_textsize_7)).setText(String.valueOf(sizes[6]));
        ((RadioButton)findViewById(R.id.notebar_tool_textsize_8)).setText(String.valueOf(sizes[7]));
        ((RadioButton)findViewById(R.id.notebar_tool_textsize_9)).setText(String.valueOf(sizes[8]));
        ((RadioButton)findViewById(R.id.notebar_tool_textsize_10)).setText(String.valueOf(sizes[9]));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Each button id maps to its index in sizes; any other id, such as the -1 a cleared group
        // reports, matches no case and nothing is sent.
        switch (checkedId){
            case R.id.notebar_tool_textsize_1:
                // The listener is called without a null check, so the constructor must receive a
                // non-null listener.
                mListener.onNoteSize(sizes[0],0);
                break;
            case R.id.notebar_tool_textsize_2:
                mListener.onNoteSize(sizes[1],1);
                break;
            case R.id.notebar_tool_textsize_3:
                mListener.onNoteSize(sizes[2],2);
                break;
            case R.id.notebar_tool_textsize_4:
                mListener.onNoteSize(sizes[3],3);
                break;
            case R.id.notebar_tool_textsize_5:
                mListener.onNoteSize(sizes[4],4);
                break;
            case R.id.notebar_tool_textsize_6:
                mListener.onNoteSize(sizes[5],5);
                break;
            case R.id.notebar_tool_textsize_7:
                mListener.onNoteSize(sizes[6],6);
                break;
            case R.id.notebar_tool_textsize_8:
                mListener.onNoteSize(sizes[7],7);
                break;
            case R.id.notebar_tool_textsize_9:
                mListener.onNoteSize(sizes[8],8);
                break;
            case R.id.notebar_tool_textsize_10:
                mListener.onNoteSize(sizes[9],9);
                break;
        }
    }

    public interface onNoteSizeListener{
        void onNoteSize(int size,int position);
    }

    public static int getSize(int index){
        // Indexes outside 0 to 9 give 0; getSize(3) is 26 and getSize(10) is 0.
        return index >= 0 && index < sizes.length ? sizes[index] : 0;
    }

    public void selected(int size){

    }
}
