package com.evrerio.wwqqq.base

import android.os.Bundle
import android.view.View
import com.jj.scan.starflash.vm.base.SimpleBaseViewModel

abstract class BaseMvvmActivity<VM : SimpleBaseViewModel> : BaseActivity() {
    
    private val viewCache = mutableMapOf<Int, View?>()
    
    lateinit var mViewModel: VM

    /** The same view model as [mViewModel]. */
    val viewModel: VM get() = mViewModel
    
    /**
     * mViewModel is assigned before super.initScreen so that initData and initListeners can use it.
     * Observers are registered before any data loads.
     */
    override fun initScreen(savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        initObserver()
        super.initScreen(savedInstanceState)
    }
    
    
    // 抽象方法留给子类实现
    abstract fun createViewModel(): VM
    abstract fun initObserver()
}
