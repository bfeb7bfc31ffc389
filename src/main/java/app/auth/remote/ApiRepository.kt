/*
 * Wraps the remote service in suspend methods that return ApiResult. Login, feedback and SMS
 * requests go through safeApiCall to a private helper, which builds an ApiClient(1) and calls the
 * service. A response code of 200 becomes Success carrying the response data, and any other code
 * becomes Error holding an IOException. The five recognition calls skip both the wrapper and the
 * code check: they pass the authorization and body straight on and wrap the reply in Success. The
 * class holds no fields, and each call builds its own ApiClient.
 */
package app.auth.remote

import app.model.remote.api.service.CarResponse
import app.model.remote.api.service.SealResponse as SealIdentyResponse
import app.net.remote.api.service.ApiClient
import app.util2.safeApiCall
import com.obmeren.ocr.CarQualityResponse
import com.obmeren.ocr.FeedbackRequest
import com.obmeren.ocr.LocationIdentyResponse
import com.obmeren.ocr.LoginResponse
import com.obmeren.ocr.RedWineResponse
import com.scanapp.model.result.ApiResult
import java.io.IOException

class ApiRepository {

    suspend fun login(
        map: Map<String, Any>,
        phone: String,
        code: String
    ): ApiResult<LoginResponse> =
        safeApiCall { requestLogin(map, phone, code) }

    /**
     * Runs inside safeApiCall from login, so this body only maps the service reply to an
     * ApiResult.
     */
    private suspend fun requestLogin(
        map: Map<String, Any>,
        phone: String,
        code: String
    ): ApiResult<LoginResponse> {
        // The service takes phone and code before the map, which is the reverse of this method's
        // parameter order.
        val response = ApiClient(1).service
            .phoneLogin(phone, code, map)
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            // Only the message text reaches the caller; the numeric response code is not kept in
            // the error.
            ApiResult.Error( IOException(response.message.toString()))
        }
    }
    suspend fun feedback(beanSup: FeedbackRequest): ApiResult<String> =
        safeApiCall { requestFeedback(beanSup) }
    private suspend fun requestFeedback(beanSup: FeedbackRequest): ApiResult<String> {
        val response = ApiClient(1).service
            .addFeedback(beanSup)
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            // The reply message is appended directly after the fixed text, with no separator
            // between them.
            ApiResult.Error( IOException("Failed to get feedback" + response.message))
        }
    }

    //获取验证码
    suspend fun getSMS(
        headers: Map<String, Any>,
        phone: String,
        from: String
    ): ApiResult<Any> =
        safeApiCall { requestSMS(headers, phone, from) }

    private suspend fun requestSMS(headers: Map<String, Any>,
                                   phone: String,
                                   from: String): ApiResult<Any> {
        // Headers go first here, unlike phoneLogin, where the map comes last.
        val response = ApiClient(1).service.sendAuthSms(headers, phone, from)
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error( IOException(response.message.toString()))
        }
    }
    /**
     * Without safeApiCall, an exception thrown by the call is not caught here and reaches the
     * caller. The response is returned as Success whatever it contains.
     */
    suspend fun locationIdenty(authorization: String, body: HashMap<String,String>): ApiResult<LocationIdentyResponse> {
        val response= ApiClient(1).service.identifyLocation(authorization, body)
        return ApiResult.Success(response)
    }

    suspend fun sealIdenty(authorization: String, body: HashMap<String,String>): ApiResult<SealIdentyResponse> {
        val response= ApiClient(1).service.recognizeSeal(authorization, body)
        return ApiResult.Success(response)
    }
    suspend fun redWine(authorization: String, body: HashMap<String,String>): ApiResult<RedWineResponse> {
        val response= ApiClient(1).service.recognizeRedWine(authorization, body)
        return ApiResult.Success(response)
    }

    suspend fun carIdenty(authorization: String, body: HashMap<String,String>): ApiResult<CarResponse> {
        val response= ApiClient(1).service.recognizeCar(authorization, body)
        return ApiResult.Success(response)
    }

    suspend fun carQuality(authorization: String, body: HashMap<String,String>): ApiResult<CarQualityResponse> {
        // carQuality sends its request to the vehicle certificate endpoint.
        val response= ApiClient(1).service.recognizeVehicleCertificate(authorization, body)
        return ApiResult.Success(response)
    }

    /** The recognitions under the names the camera repository calls. */
    suspend fun identifyCar(authorization: String, body: HashMap<String, String>) = carIdenty(authorization, body)

    /**
     * Each alias returns exactly what the method it forwards to returns, with the same arguments.
     */
    suspend fun queryCarQuality(authorization: String, body: HashMap<String, String>) = carQuality(authorization, body)

    suspend fun identifyLocation(authorization: String, body: HashMap<String, String>) = locationIdenty(authorization, body)

    suspend fun queryRedWine(authorization: String, body: HashMap<String, String>) = redWine(authorization, body)

    suspend fun identifySeal(authorization: String, body: HashMap<String, String>) = sealIdenty(authorization, body)
}
