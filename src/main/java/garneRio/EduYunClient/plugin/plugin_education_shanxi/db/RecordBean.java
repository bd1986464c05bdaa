/*
 * Holds the text of one search-history record.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.db;

public class RecordBean {
    public String name;

    public RecordBean(String name) {
        this.name = name;
    }
}
