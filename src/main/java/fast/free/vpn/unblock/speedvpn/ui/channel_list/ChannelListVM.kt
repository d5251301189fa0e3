/*
 * Turns the channel list held by the channel manager into adapter rows for one tab of the channel
 * list screen. It can refresh that list from the repository. buildDslListItems keeps only the
 * channels that match the tab's free or paid type. The first kept channel becomes a global entry,
 * and each later run of channels with the same groupName gets a header followed by its rows.
 * flushChannel stores a non-empty remote result through dealChannels and then asks the activity to
 * reload. loadChannelListFromCache rebuilds a fragment's adapter from the stored channels.
 */
package fast.free.vpn.unblock.speedvpn.ui.channel_list

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import com.angcyo.dsladapter.DslAdapterItem
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.manager.ChannelManager
import fast.free.vpn.unblock.speedvpn.repo.ChannelRepository
import fast.free.vpn.unblock.speedvpn.repo.model.Region
import com.dralarex.shadowsocks.repo.resource.Resource
import fast.free.vpn.unblock.speedvpn.ui.channel_list.adapter.ChannelGroupItem
import fast.free.vpn.unblock.speedvpn.ui.channel_list.adapter.ChannelItem
import fast.free.vpn.unblock.speedvpn.ui.channel_list.adapter.ChannelListFooter
import fast.free.vpn.unblock.speedvpn.ui.channel_list.fragment.ChannelListFragment
import org.koin.android.ext.android.getKoinScope

class ChannelListVM(val activity: ChannelListActivity) {

    val channelRepository by lazy { activity.getKoinScope().get<ChannelRepository>() }
    val channelManager by lazy { activity.getKoinScope().get<ChannelManager>() }

    var currentPosition = 0

    /**
     * Example: kept channels with group names X, B, B, C give a global X entry, header B, two
     * rows, header C, one row, then the footer.
     */
    fun buildDslListItems(type: String): List<DslAdapterItem> {
        val items = mutableListOf<DslAdapterItem>()

        var tempGroupNameTitle = ""
        var currentChannelGroupItem: ChannelGroupItem? = null

        val currentChannelId = channelManager.getCurrentChannelId() //previous selected channel

        val currentChannel = channelManager.getCurrentChannel()

        var hasFree = false
        var hasPay = false

        // 3: free and paid servers, 1: free only, 2: paid only, 0: none
        fun setChannelGroupServerType(item: ChannelGroupItem) {
            val type = when {
                hasFree && hasPay -> 3
                hasFree && !hasPay -> 1
                !hasFree && hasPay -> 2
                else -> 0
            }
            item.setChannelGroupServerType(type)
        }

        // With no fragment registered for this type, nothing is built and the caller gets an empty
        // list.
        val fragment = activity.viewPagerAdapter.getFragment(type) ?: return emptyList()

        // The paid tab keeps channels whose free flag is false, and every other type keeps free
        // ones.
        val dataToDisplay = channelManager.getChannels().filter { it.free == (type == ChannelListActivity.FREE) }

        for (i in 0 until dataToDisplay.size) {
            val currentChannelItem = dataToDisplay[i]

            // The first kept channel gets no group and does not count toward hasFree or hasPay.
            if (i == 0) {
                //build jump to global channel item
                currentChannelItem.isGlobalSmartChannel = true
                val globalTitleItem = ChannelGroupItem(currentChannelItem, activity, fragment)
                if (currentChannelItem.regionId == currentChannelId) {
                    globalTitleItem.isSelected = true
                }
                items.add(globalTitleItem)
                continue
            }

            // A header starts only when groupName changes from the previous channel, so same-named
            // channels that are not adjacent get separate headers. The previous header's server
            // type is settled before the flags reset.
            if (tempGroupNameTitle != currentChannelItem.groupName) {
                if (currentChannelGroupItem != null) {
                    setChannelGroupServerType(currentChannelGroupItem)
                }
                hasFree = false
                hasPay = false

                tempGroupNameTitle = currentChannelItem.groupName
                currentChannelGroupItem = ChannelGroupItem(currentChannelItem, activity, fragment)

                items.add(currentChannelGroupItem)
            }

            //what currently selected
            if (currentChannelItem.regionId == currentChannelId) {
                currentChannelGroupItem?.apply {
                    itemGroupExtend = true
                    isSelected = true
                    needRotationOnce = true
                }
            }

            currentChannel?.calculateLocalLocationId(currentChannelId)
            val channelItem = ChannelItem(currentChannelItem, activity, fragment)
            if (currentChannelItem.free) {
                hasFree = true
            } else {
                hasPay = true
            }
            items.add(channelItem)
        }
        // The loop settles a header only when the group name changes, so the last group is handled
        // here.
        if (currentChannelGroupItem != null) {
            setChannelGroupServerType(currentChannelGroupItem)
        }

        // The footer is always added, even when no channel rows were built.
        val footerItem = ChannelListFooter()
        items.add(footerItem)
        return items
    }

    fun dealChannels(response: List<Region>?) {
        // A null or empty response is ignored, which keeps the channels already stored.
        if (response.isNullOrEmpty().not()) {
            channelManager.setChannels(response!!.toMutableList())
            activity.loadData()
        }
    }


    @SuppressLint("CheckResult")
    fun flushChannel() {
        channelRepository.getChannelsFromRemote()
            .compose(activity.bind())
            .subscribe { resource: Resource<List<Region>> ->
                if (resource.success) {
                    // A successful result with no data changes nothing, and a failure goes to
                    // checkAndTipErrorInfo.
                    if (!resource.data.isNullOrEmpty()) {
                        dealChannels(resource.data)
                    }

                } else {
                    activity.checkAndTipErrorInfo(resource)
                }
            }
    }

    fun loadChannelListFromCache(fragment: ChannelListFragment, type: String) {
        // The loading indicator is hidden before the adapter gets the rebuilt rows.
        activity.findViewById<LinearLayout>(R.id.loading_state_ll).visibility = View.GONE
        val items = buildDslListItems(type)
        fragment.dslAdapter.resetItem(items)
        fragment.dslAdapter.autoAdapterStatus()
    }
}
