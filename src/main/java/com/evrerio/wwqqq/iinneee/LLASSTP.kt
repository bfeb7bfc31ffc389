/*
 * Runs a settings screen whose upper rows report and repair device-specific permissions, and whose
 * lower rows handle the version check, agreement links, login display, logout, account deletion
 * and agreement revocation. onResume recomputes each permission row's label and enabled state from
 * system checks, and onActivityResult redoes it for the row whose settings page just returned.
 * Clicking a permission row opens a system or vendor settings page and, 500 ms later on
 * mainHandler, starts LLASSTX on top of it; onDestroy drops those pending starts. Account deletion
 * and revocation both post exitRunnable on delayHandler, which resets login, cookie, session and
 * agreement state and then closes the activity stack. notificationEnabled and channelEnabled are
 * written by refreshNotificationStatus and read by openNotificationSettings, so a refresh must run
 * before the notification row is clicked, which onResume provides.
 */
package com.evrerio.wwqqq.iinneee

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import com.androidx.utilcode.CoreAppActivityUtil
import com.androidx.utilcode.CoreAppUtils
import com.androidx.utilcode.CoreDeviceUtils
import com.androidx.utilcode.CoreMmkvUtils
import com.base.util.AppChecks
import app.util.core.ClickHelper as AppClickBinder
import app.util.common.ChannelUtil as ChannelNames
import app.util.core.CookieStore
import com.base.util.NotificationChecks
import com.base.util.PermissionChecks
import app.util2.PrefsUtil
import app.util.common.StatusBarUtils
import app.util.core.ToastUtils
import app.util2.VersionUtils
import com.evrerio.wwqqq.base.BaseActivity
import com.obmeren.feature.login.LoginActivity
import com.obmeren.ui.activity.FeedbackActivity
import app.config.prefs.AgreementPrefs
import com.config.prefs.SessionState
import com.ext.util.CommonUtils
import com.google.gson.Gson
import com.jj.scan.starflash.R
import com.text.span.SpanBuilder
import app.net.remote.api.service.ApiClient
import com.obmeren.ocr.VersionInfo
import com.obmeren.ocr.ConfigQuery
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.bean.Permission
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.umeng.analytics.MobclickAgent
import app.util2.Navigator
import app.ui.dialog.ConfirmDialog
import app.scan.ui.dialog.PrivacyRevokeDialog
import com.widget.dialog.StorageGrantedDialog
import com.widget.dialog.UpdateDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class LLASSTP : BaseActivity() {

    /**
     * Set once in initView and compared by exact, case-sensitive equality with "Xiaomi", "vivo"
     * and "OPPO"; any other value, null included, takes the generic branches, so "xiaomi" in lower
     * case would get the 4-row layout.
     */
    private var manufacturer: String? = null

    // 申请码区分
    private val notificationRequestCode = 1
    /**
     * Each code picks the row that onActivityResult refreshes; 100 is taken by the login screen,
     * so these values must stay distinct from it.
     */
    private val batteryRequestCode = 2
    private val interceptRequestCode = 3
    private val usageRequestCode = 4
    /**
     * Carries only the delayed LLASSTX launches that follow a settings page, so onDestroy can
     * cancel all of them in one call.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Carries only the 3-second exit; onDestroy clears mainHandler alone, so an exit already
     * posted here still runs after this activity is destroyed.
     */
    private var delayHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the last dialog built by the version check; each newer-version result replaces the
     * reference with a new dialog.
     */
    private var updateDialog: UpdateDialog? = null

    /**
     * Job of the latest version check; a new click overwrites the reference without cancelling a
     * check that is still running.
     */
    private var configInfo: Job? = null

    /**
     * 检查通知权限
     */
    private var notificationEnabled = false
    /**
     * 检查渠道权限
     */
    private var channelEnabled = false

    /**
     * Built on first use and reused; its confirm listener is reassigned on every click, so only
     * the newest listener is active.
     */
    private var deleteAccountDialog: ConfirmDialog? = null

    /**
     * Built on first use and reused like deleteAccountDialog, with the revoke listener set again
     * on each click.
     */
    private var revokeDialog: PrivacyRevokeDialog? = null

    /**
     * Second confirmation step of account deletion, built on first use with type 1 and reused
     * afterwards.
     */
    private var logoutDialog: ConfirmDialog? = null

    /**
     * One shared Runnable for both exit paths, so removeCallbacksAndMessages in logoutAndExit also
     * drops a second copy queued when both confirms fire within 3 s.
     */
    private val exitRunnable = Runnable { logoutAndExit(this@LLASSTP) }

    /**
     * Writes both "isFirst" MMKV flags as true on every entry, fills in the static header and
     * binds the lower rows; the permission rows are bound separately in initListeners.
     */
    override fun initView(savedInstanceState: Bundle?) {
        CoreMmkvUtils.set("isFirst", true)
        CoreMmkvUtils.set("isFirst1", true)
        findViewById<LinearLayout>(R.id.ly_qx).visibility = View.GONE
        manufacturer = CoreDeviceUtils.getManufacturer()
        val hintText = SpanBuilder.create(findViewById<TextView>(R.id.tv_xf_hint))
        hintText.setText("修复后预计提升")
        hintText.setColor(resources.getColor(R.color.l_setting_hint_text))
        hintText.setText("20%")
        hintText.setColor(Color.parseColor("#F4422E"))
        hintText.setText("不卡慢")
        hintText.setColor(resources.getColor(R.color.l_setting_hint_text))
        hintText.build()
        StatusBarUtils.bindTop(this, findViewById<RelativeLayout>(R.id.rl_pro_top))
        findViewById<TextView>(R.id.tv_version).text = "V " + CoreAppUtils.getAppVersionName()
        // The box starts from the stored agreement flag; the handler below flips isSelected and
        // writes the new value straight back, so view and preference stay equal.
        findViewById<ImageButton>(R.id.iv_check).isSelected = AgreementPrefs.instance().isAgreed()

        CommonUtils.bindCheck(findViewById<ImageButton>(R.id.iv_check)) {
            val selected = findViewById<ImageButton>(R.id.iv_check).isSelected
            findViewById<ImageButton>(R.id.iv_check).isSelected = !selected

            AgreementPrefs.instance().setAgreed( findViewById<ImageButton>(R.id.iv_check).isSelected)
        }

        val layout = findViewById<RelativeLayout>(R.id.rl_update1)
        AppClickBinder.bind(layout, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                //检查更新
                MobclickAgent.onEvent(this@LLASSTP, "jcgx")
                // configKey selects the config entry whose configValue carries a VersionInfo JSON
                // string; appSource and channelName go into the same request.
                val data = ConfigQuery()
                data.appSource = "xssmC"
                data.channelName = ChannelNames.get(this@LLASSTP)
                data.configKey = "version_message_info"
                // This runs on the main thread, so the toasts and dialog below touch views
                // directly. The network call is expected to suspend rather than block. The Job is
                // kept in configInfo and is cancelled with the activity's lifecycle.
                configInfo = lifecycleScope.launch {
                    try {
                        val post = ApiClient(1).service
                            .getConfigInfoList(data)
                        // Every outcome except a newer version shows "already latest": a non-200
                        // code, null data, empty configValue, a disabled status, an older or equal
                        // version, and any thrown exception, including JSON parse errors. A
                        // cancellation shows nothing.
                        if (post.code == 200 && post.data != null) {
                            val vd = post.data
                            if (vd.configValue.isNullOrEmpty()) {
                                ToastUtils.show("您已是最新版本")
                                return@launch
                            }

                            val gson = Gson()

                            // A malformed configValue makes fromJson throw, which the generic
                            // catch turns into the "already latest" toast.
                            val va = gson.fromJson(
                                vd.configValue,
                                VersionInfo::class.java
                            )
                            if (vd.status == 1) {     //开启
                                // When parsing gives null or versionId is null, neither a dialog
                                // nor a toast appears and the coroutine simply ends.
                                if (va != null) {
                                    if (va.versionId != null) {
                                        // The installed version name goes first and the server's
                                        // versionId second; the dialog is built only when this
                                        // returns true.
                                        if (VersionUtils.isNewerVersion(
                                                CoreAppUtils.getAppVersionName(),
                                                va.versionId!!
                                            )
                                        ) {
                                            // If versionBody, downloadUrl or mustUpdate is null,
                                            // the !! throws before the dialog exists and the catch
                                            // shows the "already latest" toast instead.
                                            updateDialog = UpdateDialog(
                                                this@LLASSTP,
                                                va.versionId!!,
                                                va.versionBody!!,
                                                va.downloadUrl!!,
                                                va.mustUpdate!!
                                            )

                                            updateDialog!!.show()

                                        } else {
                                            ToastUtils.show("您已是最新版本")
                                        }
                                    }
                                }

                            } else {
                                ToastUtils.show("您已是最新版本")
                            }
                        } else {
                            ToastUtils.show("您已是最新版本")
                        }
                    } catch (e: CancellationException) {
                        // CancellationException is itself an Exception, so without this rethrow
                        // the next catch would swallow it and the coroutine would not end as
                        // cancelled.
                        throw e
                    } catch (_: Exception) {
                        ToastUtils.show("您已是最新版本")
                    }
                }
            }
        })

        val layout1 = findViewById<RelativeLayout>(R.id.rl_invite1)
        AppClickBinder.bind(layout1, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@LLASSTP, "xhys")
                // Opens the agreement page by key "user_agreement" with a title and 0; the SDK and
                // detailed-list rows below call the same method without that last argument.
                Navigator.openWebAgreement(this@LLASSTP, "user_agreement",
                    "用户协议", 0)
            }
        })

        val layout2 = findViewById<RelativeLayout>(R.id.rl_gywm)
        AppClickBinder.bind(layout2, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                //关于我们
                MobclickAgent.onEvent(this@LLASSTP, "gywm")
                // Starts LLASSTE with no extras through Anko's startActivity.
                this@LLASSTP.startActivity<LLASSTE>()
            }
        })

        val layout3 = findViewById<RelativeLayout>(R.id.rl_yjfk)
        AppClickBinder.bind(layout3, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                //反馈
                MobclickAgent.onEvent(this@LLASSTP, "yjfk")
                this@LLASSTP.startActivity<FeedbackActivity>()
            }
        })

        val layout4 = findViewById<RelativeLayout>(R.id.rl_ys)
        AppClickBinder.bind(layout4, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                //隐私协议
                MobclickAgent.onEvent(this@LLASSTP, "ysxy")
                Navigator.openWebAgreement(this@LLASSTP, "privacy_agreement",
                    "隐私政策", 0)
            }
        })

        val layout5 = findViewById<RelativeLayout>(R.id.rl_delete)
        AppClickBinder.bind(layout5, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                // Deletion takes two confirmations: this type-0 dialog leads to showLogoutDialog,
                // and only that second dialog's confirm schedules the exit.
                if (deleteAccountDialog == null) {
                    deleteAccountDialog = ConfirmDialog(this@LLASSTP, 0)
                }
                deleteAccountDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onConfirm() {
                        showLogoutDialog()
                    }
                })
                deleteAccountDialog!!.show()
            }
        })

        val layout6 = findViewById<RelativeLayout>(R.id.rl_delete_user)
        AppClickBinder.bind(layout6, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                //撤销协议
                if (revokeDialog == null) {
                    revokeDialog = PrivacyRevokeDialog(this@LLASSTP)
                }
                revokeDialog!!.setOnRevokeListener(object : PrivacyRevokeDialog.OnRevokeListener {
                    override fun onConfirm() {
                        Toast.makeText(
                            this@LLASSTP,
                            "已撤销协议，3s后将自动退出应用",
                            Toast.LENGTH_SHORT
                        ).show()
                        // The toast promises 3 s, so the 3000 ms delay has to match it; revocation
                        // skips the second dialog that deletion uses.
                        delayHandler.postDelayed(exitRunnable, 3000)
                    }
                })
                revokeDialog!!.show()
            }
        })
        val layout7 = findViewById<RelativeLayout>(R.id.rl_sdk)
        AppClickBinder.bind(layout7, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                Navigator.openWebAgreement(this@LLASSTP, "sdk_list_agreement", "第三方SDK列表")
            }
        })

        val layout8 = findViewById<RelativeLayout>(R.id.rl_detailed)
        AppClickBinder.bind(layout8, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                Navigator.openWebAgreement(this@LLASSTP, "detailed_list_agreement", "收集个人信息明示清单")
            }
        })
        // 初始登录状态
        refreshLoginInfo()

        // 注销按钮
        val tvLogout = findViewById<TextView>(R.id.tv_logout)
        AppClickBinder.bind(tvLogout, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                // Clears only the three login prefs and repaints the header; unlike logoutAndExit
                // it leaves cookies, SessionState and the agreement flag alone and keeps the
                // screen open.
                PrefsUtil.put("is_login", false)
                PrefsUtil.put("login_token", "")
                PrefsUtil.put("login_phone", "")
                refreshLoginInfo()
            }
        })

        // 用户头像 - 点击未登录时跳转登录页
        val ivUser = findViewById<ImageView>(R.id.iv_user)
        AppClickBinder.bind(ivUser, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                // The login screen opens only when logged out; the header is repainted later in
                // onActivityResult only if LoginActivity returns result code 200 for request 100.
                if (!CommonUtils.isLoggedIn()) {
                    startActivityForResult(Intent(this@LLASSTP, LoginActivity::class.java), 100)
                }
            }
        })
    }

    /**
     * 刷新登录状态显示
     */
    private fun refreshLoginInfo() {
        // When logged in but login_phone is null or empty, tv_phone keeps whatever text it already
        // shows, while the logout button still becomes visible.
        if (CommonUtils.isLoggedIn()) {
            findViewById<TextView>(R.id.tv_logout).visibility = View.VISIBLE
            val phone = PrefsUtil.getString("login_phone")
            if (!phone.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_phone).text =
                    CommonUtils.maskPhone(PrefsUtil.getString("login_phone"))
            }
        } else {
            findViewById<TextView>(R.id.tv_phone).text = "点击头像登录"
            findViewById<TextView>(R.id.tv_logout).visibility = View.GONE
        }
    }

    /**
     * 退出应用
     */
    private fun logoutAndExit(activity: LLASSTP) {
        // Runs first so a second queued exitRunnable cannot fire again after the reset below.
        delayHandler.removeCallbacksAndMessages(null)
        SessionState.setActive(false)

        AgreementPrefs.instance().setAgreed(false)

        CookieStore.clear()

        PrefsUtil.put("is_login", false)
        PrefsUtil.put("login_token", "")
        PrefsUtil.put("login_phone", "")

        // Runs last so every stored value above is already reset before the tracked activities are
        // closed.
        CoreAppActivityUtil.getInstance().popAllActivity()
    }
    /**
     * Public so the delete-account dialog's listener can reach it; the confirm shows a 3-second
     * notice and then posts the same exit as revocation.
     */
    fun showLogoutDialog() {
        if (logoutDialog == null) {
            logoutDialog = ConfirmDialog(this, 1)
        }
        logoutDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(
                    this@LLASSTP,
                    "已注销，3s后将自动退出应用",
                    Toast.LENGTH_SHORT
                ).show()
                delayHandler.postDelayed(exitRunnable, 3000)
            }
        })
        logoutDialog!!.show()
    }

    /**
     * Starts LLASSTX from the given activity; showUsageGuideAfterNotify, AfterFix, AfterVivo,
     * AfterSettings and AfterUsage do the same with a new Intent each.
     */
    private fun showUsageGuide(activity: LLASSTP) {
        val intent = Intent(activity, LLASSTX::class.java)
        activity.startActivity(intent)
    }

    /**
     * The API 23 requirement comes from the battery row, whose handler calls
     * requestBatteryWhitelist.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initListeners() {
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener {
            finish()
        }
        // These rows use plain click listeners, so once a refresh sets a row disabled, taps on it
        // no longer reach the handler.
        findViewById<LinearLayout>(R.id.pro_bz).setOnClickListener {
            onStorageClick(this@LLASSTP, it)
        }
        findViewById<LinearLayout>(R.id.pro_safe_notifa).setOnClickListener {
            onNotificationClick(this@LLASSTP, it)
        }
        findViewById<LinearLayout>(R.id.pro_xfc).setOnClickListener {
            onFixClick(this@LLASSTP, it)
        }
        findViewById<LinearLayout>(R.id.pro_nitifa).setOnClickListener {
            onXiaomiVivoClick(this@LLASSTP, it)
        }
        findViewById<LinearLayout>(R.id.pro_sp).setOnClickListener {
            onSpClick(this@LLASSTP, it)
        }
        findViewById<LinearLayout>(R.id.pro_battery).setOnClickListener {
            onBatteryClick(this@LLASSTP, it)
        }
        val layoutUsage = findViewById<LinearLayout>(R.id.pro_usage)
        AppClickBinder.bind(layoutUsage, object : AppClickBinder.OnEventClickListener {
            override fun onEventClick() {
                // This action opens the system-wide usage-access list rather than a page for this
                // app alone.
                val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                startActivityForResult(intent, usageRequestCode)
                // The usage guide is started 500 ms after the system settings page. The result
                // for usageRequestCode still arrives later in onActivityResult and refreshes the
                // usage row.
                mainHandler.postDelayed({ showUsageGuideAfterUsage(this@LLASSTP) }, 500)
            }
        })
        // Sets the usage row once at startup; onResume does not call this, so later changes appear
        // only through onActivityResult for usageRequestCode.
        refreshUsageStatus()
    }

    /**
     * 文件存储控件点击事件
     */
    private fun onStorageClick(activity: LLASSTP, view: View) {
        // SoulPermission asks only when the permission is missing; either way, once granted,
        // StorageGrantedDialog shows, and a refusal does nothing; the row label is updated by
        // refreshInterceptStatus in onResume, not here.
        val runtime =
            SoulPermission.getInstance()
        runtime.checkAndRequestPermissions(
            Permissions.build(Manifest.permission.READ_EXTERNAL_STORAGE),
            object :
                CheckRequestPermissionsListener {
                override fun onAllPermissionOk(allPermissions: Array<Permission>) {

                    val grantedDialog = StorageGrantedDialog(activity)

                    grantedDialog.show()

                }

                override fun onPermissionDenied(refusedPermissions: Array<Permission>) {

                }
            })
    }

    /**
     * 通知控件点击事件
     */
    private fun onNotificationClick(activity: LLASSTP, view: View) {
        // Goes through openNotificationSettings, which decides using the flags cached by the last
        // refreshNotificationStatus.
        activity.openNotificationSettings()
    }
    private fun showUsageGuideAfterNotify(activity: LLASSTP) {
        val intent2 = Intent(activity, LLASSTX::class.java)
        activity.startActivity(intent2)
    }

    /**
     * 修复控件点击事件
     */
    private fun onFixClick(activity: LLASSTP, view: View) {
        // vivo devices get the vivo page instead of the generic repair page.
        if ("vivo" == activity.manufacturer) {
            AppChecks.vivoSpSettings(activity)
            // contains matches any model with that text, e.g. "vivo Y55A" returns here without a
            // guide while "vivo Y5" continues.
            if (Build.MODEL.contains("vivo Y55")) {
                return
            }
        } else {
            AppChecks.fixSettings(activity)
        }
        // The 500 ms delay lets the settings page open first so LLASSTX lands above it.
        activity.mainHandler.postDelayed({ showUsageGuideAfterFix(activity) }, 500)
    }

    private fun showUsageGuideAfterFix(activity: LLASSTP) {
        val intent = Intent(activity, LLASSTX::class.java)
        activity.startActivity(intent)
    }

    /**
     * 小米 vivo
     */
    private fun onXiaomiVivoClick(activity: LLASSTP, view: View) {
        // The two checks are exclusive; any other manufacturer opens no settings page but still
        // gets the guide, though onResume hides this row for those devices.
        if ("Xiaomi" == activity.manufacturer) {
            AppChecks.xiaomiSpSettings(activity)
        }
        if ("vivo" == activity.manufacturer) {
            AppChecks.vivoSpSettings(activity)
            if (Build.MODEL.contains("vivo Y55")) {
                return
            }
        }
        activity.mainHandler.postDelayed({ showUsageGuideAfterVivo(activity) }, 500)
    }
    private fun showUsageGuideAfterVivo(activity: LLASSTP) {
        val intent = Intent(activity, LLASSTX::class.java)
        activity.startActivity(intent)
    }

    /**
     * sp
     */
    private fun onSpClick(activity: LLASSTP, view: View) {
        // Same flow as onXiaomiVivoClick, ending in showUsageGuideAfterSettings instead.
        if ("Xiaomi" == activity.manufacturer) {
            AppChecks.xiaomiSpSettings(activity)
        }
        if ("vivo" == activity.manufacturer) {
            AppChecks.vivoSpSettings(activity)
            if (Build.MODEL.contains("vivo Y55")) {
                return
            }
        }
        activity.mainHandler.postDelayed({ showUsageGuideAfterSettings(activity) }, 500)
    }

    private fun showUsageGuideAfterSettings(activity: LLASSTP) {
        val intent3 = Intent(activity, LLASSTX::class.java)
        activity.startActivity(intent3)
    }

    /**
     * 电池白名单
     */
    private fun onBatteryClick(activity: LLASSTP, view: View) {
        activity.requestBatteryWhitelist()
    }

    /**
     * 请求电池白名单
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun requestBatteryWhitelist() {
        try {
            val intent =
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // The package: URI names this app, so the system prompt asks about this package only.
            intent.data = Uri.parse("package:" + packageName)
            startActivityForResult(intent, batteryRequestCode)
        } catch (e: Exception) {
            // Catches failures to start the request, such as no activity handling the action; the
            // row then keeps its current label.
            e.printStackTrace()
        }
    }

    /**
     * 检查申请权限
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        // Xiaomi and vivo show both extra rows with tv_num "6"; OPPO and every other value hide
        // them and show "4", so the OPPO branch ends the same as the else branch.
        if ("Xiaomi" == manufacturer){
            findViewById<TextView>(R.id.tv_num).text = "6"
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.VISIBLE
        }else if ("vivo" == manufacturer){
            findViewById<TextView>(R.id.tv_num).text = "6"
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.VISIBLE
        }else if ("OPPO" == manufacturer){
            findViewById<TextView>(R.id.tv_num).text = "4"
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.GONE
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_num).text = "4"
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.GONE
        }
        // Runs before any notification click can be handled, which is what keeps the two cached
        // flags current.
        refreshNotificationStatus()

        // vivo reads numeric status codes; every other manufacturer uses the boolean checks.
        if ("vivo" == manufacturer){
            refreshXfcStatusVivo()
        }else{
            refreshXfcStatus()
        }

        // The extra rows are refreshed only on the two manufacturers that show them.
        if ("Xiaomi" == manufacturer){
            refreshNitifaStatus()
            refreshSpStatus()
        }

        if ("vivo" == manufacturer){
            refreshNitifaStatusVivo()
            refreshSpStatusVivo()
        }

        refreshBatteryWhitelistStatus()
        refreshInterceptStatus()
    }

    /**
     * 查询进数据权限
     */
    private fun refreshUsageStatus() {
        // Shows "已开启" only when usage access and the battery exemption are both granted; if either
        // is missing the row stays enabled.
        if (PermissionChecks.isUsageGranted(this)
            && PermissionChecks.isBatteryIgnored(this)) {
            findViewById<TextView>(R.id.tv_bat_usage).text = "已开启"
            findViewById<TextView>(R.id.tv_bat_usage).isSelected = true
            findViewById<LinearLayout>(R.id.pro_usage).isEnabled = false
        } else {
            findViewById<TextView>(R.id.tv_bat_usage).text = "去开启"
            findViewById<TextView>(R.id.tv_bat_usage).isSelected = false
            findViewById<LinearLayout>(R.id.pro_usage).isEnabled = true
        }
    }
    private fun showUsageGuideAfterUsage(activity: LLASSTP) {
        val intent3 = Intent(activity, LLASSTX::class.java)
        activity.startActivity(intent3)
    }

    private fun refreshXfcStatus() {
        if (AppChecks.xfcFixed(this)) {
            findViewById<TextView>(R.id.tv_xfc).text = "已修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = false
            findViewById<TextView>(R.id.tv_xfc).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_xfc).text = "去修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = true
            findViewById<TextView>(R.id.tv_xfc).isSelected = false
        }
    }

    private fun refreshSpStatus() {
        if (AppChecks.isSpEnabled(this)) {
            findViewById<TextView>(R.id.tv_sp).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = false
            findViewById<TextView>(R.id.tv_sp).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_sp).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = true
            findViewById<TextView>(R.id.tv_sp).isSelected = false
        }
    }

    private fun refreshSpStatusVivo() {
        // A status of 1 means not yet enabled; any other value, 0 or not, counts as enabled.
        if (AppChecks.spStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_sp).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = true
            findViewById<TextView>(R.id.tv_sp).isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_sp).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = false
            findViewById<TextView>(R.id.tv_sp).isSelected = true
        }
    }

    private fun refreshNitifaStatus() {
        // Same label and enabled rules as the other rows: off shows "去开启" and enables the row, on
        // shows "已开启" and disables it.
        if (!AppChecks.isNotifyEnabled(this)) {
            findViewById<TextView>(R.id.tv_ht).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = true
            findViewById<TextView>(R.id.tv_ht).isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_ht).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = false
            findViewById<TextView>(R.id.tv_ht).isSelected = true
        }
    }

    private fun refreshNitifaStatusVivo() {
        // As in refreshSpStatusVivo, only status 1 means off and every other value shows "已开启".
        if (AppChecks.notifyStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_ht).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = true
            findViewById<TextView>(R.id.tv_ht).isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_ht).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = false
            findViewById<TextView>(R.id.tv_ht).isSelected = true
        }
    }

    private fun refreshNotificationStatus() {
        // Both results are stored in fields so openNotificationSettings can act on them without
        // checking again.
        notificationEnabled = NotificationChecks.isNotificationOn(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the row counts as fixed only when app notifications and the "zy" channel
            // are both on, e.g. app on and channel off gives "去修复".
            channelEnabled = NotificationChecks.isChannelOn(this, "zy")
            if (notificationEnabled && channelEnabled) {
                findViewById<TextView>(R.id.tv_safe_nit).text = "已修复"
                findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = false
                findViewById<TextView>(R.id.tv_safe_nit).isSelected = true
            } else {
                findViewById<TextView>(R.id.tv_safe_nit).text = "去修复"
                findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = true
                findViewById<TextView>(R.id.tv_safe_nit).isSelected = false
            }
        } else {
            // Below API 26 only the app-wide switch decides the label, and any exception while
            // setting the views is swallowed.
            try {
                if (notificationEnabled) {
                    findViewById<TextView>(R.id.tv_safe_nit).text = "已修复"
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = false
                    findViewById<TextView>(R.id.tv_safe_nit).isSelected = true
                } else {
                    findViewById<TextView>(R.id.tv_safe_nit).text = "去修复"
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = true
                    findViewById<TextView>(R.id.tv_safe_nit).isSelected = false
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun refreshXfcStatusVivo() {
        // Only 1 and 0 are handled; any other status leaves the row as it was, and xfcStatus may
        // be called twice per refresh.
        if (AppChecks.xfcStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_xfc).text = "去修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = true
            findViewById<TextView>(R.id.tv_xfc).isSelected = false
        } else if (AppChecks.xfcStatus(this) == 0) {
            findViewById<TextView>(R.id.tv_xfc).text = "已修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = false
            findViewById<TextView>(R.id.tv_xfc).isSelected = true
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun refreshBatteryWhitelistStatus() {
        // The label says "已开启" only when the app is in the battery whitelist; then the row is
        // disabled.
        if (AppChecks.isBatteryWhitelisted(this)) {
            findViewById<TextView>(R.id.tv_bat_whit).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_battery).isEnabled = false
            findViewById<TextView>(R.id.tv_bat_whit).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_bat_whit).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_battery).isEnabled = true
            findViewById<TextView>(R.id.tv_bat_whit).isSelected = false
        }
    }

    private fun refreshInterceptStatus() {
        // This check drives the storage row pro_bz and its label tv_bz.
        if (AppChecks.isInterceptEnabled(this)) {
            findViewById<TextView>(R.id.tv_bz).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_bz).isEnabled=false
            findViewById<TextView>(R.id.tv_bz).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_bz).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_bz).isEnabled=true
            findViewById<TextView>(R.id.tv_bz).isSelected = false
        }
    }

    /**
     * Opens settings only while the cached state is not fixed, then posts the guide launch; when
     * the cached state is already fixed, nothing happens.
     */
    protected fun openNotificationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the package goes in the standard EXTRA_APP_PACKAGE extra.
            if (!notificationEnabled || !channelEnabled) {
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                startActivityForResult(intent, notificationRequestCode)
                mainHandler.postDelayed({ showUsageGuideAfterNotify(this@LLASSTP) }, 500)
            }
        } else {
            if (!notificationEnabled) {
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                // Below API 26 the package name and uid go under plain string keys instead.
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                startActivityForResult(intent, notificationRequestCode)
                mainHandler.postDelayed({ showUsageGuide(this@LLASSTP) }, 500)
            }
        }
    }

    /**
     * 返回结果
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any exception from a refresh is swallowed, so a failed check just leaves the old label.
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Each request code refreshes only its own row; other rows wait for the next onResume.
            if (requestCode == notificationRequestCode) {
                refreshNotificationStatus()
            } else if (requestCode == batteryRequestCode) {
                refreshBatteryWhitelistStatus()
            } else if (requestCode == interceptRequestCode) {
                refreshInterceptStatus()
            } else if (requestCode == usageRequestCode) {
                refreshUsageStatus()
            }
            // Checked apart from the chain above, so the login result is handled whatever the
            // other request codes are.
            if (requestCode == 100 && resultCode == 200) {
                refreshLoginInfo()
            }
        } catch (_: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops guide launches still waiting, so LLASSTX is not started from a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun getLayoutId(): Int {
        // Supplies the layout that holds every view ID looked up in this class.
        return R.layout.activity_setting
    }
}
