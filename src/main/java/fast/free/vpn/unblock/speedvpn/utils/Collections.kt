/*
 * Small collection helpers: typed empty mutable constructors, replacing a list's last element and
 * narrowing Longs to Ints.
 */
@file:JvmName("CollectionsKt")

package fast.free.vpn.unblock.speedvpn.utils

fun <T> emptyMutableList(): MutableList<T> {
    return mutableListOf()
}

fun <K, V> emptyMutableMap(): MutableMap<K, V> {
    return mutableMapOf()
}

fun <T> emptyMutableSet(): MutableSet<T> {
    return mutableSetOf()
}

/**
 * Throws IndexOutOfBoundsException on an empty list, since the index becomes -1.
 */
fun <T> MutableList<T>.setLast(data: T) {
    set(size - 1, data)
}

fun <T : Long> Iterable<T>.toIntList(): List<Int> {
    val result = ArrayList<Int>(if (this is Collection<*>) size else 10)
    forEach {
        // toInt keeps the low 32 bits, so 4294967297L becomes 1.
        result.add(it.toInt())
    }
    return result
}
