/*
 * Holds the choices of a class, teacher or subject field and writes them back into the form. The
 * constructor rebuilds the choices from the form's value and show_value; resetSelect replaces them
 * and rewrites both fields, so the form and this object stay in step.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.SDEnum;

/**
 * The classes, teachers or subjects chosen in a field: kept in the form as the ids joined by
 * commas (value) and the names joined by "、" (show_value).
 */
public class OASelectSDEnumUtils {
    private final OAForm mForm;
    private final ArrayList<SDEnum> select = new ArrayList<>();

    public OASelectSDEnumUtils(OAForm form) {
        mForm = form;
        if (!TextUtils.isEmpty(form.value)) {
            // Ids and names are paired by position: value "3,7" with show_value "甲、乙" gives (3, 甲)
            // and (7, 乙); with fewer names the extra ids get "". An id that is not a number throws
            // NumberFormatException.
            String[] ids = form.value.split(","), names = TextUtils.isEmpty(form.show_value) ? new String[0] : form.show_value.split("、");
            for (int i = 0; i < ids.length; i++)
                select.add(new SDEnum(Long.parseLong(ids[i].trim()), i < names.length ? names[i] : ""));
        }
    }

    /** The chosen ids, or null when none is chosen. */
    public HashSet<Long> getSelectIds() {
        // Null rather than an empty set, which the class chooser reads as "nothing chosen before".
        if (select.isEmpty())
            return null;
        HashSet<Long> ids = new HashSet<>();
        for (SDEnum e : select)
            ids.add(e.id);
        return ids;
    }

    public ArrayList<SDEnum> getSelect() {
        // A copy, so changes by the caller do not touch the choices held here.
        return new ArrayList<>(select);
    }

    public String getShowText() {
        return mForm.show_value;
    }

    /**
     * Elements are cast to SDEnum; a null list clears the choices and sets both form fields to "".
     */
    public void resetSelect(ArrayList list) {
        select.clear();
        StringBuilder ids = new StringBuilder(), names = new StringBuilder();
        for (Object o : list == null ? new ArrayList<>() : list) {
            SDEnum e = (SDEnum) o;
            select.add(e);
            ids.append(ids.length() > 0 ? "," : "").append(e.id);
            names.append(names.length() > 0 ? "、" : "").append(e.name);
        }
        // Ids are joined by "," and names by "、", the same separators the constructor splits on,
        // so a field can be read back.
        mForm.value = ids.toString();
        mForm.show_value = names.toString();
    }
}
