/*
 * Callable that forwards each invocation to the activity's capture-click handler.
 */
package com.evrerio.wwqqq.mmeerra

class RefreshAction(private val activity: LLASSTH) : () -> Unit {
    override fun invoke() {
        LLASSTH.onCaptureClick(activity)
    }
}
