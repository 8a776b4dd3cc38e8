package com.example.spacelinkcustomer.data

/**
 * Every field has a default, so Kotlin also generates a no-argument constructor.
 */
data class UsageSummary(
    val totalTB: Double = 0.0,
    val totalGB: Double = 0.0,
    val limitTB: Double = 5.0,
    val remainingTB: Double = 5.0,
    val dailyList: List<DailyUsageEntry> = emptyList()
)
