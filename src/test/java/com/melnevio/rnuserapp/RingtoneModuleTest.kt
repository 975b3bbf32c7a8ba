/*
 * Robolectric tests reach RingtoneModule through its package and watch every MediaPlayer it
 * creates. They check that start loops the bundled raw tone, that stop ends the player, and that
 * an unknown tone name plays the bundled tone.
 */
package com.melnevio.rnuserapp

import android.app.Application
import android.media.MediaPlayer
import com.facebook.react.bridge.BridgeReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RingtoneModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val module =
      RingtonePackage().createNativeModules(BridgeReactContext(app)).single() as RingtoneModule
  /**
   * The resource id of the raw resource named ringtone, or 0 if the app has none.
   */
  private val bundledTone = app.resources.getIdentifier("ringtone", "raw", app.packageName)
  private val players = mutableListOf<MediaPlayer>()

  @Before
  fun decodeAnyMedia() {
    // Gives every data source a 1000 ms duration and no preparation delay, so a player can prepare
    // and play any source.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    // Collects each constructed player, so tests can inspect the one the module made.
    ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
  }

  @Test
  fun startLoopsTheBundledToneUntilStop() {
    assertEquals("Ringtone", module.name)
    // A null tone name selects the bundled tone.
    module.start(null)
    // single() also fails the test if start created more or fewer than one player.
    val player = players.single()
    assertEquals(bundledTone, shadowOf(player).sourceResId)
    assertTrue(player.isPlaying && player.isLooping)

    module.stop()
    // END is the state a player reaches after release.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
  }

  @Test
  fun unknownToneFallsBackToTheBundledOne() {
    module.start("no_such_tone")
    assertEquals(bundledTone, shadowOf(players.single()).sourceResId)
    assertTrue(players.single().isPlaying)
  }
}
