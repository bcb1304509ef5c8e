/*
 * A global switch read by LogUtil; logging stays off until it is set to true.
 */
package compresslog

object LogConfig {
    var showLog = false
}
