/*
 * Holds one shared ExoPlayer in a singleton so callers can load audio from a raw resource, a
 * single url or a list of urls, and then play, pause or change its speed. Every load method first
 * calls stop to release the previous player, builds a new SimpleExoPlayer, sets and prepares its
 * media, and then adds a listener that passes each playback state change to an optional callback.
 * pause, start() and setSpeed act on whichever player was built last, and do nothing before the
 * first load.
 */
package com.cymezo.scooterrecite.util.recordUtil

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.RawResourceDataSource

object ExoPlayerHelper {
        /**
         * Null until the first load; each load method puts a freshly built player here.
         */
        var mExoPlayer: SimpleExoPlayer? = null

    /**
     * Declared as a fun interface so callers can pass a lambda; state is the Player.STATE_* value
     * received in onPlaybackStateChanged.
     */
    fun interface ExoPlayCallBack{
        fun onPlayCallBack(state:Int)
    }

    /**
     * Adds the listener only to the current player; the next load builds a new player, and this
     * listener does not carry over to it.
     */
    fun addStateListener(callback: ExoPlayCallBack?=null){
        mExoPlayer?.addListener(
            object : Player.EventListener{
                override fun onPlaybackStateChanged(state: Int) {
                    callback?.onPlayCallBack(state)
                }

            }
        )
    }

    private fun getUriById(context: Context, rawId: Int) =
        Uri.parse("android.resource://${context.packageName}/${rawId}")

    fun pause() {
        mExoPlayer?.pause()
    }

    /**
     * Loads the raw resource without starting playback; the exception is thrown when the resource
     * cannot be opened.
     */
    @Throws(RawResourceDataSource.RawResourceDataSourceException::class)
    fun prepare(context: Context, rawId: Int, callback: ExoPlayCallBack?=null) {
        stop()
        mExoPlayer = SimpleExoPlayer.Builder(context).build()
        val rawResourceDataSource = RawResourceDataSource(context)
        val uri = RawResourceDataSource.buildRawResourceUri(rawId)
        // Opening the source is what fills in rawResourceDataSource.uri, which the non-null
        // assertion below relies on.
        rawResourceDataSource.open(DataSpec(uri))
        // The factory hands back this same data source each time it is asked; it is closed once
        // its uri is read, and the player opens it again.
        val factory = DataSource.Factory { rawResourceDataSource }
        val mediaSource =
            ProgressiveMediaSource.Factory(factory, DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(rawResourceDataSource.uri!!))
        rawResourceDataSource.close()
        mExoPlayer?.setMediaSource(mediaSource)
        mExoPlayer?.prepare()
        mExoPlayer?.addListener(
            object : Player.EventListener{
                override fun onPlaybackStateChanged(state: Int) {
                    callback?.onPlayCallBack(state)
                }

            }
        )

    }

    /**
     * Loads the url without starting playback; call start() later to play it.
     */
    fun prepare(context: Context, url: String,callback: ExoPlayCallBack?=null) {
        stop()
        mExoPlayer = SimpleExoPlayer.Builder(context).build()
        mExoPlayer?.setMediaItem(MediaItem.fromUri(url))
        mExoPlayer?.prepare()
        mExoPlayer?.addListener(
            object : Player.EventListener{
                override fun onPlaybackStateChanged(state: Int) {
                    callback?.onPlayCallBack(state)
                }

            }
        )
    }

    /**
     * Speed is a multiplier, so 1f is normal speed and 2f is double speed; the one-argument
     * PlaybackParameters keeps pitch at 1.
     */
    fun setSpeed(speed:Float=1f){
        mExoPlayer?.playbackParameters= PlaybackParameters(speed)
    }

    fun start() {
        mExoPlayer?.play()
    }

    /**
     * Same loading steps as the raw prepare, but playback is requested right after prepare.
     */
    fun start(context: Context, rawId: Int, callback: ExoPlayCallBack?=null) {
        stop()
        mExoPlayer = SimpleExoPlayer.Builder(context).build()
        val rawResourceDataSource = RawResourceDataSource(context)
        val uri = RawResourceDataSource.buildRawResourceUri(rawId)
        rawResourceDataSource.open(DataSpec(uri))
        val factory = DataSource.Factory { rawResourceDataSource }
        val mediaSource =
            ProgressiveMediaSource.Factory(factory, DefaultExtractorsFactory())
                .createMediaSource(MediaItem.fromUri(rawResourceDataSource.uri!!))
        rawResourceDataSource.close()
        mExoPlayer?.setMediaSource(mediaSource)
        mExoPlayer?.prepare()
        mExoPlayer?.play()
        mExoPlayer?.addListener(
            object : Player.EventListener{
                override fun onPlaybackStateChanged(state: Int) {
                    callback?.onPlayCallBack(state)
                }

            }
        )

    }

    /**
     * Speed is applied after prepare and before play; passing isneedPlay as false leaves the
     * player prepared but paused until start() is called.
     */
    fun start(context: Context, url: String,callback: ExoPlayCallBack?=null,isneedPlay:Boolean=true,speed:Float=1f) {
        /**
         * 普通播放器提供此方法
         * */
        stop()
        mExoPlayer = SimpleExoPlayer.Builder(context).build()
        mExoPlayer?.setMediaItem(MediaItem.fromUri(url))
        mExoPlayer?.prepare()
        mExoPlayer?.playbackParameters=PlaybackParameters(speed)
        if (isneedPlay){
            mExoPlayer?.play()
        }
        mExoPlayer?.addListener(
            object : Player.EventListener{
                override fun onPlaybackStateChanged(state: Int) {
                    callback?.onPlayCallBack(state)
                }

            }
        )
    }

    /**
     * Each url becomes one playlist item in the same order, so the player moves through them one
     * after another.
     */
    fun start(
        context: Context,
        urls: List<String>,
        callback: ExoPlayCallBack?=null,
        isneedPlay:Boolean=true,
        speed:Float=1f
    ) {
        /***
         * 播放播放列表里的音频
         */
        stop()
        mExoPlayer = SimpleExoPlayer.Builder(context).build()
        val mediaItem = arrayListOf<MediaItem>()
        urls.forEach {
            mediaItem.add(MediaItem.fromUri(it))
        }
        mExoPlayer?.setMediaItems(mediaItem)
        mExoPlayer?.playbackParameters=PlaybackParameters(speed)
        mExoPlayer?.prepare()
        if (isneedPlay){
            mExoPlayer?.play()
        }
        mExoPlayer?.addListener(object : Player.EventListener{
            override fun onPlaybackStateChanged(state: Int) {
                callback?.onPlayCallBack(state)
            }
        })
    }



    /**
     * A released player cannot be used again, which is why every load method builds a new one
     * after calling this.
     */
    fun stop() {
        mExoPlayer?.stop()
        mExoPlayer?.release()
    }

}
