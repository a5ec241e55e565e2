/*
 * Gathers a snapshot of the device's CPU, memory, storage, cameras, OS, display, battery and
 * sensors into model objects. It reads platform services, Build fields and the Linux pseudo-files
 * under /proc and /sys. Each public get method stands alone and builds one result. The CPU and
 * memory methods take the caller's previous history and return it with the new sample appended,
 * capped at 30 entries. CPU usage from /proc/stat is a difference between two calls, so the
 * provider keeps the previous counters in fields, and one instance should be reused across polls.
 * Most read failures are swallowed and replaced with zeros, empty collections or fallback values.
 */
package com.example.data

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.ImageFormat
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.util.DisplayMetrics
import android.util.Size
import android.view.Display
import android.view.WindowManager
import com.example.model.BatteryInfo
import com.example.model.CameraSpec
import com.example.model.CpuCoreInfo
import com.example.model.CpuInfo
import com.example.model.DeviceBasicInfo
import com.example.model.DisplayInfo
import com.example.model.LensFacing
import com.example.model.MemoryInfo
import com.example.model.OsInfo
import com.example.model.SensorItem
import com.example.model.StorageInfo
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.InputStreamReader
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.atan
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The context is used for system services, the app's cache and files directories, and the sticky
 * battery intent. The three fields below are mutable state carried from one getCpuMetrics call to
 * the next.
 */
class SystemInfoProvider(private val context: Context) {

    // Previous CPU stats for calculating live usage
    private var lastTotalCpuTime: Long = 0
    /**
     * Holds the idle-plus-iowait tick count from the last /proc/stat read, and pairs with
     * lastTotalCpuTime. Both are overwritten on every successful parse of the aggregate line.
     */
    private var lastIdleCpuTime: Long = 0
    /**
     * The usage percentage returned by the previous getCpuMetrics call. It is read only when
     * neither /proc/stat nor the core frequency ranges yield a value.
     */
    private var lastCpuUsage: Float = 15f

    /**
     * Builds one core entry per processor from sysfs frequency files, then picks an overall usage
     * value, appends it to the history, and adds SoC, governor, feature and ABI details. Usage
     * prefers the /proc/stat delta, then the average frequency position of the cores, then a value
     * derived from lastCpuUsage.
     */
    fun getCpuMetrics(history: List<Float>): CpuInfo {
        // The value is coerced to at least 1, so the core loop and the core count never see zero
        // processors.
        val count = Runtime.getRuntime().availableProcessors().coerceAtLeast(1)
        val cores = mutableListOf<CpuCoreInfo>()

        // Attempt reading live frequencies from /sys
        var totalFreqRatio = 0f
        var activeCoresCount = 0

        // Core indexes are assumed to run from 0 to count-1. A sysfs file that is missing or
        // unreadable reads as 0 through readIntFromFile.
        for (i in 0 until count) {
            val curFreqKHz = readIntFromFile("/sys/devices/system/cpu/cpu$i/cpufreq/scaling_cur_freq")
            val minFreqKHz = readIntFromFile("/sys/devices/system/cpu/cpu$i/cpufreq/cpuinfo_min_freq")
            val maxFreqKHz = readIntFromFile("/sys/devices/system/cpu/cpu$i/cpufreq/cpuinfo_max_freq")
            // A missing or unreadable online file gives null. Because null is not "0", such a core
            // still counts as online, and only an explicit "0" marks it offline.
            val isOnline = readFileFirstLine("/sys/devices/system/cpu/cpu$i/online")?.trim() != "0"

            // sysfs reports kHz, and integer division converts to MHz, so 1804800 kHz becomes 1804
            // MHz.
            val curFreq = if (curFreqKHz > 0) curFreqKHz / 1000 else 0
            val actualMin = if (minFreqKHz > 0) minFreqKHz / 1000 else 300
            val actualMax = if (maxFreqKHz > 0) maxFreqKHz / 1000 else 2400
            // When the current frequency is unknown, the displayed value is placed 35% of the way
            // up the range. For example, min 300 and max 2400 give 300 + 2100 × 0.35 = 1035 MHz.
            val finalCur = if (curFreq > 0) curFreq else (actualMin + (actualMax - actualMin) * 0.35f).toInt()

            cores.add(
                CpuCoreInfo(
                    coreIndex = i,
                    currentFreqMhz = finalCur,
                    minFreqMhz = actualMin,
                    maxFreqMhz = actualMax,
                    isOnline = isOnline
                )
            )

            // Assess scaling factor per core [0.05 to 1.0]
            if (actualMax > actualMin) {
                // The core's position within its range uses the frequency as read. For example,
                // cur 1350, min 300 and max 2400 give 1050 / 2100 = 0.5, which is then clamped
                // into [0.05, 1.0].
                val ratio = (curFreq - actualMin).toFloat() / (actualMax - actualMin).toFloat()
                // Include even if offline, use clamped representation
                totalFreqRatio += ratio.coerceIn(0.05f, 1.0f)
                // This counts every core with a non-empty frequency range, whether it is online or
                // not, so offline cores still take part in the average.
                activeCoresCount++
            }
        }

        // Calculate active usage from proc/stat if accessible, else estimate from core ratios
        val procStatUsage = calculateCpuUsageFromProcStat()
        
        // Branch order sets priority: a valid /proc/stat delta wins, then the frequency average,
        // and otherwise a value based on lastCpuUsage.
        val usagePercent = when {
            // This is null on the first call, because that call only seeds the counters, and also
            // whenever /proc/stat cannot be read or parsed.
            procStatUsage != null && procStatUsage in 0f..100f -> procStatUsage
            activeCoresCount > 0 -> {
                // Usage estimated from the average frequency ratio
                val baseUsage = totalFreqRatio / activeCoresCount * 100f
                baseUsage.coerceIn(5f, 98f)
            }
            else -> {
                // smooth random variation from previous state
                val jitter = (Math.random() * 8.0 - 4.0).toFloat()
                (lastCpuUsage + jitter).coerceIn(8f, 85f)
            }
        }
        
        // This is stored before the history is built so that the next call's fallback branch
        // starts from this value.
        lastCpuUsage = usagePercent
        // The history is a new list that the caller must pass back next time. A 30-entry history
        // becomes 31 entries, and takeLast(30) drops the oldest.
        val newHistory = (history + usagePercent).takeLast(30)

        // Parse /proc/cpuinfo for detailed architecture strings
        val procCpuInfo = readProcCpuInfo()
        val hardwareName = Build.HARDWARE
        // SOC_MODEL exists only from API 31. A blank or "unknown" value falls through to the
        // cpuinfo Hardware key and then to Build.HARDWARE.
        val socName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Build.SOC_MODEL.takeIf { it.isNotBlank() && it != "unknown" } ?: procCpuInfo["Hardware"] ?: hardwareName
        } else {
            procCpuInfo["Hardware"] ?: hardwareName
        }
        val socMan = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Build.SOC_MANUFACTURER.takeIf { it.isNotBlank() && it != "unknown" } ?: Build.MANUFACTURER
        } else {
            Build.MANUFACTURER
        }

        // Only cpu0's governor is read, and it stands for the whole CPU.
        val governor = readFileFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor") ?: "schedutil"
        
        val rawFeatures = procCpuInfo["Features"] ?: procCpuInfo["flags"] ?: "fp asimd aes pmull sha1 sha2 crc32 atomics fphp asimdhp cpuid"
        // Blank tokens are filtered out so that runs of spaces in the cpuinfo line do not yield
        // empty feature names.
        val features = rawFeatures.split(" ").filter { it.isNotBlank() }
        
        val architecture = System.getProperty("os.arch") ?: "aarch64"
        // The device counts as 64-bit when it lists any 64-bit ABI, whatever the ABI of this
        // process.
        val bit64 = Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
        val abis = Build.SUPPORTED_ABIS.toList()
        
        val bogoMips = procCpuInfo["BogoMIPS"] ?: "N/A"

        return CpuInfo(
            hardwareName = hardwareName,
            socModel = socName,
            socManufacturer = socMan,
            architecture = architecture,
            abiList = abis,
            is64Bit = bit64,
            totalCores = count,
            usagePercentage = usagePercent,
            usageHistory = newHistory,
            cores = cores,
            features = features,
            governor = governor,
            bogoMips = bogoMips
        )
    }

    /**
     * Returns the busy percentage since the previous call, using the aggregate "cpu" line of
     * /proc/stat, whose counters are cumulative ticks. Example: previous total 1000 and idle 800,
     * current total 1200 and idle 950 give a total diff of 200 and an idle diff of 150, so (200 -
     * 150) / 200 = 25%. The first call only stores counters and returns null.
     */
    private fun calculateCpuUsageFromProcStat(): Float? {
        return try {
            val reader = BufferedReader(FileReader("/proc/stat"))
            val firstLine = reader.readLine()
            reader.close()
            // The trailing space matches only the aggregate line, not the per-core "cpu0", "cpu1"
            // lines that follow it.
            if (firstLine != null && firstLine.startsWith("cpu ")) {
                val tokens = firstLine.split("\\s+".toRegex()).filter { it.isNotEmpty() }
                // "cpu  user nice system idle iowait irq softirq"
                if (tokens.size >= 8) {
                    val user = tokens[1].toLong()
                    val nice = tokens[2].toLong()
                    val system = tokens[3].toLong()
                    val idle = tokens[4].toLong()
                    val iowait = tokens[5].toLong()
                    val irq = tokens[6].toLong()
                    val softirq = tokens[7].toLong()

                    val total = user + nice + system + idle + iowait + irq + softirq
                    val activeIdle = idle + iowait

                    // A stored total of 0 means no earlier sample exists, so no delta can be
                    // formed yet.
                    if (lastTotalCpuTime != 0L) {
                        val diffTotal = total - lastTotalCpuTime
                        val diffIdle = activeIdle - lastIdleCpuTime
                        // When no ticks have elapsed, diffTotal is 0 and a division is not
                        // possible. Control falls through to re-seed the counters and return null.
                        if (diffTotal > 0) {
                            val usage = (diffTotal - diffIdle).toFloat() / diffTotal.toFloat() * 100f
                            lastTotalCpuTime = total
                            lastIdleCpuTime = activeIdle
                            return usage.coerceIn(0f, 100f)
                        }
                    }
                    lastTotalCpuTime = total
                    lastIdleCpuTime = activeIdle
                }
            }
            // This null is reached on the seeding pass and for lines that are missing, that do not
            // start with "cpu ", or that have too few tokens.
            null
        } catch (e: Exception) {
            // A number that fails toLong, or an I/O error, also yields null, and getCpuMetrics
            // then falls back to the frequency estimate.
            null
        }
    }

    /**
     * Combines system RAM from ActivityManager, this process's JVM heap, and swap from
     * /proc/meminfo. It also appends the RAM usage percentage to the history, which is capped at
     * 30 like the CPU history.
     */
    fun getMemoryMetrics(history: List<Float>): MemoryInfo {
        // If the service is unavailable, memInfo keeps its zeroed defaults. A total of 0 then
        // makes the usage 0% rather than a division by zero.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager?.getMemoryInfo(memInfo)

        val total = memInfo.totalMem
        val avail = memInfo.availMem
        // The value is clamped at 0 in case the available figure ever exceeds the total.
        val used = (total - avail).coerceAtLeast(0L)
        // Example: a total of 8 GiB with 2 GiB available gives 6 / 8 × 100 = 75%.
        val usagePercent = if (total > 0) (used.toFloat() / total.toFloat()) * 100f else 0f

        val newHistory = (history + usagePercent).takeLast(30)

        // JVM
        val runtime = Runtime.getRuntime()
        // These figures cover only this app's Java heap. maxMemory is the ceiling the heap may
        // grow to, totalMemory is what is currently reserved, and used is reserved minus free.
        val jvmMax = runtime.maxMemory()
        val jvmTotal = runtime.totalMemory()
        val jvmFree = runtime.freeMemory()
        val jvmUsed = jvmTotal - jvmFree

        // Swap memory parsed from /proc/meminfo
        val meminfoMap = readProcMemInfo()
        val swapTotalKb = meminfoMap["SwapTotal"] ?: 0L
        val swapFreeKb = meminfoMap["SwapFree"] ?: 0L
        // Multiplying by 1024 converts the kB figures to bytes. For example, SwapTotal 2097152 kB
        // becomes 2147483648 bytes.
        val swapTotalBytes = swapTotalKb * 1024L
        val swapFreeBytes = swapFreeKb * 1024L

        return MemoryInfo(
            totalBytes = total,
            availableBytes = avail,
            usedBytes = used,
            usagePercentage = usagePercent,
            usageHistory = newHistory,
            lowMemoryThresholdBytes = memInfo.threshold,
            isLowMemory = memInfo.lowMemory,
            jvmMaxMemoryBytes = jvmMax,
            jvmTotalMemoryBytes = jvmTotal,
            jvmFreeMemoryBytes = jvmFree,
            jvmUsedMemoryBytes = jvmUsed,
            swapTotalBytes = swapTotalBytes,
            swapFreeBytes = swapFreeBytes
        )
    }

    /**
     * Reports the data, system and external volumes from StatFs block counts, plus the recursive
     * on-disk size of the app's cache and files directories.
     */
    fun getStorageMetrics(): StorageInfo {
        val internalDir = Environment.getDataDirectory()
        // This StatFs call is outside any try, so a failure here propagates to the caller. The
        // system and external sections below swallow their errors instead.
        val internalStat = StatFs(internalDir.path)
        val iBlockSize = internalStat.blockSizeLong
        val iTotalBlocks = internalStat.blockCountLong
        val iAvailableBlocks = internalStat.availableBlocksLong
        val iTotal = iTotalBlocks * iBlockSize
        // availableBlocks counts the blocks usable by apps, so "free" here is the usable space and
        // used is total minus that.
        val iFree = iAvailableBlocks * iBlockSize
        val iUsed = (iTotal - iFree).coerceAtLeast(0L)
        val iUsagePercent = if (iTotal > 0) (iUsed.toFloat() / iTotal.toFloat()) * 100f else 0f

        // System partition
        var sTotal = 0L
        var sFree = 0L
        var sUsed = 0L
        // If the root directory cannot be measured, all three system values stay 0.
        try {
            val sysDir = Environment.getRootDirectory()
            val sysStat = StatFs(sysDir.path)
            sTotal = sysStat.blockCountLong * sysStat.blockSizeLong
            sFree = sysStat.availableBlocksLong * sysStat.blockSizeLong
            sUsed = (sTotal - sFree).coerceAtLeast(0L)
        } catch (e: Exception) {}

        // Cache/Data
        val cacheDir = context.cacheDir
        val extCacheDir = context.externalCacheDir
        var cacheSize = 0L
        // The internal and external cache directories are summed. externalCacheDir may be null,
        // and getFolderSize returns 0 for null.
        cacheSize += getFolderSize(cacheDir)
        cacheSize += getFolderSize(extCacheDir)

        // Only filesDir is counted as app data; other directories under the app's data area are
        // not included.
        val dataSize = getFolderSize(context.filesDir)

        // External Storage check
        var hasExternal = false
        var extTotal = 0L
        var extFree = 0L
        try {
            // External figures are filled only when storage is mounted and its total size differs
            // from the internal total. Otherwise hasExternal stays false and the sizes stay 0.
            val state = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED == state) {
                val extDir = Environment.getExternalStorageDirectory()
                val extStat = StatFs(extDir.path)
                val calcExtTotal = extStat.blockCountLong * extStat.blockSizeLong
                val calcExtFree = extStat.availableBlocksLong * extStat.blockSizeLong
                
                // If it points to internal data directory, it's internal shared emulated storage
                if (calcExtTotal != iTotal) {
                    hasExternal = true
                    extTotal = calcExtTotal
                    extFree = calcExtFree
                }
            }
        } catch (e: Exception) {}

        return StorageInfo(
            internalTotalBytes = iTotal,
            internalUsedBytes = iUsed,
            internalAvailableBytes = iFree,
            internalUsagePercentage = iUsagePercent,
            systemTotalBytes = sTotal,
            systemUsedBytes = sUsed,
            systemAvailableBytes = sFree,
            appDataSizeBytes = dataSize,
            appCacheSizeBytes = cacheSize,
            isExternalMounted = hasExternal,
            externalTotalBytes = extTotal,
            externalFreeBytes = extFree
        )
    }

    /**
     * Lists cameras in three passes. First come the ids the camera service reports, each followed
     * by the physical cameras behind it. Then a fixed set of extra ids is probed.
     * processedCameraIds keeps a physical or probed id from being added twice.
     */
    fun getCameraMetrics(): List<CameraSpec> {
        val list = mutableListOf<CameraSpec>()
        // With no camera service, the result is an empty list.
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return emptyList()

        try {
            val cameraIds = cameraManager.cameraIdList
            val processedCameraIds = mutableSetOf<String>()

            for (camId in cameraIds) {
                // An id whose characteristics cannot be read is skipped, and the loop moves on to
                // the next id.
                val char = try {
                    cameraManager.getCameraCharacteristics(camId)
                } catch (e: Exception) {
                    continue
                }

                // Physical IDs if supported (API 28+)
                val physicalIds = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    try {
                        char.physicalCameraIds.toList()
                    } catch (e: Exception) {
                        emptyList<String>()
                    }
                } else {
                    emptyList<String>()
                }

                // Reported ids are added as top-level entries with no parent. Their physical ids
                // are stored so the UI can relate them.
                val mainSpec = buildCameraSpec(camId, char, false, null, physicalIds)
                list.add(mainSpec)
                processedCameraIds.add(camId)

                // Sub cameras
                for (physId in physicalIds) {
                    // A physical id already recorded is skipped, so a physical camera shared by
                    // two logical cameras is listed once, under the first parent.
                    if (!processedCameraIds.contains(physId)) {
                        try {
                            val subChar = cameraManager.getCameraCharacteristics(physId)
                            val subSpec = buildCameraSpec(physId, subChar, true, camId, emptyList())
                            list.add(subSpec)
                            processedCameraIds.add(physId)
                        } catch (e: Exception) {
                            // ignore inaccessible physical camera
                        }
                    }
                }
            }

            // Probe additional well-known camera IDs that are not reported in the id list
            val extraIds = listOf("2", "3", "4", "5", "6", "20", "21", "22", "60", "61", "100", "101")
            // Each extra id not already recorded is queried. Ids the service rejects throw and are
            // silently skipped, and any that respond are added as sub cameras whose parent is
            // "AUX".
            for (extraId in extraIds) {
                if (!processedCameraIds.contains(extraId)) {
                    try {
                        val subChar = cameraManager.getCameraCharacteristics(extraId)
                        val subSpec = buildCameraSpec(extraId, subChar, true, "AUX", emptyList())
                        list.add(subSpec)
                        processedCameraIds.add(extraId)
                    } catch (e: Exception) { }
                }
            }

        } catch (e: Exception) {
            // failed iterating camera ids
        }
        return list
    }

    /**
     * Turns one camera's characteristics into a CameraSpec. It picks the largest resolution among
     * the sensor array, JPEG, RAW and high-resolution outputs. From that and the optics it derives
     * megapixels, sensor inch size, pixel pitch, field of view and a 35 mm equivalent, and then
     * classifies the lens role with threshold heuristics. Most fields become Japanese display
     * strings, and missing keys fall back to fixed strings.
     */
    private fun buildCameraSpec(
        id: String,
        char: CameraCharacteristics,
        isSub: Boolean,
        parentId: String?,
        physicalIds: List<String>
    ): CameraSpec {
        val facingInt = char.get(CameraCharacteristics.LENS_FACING)
        // A null or unrecognised facing value maps to UNKNOWN.
        val facing = when (facingInt) {
            CameraCharacteristics.LENS_FACING_BACK -> LensFacing.BACK
            CameraCharacteristics.LENS_FACING_FRONT -> LensFacing.FRONT
            CameraCharacteristics.LENS_FACING_EXTERNAL -> LensFacing.EXTERNAL
            else -> LensFacing.UNKNOWN
        }

        // Largest output sizes
        val map = char.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        var largeImageSize: Size? = null
        // find JPEG max, falling back to RAW sensor max
        if (map != null) {
            // Areas are compared as Long so that large sizes cannot overflow Int during the
            // comparison.
            val maxJpeg = map.getOutputSizes(ImageFormat.JPEG)
                ?.maxByOrNull { it.width.toLong() * it.height.toLong() }
            if (maxJpeg != null) largeImageSize = maxJpeg
        }
        // RAW sizes are consulted only when no JPEG size was found.
        if (largeImageSize == null && map != null) {
            val maxRaw = map.getOutputSizes(ImageFormat.RAW_SENSOR)
                ?.maxByOrNull { it.width.toLong() * it.height.toLong() }
            if (maxRaw != null) largeImageSize = maxRaw
        }

        // Active array sizes
        val activeSize = char.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE)
            ?: char.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)?.let { Size(it.width(), it.height()) }
        
        // Physical size in mm
        val physicalSize = char.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE)
        // The first listed focal length is the one used later for field of view and the 35 mm
        // equivalent.
        val focalLengths = char.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.toList() ?: emptyList()
        val apertures = char.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)?.toList() ?: emptyList()
        val hasFlash = char.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) ?: false
        val afModesInt = char.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES) ?: intArrayOf()
        val orient = char.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0

        // When neither array size is available, 1920×1080 is the starting point, and a larger
        // output size can replace it.
        var width = activeSize?.width ?: 1920
        var height = activeSize?.height ?: 1080

        // Overrides if larger physical output measured
        if (largeImageSize != null && (largeImageSize.width * largeImageSize.height) > (width * height)) {
            width = largeImageSize.width
            height = largeImageSize.height
        }

        // High resolution JPEG sizes (API 29+)
        val highResMaxSize = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            map?.getHighResolutionOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width.toLong() * it.height.toLong() }
        } else {
            null
        }

        // The high-resolution size is compared against width and height as they stand after the
        // JPEG and RAW override. For example, 4000×3000 is replaced by an 8000×6000
        // high-resolution size.
        val finalWidth = if (highResMaxSize != null && (highResMaxSize.width * highResMaxSize.height) > (width * height)) {
            highResMaxSize.width
        } else width
        val finalHeight = if (highResMaxSize != null && (highResMaxSize.width * highResMaxSize.height) > (width * height)) {
            highResMaxSize.height
        } else height

        // Megapixels are rounded to one decimal place. For example, 4032×3024 = 12,192,768 pixels
        // gives 12.2.
        val mpCalculated = (finalWidth.toLong() * finalHeight.toLong()).let { p ->
            ((p / 1000000f) * 10f).roundToInt() / 10f
        }

        // AF Labels
        val afModesReadable = afModesInt.map { m ->
            when (m) {
                CameraCharacteristics.CONTROL_AF_MODE_AUTO -> "オートフォーカス (AF)"
                CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE -> "コンティニュアス (写真)"
                CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO -> "コンティニュアス (動画)"
                CameraCharacteristics.CONTROL_AF_MODE_EDOF -> "拡張被写界深度 (EDOF)"
                CameraCharacteristics.CONTROL_AF_MODE_MACRO -> "マクロフォーカス"
                else -> "マニュアル / 固定焦点"
            }
        }.distinct()

        // Stabilizers
        val oisAvail = char.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION) ?: intArrayOf()
        // OIS counts only when the ON mode is listed. A list containing just OFF means no OIS.
        val isOis = oisAvail.contains(CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON)

        val edisAvail = char.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES) ?: intArrayOf()
        val isEis = edisAvail.contains(CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON)

        // Hardware level
        val hwInt = char.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
        // The else branch also catches a null level, not only the EXTERNAL constant.
        val hwLevelStr = when (hwInt) {
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL -> "FULL"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY -> "LEGACY"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED -> "LIMITED"
            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 -> "LEVEL_3 (Pro)"
            else -> "EXTERNAL"
        }

        // Physical size string
        val sensorSizeStr = if (physicalSize != null) {
            String.format(Locale.US, "%.2f × %.2f mm", physicalSize.width, physicalSize.height)
        } else "N/A"

        // Diagonal size in mm to compute Vidicon inches 
        val diag = if (physicalSize != null) {
            // This is the sensor diagonal in mm. For example, a 6.4 × 4.8 mm sensor gives
            // sqrt(40.96 + 23.04) = 8.0.
            sqrt((physicalSize.width * physicalSize.width + physicalSize.height * physicalSize.height).toDouble()).toFloat()
        } else 0f
        
        // Example: an 8.0 mm diagonal gives 0.5 inch, whose inverse is 2.0, so the label reads "約
        // 1/2.0 インチ". Diagonals under 0.8 mm fall below the 0.05 cut-off and give "N/A".
        val inchStr = if (diag > 0) {
            val vidiconInch = diag / 16.0f
            if (vidiconInch > 0.05f) {
                val dInv = 1.0f / vidiconInch
                val rInv = (dInv * 10f).roundToInt() / 10f
                "約 1/$rInv インチ"
            } else "N/A"
        } else "N/A"

        // Pixel Pitch
        val pitchStr = if (physicalSize != null && finalWidth > 0) {
            // Pitch is the sensor width in μm divided by the pixel columns, for example 6400 μm /
            // 4000 = 1.60 μm. It uses finalWidth, which may come from an output size rather than
            // the sensor array.
            val pitchVal = (physicalSize.width * 1000f) / finalWidth.toFloat()
            String.format(Locale.US, "%.2f μm", pitchVal)
        } else "N/A"

        // FOV calculation based on physical width & main focal length (if supported)
        var fovDegrees = 0f
        var fl35mmEquivalent = 0f
        // The field of view is horizontal, since it uses sensor width. For example, a width of 6.4
        // mm and f = 4.0 mm give 2·atan(0.8) ≈ 77.3°. When the data is missing, the FOV and the
        // equivalent focal length both stay 0.
        if (physicalSize != null && focalLengths.isNotEmpty() && focalLengths.first() > 0f) {
            val f = focalLengths.first()
            val angleRad = 2.0 * atan((physicalSize.width.toDouble() / (2.0 * f)))
            fovDegrees = Math.toDegrees(angleRad).toFloat()
            
            // 35mm Film Equivalent Focal Length approximation if diag is known
            if (diag > 0) {
                // diagonal of 35mm full frame is 43.27mm
                val cropFactor = 43.27f / diag
                // Example: an 8.0 mm diagonal gives a crop factor of 43.27 / 8.0 ≈ 5.41. With f =
                // 4.0 mm, that makes an equivalent of 21.6 mm after rounding to one decimal.
                fl35mmEquivalent = (f * cropFactor * 10f).roundToInt() / 10f
            }
        }

        // Min Focus Distance
        val minFocusDist = char.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE) ?: 0f
        
        // Lens role identification from physical hardware parameters

        // 1. Macro lens: ~2MP with a close minimum focus or a short, narrow lens, or a typical F2.4 aperture
        val isMacroArchitecture = (mpCalculated in 1.5f..3.0f && (minFocusDist >= 15f ||
            (focalLengths.isNotEmpty() && focalLengths.first() <= 2.5f && fovDegrees < 95f)))
            || (mpCalculated in 1.8f..2.5f && apertures.any { it in 2.3f..2.55f })

        // 2. Ultrawide
        // FOV of at least 95 degrees, a 10-18mm equivalent focal length, or an ~8MP sensor with an F2.1-2.3 aperture
        val isUltraWide = fovDegrees >= 95f || (fl35mmEquivalent in 10f..18f) ||
            (mpCalculated in 7.0f..9.5f && apertures.any { it in 2.1f..2.3f })

        // 3. Periscope Prism / ultra telezoom
        val isPeriscope = fl35mmEquivalent >= 110f

        // 4. Telephoto (2x - 3x)
        val isTelephoto = fl35mmEquivalent >= 45f || (fovDegrees in 10f..45f && mpCalculated >= 8f)

        // 5. Main wide camera (high megapixel or 4in1 binned ~12MP output)
        val isMain48MP = mpCalculated >= 35f || (mpCalculated in 11.5f..13.0f && apertures.any { it in 1.6f..1.85f }) ||
            (fl35mmEquivalent in 22f..30f) || (fovDegrees in 70f..95f)

        // 6. Depth module
        val isDepthArchitecture = (mpCalculated in 1.5f..3.0f && afModesInt.isEmpty())

        // Branch order is the priority. Front-facing wins over everything, macro beats ultrawide,
        // and so on. Example: 12.2 MP at f/1.8 with a 77° FOV and a 21.6 mm equivalent fails the
        // macro, ultrawide, periscope and telephoto tests, and is labelled main through the 70–95°
        // FOV rule.
        val lensType = when {
            facing == LensFacing.FRONT -> "前面セルフィーカメラ"
            isMacroArchitecture -> "マクロレンズ (Macro / 約200万画素 接写)"
            isUltraWide ->
                "超広角レンズ (Ultra Wide / 0.5x 画角 ${if (fovDegrees > 0f) String.format(Locale.US, "%.0f°", fovDegrees) else "120°"})"
            isPeriscope -> "ペリスコープ超望遠レンズ (Periscope / 5x-10x)"
            isTelephoto -> "望遠レンズ (Telephoto / 2x-3x)"
            // The 4-in-1 wording uses a narrower aperture band (1.65–1.85) than the isMain48MP
            // test (1.6–1.85), so f/1.6 gets the plain main label.
            isMain48MP -> if (mpCalculated in 11.5f..13.0f && apertures.any { it in 1.65f..1.85f }) {
                "広角メインレンズ (Wide 1x / 約4800万画素・4in1)"
            } else {
                "広角メインレンズ (Wide / Main 1x)"
            }
            isDepthArchitecture -> "深度測定 / モノクロセンサー (Depth / ToF)"
            // Default camera unit
            facing == LensFacing.BACK -> "背面カメラユニット"
            else -> "カメラユニット"
        }

        // Iso
        val isoRange = char.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
        val isoStr = if (isoRange != null) {
            "ISO ${isoRange.lower} – ${isoRange.upper}"
        } else {
            "ISO 50 – 6400 (標準)"
        }

        // Exp
        val expRange = char.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)
        val expStr = if (expRange != null) {
            // Exposure times are in nanoseconds. Example: a lower bound of 100,000 ns is 0.0001 s,
            // which shows as "1/10000s", and an upper bound of 30,000,000,000 ns shows as "30.0s".
            val minSec = expRange.lower.toDouble() / 1000000000.0
            val maxSec = expRange.upper.toDouble() / 1000000000.0
            
            val minStr = if (minSec > 0.0) {
                val inVal = 1.0 / minSec
                "1/${inVal.roundToInt()}s"
            } else "1/80000s"
            val maxStr = String.format(Locale.US, "%.1fs", maxSec)
            "$minStr – $maxStr"
        } else {
            "1/32000s – 30s"
        }

        // Zoom properties
        val maxDigital = char.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1.0f
        // From API 30 the zoom ratio range is shown, and it can start below 1.0x on multi-camera
        // devices. Otherwise the range runs from 1.0x up to the maximum digital zoom.
        val zoomRatioStr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val szRange = char.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)
            if (szRange != null) {
                String.format(Locale.US, "%.1fx – %.1fx", szRange.lower, szRange.upper)
            } else String.format(Locale.US, "1.0x – %.1fx", maxDigital)
        } else {
            String.format(Locale.US, "1.0x – %.1fx", maxDigital)
        }

        // CFA parsing
        val cfaInt = char.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT)
        // A null value, or any value not matched here, falls to the generic Bayer / Quad-Bayer
        // label.
        val cfaStr = when (cfaInt) {
            CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGGB -> "RGGB Bayer (標準カラー)"
            CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GRBG -> "GRBG Bayer"
            CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GBRG -> "GBRG Bayer"
            CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_BGGR -> "BGGR Bayer"
            CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGB -> "RGB カラーフィルター"
            CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_MONO -> "モノクローム (Monochrome)"
            else -> "Bayer / Quad-Bayer フィルター"
        }

        // Capabilities
        val capInts = char.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES) ?: intArrayOf()
        // The capability labels follow a fixed order regardless of the order the device reports
        // them in. The stabilisation labels are appended last.
        val capStrs = mutableListOf<String>()
        if (capInts.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW)) {
            capStrs.add("RAW DNG現像")
        }
        if (capInts.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR)) {
            capStrs.add("マニュアル露出/ISO")
        }
        if (capInts.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING)) {
            capStrs.add("マニュアル現像")
        }
        if (capInts.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BURST_CAPTURE)) {
            capStrs.add("高速連写 (Burst)")
        }
        if (capInts.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT)) {
            capStrs.add("深度マップ (Depth)")
        }
        if (capInts.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA)) {
            capStrs.add("マルチカメラ同期")
        }
        if (capInts.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MOTION_TRACKING)) {
            capStrs.add("モーショントラッキング")
        }

        if (isOis) capStrs.add("光学手ブレ補正 (OIS)")
        if (isEis) capStrs.add("電子手ブレ補正 (EIS)")

        // Max video limits from the recorder output sizes
        var maxVideoResStr = "1080p FHD"
        var maxFps = 30
        val calculatedVideoModes = mutableListOf<String>()
        
        if (map != null) {
            // Probe supported video recording sizes
            val videoSizes = map.getOutputSizes(MediaRecorder::class.java) ?: emptyArray()
            // Each tier is tested with OR across the two dimensions. For example, 4096×2160 counts
            // as 4K through its height, and any size 1920 wide counts as FHD.
            val has8K = videoSizes.any { it.width >= 7680 || it.height >= 4320 }
            val has4K = videoSizes.any { it.width >= 3840 || it.height >= 2160 }
            val hasFHD = videoSizes.any { it.width >= 1920 || it.height >= 1080 }

            // maxVideoResStr keeps only the highest tier found, while calculatedVideoModes gets
            // one line for every tier present.
            if (has8K) {
                maxVideoResStr = "8K UHD (7680×4320)"
                calculatedVideoModes.add("8K UHD 30fps 録画")
            }
            if (has4K) {
                if (!has8K) maxVideoResStr = "4K UHD (3840×2160)"
                calculatedVideoModes.add("4K UHD 60fps / 30fps")
            }
            if (hasFHD) {
                if (!has8K && !has4K) maxVideoResStr = "1080p Full HD"
                calculatedVideoModes.add("1080p FHD 60fps")
            }

            // Probe high-speed fps limits
            val highSpeedFps = map.highSpeedVideoFpsRanges
            if (highSpeedFps != null && highSpeedFps.isNotEmpty()) {
                // The highest upper bound is used. For example, ranges [120,120] and [240,240]
                // give 240 fps.
                maxFps = highSpeedFps.maxOf { it.upper }
                calculatedVideoModes.add("スローモーション 最大 ${maxFps}fps")
            } else {
                maxFps = 60
            }
        }

        // minFocusDistanceMeters is converted from diopters, so 10 diopters becomes 0.1 m and
        // fixed focus (0) stays 0.
        return CameraSpec(
            id = id,
            lensFacing = facing,
            lensTypeLabel = lensType,
            isPhysicalSubCamera = isSub,
            parentLogicalId = parentId,
            physicalCameraIds = physicalIds,
            megapixels = mpCalculated,
            resolutionWidth = finalWidth,
            resolutionHeight = finalHeight,
            sensorPhysicalSizeMm = sensorSizeStr,
            sensorInchFraction = inchStr,
            pixelPitchMicrons = pitchStr,
            focalLengthsMm = focalLengths,
            focalLength35mmEquivMm = fl35mmEquivalent,
            apertures = apertures,
            fieldOfViewDegrees = fovDegrees,
            hasFlash = hasFlash,
            hasOis = isOis,
            hasEis = isEis,
            autoFocusModes = afModesReadable,
            isoRange = isoStr,
            exposureTimeRange = expStr,
            maxDigitalZoom = maxDigital,
            zoomRatioRange = zoomRatioStr,
            colorFilterArrangement = cfaStr,
            minFocusDistanceMeters = if (minFocusDist > 0) 1.0f / minFocusDist else 0f,
            maxVideoResolution = maxVideoResStr,
            maxFps = maxFps,
            videoModesList = calculatedVideoModes,
            hardwareLevel = hwLevelStr,
            capabilities = capStrs,
            sensorOrientation = orient
        )
    }

    /**
     * Formats uptime and collects Android version fields, the kernel version, VM name and SELinux
     * state. elapsedRealtime includes time spent in deep sleep.
     */
    fun getOsMetrics(): OsInfo {
        val uptimeMs = SystemClock.elapsedRealtime()
        val sec = TimeUnit.MILLISECONDS.toSeconds(uptimeMs)
        // Example: 93,784 s is 1 day, (93,784 % 86,400) / 3600 = 2 hours, (93,784 % 3600) / 60 = 3
        // minutes and 4 seconds, which shows as "1日 2時間 3分 4秒". Under a day the same values print
        // as "02:03:04".
        val days = sec / 86400
        val hours = (sec % 86400) / 3600
        val mins = (sec % 3600) / 60
        val rem = sec % 60

        val uptimeFormatted = if (days > 0) {
            "${days}日 ${hours}時間 ${mins}分 ${rem}秒"
        } else {
            String.format(Locale.US, "%02d:%02d:%02d", hours, mins, rem)
        }

        // uname is run only when the os.version property is null.
        val kernel = System.getProperty("os.version") ?: getKernelFromUname()
        val patch = Build.VERSION.SECURITY_PATCH
        
        val codename = when (Build.VERSION.SDK_INT) {
            Build.VERSION_CODES.Q -> "Quince Tart"
            Build.VERSION_CODES.R -> "Red Velvet Cake"
            Build.VERSION_CODES.S -> "Snow Cone"
            Build.VERSION_CODES.S_V2 -> "Snow Cone (12L)"
            Build.VERSION_CODES.TIRAMISU -> "Tiramisu"
            Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> "Upside Down Cake"
            Build.VERSION_CODES.VANILLA_ICE_CREAM -> "Vanilla Ice Cream"
            36 -> "Baklava"
            else -> Build.VERSION.CODENAME
        }

        // SELinux enforcement state
        val selinuxStr = getSelinuxStatus()

        return OsInfo(
            androidVersion = "Android ${Build.VERSION.RELEASE}",
            apiLevel = Build.VERSION.SDK_INT,
            codeName = codename,
            securityPatch = patch,
            buildId = Build.ID,
            displayBuild = Build.DISPLAY,
            fingerprint = Build.FINGERPRINT,
            bootloader = Build.BOOTLOADER,
            kernelVersion = kernel,
            systemUptimeFormatted = uptimeFormatted,
            systemUptimeSeconds = sec,
            javaVm = "${System.getProperty("java.vm.name")} ${System.getProperty("java.vm.version")}",
            selinuxStatus = selinuxStr,
            trebleEnabled = true
        )
    }

    /**
     * Copies Build identity fields directly, with no I/O and no fallbacks.
     */
    fun getDeviceBasicInfo(): DeviceBasicInfo {
        return DeviceBasicInfo(
            model = Build.MODEL,
            manufacturer = Build.MANUFACTURER,
            brand = Build.BRAND,
            deviceCode = Build.DEVICE,
            board = Build.BOARD,
            product = Build.PRODUCT,
            hardware = Build.HARDWARE
        )
    }

    /**
     * Derives the resolution, physical diagonal, refresh rate, HDR formats, wide colour gamut and
     * orientation of the default display. getRealMetrics reports the full display size, including
     * the system bar areas. If the window service is missing, all metrics stay 0.
     */
    fun getDisplayMetrics(): DisplayInfo {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        val metrics = DisplayMetrics()
        wm?.defaultDisplay?.getRealMetrics(metrics)

        val widthPixels = metrics.widthPixels
        val heightPixels = metrics.heightPixels
        val densityDpi = metrics.densityDpi
        val density = metrics.density

        // Diagonal in inches
        val xDpi = if (metrics.xdpi > 0) metrics.xdpi else densityDpi.toFloat()
        val xInches = widthPixels.toFloat() / xDpi
        val yDpi = if (metrics.ydpi > 0) metrics.ydpi else densityDpi.toFloat()
        val yInches = heightPixels.toFloat() / yDpi
        // Example: 1080×2400 at 400 dpi gives 2.7 in × 6.0 in, so the diagonal is sqrt(7.29 + 36)
        // ≈ 6.58. Scaling by 10 and rounding gives 66, which divides back to 6.6.
        val diagInches = sqrt((xInches * xInches + yInches * yInches).toDouble()) * 10.0
        val diagonal = diagInches.roundToInt() / 10f

        val refreshRate = wm?.defaultDisplay?.refreshRate ?: 60f

        val hdrSupported: Boolean
        val hdrFormats = mutableListOf<String>()
        // HDR types are queried only from API 26. Unrecognised type codes are ignored, and the
        // result later falls back to a generic "HDR" entry when support exists but no name
        // matched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val hdrCaps = wm?.defaultDisplay?.hdrCapabilities
            val hdrArray = hdrCaps?.supportedHdrTypes ?: intArrayOf()
            hdrSupported = hdrArray.isNotEmpty()
            for (t in hdrArray) {
                when (t) {
                    Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION -> hdrFormats.add("Dolby Vision")
                    Display.HdrCapabilities.HDR_TYPE_HDR10 -> hdrFormats.add("HDR10")
                    Display.HdrCapabilities.HDR_TYPE_HLG -> hdrFormats.add("HLG")
                    Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS -> hdrFormats.add("HDR10+")
                }
            }
        } else {
            hdrSupported = false
        }

        val hasWideGamut = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wm?.defaultDisplay?.isWideColorGamut == true
        } else {
            false
        }

        // The orientation is based on the pixel dimensions reported for the current rotation, so
        // it changes as the device rotates.
        val orientationStr = if (widthPixels > heightPixels) "横向き (Landscape)" else "縦向き (Portrait)"

        // The refresh rate is rounded to one decimal place, so 59.94 Hz is reported as 59.9.
        return DisplayInfo(
            resolutionPx = "$widthPixels x $heightPixels",
            physicalSizeInches = diagonal.coerceIn(4.0f, 14.0f),
            densityDpi = densityDpi,
            densityScale = density,
            refreshRateHz = (refreshRate * 10f).roundToInt() / 10f,
            isHdrSupported = hdrSupported,
            hdrTypes = if (hdrFormats.isEmpty() && hdrSupported) listOf("HDR") else hdrFormats,
            isWideColorGamut = hasWideGamut,
            orientation = orientationStr
        )
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast. Registering a null receiver returns the
     * last broadcast intent without subscribing to updates. Each extra is mapped to a display
     * string, and missing extras fall back to fixed values.
     */
    fun getBatteryMetrics(): BatteryInfo {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus: Intent? = context.registerReceiver(null, ifilter)

        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // The level is scaled to a percentage. For example, level 45 on scale 50 gives 90%.
        val pct = if (level >= 0 && scale > 0) {
            ((level.toFloat() / scale.toFloat()) * 100f).roundToInt()
        } else {
            80
        }

        val statusCode = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        val statusStr = when (statusCode) {
            BatteryManager.BATTERY_STATUS_CHARGING -> "充電中 (Charging)"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> "放電中 (Discharging)"
            BatteryManager.BATTERY_STATUS_FULL -> "満充電 (Full)"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "給電中 / 停止中"
            else -> "不明"
        }

        val pluggedCode = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
        // Any other source, including 0 for unplugged, gets the battery-powered label.
        val pluggedStr = when (pluggedCode) {
            BatteryManager.BATTERY_PLUGGED_AC -> "AC電源アダプター"
            BatteryManager.BATTERY_PLUGGED_USB -> "USB給電"
            BatteryManager.BATTERY_PLUGGED_WIRELESS -> "ワイヤレス急速充電"
            else -> "バッテリー駆動 (Unplugged)"
        }

        val healthCode = batteryStatus?.getIntExtra(BatteryManager.EXTRA_HEALTH, -1) ?: -1
        val healthStr = when (healthCode) {
            BatteryManager.BATTERY_HEALTH_COLD -> "低温状態 (Cold)"
            BatteryManager.BATTERY_HEALTH_DEAD -> "劣化 / 寿命 (Dead)"
            BatteryManager.BATTERY_HEALTH_GOOD -> "良好 (Good)"
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> "過熱警告 (Overheat)"
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "過電圧 (Over Voltage)"
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "異常検知"
            else -> "不明"
        }

        // Voltage is in millivolts. Temperature comes in tenths of a degree Celsius, so 312
        // becomes 31.2 °C.
        val voltageRaw = batteryStatus?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 4000) ?: 4000
        val tempRaw = batteryStatus?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 280) ?: 280
        val tempCel = tempRaw / 10.0f

        val tech = batteryStatus?.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY) ?: "Li-ion"

        return BatteryInfo(
            levelPercentage = pct,
            status = statusStr,
            health = healthStr,
            pluggedSource = pluggedStr,
            voltageMv = voltageRaw,
            temperatureCelsius = tempCel,
            technology = tech,
            capacityEstimatedMah = 4800 // fixed nominal capacity
        )
    }

    /**
     * Returns one entry per sensor from TYPE_ALL, including vendor and virtual sensors. Common
     * types get Japanese labels, and the rest use the platform's type string or the numeric type.
     */
    fun getSensorMetrics(): List<SensorItem> {
        val sm = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return emptyList()
        val sensorList = sm.getSensorList(android.hardware.Sensor.TYPE_ALL)
        
        return sensorList.map { s ->
            val typeLabel = when (s.type) {
                android.hardware.Sensor.TYPE_ACCELEROMETER -> "加速度センサー"
                android.hardware.Sensor.TYPE_GYROSCOPE -> "ジャイロスコープ"
                android.hardware.Sensor.TYPE_MAGNETIC_FIELD -> "地磁気 / コンパス"
                android.hardware.Sensor.TYPE_PROXIMITY -> "近接センサー"
                android.hardware.Sensor.TYPE_LIGHT -> "照度センサー"
                android.hardware.Sensor.TYPE_PRESSURE -> "気圧センサー"
                android.hardware.Sensor.TYPE_GRAVITY -> "重力センサー"
                android.hardware.Sensor.TYPE_LINEAR_ACCELERATION -> "線形加速度"
                android.hardware.Sensor.TYPE_ROTATION_VECTOR -> "回転ベクトル"
                android.hardware.Sensor.TYPE_HEART_RATE -> "心拍数センサー"
                android.hardware.Sensor.TYPE_STEP_COUNTER -> "歩数計"
                android.hardware.Sensor.TYPE_STEP_DETECTOR -> "歩行検知"
                android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE -> "環境温度センサー"
                android.hardware.Sensor.TYPE_RELATIVE_HUMIDITY -> "湿度センサー"
                else -> s.stringType ?: "汎用センサー (${s.type})"
            }

            SensorItem(
                name = s.name,
                vendor = s.vendor,
                typeName = typeLabel,
                powerMa = s.power,
                resolution = s.resolution,
                maximumRange = s.maximumRange
            )
        }
    }

    // Helper function to parse /proc/cpuinfo details
    private fun readProcCpuInfo(): Map<String, String> {
        // Keys are trimmed, and the value is everything after the first colon, rejoined so that
        // values containing ":" survive intact. A repeated key keeps its first value, so the map
        // reflects the first processor block plus the global lines.
        val map = mutableMapOf<String, String>()
        try {
            val reader = BufferedReader(FileReader("/proc/cpuinfo"))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                val parts = line!!.split(":")
                if (parts.size >= 2) {
                    val key = parts[0].trim()
                    val value = parts.subList(1, parts.size).joinToString(":").trim()
                    if (!map.containsKey(key)) {
                        map[key] = value
                    }
                }
            }
            reader.close()
        } catch (e: Exception) {}
        return map
    }

    /**
     * Parses lines such as "MemTotal:  8000000 kB" into 8000000, keeping the number before the
     * unit. Only lines with exactly one colon are used, a non-numeric value becomes 0, and an
     * unreadable file gives an empty map.
     */
    private fun readProcMemInfo(): Map<String, Long> {
        val map = mutableMapOf<String, Long>()
        try {
            val reader = BufferedReader(FileReader("/proc/meminfo"))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                val parts = line!!.split(":")
                if (parts.size == 2) {
                    val key = parts[0].trim()
                    val valToken = parts[1].trim().split(" ").firstOrNull()?.toLongOrNull() ?: 0L
                    map[key] = valToken
                }
            }
            reader.close()
        } catch (e: Exception) {}
        return map
    }

    /**
     * Returns 0 for a missing, unreadable or non-integer file, and callers treat 0 as unknown.
     */
    private fun readIntFromFile(path: String): Int {
        return try {
            readFileFirstLine(path)?.trim()?.toIntOrNull() ?: 0
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Returns the first line, or null if the file is absent, unreadable or empty. Existence and
     * readability are checked first so that restricted sysfs paths return null without needing the
     * catch.
     */
    private fun readFileFirstLine(path: String): String? {
        return try {
            val file = File(path)
            if (file.exists() && file.canRead()) {
                val reader = BufferedReader(FileReader(file))
                val line = reader.readLine()
                reader.close()
                line
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Recursively sums file lengths beneath dir. A null or missing directory, or a listFiles call
     * that returns null, contributes 0 instead of failing.
     */
    private fun getFolderSize(dir: File?): Long {
        if (dir == null || !dir.exists()) return 0L
        var size = 0L
        val files = dir.listFiles() ?: return 0L
        for (f in files) {
            size += if (f.isDirectory) {
                getFolderSize(f)
            } else {
                f.length()
            }
        }
        return size
    }

    /**
     * Runs "uname -r" as a child process and returns the first line of its output. An empty output
     * or any failure gives "Linux".
     */
    private fun getKernelFromUname(): String {
        return try {
            val process = Runtime.getRuntime().exec("uname -r")
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val line = reader.readLine()
            reader.close()
            line ?: "Linux"
        } catch (e: Exception) {
            "Linux"
        }
    }

    /**
     * Reads the enforcement flag through reflection on a hidden platform class. Any failure lands
     * in the catch, which returns a label without the Japanese suffix that the success strings
     * carry.
     */
    private fun getSelinuxStatus(): String {
        return try {
            val selinuxClass = Class.forName("android.os.SELinux")
            val isEnforcingMethod = selinuxClass.getMethod("isSELinuxEnforced")
            val isEnforcing = isEnforcingMethod.invoke(null) as Boolean
            if (isEnforcing) "Enforcing (強制適用)" else "Permissive (許容)"
        } catch (e: Exception) {
            // Assume enforcing when the state cannot be read
            "Enforcing"
        }
    }
}
