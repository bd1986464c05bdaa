package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder.TextViewHolder;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

/**
 * The filled fields of an application. TextViewHolder's row types: an empty field hides (-1), an
 * attachment (ctl_type 13, as the request screen uses it) is a link (22), a single-line input
 * (ctl_type 1) shows one line (17), everything else shows its text (18).
 */
public class SchoolOARequestDetailyAdapter extends RecyclerView.Adapter<TextViewHolder> {
    private final SchoolOADatailyActivity mContext;
    private final List<OAForm> mList;

    public SchoolOARequestDetailyAdapter(SchoolOADatailyActivity context, List<OAForm> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getItemViewType(int position) {
        OAForm f = mList.get(position);
        if (TextUtils.isEmpty(f.value) && TextUtils.isEmpty(f.show_value))
            return -1;
        return f.ctl_type == 13 ? 22 : f.ctl_type == 1 ? 17 : 18;
    }

    @NonNull
    @Override
    public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextViewHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_school_oa_text, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
        holder.setTextData(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
