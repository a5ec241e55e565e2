/*
 * Builds the app's single screen. The activity sets MyApplicationTheme and hands everything else
 * to DeviceApp. DeviceApp collects the view model's uiState flow into a snapshot and keeps the
 * chosen tab in saveable local state. It passes each screen only the part of that snapshot it
 * draws. The two top-bar buttons call loadFullDiagnostics and toggleLiveMonitoring on the same
 * view model, and the second button's icon and description follow state.isLiveMonitoring.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.screens.BatterySensorsScreen
import com.example.ui.screens.CameraScreen
import com.example.ui.screens.CpuScreen
import com.example.ui.screens.DeviceTab
import com.example.ui.screens.MemoryStorageScreen
import com.example.ui.screens.OverviewScreen
import com.example.ui.screens.SummaryScreen
import com.example.ui.screens.SystemScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.viewmodel.DeviceViewModel

/**
 * It holds no state of its own, so the DeviceViewModel that viewModel() supplies below lives in
 * this activity's ViewModelStore, the same one ViewModelProvider(activity) reads in the tests.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MyApplicationTheme {
                DeviceApp()
            }
        }
    }
}

/**
 * Top bar with refresh and the live-monitoring switch, the tab row, and the selected tab's screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeviceApp(viewModel: DeviceViewModel = viewModel()) {
    // Every new value from the flow recomposes this function, and all screens below read only this
    // one snapshot.
    val state by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the chosen tab across configuration changes such as rotation, which
    // works because an enum value is Serializable. It starts on SUMMARY, whose summary_screen tag
    // the start-up test looks for.
    var selectedTab by rememberSaveable { mutableStateOf(DeviceTab.SUMMARY) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = {
                    IconButton(onClick = { viewModel.loadFullDiagnostics() }) {
                        // The tests find this button by this content description, not by its icon.
                        Icon(Icons.Default.Refresh, contentDescription = "再読み込み")
                    }
                    IconButton(onClick = { viewModel.toggleLiveMonitoring() }) {
                        // The description flips with the state, so "ライブ監視を停止" finds the button
                        // while live monitoring runs and "ライブ監視を開始" finds it after it stops.
                        Icon(
                            if (state.isLiveMonitoring) Icons.Default.Pause else Icons.Default.PlayArrow,
                            contentDescription = if (state.isLiveMonitoring) "ライブ監視を停止" else "ライブ監視を開始"
                        )
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            // selectedTabIndex is the enum ordinal, which matches the tab row because the tabs
            // below are emitted from DeviceTab.entries in declaration order.
            ScrollableTabRow(selectedTabIndex = selectedTab.ordinal) {
                DeviceTab.entries.forEach { tab ->
                    Tab(
                        selected = tab == selectedTab,
                        onClick = { selectedTab = tab },
                        text = { Text(tab.title) },
                        icon = { Icon(tab.icon, contentDescription = null) }
                    )
                }
            }
            // The branch covers every DeviceTab entry. Only SummaryScreen also gets the view
            // model, which it needs for the report, copy and share.
            when (selectedTab) {
                DeviceTab.SUMMARY -> SummaryScreen(state, viewModel)
                DeviceTab.OVERVIEW -> OverviewScreen(state)
                DeviceTab.CPU -> CpuScreen(state.cpu)
                DeviceTab.MEMORY_STORAGE -> MemoryStorageScreen(state.memory, state.storage)
                DeviceTab.CAMERA -> CameraScreen(state.cameras)
                DeviceTab.SYSTEM -> SystemScreen(state.os, state.device, state.display)
                DeviceTab.BATTERY_SENSORS -> BatterySensorsScreen(state.battery, state.sensors)
            }
        }
    }
}
