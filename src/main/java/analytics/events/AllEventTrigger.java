/*
 * Holds the sink and, on construction, registers an AllEventListener on the measurement SDK, which
 * reaches the sink back through this object.
 */
package analytics.events;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import connector.EventConnector;

public final class AllEventTrigger {

	public final EventConnector.MessageListener sink;

	public AllEventTrigger(AppMeasurementSdk appMeasurement, EventConnector.MessageListener sink) {
		this.sink = sink;
		appMeasurement.registerOnMeasurementEventListener(new AllEventListener(this));
	}

}
