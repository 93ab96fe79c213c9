/*
 * A bottom sheet offering manual input, camera import or a new folder. Manual input and camera
 * import dismiss the sheet, start their activity and log a trackEvent under pageName. New folder
 * logs its event but leaves the sheet open, and passes the tap to the listener set through
 * setClickListener.
 */
package com.cymezo.scooterrecite.ui.userImport.dialog

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.camera.activity.CameraActivity
import com.cymezo.scooterrecite.ui.userImport.activity.HandInputActivity
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.core.BottomPopupView

class ChooseImportTypeDialog(
    context: Context,
) : BottomPopupView(context) {
    private var listener: OnClickListener? = null
    /**
     * This is the first argument of every trackEvent call here, so all of this popup's events are
     * logged under one page name.
     */
    val pageName = "选择导入方式弹窗"

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_import
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.closeImg).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.handInput).setOnClickListener {
            dismiss()
            trackEvent(pageName, "手动输入")
            context.startActivity(Intent(context, HandInputActivity::class.java))
        }
        findViewById<ImageView>(R.id.cameraImport).setOnClickListener {
            dismiss()
            CameraActivity.start(context, 3)
            trackEvent(pageName, "拍照导入")
        }
        findViewById<ImageView>(R.id.createNewDir).setOnClickListener {
            trackEvent(pageName, "新建文件夹")
            // The sheet is not dismissed here; if no listener was set, only the event is logged.
            listener?.onCreateDirClick()
        }
    }

    fun setClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    interface OnClickListener {
        fun onCreateDirClick()
    }
}
