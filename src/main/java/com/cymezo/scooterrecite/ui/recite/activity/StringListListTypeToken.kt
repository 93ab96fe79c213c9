package com.cymezo.scooterrecite.ui.recite.activity

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the nested List<List<String>> type available to Gson despite erasure.
 */
class StringListListTypeToken : TypeToken<List<List<String>>>()
