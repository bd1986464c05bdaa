package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The options chosen in a choice field, kept as its value (the options joined by commas). With a
 * single choice, another option can be taken only after the chosen one is tapped off.
 */
public class OASelectParamUtils {
    private final List<String> selected = new ArrayList<>();

    public void parseParam(String value) {
        selected.clear();
        if (TextUtils.isEmpty(value))
            return;
        for (String s : value.split(","))
            if (!s.isEmpty())
                selected.add(s);
    }

    /** Whether the tap changed the choice. */
    public boolean clickParam(Activity activity, String param, boolean multi) {
        if (selected.contains(param)) {
            selected.remove(param);
            return true;
        }
        if (!multi && !selected.isEmpty()) {
            Toast.makeText(activity, "只能选择一项，请先取消已选择的选项", Toast.LENGTH_SHORT).show();
            return false;
        }
        selected.add(param);
        return true;
    }

    public boolean isSelect(String param) {
        return selected.contains(param);
    }

    public String getStringParam() {
        return TextUtils.join(",", selected);
    }
}
