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
import cody.bus.l
import cody.bus.o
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
import com.cymezo.baselib.ext.clickWithDebounce
import com.cymezo.baselib.ext.decodeText
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.model.bean.Plan
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.SendReciteWebsocketEntity
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.home.activity.MainActivity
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
import com.cymezo.scooterrecite.util.recordUtil.pcmToWav
import com.cymezo.scooterrecite.util.shotRecyclerView
import com.cymezo.scooterrecite.util.shotScrollView
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.trackClick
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

class ReciteMainActivity : BaseActivity<ReciteChineseViewModel>() {

    val mPlanViewmodel by viewModels<PlanViewmodel>()
    val mReciteCommonViewmodel by viewModels<ReciteCommonViewModel>()

    private var mId = 0
    private var mIsSys = 1
    private var mIsShowErrorDetail = false
    private val mLanguage = 1
    private val pageName = "课文详情页"

    /**
     * File names depend on mId and mIsSys, which are read when the file is first used; that
     * happens after initParam, so the name holds the real ids. Example: id 12, isSys 1 gives
     * "12-1-1.pcm".
     */
    val pcmFile by lazy { File(Config.getAudioDir(), "$mId-$mIsSys-$mLanguage.pcm") }
    val wavFile by lazy { File(Config.getAudioDir(), "$mId-$mIsSys-$mLanguage.wav") }

    private var mParagraph = "all"
    private var mTaskId = ""
    private var mCanSendData = true
    private var tipTimes = 0
    var selectedParagraphList: MutableList<Int> = ArrayList()
    private var mSentenceList = listOf<TextBean>()

    /**
     * 背诵形式
     */
    private var mShowType = 1

    /**
     * 是否为语音背诵
     */
    private var mIsRecite = true

    private val mReciteTextAdapter by lazy { ReciteEnglishAdapter() }
    private val mSpellAdapter by lazy { SpellAdapter() }

    var voiceLoading: VoiceLoading? = null

    private var mRecordHelper: RecordHelper? = null
    private var client: WebSocketClient? = null

    var moving = true
    var readyMove = true
    private var chooseShowTypeDialog : ChooseShowTypeDialog?  = null
    private var mFooterView : View?= null
    private var mErrorPopup : ErrorInforDialog?=null
    override fun layoutId(): Int {
        return R.layout.activity_recitr_main_layout_new
    }

    /**
     * 初始化intent中的数据
     */
    override fun initParam() {
        mId = intent.getIntExtra("id", 0)
        mIsSys = intent.getIntExtra("isSys", 0)
        mIsShowErrorDetail = intent.getBooleanExtra("isShowErrorDetail", false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("ResourceType")
    override fun initView(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        BarUtils.D(this, ContextCompat.getColor(this, R.color.transparent))
        BarUtils.L(this, true)
        val settingEntity = CacheUtil.getSetting()
        container.setBackgroundColor(Color.parseColor(settingEntity?.textBg))

        addLoadingObserve(mPlanViewmodel)
        addLoadingObserve(mReciteCommonViewmodel)
        // 背诵页面文本
        contentRecyclerView.adapter = mReciteTextAdapter
        contentRecyclerView.itemAnimator = null
        contentRecyclerView.setAnimation(null)
        contentRecyclerView.layoutManager = LinearLayoutManager(this)
        contentRecyclerView.setHasFixedSize(true)
        // A large view cache keeps paragraph views alive, so findViewByPosition in
        // scrollToCurrentText is more likely to find them.
        contentRecyclerView.setItemViewCacheSize(1000)

        mReciteTextAdapter.setOnReciteClickListener { paragraphIndex, sentenceIndex ->
            mErrorPopup  = ErrorInforDialog(contentRecyclerView.context)
            XPopup.Builder(contentRecyclerView.context)
                    .Q(false)
                    .s(mErrorPopup)
                    .K()
            mSentenceList = getViewModel().getSentenceList(sentenceIndex, paragraphIndex, getViewModel().paragraphList)
            getViewModel().getErrorDetail(mIsSys, mId, paragraphIndex, sentenceIndex)
        }

        /**
         * 填字背诵文本
         */
        spellRecyclerView.adapter = mSpellAdapter
        spellRecyclerView.itemAnimator = null
        spellRecyclerView.setAnimation(null)

        mSpellAdapter.setOnItemClickListener { adapter, view, position ->
            val textBean = mSpellAdapter.data[position]
            val mutableList = getViewModel().selectSpellWord(textBean)
            mReciteTextAdapter.setReciteResult(getViewModel().reciteResult)

            // An empty or null remaining list means every blank is filled, so the spelling result
            // screen is shown.
            if (mutableList.isNullOrEmpty()) {
                showSpellResult(true)
            } else {
                mSpellAdapter.o1(mutableList)
            }
            scrollToCurrentText()
        }

        /**
         *  获取授权
         */
        initPermission()
        if (CacheUtil.isShowReciteStep()) {
            XPopup.Builder(this@ReciteMainActivity)
                    .s(ReciteStepDialog(this@ReciteMainActivity))
                    .K()
            CacheUtil.setShowReciteStep(false)
        }
        /**
         *  控制速记提示是否显示
          */
        if (!CacheUtil.isShowFastRememberTips()) {
            fastRememberTipsLayout.visibility = View.GONE
            shothandTipsHandImg.visibility = View.GONE
            shothandTips1Tv.visibility = View.GONE
            shothandTips2Tv.visibility = View.GONE
            shothandLayout.visibility = View.GONE
        }

        if (mIsSys != 1) {
            authorLayout.visibility = View.GONE
        }
        if (ScooterUtil.isHisense()) {
            shareReciteBtn.visibility = View.GONE
        }

        Glide.with(this)
                .load("https://assets.example/shop/%E5%88%86%E4%BA%AB%E5%88%B0%E5%BE%AE%E4%BF%A1%E5%BA%95%E9%83%A8%E4%BA%8C%E7%BB%B4%E7%A0%811108.png")
                .G0(true)
                .r(com.bumptech.glide.load.engine.h.b)
                .into(shareQrCodeImg)
    }

    /**
     * 请求录音权限
     */
    private fun initPermission() {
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
                            mRecordHelper?.init(Config.getAudioDir().toString())
                        }
                    }
        }
        // The system request runs directly only when permission is already granted, and then just
        // initialises the recorder; otherwise an explanation dialog comes first.
        if (PermissionX.isGranted(this@ReciteMainActivity, Manifest.permission.RECORD_AUDIO)) {
            requestRecordAudio()
        } else {
            val dialog = RequestPermissionDialog(this@ReciteMainActivity, 1)
            dialog.setClickListener {
                requestRecordAudio()
            }
            XPopup.Builder(this@ReciteMainActivity)
                    .K(false)
                    .L(false)
                    .s(dialog).K()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        getViewModel().classTextData.observe(this, Observer {
            if (it != null) {
                showClassText(it)
                // Statistics and cache are loaded only when the page was opened to review errors,
                // and only after the text exists, so the cache can rebuild the selected
                // paragraphs.
                if (mIsShowErrorDetail) {
                    getViewModel().getReciteStatistics(mIsSys, mId)
                    mReciteCommonViewmodel.getReciteCache(mIsSys, mId)
                }
            }
        })

        getViewModel().reciteStatisticsData.observe(this, Observer {
            mReciteTextAdapter.setStatistics(it)
        })

        getViewModel().endStatisticsData.observe(this, Observer {
            mReciteTextAdapter.setStatistics(it)
            correctNumTv.text = "${it.record?.right_amount}句"
            errorNumTv.text = "${it.record?.wrong_amount}句"
            totalNumTv.text = "本内容共计${it.record?.sentence_total}句"
            tipsNumTv.text = "${tipTimes}次"
        })

        getViewModel().errorDetailData.observe(this, Observer { errorBeans ->
            errorBeans?.let {
                mErrorPopup?.setData(mSentenceList, it)
            }
        })
        mReciteCommonViewmodel.reciteCacheData.observe(this, Observer {
            it?.let { cache ->
                selectedParagraphList.clear()
                // Throws if the cache has no paragraph list; this observer has no catch around it.
                selectedParagraphList.addAll(cache.selectedParagraphList!!)
                mParagraph = getViewModel().getParagraphParam(selectedParagraphList)
                mReciteTextAdapter.o1(getViewModel().getSelectedParagraphs(getViewModel().classTextData.value, selectedParagraphList))
                mReciteTextAdapter.setReciteResult(cache.reciteResult)
                tipTimes = cache.tipTimes
                showReciteStatistics(cache.reciteResult)
            }
        })
        mReciteCommonViewmodel.recitePermissionData.observe(this, Observer {
        })
        mPlanViewmodel.planListData.observe(this, Observer { response ->
            val choosePlanDialog = ChoosePlanDialog(this, response)
            choosePlanDialog.setClickListener(object : ChoosePlanDialog.OnClickListener {
                override fun onAddPlan() {
                    l.a("addPlan").i(Any())
                    ActivityUtils.u(MainActivity::class.java, false)
                }

                override fun onPlanSelected(plan: Plan) {
                    mPlanViewmodel.addPlan(plan.id, mId, mIsSys == 1, mLanguage)
                }
            })
            XPopup.Builder(this)
                    .s(choosePlanDialog)
                    .K()
        })

        mPlanViewmodel.addPlanData.observe(this, Observer {
            "添加成功！".toast()
        })
        mReciteCommonViewmodel.textAudioData.observe(this, Observer {
            // Data that arrives during preloading only fills textAudioData; playback starts
            // automatically only for non-preload requests.
            if (!mReciteCommonViewmodel.isPreloading()) {
                startPlayTextAudio()
            }
        })
        mReciteCommonViewmodel.shareIdData.observe(this, Observer { response ->
            launch {
                val bitmap = shotRecyclerView(contentRecyclerView)
                val layoutParams = shareImg.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.width = bitmap.width
                layoutParams.height = bitmap.height
                shareImg.layoutParams = layoutParams
                shareImg.setImageBitmap(bitmap)

                // A short wait lets shareImg lay out at its new size before the scroll view is
                // captured.
                delay(100)
                val shareBitmap = shotScrollView(shareScrollview)
                if (shareBitmap != null) {
                    val shareDialog = ShareDialog(this@ReciteMainActivity)
                    shareDialog.setData(shareBitmap, response.record_id)
                    XPopup.Builder(this@ReciteMainActivity)
                            .s(shareDialog)
                            .K()
                }
            }
        })
        l.a("settingChange").j(this, object : o<Any>() {
            override fun a(value: Any?) {
                val settingEntity = CacheUtil.getSetting()
                container.setBackgroundColor(Color.parseColor(settingEntity?.textBg))
                mReciteTextAdapter.setTextSize(settingEntity?.textSize)
                val playbackParameters = PlaybackParameters(settingEntity?.audioSpeed ?: 1.0f)
                ExoPlayerHelper.getPlayer()?.playbackParameters = playbackParameters
            }
        })
        l.b("finishTaokong", Boolean::class.java)
                .j(this, object : o<Boolean>() {
                    override fun a(value: Boolean?) {
                        val mutableList = CacheUtil.getTaokongList(mId, mIsSys, mLanguage)
                        // Custom fill-in results come back through this bus event: true starts
                        // voice recitation and false starts spelling, but only if a list was
                        // stored for this text.
                        if (mutableList.isNullOrEmpty().not()) {
                            getViewModel().setTaokongList(mutableList!!)
                            if (value == true) {
                                goRecite()
                            } else {
                                goSpell()
                            }
                        }
                    }
                })
    }

    /**
     * 请求数据
     */
    override fun initData() {
        if (mIsSys == 1) {
            getViewModel().getClassText(mId)
        } else {
            getViewModel().getCustomText(mId)
        }
    }

    override fun initEvent() {
        titleView.setBackBtnClickListener {
            onBackPressed()
        }
        titleView.setRightBtnClickListener {
            trackClick(pageName, "更多")
            stopPlayAuido()
            val dialog = OperateDialog(this@ReciteMainActivity, mIsSys == 1)
            dialog.setClickListener(object : OperateDialog.OnClickListener {
                override fun onAddPlan() {
                    mPlanViewmodel.getPlanList()
                }

                override fun onCancel() {

                }

                override fun onShare() {
                    val title = getViewModel().classTextData.value?.title ?: getViewModel().classTextData.value?.main_title ?: ""
                    ShareUtil.shareImage(mIsSys, mId, title, shotRecyclerView(contentRecyclerView), mLanguage)
                }

                override fun onReciteRecord() {
                    // Viewing the record ends an active session first; voice sends the end marker
                    // after stopping the recorder.
                    if (mReciteTextAdapter.getShowType() == 1) {
                        stopRecite()
                        sendEnd()
                    }
                    if (mReciteTextAdapter.getShowType() == 5) {
                        showSpellResult()
                    }
                    getViewModel().getReciteStatistics(mIsSys, mId)
                    mReciteCommonViewmodel.getReciteCache(mIsSys, mId)
                    trackEvent("Recitationrecord")
                }

                override fun onShareTitle() {
                    val title = getViewModel().classTextData.value?.title ?: getViewModel().classTextData.value?.main_title ?: ""
                    ShareUtil.shareTitle(this@ReciteMainActivity, title)
                }

            })
            val builder = XPopup.Builder(this@ReciteMainActivity)
            builder.s(dialog).K()
        }
        feedbackTv.setOnClickListener {
            stopPlayAuido()
            XPopup.Builder(this@ReciteMainActivity).s(CustomerDialog(this@ReciteMainActivity)).K()
        }
        /**
         *  选择段落
         */
        chooseParagraphLayout.clickWithDebounce {
            trackClick(pageName, "选择段落")
            getViewModel().classTextData.value?.details?.let { details ->
                val dialog = ChooseReciteParagraphDialog(this@ReciteMainActivity, details, mLanguage, selectedParagraphList)
                dialog.setOnSelectedListener { list ->
                    stopPlayAuido()
                    selectedParagraphList = list
                    mParagraph = getViewModel().getParagraphParam(selectedParagraphList)
                    mReciteTextAdapter.o1(getViewModel().getSelectedParagraphs(getViewModel().classTextData.value, selectedParagraphList))
                    mReciteTextAdapter.setShowType(0)
                    if (mParagraph == "all") {
                        chooseParagraphImg.setImageResource(R.mipmap.paragraph_unselected)
                        chooseParagraphTv.text = "选择段落"
                    } else {
                        chooseParagraphImg.setImageResource(R.mipmap.paragraph_selected)
                        chooseParagraphTv.text = "已选段落"
                    }
                }
                XPopup.Builder(this@ReciteMainActivity).s(dialog).K()
            }
            trackEvent("subsection")
        }
        playClassAudioLayout.clickWithDebounce {
            trackClick(pageName, "播放课文")
            launch {
                startPlayTextAudio()
            }
        }
        /**
         *  语音背诵
         */
        reciteVoiceLayout.clickWithDebounce {
            trackClick(pageName, "语音背诵")
            stopPlayAuido()
            startRecite()
            l.a("needRefresh").i(Any())
        }
        /**
         * 填字背诵
         */
        reciteSpellLayout.clickWithDebounce {
            trackClick(pageName, "填字背诵")
            stopPlayAuido()
            startSpell()
            l.a("needRefresh").i(Any())
        }
        /**
         * 确认结束背诵（语音背诵中）
         */
        micVoiceView.clickWithDebounce {
            val customDialog = CustomDialog(this@ReciteMainActivity, "确认结束背诵？", "", "结束背诵", "继续背诵")
            customDialog.setClickListener(object : CustomDialog.OnClickListener {
                override fun onConfirm() {
                    sendEnd()
                    stopRecite()
                }

                override fun onCancel() {}
            })
            XPopup.Builder(this@ReciteMainActivity)
                    .L(false)
                    .s(customDialog)
                    .K()
        }
        /**
         *  重新展示开始背诵页面
         */
        reReciteBtn.clickWithDebounce {
            trackClick(pageName, "重背")
            chooseParagraphImg.setImageResource(R.mipmap.paragraph_unselected)
            chooseParagraphTv.text = "选择段落"
            startReciteLayout.visibility = View.VISIBLE
            recitingLayout.visibility = View.INVISIBLE
            reStartReciteLayout.visibility = View.INVISIBLE
            clickErrorImg.visibility = View.INVISIBLE
            mIsShowErrorDetail = false
            showClassText(getViewModel().classTextData.value)
            ExoPlayerHelper.stop()
        }
        /**
         *  分享背诵结果
         */
        shareReciteBtn.clickWithDebounce {
            trackClick(pageName, "分享背诵结果")
            launch {
                loadScreenShotView()
                mReciteCommonViewmodel.getShareId(mIsSys, mId)
            }
        }
        /**
         *  实时背诵时的提示一下
         */
        tipsTv.clickWithDebounce {
            trackClick(pageName, "提示一下")
            mReciteTextAdapter.showTips(getViewModel().getTips())
            sendTips()
            // The counter goes up even when no socket is open to receive the tip.
            tipTimes++
        }
        /**
         * 提示一下（填字背诵时）
         */
        spellTipsTv.clickWithDebounce {
            trackClick(pageName, "提示一下")
            mReciteTextAdapter.showTips(getViewModel().getTips())
            tipTimes++
        }
        /**
         * 查看设置的错误句子
         */
        clickErrorImg.clickWithDebounce {
            trackClick(pageName, "点击错误句")
            clickErrorImg.visibility = View.INVISIBLE
            CacheUtil.setShowClickErrorTips(false)
        }
        /**
         *  播放录音音频 点击事件
         */
        startBtn.clickWithDebounce {
            trackClick(pageName, "播放")
            startBtn.visibility = View.INVISIBLE
            stopBtn.visibility = View.VISIBLE
            play2Img.visibility = View.INVISIBLE
            durationTv.visibility = View.VISIBLE
            val settingEntity = CacheUtil.getSetting()
            settingEntity?.isShowPlayRecordTips = false
            CacheUtil.saveSetting(settingEntity)
            playRecordTipsImg.visibility = View.INVISIBLE
            ExoPlayerHelper.start()
            launch {
                delay(100)
                // Duration is read 100 ms after start, because it may not be known yet; an unknown
                // value shows as a negative number or 0s.
                val duration = ExoPlayerHelper.getPlayer()?.duration ?: 0L
                durationTv.text = "${duration / 1000}s"
            }
        }
        /**
         *  停止播放录音 点击事件
         */
        stopBtn.clickWithDebounce {
            startBtn.visibility = View.VISIBLE
            stopBtn.visibility = View.INVISIBLE
            ExoPlayerHelper.pause()
        }
        /**
         * 速记
         */
        fastRememberLayout.clickWithDebounce {
            trackClick(pageName, "滑板速记")
            stopPlayAuido()
            FastRememberActivity.actionStart(this@ReciteMainActivity, mId, mIsSys, mLanguage)
        }
        fastRememberTipsLayout.setOnClickListener {
            fastRememberTipsLayout.visibility = View.GONE
            shothandTipsHandImg.visibility = View.GONE
            shothandTips1Tv.visibility = View.GONE
            shothandTips2Tv.visibility = View.GONE
            shothandLayout.visibility = View.GONE
            CacheUtil.setShowFastRememberTips(false)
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
        runCatching {
            // The non-null assertions throw when the data is missing, and runCatching then leaves
            // the visibility unchanged.
            if (getViewModel().classTextData.value?.align_center!!) {
                chooseParagraphLayout.visibility = View.GONE
            } else if (getViewModel().classTextData.value?.details!!.size <= 1) {
                chooseParagraphLayout.visibility = View.GONE
            } else {
                chooseParagraphLayout.visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showClassText(classTextBean: ClassTextBean?) {
        if (classTextBean == null) {
            return
        }
        if (!classTextBean.details.isNullOrEmpty()) {
            checkChooseParagraphPermission()
            selectedParagraphList.clear()
            // The selection is reset to every paragraph, numbered from 1. Example: 3 paragraphs
            // give [1, 2, 3], and getParagraphParam then produces mParagraph.
            getViewModel().classTextData.value?.details!!.forEachIndexed { index, paragraphBean ->
                selectedParagraphList.add(index + 1)
            }
            mParagraph = getViewModel().getParagraphParam(selectedParagraphList)
            mReciteTextAdapter.setAlignCenter(classTextBean.align_center)
            mReciteTextAdapter.o1(getViewModel().getSelectedParagraphs(getViewModel().classTextData.value, selectedParagraphList))
            mReciteTextAdapter.setShowType(0)
            tipTimes = 0
            uploadNameTv.text = classTextBean.source_from.toString()
        }
        // The header is added only once, because w0 reports whether a header exists; the footer,
        // in contrast, is removed by I0 and rebuilt each time, so mFooterView always points at the
        // current footer.
        if (!mReciteTextAdapter.w0()) {
            val headerView = LayoutInflater.from(this).inflate(R.layout.recite_text_header, null)
            val titleTv = headerView.findViewById<TextView>(R.id.titleTv)
            val authorTv = headerView.findViewById<TextView>(R.id.authorTv)
            titleTv.text = classTextBean.title
            if (classTextBean.dynasty?.trim().isNullOrEmpty()) {
                authorTv.text = classTextBean.author
            } else {
                authorTv.text = "${classTextBean.dynasty}·${classTextBean.author}"
            }
            /**
             *  添加头布局
             */
            mReciteTextAdapter.A(headerView)
        }
        mReciteTextAdapter.I0()
        mFooterView = LayoutInflater.from(this).inflate(R.layout.recite_text_footer_layout_v2,null)
        /**
         *  添加尾部的空布局
         */
        mReciteTextAdapter.w(mFooterView!!)
    }

    private fun showNoRecitePermission() {
        pauseRecord()
        val builderNoRecitePermission = XPopup.Builder(this)
        builderNoRecitePermission.s(NoRecitePermissionDialog(this)).K()
    }

    /**
     * 按下返回键事件
     */
    override fun onBackPressed() {
        // Show type 1 means voice recitation is running and 5 means spelling; each needs
        // confirmation before leaving. Any other state closes the page.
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
                    .L(false)
                    .K(false)
            builder.s(customDialog).K()   //这种方式弹出一个自定义View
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
                    .L(false)
                    .K(false)
            builder.s(customDialog).K()   //这种方式弹出一个自定义View
        }else{
            finish()
        }
    }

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
        // The same button toggles playback: while playing, a tap stops the audio instead of
        // restarting it.
        if (ExoPlayerHelper.getPlayer()!=null && ExoPlayerHelper.getPlayer()!!.isPlaying) {
            stopPlayAuido()
            return
        }
        val list = arrayListOf<String>()
        val audioList = mReciteCommonViewmodel.textAudioData.value?.audio_arr
        val audioTitle = mReciteCommonViewmodel.textAudioData.value?.title_and_author_url
        val settingEntity = CacheUtil.getSetting()
        if (!audioTitle.isNullOrEmpty() && settingEntity?.isPlayTitleAndAuthor == true) {
            list.add(audioTitle)
        }
        if (audioList.isNullOrEmpty().not()) {
            if (mIsSys == 1) {
                var variable = 0
                // The counter is 1-based so it matches selectedParagraphList, which stores
                // paragraph numbers starting at 1. The title/author clip, when enabled, always
                // plays first.
                audioList!!.forEach {
                    variable++
                    if (selectedParagraphList.contains(variable)) {
                        list.add(it)
                    }
                }
            } else {
                list.addAll(audioList!!)
            }
        } else {
            val message = mReciteCommonViewmodel.textAudioData.value?.msg
            if (message!=null){
                message.toast()
            }
        }
        if (list.size > 0) {
            playAudioImg.setAnimation("play.json")
            playAudioImg.repeatMode = (LottieDrawable.INFINITE)
            playAudioTv.text = "播放中"

            ExoPlayerHelper.play(this@ReciteMainActivity, list, { it ->
                LogUtils.l(it)
                if (it == Player.STATE_ENDED) {
                    // At the end of the playlist this calls itself again. The player is no longer
                    // playing, so the text audio loops until it is stopped.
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
        ExoPlayerHelper.stop()
        playAudioImg.w()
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
                        // Show type 5 uses the stored custom fill-in list when one exists; other
                        // types transform paragraphList. Either way goRecite follows, even if no
                        // stored list was found.
                        if (mShowType == 5){
                            val taokongList = CacheUtil.getTaokongList(mId, mIsSys, mLanguage)
                            if (taokongList.isNullOrEmpty().not()){
                                getViewModel().setTaokongList(taokongList!!)
                            }
                        }else{
                            getViewModel().changeShowType(getViewModel().paragraphList, mShowType)
                        }
                        goRecite()
                    }

                    override fun onCustom() {
                        CustomTaokong.actionStart(this@ReciteMainActivity, mId, mIsSys, mLanguage, selectedParagraphList, true)
                    }

                })
            }

            XPopup.Builder(this@ReciteMainActivity)
                    .s(chooseShowTypeDialog)
                    .K()
        } else {
            initPermission()
        }
    }

    /**
     * 开始录音
     */
    private fun startRecord() {
        launch(Dispatchers.IO) {
            if (pcmFile.exists()) {
                pcmFile.delete()
            }
            if (wavFile.exists()) {
                wavFile.delete()
            }
            // The stream is never closed here, and the helper callback writes raw PCM to it. Old
            // pcm/wav files are deleted first, so each session records into fresh files named by
            // id, isSys and language.
            val fos = FileOutputStream(pcmFile)
            mRecordHelper?.start { data, size, result ->
                fos.write(data, 0, size)
                // Every recorder chunk is saved to the PCM file and also forwarded to the socket;
                // send drops it if the socket is not open.
                send(result)
            }
        }
    }

    /**
     * 暂停录音
     */
    private fun pauseRecord() {
        runCatching {
            mRecordHelper?.stop()
            LogUtils.l("停止录音")
        }
    }

    /**
     * 点击展开背诵类型选择框（填字背诵）
     */
    private fun startSpell() {
        chooseShowTypeDialog = ChooseShowTypeDialog(this@ReciteMainActivity,
                mId,
                mIsSys,
                mLanguage)
        chooseShowTypeDialog?.apply {
            setOnSelectedListener(object : ChooseShowTypeDialog.OnSelectedListener {
                override fun onSelected(type: Int) {
                    launch {
                        mShowType = type
                        getViewModel().changeShowType(getViewModel().paragraphList, mShowType)
                        goSpell()
                    }

                }

                override fun onCustom() {
                    CustomTaokong.actionStart(this@ReciteMainActivity, mId, mIsSys, mLanguage, selectedParagraphList, false)
                }

            })
        }

        XPopup.Builder(this@ReciteMainActivity)
                .s(chooseShowTypeDialog)
                .K()

    }

    /**
     * 开始语音背诵
     */
    fun goRecite() {
        // Order matters: recording starts before the socket is built and connected, and send drops
        // chunks until the socket is open.
        mIsRecite = true
        mReciteTextAdapter.o1(getViewModel().paragraphList)
        mCanSendData = true
        mReciteTextAdapter.resetState()
        startRecord()
        initWebcocket()
        startConnect()
    }

    /**
     * 开始填字背诵
     */
    fun goSpell() {
        mIsRecite = false
        mReciteTextAdapter.resetState()
        mReciteTextAdapter.setShowType(5)
        mReciteTextAdapter.o1(getViewModel().paragraphList)
        getViewModel().initSpellData()
        mSpellAdapter.o1(getViewModel().getSpellWordList())
        mReciteTextAdapter.setReciteResult(getViewModel().reciteResult)
        reStartReciteLayout.visibility = View.INVISIBLE
        startReciteLayout.visibility = View.INVISIBLE
        spellLayout.visibility = View.VISIBLE
        getViewModel().spellStartTime = System.currentTimeMillis()
    }

    /**
     *  展示填字背诵统计数据
     */
    @SuppressLint("SetTextI18n")
    fun showSpellResult(isEnd : Boolean = false){
        mReciteTextAdapter.setShowType(3)
        spellLayout.visibility = View.GONE
        startReciteLayout.visibility = View.GONE
        recitingLayout.visibility = View.GONE
        reStartReciteLayout.visibility = View.VISIBLE

        clickErrorImg.visibility = View.INVISIBLE
        playRecordTipsImg.visibility = View.INVISIBLE
        playAudioLayout.visibility = View.INVISIBLE

        val allSetencesNum = getViewModel().getSpellSentenceTotal()
        val errorSetencesNum = getViewModel().getSpellErrorTotal()
        // The right count is derived as total minus errors. Example: 20 sentences with 3 errors
        // gives 17 right.
        val rightSentencesNum = allSetencesNum - errorSetencesNum
        correctNumTv.text = "${rightSentencesNum}句"
        errorNumTv.text = "${errorSetencesNum}句"
        totalNumTv.text = "本内容共计${allSetencesNum}句"
        tipsNumTv.text = "${tipTimes}次"
        loadScreenShotView()
        getViewModel().spellEndTime = System.currentTimeMillis()
        // Elapsed seconds, truncated. Example: a start at 10 000 ms and an end at 73 500 ms gives
        // 63.
        val spendTime = ((getViewModel().spellEndTime - getViewModel().spellStartTime) / 1000).toInt()
        getViewModel().getReciteStatistics(mIsSys, mId)
        getViewModel().uploadSpellRecord(mId, mIsSys, mLanguage, spendTime, rightSentencesNum, errorSetencesNum, 2)
        // The totals are written back into reciteResult before caching, so a cache restore shows
        // the same numbers through showReciteStatistics.
        getViewModel().reciteResult?.sentence_total  = allSetencesNum
        getViewModel().reciteResult?.right_total = rightSentencesNum
        mReciteCommonViewmodel.saveReciteCache(mIsSys, mId, getViewModel().reciteResult, selectedParagraphList, tipTimes)

    }

    fun scrollToCurrentText() {
        runCatching {
            getViewModel().paragraphList.forEachIndexed { index, paragraphBean ->
                if (paragraphBean.currentParagraph == getViewModel().reciteResult?.current_paragraph) {
                    //滚动
                    contentRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        }

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            runCatching {
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    readyMove = false
                                }
                                if (!readyMove && moving) {
                                    // Position index + 1 because position 0 is the header view.
                                    val inflate1 = contentRecyclerView.layoutManager?.findViewByPosition(index + 1)
                                    if (inflate1 != null) {
                                        val scrollHeight = inflate1.height.toDouble()
                                        //滚动距离
                                        val wordsLocation = getViewModel().reciteResult?.let {
                                            // Fraction of the current paragraph already recited.
                                            // Example: word index 30 of 120 words gives 0.25 of
                                            // the paragraph height.
                                            it.current_p_world_index.toDouble() / paragraphBean.textList?.size!!
                                        }
                                        val scrollDistance = (scrollHeight * wordsLocation!!).toInt()
                                        contentRecyclerView.smoothScrollBy(
                                                0,
                                                inflate1.top - contentRecyclerView.bottom / 2 + scrollDistance + DensityConverter.dp2px(150)
                                        )
                                    }
                                    readyMove = true
                                    moving = false
                                }
                            }


                        }

                    })

                    // 列表首项为头布局，段落位置需加一
                    val inflate = contentRecyclerView.layoutManager?.findViewByPosition(index + 1)
                    //如果当前段落存在 滚动到指定位置
                    if (inflate != null) {
                        //段落高度
                        val inflateHeight = inflate.height.toDouble()
                        //滚动距离
                        val wordsLocation = getViewModel().reciteResult?.let {
                            it.current_p_world_index.toDouble() / paragraphBean.textList?.size!!
                        }
                        val scrollDistance = (inflateHeight * wordsLocation!!).toInt()
                        contentRecyclerView.smoothScrollBy(
                                0,
                                inflate.top - contentRecyclerView.bottom / 2 + scrollDistance + DensityConverter.dp2px(150)
                        )
                    } else {
                        Log.d("ReciteMainActivity", "滚动到指定position")
                        // When the paragraph view is not laid out yet, the list first scrolls to
                        // it; the listener above then applies the word offset after scrolling
                        // stops.
                        contentRecyclerView.smoothScrollToPosition(index + 1)
                        moving = true
                        readyMove = true
                    }
                    // Only the first paragraph matching current_paragraph is handled. Any
                    // exception, such as a null list or result, is swallowed by runCatching.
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
        mReciteTextAdapter.setShowType(3)
        startReciteLayout.visibility = View.GONE
        recitingLayout.visibility = View.GONE

        reStartReciteLayout.visibility = View.VISIBLE
        val settingEntity = CacheUtil.getSetting()
        // Throws if no settings are cached, because of the non-null assertion.
        if (settingEntity?.isShowPlayRecordTips!!) {
            playRecordTipsImg.visibility = View.VISIBLE
        } else {
            playRecordTipsImg.visibility = View.INVISIBLE
        }


        // Playback controls appear only when a WAV exists, which means a voice recording was made.
        if (wavFile.exists()) {
            playAudioLayout.visibility = View.VISIBLE
        } else {
            playAudioLayout.visibility = View.INVISIBLE
            playRecordTipsImg.visibility = View.INVISIBLE
        }

        if (CacheUtil.isShowClickErrorTips()) {
            clickErrorImg.visibility = View.VISIBLE
        } else {
            clickErrorImg.visibility = View.INVISIBLE
        }

        durationTv.visibility = View.INVISIBLE
        play2Img.visibility = View.VISIBLE
        startBtn.visibility = View.VISIBLE
        stopBtn.visibility = View.INVISIBLE
        prepareAudio()
        // The layout switches even for a null result; only the numbers are skipped.
        if (reciteResultEntity == null) {
            return
        }
        correctNumTv.text = "${reciteResultEntity.right_total}句"
        // The error count is derived: 20 total with 17 right shows 3.
        errorNumTv.text = "${reciteResultEntity.sentence_total - reciteResultEntity.right_total}句"
        totalNumTv.text = "本内容共计${reciteResultEntity.sentence_total}句"
        tipsNumTv.text = "${tipTimes}次"
        loadScreenShotView()
    }

    @SuppressLint("SimpleDateFormat")
    fun loadScreenShotView() {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        timeTv.text = simpleDateFormat.format(System.currentTimeMillis())
        share_totalNumTv.text = totalNumTv.text
        share_correctNumTv.text = correctNumTv.text
        share_errorNumTv.text = errorNumTv.text
        share_tipsNumTv.text = tipsNumTv.text
    }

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
        // This runs only with microphone permission; without it the recorder and the statistics
        // screen are left unchanged.
        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            pauseRecord()
            showReciteStatistics(getViewModel().reciteResult)
            mFooterView?.visibility = View.VISIBLE
        }
    }

    /**
     *  将录音转换为 wav 并准备播放
     */
    private fun prepareAudio(){
        // The PCM is converted again every time statistics are shown, so the WAV always matches
        // the latest recording.
        pcmToWav(this.pcmFile.absolutePath, this.wavFile.absolutePath, false)
        val path = this.wavFile.absolutePath
        ExoPlayerHelper.prepare(this@ReciteMainActivity, path) {
            if (it == Player.STATE_ENDED) {
                durationTv.visibility = View.INVISIBLE
                play2Img.visibility = View.VISIBLE
                startBtn.visibility = View.VISIBLE
                stopBtn.visibility = View.INVISIBLE
                // On playback end the buttons are reset and the player is prepared again, so the
                // recording can be replayed from the start.
                prepareAudio()
            }
        }
    }

    /**
     * 创建webSocket客户端
     */
    private fun initWebcocket() {
        showLoading("请稍候...")
        // Show type 2 asks the server to skip 5 units; every other show type sends skip=0.
        val skip = if (mShowType == 2) 5 else 0
        // Without a task id the server opens a new recite session; with one, the "time out"
        // continue path reuses the same session.
        val url: String = if (mTaskId.isEmpty()) {
            "${Config.getReciteSocketUrl()}?chapter_id=$mId&is_sys=$mIsSys&paragraph=$mParagraph&skip=$skip&audio_format=pcm"
        } else {
            "${Config.getReciteSocketUrl()}?chapter_id=$mId&is_sys=$mIsSys&paragraph=$mParagraph&skip=$skip&audio_format=pcm&task_id=$mTaskId"
        }

        val uri: URI = URI.create(url)
        LogUtils.l(url)
        // The task id is cleared as soon as it is put into the URL, so only the next connection
        // after a "time out" continue resumes that task; any later session starts a new one.
        mTaskId = ""

        // Each call builds a new client and drops the old reference without closing it; goRecite
        // runs this before startConnect, so a retry after "time out" always gets a fresh socket
        // carrying the stored task id.
        client = object : WebSocketClient(uri) {
            override fun onError(ex: Exception?) {
                // Connection errors are not shown to the user; the socket is only closed, on the
                // main thread.
                this@ReciteMainActivity.launch(Dispatchers.Main) {
                    closeConnect()
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {

                LogUtils.l("onClose:code:$code,reason:$reason,remote:$remote")
                // The recorder stops whenever the socket closes, whether the server or this side
                // closed it.
                this@ReciteMainActivity.launch(Dispatchers.Main) {
                    pauseRecord()
                }
            }


            @SuppressLint("SetTextI18n")
            override fun onMessage(message: String?) {
                LogUtils.l("onMessage")

                // WebSocket callbacks arrive on the client's own thread, so all adapter and view
                // work is moved to the UI thread.
                runOnUiThread {

                    try {
                        LogUtils.l(message?.decodeText())
                        // Every message replaces reciteResult whole. If parsing fails or the
                        // result is null, the catch shows the raw decoded message as a toast.
                        getViewModel().reciteResult = GsonUtils.fromJson(message, ReciteResultEntity::class.java)
                        mReciteTextAdapter.setReciteResult(getViewModel().reciteResult!!)
                        scrollToCurrentText()
                        // "end" and "client end" finish the session here; "time out" closes the
                        // socket and lets the user continue or end. Any other status only updates
                        // the highlight and scroll position.
                        when (getViewModel().reciteResult?.status) {
                            "end", "client end" -> {
                                //结束背诵
                                closeConnect()
                                stopRecite()
                                showReciteStatistics(getViewModel().reciteResult)
                                mReciteCommonViewmodel.saveReciteCache(mIsSys, mId, getViewModel().reciteResult, selectedParagraphList, tipTimes)
                                getViewModel().getReciteStatistics(mIsSys, mId)
                            }
                            "time out" -> {
                                closeConnect()
                                val endReciteDialog = EndReciteDialog(this@ReciteMainActivity)
                                endReciteDialog.setClickListener(object : EndReciteDialog.OnClickListener {
                                    override fun onContinue() {
                                        // Saves the server task id so the next initWebcocket
                                        // appends task_id and resumes the timed-out session.
                                        // Throws if task_id is null, and the catch then shows a
                                        // toast.
                                        mTaskId = getViewModel().reciteResult?.task_id!!
                                        goRecite()
                                    }

                                    override fun onEnd() {
                                        //结束背后逻辑
                                        stopRecite()
                                        mReciteCommonViewmodel.saveReciteCache(mIsSys, mId, getViewModel().reciteResult, selectedParagraphList, tipTimes)
                                        getViewModel().endReciteTask(mIsSys, mId, getViewModel().reciteResult?.task_id!!)

                                    }
                                })
                                XPopup.Builder(this@ReciteMainActivity)
                                        .L(false)
                                        .K(false)
                                        .s(endReciteDialog)
                                        .K()
                            }
                        }
                    } catch (e: Exception) {
                        ToastUtils.S(message?.decodeText())
                    }

                }

            }

            // The recording UI appears only after the handshake succeeds, so a failed connection
            // leaves the start layout unchanged.
            override fun onOpen(handshakedata: ServerHandshake?) {
                LogUtils.l("onOpen ：httpStatus>>>>${handshakedata?.httpStatus}")
                this@ReciteMainActivity.launch(Dispatchers.Main) {
                    showStartRecite()
                }
            }


            // Below API 24 the base SSL parameter setup is skipped; from API 24 the library
            // default is used.
            override fun onSetSSLParameters(sslParameters: SSLParameters?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    super.onSetSSLParameters(sslParameters)
                }
            }
        }
        // Both headers are added only when a token exists; the HisenseKey header is added only on
        // Hisense devices and only if the key is non-null.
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
        // j0 is called on the IO dispatcher, not the main thread, and any exception it throws is
        // swallowed by runCatching.
        launch(Dispatchers.IO) {
            runCatching {
                client?.j0()
            }
        }
    }


    /**
     * The client is always cleared, even if close throws, so send/sendEnd/sendTips see a null
     * client and do nothing.
     */
    private fun closeConnect() {
        try {
            client?.close()
        } catch (e1: Exception) {
            e1.printStackTrace()
        } finally {
            client = null
        }
    }

    /**
     * 发送数据
     */
    private fun send(result: String) {
        runCatching {
            // Sending stops once sendEnd clears mCanSendData, even if the socket is still open, so
            // no audio results follow the end marker. goRecite sets it back to true.
            if (mCanSendData) {
                if (client?.isOpen == true) {
                    val sendEntity = SendReciteWebsocketEntity()
                    // Status codes used on this socket: 0 = tip requested, 1 = audio result, 2 =
                    // end of recitation.
                    sendEntity.status = 1
                    sendEntity.algo_res = result
                    sendEntity.client_send_time = System.currentTimeMillis()
                    val sendTo =
                            GsonUtils.toJson(sendEntity)
                    LogUtils.l("record", "发送数据$result")
                    client?.send(sendTo)
                }
            }
        }
    }


    /**
     * 发送结束标识
     */
    private fun sendEnd() {
        runCatching {
            mCanSendData = false
            if (client?.isOpen == true) {
                val sendEntity = SendReciteWebsocketEntity()
                sendEntity.status = 2
                val sendTo =
                        GsonUtils.toJson(sendEntity)
                LogUtils.l("主动发送结束标识")
                client?.send(sendTo)
            }
        }
    }


    /**
     * 发送提示标识
     */
    fun sendTips() {
        runCatching {
            if (client?.isOpen == true) {
                val sendEntity = SendReciteWebsocketEntity()
                sendEntity.status = 0
                val sendTo =
                        GsonUtils.toJson(sendEntity)
                LogUtils.l("发送提醒标识")
                client?.send(sendTo)
            }
        }
    }

    companion object {
        /**
         * isSys 1 loads a built-in text; any other value loads a custom text and hides the author
         * row.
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
