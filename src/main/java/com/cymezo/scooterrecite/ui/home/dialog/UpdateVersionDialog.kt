/*
 * Shows a centered popup that offers an app update, set up through chained setters that store
 * values read later by onCreate and download. onCreate fills the version, description and size
 * texts and wires the buttons. Tapping OK hides both buttons, shows the updating button and calls
 * download, which asks APKUtil to fetch the APK to the given path. The listener callbacks then
 * drive the progress bar and text, install and close on success, toast and close on failure, and
 * restore the buttons on cancel.
 */
package com.cymezo.scooterrecite.ui.home.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.google.android.material.button.MaterialButton
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.util.APKUtil
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.core.CenterPopupView

class UpdateVersionDialog(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_update_version
    }

    private var versionName: String? = null
    private var versionCode: Int? = null
    /**
     * When true the cancel button is hidden, both when the popup is built and again after a
     * cancelled download.
     */
    private var isForeceUpdate = false
    private var url: String? = null
    private var description: String? = null
    private var size: String? = null
    private var downLoadPath: String? = null

    /**
     * Each setter returns this so calls chain, e.g.
     * UpdateVersionDialog(context).setApkUrl(url).setVersionCode(13).setDownLoadPath(path).
     */
    fun setApkUrl(url: String): UpdateVersionDialog {
        this.url = url
        return this
    }

    fun setDescription(description: String): UpdateVersionDialog {
        this.description = description
        return this
    }

    fun setForceUpdate(isForece: Boolean): UpdateVersionDialog {
        this.isForeceUpdate = isForece
        return this
    }


    fun setSize(size: String): UpdateVersionDialog {
        this.size = size
        return this
    }

    fun setVersionCode(versionCode: Int): UpdateVersionDialog {
        this.versionCode = versionCode
        return this
    }

    fun setVersionName(versionName: String): UpdateVersionDialog {
        this.versionName = versionName
        return this
    }

    fun setDownLoadPath(downLoadPath: String): UpdateVersionDialog {
        this.downLoadPath = downLoadPath
        return this
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        // The texts are set only here, so setter calls made after this runs do not change what is
        // shown.
        super.onCreate()
        findViewById<TextView>(R.id.versionTV).text = "V$versionName"
        findViewById<TextView>(R.id.messageTV).text = "更新内容：\n${description}"
        findViewById<TextView>(R.id.sizeTv).text = "文件大小：${size}"
        if (isForeceUpdate) { //强制更新
            findViewById<MaterialButton>(R.id.cancelBtn).visibility = View.GONE
        } else {
            findViewById<MaterialButton>(R.id.cancelBtn).visibility = View.VISIBLE
        }
        findViewById<MaterialButton>(R.id.cancelBtn).setOnClickListener {
            dismiss()
        }
        findViewById<MaterialButton>(R.id.okBtn).setOnClickListener {
            // With okBtn gone it cannot be tapped again while the download runs.
            findViewById<MaterialButton>(R.id.cancelBtn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.okBtn).visibility = View.GONE
            findViewById<MaterialButton>(R.id.updatingBtn).visibility = View.VISIBLE
            download()
        }
    }


    /**
     * Example: installed code 12 with offered code 12 returns at once, while offered code 13 goes
     * on to the download.
     */
    private fun download() {
        // Only download when the offered version is newer than the installed one
        if (APKUtil.getVersionCode(context) >= versionCode!!) return
        // Both the URL and the destination path must be set for APKUtil.downloadApk to be called.
        if (null != downLoadPath && url != null) {
            APKUtil.downloadApk(
                context, url!!, downLoadPath!!, object : APKUtil.DownloadListener {
                    override fun onSuccess() {
                        // Installs from the same path the APK was written to.
                        AppUtils.installApp(downLoadPath)
                        dismiss()
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onProgress(progress: Int) {
                        findViewById<ProgressBar>(R.id.progressBar).progress = progress
                        // The same value is shown with a percent sign, e.g. 42 becomes 42%.
                        findViewById<TextView>(R.id.progressTv).text = "$progress%"
                    }

                    override fun onFaile() {
                        toast("下载异常")
                        dismiss()
                    }

                    // Returns the popup to its pre-download layout: progress 0, OK back, updating
                    // button gone, and cancel shown again unless the update is forced, matching
                    // onCreate.
                    override fun onCancel() {
                        toast("取消下载")
                        findViewById<ProgressBar>(R.id.progressBar).progress = 0
                        findViewById<TextView>(R.id.progressTv).text = "0%"
                        if (isForeceUpdate) { //强制更新
                            findViewById<MaterialButton>(R.id.cancelBtn).visibility = View.GONE
                        } else {
                            findViewById<MaterialButton>(R.id.cancelBtn).visibility = View.VISIBLE
                        }
                        findViewById<MaterialButton>(R.id.okBtn).visibility = View.VISIBLE
                        findViewById<MaterialButton>(R.id.updatingBtn).visibility = View.GONE
                    }

                })
        }
    }
}
