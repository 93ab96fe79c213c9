/*
 * Drives one text's reciting screen: it loads the text, shows it in a list with a header and
 * footer, and lets the user choose paragraphs, play the text's audio, recite by voice, fill in
 * blanks, see results and share them. Voice reciting records raw PCM through RecordHelper into a
 * file and forwards each recognised chunk over a WebSocket. The server answers with progress
 * messages that are applied to the adapter, and a final status ends the session.
 * ReciteChineseViewModel holds the text and the running result, which both reciting modes share.
 * The adapter's show type (0 idle, 1 voice reciting, 3 result, 5 fill-in) decides what back,
 * history and the end dialogs do.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cody.bus.ElegantBus
import cody.bus.ObserverWrapper
import com.airbnb.lottie.LottieDrawable
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.cymezo.baselib.ext.clickWithTrigger
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.baselib.ext.decodeUnicode
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.model.bean.SettingEntity
import com.cymezo.scooterrecite.model.bean.Plan
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.SendReciteWebsocketEntity
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
import com.cymezo.scooterrecite.ui.home.dialog.AudioLockedialog
import com.cymezo.scooterrecite.ui.home.dialog.CustomerDialog
import com.cymezo.scooterrecite.ui.home.dialog.NoRecitePermissionDialog
import com.cymezo.scooterrecite.ui.home.dialog.RequestPermissionDialog
import com.cymezo.scooterrecite.ui.home.dialog.ShareDialog
import com.cymezo.scooterrecite.ui.plan.viewmodel.PlanViewmodel
import com.cymezo.scooterrecite.ui.recite.adapter.ReciteEnglishAdapter
import com.cymezo.scooterrecite.ui.recite.adapter.SpellAdapter
import com.cymezo.scooterrecite.ui.recite.dialog.ChoosePlanDialog
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseReciteParagraphDialog
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseShowTypeDialog
import com.cymezo.scooterrecite.ui.recite.dialog.EndReciteDialog
import com.cymezo.scooterrecite.ui.recite.dialog.ErrorInforDialog
import com.cymezo.scooterrecite.ui.recite.dialog.OperateDialog
import com.cymezo.scooterrecite.ui.recite.dialog.ReciteStepDialog
import com.cymezo.scooterrecite.ui.recite.dialog.VoiceLoading
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteChineseViewModel
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteCommonViewModel
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.DensityConverter
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.ShareUtil
import com.cymezo.scooterrecite.util.recordUtil.ExoPlayerHelper
import com.cymezo.scooterrecite.util.recordUtil.RecordHelper
import com.cymezo.scooterrecite.util.recordUtil.PcmToWavConverter
import com.cymezo.scooterrecite.util.ScreenshotUtil
import com.cymezo.scooterrecite.util.captureView
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.track
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.XPopup
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_recitr_main_layout_new.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import java.text.SimpleDateFormat
import javax.net.ssl.SSLParameters

/**
 * Screen for one text, opened through actionStart; the text id and isSys flag from the intent
 * select which text, audio and recordings it uses.
 */
class ReciteMainActivity : BaseActivity<ReciteChineseViewModel>() {

    /**
     * Supplies the plan list and the add-chapter call behind the "add to plan" action of the
     * more-menu.
     */
    val mPlanViewmodel by viewModels<PlanViewmodel>()
    /**
     * Supplies the text audio, the share id and the cached last result used to restore a finished
     * session.
     */
    val mReciteCommonViewmodel by viewModels<ReciteCommonViewModel>()

    /**
     * Text id taken from the intent, used in every server call, socket URL and recording file
     * name.
     */
    private var mId = 0
    /**
     * 1 means a built-in text fetched with getClassText, any other value a user text fetched with
     * getUserChapter. initParam reads 0 when the extra is missing.
     */
    private var mIsSys = 1
    private var mIsShowErrorDetail = false
    /**
     * Fixed language code passed to the plan, audio, permission and cache calls and used in the
     * recording file names.
     */
    private val mLanguage = 1
    /**
     * Page name passed to every trackEvent call on this screen.
     */
    private val pageName = "课文详情页"

    /**
     * Lazy, so the name is fixed on first access, after initParam has set mId and mIsSys; for id
     * 12 and isSys 1 the files are 12-1-1.pcm and 12-1-1.wav. The PCM file holds the raw recording
     * and prepareAudio converts it into the wav for playback.
     */
    val pcmFile by lazy { File(Config.getAudioDir(), "$mId-$mIsSys-$mLanguage.pcm") }
    val wavFile by lazy { File(Config.getAudioDir(), "$mId-$mIsSys-$mLanguage.wav") }

    // The PCM stream of the running recording, closed when recording pauses.
    private var pcmStream: FileOutputStream? = null

    /**
     * Paragraph selection in the form the socket URL expects, rebuilt by convertToParagraph
     * whenever selectedParagraphList changes; "all" marks a full selection and switches the
     * paragraph button back to its unselected look.
     */
    private var mParagraph = "all"
    /**
     * Task id of a timed-out session the user chose to continue; initWebcocket appends it to the
     * URL once and then clears it.
     */
    private var mTaskId = ""
    /**
     * Gate for send: goRecite opens it and sendEnd closes it, so recognition results that arrive
     * after the end marker are dropped.
     */
    private var mCanSendData = true
    /**
     * Count of hint taps in the current session, shown in the result and saved with the cache;
     * showClassText resets it to 0 and a restored cache overwrites it.
     */
    private var tipTimes = 0
    /**
     * 1-based paragraph numbers currently chosen, e.g. [1, 3] for the first and third paragraph;
     * it filters the displayed text, the played audio and the saved cache.
     */
    var selectedParagraphList: MutableList<Int> = ArrayList()
    /**
     * Sentences of the tapped sentence, kept so the error popup can pair them with the error list
     * when sentenceErrorList arrives.
     */
    private var mSentenceList = listOf<TextBean>()

    /**
     * 背诵形式
     */
    private var mShowType = ChooseShowTypeDialog.TYPE_RANDOM

    /**
     * 是否为语音背诵
     */
    private var mIsRecite = true

    /**
     * Main text list; its show type and recite result drive how every sentence is drawn.
     */
    private val mReciteTextAdapter by lazy { ReciteEnglishAdapter() }
    /**
     * Choice list of the fill-in mode, refilled after each pick until the view model returns no
     * more choices.
     */
    private val mSpellAdapter by lazy { SpellAdapter() }

    /**
     * Declared but not used by the code shown here.
     */
    var voiceLoading: VoiceLoading? = null

    /**
     * Stays null until the record permission is granted, so start, stop and release are all
     * null-safe calls.
     */
    private var mRecordHelper: RecordHelper? = null
    /**
     * Socket of the current voice session; initWebcocket creates it and closeConnect closes and
     * clears it.
     */
    private var client: WebSocketClient? = null

    /**
     * moving and readyMove coordinate the two-step scroll in scrollToCurrentText: a coarse scroll
     * to a paragraph not yet laid out sets both true, and the next idle state runs the precise
     * scroll once and clears moving.
     */
    var moving = true
    var readyMove = true
    /**
     * Scroll listener added by the last scrollToCurrentText call, kept so the next call can remove
     * it before adding its own.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var chooseShowTypeDialog : ChooseShowTypeDialog?  = null
    /**
     * Current footer view, hidden while reciting and shown again when a session stops.
     */
    private var mFooterView : View?= null
    /**
     * Error popup of the last tapped sentence; the sentenceErrorList observer fills it once the
     * data arrives.
     */
    private var mErrorPopup : ErrorInforDialog?=null
    override fun layoutId(): Int {
        return R.layout.activity_recitr_main_layout_new
    }

    /** Shows this screen's loading dialog while [vm] loads. */
    private fun addLoadingObserve(vm: BaseViewModel) {
        vm.loadingChange.observe(this) { if (it == null) dismissLoading() else showLoading(it) }
    }

    /**
     * 初始化intent中的数据
     */
    override fun initParam() {
        // A missing id gives 0, and a missing isSys gives 0, which initData treats as a user text.
        mId = intent.getIntExtra("id", 0)
        mIsSys = intent.getIntExtra("isSys", 0)
        mIsShowErrorDetail = intent.getBooleanExtra("isShowErrorDetail", false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("ResourceType")
    override fun initView(savedInstanceState: Bundle?) {
        // Keeps the screen on so recording and playback are not cut off by the display timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        BarUtils.setStatusBarLightMode(this, true)
        val settingEntity = CacheUtil.getSetting() ?: SettingEntity()
        // The background colour comes from the cached settings, or from a default SettingEntity
        // when none are cached, and settingChange applies it again later.
        container.setBackgroundColor(Color.parseColor(settingEntity?.textBg))

        addLoadingObserve(mPlanViewmodel)
        addLoadingObserve(mReciteCommonViewmodel)
        // 背诵页面文本
        contentRecyclerView.adapter = mReciteTextAdapter
        contentRecyclerView.itemAnimator = null
        contentRecyclerView.setAnimation(null)
        contentRecyclerView.layoutManager = LinearLayoutManager(this)
        contentRecyclerView.setHasFixedSize(true)
        // A large view cache together with fixed size and no item animations keeps bound paragraph
        // views around, which helps findViewByPosition in scrollToCurrentText.
        contentRecyclerView.setItemViewCacheSize(1000)

        // Tapping a sentence in the result view shows an empty error popup at once; the sentence
        // list is built locally and the error list is fetched, and the sentenceErrorList observer
        // fills the popup when it arrives.
        mReciteTextAdapter.setOnReciteClickListener { paragraphIndex, sentenceIndex ->
            mErrorPopup  = ErrorInforDialog(contentRecyclerView.context)
            XPopup.Builder(contentRecyclerView.context)
                    .hasShadowBg(false)
                    .asCustom(mErrorPopup!!)
                    .show()
            mSentenceList = viewModel.getSentenceTextListV2(sentenceIndex, paragraphIndex, viewModel.mClassTextList)
            viewModel.getSentenceReciteResult(mIsSys, mId, paragraphIndex, sentenceIndex)
        }

        /**
         * 填字背诵文本
         */
        spellRecyclerView.adapter = mSpellAdapter
        spellRecyclerView.itemAnimator = null
        spellRecyclerView.setAnimation(null)

        // Each fill-in pick is checked against the view model's spell state and the text is
        // redrawn with the updated result. An empty next list means every blank is done, which
        // ends the session through showSpellResult.
        mSpellAdapter.setOnItemClickListener { adapter, view, position ->
            val textBean = mSpellAdapter.data[position]
            val mutableList = viewModel.getRandomSpellTextList(textBean)
            mReciteTextAdapter.setReciteResult(viewModel.mReciteResultEntity)

            if (mutableList.isNullOrEmpty()) {
                showSpellResult(true)
            } else {
                mSpellAdapter.setList(mutableList)
            }
            scrollToCurrentText()
        }

        /**
         *  获取授权
         */
        initPermission()
        // The step guide shows only while the cached flag is set, and it is cleared right away so
        // it appears a single time.
        if (CacheUtil.isShowReciteStep()) {
            XPopup.Builder(this@ReciteMainActivity)
                    .asCustom(ReciteStepDialog(this@ReciteMainActivity))
                    .show()
            CacheUtil.setShowReciteStep(false)
        }
        /**
         *  控制速记提示是否显示
          */
        if (!CacheUtil.isShowShotHandTips()) {
            // Hides the shorthand tips once they were dismissed; the tap handler on
            // fastRememberTipsLayout hides the same five views and clears the flag.
            fastRememberTipsLayout.visibility = View.GONE
            shothandTipsHandImg.visibility = View.GONE
            shothandTips1Tv.visibility = View.GONE
            shothandTips2Tv.visibility = View.GONE
            shothandLayout.visibility = View.GONE
        }

        // The author block applies only to built-in texts.
        if (mIsSys != 1) {
            authorLayout.visibility = View.GONE
        }
        if (ScooterUtil.isHisense()) {
            // The share button is hidden on the device variant ScooterUtil detects.
            shareReciteBtn.visibility = View.GONE
        }

        // The share QR image skips Glide's memory and disk caches, so it is fetched again each
        // time the screen opens.
        Glide.with(this)
                .load("https://assets.example/shop/%E5%88%86%E4%BA%AB%E5%88%B0%E5%BE%AE%E4%BF%A1%E5%BA%95%E9%83%A8%E4%BA%8C%E7%BB%B4%E7%A0%811108.png")
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .into(shareQrCodeImg)
    }

    /**
     * 请求录音权限
     */
    private fun initPermission() {
        // Runs the platform request through PermissionX and creates the recorder only when it is
        // granted; onForwardToSettings shows a dialog that sends the user to the app settings
        // after a permanent denial.
        fun requestRecordAudio() {
            PermissionX.init(this)
                    .permissions(Manifest.permission.RECORD_AUDIO)
                    .onExplainRequestReason { _, _ -> }
                    .onForwardToSettings { scope, deniedList ->
                        scope.showForwardToSettingsDialog(deniedList, "需要使用录音权限用来使用我们的产品，请在权限设置勾选页面,勾选录音", "去设置", "取消")
                    }
                    .request { allGranted, _, _ ->
                        if (allGranted) {
                            mRecordHelper = RecordHelper.getInstance()
                            mRecordHelper?.initRecorder(Config.getAudioDir().toString())
                        }
                    }
        }
        // With the permission already granted the request is still made, so the recorder gets
        // created; otherwise the explanation dialog, which cannot be dismissed by back or outside
        // taps, must be agreed to before the request.
        if (PermissionX.isGranted(this@ReciteMainActivity, Manifest.permission.RECORD_AUDIO)) {
            requestRecordAudio()
        } else {
            val dialog = RequestPermissionDialog(this@ReciteMainActivity, 1)
            dialog.setClickListener(object : RequestPermissionDialog.ClickListener {
                override fun onAgreeClick() {
                    requestRecordAudio()
                }
            })
            XPopup.Builder(this@ReciteMainActivity)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(dialog).show()
        }
    }

    /**
     * Wires view-model results to the UI. Loading the text can chain into fetching the statistics
     * and the cache, the cache restores a finished session, and bus events react to settings and
     * custom blank lists.
     */
    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        // Opening with isShowErrorDetail also fetches statistics and the cached result, whose
        // observer below turns the text straight into the result view.
        viewModel.classTextBean.observe(this, Observer {
            if (it != null) {
                showClassText(it)
                if (mIsShowErrorDetail) {
                    viewModel.getReciteStatistics(mIsSys, mId)
                    mReciteCommonViewmodel.getReciteCache(mIsSys, mId)
                }
            }
        })

        viewModel.reciteStatistics.observe(this, Observer {
            mReciteTextAdapter.setStatistics(it)
        })

        // Filled when statistics are fetched after a timed-out session is ended; the counters come
        // from the record, and a null record prints "null" in the text.
        viewModel.reciteStatisticsWhenTimeOUt.observe(this, Observer {
            mReciteTextAdapter.setStatistics(it)
            correctNumTv.text = "${it.record?.right_amount}句"
            errorNumTv.text = "${it.record?.wrong_amount}句"
            totalNumTv.text = "本内容共计${it.record?.sentence_total}句"
            tipsNumTv.text = "${tipTimes}次"
        })

        viewModel.sentenceErrorList.observe(this, Observer { errorBeans ->
            errorBeans?.let {
                mErrorPopup?.setList(mSentenceList, it)
            }
        })
        // Restores a saved session: paragraph selection, per-sentence result and hint count, then
        // the result layout. The cache must hold a non-null paragraph list.
        mReciteCommonViewmodel.reciteResultCache.observe(this, Observer {
            it?.let { cache ->
                selectedParagraphList.clear()
                selectedParagraphList.addAll(cache.selectedParagraphList!!)
                mParagraph = viewModel.convertToParagraph(selectedParagraphList)
                mReciteTextAdapter.setList(viewModel.convertNewTextListV2(viewModel.classTextBean.value, selectedParagraphList))
                mReciteTextAdapter.setReciteResult(cache.reciteResult)
                tipTimes = cache.tipTimes
                showReciteStatistics(cache.reciteResult)
            }
        })
        // Each plan list response opens a new chooser; adding a plan posts addPlan on the bus and
        // returns to MainActivity without finishing it, and picking a plan adds this text to it.
        mPlanViewmodel.planListResponse.observe(this, Observer { response ->
            val choosePlanDialog = ChoosePlanDialog(this, response)
            choosePlanDialog.setClickListener(object : ChoosePlanDialog.ClickListener {
                override fun onAddPlan() {
                    ElegantBus.getDefault("addPlan").post(Any())
                    ActivityUtils.finishToActivity(MainActivity::class.java, false)
                }

                override fun onPlanSelected(plan: Plan) {
                    mPlanViewmodel.addChapter(plan.id, mId, mIsSys == 1, mLanguage)
                }
            })
            XPopup.Builder(this)
                    .asCustom(choosePlanDialog)
                    .show()
        })

        mPlanViewmodel.addChapterResponse.observe(this, Observer {
            "添加成功！".toast()
        })
        mReciteCommonViewmodel.audioResponse.observe(this, Observer {
            // The audio is requested on the first tap of "播放课文", so its arrival starts playback.
            startPlayTextAudio()
        })
        // Builds the share picture: the captured text bitmap is put into shareImg sized to match.
        // The 100 ms delay lets that layout take effect before the whole share scroll view is
        // captured; if that capture returns null no dialog shows.
        mReciteCommonViewmodel.shareIdResponse.observe(this, Observer { response ->
            launch {
                val bitmap = captureView(contentRecyclerView)
                val layoutParams = shareImg.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.width = bitmap.width
                layoutParams.height = bitmap.height
                shareImg.layoutParams = layoutParams
                shareImg.setImageBitmap(bitmap)

                delay(100)
                val shareBitmap = ScreenshotUtil.captureScrollView(shareScrollview)
                if (shareBitmap != null) {
                    val shareDialog = ShareDialog(this@ReciteMainActivity)
                    shareDialog.shareImage(shareBitmap, response.record_id)
                    XPopup.Builder(this@ReciteMainActivity)
                            .asCustom(shareDialog)
                            .show()
                }
            }
        })
        // Applies changed settings live: background, text size and playback speed of the shared
        // player, with speed 1.0 when unset.
        ElegantBus.getDefault("settingChange").observe(this, object : ObserverWrapper<Any>() {
            override fun onChanged(value: Any?) {
                val settingEntity = CacheUtil.getSetting() ?: SettingEntity()
                container.setBackgroundColor(Color.parseColor(settingEntity?.textBg))
                mReciteTextAdapter.setTextSize(settingEntity?.textSize)
                val playbackParameters = PlaybackParameters(settingEntity?.audioSpeed ?: 1.0f)
                ExoPlayerHelper.mExoPlayer?.playbackParameters = playbackParameters
            }
        })
        // Posted when a custom blank list is saved: true continues into voice reciting, false or
        // null into fill-in behind the permission check; nothing happens if no custom list is
        // cached.
        ElegantBus.getDefault("finishTaokong", Boolean::class.java)
                .observe(this, object : ObserverWrapper<Boolean>() {
                    override fun onChanged(value: Boolean?) {
                        val mutableList = CacheUtil.getCustomTaokongInfo(mId, mIsSys, mLanguage)
                        if (mutableList.isNullOrEmpty().not()) {
                            viewModel.setCustomTaokong(mutableList!!)
                            if (value == true) {
                                goRecite()
                            } else {
                                withSpellPermission { goSpell() }
                            }
                        }
                    }
                })
    }

    /**
     * 请求数据
     */
    override fun initData() {
        // The isSys flag chooses which endpoint loads the text; both results arrive through
        // classTextBean.
        if (mIsSys == 1) {
            viewModel.getClassText(mId)
        } else {
            viewModel.getUserChapter(mId)
        }
    }

    /**
     * Sets up every button. Most actions first stop text audio, and the reciting controls lead
     * into startRecite, startSpell, sendEnd and stopRecite.
     */
    override fun initListeners() {
        backBtn.setOnClickListener {
            onBackPressed()
        }
        editBtn.setOnClickListener {
            trackEvent(pageName, "更多")
            stopPlayAuido()
            val dialog = OperateDialog(this@ReciteMainActivity, mIsSys == 1)
            dialog.setClickListener(object : OperateDialog.OnClickListener {
                override fun onAddPlan() {
                    mPlanViewmodel.getRecitePlanList()
                }

                override fun onAudioTips() {

                }

                override fun onShareWechat() {
                    val title = viewModel.classTextBean.value?.title ?: viewModel.classTextBean.value?.main_title ?: ""
                    ShareUtil.shareXiaoChengXu(mIsSys, mId, title, captureView(contentRecyclerView), mLanguage)
                }

                // Ends whatever session is running before showing history: voice reciting (type 1)
                // sends the end marker after stopping, fill-in (type 5) shows its result; then
                // statistics and cache are fetched, and the cache observer redraws the result.
                override fun onHistory() {
                    if (mReciteTextAdapter.getShowType() == 1) {
                        stopRecite()
                        sendEnd()
                    }
                    if (mReciteTextAdapter.getShowType() == 5) {
                        showSpellResult()
                    }
                    viewModel.getReciteStatistics(mIsSys, mId)
                    mReciteCommonViewmodel.getReciteCache(mIsSys, mId)
                    track("Recitationrecord")
                }

                override fun onShareFriecdCircle() {
                    val title = viewModel.classTextBean.value?.title ?: viewModel.classTextBean.value?.main_title ?: ""
                    ShareUtil.shareReciteText(this@ReciteMainActivity, title)
                }

            })
            val builder = XPopup.Builder(this@ReciteMainActivity)
            builder.asCustom(dialog).show()
        }
        feedbackTv.setOnClickListener {
            stopPlayAuido()
            XPopup.Builder(this@ReciteMainActivity).asCustom(CustomerDialog(this@ReciteMainActivity)).show()
        }
        /**
         *  选择段落
         */
        chooseParagraphLayout.clickWithTrigger {
            trackEvent(pageName, "选择段落")
            // Only opens when the text has paragraph details. A new selection returns the text to
            // the idle view (type 0) and refilters the list, and the button shows whether a subset
            // is chosen.
            viewModel.classTextBean.value?.details?.let { details ->
                val dialog = ChooseReciteParagraphDialog(this@ReciteMainActivity, details, mLanguage, selectedParagraphList)
                dialog.setOnSelectedListener { list ->
                    stopPlayAuido()
                    selectedParagraphList = list
                    mParagraph = viewModel.convertToParagraph(selectedParagraphList)
                    mReciteTextAdapter.setList(viewModel.convertNewTextListV2(viewModel.classTextBean.value, selectedParagraphList))
                    mReciteTextAdapter.setShowType(0)
                    if (mParagraph == "all") {
                        chooseParagraphImg.setImageResource(R.mipmap.paragraph_unselected)
                        chooseParagraphTv.text = "选择段落"
                    } else {
                        chooseParagraphImg.setImageResource(R.mipmap.paragraph_selected)
                        chooseParagraphTv.text = "已选段落"
                    }
                }
                XPopup.Builder(this@ReciteMainActivity).asCustom(dialog).show()
            }
            track("subsection")
        }
        // Permission is checked on every tap. Without a cached response the audio is fetched and
        // the audioResponse observer starts playback; with one, startPlayTextAudio toggles between
        // play and stop.
        playClassAudioLayout.clickWithTrigger {
            trackEvent(pageName, "播放课文")
            launch {
                // Textbook audio is a member feature: the server's recite permission decides, and
                // without it only the lock dialog shows. The audio is fetched once, then played.
                val permission = runCatching { viewModel.getRecitePermission(mId, mIsSys, mLanguage) }.getOrNull()
                if (permission?.has_permission == true) {
                    if (mReciteCommonViewmodel.audioResponse.value == null) {
                        if (mIsSys == 1) {
                            mReciteCommonViewmodel.getTextAudio(mLanguage, mId)
                        } else {
                            // Imported texts pass their longest paragraph length divided by 5,
                            // e.g. 250 gives 50.
                            mReciteCommonViewmodel.getTextAudioForImport(mId.toString(), viewModel.getParagraphMaxLength() / 5)
                        }
                    } else {
                        startPlayTextAudio()
                    }
                } else if (permission != null) {
                    XPopup.Builder(this@ReciteMainActivity).asCustom(AudioLockedialog(this@ReciteMainActivity)).show()
                } else {
                    "网络异常，请稍后重试".toast()
                }
            }
        }
        /**
         *  语音背诵
         */
        reciteVoiceLayout.clickWithTrigger {
            trackEvent(pageName, "语音背诵")
            stopPlayAuido()
            startRecite()
            ElegantBus.getDefault("needRefresh").post(Any())
        }
        /**
         * 填字背诵
         */
        reciteSpellLayout.clickWithTrigger {
            trackEvent(pageName, "填字背诵")
            stopPlayAuido()
            startSpell()
            ElegantBus.getDefault("needRefresh").post(Any())
        }
        /**
         * 确认结束背诵（语音背诵中）
         */
        micVoiceView.clickWithTrigger {
            val customDialog = CustomDialog(this@ReciteMainActivity, "确认结束背诵？", "", "结束背诵", "继续背诵")
            customDialog.setClickListener(object : CustomDialog.OnClickListener {
                override fun onConfirm() {
                    sendEnd()
                    stopRecite()
                }

                override fun onCancel() {}
            })
            XPopup.Builder(this@ReciteMainActivity)
                    .dismissOnTouchOutside(false)
                    .asCustom(customDialog)
                    .show()
        }
        /**
         *  重新展示开始背诵页面
         */
        reReciteBtn.clickWithTrigger {
            trackEvent(pageName, "重背")
            chooseParagraphImg.setImageResource(R.mipmap.paragraph_unselected)
            chooseParagraphTv.text = "选择段落"
            startReciteLayout.visibility = View.VISIBLE
            recitingLayout.visibility = View.INVISIBLE
            reStartReciteLayout.visibility = View.INVISIBLE
            clickErrorImg.visibility = View.INVISIBLE
            mIsShowErrorDetail = false
            showClassText(viewModel.classTextBean.value)
            ExoPlayerHelper.stop()
        }
        /**
         *  分享背诵结果
         */
        shareReciteBtn.clickWithTrigger {
            trackEvent(pageName, "分享背诵结果")
            launch {
                loadScreenShotView()
                // The text's picture is uploaded to create the share record; its id comes back in
                // shareIdResponse, whose observer builds the share image.
                val shareFile = File(Config.BASE_FOLDER_NAME, "share.jpg")
                // use closes the stream even if compressing fails; JPEG quality is 90.
                FileOutputStream(shareFile).use {
                    captureView(contentRecyclerView).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it)
                }
                mReciteCommonViewmodel.generateShareId(shareFile, mIsSys, mId, mLanguage)
            }
        }
        /**
         *  实时背诵时的提示一下
         */
        tipsTv.clickWithTrigger {
            trackEvent(pageName, "提示一下")
            mReciteTextAdapter.showTips(viewModel.getTipText())
            sendTips()
            tipTimes++
        }
        /**
         * 提示一下（填字背诵时）
         */
        spellTipsTv.clickWithTrigger {
            trackEvent(pageName, "提示一下")
            mReciteTextAdapter.showTips(viewModel.getTipText())
            tipTimes++
        }
        /**
         * 查看设置的错误句子
         */
        clickErrorImg.clickWithTrigger {
            trackEvent(pageName, "点击错误句")
            clickErrorImg.visibility = View.INVISIBLE
            CacheUtil.setSHowReciteErrorTips(false)
        }
        /**
         *  播放录音音频 点击事件
         */
        startBtn.clickWithTrigger {
            trackEvent(pageName, "播放")
            startBtn.visibility = View.INVISIBLE
            stopBtn.visibility = View.VISIBLE
            play2Img.visibility = View.INVISIBLE
            durationTv.visibility = View.VISIBLE
            val settingEntity = CacheUtil.getSetting() ?: SettingEntity()
            settingEntity?.isShowPlayRecordTips = false
            CacheUtil.setSetting(settingEntity)
            playRecordTipsImg.visibility = View.INVISIBLE
            ExoPlayerHelper.start()
            launch {
                delay(100)
                val duration = ExoPlayerHelper.mExoPlayer?.duration ?: 0L
                durationTv.text = "${duration / 1000}s"
            }
        }
        /**
         *  停止播放录音 点击事件
         */
        stopBtn.clickWithTrigger {
            startBtn.visibility = View.VISIBLE
            stopBtn.visibility = View.INVISIBLE
            ExoPlayerHelper.pause()
        }
        /**
         * 速记
         */
        fastRememberLayout.clickWithTrigger {
            // Opens FastRememberActivity for the same text and language.
            trackEvent(pageName, "滑板速记")
            stopPlayAuido()
            FastRememberActivity.actionStart(this@ReciteMainActivity, mId, mIsSys, mLanguage)
        }
        // Any tap on the tip overlay or its parts hides all five tip views and saves that the tips
        // were dismissed.
        fastRememberTipsLayout.setOnClickListener {
            fastRememberTipsLayout.visibility = View.GONE
            shothandTipsHandImg.visibility = View.GONE
            shothandTips1Tv.visibility = View.GONE
            shothandTips2Tv.visibility = View.GONE
            shothandLayout.visibility = View.GONE
            CacheUtil.setShowShotHandTips(false)
        }
        shothandTips1Tv.setOnClickListener {
            fastRememberTipsLayout.performClick()
        }
        shothandTips2Tv.setOnClickListener {
            fastRememberTipsLayout.performClick()
        }
        shothandTipsHandImg.setOnClickListener {
            fastRememberTipsLayout.performClick()
        }
    }

    /**
     * 段落数不超过一段或居中排版时隐藏选择段落
     */
    private fun checkChooseParagraphPermission() {
        // Any null in the text or its details throws inside runCatching, and the visibility then
        // stays unchanged.
        runCatching {
            if (viewModel.classTextBean.value?.align_center!!) {
                chooseParagraphLayout.visibility = View.GONE
            } else if (viewModel.classTextBean.value?.details!!.size <= 1) {
                chooseParagraphLayout.visibility = View.GONE
            } else {
                chooseParagraphLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Resets the list to the idle view of the whole text. Every paragraph is selected (3
     * paragraphs give [1, 2, 3]), the list is rebuilt from the view model's current text and the
     * hint count is cleared. Nothing happens for a null text.
     */
    @SuppressLint("SetTextI18n")
    private fun showClassText(classTextBean: ClassTextBean?) {
        if (classTextBean == null) {
            return
        }
        // The selection is rebuilt from viewModel.classTextBean.value rather than the argument, so
        // both must refer to the same text.
        if (!classTextBean.details.isNullOrEmpty()) {
            checkChooseParagraphPermission()
            selectedParagraphList.clear()
            viewModel.classTextBean.value?.details!!.forEachIndexed { index, paragraphBean ->
                selectedParagraphList.add(index + 1)
            }
            mParagraph = viewModel.convertToParagraph(selectedParagraphList)
            mReciteTextAdapter.setAlignCenter(classTextBean.align_center)
            mReciteTextAdapter.setList(viewModel.convertNewTextListV2(viewModel.classTextBean.value, selectedParagraphList))
            mReciteTextAdapter.setShowType(0)
            tipTimes = 0
            uploadNameTv.text = classTextBean.source_from.toString()
        }
        // The header is added only once, because hasHeaderLayout reports whether a header exists;
        // the footer, in contrast, is removed by removeAllFooterView and rebuilt each time, so
        // mFooterView always points at the current footer.
        if (!mReciteTextAdapter.hasHeaderLayout()) {
            val headerView = LayoutInflater.from(this).inflate(R.layout.recite_text_header, null)
            val titleTv = headerView.findViewById<TextView>(R.id.titleTv)
            val authorTv = headerView.findViewById<TextView>(R.id.authorTv)
            titleTv.text = classTextBean.title
            // A blank dynasty shows the author alone; otherwise it is joined to the author with a
            // middle dot.
            if (classTextBean.dynasty?.trim().isNullOrEmpty()) {
                authorTv.text = classTextBean.author
            } else {
                authorTv.text = "${classTextBean.dynasty}·${classTextBean.author}"
            }
            /**
             *  添加头布局
             */
            mReciteTextAdapter.addHeaderView(headerView)
        }
        mReciteTextAdapter.removeAllFooterView()
        mFooterView = LayoutInflater.from(this).inflate(R.layout.recite_text_footer_layout_v2,null)
        /**
         *  添加尾部的空布局
         */
        mReciteTextAdapter.addFooterView(mFooterView!!)
    }

    /**
     * Recording stops before the dialog, so no audio is captured while the user decides.
     */
    private fun showNoRecitePermission() {
        pauseRecord()
        val builderNoRecitePermission = XPopup.Builder(this)
        builderNoRecitePermission.asCustom(NoRecitePermissionDialog(this)).show()
    }

    /**
     * 按下返回键事件
     */
    override fun onBackPressed() {
        // Voice reciting (type 1) and fill-in (type 5) each need a confirmation that cannot be
        // dismissed by back or outside taps; in any other state back closes the screen.
        if (mReciteTextAdapter.getShowType() == 1) {
            val customDialog = CustomDialog(this@ReciteMainActivity, "确认结束背诵？", "", "结束背诵", "继续背诵")
            customDialog.setClickListener(object : CustomDialog.OnClickListener {
                override fun onConfirm() {
                    sendEnd()
                    stopRecite()
                }

                override fun onCancel() {}
            })
            val builder = XPopup.Builder(this@ReciteMainActivity)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
            builder.asCustom(customDialog).show()   //这种方式弹出一个自定义View
        }else if (mReciteTextAdapter.getShowType() == 5){
            val customDialog = CustomDialog(this@ReciteMainActivity, "确认结束背诵？", "", "结束背诵", "继续背诵")
            customDialog.setClickListener(object : CustomDialog.OnClickListener {
                override fun onConfirm() {
                    // 结束背诵 ， 显示背诵统计数据
                    showSpellResult()
                }

                override fun onCancel() {}
            })
            val builder = XPopup.Builder(this@ReciteMainActivity)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
            builder.asCustom(customDialog).show()   //这种方式弹出一个自定义View
        }else{
            finish()
        }
    }

    /**
     * Releases the recorder, the socket and the shared player before the activity goes away; the
     * player is a shared object, so stopping it here ends playback started from this screen.
     */
    override fun onDestroy() {
        mRecordHelper?.release()
        closeConnect()
        ExoPlayerHelper.stop()
        super.onDestroy()
    }

    /**
     * 播放按钮（播放课文）
     */
    @SuppressLint("WrongConstant")
    private fun startPlayTextAudio() {
        // A second tap while playing acts as stop.
        if (ExoPlayerHelper.mExoPlayer!=null && ExoPlayerHelper.mExoPlayer!!.isPlaying) {
            stopPlayAuido()
            return
        }
        val list = arrayListOf<String>()
        val audioList = mReciteCommonViewmodel.audioResponse.value?.audio_arr
        val audioTitle = mReciteCommonViewmodel.audioResponse.value?.title_and_author_url
        val settingEntity = CacheUtil.getSetting() ?: SettingEntity()
        // The title-and-author clip goes first when it exists and the setting allows it.
        if (!audioTitle.isNullOrEmpty() && settingEntity?.isPlayTitleAndAuthor == true) {
            list.add(audioTitle)
        }
        if (audioList.isNullOrEmpty().not()) {
            // For built-in texts each clip is one paragraph in order, so clip i is paragraph i+1;
            // with 4 clips and [1, 3] selected only the first and third play. Imported texts play
            // all clips.
            if (mIsSys == 1) {
                var paragraphNumber = 0
                audioList!!.forEach {
                    paragraphNumber++
                    if (selectedParagraphList.contains(paragraphNumber)) {
                        list.add(it)
                    }
                }
            } else {
                list.addAll(audioList!!)
            }
        } else {
            // No clips means the response carries a server message, which is shown instead.
            val message = mReciteCommonViewmodel.audioResponse.value?.msg
            if (message!=null){
                message.toast()
            }
        }
        if (list.size > 0) {
            playAudioImg.setAnimation("play.json")
            playAudioImg.repeatMode = (LottieDrawable.INFINITE)
            playAudioTv.text = "播放中"

            // When playback ends this method runs again; the player is no longer playing, so the
            // list is rebuilt and played from the start, and it keeps repeating until stopped.
            ExoPlayerHelper.start(this@ReciteMainActivity, list, { it ->
                LogUtils.d(it)
                if (it == Player.STATE_ENDED) {
                    startPlayTextAudio()
                }
            }, speed = CacheUtil.getSetting()?.audioSpeed
                ?: 1f)
        }
    }

    /**
     * 正在播放时的点击暂停播放
     */
    fun stopPlayAuido() {
        // Resets the play button's animation and label along with stopping the player.
        ExoPlayerHelper.stop()
        playAudioImg.cancelAnimation()
        playAudioImg.setImageResource(R.mipmap.audio_play)
        playAudioTv.text = "播放课文"
    }

    /**
     * 背诵入口，开始背诵点击事件
     * 点击语音背诵：
     * 权限未打开时：弹窗
     * 权限打开时：弹出背诵类型选择框
     */
    private fun startRecite() {

        // Without the record permission this only reopens the permission flow. With it, the type
        // dialog decides the blank pattern and goes straight into goRecite.
        if (PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO)) {

            chooseShowTypeDialog = ChooseShowTypeDialog(
                    this@ReciteMainActivity,
                    mId,
                    mIsSys,
                    mLanguage)
            chooseShowTypeDialog?.apply {
                setOnSelectedListener(object : ChooseShowTypeDialog.OnSelectedListener {
                    override fun onSelected(type: Int) {
                        mShowType = type
                        // The custom type keeps the previous pattern when no custom list is
                        // cached.
                        if (mShowType == ChooseShowTypeDialog.TYPE_CUSTOM){
                            val taokongList = CacheUtil.getCustomTaokongInfo(mId, mIsSys, mLanguage)
                            if (taokongList.isNullOrEmpty().not()){
                                viewModel.setCustomTaokong(taokongList!!)
                            }
                        }else{
                            viewModel.setShowType(viewModel.mClassTextList, mShowType)
                        }
                        goRecite()
                    }

                    // Custom blanks are edited in CustomTaokong; the true flag makes finishTaokong
                    // continue into voice reciting.
                    override fun onCustom() {
                        CustomTaokong.actionStart(this@ReciteMainActivity, mId, mIsSys, mLanguage, selectedParagraphList, true)
                    }

                })
            }

            XPopup.Builder(this@ReciteMainActivity)
                    .asCustom(chooseShowTypeDialog!!)
                    .show()
        } else {
            initPermission()
        }
    }

    /**
     * 开始录音
     */
    private fun startRecord() {
        // Runs on the IO dispatcher, so deleting and opening the files stays off the main thread.
        launch(Dispatchers.IO) {
            if (pcmFile.exists()) {
                pcmFile.delete()
            }
            if (wavFile.exists()) {
                wavFile.delete()
            }
            // pauseRecord closes the stream, and the helper callback writes raw PCM to it. Old
            // pcm/wav files are deleted first, so each session records into fresh files named by
            // id, isSys and language.
            val fos = FileOutputStream(pcmFile)
            pcmStream = fos
            mRecordHelper?.start { data, size, result ->
                runCatching { fos.write(data, 0, size) }
                // Every recorder chunk is saved to the PCM file until pauseRecord closes it; a
                // recognised piece is forwarded to the socket once, and send drops it if the
                // socket is not open.
                result?.let { send(it) }
            }
        }
    }

    /**
     * 暂停录音
     */
    private fun pauseRecord() {
        // Stops the recorder and then closes the PCM stream; any failure is swallowed, so it is
        // safe to call when nothing is recording.
        runCatching {
            mRecordHelper?.stopRecord()
            pcmStream?.close()
            LogUtils.d("停止录音")
        }
    }

    /**
     * 点击展开背诵类型选择框（填字背诵）
     */
    private fun startSpell() {
        // Same chooser as voice reciting, but the pattern is applied only after the server
        // permission check, and custom editing returns into fill-in (flag false).
        chooseShowTypeDialog = ChooseShowTypeDialog(this@ReciteMainActivity,
                mId,
                mIsSys,
                mLanguage)
        chooseShowTypeDialog?.apply {
            setOnSelectedListener(object : ChooseShowTypeDialog.OnSelectedListener {
                override fun onSelected(type: Int) {
                    withSpellPermission {
                        mShowType = type
                        // show type 5 uses the cached custom list of this text
                        if (mShowType == ChooseShowTypeDialog.TYPE_CUSTOM) {
                            val customList = CacheUtil.getCustomTaokongInfo(mId, mIsSys, mLanguage)
                            if (!customList.isNullOrEmpty()) {
                                viewModel.setCustomTaokong(customList)
                            }
                        } else {
                            viewModel.setShowType(viewModel.mClassTextList, mShowType)
                        }
                        goSpell()
                    }

                }

                override fun onCustom() {
                    CustomTaokong.actionStart(this@ReciteMainActivity, mId, mIsSys, mLanguage, selectedParagraphList, false)
                }

            })
        }

        XPopup.Builder(this@ReciteMainActivity)
                .asCustom(chooseShowTypeDialog!!)
                .show()

    }

    /**
     * 开始语音背诵
     */
    fun goRecite() {
        // Order matters: the list is reset and sending is re-enabled before recording starts, and
        // recording starts before the socket is built and connected. Chunks recognised before the
        // socket opens are dropped by send.
        mIsRecite = true
        mReciteTextAdapter.setList(viewModel.mClassTextList)
        mCanSendData = true
        mReciteTextAdapter.resetState()
        startRecord()
        initWebcocket()
        startConnect()
    }

    /**
     * Fill-in reciting has no socket, so the server's recite permission is asked before it starts;
     * without it the no-permission dialog shows and nothing changes.
     */
    private fun withSpellPermission(block: () -> Unit) {
        // A failed request gives null and only a network toast; the block runs on the main-thread
        // coroutine when permission is granted.
        launch {
            val permission = runCatching { viewModel.getRecitePermission(mId, mIsSys, mLanguage) }.getOrNull()
            when {
                permission == null -> "网络异常，请稍后重试".toast()
                !permission.has_permission -> showNoRecitePermission()
                else -> block()
            }
        }
    }

    /**
     * 开始填字背诵
     */
    fun goSpell() {
        // Fill-in uses show type 5; initSpellText must run before the first choice list is taken.
        // The start time is kept for the duration reported in showSpellResult.
        mIsRecite = false
        mReciteTextAdapter.resetState()
        mReciteTextAdapter.setShowType(5)
        mReciteTextAdapter.setList(viewModel.mClassTextList)
        viewModel.initSpellText()
        mSpellAdapter.setList(viewModel.getRandomSpellTextList())
        mReciteTextAdapter.setReciteResult(viewModel.mReciteResultEntity)
        reStartReciteLayout.visibility = View.INVISIBLE
        startReciteLayout.visibility = View.INVISIBLE
        spellLayout.visibility = View.VISIBLE
        viewModel.startSpellTime = System.currentTimeMillis()
    }

    /**
     *  展示填字背诵统计数据
     */
    @SuppressLint("SetTextI18n")
    fun showSpellResult(isEnd : Boolean = false){
        // Shows the fill-in result, saves it and reports it. With 20 sentences and 3 errors, 17
        // are right. Spent time is whole seconds, e.g. 65,432 ms gives 65. The record is sent with
        // type 2 and the cache stores the result with the totals updated.
        mReciteTextAdapter.setShowType(3)
        spellLayout.visibility = View.GONE
        startReciteLayout.visibility = View.GONE
        recitingLayout.visibility = View.GONE
        reStartReciteLayout.visibility = View.VISIBLE

        clickErrorImg.visibility = View.INVISIBLE
        playRecordTipsImg.visibility = View.INVISIBLE
        playAudioLayout.visibility = View.INVISIBLE

        val allSetencesNum = viewModel.getTotalSentence()
        val errorSetencesNum = viewModel.getSpellErrorSentenceNum()
        val rightSentencesNum = allSetencesNum - errorSetencesNum
        correctNumTv.text = "${rightSentencesNum}句"
        errorNumTv.text = "${errorSetencesNum}句"
        totalNumTv.text = "本内容共计${allSetencesNum}句"
        tipsNumTv.text = "${tipTimes}次"
        // Copies the counters just set into the share view.
        loadScreenShotView()
        viewModel.endSpellTime = System.currentTimeMillis()
        val spendTime = ((viewModel.endSpellTime - viewModel.startSpellTime) / 1000).toInt()
        viewModel.getReciteStatistics(mIsSys, mId)
        viewModel.addReciteRecord(mId, mIsSys, mLanguage, spendTime, rightSentencesNum, errorSetencesNum, 2)
        viewModel.mReciteResultEntity?.sentence_total  = allSetencesNum
        viewModel.mReciteResultEntity?.right_total = rightSentencesNum
        mReciteCommonViewmodel.setReciteCache(mIsSys, mId, viewModel.mReciteResultEntity, selectedParagraphList, tipTimes)

    }

    /**
     * Scrolls so the current word sits near the middle. For a 400 px paragraph at word 10 of 40,
     * the offset is 0.25 × 400 = 100 px, and the list scrolls by top − bottom/2 + 100 + 150dp. A
     * paragraph that is not laid out is first reached coarsely, and the listener finishes the
     * precise scroll on idle.
     */
    fun scrollToCurrentText() {
        runCatching {
            // Only the first paragraph matching current_paragraph is used, because of the return;
            // list position is index + 1 because the header is position 0.
            viewModel.mClassTextList.forEachIndexed { index, paragraphBean ->
                if (paragraphBean.currentParagraph == viewModel.mReciteResultEntity?.current_paragraph) {
                    //滚动（替换上次调用的监听）
                    scrollListener?.let(contentRecyclerView::removeOnScrollListener)
                    contentRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        }

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            runCatching {
                                // The precise step runs once per coarse scroll: idle clears
                                // readyMove, and the step sets readyMove back and clears moving.
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    readyMove = false
                                }
                                if (!readyMove && moving) {
                                    val paragraphView = contentRecyclerView.layoutManager?.findViewByPosition(index + 1)
                                    if (paragraphView != null) {
                                        val scrollHeight = paragraphView.height.toDouble()
                                        //滚动距离
                                        val wordsLocation = viewModel.mReciteResultEntity?.let {
                                            it.current_p_world_index.toDouble() / paragraphBean.textList?.size!!
                                        }
                                        val scrollDistance = (scrollHeight * wordsLocation!!).toInt()
                                        contentRecyclerView.smoothScrollBy(
                                                0,
                                                paragraphView.top - contentRecyclerView.bottom / 2 + scrollDistance + DensityConverter.dp2px(150)
                                        )
                                    }
                                    readyMove = true
                                    moving = false
                                }
                            }


                        }

                    }.also { scrollListener = it })

                    // 列表首项为头布局，段落位置需加一
                    val paragraphView = contentRecyclerView.layoutManager?.findViewByPosition(index + 1)
                    //如果当前段落存在 滚动到指定位置
                    if (paragraphView != null) {
                        //段落高度
                        val paragraphHeight = paragraphView.height.toDouble()
                        //滚动距离
                        val wordsLocation = viewModel.mReciteResultEntity?.let {
                            it.current_p_world_index.toDouble() / paragraphBean.textList?.size!!
                        }
                        val scrollDistance = (paragraphHeight * wordsLocation!!).toInt()
                        contentRecyclerView.smoothScrollBy(
                                0,
                                paragraphView.top - contentRecyclerView.bottom / 2 + scrollDistance + DensityConverter.dp2px(150)
                        )
                    } else {
                        Log.d("ReciteMainActivity", "滚动到指定position")
                        contentRecyclerView.smoothScrollToPosition(index + 1)
                        moving = true
                        readyMove = true
                    }
                    return

                }
            }
        }
    }

    /**
     *  本地展示背诵统计
     */
    @SuppressLint("SetTextI18n")
    fun showReciteStatistics(reciteResultEntity: ReciteResultEntity?) {
        // Switches to the result view (type 3). The recording player only shows when a wav exists,
        // and prepareAudio always runs. Counters are filled only for a non-null result: wrong
        // sentences are the total minus the right ones, e.g. 20 − 17 = 3.
        mReciteTextAdapter.setShowType(3)
        startReciteLayout.visibility = View.GONE
        recitingLayout.visibility = View.GONE

        reStartReciteLayout.visibility = View.VISIBLE
        val settingEntity = CacheUtil.getSetting() ?: SettingEntity()
        if (settingEntity?.isShowPlayRecordTips!!) {
            playRecordTipsImg.visibility = View.VISIBLE
        } else {
            playRecordTipsImg.visibility = View.INVISIBLE
        }


        // The wav exists only once prepareAudio has converted a recording, so a fresh screen
        // without one hides the player and its tip.
        if (wavFile.exists()) {
            playAudioLayout.visibility = View.VISIBLE
        } else {
            playAudioLayout.visibility = View.INVISIBLE
            playRecordTipsImg.visibility = View.INVISIBLE
        }

        if (CacheUtil.isSHowReciteErrorTips()) {
            clickErrorImg.visibility = View.VISIBLE
        } else {
            clickErrorImg.visibility = View.INVISIBLE
        }

        durationTv.visibility = View.INVISIBLE
        play2Img.visibility = View.VISIBLE
        startBtn.visibility = View.VISIBLE
        stopBtn.visibility = View.INVISIBLE
        prepareAudio()
        if (reciteResultEntity == null) {
            return
        }
        correctNumTv.text = "${reciteResultEntity.right_total}句"
        errorNumTv.text = "${reciteResultEntity.sentence_total - reciteResultEntity.right_total}句"
        totalNumTv.text = "本内容共计${reciteResultEntity.sentence_total}句"
        tipsNumTv.text = "${tipTimes}次"
        loadScreenShotView()
    }

    @SuppressLint("SimpleDateFormat")
    fun loadScreenShotView() {
        // The share image carries today's date as yyyy-MM-dd and the counters as they are, so it
        // must run after they are set.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        timeTv.text = simpleDateFormat.format(System.currentTimeMillis())
        share_totalNumTv.text = totalNumTv.text
        share_correctNumTv.text = correctNumTv.text
        share_errorNumTv.text = errorNumTv.text
        share_tipsNumTv.text = tipsNumTv.text
    }

    /**
     * Called when the socket opens: shows the reciting layout with the animated mic image from
     * assets, sets show type 1 and hides the footer.
     */
    private fun showStartRecite() {
        startReciteLayout.visibility = View.GONE
        recitingLayout.visibility = View.VISIBLE
        reStartReciteLayout.visibility = View.GONE
        val source = AssetStreamLoader(this@ReciteMainActivity,"mic_bg.png")
        val drawable = APNGDrawable(source)
        micVoiceView.setImageDrawable(drawable)
        mReciteTextAdapter.setShowType(1)
        mFooterView?.visibility = View.INVISIBLE
    }

    /**
     *  结束背诵（语音背诵中）
     */
    fun stopRecite() {
        // Without the record permission nothing happens, not even the result view.
        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            pauseRecord()
            showReciteStatistics(viewModel.mReciteResultEntity)
            mFooterView?.visibility = View.VISIBLE
        }
    }

    /**
     *  将录音转换为 wav 并准备播放
     */
    private fun prepareAudio(){
        // Converts the whole PCM file each time; when playback ends the buttons are reset and the
        // file is prepared again, so the next start plays from the beginning.
        PcmToWavConverter.convert(this.pcmFile.absolutePath, this.wavFile.absolutePath, false)
        val path = this.wavFile.absolutePath
        ExoPlayerHelper.prepare(this@ReciteMainActivity, path, ExoPlayerHelper.ExoPlayCallBack {
            if (it == Player.STATE_ENDED) {
                durationTv.visibility = View.INVISIBLE
                play2Img.visibility = View.VISIBLE
                startBtn.visibility = View.VISIBLE
                stopBtn.visibility = View.INVISIBLE
                prepareAudio()
            }
        })
    }

    /**
     * 创建webSocket客户端
     */
    private fun initWebcocket() {
        // Loading shows until onOpen or onClose. skip is 5 for the interval type and 0 otherwise.
        // A saved task id is added to resume a timed-out session and then cleared, so only one
        // connection uses it.
        showLoading("请稍候...")
        val skip = if (mShowType == ChooseShowTypeDialog.TYPE_INTERVAL) 5 else 0
        val url: String = if (mTaskId.isEmpty()) {
            "${Config.getReciteSocketUrl()}?chapter_id=$mId&is_sys=$mIsSys&paragraph=$mParagraph&skip=$skip&audio_format=pcm"
        } else {
            "${Config.getReciteSocketUrl()}?chapter_id=$mId&is_sys=$mIsSys&paragraph=$mParagraph&skip=$skip&audio_format=pcm&task_id=$mTaskId"
        }

        val uri: URI = URI.create(url)
        LogUtils.d(url)
        mTaskId = ""

        client = object : WebSocketClient(uri) {
            override fun onError(ex: Exception?) {
                // Socket callbacks arrive off the main thread, so cleanup and UI changes are
                // posted to the main dispatcher.
                this@ReciteMainActivity.launch(Dispatchers.Main) {
                    closeConnect()
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {

                LogUtils.d("onClose:code:$code,reason:$reason,remote:$remote")
                // The recorder stops whenever the socket closes, whether the server or this side
                // closed it; code 1002 means the user may not recite.
                this@ReciteMainActivity.launch(Dispatchers.Main) {
                    dismissLoading()
                    pauseRecord()
                    if (code == 1002) {
                        // Back to the start of reciting; the dialog offers VIP or a free recite.
                        mReciteTextAdapter.setShowType(0)
                        startReciteLayout.visibility = View.VISIBLE
                        recitingLayout.visibility = View.INVISIBLE
                        showNoRecitePermission()
                    }
                }
            }


            @SuppressLint("SetTextI18n")
            override fun onMessage(message: String?) {
                LogUtils.d("onMessage")

                // Each message replaces the whole result entity; a message that fails to parse or
                // to apply is shown as a long toast.
                runOnUiThread {

                    try {
                        LogUtils.d(message?.decodeUnicode())
                        viewModel.mReciteResultEntity = GsonUtils.fromJson(message, ReciteResultEntity::class.java)
                        mReciteTextAdapter.setReciteResult(viewModel.mReciteResultEntity!!)
                        scrollToCurrentText()
                        // Other statuses only update the text and scroll.
                        when (viewModel.mReciteResultEntity?.status) {
                            "end", "client end" -> {
                                //结束背诵
                                closeConnect()
                                stopRecite()
                                showReciteStatistics(viewModel.mReciteResultEntity)
                                mReciteCommonViewmodel.setReciteCache(mIsSys, mId, viewModel.mReciteResultEntity, selectedParagraphList, tipTimes)
                                viewModel.getReciteStatistics(mIsSys, mId)
                            }
                            "time out" -> {
                                closeConnect()
                                val endReciteDialog = EndReciteDialog(this@ReciteMainActivity)
                                endReciteDialog.setClickListener(object : EndReciteDialog.OnClickListener {
                                    override fun onContinue() {
                                        // Continuing reconnects with the timed-out task id, which
                                        // initWebcocket adds to the new URL.
                                        mTaskId = viewModel.mReciteResultEntity?.task_id!!
                                        goRecite()
                                    }

                                    override fun onEnd() {
                                        //结束背后逻辑
                                        stopRecite()
                                        mReciteCommonViewmodel.setReciteCache(mIsSys, mId, viewModel.mReciteResultEntity, selectedParagraphList, tipTimes)
                                        // Ending fetches statistics for that task id; the result
                                        // arrives through reciteStatisticsWhenTimeOUt.
                                        viewModel.getReciteStatistics(mIsSys, mId, viewModel.mReciteResultEntity?.task_id!!)

                                    }
                                })
                                XPopup.Builder(this@ReciteMainActivity)
                                        .dismissOnTouchOutside(false)
                                        .dismissOnBackPressed(false)
                                        .asCustom(endReciteDialog)
                                        .show()
                            }
                        }
                    } catch (e: Exception) {
                        ToastUtils.showLong(message?.decodeUnicode())
                    }

                }

            }

            override fun onOpen(handshakedata: ServerHandshake?) {
                LogUtils.d("onOpen ：httpStatus>>>>${handshakedata?.httpStatus}")
                this@ReciteMainActivity.launch(Dispatchers.Main) {
                    dismissLoading()
                    showStartRecite()
                }
            }


            override fun onSetSSLParameters(sslParameters: SSLParameters?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    super.onSetSSLParameters(sslParameters)
                }
            }
        }
        // Headers are added only with a stored token; the extra key header is added only on the
        // detected device variant and when a key is cached.
        val token = CacheUtil.getToken()
        if (token.isNullOrEmpty().not()) {
            client?.addHeader("Authorization", "JWT $token")
            if (ScooterUtil.isHisense()) {
                CacheUtil.getHisenseKey()?.let { key ->
                    client?.addHeader("HisenseKey", key)
                }
            }
        }
    }


    /**
     * 在 IO 线程中建立连接
     */
    private fun startConnect() {
        // connect is called on the IO dispatcher, not the main thread, and any exception it throws
        // is swallowed by runCatching.
        launch(Dispatchers.IO) {
            runCatching {
                client?.connect()
            }
        }
    }


    /**
     * client is cleared even if close throws, so send and sendTips then see no open socket.
     */
    private fun closeConnect() {
        try {
            client?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            client = null
        }
    }

    /**
     * 发送数据
     */
    private fun send(result: String) {
        // Status 1 carries one recognised chunk with the send time in ms; nothing is sent while
        // sending is closed or the socket is not open.
        runCatching {
            if (mCanSendData) {
                if (client?.isOpen == true) {
                    val sendEntity = SendReciteWebsocketEntity()
                    sendEntity.status = 1
                    sendEntity.algo_res = result
                    sendEntity.client_send_time = System.currentTimeMillis()
                    val sendTo =
                            GsonUtils.toJson(sendEntity)
                    LogUtils.d("record", "发送数据$result")
                    client?.send(sendTo)
                }
            }
        }
    }


    /**
     * 发送结束标识
     */
    private fun sendEnd() {
        // Closes sending before the end marker (status 2) goes out, so results still arriving from
        // the recorder are not forwarded after it.
        runCatching {
            mCanSendData = false
            if (client?.isOpen == true) {
                val sendEntity = SendReciteWebsocketEntity()
                sendEntity.status = 2
                val sendTo =
                        GsonUtils.toJson(sendEntity)
                LogUtils.d("主动发送结束标识")
                client?.send(sendTo)
            }
        }
    }


    /**
     * 发送提示标识
     */
    fun sendTips() {
        // Status 0 marks one hint tap for the server; it is dropped when no socket is open.
        runCatching {
            if (client?.isOpen == true) {
                val sendEntity = SendReciteWebsocketEntity()
                sendEntity.status = 0
                val sendTo =
                        GsonUtils.toJson(sendEntity)
                LogUtils.d("发送提醒标识")
                client?.send(sendTo)
            }
        }
    }

    companion object {
        /**
         * isShowErrorDetail true opens straight into the saved result once the text has loaded.
         */
        fun actionStart(context: Context, id: Int, isSys: Int, isShowErrorDetail: Boolean = false) {
            val intent = Intent(context, ReciteMainActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("isSys", isSys)
            intent.putExtra("isShowErrorDetail", isShowErrorDetail)
            context.startActivity(intent)
        }
    }

}
