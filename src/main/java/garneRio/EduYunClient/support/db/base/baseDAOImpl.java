/*
 * Maps annotated bean classes onto SQLite tables by reflection. The constructor reads the
 * subclass's type argument and collects its db_column fields once. Writes turn each bean into
 * ContentValues, and reads fill new beans through the subclass's ClassFromCursor. Every write goes
 * through write, one transaction per list. Every method opens the helper's database and closes it
 * before returning, so nothing is held between calls. Failures are printed and swallowed: writes
 * roll back and return -1, and queries return the rows read so far.
 */
package garneRio.EduYunClient.support.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table of beans whose class names its table with db_table and its columns with db_column
 * (db_primarykey marks the key columns). Each call opens the database and closes it again.
 */
public abstract class baseDAOImpl<T> {
    protected SQLiteOpenHelper dbHelper;
    protected String tableName;
    /**
     * Key column names in field order; keyWhere and keyArgs both rely on this same order.
     */
    protected List<String> primarykeys = new ArrayList<>();
    protected Class<T> clazz;
    /**
     * Every db_column field of T and of its superclasses, made accessible; all reads and writes
     * iterate this one list.
     */
    private final List<Field> columns = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public baseDAOImpl(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        // Works only when the runtime class directly extends baseDAOImpl with a concrete type, as
        // ChatDBImpl extends baseDAOImpl<ChatMsgInfo>; otherwise the cast or the index fails.
        clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        tableName = tableName(clazz);
        for (Field field : columnFields(clazz)) {
            columns.add(field);
            // A key field is seen only if it also carries db_column, since columnFields collects
            // nothing else; its column name comes from that annotation.
            if (field.isAnnotationPresent(db_primarykey.class))
                primarykeys.add(field.getAnnotation(db_column.class).name());
        }
    }

    public static String tableName(Class<?> clazz) {
        db_table table = clazz.getAnnotation(db_table.class);
        return table == null ? clazz.getSimpleName() : table.name();
    }

    public static List<Field> columnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class up to, but not including, Object, so columns declared in bean
        // superclasses are stored too; subclass fields come first.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields())
                if (field.isAnnotationPresent(db_column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
        return fields;
    }

    /**
     * The CREATE TABLE statement for a bean class.
     */
    public static String createSql(Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
        List<String> keys = new ArrayList<>();
        for (Field field : columnFields(clazz)) {
            String name = field.getAnnotation(db_column.class).name();
            Class<?> type = field.getType();
            // String maps to TEXT, float and double (boxed or not) to REAL, and every other type,
            // booleans and longs included, to INTEGER.
            String sqlType = type == String.class ? "TEXT" : (type == float.class || type == double.class
                    || type == Float.class || type == Double.class) ? "REAL" : "INTEGER";
            sql.append(name).append(' ').append(sqlType).append(", ");
            if (field.isAnnotationPresent(db_primarykey.class))
                keys.add(name);
        }
        // Each column ends with ", ". With no keys the last one is cut; otherwise the key clause
        // closes the list. For example, a String key id and an int n give "CREATE TABLE IF NOT
        // EXISTS T (id TEXT, n INTEGER, PRIMARY KEY (id))".
        if (keys.isEmpty())
            sql.setLength(sql.length() - 2);
        else
            sql.append("PRIMARY KEY (").append(android.text.TextUtils.join(",", keys)).append(')');
        return sql.append(')').toString();
    }

    /**
     * Subclasses fill one bean from the cursor's current row; calling fieldsFromCursor is enough
     * when the column names match the fields.
     */
    protected abstract void ClassFromCursor(T obj, Cursor cursor) throws IllegalAccessException;

    /**
     * Fills the bean's fields from the cursor's row by column name.
     */
    protected void fieldsFromCursor(T obj, Cursor cursor) throws IllegalAccessException {
        for (Field field : columns) {
            int index = cursor.getColumnIndex(field.getAnnotation(db_column.class).name());
            // A column absent from the query, or NULL in the row, leaves the field at its
            // constructor value.
            if (index < 0 || cursor.isNull(index))
                continue;
            Class<?> type = field.getType();
            // The branch is chosen by the field's declared type, and types not listed are skipped.
            // Booleans are read from integers, so any non-zero value is true.
            if (type == String.class)
                field.set(obj, cursor.getString(index));
            else if (type == long.class || type == Long.class)
                field.set(obj, cursor.getLong(index));
            else if (type == int.class || type == Integer.class)
                field.set(obj, cursor.getInt(index));
            else if (type == short.class || type == Short.class)
                field.set(obj, cursor.getShort(index));
            else if (type == double.class || type == Double.class)
                field.set(obj, cursor.getDouble(index));
            else if (type == float.class || type == Float.class)
                field.set(obj, cursor.getFloat(index));
            else if (type == boolean.class || type == Boolean.class)
                field.set(obj, cursor.getInt(index) != 0);
        }
    }

    /**
     * Writes the bean's columns (only those named, when columns is not null) into values.
     */
    protected void setContentValues(T obj, ContentValues values, String[] names) throws IllegalAccessException {
        // values is reused across the beans of one write, so the previous bean's columns must be
        // cleared first.
        values.clear();
        List<String> only = names == null ? null : Arrays.asList(names);
        for (Field field : columns) {
            String name = field.getAnnotation(db_column.class).name();
            // Key columns are written even when names leaves them out, so an update of {"isRead"}
            // also puts the unchanged key values into the row.
            if (only != null && !only.contains(name) && !primarykeys.contains(name))
                continue;
            Object value = field.get(obj);
            // A null field becomes SQL NULL, a Boolean becomes 1 or 0, and any other value becomes
            // its toString text.
            if (value == null)
                values.putNull(name);
            else if (value instanceof Boolean)
                values.put(name, (Boolean) value ? 1 : 0);
            else if (value instanceof Number)
                values.put(name, value.toString());
            else
                values.put(name, value.toString());
        }
    }

    /**
     * For example, keys id and uid give "id = ? and uid = ?", in the order keyArgs fills its
     * values.
     */
    private String keyWhere() {
        StringBuilder where = new StringBuilder();
        for (String key : primarykeys) {
            if (where.length() > 0)
                where.append(" and ");
            where.append(key).append(" = ?");
        }
        return where.toString();
    }

    /**
     * Places each key field's value at its index in primarykeys, matching keyWhere's placeholders;
     * values are sent as text via String.valueOf.
     */
    private String[] keyArgs(T obj) throws IllegalAccessException {
        String[] args = new String[primarykeys.size()];
        for (Field field : columns) {
            int i = primarykeys.indexOf(field.getAnnotation(db_column.class).name());
            if (i >= 0)
                args[i] = String.valueOf(field.get(obj));
        }
        return args;
    }

    private static final int INSERT = 0, REPLACE = 1, UPDATE = 2, DELETE = 3, TRUNCATE = 4;

    /**
     * One statement per bean in one transaction: INSERT, REPLACE, UPDATE of the named columns (all
     * when null) or DELETE, the last two by the bean's keys; TRUNCATE empties the table first, then
     * inserts, even for an empty list. Answers the last inserted row, else -1.
     */
    private long write(List<T> list, int op, String[] names) {
        // && binds before ||, so a null list always returns -1, and an empty one does too unless
        // the table is being truncated.
        if (list == null || list.isEmpty() && op != TRUNCATE)
            return -1;
        SQLiteDatabase db = null;
        long row = -1;
        try {
            db = dbHelper.getWritableDatabase();
            // One transaction covers the whole list. An exception skips setTransactionSuccessful,
            // so endTransaction below rolls back every statement, the truncate included.
            db.beginTransaction();
            if (op == TRUNCATE)
                db.delete(tableName, null, null);
            ContentValues values = new ContentValues();
            for (T obj : list) {
                if (op == DELETE) {
                    db.delete(tableName, keyWhere(), keyArgs(obj));
                    continue;
                }
                // UPDATE and DELETE match rows by the bean's key columns. row keeps only the last
                // INSERT or REPLACE result, and Android's insert returns -1 on failure.
                setContentValues(obj, values, names);
                if (op == UPDATE)
                    db.update(tableName, values, keyWhere(), keyArgs(obj));
                else
                    row = op == REPLACE ? db.replace(tableName, null, values) : db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also runs after a failure, as long as the database was opened, so the transaction is
            // ended and the connection closed.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return row;
    }

    public long insert(T obj) {
        return write(java.util.Collections.singletonList(obj), INSERT, null);
    }

    public void insert(List<T> list) {
        write(list, INSERT, null);
    }

    /** Empties the table, then inserts the list (a cached copy of a server list). */
    public void truncateAndInsert(List<T> list) {
        // Null becomes an empty list, because write returns early on null even for TRUNCATE; an
        // empty list just clears the table.
        write(list == null ? java.util.Collections.<T>emptyList() : list, TRUNCATE, null);
    }

    public long replace(T obj) {
        return write(java.util.Collections.singletonList(obj), REPLACE, null);
    }

    public void replace(List<T> list) {
        write(list, REPLACE, null);
    }

    /**
     * Sets the named columns (all when null) of the rows with the beans' keys.
     */
    public void update(List<T> list, String[] names) {
        write(list, UPDATE, names);
    }

    public void update(T obj, String[] names) {
        update(java.util.Collections.singletonList(obj), names);
    }

    public void delete(T obj) {
        write(java.util.Collections.singletonList(obj), DELETE, null);
    }

    /**
     * "?,?,?" for a comma-separated id list such as "12,34", its ids added to args.
     */
    public static String inArgs(CharSequence ids, List<String> args) {
        // Blank pieces are skipped and the rest trimmed. For example, "12, ,34" gives "?,?" and
        // adds "12" and "34" to args; no ids gives an empty string.
        StringBuilder marks = new StringBuilder();
        for (String id : ids.toString().split(",")) {
            if (id.trim().isEmpty())
                continue;
            marks.append(marks.length() == 0 ? "?" : ",?");
            args.add(id.trim());
        }
        return marks.toString();
    }

    public void delete(List<T> list) {
        write(list, DELETE, null);
    }

    public List<T> getAll() {
        return rawQuery("select * from " + tableName, null);
    }

    public List<T> rawQuery(String sql, String[] args) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                // T needs an accessible no-argument constructor; if newInstance or ClassFromCursor
                // throws, the rows read so far are returned.
                T obj = clazz.newInstance();
                ClassFromCursor(obj, cursor);
                list.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return list;
    }
}
