package app.feature.core.api.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.jj.scan.starflash.R

/**
 * "Saved to the album" dialog of the AI photo features; its button closes it.
 */
class EffectSavedDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_effect_saved)
        // The button only closes the dialog; nothing is reported to the caller.
        findViewById<TextView>(R.id.tv_effect_saved_ok).setOnClickListener { dismiss() }
    }
}
