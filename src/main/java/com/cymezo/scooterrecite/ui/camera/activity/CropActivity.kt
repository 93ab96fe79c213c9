/*
 * Shows the photo saved by CameraActivity in a CropImageView. On confirm it sends either the
 * framed part or the whole file to Image2World, with the language code as a plain text part. The
 * non-blank lines of the reply are joined with newlines and handed to ShootReciteActivity together
 * with language and dirId. An unsuccessful reply, an empty result or a network failure each ends
 * in a toast instead.
 */
package com.cymezo.scooterrecite.ui.camera.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.request
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.network.HttpRequestManger
import com.cymezo.scooterrecite.ui.camera.view.CropImageView
import com.cymezo.scooterrecite.util.toast
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Photo import, step 2: the user frames the text on the photo (or keeps the whole photo), it is
 * sent to the text recognition service, and the recognised text goes to ShootReciteActivity.
 */
class CropActivity : BaseActivity<BaseViewModel>() {

    companion object {
        fun actionStart(context: Context, imagePath: String, language: Int, dirId: Int = -1) {
            context.startActivity(Intent(context, CropActivity::class.java).apply {
                putExtra("imagePath", imagePath)
                putExtra("language", language)
                putExtra("dirId", dirId)
            })
        }
    }

    private var imagePath = ""
    private var language = 1
    private var dirId = -1

    override fun layoutId(): Int = R.layout.activity_crop_layout

    override fun initParam() {
        // A missing path becomes an empty string: decodeFile then yields null, the view stays
        // empty, and recognise stops at the exists check.
        imagePath = intent.getStringExtra("imagePath").orEmpty()
        language = intent.getIntExtra("language", 1)
        dirId = intent.getIntExtra("dirId", -1)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val cropView = findViewById<CropImageView>(R.id.cropView)
        BitmapFactory.decodeFile(imagePath)?.let { cropView.setImageBitmap(it) }
        findViewById<View>(R.id.cancelBtn).setOnClickListener { finish() }
        // Reset only drops the frame, so the next confirm sends the whole file.
        findViewById<View>(R.id.resetBtn).setOnClickListener { cropView.clearFrame() }
        findViewById<View>(R.id.confirmBtn).setOnClickListener { recognise(cropView) }
    }

    override fun initData() {
    }

    override fun createObserver() {
    }

    private fun recognise(cropView: CropImageView) {
        val file = File(imagePath)
        if (!file.exists()) {
            toast("读取图片失败，请重试")
            return
        }
        // The whole photo is sent as it is; a framed part is cut out and sent as JPEG.
        val bytes = cropView.cropRect()?.let { rect ->
            val bitmap = BitmapFactory.decodeFile(imagePath)
            // rect is in the image's own pixels as cropRect gives it, so it is cut from a fresh
            // full decode of the same file.
            val part = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height())
            ByteArrayOutputStream().also { part.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        } ?: file.readBytes()
        // The form field is named image and always labelled image/jpeg, whichever branch produced
        // the bytes.
        val image = MultipartBody.Part.createFormData("image", "image.jpg", bytes.toRequestBody("image/jpeg".toMediaType()))
        mViewModel.request({
            // The language is sent as its decimal digits; for example, 2 becomes the text part
            // "2".
            HttpRequestManger.apiService.Image2World(image, language.toString().toRequestBody("text/plain".toMediaType()))
        }, {
            // A null data list counts as empty, and blank lines are dropped first, so a reply of
            // only whitespace lines counts as no text.
            val lines = it.data.orEmpty().filter { line -> line.isNotBlank() }
            // Status is checked before the lines, so a failed reply shows its message, or a
            // default one, even if it carried lines.
            if (!it.isSuccess()) {
                toast(it.msg ?: "识别失败，请重试")
            } else if (lines.isEmpty()) {
                toast("没有识别到文字，请重新拍照")
            } else {
                ShootReciteActivity.actionStart(this, lines.joinToString("\n"), language, dirId)
            }
        }, {
            toast("识别失败，请检查网络后重试")
        }, true, "正在识别文字...")
    }
}
