/*
 * Passes the access token and string-map body to cameraRepository.queryRedWine, returning its
 * ApiResult unchanged.
 */
package com.jj.scan.starflash.vm

import com.obmeren.ocr.RedWineResponse
import com.scanapp.model.result.ApiResult
import java.util.HashMap

suspend fun SimpleCameraViewModel.redWineResult(accessToken: String, body: HashMap<String, String>): ApiResult<RedWineResponse> {
    return cameraRepository.queryRedWine(accessToken,body)
}
