/*
 * Callback that receives a Firebase Performance PerfSession when one is delivered.
 */
package app.perf;

import com.google.firebase.perf.session.PerfSession;

public interface PerfSessionCallback {
    void onPerfSession(PerfSession perfSession);
}
