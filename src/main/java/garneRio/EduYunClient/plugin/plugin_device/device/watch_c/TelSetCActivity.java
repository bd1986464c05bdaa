package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import garneRio.EduYunClient.plugin.plugin_device.device.tel.card.TelActivity;

/**
 * 电话号码 of a watch C (type 8): its three family numbers (7/306, 7/307).
 */
public class TelSetCActivity extends TelActivity {

    @Override
    protected String title() {
        return "手表号码";
    }

    @Override
    protected int getSub() {
        return 306;
    }

    @Override
    protected int setSub() {
        return 307;
    }
}
