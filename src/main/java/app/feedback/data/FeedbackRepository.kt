/*
 * Forwards a FeedbackRequest to the injected ApiRepository and returns its ApiResult<String> as
 * received, whether success or failure. fetchFeedback is a second name for the same call.
 */
package app.feedback.data

import com.obmeren.ocr.FeedbackRequest
import com.scanapp.model.result.ApiResult

class FeedbackRepository (
    private val feedbackRemoteDataSource: app.auth.remote.ApiRepository) {

    suspend fun feedback(request: FeedbackRequest) : ApiResult<String>{
        val result = feedbackRemoteDataSource.feedback(request)
        if(result is  ApiResult.Success){

        }
        return result
    }

    /** [feedback] under the name the feedback view model calls. */
    suspend fun fetchFeedback(request: FeedbackRequest) = feedback(request)

}
