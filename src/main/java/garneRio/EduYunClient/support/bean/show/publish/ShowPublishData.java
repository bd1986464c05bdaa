package garneRio.EduYunClient.support.bean.show.publish;

/**
 * A post waiting in ShowDBImpl's publish queue: its text, type and phase ids ("1,2"), optional
 * address and its pictures or video (list, see ShowPicP.getArrayStr).
 */
public class ShowPublishData {
    public String key;
    public String addr;
    public int pic_type;
    public String type_ids;
    public String phase_ids;
    public String show_title;
    public long create_time;
    public String list;
}
