/*
 * Drives the English recitation screens under Robolectric against the shared test `backend`.
 * Before each test, `signIn` registers a fresh user and caches its token, grants recording
 * permission and routes audio recording to the test's `mic`. `open` builds the main activity for a
 * text id, and `chooseShowType` and `startSpell` step through the show-type dialog into a fill-in
 * round. Tests then act on views or on the activity's view model and assert on shown text, dialogs
 * and adapter states. Two tests work on `ReciteEnglishViewModel` or the scroll helper directly.
 */
package com.cymezo.scooterrecite.en

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.model.bean.Detail
import com.cymezo.scooterrecite.model.bean.EnglishClassDetailResponse
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.home.dialog.NoRecitePermissionDialog
import com.cymezo.scooterrecite.ui.recite.activity.FastRememberActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteEnglishMainActivity
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseShowTypeDialog
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteEnglishViewModel
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.recordUtil.ExoPlayerHelper
import com.cymezo.scooterrecite.Microphone
import com.cymezo.scooterrecite.popups
import com.cymezo.scooterrecite.scrollListenerCount
import com.cymezo.scooterrecite.tap
import com.cymezo.scooterrecite.shownTexts
import com.cymezo.scooterrecite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import server.reciteState
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReciteEnglishTest {

    /**
     * The backend's record for the signed-in user. The permission test reads its "id" to key that
     * user's trial count.
     */
    private lateinit var user: com.google.gson.JsonObject
    /**
     * JUnit builds a new test instance for each test, so every test gets its own microphone.
     * `signIn` hands it to `ShadowAudioRecord`, so phrases passed to `say` reach the app's
     * recorder.
     */
    private val mic = Microphone()

    @Before
    fun signIn() {
        // The random UUID keeps each test's token unique, so users added to the shared backend
        // never collide.
        val token = "token-en-" + java.util.UUID.randomUUID()
        user = backend.addUser(token, "英语学生")
        CacheUtil.setToken(token)
        CacheUtil.setShowReciteStep(false)
        // Granting RECORD_AUDIO up front lets the app's permission checks pass without a system
        // prompt under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(mic)
    }

    /**
     * Opens a system text (`isSys` = 1) by id. It returns only once the text adapter holds data,
     * so callers can query the content and role views straight away.
     */
    private fun open(id: Int): ReciteEnglishMainActivity {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), ReciteEnglishMainActivity::class.java)
            .putExtra("id", id).putExtra("isSys", 1)
        val activity = Robolectric.buildActivity(ReciteEnglishMainActivity::class.java, intent).setup().get()
        waitUntil { activity.reciteTextAdapter.data.isNotEmpty() }
        return activity
    }

    /**
     * Confirms the show-type dialog and waits for it to close, so the next step never races the
     * dialog.
     */
    private fun chooseShowType(activity: Activity) {
        waitUntil { activity.popups<ChooseShowTypeDialog>().isNotEmpty() }
        activity.popups<ChooseShowTypeDialog>().first().performOkClick()
        waitUntil(10_000, 20) { activity.popups<ChooseShowTypeDialog>().isEmpty() }
    }

    /**
     * The tests treat adapter state 5 as a running fill-in round: `fillInCountsRightAndWrong`
     * loops while the state stays 5.
     */
    private fun startSpell(activity: ReciteEnglishMainActivity) {
        activity.findViewById<View>(R.id.reciteSpellLayout).performClick()
        chooseShowType(activity)
        waitUntil { activity.reciteTextAdapter.state == 5 }
    }

    /** Taps the role button at [position] of the role row, as the user sees it. */
    private fun tapRole(activity: Activity, position: Int) =
        tap(activity.findViewById<RecyclerView>(R.id.roleRecyclerView).findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.roleNameBtn))

    @Test
    fun englishTextLoadsWithItsRoles() {
        val activity = open(202)
        val roles = activity.findViewById<RecyclerView>(R.id.roleRecyclerView).adapter!!
        // Text 202 is a dialogue with three entries in its role row.
        assertEquals(3, roles.itemCount)
        assertTrue(shownTexts(activity.findViewById(R.id.contentRecyclerView)).any { it.startsWith("Good morning, Tom.") })
    }

    @Test
    fun choosingARoleLeavesOnlyItsLinesToRecite() {
        val activity = open(202)
        // the first visit's tips cover the screen until tapped away
        tap(activity.findViewById(R.id.fastRememberTipsLayout))
        tapRole(activity, 2) // Tom
        startSpell(activity)
        val shown = shownTexts(activity.findViewById(R.id.contentRecyclerView))
        assertTrue(shown.contains("Good morning, Tom. How are you?"))
        // Tom's own lines are masked letter by letter while the other role's line stays whole. For
        // example, "Good morning," becomes "____ _______,", with 4 and 7 underscores.
        assertTrue(shown.any { it.startsWith("____ _______,") })
        // switching again during the round asks first; ending it shows the result
        tapRole(activity, 1)
        // `single()` also checks that exactly one confirm dialog is up.
        val confirm = activity.popups<CustomDialog>().single()
        confirm.findViewById<View>(R.id.leftBtn).performClick()
        // State 3 is the state the tests reach once the round has ended.
        assertEquals(3, activity.reciteTextAdapter.state)
    }

    @Test
    fun fillInCountsRightAndWrong() {
        val activity = open(201)
        startSpell(activity)
        val vm = activity.viewModel
        var first = true
        // Each pass answers the word currently asked. The first pick is deliberately wrong, and
        // every later pick is right.
        while (activity.reciteTextAdapter.state == 5) {
            val result = vm.mReciteResultEntity!!
            // The asked word is the hidden entry (itemType 1) whose paragraph and word index match
            // the view model's current result.
            val answer = vm.mClassTextList.first { it.currentParagraph == result.current_paragraph }
                .textList!!.first { it.itemType == 1 && it.currentWorld == result.current_p_world_index }
            val list = activity.findViewById<RecyclerView>(R.id.spellRecyclerView)
            shownTexts(activity.findViewById(R.id.spellRecyclerView))
            val options = (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.map { it as TextBean }
            // While `first` is true, the expression picks the first option whose element differs
            // from the answer; after that, it picks the matching one.
            val pick = options.indexOfFirst { (it.element == answer.element) != first }
            first = false
            list.findViewHolderForAdapterPosition(pick)!!.itemView.performClick()
            // Idling the main looper runs the work posted by the click before the loop reads the
            // state again.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("本内容共计4句", activity.findViewById<TextView>(R.id.totalNumTv).text.toString())
        // One wrong pick marks one of the four sentences wrong, leaving three right.
        assertEquals("1句", activity.findViewById<TextView>(R.id.errorNumTv).text.toString())
        assertEquals("3句", activity.findViewById<TextView>(R.id.correctNumTv).text.toString())
    }

    @Test
    fun voiceReciteRunsToTheEndAndShowsStatistics() {
        val activity = open(201)
        activity.findViewById<View>(R.id.reciteVoiceLayout).performClick()
        chooseShowType(activity)
        waitUntil { activity.findViewById<View>(R.id.recitingLayout).visibility == View.VISIBLE }
        // The phrases are lowercase and unpunctuated; the app's scoring of them is expected to
        // give 3 right out of 4.
        mic.say("this is my school it is big and beautiful")
        mic.say("i like my school very much my teachers are nice")
        // The longer timeout allows the recognition and scoring to finish before the restart
        // layout appears.
        waitUntil(20_000) { activity.findViewById<View>(R.id.reStartReciteLayout).visibility == View.VISIBLE }
        assertEquals("本内容共计4句", activity.findViewById<TextView>(R.id.totalNumTv).text.toString())
        assertEquals("3句", activity.findViewById<TextView>(R.id.correctNumTv).text.toString())
        assertEquals("1句", activity.findViewById<TextView>(R.id.errorNumTv).text.toString())
    }

    @Test
    fun withoutPermissionTheSocketClosesAndTheNoPermissionDialogShows() {
        // Setting this user's server-side trial count to 0 makes the backend refuse the voice
        // round.
        reciteState(backend).trials[user.get("id").asInt] = 0
        val activity = open(201)
        activity.findViewById<View>(R.id.reciteVoiceLayout).performClick()
        chooseShowType(activity)
        waitUntil { activity.popups<NoRecitePermissionDialog>().isNotEmpty() }
        // The adapter stays in state 0, so no round started.
        assertEquals(0, activity.reciteTextAdapter.state)
    }

    @Test
    fun fastMemoriseOpensPlaysAndSwitchesToReading() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), FastRememberActivity::class.java)
            .putExtra("id", 201).putExtra("isSys", 1).putExtra("language", 2)
        val activity = Robolectric.buildActivity(FastRememberActivity::class.java, intent).setup().get()
        val text = activity.findViewById<TextView>(R.id.textTv)
        waitUntil { text.text.isNotEmpty() }
        assertTrue(text.text.startsWith("This is my school. It is big and beautiful."))
        activity.findViewById<View>(R.id.startHearImg).performClick()
        // Advancing the looper clock by four seconds lets delayed playback setup run before the
        // player is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        waitUntil { ExoPlayerHelper.mExoPlayer != null }
        assertEquals("正在听...", activity.findViewById<TextView>(R.id.stateTv).text.toString())
        // switching to reading while listening asks first
        val tabs = activity.findViewById<ViewGroup>(R.id.tabLayout)
        tabs.getChildAt(1).performClick()
        // `rightBtn` confirms the switch that the dialog asked about.
        activity.popups<CustomDialog>().single().findViewById<View>(R.id.rightBtn).performClick()
        // Reading mode shows each sentence as its own paragraph, separated by a blank line.
        // Cutting at "\n\nI like" keeps just the first two sentences.
        assertEquals("This is my school.\n\nIt is big and beautiful.", text.text.toString().substringBefore("\n\nI like"))
    }

    @Test
    fun aSpellRoundWithNoHiddenWordEnds() {
        val vm = ReciteEnglishViewModel()
        // Runs on the view model alone: the response holds one role, Tom, with a single line.
        vm.convertNewTextListV2(EnglishClassDetailResponse(EnglishClassDetailResponse.Data(tag = 1, details = listOf(Detail("Tom", listOf("Hello, Amy."))))))
        // Amy says no line here
        vm.mRoleName = "Amy"
        vm.initSpellText()
        // With no hidden word for Amy, the random spell list comes back null and no round starts.
        assertNull(vm.getRandomSpellTextList())
    }

    @Test
    fun scrollingToTheCurrentTextKeepsOneScrollListener() {
        val activity = open(201)
        // Points the current result at the first paragraph whose itemType is not 2, so
        // `scrollToCurrentText` has a target.
        activity.viewModel.mReciteResultEntity = ReciteResultEntity(current_paragraph = activity.viewModel.mClassTextList.first { it.itemType != 2 }.currentParagraph)
        val list = activity.findViewById<RecyclerView>(R.id.contentRecyclerView)
        val before = scrollListenerCount(list)
        repeat(4) { activity.scrollToCurrentText() }
        // Four calls add exactly one listener, so repeated scrolling never stacks listeners.
        assertEquals(before + 1, scrollListenerCount(list))
    }
}
