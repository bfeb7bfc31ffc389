package com.evrerio.wwqqq.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.util.common.ThemeHelper
import com.androidx.utilcode.CoreAppActivityUtil
import com.gyf.immersionbar.ImmersionBar
import com.jj.scan.starflash.R

abstract class BaseActivity : AppCompatActivity() {
    
    private val viewCache = mutableMapOf<Int, View?>()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the window and to every
        // view inflated afterwards.
        setTheme(ThemeHelper.themeRes())
        super.onCreate(savedInstanceState)
        // The content view is set before initScreen runs, so subclasses can look up views in initData
        // and initListeners.
        setContentView(getLayoutId())
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // 设置竖屏
        } catch (exception: Exception) {
        }
        
        // The activity is registered here and removed again in onDestroy, so the utility only
        // tracks activities that are still alive.
        CoreAppActivityUtil.getInstance().addActivity(this)
        
        initImmersionBar()
        
        // initScreen runs last, after the layout, orientation and status bar are set up.
        initScreen(savedInstanceState)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        CoreAppActivityUtil.getInstance().finishActivity(this)
    }
    
    /**
     * Data is set up before listeners are bound, so a listener never fires against uninitialised
     * data.
     */
    open fun initScreen(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initViews(savedInstanceState)
        initViews()
        initData(savedInstanceState)
        initListeners()
        initListener()
    }
    
    
    // 获取布局ID的抽象方法
    abstract fun getLayoutId(): Int
    
    // 初始化数据的抽象方法
    open fun initData(savedInstanceState: Bundle?) {}
    
    // 初始化监听器的抽象方法
    open fun initListeners() {}

    /**
     * Further set-up steps under the names the screens use; each runs once from initScreen, the view
     * steps before initData and the listener step after initListeners.
     */
    open fun initView(savedInstanceState: Bundle?) {}

    open fun initViews(savedInstanceState: Bundle?) {}

    open fun initViews() {}

    open fun initListener() {}
    
    
    open fun initImmersionBar() {
        ImmersionBar.with(this) // 默认状态栏字体颜色为黑色
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .init()
    }
    
}
