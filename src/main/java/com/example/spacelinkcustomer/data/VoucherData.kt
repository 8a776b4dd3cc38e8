package com.example.spacelinkcustomer.data

/**
 * A payment voucher sent by support in a chat message; defaults match what fetchDashboard reads
 * when a field is missing.
 */
data class VoucherData(
    val id: String = "",
    val voucherNumber: String = "",
    val customerName: String = "",
    val machineId: String = "",
    val amount: Double = 0.0,
    val currency: String = "MMK",
    val date: String = "",
    val monthKey: String = "",
    val paymentMethod: String = "Bank Transfer",
    val status: String = "PAID",
    val notes: String = "",
    val companyName: String = "Northwind Broadband Ltd"
)
