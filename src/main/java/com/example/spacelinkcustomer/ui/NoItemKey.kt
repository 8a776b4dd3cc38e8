/*
 * A key function that ignores its argument and always returns null.
 */
package com.example.spacelinkcustomer.ui

internal object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
