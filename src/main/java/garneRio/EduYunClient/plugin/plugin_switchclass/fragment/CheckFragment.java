/*
 * Shows one list of lesson-change request summaries and reloads it from the server on demand. Each
 * fragment registers itself in a static list when its view is created and leaves it when the view
 * is destroyed, so updateSwitchClassList reaches every fragment that currently has a view. load
 * fetches by the list_type argument, replaces the parallel summary list and the adapter's text
 * rows together, and toggles the empty view; tapping a row opens SwitchClassReplaceDetailActivity
 * with that summary.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.SwitchClassReplaceDetailActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyListBean;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseFragment;

/**
 * A list of lesson-change requests (argument "list_type": 0 mine, 1 those I review); a tap opens
 * the request. Every shown list reloads on updateSwitchClassList.
 */
public class CheckFragment extends BaseFragment {
    /**
     * Shared by all instances; an entry stays only between onCreateView and onDestroyView.
     */
    private static final List<CheckFragment> shown = new ArrayList<>();
    /**
     * Kept in the same order as the adapter's rows, so a clicked position indexes straight into
     * it.
     */
    final List<LessonChangeApplyListBean.LessonChangeApply> applies = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View empty;

    public static CheckFragment newInstance(int list_type) {
        CheckFragment fragment = new CheckFragment();
        Bundle args = new Bundle();
        args.putInt("list_type", list_type);
        fragment.setArguments(args);
        return fragment;
    }

    public static void updateSwitchClassList(Context context) {
        // Iterates a copy so fragments may be added or removed while the loop runs.
        for (CheckFragment f : new ArrayList<>(shown)) f.load();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch_class_check, container, false);
        empty = view.findViewById(R.id.check_empty);
        ListView list = view.findViewById(R.id.check_list);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The summary itself, being Serializable, goes as the IntentData extra.
                startActivity(new Intent(getActivity(), SwitchClassReplaceDetailActivity.class).putExtra("IntentData", applies.get(position)));
            }
        });
        // Registered before the first load so a refresh from elsewhere also reaches this fragment.
        shown.add(this);
        load();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Leaving the list here stops later refresh calls from reloading a fragment that has no
        // view.
        shown.remove(this);
        super.onDestroyView();
    }

    void load() {
        // A detached fragment skips the request, since the network call needs a context.
        if (getActivity() == null) return;
        // Missing arguments default to list_type 0.
        int type = getArguments() == null ? 0 : getArguments().getInt("list_type");
        LessonChangeApplyListBean.getLessonChangeApplyList(getActivity(), type, new OnNetRequestListener<LessonChangeApplyListBean>() {
            @Override
            public void onRequest(LessonChangeApplyListBean data, String message) {
                if (adapter == null) return;
                if (data == null) {
                    // On failure the previous rows stay on screen and only the message is shown.
                    showMessage(message);
                    return;
                }
                // Both lists are cleared and refilled in one pass so their positions stay aligned.
                applies.clear();
                applies.addAll(data.list);
                adapter.clear();
                for (LessonChangeApplyListBean.LessonChangeApply a : applies)
                    adapter.add(a.apply_name + " " + a.original_course + " " + a.begin_date + " " + a.status_name);
                // The empty view appears only after a successful load with no requests.
                empty.setVisibility(applies.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
