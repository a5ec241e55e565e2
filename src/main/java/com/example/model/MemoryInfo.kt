/*
 * Holds one immutable snapshot of device memory, JVM heap and swap figures, with a usage history.
 */
package com.example.model

/**
 * No field is derived from another here, so whoever builds an instance keeps used, available and
 * percentage consistent.
 */
data class MemoryInfo(
    val totalBytes: Long = 0L,
    val availableBytes: Long = 0L,
    val usedBytes: Long = 0L,
    val usagePercentage: Float = 0f,
    val usageHistory: List<Float> = emptyList(),
    val lowMemoryThresholdBytes: Long = 0L,
    val isLowMemory: Boolean = false,
    val jvmMaxMemoryBytes: Long = 0L,
    val jvmTotalMemoryBytes: Long = 0L,
    val jvmFreeMemoryBytes: Long = 0L,
    val jvmUsedMemoryBytes: Long = 0L,
    val swapTotalBytes: Long = 0L,
    val swapFreeBytes: Long = 0L
)
