package com.config.prefs

import app.util2.PrefsUtil

/**
 * The session flag, kept in PrefsUtil under "session_active"; logging out of the app clears it.
 */
object SessionState {

    fun setActive(active: Boolean) {
        // Overwrites any earlier value; false marks the session as ended.
        PrefsUtil.put("session_active", active)
    }
}
