/*
 * Declares the Retrofit contract for every backend call the app makes: each suspend function pairs
 * one HTTP verb and path with its parameters, and Retrofit generates an implementation that places
 * each annotated argument into a path segment, query string, form field, multipart part or raw
 * body, then deserializes the reply into the declared response type. Calls must run inside a
 * coroutine, and a non-2xx reply is thrown as an exception rather than returned. Some endpoints
 * have two Kotlin overloads that differ only in optional parameters or body encoding, and some
 * paths are shared by a read and a write method.
 */
package com.cymezo.scooterrecite.network

import com.cymezo.scooterrecite.model.bean.AchievementResponse
import com.cymezo.scooterrecite.model.bean.ActivityPopResponse
import com.cymezo.scooterrecite.model.bean.AliPayBean
import com.cymezo.scooterrecite.model.bean.AttendanceResponse
import com.cymezo.scooterrecite.model.bean.BannerResponse
import com.cymezo.scooterrecite.model.bean.BaseRecommendResponse
import com.cymezo.scooterrecite.model.bean.BaseResponse
import com.cymezo.scooterrecite.model.bean.CdKeyResponse
import com.cymezo.scooterrecite.model.bean.ChapterTagsResponse
import com.cymezo.scooterrecite.model.bean.ClassTextListResponse
import com.cymezo.scooterrecite.model.bean.ClassTextResponse
import com.cymezo.scooterrecite.model.bean.CouponResponse
import com.cymezo.scooterrecite.model.bean.CreateShareResponse
import com.cymezo.scooterrecite.model.bean.CreateUserChapterResponse
import com.cymezo.scooterrecite.model.bean.EnTextInfo
import com.cymezo.scooterrecite.model.bean.EnglishClassDetailResponse
import com.cymezo.scooterrecite.model.bean.GetVipResponse
import com.cymezo.scooterrecite.model.bean.GradeInfoResponse
import com.cymezo.scooterrecite.model.bean.HotChapterResponse
import com.cymezo.scooterrecite.model.bean.Image2worldResponse
import com.cymezo.scooterrecite.model.bean.ImageCodeResponse
import com.cymezo.scooterrecite.model.bean.InviteInfoResponse
import com.cymezo.scooterrecite.model.bean.LoginResponse
import com.cymezo.scooterrecite.model.bean.NewVersionResponse
import com.cymezo.scooterrecite.model.bean.OrderStateEleBean
import com.cymezo.scooterrecite.model.bean.PayForAnotherResponse
import com.cymezo.scooterrecite.model.bean.Plan28Days
import com.cymezo.scooterrecite.model.bean.PlanAddResponse
import com.cymezo.scooterrecite.model.bean.PlanChapterListResponse
import com.cymezo.scooterrecite.model.bean.PlanListResponse
import com.cymezo.scooterrecite.model.bean.RcommendXiaoxueResponse
import com.cymezo.scooterrecite.model.bean.ReciteListResponse
import com.cymezo.scooterrecite.model.bean.RecitePermissionResponse
import com.cymezo.scooterrecite.model.bean.ReciteResultCacheResponse
import com.cymezo.scooterrecite.model.bean.ReciteStatisticsResponse
import com.cymezo.scooterrecite.model.bean.RecommendDetailListResponseV3
import com.cymezo.scooterrecite.model.bean.RecommendResponse
import com.cymezo.scooterrecite.model.bean.RecommendResponseV3
import com.cymezo.scooterrecite.model.bean.RecordInfoResponse
import com.cymezo.scooterrecite.model.bean.RecordListResponse
import com.cymezo.scooterrecite.model.bean.ReviewPlanResponse
import com.cymezo.scooterrecite.model.bean.SearchResponse
import com.cymezo.scooterrecite.model.bean.SentenceErrorListResponse
import com.cymezo.scooterrecite.model.bean.ShareDetailResponse
import com.cymezo.scooterrecite.model.bean.ShareIdResponse
import com.cymezo.scooterrecite.model.bean.ShowFeedBackResponse
import com.cymezo.scooterrecite.model.bean.TextBookAudioResponse
import com.cymezo.scooterrecite.model.bean.TextSpeedResponse
import com.cymezo.scooterrecite.model.bean.UpdateQueryResponse
import com.cymezo.scooterrecite.model.bean.UpdateUserResponse
import com.cymezo.scooterrecite.model.bean.UserChapterInDirResponse
import com.cymezo.scooterrecite.model.bean.UserChapterResponse
import com.cymezo.scooterrecite.model.bean.VersionResponse
import com.cymezo.scooterrecite.model.bean.VipInfoResponse
import com.cymezo.scooterrecite.model.bean.WechatPayResponse
import com.cymezo.scooterrecite.model.bean.WeeklySummaryResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit binds parameters by annotation name, not by position, so the Kotlin argument order need
 * not match the order of segments in the path. Default values declared here are filled in by the
 * Kotlin caller, so Retrofit always receives and sends those query values.
 */
interface ApiService {

    @POST("/user/login")
    @FormUrlEncoded
    suspend fun login(
            @Field("username") username: String,// 登录账号
            @Field("password") password: String// 密码
    ): LoginResponse

    /**
     * This is the same path that UpdateQuery posts to further down; this overload uses GET with no
     * parameters.
     */
    @GET("/common/update_info/")
    suspend fun getNewVersion(): NewVersionResponse

    /**
     * The Kotlin parameters are declared as language then subject, but the URL puts subject first.
     * For example, getTextVersion(1, "x") requests /eval/textbook/versions/x/1/.
     */
    @GET("/eval/textbook/versions/{subject}/{language}/")
    suspend fun getTextVersion(
            @Path("language") language: Int,
            @Path("subject") subject: String
    ): VersionResponse

    /**
     * 获取年级列表
     * @param  subject language
     */
    @GET("/eval/textbook/img/{subject}/{language}/")
    suspend fun getGradeInfo(
            @Path("subject") subject: String,
            @Path("language") language: Int
    ): GradeInfoResponse

    /**
     * 获取可推荐课程
     * @param title, volume 语文, 一上 or others
     * @example  get  eval/recommend/语文/一上
     */
    @GET("/eval/recommend/{title}/{volume}")
    suspend fun getRecommend(
            @Path("title") title: String,
            @Path("volume") volume: String,
            @Query("need_recite_record")need_recite_record:Boolean = true
    ): RecommendResponse
    /**
     * 获取可推荐课程
     * @example  get  eval/recommend
     */
    @GET("/eval/recommend")
    suspend fun getRecommend(): RecommendResponse

    /**
     * 获取可推荐课程
     */
    @GET("/eval/recommend/v2/{language}")
    suspend fun getRecommendV2(
            @Path("language")language:Int,
            @Query("need_points") need_points: Boolean=false
    ): RcommendXiaoxueResponse

    /**
     * This overload adds an alias path segment and a page query. Leaving need_points out still
     * sends it, so getRecommendV2(1, "a", 2) requests
     * /eval/recommend/v2/1/a?page=2&need_points=false.
     */
    @GET("/eval/recommend/v2/{language}/{alias}")
    suspend fun getRecommendV2(
            @Path("language")language:Int,
            @Path("alias")alias:String,
            @Query("page")page:Int,
            @Query("need_points") need_points: Boolean=false
    ): RcommendXiaoxueResponse

    /**
     * This takes no arguments and returns RecommendResponseV3. The overload that takes
     * recommend_id targets /eval/recommend/v3/{recommend_id} and returns a different detail type.
     */
    @GET("/eval/recommend/v3/")
    suspend fun getRecommendInfo(): RecommendResponseV3

    /**
     * Here volume is an Int path segment, while getRecommend takes volume as a String. Callers
     * must pass whichever form each endpoint declares.
     */
    @GET("/eval/textbook/speed/{subject}/{volume}/")
    suspend fun getTextSpeed(
            @Path("subject") subject: String,
            @Path("volume") volume: Int
    ): TextSpeedResponse

    /**
     * 根据 id 获取课文内容
     * @param id 课文id
     */
    @GET("/eval/Chapter/{id}")
    suspend fun getClassText(
            @Path("id") id: Int,
            @Query("need_audio") need_audio:Boolean = false
    ): ClassTextResponse

    /**
     * This sends no get_all_chapter query at all. That differs from the overload below, which
     * always includes the parameter.
     */
    @GET("/eval/English_chapter/{chapter_id}")
    suspend fun getEnglishClass(
        @Path("chapter_id") chapter_id:Int
    ): EnglishClassDetailResponse

    /**
     * This is the same path as the single-argument overload, plus a get_all_chapter query that is
     * written as its decimal Int value.
     */
    @GET("/eval/English_chapter/{chapter_id}")
    suspend fun getEnglishClass(
            @Path("chapter_id") chapter_id:Int,
            @Query("get_all_chapter")get_all_chapter:Int
    ):EnglishClassDetailResponse

    /**
     * 返回指定语言的课文内容
     */
    @GET("/eval/Chapter/{subject}/{volume}/{version}")
    suspend fun getAllClassTextList(
            @Path("subject") subject: String,
            @Path("volume") volume: Int,
            @Path("version") version: Int,
            @Query("need_points") need_points: Boolean = false,
            @Query("need_recite_record") need_recite_record: Boolean = true
    ): ClassTextListResponse

    /**
     * 获取英文课文
     */
    @GET("/eval/English_chapter/{subject}/{volume}/{version}")
    suspend fun getEnglishClassList(
        @Path("subject") subject: String,
        @Path("volume") volume: Int,
        @Path("version") version: Int,
        @Query("need_points") need_points: Boolean = false,
        @Query("need_recite_record") need_recite_record: Boolean = false
    ): ClassTextListResponse

    /**
     * 返回指定语言的课文内容
     */
    @POST("eval/Chapter/title_search")
    suspend fun getSearchClassTextList(
            @Body requestBody: RequestBody
    ): ClassTextListResponse

    /**
     * 返回指定语言的课文内容
     * @param text 搜索词
     * @param page 页码
     */
    @GET("/eval/Chapter/title_search/v2")
    suspend fun getSearchClassTextListV2(
            @Query("text") text: String,
            @Query("page") page: Int = 1
    ): SearchResponse


    /**
     * The RequestBody is sent as built, with the media type the caller set on it. Nothing in this
     * interface serializes a model object for it.
     */
    @POST("/eval/recite_record/")
    suspend fun addReciteRecord(
            @Body requestBody: RequestBody
    ): BaseResponse

    /**
     * 用于判断是否可回溯以及回溯
     */
    @PUT("/eval/record/")
    suspend fun reverseRecord(
            @Body requestBody: RequestBody
    ): BaseResponse

    /**
     * 获取用户所有记录集合
     */
    @GET("/eval/record/")
    suspend fun getAllRecordList(): RecordListResponse

    /**
     * 获取用户指定数量记录集合
     */
    @GET("/eval/record/top/{n}")
    suspend fun getLastRecord(@Path("n") n: Int): RecordListResponse

    /**
     * 发送短信验证码登录
     */
    @POST("/user/sms")
    @FormUrlEncoded
    suspend fun sms(
            @Field("mobile") mobile: String// 手机号
    ): BaseResponse

    /**
     * 发送短信验证码登录
     */
    @POST("/user/sms/v3")
    suspend fun smsv3(
        @Body requestBody:RequestBody
    ):BaseResponse

    /**
     * 获取单个聚合数据信息
     */
    @GET("/eval/recommend/{title}")
    suspend fun getRecommend(
            @Path("title") title: String,
            @Query("need_recite_record") need_recite_record: Boolean = true
    ): RecommendResponse

    @GET("/eval/chapter/tags/")
    suspend fun getChapterTags(): ChapterTagsResponse

    /**
     * 获取单个聚合数据信息
     */
    @GET("/eval/recommend/v3/{recommend_id}")
    suspend fun getRecommendInfo(
            @Path("recommend_id") recommend_id: Int,
            @Query("need_recite_record") need_recite_record: Boolean = true,
            @Query("need_recite_list") need_recite_list: Boolean=true,
            @Query("need_points") need_points:Boolean = false
    ): RecommendDetailListResponseV3

    @GET("/eval/base_recommend/{base_recommend_id}")
    suspend fun getBaseRecommend(
            @Path("base_recommend_id") base_recommend_id: Int
    ): BaseRecommendResponse

    /**
     * 获取课文音频
     */
    @GET("/eval/textbook/audio/{language}/{chapter_id}")
    suspend fun getTextBookAudio(
            @Path("language") language: Int,
            @Path("chapter_id") chapter_id: Int
    ): TextBookAudioResponse


    /**
     * 获取英文课文信息
     */
    @POST("/eval/en_text_info/")
    suspend fun getEnTextInfo(
        @Body requestBody: RequestBody
    ): EnTextInfo

    /**
     * 获取课文音频
     */
    @GET("/eval/userchapter/audio/{task_id}/")
    suspend fun getTextBookAudioForImport(
            @Path("task_id") task_id: String
    ): TextBookAudioResponse

    /**
     * 更新昵称
     */
    @PUT("/user/info")
    suspend fun updateNickName(
            @Body requestBody: RequestBody
    ): UpdateUserResponse

    /**
     * 获取背诵计划列表
     */
    @GET("/eval/recite_plan/")
    suspend fun getRecitePlanList(
        @Query("show_completion")show_completion:Boolean = false
    ): PlanListResponse

    /**
     * This hits the same resource as getAllUserChapterV2 but on the unversioned path, and it
     * parses the reply as ClassTextListResponse.
     */
    @GET("/eval/UserChapter/")
    suspend fun getAllUserChapter(
            @Query("need_recite_record")need_recite_record:Boolean = true
    ): ClassTextListResponse

    /**
     * This is the versioned path for the user's own chapters. Its reply is parsed into
     * UserChapterResponse rather than the list type used above.
     */
    @GET("/eval/UserChapter/v2/")
    suspend fun getAllUserChapterV2(
            @Query("need_recite_record")need_recite_record:Boolean = true
    ): UserChapterResponse

    /**
     * The caller builds the chapter payload as a RequestBody. The reply is parsed into
     * CreateUserChapterResponse, not BaseResponse.
     */
    @POST("/eval/UserChapter/")
    suspend fun createUserChapter(
            @Body requestBody: RequestBody
    ): CreateUserChapterResponse

    /**
     * This GET is identical to getUserChapterForEn. The only difference is the type the reply is
     * deserialized into, so the caller picks the method that matches the chapter it expects.
     */
    @GET("/eval/UserChapter/{id}")
    suspend fun getUserChapter(
            @Path("id") id: Int
    ): ClassTextResponse

    /**
     * This is the same request as getUserChapter, with the reply parsed as
     * EnglishClassDetailResponse.
     */
    @GET("/eval/UserChapter/{id}")
    suspend fun getUserChapterForEn(
        @Path("id") id: Int
    ): EnglishClassDetailResponse

    /**
     * The id goes into the path, and no body is sent.
     */
    @DELETE("/eval/UserChapter/{id}")
    suspend fun deleteUserChapter(
            @Path("id") id: Int
    ): BaseResponse

    /**
     * This sends a PUT to the same path that getUserChapter reads, carrying the caller-built body.
     */
    @PUT("/eval/UserChapter/{id}")
    suspend fun updateUserChapter(
            @Path("id") id: Int,
            @Body requestBody: RequestBody
    ): BaseResponse

    /**
     * This reads a single plan. editPlan writes to the same path with POST rather than PUT.
     */
    @GET("/eval/recite_plan/{plan_id}")
    suspend fun getPlanByID(
            @Path("plan_id") plan_id: Int
    ): PlanChapterListResponse

    /**
     * This is a POST to the plan's own path with a caller-built body. The reply carries only the
     * BaseResponse fields.
     */
    @POST("/eval/recite_plan/{plan_id}")
    suspend fun editPlan(
            @Path("plan_id") plan_id: Int,
            @Body requestBody: RequestBody
    ): BaseResponse

    /**
     * 获取常背课文
     */
    @GET("/eval/recite_list/")
    suspend fun getReciteList(): ReciteListResponse

    /**
     * 加入常背
     */
    @POST("/eval/recite_list/")
    @FormUrlEncoded
    suspend fun postReciteList(
            @Field("recommend_id") recommend_id: Int
    ): BaseResponse

    /**
     * 移出常背
     */
    @HTTP(method = "DELETE", path = "/eval/recite_list/", hasBody = true)
    @FormUrlEncoded
    suspend fun deleteReciteList(
            @Field("recommend_id") recommend_id: Int
    ): BaseResponse

    /**
     * 分享
     */
    @GET("/common/share/")
    suspend fun share(): BaseResponse

    @Multipart
    @POST("eval/record/share/")
    suspend fun generateShareId(
        @Part file: MultipartBody.Part,
        @Part("language") language: RequestBody,
        @Part("is_sys") is_sys: RequestBody,
        @Part("chapter_id") chapter_id: RequestBody
        ): ShareIdResponse

    /**
     * The contribution content is supplied entirely in the caller-built body.
     */
    @POST("/eval/chapter/contribute/")
    suspend fun commitContribute(
            @Body requestBody: RequestBody
    ): BaseResponse

    /**
     * This takes no parameters; the reply is parsed into ReviewPlanResponse.
     */
    @GET("/eval/review_plan/")
    suspend fun getReviewPlan():ReviewPlanResponse

    /**
     * This multipart upload sends the image plus a language part named "language". The Kotlin
     * parameter is named body, but only the annotation value sets the part name.
     */
    @Multipart
    @POST("/eval/image2world/")
    suspend fun Image2World(
            @Part file: MultipartBody.Part,
            @Part("language") body: RequestBody
    ): Image2worldResponse

    /**
     * The permission query is sent as a POST body, not as query parameters, and the reply is
     * parsed into RecitePermissionResponse.
     */
    @POST("/eval/recite_permission/")
    suspend fun getRecitePermission(
            @Body requestBody: RequestBody
    ): RecitePermissionResponse

    /**
     * This hits the same endpoint as the two-part overload but sends only the file part, with no
     * language part.
     */
    @Multipart
    @POST("/eval/image2world/")
    suspend fun Image2World(
            @Part file: MultipartBody.Part
    ): Image2worldResponse

    /**
     * This is a GET on /user/invite/. getVIP posts to the same path with no body.
     */
    @GET("/user/invite/")
    suspend fun getInviteInfo():InviteInfoResponse

    @HTTP(method = "DELETE", path = "/eval/record/", hasBody = true)
    suspend fun deleteReciteHistory(
            @Body requestBody: RequestBody
    ): RecordListResponse

    /**
     * This issues the same GET /common/share/ request as share() and returns the same BaseResponse
     * type.
     */
    @GET("/common/share/")
    suspend fun shareForFreeTimes():BaseResponse

    /**
     * This takes no parameters and returns only the BaseResponse fields.
     */
    @GET("/user/share_status/")
    suspend fun getSecondShare(): BaseResponse

    /**
     * Four values fill the path and language goes to the query. For example, (1, 42, 3, 0,
     * language = 2) requests /eval/record_detail/1/42/3/0?language=2.
     */
    @GET("/eval/record_detail/{is_sys}/{chapter_id}/{paragraph}/{sentence}")
    suspend fun getSentenceRecordDetail(
            @Path("is_sys") is_sys: Int,
            @Path("chapter_id") chapter_id: Int,
            @Path("paragraph") paragraph: Int,
            @Path("sentence") sentence: Int,
            @Query("language") language: Int
    ): SentenceErrorListResponse

    /**
     * This overload sends a caller-built body to the statistics endpoint.
     */
    @POST("/eval/record_detail_total/")
    suspend fun getReciteResult(
            @Body requestBody: RequestBody
    ): ReciteStatisticsResponse

    /**
     * This overload reaches the same endpoint with form fields instead. The Booleans are written
     * with toString, so the body reads like
     * is_sys=1&chapter_id=42&details=true&error_details=false.
     */
    @FormUrlEncoded
    @POST("/eval/record_detail_total/")
    suspend fun getReciteResult(
            @Field("is_sys") is_sys: Int,
            @Field("chapter_id") chapter_id: Int,
            @Field("details") details: Boolean,
            @Field("error_details") error_details: Boolean
    ): ReciteStatisticsResponse

    /**
     * 获取用户背诵状态
     */
    @GET("/common/cache/{is_sys}/{chapter_id}/{language}/")
    suspend fun getReciteCache(
            @Path("is_sys") is_sys: Int,
            @Path("chapter_id") chapter_id: Int,
            @Path("language") language: Int
    ): ReciteResultCacheResponse

    /**
     * 设置用户背诵状态
     */
    @POST("/common/cache/{is_sys}/{chapter_id}/{language}/")
    suspend fun setReciteCache(
            @Path("is_sys") is_sys: Int,
            @Path("chapter_id") chapter_id: Int,
            @Path("language") language: Int,
            @Body requestBody: RequestBody
    ): BaseResponse

    /**
     * 用户信息(包含vip)
     */
    @GET("/user/info/v2")
    suspend fun getUserInfo(): LoginResponse

    /**
     * 注销账号
     */
    @DELETE("/user/info")
    suspend fun deleteAccountt(): BaseResponse

    /**
     * This takes no arguments; the reply is parsed into WeeklySummaryResponse.
     */
    @GET("/achievement/weekly_summary/")
    suspend fun getWeeklySummary(): WeeklySummaryResponse

    /**
     * This takes no arguments; the reply is parsed into AchievementResponse.
     */
    @GET("/achievement/")
    suspend fun getAchievement():AchievementResponse

    /**
     * 获取vip价格
     */
    @GET("/goods/vip/v3")
    suspend fun getVipPrice(): VipInfoResponse

    /**
     * 订单初始化
     */
    @POST("/goods/order")
    suspend fun getOrderState(
            @Body requestBody: RequestBody
    ): OrderStateEleBean

    /**
     * 支付宝下单
     */
    @POST("/goods/ali_pay")
    suspend fun alipay(
            @Body requestBody: RequestBody
    ): AliPayBean


    /**
     * 微信下单
     */
    @POST("/goods/wechat_pay")
    suspend fun wechatPay(
            @Body requestBody: RequestBody
    ): WechatPayResponse

    /**
     * 替他人支付
     */
    @POST("/goods/pay_for_another")
    @FormUrlEncoded
    suspend fun payForAnother(
        @Field("goods_type") goods_type:String,
        @Field("goods_id") goods_id:Int,
        @Field("coupon_id") coupon_id:Int,
    ):PayForAnotherResponse

    /**
     * 卡密兑换
     */
    @POST("/goods/cd_key")
    @FormUrlEncoded
    suspend fun cdKey(
            @Field("cd_key") cd_key: String
    ): CdKeyResponse

    /**
     * This is the v2 variant of the SMS request. Like smsv3 it takes a raw body, while the first
     * sms method sends a mobile form field.
     */
    @POST("/user/sms/v2")
    suspend fun smsv2(
        @Body requestBody:RequestBody
    ):BaseResponse

    /**
     * This takes no arguments; the reply is parsed into ShareDetailResponse.
     */
    @GET("/user/share_detail_page/")
    suspend fun getShareDetail():ShareDetailResponse

    /**
     * Although the parameter is named type, it is the entire request body. Whatever the caller
     * encodes in it is sent unchanged.
     */
    @POST("/user/share/")
    suspend fun createShare(
        @Body type:RequestBody
    ):CreateShareResponse

    /**
     * This takes no arguments; the reply is parsed into BannerResponse.
     */
    @GET("/common/banner/")
    suspend fun getBanner():BannerResponse

    /**
     * This is a POST with no body parameter, so Retrofit sends an empty request body. It targets
     * the same path that getInviteInfo reads.
     */
    @POST("/user/invite/")
    suspend fun getVIP():GetVipResponse

    /**
     * The record id fills the last path segment.
     */
    @GET("/eval/record/share/{record_id}")
    suspend fun getRecordInfoByRecordId(
        @Path("record_id") record_id: Int
    ):RecordInfoResponse

    /**
     * This reads the resource that punchCard28plan posts to. Both methods parse the reply as
     * Plan28Days.
     */
    @GET("/activity/28plan/")
    suspend fun get28plan():Plan28Days

    /**
     * This is a POST with no body to the same path as get28plan. It returns the same Plan28Days
     * type, so the caller receives the updated state from the same call.
     */
    @POST("/activity/28plan/")
    suspend fun punchCard28plan():Plan28Days

    /**
     * The attendance request carries a caller-built body, and the reply is parsed into
     * AttendanceResponse.
     */
    @POST("/achievement/daily_attendance/")
    suspend fun getAttendance(
        @Body requestBody: RequestBody
    ):AttendanceResponse

    /**
     * This takes no arguments; the reply is parsed into CouponResponse.
     */
    @GET("/activity/daily/coupon/")
    suspend fun getCoupon():CouponResponse

    /**
     * This takes no arguments; the reply is parsed into ActivityPopResponse.
     */
    @GET("/activity/pop_ups/")
    suspend fun getActivityPops():ActivityPopResponse

    /**
     * All three values are path segments. For example, ("x", 2, 10) requests
     * /eval/chapter/hot/x/2/10.
     */
    @GET("/eval/chapter/hot/{subject}/{volume}/{num}")
    suspend fun getHotChapter(
        @Path("subject")subject:String,
        @Path("volume")volume:Int,
        @Path("num")num:Int
    ):HotChapterResponse

    /**
     * This posts form fields to the same path that getNewVersion reads with GET, for example
     * version=1.0&sys=1.
     */
    @FormUrlEncoded
    @POST("/common/update_info/")
    suspend fun UpdateQuery(
        @Field("version")version:String,
        @Field("sys")sys:Int
    ):UpdateQueryResponse

    /**
     * This takes no arguments; the reply is parsed into ShowFeedBackResponse.
     */
    @GET("/common/button/")
    suspend fun isShowFeedBackWall():ShowFeedBackResponse

    /**
     * The directory id fills the path, and need_recite_record defaults to true in the query.
     */
    @GET("/eval/UserChapter/dir/{dir_id}")
    suspend fun getUserChapterInDir(
        @Path("dir_id") dir_id: Int,
        @Query("need_recite_record")need_recite_record:Boolean = true
    ): UserChapterInDirResponse

    /**
     * The path is fixed with 0 as the directory segment. Calling addUserChapter(0, id) therefore
     * produces exactly the same request.
     */
    @POST("/eval/UserChapter/dir/0")
    @FormUrlEncoded
    suspend fun deleteUserChapterInDir(
        @Field("chapter_id") chapter_id:Int
    ): BaseResponse

    /**
     * This posts the new directory's name as a form field to the directory collection path.
     */
    @POST("/eval/UserChapter/dir/")
    @FormUrlEncoded
    suspend fun createUserChapterDir(
        @Field("dir_name")dir_name:String
    ):BaseResponse

    /**
     * This is a form-encoded PUT, so dir_name goes in the body and dir_id in the path.
     */
    @PUT("/eval/UserChapter/dir/{dir_id}")
    @FormUrlEncoded
    suspend fun editDirName(
        @Path("dir_id")dir_id:Int,
        @Field("dir_name")dir_name:String
    ):BaseResponse

    /**
     * hasBody is true but no body parameter is declared, so Retrofit sends an empty body with the
     * DELETE. The path has no leading slash, so it resolves relative to the base URL's path.
     */
    @HTTP(method = "DELETE", path = "eval/UserChapter/dir/{dir_id}", hasBody = true)
    suspend fun deleteDir(
            @Path("dir_id") dir_id: Int
    ): BaseResponse

    /**
     * This posts the chapter id as a form field to the given directory's path. Passing dir_id 0
     * matches deleteUserChapterInDir.
     */
    @POST("/eval/UserChapter/dir/{dir_id}")
    @FormUrlEncoded
    suspend fun addUserChapter(
        @Path("dir_id")dir_id:Int,
        @Field("chapter_id") chapter_id:Int
    ): BaseResponse

    /**
     * 新建计划 @param title 计划名称
     */
    @POST("/eval/recite_plan/")
    @FormUrlEncoded
    suspend fun addRecitePlan(
        @Field("title") title: String
    ): PlanAddResponse

    /**
     * The plan id fills the path, and no body is sent.
     */
    @DELETE("/eval/recite_plan/{plan_id}")
    suspend fun deletePlan(
        @Path("plan_id") plan_id: Int
    ): BaseResponse

    /**
     * The mobile login credentials travel in a caller-built body. The reply uses the same
     * LoginResponse type as the password login.
     */
    @POST("/user/login/mobile")
    suspend fun loginByMobile(
        @Body requestBody:RequestBody
    ):LoginResponse

    /**
     * This POST declares no body, so Retrofit sends an empty one.
     */
    @POST("/user/dau/")
    suspend fun submitDau():BaseResponse

    /**
     * The single token is sent as a form field, and the reply is parsed as LoginResponse, like the
     * other login methods.
     */
    @FormUrlEncoded
    @POST("/user/login/key")
    suspend fun onekeyLogin(
        @Field("token")token:String
    ):LoginResponse

    /**
     * This posts the mobile number as a form field, and the reply is parsed into
     * ImageCodeResponse.
     */
    @FormUrlEncoded
    @POST("/user/image_code")
    suspend fun getImageCode(
        @Field("mobile")mobile:String
    ):ImageCodeResponse
}
