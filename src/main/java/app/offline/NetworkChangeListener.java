/*
 * Passes a connectivity change to every item holder of the pending uploads fragment, then asks the
 * fragment to redraw so each row shows the new online or offline state.
 */
package app.offline;

import com.fenlerel.android.NetworkStateController;
import com.fenlerel.office.offline.PendingUploadsFragment;

/**
 * Passes network state changes to the items of the pending uploads list
 */
public class NetworkChangeListener implements NetworkStateController.NetworkStateListener {
	private final PendingUploadsFragment fragment;

	public NetworkChangeListener(PendingUploadsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onNetworkStateChanged(boolean isConnected) {
		for (int i = 0; i < fragment.itemHolders.size(); i++) {
			fragment.itemHolders.valueAt(i).setHasInternetConnection(isConnected);
		}
		fragment.refreshViews();
	}

}
