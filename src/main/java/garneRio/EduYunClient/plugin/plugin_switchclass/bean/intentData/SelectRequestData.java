package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;
import java.util.ArrayList;

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;

/**
 * What SubjectAndClassRoomListActivity shows: the request's kind, which lesson is picked
 * (table_num 0 the original, 1 the new one), the week and the lessons already chosen.
 */
public class SelectRequestData implements Serializable {
    public int CHANGE_CLASS_TYPE;
    public int table_num;
    public int sep_week;
    public int request_id;
    public int class_id;
    public ArrayList<ChoseTimeTable> choseTimeTables = new ArrayList<>();
    public SDEnum changeSdEnum_classdata;
    public SDEnum changeSdEnum_sepWeek;

    public SelectRequestData() {
    }

    public SelectRequestData(LessonChangeApplyDetail detail) {
        CHANGE_CLASS_TYPE = detail.request_type;
        request_id = detail.request_id;
        class_id = detail.class_id;
    }
}
