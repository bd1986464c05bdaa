/*
 * Shows the live room's extra-action panel and reports the tapped action as an integer code;
 * updateSilence switches the mute-all button between its two states.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;

public class LiveMoreDialog extends LiveBaseDialog {

    private OnClickTypeListener listener;
    private TextView tv_silence;

    /**
     * One shared click handler maps view ids to codes: beauty is 0, turn is 1 and silence is 2.
     * Clicks do nothing when no listener is set.
     */
    private UnDoubleClickListenerEx mClickListener = new UnDoubleClickListenerEx(){
        @Override
        public void onUnDoubleClick(View view) {
            if (listener != null){
                switch (view.getId()){
                    case R.id.tv_beauty:
                        listener.onClickType(0);
                        // Only the beauty action closes the panel; turn and silence leave it open.
                        dismiss();
                        break;
                    case R.id.tv_turn:
                        listener.onClickType(1);
                        break;
                    case R.id.tv_silence:
                        listener.onClickType(2);
                        break;
                }
            }
        }
    };

    public LiveMoreDialog(Context context) {
        super(context, R.style.NoBgDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_live);
        findViewById(R.id.tv_beauty).setOnClickListener(mClickListener);
        findViewById(R.id.tv_turn).setOnClickListener(mClickListener);
        tv_silence = (TextView) findViewById(R.id.tv_silence);
        tv_silence.setOnClickListener(mClickListener);
    }

    /**
     * State 0 shows the mute-all label and icon; any other value shows the lift-mute label with
     * the no_banned icon. Before onCreate, tv_silence is null, so the call does nothing.
     */
    public void updateSilence(int state){
        if (tv_silence != null){
            if (state == 0){
                tv_silence.setText("全员禁言");
                tv_silence.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.selector_silence,0,0);
            }else {
                tv_silence.setText("解除禁言");
                tv_silence.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.no_banned,0,0);
            }
        }
    }

    public void setOnClickTypeListener(OnClickTypeListener typeListener){
        listener = typeListener;
    }

    /**
     * Receives 0, 1 or 2, as set by the click handler.
     */
    public interface OnClickTypeListener{
        public void onClickType(int type);
    }
}
