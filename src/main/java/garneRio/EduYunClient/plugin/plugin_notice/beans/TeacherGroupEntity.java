package garneRio.EduYunClient.plugin.plugin_notice.beans;

import java.io.Serializable;

/** A teacher group of the school that a notice is signed by (id 0: none). */
public class TeacherGroupEntity implements Serializable {
    public int id;
    public String name;
}
