package garneRio.EduYunClient.webView.mall.Entity;

import java.io.Serializable;

/**
 * One class in the mall's class picker: its id, its name and whether it is chosen.
 */
public class MallClassEntity implements Serializable {
    public int classID;
    public String className;
    public boolean bChosed;
}
