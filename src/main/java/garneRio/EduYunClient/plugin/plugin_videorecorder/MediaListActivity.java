/*
 * Shows recorded videos from the local video folder in a grid, keeping only entries whose type is
 * "cv" and ordering them by the number in their file name. MediaListAdapter reports taps back
 * through OnVideoItemChangeListener. Deletions are only staged in mDeletList until the user leaves
 * edit mode, when the staged video files and their matching ".ct" files are removed from disk. The
 * cancel button discards staged deletions by rescanning the folder, while a video picked in the
 * adapter is handed back to the caller as the activity result.
 */
package garneRio.EduYunClient.plugin.plugin_videorecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.NoScrollGridView;

public class MediaListActivity extends BaseActivity implements View.OnClickListener,OnVideoItemChangeListener {
	private NoScrollGridView mediaGridView;
	private MediaListAdapter adapter;
	private TextView medialistCancel;
	private TextView medialistEdit;
	private ImageView medialistBack;
	private List<Map<String, Object>> mList;
	/**
	 * True while the adapter shows delete buttons; only the edit button toggles it.
	 */
	private boolean isEditMode=false;
	private RelativeLayout listPanel;
	/**
	 * Entries removed from the grid whose files are still on disk; created on the first removal
	 * and emptied once the files are deleted or the deletions are cancelled.
	 */
	private List<Map<String, Object>> mDeletList;
	/**
	 * Set when a video is tapped outside edit mode, which turns the edit button into a way to
	 * clear that selection.
	 */
	private boolean hasSelect=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_list);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//透明导航栏
			final View title = findViewById(R.id.media_list_title_layout);
			// With a translucent status bar, the top padding keeps the title's contents below the
			// bar, and the negative margin applied after layout pulls the title up by the same
			// height so it extends behind the bar.
			title.setPadding(0, ScreenlUtil.getStatusBarHeight(this), 0, 0);
			title.post(new Runnable() {
				
				@Override
				public void run() {
					 LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) title.getLayoutParams();
					 ll.topMargin=-ScreenlUtil.getStatusBarHeight(MediaListActivity.this);
					 title.setLayoutParams(ll);
				 }
			 });
		}
		
		initView();
	}
	public static void go(Activity activity) {
		Intent intent = new Intent(activity, MediaListActivity.class);
		activity.startActivity(intent);
	}
	@Override
	public void onResume(){
		super.onResume();
		// The adapter exists once onCreate has run, so each return to this screen rescans the
		// folder and picks up files added or removed meanwhile.
		if(!(adapter==null)){
			initVideo();
			adapter.notifyDataSetChanged();
		}
	}
	
	private void initView() {
		mediaGridView=(NoScrollGridView) findViewById(R.id.media_list);
		medialistEdit=(TextView) findViewById(R.id.media_list_edit);
		medialistCancel=(TextView) findViewById(R.id.media_list_cancel);
		medialistBack=(ImageView) findViewById(R.id.media_list_back);
		listPanel=(RelativeLayout) findViewById(R.id.media_list_list_panel);
		listPanel.setOnClickListener(this);
		medialistEdit.setOnClickListener(this);
		medialistBack.setOnClickListener(this);
		medialistCancel.setOnClickListener(this);
		adapter=new MediaListAdapter(this);
		adapter.setOnVideoItemChangeListener(this);
		initVideo();
	}
	private void initVideo(){
		mList=GetFilesUtils.getInstance().getSonNode(LocalCacheUtil.getVideoPath(this));
		if (mList != null && mList.size() > 0) {// 判断是否是cv视频
			Iterator<Map<String, Object>> it = mList//移除非cv文件
					.iterator();
			while (it.hasNext()){
				// Each scanned entry is a map record; any whose "fFileType" is not "cv" is
				// dropped.
				if (!it.next().get("fFileType").equals("cv"))
					it.remove();
			}
		}
		if(mList!=null&&mList.size()>0){
			// Sorts ascending by the file name before its last dot read as a long, e.g. "1500.cv"
			// comes before "1600.cv".
			Collections.sort(mList, new Comparator<Map<String, Object>>() {

				@Override
				public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
					String name1=lhs.get("fName").toString();
					String name2=rhs.get("fName").toString();
					long time1=Long.parseLong(name1.substring(0, name1.lastIndexOf(".")));
					long time2=Long.parseLong(name2.substring(0, name2.lastIndexOf(".")));
					if((time1-time2)>0){
						return 1;
					}else{
						return -1;
					}
					
				}
			});
		}
		// When the scan returned a list, setList inserts the adapter's "add" entry at index 0 of
		// this same list, so removals the adapter makes also show up in mList.
		adapter.setList(mList);
		mediaGridView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.media_list_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.media_list_list_panel:
			// A tap on the empty panel clears any selection; outside edit mode it also restores
			// the back button and the "编辑" label.
			if (!isEditMode) {
				medialistBack.setVisibility(View.VISIBLE);
				medialistEdit.setText("编辑");
			}
			hasSelect = false;
			adapter.resetView();
			break;
		case R.id.media_list_edit:
			// While a video is selected the edit button reads "取消" and only clears the selection,
			// leaving the mode unchanged.
			if(hasSelect){
				hasSelect=false;
				medialistEdit.setText("编辑");
				medialistBack.setVisibility(View.VISIBLE);
				adapter.resetView();
			}else{
				// Leaving edit mode commits the staged deletions to disk; entering it only shows
				// delete buttons and hides the back button.
				if (isEditMode) {
					adapter.setEditMode(false);
					medialistEdit.setText("编辑");
					medialistBack.setVisibility(View.VISIBLE);
					medialistCancel.setVisibility(View.GONE);
					changeVideoFile();
				} else {
					adapter.setEditMode(true);
					medialistEdit.setText("完成");
					medialistBack.setVisibility(View.GONE);
				}
				isEditMode = !isEditMode;
			}
			break;
		case R.id.media_list_cancel:
			// Dropping the staged deletions and rescanning brings back tiles removed from the
			// grid, since their files were not yet deleted.
			if (!(mDeletList == null)&&!(mDeletList.size() == 0))
				mDeletList.clear();
			medialistCancel.setVisibility(View.GONE);
			initVideo();
			break;
		default:
			break;
		}
	}
	/**
	 * 删除一系列选中的视频文件
	 */
	private void changeVideoFile() {
		// For each staged entry the thumbnail path swaps the extension, e.g. /v/1500.cv gives
		// /v/1500.ct; both files are deleted if present and the entry is taken out of mList.
		if (!(mDeletList == null)&&!(mDeletList.size() == 0)) {
			int j = mDeletList.size();
		    for (int i = 0; i < j; i++) {
		    	File file = new File(mDeletList.get(i).get("fPath").toString());
		    	String str=mDeletList.get(i).get("fPath").toString();
		    	String path=str.substring(0, str.lastIndexOf("."))+".ct";
		    	File ctFile=new File(path);
		    	if(ctFile.exists())
		    		ctFile.delete();
		    	if (file.exists()) {
			        file.delete();
			    }
		    	mList.remove(mDeletList.get(i));
			}
		    mDeletList.clear();
		}
	}
	/**
	 * Called by the adapter's delete button with the entry it is about to remove; the cancel
	 * button appears so the removal can be undone.
	 */
	@Override
	public void OnItemChange(Map<String, Object> map) {
		if(mDeletList==null){
			mDeletList=new ArrayList<Map<String,Object>>();
		}
		mDeletList.add(map);
		if (!(medialistCancel.getVisibility() == View.VISIBLE)) {
			medialistCancel.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Called by the adapter after any panel tap outside edit mode; it hides the back button and
	 * relabels the edit button so a press clears the selection.
	 */
	@Override
	public void OnItemSelected() {
		if (!(medialistBack.getVisibility() == View.GONE)) {
			medialistBack.setVisibility(View.GONE);
		}
		hasSelect = true;
		medialistEdit.setText("取消");
	}
	
	
}
