/*
 * Drives the Chinese recitation screen, ReciteMainActivity, with texts 101 and 102 served by
 * backend. Speech comes from a Microphone that Robolectric's AudioRecord reads from. Before each
 * test, a new user is signed in, recording permission is granted and the SDKs are started as at
 * launch. open builds the screen for a text id and waits until its paragraphs are loaded. Every
 * controller it builds is kept in screens so closeScreens can tear it down. The tests cover voice
 * recitation and its counts, paragraph choice, a server timeout, refused permission, fill-in
 * blanks, custom blanks, history, settings and view model helpers.
 */
package com.cymezo.scooterrecite.recite

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.App
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.model.bean.ParagraphBean
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.home.dialog.NoRecitePermissionDialog
import com.cymezo.scooterrecite.ui.recite.activity.CustomTaokong
import com.cymezo.scooterrecite.ui.recite.activity.ReciteHistoryActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseGradeDialog
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseReciteParagraphDialog
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseShowTypeDialog
import com.cymezo.scooterrecite.ui.recite.dialog.EndReciteDialog
import com.cymezo.scooterrecite.ui.recite.dialog.OperateDialog
import com.cymezo.scooterrecite.ui.recite.dialog.VoiceLoading
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteChineseViewModel
import com.lxj.xpopup.XPopup
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.Microphone
import com.cymezo.scooterrecite.popups
import com.cymezo.scooterrecite.scrollListenerCount
import com.cymezo.scooterrecite.shownTexts
import com.cymezo.scooterrecite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import server.ReciteSocketServer
import server.reciteState

@RunWith(RobolectricTestRunner::class)
class ReciteChineseTest {

    // A new user per test, so records and trials of one test do not show in another.
    private val token = "token-zh-" + java.util.UUID.randomUUID()
    /**
     * Installed as the AudioRecord source in signIn. What is passed to say is what the screen's
     * recorder hears.
     */
    private val mic = Microphone()

    @Before
    fun signIn() {
        backend.addUser(token, "语文学生")
        CacheUtil.setToken(token)
        CacheUtil.setShowReciteStep(false)
        // The permission is granted before any screen opens, so the recorder can start without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(mic)
        // The app starts its recognizers with its SDKs, at the launch.
        App.instance().initThirdPartySdk()
    }

    /**
     * Each controller built for the recitation screens is kept here so the teardown can reach it.
     */
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /** Closes the screens, which stops their recorder. */
    @After
    fun closeScreens() {
        // runCatching lets a screen that fails to pause, stop or destroy leave the rest to be
        // closed.
        screens.forEach { runCatching { it.pause().stop().destroy() } }
    }

    private fun open(id: Int): ReciteMainActivity {
        // The extras id and isSys pick which text the screen loads.
        val intent = Intent(RuntimeEnvironment.getApplication(), ReciteMainActivity::class.java).putExtra("id", id).putExtra("isSys", 1)
        val activity = Robolectric.buildActivity(ReciteMainActivity::class.java, intent).setup().also { screens += it }.get()
        // The text list is filled by an asynchronous load, so the screen is returned only once
        // paragraphs exist.
        waitUntil { activity.viewModel.mClassTextList.isNotEmpty() }
        return activity
    }

    private fun startVoiceRecite(activity: ReciteMainActivity) {
        activity.findViewById<View>(R.id.reciteVoiceLayout).performClick()
        chooseShowType(activity)
        // Recitation has started only when the reciting panel is shown, and speech said before
        // that would not be marked.
        waitUntil { activity.findViewById<View>(R.id.recitingLayout).visibility == View.VISIBLE }
    }

    private fun chooseShowType(activity: Activity) {
        waitUntil { activity.popups(ChooseShowTypeDialog::class.java).isNotEmpty() }
        // The dialog appears asynchronously. OK accepts whatever show type it preselects.
        activity.popups(ChooseShowTypeDialog::class.java).first().performOkClick()
    }

    @Test
    fun openedTextShowsTitleAndParagraphs() {
        val activity = open(102)
        val texts = shownTexts(activity.findViewById(R.id.contentRecyclerView))
        assertTrue(texts.contains("《论语》十二章"))
        assertTrue(texts.any { it.startsWith("子曰：“学而时习之") })
        assertTrue(texts.any { it.contains("温故而知新") })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.chooseParagraphLayout).visibility)
    }

    @Test
    fun voiceReciteIsMarkedAndEndsWithStatistics() {
        val activity = open(101)
        startVoiceRecite(activity)
        mic.say("床前明月光疑是天上霜举头望明月")
        // The test waits until the marked position reaches 18 before saying the last line, so the
        // two parts are heard in order.
        waitUntil { activity.viewModel.mReciteResultEntity?.current_p_world_index == 18 }
        mic.say("低头思故乡")
        // The restart panel appears once recitation has ended with the last line.
        waitUntil { activity.findViewById<View>(R.id.reStartReciteLayout).visibility == View.VISIBLE }
        waitUntil { activity.findViewById<TextView>(R.id.correctNumTv).text == "1句" }
        assertEquals("本内容共计2句", activity.findViewById<TextView>(R.id.totalNumTv).text.toString())
        // One of two sentences is right: the one said with the wrong character is the one error.
        assertEquals("1句", activity.findViewById<TextView>(R.id.errorNumTv).text.toString())
        // The recording is turned into a WAV for replay.
        assertTrue(activity.wavFile.exists())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.playAudioLayout).visibility)
    }

    @Test
    fun twoChosenParagraphsAreRecited() {
        val activity = open(102)
        activity.findViewById<View>(R.id.chooseParagraphLayout).performClick()
        waitUntil { activity.popups(ChooseReciteParagraphDialog::class.java).isNotEmpty() }
        val dialog = activity.popups(ChooseReciteParagraphDialog::class.java).first()
        val paragraphs = dialog.findViewById<RecyclerView>(R.id.paragraphRecyclerView)
        // The result is unused, but the list must have view holders before
        // findViewHolderForAdapterPosition below can return one.
        shownTexts(paragraphs)
        // All three are chosen at first: the second is left out.
        paragraphs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.okTv).performClick()
        startVoiceRecite(activity)
        mic.say("子曰学而时习之不亦说乎有朋自远方来不亦乐乎人不知而不愠不亦君子乎")
        mic.say("子曰温故而知新可以为师矣")
        // The two kept paragraphs hold 4 sentences, all said right, so the correct count equals
        // the total.
        waitUntil { activity.findViewById<TextView>(R.id.correctNumTv).text == "4句" }
        assertEquals("本内容共计4句", activity.findViewById<TextView>(R.id.totalNumTv).text.toString())
    }

    @Test
    fun endingAVoiceReciteCountsTheUnsaidSentencesWrong() {
        val activity = open(101)
        startVoiceRecite(activity)
        mic.say("床前明月光疑是天上霜")
        // Tapping the mic during recitation asks for confirmation before ending, and leftBtn
        // confirms it.
        activity.findViewById<View>(R.id.micVoiceView).performClick()
        waitUntil { activity.popups(CustomDialog::class.java).isNotEmpty() }
        activity.popups(CustomDialog::class.java).first().findViewById<View>(R.id.leftBtn).performClick()
        waitUntil { activity.findViewById<TextView>(R.id.totalNumTv).text == "本内容共计2句" }
        // The only line said has the wrong character, so no sentence is right: the said one and
        // the unsaid one both count as errors.
        assertEquals("0句", activity.findViewById<TextView>(R.id.correctNumTv).text.toString())
        assertEquals("2句", activity.findViewById<TextView>(R.id.errorNumTv).text.toString())
    }

    @Test
    fun timedOutReciteContinuesTheSameTask() {
        val socket = ReciteSocketServer.of(backend)!!
        // With a 300 ms idle limit the server drops the connection soon after recitation starts,
        // which brings up EndReciteDialog.
        socket.idleMillis = 300
        try {
            val activity = open(101)
            startVoiceRecite(activity)
            // The limit is raised again at once so the resumed connection is not cut as well.
            socket.idleMillis = 60_000
            waitUntil { activity.popups(EndReciteDialog::class.java).isNotEmpty() }
            activity.popups(EndReciteDialog::class.java).first().findViewById<View>(R.id.continueBtn).performClick()
            // client is private, so reflection reads it to wait until the new connection is open
            // before speaking.
            val client = ReciteMainActivity::class.java.getDeclaredField("client").apply { isAccessible = true }
            waitUntil { (client.get(activity) as org.java_websocket.client.WebSocketClient?)?.isOpen == true }
            mic.say("床前明月光疑是地上霜举头望明月低头思故乡")
            // Both sentences count on the continued task, which shows that the same task went on
            // after the reconnect.
            waitUntil { activity.findViewById<TextView>(R.id.correctNumTv).text == "2句" }
        } finally {
            // The limit is restored even when the test fails, so later tests do not run with the
            // short timeout.
            socket.idleMillis = 60_000
        }
    }

    @Test
    fun userWithoutTrialOrVipSeesNoPermissionDialog() {
        val user = backend.users[token]!!
        // This user has no VIP and zero trials, so a voice recitation must be refused.
        reciteState(backend).trials[user.get("id").asInt] = 0
        val activity = open(101)
        activity.findViewById<View>(R.id.reciteVoiceLayout).performClick()
        chooseShowType(activity)
        waitUntil { activity.popups(NoRecitePermissionDialog::class.java).isNotEmpty() }
        // The start panel stays visible because recitation never began.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.startReciteLayout).visibility)
    }

    @Test
    fun fillInPicksTheRightCharacterAndUploadsTheRecord() {
        val activity = open(101)
        activity.findViewById<View>(R.id.reciteSpellLayout).performClick()
        chooseShowType(activity)
        waitUntil { activity.findViewById<View>(R.id.spellLayout).visibility == View.VISIBLE }
        val list = activity.findViewById<RecyclerView>(R.id.spellRecyclerView)
        // Answers every blank right except the first one.
        var first = true
        // Each click answers one blank, and the spelling panel hides after the last blank.
        while (activity.findViewById<View>(R.id.spellLayout).visibility == View.VISIBLE) {
            val options = shownTexts(list)
            // The first tip element is the character the current blank expects.
            val expected = activity.viewModel.getTipText().first().element
            val pick = if (first) options.first { it != expected } else expected
            first = false
            // shownTexts gives the options in adapter order, so an option's index is its adapter
            // position.
            list.findViewHolderForAdapterPosition(options.indexOf(pick))!!.itemView.performClick()
        }
        // The one wrong pick costs one sentence, so the two sentences split into 1 wrong and 1
        // right.
        assertEquals("1句", activity.findViewById<TextView>(R.id.errorNumTv).text.toString())
        assertEquals("1句", activity.findViewById<TextView>(R.id.correctNumTv).text.toString())
        // The record is uploaded asynchronously, so the history screen is built only once the
        // server holds it.
        waitUntil { reciteState(backend).attempts(backend.users[token]!!, 1, 101, 1).isNotEmpty() }
        val history = Robolectric.buildActivity(ReciteHistoryActivity::class.java).setup().get()
        waitUntil { history.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        assertTrue(shownTexts(history.findViewById(R.id.recyclerView)).contains("静夜思"))
    }

    @Test
    fun customBlanksAreStoredAndUsed() {
        // One custom blank, 月, is stored for text 101 under keys 1 and 1 before the screen opens.
        CacheUtil.setCustomTaokongInfo(101, 1, 1, mutableListOf(TextBean("月", 3, 0, 1)))
        val activity = open(101)
        // The stored blanks are read back and applied to the loaded text.
        activity.viewModel.setCustomTaokong(CacheUtil.getCustomTaokongInfo(101, 1, 1)!!)
        // Hidden blanks are items of itemType 1 with isShow false, and only the stored character
        // may be among them.
        val hidden = activity.viewModel.mClassTextList.flatMap { it.textList!! }.filter { it.itemType == 1 && !it.isShow }
        assertEquals(listOf("月"), hidden.map { it.element })
    }

    @Test
    fun historyListsAndDeletesRecords() {
        val activity = open(102)
        activity.viewModel.addReciteRecord(102, 1, 1, 30, 2, 1, 2)
        // The history screen is built only once the server holds the added record.
        waitUntil { reciteState(backend).attempts(backend.users[token]!!, 1, 102, 1).isNotEmpty() }
        val history = Robolectric.buildActivity(ReciteHistoryActivity::class.java).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 1 }
        shownTexts(list)
        // A long click asks before deleting, and leftBtn confirms it.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        waitUntil { history.popups(CustomDialog::class.java).isNotEmpty() }
        history.popups(CustomDialog::class.java).first().findViewById<View>(R.id.leftBtn).performClick()
        waitUntil { list.adapter!!.itemCount == 0 }
        // Deleting the last record empties the list, which shows the empty text.
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.emptyTv).visibility)
    }

    @Test
    fun operateDialogTextSizeApplies() {
        val activity = open(101)
        activity.findViewById<View>(R.id.editBtn).performClick()
        waitUntil { activity.popups(OperateDialog::class.java).isNotEmpty() }
        activity.popups(OperateDialog::class.java).first().findViewById<View>(R.id.textSizeLargeLayout).performClick()
        // The large option sets the stored text size to 22.
        assertEquals(22f, CacheUtil.getSetting()!!.textSize)
    }

    @Test
    fun customBlanksOpenWithoutChosenParagraphs() {
        val activity = open(101)
        CustomTaokong.actionStart(activity, 101, 1, 1, goRecite = true)
        // Robolectric records the intent that actionStart sends, and the blank editor is built
        // from that intent.
        val screen = Robolectric.buildActivity(CustomTaokong::class.java, shadowOf(activity).nextStartedActivity).setup().also { screens += it }.get()
        // The editor must fill its list although no paragraphs were chosen on the main screen.
        waitUntil { screen.findViewById<RecyclerView>(R.id.contentRecyclerView).adapter!!.itemCount > 0 }
    }

    @Test
    fun gradeIsSavedWhenNoneWasCached() {
        val cached = CacheUtil.getGradeInfo()
        // The cached grade is cleared so the dialog starts with nothing cached. The finally block
        // puts the old value back for later tests.
        CacheUtil.setGradeInfo(null)
        try {
            val activity = open(101)
            val dialog = ChooseGradeDialog(activity)
            XPopup.Builder(activity).asCustom(dialog).show()
            dialog.findViewById<View>(R.id.okBtn).performClick()
            // With nothing cached, OK still saves a grade, and its volume is 上册.
            assertEquals("上册", CacheUtil.getGradeInfo()!!.volume!!.name)
        } finally {
            CacheUtil.setGradeInfo(cached)
        }
    }

    @Test
    fun failedImportAudioPollClosesTheLoadingPopup() {
        val activity = open(101)
        // the stand-in has no import task, so the poll fails
        activity.mReciteCommonViewmodel.getTextAudioForImport("no-task", 5)
        // The loading popup is shown as soon as the poll starts, before any reply.
        assertTrue(activity.popups(VoiceLoading::class.java).isNotEmpty())
        // When the poll fails, the popup is closed instead of staying up.
        waitUntil { activity.popups(VoiceLoading::class.java).isEmpty() }
    }

    @Test
    fun randomBlanksAlwaysHideACharacterToSpell() {
        // A bare view model is enough here, since setShowType works on the list it is given.
        val vm = ReciteChineseViewModel()
        // Blanks are chosen at random, so one pass could succeed by chance, and 30 passes make a
        // miss unlikely.
        repeat(30) {
            // a short line under a role and a divider: only the character can be spelled
            val text = mutableListOf(TextBean("甲", 0, 0, 0, type = 2), TextBean("", 1, 0, 0, type = 3), TextBean("月", 2, 0, 0), TextBean("。", 3, 0, 0))
            vm.setShowType(listOf(ParagraphBean(0, textList = text)), 1)
            // The only character in the line must always be the hidden one.
            assertFalse(text[2].isShow)
        }
    }

    @Test
    fun scrollingToTheCurrentTextKeepsOneScrollListener() {
        val activity = open(101)
        // The current paragraph is set to the first one so scrollToCurrentText has a target.
        activity.viewModel.mReciteResultEntity = ReciteResultEntity(current_paragraph = activity.viewModel.mClassTextList.first().currentParagraph)
        val list = activity.findViewById<RecyclerView>(R.id.contentRecyclerView)
        val before = scrollListenerCount(list)
        repeat(4) { activity.scrollToCurrentText() }
        // Four calls add only one scroll listener, so listeners do not pile up on repeated
        // scrolling.
        assertEquals(before + 1, scrollListenerCount(list))
    }
}
