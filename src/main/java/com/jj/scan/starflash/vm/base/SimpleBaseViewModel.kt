/*
 * Base view model whose launchUI runs a suspend block in viewModelScope, which cancels it when the
 * view model is cleared.
 */
package com.jj.scan.starflash.vm.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class SimpleBaseViewModel : ViewModel(), LifecycleObserver {

    /**
     * Returns the launched Job so callers can cancel or join it.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch {
        block()
    }

}
