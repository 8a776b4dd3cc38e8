package com.example.spacelinkcustomer.ui

/**
 * Maps a list index to the content type of the item at that index.
 */
private class ChatItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * The item is read at call time, so items must still cover index i.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
