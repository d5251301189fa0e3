/*
 * Declares Retrofit endpoints under api/2/, each returning a Flowable of the raw Response so
 * callers can read the HTTP status and error body as well as the parsed model. The paths are
 * relative, so Retrofit resolves them against the base URL set in createApiService.
 */
package fast.free.vpn.unblock.speedvpn.repo

import com.dralarex.shadowsocks.network.model.ApiResult
import fast.free.vpn.unblock.speedvpn.repo.model.ConnectRegionResponse
import fast.free.vpn.unblock.speedvpn.repo.model.DisconnectRequest
import fast.free.vpn.unblock.speedvpn.repo.model.FeedbackRequest
import fast.free.vpn.unblock.speedvpn.repo.model.GetGoogleRewardResponse
import fast.free.vpn.unblock.speedvpn.repo.model.IpResponse
import fast.free.vpn.unblock.speedvpn.repo.model.LoginRequest
import fast.free.vpn.unblock.speedvpn.repo.model.LoginResponse
import fast.free.vpn.unblock.speedvpn.repo.model.Region
import fast.free.vpn.unblock.speedvpn.repo.model.RegisterRequest
import fast.free.vpn.unblock.speedvpn.repo.model.RegisterResponse
import fast.free.vpn.unblock.speedvpn.repo.model.UserMiscInfoGetResponse
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The app's API (the requests carry the account's token, see createApiService). */
interface ApiService {
    @POST("api/2/users/register")
    fun register(@Body request: RegisterRequest): Flowable<Response<RegisterResponse>>

    @POST("api/2/users/login")
    fun login(@Body request: LoginRequest): Flowable<Response<LoginResponse>>

    /**
     * Each map entry becomes a query parameter; Retrofit rejects a null key or value in the map.
     */
    @GET("api/2/users/info")
    fun getUserMiscInfo(@QueryMap request: Map<String, String>): Flowable<Response<UserMiscInfoGetResponse>>

    @GET("api/2/users/google-reward")
    fun getGoogleReward(@QueryMap request: Map<String, String>): Flowable<Response<GetGoogleRewardResponse>>

    @POST("api/2/feedback")
    fun submitFeedback(@Body request: FeedbackRequest): Flowable<Response<ApiResult>>

    @GET("api/2/ip")
    fun getIp(): Flowable<Response<IpResponse>>

    @GET("api/2/channels")
    fun getChannels(@QueryMap request: Map<String, String>): Flowable<Response<List<Region>>>

    @POST("api/2/channels/connect")
    fun connectRegion(@Query("line_id") lineId: Int, @Body request: Map<String, String>): Flowable<Response<ConnectRegionResponse>>

    @POST("api/2/channels/disconnect")
    fun disconnect(@Body request: DisconnectRequest): Flowable<Response<ApiResult>>
}
