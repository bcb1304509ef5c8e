/*
 * Creating a handle registers it by name, replacing any earlier handle of that name. remove
 * succeeds only while the name still maps to this exact instance, and otherwise throws
 * IllegalStateException.
 */
package firebase

import apps.AppRegistry

/** A live app; it is registered under its name when made. */
class AppHandle(val name: String) {
    init {
        AppRegistry.instances[name] = this
    }

    fun remove() = check(AppRegistry.instances.remove(name, this)) { "App $name was removed already." }

    companion object {
        fun named(name: String) = AppRegistry.instances[name] ?: throw IllegalStateException("No app named $name.")
    }
}
