/*
 * Holds permission name strings as constants in a nested permission class. Four of them use the
 * app's own package-based prefix, and two are platform android.permission names.
 */
package garneRio.EduYunClient;

public final class Manifest {
    public static final class permission {
        public static final String INCOMING_CALL = "garneRio.EduYunClient.Gaoxinshixiao.permission.INCOMING_CALL";
        public static final String RECEIVE_MSG = "garneRio.EduYunClient.Gaoxinshixiao.permission.RECEIVE_MSG";
        /**
         * DEVICE_POWER and WRITE_MEDIA_STORAGE are platform permission strings rather than ones
         * the app defines.
         */
        public static final String DEVICE_POWER = "android.permission.DEVICE_POWER";
        public static final String MIPUSH_RECEIVE = "garneRio.EduYunClient.Gaoxinshixiao.permission.MIPUSH_RECEIVE";
        public static final String C2D_MESSAGE = "garneRio.EduYunClient.Gaoxinshixiao.permission.C2D_MESSAGE";
        public static final String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
    }
}
