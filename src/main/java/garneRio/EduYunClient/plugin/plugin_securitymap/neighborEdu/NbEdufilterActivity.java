/*
 * Lets the user pick filters for nearby education listings and run the list query on this screen.
 * The filters are a category tab, a search radius, free text, a stage/grade/subject chain and
 * three extra filters whose meaning depends on the tab. On creation it reads the center point and
 * a list-mode flag from the intent, binds the views, and copies the shared singleton filter into a
 * private working copy. Unless opened in list mode, it queries at once. Each resume fetches the
 * option tables, whose callback builds the string lists the popup selector shows. Edits touch only
 * the working copy until the right title button writes them back.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduListData.EduInfo;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduListData.onEduListResultListener;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEdufilterSelectionData.Category;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEdufilterSelectionData.Item;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEdufilterSelectionData.OnfilterDataResultListener;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEdufilterSelectionData.TypeEnum;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.SelectPopNbEdufilter.OnSelectionComfirmListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NbEdufilterActivity extends BaseTitleActivity {
	private ListView mListView;
	private LinearLayout noList;
	private NbEduListAdapter mAdapter;
	private NbEduListData mData;
	/**
	 * Read from the intent extra "center"; passed both to the list query and to the adapter with
	 * each result.
	 */
	public LatLng centerPoint;
	private LinearLayout filterPanel, control;
	private View line_all, line_teacher, line_gov;
	/**
	 * rank, grade and subject show the chosen names of the stage chain. cert, method and size are
	 * shared by two tabs: under tab 1 they show categories 1, 4 and 5, and under tab 0 categories
	 * 6, 2 and 3.
	 */
	private TextView method, size, cert, rank,
			grade,subject, filter_all, filter_teacher,
			filter_gov, filter_control;
	private RelativeLayout grade_panel, rank_panel, subject_panel, method_panel,cert_panel,
			size_panel;
	private EditText searchText;

	/**
	 * Shared singleton; it is read in initFilter and written back only by savefilterData.
	 */
	private NbEdufilterData filter_data;
	private TextView dis_500m_text, dis_1km_text, dis_2km_text, dis_5km_text,
			dis_10km_text;
	/**
	 * Working copy that every click and popup edits; discarded if the screen closes through the
	 * left button.
	 */
	private TempFilterData mTempFilterData;
	
	/**
	 * Option names shown by the popup selector: rank, grade and subject come from T_List, the
	 * other six from I_List.
	 */
	List<String> enum_rank,enum_grade,enum_subject,enum_cert,enum_mode,enum_size,enum_age,enum_sex,enum_per;
	/**
	 * True means the search panel opens expanded, the title reads as a filter page, and no query
	 * runs until search is tapped.
	 */
	boolean showList = false;
	/**
	 * Mirrors the filter fields of the singleton one for one, so initFilter and savefilterData
	 * copy them field by field.
	 */
	private class TempFilterData {
		String context;
		int filter_type;
		int radius;

		// 选择筛选栏得到的type数据
		String types;

		// 其他筛选项：

		int validation_info;
		// 上岗年限
		int year;
		// 性别
		int gender;
		// 师班
		int teacher_count;
		// 教学方式
		int teaching_mode;
		
		// 教育阶段
		int rank;
		// 年级
		int grade;
		// 学科
		int subject;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentdata();
		setContentView(R.layout.activity_neighboredu_filter);
		initView();
		initFilter();
		initData();
	}
	
	/**
	 * Copies the singleton, then restyles the tab and the radius to match it. A radius other than
	 * 500, 1000, 2000, 5000 or 10000 restyles no distance option.
	 */
	private void initFilter(){
		filter_data = NbEdufilterData.getInstance();
		
		mTempFilterData = new  TempFilterData();
		mTempFilterData.context=filter_data.context;
		mTempFilterData.radius=filter_data.radius;
		mTempFilterData.filter_type=filter_data.filter_type;
		mTempFilterData.types=filter_data.types;
		mTempFilterData.validation_info=filter_data.validation_info;
		mTempFilterData.year=filter_data.year;
		mTempFilterData.gender=filter_data.gender;
		mTempFilterData.teacher_count=filter_data.teacher_count;
		mTempFilterData.teaching_mode=filter_data.teaching_mode ;
		mTempFilterData.rank=filter_data.rank ;
		mTempFilterData.grade=filter_data.grade ;
		mTempFilterData.subject=filter_data.subject ;
		
		setColor(filter_data.filter_type);
		if(filter_data.radius==500){
			setDisTextColor(0);
		}
		else if(filter_data.radius==1000){
			setDisTextColor(1);
		}else if(filter_data.radius==2000){
			setDisTextColor(2);
		}
		else if(filter_data.radius==5000){
			setDisTextColor(3);
		}else if(filter_data.radius==10000){
			setDisTextColor(4);	
		}
		
		searchText.setText(filter_data.context);
		// Tab 2 needs no extra filters; tabs 0 and 1 show the panel even before the option tables
		// have arrived.
		if(filter_data.filter_type==2)
			filterPanel.setVisibility(View.GONE);
		else
			filterPanel.setVisibility(View.VISIBLE);
		setFilterSelection();
		// false means restore the three extra labels from saved keys 4 to 6 rather than reset
		// them.
		setExtraFilterSelection(false);
	}
	
	/**
	 * Packs the most specific chosen id of the chain into types, where 0 means unselected. For
	 * example rank 3, grade 12 and subject 0 give "12"; with nothing chosen it is "".
	 */
	private void setfilterData(){
		String typeText = "";
		if(mTempFilterData.subject!= 0)
			typeText = mTempFilterData.subject+ "";
		else if(mTempFilterData.grade!= 0)
			typeText = mTempFilterData.grade+ "";
		else if(mTempFilterData.rank!= 0)
			typeText = mTempFilterData.rank+ "";
		mTempFilterData.types= typeText;
		mTempFilterData.context = searchText.getText().toString().trim();
	}
	
	/**
	 * Besides the values, saves the displayed labels under keys 1 to 6 so setFilterSelection and
	 * setExtraFilterSelection can restore them next time. The map is cleared first, so under tab 2
	 * it holds only keys 1 to 3.
	 */
	private void savefilterData(){
		filter_data.types= mTempFilterData.types;
		filter_data.context=mTempFilterData.context;
		filter_data.filter_type=mTempFilterData.filter_type;
		filter_data.radius=mTempFilterData.radius;
		filter_data.validation_info= mTempFilterData.validation_info;
		filter_data.year= mTempFilterData.year;
		filter_data.gender= mTempFilterData.gender;
		filter_data.teacher_count= mTempFilterData.teacher_count;
		filter_data.teaching_mode= mTempFilterData.teaching_mode;
		filter_data.rank= mTempFilterData.rank;
		filter_data.grade= mTempFilterData.grade;
		filter_data.subject= mTempFilterData.subject;
		if(filter_data.seletedMap==null)
			filter_data.seletedMap = new HashMap<>();
		else filter_data.seletedMap.clear();
		
		filter_data.seletedMap.put(1, rank.getText().toString());
		filter_data.seletedMap.put(2, grade.getText().toString());
		filter_data.seletedMap.put(3, subject.getText().toString());
		
		if(filter_data.filter_type!=2){
			filter_data.seletedMap.put(4, cert.getText().toString());
			filter_data.seletedMap.put(5, method.getText().toString());
			filter_data.seletedMap.put(6, size.getText().toString());
		}
	}
	
	private void getIntentdata(){
		Intent intent = getIntent();
		centerPoint = intent.getParcelableExtra("center");	
		showList =  intent.getBooleanExtra("showlist",false);
	}
	
	/**
	 * In list mode the list stays empty until the user taps search.
	 */
	private void initData(){
		mData  = new NbEduListData();
		if(!showList){
			showLoad();
			requestDataWithFilter();
		}
	}
	
	/**
	 * Sorts the I_List items by type 1 to 6 into six name lists; items of any other type are
	 * dropped. The lists are cleared first so a repeat fetch on resume does not duplicate options.
	 */
	private void setExtraEnumData(){
		if(enum_cert ==null)enum_cert = new ArrayList<>();
		else enum_cert.clear();
		if(enum_age ==null)enum_age = new ArrayList<>();
		else enum_age.clear();
		if(enum_sex ==null)enum_sex = new ArrayList<>();
		else enum_sex.clear();
		if(enum_mode ==null)enum_mode = new ArrayList<>();
		else enum_mode.clear();
		if(enum_size ==null)enum_size = new ArrayList<>();
		else enum_size.clear();
		if(enum_per ==null)enum_per = new ArrayList<>();
		else enum_per.clear();
		
		if(I_List!=null){
			int length = I_List.size();
			for(int i = 0;i<length;i++){
				switch(I_List.get(i).type){
				case 1:
					enum_cert.add(I_List.get(i).name);
					break;
				case 2:
					enum_age.add(I_List.get(i).name);
					break;
				case 3:
					enum_sex.add(I_List.get(i).name);
					break;
				case 4:
					enum_mode.add(I_List.get(i).name);
					break;
				case 5:
					enum_size.add(I_List.get(i).name);
					break;
				case 6:
					enum_per.add(I_List.get(i).name);
					break;
				}
			}
		}
		
		
	}
	
	/**
	 * Falls back to the default placeholder labels when the map or a key is missing.
	 */
	private void setFilterSelection(){
		if(filter_data!=null&&filter_data.seletedMap!=null){
						
			if(filter_data.seletedMap.containsKey(1))
				rank.setText(filter_data.seletedMap.get(1));
			else
				rank.setText("学段");
			
			if(filter_data.seletedMap.containsKey(2))
				grade.setText(filter_data.seletedMap.get(2));
			else
				grade.setText("年级");
			
			if(filter_data.seletedMap.containsKey(3))
				subject.setText(filter_data.seletedMap.get(3));
			else
				subject.setText("学科");
		}
		else{
			rank.setText("学段");
			grade.setText("年级");
			subject.setText("学科");
		}
	}
	
	/**
	 * reset restores default extra values (year 0, gender 2, teacher_count 0, teaching_mode 2,
	 * validation_info 0) and relabels the three views with the category titles of the current tab.
	 * The caller must set filter_type first. If C_List is null the values reset but the labels
	 * stay.
	 */
	private void setExtraFilterSelection(boolean reset){
		if(reset){
			mTempFilterData.year=0;
			mTempFilterData.gender=2;
			mTempFilterData.teacher_count=0;
			mTempFilterData.teaching_mode=2;
			mTempFilterData.validation_info=0;
			
			if(C_List!=null){
				if(mTempFilterData.filter_type == 1){				
					for(Category cate:C_List){
						if(cate.type==1)
							cert.setText(cate.name);
						if(cate.type==4)
							method.setText(cate.name);
						if(cate.type==5)
							size.setText(cate.name);
					}
				}
				else if(mTempFilterData.filter_type == 0){				
					for(Category cate:C_List){
						if(cate.type==6)
							cert.setText(cate.name);
						if(cate.type==2)
							method.setText(cate.name);
						if(cate.type==3)
							size.setText(cate.name);
					}
				}
			}
		}
		else{
			if(filter_data.filter_type!=2){
				cert.setText(filter_data.seletedMap.get(4));
				method.setText(filter_data.seletedMap.get(5));
				size.setText(filter_data.seletedMap.get(6));
			}
		}
	}
	
	/**
	 * Binds every view and points all clickable ones at mUnDoubleClickListener, which dispatches
	 * by view id in onUnDoubleClick below.
	 */
	private void initView(){
		mListView = (ListView) findViewById(R.id.nbedu_list);
		noList = (LinearLayout) findViewById(R.id.nbedu_list_no_res);
		noList.setVisibility(View.GONE);
		mAdapter = new NbEduListAdapter(this);
		mListView.setAdapter(mAdapter);

		filterPanel = (LinearLayout) findViewById(R.id.nbedu_list_filter_more);
		filterPanel.setVisibility(View.GONE);
		
		control = (LinearLayout) findViewById(R.id.nbedu_list_filter_panel);		
		
		filter_control = (TextView) findViewById(R.id.nbedu_list_filter_control_text);
		searchText = (EditText) findViewById(R.id.nbedu_list_filter_search_content);
		
		findViewById(R.id.nbedu_list_filter_control).setOnClickListener(mUnDoubleClickListener);	
		findViewById(R.id.nbedu_list_filter_search).setOnClickListener(mUnDoubleClickListener);	
	

		// The search text, tabs and radius live in control; the panel's visible state and the
		// toggle label must agree, since the toggle checks the visibility.
		if(showList){
			control.setVisibility(View.VISIBLE);
			filter_control.setText("点击收起搜索");
		}			
		else{
			control.setVisibility(View.GONE);
			filter_control.setText("点击展开搜索");
		}
			
			
		filter_all = (TextView) findViewById(R.id.nbedu_list_filter_all);
		line_all = findViewById(R.id.nbedu_list_filter_all_line);

		filter_teacher = (TextView) findViewById(R.id.nbedu_list_filter_teacher);
		line_teacher = findViewById(R.id.nbedu_list_filter_teacher_line);

		filter_gov = (TextView) findViewById(R.id.nbedu_list_filter_gov);
		line_gov = findViewById(R.id.nbedu_list_filter_gov_line);

		filter_gov.setOnClickListener(mUnDoubleClickListener);
		filter_all.setOnClickListener(mUnDoubleClickListener);
		filter_teacher.setOnClickListener(mUnDoubleClickListener);

		// 数据教育阶段
		rank = (TextView) findViewById(R.id.nbedu_list_filter_rank);
		grade = (TextView) findViewById(R.id.nbedu_list_filter_grade);
		subject = (TextView) findViewById(R.id.nbedu_list_filter_subject);
		cert = (TextView) findViewById(R.id.nbedu_list_filter_cert);
		method = (TextView) findViewById(R.id.nbedu_list_filter_method);
		size = (TextView) findViewById(R.id.nbedu_list_filter_size);
		
		rank_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_rank_panel);
		grade_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_grade_panel);
		subject_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_subject_panel);
		cert_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_cert_panel);
		method_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_method_panel);
		size_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_size_panel);
		

		rank_panel.setOnClickListener(mUnDoubleClickListener);
		subject_panel.setOnClickListener(mUnDoubleClickListener);
		grade_panel.setOnClickListener(mUnDoubleClickListener);		
		cert_panel.setOnClickListener(mUnDoubleClickListener);
		method_panel.setOnClickListener(mUnDoubleClickListener);
		size_panel.setOnClickListener(mUnDoubleClickListener);
		

		dis_500m_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_500m_text);
		dis_1km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_1km_text);
		dis_2km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_2km_text);
		dis_5km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_5km_text);
		dis_10km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_10km_text);

		findViewById(R.id.nbedu_list_filter_dis_500m).setOnClickListener(
				mUnDoubleClickListener);
		findViewById(R.id.nbedu_list_filter_dis_1km).setOnClickListener(
				mUnDoubleClickListener);
		findViewById(R.id.nbedu_list_filter_dis_2km).setOnClickListener(
				mUnDoubleClickListener);
		findViewById(R.id.nbedu_list_filter_dis_5km).setOnClickListener(
				mUnDoubleClickListener);
		findViewById(R.id.nbedu_list_filter_dis_10km).setOnClickListener(
				mUnDoubleClickListener);
	
		// Highlights tab 0 as a default; initFilter restyles it from the saved filter_type right
		// after.
		setColor(0);
		
		// One popup instance is reused for every selector; showSelectionPop only refills it.
		selectPop = new SelectPopNbEdufilter(this);
		ResourcesUtil.getInstance(this);
		selectPop.setAnimeStyle(R.style.mypopwindow_anim_style);
	}
	
	/**
	 * Grays all three tabs and hides their underlines, then highlights one: 0 is the teacher tab,
	 * 1 the gov tab and 2 the all tab. Any other index leaves all three gray.
	 */
	private void setColor(int index){
		filter_all.setTextColor(getResources().getColor(R.color.gray));
		line_all.setVisibility(View.GONE);

		filter_teacher.setTextColor(getResources().getColor(R.color.gray));
		line_teacher.setVisibility(View.GONE);

		filter_gov.setTextColor(getResources().getColor(R.color.gray));
		line_gov.setVisibility(View.GONE);

		switch (index) {
		case 0:
			filter_teacher.setTextColor(getResources().getColor(
					R.color.orange_light_normal));
			line_teacher.setVisibility(View.VISIBLE);
			break;
		case 1:
			filter_gov.setTextColor(getResources().getColor(
					R.color.orange_light_normal));
			line_gov.setVisibility(View.VISIBLE);
			break;
		case 2:
			filter_all.setTextColor(getResources().getColor(
					R.color.orange_light_normal));
			line_all.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Same reset-then-highlight scheme as setColor: index 0 to 4 maps to 500 m, 1 km, 2 km, 5 km
	 * and 10 km, and the chosen one gets the orange color and the yellow icon.
	 */
	private void setDisTextColor(int index) {
		dis_500m_text.setTextColor(getResources().getColor(R.color.hint_text));
		dis_1km_text.setTextColor(getResources().getColor(R.color.hint_text));
		dis_2km_text.setTextColor(getResources().getColor(R.color.hint_text));
		dis_5km_text.setTextColor(getResources().getColor(R.color.hint_text));
		dis_10km_text.setTextColor(getResources().getColor(R.color.hint_text));		
		
		dis_500m_text.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.locationgree), null, null, null);
		dis_1km_text.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.locationgree), null, null, null);
		dis_2km_text.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.locationgree), null, null, null);
		dis_5km_text.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.locationgree), null, null, null);
		dis_10km_text.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.locationgree), null, null, null);

		switch (index) {
		case 0:
			dis_500m_text.setTextColor(getResources().getColor(
					R.color.orange_light_normal));	
			dis_500m_text
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.locationyellow), null,
							null, null);			
			break;
		case 1:
			dis_1km_text.setTextColor(getResources().getColor(
					R.color.orange_light_normal));			
			dis_1km_text
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.locationyellow), null,
							null, null);
			
			break;
		case 2:
			dis_2km_text.setTextColor(getResources().getColor(
					R.color.orange_light_normal));
			
			dis_2km_text
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.locationyellow), null,
							null, null);
		
			break;
		case 3:
			dis_5km_text.setTextColor(getResources().getColor(
					R.color.orange_light_normal));		
			dis_5km_text
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.locationyellow), null,
							null, null);
			
			break;
		case 4:
			dis_10km_text.setTextColor(getResources().getColor(
					R.color.orange_light_normal));							
			dis_10km_text
					.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.locationyellow), null,
							null, null);
		
			break;
		}	
	}
	
	/**
	 * Stages are T_List entries of type 1. The grade and subject lists are then rebuilt for the
	 * current choice.
	 */
	private void setEnumData(){
		if(enum_rank==null)enum_rank = new ArrayList<>();
		else enum_rank.clear();
		if(T_List!=null)
			for(TypeEnum te:T_List){
				if(te.type==1){
					enum_rank.add(te.name);
				}
			}
		setEnum_grade();
		setEnum_subject();
	}
	
	/**
	 * Grades are type 2 entries whose par_id equals the chosen rank id. With rank 0 only type 2
	 * entries with par_id 0 qualify.
	 */
	private void setEnum_grade(){
		if(enum_grade==null)enum_grade = new ArrayList<>();
		else enum_grade.clear();
		if(T_List!=null)
			for(TypeEnum te:T_List){
				if(te.type==2&&te.par_id==mTempFilterData.rank){
					enum_grade.add(te.name);
				}
			}
	}
	
	/**
	 * Subjects are type 3 entries whose par_id equals the chosen grade id.
	 */
	private void setEnum_subject(){
		if(enum_subject==null)enum_subject = new ArrayList<>();
		else enum_subject.clear();
		if(T_List!=null)
			for(TypeEnum te:T_List){
				if(te.type==3&&te.par_id==mTempFilterData.grade){
					enum_subject.add(te.name);
				}
			}
	}
	
	@Override
	public void initTitle() {
		setDefaultBack();
		setTitleRightImage(R.drawable.map_icon);		
		if(showList)
		setTitleMiddle("筛选");
		else
		setTitleMiddle("附近教育");
	}

	@Override
	public void onResume() {
		super.onResume();
		requestFilterEnum();
	}
	
	@Override
	public void onClickLeft() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClickRight() {
		
		Intent intent = new Intent();
		savefilterData();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		return new UnDoubleClickListenerEx() {

			@Override
			public void onUnDoubleClick(View v) {
				switch (v.getId()) {
				case R.id.nbedu_list_filter_control:
					if(control.getVisibility()==View.VISIBLE){
						control.setVisibility(View.GONE);
						filter_control.setText("点击展开搜索");
					}					
					else{
						control.setVisibility(View.VISIBLE);
						filter_control.setText("点击收起搜索");
					}						
					break;
				// Hides the keyboard, folds the text and the chosen chain into the working copy,
				// then queries; the singleton is not updated here.
				case R.id.nbedu_list_filter_search:
					InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if(inputmanger!=null)
					inputmanger.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); 
					setfilterData();
					requestDataWithFilter();					
					break;
				
				// Switching to the all tab hides the extra panel but does not reset the extra
				// values in the working copy.
				case R.id.nbedu_list_filter_all:
					filterPanel.setVisibility(View.GONE);		
					mTempFilterData.filter_type = 2;
					setColor(2);				
					break;
				// If the categories are not loaded, the fetch's success callback shows the panel
				// once filter_type is not 2.
				case R.id.nbedu_list_filter_teacher:					
					if(C_List!=null)filterPanel.setVisibility(View.VISIBLE);
					else requestFilterEnum();		
					mTempFilterData.filter_type =  0;
					 // Reset on every tab switch because the three extra views stand for different
					 // filters under each tab.
					 setExtraFilterSelection(true);				
					setColor(0);					
					break;
				case R.id.nbedu_list_filter_gov:
					if(C_List!=null)filterPanel.setVisibility(View.VISIBLE);
					else requestFilterEnum();			
					mTempFilterData.filter_type =  1;	
					 setExtraFilterSelection(true);
					setColor(1);
					break;
				case R.id.nbedu_list_filter_dis_500m:
					mTempFilterData.radius=500;
					setDisTextColor(0);
					break;
				case R.id.nbedu_list_filter_dis_1km:
					mTempFilterData.radius=1000;
					setDisTextColor(1);
					break;
				case R.id.nbedu_list_filter_dis_2km:
					mTempFilterData.radius=2000;
					setDisTextColor(2);
					break;
				case R.id.nbedu_list_filter_dis_5km:
					mTempFilterData.radius=5000;
					setDisTextColor(3);
					break;
				case R.id.nbedu_list_filter_dis_10km:
					mTempFilterData.radius=10000;
					setDisTextColor(4);
					break;
				// Without T_List a fetch is started instead; the user must tap again once it
				// arrives.
				case R.id.nbedu_list_filter_rank_panel:					
					if(T_List!=null)
					showSelectionPop(0);		
					else requestFilterEnum();
					break;
				// Subject needs a grade and grade needs a rank, which keeps the par_id chain used
				// by setEnum_grade and setEnum_subject valid.
				case R.id.nbedu_list_filter_subject_panel:
					if(T_List != null){
						if(mTempFilterData.grade!=0)
							showSelectionPop(2);
						else
							showMessage("请选择年级");
					}else
						requestFilterEnum();
					break;
				case R.id.nbedu_list_filter_grade_panel:
					if(T_List != null){
						if(mTempFilterData.rank!=0)
							showSelectionPop(1);
						else
							showMessage("请选择学段");
						}
						else
							requestFilterEnum();
					break;
				// Under tab 2 the panel is hidden and no branch matches, so nothing opens.
				case R.id.nbedu_list_filter_cert_panel:
					if(mTempFilterData.filter_type==0)
					showSelectionPop(6);	
					else if(mTempFilterData.filter_type==1)
					showSelectionPop(3);	
					break;
				case R.id.nbedu_list_filter_method_panel:
					if(mTempFilterData.filter_type==0)
					showSelectionPop(7);
					else if(mTempFilterData.filter_type==1)
					showSelectionPop(4);
					break;
				case R.id.nbedu_list_filter_size_panel:
					if(mTempFilterData.filter_type==0)
					showSelectionPop(8);
					else if(mTempFilterData.filter_type==1)
					showSelectionPop(5);	
					break;
				}
			}
		};
	}

	SelectPopNbEdufilter selectPop;
	/**
	 * Index map: 0 to 2 are rank, grade and subject. 3 to 5 are tab 1 extras (categories 1, 4, 5),
	 * and 6 to 8 are tab 0 extras (categories 6, 2, 3). Each call passes a title, option names,
	 * the current label and a confirm callback.
	 */
	private void showSelectionPop(int index){
		switch (index) {
		case 0:
			selectPop.selectorPopOption("学段", enum_rank, rank.getText().toString(), new OnSelectionComfirmListener() {
				
				@Override
				public void onComfirm(int position, String content) {
					// A new stage invalidates grade and subject, so both ids and labels are
					// cleared. The id is taken from the last T_List entry whose name matches; with
					// no match rank stays 0.
					rank.setText(content);	
					mTempFilterData.rank=0;
					mTempFilterData.grade=0;
					mTempFilterData.subject=0;
					for(TypeEnum te:T_List){
						if(te.name.equals(content)){
							mTempFilterData.rank=te.id;
						}
					}	
					grade.setText("年级");
					subject.setText("学科");
					setEnum_grade();
					setEnum_subject();
				}
			});
			break;
		case 1:
			selectPop.selectorPopOption("年级", enum_grade, grade.getText().toString(), new OnSelectionComfirmListener() {
				
				@Override
				public void onComfirm(int position, String content) {
					// Only grades under the chosen rank are matched, so equal names under other
					// stages are ignored; subject is cleared because it depends on the grade.
					grade.setText(content);
					mTempFilterData.grade=0;
					mTempFilterData.subject=0;
					for(TypeEnum te:T_List){
						if(te.par_id==mTempFilterData.rank&&te.name.equals(content)){
							mTempFilterData.grade=te.id;
						}						
					}
					subject.setText("学科");
					setEnum_subject();
				}
			});
			break;
		case 2:
			selectPop.selectorPopOption("学科", enum_subject, subject.getText().toString(), new OnSelectionComfirmListener() {
				
				@Override
				public void onComfirm(int position, String content) {
					// Matched only among subjects under the chosen grade; with no match subject
					// stays 0 and types falls back to the grade.
					subject.setText(content);
					mTempFilterData.subject=0;
					for(TypeEnum te:T_List){
						if(te.par_id==mTempFilterData.grade&&te.name.equals(content)){
							mTempFilterData.subject=te.id;
						}						
					}
					
				}
			});
			break;
		case 3:
			// The popup title is the name of the last type 1 category, or "" if none exists.
			if(C_List!=null){
				String type_str="";				
				for(Category cate:C_List){
					if(cate.type==1)
						type_str = cate.name;
				}
				selectPop.selectorPopOption(type_str, enum_cert, cert.getText().toString(), new OnSelectionComfirmListener() {
					
					@Override
					public void onComfirm(int position, String content) {
						cert.setText(content);
						// Matched by name among the type 1 items, and the last match wins. If no
						// name matches, validation_info keeps its previous value. The other extra
						// popups below match among their own type's items the same way.
						for(Item item :I_List){
							if(item.type==1&&item.name.equals(content)){
								mTempFilterData.validation_info=item.enum_value;
							}								
						}
					}
				});
			}
			break;
		case 4:
			if(C_List!=null){
				String type_str="";				
				for(Category cate:C_List){
					if(cate.type==4)
						type_str = cate.name;
				}
				selectPop.selectorPopOption(type_str, enum_mode, method.getText().toString(), new OnSelectionComfirmListener() {
					
					@Override
					public void onComfirm(int position, String content) {
						method.setText(content);
						for(Item item :I_List){
							if(item.type==4&&item.name.equals(content)){
								mTempFilterData.teaching_mode=item.enum_value;
							}								
						}
					}
				});
			}
			break;
		case 5:
			if(C_List!=null){
				String type_str="";				
				for(Category cate:C_List){
					if(cate.type==5)
						type_str = cate.name;
				}
				selectPop.selectorPopOption(type_str, enum_size, size.getText().toString(), new OnSelectionComfirmListener() {
					
					@Override
					public void onComfirm(int position, String content) {
						size.setText(content);
						for(Item item :I_List){
							if(item.type==5&&item.name.equals(content)){
								mTempFilterData.teacher_count=item.enum_value;
							}								
						}
					}
				});
			}
			break;
		case 6:
			if(C_List!=null){
				String type_str="";				
				for(Category cate:C_List){
					if(cate.type==6)
						type_str = cate.name;
				}
				// Tab 0 reuses the cert view for category 6, which writes the same validation_info
				// field as case 3.
				selectPop.selectorPopOption(type_str, enum_per, cert.getText().toString(), new OnSelectionComfirmListener() {
					
					@Override
					public void onComfirm(int position, String content) {
						cert.setText(content);
						for(Item item :I_List){
							if(item.type==6&&item.name.equals(content)){
								mTempFilterData.validation_info=item.enum_value;
							}								
						}
					}
				});
				}
			break;
		case 7:
			if(C_List!=null){
				String type_str="";				
				for(Category cate:C_List){
					if(cate.type==2)
						type_str = cate.name;
				}
				// Tab 0 reuses the method view for category 2, stored in year.
				selectPop.selectorPopOption(type_str,	enum_age, method.getText().toString(), new OnSelectionComfirmListener() {
					
					@Override
					public void onComfirm(int position, String content) {
						method.setText(content);
						for(Item item :I_List){
							if(item.type==2&&item.name.equals(content)){								
								mTempFilterData.year=item.enum_value;
							}								
						}
					}
				});
				}
			break;
		case 8:
			if(C_List!=null){
				String type_str="";				
				for(Category cate:C_List){
					if(cate.type==3)
						type_str = cate.name;
				}
				// Tab 0 reuses the size view for category 3, stored in gender.
				selectPop.selectorPopOption(type_str, enum_sex, size.getText().toString(), new OnSelectionComfirmListener() {
					
					@Override
					public void onComfirm(int position, String content) {
						size.setText(content);
						for(Item item :I_List){
							if(item.type==3&&item.name.equals(content)){
								mTempFilterData.gender=item.enum_value;
							}								
						}
					}
				});
			}
			break;
		}
				
	}
	
	/**
	 * Created lazily and reused. T_List is the stage/grade/subject tree linked by par_id, C_List
	 * holds the category titles, and I_List holds the extra options with their enum_value.
	 */
	NbEdufilterSelectionData filterSelection;
	List<TypeEnum> T_List;
	List<Category> C_List;
	List<Item> I_List;
	/**
	 * On success, replaces all three tables and rebuilds both groups of option lists. On failure
	 * it shows the message and keeps the old tables.
	 */
	private void requestFilterEnum(){
		if(filterSelection==null)
			filterSelection = new NbEdufilterSelectionData();		
		filterSelection.requestGetfilterSelectionData(NbEdufilterActivity.this,new OnfilterDataResultListener() {			
			@Override
			public void onResult(boolean success, String msg) {
				if (success) {
					T_List=filterSelection.getT_List();
					C_List=filterSelection.getC_List();
					I_List=filterSelection.getI_List();
					setEnumData();
					setExtraEnumData();
					if(mTempFilterData.filter_type != 2)
						filterPanel.setVisibility(View.VISIBLE);
				}else {
					showMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Sends the working copy's values, but page_size and last_id come from the singleton. Non-null
	 * data collapses the search panel and replaces the adapter list; an empty list also shows the
	 * no-result view. Null data only shows the message and leaves the old list.
	 */
	private void requestDataWithFilter(){
		showLoad();
		
		mData.getEduList(this, centerPoint, mTempFilterData.radius, filter_data.page_size, 
				filter_data.last_id, mTempFilterData.filter_type, 
				mTempFilterData.types, mTempFilterData.context, 
				mTempFilterData.validation_info, mTempFilterData.year,
				mTempFilterData.gender, mTempFilterData.teaching_mode, 
				mTempFilterData.teacher_count, new onEduListResultListener() {
					
					@Override
					public void onResult(List<EduInfo> data, String msg) {
						dismissLoad();
						if(data!=null){
							control.setVisibility(View.GONE);
							filter_control.setText("点击展开搜索");
							
							if(data.size()==0)
								noList.setVisibility(View.VISIBLE);
							else
								noList.setVisibility(View.GONE);
							
							mAdapter.setList(data,centerPoint);
						}
						else
							showMessage(msg);
					}
				});
	}

}
