/*
 * Renders a scrolling diagnostics screen from a BatteryInfo snapshot and a list of SensorItem
 * values that the caller passes in. It keeps no state of its own, so the display changes only when
 * the caller recomposes it with new arguments. BatterySensorsScreen builds a LazyColumn with three
 * parts: one card of battery metrics, a header row that shows the sensor count, and one SensorCard
 * per sensor. Inside the battery card, the same below-20-percent test is repeated in several
 * places to switch the accent between red and mint. CircularGauge and MetricDetailRow from the
 * components package draw the dial and the labelled rows.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.DeviceThermostat
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Power
import androidx.compose.material.icons.filled.Sensors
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.BatteryInfo
import com.example.model.SensorItem
import com.example.ui.components.CircularGauge
import com.example.ui.components.MetricDetailRow
import com.example.ui.theme.immersiveBorder
import com.example.ui.theme.immersiveCard
import com.example.ui.theme.immersiveCyan
import com.example.ui.theme.immersiveMint
import com.example.ui.theme.immersiveOrange
import com.example.ui.theme.immersivePurple
import com.example.ui.theme.immersiveRed
import com.example.ui.theme.slate100
import com.example.ui.theme.slate400
import com.example.ui.theme.slate500

/**
 * No hardware is read here; every value comes from the arguments. The caller's modifier is applied
 * before fillMaxSize and the test tag, so anything the caller adds, such as padding, takes effect
 * ahead of them.
 */
@Composable
fun BatterySensorsScreen(
    battery: BatteryInfo,
    sensors: List<SensorItem>,
    modifier: Modifier = Modifier
) {
    // LazyColumn composes items only as they scroll into view, so a long sensor list builds only
    // the visible SensorCards. contentPadding puts 16 dp at the top and bottom of the list as well
    // as the sides, and spacedBy puts 16 dp between the battery card, the header and each sensor
    // card.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("battery_sensors_screen"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // 1. Battery State Metrics Card
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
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
                        Text("バッテリー・電源診断", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold), color = slate100)
                        
                        // The low-battery test is levelPercentage < 20, so 19 shows red and 20
                        // shows mint. The same comparison is repeated for this fill, its border,
                        // the badge text and the gauge accent, so changing the threshold means
                        // editing all of them. Red uses alpha 0.15 and 0.4 here, while mint uses
                        // 0.12 and 0.35.
                        Surface(
                            color = if (battery.levelPercentage < 20) immersiveRed.copy(alpha = 0.15f) else immersiveMint.copy(alpha = 0.12f),
                            shape = RoundedCornerShape(8.dp),
                            border = BorderStroke(
                                1.dp,
                                if (battery.levelPercentage < 20) immersiveRed.copy(alpha = 0.4f) else immersiveMint.copy(alpha = 0.35f)
                            )
                        ) {
                            // The status string is shown exactly as supplied, and the same value
                            // appears again in the charging-status row further down the card.
                            Text(
                                text = battery.status,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold, fontSize = 10.sp),
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                                color = if (battery.levelPercentage < 20) immersiveRed else immersiveMint
                            )
                        }
                    }

                    Spacer(Modifier.height(14.dp))

                    // Gauge
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // levelPercentage is converted to Float for the gauge. The subtitle joins
                        // voltage and temperature with their default string forms, so a voltage of
                        // 4200 and a temperature of 31.5 give "4200 mV • 31.5 ℃".
                        CircularGauge(
                            percentage = battery.levelPercentage.toFloat(),
                            title = "バッテリー残量",
                            subtitle = "${battery.voltageMv} mV • ${battery.temperatureCelsius} ℃",
                            accentColor = if (battery.levelPercentage < 20) immersiveRed else immersiveMint,
                            size = 140.dp
                        )
                    }

                    Spacer(Modifier.height(14.dp))

                    // Rows that pass no iconTint fall back to whatever default MetricDetailRow
                    // defines. Each HorizontalDivider sits only between two rows, so none appears
                    // after the last row.
                    MetricDetailRow(
                        label = "充電ステータス",
                        value = battery.status,
                        icon = Icons.Filled.BatteryChargingFull,
                        iconTint = immersiveMint
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
                    MetricDetailRow(
                        label = "給電タイプ",
                        value = battery.pluggedSource,
                        icon = Icons.Filled.Power
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
                    MetricDetailRow(
                        label = "バッテリー健全性 (Health)",
                        value = battery.health,
                        icon = Icons.Filled.HealthAndSafety,
                        iconTint = immersiveCyan
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
                    // The test is strictly greater than 40, so exactly 40 stays orange and 40.1
                    // turns red. This temperature threshold is independent of the battery-level
                    // threshold used for the gauge and badge.
                    MetricDetailRow(
                        label = "バッテリー温度",
                        value = "${battery.temperatureCelsius} ℃",
                        icon = Icons.Filled.DeviceThermostat,
                        iconTint = if (battery.temperatureCelsius > 40f) immersiveRed else immersiveOrange
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
                    MetricDetailRow(
                        label = "出力電圧",
                        value = "${battery.voltageMv} mV",
                        icon = Icons.Filled.Bolt
                    )
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
                    // The cell-technology row reuses the BatteryChargingFull icon from the
                    // charging-status row, so the two rows are told apart only by their labels.
                    MetricDetailRow(
                        label = "電池セル技術",
                        value = battery.technology,
                        icon = Icons.Filled.BatteryChargingFull
                    )
                }
            }
        }

        // 2. Hardware Sensors Header Row
        item {
            // The header is its own lazy item, so it scrolls away with the list instead of staying
            // pinned above the sensor cards.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("搭載ハードウェアセンサー一覧", style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold), color = slate100)
                
                Surface(
                    color = immersivePurple.copy(alpha = 0.15f),
                    shape = RoundedCornerShape(8.dp),
                    border = BorderStroke(1.dp, immersivePurple.copy(alpha = 0.4f))
                ) {
                    // The count comes from sensors.size, so an empty list shows a count of 0
                    // followed by no cards and no separate empty-state message. The sensor items
                    // that follow are passed without a key, so Compose identifies each one by its
                    // position in the list.
                    Text(
                        text = "合計 ${sensors.size} 基",
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold, fontSize = 10.sp),
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        color = immersivePurple
                    )
                }
            }
        }

        // 3. Dynamic List of Sensors
        items(sensors) { sensor ->
            SensorCard(sensor = sensor)
        }
    }
}

/**
 * Draws one sensor as a bordered row. The caller's modifier comes before fillMaxWidth, so the card
 * always stretches to the width it is given.
 */
@Composable
fun SensorCard(
    sensor: SensorItem,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = immersiveCard,
        border = BorderStroke(1.dp, immersiveBorder)
    ) {
        // The padding comes after fillMaxWidth, so the 14 dp inset applies inside the full-width
        // row rather than shrinking the row itself.
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Stylized Sensor Icon Container
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(immersiveMint.copy(alpha = 0.12f))
                    .border(1.dp, immersiveMint.copy(alpha = 0.3f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription marks the icon as decorative for accessibility
                // services. Every sensor gets the same icon whatever its type, so only the
                // typeName text distinguishes one kind of sensor from another.
                Icon(
                    imageVector = Icons.Filled.Sensors,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = immersiveMint
                )
            }

            Spacer(Modifier.width(12.dp))

            // weight(1f) gives the text column the width left over after the 38 dp icon and the 12
            // dp spacer, so long names stay within the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(sensor.typeName, color = slate100, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold))
                Text(sensor.name, color = slate400, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(2.dp))
                // Vendor and powerMa are printed with their default string forms and no rounding;
                // for example, 0.5 becomes "0.5 mA".
                Text(
                    text = "ベンダー: ${sensor.vendor} • 消費電力: ${sensor.powerMa} mA",
                    color = slate500,
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                )
            }
        }
    }
}
