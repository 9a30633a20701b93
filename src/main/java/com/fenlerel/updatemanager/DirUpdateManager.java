/*
 * In-process broadcast bus for directory updates, built on one LocalBroadcastManager and one
 * action. The send methods post a uri with optional favorite or shared flags. Each receiver from
 * createReceiver filters by its uri list, where an empty list accepts all, and passes matches to
 * its listener. The lifecycle methods wrap the receiver in an Observer that registers on ON_START
 * and unregisters on ON_STOP, and observeUntilStop also detaches it after the first stop.
 */
package com.fenlerel.updatemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import java.util.concurrent.ExecutorService;

import app.util2.AppUtils;

public final class DirUpdateManager {

    private static final String INTENT_STR = "dir-update";
    private static final String INTENT_URI_EXTRA_STR = "dir-update-uri";
    private static final String INTENT_FAVORITE_EXTRA_STR = "dir-update-fav";
    private static final String INTENT_SHARED_EXTRA_STR = "dir-update-shared";


    /**
     * Created when the class is first used, so BaseApplication.get() must already work by then.
     */
    public static final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BaseApplication.get());

    public static void observeLifecycle(LifecycleOwner lifecycleOwner, DirUpdateListener listener, Uri... uris) {
        Debug.checkAssert(!(listener instanceof RecyclerView.Adapter));

        // A null lifecycle keeps the observer attached across every start and stop cycle.
        lifecycleOwner.getLifecycle().addObserver(new Observer(listener, null, uris));
    }

    public static void registerIfLifecycleOwner(DirUpdateListener dirUpdateListener, Uri... uris) {
        // Registration is skipped when checkAssert reports false for the LifecycleOwner test.
        if (!Debug.checkAssert(dirUpdateListener instanceof LifecycleOwner))
            return;

        observeLifecycle((LifecycleOwner)dirUpdateListener, dirUpdateListener, uris);
    }

    public static void register(DirUpdateListener listener, Uri... uris) {
        BroadcastReceiver receiver = createReceiver(listener, uris);
        registerReceiver(receiver);
    }

    public static BroadcastReceiver createReceiver(DirUpdateListener listener, Uri... uris) {
        Debug.checkAssert(true);
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For example, with uris {a, b} an update for b is delivered and one for c is
                // dropped, while an empty uris delivers everything.
                Uri uri = intent.getParcelableExtra(INTENT_URI_EXTRA_STR);

                boolean accepted = true;
                if (uris.length > 0) {
                    accepted = false;
                    for (Uri accUri : uris) {
                        if (accUri.equals(uri)) {
                            accepted = true;
                            break;
                        }
                    }
                }

                if (!accepted)
                    return;

                ExecutorService executor = AppUtils.executor;
                // Flags the sender did not put come back as null: sendUpdate sets neither flag,
                // and sendFavoriteUpdate sets only favorite.
                Boolean isAddedFavorite = (Boolean)intent.getSerializableExtra(INTENT_FAVORITE_EXTRA_STR);
                Boolean isAddedShared = (Boolean)intent.getSerializableExtra(INTENT_SHARED_EXTRA_STR);

                listener.onDirectoryUpdated(uri, isAddedFavorite, isAddedShared);
            }
        };
    }

    // The observer removes itself from the lifecycle on the first stop
    public static void observeUntilStop(LifecycleOwner lifecycleOwner, DirUpdateListener listener, Uri... uris) {
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        // Passing the lifecycle lets onStop remove this observer.
        lifecycle.addObserver(new Observer(listener, lifecycle, uris));
    }

    public static void sendUpdate(Uri uri) {
        Intent intent = new Intent(INTENT_STR);
        intent.putExtra(INTENT_URI_EXTRA_STR, uri);

        // LocalBroadcastManager delivers later on the main thread, not inside this call.
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendFavoriteUpdate(Uri uri, boolean add) {
        Intent intent = new Intent(INTENT_STR);
        intent.putExtra(INTENT_URI_EXTRA_STR, uri);
        intent.putExtra(INTENT_FAVORITE_EXTRA_STR, add);
        broadcastManager.sendBroadcast(intent);
    }

    public static void sendSharedUpdate(Uri uri, boolean value) {
        Intent intent = new Intent(INTENT_STR);
        intent.putExtra(INTENT_URI_EXTRA_STR, uri);
        intent.putExtra(INTENT_SHARED_EXTRA_STR, value);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Usage is not recommended as it doesn't deconnect automatically
     * Use the LifecycleOwner methods instead
     */
    @Deprecated
    public static BroadcastReceiver registerReceiver(BroadcastReceiver receiver) {
        // The filter matches only the shared action; uri filtering happens in each receiver.
        IntentFilter filter = new IntentFilter(INTENT_STR);
        broadcastManager.registerReceiver(receiver, filter);
        return receiver;
    }

    @Deprecated
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        broadcastManager.unregisterReceiver(receiver);
    }

    public static class Observer implements LifecycleObserver {
        /**
         * One receiver per observer, reused on every start.
         */
        public final BroadcastReceiver receiver;
        @Nullable
        public final Lifecycle lifecycle;

        public Observer(DirUpdateListener listener, @Nullable Lifecycle lifecycle, Uri... uris) {
            this.receiver = createReceiver(listener, uris);
            this.lifecycle = lifecycle;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            // The receiver is registered only between ON_START and ON_STOP, so updates sent while
            // the owner is stopped are missed.
            registerReceiver(receiver);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            unregisterReceiver(receiver);

            if (lifecycle != null)
                lifecycle.removeObserver(this);
        }
    }
}
