/*
 * Pairs a light and a dark palette; light uses IngoSdkColorTheme's defaults.
 */
package com.zentavo.ingo.android.ui.activity

data class IngoSdkTheme(
    val light: IngoSdkColorTheme = IngoSdkColorTheme(),
    val dark: IngoSdkColorTheme = ingoSdkDefaultDarkColorTheme()
)
