package garneRio.EduYunClient.support.db.dbdata.chat.utils;

public class ChatTypeUtils {
    //聊天类型: 单聊, 班级, 家庭圈, 群组
    public enum ChatType {
        SINGLE, CLASS, FAMILY, GROUP
    }
}
