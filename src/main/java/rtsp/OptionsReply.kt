/*
 * The methods listed by an OPTIONS reply, as numbers from RtspText's table.
 */
package rtsp

import collect.FrozenList

class OptionsReply(val methods: FrozenList<Int>)
