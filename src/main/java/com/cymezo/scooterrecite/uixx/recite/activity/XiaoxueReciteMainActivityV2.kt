/*
 * Runs one recitation round. initView asks for the microphone and plays the narrator intro, and
 * initData loads the text. The start button then passes the stored or chosen recite mode to
 * goRecite, which redraws the text, records into a pcm file and opens the recite socket.
 * Recognised pieces reach the server through send, and the server's JSON results drive the
 * adapter's colouring. A finishing status closes the socket, caches the result and shows the
 * restart layout; for a finished text it then either restarts under forced follow-reading or gives
 * the feedback. Socket callbacks are moved to the main thread before they touch views or shared
 * state.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.exoplayer2.Player
import com.cymezo.baselib.ext.decodeUnicode
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.ClassTextBean
import com.cymezo.scooterrecite.model.bean.ReciteResultEntity
import com.cymezo.scooterrecite.model.bean.SendReciteWebsocketEntity
import com.cymezo.scooterrecite.model.bean.SettingEntity
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.home.dialog.NoRecitePermissionDialog
import com.cymezo.scooterrecite.ui.home.dialog.RequestPermissionDialog
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteChineseViewModel
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteCommonViewModel
import com.cymezo.scooterrecite.uixx.home.activity.XiaoxueSettingActivity
import com.cymezo.scooterrecite.uixx.home.dialog.XiaoXueChooseShowTypeDialog
import com.cymezo.scooterrecite.uixx.home.dialog.XiaoxueRestartReciteDialog
import com.cymezo.scooterrecite.uixx.home.dialog.XiaoxueStarDialog
import com.cymezo.scooterrecite.uixx.recite.adapter.XiaoxueReciteEnglishAdapter
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.ScooterUtil
import com.cymezo.scooterrecite.util.recordUtil.ExoPlayerHelper
import com.cymezo.scooterrecite.util.recordUtil.RecordHelper
import com.cymezo.scooterrecite.util.trackEvent
import com.lxj.xpopup.XPopup
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import java.io.File
import java.io.FileOutputStream
import java.net.URI
import kotlin.jvm.internal.Ref

/**
 * The child-mode Chinese recite screen: the narrator's intro, then reciting by voice over the
 * Chinese recite socket, with the child settings' recite mode and forced follow-reading, and the
 * feedback sounds, stars and restart of the English sibling.
 */
class XiaoxueReciteMainActivityV2 : BaseActivity<ReciteChineseViewModel>(), XiaoxueReciteScreen {
    /**
     * Starts the screen for one text. An isSys of 1 loads a system text and any other value loads
     * a user chapter, as initData shows.
     */
    companion object {
        fun actionStart(context: Context, id: Int, isSys: Int) {
            val intent = Intent(context, XiaoxueReciteMainActivityV2::class.java)
            intent.putExtra("id", id)
            intent.putExtra("isSys", isSys)
            context.startActivity(intent)
        }
    }

    /**
     * Shared recite view model, resolved through a store provider and factory built on this
     * activity; here it is only used to cache each finished result.
     */
    val reciteCommonViewModel by ViewModelLazy(
        ReciteCommonViewModel::class, ChineseViewModelStoreProvider(this), ChineseDefaultViewModelFactory(this)
    )

    private var classId = 0
    private var isSys = 1
    private val pageName = "儿童模式语文背诵页"
    /**
     * Null until initWebSocket builds it and null again after closeConnect; send and sendEnd skip
     * while it is null or not open.
     */
    private var client: WebSocketClient? = null
    /**
     * Stays null until the microphone is granted, so recording calls through it do nothing before
     * then.
     */
    private var recordHelper: RecordHelper? = null
    /**
     * Cleared by sendEnd so pieces recognised after the child ends are dropped; goRecite sets it
     * again for each round.
     */
    private var canSendData = true

    /** Connection attempts of the socket, counted by handleWebSocketOpen. */
    private val openAttempts = Ref.IntRef()

    /** Recitations done in a row while forced follow-reading asks for more. */
    private var readTimes = 0
    /**
     * The 1-based numbers of every paragraph of the text, rebuilt by showClassText; a text with 3
     * paragraphs gives [1, 2, 3].
     */
    private val selectedParagraphList = mutableListOf<Int>()
    private val reciteTextAdapter by lazy { XiaoxueReciteEnglishAdapter() }

    /**
     * Lazy, so it must first be read after initParam has set classId and isSys; the name is then
     * fixed, e.g. 12-1-1.pcm for system text 12.
     */
    val pcmFile by lazy { File(Config.getAudioDir(), "$classId-$isSys-1.pcm") }

    override fun layoutId(): Int = R.layout.xiaoxue_recite_english_main_activity_v2

    override fun initParam() {
        classId = intent.getIntExtra("id", 0)
        isSys = intent.getIntExtra("isSys", 0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Keeps the screen on while the child recites without touching it.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        BarUtils.setStatusBarLightMode(this, false)
        findViewById<RecyclerView>(R.id.contentRecyclerView).apply {
            adapter = reciteTextAdapter
            layoutManager = LinearLayoutManager(this@XiaoxueReciteMainActivityV2)
            itemAnimator = null
        }
        findViewById<ImageView>(R.id.titleRightImg).visibility = View.INVISIBLE
        // The permission prompt and the narrator intro start together; the start layout appears
        // only when the intro sound ends.
        checkRecordPermission()
        showNarratorAnimation()
    }

    override fun initData() {
        if (isSys == 1) viewModel.getClassText(classId) else viewModel.getUserChapter(classId)
    }

    override fun createObserver() {
        // A null value is ignored, so the list keeps its last text.
        viewModel.classTextBean.observe(this) { it?.let { showClassText(it) } }
    }

    override fun initListeners() {
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.startRecordImg).setOnClickListener {
            trackEvent(pageName, "开始背诵")
            // A tap starts a fresh count of follow-reading rounds; restarts from checkResult keep
            // counting.
            readTimes = 0
            startRecite()
        }
        // This button is shown while reciting, and it only offers to end the recitation.
        findViewById<ImageView>(R.id.startReciteImg).setOnClickListener { showEndReciteDialog() }
        findViewById<ImageView>(R.id.reStartReciteImg).setOnClickListener {
            trackEvent(pageName, "重背")
            showLayout(R.id.startReciteLayout)
            // showClassText also clears the last result and puts the adapter back in state 0.
            viewModel.classTextBean.value?.let { showClassText(it) }
        }
        findViewById<ImageView>(R.id.setting).setOnClickListener {
            // While reciting, settings can't be opened; the child is asked to end first.
            if (reciteTextAdapter.getReciteState() == 1) {
                showEndReciteDialog()
                return@setOnClickListener
            }
            startActivity(Intent(this, XiaoxueSettingActivity::class.java))
        }
        findViewById<LottieAnimationView>(R.id.highFiveView).setOnClickListener {
            it.visibility = View.GONE
            // The high-five is hidden at once, and the restart dialog and layout follow only when
            // its sound ends.
            ExoPlayerHelper.start(this, R.raw.xx_d) { state ->
                // 4: playback ended
                if (state == Player.STATE_ENDED) {
                    showRestartDialog()
                    showLayout(R.id.reStartReciteLayout)
                }
            }
        }
    }

    /** Shows one of the bottom layouts (narrator, start, reciting, restart) and hides the others. */
    private fun showLayout(id: Int) {
        // INVISIBLE rather than GONE, so the hidden layouts keep their space in the layout.
        listOf(R.id.narratorLayout, R.id.startReciteLayout, R.id.recitingLayout, R.id.reStartReciteLayout).forEach {
            findViewById<View>(it).visibility = if (it == id) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun showNarratorAnimation() {
        showLayout(R.id.narratorLayout)
        findViewById<LottieAnimationView>(R.id.narratorRoleImg).playAnimation()
        // The narrator's sound, not the animation, decides when the start button appears.
        ExoPlayerHelper.start(this, R.raw.a2) {
            // 4: playback ended
            if (it == Player.STATE_ENDED) showLayout(R.id.startReciteLayout)
        }
    }

    /** The whole text, every character hidden until a show type shows some. */
    private fun showClassText(bean: ClassTextBean) {
        findViewById<TextView>(R.id.titleTv).text = bean.main_title ?: bean.title
        selectedParagraphList.clear()
        bean.details?.indices?.forEach { selectedParagraphList.add(it + 1) }
        // The adapter gets a fresh list that the view model builds from the text and all of its
        // paragraphs.
        reciteTextAdapter.setList(viewModel.convertNewTextListV2(bean, selectedParagraphList))
        reciteTextAdapter.resetReciteResult()
        reciteTextAdapter.setReciteState(0)
    }

    /** The recorder is made once the microphone is granted, asked for after an explanation. */
    private fun checkRecordPermission() {
        // Used whether or not the permission is already granted, so the recorder is set up on the
        // same path either way.
        fun request() {
            PermissionX.init(this)
                .permissions(Manifest.permission.RECORD_AUDIO)
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        recordHelper = RecordHelper.getInstance()
                        recordHelper?.initRecorder(Config.getAudioDir().toString())
                    }
                }
        }
        if (PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            request()
        } else {
            val dialog = RequestPermissionDialog(this, 1)
            dialog.setClickListener(object : RequestPermissionDialog.ClickListener {
                override fun onAgreeClick() = request()
            })
            // The explanation can't be dismissed by back or outside taps; only agreeing goes on to
            // the system request.
            XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asCustom(dialog).show()
        }
    }

    /**
     * Recites with the recite mode stored in the child settings (3 first characters, 4 none); with
     * none stored yet, the child picks one, which is stored as that setting.
     */
    private fun startRecite() {
        // Without the microphone the round does not start, and the permission flow runs again
        // instead.
        if (!PermissionX.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            checkRecordPermission()
            return
        }
        val setting = CacheUtil.getSetting()
        if (setting != null) {
            goRecite(setting.reciteMode)
            return
        }
        val dialog = XiaoXueChooseShowTypeDialog(this)
        dialog.setOnSelectedListener(object : XiaoXueChooseShowTypeDialog.OnSelectedListener {
            override fun onSelected(type: Int) {
                // Only the recite mode is given; the other settings take SettingEntity's defaults.
                CacheUtil.setSetting(SettingEntity(reciteMode = type))
                goRecite(type)
            }
        })
        XPopup.Builder(this).asCustom(dialog).show()
    }

    private fun goRecite(showType: Int) {
        // The text is redrawn first, so the last round's colours and result are gone before the
        // show type is applied and recording starts.
        viewModel.classTextBean.value?.let { showClassText(it) }
        viewModel.setShowType(viewModel.mClassTextList, showType)
        canSendData = true
        // Recording starts before the socket connects; send drops pieces until the socket is open.
        startRecord()
        initWebSocket()
        // initWebSocket must run before this, because it builds the client and adds its headers
        // before connect.
        startConnect()
    }

    /** Every recorded chunk goes to the pcm file and the recognizer (ChineseStartRecordListener). */
    private fun startRecord() {
        launch(Dispatchers.IO) {
            // Each round starts a new file, so the file holds only this recitation's audio.
            if (pcmFile.exists()) pcmFile.delete()
            val stream = Ref.ObjectRef<FileOutputStream>()
            stream.element = FileOutputStream(pcmFile)
            // The stream is opened here on the IO dispatcher and handed to the listener together
            // with the activity.
            recordHelper?.startRecord(ChineseStartRecordListener(this@XiaoxueReciteMainActivityV2, stream))
        }
    }

    fun pauseRecord() {
        // Errors from stopping are ignored, so every end path can call this even when nothing is
        // recording.
        runCatching { recordHelper?.stopRecord() }
    }

    fun showStartRecite() {
        showLayout(R.id.recitingLayout)
        findViewById<LottieAnimationView>(R.id.micVoice1).playAnimation()
        findViewById<LottieAnimationView>(R.id.micVoice2).playAnimation()
        // State 1 hides the words the child has not reached yet.
        reciteTextAdapter.setReciteState(1)
    }

    /** Back at the start of reciting; the dialog offers VIP or a free recite. */
    fun showNoRecitePermission() {
        pauseRecord()
        reciteTextAdapter.setReciteState(0)
        showLayout(R.id.startReciteLayout)
        XPopup.Builder(this).asCustom(NoRecitePermissionDialog(this)).show()
    }

    /**
     * Common end of a round, used by the end dialog and by the finishing statuses: it stops the
     * mic animations and recording and shows state 3, the result.
     */
    private fun resetReciteUi() {
        findViewById<LottieAnimationView>(R.id.micVoice1).cancelAnimation()
        findViewById<LottieAnimationView>(R.id.micVoice2).cancelAnimation()
        pauseRecord()
        showRestartDialog()
        showLayout(R.id.reStartReciteLayout)
        reciteTextAdapter.setReciteState(3)
    }

    private fun showEndReciteDialog() {
        val dialog = CustomDialog(this, "确认结束背诵？", "", "结束背诵", "继续背诵")
        dialog.setClickListener(object : CustomDialog.CustomDialogListener {
            override fun onConfirm() {
                // The end message goes out before the UI reset; the socket stays open for the
                // server's reply, and that reply closes it.
                sendEnd()
                resetReciteUi()
            }

            override fun onCancel() {}
        })
        XPopup.Builder(this).dismissOnTouchOutside(false).asCustom(dialog).show()
    }

    override fun showRestartDialog() {
        // Shown the first time only.
        if (!CacheUtil.isClickRerecite()) {
            XPopup.Builder(this).asCustom(XiaoxueRestartReciteDialog(this)).show()
            CacheUtil.setClickRerecite(true)
        }
    }

    override fun showStarDialog() {
        // Back can't dismiss the star dialog.
        XPopup.Builder(this).dismissOnBackPressed(false).asCustom(XiaoxueStarDialog(this)).show()
    }

    /**
     * With forced follow-reading on, a recitation not all right starts again at once, until
     * followReadTimes recitations are done (100: until one is right); then the usual feedback.
     */
    private fun checkResult(result: ReciteResultEntity) {
        // Without stored settings, the defaults of SettingEntity apply.
        val setting = CacheUtil.getSetting() ?: SettingEntity()
        // readTimes is only raised when follow-reading is on and the result is not right. With
        // followReadTimes 3, wrong rounds 1 and 2 restart, and in round 3 the check 3 < 3 fails,
        // so the feedback follows.
        if (setting.isForceRead && result.completion_status != 1 && ++readTimes < setting.followReadTimes) {
            goRecite(setting.reciteMode)
            return
        }
        // The feedback is given this screen and the result.
        checkResultFeedback(this, result)
    }

    private fun initWebSocket() {
        showLoading("请稍候...")
        // Each new connection counts its open attempts from zero.
        openAttempts.element = 0
        // The server gets the text's id and kind, all paragraphs, and pcm as the audio format.
        val url = "${Config.getReciteSocketUrl()}?chapter_id=$classId&is_sys=$isSys&paragraph=all&skip=0&audio_format=pcm"
        client = object : WebSocketClient(URI.create(url)) {
            // Socket callbacks run on the client's own thread, so each one is moved to the main
            // thread before touching views.
            override fun onOpen(handshake: ServerHandshake?) {
                launch(Dispatchers.Main) { handleWebSocketOpen(handshake, this@XiaoxueReciteMainActivityV2, openAttempts) }
            }

            override fun onMessage(message: String?) {
                runOnUiThread {
                    try {
                        // A message that is not a result object throws here and is shown as a
                        // toast instead.
                        val result = GsonUtils.fromJson(message, ReciteResultEntity::class.java)
                        viewModel.mReciteResultEntity = result
                        // Each result repaints the text, so the colouring follows the child's
                        // progress.
                        reciteTextAdapter.updateReciteResult(result)
                        // "end": the text was recited to its end; "client end" answers sendEnd.
                        when (result.status) {
                            "end", "client end", "time out" -> {
                                // Closing first means no more pieces are sent for this round.
                                closeConnect()
                                reciteCommonViewModel.setReciteCache(isSys, classId, result, selectedParagraphList)
                                resetReciteUi()
                                // Only a finished text is judged; a round that was ended or timed
                                // out just shows the restart layout.
                                if (result.status == "end") checkResult(result)
                            }
                        }
                    } catch (e: Exception) {
                        ToastUtils.showLong(message?.decodeUnicode())
                    }
                }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                launch(Dispatchers.Main) { handleWebSocketClose(this@XiaoxueReciteMainActivityV2, code) }
            }

            override fun onError(ex: Exception?) {
                launch(Dispatchers.Main) { handleWebSocketError(this@XiaoxueReciteMainActivityV2) }
            }
        }
        // Headers are added before connect; with no token, neither header is sent.
        val token = CacheUtil.getToken()
        if (!token.isNullOrEmpty()) {
            client?.addHeader("Authorization", "JWT $token")
            if (ScooterUtil.isHisense()) CacheUtil.getHisenseKey()?.let { client?.addHeader("HisenseKey", it) }
        }
    }

    fun startConnect() {
        // connect runs off the main thread, and any exception thrown while starting it is ignored.
        launch(Dispatchers.IO) { runCatching { client?.connect() } }
    }

    private fun closeConnect() {
        try {
            client?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // client is nulled even if close throws, so later send and sendEnd calls skip.
            client = null
        }
    }

    /** A recognised piece, sent while the socket is open and the recitation not ended. */
    fun send(result: String) {
        runCatching {
            // Pieces that arrive before the socket opens or after sendEnd are dropped, not queued.
            if (canSendData && client?.isOpen == true) {
                val entity = SendReciteWebsocketEntity()
                // Status 1 carries one recognised piece with the sending time in milliseconds.
                entity.status = 1
                entity.algo_res = result
                entity.client_send_time = System.currentTimeMillis()
                client?.send(GsonUtils.toJson(entity))
            }
        }
    }

    private fun sendEnd() {
        runCatching {
            // Cleared before sending, so no piece can follow the end message.
            canSendData = false
            if (client?.isOpen == true) {
                val entity = SendReciteWebsocketEntity()
                // Status 2 with no text ends the round on the server.
                entity.status = 2
                client?.send(GsonUtils.toJson(entity))
            }
        }
    }

    override fun onDestroy() {
        // The recorder, socket and player are all released before the activity is torn down.
        recordHelper?.release()
        closeConnect()
        ExoPlayerHelper.stop()
        super.onDestroy()
    }
}
