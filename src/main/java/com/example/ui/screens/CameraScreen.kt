/*
 * Renders a scrollable camera-hardware diagnostic list in Jetpack Compose from a list of
 * CameraSpec values. CameraScreen splits the list by lens facing only to count back and front
 * units for a summary header. It then shows either a loading placeholder, when the list is empty,
 * or one CameraCard per spec. CameraCard picks an accent colour from the lens label and facing. It
 * then lays out a title row with a megapixel badge, a fixed run of MetricDetailRow entries
 * separated by dividers, and optional chip groups; some rows appear only when their data is
 * present. Nothing is remembered between recompositions, so every value is re-derived from the
 * specs each time.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Camera
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Iso
import androidx.compose.material.icons.filled.ShutterSpeed
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.ZoomIn
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.CameraSpec
import com.example.model.LensFacing
import com.example.ui.components.MetricDetailRow
import com.example.ui.theme.immersiveBorder
import com.example.ui.theme.immersiveCard
import com.example.ui.theme.immersiveCardInner
import com.example.ui.theme.immersiveCyan
import com.example.ui.theme.immersiveMint
import com.example.ui.theme.immersiveOrange
import com.example.ui.theme.immersivePurple
import com.example.ui.theme.slate100
import com.example.ui.theme.slate400
import java.util.Locale

/**
 * Takes the full camera list from the caller; the screen holds no state, so updating the list is
 * the only way to move from the loading view to the cards.
 */
@Composable
fun CameraScreen(
    cameras: List<CameraSpec>,
    modifier: Modifier = Modifier
) {
    // Specs whose lensFacing is neither BACK nor FRONT land in neither list, so the back and front
    // counts in the header can add up to less than cameras.size.
    val backCams = cameras.filter { it.lensFacing == LensFacing.BACK }
    val frontCams = cameras.filter { it.lensFacing == LensFacing.FRONT }

    // The "camera_screen" test tag lets UI tests find the list. The 16dp spacing applies between
    // every item, the header card included.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("camera_screen"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The header item is emitted in both branches below, so the lens counts show even while
        // the list is empty.
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = immersiveCard),
                border = BorderStroke(1.dp, immersiveBorder)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(18.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(immersiveMint.copy(alpha = 0.15f))
                            .border(1.dp, immersiveMint.copy(alpha = 0.4f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Default.CameraAlt,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = immersiveMint
                        )
                    }
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(
                            text = "光学マルチカメラ診断",
                            color = slate100,
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                        )
                        // Interpolates the three counts. For example, four specs with three BACK
                        // and one FRONT give "検出レンズ総数: 4 基 (背面: 3基 / 前面: 1基)".
                        Text(
                            text = "検出レンズ総数: ${cameras.size} 基 (背面: ${backCams.size}基 / 前面: ${frontCams.size}基)",
                            color = slate400,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }

        // An empty list is presented as an in-progress scan with a spinner rather than as a final
        // result, so this branch is also what shows if the caller never supplies any specs.
        if (cameras.isEmpty()) {
            item {
                Box(
                    modifier = Modifier.fillMaxWidth().height(200.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        CircularProgressIndicator(color = immersiveMint)
                        Spacer(modifier = Modifier.height(12.dp))
                        Text("カメラ性能を精査中...", color = slate400, fontSize = 14.sp)
                    }
                }
            }
        } else {
            // LazyColumn throws on duplicate keys, so the key adds a suffix built from the
            // sub-camera relationship. For example, logical id "0" becomes "0_main", and physical
            // sub-camera "2" under parent "0" becomes "2_sub_0". Two specs that still build the
            // same string would break the list.
            items(cameras, key = { it.id + (if (it.isPhysicalSubCamera) "_sub_${it.parentLogicalId}" else "_main") }) { cam ->
                CameraCard(cam)
            }
        }
    }
}

/**
 * FlowRow, used for the chip groups at the bottom of the card, is behind ExperimentalLayoutApi,
 * which is why the opt-in is needed.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CameraCard(cam: CameraSpec, modifier: Modifier = Modifier) {
    // The branches are checked in order, so label matches win over facing. A FRONT camera whose
    // label contains "超広角" gets cyan, not purple. A label containing both "超広角" and "望遠" also gets
    // cyan, because the ultra-wide check comes first.
    val accentColor = when {
        cam.lensTypeLabel.contains("超広角") -> immersiveCyan
        cam.lensTypeLabel.contains("望遠") || cam.lensTypeLabel.contains("ペリスコープ") -> immersiveOrange
        cam.lensFacing == LensFacing.FRONT -> immersivePurple
        else -> immersiveMint
    }

    // Uses the same shape, container colour and border as the header card, so the header and the
    // camera cards read as one set.
    Card(
        modifier = modifier.fillMaxWidth(),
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
                // Title with lens icon
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    // The icon circle reuses accentColor at 12% alpha for the fill and 35% for the
                    // outline; the megapixel badge uses the same pair of alphas.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(CircleShape)
                            .background(accentColor.copy(alpha = 0.12f))
                            .border(1.dp, accentColor.copy(alpha = 0.35f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.Camera,
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = accentColor
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = cam.lensTypeLabel,
                                color = slate100,
                                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                            )
                        }
                        // Chooses one of three subtitles. A physical sub-camera names its parent.
                        // A logical camera with physical ids lists them joined by joinToString's
                        // default ", " separator, so ["2", "3"] shows as "物理レンズ 2, 3 連携". Any
                        // other camera shows its hardware level.
                        Text(
                            text = if (cam.isPhysicalSubCamera) {
                                "物理レンズ ID: ${cam.id} (親ID: ${cam.parentLogicalId})"
                            } else if (cam.physicalCameraIds.isNotEmpty()) {
                                "論理クラスター ID: ${cam.id} (物理レンズ ${cam.physicalCameraIds.joinToString()} 連携)"
                            } else {
                                "Camera ID: ${cam.id} (${cam.hardwareLevel})"
                            },
                            color = slate400,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }

                // Megapixel badge
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = accentColor.copy(alpha = 0.12f),
                    border = BorderStroke(1.dp, accentColor.copy(alpha = 0.35f))
                ) {
                    // Megapixels are printed with their default string form and no rounding. The
                    // monospace font keeps digit widths even across cards.
                    Text(
                        text = "${cam.megapixels} MP",
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        color = accentColor,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontSize = 14.sp,
                            fontWeight = FontWeight.ExtraBold,
                            fontFamily = FontFamily.Monospace
                        )
                    )
                }
            }

            // Separates the title row from the metric rows below.
            Spacer(Modifier.height(14.dp))

            // Detailed physical parameters
            MetricDetailRow(
                label = "最大解像度 & アスペクト比",
                value = "${cam.resolutionWidth} × ${cam.resolutionHeight} px",
                icon = Icons.Default.Visibility,
                iconTint = slate100
            )
            
            // Dividers are placed after rows rather than before them. Each conditional block below
            // carries its own trailing divider, so when a block is skipped no doubled or stray
            // divider is left behind.
            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
            
            MetricDetailRow(
                label = "物理センサーサイズ & 規格",
                value = "${cam.sensorPhysicalSizeMm} (${cam.sensorInchFraction})",
                icon = Icons.Default.Camera,
                iconTint = accentColor
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
            
            // Only the exact string "N/A" hides this row; any other placeholder text, including an
            // empty string, is still shown as a value.
            if (cam.pixelPitchMicrons != "N/A") {
                MetricDetailRow(
                    label = "画素ピッチ (ピクセルサイズ)",
                    value = cam.pixelPitchMicrons,
                    icon = Icons.Default.CenterFocusStrong
                )
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
            }

            // Each aperture gets an "f/" prefix. For example, [1.8, 2.4] becomes "f/1.8, f/2.4".
            if (cam.apertures.isNotEmpty()) {
                MetricDetailRow(
                    label = "開放F値 (レンズ絞り)",
                    value = cam.apertures.joinToString(", ") { "f/$it" },
                    icon = Icons.Default.CenterFocusStrong,
                    iconTint = immersiveOrange
                )
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
            }

            if (cam.focalLengthsMm.isNotEmpty()) {
                // Every listed focal length gets an "mm" suffix, so [6.86] becomes "6.86mm".
                val focalLengthsStr = cam.focalLengthsMm.joinToString(", ") { "${it}mm" }
                // A 35mm-equivalent value of zero or below counts as unknown, and the suffix is
                // left off. toInt truncates, so 24.9f shows as "約 24mm", not 25.
                val equivStr = if (cam.focalLength35mmEquivMm > 0f) " (35mm判換算: 約 ${cam.focalLength35mmEquivMm.toInt()}mm)" else ""
                MetricDetailRow(
                    label = "実焦点距離 / 換算",
                    value = "$focalLengthsStr$equivStr",
                    icon = Icons.Default.CenterFocusStrong
                )
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
            }

            // A field of view of zero or below counts as unknown, and the row together with its
            // divider is skipped.
            if (cam.fieldOfViewDegrees > 0f) {
                MetricDetailRow(
                    label = "撮影画角 (視野角 FOV)",
                    value = "%.1f°".format(Locale.US, cam.fieldOfViewDegrees),
                    icon = Icons.Default.Visibility
                )
                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)
            }

            // The zoom, ISO and exposure ranges arrive as preformatted strings, are shown as
            // given, and are always displayed even when blank.
            MetricDetailRow(
                label = "ズーム倍率レンジ",
                value = cam.zoomRatioRange,
                icon = Icons.Default.ZoomIn,
                iconTint = immersiveCyan
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

            MetricDetailRow(
                label = "ISO感度レンジ",
                value = cam.isoRange,
                icon = Icons.Default.Iso
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

            MetricDetailRow(
                label = "シャッター速度レンジ",
                value = cam.exposureTimeRange,
                icon = Icons.Default.ShutterSpeed
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

            // The stabilisation text depends on the hasOis and hasEis flags.
            MetricDetailRow(
                label = "手ブレ補正 (OIS / EIS)",
                value = when {
                    // The combined case must be tested first; otherwise the hasOis branch would
                    // catch cameras that have both. The icon is mint only when OIS is present, so
                    // an EIS-only camera gets a slate icon.
                    cam.hasOis && cam.hasEis -> "光学式 (OIS) ＋ 電子式 (EIS) 両対応"
                    cam.hasOis -> "光学式 (OIS) 搭載"
                    cam.hasEis -> "電子式 (EIS) 搭載"
                    else -> "なし"
                },
                icon = Icons.Default.CenterFocusStrong,
                iconTint = if (cam.hasOis) immersiveMint else slate400
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

            // ifEmpty applies to the joined string. An empty list, or a list holding only one
            // empty string, both show "固定焦点".
            MetricDetailRow(
                label = "オートフォーカス方式",
                value = cam.autoFocusModes.joinToString(" / ").ifEmpty { "固定焦点" },
                icon = Icons.Default.CenterFocusStrong
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

            MetricDetailRow(
                label = "カラーフィルター配列",
                value = cam.colorFilterArrangement,
                icon = Icons.Default.Camera
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

            // Both video values are printed as given. For example, a resolution string "3840x2160"
            // with maxFps 60 would show as "3840x2160 (最大 60fps)".
            MetricDetailRow(
                label = "最高動画録画解像度 & FPS",
                value = "${cam.maxVideoResolution} (最大 ${cam.maxFps}fps)",
                icon = Icons.Default.Videocam,
                iconTint = immersivePurple
            )

            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp), color = immersiveBorder)

            // Joins the flash state and the hardware level with a bullet, so the hardware level
            // appears here even when the subtitle above has already shown it.
            MetricDetailRow(
                label = "フラッシュ / ハードウェア",
                value = (if (cam.hasFlash) "LEDフラッシュあり" else "なし") + " • " + cam.hardwareLevel,
                icon = Icons.Default.FlashOn
            )

            // The chip groups come after the last divider and add their own spacing. They are left
            // out entirely when their list is empty, so no empty heading is shown.
            if (cam.videoModesList.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(text = "対応ビデオモード", color = slate400, style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Medium))
                Spacer(Modifier.height(6.dp))
                // FlowRow wraps chips onto new lines when they overflow the card width, using 6dp
                // gaps both across and down.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Each video mode string becomes one bordered chip with purple text, in list
                    // order; duplicate entries would show as separate chips.
                    cam.videoModesList.forEach { mode ->
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = immersiveCardInner,
                            border = BorderStroke(1.dp, immersiveBorder)
                        ) {
                            Text(
                                text = mode,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                color = immersivePurple,
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                            )
                        }
                    }
                }
            }

            // Same layout as the video-mode group, but for capability strings.
            if (cam.capabilities.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(text = "サポート機能 & API", color = slate400, style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Medium))
                Spacer(Modifier.height(6.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Capability chips differ from video-mode chips only in their cyan text, which
                    // keeps the two groups apart visually.
                    cam.capabilities.forEach { cap ->
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = immersiveCardInner,
                            border = BorderStroke(1.dp, immersiveBorder)
                        ) {
                            Text(
                                text = cap,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                color = immersiveCyan,
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                            )
                        }
                    }
                }
            }
        }
    }
}
