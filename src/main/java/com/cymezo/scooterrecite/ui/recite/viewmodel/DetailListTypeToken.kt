/*
 * Keeps List<Detail> as a runtime type so Gson can deserialize generic lists.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import com.google.gson.reflect.TypeToken
import com.cymezo.scooterrecite.model.bean.Detail

class DetailListTypeToken : TypeToken<List<Detail>>()
