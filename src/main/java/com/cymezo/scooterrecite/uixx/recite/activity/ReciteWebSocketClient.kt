/*
 * Bridges a recitation WebSocket session to XiaoxueReciteMainActivity, moving every socket
 * callback onto the main thread before it touches the activity. On open, the handshake status
 * decides between starting recording and reconnecting, with a shared retry counter capping the
 * attempts. Each incoming message is stored on the activity and refreshes the adapter and
 * progress. Its status string then decides whether the session ends, is cached, or asks the user
 * to continue after a timeout. Errors reset the connection state, and a close with code 1002 is
 * handed to the activity.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import android.annotation.SuppressLint
import android.os.Build
import com.blankj.utilcode.util.c0
import com.blankj.utilcode.util.e1
import com.blankj.utilcode.util.g0
import com.cymezo.baselib.ext.toDisplayText
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.util.AppUtils
import com.cymezo.scooterrecite.util.SettingStore
import e.f.a.c
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.net.URI
import javax.net.ssl.SSLParameters
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * retry is passed in by reference, so increments made here persist in the caller's holder across
 * the reconnect attempts below.
 */
class ReciteWebSocketClient(val activity: XiaoxueReciteMainActivity, private val retry: Ref.IntRef, private val uri: URI, serverUri: URI
) : WebSocketClient(serverUri) {
    override fun onOpen(handshakedata: ServerHandshake?) {
        g0.l("onOpen")
        // Java-WebSocket calls back on its own thread, so activity work is launched on
        // Dispatchers.Main.
        activity.launch (Dispatchers.Main){
            val uuid = SettingStore.uuid
            // With no stored uuid, every open uses up one remaining count, even if the handshake
            // then fails.
            if (uuid.isNullOrEmpty()){
                SettingStore.remainingCount
                SettingStore.remainingCount = SettingStore.remainingCount - 1
            }
            // 握手成功（HTTP 101）
            if (handshakedata != null && handshakedata.httpStatus == 101.toShort()) {
                activity.startRecording()
            } else {
                // Starting from 0, failures one to four reconnect; the fifth failure makes it 5
                // and stops retrying.
                retry.element += 1
                if (retry.element < 5) {
                    activity.reconnectWebSocket()
                } else {
                    e1.I("")
                }
            }
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onMessage(message: String?) {
        g0.l("onMessage")
        activity.runOnUiThread {
            try {
                g0.l(message?.toDisplayText())
                // The result is stored first and then read back; if it is null, the !! below
                // throws and the catch handles it.
                activity.setReciteResult(c0.h(message, ReciteResultEntity::class.java))
                activity.getReciteAdapter().updateResult(activity.getReciteResult()!!)
                activity.updateProgress(
                    activity.getReciteResult()?.current_p_world_index,
                    activity.getReciteResult()?.current_paragraph
                )
                // Any other status, or null, only updates the adapter and progress above.
                when (activity.getReciteResult()?.status) {
                    "end" -> {
                        // A server-side end stops the timer, resets state, shows the result and
                        // then caches progress for this chapter and book.
                        activity.stopTimer()
                        activity.resetReciteState()
                        activity.showResult(activity.getReciteResult())   //显示结束弹窗
                        activity.getViewModel().setReciteCache(
                            activity.getChapterId(),
                            activity.getBookId(),
                            activity.getReciteResult(),
                            activity.getRecitedSentences()
                        )
                    }
                    "client end" -> {
                        // 不需要显示结束弹窗
                        activity.stopTimer()
                        // A client-initiated end keeps the current state and only stops the timer
                        // and caches.
                        activity.getViewModel().setReciteCache(
                            activity.getChapterId(),
                            activity.getBookId(),
                            activity.getReciteResult(),
                            activity.getRecitedSentences()
                        )
                    }
                    "time out" -> {
                        // After a timeout, the timer is stopped before asking the user whether to
                        // go on.
                        activity.stopTimer()
                        val myCustomDialog = CustomDialog(
                            activity,
                            "嗨！",
                            "已经超过15s没有听到声音啦！\n是否还要继续?",
                            "结束背诵",
                            "继续背诵"
                        )
                        myCustomDialog.setClickListener(object : CustomDialog.CustomDialogCallback {
                            override fun onRestartRecite() {
                                // This choice resets state, stops recording, caches progress and
                                // sets reciting back to true.
                                activity.resetReciteState()
                                activity.stopRecording()
                                activity.getViewModel().setReciteCache(
                                    activity.getChapterId(),
                                    activity.getBookId(),
                                    activity.getReciteResult(),
                                    activity.getRecitedSentences()
                                )
                                activity.reciting = true
                            }

                            override fun onEndRecite() {
                                // The other choice requires a non-null task_id, then finishes and
                                // reconnects.
                                activity.uploadTaskId(activity.getReciteResult()?.task_id!!)
                                activity.finishRecite()
                                activity.reconnectWebSocket()
                            }
                        })
                        c.a_2(activity)
                            .Q(false)
                            .K(false)
                            .J(false)
                            .r(myCustomDialog).M()
                    }
                }
            } catch (e: Exception) {
                // Any exception in the handling above is caught here, so a bad message cannot
                // break the UI-thread runnable.
                e1.E(message?.toDisplayText())
            }
        }


    }

    override fun onSetSSLParameters(sslParameters: SSLParameters?) {
        // The base hook enables endpoint identification on the SSL parameters, an Android API
        // available only from N (API 24), so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.onSetSSLParameters(sslParameters)
        }
    }

    /**
     * A socket error hides loading and resets the connection state so that a new connection can be
     * attempted.
     */
    override fun onError(ex: Exception?) {
        activity.launch (Dispatchers.Main       ){
            activity.hideLoading()
            activity.resetConnectState()
            AppUtils.showToast("链接服务器异常，请稍后再试")
        }
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        g0.l("onClose:code:$code,reason:$reason,remote:$remote")
        activity.launch (Dispatchers.Main       ){
            // 1002 is the WebSocket protocol-error close code; all other close codes are only
            // logged.
            if (code == 1002) {
                activity.onProtocolClosed()
            }
        }
    }
}
