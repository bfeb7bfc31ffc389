/*
 * Shows a feature intro screen picked by the displayType intent extra, with its own title, message
 * and Lottie animation, and then leads on to photo picking. A tap on the use button starts the
 * pick activity at once when both storage permissions are held. Otherwise checkStoragePermission
 * chooses a first-time dialog followed by the runtime request, or a tip dialog. The animation is
 * played, paused and cancelled in step with onResume, onPause and onDestroy.
 */
package com.evrerio.wwqqq.kkkssa.daaae

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.evrerio.wwqqq.base.BaseActivity
import com.evrerio.wwqqq.kkkssa.caamm.LLASSTU as PhotoPickActivity
import com.jj.scan.starflash.R

import app.dialog.core.PermissionDialog
import app.dialog.core.TipDialog

import app.permission.core.PermissionResult
import app.permission.core.PermissionRequester
import app.util2.PrefsUtil
import app.util2.Navigator
import app.util.core.FeedbackRepository
import app.util.core.ClickHelper

class FunctionalDisplayActivity : BaseActivity() {
    private var permissionDialog: PermissionDialog? = null
    /**
     * The button handler and the permission checks always test both permissions together, and the
     * runtime request asks for both in one call.
     */
    val permissions =
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Defaults to 0, which matches no case in initData, so a missing extra leaves the title,
     * message and animation untouched.
     */
    private var displayType = 0
    private var tipDialog: TipDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_functional_display

    }

    override fun initData(savedInstanceState: Bundle?) {
        val navigationLayout = findViewById<RelativeLayout>(R.id.rl_top)
        Navigator.setupTopBar(this, navigationLayout)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v -> handleBackClick(v) }

        val intent = getIntent()
        if (intent != null) {
            displayType = intent.getIntExtra("displayType", 0)
        }


        // Each known code sets its texts plus a Lottie images folder and data.json; for example,
        // 22 loads display_rxtx/images with display_rxtx/data.json, and the folder tells Lottie
        // where that animation's image assets live.
        when (displayType) {
            22 -> {
                findViewById<TextView>(R.id.tv_title) .setText("人像特效")

                findViewById<TextView>(R.id.functional_display_message).setText("多种风格特效，自拍更吸睛")

                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder("display_rxtx/images")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxtx/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
            }

            10 -> {
                findViewById<TextView>(R.id.tv_title) .setText("图片流动")

                findViewById<TextView>(R.id.functional_display_message).setText("让图片动起来，焕发自然活力")

                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder("display_tpld/images")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_tpld/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()

            }

            11 -> {
                findViewById<TextView>(R.id.tv_title) .setText("图片拉伸修复")

                findViewById<TextView>(R.id.functional_display_message).setText("自动识别图像，修复过度拉伸")

                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder("display_lsxf/images")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_lsxf/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()

            }

            4 -> {
                findViewById<TextView>(R.id.tv_title) .setText("人像年龄变换")

                findViewById<TextView>(R.id.functional_display_message).setText("时光穿梭机，搭乘AI算法遇见不同时期的你")

                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder("display_nlbh/images")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_nlbh/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()
            }

            23 -> {
                findViewById<TextView>(R.id.tv_title) .setText("风格转换")

                findViewById<TextView>(R.id.functional_display_message).setText("转换图片风格，打造艺术效果")

                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setImageAssetsFolder("display_fgzh/images")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_fgzh/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation()

            }

            else -> {}
        }

        // 立即使用按钮
        val immediateUseButton = findViewById<TextView>(R.id.tv_functional_display_immediate_use)
        // Permissions are checked on every tap, so access granted or revoked in system settings
        // while this screen is open is picked up.
        ClickHelper.bindClick(immediateUseButton, object : ClickHelper.ClickCallback {
            public override fun onClick() {
                if (FeedbackRepository.checkPermissions(permissions, this@FunctionalDisplayActivity)) {
                    onStoragePermissionGranted()
                } else {
                    checkStoragePermission()
                }
            }
        })
    }

    override fun initListeners() {
    }

    private fun handleBackClick(v: View) {
        finish()

    }

    @SuppressLint("CheckResult")
    private fun checkStoragePermission() {
        // The stored flag stays false until the user confirms the PermissionDialog once. Only that
        // path asks the system, while later taps without access go straight to the tip dialog.
        if (!PrefsUtil.getBoolean("isHuoshanAblme")) {
            if (permissionDialog == null) {
                permissionDialog = PermissionDialog(this)
            }
            permissionDialog!!.setOnConfirmListener(object : PermissionDialog.ConfirmCallback {
                public override fun onConfirm() {
                    // The flag is saved before the request, so a request that is denied or
                    // cancelled still counts as already asked on the next tap.
                    PrefsUtil.putValue("isHuoshanAblme", true)
                    requestStoragePermissions()
                }
            })
            permissionDialog!!.show()
            permissionDialog!!.setStep(0)
        } else if (FeedbackRepository.checkPermissions(permissions, this)) {
            onStoragePermissionGranted()
        } else {
            showPermissionDialog()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestStoragePermissions() {
        val rxPermissions = PermissionRequester(this)
        // Each emitted PermissionResult is passed to handlePermissionResult; the returned
        // subscription is not kept, which the CheckResult suppression covers.
        rxPermissions.request(*permissions).subscribe { permission -> handlePermissionResult(permission) }
    }

    private fun handlePermissionResult(permission: PermissionResult) {
        // Any result other than granted shows the tip dialog, whether or not a rationale applies.
        if (permission.granted) onStoragePermissionGranted()
        else if (permission.shouldShowRationale) showPermissionDialog()
        else showPermissionDialog()
    }

    private fun showPermissionDialog() {
        // A new TipDialog with argument 2 is built on every call and replaces the stored
        // reference; its continue action calls FeedbackRepository.openPhotoPicker with this
        // activity.
        tipDialog = TipDialog(this, 2)
        tipDialog!!.setOnContinueListener(object : TipDialog.OnContinueListener {
            public override fun onClick() {
                FeedbackRepository.openPhotoPicker(this@FunctionalDisplayActivity)
            }
        })
        tipDialog!!.show()
    }

    private fun onStoragePermissionGranted() {

        startResultActivity()
    }

    private fun startResultActivity() {
        // isCameraToGallery is always false from this screen, and type carries the displayType
        // read in initData, for example 23.
        val resultIntent = Intent(this, PhotoPickActivity::class.java)
        resultIntent.putExtra("type", displayType)
        resultIntent.putExtra("isCameraToGallery", false)
        startActivity(resultIntent)
    }

    override fun onPause() {
        super.onPause()
        val lottieView = findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        lottieView.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        val lottieView = findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        // This also runs right after initData on first start, so playAnimation is called a second
        // time then.
        lottieView.playAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        val lottieView = findViewById<LottieAnimationView>(R.id.lottie_functional_display)
        // Cancels instead of pausing because the view will not be resumed.
        lottieView.cancelAnimation()
    }

}
