/*
 * Named stage templates for a conversion flow, each carrying derived event names. The name-only
 * constructor makes a template with start time 0 that is its own origin. The copy constructor
 * makes a timed instance that copies the names, stamps the current time and points origin at the
 * prototype it was given.
 */
package analytics2;

import com.fenlerel.android.ui.Debug;

public final class Stages {
    public static final Stages INSTANCE = null;

    public static final Stage   FORMATS = new Stage("formats");
    public static final Stage   CREATE = new Stage("create");
    public static final Stage   START = new Stage("start");
    public static final Stage   UPLOAD = new Stage("upload");
    public static final Stage   JOB = new Stage("job");
    public static final Stage   DOWNLOAD = new Stage("download");

    /**
     * Immutable class with utility constants.
     */
    public static final class Stage {
        public final String name;
        public final String cancelledName;
        public final String errorName;
        public final String successName;
        public final long startTimeMillis;
        public final Stage origin;

        public Stage(String name) {
            this.name = name;
            this.errorName = name + "_error"; //$NON-NLS-1$
            this.cancelledName = name + "_cancelled"; //$NON-NLS-1$
            // For example, "upload" gives "upload_error", "upload_cancelled" and
            // "converter_upload_success".
            this.successName = "converter_" + name + "_success"; //$NON-NLS-1$ //$NON-NLS-2$
            startTimeMillis = 0;
            origin = this;
        }

        public Stage(Stage prototype) {
            startTimeMillis = System.currentTimeMillis();
            // Points at the prototype that was passed in, not at that prototype's origin, so a
            // copy made from a copy points at the copy.
            origin = prototype;
            errorName = prototype.errorName;
            cancelledName = prototype.cancelledName;
            successName = prototype.successName;
            name = prototype.name;
        }

        public long elapsedMillis() {
            return Debug.assertNot(startTimeMillis == 0) ? -1 : System.currentTimeMillis() - startTimeMillis;
        }

        @Override
        public String toString() {
            return "Stage{" + name + "}"; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
