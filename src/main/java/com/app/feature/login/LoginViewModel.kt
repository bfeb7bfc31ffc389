/*
 * Sends SMS-code requests and code verification through the repository on the IO dispatcher,
 * inside coroutines started by launchUI. Each result is then published to LiveData: successes go
 * to smsLiveData or userLiveData, and failures put the exception message on errorLiveData. Both
 * calls share errorLiveData, so an observer cannot tell which request failed.
 */
package com.app.feature.login

import androidx.lifecycle.MutableLiveData
import com.jj.scan.starflash.vm.base.SimpleBaseViewModel
import com.obmeren.ocr.LoginResponse as User
import com.scanapp.model.result.ApiResult
import app.core.data.util.LoginRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext

class LoginViewModel(private val repository: LoginRepository) : SimpleBaseViewModel() {
    /** For definitions that build it without arguments: the repository comes from Koin. */
    constructor() : this(GlobalContext.get().koin.get<LoginRepository>())

    val smsLiveData = MutableLiveData<Any>()
    val userLiveData = MutableLiveData<User>()
    val errorLiveData = MutableLiveData<String>()

    /**
     * The map, phone and code are passed to verifyCode unchanged. A result that is neither Success
     * nor Error leaves every LiveData as it was.
     */
    fun login(map: Map<String, Any>,  phone: String, code: String) = launchUI {
       val result =  withContext(Dispatchers.IO) { repository.verifyCode(map,phone, code) }
        if ( result is ApiResult.Success ) {
                userLiveData.value = result.data
        }else if (result is ApiResult.Error ) {
            // A Throwable's message can be null, so error observers may receive null.
            errorLiveData.value = result.exception.message
        }
    }

    fun getSMS( headers:Map<String, Any>,  phone: String, from:String) = launchUI{
        val result =   withContext(Dispatchers.IO) { repository.getSms(headers,phone,from) }
        if ( result is ApiResult.Success ) {
            smsLiveData.value = result.data
        }else if (result is ApiResult.Error ) {
            errorLiveData.value = result.exception.message
        }
    }

    /** Same as getSMS, under the name the login screen calls. */
    fun requestSms(headers: Map<String, Any>, phone: String, from: String) = getSMS(headers, phone, from)

}
