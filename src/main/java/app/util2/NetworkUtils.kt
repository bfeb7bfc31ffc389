package app.util2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.core.application.App
import com.scanapp.model.result.ApiResult as NetworkResult
import kotlinx.coroutines.CancellationException

// 네트워크 연결 상태 확인
fun isNetworkAvailable(): Boolean {
    val connectivityManager = App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)
            as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (connectivityManager == null) return false
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // Only Wi-Fi, cellular and Ethernet count as available; other transports such as VPN-only
        // or Bluetooth give false.
        return capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || // Wi-Fi
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || // 모바일 데이터
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) // 이더넷
                )
    } else {
        // Below API 23 the older activeNetworkInfo path is used, and only mobile or Wi-Fi types
        // count.
        if (connectivityManager == null) return false
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && (
                networkInfo.type == ConnectivityManager.TYPE_MOBILE ||
                networkInfo.type == ConnectivityManager.TYPE_WIFI
                )
    }
}

suspend fun <T : Any> safeApiCall(apiCall: suspend () -> NetworkResult<T>): NetworkResult<T> {
    // Every Exception except CancellationException is caught and returned as an Error result
    // instead of being rethrown to the caller; a cancellation is rethrown so the caller stops.
    return try {
        apiCall.invoke() // API 호출
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // 네트워크 오류 등 예외 발생 시 에러 반환
        NetworkResult.Error(e)
    }
}
