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

// The same colours under the lower-case names that most screens import (their own
// getter names, since the JVM would see the same getter twice)
@get:JvmName("getImmersiveCardAlias") val immersiveCard = ImmersiveCard
@get:JvmName("getImmersiveCardInnerAlias") val immersiveCardInner = ImmersiveCardInner
@get:JvmName("getImmersiveBorderAlias") val immersiveBorder = ImmersiveBorder
@get:JvmName("getImmersiveMintAlias") val immersiveMint = ImmersiveMint
@get:JvmName("getImmersiveMintGlowAlias") val immersiveMintGlow = ImmersiveMintGlow
@get:JvmName("getImmersiveCyanAlias") val immersiveCyan = ImmersiveCyan
@get:JvmName("getImmersiveOrangeAlias") val immersiveOrange = ImmersiveOrange
@get:JvmName("getImmersiveRedAlias") val immersiveRed = ImmersiveRed
@get:JvmName("getImmersivePurpleAlias") val immersivePurple = ImmersivePurple
@get:JvmName("getSlate100Alias") val slate100 = Slate100
@get:JvmName("getSlate400Alias") val slate400 = Slate400
@get:JvmName("getSlate800Alias") val slate800 = Slate800
