/*
 * Shows OA form fields in a RecyclerView, one row per OAForm, and relays the rows' user actions to
 * the hosting activity. getItemViewType returns each form's ctl_type, which onCreateViewHolder
 * maps to a holder class and layout. Binding then hands the form to the holder's updateForm, or
 * only calls updateFormData on a partial update. Holders receive this adapter and call its
 * OAFormOperateListener methods, which forward to the activity when it implements that interface
 * and otherwise do nothing. The adapter keeps the caller's list itself, not a copy, so changes to
 * that list must be followed by the usual notify calls.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.forminf.OAFormOperateListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;

public class OAFormAdapter extends RecyclerView.Adapter<OAFormHolder> implements OAFormOperateListener {
    private final List<OAForm> oaForms;
    private Activity mActivity;
    private OAFormOperateListener mListener;

    public OAFormAdapter(Activity activity, List<OAForm> oaForms) {
        this.mActivity = activity;
        this.oaForms = oaForms;
        // The listener is only set when the activity implements the interface; with any other
        // activity every callback below does nothing and onOAFormIsAudioPlay answers false.
        if (activity instanceof OAFormOperateListener)
            mListener = (OAFormOperateListener) activity;
    }

    /**
     * The base holder reads the activity through this getter in its constructor, so it is already
     * set before any holder exists because the constructor assigns it first.
     */
    public Activity getActivity() {
        return mActivity;
    }

    @NonNull
    @Override
    public OAFormHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        OAFormHolder holder;
        // viewType is the ctl_type from getItemViewType. Several types share a layout but get
        // different holders: ctl_type 10 inflates the type_6 layout into OAFormHolder6, while 11
        // inflates the same layout into OAFormHolder7. Types 7, 8, 9, 22, 24, 25 and 26 all use
        // the type_3 layout.
        switch (viewType) {
            case 5: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_1, parent, false);
                holder = new OAFormHolder1(view, viewType, this);
            }
            break;
            case 6: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_2, parent, false);
                holder = new OAFormHolder2(view, viewType, this);
            }
            break;
            case 7: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                holder = new OAFormHolder3(view, viewType, this);
            }
            break;
            case 8: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                holder = new OAFormHolder4(view, viewType, this);
            }
            break;
            case 9: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                holder = new OAFormHolder5(view, viewType, this);
            }
            break;
            case 10: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_6, parent, false);
                holder = new OAFormHolder6(view, viewType, this);
            }
            break;
            case 11: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_6, parent, false);
                holder = new OAFormHolder7(view, viewType, this);
            }
            break;
            case 12: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_8, parent, false);
                holder = new OAFormHolder8(view, viewType, this);
            }
            break;
            case 13: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_9, parent, false);
                holder = new OAFormHolder9(view, viewType, this);
            }
            break;
            case 22: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                holder = new OAFormHolder13(view, viewType, this);
            }
            break;
            case 24: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                holder = new OAFormHolder10(view, viewType, this);
            }
            break;
            case 25: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                holder = new OAFormHolder12(view, viewType, this);
            }
            break;
            case 26: {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                holder = new OAFormHolder11(view, viewType, this);
            }
            break;
            default: {
                //未知类型使用不占空间的空视图
                View view = new View(mActivity);
                view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                // A bare View has no child ids, so the base holder's label lookups return null and
                // updateForm skips them; such rows are bound but draw nothing.
                holder = new OAFormHolder(view, viewType, this);
            }
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull OAFormHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads come from notifyItemChanged(position, payload). With one present, the holder
        // only refreshes through updateFormData instead of rebinding. For example,
        // notifyItemChanged(3, anything) keeps row 3's current mForm and calls only
        // updateFormData.
        if (payloads.isEmpty())
            onBindViewHolder(holder, position);
        else {
            holder.updateFormData();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull OAFormHolder holder, int position) {
        // Passes the list's own form object, so a holder that edits its fields, such as value,
        // changes the entry held by this adapter.
        holder.updateForm(oaForms.get(position));
    }

    @Override
    public int getItemCount() {
        return oaForms.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the cases in onCreateViewHolder; any ctl_type not listed there falls to
        // the zero-size default row.
        return oaForms.get(position).ctl_type;
    }

    /**
     * Each callback below forwards the holder's request unchanged, with the form and its adapter
     * position, to the activity listener when one exists.
     */
    @Override
    public void onOAFormSelectDate(OAForm form, int position, boolean multi) {
        if (mListener != null) {
            mListener.onOAFormSelectDate(form, position, multi);
        }
    }

    @Override
    public void onOAFormSelectDateTime(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormSelectDateTime(form, position);
        }
    }

    @Override
    public void onOAFormSelectParam(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormSelectParam(form, position);
        }
    }

    @Override
    public void onOAFormSelectPicture(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormSelectPicture(form, position);
        }
    }

    @Override
    public void onOAFormClickPicture(OAForm form, int position, int indexPosition) {
        if (mListener != null) {
            mListener.onOAFormClickPicture(form, position, indexPosition);
        }
    }

    @Override
    public void onOAFormClickRecording(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormClickRecording(form, position);
        }
    }

    @Override
    public void onOAFormPlayAudio(String url, int position) {
        if (mListener != null)
            mListener.onOAFormPlayAudio(url, position);
    }

    @Override
    public boolean onOAFormIsAudioPlay(String url) {
        // Without a listener the audio at url is reported as not playing.
        if (mListener != null) {
            return mListener.onOAFormIsAudioPlay(url);
        }
        return false;
    }

    @Override
    public void onOAFormSelectFujian(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormSelectFujian(form, position);
        }
    }

    @Override
    public void onOAFormSelectClass(OAForm form, int position, OASelectSDEnumUtils oaSelectSDEnumUtils) {
        if (mListener != null) {
            mListener.onOAFormSelectClass(form, position, oaSelectSDEnumUtils);
        }
    }

    @Override
    public void onOAFormSelectTeacher(OAForm form, int position, OASelectSDEnumUtils oaSelectSDEnumUtils) {
        if (mListener != null) {
            mListener.onOAFormSelectTeacher(form, position, oaSelectSDEnumUtils);
        }
    }

    @Override
    public void onOAFormSelectSubject(OAForm form, int position, OASelectSDEnumUtils oaSelectSDEnumUtils) {
        if (mListener != null) {
            mListener.onOAFormSelectSubject(form, position, oaSelectSDEnumUtils);
        }
    }
}
