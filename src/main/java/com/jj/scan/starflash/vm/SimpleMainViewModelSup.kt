/*
 * A view model on SimpleBaseViewModel that takes a MainRepository but declares no properties or
 * methods of its own for callers to use.
 */
package com.jj.scan.starflash.vm

import androidx.lifecycle.MutableLiveData
import app.feedback.data.MainRepository
import com.jj.scan.starflash.vm.base.SimpleBaseViewModel

class SimpleMainViewModelSup(mainRepository: MainRepository) :
    SimpleBaseViewModel() {

    init {
        // Live data instances are created but not kept
        MutableLiveData<Any>()
        MutableLiveData<Any>()
        MutableLiveData<Any>()
        MutableLiveData<Any>()
        MutableLiveData<Any>()
    }
}
