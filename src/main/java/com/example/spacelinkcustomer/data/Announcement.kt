/*
 * Holds one notice as plain values; all-default fields give it a no-arg constructor.
 */
package com.example.spacelinkcustomer.data

data class Announcement(
    val id: String = "",
    val title: String = "",
    val message: String = "",
    val category: String = "general",
    val pinned: Boolean = false,
    val createdAt: String = ""
)
