package app.util.core

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.core.application.App

/**
 * Short toasts in the application context; safe to call from any thread (shown on the main
 * thread). Null or empty text shows nothing.
 */
object ToastUtils {

    @JvmStatic
    fun show(text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        // Toasts are made on the main looper; other threads post the same call there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT).show()
        } else {
            // A new Handler is made per call, and the toast shows after the posting thread moves
            // on.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT).show()
            }
        }
    }

    @JvmStatic
    fun showToast(text: CharSequence?) = show(text)

    @JvmStatic
    fun showShort(text: CharSequence?) = show(text)
}
