package com.example.ui.theme

import androidx.compose.material3.Typography

// Material 3's default type scale, which Theme.kt passes to MaterialTheme.
val Typography = Typography()
