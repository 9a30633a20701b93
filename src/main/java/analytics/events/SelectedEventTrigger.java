/*
 * Holds the sink and the set of event names that SelectedEventListener lets through, and registers
 * that listener on the measurement SDK. The set starts empty, so no event passes until names are
 * added.
 */
package analytics.events;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashSet;

import connector.EventConnector;

public final class SelectedEventTrigger {

	public final EventConnector.MessageListener sink;
	public final HashSet allowedEvents;

	public SelectedEventTrigger(AppMeasurementSdk appMeasurement, EventConnector.MessageListener sink) {
		this.sink = sink;
		appMeasurement.registerOnMeasurementEventListener(new SelectedEventListener(this));
		this.allowedEvents = new HashSet();
	}

}
