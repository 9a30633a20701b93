/*
 * Holds one row of the messages list and the item last bound to it, and registers itself as the
 * long-click listener of the row view. A long press on a MessageItem with text puts that text on
 * the clipboard and confirms with a short toast.
 */
package com.fenlerel.office.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.soldatra.R;

/**
 * A row of the messages list bound to one item. A long press on a text message copies its text.
 */
public class MessageItemViewHolder<T> extends RecyclerView.ViewHolder implements View.OnLongClickListener {

    public final Context context;
    @Nullable
    public T item;

    public MessageItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        itemView.setOnLongClickListener(this);
    }

    public void bind(T item) {
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        // Items of other types, and messages whose text is null or empty, fall through to false,
        // so the long press is not consumed.
        if (item instanceof MessageItem && !TextUtils.isEmpty(((MessageItem) item).text)) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                String text = ((MessageItem) item).text;
                clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
                Toast.makeText(context, R.string.message_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }
}
