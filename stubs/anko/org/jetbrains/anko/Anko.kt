// Stand-in for the Anko helpers (org.jetbrains.anko) the app calls: startActivity, runOnUiThread, backgroundColor.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View

/** Starts activity [T] with no extras. */
inline fun <reified T : Any> Context.startActivity() {
    val intent = Intent(this, T::class.java)
    if (this !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

/** Runs [f] on the main thread: at once when already there, else posted. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

/** Background colour of the view; write-only as in Anko. */
var View.backgroundColor: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(v) = setBackgroundColor(v)
