/*
 * Binds one OA form field into a RecyclerView row and picks what to show from the type given at
 * construction. Type -1 hides the row's two text views. Types 17 and 18 show the field's display
 * value. Type 22 shows an underlined attachment name. Tapping it opens a cached copy, or registers
 * this holder with FileCacheUtil and starts a download. result() then takes only the callback
 * whose path equals att_url, reports the outcome through the activity, opens the file and
 * unregisters.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FileTypeUtil;

/**
 * The holder is its own download listener, so the callbacks it receives reach this row's views and
 * att_url directly.
 */
public class TextViewHolder extends RecyclerView.ViewHolder implements FileCacheUtil.onDownloadListener {
    private SchoolOADatailyActivity context;
    private int type;
    private TextView number;
    private TextView content;
    /**
     * Set only when a type 22 row is bound; result() compares incoming paths against it to ignore
     * downloads for other URLs.
     */
    private String att_url;

    public TextViewHolder(SchoolOADatailyActivity context, View itemView, int type) {
        super(itemView);
        this.context = context;
        this.type = type;
        number = itemView.findViewById(R.id.text_number);
        content = itemView.findViewById(R.id.text_content);
    }

    public void setTextData(final OAForm oaForm) {
        // The label is set for every type, including -1, where it is then hidden.
        number.setText(String.format("%s:", oaForm.name));
        switch (type) {
            case -1:
                content.setVisibility(View.GONE);
                number.setVisibility(View.GONE);
                break;
            case 22:
                att_url=oaForm.value;
                if (!TextUtils.isEmpty(oaForm.value)) {
                    // Keeps the text after the last '/', so "docs/2/report.pdf" gives
                    // "report.pdf"; with no '/' lastIndexOf is -1 and the whole value is kept.
                    String fileName=oaForm.value.substring(oaForm.value.lastIndexOf("/")+1,oaForm.value.length());
                    SpannableString str = new SpannableString(fileName);
                    str.setSpan(new UnderlineSpan(), 0, fileName.length(), 0);
                    content.setVisibility(View.VISIBLE);
                    number.setVisibility(View.VISIBLE);
                    // concat keeps the UnderlineSpan on the file name part while prefixing plain
                    // text.
                    content.setText(TextUtils.concat("附件", str));
                    content.setMaxLines(1);
                    content.setTextColor(context.getResources().getColor(R.color.orange));
                    content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Registered only when a download starts, before it runs, so the
                            // callback cannot be missed. It is removed in result() only when this
                            // row's path arrives.
                            if(FileCacheUtil.FileHasDownload(context, oaForm.value)){
                                // The suffix is taken from the URL, not from the cached path, so
                                // the opener sees the attachment's original type.
                                openFile(FileCacheUtil.getDownloadFilePath(context, oaForm.value),FileTypeUtil.getFileDotSuffix(oaForm.value));
                            }else{
                                // The loading indicator stays up until result() receives this
                                // row's URL.
                                context.showLoad();
                                FileCacheUtil.addDownloadListener(TextViewHolder.this);
                                FileCacheUtil.DownloadFile(context, oaForm.value);
                            }



                        }
                    });
                } else {
                    content.setText("");
                    // Holders are reused, so the listener from an earlier attachment binding is
                    // cleared when the value is empty.
                    content.setOnClickListener(null);
                }
                break;
            case 18://展示数据
                content.setText(oaForm.show_value);
                content.setVisibility(View.VISIBLE);
                number.setVisibility(View.VISIBLE);
                break;
            case 17://输入数据
                content.setVisibility(View.VISIBLE);
                number.setVisibility(View.VISIBLE);
                content.setMaxLines(1);
                content.setText(oaForm.show_value);
                break;
        }
    }
    private void openFile(String path, String suffix) {
        // An empty path does nothing; the toast appears only when FileTypeUtil reports that it
        // could not open the file.
        if ((!TextUtils.isEmpty(path)) && (!FileTypeUtil.openFile(context, path, suffix))) {
            Toast.makeText(context, "找不到打开此文件的应用！", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void result(String path, String file) {
        if (!TextUtils.isEmpty(att_url) && att_url.equals(path)) {
            if (TextUtils.isEmpty(file)) {
                context.dismissLoad();
                context.showMessage("下载失败或图片已失效");
            } else {
                context.dismissLoad();
                context.showMessage("下载成功");
                openFile(file,FileTypeUtil.getFileDotSuffix(path));
            }
            // Unregistering happens only on a matching path, so callbacks for other URLs leave
            // this holder registered.
            FileCacheUtil.removeDownloadListener(this);
        }
    }

    /**
     * Progress is ignored; the loading indicator shown on tap is the only feedback until result().
     */
    @Override
    public void progress(String path, float totalsize, long havedownsize, long downsize) {

    }
}
