/*
 * Shows a street-level panorama for a longitude and latitude passed in the launching intent.
 * onCreate reads the serializable "IntentData" extra and makes sure the shared MapSDKManager holds
 * a BMapManager. It then configures the PanoramaView and loads that location. The activity is the
 * view's listener: a load error reveals a "no panorama" text, and the other callbacks only log or
 * do nothing.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.Panorama;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_securitymap.ActivityPanoramaIntentData;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSDKManager;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.LogUtil;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 *
 * 全景地图页面
 *
 */
public class PanoramaActivity extends BaseTitleActivity implements PanoramaViewListener{

    /**
     * Singleton fetched in onCreate; its mBMapManager field is shared, so it is created and
     * initialised only when it is still null.
     */
    private MapSDKManager SDKManager = null;
    // 显示全景图的控件
	private PanoramaView mPanoView;
	private Button map_btn_cancel;
	private ActivityPanoramaIntentData intentData;

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Returns a new listener on each call; a tap on the cancel button finishes the activity.
        return new UnDoubleClickListenerEx(){
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.panorma_cancel:
                        PanoramaActivity.this.finish();
                        break;
                }
            }
        };
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must run before setPanorama at the end of onCreate, which reads intentData; a launch
		// without the extra leaves it null.
		getIntentData();
        SDKManager = MapSDKManager.getInstance(PanoramaActivity.this);
        // 全景SDK尚未初始化时先初始化
        if (SDKManager.mBMapManager == null) {
            // Uses the application context so the shared manager does not hold this activity. This
            // runs before setContentView inflates the PanoramaView.
            SDKManager.mBMapManager = new BMapManager(getApplicationContext());
            SDKManager.mBMapManager.init(new MapSDKManager.MyGeneralListener());
        }

        setContentView(R.layout.activity_panorma);

        mPanoView = (PanoramaView) findViewById(R.id.panorama_view);
        map_btn_cancel = (Button) findViewById(R.id.panorma_cancel);
		map_btn_cancel.setOnClickListener(mUnDoubleClickListener);

        // 可设置初始全景图显示等级
        mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        // 设置全景图监听者
        mPanoView.setPanoramaViewListener(this);
        //设置是否显示漫游指示图
        mPanoView.setShowTopoLink(true);

		// 根据经纬度设置全景图
		mPanoView.setPanorama(intentData.lon,intentData.lat);
	}

	public void getIntentData(){

		ActivityPanoramaIntentData data = (ActivityPanoramaIntentData) getIntent().getSerializableExtra("IntentData");
		intentData = data;
	}

	@Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        // Releases the panorama view before the base class tears the activity down.
        mPanoView.destroy();
        super.onDestroy();
    }

	@Override
	public void initTitle() {
		setTitleMiddle("全景地图");
		setDefaultBack();
	}

	@Override
	public void onLoadPanoramaBegin() {
		LogUtil.e(LogUtil.LogAuthor.AUTHOR,"onLoadPanoramBegin");
	}

	@Override
	public void onLoadPanoramaEnd(String s) {

		LogUtil.e(LogUtil.LogAuthor.AUTHOR,"onLoadPanoramaEnd");
	}

	/**
	 * Any load failure shows the no-panorama text; the error string is not used.
	 */
	@Override
	public void onLoadPanoramaError(String s) {

		((TextView)findViewById(R.id.no_panorama_text)).setVisibility(View.VISIBLE);
	}

	@Override
	public void onDescriptionLoadEnd(String s) {

	}

	@Override
	public void onCustomMarkerClick(String s) {

	}

	@Override
	public void onMessage(String s, int i) {

	}
}
