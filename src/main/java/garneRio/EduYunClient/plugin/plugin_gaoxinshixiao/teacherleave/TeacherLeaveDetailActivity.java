/*
 * Shows one teacher leave request, fetched by id, and lets the viewer review it or cancel it.
 * onCreate takes id, select_type and identity from the intent or from a push entity, builds the
 * views, then requests the detail. The detail callback fills the text fields, the image grid and
 * the audit list, and picks which action controls appear from the result's select_type. Reviews go
 * out through submitReviewData with operate codes 1 pass, 2 fail and 3 master; cancelling the
 * request sends 0. On success the code is returned as "IntentData" and the screen closes.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.adapter.TeacherLeaveDetailAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveOperateResult;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TeacherLeaveDetailActivity extends BaseTitleActivity {
    private RecyclerView rv_details;
    private RecyclerView sg_img9;
    private IdentityBean mIdentity;
    /**
     * Sent with the detail request. It comes from the intent, defaulting to 0, or is forced to 2
     * when the screen opens from a push. The layout choice in getDetailData reads the server's
     * select_type, not this field.
     */
    private int select_type;
    private int id;
    private RadioGroup mGroup;
    private EditText edit_reason;
    private RadioButton rb_pass;
    private RadioButton rb_fail;
    private LinearLayout ll_b;
    private RadioButton rb_master;
    private TextView tv_point;
    private TextView tv_type;
    private TextView tv_poeple;
    private TextView tv_starttime;
    private TextView tv_endtime;
    private TextView tv_times;
    private TextView tv_reason;
    private TextView review_type;
    /**
     * Filled once in getDetailData and handed to TeacherLeaveDetailAdapter, which holds this same
     * list instance.
     */
    private List<TeacherLeaveDetailResult.AuditDetail> auditDetails = new ArrayList();
    private LinearLayout ll_recycler;
    /**
     * Built in code rather than from the layout, and placed in the title bar only for the
     * select_type values that need it.
     */
    private TextView tv_right;
    private LinearLayout switchclass_examine_layout;
    private TextView switchclass_detail_agree;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle("请假");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getDetailData, which sends id, select_type and mIdentity with the
        // request.
        getIntentData();
        setContentView(R.layout.activity_teacher_leave_details);
        initView();
        // Runs after initView because the callback writes into the views found there.
        getDetailData();
    }

    @Override
    public void onClickLeft() {
        int checkedRadioButtonId = mGroup.getCheckedRadioButtonId();
        // Leaves without asking only when no opinion is checked and the remark is blank. Any
        // partial input triggers the confirm dialog instead.
        if (TextUtils.isEmpty(edit_reason.getText().toString().trim()) && checkedRadioButtonId == -1) {
            finish();
            return;
        }
        CommonDialog.Build(this).setMessage("是否放弃审核？").setCancel("否", null)
                .setConfirm("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).showconfirm();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        int checkedRadioButtonId = mGroup.getCheckedRadioButtonId();
        // -1 is RadioGroup's value for no checked button.
        if (checkedRadioButtonId == -1) {
            showMessage("请选择审核意见");
            return;
        }
        // A fail needs a non-blank remark, which tv_point signals while rb_fail is chosen. Pass
        // and master submit even with an empty remark.
        if (checkedRadioButtonId == R.id.rb_fail) {
            if (TextUtils.isEmpty(edit_reason.getText().toString().trim())) {
                showMessage("未填写审核备注");
            } else {
                submitReviewData(2);
            }
        }
        if (checkedRadioButtonId == R.id.rb_pass) {
            submitReviewData(1);
        }
        if (checkedRadioButtonId == R.id.rb_master) {
            submitReviewData(3);
        }
    }

    /**
     * A push extra takes priority over the plain extras. Without one, a missing "id" or
     * "select_type" falls back to 0.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        PushInfoEntity push = (PushInfoEntity) intent.getSerializableExtra("intent_data_push");
        if (push == null) {
            select_type = intent.getIntExtra("select_type", 0);
            id = intent.getIntExtra("id", 0);
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            // The push's originalID_i is used as the leave id, and the identity is built from the
            // push rather than from the stored account.
            select_type = 2;
            id = push.originalID_i;
            mIdentity = new IdentityBean(push);
        }
    }

    /**
     * operate_type is 0 to cancel, 1 pass, 2 fail or 3 master. The trimmed remark is sent with
     * every code, including 0.
     */
    private void submitReviewData(final int operate_type) {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        TeacherLeaveOperateResult.getTeacherLeaveOperate(this, id, operate_type, edit_reason.getText().toString().trim(), new OnResultListener<TeacherLeaveOperateResult>() {
            @Override
            public void onResult(TeacherLeaveOperateResult instance, String errMessage) {
                dismissLoad();
                if (instance != null) {
                    // The server's reason text is shown whether or not the operation succeeded.
                    showMessage(instance.reason);
                    // Only res > 0 counts as success. The list screen reads IntentData on request
                    // code 0: 0 opens tab 0, while 1 and 2 open tab 1.
                    if (instance.res > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("IntentData", operate_type);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    showMessage(errMessage);
                }
            }
        });
    }

    private void getDetailData() {
        if (!Utility.isNetworkAvailable(this)) {
            showMessage("网络异常");
            return;
        }
        showLoad();
        TeacherLeaveDetailResult.getTeacherLeaveDetail(this, mIdentity, id, select_type, new OnResultListener<TeacherLeaveDetailResult>() {
            @Override
            public void onResult(TeacherLeaveDetailResult instance, String errMessage) {
                dismissLoad();
                if (instance != null) {
                    resultData = instance;
                    // An empty imgs string skips the grid setup entirely, so sg_img9 gets no
                    // adapter. Otherwise the comma-separated entries are appended to img_str in
                    // order.
                    if (TextUtils.isEmpty(resultData.imgs)) {
                    } else {
                        String[] imgs = resultData.imgs.split(",");
                        for (int i = 0; i < imgs.length; i++) {
                            img_str.add(imgs[i]);
                        }
                        // Vertical scrolling is turned off, so the grid's height must be set by
                        // hand below to show every row.
                        GridLayoutManager manager = new GridLayoutManager(TeacherLeaveDetailActivity.this, 3) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        sg_img9.setLayoutManager(manager);
                        sg_img9.setNestedScrollingEnabled(false);
                        PictureAdapter adapter = new PictureAdapter();
                        sg_img9.setAdapter(adapter);
                        ViewGroup.LayoutParams lp1 = sg_img9.getLayoutParams();
                        // Rows are size/3 + 1, times width3, a third of the grid's width as in
                        // onBindViewHolder. For 4 images that is 2 rows. For 3 images it is also 2
                        // rows, because an exact multiple of 3 adds one empty row.
                        width3 = sg_img9.getWidth() / 3;
                        lp1.height = ((img_str.size() / 3) + 1) * width3;
                        sg_img9.setLayoutParams(lp1);
                    }
                    // Audit entries are appended to the list the adapter is built on, so no notify
                    // call is needed before setAdapter.
                    auditDetails.addAll(resultData.audits);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(TeacherLeaveDetailActivity.this);
                    rv_details.setLayoutManager(layoutManager);
                    rv_details.setNestedScrollingEnabled(false);
                    final TeacherLeaveDetailAdapter adapter = new TeacherLeaveDetailAdapter(TeacherLeaveDetailActivity.this, auditDetails);
                    rv_details.setAdapter(adapter);
                    rv_details.setNestedScrollingEnabled(false);
                    // Type 0 shows the cancel-request block, hides the review block, and puts
                    // tv_right in the title with no text set.
                    if (resultData.select_type == 0) {
                        switchclass_examine_layout.setVisibility(View.VISIBLE);
                        ll_b.setVisibility(View.GONE);
                        setTitleRight(tv_right);
                    }
                    // Type 1 shows the review block with pass and fail, and labels the title
                    // button 提交.
                    if (resultData.select_type == 1) {
                        ll_b.setVisibility(View.VISIBLE);
                        tv_right.setText("提交");
                        setTitleRight(tv_right);
                    }
                    // Type 2 is read-only: neither the review block nor the title button is shown.
                    if (resultData.select_type == 2) {
                        ll_b.setVisibility(View.GONE);
                        tv_right.setVisibility(View.GONE);
                    }
                    // Type 3 is like type 1 but also reveals the rb_master option, which submits
                    // operate code 3.
                    if (resultData.select_type == 3) {
                        ll_b.setVisibility(View.VISIBLE);
                        rb_master.setVisibility(View.VISIBLE);
                        tv_right.setText("提交");
                        setTitleRight(tv_right);
                    }
                    tv_type.setText(resultData.type_name);
                    tv_poeple.setText(resultData.teacher_name);
                    tv_starttime.setText(resultData.start_time);
                    tv_endtime.setText(resultData.end_time);
                    // time_span is shown as received, followed by the hours unit.
                    tv_times.setText(resultData.time_span + "（小时）");
                    tv_reason.setText(resultData.leave_reason);
                    review_type.setText(resultData.audit_name);
                } else {
                    showMessage(errMessage);
                }
            }
        });
    }

    private void initView() {
        review_type = findViewById(R.id.review_type);
        rv_details = findViewById(R.id.rv_details);
        sg_img9 = findViewById(R.id.sg_img9);
        switchclass_examine_layout = findViewById(R.id.switchclass_examine_layout);
        switchclass_detail_agree = findViewById(R.id.switchclass_detail_agree);
        switchclass_detail_agree.setOnClickListener(mUnDoubleClickListener);
        tv_right = new TextView(this);
        // Size, color and padding come from the title bar resources so it matches the other title
        // text.
        tv_right.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.common_dp_8), 0);
        tv_right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
        tv_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.medium_textsize));
        tv_right.setGravity(Gravity.CENTER);
        // Takes its pressed and enabled state from the title container, so the color state list
        // follows taps on the parent.
        tv_right.setDuplicateParentStateEnabled(true);
        tv_right.setMaxLines(1);
        tv_type = findViewById(R.id.tv_type);
        tv_poeple = findViewById(R.id.tv_poeple);
        tv_starttime = findViewById(R.id.tv_starttime);
        tv_endtime = findViewById(R.id.tv_endtime);
        tv_times = findViewById(R.id.tv_times);
        tv_reason = findViewById(R.id.tv_reason);
        ll_b = findViewById(R.id.ll_b);
        rb_master = findViewById(R.id.rb_master);
        mGroup = findViewById(R.id.rg_review);
        rb_pass = (RadioButton) findViewById(R.id.rb_pass);
        rb_fail = (RadioButton) findViewById(R.id.rb_fail);
        edit_reason = findViewById(R.id.edit_reason);
        tv_point = findViewById(R.id.tv_point);
        // The switch in getUnDoubleClickListener handles these radio button ids and
        // switchclass_detail_agree.
        rb_pass.setOnClickListener(mUnDoubleClickListener);
        rb_fail.setOnClickListener(mUnDoubleClickListener);
        rb_master.setOnClickListener(mUnDoubleClickListener);
        ll_recycler = (LinearLayout) findViewById(R.id.ll_recycler);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.rb_pass:
                        // tv_point, the remark hint, is visible only while fail is chosen. Pass
                        // and master hide it again.
                        tv_point.setVisibility(View.GONE);
                        break;
                    case R.id.rb_fail:
                        tv_point.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_master:
                        tv_point.setVisibility(View.GONE);
                        break;
                    case R.id.switchclass_detail_agree:
                        // The 是 label sits on the cancel slot and is the one wired to
                        // submitReviewData(0). The 否 label on the confirm slot only closes the
                        // dialog.
                        CommonDialog.Build(TeacherLeaveDetailActivity.this).setMessage("是否取消申请？").setCancel("是", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitReviewData(0);
                            }
                        }).setConfirm("否", null).showconfirm();
                        break;
                }
            }
        };
    }

    /**
     * A third of sg_img9's width. It is set when the grid height is computed and again on every
     * bind.
     */
    private int width3;
    /**
     * Image paths without resultData.suffix. The suffix is added only for display, and this same
     * list is passed to PhotoViewActivity.
     */
    private ArrayList<String> img_str = new ArrayList<>();
    /**
     * Stays null until the detail request succeeds. PictureAdapter reads its suffix, so binding
     * depends on it having arrived.
     */
    private TeacherLeaveDetailResult resultData;

    /**
     * Shows img_str in the three-column sg_img9 grid, one square cell per entry, and opens
     * PhotoViewActivity on tap.
     */
    private class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_leave_img, parent, false);
            return new TeacherLeaveImgHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            TeacherLeaveImgHolder imgHolder = (TeacherLeaveImgHolder) holder;
            // Recomputed on every bind, so cells follow the grid's current width. For a 300px grid
            // each cell is 100 by 100.
            int width = sg_img9.getWidth() / 3;
            width3 = width;
            ViewGroup.LayoutParams lp1 = imgHolder.img.getLayoutParams();
            lp1.height = width;
            lp1.width = width;
            // The image's layout params object receives the square size and is then set on the
            // ll_i container.
            imgHolder.ll_i.setLayoutParams(lp1);
            Drawable defaultdrawable = getResources().getDrawable(R.drawable.album_6_8_picture);
            // Loads the path plus resultData.suffix, showing the album placeholder until the image
            // is ready.
            FileCacheForImage.DisplayImage(img_str.get(position) + resultData.suffix, imgHolder.img,
                    new FileCacheForImage.Options(defaultdrawable));
            // Blank entries, such as those from a doubled comma in imgs, still get a cell but no
            // click handler.
            if (TextUtils.isEmpty(img_str.get(position))) {
            } else {
                imgHolder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TeacherLeaveDetailActivity.this, PhotoViewActivity.class);
                        // Opens the viewer on the tapped image by passing the whole list and this
                        // position.
                        intent.putStringArrayListExtra("img_str", img_str);
                        intent.putExtra("showphoto", position);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return img_str.size();
        }

        /**
         * Returns the position itself, so an item's id changes if img_str is reordered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        class TeacherLeaveImgHolder extends RecyclerView.ViewHolder {
            private ImageView img;
            private LinearLayout ll_i;

            public TeacherLeaveImgHolder(View itemView) {
                super(itemView);
                img = itemView.findViewById(R.id.img);
                ll_i = itemView.findViewById(R.id.ll_i);
            }
        }
    }
}
