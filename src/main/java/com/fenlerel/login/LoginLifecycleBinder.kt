/*
 * Keeps a login listener registered with the application's login instance only between a chosen
 * start event of a lifecycle owner and that event's opposite. Construction attaches an observer to
 * the owner's lifecycle, which adds the listener on the start event and removes it on the opposite
 * one; close detaches that observer.
 */
package com.fenlerel.login

import com.fenlerel.android.BaseApplication
import app.market.MainActivity
import app.support2.opposite
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import java.io.Closeable

/**
 * A class that binds a lifecycle owner's state with listener's state
 */
class LoginLifecycleBinder(
        private val lifecycleOwner: LifecycleOwner,
        private val startEvent: Lifecycle.Event,
        private val listener: ILogin.LoginListener
) : Closeable {

    /**
     * Binds to a MainActivity with ON_START as the start event.
     */
    constructor(
            lifecycleOwner: MainActivity,
            listener: ILogin.LoginListener
    ) : this(lifecycleOwner, Lifecycle.Event.ON_START, listener)

    private val observer: LifecycleObserver = object : LifecycleObserver {
        // Registers the listener on the start event and unregisters it on the opposite event
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        fun onEvent(lifecycleOwner: LifecycleOwner, event: Lifecycle.Event) {
            val c = listener
            if (event == startEvent) {
                BaseApplication.getLoginInstance().addLoginListener(c)
            } else if (event == startEvent.opposite) {
                BaseApplication.getLoginInstance().removeLoginListener(c)
            }
        }
    }

    /**
     * androidx replays events up to the owner's current state, so an owner already past the start
     * event adds the listener at once.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(observer)
    }

    override fun close() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
