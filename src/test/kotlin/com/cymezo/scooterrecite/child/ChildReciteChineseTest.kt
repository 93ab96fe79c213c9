package com.cymezo.scooterrecite.child

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.Microphone
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.GradeInfo
import com.cymezo.scooterrecite.model.bean.SettingEntity
import com.cymezo.scooterrecite.popups
import com.cymezo.scooterrecite.waitUntil
import com.cymezo.scooterrecite.ui.home.dialog.NoRecitePermissionDialog
import com.cymezo.scooterrecite.ui.home.dialog.LoadingDialog
import com.cymezo.scooterrecite.uixx.home.activity.XiaoxueHomeActivityV2
import com.cymezo.scooterrecite.uixx.home.dialog.XiaoXueChooseShowTypeDialog
import com.cymezo.scooterrecite.uixx.home.dialog.XiaoxueStarDialog
import com.cymezo.scooterrecite.uixx.recite.activity.XiaoxueReciteMainActivityV2
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.voice.ChineseVoice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config as RobolectricConfig
import org.robolectric.shadows.ShadowAudioRecord
import server.reciteState

@RunWith(RobolectricTestRunner::class)
@RobolectricConfig(qualifiers = "w360dp-h640dp")
class ChildReciteChineseTest {

    private val token = "token-child-zh-" + java.util.UUID.randomUUID()
    private val mic = Microphone()
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        backend.addUser(token, "小朋友")
        CacheUtil.setToken(token)
        CacheUtil.setFirstChildMode(true)
        CacheUtil.setXiaoxueGradeInfo(GradeInfo(Config.subjectList[0], Config.volumeList[0]))
        CacheUtil.setXiaoxueClassType(0)
        CacheUtil.setXiaoxueLanguage(1)
        val app = RuntimeEnvironment.getApplication()
        // Granted before any screen opens, so the recite screen can record.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Initialised with the application before any recite screen opens.
        ChineseVoice.init(app)
        // Every AudioRecord read now comes from mic: 100 ms of silence per read, plus any text
        // queued by say().
        ShadowAudioRecord.setSource(mic)
    }

    /** Closes the screens, which stops their recorder. */
    @After
    fun closeScreens() {
        // runCatching keeps one failing teardown from skipping the rest; pause, stop and destroy
        // follow the lifecycle order.
        screens.forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** With the clock moving, so the screen's sounds play to their end. */
    private fun waitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) = waitUntil(timeoutMs, 20, done)

    /** Taps the road sign of lesson [n] (1-based) on the child home. */
    private fun tapLesson(home: Activity, n: Int) {
        val rv = home.findViewById<RecyclerView>(R.id.roadRecyclerView)
        // Four items: the road's start, lessons 1 and 2, and the road's end.
        waitUntil { rv.adapter!!.itemCount == 4 }
        rv.scrollToPosition(n)
        // A hand-built EXACTLY MeasureSpec (1 shl 30) re-measures at the current size so the
        // scrolled-to row is bound.
        rv.measure(rv.width or (1 shl 30), rv.height or (1 shl 30))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        rv.findViewHolderForAdapterPosition(n)!!.itemView
            .findViewById<View>(if (n % 2 == 0) R.id.textView_left else R.id.textView_right).performClick()
    }

    /** The recite screen the home started, once the narrator's intro has ended on the start button. */
    private fun openStarted(intent: Intent): XiaoxueReciteMainActivityV2 {
        assertEquals(XiaoxueReciteMainActivityV2::class.java.name, intent.component?.className)
        // The controller is kept so closeScreens can destroy the screen.
        val screen = Robolectric.buildActivity(XiaoxueReciteMainActivityV2::class.java, intent).setup().also { screens += it }.get()
        // The start layout turns visible once the intro has played, which is when a recitation can
        // begin.
        waitUntil { screen.findViewById<View>(R.id.startReciteLayout).visibility == View.VISIBLE }
        return screen
    }

    private fun openHome() = Robolectric.buildActivity(XiaoxueHomeActivityV2::class.java).setup().also { screens += it }.get()

    private fun startRecite(screen: XiaoxueReciteMainActivityV2) {
        screen.findViewById<View>(R.id.startRecordImg).performClick()
        // The reciting layout shown with no loading dialog means the screen is listening, so
        // mic.say can follow.
        waitUntil { screen.findViewById<View>(R.id.recitingLayout).visibility == View.VISIBLE && screen.popups(LoadingDialog::class.java).isEmpty() }
    }

    private fun attempts() = reciteState(backend).attempts(backend.users[token]!!, 1, 101, 1)

    @Test
    fun childRecitesAChineseLessonFromTheRoadAndTheNextUnlocks() {
        val home = openHome()
        tapLesson(home, 1)
        // Lesson 1 of the Chinese road starts the recite screen, built here from the home's
        // intent.
        val screen = openStarted(shadowOf(home).nextStartedActivity)
        // No recite mode stored yet: the child picks one, and it is kept.
        screen.findViewById<View>(R.id.startRecordImg).performClick()
        waitUntil { screen.popups(XiaoXueChooseShowTypeDialog::class.java).isNotEmpty() }
        // Confirming the chooser with its preselected choice stores reciteMode 3.
        screen.popups(XiaoXueChooseShowTypeDialog::class.java).first().findViewById<View>(R.id.okBtn).performClick()
        assertEquals(3, CacheUtil.getSetting()!!.reciteMode)
        waitUntil { screen.findViewById<View>(R.id.recitingLayout).visibility == View.VISIBLE && screen.popups(LoadingDialog::class.java).isEmpty() }

        // The text of lesson 1 (静夜思) said correctly, so the recitation ends with the star dialog.
        mic.say("床前明月光疑是地上霜举头望明月低头思故乡")
        waitUntil { screen.popups(XiaoxueStarDialog::class.java).isNotEmpty() }
        // the bar no longer offers to end a recitation that has ended
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.reStartReciteLayout).visibility)
        // the star sound ends the lesson
        waitUntil { screen.isFinishing }

        // Back on the road, lesson 2 opens now.
        val again = openHome()
        tapLesson(again, 2)
        // The new home sees lesson 1 completed, so lesson 2 (id 102) now starts.
        assertEquals(102, shadowOf(again).nextStartedActivity.getIntExtra("id", 0))
    }

    private fun openLesson101() = openStarted(
        Intent(RuntimeEnvironment.getApplication(), XiaoxueReciteMainActivityV2::class.java).putExtra("id", 101).putExtra("isSys", 1)
    )

    @Test
    fun childWithoutTrialOrVipSeesNoPermissionDialog() {
        // No trials left for this user's id; reciteMode 4 is stored so the mode chooser does not
        // come first.
        reciteState(backend).trials[backend.users[token]!!.get("id").asInt] = 0
        CacheUtil.setSetting(SettingEntity(reciteMode = 4))
        val screen = openLesson101()
        screen.findViewById<View>(R.id.startRecordImg).performClick()
        waitUntil { screen.popups(NoRecitePermissionDialog::class.java).isNotEmpty() }
        // The recitation does not begin; the start layout stays shown under the dialog.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.startReciteLayout).visibility)
    }

    @Test
    fun storedReciteModeAndForcedFollowReadingApply() {
        // Forced follow-reading twice with recite mode 3, stored before the screen opens.
        CacheUtil.setSetting(SettingEntity(isForceRead = true, followReadTimes = 2, reciteMode = 3))
        val screen = openLesson101()
        startRecite(screen)
        // A stored mode skips the chooser that the first test had to answer.
        assertTrue(screen.popups(XiaoXueChooseShowTypeDialog::class.java).isEmpty())
        // first characters shown: of each sentence
        val shown = screen.viewModel.mClassTextList.flatMap { it.textList!! }.filter { it.itemType == 1 && it.isShow }.map { it.element }
        assertEquals(listOf("床", "举"), shown)

        // A recitation with an error is followed by another at once.
        mic.say("床前明月光疑是天上霜举头望明月低头思故乡")
        waitUntil { attempts().size == 1 && screen.viewModel.mReciteResultEntity?.status == "end" }
        // Without any tap, recording starts again.
        waitUntil { screen.findViewById<View>(R.id.recitingLayout).visibility == View.VISIBLE && screen.popups(LoadingDialog::class.java).isEmpty() }
        // The high-five view stays hidden after a recitation with an error.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.highFiveView).visibility)

        mic.say("床前明月光疑是地上霜举头望明月低头思故乡")
        waitUntil { screen.popups(XiaoxueStarDialog::class.java).isNotEmpty() }
        assertEquals(2, attempts().size)
    }
}
