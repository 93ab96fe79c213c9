/*
 * Keeps List<List<String>> as a runtime type so Gson can deserialize nested string lists.
 */
package com.cymezo.scooterrecite.ui.recite.viewmodel

import com.google.gson.reflect.TypeToken

class NestedStringListTypeToken : TypeToken<List<List<String>>>()
