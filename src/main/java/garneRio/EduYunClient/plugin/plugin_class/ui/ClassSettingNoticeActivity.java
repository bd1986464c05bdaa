/*
 * Shows the business card of a class or chat group, chosen by the pageIdentify extra, with its
 * masked owner phone, address, topic, member count and a QR code. On each start it sends a TCP
 * request (main command 20, sub command 5). Its listener fills cardInfo, then getData derives the
 * display strings and init binds them to views, so getData must run before init. Buttons share the
 * card or open the notice sender, and the title button opens the editor for identities below 2.
 * Static update methods let other screens change the visible name and address through the single
 * live instance.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.entity.BusinessCardInfo;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsClassActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsGroupActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsMoreActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.impl.NetWorkUtilsImpl;
import garneRio.EduYunClient.support.inf.NetWorkUtilsInterface;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.QR_StrUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class ClassSettingNoticeActivity extends BaseTitleActivity {

	/**
	 * Points at the live activity so the static update methods can reach its views; it is set in
	 * onCreate and cleared in onDestroy, so updates sent while the screen is gone are dropped.
	 */
	private static ClassSettingNoticeActivity instance;
	private TextView classIDText;
	private TextView className;
	private TextView classAddress;
	private TextView classOwner;
	private TextView classState;

	private TextView notice;
	private TextView share;

	private String classIDStr;
	private String classNameStr;
	private String classCheckName;
	private String classAddr;
	private String ownerNameStr;
	private String ownerTelStr;
	private String ownerState;
	/**
	 * Copied from cardInfo.user_identity; both init and onClickRight gate editing on it being
	 * below 2.
	 */
	private int identityType;
	private int member_count;
	/** 1 = class card, any other value = group card */
	private int pageIdentify;

	private ImageView iv_approve;

	private int classID;
	/**
	 * Filled field by field by get_listener, then read by getData, init and onClickRight; its
	 * values are defaults until the first successful response.
	 */
	BusinessCardInfo cardInfo = new BusinessCardInfo();
	ShareUtil uMmanager;
	BaseData baseData;
	private NetWorkUtilsInterface hostNetWorkInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 0 when the extra is missing, and that 0 is then sent to the server as
		// class_id.
		classID = getIntent().getIntExtra("classId", 0);
		pageIdentify = getIntent().getIntExtra("pageIdentify",0);
		setContentView(R.layout.activity_class_setting_notice);
		instance = this;
		hostNetWorkInterface = NetWorkUtilsImpl.getNetWorkInterface(this);
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	/**
	 * classNameStr stays null until getData has run, so a rename arriving before the card loads is
	 * ignored. Example: check name "Grade 3" and new remark "A" give "Grade 3(A)". This text drops
	 * the member count and certification icon that init adds.
	 */
	public static void setUpdateName(String classNameStr) {
		if (instance == null) {
			return;
		}
		if (instance.classNameStr == null) {
			return;
		}
		instance.classNameStr = classNameStr;
		String classNameShow = "";
		if (!StringFormatUtil.isStringEmpty(instance.classCheckName)
				&& !StringFormatUtil.isStringEmpty(classNameStr)) {
			classNameShow = instance.classCheckName + "("+classNameStr+")";
		}else if(!StringFormatUtil.isStringEmpty(instance.classCheckName)){
			classNameShow = classNameShow+instance.classCheckName;
		}else{
			classNameShow = classNameShow+classNameStr;
		}
		instance.className.setText(classNameShow);
	}

	public static void setUpdateAddress(String address) {
		if (instance == null) {
			return;
		}
		// classAddress is only looked up in init, so it is null until the first card response has
		// been shown.
		if (instance.classAddress == null) {
			return;
		}
		instance.classAddress.setText(address);
	}

	private void getData() {
		// Example: classID 1024 is shown as "No.1024".
		classIDStr = "No." + classID;
		identityType = cardInfo.user_identity;
		classCheckName = cardInfo.class_name;
		classNameStr = cardInfo.class_remark;
		classAddr = cardInfo.addr;
		ownerNameStr = cardInfo.creator_name;
		ownerState = cardInfo.topic;
		if (StringFormatUtil.isStringEmpty(ownerNameStr)) {
			ownerNameStr = "";
		}
		ownerTelStr = cardInfo.tel;
		if (StringFormatUtil.isStringEmpty(ownerTelStr)) {
			ownerTelStr = "";
		}
		// mask the middle four digits of the phone number
		if(ownerTelStr.length()>6){
			// Example: "13812345678" has length 11, so (11-4)/2 = 3, giving "138" + "****" +
			// substring(7) = "138****5678". Numbers of 6 characters or fewer, including "0", are
			// left unmasked.
			ownerTelStr = ownerTelStr.substring(0, (ownerTelStr.length()-4)/2)+"****"+ownerTelStr.substring((ownerTelStr.length()-4)/2+4);
		}
		member_count = cardInfo.member_count;
	}

	private void init() {
		// identities below 2 may edit the card
		if (identityType < 2) {
			setTitleRight(getString(R.string.class_setting_notice_right));
		}
		classIDText = (TextView) findViewById(R.id.class_setting_notice_id);
		classIDText.setText(classIDStr);
		className = (TextView) findViewById(R.id.class_setting_notice_classname);
		String classNameNews = "";
		if (!StringFormatUtil.isStringEmpty(classCheckName)
				&& !StringFormatUtil.isStringEmpty(classNameStr)) {
			// Example: check name "Grade 3" with remark "A" gives "Grade 3(A)"; with either part
			// empty only the other is used.
			classNameNews = classCheckName + "("+classNameStr + ")";
		} else if (!StringFormatUtil.isStringEmpty(classCheckName)) {
			classNameNews = classNameNews + classCheckName;
		} else {
			classNameNews = classNameNews + classNameStr;
		}

		iv_approve = (ImageView) findViewById(R.id.iv_approve);
		String string;
		if(pageIdentify == 1) {
			if(cardInfo.is_validated==0){
				iv_approve.setBackgroundDrawable(getResources().getDrawable(R.drawable.stu_uncertification));
				// Capacity is the fixed value 100, so 25 members reads "Grade 3(A) [25/100]".
				string = classNameNews + " [" + member_count + "/"+100+"]";
			}else{
				iv_approve.setBackgroundDrawable(getResources().getDrawable(R.drawable.stu_certification));
				// The drawable's resource id is written as the img src so that imageGetter can
				// parse it back into the certification icon inline in the text.
				string = classNameNews + " <img src=\"" + R.drawable.stu_certification + "\" />" + "[" + member_count + "/"+100+"]";
			}
		}else{
			string = classNameNews + " [" + member_count + "/"+100+"]";
			iv_approve.setVisibility(View.GONE);
		}
		className.setText(Html.fromHtml(string,imageGetter,null));
		classAddress = (TextView) findViewById(R.id.class_setting_notice_class_address);
		if (!StringFormatUtil.isStringEmpty(classAddr)) {
			classAddress.setText(classAddr);
		} else {
			classAddress.setText("未设置");
		}

		classOwner = (TextView) findViewById(R.id.class_setting_notice_owner_info);
		String ownerInfoNews = "";
		// A phone value of exactly "0" is treated as no number, and only the owner name is shown.
		if (! ownerTelStr.equals("0")) {
			ownerInfoNews = ownerNameStr + "　" + ownerTelStr;
		} else {
			ownerInfoNews = ownerNameStr;
		}
		classOwner.setText(ownerInfoNews);

		classState = (TextView) findViewById(R.id.class_setting_notice_owner_state);
		if (!StringFormatUtil.isStringEmpty(ownerState)) {
			classState.setText(ownerState);
		} else {
			classState.setText("未设置");
		}

		notice = (TextView) findViewById(R.id.class_setting_notice_some);
		share = (TextView) findViewById(R.id.class_setting_notice_shared);
		notice.setOnClickListener(mUnDoubleClickListener);
		share.setOnClickListener(mUnDoubleClickListener);

		qrImage = (ImageView) findViewById(R.id.class_setting_notice_qrcode);

		if(pageIdentify == 1) {
			// Class and group cards encode different QR strings; instance is this same activity
			// here, since onCreate set it.
			shareUrl = QR_StrUtil.getClassQrStr(instance, classID);
		}else{
			shareUrl = QR_StrUtil.getGroupQrStr(instance,classID);
		}
		int qrCodeSize = this.getResources().getDimensionPixelSize(R.dimen.common_dp_200);
		String content = shareUrl;
		// The cache path is keyed on the QR content, so each class or group id gets its own image
		// file; a null bitmap leaves the image view unchanged.
		String filePath = FileCacheUtil.getDownloadFilePath(this, content);
		Bitmap bmp = CommonUtilsManager.getQRCodeBitmap(content, filePath);
		if(bmp != null)
			qrImage.setImageBitmap(bmp);

	}

	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		// The share entity is built on the first tap and kept in uMmanager, so later taps reuse
		// that title and link even after the name has been edited.
		return new UnDoubleClickListenerEx() {

			@Override
			public void onUnDoubleClick(View v) {
				switch(v.getId()){
					case R.id.class_setting_notice_shared:
						if (uMmanager == null) {
							ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
							uMmanager = mHostInterface.getShareUtil(ClassSettingNoticeActivity.this);

							if(pageIdentify == 1){
								shareEntity.url = shareUrl;
								shareEntity.title =  classNameStr+"【"+classID+"】";
								shareEntity.content = "我们都在班里，等您来加入哦~在这里，成长和学习变成了一件轻松的事，还有更多有趣的功能尽在班级助手手机客户端http://app.classapp.example";

							}else{
								baseData = BaseData.getInstance(ClassSettingNoticeActivity.this);
								// The group link is the plugin share base followed by the user's
								// uid, then "&group_id=" and the group id.
								shareEntity.url = hostNetWorkInterface.getWebPluginShareChatGroup() + baseData.uid + "&group_id=" + classID;
								shareEntity.title =  classNameStr+"【"+classID+"】";
								shareEntity.content = "这是\""+classNameStr+"\"的群组号哟，快来加入吧，就差你了！";
							}

							uMmanager.setShare(shareEntity);
						}
						uMmanager.openShare();
						break;
					case R.id.class_setting_notice_some:
						// The notice screen receives the id and pageIdentify as groupType, so it
						// can tell a class from a group.
						ActivityClassCreateSendNoticeIntentData data = new ActivityClassCreateSendNoticeIntentData();
						data.ClassID = classID;
						data.groupType = pageIdentify;
						Intent intent = new Intent(ClassSettingNoticeActivity.this,
								ClassCreateSendNoticeActivity.class);
						intent.putExtra("IntentData", data);
						startActivity(intent);
						break;
				}
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		if(Utility.isNetworkAvailable(this)){
			getBusinessCard();
		}else{
			showMessage("网络异常");
		}
	}

	@Override
	public void initTitle() {
		if(pageIdentify == 1)
			setTitleMiddle(getString(R.string.class_setting_notice));
		else
			setTitleMiddle("群名片");
		setDefaultBack();

	}

	@Override
	public void onClickLeft() {
		onBack();
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	public void onBack() {
		// Utility.PAGE_TYPE is a shared static flag. When it is set, back opens the matching
		// contacts list, closes ContactsMoreActivity and clears the flag, so only one back press
		// takes this path.
		if(Utility.PAGE_TYPE){
			if(pageIdentify == 1)
				startActivity(new Intent(this, ContactsClassActivity.class));
			else
				startActivity(new Intent(this, ContactsGroupActivity.class));

			ActivityListUtil.finishActivity(this,ContactsMoreActivity.class);
			finish();
			Utility.PAGE_TYPE = false;
		}else{
			finish();
		}
	}

	@Override
	public void onClickRight() {
		// The address is read from the label rather than from classAddr, so an unset address
		// passes the "未设置" placeholder text.
		if (identityType < 2) {
			Intent intent = new Intent(this,
					ClassSettingNoticeEditActivity.class);
			intent.putExtra("className", classNameStr);
			intent.putExtra("classCheckName", classCheckName);
			intent.putExtra("classID", classID);
			intent.putExtra("classAddr", classAddress.getText().toString());
			intent.putExtra("is_validated", cardInfo.is_validated!=0);
			intent.putExtra("pageIdentify",pageIdentify);
			startActivity(intent);
		}
	}

	/**
	 * Turns the numeric src written by init back into a resource drawable and sizes it to its
	 * intrinsic bounds so Html can lay it out inline.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			int imageId = Integer.parseInt(source);
			Drawable d = getResources().getDrawable(imageId);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	/**
	 * Sends class_id, uid and is_invited "1". The loading indicator shown here is dismissed only
	 * by get_listener when a 20/5 result arrives.
	 */
	public void getBusinessCard() {
		try {
			JSONObject object = new JSONObject();
			object.put("class_id", classID);
			object.put("uid", BaseData.getInstance(this).uid);
			object.put("is_invited","1");
			showLoad();
			HostImpl.getHostInterface(this).startTcp(this,20,5,
					object.toString(), get_listener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	final onTcpListener get_listener = new onTcpListener() {

		@Override
		public void onResult(Context context, TcpResult result) {
			if (result == null) {
				return;
			}
			// Results for other command pairs are ignored and leave the loading indicator as it
			// is.
			if (result.getMaincommond() == 20
					&& result.getSubcommond() == 5) {
				dismissLoad();
				if (result.isSuccessed()) {
					try {
						// getString and getInt throw on any missing key, which skips getData and
						// init, so the screen keeps its previous content.
						JSONObject object = new JSONObject(result.getContent());

						cardInfo.topic = object.getString("topic");
						cardInfo.member_count = object.getInt("member_count");
						cardInfo.tel = object.getString("tel");
						cardInfo.create_uid = object.getLong("create_uid");
						cardInfo.qr_code = object.getString("qr_code");
						cardInfo.addr = object.getString("addr");
						cardInfo.user_identity = object
								.getInt("user_identity");
						cardInfo.class_remark = object.getString("class_remark");
						cardInfo.class_id = object.getInt("class_id");
						cardInfo.flag = object.getInt("flag");
						cardInfo.create_date = object.getString("create_date");
						cardInfo.validate_type = object
								.getInt("validate_type");
						cardInfo.is_solid_school = object
								.getInt("is_solid_school");
						cardInfo.class_name = object.getString("name");
						cardInfo.class_type = object.getInt("class_type");
						cardInfo.is_validated = object.getInt("is_validated");
						cardInfo.creator_name = object.getString("creator_name");
						cardInfo.is_full = object.getInt("is_full");

						getData();
						init();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * Set in init and read by the share button; it is null until the first card has been shown.
	 */
	String shareUrl;
	ImageView qrImage;
}
