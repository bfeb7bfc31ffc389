/*
 * Confirm-dialog action whose run body is empty, whatever the mode.
 */
package com.evrerio.wwqqq.mmeerra

import app.ui.dialog.ConfirmDialog

class NoopCallback(private val mode: Int) : ConfirmDialog.Action {
    override fun run() {
    }
}
