/*
 * Forwards recording failures to the state handler's error emitter.
 */
package recording

import handlers.StateResultHandler

class RecordListener(val stateSink: StateResultHandler) {
    fun onFailure(e: Exception) = stateSink.emitError(e)
}
