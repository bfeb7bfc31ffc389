package app.util.tools

import android.widget.TextView

/**
 * View helper of the text result sheet.
 */
object ViewUtils {
    /** Lays out and redraws [view] after its text and drawable changed. */
    fun updateView(view: TextView) {
        // requestLayout alone may not redraw when the size stays the same.
        view.requestLayout()
        view.invalidate()
    }
}
