/*
 * Maps file extensions and mime types to the office module that opens them, and maps a launcher
 * activity's class name back to its module. Each lookup lowercases its input and scans values() in
 * declaration order, returning the first constant whose set contains it. The by/get/is helpers all
 * delegate to fromExtension or fromMimeType. getStringSet reads a JSON table from the app's assets
 * once per file name and keeps it in a static map shared by all callers under a lock; a table that
 * failed to read is cached as null.
 */
package com.fenlerel.office;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The components (modules) of the office apps that open files: each has the class name of its
 * launcher activity and the extensions and mime types it opens. Recognizer and Download are the
 * generic handlers; OfficeFileBrowser is the office app's file browser.
 */
public enum Component {
    /**
     * The extension sets of the four document constants do not overlap, and neither do their mime
     * type sets, so today the scan order never decides a lookup; adding a value to a second
     * constant would make the earlier constant win.
     */
    Word("com.fenlerel.office.word.WordEditorLauncher", "word",
            set("doc", "docx", "dot", "dotx", "docm", "dotm", "odt", "ott", "rtf", "txt", "log", "csv_txt"),
            set("application/msword",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
                    "application/vnd.ms-word.document.macroEnabled.12",
                    "application/vnd.oasis.opendocument.text", "application/rtf", "text/rtf", "text/plain")),
    Excel("com.fenlerel.office.excel.ExcelLauncher", "excel",
            set("xls", "xlsx", "xlt", "xltx", "xlsm", "xltm", "ods", "ots", "csv"),
            set("application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
                    "application/vnd.ms-excel.sheet.macroEnabled.12",
                    "application/vnd.oasis.opendocument.spreadsheet", "text/csv", "text/comma-separated-values")),
    PowerPoint("com.fenlerel.office.powerpoint.PowerPointLauncher", "powerpoint",
            set("ppt", "pptx", "pps", "ppsx", "pot", "potx", "pptm", "ppsm", "odp", "otp"),
            set("application/vnd.ms-powerpoint",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                    "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
                    "application/vnd.openxmlformats-officedocument.presentationml.template",
                    "application/vnd.oasis.opendocument.presentation")),
    Pdf("com.fenlerel.office.pdf.PdfLauncher", "pdf",
            set("pdf"),
            set("application/pdf")),
    /**
     * The last three constants have empty sets, so fromExtension and fromMimeType never return
     * them; only fromContext and getFileComponent (as a fallback) can yield them.
     */
    Recognizer("com.fenlerel.office.FileRecognizerActivity", "recognizer",
            Collections.<String>emptySet(), Collections.<String>emptySet()),
    Download("com.fenlerel.office.DownloadActivity", "download",
            Collections.<String>emptySet(), Collections.<String>emptySet()),
    OfficeFileBrowser("com.fenlerel.office.files.FileBrowser", "file_browser",
            Collections.<String>emptySet(), Collections.<String>emptySet());

    /** Class name of the component's launcher activity in the office app. */
    public final String launcherName;
    /** The module name that usage events report. */
    public final String flurryComponent;
    /**
     * Stored lowercase and without a leading dot, because fromExtension compares its input only
     * after normalizing it to that form.
     */
    public final Set<String> extensions;
    /**
     * Compared against the lowercased input as whole strings, so a value with parameters such as
     * "text/plain; charset=utf-8" matches nothing.
     */
    public final Set<String> mimeTypes;

    Component(String launcherName, String flurryComponent, Set<String> extensions, Set<String> mimeTypes) {
        this.launcherName = launcherName;
        this.flurryComponent = flurryComponent;
        this.extensions = extensions;
        this.mimeTypes = mimeTypes;
    }

    /**
     * Copies the arguments into a HashSet, which collapses duplicates, and wraps it so callers
     * cannot change a constant's set.
     */
    private static Set<String> set(String... items) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(items)));
    }

    /**
     * Returns the same unmodifiable set as i().
     */
    public Set<String> getExtensions() {
        return extensions;
    }

    /** The extensions that the component opens. */
    public Set<String> i() {
        return extensions;
    }

    /** The mime types that the component opens. */
    public Set<String> j() {
        return mimeTypes;
    }

    /** The document component that opens this extension, or null. */
    @Nullable
    public static Component fromExtension(@Nullable String ext) {
        if (ext == null)
            return null;
        // Locale.ROOT keeps case mapping independent of the device language, for example ".DOCX"
        // becomes ".docx", then "docx", which finds Word.
        String e = ext.toLowerCase(Locale.ROOT);
        // Only one leading dot is removed, and the whole string must equal an extension, so
        // "report.docx" or "..doc" finds nothing.
        if (e.startsWith("."))
            e = e.substring(1);
        for (Component c : values()) {
            if (c.extensions.contains(e))
                return c;
        }
        return null;
    }

    /** The document component that opens this mime type, or null. */
    @Nullable
    public static Component fromMimeType(@Nullable String mimeType) {
        if (mimeType == null)
            return null;
        // The input is neither trimmed nor stripped of parameters before the exact match.
        String m = mimeType.toLowerCase(Locale.ROOT);
        for (Component c : values()) {
            if (c.mimeTypes.contains(m))
                return c;
        }
        return null;
    }

    /**
     * byExtension, byMimeType and getByExtension are aliases that return exactly what the lookups
     * they call return.
     */
    @Nullable
    public static Component byExtension(@Nullable String ext) {
        return fromExtension(ext);
    }

    @Nullable
    public static Component byMimeType(@Nullable String mimeType) {
        return fromMimeType(mimeType);
    }

    @Nullable
    public static Component getByExtension(@Nullable String ext) {
        return fromExtension(ext);
    }

    /** The component for a downloaded file: the document component, else the generic recognizer. */
    public static Component getFileComponent(@Nullable String ext) {
        // Never returns null: a null, empty or unknown extension falls back to Recognizer.
        Component c = fromExtension(ext);
        return c != null ? c : Recognizer;
    }

    /**
     * Takes a mime type, unlike isSupportedExtension and isOfficeFile, which both take an
     * extension and give the same answer.
     */
    public static boolean isSupported(@Nullable String mimeType) {
        return fromMimeType(mimeType) != null;
    }

    public static boolean isSupportedExtension(@Nullable String ext) {
        return fromExtension(ext) != null;
    }

    public static boolean isOfficeFile(@Nullable String ext) {
        return fromExtension(ext) != null;
    }

    /** The component whose launcher activity the context is, or null. */
    @Nullable
    public static Component fromContext(@Nullable Context context) {
        // Unwraps wrappers until an Activity is reached; an Activity is itself a ContextWrapper,
        // hence the second test. A null base context or an application context ends the loop on a
        // non-Activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity))
            context = ((ContextWrapper) context).getBaseContext();
        if (!(context instanceof Activity))
            return null;
        // The runtime class name must equal launcherName exactly, so a subclass of a launcher
        // activity matches no constant.
        String name = context.getClass().getName();
        for (Component c : values()) {
            if (c.launcherName.equals(name))
                return c;
        }
        return null;
    }

    /**
     * Keyed by asset name without ".json"; a null value records a failed read, and entries are
     * never removed.
     */
    private static final Map<String, JSONObject> typeFiles = new HashMap<>();

    /**
     * The strings listed under {component}.{kind} (e.g. "MusicPlayer"."exts") in the app's file
     * type table, the asset {file}.json. Empty when the table or the entry is missing.
     */
    public static Set<String> getStringSet(String file, String component, String kind) {
        HashSet<String> result = new HashSet<>();
        JSONObject table;
        // The lock is held while reading, so concurrent callers read one file only once, but a
        // read also blocks lookups of other files.
        synchronized (typeFiles) {
            table = typeFiles.get(file);
            // containsKey separates a file not read yet from one cached as null, so a missing or
            // broken asset is not read again.
            if (table == null && !typeFiles.containsKey(file)) {
                table = readTable(file);
                typeFiles.put(file, table);
            }
        }
        if (table == null)
            return result;
        // A missing component or kind, or one of the wrong JSON type, leaves the result empty;
        // each call returns a new set the caller may change.
        JSONObject comp = table.optJSONObject(component);
        JSONArray arr = comp != null ? comp.optJSONArray(kind) : null;
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                String s = arr.optString(i, null);
                if (s != null)
                    result.add(s);
            }
        }
        return result;
    }

    @Nullable
    private static JSONObject readTable(String file) {
        // The asset is opened through the application's AssetManager, and try-with-resources
        // closes the stream on every path.
        try (InputStream in = BaseApplication.get().getAssets().open(file + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns a count of zero or less.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            // Decodes the collected bytes as UTF-8 before parsing them.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            // Any failure, such as a missing asset or invalid JSON, yields null, which the caller
            // then caches.
            return null;
        }
    }
}
