package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/** Reads the content uris that the app's providers serve through pipes. */
public final class Providers {
    private Providers() {
    }

    public static String read(Uri uri) throws Exception {
        ParcelFileDescriptor pfd = RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(uri, "r");
        // Robolectric's pipes are files: read once the provider's pump thread has written all
        for (int i = 0; i < 200 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("provider pump")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        byte[] data = new FileInputStream(pfd.getFileDescriptor()).readAllBytes();
        try {
            pfd.close();
        } catch (RuntimeException e) {
            // closing a pipe's descriptor needs --add-opens java.base/java.io under Robolectric on Java 17
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
