/*
 * Android application object that sets up process-wide services when the app starts and then
 * serves as a shared hub for preferences, caches, lazily built helpers and network access.
 * onCreate runs a fixed sequence: optional crash capture and WebView debugging, WeChat
 * registration, a video proxy cache, share-platform keys, the image loader, the map SDK, core
 * helpers, background loading of module lists from the local database, preferences, the OkHttp
 * client, IM and push setup, emoji, the camera and an HTML version request. Other code reaches it
 * through getInstance and reads the public fields or the lazy getters, each of which builds its
 * object on first use and reuses it afterwards. Variant checks test one fixed string, and the
 * resulting flavor id is added to URLs, JSON and crash file names.
 */
package garneRio.EduYunClient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.baidu.mapapi.SDKInitializer;
import com.danikula.videocache.HttpProxyCacheServer;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import garneRio.EduYunClient.Advertisement.AdvertisementEntity;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtil;
import garneRio.EduYunClient.db.module.ModuleEntity;
import garneRio.EduYunClient.db.module.ModuleEntityDBImpl;
import garneRio.EduYunClient.db.module.ModuleStudentEntity;
import garneRio.EduYunClient.db.module.ModuleStudentEntityDBImpl;
import garneRio.EduYunClient.emoji.FaceConversionUtil;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.OSSImpl;
import garneRio.EduYunClient.plugin.plugin_mark.MarkworkService;
import garneRio.EduYunClient.plugin.plugin_mark.data.MarkPaperListResponse;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.plugin.plugin_mark.web.XXWebInterfaceGroup;
import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;
import garneRio.EduYunClient.support.inf.onHostNetWorkInterface;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.util.BaiduMapLocalUtils;
import garneRio.EduYunClient.util.HostInterfaceImpl;
import garneRio.EduYunClient.webView.util.HtmlCopyUtil;

public class EduYunClientApp extends Application implements onHostNetWorkInterface {
	public final int REFRESH_PINNED_TIME = 0;
	/**
	 * Static, so it is set once by registToWX during onCreate and can be read without an
	 * application reference; it stays null until then.
	 */
	static public IWXAPI wxapi;// 微信API对象
	private SharedPreferences sp = null;
	Toast mToast;
	public BaseData baseData;
	public OSSImpl ossImpl;
	public FaceConversionUtil mFaceConversionUtil;
	public ResourcesUtil resourcesUtil;// 本地资源加载类
	private BaiduMapLocalUtils mBaiduMapLocalUtils;
	public HttpProxyCacheServer mHttpServer;
	/**
	 * Filled on the database thread by initLocalModuleData, so it is null until that task
	 * finishes, and it stays null if the query throws.
	 */
	public List<ModuleEntity> localModuleList;
	public AdvertisementEntity entity;
	/**
	 * Also filled on the database thread; it is set to an empty list before the query runs, so a
	 * failure partway leaves a partial or empty list rather than null.
	 */
	public List<ModuleEntity> studentModuleList;

	public final List<Activity> mAppActivities = new ArrayList<Activity>();// 所有Activity队列
	/**
	 * Keyed by the runtime class name of each stored object, so it holds at most one object per
	 * class; see setAppCache.
	 */
	private final Map<String, Object> mAppCacheMap = new HashMap<>(); // 缓存对象Map
	/**
	 * Static, so the papers outlive any single caller and are shared across the process until
	 * clearpaperList runs.
	 */
	private static SparseArray<MarkPaperListResponse.Paper> mPaperList;
	/**
	 * Builds the shared interface on first call and returns that same object after that; because
	 * the field is static, every caller in the process gets one instance.
	 */
	public AnalyticsWebInterface getWebInterface() {
		if (sWebInterface == null) {
			sWebInterface = new AnalyticsWebInterface();
		}
		return sWebInterface;
	}

	private static AnalyticsWebInterface sWebInterface;

	@Override
	public void onCreate() {
		super.onCreate();
		// With the fixed variant string, isTest and isTV are both false, so the crash handler is
		// installed only when the build is debuggable.
		if (isTest()||isTV()||isDebug()) {
			/*捕获应用程序异常*/
			new CrashHandler();
		}
		if (isTest()||isDebug()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Lets desktop developer tools inspect this app's WebViews; it needs API 19 or
				// later, which the check ensures.
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
		registToWX();// 注册微信ID
		// The proxy keeps at most 100 files and at most 1024 * 1024 * 1024 = 1,073,741,824 bytes
		// under files/videocache, and whichever limit is reached first applies.
		mHttpServer = new HttpProxyCacheServer.Builder(this)
				.maxCacheFilesCount(100)
				.maxCacheSize(1024 * 1024 * 1024)
				.cacheDirectory(new File(getFilesDir(), "videocache"))
				.build();
		UMShareAPI.get(this);
		Config.isJumptoAppStore = true;
		PlatformConfig.setWeixin(AppKeyConfig.WECHAT_ID, AppKeyConfig.WECHAT_SECRET);
		PlatformConfig.setQQZone(AppKeyConfig.QQ_ID, AppKeyConfig.QQ_SECRET);
		PlatformConfig.setSinaWeibo(AppKeyConfig.SINA_ID, AppKeyConfig.SINA_SECRET,
				"http://app.example");
		initImageLoader();
		SDKInitializer.initialize(this);//百度地图初始化
		// Takes the process name, so the data set is tied to the process this code is running in.
		baseData = new BaseData(this, getApplicationInfo().processName);
		ossImpl = new OSSImpl(this);
		resourcesUtil = new ResourcesUtil(this);
		// Starts two background queries that return at once; the module lists are filled later and
		// may still be null when onCreate ends.
		initLocalModuleData();
		// Assigned here, so the login and push setting methods below work only after onCreate has
		// run.
		sp = this.getSharedPreferences("EduYunClientApp", Context.MODE_PRIVATE);
		// Connect, read and write timeouts are each 10 seconds; this client is handed to
		// OkHttpUtils and used by all of its requests.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS)
				.readTimeout(10000L, TimeUnit.MILLISECONDS)
				.writeTimeout(10000L, TimeUnit.MILLISECONDS)
				.build();
		OkHttpUtils.initClient(okHttpClient);
		NIMClient.init(this,null, SDKOptions.DEFAULT);
		initCloudChannel(this);
		mFaceConversionUtil = new FaceConversionUtil(this); // 初始化FaceConversionUtil
		mFaceConversionUtil.initEmoji();// 初始化表情
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Replaces the VM policy with an empty one, so no VM violations are detected,
			// including the file URI exposure check that applies from Android N.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		}
		initCamera();
		// Passes the version code, which is 0 if package lookup fails, so the request then reports
		// version 0.
		HtmlCopyUtil.getInstance(this).requestNewHtmlVersion(getAppVersionCode());
	}

	/**
	 * Static builder shared by every getInternetService call; the callback executor posts each
	 * Retrofit callback to the main thread, and the scalars converter comes first so plain String
	 * bodies are handled before Gson is tried.
	 */
	private static Retrofit.Builder builder = new Retrofit.Builder()
			.baseUrl(MarkNetWorkUtils.SERVER_HOST)
			.callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
			.addConverterFactory(ScalarsConverterFactory.create())
			.addConverterFactory(GsonConverterFactory.create());

	public MarkworkService getInternetService() {
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request original = chain.request();
				Request request = original.newBuilder()
						.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
						.method(original.method(), original.body())
						.build();
				return chain.proceed(request);
			}
		}).build();
		// Each call builds a new OkHttp client with the form Content-Type header and returns a new
		// service instance on the shared static builder.
		// The base is read from the server setting on each call (MarkNetWorkUtils.SERVER_HOST keeps the value
		// of the first load).
		Retrofit retrofitqt = builder.baseUrl(garneRio.EduYunClient.net.IPUtil.getServer() + "/api/MobileServer/").client(client).build();
		return retrofitqt.create(MarkworkService.class);

	}

	/**
	 * 在init中注册微信
	 */
	private void registToWX() {
		// 第二个参数是指你应用在微信开放平台上的AppID
		wxapi = WXAPIFactory.createWXAPI(this, AppKeyConfig.WECHAT_ID, true);
		// 将该app注册到微信
		wxapi.registerApp(AppKeyConfig.WECHAT_ID);
	}

	/**
	 * Created on first call and reused afterwards, so every caller shares one location helper.
	 */
	public BaiduMapLocalUtils getBaiduMapLocalUtils() {
		if (mBaiduMapLocalUtils == null) {
			mBaiduMapLocalUtils = new BaiduMapLocalUtils(this);
		}
		return mBaiduMapLocalUtils;
	}

	/**
	 * The vendor push registrations come before the push service is initialised and registered;
	 * both registration callbacks only log, so a failed registration does not stop startup.
	 */
	private void initCloudChannel(Context applicationContext) {
		// 注册方法会自动判断是否支持小米系统推送，如不支持会跳过注册。
		MiPushRegister.register(applicationContext, AppKeyConfig.MI_APP_ID, AppKeyConfig.MI_APP_KEY);
		// 注册方法会自动判断是否支持华为系统推送，如不支持会跳过注册。
		HuaWeiRegister.register(applicationContext);
		PushServiceFactory.init(applicationContext);
		PushServiceFactory.getCloudPushService().register(applicationContext, new CommonCallback() {
			@Override
			public void onSuccess(String s) {
				Log.d("register", "init cloudchannel success");
			}
			@Override
			public void onFailed(String errorCode, String errorMsg) {
				Log.d("register", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMsg);
			}
		});
	}

	public void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				// 加载期间显示的图片
				.showImageOnLoading(R.drawable.defaultimg)
				// 加载错误时显示的图片
				.showImageOnFail(R.drawable.defaultimg)
				// 没有图片资源时的默认图片
				.showImageForEmptyUri(R.drawable.defaultimg).resetViewBeforeLoading(true)
				// 是否重置viewImage
				.build(); // 创建配置过的DisplayImageOption对象

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this)
				.defaultDisplayImageOptions(options).build();
		// Initialises the singleton loader; every ImageLoader display call made before this has
		// run would fail, which is why onCreate calls it early.
		ImageLoader.getInstance().init(configuration);
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installs the secondary dex files before onCreate, so classes outside the main dex can be
		// loaded during startup.
		MultiDex.install(this);
	}

	// 获取实例
	public static EduYunClientApp getInstance(Context context) {
		// The cast works only when the context's application is this class; any other application
		// object throws ClassCastException.
		return (EduYunClientApp) context.getApplicationContext();
	}
	public void setLoginStatus(boolean isLogin) {
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean("isLogin", isLogin);
		// commit writes to disk synchronously on the calling thread and returns only when the
		// write is done.
		spe.commit();
	}

	public boolean getLoginStatus() {
		// Returns false until a login status has been saved; the push sound and vibration settings
		// below also default to false.
		return sp.getBoolean("isLogin", false);
	}
	public void savePushVoiceSetting(boolean bol) {
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean("pushSound", bol);
		spe.commit();
	}
	public boolean getPushVoiceSetting() {
		return sp.getBoolean("pushSound", false);
	}

	public void savePushVibrationSetting(boolean bol) {
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean("pushVibration", bol);
		spe.commit();
	}
	public boolean getPushVibrationSetting() {
		return sp.getBoolean("pushVibration", false);
	}
	/**
	 * 得到app版本名称
	 */
	public String getAppVersionName() {
		String vName;
		try {
			vName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure, including an unknown package, gives an empty name rather than an
			// exception.
			vName = "";
		}
		return vName;
	}
	/**
	 * 得到app版本号
	 */
	public int getAppVersionCode() {
		int  vCode;
		try {
			vCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// A failed lookup gives 0, which callers cannot tell apart from a real version code of
			// 0.
			vCode = 0;
		}
		return vCode;
	}
	/**
	 * 记录上次提醒更新的版本。
	 */
	public boolean isVersionRemind(String version) {
		String remind = sp.getString("last_remind_version", "");
		if (TextUtils.isEmpty(remind) || !remind.equals(version)) {
			// 记录提醒要升级的版本号
			SharedPreferences.Editor spe = sp.edit();
			spe.putString("last_remind_version", version);
			spe.commit();
			return false;
		}
		return true;
	}

	//加载本地module数据
	private void initLocalModuleData() {
		// Both tasks run on the shared database executor rather than the main thread, so onCreate
		// does not wait for them.
		DBUtil.DB_THREAD.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ModuleEntityDBImpl moduleEntityDBImpl = ModuleEntityDBImpl.getInstance(EduYunClientApp.this);
					localModuleList = moduleEntityDBImpl.rawQuery("select *from ModuleEntity ", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		DBUtil.DB_THREAD.execute(new Runnable() {
			@Override
			public void run() {
				try {
					studentModuleList = new ArrayList<ModuleEntity>();
					List<ModuleStudentEntity> moduleList = ModuleStudentEntityDBImpl.getInstance(EduYunClientApp.this).rawQuery("select *from ModuleStudentEntity ",null);
					for (int i = 0;i< moduleList.size();i++){
						ModuleEntity moduleEntity = new ModuleEntity();
						// Each student row is copied into a ModuleEntity through its JSON form, so
						// both lists hold the same type.
						moduleEntity.setByJson(moduleList.get(i).toJson());
						studentModuleList.add(moduleEntity);
					}
					Log.i("asdasdasd", "run: 1231231");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	HostInterfaceImpl hostInterface;

	/**
	 * Created on first use with this application as its context, then reused.
	 */
	public HostInterfaceImpl getHostInterface(){
		if (hostInterface==null){
			hostInterface = new HostInterfaceImpl(this);
		}
		return hostInterface;
	}

	static {
		// Runs once, when the class is loaded and so before any native method below can be called;
		// if the library is missing, loading fails with UnsatisfiedLinkError.
		System.loadLibrary("NetWork");
	}

	public native int SetGateServerIP(String ip, int port, String logIP);
	public static native String MD5Encrypt(String sSource);
	public static native String GetMD5(String sSource);
	NetWorkUtilsInterface hostNetWorkInterface;
	@Override
	public NetWorkUtilsInterface getHostNetWorkInterface() {
		// Built on first request and kept, so every caller shares one NetworkUtils.
		if(hostNetWorkInterface==null){
			hostNetWorkInterface=new NetworkUtils();
		}
		return hostNetWorkInterface;
	}

	/**
	 * Static, so the value lasts for the life of the process and does not depend on which instance
	 * is used; it starts false.
	 */
	private static boolean sHomeMsgDisplay;

	public boolean getHomeMsgDisplay() {
		return sHomeMsgDisplay;
	}

	public void setHomeMsgDisplay(boolean display) {
		sHomeMsgDisplay = display;
	}

	/**
	 * Static with a default of -1, which holds until setHomePage is called.
	 */
	private static int sHomePage = -1;

	/**
	 * 设置从什么界面切换进首页的
	 *
	 * @param index 默认:-1
	 */
	public void setHomePage(int index) {
		sHomePage = index;
	}

	/**
	 * 获取从什么界面切换进首页
	 *
	 * @return 默认:-1
	 */
	public int getHomePage() {
		return sHomePage;
	}

	/**
	 * Null or empty text shows nothing; calls from other threads are posted to the main looper
	 * because the toast has to be created and shown there.
	 */
	public void showMessage(final String fmsg) {
		if (TextUtils.isEmpty(fmsg)) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper())
			_showMessage(fmsg);
		else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					_showMessage(fmsg);
				}
			});
		}
	}

	private void _showMessage(String fmsg) {
		// A single toast is reused, so a new message replaces the one on screen instead of
		// queueing behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, fmsg, Toast.LENGTH_SHORT);

		} else {
			mToast.setText(fmsg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public boolean isDebug() {
		int flags = getApplicationInfo().flags;
		// The debuggable flag comes from the installed package, so it reflects the build and not a
		// runtime setting.
		return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isTest() {
		// Each variant check tests the same fixed string: it does not contain "test" or end with
		// "tv" or "shanxi", but it does end with "gaoxinshixiao", so only isGaoxinshixiao returns
		// true.
		return "app_formal_gaoxinshixiao".contains("test");
	}

	//true的时候代表tv的签出
	public static boolean isTV(){
		return "app_formal_gaoxinshixiao".endsWith("tv");
	}


	/**
	 * 是否是陕西项目的代码
	 * @return
	 */
	public static boolean isShanxi(){
		return "app_formal_gaoxinshixiao".endsWith("shanxi");
	}

	/**
	 * 是否是高新实小项目的代码
	 * @return
	 */
	public static boolean isGaoxinshixiao(){
		return "app_formal_gaoxinshixiao".endsWith("gaoxinshixiao");
	}


	private void initCamera() {
		// The cache path is set before initialize, so recordings have a directory to write to from
		// the start.
		JianXiCamera.setVideoCachePath(LocalCacheUtil.getVideoPath(getApplicationContext()));
		JianXiCamera.initialize(isDebug(), null);
	}


	public void addPaperList(MarkPaperListResponse.Paper paper) {
		if (mPaperList == null) {
			mPaperList = new SparseArray<>();
		}
		// Keyed by row_index, so a paper with a row index already present replaces the earlier
		// entry; SparseArray keeps the keys sorted.
		mPaperList.put(paper.row_index, paper);
	}

	/**
	 * 清空pager数组
	 */
	public void clearpaperList() {
		if (mPaperList != null) {
			mPaperList.clear();
		}
	}

	/**
	 * Never returns null: an empty array is created if none exists yet, and the same array is kept
	 * for later calls.
	 */
	public SparseArray<MarkPaperListResponse.Paper> getPaperList() {
		if (mPaperList == null) {
			mPaperList = new SparseArray<>();
		}
		return mPaperList;
	}

	private XXWebInterfaceGroup xxWebInterfaceGroup;

	public XXWebInterfaceGroup getWebInterfaceGroup() {
		if (xxWebInterfaceGroup == null) {
			xxWebInterfaceGroup = new XXWebInterfaceGroup();
		}
		return xxWebInterfaceGroup;
	}

	/**
	 * 捕获应用程序异常，并记录到sdcard
	 */
	private class CrashHandler implements Thread.UncaughtExceptionHandler {
		/**
		 * 存贮异常和参数信息
		 */
		private Map<String, String> infos = new HashMap<String, String>();
		/**
		 * The file-name format uses colons and dashes, and the directory format keeps only the
		 * day, so all crashes from one day share a folder.
		 */
		private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd:HH-mm-ss", Locale.getDefault());
		private DateFormat formatterdir = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		/**
		 * 系统默认UncaughtException处理类
		 */
		private Thread.UncaughtExceptionHandler mDefaultHandler;

		private CrashHandler() {
			// Keeps the handler that was installed before this one so it can still be called after
			// the crash is saved; creating the object is enough to install it.
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// The crash is saved first, then passed on to the previously installed default
			// handler so the process ends as usual.
			handleException(ex);
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		/**
		 * 自定义错误处理,收集设备信息并将错误信息保存到文件
		 *
		 * @param ex
		 * @return true:如果处理了该异常信息；否则返回false.
		 */
		private boolean handleException(Throwable ex) {
			if (ex == null) {
				// A null throwable is not recorded, and false tells the caller nothing was saved.
				return false;
			}
			collectDeviceInfo(EduYunClientApp.this);
			saveCrashInfo2File(ex);
			return true;
		}

		/**
		 * 收集设备参数信息
		 *
		 * @param ctx
		 */
		private void collectDeviceInfo(Context ctx) {
			try {
				PackageManager pm = ctx.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
				if (pi != null) {
					// A missing version name is stored as the text "null", so the report always
					// has both version keys once package lookup succeeds.
					String versionName = pi.versionName == null ? "null" : pi.versionName;
					String versionCode = pi.versionCode + "";
					infos.put("versionName", versionName);
					infos.put("versionCode", versionCode);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Reads every static field of Build by reflection; each field is tried separately, so
			// one that cannot be read is skipped and the rest are still collected.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					infos.put(field.getName(), field.get(null).toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 保存错误信息到文件中
		 *
		 * @param ex
		 * @return 返回文件名称
		 */
		private String saveCrashInfo2File(Throwable ex) {
			StringBuffer sb = new StringBuffer();
			// Device info comes first as key=value lines, in HashMap order, followed by the stack
			// trace text.
			for (Map.Entry<String, String> entry : infos.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				sb.append(key + "=" + value + "\n");
			}
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			Throwable cause = ex.getCause();
			// Each cause's trace is appended after the main one, walking down the cause chain
			// until it ends.
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();
			String result = writer.toString();
			sb.append(result);
			try {
				long timestamp = System.currentTimeMillis();
				Date d = new Date(timestamp);
				String time = formatter.format(d);
				// The name has the form flavorId--yyyy-MM-dd:HH-mm-ss--millis.txt; with the fixed
				// variant string the flavor id is 2.
				String fileName = getFlavoresId() + "--" + time + "--" + timestamp + ".txt";
				// The file is written only when external storage is mounted; otherwise nothing is
				// saved, but the file name is still returned.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String path = FilePathUtil.getLocalPath(EduYunClientApp.this) + "/bug/" + formatterdir.format(d) + "/";
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(path + fileName);
					fos.write(sb.toString().getBytes());
					fos.close();
				}
				return fileName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when building the path or writing the file throws.
			return null;
		}
	}

	public static void putJsonFlavors(JSONObject jsonObject) throws JSONException {
		// Adds the flavor id under "version_dtl"; with the fixed variant string this stores 2.
		jsonObject.put("version_dtl", getFlavoresId());
	}

	public static String addFlavorsParam(String url) {
		// Appends with "&", so the URL must already have a query: "a?x=1" becomes
		// "a?x=1&version_dtl=2".
		return url+ "&version_dtl=" + getFlavoresId();
	}

	public static String versionUrladdFlavorsParam(String url) {
		// Joins with a bar and ends with a comma: "v" becomes "v|2,".
		return url + "|" + getFlavoresId()+",";
	}

	public static int getFlavoresId() {
		// Shanxi is checked first, so it would win if both suffixes matched; if neither matches,
		// the id is 0.
		if (isShanxi()) {
			return 1;//陕西项目版本
		} else if (isGaoxinshixiao()){
			return 2;//高新实小
		}
		return 0;
	}


	public Object getAppCache(Class<?> clz) {
		// The lookup is by exact class name, so an object stored as a subclass is not found
		// through its parent class.
		return mAppCacheMap.get(clz.getName());
	}

	public void setAppCache(Object cache) {
		setAppCache(cache, false);
	}

	/**
	 * Both paths key on the runtime class of cache: removing needs only an object of the same
	 * class, not the stored one, and storing replaces any earlier object of that class.
	 */
	public void setAppCache(Object cache, boolean remove) {
		if (remove) {
			mAppCacheMap.remove(cache.getClass().getName());
		} else {
			mAppCacheMap.put(cache.getClass().getName(), cache);
		}
	}
}
