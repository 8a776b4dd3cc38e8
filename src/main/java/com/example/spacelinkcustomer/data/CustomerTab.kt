/*
 * Fixed set of customer screens, each with a display title and an explicit position.
 */
package com.example.spacelinkcustomer.data

enum class CustomerTab(val title: String, val index: Int) {
    HOME("Home", 0),
    CHAT("Chat", 1),
    USAGE("Usage", 2),
    NOTICES("Notices", 3)
}
