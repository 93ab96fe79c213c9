package com.cymezo.scooterrecite.network

/*** 网络请求成功 */
const val HTTP_SUCCESS = 200
