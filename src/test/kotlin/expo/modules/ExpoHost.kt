// The start: does the host's part (Expo on React Native) for the four modules on a Robolectric
// device, and runs JavaScript-like calls from the file named by -Dcalls. Tests use it the same way.
package expo.modules

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.text.Selection
import android.text.Spannable
import android.view.ActionMode
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.WindowCompat
import com.facebook.react.bridge.ReactContext
import com.facebook.react.views.modal.ReactModalHostView
import com.facebook.react.views.textinput.ReactEditText
import expo.modules.fullscreenmodal.FullScreenModalModule
import expo.modules.interfaces.permissions.ContextPermissions
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.reporttextselection.ReportTextSelectionModule
import expo.modules.speechplayer.SpeechPlayerModule
import expo.modules.voiceaudio.VoiceAudioModule
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

/**
 * An event as the host saw it, tagged with the sending module's definition name.
 */
data class Event(val module: String, val name: String, val body: Map<String, Any?>)

/**
 * Each instance builds its own resumed activity, ReactContext, modules and event list, and JUnit
 * makes a new instance for every test method, so each test starts with fresh ones.
 */
@RunWith(RobolectricTestRunner::class)
class ExpoHost {
  private var print = false
  private val controller = Robolectric.buildActivity(Activity::class.java).setup()
  val activity: Activity = controller.get()
  /**
   * Mounted views sit in this layout, inside the activity's window, which focusing a view and
   * opening its action mode need.
   */
  private val content = LinearLayout(activity).also { activity.setContentView(it) }
  val reactContext = ReactContext(activity)
  /**
   * Events are added on whichever thread a module sends them from, such as the expo-modules
   * executor, while tests read the list on their own thread.
   */
  val events: MutableList<Event> = java.util.Collections.synchronizedList(mutableListOf())
  private val names = mutableMapOf<Module, String>()
  /**
   * appContext is set before definition() runs. The sender's name is looked up only when an event
   * is sent, so an event sent while definition() itself runs would fail, because names gets the
   * module only afterwards. Keys are definition names such as FullScreenModal.
   */
  private val definitions = listOf(
    FullScreenModalModule(), ReportTextSelectionModule(), SpeechPlayerModule(), VoiceAudioModule()
  ).associate { module ->
    module.appContext = AppContext(reactContext, ContextPermissions(reactContext)) { sender, name, body ->
      val event = Event(names.getValue(sender), name, body)
      events += event
      if (print) println("${event.module} event $name ${json(body)}")
    }
    val definition = module.definition()
    names[module] = definition.moduleName
    definition.moduleName to definition
  }
  private val mic = Mic()
  /**
   * The mode that select opened; it is set back to null when the mode is destroyed, so menu() then
   * comes out empty.
   */
  private var openMode: ActionMode? = null

  init {
    // Every AudioRecord the modules create reads from this host's mic, and every MediaPlayer gets
    // a file's duration from wavInfo.
    ShadowAudioRecord.setSourceProvider { mic }
    ShadowMediaPlayer.setMediaInfoProvider { source -> wavInfo(source) }
  }

  // Runs a function through its definition on its queue and gives what it answered.
  fun call(name: String, vararg args: Any?): Any? {
    // "SpeechPlayer.play" gives module SpeechPlayer and function play; a name with no dot throws,
    // and parts past a second dot are ignored.
    val (module, function) = name.split(".")
    val answer = CompletableFuture<Any?>()
    // An unknown module or function throws NoSuchElementException before anything runs.
    definitions.getValue(module).functions.getValue(function).call(args.toList(), object : Promise {
      override fun resolve(value: Any?) {
        answer.complete(value)
      }

      override fun reject(code: String, message: String?, cause: Throwable?) {
        answer.completeExceptionally(Exception(message, cause))
      }
    })
    // The answer may come from the module thread, so this waits up to 10 seconds. Unit becomes
    // null, and a rejection's cause is rethrown so callers see the module's message.
    try {
      return answer.get(10, TimeUnit.SECONDS).takeUnless { it == Unit }
    } catch (e: ExecutionException) {
      throw e.cause!!
    } finally {
      // Runs the main-looper work the call left behind, such as posted events, even when the call
      // failed.
      idle()
    }
  }

  /**
   * Any kind besides modal and text mounts a ReactEditText. Reusing a tag makes the UI manager
   * resolve the new view, while the old one stays in the layout.
   */
  fun mount(kind: String, tag: Int, text: String = ""): View {
    val view = when (kind) {
      "modal" -> ReactModalHostView(activity).also { it.showOrUpdate() }
      "text" -> TextView(activity).also { it.text = text }
      else -> ReactEditText(activity).also { it.setText(text) }
    }
    content.addView(view)
    reactContext.uiManager.mountView(tag, view)
    idle()
    return view
  }

  fun view(tag: Int) = reactContext.uiManager.resolveView(tag) as TextView

  // The user selects a range; Robolectric opens no menu for it, so it is opened as the framework would.
  fun select(tag: Int, start: Int, end: Int) {
    val view = view(tag)
    Selection.setSelection(view.text as Spannable, start, end)
    // A view with no custom selection callback gets only the selection. The wrapper passes each
    // callback method through and also clears openMode when the mode is destroyed.
    val callback = view.customSelectionActionModeCallback ?: return
    openMode = view.startActionMode(object : ActionMode.Callback by callback {
      override fun onDestroyActionMode(mode: ActionMode) {
        callback.onDestroyActionMode(mode)
        openMode = null
      }
    }, ActionMode.TYPE_FLOATING)
    idle()
  }

  fun menu(): List<MenuItem> = openMode?.menu?.let { menu -> List(menu.size()) { menu.getItem(it) } }.orEmpty()

  fun tap(title: String) {
    val item = menu().first { it.title == title }
    openMode!!.menu.performIdentifierAction(item.itemId, 0)
    idle()
  }

  fun clipboard() =
    (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text

  val audioManager get() = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager

  fun grant(permission: String) = shadowOf(activity.application).grantPermissions(permission)

  fun hear(file: File) = mic.hear(file.readBytes())

  fun noisy() {
    activity.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    idle()
  }

  fun loseFocus() {
    // Calls the listener of the latest audio focus request with AUDIOFOCUS_LOSS; throws if nothing
    // has requested focus.
    shadowOf(audioManager).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
    idle()
  }

  /**
   * The activity stops first, then each module's background hooks run, since the definitions only
   * store their hooks.
   */
  fun background() {
    controller.pause().stop()
    definitions.values.forEach { it.activityEntersBackgroundHooks.forEach { hook -> hook() } }
    idle()
  }

  fun destroy() {
    controller.destroy()
    definitions.values.forEach { it.activityDestroysHooks.forEach { hook -> hook() } }
    definitions.values.forEach { it.destroyHooks.forEach { hook -> hook() } }
    idle()
  }

  // Time passes for the main looper's clock and for the modules' own threads alike.
  fun pass(ms: Long) {
    // Time passes in whole 10 ms steps only: pass(25) advances 20 ms and pass(5) none. The real
    // sleep lets module threads such as the mic's paced reads keep up, while idleFor moves the
    // main clock.
    repeat((ms / 10).toInt()) {
      Thread.sleep(10)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
    idle()
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun windowState(tag: Int): String {
    val window = (reactContext.uiManager.resolveView(tag) as ReactModalHostView).dialog!!.window!!
    val controller = WindowCompat.getInsetsController(window, window.decorView)!!
    return "flags=0x${Integer.toHexString(window.attributes.flags)} statusBarColor=${window.statusBarColor} " +
      "navigationBarColor=${window.navigationBarColor} cutoutMode=${window.attributes.layoutInDisplayCutoutMode} " +
      "lightStatusBars=${controller.isAppearanceLightStatusBars} " +
      "lightNavigationBars=${controller.isAppearanceLightNavigationBars}"
  }

  fun runLine(line: String) {
    val words = line.trim().split(" ")
    // A line starting with Module.function, then a JSON array of arguments, is a call; no command
    // word contains a dot, so no command is mistaken for a call.
    val call = Regex("""(\w+\.\w+)\s*(.*)""").matchEntire(line.trim())
    when {
      line.isBlank() || line.startsWith("#") -> {}
      call != null -> {
        val (name, args) = call.destructured
        val values = JSONArray(args.ifBlank { "[]" }).let { array -> List(array.length()) { fromJson(array.opt(it)) } }
        try {
          println("$name -> ${json(call(name, *values.toTypedArray()))}")
        } catch (e: Throwable) {
          println("$name !! ${e.message}")
        }
      }
      words[0] == "mount" -> mount(words[1], words[2].toInt(), words.drop(3).joinToString(" "))
      words[0] == "select" -> select(words[1].toInt(), words[2].toInt(), words[3].toInt())
      words[0] == "tap" -> tap(words.drop(1).joinToString(" "))
      words[0] == "grant" -> grant(words[1])
      words[0] == "mic" -> hear(File(words[1]))
      words[0] == "noisy" -> noisy()
      words[0] == "focus-loss" -> loseFocus()
      words[0] == "background" -> background()
      words[0] == "destroy" -> destroy()
      words[0] == "wait" -> pass(words[1].toLong())
      line.trim() == "show menu" -> println("menu ${json(menu().map { it.title.toString() })}")
      line.trim() == "show clipboard" -> println("clipboard ${json(clipboard()?.toString())}")
      line.trim() == "show audio" ->
        println("audio mode=${audioManager.mode} speakerphone=${@Suppress("DEPRECATION") audioManager.isSpeakerphoneOn}")
      words.take(2) == listOf("show", "window") -> println("window ${words[2]} ${windowState(words[2].toInt())}")
      words.take(2) == listOf("show", "view") -> view(words[2].toInt()).let {
        println("view ${words[2]} selection=${it.selectionStart}..${it.selectionEnd} focused=${it.isFocused} selectable=${it.isTextSelectable}")
      }
      else -> println("?? $line")
    }
  }

  @Test
  fun runCalls() {
    print = true
    File(System.getProperty("calls") ?: error("Pass the calls file with -Dcalls=FILE")).forEachLine { runLine(it) }
  }

  // The microphone hears what it was given, then silence, delivered at the real 16 kHz pace.
  private class Mic : ShadowAudioRecord.AudioRecordSource {
    private var sound = ByteArray(0)
    private var position = 0

    @Synchronized
    fun hear(bytes: ByteArray) {
      sound = bytes
      position = 0
    }

    override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
      Thread.sleep(size / 32L)
      synchronized(this) {
        // With 1600 bytes heard and 1024-byte reads, the first read copies 1024 bytes and the
        // second 576 bytes then 448 zeros; later reads give only zeros.
        val count = minOf(size, sound.size - position)
        data.fill(0, offset, offset + size)
        System.arraycopy(sound, position, data, offset, count)
        position += count
      }
      return size
    }
  }

  companion object {
    /**
     * Wrapping the value in a one-element array and cutting off the brackets gives JSON for lone
     * values too: null prints as null, and "天干" prints in quotes.
     */
    fun json(value: Any?): String = JSONArray(listOf(value)).toString().let { it.substring(1, it.length - 1) }

    private fun fromJson(value: Any?): Any? = when (value) {
      JSONObject.NULL -> null
      is JSONArray -> List(value.length()) { fromJson(value.opt(it)) }
      else -> value
    }

    // The device's media player reads a WAV file's length from its header; it can't read others.
    private fun wavInfo(source: DataSource): ShadowMediaPlayer.MediaInfo? {
      // Reflection reads the string the player was given from DataSource's private dataSource
      // field. A source that is no existing file gives null, as does a header under 44 bytes or
      // one without RIFF and WAVE.
      val uri = DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(source)
      val file = File(android.net.Uri.parse(uri as String).path ?: return null)
      val header = file.takeIf { it.isFile }?.inputStream()?.use { it.readNBytes(44) } ?: return null
      if (header.size < 44 || String(header, 0, 4) != "RIFF" || String(header, 8, 4) != "WAVE") return null
      val byteRate = java.nio.ByteBuffer.wrap(header, 28, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).int
      // The byte rate sits at offset 28, little-endian. Duration is the bytes past the 44-byte
      // header times 1000 over the byte rate, so 24000 bytes at 48000 bytes/s give 500 ms, with no
      // preparation delay.
      return ShadowMediaPlayer.MediaInfo(((file.length() - 44) * 1000 / byteRate).toInt(), 0)
    }
  }
}
