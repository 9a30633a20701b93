/*
 * Touch listener for three kinds of target, chosen by a type code set in the matching constructor.
 * For the two bottom-sheet activities, a press-down finishes the activity and consumes the event;
 * other actions pass through. For a chat message row, a right click triggers a long click. The
 * lift that ends a long press is consumed and clears the flag. Other events go to the view's own
 * touch handling.
 */
package com.fenlerel.android.ui;

import android.view.MotionEvent;
import android.view.View;

import app.chat.MessageViewHolder;
import input.MotionEventUtils;

public final class TouchListener implements View.OnTouchListener
{
    /**
     * 0 and 1 select the activities; 2 and any other value select the message row.
     */
    public final int type;
    public final Object target;

    @Override
    public final boolean onTouch(final View view, final MotionEvent event)
    {
        switch (this.type)
        {
            case 0:
            {
                final SortByBottomActivity activity = (SortByBottomActivity)this.target;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    activity.finish();
                    return true;
                }
                return false;
            }
            case 1:
            {
                final UploadFilesBottomActivity activity = (UploadFilesBottomActivity)this.target;
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    activity.finish();
                    return true;
                }
                return false;
            }
            default:
            {
                final MessageViewHolder messageViewHolder = (MessageViewHolder)this.target;
                boolean handled = true;
                if (MotionEventUtils.isRightClick(event))
                {
                    view.performLongClick();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP && messageViewHolder.isLongPressed)
                {
                    // Consuming this ACTION_UP keeps the view's own touch handling from seeing the
                    // end of the long press.
                    messageViewHolder.isLongPressed = false;
                }
                else
                {
                    // A new press clears any flag left over from an earlier gesture.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        messageViewHolder.isLongPressed = false;
                    // The view's own result decides whether the event counts as handled.
                    handled = view.onTouchEvent(event);
                }
                return handled;
            }
        }
    }

    public TouchListener(SortByBottomActivity target)
    {
        this.type = 0;
        this.target = target;
    }

    public TouchListener(UploadFilesBottomActivity target)
    {
        this.type = 1;
        this.target = target;
    }

    public TouchListener(MessageViewHolder target)
    {
        this.type = 2;
        this.target = target;
    }
}
