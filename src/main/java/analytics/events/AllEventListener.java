/*
 * Forwards measurement events to the trigger's sink as message type 3, in a new Bundle holding the
 * name, timestamp and params. Events with a null or "crash" origin, or a name in ExcludedEvents,
 * are dropped.
 */
package analytics.events;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class AllEventListener implements AppMeasurementSdk.OnEventListener {

	public final AllEventTrigger trigger;

	public AllEventListener(AllEventTrigger trigger) {
		this.trigger = trigger;
	}

	@Override
	public final void onEvent(String origin, String name, Bundle params, long timestamp) {
		if (origin == null || origin.equals("crash")) {
			return;
		}

		if (ExcludedEvents.events.contains(name)) {
			return;
		}

		final Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putLong("timestampInMillis", timestamp);
		bundle.putBundle("params", params);
		trigger.sink.onMessageTriggered(3, bundle);
	}

}
