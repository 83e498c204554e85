/*
 * Streams 16 kHz mono 16-bit microphone audio to JavaScript as base64 "audio" events, plays base64
 * 24 kHz mono PCM chunks and emits "played" with a chunk's id once the track's playback head
 * passes that chunk's last frame. startAudio tears down any earlier session, takes audio focus,
 * optionally switches to communication mode with speaker routing, builds the recorder and, unless
 * capture-only, the track, then starts a capture thread and a 10 ms drain clock. enqueue hands
 * writes to one playback thread, and clearPlayback and stopAudio bump an epoch so stale writes and
 * completions are dropped. Shared state is guarded by the module's monitor, through @Synchronized
 * and synchronized(this), with volatile fields read by the worker threads.
 */
package expo.modules.voiceaudio

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.NoiseSuppressor
import android.util.Base64

import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import kotlin.math.max

class VoiceAudioModule : Module() {
  @Volatile
  private var recorder: AudioRecord? = null
  private var capture: Thread? = null
  @Volatile
  private var track: AudioTrack? = null
  private val playback = Executors.newSingleThreadExecutor()
  /**
   * Pending "played" notifications in write order, so within one epoch their frames never
   * decrease.
   */
  private val completions = ConcurrentLinkedQueue<Completion>()
  private var clock: ScheduledExecutorService? = null
  private var manager: AudioManager? = null
  private var previousMode = AudioManager.MODE_NORMAL
  private var previousSpeaker = false
  private var communicationRouteConfigured = false
  private var focusGranted = false
  private var echo: AcousticEchoCanceler? = null
  private var noise: NoiseSuppressor? = null
  @Volatile
  private var epoch = 0
  /**
   * Total frames written since the track started or was last flushed; one frame is two bytes for
   * mono 16-bit.
   */
  private var writtenFrames = 0L
  @Volatile
  private var muted = true

  private val focusListener = AudioManager.OnAudioFocusChangeListener {
    // Ignores focus changes once stopAudio has cleared manager.
    if (manager != null && (it == AudioManager.AUDIOFOCUS_LOSS || it == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)) {
      sendEvent("error", mapOf("message" to "音频被系统中断，请重新连接"))
      stopAudio()
    }
  }

  /**
   * Run every 10 ms by clock. Example: head at 4800 with queued frames 2400 and 7200 emits
   * "played" for the first and keeps the second.
   */
  @Synchronized
  private fun drainCompletions() {
    val current = track ?: return
    // The playback head position is an unsigned 32-bit frame counter.
    val played = current.playbackHeadPosition.toLong() and 0xffffffffL

    while (true) {
      val completion = completions.peek() ?: return
      if (completion.epoch != epoch) {
        completions.poll()
        continue
      }
      // Later entries end at higher frames, so the first unplayed one ends the scan.
      if (played < completion.frame) return
      completions.poll()
      sendEvent("played", mapOf("id" to completion.id))
    }
  }

  override fun definition() = ModuleDefinition {
    Name("VoiceAudio")
    Events("audio", "played", "error")

    AsyncFunction("requestPermission") { promise: Promise ->
      Permissions.askForPermissionsWithPermissionsManager(
        appContext.permissions, promise, Manifest.permission.RECORD_AUDIO
      )
    }

    AsyncFunction("start") {
      startAudio()
    }

    AsyncFunction("startCapture") {
      startAudio(captureOnly = true)
    }

    AsyncFunction("setMuted") { value: Boolean ->
      muted = value
    }

    AsyncFunction("play") { id: String, pcm: String ->
      enqueue(id, pcm)
    }

    AsyncFunction("stopPlayback") {
      clearPlayback()
    }

    AsyncFunction("stop") {
      stopAudio()
    }

    OnDestroy {
      stopAudio()
      playback.shutdownNow()
    }
  }

  @SuppressLint("MissingPermission")
  @Synchronized
  private fun startAudio(captureOnly: Boolean = false) {
    // Replaces any running session. The monitor is reentrant, so this nested call does not
    // deadlock.
    stopAudio()
    val context = requireNotNull(appContext.reactContext)

    try {
      val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
      manager = audioManager
      @Suppress("DEPRECATION")
      focusGranted = audioManager.requestAudioFocus(
        focusListener,
        if (captureOnly) AudioManager.STREAM_MUSIC else AudioManager.STREAM_VOICE_CALL,
        if (captureOnly) AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE else AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
      ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
      // error() throws IllegalStateException, which the outer catch turns into cleanup plus a
      // rejected call.
      if (!focusGranted) error("无法获得录音音频焦点")

      if (!captureOnly) {
        previousMode = audioManager.mode
        @Suppress("DEPRECATION")
        previousSpeaker = audioManager.isSpeakerphoneOn
        // Set before the mode changes, so a failure after this point still has stopAudio restore
        // the mode and speaker.
        communicationRouteConfigured = true
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        // The speaker is turned on only when no wired, USB or Bluetooth SCO output is present.
        val usesExternalRoute = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
          it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
            it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
            it.type == AudioDeviceInfo.TYPE_USB_HEADSET ||
            it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
        }
        @Suppress("DEPRECATION")
        audioManager.isSpeakerphoneOn = !usesExternalRoute
      }

      // 3200 bytes is 100 ms at 16000 samples per second and 2 bytes per sample.
      val inputSize = max(3200, AudioRecord.getMinBufferSize(
        16000,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT
      ))
      val source = if (captureOnly) {
        MediaRecorder.AudioSource.VOICE_RECOGNITION
      } else {
        MediaRecorder.AudioSource.VOICE_COMMUNICATION
      }
      val input = AudioRecord(
        source,
        16000,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
        inputSize
      )
      // Stored before the state check so stopAudio releases it if initialization failed.
      recorder = input
      if (input.state != AudioRecord.STATE_INITIALIZED) error("麦克风初始化失败")
      if (!captureOnly && AcousticEchoCanceler.isAvailable()) {
        echo = AcousticEchoCanceler.create(input.audioSessionId)?.also { it.enabled = true }
      }
      if (NoiseSuppressor.isAvailable()) {
        noise = NoiseSuppressor.create(input.audioSessionId)?.also { it.enabled = true }
      }

      if (!captureOnly) {
        // 4800 bytes is 100 ms at 24000 samples per second and 2 bytes per sample.
        val outputSize = max(4800, AudioTrack.getMinBufferSize(
          24000,
          AudioFormat.CHANNEL_OUT_MONO,
          AudioFormat.ENCODING_PCM_16BIT
        ))

        val output = AudioTrack.Builder()
          .setAudioAttributes(
            AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
              .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
              .build()
          )
          .setAudioFormat(
            AudioFormat.Builder()
              .setSampleRate(24000)
              .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
              .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
              .build()
          )
          .setBufferSizeInBytes(outputSize)
          .setTransferMode(AudioTrack.MODE_STREAM)
          .build()
        track = output
        if (output.state != AudioTrack.STATE_INITIALIZED) error("扬声器初始化失败")
        writtenFrames = 0L
        output.play()

        clock = Executors.newSingleThreadScheduledExecutor().also {
          it.scheduleAtFixedRate({ drainCompletions() }, 10, 10, TimeUnit.MILLISECONDS)
        }
      }

      input.startRecording()
      muted = false
      // Each 1600-byte read is 50 ms of audio. The loop ends once stopAudio clears recorder or
      // swaps in another recorder.
      capture = Thread({
        val chunk = ByteArray(1600)
        try {
          while (recorder === input) {
            val read = input.read(chunk, 0, chunk.size)
            if (read < 0) error("麦克风读取失败")
            // Rechecks the recorder so no chunk is emitted after teardown has begun.
            if (read > 0 && !muted && recorder === input) {
              val pcm = Base64.encodeToString(chunk, 0, read, Base64.NO_WRAP)
              sendEvent("audio", mapOf("pcm" to pcm))
            }
          }
        } catch (error: Exception) {
          // Errors from a session that has already been stopped are not reported.
          if (recorder === input) sendEvent("error", mapOf("message" to (error.message ?: "录音失败")))
        }
      }, "voice-capture").also { it.start() }
    } catch (error: Exception) {
      // Releases whatever was built so far, then rethrows so the caller sees the failure.
      stopAudio()
      throw error
    }
  }

  private fun enqueue(id: String, pcm: String) {
    // Fails when no session is running or the session is capture-only.
    val output = track ?: error("播放设备尚未准备好")
    val bytes = Base64.decode(pcm, Base64.DEFAULT)
    // The epoch is read on the caller's thread, so a clear issued after this call also cancels
    // this chunk.
    val generation = epoch

    playback.execute {
      try {
        var offset = 0
        var frame = 0L
        while (offset < bytes.size) {
          synchronized(this) {
            // Rechecked under the lock before every write, so a clear or stop mid-chunk abandons
            // the rest.
            if (epoch != generation || track !== output) return@execute
            // A non-blocking write may accept only part of the data. Example: 9600 bytes with 4000
            // accepted adds 2000 frames, and the remaining 5600 are retried after a 5 ms sleep.
            val count = output.write(bytes, offset, bytes.size - offset, AudioTrack.WRITE_NON_BLOCKING)
            if (count < 0) error("音频写入失败")
            offset += count
            writtenFrames += count / 2L
            frame = writtenFrames
          }
          if (offset < bytes.size) Thread.sleep(5)
        }
        synchronized(this) {
          if (epoch == generation && track === output) {
            // Records the cumulative frame where this chunk ends, which drainCompletions compares
            // with the playback head.
            completions.add(Completion(id, generation, frame))
          }
        }
      } catch (error: Exception) {
        if (epoch == generation) sendEvent("error", mapOf("message" to (error.message ?: "音频播放失败")))
      }
    }
  }

  @Synchronized
  private fun clearPlayback() {
    // The epoch bump and queue clear drop pending writes and notifications. pause and flush
    // discard buffered audio, and play resumes the track for new chunks.
    epoch += 1
    completions.clear()
    track?.pause()
    track?.flush()
    writtenFrames = 0L
    track?.play()
  }

  @Synchronized
  private fun stopAudio() {
    // Shut down first so no further drains are scheduled during teardown.
    clock?.shutdownNow()
    clock = null

    epoch += 1
    completions.clear()
    muted = true

    val input = recorder
    // Cleared before stop so the capture loop exits. The join waits up to 500 ms before the
    // recorder is released.
    recorder = null
    if (input != null) {
      try {
        input.stop()
      } catch (_: Exception) {
      }
    }
    capture?.join(500)
    capture = null
    input?.release()

    echo?.release()
    echo = null
    noise?.release()
    noise = null

    val output = track
    track = null
    try {
      output?.pause()
      output?.flush()
    } catch (_: Exception) {
    }
    output?.release()

    // Restores only what startAudio changed. The flags are reset below, so a second stop leaves
    // the system settings alone.
    manager?.let {
      if (focusGranted) {
        @Suppress("DEPRECATION")
        it.abandonAudioFocus(focusListener)
      }
      if (communicationRouteConfigured) {
        @Suppress("DEPRECATION")
        it.isSpeakerphoneOn = previousSpeaker
        it.mode = previousMode
      }
    }
    focusGranted = false
    communicationRouteConfigured = false
    manager = null
  }

  /**
   * id is echoed in the "played" event, and frame is the cumulative written frame count at the end
   * of the chunk.
   */
  private data class Completion(val id: String, val epoch: Int, val frame: Long)
}
