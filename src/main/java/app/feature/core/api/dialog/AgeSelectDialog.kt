package app.feature.core.api.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import android.widget.TextView
import com.jj.scan.starflash.R

/**
 * Target-age picker of the age change feature. Confirm answers the picked age, cancel closes.
 * Mode 0 is the first choice ("选择年龄"), mode 1 a change of an earlier one ("更换年龄").
 */
class AgeSelectDialog(activity: Activity) : Dialog(activity) {

    /** Listener form used by the picker screen. */
    interface Callback {
        fun onAgeSelected(age: Int)
        fun cancel()
    }

    /** Listener form used by the result screen. */
    interface OnAgeSelectedListener : Callback

    private var callback: Callback? = null
    private var mode = 0

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setOnAgeSelectedListener(listener: OnAgeSelectedListener) {
        // Both setters fill the same slot; the last one set wins.
        this.callback = listener
    }

    /** Sets the mode; may be called after [show]. */
    fun setMode(mode: Int) {
        this.mode = mode
        // Before onCreate there is no title view yet, so only mode is kept. onCreate applies it.
        findViewById<TextView>(R.id.tv_age_title)?.text = if (mode == 0) "选择年龄" else "更换年龄"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_age_select)
        val picker = findViewById<NumberPicker>(R.id.np_age)
        // The range is set before the value, because NumberPicker clamps the value to min..max.
        // Here that is 1..90, starting at 5.
        picker.minValue = MIN_AGE
        picker.maxValue = MAX_AGE
        picker.value = DEFAULT_AGE
        setMode(mode)
        findViewById<TextView>(R.id.tv_age_cancel).setOnClickListener {
            // Only the cancel button reports cancel. A back-key or outside dismissal tells the
            // callback nothing.
            dismiss()
            callback?.cancel()
        }
        findViewById<TextView>(R.id.tv_age_confirm).setOnClickListener {
            dismiss()
            // The picked age is always within MIN_AGE..MAX_AGE.
            callback?.onAgeSelected(picker.value)
        }
    }

    companion object {
        const val MIN_AGE = 1
        const val MAX_AGE = 90
        const val DEFAULT_AGE = 5
    }
}
