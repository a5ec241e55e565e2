/*
 * Renders a read-only dashboard of device memory and storage from one MemoryInfo and one
 * StorageInfo snapshot passed in by the caller. Raw byte counts are first converted into binary
 * gigabytes or megabytes, and the results are formatted into text for shared components such as
 * MetricDetailRow, LiveAreaChart and SegmentedStorageBar. The screen holds no state of its own, so
 * it only changes when the caller recomposes it with new snapshots. Rows for swap, the system
 * partition and external storage appear only when their data says they exist.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.SdCard
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.model.MemoryInfo
import com.example.model.StorageInfo
import com.example.ui.components.LiveAreaChart
import com.example.ui.components.MetricDetailRow
import com.example.ui.components.SegmentedStorageBar
import com.example.ui.theme.immersiveBorder
import com.example.ui.theme.immersiveCard
import com.example.ui.theme.immersiveCyan
import com.example.ui.theme.immersiveMint
import com.example.ui.theme.immersiveOrange
import com.example.ui.theme.immersivePurple
import com.example.ui.theme.immersiveRed
import com.example.ui.theme.slate100
import com.example.ui.theme.slate400
import com.example.ui.theme.slate800

import java.util.Locale

/**
 * Lays out five LazyColumn items in a fixed order: the RAM chart, the RAM card, the heap card, the
 * internal storage bar and the partition card. Every value shown comes from the two parameters.
 * The optional modifier is applied to the list before the screen's own size and test tag.
 */
@Composable
fun MemoryStorageScreen(
    memory: MemoryInfo,
    storage: StorageInfo,
    modifier: Modifier = Modifier
) {
    // Divides by 1024³ in Double so fractions survive for two-decimal display. For example,
    // 8,589,934,592 bytes becomes 8.00 GB.
    val ramTotalGb = memory.totalBytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
    val ramUsedGb = memory.usedBytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
    val ramAvailGb = memory.availableBytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
    // The threshold stays in megabytes because it is much smaller than total RAM. It is later
    // printed with no decimals, so 157,286,400 bytes shows as "150 MB".
    val thresholdMb = memory.lowMemoryThresholdBytes.toDouble() / (1024.0 * 1024.0)
    
    // JVM values in MB
    val jvmMaxMb = memory.jvmMaxMemoryBytes / (1024L * 1024L)
    // These divisions use Long integers, so they truncate rather than round. For example,
    // 5,242,879 bytes becomes 4 MB, not 5.
    val jvmUsedMb = memory.jvmUsedMemoryBytes / (1024L * 1024L)
    val jvmTotalMb = memory.jvmTotalMemoryBytes / (1024L * 1024L)
    // The percentage is computed from the already truncated MB values. Used 64 MB of a 256 MB max
    // gives 25%. If the max is under 1 MiB, jvmMaxMb is 0 and this guard returns 0% instead of
    // dividing by zero.
    val jvmPct = if (jvmMaxMb > 0) (jvmUsedMb.toFloat() / jvmMaxMb) * 100f else 0f

    // Storage sizes (system in GB, app data and cache in MB)
    val sysTotalGb = storage.systemTotalBytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
    // The system partition figures feed the partition card, and that card hides the row when the
    // total converts to 0.
    val sysUsedGb = storage.systemUsedBytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
    // App data and cache are kept in MB with fractions because they are usually far smaller than a
    // partition. For example, 1,572,864 bytes shows as 1.50 MB.
    val appDataMb = storage.appDataSizeBytes.toDouble() / (1024.0 * 1024.0)
    val appCacheMb = storage.appCacheSizeBytes.toDouble() / (1024.0 * 1024.0)

    // The list is lazy, so cards scrolled off screen are not composed. The fixed 16 dp spacing
    // separates the five items without any explicit Spacers.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("memory_storage_screen"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // --- RAM LIVE CHART ---
        item {
            // The history series is passed through unchanged, and the "%" suffix assumes the chart
            // points are percentages. The fill is a translucent colour so the line stays readable
            // above it.
            LiveAreaChart(
                data = memory.usageHistory,
                lineColor = immersiveCyan,
                fillColor = Color(0x330AD3FF),
                labelText = "RAMメモリ使用率 (リアルタイム推移)",
                valueSuffix = "%",
                testTag = "ram_live_chart"
            )
        }

        // --- RAM DETAIL CARD ---
        item {
            // This card's shape, colours and border match the other two cards on the screen, so a
            // style change has to be repeated in all three.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = BorderStroke(1.dp, immersiveBorder)
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // SpaceBetween pushes the status badge to the right edge, opposite the title.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "メインメモリ (RAM) 詳細",
                            color = slate100,
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                        )
                        // The badge colour, border and text all switch together on isLowMemory.
                        // Red is used when the flag is set and mint otherwise, and the fill alpha
                        // is slightly higher for the warning state.
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = if (memory.isLowMemory) immersiveRed.copy(alpha = 0.15f) else immersiveMint.copy(alpha = 0.12f),
                            border = BorderStroke(1.dp, if (memory.isLowMemory) immersiveRed.copy(alpha = 0.4f) else immersiveMint.copy(alpha = 0.35f))
                        ) {
                            Text(
                                text = if (memory.isLowMemory) "空き容量警告" else "メモリ正常",
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                color = if (memory.isLowMemory) immersiveRed else immersiveMint,
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp, fontWeight = FontWeight.Bold)
                            )
                        }
                    }

                    // This Spacer separates the header row from the metric rows, which are
                    // themselves divided only by HorizontalDividers.
                    Spacer(modifier = Modifier.height(14.dp))

                    // Locale.US keeps the decimal separator a dot whatever the device locale, so
                    // 8.00 is never rendered as 8,00.
                    MetricDetailRow(
                        label = "物理RAM総容量",
                        value = "${String.format(Locale.US, "%.2f", ramTotalGb)} GB",
                        icon = Icons.Default.Memory,
                        iconTint = immersiveCyan
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // The used percentage comes straight from the model with one decimal. It is
                    // not recomputed from usedBytes and totalBytes here.
                    MetricDetailRow(
                        label = "使用中メモリ",
                        value = "${String.format(Locale.US, "%.2f", ramUsedGb)} GB (${String.format(Locale.US, "%.1f", memory.usagePercentage)}%)",
                        icon = Icons.Default.Memory
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    MetricDetailRow(
                        label = "利用可能空きメモリ",
                        value = "${String.format(Locale.US, "%.2f", ramAvailGb)} GB",
                        icon = Icons.Default.Memory,
                        iconTint = immersiveMint
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // This is the last row that is always shown in the card, so it gets no
                    // trailing divider.
                    MetricDetailRow(
                        label = "Low Memory しきい値",
                        value = "${String.format(Locale.US, "%.0f", thresholdMb)} MB",
                        icon = Icons.Default.Warning
                    )

                    // The divider sits inside the condition so the card never ends with a dangling
                    // line when swap is absent. The swap conversions are computed only in this
                    // branch.
                    if (memory.swapTotalBytes > 0L) {
                        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
                        val swapTotalGb = memory.swapTotalBytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
                        val swapFreeGb = memory.swapFreeBytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
                        MetricDetailRow(
                            label = "Swap / ZRAM 容量",
                            value = "${String.format(Locale.US, "%.1f", swapTotalGb)} GB (空き ${String.format(Locale.US, "%.1f", swapFreeGb)} GB)",
                            icon = Icons.Default.Storage
                        )
                    }
                }
            }
        }

        // --- JVM / ART HEAP UTILIZATION ---
        item {
            // Heap values are shown as whole MB numbers straight from the truncated Long values,
            // with no String.format.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = BorderStroke(1.dp, immersiveBorder)
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Java / ART VM ランタイムヒープ",
                        color = slate100,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                    )
                    Spacer(modifier = Modifier.height(12.dp))

                    // Used heap is on the left and the maximum is on the right, which reads as
                    // "used of max" above the bar.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = "使用中ヒープ: ${jvmUsedMb} MB",
                            color = immersivePurple,
                            style = MaterialTheme.typography.bodySmall
                        )
                        Text(
                            text = "最大許容: ${jvmMaxMb} MB",
                            color = slate400,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Spacer(modifier = Modifier.height(8.dp))

                    // The percentage is scaled back to a 0 to 1 fraction and clamped, so a used
                    // value above the max still draws a full bar. For example, 25% becomes 0.25.
                    LinearProgressIndicator(
                        progress = { (jvmPct / 100f).coerceIn(0f, 1f) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(6.dp)
                            .clip(RoundedCornerShape(3.dp)),
                        color = immersivePurple,
                        trackColor = slate800
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // This is the heap currently allocated by the runtime, which can sit between
                    // the used amount and the maximum.
                    MetricDetailRow(
                        label = "現在割り当て済みヒープ",
                        value = "${jvmTotalMb} MB",
                        icon = Icons.Default.Code
                    )
                }
            }
        }

        // --- INTERNAL STORAGE BAR ---
        item {
            // Internal storage is passed as raw bytes, so unit conversion and segment math are
            // left to SegmentedStorageBar.
            SegmentedStorageBar(
                usedBytes = storage.internalUsedBytes,
                totalBytes = storage.internalTotalBytes,
                availableBytes = storage.internalAvailableBytes,
                label = "内部ストレージ (Internal Flash)"
            )
        }

        // --- PARTITION & CACHE DETAILS ---
        item {
            // The card's rows can be hidden by two conditions. At the least it shows app data and
            // app cache.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = BorderStroke(1.dp, immersiveBorder)
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "パーティション & キャッシュ詳細",
                        color = slate100,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                    )
                    Spacer(modifier = Modifier.height(14.dp))

                    // The row and its divider are skipped together when the total converts to 0,
                    // which avoids a "0.0 GB / 0.0 GB" line.
                    if (sysTotalGb > 0.0) {
                        MetricDetailRow(
                            label = "システム ROM パーティション",
                            value = "${String.format(Locale.US, "%.1f", sysUsedGb)} GB / ${String.format(Locale.US, "%.1f", sysTotalGb)} GB",
                            icon = Icons.Default.Folder
                        )
                        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
                    }

                    // App data and cache use two decimals in MB, unlike the one-decimal GB figures
                    // above them.
                    MetricDetailRow(
                        label = "アプリ専用データ容量",
                        value = "${String.format(Locale.US, "%.2f", appDataMb)} MB",
                        icon = Icons.Default.Storage
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    MetricDetailRow(
                        label = "アプリキャッシュサイズ",
                        value = "${String.format(Locale.US, "%.2f", appCacheMb)} MB",
                        icon = Icons.Default.CleaningServices
                    )

                    // Only the external total is shown. The mounted flag decides visibility, so a
                    // mounted volume with a zero total still shows as "0.0 GB".
                    if (storage.isExternalMounted) {
                        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
                        // The conversion is done inside the branch, so it only runs when external
                        // storage is mounted.
                        val externalTotalGb = storage.externalTotalBytes.toDouble() / (1024.0 * 1024.0 * 1024.0)
                        MetricDetailRow(
                            label = "外部SDカード",
                            value = "${String.format(Locale.US, "%.1f", externalTotalGb)} GB (マウント中)",
                            icon = Icons.Default.SdCard,
                            iconTint = immersiveOrange
                        )
                    }
                }
            }
        }
    }
}
