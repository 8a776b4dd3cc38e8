/*
 * Describes one device by its identifiers, contact, address and region; planStatus defaults to
 * normal when not supplied.
 */
package com.example.spacelinkcustomer.data

data class DeviceInfo(
    val id: String = "",
    val deviceId: String = "",
    val name: String = "",
    val email: String = "",
    val serialNumber: String = "",
    val kitNumber: String = "",
    val serviceAddress: String = "",
    val region: String = "",
    val planStatus: String = "normal"
)
