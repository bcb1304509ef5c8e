/*
 * The recording states, each with an explicit numeric id: 0, 1 or 2.
 */
package recordcore

enum class RecordState(val id: Int) {
    PAUSE(0),
    RECORD(1),
    STOP(2),
}
