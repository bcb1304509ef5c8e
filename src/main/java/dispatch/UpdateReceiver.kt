/*
 * Implemented by anything that can take an Update and apply it.
 */
package dispatch

import updates.Update

interface UpdateReceiver {
    fun applyUpdate(update: Update)
}
