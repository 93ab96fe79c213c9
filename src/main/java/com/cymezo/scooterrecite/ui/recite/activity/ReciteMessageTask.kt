/*
 * Handles one recitation message from the socket on the UI thread. It stores the parsed result on
 * the activity, passes it to the text adapter, refreshes the view and then acts on the result's
 * status. On "time out" it pauses the timer and asks whether to go on. On "end" and "client end"
 * it saves the result, caches it in ReciteViewModel and requests chapter statistics. Any exception
 * is caught and the message goes to e1.E, so nothing escapes run.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.blankj.utilcode.util.c0
import com.blankj.utilcode.util.e1
import com.blankj.utilcode.util.g0
import com.cymezo.baselib.ext.toReadableString
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteViewModel
import e.f.a.c

class ReciteMessageTask(
    private val client: ReciteWebSocketClient,
    private val message: String?,
) : Runnable {
    override fun run() {
        try {
            g0.l(message?.toReadableString())
            // The result is kept on the activity because the dialog callbacks below read it again
            // later, when a button is tapped.
            client.activity.reciteResult = c0.h(message, ReciteResultEntity::class.java)
            // A null result throws here and lands in the catch, so the adapter and the view are
            // never updated.
            client.activity.reciteTextAdapter.setResult(client.activity.reciteResult!!)
            client.activity.updateReciteView()
            // With no status, work stops after the view refresh. Statuses other than the three
            // below are ignored.
            val status = client.activity.reciteResult?.status ?: return
            when (status) {
                "time out" -> {
                    client.activity.stopReciteTimer()
                    // The dialog says no sound has been heard for over 15 seconds and offers to
                    // end or continue the recitation.
                    val customDialog = CustomDialog(
                        client.activity,
                        "嗨！",
                        "已经超过15s没有听到声音啦！\n是否还要继续?",
                        "结束背诵",
                        "继续背诵")
                    customDialog.setClickListener(object : CustomDialog.CustomDialogCallback {
                        // Ending here requests statistics for this task id, while the "end" branch
                        // requests them per chapter.
                        override fun onCancel() {
                            client.activity.stopRecite()
                            client.activity.resetReciteState()
                            client.activity.getViewModel<ReciteViewModel>()
                                .setReciteCache(client.activity.classId,
                                    client.activity.chapterId,
                                    client.activity.reciteResult,
                                    client.activity.textList)
                            client.activity.getViewModel<ReciteViewModel>()
                                .getReciteStatisticsByTask(client.activity.classId,
                                    client.activity.chapterId,
                                    client.activity.reciteResult?.task_id!!)
                        }

                        override fun onConfirm() {
                            // Continuing reuses the same task id, restarts the timer and opens a
                            // new socket connection.
                            client.activity.continueRecite(client.activity.reciteResult?.task_id!!)
                            client.activity.startReciteTimer()
                            client.activity.connectWebSocket()
                        }
                    })
                    c.a_2(client.activity).K(false).J(false).r(customDialog).M()
                }
                "end" -> {
                    client.activity.stopReciteTimer()
                    client.activity.stopRecite()
                    client.activity.saveReciteResult(client.activity.reciteResult)
                    client.activity.getViewModel<ReciteViewModel>()
                        .setReciteCache(client.activity.classId,
                            client.activity.chapterId,
                            client.activity.reciteResult,
                            client.activity.textList)
                    client.activity.getViewModel<ReciteViewModel>()
                        .getReciteStatisticsByChapter(client.activity.classId,
                            client.activity.chapterId)
                }
                "client end" -> {
                    client.activity.stopReciteTimer()
                    client.activity.saveReciteResult(client.activity.reciteResult)
                    client.activity.getViewModel<ReciteViewModel>()
                        .setReciteCache(client.activity.classId,
                            client.activity.chapterId,
                            client.activity.reciteResult,
                            client.activity.textList)
                    client.activity.getViewModel<ReciteViewModel>()
                        .getReciteStatisticsByChapter(client.activity.classId,
                            client.activity.chapterId)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            e1.E(message?.toReadableString())
        }
    }

}
