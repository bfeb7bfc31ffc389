package com.jj.scan.starflash.vm

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.db.dao.FileEntity
import app.feedback.data.ApiRepository
import app.network.data.model.response.AgreementPrefs
import app.network.data.model.response.QueryResponse
import com.jj.scan.starflash.vm.base.SimpleBaseViewModel
import com.obmeren.ocr.BusinessLicenseResponse
import com.obmeren.ocr.CarQualityResponse
import com.recognition.bean.CardTypeItem
import com.obmeren.ocr.LocationIdentyResponse
import com.obmeren.ocr.RedWineResponse
import com.recognition.bean.result.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SimpleCameraViewModel(private val cameraRepository: ApiRepository) : SimpleBaseViewModel() {
    var cardTypes = MutableLiveData<MutableList<CardTypeItem>>()
    var cardTypeNames = MutableLiveData<List<String>>()


    val redWineResult = MutableLiveData<RedWineResponse>()
    fun redWine(access_token: String, body: HashMap<String, String>) = launchUI {

        // The request runs on the IO dispatcher, and the result is posted back on the calling
        // coroutine's context. This is needed because the value setter must run on the main
        // thread.
        val result = withContext(Dispatchers.IO) {
            redWineRequest(cameraRepository, access_token, body)
        }

        // On a non-success result the LiveData is left unchanged. Observers get no callback and
        // keep the last value.
        if (result is ApiResult.Success) {
            // 处理 redWine 成功返回的数据
            redWineResult.value = result.data
        }

    }
    val carQualityResult = MutableLiveData<CarQualityResponse>()
    fun carQuality(access_token: String, body: HashMap<String, String>) = launchUI {

        val result = withContext(Dispatchers.IO) {
            carQualityRequest(cameraRepository, access_token, body)
        }

        if (result is ApiResult.Success) {
            // 处理 carQuality 成功返回的数据
            carQualityResult.value = result.data
        }

    }
    val locationResult = MutableLiveData<LocationIdentyResponse>()
    fun locationIdenty(access_token: String, body: HashMap<String, String>) = launchUI {

        val result = withContext(Dispatchers.IO) {
            locationIdentyRequest(cameraRepository, access_token, body)
        }

        if (result is ApiResult.Success) {
            // 处理 locationIdenty 成功返回的数据
            locationResult.value = result.data
        }

    }

    val sealResult = MutableLiveData<AgreementPrefs>()

    fun carIdenty(access_token: String, body: HashMap<String, String>) = launchUI {
        val result = withContext(Dispatchers.IO) {
            carIdentyRequest(cameraRepository, access_token, body)
        }
        if (result is ApiResult.Success) {
            sealResult.value = result.data
        }
    }


    val queryResult = MutableLiveData<QueryResponse>()
    fun sealIdenty(access_token: String, body: HashMap<String, String>) = launchUI {

        val result = withContext(Dispatchers.IO) {
            sealIdentyRequest(cameraRepository, access_token, body)
        }

        if (result is ApiResult.Success) {
            // 处理 sealIdenty 成功返回的数据
            queryResult.value = result.data
        }

    }

    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse>()
    var fileName = MutableLiveData<String>()
    var fileId = MutableLiveData<Long>()
    var currentFile = MutableLiveData<FileEntity?>()

    fun updateFile(
        photoDaoBean: FileEntity,
        keyEvent: String
    ) = launchUI {

        // start this operation with a fresh LiveData
        fileName = MutableLiveData()

        // This is a separate child coroutine of viewModelScope, so it can still be running after
        // launchUI's block has returned.
        viewModelScope.launch {
            updateFileRequest(
                cameraRepository, photoDaoBean, keyEvent
            )
        }
    }

    fun deleteFile(
        photoDaoBean: FileEntity,
        keyEvent: String
    ) = launchUI {

        // This swaps in a new object just as updateFile does, so fileName observers must be
        // attached again after each delete.
        fileName = MutableLiveData()

        viewModelScope.launch {
            deleteFileRequest(
                cameraRepository, photoDaoBean, keyEvent
            )
        }
    }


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
        // The list holds nine items, and only the first one is created with true.
        cardTypes.value = list
    }

    fun queryFile(id: Int) = launchUI {
        // Replacing the LiveData object drops every observer attached to the previous instance.
        // Observers must subscribe again after this call, or they never see the queried file.
        currentFile = MutableLiveData()
        viewModelScope.launch {
            queryFileRequest(cameraRepository, id)
        }
    }

    /**
     * Here queryFilePageRequest is evaluated at the call site and its result is passed to launchUI
     * as an argument. It is not wrapped in a lambda.
     */
    fun queryFilePage(page: Int, size: Int) = launchUI(
        queryFilePageRequest(page, size, cameraRepository)
    )

    var photoDaoBeanList = MutableLiveData<List<FileEntity>>()
    fun insertFile(
        photoDaoBean: FileEntity,
        keyEvent: String
    ) = launchUI {

        // Both fields get new LiveData objects before the insert starts. Anything observing the
        // old objects will not be notified of this insert's name or id.
        fileName = MutableLiveData()
        fileId = MutableLiveData()

        viewModelScope.launch {
            insertFileRequest(
                keyEvent, cameraRepository, photoDaoBean
            )
        }
    }

    /**
     * The tag argument is not used. Every call runs the same query.
     */
    fun queryFileList(tag: String? = null) = launchUI {
        viewModelScope.launch {
            queryFileListRequest(cameraRepository)
        }
    }
}
