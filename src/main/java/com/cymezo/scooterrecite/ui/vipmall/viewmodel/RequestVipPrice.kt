/*
 * Fetches VIP price information from the server; the call needs no parameters or request body.
 */
package com.cymezo.scooterrecite.ui.vipmall.viewmodel

import com.cymezo.scooterrecite.model.bean.VipInfoResponse
import com.cymezo.scooterrecite.network.HttpRequestManger

// 获取VIP价格
suspend fun VipMallViewModel.requestVipPrice(): VipInfoResponse {
    return HttpRequestManger.apiService.getVipPrice()
}
