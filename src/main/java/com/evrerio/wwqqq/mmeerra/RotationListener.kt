/*
 * Converts device orientation readings into a display rotation for the activity's image capture.
 * Unknown readings are skipped.
 */
package com.evrerio.wwqqq.mmeerra

import android.view.OrientationEventListener
import android.view.Surface

class RotationListener(private val activity: LLASSTH) : OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        // For example, 90 degrees gives ROTATION_270 and 200 gives ROTATION_180, while 315 to 359
        // and 0 to 44 give ROTATION_0.
        val rotation = when (orientation) {
            in 45 until 135 -> Surface.ROTATION_270
            in 135 until 225 -> Surface.ROTATION_180
            in 225 until 315 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        // If there is no image capture yet, the rotation is dropped.
        LLASSTH.getImageCapture(activity)?.targetRotation = rotation
    }
}
