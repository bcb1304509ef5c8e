/*
 * Posts recording states and errors to the main thread, so callers may emit from any thread; each
 * call returns whether the post succeeded.
 */
package handlers

import android.os.Handler
import android.os.Looper
import channel.Reply
import dispatch.DispatchTask
import recordcore.RecordState

class StateResultHandler {
    var result: Reply? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun emit(state: RecordState) = mainHandler.post(DispatchTask(4, this, state))

    fun emitError(e: Exception) = mainHandler.post(DispatchTask(5, this, e))
}
