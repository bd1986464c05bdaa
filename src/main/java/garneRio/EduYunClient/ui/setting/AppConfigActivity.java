/*
 * Displays the current display metrics as text for checking screen adaptation. A DisplayMetrics
 * subclass is filled from the default display, and its overridden toString lists the chosen fields
 * one per line.
 */
package garneRio.EduYunClient.ui.setting;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class AppConfigActivity extends BaseTitleActivity
{
    @Override
    public void initTitle()
    {
        setTitleMiddle("屏幕适配信息");
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_app_config);
        TextView tv_app_config = findViewById(R.id.tv_appconfig);
        // The subclass exists only for its toString; getMetrics fills the inherited public fields.
        MDisplayMetrics mDisplayMetrics = new MDisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        tv_app_config.setText(mDisplayMetrics.toString());
    }

    private static class MDisplayMetrics extends DisplayMetrics
    {
        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            // Each value goes on its own line, for example density=3.0 followed by densityDpi=480.
            sb.append("DisplayMetrics:")
                    .append("\ndensity=").append(density)
                    .append("\ndensityDpi=").append(densityDpi)
                    .append("\nwidth=").append(widthPixels)
                    .append("\nheight=").append(heightPixels)
                    .append("\nscaledDensity=").append(scaledDensity)
                    .append("\nxdpi=").append(xdpi)
                    .append("\nydpi=").append(ydpi);
            return sb.toString();
        }
    }
}
