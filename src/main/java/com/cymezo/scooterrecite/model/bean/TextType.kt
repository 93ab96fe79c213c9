package com.cymezo.scooterrecite.model.bean

//文本解析 对应的类型
object TextType {
    /**
     * Parsed text segments carry one of these codes, so each value must stay unique.
     */
    const val TYPE_TEXT = 1//文本
    const val TYPE_ROLE = 2//戏剧角色
    const val TYPE_DIVIDE = 3//分割符
    const val TYPE_INDENT = 4//左边缩进
    const val TYPE_END = 5//右边缩进
}
