/*
 * A bottom bar whose layout is chosen by the app's region flags, with two buttons that open
 * AddRequestActivity. The student button always opens it with IntentData 0. The teacher button
 * opens it with IntentData 1 only when hasPower has stored 1; otherwise it shows a no-permission
 * message.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.AddRequestActivity;
import garneRio.EduYunClient.support.impl.HostImpl;

public class BottomButton extends RelativeLayout implements View.OnClickListener {
    /**
     * Stays 0 until hasPower is called, so by default the teacher button is refused.
     */
    private int power;

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (EduYunClientApp.isShanxi() || EduYunClientApp.isGaoxinshixiao()) {
            LayoutInflater.from(context).inflate(R.layout.view_leave_bottom_button_shanxi, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_leave_bottom_button, this);
        }
        // A button missing from the inflated layout is skipped, so either layout works whether or
        // not it has both ids.
        View view = findViewById(R.id.add_teacher);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.add_student);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_student:
                Intent intent = new Intent(getContext(), AddRequestActivity.class);
                intent.putExtra("IntentData", 0);
                getContext().startActivity(intent);
                break;
            case R.id.add_teacher:
                // Only the exact value 1 grants access; 0 and any other value show the refusal
                // message.
                if (power == 1) {
                    Intent intent2 = new Intent(getContext(), AddRequestActivity.class);
                    intent2.putExtra("IntentData", 1);
                    getContext().startActivity(intent2);
                } else {
                    HostImpl.getHostInterface(getContext()).showMessage("对不起，你没有这个权限");
                }
                break;
        }
    }

    /**
     * Stores the flag the teacher button checks and returns that same value.
     */
    public int hasPower(int hasPower) {
        this.power = hasPower;
        return power;
    }
}
