// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves.
// A metric that the app's performance code hands on inside a PerfMetric.
package com.google.firebase.perf.v1;

public class GaugeMetric {
}
