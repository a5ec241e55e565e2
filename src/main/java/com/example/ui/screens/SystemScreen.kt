/*
 * Renders a scrollable, read-only screen of operating system, display and device identification
 * values from three model objects passed in by the caller. Nothing is loaded or kept here; each
 * recomposition turns the current fields of OsInfo, DisplayInfo and DeviceBasicInfo into display
 * strings. A LazyColumn holds four cards in a fixed order: an OS headline card, then OS details,
 * display details and hardware identifiers. The three detail cards share one layout: a bold title,
 * a 14 dp spacer, then MetricDetailRow entries separated by HorizontalDividers, with no divider
 * after the last row.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Android
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import com.example.model.DeviceBasicInfo
import com.example.model.DisplayInfo
import com.example.model.OsInfo
import com.example.ui.components.MetricDetailRow
import com.example.ui.theme.immersiveBorder
import com.example.ui.theme.immersiveCard
import com.example.ui.theme.immersiveCyan
import com.example.ui.theme.immersiveMint
import com.example.ui.theme.immersiveOrange
import com.example.ui.theme.slate100
import com.example.ui.theme.slate400

/**
 * Stateless screen whose output depends only on its three arguments, so callers must pass new
 * model instances for the screen to show new values. The caller's modifier is applied only to the
 * outer LazyColumn, and every card starts from a fresh Modifier. The "system_screen" test tag
 * gives UI tests a handle on the list.
 */
@Composable
fun SystemScreen(
    os: OsInfo,
    device: DeviceBasicInfo,
    display: DisplayInfo,
    modifier: Modifier = Modifier
) {
    // The list has four fixed items, so laziness matters little here. contentPadding keeps 16 dp
    // around the cards, and spacedBy puts 16 dp between them but not before the first or after the
    // last.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("system_screen"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // OS ヒーロー情報カード
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(28.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = BorderStroke(1.dp, immersiveBorder)
            ) {
                // Modifier order matters: background comes before padding, so the gradient fills
                // the whole card, including the 20 dp inset that the padding then adds inside it.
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
                        .padding(20.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives this column all the row width left after the fixed 54
                        // dp icon box. A long version string therefore wraps inside the column
                        // instead of pushing the icon out of the card.
                        Column(modifier = Modifier.weight(1f)) {
                            // The version string is shown exactly as OsInfo provides it, with no
                            // formatting added here.
                            Text(
                                text = os.androidVersion,
                                style = MaterialTheme.typography.headlineMedium.copy(
                                    fontWeight = FontWeight.ExtraBold,
                                    letterSpacing = (-0.5).sp
                                ),
                                color = slate100
                            )
                            Spacer(Modifier.height(4.dp))
                            // Two fields share one line. For example, apiLevel 34 and codeName "X"
                            // produce "API レベル 34 • X".
                            Text(
                                text = "API レベル ${os.apiLevel} • ${os.codeName}",
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    fontWeight = FontWeight.SemiBold
                                ),
                                color = immersiveMint
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = "セキュリティパッチ: ${os.securityPatch}",
                                style = MaterialTheme.typography.labelSmall,
                                color = slate400
                            )
                        }
                        // アンドロイドロゴ・アイコン
                        Box(
                            modifier = Modifier
                                .size(54.dp)
                                .clip(CircleShape)
                                .background(immersiveMint.copy(alpha = 0.15f))
                                .border(1.2.dp, immersiveMint.copy(alpha = 0.5f), CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            // A null contentDescription leaves this icon out of accessibility
                            // announcements, which fits because the text beside it already carries
                            // the content.
                            Icon(
                                imageVector = Icons.Default.Android,
                                contentDescription = null,
                                modifier = Modifier.size(32.dp),
                                tint = immersiveMint
                            )
                        }
                    }
                }
            }
        }

        // システム詳細カード
        item {
            // Detail card for OS values. Each value is passed through as a string from OsInfo,
            // with no formatting in this screen.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = BorderStroke(1.dp, immersiveBorder)
            ) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Text(
                        text = "OS & システム詳細",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = slate100
                    )
                    Spacer(Modifier.height(14.dp))

                    // Calls with a fourth argument give that row its own icon tint. Rows without
                    // one use whatever default MetricDetailRow defines.
                    MetricDetailRow("システム稼働時間 (Uptime)", os.systemUptimeFormatted, Icons.Default.AccessTime, immersiveCyan)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    MetricDetailRow("Linux カーネル", os.kernelVersion, Icons.Default.Info)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    MetricDetailRow("ビルド番号 (Build ID)", os.buildId, Icons.Default.Info)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    MetricDetailRow("ブートローダー", os.bootloader, Icons.Default.Lock)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // The SELinux status is shown exactly as OsInfo provides it, and its mint tint
                    // does not change with the value.
                    MetricDetailRow("SELinux ステータス", os.selinuxStatus, Icons.Default.Security, immersiveMint)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    MetricDetailRow("Java VM / ランタイム", os.javaVm, Icons.Default.Android)
                }
            }
        }

        // ディスプレイ・画面コンフィグレーション
        item {
            // Display card. Unlike the OS card, most of its rows build their text here from raw
            // DisplayInfo fields.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = BorderStroke(1.dp, immersiveBorder)
            ) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Text(
                        text = "ディスプレイ・画面詳細",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = slate100
                    )
                    Spacer(Modifier.height(14.dp))

                    // The resolution is taken as a preformatted string, while the rows below add
                    // their units themselves.
                    MetricDetailRow("解像度 (ピクセル)", display.resolutionPx, Icons.Default.Tv, immersiveCyan)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // The refresh rate is printed with its type's own string form and " Hz" after
                    // it, so any rounding has to happen in DisplayInfo.
                    MetricDetailRow("リフレッシュレート", "${display.refreshRateHz} Hz", Icons.Default.Speed, immersiveMint)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // The physical size is placed between a fixed prefix and a unit label, with no
                    // rounding applied here.
                    MetricDetailRow("物理画面サイズ", "約 ${display.physicalSizeInches} インチ", Icons.Default.PhoneAndroid)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // Two density fields are combined into one value. For example, densityDpi 440
                    // and densityScale 2.75 produce "440 DPI (2.75x)".
                    MetricDetailRow("画面密度 (DPI)", "${display.densityDpi} DPI (${display.densityScale}x)", Icons.Default.Tv)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // isHdrSupported sets both the text and the tint. If it is true, hdrTypes is
                    // joined with the default ", " separator, so two entries A and B show "対応 (A,
                    // B)" in orange. If it is false, the list is ignored and "SDRのみ" is shown in
                    // slate400. A true flag with an empty list gives "対応 ()".
                    MetricDetailRow("HDR 表示対応", if (display.isHdrSupported) "対応 (${display.hdrTypes.joinToString()})" else "SDRのみ", Icons.Default.Tv, if (display.isHdrSupported) immersiveOrange else slate400)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // Only the boolean is read, so the row shows one of two fixed labels whatever
                    // the actual gamut is.
                    MetricDetailRow("広色域 (Wide Color Gamut)", if (display.isWideColorGamut) "P3 / Wide対応" else "sRGB", Icons.Default.Tv)
                }
            }
        }

        // デバイス識別コード
        item {
            // Identifier card. Most rows use only a label and a value, but the last row reads from
            // OsInfo, not DeviceBasicInfo.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = BorderStroke(1.dp, immersiveBorder)
            ) {
                Column(modifier = Modifier.padding(20.dp)) {
                    Text(
                        text = "端末・ハードウェア識別コード",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = slate100
                    )
                    Spacer(Modifier.height(14.dp))

                    // Two-argument rows pass no icon or tint, so their look comes entirely from
                    // MetricDetailRow's defaults.
                    MetricDetailRow("ブランド名 (Brand)", device.brand)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    MetricDetailRow("製造元 (Manufacturer)", device.manufacturer)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // iconTint is passed by name because the icon argument is skipped. Like the
                    // rows above it, this relies on MetricDetailRow having defaults for the icon
                    // and the colour.
                    MetricDetailRow("モデル名 (Model)", device.model, iconTint = immersiveCyan)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    MetricDetailRow("デバイスコード名", device.deviceCode)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    MetricDetailRow("マザーボード (Board)", device.board)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    MetricDetailRow("製品コード (Product)", device.product)
                    HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

                    // take(28) keeps at most the first 28 characters, and "..." is appended after
                    // them. For example, a 60-character fingerprint is shown as its first 28
                    // characters followed by "...".
                    MetricDetailRow("ビルド Fingerprint", os.fingerprint.take(28) + "...")
                }
            }
        }
    }
}
