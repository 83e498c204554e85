// Stand-in for Expo's permissions interface and the host's permissions manager, which answers from
// the grant state the device holds for the app.
package expo.modules.interfaces.permissions

import android.content.Context
import android.content.pm.PackageManager
import expo.modules.kotlin.Promise

interface Permissions {
  fun askForPermissions(listener: (Map<String, Boolean>) -> Unit, vararg permissions: String)

  companion object {
    fun askForPermissionsWithPermissionsManager(
      manager: Permissions?,
      promise: Promise,
      vararg permissions: String
    ) {
      if (manager == null) {
        promise.reject("E_NO_PERMISSIONS", "No permissions manager is available", null)
        return
      }
      manager.askForPermissions({ results ->
        val granted = results.values.all { it }
        promise.resolve(mapOf("status" to if (granted) "granted" else "denied", "granted" to granted))
      }, *permissions)
    }
  }
}

class ContextPermissions(private val context: Context) : Permissions {
  /**
   * Only reads the current grant state; Expo's permissions manager would ask the user for any
   * permission not yet granted.
   */
  override fun askForPermissions(listener: (Map<String, Boolean>) -> Unit, vararg permissions: String) {
    listener(permissions.associateWith {
      context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
    })
  }
}
