/*
 * Exercises VoiceAudio through the host. The permission answer follows the Robolectric grant
 * state. A session puts the audio manager into communication mode with the speaker on, and stop
 * sets both back. Mic bytes arrive Base64-encoded in audio events until the mic is muted, and each
 * played clip ends with a played event. Capture alone leaves playback unavailable.
 */
package expo.modules.voiceaudio

import android.Manifest
import android.media.AudioManager
import android.util.Base64
import expo.modules.ExpoHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VoiceAudioModuleTest {
  private val host = ExpoHost()

  private fun named(name: String) = host.events.toList().filter { it.name == name }

  // 100 ms of 24 kHz 16-bit mono audio.
  private val clip = Base64.encodeToString(ByteArray(4800), Base64.NO_WRAP)

  @Test
  fun requestPermissionAnswersWhatTheUserAllowed() {
    assertEquals("denied", (host.call("VoiceAudio.requestPermission") as Map<*, *>)["status"])

    host.grant(Manifest.permission.RECORD_AUDIO)
    assertEquals("granted", (host.call("VoiceAudio.requestPermission") as Map<*, *>)["status"])
  }

  @Test
  fun sessionSendsTheMicUntilMutedAndGivesTheAudioRouteBack() {
    // 1600 bytes are 50 ms at the mic's 32 bytes per millisecond; the first audio event must carry
    // exactly these bytes.
    val voice = ByteArray(1600) { it.toByte() }
    host.hear(File.createTempFile("voice", ".pcm").apply { deleteOnExit(); writeBytes(voice) })

    host.call("VoiceAudio.start")
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, host.audioManager.mode)
    @Suppress("DEPRECATION")
    assertTrue(host.audioManager.isSpeakerphoneOn)
    host.pass(300)
    assertArrayEquals(voice, Base64.decode(named("audio").first().body["pcm"] as String, Base64.DEFAULT))

    host.call("VoiceAudio.setMuted", true)
    // Chunks already on their way get 100 ms to arrive before counting, so the next 200 ms must
    // add none.
    host.pass(100)
    val heard = named("audio").size
    host.pass(200)
    assertEquals(heard, named("audio").size)

    host.call("VoiceAudio.stop")
    assertEquals(AudioManager.MODE_NORMAL, host.audioManager.mode)
    @Suppress("DEPRECATION")
    assertFalse(host.audioManager.isSpeakerphoneOn)
  }

  @Test
  fun clipsEndWithPlayedAlsoAfterStopPlayback() {
    host.call("VoiceAudio.start")
    host.call("VoiceAudio.play", "clip1", clip)
    host.pass(200)
    host.call("VoiceAudio.stopPlayback")
    host.call("VoiceAudio.play", "clip2", clip)
    host.pass(200)
    host.call("VoiceAudio.stop")

    // clip1 was cut short by stopPlayback yet still reports played.
    assertEquals(listOf("clip1", "clip2"), named("played").map { it.body["id"] })
  }

  @Test
  fun captureAloneSendsAudioAndPlaysNothing() {
    host.call("VoiceAudio.startCapture")
    host.pass(300)
    assertTrue(named("audio").isNotEmpty())

    val error = assertThrows(Exception::class.java) { host.call("VoiceAudio.play", "x", clip) }
    assertEquals("播放设备尚未准备好", error.message)
    host.call("VoiceAudio.stop")
  }
}
