package com.example.model

/**
 * カメラ情報を保持するデータモデル。
 */
data class CameraSpec(
    val id: String,
    val lensFacing: LensFacing,
    val lensTypeLabel: String = "標準カメラ",
    val isPhysicalSubCamera: Boolean = false,
    val parentLogicalId: String? = null,
    val physicalCameraIds: List<String> = emptyList(), // マルチカメラの場合のサブカメラ一覧
    val megapixels: Float,
    val resolutionWidth: Int,
    val resolutionHeight: Int,
    val sensorPhysicalSizeMm: String,
    val sensorInchFraction: String = "N/A",
    val pixelPitchMicrons: String = "N/A",
    val focalLengthsMm: List<Float>,
    val focalLength35mmEquivMm: Float = 0f,   // 35mm換算焦点距離
    val apertures: List<Float>,
    val fieldOfViewDegrees: Float,
    val hasFlash: Boolean,
    val hasOis: Boolean,
    val hasEis: Boolean = false,             // 電子手振れ補正
    val autoFocusModes: List<String>,
    val isoRange: String = "N/A",
    val exposureTimeRange: String = "N/A",
    val maxDigitalZoom: Float = 1.0f,        // デジタルズーム最大倍率
    val zoomRatioRange: String = "1.0x",     // ズーム比率
    val colorFilterArrangement: String = "RGGB",
    val minFocusDistanceMeters: Float = 0f,   // 最小焦点距離
    val maxVideoResolution: String,
    val maxFps: Int,
    val videoModesList: List<String> = emptyList(),
    val hardwareLevel: String,
    val capabilities: List<String>,
    val sensorOrientation: Int
)
