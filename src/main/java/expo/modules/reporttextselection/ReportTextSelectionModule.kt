/*
 * Lets JavaScript make a React Native text view selectable with its own contextual action menu,
 * and reports selection, copy, aiInterpret, custom and dismiss actions as one kind of event.
 * configure resolves the native TextView for a tag, installs an ActionMode callback and records
 * the view weakly by tag. Each callback writes the live ActionMode and its owning tag into shared
 * module fields, so detach, selectAll and dismissSelection can finish it. selectAll also works on
 * views that were never configured, by installing a plain callback with no menu. Every function
 * runs on the main queue because it touches views.
 */
package expo.modules.reporttextselection

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import android.widget.TextView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.views.textinput.ReactEditText
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.lang.ref.WeakReference

class ReportTextSelectionModule : Module() {
  /**
   * Weak references keep this map from holding a view alive after React unmounts it. configure
   * prunes entries whose view has been collected.
   */
  private val configuredTextViews = mutableMapOf<Int, WeakReference<TextView>>()
  /**
   * Shared by every callback, so only one action mode is tracked at a time. activeReactTag records
   * which tag owns it, and detach or dismissSelection finish the mode only for that owner.
   */
  private var activeActionMode: ActionMode? = null
  private var activeReactTag: Int? = null

  /**
   * Throws ReactContextLost when the app context has no ReactContext, so callers never receive a
   * null context.
   */
  private val reactContext
    get() = appContext.reactContext as? ReactContext ?: throw Exceptions.ReactContextLost()

  private val context: Context
    get() = reactContext

  override fun definition() = ModuleDefinition {
    Name(NAME)

    Events(EVENT_NAME)

    // Resolves to false when the tag does not resolve to a TextView, and to true once the callback
    // is installed.
    AsyncFunction("configure") { reactTag: Int, reportName: String, showCopyAction: Boolean, customActionLabels: List<String> ->
      val textView = resolveTextView(reactTag) ?: return@AsyncFunction false
      // Clears any earlier registration under this tag first, finishing its menu if that menu is
      // the active one.
      detachConfiguredTextView(reactTag)

      // Drop registrations whose view is gone or that point at this same view under another tag
      configuredTextViews
        .filterValues { current -> current.get() == null || current.get() == textView }
        .keys
        .toList()
        .forEach(::detachConfiguredTextView)

      // Selection has to be enabled before the system will start a selection action mode that
      // reaches the callback.
      textView.setTextIsSelectable(true)
      textView.customSelectionActionModeCallback = createActionModeCallback(
        textView,
        reactTag,
        reportName,
        showCopyAction,
        customActionLabels
      )
      configuredTextViews[reactTag] = WeakReference(textView)
      true
    }.runOnQueue(Queues.MAIN)

    // For an unregistered tag this does nothing, because the tag is absent from the map and cannot
    // own the active mode.
    AsyncFunction("detach") { reactTag: Int ->
      detachConfiguredTextView(reactTag)
    }.runOnQueue(Queues.MAIN)

    // Resolves to false if the view is detached (no window token), has empty text, refuses focus
    // or holds text that is not Spannable.
    AsyncFunction("selectAll") { reactTag: Int ->
      val textView = resolveTextView(reactTag) ?: return@AsyncFunction false
      if (textView.windowToken == null || textView.text.isNullOrEmpty()) {
        return@AsyncFunction false
      }

      // Ends the current mode whichever tag owns it, so the new selection starts with a fresh
      // menu.
      activeActionMode?.finish()

      // For EditText the key listener is removed so the text cannot be typed into, the saved input
      // type is applied again, and the soft keyboard stays hidden when focus is requested below.
      if (textView is EditText) {
        val inputType = textView.inputType
        textView.keyListener = null
        textView.setRawInputType(inputType)
        textView.showSoftInputOnFocus = false
      }

      textView.isEnabled = true
      textView.setTextIsSelectable(true)
      // ReactEditText is focused through requestFocusFromJS. Any other TextView uses the plain
      // requestFocus.
      if (textView is ReactEditText) {
        textView.requestFocusFromJS()
      } else {
        textView.requestFocus()
      }

      // Focus can be refused. Without it no selection is made.
      if (!textView.isFocused) {
        return@AsyncFunction false
      }

      // A configured view keeps its menu callback. An unconfigured view gets a menu-less callback
      // so its mode is still tracked and can be finished.
      if (!configuredTextViews.containsKey(reactTag)) {
        textView.customSelectionActionModeCallback = createPlainActionModeCallback(
          textView,
          reactTag
        )
      }

      val spannable = textView.text as? Spannable ?: return@AsyncFunction false
      // Collapses the cursor to 0, then asks accessibility to select from 0 to the length. For 12
      // characters that gives 0..12. The Boolean that performAccessibilityAction returns becomes
      // the function's result.
      Selection.setSelection(spannable, 0)

      val bundle = Bundle().apply {
        putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT, 0)
        putInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT, spannable.length)
      }
      textView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SET_SELECTION, bundle)
    }.runOnQueue(Queues.MAIN)

    // A null tag finishes any active mode. A given tag finishes the mode only if it owns it, and
    // that view also loses focus and its selection.
    AsyncFunction("dismissSelection") { reactTag: Int? ->
      if (reactTag == null || reactTag == activeReactTag) {
        activeActionMode?.finish()
      }

      reactTag?.let(::resolveTextView)?.let { textView ->
        textView.clearFocus()
        (textView.text as? Spannable)?.let { spannable ->
          Selection.removeSelection(spannable)
        }
      }
    }.runOnQueue(Queues.MAIN)

    // Both activity destruction and module destruction release every stored view and callback.
    OnActivityDestroys {
      clearConfiguredTextViews()
    }

    OnDestroy {
      clearConfiguredTextViews()
    }
  }

  /**
   * Finishing the owned mode runs onDestroyActionMode, which emits dismiss. Then the entry is
   * removed and its callback is unset if the view still exists.
   */
  private fun detachConfiguredTextView(reactTag: Int) {
    if (activeReactTag == reactTag) {
      activeActionMode?.finish()
    }

    configuredTextViews.remove(reactTag)?.get()?.customSelectionActionModeCallback = null
  }

  private fun clearConfiguredTextViews() {
    // Finishing may emit dismiss through the callback. The shared fields are reset afterwards in
    // any case.
    activeActionMode?.finish()
    configuredTextViews.values.forEach { reference ->
      reference.get()?.customSelectionActionModeCallback = null
    }
    configuredTextViews.clear()
    activeActionMode = null
    activeReactTag = null
  }

  /**
   * Any RuntimeException from the lookup, and any view that is not a TextView, yields null.
   */
  private fun resolveTextView(reactTag: Int): TextView? {
    return try {
      UIManagerHelper
        .getUIManagerForReactTag(reactContext, reactTag)
        ?.resolveView(reactTag) as? TextView
    } catch (_: RuntimeException) {
      null
    }
  }

  private fun createActionModeCallback(
    textView: TextView,
    reactTag: Int,
    reportName: String,
    showCopyAction: Boolean,
    customActionLabels: List<String>
  ): ActionMode.Callback {
    // Captured per callback. A value of -1 means no selection has been emitted yet.
    var lastSelectionStart = -1
    var lastSelectionEnd = -1

    // Emits only when the range changes. If the mode is prepared twice with 3..7, one event is
    // sent.
    fun emitSelectionIfChanged() {
      val range = selectedRange(textView) ?: return
      if (range.first == lastSelectionStart && range.second == lastSelectionEnd) {
        return
      }

      lastSelectionStart = range.first
      lastSelectionEnd = range.second
      emitEvent(
        action = "selection",
        reactTag = reactTag,
        reportName = reportName,
        selectedText = selectedText(textView).orEmpty(),
        start = range.first,
        end = range.second
      )
    }

    return object : ActionMode.Callback {
      override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        activeActionMode = mode
        activeReactTag = reactTag
        rebuildMenu(showCopyAction, customActionLabels, menu)
        // Posted to the view's queue, so the range is read after this callback returns.
        textView.post { emitSelectionIfChanged() }
        return true
      }

      override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        textView.post { emitSelectionIfChanged() }
        // Returning false tells the system the menu was not changed here.
        return false
      }

      override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        // Without a valid range and text the click is reported as not handled.
        val range = selectedRange(textView) ?: return false
        val selectedText = selectedText(textView) ?: return false

        when (item.itemId) {
          COPY_ACTION_ID -> {
            copyToClipboard(selectedText)
            emitEvent(
              action = "copy",
              reactTag = reactTag,
              reportName = reportName,
              selectedText = selectedText,
              start = range.first,
              end = range.second
            )
          }

          AI_INTERPRET_ACTION_ID -> emitEvent(
            action = "aiInterpret",
            reactTag = reactTag,
            reportName = reportName,
            selectedText = selectedText,
            start = range.first,
            end = range.second
          )

          else -> {
            // Ids below the custom base are not this module's items, so the click is left
            // unhandled.
            if (item.itemId < CUSTOM_ACTION_ID_BASE) {
              return false
            }

            // For an itemId of CUSTOM_ACTION_ID_BASE + 2 the index is 2, which needs at least
            // three labels.
            val customIndex = item.itemId - CUSTOM_ACTION_ID_BASE
            if (customIndex !in customActionLabels.indices) {
              return false
            }

            emitEvent(
              action = "custom",
              reactTag = reactTag,
              reportName = reportName,
              selectedText = selectedText,
              start = range.first,
              end = range.second,
              actionIndex = customIndex
            )
          }
        }

        // Every handled item closes the menu, which also triggers onDestroyActionMode and a
        // dismiss event.
        mode.finish()
        return true
      }

      override fun onDestroyActionMode(mode: ActionMode) {
        // A mode that has already been replaced by a newer one is ignored.
        if (activeActionMode != mode) {
          return
        }

        activeActionMode = null
        activeReactTag = null
        // After "dismiss" the same range selected again is a new selection.
        lastSelectionStart = -1
        lastSelectionEnd = -1
        // Offsets are clamped because selectionStart and selectionEnd are -1 when there is no
        // selection.
        emitEvent(
          action = "dismiss",
          reactTag = reactTag,
          reportName = reportName,
          selectedText = "",
          start = textView.selectionStart.coerceAtLeast(0),
          end = textView.selectionEnd.coerceAtLeast(0)
        )
      }
    }
  }

  private fun createPlainActionModeCallback(
    textView: TextView,
    reactTag: Int
  ): ActionMode.Callback {
    return object : ActionMode.Callback {
      override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        activeActionMode = mode
        activeReactTag = reactTag
        return true
      }

      override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        return false
      }

      override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        return false
      }

      override fun onDestroyActionMode(mode: ActionMode) {
        if (activeActionMode == mode) {
          activeActionMode = null
          activeReactTag = null
        }

        // Focus is dropped on every destroy, so a selectAll-focused view does not stay focused
        // after its menu closes.
        textView.clearFocus()
      }
    }
  }

  private fun selectedRange(textView: TextView): Pair<Int, Int>? {
    val start = textView.selectionStart
    val end = textView.selectionEnd
    // Only a forward, non-empty range inside the text is valid. With a length of 10, 2..6 passes,
    // while 5..5 (a bare cursor) or 4..11 gives null.
    if (start < 0 || end <= start || end > textView.text.length) {
      return null
    }

    return start to end
  }

  private fun selectedText(textView: TextView): String? {
    val range = selectedRange(textView) ?: return null
    return textView.text.subSequence(range.first, range.second).toString()
  }

  private fun rebuildMenu(
    showCopyAction: Boolean,
    customActionLabels: List<String>,
    menu: Menu
  ) {
    // Removes the system's default items, so the menu holds only the entries added here.
    menu.clear()

    // Copy takes order 0 when shown and aiInterpret comes next. With copy shown and two labels the
    // orders are 0, 1, 2, 3.
    var order = 0
    if (showCopyAction) {
      menu.add(Menu.NONE, COPY_ACTION_ID, order, "复制")
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
      order += 1
    }

    menu.add(Menu.NONE, AI_INTERPRET_ACTION_ID, order, "AI解读")
      .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    order += 1

    // Each id is the base plus the label index, which lets onActionItemClicked recover the index.
    customActionLabels.forEachIndexed { index, label ->
      menu
        .add(Menu.NONE, CUSTOM_ACTION_ID_BASE + index, order + index, label)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }
  }

  private fun copyToClipboard(text: String) {
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("report_text", text)
    clipboardManager.setPrimaryClip(clip)
  }

  private fun emitEvent(
    action: String,
    reactTag: Int,
    reportName: String,
    selectedText: String,
    start: Int,
    end: Int,
    actionIndex: Int? = null
  ) {
    // actionIndex stays null for every action except custom.
    sendEvent(
      EVENT_NAME,
      mapOf(
        "action" to action,
        "target" to reactTag,
        "reportName" to reportName,
        "selectedText" to selectedText,
        "start" to start,
        "end" to end,
        "actionIndex" to actionIndex
      )
    )
  }

  companion object {
    const val NAME = "ReportTextSelection"
    const val EVENT_NAME = "reportTextSelectionAction"

    private const val COPY_ACTION_ID = 0x70010001
    private const val AI_INTERPRET_ACTION_ID = 0x70010002
    private const val CUSTOM_ACTION_ID_BASE = 0x70010100
  }
}
