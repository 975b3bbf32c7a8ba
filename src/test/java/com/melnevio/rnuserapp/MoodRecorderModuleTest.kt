/*
 * Robolectric tests reach MoodRecorderModule through its package and settle each Promise with a
 * reflective proxy. Each test writes bytes to the path that start resolves with, then checks the
 * file URI from stop, the Base64 read-back, rejections, and deletion on cancel or restart.
 */
package com.melnevio.rnuserapp

import android.app.Application
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Promise
import java.io.File
import java.lang.reflect.Proxy
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MoodRecorderModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val module =
      MoodRecorderPackage().createNativeModules(BridgeReactContext(app)).single()
          as MoodRecorderModule

  /** Plays the JavaScript bridge's part: the Promise method the module called, then its arguments. */
  private fun call(method: (Promise) -> Unit): List<Any?> {
    // Holds the last Promise method called and its arguments; it stays empty if the module settles
    // nothing.
    var settled = listOf<Any?>()
    val promise =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, args ->
          settled = listOf(m.name) + args.orEmpty()
          null
        } as Promise
    // The result is read as soon as the call returns, so only a promise settled before then is
    // seen.
    method(promise)
    return settled
  }

  /** Starts a capture and writes the bytes the microphone would have given. */
  private fun record(bytes: ByteArray): String {
    // Destructuring keeps the method name and its first argument, which is the capture path.
    val (settled, path) = call(module::start)
    assertEquals("resolve", settled)
    File(path as String).writeBytes(bytes)
    return path
  }

  @Test
  fun recordsStopsAndReadsTheCaptureBack() {
    assertEquals("MoodRecorder", module.name)
    val bytes = byteArrayOf(0, 1, 2, -1)
    val path = record(bytes)
    assertTrue(path.startsWith(app.cacheDir.absolutePath) && path.endsWith(".m4a"))

    assertEquals(listOf("resolve", "file://$path"), call(module::stop))
    val base64 = Base64.getEncoder().encodeToString(bytes)
    // Example: the bytes 0, 1, 2, -1 encode to AAEC/w==.
    assertEquals(listOf("resolve", base64), call { module.readBase64("file://$path", it) })
  }

  @Test
  fun readBase64TakesABarePathAndRejectsAMissingFile() {
    val path = record(byteArrayOf(7, 8))
    call(module::stop)
    assertEquals(listOf("resolve", "Bwg="), call { module.readBase64(path, it) })
    // Index 0 holds the method name reject, so index 1 is the error code.
    assertEquals("READ_FAILED", call { module.readBase64("$path.gone", it) }[1])
  }

  @Test
  fun stopWithNoRecordingRejects() {
    assertEquals(listOf("reject", "NOT_RECORDING", "no active recording"), call(module::stop))
  }

  @Test
  fun cancelAndASecondStartDeleteTheCapture() {
    val first = record(byteArrayOf(1))
    // The pause lets the two captures get different paths. If they shared one, writing the second
    // would recreate the first file and the existence check would fail.
    Thread.sleep(2)
    val second = record(byteArrayOf(2))
    assertFalse(File(first).exists())

    module.cancel()
    assertFalse(File(second).exists())
  }
}
