/*
 * Fills the fragment's app list each time the observed value changes. The first call finds the
 * recycler view in the dialog and stretches the container, and its parent when that is also a
 * FrameLayout, to full height; later calls skip this because recyclerView stays set. A
 * LinearLayoutManager is created once, and every change installs a new GaldeRelAdapter over the
 * new list.
 */
package app.analytics;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.GaldeRelFragment;
import com.fenlerel.monetization.GaldeRelItem;

import java.util.ArrayList;
import java.util.List;

public final class GaldeRelObserver implements Observer{

	public GaldeRelObserver(GaldeRelFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onChanged(Object o) {
		// Assumes the observed value is an ArrayList of GaldeRelItem; any other type throws
		// ClassCastException.
		List<GaldeRelItem> apps = ((ArrayList<GaldeRelItem>)o);

		if(fragment.recyclerView == null) {
			fragment.recyclerView = fragment.dialog.findViewById(R.id.app_promo_recycler_view);

			final View container = fragment.dialog.findViewById(R.id.container);
			if (container instanceof FrameLayout) {
				ViewGroup.LayoutParams containerParams = container.getLayoutParams();
				if (containerParams != null) {
					// Height is set only when layout params exist, and setLayoutParams is called
					// so the new height is laid out.
					containerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					((FrameLayout) container).setLayoutParams(containerParams);
					((FrameLayout) container).invalidate();
				}

				ViewParent viewParent = container.getParent();
				if (viewParent instanceof FrameLayout) {
					ViewGroup.LayoutParams parentParams = ((FrameLayout) viewParent).getLayoutParams();
					if (parentParams != null) {
						parentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
						((FrameLayout) viewParent).setLayoutParams(parentParams);
						((FrameLayout) viewParent).invalidate();
					}
				}
			}
		}
		if (fragment.layoutManager == null) {
			// getActivity gives the context; the manager is kept on the fragment so later changes
			// reuse it.
			fragment.layoutManager = new LinearLayoutManager(fragment.getActivity());
			fragment.recyclerView.setLayoutManager(fragment.layoutManager);
		}
		fragment.adapter = new GaldeRelAdapter(apps);
		fragment.recyclerView.setAdapter(fragment.adapter);
	}

	public final GaldeRelFragment fragment;
}
