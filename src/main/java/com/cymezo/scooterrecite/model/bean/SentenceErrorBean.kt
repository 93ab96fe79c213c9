package com.cymezo.scooterrecite.model.bean

/**
 * One recorded attempt at a sentence; each word_index entry is a half-open range [first, last)
 * of wrong positions.
 */
data class SentenceErrorBean(val word_index: List<List<Int>> = emptyList())
