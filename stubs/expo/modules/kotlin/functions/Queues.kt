// Stand-in for Expo modules core's queues: MAIN runs a function on Android's main thread.
package expo.modules.kotlin.functions

enum class Queues {
  MAIN
}
