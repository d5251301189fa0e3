/*
 * Builds request bodies for the reward, user-info, login and register calls, sends them through
 * ApiService and runs each returned Flowable through mapResource with a Gson to get a Resource
 * stream. Reward and user-info requests start from a BaseRequest serialized to a string map, while
 * login and register send typed request objects. The two save methods only write to AppPreferences
 * and are not called here, so callers choose when to store data after a login.
 */
package fast.free.vpn.unblock.speedvpn.repo

import com.google.gson.Gson

import fast.free.vpn.unblock.speedvpn.log.LogManager
import fast.free.vpn.unblock.speedvpn.preferences.AppPreferences
import fast.free.vpn.unblock.speedvpn.repo.model.BaseRequest
import fast.free.vpn.unblock.speedvpn.repo.model.GetGoogleRewardResponse
import fast.free.vpn.unblock.speedvpn.repo.model.LoginRequest
import fast.free.vpn.unblock.speedvpn.repo.model.LoginResponse
import fast.free.vpn.unblock.speedvpn.repo.model.RegisterRequest
import fast.free.vpn.unblock.speedvpn.repo.model.RegisterResponse
import fast.free.vpn.unblock.speedvpn.repo.model.UserMiscInfoGetResponse
import com.dralarex.shadowsocks.repo.resource.Resource
import com.dralarex.shadowsocks.repo.resource.mapResource
import fast.free.vpn.unblock.speedvpn.utils.serializeToMapString

import io.reactivex.Flowable

class UserRepository(
    val apis: ApiService,
    val appPreferences: AppPreferences,
    val logManager: LogManager,
    val gson: Gson = Gson()
) {

    fun getGoogleReward(customData:String): Flowable<Resource<GetGoogleRewardResponse>> {

        // Copies the serialized BaseRequest map into a mutable map so the custom id and a
        // millisecond timestamp can sit beside the common device fields.
        val request =  BaseRequest().serializeToMapString().toMutableMap().apply {
            put("custom_id",customData)
            put("ts",System.currentTimeMillis().toString())
        }
        val tokenFlowable = apis.getGoogleReward(request)

        return tokenFlowable.mapResource(Gson())
    }


    fun getUserInfo(): Flowable<Resource<UserMiscInfoGetResponse>> {
        // The common fields alone make up this request, with nothing added.
        val request = BaseRequest().serializeToMapString()
        val tokenFlowable = apis.getUserMiscInfo(request)

        return tokenFlowable.mapResource(gson)
    }

    fun login(username: String, password: String): Flowable<Resource<LoginResponse>> {
        val request = LoginRequest(username, password)
        val tokenFlowable = apis.login(request)
        return tokenFlowable.mapResource(gson)
    }

    fun register(): Flowable<Resource<RegisterResponse>> {
        // The same device id fills both RegisterRequest arguments, so registration needs no user
        // input.
        val deviceId = appPreferences.deviceIdLazy.toString()
        val request = RegisterRequest(deviceId, deviceId)
        val responseFlowable = apis.register(request)
        return responseFlowable.mapResource(gson)

    }

    /**
     * Stores the username and password as given, apart from the token that saveAndUpdateAccount
     * keeps.
     */
    fun saveLoginInfo(username: String, password: String) {
        appPreferences.userName = username
        appPreferences.password = password
    }

    /**
     * Reads the access token and token type through loginResponse.token and stores them with the
     * user id in AppPreferences.
     */
    fun saveAndUpdateAccount(loginResponse: LoginResponse) {
        appPreferences.token = loginResponse.token.access_token
        appPreferences.tokenType = loginResponse.token.token_type
        appPreferences.userId = loginResponse.user_id
    }


}
