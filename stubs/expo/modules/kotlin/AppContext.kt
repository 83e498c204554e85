// Stand-in for Expo modules core's AppContext: what the host hands every module.
package expo.modules.kotlin

import android.content.Context
import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.modules.Module

class AppContext(
  val reactContext: Context?,
  val permissions: Permissions?,
  // Receives each event a module sends, with the module that sent it.
  val eventListener: (Module, String, Map<String, Any?>) -> Unit
)
