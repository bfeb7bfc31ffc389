/*
 * Inflates the layout from getLayoutId, then runs initView and initData on the first onResume that
 * finds the fragment not hidden. onDestroyView clears loaded, so a recreated view repeats that
 * set-up.
 */
package com.evrerio.wwqqq.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    
    val viewCache = mutableMapOf<Int, View?>()

    private var loaded = false
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        loaded = false
        clearViewCache()
    }
    
    override fun onResume() {
        super.onResume()
        // If the fragment is hidden here, loading waits for a later onResume that finds it shown.
        if (!loaded && !isHidden) {
            lazyLoad()
            loaded = true
        }
    }
    
    open fun lazyLoad() {
        initView()
        initData()
    }
    
    open fun clearViewCache() {
        viewCache.clear()
    }
    
    abstract fun getLayoutId(): Int
    abstract fun initView()
    abstract fun initData()
}
