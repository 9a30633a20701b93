/*
 * Handles a tap on a format row by selecting the first adapter format equal to the row's text and
 * refreshing the activity's convert button. It then redraws the list and moves focus off the
 * search field, giving focus back to the tapped view if it had it.
 */
package app.convert;

import android.view.View;
import android.widget.TextView;

import com.fenlerel.soldatra.R;

import java.util.Objects;

public final class FormatItemClickListener implements View.OnClickListener {
    public final TextView textView;
    public final FormatAdapter adapter;

    public FormatItemClickListener(TextView textView, FormatAdapter adapter) {
        this.textView = textView;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        TextView textView = this.textView;
        FormatAdapter formatAdapter = this.adapter;
        boolean hasFocus = textView.hasFocus();
        String obj = textView.getText().toString();
        int size = formatAdapter.formats.size();
        int i = 0;
        // With no match the previous selection stays and the convert button is not refreshed, but
        // the list is still redrawn.
        while (true) {
            if (i >= size) {
                break;
            } else if (Objects.equals(formatAdapter.formats.get(i), obj)) {
                formatAdapter.selectedPosition = i;
                formatAdapter.activity.refreshConvertButton();
                break;
            } else {
                i++;
            }
        }
        formatAdapter.notifyDataSetChanged();
        formatAdapter.activity.findViewById(R.id.search_format_field).clearFocus();
        // hasFocus was read before clearFocus, so a view that had focus gets it back.
        if (hasFocus) {
            textView.requestFocus();
        }
    }
}
