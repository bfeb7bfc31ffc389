/*
 * Loads the file with the given id from cameraRepository into currentFile.
 */
package com.jj.scan.starflash.vm

suspend fun SimpleCameraViewModel.queryFileResult(id : Int) {
    currentFile.value = cameraRepository.getFile(id)
}
