/*
 * Declares the Retrofit endpoints as suspend functions. Relative paths go to the app's own backend
 * and resolve against the base URL of the client that builds the interface. Absolute URLs call
 * image recognition, OCR and picture translation on aip.baidubce.com, each with an access_token
 * query parameter. Backend calls return SimpleApiResult wrappers, while the recognition calls
 * return their own response types.
 */
package app.net.remote.api.service

import com.jj.scan.starflash.apiFast.SimpleApiResult
import com.obmeren.ocr.CarQualityResponse
import com.obmeren.ocr.FeedbackRequest
import com.obmeren.ocr.LoginResponse
import com.obmeren.ocr.ProtocolConfig
import com.obmeren.ocr.ConfigInfo
import com.obmeren.ocr.ConfigQuery
import com.obmeren.ocr.LocationIdentyResponse
import com.obmeren.ocr.RedWineResponse
import com.obmeren.ocr.TranslationResponse

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import app.model.remote.api.service.CarResponse
import app.model.remote.api.service.SealResponse

/**
 * Keeps Kotlin from emitting wildcard types for the Map and HashMap parameters, so Retrofit reads
 * the declared types.
 */
@JvmSuppressWildcards
interface ApiService{

    /**
     * The converter on the building client serializes the ConfigQuery into the request body.
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getConfigInfoList(@Body body: ConfigQuery): SimpleApiResult<ConfigInfo>

    /**
     * 游客注册
     */
    @POST("ntyyap/agmbrv/user/touristsRegisterOrGetInfo.json")
    suspend fun registerTourist(
        @Body body: Map<String, Any>,
        @Header("reqimei") imei: String
    ): SimpleApiResult<LoginResponse>


    /**
     * This is a relative path, so it goes to the client's base URL, not to aip.baidubce.com. The
     * map entries become query parameters, and the response is left untyped.
     */
    @POST("oauth/2.0/token")
    suspend fun fetchToken(@QueryMap params: Map<String, Any>): Any

    /**
     * The absolute URL overrides the base URL. The fields are sent form-encoded in the body, and
     * the token as a query parameter.
     */
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/car")
    @FormUrlEncoded
    suspend fun recognizeCar(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): CarResponse


    /**
     * Each PartMap entry becomes a part named by its key. The unnamed Part must already carry its
     * own content-disposition.
     */
    @Multipart
    @POST("https://aip.baidubce.com/file/2.0/mt/pictrans/v1")
    suspend fun translate(
        @Query("access_token") accessToken: String,
        @PartMap parts: HashMap<String, RequestBody>,
        @Part body: MultipartBody.Part
    ): SimpleApiResult<TranslationResponse>

    /**
     * Uses the same form-encoded pattern as recognizeCar.
     */
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/landmark")
    @FormUrlEncoded
    suspend fun identifyLocation(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): LocationIdentyResponse

    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/redwine")
    @FormUrlEncoded
    suspend fun recognizeRedWine(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): RedWineResponse


    /**
     * Header names and values come from the caller's map. The phone number and sender are sent as
     * query parameters.
     */
    @POST("ntyyap/agmbrv/user/sendAuthSms.json")
    suspend fun sendAuthSms(
        @HeaderMap fields: Map<String, Any>,
        @Query("phoneNumber") phoneNumber: String,
        @Query("from") from: String
    ): SimpleApiResult<Any?>


    @POST("ntyyap/agmbrv/user/phoneLoginAccount.json")
    suspend fun phoneLogin(
        @Query("phoneNumber") phoneNumber: String,
        @Query("code") code: String,
        @HeaderMap fields: Map<String, Any>
    ): SimpleApiResult<LoginResponse>

    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/vehicle_certificate")
    @FormUrlEncoded
    suspend fun recognizeVehicleCertificate(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): CarQualityResponse

    /**
     * Takes no parameters, so the POST goes out with an empty body.
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun fetchConfig(): SimpleApiResult<List<ProtocolConfig>>


    /**
     * Uses the same form-encoded pattern as recognizeCar, parsed into SealResponse.
     */
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/seal")
    @FormUrlEncoded
    suspend fun recognizeSeal(
        @Query("access_token") accessToken: String,
        @FieldMap params: HashMap<String, String>
    ): SealResponse

    /**
     * The FeedbackRequest is serialized into the body, and the result's data is a String.
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun addFeedback(@Body body: FeedbackRequest): SimpleApiResult<String>
}
