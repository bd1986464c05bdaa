/*
 * Shows a picture field as a grid on OAFormHolder6's inner list, whose adapter reads the bound
 * form's enums directly. Cells before enums.size() show a picture and open it on tap. One extra
 * add cell follows while the count is below FORM_PICTURE_MAX_SIZE, and tapping it asks the adapter
 * to pick a picture. Each bind or data update redraws the whole grid.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 图片选择的表单: the chosen pictures (the form's enums) in a grid of three, and an add cell
 * while there are fewer than nine.
 */
public class OAFormHolder7 extends OAFormHolder6 {

    public OAFormHolder7(View itemView, int formType, @NonNull OAFormAdapter oaFormAdapter) {
        super(itemView, formType, oaFormAdapter);
    }

    @Override
    public RecyclerView.LayoutManager getRecyclerLayoutManager() {
        // Vertical scrolling is turned off, so drags inside the grid do not scroll it apart from
        // the outer form list.
        return new GridLayoutManager(mActivity, FORM_PICTURE_SPAN_COUNT) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> getRecyclerAdapter() {
        return new PictureAdapter();
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        // The grid adapter reads mForm only when drawing, so it is told to redraw once the new
        // form is set.
        ctl_type_6_recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateFormData() {
        ctl_type_6_recyclerAdapter.notifyDataSetChanged();
    }

    private class PictureAdapter extends RecyclerView.Adapter<PictureHolder> {
        @NonNull
        @Override
        public PictureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PictureHolder(LayoutInflater.from(mActivity).inflate(R.layout.office2_oa_form_picture_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PictureHolder holder, int position) {
            // Positions past the pictures can only be the single add cell.
            if (position < mForm.enums.size()) {
                FileCacheForImage.DisplayImage(mForm.enums.get(position), holder.image, new FileCacheForImage.Options());
                holder.image.setContentDescription("图片" + (position + 1));
            } else {
                holder.image.setImageResource(R.drawable.office2_oa_add_picture);
                holder.image.setContentDescription("添加图片");
            }
        }

        @Override
        public int getItemCount() {
            if (mForm == null)
                return 0;
            // A null form gives no cells, so onBindViewHolder never reads a null mForm. For
            // example, if FORM_PICTURE_MAX_SIZE were 9, four pictures would give five cells and
            // nine pictures would give nine.
            return mForm.enums.size() < FORM_PICTURE_MAX_SIZE ? mForm.enums.size() + 1 : mForm.enums.size();
        }
    }

    private class PictureHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        private PictureHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.office2_oa_picture);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is the cell's place in the grid and row is the field's place in the
                    // form list; either is -1 while its list is relaying out, and then the tap is
                    // dropped.
                    int index = getAdapterPosition(), row = OAFormHolder7.this.getAdapterPosition();
                    if (mForm == null || index < 0 || row < 0)
                        return;
                    if (index < mForm.enums.size())
                        mOAFormAdapter.onOAFormClickPicture(mForm, row, index);
                    else
                        mOAFormAdapter.onOAFormSelectPicture(mForm, row);
                }
            });
        }
    }
}
