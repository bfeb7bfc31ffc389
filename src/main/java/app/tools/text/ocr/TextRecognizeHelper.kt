package app.tools.text.ocr

import android.app.Activity
import android.widget.Toast
import app.ocr.core.listener.OcrTokenHelper
import app.ocr.service.token.WordsRecognizer
import com.google.gson.Gson
import com.obmeren.app.camera.PhotoEditActivity
import com.obmeren.ocr.SupScanBean
import com.obmeren.ocr.WordsResultBean

/**
 * Text extraction of every page of the photo edit screen: gets the cloud token, reads each page
 * with [WordsRecognizer.recognizeWords] and, once all pages answered, gives one
 * [WordsResultBean] per page (in page order, "" for a page without text) to the callback on the
 * main thread.
 */
object TextRecognizeHelper {

    fun recognize(activity: Activity, callback: (List<WordsResultBean>) -> Unit) {
        // The cast throws when the activity is not a PhotoEditActivity.
        val edit = activity as PhotoEditActivity
        // With no pages the loop never runs, so the callback is never called.
        val paths = edit.photos?.paths?.toList() ?: emptyList()
        // Type 1 fetches the token over HTTP, so onSuccess and onError arrive on an IO thread.
        OcrTokenHelper.start(activity, null, 1, object : OcrTokenHelper.TokenCallback {
            override fun onSuccess(token: String?) {
                if (token.isNullOrEmpty()) {
                    onError(null)
                    return
                }
                WordsRecognizer.token = token
                // Slots are filled by index, which keeps page order even though answers arrive in
                // any order.
                val results = arrayOfNulls<WordsResultBean>(paths.size)
                var answered = 0
                paths.forEachIndexed { index, path ->
                    WordsRecognizer.recognizeWords(activity, path) { json ->
                        val bean = WordsResultBean(wordsOf(json))
                        // Answers come on separate worker threads, so the array and the count
                        // change under one lock.
                        synchronized(results) {
                            results[index] = bean
                            answered++
                            if (answered == paths.size) {
                                // A page whose request failed shows as empty text, because wordsOf
                                // turns a null answer into "".
                                val list = results.map { it ?: WordsResultBean("") }
                                activity.runOnUiThread { callback(list) }
                            }
                        }
                    }
                }
            }

            // A token failure only dismisses the loading dialog and shows a toast; the result
            // callback is not called.
            override fun onError(message: String?) {
                activity.runOnUiThread {
                    edit.loadingDialog?.dismiss()
                    Toast.makeText(activity.application, "无识别结果", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /** The words of one answer joined, "" when it has none or cannot be read. */
    private fun wordsOf(json: String?): String = try {
        // A null answer parses to null, and malformed text throws; both give "".
        val bean = Gson().fromJson(json, SupScanBean::class.java)
        bean?.words_result?.joinToString("") { it.words ?: "" } ?: ""
    } catch (e: Exception) {
        ""
    }
}
