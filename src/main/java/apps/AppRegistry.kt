/*
 * A process-wide, thread-safe map from an app's name to its live handle.
 */
package apps

import firebase.AppHandle
import java.util.concurrent.ConcurrentHashMap

object AppRegistry {
    /** The live apps by name. */
    val instances = ConcurrentHashMap<String, AppHandle>()
}
