/*
 * Wraps a string list as a forward-only libbox iterator; len always returns the full size, and
 * calling next past the end throws.
 */
package com.lorrolia.app.vpn

import io.nekohasekai.libbox.StringIterator

class ListStringIterator(private val list: List<String>) : StringIterator {
    private var index = 0
    override fun hasNext(): Boolean = index < list.size
    override fun len(): Int = list.size
    override fun next(): String = list[index++]
}
