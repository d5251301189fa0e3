/*
 * Sends the feedback form and asks for the IP through ApiService, wrapping each answer into a
 * Resource with mapResource and the shared Gson; nothing is kept between calls.
 */
package fast.free.vpn.unblock.speedvpn.repo

import com.dralarex.shadowsocks.network.model.ApiResult
import com.dralarex.shadowsocks.repo.resource.Resource
import com.dralarex.shadowsocks.repo.resource.mapResource
import com.google.gson.Gson
import fast.free.vpn.unblock.speedvpn.repo.model.FeedbackRequest
import fast.free.vpn.unblock.speedvpn.repo.model.IpResponse
import io.reactivex.Flowable

class FeedbackRepository(val apis: ApiService, val gson: Gson = Gson()) {

    /**
     * FeedbackRequest takes the contact before the description, the reverse of this method's
     * order, and a null category is passed on as it is.
     */
    fun submitFeedbacks(description: String, contact: String, category: Int?): Flowable<Resource<ApiResult>> =
        apis.submitFeedback(FeedbackRequest(contact, description, category)).mapResource(gson)

    fun getIp(): Flowable<Resource<IpResponse>> = apis.getIp().mapResource(gson)
}
