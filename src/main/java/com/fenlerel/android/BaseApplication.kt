/*
 * Sets up an abstract Application base that stores itself as the process-wide instance when it is
 * constructed, and runs a one-time initialize() from onCreate or initFromContext. That
 * initialization registers the class for activity lifecycle callbacks, logs the resource
 * configuration, then uses a VoidTask to install a network-change listener and a process lifecycle
 * observer before calling onStartupComplete. The lifecycle callbacks keep track of the resumed
 * activity, which the startActivity overrides pass to DialogUtils when building options. The
 * companion object holds static helpers used across the app: main-thread toasts, receiver
 * registration that swallows errors, cached permission and directory lookups, build flags, and the
 * lazily created login.
 */
package com.fenlerel.android

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.widget.Toast

import androidx.annotation.AnyThread
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.lifecycle.ProcessLifecycleOwner

import app.analytics.Marker
import app.concurrent.VoidTask
import app.connect.login.FeatureFlags
import app.log.DebugLog
import app.util2.DialogUtils
import com.fenlerel.android.ui.DeviceUtils
import com.fenlerel.android.ui.Debug
import com.fenlerel.debug.DebugFlags
import com.fenlerel.login.ILogin
import com.fenlerel.threads.ThreadUtils

import java.io.File
import java.util.Collections
import java.util.Locale
import java.util.Objects

/**
 * Subclasses supply setupComponents, getAppComponent and createLogin; the class is also its own
 * ActivityLifecycleCallbacks once initConfigLogging registers it.
 */
abstract class BaseApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Set true on every resume and false on every pause, of any activity, so it reflects the
     * latest of those two events.
     */
    var isResumed : Boolean = false

    /**
     * Cache for hasMediaStoragePermission: once this is true, the stored mediaStorageGranted is
     * returned without asking the package manager again.
     */
    var mediaStorageChecked = false
    @JvmField
    var mediaStorageGranted = false

    /**
     * Backing field for getCacheDir; re-read from the framework whenever the cached folder is no
     * longer a directory.
     */
    @JvmField
    var cacheDir: File? = null
    /**
     * Backing field for getExternalCacheDir; a null result is not cached, so the next call asks
     * the framework again.
     */
    @JvmField
    var externalCacheDir: File?=null

    /**
     * Runs during construction, before onCreate, so get() works from then on; a second
     * construction trips the assert and leaves the first instance in place.
     */
    init {
        if (instance != null) {
            Debug.checkAssert(false);
        }
        else {
            instance = this;
        }
    }

    open fun getAppVariant() : String
    {
        return ""
    }

    /**
     * The base returns false, but the nullable Boolean type means callers must also handle null
     * from overrides.
     */
    @Nullable open fun isTelemetryEnabled() : Boolean?
    {
        return false;
    }

    @Nullable open fun isDebugUiEnabled() : Boolean?
    {
        return false;
    }

    open fun getLogTag() : String
    {
        return ""
    }

    /**
     * Returns the activity last resumed and not yet stopped, or null between a stop and the next
     * resume; it uses the same lock as onActivityResumed and onActivityStopped.
     */
    @Deprecated("")
    @Nullable
    @Synchronized
    fun getCurrentActivity() : Activity? {
        return currentActivity
    }

    /**
     * Like getCurrentActivity but throws IllegalStateException when no activity is current.
     */
    @Deprecated("")
    @Synchronized
    fun requireCurrentActivity() : Activity {
        return currentActivity ?: throw IllegalStateException()
    }

    final override fun getExternalCacheDir(): File? {
        externalCacheDir?.let{return it}
        externalCacheDir = super.getExternalCacheDir()
        return externalCacheDir
    }

    /**
     * The isDirectory check lets a deleted folder fall through to the framework call, which
     * recreates it.
     */
    final override fun getCacheDir(): File? {
        // The sign-out deletes the folder (TaskRunnable): then the framework makes it again.
        cacheDir?.let{if (it.isDirectory) return it}
        cacheDir = super.getCacheDir()
        return cacheDir
    }

    abstract fun setupComponents()

    /**
     * Final, so subclasses extend startup by overriding initialize or onStartupComplete instead.
     */
    final override fun onCreate() {
        super.onCreate()
        initialize()
    }

    /**
     * The static initialized flag makes the body run once per process, even though both onCreate
     * and initFromContext call here; it is set before any work, so a nested call returns at once.
     */
    open fun initialize() {

        if (!initialized)
        {
            initialized = true
            initConfigLogging()

            // onStartupComplete runs inside this task only after the network listener has been set
            // up.
            object : VoidTask() {
                override fun doInBackground() {
                    // A receiver already stored in NetworkStateController means registration
                    // happened, so a repeat run adds no duplicate listener.
                    if (NetworkStateController.receiver == null) {
                        val receiver = NetworkChangedReceiver()
                        NetworkStateController.receiver = receiver
                        DebugLog.logLine(-1, "NetChangedReceiverLogs" ,"register")
                        // Below API 28 changes arrive through the CONNECTIVITY_ACTION broadcast on
                        // the legacy receiver; from API 28 a NetworkCallback is used instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            val filter = IntentFilter()
                            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                            registerReceiverSafely(receiver.legacyReceiver, filter)
                        } else {
                            val connectivityManager =
                                BaseApplication.get()!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            // Matches networks that have internet and are validated; removing
                            // NOT_VPN lets VPN networks match as well.
                            val builder = NetworkRequest.Builder()
                            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)

                            // A SecurityException here does not fail startup: the retry is posted
                            // to the main handler through retryRegister.
                            try {
                                connectivityManager.registerNetworkCallback(
                                    builder.build(),
                                    receiver.networkCallback!!
                                )
                            } catch (e: SecurityException) {
                                DebugLog.logLine(-1, "NetChangedReceiverLogs" ,"register SecurityException FC-8883")
                                val MRR = receiver::retryRegister
                                mainHandler.post(MRR)
                            }
                        }

                        // Posted to the main thread because androidx Lifecycle requires observers
                        // to be added there.
                        mainHandler.post(Runnable {
                            ProcessLifecycleOwner.get().lifecycle.addObserver(DeepSleepObserver(receiver))
                        })
                    }

                    // Called whether or not a receiver was registered in this run.
                    this@BaseApplication.onStartupComplete()
                }
            }.start()
        }
    }

    /**
     * No-op hook for subclasses, called from the startup task.
     */
    open fun onStartupComplete() = Unit

    /**
     * Reports how long a timed operation took (timeMs) and what it was.
     */
    open fun onReport(timeMs: Long?, what: String?) {
        // Null arguments print as "null"; for example timeMs 120 and what "login" log "timing
        // login: 120 ms".
        DebugLog.logLine(-1, "MS-APP", "timing " + what + ": " + timeMs + " ms")
    }

    /**
     * Lifecycle tracking starts only here, so activities created before initialize runs are not
     * seen by the callbacks.
     */
    open fun initConfigLogging() {
        registerActivityLifecycleCallbacks(this)

        // ", " is replaced before "," so "a, b" becomes "a•b" rather than "a• b", keeping the
        // value free of commas.
        DialogUtils.putKeyValue("res-config",get()!!.resources.configuration.toString().replace(", ","•").replace(",","•"))
        DialogUtils.reportKeyValues()
    }

    abstract fun getAppComponent(): Marker?
    abstract fun createLogin(): ILogin

    /**
     * Both overloads funnel into the two-argument form, so options always go through
     * DialogUtils.getActivityOptions with the current activity, which may be null.
     */
    final override fun startActivity(intent: Intent) {

        startActivity(intent, null)
    }

    final override fun startActivity(intent: Intent, options: Bundle?) {
        super.startActivity(intent, DialogUtils.getActivityOptions(getCurrentActivity(), options))
    }

    /**
     * Same routing as startActivity, for a batch of intents.
     */
    final override fun startActivities(intents: Array<Intent>) {
        startActivities(intents, null)
    }

    final override fun startActivities(intents: Array<Intent>, options: Bundle?) {
        super.startActivities(intents, DialogUtils.getActivityOptions(getCurrentActivity(), options))
    }

    /**
     * The only event logged with task id and process id.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on)
            logActivityEvent("created", activity, true)
    }

    final override fun onActivityStarted(activity: Activity) {
        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on)
            logActivityEvent("started", activity, false)
    }

    /**
     * Each resume makes that activity current, replacing any earlier one.
     */
    @Synchronized
    override fun onActivityResumed(activity: Activity) {
        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on)
            logActivityEvent("resumed", activity, false)

        currentActivity = activity
        isResumed = true;
    }

    /**
     * Unlike resume and stop, this runs without the lock.
     */
    final override fun onActivityPaused(activity: Activity) {
        isResumed = false;
        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on)
            logActivityEvent("paused", activity, false)
    }

    /**
     * Clears currentActivity only if the stopped activity is still current; in an A-to-B switch, B
     * resumes before A stops, so A's stop leaves B current.
     */
    @Synchronized
    final override fun onActivityStopped(activity: Activity) {
        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on)
            logActivityEvent("stopped", activity, false)

        if (activity == currentActivity)
            currentActivity = null
    }

    override final fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {}

    final override fun onActivityDestroyed(activity: Activity) {
        if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on)
            logActivityEvent("destroyed", activity, false)
    }

    companion object {

        /**
         * The application; it exists from its construction on (before any provider, service or
         * activity of the process runs).
         */
        @JvmStatic
        fun get() : BaseApplication {
            return instance!!
        }

        /**
         * On the main thread the toast is shown directly; from any other thread it is posted to
         * mainHandler.
         */
        @AnyThread
        @JvmStatic
        fun showLongToast(resStringId: Int) {
            if (ThreadUtils.isMainThread()) {
                Toast.makeText(get(), resStringId, Toast.LENGTH_LONG).show()
            } else {
                mainHandler.post(LongToastRunnable(resStringId))
            }
        }

        /**
         * A null text is passed on to Toast as is.
         */
        @AnyThread
        @JvmStatic
        fun showLongToast(text: String?) {
            if (ThreadUtils.isMainThread()) {
                Toast.makeText(get(), text, Toast.LENGTH_LONG).show()
            } else {
                mainHandler.post(Runnable { Toast.makeText(get(), text, Toast.LENGTH_LONG).show() })
            }
        }

        @AnyThread
        @JvmStatic
        fun showShortToast(resStringId: Int) {
            if (ThreadUtils.isMainThread()) {
                Toast.makeText(get(), resStringId, Toast.LENGTH_SHORT).show()
            } else {
                mainHandler.post(ShortToastRunnable(resStringId))
            }
        }

        @AnyThread
        @JvmStatic
        fun showShortToast(text: String) {
            if (ThreadUtils.isMainThread()) {
                Toast.makeText(get(), text, Toast.LENGTH_SHORT).show()
            } else {
                mainHandler.post(Runnable { Toast.makeText(get(), text, Toast.LENGTH_SHORT).show() })
            }
        }

        /**
         * Produces lines such as "created ui.MainActivity task:12 PID:3456"; localClassName is the
         * class name relative to the package.
         */
        @JvmStatic
        fun logActivityEvent(event: String, activity: Activity, withTask: Boolean) {
            if (withTask) {
                DebugLog.logLine(-1, "MS-APP", event + " " + activity.localClassName + " task:" + activity.taskId + " PID:" + android.os.Process.myPid())
            } else {
                DebugLog.logLine(-1, "MS-APP", event + " " + activity.localClassName)
            }
        }

        /**
         * Any Throwable from registration is swallowed, so failure is silent, and nothing happens
         * while no instance exists; the debug flag prints a stack trace to show the caller.
         */
        @JvmStatic
        fun registerReceiverSafely(@Nullable r: BroadcastReceiver?, f: IntentFilter?) {
            try {
                if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on) {
                    Exception().printStackTrace()
                    DebugLog.logLine(3, "receivers"," r:" + r  + " f:" + f)
                }

                instance?.registerReceiver(r, f)
            } catch (ex: Throwable) {
                // ignored
            }
        }

        /**
         * Errors are swallowed here too, including the IllegalArgumentException Android throws
         * when the receiver is not registered.
         */
        @JvmStatic
        fun unregisterReceiverSafely(r: BroadcastReceiver) {
            try {
                if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on) {
                    Exception().printStackTrace()
                    DebugLog.logLine(3, "receivers"," r:" + r )
                }

                instance?.unregisterReceiver(r)
            } catch (ex: Throwable) {
                // ignored
            }
        }

        /**
         * Process-wide guard read and set by initialize.
         */
        @JvmField
        var initialized : Boolean = false;
        /**
         * Null means not yet computed; afterwards it holds the answer of hasCameraPermission.
         */
        @JvmField
        var cameraPermissionCached: Boolean? = null
        /**
         * Checks whether the manifest requests CAMERA, not whether it is granted; the answer is
         * cached, and NameNotFoundException caches false.
         */
        @JvmStatic
        fun hasCameraPermission(): Boolean {
                if (cameraPermissionCached != null) {
                    return cameraPermissionCached!!
                }
                try {
                    val info =
                        get()!!.packageManager.getPackageInfo(get()!!.packageName, PackageManager.GET_PERMISSIONS)

                    for (s in info.requestedPermissions) {
                        if (Manifest.permission.CAMERA == s) {
                            cameraPermissionCached = true
                            return true
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    Debug.assertCause(e)
                }
                cameraPermissionCached = false
                return false
            }

        /**
         * Before API 23 permissions are granted at install, so true; otherwise this is the runtime
         * check for the caller or the app itself.
         */
        @JvmStatic
        fun hasReadStoragePermission(): Boolean {
                return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    true // Ignore if runtime permission not supported
                } else PackageManager.PERMISSION_GRANTED == get()!!.checkCallingOrSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }

        @JvmStatic
        fun hasWriteStoragePermission(): Boolean {
                return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    true // Ignore if runtime permission not supported
                } else PackageManager.PERMISSION_GRANTED == get()!!.checkCallingOrSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }

        /**
         * Returns false from API 28 on devices matched by the DeviceUtils check and from API 24 on
         * all others; e.g. on API 26 a matched device goes on to the permission check while any
         * other returns false.
         */
        @Deprecated("")
        @JvmStatic
        fun hasMediaStoragePermission(): Boolean {
                if (DeviceUtils.isKyoceraDevice()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        return false
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return false
                }
                // checked once, then cached on the application instance
                if (!get()!!.mediaStorageChecked) {
                    get()!!.mediaStorageGranted =
                        PackageManager.PERMISSION_GRANTED == get()!!.checkCallingOrSelfPermission("android.permission.WRITE_MEDIA_STORAGE")
                    get()!!.mediaStorageChecked = true
                }
                return get()!!.mediaStorageGranted
            }

        /**
         * True if either the build flags or FeatureFlags enable "logs".
         */
        @JvmStatic
        val isLogsEnabled: Boolean
            get() = isBuildFlagEnabled(
                "logs"
            ) || FeatureFlags.isEnabled("logs")

        /**
         * Lowercasing with Locale.ENGLISH makes "LOGS" match "logs" whatever the device locale.
         */
        @JvmStatic
        fun isBuildFlagEnabled(feature: String): Boolean {
            return buildFlags.contains(feature.lowercase(Locale.ENGLISH))
        }

        @JvmField
        var cachedBuildFlags: List<String>? = null

        /**
         * Parses the comma-separated raw string once and caches an unmodifiable list; for example
         * "Logs, ,beta" gives ["logs", "beta"], since tokens are lowercased and trimmed and empty
         * ones are dropped.
         */
        @JvmStatic
        val buildFlags: List<String>
            get() {
                if (cachedBuildFlags != null) {
                    return cachedBuildFlags!!
                }
                val flags: MutableList<String> =
                    ArrayList()
                // comma-separated build flags
                val rawString = "".lowercase(Locale.ENGLISH)
                try {
                    for (token in rawString.split(",".toRegex()).toTypedArray()) {
                        val str = token.trim { it <= ' ' }
                        // Tokens starting with "!" or "target-" trip the assert and are skipped
                        // when checkAssert returns false.
                        if (!Debug.checkAssert(!str.startsWith("!"))) continue
                        if (!Debug.checkAssert(!str.startsWith("target-"))) continue
                        if (str.isEmpty()) continue
                        flags.add(str)
                    }
                } catch (t: Throwable) {
                    Debug.assertCause(t)
                }
                cachedBuildFlags = Collections.unmodifiableList(flags)
                return cachedBuildFlags!!
            }

        private var loginInstance: ILogin? = null

        /**
         * The one login of the process, created by the application on first use.
         */
        @JvmStatic
        @Synchronized
        fun getLoginInstance(): ILogin {
            return loginInstance ?: get()!!.createLogin().also { loginInstance = it }
        }

        /**
         * n selects the plural form, and args fill the format placeholders.
         */
        @JvmStatic
        fun getPluralString(id: Int, n: Int, vararg args: Any): String? {
            return get()!!.resources.getQuantityString(id, n, *args)
        }

        @JvmStatic
        fun getStringById(id: Int): String {
            return get()!!.getString(id)
        }

        @JvmStatic
        fun getStringWithArgs(id: Int, vararg args: Any): String {
            return get()!!.getString(id, *args)
        }

        /**
         * When an instance exists this only runs initialize, which does nothing after the first
         * time.
         */
        @JvmStatic
        fun initFromContext(c: Context) {
            if (c is ContextWrapper) {
                Debug.checkAssert(c.baseContext != null)
            }
            if (instance != null) {
                instance?.initialize()
                return
            }
            // Otherwise the assert flags the unusual path, and the application class named in the
            // manifest is created by reflection; its init block sets instance.
            Debug.checkAssert(false)
            Objects.requireNonNull(c, "c==null")
            val appCtx = c.applicationContext
            Objects.requireNonNull(appCtx, "appCtx==null")
            var app: BaseApplication? = null
            try {
                val pkgName = appCtx.packageName
                val info = appCtx.packageManager.getPackageInfo(pkgName, 0)
                val customApp = info.applicationInfo.className
                val c2 = Class.forName(customApp)
                app = c2.newInstance() as BaseApplication
            } catch (t: Throwable) {
                // If reflection fails, the cause is reported and the following app!! throws
                // NullPointerException.
                Debug.reportAssertCause(t)
            }
            // Attaching the application context as the base gives the new object working resources
            // and services before initialize uses them.
            app!!.attachBaseContext(appCtx)
            app.initialize()
        }

        /**
         * Handler() binds to the looper of the thread that first touches the companion; the
         * constructor's init block does that, which for a framework-created application is the
         * main thread.
         */
        @JvmField
        val mainHandler : Handler = Handler()

        /**
         * Below API 30 this returns true; from API 30 it asks Environment.
         */
        @TargetApi(Build.VERSION_CODES.R)
        @JvmStatic
        fun isLegacyExternalStorage(): Boolean {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                true
            } else Environment.isExternalStorageLegacy()
        }

        /**
         * Per-type caches for getPublicDirectory, filled on first request.
         */
        @JvmField
        var documentsDir: File? = null
        @JvmField
        var downloadsDir: File? = null
        @JvmField
        var dcimDir: File? = null
        @JvmField
        var picturesDir: File? = null;
        @JvmField
        var moviesDir: File? = null;

        /**
         * The five supported types are looked up once and cached; any other type trips an assert
         * and is fetched uncached on every call.
         */
        @NonNull
        @JvmStatic
        fun getPublicDirectory(type: String): File {
            if (Environment.DIRECTORY_DOCUMENTS == type) {
                return if (documentsDir != null) documentsDir!! else Environment.getExternalStoragePublicDirectory(
                    type
                ).also { documentsDir = it }
            }
            if (Environment.DIRECTORY_DOWNLOADS == type) {
                return if (downloadsDir != null) downloadsDir!! else Environment.getExternalStoragePublicDirectory(
                    type
                ).also { downloadsDir = it }
            }
            if (Environment.DIRECTORY_DCIM == type) {
                return if (dcimDir != null) dcimDir!! else Environment.getExternalStoragePublicDirectory(
                    type
                ).also { dcimDir = it }
            }
            if (Environment.DIRECTORY_PICTURES == type) {
                return if (picturesDir != null) picturesDir!! else return Environment.getExternalStoragePublicDirectory(
                    type
                ).also { picturesDir = it }
            }

            if (Environment.DIRECTORY_MOVIES == type) {
                return if (moviesDir != null) moviesDir!! else return Environment.getExternalStoragePublicDirectory(
                    type
                ).also { moviesDir = it }
            }
            Debug.assertNowWith("Type not supported")
            return Environment.getExternalStoragePublicDirectory(type)
        }

        /**
         * Set by the constructor's init block; the lint warning is suppressed because this is the
         * Application, which lives as long as the process.
         */
        @SuppressLint("StaticFieldLeak")
        @JvmField
        var instance : BaseApplication? = null;
    }
    /**
     * Written under the lock in onActivityResumed and onActivityStopped; as a JvmField it can also
     * be read directly from Java.
     */
    @JvmField
    var currentActivity: Activity? = null
}
