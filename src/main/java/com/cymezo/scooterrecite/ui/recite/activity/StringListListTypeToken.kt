package com.cymezo.scooterrecite.ui.recite.activity

import com.google.gson.reflect.TypeToken

/**
 * 英语背诵
 *
 * 文字传输GSON使用的数据模型
 *
 * Subclassing keeps the nested List<List<String>> type available to Gson despite erasure.
 */
class StringListListTypeToken : TypeToken<List<List<String>>>()
