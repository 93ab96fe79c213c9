package com.cymezo.scooterrecite.ui.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.ui.home.viewmodel.ClassViewModel
import com.cymezo.scooterrecite.ui.recite.activity.TextListActivity
import com.cymezo.scooterrecite.util.trackEvent

/**
 * The home tab's textbook page: the chosen grade's Chinese and English textbooks and the
 * must-recite poem lists, each opening its text list (TextListActivity with its language and
 * class type).
 */
class TeachingMaterialFragment : Fragment() {

    private val pageName = "首页"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_teaching_material_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        entry(view, R.id.chineseLayout, 1, ClassViewModel.CHINESE_CLASS, "语文")
        entry(view, R.id.englishLayout, 2, ClassViewModel.ENGLISH_CLASS, "英语")
        entry(view, R.id.gaokaoLayout, 1, ClassViewModel.CHINESE_GAOKAO, "高中必背古诗词")
        entry(view, R.id.zhongkaoLayout, 1, ClassViewModel.CHINESE_ZHONGKAO, "中学必背古诗词")
        entry(view, R.id.xiaoxueLayout, 1, ClassViewModel.CHINESE_XIAOXUE, "小学必背古诗词")
    }

    private fun entry(view: View, id: Int, language: Int, classType: Int, name: String) {
        view.findViewById<View>(id).setOnClickListener {
            trackEvent(pageName, name)
            TextListActivity.actionStart(requireContext(), language, classType)
        }
    }
}
