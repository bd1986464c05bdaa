/*
 * Shows another user's profile page. It reads the target uid from the intent and sends the
 * signed-in user to UserCenterActivity instead. Otherwise it asks FriendImpl for relation and
 * extended person data and renders them in setData. Gift pictures come through FileCacheUtil with
 * this activity registered as download listener: result decodes each file on a worker thread and
 * caches the drawable in drawableMap, which the adapter reads on a payload rebind. The bottom
 * operation dialog edits the remark, toggles message or view permission, deletes the friend or
 * opens a report; network results are mirrored into the local relation table on DBThread.SEXEC.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.DBThread;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.ui.picture.PictureActivity;
import garneRio.EduYunClient.util.BaiduMapLocalUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Implements FileCacheUtil.onDownloadListener so that finished gift downloads come back through
 * result. The listener is added in onCreate and removed in onDestroy.
 */
public class HecenterActivity extends BaseActivity implements FileCacheUtil.onDownloadListener {

    /**
     * Uid of the profile being shown, read from the "uid" extra; 0 means the extra was missing,
     * and onCreate then closes the activity.
     */
    private long targetUid;
    /**
     * Both personExtend and relation stay null until the FriendImpl callback runs, and setData
     * handles either being null.
     */
    private PersonEx personExtend;
    private RelationData relation;

    private CircleImageView userAvatar;
    private CircleImageView userSex;
    private TextView name;
    private TextView realName;
    private TextView like;
    private TextView remark;
    private ImageView homeTutor;
    private View albumLayout;
    private ImageView albumimage1;
    private ImageView albumimage2;
    private ImageView albumimage3;
    private ImageView albumimage4;
    private Button addFriend;
    /**
     * Placeholder shown in album slots whose url is empty and while an album image is downloading.
     */
    private Drawable albumDrawable;

    /**
     * Placeholder for gift pictures that are missing or not yet decoded.
     */
    private Drawable defaultD;
    /**
     * Target width and height, in pixels, for decoding non-GIF gift images, so that large files
     * are not loaded at full size.
     */
    private int defaultSize;
    private RecyclerView gifRecycler;
    /**
     * Backing list of the gift adapter, replaced through RecyclerUtil.updateRecycler from
     * personExtend.gifts.
     */
    private final List<PersonEx.Gift> giftList = new ArrayList<>();
    private GiftAdapter giftAdapter;
    /**
     * Cache from gift image url to decoded drawable, filled on the main thread in result and read
     * by updatePicture.
     */
    private final Map<String, Drawable> drawableMap = new HashMap<>();
    /**
     * Urls whose download or decode is still running, so that updatePicture does not request the
     * same file twice; an entry is removed on failure or completion, which lets a later bind
     * retry.
     */
    private final Set<String> drawableSet = new HashSet<>();

    /**
     * Receives the url and the local file path. An empty path means nothing usable arrived, so the
     * url is only removed from drawableSet and the placeholder stays.
     */
    @Override
    public void result(final String url, final String result) {
        if (TextUtils.isEmpty(result)) {
            drawableSet.remove(url);
            return;
        }
        // Decoding runs on a new thread to keep file reading off the main thread; FileTypeUtil
        // picks GifDrawable for GIF files and a bitmap scaled to defaultSize for all other files.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Drawable fdrawable = null;
                if (FileTypeUtil.isGifFile(result)) {
                    try {
                        fdrawable = new GifDrawable(result);
                    } catch (IOException e) {
                        // On IOException fdrawable stays null, and the main-thread step below then
                        // only clears the pending mark.
                        e.printStackTrace();
                    }
                } else {
                    fdrawable = new BitmapDrawable(FileCacheForImage.decodeStream(result, defaultSize, defaultSize));
                }
                final Drawable finalDrawable = fdrawable;
                // The cache write and the adapter refresh are posted back to the main thread,
                // because the adapter and its views must be touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        drawableSet.remove(url);
                        if (finalDrawable == null)
                            return;
                        drawableMap.put(url, finalDrawable);
                        // Every item is refreshed because several gifts can share one url. The
                        // non-empty payload makes onBindViewHolder call only updatePicture,
                        // leaving the text untouched.
                        giftAdapter.notifyItemRangeChanged(0, giftAdapter.getItemCount(), 0);
                    }
                });
            }
        }).start();
    }

    /**
     * Download progress is not shown.
     */
    @Override
    public void progress(String url, float progress,long size,long total) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_he_home);

        // A missing extra yields the default 0, which is handled as an error just below.
        targetUid = getIntent().getLongExtra("uid", 0);
        if (targetUid == 0) {
            showMessage("error");
            finish();
            return;
        }
        // Opening one's own uid goes to the own-profile screen instead of this one.
        if (targetUid == BaseData.getInstance(this).uid) {
            startActivity(new Intent(this, UserCenterActivity.class));
            finish();
            return;
        }
        // Views must be bound before the request starts, because its callback calls setData, which
        // writes to them.
        init();
        showLoad();
        // The callback hides the loading indicator and stores both results; either may be null,
        // and setData copes with that.
        FriendImpl.requestPersonInfo(this, new onPersonListener() {
            @Override
            public void result(RelationData relationData, PersonEx personEx) {
                dismissLoad();
                HecenterActivity.this.relation = relationData;
                HecenterActivity.this.personExtend = personEx;
                setData();
            }
        }, targetUid);
        // Location starts early so coordinates may already be known when the tutor badge is
        // tapped.
        getLocation();
        // Registration is undone in onDestroy.
        FileCacheUtil.addDownloadListener(this);
        // On KitKat and later the status and navigation bars are made translucent. The posted
        // runnable runs after layout and pads the top layout by the status bar height while
        // pulling it up by the same negative margin. Its background then reaches under the status
        // bar while its contents stay below it; with a 24px bar that is 24px top padding and a
        // -24px top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            userAvatar.post(new Runnable() {
                @Override
                public void run() {
                    View view = findViewById(R.id.he_top_layout);
                    int statusBarHeight = ScreenlUtil.getStatusBarHeight(HecenterActivity.this);
                    view.setPadding(0, statusBarHeight, 0, 0);
                    // The cast assumes he_top_layout sits inside a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.topMargin = -statusBarHeight;
                    view.setLayoutParams(params);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first so that later downloads no longer call into this activity.
        FileCacheUtil.removeDownloadListener(this);
        super.onDestroy();
    }

    /**
     * Last usable coordinates from the location callback; both stay 0.0 until a fix arrives.
     */
    private double longitude,latitude;//经度，纬度
    private void getLocation(){
        BaiduMapLocalUtils local = BaiduMapLocalUtils.getInstance(this);
        //启动定位
        local.startLocation(new BaiduMapLocalUtils.onBaiduMapLocalLocationListener() {
            @Override
            public void onBaiduMapLocalLocation(BDLocation location) {
                // A coordinate equal to Double.MIN_VALUE is treated as no fix, so the previous
                // values are kept.
                if (location.getLongitude() != Double.MIN_VALUE && location.getLatitude() != Double.MIN_VALUE) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                }
            }
        });
    }

    /**
     * Fills every profile view from relation and personExtend, hiding the add button and gender
     * icon when relation is null.
     */
    private void setData() {
        if (relation != null) {
            PersonData data = relation.getPersonData();
            // Name priority: remark, then nick name with the real name in parentheses, then the
            // raw uid. Example: empty remark, nick "Tom", real name "Li" gives "Tom" and "(Li)".
            if (!TextUtils.isEmpty(relation.remark))
                name.setText(relation.remark);
            else {
                if (data != null) {
                    if (!TextUtils.isEmpty(data.real_name))
                        realName.setText("(" + data.real_name + ")");
                    if (!TextUtils.isEmpty(data.nick_name))
                        name.setText(data.nick_name);
                } else
                    name.setText(String.valueOf(relation.uid));
            }
            // friend == 0 means not yet a friend, so the add-friend button is offered.
            if (relation.friend == 0) {
                addFriend.setVisibility(View.VISIBLE);
            } else {
                addFriend.setVisibility(View.GONE);
            }
            // A null url is passed when there is no PersonData, leaving the display choice to
            // FileCacheForImage.
            FileCacheForImage.DisplayImage((data == null ? null : data.img_thumbnail), userAvatar, new FileCacheForImage.Options());
            // Gender 0 shows the female icon and 1 the male icon. Any other value, or no
            // personExtend (-1), makes the icon INVISIBLE so its space is kept.
            switch (personExtend == null ? -1 : personExtend.gender) {
                case 0:
                    userSex.setVisibility(View.VISIBLE);
                    userSex.setImageResource(R.drawable.female);
                    break;
                case 1:
                    userSex.setVisibility(View.VISIBLE);
                    userSex.setImageResource(R.drawable.man_icon);
                    break;
                default:
                    userSex.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            addFriend.setVisibility(View.GONE);
            userSex.setVisibility(View.INVISIBLE);
        }
        if (personExtend != null && !TextUtils.isEmpty(personExtend.remark)) {
            String remarkStr = personExtend.remark;
            // A trailing space is appended to a non-empty remark.
            remark.setText(remarkStr + " ");
        } else
            remark.setText("");
        // Only the first four album urls are shown: the switch ignores later entries while i still
        // counts them. The while loop hides unused slots. Example: two urls fill slots 1 and 2 and
        // hide 3 and 4; six urls leave i at 6, so nothing is hidden.
        if (personExtend != null && personExtend.albumlist != null && !personExtend.albumlist.isEmpty()) {
            albumLayout.setVisibility(View.VISIBLE);
            int i = 0;
            for (String imgUrl : personExtend.albumlist) {
                switch (i) {
                    case 0:
                        albumimage1.setVisibility(View.VISIBLE);
                        showAlbum(albumimage1, imgUrl);
                        break;
                    case 1:
                        albumimage2.setVisibility(View.VISIBLE);
                        showAlbum(albumimage2, imgUrl);
                        break;
                    case 2:
                        albumimage3.setVisibility(View.VISIBLE);
                        showAlbum(albumimage3, imgUrl);
                        break;
                    case 3:
                        albumimage4.setVisibility(View.VISIBLE);
                        showAlbum(albumimage4, imgUrl);
                        break;
                }
                ++i;
            }
            while (i < 4) {
                switch (i) {
                    case 0:
                        albumimage1.setVisibility(View.GONE);
                        break;
                    case 1:
                        albumimage2.setVisibility(View.GONE);
                        break;
                    case 2:
                        albumimage3.setVisibility(View.GONE);
                        break;
                    case 3:
                        albumimage4.setVisibility(View.GONE);
                        break;
                }
                ++i;
            }
        } else
            albumLayout.setVisibility(View.GONE);
        // Closeness defaults to 0 without data; "%%" prints a literal percent sign, so 35 renders
        // as the label followed by "35%".
        int amount = personExtend == null ? 0 : personExtend.closeness_amount;
        like.setText(String.format(Locale.getDefault(), "亲密度%d%%", amount));

        // is_home_tutor 1 and 2 show different badges and everything else hides the badge; the
        // click handler uses the same two values to pick the page title.
        switch (personExtend == null ? -1 : personExtend.is_home_tutor) {
            case 1:
                homeTutor.setImageResource(R.drawable.hometeacher);
                homeTutor.setVisibility(View.VISIBLE);
                break;
            case 2:
                homeTutor.setImageResource(R.drawable.department);
                homeTutor.setVisibility(View.VISIBLE);
                break;
            default:
                homeTutor.setVisibility(View.GONE);
                break;
        }
        // Empty or missing gift lists hide the recycler instead of showing an empty row.
        if (personExtend != null && personExtend.gifts != null && personExtend.gifts.size() != 0) {
            gifRecycler.setVisibility(View.VISIBLE);
            RecyclerUtil.updateRecycler(giftAdapter, giftList, personExtend.gifts);
        } else
            gifRecycler.setVisibility(View.GONE);
    }

    /**
     * The view tag holds the url last requested for that slot, so repeated setData calls with the
     * same url skip a new download. An empty url clears the tag so a later non-empty url is loaded
     * again.
     */
    private void showAlbum(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setTag(null);
            imageView.setImageDrawable(albumDrawable);
        } else {
            if (!url.equals(imageView.getTag())) {
                imageView.setTag(url);
                FileCacheForImage.DownloadImage(url, imageView, new FileCacheForImage.SimpleDownCaCheListener(albumDrawable));
            }
        }
    }

    private void init() {
        // Each album thumbnail gets a quarter of the screen width left after subtracting 80dp.
        // Example: 1080px screen at 3x density gives (1080 - 240) / 4 = 210px per square.
        int width = (ScreenlUtil.getScreenWidth(this) - getResources().getDimensionPixelSize(R.dimen.common_dp_80)) / 4;
        userAvatar = findViewById(R.id.user_head);
        userAvatar.setBorderColor(0xffffffff);
        userAvatar.setBorderWidth(getResources().getDimensionPixelSize(R.dimen.common_dp_1));
        userSex = findViewById(R.id.user_sex);
        name = findViewById(R.id.nick_name);
        realName = findViewById(R.id.user_name);
        like = findViewById(R.id.user_amount);
        remark = findViewById(R.id.he_remark_home);
        homeTutor = findViewById(R.id.family_institution_text);

        albumLayout = findViewById(R.id.album_image_layout);
        albumimage1 = findViewById(R.id.album_image_1);
        albumimage2 = findViewById(R.id.album_image_2);
        albumimage3 = findViewById(R.id.album_image_3);
        albumimage4 = findViewById(R.id.album_image_4);

        // Width and height are set equal so that the thumbnails are square.
        albumimage1.getLayoutParams().width = width;
        albumimage1.getLayoutParams().height = width;
        albumimage2.getLayoutParams().width = width;
        albumimage2.getLayoutParams().height = width;
        albumimage3.getLayoutParams().width = width;
        albumimage3.getLayoutParams().height = width;
        albumimage4.getLayoutParams().width = width;
        albumimage4.getLayoutParams().height = width;
        albumDrawable = ResourcesUtil.getInstance(this).getDefaultImgDrawable();
        addFriend = findViewById(R.id.addFriend);

        defaultD = getResources().getDrawable(R.drawable.default_commodity1440);
        defaultSize = getResources().getDimensionPixelSize(R.dimen.common_dp_100);
        gifRecycler = findViewById(R.id.user_gift_recycler);
        // Gifts scroll horizontally in normal order.
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        gifRecycler.setLayoutManager(manager);
        giftAdapter = new GiftAdapter();
        gifRecycler.setAdapter(giftAdapter);

        // The ids registered here match the cases handled in getUnDoubleClickListener.
        userAvatar.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.back).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.opration).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.he_publish_growth_layout1).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.album_layout).setOnClickListener(mUnDoubleClickListener);
        addFriend.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.sendMessage).setOnClickListener(mUnDoubleClickListener);
        homeTutor.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Adapter over giftList; pictures come from drawableMap or are requested through
     * FileCacheUtil.
     */
    private class GiftAdapter extends RecyclerView.Adapter<GiftHolder> {
        @Override
        public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GiftHolder(LayoutInflater.from(HecenterActivity.this).inflate(R.layout.activity_he_home_gift, parent, false));
        }

        /**
         * An empty payload list means a full bind through the two-argument overload; a non-empty
         * list, as sent from result, only refreshes the picture.
         */
        @Override
        public void onBindViewHolder(GiftHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty())
                super.onBindViewHolder(holder, position, payloads);
            else
                updatePicture(holder);
        }

        @Override
        public void onBindViewHolder(GiftHolder holder, int position) {
            // The gift is kept on the holder so that click handling and picture refresh know which
            // item the row shows.
            PersonEx.Gift gift = giftList.get(position);
            holder.giftBean = gift;
            // An empty score is shown as zero points.
            if (TextUtils.isEmpty(gift.score))
                holder.gift_score.setText("0积分");
            else
                holder.gift_score.setText(String.format(Locale.getDefault(), "%s积分", gift.score));
            holder.gift_name.setText(gift.product_name);
            updatePicture(holder);
        }

        /**
         * An empty url shows the placeholder, and a cached url shows its drawable. Otherwise the
         * placeholder is shown and one download per url starts, guarded by drawableSet; result
         * later triggers the payload rebind that fills it in.
         */
        void updatePicture(GiftHolder holder) {
            String url = holder.giftBean.product_img;
            if (TextUtils.isEmpty(url))
                holder.gift_img.setImageDrawable(defaultD);
            else {
                Drawable drawable = drawableMap.get(url);
                if (drawable == null) {
                    holder.gift_img.setImageDrawable(defaultD);
                    if (!drawableSet.contains(url)) {
                        drawableSet.add(url);
                        FileCacheUtil.DownloadFile(HecenterActivity.this, url);
                    }
                } else {
                    holder.gift_img.setImageDrawable(drawable);
                }
            }
        }


        @Override
        public int getItemCount() {
            return giftList.size();
        }
    }

    /**
     * The GifImageView is created in code and added to fill gift_gif_layout, so that both GIF and
     * bitmap drawables can be shown.
     */
    private class GiftHolder extends RecyclerView.ViewHolder {
        private TextView gift_score;
        private TextView gift_name;
        private GifImageView gift_img;
        private PersonEx.Gift giftBean;

        GiftHolder(View itemView) {
            super(itemView);
            gift_score = itemView.findViewById(R.id.user_gift_integral);
            gift_name = itemView.findViewById(R.id.user_gift_discription);
            RelativeLayout rlayout = itemView.findViewById(R.id.gift_gif_layout);
            gift_img = new GifImageView(HecenterActivity.this);
            rlayout.addView(gift_img, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            itemView.setOnClickListener(new UnDoubleClickListenerEx() {
                @Override
                public void onUnDoubleClick(View view) {
                    // giftBean is null until the holder is first bound, and clicks before that do
                    // nothing.
                    if (giftBean != null) {
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = "file:///android_asset" + giftBean.request;
                        data.title = giftBean.product_name;
                        Utility.CHECK = true;
                        WebViewActivity.webActivity(HecenterActivity.this, data);
                        // Scrolls the list so that the tapped gift is in view.
                        gifRecycler.smoothScrollToPosition(getLayoutPosition());
                    }
                }
            });
        }
    }


    /**
     * Created once on first use and reused; the labels of options 1 and 2 are refreshed on every
     * show.
     */
    private CommonBottomOperateDialog operateDialog;
    private void getOpration() {
        if (operateDialog == null) {
            // Option indices 0 to 4 match the cases in OnClick below.
            operateDialog = new CommonBottomOperateDialog(this, new String[]{"备注名", "屏蔽他的消息", "不让TA看我发布的", "删除好友", "举报"});
            operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0:
                            // Remark editing returns through onActivityResult with request code 0
                            // and receives the current remark, if any.
                            Intent intent = new Intent(HecenterActivity.this, HeremaknameActivity.class);
                            intent.putExtra("uid", targetUid);
                            if (relation != null && !TextUtils.isEmpty(relation.remark))
                                intent.putExtra("friend_remark", relation.remark);
                            startActivityForResult(intent, 0);
                            break;
                        case 1:
                            // Sends the opposite of the current flag: 0 becomes 1 and any non-zero
                            // value becomes 0. Type 1 is the message permission and type 2 the
                            // view permission.
                            setAvoidDisturb(relation.message_allowed == 0 ? 1 : 0, 1);
                            break;
                        case 2:
                            setAvoidDisturb(relation.view_allowed == 0 ? 1 : 0, 2);
                            break;
                        case 3:
                            // Deletion needs a confirmation in a dialog before deletefriend runs.
                            CommonDialog.Build(HecenterActivity.this).setMessage("确定删除好友吗？")
                                    .setConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            deletefriend();
                                        }
                                    }).showconfirm();
                            break;
                        case 4:
                            Intent reportIntent = new Intent();
                            reportIntent.putExtra("uid", targetUid);
                            reportIntent.setClass(HecenterActivity.this, HereportfriendActivity.class);
                            startActivity(reportIntent);
                            break;
                    }

                }
            });
        }
        // Friends get every option, with labels 1 and 2 worded from the current flags:
        // message_allowed 1 offers blocking, 0 offers unblocking. Non-friends get showOperate(4).
        operateDialog.show(this);
        if (relation != null && relation.friend != 0) {
            operateDialog.showOperate();
            operateDialog.setText(1, relation.message_allowed != 0 ? "屏蔽TA的消息" : "取消屏蔽");
            operateDialog.setText(2, relation.view_allowed != 0 ? "不让TA看我发布的" : "允许查看我发布的");
        } else {
            operateDialog.showOperate(4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; the remark editor is the only activity started for a
        // result here.
        if (resultCode == RESULT_OK && null != data) {
            Bundle bundle = data.getExtras();
            // The returned remark may be null or empty, meaning the remark was cleared.
            String remarkStr = bundle.getString("friend_remark");
            if (relation != null) {
                // The in-memory relation updates at once. The database write runs on
                // DBThread.SEXEC with a RelationData holding only uid and remark, and only the
                // "remark" column is named in the update.
                relation.remark = remarkStr;
                final RelationData rdata = new RelationData();
                rdata.uid = relation.uid;
                rdata.remark = remarkStr;
                DBThread.SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        new RelationDBImpl(HecenterActivity.this, BaseData.getInstance(HecenterActivity.this).uid).update(rdata, new String[]{"remark"});
                    }
                });
            }
            // Mirrors the name priority of setData, but also toggles realName visibility, since a
            // remark hides the real name.
            if (!TextUtils.isEmpty(remarkStr)) { //备注名
                realName.setVisibility(View.GONE);
                name.setText(remarkStr);
            } else if (relation.getPersonData() != null) {
                if (!TextUtils.isEmpty(relation.getPersonData().real_name)) {
                    realName.setVisibility(View.VISIBLE);
                    realName.setText("(" + relation.getPersonData().real_name + ")");
                }
                name.setText(relation.getPersonData().nick_name);
            } else {
                name.setText(String.valueOf(relation.uid));
            }
        }
    }

    /**
     * Sends both uids; a reply of 1 removes the chat list entry, chat records and friend cache,
     * marks notifications read, drops the uid from contact selection and closes the page. Any
     * other number shows a failure message, and a failed request shows its content.
     */
    private void deletefriend() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("uid_friend", targetUid);
            showLoad();
            new TcpClient(this, 20, 24, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // The reply content is expected to be a plain integer.
                        int res = Integer.parseInt(result.getContent());
                        if (res == 1) {
                            ChatUtils.deleteMessageListForUser(String.valueOf(targetUid));
                            new ChatDBImpl(getApplicationContext(), BaseData.getInstance(context).uid)
                                    .deleteInfo("" + targetUid, "" + BaseData.getInstance(HecenterActivity.this).uid);
                            DBCacheImpl.deleteFriend(getApplicationContext(), targetUid);
                            MessageUtil.updateSingleMsgRead(getApplicationContext(), String.valueOf(targetUid));    //将相应的通知设为已读
                            ContactsSelectedUtils.removeSelected(targetUid);
                            finish();
                        } else
                            showMessage("删除失败");
                    } else
                        showMessage(result.getContent());
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * is_allowed is the new value and type picks the flag. type is also handed to TcpClient and
     * read back through result.getExtend, so the callback knows which flag to flip.
     */
    private void setAvoidDisturb(int is_allowed, final int type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid1", BaseData.getInstance(this).uid);
            jsonObject.put("uid2", targetUid);
            jsonObject.put("type", type);
            jsonObject.put("is_allowed", is_allowed);
            showLoad();
            new TcpClient(this, 20, 31, jsonObject.toString(), type, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // res stays 0 when the reply cannot be parsed, which shows the failure
                        // message.
                        int res = 0;
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            res = Integer.parseInt(jsonObject.optString("res"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (res == 1) {
                            if (relation != null) {
                                final RelationData rdata = new RelationData();
                                rdata.uid = relation.uid;
                                // Flipping the local flag gives the same value sent as is_allowed,
                                // since that was computed as the opposite of the current flag.
                                // Only the changed column is written to the database.
                                if ((int) result.getExtend() == 1) {
                                    if (relation.message_allowed != 0)
                                        relation.message_allowed = 0;
                                    else
                                        relation.message_allowed = 1;
                                    rdata.message_allowed = relation.message_allowed;
                                    DBThread.SEXEC.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            new RelationDBImpl(HecenterActivity.this, BaseData.getInstance(HecenterActivity.this).uid).update(rdata,
                                                    new String[]{"message_allowed"});
                                        }
                                    });
                                } else {
                                    if (relation.view_allowed != 0)
                                        relation.view_allowed = 0;
                                    else
                                        relation.view_allowed = 1;
                                    rdata.view_allowed = relation.view_allowed;
                                    DBThread.SEXEC.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            new RelationDBImpl(HecenterActivity.this, BaseData.getInstance(HecenterActivity.this).uid).update(rdata,
                                                    new String[]{"view_allowed"});
                                        }
                                    });
                                }
                            }
                            showMessage("设置成功");
                        } else
                            showMessage("设置失败");
                    } else
                        showMessage(result.getContent());
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one listener that dispatches every registered click by view id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.user_head: {
                        // The avatar opens full size only when relation and a full image url
                        // exist, passing both the thumbnail and the full url to PictureActivity.
                        if (relation == null)
                            return;
                        PersonData personData = relation.getPersonData();
                        if (personData == null || TextUtils.isEmpty(personData.img))
                            return;
                        Intent picIntent = new Intent(HecenterActivity.this, PictureActivity.class);
                        picIntent.putExtra("url_thumbnail", personData.img_thumbnail);
                        picIntent.putExtra("url", personData.img);
                        startActivity(picIntent);
                    }
                    break;
                    // Album browsing uses type 0 and passes the name as currently displayed, which
                    // may be the remark.
                    case R.id.album_layout:
                        IntentData_album_albumBrowseActivity intentData = new IntentData_album_albumBrowseActivity();
                        intentData.albumType = 0;
                        intentData.targetUid = targetUid;
                        intentData.targetName = name.getText().toString();
                        Intent intent = new Intent(HecenterActivity.this, Album_activity_albumBrowse.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                        break;
                    case R.id.he_publish_growth_layout1:
                        Intent intent1 = new Intent(HecenterActivity.this, GrowthPublishedBySomebodyActivity.class);
                        intent1.putExtra("uid", targetUid);
                        startActivity(intent1);
                        break;
                    //返回
                    case R.id.back:
                        finish();
                        break;
                    // The menu needs relation loaded, since it reads the friend and permission
                    // flags.
                    case R.id.opration:
                        if (relation == null)
                            return;
                        getOpration();
                        break;
                    case R.id.addFriend: {//添加好友
                        Intent addIntent = new Intent();
                        addIntent.putExtra("heuid", targetUid);
                        addIntent.setClass(HecenterActivity.this, HeaddfriendActivity.class);
                        startActivity(addIntent);
                    }
                    break;
                    case R.id.sendMessage: {//发聊天
                        ActivityChatIntentDataForSingle chatIntentDataForSingle = new ActivityChatIntentDataForSingle();
                        chatIntentDataForSingle.uid_target = targetUid;
                        Intent i = new Intent(HecenterActivity.this, ChatActivity.class);
                        i.putExtra("IntentData", chatIntentDataForSingle);
                        startActivity(i);
                    }
                    break;
                    // The page title depends on is_home_tutor, and other values open nothing. The
                    // url carries train_center_id, the coordinates (0.0 without a fix), type=0 and
                    // the signed-in uid, e.g.
                    // ...?training_center_id=7&longitude=0.0&latitude=0.0&type=0&uid=5.
                    case R.id.family_institution_text: {
                        if (personExtend == null)
                            return;
                        ActivityWebIntentData webData = new ActivityWebIntentData();
                        switch (personExtend.is_home_tutor) {
                            case 1:
                                webData.title = "个人详情";
                                break;
                            case 2:
                                webData.title = "机构详情";
                                break;
                            default:
                                return;
                        }
                        webData.url = "file:///android_asset/training/trainingcenterdetail.html?training_center_id=" + personExtend.train_center_id +
                                "&longitude=" + longitude + "&latitude=" + latitude + "&type=0&uid=" + BaseData.getInstance(HecenterActivity.this).uid;
                        WebViewActivity.webActivity(HecenterActivity.this, webData);
                    }
                    break;
                }
            }
        };
    }
}
