/*
 * A shared adapter item for channel rows that holds a Region together with its owning activity and
 * fragment.
 */
package fast.free.vpn.unblock.speedvpn.ui.channel_list.adapter

import com.angcyo.dsladapter.DslAdapterItem
import fast.free.vpn.unblock.speedvpn.repo.model.Region
import fast.free.vpn.unblock.speedvpn.ui.channel_list.ChannelListActivity
import fast.free.vpn.unblock.speedvpn.ui.channel_list.fragment.ChannelListFragment

open class ChannelAdapterItem(
    val region: Region,
    val activity: ChannelListActivity,
    val fragment: ChannelListFragment,
) : DslAdapterItem()
