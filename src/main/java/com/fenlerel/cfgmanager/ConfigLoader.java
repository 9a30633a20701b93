/*
 * Keeps the live configuration Container in the static field config and refreshes it.
 * applyContainer builds a replacement through loadContainer, which parses the newer of the newest
 * cached JSON file and the bundled zip asset. It then adds device values and overrides through
 * addDeviceInfo before swapping the replacement in. scheduleUpdate throttles checks and starts a
 * ContainerReloader on a BackgroundThread. downloadContainer fetches the zip over HTTP, checks its
 * hash, caches the JSON under a versioned name and reapplies. setValue and updateVariable write
 * single values into the container, and readTriggers and readVariables parse JSON sections while
 * optionally echoing them to a JsonWriter.
 */
package com.fenlerel.cfgmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import connectcore.ServerConfig;

import analytics2.Analytics;
import app.concurrent.BackgroundThread;
import config.container.Condition;
import config.container.Container;
import config.container.ContainerJsonParser;
import config.container.ContainerReloader;
import config.container.Parameter;
import config.container.Variable;
import app.util.IoUtils;
import app.connect.login.AppConfig;
import app.connect.login.FeatureFlags;
import app.network.NetworkUtils;
import app.network.NetworkDialogs;
import app.tagmanager.TagSink;
import app.util2.AppUtils;
import app.util2.DialogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipInputStream;


import org.json.JSONObject;

public final class ConfigLoader {

    /**
     * The live container that getValue resolves against and updateVariable writes to. It is
     * volatile because applyContainer replaces it whole while other threads read it.
     */
    public static volatile Container config = new Container();
    /**
     * Values set through setValue, keyed by variable name. addDeviceInfo copies each one into
     * every newly prepared container, so overrides survive a container swap.
     */
    public static final ConcurrentHashMap<String, String> overrides = new ConcurrentHashMap<String, String>();
    /**
     * Enabling-trigger list given to variables injected by updateVariable; its one id is the id of
     * the trigger that addDeviceInfo registers under the name "Always".
     */
    public static final List<Long> alwaysEnabledIds = Collections.singletonList(2147479555L);
    /**
     * App version read once at class load. storedVersion is compared with it, so a last-check time
     * saved by a different app version counts as no check.
     */
    public static final int defaultVersion;
    public static final ConfigEditor tagSink;

    /**
     * The tag sink that TagManager and its tasks write to: tasks run under the container's lock,
     * and tags go into the container as values.
     */
    public static abstract class ConfigEditor implements TagSink {
        public abstract void execute(Runnable r);

        public abstract void put(String k, Object v);

        public abstract void putStatic(String k, Object v);
    }

    static {
        defaultVersion = DialogUtils.getAppVersion();
        // Both put variants stringify the value with "" + v, so null becomes "null". They route it
        // through setValue, which means tag writes also land in overrides and are first looked up
        // in FeatureFlags.
        tagSink = new ConfigEditor() {
            @Override
            public void execute(Runnable r) {
                // Locks whichever container config holds at the moment of the call, not one
                // captured earlier.
                config.runLocked(r);
            }

            @Override
            public void put(String k, Object v) {
                ConfigLoader.setValue(k, "" + v);
            }

            @Override
            public void putStatic(String k, Object v) {
                ConfigLoader.setValue(k, "" + v);
            }
        };
    }

    public static final Object lock = new Object();
    /**
     * Stores the "version" and "lastCheck" pair that downloadContainer writes after each
     * successful HEAD; the two statics below load from it at class init.
     */
    public static final SharedPreferences prefs = BaseApplication.get().getSharedPreferences("configManager", Context.MODE_PRIVATE);
    /**
     * App version recorded at the last check, or -1 when nothing was saved.
     */
    public static volatile int storedVersion = prefs.getInt("version", -1);
    /**
     * Wall-clock millis of the last successful HEAD, or -1 when none was saved.
     */
    public static volatile long lastCheckTime = prefs.getLong("lastCheck", -1);
    /**
     * Set to true by scheduleUpdate before it starts the reloader, so further calls return early
     * while it is set.
     */
    public static volatile boolean checkInProgress = false;
    /**
     * Holds the downloaded zip, the unpacked JSON and the versioned <id>-<version>.json files that
     * findLatestCachedFile picks from; it lives in no-backup storage.
     */
    public static final File cacheDir = new File(BaseApplication.get().getNoBackupFilesDir(), "configManager");

    /**
     * applyContainer calls this under the new container's lock. It registers the Always trigger
     * with one EQUALS condition whose two arguments are both "true", writes device and app facts
     * as variables, and then re-applies every override last, so a setValue value beats a device
     * value of the same name.
     */
    public static void addDeviceInfo(Container config) {
        config.addTrigger(2147479555, "Always", "ALWAYS",
                Collections.singletonList(new Condition("EQUALS", new TemplateParameters())));

        updateVariable(config, "platform",          "Android");
        updateVariable(config, "sdk version",       "" + Build.VERSION.SDK_INT);

        String model = Build.MODEL;
        String vendor = Build.MANUFACTURER;
        String name;
        // Avoids repeating the maker: with vendor "Ab", model "Ab 10" gives "Ab 10" and model "Z3"
        // gives "Ab Z3"; a vendor of "unknown" gives the model alone.
        if (model.startsWith(vendor) || vendor.equals("unknown"))
            name = model;
        else
            name = vendor + " " + model;
        updateVariable(config, "device name", name);
        updateVariable(config, "device model", model);
        updateVariable(config, "device id", Settings.Secure.getString(BaseApplication.get().getContentResolver(), Settings.Secure.ANDROID_ID));

        updateVariable(config, "app id", BaseApplication.get().getPackageName());
        updateVariable(config, "os version", Build.VERSION.RELEASE);

        // A lookup failure for the app's own package is only reported, and the "app version"
        // variable is then not written.
        try {
            PackageManager pm = BaseApplication.get().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(BaseApplication.get().getPackageName(), 0);
            updateVariable(config, "app version", "" + packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Debug.reportAssertCause(e);
        }

        updateVariable(config, "true", "true");

        for (Map.Entry<String, String> entry : overrides.entrySet()) {
            updateVariable(config, entry.getKey(), entry.getValue());
        }
    }

    @NonNull
    public static HttpURLConnection openConnection(URL url, String method) throws IOException {
        HttpURLConnection cn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        cn.setConnectTimeout(30000);
        cn.setUseCaches(false);
        cn.setRequestMethod(method);
        cn.connect();
        int code = cn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            Log.w("ConfigManager", "got: " + code);
        }
        return cn;
    }

    @WorkerThread
    public static void downloadContainer(boolean updateCache) {
        cacheDir.mkdirs();
        // With updateCache the URL gets "?t=" plus the current millis, so every forced fetch uses
        // a distinct URL that no HTTP cache can answer.
        String path = FeatureFlags.getString("cfg-path", ServerConfig.getServerBase() + "/containers/") + AppConfig.getGtmId() + ".zip" +
                (updateCache ? "?t=" + System.currentTimeMillis() : "");
        HttpURLConnection cn = null;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        File archive = null;
        File body = null;
        boolean ok = false;
        // failures from here on are reported even when they are I/O errors
        boolean unpacking = false;
        try {
            URL url = new URL(path);

            // check if there is a new version to download
            {
                cn = openConnection(url, "HEAD");

                if (cn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return;

                // Stays -11 when the header is missing or not a number, because Integer.valueOf
                // throws on null and the throwable is swallowed. The GET then proceeds only if
                // config.version is below -11.
                int newVersion = -11;
                try {
                    newVersion = Integer.valueOf(cn.getHeaderField("x-goog-meta-containerversionid"));
                } catch (Throwable t) {
                }

                // Records the check before comparing versions, so a reachable server with nothing
                // newer still resets the throttle in scheduleUpdate. Setting storedVersion to the
                // running app version makes hasRecentCheck and scheduleUpdate accept this
                // timestamp.
                lastCheckTime = System.currentTimeMillis();
                storedVersion = defaultVersion;
                prefs.edit().putLong("lastCheck", lastCheckTime).putInt("version", storedVersion).apply();

                if (newVersion <= config.version)
                    return;

                int oldVersion = config.version;

                // download a new version
                IoUtils.disconnectQuietly(cn);
                // The HEAD connection was released just before this, because cn is reused and the
                // finally block only disconnects the last one.
                cn = openConnection(url, "GET");

                if (cn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return;

                archive = new File(cacheDir, AppConfig.getGtmId() + ".zip");
                outputStream = new FileOutputStream(archive);
                inputStream = cn.getInputStream();
                IoUtils.copyAndClose(inputStream, outputStream);

                // verify hash
                String hashes = cn.getHeaderField("x-goog-hash");
                // The header may list several hashes; the check passes only if it contains "md5="
                // followed by the Base64 digest of the saved file. A missing header also fails,
                // and the IOException goes unreported because unpacking is still false.
                if (hashes == null || !hashes.contains("md5=" + NetworkDialogs.getFileMd5Base64(archive.getPath())))
                    throw new IOException("Config hash check failed");

                // From here an I/O error comes from local unpacking or renaming rather than from
                // the network, so the catch reports it.
                unpacking = true;
                body = new File(cacheDir, AppConfig.getGtmId() + ".json");
                ZipInputStream zs = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)));
                // Only the first zip entry is read, and its content becomes the JSON body. An
                // empty result returns with ok still false, so nothing is applied.
                zs.getNextEntry();
                long size = IoUtils.copyAndClose(zs, new FileOutputStream(body));
                if (size <= 0)
                    return;

                File newFile = new File(cacheDir, AppConfig.getGtmId() + "-" + newVersion + ".json");
                // Looked up before the rename, so it finds the previous newest cache file;
                // <id>.json does not match the <id>- prefix.
                File oldFile = findLatestCachedFile();
                // If the rename fails, ok stays false and the finally block deletes the unpacked
                // JSON.
                if (!body.renameTo(newFile))
                    return;

                newFile.getAbsolutePath();
                ok = true;
                // The previous cache file is deleted only for the special containers, and only
                // when the Debug.assertNot check on the two paths being equal does not block it.
                if (oldFile != null && isSpecialContainer() && !Debug.assertNot(oldFile.getAbsolutePath().equals(newFile.getAbsolutePath()))) {
                    oldFile.getAbsolutePath();
                    oldFile.delete();
                }
            }
        } catch (Throwable e) {
            // I/O errors and EACCES security errors are dropped silently while still in the
            // network phase. Once unpacking has started they are reported, and every other
            // throwable is reported in either phase.
            if ((e instanceof IOException) || (e instanceof SecurityException &&
                    e.getMessage().contains("EACCES (Permission denied)"))) {
                if (unpacking)
                    Debug.reportAssertCause(e);
            } else {
                Debug.reportAssertCause(e);
            }
        } finally {
            // Runs on every exit, including the early returns. The zip and <id>.json are
            // temporary; only the renamed versioned file is kept.
            IoUtils.disconnectQuietly(cn);
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputStream);
            if (archive != null) {
                archive.getAbsolutePath();
                archive.delete();
            }
            if (body != null) {
                body.getAbsolutePath();
                body.delete();
            }
        }

        // Applied outside the try, so loadContainer handles its own failures. Passing false means
        // no further check is scheduled from here.
        if (ok)
            applyContainer(false);
    }

    @Nullable
    public static String findBundledContainer() {
        String names = AppUtils.getString("gtm_files");
        String namePart = AppConfig.getGtmId() + "-";
        int namePartLength = namePart.length();
        int i = names.indexOf(namePart);
        String bestName = null;
        while (i >= 0) {
            Debug.checkAssert(bestName == null);
            int start = i + namePartLength;
            int end = names.indexOf(".zip", start);
            Debug.checkAssert(end > start);
            end += 4;
            bestName = names.substring(i, end);
            i = names.indexOf(namePart, end);
        }
        return bestName;
    }

    @Nullable
    public static File findLatestCachedFile() {
        long bestVersion = -1;
        File best = null;
        File[] files = cacheDir.listFiles();
        if (files == null)
            return best;
        for (File file : files) {
            String fileName = file.getName();
            if (!fileName.startsWith(AppConfig.getGtmId() + "-") || !fileName.endsWith(".json"))
                continue;
            long version = parseVersion(file.getName());
            if (version >= bestVersion) {
                bestVersion = version;
                best = file;
            }
        }

        if (best != null && best.length() == 0) {
            best.delete();
            best = null;
        }

        return best;
    }

    /**
     * Takes the text between the last '-' and the last '.': "ID-42.json" gives 42, "ID-1-5.json"
     * gives 5, and "42.json" with no '-' gives 42. A name with no '.' or a non-numeric part yields
     * -11.
     */
    public static int parseVersion(String file) {
        try {
            file = file.substring(0, file.lastIndexOf('.'));
            file = file.substring(file.lastIndexOf('-') + 1);
            return Integer.valueOf(file);
        } catch (Throwable t) {
        }
        return -11;
    }

    /**
     * Synchronized on the class, so two applies cannot interleave their swaps. A null from
     * loadContainer keeps the current container, and scheduleUpdate still runs if requested. The
     * new container is published only after addDeviceInfo, so readers of config never see it
     * without device values and overrides.
     */
    public synchronized static void applyContainer(boolean scheduleUpdate) {
        long prepareTime = System.currentTimeMillis();
        final Container newContainer = loadContainer();
        // The device values and the overrides go into the new container before it replaces the
        // current one.
        if (newContainer != null)
            newContainer.runLocked(() -> addDeviceInfo(newContainer));
        long initTime = System.currentTimeMillis();
        if (newContainer != null) {
            config = newContainer;
            Analytics.setUserProperty("gtm_container_version", newContainer.containerVersion);
            DialogUtils.putValue("cfg", AppConfig.getGtmId() + "-" + newContainer.version);
            newContainer.describe();
        }
        if (scheduleUpdate)
            scheduleUpdate(false);
    }

    /**
     * True only when a check has been recorded under the running app version; a timestamp saved
     * under another app version counts as 0.
     */
    public static boolean hasRecentCheck() {
        long t = (storedVersion == defaultVersion ? lastCheckTime : 0);
        return t > 0;
    }

    /**
     * An automatic check is skipped while the container version is positive and this app version's
     * last check is at most 43200000 ms (12 hours) old. A version of 0 or below is checked on
     * every call. A user request skips only that throttle. Special containers at version 0 are
     * never fetched, and nothing starts while the network is offline.
     */
    public static void scheduleUpdate(boolean userInitiated) {
        if (checkInProgress)
            return;

        if (!userInitiated) {
            long currTime = System.currentTimeMillis();
            long checkTime = storedVersion != defaultVersion ? 0 : lastCheckTime; // 0 == never checked
            if (config.version > 0 && currTime <= checkTime + 43200000L)
                return;
        }

        if (config.version == 0 && isSpecialContainer())
            return;

        if (!NetworkUtils.isNetworkOnline())
            return;

        // Set before the thread starts, so a call arriving in between returns at the first check.
        checkInProgress = true;
        (new BackgroundThread(new ContainerReloader(userInitiated))).start();
    }

    /**
     * A user-initiated update (see scheduleUpdate); true when it started a check, false when one
     * was already running or the special-container and connectivity checks held it back.
     */
    public static boolean forceUpdate() {
        if (checkInProgress)
            return false;
        scheduleUpdate(true);
        return checkInProgress;
    }

    /**
     * The newest cache file wins only when Debug.checkAssert accepts its version as positive and
     * that version is strictly above the bundled one. Cached 15 against bundled 12 reads the
     * cache; cached 12 against bundled 12 reads the bundled zip's first entry. The version comes
     * from the file name, not the JSON. Returns null when neither exists, or after reporting any
     * error.
     */
    public static Container loadContainer() {
        try {
            Container container = new Container();

            JsonReader jsonReader = null;

            File storedFile = findLatestCachedFile();
            if (storedFile != null)
                storedFile.getAbsolutePath();
            // A local that shadows the static storedVersion field; the field is not touched here.
            int storedVersion = (storedFile == null ? -1 : parseVersion(storedFile.getName()));
            String bundledFile = findBundledContainer();
            int bundledVersion = (bundledFile == null ? -1 : parseVersion(bundledFile));
            if (storedFile != null && Debug.checkAssert(storedVersion > 0) && storedVersion > bundledVersion) {
                storedFile.getAbsolutePath();
                container.version = storedVersion;
                jsonReader = new JsonReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(storedFile)), "UTF-8"));
            } else if (bundledFile != null) {
                AppConfig.getGtmId();
                container.version = bundledVersion;
                InputStream fileStream = BaseApplication.get().getAssets().open(bundledFile);
                ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fileStream));
                zipStream.getNextEntry();
                jsonReader = new JsonReader(new InputStreamReader(zipStream, "UTF-8"));
            } else {
                return null;
            }

            // Parsing fills the new container under its own lock before any other thread can see
            // it.
            container.runLocked(new ContainerJsonParser(container, jsonReader));

            return container;
        } catch (Throwable t) {
            Debug.reportAssertCause(t);
        }

        return null;
    }

    /**
     * Reads a JSON array of integers and, when jw is given, echoes each one. The caller opens and
     * closes jw's array, as readVariables does.
     */
    public static List<Long> readLongArray(JsonReader jr, JsonWriter jw) throws IOException {
        List<Long> result = new ArrayList<Long>();
        jr.beginArray();
        while (jr.hasNext()) {
            long i = jr.nextLong();
            result.add(i);
            if (jw != null) {
                jw.value(i);
            }
        }

        jr.endArray();
        return result;
    }

    /**
     * Reads the trigger array into c and, when jw is non-null, writes a copy under the name
     * "trigger" as it goes, so jw must be inside an object. Only triggerId, name, type and filter
     * are kept; other fields are skipped and not copied. Missing fields reach addTrigger as id -1,
     * a null name or type, and null filters.
     */
    public static void readTriggers(JsonReader jr, JsonWriter jw, Container c) throws IOException {
        jr.beginArray();
        if (jw != null) {
            jw.name("trigger").beginArray();
        }

        while (jr.hasNext()) {
            String triggerName = null;
            String triggerType = null;
            int triggerId = -1;
            List<Condition> filters = null;

            jr.beginObject();
            if (jw != null) {
                jw.beginObject();
            }

            while (jr.hasNext()) {
                String name = jr.nextName();
                if (name.equals("triggerId")) {
                    triggerId = jr.nextInt();
                    if (jw != null) {
                        jw.name("triggerId").value(triggerId);
                    }
                } else if (name.equals("name")) {
                    triggerName = jr.nextString();
                    if (jw != null) {
                        jw.name("name").value(triggerName);
                    }
                } else if (name.equals("type")) {
                    triggerType = jr.nextString();
                    if (jw != null) {
                        jw.name("type").value(triggerType);
                    }
                } else if (name.equals("filter")) {
                    // Each condition gets a map of its parameters keyed by their key field, so a
                    // repeated key keeps the last one and a missing key is stored under null.
                    filters = new ArrayList<Condition>();
                    jr.beginArray();
                    if (jw != null) {
                        jw.name("filter").beginArray();
                    }

                    while (jr.hasNext()) {
                        String conditionType = null;
                        HashMap<String, Parameter> parameters = new HashMap<String, Parameter>();

                        jr.beginObject();
                        if (jw != null) {
                            jw.beginObject();
                        }

                        while (jr.hasNext()) {
                            name = jr.nextName();
                            if (name.equals("type")) {
                                conditionType = jr.nextString();
                                if (jw != null) {
                                    jw.name("type").value(conditionType);
                                }
                            } else if (name.equals("parameter")) {
                                jr.beginArray();
                                if (jw != null) {
                                    jw.name("parameter").beginArray();
                                }
                                while (jr.hasNext()) {
                                    String k = null;
                                    String v = null;
                                    String t = null;
                                    jr.beginObject();
                                    if (jw != null) {
                                        jw.beginObject();
                                    }
                                    while (jr.hasNext()) {
                                        name = jr.nextName();
                                        if (name.equals("value")) {
                                            v = jr.nextString();
                                            if (jw != null) {
                                                jw.name("value").value(v);
                                            }
                                        } else if (name.equals("key")) {
                                            k = jr.nextString();
                                            if (jw != null) {
                                                jw.name("key").value(k);
                                            }
                                        } else if (name.equals("type")) {
                                            t = jr.nextString();
                                            if (jw != null) {
                                                jw.name("type").value(t);
                                            }
                                        } else {
                                            jr.skipValue();
                                        }
                                    }
                                    jr.endObject();
                                    if (jw != null) {
                                        jw.endObject();
                                    }
                                    parameters.put(k, new Parameter(t, k, v));
                                }

                                jr.endArray();
                                if (jw != null) {
                                    jw.endArray();
                                }
                            } else
                                jr.skipValue();
                        }

                        jr.endObject();
                        if (jw != null) {
                            jw.endObject();
                        }

                        filters.add(new Condition(conditionType, parameters));
                    }

                    jr.endArray();
                    if (jw != null) {
                        jw.endArray();
                    }
                } else
                    jr.skipValue();
            }

            jr.endObject();
            if (jw != null) {
                jw.endObject();
            }

            // Called once per trigger object, after its closing brace, so a field order such as
            // filter before triggerId makes no difference.
            c.addTrigger(triggerId, triggerName, triggerType, filters);
        }

        jr.endArray();
        if (jw != null) {
            jw.endArray();
        }
    }

    /**
     * Each read may start a background check, subject to scheduleUpdate's own throttle, and then
     * resolves the key in whatever container config holds at that moment.
     */
    public static String getValue(String key) {
        scheduleUpdate(false);
        return config.resolve(key, null, null);
    }

    /**
     * Reads the variable array into c and echoes it to jw under "variable", as readTriggers does.
     * Trigger id lists default to empty. Type "vc" entries expand into one variable per JSON key;
     * every other type is added under its own name.
     */
    public static void readVariables(JsonReader jr, JsonWriter jw, Container c) throws IOException {
        jr.beginArray();
        if (jw != null) {
            jw.name("variable").beginArray();
        }

        while (jr.hasNext()) {
            String variableName = null;
            String variableType = null;
            List<Parameter> parameters = new ArrayList<Parameter>();
            List<Long> enablingTriggerIds = new ArrayList<Long>();
            List<Long> disablingTriggerIds = new ArrayList<Long>();

            jr.beginObject();
            if (jw != null) {
                jw.beginObject();
            }

            while (jr.hasNext()) {
                String name = jr.nextName();
                if (name.equals("type")) {
                    variableType = jr.nextString();
                    if (jw != null) {
                        jw.name("type").value(variableType);
                    }
                } else if (name.equals("name")) {
                    variableName = jr.nextString();
                    if (jw != null) {
                        jw.name("name").value(variableName);
                    }
                } else if (name.equals("parameter")) {
                    jr.beginArray();
                    if (jw != null) {
                        jw.name("parameter").beginArray();
                    }

                    while (jr.hasNext()) {
                        String k = null;
                        String v = null;
                        String t = null;

                        jr.beginObject();
                        if (jw != null) {
                            jw.beginObject();
                        }
                        while (jr.hasNext()) {
                            name = jr.nextName();
                            if (name.equals("value")) {
                                v = jr.nextString();
                                if (jw != null) {
                                    jw.name("value").value(v);
                                }
                            } else if (name.equals("key")) {
                                k = jr.nextString();
                                if (jw != null) {
                                    jw.name("key").value(k);
                                }
                            } else if (name.equals("type")) {
                                t = jr.nextString();
                                if (jw != null) {
                                    jw.name("type").value(t);
                                }
                            } else
                                jr.skipValue();
                        }

                        jr.endObject();
                        if (jw != null) {
                            jw.endObject();
                        }
                        parameters.add(new Parameter(t, k, v));
                    }

                    jr.endArray();
                    if (jw != null) {
                        jw.endArray();
                    }
                } else if (name.equals("enablingTriggerId") && jr.peek() != JsonToken.NULL) {
                    if (jw != null) {
                        jw.name("enablingTriggerId").beginArray();
                    }
                    enablingTriggerIds = readLongArray(jr, jw);
                    if (jw != null) {
                        jw.endArray();
                    }
                } else if (name.equals("disablingTriggerId") && jr.peek() != JsonToken.NULL) {
                    if (jw != null) {
                        jw.name("disablingTriggerId").beginArray();
                    }
                    disablingTriggerIds = readLongArray(jr, jw);
                    if (jw != null) {
                        jw.endArray();
                    }
                } else
                    jr.skipValue();
            }

            jr.endObject();
            if (jw != null) {
                jw.endObject();
            }

            // Each key of the collection becomes a "vc" variable named by that key. The collection
            // name is passed as the second Variable argument, and all entries share the
            // collection's trigger lists. On any error the rest is reported and dropped, but
            // entries added before the error remain.
            if (variableType.equals("vc")) {
                String json = null;
                try {
                    // a value collection: one JSON object whose entries each become a variable
                    Parameter param = parameters.get(0);
                    Debug.checkAssertReportWith("collection".equals(param.key), param.key);
                    Debug.checkAssertReportWith("template".equals(param.type), param.key);

                    // Strips newlines and trailing commas so org.json accepts the text: ",\n }"
                    // becomes ", }", then ",}", then "}".
                    json = param.value.replace("\n", "").replace(" }", "}").replace(",}", "}");
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(json);
                    } catch (Exception e) {
                        Debug.reportAssertCause(e);
                    }
                    if (jo == null)
                        throw new IllegalArgumentException(json);
                    Iterator<String> i = jo.keys();
                    while (i.hasNext()) {
                        String key = i.next();
                        String value = jo.getString(key);
                        List<Parameter> valueParameters = Collections.singletonList(new Parameter("TEMPLATE", "value", value));
                        c.addVariable(key, new Variable(key, variableName, "vc", valueParameters, enablingTriggerIds, disablingTriggerIds));
                    }
                } catch (Exception e) {
                    Debug.reportAssertCauseWith(e, "Problem with: " + variableName + " - " + json + " " + parameters);
                }
                continue;
            }

            // The pre-filled lists stand in for missing trigger fields, so a variable without them
            // is added with empty lists rather than null.
            c.addVariable(variableName, new Variable(variableName, null, variableType, parameters, enablingTriggerIds, disablingTriggerIds));
        }

        jr.endArray();
        if (jw != null) {
            jw.endArray();
        }
    }

    /**
     * A FeatureFlags entry for the key takes precedence, and the given value is only the default;
     * String.valueOf turns a null result into "null". The result goes into the live container and
     * into overrides, so the next applied container gets it too.
     */
    public static void setValue(@NonNull String key, @Nullable String value) {
        value = String.valueOf(FeatureFlags.getString(key, value));
        updateVariable(config, key, value);
        overrides.put(key, value);
    }

    /**
     * Does nothing to the container when the resolved cache already holds the same string.
     * Otherwise, under the write lock, it clears all resolved values and trigger results. It then
     * overwrites the first variable of that name, or adds a new "v" variable enabled by the Always
     * trigger. Extra same-named variables are reported and dropped. An existing variable with no
     * enabling triggers gets the Always list. The value is then put back into the resolved cache.
     */
    public static void updateVariable(@NonNull Container config, @NonNull String key, @Nullable String value) {
        value = String.valueOf(value);
        String current = (String) config.resolvedValues.get(key);
        if (current == null || !current.equals(value)) {
            config.lock.writeLock().lock();
            config.valueCache.put(key, value);
            try {
                config.resolvedValues.clear();
                config.triggerResults.clear();
                boolean f = Container.debug;
                List<Variable> vs = config.variables.get(key);
                if (vs != null) {
                    Debug.reportAssertNotWith(vs.size() > 1, key + " has more vars");
                    Variable constant = vs.get(0);
                    constant.cachedValue = value;
                    if (constant.enablingTriggerIds.isEmpty()) {
                        constant.enablingTriggerIds = alwaysEnabledIds;
                        constant.disablingTriggerIds.isEmpty();
                    }
                    vs = Collections.singletonList(constant);
                    config.variables.put(key, vs);
                } else {
                    List<Parameter> parameters = Collections.singletonList(new Parameter("TEMPLATE", "value", value));
                    config.addVariable(key, new Variable(key, null, "v", parameters, alwaysEnabledIds, null));
                }
                config.resolvedValues.put(key, value);
            } finally {
                config.lock.writeLock().unlock();
            }
        }
        DialogUtils.putValue("cfg: " + key, value);
    }

    /**
     * True for three fixed container ids. scheduleUpdate never fetches such a container at version
     * 0, and downloadContainer removes its previous cache file after a download.
     */
    public static boolean isSpecialContainer() {
        return "GTM-PLACEHOLDER1".equals(AppConfig.getGtmId()) || "GTM-PLACEHOLDER2".equals(AppConfig.getGtmId()) || "GTM-PLACEHOLDER3".equals(AppConfig.getGtmId());
    }
}
