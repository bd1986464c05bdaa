/*
 * Holds every table as a JSON array of row objects inside one root object read from seed.json,
 * with login tokens, id counters and object bytes kept in maps, and reset reloads the root and
 * clears all three maps. On each load the position report times are shifted so that the newest
 * falls on today and the others keep their day gaps from it. Lookups compare numbers by value and
 * anything else as text, so a uid of 7 matches 7L, 7.0 or "7". nextId scans a table once for its
 * largest id-like number, then counts up from there in memory.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the server's database: tables (JSON arrays of row objects) seeded from
 * /backend/seed.json, login tokens and OSS objects, all in memory.
 */
public class Store {
    public static final int TYPE_STUDENT = 2;
    public static final int TYPE_PARENT = 1;
    public static final int TYPE_TEACHER = 0;
    public static final int TYPE_SCHOOL_ADMIN = 4;

    private JSONObject data;
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> counters = new HashMap<>();
    private final Map<String, byte[]> objects = Collections.synchronizedMap(new HashMap<String, byte[]>());

    public Store() {
        reset();
    }

    /** Drops everything written and reloads the seed. */
    public synchronized void reset() {
        try (InputStream in = open()) {
            data = new JSONObject(new String(Backend.readAll(in), StandardCharsets.UTF_8));
            List<JSONObject> positions = rows("positions");
            String newest = "";
            for (JSONObject p : positions)
                if (p.optString("report_time").compareTo(newest) > 0) newest = p.optString("report_time");
            for (JSONObject p : positions) {// the newest report is dated today, the others as many days before it as in the seed
                String t = p.getString("report_time");
                p.put("report_time", LocalDate.now().minusDays(ChronoUnit.DAYS.between(LocalDate.parse(t.substring(0, 10)),
                        LocalDate.parse(newest.substring(0, 10)))) + t.substring(10));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read backend/seed.json", e);
        }
        tokens.clear();
        counters.clear();
        objects.clear();
    }

    private static InputStream open() throws Exception {
        InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
        return in != null ? in : new FileInputStream(new File("stubs/backend/seed.json"));
    }

    /** The live root object: one array per table name. */
    public synchronized JSONObject seed() {
        return data;
    }

    public synchronized JSONArray table(String name) {
        JSONArray t = data.optJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            put(data, name, t);
        }
        return t;
    }

    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++)
            list.add(t.optJSONObject(i));
        return list;
    }

    /** Rows whose key equals value (numbers compare by value, otherwise as text). */
    public synchronized List<JSONObject> findAll(String table, String key, Object value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows(table))
            if (same(row.opt(key), value))
                list.add(row);
        return list;
    }

    public synchronized JSONObject find(String table, String key, Object value) {
        List<JSONObject> list = findAll(table, key, value);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized JSONObject user(long uid) {
        return find("users", "uid", uid);
    }

    public synchronized JSONObject insert(String table, JSONObject row) {
        table(table).put(row);
        return row;
    }

    /** Copies the keys of changes into the first row whose key equals value; returns it or null. */
    public synchronized JSONObject update(String table, String key, Object value, JSONObject changes) {
        JSONObject row = find(table, key, value);
        if (row != null)
            for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
                String k = it.next();
                put(row, k, changes.opt(k));
            }
        return row;
    }

    /** Removes every row whose key equals value; returns how many went. */
    public synchronized int delete(String table, String key, Object value) {
        JSONArray t = table(table);
        int n = 0;
        for (int i = t.length() - 1; i >= 0; i--)
            if (same(t.optJSONObject(i).opt(key), value)) {
                t.remove(i);
                n++;
            }
        return n;
    }

    /** A fresh id for a table: above every id-like value ("id", "uid", "*_id") already in it. */
    public synchronized long nextId(String table) {
        Long last = counters.get(table);
        if (last == null) {
            last = 0L;
            for (JSONObject row : rows(table))
                for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if ((k.equals("id") || k.equals("uid") || k.endsWith("_id")) && row.opt(k) instanceof Number)
                        last = Math.max(last, ((Number) row.opt(k)).longValue());
                }
        }
        counters.put(table, ++last);
        return last;
    }

    public synchronized String issueToken(long uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    public synchronized Long uidForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    /** OSS objects by "bucket/key". */
    public synchronized Map<String, byte[]> objects() {
        return objects;
    }

    /** Lower-case hex MD5, as password_md5 holds it. */
    public static String md5(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a JSON array holds value (numbers compare by value). */
    public static boolean contains(JSONArray array, Object value) {
        for (int i = 0; array != null && i < array.length(); i++)
            if (same(array.opt(i), value))
                return true;
        return false;
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null)
            return a == b;
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
