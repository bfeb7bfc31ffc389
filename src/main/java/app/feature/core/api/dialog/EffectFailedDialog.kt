package app.feature.core.api.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.jj.scan.starflash.R

/**
 * "Processing failed" dialog of the AI photo features; its button closes it.
 */
class EffectFailedDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_effect_failed)
        // The button only closes the dialog; nothing is reported to the caller.
        findViewById<TextView>(R.id.tv_effect_failed_ok).setOnClickListener { dismiss() }
    }
}
