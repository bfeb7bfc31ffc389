package com.jj.scan.starflash.vm

import com.obmeren.ocr.CarQualityResponse
import com.scanapp.model.result.ApiResult as LLASSVK

/**
 * 车辆质量识别结果
 * @receiver SimpleCameraViewModel
 * @param accessToken String
 * @param body HashMap<String, String>
 * @return LLASSVK<CarQualityResponse?>
 */
suspend fun SimpleCameraViewModel.carQualityResult(accessToken:String, body: HashMap<String,String> ):LLASSVK<CarQualityResponse?>{
   // Forwards the token and body unchanged to the repository; the result, including a null
   // response, is returned to the caller without checks.
   return cameraRepository.queryCarQuality(accessToken,body)
}
