/*
 * Routes named method calls from native code either to the app's visible Flutter engine or to a
 * headless background Dart isolate. Each call in invoke first pings the main channel, then the
 * background channel. If neither answers, it starts a background isolate and waits for that
 * isolate's "background_initialized" message before sending. The background isolate runs a Dart
 * entry point whose callback handle the foreground stored earlier in shared preferences. Both
 * channels share one handler, onMethodCall, which handles lifecycle messages itself and hands
 * "<id>#<method>" calls to the matching subplugin. Singleton state (channels, contexts, engines,
 * the starting flag) is shared by every caller.
 */
package pl.edu.velrilia.background

import android.content.Context
import android.util.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.view.FlutterCallbackInformation
import io.flutter.view.FlutterMain
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.TimeUnit

object BackgroundPlugin : MethodChannel.MethodCallHandler {

  /**
   * Holds every routing chain started by invoke so their subscriptions are kept together; nothing
   * here clears it.
   */
  private var disposables = CompositeDisposable()

  /**
   * Main channel on the engine passed to registerWith; null until registerWith runs, and then each
   * call that uses it through ?. does nothing.
   */
  private var channel: MethodChannel? = null
  /**
   * Replaced by startBackgroundIsolate with a channel on the newest background engine, so
   * background traffic goes to the latest isolate started.
   */
  private var backgroundChannel: MethodChannel? = null

  private var subplugins: List<Subplugin> = ArrayList()
  /**
   * A PublishSubject gives a subscriber only the values emitted after it subscribes, so a waiting
   * call sees the next "background_initialized", not an earlier one.
   */
  private var backgroundInitialized = PublishSubject.create<Boolean>()
  // True from an isolate's start until "background_initialized"; calls meanwhile wait for that one.
  private var backgroundStarting = false

  /**
   * Ordered by registration; context() returns the first entry, so it is the context used for
   * preferences and isolate start.
   */
  private var contexts: MutableList<Context> = ArrayList()
  /**
   * Oldest engine first; startBackgroundIsolate trims from the front.
   */
  private val backgroundEngines = LinkedList<FlutterEngine>()

  /**
   * Returns 0 when no handle was ever saved; saveHandleFunction writes -1 when the Dart side sent
   * none.
   */
  fun getBackgroundMessageHandle(context: Context): Long {
    return context.getSharedPreferences(
      "preferences",
      Context.MODE_PRIVATE
    ).getLong("handle_callback_id", 0)
  }

  private fun getSetupMessageHandle(context: Context): Long {
    return context.getSharedPreferences(
      "preferences",
      Context.MODE_PRIVATE
    ).getLong("setup_callback_id", 0)
  }

  /**
   * Does nothing until a context is registered, so an "initialize" call arriving earlier leaves
   * the stored handles unchanged.
   */
  private fun saveHandleFunction(call: MethodCall) {
    if (context() != null) {
      // The standard codec sends small integers as Int, so reading them as Long throws; the catch
      // then reads Int and widens it, or uses -1 if it is absent.
      val handle = try {
        call.argument<Long>("handle")
      } catch (e: Exception) {
        call.argument<Int>("handle")?.toLong() ?:-1
      }
      val setupHandle = try {
        call.argument<Long>("setup")
      } catch (e: Exception) {
        call.argument<Int>("setup")?.toLong() ?: -1
      }

      setBackgroundMessageHandle(context()!!, handle ?: -1)
      setBackgroundSetupHandle(context()!!, setupHandle ?: -1)
    }
  }

  /**
   * Completes with true as soon as the message is sent, without waiting for the Dart reply; the
   * reply goes only to callback, or to the logging result below.
   */
  fun invokeBackgroundChannel(
    caller: String,
    method: String,
    args: MutableMap<String, Any>,
    callback: MethodChannel.Result?
  ): Single<Boolean> {
    // Without a context the stored handle cannot be read, so nothing is sent and the result is
    // false.
    if (context() == null) {
      return Single.just(false)
    }

    return Single.create<Boolean> { emitter ->
        Log.e("BACKGROUND_PLUGIN", "[Direct] [BACKGROUND]: $caller#$method callback: $callback ")

        // Writes into the caller's map, so the caller sees these two extra keys afterwards. With
        // caller "abc" and method "run", the Dart side receives method "abc#run".
        args["method"] = "$caller#$method"
        args["handle"] = getBackgroundMessageHandle(context()!!)

        // Every message goes out as "background"; the real target travels in args, for the Dart
        // dispatcher picked by the stored handle.
        backgroundChannel?.invokeMethod("background", args, callback ?: object : MethodChannel.Result {
            override fun success(result: Any?) {
              Log.e("BACKGROUND_PLUGIN", "[Direct] [BACKGROUND] [SUCCESS] For invoke background called: $caller")
            }

            override fun error(
              errorCode: String?,
              errorMessage: String?,
              errorDetails: Any?
            ) {
              Log.e("BACKGROUND_PLUGIN", "[Direct] [BACKGROUND] [ERROR] For invoke background called: $caller $method $errorMessage")
            }

            override fun notImplemented() {
              Log.e("BACKGROUND_PLUGIN", "[Direct] [BACKGROUND] [NOT_IMPLEMENTED] For invoke background called: $caller $method")
            }

          })
        emitter.onSuccess(true)
      }
  }

  /**
   * The context, if given, is registered first, so even the first call from a component that is
   * not registered yet can run.
   */
  fun invoke(
    context: Context?,
    caller: String,
    method: String,
    args: MutableMap<String, Any>,
    callback: MethodChannel.Result? = null
  ) {
    if (context != null) {
      registerContext(context)
    }

    val context = context()
    if (context == null) {
      Log.e("BACKGROUND_PLUGIN", "[Direct] Context is null, can't continue.")
      return
    }

    // Order: foreground ping, then background ping, then isolate start. Each ping times out after
    // 500 ms, so a call where the background isolate must be started waits up to about one second
    // before that start.
    disposables.add(
      checkForegroundChannel().flatMap { isForegroundActive ->
        Log.e("BACKGROUND_PLUGIN", "[Direct] Is foreground active: $isForegroundActive")
          if (isForegroundActive) {
            invokeForegroundChannel(caller, method, args, callback)
          } else {
            checkBackgroundChannel()
                .flatMap { isBackgroundActive ->
                  Log.e("BACKGROUND_PLUGIN", "[Direct] Is background active: $isBackgroundActive")
                  if (!isBackgroundActive) {
                    // Only the first call that finds no isolate starts one; later calls in the
                    // same window skip this and only wait for the shared initialized signal.
                    if (!backgroundStarting) {
                      Log.e("BACKGROUND_PLUGIN", "[Direct] Starting isolate. context: $context")
                      BackgroundPlugin.startBackgroundIsolate(context)
                      backgroundStarting = true
                    }
                      // firstOrError takes one emission and completes, so each waiting call sends
                      // its message once, after the next initialization signal.
                      backgroundInitialized.firstOrError()
                          .flatMap {
                            Log.e("BACKGROUND_PLUGIN", "[Direct] Received initialized, invoking method.")
                            invokeBackgroundChannel(caller, method, args, callback)
                          }
                    } else {
                      invokeBackgroundChannel(caller, method, args, callback)
                    }
                }
          }
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({}, {
          // Errors from any step end up here and are only logged; the caller's callback is then
          // never answered.
          Log.e("BACKGROUND_PLUGIN", "[Direct] Could not initialize background")
        })
    )

  }

  /**
   * Returns the earliest registered context, or null when none is registered.
   */
  fun context(): Context? {
    for (context in contexts) {
      if (context != null) {
        return context
      }
    }
    return null
  }

  @JvmStatic
  fun registerWith(flutterEngine: FlutterEngine, context: Context) {
    Log.e("BACKGROUND_PLUGIN", "Registration started.")
    // Both channels use the messenger of the same given engine; until startBackgroundIsolate runs,
    // background messages go to this engine too.
    channel = MethodChannel(
      flutterEngine.dartExecutor.binaryMessenger,
      MAIN_CHANNEL
    )
    backgroundChannel = MethodChannel(
      flutterEngine.dartExecutor.binaryMessenger,
      BACKGROUND_CHANNEL
    )
    // Contexts must be registered before subplugins and listeners are set up, since "initialize"
    // handling reads context().
    registerContext(context)
    setupSubplugins()
    setupListeners()
  }

  @JvmStatic
  fun registerContext(context: Context) {
    // Null entries are pruned before appending, and a context already held is not added again.
    // Contexts are never removed otherwise, so the first one registered stays preferred.
    contexts.removeAll { it == null }
    // The check uses equals, so the same context object registered twice stays in the list once.
    if (context !in contexts) contexts.add(context)
  }

  /**
   * A ping on the background channel that answers within 500 ms means an isolate is running there.
   * error, notImplemented and timeout all give false, as does a null channel, since then nothing
   * ever answers and the timeout fires.
   */
  fun checkBackgroundChannel(): Single<Boolean> {
    return if (context() != null) {
      Single.create<Boolean> { emitter ->
        val args: MutableMap<String, Any?> = HashMap()
        // The handle is sent with the ping so the Dart side can route it just like a real
        // "background" call.
        args["handle"] = getBackgroundMessageHandle(context()!!)
        args["method"] = "ping"
        backgroundChannel?.invokeMethod("ping", args, object : MethodChannel.Result {
          override fun success(result: Any?) {
            Log.d("BACKGROUND_PLUGIN", "[BACKGROUND_PLUGIN] CHECK Execute method: success")
            emitter.onSuccess(true)
          }

          override fun error(
            errorCode: String?,
            errorMessage: String?,
            errorDetails: Any?
          ) {
            emitter.onSuccess(false)
            Log.e("BACKGROUND_PLUGIN", "[BACKGROUND_PLUGIN] CHECK Execute method: error")
          }

          override fun notImplemented() {
            Log.d("BACKGROUND_PLUGIN", "[BACKGROUND_PLUGIN] CHECK Execute method: not implemented")
            emitter.onSuccess(false)
          }
        })
      }
          .timeout(500, TimeUnit.MILLISECONDS)
          .onErrorReturn { false }
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
    } else {
      Single.just(false)
    }
  }

  /**
   * Any answer to "ping" on the main channel, even an error, ends with a result; only success
   * counts as a live foreground. No answer within 500 ms gives false.
   */
  private fun checkForegroundChannel(): Single<Boolean> {
    return Single.create<Boolean> { emitter ->
      channel?.invokeMethod("ping", null, object : MethodChannel.Result {
        override fun success(result: Any?) {
          emitter.onSuccess(true)
          Log.d("BACKGROUND_PLUGIN", "[ForegroundChannel] CHECK Execute method: success")
        }

        override fun error(
          errorCode: String?,
          errorMessage: String?,
          errorDetails: Any?
        ) {
          emitter.onSuccess(false)
          Log.e("BACKGROUND_PLUGIN", "[ForegroundChannel] CHECK Execute method: error")
        }

        override fun notImplemented() {
          emitter.onSuccess(false)
          Log.d("BACKGROUND_PLUGIN", "[ForegroundChannel] CHECK Execute method: not implemented")
        }
      })
    }.doOnError {
          it.printStackTrace()
        }
        .doOnSuccess { Log.d("BACKGROUND_PLUGIN", "[ForegroundChannel] #1 Checking foreground channel result: $it") }
        .timeout(500, TimeUnit.MILLISECONDS)
        .onErrorReturn { false }
        .doOnSuccess { Log.d("BACKGROUND_PLUGIN", "[ForegroundChannel] #2 Checking foreground channel result: $it") }

        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
  }

  /**
   * The message name is caller and method joined by '#', e.g. "abc#run"; the reply goes straight
   * to callback, and the Single reports only that the message was sent.
   */
  fun invokeForegroundChannel(
    caller: String,
    method: String,
    args: MutableMap<String, Any>,
    callback: MethodChannel.Result?
  ): Single<Boolean> {
    return Single.create<Boolean> { emitter ->
        Log.e("BACKGROUND_PLUGIN", "[Direct] [FOREGROUND] foreground called: $caller $method")
        channel?.invokeMethod("$caller#$method", args, callback)
        emitter.onSuccess(true)
      }
  }

  /**
   * apply writes asynchronously, but a later read through the same preferences object sees the new
   * value at once.
   */
  private fun setBackgroundSetupHandle(context: Context, handle: Long) {
    context.getSharedPreferences(
        "preferences",
        Context.MODE_PRIVATE
    )?.edit()?.putLong("setup_callback_id", handle)?.apply()
  }

  private fun setBackgroundMessageHandle(context: Context, handle: Long) {
    context.getSharedPreferences(
        "preferences",
        Context.MODE_PRIVATE
    )?.edit()?.putLong("handle_callback_id", handle)?.apply()
  }

  /**
   * Rebuilding the list gives fresh MessagingSubplugin and JobSubplugin instances on each call, so
   * state held by the earlier instances is dropped.
   */
  private fun setupSubplugins() {
    subplugins = arrayListOf(
        WidgetSubplugin,
        MessagingSubplugin(),
        JobSubplugin()
    )
  }

  /**
   * The same handler serves both channels, so a lifecycle call is handled the same way whichever
   * engine sends it.
   */
  private fun setupListeners() {
    channel?.setMethodCallHandler(this)
    backgroundChannel?.setMethodCallHandler(this)
  }

  private const val MAIN_CHANNEL = "main_channel"
  private const val BACKGROUND_CHANNEL = "background_channel"

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    Log.e("BACKGROUND_PLUGIN", "[MethodCall] Received method: ${call.method} subplugins: ${subplugins.size}")

    // Lifecycle messages return here; every other name falls through to subplugin dispatch below.
    when (call.method) {
      "initialize" -> {
        saveHandleFunction(call)
        subplugins.forEach {
          it.onForegroundInitialized()
        }
        return result.success(true)
      }

      "background_initialized" -> {
        // Clearing the flag first lets a later call start a new isolate if this one stops
        // answering pings.
        backgroundStarting = false
        backgroundInitialized.onNext(true)
        subplugins.forEach {
          it.onBackgroundInitialized()
        }
        return result.success(true)
      }

      "on_start" -> {
        subplugins.forEach {
          it.onStart()
        }
        return result.success(null)
      }

      "on_stop" -> {
        subplugins.forEach {
          it.onStop()
        }
        return result.success(null)
      }
    }

    // Other method names have the form "<subplugin id>#<method>".
    val split = call.method.split("#")
    // The text before '#' must equal a subplugin id, or the call is answered notImplemented. The
    // name must contain '#', otherwise split[1] does not exist.
    val subplugin = subplugins.find { it.id() == split[0] }

    // For "abc#run", split[0] is "abc" and split[1] "run". Text after a second '#' is dropped,
    // because only split[1] is passed on.
    subplugin?.onMethodCall(split[1], call, result) ?: result.notImplemented()
  }

  /**
   * The default argument reads the setup handle that "initialize" stored, so it must have been
   * saved before an isolate can run the right entry point.
   */
  private fun startBackgroundIsolate(context: Context, setupCallbackId: Long = getSetupMessageHandle(context)) {
    // With three engines held, the oldest one is destroyed before a fourth is added, so at most
    // three stay alive after this method.
    if (backgroundEngines.size > 2) {
      Log.d("BACKGROUND_PLUGIN", "Starting background isolate - destroying previous one.")
      val engine = backgroundEngines.first
      try {
        engine.destroy()
      } catch (e: Exception) {
        e.printStackTrace()
      }
      backgroundEngines.removeFirst()

    }

    Log.d("BACKGROUND_PLUGIN", "Starting background isolate. $setupCallbackId")

    // Flutter's loader must finish initializing before findAppBundlePath can return the bundle
    // location.
    FlutterMain.startInitialization(context)
    FlutterMain.ensureInitializationComplete(context, null)

    // Subplugins are rebuilt for the new isolate before its channel is attached.
    setupSubplugins()

    val appBundlePath = FlutterMain.findAppBundlePath()
    val callbackInfo: FlutterCallbackInformation =
        FlutterCallbackInformation.lookupCallbackInformation(setupCallbackId)


    // Each isolate gets its own headless engine, tracked so it can be destroyed later.
    val engine = FlutterEngine(context)
    backgroundEngines.add(engine)
    val dartExecutor = engine.dartExecutor
    dartExecutor.executeDartCallback(
        DartExecutor.DartCallback(
            context.applicationContext.assets,
            appBundlePath,
            callbackInfo
        )
    )
    Log.d("BACKGROUND_PLUGIN", "[Direct] Registering plugin registry.")

    // From here on the background channel, and so every ping and background message, targets this
    // newest engine.
    backgroundChannel = MethodChannel(
      dartExecutor.binaryMessenger,
        BACKGROUND_CHANNEL
    )

    // Sets the handler on the new background channel; the main channel gets it set again too.
    setupListeners()
  }
}
