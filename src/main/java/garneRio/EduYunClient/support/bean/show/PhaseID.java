/*
 * Maps a school phase between the server's JSON, the show_phase table and the text lists show.
 * parse fills only the id and name, leaving both flags 0, so stored flags must be set afterwards.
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
 * A school phase (24/2). flag_publish: chosen for the next post; flag_select: shown by the list filter.
 */
@db_table(name = "show_phase")
public class PhaseID {
    /**
     * phase_id is the row key of show_phase.
     */
    @db_primarykey
    @db_column(name = "phase_id")
    public int phase_id;
    @db_column(name = "phase_name")
    public String phase_name;
    @db_column(name = "flag_publish")
    public int flag_publish;
    @db_column(name = "flag_select")
    public int flag_select;

    public static PhaseID parse(JSONObject json) {
        PhaseID id = new PhaseID();
        // optInt and optString never throw: a missing key gives 0 and "".
        id.phase_id = json.optInt("phase_id");
        id.phase_name = json.optString("phase_name");
        return id;
    }

    /** The ids as the server takes them, e.g. "1,2". */
    public static String getPhaseIDs(List<PhaseID> list) {
        List<Integer> ids = new ArrayList<>();
        for (PhaseID id : list)
            ids.add(id.phase_id);
        // Keeps list order; an empty list gives "", and one phase gives just its id, e.g. "4".
        return TextUtils.join(",", ids);
    }

    @Override
    public String toString() {
        // Adapters that display the object show the phase name.
        return phase_name;
    }
}
