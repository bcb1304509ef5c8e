package video

import player.PlayerListener

class VideoEventDispatcher(val listener: PlayerListener)
