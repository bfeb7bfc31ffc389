/*
 * Runs word recognition on every stored photo once an OCR token arrives, and collects one text
 * result per photo into activity.wordsResults. Each recognizer reply is parsed, then a shared
 * counter is advanced on the UI thread. When the counter reaches the photo count, the loading
 * dialog closes and either the result sheet or a toast is shown. The counter is never reset here,
 * so each run must start it at 0.
 */
package com.evrerio.wwqqq.mmeerra

import com.obmeren.app.camera.PhotoEditActivity
import app.ocr.service.token.WordsRecognizer
import app.ocr.core.listener.OcrTokenHelper
import app.util.core.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmeren.ocr.SupScanBean
import com.obmeren.ocr.WordsResultBean
import kotlin.jvm.internal.Ref

/**
 * [OcrTokenHelper] 回调：逐图 [WordsRecognizer.recognizeWords]，全部完成后经 [advanceRecognition] 展示识别结果。
 */
internal class WordsCallback(
    private val activity: PhotoEditActivity,
    private val index: Ref.IntRef
) : OcrTokenHelper.Callback {
    override fun onSuccess(s: String?) {
        // The list is replaced before any request starts, so replies only append to the current
        // run.
        activity.wordsResults = ArrayList()
        if (s.isNullOrEmpty()) {
            activity.loadingDialog?.dismiss()
            return
        }
        // One request per path; results are appended in the order replies arrive.
        for (i in activity.photos!!.paths!!.indices) {
            WordsRecognizer.recognizeWords(
                activity,
                activity.photos!!.paths!![i]
            ) { result: String? ->
                parseWordsResult(activity, index, result)
            }
        }
    }

    override fun onError(s: String?) {
        activity.loadingDialog?.dismiss()
    }

    companion object {
        /**
         * Null, empty or unparseable replies still add an empty entry, so each photo adds exactly
         * one result and the count check can finish.
         */
        fun parseWordsResult(activity: PhotoEditActivity, index: Ref.IntRef, s: String?) {
            try {
                val type = object : TypeToken<SupScanBean?>() {}.type
                val supScanBean = Gson().fromJson<SupScanBean>(s, type)
                if (supScanBean.words_result.isNullOrEmpty()) {
                    activity.wordsResults!!.add(WordsResultBean(""))
                } else {
                    val buffer = StringBuffer()
                    for (i in supScanBean.words_result!!.indices) {
                        buffer.append(supScanBean.words_result!![i].words)
                    }
                    activity.wordsResults!!.add(WordsResultBean(buffer.toString()))
                }
            } catch (e: Exception) {
                activity.wordsResults!!.add(WordsResultBean(""))
            }
            // Advancing on the UI thread keeps counter updates and dialog changes in one thread.
            activity.runOnUiThread { advanceRecognition(index, activity) }
        }

        fun advanceRecognition(index: Ref.IntRef, activity: PhotoEditActivity) {
            // Pre-increment counts this reply first: with 3 photos, the third reply sets 3, which
            // equals the size and finishes.
            activity.updateLoadingProgress(++index.element)
            if (index.element == activity.photos!!.paths!!.size) {
                activity.loadingDialog?.dismiss()
                // The sheet opens only if at least one result has text; otherwise a no-result
                // toast is shown.
                if (activity.wordsResults != null && activity.wordsResults!!.any { it.words.isNotEmpty() }) {
                    activity.showRecognizeSheet(2)
                    return
                }
                ToastUtils.show("无识别结果")
            }
        }
    }
}
