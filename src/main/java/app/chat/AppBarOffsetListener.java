/*
 * Fades the chat header shadow as the app bar collapses, mapping the bar's vertical offset onto an
 * alpha that runs from 1 when fully expanded to 0 when fully collapsed.
 */
package app.chat;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.office.chat.ChatFragment;

public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final ChatFragment chatFragment;

    public AppBarOffsetListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

        // Integer.MAX_VALUE marks the range as not yet measured; it is read once and stored
        // negated so it has the same sign as collapsing offsets.
        if (chatFragment.scrollRange == Integer.MAX_VALUE) {
            chatFragment.scrollRange = -chatFragment.appBarLayout.getTotalScrollRange();
        }
        float alpha;

        if (verticalOffset == 0) {
            alpha = 1.f;
        } else if (verticalOffset == chatFragment.scrollRange) {
            alpha = 0.f;
        } else {
            // With a total scroll range of 300, scrollRange is -300, so an offset of -150 gives 1
            // - 0.5 = 0.5.
            alpha = 1.f - ((float) verticalOffset / (float) chatFragment.scrollRange);
        }

        chatFragment.headerShadow.setAlpha(alpha);
    }
}
