/*
 * Holds a camera screen's state as LiveData: recognition results for five content types, the
 * card-type list, and the outcome of file inserts, updates, deletes and queries. recognize first
 * gets a cloud token through OcrTokenHelper, Base64-encodes the picture and picks one of five
 * request methods by content type. Each of those runs its request on the IO dispatcher and posts
 * only a successful result to its own LiveData. The file methods start coroutines in
 * viewModelScope that call insertFile, updateFileAndNotify, deleteFileAndNotify, queryFileResult
 * or loadFileList, and resultKey is the one signal shared by inserts, updates and deletes.
 */
package com.jj.scan.starflash.vm

import android.annotation.SuppressLint
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.db.dao.FileEntity
import app.feedback.data.CameraRepository
import app.ocr.core.listener.OcrTokenHelper
import com.core.application.App
import app.model.remote.api.service.CarResponse
import app.model.remote.api.service.SealResponse
import com.jj.scan.starflash.vm.base.SimpleBaseViewModel
import com.obmeren.ocr.BusinessLicenseResponse
import com.obmeren.ocr.CarQualityResponse
import com.recognition.bean.CardTypeItem
import com.obmeren.ocr.LocationIdentyResponse
import com.obmeren.ocr.RedWineResponse
import com.scanapp.model.result.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext
import java.io.File

/**
 * The repository is passed in directly; the secondary constructor resolves it from Koin's global
 * context, so Koin must already be started before a no-argument instance is built.
 */
class SimpleCameraViewModel(val cameraRepository: CameraRepository) : SimpleBaseViewModel() {

    /** For definitions that build it without arguments: the repository comes from Koin. */
    constructor() : this(GlobalContext.get().koin.get<CameraRepository>())

    /**
     * Filled only by getCardType, which replaces it with a fresh list on each call.
     */
    var cardTypes = MutableLiveData<MutableList<CardTypeItem>>()
    var cardTypeNames = MutableLiveData<List<String>>()


    val redWineResult = MutableLiveData<RedWineResponse>()
    /**
     * Runs the request on Dispatchers.IO, then sets the LiveData back in the launching coroutine,
     * and only on success. Any ApiResult that is not Success leaves redWineResult at its previous
     * value, so observers see no change on failure. carQuality, locationIdenty, carIdenty and
     * sealIdenty follow the same pattern with their own LiveData.
     */
    fun redWine(access_token: String, body: HashMap<String, String>) = launchUI {

        val result = withContext(Dispatchers.IO) {
            redWineResult(access_token, body)
        }

        if (result is ApiResult.Success) {
            // 处理 redWine 成功返回的数据
            redWineResult.value = result.data
        }

    }
    val carQualityResult = MutableLiveData<CarQualityResponse>()
    fun carQuality(access_token: String, body: HashMap<String, String>) = launchUI {

        val result = withContext(Dispatchers.IO) {
            carQualityResult(access_token, body)
        }

        if (result is ApiResult.Success) {
            // 处理 carQuality 成功返回的数据
            carQualityResult.value = result.data
        }

    }
    val locationResult = MutableLiveData<LocationIdentyResponse>()
    fun locationIdenty(access_token: String, body: HashMap<String, String>) = launchUI {

        val result = withContext(Dispatchers.IO) {
            locationIdentyResult(access_token, body)
        }

        if (result is ApiResult.Success) {
            // 处理 locationIdenty 成功返回的数据
            locationResult.value = result.data
        }

    }

    val carResult = MutableLiveData<CarResponse>()

    fun carIdenty(access_token: String, body: HashMap<String, String>) = launchUI {
        val result = withContext(Dispatchers.IO) {
            carIdentyResult(access_token, body)
        }
        if (result is ApiResult.Success) {
            carResult.value = result.data
        }
    }


    val sealResult = MutableLiveData<SealResponse>()
    fun sealIdenty(access_token: String, body: HashMap<String, String>) = launchUI {

        val result = withContext(Dispatchers.IO) {
            sealIdentyRequest(access_token, body)
        }

        if (result is ApiResult.Success) {
            // 处理 sealIdenty 成功返回的数据
            sealResult.value = result.data
        }

    }

    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse>()
    /**
     * resultKey is the single LiveData returned by saveResult, getUpdateResult and deleteResult.
     * An observer of any of them also receives the keys of the other operations and must tell them
     * apart by the key value.
     */
    var resultKey = MutableLiveData<String>()
    var fileId = MutableLiveData<Long>()
    var currentFile = MutableLiveData<FileEntity?>()

    fun updateFile(
        photoDaoBean: FileEntity,
        keyEvent: String
    ) = launchUI {

        // The update is started as a separate coroutine in viewModelScope inside the launchUI
        // block, so the outer block returns without waiting for it to finish.
        viewModelScope.launch {
            updateFileAndNotify(
                photoDaoBean, keyEvent
            )
        }
    }

    fun deleteFile(
        photoDaoBean: FileEntity,
        keyEvent: String
    ) = launchUI {

        viewModelScope.launch {
            deleteFileAndNotify(
                photoDaoBean, keyEvent
            )
        }
    }


    /**
     * Builds nine fixed entries in a set order, and only the first one, bank card, is created with
     * true.
     */
    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchUI {
        val list = mutableListOf<CardTypeItem>()

        list.add(CardTypeItem("银行卡", true))
        list.add(CardTypeItem("身份证", false))
        list.add(CardTypeItem("户口本", false))
        list.add(CardTypeItem("户口本(双拼)", false))
        list.add(CardTypeItem("护照", false))
        list.add(CardTypeItem("驾驶证", false))
        list.add(CardTypeItem("行驶证", false))
        list.add(CardTypeItem("卡证", false))
        list.add(CardTypeItem("卡证(双拼)", false))
        cardTypes.value = list
    }

    fun queryFile(id: Int) = launchUI {
        viewModelScope.launch {
            queryFileResult(id)
        }
    }

    /**
     * Loads the file list into photoDaoBeanList; page and size are not used.
     */
    fun queryFilePage(page: Int = 0, size: Int = 0) = launchUI {
        loadFileList()
    }

    var photoDaoBeanList = MutableLiveData<List<FileEntity>>()
    fun insertFile(
        photoDaoBean: FileEntity,
        keyEvent: String
    ) = launchUI {

        viewModelScope.launch {
            // This calls the overload taking (String, FileEntity), with the arguments swapped.
            // Passing them in this method's own order would make it call itself.
            insertFile(
                keyEvent, photoDaoBean
            )
        }
    }

    fun queryFileList(tag: String? = null) = launchUI {
        viewModelScope.launch {
            loadFileList()
        }
    }

    /** The key of the latest insert, update or delete, once it is done. */
    val saveResult: MutableLiveData<String> get() = resultKey

    /** The row id of the latest insert made with an id-returning key. */
    @JvmName("fileIdLiveData")
    fun getFileId() = fileId

    /** The key of the latest update or delete, once it is done. */
    @JvmName("updateResultLiveData")
    fun getUpdateResult() = resultKey

    /** The file list loaded by queryFilePage / queryFileList. */
    @JvmName("loadResultLiveData")
    fun getLoadResult() = photoDaoBeanList

    fun deleteResult() = resultKey

    /**
     * saveItem, updateItem, updateDocument and deleteDocument only forward to insertFile,
     * updateFile and deleteFile with the same arguments.
     */
    fun saveItem(photoDaoBean: FileEntity, keyEvent: String) = insertFile(photoDaoBean, keyEvent)

    fun updateItem(photoDaoBean: FileEntity, keyEvent: String) = updateFile(photoDaoBean, keyEvent)

    fun updateDocument(photoDaoBean: FileEntity, keyEvent: String) = updateFile(photoDaoBean, keyEvent)

    fun deleteDocument(photoDaoBean: FileEntity, keyEvent: String) = deleteFile(photoDaoBean, keyEvent)

    /**
     * Recognises the picture at [path] by content type: 3 red wine, 7 vehicle certificate,
     * 8 landmark, 9 car, 10 seal. It gets the cloud token first and sends the picture as Base64;
     * the answer comes on the matching LiveData. Without a token that LiveData gets null.
     */
    fun recognize(contentType: Int, path: String) {
        OcrTokenHelper.start(App.getInstance(), null, 1, object : OcrTokenHelper.TokenCallback {
            override fun onSuccess(token: String?) {
                // A null or empty token is handled like a failure: the matching LiveData gets null
                // and no request is sent.
                if (token.isNullOrEmpty()) {
                    onError(null)
                    return
                }
                val body = HashMap<String, String>()
                // The whole file is read into memory here, only after a token has arrived. NO_WRAP
                // keeps the Base64 text free of line breaks, so it goes out as a single form
                // value.
                body["image"] = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)
                // viewModelScope runs on the main dispatcher, which the request methods need
                // because they set LiveData.value, and that is allowed only on the main thread.
                viewModelScope.launch {
                    // Any other contentType matches no branch. For example, 5 with a valid token
                    // sends nothing and changes no LiveData.
                    when (contentType) {
                        3 -> redWine(token, body)
                        7 -> carQuality(token, body)
                        8 -> locationIdenty(token, body)
                        9 -> carIdenty(token, body)
                        10 -> sealIdenty(token, body)
                    }
                }
            }

            override fun onError(message: String?) {
                // The null is set on the main dispatcher for the same reason. For an unmatched
                // contentType, nothing is set.
                viewModelScope.launch {
                    when (contentType) {
                        3 -> redWineResult.value = null
                        7 -> carQualityResult.value = null
                        8 -> locationResult.value = null
                        9 -> carResult.value = null
                        10 -> sealResult.value = null
                    }
                }
            }
        })
    }
}
