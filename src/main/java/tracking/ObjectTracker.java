package tracking;

import com.fenlerel.debug_logging.DebugLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Debug record of long-lived objects (folder fragments, activities) by tag. Only weak references are
 * kept; each new object logs how many of its tag are still alive, so a leak shows up as a growing
 * count.
 */
public final class ObjectTracker {
    private static final List<WeakReference<Object>> objects = new ArrayList<>();
    private static final List<String> tags = new ArrayList<>();

    private ObjectTracker() {
    }

    public static synchronized void track(Object object, String tag) {
        if (object == null) {
            return;
        }
        int alive = 0;
        Iterator<WeakReference<Object>> refs = objects.iterator();
        Iterator<String> names = tags.iterator();
        while (refs.hasNext()) {
            String name = names.next();
            if (refs.next().get() == null) {
                refs.remove();
                names.remove();
            } else if (name.equals(tag)) {
                alive++;
            }
        }
        objects.add(new WeakReference<>(object));
        tags.add(tag);
        DebugLogger.d("ObjectTracker " + tag + ": " + object.getClass().getSimpleName() + ", " + (alive + 1) + " alive");
    }
}
