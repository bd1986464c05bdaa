/*
 * RecyclerView holder that keeps its item view as the text target only when that view is a
 * TextView; otherwise setText does nothing.
 */
package garneRio.EduYunClient.plugin.plugin_show.label;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class LabelHolder extends RecyclerView.ViewHolder {
    TextView mText;
    public LabelHolder(View itemView) {
        super(itemView);
        if (itemView instanceof TextView){
            mText = (TextView) itemView;
        }
    }

    public void setText(CharSequence text){
        if (mText!=null){
            mText.setText(text);
        }
    }

}
