/*
 * Lists students' reviews of the teacher given in the "teacher" argument, fetched once when the
 * view is created. Each row shows the reviewer, the star rating and the text, and a placeholder
 * row appears when there are none.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.utils.LiveRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;

/**
 * 学生对老师的评价（25,207，按老师）
 */
public class TeacherCommentFragment extends LiveListFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With no teacher argument there is no request and the list stays empty.
        TeacherDetailEntity teacher = getArguments() == null ? null : (TeacherDetailEntity) getArguments().getSerializable("teacher");
        if (teacher != null)
            LiveRequest.post(getActivity(), 207, new LiveRequest.Listener() {
                @Override
                public void onReply(String content) {
                    List<String> rows = new ArrayList<>();
                    // A reply that is not a JSON array, or an element that is not an object, stops
                    // the loop. Rows read before the failure are kept and the rest are dropped.
                    try {
                        JSONArray array = new JSONArray(content);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            // For example, nick_name "A", rate 4 and content "Good" give a
                            // two-line row: "A  4星" then "Good".
                            rows.add(o.optString("nick_name") + "  " + o.optInt("rate") + "星\n" + o.optString("content"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This covers both an empty array and a reply that failed before any row was
                    // read.
                    if (rows.isEmpty())
                        rows.add("暂无评价");
                    setRows(rows);
                }
            }, "teacher_id", teacher.teacher_id);
        return view;
    }
}
