/*
 * Shows the contacts entry screen, whose rows open school, class, family, friend and group lists,
 * plus a search box and a title action. Launch data chooses the mode. Class-contact data, or any
 * other non-forward data, puts the shared selection in ContactsSelectedUtils into pick mode, and
 * the screen hands back a ContactsSelectedFile under "result". Forward data instead hides the
 * school row and passes itself on to the class, family and friend lists. The loading, failure and
 * content panels follow DBCacheImpl's init status through a DBCacheChange listener added in
 * onCreate and removed in onDestroy. Because the selection is held statically, onResume checks
 * completeChosed and closes with the result once a deeper screen marks it done.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ContactsActivity extends BaseTitleActivity {

    /**
     * Holds the entry rows; it is visible only after cache init finishes or the user cancels
     * waiting.
     */
    LinearLayout buttonLayout;
    LinearLayout loadingLayout, loadingFailLayout;
    ImageView loadingIamge;
    Animation loadingAnim;
    /**
     * Set only by the failure panel's cancel button; after that, cache events show the content
     * without checking init status.
     */
    boolean cancelRequest = false;
    private RelativeLayout mGroupLayout;
    private LinearLayout mContactSearchLayout;
    private RelativeLayout mSchoolLayout;
    /**
     * Non-null only when launched with ActivityChatIntentDataForForward. It suppresses the title
     * right action, hides the school row and is passed to the class, family and friend screens.
     */
    private ActivityChatIntentDataForForward mForwardData;

    /**
     * Keeps the existing selection only when class-contact data carries a non-empty selectedId.
     * Null, an empty list or any other data type clears it first. The request code is 1.
     */
    public static void startActivityForResult(Activity context, EduYunIntentData data) {
        ContactsSelectedUtils.setForResult(true);
        if (data instanceof ActivityClassContactIntentData) {
            ActivityClassContactIntentData mData = (ActivityClassContactIntentData) data;
            if (mData.selectedId == null || mData.selectedId.size() == 0) {
                ContactsSelectedUtils.clear();
            }
        } else {
            ContactsSelectedUtils.clear();
        }
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra("IntentData", data);
        context.startActivityForResult(intent, 1);
    }

    /**
     * Resets every shared flag and the selection, so state from an earlier pick session does not
     * carry into plain browsing.
     */
    public static void startActivity(Context context) {
        ContactsSelectedUtils.clear();
        ContactsSelectedUtils.setForResult(false);
        ContactsSelectedUtils.setForGrowth(false);
        ContactsSelectedUtils.setForMall(false);
        ContactsSelectedUtils.completeChosed(false);
        Intent intent = new Intent(context, ContactsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Example: schoolArray is null or has size 0, or a forward is in progress, so the row is GONE.
     * It is shown only with at least one school and no forward data.
     */
    private void updateshchoollayout() {
        if (DBCache.schoolArray == null || DBCache.schoolArray.size() == 0 || mForwardData != null) {
            mSchoolLayout.setVisibility(View.GONE);
        } else {
            mSchoolLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent data is applied before setContentView and initView, because initView reads
        // forGrowth, which is set here. With no extra at all, the flags stay as the static starter
        // left them.
        if (getIntent().getSerializableExtra("IntentData") != null) {
            if (getIntent().getSerializableExtra("IntentData") instanceof ActivityClassContactIntentData) {
                ContactsSelectedUtils.completeChosed(false);
                ContactsSelectedUtils.setForResult(true);
                ActivityClassContactIntentData mData = (ActivityClassContactIntentData) getIntent().getSerializableExtra("IntentData");
                // Marks the ids passed in as already chosen in the shared selection.
                ContactsSelectedUtils.checkChosed(mData.selectedId);
                ContactsSelectedUtils.setForGrowth(mData.forGrowth);
                ContactsSelectedUtils.setForMall(mData.forMall);
            } else if (getIntent().getSerializableExtra("IntentData") instanceof ActivityChatIntentDataForForward) {
                mForwardData = (ActivityChatIntentDataForForward) getIntent().getSerializableExtra("IntentData");
            } else {
                // Any other serializable type still means pick mode, but starts from an empty
                // selection.
                ContactsSelectedUtils.completeChosed(false);
                ContactsSelectedUtils.setForResult(true);
                ContactsSelectedUtils.clear();
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initView();
        // Records whether the cache was already initialised at creation. Only in that case does
        // the listener count id-1 events toward dismissLoad.
        isShowLoad = DBCacheImpl.isDataInitFinish();
        DBCacheChange.addDBCacheChangeListener(listener);
        // Sets the first panel state at once, since the listener reacts only to later changes.
        updateLayout();
    }

    /**
     * Shows the content and re-checks the school row, because the school list may have arrived
     * with the same change.
     */
    private void showData() {
        buttonLayout.setVisibility(View.VISIBLE);
        updateshchoollayout();
        loadingFailLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Picks exactly one of three panels: content when init finished, the failure panel with retry
     * and cancel when it failed, otherwise the spinning loading panel.
     */
    private void updateLayout() {
        if (DBCacheImpl.isDataInitFinish()) {
            showData();
        } else if (DBCacheImpl.isDataInitFail()) {
            loadingFailLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingIamge.startAnimation(loadingAnim);
            buttonLayout.setVisibility(View.GONE);
            loadingFailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before destruction so later cache events do not touch this activity's views.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener() {

        @Override
        public void change(int id, int flag, long style) {
            // Only ids 1 and 10 are handled; other ids are ignored.
            switch (id) {
                case 1:
                    if (isShowLoad) {
                        // Example: with isShowLoad true, the fourth id-1 event raises mLoadIndex
                        // to 4 and calls dismissLoad. Every later id-1 event calls it again, since
                        // the test is >= 4.
                        mLoadIndex++;
                        if (mLoadIndex >= 4) {
                            dismissLoad();
                        }
                    }
                    // Once the user has cancelled, status is not consulted, so a failed or pending
                    // init cannot bring the loading or failure panel back.
                    if (cancelRequest) {
                        showData();
                    } else {
                        updateLayout();
                    }
                    break;
                case 10:
                    // Refreshes the school row only while content is shown, so the row cannot
                    // appear over the loading or failure panels.
                    if (buttonLayout.getVisibility() == View.VISIBLE) {
                        updateshchoollayout();
                    }
                    break;
            }
        }
    };
    private int mLoadIndex = 0;
    private boolean isShowLoad;

    @Override
    public void onResume() {
        // Rebuilds the title on every resume, since a child screen may have changed the selection.
        // Example: 3 selected gives "完成(3人)", and the span from lastIndexOf("(") to the end
        // colours "(3人)" with 0xFFFF9900.
        if (ContactsSelectedUtils.forResult()) {
            String str = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
            SpannableStringBuilder builder = new SpannableStringBuilder(str);
            builder.setSpan(new ForegroundColorSpan(0xFFFF9900), str.lastIndexOf("("), str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitleRight(builder);
        }

        // Outside pick mode, any selection made in child screens is dropped on each return here.
        if (!ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.clear();
        }
        // A child screen may have set completeChosed. This screen then passes the shared
        // selectedData map inside a ContactsSelectedFile and closes with RESULT_OK.
        if (ContactsSelectedUtils.completeChosed()) {
            Intent intent = new Intent();
            ContactsSelectedFile selectBean = new ContactsSelectedFile();
            selectBean.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", selectBean);
            setResult(RESULT_OK, intent);
            finish();
        }
        super.onResume();
    }

    private void initView() {
        loadingLayout = (LinearLayout) findViewById(R.id.contact_loading_layout);
        loadingFailLayout = (LinearLayout) findViewById(R.id.contact_loading_fail_layout);
        loadingIamge = (ImageView) findViewById(R.id.contact_loading_iamge);
        // Loaded once here; updateLayout starts it whenever the loading panel is shown.
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        buttonLayout = (LinearLayout) findViewById(R.id.contact_button_layout);
        findViewById(R.id.contact_loading_fail_get).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.contact_loading_fail_cancel).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.search_edittext).setOnClickListener(mUnDoubleClickListener);
        mSchoolLayout = (RelativeLayout) findViewById(R.id.item_select_school);
        mSchoolLayout.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.item_select_class).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.item_select_family).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.item_select_friend).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.item_select_group).setOnClickListener(mUnDoubleClickListener);
        mContactSearchLayout = (LinearLayout) findViewById(R.id.contact_search_layout);
        mGroupLayout = (RelativeLayout) findViewById(R.id.item_select_group);
        // Growth mode has no search entry.
        if (ContactsSelectedUtils.forGrowth()) {
            mContactSearchLayout.setVisibility(View.GONE);
        } else {
            mContactSearchLayout.setVisibility(View.VISIBLE);
        }
        mGroupLayout.setVisibility(View.GONE);   //将群组一行目前隐藏起来
    }

    @Override
    public void initTitle() {
        setTitleMiddle("联系人");
        setDefaultBack();
        // With forward data the title has no right action, so onClickRight has no visible trigger.
        if (mForwardData == null) {
            if (ContactsSelectedUtils.forResult()) {
                // Same label as onResume, built here for the first display.
                String str = "完成(" + ContactsSelectedUtils.selectedData.size() + "人)";
                SpannableStringBuilder builder = new SpannableStringBuilder(str);
                builder.setSpan(new ForegroundColorSpan(0xFFFF9900), str.lastIndexOf("("), str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTitleRight(builder);
            } else {
                // In browse mode the right action is an add icon; onClickRight then opens
                // ContactsMoreActivity.
                setTitleRightImage(R.drawable.add_black);
            }
        }
    }

    @Override
    public void onClickLeft() {
        // In pick mode with no change, it closes without setting a result. After a change, a
        // dialog asks whether to leave using the chosen contacts. Confirm returns them; cancel
        // rolls back to the snapshot and closes.
        if (ContactsSelectedUtils.forResult()) {
            if (!ContactsSelectedUtils.hasSelectedChanged()) {
                finish();
            } else {
                CommonDialog.Build(this).setMessage("确定退出，使用已选中的联系人？").setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactsSelectedUtils.completeChosed(true);
                        Intent intent = new Intent();
                        ContactsSelectedFile selectBean = new ContactsSelectedFile();
                        selectBean.selectedData = ContactsSelectedUtils.selectedData;
                        intent.putExtra("result", selectBean);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restores selectedData from tempSelectedData, so the discarded edits do
                        // not stay in the shared state.
                        ContactsSelectedUtils.selectedData.clear();
                        ContactsSelectedUtils.selectedData.putAll(ContactsSelectedUtils.tempSelectedData);
                        finish();
                    }
                }).showconfirm();
            }
        } else {
            // Resets the pick flag before leaving browse mode.
            ContactsSelectedUtils.setForResult(false);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same flow as onClickLeft, so the system back key and the title back button give the same
        // result.
        if (ContactsSelectedUtils.forResult()) {
            if (!ContactsSelectedUtils.hasSelectedChanged()) {
                finish();
            } else {
                CommonDialog.Build(this).setMessage("确定退出，使用已选中的联系人？").setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactsSelectedUtils.completeChosed(true);
                        Intent intent = new Intent();
                        ContactsSelectedFile selectBean = new ContactsSelectedFile();
                        selectBean.selectedData = ContactsSelectedUtils.selectedData;
                        intent.putExtra("result", selectBean);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactsSelectedUtils.selectedData.clear();
                        ContactsSelectedUtils.selectedData.putAll(ContactsSelectedUtils.tempSelectedData);
                        finish();
                    }
                }).showconfirm();
            }
        } else {
            ContactsSelectedUtils.setForResult(false);
            finish();
        }
    }

    @Override
    public void onClickRight() {
        // In growth mode with nothing selected, it closes without setting any result.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            finish();
            return;
        }
        if (ContactsSelectedUtils.forResult()) {
            // Marks the shared selection as finished, then returns it with RESULT_OK.
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile selectBean = new ContactsSelectedFile();
            selectBean.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", selectBean);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(this, ContactsMoreActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Each click is routed by view id; ids not listed are ignored.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.search_edittext:
                        Intent mintent = new Intent(ContactsActivity.this, SearchTotalActivity.class);
                        startActivity(mintent);
                        break;
                    case R.id.item_select_school:
                        Intent intent = new Intent(ContactsActivity.this, ContactsSchoolActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.item_select_class:
                        // In forward mode, the forward data goes to the class screen through its
                        // go helper instead of a plain intent.
                        if (mForwardData != null) {
                            ContactsClassActivity.go(ContactsActivity.this, mForwardData);
                        } else {
                            Intent intentClass = new Intent(ContactsActivity.this, ContactsClassActivity.class);
                            startActivity(intentClass);
                        }
                        break;
                    case R.id.item_select_family:
                        if (mForwardData != null) {
                            ContactsFamilyActivity.go(ContactsActivity.this, mForwardData);
                        } else {
                            Intent intentFamily = new Intent(ContactsActivity.this, ContactsFamilyActivity.class);
                            startActivity(intentFamily);
                        }
                        break;
                    case R.id.item_select_friend:
                        if (mForwardData != null) {
                            ContactsFriendActivity.go(ContactsActivity.this, mForwardData);
                        } else {
                            Intent intentFriend = new Intent(ContactsActivity.this, ContactsFriendActivity.class);
                            startActivity(intentFriend);
                        }
                        break;
                    // The group row is hidden in initView, so this case runs only if that row is
                    // made visible.
                    case R.id.item_select_group:   //点击群组，跳往群组面板
                        Intent intentGroup = new Intent(ContactsActivity.this, ContactsGroupActivity.class);
                        startActivity(intentGroup);
                        break;
                    case R.id.contact_loading_fail_get:
                        // Retry only re-reads DBCacheImpl's status and redraws the panels; nothing
                        // here starts a new load.
                        updateLayout();
                        break;
                    case R.id.contact_loading_fail_cancel:
                        // Cancel sets the flag first so later cache events keep the content shown.
                        cancelRequest = true;
                        showData();
                        break;
                }
            }
        };
    }
}
