/*
 * Passes the access token and string-map body to cameraRepository.identifyCar and returns its
 * ApiResult unchanged.
 */
package com.jj.scan.starflash.vm

import app.model.remote.api.service.CarResponse
import com.scanapp.model.result.ApiResult
import java.util.HashMap

suspend fun SimpleCameraViewModel.carIdentyResult(accessToken: String, body: HashMap<String, String>): ApiResult<CarResponse> {
    return cameraRepository.identifyCar(accessToken,body)
}
