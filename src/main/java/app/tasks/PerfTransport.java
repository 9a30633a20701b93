/*
 * Holds a session id and a provider of transport factories for PerfMetric events; the constructor
 * never sets sender, so it stays null until it is assigned.
 */
package app.tasks;

import app.core2.PerformanceLogger;

import com.google.firebase.perf.v1.PerfMetric;

import inject.InstanceProvider;

import transport.EventTransport;
import transport.EventTransportFactory;

public final class PerfTransport {
    public EventTransport<PerfMetric> sender;
    public final String sessionId;
    /**
     * Fetched once, when the class is initialized, and shared by every instance.
     */
    public static final PerformanceLogger defaultConfig = PerformanceLogger.getInstance();
    public final InstanceProvider<EventTransportFactory> provider;

    public PerfTransport(InstanceProvider<EventTransportFactory> factoryProvider, String id) {
        sessionId = id;
        provider = factoryProvider;
    }
}
