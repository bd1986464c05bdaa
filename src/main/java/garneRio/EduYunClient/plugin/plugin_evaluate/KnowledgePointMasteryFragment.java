/*
 * Shows one student's knowledge-point mastery as an expandable list, one group per subject with
 * its knowledge points as children, plus two filter bars for subject and term. initView pulls
 * every list, id and label from the host SubjectAssessmentDataActivity, so the fragment only works
 * when attached to that activity. Tapping a filter bar opens a full-height PopupWindow listing
 * choices through KnowledgeAdapter. Picking an item updates the bar's label and hands the chosen
 * ids to the activity's getDate. The inner FramentExAdapter reads ex_data_list directly, so it
 * shows whatever list the activity supplied.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetType;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.KnowledgeAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.AcknowledgeMasterStatus;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class KnowledgePointMasteryFragment extends Fragment implements View.OnClickListener {

    private View view;
    private KnowledgeAdapter knowledgeAdapter;
    private List<AttMoveGetType> sub_list;
    private List<AttMoveGetType> grade_list;
    /**
     * Starts empty but is replaced in initView by the activity's own list object, which the
     * expandable adapter then reads by position.
     */
    private List<AcknowledgeMasterStatus> ex_data_list = new ArrayList<>();
    private View chose_left;
    private View chose_right;
    private FramentExAdapter framentExAdapter;
    private ExpandableListView expandableListView;
    private TextView subject_text;
    private TextView grade_text;
    private long stu_uid;
    private ImageView arrow_down_left;
    private ImageView arrow_down_right;
    /**
     * showPopWindow rebuilds both windows on every call, so these fields always refer to the most
     * recently built pair, and the close buttons and item listener dismiss through them.
     */
    private PopupWindow popupWindow_left;
    private PopupWindow popupWindow_right;


    /**
     * grade_id starts from the activity and changes only when a term is picked; sub_id stays 0
     * until a subject is picked.
     */
    private int grade_id;
    private int sub_id;
    private String grade_name;
    private SubjectAssessmentDataActivity subjectAssessmentDataActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_subject_assessment, null);
        initView();
        return view;
    }

    public void initView(){
        // The cast throws if the fragment is hosted by any other activity; getActivity is non-null
        // here because initView runs from onCreateView.
        subjectAssessmentDataActivity = (SubjectAssessmentDataActivity)getActivity();

        ex_data_list = subjectAssessmentDataActivity.getExDataList();

        grade_name = subjectAssessmentDataActivity.getGrade_name();


        grade_id = subjectAssessmentDataActivity.getGradeid();
        grade_list = subjectAssessmentDataActivity.getGradeList();
        sub_list = subjectAssessmentDataActivity.getSubList();

        stu_uid = subjectAssessmentDataActivity.getStu_uid();

        // With no mastery data the no-data view is shown and the whole filter bar is hidden, so
        // neither popup can be opened; the list returned by the activity must be non-null or
        // size() throws.
        if (ex_data_list.size() == 0){
            view.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
            view.findViewById(R.id.chose_view).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.nodata).setVisibility(View.GONE);
            view.findViewById(R.id.chose_view).setVisibility(View.VISIBLE);
        }

        chose_left = view.findViewById(R.id.assessment_layout_left);
        chose_right = view.findViewById(R.id.assessment_layout_right);
        subject_text = (TextView)view.findViewById(R.id.assessment_graed);
        expandableListView = (ExpandableListView)view.findViewById(R.id.assessment_ex_list);
        grade_text = (TextView)view.findViewById(R.id.assessment_class);
        arrow_down_left = (ImageView)view.findViewById(R.id.assessment_arrow_left);
        arrow_down_right = (ImageView)view.findViewById(R.id.assessment_arrow_right);


        // The default indicator and divider are removed because each group row draws its own
        // arrow, rotated in getGroupView.
        expandableListView.setGroupIndicator(null);
        expandableListView.setDivider(null);

        chose_left.setOnClickListener(this);
        chose_right.setOnClickListener(this);

        //构造adapter
        framentExAdapter = new FramentExAdapter();
        expandableListView.setAdapter(framentExAdapter);


            if (grade_name != null){
                grade_text.setText(grade_name);
            }

            // getText returns a CharSequence, so this matches only when the label holds the
            // layout's all-grades text as an equal String; it is then rewritten to the
            // all-subjects text.
            if (subject_text.getText().equals("全部年级")){
                subject_text.setText("全部科目");
            }
    }



    @Override
    public void onClick(View v) {
        // Each bar refuses to open when its choice list is empty and shows a message instead, so
        // showPopWindow is only reached with items to list.
        switch (v.getId()){
            case R.id.assessment_layout_left:
                if (sub_list.size() == 0){
                    subjectAssessmentDataActivity.showMessage("没有科目数据");
                    return;
                }
                showPopWindow(true);

                break;
            case R.id.assessment_layout_right:
                if (grade_list.size() == 0){
                    subjectAssessmentDataActivity.showMessage("没有学期数据");
                    return;
                }
                showPopWindow(false);
                break;
        }
    }


    private void showPopWindow(boolean isSubject) {
        // The popup fills the screen below the title bar, for example 1920 px screen minus 144 px
        // title minus 72 px status bar gives a 1704 px tall window dropped under the title bar.
        int innerHeight =
                ScreenlUtil.getScreenHeight(subjectAssessmentDataActivity) - subjectAssessmentDataActivity.getTitleHeight()
                        - ScreenlUtil.getStatusBarHeight(subjectAssessmentDataActivity);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_popupwindow_assessment,null);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.pop_recycle);
        TextView title = (TextView) view.findViewById(R.id.chose_title);
        ImageView image = (ImageView)view.findViewById(R.id.chose_close);
        //设置布局
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The close handler reads popupWindow_left when clicked, not now, so it dismisses the
        // window assigned further down in this same call.
        if (isSubject){
            image.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    popupWindow_left.dismiss();
                }
            });
            title.setText("选择科目");
            // The adapter receives the list, the isSubject flag and the bar's current label text,
            // and the flag comes back through setResult to route the choice.
            knowledgeAdapter = new KnowledgeAdapter(sub_list,isSubject,(String) subject_text.getText());
        }else {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow_right.dismiss();
                }
            });
            title.setText("选择学期");
            knowledgeAdapter = new KnowledgeAdapter(grade_list,isSubject,(String) grade_text.getText());
        }
        recyclerView.setAdapter(knowledgeAdapter);
        knowledgeAdapter.setOnCheckItemListener(new KnowledgeAdapter.OnCheckItemListener() {
            @Override
            public void setResult(AttMoveGetType attMoveGetType, boolean isSubject) {
                // A subject choice keeps the current term and reloads with the new subject id,
                // highlighting the label in orange and swapping the left arrow.
                if (isSubject){
                    subject_text.setText(attMoveGetType.name);
                    subject_text.setTextColor(Color.parseColor("#FF8000"));
                    arrow_down_left.setImageResource(R.drawable.choice_down);
                    if (popupWindow_left != null) popupWindow_left.dismiss();
                    sub_id = attMoveGetType.id;
                    subjectAssessmentDataActivity.getDate(sub_id,grade_id,stu_uid,0);
                }else{
                    // A term choice resets the subject bar to all subjects in grey with its
                    // default arrow, and calls getDate with subject id 0, so a previously chosen
                    // subject is not carried into the new term.
                    grade_text.setText(attMoveGetType.name);
                    grade_text.setTextColor(Color.parseColor("#FF8000"));
                    subject_text.setText("全部科目");
                    subject_text.setTextColor(Color.parseColor("#ff565656"));
                    arrow_down_left.setImageResource(R.drawable.assessment_chose);
                    arrow_down_right.setImageResource(R.drawable.choice_down);
                    if (popupWindow_right != null) popupWindow_right.dismiss();
                    grade_id = attMoveGetType.id;
                    subjectAssessmentDataActivity.getDate(0,grade_id,stu_uid,0);
                }
            }
        });



        //显示弹出
        popupWindow_left = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,innerHeight,true);
        popupWindow_right = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,innerHeight,true);

        // The size checks repeat the guards in onClick, so an empty list never shows a window.
        if (isSubject && sub_list.size() != 0){

            // A background drawable is set together with outside-touchable so that a tap outside
            // the popup dismisses it.
            popupWindow_left.setBackgroundDrawable(getDrawable());
            popupWindow_left.setOutsideTouchable(true);
            popupWindow_left.setFocusable(true);
            popupWindow_left.showAsDropDown(subjectAssessmentDataActivity.getTitleBar());

        }else if (!isSubject && grade_list.size() != 0){

            popupWindow_right.setBackgroundDrawable(getDrawable());
            popupWindow_right.setOutsideTouchable(true);
            popupWindow_right.setFocusable(true);
            popupWindow_right.showAsDropDown(subjectAssessmentDataActivity.getTitleBar());

        }
    }
    /**
     * Each group is one AcknowledgeMasterStatus and its children come from that entry's list
     * field; ids are the positions themselves.
     */
    private class FramentExAdapter extends BaseExpandableListAdapter{
        @Override
        public int getGroupCount() {
            return ex_data_list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return ex_data_list.get(groupPosition).list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return ex_data_list.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ex_data_list.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            GroupViewHolder groupViewHolder;

            // Views are inflated once and reused through the tag holder; the hidden top spacer is
            // set only at inflate time, and a recycled row keeps that state.
            if (convertView == null){
                groupViewHolder = new GroupViewHolder();

                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_groupview_assessment, parent, false);

                groupViewHolder.number = (TextView) convertView.findViewById(R.id.ex_list_num);
                groupViewHolder.grade = (TextView) convertView.findViewById(R.id.ex_list_graed);
                groupViewHolder.imageView = (ImageView)convertView.findViewById(R.id.ex_list_arrow);
                convertView.findViewById(R.id.view_top).setVisibility(View.GONE);
                convertView.setTag(groupViewHolder);
            }else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            groupViewHolder.grade.setText(ex_data_list.get(groupPosition).subject_name);
            // The count is wrapped as "(" + question_num + "题)", for example 12 becomes "(12题)".
            groupViewHolder.number.setText("("+String.valueOf(ex_data_list.get(groupPosition).question_num)+"题)");
            // The arrow turns 90 degrees while the group is expanded and back to 0 when collapsed,
            // rewritten on every bind so recycled rows never keep a stale angle.
            if (isExpanded){
                groupViewHolder.imageView.setRotation(90);
            }else {
                groupViewHolder.imageView.setRotation(0);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildViewHolder childViewHolder ;
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_childview_assessment, parent, false);
                childViewHolder = new ChildViewHolder();
                childViewHolder.textView = (TextView)convertView.findViewById(R.id.ex_list_child);
                childViewHolder.subject_bum = (TextView)convertView.findViewById(R.id.ex_subject_num);
                childViewHolder.subject_words = (TextView)convertView.findViewById(R.id.ex_subject_words);
                // Both count and level views are made visible once at inflation; rebinding only
                // changes their text.
                childViewHolder.subject_bum.setVisibility(View.VISIBLE);
                childViewHolder.subject_words.setVisibility(View.VISIBLE);
                convertView.setTag(childViewHolder);
            }else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            String s = ex_data_list.get(groupPosition).list.get(childPosition).knowledge_name;
            // Names of ten or more characters are cut to their first nine plus "...", so a
            // 12-character name shows 9 characters and an ellipsis, while a 9-character name shows
            // in full; exactly 10 characters is also cut.
            if (s.length() >= 10){
                s = s.substring(0,9);
                childViewHolder.textView.setText(s + "...");
            }else{
                childViewHolder.textView.setText(s);
            }

            // The child's own question count is shown with the same unit, for example 5 becomes
            // "5题", and the mastery level string is shown as given.
            childViewHolder.subject_bum.setText(String.valueOf(ex_data_list.get(groupPosition).list.get(childPosition).knowledge_question_num)+"题");
            childViewHolder.subject_words.setText(ex_data_list.get(groupPosition).list.get(childPosition).master_level);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    /**
     * Holders keep the looked-up views on each row's tag so rebinding skips findViewById.
     */
    class GroupViewHolder{
        TextView grade;
        TextView number;
        ImageView imageView;
    }
    class ChildViewHolder{
        TextView textView;
        TextView subject_bum;
        TextView subject_words;
    }
    //弹出窗背景色
    private Drawable getDrawable() {
        // Builds a plain white rectangle used as the popup background.
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setColor(getResources().getColor(android.R.color.white));
        return shape;
    }
}
