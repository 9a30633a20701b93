package app.analytics;

import java.util.ArrayList;

// stores the loaded items on the manager and passes them on to the wrapped listener
public final class CallbackForwarder implements GaldeRelManager.OnGaldeRelLoadedListener{

	public CallbackForwarder(GaldeRelManager owner, GaldeRelManager.OnGaldeRelLoadedListener listener){
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onLoaded(ArrayList items) {
		// Items are stored before the listener runs, so the listener can already read owner.items.
		owner.items = items;
		listener.onLoaded(items);
	}

	public final GaldeRelManager owner;
	public final GaldeRelManager.OnGaldeRelLoadedListener listener;
}
