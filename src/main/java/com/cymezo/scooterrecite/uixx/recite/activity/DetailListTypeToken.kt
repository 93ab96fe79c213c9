/*
 * Captures the List<Detail?>? type so Gson can deserialize generic lists.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import com.google.gson.reflect.TypeToken
import com.cymezo.scooterrecite.model.bean.Detail

class DetailListTypeToken : TypeToken<List<Detail?>?>()
