/*
 * A DslAdapter group-head row for one region. A tap flips itemGroupExtend, which opens or closes
 * the ChannelItem rows under the head. The global smart channel is the exception: a tap there
 * picks the channel at once. isSelected and the server type are set from outside before binding,
 * and onItemBind writes the name, the type label and the arrow from them.
 */
package fast.free.vpn.unblock.speedvpn.ui.channel_list.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.angcyo.dsladapter.DslAdapterItem
import com.angcyo.dsladapter.DslViewHolder
import fast.free.vpn.unblock.speedvpn.R
import fast.free.vpn.unblock.speedvpn.repo.model.Region
import fast.free.vpn.unblock.speedvpn.ui.channel_list.ChannelListActivity
import fast.free.vpn.unblock.speedvpn.ui.channel_list.fragment.ChannelListFragment

/**
 * A group's header: a tap opens or closes its servers. The global smart entry (the list's first
 * channel) has no group: a tap picks its channel.
 */
class ChannelGroupItem(region: Region, activity: ChannelListActivity, fragment: ChannelListFragment) :
    ChannelAdapterItem(region, activity, fragment) {
    /**
     * Read only in onItemBind, so a change shows only after the row is bound again.
     */
    var isSelected = false
    var needRotationOnce = false
    /**
     * Stays 0 until setChannelGroupServerType is called, and 0 leads to the else branch of the
     * label.
     */
    private var serverType = 0

    init {
        itemLayoutId = R.layout.item_channel_group
        itemIsGroupHead = true
        // Groups start closed, so only their heads show until tapped.
        itemGroupExtend = false
        itemClick = {
            if (region.isGlobalSmartChannel) activity.selectChannel(region.regionId)
            else itemGroupExtend = !itemGroupExtend
        }
    }

    /** 3 free and paid servers, 1 free only, 2 paid only. */
    fun setChannelGroupServerType(type: Int) {
        serverType = type
    }

    override fun onItemBind(itemHolder: DslViewHolder, itemPosition: Int, adapterItem: DslAdapterItem) {
        super.onItemBind(itemHolder, itemPosition, adapterItem)
        // its name taps as the row does
        itemHolder.v<TextView>(R.id.tv_group_name).setOnClickListener { itemClick?.invoke(it) }
        // Mirrors isSelected onto the view so the layout's selected state can style the row.
        itemHolder.itemView.isSelected = isSelected
        itemHolder.v<TextView>(R.id.tv_group_name).text =
            if (region.isGlobalSmartChannel) activity.getString(R.string.global_smart) else region.groupName
        // Example: 3 gives the both label and 2 gives the paid label. A type never set (0) falls
        // to else: the global smart row shows its region text there, and any other group shows an
        // empty label.
        itemHolder.v<TextView>(R.id.tv_server_type).text = when (serverType) {
            3 -> activity.getString(R.string.server_type_both)
            1 -> activity.getString(R.string.server_type_free)
            2 -> activity.getString(R.string.server_type_paid)
            else -> if (region.isGlobalSmartChannel) region.region else ""
        }
        val arrow = itemHolder.v<ImageView>(R.id.iv_group_arrow)
        arrow.visibility = if (region.isGlobalSmartChannel) View.INVISIBLE else View.VISIBLE
        // The arrow is turned 90 degrees when the group is open and 0 when it is closed. It is set
        // on each bind, so after a toggle it turns once the row binds again.
        arrow.rotation = if (itemGroupExtend) 90f else 0f
        needRotationOnce = false
    }
}
