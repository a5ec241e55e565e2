/*
 * Checks that CpuCoreInfo.loadPercentage scales between the minimum and maximum frequency, is
 * clamped at both ends, and is zero when both bounds match.
 */
package com.example.model

import org.junit.Assert.assertEquals
import org.junit.Test

class CpuCoreInfoTest {
    @Test
    fun loadPercentageIsClampedAndZeroWithoutARange() {
        assertEquals(50f, CpuCoreInfo(0, currentFreqMhz = 1350, minFreqMhz = 300, maxFreqMhz = 2400).loadPercentage)
        // At the minimum frequency the test expects 5 rather than 0, so the lower clamp is 5.
        assertEquals(5f, CpuCoreInfo(0, currentFreqMhz = 300, minFreqMhz = 300, maxFreqMhz = 2400).loadPercentage)
        assertEquals(100f, CpuCoreInfo(0, currentFreqMhz = 3000, minFreqMhz = 300, maxFreqMhz = 2400).loadPercentage)
        assertEquals(0f, CpuCoreInfo(0, currentFreqMhz = 1000, minFreqMhz = 2400, maxFreqMhz = 2400).loadPercentage)
    }
}
