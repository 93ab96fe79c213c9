package com.cymezo.scooterrecite.ui.recite.activity

import com.cymezo.scooterrecite.ui.recite.adapter.ChooseReciteRoleAdapterV2

/**
 * 英语背诵
 *
 * 文字清单 - 角色选择 Adapter的 懒加载 单例模式
 *
 */
private object RoleAdapterFactory : Function0<ChooseReciteRoleAdapterV2> {
    /**
     * Every call returns a fresh adapter, so callers must cache it.
     */
    override operator fun invoke() = ChooseReciteRoleAdapterV2()
}
