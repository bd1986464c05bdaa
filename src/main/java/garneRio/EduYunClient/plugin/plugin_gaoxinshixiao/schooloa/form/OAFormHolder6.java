/*
 * Renders a choice field as a non-scrolling nested list of its enum options, each with a selection
 * icon. updateForm loads the current selection from form.value into an OASelectParamUtils. A row
 * tap asks that helper to toggle the option, in single or multi mode according to muti_chose, then
 * writes the helper's string form back to form.value. The layout manager and adapter come from
 * overridable factory methods, so subclasses can change the list's look while reusing the same
 * selection state.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectParamUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 选择状态的表单（单选和多选）
 */
public class OAFormHolder6 extends OAFormHolder {
    public RecyclerView ctl_type_6_recycler_view;
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> ctl_type_6_recyclerAdapter;
    private final List<String> ctl_type_6_recycler_data = new ArrayList<>();
    private final OASelectParamUtils ctl_type_6_utils = new OASelectParamUtils();

    public OAFormHolder6(final View itemView, int formType, @NonNull OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
        ctl_type_6_recycler_view = itemView.findViewById(R.id.ctl_type_6_recycler);
        // These factories run from the constructor, before a subclass's own field initializers, so
        // an override must not depend on subclass fields.
        ctl_type_6_recycler_view.setLayoutManager(getRecyclerLayoutManager());
        ctl_type_6_recyclerAdapter = getRecyclerAdapter();
        ctl_type_6_recycler_view.setAdapter(ctl_type_6_recyclerAdapter);
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        ctl_type_6_utils.parseParam(form.value);
        // Only the inner adapter reads ctl_type_6_recycler_data, so the option list is refreshed
        // through RecyclerUtil only while the default adapter is in use.
        if (ctl_type_6_recyclerAdapter instanceof OAForm6ItemAdapter)
            RecyclerUtil.updateRecycler(ctl_type_6_recyclerAdapter, ctl_type_6_recycler_data, form.enums);
    }

    /**
     * 列表样式
     */
    public RecyclerView.LayoutManager getRecyclerLayoutManager() {
        return new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                // With vertical scrolling turned off, the options do not scroll on their own and
                // the outer form list handles scrolling.
                return false;
            }
        };
    }

    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getRecyclerAdapter() {
        return new OAForm6ItemAdapter();
    }

    private class OAForm6ItemAdapter extends RecyclerView.Adapter<OAForm6ItemHolder> {

        @NonNull
        @Override
        public OAForm6ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OAForm6ItemHolder(LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_6_emum_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OAForm6ItemHolder holder, int position) {
            String param = ctl_type_6_recycler_data.get(position);
            // param is set before updateSelect because the icon state and the click handler both
            // read it.
            holder.param = param;
            holder.name.setText(param);
            holder.updateSelect();
        }

        @Override
        public int getItemCount() {
            return ctl_type_6_recycler_data.size();
        }
    }

    private class OAForm6ItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private String param;

        private OAForm6ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.school_oa_form_item_ctl_type_6_emum_item_icon);
            name = itemView.findViewById(R.id.school_oa_form_item_ctl_type_6_emum_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before the first updateForm are ignored. Only when clickParam reports a
                    // change is the icon refreshed and form.value rewritten, so the adapter's
                    // OAForm then holds the new selection.
                    if (mForm != null && ctl_type_6_utils.clickParam(mActivity, param, mForm.muti_chose != 0)) {
                        updateSelect();
                        mForm.value = ctl_type_6_utils.getStringParam();
                    }
                }
            });
        }

        private void updateSelect() {
            icon.setSelected(ctl_type_6_utils.isSelect(param));
        }
    }
}
