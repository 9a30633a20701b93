/*
 * Static helpers for launching activities from an Activity, Fragment, Context or the application
 * object, with the same failure handling in each. A missing handler becomes a toast, and a failure
 * caused by TransactionTooLargeException becomes a "too many files" toast. Any other exception is
 * rethrown. The class also detects automated test runs by caching a system setting and consulting
 * FeatureFlags, recognises the two storage permissions, and sets Activity's private mCalled field
 * through reflection.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.TransactionTooLargeException;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.connect.login.FeatureFlags;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import java.lang.reflect.Field;

public class ActivityHelper
{
    /**
     * Cached result of the "firebase.test.lab" system setting. It is null until isAutomatedTest
     * first reads the setting, then true or false for the rest of the process.
     */
    public static Boolean firebaseTestLab;

    /**
     * A monkey run skips the settings check. Otherwise the result is false unless the setting
     * equals "true". In either test case the answer is FeatureFlags.enabled, not simply true.
     */
    public static boolean isAutomatedTest()
    {
        if (!ActivityManager.isUserAMonkey()) {
            if (firebaseTestLab == null) {
                if ("true".equals(Settings.System.getString(BaseApplication.get().getContentResolver(), "firebase.test.lab")))
                    firebaseTestLab = true;
                else
                    firebaseTestLab = false;
            }

            if (!firebaseTestLab)
                return false;
        }

        // The return unboxes the Boolean, so FeatureFlags.init is relied on to leave it non-null;
        // a null would throw NullPointerException here.
        if (FeatureFlags.enabled == null)
            FeatureFlags.init();

        return FeatureFlags.enabled;
    }

    public static boolean isStoragePermission(@NonNull String permission)
    {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission);
    }

    /**
     * Activity checks mCalled after lifecycle callbacks to confirm that the super method ran, so
     * setting it here satisfies that check. Any failure, such as the field not existing on the
     * running platform, goes to Debug.assertCause and is not rethrown.
     */
    public static void markActivityCalled(final Activity activity)
    {
        try {
            final Field mCalledFieldName = Activity.class.getDeclaredField("mCalled");
            mCalledFieldName.setAccessible(true);
            mCalledFieldName.setBoolean(activity, true);
        } catch (final Throwable ex) {
            Debug.assertCause(ex);
        }
    }

    @MainThread
    public static void showToast(final int message)
    {
        final int toastMessage;

        // A negative id selects the default noApplications_short text; zero or above is used as
        // given. The launch helpers call showToast(-1) for this. Toast creation needs the main
        // thread, as the annotation states.
        if (message > -1)
            toastMessage = message;
        else
            toastMessage = R.string.noApplications_short;

        final Toast toast = Toast.makeText(BaseApplication.get(), toastMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Launches through the application object. ActivityNotFoundException shows the default toast.
     * An exception whose cause is TransactionTooLargeException means the intent was too big to
     * deliver, and shows a short toast.
     */
    public static void startIntentFromApp(final Intent intent)
    {
        try {
            BaseApplication.get().startActivity(intent);
        } catch (final ActivityNotFoundException ex) {
            ActivityHelper.showToast(-1);
        } catch (final Exception e) {
            // Rethrowing e needs no throws clause because the try block can only throw unchecked
            // exceptions.
            if (e.getCause() instanceof TransactionTooLargeException)
                BaseApplication.showShortToast(R.string.toast_too_many_files_selected);
            else
                throw e;
        }
    }

    /**
     * Same handling as startIntentFromApp, but launched through the given activity; a null
     * activity does nothing.
     */
    public static void startActivitySafe(final Activity activity, final Intent intent)
    {
        if (activity == null)
            return;

        try {
            activity.startActivity(intent);
        } catch (final ActivityNotFoundException ex) {
            ActivityHelper.showToast(-1);
        } catch (final Exception e) {
            if (e.getCause() instanceof TransactionTooLargeException)
                BaseApplication.showShortToast(R.string.toast_too_many_files_selected);
            else
                throw e;
        }
    }

    /**
     * Same handling as startActivitySafe, launched through the fragment; a null fragment does
     * nothing.
     */
    public static void startFragmentSafe(final Fragment fragment, final Intent intent)
    {
        if (fragment == null)
            return;

        try {
            fragment.startActivity(intent);
        } catch (final ActivityNotFoundException ex) {
            ActivityHelper.showToast(-1);
        } catch (final Exception e) {
            if (e.getCause() instanceof TransactionTooLargeException)
                BaseApplication.showShortToast(R.string.toast_too_many_files_selected);
            else
                throw e;
        }
    }

    /**
     * Same handling as startActivitySafe, launched through any Context; a null context does
     * nothing.
     */
    public static void startContextSafe(final Context context, final Intent intent)
    {
        if (context == null)
            return;

        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException ex) {
            ActivityHelper.showToast(-1);
        } catch (final Exception e) {
            if (e.getCause() instanceof TransactionTooLargeException)
                BaseApplication.showShortToast(R.string.toast_too_many_files_selected);
            else
                throw e;
        }
    }

    /**
     * Like startActivitySafe, except that a missing handler shows unable_to_open_url_short instead
     * of the default text.
     */
    public static void startUrlActivity(final Activity activity, final Intent intent)
    {
        if (activity == null)
            return;

        try {
            activity.startActivity(intent);
        } catch (final ActivityNotFoundException ex) {
            ActivityHelper.showToast(R.string.unable_to_open_url_short);
        } catch (final Exception e) {
            if (e.getCause() instanceof TransactionTooLargeException)
                BaseApplication.showShortToast(R.string.toast_too_many_files_selected);
            else
                throw e;
        }
    }
}
