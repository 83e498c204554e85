// Stand-in for React Native's ReactContext: the app's context, holding the views the renderer mounted.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.uimanager.UIManager

open class ReactContext(base: Context) : ContextWrapper(base) {
  val uiManager = UIManager()
}
