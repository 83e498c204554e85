/*
 * Exposes one async JavaScript function that takes a React view tag, finds the native modal dialog
 * behind it and makes that dialog's window draw edge to edge under transparent system bars. The
 * view is looked up through the UI manager, then the window's flags, cutout mode, bar colors and
 * insets are changed. The function runs on the main queue because window and view changes belong
 * on the UI thread.
 */
package expo.modules.fullscreenmodal

import android.graphics.Color
import android.os.Build
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.views.modal.ReactModalHostView
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class FullScreenModalModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("FullScreenModal")

    // Resolves to false when the context, view, dialog or window is missing, and to true once
    // everything is applied.
    AsyncFunction("enable") { viewTag: Int ->
      val reactContext = appContext.reactContext as? ReactContext ?: return@AsyncFunction false

      // A failed view lookup counts as no modal
      val modalView = try {
        UIManagerHelper.getUIManagerForReactTag(reactContext, viewTag)
          ?.resolveView(viewTag) as? ReactModalHostView
      } catch (e: RuntimeException) {
        null
      } ?: return@AsyncFunction false

      val dialog = modalView.dialog ?: return@AsyncFunction false
      val window = dialog.window ?: return@AsyncFunction false

      window.apply {
        clearFlags(
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )

        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        WindowCompat.setDecorFitsSystemWindows(window, false)

        statusBarColor = Color.TRANSPARENT
        navigationBarColor = Color.TRANSPARENT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          val windowAttributes = attributes
          // The attributes are assigned back because the window only takes in changed layout
          // params through that setter.
          windowAttributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
          attributes = windowAttributes
          setNavigationBarDividerColor(Color.TRANSPARENT)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          isStatusBarContrastEnforced = false
          isNavigationBarContrastEnforced = false
        }
      }

      WindowCompat.getInsetsController(window, window.decorView).apply {
        // Light appearance gives dark bar icons over whatever content now shows behind the bars.
        isAppearanceLightStatusBars = true
        isAppearanceLightNavigationBars = true
      }

      // Asks for insets to be dispatched again so views inside the dialog lay out for the new
      // edge-to-edge mode.
      ViewCompat.requestApplyInsets(window.decorView)
      true
    }.runOnQueue(Queues.MAIN)
  }
}
