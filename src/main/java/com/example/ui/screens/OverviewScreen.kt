/*
 * Renders a scrolling device-telemetry dashboard from a single DeviceTelemetryState snapshot. RAM
 * and internal-storage byte counts are first converted to gigabytes, and both the gauge subtitles
 * and the spec card reuse those values, so the two show matching numbers. The list stacks its
 * items in a fixed order: a banner with brand, OS version, model and SoC; a 2x2 grid of circular
 * gauges; CPU and RAM history charts; and a card of key specs. The screen keeps no state of its
 * own and reads every value from the state argument, so new readings appear when the caller passes
 * a new state.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.model.DeviceTelemetryState
import com.example.ui.components.CircularGauge
import com.example.ui.components.LiveAreaChart
import com.example.ui.components.MetricDetailRow
import com.example.ui.theme.immersiveBorder
import com.example.ui.theme.immersiveCard
import com.example.ui.theme.immersiveCardInner
import com.example.ui.theme.immersiveCyan
import com.example.ui.theme.immersiveMint
import com.example.ui.theme.immersiveMintGlow
import com.example.ui.theme.immersiveOrange
import com.example.ui.theme.immersiveRed
import com.example.ui.theme.slate100
import com.example.ui.theme.slate400

import java.util.Locale

/**
 * Callers own the state and may pass a modifier. That modifier is applied to the LazyColumn ahead
 * of fillMaxSize and the test tag, so any size or padding the caller sets comes first in the
 * chain.
 */
@Composable
fun OverviewScreen(
    state: DeviceTelemetryState,
    modifier: Modifier = Modifier
) {
    // The divisor is 1024.0 cubed in binary units, and its Double literal forces floating-point
    // division, so fractions survive. For example, 8589934592 total bytes gives 8.0 and 3221225472
    // used bytes gives 3.0. These values are computed again on every recomposition with the
    // current state.
    val ramTotalGb = state.memory.totalBytes / (1024.0 * 1024 * 1024)
    val ramUsedGb = state.memory.usedBytes / (1024.0 * 1024 * 1024)
    // Storage uses the same binary-gigabyte conversion as RAM, so a total of 137438953472 bytes is
    // 128.0 and the subtitle shows "128.0". Only the internal volume's totals are read here.
    val storageTotalGb = state.storage.internalTotalBytes / (1024.0 * 1024 * 1024)
    val storageUsedGb = state.storage.internalUsedBytes / (1024.0 * 1024 * 1024)

    // Each item block below becomes one lazily composed scroll entry. The 16dp contentPadding
    // surrounds the whole list, and spacedBy puts 16dp between entries but not before the first or
    // after the last.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("overview_screen"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Device Banner Header
        item {
            // The card's border and container colour come from the immersive theme. The spec card
            // at the bottom uses the same values, so the two cards match, though this one has
            // larger 28dp corners.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(28.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = androidx.compose.foundation.BorderStroke(1.dp, immersiveBorder)
            ) {
                // The gradient sits behind the padding in the modifier chain, so it fills the
                // whole card edge to edge, while the 20dp padding only insets the content. Two
                // fixed ARGB colours run from left to right.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            brush = Brush.horizontalGradient(
                                colors = listOf(
                                    Color(0x1F21E6C1),
                                    Color(0x080AD3FF)
                                )
                            )
                        )
                        .padding(20.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With weight(1f) the text column takes all the width the 52dp icon badge
                        // leaves over. A long model name therefore wraps inside the column rather
                        // than pushing the badge out of the row.
                        Column(modifier = Modifier.weight(1f)) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The two chips share the same shape and padding and the same
                                // pattern of 12% fill and 30% border alpha, each over its own
                                // accent colour, so they read as a matched pair.
                                Surface(
                                    shape = RoundedCornerShape(8.dp),
                                    color = immersiveMint.copy(alpha = 0.12f),
                                    border = androidx.compose.foundation.BorderStroke(1.dp, immersiveMint.copy(alpha = 0.3f))
                                ) {
                                    // The brand is upper-cased with the device's default locale,
                                    // so the case mapping follows the user's language settings.
                                    Text(
                                        text = state.device.brand.uppercase(Locale.getDefault()),
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                        color = immersiveMint,
                                        style = MaterialTheme.typography.labelSmall.copy(
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Bold,
                                            letterSpacing = 1.2.sp
                                        )
                                    )
                                }
                                Spacer(Modifier.width(8.dp))
                                Surface(
                                    shape = RoundedCornerShape(8.dp),
                                    color = immersiveCyan.copy(alpha = 0.12f),
                                    border = androidx.compose.foundation.BorderStroke(1.dp, immersiveCyan.copy(alpha = 0.3f))
                                ) {
                                    Text(
                                        text = state.os.androidVersion,
                                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                        color = immersiveCyan,
                                        style = MaterialTheme.typography.labelSmall.copy(
                                            fontSize = 10.sp,
                                            fontWeight = FontWeight.Bold
                                        )
                                    )
                                }
                            }
                            Spacer(Modifier.height(10.dp))
                            // Manufacturer and model are joined with one space and no check, so a
                            // blank field leaves a stray leading or trailing space.
                            Text(
                                text = "${state.device.manufacturer} ${state.device.model}",
                                color = slate100,
                                style = MaterialTheme.typography.titleLarge.copy(
                                    fontWeight = FontWeight.Bold,
                                    letterSpacing = (-0.3).sp
                                )
                            )
                            Spacer(Modifier.height(3.dp))
                            // The core count sits in parentheses after the SoC maker and model,
                            // for example "SoC: X Y (8 Cores)". Unlike the Japanese labels
                            // elsewhere, this line is built from fixed English text.
                            Text(
                                text = "SoC: ${state.cpu.socManufacturer} ${state.cpu.socModel} (${state.cpu.totalCores} Cores)",
                                color = slate400,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        // Circular device icon badge
                        Box(
                            modifier = Modifier
                                .size(52.dp)
                                .clip(CircleShape)
                                .background(immersiveCardInner)
                                .border(1.dp, immersiveMint.copy(alpha = 0.4f), CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.PhoneAndroid,
                                contentDescription = "Device",
                                modifier = Modifier.size(26.dp),
                                tint = immersiveMint
                            )
                        }
                    }
                }
            }
        }

        // 4 Radial Gauges Row/Grid
        item {
            // Two Rows with a 10dp spacer between them form a 2x2 grid of gauges. Each gauge has
            // weight(1f), so the two in a row split the width equally after the 10dp gap.
            Column(modifier = Modifier) {
                Text(
                    text = "リアルタイム・システムモニター",
                    color = slate100,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
                )
                Spacer(Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The CPU gauge's subtitle shows the total core count from the state. It is
                    // not a count of cores that are busy right now.
                    CircularGauge(
                        percentage = state.cpu.usagePercentage,
                        title = "CPU使用率",
                        subtitle = "${state.cpu.totalCores}コア稼働",
                        modifier = Modifier.weight(1f),
                        accentColor = immersiveMint,
                        testTag = "gauge_cpu"
                    )
                    // The subtitle is formatted with Locale.US to one decimal, so the separator is
                    // always a dot whatever the device locale. For example, 3221225472 of
                    // 8589934592 bytes shows "3.0/8.0 GB".
                    CircularGauge(
                        percentage = state.memory.usagePercentage,
                        title = "RAM消費量",
                        subtitle = "${String.format(Locale.US, "%.1f", ramUsedGb)}/${String.format(Locale.US, "%.1f", ramTotalGb)} GB",
                        modifier = Modifier.weight(1f),
                        accentColor = immersiveCyan,
                        testTag = "gauge_ram"
                    )
                }
                Spacer(Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Storage follows the same used/total pattern as RAM. The gauge percentage,
                    // though, comes straight from internalUsagePercentage rather than being worked
                    // out from the two gigabyte values.
                    CircularGauge(
                        percentage = state.storage.internalUsagePercentage,
                        title = "ストレージ使用率",
                        subtitle = "${String.format(Locale.US, "%.1f", storageUsedGb)}/${String.format(Locale.US, "%.1f", storageTotalGb)} GB",
                        modifier = Modifier.weight(1f),
                        accentColor = immersiveOrange,
                        testTag = "gauge_storage"
                    )
                    // The battery level goes through toFloat() before it reaches the gauge. The
                    // accent turns red only when the level is strictly below 20, so 19 is red and
                    // 20 stays mint. The subtitle shows the temperature followed by a ℃ sign.
                    CircularGauge(
                        percentage = state.battery.levelPercentage.toFloat(),
                        title = "バッテリー残量",
                        subtitle = "${state.battery.temperatureCelsius}℃",
                        modifier = Modifier.weight(1f),
                        accentColor = if (state.battery.levelPercentage < 20) immersiveRed else immersiveMint,
                        testTag = "gauge_battery"
                    )
                }
            }
        }

        // CPU Usage Area CHART
        item {
            // The chart draws the stored CPU usage history with the mint theme colours and tags
            // the values with a "%" suffix. The test tag lets UI tests find this chart apart from
            // the RAM one.
            LiveAreaChart(
                data = state.cpu.usageHistory,
                lineColor = immersiveMint,
                fillColor = immersiveMintGlow,
                labelText = "CPU使用率リアルタイム推移グラフ",
                valueSuffix = "%",
                testTag = "overview_cpu_graph"
            )
        }

        // RAM Usage Area CHART
        item {
            // This chart follows the CPU chart's pattern with the cyan line colour. Its fill is a
            // fixed ARGB literal rather than a theme constant.
            LiveAreaChart(
                data = state.memory.usageHistory,
                lineColor = immersiveCyan,
                fillColor = Color(0x330AD3FF),
                labelText = "RAMメモリ消費量推移グラフ",
                valueSuffix = "%",
                testTag = "overview_ram_graph"
            )
        }

        // Keys Details Card
        item {
            // The spec card lists six MetricDetailRows with a HorizontalDivider between each pair,
            // so there are dividers only between rows and none after the last.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = androidx.compose.foundation.BorderStroke(1.dp, immersiveBorder)
            ) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Text(
                        text = "主要スペック一覧",
                        color = slate100,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                    )
                    Spacer(Modifier.height(14.dp))

                    // The SoC row shows the same maker and model as the banner, without the core
                    // count.
                    MetricDetailRow(
                        label = "SoC / チップセット",
                        value = "${state.cpu.socManufacturer} ${state.cpu.socModel}",
                        icon = Icons.Default.Speed,
                        iconTint = immersiveMint
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // The bit width comes from the is64Bit flag and is shown in parentheses, for
                    // example "arm64 (64-bit)". When the flag is false, the row shows "32-bit".
                    MetricDetailRow(
                        label = "アーキテクチャ",
                        value = "${state.cpu.architecture} (${if (state.cpu.is64Bit) "64-bit" else "32-bit"})",
                        icon = Icons.Default.Memory
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // RAM is shown here to two decimals, where the gauge uses one, so 8589934592
                    // bytes reads "8.00 GB LPDDR". The "LPDDR" suffix is fixed text, not a value
                    // read from the state.
                    MetricDetailRow(
                        label = "メインメモリ (RAM)",
                        value = "${String.format(Locale.US, "%.2f", ramTotalGb)} GB LPDDR",
                        icon = Icons.Default.Memory,
                        iconTint = immersiveCyan
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // The storage total uses the same one-decimal Locale.US format as the storage
                    // gauge subtitle, so the two always agree.
                    MetricDetailRow(
                        label = "内部ストレージ",
                        value = "${String.format(Locale.US, "%.1f", storageTotalGb)} GB",
                        icon = Icons.Default.Storage,
                        iconTint = immersiveOrange
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // Resolution and refresh rate are placed into the text exactly as the state
                    // gives them, with "Hz" added after the rate.
                    MetricDetailRow(
                        label = "ディスプレイ解像度",
                        value = "${state.display.resolutionPx} (${state.display.refreshRateHz}Hz)",
                        icon = Icons.Default.PhoneAndroid
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // Only the first 16 characters of the kernel version are shown, so
                    // "5.10.149-android13-4" becomes "5.10.149-android". A shorter string is shown
                    // whole, and an empty one leaves just the Android version followed by " / ".
                    MetricDetailRow(
                        label = "OS / カーネル",
                        value = "${state.os.androidVersion} / ${state.os.kernelVersion.take(16)}",
                        icon = Icons.Default.Android
                    )
                }
            }
        }
    }
}
