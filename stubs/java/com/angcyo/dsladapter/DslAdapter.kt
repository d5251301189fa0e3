/*
 * Stand-in for the DslAdapter library (com.angcyo.dsladapter, not served): a RecyclerView adapter
 * of items that each bind their own layout; an item that is a group head hides the items after it,
 * up to the next group head, while its group is closed.
 */
package com.angcyo.dsladapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class DslAdapterItem {
    var itemLayoutId: Int = -1
    var itemIsGroupHead: Boolean = false
    var itemDslAdapter: DslAdapter? = null

    /** Open or closed group; a change shows or hides the group's items. */
    var itemGroupExtend: Boolean = true
        set(value) {
            field = value
            itemDslAdapter?.autoAdapterStatus()
        }

    var itemClick: ((View) -> Unit)? = null

    open fun onItemBind(itemHolder: DslViewHolder, itemPosition: Int, adapterItem: DslAdapterItem) {
        itemHolder.itemView.setOnClickListener(itemClick?.let { click -> View.OnClickListener { click(it) } })
    }
}

class DslViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun <T : View> v(id: Int): T = itemView.findViewById(id)
}

open class DslAdapter : RecyclerView.Adapter<DslViewHolder>() {
    val dataItems = mutableListOf<DslAdapterItem>()

    /** The items shown: those of closed groups left out. */
    var adapterItems: List<DslAdapterItem> = emptyList()
        private set

    fun resetItem(items: List<DslAdapterItem>) {
        dataItems.clear()
        dataItems.addAll(items)
        items.forEach { it.itemDslAdapter = this }
    }

    /** Shows the items as they now stand. */
    fun autoAdapterStatus() {
        var open = true
        adapterItems = dataItems.filter { item ->
            if (item.itemIsGroupHead) { open = item.itemGroupExtend; true } else open
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = adapterItems.size

    override fun getItemViewType(position: Int) = adapterItems[position].itemLayoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DslViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: DslViewHolder, position: Int) {
        adapterItems[position].onItemBind(holder, position, adapterItems[position])
    }
}
