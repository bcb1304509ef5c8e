/*
 * reset empties the shared app registry, after which AppHandle.named throws for every name.
 */
package plugin

import apps.AppRegistry

class CorePlugin {
    /** Removes every live app. */
    fun reset() = AppRegistry.instances.clear()

    companion object {
        /** The plugins registered by name. */
        val registry = HashMap<String, Any>()
    }
}
