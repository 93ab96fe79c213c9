/*
 * Socket client for a recitation session that forwards each callback to its ReciteMainActivityNew.
 * It switches to the main thread first, because these callbacks arrive on another thread. A
 * handshake status of 101 hides the loading view and starts recitation. Any other status, or no
 * handshake, raises the shared retry count and reconnects until the count reaches 5. Messages go
 * to ReciteMessageTask on the UI thread, and close or error events hide the loading view.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import android.annotation.SuppressLint
import android.os.Build
import com.blankj.utilcode.util.e1
import com.blankj.utilcode.util.g0
import com.cymezo.scooterrecite.util.UserSettings
import com.cymezo.scooterrecite.util.showToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.net.URI
import javax.net.ssl.SSLParameters
import kotlin.jvm.internal.Ref

class ReciteWebSocketClient(
    val activity: ReciteMainActivityNew,
    private val retryCount: Ref.IntRef,
    private val uri: URI,
    serverUri: URI,
) : WebSocketClient(serverUri) {

    override fun onSetSSLParameters(sslParameters: SSLParameters?) {
        // Below API 24 the library's default SSL parameter setup is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.onSetSSLParameters(sslParameters)
        }
    }

    override fun onOpen(handshakedata: ServerHandshake?) {
        g0.l("onOpen")
        activity.launch(Dispatchers.Main) {
            // This is a separate counter in UserSettings, lowered only when no user token is
            // stored.
            if (UserSettings.getUserToken().isNullOrEmpty()) {
                UserSettings.retryCount--
            }
            if (handshakedata != null) {
                val nStatus = handshakedata.httpStatus
                if (nStatus.toInt() == 101) {
                    activity.dismissLoading()
                    activity.startRecite()
                } else {
                    retryCount.element += 1
                    // For example, a count already at 4 becomes 5, so no further reconnect is
                    // attempted.
                    if (retryCount.element < 5) {
                        activity.connectWebSocket()
                    } else {
                        e1.I("")
                    }
                }
            } else {
                retryCount.element += 1
                if (retryCount.element < 5) {
                    activity.connectWebSocket()
                } else {
                    e1.I("")
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onMessage(msg: String?) {
        g0.l("onMessage")
        // ReciteMessageTask touches views, so it must run on the UI thread and not on the socket's
        // thread.
        activity.runOnUiThread(ReciteMessageTask(this, msg))
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        g0.l("onClose:code:$code,reason:$reason,remote:$remote")
        activity.launch(Dispatchers.Main) {
            activity.dismissLoading()
            // 1002 is the WebSocket protocol-error close code. Only that code finishes the
            // recitation; other closes just hide the loading view.
            if (code == 1002) {
                activity.finishRecite()
            }
        }
    }

    override fun onError(error: Exception?) {
        activity.launch(Dispatchers.Main) {
            activity.dismissLoading()
            // The toast reads that the server connection failed and to try again later.
            activity.showConnectError()
            showToast("链接服务器异常，请稍后再试")
        }
    }
}
