/*
 * Camera screen that scans QR codes and acts on the decoded text. The camera is opened only once
 * runtime permission, a live preview surface and a fresh CameraManager all exist. onResume and
 * surfaceCreated both try, and whichever comes second succeeds. Decoded text from the live preview
 * or from a picked gallery image goes through appDecode, which uses the task mode from the
 * launching Intent to look up a class, group, school, person, device or meeting check-in. A failed
 * lookup shows a dialog, and dismissing it restarts the preview. onPause stops decoding before the
 * camera is closed.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassSettingNoticeActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.plugin.plugin_commonutils.camera.CameraManager;
import garneRio.EduYunClient.plugin.plugin_commonutils.decode.CaptureActivityHandler;
import garneRio.EduYunClient.plugin.plugin_commonutils.decode.DecodeUtils;
import garneRio.EduYunClient.plugin.plugin_commonutils.utils.BeepManager;
import garneRio.EduYunClient.plugin.plugin_commonutils.utils.InactivityTimer;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.ManualInputActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceResultActivity;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.TitleBar;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.NetworkRequest;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

/**
 * Acts as the preview surface callback, the title bar click listener and the receiver of gallery
 * image decode results.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,TitleBar.BarClickListener,DecodeUtils.onDecodePictureListener {

	/**
	 * Recreated on every resume and set to null on pause, so a null value means no camera session
	 * is active.
	 */
	private CameraManager cameraManager;
	/**
	 * Drives the decode loop for the open camera and is rebuilt each time the camera opens. It is
	 * null while paused.
	 */
	private CaptureActivityHandler handler;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private ImageView scanLine;
	/**
	 * The last result dialog shown. handleDecode checks it to ignore new scans while a result is
	 * still on screen.
	 */
	private Dialog alertDialog;

	/**
	 * Starts true, so devices below Android M, which have no runtime permission check here, go
	 * straight to opening the camera.
	 */
	private boolean mPermission = true;

	/**
	 * Returns null whenever no camera session is running.
	 */
	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * These three decode settings are passed unchanged into each new CaptureActivityHandler.
	 * activityResume resets the formats and character set to null.
	 */
	private Collection<BarcodeFormat> decodeFormats;
	private Map<DecodeHintType, ?> decodeHints;
	private String characterSet;
	
	/**
	 * One of the TASK_SCAN_* values below, read from the "IntentData" extra. An absent extra gives
	 * TASK_SCAN_COMMON (0).
	 */
	private int task;
	public static final int TASK_SCAN_COMMON = 0,TASK_SCAN_CLASS = 1,TASK_SCAN_SCHOOL = 2,TASK_SCAN_PERSON = 3,TASK_SCAN_DEVICE = 4,TASK_SCAN_GROUP = 5, TASK_SCAN_RESULT = 6;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for as long as the scanner is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Read before initView, because initView adds the manual input button only in device mode.
		task = getIntent().getIntExtra("IntentData",0);
		setContentView(R.layout.activity_capture);
		initView();

		// Request code 3 must match the check in onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mPermission = PermissionUtils.checkPermission(this, Manifest.permission.CAMERA);
			if (!mPermission)
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
						3);
		}
	}

	/**
	 * Sets up the status bar, the title bar, the preview surface, the long-lived helpers and the
	 * gallery button.
	 */
	private void initView(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			View v = findViewById(R.id.capture_title_bar_layout);
			// On M and above the status bar colour is set and the title bar is padded without a
			// window. On KitKat to L the window is passed in instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				setStatusBarColor();
				setViewFitStatusBar(null, v);
			} else {
				setViewFitStatusBar(window, v);
			}
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		TitleBar mTitleBar = findViewById(R.id.capture_title_bar);
		mTitleBar.setBarClickListener(this);
		ImageView mBack = new ImageView(this);
		mBack.setImageResource(R.drawable.backgray);
		mBack.setDuplicateParentStateEnabled(true);
		mTitleBar.setTitleLeft(mBack);

		TextView centerPart = new TextView(this);
		centerPart.setTextColor(getResources().getColor(R.color.app_titleBar_text_color));
		centerPart.setGravity(Gravity.CENTER);
		centerPart.setMaxLines(1);
		centerPart.setText("扫一扫");
		centerPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_textsize));
		mTitleBar.setTitleMiddle(centerPart);

		// The middle title is only a label, so its clicks are turned off.
		mTitleBar.setMidEnabled(false);

		// Only device scanning shows a right-hand button, which leads to onClickRight and manual
		// input. The label is not set directly but passed to adjustTvTextSize with the left part's
		// maximum width and the base text size.
		if (task == TASK_SCAN_DEVICE){
			TextView inputManual = new TextView(this);
			ColorStateList mCSL = getResources().getColorStateList(R.color.titlebar_text_color);
			inputManual.setTextColor(mCSL);
			inputManual.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_textsize));
			inputManual.setGravity(Gravity.CENTER_VERTICAL);
			inputManual.setDuplicateParentStateEnabled(true);
			inputManual.setMaxLines(1);
			int textSize = getResources().getDimensionPixelSize(R.dimen.medium_textsize);
			mTitleBar.setTitleRight(inputManual);
			BaseTitleActivity.adjustTvTextSize(inputManual,mTitleBar.getLeftMaxWidth(),"手动输入",textSize);
		}

		SurfaceView mSV = findViewById(R.id.capture_preview);
		// Surface creation and destruction drive mSurfaceHolder, which initCamera needs before it
		// can open the camera.
		mSV.getHolder().addCallback(this);
		scanLine = findViewById(R.id.capture_scan_line);
		// These two helpers are created once per activity here and released only in onDestroy.
		// Pause and resume just toggle the timer.
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		// Lets the user pick a stored image as a second input. Its decode result arrives in
		// onDecodePicture.
		findViewById(R.id.capture_select_picture).setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View view) {
				pickPhoto();
			}
		});
	}

	@Override
	public void onClickRight() {
		startActivity(new Intent(this,ManualInputActivity.class));
		finish();
	}

	@Override
	public void onClickMiddle() {

	}

	@Override
	public void onClickLeft() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera may have been granted in the settings screen meanwhile.
		if (!mPermission)
			mPermission = PermissionUtils.checkPermission(this, Manifest.permission.CAMERA);
		if (mPermission) {
			activityResume();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 3) {
			if (PermissionUtils.permissionGranted(Manifest.permission.CAMERA, permissions, grantResults)) {
				mPermission = true;
			}else if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)){
				finish();
			}else{
				showRemind();
			}
		}
	}

	private void showRemind(){
		CommonDialog.Build(this).setMessage("扫一扫功能需打开摄像头权限,是否进入权限设置界面?")
				.setCancel(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				}).setConfirm("去设置", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startAppSetting();
			}
		}).showconfirm();
	}

	/**
	 * Builds a new CameraManager and tries to open it. If the surface does not exist yet,
	 * initCamera returns early and surfaceCreated opens the camera later.
	 */
	private void activityResume(){
		cameraManager = new CameraManager(this);
		initCamera();

		inactivityTimer.onResume();
			
		scanLine.setVisibility(View.VISIBLE);
		// Moves the scan line from the top of its parent down to 90% of the parent's height over
		// 3000 ms, then jumps back and repeats without end.
		TranslateAnimation mAnimation = new TranslateAnimation(
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.0f,
		        Animation.RELATIVE_TO_PARENT, 0.9f);
		mAnimation.setDuration(3000);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.RESTART);

		scanLine.startAnimation(mAnimation);

		decodeFormats = null;
		characterSet = null;
	}

	@Override
	public void onPause() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		if (cameraManager != null) {
			cameraManager.closeDriver();
			cameraManager = null;
		}
		scanLine.clearAnimation();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		beepManager.close();
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mPermission) {
			initCamera();
		}
	}

	/**
	 * Set to null when the surface goes away, so initCamera will not open the camera on a dead
	 * surface.
	 */
	private SurfaceHolder mSurfaceHolder;
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Called with each preview decode result. A scan is dropped while a result dialog is showing
	 * or when its text is empty. Otherwise the inactivity timer is reset and a beep and vibration
	 * are played before routing.
	 */
	public void handleDecode(Result rawResult) {
		if (alertDialog != null && alertDialog.isShowing()){
			return;
		}
		String result = rawResult.getText();
		if(TextUtils.isEmpty(result)){
			return;
		}
		inactivityTimer.onActivity();
		beepManager.playBeepSoundAndVibrate();
		appDecode(result);
	}

	/**
	 * Returns without doing anything if there is no surface or no manager yet, or if the camera is
	 * already open. The open check stops a second open when both onResume and surfaceCreated reach
	 * this point.
	 */
	private void initCamera() {
		if (mSurfaceHolder == null || cameraManager == null)
			return;
		if (cameraManager.isOpen())
			return;
		// An old handler is stopped before its replacement is bound to the newly opened camera. An
		// IOException or RuntimeException from opening shows a dialog whose close button ends the
		// activity.
		try {
			cameraManager.openDriver(mSurfaceHolder);
			if (handler != null)
				handler.quitSynchronously();
			handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
		} catch (IOException ioe) {
			displayFrameworkBugMessageAndExit();
		} catch (RuntimeException e) {
			displayFrameworkBugMessageAndExit();
		}
	}

	private void displayFrameworkBugMessageAndExit() {
		CommonDialog.Build(this).setMessage("初始化相机异常!").setTitle(getString(R.string.app_name))
				.setClose(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				}).showclose();
	}

	/**
	 * Posts restart_preview to the decode handler after delayMS. With no handler (the activity is
	 * paused) there is nothing to restart, so the screen finishes.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
			inactivityTimer.onResume();
		}else{
			finish();
		}
	}
	
	/**
	 * Routes decoded text by task mode. In a specific mode, any text of the wrong kind gets an
	 * alert. Device mode takes any text that is not a class, group, school or person code. Result
	 * mode returns the raw text to the caller under "IntentData". Common mode tests in order:
	 * meeting prefix, class, group, school, person, and finally falls back to a device lookup.
	 */
	public void appDecode(String result){
		switch(task){
		case TASK_SCAN_CLASS:
			if (isClass(result)) {
				searchClass(getClassid(result));
			}else{
				showAlertDialog("扫描的是非班级二维码");
			}
			break;
		case TASK_SCAN_GROUP:
			if (isGroup(result)) {
				searchClass(getGroupid(result));
			}else{
				showAlertDialog("扫描的是非群组二维码");
			}
			break;
		case TASK_SCAN_SCHOOL:
			if (isSchool(result)) {
				// The school id is the number after "school_id=" in the text, cast to int.
				searchSchool((int) QR_StrUtil.decodeQrStrNumber(result,"school_id="));
			}else{
				showAlertDialog("扫描的是非学校二维码");
			}
			break;
		case TASK_SCAN_PERSON:
			if (isPerson(result)) {
				searchPerson(getUid(result));
			}else{
				showAlertDialog("扫描的是非用户二维码");
			}
			break;
		case TASK_SCAN_DEVICE:
			if (isClass(result) || isGroup(result) || isSchool(result) || isPerson(result)) {
				showAlertDialog("扫描的是非设备二维码");
			}else{
				handleDeviceInfo(result);
			}
			break;
		case TASK_SCAN_RESULT:
			Intent mIntent = new Intent();
			mIntent.putExtra("IntentData", result);
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		case TASK_SCAN_COMMON:
		default:
			if(isMeetingAttendance(result)){
				meetingAttendance(result);
			}else if(isClass(result)){
				searchClass(getClassid(result));
			}else if(isGroup(result)){
				searchClass(getGroupid(result));
			}else if(isSchool(result)){
				searchSchool((int) QR_StrUtil.decodeQrStrNumber(result,"school_id="));
			}else if(isPerson(result)){
				searchPerson(getUid(result));
			}else{
				handleDeviceInfo(result);
			}
			break;
		}
	}

	/**
	 * Looks up the scanned text as a device. A success with no device shows the error as the title
	 * and the raw text as the message. A device whose isbind is not 0 is reported as already
	 * bound. An unbound device opens DeviceInfoActivity and closes ContactsMoreActivity and this
	 * screen.
	 */
	private void handleDeviceInfo(final String info){
		showLoad();
		DeviceInfo.getDeviceInfo_(this, info, new DeviceInfo.onDeviceInfoListener_() {
			@Override
			public void onDeviceInfo(boolean isSuccess, DeviceInfo deviceInfo, String error) {
				dismissLoad();
				// The lookup answers later, so the result is dropped if the screen is already
				// finishing.
				if (isFinishing()) {
					return;
				}
				if (isSuccess) {
					if (deviceInfo == null){
						showAlertDialog(error,info);
					}else {
						if (deviceInfo.isbind != 0) {
							showAlertDialog("该设备已被绑定");
						} else {
							Intent intent = new Intent(CaptureActivity.this, DeviceInfoActivity.class);
							intent.putExtra("info", deviceInfo);
							startActivity(intent);
							ActivityListUtil.finishActivity(CaptureActivity.this, ContactsMoreActivity.class);
							finish();
						}
					}
				}else{
					showAlertDialog(error);
				}
			}
		});

	}

	/**
	 * A class code must pass both the QR_StrUtil class test and the "class_" match.
	 */
	private boolean isClass(String result){
		return QR_StrUtil.isClass(result) && QR_StrUtil.isMatching(result,"class_");
	}

	private boolean isGroup(String result) {
		return QR_StrUtil.isGroup(result) && QR_StrUtil.isMatching(result,"group_");
	}

	/**
	 * appDecode calls this only after isClass, which already needs QR_StrUtil.isClass, so those
	 * calls take the decodeClassQrStr branch.
	 */
	private int getClassid(String result) {
		if (QR_StrUtil.isClass(result))
			return QR_StrUtil.decodeClassQrStr(result);
		else{
			return (int) QR_StrUtil.getNumber(result);
		}
	}

	private int getGroupid(String result) {
		if (QR_StrUtil.isGroup(result))
			return QR_StrUtil.decodeGroupQrStr(result);
		else{
			return (int) QR_StrUtil.getNumber(result);
		}
	}

	private boolean isSchool(String result){
		return QR_StrUtil.isMatching(result,"school_");
	}

	/**
	 * Unlike class and group codes, a person code needs only one of the two tests.
	 */
	private boolean isPerson(String result){
		return QR_StrUtil.isPersion(result) || QR_StrUtil.isMatching(result,"person_");
	}

	/**
	 * The prefix check is case-sensitive and looks only at the start of the text.
	 */
	private boolean isMeetingAttendance(String result){
		if(result.startsWith("ScMtAtdc")){
			return true;
		}
		return false;
	}

	/**
	 * A code that only matches "person_" takes its uid from QR_StrUtil.getNumber.
	 */
	private long getUid(String result){
		if (QR_StrUtil.isPersion(result))
			return QR_StrUtil.decodePersionQrStr(result);
		return QR_StrUtil.getNumber(result);
	}

	/**
	 * Serves both class and group ids. A null bean with isNullException set shows a fixed "not
	 * found or dissolved" message. Any other null bean shows the server error.
	 */
	private void searchClass(final int classid) {
		showLoad();
		NetworkRequest.scanChatroomQrcode(this, classid, false, new NetworkRequest.onScanChatroomQrcodeListener() {

			@Override
			public void result(NetworkRequest.ScanChatroomQrcodeBean mScanChatroomQrcodeBean, String error,
					boolean isNullException) {
				dismissLoad();
				if (isFinishing()) {
					return;
				}
				if (mScanChatroomQrcodeBean == null) {
					String temp = error;
					if (isNullException) {
						temp = "该班级或群组不存在或已解散！";
					}
					showAlertDialog(temp);
				} else {
					ActivityClassUserEnterSearchResultIntentData schoolcollectData = new ActivityClassUserEnterSearchResultIntentData();
					schoolcollectData.classID = mScanChatroomQrcodeBean.baseClass.class_id;
					schoolcollectData.className = mScanChatroomQrcodeBean.baseClass.getClassName();
					schoolcollectData.aboutClass = mScanChatroomQrcodeBean.baseClass.news;
					schoolcollectData.ownerTel = mScanChatroomQrcodeBean.baseClass.creator_tel;
					schoolcollectData.ownerName = mScanChatroomQrcodeBean.baseClass.creator_name;
					// The school name comes from the local database cache, not from the scan
					// response.
					schoolcollectData.schoolName = DBCacheImpl.getSchoolName(mScanChatroomQrcodeBean.baseClass.class_id);
					schoolcollectData.flag = mScanChatroomQrcodeBean.flag;
					schoolcollectData.validate_type = mScanChatroomQrcodeBean.validate_type;
					schoolcollectData.is_invite = false;
					schoolcollectData.is_from_admin = false;

					schoolcollectData.classAddr = mScanChatroomQrcodeBean.baseClass.class_addr;
					schoolcollectData.member_count = mScanChatroomQrcodeBean.baseClass.chatroom_user_count;
					schoolcollectData.topic = mScanChatroomQrcodeBean.baseClass.topic;

					// class_type 0 maps to page 1 and class_type 2 maps to page 2. Any other type
					// leaves pageIdentify at its default.
					if (mScanChatroomQrcodeBean.baseClass.class_type == 0) {
						schoolcollectData.pageIdentify = 1;
					} else if (mScanChatroomQrcodeBean.baseClass.class_type == 2) {
						schoolcollectData.pageIdentify = 2;
					}
					Intent intent;
					// flag 1 opens the class notice screen with only the class id and page. Any
					// other flag passes the full intent data to the search result screen.
					if (mScanChatroomQrcodeBean.flag == 1)
						intent = new Intent(CaptureActivity.this, ClassSettingNoticeActivity.class);
					else
						intent = new Intent(CaptureActivity.this, ClassUserEnterSearchResultActivity.class);
					if (mScanChatroomQrcodeBean.flag == 1) {
						intent.putExtra("classId", schoolcollectData.classID);
						intent.putExtra("pageIdentify", schoolcollectData.pageIdentify);
					} else {
						intent.putExtra("IntentData", schoolcollectData);
					}
					startActivity(intent);
					ActivityListUtil.finishActivity(CaptureActivity.this,ContactsMoreActivity.class);
					finish();
				}
			}
		});
	}
	
	/**
	 * Sends the school id with an empty name over TCP and expects a JSON array back. An empty
	 * array shows "no matching school". Text that cannot be parsed is shown as the error.
	 */
	private void searchSchool(final int schoolid) {
		showLoad();
		try {
			JSONObject mJson = new JSONObject();
			mJson.put("school_id", schoolid);
			mJson.put("name", "");		
			mHostInterface.startTcp(this, 20, 26,
					mJson.toString(), new onTcpListener() {
						@Override
						public void onResult(Context mContext, TcpResult result) {
							dismissLoad();
							if (isFinishing()) {
								return;
							}
							if (result.isSuccessed()) {
								String content = result.getContent();
								try {
									JSONArray jsonArray = new JSONArray(content);
									if (jsonArray.length() == 0) {
										showAlertDialog("无对应学校");
										return;
									}
									// Each array element is turned into intent data and starts the
									// school result screen, which also closes ContactsMoreActivity
									// and this activity.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject mOB = jsonArray.getJSONObject(i);
										int id = mOB.optInt("id");
										String school_address = mOB.optString("address");
										String school_name = mOB.optString("name");
										JSONArray admin_list = mOB.optJSONArray("list");
										ArrayList<String> manager = new ArrayList<>();
										// A missing "list" leaves the manager list empty. Each
										// admin becomes one entry of user name and phone number
										// joined by a space.
										for (int j = 0; admin_list != null && j < admin_list.length(); j++) {
											JSONObject mJ = admin_list.getJSONObject(j);
											manager.add(mJ.optString("user_name") + " " + mJ.optString("tel"));
										}
										ActivityClassSchoolEnterSearchResultIntentData mContactsChatBean = new ActivityClassSchoolEnterSearchResultIntentData();
										mContactsChatBean.classID = 0;
										mContactsChatBean.schoolID = id;
										mContactsChatBean.schoolName = school_name;
										mContactsChatBean.schoolAddr = school_address;
										mContactsChatBean.schoolOwnerBeans = manager;

										Intent intent = new Intent(CaptureActivity.this,
												ClassEnterSchoolSearchResultActivity.class);
										intent.putExtra("IntentData", mContactsChatBean);
										startActivity(intent);
										ActivityListUtil.finishActivity(CaptureActivity.this,ContactsMoreActivity.class);
										finish();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showAlertDialog(content);
								}
							} else {
								showAlertDialog(result.getContent());
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the current user's uid as f_uid and the scanned uid as t_uid. A response with res
	 * equal to 1 opens that user's profile. Any other res says no such user.
	 */
	private void searchPerson(final long uid) {
		showLoad();
		try {
			JSONObject mJ = new JSONObject();
			mJ.put("f_uid", BaseData.getInstance(this).uid);
			mJ.put("t_uid", uid);
			mHostInterface.startTcp(this, 3, 40, mJ.toString(),
					new onTcpListener() {

						@Override
						public void onResult(Context mContext, TcpResult result) {
							dismissLoad();
							if (isFinishing()) {
								return;
							}
							String content = result.getContent();
							if (result.isSuccessed()) {
								try {
									JSONObject ob = new JSONObject(content);
									int res = ob.optInt("res");
									if (res == 1) {
										HostImpl.getHostInterface(CaptureActivity.this).goUserCenterActivity(
												CaptureActivity.this, uid);
										ActivityListUtil.finishActivity(CaptureActivity.this,ContactsMoreActivity.class);
										finish();
									} else {
										showAlertDialog("无此用户");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showAlertDialog(content);
								}
								return;
							} else {
								showAlertDialog(content);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showAlertDialog(String message){
		showAlertDialog(null,message);
	}
	
	/**
	 * Shows a full-width alert with the message. A null or empty title leaves the layout's own
	 * title text. Dismissing the dialog by any means restarts the preview after 100 ms, which is
	 * how scanning resumes after a failed lookup.
	 */
	private void showAlertDialog(String title,String message){
		// Nothing is shown once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		// The second argument is the theme resource id given to AlertDialog.Builder.
		alertDialog = new AlertDialog.Builder(CaptureActivity.this,1).create();
		View mV = View.inflate(CaptureActivity.this, R.layout.view_capture_alert_dialog,null);
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				restartPreviewAfterDelay(100L);
			}
		});
		mV.findViewById(R.id.capture_alert_dialog_close).setOnClickListener(new UnDoubleClickListener() {
			@Override
			public void onUnDoubleClick(View v) {
				alertDialog.dismiss();
			}
		});

		((TextView)mV.findViewById(R.id.capture_alert_dialog_message)).setText(message);
		if(!TextUtils.isEmpty(title))
			((TextView)mV.findViewById(R.id.capture_alert_dialog_title)).setText(title);
		// The custom view and the width are applied after show().
		alertDialog.show();
		Window window = alertDialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
		}
		alertDialog.setContentView(mV);
	}

	/**
	 * Sends the user's uid, school, user type and class, with the raw scanned text, for a meeting
	 * check-in. If res is greater than 0, the result screen gets sign_status, show_mes and
	 * sign_time. Otherwise the server's "reason" is shown. Unlike the other lookups, this path
	 * leaves ContactsMoreActivity open.
	 */
	private void meetingAttendance(String content){
		try {
			JSONObject mJ = new JSONObject();
			IdentityBean identity = BaseData.getInstance(this).getIdentity();
			mJ.put("uid", identity.uid);
			mJ.put("school_id", identity.school_id);
			mJ.put("user_type", identity.user_type);
			mJ.put("class_id", identity.class_id);
			mJ.put("QR_code_info", content);
			showLoad();
			mHostInterface.startTcp(this, 4, 46,
					mJ.toString(), new onTcpListener() {
				@Override
				public void onResult(Context mContext, TcpResult result) {
					dismissLoad();
					if (isFinishing()) {
						return;
					}
					if(result.isSuccessed()){
						String content = result.getContent();
						try {
							JSONObject object = new JSONObject(content);
							int res = object.optInt("res");
							if(res > 0){
								MeetingAttendanceResultActivity.MeetingAttendanceResultData data = new MeetingAttendanceResultActivity.MeetingAttendanceResultData();
								data.mAttResult = object.optInt("sign_status");
								data.mAttResultShow = object.optString("show_mes");
								data.mAttDate = object.optString("sign_time");
								Intent intent = new Intent(CaptureActivity.this,MeetingAttendanceResultActivity.class);
								intent.putExtra("IntentData",data);
								startActivity(intent);
								finish();
							}else{
								showAlertDialog(object.optString("reason"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showAlertDialog(content);
						}
					}else{
						showAlertDialog(result.getContent());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private DecodeUtils mDecodeUtils;
	/**
	 * Request code for the gallery picker, checked in onActivityResult.
	 */
	private final static int REQUEST_PICK_PHOTO = 11;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(REQUEST_PICK_PHOTO == requestCode && RESULT_OK == resultCode && data != null){
			String path = UriUtil.getImageAbsolutePath(this, data.getData());
			Bitmap bitmap = FileCacheForImage.decodeStream(path,ScreenlUtil.getScreenWidth(this)/2,0);
			if(bitmap == null){
				decodePictureFail();
			}else{
				if (mDecodeUtils == null) {
					mDecodeUtils = new DecodeUtils();
				}
				mDecodeUtils.decodeBitmap(bitmap, this);
			}
		}
	}

	private void pickPhoto(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent,REQUEST_PICK_PHOTO);
	}

	@Override
	public void onDecodePicture(Result result, String bitmapPath) {
		if(result == null){
			decodePictureFail();
		}else{
			appDecode(result.getText());
		}
	}

	/**
	 * Shows the "no QR code found" alert. Its dismissal also restarts the preview.
	 */
	private void decodePictureFail(){
		showAlertDialog("未识别到二维码");
	}
}
