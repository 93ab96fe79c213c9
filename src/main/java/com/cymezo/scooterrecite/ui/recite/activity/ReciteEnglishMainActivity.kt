/*
 * Runs one English recitation screen: it loads a system text or a user chapter, lays it out as
 * paragraph or role items in contentRecyclerView, and offers two practice modes. In voice
 * recitation, microphone audio is written to a PCM file while a WebSocket session receives JSON
 * progress. That progress is stored in viewModel.mReciteResultEntity and drives highlighting,
 * auto-scrolling and the end-of-session result. In spell mode, spellAdapter offers choices until
 * getRandomSpellTextList has none left. Both modes end in showReciteResult or showSpellResult,
 * which fill the result counters and cache the outcome through reciteCommonViewmodel.
 * selectedParagraphList, paragraph, taskId and tipsTimes are shared across these paths, and a
 * voice session needs startRecord, then initWebSocket, then startConnect, in that order.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cody.bus.ElegantBus
import cody.bus.ObserverWrapper
import com.airbnb.lottie.LottieDrawable
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cymezo.baselib.ext.clickWithTrigger
import com.cymezo.baselib.ext.decodeUnicode
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.EnTextPart
import com.cymezo.scooterrecite.model.bean.EnglishClassDetailResponse
import com.cymezo.scooterrecite.model.bean.Plan
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.SendReciteWebsocketEntity
import com.cymezo.scooterrecite.model.bean.SettingEntity
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import com.cymezo.scooterrecite.ui.home.dialog.CustomerDialog
import com.cymezo.scooterrecite.ui.home.dialog.NoRecitePermissionDialog
import com.cymezo.scooterrecite.ui.home.dialog.RequestPermissionDialog
import com.cymezo.scooterrecite.ui.home.dialog.ShareDialog
import com.cymezo.scooterrecite.ui.plan.viewmodel.PlanViewmodel
import com.cymezo.scooterrecite.ui.recite.adapter.ChooseReciteRoleAdapterV2
import com.cymezo.scooterrecite.ui.recite.adapter.ReciteEnglishAdapter
import com.cymezo.scooterrecite.ui.recite.adapter.SpellEnglishAdapter
import com.cymezo.scooterrecite.ui.recite.dialog.ChoosePlanDialog
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseReciteParagraphDialog
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseShowTypeDialog
import com.cymezo.scooterrecite.ui.recite.dialog.EndReciteDialog
import com.cymezo.scooterrecite.ui.recite.dialog.ErrorInforDialog
import com.cymezo.scooterrecite.ui.recite.dialog.OperateDialog
import com.cymezo.scooterrecite.ui.recite.dialog.ReciteStepDialog
import com.cymezo.scooterrecite.ui.recite.dialog.VoiceLoading
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteCommonViewModel
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteEnglishViewModel
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.DensityConverter
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.ScreenshotUtil
import com.cymezo.scooterrecite.util.captureView
import com.cymezo.scooterrecite.util.recordUtil.ExoPlayerHelper
import com.cymezo.scooterrecite.util.recordUtil.PcmToWavConverter
import com.cymezo.scooterrecite.util.recordUtil.RecordHelper
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.track
import com.cymezo.scooterrecite.util.trackEvent
import com.cymezo.voice.EnglishVoice
import com.lxj.xpopup.XPopup
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_recite_english_main_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.io.File
import kotlin.jvm.internal.Ref
import java.io.FileOutputStream
import java.net.URI
import java.text.SimpleDateFormat
import javax.net.ssl.SSLParameters

/**
 * Main Activity for English reciting sessions.
 * 英语背诵主界面
 */
class ReciteEnglishMainActivity : BaseActivity<ReciteEnglishViewModel>() {

    /**
     * Socket of the current voice session. initWebSocket builds a new one each time, and
     * closeConnect sets it back to null. Because of that, the send methods skip any message unless
     * a session is open.
     */
    private var client: WebSocketClient? = null

    /**
     * Set only after RECORD_AUDIO is granted in requestRecordAudio. Until then it stays null, and
     * every recorder call made through it does nothing.
     */
    private var recordHelper: RecordHelper? = null


    /**
     * Dismissed in the audioResponse observer, just before the text audio starts playing.
     */
    var voiceLoading: VoiceLoading? = null

    //选择模式弹框
    private var chooseShowTypeDialog: ChooseShowTypeDialog? = null

    //是否显示错误详情
    private var isShowErrorDetail = false
    //课文id
    var id = 0

    //保存背诵缓存后关闭页面
    private var needStopToFinish = false
    /**
     * Zero-based position of this text's id within chapters_id, clamped to 0 when the id is
     * absent. For example, chapters_id [10, 12, 15] with id 12 gives 1, and the header then reads
     * "Recite 2".
     */
    private var chapterIndex: Int = 0

    /**
     * Footer inflated fresh by each showClassText. showStartRecite hides it while reciting, and
     * showReciteResult shows it again.
     */
    private var footerView: View? = null
    /**
     * Counts presses of either tip button. showClassText resets it to 0. It is shown in both
     * result views and saved with the recitation cache.
     */
    private var tipsTimes = 0
    /**
     * The popup opened by the most recent sentence click. The sentenceErrorList observer fills it
     * once the error details arrive.
     */
    private var errorPopup: ErrorInforDialog? = null

    val planViewmodel: PlanViewmodel by viewModels()
    val reciteCommonViewmodel: ReciteCommonViewModel by viewModels()




    /**
     * Page label passed as the first argument of every trackEvent call on this screen.
     */
    private val pageName = "课文详情页"

    //分享的背诵结果图
    private var shareBitmap: Bitmap? = null

    /**
     * Lazy, so the name is fixed at first access, and id must already be set by initParam. For
     * example, id 35 with isSys 1 and type 2 gives 35-1-2.pcm. The wav file below uses the same
     * stem.
     */
    val pcmFile: File by lazy {
        File(Config.BASE_FOLDER_NAME, id.toString() + "-" + isSys.toString() + "-" + type.toString() + ".pcm")
    }

    val wavFile: File by lazy {
        File(Config.BASE_FOLDER_NAME, id.toString() + "-" + isSys.toString() + "-" + type.toString() + ".wav")
    }


    /**
     * Constant type value. It is used in both audio file names and passed to the dialogs, the plan
     * calls, the share upload and addReciteRecord.
     */
    val type = 2

    //当前课要背诵的段落key
    private var paragraph = "all"


    //是否系统课文
    var isSys: Int = 1


    /**
     * Set only when the user continues after a "time out" message. The next initWebSocket appends
     * it as task_id and then clears it, so only one reconnect resumes that task.
     */
    private var taskId = ""

    //连接失败的重试次数
    val connectTimes = Ref.IntRef()

    /**
     * sendEnd clears it so no recognition results follow the end marker. restartRecite sets it
     * again for the next session.
     */
    private var canSendData = true


    /**
     * Zero-based indices of the paragraphs being recited. showClassText fills it with every index,
     * the paragraph dialog edits it, and the cache saves and restores it. For system texts it also
     * filters which audio URLs are played.
     */
    var selectedParagraphList = mutableListOf<Int>()

    /**
     * Sentences of the clicked item, captured at click time so the error popup can pair them with
     * the error list that arrives later.
     */
    private var sentenceList: List<TextBean> = listOf()

    /**
     * Read by initWebSocket: TYPE_INTERVAL sends skip=5, and any other value sends skip=0.
     */
    var showType = ChooseShowTypeDialog.TYPE_RANDOM


    private var moving = true

    /**
     * Adapter for the text items. Its state value selects behaviour across this screen: 0 after
     * loading, 1 while voice reciting, 3 for a result, and 5 during spell mode.
     */
    val reciteTextAdapter: ReciteEnglishAdapter by lazy {
        ReciteEnglishAdapter()
    }

    private val roleAdapter: ChooseReciteRoleAdapterV2 by lazy {
        ChooseReciteRoleAdapterV2()
    }

    private val spellAdapter: SpellEnglishAdapter by lazy {
        SpellEnglishAdapter()
    }


    companion object {
        /**
         * Puts id, isSys and isShowErrorDetail into the intent, where initParam reads them back.
         */
        fun actionStart(
            context: Context,
            id: Int,
            isSys: Int,
            type: String? = "",
            isShowErrorDetail: Boolean = false
        ) {
            val intent = Intent(context, ReciteEnglishMainActivity::class.java).apply {
                putExtra("id", id)
                putExtra("isSys", isSys)
                putExtra("type", type)
                putExtra("isShowErrorDetail", isShowErrorDetail)
            }
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_recite_english_main_layout
    }

    override fun initParam() {
        id = intent.getIntExtra("id", 0)
        // A missing isSys extra defaults to 0, which makes initData load the text as a user
        // chapter.
        isSys = intent.getIntExtra("isSys", 0)
        isShowErrorDetail = intent.getBooleanExtra("isShowErrorDetail", false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Keeps the screen on for the length of a recitation, which can be long.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // 设置常亮

        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        BarUtils.setStatusBarLightMode(this, true)
        // Without a saved setting, a default SettingEntity supplies the background colour and text
        // size.
        val setting = CacheUtil.getSetting() ?: SettingEntity()
        container.setBackgroundColor(Color.parseColor(setting?.textBg))
        reciteTextAdapter.setTextSize(setting?.textSize)
        contentRecyclerView.apply {
            adapter = reciteTextAdapter
            itemAnimator = null
            setAnimation(null)
            setHasFixedSize(true)
            // Keeps up to 1000 item views bound off-screen, so scrolling back over long texts does
            // not rebind them.
            setItemViewCacheSize(1000)
            // The popup opens at once with no content. getSentenceReciteResult then loads the
            // data, and the sentenceErrorList observer fills the popup.
            reciteTextAdapter.setOnReciteClickListener { position, data ->
                errorPopup = ErrorInforDialog(context)
                XPopup.Builder(context).hasShadowBg(false).asCustom(errorPopup!!).show()
                sentenceList = viewModel.getSentenceTextListV2(data, position)
                viewModel.getSentenceReciteResult(isSys, this@ReciteEnglishMainActivity.id, position, data)
            }
        }


        roleRecyclerView.apply {
            adapter = roleAdapter
            itemAnimator = null
            setAnimation(null)
            roleAdapter.setOnItemClickListener { adapter, view, position ->
                switchRole(position)
            }
        }

        spellRecyclerView.apply {
            adapter = spellAdapter
            itemAnimator = null
            setAnimation(null)
            // Each pick is handed to getRandomSpellTextList. A null or empty next set means no
            // blanks are left, so the session ends with showSpellResult. Otherwise the new choices
            // replace the old ones.
            spellAdapter.setOnItemClickListener { adapter, view, position ->
                val item = spellAdapter.data[position]
                val collection = viewModel.getRandomSpellTextList(item)
                reciteTextAdapter.setReciteResult(viewModel.mReciteResultEntity)
                if (collection.isNullOrEmpty()) {
                    showSpellResult()
                } else {
                    spellAdapter.setNewData(collection)
                }
                scrollToCurrentText()
            }
        }



        // The step guide is shown only on the first visit, because the flag is cleared right after
        // it opens.
        if (CacheUtil.isShowReciteStep()) {
            XPopup.Builder(this).asCustom(ReciteStepDialog(this)).show()
            CacheUtil.setShowReciteStep(false)
        }
        // Once the shorthand tips have been dismissed, as saved by the fastRememberTipsLayout
        // click, they stay hidden on every later visit.
        if (!CacheUtil.isShowShotHandTips()) {
            fastRememberTipsLayout.visibility = View.GONE
            shothandTipsHandImg.visibility = View.GONE
            shothandTips1Tv.visibility = View.GONE
            shothandTips2Tv.visibility = View.GONE
            shothandLayout.visibility = View.GONE
        }
        if (isSys != 1) {
            authorLayout.visibility = View.GONE
        }
        // Sharing is hidden when this ScooterUtil device check is true.
        if (ScooterUtil.isHisense()) {
            shareReciteBtn.visibility = View.GONE
        }


        // Asked up front so recordHelper is ready before the user starts reciting.
        requestRecordPermission()

        // A null value from loadingChange hides the loading indicator. Any other value is shown as
        // its text.
        planViewmodel.loadingChange.observe(this) { if (it == null) dismissLoading() else showLoading(it) }

        // Memory and disk caching are both turned off, so the image is fetched again on every
        // open.
        Glide.with(this).load("https://oss.example/shop/%E5%88%86%E4%BA%AB%E5%88%B0%E5%BE%AE%E4%BF%A1%E5%BA%95%E9%83%A8%E4%BA%8C%E7%BB%B4%E7%A0%811108.png")
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(shareQrCodeImg)
    }

    override fun initListeners() {
        backBtn.clickWithTrigger {
            onBackPressed()
        }
        //选择段落
        chooseParagraphLayout.clickWithTrigger {
            trackEvent(pageName, "选择段落")
            // Any exception raised while building or showing the paragraph dialog is swallowed
            // here.
            runCatching {
                stopPlayAudio()
                val textList: List<Any> = viewModel.englishClassTextBean.value?.data?.details.orEmpty()
                // The dialog numbers paragraphs from 1; this screen keeps their indices from 0.
                ChooseReciteParagraphDialog(
                    this@ReciteEnglishMainActivity,
                    textList,
                    type,
                    selectedParagraphList.map { it + 1 }
                ).apply {
                    setOnSelectedListener {
                        // Converts the dialog's one-based numbers back to indices. For example,
                        // [1, 3] becomes [0, 2].
                        selectedParagraphList = it.map { number -> number - 1 }.toMutableList()
                        // viewModel.convertToParagraph returns "all" or a paragraph key. That key
                        // is later sent as the paragraph query parameter.
                        paragraph = viewModel.convertToParagraph(selectedParagraphList)
                        reciteTextAdapter.setNewData(
                            viewModel.convertNewTextListV2(
                                viewModel.englishClassTextBean.value,
                                selectedParagraphList
                            )
                        )
                        // The rebuilt list returns to state 0, so any earlier highlighting is
                        // discarded.
                        reciteTextAdapter.setState(0)
                        if (paragraph == "all") {
                            chooseParagraphImg.setImageResource(R.mipmap.paragraph_unselected)
                            chooseParagraphTv.text = "选择段落"
                        } else {
                            chooseParagraphImg.setImageResource(R.mipmap.paragraph_selected)
                            chooseParagraphTv.text = "已选段落"
                        }
                    }
                }.let {
                    XPopup.Builder(this).asCustom(it).show()
                }
            }
        }


        //播放课音频
        playClassAudioLayout.clickWithTrigger {
            trackEvent(pageName, "播放课文")
            launch {
                AudioPermissionCheck(this@ReciteEnglishMainActivity).run()
            }
        }

        //语音背诵
        reciteVoiceLayout.clickWithTrigger {
            trackEvent(pageName, "语音背诵")
            stopPlayAudio()
            startRecite()
            // Notifies needRefresh subscribers on the event bus that a recitation mode was
            // started.
            ElegantBus.getDefault("needRefresh").post(Any())
        }

        //填字背诵
        reciteSpellLayout.clickWithTrigger {
            trackEvent(pageName, "填字背诵")
            stopPlayAudio()
            startSpell()

            ElegantBus.getDefault("needRefresh").post(Any())

        }

        //结束背诵
        micVoiceView.clickWithTrigger {
            XPopup.Builder(this).dismissOnTouchOutside(false)
                .asCustom(
                    CustomDialog(this, "确认结束背诵？", "", "结束背诵", "继续背诵").apply {
                        // ReciteDialogListener receives the confirm and cancel choices of this end
                        // dialog.
                        setClickListener(ReciteDialogListener(this@ReciteEnglishMainActivity))
                    }).show()
        }

        //重新背诵
        reReciteBtn.clickWithTrigger {
            trackEvent(pageName, "重背")
            chooseParagraphImg.setImageResource(R.mipmap.paragraph_unselected)
            chooseParagraphTv.text = "选择段落"
            startReciteLayout.visibility = View.VISIBLE
            recitingLayout.visibility = View.INVISIBLE
            reStartReciteLayout.visibility = View.INVISIBLE
            clickErrorImg.visibility = View.INVISIBLE
            isShowErrorDetail = false
            showClassText(viewModel.englishClassTextBean.value)
            ExoPlayerHelper.stop()
        }

        editBtn.clickWithTrigger {
            trackEvent(pageName, "更多")
            XPopup.Builder(this)
                .asCustom(OperateDialog(this, isSys == 1)
                    .apply { setClickListener(OperateDialogListener(this@ReciteEnglishMainActivity)) })
                .show()
        }

        shareReciteBtn.clickWithTrigger {
            trackEvent(pageName, "分享背诵结果")
            launch {
                // Steps in order: capture the recycler contents, size shareImg to the bitmap, then
                // capture the whole share scroll view.
                val bitmap = contentRecyclerView.captureView()
                shareImg.layoutParams = (shareImg.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = bitmap.width
                    height = bitmap.height
                }
                shareImg.setImageBitmap(bitmap)
                // Gives the new size and image one layout pass before the scroll view is captured.
                delay(100)
                shareBitmap = ScreenshotUtil.captureScrollView(shareScrollview)
                shareBitmap?.let {
                    // The result image is uploaded; the share id that comes back opens the share
                    // dialog.
                    val file = File(Config.BASE_FOLDER_NAME, "share.jpg")
                    // Overwrites the same share.jpg on every share. JPEG quality is 90.
                    FileOutputStream(file).use { out -> it.compress(Bitmap.CompressFormat.JPEG, 90, out) }
                    // The shareIdResponse observer later opens ShareDialog with shareBitmap and
                    // the returned record_id.
                    reciteCommonViewmodel.generateShareId(file, isSys, id, type)
                }
            }
        }

        feedbackTv.setOnClickListener {
            XPopup.Builder(this).asCustom(CustomerDialog(this)).show()
        }

        //提示一下
        tipsTv.clickWithTrigger {
            trackEvent(pageName, "提示一下")
            // Both tip buttons do the same thing: the adapter shows viewModel.getTipText() and the
            // tip count goes up by one.
            reciteTextAdapter.setTipText(viewModel.getTipText())
            tipsTimes++
        }


        spellTipsTv.clickWithTrigger {
            trackEvent(pageName, "提示一下")
            reciteTextAdapter.setTipText(viewModel.getTipText())
            tipsTimes++
        }

        clickErrorImg.clickWithTrigger {
            trackEvent(pageName, "点击错误句")
            clickErrorImg.visibility = View.INVISIBLE
            // Dismissing the hint also saves a flag, so showReciteResult stops showing it.
            CacheUtil.setSHowReciteErrorTips(false)
        }

        startBtn.clickWithTrigger {
            trackEvent(pageName, "播放")
            startBtn.visibility = View.INVISIBLE
            stopBtn.visibility = View.VISIBLE
            play2Img.visibility = View.INVISIBLE
            durationTv.visibility = View.VISIBLE
            // The play-record hint is turned off and the change is saved, so it does not come back
            // on later results.
            val setting = CacheUtil.getSetting()
            setting?.apply {
                isShowPlayRecordTips = false
            }
            CacheUtil.setSetting(setting)
            playRecordTipsImg.visibility = View.INVISIBLE
            // Plays the wav that initWebSocketPlayback prepared. DurationUpdateLoop runs alongside
            // it.
            ExoPlayerHelper.start()
            launch {
                DurationUpdateLoop(this@ReciteEnglishMainActivity).run()
            }
        }

        stopBtn.clickWithTrigger {
            startBtn.visibility = View.VISIBLE
            stopBtn.visibility = View.INVISIBLE
            // Pauses rather than stops, so the next start resumes from the same point.
            ExoPlayerHelper.pause()
        }

        fastRememberLayout.clickWithTrigger {
            trackEvent(pageName, "滑板速记")
            stopPlayAudio()
            // Audio is stopped first, so playback does not continue into the fast-remember screen.
            FastRememberActivity.actionStart(this, id, isSys, type)
        }


        fastRememberTipsLayout.setOnClickListener {
            fastRememberTipsLayout.visibility = View.GONE
            shothandTipsHandImg.visibility = View.GONE
            shothandTips1Tv.visibility = View.GONE
            shothandTips2Tv.visibility = View.GONE
            shothandLayout.visibility = View.GONE
            CacheUtil.setShowShotHandTips(false)
        }
        // Tapping any tip element forwards to fastRememberTipsLayout, which hides all of them and
        // saves that choice.
        shothandTips1Tv.setOnClickListener { fastRememberTipsLayout.performClick() }
        shothandTips2Tv.setOnClickListener { fastRememberTipsLayout.performClick() }
        shothandTipsHandImg.setOnClickListener { fastRememberTipsLayout.performClick() }
    }

    override fun initData() {
        // isSys == 1 loads the system text. Any other value loads the user chapter.
        if (isSys == 1) viewModel.getEnglishClassText(id)
        else viewModel.getUserChapter(id)
    }

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        viewModel.englishClassTextBean.observe(this) {
            if (it != null) {
                showClassText(it)
                // When the screen was opened to show errors, the statistics and the cached result
                // are fetched as well. The reciteResultCache observer then restores the last
                // result view.
                if (isShowErrorDetail) {
                    viewModel.getReciteStatistics(isSys, id)
                    reciteCommonViewmodel.getReciteCache(isSys, id)
                }
            }
        }

        viewModel.reciteStatistics.observe(this) {
            reciteTextAdapter.setStatistics(it)

        }

        // Fills the adapter statistics and the counters from the server record. The tip count
        // comes from this screen.
        viewModel.reciteStatisticsWhenTimeOUt.observe(this) {
            reciteTextAdapter.setStatistics(it)
            correctNumTv.text = "${it.record?.right_amount}句"
            errorNumTv.text = "${it.record?.wrong_amount}句"
            totalNumTv.text = "本内容共计${it.record?.sentence_total}句"
            tipsNumTv.text = "${tipsTimes}次"
        }

        viewModel.sentenceErrorList.observe(this) {
            it?.apply {
                errorPopup?.setList(sentenceList, it)
            }
        }

        // Restores a saved session: the selected paragraphs, the filtered text, the recite result
        // and state 3. The cached entity must include selectedParagraphList.
        reciteCommonViewmodel.reciteResultCache.observe(this) {
            if (it != null) {
                selectedParagraphList.clear()
                selectedParagraphList.addAll(it.selectedParagraphList!!)
                paragraph = viewModel.convertToParagraph(selectedParagraphList)
                reciteTextAdapter.setNewData(
                    viewModel.convertNewTextListV2(
                        viewModel.englishClassTextBean.value,
                        selectedParagraphList
                    )
                )
                reciteTextAdapter.setReciteResult(it.reciteResult)
                reciteTextAdapter.setState(3)
                showReciteResult(it.reciteResult)
            }
        }


        // Finishes the activity only after a back-press end. Other cache saves leave the screen
        // open.
        reciteCommonViewmodel.setCacheSuccess.observe(this) {
            if (needStopToFinish) {
                finish()
            }
        }


        planViewmodel.planListResponse.observe(this) {
            ChoosePlanDialog(this, it).apply {
                setClickListener(object : ChoosePlanDialog.ClickListener {
                    override fun onAddPlan() {
                        //去添加计划
                        ElegantBus.getDefault("addPlan").post(Any())
                        ActivityUtils.finishToActivity(MainActivity::class.java, false)
                    }

                    override fun onPlanSelected(plan: Plan) {
                        // Adds this text to the chosen plan. isSys is passed as a Boolean here.
                        planViewmodel.addChapter(plan.id, this@ReciteEnglishMainActivity.id, isSys == 1, type)
                    }
                })
            }.let {
                XPopup.Builder(this).asCustom(it).show()
            }
        }

        planViewmodel.addChapterResponse.observe(this) {
            toast("添加成功！")
        }

        reciteCommonViewmodel.audioResponse.observe(this) {
            voiceLoading?.dismiss()
            // startPlayTextAudio reads audioResponse.value, so it must run after the response is
            // set.
            startPlayTextAudio()
        }

        reciteCommonViewmodel.shareIdResponse.observe(this) {
            XPopup.Builder(this@ReciteEnglishMainActivity)
                .asCustom(ShareDialog(this@ReciteEnglishMainActivity).apply {
                    shareImage(shareBitmap, it.record_id)
                })
                .show()
        }

        ElegantBus.getDefault("settingChange").observe(this, object : ObserverWrapper<Any?>() {
            override fun onChanged(value: Any?) {
                val setting = CacheUtil.getSetting() ?: SettingEntity()
                container.setBackgroundColor(Color.parseColor(setting?.textBg))
                reciteTextAdapter.setTextSize(setting?.textSize)
                // Only a player that already exists gets the new speed. Later playbacks read
                // audioSpeed from the setting when they start.
                ExoPlayerHelper.mExoPlayer?.playbackParameters = PlaybackParameters(setting?.audioSpeed ?: 1.0f)
            }

        })

        ElegantBus.getDefault("finishTaokong").observe(this, object : ObserverWrapper<Any?>() {
            override fun onChanged(value: Any?) {
                // Nothing happens unless a custom blank setup is cached. A value of true restarts
                // voice recitation, and any other value starts spell mode.
                val customInfo = CacheUtil.getCustomTaokongInfo(id, isSys, type)
                if (!customInfo.isNullOrEmpty()) {
                    viewModel.setCustomTaokong(customInfo)
                    if (value == true) {
                        restartRecite()
                    } else {
                        startSpellMode()
                    }
                }
            }
        })

    }


    /**
     * update the share view with date and statistics
     */
    @SuppressLint("SimpleDateFormat")
    fun updateShareView() {
        //显示时间
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        timeTv.text = sdf.format(System.currentTimeMillis())
        share_totalNumTv.text = totalNumTv.text
        share_correctNumTv.text = correctNumTv.text
        share_errorNumTv.text = errorNumTv.text
        share_tipsNumTv.text = tipsNumTv.text
    }

    /**
     * scroll to current text
     */
    fun scrollToCurrentText() {
        runCatching {
            val mClassTextList = viewModel.mClassTextList
            var offSet = 0
            val iterator = mClassTextList.iterator()
            var index = 0
            while (iterator.hasNext()) {
                val data = iterator.next()
                val currentParagraph = data.currentParagraph

                // Targets the first item whose paragraph matches the server's current_paragraph.
                // Items with itemType 2 are skipped.
                if (currentParagraph == viewModel.mReciteResultEntity?.current_paragraph && data.itemType != 2) {
                    // Each call replaces the scroll listener of the call before. scrollPending and
                    // readyMove limit it to acting after the list becomes idle, following a
                    // smoothScrollToPosition.
                    scrollListener?.let(contentRecyclerView::removeOnScrollListener)
                    contentRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        }

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            runCatching {
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    scrollPending = false
                                }
                                if (!scrollPending && readyMove) {
                                    // The adapter position is index plus the header count, because
                                    // the chapter header (none for role texts) comes first.
                                    val childView = recyclerView.layoutManager?.findViewByPosition(index + reciteTextAdapter.headerLayoutCount) //+大章节标题
                                    if (childView != null) {
                                        offSet =
                                            when (data.textList != null) {
                                                // The offset moves down the item by the share of
                                                // words already reached. For a 400 px item whose
                                                // textList holds 20 words, with
                                                // current_p_world_index 5, the offset is 400 * 5 /
                                                // 20 = 100.
                                                true -> (childView.height * (viewModel.mReciteResultEntity!!.current_p_world_index / data.textList!!.size.toDouble())).toInt()
                                                false -> childView.height //当前某个段落完全高亮
                                            }
                                        // For example, with childView.top 800, list bottom 1600,
                                        // offset 100 and dp2px(50) equal to 150, the distance is
                                        // 800 - 800 + 100 + 150 = 250. The reading point moves
                                        // from 900 to 650, which is 50 dp above the midpoint.
                                        val scrollDistance =
                                            childView.top - recyclerView.bottom / 2 + offSet + DensityConverter.dp2px(
                                                50
                                            )
                                        Log.d(
                                            "ReciteMainActivity",
                                            ">>>>>>>>>>>>>>>>>>>>>" +
                                                    "offset:$scrollDistance," +
                                                    "recyclerview  bottom:${recyclerView.bottom}," +
                                                    "child top:${childView.top}," +
                                                    "child height${childView.height}," +
                                                    "child x :${childView.y}"
                                        )
                                        recyclerView.smoothScrollBy(0, scrollDistance)
                                    }
                                    // After one adjustment the listener disarms itself. It acts
                                    // again only after the next scrollToCurrentText arms it.
                                    scrollPending = true
                                    readyMove = false
                                }
                            }
                        }
                    }.also { scrollListener = it })
                    val childView = contentRecyclerView.layoutManager?.findViewByPosition(index + reciteTextAdapter.headerLayoutCount) //+大章节标题
                    if (childView != null) {
                        offSet = when (data.textList != null) {
                            true -> (childView.height * (viewModel.mReciteResultEntity!!.current_p_world_index / data.textList!!.size.toDouble())).toInt()
                            false -> childView.height //当前某个段落完全高亮
                        }
                        val scrollDistance = childView.top - contentRecyclerView.bottom / 2 + offSet + DensityConverter.dp2px(50) //dp to px
                        Log.d(
                            "ReciteMainActivity",
                            ">>>>>>>>>>>>>>>>>>>>>" +
                                    "offset:$scrollDistance," +
                                    "recyclerview  bottom:${contentRecyclerView.bottom}," +
                                    "child top:${childView.top}," +
                                    "child height${childView.height}," +
                                    "child x :${childView.y}"
                        )
                        contentRecyclerView.smoothScrollBy(0, scrollDistance)
                    } else {
                        Log.d("ReciteMainActivity", "滚动到指定position")
                        // The item is not laid out yet, so it is brought on screen first, and the
                        // flags let the listener finish the fine scroll.
                        contentRecyclerView.smoothScrollToPosition(index + reciteTextAdapter.headerLayoutCount)
                        readyMove = true
                        scrollPending = true
                    }
                    // Only the first matching item is used.
                    break
                }
                index++
            }
        }
    }

    /**
     * Stays true while a scroll is running. The listener acts only after an idle state clears it.
     */
    var scrollPending = true

    /** The scroll listener of the last scrollToCurrentText call. */
    private var scrollListener: RecyclerView.OnScrollListener? = null



    /**
     * Set when a scroll to a not-yet-laid-out item is started, and cleared once the listener has
     * made its adjustment.
     */
    var readyMove = true


    /**
     * Rebuilds the wav from the recorded PCM and prepares it for replay. When replay ends, the
     * controls reset and the file is prepared again, so the next start plays from the beginning.
     */
    private fun initWebSocketPlayback() {
        PcmToWavConverter.convert(pcmFile.absolutePath, wavFile.absolutePath, false)
        ExoPlayerHelper.prepare(this, wavFile.absolutePath) {
            if (it == Player.STATE_ENDED) {
                durationTv.visibility = View.INVISIBLE
                play2Img.visibility = View.VISIBLE
                startBtn.visibility = View.VISIBLE
                stopBtn.visibility = View.INVISIBLE
                initWebSocketPlayback()
            }
        }
    }


    /**
     * Close errors are printed only. The client is always cleared, so the send methods treat the
     * session as closed.
     */
    private fun closeConnect() {
        try {
            client?.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            client = null
        }
    }

    /**
     * start connect websocket
     */
    fun startConnect() {
        // Runs on the IO dispatcher because connectBlocking waits for the handshake. Connect
        // errors are swallowed here. If initWebSocket has not created a client, nothing happens.
        launch(Dispatchers.IO) {
            runCatching {
                client?.connectBlocking()
            }
        }
    }

    /**
     * init websocket client
     */
    private fun initWebSocket() {
        showLoading("请稍候...")
        // Spaces in the role are escaped for the URL. For example, "Mr Smith" becomes
        // "Mr%20Smith".
        val roleName = viewModel.mRoleName.replace(" ", "%20")
        val skip = if (showType == ChooseShowTypeDialog.TYPE_INTERVAL) 5 else 0
        var param = StringBuilder().apply {
            append(Config.BASE_EN_WS_URL + "?chapter_id=" + id + "&is_sys=" + isSys + "&audio_format=pcm")
            append("&skip=$skip")
            // Role texts (tag 1) send role, and paragraph texts (tag 2) send paragraph. task_id is
            // added only when resuming. Any other tag adds neither.
            when (viewModel.englishClassTextBean.value?.data?.tag) {
                1 -> {
                    if (taskId.isEmpty()) {
                        append("&role=$roleName")
                    } else {
                        append("&role=$roleName&task_id=${taskId}")
                    }
                }

                2 -> {
                    if (taskId.isEmpty()) {
                        append("&paragraph=$paragraph")
                    } else {
                        append("&paragraph=$paragraph&task_id=${taskId}")
                    }
                }

            }
        }
        val serverUri: URI?
        serverUri = URI.create(param.toString())
        LogUtils.d(param.toString())
        // Cleared once it is in the URL, so a later fresh start does not resume the old task.
        taskId = ""
        // Socket callbacks run on the library's thread. Each one switches to the main thread
        // before touching views or view-model state.
        client = object : WebSocketClient(serverUri) {
            override fun onError(e: Exception?) {
                this@ReciteEnglishMainActivity.launch(Dispatchers.Main) {
                    onErrorTask(this@ReciteEnglishMainActivity)
                }
            }

            override fun onMessage(message: String?) {
                LogUtils.d("onMessage")
                runOnUiThread {
                    try {
                        LogUtils.d(message?.decodeUnicode())
                        // Every message replaces the shared result entity, which drives
                        // highlighting and scrolling. A message that cannot be parsed lands in the
                        // catch block and is shown as a toast.
                        viewModel.mReciteResultEntity = GsonUtils.fromJson(
                            message,
                            ReciteResultEntity::class.java
                        )
                        reciteTextAdapter.setReciteResult(viewModel.mReciteResultEntity!!)
                        scrollToCurrentText()
                        when (viewModel.mReciteResultEntity?.status) {
                            "time out" -> {
                                closeConnect()
                                EndReciteDialog(this@ReciteEnglishMainActivity).apply {
                                    setClickListener(object : EndReciteDialog.OnClickListener {
                                        override fun onContinue() {
                                            taskId = viewModel.mReciteResultEntity?.task_id!!
                                            restartRecite()

                                        }

                                        override fun onEnd() {
                                            stopRecite()
                                            sendPause()
                                            reciteCommonViewmodel.setReciteCache(
                                                isSys,
                                                this@ReciteEnglishMainActivity.id,
                                                viewModel.mReciteResultEntity,
                                                selectedParagraphList,
                                                tipsTimes
                                            )
                                            viewModel.getReciteStatistics(
                                                isSys,
                                                this@ReciteEnglishMainActivity.id,
                                                viewModel.mReciteResultEntity?.task_id!!
                                            )
                                        }
                                    })
                                }.let {
                                    XPopup.Builder(this@ReciteEnglishMainActivity).dismissOnTouchOutside(false).dismissOnBackPressed(false).asCustom(it).show()
                                }
                            }

                            "end", "client end" -> {
                                closeConnect()
                                stopRecite()
                                showReciteResult(viewModel.mReciteResultEntity)
                                reciteCommonViewmodel.setReciteCache(
                                    isSys,
                                    id,
                                    viewModel.mReciteResultEntity,
                                    selectedParagraphList,
                                    tipsTimes
                                )
                                viewModel.getReciteStatistics(isSys, id)

                            }
                        }
                    } catch (e: java.lang.Exception) {
                        ToastUtils.showLong(message?.decodeUnicode())
                    }
                }

            }

            override fun onOpen(handshake: ServerHandshake?) {
                LogUtils.d("onOpen")
                this@ReciteEnglishMainActivity.launch(Dispatchers.Main) {
                    onOpenTask(handshake, this@ReciteEnglishMainActivity, connectTimes)
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                LogUtils.d("onClose:code:$code,reason:$reason,remote:$remote")
                this@ReciteEnglishMainActivity.launch(Dispatchers.Main) {
                    onCloseTask(this@ReciteEnglishMainActivity, code)
                }
            }

            override fun onSetSSLParameters(sslParameters: SSLParameters?) {
                // The library's default SSL parameter setup is applied only from API 24 (N)
                // onward. Below that, the parameters are left as they are.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    super.onSetSSLParameters(sslParameters)
                }
            }
        }
        // Headers are added before startConnect opens the socket, and only when a token exists.
        // The extra key header is added only when the ScooterUtil device check is true.
        val token = CacheUtil.getToken()
        if (!token.isNullOrEmpty()) {
            client?.addHeader("Authorization", "JWT $token")
            if (ScooterUtil.isHisense()) {
                CacheUtil.getHisenseKey()?.apply {
                    client?.addHeader("HisenseKey", this)
                }
            }
        }

    }


    /**
     * send message to server ,data is an ai result
     * @param algoRes String
     */
    fun sendMessage(algoRes: String) {
        // Each recognition result is sent as status 1 with the client send time. It is dropped
        // once sendEnd has run or while no socket is open.
        runCatching {
            if (canSendData && client != null && client!!.isOpen) {
                val entity = SendReciteWebsocketEntity()
                entity.status = 1
                entity.algo_res = algoRes
                entity.client_send_time = System.currentTimeMillis()
                val resultJson = GsonUtils.toJson(entity)
                LogUtils.d("record", "发送数据" + algoRes)
                client?.send(resultJson)
            }
        }
    }


    /**
     * send end message to server
     */
    fun sendEnd() {
        // The status 2 end marker. Clearing canSendData first blocks any sendMessage that races in
        // afterwards.
        runCatching {
            canSendData = false
            if (client != null && client!!.isOpen) {
                val entity = SendReciteWebsocketEntity()
                entity.status = 2
                val resultJson = GsonUtils.toJson(entity)
                LogUtils.d("主动发送结束标识")
                client?.send(resultJson)
            }
        }
    }


    /**
     * send pause message to server
     */
    private fun sendPause() {
        // The status 3 pause marker. It is sent only while the socket is open.
        runCatching {
            if (client != null && client!!.isOpen) {
                val entity = SendReciteWebsocketEntity()
                entity.status = 3
                val resultJson = GsonUtils.toJson(entity)
                LogUtils.d("发送暂停标识")
                client?.send(resultJson)
            }
        }
    }


    /**
     * 开始背诵
     *
     */
    private fun startRecite() {
        // With permission, the show-type dialog opens. While it is showing, the text info is
        // fetched and EnglishVoice is prepared with its text_json. A false result from prepareText
        // shows a configuration toast. Without permission, the request flow starts instead.
        if (PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            launch {
                chooseShowTypeDialog = ChooseShowTypeDialog(this@ReciteEnglishMainActivity, id, isSys, type)
                chooseShowTypeDialog?.setOnSelectedListener(ShowTypeSelectListener(this@ReciteEnglishMainActivity))
                XPopup.Builder(this@ReciteEnglishMainActivity).asCustom(chooseShowTypeDialog!!).show()
                showLoading("初始化..")
                val textInfo =
                    viewModel.getEnTextInfo(id, isSys, paragraph, viewModel.mRoleName)
                Log.d("EnglsihVoice", "textInfo:${textInfo.text_json}")
                val prepare = EnglishVoice.prepareText(textInfo.text_json)
                dismissLoading()
                if (!prepare) {
                    toast("参数配置不正确！")
                } else {
                    LogUtils.d("prepare:" + prepare)
                    track("Startreciting")
                }
            }
        } else {
            requestRecordPermission()
        }
    }

    /**
     * request record permission when you wanna get a  record
     */
    private fun requestRecordPermission() {
        // When permission is missing, an explanation dialog is shown first. It cannot be dismissed
        // by back press or outside tap, and agreeing starts the system request.
        if (PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            requestRecordAudio()
        } else {
            XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(RequestPermissionDialog(this, 1).apply {
                    setClickListener(object : RequestPermissionDialog.ClickListener {
                        override fun onAgreeClick() {
                            requestRecordAudio()
                        }
                    })
                }).show()
        }
    }

    private fun requestRecordAudio() {
        // The explanation callback is empty. A permanent denial offers a dialog that leads to the
        // settings page.
        PermissionX.init(this).permissions(Manifest.permission.RECORD_AUDIO).onExplainRequestReason { scope, deniedList ->
        }.onForwardToSettings { scope, deniedList ->
            scope.showForwardToSettingsDialog(
                deniedList,
                "需要使用录音权限用来使用我们的产品，请在权限设置勾选页面,勾选录音",
                "去设置",
                "取消"
            )
        }.request { allGranted, grantedList, deniedList ->
            if (allGranted) {
                // The recorder is set up only when the permission is granted. A denial leaves
                // recordHelper null.
                recordHelper = RecordHelper.getInstance()
                recordHelper?.initRecorder(Config.BASE_FOLDER_NAME)
            }
        }
    }


    /**
     * start record
     */
    private fun startRecord() {
        launch(Dispatchers.IO) {
            // Old PCM and WAV files are deleted so replay contains only this session's audio.
            if (pcmFile.exists()) {
                pcmFile.delete()
            }
            if (wavFile.exists()) {
                wavFile.delete()
            }

            val stream = FileOutputStream(pcmFile)
            // Kept so stopRecord can close the stream that the recording callback writes to.
            pcmStream = stream

            recordHelper?.startRecord(RecordStreamCallback(this@ReciteEnglishMainActivity, stream))
        }
    }


    // The PCM stream of the running recording, closed when recording stops.
    private var pcmStream: FileOutputStream? = null

    fun stopRecord() {
        runCatching {
            // The recorder is stopped before the stream is closed. Any failure in these steps is
            // swallowed.
            recordHelper?.stopRecord()
            pcmStream?.close()
            LogUtils.d("停止录音")
        }
    }

    /**
     * stop recording and show the recite result
     */
    fun stopRecite() {
        // Without the permission, recording never started, so nothing is stopped and no result is
        // shown.
        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            stopRecord()
            showReciteResult(viewModel.mReciteResultEntity)
        }
    }

    fun showNoRecitePermission() {
        stopRecord()
        XPopup.Builder(this).asCustom(NoRecitePermissionDialog(this)).show()
    }

    fun showStartRecite() {
        startReciteLayout.visibility = View.GONE
        recitingLayout.visibility = View.VISIBLE
        reStartReciteLayout.visibility = View.GONE
        val micDrawable = APNGDrawable(AssetStreamLoader(this, "mic_bg.png"))
        micVoiceView.setImageDrawable(micDrawable)
        // State 1 marks voice reciting, which onBackPressed and switchRole check before allowing
        // an exit.
        reciteTextAdapter.setState(1)
        footerView?.visibility = View.INVISIBLE
    }

    /**
     * 播放课文音频
     */
    @SuppressLint("WrongConstant")
    fun startPlayTextAudio() {
        // Acts as a toggle: while audio is playing, a call stops it.
        if (ExoPlayerHelper.mExoPlayer?.isPlaying == true) {
            stopPlayAudio()
        } else {
            val audioArr = mutableListOf<String>()
            val audioUrls = reciteCommonViewmodel.audioResponse.value?.audio_arr
            val titleUrl = reciteCommonViewmodel.audioResponse.value?.title_and_author_url
            val isPlayTitleAndAuthor = CacheUtil.getSetting()?.isPlayTitleAndAuthor
            //添加课题url
            if (!titleUrl.isNullOrEmpty() && isPlayTitleAndAuthor == true) {
                audioArr.add(titleUrl)
            }
            //添加课文url
            if (!audioUrls.isNullOrEmpty()) {
                if (isSys == 1) {
                    // For system texts, only the URLs of the selected paragraphs are played. For
                    // example, audio_arr [a, b, c] with selection [0, 2] plays [a, c]. User
                    // chapters play every URL.
                    for ((index, value) in audioUrls.withIndex()) {
                        if (selectedParagraphList.contains(index)) {
                            audioArr.add(value)
                        }
                    }
                } else {
                    audioArr.addAll(audioUrls)
                }
            } else {
                // With no text audio, the server's msg is shown. The title clip, if added, still
                // plays.
                reciteCommonViewmodel.audioResponse.value?.msg?.apply { toast(this) }
            }
            // 播放合并后的音频列表
            if (audioArr.isNotEmpty()) {
                playAudioImg.setAnimation("play.json")
                playAudioImg.repeatMode = LottieDrawable.INFINITE
                playAudioTv.text = "播放中"
                val speed = CacheUtil.getSetting()?.audioSpeed ?: 1.0f
                ExoPlayerHelper.start(this@ReciteEnglishMainActivity, audioArr, {
                    LogUtils.d(it)
                    // At the end the player is no longer playing, so this call rebuilds the list
                    // and starts again, which loops the audio until it is stopped.
                    if (it == Player.STATE_ENDED) {
                        startPlayTextAudio()
                    }
                }, speed = speed)
            }
        }
    }

    fun stopPlayAudio() {
        ExoPlayerHelper.stop()
        playAudioImg.cancelAnimation()
        playAudioImg.setImageResource(R.mipmap.audio_play)
    }


    fun switchRole(position: Int) {
        stopPlayAudio()
        // During voice reciting (state 1), switching roles first needs confirmation. Confirming
        // ends the session, but the role stays unchanged.
        if (reciteTextAdapter.state == 1) {
            CustomDialog(this, "切换其他角色需要结束当前背诵，是否结束背诵？", "", "结束背诵", "继续背诵").apply {
                setClickListener(object : CustomDialog.CustomDialogListener {
                    override fun onLeftBtnClick() {
                        sendEnd()
                        stopRecite()
                    }

                    override fun onRightBtnClick() {

                    }
                })
            }.let {
                XPopup.Builder(this).asCustom(it).show()
            }

        } else if (reciteTextAdapter.state == 5) {
            CustomDialog(this, "切换其他角色需要结束当前背诵，是否结束背诵？", "", "结束背诵", "继续背诵").apply {
                setClickListener(object : CustomDialog.CustomDialogListener {
                    override fun onLeftBtnClick() {
                        showSpellResult()
                    }

                    override fun onRightBtnClick() {

                    }
                })
            }.let {
                XPopup.Builder(this).asCustom(it).show()
            }
        } else {
            roleAdapter.setSelectedPosition(position)
            // Position 0 is the "all" entry. Any other position uses that item's role name.
            if (position == 0) {
                viewModel.mRoleName = "all"
            } else {
                viewModel.mRoleName = roleAdapter.data[position].role
            }
            reciteTextAdapter.setRoleName(viewModel.mRoleName)
            reciteTextAdapter.setNewData(viewModel.mClassTextList)
            reciteTextAdapter.setState(0)
        }
        // Tracked on every call, including those that only opened a confirm dialog.
        track("Switchroles")

    }


    /**
     * start reciteV2
     */
    fun restartRecite() {
        // Order matters here: recording starts before the socket is built and connected, so audio
        // captured during the handshake is already being written.
        moving = true
        reciteTextAdapter.setNewData(viewModel.mClassTextList)
        canSendData = true
        reciteTextAdapter.reset()
        startRecord()
        initWebSocket()
        startConnect()
    }


    @SuppressLint("SetTextI18n")
    fun showReciteResult(result: ReciteResultEntity?) {
        // State 3 shows results. The replay file is prepared even when result is null, and in that
        // case the counters keep their earlier text.
        reciteTextAdapter.setState(3)
        startReciteLayout.visibility = View.GONE
        recitingLayout.visibility = View.GONE
        reStartReciteLayout.visibility = View.VISIBLE
        footerView?.apply {
            visibility = View.VISIBLE
        }
        // Without a saved setting the defaults apply.
        if ((CacheUtil.getSetting() ?: SettingEntity()).isShowPlayRecordTips) {
            playRecordTipsImg.visibility = View.VISIBLE
        } else {
            playRecordTipsImg.visibility = View.INVISIBLE
        }
        //是否展示播放录音组件
        if (wavFile.exists()) {
            playAudioLayout.visibility = View.VISIBLE
        } else {
            playAudioLayout.visibility = View.INVISIBLE
            playRecordTipsImg.visibility = View.INVISIBLE
        }
        //点击错误句提示
        if (CacheUtil.isSHowReciteErrorTips()) clickErrorImg.visibility = View.VISIBLE else clickErrorImg.visibility = View.INVISIBLE
        durationTv.visibility = View.INVISIBLE
        play2Img.visibility = View.VISIBLE
        startBtn.visibility = View.VISIBLE
        stopBtn.visibility = View.INVISIBLE
        initWebSocketPlayback()
        if (result == null) return
        correctNumTv.text = "${result.right_total}句"
        // Errors are the total minus the correct sentences. For example, 12 total with 9 right
        // gives 3.
        errorNumTv.text = "${result.sentence_total - result.right_total}句"
        totalNumTv.text = "本内容共计${result.sentence_total}句"
        tipsNumTv.text = "${tipsTimes}次"
        updateShareView()

    }

    /**
     * start spell mode
     */
    private fun startSpell() {
        chooseShowTypeDialog =
            ChooseShowTypeDialog(this@ReciteEnglishMainActivity, id, isSys, type)
        chooseShowTypeDialog?.apply {
            // A chosen type starts spell mode through onSpellSelected. The custom option opens
            // CustomTaokong with the current paragraphs, and its finishTaokong event later starts
            // spell mode.
            setOnSelectedListener(object : ChooseShowTypeDialog.OnSelectedListener {

                override fun onSelected(type: Int) {
                    this@ReciteEnglishMainActivity.launch {
                        onSpellSelected(this@ReciteEnglishMainActivity, type)
                    }

                }

                override fun onCustom() {
                    CustomTaokong.actionStart(
                        this@ReciteEnglishMainActivity,
                        this@ReciteEnglishMainActivity.id,
                        isSys,
                        this@ReciteEnglishMainActivity.type,
                        selectedParagraphList,
                        false
                    )
                }

            })
        }
        XPopup.Builder(this).asCustom(chooseShowTypeDialog!!).show()
    }

    fun startSpellMode() {
        // Clears earlier highlights, switches the adapter to state 5, rebuilds the spell data and
        // shows the first set of choices. It also records the start time used for the session
        // duration.
        moving = false
        reciteTextAdapter.reset()
        reciteTextAdapter.setState(5)
        reciteTextAdapter.setNewData(viewModel.mClassTextList)
        viewModel.initSpellText()
        spellAdapter.setNewData(viewModel.getRandomSpellTextList())
        reciteTextAdapter.setReciteResult(viewModel.mReciteResultEntity)
        reStartReciteLayout.visibility = View.INVISIBLE
        startReciteLayout.visibility = View.INVISIBLE
        spellLayout.visibility = View.VISIBLE
        viewModel.startSpellTime = System.currentTimeMillis()

    }

    @SuppressLint("SetTextI18n")
    fun showSpellResult() {
        reciteTextAdapter.setState(3)
        spellLayout.visibility = View.GONE
        startReciteLayout.visibility = View.GONE
        recitingLayout.visibility = View.GONE
        reStartReciteLayout.visibility = View.VISIBLE
        //点击错误句提示
        clickErrorImg.visibility = View.INVISIBLE
        playRecordTipsImg.visibility = View.INVISIBLE
        //播放录音
        playAudioLayout.visibility = View.INVISIBLE
        val sentenceTotal = viewModel.getTotalSentence()
        val errorNum = viewModel.getSpellErrorSentenceNum()
        // Correct is the total minus the spell error count. For example, 10 sentences with 2
        // errors gives 8.
        val correctNum = sentenceTotal - errorNum
        correctNumTv.text = "${correctNum}句"
        errorNumTv.text = "${errorNum}句"
        totalNumTv.text = "本内容共计${sentenceTotal}句"
        tipsNumTv.text = "${tipsTimes}次"
        updateShareView()
        viewModel.endSpellTime = System.currentTimeMillis()
        // The duration is in whole seconds, truncated. For example, 95,400 ms becomes 95. The
        // final argument is the fixed value 2.
        viewModel.addReciteRecord(
            id,
            isSys,
            type,
            ((viewModel.endSpellTime - viewModel.startSpellTime) / 1000).toInt(),
            correctNum,
            errorNum,
            2
        )
        // When a result entity exists, the spell totals are written into it so the cached result
        // carries them.
        viewModel.mReciteResultEntity?.apply {
            sentence_total = sentenceTotal
            right_total = correctNum
        }
        reciteCommonViewmodel.setReciteCache(
            isSys,
            id,
            viewModel.mReciteResultEntity,
            selectedParagraphList,
            tipsTimes
        )

    }

    @SuppressLint("SetTextI18n")
    private fun showClassText(entity: EnglishClassDetailResponse?) {
        // Rebuilds the whole list for a loaded text. Every paragraph is selected, state 0 is set,
        // the tip count is reset, and the role or paragraph controls, header and footer are
        // recreated.
        if (entity == null) {
            return
        }
        // 解析段落列表
        val textList: List<Any> = if (entity.data.tag == 1) Gson().fromJson( //角色背诵
            Gson().toJson(entity.data.details),
            object : TypeToken<MutableList<EnTextPart>>() {}.type
        ) else Gson().fromJson(
            Gson().toJson(entity.data.details),
            StringListListTypeToken().type
        )

        selectedParagraphList.clear() // 先清空，添加0-n的整数索引
        for (index in textList.indices) {
            selectedParagraphList.add(index)
        }
        paragraph = viewModel.convertToParagraph(selectedParagraphList) // 获取选中段落的key
        reciteTextAdapter.setNewData(
            viewModel.convertNewTextListV2(
                entity,
                selectedParagraphList
            )
        ) // 更新TextBean列表
        reciteTextAdapter.setState(0) // 设置适配器状态
        reciteTextAdapter.setTag(entity.data.tag) // 设置tag
        tipsTimes = 0
        val uploadNameTv = findViewById<TextView>(R.id.uploadNameTv) // 显示课程来源
        uploadNameTv.text = entity.data.source_from

        if (entity.data.tag == 1) { // 角色背诵
            viewModel.mRoleName = "all" // 默认全选
            reciteTextAdapter.setRoleName(viewModel.mRoleName)
            chooseParagraphLayout.visibility = View.GONE // 隐藏段落选择
            roleAdapter.setNewData(viewModel.getRoleList(entity).toMutableList()) // 设置角色列表
            if (viewModel.mRoleName == "all") {
                roleAdapter.setSelectedPosition(0) // 选中"全选"
            }
            roleLayout.visibility = View.VISIBLE // 显示角色选择区
        } else {
            // The paragraph picker is shown only when the text has at least two paragraphs.
            if (entity.data.details.size <= 1) { // 只有一个段落或没有段落，隐藏段落选择
                chooseParagraphLayout.visibility = View.GONE
            } else {
                chooseParagraphLayout.visibility = View.VISIBLE
            }
            roleLayout.visibility = View.GONE // 隐藏角色选择区
        }
        reciteTextAdapter.removeAllHeaderView() // 移除所有Header

        // 当前课在本单元中的序号
        chapterIndex = entity.chapters_id.indexOf(id).coerceAtLeast(0)
        // 构建RecyclerView的Header
        val headerView = LayoutInflater.from(this).inflate(R.layout.recite_text_header, null)
        val titleTv = headerView.findViewById<TextView>(R.id.titleTv) // 课程标题
        val authorTv = headerView.findViewById<TextView>(R.id.authorTv) // 作者 or 小标题
        // System texts with a chapter list show a numbered title with the lesson title below it.
        // Without a chapter list, they show only the subtitle. User chapters show their own title.
        if (isSys == 1) { // 系统课文
            if (viewModel.englishClassTextBean.value?.chapters_id != null) {
                if (viewModel.englishClassTextBean.value?.chapters_id?.size!! > 0) { // 有章节信息，显示章节号和标题，作者处显示标题
                    titleTv.text = "《Recite ${chapterIndex + 1}》"
                    authorTv.text = entity.data.title
                } else {
                    titleTv.text = entity.data.subtitle
                }
            } else { // 没有章节信息，只显示副标题
                titleTv.text = entity.data.subtitle
            }
        } else { // 非系统课文
            titleTv.text = entity.data.title // 只显示标题
        }
        // Role texts get no header, which is why the scroll position adds headerLayoutCount.
        if (entity.data.tag != 1) reciteTextAdapter.addHeaderView(headerView)

        // 构建RecyclerView的Footer
        reciteTextAdapter.removeAllFooterView() // 移除所有Footer

        footerView = LayoutInflater.from(this).inflate(R.layout.recite_text_footer_layout_v2, null)

        reciteTextAdapter.addFooterView(footerView!!) // 添加Footer

        // A new layout manager is set on every rebuild, which resets the scroll position.
        contentRecyclerView.layoutManager = LinearLayoutManager(this) // 设置RecyclerView布局管理器

    }


    override fun onBackPressed() {
        // Leaving needs confirmation during voice reciting (state 1) and spell mode (state 5). In
        // any other state the screen closes at once.
        if (reciteTextAdapter.state == 1) {
            XPopup.Builder(this)
                .dismissOnTouchOutside(false).dismissOnBackPressed(false)
                .asCustom(CustomDialog(this, "确认结束背诵？", "", "结束背诵", "继续背诵").apply {
                    setClickListener(object : CustomDialog.CustomDialogListener {
                        override fun onLeftBtnClick() {
                            // needStopToFinish makes the setCacheSuccess observer finish the
                            // activity once the recitation cache has been saved.
                            needStopToFinish = true
                            sendEnd()
                            stopRecite()
                        }

                        override fun onRightBtnClick() {

                        }
                    })
                }).show()
        } else if (reciteTextAdapter.state == 5) {
            XPopup.Builder(this)
                .dismissOnTouchOutside(false).dismissOnBackPressed(false)
                .asCustom(CustomDialog(this, "确认结束背诵？", "", "结束背诵", "继续背诵").apply {
                    setClickListener(object : CustomDialog.CustomDialogListener {
                        override fun onLeftBtnClick() {
                            // Ending spell mode shows and caches the result but keeps the screen
                            // open.
                            showSpellResult()
                        }

                        override fun onRightBtnClick() {

                        }
                    })
                }).show()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // The recorder, the socket and the shared player are released before the activity is
        // destroyed.
        recordHelper?.release()
        closeConnect()
        ExoPlayerHelper.stop()
        super.onDestroy()
    }

}
