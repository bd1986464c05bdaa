/*
 * Shows one college's detail screen for the SchoolListResult.SchoolLib passed in the "college"
 * intent extra. onCreate copies the user's identity from BaseData and the college id into
 * schoolLibRequest. It then calls getDatail, which fetches a SchoolDetailBean and calls initView
 * from its callback. The views are therefore built only after the request answers, whether or not
 * data came back. initView fills a horizontal strip of tag chips through TitleAdapter and links
 * three tabs to a ViewPager of three fragments, keeping tab and page in step in both directions.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.CollegeDetailsPageAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolDetailBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.CollegeIntroductionFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.CollegeMajorFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.CollegeMarkLineFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class CollegeDetailsActivity extends BaseTitleActivity {
    private RecyclerView recyclerView;
    private XTabLayout college_tablayout;
    /**
     * Set once from the intent; initView and TitleAdapter read it without a null check, relying on
     * the early return in onCreate.
     */
    private SchoolListResult.SchoolLib schoolLib;
    /**
     * Stays null when the detail request fails, and the introduction and major fragments are then
     * created with null.
     */
    private SchoolDetailBean detailBean;
    /**
     * Filled in onCreate before the request; it is the only input to getCollegeDatail.
     */
    private final SchoolLibRequest schoolLibRequest = new SchoolLibRequest();
    /**
     * Pages in tab order (introduction, majors, mark lines), so each index matches the tab
     * position used in onTabSelected.
     */
    private List<Fragment> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schoolLib = (SchoolListResult.SchoolLib) getIntent().getSerializableExtra("college");
        setContentView(R.layout.activity_college_details);
        // Without the extra, the layout is shown but no title is set, no request runs and initView
        // is never called.
        if (schoolLib==null){
            showMessage("null");
            return;
        }
        BaseData baseData = BaseData.getInstance(this);
        schoolLibRequest.uid =baseData.uid;
        schoolLibRequest.class_id =baseData.getIdentity().class_id;
        schoolLibRequest.user_type =baseData.getIdentity().user_type;
        schoolLibRequest.school_id =baseData.getIdentity().school_id;
        // The college id is cast to int for the request field.
        schoolLibRequest.id =(int)schoolLib.id;
        setTitleMiddle(schoolLib.name);
        getDatail();
    }

    private void getDatail(){
        // An offline return here also skips initView, so the tabs and pager are never set up in
        // that case.
        if (!Utility.isNetworkAvailable(this)){
            showMessage("网络异常");
            return;
        }
        SchoolDetailBean.getCollegeDatail(this, schoolLibRequest, new OnResultListener<SchoolDetailBean>() {
            @Override
            public void onResult(SchoolDetailBean detailBean, String info) {
                // On failure the field keeps its previous value, which is null on the first call,
                // and the server's info text is shown.
                if (detailBean!=null){
                    CollegeDetailsActivity.this.detailBean = detailBean;
                }else {
                    showMessage(info);
                }
                // Runs on both paths, so the fragments are created even when no detail data
                // arrived.
                initView();
            }
        });
    }

    private void initView(){
        ((TextView)findViewById(R.id.college_datail_name)).setText(schoolLib.name);
        recyclerView = (RecyclerView) findViewById(R.id.school_datail_recy);
        // Horizontal layout makes the chips scroll sideways in one row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setAdapter(new TitleAdapter());
        college_tablayout = (XTabLayout) findViewById(R.id.college_tablayout);
        college_tablayout.addTab(college_tablayout.newTab().setText("简介"));
        college_tablayout.addTab(college_tablayout.newTab().setText("开设专业"));
        college_tablayout.addTab(college_tablayout.newTab().setText("分数线"));
        CollegeMarkLineFragment collegeMarkLineFragment = CollegeMarkLineFragment.newInstance(schoolLib);
        collegeMarkLineFragment.onAttach(this);
        // Both fragments built from detailBean get it as it stands after the callback, possibly
        // null.
        list.add(CollegeIntroductionFragment.newInstance(detailBean));
        list.add(CollegeMajorFragment.newInstance(detailBean,schoolLib));
        list.add(collegeMarkLineFragment);
        final ViewPager viewPager = findViewById(R.id.college_view_pager);
        viewPager.setAdapter(new CollegeDetailsPageAdapter(getSupportFragmentManager(),list));
        // Swiping the pager moves the tab indicator; the listener set below handles the other
        // direction.
        viewPager.addOnPageChangeListener(new XTabLayout.TabLayoutOnPageChangeListener(college_tablayout));
        college_tablayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Tab positions 0 to 2 line up with list indexes 0 to 2, so the tab index is used
                // as the page index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }


    /**
     * Chip list in which position 0 is the college type, 1 is its level and every later position
     * is one entry of schoolLib.ats.
     */
    private class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleViewHolder>{

        @NonNull
        @Override
        public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_college_news,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull TitleViewHolder holder, int position) {
           // Example: with three ats entries, getItemCount is 5 and positions 2, 3 and 4 read ats
           // indexes 0, 1 and 2.
           if (position==0){
               holder.textView.setTextColor(getResources().getColor(R.color.orange));
               holder.textView.setBackground(getResources().getDrawable(R.drawable.college_orange_round_stoke));
               holder.textView.setText(schoolLib.type_name);
           }else if (position==1){
               holder.textView.setTextColor(getResources().getColor(R.color.green_class_apply));
               holder.textView.setBackground(getResources().getDrawable(R.drawable.college_green_round_stoke));
               holder.textView.setText(schoolLib.level_name);
           }else {
               // Later chips keep whatever text color and background the holder already has.
               holder.textView.setText(schoolLib.ats.get(position-2).name);
           }
        }

        @Override
        public int getItemCount() {
            // The two fixed chips are added to the ats count.
            return schoolLib.ats.size()+2;
        }

        class TitleViewHolder extends RecyclerView.ViewHolder{
            TextView textView;
            public TitleViewHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.item_school_news);
            }
        }
    }
}
