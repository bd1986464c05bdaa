/*
 * Carries a pick back from the lesson-picking screen: the chosen cell and its class-hour row, the
 * week and class options, and the chosen slot list. Every field starts null until set.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData;

import java.io.Serializable;
import java.util.ArrayList;

import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeTableBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;

/**
 * The pick SubjectAndClassRoomListActivity returns.
 */
public class SelectResultData implements Serializable {
    public LessonChangeTimeTableBean.LessonChangeTable ChangeTable_subject;
    public LessonChangeTimeTableBean.LessonChangeTimeTable changeTimeTable_class_hour;
    public SDEnum changeSdEnum_sepWeek;
    public SDEnum changeSdEnum_classdata;
    public ArrayList<ChoseTimeTable> choseTimeTables;
}
