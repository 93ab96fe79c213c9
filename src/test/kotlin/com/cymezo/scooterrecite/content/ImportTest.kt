package com.cymezo.scooterrecite.content

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.ui.camera.activity.CameraActivity
import com.cymezo.scooterrecite.ui.camera.activity.CropActivity
import com.cymezo.scooterrecite.ui.camera.activity.ShootReciteActivity
import com.cymezo.scooterrecite.ui.recite.activity.EditClassTextActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.ui.userImport.activity.HandInputActivity
import com.cymezo.scooterrecite.ui.userImport.activity.MoveToDirActivity
import com.cymezo.scooterrecite.ui.userImport.fragment.ImportContentFragment
import com.cymezo.scooterrecite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.UserText
import server.contentState
import server.registerImageText
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImportTest {

    private fun texts(token: String) = contentState(backend).chapters.values.filter { it.userId == backend.users[token]!!.get("id").asInt }

    private fun seedText(token: String, title: String): UserText {
        val userId = backend.users[token]!!.get("id").asInt
        return UserText(contentState(backend).ids.incrementAndGet(), userId, title, listOf("白日依山尽，黄河入海流。"), 1, 0)
            .also { contentState(backend).chapters[it.id] = it }
    }

    @Test
    fun handTypedTextIsCreatedAndListed() {
        val token = login("token-import-hand")
        val input = Robolectric.buildActivity(HandInputActivity::class.java).setup().get()
        input.findViewById<View>(R.id.justImportBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(input.isFinishing)
        assertTrue(texts(token).isEmpty())

        // each language takes only its own script
        val textEt = input.findViewById<EditText>(R.id.textEt)
        textEt.text.append("a")
        assertEquals("", textEt.text.toString())
        input.findViewById<View>(R.id.rlEnglish).performClick()
        textEt.text.append("汉")
        assertEquals("", textEt.text.toString())
        input.findViewById<View>(R.id.rlChinese).performClick()

        textEt.setText("床前明月光，疑是地上霜。")
        input.findViewById<View>(R.id.justImportBtn).performClick()
        waitUntil { input.isFinishing }
        val text = texts(token).single { it.details == listOf("床前明月光，疑是地上霜。") }
        assertEquals("床前明月光", text.title)

        val tab = host(ImportContentFragment())
        waitUntil { tab.shows("床前明月光") }
    }

    @Test
    fun importAndReciteOpensTheReciteScreen() {
        val token = login("token-import-recite")
        val input = Robolectric.buildActivity(HandInputActivity::class.java).setup().get()
        input.findViewById<EditText>(R.id.titleEt).setText("登鹳雀楼")
        input.findViewById<EditText>(R.id.textEt).setText("白日依山尽")
        input.findViewById<View>(R.id.importAndReciteBtn).performClick()
        waitUntil { input.isFinishing }
        val next = shadowOf(input).nextStartedActivity
        assertEquals(ReciteMainActivity::class.java.name, next.component!!.className)
        assertEquals(texts(token).single { it.title == "登鹳雀楼" }.id, next.getIntExtra("id", -1))
        assertEquals(0, next.getIntExtra("isSys", -1))
    }

    @Test
    fun folderIsCreatedRenamedGetsATextAndIsDeleted() {
        val token = login("token-import-dir")
        val text = seedText(token, "登鹳雀楼")
        val tab = host(ImportContentFragment())
        waitUntil { tab.shows("登鹳雀楼") }
        tab.findViewById<View>(R.id.importBtn).performClick()
        tab.popup().findViewById<View>(R.id.createNewDir).performClick()
        tab.popup().findViewById<EditText>(R.id.dirNameEt).setText("语文")
        tab.popup().findViewById<View>(R.id.rightBtn).performClick()
        waitUntil { tab.shows("语文") }
        val dir = contentState(backend).dirs.values.single { it.name == "语文" }

        tab.clickInRow("语文", R.id.moreImg)
        tab.popup().findViewById<View>(R.id.editTv).performClick()
        tab.popup().findViewById<EditText>(R.id.dirNameEt).setText("古诗")
        tab.popup().findViewById<View>(R.id.rightBtn).performClick()
        waitUntil { tab.shows("古诗") }

        val move = Robolectric.buildActivity(MoveToDirActivity::class.java, Intent().putExtra("chapterId", text.id)).setup().get()
        move.clickRow("古诗")
        move.findViewById<View>(R.id.okBtn).performClick()
        waitUntil { text.dirId == dir.id }

        tab.clickInRow("古诗", R.id.moreImg)
        tab.popup().findViewById<View>(R.id.deleteTv).performClick()
        waitUntil { contentState(backend).dirs.isEmpty() }
        assertEquals(0, text.dirId)
    }

    @Test
    fun editedTextKeepsItsNewContent() {
        val token = login("token-import-edit")
        val text = seedText(token, "登鹳雀楼")
        val edit = Robolectric.buildActivity(EditClassTextActivity::class.java, Intent().putExtra("id", text.id)).setup().get()
        waitUntil { edit.findViewById<EditText>(R.id.titleEt).text.toString() == "登鹳雀楼" }
        edit.findViewById<EditText>(R.id.textEt).setText("欲穷千里目，更上一层楼。")
        edit.findViewById<View>(R.id.confirmEditBtn).performClick()
        waitUntil { text.details == listOf("欲穷千里目，更上一层楼。") }
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun photoIsRecognisedAndImported() {
        val token = login("token-import-photo")
        val image = File.createTempFile("page", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)) }
        backend.registerImageText(image.readBytes(), listOf("春眠不觉晓，", "处处闻啼鸟。"))
        val camera = Robolectric.buildActivity(CameraActivity::class.java, Intent().putExtra("language", 1)).setup().get()
        camera.findViewById<View>(R.id.pickPhotoBtn).performClick()
        val pick = shadowOf(camera).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(camera).nextStartedActivity.action)
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val crop = Robolectric.buildActivity(CropActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        crop.findViewById<View>(R.id.confirmBtn).performClick()
        waitUntil { shadowOf(crop).peekNextStartedActivity() != null }
        val shoot = Robolectric.buildActivity(ShootReciteActivity::class.java, shadowOf(crop).nextStartedActivity).setup().get()
        waitUntil { shoot.shows("春眠不觉晓，\n处处闻啼鸟。") }
        shoot.findViewById<View>(R.id.justImportBtn).performClick()
        waitUntil { texts(token).any { it.details == listOf("春眠不觉晓，\n处处闻啼鸟。") } }
        waitUntil { shoot.isFinishing }
    }
}
