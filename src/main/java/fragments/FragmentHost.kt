/*
 * The host screen, which exposes its Handler and receives the back gestures that BackTask
 * delivers.
 */
package fragments

import android.os.Handler
import backnav.BackEvent

/** The screen that hosts the fragments, handed in by the caller. */
interface FragmentHost {
    val dispatcher: Handler
    fun onBackEvent(event: BackEvent)
}
