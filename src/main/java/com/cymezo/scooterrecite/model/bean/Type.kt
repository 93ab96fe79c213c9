package com.cymezo.scooterrecite.model.bean

/**
 * Item types of the character grid used by the older recite screens; the values match TextType.
 */
object Type {
    const val TYPE_TEXT = TextType.TYPE_TEXT
    /**
     * The older grid's header uses TextType's divider code.
     */
    const val TYPE_HEADER = TextType.TYPE_DIVIDE
    const val TYPE_INDENT = TextType.TYPE_INDENT
}
