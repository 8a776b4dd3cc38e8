/*
 * Supplies a key function that returns null for every item.
 */
package com.example.spacelinkcustomer.ui

private object ChatItemsDefaultKey : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
