package com.dralarex.shadowsocks.utils

/**
 * 创建一个空的可变 List.
 */
inline fun <T> emptyMutableList(): MutableList<T> = emptyList<T>().toMutableList()


/**
 * 创建一个空的可变 Set
 */
inline fun <T> emptyMutableSet(): MutableSet<T> = emptySet<T>().toMutableSet()


/**
 * 创建一个空的可变 Map
 */
inline fun <K, V> emptyMutableMap(): MutableMap<K, V> = emptyMap<K, V>().toMutableMap()

/**
 * 将 List<Long> 转成 List<Int>
 */
fun <T : Long> Iterable<T>.toIntList(): List<Int> = map { it.toInt() }

/**
 * 将 List 的最后一项替换成其他数据
 */
fun <T> MutableList<T>.setLast(data: T) {
    set(size - 1, data)
}
