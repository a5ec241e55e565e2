/*
 * Each test sets the phone's figures on shadows, either before start(), so the first load reads
 * them, or after it, followed by a refresh. It then opens a tab by its title and looks for the
 * expected texts. start() returns only once the view model's device differs from the default
 * DeviceBasicInfo, which marks the first full load as done. The camera and memory helpers come
 * from SystemInfoProviderTest's companion, and close() ends each scenario so its live loop does
 * not carry into the next test.
 */
package com.example

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.os.BatteryManager
import android.os.Environment
import android.util.Size
import android.util.SizeF
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.SystemInfoProviderTest.Companion.addCamera
import com.example.data.SystemInfoProviderTest.Companion.setMemory
import com.example.model.DeviceBasicInfo
import com.example.ui.screens.DeviceTab
import com.example.viewmodel.DeviceViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The app as the launcher starts it: MainActivity, its DeviceViewModel and the real provider,
 * with the phone's figures set on Robolectric's shadows before or after the start.
 */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * The rule is empty because ActivityScenario launches the activity itself. The rule only finds
     * and drives nodes in whatever Compose content is on screen.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This is the same application context the provider reads, so shadows set on its system
     * services are what the app sees.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var viewModel: DeviceViewModel

    /** Starts MainActivity and waits until the first full load has replaced the sample device. */
    private fun start() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // This fetches the view model from the activity's store, the same instance DeviceApp draws
        // from.
        scenario.onActivity { viewModel = ViewModelProvider(it)[DeviceViewModel::class.java] }
        // If the first load does not replace the default within 10 seconds, waitUntil throws and
        // the test fails.
        compose.waitUntil(10_000) { viewModel.uiState.value.device != DeviceBasicInfo() }
    }

    /** Ends the test's MainActivity, so that its DeviceViewModel is cleared and its live loop stops. */
    @After
    fun close() = scenario.close()

    /**
     * The tab row scrolls, so later tabs may be off screen. Scrolling first brings the tab into
     * view before it is clicked.
     */
    private fun openTab(tab: DeviceTab) = compose.onNodeWithText(tab.title).performScrollTo().performClick()

    /**
     * The accelerometer type is what makes the battery tab show the "加速度センサー" label.
     */
    private fun addSensor(name: String) {
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensor).setName(name)
        // A phone's sensors always name their vendor; the shadow leaves it null.
        ReflectionHelpers.setField(sensor, "mVendor", "Test Vendor")
        // The sensor goes onto the application's SensorManager, where the provider lists sensors.
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(sensor)
    }

    @Test
    fun startsWithTitleAndAllTabs() {
        start()
        compose.onNodeWithText(app.getString(R.string.app_name)).assertExists()
        DeviceTab.entries.forEach { compose.onNodeWithText(it.title).assertExists() }
        compose.onNodeWithTag("summary_screen").assertExists()
    }

    @Test
    fun summaryShowsTheReportOfThisDevice() {
        // The model must be set before start(), because the report shown comes from the first
        // load.
        ShadowBuild.setModel("DiagPhone 9")
        start()
        compose.onNodeWithText("【基本情報】", substring = true).assertExists()
        compose.onNodeWithText("【カメラ性能】", substring = true).assertExists()
        compose.onNodeWithText("DiagPhone 9", substring = true).assertExists()
    }

    @Test
    fun overviewGaugeShowsMemoryFigures() {
        // With 8 GB total and 2 GB available, used is 6 GB, or 75%. hasAnyAncestor ties "75%" to
        // the RAM gauge, since another gauge could show the same text.
        setMemory(app, totalGb = 8, availableGb = 2)
        start()
        openTab(DeviceTab.OVERVIEW)
        compose.onNode(hasText("75%") and hasAnyAncestor(hasTestTag("gauge_ram"))).assertExists()
        compose.onNode(hasText("6.0/8.0 GB") and hasAnyAncestor(hasTestTag("gauge_ram"))).assertExists()
    }

    @Test
    fun cpuTabListsOneRowPerCore() {
        start()
        openTab(DeviceTab.CPU)
        // The expected count is the JVM's own processor count, so the test holds on any machine.
        // Each "Core #i" row is reached by scrolling cpu_screen, however many rows fit on screen.
        val cores = Runtime.getRuntime().availableProcessors()
        compose.onNodeWithText("CPU各コア稼働状況 ($cores Cores)").assertExists()
        for (i in 0 until cores) {
            compose.onNodeWithTag("cpu_screen").performScrollToNode(hasText("Core #$i"))
        }
    }

    @Test
    fun memoryTabShowsRamTotalAndStorageBar() {
        setMemory(app, totalGb = 8, availableGb = 2)
        // blocksPerGb is 2^30 divided by the shadow's block size. registerStats takes total, free
        // and available blocks, so this sets 64 GB total and 16 GB available. That gives the bar
        // texts "使用中: 48.0 GB / 64.0 GB" and "空き: 16.0 GB".
        val blocksPerGb = ((1L shl 30) / ShadowStatFs.BLOCK_SIZE).toInt()
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 64 * blocksPerGb, 0, 16 * blocksPerGb)
        start()
        openTab(DeviceTab.MEMORY_STORAGE)
        val screen = compose.onNodeWithTag("memory_storage_screen")
        // "8.00 GB" is the RAM total from setMemory, shown above the storage card.
        screen.performScrollToNode(hasText("8.00 GB"))
        screen.performScrollToNode(hasText("使用中: 48.0 GB / 64.0 GB"))
        compose.onNodeWithText("空き: 16.0 GB").assertExists()
    }

    @Test
    fun cameraTabShowsACardPerCamera() {
        // 4000 × 3000 pixels is 12,000,000, which shows as "12.0 MP".
        addCamera(app, "0", CameraCharacteristics.LENS_FACING_BACK, Size(4000, 3000), SizeF(6.4f, 4.8f), 4.0f, 1.7f)
        start()
        openTab(DeviceTab.CAMERA)
        // The single back camera gives one lens in total, one on the back and none on the front.
        compose.onNodeWithText("検出レンズ総数: 1 基 (背面: 1基 / 前面: 0基)").assertExists()
        compose.onNodeWithText("広角メインレンズ (Wide 1x / 約4800万画素・4in1)").assertExists()
        compose.onNodeWithText("12.0 MP").assertExists()
    }

    @Test
    fun cameraTabShowsTheSpinnerWithoutCameras() {
        start()
        openTab(DeviceTab.CAMERA)
        // With no camera on the camera service, the tab shows this waiting text instead of any
        // cards.
        compose.onNodeWithText("カメラ性能を精査中...").assertExists()
    }

    @Test
    fun systemTabShowsBuildFields() {
        // Set before start(), so the first load reads this patch level.
        ShadowBuild.setVersionSecurityPatch("2026-11-05")
        start()
        openTab(DeviceTab.SYSTEM)
        compose.onNodeWithText("セキュリティパッチ: 2026-11-05").assertExists()
    }

    @Test
    fun batteryTabShowsTheStickyLevelAndSensors() {
        // A sticky broadcast stays with the system, so it is still there when the first load reads
        // the battery. A level of 57 on a scale of 100 shows as "57%".
        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
        )
        addSensor("Test Accelerometer")
        start()
        openTab(DeviceTab.BATTERY_SENSORS)
        compose.onNodeWithText("57%").assertExists()
        val screen = compose.onNodeWithTag("battery_sensors_screen")
        // "合計 1 基" counts the one sensor added just above.
        screen.performScrollToNode(hasText("合計 1 基"))
        screen.performScrollToNode(hasText("Test Accelerometer"))
        compose.onNodeWithText("加速度センサー").assertExists()
    }

    @Test
    fun copyPutsTheReportOnTheClipboardAndSaysSo() {
        start()
        compose.onNodeWithText("コピー").performClick()
        // Both !! throw if no clipboard service or no clip is present, which fails the test.
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertTrue(clip.getItemAt(0).text.startsWith("=========================================\n 📱 デバイス詳細診断レポート"))
        assertEquals("レポートをコピーしました", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareStartsAChooserCarryingTheReport() {
        start()
        compose.onNodeWithText("共有").performClick()
        scenario.onActivity {
            // The chooser carries the SEND intent in EXTRA_INTENT. The typed getParcelableExtra
            // overload belongs to API 33 and later.
            val chooser = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals("text/plain", send.type)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("【基本情報】"))
        }
    }

    @Test
    fun liveToggleStopsAndResumesUpdates() {
        start()
        // Stopping is found by the description shown while monitoring runs, and the button must
        // then flip to the start description.
        compose.onNodeWithContentDescription("ライブ監視を停止").performClick()
        compose.onNodeWithContentDescription("ライブ監視を開始").assertExists()
        // A tick already under way may still land; after that nothing changes.
        Thread.sleep(300)
        // This baseline is taken after the 300 ms grace, and it must stay unchanged through the
        // next 1.5 seconds.
        val stopped = viewModel.uiState.value.lastUpdatedMillis
        Thread.sleep(1500)
        assertEquals(stopped, viewModel.uiState.value.lastUpdatedMillis)

        compose.onNodeWithContentDescription("ライブ監視を開始").performClick()
        compose.onNodeWithContentDescription("ライブ監視を停止").assertExists()
        // After resuming, it waits up to 5 seconds for a new timestamp.
        compose.waitUntil(5_000) { viewModel.uiState.value.lastUpdatedMillis != stopped }
        assertNotEquals(stopped, viewModel.uiState.value.lastUpdatedMillis)
    }

    @Test
    fun refreshPicksUpASensorAddedAfterTheStart() {
        start()
        // The sensor is added after the first load, so it can only appear if the refresh reads the
        // sensors again. The waitUntil covers a reload that finishes after the click has returned.
        addSensor("Late Sensor")
        compose.onNodeWithContentDescription("再読み込み").performClick()
        openTab(DeviceTab.BATTERY_SENSORS)
        compose.waitUntil(5_000) { viewModel.uiState.value.sensors.isNotEmpty() }
        compose.onNodeWithTag("battery_sensors_screen").performScrollToNode(hasText("Late Sensor"))
    }
}
