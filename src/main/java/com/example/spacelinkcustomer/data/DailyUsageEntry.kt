/*
 * Usage recorded for one date, given in both gb and tb.
 */
package com.example.spacelinkcustomer.data

data class DailyUsageEntry(
    val date: String = "",
    val gb: Double = 0.0,
    val tb: Double = 0.0
)
