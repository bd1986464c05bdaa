package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

/** A tap on a user (an avatar or a chat line) in a live room. */
public interface onClickUserListener {
    void onClickUser(long uid);
}
