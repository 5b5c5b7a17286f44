/*
 * Private singleton function value that takes no arguments and does nothing.
 */
package com.zentavo.ingo.android.ui.activity

private object MajorButtonNoOp : () -> Unit {
    override fun invoke() {}
}
