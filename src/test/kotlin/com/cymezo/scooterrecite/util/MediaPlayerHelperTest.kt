/*
 * Checks how MediaPlayerHelper handles player lifecycles under ShadowMediaPlayer, where every
 * source lasts 100 ms and each created player is collected in players. Callbacks are recorded as
 * "type,state,position" strings, so a test can compare the exact sequence reported for single
 * sounds (type 0) and playlists (type 1). The main looper is advanced by hand so playback can
 * finish.
 */
package com.cymezo.scooterrecite.util

import android.media.MediaPlayer
import android.os.Looper
import com.cymezo.scooterrecite.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.time.Duration

/** MediaPlayerHelper with sounds of 100 ms: each player it drops is released, and each callback gets its own codes. */
@RunWith(RobolectricTestRunner::class)
class MediaPlayerHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    private val players = mutableListOf<MediaPlayer>()
    private val calls = mutableListOf<String>()
    private val callBack = object : MediaPlayerHelper.MediaPlayCallBack {
        override fun mediaPlayCallBack(type: Int, state: Int, position: Int) {
            calls.add("$type,$state,$position")
        }
    }

    @Before
    fun setUp() {
        // MediaInfo(100, 0) gives every source a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // Each new player is recorded, so players.last() is the one the helper created most
        // recently.
        ShadowMediaPlayer.setCreateListener { mp, _ -> players.add(mp) }
    }

    /**
     * The shadow reaches State.END once release() has been called.
     */
    private fun state(mp: MediaPlayer) = shadowOf(mp).state

    /**
     * Playback moves forward only as the main looper's clock is advanced.
     */
    private fun playFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun stopAndPlayReleaseTheirPlayers() {
        MediaPlayerHelper.startMedia(context, R.raw.a2, callBack)
        MediaPlayerHelper.stopMedia()
        assertEquals(State.END, state(players.last()))
        // Stopping a single sound reports one callback: type 0, state 2, position -1.
        assertEquals(listOf("0,2,-1"), calls)

        MediaPlayerHelper.play(context, R.raw.a2)
        // 200 ms is more than the 100 ms sound, so the sound completes and its player is released
        // on completion.
        playFor(200)
        assertEquals(State.END, state(players.last()))
    }

    @Test
    fun aPlaylistStopsWhatPlaysAndEndsClean() {
        MediaPlayerHelper.startMedia(context, R.raw.a2, callBack)
        val single = players.last()
        MediaPlayerHelper.startMediaPlayList(context, listOf("a.wav"), callBack)
        // Starting a list releases the single sound's player first, which adds the "0,2,-1"
        // callback before the list's callbacks.
        assertEquals(State.END, state(single))
        playFor(300)
        // The one-file list reports a start of 1,0,0 and then, after the 100 ms file has played,
        // an end of 1,3,1.
        assertEquals(listOf("0,2,-1", "1,0,0", "1,3,1"), calls)

        // a single sound after the finished list is stopped as a single sound
        calls.clear()
        MediaPlayerHelper.startMedia(context, R.raw.a2, callBack)
        MediaPlayerHelper.stopMedia()
        assertEquals(listOf("0,2,-1"), calls)

        // a list whose file cannot be opened ends, and its player is released
        calls.clear()
        // Opening this path makes the shadow throw IOException from setDataSource.
        ShadowMediaPlayer.addException(DataSource.toDataSource("missing.wav"), IOException("no such file"))
        MediaPlayerHelper.startMediaPlayList(context, listOf("missing.wav"), callBack)
        assertEquals(State.END, state(players.last()))
        MediaPlayerHelper.stopMedia()
        // The failed list still reports its start and end, and the stopMedia after it adds no
        // callback.
        assertEquals(listOf("1,0,0", "1,3,1"), calls)
    }
}
