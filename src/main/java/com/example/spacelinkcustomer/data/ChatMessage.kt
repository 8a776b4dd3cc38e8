/*
 * One chat entry that may carry an attachment or a voucher.
 */
package com.example.spacelinkcustomer.data

data class ChatMessage(
    val id: String = "",
    val sender: String = "customer",
    val senderName: String = "",
    val text: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val timeFormatted: String = "",
    val attachment: ChatAttachment? = null,
    val voucher: VoucherData? = null
)
