// Stand-in for Expo modules core's module definition: records a module's name, events, functions
// and lifecycle hooks, so the host can call each function by name with JavaScript-like values.
package expo.modules.kotlin.modules

import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import java.util.concurrent.Executors
import kotlin.reflect.KClass
import kotlin.reflect.typeOf

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var moduleName = ""
  val eventNames = mutableListOf<String>()
  val functions = mutableMapOf<String, AsyncFunctionComponent>()
  /**
   * Hooks are only stored and nothing here runs them, unlike Expo modules core, which calls them
   * on the matching module and activity lifecycle events.
   */
  val destroyHooks = mutableListOf<() -> Unit>()
  val activityDestroysHooks = mutableListOf<() -> Unit>()
  val activityEntersBackgroundHooks = mutableListOf<() -> Unit>()

  init {
    block()
  }

  fun Name(name: String) {
    moduleName = name
  }

  fun Events(vararg names: String) {
    eventNames += names
  }

  fun AsyncFunction(name: String, body: () -> Any?) =
    register(name, emptyList()) { body() }

  inline fun <reified P0> AsyncFunction(name: String, noinline body: (P0) -> Any?) =
    register(name, listOf(ArgType.of<P0>())) { body(it[0] as P0) }

  inline fun <reified P0, reified P1> AsyncFunction(name: String, noinline body: (P0, P1) -> Any?) =
    register(name, listOf(ArgType.of<P0>(), ArgType.of<P1>())) { body(it[0] as P0, it[1] as P1) }

  inline fun <reified P0, reified P1, reified P2> AsyncFunction(
    name: String,
    noinline body: (P0, P1, P2) -> Any?
  ) = register(name, listOf(ArgType.of<P0>(), ArgType.of<P1>(), ArgType.of<P2>())) {
    body(it[0] as P0, it[1] as P1, it[2] as P2)
  }

  inline fun <reified P0, reified P1, reified P2, reified P3> AsyncFunction(
    name: String,
    noinline body: (P0, P1, P2, P3) -> Any?
  ) = register(name, listOf(ArgType.of<P0>(), ArgType.of<P1>(), ArgType.of<P2>(), ArgType.of<P3>())) {
    body(it[0] as P0, it[1] as P1, it[2] as P2, it[3] as P3)
  }

  fun register(name: String, types: List<ArgType>, body: (List<Any?>) -> Any?) =
    AsyncFunctionComponent(types, body).also { functions[name] = it }

  fun OnDestroy(body: () -> Unit) {
    destroyHooks += body
  }

  fun OnActivityDestroys(body: () -> Unit) {
    activityDestroysHooks += body
  }

  fun OnActivityEntersBackground(body: () -> Unit) {
    activityEntersBackgroundHooks += body
  }
}

class ArgType(val type: Class<*>, val nullable: Boolean) {
  // JavaScript numbers arrive as any Number; a missing trailing argument counts as null.
  fun convert(value: Any?): Any? = when {
    value == null -> if (nullable) null else throw IllegalArgumentException("Missing ${type.simpleName} argument")
    // Only Int gets a numeric conversion; a Long or Double parameter given another Number type is
    // refused, while Expo converts a JavaScript number to any numeric parameter type.
    type == Integer::class.java && value is Number -> value.toInt()
    type.isInstance(value) -> value
    else -> throw IllegalArgumentException("Cannot cast '$value' to ${type.simpleName}")
  }

  companion object {
    inline fun <reified T> of() = ArgType((typeOf<T>().classifier as KClass<*>).javaObjectType, null is T)
  }
}

class AsyncFunctionComponent(private val types: List<ArgType>, private val body: (List<Any?>) -> Any?) {
  private var queue: Queues? = null

  fun runOnQueue(queue: Queues) = apply { this.queue = queue }

  // A trailing Promise parameter is handed the host's promise; otherwise the result resolves it.
  fun call(args: List<Any?>, promise: Promise) {
    val run = Runnable {
      try {
        val takesPromise = types.lastOrNull()?.type == Promise::class.java
        val jsTypes = if (takesPromise) types.dropLast(1) else types
        require(args.size <= jsTypes.size) { "Expected ${jsTypes.size} arguments, got ${args.size}" }
        val values = jsTypes.mapIndexed { index, type -> type.convert(args.getOrNull(index)) }
        if (takesPromise) body(values + promise) else promise.resolve(body(values))
      } catch (e: Exception) {
        promise.reject("ERR_FUNCTION_CALL", e.message, e)
      }
    }
    when {
      queue != Queues.MAIN -> moduleQueue.execute(run)
      Looper.myLooper() == Looper.getMainLooper() -> run.run()
      else -> Handler(Looper.getMainLooper()).post(run)
    }
  }

  companion object {
    // Functions without a queue run off the main thread, one at a time, as in Expo.
    private val moduleQueue = Executors.newSingleThreadExecutor { Thread(it, "expo-modules").apply { isDaemon = true } }
  }
}
