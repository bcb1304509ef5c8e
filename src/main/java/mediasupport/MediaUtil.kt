/*
 * Formats with Locale.US so that decimals use a dot; usToMs truncates, so 1999999 us becomes 1999
 * ms.
 */
package mediasupport

import java.util.Locale

object MediaUtil {
    fun format(format: String, vararg args: Any?) = String.format(Locale.US, format, *args)

    /** Microseconds to milliseconds; the unset time stays unset. */
    fun usToMs(us: Long) = if (us == -9223372036854775807L) us else us / 1000
}
