/*
 * Checks FullScreenModal.enable on a mounted modal: it answers true and leaves the modal's dialog
 * window edge to edge. That means the translucent bar flags are cleared, system bar backgrounds
 * are drawn, both bars are transparent, cutout mode is short edges and the bars have a light
 * appearance. A tag with no view, or a view that is not a modal, answers false.
 */
package expo.modules.fullscreenmodal

import android.graphics.Color
import android.view.WindowManager.LayoutParams
import androidx.core.view.WindowCompat
import com.facebook.react.views.modal.ReactModalHostView
import expo.modules.ExpoHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullScreenModalModuleTest {
  private val host = ExpoHost()

  @Test
  fun enableDrawsTheModalWindowEdgeToEdge() {
    val window = (host.mount("modal", 1) as ReactModalHostView).dialog!!.window!!
    val translucent = LayoutParams.FLAG_TRANSLUCENT_STATUS or LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
    // The translucent flags are set first so the test shows that enable clears them.
    window.addFlags(translucent)

    assertEquals(true, host.call("FullScreenModal.enable", 1))

    val flags = window.attributes.flags
    assertEquals(0, flags and translucent)
    assertEquals(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, flags and LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    assertEquals(listOf(Color.TRANSPARENT, Color.TRANSPARENT), listOf(window.statusBarColor, window.navigationBarColor))
    assertEquals(LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.attributes.layoutInDisplayCutoutMode)
    val bars = WindowCompat.getInsetsController(window, window.decorView)!!
    assertTrue(bars.isAppearanceLightStatusBars && bars.isAppearanceLightNavigationBars)
  }

  @Test
  fun enableAnswersFalseForAnUnknownTagOrAViewThatIsNoModal() {
    host.mount("text", 2, "正文")

    assertEquals(false, host.call("FullScreenModal.enable", 99))
    // Tag 2 holds a TextView, not a modal.
    assertEquals(false, host.call("FullScreenModal.enable", 2))
  }
}
