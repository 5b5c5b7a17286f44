/*
 * Runs callables on a supplied executor, keyed by a token, and passes each result or exception to
 * callbacks on the executor's thread. The map records one future per token, and cancel looks that
 * future up to interrupt it.
 */
package com.welrovex.mobile.android.location

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

internal class TokenExecutor(private val executor: ExecutorService) {
    private val futuresByToken = mutableMapOf<Any, Future<*>>()

    fun <R> execute(
        token: Any,
        callable: Callable<R>,
        onCallSuccess: (R) -> Unit,
        onCallFailure: (Exception) -> Unit
    ) {
        // Entries are never removed, so once a token has been used, even after completion or
        // cancellation, later calls with it return without submitting.
        if (futuresByToken[token] != null) {
            return
        }
        val future = executor.submit {
            runCallable(
                callable,
                onCallSuccess,
                onCallFailure
            )
        }

        futuresByToken[token] = future
    }

    fun cancel(token: Any) {
        // Interrupts only a task still queued or running; an unknown token or a finished task is
        // ignored, and the token stays in the map.
        futuresByToken[token]?.let { future ->
            if (!future.isCancelled && !future.isDone) {
                future.cancel(true)
            }
        }
    }

    private companion object {
        private fun <R> runCallable(
            callable: Callable<R>,
            onCallSuccess: (R) -> Unit,
            onCallFailure: (Exception) -> Unit
        ) {
            // An exception thrown inside onCallSuccess is also routed to onCallFailure, and only
            // Exception is caught, so Errors propagate.
            try {
                onCallSuccess(callable.call())
            } catch (exception: Exception) {
                onCallFailure(exception)
            }
        }
    }
}
