/*
 * All instances share the one static results LiveData, which loginByWeChat and loginFailed post
 * to. Each instance shows it through its own MediatorLiveData, which drops the value that was
 * already there when the instance was made. LoginLiveData.loginState is posted 0 when a request
 * starts and 1 when any sign-in ends, whether it succeeded or failed.
 */
package com.mx.brivonix.mine.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mx.brivonix.mine.data.UserInfoEntity
import com.mx.brivonix.mine.data.UserInfoState
import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.Constants
import configs.TokenHelper
import configs.get
import configs.getErrorCode
import configs.getHttp
import configs.getMessage
import livedata.LoginLiveData

/**
 * Sign-in results. Every instance shows the results of sign-ins made after it was created, by
 * whatever instance made them (the login page and WXEntryActivity each make their own).
 */
class UserInfoViewModel : ViewModel() {

    private val userInfo = MediatorLiveData<UserInfoState>().apply {
        // A result from before this instance is not shown again.
        var skipEarlier = results.value != null
        addSource(results) {
            if (skipEarlier) skipEarlier = false else value = it
        }
    }

    fun userInfoLiveData(): LiveData<UserInfoState> = userInfo

    /**
     * Signs in with the code of a WeChat auth response; on success keeps the user's token and id.
     */
    fun loginByWeChat(code: String) {
        LoginLiveData.loginState.postValue(0)
        Kue.kue.getHttp().post {
            url = "/user/wx_login"
            params = mapOf("code" to code)
            then { r ->
                val user = r.get(UserInfoEntity::class.java)
                // Success needs both error code 0 and a parsed user. Otherwise the server's code
                // and message are posted with member 0.
                if (r.getErrorCode() == 0 && user != null) {
                    TokenHelper.saveToken(BaseApplication.app, user.token)
                    Constants.UID = user.uid
                    results.postValue(UserInfoState(0, user.member, null))
                } else {
                    results.postValue(UserInfoState(r.getErrorCode(), 0, r.getMessage()))
                }
                LoginLiveData.loginState.postValue(1)
            }
        }
    }

    /** A sign-in that ended before the server was asked (WeChat refused or was left). */
    fun loginFailed(errorCode: Int, errorMessage: String?) {
        // postValue lets this run off the main thread. Two posts close together may reach
        // observers only as the later one.
        results.postValue(UserInfoState(errorCode, 0, errorMessage))
        LoginLiveData.loginState.postValue(1)
    }

    companion object {
        private val results = MutableLiveData<UserInfoState>()
    }
}
