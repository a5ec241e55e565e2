/*
 * Holds the shared drawing pieces of the dashboard: a label/value row, a ring gauge, a live area
 * chart card and a storage card with a split bar. None of them computes or stores data. Each takes
 * figures already worked out by the caller and only lays them out or draws them. Percentages are
 * read on a 0-100 scale and clamped only where they are drawn, so the printed numbers show the raw
 * value. Numbers are formatted with Locale.US, so their text does not change with the phone's
 * language.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.ui.theme.immersiveBorder
import com.example.ui.theme.immersiveCard
import com.example.ui.theme.immersiveOrange
import com.example.ui.theme.slate100
import com.example.ui.theme.slate400
import com.example.ui.theme.slate700
import java.util.Locale

/**
 * One labelled figure: icon, label on the left, value on the right.
 */
@Composable
fun MetricDetailRow(
    label: String,
    value: String,
    icon: ImageVector = Icons.Default.Info,
    iconTint: Color = slate400
) {
    // Label and value both take weight 1f, so each gets half of the width left over after the icon
    // and the two 12dp spacers. A long value therefore wraps inside its own half.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = iconTint)
        Spacer(Modifier.width(12.dp))
        Text(label, modifier = Modifier.weight(1f), color = slate400, style = MaterialTheme.typography.bodySmall)
        Spacer(Modifier.width(12.dp))
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = slate100,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
        )
    }
}

/**
 * A ring filled to percentage (0-100) with the value in its middle, and the title and subtitle
 * beneath it.
 */
@Composable
fun CircularGauge(
    percentage: Float,
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    accentColor: Color,
    size: Dp = 110.dp,
    testTag: String = "circular_gauge"
) {
    // The test tag sits on the whole column, so a test can pick this gauge's texts out by
    // ancestor, for example "75%" under gauge_ram.
    Column(modifier = modifier.testTag(testTag), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(modifier = Modifier.size(size), contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier.fillMaxSize().padding(6.dp)) {
                // A stroke is centred on the arc's edge, so 5dp of the 10dp width falls outside
                // the oval. The 6dp canvas padding keeps that half inside the Box.
                val stroke = Stroke(width = 10.dp.toPx(), cap = StrokeCap.Round)
                // The full grey track is drawn first so that the accent arc lands on top of it.
                drawArc(immersiveBorder, 0f, 360f, useCenter = false, style = stroke)
                // Angles grow clockwise from three o'clock, so -90° starts the arc at twelve. The
                // sweep is clamped: 75 gives 270°, 130 gives a full 360° and -5 gives 0°.
                drawArc(accentColor, -90f, 360f * (percentage / 100f).coerceIn(0f, 1f), useCenter = false, style = stroke)
            }
            // This text is not clamped, so 130 prints "130%". %.0f rounds, so 74.6 prints "75%".
            Text(
                text = String.format(Locale.US, "%.0f%%", percentage),
                color = slate100,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(title, color = slate100, style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
        Text(subtitle, color = slate400, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center)
    }
}

/**
 * A card with the label, the latest value and an area chart of the history, drawn on a 0-100
 * scale, oldest sample on the left.
 */
@Composable
fun LiveAreaChart(
    data: List<Float>,
    lineColor: Color,
    fillColor: Color,
    labelText: String,
    valueSuffix: String,
    testTag: String
) {
    Card(
        modifier = Modifier.fillMaxWidth().testTag(testTag),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = immersiveCard),
        border = BorderStroke(1.dp, immersiveBorder)
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(labelText, modifier = Modifier.weight(1f), color = slate100, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
                // The last sample is the newest one. 42.26 prints as "42.3" followed by the
                // suffix, and an empty list prints "0.0".
                Text(
                    text = String.format(Locale.US, "%.1f", data.lastOrNull() ?: 0f) + valueSuffix,
                    color = lineColor,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.ExtraBold)
                )
            }
            Spacer(Modifier.height(14.dp))
            Canvas(modifier = Modifier.fillMaxWidth().height(120.dp)) {
                // It needs at least two samples to have a step between them. With zero or one
                // sample the card shows only the header and an empty 120dp area.
                if (data.size > 1) {
                    // Samples are spread over the full width, ends included. For example, a width
                    // of 300px with 4 samples gives a step of 100 and x values of 0, 100, 200 and
                    // 300.
                    val step = size.width / (data.size - 1)
                    // Canvas y grows downward, so a value of 0 sits on the bottom edge and 100 on
                    // the top. On a 120px-high canvas, 75 lands at y = 30, and values outside
                    // 0-100 stick to the edge.
                    val points = data.mapIndexed { i, v -> Offset(i * step, size.height * (1f - v.coerceIn(0f, 100f) / 100f)) }
                    val line = Path().apply {
                        moveTo(points.first().x, points.first().y)
                        points.drop(1).forEach { lineTo(it.x, it.y) }
                    }
                    // The area copies the line, then runs down to the bottom-right corner and back
                    // to the bottom-left. The first point has x 0 and the last has the full width,
                    // so both closing edges are vertical and the fill sits exactly under the line.
                    val area = Path().apply {
                        addPath(line)
                        lineTo(size.width, size.height)
                        lineTo(0f, size.height)
                        close()
                    }
                    // The fill goes down before the stroke so the 2dp line stays visible on top of
                    // it.
                    drawPath(area, fillColor)
                    drawPath(line, lineColor, style = Stroke(width = 2.dp.toPx()))
                }
            }
        }
    }
}

/**
 * A card with the label, used and free space in binary GB, and a bar split into used and free.
 */
@Composable
fun SegmentedStorageBar(
    usedBytes: Long,
    totalBytes: Long,
    availableBytes: Long,
    label: String
) {
    // Bytes are divided by 2^30, so the figures are binary gigabytes.
    val gb = 1024.0 * 1024.0 * 1024.0
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = immersiveCard),
        border = BorderStroke(1.dp, immersiveBorder)
    ) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(label, color = slate100, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
            Spacer(Modifier.height(12.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // For example, 48·2^30 used out of 64·2^30 prints "使用中: 48.0 GB / 64.0 GB", the
                // text the memory tab test scrolls to.
                Text(
                    text = "使用中: ${String.format(Locale.US, "%.1f", usedBytes / gb)} GB / ${String.format(Locale.US, "%.1f", totalBytes / gb)} GB",
                    color = immersiveOrange,
                    style = MaterialTheme.typography.bodySmall
                )
                Text(
                    text = "空き: ${String.format(Locale.US, "%.1f", availableBytes / gb)} GB",
                    color = slate400,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(Modifier.height(8.dp))
            // Weights must be positive, so an empty segment is left out.
            Row(modifier = Modifier.fillMaxWidth().height(12.dp).clip(RoundedCornerShape(6.dp)).background(slate700)) {
                // The two weights are the byte counts themselves, so the segments share the bar in
                // proportion to used versus available. For example, 48 against 16 gives the orange
                // part three quarters of the width. totalBytes plays no part in the split.
                if (usedBytes > 0) {
                    Box(Modifier.weight(usedBytes.toFloat()).fillMaxHeight().background(immersiveOrange))
                }
                if (availableBytes > 0) {
                    // The free segment has no colour of its own, so the row's slate700 background
                    // shows through as the free part.
                    Box(Modifier.weight(availableBytes.toFloat()).fillMaxHeight())
                }
            }
        }
    }
}
