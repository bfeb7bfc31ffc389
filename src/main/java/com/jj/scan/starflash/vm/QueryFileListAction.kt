package com.jj.scan.starflash.vm

/**
 * The list is replaced wholesale by the repository query result, not merged.
 */
suspend fun SimpleCameraViewModel.loadFileList() {
    val data = photoDaoBeanList
    data.value =  cameraRepository
        .getFiles()
}
