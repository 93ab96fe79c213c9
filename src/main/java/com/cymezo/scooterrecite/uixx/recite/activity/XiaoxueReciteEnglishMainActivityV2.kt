/*
 * Runs a children's English recitation screen: it loads a chapter's text, lets the learner pick a
 * dialogue role, records speech, sends locally recognised text to a WebSocket recitation service
 * and shows the returned per-sentence results on the text list. initParam fills classId, isSys and
 * flags from the intent, initData asks the view model for the text, and the englishClassTextBean
 * observer calls renderClassDetail, which resets the selection and the adapter. The record button
 * runs startRecite, which prepares EnglishVoice and then calls startRecord, initWebSocket and
 * startConnect. The adapter's recite state is the shared screen state: 0 ready, 1 reciting, 3
 * showing results. The back, title, setting and role actions all check for state 1 first, and
 * messages whose status is end, client end or time out close the socket and cache the result.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.google.android.exoplayer2.Player
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cymezo.baselib.ext.decodeUnicode
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.Detail
import com.cymezo.scooterrecite.model.bean.EnglishClassDetailResponse
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.SendReciteWebsocketEntity
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.home.dialog.CustomerDialog
import com.cymezo.scooterrecite.ui.home.dialog.NoRecitePermissionDialog
import com.cymezo.scooterrecite.ui.home.dialog.RequestPermissionDialog
import com.cymezo.scooterrecite.ui.recite.adapter.ChooseReciteRoleAdapterV2
import com.cymezo.scooterrecite.ui.recite.dialog.ChooseReciteUnitDialog
import com.cymezo.scooterrecite.ui.recite.dialog.ErrorInforDialog
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteCommonViewModel
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteEnglishViewModel
import com.cymezo.scooterrecite.uixx.home.activity.XiaoxueSettingActivity
import com.cymezo.scooterrecite.uixx.home.dialog.XiaoxueRestartReciteDialog
import com.cymezo.scooterrecite.uixx.home.dialog.XiaoxueStarDialog
import com.cymezo.scooterrecite.uixx.home.dialog.XiaoxueStartReciteDialog
import com.cymezo.scooterrecite.uixx.recite.adapter.XiaoxueReciteEnglishAdapter
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.MySpanUtils
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.recordUtil.ExoPlayerHelper
import com.cymezo.scooterrecite.util.recordUtil.RecordHelper
import com.cymezo.scooterrecite.util.recordUtil.RecordListener
import com.cymezo.scooterrecite.util.toast
import com.cymezo.scooterrecite.util.trackEvent
import com.cymezo.scooterrecite.viewmodel.MainViewModel
import com.cymezo.voice.EnglishVoice
import com.lxj.xpopup.XPopup
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.java_websocket.client.WebSocketClient
import org.java_websocket.framing.CloseFrame
import org.java_websocket.handshake.ServerHandshake
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class XiaoxueReciteEnglishMainActivityV2 :
    BaseActivity<ReciteEnglishViewModel>(), XiaoxueReciteScreen {
    companion object {
        /**
         * Opens this screen. id becomes classId, and isSys chooses between a system chapter and a
         * user chapter in initData. isShowErrorDetail makes the first load also fetch statistics
         * and the cached result, and isNeedCheck is read into needCheck.
         */
        fun actionStart(
            context: Context,
            id: Int,
            isSys: Int,
            type: String = "",
            isShowErrorDetail: Boolean = false,
            isNeedCheck: Boolean = true
        ) {
            val intent = Intent(context, XiaoxueReciteEnglishMainActivityV2::class.java)
            intent.putExtra("id", id)
            intent.putExtra("isSys", isSys)
            intent.putExtra("type", type)
            intent.putExtra("isShowErrorDetail", isShowErrorDetail)
            intent.putExtra("isNeedCheck", isNeedCheck)
            context.startActivity(intent)
        }
    }

    /**
     * The current connection to the recitation service. initWebSocket sets it and closeWebSocket
     * sets it back to null, so null means no connection is in use.
     */
    private var webSocketClient: WebSocketClient? = null

    private var recordHelper: RecordHelper? = null
    private var isShowErrorDetail: Boolean = false
    /**
     * 1 loads a system chapter through getEnglishClassText and shows chapter numbering; any other
     * value loads through getUserChapter. initParam overwrites this default and falls back to 0
     * when the extra is missing.
     */
    private var isSys: Int = 1
    private var classId: Int = 0
    /**
     * Set when the user confirms leaving during a recitation. The setCacheSuccess observer then
     * finishes the screen, but only after the result has been cached.
     */
    private var needStopToFinish = false
    /**
     * Zero-based position of classId inside chapters_id. renderClassDetail recomputes it and shows
     * it plus one in the title.
     */
    private var chapterIndex = 0

    private var footerView: View? = null

    private var currentPosition = 0

    /**
     * A new dialog is built on each sentence tap before its request is sent, so the
     * sentenceErrorList observer fills the dialog that is on screen.
     */
    private var errorPopup: ErrorInforDialog? = null
    private var pageName: String = "儿童模式背诵页"

    val mainViewModel: MainViewModel by viewModels()
    val reciteCommonViewModel: ReciteCommonViewModel by viewModels()

    @SuppressLint("SetTextI18n")
    override fun createObserver() {
        viewModel.apply {
            englishClassTextBean.observe(this@XiaoxueReciteEnglishMainActivityV2) {
                it?.apply {

                    // Each new text resets paragraphs, roles, header and footer, so this also runs
                    // after a chapter switch reloads the data.
                    renderClassDetail(this)

                    // Statistics and the cached result are fetched only when the screen opened to
                    // show error details. The cache observer below then replaces the fresh text
                    // with the stored result.
                    if (isShowErrorDetail) {
                        viewModel.getReciteStatistics(isSys, classId)
                        reciteCommonViewModel.getReciteCache(isSys, classId)
                    }

                }
            }


            // Fills the adapter's per-sentence statistics whenever the view model publishes them.
            reciteStatistics.observe(this@XiaoxueReciteEnglishMainActivityV2) { response ->
                reciteTextAdapter.updateReciteStatistics(response)
            }

            reciteStatisticsWhenTimeOUt.observe(this@XiaoxueReciteEnglishMainActivityV2) { response ->
                reciteTextAdapter.updateReciteStatistics(response)
            }

            sentenceErrorList.observe(this@XiaoxueReciteEnglishMainActivityV2) {
                it?.let {
                    errorPopup?.setList(
                        sentenceList,
                        it
                    )
                }
            }

            reciteCommonViewModel.apply {
                //获取缓存，有缓存就直接显示缓存数据
                reciteResultCache.observe(this@XiaoxueReciteEnglishMainActivityV2) { cache ->
                    cache?.let {
                        // The cached selection replaces the one renderClassDetail built, so the
                        // paragraph parameter and the rows shown match the stored result. The
                        // cache's selectedParagraphList must be non-null or the double-bang
                        // throws.
                        selectedParagraphList.clear()
                        selectedParagraphList.addAll(it.selectedParagraphList!!)
                        paragraph = viewModel.convertToParagraph(selectedParagraphList)
                        reciteTextAdapter.setList(
                            viewModel.convertNewTextListV2(
                                viewModel.englishClassTextBean.value,
                                selectedParagraphList
                            )
                        )
                        reciteTextAdapter.updateReciteResult(it.reciteResult)
                        // State 3 shows results; resetReciteUi sets the same state after a live
                        // recitation.
                        reciteTextAdapter.setReciteState(3)
                    }
                }
                setCacheSuccess.observe(this@XiaoxueReciteEnglishMainActivityV2) {
                    // This fires on every cache save, but the screen closes only when the
                    // back-press confirmation asked for it.
                    if (needStopToFinish) {
                        finish()
                    }
                }
            }
        }
    }


    override fun layoutId(): Int {
        return R.layout.xiaoxue_recite_english_main_activity_v2
    }

    private var type: String = ""

    /**
     * Text form of selectedParagraphList, built by convertToParagraph. It is "all" until the first
     * render and is sent both in the socket URL and to getEnTextInfo.
     */
    private var paragraph: String = "all"
    /**
     * task_id of a timed-out recitation to resume. Only the time-out dialog's continue choice sets
     * it.
     */
    private var taskId: String = ""

    override fun initData() {
        // Relies on classId and isSys from initParam. The chapter picker changes classId and calls
        // this again to reload.
        if (isSys == 1) {
            viewModel.getEnglishClassText(classId)
        } else {
            viewModel.getUserChapter(classId)
        }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.titleLayout).setOnClickListener {
            // While reciting, a title tap only offers to end the recitation. Confirming sends the
            // end marker and stops recording, and the chapter picker opens only on a later tap.
            if (reciteTextAdapter.getReciteState() == 1) {
                val customDialog = CustomDialog(
                    this,
                    "切换其他文章需要结束当前背诵，是否结束背诵？",
                    "",
                    "结束背诵",
                    "继续背诵"
                )
                customDialog.setClickListener(object : CustomDialog.CustomDialogListener {
                    override fun onConfirm() {
                        sendEndMarker()
                        resetReciteUi()
                    }

                    override fun onCancel() {
                        // 取消，继续背诵界面
                    }
                })

                XPopup.Builder(this@XiaoxueReciteEnglishMainActivityV2)
                    .asCustom(customDialog)
                    .show()
                return@setOnClickListener
            }

            viewModel.englishClassTextBean.value?.let {
                val chooseUnitDialog =
                    ChooseReciteUnitDialog(this, classId, it)

                // The picker appears only for texts that list sibling chapters; with an empty or
                // missing chapters_id the tap does nothing.
                if (!viewModel.englishClassTextBean.value!!.chapters_id.isNullOrEmpty()) {
                    Log.d("123456mId", classId.toString())
                    chooseUnitDialog.setOnSelectedListener { position ->
                        chapterIndex = position
                        // The chosen index maps to a chapter id, e.g. chapters_id [10, 12, 15]
                        // with position 2 gives classId 15. initData then reloads, and the
                        // observer renders the new text.
                        classId = viewModel.englishClassTextBean.value?.chapters_id!![position]
                        initData()
                    }
                    XPopup
                        .Builder(this)
                        .atView(findViewById<ConstraintLayout>(R.id.topLayout))
                        .asCustom(chooseUnitDialog)
                        .show()
                }

            }
        }
        setupStartRecordButton()
        findViewById<ImageView>(R.id.startReciteImg).setOnClickListener {
            //开始背诵
            trackEvent(pageName,"开始背诵")
            showEndReciteDialog()
        }

        findViewById<ImageView>(R.id.reStartReciteImg).setOnClickListener {
            //重背
            trackEvent(pageName,"重背")
            // Restart returns to the start layout and re-renders the current text with every
            // paragraph selected and state 0. Clearing isShowErrorDetail stops later reloads from
            // fetching the cached result again.
            findViewById<ConstraintLayout>(R.id.narratorLayout).setVisibility(View.INVISIBLE)
            findViewById<ConstraintLayout>(R.id.startReciteLayout).setVisibility(View.VISIBLE)
            findViewById<ConstraintLayout>(R.id.recitingLayout).setVisibility(View.INVISIBLE)
            findViewById<ConstraintLayout>(R.id.reStartReciteLayout).setVisibility(View.INVISIBLE)
            findViewById<RecyclerView>(R.id.roleRecyclerView).setVisibility(View.VISIBLE)
            isShowErrorDetail = false
            renderClassDetail(viewModel.englishClassTextBean.value)
        }
        findViewById<ImageView>(R.id.setting).setOnClickListener {
            trackEvent(pageName,"设置")
            // Settings cannot be opened during a recitation; the end dialog is shown instead.
            if (reciteTextAdapter.getReciteState() == 1) {
                showEndReciteDialog()
                return@setOnClickListener
            }
            startActivity(Intent(this, XiaoxueSettingActivity::class.java))
        }
        findViewById<LottieAnimationView>(R.id.highFiveView).setOnClickListener {
            // The high-five hides itself and plays a sound, and the restart layout appears only
            // when that sound ends.
            findViewById<LottieAnimationView>(R.id.highFiveView).setVisibility(View.GONE)
            ExoPlayerHelper.start(this, R.raw.xx_d) {
                // 4: playback ended
                if (it == Player.STATE_ENDED) {
                    findViewById<ConstraintLayout>(R.id.startReciteLayout).setVisibility(View.INVISIBLE)
                    findViewById<ConstraintLayout>(R.id.recitingLayout).setVisibility(View.INVISIBLE)
                    showRestartDialog()
                    findViewById<ConstraintLayout>(R.id.reStartReciteLayout).setVisibility(View.VISIBLE)
                }
            }
        }
    }


    /**
     * Third part of the recording file names.
     */
    private val mode = 2

    /**
     * Raw audio file under Config.BASE_FOLDER_NAME, named from classId, isSys and mode; classId 12
     * with isSys 1 gives 12-1-2.pcm. Because it is lazy, the name is built once, on first access.
     */
    val pcmFile: File by lazy {
        File(Config.BASE_FOLDER_NAME, "$classId-$isSys-${mode}.pcm")
    }
    /**
     * Same naming with a wav extension; startRecord only deletes it before each recording.
     */
    val wavFile: File by lazy {
        File(Config.BASE_FOLDER_NAME, "$classId-$isSys-${mode}.wav")
    }

    override fun initParam() {
        classId = intent.getIntExtra("id", 0)
        isSys = intent.getIntExtra("isSys", 0)
        type = intent.getStringExtra("type").toString()
        isShowErrorDetail = intent.getBooleanExtra("isShowErrorDetail", false)
        needCheck = intent.getBooleanExtra("isNeedCheck", true)
    }

    /**
     * Indexes of the paragraphs taking part in the recitation. renderClassDetail selects all of
     * them, the cache observer restores a stored set, and every cached result is saved together
     * with this list.
     */
    private val selectedParagraphList = mutableListOf<Int>()

    private var needCheck = true

    override fun initView(savedInstanceState: Bundle?) {
        // Keeps the screen on while the learner recites without touching the device.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        BarUtils.setStatusBarLightMode(this, false)

        findViewById<RecyclerView>(R.id.contentRecyclerView).apply {
            adapter = reciteTextAdapter
            // With item animations off, frequent result updates redraw rows in place. The view
            // cache keeps up to 1000 off-screen rows built.
            itemAnimator = null
            animation = null
            setHasFixedSize(true)
            setItemViewCacheSize(1000)
        }

        findViewById<RecyclerView>(R.id.roleRecyclerView).apply {
            adapter = roleAdapter
            itemAnimator = null
            animation = null
        }

        // A sentence of the result opens its error detail.
        reciteTextAdapter.setOnReciteClickListener { paragraph, sentence ->
            errorPopup = ErrorInforDialog(this)
            XPopup.Builder(this).asCustom(errorPopup!!).show()
            // sentenceList is stored so the error dialog can pair these texts with the error list
            // when the request returns.
            sentenceList = viewModel.getSentenceTextListV2(sentence, paragraph)
            viewModel.getSentenceReciteResult(isSys, classId, paragraph, sentence)
        }

        roleAdapter.setOnItemClickListener { adapter, view, position ->
            onRoleChanged(position)
        }
        // Starts the permission flow at once so the recorder can exist before the first
        // recitation, while the narrator animation plays alongside.
        checkRecordPermission()
        showNarratorAnimation()
    }



    /**
     * Plays the narrator animation with its voice clip. When the clip ends, the start layout
     * replaces the narrator.
     */
    private fun showNarratorAnimation() {
        findViewById<ConstraintLayout>(R.id.narratorLayout).setVisibility(View.VISIBLE)
        findViewById<LottieAnimationView>(R.id.narratorRoleImg).playAnimation()
        ExoPlayerHelper.start(this, R.raw.a2) {
            // 4: playback ended
            if (it == Player.STATE_ENDED) {
                findViewById<ConstraintLayout>(R.id.narratorLayout).setVisibility(View.INVISIBLE)
                findViewById<ConstraintLayout>(R.id.startReciteLayout).setVisibility(View.VISIBLE)
                findViewById<ConstraintLayout>(R.id.recitingLayout).setVisibility(View.INVISIBLE)
                findViewById<ConstraintLayout>(R.id.reStartReciteLayout).setVisibility(View.INVISIBLE)
            }
        }
    }


    /**
     * Gates the sending of recognised text. sendEndMarker clears it so nothing is sent after the
     * end marker, and startRecite sets it again.
     */
    private var canSendData = true


    /**
     * Builds a new client for one recitation but does not connect it; loading stays visible until
     * open, close or error. With classId 12, isSys 1, a paragraph text (tag 2) and paragraph
     * "all", the query after the base URL is
     * chapter_id=12&is_sys=1&audio_format=pcm&paragraph=all. A dialogue text (tag 1) sends role
     * instead, and any other tag adds neither.
     */
    private fun initWebSocket() {
        showLoading("请稍候...")
        // Counts opens of this client, so only the first open switches to the reciting layout.
        var openCount = 0
        // Only spaces are escaped, by hand: a role named "Role A" is sent as Role%20A, and other
        // characters pass unchanged.
        val mRole = viewModel.mRoleName.replace(" ", "%20")
        val urlBuilder = StringBuilder()

        urlBuilder.append("${Config.BASE_EN_WS_URL}?chapter_id=$classId&is_sys=$isSys&audio_format=pcm")

        when (viewModel.englishClassTextBean.value?.data?.tag) {
            1 -> {//对话
                // A non-empty taskId asks the server to resume that task instead of starting a new
                // one.
                if (taskId.isEmpty()) {
                    urlBuilder.append("&role=$mRole")
                } else {
                    urlBuilder.append("&role=$mRole&task_id=${taskId}")
                }
            }

            2 -> {//段落
                if (taskId.isEmpty()) {
                    urlBuilder.append("&paragraph=$paragraph")
                } else {
                    urlBuilder.append("&paragraph=$paragraph&task_id=${taskId}")
                }
            }
        }

        val url = URI.create(urlBuilder.toString())
        LogUtils.d(urlBuilder.toString())

        // Cleared at once, so a task_id is used by one connection only.
        taskId = ""

        webSocketClient = object : WebSocketClient(url) {

            override fun onSetSSLParameters(sslParameters: SSLParameters?) {
                // endpoint identification is only applied on API 24 and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    super.onSetSSLParameters(sslParameters)
                }
            }

            override fun onOpen(handshake: ServerHandshake?) {
                LogUtils.d("onOpen")
                // Socket callbacks arrive on the client's own thread, so UI work moves to the main
                // thread.
                launch(Dispatchers.Main) {
                    dismissLoading()
                    if (openCount == 0) {
                        showRecitingUi()
                    }
                    openCount++
                }
            }


            @SuppressLint("SetTextI18n")
            override fun onMessage(message: String?) {
                LogUtils.d("onMessage")
                runOnUiThread {
                    try {
                        LogUtils.d(message?.decodeUnicode())
                        // The parsed result is kept in the view model so the time-out dialog can
                        // read its task_id later. Any parse or null failure lands in the catch,
                        // which shows the raw message, decoded, as a toast.
                        viewModel.mReciteResultEntity = GsonUtils.fromJson(
                            message,
                            ReciteResultEntity::class.java
                        )
                        reciteTextAdapter.updateReciteResult(viewModel.mReciteResultEntity!!)
                        // With end, the screen resets, shows feedback, caches the result and
                        // refreshes statistics. With client end, the layout is left alone and no
                        // feedback is shown; the result is only cached and statistics refreshed.
                        when (viewModel.mReciteResultEntity?.status) {
                            "end" -> {
                                closeWebSocket()
                                resetReciteUi()
                                checkResult(viewModel.mReciteResultEntity)
                                reciteCommonViewModel.setReciteCache(isSys,
                                    classId,
                                    viewModel.mReciteResultEntity,
                                    selectedParagraphList)
                                viewModel.getReciteStatistics(isSys, classId)
                            }

                            "client end" -> {
                                closeWebSocket()
                                reciteCommonViewModel.setReciteCache(isSys,
                                    classId,
                                    viewModel.mReciteResultEntity,
                                    selectedParagraphList)
                                viewModel.getReciteStatistics(isSys, classId)
                            }

                            "time out" -> {
                                // The socket is closed before asking, so continuing opens a new
                                // connection carrying the old task_id instead of reusing this one.
                                closeWebSocket()
                                val customDialog = CustomDialog(
                                    this@XiaoxueReciteEnglishMainActivityV2,
                                    "嗨！",
                                    "已经超过15s没有听到声音啦！\n是否还要继续?",
                                    "结束背诵",
                                    "继续背诵"
                                )
                                customDialog.setClickListener(object :
                                    CustomDialog.CustomDialogListener {
                                    override fun onConfirm() {
                                        //停止背诵，提供重背功能
                                        showRestartDialog()
                                        resetReciteUi()
                                        sendPauseMarker()
                                        reciteCommonViewModel.setReciteCache(isSys,
                                            classId,
                                            viewModel.mReciteResultEntity,
                                            selectedParagraphList)
                                        // Statistics are requested for this task_id, which must be
                                        // present in the last result or the double-bang throws.
                                        viewModel.getReciteStatistics(
                                            isSys,
                                            classId,
                                            viewModel.mReciteResultEntity?.task_id!!
                                        )
                                    }

                                    override fun onCancel() {
                                        // 取消，继续背诵界面
                                        viewModel.mReciteResultEntity?.task_id!!.run {
                                            taskId = this
                                            initWebSocket()
                                            startConnect()
                                        }
                                    }
                                })
                                // This dialog ignores taps outside it and the back key, so one of
                                // the two choices must be made.
                                XPopup.Builder(this@XiaoxueReciteEnglishMainActivityV2)
                                    .dismissOnTouchOutside(false)
                                    .dismissOnBackPressed(false)
                                    .asCustom(customDialog)
                                    .show()
                            }

                            else -> {

                            }
                        }
                    } catch (e: Exception) {
                        ToastUtils.showLong(message?.decodeUnicode())
                    }
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                LogUtils.d("onClose:code:$code,reason:$reason,remote:$remote")
                launch(Dispatchers.Main) {
                    dismissLoading()
                    // Close code 1008 (policy violation) opens the no-permission dialog; any other
                    // code only hides loading.
                    if (code == CloseFrame.POLICY_VALIDATION) {
                        showNoRecitePermission()
                    }
                }
            }

            override fun onError(e: Exception?) {
                // A failed connect hides loading and stops recording. attachVerifiedSocket also
                // routes its failures here.
                launch(Dispatchers.Main) {
                    dismissLoading()
                    stopRecord()
                }
            }
        }
        // Headers must be added before connectBlocking, which startConnect calls after this method
        // returns. The device-specific key header is added only when a token also exists.
        val token = CacheUtil.getToken()
        if (!token.isNullOrEmpty()) {
            webSocketClient?.addHeader("Authorization", "JWT $token")
            if (ScooterUtil.isHisense()) {
                val key = CacheUtil.getHisenseKey()
                if (key != null) {
                    webSocketClient?.addHeader("HisenseKey", key)
                }
            }
        }
    }


    /**
     * The field is cleared in finally even if close throws, so the send methods find no client
     * afterwards.
     */
    private fun closeWebSocket() {
        try {
            webSocketClient?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            webSocketClient = null
        }
    }

    /**
     * Status 2 tells the server the learner stopped. canSendData is cleared first so no recognised
     * text follows, even when the socket is already closed; failures are ignored.
     */
    private fun sendEndMarker() {
        //        结束背诵
        try {
            canSendData = false
            if (webSocketClient != null && webSocketClient!!.isOpen) {
                val ws = SendReciteWebsocketEntity()
                ws.status = 2
                val json = GsonUtils.toJson(ws)
                LogUtils.d("主动发送结束标识")
                webSocketClient?.send(json)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Status 3 marks a pause. It is sent only if the socket is open; otherwise nothing happens.
     */
    private fun sendPauseMarker() {
        try {
            if (webSocketClient != null && webSocketClient!!.isOpen) {
                val ws = SendReciteWebsocketEntity()
                ws.status = 3
                val json = GsonUtils.toJson(ws)
                LogUtils.d("发送暂停标识")
                webSocketClient?.send(json)
            }
        } catch (e: Throwable) {
        }
    }


    /**
     * With no client, a new one is built but not connected. A closed client reconnects to the same
     * URL, blocking the calling thread until the attempt finishes.
     */
    private fun reconnectIfClosed() {
        try {
            if (webSocketClient == null) {
                initWebSocket()
            } else {
                if (webSocketClient!!.isClosed) {
                    webSocketClient!!.reconnectBlocking()
                }
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Status 1 carries one piece of recognised text and the send time in epoch milliseconds. Text
     * recognised before the socket opens or after the end marker is dropped, not queued.
     */
    private fun sendRecognizedText(text: String) {
        try {
            if (canSendData && webSocketClient != null && webSocketClient!!.isOpen) {
                val ws = SendReciteWebsocketEntity()
                ws.status = 1
                ws.algo_res = text
                ws.client_send_time = System.currentTimeMillis()
                val json = GsonUtils.toJson(ws)

                LogUtils.d("record", "发送数据$text")
                webSocketClient?.send(json)
            }
        } catch (e: Throwable) {
        }
    }

    private fun stopRecord() {
        try {
            recordHelper?.stopRecord()
            LogUtils.d("停止录音")
        } catch (e: Throwable) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private val reciteTextAdapter: XiaoxueReciteEnglishAdapter by lazy {
        XiaoxueReciteEnglishAdapter()
    }


    @SuppressLint("SetTextI18n")
    private fun renderClassDetail(it: EnglishClassDetailResponse?) {

        // A null text leaves the current screen unchanged.
        if (it == null) {
            return
        }
        //两种tag，1:人物对话，2段落
        //主标题  副标题    作者
        //列表数据
        val textList: List<Any>

        // The details are re-serialised and parsed again as role lines (Detail) for dialogue and
        // List<List<String>> (pieces per paragraph) for paragraphs. Only the count is used here, to
        // select every paragraph by index. For example, three paragraphs give [0, 1, 2].
        if (it.data.tag == 1) {
            val type = object : TypeToken<List<Detail>>() {}.type

            textList =
                Gson().fromJson<List<Detail>>(Gson().toJson(it.data.details), type)
        } else {
            val type = object : TypeToken<List<List<String>>>() {}.type
            textList =
                Gson().fromJson<List<List<String>>>(Gson().toJson(it.data.details), type)
        }


        selectedParagraphList.clear()
        textList.onEachIndexed { index, strings ->
            selectedParagraphList.add(index)
        }
        // The paragraph query value is derived from the fresh all-paragraph selection.
        paragraph = viewModel.convertToParagraph(selectedParagraphList)

        reciteTextAdapter.setList(
            viewModel.convertNewTextListV2(it, selectedParagraphList)
        )
        // State 0 means the text is ready and no recitation is running. The tag tells the adapter
        // whether rows are dialogue lines or paragraphs.
        reciteTextAdapter.setReciteState(0)
        reciteTextAdapter.setTextTag(it.data.tag)

        currentPosition = 0

        // Dialogue texts start with role "all", which is position 0 in the role list, so the check
        // below always selects the first row.
        if (it.data.tag == 1) {
            viewModel.mRoleName = "all"
            reciteTextAdapter.setRoleName(viewModel.mRoleName)

            roleAdapter.setList(viewModel.getRoleListForXiaoxue(it))
            if (viewModel.mRoleName == "all") {
                roleAdapter.setSelectedPosition(0)
            }
            findViewById<LinearLayout>(R.id.roleLayout).setVisibility(View.VISIBLE)
        } else {
            findViewById<LinearLayout>(R.id.roleLayout).setVisibility(View.GONE)
        }

        if (isSys == 1) {
            val list = viewModel.englishClassTextBean.value?.chapters_id
            if (list != null && list.size > 0) {
                // indexOf gives -1 when classId is not listed, and that is raised to 0. With
                // chapters_id [10, 12, 15] and classId 12, the title reads main_title, a tab, then
                // (2/3) with the 2 in white.
                chapterIndex = list.indexOf(classId).coerceAtLeast(0)
                MySpanUtils.with(findViewById<TextView>(R.id.titleTv))
                    .append(it.data.main_title + "\t(")
                    .append((chapterIndex + 1).toString())
                    .setForegroundColor(ContextCompat.getColor(this, R.color.white))
                    .append("/${list.size})")
                    .create()
                findViewById<ImageView>(R.id.titleRightImg).setVisibility(View.VISIBLE)
            } else {
                findViewById<TextView>(R.id.titleTv).setText(it.data.main_title)
                findViewById<TextView>(R.id.titleTv).setClickable(false)
                findViewById<ImageView>(R.id.titleRightImg).setVisibility(View.INVISIBLE)
            }
        } else {
            // User chapters always show the same fixed title.
            findViewById<TextView>(R.id.titleTv).setText("背诵")
            findViewById<ImageView>(R.id.titleRightImg).setVisibility(View.VISIBLE)
        }




        //头部布局
        reciteTextAdapter.removeAllHeaderView()
        // The header is rebuilt on each render and attached only for paragraph texts; dialogue
        // texts get none.
        val headerView =
            LayoutInflater.from(this@XiaoxueReciteEnglishMainActivityV2)
                .inflate(R.layout.recite_text_header, null)
        val subtitleTv: TextView =
            headerView.findViewById(R.id.subtitleTv)

        val authorTv: TextView = headerView.findViewById(R.id.authorTv)

        if (isSys == 1) {
            val list = viewModel.englishClassTextBean.value?.chapters_id
            if (list != null && list.size > 0) {
                // For numbered system chapters the subtitle shows the chapter number, e.g. 《Recite
                // 2》 for index 1, and the author line shows the title.
                subtitleTv.setText("《Recite ${chapterIndex + 1}》")
                authorTv.setText(it.data.title)
            } else {
                subtitleTv.setText(it.data.subtitle)
            }
        } else {
            subtitleTv.setText(it.data.title)
        }

        if (it.data.tag != 1) {
            reciteTextAdapter.addHeaderView(headerView)
        }

        //        底部布局
        reciteTextAdapter.removeAllFooterView()
        // footerView is kept so showRecitingUi can hide it and resetReciteUi can show it again.
        footerView =
            LayoutInflater.from(this@XiaoxueReciteEnglishMainActivityV2)
                .inflate(R.layout.recite_text_footer_layout, null)
        val customerTv =
            footerView?.findViewById<TextView>(R.id.customerServiceTv)

        val arrowView = footerView?.findViewById<ImageView>(R.id.arrowView)
        customerTv?.setOnClickListener {
            XPopup.Builder(this)
                .asCustom(CustomerDialog(this@XiaoxueReciteEnglishMainActivityV2))
                .show()
        }

        reciteTextAdapter.addFooterView(footerView!!)
        // A new layout manager is set on every render.
        findViewById<RecyclerView>(R.id.contentRecyclerView)
            .layoutManager = LinearLayoutManager(this)
    }


    private val roleAdapter: ChooseReciteRoleAdapterV2 by lazy {
        ChooseReciteRoleAdapterV2()
    }


    /**
     * While reciting, a role tap only offers to end the recitation and leaves the selection
     * unchanged. Otherwise position 0 means every role ("all") and any other position takes that
     * row's role. The list is then reloaded from mClassTextList in state 0.
     */
    fun onRoleChanged(position: Int) {
        if (reciteTextAdapter.getReciteState() == 1) {
            val customDialog = CustomDialog(
                this,
                "切换其他角色需要结束当前背诵，是否结束背诵？",
                "",
                "结束背诵",
                "继续背诵"
            )
            customDialog.setClickListener(object : CustomDialog.CustomDialogListener {
                override fun onConfirm() {
                    findViewById<LottieAnimationView>(R.id.micVoice1).cancelAnimation()
                    findViewById<LottieAnimationView>(R.id.micVoice2).cancelAnimation()
                    showRestartDialog()
                    sendEndMarker()
                    resetReciteUi()
                }

                override fun onCancel() {
                    // 取消，继续背诵界面
                }
            })

            XPopup.Builder(this@XiaoxueReciteEnglishMainActivityV2)
                .asCustom(customDialog)
                .show()
            return
        }


        roleAdapter.setSelectedPosition(position)
        if (position == 0) {
            viewModel.mRoleName = "all"
        } else {
            viewModel.mRoleName = roleAdapter.data[position].role
        }

        reciteTextAdapter.setRoleName(viewModel.mRoleName)
        reciteTextAdapter.setList(viewModel.mClassTextList)
        reciteTextAdapter.setReciteState(0)
    }


    /**
     * Leaving during a recitation needs confirmation. Confirming sends the end marker and waits
     * for setCacheSuccess to finish the screen; any other state finishes at once.
     */
    override fun onBackPressed() {

        if (reciteTextAdapter.getReciteState() == 1) {
            val customDialog = CustomDialog(
                this,
                "确认结束背诵？",
                "",
                "结束背诵",
                "继续背诵"
            )
            customDialog.setClickListener(object : CustomDialog.CustomDialogListener {
                override fun onConfirm() {
                    // The state is checked again because an end message can reset it while the
                    // dialog is open. If the recitation has already ended, the screen just
                    // finishes.
                    if (reciteTextAdapter.getReciteState() == 1) {
                        needStopToFinish = true
                        sendEndMarker()
                        resetReciteUi()
                        return
                    }

                    finish()
                }

                override fun onCancel() {
                    // 取消，继续背诵界面
                }
            })

            XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(customDialog)
                .show()
        } else {
            finish()
        }
    }



    /**
     * Only with microphone permission does this stop recording, set state 3 and show the footer;
     * without it, only the layouts change. The socket is not closed here.
     */
    fun resetReciteUi() {
        // 重置背诵状态：隐藏开始背诵布局、正在背诵布局，显示重新背诵布局
        findViewById<ConstraintLayout>(R.id.startReciteLayout).setVisibility(View.GONE)
        findViewById<ConstraintLayout>(R.id.recitingLayout).setVisibility(View.GONE)
        showRestartDialog()
        findViewById<ConstraintLayout>(R.id.reStartReciteLayout).setVisibility(View.VISIBLE)
        // 如果有麦克风权限，则停止录音并更新界面
        if (PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            stopRecord()
            reciteTextAdapter.setReciteState(3)
            footerView?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Releases the recorder, socket and player before the base class tears down.
     */
    override fun onDestroy() {
        recordHelper?.release()
        closeWebSocket()
        ExoPlayerHelper.stop()
        super.onDestroy()
    }



    /**
     * Confirming stops the mic animations and shows the restart layout. It then stops recording
     * through resetReciteUi and sends the end marker after that; taps outside the dialog are
     * ignored.
     */
    fun showEndReciteDialog() {
        //开始情况下：结束背诵
        val confirmOrCancelDialog = CustomDialog(
            this,
            "确认结束背诵？",
            "",
            "结束背诵",
            "继续背诵"
        )
        confirmOrCancelDialog.setClickListener(object : CustomDialog.CustomDialogListener {
            override fun onConfirm() {
                findViewById<LottieAnimationView>(R.id.micVoice1).cancelAnimation()
                findViewById<LottieAnimationView>(R.id.micVoice2).cancelAnimation()
                findViewById<ConstraintLayout>(R.id.narratorLayout).setVisibility(View.INVISIBLE)
                findViewById<ConstraintLayout>(R.id.startReciteLayout).setVisibility(View.INVISIBLE)
                findViewById<ConstraintLayout>(R.id.recitingLayout).setVisibility(View.INVISIBLE)
                showRestartDialog()
                findViewById<ConstraintLayout>(R.id.reStartReciteLayout).setVisibility(View.VISIBLE)
                resetReciteUi()
                sendEndMarker()
            }

            override fun onCancel() {
                // 取消，继续背诵界面
            }
        })
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .asCustom(confirmOrCancelDialog)
            .show()
    }


    /**
     * The guide dialog appears while the first-click flag is unset and then sets it, so later
     * calls skip it. The record button then calls startRecite.
     */
    fun setupStartRecordButton() {
        if (!CacheUtil.isFirstClickRecite()) {

            XPopup.Builder(this@XiaoxueReciteEnglishMainActivityV2)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(XiaoxueStartReciteDialog(this))
                .show()
            CacheUtil.setFirstClickRecite(true)
        }

        findViewById<ImageView>(R.id.startRecordImg).setOnClickListener {
            startRecite()
        }
    }

    /**
     * Follows the same show-once rule for the restart guide, so callers can call it freely; only
     * the first call shows anything.
     */
    override fun showRestartDialog() {
        if (!CacheUtil.isClickRerecite()) {

            XPopup.Builder(this@XiaoxueReciteEnglishMainActivityV2)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(XiaoxueRestartReciteDialog(this))
                .show()
            CacheUtil.setClickRerecite(true)
        }
    }

    override fun showStarDialog() {
        XPopup.Builder(this@XiaoxueReciteEnglishMainActivityV2)
            .dismissOnBackPressed(false)
            .asCustom(XiaoxueStarDialog(this))
            .show()
    }


    private var sentenceList: List<TextBean> = emptyList()

    /**
     * Switches to the reciting layout and state 1 once the socket opens. The footer is hidden but
     * keeps its space.
     */
    private fun showRecitingUi() {
        findViewById<ConstraintLayout>(R.id.narratorLayout).setVisibility(View.GONE)
        findViewById<ConstraintLayout>(R.id.startReciteLayout).setVisibility(View.GONE)
        findViewById<ConstraintLayout>(R.id.recitingLayout).setVisibility(View.VISIBLE)
        findViewById<ConstraintLayout>(R.id.reStartReciteLayout).setVisibility(View.GONE)
        reciteTextAdapter.setReciteState(1)
        footerView?.setVisibility(View.INVISIBLE)
    }

    private fun showNoRecitePermission() {
        stopRecord()
        XPopup.Builder(this)
            .asCustom(NoRecitePermissionDialog(this))
            .show()
    }

    /**
     * Connects on the IO dispatcher because connectBlocking waits for the handshake. Below API 24
     * the TLS socket is verified first, and a failed check skips the connect; other errors are
     * ignored.
     */
    private fun startConnect() {
        launch(Dispatchers.IO) {
            try {
                val client = webSocketClient
                if (client != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N &&
                    !attachVerifiedSocket(client)
                ) {
                    return@launch
                }
                client?.connectBlocking()
            } catch (e: Throwable) {
            }
        }
    }

    // below API 24 the host name is checked here, before the handshake headers are sent
    private fun attachVerifiedSocket(client: WebSocketClient): Boolean {
        val uri = client.getURI()
        // Plain ws connections need no TLS socket, so the connect goes ahead unchanged.
        if (!"wss".equals(uri.scheme, ignoreCase = true)) return true
        val host = uri.host
        // A URI with no port gives -1, so wss defaults to 443.
        val port = if (uri.port == -1) 443 else uri.port
        return try {
            val socket = SSLSocketFactory.getDefault().createSocket(host, port) as SSLSocket
            // The handshake must finish before the session holds the server certificate that the
            // host name check reads.
            socket.startHandshake()
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.session)) {
                socket.close()
                throw SSLPeerUnverifiedException("Host name not verified: $host")
            }
            // The client then uses this connected socket instead of opening its own.
            client.setSocket(socket)
            true
        } catch (e: Exception) {
            // Reports the failure through the client's onError, which hides loading and stops
            // recording. It returns false so no connect follows.
            client.onError(e)
            false
        }
    }

    /**
     * Each start removes the old pcm and wav files, then streams raw audio into a new pcm file.
     * The stream is closed and cleared in onRecordStop, or at once when there is no recorder.
     */
    private fun startRecord() {
        launch(Dispatchers.IO) {
            if (pcmFile.exists()) {
                pcmFile.delete()
            }
            if (wavFile.exists()) {
                wavFile.delete()
            }
            var stream: FileOutputStream? = FileOutputStream(pcmFile)
            // onRecordData appends audio and onRecognizeResult forwards each result to the socket.
            // onRecordStop closes the file, after which writes are skipped because the stream is
            // null.
            recordHelper?.startRecording(object : RecordListener {
                override fun onRecordData(data: ByteArray, size: Int) {
                    stream?.write(data, 0, size)
                }

                override fun onRecognizeResult(result: String) {
                    sendRecognizedText(result)
                }

                override fun onRecordStop() {
                    stream?.flush()
                    stream?.close()
                    stream = null
                }
            }) ?: stream?.close()
        }
    }

    /**
     * Runs only with microphone permission; otherwise the permission flow starts and nothing else
     * happens. The text info for the current chapter, paragraphs and role primes EnglishVoice, and
     * if that fails a toast appears and nothing is recorded.
     */
    private fun startRecite() {
        if (PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            launch {
                showLoading("初始化..")
                val info = viewModel.getEnTextInfo(classId, isSys, paragraph, viewModel.mRoleName)
                val text = info.text_json
                Log.d("EnglsihVoice", "textInfo:$text")
                val pre = EnglishVoice.prepareText(text)
                dismissLoading()
                if (!pre) {
                    toast("参数配置不正确！")
                    return@launch
                } else {
                    LogUtils.d("prepare:$pre")
                }


                findViewById<LottieAnimationView>(R.id.micVoice1).playAnimation()
                findViewById<LottieAnimationView>(R.id.micVoice2).playAnimation()
                findViewById<ImageView>(R.id.startRecordImg).setVisibility(View.VISIBLE)
                findViewById<LottieAnimationView>(R.id.startRoleImg).playAnimation()
                // Sending is re-enabled and old results are cleared before recording starts.
                // initWebSocket must come before startConnect so the connect uses the client just
                // built.
                canSendData = true
                reciteTextAdapter.resetReciteResult()
                startRecord()
                initWebSocket()

                startConnect()
            }

        } else {
            checkRecordPermission()
        }
    }


    /**
     * If permission is already granted, requestRecordPermission runs directly and only creates the
     * recorder. Otherwise an explanation dialog that cannot be dismissed must be agreed to first.
     */
    private fun checkRecordPermission() {
        if (PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            requestRecordPermission()
        } else {
            val requestPermissionDialog = RequestPermissionDialog(this,1)
            requestPermissionDialog.setClickListener(object : RequestPermissionDialog.ClickListener {
                override fun onAgreeClick() {
                    requestRecordPermission()
                }
            })
            XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(requestPermissionDialog)
                .show()
        }
    }

    /**
     * Asks for RECORD_AUDIO, and a permanent denial leads to a dialog pointing to settings. Only
     * on grant is the recorder fetched and set up in the base folder; until then recordHelper
     * stays null and startRecord records nothing.
     */
    private fun requestRecordPermission() {
        PermissionX.init(this)
            .permissions(Manifest.permission.RECORD_AUDIO)
            .onExplainRequestReason { _, _ -> }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    "需要使用录音权限用来使用我们的产品，请在权限设置勾选页面,勾选录音",
                    "去设置",
                    "取消"
                )
            }
            .request { allGranted, _, _ ->
                if (allGranted) {
                    recordHelper = RecordHelper.getInstance()
                    recordHelper?.initRecorder(Config.BASE_FOLDER_NAME.toString())
                }
            }
    }

    /**
     * Runs the feedback in a coroutine on the activity's scope, passing the activity and the
     * result to checkResultFeedback.
     */
    fun checkResult(reciteResultEntity: ReciteResultEntity?) {
        launch {
            // A null result shows nothing. Otherwise the completion status picks stars, the
            // high-five (tapping it plays the sound that leads to the restart layout) or a retry.
            if (reciteResultEntity == null) return@launch
            checkResultFeedback(this@XiaoxueReciteEnglishMainActivityV2, reciteResultEntity)
        }
    }

}
