package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Background & surface layers
val ImmersiveBackground = Color(0xFF0F1113)
val ImmersiveCard = Color(0xFF1C1F22)
val ImmersiveCardInner = Color(0xFF14171A)
val ImmersiveBorder = Color(0xFF282D32)
val ImmersiveBorderSubtle = Color(0xFF202428)

// Accent palette
val ImmersiveMint = Color(0xFF21E6C1)
/**
 * Same RGB as ImmersiveMint with alpha 0x33, which is 51/255 or about 20% opacity, so it reads as
 * a faint tint. The 0xFF prefix on the other colours makes them fully opaque.
 */
val ImmersiveMintGlow = Color(0x3321E6C1)
val ImmersiveCyan = Color(0xFF0AD3FF)
val ImmersiveOrange = Color(0xFFFB923C)
val ImmersiveRed = Color(0xFFF87171)
val ImmersivePurple = Color(0xFFA78BFA)

// Text
val Slate100 = Color(0xFFF1F5F9)
val Slate300 = Color(0xFFCBD5E1)
val Slate400 = Color(0xFF94A3B8)
val Slate500 = Color(0xFF64748B)
val Slate700 = Color(0xFF334155)
val Slate800 = Color(0xFF1E293B)
