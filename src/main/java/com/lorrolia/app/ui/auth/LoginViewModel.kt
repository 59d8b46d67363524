package com.lorrolia.app.ui.auth

import android.content.Context
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.ApiRepository
import com.google.gson.Gson
import com.lorrolia.app.data.model.UserData
import com.lorrolia.app.network.model.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Login, registration, change of the bound phone and account upgrade, by SMS code
 * (msg/getCode + msg/validateCode) or by password (user/login). Every request answers UserData;
 * its oauth_id is kept so later requests act as that account.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val apiRepository: ApiRepository,
    private val gson: Gson
) : ViewModel() {

    private val countryCode = "+86"

    /** The phone the last code was sent to; the code-based requests use it. */
    private var phone = ""

    private val _codeSent = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    /** true once the server has sent an SMS code (the screen starts its countdown). */
    val codeSent: SharedFlow<Boolean> = _codeSent

    private val _error = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /** A message for a failed request. */
    val error: SharedFlow<String> = _error

    private val _success = MutableSharedFlow<UserData>(extraBufferCapacity = 1)
    /** The account after a successful request (the screen closes). */
    val success: SharedFlow<UserData> = _success

    fun getVerifyCode(phone: String) {
        this.phone = phone
        viewModelScope.launch {
            val result = apiRepository.requestSmsCode(countryCode, phone, StaticVal.LOGIN_START_TYPE)
            if (!result.success) _error.emit("验证码发送失败，请稍后重试")
            _codeSent.emit(result.success)
        }
    }

    fun mobileLoginWithCode(code: String) = submitCode(code, StaticVal.LOGIN_START_TYPE)

    fun replaceMobileWithCode(code: String, flag: Boolean = false) =
        submitCode(code, if (flag) StaticVal.LOGIN_UPONE_TYPE else StaticVal.LOGIN_EXCHANGE_TYPE)

    fun upgradeMobileWithCode(code: String) = submitCode(code, StaticVal.LOGIN_MODIFY_TYPE)

    fun mobileLoginWithPassword(user: String, password: String) =
        submitPassword(user, password, StaticVal.LOGIN_START_TYPE)

    fun replaceMobileWithPassword(user: String, password: String, flag: Boolean = false) =
        submitPassword(user, password, if (flag) StaticVal.LOGIN_UPONE_TYPE else StaticVal.LOGIN_EXCHANGE_TYPE)

    fun upgradeMobileWithPassword(user: String, password: String) =
        submitPassword(user, password, StaticVal.LOGIN_MODIFY_TYPE)

    private fun submitCode(code: String, type: Int) {
        viewModelScope.launch {
            if (phone.isEmpty()) {
                _error.emit("请先获取验证码")
                return@launch
            }
            val result = apiRepository.validateSmsCode(countryCode, phone, type, code, "Android ${Build.VERSION.RELEASE}")
            handle(result, "验证码错误或已过期")
        }
    }

    private fun submitPassword(user: String, password: String, type: Int) {
        viewModelScope.launch {
            val params = apiRepository.requestBuilder.buildBaseParams()
            params.put("mod", "user")
            params.put("code", "login")
            params.put("mobile", user)
            params.put("password", password)
            params.put("type", type)
            // The invite code kept at the first start goes with a registration (a phone not known yet).
            val inviteCode = apiRepository.requestBuilder.context.getSharedPreferences("ant_vpn_prefs", Context.MODE_PRIVATE)
                .getString(StaticVal.RCODE_IN, "")
            if (!inviteCode.isNullOrEmpty()) params.put("aff", inviteCode)
            val result = apiRepository.execute(apiRepository.requestBuilder.buildRequestParams(params))
            handle(result, "登录失败，请检查手机号和密码")
        }
    }

    private suspend fun handle(result: ApiResult<String>, fallback: String) {
        val user = if (result.success && !result.data.isNullOrEmpty()) {
            try {
                gson.fromJson(result.data, UserData::class.java)
            } catch (e: Exception) {
                null
            }
        } else null
        if (user == null) {
            _error.emit(fallback)
            return
        }
        // The account's id makes every later request act as this account.
        if (!user.oauthId.isNullOrEmpty()) apiRepository.saveUuid(user.oauthId)
        _success.emit(user)
    }
}
