/*
 * Base of the certification steps. onCreateView wraps a vertical LinearLayout in a ScrollView and
 * then calls build(). In build, each step adds its views through edit, text and button, and the
 * order of those calls is the order on screen. Text changes, uploads and Records results write
 * into Common.authEntity through Setters or list accessors. Pictures are chosen through PicSelect
 * into tempPath and uploaded to OSS under "live/". Editors for record lists are started from the
 * activity, whose results must be handed to the step.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.utils.PicSelect;
import garneRio.EduYunClient.support.db.dbdata.live.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseFragment;

/**
 * Base of the five certification steps: each edits Common.authEntity in place, so the form
 * activity checks and submits what the steps hold. "auth" is the server record.
 */
public abstract class StepFragment extends BaseFragment {
    /**
     * Used to start dialogs and editors; if nothing was set before onCreateView, the fragment's
     * own activity is used.
     */
    protected Activity activity;
    /**
     * Filled from the "auth" argument, or null when there are no arguments.
     */
    protected TeacherDetailEntity auth;
    protected LinearLayout root;
    /**
     * The file path of the current pick. pickPicture sets it, and the steps' onActivityResult read
     * it or replace it before uploading.
     */
    protected String tempPath;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This only fills in a missing activity, so one given through setActivity takes
        // precedence.
        if (activity == null)
            activity = getActivity();
        auth = getArguments() == null ? null : (TeacherDetailEntity) getArguments().getSerializable("auth");
        ScrollView scroll = new ScrollView(getActivity());
        root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(root);
        // build runs after root exists, because every helper adds its view to root.
        build();
        return scroll;
    }

    protected abstract void build();

    protected interface Setter {
        void set(String text);
    }

    protected EditText edit(int id, String hint, String value, final Setter setter) {
        EditText et = new EditText(getActivity());
        et.setId(id);
        et.setHint(hint);
        // The text is set before the watcher is attached, so the starting value does not run the
        // setter.
        et.setText(value);
        et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                // Every edit stores the trimmed text, so "  Li " is kept as "Li" while the box
                // still shows the spaces.
                setter.set(s.toString().trim());
            }
        });
        root.addView(et);
        return et;
    }

    protected TextView text(int id, String value) {
        TextView tv = new TextView(getActivity());
        tv.setId(id);
        tv.setText(value);
        root.addView(tv);
        return tv;
    }

    protected Button button(int id, String text, View.OnClickListener l) {
        Button b = new Button(getActivity());
        b.setId(id);
        b.setText(text);
        b.setOnClickListener(l);
        root.addView(b);
        return b;
    }

    /** Opens the album/camera choice of PicSelect for the given picture type (6833 card, 6834 diploma). */
    protected void pickPicture(int type) {
        // Each pick gets a new millisecond-named .jpg in the camera folder, and PicSelect is given
        // that same path.
        tempPath = new java.io.File(FilePathUtil.getCameraPath(), System.currentTimeMillis() + ".jpg").getPath();
        PicSelect select = new PicSelect(activity, type);
        select.setTempPath(tempPath);
        select.show(activity, tempPath);
    }

    /** Uploads the picked picture to OSS ("live/") and hands its address to the setter. */
    protected void upload(String path, final Setter setter, final String failure) {
        // With no path nothing is uploaded, and neither a loading view nor a failure message is
        // shown.
        if (StringFormatUtil.isStringEmpty(path))
            return;
        showLoad();
        OSSUtil.getInstance(getActivity()).upload_ex("live/", OSSUtil.getOSSPictureName(path, false), path, new OSSUtil.onUploadListener() {
            @Override
            public void progress(int progress, long current, long total) {
            }

            @Override
            public void result(String url, String postfix, String identification) {
                // The loading view is closed on every reply, before the result is judged.
                dismissLoad();
                // An empty address counts as a failure; the setter runs only when a real address
                // comes back.
                if (StringFormatUtil.isStringEmpty(url))
                    showMessage(failure);
                else
                    setter.set(url);
            }
        });
    }

    /**
     * A list of records of Common.authEntity (get(true) makes the list when it is missing). The editor
     * activity gets a tapped record under editKey and answers the record under resultKey, or "type" 0
     * to delete the edited one.
     */
    protected abstract class Records<T extends Serializable> {
        private final int add, edit;
        private final Class<? extends Activity> editor;
        private final String editKey, resultKey;
        private LinearLayout list;
        /**
         * Index of the row last tapped, used when the editor answers with the edit code.
         */
        private int editing;

        protected Records(int add, int edit, Class<? extends Activity> editor, String editKey, String resultKey) {
            this.add = add;
            this.edit = edit;
            this.editor = editor;
            this.editKey = editKey;
            this.resultKey = resultKey;
        }

        protected abstract List<T> get(boolean create);

        protected abstract String label(T item);

        /** Adds the list and its add button to the step. */
        public void build(String addText) {
            list = new LinearLayout(getActivity());
            list.setId(R.id.live_auth_list);
            list.setOrientation(LinearLayout.VERTICAL);
            root.addView(list);
            button(R.id.live_auth_add, addText, new View.OnClickListener() {
                public void onClick(View v) {
                    // Adding sends no record extra.
                    activity.startActivityForResult(new Intent(activity, editor), add);
                }
            });
            fill();
        }

        private void fill() {
            // The rows are rebuilt from the list on every call, so they match the list after each
            // change.
            list.removeAllViews();
            List<T> items = get(false);
            if (items == null)
                return;
            for (int i = 0; i < items.size(); i++) {
                final T item = items.get(i);
                // index is copied into a final local for the listener; row i always edits item i.
                final int index = i;
                TextView tv = new TextView(getActivity());
                tv.setText(label(item));
                tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        editing = index;
                        // The tapped record is sent under editKey. Because the activity starts the
                        // editor, the result reaches the activity first.
                        activity.startActivityForResult(new Intent(activity, editor).putExtra(editKey, item), edit);
                    }
                });
                list.addView(tv);
            }
        }

        @SuppressWarnings("unchecked")
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Cancelled editors, results with no data and foreign request codes leave the list
            // untouched.
            if (resultCode != Activity.RESULT_OK || data == null || (requestCode != add && requestCode != edit))
                return;
            List<T> items = get(true);
            T r = (T) data.getSerializableExtra(resultKey);
            // A new record goes to the end of the list, and a null one is dropped. For an edit,
            // the size check skips any index past the list's end.
            if (requestCode == add && r != null)
                items.add(r);
            else if (requestCode == edit && editing < items.size()) {
                // A missing "type" counts as 1, so only an explicit 0 deletes. With [A, B] and B
                // tapped, 0 removes index 1 and leaves [A]. Because editing is an int, the index
                // overload of remove is used.
                if (data.getIntExtra("type", 1) == 0)
                    items.remove(editing);
                else if (r != null)
                    items.set(editing, r);
            }
            fill();
        }
    }
}
