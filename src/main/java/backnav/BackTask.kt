/*
 * A Runnable that delivers one back event to the host when it runs.
 */
package backnav

import fragments.FragmentHost

class BackTask(private val event: BackEvent, private val host: FragmentHost) : Runnable {
    override fun run() = host.onBackEvent(event)
}
