package com.cymezo.scooterrecite.config

/**
 * Each constant's string value, not its name, is what gets passed on, so renaming a constant is
 * harmless but editing a value changes the key.
 */
object KeyEvent {
    /**
     * 首页
     */
    const val teachingmaterial = "teachingmaterial"//教材
    const val recommend = "recommend"//推荐
    /**
     * Backticks are needed because import is a Kotlin keyword; the value is still plain "import".
     */
    const val `import` = "import"//导入
    const val search = "search"//搜索
    const val Wechatfriends = "Wechatfriends"//微信好友
    const val WechatMoments = "WechatMoments"//微信-朋友圈
    const val QQ = "QQ"//QQ
    const val share = "share"//分享
    const val subsection = "subsection"//分段
    const val Startreciting = "Startreciting"//开始背诵

    /**
     * 复习页
     */
    const val Recitationrecord = "Recitationrecord"//背诵记录

    /**
     * 我的
     */
    const val Switchroles = "Switchroles"//切换角色
    const val Switchrecite = "Switchrecite"//切换古诗文背诵
    const val vip = "vip"//开通会员
    const val myrecitationrecord = "myrecitationrecord"//我的背诵记录
    const val Contactcustomerservice = "Contactcustomerservice"//联系客服
    const val Invitefriends = "Invitefriends"//我的推荐人
    const val setup = "setup"//设置
    const val Exchangecode = "Exchangecode"//兑换码
    /**
     * 打卡
     */
    const val ClockoutBanner = "ClockoutBanner"
    /**
     * Values are kept exactly as spelled, including "Jion", since they must match the key already
     * in use.
     */
    const val ClockoutJionnow = "ClockoutJionnow"
    const val ClockoutGoshop = "ClockoutGoshop"
    const val ShareClockout = "ShareClockout"
    const val ClockoutWechat = "ClockoutWechat"
    const val ClockoutMoment = "ClockoutMoment"
    const val ClockoutSave = "ClockoutSave"
    const val ClockoutKnow = "ClockoutKnow"
    const val Contentrecommendation = "Contentrecommendation"
    const val ClockoutCopywechat = "ClockoutCopywechat"

    /**
     * 邀请好友
     */
    const val Invitationactivities = "Invitationactivities"//邀请活动规则

    /**
     * 背诵页
     */
    const val Photorecognition = "Photorecognition"//拍照识别
    const val Manualinput = "Manualinput"//手动录入
    const val Newfolder = "Newfolder"//新建文件夹
    const val Freetimes = "Freetimes"//免费次数
    const val Recitationauthority = "Recitationauthority"//背诵设置

    /**
     * 教材
     */
    const val chinese = "chinese"//语文
    const val English = "English"//英语
    /**
     * 背诵列表
     */
    const val Recitationlist = "Recitationlist"//背诵列表
    const val ancientpoetry = "ancientpoetry"//古诗文
    const val Chineseculture = "Chineseculture"//传统文化

    const val EnglishDevelopment = "EnglishDevelopment"//英语学科发展
    const val empty = "empty"//空
    /**
     * 默写类型
     */
    const val Firstword = "Firstword"//首字
    const val Intervalsentence = "Intervalsentence"//间隔句
    const val random = "random"//随机
    /**
     * 背诵记录
     */
    const val Onemonth = "1month"//最近一月的记录
    const val Sixmonth = "6month"//最近半年的记录
    const val Oneyear = "1year"//最近一年的记录
    const val permanent = "permanent"//永久

    /**
     * 底部导航栏
     */
    const val home = "home"//首页
    const val review = "review"//复习
    const val my = "my"//我的
    const val catalog = "catalog"//目录
}
