/*
 * Lists raw byte names from a PreviewSource, decoded with the current encoding. setListener and
 * setEncoding each rebuild the list through refresh, so they may be called in either order. The
 * list stays empty until both a source and a supported encoding are present.
 */
package com.fenlerel.office.ui.textenc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows raw names decoded with the encoding being tried, so the user can see which one reads
 * right.
 */
public class TextEncodingPreview extends ListView {

    /**
     * Supplies the raw names and receives the encoding the user settles on.
     */
    public interface PreviewSource {
        @Nullable
        List<byte[]> getNames();

        void setEncoding(@Nullable String encoding);
    }

    @Nullable
    public PreviewSource listener;
    public String encoding;

    public TextEncodingPreview(Context context) {
        super(context);
    }

    public TextEncodingPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(@Nullable PreviewSource listener) {
        this.listener = listener;
        refresh();
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
        refresh();
    }

    public void refresh() {
        ArrayList<String> lines = new ArrayList<>();
        List<byte[]> names = listener != null ? listener.getNames() : null;
        // Missing names, a null encoding or an unsupported encoding all give an empty list instead
        // of an exception.
        if (names != null && encoding != null && Charset.isSupported(encoding)) {
            Charset charset = Charset.forName(encoding);
            for (byte[] name : names)
                lines.add(new String(name, charset));
        }
        // A new adapter replaces the old one on every call, so an empty result clears any rows
        // shown before.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, lines));
    }
}
