/*
 * Runs the launch screen. On start it loads agreement links and then either goes straight to the
 * main screen or asks for consent first. The links are fixed values for one channel; for every
 * other channel they come from a remote config fetched on an IO coroutine, and both paths write
 * them to preferences. After consent, two credential pairs are requested, and the main screen
 * opens after a delay posted on a handler. Destroying the activity clears that handler, so a
 * pending launch is dropped.
 */
package com.obmeren.app.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import app.config.prefs.AgreementPrefs
import app.consent.view.dialog.ConsentDialog
import app.net.remote.api.service.ApiClient
import app.scan.ui.dialog.PlainDialog
import app.util.common.ChannelUtil
import app.util.common.LogUtil
import app.util2.PrefsUtil
import com.core.application.App
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.obmeren.app.MainActivity
import com.jj.scan.starflash.R
import com.evrerio.wwqqq.base.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {
    val delayHandler = Handler()
    /**
     * One runnable serves every scheduling call. It opens the main screen and finishes the splash.
     */
    val goMainRunnable = Runnable { runGoMain(this) }
    val mainHandler = Handler(Looper.getMainLooper())
    var loadingDialog: PlainDialog? = null

    companion object {
        fun runGoMain(activity: SplashActivity) {
            LogUtil.d("splash", "goMain")
            activity.startMainActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing all pending callbacks stops goMainRunnable from opening the main screen after
        // the splash is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
        delayHandler.removeCallbacksAndMessages(null)
    }

    // The back key is swallowed while the splash screen is shown.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are cleared. The "tag"
        // extra marks this launch as coming from the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("tag", "splash")
        startActivity(intent)
        // Finishing here means back from the main screen does not return to the splash.
        finish()
    }

    fun fetchAgreements() {
        // This channel stores fixed links synchronously. Every other channel fetches them off the
        // main thread, so they may arrive after the splash has moved on.
        if (ChannelUtil.getChannel(this) == "baidu") {
            PrefsUtil.put("privacy_agreement", "https://h5.examplecorp.example/protocol-config/YOUR_APP_ID/c09a3459372943f08752d8c80c8626f1.html")
            PrefsUtil.put("user_agreement", "https://h5.examplecorp.example/protocol-config/YOUR_APP_ID/1a31b4508c264b72be5c7ddb22f38446.html")
            PrefsUtil.put("sdk_list_agreement", "https://h5.examplecorp.example/protocol-config/YOUR_APP_ID/422d7ea39afe448898c771c2d5652ef5.html")
            PrefsUtil.put("detailed_list_agreement", "https://h5.examplecorp.example/protocol-config/YOUR_APP_ID/30e43258fc7541edb9b37721a28d9364.html")
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val api = ApiClient(1).service
                    val result = api.fetchConfig()
                    // Links are stored only for a 200 response with data. Entries of other
                    // protocol types are skipped, and any exception leaves the earlier stored
                    // values as they were.
                    if (result.code == 200 && result.data != null) {
                        result.data.forEach {
                            if (it?.protocolType == 1) PrefsUtil.put("privacy_agreement", it.protocolUrl)
                            if (it?.protocolType == 2) PrefsUtil.put("user_agreement", it.protocolUrl)
                            if (it?.protocolType == 7) PrefsUtil.put("sdk_list_agreement", it.protocolUrl)
                            if (it?.protocolType == 8) PrefsUtil.put("detailed_list_agreement", it.protocolUrl)
                        }
                    }
                } catch (e: Exception) {}
            }
        }
    }

    override fun initListeners() {}

    override fun initData(bundle: Bundle?) {
        // The fetch starts before the consent check, so it runs whether or not the user has
        // agreed, and nothing waits for it.
        fetchAgreements()
        if (AgreementPrefs.isAgreed()) {
            scheduleGoMain()
        } else {
            ConsentDialog.show(this, object : ConsentDialog.Listener() {
                override fun onAgree() {
                    // The agreement is stored before the app starts, so the next launch skips the
                    // dialog.
                    AgreementPrefs.setAgreed(true)
                    (App.getInstance() as App).start()
                    scheduleGoMain()
                }

                // Declining closes the splash without opening the main screen.
                override fun onDisagree() { finish() }
            })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    fun scheduleGoMain() { dismissAndScheduleGoMain() }

    fun dismissAndScheduleGoMain() {
        fetchAccount()
        loadingDialog?.dismiss()
        // The delay is 4000 ms, so the main screen opens four seconds after this call, even if
        // fetchAccount's callback has not arrived yet.
        delayHandler.postDelayed(goMainRunnable, 4000L)
    }

    fun fetchAccount() {
        // Each callback stores its two strings under its own preference keys, including null
        // values.
        KeyInfro.getAcccount("YOUR_APP_ID", false, "examplecorp", object : AccountCallBack() {
            override fun baiduInfro(ak: String?, sk: String?) {
                PrefsUtil.put("baidu_ak", ak)
                PrefsUtil.put("baidu_sk", sk)
            }

            override fun zijieInfro(ak: String?, sk: String?) {
                PrefsUtil.put("huoshan_ak", ak)
                PrefsUtil.put("huoshan_sk", sk)
            }
        })
    }
}
