/*
 * A listener object bound to the one player it was created for.
 */
package player

class PlayerListener(val player: Player)
