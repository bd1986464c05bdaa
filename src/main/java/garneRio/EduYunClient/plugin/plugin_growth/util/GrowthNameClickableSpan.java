/*
 * Colours a user's name in growth text with growth2_name_color, drawn without underline, and opens
 * that user's centre through the host interface when tapped.
 */
package garneRio.EduYunClient.plugin.plugin_growth.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * A user's name inside a growth text: drawn in the link colour without underline, a tap opens
 * that user's centre.
 */
public class GrowthNameClickableSpan extends ClickableSpan {
    private final Context context;
    private final long uid;

    public GrowthNameClickableSpan(Context context, long uid) {
        this.context = context;
        this.uid = uid;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The colour is read from the stored context's resources on every draw.
        ds.setColor(context.getResources().getColor(R.color.growth2_name_color));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Taps do nothing unless the span was built with an Activity context, because the host
        // call takes an Activity.
        if (context instanceof Activity)
            HostImpl.getHostInterface(context).goUserCenterActivity((Activity) context, uid);
    }
}
