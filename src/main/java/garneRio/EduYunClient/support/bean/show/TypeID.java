/*
 * Maps a show type between the server's JSON, the show_type table and the text lists show. parse
 * fills only the id and name, leaving both flags 0, so stored flags must be set afterwards.
 */
package garneRio.EduYunClient.support.bean.show;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A show type (24/2). flag_publish: chosen for the next post; flag_select: shown by the list filter.
 */
@db_table(name = "show_type")
public class TypeID {
    /**
     * type_id is the row key of show_type.
     */
    @db_primarykey
    @db_column(name = "type_id")
    public int type_id;
    @db_column(name = "type_name")
    public String type_name;
    @db_column(name = "flag_publish")
    public int flag_publish;
    @db_column(name = "flag_select")
    public int flag_select;

    public static TypeID parse(JSONObject json) {
        TypeID id = new TypeID();
        // optInt and optString never throw: a missing key gives 0 and "".
        id.type_id = json.optInt("type_id");
        id.type_name = json.optString("type_name");
        return id;
    }

    /** The ids as the server takes them, e.g. "1,3". */
    public static String getTypeIDs(List<TypeID> list) {
        List<Integer> ids = new ArrayList<>();
        for (TypeID id : list)
            ids.add(id.type_id);
        // Keeps list order; an empty list gives "", and one type gives just its id, e.g. "3".
        return TextUtils.join(",", ids);
    }

    @Override
    public String toString() {
        // Adapters that display the object show the type name.
        return type_name;
    }
}
