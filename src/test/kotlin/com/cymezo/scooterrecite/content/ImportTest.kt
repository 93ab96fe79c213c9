/*
 * Robolectric tests of importing user texts: hand typing, import-and-recite, folders, moving,
 * editing, multi-page shooting and photo recognition. Each test signs in with its own token,
 * drives activities or a hosted ImportContentFragment, and checks the result in
 * contentState(backend). Seeded UserText and Folder objects are put straight into that state's
 * maps, so a test can wait on their own fields to see the backend change them. popup() always
 * returns the view added last, so each popup call reaches the newest dialog.
 */
package com.cymezo.scooterrecite.content

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.UserChapter
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.tap
import com.cymezo.scooterrecite.ui.camera.activity.CameraActivity
import com.cymezo.scooterrecite.ui.camera.activity.CropActivity
import com.cymezo.scooterrecite.ui.camera.activity.ShootReciteActivity
import com.cymezo.scooterrecite.ui.recite.activity.EditClassTextActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.ui.userImport.activity.HandInputActivity
import com.cymezo.scooterrecite.ui.userImport.activity.ImportContentDirActivity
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
import server.Folder
import server.UserText
import server.contentState
import server.registerImageText
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImportTest {

    /**
     * Only chapters owned by this token's user are kept; the !! fails if the token was never
     * registered.
     */
    private fun texts(token: String) = contentState(backend).chapters.values.filter { it.userId == backend.users[token]!!.get("id").asInt }

    /**
     * The chapter is written straight into backend state, with an id from the shared counter. Its
     * dirId is 0, which puts it outside any folder, as the folder-deletion test relies on.
     */
    private fun seedText(token: String, title: String): UserText {
        val userId = backend.users[token]!!.get("id").asInt
        return UserText(contentState(backend).ids.incrementAndGet(), userId, title, listOf("白日依山尽，黄河入海流。"), 1, 0)
            .also { contentState(backend).chapters[it.id] = it }
    }

    @Test
    fun handTypedTextIsCreatedAndListed() {
        val token = login("token-import-hand")
        val input = Robolectric.buildActivity(HandInputActivity::class.java).setup().get()
        // Importing with nothing typed must neither finish the screen nor create a chapter.
        input.findViewById<View>(R.id.justImportBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(input.isFinishing)
        assertTrue(texts(token).isEmpty())

        // each language takes only its own script
        val textEt = input.findViewById<EditText>(R.id.textEt)
        // Chinese input is the default, so a Latin letter is rejected; after switching to English,
        // a Han character is rejected too.
        textEt.text.append("a")
        assertEquals("", textEt.text.toString())
        input.findViewById<View>(R.id.rlEnglish).performClick()
        textEt.text.append("汉")
        assertEquals("", textEt.text.toString())
        // The test switches back to Chinese before typing the real text.
        input.findViewById<View>(R.id.rlChinese).performClick()

        textEt.setText("床前明月光，疑是地上霜。")
        input.findViewById<View>(R.id.justImportBtn).performClick()
        waitUntil { input.isFinishing }
        val text = texts(token).single { it.details == listOf("床前明月光，疑是地上霜。") }
        // With no title typed, the title is the text up to its first comma: "床前明月光，疑是地上霜。" gives
        // "床前明月光".
        assertEquals("床前明月光", text.title)

        // A newly hosted tab loads its list from the backend, so the new chapter must show there.
        val tab = host(ImportContentFragment())
        waitUntil { tab.shows("床前明月光") }
    }

    @Test
    fun importAndReciteOpensTheReciteScreen() {
        val token = login("token-import-recite")
        val input = Robolectric.buildActivity(HandInputActivity::class.java).setup().get()
        input.findViewById<EditText>(R.id.titleEt).setText("登鹳雀楼")
        input.findViewById<EditText>(R.id.textEt).setText("白日依山尽")
        // This button finishes the input screen and starts ReciteMainActivity for the chapter just
        // created.
        input.findViewById<View>(R.id.importAndReciteBtn).performClick()
        waitUntil { input.isFinishing }
        val next = shadowOf(input).nextStartedActivity
        assertEquals(ReciteMainActivity::class.java.name, next.component!!.className)
        assertEquals(texts(token).single { it.title == "登鹳雀楼" }.id, next.getIntExtra("id", -1))
        // User-imported chapters are opened with isSys 0.
        assertEquals(0, next.getIntExtra("isSys", -1))
    }

    @Test
    fun folderIsCreatedRenamedGetsATextAndIsDeleted() {
        val token = login("token-import-dir")
        val text = seedText(token, "登鹳雀楼")
        val tab = host(ImportContentFragment())
        waitUntil { tab.shows("登鹳雀楼") }
        // The import menu opens a popup, and "create folder" then opens a name dialog on top of
        // it.
        tab.findViewById<View>(R.id.importBtn).performClick()
        tab.popup().findViewById<View>(R.id.createNewDir).performClick()
        tab.popup().findViewById<EditText>(R.id.dirNameEt).setText("语文")
        tab.popup().findViewById<View>(R.id.rightBtn).performClick()
        waitUntil { tab.shows("语文") }
        // single() also checks that exactly one folder was created.
        val dir = contentState(backend).dirs.values.single { it.name == "语文" }

        tab.clickInRow("语文", R.id.moreImg)
        tab.popup().findViewById<View>(R.id.editTv).performClick()
        tab.popup().findViewById<EditText>(R.id.dirNameEt).setText("古诗")
        tab.popup().findViewById<View>(R.id.rightBtn).performClick()
        waitUntil { tab.shows("古诗") }

        // MoveToDirActivity is opened for the seeded chapter through the chapterId extra.
        val move = Robolectric.buildActivity(MoveToDirActivity::class.java, Intent().putExtra("chapterId", text.id)).setup().get()
        move.clickRow("古诗")
        move.findViewById<View>(R.id.okBtn).performClick()
        // The backend updates the seeded object in place, so its dirId can be polled directly.
        waitUntil { text.dirId == dir.id }

        tab.clickInRow("古诗", R.id.moreImg)
        tab.popup().findViewById<View>(R.id.deleteTv).performClick()
        // Deleting the folder keeps its chapter and sets the chapter's dirId back to 0.
        waitUntil { contentState(backend).dirs.isEmpty() }
        assertEquals(0, text.dirId)
    }

    @Test
    fun folderImportsIntoItselfAndDeletesTheChapterItsDialogShows() {
        val token = login("token-import-in-dir")
        val dir = Folder(contentState(backend).ids.incrementAndGet(), backend.users[token]!!.get("id").asInt, "语文")
            .also { contentState(backend).dirs[it.id] = it }
        // The folder screen receives the folder as a UserChapter in the "dir" extra.
        val screen = Robolectric.buildActivity(ImportContentDirActivity::class.java,
            Intent().putExtra("dir", UserChapter(id = dir.id, name = dir.name))).setup()
        waitUntil { screen.get().shows("去导入") }
        val emptyButton = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT collects views whose text contains the phrase, and single()
        // requires exactly one match inside the status view.
        screen.get().findViewById<View>(R.id.statusView).findViewsWithText(emptyButton, "去导入", View.FIND_VIEWS_WITH_TEXT)
        emptyButton.single().performClick()
        // The import screen opened from an empty folder is told which folder to import into.
        assertEquals(dir.id, shadowOf(screen.get()).nextStartedActivity.getIntExtra("dirId", -1))

        // The chapter is seeded after the screen opened, so pause/resume is what reloads the list
        // to show it.
        val kept = seedText(token, "静夜思").apply { dirId = dir.id }
        screen.pause().resume()
        waitUntil { screen.get().shows("静夜思") }
        screen.get().clickInRow("静夜思", R.id.moreImg)
        // The dialog is captured while it still belongs to "静夜思", before the list changes.
        val dialog = screen.get().popup()
        // the list reloads with another chapter in front while the dialog is open
        UserText(1, kept.userId, "登鹳雀楼", listOf("白日依山尽。"), 1, dir.id).also { contentState(backend).chapters[it.id] = it }
        screen.pause().resume()
        waitUntil { screen.get().shows("登鹳雀楼") }
        // Deleting from the old dialog must remove the chapter it was opened for, not the one now
        // at the front of the list.
        dialog.findViewById<View>(R.id.deleteTv).performClick()
        waitUntil { contentState(backend).chapters[kept.id] == null }
        assertTrue(contentState(backend).chapters.containsKey(1))
    }

    @Test
    fun editedTextKeepsItsNewContent() {
        val token = login("token-import-edit")
        val text = seedText(token, "登鹳雀楼")
        val edit = Robolectric.buildActivity(EditClassTextActivity::class.java, Intent().putExtra("id", text.id)).setup().get()
        // The test waits until the chapter has loaded into the fields before typing new text.
        waitUntil { edit.findViewById<EditText>(R.id.titleEt).text.toString() == "登鹳雀楼" }
        edit.findViewById<EditText>(R.id.textEt).setText("欲穷千里目，更上一层楼。")
        edit.findViewById<View>(R.id.confirmEditBtn).performClick()
        waitUntil { text.details == listOf("欲穷千里目，更上一层楼。") }
    }

    @Test
    fun editFocusesTheLastPageEvenWhenItIsScrolledOut() {
        login("token-import-pages")
        // Each page has 12 lines labelled with its page number, in language 1.
        fun page(n: Int) = Intent().putExtra("content", (1..12).joinToString("\n") { "第${n}页第${it}行" }).putExtra("language", 1)
        // Page 1 arrives with the launch intent and pages 2 to 6 through newIntent, which makes
        // six pages.
        val shoot = Robolectric.buildActivity(ShootReciteActivity::class.java, page(1)).setup()
        (2..6).forEach { shoot.newIntent(page(it)) }
        shoot.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        val pages = shoot.get().findViewById<View>(R.id.recyclerView)
        tap(shoot.get().findViewById(R.id.editTv))
        // The focus test runs with a 20 ms clock step until an EditText inside the pages has
        // focus.
        waitUntil(clockMs = 20) { pages.findFocus()?.id == R.id.contentTv }
        // Focus must land on page 6, the last page, even though a list of 12-line pages has it
        // scrolled out of view.
        assertTrue((pages.findFocus() as EditText).text.startsWith("第6页"))
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun photoIsRecognisedAndImported() {
        val token = login("token-import-photo")
        // The image bytes are registered with the backend, which answers a recognition of these
        // exact bytes with the two lines.
        val image = File.createTempFile("page", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)) }
        backend.registerImageText(image.readBytes(), listOf("春眠不觉晓，", "处处闻啼鸟。"))
        val camera = Robolectric.buildActivity(CameraActivity::class.java, Intent().putExtra("language", 1)).setup().get()
        camera.findViewById<View>(R.id.pickPhotoBtn).performClick()
        // The picker launch is taken from both queues: the for-result record feeds receiveResult,
        // and the plain one gives the action to check.
        val pick = shadowOf(camera).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(camera).nextStartedActivity.action)
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The crop screen is built from the intent the camera starts after it gets the picked
        // image.
        val crop = Robolectric.buildActivity(CropActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        crop.findViewById<View>(R.id.confirmBtn).performClick()
        // The crop hands off asynchronously, so the test polls until the next activity has been
        // started.
        waitUntil { shadowOf(crop).peekNextStartedActivity() != null }
        val shoot = Robolectric.buildActivity(ShootReciteActivity::class.java, shadowOf(crop).nextStartedActivity).setup().get()
        // The recognised lines are joined with a newline into one block.
        waitUntil { shoot.shows("春眠不觉晓，\n处处闻啼鸟。") }
        shoot.findViewById<View>(R.id.justImportBtn).performClick()
        waitUntil { texts(token).any { it.details == listOf("春眠不觉晓，\n处处闻啼鸟。") } }
        waitUntil { shoot.isFinishing }
    }
}
