/*
 * Lays a week timetable out as a flat RecyclerView grid in which each data row fills eight
 * consecutive positions: the class-hour name, then seven lesson cells. Binding maps a position to
 * its row by division and to its column by remainder, reads the cell from the row's list at the
 * same index, and highlights it when the chosen list holds an equal ChoseTimeTable. Only cells
 * with text beyond the first eight positions get a click listener, which hands row, cell and
 * showType to the registered listener.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;

/**
 * The week grid, 8 cells a row: the class hour's name, then Monday to Sunday. A tap on a lesson
 * reports its row and cell; chosen lessons are marked.
 */
public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<LessonChangeTimeTableBean.LessonChangeTimeTable> rows;
    /**
     * Passed back unchanged as itemType on every click, so one listener can tell several grids
     * apart.
     */
    private final int showType;
    /**
     * May be null, in which case no cell is highlighted.
     */
    private final List<ChoseTimeTable> chosen;
    private OnClickSubjectOrClassRoomListener listener;

    public interface OnClickSubjectOrClassRoomListener {
        void setDataResult(LessonChangeTimeTableBean.LessonChangeTimeTable row, LessonChangeTimeTableBean.LessonChangeTable cell, int itemType);
    }

    public DataAdapter(Context context, List<LessonChangeTimeTableBean.LessonChangeTimeTable> rows, int showType, List<ChoseTimeTable> chosen) {
        this.context = context;
        this.rows = rows;
        this.showType = showType;
        this.chosen = chosen;
    }

    public void setOnClickSubjectOrClassRoomListener(OnClickSubjectOrClassRoomListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Eight positions per row; an empty row list gives an empty grid.
        return rows.size() * 8;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_switch_class_cell, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Example: position 19 is row 2 (19 / 8) and column 3 (19 % 8), and column 3 reads list
        // index 3.
        final LessonChangeTimeTableBean.LessonChangeTimeTable row = rows.get(position / 8);
        int col = position % 8;
        TextView tv = holder.itemView.findViewById(R.id.cell_text);
        // Column 0 never reads a cell, and a row whose list is shorter than the column leaves that
        // cell null and blank.
        final LessonChangeTimeTableBean.LessonChangeTable cell = col > 0 && col < row.list.size() ? row.list.get(col) : null;
        tv.setText(col == 0 ? row.class_hour_name : cell == null ? "" : cell.show_name);
        // Positions 0 to 7, the first data row, are never clickable or highlighted, and neither
        // are cells with empty text.
        boolean lesson = position >= 8 && cell != null && !TextUtils.isEmpty(cell.show_name);
        // A throwaway ChoseTimeTable is built only for its equals, which compares date and class
        // hour, so a cell is marked when any chosen entry shares both.
        tv.setSelected(lesson && chosen != null && chosen.contains(chosenOf(row, cell)));
        // The listener is cleared for non-lessons so a recycled view does not keep the handler of
        // a cell it showed before.
        holder.itemView.setOnClickListener(!lesson ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives
                // clicks.
                if (listener != null)
                    listener.setDataResult(row, cell, showType);
            }
        });
    }

    private static ChoseTimeTable chosenOf(LessonChangeTimeTableBean.LessonChangeTimeTable row, LessonChangeTimeTableBean.LessonChangeTable cell) {
        return new ChoseTimeTable(row, cell, null);
    }
}
