/*
 * Submits a feedback request through FeedbackRepository and publishes the successful response text
 * through feedbackLiveData. getFeedback starts a coroutine with launchUI, moves the repository
 * call onto the IO dispatcher, and then sets the live data once that call returns.
 */
package com.jj.scan.starflash.vm

import androidx.lifecycle.MutableLiveData
import app.feedback.data.FeedbackRepository
import com.jj.scan.starflash.vm.base.SimpleBaseViewModel
import com.obmeren.ocr.FeedbackRequest
import com.scanapp.model.result.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext

class SimpleFeedbackViewModelSup(private val feedbackRepository: FeedbackRepository) :
    SimpleBaseViewModel() {

    /** For definitions that build it without arguments: the repository comes from Koin. */
    constructor() : this(GlobalContext.get().koin.get<FeedbackRepository>())

    val feedbackLiveData = MutableLiveData<String>()

    fun getFeedback(beanSup: FeedbackRequest) =
        launchUI {
            // withContext suspends until the fetch finishes, then hands its result back in the
            // launching coroutine's context, where the live data is set.
            val result = withContext(Dispatchers.IO) {
                feedbackRepository.fetchFeedback(beanSup)
            }
            // Only a Success result updates the live data; any other result leaves the previous
            // value, so observers get no signal on failure.
            if (result is ApiResult.Success) {
                feedbackLiveData.value = result.data
            }
        }
}
