/*
 * Logs a message's string form at info level, only when logging is enabled.
 */
package logging

import android.util.Log
import compresslog.LogConfig

object LogUtil {
    fun log(message: Any?) {
        if (LogConfig.showLog) Log.i("compress", message.toString())
    }
}
