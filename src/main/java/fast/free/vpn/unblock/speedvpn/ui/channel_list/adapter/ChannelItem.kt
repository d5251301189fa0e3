/*
 * A child row for one server under a ChannelGroupItem. It shows the region name and is marked
 * selected when its regionId equals the channel manager's current channel id. A tap on the row or
 * on the name calls ChannelListActivity.selectChannel, which stores the id and closes the list.
 */
package fast.free.vpn.unblock.speedvpn.ui.channel_list.adapter

import android.widget.TextView
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.repo.model.Region
import fast.free.vpn.unblock.speedvpn.ui.channel_list.ChannelListActivity
import fast.free.vpn.unblock.speedvpn.ui.channel_list.fragment.ChannelListFragment

/** A server of a group: selected when it is the current channel; a tap picks it. */
class ChannelItem(region: Region, activity: ChannelListActivity, fragment: ChannelListFragment) :
    ChannelAdapterItem(region, activity, fragment) {
    init {
        itemLayoutId = R.layout.item_channel
        itemClick = { activity.selectChannel(region.regionId) }
    }

    override fun onItemBind(itemHolder: DslViewHolder, itemPosition: Int, adapterItem: DslAdapterItem) {
        super.onItemBind(itemHolder, itemPosition, adapterItem)
        // its name taps as the row does
        itemHolder.v<TextView>(R.id.tv_channel_name).setOnClickListener { itemClick?.invoke(it) }
        // Recomputed on every bind, so the mark follows the current channel as of the row's last
        // bind.
        itemHolder.itemView.isSelected = region.regionId == activity.vm.channelManager.getCurrentChannelId()
        itemHolder.v<TextView>(R.id.tv_channel_name).text = region.region
    }
}
