/*
 * Retrofit endpoints that POST a request object as the body and return each call as a Flowable
 * wrapping the raw Response of ApiResult.
 */
package com.dralarex.shadowsocks.repo

import com.dralarex.shadowsocks.network.model.ApiResult
import com.dralarex.shadowsocks.repo.model.ConnectionInfoRequest
import com.dralarex.shadowsocks.repo.model.LogRequest
import io.reactivex.Flowable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    /**
     * Paths have no leading slash, so they resolve against the Retrofit base URL.
     */
    @POST("api/2/log/connection-info")
    fun uploadConnectionInfo(@Body request: ConnectionInfoRequest): Flowable<Response<ApiResult>>

    @POST("api/2/log")
    fun uploadLog(@Body request: LogRequest): Flowable<Response<ApiResult>>
}
