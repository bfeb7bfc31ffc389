package app.core.data.util

import app.auth.remote.ApiRepository
import com.obmeren.ocr.LoginResponse
import com.scanapp.model.result.ApiResult

/**
 * Login repository of the login view model: the SMS code and the phone login, over the remote
 * source.
 */
class LoginRepository(private val remote: ApiRepository = ApiRepository()) {

    /** Logs in with [phone] and the SMS [code]; [map] goes along as headers. */
    suspend fun verifyCode(map: Map<String, Any>, phone: String, code: String): ApiResult<LoginResponse> =
        remote.login(map, phone, code)

    /** Asks the server to send an SMS code to [phone]. */
    suspend fun getSms(headers: Map<String, Any>, phone: String, from: String): ApiResult<Any> =
        remote.getSMS(headers, phone, from)
}
