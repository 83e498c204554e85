// Stand-in for Expo modules core's exceptions that the modules throw.
package expo.modules.kotlin.exception

object Exceptions {
  class ReactContextLost : RuntimeException("The React context is no longer available")
}
