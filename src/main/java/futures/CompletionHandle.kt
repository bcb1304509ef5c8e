/*
 * Fails a pending future only if it is still unset, so the first completion wins.
 */
package futures

import resolvable.FutureCore
import threads.PendingFuture

class CompletionHandle(val future: PendingFuture<Any?>) {
    fun fail(e: Exception) {
        if (FutureCore.HELPER.casValue(future, null, FutureCore.Failure(e))) {
            FutureCore.complete(future)
        }
    }
}
