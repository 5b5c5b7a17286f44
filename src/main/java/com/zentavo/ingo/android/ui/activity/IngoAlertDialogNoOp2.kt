/*
 * Private singleton function value that takes no arguments and does nothing.
 */
package com.zentavo.ingo.android.ui.activity

private object IngoAlertDialogNoOp2 : () -> Unit {
    override fun invoke() {}
}
