package com.cymezo.scooterrecite.ui.recite.activity

import com.google.gson.reflect.TypeToken
import com.cymezo.scooterrecite.model.bean.Detail

/**
 * 英语背诵
 *
 * 文字传输GSON使用的数据模型
 *
 * Subclassing TypeToken keeps the generic List<Detail> type for Gson at runtime.
 */
class DetailListTypeToken : TypeToken<List<Detail>>()
