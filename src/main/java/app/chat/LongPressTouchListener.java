/*
 * Touch handler for a message row that turns a right click into a long click and swallows the
 * finger release that ends a long press.
 */
package app.chat;

import input.MotionEventUtils;

import android.view.MotionEvent;
import android.view.View;

public final class LongPressTouchListener implements View.OnTouchListener {
    public final MessageViewHolder chatFragment;

    public LongPressTouchListener(MessageViewHolder chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result;
        MessageViewHolder holder = chatFragment;
        if (MotionEventUtils.isRightClick(event)) {
            view.performLongClick();
            result = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP && holder.isLongPressed) {
            holder.isLongPressed = false;
            // Swallow release after long press
            result = true;
        } else {
            // A new press clears any leftover flag, so stale state cannot swallow the next
            // release.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                holder.isLongPressed = false;
            }
            result = view.onTouchEvent(event);
        }
        return result;
    }
}
