/*
 * Customer account record holding identity fields and the ids of its linked devices.
 */
package com.example.spacelinkcustomer.data

data class CustomerUser(
    val id: String = "",
    val username: String = "",
    val name: String = "",
    val customerName: String = "",
    val machine: String = "",
    val linkedDeviceIds: List<String> = emptyList()
)
