/*
 * Forwards the token and fields to the repository's seal identification and returns its result.
 */
package com.jj.scan.starflash.vm

import java.util.HashMap

suspend fun SimpleCameraViewModel.sealIdentyRequest(accessToken: String, body: HashMap<String, String>) = cameraRepository.identifySeal(accessToken, body)
