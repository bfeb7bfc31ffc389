/*
 * Replaces the observed file list with the repository's current files.
 */
package com.jj.scan.starflash.vm

suspend fun SimpleCameraViewModel.loadFileList() {
    photoDaoBeanList.value =  cameraRepository
        .getFiles()
}
