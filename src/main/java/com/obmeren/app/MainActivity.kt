package com.obmeren.app

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evrerio.wwqqq.base.BaseActivity
import com.evrerio.wwqqq.hhooommm.HomeFragment
import com.evrerio.wwqqq.iinneee.DocumentListFragment
import com.jj.scan.starflash.R

/**
 * The main screen: two tabs, home and documents. A tab shows its fragment in the container in
 * place of the other one; the selected tab's label is marked selected.
 */
class MainActivity : BaseActivity() {

    /**
     * The same two instances serve every switch. replace removes the other fragment, so its view
     * is rebuilt when that tab is shown again.
     */
    private val homeFragment = HomeFragment()
    private val documentFragment = DocumentListFragment()

    /** 0 home, 1 documents; -1 before the first tab is shown. */
    var currentTab = -1
        private set

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initData(savedInstanceState: Bundle?) {
        // currentTab starts at -1, so the guard in selectTab lets this first call through.
        selectTab(0)
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.tv_tab_home).setOnClickListener { selectTab(0) }
        findViewById<TextView>(R.id.tv_tab_document).setOnClickListener { selectTab(1) }
    }

    /** Shows tab [index] (0 home, 1 documents); the tab already shown is left as it is. */
    fun selectTab(index: Int) {
        // Repeated taps on the shown tab therefore do not replace its fragment again.
        if (index == currentTab) return
        currentTab = index
        val fragment: Fragment = if (index == 0) homeFragment else documentFragment
        // commitNow applies the swap before the labels change. Back does not step through tab
        // switches, because it cannot be combined with the back stack.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_main_container, fragment)
            .commitNow()
        findViewById<TextView>(R.id.tv_tab_home).isSelected = index == 0
        findViewById<TextView>(R.id.tv_tab_document).isSelected = index == 1
    }
}
