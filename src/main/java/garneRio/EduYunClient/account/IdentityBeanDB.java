/*
 * Stores each account's identities in a table of the app database and refreshes them from the
 * server. Each public method queues its work on the single-thread IDENTITY_SEXEC, so reads,
 * replacements and column updates run in the order submitted. Listeners are also called on that
 * thread. getUserIdentity first offers the stored rows, if any, and then, when the server answers,
 * replaces the rows for that uid and offers the new list. A listener may therefore be called
 * twice.
 */
package garneRio.EduYunClient.account;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.base.baseDAOImpl;
import garneRio.EduYunClient.support.db.dbdata.BaseDBHelper;

/**
 * The identities of each account, kept in the app's database. Every read and write runs on
 * IDENTITY_SEXEC, one after the other.
 */
public class IdentityBeanDB extends baseDAOImpl<IdentityBean> {
    /**
     * A single thread, so a delete and the insert that follows it never interleave with another
     * identity read or write.
     */
    public static final ExecutorService IDENTITY_SEXEC = Executors.newSingleThreadExecutor();
    private static IdentityBeanDB instance;

    private IdentityBeanDB(Context context) {
        // Each time a writable database opens, the table's creation SQL runs, so the IdentityBean
        // table exists before any query here. A read-only database is skipped because it cannot
        // execute that statement.
        super(new BaseDBHelper(context) {
            @Override
            public void onOpen(SQLiteDatabase db) {
                super.onOpen(db);
                if (!db.isReadOnly())
                    db.execSQL(createSql(IdentityBean.class));
            }
        });
    }

    public static synchronized IdentityBeanDB getInstance(Context context) {
        // Keeps the application context, so the singleton holds no Activity.
        if (instance == null)
            instance = new IdentityBeanDB(context.getApplicationContext());
        return instance;
    }

    @Override
    protected void ClassFromCursor(IdentityBean obj, Cursor cursor) throws IllegalAccessException {
        fieldsFromCursor(obj, cursor);
    }

    public static List<IdentityBean> parse(JSONArray array) {
        List<IdentityBean> list = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(new IdentityBean(array.optJSONObject(i)));
        return list;
    }

    /**
     * Hands the listener the identities kept for uid, then asks the server (3,3) and hands it
     * those, kept in their place; a failed request hands null and the message.
     */
    public static void getUserIdentity(Activity activity, final long uid, final IdentityBean.onIdentityBeansListener listener) {
        final Context context = activity.getApplicationContext();
        IDENTITY_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                List<IdentityBean> list = getInstance(context).rawQuery("select * from IdentityBean where uid = ?",
                        new String[]{String.valueOf(uid)});
                // An empty local result calls nothing, so for a new account the listener hears
                // only from the server.
                if (!list.isEmpty())
                    listener.onIdentityBeans(list, null);
            }
        });
        // uid is a long, so the concatenation gives valid JSON such as {"uid":42}.
        String json = "{\"uid\":" + uid + "}";
        new TcpClient(activity, 3, 3, json, new onTcpListener() {
            @Override
            public void onResult(Context c, final TcpResult result) {
                // The local read was queued first, so when stored rows exist the listener receives
                // them before the server's list.
                IDENTITY_SEXEC.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<IdentityBean> list = null;
                        // Unless the reply succeeds and parses, its content is passed on as the
                        // error message.
                        String error = result.getContent();
                        try {
                            if (result.isSuccessed()) {
                                list = parse(new JSONObject(result.getContent()).optJSONArray("identities"));
                                // The rows are saved before the listener runs, so a listener that
                                // reads the table again finds the new rows.
                                save(context, uid, list);
                                error = null;
                            }
                        } catch (Exception e) {
                            // A parse or save failure sets a fixed message; list keeps whatever
                            // was parsed before the failure.
                            error = "数据异常";
                        }
                        listener.onIdentityBeans(list, error);
                    }
                });
            }
        }).start();
    }

    /**
     * Replaces the identities kept for uid.
     */
    public static void saveUserIdentity(final Context context, final long uid, final List<IdentityBean> list) {
        IDENTITY_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                save(context, uid, list);
            }
        });
    }

    private static void save(Context context, long uid, List<IdentityBean> list) {
        IdentityBeanDB db = getInstance(context);
        SQLiteDatabase database = null;
        try {
            database = db.dbHelper.getWritableDatabase();
            // The uid's rows are deleted first, so identities the server no longer returns
            // disappear when replace writes the list.
            database.delete(db.tableName, "uid = ?", new String[]{String.valueOf(uid)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The database is closed before replace runs.
            if (database != null)
                database.close();
        }
        // replace runs even when the delete failed.
        db.replace(list);
    }

    /**
     * Writes the named columns of one identity.
     */
    public static void updateIdentityDB(Context context, final IdentityBean bean, final String[] columns) {
        final Context app = context.getApplicationContext();
        IDENTITY_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                // Only the named columns are written; the other columns keep their stored values.
                getInstance(app).update(bean, columns);
            }
        });
    }
}
