/*
 * Singleton directory-update listener. It ignores which directory changed and what the two flags
 * say. Each update launches a coroutine on CollectionsHomeFragment's dispatcher that calls
 * notifyFilesChanged.
 */
package com.fenlerel.fragments.collections;

import android.net.Uri;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.fenlerel.updatemanager.DirUpdateListener;

import kotlin.jvm.internal.Intrinsics;

public final class CollectionsUpdateListener implements DirUpdateListener {

    public static final CollectionsUpdateListener INSTANCE = new CollectionsUpdateListener();

    @Override
    public final void onDirectoryUpdated(Uri uri, Boolean firstFlag, Boolean secondFlag) {
        // The URI must not be null even though it is otherwise unused.
        Intrinsics.checkNotNullParameter(uri, "<anonymous parameter 0>");

        BuildersKt.launch(CollectionsHomeFragment.dispatcher, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> CollectionsHomeFragment.Companion.notifyFilesChanged(continuation));
    }
}
