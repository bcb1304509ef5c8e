/*
 * Identifies a media period by its uid; equality follows the uid's equality.
 */
package dispatch

data class MediaPeriodKey(val uid: Any)
