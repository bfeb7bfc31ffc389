package com.jj.scan.starflash.vm

import androidx.lifecycle.MutableLiveData
import app.feedback.data.InstallAppRepository
import com.jj.scan.starflash.vm.base.SimpleBaseViewModel

class SimpleInstallAppViewModelSup(installAppRepository: InstallAppRepository) :
    SimpleBaseViewModel() {

    /**
     * The repository argument is neither stored nor used, so it has no effect on this view model.
     */
    init {
        // Live data is created but not kept
        MutableLiveData<Any>()
    }
}
