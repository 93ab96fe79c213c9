/*
 * Builds a share image from the recite content. The content RecyclerView is drawn to a bitmap, an
 * image view is resized to match it, and then the enclosing scroll view is captured. When not
 * reciting, this goes through shareImg and opens a share popup; while reciting, it goes through
 * shareImg2 and is uploaded through the common view model instead.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.ui.home.dialog.ShareDialog
import com.cymezo.scooterrecite.util.ScreenshotUtil
import com.cymezo.scooterrecite.util.captureView
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.io.File

class ShareCoroutine(private val activity: ReciteMainActivity) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // The two branches differ in target views and layout param types: ConstraintLayout for
        // shareImg and LinearLayout for shareImg2. The casts must match each parent.
        if (!getIsReciting(activity)) {
            val bitmap = activity.findViewById<RecyclerView>(R.id.contentRecyclerView)
                .captureView()
            // Sizing the image view to the bitmap lets the later scroll view capture include the
            // whole content at full size.
            activity.findViewById<ImageView>(R.id.shareImg).layoutParams =
                (activity.findViewById<ImageView>(R.id.shareImg).layoutParams as ConstraintLayout.LayoutParams)
                    .apply {
                        width = bitmap.width
                        height = bitmap.height
                    }
            activity.findViewById<ImageView>(R.id.shareImg).setImageBitmap(bitmap)
            // The short pause gives the view time to lay out with its new size before the scroll
            // view is captured.
            delay(100)
            showShareDialog()
        } else {
            val bitmap = activity.findViewById<RecyclerView>(R.id.contentRecyclerView)
                .captureView()
            activity.findViewById<ImageView>(R.id.shareImg2).layoutParams =
                (activity.findViewById<ImageView>(R.id.shareImg2).layoutParams as LinearLayout.LayoutParams).apply {
                    width = bitmap.width
                    height = bitmap.height
                }
            activity.findViewById<ImageView>(R.id.shareImg2).setImageBitmap(bitmap)
            delay(100)
            saveShareImage()
        }
    }

    private fun showShareDialog() {
        val bitmap =
            ScreenshotUtil.captureScrollView(activity.findViewById<NestedScrollView>(R.id.shareScrollview))
        // A null capture shows nothing.
        if (bitmap != null) {
            val dialog = ShareDialog(activity)
            dialog.setShareData(bitmap)
            XPopup.Builder(activity)
                .asCustom(dialog)
                .show()
        }
    }

    private fun saveShareImage() {
        val bitmap =
            ScreenshotUtil.captureScrollView(activity.findViewById<NestedScrollView>(R.id.shareScrollview2))
        if (bitmap != null) {
            // The same file name under Config.BASE_FOLDER_NAME is used for every upload.
            val file = File(Config.BASE_FOLDER_NAME, "share.jpg")
            // The upload also carries the system flag, chapter id and book type, which are read
            // from the activity.
            activity.getReciteCommonViewModel().uploadShareImage(
                e.d.a.a.a.a_4.a(bitmap, file), getIsSys(activity), getChapterId(activity),
                getBookType(activity)
            )
        }
    }
}
