/*
 * Saves a changed file record, then tells observers the step has finished.
 */
package com.jj.scan.starflash.vm

import app.db.dao.FileEntity

suspend fun SimpleCameraViewModel.updateFileAndNotify(photoDaoBean: FileEntity, keyEvent: String) {

    // ------------------------------ 更新参数信息 -----------------

    cameraRepository
        .updateFile(photoDaoBean)


    // ----------------------- 更新界面视图 ---------------------------

    resultKey.value = keyEvent

}
