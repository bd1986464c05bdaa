/*
 * Holds one news category label parsed from a server JSON object. Two labels are equal when their
 * id and name match, ignoring sort, and isListEquals applies that rule position by position across
 * two lists.
 */
package garneRio.EduYunClient.ui.edunews.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class EduNewsLabelBean implements Serializable {
    public String name;
    public int id;//类型id
    public int sort;

    public EduNewsLabelBean(JSONObject object) {
        // name stays null when the key is missing or holds JSON null, while id and sort default to
        // 0.
        if (!object.isNull("name")) {
            name = object.optString("name");
        }
        id = object.optInt("id");
        sort = object.optInt("sort");
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof EduNewsLabelBean)) return false;
        EduNewsLabelBean bean = (EduNewsLabelBean) o;
        return id == bean.id && TextUtils.equals(name, bean.name);
    }

    /**
     * Returns false when either list is null, so a null list matches nothing, not even another
     * null. It is also false for the same labels in a different order.
     */
    public static boolean isListEquals(List<EduNewsLabelBean> list1, List<EduNewsLabelBean> list2) {
        if (list1 == null || list2 == null) return false;
        int size = list1.size();
        if (size != list2.size()) return false;
        for (int i = 0; i < size; i++) {
            if (!list1.get(i).equals(list2.get(i))) return false;
        }
        return true;
    }
}
