package app.helper.core

import android.content.res.Resources

/**
 * Converts a size in sp to whole pixels with the system font scale.
 */
fun sp2px(spValue: Float): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 sp at scale 2.75
    // gives 27.5 + 0.5, which is 28 px.
    val fontScale = Resources.getSystem().displayMetrics.scaledDensity
    return (spValue * fontScale + 0.5f).toInt()
}
