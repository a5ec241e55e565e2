/*
 * Calls each getter of SystemInfoProvider directly and compares the result with figures set on
 * Robolectric's shadows. JUnit creates a new instance for each test, so each test has its own
 * provider over the same application. The companion's addCamera and setMemory are also used by
 * MainActivityTest, so the UI and the provider are checked against the same inputs.
 */
package com.example.data

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.BatteryManager
import android.os.Environment
import android.util.Size
import android.util.SizeF
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.model.LensFacing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File
import java.time.Duration

/**
 * SystemInfoProvider as the view model builds it, on the application context, with its inputs set
 * on Robolectric's shadows.
 */
@RunWith(AndroidJUnit4::class)
class SystemInfoProviderTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The provider is built on the same application whose system services the shadows change
     * below.
     */
    private val provider = SystemInfoProvider(app)

    @Test
    fun cameraRolesAndFiguresComeFromTheCharacteristics() {
        // Arguments in order: id, facing, pixel array, sensor size in mm, focal length in mm,
        // aperture and optional video size. Only camera 0 gets a video size.
        addCamera(app, "0", CameraCharacteristics.LENS_FACING_BACK, Size(4000, 3000), SizeF(6.4f, 4.8f), 4.0f, 1.7f, Size(3840, 2160))
        addCamera(app, "1", CameraCharacteristics.LENS_FACING_FRONT, Size(3264, 2448), SizeF(4.0f, 3.0f), 2.5f, 2.2f)
        addCamera(app, "2", CameraCharacteristics.LENS_FACING_BACK, Size(3264, 2448), SizeF(4.0f, 3.0f), 1.8f, 2.2f)
        addCamera(app, "3", CameraCharacteristics.LENS_FACING_BACK, Size(4000, 3000), SizeF(4.0f, 3.0f), 6.0f, 2.8f)

        val cameras = provider.getCameraMetrics().associateBy { it.id }

        assertEquals(setOf("0", "1", "2", "3"), cameras.keys)
        // The expected figures follow from camera 0's inputs. 4000 × 3000 is 12.0 MP, shown as 48
        // MP 4-in-1. 2·atan(6.4 / (2 · 4.0)) is 77.3°. The 6.40 × 4.80 mm sensor has an 8.0 mm
        // diagonal, and 43.27 / 8.0 × 4.0 gives 21.6 mm.
        val main = cameras.getValue("0")
        assertEquals("広角メインレンズ (Wide 1x / 約4800万画素・4in1)", main.lensTypeLabel)
        assertEquals(LensFacing.BACK, main.lensFacing)
        assertEquals(12.0f, main.megapixels)
        assertEquals(77.3f, main.fieldOfViewDegrees, 0.05f)
        assertEquals(21.6f, main.focalLength35mmEquivMm)
        assertEquals("6.40 × 4.80 mm", main.sensorPhysicalSizeMm)
        // 16 mm divided by the 8.0 mm diagonal gives 2.0, and 6.4 mm over 4000 pixels gives 1.60
        // μm.
        assertEquals("約 1/2.0 インチ", main.sensorInchFraction)
        assertEquals("1.60 μm", main.pixelPitchMicrons)
        // Only the 3840 × 2160 output size was given, and it maps to both the 4K label and the two
        // listed modes.
        assertEquals("4K UHD (3840×2160)", main.maxVideoResolution)
        assertEquals(listOf("4K UHD 60fps / 30fps", "1080p FHD 60fps"), main.videoModesList)
        assertEquals("前面セルフィーカメラ", cameras.getValue("1").lensTypeLabel)
        assertEquals(LensFacing.FRONT, cameras.getValue("1").lensFacing)
        assertEquals(8.0f, cameras.getValue("1").megapixels)
        // Camera 2's 4 × 3 mm sensor has a 5.0 mm diagonal. 43.27 / 5.0 × 1.8 gives 15.6 mm, and
        // 2·atan(4 / 3.6) gives 96°. With 6.0 mm, camera 3 gives 51.9 mm.
        assertEquals("超広角レンズ (Ultra Wide / 0.5x 画角 96°)", cameras.getValue("2").lensTypeLabel)
        assertEquals(15.6f, cameras.getValue("2").focalLength35mmEquivMm)
        assertEquals("望遠レンズ (Telephoto / 2x-3x)", cameras.getValue("3").lensTypeLabel)
        assertEquals(51.9f, cameras.getValue("3").focalLength35mmEquivMm)
    }

    @Test
    fun batteryFiguresComeFromTheStickyIntentOrDefaults() {
        val unplugged = provider.getBatteryMetrics()
        // Before any battery broadcast, the provider falls back to these fixed figures.
        assertEquals(80, unplugged.levelPercentage)
        assertEquals("不明", unplugged.status)
        assertEquals("バッテリー駆動 (Unplugged)", unplugged.pluggedSource)
        assertEquals(4000, unplugged.voltageMv)
        assertEquals(28.0f, unplugged.temperatureCelsius)

        app.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 150)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 321)
        )
        val charging = provider.getBatteryMetrics()
        // 150 of a 200 scale is 75%. The temperature extra is in tenths of a degree, so 321
        // becomes 32.1.
        assertEquals(75, charging.levelPercentage)
        assertEquals("充電中 (Charging)", charging.status)
        assertEquals("USB給電", charging.pluggedSource)
        assertEquals("過熱警告 (Overheat)", charging.health)
        assertEquals(4012, charging.voltageMv)
        assertEquals(32.1f, charging.temperatureCelsius)
    }

    @Test
    fun displayFiguresFollowTheScreen() {
        // Robolectric's default screen gives 320 × 470 px.
        val small = provider.getDisplayMetrics()
        assertEquals("320 x 470", small.resolutionPx)
        // 3.6 inches is held at the 4-inch floor.
        assertEquals(4.0f, small.physicalSizeInches)

        // xxhdpi is 480 dpi, three times 160, so 360 × 800 dp becomes 1080 × 2400 px. The diagonal
        // of about 2632 px divided by 480 is about 5.48, shown as 5.5.
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-xxhdpi")
        val phone = provider.getDisplayMetrics()
        assertEquals("1080 x 2400", phone.resolutionPx)
        assertEquals(480, phone.densityDpi)
        assertEquals(5.5f, phone.physicalSizeInches)
        assertEquals("縦向き (Portrait)", phone.orientation)

        RuntimeEnvironment.setQualifiers("land")
        // Only the orientation is checked after the qualifier changes to landscape.
        assertEquals("横向き (Landscape)", provider.getDisplayMetrics().orientation)
    }

    @Test
    fun storageReadsStatFsAndCountsExternalOnlyWhenItDiffers() {
        // registerStats takes total, free and available blocks. 64 GB total with 16 GB available
        // gives 48 GB used, or 75%.
        val blocksPerGb = (1L shl 30) / ShadowStatFs.BLOCK_SIZE
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (64 * blocksPerGb).toInt(), 0, (16 * blocksPerGb).toInt())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val external = Environment.getExternalStorageDirectory()
        // External storage first reports the same figures as internal, and this case is expected
        // to count as not mounted.
        ShadowStatFs.registerStats(external, (64 * blocksPerGb).toInt(), 0, (16 * blocksPerGb).toInt())

        val emulated = provider.getStorageMetrics()
        assertEquals(64L shl 30, emulated.internalTotalBytes)
        assertEquals(48L shl 30, emulated.internalUsedBytes)
        assertEquals(16L shl 30, emulated.internalAvailableBytes)
        assertEquals(75f, emulated.internalUsagePercentage)
        assertFalse(emulated.isExternalMounted)

        // With figures that differ from internal, the external volume counts as mounted with its
        // own totals.
        ShadowStatFs.registerStats(external, (128 * blocksPerGb).toInt(), 0, (100 * blocksPerGb).toInt())
        val card = provider.getStorageMetrics()
        assertTrue(card.isExternalMounted)
        assertEquals(128L shl 30, card.externalTotalBytes)
        assertEquals(100L shl 30, card.externalFreeBytes)
    }

    @Test
    fun memoryComesFromActivityManagerWithABoundedHistory() {
        setMemory(app, totalGb = 8, availableGb = 2)

        // The history passed in already holds 30 entries, and the result still holds 30, ending
        // with this reading's 75. So the oldest sample gives way to the new one.
        val memory = provider.getMemoryMetrics(List(30) { 10f })

        assertEquals(8L shl 30, memory.totalBytes)
        assertEquals(6L shl 30, memory.usedBytes)
        assertEquals(75f, memory.usagePercentage)
        // This follows from setMemory, which sets lowMemory and puts availMem below the threshold.
        assertTrue(memory.isLowMemory)
        assertEquals(30, memory.usageHistory.size)
        assertEquals(75f, memory.usageHistory.last())
    }

    @Test
    fun uptimeShowsDaysPastOneDayAndClockTimeBelow() {
        // 3723 seconds is 1 h 2 min 3 s, which is below a day and so shown as clock time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3723))
        assertEquals("01:02:03", provider.getOsMetrics().systemUptimeFormatted)

        // Adding 86400 seconds passes one day, so the text switches to day, hour, minute and
        // second units.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(86400))
        assertEquals("1日 1時間 2分 3秒", provider.getOsMetrics().systemUptimeFormatted)
    }

    companion object {
        /** One camera on the camera service, with a 16:9 video size when one is given. */
        fun addCamera(context: Context, id: String, facing: Int, pixels: Size, sensorMm: SizeF, focalMm: Float, aperture: Float, video: Size? = null) {
            // The characteristics start empty, and only the keys set below exist on this camera.
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).apply {
                set(CameraCharacteristics.LENS_FACING, facing)
                // Every real camera lists its capabilities; reading physical ids needs them.
                set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf())
                set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, pixels)
                set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, sensorMm)
                set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(focalMm))
                set(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES, floatArrayOf(aperture))
                // Without a video size there is no stream configuration map, so that camera has no
                // output sizes to report.
                if (video != null) {
                    set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().addOutputSize(video).build())
                }
            }
            // The camera goes onto the given context's CameraManager, the service the provider
            // lists cameras from.
            shadowOf(context.getSystemService(CameraManager::class.java)).addCamera(id, characteristics)
        }

        /** The figures ActivityManager reports, in binary GB, below its low-memory threshold. */
        fun setMemory(context: Context, totalGb: Long, availableGb: Long) {
            shadowOf(context.getSystemService(ActivityManager::class.java)).setMemoryInfo(
                ActivityManager.MemoryInfo().apply {
                    // shl 30 converts binary gigabytes to bytes, so 8 becomes 8,589,934,592.
                    totalMem = totalGb shl 30
                    availMem = availableGb shl 30
                    // The threshold is one byte above availMem, so the available memory sits below
                    // it, consistent with lowMemory being true.
                    threshold = (availableGb shl 30) + 1
                    lowMemory = true
                }
            )
        }
    }
}
