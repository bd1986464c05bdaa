package garneRio.EduYunClient.net.commond;

/**
 * Sub commands of FunctionSchoolLive.aspx (main command 27): campus live.
 */
public class Sub_SchoolLive {
    public static final int CREATE_VEDIO_NAME = 1;//创建直播名称
    public static final int END_LIVE = 2;//结束直播
    public static final int PERSONAL_CENTER = 3;//个人中心
    public static final int ACCUSATION = 4;//举报
}
