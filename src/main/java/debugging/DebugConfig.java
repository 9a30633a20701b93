package debugging;

import com.fenlerel.files.ActivityCallbacks;
import com.fenlerel.files.LifecycleCallbacks;

/**
 * App-wide callback objects that the Application sets at startup and the file, share and
 * activity code reads.
 */
public final class DebugConfig {
    public static ActivityCallbacks callbacks;
    public static ActivityCallbacks activityCallbacks;
    public static LifecycleCallbacks lifecycleCallbacks;
}
