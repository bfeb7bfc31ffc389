/*
 * Creates the view model and registers observers in lazyLoad, before initView and initData run.
 * mViewModel therefore stays unset until the first visible onResume, and reading it earlier
 * throws.
 */
package com.evrerio.wwqqq.base

import android.view.View
import com.jj.scan.starflash.vm.base.SimpleBaseViewModel

abstract class BaseMvvmFragment<VM : SimpleBaseViewModel> : BaseFragment() {
    
    lateinit var mViewModel: VM

    /** The same view model as [mViewModel]. */
    val viewModel: VM get() = mViewModel
    private val viewCache2 = mutableMapOf<Int, View?>()
    
    override fun lazyLoad() {
        // A recreated view builds a fresh view model.
        mViewModel = createViewModel()
        initObserver()
        super.lazyLoad()
    }
    
    abstract fun createViewModel(): VM
    abstract fun initObserver()
    
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    
    override fun clearViewCache() {
        viewCache2.clear()
    }
}
