/*
 * An abstract Application that tracks the foreground activity through its own lifecycle callbacks
 * and keeps the first constructed object in a static instance. It also offers static helpers for
 * strings, toasts, permission checks, receiver registration and cached public directories.
 * onCreate calls initOnce, which registers the lifecycle callbacks and records the resource
 * configuration. It then starts a VoidTask that registers one network-change receiver and calls
 * onPostInit. currentActivity is set on resume and cleared on stop, and startActivity,
 * registerListener and requireActivity read it. Package info, cache dirs, camera permission,
 * public directories and build flags are computed on first use and kept in fields.
 */
package com.fenlerel.android

import app.actions.DispatchRunnable
import app.connect2.ConfigOverrides
import app.dispatch2.TaskRunnable
import app.runtime.LongToastRunnable
import app.runtime.ShortToastRunnable
import app.runtime.ToastOrCodelessRunnable
import app.transport.DeferredActionRunnable

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.widget.Toast

import androidx.annotation.AnyThread
import androidx.annotation.NonNull
import androidx.core.content.ContextCompat

import com.fenlerel.android.ui.Debug
import com.fenlerel.debug.DebugFlags
import com.fenlerel.debug_logging.DebugLogger
import com.fenlerel.libfilemng.DialogHost
import com.fenlerel.libfilemng.EulaController
import com.fenlerel.libfilemng.IBaseTestHooks
import com.fenlerel.libfilemng.entry.FileEntryUtils
import com.fenlerel.login.ILogin
import com.fenlerel.office.util.UiUtils
import com.fenlerel.threads.ThreadUtils
import app.concurrent.VoidTask

import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

/**
 * [Contract] you must implement [onReport], [filesEntryFactory],
 * [loginImpl].
 */
abstract class App : Application(), Application.ActivityLifecycleCallbacks {
	/**
	 * Written only by onActivityResumed and onActivityStopped, which both synchronize on this App,
	 * as does getCurrentActivity.
	 */
	@JvmField
	var currentActivity: Activity? = null
	/**
	 * Cache for hasWriteMediaStoragePermission: writeMediaGranted means something only once
	 * writeMediaChecked is true.
	 */
	@JvmField
	var writeMediaChecked = false
	@JvmField
	var writeMediaGranted = false

	/**
	 * Filled by the first call to getCacheDir or getExternalCacheDir and returned on later calls
	 * without asking the framework again.
	 */
	@JvmField
	var cachedCacheDir: File? = null
	@JvmField
	var cachedExternalCacheDir: File? = null

	/**
	 * Shared by getAppVersionCode and getAppVersionName: whichever runs first loads it, and the
	 * other reuses it.
	 */
	var packageInfo: PackageInfo? = null

	/**
	 * True from an onActivityResumed until the next onActivityPaused of any activity.
	 */
	var resumed: Boolean = false

	/**
	 * Called once at the end of the initOnce background task, after the network receiver setup. It
	 * runs even when a receiver already existed.
	 */
	open fun onPostInit() {
	}

	/**
	 * Listeners that registerListener could not attach to a dialog host; pendingLock guards this
	 * list.
	 */
	@JvmField
	val pendingListeners = ArrayList<EulaController>()
	@JvmField
	val pendingLock: MutableList<Any?> = ArrayList()

	/**
	 * instance keeps the first App constructed. A later construction leaves it unchanged and
	 * reports through Debug.assrt.
	 */
	init {
		// Only one App instance may exist
		if (instance != null) {
			Debug.assrt(false)
		} else {
			instance = this
		}
	}

	/**
	 * Returns a fixed default; subclasses override this and getTarget.
	 */
	open fun getBranch(): String? {
		return "branch"
	}

	open fun getTarget(): String? {
		return "target"
	}

	/**
	 * initialized lives in the companion, so the guard covers every App object; initApp also ends
	 * by calling this.
	 */
	open fun initOnce() {
		if (initialized) {
			return
		}
		initialized = true
		initLifecycle()
		// The null check on NetworkChangeObserver.netChangedReceiver keeps a second initOnce path
		// from registering another receiver.
		object : VoidTask() {
			override fun doInBackground() {
				if (NetworkChangeObserver.netChangedReceiver == null) {
					val receiver = NetworkChangedReceiver()
					NetworkChangeObserver.netChangedReceiver = receiver
					DebugLogger.log("NetChangedReceiverLogs", "register", null)
					// Below API 28 the connectivity broadcast is used; from 28 on, a
					// ConnectivityManager network callback is registered instead.
					if (Build.VERSION.SDK_INT < 28) {
						val filter = IntentFilter()
						filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
						App.registerReceiverSafely(receiver.broadcastReceiver, filter)
					} else {
						val manager = App.get()!!.getSystemService("connectivity") as ConnectivityManager
						// internet + validated, without requiring a non-VPN network
						val builder = NetworkRequest.Builder()
						builder.addCapability(12)
						builder.addCapability(16)
						builder.removeCapability(15)
						try {
							val request = builder.build()
							manager.registerNetworkCallback(request, receiver.networkCallback!!)
						} catch (e: SecurityException) {
							DebugLogger.log("NetChangedReceiverLogs", "register SecurityException FC-8883", null)
							App.HANDLER.post(TaskRunnable(receiver, 13))
						}
					}
					// Posted on every path once a new receiver is created, after registration was
					// attempted.
					App.HANDLER.post(DispatchRunnable(receiver, 10))
				}
				this@App.onPostInit()
			}
		}.start()
	}

	open fun initLifecycle() {
		this.registerActivityLifecycleCallbacks(this)

		// Separators in the configuration string are replaced before the value is recorded and
		// flushed; for example "a, b,c" becomes "a•b•c".
		UiUtils.setDiagnosticValue(
			"res-config", get()!!.resources.getConfiguration().toString()
				.replace(", ", "•")
				.replace(",", "•")
		)

		UiUtils.flushDiagnostics()
	}

	/**
	 * Defaults for subclasses: an empty variant, and false for both overrides.
	 */
	open val variant: String
		get() = ""

	open val primaryOverride: Boolean?
		get() = false
	open val secondaryOverride: Boolean?
		get() = false

	abstract fun onReport(timeoutMs: Long?, text: String?)

	/**
	 * Returns the last resumed activity, or null once it has been stopped.
	 */
	@Synchronized
	@Deprecated("")
	fun getCurrentActivity(): Activity? {
		return currentActivity
	}

	/**
	 * Queues the listener, or hands it to the dialog host of the current activity when there is one.
	 */
	fun registerListener(l: EulaController, stopped: Boolean) {
		// When stopped is false the listener is always queued. When it is true, the listener is
		// attached to the current activity's DialogHost if DialogHost.from finds one, and queued
		// otherwise.
		synchronized(pendingLock) {
			if (!stopped) {
				pendingListeners.add(l)
				return
			}
			val host = DialogHost.Companion.from(currentActivity)
			if (host != null) {
				host.attach(l)
				return
			}
			pendingListeners.add(l)
		}
	}

	/**
	 * Returns the current activity.
	 *
	 * @throws IllegalStateException If current activity is null
	 */
	@Synchronized
	@Deprecated("")
	fun requireActivity(): Activity {
		return currentActivity ?: throw IllegalStateException()
	}

	/**
	 * Not synchronized: concurrent first calls may each ask super, and the last write is kept.
	 */
	final override fun getCacheDir(): File {
		val dir = cachedCacheDir
		if (dir != null) {
			return dir
		}
		val newDir = super.getCacheDir()
		cachedCacheDir = newDir
		return newDir
	}

	/**
	 * A null from super is not stored, so later calls ask again.
	 */
	final override fun getExternalCacheDir(): File? {
		val dir = cachedExternalCacheDir
		if (dir != null) {
			return dir
		}
		val newDir = super.getExternalCacheDir()
		cachedExternalCacheDir = newDir
		return newDir
	}

	@Synchronized
	override fun onActivityResumed(activity: Activity) {
		if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
			logActivityEvent("resumed", activity, false)
		}
		currentActivity = activity
		resumed = true
	}

	@Synchronized
	final override fun onActivityStopped(activity: Activity) {
		if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
			logActivityEvent("stopped", activity, false)
		}
		// The identity check stops a late stop of an earlier activity from clearing a newer one.
		// For example, if A resumes, B resumes and then A stops, currentActivity stays B.
		if (activity === currentActivity) {
			currentActivity = null
		}
	}

	final override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
	}

	final override fun onActivityStarted(a: Activity) {
		if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
			logActivityEvent("started", a, false)
		}
	}

	/**
	 * Not synchronized, unlike onActivityResumed.
	 */
	final override fun onActivityPaused(a: Activity) {
		resumed = false
		if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
			logActivityEvent("paused", a, false)
		}
	}

	final override fun onActivityDestroyed(activity: Activity) {
		if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
			logActivityEvent("destroyed", activity, false)
		}
	}

	override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {
		if (DebugFlags.ACTIVITY_LIFECYCLE_LOGS.on) {
			logActivityEvent("created", a, true)
		}
	}

	final override fun onCreate() {
		super.onCreate()
		initOnce()
	}

	/**
	 * A NameNotFoundException is reported through Debug.wtf and returns -1 without caching, so the
	 * next call tries the lookup again.
	 */
	open fun getAppVersionCode(): Int {
		val info = packageInfo
		if (info != null) {
			return info.versionCode
		}
		try {
			val loaded = get()!!.getPackageManager().getPackageInfo(get()!!.getPackageName(), 0)
			packageInfo = loaded
			return loaded.versionCode
		} catch (e: PackageManager.NameNotFoundException) {
			Debug.wtf(e)
			return -1
		}
	}

	/**
	 * Same lookup and cache as getAppVersionCode; it returns null on NameNotFoundException.
	 */
	open fun getAppVersionName(): String? {
		val info = packageInfo
		if (info != null) {
			return info.versionName
		}
		try {
			val loaded = get()!!.getPackageManager().getPackageInfo(get()!!.getPackageName(), 0)
			packageInfo = loaded
			return loaded.versionName
		} catch (e: PackageManager.NameNotFoundException) {
			Debug.wtf(e)
			return null
		}
	}

	/**
	 * The short overloads delegate here, so every launch passes through mergeActivityOptions with
	 * the current activity, which may be null.
	 */
	final override fun startActivity(intent: Intent?) {
		startActivity(intent, null)
	}

	final override fun startActivity(intent: Intent?, options: Bundle?) {
		super.startActivity(intent, UiUtils.mergeActivityOptions(getCurrentActivity(), options))
	}

	final override fun startActivities(intents: Array<Intent>) {
		startActivities(intents, null)
	}

	final override fun startActivities(intents: Array<Intent>, options: Bundle?) {
		super.startActivities(
			intents,
			UiUtils.mergeActivityOptions(getCurrentActivity(), options)
		)
	}

	abstract val filesEntryFactory: FileEntryUtils?

	@get:NonNull
	abstract val loginImpl: ILogin

	companion object {

		@SuppressLint("StaticFieldLeak")
		@JvmField
		var instance: App? = null

		@JvmField
		var initialized = false

		@JvmField
		var testHooks: IBaseTestHooks? = null

		/**
		 * Handler() binds to the looper of the thread that first loads this companion. The App
		 * init block touches instance, so this happens no later than App construction.
		 */
		@JvmField
		val HANDLER: Handler = Handler()

		/**
		 * Computed once. Each comma-separated token of the lowercased source string is trimmed and
		 * kept only if both Debug.assrt calls return true and it is non-empty. If a Throwable
		 * occurs, it is reported and the tokens collected so far are stored as an unmodifiable
		 * list.
		 */
		@JvmStatic
		var buildFlags: List<String>? = null
			get() {
				val cached = field
				if (cached != null) {
					return cached
				}

				val flags = ArrayList<String>()
				val allFlags = "".lowercase(Locale.ENGLISH)
				try {
					for (flag in allFlags.split(",")) {
						val trimmed = flag.trim { it <= ' ' }
						if (Debug.assrt(!trimmed.startsWith("!")) && Debug.assrt(!trimmed.startsWith("target-")) && !trimmed.isEmpty()) {
							flags.add(trimmed)
						}
					}
				} catch (t: Throwable) {
					Debug.wtf(t)
				}
				field = Collections.unmodifiableList(flags)
				return field
			}

		/**
		 * Matching ignores case because both the stored flags and f are lowercased with
		 * Locale.ENGLISH, so "LOGS" matches "logs".
		 */
		@JvmStatic
		fun isBuildFlagEnabled(f: String): Boolean {
			return buildFlags!!.contains(f.lowercase(Locale.ENGLISH))
		}

		@JvmStatic
		fun enableLogs(): Boolean {
			// True if any of three sources turns logs on: the build flag, the ConfigOverrides
			// value, or DebugLogger.logsEnabled.
			val b = isBuildFlagEnabled("logs")
			return b || ConfigOverrides.getBoolean("logs") || DebugLogger.logsEnabled
		}

		/**
		 * Throws NullPointerException while no App instance exists.
		 */
		@get:NonNull
		@JvmStatic
		val iLogin: ILogin
			get() = get()!!.loginImpl

		@JvmStatic
		fun getQuantityText(resId: Int, quantity: Int, vararg formatArgs: Any?): String {
			return get()!!.resources.getQuantityString(resId, quantity, *formatArgs)
		}

		@JvmStatic
		fun getStr(resId: Int): String {
			return get()!!.getString(resId)
		}

		@JvmStatic
		fun formatStr(resId: Int, vararg formatArgs: Any?): String {
			return get()!!.getString(resId, *formatArgs)
		}

		/**
		 * If an instance exists, this only calls initOnce. Otherwise it reports through
		 * Debug.assrt and builds the manifest's application class by reflection.
		 */
		@JvmStatic
		fun initApp(c: Context?) {
			if (c is ContextWrapper) {
				Debug.assrt((c as ContextWrapper).getBaseContext() != null)
			}
			if (instance != null) {
				instance!!.initOnce()
				return
			}

			Debug.assrt(false)
			if (c == null) {
				throw NullPointerException("c==null")
			}
			val appCtx = c.getApplicationContext()
			if (appCtx == null) {
				throw NullPointerException("appCtx==null")
			}

			// Create the application class named in the manifest
			var a: App? = null
			try {
				val packageName = appCtx.getPackageName()
				val pi = appCtx.getPackageManager().getPackageInfo(packageName, 0)
				@Suppress("UNCHECKED_CAST")
				val appClazz =
					Class.forName(pi.applicationInfo.className) as Class<App>
				// The new object's init block sets instance. If reflection fails,
				// Debug.handleAssrt gets the error and a!! below throws NullPointerException.
				a = appClazz.newInstance()
			} catch (t: Throwable) {
				Debug.handleAssrt(null, t, false, true)
			}

			// Attaching the application context first lets initOnce use resources and system
			// services on the new object.
			a!!.attachBaseContext(
				appCtx
			)

			a.initOnce()
		}

		@JvmStatic
		fun get(): App? {
			return instance
		}

		// Safe - will show a toast on the App context
		// Use this method only if you have no Context to provide!!
		@JvmStatic
		@AnyThread
		fun showLongToast(res: Int) {
			// Off the main thread the toast is posted to HANDLER. The log entry is written on the
			// caller's thread either way, and resolving the string for it needs an App instance.
			if (ThreadUtils.isMainThread()) {
				Toast.makeText(get(), res, Toast.LENGTH_LONG).show()
			} else HANDLER.post(
				LongToastRunnable(res)
			)
			DebugLogger.log("TOAST", get()!!.getString(res))
		}

		@JvmStatic
		@AnyThread
		fun showLongToastText(text: String?) {
			// Same main-thread split as showLongToast; the posted case uses
			// ToastOrCodelessRunnable(text, 0).
			if (ThreadUtils.isMainThread()) {
				Toast.makeText(get(), text, Toast.LENGTH_LONG).show()
			} else HANDLER.post(
				ToastOrCodelessRunnable(text, 0)
			)
			DebugLogger.log("TOAST", text)
		}

		@JvmStatic
		@AnyThread
		fun showShortToast(res: Int) {
			if (ThreadUtils.isMainThread()) {
				Toast.makeText(get(), res, Toast.LENGTH_SHORT).show()
			} else HANDLER.post(
				ShortToastRunnable(res)
			)
			DebugLogger.log("TOAST", get()!!.getString(res))
		}

		@JvmStatic
		@AnyThread
		fun showShortToastText(text: String?) {
			if (ThreadUtils.isMainThread()) {
				Toast.makeText(get(), text, Toast.LENGTH_SHORT).show()
			} else HANDLER.post(
				DeferredActionRunnable(text, 8)
			)
			DebugLogger.log("TOAST", text)
		}

		@JvmStatic
		fun hasCameraPermission(): Boolean {
			// Checks only whether CAMERA is declared in requestedPermissions, not whether it was
			// granted. The first answer, including false after NameNotFoundException, is reused by
			// later calls.
			if (cameraPermissionCache != null) {
				return cameraPermissionCache!!
			}

			try {
				val permissions = get()!!
					.getPackageManager()
					.getPackageInfo(
						get()!!.getPackageName(),
						PackageManager.GET_PERMISSIONS
					).requestedPermissions

				for (permission in permissions!!) {
					if ("android.permission.CAMERA" == permission) { // this permission is in the manifest
						cameraPermissionCache = true
						return true
					}
				}
			} catch (e: PackageManager.NameNotFoundException) {
				Debug.wtf(e)
			}
			cameraPermissionCache = false
			return false
		}

		@JvmField
		var cameraPermissionCache: Boolean? = null

		@JvmStatic
		fun hasReadStoragePermission(): Boolean {
			// With all-files access in use, only hasAllFilesAccess decides, whatever the
			// READ_EXTERNAL_STORAGE state.
			if (UiUtils.usesAllFilesAccess) {
				return hasAllFilesAccess()
			}
			return get()!!
				.checkCallingOrSelfPermission(
					"android.permission.READ_EXTERNAL_STORAGE"
				) == PackageManager.PERMISSION_GRANTED
		}

		@JvmStatic
		fun hasWriteStoragePermission(): Boolean {
			// Same rule as hasReadStoragePermission, with WRITE_EXTERNAL_STORAGE for the ordinary
			// case.
			if (UiUtils.usesAllFilesAccess) {
				return hasAllFilesAccess()
			}
			return get()!!
				.checkCallingOrSelfPermission(
					"android.permission.WRITE_EXTERNAL_STORAGE"
				) == PackageManager.PERMISSION_GRANTED
		}

		/**
		 * Only Kyocera devices (or the E6820 model) below Android 9 are checked; the result is cached.
		 */
		@Deprecated("")
		@JvmStatic
		fun hasWriteMediaStoragePermission(): Boolean {
			// Any Throwable while reading the manufacturer or model gives false.
			try {
				val manufacturer = Build.MANUFACTURER
				val model = Build.MODEL
				var isKyocera = false
				if (manufacturer.equals("kyocera", ignoreCase = true)) {
					isKyocera = true
				} else if (model.equals("E6820", ignoreCase = true)) {
					isKyocera = true
				}
				if (!isKyocera) {
					return false
				}
			} catch (th: Throwable) {
				return false
			}
			if (Build.VERSION.SDK_INT >= 28) {
				return false
			}
			// The permission is checked once per App object; later calls return the stored
			// writeMediaGranted.
			if (!get()!!.writeMediaChecked) {
				get()!!.writeMediaGranted =
					get()!!
						.checkCallingOrSelfPermission(
							"android.permission.WRITE_MEDIA_STORAGE"
						) == PackageManager.PERMISSION_GRANTED
				get()!!.writeMediaChecked = true
			}
			return get()!!.writeMediaGranted
		}

		@TargetApi(30)
		@JvmStatic
		fun hasAllFilesAccess(): Boolean {
			// Needs both API 30 and usesAllFilesAccess; without them the result is false even if
			// the user granted access.
			if (Build.VERSION.SDK_INT >= 30 && UiUtils.usesAllFilesAccess) {
				return Environment.isExternalStorageManager()
			}
			return false
		}

		/**
		 * Storage permissions go through the all-files-access aware checks.
		 */
		@JvmStatic
		fun hasPermission(permission: String): Boolean {
			if ("android.permission.WRITE_EXTERNAL_STORAGE" == permission) {
				return hasWriteStoragePermission()
			}
			if ("android.permission.READ_EXTERNAL_STORAGE" == permission) {
				return hasReadStoragePermission()
			}
			// Other permissions use the standard self check against the App context.
			return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
				get(),
				permission
			)
		}

		// helper methods in order to register and unregister listener safely (or swallow possible SecurityExceptions)
		@JvmStatic
		fun registerReceiverSafely(receiver: BroadcastReceiver?, filter: IntentFilter) {
			// Registers the receiver as exported. Any Throwable, including SecurityException, is
			// swallowed, so callers get no sign of failure. With the debug flag on, the log
			// carries a new Exception to record the call stack.
			try {
				if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on) {
					DebugLogger.log(
						"receivers",
						" r:" + receiver + " f:" + filter,
						Exception()
					)
				}

				ContextCompat.registerReceiver(
					get(),
					receiver,
					filter,
					ContextCompat.RECEIVER_EXPORTED
				)
			} catch (t: Throwable) {
			}
		}

		@JvmStatic
		fun unregisterReceiverSafely(receiver: BroadcastReceiver) {
			// Any Throwable is swallowed, including the IllegalArgumentException Android throws
			// for a receiver that is not registered.
			try {
				if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on) {
					DebugLogger.log("receivers", " r:" + receiver, Exception())
				}
				get()!!.unregisterReceiver(receiver)
			} catch (t: Throwable) {
			}
		}

		@JvmStatic
		fun logActivityEvent(event: String, activity: Activity, logTask: Boolean) {
			// logTask adds the task id and process id, giving for example "created ui.Home task:12
			// PID:" plus the pid. Without it the line is just "resumed ui.Home".
			if (logTask) {
				DebugLogger.log(
					"MS-APP",
					StringBuilder().append(event).append(" ").append(activity.localClassName)
						.append(" task:").append(activity.taskId).append(" PID:")
						.append(android.os.Process.myPid()).toString()
				)
			} else {
				DebugLogger.log(
					"MS-APP",
					StringBuilder().append(event).append(" ").append(activity.localClassName)
						.toString()
				)
			}
		}

		@JvmStatic
		fun getPublicDirectory(type: String?): File? {
			// Each of the five listed types has its own field, filled on first request. Any other
			// type is reported through Debug.wtf and looked up again on every call without
			// caching.
			if (Environment.DIRECTORY_DOCUMENTS == type) {
				if (documentsDir != null) {
					return documentsDir
				} else {
					documentsDir = Environment.getExternalStoragePublicDirectory(type)
					return documentsDir
				}
			} else if (Environment.DIRECTORY_DOWNLOADS == type) {
				if (downloadsDir != null) {
					return downloadsDir
				} else {
					downloadsDir = Environment.getExternalStoragePublicDirectory(type)
					return downloadsDir
				}
			} else if (Environment.DIRECTORY_DCIM == type) {
				if (dcimDir != null) {
					return dcimDir
				} else {
					dcimDir = Environment.getExternalStoragePublicDirectory(type)
					return dcimDir
				}
			} else if (Environment.DIRECTORY_PICTURES == type) {
				if (picturesDir != null) {
					return picturesDir
				} else {
					picturesDir = Environment.getExternalStoragePublicDirectory(type)
					return picturesDir
				}
			} else if (Environment.DIRECTORY_MOVIES == type) {
				if (moviesDir != null) {
					return moviesDir
				} else {
					moviesDir = Environment.getExternalStoragePublicDirectory(type)
					return moviesDir
				}
			}
			Debug.wtf("Type not supported")
			return Environment.getExternalStoragePublicDirectory(type)
		}

		/**
		 * Caches for getPublicDirectory, one per supported type.
		 */
		@JvmField
		var documentsDir: File? = null
		@JvmField
		var downloadsDir: File? = null
		@JvmField
		var dcimDir: File? = null
		@JvmField
		var picturesDir: File? = null
		@JvmField
		var moviesDir: File? = null
	}
}
