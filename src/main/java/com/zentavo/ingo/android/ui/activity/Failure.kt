/*
 * Models user-facing errors; FeatureFailure uses an optional throwable for its message.
 */
package com.zentavo.ingo.android.ui.activity

sealed class Failure {
    abstract val errorString: String
    abstract val errorTitle:String
    abstract class FeatureFailure(val throwable: Throwable? = null) : Failure() {
        /**
         * A null throwable or message gives an empty string.
         */
        override val errorString: String get() = throwable?.message ?: ""
        override val errorTitle: String
            get() = "Error"
    }
}
