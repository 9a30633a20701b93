/*
 * Shows a dialog listing items that GaldeRelViewModel's BarrierHolder loads in the background, and
 * finishes the host activity when the dialog is dismissed. onCreateView first asks the view model
 * whether a LiveData already exists. If not, it creates one and fills it from the loader's cache,
 * or from a new LoadTask whose result is both cached and posted. The view model outlives the
 * fragment, so a recreated fragment reuses the same LiveData and any task still running.
 */
package com.fenlerel.monetization

import com.fenlerel.soldatra.R

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenlerel.office.ui.AlertDialogHost

class GaldeRelFragment : DialogFragment() {

    var recyclerView: RecyclerView? = null
    var layoutManager: LinearLayoutManager? = null

    private lateinit var dialog: AlertDialogHost

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity: Activity? = activity
        dialog = AlertDialogHost(activity)

        dialog.setTitle(R.string.free_apps_dialog_title)

        // The close icon only appears when the host is GaldeRelActivity.
        if (activity is GaldeRelActivity) {
            dialog.setNavigationIcon(R.drawable.ic_x)
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.our_apps_view, container, false)

        val factory = ViewModelProviders.of(this)
        val viewModel = factory.get(GaldeRelViewModel::class.java)

        // loaded becomes true only after mItems is assigned, so the first branch never reads an
        // unset lateinit.
        val liveData: LiveData<ArrayList<GaldeRelItem>> =
            if (viewModel.loaded) {
                viewModel.mItems
            } else {
                val data = MutableLiveData<ArrayList<GaldeRelItem>>()
                viewModel.mItems = data
                viewModel.loaded = true

                val chain: (ArrayList<GaldeRelItem>) -> Unit = { data.value = it }
                val loader = viewModel.loader
                val cached = loader.cachedItems
                if (cached != null) {
                    chain(cached)
                } else {
                    // Start loading unless a load is already running
                    val task = loader.loadTask
                    // A cancelled task is replaced by a new one. A task still running is left
                    // alone, and its own callback will fill data.
                    if (task == null || task.isCancelled) {
                        val newTask = BarrierHolder.LoadTask { items ->
                            loader.cachedItems = items
                            chain(items)
                        }
                        loader.loadTask = newTask
                        newTask.executeOnExecutor(BarrierHolder.executor)
                    }
                }

                viewModel.mItems
            }

        // The observer is tied to the fragment's lifecycle, so it receives the current list at
        // once if one is already set.
        liveData.observe(this@GaldeRelFragment, ItemsObserver(this))

        return rootView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        val activity = activity
        // Skipped when the activity is gone or already finishing, so finish is not called twice.
        if (activity != null && !activity.isFinishing) {

            // With the REMOVE_TASK_ON_DISMISS extra, the whole task goes away along with the
            // activity; otherwise only the activity finishes.
            if (activity!!.intent.hasExtra("REMOVE_TASK_ON_DISMISS")){
                getActivity()?.finishAndRemoveTask()
            }
            else {
                activity.finish()
            }
        }
    }
}
