/*
 * Lets completers move a future's value atomically from unset (null) and release its waiters.
 * NULL_VALUE and Failure keep null and failed results distinct from an unset future.
 */
package resolvable

import threads.PendingFuture

object FutureCore {
    /** Stands for a null result, so that it stays distinct from an unset future. */
    val NULL_VALUE = Any()
    val HELPER = AtomicHelper()

    fun complete(future: PendingFuture<*>) = future.done.countDown()

    class AtomicHelper {
        fun casValue(future: PendingFuture<*>, expect: Any?, update: Any?) = future.value.compareAndSet(expect, update)
    }

    class Failure(val exception: Exception)
}
