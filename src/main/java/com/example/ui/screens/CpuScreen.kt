/*
 * Renders a scrollable CPU dashboard from a single CpuInfo snapshot. It shows a live usage chart,
 * a header for the per-core list, one row per core, a SoC spec card and a card of feature-flag
 * chips, all as items of one LazyColumn. CpuScreen keeps no state of its own and reads every value
 * from its cpu parameter, so new figures appear only when the caller recomposes it with a fresh
 * CpuInfo. CpuCoreItem draws each entry of cpu.cores, and all colours come from the shared theme
 * values.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeveloperBoard
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Speed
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.CpuCoreInfo
import com.example.model.CpuInfo
import com.example.ui.components.LiveAreaChart
import com.example.ui.components.MetricDetailRow
import com.example.ui.theme.immersiveBorder
import com.example.ui.theme.immersiveCard
import com.example.ui.theme.immersiveCardInner
import com.example.ui.theme.immersiveCyan
import com.example.ui.theme.immersiveMint
import com.example.ui.theme.immersiveMintGlow
import com.example.ui.theme.immersiveRed
import com.example.ui.theme.slate100
import com.example.ui.theme.slate400
import com.example.ui.theme.slate800

/**
 * The opt-in is needed because FlowRow, used in the feature-flag card, is marked with
 * ExperimentalLayoutApi.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CpuScreen(
    cpu: CpuInfo,
    modifier: Modifier = Modifier
) {
    // contentPadding pads the list content rather than the viewport edge, and spacedBy puts 16dp
    // between every pair of items, including consecutive core rows.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("cpu_screen"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Live total usage chart
        item {
            // usageHistory goes to the chart unchanged, and the chart gets a "%" suffix for its
            // values; the label and test tag are fixed strings.
            LiveAreaChart(
                data = cpu.usageHistory,
                lineColor = immersiveMint,
                fillColor = immersiveMintGlow,
                labelText = "CPU総合負荷率 (リアルタイム)",
                valueSuffix = "%",
                testTag = "cpu_live_chart"
            )
        }

        // Per-core section header
        item {
            Column {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The count in this heading comes from cpu.totalCores, not from
                    // cpu.cores.size, so it can disagree with the number of core rows listed below
                    // when the two fields differ.
                    Text(
                        text = "CPU各コア稼働状況 (${cpu.totalCores} Cores)",
                        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                        color = slate100
                    )
                    
                    // This badge has fixed text and is shown for every device; nothing in cpu
                    // decides whether it appears.
                    Surface(
                        color = immersiveMint.copy(alpha = 0.12f),
                        shape = RoundedCornerShape(8.dp),
                        border = androidx.compose.foundation.BorderStroke(1.dp, immersiveMint.copy(alpha = 0.35f))
                    ) {
                        Text(
                            text = "HMP CPU 対応",
                            modifier = Modifier.padding(8.dp),
                            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                            color = immersiveMint
                        )
                    }
                }
                // This spacer adds to the LazyColumn's own 16dp item spacing, so the gap before
                // the first core row is 10 + 16 = 26dp.
                Spacer(modifier = Modifier.height(10.dp))
            }
        }

        // One entry per CPU core
        items(cpu.cores, key = { it.coreIndex }) { core ->
            CpuCoreItem(core = core)
        }

        // Details Spec Card
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = androidx.compose.foundation.BorderStroke(1.dp, immersiveBorder)
            ) {
                Column(
                    modifier = Modifier.padding(20.dp)
                ) {
                    Text(
                        text = "プロセッサ・SoC詳細仕様",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = slate100
                    )
                    Spacer(modifier = Modifier.height(14.dp))

                    // Manufacturer and model are joined with a single space, so a blank
                    // manufacturer leaves a leading space in the shown value.
                    MetricDetailRow(
                        label = "SoC モデル名",
                        value = "${cpu.socManufacturer} ${cpu.socModel}",
                        icon = Icons.Default.DeveloperBoard,
                        iconTint = immersiveMint
                    )
                    // Five dividers separate the six detail rows, and none follows the last row,
                    // so the card ends cleanly on BogoMIPS.
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
                    
                    MetricDetailRow(
                        label = "ハードウェアコード",
                        value = cpu.hardwareName,
                        icon = Icons.Default.Memory
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // is64Bit only picks the bracketed suffix. For example, architecture "X" with
                    // is64Bit true shows "X (64-bit ARM)", and with false shows "X (32-bit)".
                    MetricDetailRow(
                        label = "アーキテクチャ",
                        value = "${cpu.architecture} (${if (cpu.is64Bit) "64-bit ARM" else "32-bit"})",
                        icon = Icons.Default.Speed
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // An empty abiList joins to "", which ifBlank replaces with "arm64-v8a". A
                    // list such as ["arm64-v8a", "armeabi-v7a"] shows "arm64-v8a, armeabi-v7a". A
                    // list of whitespace-only entries still counts as blank only when the joined
                    // result is, because ", " separators are added between entries.
                    MetricDetailRow(
                        label = "対応ABI (命令セット)",
                        value = cpu.abiList.joinToString(", ").ifBlank { "arm64-v8a" },
                        icon = Icons.Default.Settings
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // The governor string is shown exactly as held in CpuInfo, with no formatting
                    // or fallback for an empty value.
                    MetricDetailRow(
                        label = "スケーリングガバナー",
                        value = cpu.governor,
                        icon = Icons.Default.Speed
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // bogoMips is passed straight through as the row's value, with no unit or
                    // rounding added here.
                    MetricDetailRow(
                        label = "BogoMIPS",
                        value = cpu.bogoMips,
                        icon = Icons.Default.Speed
                    )
                }
            }
        }

        // Instruction Set Flags Card
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = androidx.compose.foundation.BorderStroke(1.dp, immersiveBorder)
            ) {
                Column(
                    modifier = Modifier.padding(20.dp)
                ) {
                    // The count uses features.size, so it always matches the number of chips
                    // below, because the loop draws one chip per entry, duplicates included.
                    Text(
                        text = "CPU機能・拡張命令セット (${cpu.features.size})",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = slate100
                    )
                    Spacer(modifier = Modifier.height(12.dp))

                    // FlowRow wraps the chips onto further lines when the card width runs out,
                    // with 6dp between chips both across and between lines.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // A plain loop with no keys is used here. With an empty features list, the
                        // card shows only its heading with "(0)".
                        for (feature in cpu.features) {
                            Surface(
                                color = immersiveCardInner,
                                shape = RoundedCornerShape(8.dp),
                                border = androidx.compose.foundation.BorderStroke(1.dp, immersiveBorder)
                            ) {
                                // Kotlin's uppercase() uses the root locale, so the flag text does
                                // not change with the device language.
                                Text(
                                    text = feature.uppercase(),
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Medium, fontSize = 11.sp),
                                    color = immersiveCyan
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * One row a core: its number, current clock, min-max range, a bar of loadPercentage and whether
 * the core is online.
 */
@Composable
fun CpuCoreItem(core: CpuCoreInfo, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = immersiveCard,
        border = androidx.compose.foundation.BorderStroke(1.dp, immersiveBorder)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            // SpaceBetween pushes the core number to the left edge and the current clock to the
            // right edge of the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Core #${core.coreIndex}",
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
                    color = slate100
                )
                // The current frequency is shown even when the core is offline; only the status
                // label below reflects isOnline.
                Text(
                    text = "${core.currentFreqMhz} MHz",
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
                    color = immersiveMint
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // loadPercentage is scaled from a 0–100 percentage to the 0–1 fraction the indicator
            // expects, so 45 becomes 0.45. Passing a lambda lets the indicator read the value when
            // it draws.
            LinearProgressIndicator(
                progress = { core.loadPercentage / 100f },
                modifier = Modifier.fillMaxWidth().height(6.dp),
                color = immersiveMint,
                trackColor = slate800
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The min and max clocks are joined with an en dash. For example, 300 and 2000
                // give "300 – 2000 MHz".
                Text(
                    text = "${core.minFreqMhz} – ${core.maxFreqMhz} MHz",
                    style = MaterialTheme.typography.labelSmall,
                    color = slate400
                )
                // The same isOnline flag picks both the label and its colour, so online always
                // pairs with mint and offline with red.
                Text(
                    text = if (core.isOnline) "オンライン" else "オフライン",
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                    color = if (core.isOnline) immersiveMint else immersiveRed
                )
            }
        }
    }
}
