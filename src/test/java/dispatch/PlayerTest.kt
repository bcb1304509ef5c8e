package dispatch

import analytics.IndexedEvent
import decoder.DecoderStats
import extractor.SeekIndex
import mediatypes.FrameDimensions
import mediatypes.TrackFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import player.Player
import player.PlayerListener
import player.VideoSizeEvent
import plugin.PairedEvent
import source.ProgressivePeriod
import source.ProgressiveSource
import video.VideoEventDispatcher

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val player = Player()
    private val analytics = player.analytics
    private val dispatcher = VideoEventDispatcher(PlayerListener(player))
    private val events = mutableListOf<Pair<Int, Any>>()

    init {
        player.listeners.add { id, event -> events += id to event }
        analytics.listeners.add { id, event -> events += id to event }
        analytics.periodTracker.readingPeriod = MediaPeriodKey("reading")
        analytics.periodTracker.playingPeriod = MediaPeriodKey("playing")
    }

    @Test
    fun videoSizeReachesThePlayerListeners() {
        val size = FrameDimensions(640, 480)
        DispatchTask(7, dispatcher, size).run()
        assertEquals(size, player.videoSize)
        assertEquals(listOf(25 to VideoSizeEvent(size)), events)
    }

    @Test
    fun videoFormatIsSentWithTheReadingPeriod() {
        val format = TrackFormat("video/avc", 640, 480)
        DispatchTask(8, dispatcher, format).run()
        assertEquals(format, player.videoFormat)
        assertEquals(listOf(1017 to IndexedEvent(8)), events)
        assertEquals(MediaPeriodKey("reading"), analytics.eventTimes[1017]!!.period)
    }

    @Test
    fun decoderCountersAreSentWithThePlayingPeriodThenTheFormatCleared() {
        player.videoFormat = TrackFormat("video/avc", 640, 480)
        val stats = DecoderStats(30, 2)
        DispatchTask(9, dispatcher, stats).run()
        val eventTime = analytics.eventTimes[1020]!!
        assertEquals(MediaPeriodKey("playing"), eventTime.period)
        assertEquals(listOf(1020 to PairedEvent(eventTime, stats)), events)
        assertNull(player.videoFormat)
    }

    private fun index(durationUs: Long) = object : SeekIndex {
        override fun durationUs() = durationUs
        override fun isSeekable() = true
    }

    @Test
    fun periodTakesTheSeekIndex() {
        val source = ProgressiveSource()
        val period = ProgressivePeriod(source, null, 1000)
        val index = index(5_000_000)
        DispatchTask(10, period, index).run()
        assertSame(index, period.seekMap)
        assertEquals(5_000_000, period.durationUs)
        assertEquals(1, period.dataType)
        assertFalse(period.isUnbounded)
        assertTrue(period.prepared)
        assertEquals(5_000_000, source.durationUs)
        assertTrue(source.isSeekable)
        assertFalse(source.isLive)
    }

    @Test
    fun icyStreamOfUnknownLengthIsUnseekableAndUnbounded() {
        val source = ProgressiveSource()
        val period = ProgressivePeriod(source, mapOf("icy-name" to "radio"), -1)
        DispatchTask(10, period, index(-9223372036854775807L)).run()
        assertFalse(period.seekMap!!.isSeekable())
        assertTrue(period.isUnbounded)
        assertEquals(7, period.dataType)
        assertTrue(source.isLive)
    }
}
