package com.example.model

data class CpuCoreInfo(
    val coreIndex: Int,
    val currentFreqMhz: Int,
    val minFreqMhz: Int,
    val maxFreqMhz: Int,
    val isOnline: Boolean = true
) {
    // Clock speed within the min..max range as a percentage, clamped to 5..100
    val loadPercentage: Float
        get() = if (maxFreqMhz > minFreqMhz && maxFreqMhz > 0) {
            ((currentFreqMhz - minFreqMhz).toFloat() / (maxFreqMhz - minFreqMhz).toFloat() * 100f).coerceIn(5f, 100f)
        } else {
            // Zero when max is not above min or not positive, avoiding division by zero; otherwise
            // never below 5.
            0f
        }
}
