package com.example.spacelinkcustomer.ui

/**
 * Maps a list index to the key of the item at that index.
 */
private class ChatItemsKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * The index must lie within items, otherwise the lookup throws before key runs.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
