package com.jj.scan.starflash.vm

import com.obmeren.ocr.CarQualityResponse
import com.scanapp.model.result.ApiResult

/**
 * 车辆质量识别结果
 * @receiver SimpleCameraViewModel
 * @param accessToken String
 * @param body HashMap<String, String>
 * @return ApiResult<CarQualityResponse?>
 */
suspend fun SimpleCameraViewModel.carQualityResult(accessToken:String, body: HashMap<String,String> ):ApiResult<CarQualityResponse?>{
   // Forwards the token and body unchanged to the repository; the result, including a null
   // response, is returned to the caller without checks.
   return cameraRepository.queryCarQuality(accessToken,body)
}
