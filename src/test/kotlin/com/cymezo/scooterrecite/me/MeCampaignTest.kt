/*
 * Covers the invite, punch-card and contribution screens for a signed-in user. Each test signs in
 * with its own token and nickname, seeds the backend where needed, opens the screen and waits on
 * the screen's view-model LiveData. It then checks the rendered text, the reply values, or the
 * record the backend stored.
 */
package com.cymezo.scooterrecite.me

import android.widget.EditText
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.ui.contribution.activity.ContributionDescribeActivity
import com.cymezo.scooterrecite.ui.contribution.activity.ContributionMainActivity
import com.cymezo.scooterrecite.ui.home.activity.PunchCardForVipActivity
import com.cymezo.scooterrecite.ui.home.activity.ShareForVip60DaysActivtiy
import com.cymezo.scooterrecite.ui.home.adapter.InviteUserAdapter
import com.cymezo.scooterrecite.ui.home.dialog.PunchCardForVipDialog
import com.cymezo.scooterrecite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.addInvitedUser
import server.contributions

/** Invite friends, the 28-day punch card and contributions. */
@RunWith(RobolectricTestRunner::class)
class MeCampaignTest {

    @Before
    fun setUp() {
        backend
    }

    @Test
    fun inviteScreenListsInvitedUsers() {
        signIn("token-invite", "小赵")
        backend.addInvitedUser("token-invite", "小钱")
        // Two of the three invite slots are filled: the progress reads "2/3", and the list pads
        // the third entry with a null nickname.
        backend.addInvitedUser("token-invite", "小孙")
        val activity = Robolectric.buildActivity(ShareForVip60DaysActivtiy::class.java).setup().get()
        waitUntil { activity.mViewModel.inviteInfo.value != null }
        assertEquals("好友加入进度2/3人", activity.findViewById<TextView>(R.id.progressTv).text.toString())
        val users = activity.findViewById<RecyclerView>(R.id.inviteUserRecyclerview).adapter as InviteUserAdapter
        assertEquals(listOf("小钱", "小孙", null), users.data.map { it.nickname })
    }

    @Test
    fun punchCardShowsTheDayCountAndPunchesOncePerDay() {
        signIn("token-punch", "小冯")
        val activity = Robolectric.buildActivity(PunchCardForVipActivity::class.java).setup().get()
        waitUntil { activity.mViewModel.plan28Days.value != null }
        assertEquals("0", activity.findViewById<TextView>(R.id.number2Tv).text.toString())
        activity.findViewById<View>(R.id.punchCardImg).performClick()
        val card = activity.popup<PunchCardForVipDialog>()!!
        waitUntil { card.findViewById<View>(R.id.resultLayout).width > 0 } // laid out, as before a tap
        card.findViewById<View>(R.id.wechatLayout).performClick()
        waitUntil { activity.mViewModel.punchCardResponse.value != null }
        // The first punch makes the continuous day count 1.
        assertEquals(1, activity.mViewModel.punchCardResponse.value!!.progress.continuity_recite_days)
        // a second punch on the same day is refused
        activity.mViewModel.punchCard28plan()
        waitUntil { activity.mViewModel.punchCardResponse.value?.status == 400 }
    }

    @Test
    fun contributionIsSent() {
        signIn("token-contribute", "小卫")
        val describe = Robolectric.buildActivity(ContributionDescribeActivity::class.java).setup().get()
        describe.findViewById<View>(R.id.okBtn).performClick()
        // The describe page's OK button opens the contribution form.
        val form = startedBy(describe, ContributionMainActivity::class.java)
        waitUntil { form.mViewModel.chapterTagsResponse.value != null }
        form.findViewById<EditText>(R.id.titleEt).setText("静夜思")
        form.findViewById<EditText>(R.id.authorEt).setText("李白")
        form.findViewById<EditText>(R.id.contentEt).setText("床前明月光，疑是地上霜。")
        form.findViewById<View>(R.id.commitBtn).performClick()
        waitUntil { form.isFinishing }
        // `last()` takes the newest submission the backend received.
        val sent = backend.contributions().last()
        assertEquals("静夜思", sent.get("title").asString)
        // The tag arrives as 1 although the test never picks one.
        assertEquals(1, sent.get("tag").asInt)
    }
}
