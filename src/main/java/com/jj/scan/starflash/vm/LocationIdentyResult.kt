package com.jj.scan.starflash.vm

import com.obmeren.ocr.LocationIdentyResponse
import com.scanapp.model.result.ApiResult

/**
 * 位置识别结果
 * @receiver SimpleCameraViewModel
 * @param accessToken String
 * @param body HashMap<String, String>
 * @return ApiResult<LocationIdentyResponse?>
 */
suspend fun SimpleCameraViewModel.locationIdentyResult(accessToken:String, body: HashMap<String,String> ):ApiResult<LocationIdentyResponse?>{
    // Passes the token and body straight to the repository and returns its wrapped result as is,
    // so callers handle a null response.
    return cameraRepository.identifyLocation(accessToken,body)

}
