// Stand-in for React Native's UIManagerHelper and UIManager: finds mounted views by their tags.
package com.facebook.react.uimanager

import android.view.View
import com.facebook.react.bridge.ReactContext

object UIManagerHelper {
  fun getUIManagerForReactTag(context: ReactContext, reactTag: Int): UIManager? = context.uiManager
}

class UIManager {
  private val views = mutableMapOf<Int, View>()

  fun mountView(reactTag: Int, view: View) {
    views[reactTag] = view
  }

  fun resolveView(reactTag: Int): View =
    views[reactTag] ?: throw RuntimeException("No view found for tag $reactTag")
}
