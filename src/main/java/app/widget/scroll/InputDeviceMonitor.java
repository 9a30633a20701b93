/*
 * Watches input devices and keeps touchpadConnected up to date. setListening registers
 * deviceListener with the InputManager on the main handler. Each add, remove or change event goes
 * to onDeviceChanged, which rescans through hasTouchpad; when the answer differs from the stored
 * flag, it posts deferredUpdate to the main handler. hasTouchpad both returns its result and
 * writes it, and the last examined device id, into the fields.
 */
package app.widget.scroll;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.InputDevice;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import app.entries.PurchaseUtils;
import com.fenlerel.android.BaseApplication;

public final class InputDeviceMonitor {


    public interface OnTouchpadChangeListener {

        void onChanged(boolean touchpadConnected);
    }


    /**
     * Unregisters first, so repeated calls with true never register the same listener twice and
     * false just leaves it unregistered. Without an InputManager nothing happens.
     */
    public final void setListening(boolean listening) {
        Object systemService = BaseApplication.get().getSystemService(Context.INPUT_SERVICE);
        InputManager im =
                systemService instanceof InputManager ? (InputManager) systemService : null;
        if (im == null)
            return;

        im.unregisterInputDeviceListener(this.deviceListener);
        if (listening) {
            Handler h = BaseApplication.mainHandler;
            im.registerInputDeviceListener(this.deviceListener, h);
        }
    }


    @SuppressWarnings("WeakerAccess")
    public final InputManager.InputDeviceListener deviceListener;

    public final Runnable deferredUpdate;


    public static void onDeviceChanged(InputDeviceMonitor monitor, int deviceId) {
        // While a touchpad is known, events about other devices are ignored because the answer is
        // already true; deviceId holds the id hasTouchpad last matched.
        if (monitor.touchpadConnected && monitor.deviceId != deviceId) {
            // a touchpad is connected and the event is about another device
            return;
        }
        // The left side is read before hasTouchpad runs, so this compares the old flag with a
        // fresh scan; the scan also overwrites touchpadConnected.
        if (monitor.touchpadConnected != monitor.hasTouchpad()) {
            // state changed: schedule an update
            Handler h = BaseApplication.mainHandler;

            // Removing before posting keeps a burst of device events down to one pending
            // deferredUpdate.
            h.removeCallbacks(monitor.deferredUpdate);
            h.postDelayed(monitor.deferredUpdate, 0);
        }
    }


    /**
     * Stops at the first device that passes PurchaseUtils.isFlag2002Set on its sources and either
     * is not an internal "sec_touchpad" keyboard device, or is one while the desktop-mode check
     * below passes. No InputManager or no devices gives false.
     */
    public final boolean hasTouchpad() {
            Object systemService = BaseApplication.get().getSystemService(Context.INPUT_SERVICE);
            InputManager im =
                    systemService instanceof InputManager ? (InputManager) systemService : null;

            int[] deviceIds = im != null ? im.getInputDeviceIds() : null;

            int count = deviceIds != null ? deviceIds.length : 0;

            int i = 0;
            while (i < count) {
                // Writes the field, not a local, so after the loop deviceId holds the last id
                // examined, which is the matched device when one is found.
                deviceId = deviceIds[i];

                InputDevice device = im.getInputDevice(deviceId);
                if (device != null && PurchaseUtils.isFlag2002Set(device.getSources())) {
                    // test if the device is the built-in Samsung touchpad
                    boolean samsungInternalTouchpad;
                    {
                        samsungInternalTouchpad = false;

                        // Only keyboard-capable devices named exactly "sec_touchpad" go on to the
                        // isExternal test; all others count as touchpads straight away.
                        if ((device.getSources() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
                            String name = device.getName();
                            if (name != null) {
                                if (name.compareTo("sec_touchpad") == 0) {
                                    try {
                                        // The hidden InputDevice.isExternal method is looked up by
                                        // reflection and kept through a WeakReference; if it has
                                        // been collected, the lookup runs again.
                                        Method isExternal = this.isExternalMethod != null ?
                                                this.isExternalMethod.get() :
                                                null;

                                        if (isExternal == null) {
                                            isExternal = InputDevice.class.getDeclaredMethod("isExternal");
                                            isExternal.setAccessible(true);

                                            this.isExternalMethod = new WeakReference<>(isExternal);
                                        }
                                        Object r = isExternal.invoke(device);
                                        // Only an explicit FALSE marks the device internal; null,
                                        // TRUE or any exception leaves it counted as a touchpad.
                                        samsungInternalTouchpad = Boolean.FALSE.equals(r);
                                    } catch (Exception e) {
                                        // treated as not the built-in touchpad
                                    }
                                }
                            }
                        }
                    }
                    if (!samsungInternalTouchpad) {
                        break;

                    } else {
                        Context c = BaseApplication.get();

                        boolean desktopEnabled;
                        Configuration cOptions = c.getResources().getConfiguration();
                        try {
                            Class<?> configClass = cOptions.getClass();
                            // The constant is a static field, so the argument to getInt is
                            // ignored. Desktop mode counts as on when the instance field equals
                            // that constant, and any missing field means off.
                            int desktopEnabledField = configClass
                                    .getField("SEM_DESKTOP_MODE_ENABLED")
                                    .getInt(configClass);
                            int desktopEnabledReal = configClass
                                    .getField("semDesktopModeEnabled")
                                    .getInt(cOptions);
                            desktopEnabled = desktopEnabledField == desktopEnabledReal;
                        } catch (NoSuchFieldException
                                | IllegalAccessException
                                | IllegalArgumentException ignored) {
                            desktopEnabled = false;
                        }
                        if (desktopEnabled) {
                            break;
                        }

                    }
                }

                i++;
            }

            // i stops below count only through a break, so this is true exactly when a device
            // matched.
            boolean touchpadDevice = i < count;

            // Stores the result so onDeviceChanged can compare against it on the next event.
            touchpadConnected = touchpadDevice;
            return touchpadDevice;

    }


    @SuppressWarnings("WeakerAccess")
    public WeakReference<OnTouchpadChangeListener> listener;

    @SuppressWarnings("WeakerAccess")
    public boolean touchpadConnected; // initially unknown -> false

    @SuppressWarnings("WeakerAccess")
    public WeakReference<Method> isExternalMethod;


    /**
     * Id of the last device examined by hasTouchpad; 0 until the first scan.
     */
    public int deviceId;


    public InputDeviceMonitor() {

        // All three device events funnel into onDeviceChanged with the affected id.
        deviceListener = new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                onDeviceChanged(InputDeviceMonitor.this, deviceId);
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                onDeviceChanged(InputDeviceMonitor.this, deviceId);
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                onDeviceChanged(InputDeviceMonitor.this, deviceId);
            }
        };
        deferredUpdate = new com.facebook.appevents.c(this, 6);

        listener = null;
        isExternalMethod = null;

        touchpadConnected = false;
        deviceId = 0;
    }
}
