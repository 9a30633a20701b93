/*
 * Image view that tells a listener when its size changes, holding the notice while detached and
 * delivering it once attached again. _pendingWidth doubles as the flag, with -1 meaning nothing is
 * pending. Errors thrown while drawing are caught and printed instead of leaving onDraw.
 */
package com.fenlerel.android.ui.slowstufflist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SizeTellingImageView extends AppCompatImageView {
    public interface SizeReadyListener
    {
        void onSizeReady();
    }

    public SizeReadyListener  _sizeListener;
    public int _pendingWidth = -1;
    public int _pendingHeight;
    public boolean _attached;

    public SizeTellingImageView(Context context,
                                AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // a size change arrived while detached, report it now
        if (_pendingWidth >= 0) {
            // The listener is non-null here: a pending size is stored only while a listener is
            // set, and switching listeners clears it.
            _sizeListener.onSizeReady();
            _pendingWidth = -1;
        }

        _attached = true;
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        _attached = false;
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        try {
            super.onDraw(canvas);
        }
        catch (Throwable t) {
            // Any Throwable, errors included, stops here, so the rest of the draw pass carries on.
            t.printStackTrace();
        }
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight,
                                       int oldWidth, int oldHeight)
    {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        if (_sizeListener == null)
            return;

        if (_attached) {
            _sizeListener.onSizeReady();
        }
        else {
            // The old size is kept, but only the width is tested later; an old width of 0 still
            // counts as pending since the test is >= 0.
            _pendingWidth = oldWidth;
            _pendingHeight = oldHeight;
        }
    }

    public void setImageViewSizeListener(SizeReadyListener listener)
    {
        // Setting the same listener again keeps any pending notice; a different one, including
        // null, drops it.
        if (listener == _sizeListener)
            return;

        _sizeListener = listener;
        _pendingWidth = -1;
    }
}
