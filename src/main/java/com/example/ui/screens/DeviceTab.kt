/*
 * Lists the device-information tabs, each pairing a display title with a Material icon so one
 * entry supplies both.
 */
package com.example.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Summarize
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order sets each ordinal and the order of entries(), so SUMMARY comes first (ordinal
 * 0) and BATTERY_SENSORS last (ordinal 6).
 */
enum class DeviceTab(val title: String, val icon: ImageVector) {
    SUMMARY("サマリ", Icons.Default.Summarize),
    OVERVIEW("総合", Icons.Default.Dashboard),
    CPU("CPU", Icons.Default.Speed),
    MEMORY_STORAGE("ストレージ", Icons.Default.Storage),
    CAMERA("カメラ", Icons.Default.CameraAlt),
    SYSTEM("OS・端末", Icons.Default.Android),
    BATTERY_SENSORS("電池・センサー", Icons.Default.BatteryChargingFull)
}
