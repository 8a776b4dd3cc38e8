/*
 * Aggregate device counts and total TB usage, alongside a list of near-limit devices.
 */
package com.example.spacelinkcustomer.data

data class FleetSummaryData(
    val totalDevices: Int = 0,
    val activeCount: Int = 0,
    val unpaidCount: Int = 0,
    val totalUsageTB: Double = 0.0,
    val nearLimitCount: Int = 0,
    val nearLimitDevices: List<NearLimitDevice> = emptyList()
)
