package garneRio.EduYunClient.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread that the app's own database reads and writes run on.
 */
public class DBUtil {
    public static final ExecutorService DB_THREAD = Executors.newSingleThreadExecutor();
}
