/*
 * Gson TypeToken that keeps the generic type List<List<String>> of nested string lists.
 */
package com.cymezo.scooterrecite.ui.recite.activity

import com.google.gson.reflect.TypeToken

class DetailTypeToken : TypeToken<List<List<String>>>()
