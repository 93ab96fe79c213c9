/*
 * An activity lets the user pick words of a chosen text to blank out, then stores that choice. The
 * launch extras are read into fields by initParam. initData then asks the Chinese or the English
 * view model for the text, using those fields, so the fields must be set before it runs. When the
 * text's LiveData arrives, createObserver calls showClass, which flattens the paragraphs into one
 * word list, restores earlier choices from CacheUtil and sets up the layout. Taps and long-press
 * drags change the adapter's selected positions, and the finish button saves the chosen words and
 * posts mGoRecite on the "finishTaokong" bus.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cody.bus.ElegantBus
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.VibrateUtils
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.cymezo.baselib.base.viewModel.BaseViewModel
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseActivity
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.model.bean.ParagraphBean
import com.cymezo.scooterrecite.model.bean.TextBean
import com.cymezo.scooterrecite.ui.common.dialog.CustomDialog
import com.cymezo.scooterrecite.ui.recite.adapter.TaokongTextAdapter
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteChineseViewModel
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteCommonViewModel
import com.cymezo.scooterrecite.ui.recite.viewmodel.ReciteEnglishViewModel
import com.cymezo.scooterrecite.util.CacheUtil
import com.cymezo.scooterrecite.util.dragselect.DragSelectTouchListener
import com.cymezo.scooterrecite.util.dragselect.DragSelectionProcessor
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.XPopup
import java.io.Serializable

class CustomTaokong : BaseActivity<BaseViewModel>() {

    companion object {
        /**
         * Builds the launch intent. The extra keys here must match the keys initParam reads, or
         * the screen falls back to its defaults.
         */
        fun actionStart(
            context: Context,
            id: Int,
            isSys: Int,
            language: Int,
            selectedParagraphList: List<Int>? = null,
            goRecite: Boolean
        ) {
            val intent = Intent(context, CustomTaokong::class.java)
            intent.putExtra("id", id)
            intent.putExtra("isSys", isSys)
            intent.putExtra("language", language)
            intent.putExtra("goRecite", goRecite)
            // A null list passes through as a null extra; initParam reads it back as null.
            intent.putExtra("selectedParagraphList", selectedParagraphList as Serializable?)
            context.startActivity(intent)
        }
    }

    private var mId: Int = 0
    /**
     * Paragraph indices that limit which paragraphs are shown. Only the Chinese conversion in
     * showClass uses them.
     */
    private var mSelectedParagraphList: List<Int>? = null

    val mReciteCommonViewmodel by viewModels<ReciteCommonViewModel>()
    val mReciteChineseViewModel by viewModels<ReciteChineseViewModel>()
    val mReciteEnglishViewModel by viewModels<ReciteEnglishViewModel>()

    // 1: Chinese, otherwise English
    private var mLanguage = 1

    // 1: system class, otherwise user chapter
    private var mIsSys = 1
    /**
     * The flattened word list given to the adapter. An index in this list is the position that
     * selections and the cache restore refer to.
     */
    private var mTextList: MutableList<TextBean> = mutableListOf()
    /**
     * The value posted on the "finishTaokong" bus when the user confirms.
     */
    private var mGoRecite = true


    private val mAdapter: TaokongTextAdapter by lazy {
        TaokongTextAdapter()
    }


    /**
     * Picks one of four loads from language and source. For example, language 2 with isSys 0 calls
     * the English view model's getUserChapter.
     */
    override fun initData() {
        if (mLanguage == 1) {
            if (mIsSys == 1) {
                mReciteChineseViewModel.getClassText(mId)
            } else {
                mReciteChineseViewModel.getUserChapter(mId)
            }
        } else {
            if (mIsSys == 1) {
                mReciteEnglishViewModel.getEnglishClassText(mId)
            } else {
                mReciteEnglishViewModel.getUserChapter(mId)
            }
        }
    }

    /**
     * Defaults apply when an extra is absent: isSys becomes 0, meaning a user chapter, even though
     * the field starts at 1, and language becomes 1, meaning Chinese.
     */
    override fun initParam() {
        mId = intent.getIntExtra("id", 0)
        mIsSys = intent.getIntExtra("isSys", 0)
        mLanguage = intent.getIntExtra("language", 1)
        mGoRecite = intent.getBooleanExtra("goRecite", true)
        // An intent started without the extra leaves the field null.
        mSelectedParagraphList =
            intent.getSerializableExtra("selectedParagraphList") as List<Int>?
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(savedInstanceState: Bundle?) {

        BarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent))
        // Registers all three view models so that a load started by any of them shows the loading
        // dialog.
        registerViewModel(mReciteCommonViewmodel)
        registerViewModel(mReciteChineseViewModel)
        registerViewModel(mReciteEnglishViewModel)

        findViewById<ImageView>(R.id.backImg).setOnClickListener {
            finish()
        }

        val tipsLayout = findViewById<ConstraintLayout>(R.id.tipsLayout)
        // The tips panel shows only while the cached flag is true. Tapping it clears the flag, so
        // it stays hidden on later visits.
        when (CacheUtil.isShowTaokongTips()) {
            true -> {
                tipsLayout.visibility = View.VISIBLE
            }

            else -> {
                tipsLayout.visibility = View.GONE
            }
        }

        tipsLayout.setOnClickListener {
            CacheUtil.setShowTaokongTips(false)
            tipsLayout.visibility = View.GONE

        }


        // Connects the drag touch listener to the adapter. Both the selection state and the range
        // updates go through mAdapter.selectedPositions, and the phone vibrates on each range
        // change.
        val selectionProcessor =
            DragSelectionProcessor(object : DragSelectionProcessor.SelectionHandler {
                override fun isSelected(index: Int): Boolean {
                    return mAdapter.selectedPositions.contains(index)
                }

                override fun updateSelection(
                    start: Int,
                    end: Int,
                    isSelected: Boolean,
                    calledFromOnStart: Boolean
                ) {
                    LogUtils.d("updateSelection  ,start:$start" + "  end:$end" + ",isSelected:$isSelected")
                    mAdapter.selectRange(start, end, isSelected)
                    VibrateUtils.vibrate(100)
                }

                override fun getSelection(): MutableList<Int> {
                    return mAdapter.selectedPositions
                }
            })
                .setMode(DragSelectionProcessor.Mode.FirstItemDependent)
                .setSelectionListener(object : DragSelectionProcessor.SelectionListener {
                    override fun onSelectionStarted(start: Int, startState: Boolean) {
                        LogUtils.d("onSelectionStarted    end:$start")
                        mAdapter.onSelectionStarted(start)
                    }

                    override fun onSelectionFinished(end: Int) {
                        LogUtils.d("onSelectionFinished    end:$end")
                        mAdapter.onSelectionFinished(end)
                    }
                })

        // Drag selection starts only from a long press, through startDragSelection below.
        // Auto-scroll uses a 16-unit hotspot at the list edges.
        val mDragSelectTouchListener = DragSelectTouchListener()
            .setSelectionProcessor(selectionProcessor)
            .setHotspotHeight(16)
            .setHotspotOffsetTop(0)
            .setHotspotOffsetBottom(0)
            .setAutoScrollEnabled(true)
            .setSelectionEnabled(true)
            .setFromLongPress(true)

        findViewById<RecyclerView>(R.id.contentRecyclerView).apply {
            adapter = mAdapter
            addOnItemTouchListener(mDragSelectTouchListener)
            // A single tap hands the position to the adapter's own click handling, with a short
            // vibration.
            mAdapter.setOnItemClickListener { adapter, view, position ->
                VibrateUtils.vibrate(100)
                mAdapter.onItemClick(position)
            }

            // A long press begins drag selection at the pressed position.
            mAdapter.setOnItemLongClickListener { adapter, view, position ->
                mDragSelectTouchListener.startDragSelection(position)
                false
            }

        }

        findViewById<TextView>(R.id.finishTv).setOnClickListener {
            // Walks the adapter data with a manual index and keeps a word only if its position is
            // selected and its element is not in Config.allSymbal. For example, with positions
            // {0,1} selected and the element at 1 in that set, only item 0 is kept.
            val selectedPositions = mAdapter.selectedPositions

            val selectedItems = mutableListOf<TextBean>()

            var tempPosition = 0
            mAdapter.data.forEach {
                if (selectedPositions.contains(tempPosition) && !Config.allSymbal.contains(it.element)) {
                    selectedItems.add(it)
                }
                tempPosition++
            }

            // Refuses to finish when nothing but symbols, or nothing at all, is selected.
            if (selectedItems.size == 0) {
                "你还没有选择掏空文字哦，请选择后再点击完成！".toast()
            } else {
                val confirmDialog = CustomDialog(
                    context = this,
                    content = "设置完成，现在去背诵吗？",
                    cancel = "取消",
                    confirm = "去背诵"
                )
                confirmDialog.setClickListener(object : CustomDialog.CustomDialogListener {
                    override fun onConfirm() {
                        // The saved entry is keyed by id, source and language, which are the same
                        // three values showClass uses to read it back.
                        CacheUtil.setCustomTaokongInfo(mId, mIsSys, mLanguage, selectedItems)
                        ElegantBus.getDefault("finishTaokong").post(mGoRecite)
                        finish()
                    }

                    // Cancel saves nothing, and the screen stays open.
                    override fun onCancel() {

                    }


                })
                XPopup.Builder(this).asCustom(confirmDialog).show()
            }


        }

    }

    override fun layoutId(): Int {
        return R.layout.activity_custom_taokong
    }

    /** Shows this screen's loading dialog while [vm] loads. */
    private fun registerViewModel(vm: BaseViewModel) {
        // A null loading value hides the dialog, and any other value shows the dialog with that
        // value.
        vm.loadingChange.observe(this) { if (it == null) dismissLoading() else showLoading(it) }
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Each observer redraws once its text is non-null. Both routes end in showClass, which reads
     * the LiveData values directly.
     */
    override fun createObserver() {
        mReciteChineseViewModel.classTextBean.observe(this) {
            if (it != null) {
                showClass()
            }
        }
        mReciteEnglishViewModel.englishClassTextBean.observe(this) {
            if (it != null) {
                showClass()
            }
        }
    }

    /**
     * Adds the words of every paragraph to mTextList, gives the list to the adapter, and then
     * marks the cached blanks as selected. For Chinese it also uses align_center to set the
     * adapter's alignment and the Flexbox justification.
     */
    fun showClass() {
        try {
            var convertList: List<ParagraphBean>? = null
            if (mLanguage == 1) {
                // If align_center or the text is null, the non-null assertion throws. The catch at
                // the end logs the error and leaves the screen in whatever state it had reached.
                mAdapter.setAlignCenter(mReciteChineseViewModel.classTextBean.value?.align_center!!)
                convertList =
                    mReciteChineseViewModel.convertNewTextListV2(mReciteChineseViewModel.classTextBean.value, mSelectedParagraphList)
            } else {
                convertList =
                    mReciteEnglishViewModel.convertNewTextListV2(mReciteEnglishViewModel.englishClassTextBean.value)
            }

            // Paragraphs with a null or empty textList add nothing.
            if (!convertList.isNullOrEmpty()) {
                convertList.forEach {
                    it.textList?.let { textList ->
                        if (textList.isNotEmpty()) {
                            textList.forEachIndexed { index, bean ->
                                mTextList.add(bean)
                            }
                        }
                    }

                }
            }


            mAdapter.setList(mTextList)
            // Reads the blanks saved for this id, source and language.
            val list = CacheUtil.getCustomTaokongInfo(mId, mIsSys, mLanguage)
            if (!list.isNullOrEmpty()) {
                val selectedIndex = mutableListOf<Int>()

                // Map the cached blanks back to their positions in the current text list
                list.forEach { textTypeBean ->
                    mTextList.forEachIndexed { index, bean ->
                        if (textTypeBean.itemType == bean.itemType && textTypeBean.currentParagraph == bean.currentParagraph && textTypeBean.currentWorld == bean.currentWorld) {
                            selectedIndex.add(index)
                        }
                    }
                }
                mAdapter.setSelectedPositions(selectedIndex)
            }

            // Only Chinese text gets the Flexbox layout manager, set here after the data is
            // loaded. English keeps whatever layout manager the RecyclerView already has.
            if (mLanguage == 1) {
                val recyclerView = findViewById<RecyclerView>(R.id.contentRecyclerView)
                val flexBoxLayoutManager = FlexboxLayoutManager(this)

                if (mReciteChineseViewModel.classTextBean.value?.align_center!!) {
                    flexBoxLayoutManager.justifyContent = JustifyContent.CENTER
                } else {
                    flexBoxLayoutManager.justifyContent = JustifyContent.FLEX_START
                }
                recyclerView.layoutManager = flexBoxLayoutManager
            }
        } catch (e: Throwable) {
            // Any failure during the redraw is only logged, and it is not shown to the user.
            LogUtils.e(e.message)
        }
    }
}
