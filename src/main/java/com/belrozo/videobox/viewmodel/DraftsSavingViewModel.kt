/*
 * Debounces text-change calls into one signal: notifyTextChanged restarts a one-second timer in
 * viewModelScope, and only a timer that runs out emits on publicChangeSignal. cancelNotify drops
 * any pending emission.
 */
package com.belrozo.videobox.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DraftsSavingViewModel : ViewModel() {
    companion object {
        private const val delayMillis = 1000L
    }

    private var job: Job? = null

    private val changeSignal = MutableLiveData<Unit>()
    val publicChangeSignal: LiveData<Unit>
        get() = changeSignal

    fun notifyTextChanged() {
        // Cancelling first means that rapid calls, such as three within half a second, yield a
        // single signal one second after the last call.
        job?.cancel()
        job = viewModelScope.launch {
            delay(delayMillis)
            changeSignal.postValue(Unit)
        }
    }

    fun cancelNotify() {
        job?.cancel()
        job = null
    }
}
