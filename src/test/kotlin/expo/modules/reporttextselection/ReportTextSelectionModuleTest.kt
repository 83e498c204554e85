/*
 * Drives ReportTextSelection through the host. configure attaches a report menu to a mounted view,
 * and select opens that menu as a user's selection would. Each selection and tap is then read back
 * as an event, and the order of the events' action fields is checked. In these tests every tap is
 * followed by a dismiss event.
 */
package expo.modules.reporttextselection

import android.widget.EditText
import expo.modules.ExpoHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportTextSelectionModuleTest {
  private val host = ExpoHost()

  private fun configure(showCopyAction: Boolean = true) {
    host.mount("text", 2, "天干地支")
    // The arguments are the view tag, the report name, whether to show copy, and the custom action
    // titles, which follow the built-in copy and AI items in the menu.
    assertEquals(true, host.call("ReportTextSelection.configure", 2, "bazi", showCopyAction, listOf("解释", "分享")))
  }

  private fun actions() = host.events.map { it.body["action"] }

  private fun titles() = host.menu().map { it.title.toString() }

  @Test
  fun selectionOpensTheReportMenuAndCopyPutsTheTextOnTheClipboard() {
    configure()
    host.select(2, 0, 2)

    assertEquals(listOf("复制", "AI解读", "解释", "分享"), titles())
    // A selection event has no actionIndex; selecting 0..2 of 天干地支 gives 天干.
    assertEquals(
      mapOf(
        "action" to "selection", "target" to 2, "reportName" to "bazi", "selectedText" to "天干",
        "start" to 0, "end" to 2, "actionIndex" to null
      ),
      host.events.single().body
    )

    host.tap("复制")
    assertEquals("天干", host.clipboard().toString())
    assertEquals(listOf("selection", "copy", "dismiss"), actions())
  }

  @Test
  fun aiAndCustomActionsSendTheirEvents() {
    configure()
    host.select(2, 2, 4)
    host.tap("AI解读")
    host.select(2, 0, 4)
    host.tap("分享")

    assertEquals(listOf("selection", "aiInterpret", "dismiss", "selection", "custom", "dismiss"), actions())
    assertEquals("地支", host.events[1].body["selectedText"])
    // actionIndex is the position in the custom list: 分享 is the second title, so it gives 1.
    assertEquals(1, host.events[4].body["actionIndex"])
  }

  @Test
  fun configureRulesAndDetach() {
    // Tag 9 was never mounted.
    assertEquals(false, host.call("ReportTextSelection.configure", 9, "bazi", true, listOf<String>()))

    configure(showCopyAction = false)
    host.select(2, 0, 2)
    assertEquals(listOf("AI解读", "解释", "分享"), titles())

    // Detaching closes the open menu and gives the view its default one back.
    host.call("ReportTextSelection.detach", 2)
    assertEquals(listOf("selection", "dismiss"), actions())
    assertNull(host.view(2).customSelectionActionModeCallback)
  }

  @Test
  fun selectAllSelectsTheWholeTextReadOnlyWithoutTheKeyboard() {
    // Kind edit mounts a ReactEditText.
    val edit = host.mount("edit", 3, "可编辑文本") as EditText

    assertEquals(true, host.call("ReportTextSelection.selectAll", 3))
    assertEquals(listOf(0, 5), listOf(edit.selectionStart, edit.selectionEnd))
    assertTrue(edit.isFocused)
    assertNull(edit.keyListener)
    assertFalse(edit.showSoftInputOnFocus)

    host.mount("text", 4, "")
    // An empty text gives false.
    assertEquals(false, host.call("ReportTextSelection.selectAll", 4))
  }

  @Test
  fun dismissSelectionClosesTheMenuAndClearsTheSelection() {
    configure()
    host.select(2, 0, 2)

    host.call("ReportTextSelection.dismissSelection", 2)

    assertEquals(listOf("selection", "dismiss"), actions())
    assertTrue(host.menu().isEmpty())
    // -1 means the view has no selection.
    assertEquals(-1, host.view(2).selectionStart)

    // The same range selected again after a dismiss is a new selection.
    host.select(2, 0, 2)
    assertEquals(listOf("selection", "dismiss", "selection"), actions())
  }
}
