package com.cymezo.scooterrecite.ui.recite.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.EnTextPart
import com.cymezo.scooterrecite.util.toast
import com.lxj.xpopup.core.BottomPopupView

/**
 * Chooses which paragraphs to recite. [paragraphs] are the text's details: for Chinese each is a
 * list of pieces, for English an [EnTextPart]. Paragraph numbers start at 1; the listener gets
 * them in text order.
 */
@SuppressLint("ViewConstructor")
class ChooseReciteParagraphDialog(
    context: Context,
    private val paragraphs: List<Any?>,
    private val language: Int,
    selectedParagraphList: List<Int>
) : BottomPopupView(context) {

    /**
     * 1-based paragraph numbers. A number repeated in selectedParagraphList is kept once.
     */
    private val mSelected = selectedParagraphList.toMutableSet()
    private var mListener: ((MutableList<Int>) -> Unit)? = null

    fun setOnSelectedListener(listener: (MutableList<Int>) -> Unit) {
        mListener = listener
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_choose_recite_paragraph_layout

    /**
     * Example: an EnTextPart with role "A" and content ["Hi", "there"] gives "A: Hi there"; a null
     * role gives "Hi there". Chinese pieces are joined with no space, other languages with one
     * space.
     */
    private fun paragraphText(item: Any?): String = when (item) {
        is EnTextPart -> listOfNotNull(item.role?.let { "$it:" }, item.content?.joinToString(" ")).joinToString(" ")
        is List<*> -> item.joinToString(if (language == 1) "" else " ")
        else -> item?.toString().orEmpty()
    }

    override fun onCreate() {
        super.onCreate()
        val adapter = object : BaseQuickAdapter<Any?, BaseViewHolder>(R.layout.item_choose_recite_paragraph_layout) {
            override fun convert(holder: BaseViewHolder, item: Any?) {
                // This count and the click handler's position + 1 must match: both are 1-based, so
                // row 0 is paragraph 1.
                val number = holder.adapterPosition - headerLayoutCount + 1
                holder.setText(R.id.paragraphTv, "$number. ${paragraphText(item)}")
                holder.getView<CheckBox>(R.id.paragraphCb).isChecked = mSelected.contains(number)
            }
        }
        adapter.setList(paragraphs)
        adapter.setOnItemClickListener { _, _, position ->
            val number = position + 1
            // remove returns false when the number was absent, so one tap toggles the paragraph.
            if (!mSelected.remove(number)) mSelected.add(number)
            adapter.notifyItemChanged(position)
        }
        findViewById<RecyclerView>(R.id.paragraphRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        findViewById<TextView>(R.id.selectAllTv).setOnClickListener {
            mSelected.clear()
            // Select all replaces the selection with 1..size. With no paragraphs the range is
            // empty and OK still refuses.
            mSelected.addAll(1..paragraphs.size)
            adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.okTv).setOnClickListener {
            // At least one paragraph must be chosen. The dialog stays open until one is.
            if (mSelected.isEmpty()) {
                "请至少选择一段".toast()
                return@setOnClickListener
            }
            dismiss()
            // Sorted so the listener gets text order whatever the tap order: taps 3 then 1 give
            // [1, 3].
            mListener?.invoke(mSelected.sorted().toMutableList())
        }
    }
}
