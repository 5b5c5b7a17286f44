/*
 * Holds one palette as hex color strings read by Android's parseColor; every field has a default,
 * and these defaults form IngoSdkTheme's light palette.
 */
package com.zentavo.ingo.android.ui.activity

data class IngoSdkColorTheme(
    val primaryColor: String = "#1C1C1E",
    val secondaryColor: String = "#058237",
    val tertiaryColor: String = "#cccccc",
    val backgroundColor: String = "#FFFFFF",
    val secondaryBackgroundColor: String = "#F6F7F8",
    val primaryInverseTextColor: String = "#FFFFFF",
    val alertColor: String = "#F3CA3E",
    val errorColor: String = "#FF0000"
)
