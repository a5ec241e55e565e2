/*
 * Camera lens directions, each carrying a bilingual display label.
 */
package com.example.model

enum class LensFacing(val label: String) {
    BACK("背面 (Back)"),
    FRONT("前面 (Front)"),
    EXTERNAL("外部 (External)"),
    UNKNOWN("不明 (Unknown)")
}
