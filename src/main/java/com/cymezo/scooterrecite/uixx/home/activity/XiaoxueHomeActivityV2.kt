/*
 * Drives child mode's home screen from values kept in CacheUtil: the language, the grade info
 * (grade, volume and one edition per language), the content type and the chosen recommended list
 * id. Choosing content in the panel writes these values and calls loadLessons, which asks one of
 * three view models for data. Each observer checks the stored content type before drawing, so only
 * the chosen source reaches homeAdapter. The road RecyclerView swaps between homeAdapter and
 * reviewAdapter, and which adapter it holds is the only record of the active mode.
 */
package com.cymezo.scooterrecite.uixx.home.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.Chapter
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.model.bean.GradeInfo
import com.cymezo.scooterrecite.model.bean.SettingEntity
import com.cymezo.scooterrecite.model.bean.Version
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import com.cymezo.scooterrecite.ui.home.viewmodel.ClassViewModel
import com.cymezo.scooterrecite.ui.review.viewmodel.ReviewViewModel
import com.cymezo.scooterrecite.uixx.home.adapter.XiaoxueHomeAdapter
import com.cymezo.scooterrecite.uixx.home.adapter.XiaoxueRecommendAdapterV2
import com.cymezo.scooterrecite.uixx.home.adapter.XiaoxueReviewAdapter
import com.cymezo.scooterrecite.uixx.home.adapter.XiaoxueUserImportAdapter
import com.cymezo.scooterrecite.uixx.home.adapter.XiaoxueVersionAdapter
import com.cymezo.scooterrecite.uixx.home.dialog.XiaoxueModeDialog
import com.cymezo.scooterrecite.uixx.home.viewmodel.ChooseContentViewModel
import com.cymezo.scooterrecite.uixx.home.viewmodel.XiaoxueMainViewModel
import com.cymezo.scooterrecite.uixx.recite.activity.XiaoxueReciteEnglishMainActivityV2
import com.cymezo.scooterrecite.uixx.recite.activity.XiaoxueReciteMainActivityV2
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.XPopup

/**
 * Home of child mode: the lessons of the chosen grade, edition and language laid out as a winding
 * road of signs. The grade line opens the choose-content panel (grade, textbook edition,
 * recommended lists, own imports); a lesson opens its recite screen unless it is still locked.
 * The review button shows the texts due for review on the same road instead.
 */
class XiaoxueHomeActivityV2 : BaseActivity<XiaoxueMainViewModel>() {

    /**
     * The language values are what CacheUtil.setXiaoxueLanguage stores and what chapter and import
     * languages are compared against. The TYPE_ values choose the branch in loadLessons,
     * showGradeText and the observers.
     */
    companion object {
        const val LANGUAGE_CHINESE = 1
        const val LANGUAGE_ENGLISH = 2

        // Content types kept in CacheUtil's xiaoxueclasstype
        const val TYPE_TEXTBOOK = 0
        const val TYPE_RECOMMEND = 1
        const val TYPE_IMPORT = 2
    }

    /**
     * These activity-scoped view models sit beside the base viewModel. ClassViewModel serves
     * textbook lessons, ChooseContentViewModel serves editions and imports, ReviewViewModel serves
     * the review plan, and the base viewModel serves the recommended lists.
     */
    private val classViewModel: ClassViewModel by viewModels()
    private val chooseContentViewModel: ChooseContentViewModel by viewModels()
    private val reviewViewModel: ReviewViewModel by viewModels()

    private val homeAdapter by lazy { XiaoxueHomeAdapter() }
    private val versionAdapter by lazy { XiaoxueVersionAdapter() }
    private val recommendAdapter by lazy { XiaoxueRecommendAdapterV2() }
    private val importAdapter by lazy { XiaoxueUserImportAdapter() }
    private val reviewAdapter by lazy { XiaoxueReviewAdapter() }

    /**
     * The page name passed with every trackEvent call on this screen.
     */
    private var pageName = "儿童模式首页"

    override fun layoutId(): Int = R.layout.xiaoxue_home_activity_v2

    /** 1 Chinese, 2 English; an unset language reads as Chinese. */
    private fun language(): Int =
        if (CacheUtil.getXiaoxueLanguage() == LANGUAGE_ENGLISH) LANGUAGE_ENGLISH else LANGUAGE_CHINESE

    /**
     * When nothing is cached, each call builds a new, unsaved GradeInfo with the first subject and
     * volume. Callers that change it must therefore save it with setXiaoxueGradeInfo, as the grade
     * and edition clicks do.
     */
    private fun gradeInfo(): GradeInfo = CacheUtil.getXiaoxueGradeInfo() ?: GradeInfo().apply {
        subject = Config.subjectList[0]
        volume = Config.volumeList[0]
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.roadRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@XiaoxueHomeActivityV2)
            adapter = homeAdapter
        }
        findViewById<RecyclerView>(R.id.versionRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@XiaoxueHomeActivityV2, RecyclerView.HORIZONTAL, false)
            adapter = versionAdapter
        }
        findViewById<RecyclerView>(R.id.recommendRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@XiaoxueHomeActivityV2, RecyclerView.HORIZONTAL, false)
            adapter = recommendAdapter
        }
        findViewById<RecyclerView>(R.id.importRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@XiaoxueHomeActivityV2, RecyclerView.HORIZONTAL, false)
            adapter = importAdapter
        }
        // The grade row and the header label are built from cached values only; the lessons
        // themselves load later, in initData.
        initGradeList()
        showGradeText()

        // 首次进入儿童模式的介绍
        if (!CacheUtil.isFirstChildMode()) {
            XPopup.Builder(this).asCustom(XiaoxueModeDialog(this)).show()
        }
    }

    /** One entry per primary-school grade; choosing one keeps the volume and asks for its editions. */
    private fun initGradeList() {
        val gradeLayout = findViewById<LinearLayout>(R.id.gradeLayout)
        // Clearing first stops a repeat call from adding the grade entries twice; only the first
        // six entries of Config.subjectList become choices.
        gradeLayout.removeAllViews()
        Config.subjectList.take(6).forEach { grade ->
            val tv = layoutInflater.inflate(R.layout.item_xiaoxue_grade_layout, gradeLayout, false) as TextView
            tv.text = grade.name
            tv.setOnClickListener {
                trackEvent(pageName, "选择年级")
                // Only the subject changes; the volume and both editions stay as stored. Neither
                // the content type nor the road changes until an edition is picked from the
                // version row this request fills.
                val info = gradeInfo()
                info.subject = grade
                CacheUtil.setXiaoxueGradeInfo(info)
                markChosenGrade()
                chooseContentViewModel.getGradeInfo(grade.name, language())
            }
            gradeLayout.addView(tv)
        }
        markChosenGrade()
    }

    private fun markChosenGrade() {
        val gradeLayout = findViewById<LinearLayout>(R.id.gradeLayout)
        // Grades are matched by their displayed name, so with no cached grade info the first
        // subject of Config.subjectList is highlighted.
        val chosen = gradeInfo().subject?.name
        for (i in 0 until gradeLayout.childCount) {
            val tv = gradeLayout.getChildAt(i) as TextView
            tv.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (tv.text == chosen) R.color.xiaoxueChosenColor else R.color.xiaoxueTextColor
                )
            )
        }
    }

    private fun showGradeText() {
        val info = gradeInfo()
        val languageName = if (language() == LANGUAGE_ENGLISH) "英语" else "语文"
        // Example: the import type with English selected gives the import label, a dot, then the
        // English name. The textbook case joins the grade and volume names, dropping either one
        // when it is null. languageTv names the language a tap switches to.
        val content = when (CacheUtil.getXiaoxueClassType()) {
            TYPE_RECOMMEND -> "推荐"
            TYPE_IMPORT -> "我的导入"
            else -> "${info.subject?.name ?: ""}${info.volume?.name ?: ""}"
        }
        findViewById<TextView>(R.id.gradeTv).text = "$content · $languageName"
        findViewById<TextView>(R.id.languageTv).text = if (language() == LANGUAGE_ENGLISH) "切换语文" else "切换英语"
    }

    override fun createObserver() {
        // A textbook response that arrives after the user has chosen a recommended list or imports
        // is dropped, so it cannot overwrite that road. Statuses other than 4 and 5 leave the road
        // as it is.
        classViewModel.textListResponse.observe(this) { state ->
            if (CacheUtil.getXiaoxueClassType() != TYPE_TEXTBOOK) return@observe
            // 4: no data, 5: data loaded
            when (state.status) {
                4 -> showLessons(emptyList())
                5 -> showLessons(state.result?.data ?: emptyList())
            }
        }
        chooseContentViewModel.gradeInfoResponse.observe(this) {
            // Clearing the selection before the new list binds stops the previous grade's
            // highlighted index from marking an unrelated edition.
            versionAdapter.setSelectedPosition(-1)
            versionAdapter.setList(it.data ?: emptyList())
        }
        chooseContentViewModel.userImportResponse.observe(this) {
            // Imports in the other language never show. The import row always refreshes, but the
            // road shows this whole filtered list only when imports are the chosen content.
            val list = (it.data ?: emptyList()).filter { bean -> bean.language == language() }
            importAdapter.setList(list)
            if (CacheUtil.getXiaoxueClassType() == TYPE_IMPORT) {
                showLessons(list)
            }
        }
        reviewViewModel.reviewPlanResponse.observe(this) {
            // 复习地图：所有阶段待复习的篇目连成一条路
            val chapters = it.plan.flatMap { phase -> phase.chapters }
            // Phases are flattened without divider rows, so two phases with 2 and 1 texts give a
            // road of 3 signs; the empty label depends only on this count.
            reviewAdapter.setData(chapters)
            findViewById<TextView>(R.id.emptyTv).visibility = if (chapters.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.recommendResponse.observe(this) {
            val list = it.data ?: emptyList()
            recommendAdapter.setList(list)
            if (CacheUtil.getXiaoxueClassType() == TYPE_RECOMMEND) {
                // The stored recommend id picks the list whose texts become the road; when no
                // returned list has that id, the road is empty.
                val chosen = list.firstOrNull { detail -> detail.id == CacheUtil.getRecommendId() }
                showLessons(chosen?.chapters ?: emptyList())
            }
        }
    }

    private fun showLessons(list: List<ClassTextBean>) {
        // indexOfLast yields -1 when no lesson is completed. openLesson reads this index, so it
        // must be set before any taps arrive. Example: completed lessons at 0 and 2 give 2, so
        // positions 0 to 3 open.
        homeAdapter.mLastCompletedClassIndex = list.indexOfLast { it.has_completed }
        homeAdapter.setData(list, language() == LANGUAGE_ENGLISH)
        findViewById<TextView>(R.id.emptyTv).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.gradeTv).setOnClickListener {
            trackEvent(pageName, "选择内容")
            toggleChooseContent()
        }
        findViewById<TextView>(R.id.languageTv).setOnClickListener {
            trackEvent(pageName, "切换语言")
            // Flips between the two languages; the grade info, including each language's edition,
            // stays as stored.
            CacheUtil.setXiaoxueLanguage(if (language() == LANGUAGE_ENGLISH) LANGUAGE_CHINESE else LANGUAGE_ENGLISH)
            // Recommended lists and imports belong to one language, so the textbook is shown again.
            CacheUtil.setXiaoxueClassType(TYPE_TEXTBOOK)
            showGradeText()
            findViewById<View>(R.id.chooseContentLayout).visibility = View.GONE
            loadLessons()
        }
        findViewById<TextView>(R.id.reviewTv).setOnClickListener {
            trackEvent(pageName, "复习")
            toggleReview()
        }
        findViewById<TextView>(R.id.settingTv).setOnClickListener {
            trackEvent(pageName, "设置")
            startActivity(android.content.Intent(this, XiaoxueSettingActivity::class.java))
        }
        findViewById<TextView>(R.id.exitChildModeTv).setOnClickListener {
            trackEvent(pageName, "退出儿童模式")
            // 退出儿童模式，回到普通首页
            CacheUtil.setSwitchStatus(0)
            MainActivity.actionStart(this)
            // Finishing removes this activity once MainActivity has been started.
            finish()
        }

        versionAdapter.setOnItemClickListener { _, _, position ->
            val version = versionAdapter.data[position]
            versionAdapter.setSelectedPosition(position)
            val info = gradeInfo()
            // The volume is looked up by the value carried on the edition's subject; if no Config
            // volume matches, the previous volume is kept. Each language keeps its own edition, so
            // switching language later brings back the other language's edition.
            info.volume = Config.volumeList.firstOrNull { it.value == version.subject.volume } ?: info.volume
            if (language() == LANGUAGE_ENGLISH) {
                info.englishVersion = Version(version.version_name ?: "", version.version_num)
            } else {
                info.chineseVersion = Version(version.version_name ?: "", version.version_num)
            }
            CacheUtil.setXiaoxueGradeInfo(info)
            // chooseContent stores the type, hides the panel, refreshes the label and reloads the
            // road.
            chooseContent(TYPE_TEXTBOOK)
        }
        recommendAdapter.setOnItemClickListener { _, _, position ->
            recommendAdapter.setSelectedPosition(position)
            // The id is stored before chooseContent, so the recommendResponse observer triggered
            // by loadLessons finds this list.
            CacheUtil.setRecommendId(recommendAdapter.data[position].id)
            chooseContent(TYPE_RECOMMEND)
        }
        importAdapter.setOnItemClickListener { _, _, position ->
            importAdapter.setSelectedPosition(position)
            // Only the type is stored; the road then shows every import in the current language,
            // whichever row was tapped.
            chooseContent(TYPE_IMPORT)
        }

        // Both sides of a review sign open the same text.
        reviewAdapter.setOnItemClickListener(object : XiaoxueReviewAdapter.OnItemClickListener {
            override fun onSignLeftClicked(chapter: List<Chapter>, position: Int, classId: Int, startLocation: IntArray) {
                openReview(chapter[position])
            }

            override fun onSignRightClicked(chapter: List<Chapter>, position: Int, classId: Int, startLocation: IntArray) {
                openReview(chapter[position])
            }
        })

        // Left and right signs behave the same; the lock check happens in openLesson.
        homeAdapter.setOnItemClickListener(object : XiaoxueHomeAdapter.OnItemClickListener {
            override fun onSignLeftClicked(classtextList: List<ClassTextBean>, position: Int, classId: Int, startLocation: IntArray) {
                openLesson(classtextList, position)
            }

            override fun onSignRightClicked(classtextList: List<ClassTextBean>, position: Int, classId: Int, startLocation: IntArray) {
                openLesson(classtextList, position)
            }
        })
    }

    /** Switches the road between the lessons and the texts due for review. */
    private fun toggleReview() {
        val road = findViewById<RecyclerView>(R.id.roadRecyclerView)
        val reviewTv = findViewById<TextView>(R.id.reviewTv)
        // The adapter currently on the road serves as the mode flag, and reviewTv shows the mode a
        // tap switches to. Going back to lessons reloads them from the stored content type.
        if (road.adapter === reviewAdapter) {
            road.adapter = homeAdapter
            reviewTv.text = "复习"
            loadLessons()
        } else {
            road.adapter = reviewAdapter
            reviewTv.text = "课文"
            findViewById<View>(R.id.chooseContentLayout).visibility = View.GONE
            reviewViewModel.getReviewPlan()
        }
    }

    /** A text due for review opens its recite screen; reviews are never locked. */
    private fun openReview(chapter: Chapter) {
        // The screen is chosen by the chapter's own language rather than the current language
        // setting, so one review road can open both recite screens.
        val isSys = if (chapter.is_sys) 1 else 0
        if (chapter.language == LANGUAGE_ENGLISH) {
            XiaoxueReciteEnglishMainActivityV2.actionStart(this, chapter.id, isSys)
        } else {
            XiaoxueReciteMainActivityV2.actionStart(this, chapter.id, isSys)
        }
    }

    private fun chooseContent(type: Int) {
        // The type is saved first because showGradeText and loadLessons both read it back from
        // CacheUtil.
        CacheUtil.setXiaoxueClassType(type)
        findViewById<View>(R.id.chooseContentLayout).visibility = View.GONE
        showGradeText()
        loadLessons()
    }

    private fun toggleChooseContent() {
        val layout = findViewById<View>(R.id.chooseContentLayout)
        // A second tap closes the panel without reloading. Each opening refetches the editions for
        // the stored grade, the recommended lists and, when a token is stored, the imports.
        if (layout.visibility == View.VISIBLE) {
            layout.visibility = View.GONE
            return
        }
        layout.visibility = View.VISIBLE
        chooseContentViewModel.getGradeInfo(gradeInfo().subject?.name ?: "", language())
        viewModel.getRecommendList(language())
        // 导入的内容需要登录
        if (!CacheUtil.getToken().isNullOrEmpty()) {
            chooseContentViewModel.getUserChapter()
        }
    }

    /**
     * Without "unlock all" in the child settings, only lessons up to one past the last completed
     * one open.
     */
    private fun openLesson(list: List<ClassTextBean>, position: Int) {
        // With no cached setting, a default SettingEntity supplies unlockedAllClass. Example: a
        // last completed index of -1 allows only position 0 (0 minus -1 is 1); position 1 gives 2
        // and is refused with a toast.
        val setting = CacheUtil.getSetting() ?: SettingEntity()
        if (!setting.unlockedAllClass && position - homeAdapter.mLastCompletedClassIndex > 1) {
            ToastUtils.showShort("您暂未解锁全部篇目，请解锁后再试！")
            return
        }
        val bean = list[position]
        trackEvent(pageName, "打开课文")
        val isSys = if (bean.is_sys) 1 else 0
        // Unlike openReview, the recite screen here is chosen by the current language setting.
        if (language() == LANGUAGE_ENGLISH) {
            XiaoxueReciteEnglishMainActivityV2.actionStart(this, bean.id, isSys)
        } else {
            XiaoxueReciteMainActivityV2.actionStart(this, bean.id, isSys)
        }
    }

    override fun initData() {
        // Loads once from the stored content type; later reloads come from onRestart and the panel
        // choices.
        loadLessons()
    }

    override fun onRestart() {
        super.onRestart()
        // Back from reciting: completed lessons unlock the next ones, reviewed texts are marked.
        if (findViewById<RecyclerView>(R.id.roadRecyclerView).adapter === reviewAdapter) {
            reviewViewModel.getReviewPlan()
        } else {
            loadLessons()
        }
    }

    /**
     * Each branch only requests data; the matching observer draws the road. The English textbook
     * request passes true, while the Chinese request takes no argument.
     */
    private fun loadLessons() {
        when (CacheUtil.getXiaoxueClassType()) {
            TYPE_RECOMMEND -> viewModel.getRecommendList(language())
            TYPE_IMPORT -> chooseContentViewModel.getUserChapter()
            else -> if (language() == LANGUAGE_ENGLISH) {
                classViewModel.getXiaoxueEnglishClassTextList(true)
            } else {
                classViewModel.getXiaoxueChineseClassTextList()
            }
        }
    }
}
