/*
 * Captures the List<List<String>> type so Gson can deserialize nested string lists.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import com.google.gson.reflect.TypeToken

class StringListListTypeToken : TypeToken<List<List<String>>>()
