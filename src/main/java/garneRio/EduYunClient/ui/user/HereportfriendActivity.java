/*
 * Reports the user whose id arrives in the "uid" extra, with exactly one of six reasons. Each
 * reason row's click shows its own check image, hides the other five and stores reason code 1 to 6
 * in reason, where 0 means nothing picked yet. The title bar's right button refuses to submit
 * while reason is 0. Otherwise reportuserInfo sends the target id, the current account id and the
 * reason over TcpClient. tcpListener handles the matching reply: code 1 shows a dialog whose close
 * button finishes the screen, and other codes show a failure message.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//举报
public class HereportfriendActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * The six check images, in the order of reason codes 1 to 6; once a reason is picked, exactly
     * one of them is visible.
     */
    private ImageView yellowBox;
    private ImageView decptionBox;
    private ImageView insultBox;
    private ImageView bannerBox;
    private ImageView politcsBox;
    private ImageView tortBox;
    private long uid;
    /**
     * Selected reason code: 0 until the first pick, then 1 to 6. It never returns to 0, because
     * clicking the selected row again changes nothing.
     */
    private int reason = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_he_report_friend);
        uid = getIntent().getLongExtra("uid",0);
        init();
    }

    private void init() {
        yellowBox = (ImageView) findViewById(R.id.check_box_1);
        decptionBox= (ImageView) findViewById(R.id.check_box_2);
        insultBox= (ImageView) findViewById(R.id.check_box_3);
        bannerBox= (ImageView) findViewById(R.id.check_box_4);
        politcsBox= (ImageView) findViewById(R.id.check_box_5);
        tortBox = (ImageView) findViewById(R.id.check_box_6);
        // The clickable rows, not the check images, are wired to onClick; each row pairs with the
        // check image of the same position above.
        findViewById(R.id.he_report_yellow).setOnClickListener(this);
        findViewById(R.id.he_report_decption).setOnClickListener(this);
        findViewById(R.id.he_report_insult).setOnClickListener(this);
        findViewById(R.id.he_report_banner).setOnClickListener(this);
        findViewById(R.id.he_report_politcs).setOnClickListener(this);
        findViewById(R.id.he_report_tort).setOnClickListener(this);
    }

    //举报用户
    private void reportuserInfo(long reason) {
        // The parameter shadows the int field of the same name, which is widened to long by the
        // call from onClickRight.
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            object.put("uid_from", BaseData.getInstance(this).uid);
            object.put("reason", reason);
            // The indicator is dismissed only in tcpListener when the reply for this command pair
            // arrives.
            showLoad();
            new TcpClient(this, 3, 38, object.toString(), tcpListener).start();      //举报用户
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    onTcpListener tcpListener = new onTcpListener() {
        @Override
        public void onResult(Context mcontext, TcpResult result) {
            // A null result, or a reply for another command pair, is ignored without dismissing
            // the indicator.
            if (result == null) return;

            if (result.getMaincommond() == 3 && result.getSubcommond() == 38) {//举报
                dismissLoad();
                if (result.isSuccessed()) {
                    // The content is parsed as a reply code; only 1 means the report was accepted,
                    // and every other code shows the failure message.
                    int value = Integer.valueOf(result.getContent());
                    if (value == 1) {
                        // The dialog says the report was submitted and the account will be
                        // checked; the screen closes only when its close button is pressed.
                        CommonDialog.Build(HereportfriendActivity.this).setTitle("举报提示")
                                .setMessage("举报信息已提交，我们将对该账号真实情况进行核查，请耐心等待")
                                .setClose("知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }).showclose();
                    } else {
                        showMessage("举报失败");
                    }
                } else {
                    // On an unsuccessful result the content itself is shown as the error text.
                    showMessage(result.getContent());
                }
            }
        }
    };

    @Override
    public void onClickLeft() {
        finish();
    }

    @Override
    public void onClickRight() {
        // With no reason picked, nothing is sent and a prompt asks the user to choose one.
        if(reason == 0){
            showMessage("请选择举报原因");
            return;
        }
        reportuserInfo(reason);
    }


    @Override
    public void initTitle() {
        setTitleMiddle("举报");
        setDefaultBack();
        setTitleRight("提交 ");
    }

    @Override
    public void onClick(View v) {
        // Every case follows the same pattern: show the row's own check, hide the other five and
        // store its code. E.g. clicking the insult row after the yellow row hides check_box_1,
        // shows check_box_3 and changes reason from 1 to 3.
        switch (v.getId()){
            case R.id.he_report_yellow:
                // The inequality check makes a repeated click on the already selected row a no-op,
                // so a choice can be switched but never cleared.
                if(reason != 1){
                    yellowBox.setVisibility(View.VISIBLE);
                    decptionBox.setVisibility(View.GONE);
                    insultBox.setVisibility(View.GONE);
                    bannerBox.setVisibility(View.GONE);
                    politcsBox.setVisibility(View.GONE);
                    tortBox.setVisibility(View.GONE);
                    reason = 1;
                }
                break;
            case R.id.he_report_decption:
                if(reason != 2){
                    yellowBox.setVisibility(View.GONE);
                    decptionBox.setVisibility(View.VISIBLE);
                    insultBox.setVisibility(View.GONE);
                    bannerBox.setVisibility(View.GONE);
                    politcsBox.setVisibility(View.GONE);
                    tortBox.setVisibility(View.GONE);
                    reason = 2 ;
                }
                break;
            case R.id.he_report_insult:
                if(reason != 3) {
                    yellowBox.setVisibility(View.GONE);
                    decptionBox.setVisibility(View.GONE);
                    insultBox.setVisibility(View.VISIBLE);
                    bannerBox.setVisibility(View.GONE);
                    politcsBox.setVisibility(View.GONE);
                    tortBox.setVisibility(View.GONE);
                    reason = 3;
                }
                break;
            case R.id.he_report_banner:
                if(reason != 4) {
                    yellowBox.setVisibility(View.GONE);
                    decptionBox.setVisibility(View.GONE);
                    insultBox.setVisibility(View.GONE);
                    bannerBox.setVisibility(View.VISIBLE);
                    politcsBox.setVisibility(View.GONE);
                    tortBox.setVisibility(View.GONE);
                    reason = 4;
                }
                break;
            case R.id.he_report_politcs:
                if(reason != 5) {
                    yellowBox.setVisibility(View.GONE);
                    decptionBox.setVisibility(View.GONE);
                    insultBox.setVisibility(View.GONE);
                    bannerBox.setVisibility(View.GONE);
                    politcsBox.setVisibility(View.VISIBLE);
                    tortBox.setVisibility(View.GONE);
                    reason = 5;
                }
                break;
            case R.id.he_report_tort:
                if(reason != 6) {
                    yellowBox.setVisibility(View.GONE);
                    decptionBox.setVisibility(View.GONE);
                    insultBox.setVisibility(View.GONE);
                    bannerBox.setVisibility(View.GONE);
                    politcsBox.setVisibility(View.GONE);
                    tortBox.setVisibility(View.VISIBLE);
                    reason = 6;
                }
                break;
        }
    }
}
