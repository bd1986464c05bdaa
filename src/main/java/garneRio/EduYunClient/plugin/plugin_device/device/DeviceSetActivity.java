/*
 * Shows the settings screen for one device that arrives as the "device" extra, and chooses which
 * setting rows appear from the device's type code. It enables or disables those rows from the
 * device's status and binding state. init() runs once to look up views and wire clicks, and
 * update() re-applies enabled states and the bound-child header whenever deviceData changes.
 * Clicks either open a per-feature screen, passing deviceData along, or send a request over the
 * host TCP interface or the NetUtil helpers. Results from sub-screens come back through
 * onActivityResult, which patches deviceData or model in memory and redraws.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.alarm.AlarmActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.buddy.BuddyActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.clock.ClockActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.data.ModelData_watch_C;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.silence.SilenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.card.TelActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.TelSetGActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.NetUtil;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.ModelActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.RemindActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.TelSetCActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.onRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.MRelativeLayout;

/**
 * Implementing OnCheckedChangeListener lets the handsfree switch call straight into this activity,
 * which is why the code later re-registers the listener as DeviceSetActivity.this after
 * programmatic changes.
 */
public class DeviceSetActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * The single device record shared by every method here. onActivityResult and UnbindDevice
     * change it in place, and update() and the click handler read it, so any change to it should
     * be followed by update() if it affects what is shown.
     */
    DeviceData deviceData;
    /**
     * These request codes tie startActivityForResult calls to the matching branches in
     * onActivityResult, so the three values must stay distinct.
     */
    private final int REQUEST_CODE_BING=100;
    private final int REQUEST_CODE_SET_TEL=200;
    private final int REQUEST_CODE_SET_MODEL=300;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set);
        //获得Intent对象
        Intent intent=getIntent();
        deviceData=intent.getParcelableExtra("device");
        // Without this early return, init() would dereference a null deviceData as soon as it
        // reads deviceData.type.
        if(deviceData==null){
            showMessage("设备数据空");
            finish();
            return;
        }
        init();
    }
    /**
     * Which of these rows get assigned depends on the type branch taken in init(). A row that no
     * branch looks up stays null, so update() and the click code may only touch rows that the
     * current type's branch assigned.
     */
    MRelativeLayout set_release_bound,set_buddy,set_clock
            ,set_state,set_remind,set_model,set_modify_tel
            ,set_close,set_delete_device,set_alarm,set_fence,set_time;
    RelativeLayout set_device_show;
    MRelativeLayout set_phone;
    TextView bindLabelText,bindText;
    ImageView headImage;
    TextView nameText,modelText;
    /**
     * Only the type 1 and 6 branch assigns this switch, so for every other type it stays null;
     * that is why the network callbacks check it before use.
     */
    Switch stateButton;
    private void init(){
        // The release-binding row, device info row and delete row exist for every device type, so
        // they are looked up and wired before the type switch and are always non-null when
        // update() runs.
        set_release_bound=findViewById(R.id.set_release_bound);
        set_device_show=findViewById(R.id.set_device_show);
        set_delete_device=findViewById(R.id.set_delete_device);
        set_release_bound.setOnClickListener(mUnDoubleClickListener);
        set_device_show.setOnClickListener(mUnDoubleClickListener);
        set_delete_device.setOnClickListener(mUnDoubleClickListener);

        bindLabelText=findViewById(R.id.set_release_bound_);
        headImage=findViewById(R.id.image_head);
        nameText=findViewById(R.id.text_name);
        bindText=findViewById(R.id.text_bind);
        // Each branch must look up every row that the matching case in update() enables or
        // disables, or update() will throw on a null view. Hidden rows are still looked up here so
        // they can be set to GONE; for example, type 8 looks up set_time only to hide it.
        switch (deviceData.type){
            // Type 5 shares this branch, so for these two codes the fence row is the only feature
            // row left visible.
            case 99999://云伴
            case 5:
                setTitleMiddle("云伴设置");//云伴设置
                set_phone=findViewById(R.id.set_phone);
                set_phone.setVisibility(View.GONE);
                set_fence=findViewById(R.id.set_fence);
                InitItem(set_fence,R.drawable.device_map,R.drawable.device_mapgray,"电子围栏");
                set_time=findViewById(R.id.set_time);
                set_time.setVisibility(View.GONE);
                set_clock=findViewById(R.id.set_clock);
                set_clock.setVisibility(View.GONE);
                set_alarm=findViewById(R.id.set_alarm);
                set_alarm.setVisibility(View.GONE);
                set_buddy=findViewById(R.id.set_buddy);
                set_buddy.setVisibility(View.GONE);
                set_remind=findViewById(R.id.set_remind);
                set_remind.setVisibility(View.GONE);
                set_model=findViewById(R.id.set_model);
                set_model.setVisibility(View.GONE);
                set_modify_tel=findViewById(R.id.set_modify_tel);
                set_modify_tel.setVisibility(View.GONE);
                set_close=findViewById(R.id.set_close);
                set_close.setVisibility(View.GONE);
                set_state=findViewById(R.id.set_state);
                set_state.setVisibility(View.GONE);
                break;
            // Types 6 and 1 get the same rows. This is the only branch that shows the handsfree
            // state row, so it is the only one that needs the switch and its server read.
            case 6:
            case 1://学生证
                setTitleMiddle("学生证设置");//学生证设置
                set_phone=findViewById(R.id.set_phone);
                InitItem(set_phone,R.drawable.device_call,R.drawable.device_callgray,"电话号码");
                set_fence=findViewById(R.id.set_fence);
                InitItem(set_fence,R.drawable.device_map,R.drawable.device_mapgray,"电子围栏");
                set_time=findViewById(R.id.set_time);
                InitItem(set_time,R.drawable.device_nodisturb,R.drawable.device_nodisturbgray,"免打扰时段");
                set_clock=findViewById(R.id.set_clock);
                InitItem(set_clock,R.drawable.device_alarmclock,R.drawable.device_alarmclockgray,"闹钟");
                set_alarm=findViewById(R.id.set_alarm);
                set_alarm.setVisibility(View.GONE);
                set_buddy=findViewById(R.id.set_buddy);
                set_buddy.setVisibility(View.GONE);
                set_remind=findViewById(R.id.set_remind);
                set_remind.setVisibility(View.GONE);
                set_model=findViewById(R.id.set_model);
                set_model.setVisibility(View.GONE);
                set_modify_tel=findViewById(R.id.set_modify_tel);
                InitItem(set_modify_tel,R.drawable.device_modifyremark,R.drawable.device_modifyremarkgray,"修改设备内手机号");
                set_close=findViewById(R.id.set_close);
                set_close.setVisibility(View.GONE);
                set_state=findViewById(R.id.set_state);
                stateButton=findViewById(R.id.phone_state_switch_button);
                // The listener is attached before getPhoneCount() starts, and the callback
                // detaches it again while it writes the server's value. That keeps loading the
                // state from being treated as a user toggle.
                stateButton.setOnCheckedChangeListener(this);
                getPhoneCount();
                break;
            case 3://手表G
                // Type 3 shows the widest set of rows, including drop-off alarm, buddy shake and
                // remote shutdown, and each of those has a matching click branch that checks for
                // type 3.
                setTitleMiddle("手表设置");//手表设置
                set_phone=findViewById(R.id.set_phone);
                InitItem(set_phone,R.drawable.device_call,R.drawable.device_callgray,"电话号码");
                set_fence=findViewById(R.id.set_fence);
                InitItem(set_fence,R.drawable.device_map,R.drawable.device_mapgray,"电子围栏");
                set_time=findViewById(R.id.set_time);
                InitItem(set_time,R.drawable.device_nodisturb,R.drawable.device_nodisturbgray,"免打扰时段");
                set_clock=findViewById(R.id.set_clock);
                InitItem(set_clock,R.drawable.device_alarmclock,R.drawable.device_alarmclockgray,"闹钟");
                set_alarm=findViewById(R.id.set_alarm);
                InitItem(set_alarm,R.drawable.device_falloffalarm,R.drawable.device_falloffalarmgray,"脱落报警");
                set_buddy=findViewById(R.id.set_buddy);
                InitItem(set_buddy,R.drawable.device_shake,R.drawable.device_shakegray,"摇一摇小伙伴");
                set_remind=findViewById(R.id.set_remind);
                set_remind.setVisibility(View.GONE);
                set_model=findViewById(R.id.set_model);
                set_model.setVisibility(View.GONE);
                set_modify_tel=findViewById(R.id.set_modify_tel);
                InitItem(set_modify_tel,R.drawable.device_modifyremark,R.drawable.device_modifyremarkgray,"修改设备内手机号");
                set_close=findViewById(R.id.set_close);
                InitItem(set_close,R.drawable.device_remoteshutdown,R.drawable.device_remoteshutdowngray,"远程关机");
                set_state=findViewById(R.id.set_state);
                set_state.setVisibility(View.GONE);
                break;
            case 8://手表C
                // Type 8 replaces the quiet-hours and alarm-clock rows with timed reminders and a
                // ring-mode row whose current value is shown in an extra text on the right.
                setTitleMiddle("手表设置");//手表设置
                set_phone=findViewById(R.id.set_phone);
                InitItem(set_phone,R.drawable.device_call,R.drawable.device_callgray,"电话号码");
                set_fence=findViewById(R.id.set_fence);
                InitItem(set_fence,R.drawable.device_map,R.drawable.device_mapgray,"电子围栏");
                set_time=findViewById(R.id.set_time);
                set_time.setVisibility(View.GONE);
                set_clock=findViewById(R.id.set_clock);
                set_clock.setVisibility(View.GONE);
                set_alarm=findViewById(R.id.set_alarm);
                set_alarm.setVisibility(View.GONE);
                set_buddy=findViewById(R.id.set_buddy);
                set_buddy.setVisibility(View.GONE);
                set_remind=findViewById(R.id.set_remind);
                InitItem(set_remind,R.drawable.device_remind,R.drawable.device_remindgray,"定时提醒");
                set_model=findViewById(R.id.set_model);
                InitItem(set_model,R.drawable.device_alarmclock,R.drawable.device_alarmclockgray,"手表响铃方式");
                set_modify_tel=findViewById(R.id.set_modify_tel);
                InitItem(set_modify_tel,R.drawable.device_modifyremark,R.drawable.device_modifyremarkgray,"修改设备内手机号");
                set_close=findViewById(R.id.set_close);
                set_close.setVisibility(View.GONE);
                set_state=findViewById(R.id.set_state);
                set_state.setVisibility(View.GONE);

                // modelText is the extra text view inside the ring-mode row. It is only non-null
                // for type 8, which setModel() checks before writing to it.
                modelText=((TextView) set_model.findViewById(R.id.set_item_extend_text));
                modelText.setVisibility(View.VISIBLE);
                // This runs asynchronously, so the ring-mode text stays empty until the callback
                // fills model and calls setModel().
                getModel_watch_c();
                break;
            default:
                // After finish() the code still breaks out to update(). For an unknown type,
                // update()'s switch matches no case, so only the three common rows and the header
                // are touched, and all of those were looked up above.
                showMessage("错误：未知设备");
                finish();
                break;
        }
        // This applies the first enabled states and header; it must come after the switch because
        // it reads the row fields that the switch assigns.
        update();
    }

    /**
     * Wires a feature row to the shared click listener, then gives its label a left icon that
     * swaps to the grey variant when the row is disabled. setEnabled on the row is expected to
     * reach the label through the drawable state.
     */
    private void InitItem(MRelativeLayout item,int res,int disres,CharSequence cs){
        item.setOnClickListener(mUnDoubleClickListener);
        StateListDrawable draw = new StateListDrawable();
        // A StateListDrawable picks the first entry whose state set matches. The enabled entry
        // comes first, the disabled entry (negative attribute) second, and the empty set last as a
        // catch-all, because an empty set matches every state and would hide the others if placed
        // earlier.
        draw.addState(new int[]{android.R.attr.state_enabled},getResources().getDrawable(res));//Enabled
        draw.addState(new int[]{-android.R.attr.state_enabled},getResources().getDrawable(disres));//DisEnabled
        draw.addState(new int[]{},getResources().getDrawable(res));
        TextView textView=item.findViewById(R.id.set_item_text);
        // The intrinsic-bounds variant sizes the icon from the drawable itself, so no explicit
        // setBounds call is needed.
        textView.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);
        textView.setText(cs);
    }

    /**
     * Recomputes which rows are clickable and redraws the bound-child header from the current
     * deviceData. It is safe to call repeatedly and is called after every change that affects
     * binding.
     */
    private void update(){
        // A status of 4 disables binding changes and deletion for every type. Any other status
        // value enables both.
        if(deviceData.status==4){
            set_release_bound.setEnabled(false);
            set_delete_device.setEnabled(false);
        }else{
            set_release_bound.setEnabled(true);
            set_delete_device.setEnabled(true);
        }
        switch (deviceData.type){
            case 1:
            case 6:
                // All three conditions must hold for the feature rows to be enabled. For example,
                // status 2 with a bound child uid 1234 but main_user 0 still disables every row in
                // this case.
                if(deviceData.status!=4&& deviceData.bind_child_uid!=0
                    && deviceData.main_user!=0){
                    set_phone.setEnabled(true);
                    set_fence.setEnabled(true);
                    set_time.setEnabled(true);
                    set_clock.setEnabled(true);
                    set_state.setEnabled(true);
                    set_modify_tel.setEnabled(true);
                }else{
                    set_phone.setEnabled(false);
                    set_fence.setEnabled(false);
                    set_time.setEnabled(false);
                    set_clock.setEnabled(false);
                    set_state.setEnabled(false);
                    set_modify_tel.setEnabled(false);
                }
                break;
            case 3:
                // This is the same three-part test as for types 1 and 6, applied to the rows that
                // the type 3 branch of init() made visible.
                if(deviceData.status!=4&& deviceData.bind_child_uid!=0
                        && deviceData.main_user!=0){
                    set_phone.setEnabled(true);
                    set_fence.setEnabled(true);
                    set_time.setEnabled(true);
                    set_clock.setEnabled(true);
                    set_alarm.setEnabled(true);
                    set_buddy.setEnabled(true);

                    set_close.setEnabled(true);
                    set_modify_tel.setEnabled(true);
                }else{
                    set_phone.setEnabled(false);
                    set_fence.setEnabled(false);
                    set_time.setEnabled(false);
                    set_clock.setEnabled(false);
                    set_alarm.setEnabled(false);
                    set_buddy.setEnabled(false);

                    set_close.setEnabled(false);
                    set_modify_tel.setEnabled(false);
                }
                break;
            case 8:
                // For type 8, only the rows shown by its init() branch are toggled; the hidden
                // quiet-hours and clock rows are never touched here.
                if(deviceData.status!=4&& deviceData.bind_child_uid!=0
                        && deviceData.main_user!=0){
                    set_phone.setEnabled(true);
                    set_fence.setEnabled(true);
                    set_remind.setEnabled(true);
                    set_model.setEnabled(true);
                    set_modify_tel.setEnabled(true);
                }else{
                    set_phone.setEnabled(false);
                    set_fence.setEnabled(false);
                    set_remind.setEnabled(false);
                    set_model.setEnabled(false);
                    set_modify_tel.setEnabled(false);
                }
                break;
            case 5:
            case 99999:
                // This is the same rule written in negated form: any one of status 4, no bound
                // child or no main user disables the fence row.
                if(deviceData.status==4 || deviceData.bind_child_uid==0
                     || deviceData.main_user==0){
                    set_fence.setEnabled(false);
                }else{
                    set_fence.setEnabled(true);
                }
                break;
        }
        // A bound child uid of 0 means unbound. In that case the header hides the avatar and name
        // and shows the unbound text, and the first row's label reads as a bind action instead of
        // an unbind action.
        if(deviceData.bind_child_uid==0){
            bindLabelText.setText("未绑定");
            headImage.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            bindText.setVisibility(View.VISIBLE);
        }else{
            bindLabelText.setText("解除绑定");
            headImage.setVisibility(View.VISIBLE);
            // The avatar is loaded from the thumbnail URL through the app's image cache, with the
            // default head options supplying the placeholder.
            FileCacheForImage.DisplayImage(deviceData.img_thumbnail,
                    headImage, FileCacheForImage.Options.getDefaultHeadOptions(DeviceSetActivity.this));
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(deviceData.bind_child_name);
            bindText.setVisibility(View.GONE);
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // All feature rows share this one handler, which dispatches on view id. Each branch
        // repeats the type check so that a row reached for an unsupported type shows the
        // not-supported message instead of opening a screen.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()){
                    case R.id.set_release_bound://绑定
                        // The same row either binds or unbinds. With no child bound, it opens the
                        // child picker for a result that is handled under REQUEST_CODE_BING.
                        if(deviceData.bind_child_uid==0) {
                            intent = new Intent(DeviceSetActivity.this, ChildrenActivity.class);
                            intent.putExtra("device", deviceData);
                            intent.putExtra("tab", true);
                            startActivityForResult(intent, REQUEST_CODE_BING);
                        }else{
                            // Unbinding only happens after the user confirms; UnbindDevice() then
                            // clears the binding locally on success.
                            CommonDialog.Build(DeviceSetActivity.this)
                                    .setTitle(false)
                                    .setTitle("解除绑定")
                                    .setMessage("确定要取消绑定吗？")
                                    .setConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UnbindDevice();
                                        }
                                    }).showconfirm();
                        }
                        break;
                    case R.id.set_phone://设置电话
                        // Each phone-capable type has its own phone-number screen; the set_phone
                        // row is hidden for types 5 and 99999, so the default branch is only a
                        // fallback.
                        switch (deviceData.type) {
                            case 1:
                            case 6:
                                intent = new Intent(DeviceSetActivity.this, TelActivity.class);
                                intent.putExtra("device", deviceData);
                                startActivity(intent);
                                break;
                            case 3:
                                intent = new Intent(DeviceSetActivity.this, TelSetGActivity.class);
                                intent.putExtra("device", deviceData);
                                startActivity(intent);
                                break;
                            case 8:
                                intent = new Intent(DeviceSetActivity.this, TelSetCActivity.class);
                                intent.putExtra("device", deviceData);
                                startActivity(intent);
                                break;
                            default:
                                showMessage("该设备不支持该功能");
                                break;
                        }
                        break;
                    case R.id.set_device_show://设备展示
                        // The loading indicator is dismissed at the top of the callback, before
                        // the result is checked, so it closes on both success and failure.
                        showLoad();
                        DeviceInfo.getDeviceInfo(DeviceSetActivity.this,deviceData.imei, new DeviceInfo.onDeviceInfoListener() {
                            @Override
                            public void result(DeviceInfo deviceInfo, String error) {
                                dismissLoad();
                                if(deviceInfo==null){
                                    showMessage("加载失败");
                                }else{
                                    Intent intent=new Intent(DeviceSetActivity.this, DeviceInfoActivity.class);
                                    intent.putExtra("info",deviceInfo);
                                    // The "show" flag is passed together with the fetched info to
                                    // DeviceInfoActivity.
                                    intent.putExtra("show",true);
                                    startActivity(intent);
                                }
                            }
                        });
                        break;
                    case R.id.set_fence://电子围栏
                        intent = new Intent(DeviceSetActivity.this, FenceActivity.class);
                        intent.putExtra("device", deviceData);
                        startActivity(intent);
                        break;
                    case R.id.set_time://免打扰时段
                        switch (deviceData.type) {
                            case 1:
                            case 3:
                            case 6:
                                intent = new Intent(DeviceSetActivity.this, SilenceActivity.class);
                                intent.putExtra("device", deviceData);
                                startActivity(intent);
                                break;
                            default:
                                showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_clock://闹钟
                        switch (deviceData.type) {
                            case 1:
                            case 3:
                            case 6:
                                intent = new Intent(DeviceSetActivity.this, ClockActivity.class);
                                intent.putExtra("device", deviceData);
                                startActivity(intent);
                                break;
                            default:
                                showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_alarm://脱落报警
                        if(deviceData.type==3){
                            intent = new Intent(DeviceSetActivity.this, AlarmActivity.class);
                            intent.putExtra("device", deviceData);
                            startActivity(intent);
                        }else{
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_buddy://摇一摇小伙伴
                        if(deviceData.type==3){
                            intent = new Intent(DeviceSetActivity.this, BuddyActivity.class);
                            intent.putExtra("device", deviceData);
                            startActivity(intent);
                        }else{
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_remind://定时提醒
                        if(deviceData.type==8){
                            intent = new Intent(DeviceSetActivity.this, RemindActivity.class);
                            intent.putExtra("device", deviceData);
                            startActivity(intent);
                        }else{
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_model://手表响铃方式
                        if(deviceData.type==8){
                            intent = new Intent(DeviceSetActivity.this, ModelActivity.class);
                            intent.putExtra("device", deviceData);
                            // model is null until getModel_watch_c() has returned a value, so the
                            // ring-mode screen can open without a current setting.
                            if(model!=null){
                                intent.putExtra("model",model);
                            }
                            // This is started for a result so that the chosen ring mode can be
                            // shown here without fetching it again.
                            startActivityForResult(intent,REQUEST_CODE_SET_MODEL);
                        }else{
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_modify_tel://修改设备内手机号
                        switch (deviceData.type) {
                            case 1:
                            case 3:
                            case 6:
                            case 8:
                                intent = new Intent(DeviceSetActivity.this, DeviceTelSetActivity.class);
                                intent.putExtra("device", deviceData);
                                // The returned number is stored into deviceData.tel in
                                // onActivityResult.
                                startActivityForResult(intent,REQUEST_CODE_SET_TEL);
                                break;
                            default:
                                showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_close://远程关机
                        if(deviceData.type==3){
                            // Remote shutdown is type 3 only and asks for confirmation before
                            // closeDevice() sends the request.
                            CommonDialog.Build(DeviceSetActivity.this)
                                    .setTitle("远程关机")
                                    .setMessage("确定要远程关闭手表吗？")
                                    .setConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            closeDevice();
                                        }
                                    }).showconfirm();
                        }else{
                            showMessage("该设备不支持该功能");
                        }
                        break;
                    case R.id.set_delete_device://删除设备
                        // Deletion applies to every type and is confirmed first; DeleteDevice()
                        // closes this screen on success.
                        CommonDialog.Build(DeviceSetActivity.this)
                                .setTitle("删除设备")
                                .setMessage("确定要删除设备吗？")
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DeleteDevice();
                                    }
                                }).showconfirm();
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a back press, leaves deviceData and model
        // unchanged.
        if(resultCode==RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BING:
                    if (data != null) {
                        // The picker returns the chosen child under the "love" key. Its uid, name
                        // and both image URLs are copied into deviceData so that update() can
                        // redraw the header and re-enable rows.
                        ChildBean child =data.getParcelableExtra("love");
                        if (child != null) {
                            deviceData.bind_child_uid = child.uid_child;
                            deviceData.bind_child_name = child.real_name;
                            deviceData.img = child.img;
                            deviceData.img_thumbnail = child.img_thumbnail;
                            update();
                        }
                    }
                    break;
                case REQUEST_CODE_SET_TEL:
                    if (data != null) {
                        String tel = data.getStringExtra("tel");
                        if (tel != null) {
                            // No view here shows the number, so no redraw is needed. The updated
                            // value matters because later screens receive deviceData.
                            deviceData.tel = tel;
                        }
                    }
                    break;
                case REQUEST_CODE_SET_MODEL:
                    if (data != null) {
                        ModelData_watch_C model2 = data.getParcelableExtra("model");
                        if (model2 != null) {
                            // If a model is already loaded, only its mode field is overwritten,
                            // which keeps the rest of the loaded object. Otherwise the returned
                            // object is adopted as is.
                            if(model==null){
                                model=model2;
                            }else{
                                model.model=model2.model;
                            }
                            setModel();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every change of the switch that reaches here, meaning every user toggle, immediately
        // sends a handsfree request. Programmatic changes avoid this by detaching the listener
        // first.
        updateHandsfree(isChecked);
    }
    //远程关机
    private void closeDevice(){
        try {
            // The request body is a JSON object holding only the device IMEI and is sent over the
            // host TCP interface.
            JSONObject obj=new JSONObject();
            obj.put("imei",deviceData.imei);
            showLoad();
            mHostInterface.startTcp(DeviceSetActivity.this, 7,
                    59, obj.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                // On a successful transport, the reply content is parsed as an
                                // integer, and 0 is the only value treated as a completed
                                // shutdown.
                                if(Integer.parseInt(result.getContent())==0){
                                    showMessage("远程关机成功");
                                }else{
                                    showMessage("远程关机失败");
                                }
                            } else {
                                // On transport failure, the content is shown directly as the error
                                // text.
                                showMessage(result.getContent());
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //获取设备是否打开免提
    private void getPhoneCount(){
        try {
            // This reads the handsfree state for the switch without a loading indicator, so the
            // screen stays usable while it is pending.
            JSONObject obj=new JSONObject();
            obj.put("imei",deviceData.imei);
            mHostInterface.startTcp(DeviceSetActivity.this, 7,
                    49, obj.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject obj = new JSONObject(result.getContent());
                                    if(stateButton!=null){
                                        // The listener is removed around setChecked so that
                                        // showing the server's state does not fire
                                        // onCheckedChanged and send it straight back. A status of
                                        // 0 means off, and any nonzero value means on.
                                        stateButton.setOnCheckedChangeListener(null);
                                        stateButton.setChecked(obj.optInt("status")!=0);
                                        stateButton.setOnCheckedChangeListener(DeviceSetActivity.this);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                showMessage(result.getContent());
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //手表响铃方式的数据
    ModelData_watch_C model;
    /**
     * This fetches the current ring mode for type 8 devices. A null result, with its error, is
     * ignored and leaves the extra text empty.
     */
    private void getModel_watch_c(){
        ModelData_watch_C.getModel(this, deviceData.imei, new ModelData_watch_C.ModelListener() {
            @Override
            public void result(ModelData_watch_C model2, String error) {
                if(model2!=null){
                    model=model2;
                    setModel();
                }
            }
        });
    }

    /**
     * Both checks are needed: modelText exists only for type 8, and model may still be null before
     * the fetch returns.
     */
    private void setModel(){
        if(modelText!=null && model!=null){
            // Codes 0, 1 and 2 map to no alert, ring and vibrate. Every other value, for example 3
            // or -1, is shown as ring plus vibrate.
            switch (model.model){
                case 0:
                    modelText.setText("不提示");
                    break;
                case 1:
                    modelText.setText("响铃");
                    break;
                case 2:
                    modelText.setText("振动");
                    break;
                default:
                    modelText.setText("响铃+振动");
                    break;
            }
        }
    }

    //设置免提的状态
    private void updateHandsfree(final boolean checked){
        try {
            JSONObject obj=new JSONObject();
            obj.put("imei",deviceData.imei);
            // "hf" carries the requested on or off state next to the IMEI.
            obj.put("hf",checked);
            showLoad();
            mHostInterface.startTcp(DeviceSetActivity.this, 7,
                    19, obj.toString(),checked, new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                // A reply value of 2 counts as success for this request, unlike
                                // the 0 that remote shutdown expects.
                                if(Integer.parseInt(result.getContent())==2){
                                    showMessage("免提设置成功");
                                }else{
                                    showMessage("免提设置失败");
                                    if (stateButton != null) {
                                        stateButton.setOnCheckedChangeListener(null);
                                        // When the device rejects the change, the switch is set to
                                        // the opposite of the requested state, with the listener
                                        // detached so the rollback does not send another request.
                                        stateButton.setChecked(!(boolean)result.getExtend());
                                        stateButton.setOnCheckedChangeListener(DeviceSetActivity.this);
                                    }
                                }
                            } else {
                                // A transport failure rolls the switch back in the same way before
                                // showing the error text.
                                if (stateButton != null) {
                                    stateButton.setOnCheckedChangeListener(null);
                                    stateButton.setChecked(!(boolean)result.getExtend());
                                    stateButton.setOnCheckedChangeListener(DeviceSetActivity.this);
                                }
                                showMessage(result.getContent());
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //删除设备
    private void DeleteDevice(){
        // The loading indicator is only dismissed on failure; on success the activity finishes
        // while it is still showing.
        showLoad();
        NetUtil.requestDelDevice(this, deviceData, new onRequestListener() {
            @Override
            public void onResult(boolean success, String error) {
                if(success){
                    finish();
                }else {
                    dismissLoad();
                    showMessage(error);
                }
            }
        });
    }

    //解除绑定
    private void UnbindDevice(){
        // Unlike deletion, unbinding keeps this screen open and dismisses the loader for both
        // outcomes.
        showLoad();
        NetUtil.requestUnbindDevice(this, deviceData, new onRequestListener() {
            @Override
            public void onResult(boolean success, String error) {
                dismissLoad();
                if(success){
                    showMessage("解除绑定成功");
                    // Clearing only the uid is enough for update(), which switches the header to
                    // unbound and disables feature rows whenever bind_child_uid is 0.
                    deviceData.bind_child_uid =0;
                    update();
                }else {
                    showMessage(error);
                }
            }
        });
    }
}
