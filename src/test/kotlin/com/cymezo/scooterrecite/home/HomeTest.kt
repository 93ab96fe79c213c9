/*
 * Exercises launch, the home tabs, the grade and edition pickers, review, pop-ups, text lists,
 * search, invite screens and banners under Robolectric. Tests seed the shared backend's home state
 * (review plans, pop-ups, banners, search page size) and the `CacheUtil` cache before opening
 * screens. `startMain` follows the launcher's hand-off from `WelcomeActivity` to `MainActivity`,
 * and most tests start there. Tests that change shared backend settings put them back in
 * `finally`, so later tests see the defaults. `findViewWithText` at the end searches a window's
 * view tree for a label.
 */
package com.cymezo.scooterrecite.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cody.bus.ElegantBus
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.backend
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.GradeInfo
import com.cymezo.scooterrecite.model.bean.InviteInfoResponse
import com.cymezo.scooterrecite.model.bean.InvitedUsers
import com.cymezo.scooterrecite.texts
import com.cymezo.scooterrecite.ui.common.activity.WebPageActivity
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import com.cymezo.scooterrecite.ui.home.activity.SearchTextActivity
import com.cymezo.scooterrecite.ui.home.activity.ShareForVip60DaysActivtiy
import com.cymezo.scooterrecite.ui.home.activity.ShareForVipActivtiy
import com.cymezo.scooterrecite.ui.home.activity.WelcomeActivity
import com.cymezo.scooterrecite.ui.home.fragment.HomeFragment
import com.cymezo.scooterrecite.ui.home.viewmodel.ClassViewModel
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.ui.recite.activity.TextListActivity
import com.cymezo.scooterrecite.ui.review.fragment.ReviewFragment
import com.cymezo.scooterrecite.uixx.home.activity.XiaoxueHomeActivityV2
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.HomeState
import server.home

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() {
        // Reading `backend` forces it to be evaluated before any activity is built.
        backend
    }

    /**
     * Builds `MainActivity` from the exact intent the welcome screen started, so any extras it set
     * carry through.
     */
    private fun startMain(): MainActivity {
        // The launcher stores the default grade and goes on to the home screen.
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil { welcome.isFinishing }
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /**
     * Registers the token with the backend under a fixed nickname and caches it as the signed-in
     * token.
     */
    private fun signIn(token: String) {
        backend.addUser(token, "小红")
        CacheUtil.setToken(token)
    }

    @Test
    fun launcherOpensHomeWithFourTabs() {
        val main = startMain()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertEquals(4, nav.menu.size())
        assertTrue(main.supportFragmentManager.fragments.any { it is HomeFragment && it.isVisible })
        nav.selectedItemId = R.id.pageReview
        // Idling lets the fragment transaction for the tab switch run before visibility is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.fragments.any { it is ReviewFragment && it.isVisible })
        assertTrue(main.supportFragmentManager.fragments.none { it is HomeFragment && it.isVisible })
    }

    @Test
    fun childModeLaunchGoesToTheChildHome() {
        // Switch status 1 makes the launcher pick the child home; it is set back to 0 for the
        // tests that follow.
        CacheUtil.setSwitchStatus(1)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil { welcome.isFinishing }
        assertEquals(XiaoxueHomeActivityV2::class.java.name, shadowOf(welcome).nextStartedActivity.component?.className)
        CacheUtil.setSwitchStatus(0)
    }

    @Test
    fun gradePickerStoresTheChosenGrade() {
        val main = startMain()
        main.findViewById<View>(R.id.gradeTv).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val grades = main.findViewById<RecyclerView>(R.id.classRecyclerView)
        // Without a measure and layout pass, the RecyclerView creates no view holders and
        // `findViewHolderForAdapterPosition` returns null.
        grades.measure(0, 0); grades.layout(0, 0, 1080, 1920)
        // Position 2 is the third grade, which the cache then names "三年级" and the label shows with
        // its first volume.
        grades.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        main.findViewById<View>(R.id.okBtn).performClick()
        assertEquals("三年级", CacheUtil.getGradeInfo()?.subject?.name)
        assertEquals("三年级上册", main.findViewById<TextView>(R.id.gradeTv).text.toString())
    }

    @Test
    fun reviewBadgeShowsTheServersCount() {
        signIn("token-review")
        // Builds one chapter entry in the shape the review-plan reply carries.
        fun chapter(id: Int, done: Boolean) = mapOf("id" to id, "title" to "课文$id", "language" to 1, "is_sys" to true, "has_reviewed" to done)
        // Across both phases, chapter 101 is unreviewed twice and 102 is reviewed once, so the
        // badge counts 2.
        backend.home.reviewPlans["token-review"] = listOf(
            mapOf("phase" to "第1天", "chapters" to listOf(chapter(101, false), chapter(102, true))),
            mapOf("phase" to "第3天", "chapters" to listOf(chapter(101, false)))
        )
        val main = startMain()
        val badge = main.findViewById<TextView>(R.id.unReviewNumsTv)
        waitUntil { badge.visibility == View.VISIBLE }
        assertEquals("2", badge.text.toString())
        // the review tab lists the due texts under their phases, and opens one to recite
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.pageReview
        val review = main.supportFragmentManager.fragments.first { it is ReviewFragment }.requireView()
        val rows = review.findViewById<RecyclerView>(R.id.recyclerview)
        // These two phases and three chapter entries are expected to fill five rows.
        waitUntil { (rows.adapter?.itemCount ?: 0) == 5 }
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        assertTrue(texts(review).containsAll(listOf("课文101", "第3天")))
        // Row 0 carries a review button, and tapping it starts the recitation screen.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.goReviewTv).performClick()
        assertEquals(ReciteMainActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun serverPopUpShowsItsDialog() {
        signIn("token-pop")
        backend.home.popUps["token-pop"] = HomeState.PopUps(achievements = listOf(mapOf("title" to "初出茅庐")))
        val main = startMain()
        // Passes once a label with the achievement's title exists anywhere in the window.
        waitUntil { main.window.decorView.findViewWithText("初出茅庐") != null }
    }

    @Test
    fun homeWithoutACachedGradeAsksForOneAndItsStartOpensTheHomeScreen() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitUntil { welcome.isFinishing }
        // The grade is cleared after the welcome screen stored one, so the home shows its "选择年级"
        // prompt.
        CacheUtil.setGradeInfo(null)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        assertEquals("选择年级", main.findViewById<TextView>(R.id.gradeTv).text.toString())
        // A login-status change is posted on the event bus before `actionStart` is called.
        ElegantBus.getDefault("changeLoginStatus", Boolean::class.java).post(true)
        HomeFragment.actionStart(main)
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun chineseTextListWithoutACachedVolumeStillLoads() {
        // Subject 6 from the config list is cached with no volume, and the list still loads with
        // status 5.
        CacheUtil.setGradeInfo(GradeInfo(subject = Config.subjectList[6]))
        val classes = ClassViewModel()
        classes.getChineseClassTextList()
        waitUntil { classes.textListResponse.value != null }
        assertEquals(5, classes.textListResponse.value!!.status)
    }

    @Test
    fun inviteScreensListEveryInvitedUser() {
        val four = InviteInfoResponse(1, List(4) { InvitedUsers("好友$it") })
        fun shown(activity: Activity) = activity.findViewById<RecyclerView>(R.id.inviteUserRecyclerview).adapter!!.itemCount
        val sixty = Robolectric.buildActivity(ShareForVip60DaysActivtiy::class.java).setup().get()
        // The test sets the LiveData directly, without going through the server.
        sixty.viewModel.inviteInfo.value = four
        assertEquals(4, shown(sixty))
        val seven = Robolectric.buildActivity(ShareForVipActivtiy::class.java).setup().get()
        seven.viewModel.inviteInfo.value = four
        assertEquals(4, shown(seven))
        // a reply without the list keeps the three empty slots
        seven.viewModel.inviteInfo.value = InviteInfoResponse(1, null)
        assertEquals(3, shown(seven))
    }

    @Test
    fun textListShowsTheServersTextsAndOpeningNeedsLogin() {
        // With no token, opening a text leads to quick login instead of recitation.
        CacheUtil.setToken(null)
        startMain()
        val list = Robolectric.buildActivity(TextListActivity::class.java,
            Intent().putExtra("language", 1).putExtra("classType", 0)).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { (recycler.adapter?.itemCount ?: 0) >= 2 }
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 1920)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(QuickLoginActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
    }

    @Test
    fun searchShowsResultsAndKeepsHistory() {
        // History starts empty, so the list assertions below see exactly the terms searched here.
        CacheUtil.setSearchHistory(null)
        val search = Robolectric.buildActivity(SearchTextActivity::class.java).setup().get()
        val edit = search.findViewById<EditText>(R.id.searchEditText)
        edit.setText("静夜")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val recycler = search.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { (recycler.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("静夜"), CacheUtil.getSearchHistory())
        edit.setText("没有这篇")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // A search with no match shows the status view, yet its term is still added to history
        // after the first.
        waitUntil { search.findViewById<View>(R.id.statusView).visibility == View.VISIBLE }
        assertEquals(listOf("静夜", "没有这篇"), CacheUtil.getSearchHistory())
        // the history clears after the confirm dialog
        search.findViewById<View>(R.id.clearHistoryImg).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // `leftBtn` is the confirm dialog's button that clears the history.
        search.findViewById<View>(R.id.leftBtn).performClick()
        assertTrue(CacheUtil.getSearchHistory().isNullOrEmpty())
    }
    @Test
    fun editionChangeReloadsTheListAndCatalogueFiltersIt() {
        startMain()
        val list = Robolectric.buildActivity(TextListActivity::class.java,
            Intent().putExtra("language", 2).putExtra("classType", 0)).setup().get()
        val version = list.findViewById<TextView>(R.id.versionTv)
        // Waits for both the default edition name and the edition list before opening the picker.
        waitUntil { version.text.toString() == "人教版" && list.viewModel.versionResponse.value != null }
        list.findViewById<View>(R.id.changeVersionTv).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val versions = list.findViewById<RecyclerView>(R.id.versionRecyclerView)
        versions.measure(0, 0); versions.layout(0, 0, 1080, 1920)
        // Position 1 in the edition list is "外研版", which is cached as the English edition once
        // confirmed.
        versions.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        list.findViewById<View>(R.id.okBtn).performClick()
        waitUntil { version.text.toString() == "外研版" }
        assertEquals("外研版", CacheUtil.getGradeInfo()?.englishVersion?.version_name)
        // the catalogue lists the texts and filters them by title
        list.findViewById<View>(R.id.catalogueBtn).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The catalogue's list is looked up from the search field's root view.
        val popup = list.findViewById<EditText>(R.id.searchEt).rootView
        val items = popup.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, items.adapter!!.itemCount)
        popup.findViewById<EditText>(R.id.searchEt).setText("Talk")
        // Typing "Talk" leaves one of the two titles.
        assertEquals(1, items.adapter!!.itemCount)
    }

    @Test
    fun textListFooterOpensCustomerServiceAndBannerLinkOpensTheWebPage() {
        val banners = backend.home.banners
        backend.home.banners = listOf(mapOf("name" to "说明", "image" to "static/banner/a.png", "point_to" to backend.url + "page.html"))
        // The original banner list is restored even if startup fails, so other tests keep the
        // default banners.
        val main = try { startMain() } finally { backend.home.banners = banners }
        val banner = main.findViewById<com.youth.banner.Banner<*, *>>(R.id.banner)
        waitUntil { (banner.adapter?.realCount ?: 0) == 1 }
        // The banner's ViewPager2 keeps its pages in an inner RecyclerView, which is laid out so
        // page 0 exists to click.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        pages.measure(0, 0); pages.layout(0, 0, 1080, 600)
        pages.getChildAt(0).performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, web.component?.className)
        assertEquals(backend.url + "page.html", web.getStringExtra("url"))

        val list = Robolectric.buildActivity(TextListActivity::class.java,
            Intent().putExtra("language", 1).putExtra("classType", 0)).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerview)
        waitUntil { (recycler.adapter?.itemCount ?: 0) >= 3 }
        val footer = list.findViewById<TextView>(R.id.bottom_tv)
        // The footer text must carry exactly one clickable span; calling its `onClick` stands in
        // for a tap on that span.
        val span = (footer.text as android.text.Spanned).getSpans(0, footer.text.length, android.text.style.ClickableSpan::class.java)
        span.single().onClick(footer)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(list.findViewById<View>(R.id.wechatIdTv).isShown)
    }

    @Test
    fun searchPagingStopsAtTheServersCount() {
        // A page size of 1 makes the first page hold one result, so a load-more request has to be
        // made; `finally` restores 20.
        backend.home.searchPageSize = 1
        try {
            val search = Robolectric.buildActivity(SearchTextActivity::class.java).setup().get()
            val edit = search.findViewById<EditText>(R.id.searchEditText)
            edit.setText("静夜思")
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            val recycler = search.findViewById<RecyclerView>(R.id.recyclerView)
            waitUntil { (recycler.adapter?.itemCount ?: 0) == 1 }
            // the list's end reached: the layout calls its load-more listener; all the server counts are shown
            val refresh = search.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)
            // The load-more listener is private to SmartRefreshLayout, so reflection reads it to
            // call it directly.
            val loadMore = com.scwang.smart.refresh.layout.SmartRefreshLayout::class.java.getDeclaredField("mLoadMoreListener")
                .apply { isAccessible = true }.get(refresh) as com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
            loadMore.onLoadMore(refresh)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // The count stays at 1 because the server reports no more results, so no second page
            // is appended.
            assertEquals(1, recycler.adapter!!.itemCount)
            CacheUtil.setSearchHistory(null)
        } finally {
            backend.home.searchPageSize = 20
        }
    }
}

/**
 * Depth-first search from this view; it returns the first TextView whose whole text equals `text`,
 * or null.
 */
private fun View.findViewWithText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    if (this is android.view.ViewGroup) for (i in 0 until childCount) getChildAt(i).findViewWithText(text)?.let { return it }
    return null
}
