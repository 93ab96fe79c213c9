/*
 * Function object returning a fresh ChooseReciteRoleAdapterV2 each time it is invoked.
 */
package com.cymezo.scooterrecite.uixx.recite.activity

import com.cymezo.scooterrecite.ui.recite.adapter.ChooseReciteRoleAdapterV2

internal object RoleAdapterFactory : () -> ChooseReciteRoleAdapterV2 {
    override fun invoke() = ChooseReciteRoleAdapterV2()
}
