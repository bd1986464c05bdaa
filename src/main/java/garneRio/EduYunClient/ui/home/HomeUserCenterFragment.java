/*
 * Shows the user's profile page inside the home screen: avatar, names, signature, counters and a
 * set of entries that open other screens or modules. onCreateView inflates the layout, reads the
 * isLoginUser argument, routes every entry through one debounced click listener and hides entries
 * the current identity disables. Each onResume fetches user data again and starts a location
 * request, and a successful fetch repaints the views from the shared BaseData instance. A tap on
 * the avatar opens a picker panel whose camera, gallery and crop results return through
 * onActivityResult, which uploads the chosen file and stores the new image URLs in BaseData.
 */
package garneRio.EduYunClient.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.io.File;
import java.util.regex.Pattern;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.IntentData.ActivityUserqrcodeIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.Upload_head;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.MyLiveActivity;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.LoadingImpl;
import garneRio.EduYunClient.ui.setting.NewSettingActivity;
import garneRio.EduYunClient.ui.user.NewUserDataActivity;
import garneRio.EduYunClient.ui.user.UserCenterActivity;
import garneRio.EduYunClient.ui.user.UserMoonActivity;
import garneRio.EduYunClient.ui.user.UserqrcodeActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.BaiduMapLocalUtils;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.util.UserHeadPanel;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class HomeUserCenterFragment extends Fragment implements onRequestListener {
    /**
     * Created on the first avatar tap and reused after that.
     */
    UserHeadPanel selectHeadPanel;
    /**
     * Camera output path given to the panel before the camera opens; the camera result moves it
     * into headPathString and clears it, so the next avatar tap makes a fresh path.
     */
    String tempPath;
    /**
     * Fallback avatar, shown when BaseData has no image URL and handed to the downloader as its
     * placeholder.
     */
    Drawable headDrawable;
    TextView userName;
    CircleImageView userHead;
    TextView userNickName;
    TextView userMoon;
    TextView userIntegral;
    TextView userGift;
    TextView userTask;
    TextView careNumber;
    TextView deviceNumber;
    ImageButton backButton;
    ImageView userGender;
    TextView isHome;
    RelativeLayout userHome;
    RelativeLayout moonLayout;
    /**
     * Path of the image to upload; set from the camera, the gallery or the crop step and read by
     * UploadHead.
     */
    String headPathString;

    private View mUser_alubm;
    private View mUser_mall;
    private View mUser_care;
    private View mUser_class;
    private View mUser_device;
    private View mUser_publish;
    private View mUser_intimacy;

    private View mUser_gift_layout;
    private View mUser_integral_layout;
    private View mUser_task_layout;

    private View mOnline_coach;
    private View mSchool_live;


    /**
     * True unless the fragment arguments say otherwise; when false the page gets a back button and
     * a different status-bar layout.
     */
    boolean isLoginUser = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initView must fill the view fields before checkOnline changes their
        // visibility, and the arguments must be read before initView tests isLoginUser.
        View view = inflater.inflate(R.layout.fragment_home_user_center, container,false);
        getBundleData();
        initView(view);
        checkOnline(BaseData.getInstance(inflater.getContext()).getIdentity());
        return view;
    }


    /**
     * Lets the host apply a new identity; it touches view fields, so it needs onCreateView to have
     * run first.
     */
    public void onIdentityChange(IdentityBean identity) {
        checkOnline(identity);
    }

    /**
     * For a Shanxi identity, five entries (online coach, school live, task, class, device) are
     * hidden outright; every other entry, and those five for any other identity, is shown or
     * hidden by the identity's disabled-module list.
     */
    private void checkOnline(IdentityBean identityBean) {
        if (identityBean.isShanxi()){
            mOnline_coach.setVisibility(View.GONE);
            mSchool_live.setVisibility(View.GONE);
        }else{
            checkModule(identityBean,30,mSchool_live);
            checkModule(identityBean,27,mOnline_coach);
        }
        checkModule(identityBean, 1001, mUser_integral_layout);
        checkModule(identityBean, 1002, mUser_gift_layout);
        if (identityBean.isShanxi()){
            mUser_task_layout.setVisibility(View.GONE);
        }else{
            checkModule(identityBean, 1003, mUser_task_layout);
        }
        checkModule(identityBean, 1004, mUser_care);
        checkModule(identityBean, 1005, mUser_publish);
        if (identityBean.isShanxi()){
            mUser_class.setVisibility(View.GONE);
        }else{
            checkModule(identityBean, 1006, mUser_class);
        }
        checkModule(identityBean, 1007, mUser_alubm);
        checkModule(identityBean, 1008, mUser_mall);
        if (identityBean.isShanxi()){
            mUser_device.setVisibility(View.GONE);
        }else{
            checkModule(identityBean, 1009, mUser_device);
        }
        checkModule(identityBean, 1010, mUser_intimacy);
    }

    /**
     * Visible when no_modules is empty, or when its text does not contain the decimal form of the
     * id. For example, with no_modules "1004,1008" the care and mall entries are hidden and the
     * rest stay visible.
     */
    private void checkModule(IdentityBean identityBean, int module, View view) {
        if (TextUtils.isEmpty(identityBean.no_modules) || !identityBean.no_modules.contains(String.valueOf(module))) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result arrives in onResult with this fragment as listener; the location request runs
        // alongside and only updates the coordinate fields.
        NetworkRequest.requestUserData(getContext(), BaseData.getInstance(getContext()).uid, this);
        getLocation();
    }

    @Override
    public void onResult(boolean success, String msg) {
        // A failed request leaves the views as they were.
        if (success)
            setData();
    }

    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing key keeps the default of true.
            isLoginUser = bundle.getBoolean("isLoginUser",true);
        }
    }

    private void initView(View root) {
        // Status-bar fitting is only done from API 19 up. The signed-in page fits the title bar
        // only below API 23, while the other mode always fits it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = root.findViewById(R.id.layout_title);
            if (isLoginUser){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    BaseActivity.setViewFitStatusBar(statusBarView);
                }
            }else{
                BaseActivity.setViewFitStatusBar(statusBarView);
                final View scroll = root.findViewById(R.id.user_center_scroll);
                // The scroll view fits system windows, and after it is laid out its top margin is
                // set to minus the status-bar height, pulling it up under the status bar; the cast
                // assumes its parent is a RelativeLayout.
                scroll.setFitsSystemWindows(true);
                scroll.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
                        params.topMargin = -ScreenlUtil.getStatusBarHeight(getContext());
                        scroll.setLayoutParams(params);
                    }
                });
            }
        }
        // In this app variant the points block is hidden whatever the identity allows.
        if (EduYunClientApp.isGaoxinshixiao()) {
            root.findViewById(R.id.jifen_layout).setVisibility(View.GONE);
        }
        userHead = (CircleImageView) root.findViewById(R.id.user_head);
        userHead.setBorderColor(0xFFFFFFFF);
        userHead.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.common_dp_1));
        headDrawable = getResources().getDrawable(R.drawable.growth_default_head);
        userName = (TextView) root.findViewById(R.id.user_name);
        userNickName = (TextView) root.findViewById(R.id.user_nick_name);
        userMoon = (TextView) root.findViewById(R.id.user_moon);
        userIntegral = (TextView) root.findViewById(R.id.user_integral_num);
        userGift = (TextView) root.findViewById(R.id.user_gift_num);
        userTask = (TextView) root.findViewById(R.id.user_task_num);
        careNumber = (TextView) root.findViewById(R.id.care_number);
        deviceNumber = (TextView) root.findViewById(R.id.device_number);
        userGender = (ImageView) root.findViewById(R.id.user_gender_image);
        isHome = (TextView) root.findViewById(R.id.user_center_is_home);
        userHome = (RelativeLayout) root.findViewById(R.id.user_home_teach);
        moonLayout = (RelativeLayout) root.findViewById(R.id.user_center_moon_layout);
        backButton = (ImageButton) root.findViewById(R.id.back);
        userHead.setOnClickListener(mUnDoubleClickListener);
        moonLayout.setOnClickListener(mUnDoubleClickListener);
        backButton.setOnClickListener(mUnDoubleClickListener);
        root.findViewById(R.id.user_center).setOnClickListener(mUnDoubleClickListener);
        root.findViewById(R.id.setting).setOnClickListener(mUnDoubleClickListener);
        root.findViewById(R.id.user_qrcode_layout).setOnClickListener(mUnDoubleClickListener);
        mUser_care = root.findViewById(R.id.user_care);
        mUser_care.setOnClickListener(mUnDoubleClickListener);
        mUser_publish = root.findViewById(R.id.user_publish);
        mUser_publish.setOnClickListener(mUnDoubleClickListener);
        mUser_class = root.findViewById(R.id.user_class);
        mUser_class.setOnClickListener(mUnDoubleClickListener);
        mUser_alubm = root.findViewById(R.id.user_alubm);
        mUser_alubm.setOnClickListener(mUnDoubleClickListener);
        mUser_mall = root.findViewById(R.id.user_mall);
        mUser_mall.setOnClickListener(mUnDoubleClickListener);
        mUser_device = root.findViewById(R.id.user_device);
        mUser_device.setOnClickListener(mUnDoubleClickListener);
        mUser_intimacy = root.findViewById(R.id.user_intimacy);
        mUser_intimacy.setOnClickListener(mUnDoubleClickListener);

        mUser_integral_layout = root.findViewById(R.id.user_integral_layout);
        mUser_integral_layout.setOnClickListener(mUnDoubleClickListener);
        mUser_gift_layout = root.findViewById(R.id.user_gift_layout);
        mUser_gift_layout.setOnClickListener(mUnDoubleClickListener);
        mUser_task_layout = root.findViewById(R.id.user_task_layout);
        mUser_task_layout.setOnClickListener(mUnDoubleClickListener);


        root.findViewById(R.id.user_data_layout).setOnClickListener(mUnDoubleClickListener);
        root.findViewById(R.id.user_home_teach).setOnClickListener(mUnDoubleClickListener);
        mOnline_coach = root.findViewById(R.id.online_coach);
        mOnline_coach.setOnClickListener(mUnDoubleClickListener);
        mSchool_live = root.findViewById(R.id.school_live);
        mSchool_live.setOnClickListener(mUnDoubleClickListener);
        // The back button is only offered when the page is not the signed-in user's own tab.
        if (isLoginUser){
            backButton.setVisibility(View.GONE);
        }else{
            backButton.setVisibility(View.VISIBLE);
        }
    }

    private void setData() {
        // The user-data callback can arrive after the fragment is detached, so a missing context
        // ends the repaint.
        Context context = getContext();
        if (context == null)
            return;
        BaseData baseData = BaseData.getInstance(context.getApplicationContext());

        String head = baseData.img;
        // The view's tag holds the URL that was last requested, so a resume with an unchanged URL
        // skips the download; an empty URL clears the tag so a later URL loads again.
        if (TextUtils.isEmpty(head)) {
            userHead.setTag(null);
            userHead.setImageDrawable(headDrawable);
        } else if (!head.equals(userHead.getTag())) {
            userHead.setTag(head);
            FileCacheForImage.DownloadImage(head, userHead, new FileCacheForImage.SimpleDownCaCheListener(headDrawable));
        }
        if (!TextUtils.isEmpty(baseData.realName)) {
            // Real names over three characters are cut, e.g. "abcd" shows as "(abc...)"; an empty
            // name shows nothing, without parentheses.
            if (baseData.realName.length() > 3) {
                userName.setText("("+baseData.realName.substring(0, 3) + "...)");
            } else {
                userName.setText("("+baseData.realName+")");
            }
        } else {
            userName.setText("");
        }
        if (TextUtils.isEmpty(baseData.nick_name)) {
            userNickName.setText("");
        } else if (baseData.nick_name.length() > 5) {
            userNickName.setText(baseData.nick_name.substring(0, 5) + "...");
        } else {
            userNickName.setText(baseData.nick_name);
        }
        // An empty signature shows a fixed prompt. A signature made only of characters in
        // U+4E00..U+9FA5 is shown in full at any length; any other signature over 25 characters
        // keeps its first 25 plus "...".
        if (TextUtils.isEmpty(baseData.remark)) {
            userMoon.setText("\u70b9\u51fb\u7f16\u8f91\u5c5e\u4e8e\u4f60\u7684\u4e2a\u6027\u7b7e\u540d\u5427");
        } else if (isCharLine(baseData.remark)) {
            userMoon.setText(baseData.remark);
        } else if (baseData.remark.length() > 25) {
            userMoon.setText(baseData.remark.substring(0, 25) + "...");

        } else {
            userMoon.setText(baseData.remark);
        }
        // Only the value 1 selects the first icon; every other value, including an unset one,
        // selects the second.
        if (baseData.gender == 1) {
            userGender.setImageResource(R.drawable.man_icon);
        } else {
            userGender.setImageResource(R.drawable.female);
        }
        userIntegral.setText(String.valueOf(baseData.integral));
        userGift.setText(String.valueOf(baseData.gift_number));
        userTask.setText(String.valueOf(baseData.today_task));

        // A zero or negative count shows a fixed message; the device count shows its message only
        // at exactly zero and prints any other value as a number.
        if (baseData.care_num<=0){
            careNumber.setText("\u60a8\u8fd8\u6ca1\u6709\u6dfb\u52a0\u5173\u7231\u4eba");
        }else {
            careNumber.setText(String.valueOf(baseData.care_num));

        }
        if (baseData.device_num==0){
            deviceNumber.setText("\u60a8\u8fd8\u672a\u7ed1\u5b9a\u8bbe\u5907");
        }else {
            deviceNumber.setText(String.valueOf(baseData.device_num));
        }


        // Values 1 and 2 show the badge and the tutor/institution entry with their own labels; any
        // other value hides both, matching goEduInfoActivity, which only acts on 1 and 2.
        switch (baseData.is_home_tutor) {
            case 1:
                isHome.setVisibility(View.VISIBLE);
                userHome.setVisibility(View.VISIBLE);
                isHome.setText("\u5bb6\u6559");
                break;
            case 2:
                isHome.setVisibility(View.VISIBLE);
                userHome.setVisibility(View.VISIBLE);
                isHome.setText("\u673a\u6784");
                break;
            default:
                isHome.setVisibility(View.GONE);
                userHome.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true only for a non-empty string whose every character lies in U+4E00..U+9FA5;
     * "{0,}" would also accept the empty string, which the first check rules out.
     */
    public static boolean isCharLine(String str) {
        if (TextUtils.isEmpty(str)) return false;
        Pattern re = Pattern.compile("^[\\u4e00-\\u9fa5]{0,}$");
        return re.matcher(str).matches();
    }

    private void cropPicture(Uri uri) {
        // The returned path replaces headPathString, and the REQUEST_CODE_CROP branch uploads that
        // path.
        headPathString = UserHeadPanel.cropPicture(uri, getActivity());
    }

    private void UploadHead() {
        // The loading dialog is dismissed in the callback whatever the outcome.
        final Loading mLoading = new LoadingImpl(getContext(),0);
        mLoading.show();
        Upload_head.onUploadListener listener = new Upload_head.onUploadListener() {
            @Override
            public void result(String path, String thumbnail_path) {
                mLoading.dismiss();
                // An empty returned path counts as failure; nothing in BaseData changes then.
                if (TextUtils.isEmpty(path)) {
                    EduYunClientApp.getInstance(getContext()).showMessage("\u5934\u50cf\u4e0a\u4f20\u5931\u8d25");
                } else {
                    EduYunClientApp.getInstance(getContext()).showMessage("\u5934\u50cf\u4e0a\u4f20\u6210\u529f");
                    BaseData baseData = BaseData.getInstance(getContext());
                    // The full URL feeds the avatar here and the thumbnail feeds the QR-code page;
                    // both are saved so other screens read them.
                    baseData.img = path;
                    baseData.img_thumbnail = thumbnail_path;
                    baseData.SaveData();
                    FileCacheForImage.DisplayImage(baseData.img, userHead, new FileCacheForImage.Options());
                }
            }
        };

        Upload_head.upload(getContext(), BaseData.getInstance(getContext()).uid, headPathString, listener);
    }

    public void onActivityResult(int request, int response, Intent result) {
        super.onActivityResult(request, response, result);
        // Cancelled or failed results are ignored, so the pending temp path and headPathString
        // stay as they were.
        if (response == Activity.RESULT_OK) {
            switch (request) {
                case UserHeadPanel.REQUEST_CODE_CAMERA: // photo taken with the camera
                    // The camera wrote to the path set on the avatar tap; clearing tempPath makes
                    // the next tap create a new one.
                    headPathString = tempPath;
                    tempPath = null;
                    if (UserHeadPanel.needCrop(headPathString))
                        cropPicture(Uri.fromFile(new File(headPathString)));
                    else
                        UploadHead();
                    break;
                case UserHeadPanel.REQUEST_CODE_PICK: // image picked from the gallery
                    // The gallery Uri is turned into a file path for the size check and the
                    // upload, but the crop step gets the Uri itself.
                    Uri uri = result.getData();
                    headPathString = UriUtil.getImageAbsolutePath(getActivity(), uri);
                    if (UserHeadPanel.needCrop(headPathString))
                        cropPicture(uri);
                    else
                        UploadHead();
                    break;
                case UserHeadPanel.REQUEST_CODE_CROP: // cropped image
                    UploadHead();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Last coordinates from the location callback; they stay 0.0 until a usable reading arrives
     * and are only read by goEduInfoActivity.
     */
    double longitude;
    double latitude;

    private void getLocation() {
        BaiduMapLocalUtils.getInstance(getContext()).startLocation(new BaiduMapLocalUtils.onBaiduMapLocalLocationListener() {
            @Override
            public void onBaiduMapLocalLocation(BDLocation baiduMapLocalLocation) {
                // A reading is skipped when either coordinate equals Double.MIN_VALUE, leaving the
                // previous values in place.
                if (baiduMapLocalLocation.getLongitude() != Double.MIN_VALUE && baiduMapLocalLocation.getLatitude() != Double.MIN_VALUE) {
                    longitude = baiduMapLocalLocation.getLongitude();
                    latitude = baiduMapLocalLocation.getLatitude();
                }
            }
        });
    }

    private void goEduInfoActivity() {
        ActivityWebIntentData data = new ActivityWebIntentData();
        BaseData mInstance = BaseData.getInstance(getContext());
        // Picks the page title from the tutor flag; any value but 1 or 2 returns without opening
        // anything.
        switch (mInstance.is_home_tutor) {
            case 1:
                data.title = "\u4e2a\u4eba\u5bb6\u6559\u4fe1\u606f";
                break;
            case 2:
                data.title = "\u673a\u6784\u4fe1\u606f";
                break;
            default:
                return;
        }
        // Builds a local asset page URL whose query carries the training center id, the stored
        // coordinates and the uid, e.g.
        // "...?training_center_id=7&longitude=0.0&latitude=0.0&isview=1&type=0&uid=..." before any
        // location fix.
        data.url = "file:///android_asset/training/trainingcentercomplete.html?training_center_id=" + mInstance.train_center_id + "&longitude=" + longitude + "&latitude=" + latitude + "&isview=1&type=0&uid=" + BaseData.getInstance(getContext()).uid;

        WebViewActivity.webActivity(getActivity(), data);
    }

    /**
     * One listener serves every entry, chosen by view id; ids with no case do nothing.
     */
    private UnDoubleClickListener mUnDoubleClickListener = new UnDoubleClickListener() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.school_live:
                    startActivity(new Intent(getContext(), MyLiveActivity.class));
                    break;
                case  R.id.online_coach:
                    startActivity(new Intent(getContext(), LineCoachActivity.class));
                    break;
                case R.id.setting:
                    startActivity(new Intent(getContext(), NewSettingActivity.class));
                    break;
                case R.id.back:
                    // Closes the standalone user-center activity, which is the mode that shows
                    // this button.
                    ActivityListUtil.finishActivity(getContext(), UserCenterActivity.class);
                    break;
                case R.id.user_care:
                    // Module entries go through SkipActivityUtil with a module id, some with an
                    // explicit target activity.
                    SkipActivityUtil.startModule(getActivity(), -254, ChildrenActivity.class);
                    break;
                case R.id.user_publish:
                    SkipActivityUtil.startModule(getActivity(), -256);
                    break;
                case R.id.user_mall:
                    SkipActivityUtil.startModule(getActivity(), 16);
                    break;
                case R.id.user_intimacy:
                    SkipActivityUtil.startModule(getActivity(), -250);
                    break;
                case R.id.user_class:
                    SkipActivityUtil.startModule(getActivity(), -236);
                    break;
                case R.id.user_alubm:
                    SkipActivityUtil.startModule(getActivity(), 17, Album_activity_albumBrowse.class);
                    break;
                case R.id.user_device:
                    SkipActivityUtil.startModule(getActivity(), -251);
                    break;

                case R.id.user_gift_layout:
                    SkipActivityUtil.startModule(getActivity(), -252);
                    break;
                case R.id.user_integral_layout:
                    SkipActivityUtil.startModule(getActivity(), -253);
                    break;
                case R.id.user_task_layout:
                    SkipActivityUtil.startModule(getActivity(), -255);
                    break;
                case R.id.user_qrcode_layout:
                    // Copies uid, nickname, signature and the thumbnail URL from BaseData into the
                    // QR-code screen's intent data.
                    ActivityUserqrcodeIntentData mActivityUserqrcodeIntentData = new ActivityUserqrcodeIntentData();
                    mActivityUserqrcodeIntentData.u_id = BaseData.getInstance(getActivity()).uid;
                    mActivityUserqrcodeIntentData.nick_name = BaseData.getInstance(getActivity()).nick_name;
                    mActivityUserqrcodeIntentData.remark = BaseData.getInstance(getActivity()).remark;
                    mActivityUserqrcodeIntentData.img = BaseData.getInstance(getActivity()).img_thumbnail;
                    UserqrcodeActivity.go(getActivity(), mActivityUserqrcodeIntentData);
                    break;
                case R.id.user_head:
                    if (selectHeadPanel == null)
                        selectHeadPanel = new UserHeadPanel(getActivity());
                    // A temp path is made only when none is pending, so repeated taps before a
                    // camera result reuse the same file.
                    if (TextUtils.isEmpty(tempPath)) {
                        tempPath = FilePathUtil.getCameraPath();
                        selectHeadPanel.setTempPath(tempPath);
                    }
                    // Passes the current upload path to the panel so it knows the image already
                    // chosen.
                    selectHeadPanel.show(getActivity(), headPathString);
                    break;
                case R.id.user_center:
                    // Opens the same profile-data screen as the user_data_layout entry.
                    Intent intent = new Intent();
                    intent.setClass(getContext(), NewUserDataActivity.class);
                    startActivity(intent);
                    break;
                case R.id.user_center_moon_layout:
                        startActivity(new Intent(getContext(), UserMoonActivity.class));
                    break;
                case R.id.user_data_layout:
                    intent = new Intent();
                    intent.setClass(getContext(), NewUserDataActivity.class);
                    startActivity(intent);
                    break;
                case R.id.user_home_teach:
                    // Does nothing unless the tutor flag is 1 or 2.
                    goEduInfoActivity();
                    break;
            }
        }
    };

}
