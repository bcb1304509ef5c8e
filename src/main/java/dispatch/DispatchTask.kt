/*
 * Packs one deferred action into a Runnable. The opcode picks a branch in run, and that branch
 * casts receiver and argument to the types it expects, so each opcode must be paired with matching
 * objects or the cast throws. The branches drive an audio recording loop, send channel replies,
 * report player video events, set up a progressive source, handle incoming RTSP messages, compress
 * images, complete tasks and futures, fill lazy providers, configure threads and post back events.
 * The RTSP branch reads and updates shared RtspSession state: its pending requests, session id,
 * state and the sender's sequence number. Opcodes 23, 25 and 28 delegate to private helpers, and
 * any opcode outside 0 to 28 falls into the back-event branch.
 */
package dispatch

import analytics.IndexedEvent
import android.content.Context
import android.net.Uri
import android.os.Process
import android.os.StrictMode
import android.view.ViewGroup
import backnav.BackEvent
import backnav.BackTask
import channel.Reply
import collect.ArrayFrozenList
import collect.FrozenList
import collect.FrozenListBuilder
import com.cloudwebrtc.webrtc.audio.AudioSwitchManager
import com.cloudwebrtc.webrtc.utils.AnyThreadResult
import com.cloudwebrtc.webrtc.utils.AnyThreadSink
import com.google.android.gms.tasks.TaskCompletionSource
import components.LazyCollection
import components.OptionalSlot
import compresscall.CompressRequest
import compressformats.FormatRegistry
import compresslog.LogConfig
import decoder.DecoderStats
import encoding.AudioEncoder
import events.EventReply
import exif.ExifReader
import extractor.SeekIndex
import extractor.UnseekableIndex
import firebase.AppHandle
import fragments.FragmentHost
import fragments.TransitionHelper
import futures.CompletionHandle
import handlers.ByteResultHandler
import handlers.StateResultHandler
import loading.UriTask
import logging.LogUtil
import mediasupport.Ensure
import mediasupport.MediaUtil
import mediatypes.FrameDimensions
import mediatypes.TrackFormat
import mediautil.ValueConsumer
import parsing.ParseFailure
import player.VideoSizeEvent
import plugin.CorePlugin
import plugin.PairedEvent
import providers.ValueSource
import recordcore.PcmReader
import recordcore.RecordState
import recording.RecordSession
import relay.ResponseRelay
import replies.ReplyHolder
import resolvable.FutureCore
import rtsp.FrameWriter
import rtsp.HeaderBuilder
import rtsp.Headers
import rtsp.OptionsReply
import rtsp.RtspSession
import rtsp.RtspText
import rtsp.SdpParser
import rtsp.SessionTiming
import rtsp.TrackTiming
import source.ProgressivePeriod
import tagged.TaggedValue
import threads.ThreadSettings
import updates.Update
import video.VideoEventDispatcher

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

import org.apache.commons.io.IOUtils

/**
 * Runnable that performs one of several deferred actions, chosen by [opcode],
 * on [receiver] with [argument].
 */
class DispatchTask(
    @JvmField val opcode: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?,
) : Runnable {

    // The third value is accepted but not stored.
    constructor(receiver: Any?, argument: Any?, extra: Any?, opcode: Int) : this(opcode, receiver, argument)

    /**
     * Casts to generic types such as ValueConsumer<Any?> cannot be checked at runtime, so a wrong
     * pairing fails only later, when a value of the wrong type is actually used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (opcode) {
            // The argument is passed through unchanged, including null.
            0 -> (receiver as ValueConsumer<Any?>).accept(argument)
            // The non-null cast means a null argument throws here instead of reaching applyUpdate.
            1 -> (receiver as UpdateReceiver).applyUpdate(argument as Update)
            2 -> {
                // Runs the whole recording session on the calling thread. The latch lets another
                // thread wait until recording has started or setup has failed, and the loop keeps
                // going until isActive turns false.
                val session = receiver as RecordSession
                val listener = session.listener
                val latch = argument as CountDownLatch
                var exception: Exception? = null
                try {
                    try {
                        // The factory returns a pair: the encoder is taken from first and the
                        // media format from second.
                        val factory = session.createEncoderFactory()
                        val config = session.config
                        val created = factory.create(config, session)
                        val encoder = created.first as AudioEncoder?
                        val mediaFormat = created.second
                        // The reader is built from the same config and format as the encoder, so
                        // the PCM it produces matches what the encoder was created for.
                        val reader = PcmReader(config, mediaFormat)
                        session.reader = reader
                        // Capture starts before the encoder is stored and started, and every step
                        // here runs before the latch is released.
                        reader.audioRecord.startRecording()
                        session.encoder = encoder
                        // A null encoder from the factory throws at this point, and the catch
                        // below turns that into an onFailure call.
                        encoder!!.start()
                        session.onRecordingStarted()
                        // Counting down only after onRecordingStarted means a waiting caller never
                        // sees a half-initialised session.
                        latch.countDown()
                        // isActive is checked again after each read and after each pause wakeup,
                        // so stopping takes effect at the next pass through the loop.
                        while (session.isActive()) {
                            if (session.encoder == null || !session.paused.get()) {
                                val activeReader = session.reader
                                val buffer = activeReader!!.read()
                                // Zero-length reads are skipped, so the encoder only ever receives
                                // buffers that hold samples.
                                if (buffer.size != 0) {
                                    val activeEncoder = session.encoder
                                    activeEncoder!!.encode(buffer)
                                }
                            } else {
                                // PAUSE is emitted each time the loop reaches the paused branch,
                                // just before the thread blocks.
                                listener.stateSink.emit(RecordState.PAUSE)
                                // Blocks until pauseLock is released elsewhere, and then the loop
                                // re-checks isActive and the paused flag.
                                session.pauseLock.acquire()
                            }
                        }
                    } catch (e2: Exception) {
                        // The exception is held rather than reported inside the catch, so
                        // onFailure runs once, outside the nested try and before cleanup.
                        exception = e2
                    }
                    exception?.let { listener.onFailure(it) }
                } finally {
                    // Releases a waiting caller even when setup threw before the first countDown.
                    // Calling countDown on a latch that is already at zero has no effect.
                    latch.countDown()
                    // Release runs on every exit path, whether the loop ended normally or an
                    // exception was caught.
                    session.release()
                }
            }
            // Nothing is sent when the handler's result is null, and a null byte array is passed
            // on as it is.
            3 -> {
                (receiver as ByteResultHandler).result?.success(argument as ByteArray?)
            }
            // Replies with the numeric id of the state, not the state object itself.
            4 -> {
                (receiver as StateResultHandler).result?.success((argument as RecordState).id)
            }
            // Sends error code "-1", the exception's message, and the exception itself as the
            // error details.
            5 -> {
                (receiver as StateResultHandler).result?.error("-1", (argument as Exception).message, argument)
            }
            6 -> {
                (receiver as ReplyHolder).reply.success(argument)
            }
            // Opcodes 7, 8 and 9 all act on the player owned by the dispatcher's listener.
            7 -> {
                (receiver as VideoEventDispatcher).run {
                    val player = listener.player
                    val frameDimensions = argument as FrameDimensions
                    // The size is stored before event 25 is sent, so listeners that read
                    // player.videoSize see the new dimensions.
                    player.videoSize = frameDimensions
                    player.listeners.sendEvent(25, VideoSizeEvent(frameDimensions))
                }
            }
            8 -> {
                (receiver as VideoEventDispatcher).run {
                    val player = listener.player
                    // The format is stored before the analytics event is timed against the reading
                    // period.
                    player.videoFormat = argument as TrackFormat
                    val analytics = player.analytics
                    analytics.sendEvent(analytics.readingPeriodEventTime(), 1017, IndexedEvent(8))
                }
            }
            9 -> {
                (receiver as VideoEventDispatcher).run {
                    // The same eventTime is used both to send the event and inside the
                    // PairedEvent, so the two cannot disagree.
                    val counters = argument as DecoderStats
                    // Taking the counters' lock makes their latest values visible.
                    synchronized(counters) {
                    }
                    val player = listener.player
                    val analytics = player.analytics
                    val eventTime = analytics.eventTimeFor(analytics.periodTracker.playingPeriod as MediaPeriodKey)
                    analytics.sendEvent(eventTime, 1020, PairedEvent(eventTime, counters))
                    // The format is cleared only after the counters have been reported.
                    player.videoFormat = null
                }
            }
            10 -> {
                (receiver as ProgressivePeriod).run {
                    val index = argument as SeekIndex
                    // When icyHeaders is present, the given index is replaced by an
                    // UnseekableIndex, but durationUs still comes from the original index.
                    seekMap = if (icyHeaders == null) index else UnseekableIndex(-9223372036854775807L)
                    durationUs = index.durationUs()
                    // Example: with length -1 and an index duration equal to that same constant,
                    // unbounded is true and dataType becomes 7. Any other combination gives 1.
                    val unbounded = length == -1L && index.durationUs() == -9223372036854775807L
                    isUnbounded = unbounded
                    dataType = if (!unbounded) 1 else 7
                    // The listener receives the seekable flag of the original index, not the flag
                    // of the chosen seekMap.
                    listener.onSourceInfoRefreshed(durationUs, index.isSeekable(), isUnbounded)
                    // maybeFinishPrepare runs only before preparation completes, so seek-map
                    // updates that arrive later skip it.
                    if (!prepared) {
                        maybeFinishPrepare()
                    }
                }
            }
            11 -> {
                (receiver as UriTask).run {
                    // busy is cleared before open is called, so it is already false while open
                    // runs.
                    busy = false
                    open(argument as Uri)
                }
            }
            12 -> {
                // Copies until the input reaches its end. IOUtils.copy closes neither stream, so
                // both remain the caller's to close.
                IOUtils.copy(receiver as InputStream, argument as OutputStream)
            }
            13 -> {
                (receiver as ResponseRelay).run {
                    // Each element is one line of a received RTSP message. A status line at index
                    // 0 marks the message as a response, and anything else is treated as a request
                    // from the server.
                    val lines = argument as FrozenList<String>
                    val session = client as RtspSession
                    val isResponse = RtspText.STATUS_LINE.matcher(lines[0]).matches()
                    val sender = session.sender
                    if (isResponse) {
                        // Response from the server to one of our requests.
                        val matcher = RtspText.STATUS_LINE.matcher(lines[0])
                        // A fresh matcher is needed because group() can only be read after
                        // matches() has been called on the same matcher.
                        Ensure.argument(matcher.matches())
                        val statusText = matcher.group(1)!!
                        val statusCode = Integer.parseInt(statusText)
                        // The first empty line splits headers from body. Example: ["RTSP/1.0 200
                        // OK", "CSeq: 2", "", "v=0"] gives separator 2, the header lines ["CSeq:
                        // 2"] and the body "v=0". A message with no empty line gives -1 and fails
                        // the check.
                        val separator = lines.indexOf("")
                        Ensure.argument(separator > 0)
                        val headerLines = lines.subList(1, separator)
                        val builder = HeaderBuilder(0)
                        builder.addLines(headerLines)
                        val parsedHeaders = Headers(builder)
                        // Body lines are joined back together with CRLF, so a multi-line SDP body
                        // keeps its line structure.
                        val body = TextJoiner(RtspText.CRLF).join(lines.subList(separator + 1, lines.size))
                        val response = RtspExchange(statusCode, parsedHeaders, body, 4)
                        val responseHeaders = response.headers
                        // CSeq is required because it is the only link between this response and
                        // the request that caused it.
                        val cSeqHeader = responseHeaders.value("CSeq")
                        Ensure.notNull(cSeqHeader)
                        val cSeq = Integer.parseInt(cSeqHeader)
                        // A response whose CSeq has no pending request is dropped without any
                        // action.
                        val request = RtspSession.pendingRequestsOf(session).get(cSeq)
                        if (request != null) {
                            // The request is removed before it is handled, so a repeated response
                            // with the same CSeq is ignored.
                            RtspSession.pendingRequestsOf(session).remove(cSeq)
                            val code = response.number
                            val method = request.method
                            try {
                                // 200 is handled per method, 401 may trigger one authenticated
                                // retry, and 301 or 302 redirect. Every other code, and a 401 that
                                // cannot be retried, ends in the failure below.
                                if (code != 200) {
                                    if (code != 401) {
                                        if (code == 301 || code == 302) {
                                            // State -1 is kept as it is, and any other state is
                                            // reset to 0 before the new DESCRIBE is sent.
                                            if (session.state != -1) {
                                                session.state = 0
                                            }
                                            val location = responseHeaders.value("Location")
                                            // A redirect without a Location header ends handling
                                            // with onFailed and nothing is resent.
                                            if (location == null) {
                                                session.listener.onFailed("Redirection without new location.", null)
                                                return
                                            }
                                            // The user info is split off the new location: the
                                            // stored uri no longer carries it, and it becomes the
                                            // credentials for later requests.
                                            val uri = Uri.parse(location)
                                            session.uri = RtspText.stripUserInfo(uri)
                                            session.userInfo = RtspText.userInfoOf(uri)
                                            RtspSession.senderOf(session).sendDescribe(RtspSession.uriOf(session), session.sessionId)
                                            return
                                        }
                                    } else if (session.userInfo != null && !session.authRetried) {
                                        // A retry happens only when credentials exist and none has
                                        // been tried yet. Example: a second 401 after the retry,
                                        // or a 401 with no user info, falls through to the failure
                                        // path.
                                        val headerName = Headers.canonicalName("WWW-Authenticate")
                                        val challenges = responseHeaders.table.valuesOf(headerName)
                                        if (challenges.isEmpty()) {
                                            throw ParseFailure.malformed(
                                                "Missing WWW-Authenticate header in a 401 response.",
                                                null
                                            )
                                        }
                                        // Each challenge is parsed in turn. The loop stops at the
                                        // first one whose mechanism is 2, and otherwise authInfo
                                        // holds the last challenge parsed.
                                        for (i in 0 until challenges.size) {
                                            session.authInfo = RtspText.parseAuthHeader(challenges.get(i))
                                            if (session.authInfo.mechanism == 2) {
                                                break
                                            }
                                        }
                                        // The last request is resent with the new authInfo.
                                        // Setting authRetried stops a second 401 from retrying
                                        // again.
                                        RtspSession.senderOf(session).retryLast()
                                        session.authRetried = true
                                        return
                                    }
                                    // The failure text is the method name, a space, then the
                                    // status code.
                                    val methodName = RtspText.methodName(method)
                                    RtspSession.fail(session, RtspFailure("$methodName $code"))
                                } else {
                                    when (method) {
                                        // A successful response to these methods needs no
                                        // follow-up here.
                                        1, 3, 7, 8, 9, 11, 12 -> {
                                        }
                                        // The DESCRIBE payload is parsed as SDP and handed to
                                        // onDescribe.
                                        2 -> onDescribe(TaggedValue(SdpParser.parse(response.payload), 27))
                                        4 -> {
                                            // The OPTIONS reply only moves setup forward when
                                            // there is no keepAlive, so an OPTIONS answer received
                                            // as a keep-alive triggers nothing.
                                            val publicMethods = RtspText.parsePublicMethods(responseHeaders.value("Public"))
                                            val options = OptionsReply(publicMethods)
                                            if (session.keepAlive == null) {
                                                val supported = options.methods
                                                // An empty Public list is treated as unknown and
                                                // DESCRIBE is sent anyway. A non-empty list that
                                                // lacks method 2 fails the session.
                                                if (!supported.isEmpty() && !supported.contains(2)) {
                                                    session.listener.onFailed("DESCRIBE not supported.", null)
                                                } else {
                                                    sender.sendDescribe(session.uri, session.sessionId)
                                                }
                                            }
                                        }
                                        5 -> {
                                            // This success is accepted only in state 2. It moves
                                            // the session to state 1 and clears pausePending.
                                            Ensure.state(session.state == 2)
                                            session.state = 1
                                            session.pausePending = false
                                            // A stored seek position restarts playback, converted
                                            // from microseconds to milliseconds. When the value
                                            // equals the constant, nothing is restarted.
                                            val seekUs = session.pendingSeekUs
                                            if (seekUs != -9223372036854775807L) {
                                                session.startPlayback(MediaUtil.usToMs(seekUs))
                                            }
                                        }
                                        6 -> {
                                            // A missing Range header falls back to
                                            // SessionTiming.DEFAULT.
                                            val range = responseHeaders.value("Range")
                                            val timing = if (range == null) SessionTiming.DEFAULT else SessionTiming.parse(range)
                                            // A missing or unparseable RTP-Info header yields an
                                            // empty list, so PLAY still completes without
                                            // per-track timing.
                                            val trackTimings: ArrayFrozenList<*> = try {
                                                val rtpInfo = responseHeaders.value("RTP-Info")
                                                if (rtpInfo == null) {
                                                    FrozenList.empty()
                                                } else {
                                                    TrackTiming.parseAll(RtspSession.uriOf(session), rtpInfo)
                                                }
                                            } catch (e: ParseFailure) {
                                                FrozenList.empty()
                                            }
                                            onPlay(ResponseRelay(timing, trackTimings))
                                        }
                                        10 -> {
                                            // Session and Transport are both mandatory, and a
                                            // missing one becomes a ParseFailure that is caught
                                            // below.
                                            val sessionHeader = responseHeaders.value("Session")
                                            val transport = responseHeaders.value("Transport")
                                            if (sessionHeader == null || transport == null) {
                                                throw ParseFailure.malformed(
                                                    "Missing mandatory session or transport header",
                                                    null
                                                )
                                            }
                                            // Group 1 is the session id. The optional group 2
                                            // timeout is only checked to be a valid integer, and
                                            // its value is not stored.
                                            val sessionMatcher = RtspText.SESSION_HEADER.matcher(sessionHeader)
                                            if (!sessionMatcher.matches()) {
                                                throw ParseFailure.malformed(sessionHeader, null)
                                            }
                                            val id = sessionMatcher.group(1)!!
                                            val timeout = sessionMatcher.group(2)
                                            if (timeout != null) {
                                                try {
                                                    Integer.parseInt(timeout)
                                                } catch (e: NumberFormatException) {
                                                    throw ParseFailure.malformed(sessionHeader, e)
                                                }
                                            }
                                            // The id is stored, state moves to 1, and the next
                                            // track's SETUP is sent.
                                            val sessionValue = TextJoiner(id, 1)
                                            Ensure.state(session.state != -1)
                                            session.state = 1
                                            session.sessionId = sessionValue.text
                                            session.setupNextTrack()
                                        }
                                        else -> throw IllegalStateException()
                                    }
                                }
                            } catch (e: ParseFailure) {
                                // Every ParseFailure raised while handling a response fails the
                                // whole session rather than being thrown out of run.
                                RtspSession.fail(session, RtspFailure(e))
                            }
                        }
                    } else {
                        // Request from the server; it is answered with 405.
                        val matcher = RtspText.REQUEST_LINE.matcher(lines[0])
                        Ensure.argument(matcher.matches())
                        RtspText.parseMethod(matcher.group(1)!!)
                        Uri.parse(matcher.group(2)!!)
                        val separator = lines.indexOf("")
                        Ensure.argument(separator > 0)
                        val headerLines = lines.subList(1, separator)
                        val builder = HeaderBuilder(0)
                        builder.addLines(headerLines)
                        val requestHeaders = builder.build()
                        TextJoiner(RtspText.CRLF).join(lines.subList(separator + 1, lines.size))
                        // A request without a CSeq header throws here, because the reply must echo
                        // that number.
                        val cSeqHeader = requestHeaders.value("CSeq")!!
                        val cSeq = Integer.parseInt(cSeqHeader)
                        val owner = sender.session
                        val userAgent = owner.userAgent
                        val sessionId = owner.sessionId
                        // The reply headers carry our user agent, the server's CSeq and the
                        // current session id.
                        val replyHeaders = HeaderBuilder(userAgent, cSeq, 0, sessionId).build()
                        val reply = RtspExchange(405, replyHeaders, "", 4)
                        val replyHeaderValues = reply.headers
                        Ensure.argument(replyHeaderValues.value("CSeq") != null)
                        val out = FrozenListBuilder<String>()
                        val code = reply.number
                        // Maps the code to its reason phrase, and an unmapped code throws. Here
                        // the code is always 405, giving "Method Not Allowed".
                        val reason = when (code) {
                            200 -> "OK"
                            461 -> "Unsupported Transport"
                            500 -> "Internal Server Error"
                            505 -> "RTSP Version Not Supported"
                            301 -> "Move Permanently"
                            302 -> "Move Temporarily"
                            400 -> "Bad Request"
                            401 -> "Unauthorized"
                            404 -> "Not Found"
                            405 -> "Method Not Allowed"
                            454 -> "Session Not Found"
                            455 -> "Method Not Valid In This State"
                            456 -> "Header Field Not Valid"
                            457 -> "Invalid Range"
                            else -> throw IllegalArgumentException()
                        }
                        // Example: the first line reads "RTSP/1.0 405 Method Not Allowed".
                        out.add(MediaUtil.format("%s %s %s", "RTSP/1.0", code, reason))
                        // Each value goes on its own "name: value" line, so a header with several
                        // values repeats its name once per value.
                        val table = replyHeaderValues.asTable()
                        val names = table.keys().iterate()
                        while (names.hasNext()) {
                            val name = names.next()
                            val values = table.valuesOf(name)
                            for (i in 0 until values.size) {
                                out.add(MediaUtil.format("%s: %s", name, values.get(i)))
                            }
                        }
                        // The empty line ends the headers, and the empty payload follows it.
                        out.add("")
                        out.add(reply.payload)
                        val message = out.build()
                        owner.channel.send(message)
                        // Our next request number is pushed above the server's CSeq. Example: with
                        // number 3 and a server CSeq of 7, the number becomes 8, and with number 9
                        // it stays 9.
                        sender.number = Math.max(sender.number, cSeq + 1)
                    }
                }
            }
            14 -> {
                // Write failures are caught, so they never leave run.
                val writer = receiver as FrameWriter
                val bytes = argument as ByteArray
                try {
                    writer.output.write(bytes)
                } catch (e2: Exception) {
                    // A failure is reported only while the owner is still open, so errors caused
                    // by closing are not reported.
                    if (!writer.owner.closed) {
                        writer.owner.relay.onSendingFailed(e2)
                    }
                }
            }
            // The task succeeds only after both the reset and the registry clear finish. Any
            // exception from either one fails the task instead.
            15 -> {
                (argument as TaskCompletionSource<Any?>).run {
                    val plugin = receiver as CorePlugin
                    try {
                        plugin.reset()
                        CorePlugin.registry.clear()
                        setResult(null)
                    } catch (e2: Exception) {
                        setException(e2)
                    }
                }
            }
            16 -> {
                val appName = receiver as String
                argument as TaskCompletionSource<Any?>
                try {
                    // A failure to look up the app fails the task, but an IllegalStateException
                    // from remove is ignored and the task still succeeds.
                    val app = AppHandle.named(appName)
                    try {
                        app.remove()
                    } catch (e2: IllegalStateException) {
                        /* no op */
                    }
                    argument.setResult(null)
                } catch (e2: Exception) {
                    argument.setException(e2)
                }
            }
            17 -> {
                (receiver as ViewGroup).run {
                    val helper = argument as TransitionHelper
                    // The view transition is ended before the helper's operation runs.
                    endViewTransition(null)
                    helper.operation.run()
                }
            }
            18 -> {
                val context = argument as Context
                (receiver as CompressRequest).run {
                    // Arguments are positional, nine in this order: bytes, width, height, quality,
                    // rotate, auto-correction flag, format key, keep-EXIF flag and inSampleSize.
                    val args = call.arguments as List<Any?>
                    val bytes = args[0] as ByteArray
                    var targetWidth = args[1] as Int
                    var targetHeight = args[2] as Int
                    val quality = args[3] as Int
                    val rotate = args[4] as Int
                    val autoCorrectionAngle = args[5] as Boolean
                    val formatKey = args[6] as Int
                    val keepExif = args[7] as Boolean
                    val inSampleSize = args[8] as Int
                    var exifRotation = 0
                    // EXIF rotation is read only when auto-correction is on, and unreadable EXIF
                    // data counts as 0.
                    if (autoCorrectionAngle) {
                        exifRotation = try {
                            ExifReader(ByteArrayInputStream(bytes)).rotationDegrees()
                        } catch (e2: Exception) {
                            0
                        }
                    }
                    // Quarter turns swap the target size. Example: 1080×1920 with EXIF rotation 90
                    // becomes 1920×1080.
                    if (exifRotation == 90 || exifRotation == 270) {
                        targetWidth = targetHeight.also { targetHeight = targetWidth }
                    }
                    // An unknown format key is logged and answered with null.
                    val handler = FormatRegistry.handlers.get(formatKey)
                    if (handler == null) {
                        LogUtil.log("No support format.")
                        reply(null)
                    } else {
                        // Example: a rotate of 90 plus an EXIF rotation of 90 gives 180. The sum
                        // is not reduced, so 270 plus 270 is passed as 540.
                        val totalRotation = rotate + exifRotation
                        val byteArrayOutputStream = ByteArrayOutputStream()
                        try {
                            handler.compress(
                                context, bytes, byteArrayOutputStream, targetWidth, targetHeight,
                                quality, totalRotation, keepExif, inSampleSize
                            )
                            reply(byteArrayOutputStream.toByteArray())
                        } catch (e: Exception) {
                            // The stack trace is printed only when logging is enabled, but the
                            // reply is null either way.
                            if (LogConfig.showLog) {
                                e.printStackTrace()
                            }
                            reply(null)
                        } finally {
                            // Closing happens on both the success and failure paths, after the
                            // reply has been sent.
                            byteArrayOutputStream.close()
                        }
                    }
                }
            }
            // A null receiver skips the reply.
            19 -> {
                (receiver as EventReply?)?.success(argument as Serializable?)
            }
            20 -> {
                (receiver as OptionalSlot<Any?>).run {
                    val provider = argument as ValueSource<Any?>
                    // A second provide is rejected before any state changes.
                    if (delegate !== OptionalSlot.EMPTY) {
                        throw IllegalStateException("provide() can be called only once.")
                    }
                    // Taking the handler and setting the delegate happen under one lock. The
                    // handler is called outside the lock, and a null handler throws at that call.
                    val pendingHandler = synchronized(this) {
                        val current = handler
                        handler = null
                        delegate = provider
                        current
                    }
                    pendingHandler!!.accept(provider)
                }
            }
            21 -> {
                argument as ValueSource<Any?>
                (receiver as LazyCollection<Any?>).run {
                    synchronized(this) {
                        // Until values exists, providers are queued unresolved in pending. After
                        // that, each provider is resolved at once and its value added, all under
                        // the collection's lock.
                        if (this.values == null) {
                            pending.add(argument)
                        } else {
                            values!!.add(argument.get())
                        }
                    }
                }
            }
            22 -> {
                (receiver as ThreadSettings).run {
                    // Priority and policy are set on the current thread before the runnable runs,
                    // so it executes with both. A null policy leaves the existing policy in place.
                    Process.setThreadPriority(priority)
                    val policy = threadPolicy
                    if (policy != null) {
                        StrictMode.setThreadPolicy(policy)
                    }
                    (argument as Runnable).run()
                }
            }
            23 -> {
                completeCallable()
            }
            24 -> {
                (receiver as Reply).success(argument as LinkedHashMap<*, *>)
            }
            25 -> {
                reportConversionError()
            }
            26 -> {
                AudioSwitchManager.selectAudioDevice(receiver as AudioSwitchManager, argument as Class<*>)
            }
            27 -> AnyThreadResult.deliverSuccess(receiver as AnyThreadResult, argument)
            28 -> forwardToSink()
            else -> {
                // The event is posted to the host's dispatcher as a BackTask instead of being
                // handled inline.
                val host = receiver as FragmentHost
                val event = argument as BackEvent
                host.dispatcher.post(BackTask(event, host))
            }
        }
    }

    /**
     * Delivers the argument as a success to the sink through AnyThreadSink.deliverSuccess.
     */
    private fun forwardToSink() {
        AnyThreadSink.deliverSuccess(receiver as AnyThreadSink, argument)
    }

    private fun completeCallable() {
        // Runs the callable on this thread and completes the handle's future with its result.
        val callable = receiver as Callable<*>
        val value = argument as CompletionHandle
        try {
            val result = callable.call()
            val future = value.future
            // A null result is replaced by NULL_VALUE because null is the unset state that the
            // compare-and-set expects. If the future already holds a value, the CAS fails and
            // complete is skipped.
            if (FutureCore.HELPER.casValue(future, null, result ?: FutureCore.NULL_VALUE)) {
                FutureCore.complete(future)
            }
        } catch (e: Exception) {
            // Any exception from call is routed to the handle's fail.
            value.fail(e)
        }
    }

    private fun reportConversionError() {
        val result = receiver as Reply
        val exception = argument as Exception

        // Reports a fixed error code with the exception's message included in the text and no
        // details object.
        result.error("AUDIO_CONVERSION_ERROR", "Failed to convert audio data: ${exception.message}", null)
    }
}
