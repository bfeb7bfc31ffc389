package com.jj.scan.starflash.vm

import app.entity.data.AgreementPrefs
import com.nvjbjg.qllsmm.bbsjjjse.LLASSVK
import java.util.HashMap

/**
 * Passes the token and request body straight to the repository; no checks or retries here.
 */
suspend fun SimpleCameraViewModel.carIdentyResult(accessToken: String, body: HashMap<String, String>): LLASSVK<AgreementPrefs> {
    return cameraRepository.carIdenty(accessToken,body)
}
