/*
 * Runs a phone-number and SMS-code login screen. Requesting a code starts a once-per-second
 * countdown on a main-looper Handler that gates repeat requests. Submitting sends phone and code
 * to the view model, but only when a token is stored in prefs; otherwise getToken fetches one,
 * saves it and then calls submitLogin. The view model's LiveData feed results back: a login result
 * saves token, login flag and phone, posts a LoginEvent, sets result 200 and closes the screen,
 * while an error containing the token-expiry text runs getToken again. EventBus registration in
 * initData is undone in onDestroy, which also drops pending countdown messages.
 */
package com.obmeren.feature.login

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import app.util.core.ClickHelper as ClickUtils
import app.core.util.DeviceInfo as DeviceUtils
import app.util2.PrefsUtil
import app.util.common.StatusBarUtils as StatusBarHelper
import app.util.core.ToastUtils
import app.util2.isNetworkAvailable
import app.net.remote.api.service.ApiClient
import app.tools.util.PhoneUtils
import app.ui.util.ext.WebActivity
import com.data.model.LoginEvent
import com.obmeren.ocr.LoginResponse as LoginResult
import com.jj.scan.starflash.R
import com.evrerio.wwqqq.base.BaseMvvmActivity
import com.app.feature.login.LoginViewModel
import com.text.span.SpanBuilder as AgreementText
import org.koin.androidx.viewmodel.ext.android.getViewModel
import common.util.util.tint
import kotlinx.android.synthetic.main.activity_csroumiy.*
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseMvvmActivity<LoginViewModel>() {

    override fun getLayoutId() = R.layout.activity_csroumiy

    /**
     * Resolves LoginViewModel through Koin's getViewModel with no qualifier and no parameters.
     */
    override fun createViewModel(): LoginViewModel = getViewModel(LoginViewModel::class, null, null)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEvent) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initData; without it the bus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
        // Drops queued countdown messages so handleMessage does not update tv_get_sms after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Builds the login request from the device id under two keys, a fixed source tag and the
     * stored token when one exists; phone and code text are passed to the view model untrimmed.
     */
    private fun submitLogin() {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["deviceId"] = DeviceUtils.getUniqueDeviceId()
        params["reqAppSource"] = "xssmC"
        params["reqimei"] = DeviceUtils.getUniqueDeviceId()
        if (PrefsUtil.get("login_token").isNullOrEmpty().not()) {
            params["token"] = PrefsUtil.get("login_token")
        }
        viewModel.login(params, et_phone.text.toString(), et_sms.text.toString())
    }

    /**
     * Enables the login button only when the trimmed phone is exactly 11 characters and passes
     * PhoneUtils, and the trimmed code is exactly 4 characters; a 3-character code, for example,
     * leaves it disabled.
     */
    private fun updateButtonState() {
        val phone = et_phone.text.toString().trim()
        val sms = et_sms.text.toString().trim()
        val phoneOk = phone.length == 11 && PhoneUtils.isPhoneValid(phone)
        val codeOk = sms.length == 4
        tv_btn.isEnabled = phoneOk && codeOk
    }

    /**
     * The activity is the lifecycle owner, so these observers fire only while it is at least
     * started; a successful code request only shows a toast.
     */
    override fun initObserver() {
        viewModel.run {
            userLiveData.observe(this@LoginActivity) { handleLoginResult(it) }
            errorLiveData.observe(this@LoginActivity) { handleError(it) }
            smsLiveData.observe(this@LoginActivity) { ToastUtils.showToast("短信发送成功") }
        }
    }

    // An expired token is fetched again; any other message is shown as a toast
    private fun handleError(msg: String?) {
        // A null or empty message matches neither branch and is ignored; because getToken calls
        // submitLogin on success, an expired token leads straight to a new login attempt.
        if (msg.isNullOrEmpty().not() && msg?.contains("token过期") == true) {
            getToken()
        } else if (msg.isNullOrEmpty().not()) {
            ToastUtils.showToast(msg)
        }
    }

    /**
     * A null result is ignored; otherwise the returned token replaces the stored one, so later
     * requests send it.
     */
    private fun handleLoginResult(result: LoginResult?) {
        result?.run {
            PrefsUtil.put("login_token", token)
            PrefsUtil.put("is_login", true)
            PrefsUtil.put("login_phone", et_phone.text.toString().trim())
            EventBus.getDefault().post(LoginEvent("isLogin"))
            setResult(200)
            finish()
        }
    }

    override fun initListeners() {}

    override fun initData(saveInstanceState: Bundle?) {
        StatusBarHelper.applyTopBar(this, rl_top)
        StatusBarHelper.applyStatusBar(this)
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener { finish() }
        // The box starts unchecked, so checkAgreement blocks every login until the user taps it.
        iv_select_agree.isSelected = false

        AgreementText.of(tv_agreement).apply {
            append("登录即表示同意")
            append("《用户协议》")
            color(Color.parseColor("#0086FF"))
            clickable(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebActivity.start(this@LoginActivity, "user_agreement", "用户协议", 1)
                }
                // Draws the link in the accent color with no underline.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = resources.getColor(R.color.colorAccent)
                    ds.isUnderlineText = false
                }
            })
            append("和")
            append("《隐私政策》")
            color(Color.parseColor("#0086FF"))
            clickable(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebActivity.start(this@LoginActivity, "privacy_agreement", "隐私政策", 1)
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = resources.getColor(R.color.colorAccent)
                    ds.isUnderlineText = false
                }
            })
            build()
        }

        // This selected flag is the only record of consent that checkAgreement reads.
        iv_select_agree.setOnClickListener {
            iv_select_agree.isSelected = !iv_select_agree.isSelected
        }

        ClickUtils.setOnClick(tv_get_sms, object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Checks run in order: network, then phone length and validity, then the canResend
                // gate, so a tap during the countdown does nothing and shows no message.
                if (!isNetworkAvailable()) {
                    ToastUtils.showToast("网络请求错误，请检查网络状态")
                    return
                }
                if (et_phone.text.toString().length == 11 && PhoneUtils.isPhoneValid(et_phone.text.toString())) {
                    if (!canResend) return
                    val params: MutableMap<String, Any> = LinkedHashMap()
                    params["reqAppSource"] = "xssmC"
                    params["deviceId"] = DeviceUtils.getUniqueDeviceId()
                    viewModel.requestSms(params, et_phone.text.toString(), "login")
                    // The countdown restarts at 60; the first message brings it to 59 at once and
                    // shows 59s, and after 59 more one-second ticks it reaches 0 and re-enables
                    // resending.
                    countdown = 60
                    handler.sendEmptyMessage(countdownWhat)
                    et_sms.requestFocus()
                } else {
                    ToastUtils.showToast("请输入正确的手机号码")
                }
            }
        })

        ClickUtils.setOnClick(tv_btn, object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Checks run in order: agreement, phone, code length, network, and only then the
                // token path, so each failure shows one toast and stops.
                if (!checkAgreement()) return
                // The toast shows when either check fails, so only a valid 11-digit number goes on
                // to login.
                if (et_phone.text.toString().length != 11 ||
                    !PhoneUtils.isPhoneValid(et_phone.text.toString())
                ) {
                    ToastUtils.showToast("请输入正确的手机号码")
                    return
                }
                if (et_sms.text.toString().length != 4) {
                    ToastUtils.showToast("请输入正确的验证码")
                    return
                }
                if (!isNetworkAvailable()) {
                    ToastUtils.showToast("网络请求错误，请检查网络状态")
                    return
                }
                // With no stored token, a token is fetched first and getToken calls submitLogin on
                // success. With a stored token, login goes straight through, and an expired token
                // comes back through handleError.
                if (PrefsUtil.get("login_token").isNullOrEmpty()) {
                    getToken()
                } else {
                    submitLogin()
                }
            }
        })

        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateButtonState()
            }
        })

        et_sms.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateButtonState()
            }
        })
    }

    private fun checkAgreement(): Boolean {
        // Shows the toast only when unchecked and returns the checked state either way.
        if (!iv_select_agree.isSelected) ToastUtils.showToast("登录需要同意用户协议")
        return iv_select_agree.isSelected
    }

    /**
     * Sends appSource rather than the reqAppSource key used by the other requests, and passes the
     * device id both in the map and as a separate argument.
     */
    private fun getToken() {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["appSource"] = "xssmC"
        params["reqimei"] = DeviceUtils.getUniqueDeviceId()
        if (PrefsUtil.get("login_token").isNullOrEmpty().not()) {
            params["token"] = PrefsUtil.get("login_token")
        }
        // The failure branch is empty, so a non-200 code or null data ends with no login attempt
        // and no message; a thrown exception shows the network error toast. The request is
        // cancelled with the activity's lifecycle.
        lifecycleScope.launch {
            try {
                val response = ApiClient(1)
                    .service
                    .registerTourist(params, DeviceUtils.getUniqueDeviceId())
                if (response.code == 200 && response.data != null) {
                    PrefsUtil.put("login_token", response.data.token)
                    submitLogin()
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastUtils.showToast("网络请求错误，请检查网络状态")
            }
        }
    }

    /**
     * Message id the handler uses to recognise countdown ticks.
     */
    val countdownWhat = 1
    /**
     * Seconds left in the countdown; the code click handler sets it to 60 and each tick lowers it
     * by one.
     */
    var countdown = 60
    /**
     * Read by the code click handler; false from the first tick until the countdown reaches 0.
     */
    var canResend = true
    /**
     * Bound to the main looper, so handleMessage can change tv_get_sms directly.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == countdownWhat) {
                countdown--
                if (countdown > 0) {
                    canResend = false
                    // Each tick schedules the next one second later, so the countdown runs as a
                    // single chain of delayed messages.
                    sendEmptyMessageDelayed(countdownWhat, 1000)
                    tv_get_sms.text = "重新获取（${countdown}s）"
                    tv_get_sms.tint(Color.parseColor("#999999"))
                } else {
                    canResend = true
                    // Clears any tick still queued so the reset label is not overwritten.
                    removeCallbacksAndMessages(null)
                    tv_get_sms.text = "重新获取"
                    tv_get_sms.tint(Color.parseColor("#0086FF"))
                }
            }
        }
    }
}
