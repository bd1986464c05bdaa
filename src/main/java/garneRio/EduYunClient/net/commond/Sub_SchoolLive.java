package garneRio.EduYunClient.net.commond;

/**
 * Sub commands of FunctionSchoolLive.aspx (main command 27): campus live.
 */
public class Sub_SchoolLive {
    public static final int CREATE_VEDIO_NAME = 1;//创建直播名称
    public static final int END_LIVE = 2;//结束直播
    public static final int PERSONAL_CENTER = 3;//个人中心
    public static final int ACCUSATION = 4;//举报
    public static final int UPLOAD_RECORD = 220;//上传录制的校园视频
    public static final int GET_RANK = 221;//守护榜和贡献榜
    public static final int ACCUSATION_TYPES = 222;//举报类型
    public static final int GET_GIFT = 223;//礼物列表和剩余积分
    public static final int SEND_GIFT = 224;//送礼物
    public static final int USER_INFO = 225;//直播间用户信息
    public static final int SET_CONCERN = 226;//关注/取消关注
    public static final int SET_MUTE = 227;//禁言/解除禁言
    public static final int KICK = 228;//踢出直播间
    public static final int HOME_PAGE = 229;//首页标签和申请状态
    public static final int LIVE_LIST = 230;//某标签下的直播列表
    public static final int LIVE_DETAIL = 231;//进入直播间
    public static final int START_LIVING = 232;//开始直播
    public static final int LIVING_MEMBER = 233;//直播间成员
    public static final int THUMB_UP = 234;//点赞
    public static final int QUIT_LIVE = 235;//退出直播间
    public static final int SHARE_LIVE = 236;//分享回调
    public static final int MY_VIEW = 237;//观看记录
    public static final int DELETE_MY_VIEW = 238;//删除观看记录
    public static final int APPLY_LIVE = 239;//申请直播权限
}
