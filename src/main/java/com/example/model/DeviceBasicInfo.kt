/*
 * Immutable device identity record; all seven fields default to one fixed handset's values.
 */
package com.example.model

data class DeviceBasicInfo(
    val model: String = "Pixel 8 Pro",
    val manufacturer: String = "Google",
    val brand: String = "google",
    val deviceCode: String = "husky",
    val board: String = "husky",
    val product: String = "husky",
    val hardware: String = "zuma"
)
