/*
 * A future that is completed from outside: value stays null until a completer sets it and counts
 * down done. get then unwraps NULL_VALUE to null and rethrows a Failure as ExecutionException.
 * Cancellation is never supported.
 */
package threads

import resolvable.FutureCore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

class PendingFuture<T> : Future<T> {
    val value = AtomicReference<Any?>()
    val done = CountDownLatch(1)

    override fun cancel(mayInterruptIfRunning: Boolean) = false

    override fun isCancelled() = false

    override fun isDone() = done.count == 0L

    override fun get(): T {
        done.await()
        return result()
    }

    override fun get(timeout: Long, unit: TimeUnit): T {
        // The timed get throws TimeoutException if the latch is still open when the time runs out.
        if (!done.await(timeout, unit)) throw TimeoutException()
        return result()
    }

    @Suppress("UNCHECKED_CAST")
    private fun result(): T {
        val current = value.get()
        if (current is FutureCore.Failure) throw ExecutionException(current.exception)
        return (if (current === FutureCore.NULL_VALUE) null else current) as T
    }
}
