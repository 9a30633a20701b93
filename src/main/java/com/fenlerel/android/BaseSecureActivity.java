/*
 * Base activity that survives failures in the platform onCreate and holds back work until its
 * window has drawn. If super.onCreate throws a runtime exception, the activity reports it, shows a
 * toast and finishes. Otherwise, while trustedCallerState is set, a caller from another package
 * that passes a URI in the app's private directory also makes it finish. It then adds drawView to
 * the decor view; that view's onDraw sets drawn and may post a RefreshRunnable when work is
 * queued. runSafely and runOrDefer run a runnable at once or append it to pendingRunnables, and
 * onStop clears drawn so later work waits for the next draw.
 */
package com.fenlerel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.ActivityHelper;
import com.fenlerel.threads.ThreadUtils;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;

public class BaseSecureActivity extends AppCompatActivity {
    /**
     * Set after the platform onDestroy returns or throws, and returned by isDestroyed; runOrDefer
     * drops runnables once it is true.
     */
    public boolean destroyed;

    /**
     * stopped follows onStart and onStop; drawn turns true in drawView's onDraw and false in
     * onStop, so runOrDefer queues work between a stop and the next draw.
     */
    public boolean stopped, drawn;
    public View drawView;
    /**
     * Runnables waiting for a draw, in arrival order; only the main thread touches it when callers
     * go through runSafely.
     */
    public ArrayList pendingRunnables = new ArrayList<Runnable>();
    /**
     * Set by onDraw so a second RefreshRunnable is not posted while one is pending.
     */
    public boolean deferredScheduled;

    /**
     * Only compared with null here: while it is null, the URI check in onCreate is skipped.
     */
    @Nullable
    public static Object trustedCallerState;

    /**
     * Asserts that the activity is a {@link BaseSecureActivity}.
     * @param activity activity to check.
     */
    public static void requireSecureActivity(Activity activity) {
        if (!(activity instanceof BaseSecureActivity))
            throw new AssertionError();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // On Android O and above every caught exception is only reported. Below O, only the three
        // known restore failures matched in the catches go to Debug.assertCause; anything else is
        // reported.
        boolean reportOnly = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        Exception e = null;
        try {
            super.onCreate(savedInstanceState);
        } catch (IllegalArgumentException excp) {
            e = excp;
            StackTraceElement[] stackTrace = excp.getStackTrace();
            if (!reportOnly
                    && (stackTrace.length <= 0 || !stackTrace[0].toString().contains("nativeAppendFrom")))
                reportOnly = true;
        } catch (NullPointerException excp) {
            e = excp;
            String msg = excp.getMessage();
            if (!reportOnly
                    && (msg == null || !msg.contains("Parcel.dataSize()")))
                reportOnly = true;
        } catch (RuntimeException excp) {
            e = excp;
            String msg = excp.getMessage();
            if (!reportOnly
                    && (msg == null || !msg.contains("Unmarshalling unknown type code")))
                reportOnly = true;
        }
        if (e != null) {
            ActivityHelper.markActivityCalled(this);
            if (reportOnly)
                Debug.reportAssertCause(e);
            else
                Debug.assertCause(e);
            // After any caught exception the activity shows the toast, finishes and returns before
            // initFromContext runs and before drawView exists.
            BaseApplication.showShortToast(R.string.dropbox_stderr);
            finish();
            return;
        }

        BaseApplication.initFromContext(this);

        // URIs handed over by other apps are checked before anything else runs
        {
            boolean securityCheckOk = true;
            // do/while(false) lets each check end the block with break; a break taken before a
            // failing URI leaves securityCheckOk true.
            do {
                if (trustedCallerState == null)
                    break;

                // getCallingPackage is null unless the activity was started for a result, so plain
                // starts go on to the URI checks.
                if (BaseApplication.get().getPackageName().equals(getCallingPackage()))
                    break;

                if (UriOps.isInAppPrivateDir(getIntent().getData())) {
                    securityCheckOk = false;
                    break;
                }

                Uri streamUri = null;
                try {
                    // A stream extra that is missing, is not a Uri, or fails to unparcel leaves
                    // streamUri null.
                    streamUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                } catch (Throwable eIgnore) {
                }

                if (UriOps.isInAppPrivateDir(streamUri)) {
                    securityCheckOk = false;
                    break;
                }

                ArrayList<Uri> uris = null;
                try {
                    uris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                } catch (Throwable eIgnore) {
                }

                if (uris == null)
                    break;

                for (Uri uri : uris) {
                    if (UriOps.isInAppPrivateDir(uri)) {
                        securityCheckOk = false;
                        break;
                    }
                }
            } while (false);
            if (!securityCheckOk) {
                Debug.assertNowWith("security check failed");
                finish();
                return;
            }
        }

        View container = getWindow().getDecorView();
        // When the decor view is not a ViewGroup, onCreate returns here and drawView stays null;
        // the report carries its class name or "null".
        if (!Debug.checkAssertReportWith(container instanceof ViewGroup, container == null ? "null" : container.getClass().getName())) return;
        drawView = new View(this) {
            @Override
            public final void onDraw(Canvas canvas) {
                drawn = true;
                // Example: after a stop and restart, the first draw with two queued runnables and
                // no saved fragment state posts one RefreshRunnable 50 ms later; later draws post
                // nothing while deferredScheduled stays true.
                if (!deferredScheduled && !pendingRunnables.isEmpty() && !getSupportFragmentManager().isStateSaved()) {
                    deferredScheduled = true;
                    BaseApplication.mainHandler.postDelayed(new androidx.core.widget.RefreshRunnable(BaseSecureActivity.this, 2), 50);
                }
            }

            @Override
            public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
            }
        };
        ((ViewGroup) container).addView(drawView);
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable e) {
            Debug.assertCause(e);
            ActivityHelper.markActivityCalled(this);
        }
        // Set even when the platform onDestroy throws, so isDestroyed reports true either way.
        destroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a redraw so drawView's onDraw runs again after resume and can set drawn and
        // schedule queued work.
        drawView.postInvalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        drawn = false;
        stopped = true;
        super.onStop();
    }

    /**
     * Runs given runnable when there is no serious risk of crashing due to an early call into an invalid
     * activity state.
     * @param rc runnable to be run
     */
    public final void runSafely(Runnable rc) {
        if (!ThreadUtils.isMainThread()) {
            // Off the main thread the decision is posted to the main handler, so drawn and the
            // queue are read on the main thread.
            BaseApplication.mainHandler.post(() -> runOrDefer(rc));
        } else {
            runOrDefer(rc);
        }
    }

    public final void runOrDefer(Runnable rc) {
        if (isDestroyed())
            return;

        // Requiring an empty queue keeps order: a new runnable cannot run ahead of ones already
        // waiting.
        boolean okToRun = drawn && pendingRunnables.isEmpty() && !getSupportFragmentManager().isStateSaved();
        if (!okToRun) {
            pendingRunnables.add(rc);
            return;
        }

        rc.run();
    }


    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {

        try {
            super.setSupportActionBar(toolbar);
        } catch (Throwable e) {
            // Only the decor action-bar conflict is swallowed silently; any other failure is
            // reported and also swallowed, so this never throws.
            if (e.getMessage() != null &&
                    e.getMessage().contains("This Activity already has an action bar supplied by the window decor."))
                return;

            Debug.reportAssertCause(e);
        }

    }

    @Override
    public final boolean isDestroyed() {
        return destroyed;
    }

}
