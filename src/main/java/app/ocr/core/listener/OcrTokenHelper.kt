/*
 * Obtains an OCR access token from stored AK/SK credentials, first fetching the credentials when
 * preferences lack them. start saves the context and callbacks in the singleton's fields and reads
 * the credentials from PrefsUtil. It then either calls getAccount, which saves the fetched pair
 * and runs initAccessToken on the UI thread, or calls initAccessToken directly. Because all state
 * lives in the object, calling start again before the first call finishes replaces the callbacks
 * that the first request will report to.
 */
package app.ocr.core.listener

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.google.gson.Gson
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro

import org.json.JSONObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.runOnUiThread

import app.util2.PrefsUtil
import app.util2.StringUtils
import app.data.prefs.OcrTokenPrefs
import app.net.remote.api.service.ApiClient

@SuppressLint("StaticFieldLeak")
object OcrTokenHelper {

    /**
     * The last Context given to start, used for the SDK call, for toasts and for UI-thread
     * dispatch.
     */
    private var context: Context? = null
    private var resultCallback: ResultCallback? = null
    private var tokenCallback: TokenCallback? = null

    private var baiduAk: String? = null
    private var baiduSk: String? = null

    interface ResultCallback {
        fun onResult(result: Boolean?)
    }

    interface TokenCallback {
        fun onSuccess(token: String?)
        fun onError(message: String?)
    }

    /** The token callback under the name the camera callbacks implement. */
    interface Callback : TokenCallback

    /** [start] under the name the camera callbacks call. */
    fun getAccessToken(context: Context?, resultCallback: ResultCallback?, type: Int, callback: TokenCallback?) =
        start(context, resultCallback, type, callback)

    /**
     * Both credentials must be non-empty to skip the account lookup; if either one is empty,
     * getAccount fetches and overwrites both.
     */
    fun start(
        context: Context?,
        resultCallback: ResultCallback?,
        type: Int,
        tokenCallback: TokenCallback?
    ) {
        this.resultCallback = resultCallback
        this.context = context
        this.tokenCallback = tokenCallback
        baiduAk = PrefsUtil.getString("baidu_ak")
        baiduSk = PrefsUtil.getString("baidu_sk")
        if (StringUtils.isEmpty(baiduAk) || StringUtils.isEmpty(baiduSk)) {
            getAccount(type)
        } else {
            initAccessToken(type)
        }
    }

    /*
    * 初始化带Ak，SK的baidu
    * */
    private fun initAccessToken(type: Int) {
        // Type 1 requests the token over HTTP and reports only through tokenCallback;
        // resultCallback is never called on this path.
        if (type == 1) {
            // Because the launch runs on Dispatchers.IO, tokenCallback is invoked on a background
            // thread, not the main thread.
            val scope1 = CoroutineScope(Dispatchers.IO)
            scope1.launch {
                try {
                    val request = ApiClient(3).service
                    // If baiduAk or baiduSk is null, the !! throws, and the catch below turns that
                    // into an onError call.
                    val access = request.fetchToken(
                        hashMapOf<String, Any>(
                            "grant_type" to "client_credentials",
                            "client_id" to baiduAk!!,
                            "client_secret" to baiduSk!!
                        )
                    )
                    // The response is serialised back to JSON and parsed so access_token can be
                    // read whatever its type; getString throws JSONException when the field is
                    // absent, which also ends in onError.
                    val dataString = Gson().toJson(access)
                    val obj = JSONObject(dataString)
                    val accessToken = obj.getString("access_token")
                    if (accessToken.isNotEmpty()) {
                        Log.e("AK，SK方式获取token成功", "信息")
                        OcrTokenPrefs.setTokenValid(true)
                        tokenCallback?.onSuccess(accessToken)
                    } else {
                        tokenCallback?.onError(dataString)
                    }
                } catch (e: Exception) {
                    tokenCallback?.onError(e.toString())
                }
            }

        } else { //初始化baidu
            // On this SDK path, the SDK holds the token it obtained, and the outcome is reported
            // to both callbacks, the boolean first.
            OCR.getInstance(context).initAccessTokenWithAkSk(object :
                OnResultListener<AccessToken> {
                override fun onResult(result: AccessToken) {
                    Log.e("AK，SK方式获取token成功", "信息")
                    OcrTokenPrefs.setTokenValid(true)
                    resultCallback?.onResult(true)
                    tokenCallback?.onSuccess(result.accessToken)
                }

                override fun onError(error: OCRError) {
                    error.printStackTrace()
                    Log.e("AK，SK方式获取token失败", error.message.toString())
                    // Only these two error codes show a toast; any other error is reported through
                    // the callbacks alone.
                    when (error.errorCode) {
                        283504 -> showToast(context, "请检查网络是否连接!")
                        283602 -> showToast(context, "请确保不要改变设备的本地时间!")
                    }
                    // A failure also clears the token flag, so a later success is required to set
                    // it again.
                    OcrTokenPrefs.setTokenValid(false)
                    resultCallback?.onResult(false)
                    tokenCallback?.onError(error.message)
                }
            }, context, baiduAk, baiduSk)
        }
    }

    /**
     * 通过KeyInfro获取百度AK、SK并保存
     */
    private fun getAccount(type: Int) {
        // On error() only tokenCallback hears of the failure; resultCallback is not called on that
        // branch.
        KeyInfro.getAcccount("YOUR_APP_KEY", false, "YOUR_ACCOUNT", object : AccountCallBack() {
            override fun baiduInfro(ak: String?, sk: String?) {
                baiduAk = ak
                baiduSk = sk//获取ak sk
                PrefsUtil.putString("baidu_ak", ak)
                PrefsUtil.putString("baidu_sk", sk)
                // The credentials are saved before initialising, so the next start skips this
                // lookup; if context is null, initAccessToken never runs and neither callback
                // fires.
                context?.runOnUiThread { initAccessToken(type) }
            }

            override fun error() {
                tokenCallback?.onError("get id failed")
            }

        })
    }

    /*
    * 在主线程弹出Toast
    * */
    private fun showToast(context: Context?, text: String) {
        // Toasts must be shown on the main thread because SDK callbacks may arrive on another
        // thread; with a null context nothing is shown.
        context?.runOnUiThread { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    }
}
