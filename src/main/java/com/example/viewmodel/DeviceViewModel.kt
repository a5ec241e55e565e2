/*
 * Holds one device telemetry snapshot as a StateFlow for the UI, fills every section once at
 * construction, and refreshes the CPU, memory, battery and OS sections once per second while live
 * monitoring is on. Both kinds of load run on the IO dispatcher inside viewModelScope and merge
 * their results through update and copy, so sections one load does not touch keep what the other
 * load wrote. The single monitoringJob handle keeps at most one polling loop alive. The report
 * builder formats the current snapshot as plain text, and the clipboard and share actions both use
 * it.
 */
package com.example.viewmodel

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.SystemInfoProvider
import com.example.model.DeviceTelemetryState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class DeviceViewModel(application: Application) : AndroidViewModel(application) {
    
    private val systemInfoProvider = SystemInfoProvider(application.applicationContext)
    
    /**
     * The mutable flow stays private so only this class changes state; uiState exposes it
     * read-only.
     */
    private val _uiState = MutableStateFlow(DeviceTelemetryState())
    val uiState: StateFlow<DeviceTelemetryState> = _uiState.asStateFlow()

    /**
     * This is the only handle to the polling coroutine. It is replaced on every start and set to
     * null on stop.
     */
    private var monitoringJob: Job? = null

    /**
     * Both calls only launch coroutines and return at once, so the full load and the polling loop
     * run concurrently. The loop's first refresh comes one second after construction.
     */
    init {
        loadFullDiagnostics()
        startLiveMonitoring()
    }

    fun loadFullDiagnostics() {
        viewModelScope.launch(Dispatchers.IO) {
            // The usage histories are read from the state at the moment the coroutine runs and
            // passed to the provider together with the new sample.
            val cpu = systemInfoProvider.getCpuMetrics(_uiState.value.cpu.usageHistory)
            val mem = systemInfoProvider.getMemoryMetrics(_uiState.value.memory.usageHistory)
            val storage = systemInfoProvider.getStorageMetrics()
            val cameras = systemInfoProvider.getCameraMetrics()
            val os = systemInfoProvider.getOsMetrics()
            val device = systemInfoProvider.getDeviceBasicInfo()
            val display = systemInfoProvider.getDisplayMetrics()
            val battery = systemInfoProvider.getBatteryMetrics()
            val sensors = systemInfoProvider.getSensorMetrics()

            // update retries its copy against the latest value, so fields not listed here, such as
            // isLiveMonitoring, keep whatever the toggle or the polling loop set meanwhile. The
            // listed fields are replaced with values computed before the update.
            _uiState.update {
                it.copy(
                    cpu = cpu,
                    memory = mem,
                    storage = storage,
                    cameras = cameras,
                    os = os,
                    device = device,
                    display = display,
                    battery = battery,
                    sensors = sensors,
                    lastUpdatedMillis = System.currentTimeMillis()
                )
            }
        }
    }

    fun toggleLiveMonitoring() {
        // The flag is written to the state before the job is started or stopped, because the
        // polling loop reads this flag to decide whether to continue.
        val nextState = !_uiState.value.isLiveMonitoring
        _uiState.update { it.copy(isLiveMonitoring = nextState) }
        if (nextState) {
            startLiveMonitoring()
        } else {
            stopLiveMonitoring()
        }
    }

    private fun startLiveMonitoring() {
        // The previous job is cancelled first, so calling start twice never leaves two loops
        // writing the same fields.
        monitoringJob?.cancel()
        monitoringJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                // delay is cancellable, so a stop during the wait ends the loop without one more
                // refresh. Each new loop waits one second before its first sample.
                delay(1000)
                // The flag is checked only after each wait. If isLiveMonitoring is false at that
                // point, even the loop started from init exits after its first second.
                if (_uiState.value.isLiveMonitoring) {
                    val currentCpuHistory = _uiState.value.cpu.usageHistory
                    val currentMemHistory = _uiState.value.memory.usageHistory
                    
                    val stats = systemInfoProvider.getCpuMetrics(currentCpuHistory)
                    val mem = systemInfoProvider.getMemoryMetrics(currentMemHistory)
                    val battery = systemInfoProvider.getBatteryMetrics()
                    val os = systemInfoProvider.getOsMetrics()

                    // Only these four sections refresh live. Storage, cameras, device, display and
                    // sensors keep the values from the last full load.
                    _uiState.update {
                        it.copy(
                            cpu = stats,
                            memory = mem,
                            os = os,
                            battery = battery,
                            lastUpdatedMillis = System.currentTimeMillis()
                        )
                    }
                } else {
                    // Monitoring was switched off; the loop ends here
                    break
                }
            }
        }
    }

    private fun stopLiveMonitoring() {
        // Clearing the handle after cancelling lets a later start launch a fresh job.
        monitoringJob?.cancel()
        monitoringJob = null
    }

    // --- Copy & Share Actions ---
    
    fun copyHardwareReportToClipboard(context: Context): Boolean {
        // Any exception, from building the report, getting the system service or the cast, returns
        // false instead of propagating to the caller.
        return try {
            val report = generateHardwareReport()
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Device Diagnostic Report", report)
            clipboard.setPrimaryClip(clip)
            true
        } catch (_: Exception) {
            false
        }
    }

    fun shareHardwareReport(context: Context) {
        val report = generateHardwareReport()
        // ACTION_SEND with a text/plain type and the report in EXTRA_TEXT lets any app that
        // accepts shared text receive it.
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, report)
            type = "text/plain"
        }
        val shareIntent = Intent.createChooser(sendIntent, "デバイス診断レポートを共有")
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the given context is not an
        // Activity, such as the application context.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(shareIntent)
    }

    fun generateHardwareReport(): String {
        val state = _uiState.value
        // The header timestamp is lastUpdatedMillis, the time of the last merge, not the time the
        // report is generated. SimpleDateFormat formats it in the device's default time zone.
        val dateStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(Date(state.lastUpdatedMillis))
        
        val builder = StringBuilder()
        builder.appendLine("=========================================")
        builder.appendLine(" 📱 デバイス詳細診断レポート (Device Info)")
        builder.appendLine(" 診断日時: $dateStr")
        builder.appendLine("=========================================")
        builder.appendLine()
        
        builder.appendLine("【基本情報】")
        builder.appendLine("・モデル: ${state.device.manufacturer} ${state.device.model} (${state.device.brand})")
        builder.appendLine("・コードネーム / ボード: ${state.device.deviceCode} / ${state.device.board}")
        builder.appendLine("・ハードウェア名: ${state.device.hardware}")
        builder.appendLine()

        builder.appendLine("【OS & システム】")
        builder.appendLine("・OSバージョン: ${state.os.androidVersion} (API Level ${state.os.apiLevel})")
        builder.appendLine("・コードネーム: ${state.os.codeName}")
        builder.appendLine("・セキュリティパッチ: ${state.os.securityPatch}")
        builder.appendLine("・ビルドID: ${state.os.buildId}")
        builder.appendLine("・カーネル: ${state.os.kernelVersion}")
        builder.appendLine("・稼働時間: ${state.os.systemUptimeFormatted}")
        builder.appendLine("・SELinux: ${state.os.selinuxStatus}")
        builder.appendLine()

        builder.appendLine("【CPU / プロセッサ】")
        builder.appendLine("・SoC / チップセット: ${state.cpu.socManufacturer} ${state.cpu.socModel}")
        builder.appendLine("・アーキテクチャ: ${state.cpu.architecture} (${if (state.cpu.is64Bit) "64-bit" else "32-bit"})")
        builder.appendLine("・コア数: ${state.cpu.totalCores} コア")
        // Locale.US fixes the decimal separator as a dot whatever the device locale is. For
        // example, 37.25 prints as 37.3.
        builder.appendLine("・現在CPU負荷率: ${String.format(Locale.US, "%.1f", state.cpu.usagePercentage)}%")
        builder.appendLine("・ガバナー: ${state.cpu.governor}")
        
        // There is one line per entry in cores. An empty list prints no core lines.
        state.cpu.cores.forEach { core ->
            builder.appendLine("  - Core #${core.coreIndex}: ${core.currentFreqMhz} MHz (${core.minFreqMhz} - ${core.maxFreqMhz} MHz)")
        }
        builder.appendLine()

        builder.appendLine("【メモリ (RAM)】")
        // The divisor is 1024³, so the values are binary gigabytes. For example, 8589934592 bytes
        // gives 8.00 and 6442450944 bytes gives 6.00.
        val totalGb = state.memory.totalBytes / (1024.0 * 1024.0 * 1024.0)
        val usedGb = state.memory.usedBytes / (1024.0 * 1024.0 * 1024.0)
        val freeGb = state.memory.availableBytes / (1024.0 * 1024.0 * 1024.0)
        builder.appendLine("・合計容量: ${String.format(Locale.US, "%.2f", totalGb)} GB")
        builder.appendLine("・使用中: ${String.format(Locale.US, "%.2f", usedGb)} GB (${String.format(Locale.US, "%.1f", state.memory.usagePercentage)}%)")
        builder.appendLine("・空き容量: ${String.format(Locale.US, "%.2f", freeGb)} GB")
        // Integer division truncates. For example, 536870912 bytes gives 512MB, and 1572864 bytes
        // (1.5 MiB) prints as 1MB.
        builder.appendLine("・JVM ヒープ: ${state.memory.jvmUsedMemoryBytes / 1024 / 1024}MB / ${state.memory.jvmMaxMemoryBytes / 1024 / 1024}MB")
        builder.appendLine()

        builder.appendLine("【ストレージ】")
        // Storage uses the same 1024³ divisor as memory, so both sections are in the same units.
        val intTotalGb = state.storage.internalTotalBytes / (1024.0 * 1024.0 * 1024.0)
        val intUsedGb = state.storage.internalUsedBytes / (1024.0 * 1024.0 * 1024.0)
        val intFreeGb = state.storage.internalAvailableBytes / (1024.0 * 1024.0 * 1024.0)
        builder.appendLine("・内部ストレージ: ${String.format(Locale.US, "%.2f", intUsedGb)} GB / ${String.format(Locale.US, "%.2f", intTotalGb)} GB (空き: ${String.format(Locale.US, "%.2f", intFreeGb)} GB)")
        builder.appendLine("・ストレージ使用率: ${String.format(Locale.US, "%.1f", state.storage.internalUsagePercentage)}%")
        builder.appendLine()

        builder.appendLine("【ディスプレイ】")
        builder.appendLine("・解像度: ${state.display.resolutionPx} (${state.display.densityDpi} DPI)")
        builder.appendLine("・画面サイズ: 約 ${state.display.physicalSizeInches} インチ")
        builder.appendLine("・リフレッシュレート: ${state.display.refreshRateHz} Hz")
        // HDR types are listed only when isHdrSupported is true. Otherwise only the unsupported
        // label appears.
        builder.appendLine("・HDR対応: ${if (state.display.isHdrSupported) "対応 (${state.display.hdrTypes.joinToString()})" else "非対応"}")
        builder.appendLine()

        builder.appendLine("【カメラ性能】")
        // An empty camera list prints a single placeholder line in place of per-camera blocks.
        if (state.cameras.isEmpty()) {
            builder.appendLine("・カメラ情報取得中または非搭載")
        } else {
            // The printed number is the position in the list starting at 1. cam.id is shown
            // separately as reported.
            state.cameras.forEachIndexed { index, cam ->
                builder.appendLine("・カメラ #${index + 1} [${cam.lensFacing.label} - ID: ${cam.id}]")
                builder.appendLine("  - 画素数: ${cam.megapixels} MP (${cam.resolutionWidth} x ${cam.resolutionHeight})")
                builder.appendLine("  - センサーサイズ: ${cam.sensorPhysicalSizeMm}")
                // Optional lists such as apertures, focal lengths and capabilities are omitted
                // when empty, so no bare labels appear.
                if (cam.apertures.isNotEmpty()) {
                    builder.appendLine("  - 絞り値 (F値): ${cam.apertures.joinToString { "f/$it" }}")
                }
                if (cam.focalLengthsMm.isNotEmpty()) {
                    builder.appendLine("  - 焦点距離: ${cam.focalLengthsMm.joinToString { "${it}mm" }}")
                }
                builder.appendLine("  - 光学手ブレ補正 (OIS): ${if (cam.hasOis) "あり" else "なし"}")
                builder.appendLine("  - 最高録画解像度: ${cam.maxVideoResolution} (最大 ${cam.maxFps} fps)")
                builder.appendLine("  - ハードウェアレベル: ${cam.hardwareLevel}")
                if (cam.capabilities.isNotEmpty()) {
                    builder.appendLine("  - 特殊機能: ${cam.capabilities.joinToString()}")
                }
            }
        }
        builder.appendLine()

        builder.appendLine("【バッテリー】")
        builder.appendLine("・残量: ${state.battery.levelPercentage}%")
        builder.appendLine("・状態: ${state.battery.status} (${state.battery.pluggedSource})")
        builder.appendLine("・健康状態: ${state.battery.health}")
        builder.appendLine("・電圧 / 温度: ${state.battery.voltageMv} mV / ${state.battery.temperatureCelsius} ℃")
        builder.appendLine("・バッテリー種類: ${state.battery.technology}")
        builder.appendLine()

        // Only the number of sensor entries is reported, not their details.
        builder.appendLine("【搭載センサー数】: ${state.sensors.size} 基")
        
        return builder.toString()
    }

    override fun onCleared() {
        super.onCleared()
        // This cancels the polling job and clears its handle as the ViewModel is destroyed,
        // alongside the cancellation of viewModelScope itself.
        stopLiveMonitoring()
    }
}
