/*
 * Holds operating-system and build details as one immutable value with fixed literal defaults.
 */
package com.example.model

/**
 * A no-argument instance reports the preset literals. The formatted and numeric uptime fields are
 * independent, so callers set both together.
 */
data class OsInfo(
    val androidVersion: String = "Android 15",
    val apiLevel: Int = 35,
    val codeName: String = "Vanilla Ice Cream",
    val securityPatch: String = "2026-08-01",
    val buildId: String = "AP2A.240805.005",
    val displayBuild: String = "Unknown",
    val fingerprint: String = "Unknown",
    val bootloader: String = "Unknown",
    val kernelVersion: String = "Linux 6.1",
    val systemUptimeFormatted: String = "00:00:00",
    val systemUptimeSeconds: Long = 0L,
    val javaVm: String = "ART 2.1.0",
    val selinuxStatus: String = "Enforcing",
    val trebleEnabled: Boolean = true
)
