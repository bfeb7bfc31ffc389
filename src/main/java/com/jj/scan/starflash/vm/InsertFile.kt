/*
 * Saves the record through cameraRepository and suspends until done, then hands observers either
 * the new id or the key.
 */
package com.jj.scan.starflash.vm

import app.db.dao.FileEntity

/**
 * 插入文件：这几个事件发布插入结果，其余事件在插入后发布事件名
 */
suspend fun SimpleCameraViewModel.insertFile(keyEvent: String, photoDaoBean:FileEntity){
    when(keyEvent){
        "save_id_insert","complate_insert_flod","save_tensile_insert"->{
            fileId.value=cameraRepository.insertFile(photoDaoBean)
        }
        else ->{
            cameraRepository.insertFile(photoDaoBean)
            // Set only after the insert returns, so the record is stored before observers react.
            resultKey.value=keyEvent

        }
    }
}
