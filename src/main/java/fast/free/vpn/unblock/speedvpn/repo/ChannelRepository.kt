/*
 * Turns the channel calls of ApiService into Flowables of Resource. Each method builds its request
 * body, either a BaseRequest flattened to a string map or a DisconnectRequest, then maps the
 * answer through the shared Gson: the region list by mapOriginalResource and the other two by
 * mapResource. The class holds no state between calls.
 */
package fast.free.vpn.unblock.speedvpn.repo

import com.dralarex.shadowsocks.network.model.ApiResult
import com.dralarex.shadowsocks.repo.resource.Resource
import com.dralarex.shadowsocks.repo.resource.mapOriginalResource
import com.dralarex.shadowsocks.repo.resource.mapResource
import com.google.gson.Gson
import fast.free.vpn.unblock.speedvpn.repo.model.BaseRequest
import fast.free.vpn.unblock.speedvpn.repo.model.ConnectRegionResponse
import fast.free.vpn.unblock.speedvpn.repo.model.DisconnectRequest
import fast.free.vpn.unblock.speedvpn.repo.model.Region
import fast.free.vpn.unblock.speedvpn.utils.serializeToMapString
import io.reactivex.Flowable

/**
 * The Gson passed in is the one every mapping here uses; by default each repository gets its own.
 */
class ChannelRepository(val apis: ApiService, val gson: Gson = Gson()) {

    /** The regions with their lines; a plain list, not an ApiResult. */
    fun getChannelsFromRemote(): Flowable<Resource<List<Region>>> =
        apis.getChannels(BaseRequest().serializeToMapString()).mapOriginalResource(gson)

    /** A session on the line with its connection config. */
    fun connectRegion(lineId: Int): Flowable<Resource<ConnectRegionResponse>> =
        apis.connectRegion(lineId, BaseRequest().serializeToMapString()).mapResource(gson)

    /**
     * The session is named by the boost session string alone, and the answer is a bare ApiResult
     * with no payload.
     */
    fun disconnect(boostSession: String): Flowable<Resource<ApiResult>> =
        apis.disconnect(DisconnectRequest(boostSession)).mapResource(gson)
}
