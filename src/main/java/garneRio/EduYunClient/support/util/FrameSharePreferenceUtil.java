/*
 * Reads and writes int, string and object values in private SharedPreferences files chosen by
 * name. An object is written with Java serialization, Base64-encoded without line breaks and
 * prefixed with "obj:"; getObjectSpParams uses that prefix to tell such values from plain strings,
 * which it returns unchanged. Every write uses apply, so it runs asynchronously and gives no
 * success flag.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Values kept in named SharedPreferences files. Objects are stored serialized, as Base64 text.
 */
public class FrameSharePreferenceUtil {
    /**
     * Marks a stored value as a serialized object rather than plain text.
     */
    private static final String OBJECT_PREFIX = "obj:";

    private static SharedPreferences sp(Context context, String name) {
        // Goes through the application context, so callers on any screen reach the same named
        // file.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void saveToSp(Context context, String spName, String key, int value) {
        sp(context, spName).edit().putInt(key, value).apply();
    }

    /** 0 when nothing is stored. */
    public static int getIntTosp(Context context, String spName, String key) {
        return sp(context, spName).getInt(key, 0);
    }

    public static void saveStringToSp(Context context, String spName, String key, String value) {
        sp(context, spName).edit().putString(key, value).apply();
    }

    /**
     * A null object removes the key; an object that can't be serialized is not stored.
     */
    public static void saveObjectToSp(Context context, String spName, String key, Object object) {
        if (object == null) {
            sp(context, spName).edit().remove(key).apply();
            return;
        }
        // A non-serializable object is skipped without notice, and any earlier value under the key
        // stays.
        if (!(object instanceof Serializable))
            return;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            sp(context, spName).edit().putString(key, OBJECT_PREFIX
                    + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored object, a text stored with saveStringToSp as itself, or null when nothing (or
     * nothing readable) is stored.
     */
    public static Object getObjectSpParams(Context context, String spName, String key) {
        String value = sp(context, spName).getString(key, null);
        if (value == null || !value.startsWith(OBJECT_PREFIX))
            return value;
        try {
            // The marker is stripped before decoding. Corrupt data, or a class that no longer
            // deserializes, ends in the catch and gives null.
            byte[] bytes = Base64.decode(value.substring(OBJECT_PREFIX.length()), Base64.NO_WRAP);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
