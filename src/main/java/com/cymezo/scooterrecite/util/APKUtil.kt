/*
 * Wraps platform package, download and intent services for app updates: opening a store page,
 * downloading an APK, installing it and deleting the stale copy, plus installed-app and version
 * checks. An update follows the path downloadApk, then the listener callbacks, then installApp and
 * finally deleteOldApk. downloadApk enqueues a DownloadManager request, registers a one-shot
 * completion receiver and starts a polling coroutine. Both reach downloadJob, which the receiver
 * cancels when the completion broadcast arrives. Store navigation falls back from an explicit
 * store package to a system chooser when the launch throws.
 */
package com.cymezo.scooterrecite.util

import android.app.AppOpsManager
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import java.io.File
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object APKUtil {

    /**
     * Store client package names; launchAppDetail chooses among six of them as the explicit target
     * of its market intent.
     */
    private const val OPPO_PACKAGE_NAME = "com.oppo.market"
    private const val VIVO_PACKAGE_NAME = "com.bbk.appstore"
    private const val HUAWEI_PACKAGE_NAME = "com.huawei.appmarket"
    private const val QH360_PACKAGE_NAME = "com.qihoo.appstore"
    private const val XIAOMI_PACKAGE_NAME = "com.xiaomi.market"
    private const val MEIZU_PACKAGE_NAME = "com.meizu.mstore"
    private const val LIANXIANG_PACKAGE_NAME = "com.lenovo.leos.appstore"
    private const val ZTE_PACKAGE_NAME = "zte.com.market"
    private const val ZHUOYI_PACKAGE_NAME = "com.zhuoyi.market"
    private const val GOOGLE_PACKAGE_NAME = "com.android.vending"
    private const val NIUBIA_PACKAGE_NAME = "com.nubia.neostore"
    private const val MEITU_PACKAGE_NAME = "com.android.mobile.appstore"
    private const val BAIDU_PACKAGE_NAME = "com.baidu.appsearch"
    private const val TENCENT_PACKAGE_NAME = "com.tencent.android.qqdownloader"
    private const val PPZHUSHOU_PACKAGE_NAME = "com.pp.assistant"
    private const val ANZHI_PACKAGE_NAME = "com.goapk.market"
    private const val WANDOUJIA_PACKAGE_NAME = "com.wandoujia.phonenix2"


    /**
     * Progress-polling coroutine started by downloadApk; the completion receiver cancels it, so a
     * new download overwrites the reference to the previous one.
     */
    var downloadJob:Job? = null

    /**
     * Callbacks for chooseMarket: onOtherMarketSuccess runs just before the chooser is shown, and
     * onFailed runs when no activity can handle the market URI.
     */
    interface ShareToMarket {
        fun onOtherMarketSuccess()
        fun onFailed()
        fun onQQMarketSuccess()
    }

    /**
     * Callbacks for downloadApk: onProgress comes from the polling coroutine, and the rest come
     * from the completion receiver according to the final download status.
     */
    interface DownloadListener{
        fun onSuccess()
        fun onProgress(progress:Int)
        fun onFaile()
        fun onCancel()
    }

    /**
     * Reads the download's row by id and returns the integer percentage of bytes received; if no
     * row exists, the result stays 0.
     */
    private fun getDownloadPercent(context:Context, downloadId:Long):Int{
        var downloadQuery = DownloadManager.Query().setFilterById(downloadId)
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadCursor = downloadManager.query(downloadQuery)
        var downloadPercent = 0
        if (downloadCursor.moveToFirst()){
            val statusColumn = downloadCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            val totalBytes = downloadCursor.getLong(downloadCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            val downloadBytes = downloadCursor.getLong(statusColumn)
            LogUtils.d("totalBytes:$totalBytes  downloadBytes：$downloadBytes")
            // Integer division truncates, so 1535 of 2048 bytes gives 153500 / 2048 = 74.
            downloadPercent = ((downloadBytes.times(100))/totalBytes).toInt()
        }
        downloadCursor.close()

        return downloadPercent
    }

    /**
     * 打开设置界面
     */
    private fun goToSet(context: Context) {
        val intent = Intent(Settings.ACTION_SETTINGS)
        context.startActivity(intent)
    }

    /**
     * 判断通知是否打开
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun isNotificationEnabled(context: Context): Boolean {
        // Reads the hidden checkOpNoThrow method and OP_POST_NOTIFICATION field by reflection; any
        // of the caught reflection failures falls through to return false.
        val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo = context.applicationInfo
        val pkg = context.applicationContext.packageName
        val uid = appInfo.uid
        try {
            val appOpsClass = Class.forName(AppOpsManager::class.java.name)
            val checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
            val opPostNotification = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
            // OP_POST_NOTIFICATION is static, so the object passed to get is ignored and only the
            // field's int value is read.
            val value = opPostNotification.get(Int::class.java) as Int
            return (checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) as Int) == AppOpsManager.MODE_ALLOWED

        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return false
    }


    /**
     * Tests whether any installed activity resolves the market details URI for this app before the
     * listener is notified and the chooser is started, which avoids an unhandled launch.
     */
    fun chooseMarket(context: Context,listener: ShareToMarket? ) {
        //当前应用包名,通过包名(packName),跳转到应用(packName)所在应用市场的应用(packName)下载页面
        var uri : Uri = Uri.parse("market://details?id=${context.packageName}")
        var intent: Intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
            listener?.onOtherMarketSuccess()
            var resultIntent = Intent.createChooser(intent, "请选择要查看的市场软件")
            context.startActivity(resultIntent)
        } else {
            listener?.onFailed()
        }
    }


    /**
     * 启动应用商店app详情界面
     */
    fun launchAppDetail(context: Context) {
        // The chain compares fixed string literals, and the package it yields is handed to the
        // three-argument overload together with this app's package.
        val marketPkg =
            if ("vivo" == "huawei") HUAWEI_PACKAGE_NAME else if ("vivo" == "oppo") OPPO_PACKAGE_NAME else if ("vivo" == "vivo") VIVO_PACKAGE_NAME else if ("vivo" == "xiaomi") XIAOMI_PACKAGE_NAME else if ("vivo" == "meizu") MEIZU_PACKAGE_NAME else if ("vivo" == "google") GOOGLE_PACKAGE_NAME else ""
        val appPkg = context.packageName
        launchAppDetail(context, appPkg, marketPkg)
    }

    /**
     * 前往应用商店app详情页
     * @param appPkg         App的包名，传空字符串则直接返回
     * @param marketPkg      应用商店包名 ，如果为""则由系统弹出应用商店列表供用户选择
     */
    fun launchAppDetail(context: Context, appPkg: String, marketPkg: String) {
        try {
            if (appPkg == "") return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // An empty marketPkg leaves the intent without a package, so the system decides which
            // store handles it.
            if (marketPkg != "") intent.setPackage(marketPkg)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            chooseMarket(context,null)
        }

    }

    /**
     * Starts the package installer for the APK at apkPath and then kills this app's own process
     * right after the launch call returns; exceptions are only printed.
     */
    fun installApp(context: Context, apkPath: String) {

        try {
            val installIntent = Intent(Intent.ACTION_VIEW)
            if (android.os.Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
                val apkFile = File(apkPath)

                // setFlags replaces any earlier flags, so on this branch the intent carries only
                // the read grant the installer needs for the content URI.
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The authority string has to match a FileProvider declared in the manifest whose
                // paths cover apkPath, otherwise getUriForFile throws and the exception is caught
                // below.
                val contentUri = FileProvider.getUriForFile(context, "com.cymezo.scooterrecite.qq.fileprovider", apkFile)

                installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            } else {
                installIntent.setDataAndType(
                    Uri.fromFile(File(apkPath)),
                    "application/vnd.android.package-archive"
                )
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ActivityUtils.startActivity(installIntent)
            Process.killProcess(Process.myPid())
        } catch (e:Exception){
            e.printStackTrace()
        }

    }


    /**
     * Precondition: context must implement CoroutineScope, otherwise the cast throws after the
     * download has already been enqueued and the receiver registered.
     */
    fun downloadApk(context:Context, url:String, downLoadPath:String, downloadListener: DownloadListener){


        val file = File(downLoadPath)
        // 如果目标文件已经存在，则删除。产生覆盖旧文件的效果
        if (file.exists()) {
            // Deleting first means DownloadManager writes into a fresh file at the same path.
            file.delete()
        }
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(url)
        val request = DownloadManager.Request(downloadUri)
        request.setDestinationUri(Uri.fromFile(file))

        val downloadId = downloadManager.enqueue(request)
        // The receiver is registered after enqueue, so completion is reported through the
        // broadcast, while the coroutine below only reports progress.
        registerDownLoadFinishReceiver(context, downloadListener)
        downloadJob = (context as CoroutineScope).launch {
            var downloadPercent = 0
            // The loop exits only when the computed percent is exactly 100; otherwise the
            // receiver's cancel of downloadJob ends it, checked at delay.
            while (downloadPercent != 100){
                downloadPercent = getDownloadPercent(context,downloadId)
                downloadListener.onProgress(downloadPercent)
                delay(200)
            }
        }

    }


    /**
     * Returns this app's versionName, or an empty string if the package lookup fails.
     */
    fun getVerName(context: Context): String? {
        var verName = ""
        try {
            verName =
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return verName
    }


    /**
     * Returns this app's integer versionCode, or 0 if the lookup fails.
     */
    fun getVersionCode(mContext:Context):Int {
        var versionCode = 0
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = mContext.packageManager.
                getPackageInfo(mContext.getPackageName(), 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    /**
     * Parses the archive at path; a null path or an unparseable file throws NullPointerException
     * through the !! operators.
     */
    fun getVersionCodeByPath(context: Context, path:String?):Int{
        val packageManager: PackageManager = context.getPackageManager()
        val packageInfo: PackageInfo = packageManager.getPackageArchiveInfo(path!!, PackageManager.GET_ACTIVITIES)!!
        return packageInfo.versionCode
    }


    /**
     * Deletes the APK at oldApkPath only when the installed versionCode is at least the archive's:
     * with installed 12, an archive of 12 is deleted and returns true, while an archive of 13 is
     * kept and returns false. A missing file, a null path or a parse failure also returns false.
     */
    fun deleteOldApk(context: Context, oldApkPath: String?): Boolean {
        val curVersionCode = getVersionCode(context)
        LogUtils.d("curVersionCode$curVersionCode")
        LogUtils.d("oldApkPath$oldApkPath")
        try {
            val oldApkFile = File(oldApkPath)
            if (oldApkFile.exists()) {
                val oldVersionCode: Int = getVersionCodeByPath(context,oldApkPath)
                LogUtils.d("oldVersionCode$oldVersionCode")
               if (curVersionCode >= oldVersionCode){
                   return oldApkFile.delete()
               }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /***判断是否安装 微信、QQ、微博、支付宝
     * @param status 分享渠道： 1： 微信 2： 微博 3： 支付宝 4： QQ
    */
    fun isInstallAPP(context: Context, status: Int): Boolean {
        var flag = false
        var app = "com.tencent.mm"
        when (status) {
            1 -> {
                app = "com.tencent.mm"
            }
            2 -> {
                app = "com.sina.weibo"
            }
            3 -> {
                app = "com.eg.android.AlipayGphone"
            }
            4 -> {
                app = "com.tencent.mobileqq"
            }
        }
        val packageInfo = context.packageManager.getInstalledPackages(0)
        if (packageInfo != null) {
            for (i in packageInfo.indices) {
                val pn = packageInfo[i].packageName
                if (pn == app) {
                    flag = true
                    break
                }
            }
        }
        return flag
    }

    /**
     * Does the same linear exact-match scan as the status overload, but for any package name the
     * caller passes in.
     */
    fun isInstallAPP(context: Context, appPackage:String):Boolean{
        var flag = false
        val packageInfo = context.packageManager.getInstalledPackages(0)
        if (packageInfo != null) {
            for (i in packageInfo.indices) {
                val pn = packageInfo[i].packageName
                if (pn == appPackage) {
                    flag = true
                    break
                }
            }
        }
        return flag
    }

    /**
     *
     * 是否安装微信
     */
    fun isInstallWX(): Boolean {
        // Reports the missing package through toast before returning false, so callers need no
        // message of their own.
        return if (AppUtils.isAppInstalled("com.tencent.mm")) {
            true
        } else {
            toast("未安装微信")
            false
        }
    }

    /**
     * 注册接收下载完成广播 (on the application, so leaving the screen before the download ends leaks no activity)
     */
    fun registerDownLoadFinishReceiver(context:Context,listener:DownloadListener?){
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            context.applicationContext.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                        downloadJob?.cancel()
                        // 获取下载的资源id
                        val downloadApkId =
                            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                        val manager =
                            context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                        val query: DownloadManager.Query =
                            DownloadManager.Query().setFilterById(downloadApkId)
                        val downloadCursor = manager.query(query)  //查询对应id的下载任务
                        // When no row is found, for example because the download was removed, the
                        // result is reported as onCancel.
                        if (downloadCursor.moveToFirst()) {
                            val status =
                                downloadCursor.getInt(downloadCursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                            LogUtils.d("status:$status")
                            // SUCCESSFUL maps to onSuccess, and both PAUSED and FAILED map to
                            // onFaile; PENDING and RUNNING produce no callback, and the receiver
                            // is still unregistered below.
                            when (status) {
                                DownloadManager.STATUS_SUCCESSFUL ->
                                    listener?.onSuccess()

                                DownloadManager.STATUS_PENDING ->{

                                }
                                DownloadManager.STATUS_PAUSED ->
                                    listener?.onFaile()

                                DownloadManager.STATUS_RUNNING ->{

                                }

                                DownloadManager.STATUS_FAILED ->
                                    listener?.onFaile()

                            }
                        } else{
                            listener?.onCancel()
                        }
                        downloadCursor.close()
                        context.unregisterReceiver(this)
                    }
                }
            }, intentFilter) // 注册接收服务
    }

}
