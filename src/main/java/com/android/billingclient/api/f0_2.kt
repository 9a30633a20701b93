/*
 * Measures the on-screen navigation bar in pixels and resolves kotlinx serializers by reflection,
 * and also holds a few small helpers: a marker symbol, a permission-dialog launcher, a parallelism
 * check and two styleable attribute arrays. In d, a chain of checks first decides whether a bar is
 * shown at all. The chain covers the system UI, touch hardware, a TagManager override,
 * per-manufacturer settings, a reflective query and framework resources. Only after that does d
 * read a dimension resource. In c, the reflective lookup paths are tried in a fixed order and the
 * first serializer found wins.
 */
@file:JvmName("f0_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.android.billingclient.api

import android.app.Activity
import android.os.Build
import android.provider.Settings
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import app.core.PermissionCallback
import app.filebrowser.actions.StoragePermissionDialog
import app.tagmanager.TagManager
import app.util2.AppUtils
import app.util2.DialogUtils
import com.facebook.R
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ui.Debug
import com.fenlerel.android.ui.VersionCompatibilityUtils
import com.fenlerel.libfilemng.DialogDismissHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.EnumSerializer

/**
 * A kotlinx.coroutines Symbol is a marker compared by identity, and its name only shows up in
 * toString.
 */
@JvmField
val a: Any = kotlinx.coroutines.internal.Symbol("CONDITION_FALSE")

/**
 * The popup is built before the handler is resolved, so it gets created and given the callback
 * even when no handler exists, in which case it is never attached.
 */
fun a(activity: Activity, createPopup: Function0<StoragePermissionDialog>, callback: PermissionCallback?) {
    val popup = createPopup.invoke()
    popup.callback = callback
    val dialogHandler = DialogDismissHandler.DialogHandlerResolver.resolve(activity)
    if (dialogHandler != null)
        dialogHandler.attachDialog(popup)
    else
        Debug.assertNowWith("iFileBrowserPopupHandler is null")
}

/**
 * Zero and negative values throw, so b(0) fails and b(1) passes.
 */
fun b(parallelism: Int) {
    if (parallelism < 1) {
        throw IllegalArgumentException("Expected positive parallelism level, but got $parallelism")
    }
}

/**
 * Finds a serializer for the class through its companion, an object INSTANCE, a generated
 * `$serializer` class or its polymorphic annotations.
 */
@Throws(IllegalAccessException::class, InvocationTargetException::class)
fun <T : Any> c(kClass: KClass<T>, vararg args: KSerializer<*>): KSerializer<*>? {
    // Reflection works on the Java class, so Kotlin-level details such as companions appear here
    // as ordinary fields and nested classes.
    val jClass: Class<T> = kClass.java
    val typeArgs = args.copyOf()

    // Only a bare enum gets a generated EnumSerializer; an annotated enum continues down the class
    // path below, where its own companion or serializer is looked for.
    if (jClass.isEnum && jClass.getAnnotation(Serializable::class.java) == null && jClass.getAnnotation(Polymorphic::class.java) == null) {
        val enumConstants = jClass.enumConstants
        val canonicalName = jClass.canonicalName
        @Suppress("UNCHECKED_CAST")
        return EnumSerializer(canonicalName, enumConstants as Array<out Enum<*>>)
    }

    // Interfaces have no companion, INSTANCE or $serializer to look up, so they skip straight to
    // the polymorphic decision at the end.
    if (!jClass.isInterface) {
        // A missing Companion field, or any failure while reading it, becomes null instead of an
        // error, which moves the lookup on to the next route.
        val companionInstance: Any? = try {
            val companionField = jClass.getDeclaredField("Companion")
            companionField.isAccessible = true
            companionField.get(null)
        } catch (th: Throwable) {
            null
        }

        var serializer: KSerializer<*>? = if (companionInstance != null) {
            try {
                // Each type argument maps to one KSerializer parameter, so a class with one type
                // parameter is looked up as Companion.serializer(KSerializer) and invoked with
                // that single serializer.
                val parameterTypes: Array<Class<*>> = if (typeArgs.isEmpty()) {
                    emptyArray()
                } else {
                    Array<Class<*>>(typeArgs.size) { KSerializer::class.java }
                }
                companionInstance.javaClass.getDeclaredMethod("serializer", *parameterTypes)
                    .invoke(companionInstance, *typeArgs) as? KSerializer<*>
            } catch (e: NoSuchMethodException) {
                null
            } catch (e: InvocationTargetException) {
                // The reflective wrapper is replaced by one that carries the real cause and its
                // message, or the outer message when the cause has none; without a cause the
                // original exception is rethrown.
                val cause = e.cause ?: throw e
                throw InvocationTargetException(cause, cause.message ?: e.message)
            }
        } else {
            null
        }
        if (serializer != null) {
            return serializer
        }

        // singleOrNull gives null both when no static INSTANCE of the class's own type exists and
        // when more than one matches.
        val instanceField = jClass.declaredFields.singleOrNull {
            it.name == "INSTANCE" && it.type == jClass && Modifier.isStatic(it.modifiers)
        }
        if (instanceField != null) {
            // Reading the field is static access on the class, and an IllegalAccessException from
            // it propagates as the @Throws clause declares.
            val instance = instanceField.get(null)
            // jClass.methods lists only public methods, inherited ones included; a serializer
            // overload that takes arguments is excluded by the empty-parameter test.
            val serializerMethod = jClass.methods.singleOrNull {
                it.name == "serializer" && it.parameterTypes.isEmpty() && it.returnType == KSerializer::class.java
            }
            if (serializerMethod != null) {
                serializer = serializerMethod.invoke(instance) as? KSerializer<*>
            }
        }
        if (serializer != null) {
            return serializer
        }

        serializer = try {
            // This looks for a nested class literally named $serializer and reads its public
            // static INSTANCE; when no such class exists, the null-safe chain yields null without
            // throwing.
            val serializerClass = jClass.declaredClasses.singleOrNull { it.simpleName == "\$serializer" }
            serializerClass?.getField("INSTANCE")?.get(null) as? KSerializer<*>
        } catch (e: NoSuchFieldException) {
            null
        }
        if (serializer != null) {
            return serializer
        }

        // An explicit @Polymorphic annotation on a concrete class wins over the missing-serializer
        // result.
        if (jClass.getAnnotation(Polymorphic::class.java) != null) {
            return PolymorphicSerializer(jClass.kotlin)
        }
        val annotation = jClass.getAnnotation(Serializable::class.java)
        if (annotation != null && annotation.with == PolymorphicSerializer::class) {
            return PolymorphicSerializer(jClass.kotlin)
        }
    } else {
        val annotation = jClass.getAnnotation(Serializable::class.java)
        // An interface defaults to polymorphic when it has no @Serializable annotation, and the
        // same happens when the annotation names PolymorphicSerializer; any other with-serializer
        // makes the function return null.
        if (annotation == null || annotation.with == PolymorphicSerializer::class) {
            return PolymorphicSerializer(jClass.kotlin)
        }
    }
    return null
}

/**
 * The result is 0 when activity is null, when the checks below decide no bar is shown, or when the
 * chosen dimension resource is not found.
 */
fun d(activity: Activity?): Int {
    var navigationBarHeight = 0
    if (activity != null) {
        // Each return@navBar ends the decision early, so checks placed earlier take priority over
        // every later one.
        val showsNavigationBar: Boolean = run navBar@{
            if (VersionCompatibilityUtils.getInstance().hidesNavigationBar(activity)) {
                return@navBar false
            }
            val model = Build.MODEL
            if ("ASUS Transformer Pad TF700T".equals(model, ignoreCase = true)) {
                return@navBar false
            }
            val ex = AppUtils.executorService

            val hasTouchscreen: Boolean
            // Configuration value 1 is TOUCHSCREEN_NOTOUCH. A touchscreen counts only when the
            // configuration reports touch, the device is not the excluded model and manufacturer
            // pair, and the package manager reports the feature; the feature defaults to true if
            // that query throws.
            if (BaseApplication.get().resources.configuration.touchscreen != 1) {
                var isSharpSd026 = false
                if ("SD026".equals(model, ignoreCase = true)) {
                    val manufacturer = Build.MANUFACTURER
                    isSharpSd026 = "SHARP".equals(manufacturer, ignoreCase = true) ||
                            "IDY".equals(manufacturer, ignoreCase = true)
                }
                if (!isSharpSd026) {
                    var hasFeature = true
                    try {
                        hasFeature = BaseApplication.get().packageManager
                            .hasSystemFeature("android.hardware.touchscreen")
                    } catch (th: Throwable) {
                    }
                    hasTouchscreen = hasFeature
                } else {
                    hasTouchscreen = false
                }
            } else {
                hasTouchscreen = false
            }
            if (!hasTouchscreen) {
                return@navBar false
            }

            // The value stays null unless the reflective query further down succeeds, and null
            // sends the decision to the resource fallback.
            var navigationBarState: Boolean? = null
            // A non-null override beats every device-specific check below; toBoolean is true only
            // for "true" in any letter case, so any other string means no bar.
            val gtmOverride = TagManager.getStringOrDefault("hasNavBar", null)
            if (gtmOverride != null) {
                return@navBar gtmOverride.toBoolean()
            }
            // This is read before the manufacturer checks, but its only use is the resource
            // override for one manufacturer further down.
            val hasNavBar = DialogUtils.hasNavigationBar(BaseApplication.get(), true)

            // In each of the three manufacturer blocks, -1 stands for a setting that could not be
            // read, and the decision then passes on to the later checks. A value of 0 or 1 decides
            // the result at once.
            if ("samsung".equals(Build.MANUFACTURER, ignoreCase = true)) {
                val gestureWhileHidden: Int = try {
                    // The gesture setting is read only on API 28 and above; older versions take -1
                    // and skip the check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        Settings.Global.getInt(activity.contentResolver, "navigation_bar_gesture_while_hidden")
                    } else {
                        -1
                    }
                } catch (exception: Settings.SettingNotFoundException) {
                    -1
                }
                if (gestureWhileHidden == 1) {
                    return@navBar false
                }
                var hideBarEnabled = -1
                try {
                    hideBarEnabled = Settings.Global.getInt(activity.contentResolver, "navigationbar_hide_bar_enabled")
                } catch (exception: Settings.SettingNotFoundException) {
                }
                if (hideBarEnabled == 0) {
                    return@navBar true
                }
                if (1 == hideBarEnabled) {
                    return@navBar false
                }
            }

            if ("huawei".equals(Build.MANUFACTURER, ignoreCase = true)) {
                var enableNavbar = -1
                try {
                    enableNavbar = Settings.System.getInt(activity.contentResolver, "enable_navbar")
                } catch (exception: Settings.SettingNotFoundException) {
                }
                if (1 == enableNavbar) {
                    return@navBar true
                }
                if (enableNavbar == 0) {
                    return@navBar false
                }
            }

            if ("OPPO".equals(Build.MANUFACTURER, ignoreCase = true)) {
                var manualHide = -1
                try {
                    manualHide = Settings.Secure.getInt(activity.contentResolver, "manual_hide_navigationbar")
                } catch (exception: Settings.SettingNotFoundException) {
                }
                if (manualHide == 0) {
                    return@navBar true
                }
                if (1 == manualHide) {
                    return@navBar false
                }
            }

            // The flag lives in AppUtils, so once it is cleared, later calls in the process skip
            // the reflective query entirely.
            if (AppUtils.canQueryNavigationBarState) {
                // queried turns true only when the reflective call succeeds on the one listed
                // model and manufacturers; any other device clears the flag on its first pass.
                var queried = false
                if ("5086D".equals(Build.MODEL, ignoreCase = true)) {
                    val manufacturer = Build.MANUFACTURER
                    if ("alcatel".equals(manufacturer, ignoreCase = true) || "tcl".equals(manufacturer, ignoreCase = true)) {
                        try {
                            val statusBarService = BaseApplication.get().getSystemService("statusbar")
                            // A null or non-Boolean return fails the cast, and the catch below
                            // absorbs that failure, leaving the state null.
                            navigationBarState = Class.forName("android.app.StatusBarManager")
                                .getMethod("getNavigationBarState")
                                .invoke(statusBarService) as Boolean
                            queried = true
                        } catch (th: Throwable) {
                        }
                    }
                }
                // Stop asking once the state can't be read on this device
                if (!queried) {
                    AppUtils.canQueryNavigationBarState = false
                }
            }

            if (navigationBarState == true) {
                return@navBar true
            }
            // A state of true returned just above, so only null reaches the resource fallback
            // here; false falls through to the final false.
            if (navigationBarState != false) {
                val res = activity.resources
                // getIdentifier returns 0 when the framework has no such boolean, and that skips
                // the resource read.
                var identifier = res.getIdentifier("config_showNavigationBar", "bool", "android")
                // For this manufacturer the framework flag is ignored unless DialogUtils already
                // reports a bar.
                if (!hasNavBar && "kyocera".equals(Build.MANUFACTURER, ignoreCase = true)) {
                    identifier = 0
                }
                if (identifier > 0) {
                    return@navBar res.getBoolean(identifier)
                }
                val hasPermanentMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey()
                val deviceHasKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                // With neither a permanent menu key nor a hardware back key, the device is assumed
                // to rely on an on-screen bar.
                if (!hasPermanentMenuKey && !deviceHasKey) {
                    return@navBar true
                }
            }
            false
        }

        if (showsNavigationBar) {
            val resources = activity.resources
            // Orientation 1 is ORIENTATION_PORTRAIT. With a reported bar, landscape reads
            // navigation_bar_height_landscape; without one, portrait still reads
            // navigation_bar_height while landscape gets identifier 0, so d returns 0.
            val orientation = resources.configuration.orientation
            val hasNavBar = DialogUtils.hasNavigationBar(activity, true)
            val identifier = if (hasNavBar) {
                val name = if (orientation != 1) {
                    "navigation_bar_height_landscape"
                } else {
                    "navigation_bar_height"
                }
                resources.getIdentifier(name, "dimen", "android")
            } else if (orientation == 1) {
                resources.getIdentifier("navigation_bar_height", "dimen", "android")
            } else {
                0
            }
            if (identifier > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(identifier)
            }
        }
    }
    return navigationBarHeight
}

/**
 * The position of each attribute here is the index callers read from the TypedArray obtained with
 * this array; index 0, for example, is textAppearance.
 */
@JvmField
val b: IntArray = intArrayOf(
    android.R.attr.textAppearance,
    R.attr.autoSizeMaxTextSize,
    R.attr.autoSizeMinTextSize,
    R.attr.autoSizePresetSizes,
    R.attr.autoSizeStepGranularity,
    R.attr.autoSizeTextType,
    R.attr.drawableBottomCompat,
    R.attr.drawableEndCompat,
    R.attr.drawableLeftCompat,
    R.attr.drawableRightCompat,
    R.attr.drawableStartCompat,
    R.attr.drawableTint,
    R.attr.drawableTintMode,
    R.attr.drawableTopCompat,
    R.attr.emojiCompatEnabled,
    R.attr.firstBaselineToTopHeight,
    R.attr.fontFamily,
    R.attr.fontVariationSettings,
    R.attr.lastBaselineToBottomHeight,
    R.attr.lineHeight,
    R.attr.textAllCaps,
    R.attr.textLocale
)

/**
 * The same rule applies as for b: reordering or inserting entries shifts the index of every
 * attribute after the change.
 */
@JvmField
val c: IntArray = intArrayOf(
    com.fenlerel.soldatra.R.attr.mstrt_animation, com.fenlerel.soldatra.R.attr.mstrt_buttonBackgroundId,
    com.fenlerel.soldatra.R.attr.mstrt_buttonId, com.fenlerel.soldatra.R.attr.mstrt_button_make_white,
    com.fenlerel.soldatra.R.attr.mstrt_centerButtonDrawable,
    com.fenlerel.soldatra.R.attr.mstrt_defaultNewViewModeFocusableViewId,
    com.fenlerel.soldatra.R.attr.mstrt_disableHiding,
    com.fenlerel.soldatra.R.attr.mstrt_height_landscape, com.fenlerel.soldatra.R.attr.mstrt_height_portrait,
    com.fenlerel.soldatra.R.attr.mstrt_itemsId,
    com.fenlerel.soldatra.R.attr.mstrt_keepItemsVisibilityAfterFinishingTwoRowActionMode,
    com.fenlerel.soldatra.R.attr.mstrt_maxWidthSecondChild,
    com.fenlerel.soldatra.R.attr.mstrt_moreTabTitle,
    com.fenlerel.soldatra.R.attr.mstrt_resizeLayoutsDuringAnimation,
    com.fenlerel.soldatra.R.attr.mstrt_scrollBg,
    com.fenlerel.soldatra.R.attr.mstrt_scrollDecorWrapperDisable,
    com.fenlerel.soldatra.R.attr.mstrt_selectorDrawable, com.fenlerel.soldatra.R.attr.mstrt_separatorId,
    com.fenlerel.soldatra.R.attr.mstrt_separatorSideMargins,
    com.fenlerel.soldatra.R.attr.mstrt_spinnerDropdownItem,
    com.fenlerel.soldatra.R.attr.mstrt_spinnerItem,
    com.fenlerel.soldatra.R.attr.mstrt_splitTextIfNeeded,
    com.fenlerel.soldatra.R.attr.mstrt_toolbarRootViewId,
    com.fenlerel.soldatra.R.attr.mstrt_toolbarRootViewSiblingId,
    com.fenlerel.soldatra.R.attr.mstrt_toolbarState, com.fenlerel.soldatra.R.attr.mstrt_tooltipId,
    com.fenlerel.soldatra.R.attr.mstrt_useAlphaForDisable,
    com.fenlerel.soldatra.R.attr.mstrt_view_mode_tabId,
    com.fenlerel.soldatra.R.attr.mstrt_width_landscape,
    com.fenlerel.soldatra.R.attr.mstrt_width_portrait
)
