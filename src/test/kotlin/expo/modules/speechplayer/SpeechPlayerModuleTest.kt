/*
 * Plays a generated half-second WAV through SpeechPlayer and checks the started, ended and error
 * events by id as host time passes. Bad input is rejected before any event is sent. Noisy output
 * and focus loss each end playback with an error event.
 */
package expo.modules.speechplayer

import expo.modules.ExpoHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class SpeechPlayerModuleTest {
  private val host = ExpoHost()

  // Half a second of 24 kHz 16-bit mono silence.
  private val clip = File.createTempFile("clip", ".wav").apply {
    deleteOnExit()
    // 24000 data bytes at a byte rate of 48000 (24000 Hz × 2 bytes) make 500 ms, which wavInfo
    // reads back as the duration.
    val data = 24000
    writeBytes(
      ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(24000).putInt(48000).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(data).array()
    )
  }.toURI().toString()

  private fun events() = host.events.map { "${it.name} ${it.body["id"]}" }

  @Test
  fun playSendsStartedThenEndedAfterTheClip() {
    host.call("SpeechPlayer.play", "a", clip, false)
    host.pass(400)
    assertEquals(listOf("started a"), events())

    // 600 ms in all is past the end of the 500 ms clip.
    host.pass(200)
    assertEquals(listOf("started a", "ended a"), events())
  }

  @Test
  fun playRefusesAnEmptyIdOrAnotherScheme() {
    for ((id, uri) in listOf("" to clip, "b" to "ftp://example.com/clip.wav")) {
      val error = assertThrows(Exception::class.java) { host.call("SpeechPlayer.play", id, uri, false) }
      assertEquals("无效的朗读音频地址", error.message)
    }
    assertEquals(listOf<String>(), events())
  }

  @Test
  fun noisyOutputFocusLossAndBackgroundStopPlayback() {
    host.call("SpeechPlayer.play", "c", clip, false)
    host.noisy()
    host.call("SpeechPlayer.play", "d", clip, false)
    host.loseFocus()
    host.call("SpeechPlayer.play", "e", clip, false)
    host.background()
    host.pass(600)

    // After backgrounding, e gets no further event within 600 ms.
    assertEquals(listOf("started c", "error c", "started d", "error d", "started e"), events())
    assertEquals("音频设备已断开，朗读已停止", host.events[1].body["message"])
    assertEquals("朗读被系统中断，请重新播放", host.events[3].body["message"])
  }

  @Test
  fun aSecondPlayReplacesTheFirst() {
    host.call("SpeechPlayer.play", "a", clip, false)
    host.call("SpeechPlayer.play", "b", clip, false)
    host.pass(600)

    // The replaced clip a gets no ended or error event.
    assertEquals(listOf("started a", "started b", "ended b"), events())
  }
}
