/*
 * Private singleton function value that takes no arguments and does nothing.
 */
package com.zentavo.ingo.android.ui.activity

private object IngoAlertDialogNoOp1 : () -> Unit {
    override fun invoke() {}
}
