package com.fenlerel.monetization

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GaldeRelViewModel : ViewModel() {
    val loader = BarrierHolder()
    /**
     * Set by GaldeRelFragment before loaded becomes true, so read it only when loaded is true.
     */
    lateinit var mItems: MutableLiveData<ArrayList<GaldeRelItem>>
    var loaded = false

    /**
     * Stops a pending load once the screen's ViewModel is gone. A task already cancelled is left
     * alone.
     */
    override fun onCleared() {
        super.onCleared()

        val barrier = loader
        barrier.loadTask?.let {
            if (!it.isCancelled){
                barrier.loadTask?.cancel(true)
            }
        }
    }
}
