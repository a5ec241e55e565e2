/*
 * Immutable display description with a preset default for every field.
 */
package com.example.model

/**
 * Resolution and orientation are stored as display-ready text rather than as numeric or enum
 * values.
 */
data class DisplayInfo(
    val resolutionPx: String = "1344 x 2992",
    val physicalSizeInches: Float = 6.7f,
    val densityDpi: Int = 489,
    val densityScale: Float = 3.0f,
    val refreshRateHz: Float = 120.0f,
    val isHdrSupported: Boolean = true,
    val hdrTypes: List<String> = listOf("HDR10", "HLG"),
    val isWideColorGamut: Boolean = true,
    val orientation: String = "縦向き (Portrait)"
)
