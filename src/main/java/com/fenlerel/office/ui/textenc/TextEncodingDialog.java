/*
 * Builds an alert dialog with a spinner of the platform-supported encodings above a
 * TextEncodingPreview list. Picking a spinner item makes the preview decode the names again with
 * that encoding. The collector must be set before the dialog is first shown: onCreate gives it to
 * the preview as its name source. OK passes the selected encoding to the collector when it is a
 * PreviewSource; both buttons then dismiss the dialog.
 */
package com.fenlerel.office.ui.textenc;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.fenlerel.soldatra.R;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Lets the user pick the encoding of names that carry none, with a preview of the names in the
 * chosen encoding. OK hands the encoding to the collector; cancelling leaves it unset.
 */
public class TextEncodingDialog extends AlertDialog implements AdapterView.OnItemSelectedListener,
        DialogInterface.OnClickListener {

    /** encodings that zip tools commonly use for names, as far as the platform has them */
    public static final String[] ENCODINGS = {"IBM437", "windows-1252", "ISO-8859-1", "IBM850",
            "IBM866", "windows-1251", "KOI8-R", "windows-1250", "ISO-8859-2", "windows-1253",
            "windows-1254", "windows-1255", "windows-1256", "windows-1257", "windows-1258",
            "TIS-620", "Shift_JIS", "EUC-JP", "GBK", "GB18030", "Big5", "EUC-KR", "UTF-8"};

    /** the names' owner; a TextEncodingPreview.PreviewSource */
    public Object collector;
    /** true once the dialog's views are in place */
    public boolean initialized;
    /**
     * Holds only the ENCODINGS entries that Charset.isSupported accepts, in the same order, so
     * spinner positions index straight into this list.
     */
    public final ArrayList<String> encodings = new ArrayList<>();
    public final Spinner spinner;
    public final TextEncodingPreview preview;

    public TextEncodingDialog(Context context, String title) {
        super(context);
        setTitle(title);
        for (String name : ENCODINGS)
            if (Charset.isSupported(name))
                encodings.add(name);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, encodings));
        spinner.setOnItemSelectedListener(this);
        layout.addView(spinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        preview = new TextEncodingPreview(context);
        preview.setId(R.id.tep);
        // Zero height with weight 1 gives the preview all the height left under the spinner.
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setView(layout);

        // Both buttons share onClick, which tells them apart by the which argument.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialized = true;
        // If collector is set after creation, the preview never gets a source and its list stays
        // empty.
        if (collector instanceof TextEncodingPreview.PreviewSource)
            preview.setListener((TextEncodingPreview.PreviewSource) collector);
        // An empty list would make get(0) throw. A negative position (no selection) falls back to
        // index 0.
        if (!encodings.isEmpty())
            preview.setEncoding(encodings.get(spinner.getSelectedItemPosition() < 0 ? 0 : spinner.getSelectedItemPosition()));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter was built from encodings, so position maps directly to the encoding name.
        preview.setEncoding(encodings.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel, or a collector that is not a PreviewSource, only dismisses, so the collector's
        // encoding stays unset.
        if (which == BUTTON_POSITIVE && collector instanceof TextEncodingPreview.PreviewSource) {
            int position = spinner.getSelectedItemPosition();
            // -1 means nothing is selected, and nothing is handed over.
            if (position >= 0)
                ((TextEncodingPreview.PreviewSource) collector).setEncoding(encodings.get(position));
        }
        dismiss();
    }
}
