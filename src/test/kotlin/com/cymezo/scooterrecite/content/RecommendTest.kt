/*
 * Robolectric tests that walk the recommend tab into a collection, add it to the user's recite
 * list, see it under "my list", and remove it through the manager screen. Each step after the tab
 * opens the activity that the previous one started, so the intents and their extras come from the
 * app. A test that never logs in checks that adding leads to login instead.
 */
package com.cymezo.scooterrecite.content

import android.app.Activity
import android.content.Intent
import android.view.View
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.model.bean.RecommendDetail
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.recommend.activity.ManagerReciteListActivity
import com.cymezo.scooterrecite.ui.recommend.activity.MyReciteListActivity
import com.cymezo.scooterrecite.ui.recommend.activity.RecommendGroupListActivity
import com.cymezo.scooterrecite.ui.recommend.activity.RecommendListActivity
import com.cymezo.scooterrecite.ui.recommend.fragment.RecommendFragment
import com.cymezo.scooterrecite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.contentState

@RunWith(RobolectricTestRunner::class)
class RecommendTest {

    @Suppress("UNCHECKED_CAST")
    private fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    @Test
    fun collectionAddedToMyListAndRemovedAgain() {
        val token = login("token-recommend")
        val userId = backend.users[token]!!.get("id").asInt
        val tab = host(RecommendFragment())
        tab.clickRow("初中必背")
        val group = next(tab)
        assertTrue(group is RecommendGroupListActivity)
        group.clickRow("初中必背古诗文")
        val list = next(group) as RecommendListActivity
        // The list must show its chapter and its total count of two.
        waitUntil { list.shows("静夜思") && list.shows("共2篇") }
        list.findViewById<View>(R.id.addReciteListBtn).performClick()
        waitUntil { list.findViewById<View>(R.id.deleteReciteListBtn).visibility == View.VISIBLE }
        // The backend keeps each user's recite list as collection ids; this collection has id 1.
        assertEquals(listOf(1), contentState(backend).reciteLists[userId]!!.toList())

        // A newly hosted tab reloads, so the "my list" count shows the addition.
        val tab2 = host(RecommendFragment())
        waitUntil { tab2.shows("我的背诵清单(1)") }
        tab2.findViewById<View>(R.id.myReciteListTv).performClick()
        val mine = next(tab2) as MyReciteListActivity
        waitUntil { mine.shows("初中必背古诗文") }

        val manager = Robolectric.buildActivity(ManagerReciteListActivity::class.java).setup().get()
        manager.clickInRow("初中必背古诗文", R.id.deleteImg)
        // The left button confirms the removal, which must empty the backend list and drop the
        // row.
        manager.popup().findViewById<View>(R.id.leftBtn).performClick()
        waitUntil { contentState(backend).reciteLists[userId]!!.isEmpty() && !manager.shows("初中必背古诗文") }
    }

    @Test
    fun addingWithoutLoginGoesToLogin() {
        // This test never calls login, so adding must send the user to QuickLoginActivity.
        val intent = Intent().putExtra("recommendDetail", RecommendDetail(id = 1, title = "初中必背古诗文", language = 1))
        val list = Robolectric.buildActivity(RecommendListActivity::class.java, intent).setup().get()
        list.findViewById<View>(R.id.addReciteListBtn).performClick()
        assertEquals(QuickLoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }
}
