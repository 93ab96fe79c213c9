/*
 * Lets the user take a photo or pick an image, copies it into a cache file and starts CropActivity
 * with it. The language and dirId extras are passed on to CropActivity unchanged, except that
 * language 3 shows a language picker and starts as 1. Both sources end in onActivityResult, which
 * writes to the same cache file name each time, so each new import overwrites the previous image.
 */
package com.cymezo.scooterrecite.ui.camera.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.util.toast
import java.io.File

/**
 * Photo import, step 1: take a photo with the device's camera app or pick an image, then crop it
 * (CropActivity). Language 1 is Chinese, 2 English; 3 (the import entries that don't fix one)
 * lets the user choose here, Chinese first.
 */
class CameraActivity : BaseActivity<BaseViewModel>() {

    companion object {
        private const val REQUEST_CAMERA = 1
        private const val REQUEST_PICK = 2

        /**
         * dirId defaults to -1, the same value initParam falls back to when the extra is missing.
         */
        fun actionStart(context: Context, language: Int, dirId: Int = -1) {
            context.startActivity(Intent(context, CameraActivity::class.java).apply {
                putExtra("language", language)
                putExtra("dirId", dirId)
            })
        }

        /**
         * Shortcut that always passes dirId -1.
         */
        fun start(context: Context, language: Int) = actionStart(context, language)
    }

    private var language = 1
    private var dirId = -1

    override fun layoutId(): Int = R.layout.activity_camera_layout

    override fun initParam() {
        language = intent.getIntExtra("language", 1)
        dirId = intent.getIntExtra("dirId", -1)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Language 3 only decides whether the picker is shown; it becomes 1 before anything else
        // reads it, so CropActivity never receives 3.
        val chooseLanguage = language == 3
        if (chooseLanguage) language = 1
        findViewById<View>(R.id.languageLayout).visibility = if (chooseLanguage) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.chineseTv).setOnClickListener { language = 1; showLanguage() }
        findViewById<TextView>(R.id.englishTv).setOnClickListener { language = 2; showLanguage() }
        showLanguage()
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<View>(R.id.takePhotoBtn).setOnClickListener {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // resolveActivity gives null when no installed app handles the capture intent, and
            // starting the intent then would throw ActivityNotFoundException.
            if (intent.resolveActivity(packageManager) == null) {
                toast("没有可用的相机，请从相册选择")
            } else {
                startActivityForResult(intent, REQUEST_CAMERA)
            }
        }
        findViewById<View>(R.id.pickPhotoBtn).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK)
        }
    }

    private fun showLanguage() {
        findViewById<TextView>(R.id.chineseTv).setTextColor(if (language == 1) Color.BLACK else Color.parseColor("#99303133"))
        findViewById<TextView>(R.id.englishTv).setTextColor(if (language == 2) Color.BLACK else Color.parseColor("#99303133"))
    }

    override fun initData() {
    }

    override fun createObserver() {
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or pick, or a reply without data, returns silently without a toast.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val file = File(cacheDir, "ocr_photo.jpg")
        // Any exception while reading or writing becomes false through getOrDefault, so the user
        // gets the failure toast instead of a crash.
        val saved = kotlin.runCatching {
            when (requestCode) {
                // Without an output file the camera app hands back the photo itself.
                REQUEST_CAMERA -> {
                    // A missing extra, or one that is not a Bitmap, gives false rather than an
                    // exception.
                    val bitmap = data.extras?.get("data") as? Bitmap ?: return@runCatching false
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                    true
                }
                REQUEST_PICK -> {
                    val uri = data.data ?: return@runCatching false
                    // If openInputStream returns null, the !! throws, and runCatching turns that
                    // into false.
                    contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                    true
                }
                else -> false
            }
        }.getOrDefault(false)
        if (saved) {
            CropActivity.actionStart(this, file.absolutePath, language, dirId)
        } else {
            toast("读取图片失败，请重试")
        }
    }
}
