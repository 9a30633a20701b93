/*
 * Delivers broadcast intents that match a filter to a callback only while a lifecycle owner sits
 * between a chosen start event and its opposite, and buffers intents that arrive at other times.
 * The inner observer both listens to the owner's lifecycle and acts as the broadcast receiver,
 * sharing the isActive flag and pending list with the outer object. With StartCall.NONE the
 * receiver is registered only while active. With any other mode it is registered from construction
 * until destroy or close, and the mode decides which buffered intents replay at the next start
 * event. Calling close undoes both registrations.
 */
package com.fenlerel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.util.LifecycleUtils;
import app.util.ReceiverRegistrar;

public final class LifecycleReceiver implements Closeable {

    public final LifecycleOwner lifecycleOwner;

    public final IntentFilter intentFilter;

    public final ReceiverRegistrar receiverRegistrar;

    public final Lifecycle.Event startEvent;

    public final StartCall startCall;

    public final Function1<Intent, Unit> callback;

    /** Intents received while inactive, delivered at the next start event. */
    public final ArrayList pendingIntents;

    public final BroadcastObserver broadcastObserver;

    /**
     * Set true at the start event and false at its opposite; onReceive delivers directly only
     * while this is true.
     */
    public boolean isActive;

    public LifecycleReceiver(LifecycleOwner lifecycleOwner, IntentFilter intentFilter, ReceiverRegistrar receiverRegistrar, Lifecycle.Event event, StartCall startCall, Function1<? super Intent, Unit> function1) {
        this.lifecycleOwner = lifecycleOwner;
        this.intentFilter = intentFilter;
        this.receiverRegistrar = receiverRegistrar;
        this.startEvent = event;
        this.startCall = startCall;
        // The unchecked cast narrows the accepted callback type, and the callback is only ever
        // invoked with Intent values.
        this.callback = (Function1<Intent, Unit>) function1;
        this.pendingIntents = new ArrayList();
        BroadcastObserver observer = new BroadcastObserver();
        this.broadcastObserver = observer;
        lifecycleOwner.getLifecycle().addObserver(observer);
        // Modes other than NONE register at once so intents sent before the start event can be
        // buffered; NONE waits for the start event in onEvent.
        if (startCall != StartCall.NONE) {
            receiverRegistrar.register(observer, intentFilter);
        }
    }

    @Override
    public final void close() {
        // The lifecycle observer is removed first so no later start event can register the
        // receiver again; the receiver is then unregistered.
        this.lifecycleOwner.getLifecycle().removeObserver(this.broadcastObserver);
        this.receiverRegistrar.unregister(this.broadcastObserver);
    }

    public LifecycleReceiver(LifecycleOwner lifecycleOwner, String action, ReceiverRegistrar receiverRegistrar, Lifecycle.Event event, StartCall startCall, Function1<? super Intent, Unit> function1) {
        this(lifecycleOwner, new IntentFilter(action), receiverRegistrar, event, startCall, function1);
    }

    public final class BroadcastObserver extends BroadcastReceiver implements LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        public final void onEvent(LifecycleOwner owner, Lifecycle.Event event) {
            StartCall none = StartCall.NONE;
            // For modes other than NONE, destroy unregisters the receiver; this check is separate
            // from the start/opposite branch below, so both can act on the same event.
            if (event == Lifecycle.Event.ON_DESTROY) {
                if (LifecycleReceiver.this.startCall != none) {
                    LifecycleReceiver.this.receiverRegistrar.unregister(this);
                }
            }
            Lifecycle.Event start = LifecycleReceiver.this.startEvent;
            if (event == start) {
                if (LifecycleReceiver.this.startCall == none) {
                    LifecycleReceiver.this.receiverRegistrar.register(LifecycleReceiver.this.broadcastObserver, LifecycleReceiver.this.intentFilter);
                }
                LifecycleReceiver.this.isActive = true;
                // Buffered intents replay in arrival order after isActive is set, and the list is
                // cleared only after all have been delivered.
                for (Intent intent : (ArrayList<Intent>) LifecycleReceiver.this.pendingIntents) {
                    LifecycleReceiver.this.callback.invoke(intent);
                }
                LifecycleReceiver.this.pendingIntents.clear();
            } else if (event == LifecycleUtils.getOppositeLifecycleEvent(start)) {
                if (LifecycleReceiver.this.startCall == none) {
                    LifecycleReceiver.this.receiverRegistrar.unregister(LifecycleReceiver.this.broadcastObserver);
                }
                LifecycleReceiver.this.isActive = false;
            }
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            boolean deliver;
            if (LifecycleReceiver.this.isActive) {
                LifecycleOwner owner = LifecycleReceiver.this.lifecycleOwner;
                Fragment fragment;
                if (owner instanceof Fragment) {
                    fragment = (Fragment) owner;
                } else {
                    fragment = null;
                }
                // A Fragment owner must also be added, so a detached fragment has its intent
                // buffered even while active.
                deliver = fragment == null || fragment.isAdded();
            } else {
                deliver = false;
            }
            if (deliver) {
                LifecycleReceiver.this.callback.invoke(intent);
            } else {
                // Queue the intent depending on the start call mode: all, first only or last only
                ArrayList pending = LifecycleReceiver.this.pendingIntents;
                int ordinal = LifecycleReceiver.this.startCall.ordinal();
                // Example with intents A then B arriving while inactive: ordinal 1 queues [A, B],
                // ordinal 2 keeps [A], and ordinal 3 keeps [B] by overwriting slot 0; any other
                // ordinal drops both.
                if (ordinal == 1) {
                    pending.add(intent);
                } else if (ordinal == 2) {
                    if (pending.isEmpty()) {
                        pending.add(intent);
                    }
                } else if (ordinal == 3) {
                    if (pending.isEmpty()) {
                        pending.add(intent);
                    } else {
                        pending.set(0, intent);
                    }
                }
            }
        }
    }
}
