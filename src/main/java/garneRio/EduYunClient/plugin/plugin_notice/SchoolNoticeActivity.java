/*
 * Shows a paged, pull-to-refresh list of school and class notices for the current identity, and
 * lets the user open a notice, delete one by long press, batch-delete a selection or clear
 * everything. getSchoolNoticeList requests page `index` and, back on the main thread, either
 * replaces the list when index is 1 or appends to it; create, restart, refresh, identity change
 * and the publish result all reset index to 1 first. The activity, row holder and adapter share
 * schoolNoticeInfosList and the selectedIds set, while isDelete switches the title buttons and row
 * taps between browsing and selection mode. Deletions go through
 * SchoolNoticeInfo.deleteSchoolNotice, and its callback onDeleteSchoolNotice removes the returned
 * ids row by row.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityMsgUtils;
import garneRio.EduYunClient.plugin.plugin_notice.entity.SchoolNoticeInfo;
import garneRio.EduYunClient.plugin.plugin_notice.ui.WrapContentLinearLayoutManager;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyViewEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.DateUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeRefreshViewFooter;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.IdentityMsgBannerView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 学校班级通知界面
 */
public class SchoolNoticeActivity extends BaseTitleActivity
		implements SchoolNoticeInfo.onDeleteSchoolNoticeListener, IdentityMsgBannerView.onIdentityMsgBannerViewListenerEx {
	/**
	 * Copied from the identity in getData, and passed with every delete request.
	 */
	private long					uId;
	/**
	 * Filled from the identity in getData; school_id, classId and login_type go into the delete
	 * request.
	 */
	private int						school_id, classId, login_type, hasClass;
	private ImageView				allImage;
	private TextView				allText, no_info;
	/**当前页码*/
	private int						index		= 1;
	private LinearLayout mAllSelectLayout;
	private IdentityMsgBannerView mBannerView;

	private SchoolNoticeAdapter noticeAdapter;
	/**是否处于长按删除状态*/
	private boolean					isDelete	= false;
	/**
	 * Owned by the activity; the adapter reads it directly, so every change here must be followed
	 * by an adapter notification.
	 */
	private List<SchoolNoticeInfo>	schoolNoticeInfosList = new ArrayList<>();
	/**
	 * Holds notice ids rather than row positions, so a selection can outlive a refresh;
	 * getSchoolNoticeList prunes it to the ids that are still present.
	 */
	private final Set<Long> selectedIds = new HashSet<>();
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads when the result code
	 * equals GO_PUBLISH_NOTICE.
	 */
	public static final int GO_DETAIL_NOTICE = 0x115;
	public static final int GO_PUBLISH_NOTICE = 0x114;

	private XRefreshView xRefreshView;
	/**发布通知和清空通知的操作对话框*/
	private OperateDialog	eduNoticeOperatorPanel;

	/**
	 * Sent with every list request; set in initData and replaced in onIdentityChange before the
	 * reload.
	 */
	IdentityBean indentity;

	/**
	 * Nothing in this activity changes it, so every list request sends an empty search term.
	 */
	private String searchStr = "";
	@Override
	public void onStart() {
		super.onStart();
		mBannerView.updateMsg();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends selection mode and drops the selected ids.
		cancelDeleteState();
	}

	@Override
	public void onIdentityChange(IdentityBean indentity) {
		super.onIdentityChange(indentity);
		// Request fields and the title are refreshed before the field and the list, so the reload
		// below uses the new identity.
		getData(indentity);
		this.indentity = indentity;
		updateLayout();
		index = 1;
		no_info.setVisibility(View.GONE);
		RecyclerUtil.updateRecycler(noticeAdapter, schoolNoticeInfosList, null);
		showLoad();
		getSchoolNoticeList();
		// Publishing stays hidden until the reload's can_publish value turns it back on.
		mBannerView.setPublishOpen(false);
	}

	@Override
	public void onIdentityMsgBannerViewUnreadClear() {
		// Marks the loaded rows as read only locally, then rebinds them so each row's new-message
		// flag becomes the read flag.
		int size = noticeAdapter.getItemCount();
		if(size > 0){
			for (SchoolNoticeInfo entity : schoolNoticeInfosList) {
				entity.status = 1;//设置为已读
			}
			noticeAdapter.notifyItemRangeChanged(0,size);
		}
	}

	@Override
	public void onIdentityMsgBannerViewSearch() {
		Intent intent = new Intent(this,SchoolNoticeSearchActivity.class);
		startActivity(intent);
	}

	@Override
	public void onIdentityMsgBannerViewReadAll() {
		// Marking everything read also ends selection mode.
		cancelDeleteState();
	}

	@Override
	public void onIdentityMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult msgCountResult) {

	}

	@Override
	public void onIdentityMsgBannerViewPublish() {
		Intent intent = new Intent(this,EduNoticePublishActivity.class);
		startActivityForResult(intent,GO_PUBLISH_NOTICE);
	}

	private void updateLayout(){
		mBannerView.updateClassName();
	}
	@Override
	public void initTitle() {
		setDefaultBack();
		setRightView();
	}

	ImageView rightView;
	/**
	 * The image view is created once and reused, so repeated calls do not build new views.
	 */
	private void setRightView(){
		if(rightView == null){
			rightView = new ImageView(this);
			rightView.setImageResource(R.drawable.top_bar);
		}
		setTitleRight(rightView);
	}

	@Override
	public void onClickLeft() {
		// In selection mode the back arrow reads "取消", and it leaves selection mode instead of
		// closing the screen.
		if(isDelete){
			cancelDeleteState();
		}else {
			finish();
		}
	}

	@Override
	public void onClickRight() {
		if(isDelete){
			if(selectedIds.size() == 0){
				showMessage("请至少选择一项");
				return;
			}
			// A copy is passed because the delete callback empties the list it gets back, and
			// deleteListView also removes ids from selectedIds.
			deleteView(new ArrayList<>(selectedIds));
		}else {
			// The menu is built lazily on the first tap, and that first tap also reloads page 1.
			if (eduNoticeOperatorPanel == null) {
				// 获取通知状态
				index = 1;
				getSchoolNoticeList();
				eduNoticeOperatorPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{"清空", "批量删除"});
				eduNoticeOperatorPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
					@Override
					public void OnClick(int item) {
						switch (item) {
							case 0://清空消息
								CommonDialog.Build(SchoolNoticeActivity.this)
										.setMessage("清空后,内容不可恢复\n确定清空？")
										.setConfirm(new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																showLoad();
																// Selection is kept so deleteListView can drop each
																// id as the server confirms it.
																cancelDeleteState(false);
																// Clearing sends an empty id list; the outcome still
																// arrives in onDeleteSchoolNotice.
																SchoolNoticeInfo.deleteSchoolNotice(SchoolNoticeActivity.this, new ArrayList<Long>(), uId,
																		login_type, school_id, classId, SchoolNoticeActivity.this);
															}

													}).showconfirm();
								break;
							case 1://批量删除
								batchDelete();
								break;
							default:
								break;
						}
					}
				});

			}
			eduNoticeOperatorPanel.show(this);
		}
	}
	/**
	 * Enters selection mode with the title showing "删除(n)" from checkAll, and rebinds every row so
	 * its checkbox appears; an empty list is ignored.
	 */
	private void batchDelete(){
		if(schoolNoticeInfosList.size() == 0){
			return;
		}
		isDelete = true;
		setTitleLeft("取消");
		mAllSelectLayout.setVisibility(View.VISIBLE);
		checkAll();
		noticeAdapter.notifyItemRangeChanged(0,noticeAdapter.getItemCount(),null);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == GO_PUBLISH_NOTICE){
			index = 1;
			// The list is emptied without notifying the adapter; the page 1 reply then rebuilds
			// the list through RecyclerUtil.updateRecycler.
			if(schoolNoticeInfosList.size() != 0){
				schoolNoticeInfosList.clear();
			}
			getSchoolNoticeList();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edu_notice);
		// Order matters: initView binds the banner that updateLayout uses, and initRefView creates
		// noticeAdapter before any reply can reach it.
		initData();
		initView();
		updateLayout();
		initRefView();
		showLoad();
		getSchoolNoticeList();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the first page each time the user comes back to this screen.
		index = 1;
		getSchoolNoticeList();
	}

	private void initData() {
		indentity = BaseData.getInstance(this).getIdentity();
		getData(indentity);
	}
	/**
	 * Copies the request fields from the identity, and uses the app name as the title when the
	 * identity's show name is empty.
	 */
	protected void getData(IdentityBean indentity) {
		classId = indentity.class_id;
		school_id = indentity.school_id;
		login_type = indentity.user_type;
		hasClass = indentity.has_class;
		String identityName = indentity.getShowName();
		setTitleMiddle(TextUtils.isEmpty(identityName) ? getResources().getString(R.string.app_name) : identityName);
		uId = BaseData.getInstance(this).uid;
	}

	private void initView(){
		xRefreshView = (XRefreshView) this.findViewById(R.id.Edu_NoticeAct_RefreshView);
		allImage = findViewById(R.id.Edu_NoticeAct_selectAll);
		allText = findViewById(R.id.Edu_NoticeAct_selectAll_text);
		no_info = findViewById(R.id.ll_no_info);
		mBannerView = findViewById(R.id.edu_notice_banner_view);
		// Registers this activity as the banner's listener for search, publish, read-all and
		// unread events.
		mBannerView.setParam(3,this,this);
		mAllSelectLayout = findViewById(R.id.all_select);
		// On a non-empty list, tapping selects all when not everything is selected, and clears
		// everything otherwise.
		mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int size = schoolNoticeInfosList.size();
				if (size > 0) {
					if (isAllSelected()) {
						cancelAll();
					} else {
						selecAll();
					}
					checkAll();
				}
			}
		});
	}
	private void initRefView(){
		xRefreshView.setPullRefreshEnable(true);
		xRefreshView.setPullLoadEnable(true);
		xRefreshView.setCustomFooterView(new HomeRefreshViewFooter(this));
		xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
		xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh() {
				// While in selection mode, refreshing is refused, so rows cannot change under the
				// user's selection.
				if(isDelete){
					xRefreshView.stopRefresh();
					xRefreshView.stopLoadMore();
					return;
				}
				index = 1;
				getSchoolNoticeList();
			}

			@Override
			public void onLoadMore() {
				if(isDelete){
					xRefreshView.stopRefresh();
					xRefreshView.stopLoadMore();
					return;
				}
				// Load-more asks for the next page, and the reply appends to the list.
				index++;
				getSchoolNoticeList();
			}
		});
		RecyclerView recyclerView = findViewById(R.id.Edu_NoticeAct_List);
		xRefreshView.setNestedScrollView(recyclerView);
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this,WrapContentLinearLayoutManager.VERTICAL, false));
		DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
		// A zero change duration keeps rows from flashing when they are rebound just to update
		// checkboxes.
		defaultItemAnimator.setChangeDuration(0);
		recyclerView.setItemAnimator(defaultItemAnimator);
		noticeAdapter = new SchoolNoticeAdapter();
		recyclerView.setAdapter(noticeAdapter);
	}

	@Override
	public void onDeleteSchoolNotice(List<Long> eduNoticeID, String reason) {
		// A non-empty list holds the deleted ids and is consumed here; for ids [7, 9], row 7 is
		// removed and then row 9. An empty or null list means failure, and reason is shown. When
		// no rows remain, page 1 is fetched again.
		if(eduNoticeID != null && eduNoticeID.size() > 0){
			while(eduNoticeID.size() > 0){
				Long id = eduNoticeID.get(0);
				eduNoticeID.remove(0);
				deleteListView(id);
			}
			showMessage("删除成功");
			if(noticeAdapter.getItemCount() == 0){
				index = 1;
				getSchoolNoticeList();
			}else {
				dismissLoad();
			}
		} else {
			dismissLoad();
			showMessage(reason);
		}
	}

	@Override
	public void onBackPressed() {
		onClickLeft();
	}

	private void cancelDeleteState(){
		cancelDeleteState(true);
	}
	/**
	 * With clear false the selected ids survive, so deleteListView can remove them one by one when
	 * the delete result comes back.
	 */
	private void cancelDeleteState(boolean clear){
		isDelete = false;
		mAllSelectLayout.setVisibility(View.GONE);
		setDefaultBack();
		setTitleRightImage(R.drawable.top_bar);
		if(clear) {
			selectedIds.clear();
		}
		// Rebinds every row so the checkboxes are hidden again.
		noticeAdapter.notifyItemRangeChanged(0, noticeAdapter.getItemCount(),null);
	}
	/**
	 * A long press deletes a single notice by wrapping its id in a list.
	 */
	private void deleteView(long messageId){
		List<Long> eduNoticeID = new ArrayList<>();
		eduNoticeID.add(messageId);
		deleteView(eduNoticeID);
	}
	private void deleteView(final List<Long> eduNoticeID) {
		CommonDialog.Build(this).setMessage("确定删除？")
				.setConfirm(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLoad();
						cancelDeleteState(false);
						SchoolNoticeInfo.deleteSchoolNotice(SchoolNoticeActivity.this, eduNoticeID, uId, login_type, school_id, classId, SchoolNoticeActivity.this);
					}
				}).showconfirm();
	}

	private void deleteListView(long eduNoticeID){
		// The id is dropped from the selection even if no loaded row carries it.
		selectedIds.remove(eduNoticeID);
		SchoolNoticeInfo entity;
		// Only the first row whose id matches is removed, and then the loop exits.
		for (int i = 0, size = schoolNoticeInfosList.size(); i < size; i++) {
			entity = schoolNoticeInfosList.get(i);
			if (entity.id == eduNoticeID) {
				schoolNoticeInfosList.remove(i);
				noticeAdapter.notifyItemRemoved(i);
				// After the removal, size drops to the new length. The rows that moved up from slot
				// i to the end are rebound so the positions they keep for clicks match their new
				// slots. This is skipped when the removed row was the last one. For example, with
				// 5 rows, removing i=2 gives size 4, so rows 2 and 3 are rebound; removing i=4
				// gives 4 == 4, so nothing is rebound.
				if(i != --size) {
					noticeAdapter.notifyItemRangeChanged(i, size - i, null);
				}
				break;
			}
		}
	}
	/***判断是否已经全选*/
	private boolean isAllSelected(){
		// Compares counts only. For example, 3 rows with 3 selected ids gives true; an empty list
		// always gives false.
		int size = schoolNoticeInfosList.size();
		return size > 0 && size == selectedIds.size();
	}
	/**
	 * Keeps the select-all label and icon and the title count in step with selectedIds; for
	 * example, 2 selected ids show "删除(2)".
	 */
	private void checkAll(){
		if(isAllSelected()){
			allText.setText("取消全选");
			allImage.setImageResource(R.drawable.choice);
		}else {
			allText.setText("全选");
			allImage.setImageResource(R.drawable.no_choice);
		}
		setTitleRight("删除("+selectedIds.size()+")");
	}
	/**全选*/
	private void selecAll() {
		for (SchoolNoticeInfo entity : schoolNoticeInfosList) {
			selectedIds.add(entity.id);
		}
		noticeAdapter.notifyItemRangeChanged(0,noticeAdapter.getItemCount(),null);
	}

	/**全不选*/
	private void cancelAll() {
		selectedIds.clear();
		noticeAdapter.notifyItemRangeChanged(0,noticeAdapter.getItemCount(),null);
	}

	private void getSchoolNoticeList() {
		// When offline, both spinners stop and no request is sent, and index keeps whatever value
		// the caller gave it.
		if(!Utility.isNetworkAvailable(this)){
			//网络异常
			showMessage("网络异常");
			xRefreshView.stopRefresh();
			xRefreshView.stopLoadMore();
			return;
		}
		SchoolNoticeInfo.getNoticeMessageRequest(this, index, searchStr,indentity, new SchoolNoticeInfo.onNoticeMessageListener() {
			@Override
			public void onNoticeMessage(List<SchoolNoticeInfo> eduNotice, int msg_count, int can_publish, String reason) {
				// All view and list work in the reply is posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								dismissLoad();
								// Any non-zero can_publish shows the publish entry.
								mBannerView.setPublishOpen(can_publish != 0);
								if (index == 1) {
									xRefreshView.stopRefresh();
								}
								if (eduNotice == null) {
									showMessage(reason);
									xRefreshView.stopLoadMore();
									return;
								}
								int size = eduNotice.size();
								// A page shorter than PAGE_SIZE marks the list as fully loaded, so
								// load-more stops offering more.
								xRefreshView.loadCompleted(size < SchoolNoticeInfo.PAGE_SIZE);
								if (index == 1) {
									// 刷新
									// 找出在当前的ListView中，仍然存在的ID
									if (size > 0 && selectedIds.size() > 0) {
										final Set<Long> keepIds = new HashSet<>(selectedIds);//上次选中的ID
										final Set<Long> nowIds = new HashSet<>();//刷新后的ID
										for (SchoolNoticeInfo entity : eduNotice) {
											nowIds.add(entity.id);
										}
										selectedIds.clear();
										for (Long id : keepIds) {
											if (nowIds.contains(id)) {
												selectedIds.add(id);
											}
										}
									}
									RecyclerUtil.updateRecycler(noticeAdapter, schoolNoticeInfosList, eduNotice, no_info);
									// An empty first page ends selection mode if it is active, or
									// otherwise drops any leftover ids.
									if (size == 0) {
										if(isDelete){
											cancelDeleteState();
										} else {
											selectedIds.clear();
										}
									}
								} else if(size > 0){
									// Appends at the old end; for example, 20 loaded rows plus 5
									// new ones notify an insert at position 20 with count 5.
									int position = schoolNoticeInfosList.size();
									schoolNoticeInfosList.addAll(eduNotice);
									noticeAdapter.notifyItemRangeInserted(position,size);
								}
							}
						});
					}
		});
	}

	/**进入详情最新通知*/
	private void getNoticeDetailRequest(int pos) {
		// res 1 opens the detail screen; -2 shows the reason with a button that opens info.gobuy
		// in a web page; any other value shows only the reason.
		final SchoolNoticeInfo info = schoolNoticeInfosList.get(pos);
		if (info.res == 1) {//1.可以看该条
			Intent intent = new Intent(this, EduNoticeDetailActivity.class);
			intent.putExtra("IntentData", info.id);
			intent.putExtra("message_type_name", info.message_type_name);
			startActivityForResult(intent, GO_DETAIL_NOTICE);
		} else if(info.res == -2){//这个账号,这个服务商有服务，但不是这个服务
			CommonDialog.Build(this).setMessage(info.reason)
					.setConfirm("查看服务", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityWebIntentData data = new ActivityWebIntentData();
							data.url = info.gobuy;
							data.title = "班级服务";
							WebViewActivity.webActivity(SchoolNoticeActivity.this,data);
						}
					}).showconfirm();
		} else {//这个账号,这个服务商没有相关服务或没有权限看该条
			CommonDialog.Build(this).setMessage(info.reason).showaffirm();
		}
	}

	/**
	 * Keeps the bound notice and its adapter position; a tap uses that position to look the notice
	 * up in schoolNoticeInfosList.
	 */
	class SchoolNoticeHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
		private SchoolNoticeInfo messageBean;
		public int  position;
		TextView title, time, content, reviewFlag, userName, attachmentName, imgTv;
		ImageView img, checkImage;

		SchoolNoticeHolder(View view) {
			super(view);
			title = view.findViewById(R.id.Edu_NoticeList_Title);
			time = view.findViewById(R.id.Edu_NoticeList_timeText);
			content = view.findViewById(R.id.Edu_NoticeList_Content);
			reviewFlag = view.findViewById(R.id.Edu_NoticeList_reviewFlag);
			userName = view.findViewById(R.id.Edu_NoticeList_Name);
			attachmentName = view.findViewById(R.id.Edu_NoticeList_attachment);
			img = view.findViewById(R.id.Edu_NoticeList_imgFlag);
			checkImage = view.findViewById(R.id.Edu_Noticelist_checkBox);
			imgTv = view.findViewById(R.id.Edu_NoticeList_mySendImgTv);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		public void setContent(SchoolNoticeInfo bean, int position){
			this.messageBean = bean;
			this.position = position;
			updateDeleteState();
			title.setText(this.messageBean.title);
			content.setText(this.messageBean.context);
			// Names of 8 or more characters are cut to the first 8 plus "..."; for example, a
			// 10-character name shows 8 characters and "...", and so does a name of exactly 8.
			if (this.messageBean.uid_send_name.length() >= 8) {
				userName.setText(this.messageBean.uid_send_name.substring(0, 8) + "...");
			} else {
				userName.setText(this.messageBean.uid_send_name);
			}
			if (this.messageBean.has_att == 0) {
				attachmentName.setVisibility(View.GONE);
			} else {
				attachmentName.setVisibility(View.VISIBLE);
				attachmentName.setText(this.messageBean.att_count + "个附件");
			}
			// mes_status 0 shows "未审核", 2 shows "未通过", and any other value hides the flag.
			if (this.messageBean.mes_status == 0) {
				reviewFlag.setVisibility(View.VISIBLE);
				reviewFlag.setText("未审核");
			} else if (this.messageBean.mes_status == 2) {
				reviewFlag.setVisibility(View.VISIBLE);
				reviewFlag.setText("未通过");
			} else {
				reviewFlag.setVisibility(View.INVISIBLE);
			}
			time.setText(DateUtil.getDetailDate(this.messageBean.get_date));
			// A notice sent by this uid, when the identity's user_type is neither 1 nor 2, gets
			// the my-publish mark and keeps its review flag; other notices show the new or read
			// flag from status, with the review flag hidden.
			if (this.messageBean.uid_send == BaseData.getInstance(SchoolNoticeActivity.this).uid
					&& BaseData.getInstance(SchoolNoticeActivity.this).getIdentity().user_type != 1 &&
					BaseData.getInstance(SchoolNoticeActivity.this).getIdentity().user_type != 2) {
				imgTv.setVisibility(View.VISIBLE);
				img.setImageResource(R.drawable.mypublish_flag2);
			} else if (this.messageBean.status == 0) {
				imgTv.setVisibility(View.INVISIBLE);
				img.setImageResource(R.drawable.message_new_flag);
				reviewFlag.setVisibility(View.INVISIBLE);
			} else {
				imgTv.setVisibility(View.INVISIBLE);
				img.setImageResource(R.drawable.message_read_flag);
				reviewFlag.setVisibility(View.INVISIBLE);
			}
		}

		/**更新是否处于删除状态*/
		private void updateDeleteState(){
			checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
			if(isDelete){
				updateSelected();
			}
		}
		/**更新是否选中*/
		private void updateSelected(){
			if(messageBean == null){
				return;
			}
			checkImage.setImageResource(selectedIds.contains(messageBean.id) ? R.drawable.choice : R.drawable.no_choice);
		}

		@Override
		public void onClick(View view) {
			if(messageBean == null){
				return;
			}
			// In selection mode a tap toggles this row's id and redraws only its own checkbox,
			// then refreshes the select-all state and the title count.
			if(isDelete){
				if(selectedIds.contains(messageBean.id)){
					selectedIds.remove(messageBean.id);
					checkImage.setImageResource(R.drawable.no_choice);
				} else {
					selectedIds.add(messageBean.id);
					checkImage.setImageResource(R.drawable.choice);
				}
				checkAll();
			}else {
				getNoticeDetailRequest(position);
			}
		}

		@Override
		public boolean onLongClick(View view) {
			// Long press is ignored in selection mode; otherwise it is consumed and asks to delete
			// this one notice.
			if(isDelete || messageBean == null){
				return false;
			}
			deleteView(messageBean.id);
			return true;
		}
	}
	/**
	 * Reads schoolNoticeInfosList directly instead of keeping its own copy of the data.
	 */
	class SchoolNoticeAdapter extends RecyclerView.Adapter<SchoolNoticeHolder>{
		public void remove(MyViewEntity view) {
			schoolNoticeInfosList.remove(view);
		}
		public SchoolNoticeInfo getItem(int position) {
			return schoolNoticeInfosList.get(position);
		}

		@Override
		public int getItemCount() {
			return schoolNoticeInfosList.size();
		}

		@Override
		public void onBindViewHolder(SchoolNoticeHolder holder, int position, List<Object> payloads) {
			onBindViewHolder(holder,position);
		}

		@Override
		public void onBindViewHolder(SchoolNoticeHolder holder, int position) {
			holder.setContent(schoolNoticeInfosList.get(position),position);
		}

		@Override
		public SchoolNoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.notice_message_list_adapter_layout,parent, false);
			return new SchoolNoticeHolder(view);
		}
	}

}
