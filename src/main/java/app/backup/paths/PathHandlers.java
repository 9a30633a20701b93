package app.backup.paths;


import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps path prefixes to handler classes. Insertion order decides which prefix is tried first.
 */
public class PathHandlers {
    public LinkedHashMap<String, Class<? extends PathHandler>> handlers = new LinkedHashMap<>();

    private PathHandlers() {
        handlers.put("/", FileHandler.class);
        handlers.put("content://", UriHandler.class);
    }

    public PathHandler createHandler(String path) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        for (Map.Entry<String, Class<? extends PathHandler>> entry : this.handlers.entrySet()) {
            if (path.startsWith(entry.getKey())) {
                final PathHandler pathHandler = entry.getValue().newInstance();
                pathHandler.handle(path);
                return pathHandler;
            }
        }
        throw new UnsupportedOperationException("No handlers for " + path);
    }

    /**
     * INSTANCE is built on first access to Holder.
     */
    static public class Holder {
        public final static PathHandlers INSTANCE = new PathHandlers();
    }
}
