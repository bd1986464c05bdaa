/*
 * Lists schools by name, and each row holds a horizontal strip of tags built by the nested
 * SchoolNewsAdapter. The strip shows the school's type name, then its level name, then one chip
 * per attribute. Tapping the row or any chip starts CollegeDetailsActivity and passes the bound
 * SchoolLib as the "college" extra. Each bind creates a fresh nested adapter, so the strip always
 * reflects the school just bound.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.util.ListUtil;

public class CollegeListAdapter extends RecyclerView.Adapter<CollegeListAdapter.CollegeListViewHolder> {

    private List<SchoolListResult.SchoolLib> list;
    private Context mContext;

    public CollegeListAdapter(Context mContext, List<SchoolListResult.SchoolLib> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public CollegeListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new CollegeListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_college, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CollegeListViewHolder viewHolder, int i) {
        viewHolder.setCotent(list.get(i));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class CollegeListViewHolder extends RecyclerView.ViewHolder {

        RecyclerView school_news;
        TextView school_name;
        /**
         * The school bound most recently. The click listener is created once in the constructor
         * and reads this field when tapped, so a recycled row opens the school it shows now.
         */
        private SchoolListResult.SchoolLib college;

        public CollegeListViewHolder(View view) {
            super(view);
            school_news = view.findViewById(R.id.school_news);
            school_name = view.findViewById(R.id.school_name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(new Intent(mContext, CollegeDetailsActivity.class).putExtra("college", college));
                }
            });
        }

        private void setCotent(SchoolListResult.SchoolLib college) {
            this.college = college;
            // The strip is hidden only when there are no attributes and both names are empty. If
            // any one of the three has content, the strip is shown.
            if (ListUtil.isEmpty(college.ats) && TextUtils.isEmpty(college.level_name) && TextUtils.isEmpty(college.type_name)) {
                school_news.setVisibility(View.GONE);
            } else {
                school_news.setVisibility(View.VISIBLE);
            }
            school_name.setText(college.name);
            // A new layout manager and adapter are created on every bind instead of updating the
            // old ones, so no tags from a previously bound school remain.
            school_news.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            SchoolNewsAdapter newsAdapter = new SchoolNewsAdapter(college);
            school_news.setAdapter(newsAdapter);
        }
    }

    /**
     * The tag strip for one school: two fixed slots, then the school's attributes in list order.
     */
    class SchoolNewsAdapter extends RecyclerView.Adapter<SchoolNewsAdapter.SchoolNewsViewHolder> {

        private SchoolListResult.SchoolLib schoolLib;

        SchoolNewsAdapter(SchoolListResult.SchoolLib schoolLib) {
            this.schoolLib = schoolLib;
        }

        @NonNull
        @Override
        public SchoolNewsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new SchoolNewsViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_college_news, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SchoolNewsViewHolder viewHolder, int i) {
            // Slot 0 holds the type name and slot 1 the level name, each with its own color and
            // outline. For example, with three attributes, positions 2 to 4 map to ats indexes 0
            // to 2.
            if (i == 0) {
                viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.orange));
                viewHolder.textView.setBackground(mContext.getResources().getDrawable(R.drawable.college_orange_round_stoke));
                viewHolder.textView.setText(schoolLib.type_name);
            } else if (i == 1) {
                viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.green_class_apply));
                viewHolder.textView.setBackground(mContext.getResources().getDrawable(R.drawable.college_green_round_stoke));
                viewHolder.textView.setText(schoolLib.level_name);
            } else {
                // Attribute chips restore the colors captured when the holder was created, because
                // a recycled holder may still carry the styling from slot 0 or 1.
                viewHolder.textView.setTextColor(viewHolder.defaultTextColors);
                viewHolder.textView.setBackground(viewHolder.defaultBackground);
                viewHolder.setData(schoolLib.ats.get(i - 2));
            }
        }

        @Override
        public int getItemCount() {
            // Two fixed slots plus one per attribute, so an empty ats still gives a count of 2.
            // ats is read directly here and must not be null.
            return schoolLib.ats.size() + 2;
        }

        class SchoolNewsViewHolder extends RecyclerView.ViewHolder {

            TextView textView;
            ColorStateList defaultTextColors;
            Drawable defaultBackground;

            public SchoolNewsViewHolder(View view) {
                super(view);
                textView = view.findViewById(R.id.item_school_news);
                // The starting text colors and background are saved before any bind changes them,
                // so attribute slots can be reset to them.
                defaultTextColors = textView.getTextColors();
                defaultBackground = textView.getBackground();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A chip opens the same details screen as the whole row, with this strip's
                        // school as the extra.
                        mContext.startActivity(new Intent(mContext, CollegeDetailsActivity.class).putExtra("college", schoolLib));
                    }
                });
            }

            public void setData(SchoolListResult.Attribute attribute) {
                textView.setText(attribute.name);
            }
        }
    }
}
