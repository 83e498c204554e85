/*
 * Plays one speech clip at a time through Android's MediaPlayer for JavaScript callers, and
 * reports started, ended and error events tagged with the caller's id. play checks the URI and
 * clears any earlier playback. It then takes transient audio focus, listens for audio becoming
 * noisy, prepares the source asynchronously and starts once prepared. Every way playback can end
 * funnels through stop, which resets all the nullable fields together. Exported calls run on the
 * main queue, and every callback checks player identity so that a replaced clip is ignored.
 */
package expo.modules.speechplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class SpeechPlayerModule : Module() {
  private val main = Handler(Looper.getMainLooper())
  private var player: MediaPlayer? = null
  private var activeId: String? = null
  private var audioManager: AudioManager? = null
  private var focusRequest: AudioFocusRequest? = null
  private var focusListener: AudioManager.OnAudioFocusChangeListener? = null
  private var receiver: BroadcastReceiver? = null
  private var receiverContext: Context? = null

  override fun definition() = ModuleDefinition {
    Name("SpeechPlayer")
    Events("started", "ended", "error")

    AsyncFunction("play") { id: String, uri: String, _: Boolean ->
      stop()
      val source = Uri.parse(uri)
      val context = requireNotNull(appContext.reactContext)
      // Plain http sources are only accepted in debuggable builds.
      val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
      val isHttps = source.scheme.equals("https", ignoreCase = true)
      val isDebugHttp = debuggable && source.scheme.equals("http", ignoreCase = true)
      val validWebSource = (isHttps || isDebugHttp) && !source.host.isNullOrEmpty()
      val validFileSource = source.scheme.equals("file", ignoreCase = true) &&
        !source.path.isNullOrEmpty()
      // An empty id is refused because callbacks compare activeId with id to tell whether they
      // still belong to the current clip.
      if (id.isEmpty() || (!validWebSource && !validFileSource)) {
        throw IllegalArgumentException("无效的朗读音频地址")
      }
      try {
        activeId = id
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        val attributes = AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_MEDIA)
          .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
          .build()
        mediaPlayer.setAudioAttributes(attributes)
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Every kind of focus loss, including a duckable one, ends playback as an error instead of
        // pausing it.
        val focusChangeListener = AudioManager.OnAudioFocusChangeListener { change ->
          onMain {
            if (player === mediaPlayer) when (change) {
              AudioManager.AUDIOFOCUS_LOSS,
              AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
              AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                fail(id, "朗读被系统中断，请重新播放")
            }
          }
        }
        focusListener = focusChangeListener
        // On API 26+ the request object is kept so that stop abandons exactly that request; older
        // versions abandon by listener.
        val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(attributes)
            .setWillPauseWhenDucked(true)
            .setOnAudioFocusChangeListener(focusChangeListener, main)
            .build()
          focusRequest = request
          audioManager!!.requestAudioFocus(request)
        } else {
          @Suppress("DEPRECATION")
          audioManager!!.requestAudioFocus(
            focusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
          )
        }
        // This throw is caught below, so stop releases the half-built player before the caller
        // sees the error.
        if (granted != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
          throw IllegalStateException("无法获得播放音频焦点")
        }
        // Unplugging the output device ends playback; the identity check ignores broadcasts that
        // arrive after a newer play.
        val noisyReceiver = object : BroadcastReceiver() {
          override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY &&
              player === mediaPlayer
            ) {
              fail(id, "音频设备已断开，朗读已停止")
            }
          }
        }
        // Kept so that stop unregisters from the same context it registered on.
        receiverContext = context
        val filter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          context.registerReceiver(noisyReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
          @Suppress("DEPRECATION")
          context.registerReceiver(noisyReceiver, filter)
        }
        receiver = noisyReceiver
        mediaPlayer.setOnPreparedListener {
          // Player identity rules out a released older player, and activeId rules out a session
          // that was already stopped.
          if (player === it && activeId == id) {
            try {
              it.start()
              sendEvent("started", mapOf("id" to id))
            } catch (e: Exception) {
              fail(id, "暂时无法播放，请重试")
            }
          }
        }
        mediaPlayer.setOnCompletionListener {
          if (player === it && activeId == id) {
            // stop runs before the event so the state is already cleared when JavaScript reacts.
            stop()
            sendEvent("ended", mapOf("id" to id))
          }
        }
        mediaPlayer.setOnErrorListener { it, _, _ ->
          if (player === it) {
            fail(id, "暂时无法播放，请重试")
          }
          // Returning true marks the error as handled, so MediaPlayer does not go on to call the
          // completion listener.
          true
        }
        mediaPlayer.setDataSource(context, source)
        mediaPlayer.prepareAsync()
      } catch (error: Exception) {
        stop()
        throw IllegalStateException("暂时无法播放，请重试")
      }
    }.runOnQueue(Queues.MAIN)

    AsyncFunction("stop") {
      stop()
    }.runOnQueue(Queues.MAIN)

    OnActivityEntersBackground { onMain { stop() } }
    OnActivityDestroys { onMain { stop() } }
    OnDestroy { onMain { stop() } }
  }

  /**
   * Runs the action inline on the main thread and posts it otherwise, so the module's fields are
   * changed only on the main looper.
   */
  private fun onMain(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      action()
    } else {
      main.post(action)
    }
  }

  private fun fail(id: String, message: String) {
    // Stale ids are ignored, and because stop clears activeId, at most one error event is sent per
    // clip.
    if (activeId != id) return
    stop()
    sendEvent("error", mapOf("id" to id, "message" to message))
  }

  /**
   * Repeated calls are harmless: each step checks for null and each field is cleared.
   */
  private fun stop() {
    activeId = null
    val mediaPlayer = player
    player = null
    // The listeners are detached before release so that no later callback from this player reaches
    // the module.
    mediaPlayer?.setOnPreparedListener(null)
    mediaPlayer?.setOnCompletionListener(null)
    mediaPlayer?.setOnErrorListener(null)
    mediaPlayer?.release()
    val currentReceiver = receiver
    if (currentReceiver != null) {
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
      // and that case is ignored.
      try {
        receiverContext?.unregisterReceiver(currentReceiver)
      } catch (e: IllegalArgumentException) {
      }
    }
    receiver = null
    receiverContext = null
    val manager = audioManager
    val request = focusRequest
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && request != null) {
      manager?.abandonAudioFocusRequest(request)
    } else {
      @Suppress("DEPRECATION")
      focusListener?.let { listener -> manager?.abandonAudioFocus(listener) }
    }
    focusRequest = null
    focusListener = null
    audioManager = null
  }
}
