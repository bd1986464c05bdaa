package garneRio.EduYunClient.plugin.plugin_evaluate.interfaces;

/** A choice picked in a level list: its name and id. */
public interface CallbackLevel {
    void callbackLevel(String name, int id);
}
