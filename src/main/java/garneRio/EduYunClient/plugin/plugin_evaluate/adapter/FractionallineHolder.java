/*
 * Fills one row of a score-line table with five fields of a PointLine: year, average score,
 * average position, type and level.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.PointLineResult;

class FractionallineHolder extends RecyclerView.ViewHolder {

    private TextView tv_yeas;
    private TextView tv_average;
    private TextView tv_mean_precedence;
    private TextView tv_subject;
    private TextView tv_matriculate;

    FractionallineHolder(View itemView) {
        super(itemView);
        tv_yeas = itemView.findViewById(R.id.tv_yeas);
        tv_average = itemView.findViewById(R.id.tv_average);
        tv_mean_precedence = itemView.findViewById(R.id.tv_mean_precedence);
        tv_subject = itemView.findViewById(R.id.tv_subject);
        tv_matriculate = itemView.findViewById(R.id.tv_matriculate);
    }

    public void setContent(PointLineResult.PointLine p) {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing field shows "/" instead
        // of a blank cell.
        tv_yeas.setText(TextUtils.isEmpty(p.year) ? "/" : p.year);
        tv_average.setText(TextUtils.isEmpty(p.avg_point) ? "/" : p.avg_point);
        tv_mean_precedence.setText(TextUtils.isEmpty(p.avg_position) ? "/" : p.avg_position);
        tv_subject.setText(TextUtils.isEmpty(p.type) ? "/" : p.type);
        tv_matriculate.setText(TextUtils.isEmpty(p.level) ? "/" : p.level);
    }
}
