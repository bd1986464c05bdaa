/*
 * Shows a popup list in one of two modes, chosen by the constructor: student rows with a name and
 * cached avatar, or plain text rows where the entry equal to the current text is highlighted. Taps
 * go to the CallBackChildData listener, to ChildData with the student or to GetOtherData with the
 * text. The listener must be set through setCallBackChildData before any row is tapped.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AcStudent;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class BaseSubjectPopupWindowAdapter extends RecyclerView.Adapter<BaseSubjectViewHolder> {
    /**
     * Student rows. Only the first constructor fills this, and onBindViewHolder tests it to choose
     * student mode.
     */
    private List<AcStudent> list;
    /**
     * Text rows. getItemCount checks this list first, so in text mode the count comes from here.
     */
    private List<String> list_item;
    private Activity context;
    /**
     * The currently chosen entry. Text mode calls equals on it for every row, so it must not be
     * null when the second constructor is used.
     */
    private String text;

    public BaseSubjectPopupWindowAdapter(List<AcStudent> list, Activity context) {
        this.list = list;
        this.context = context;
    }

    public BaseSubjectPopupWindowAdapter(Activity context, List<String> list, String text) {
        this.list_item = list;
        this.context = context;
        this.text = text;
    }

    @NonNull
    @Override
    public BaseSubjectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_base_subject_pop, viewGroup, false);
        return new BaseSubjectViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseSubjectViewHolder viewHolder, final int position) {
        // Each constructor fills only one of the two lists, so which list is non-null decides the
        // mode for the adapter's whole life.
        if (list != null) {
            viewHolder.name.setText(list.get(position).stu_name);
            // The avatar loads through the image cache, and the default head drawable is passed in
            // the options.
            FileCacheForImage.DisplayImage(list.get(position).img, viewHolder.pic_head, new FileCacheForImage.Options(context.getResources().getDrawable(
                    R.drawable.vote_head_defult)));
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The student is looked up by the bound position when the tap happens.
                    callBackChildData.ChildData(list.get(position));
                }
            });
        } else {
            viewHolder.name.setText(list_item.get(position));
            // Text rows have no avatar, so the image view is removed from the layout.
            viewHolder.pic_head.setVisibility(View.GONE);
            // Both branches set a color, so a recycled row that was highlighted goes back to the
            // normal color when it is rebound.
            if (text.equals(list_item.get(position))) {
                viewHolder.name.setTextColor(Color.parseColor("#FF8000"));
            } else {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.blacktext));
            }
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBackChildData.GetOtherData(list_item.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (list_item != null) {
            return list_item.size();
        }
        return list.size();
    }

    public interface CallBackChildData {
        void ChildData(AcStudent student);

        void GetOtherData(String result);
    }

    /**
     * Receives row taps. It stays null until setCallBackChildData is called.
     */
    CallBackChildData callBackChildData;

    public void setCallBackChildData(CallBackChildData callBackChildData) {
        this.callBackChildData = callBackChildData;
    }
}
