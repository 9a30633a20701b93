/*
 * Callback supplying a showcase anchor point and receiving its show and hide events.
 */
package showcase.ui;

import android.graphics.Point;

import androidx.annotation.Nullable;

public interface ShowcaseAnchorListener
{
    public ShowcaseAnchorListener NO_OP = new ShowcaseAnchorListener()
    {
        @Override
        public final void onShow()
        {
        }

        @Override
        public final void onHide()
        {

        }

        @Nullable
        @Override
        public final Point getAnchor()
        {
            // The no-op anchor sits at 1,000,000 on both axes, as a new Point on each call.
            return new Point(1000000, 1000000);
        }
    };

    @Nullable
    Point getAnchor();

    void onShow();

    void onHide();
}
