/*
 * Displays the stored messages of one conversation, either one-to-one or a class, family or group
 * chat, as a scrolling list. The target id, chat type and the row to scroll to come from the
 * launching intent, and the messages are loaded from the chat store before the layout is built.
 * The adapter builds a view type from message type and direction, picks a sent or received row
 * layout from it, and hands each message to the holder. The holder shows the time, avatar, name
 * and the body for each message type. Voice files and videos download in the background and update
 * the rows when done.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityChatRecordShowIntentData;
import garneRio.EduYunClient.plugin.plugin_chat.utils.ChatAlbumItemContentTextView;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DateFormatUtils;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DownloadFileTask;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatVideoState;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.EduYunIntentData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The activity and its holders share the message list, the target's person record and the video
 * state map. Only the activity writes the list, and download callbacks change the list entries and
 * refresh rows by index.
 */
public class ChatRecordShowActivity extends BaseTitleActivity {
    private List<ChatMsgInfo> mMessageList = new ArrayList<>();
    private RecyclerView mChatRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private ChatTypeUtils.ChatType mChatType;
    /**
     * Person record of the conversation target. When isService is 1, received rows show the logo
     * avatar and the service source tip.
     */
    PersonData personData;
    /**
     * Row index to scroll to once the adapter is attached, taken from the intent's selection.
     */
    private int mPosition;
    /**
     * Conversation id as a string. It is parsed as a long for the person lookup and as an int for
     * group card lookups, so it must hold digits.
     */
    private String mTargetId;
    AudioManager mAudioManager = null;
    int maxVolume;
    //存储视频消息的状态控件，key：messageId
    private HashMap<Long, ChatVideoState> mVideoStateMap = new HashMap<>();

    /**
     * Launches this screen. The extra key must match the key read in getIntentData, or the intent
     * data comes back null.
     */
    public static void go(Activity activity, EduYunIntentData intentData) {
        Intent intent = new Intent(activity, ChatRecordShowActivity.class);
        intent.putExtra("IntentData", intentData);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and initView because the adapter and the scroll call depend
        // on mMessageList and mPosition being loaded.
        getIntentData();
        setContentView(R.layout.activity_chat_record_show);
        initView();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.chat_setting_search));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
        finish();
    }

    protected void getIntentData() {
        // Only ActivityChatRecordShowIntentData fills the fields. Any other type leaves mTargetId
        // null, and the parse below then throws.
        EduYunIntentData intentData = (EduYunIntentData) getIntent().getSerializableExtra("IntentData");
        if (intentData instanceof ActivityChatRecordShowIntentData) {
            ActivityChatRecordShowIntentData chatRecordShowIntentData = (ActivityChatRecordShowIntentData) intentData;
            mPosition = chatRecordShowIntentData.selection;
            mTargetId = chatRecordShowIntentData.uid_target;
            mChatType = chatRecordShowIntentData.chat_type;
        }
        personData = new PersonDBImpl(getApplicationContext()).get(Long.parseLong(mTargetId));
        // Runs here so the list exists before initView builds the adapter.
        initMessages();
    }

    private void initMessages() {
        // A single chat loads messages by user, while class, family and group chats all load by
        // group id. Any other type keeps the empty list created with the field.
        switch (mChatType) {
            case SINGLE:
                mMessageList = ChatUtils.getMessageListForUser(this, mTargetId);
                break;
            case CLASS:
            case FAMILY:
            case GROUP:
                mMessageList = ChatUtils.getMessageGroupListForUser(this, mTargetId);
                break;
            default:
                break;
        }
    }

    private void initView() {
        mChatRecyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mChatRecyclerView.setLayoutManager(mLinearLayoutManager);
        mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
        // The adapter reads mMessageList directly, so code that replaces or mutates that list must
        // then call a notify method.
        mAdapter = new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Encodes the type as messageType * 10 plus 0 for own messages or 1 for received
                // ones. For example, a received video (messageType 4) gives 41 and a sent image
                // gives 10.
                return (mMessageList.get(position).messageType * 10) + (mMessageList.get(position).bSelf ? 0 : 1);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Splits the code from getItemViewType back apart. For 41, state is 1 (received)
                // and type is 4, which gives row_received_video.
                int state = viewType % 10;
                int layoutId = -1;
                int type = viewType / 10;
                // State 0 is a message sent by the user, and any other remainder is treated as
                // received.
                if (state == 0)
                {
                    switch (type) {
                        case 0:
                            //文字
                            layoutId = R.layout.row_sent_message;
                            break;
                        case 1:
                            //图片
                            layoutId = R.layout.row_sent_picture;
                            break;
                        case 2:
                            //语音
                            layoutId = R.layout.row_sent_voice;
                            break;
                        case 4:
                            //视频
                            layoutId = R.layout.row_sent_video;
                            break;
                        case 3://分享消息
                        case 7:
                        case 9:
                            layoutId = R.layout.row_sent_share_message;
                            break;
                        case 5:
                        case 6:
                            layoutId = R.layout.row_sent_album_message;
                            break;
                    }
                } else {
                    switch (type) {
                        case 0:
                            //文字
                            layoutId = R.layout.row_received_message;
                            break;
                        case 1:
                            //图片
                            layoutId = R.layout.row_received_picture;
                            break;
                        case 2:
                            //语音
                            layoutId = R.layout.row_received_voice;
                            break;
                        case 4:
                            layoutId = R.layout.row_received_video;
                            break;
                        case 3://分享消息
                        case 7:
                        case 9:
                            layoutId = R.layout.row_received_share_message;
                            break;
                        case 5:
                        case 6:
                            layoutId = R.layout.row_received_album_message;
                            break;
                        // Only the received branch has this constant, so only received messages of
                        // this type get the system gift row.
                        case 0x00FFFF01:
                            layoutId = R.layout.row_received_system_gift;
                            break;
                    }
                }
                // A type that matched no case falls back to the plain text row for its direction,
                // so every item still gets a layout.
                if (layoutId == -1)
                    layoutId = state == 0 ? R.layout.row_sent_message : R.layout.row_received_message;
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId,
                        parent, false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                holder.setContent(mMessageList.get(position));
            }

            @Override
            public int getItemCount() {
                return mMessageList.size();
            }
        };
        mChatRecyclerView.setAdapter(mAdapter);
        // Scrolls to the row chosen by the caller after the adapter is attached. This call comes
        // after the earlier scroll to the last row.
        mChatRecyclerView.scrollToPosition(mPosition);
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Reads the music stream's maximum volume from the audio service.
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Downloads a voice file into the image cache folder. When it finishes, it stores the local
     * path on the message at position and refreshes the list. Empty, null or "null" URLs are
     * ignored.
     */
    public void downloadFile(String fileUrl, final int position) {
        if (fileUrl == null || fileUrl.equals("") || fileUrl.equals("null")) {
            return;
        }
        DownloadFileTask task = new DownloadFileTask();
        // 判断文件夹是否存在，不存在创建
        String imagePath = LocalCacheUtil.getImagePath(getApplicationContext());
        File file = new File(imagePath);
        if (!file.exists()) {
            // mkdir creates only the last folder level, so the cache path's parent must already
            // exist.
            file.mkdir();
        }
        // The local name is the URL's last path segment, keeping its leading slash and dropping
        // the extension. For "a/b/voice.amr", the slash is at 3 and the dot at 9, which gives
        // "/voice". With no dot after the last slash, as in "a/abc", the whole segment "/abc" is
        // used.
        int lastPoint = fileUrl.lastIndexOf('.');
        int lastXieGang = fileUrl.lastIndexOf('/');
        if (lastXieGang < 0) {
            lastXieGang = 0;
        }
        if (lastPoint < lastXieGang) {
            lastPoint = fileUrl.length();
        }
        final String fileLocal = imagePath + fileUrl.substring(lastXieGang, lastPoint);
        task.setDownloadListener(new DownloadFileTask.DownloadListener() {

            @Override
            public void result(String file_local) {
                if (file_local != null) {
                    // The position captured when the download started is used, so the list must
                    // not be reordered while the download runs.
                    mMessageList.get(position).file_local = file_local;
                    refreshListview();
                } else {
                    // A null path means the download did not produce a file, and the user sees a
                    // failure toast.
                    showMessage("下载失败");
                }
            }

            @Override
            public void progress(int progress, long total_length,long down_size) {
            }
        });
        task.execute(fileUrl, fileLocal);
    }
    private void refreshListview()
    {
        if (mAdapter != null&&mChatRecyclerView!=null) {
            mAdapter.notifyDataSetChanged();
        }

    }
    /**
     * Holds the views of one row. Layouts differ by message type, so any lookup can return null,
     * and the fields used by a message type must exist in that type's layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        private ImageView mAvatarView;
        // 消息文字
        private TextView mTextView;
        //分享的内容
        private TextView mShareTitleText;
        //发送图片、视频图片
        private ImageView mImageView;
        //发送方状态、发送失败的图标
        private ImageView mStatusView;
        //stub时间
        private ViewStub mViewStub;
        //时间部分
        private TextView mTimeView;
        //消息来源提示文字
        private TextView mGroupTipText;
        //显示视频
        private TextureVideoView mVideoView;
        //显示发送方消息状态
        private ProgressBar mProgressView;
        //语音
        private Drawable mVoiceDrawable;
        //分享的界面
        private RelativeLayout mShareLayout;
        //消息的主要内容
        private RelativeLayout mContentLayout;
        //发送者的名字
        private TextView mNameText;
        //当前显示的消息
        private ChatMsgInfo mMessage;
        /**
         * Progress view of a video row, mirrored in mVideoStateMap under the message id being
         * shown.
         */
        private ChatVideoState mChatVideoState;

        public ViewHolder(View itemView) {
            super(itemView);
            mContentLayout = (RelativeLayout) itemView.findViewById(R.id.message_content);
            mAvatarView = (ImageView) itemView.findViewById(R.id.view_chat_detail_others_image);
            mTextView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
            // Text and image views forward clicks to this holder. onClick does nothing, and
            // onLongClick consumes the press.
            if(null!=mTextView)
            {
                mTextView.setOnClickListener(this);
                mTextView.setOnLongClickListener(this);
            }
            mImageView = (ImageView) itemView.findViewById(R.id.iv_sendPicture);
            if(null!=mImageView)
            {
                //图片视频的点击事件
                mImageView.setOnClickListener(this);
                mImageView.setOnLongClickListener(this);
            }
            mProgressView = (ProgressBar) itemView.findViewById(R.id.progressBar);
            mStatusView = (ImageView) itemView.findViewById(R.id.msg_status);
            if(null!=mStatusView)
            {
                mStatusView.setOnClickListener(this);
            }
            mViewStub = (ViewStub) itemView.findViewById(R.id.stub_time);
            mNameText = (TextView) itemView.findViewById(R.id.sender_name);
            mGroupTipText = (TextView) itemView.findViewById(R.id.tip_group_message);
            mShareTitleText = (TextView) itemView.findViewById(R.id.tv_chattitle);
            mShareLayout = (RelativeLayout) itemView.findViewById(R.id.layout_chat_content);
            if(null!=mShareLayout)
            {
                mShareLayout.setOnClickListener(this);
            }
            mVideoView = (TextureVideoView) itemView.findViewById(R.id.video_chatcontent);
            if(null!=mVideoView){
                mVideoView.setOnClickListener(this);
            }
            mChatVideoState = (ChatVideoState) itemView.findViewById(R.id.chat_video_progress);
        }
        /**
         * Binds one message. The source tip and time always run, and the avatar, name, body and
         * send status run only for non-system messages.
         */
        public void setContent(ChatMsgInfo msg)
        {
            mMessage = msg;
            //群消息的来源提示
            if (mGroupTipText != null) {
                // Source 0 shows the tip only when the target is a service account, and any other
                // source always shows it.
                if (mMessage.msgResource == 0) {
                    //不是官方服务号的信息不显示来源提示
                    if (personData == null || personData.isService != 1) {
                        mGroupTipText.setVisibility(View.GONE);
                    } else {
                        mGroupTipText.setVisibility(View.VISIBLE);
                    }
                } else {
                    mGroupTipText.setVisibility(View.VISIBLE);
                }
                // Source 1 and source 2 each set their own text. Other values keep whatever text
                // the recycled view held.
                if (mMessage.msgResource == 1) {
                    mGroupTipText.setText("该消息来自于群发");
                } else if (mMessage.msgResource == 2) {
                    mGroupTipText.setText("该消息来自于示例客服");
                }
                // A service target overrides the text set above, whatever the message source is.
                if (personData != null && personData.isService == 1) {
                    mGroupTipText.setText("该消息来自于示例客服");
                }
            }
            setTime();
            // A non-zero isSystem hides the whole content area, leaving only the time row.
            if (mMessage.isSystem == 0) {
                mContentLayout.setVisibility(View.VISIBLE);
                setAvatar();
                setName();
                switch (mMessage.messageType) {
                    case 3:
                        //分享消息
                    case 9:
                        handleShareMessage();
                        break;
                    case 2:
                        handleVoiceMessage();
                        break;
                    case 0:
                        handleTextMessage();
                        break;
                    case 1:
                        handleImageMessage();
                        break;
                    case 7:
                        handleClassInfoMessage();
                        break;
                    case 4:
                        handleVideoMessage();
                        break;
                    case 5:
                    case 6:
                        handleAlbumMessage();
                        break;
                    default:
                        break;
                }
                // Only the user's own messages show sending, sent or failed state.
                if (mMessage.bSelf) {
                    setSendMessageStatus();
                }
            } else {
                mContentLayout.setVisibility(View.GONE);
            }
        }
        private void setName() {
            // Names are shown only for other people's messages in multi-person chats.
            if (mMessage.bSelf || mChatType == ChatTypeUtils.ChatType.SINGLE) {
                if (mNameText != null) {
                    mNameText.setVisibility(View.GONE);
                }
            } else {
                mNameText.setVisibility(View.VISIBLE);
                try {
                    // Looks up the sender's group card in this group. A group card equal to the
                    // raw sender id means none is set, so the user name is fetched instead.
                    String groupName = DBCacheImpl.getUserGroupCard(Integer.parseInt(mTargetId), Long.parseLong(mMessage.senderName));
                    if (groupName.equals(mMessage.senderName))//没有群名片时显示用户名
                    {
                        groupName = DBCacheImpl.getUserName(Long.parseLong(mMessage.senderName));
                    }
                    mNameText.setText(groupName);
                } catch (Exception e) {
                    // Second try with the user name only. If this fails too, the raw sender name
                    // is shown.
                    try {
                        String senderName = DBCacheImpl.getUserName(Long.parseLong(mMessage.senderName));
                        mNameText.setText(senderName);
                    } catch (Exception e1) {
                        // Both lookups failed, for example because senderName is not numeric, so
                        // the raw sender string is shown.
                        mNameText.setText(mMessage.senderName);
                        e.printStackTrace();
                    }
                }
            }
        }

        private void setTime() {
            // The stub is inflated only on first need and the TextView is cached, because a
            // ViewStub can inflate only once. Later binds just toggle visibility.
            if (needDisplayTime(mMessage) && mViewStub != null) {
                if (mTimeView != null) {
                    mTimeView.setVisibility(View.VISIBLE);
                } else {
                    mTimeView = (TextView) mViewStub.inflate();
                }
                mTimeView.setText(DateFormatUtils.getRelativeTime(ChatRecordShowActivity.this, mMessage.sendTimeLong));
            } else {
                if (mTimeView != null) {
                    mTimeView.setVisibility(View.GONE);
                }
            }
        }

        private boolean needDisplayTime(ChatMsgInfo message) {
            // The message is found by indexOf in the shared list, so it must be an element of
            // mMessageList. The first row always shows its time.
            int position = mMessageList.indexOf(message);
            if(position == 0)
                return true;

            ChatMsgInfo lastMessage = mMessageList.get(position - 1);

            long sendTimeLong = message.sendTimeLong;
            long lastTimeLong = lastMessage.sendTimeLong;

            // Shows the time when the gap from the previous message is over 180000 ms (three
            // minutes). For example, a previous time of 1,000,000 and a current time of 1,180,001
            // gives a gap of 180,001, so the time is shown. A gap of exactly 180,000 hides it.
            if (sendTimeLong - lastTimeLong > 180000) {
                return true;
            }
            return false;
        }

        private void setAvatar() {
            //系统服务号头像设置
            if (mTargetId.equals("10000")) {
                mAvatarView.setBackgroundResource(R.drawable.logo);
            } else {
                if (personData != null && personData.isService == 1&&!mMessage.bSelf) {
                    mAvatarView.setBackgroundResource(R.drawable.logo);
                } else {
                    String avatar = "";
                    if (mMessage.bSelf) {
                        // The user's own avatar comes from the account data's img, and the empty
                        // default remains when it is unset.
                        if (BaseData.getInstance(ChatRecordShowActivity.this).img != null && !TextUtils.isEmpty(BaseData.getInstance(ChatRecordShowActivity.this).img)) {
                            avatar = BaseData.getInstance(ChatRecordShowActivity.this).img;
                        }
                    } else {
                        // A sender name containing "t_" is treated as a watch device. The two
                        // characters are dropped, and the rest is uppercased before the lookup.
                        // The local personData here shadows the field.
                        if (mMessage.senderName.contains("t_")) {
                            IMEIChild watchUser = DBCacheImpl.getWatchUser(mMessage.senderName.substring(2).toUpperCase(Locale.getDefault()));
                            if (watchUser != null) {
                                PersonData personData = watchUser.getPersonData();
                                if (personData != null) {
                                    avatar = personData.img_thumbnail;
                                }
                            }
                        } else {
                            try {
                                // Other senders are looked up as contacts by numeric id. A parse
                                // or lookup failure leaves the avatar empty.
                                RelationData relationData = DBCacheImpl.getRelationData(Long.parseLong(mMessage.senderName));
                                if (relationData != null) {
                                    avatar = relationData.getPersonData().img_thumbnail;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    FileCacheForImage.DisplayImage(avatar, mAvatarView, new FileCacheForImage.Options());

                }
            }
        }


        /**
         * Album messages show the cover from pictureUrl, the content as the title, and the album
         * name in mTextView.
         */
        private void handleAlbumMessage() {

            FileCacheForImage.DisplayImage(mMessage.pictureUrl, mImageView, new FileCacheForImage.Options());
            mShareTitleText.setText(mMessage.content);
            if (mTextView instanceof ChatAlbumItemContentTextView) {
                if (mMessage.messageType == 5) {
                    String title;
                    // For type 5 in the album text view, names longer than 7 characters are cut to
                    // 6 characters plus "...》". For example, a 10-character name keeps its first 6
                    // characters.
                    if (mMessage.albumName.length() > 7) {
                        title = mMessage.albumName.substring(0, 6) + "...》";
                        mTextView.setText(title);
                    } else {
                        mTextView.setText(mMessage.albumName);
                    }
                } else {
                    mTextView.setText(mMessage.albumName);
                }
            } else {
                mTextView.setText(mMessage.albumName);
            }
        }

        private void handleClassInfoMessage() {
            mTextView.setText(mMessage.content);
            if (mShareTitleText != null) {
                mShareTitleText.setText(mMessage.shareTitle);
            }
            // The image loads only when a share image URL is present, so the view keeps its
            // previous bitmap otherwise.
            if (!TextUtils.isEmpty(mMessage.shareImg)) {
                FileCacheForImage.DisplayImage(mMessage.shareImg, mImageView, new FileCacheForImage.Options());
            }
        }

        private void handleTextMessage() {
            String content = mMessage.content;
            // Emoticon codes in the text are replaced with expression spans before the text is
            // shown.
            CharSequence sp = CommonUtilsManager.getExpressionString(ChatRecordShowActivity.this,
                    content, mTextView);
            mTextView.setText(sp);
        }

        private void handleImageMessage() {
            // Prefers the downloaded local file, and falls back to the remote URL kept in content
            // when there is no path or the file is gone.
            if (TextUtils.isEmpty(mMessage.file_local)) {
                FileCacheForImage.DisplayImage(mMessage.content, mImageView, new FileCacheForImage.Options());
            } else {
                if (new File(mMessage.file_local).exists()) {
                    FileCacheForImage.DisplayImage(mMessage.file_local, mImageView, new FileCacheForImage.Options());
                } else {
                    FileCacheForImage.DisplayImage(mMessage.content, mImageView, new FileCacheForImage.Options());
                }
            }
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer reads the whole message list from the shared holder, so it is
                    // stored before the viewer opens at this row.
                    OccasionInfoUtil.getInstance().setMessageList(mMessageList);
                    ImgVideoActivity.go(ChatRecordShowActivity.this, getPosition());
                }
            });
        }

        private void handleVoiceMessage() {
            // Shows the length followed by two quote marks, so 12 gives "12''".
            mTextView.setText(mMessage.audioLength + "''");
            if (TextUtils.isEmpty(mMessage.file_local)) {
                // With no local file yet, the download starts and a static icon is shown. The
                // download callback sets file_local and rebinds the row.
                downloadFile(mMessage.content, getPosition());//下载语音文件
                mVoiceDrawable = getApplicationContext().getResources().getDrawable(mMessage.bSelf ? R.drawable.chat_sound_r : R.drawable.chat_sound_l);
                // The icon sits to the left of the text for received messages and to the right for
                // sent ones.
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mMessage.bSelf ? null : mVoiceDrawable, null, mMessage.bSelf ? mVoiceDrawable : null, null);
            } else {
                if (mMessage.bSelf) {
                    // While isAudioPlay is 1 the animated voice drawable is used, and otherwise
                    // the still sound icon is used.
                    mVoiceDrawable = getApplicationContext().getResources().getDrawable(mMessage.isAudioPlay == 1 ? R.drawable.chat_voice_r : R.drawable.chat_sound_r);
                } else {
                    mVoiceDrawable = getApplicationContext().getResources().getDrawable(mMessage.isAudioPlay == 1 ? R.drawable.chat_voice_l : R.drawable.chat_sound_l);
                }
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mMessage.bSelf ? null : mVoiceDrawable, null, mMessage.bSelf ? mVoiceDrawable : null, null);
                mVoiceDrawable.clearColorFilter();
                // Only an AnimationDrawable can be started or stopped, so the animation follows
                // isAudioPlay on each bind.
                if (mVoiceDrawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) mVoiceDrawable;
                    if (mMessage.isAudioPlay == 1) {
                        animationDrawable.start();
                    } else {
                        animationDrawable.stop();
                    }
                }
            }
        }

        private void handleShareMessage() {
            mTextView.setText(mMessage.content);
            if (mShareTitleText != null) {
                mShareTitleText.setText(mMessage.shareTitle);
            }
            if (!TextUtils.isEmpty(mMessage.shareImg)) {
                // The default image is shown while loading and on failure, and is then replaced by
                // the downloaded bitmap.
                FileCacheForImage.DownloadImage(mMessage.shareImg, mImageView, new FileCacheForImage.ImageCacheListener(){

                    @Override
                    public void onStarted(View imageView, String url) {
                        mImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.defaultimg));
                    }

                    @Override
                    public void onFailed(View imageView, String url) {
                        mImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.defaultimg));
                    }

                    @Override
                    public void onCompleted(View imageView, Bitmap completeLoadingBm, String url, String filePath) {
                        mImageView.setImageBitmap(completeLoadingBm);
                    }
                });
            }
        }

        private void handleVideoMessage() {
            // The state view is stored by messageId so the download listener can find it by
            // message. A recycled holder first drops its ChatVideoState from the message ids it
            // showed before.
            mVideoStateMap.values().removeAll(Collections.singleton(mChatVideoState));
            // Maps this message to this holder's state view so download progress can reach it.
            mVideoStateMap.put(mMessage.messageId, mChatVideoState);
            if (TextUtils.isEmpty(mMessage.file_local)) {
                //按显示图片的宽度设置4:3的高度
                ViewGroup.LayoutParams videoParms = mImageView.getLayoutParams();
                // Integer height for a 4:3 frame, so a width of 400 gives 300. The same params are
                // then shared by the image and the video view.
                videoParms.height = videoParms.width * 3 / 4;
                mImageView.setLayoutParams(videoParms);
                mVideoView.setLayoutParams(videoParms);
                // No download path means the video is not downloaded yet. The preview shows with
                // state 0, and a tap starts the download.
                if (FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this, mMessage.content) == null) {
                    mChatVideoState.setVisibility(View.VISIBLE);
                    mChatVideoState.setState(0);
                    mImageView.setVisibility(View.VISIBLE);
                    FileCacheForImage.DisplayImage(mMessage.preview, mImageView, new FileCacheForImage.Options());
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starts a download only when this URL is not already downloading. It
                            // then registers the holder's listener and shows 5% at once.
                            if (!FileCacheUtil.fileDowning(ChatRecordShowActivity.this, mMessage.content)) {
                                FileCacheUtil.DownloadFile(ChatRecordShowActivity.this, mMessage.content);
                                FileCacheUtil.addDownloadListener(downloadListener);
                                mChatVideoState.setProgress(5);
                            }
                        }
                    });
                    mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                } else {
                    // Already downloaded, so the preview and state view are hidden and the cached
                    // file plays in place.
                    mChatVideoState.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    mVideoView.setVideoPath(FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this, mMessage.content));
                    mVideoView.start();
                }
            } else {
                //按视频控件的宽度设置4:3的高度
                ViewGroup.LayoutParams videoParms = mVideoView.getLayoutParams();
                videoParms.height = videoParms.width * 3 / 4;
                mVideoView.setLayoutParams(videoParms);
                mImageView.setLayoutParams(videoParms);
                if (new File(mMessage.file_local).exists()) {
                    // For a video with a local file, status 3 shows the failure marker with state
                    // 2, status 1 shows progress at 5%, and any other status hides the state view.
                    if (mMessage.status == 3) {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.VISIBLE);
                        mChatVideoState.setState(2);
                    } else if (mMessage.status == 1) {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.GONE);
                        mChatVideoState.setProgress(5);
                        mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                    } else {
                        mChatVideoState.setVisibility(View.GONE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.GONE);
                    }
                    // Only status 2 plays the local file, and the other statuses show its first
                    // frame as a still image.
                    if (mMessage.status == 2) {
                        mImageView.setVisibility(View.GONE);
                        mVideoView.setVideoPath(mMessage.file_local);
                        mVideoView.start();
                    } else {
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.setImageBitmap(VideoUtil.getVideoFirstFrame(mMessage.file_local));
                    }
                } else {
                    // The local file is missing, so this uses the same download-or-play logic as
                    // when there is no local path.
                    if (FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this, mMessage.content) == null) {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mImageView.setVisibility(View.VISIBLE);
                        mChatVideoState.setState(0);
                        FileCacheForImage.DisplayImage(mMessage.preview, mImageView, new FileCacheForImage.Options());
                        mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!FileCacheUtil.fileDowning(ChatRecordShowActivity.this, mMessage.content)) {
                                    FileCacheUtil.DownloadFile(ChatRecordShowActivity.this, mMessage.content);
                                    FileCacheUtil.addDownloadListener(downloadListener);
                                    mChatVideoState.setProgress(5);
                                }
                            }
                        });
                        mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                    } else {
                        mChatVideoState.setVisibility(View.GONE);
                        mImageView.setVisibility(View.GONE);
                        mVideoView.setVideoPath(FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this, mMessage.content));
                        mVideoView.start();
                    }
                }
            }

            // Tapping the video stores the list and opens the viewer at this row, just like an
            // image row.
            mVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OccasionInfoUtil.getInstance().setMessageList(mMessageList);
                    ImgVideoActivity.go(ChatRecordShowActivity.this, getPosition());
                }
            });
        }

        /**
         * Receives download events for every URL, matching messages by their content URL rather
         * than by row.
         */
        FileCacheUtil.onDownloadListener downloadListener = new FileCacheUtil.onDownloadListener(){
            @Override
            public void result(String url, String filePath) {
                // Every message with this URL is rebound. The rebind finds the downloaded path and
                // switches the row to playback.
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (!StringFormatUtil.isStringEmpty(mMessageList.get(i).content)&&!StringFormatUtil.isStringEmpty(url) &&
                            mMessageList.get(i).content.equals(url)) {
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }

            @Override
            public void progress(String url, float progress, long total_length, long down_size) {
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (mMessageList.get(i).content.equals(url)) {
                        if (mVideoStateMap.get(mMessageList.get(i).messageId) != null) {
                            // Below 5% the state view is left as it is. A forwarded value is
                            // progress times 100, cast to int.
                            if (progress * 100 >= 5) {
                                mVideoStateMap.get(mMessageList.get(i).messageId).setProgress((int) (progress * 100));
                            }
                        }
                    }
                }
            }
        };

        @Override
        public void onClick(View view) {

        }
        @Override
        public boolean onLongClick(View view) {
            return true;
        }
        private void setSendMessageStatus() //设置发出消息的状态
        {
            // Statuses 0 and 1 show the spinner, 2 hides both views, and 3 shows the failure icon.
            // Other values leave both views as the recycled row had them.
            switch (mMessage.status) {
                case 0:
                case 1:
                    if (mStatusView != null) {
                        mStatusView.setVisibility(View.GONE);
                    }
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (mStatusView != null) {
                        mStatusView.setVisibility(View.GONE);
                    }
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (mStatusView != null) {
                        mStatusView.setVisibility(View.VISIBLE);
                    }
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
