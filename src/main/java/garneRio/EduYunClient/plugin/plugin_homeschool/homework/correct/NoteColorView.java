/*
 * Horizontal list of ten fixed color swatches with single selection, shown as a popup by the note
 * toolbar. The selected index lives in this view, starts at 0, and is marked by padding around the
 * swatch. A tap moves the selection, refreshes only the two affected rows, and reports the color
 * and its index to the listener given to the constructor.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.correct;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class NoteColorView extends FrameLayout {
    /**
     * Opaque ARGB values; index 0 is the initial selection, and the array length sets the item
     * count.
     */
    private static final int[] colors = {
            0xff000000,
            0xffffffff,
            0xffAB0006,
            0xffFE0405,
            0xffFE6100,
            0xffF8F700,
            0xff00BB36,
            0xff00E1EF,
            0xff0000FE,
            0xffE00FFE,
    };
    private onNoteColorListener mListener;
    private ColorAdapter mAdapter;
    /**
     * Index into colors of the current swatch, read by the adapter and changed by the holders.
     */
    private int mSelectColorIndex = 0;

    public NoteColorView(@NonNull Context context,onNoteColorListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_float_note_color_window,this);
        this.mListener = listener;
        RecyclerView recyclerView = findViewById(R.id.notebar_tool_color_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new ColorAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    public interface onNoteColorListener{
        void onNoteColor(int color,int position);
    }

    public static int getColor(int index){
        // Out-of-range indexes return 0; for example getColor(10) gives 0 while getColor(0) gives
        // colors[0].
        return index >= 0 && index < colors.length ? colors[index] : 0;
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ColorHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_float_note_color_window_item,viewGroup,false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position, @NonNull List<Object> payloads) {
            // Payload binds come from the notifyItemChanged calls in the click handler and refresh
            // only the selection padding, leaving the drawable alone; a bind without a payload
            // sets both.
            if(payloads.isEmpty())
                onBindViewHolder(holder,position);
            else
                for(Object o : payloads){
                    checkSelected(holder,position);
                }
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int i) {
            holder.mImage.setImageDrawable(new ColorDrawable(colors[i]));
            checkSelected(holder,i);
        }

        private void checkSelected(ColorHolder holder,final int position){
            // Padding is the only selection marker, so every bind sets it either way; otherwise a
            // recycled holder would keep a stale border.
            if(position == mSelectColorIndex)
                holder.mImage.setPadding(2,2,2,2);//2像素宽的边线
            else
                holder.mImage.setPadding(0,0,0,0);//去除边线
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView mImage;
        ColorHolder(@NonNull View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.notebar_color_item);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int index = getLayoutPosition();
            // Tapping the swatch that is already selected does nothing and sends no callback.
            if(index == mSelectColorIndex)
                return;
            final int temp = mSelectColorIndex;
            mSelectColorIndex = index;
            // Both the old and the new row are notified with a payload, so moving from index 0 to
            // 3 rebinds only rows 0 and 3 through the payload path before the listener hears of
            // colors[3].
            mAdapter.notifyItemChanged(temp,0);
            mAdapter.notifyItemChanged(mSelectColorIndex,0);
            mListener.onNoteColor(colors[mSelectColorIndex],mSelectColorIndex);
        }
    }
}
