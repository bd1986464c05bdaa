/*
 * Lists the schools for a major in rank order. Row i shows the school whose rank equals i + 1,
 * ranks 1 to 3 get a picture, and higher ranks show the number as text. Each row also holds a
 * horizontal strip of blue chips, one per attribute of that school, built by the nested
 * SchoolTypeAdapter. The nested adapter receives the school's index in the outer list.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorDetailSchoolListResult;

public class MajorSchoolListAdapter extends RecyclerView.Adapter<MajorSchoolListAdapter.MajorSchoolListViewHolder> {

    private final List<MajorDetailSchoolListResult.MajorSchool> list;
    private final Context context;

    public MajorSchoolListAdapter(Context context, List<MajorDetailSchoolListResult.MajorSchool> majorSchoolList) {
        this.context = context;
        this.list = majorSchoolList;
    }

    @NonNull
    @Override
    public MajorSchoolListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MajorSchoolListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_majorlist_school, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MajorSchoolListViewHolder viewHolder, int i) {
        // The index in the list of the school shown on this row. It defaults to the first entry.
        int position = 0;
        // stays 0 when no school has the rank of this row
        int rankNo = 0;
        // A linear search for the school whose rank equals the row number. For example, row i = 3
        // shows the school with rank 4 wherever it sits in the list, so row order follows rank,
        // not list order.
        for (int k = 0; k < list.size(); k++) {
            if (list.get(k).rank == i + 1) {
                viewHolder.tv_num.setText(list.get(k).rank + "");
                position = k;
                rankNo = i + 1;
                break;
            }
        }

        // A rankNo of 0 also takes this branch, but no case matches it, so no image resource is
        // set for that row.
        if (rankNo < 4) {
            viewHolder.iv_no.setVisibility(View.VISIBLE);
            viewHolder.tv_num.setVisibility(View.INVISIBLE);
            switch (rankNo) {
                case 1:
                    viewHolder.iv_no.setImageResource(R.drawable.one);
                    break;
                case 2:
                    viewHolder.iv_no.setImageResource(R.drawable.two);
                    break;
                case 3:
                    viewHolder.iv_no.setImageResource(R.drawable.three);
                    break;
            }
        } else {
            viewHolder.iv_no.setVisibility(View.GONE);
            viewHolder.tv_num.setVisibility(View.VISIBLE);
            // This sets the number text again from rankNo, and that value is what the row shows
            // for rank 4 and up.
            viewHolder.tv_num.setText(rankNo + "");
        }

        viewHolder.school_name.setText(list.get(position).name);

        viewHolder.school_type.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The nested adapter gets the list index, not the rank, and reads that school's attributes
        // from the outer list.
        SchoolTypeAdapter schoolTypeAdapter = new SchoolTypeAdapter(position);
        viewHolder.school_type.setAdapter(schoolTypeAdapter);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MajorSchoolListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView school_type;
        ImageView iv_no;
        TextView tv_num, school_name;

        public MajorSchoolListViewHolder(View itemView) {
            super(itemView);
            iv_no = itemView.findViewById(R.id.iv_no);
            tv_num = itemView.findViewById(R.id.tv_num);
            school_name = itemView.findViewById(R.id.school_name);
            school_type = itemView.findViewById(R.id.school_type);
        }
    }

    /**
     * The chip strip for one school's attributes. Every chip gets the same styling.
     */
    class SchoolTypeAdapter extends RecyclerView.Adapter<SchoolTypeAdapter.SchoolTypeViewHolder> {

        private int num;

        SchoolTypeAdapter(int num) {
            this.num = num;
        }

        @NonNull
        @Override
        public SchoolTypeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new SchoolTypeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_college_news, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SchoolTypeViewHolder viewHolder, int i) {
            // The color and background are applied on every bind, so recycled chips never keep
            // other styling.
            viewHolder.textView.setTextColor(context.getResources().getColor(R.color.blue_school_type));
            viewHolder.textView.setBackground(context.getResources().getDrawable(R.drawable.college_blue_round_stroke));
            viewHolder.textView.setText(list.get(num).ats.get(i).name);
        }

        @Override
        public int getItemCount() {
            // One chip per attribute. The school's ats is read directly and must not be null.
            return list.get(num).ats.size();
        }

        class SchoolTypeViewHolder extends RecyclerView.ViewHolder {

            TextView textView;

            public SchoolTypeViewHolder(View view) {
                super(view);
                textView = view.findViewById(R.id.item_school_news);
            }
        }
    }
}
