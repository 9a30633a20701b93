/*
 * Shows a full-screen dialog listing promo items and closes its host activity when dismissed.
 * Items flow from GaldeRelManager into a MutableLiveData kept in GaldeRelViewModel, which
 * GaldeRelObserver watches. The view model's loading flag makes only the first view creation start
 * a load, so later ones, such as after rotation, reuse the same live data. Items already held by
 * the manager are posted at once; otherwise a GaldeRelLoader runs and reports through
 * CallbackForwarder.
 */
package com.fenlerel.monetization;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.fenlerel.soldatra.R;

import app.analytics.GaldeRelManager;
import app.analytics.GaldeRelViewModel;
import app.analytics.GaldeRelAdapter;
import app.analytics.GaldeRelObserver;
import app.analytics.CallbackForwarder;
import com.fenlerel.office.ui.FullscreenDialog;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public class GaldeRelFragment extends DialogFragment {
    public static final int DEFAULT_POSITION = 0;
    public LinearLayoutManager layoutManager;
    public GaldeRelAdapter adapter;
    public RecyclerView recyclerView;
    public FullscreenDialog dialog;

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Hosting by GaldeRelExitActivity or any subclass of it adds a close navigation icon.
        boolean isExit = activity instanceof GaldeRelExitActivity;

        dialog = new FullscreenDialog(activity, 0);
        dialog.setTitle(R.string.apps_promo_feature_title);
        if (isExit)
            dialog.setNavigationIcon(R.drawable.ic_close_white);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.our_apps_fragment, container, false);

        MutableLiveData<ArrayList<GaldeRelItem>> mItems;
        GaldeRelViewModel viewModel = ViewModelProviders.of(this).get(GaldeRelViewModel.class);
        // A set loading flag means an earlier call already created liveItems; the throw is reached
        // only if that rule is broken.
        if (viewModel.loading) {
            if (viewModel.liveItems != null) {
                mItems = viewModel.liveItems;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mItems");
                throw null;
            }
        } else {
            // The live data is stored on the view model before loading starts, so later views find
            // it.
            mItems = viewModel.liveItems = new MutableLiveData<>();

            viewModel.loading = true;

            GaldeRelManager manager = viewModel.manager;
            // the loaded items go to the live data that the list observes
            final MutableLiveData<ArrayList<GaldeRelItem>> loadedItems = mItems;
            // postValue may be called from the loader's background thread; LiveData delivers the
            // value to observers on the main thread.
            final GaldeRelManager.OnGaldeRelLoadedListener holder = loadedItems::postValue;

            ArrayList<GaldeRelItem> mGaldeRelItems = manager.items;
            if (mGaldeRelItems != null) {
                holder.onLoaded(mGaldeRelItems);
            } else {
                AsyncTask<Void, Void, Void> task = manager.loadTask;
                // A new loader starts only when none exists or the last one was cancelled, so
                // repeated calls don't run parallel loads.
                if (task == null || task.isCancelled()) {
                    GaldeRelManager.GaldeRelLoader loader = new GaldeRelManager.GaldeRelLoader(new CallbackForwarder(manager, holder));
                    manager.loadTask = loader;
                    // Runs on GaldeRelManager.executor instead of AsyncTask's default serial
                    // executor.
                    loader.executeOnExecutor(GaldeRelManager.executor, new Void[0]);
                }
            }

            // liveItems was assigned above, so this always takes the first branch.
            if (viewModel.liveItems != null) {
                mItems = viewModel.liveItems;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mItems");
                throw null;
            }
        }
        GaldeRelObserver observer = new GaldeRelObserver(this);
        // Tied to the fragment's lifecycle, the observer gets updates only while the fragment is
        // started and is removed when it is destroyed.
        mItems.observe(this, observer);
        return rootView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Activity activity = getActivity();
        // The dialog is the activity's whole content, so dismissing it finishes the activity
        // unless it is already finishing.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = activity.getIntent();
            if (intent.hasExtra("REMOVE_TASK_ON_DISMISS")) { // Activity runs as a separate task. Need to remove it from the Recents
                getActivity().finishAndRemoveTask();
            } else {
                activity.finish();
            }
        }
    }
}
