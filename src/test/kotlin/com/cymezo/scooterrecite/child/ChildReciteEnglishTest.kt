/*
 * Robolectric tests that drive the English recite screen end to end. Before each test a fresh user
 * is signed in and the emulated AudioRecord is pointed at a scripted Microphone. Each test then
 * opens the screen for a lesson id, waits for it to load, and speaks or taps. Results are checked
 * in the screen's views and popups, and in what the backend reports for the user. Completion is
 * read back over HTTP from the chapter endpoint, so the assertions see the server's record rather
 * than the activity's own state.
 */
package com.cymezo.scooterrecite.child

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.Microphone
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.popups
import com.cymezo.scooterrecite.shownTexts
import com.cymezo.scooterrecite.tap
import com.cymezo.scooterrecite.waitUntil
import com.cymezo.scooterrecite.uixx.home.dialog.XiaoxueStarDialog
import com.cymezo.scooterrecite.uixx.home.dialog.XiaoxueStartReciteDialog
import com.cymezo.scooterrecite.uixx.recite.activity.XiaoxueReciteEnglishMainActivityV2
import com.cymezo.scooterrecite.util.CacheUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class ChildReciteEnglishTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own microphone; signIn
     * installs it as the audio source and reciteByVoice feeds it phrases.
     */
    private val mic = Microphone()

    @Before
    fun signIn() {
        // A random suffix keeps each run's user distinct in the shared backend.
        val token = "token-child-en-" + java.util.UUID.randomUUID()
        backend.addUser(token, "小朋友")
        CacheUtil.setToken(token)
        // The permission is granted before any screen opens, so recording can start without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // From here on, every AudioRecord reads its samples from mic.
        ShadowAudioRecord.setSource(mic)
    }

    /** With the clock moving, so the screen's sounds play to their end. */
    private fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) = waitUntil(timeoutMs, 20, done)

    /**
     * Needs signIn to have run. setup() takes the activity through create, start and resume; the
     * method returns only after the lesson's rows have loaded and the start button is showing.
     */
    private fun open(id: Int): XiaoxueReciteEnglishMainActivityV2 {
        // the extras actionStart puts
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), XiaoxueReciteEnglishMainActivityV2::class.java)
            .putExtra("id", id).putExtra("isSys", 1).putExtra("type", "")
            .putExtra("isShowErrorDetail", false).putExtra("isNeedCheck", true)
        val activity = Robolectric.buildActivity(XiaoxueReciteEnglishMainActivityV2::class.java, intent).setup().get()
        // The adapter must already be attached; the wait ends once the lesson content has filled
        // the list.
        waitUntil { activity.findViewById<RecyclerView>(R.id.contentRecyclerView).adapter!!.itemCount > 0 }
        // the narrator's intro ends on the start button
        waitUntil { activity.findViewById<View>(R.id.startReciteLayout).visibility == View.VISIBLE }
        return activity
    }

    /** Lesson id to completion, as the child home's English road gets it for this user. */
    private fun childEnglishLessons(): Map<Int, Boolean> {
        // The grade name is non-ASCII, so it is URL-encoded as UTF-8 before it goes into the path.
        val url = java.net.URL(backend.url + "eval/English_chapter/" + java.net.URLEncoder.encode("一年级", "UTF-8") + "/1/1?need_points=true")
        val conn = url.openConnection() as java.net.HttpURLConnection
        // The user's token is sent as a JWT header, so has_completed reflects this user only.
        conn.setRequestProperty("Authorization", "JWT " + CacheUtil.getToken())
        val json = com.google.gson.JsonParser.parseString(conn.inputStream.reader().readText()).asJsonObject
        // A lesson missing from the data array gives null on lookup, so assertEquals(false, ...)
        // also fails for a missing id.
        return json.getAsJsonArray("data").associate { it.asJsonObject.get("id").asInt to it.asJsonObject.get("has_completed").asBoolean }
    }

    /** Starts lesson 201 and says its first paragraph right, then [second]. */
    private fun reciteByVoice(second: String): XiaoxueReciteEnglishMainActivityV2 {
        val activity = open(201)
        activity.findViewById<View>(R.id.startRecordImg).performClick()
        // The phrases are spoken only after the reciting layout shows, so they reach a screen that
        // is already recording.
        waitUntil { activity.findViewById<View>(R.id.recitingLayout).visibility == View.VISIBLE }
        mic.say("this is my school it is big and beautiful")
        mic.say(second)
        return activity
    }

    @Test
    fun englishLessonRecitesToTheEndWithStars() {
        // The second paragraph is said correctly, so the whole lesson passes.
        val activity = reciteByVoice("i like my school very much my teachers are kind")
        // The longer timeout covers recognition of both paragraphs plus the sounds that play.
        waitUntil(20_000) { activity.popups(XiaoxueStarDialog::class.java).isNotEmpty() }
        // the star sound ends the lesson, which now counts as completed on the child road
        waitUntil { activity.isFinishing }
        val lessons = childEnglishLessons()
        // Only the recited lesson becomes completed; lesson 202 stays open.
        assertEquals(true, lessons[201])
        assertEquals(false, lessons[202])
    }

    @Test
    fun aWrongWordEndsWithAHighFiveAndTheLessonStaysOpen() {
        // The last word differs from the text ("nice" for "kind"), which makes one mistake.
        val activity = reciteByVoice("i like my school very much my teachers are nice")
        waitUntil(20_000) { activity.findViewById<View>(R.id.highFiveView).visibility == View.VISIBLE }
        assertEquals(emptyList<XiaoxueStarDialog>(), activity.popups(XiaoxueStarDialog::class.java))
        // A failed recitation must not mark the lesson completed.
        assertEquals(false, childEnglishLessons()[201])
    }

    @Test
    fun dialogueLessonOpenedByIdShowsItsPlaceAndEachRoleOnceAndARoleIsChosenByItsButton() {
        val activity = open(202)
        // The title carries the lesson's position within its set, here second of two.
        assertTrue(activity.findViewById<TextView>(R.id.titleTv).text.endsWith("(2/2)"))
        // the role row above each line carries the role; the line does not repeat it
        assertEquals(2, shownTexts(activity.findViewById(R.id.contentRecyclerView)).count { it == "Lily" })
        // the first visit's tip covers the screen until tapped away
        tap(activity.popups(XiaoxueStartReciteDialog::class.java).single().findViewById(R.id.clickView))
        // The tip must be gone before the role button is tapped, because it covers the screen.
        waitUntil { activity.popups(XiaoxueStartReciteDialog::class.java).isEmpty() }
        val roles = activity.findViewById<RecyclerView>(R.id.roleRecyclerView)
        // Only attached role rows are searched; single() fails if "Tom" is shown by no row or by
        // more than one.
        val tom = (0 until roles.childCount).map { roles.getChildAt(it).findViewById<TextView>(R.id.roleNameBtn) }.single { it.text == "Tom" }
        tap(tom)
        assertEquals("Tom", activity.viewModel.mRoleName)
    }
}
