/*
 * On each move event over the list, dismisses the fragment's snackbar and posts a d_2 task built
 * from the recycler, which runs after this event. It always returns false, so the recycler still
 * handles the touch itself.
 */
package app.browser.vault;

import android.view.MotionEvent;
import android.view.View;

import com.fenlerel.android.ui.NestedScrollingRecyclerView;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import androidx.core.widget.d_2;

public final class ScrollTouchListener implements View.OnTouchListener {

    public final BrivaRia fragment;
    public final NestedScrollingRecyclerView recycler;

    public ScrollTouchListener(BrivaRia fragment, NestedScrollingRecyclerView recycler) {
        this.fragment = fragment;
        this.recycler = recycler;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        BrivaRia fragment = this.fragment;
        View recycler = this.recycler;
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            fragment.snackbar.dismiss();

            recycler.post(new d_2(recycler, 11));
        }
        return false;
    }
}
