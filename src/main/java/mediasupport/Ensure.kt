/*
 * Guards that throw IllegalArgumentException, IllegalStateException or NullPointerException when
 * they fail.
 */
package mediasupport

object Ensure {
    fun argument(condition: Boolean) = require(condition)

    fun state(condition: Boolean) = check(condition)

    fun <T> notNull(value: T?) = value ?: throw NullPointerException()
}
