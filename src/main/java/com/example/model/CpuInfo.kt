package com.example.model

/**
 * Every field has a default, so CpuInfo() needs no arguments; totalCores defaults to 8 even though
 * cores starts empty, so the two can disagree.
 */
data class CpuInfo(
    val hardwareName: String = "Unknown",
    val socModel: String = "Unknown",         // e.g., Snapdragon, MediaTek, Exynos
    val socManufacturer: String = "Unknown",    // Qualcomm, MediaTek, Samsung, etc.
    val architecture: String = "ARM",           // e.g. ARM-v8
    val abiList: List<String> = emptyList(),
    val is64Bit: Boolean = true,
    val totalCores: Int = 8,
    val usagePercentage: Float = 0f,
    val usageHistory: List<Float> = emptyList(), // History of CPU load
    val cores: List<CpuCoreInfo> = emptyList(),
    val features: List<String> = emptyList(),   // e.g. "fp", "asimd", "aes", etc
    val governor: String = "schedutil",
    val bogoMips: String = "N/A"
)
