/*
 * A bottom sheet of actions for one imported chapter, built in onCreate from the UserChapter
 * passed to it. Every action dismisses the sheet first. Recite, edit and move each start an
 * activity with the chapter id. Delete does nothing of its own; it calls the listener registered
 * through setOnDeleteClickListener.
 */
package com.cymezo.scooterrecite.ui.userImport.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.model.bean.UserChapter
import com.cymezo.scooterrecite.ui.recite.activity.EditClassTextActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteEnglishMainActivity
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivity
import com.cymezo.scooterrecite.ui.userImport.activity.MoveToDirActivity
import com.lxj.xpopup.core.BottomPopupView

/**
 * Lint is silenced here because this view has only the constructor that takes a chapter, and it is
 * created in code.
 */
@SuppressLint("ViewConstructor")
class ChapterOperationDialog(context: Context, val userChapter: UserChapter) : BottomPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.titleTv).text = userChapter.title
        findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.startReciteTv).setOnClickListener {
            dismiss()
            // Language 1 opens ReciteMainActivity, and any other value opens
            // ReciteEnglishMainActivity. Both get the chapter id and 0.
            if(userChapter.language == 1) {
                ReciteMainActivity.actionStart(context,  userChapter.id, 0)
            } else {
                ReciteEnglishMainActivity.actionStart(context,  userChapter.id, 0)
            }
        }
        findViewById<TextView>(R.id.editTv).setOnClickListener {
            dismiss()
            EditClassTextActivity.actionStart(context,  userChapter.id)
        }
        findViewById<TextView>(R.id.moveToDirTv).setOnClickListener {
            dismiss()
            MoveToDirActivity.actionStart(context, userChapter.id)
        }
        findViewById<TextView>(R.id.deleteTv).setOnClickListener {
            dismiss()
            // If no listener was set, tapping delete only closes the sheet.
            mlistener?.onDelete()
        }
    }

    /**
     * The listener is read when delete is tapped, not in onCreate, so setting it after the sheet
     * is shown still works.
     */
    var mlistener : OnDeleteClickListener? = null

    fun setOnDeleteClickListener(listener : OnDeleteClickListener){
        this.mlistener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_open_import_content_layout
    }

    fun interface OnDeleteClickListener{
        fun onDelete()
    }
}
