package fast.free.vpn.unblock.speedvpn.ui.channel_list.adapter

import com.angcyo.dsladapter.DslAdapterItem
import fast.free.vpn.unblock.speedvpn.R

/** The list's end; it stands apart from the last group, so it shows while that group is closed. */
class ChannelListFooter : DslAdapterItem() {
    init {
        itemLayoutId = R.layout.item_channel_list_footer
        itemIsGroupHead = true
    }
}
