package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Background & surface layers
val immersiveBackground = Color(0xFF0F1113)
val immersiveCard = Color(0xFF1C1F22)
val immersiveCardInner = Color(0xFF14171A)
val immersiveBorder = Color(0xFF282D32)
val immersiveBorderSubtle = Color(0xFF202428)

// Accent palette
val immersiveMint = Color(0xFF21E6C1)
/**
 * Same RGB as immersiveMint with alpha 0x33, which is 51/255 or about 20% opacity, so it reads as
 * a faint tint. The 0xFF prefix on the other colours makes them fully opaque.
 */
val immersiveMintGlow = Color(0x3321E6C1)
val immersiveCyan = Color(0xFF0AD3FF)
val immersiveOrange = Color(0xFFFB923C)
val immersiveRed = Color(0xFFF87171)
val immersivePurple = Color(0xFFA78BFA)

// Text
val slate100 = Color(0xFFF1F5F9)
val slate300 = Color(0xFFCBD5E1)
val slate400 = Color(0xFF94A3B8)
val slate500 = Color(0xFF64748B)
val slate700 = Color(0xFF334155)
val slate800 = Color(0xFF1E293B)
