/*
 * Immutable record of one sensor's name, vendor, type label and numeric ratings.
 */
package com.example.model

data class SensorItem(
    val name: String,
    val vendor: String,
    val typeName: String,
    val powerMa: Float,
    val resolution: Float,
    val maximumRange: Float
)
