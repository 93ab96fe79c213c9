/*
 * Empty item click listener for the recite text adapter; every click is ignored.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import com.cymezo.scooterrecite.uixx.recite.adapter.XiaoxueReciteTextAdapter

// 空实现的条目点击监听
internal object NoOpItemListener: XiaoxueReciteTextAdapter.OnItemClickListener {
    override fun onItemClick(index: Int, position: Int) {

    }

}
