// Stand-in for Expo modules core's Module: the host sets appContext before it reads definition().
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinition

  fun sendEvent(name: String, body: Map<String, Any?>) {
    appContext.eventListener(this, name, body)
  }
}
