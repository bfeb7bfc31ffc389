/*
 * Deletes a file record, then tells observers the step has finished.
 */
package com.jj.scan.starflash.vm

import app.db.dao.FileEntity

suspend fun SimpleCameraViewModel.deleteFileAndNotify(photoDaoBean: FileEntity, keyEvent: String) {

    // ------------------------------ 更新参数信息 -----------------

    cameraRepository
        .removeFile(photoDaoBean)

    // ----------------------- 更新界面视图 ---------------------------

   resultKey.value = keyEvent

}
