/*
 * Builds a share image. It captures the content list into an ImageView that is resized to the
 * bitmap, waits, and then captures the scroll view around it. getMoving() selects which layout is
 * used. In one branch, the capture and a share.jpg File under Config.BASE_FOLDER_NAME go through
 * e.d.a.a.a.a to uploadShareImage with the text's isSys, textId and textType. In the other branch,
 * a ShareDialog holding the capture is given to an XPopup builder. Because it touches views, it
 * has to run on the main thread.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.ui.home.dialog.ShareDialog
import com.cymezo.scooterrecite.util.captureNestedScrollView
import com.cymezo.scooterrecite.util.captureView
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.delay
import java.io.File

internal class ShareImageCapture(
    private val activity: ReciteEnglishMainActivity
) {
    suspend fun run() {
        if (activity.getMoving()) {
            val contentRecyclerView = activity.findViewById<RecyclerView>(R.id.contentRecyclerView)
            val bitmap = captureView(contentRecyclerView)
            // The cast works only while shareImg2's parent is a LinearLayout; any other parent
            // throws ClassCastException.
            val params = activity.findViewById<ImageView>(R.id.shareImg2).layoutParams as LinearLayout.LayoutParams
            params.width = bitmap.width
            params.height = bitmap.height
            activity.findViewById<ImageView>(R.id.shareImg2).layoutParams = params
            activity.findViewById<ImageView>(R.id.shareImg2).setImageBitmap(bitmap)
            // Suspends for 100 ms so the resized ImageView can be laid out and drawn before the
            // scroll view is captured.
            delay(100)

            val shareBitmap = captureNestedScrollView(activity.findViewById(R.id.shareScrollview2))
            // When captureNestedScrollView returns null, nothing is uploaded.
            shareBitmap?.let {
                val f = File(Config.BASE_FOLDER_NAME, "share.jpg")
                activity.reciteCommonViewmodel.uploadShareImage(
                    e.d.a.a.a.a(it, f), activity.isSys, activity.textId, activity.textType
                )
            }
        } else {
            val contentRecyclerView = activity.findViewById<RecyclerView>(R.id.contentRecyclerView)
            val bitmap = captureView(contentRecyclerView)
            // Unlike the other branch, this branch expects shareImg to sit in a ConstraintLayout.
            val params = activity.findViewById<ImageView>(R.id.shareImg).layoutParams as ConstraintLayout.LayoutParams
            params.width = bitmap.width
            params.height = bitmap.height
            activity.findViewById<ImageView>(R.id.shareImg).layoutParams = params
            activity.findViewById<ImageView>(R.id.shareImg).setImageBitmap(bitmap)
            delay(100)

            val shareBitmap = captureNestedScrollView(activity.findViewById(R.id.shareScrollview))
            // When the capture is null, no dialog is built.
            shareBitmap?.let {
                val dialog = ShareDialog(activity)
                dialog.setShareImage(it)
                XPopup.Builder(activity).asCustom(dialog).K()
            }
        }
    }
}
