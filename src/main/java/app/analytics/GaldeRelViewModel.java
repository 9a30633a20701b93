/*
 * View model that owns a GaldeRelManager; when cleared it cancels the manager's pending load with
 * interruption, so the load does not outlive its owner.
 */
package app.analytics;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenlerel.monetization.GaldeRelItem;

import java.util.ArrayList;

public final class GaldeRelViewModel extends ViewModel
{
    public MutableLiveData<ArrayList<GaldeRelItem>> liveItems;
    public final GaldeRelManager manager = new GaldeRelManager();
    public boolean loading;

    @Override
    public final void onCleared()
    {
        super.onCleared();
        GaldeRelManager galdeRelManager = manager;
        AsyncTask loadTask = galdeRelManager.loadTask;
        if (loadTask != null && !loadTask.isCancelled())
            galdeRelManager.loadTask.cancel(true);
    }
}
