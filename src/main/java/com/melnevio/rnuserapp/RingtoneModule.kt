/*
 * Plays a raw audio resource in a loop with ringtone audio attributes until stopped, holding at
 * most one MediaPlayer in a field. start tears down the previous player first, and stop and module
 * teardown both release it. Errors are swallowed, so JavaScript gets no result or failure back.
 */
package com.melnevio.rnuserapp

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class RingtoneModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  private var player: MediaPlayer? = null

  override fun getName(): String = "Ringtone"

  @ReactMethod
  fun start(toneName: String?) {
    try {
      stopInternal()

      val context = reactApplicationContext
      // A null or blank name, or one with no matching raw resource, falls back to the resource
      // named ringtone; if that is missing too, nothing plays.
      val name = toneName?.takeIf { it.isNotBlank() } ?: "ringtone"
      var resId = context.resources.getIdentifier(name, "raw", context.packageName)
      if (resId == 0) {
        resId = context.resources.getIdentifier("ringtone", "raw", context.packageName)
      }
      if (resId == 0) return

      val mp = MediaPlayer.create(
        context,
        resId,
        AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
          .build(),
        context.getSystemService(AudioManager::class.java)!!.generateAudioSessionId(),
      ) ?: return
      mp.isLooping = true
      mp.setVolume(1f, 1f)
      mp.start()
      player = mp
    } catch (_: Throwable) {
      // Playback failures are ignored.
    }
  }

  @ReactMethod
  fun stop() {
    stopInternal()
  }

  private fun stopInternal() {
    try {
      player?.apply {
        // stop() is called only while playing, but release() runs either way.
        if (isPlaying) stop()
        release()
      }
    } catch (_: Throwable) {
    } finally {
      player = null
    }
  }

  override fun invalidate() {
    super.invalidate()
    stopInternal()
  }
}
