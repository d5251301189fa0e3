/*
 * Carries queryProxyGroup across a Binder by hand. The proxy writes the interface token, the group
 * name and the sort's enum name. The binder reads them in the same order, calls the manager and
 * writes back the group's name, type and current proxy, then a count followed by name and delay
 * pairs. Parcels carry no field names, so both sides must keep exactly this order.
 */
package com.github.kr328.clash.service.remote

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort

private const val DESCRIPTOR = "com.github.kr328.clash.service.remote.IClashManager"
/**
 * The only transaction code this binder handles; other codes go to Binder's default handling.
 */
private const val TRANSACTION_QUERY_PROXY_GROUP = IBinder.FIRST_CALL_TRANSACTION

/**
 * The service side of IClashManager across processes.
 */
class ClashManagerBinder(private val manager: IClashManager) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != TRANSACTION_QUERY_PROXY_GROUP) return super.onTransact(code, data, reply, flags)
        // Throws SecurityException unless the caller wrote this descriptor as its interface token.
        data.enforceInterface(DESCRIPTOR)
        // The sort travels as its enum name; valueOf throws if the name is not a ProxySort
        // constant.
        val group = manager.queryProxyGroup(data.readString()!!, ProxySort.valueOf(data.readString()!!))
        reply!!.writeNoException()
        reply.writeString(group.name)
        reply.writeString(group.type)
        reply.writeString(group.now)
        // The count goes first so the reader knows how many pairs follow.
        reply.writeInt(group.proxies.size)
        group.proxies.forEach {
            reply.writeString(it.name)
            reply.writeInt(it.delay)
        }
        return true
    }
}

/**
 * The app side of IClashManager: each call is a transaction on the service's binder.
 */
class ClashManagerProxy(private val remote: IBinder) : IClashManager {
    override fun queryProxyGroup(name: String, sort: ProxySort): ProxyGroup {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(DESCRIPTOR)
            data.writeString(name)
            data.writeString(sort.name)
            remote.transact(TRANSACTION_QUERY_PROXY_GROUP, data, reply, 0)
            // Rethrows an exception the service wrote in place of a result.
            reply.readException()
            val groupName = reply.readString()!!
            val type = reply.readString()!!
            val now = reply.readString()!!
            // List fills indices in order, so the pairs are read in the order they were written.
            val proxies = List(reply.readInt()) { Proxy(reply.readString()!!, reply.readInt()) }
            return ProxyGroup(groupName, type, now, proxies)
        } finally {
            // Parcels come from a pool and return to it here, even when transact or reading
            // throws.
            data.recycle()
            reply.recycle()
        }
    }
}
