/*
 * Reads one container JSON object into a Container; run is meant to be executed as a task.
 * containerVersionId is stored directly, while the "trigger" and "variable" sections are handed to
 * ConfigLoader.readTriggers and readVariables together with the container. Other keys, including
 * folder and builtInVariable, are skipped. When dump is set, a JsonWriter to out.json on external
 * storage mirrors what is read. Any Throwable is rethrown wrapped in RuntimeException, and the
 * reader is closed only when parsing completes.
 */
package config.container;

import android.os.Environment;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.fenlerel.cfgmanager.ConfigLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Parses a container from json, optionally dumping it to out.json
 */
public final class ContainerJsonParser implements Runnable {

    public final Container container;
    public final JsonReader reader;
    public final boolean dump;

    @Override public final void run() {
        final Container c = container;
        final JsonReader r = reader;
        final boolean d = dump;
        try {
            // The top-level value must be an object; otherwise beginObject throws and surfaces as
            // a RuntimeException.
            r.beginObject();
            JsonWriter w = null;
            if (d) {
                try {
                    // If creating the file or writer fails, w stays null and the parse continues
                    // without mirroring.
                    File f = new File(Environment.getExternalStorageDirectory(), "out.json");
                    w = new JsonWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(f))));
                    f.getAbsolutePath();
                    w.setIndent("");
                    w.beginObject();
                } catch (Exception e) {
                    // dumping is optional
                }
            }

            while (r.hasNext()) {
                final String name = r.nextName();
                if (name.equals("containerVersionId")) {
                    c.containerVersion = r.nextString();
                    if (w != null) w.name("containerVersionId").value(c.containerVersion);
                    continue;
                }
                if (name.equals("trigger")) {
                    // The writer, possibly null, goes along so the reader can mirror what it
                    // consumes; it must consume exactly this value, or the next nextName call is
                    // misaligned.
                    ConfigLoader.readTriggers(r, w, c);
                    continue;
                }
                if (name.equals("variable")) {
                    ConfigLoader.readVariables(r, w, c);
                    continue;
                }
                if (name.equals("folder")) {
                    r.skipValue();
                    continue;
                }
                if (name.equals("builtInVariable")) {
                    r.skipValue();
                    continue;
                }
                // Values of unrecognised keys are skipped, so extra keys do not stop parsing.
                r.skipValue();
            }
            // endObject succeeds only because the loop has consumed every name and value.
            r.endObject();
            if (w != null) w.endObject();
            r.close();
            if (d) {
                w.close();
            }
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }


    public ContainerJsonParser(Container container, JsonReader reader) {
        this.container = container;
        this.reader = reader;
        // This constructor always disables dumping, so out.json is never written through it.
        this.dump = false;
    }

}
