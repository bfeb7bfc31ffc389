package app.feedback.data

import com.network.api.FeedbackRequest
import com.network.api.result.ApiResult

class FeedbackRepository (
    private val feedbackRemoteDataSource: app.feedback.data.source.ApiRepository) {

    /**
     * Returns the remote result unchanged, success or failure, so callers must handle both
     * outcomes.
     */
    suspend fun feedback(request: FeedbackRequest) : ApiResult<String>{
        val result = feedbackRemoteDataSource.feedback(request)
        if(result is  ApiResult.Success){

        }
        return result
    }

}
