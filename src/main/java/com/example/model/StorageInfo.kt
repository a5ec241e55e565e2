/*
 * Immutable snapshot of storage figures for internal, system, app data and external volumes.
 */
package com.example.model

data class StorageInfo(
    val internalTotalBytes: Long = 0L,
    val internalUsedBytes: Long = 0L,
    val internalAvailableBytes: Long = 0L,
    val internalUsagePercentage: Float = 0f,
    
    val systemTotalBytes: Long = 0L,
    val systemUsedBytes: Long = 0L,
    val systemAvailableBytes: Long = 0L,
    
    val appDataSizeBytes: Long = 0L,
    val appCacheSizeBytes: Long = 0L,
    
    val isExternalMounted: Boolean = false,
    val externalTotalBytes: Long = 0L,
    val externalFreeBytes: Long = 0L
)
