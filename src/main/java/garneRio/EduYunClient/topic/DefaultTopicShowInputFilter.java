/*
 * Colours topics while text goes in. For the inserted range only, each '#' opens a pair and the
 * next '#' closes it. Every pair with at least one character between gets a foreground colour span
 * that covers both hashes.
 */
package garneRio.EduYunClient.topic;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import garneRio.EduYunClient.R;

/**
 * Colours each "#topic#" of a text set on the view in the topic colour; the text itself is kept.
 */
public class DefaultTopicShowInputFilter implements InputFilter {
    private final int color;

    public DefaultTopicShowInputFilter(TextView textView) {
        color = textView.getResources().getColor(R.color.growth2_topic_color);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Index of the '#' waiting for its partner, or -1 when none is open.
        int open = -1;
        SpannableStringBuilder out = null;
        for (int i = start; i < end; i++) {
            if (source.charAt(i) != '#')
                continue;
            if (open < 0) {
                open = i;
            } else {
                // An empty "##" gets no colour but still closes the pair. For example "a#b#" with
                // start 0: open=1, i=3, so the span covers 1..4, which is "#b#".
                if (i - open > 1) {
                    if (out == null)
                        out = new SpannableStringBuilder(source, start, end);
                    // Offsets are taken from start because the builder holds only source[start,
                    // end).
                    out.setSpan(new ForegroundColorSpan(color), open - start, i + 1 - start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                open = -1;
            }
        }
        // Null when no pair matched, so Android keeps the source unchanged.
        return out;
    }
}
