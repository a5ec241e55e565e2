/*
 * Shows the hardware report as monospaced, scrollable text under a copy button and a share button.
 * The text comes from the view model's generateHardwareReport, not from the fields of state. The
 * state only decides when the report is asked for again. Both buttons pass the composition's
 * Context to the view model, and only the copy button gives feedback, as a short Toast chosen by
 * the Boolean that the copy returns.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.example.model.DeviceTelemetryState
import com.example.ui.theme.immersiveBorder
import com.example.ui.theme.immersiveCard
import com.example.ui.theme.immersiveCyan
import com.example.ui.theme.immersiveMint
import com.example.ui.theme.slate100
import com.example.viewmodel.DeviceViewModel

/**
 * The view model's hardware report for the given state, with copy and share buttons. The report
 * is made anew for each state, so it follows the live updates.
 */
@Composable
fun SummaryScreen(
    state: DeviceTelemetryState,
    viewModel: DeviceViewModel,
    modifier: Modifier = Modifier
) {
    // Under MainActivity this is the hosting activity. The share test looks for the chooser among
    // that activity's started intents.
    val context = LocalContext.current
    // generateHardwareReport takes no argument, so whatever it reports comes from the view model
    // itself. Keying on state makes each new state object, one per live update, ask for the report
    // again, while other recompositions reuse the string held here.
    val report = remember(state) { viewModel.generateHardwareReport() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp)
            .testTag("summary_screen")
    ) {
        // Both buttons take weight 1f, so they split the row equally around the 10dp gap.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The toast text is picked by the copy's Boolean result. The copy test reads back
            // "レポートをコピーしました" from the latest toast.
            Button(
                onClick = {
                    val copied = viewModel.copyHardwareReportToClipboard(context)
                    Toast.makeText(
                        context,
                        if (copied) "レポートをコピーしました" else "コピーに失敗しました",
                        Toast.LENGTH_SHORT
                    ).show()
                },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = immersiveMint)
            ) {
                Icon(Icons.Default.ContentCopy, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("コピー")
            }
            // Sharing gives no feedback here. The view model is given the context it uses to start
            // the chooser.
            Button(
                onClick = { viewModel.shareHardwareReport(context) },
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = immersiveCyan)
            ) {
                Icon(Icons.Default.Share, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("共有")
            }
        }
        Spacer(Modifier.height(16.dp))
        // In a Column, a child without weight is measured against the height left over, so
        // fillMaxSize gives the card the space under the buttons. The report then scrolls inside
        // the card.
        Card(
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = immersiveCard),
            border = BorderStroke(1.dp, immersiveBorder)
        ) {
            // verticalScroll comes before padding, so the 20dp padding scrolls with the text
            // instead of staying fixed. The monospace font keeps any aligned columns in the report
            // lined up.
            Text(
                text = report,
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                color = slate100,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
