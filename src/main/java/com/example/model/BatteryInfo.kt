package com.example.model

/**
 * Every field has a fixed default, so BatteryInfo() gives a full reading; label strings pair
 * Japanese with English.
 */
data class BatteryInfo(
    val levelPercentage: Int = 85,                 // 0-100%
    val status: String = "放電中 (Discharging)",
    val health: String = "良好 (Good)",
    val pluggedSource: String = "バッテリー駆動 (Unplugged)",
    val voltageMv: Int = 4120,                     // Voltage in mV (e.g. 4200)
    val temperatureCelsius: Float = 29.5f,         // Temp in Celsius (e.g. 32.1)
    val technology: String = "Li-ion",             // e.g. "Li-ion"
    val capacityEstimatedMah: Int = 5050
)
