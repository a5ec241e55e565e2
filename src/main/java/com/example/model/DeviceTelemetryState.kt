package com.example.model

/**
 * 状態を保持するコアデータモデル
 */
data class DeviceTelemetryState(
    val cpu: CpuInfo = CpuInfo(),
    val memory: MemoryInfo = MemoryInfo(),
    val storage: StorageInfo = StorageInfo(),
    val cameras: List<CameraSpec> = emptyList(),
    val os: OsInfo = OsInfo(),
    val device: DeviceBasicInfo = DeviceBasicInfo(),
    val display: DisplayInfo = DisplayInfo(),
    val battery: BatteryInfo = BatteryInfo(),
    val sensors: List<SensorItem> = emptyList(),
    val isLiveMonitoring: Boolean = true,
    val lastUpdatedMillis: Long = System.currentTimeMillis()
)
