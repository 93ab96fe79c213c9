/*
 * Builds WeChat share requests for images, web pages and mini-program cards, and hands each one to
 * App.getWxApi().sendReq. Every method builds a fresh WXMediaMessage, attaches a thumbnail, sets a
 * transaction string and a scene (chat session or timeline), and then sends. Thumbnails are kept
 * under a byte limit by re-compressing in steps of falling quality or scale. Most methods first
 * check APKUtil.isInstallWX and silently send nothing when it fails. shareForFreeRecite adds a
 * login check and a once-per-day gate, stored through CacheUtil, in front of shareApp.
 */
package com.cymezo.scooterrecite.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import cody.bus.ElegantBus
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.cymezo.scooterrecite.App
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.config.Config
import com.cymezo.scooterrecite.ui.me.activity.QuickLoginActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import java.util.Calendar

/**
 * Holds no state of its own, so calls are independent and can come in any order.
 */
object ShareUtil {
    /**
     * 构建唯一标识
     */
    private fun buildTransaction(type: String?): String {
        // The transaction is the type prefix followed by the current epoch milliseconds, for
        // example "img" plus the millis digits. Two calls with the same type in the same
        // millisecond get the same string.
        val time = System.currentTimeMillis()
        return if (type == null) time.toString() else type + time
    }

    /**
     * 分享图片
     */
    fun shareImage(bitmap: Bitmap, sendFriendCircle: Boolean = false) {
        // Throwable is caught so that any failure while scaling, compressing or sending ends in a
        // short toast and does not crash the caller.
        try {
            // When WeChat is not installed, nothing is sent and no toast is shown.
            if (APKUtil.isInstallWX()) {
                var bmp = bitmap
                //转为字节数组
                var image = ImageUtils.bitmap2Bytes(bmp)
                // Logs the uncompressed byte size before any downscaling.
                LogUtils.d(image.size)
                //原始分辨率压缩
                var fl = 1f
                // The limit is 600 * 1024 = 614400 bytes. Each pass lowers the scale factor by
                // 0.1, so 1.0 becomes 0.9, then 0.8, and so on, until the encoded bytes fit.
                while (image.size> 600 * 1024) {
                    fl -= 0.1f
                    // Each step scales the original bitmap by the new factor. It does not rescale
                    // the previous result, so the factor is not applied again on top of earlier
                    // passes.
                    bmp = ImageUtils.scale(bitmap, fl, fl)
                    image = ImageUtils.bitmap2Bytes(bmp)
                }
                //初始化WXImageObject和WXMediaMessage对象
                val imgObj = WXImageObject(bmp)
                val msg = WXMediaMessage()
                msg.mediaObject = imgObj

                //设置分享的缩略图
                val newWidth = 100
                // Keeps the aspect ratio at a width of 100, truncating the height. For example,
                // 1080x1920 gives 100 * 1.777… = 177.
                val newHeight = (newWidth * (bmp.height.toFloat() / bmp.width)).toInt()
                // The thumbnail must be made before bmp is recycled just below. If the scaling
                // loop never ran, bmp is the caller's bitmap, so that recycle also frees the
                // caller's bitmap.
                val thumbbmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true)
                //回收原图片
                bmp.recycle()
                //压缩图片
                var thumbData = ImageUtils.bitmap2Bytes(thumbbmp)
                var quality = 100
                // The thumbnail limit is 100 * 1024 = 102400 bytes. Quality steps down by 5 per
                // pass (95, 90, …), always re-encoding from the same thumbbmp.
                while (thumbData.size > 100 * 1024) {
                    quality -= 5
                    thumbData = ImageUtils.compressByQuality(thumbbmp, quality)
                }
                //设置分享的缩略图
                msg.thumbData = thumbData

                //构造一个Req
                val req = SendMessageToWX.Req()
                // Passes the "img" prefix, so image shares are told apart from web shares, which
                // use "text".
                req.transaction = buildTransaction("img")
                req.message = msg
                // True posts to the timeline; false, the default, posts to a single chat session.
                if (sendFriendCircle) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession
                }
                App.getWxApi().sendReq(req)
            }
        } catch (e: Throwable) {
            ToastUtils.showShort("图片生成异常！")
        }
    }

    /**
     * 分享背诵文本
     */
    fun shareReciteText(activity: Activity, title: String) {
        // Uses the launcher icon drawable as the thumbnail source for the web share.
        val bitmap: Bitmap = ConvertUtils.drawable2Bitmap(ContextCompat.getDrawable(activity, R.drawable.ic_launcher))
        // Shares to the timeline, because the last argument is true.
        shareWeb(
            "https://www.recite-share.example/",
            "我正在背诵《${title}》",
            "给你推荐个超好用的背诵检查软件！",
            bitmap,
            true
        )
    }

    /**
     * 小程序推广默认分享
     * @param activity    上下文
     */
    fun shareApp(activity: Activity) {
        // Returns silently when WeChat is missing, so there is no message and no request.
        if (!APKUtil.isInstallWX()) {
            return
        }

        val miniProgramObj = WXMiniProgramObject()
        // The ordinary web URL used by clients that cannot open mini programs.
        miniProgramObj.webpageUrl = Config.BASE_URL // 兼容低版本的网页链接
        miniProgramObj.miniprogramType =
            WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2

        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID" // 小程序原始id

        miniProgramObj.path = "/pages/index/index"  // 小程序页面路径

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = "看我发现了什么！给你安利一个超棒的背书软件！快戳体验↓" // 小程序消息title
        msg.description = "小程序消息Desc" // 小程序消息desc

        // Decodes the fixed share_app_bg resource at full size as the cover image.
        val defaultThumb =
            BitmapFactory.decodeResource(activity.resources, R.mipmap.share_app_bg) // 小程序消息封面图片，小于128k
        var image = ImageUtils.bitmap2Bytes(defaultThumb)

        //质量压缩
        var quality = 100
        // Stops once the bytes are at most 120 * 1024 = 122880, which is below the 128k mentioned
        // beside the decode. Quality drops by 5 per pass.
        while (image.size > 120 * 1024) {
            quality -= 5
            image = ImageUtils.compressByQuality(defaultThumb, quality)
        }

        msg.thumbData = image

        val req = SendMessageToWX.Req()
        // A fixed transaction string, unlike the timestamped one from buildTransaction, so every
        // mini-program share carries the same value.
        req.transaction = "miniProgram"
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 会话
        App.getWxApi().sendReq(req) // 发送参数到微信
    }

    /**
     * 点击分享逻辑：未登录先登录，每日仅一次免费机会
     */
    fun shareForFreeRecite(context: Context) {
        // With no token (null or empty), the login screen opens instead. Neither the daily flag
        // nor the share is touched.
        val token = CacheUtil.getToken()
        if (token.isNullOrEmpty()) {
            QuickLoginActivity.actionStart(context)
            return
        }
        // Only the day of the month (1–31) is stored and compared. For example, if 5 is stored and
        // today is 6, the share is allowed.
        val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

        // The day is saved before posting and sharing, so a second tap on the same day reaches the
        // toast branch even if the share itself is never completed.
        if (CacheUtil.getShareData() != day) {
            CacheUtil.setShareData(day)
            // Listeners on the "shareForFreeRecite" bus channel receive true when the free share
            // is granted.
            ElegantBus.getDefault("shareForFreeRecite").post(true)
            // The context must be an Activity, because the cast throws ClassCastException for any
            // other Context.
            shareApp(context as Activity)   //分享小程序默认页
        } else {
            "每日仅一次免费机会，请明天再来哦~".toast()
        }
    }

    /**
     * 邀请开通VIP默认分享
     * @param activity    上下文
     * @param inviteCode    邀请码
     */
    fun shareAppForVip(activity: Activity, inviteCode: String) {
        // This overload goes straight to building the request without calling APKUtil.isInstallWX.
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = Config.BASE_URL // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID" // 小程序原始id
        // The invite code is inserted into the query string as-is, with no URL encoding.
        miniProgramObj.path = "/pages/inviteVip/inviteVip?inviteCode=$inviteCode" // 小程序页面路径

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = "看我发现了什么！给你安利一个超棒的背书软件！快戳体验↓" // 小程序消息title
        msg.description = "小程序消息Desc" // 小程序消息desc

        val defaultThumb =
            BitmapFactory.decodeResource(activity.resources, R.mipmap.share_app_bg) // 小程序消息封面图片，小于128k
        var image = ImageUtils.bitmap2Bytes(defaultThumb)

        //质量压缩
        var quality = 100
        while (image.size > 120 * 1024) {
            quality -= 5
            image = ImageUtils.compressByQuality(defaultThumb, quality)
        }

        msg.thumbData = image

        val req = SendMessageToWX.Req()
        req.transaction = "miniProgram"
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 会话
        App.getWxApi().sendReq(req) // 发送参数到微信
    }

    /**
     * 分享网页
     */
    fun shareWeb(
        url: String,
        title: String,
        description: String,
        bitmap: Bitmap?,
        sendFriendCircle: Boolean = false
    ) {
        // When WeChat is missing, nothing happens and the caller gets no signal.
        if (APKUtil.isInstallWX()) {

            //初始化网页对象
            val wxWebPage = WXWebpageObject()
            wxWebPage.webpageUrl = url

            //用webpage对象初始化WXMediaMessage对象
            val msg = WXMediaMessage(wxWebPage)
            msg.title = title
            msg.description = description

            // With a null bitmap, the message is sent without a thumbnail.
            if (null != bitmap) {
                // The bitmap is forced to 100x100, so non-square images lose their aspect ratio.
                // No size loop follows, unlike the other share paths.
                val newBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true)
                msg.thumbData = ConvertUtils.bitmap2Bytes(newBitmap)
            }

            //构造一个Req
            val req = SendMessageToWX.Req()
            // Passes the "text" prefix, so the transaction reads "text" plus the millis digits.
            req.transaction = buildTransaction("text")
            req.message = msg
            if (sendFriendCircle) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession
            }
            App.getWxApi().sendReq(req)
        }
    }

    /**
     * 分享背诵列表到小程序
     * isSys : 1=系统列表 0=自己上传列表
     */
    fun shareXiaoChengXu(
        isSys: Int, id: Int, title: String, bitmap: Bitmap?,
        language: Int = 1,
        mType: String = ""
    ) {
        if (!APKUtil.isInstallWX()) return
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = Config.BASE_URL
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"

        val path = StringBuilder()
        // Only language values 1 and 2 add a path, and any other value leaves the path empty. For
        // example, language 1, id 7 and isSys 1 give "/pages/recite/recite?id=7&type=sys". mType
        // matters only for language 2, and isSys only for language 1.
        when (language) {
            1 -> {
                path.append("/pages/recite/recite").append("?id=$id")
                if (isSys == 1)
                    path.append("&type=sys")
            }

            2 -> {
                path.append("/pages/enRecite/enRecite")
                // For language 2, a "unit" mType sends id as firstId. For example, id 7 gives
                // "/pages/enRecite/enRecite?firstId=7", and any other mType gives "?id=7".
                if (mType == "unit") {
                    path.append("?firstId=$id")
                } else {
                    path.append("?id=$id")
                }
            }
        }

        miniProgramObj.path = path.toString()

        val msg = WXMediaMessage(miniProgramObj)
        // The shared title quotes the list title inside 《》.
        msg.title = "我正在背诵《${title}》,你敢和我PK吗？"
        msg.description = "小程序消息Desc"


        // The caller's bitmap becomes the thumbnail and is compressed under the same 120 * 1024
        // limit as the other mini-program shares.
        var image = ImageUtils.bitmap2Bytes(bitmap)
        var quality = 100
        while (image.size > 120 * 1024) {
            quality -= 5
            image = ImageUtils.compressByQuality(bitmap, quality)
        }
        msg.thumbData = image

        val req = SendMessageToWX.Req()
        req.transaction = "miniProgram"
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 会话
        App.getWxApi().sendReq(req) // 发送参数到微信
    }

    /**
     * 分享首页到小程序
     * @param activity    上下文
     * @param id    id
     * @param keyword    区别字段
     * @param app_token    app_token (the user's own; it stays out of the shared link)
     * @param share_type    分享类型
     */
    fun shareAppForVip(
        activity: Activity,
        id: String,
        keyword: String,
        app_token: String,
        share_type: String
    ) {
        // This overload is chosen by its five-parameter list. It sends without an install check.
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = Config.BASE_URL // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2

        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID" // 小程序原始id
        // The id, keyword and share_type values go into the query string unencoded.
        miniProgramObj.path =
            "/pages/index/index?id=$id&keyword=$keyword&share_type=$share_type" // 小程序页面路径

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = "看我发现了什么！给你安利一个超棒的背书软件！快戳体验↓" // 小程序消息title
        msg.description = "小程序消息Desc" // 小程序消息desc

        val defaultThumb =
            BitmapFactory.decodeResource(activity.resources, R.mipmap.share_app_bg) // 小程序消息封面图片，小于128k
        var image = ImageUtils.bitmap2Bytes(defaultThumb)

        //质量压缩
        var quality = 100
        while (image.size > 120 * 1024) {
            quality -= 5
            image = ImageUtils.compressByQuality(defaultThumb, quality)
        }

        msg.thumbData = image

        val req = SendMessageToWX.Req()
        req.transaction = "miniProgram"
        req.message = msg
        req.scene =
            SendMessageToWX.Req.WXSceneSession // 会话
        App.getWxApi().sendReq(req) // 发送参数到微信
    }

    /**
     * 分享支付页给他人代付
     * @param activity    上下文
     */
    fun shareForAnotherToPay(
        activity: Activity,
        orderId: String
    ) {
        // Like shareApp, it returns silently when WeChat is not installed.
        if (!APKUtil.isInstallWX()) {
            return
        }

        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = Config.BASE_URL // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2

        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID" // 小程序原始id
        // The order id is appended as-is, and the source is fixed to Android.
        miniProgramObj.path =
            "/pages/pay/pay?type=pay&orderId=$orderId&source=Android" // 小程序页面路径

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = "这个软件我很需要，请你帮我付个款~" // 小程序消息title
        msg.description = "小程序消息Desc" // 小程序消息desc

        val defaultThumb =
            BitmapFactory.decodeResource(activity.resources, R.mipmap.min_program_bg) // 小程序消息封面图片，小于128k
        var image = ImageUtils.bitmap2Bytes(defaultThumb)

        //质量压缩
        var quality = 100
        while (image.size > 120 * 1024) {
            quality -= 5
            image = ImageUtils.compressByQuality(defaultThumb, quality)
        }

        msg.thumbData = image

        val req = SendMessageToWX.Req()
        req.transaction = "miniProgram"
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession // 会话
        App.getWxApi().sendReq(req) // 发送参数到微信
    }
}
