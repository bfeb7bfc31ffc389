/*
 * Activity extensions that call findViewById for one id of layout activity_csroumiy on each read,
 * so they find their views only after that layout is the content.
 */
package kotlinx.android.synthetic.main.activity_csroumiy

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.jj.scan.starflash.R

/**
 * The views of layout activity_csroumiy, as the removed Kotlin Android Extensions plugin gave them.
 */
val Activity.et_phone: EditText get() = findViewById(R.id.et_phone)
val Activity.et_sms: EditText get() = findViewById(R.id.et_sms)
val Activity.tv_btn: TextView get() = findViewById(R.id.tv_btn)
/**
 * rl_top and iv_back share their names with the activity_feedback package, so a file can import
 * only one of each without qualifying it.
 */
val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.iv_select_agree: ImageView get() = findViewById(R.id.iv_select_agree)
val Activity.tv_agreement: TextView get() = findViewById(R.id.tv_agreement)
val Activity.tv_get_sms: TextView get() = findViewById(R.id.tv_get_sms)
