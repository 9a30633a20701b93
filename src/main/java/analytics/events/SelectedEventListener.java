/*
 * Forwards only events whose name is in the owner's allowedEvents, as message type 2 with a Bundle
 * holding only the name under "events". The name first goes through zzhh.zza, and the raw name is
 * used when that returns null; params and timestamp are not forwarded.
 */
package analytics.events;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.android.gms.measurement.internal.zzhh;

import java.util.HashSet;

public final class SelectedEventListener implements AppMeasurementSdk.OnEventListener {

	public final SelectedEventTrigger owner;

	public SelectedEventListener(SelectedEventTrigger owner) {
		this.owner = owner;
	}

	@Override
	public final void onEvent(String origin, String name, Bundle params, long timestampMillis) {
		if (!this.owner.allowedEvents.contains(name)) {
			return;
		}

		final Bundle bundle = new Bundle();
		HashSet excludedEvents = ExcludedEvents.events;
		String mappedName = zzhh.zza(name);
		if (mappedName == null) {
			mappedName = name;
		}

		bundle.putString("events", mappedName);
		this.owner.sink.onMessageTriggered(2, bundle);
	}

}
