/*
 * One device's used and limit TB with a percent; limitTB defaults to 5.0.
 */
package com.example.spacelinkcustomer.data

data class NearLimitDevice(
    val deviceId: String = "",
    val usedTB: Double = 0.0,
    val limitTB: Double = 5.0,
    val percent: Int = 0
)
