/*
 * Holds event-named string constants in one singleton object; each is a const val, so its value is
 * copied into calling code at compile time.
 */
package com.cymezo.scooterrecite.config

object EventConfig {
    const val CHANGE_GRADE = "changeGrade"
    const val LOGIN_STATE_CHANGE = "changeLoginStatus"
    const val SHARE_FOR_FREE_RECITE = "shareForFreeRecite"
    const val NEED_REFRESH = "needRefresh"
    const val VERIFICATION = "verification" // 鉴定

    //相机机内容更新标识
    const val CAMERA_CONTENT = "cameraContent"
    //创建计划EVENT
    const val ADD_PLAN = "addPlan"

    //新的导入一轮
    const val NEW_IMPORT = "newImport"

    /**
     * Each value here differs from all the others, so no two constants compare equal as strings.
     */
    const val SETTING_CHANGE = "settingChange"

    //handleTaokong
    const val FINISH_TAOKONG = "finishTaokong"

    //show dialog
    const val LOGIN_NEW_USER_SHOW_RECEIVED_DIALOG = "newUserShowDialog"

    const val OLD_USER_FLYBACK = "oldUserFlyback"
}
