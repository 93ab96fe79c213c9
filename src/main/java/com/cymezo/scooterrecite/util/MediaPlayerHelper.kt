/*
 * Plays audio through one shared MediaPlayer held in this object, from a raw resource id, a path
 * or URL, or a list of paths played in order. Each start method first calls stopMedia, so the
 * previous player is stopped and released before the field is replaced. Progress goes to
 * MediaPlayCallBack as (type, state, position) with literal numbers: 0 when a list begins, 4 with
 * the new index on each next item, 3 at the end, and 2 when stopMedia interrupts.
 */
package com.cymezo.scooterrecite.util

import android.content.Context
import android.media.MediaPlayer
import android.util.Log

object MediaPlayerHelper {

    /**
     * The one tracked player; null whenever nothing is playing, and set back to null after every
     * release.
     */
    private var mediaPlayer: MediaPlayer? = null

    private var callBack: MediaPlayCallBack? = null

    /**
     * Non-null only while a list is active; stopMedia uses this to decide which stop callbacks to
     * send.
     */
    private var audioPlayIdList: List<String>? = null
    private var currentListIndex = 0

    fun getDuration(): Int? {
        return mediaPlayer?.duration
    }

    fun play(context: Context, res: Int) {
        // Creates an untracked player that releases itself when done, so several can overlap and
        // stopMedia never affects them.
        MediaPlayer.create(context, res).apply { setOnCompletionListener { it.release() } }.start()
    }

    fun startMedia(
        context: Context?, audioId: Int,
        soundPlayCallBack: MediaPlayCallBack? = null
    ) {
        stopMedia()

        mediaPlayer = MediaPlayer.create(context, audioId)

        mediaPlayer?.start()
        callBack = soundPlayCallBack

        // The player is released and the field cleared before the callback runs, so a callback
        // that starts new audio finds no old player to stop.
        mediaPlayer?.setOnCompletionListener {
            if (it != null) {
                it.stop()
                it.release()
            }
            mediaPlayer = null
            //播放结束
            callBack?.mediaPlayCallBack(1, 3, 0)
        }
    }


    fun startMedia(
        context: Context?, audioUrl: String,
        soundPlayCallBack: MediaPlayCallBack? = null
    ) {
        stopMedia()
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setDataSource(audioUrl)
        // Playback starts later, from this listener, once the asynchronous preparation finishes.
        mediaPlayer?.setOnPreparedListener {
            mediaPlayer?.start()
        }
        mediaPlayer?.prepareAsync()
        callBack = soundPlayCallBack

        mediaPlayer?.setOnCompletionListener {
            if (it != null) {
                it.stop()
                it.release()
            }
            mediaPlayer = null
            //播放结束
            callBack?.mediaPlayCallBack(1, 3, 0)
        }
    }

    fun startMediaPlayList(
        context: Context,
        playList: List<String>?,
        soundPlayCallBack: MediaPlayCallBack? = null,
        startIndex: Int = 0
    ) {
        // A null or empty list, or a start index at or past the end, returns without stopping
        // current audio or calling back.
        if (playList == null || playList.isEmpty() || startIndex >= (playList.size)) return
        stopMedia()
        callBack = soundPlayCallBack
        audioPlayIdList = mutableListOf<String>()
        audioPlayIdList = playList
        currentListIndex = startIndex
        // Example: a three-item list from index 1 reports (1,0,0) and plays item 1, then on
        // completion (1,4,2) and item 2, then (1,3,3) and the list is cleared.
        callBack?.mediaPlayCallBack(1, 0, 0)
        preparePlaylistItem(context, audioPlayIdList!![currentListIndex])
    }

    private fun preparePlaylistItem(context: Context, audioPath: String) {
        mediaPlayer = MediaPlayer()
        // setDataSource can throw on a bad path. The failure then releases the player and ends the
        // whole list with state 3 and the list size as position, just like a normal finish.
        runCatching {
            mediaPlayer?.setDataSource(audioPath)
            mediaPlayer?.setOnPreparedListener { startOnPlaylistPrepared(it) }
            mediaPlayer?.prepareAsync()
        }.onFailure {
            Log.e("MediaPlayerHelper", it.message.toString())
            mediaPlayer?.release()
            mediaPlayer = null
            //播放结束
            callBack?.mediaPlayCallBack(1, 3, audioPlayIdList!!.size)
            audioPlayIdList = null
        }

        // Set outside runCatching; a player whose source failed is already released and cleared.
        mediaPlayer?.setOnCompletionListener { playNextInList(context, it) }
    }

    private fun startOnPlaylistPrepared(mp: MediaPlayer?) {
        // Starts the shared field rather than mp; they are the same player because the listener
        // was set on the player just stored.
        mediaPlayer?.start()
    }

    private fun playNextInList(context: Context, mediaPlayer: MediaPlayer?) {
        if (mediaPlayer != null) {
            mediaPlayer.stop()
            mediaPlayer.release()
        }
        this.mediaPlayer = null

        audioPlayIdList?.let {
            // The index is incremented before the check, so after the last item it equals the list
            // size, which is the position sent with state 3.
            if (++currentListIndex < (it.size)) {
                callBack?.mediaPlayCallBack(1, 4, currentListIndex)
                preparePlaylistItem(context, it[currentListIndex])
            } else {
                //播放结束
                callBack?.mediaPlayCallBack(1, 3, it.size)
                audioPlayIdList = null
            }
        }
    }

    fun stopMedia() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
            // Clearing callBack here means the (0,2,-1) call below reaches the callback only when
            // no list was active; stopping a list sends (1,2,-1) instead.
            if (audioPlayIdList != null) {
                callBack?.mediaPlayCallBack(1, 2, -1)
                callBack = null
                audioPlayIdList = null
            }
            currentListIndex = 0
            callBack?.mediaPlayCallBack(0, 2, -1)
        }
    }


    interface MediaPlayCallBack {
        /**
         * 播放回调
         * @param state 状态   开始 暂停 列表播放下个
         * @param type 类型   id 或者 path
         * @param position 回调返回的位置
         */
        fun mediaPlayCallBack(
            type: Int,
            state: Int,
            position: Int,
        )

        companion object {
            /**
             * mediaPlay播放回调 播放
             */
            const val STATE_PLAY = 0

            /**
             * mediaPlay播放回调 停止
             */
            const val STATE_STOP = 1

            /**
             * mediaPlay播放回调 开始
             */
            const val STATE_START = 2

            /**
             * mediaPlay播放回调 中断
             */
            const val STATE_CUT = 3

            /**
             * mediaPlay播放回调 暂停
             */
            const val STATE_PAUSE = 4

            /**
             * mediaPlay播放回调 ID
             */
            const val TYPE_ID = 0

            /**
             * mediaPlay播放回调 PATH
             */
            const val TYPE_PATH = 1
        }
    }
}
