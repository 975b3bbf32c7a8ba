/*
 * Records mono AAC microphone audio into a cache file, and gives it to JavaScript as a path, a
 * file URI or Base64 text. The recorder and output path are shared fields. start sets them, a
 * successful stop clears them and keeps the file. Every failure, cancel or module teardown goes
 * through stopInternal, which releases the recorder and deletes the file.
 */
package com.melnevio.rnuserapp

import android.media.MediaRecorder
import android.os.Build
import android.util.Base64
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File

class MoodRecorderModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  private var recorder: MediaRecorder? = null
  private var outputPath: String? = null

  override fun getName(): String = "MoodRecorder"

  @ReactMethod
  fun start(promise: Promise) {
    try {
      // Any recording already in progress is discarded and its file deleted, so only one capture
      // exists at a time.
      stopInternal()

      val context = reactApplicationContext
      val file = File(context.cacheDir, "mood_capture_${System.currentTimeMillis()}.m4a")
      outputPath = file.absolutePath

      val media =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          MediaRecorder(context)
        } else {
          @Suppress("DEPRECATION")
          MediaRecorder()
        }
      // Stored before setup, so a failed start still releases it.
      recorder = media

      media.apply {
        setAudioSource(MediaRecorder.AudioSource.MIC)
        setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        setAudioChannels(1)
        // At 64,000 bits per second, a 10-second capture is about 80 KB.
        setAudioSamplingRate(16_000)
        setAudioEncodingBitRate(64_000)
        setOutputFile(file.absolutePath)
        prepare()
        start()
      }

      promise.resolve(file.absolutePath)
    } catch (error: Throwable) {
      stopInternal()
      promise.reject("RECORD_START_FAILED", error.message ?: "failed to start", error)
    }
  }

  @ReactMethod
  fun stop(promise: Promise) {
    try {
      val path = outputPath
      val media = recorder
      if (media == null || path == null) {
        promise.reject("NOT_RECORDING", "no active recording")
        return
      }

      // Throws when no audio was captured; the catch below then deletes the invalid file.
      media.stop()
      media.release()
      // Clearing both fields before resolving means a later stopInternal will not delete the
      // finished file.
      recorder = null
      outputPath = null

      promise.resolve("file://$path")
    } catch (error: Throwable) {
      stopInternal()
      promise.reject("RECORD_STOP_FAILED", error.message ?: "failed to stop", error)
    }
  }

  @ReactMethod
  fun cancel() {
    stopInternal()
  }

  @ReactMethod
  fun readBase64(fileUri: String, promise: Promise) {
    try {
      // Stripping the scheme lets both start's path and stop's URI work; the whole file is read
      // into memory at once.
      val path = fileUri.removePrefix("file://")
      promise.resolve(Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP))
    } catch (error: Throwable) {
      promise.reject("READ_FAILED", error.message ?: "failed to read", error)
    }
  }

  /**
   * Never throws. Errors from stop or release are swallowed, and the finally block always clears
   * both fields and deletes any file still referenced.
   */
  private fun stopInternal() {
    try {
      recorder?.apply {
        try {
          stop()
        } catch (_: Throwable) {
          // A failed stop is ignored while tearing down.
        }
        release()
      }
    } catch (_: Throwable) {
    } finally {
      recorder = null
      outputPath?.let {
        try {
          File(it).delete()
        } catch (_: Throwable) {
        }
      }
      outputPath = null
    }
  }

  override fun invalidate() {
    super.invalidate()
    stopInternal()
  }
}
