/*
 * Shows a fixed title and the app version with a "V" prefix, pads the top bar below the status bar
 * with dark status-bar icons switched off, and closes when the back icon is tapped.
 */
package com.evrerio.wwqqq.iinneee

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.Navigator
import app.util2.getAppVersion
import com.evrerio.wwqqq.base.BaseActivity
import com.jj.scan.starflash.R

class LLASSTE : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_about


    override fun initListeners() {
        //适配状态栏
        Navigator.instance.applyStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        //设置状态栏字体颜色为白色
        Navigator.instance.setLightStatusBar(this, false)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version text is joined after "V", so a version of 1.2.0 shows as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + getAppVersion()
    }

    override fun initData(bundle: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this::onBackClicked)
    }


    /**
     * Takes a View so it fits View.OnClickListener as a method reference; the view is ignored.
     */
    private fun onBackClicked(v: View) {
        finish()
    }
}
