/*
 * Activity extensions that look up one view of layout activity_feedback on each read. Each read
 * walks the view tree again, so a caller that uses a view repeatedly can hold it in a local.
 */
package kotlinx.android.synthetic.main.activity_feedback

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.jj.scan.starflash.R

/**
 * The views of layout activity_feedback, as the removed Kotlin Android Extensions plugin gave them.
 */
val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.et_idea: EditText get() = findViewById(R.id.et_idea)
val Activity.tv_number: TextView get() = findViewById(R.id.tv_number)
/**
 * This has the same name as et_phone in the activity_csroumiy package, so an unqualified import
 * picks one and the other needs an alias.
 */
val Activity.et_phone: EditText get() = findViewById(R.id.et_phone)
val Activity.rg_feedback: RadioGroup get() = findViewById(R.id.rg_feedback)
val Activity.rb_jy: RadioButton get() = findViewById(R.id.rb_jy)
val Activity.rb_ts: RadioButton get() = findViewById(R.id.rb_ts)
val Activity.rb_gz: RadioButton get() = findViewById(R.id.rb_gz)
val Activity.rb_qt: RadioButton get() = findViewById(R.id.rb_qt)
val Activity.tv_commit: TextView get() = findViewById(R.id.tv_commit)
val Activity.tv_lxkf: TextView get() = findViewById(R.id.tv_lxkf)
