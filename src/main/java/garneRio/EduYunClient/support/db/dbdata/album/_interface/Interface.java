package garneRio.EduYunClient.support.db.dbdata.album._interface;

/**
 * Listeners of the album store.
 */
public class Interface {
    /** change_type 1: the album list changed. */
    public interface OnLocalDataChangedListener {
        void onLocalDataChanged(int change_type);
    }
}
