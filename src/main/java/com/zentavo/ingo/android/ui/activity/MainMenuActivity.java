/*
 * Declares an empty final activity that adds nothing to AppCompatActivity.
 */
package com.zentavo.ingo.android.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public final class MainMenuActivity extends AppCompatActivity
{
}
