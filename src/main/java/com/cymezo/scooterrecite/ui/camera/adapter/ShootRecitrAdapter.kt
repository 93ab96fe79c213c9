/*
 * Binds each recognised page string to an EditText and keeps the adapter's list in step with the
 * user's edits. Holders are reused, so each bind first removes the watcher stored in the view's
 * tag, which stops an old watcher from writing into another page's slot. It then sets the text
 * before adding the new watcher, so setText itself causes no write-back.
 */
package com.cymezo.scooterrecite.ui.camera.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cymezo.baselib.base.adapter.BaseAdapter
import com.cymezo.scooterrecite.R

/**
 * The recognised pages of a photo import, one editable text (contentTv) each. Every edit is
 * written back to the list and handed to the content change listener.
 */
class ShootRecitrAdapter : BaseAdapter<String, BaseViewHolder>(R.layout.item_shoot_recite_layout) {

    private var contentChangeListener: ((MutableList<String>) -> Unit)? = null

    fun setOnContentChangeListener(listener: (MutableList<String>) -> Unit) {
        contentChangeListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val editText = holder.getView<EditText>(R.id.contentTv)
        (editText.tag as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
        editText.setText(item)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The position is read when the edit happens, not at bind time, and header rows
                // are subtracted; for example, with one header the second page is at adapter
                // position 2 and list index 1.
                val position = holder.bindingAdapterPosition - headerLayoutCount
                if (position in data.indices) {
                    data[position] = s.toString()
                    // The listener gets a copy, so changing it leaves the adapter's data alone.
                    contentChangeListener?.invoke(ArrayList(data))
                }
            }
        }
        editText.addTextChangedListener(watcher)
        editText.tag = watcher
        holder.setText(R.id.pageTv, "第${holder.layoutPosition - headerLayoutCount + 1}页")
    }
}
