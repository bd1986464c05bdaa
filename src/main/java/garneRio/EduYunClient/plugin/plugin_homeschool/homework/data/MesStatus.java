package garneRio.EduYunClient.plugin.plugin_homeschool.homework.data;

import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.R;

/**
 * The homework states the server sends as mes_status: 0 published, 1 not yet handed in by anyone
 * (the sender may still edit), 2 handed in, 3 to be handed in, 4 corrected.
 */
public class MesStatus {
    public static final int PUBLISHED = 0;
    public static final int EDITABLE = 1;
    public static final int SUBMITTED = 2;
    public static final int NEED_SUBMIT = 3;
    public static final int CORRECTED = 4;

    /** Shows the stamp of states 2 to 4 and hides the image for the others. */
    public static void MesStatusShow(int mes_status, ImageView image) {
        int res;
        switch (mes_status) {
            case SUBMITTED:
                res = R.drawable.homework_status_submitted;
                break;
            case NEED_SUBMIT:
                res = R.drawable.homework_status_need_submit;
                break;
            case CORRECTED:
                res = R.drawable.homework_status_corrected;
                break;
            default:
                image.setVisibility(View.GONE);
                return;
        }
        image.setImageResource(res);
        image.setVisibility(View.VISIBLE);
    }

    public static String text(int mes_status) {
        switch (mes_status) {
            case SUBMITTED:
                return "已提交";
            case NEED_SUBMIT:
                return "待提交";
            case CORRECTED:
                return "已批改";
            default:
                return "";
        }
    }
}
