/*
 * Describes a file sent with a chat message; kind defaults to "receipt" when unset.
 */
package com.example.spacelinkcustomer.data

data class ChatAttachment(
    val id: String = "",
    val kind: String = "receipt",
    val name: String = "",
    val mime: String = "",
    val url: String = "",
    val dataUrl: String = ""
)
