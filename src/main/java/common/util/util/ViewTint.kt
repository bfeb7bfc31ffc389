package common.util.util

import android.widget.TextView

/**
 * Sets the text colour of the view.
 */
fun TextView.tint(color: Int) {
    // color is a colour value (an ARGB int), not a colour resource id.
    setTextColor(color)
}
