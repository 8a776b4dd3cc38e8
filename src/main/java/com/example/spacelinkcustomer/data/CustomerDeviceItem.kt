/*
 * One customer device with owner, location and nested usage figures, every field defaulted.
 */
package com.example.spacelinkcustomer.data

data class CustomerDeviceItem(
    val deviceId: String = "",
    val name: String = "",
    val email: String = "",
    val serialNumber: String = "",
    val kitNumber: String = "",
    val serviceAddress: String = "",
    val region: String = "",
    val planStatus: String = "normal",
    val active: Boolean = true,
    val usageSummary: UsageSummary = UsageSummary()
)
